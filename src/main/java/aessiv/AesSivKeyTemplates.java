package aessiv;

import androidx.lifecycle.G_2;

import errors.InitializationError;

/** Provides common AES-SIV key templates. */
public abstract class AesSivKeyTemplates {

  // 64-byte key with the TINK variant.
  public static final AesSivParameters aes256Parameters;

  static {
    AesSivParameters parameters;
    // Any builder failure becomes InitializationError, so a bad template stops the class from
    // loading.
    try {
      G_2 builder = AesSivParameters.builder();
      builder.Z(64);
      builder.g = Variant.TINK;
      parameters = builder.Q();
    } catch (Exception e) {
      throw new InitializationError(e);
    }
    aes256Parameters = parameters;
  }

}
