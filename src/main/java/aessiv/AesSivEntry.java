package aessiv;

import crypto.Aead;

/** Holds the primitive of one keyset entry for an {@link AesSivAead}. */
public final class AesSivEntry {
  /**
   * The Aead that AesSivAead calls for this entry.
   */
  public final Aead primitive;

  public AesSivEntry(Aead primitive, int unusedId) {
    this.primitive = primitive;
  }
}
