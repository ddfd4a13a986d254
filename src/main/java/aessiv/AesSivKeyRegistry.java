package aessiv;

import com.google.crypto.tink.DeterministicAead;
import com.google.crypto.tink.KeyManager;

import factory.KeyCreatorFactory;
import factory.KeyDeriverFactory;

import parsing.ParserVersion;

import java.security.InvalidAlgorithmParameterException;

import com.google.crypto.tink.internal.LegacyKeyManagerImpl;
import com.google.crypto.tink.internal.PrimitiveConstructor;
import com.google.crypto.tink.proto.KeyData.KeyMaterialType;

import com.google.protobuf.Parser;

/**
 * Holds the AES-SIV key serializer, key manager, key creator and key deriver used by
 * {@link AesSivRegistration}, and checks AES-SIV key sizes.
 */
public abstract class AesSivKeyRegistry {

  public static final PrimitiveConstructor keySerializer;

  public static final KeyManager<DeterministicAead> keyManager;

  public static final KeyCreatorFactory keyCreator;

  public static final KeyDeriverFactory keyDeriver;

  static {
    keySerializer = PrimitiveConstructor.create(new ParserVersion(3), AesSivKey.class, DeterministicAead.class);
    KeyMaterialType keyMaterialType = KeyMaterialType.SYMMETRIC;
    Parser<com.google.crypto.tink.proto.AesSivKey> keyParser = com.google.crypto.tink.proto.AesSivKey.parser();
    // Key manager for symmetric key material producing Aead primitives; the type URL string is the
    // name this key type is registered under.
    keyManager =
        LegacyKeyManagerImpl.create(
            "type.googleapis.com/google.crypto.tink.AesSivKey", DeterministicAead.class, keyMaterialType, keyParser);
    keyCreator = new KeyCreatorFactory();
    keyDeriver = new KeyDeriverFactory(9);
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
