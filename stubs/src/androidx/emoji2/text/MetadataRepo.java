// Stands in for emoji2's MetadataRepo.Node (androidx.emoji2, AAR only): a trie of the emoji entries' code points.
// The repo itself is TransferHelper kind 5.
package androidx.emoji2.text;

import java.util.HashMap;

public final class MetadataRepo {
    private MetadataRepo() {
    }

    public static final class Node {
        private final HashMap<Integer, Node> children;

        public Node(int defaultChildrenSize) {
            children = new HashMap<>(defaultChildrenSize);
        }

        /** Adds the entry's code points start..end below this node. */
        public void put(TypefaceEmojiRasterizer data, int start, int end) {
            int codePoint = data.getCodepointAt(start);
            Node node = children.get(codePoint);
            if (node == null) {
                node = new Node(1);
                children.put(codePoint, node);
            }
            if (end > start) {
                node.put(data, start + 1, end);
            }
        }
    }
}
