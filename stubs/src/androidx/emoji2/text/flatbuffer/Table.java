// Stands in for emoji2's flatbuffer Table (androidx.emoji2.text.flatbuffer, AAR only), under its
// own member names: a table at position bb_pos of the little-endian buffer bb; __offset(field) is the
// field's offset from bb_pos, or 0 when the table lacks the field.
package androidx.emoji2.text.flatbuffer;

import java.nio.ByteBuffer;

public class Table {
    public final ByteBuffer bb;
    public final int bb_pos;

    public Table(ByteBuffer buffer, int position) {
        bb = buffer;
        bb_pos = position;
    }

    public int __offset(int vtableOffset) {
        int vtable = bb_pos - bb.getInt(bb_pos);
        return vtableOffset < bb.getShort(vtable) ? bb.getShort(vtable + vtableOffset) : 0;
    }

    /** Where the elements of the vector in the field at offset start. */
    public int __vector(int offset) {
        int position = offset + bb_pos;
        return position + bb.getInt(position) + 4;
    }
}
