package util;

import android.util.Log;

import java.nio.charset.Charset;

/**
 * The watch link's frame builder, byte helpers and log helpers in one place.
 *
 * Frame (both directions): FE EA, flag, length, command, payload. The length counts the whole
 * frame, header included; the flag is 0x10 with bit 0 holding bit 8 of the length, so a frame is
 * at most 511 bytes. There is no checksum. Multi-byte values are little-endian unless a method
 * says otherwise.
 */
public final class DebugLogger {
    public static final byte HEADER_FIRST = (byte) 0xFE;
    public static final byte HEADER_SECOND = (byte) 0xEA;
    public static final int FLAG = 0x10;
    public static final int HEADER_LENGTH = 5;
    private static final String TAG = "WatchLink";

    // setSdkLog switches the log helpers on and off.
    public static boolean logEnabled = true;

    private DebugLogger() {
    }

    public static void debug(String message) {
        if (logEnabled) {
            Log.d(TAG, message);
        }
    }

    public static void info(String message) {
        if (logEnabled) {
            Log.i(TAG, message);
        }
    }

    public static void warn(String message) {
        if (logEnabled) {
            Log.w(TAG, message);
        }
    }

    public static void error(String message) {
        if (logEnabled) {
            Log.e(TAG, message);
        }
    }

    // A null payload is sent as an empty one.
    public static byte[] buildPacket(int cmd, byte[] payload) {
        int payloadLength = payload == null ? 0 : payload.length;
        int length = HEADER_LENGTH + payloadLength;
        byte[] frame = new byte[length];
        frame[0] = HEADER_FIRST;
        frame[1] = HEADER_SECOND;
        frame[2] = (byte) (FLAG | (length >> 8 & 1));
        frame[3] = (byte) length;
        frame[4] = (byte) cmd;
        if (payloadLength > 0) {
            System.arraycopy(payload, 0, frame, HEADER_LENGTH, payloadLength);
        }
        return frame;
    }

    public static boolean isEmpty(byte[] data) {
        return data == null || data.length == 0;
    }

    public static String toHex(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(data.length * 2);
        for (byte b : data) {
            builder.append(Character.forDigit(b >> 4 & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return builder.toString();
    }

    public static int combineBytes(byte high, byte low) {
        return (high & 0xff) << 8 | low & 0xff;
    }

    // Reads up to four bytes, least significant first, as an unsigned value.
    public static long readUInt32(byte[] data) {
        long value = 0L;
        for (int i = 0; i < data.length && i < 4; i++) {
            value |= (data[i] & 0xffL) << 8 * i;
        }
        return value;
    }

    public static int readInt32(byte[] data) {
        return (int) readUInt32(data);
    }

    // Two bytes, least significant first.
    public static short toShort(byte[] data) {
        return (short) combineBytes(data[1], data[0]);
    }

    // The low 32 bits, least significant first.
    public static byte[] intToBytes(long value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    // Two bytes, least significant first.
    public static byte[] int16ToBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    // Two bytes, most significant first.
    public static byte[] shortToBytes(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    // Eight binary digits, leading zeros kept.
    public static String toBinaryString(byte value) {
        return Integer.toBinaryString(value & 0xff | 0x100).substring(1);
    }

    // CRC-16/CCITT (polynomial 0x1021, start 0xFFFF), most significant byte first.
    public static byte[] crc16(byte[] data) {
        int crc = 0xffff;
        for (byte b : data) {
            crc ^= (b & 0xff) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? crc << 1 ^ 0x1021 : crc << 1;
            }
        }
        return shortToBytes(crc);
    }

    // Encodes text and cuts it to at most maxBytes bytes without splitting a character; null stays null.
    public static byte[] encodeTruncated(String text, int maxBytes, Charset charset) {
        if (text == null) {
            return null;
        }
        int end = text.length();
        byte[] bytes = text.getBytes(charset);
        while (bytes.length > maxBytes) {
            end = Character.isLowSurrogate(text.charAt(end - 1)) && end > 1 ? end - 2 : end - 1;
            bytes = text.substring(0, end).getBytes(charset);
        }
        return bytes;
    }
}
