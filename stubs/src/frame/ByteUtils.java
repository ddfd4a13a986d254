// Stands in for the watch SDK's byte helpers that TaskRunner kind 4 calls; they are the app's own helpers in
// util.DebugLogger.
package frame;

import util.DebugLogger;

public final class ByteUtils {
    private ByteUtils() {
    }

    public static byte[] crc16(byte[] data) {
        return DebugLogger.crc16(data);
    }

    public static String toBinaryString(byte value) {
        return DebugLogger.toBinaryString(value);
    }

    public static short toShort(byte[] data) {
        return DebugLogger.toShort(data);
    }
}
