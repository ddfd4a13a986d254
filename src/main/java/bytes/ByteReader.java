package bytes;

/**
 * Little-endian fields of the DFU link's messages ([cmd u16][len u16][body]). The 32-bit field
 * the DFU answers carry always sits at offset 8, so readInt takes no offset.
 */
public final class ByteReader {

    private ByteReader() {
    }

    /** The unsigned 16-bit value at offset. */
    public static int readShort(int offset, byte[] data) {
        return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8;
    }

    /** The 32-bit value at offset 8. */
    public static int readInt(byte[] data) {
        return readShort(8, data) | readShort(10, data) << 16;
    }

    public static void writeShort(byte[] dst, int value, int offset) {
        dst[offset] = (byte) value;
        dst[offset + 1] = (byte) (value >> 8);
    }
}
