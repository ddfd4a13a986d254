package aessiv;

import crypto.Aead;

import factory.KeyCreatorFactory;
import factory.KeyDeriverFactory;

import parsing.ParserVersion;

import java.security.InvalidAlgorithmParameterException;

import registry.KeySerializer;
import registry.KeyTypeInfo;

import proto.KeyMaterialType;
import proto.TinkConfig;

/**
 * Holds the AES-SIV key serializer, key manager, key creator and key deriver used by
 * {@link AesSivRegistration}, and checks AES-SIV key sizes.
 */
public abstract class AesSivKeyRegistry {

  public static final KeySerializer keySerializer;

  public static final KeyTypeInfo keyManager;

  public static final KeyCreatorFactory keyCreator;

  public static final KeyDeriverFactory keyDeriver;

  static {
    keySerializer = new KeySerializer(AesSivKey.class, Aead.class, new ParserVersion(3));
    KeyMaterialType keyMaterialType = KeyMaterialType.SYMMETRIC;
    TinkConfig.register();
    // Key manager for symmetric key material producing Aead primitives; the type URL string is the
    // name this key type is registered under.
    keyManager =
        new KeyTypeInfo("type.googleapis.com/google.crypto.tink.AesSivKey", Aead.class, keyMaterialType);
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
