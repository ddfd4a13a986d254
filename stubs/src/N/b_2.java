// Stands in for emoji2's flatbuffer tables MetadataList / MetadataItem (androidx.emoji2, AAR only):
// a table at position e of the little-endian buffer h; a(field) is the field's offset from e, or 0
// when the table lacks the field.
package N;

import java.nio.ByteBuffer;

public final class b_2 {
    public final ByteBuffer h;
    public final int e;

    public b_2(ByteBuffer buffer, int position) {
        h = buffer;
        e = position;
    }

    public int a(int vtableOffset) {
        int vtable = e - h.getInt(e);
        return vtableOffset < h.getShort(vtable) ? h.getShort(vtable + vtableOffset) : 0;
    }

    /** Where the elements of the vector in the field at offset start. */
    public int vector(int offset) {
        int position = offset + e;
        return position + h.getInt(position) + 4;
    }

    /** Element index of the list's item vector (field 6), as a table. */
    public b_2 item(int index) {
        int slot = vector(a(6)) + index * 4;
        return new b_2(h, slot + h.getInt(slot));
    }
}
