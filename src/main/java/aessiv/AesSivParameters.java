package aessiv;

import com.google.crypto.tink.Parameters;
import com.google.crypto.tink.daead.AesSivParameters.Variant;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;

import java.util.Objects;

/** Contains the parameters that define a {@link AesSivKey}. */
public final class AesSivParameters extends Parameters {

  public final int keySize;
  public final Variant variant;

  public AesSivParameters(int keySize, Variant variant) {
    this.keySize = keySize;
    this.variant = variant;
  }

  /** Returns a new builder preset to the {@link Variant#NO_PREFIX} variant. */
  public static Builder builder() {
    // Starts at NO_PREFIX; callers such as the key templates overwrite variant to get other variants.
    Builder builder = new Builder();
    builder.keySize = null;
    builder.variant = Variant.NO_PREFIX;
    return builder;
  }

  /** Collects the key size (32, 48 or 64 bytes) and the variant. */
  public static final class Builder {
    public Integer keySize;
    public Variant variant;

    public Builder setKeySizeBytes(int keySize) throws InvalidAlgorithmParameterException {
      if (keySize != 32 && keySize != 48 && keySize != 64) {
        throw new InvalidAlgorithmParameterException(
            "Invalid key size " + keySize + "; only 32-byte, 48-byte and 64-byte AES-SIV keys are supported");
      }
      this.keySize = keySize;
      return this;
    }

    public AesSivParameters build() throws GeneralSecurityException {
      if (keySize == null || variant == null) {
        throw new GeneralSecurityException("Key size or variant is not set");
      }
      return new AesSivParameters(keySize, variant);
    }
  }

  @Override
  public final boolean hasIdRequirement() {
    // Only NO_PREFIX needs no key id; every other variant, such as TINK, requires one.
    return variant != Variant.NO_PREFIX;
  }

  @Override
  public final boolean equals(Object o) {
    if (!(o instanceof AesSivParameters)) {
      return false;
    }
    AesSivParameters that = (AesSivParameters) o;
    return that.keySize == keySize && that.variant == variant;
  }

  @Override
  public final int hashCode() {
    // Mixes in the class, and like equals depends only on keySize and variant, so equal parameters
    // hash equally.
    return Objects.hash(AesSivParameters.class, keySize, variant);
  }

  @Override
  public final String toString() {
    return "AesSiv Parameters (variant: " + variant + ", " + keySize + "-byte key)";
  }
}
