package lordanix;

/** kind 2: one watch face a Lordanix watch supports, its face type and id. */
public final class LordanixFaceEntry {
    public final int kind;
    public int type;
    public int id;

    public LordanixFaceEntry(int kind) {
        this.kind = kind;
    }

    @Override
    public String toString() {
        return "{type=" + type + ", id=" + id + '}';
    }
}
