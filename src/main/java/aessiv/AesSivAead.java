package aessiv;

import com.google.crypto.tink.DeterministicAead;

import java.security.GeneralSecurityException;

import com.google.crypto.tink.internal.PrefixMap;

/**
 * Encrypts with the primary entry and decrypts by trying every entry that matches the ciphertext.
 */
public final class AesSivAead implements DeterministicAead {

  public final AesSivEntry encryptor;
  public final PrefixMap<AesSivEntry> prefixMap;

  public AesSivAead(AesSivEntry encryptor, PrefixMap<AesSivEntry> prefixMap) {
    this.encryptor = encryptor;
    this.prefixMap = prefixMap;
  }

  @Override
  public final byte[] encryptDeterministically(final byte[] plaintext, final byte[] associatedData)
      throws GeneralSecurityException {
      // Always encrypts with the primary entry, whatever other entries the prefix map holds.
      return encryptor.primitive.encryptDeterministically(plaintext, associatedData);
  }

  @Override
  public final byte[] decryptDeterministically(final byte[] ciphertext, final byte[] associatedData)
      throws GeneralSecurityException {


      // Tries each entry the set returns for this ciphertext in order; the first successful
      // decryption wins and a failure moves on to the next. If none match or all fail, one generic
      // exception is thrown and the individual causes are dropped.
      for (AesSivEntry entry : prefixMap.getAllWithMatchingPrefix(ciphertext)) {
          try {
              return entry.primitive.decryptDeterministically(ciphertext, associatedData);
          } catch (GeneralSecurityException ignored) {
          }

      }
    // nothing works.
    throw new GeneralSecurityException("decryption failed");
  }
}
