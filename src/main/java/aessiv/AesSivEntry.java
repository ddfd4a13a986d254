package aessiv;

import com.google.crypto.tink.DeterministicAead;

/** Holds the primitive of one keyset entry for an {@link AesSivAead}. */
public final class AesSivEntry {
  /**
   * The DeterministicAead that AesSivAead calls for this entry.
   */
  public final DeterministicAead primitive;

  public AesSivEntry(DeterministicAead primitive, int unusedId) {
    this.primitive = primitive;
  }
}
