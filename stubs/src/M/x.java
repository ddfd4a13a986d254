// Stands in for emoji2's TypefaceEmojiRasterizer (androidx.emoji2, AAR only): entry index of a
// metadata repo (TransferHelper kind 5, whose primary is the metadata list).
package M;

import app.transfer.TransferHelper;
import N.b_2;

public final class x {
    private final TransferHelper repo;
    private final int index;

    public x(TransferHelper repo, int index) {
        this.repo = repo;
        this.index = index;
    }

    public b_2 b() {
        return ((b_2) repo.primary).item(index);
    }

    /** Code point i of the entry's sequence (field 16). */
    public int codepointAt(int i) {
        b_2 item = b();
        int offset = item.a(16);
        return offset == 0 ? 0 : item.h.getInt(item.vector(offset) + i * 4);
    }
}
