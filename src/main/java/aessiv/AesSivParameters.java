package aessiv;

import androidx.lifecycle.G_2;

import crypto.Parameters;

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
  public static G_2 builder() {
    // Starts at NO_PREFIX; callers such as the key templates overwrite g to get other variants.
    G_2 builder = new G_2(6, false);
    builder.f_2 = null;
    builder.g = Variant.NO_PREFIX;
    return builder;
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
