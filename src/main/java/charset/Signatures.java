package charset;

import signature.SignatureSet;

/** The characters still missing from the watch's font. */
public final class Signatures {
    public static final SignatureSet set = new SignatureSet();

    private Signatures() {
    }
}
