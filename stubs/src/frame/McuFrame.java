// Stands in for the watch SDK's MCU ("connectKit") frame that TaskRunner kind 4 handles. Frame: 0xA5, control,
// body, then a CRC-16 of the body (2 bytes, most significant first) when control bit 0 is set. Control bit 1 marks
// an extended header (module, command, sequence instead of module, command); bits 2-3 give the frame's place in
// a multi-frame message (0 single, 1 start, 2 execute, 3 end), kept as frameStatus 1..4 (NO_FRAME, FRAME_START,
// FRAME_EXECUTE, FRAME_END). The body of a single frame is the header, then type-length-value items. A multi-frame
// message is gathered in the static fields: the start frame gives MODULE_ID, CMD_ID and TYPE (hex) and the first
// part of the value, each later frame one more part of VALUE_LIST.
package frame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class McuFrame {
    public static final Map<String, Object> frameFields = new HashMap<>();
    public static final List<byte[]> pendingFrames = new ArrayList<>();
    public static int frameCount;

    public final byte[] raw;
    public final boolean valid;
    public final boolean hasCrc;
    public final boolean extendedHeader;
    public final boolean multiFrame;
    public final int frameStatus;
    public final List<byte[]> values = new ArrayList<>();

    public McuFrame(byte[] raw) {
        this.raw = raw;
        int control = raw.length > 1 ? raw[1] & 0xff : 0;
        hasCrc = (control & 1) != 0;
        extendedHeader = (control & 2) != 0;
        frameStatus = (control >> 2 & 3) + 1;
        multiFrame = frameStatus != 1;
        valid = raw.length >= 2 + (hasCrc ? 2 : 0) && (raw[0] & 0xff) == 0xA5;
        if (valid && multiFrame) {
            gather();
        }
    }

    public byte[] body() {
        return valid ? Arrays.copyOfRange(raw, 2, raw.length - (hasCrc ? 2 : 0)) : new byte[0];
    }

    public byte moduleId() {
        return body()[0];
    }

    public byte commandId() {
        return body()[1];
    }

    private void gather() {
        byte[] body = body();
        int header = extendedHeader ? 3 : 2;
        if (frameStatus == 2) {
            frameFields.clear();
            pendingFrames.clear();
            frameCount = 0;
            if (body.length <= header) {
                return;
            }
            frameFields.put("MODULE_ID", Integer.toHexString(body[0] & 0xff));
            frameFields.put("CMD_ID", Integer.toHexString(body[1] & 0xff));
            frameFields.put("TYPE", Integer.toHexString(body[header] & 0xff));
            List<byte[]> parts = new ArrayList<>();
            parts.add(Arrays.copyOfRange(body, header + 1, body.length));
            frameFields.put("VALUE_LIST", parts);
        } else {
            @SuppressWarnings("unchecked")
            List<byte[]> parts = (List<byte[]>) frameFields.get("VALUE_LIST");
            if (parts == null) {
                return;
            }
            parts.add(body);
        }
        pendingFrames.add(raw);
        frameCount++;
    }
}
