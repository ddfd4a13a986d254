package signature;

import java.util.HashSet;

/** A set of characters; the dispatcher removes each one the watch reports it can show. */
public final class SignatureSet {
    public final HashSet<Character> characters = new HashSet<>();
}
