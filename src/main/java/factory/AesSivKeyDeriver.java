/*
 * Derives an AES-SIV key from a caller's stream of randomness instead of fresh random bytes: after
 * the size check it reads exactly keySize bytes from the stream as the key material. It pairs them
 * with the output prefix for the parameters and the id requirement, so the same stream bytes give
 * the same key.
 */
package factory;

import aessiv.AesSivKey;
import aessiv.AesSivKeyRegistry;
import aessiv.AesSivParameters;

import com.google.crypto.tink.Key;
import com.google.crypto.tink.SecretKeyAccess;
import com.google.crypto.tink.internal.MutableKeyDerivationRegistry;
import com.google.crypto.tink.internal.Util;

import java.io.InputStream;
import java.security.GeneralSecurityException;

/** Kind 9: derives an AES-SIV key from the first keySize bytes of the given randomness. */
public final class AesSivKeyDeriver implements MutableKeyDerivationRegistry.InsecureKeyCreator<AesSivParameters> {

    public final int kind;

    public AesSivKeyDeriver(int kind) {
        this.kind = kind;
    }

    @Override
    public final Key createKeyFromRandomness(AesSivParameters parameters, InputStream stream, Integer idRequirement,
                                             SecretKeyAccess access) throws GeneralSecurityException {
        // Runs before the stream is read, so a size it rejects leaves all of the stream's bytes
        // unread.
        AesSivKeyRegistry.validateKeySize(parameters);
        return new AesSivKey(
                parameters,
                Util.readIntoSecretBytes(stream, parameters.keySize, access),
                AesSivKey.outputPrefix(parameters, idRequirement),
                idRequirement);
    }
}
