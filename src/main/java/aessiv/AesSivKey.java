package aessiv;

import com.google.crypto.tink.Parameters;

import com.google.crypto.tink.util.SecretBytes;

import com.google.crypto.tink.util.Bytes;

import com.google.crypto.tink.Key;
import com.google.crypto.tink.daead.AesSivParameters.Variant;
import com.google.crypto.tink.internal.OutputPrefixUtil;

/** An AES-SIV key for use with {@link AesSivParameters}. */
public final class AesSivKey extends Key {

  /**
   * Shared with AesSivParameters; getParameters returns this same object.
   */
  public final AesSivParameters parameters;

  public final SecretBytes keyData;

  public final Bytes outputPrefix;

  /**
   * Returned as is by getIdRequirement; the constructor does not check it, so it may be null.
   */
  public final Integer idRequirement;

  /**
   * Stores the arguments without checking them against each other.
   */
  public AesSivKey(
      AesSivParameters parameters,
      SecretBytes keyData,
      Bytes outputPrefix,
      Integer idRequirement) {
    this.parameters = parameters;
    this.keyData = keyData;
    this.outputPrefix = outputPrefix;
    this.idRequirement = idRequirement;
  }

  /** The identifier of the AES-SIV key. */
  @Override
  public final Integer getIdRequirementOrNull() {
    return idRequirement;
  }

  @Override
  public final Parameters getParameters() {
    return parameters;
  }

  /** Same parameters, key bytes and id requirement. */
  @Override
  public final boolean equalsKey(Key o) {
    if (!(o instanceof AesSivKey)) {
      return false;
    }
    AesSivKey that = (AesSivKey) o;
    return that.parameters.equals(parameters)
        && that.keyData.equalsSecretBytes(keyData)
        && java.util.Objects.equals(that.idRequirement, idRequirement);
  }

  /** The bytes the variant puts before each ciphertext: 0x01 + id (TINK), 0x00 + id (CRUNCHY), none. */
  public static Bytes outputPrefix(AesSivParameters parameters, Integer idRequirement) {
    if (parameters.variant == Variant.TINK) {
      return OutputPrefixUtil.getTinkOutputPrefix(idRequirement);
    }
    if (parameters.variant == Variant.CRUNCHY) {
      return OutputPrefixUtil.getLegacyOutputPrefix(idRequirement);
    }
    return OutputPrefixUtil.EMPTY_PREFIX;
  }
}
