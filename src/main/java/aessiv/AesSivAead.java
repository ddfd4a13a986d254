package aessiv;

import crypto.Aead;

import java.security.GeneralSecurityException;

import registry.PrimitiveSet;

/**
 * Encrypts with the primary entry and decrypts by trying every entry that matches the ciphertext.
 */
public final class AesSivAead implements Aead {

  public final AesSivEntry encryptor;
  public final PrimitiveSet primitiveSet;

  public AesSivAead(AesSivEntry encryptor, PrimitiveSet primitiveSet) {
    this.encryptor = encryptor;
    this.primitiveSet = primitiveSet;
  }

  @Override
  public final byte[] encrypt(final byte[] plaintext, final byte[] associatedData)
      throws GeneralSecurityException {
      // Always encrypts with the primary entry, whatever other entries the primitive set holds.
      byte[] output = encryptor.primitive.encrypt(plaintext, associatedData);
      int plaintextLength = plaintext.length;
      return output;
  }

  @Override
  public final byte[] decrypt(final byte[] ciphertext, final byte[] associatedData)
      throws GeneralSecurityException {


      // Tries each entry the set returns for this ciphertext in order; the first successful
      // decryption wins and a failure moves on to the next. If none match or all fail, one generic
      // exception is thrown and the individual causes are dropped.
      for (AesSivEntry entry : (Iterable<AesSivEntry>) primitiveSet.getPrimitives(ciphertext)) {
          try {
              return entry.primitive.decrypt(ciphertext, associatedData);
          } catch (GeneralSecurityException ignored) {
          }

      }
    // nothing works.
    throw new GeneralSecurityException("decryption failed");
  }
}
