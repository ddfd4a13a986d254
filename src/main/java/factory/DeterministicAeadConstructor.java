package factory;

import aessiv.AesSivKey;
import aessiv.AesSivKeyRegistry;

import com.google.crypto.tink.Key;
import com.google.crypto.tink.daead.AesSivParameters;
import com.google.crypto.tink.daead.internal.LegacyFullDeterministicAead;
import com.google.crypto.tink.internal.LegacyProtoKey;
import com.google.crypto.tink.internal.PrimitiveConstructor;
import com.google.crypto.tink.subtle.AesSiv;

import java.security.GeneralSecurityException;

/**
 * Builds the DeterministicAead of one key. Kind 3 takes an {@link AesSivKey}: the cipher adds the
 * key's output prefix to each ciphertext and checks it on decryption. Kind 4 takes a LegacyProtoKey
 * and goes through the key manager registered for its type URL.
 */
public final class DeterministicAeadConstructor implements PrimitiveConstructor.PrimitiveConstructionFunction {

    public final int kind;

    public DeterministicAeadConstructor(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object constructPrimitive(Key key) throws GeneralSecurityException {
        switch (kind) {
            case 4:
                return LegacyFullDeterministicAead.create((LegacyProtoKey) key);
            default:
                AesSivKey aesSivKey = (AesSivKey) key;
                AesSivKeyRegistry.validateKeySize(aesSivKey.parameters);
                return AesSiv.create(com.google.crypto.tink.daead.AesSivKey.builder()
                        .setParameters(AesSivParameters.builder()
                                .setKeySizeBytes(aesSivKey.parameters.keySize)
                                .setVariant(aesSivKey.parameters.variant)
                                .build())
                        .setKeyBytes(aesSivKey.keyData)
                        .setIdRequirement(aesSivKey.idRequirement)
                        .build());
        }
    }
}
