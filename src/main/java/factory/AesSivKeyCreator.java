/*
 * Creates a new AES-SIV key from fresh random bytes, keySize of them, after checking the key size
 * the parameters ask for.
 */
package factory;

import aessiv.AesSivKey;
import aessiv.AesSivKeyRegistry;
import aessiv.AesSivParameters;

import com.google.crypto.tink.Key;
import com.google.crypto.tink.internal.KeyCreator;
import com.google.crypto.tink.util.SecretBytes;

import java.security.GeneralSecurityException;

/** Creates a new AES-SIV key of random bytes for the given parameters and key id. */
public final class AesSivKeyCreator implements KeyCreator<AesSivParameters> {

    @Override
    public final Key createKey(AesSivParameters parameters, Integer idRequirement) throws GeneralSecurityException {
        // Runs first, so a size it rejects stops the call before any random bytes are drawn or a
        // key is built.
        AesSivKeyRegistry.validateKeySize(parameters);
        return new AesSivKey(
                parameters,
                SecretBytes.randomBytes(parameters.keySize),
                AesSivKey.outputPrefix(parameters, idRequirement),
                idRequirement);
    }
}
