/*
 * Registers AES-SIV with Tink's global registries when the class initializes. register first adds
 * the wrapper and the LegacyProtoKey constructor. In FIPS-only mode it stops there. Otherwise it
 * goes on to add the proto serialization parsers and serializers, the AesSivKey primitive
 * constructor, two named parameter sets, the key creator, the key deriver and the legacy key
 * manager.
 */
package aessiv;

import com.google.crypto.tink.config.internal.TinkFipsUtil;
import com.google.crypto.tink.daead.AesSivParameters.Variant;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;

import com.google.crypto.tink.internal.KeyManagerRegistry;
import com.google.crypto.tink.internal.MutableKeyCreationRegistry;
import com.google.crypto.tink.internal.MutableKeyDerivationRegistry;
import com.google.crypto.tink.internal.MutableParametersRegistry;
import com.google.crypto.tink.internal.MutablePrimitiveRegistry;
import com.google.crypto.tink.internal.MutableSerializationRegistry;

import serialization.AesSivProtoSerialization;

public abstract class AesSivRegistration {

  /**
   * The wrapper and LegacyProtoKey constructor are registered even in FIPS mode; the method then
   * returns before any key type, template, creator or deriver is added.
   */
  public static void register() throws GeneralSecurityException {
    MutablePrimitiveRegistry.globalInstance().registerPrimitiveWrapper(AesSivPrimitiveFactory.INSTANCE);
    MutablePrimitiveRegistry.globalInstance().registerPrimitiveConstructor(AesSivPrimitiveFactory.legacyPrimitiveConstructor);
    if (TinkFipsUtil.useOnlyFips()) {
      return;
    }
    if (!TinkFipsUtil.AlgorithmFipsCompatibility.ALGORITHM_NOT_FIPS.isCompatible()) {
      throw new GeneralSecurityException("Registering AES SIV is not supported in FIPS mode");
    }
    MutableSerializationRegistry.globalInstance().registerParametersParser(AesSivProtoSerialization.parser);
    MutableSerializationRegistry.globalInstance().registerParametersSerializer(AesSivProtoSerialization.serializer);
    MutableSerializationRegistry.globalInstance().registerKeySerializer(AesSivProtoSerialization.keySerializer);
    MutableSerializationRegistry.globalInstance().registerKeyParser(AesSivProtoSerialization.keyParser);
    MutablePrimitiveRegistry.globalInstance().registerPrimitiveConstructor(AesSivKeyRegistry.primitiveConstructor);
    // Both names map to 64-byte parameters. AES256_SIV is the TINK-variant template.
    // AES256_SIV_RAW uses NO_PREFIX, so its ciphertexts carry no 5-byte prefix and its keys have
    // no id requirement.
    HashMap map = new HashMap<>();
    map.put("AES256_SIV", AesSivKeyTemplates.aes256Parameters);
    AesSivParameters.Builder rawBuilder = AesSivParameters.builder();
    rawBuilder.setKeySizeBytes(64);
    rawBuilder.variant = Variant.NO_PREFIX;
    map.put("AES256_SIV_RAW", rawBuilder.build());
    MutableParametersRegistry.globalInstance().putAll(Collections.unmodifiableMap(map));
    MutableKeyCreationRegistry.globalInstance().add(AesSivKeyRegistry.keyCreator, AesSivParameters.class);
    MutableKeyDerivationRegistry.globalInstance().add(
        AesSivKeyRegistry.keyDeriver, AesSivParameters.class);
    // The second argument, true, allows this key manager to be used for creating new keys.
    KeyManagerRegistry.globalInstance().registerKeyManager(AesSivKeyRegistry.keyManager, true);
  }

  static {
    try {
      // Registration runs during static initialization, so the first use of the class registers
      // AES-SIV. If registration fails, the class cannot be used, and any later use throws
      // NoClassDefFoundError.
      register();
    } catch (GeneralSecurityException e) {
      throw new ExceptionInInitializerError(e);
    }
  }
}
