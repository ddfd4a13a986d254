package assistant;

import java.util.ArrayList;

/** The character codes the watch's font can show (0xBB type 22), in the order the watch sent them. */
public final class SignatureStore {
    public static final SignatureStore instance = new SignatureStore();

    public final ArrayList<Integer> codes = new ArrayList<>();
}
