// Stands in for emoji2's flatbuffer MetadataList (androidx.emoji2.text.flatbuffer, AAR only).
package androidx.emoji2.text.flatbuffer;

import java.nio.ByteBuffer;

public final class MetadataList extends Table {
    public MetadataList(ByteBuffer buffer, int position) {
        super(buffer, position);
    }

    /** Element index of the list's item vector (field 6). */
    public MetadataItem list(int index) {
        int slot = __vector(__offset(6)) + index * 4;
        return new MetadataItem(bb, slot + bb.getInt(slot));
    }
}
