package file;

/** One piece of a file exchange with the watch: the bytes as received, and whether the watch said the file is done. */
public final class FilePayload {
    public final int type;
    public final byte[] data;
    public boolean complete;

    public FilePayload(int type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    public FilePayload(byte[] data) {
        this(-1, data);
    }
}
