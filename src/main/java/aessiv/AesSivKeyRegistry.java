package aessiv;

import com.google.crypto.tink.DeterministicAead;
import com.google.crypto.tink.KeyManager;

import factory.AesSivKeyCreator;
import factory.AesSivKeyDeriver;
import factory.DeterministicAeadConstructor;

import java.security.InvalidAlgorithmParameterException;

import com.google.crypto.tink.internal.LegacyKeyManagerImpl;
import com.google.crypto.tink.internal.PrimitiveConstructor;
import com.google.crypto.tink.proto.KeyData.KeyMaterialType;

/**
 * Holds the AES-SIV primitive constructor, key manager, key creator and key deriver used by
 * {@link AesSivRegistration}, and checks AES-SIV key sizes.
 */
public abstract class AesSivKeyRegistry {

  public static final PrimitiveConstructor primitiveConstructor;

  public static final KeyManager<DeterministicAead> keyManager;

  public static final AesSivKeyCreator keyCreator;

  public static final AesSivKeyDeriver keyDeriver;

  static {
    primitiveConstructor = PrimitiveConstructor.create(new DeterministicAeadConstructor(3), AesSivKey.class, DeterministicAead.class);
    // Key manager for symmetric key material producing DeterministicAead primitives; the type URL string is the
    // name this key type is registered under.
    keyManager =
        LegacyKeyManagerImpl.create(
            "type.googleapis.com/google.crypto.tink.AesSivKey", DeterministicAead.class, KeyMaterialType.SYMMETRIC,
            com.google.crypto.tink.proto.AesSivKey.parser());
    keyCreator = new AesSivKeyCreator();
    keyDeriver = new AesSivKeyDeriver(9);
  }

  /**
   * Accepts only 64-byte keys, the size both AES-SIV templates use; a 32-byte key, for example,
   * throws InvalidAlgorithmParameterException.
   */
  public static void validateKeySize(AesSivParameters parameters) throws InvalidAlgorithmParameterException {
    if (parameters.keySize != 64) {
      throw new InvalidAlgorithmParameterException(
          "invalid key size: "
              + parameters.keySize
              + ". Valid keys must have 64 bytes.");
    }
  }
}
