// Stands in for emoji2's flatbuffer MetadataItem (androidx.emoji2.text.flatbuffer, AAR only).
package androidx.emoji2.text.flatbuffer;

import java.nio.ByteBuffer;

public final class MetadataItem extends Table {
    public MetadataItem(ByteBuffer buffer, int position) {
        super(buffer, position);
    }
}
