package aessiv;

import crypto.Parameters;

import secret.TimedCallback;

import bytes.OutputPrefix;

import keys.AlarmEncoder;

/** An AES-SIV key for use with {@link AesSivParameters}. */
public final class AesSivKey extends AlarmEncoder {

  /**
   * Shared with AesSivParameters; getParameters returns this same object.
   */
  public final AesSivParameters parameters;

  public final TimedCallback keyData;

  public final OutputPrefix outputPrefix;

  /**
   * Returned as is by getIdRequirement; the constructor does not check it, so it may be null.
   */
  public final Integer idRequirement;

  /**
   * Stores the arguments without checking them against each other.
   */
  public AesSivKey(
      AesSivParameters parameters,
      TimedCallback keyData,
      OutputPrefix outputPrefix,
      Integer idRequirement) {
    this.parameters = parameters;
    this.keyData = keyData;
    this.outputPrefix = outputPrefix;
    this.idRequirement = idRequirement;
  }

  /** The identifier of the AES-SIV key. */
  @Override
  public final Integer getIdRequirement() {
    return idRequirement;
  }

  @Override
  public final Parameters getParameters() {
    return parameters;
  }
}
