// Stands in for emoji2's MetadataRepo.Node (androidx.emoji2, AAR only): a trie of the emoji entries' code points.
package M;

import java.util.HashMap;

public final class u_2 {
    private final HashMap<Integer, u_2> children;

    public u_2(int defaultChildrenSize) {
        children = new HashMap<>(defaultChildrenSize);
    }

    /** Adds the entry's code points start..end below this node. */
    public void a(x metadata, int start, int end) {
        int codePoint = metadata.codepointAt(start);
        u_2 node = children.get(codePoint);
        if (node == null) {
            node = new u_2(1);
            children.put(codePoint, node);
        }
        if (end > start) {
            node.a(metadata, start + 1, end);
        }
    }
}
