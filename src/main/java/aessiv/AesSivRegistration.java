package aessiv;

import androidx.lifecycle.G_2;

import compat.FipsCompatibility;

import fips.FipsMode;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;

import registry.KeyDeriverRegistry;
import registry.KeyManagerRegistry;
import registry.KeySerializer;
import registry.MutableRegistry;
import registry.ParserRegistry;
import registry.ProtoParser;
import registry.RequestQueue;
import registry.TemplateRegistry;

import proto.ConfigProto;

import serialization.ProtoDefaults;

public abstract class AesSivRegistration {

  /**
   * The wrapper and ProtoAesSivKey serializer are registered even in FIPS mode; the method then
   * returns before any key type, template, creator or deriver is added.
   */
  public static void register() throws GeneralSecurityException {
    MutableRegistry.INSTANCE.registerPrimitiveWrapper(AesSivPrimitiveFactory.INSTANCE);
    MutableRegistry.INSTANCE.registerKeySerializer(AesSivPrimitiveFactory.primitiveKeyFormat);
    if (FipsMode.isEnabled()) {
      return;
    }
    KeySerializer keySerializer = AesSivKeyRegistry.keySerializer;
    if (!FipsCompatibility.isCompatible(1)) {
      throw new GeneralSecurityException("Registering AES SIV is not supported in FIPS mode");
    }
    ProtoParser parser = ProtoDefaults.parser;
    ParserRegistry.INSTANCE.registerParser(ProtoDefaults.parser);
    ParserRegistry.INSTANCE.registerSerializer(ProtoDefaults.serializer);
    ParserRegistry.INSTANCE.registerKeyManager(ProtoDefaults.keyManager);
    ParserRegistry.INSTANCE.registerKeyCreator(ProtoDefaults.keyCreator);
    MutableRegistry.INSTANCE.registerKeySerializer(AesSivKeyRegistry.keySerializer);
    // Both templates use 64-byte keys: AES256_SIV with the TINK variant, AES256_SIV_RAW with
    // NO_PREFIX.
    HashMap map = new HashMap<>();
    map.put("AES256_SIV", AesSivKeyTemplates.aes256Parameters);
    G_2 rawBuilder = AesSivParameters.builder();
    rawBuilder.Z(64);
    rawBuilder.g = Variant.NO_PREFIX;
    map.put("AES256_SIV_RAW", rawBuilder.Q());
    // Passed as an unmodifiable view, so the registry cannot change the template map through it.
    TemplateRegistry.INSTANCE.registerTemplates(Collections.unmodifiableMap(map));
    RequestQueue.INSTANCE.registerKeyCreator(AesSivKeyRegistry.keyCreator, AesSivParameters.class);
    KeyDeriverRegistry.INSTANCE.registerKeyDeriver(
        AesSivKeyRegistry.keyDeriver, AesSivParameters.class);
    KeyManagerRegistry.INSTANCE.registerKeyManager(AesSivKeyRegistry.keyManager);
  }

  static {
    int configNameFieldNumber = ConfigProto.CONFIG_NAME_FIELD_NUMBER;
    // Registration runs when the class loads; a GeneralSecurityException becomes
    // ExceptionInInitializerError and the class cannot be used.
    try {
      register();
    } catch (GeneralSecurityException e) {
      throw new ExceptionInInitializerError(e);
    }
  }
}
