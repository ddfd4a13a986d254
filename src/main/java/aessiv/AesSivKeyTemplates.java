package aessiv;

import com.google.crypto.tink.daead.AesSivParameters.Variant;
import com.google.crypto.tink.internal.TinkBugException;

/** Provides common AES-SIV key templates. */
public abstract class AesSivKeyTemplates {

  // 64-byte key with the TINK variant.
  public static final AesSivParameters aes256Parameters;

  static {
    AesSivParameters parameters;
    // Any builder failure becomes TinkBugException, so a bad template stops the class from
    // loading.
    try {
      AesSivParameters.Builder builder = AesSivParameters.builder();
      builder.setKeySizeBytes(64);
      builder.variant = Variant.TINK;
      parameters = builder.build();
    } catch (Exception e) {
      throw new TinkBugException(e);
    }
    aes256Parameters = parameters;
  }

}
