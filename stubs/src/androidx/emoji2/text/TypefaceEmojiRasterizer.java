// Stands in for emoji2's TypefaceEmojiRasterizer (androidx.emoji2, AAR only): entry index of a
// metadata repo (TransferHelper kind 5, whose primary is the metadata list).
package androidx.emoji2.text;

import androidx.emoji2.text.flatbuffer.MetadataItem;
import androidx.emoji2.text.flatbuffer.MetadataList;

import app.transfer.TransferHelper;

public final class TypefaceEmojiRasterizer {
    private final TransferHelper metadataRepo;
    private final int index;

    public TypefaceEmojiRasterizer(TransferHelper metadataRepo, int index) {
        this.metadataRepo = metadataRepo;
        this.index = index;
    }

    public MetadataItem getMetadataItem() {
        return ((MetadataList) metadataRepo.primary).list(index);
    }

    /** Code point i of the entry's sequence (field 16). */
    public int getCodepointAt(int i) {
        MetadataItem item = getMetadataItem();
        int offset = item.__offset(16);
        return offset == 0 ? 0 : item.bb.getInt(item.__vector(offset) + i * 4);
    }
}
