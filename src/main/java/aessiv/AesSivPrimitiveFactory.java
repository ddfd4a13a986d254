package aessiv;

import app.transfer.PrimitiveRegistry;

import hub.BleHub;

import crypto.Aead;
import crypto.KeyEntry;
import crypto.KeyStatus;

import parsing.ParserVersion;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import registry.Annotations;
import registry.ApiException;
import registry.IpcRequest;
import registry.KeySerializer;
import registry.PrimitiveSet;
import registry.PrimitiveWrapper;
import registry.ProtoAesSivKey;

import bytes.OutputPrefix;

import keys.AlarmEncoder;

/** Wraps the Aead primitives of a keyset into a single {@link AesSivAead}. */
public final class AesSivPrimitiveFactory implements PrimitiveWrapper {
    public static final AesSivPrimitiveFactory INSTANCE = new AesSivPrimitiveFactory();

    /**
     * Serializer for ProtoAesSivKey; AesSivRegistration registers it before its FIPS check.
     */
    public static final KeySerializer primitiveKeyFormat =
            new KeySerializer(ProtoAesSivKey.class, Aead.class, new ParserVersion(4));

    @Override
    public final Class getKeyPrimitiveClass() {
        return Aead.class;
    }

    /**
     * Builds a map from output prefix to entries, which PrimitiveSet consults per ciphertext, plus
     * a primary entry for encryption.
     */
    @Override
    public final Object createPrimitiveSet(BleHub keysetHandle,
                                     Annotations monitoringAnnotations,
                                     final PrimitiveRegistry primitiveRegistry)
            throws GeneralSecurityException {
        HashMap<OutputPrefix, List<AesSivEntry>> primitiveMap =
                new HashMap<>();
        for (int i = 0; i < ((List) keysetHandle.data).size(); ++i) {
            KeyEntry entry = keysetHandle.getEntry(i);
            // Keys that are not ENABLED never reach the decryption map.
            if (!entry.status.equals(KeyStatus.ENABLED)) {
                continue;
            }
            Aead aead = (Aead) primitiveRegistry.getPrimitive(entry);
            AesSivEntry wrappedKey = new AesSivEntry(aead, entry.id);

            AlarmEncoder key = entry.getKey();
            OutputPrefix prefix;
            // Only AesSivKey and ProtoAesSivKey expose a prefix; any other key class fails the
            // whole wrapping.
            if (key instanceof AesSivKey) {
                prefix = ((AesSivKey) key).outputPrefix;
            } else if ((key instanceof ProtoAesSivKey)) {
                prefix = ((ProtoAesSivKey) key).getOutputPrefix();
            } else {
                throw new GeneralSecurityException(
                        "Cannot get output prefix for key of class "
                                + key.getClass().getName()
                                + " with parameters "
                                + key.getParameters());
            }

            // A prefix must be empty or exactly 5 bytes; a 4-byte prefix, for example, throws.
            if (prefix.bytes.length != 0 && prefix.bytes.length != 5) {
                throw new GeneralSecurityException("PrefixMap only supports 0 and 5 byte prefixes");
            }

            List<AesSivEntry> list;
            // Entries sharing a prefix collect in one list, in keyset order.
            if (primitiveMap.containsKey(prefix)) {
                list = primitiveMap.get(prefix);
            } else {
                list = new ArrayList<>();
                primitiveMap.put(prefix, list);
            }

            list.add(wrappedKey);
        }

        if (!monitoringAnnotations.entries.isEmpty()) {
            IpcRequest monitoringClient = (IpcRequest) ApiException.INSTANCE.reference.get();
            (monitoringClient == null ? ApiException.fallback : monitoringClient).getClass();
        }

        // The primary is resolved from the handle directly, not from the map, so encryption does
        // not depend on the status filter above.
        AesSivEntry primary =
                new AesSivEntry(
                        (Aead) primitiveRegistry.getPrimitive(keysetHandle.getPrimary()),
                        keysetHandle.getPrimary().id);
        return new AesSivAead(
                primary,
                new PrimitiveSet(primitiveMap));
    }

    @Override
    public final Class getPrimitiveClass() {
        return Aead.class;
    }
}
