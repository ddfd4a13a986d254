/*
 * Turns a keyset into one AesSivAead. wrap walks the keyset in order, skips entries that are not
 * ENABLED, builds a DeterministicAead for each one through the given primitive factory and groups
 * the results by the output prefix their key reports. The groups are then copied into a PrefixMap
 * for decryption, and the keyset's primary gets its own primitive for encryption.
 * AesSivRegistration registers INSTANCE and legacyPrimitiveConstructor with the global primitive
 * registry.
 */
package aessiv;

import com.google.crypto.tink.DeterministicAead;
import com.google.crypto.tink.Key;
import com.google.crypto.tink.KeyStatus;
import com.google.crypto.tink.KeysetHandleInterface;
import com.google.crypto.tink.KeysetHandleInterface.Entry;

import factory.DeterministicAeadConstructor;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.crypto.tink.internal.LegacyProtoKey;
import com.google.crypto.tink.internal.MonitoringAnnotations;
import com.google.crypto.tink.internal.MonitoringClient;
import com.google.crypto.tink.internal.MutableMonitoringRegistry;
import com.google.crypto.tink.internal.PrefixMap;
import com.google.crypto.tink.internal.PrimitiveConstructor;
import com.google.crypto.tink.internal.PrimitiveWrapper;

import com.google.crypto.tink.util.Bytes;

/** Wraps the DeterministicAead primitives of a keyset into a single {@link AesSivAead}. */
public final class AesSivPrimitiveFactory implements PrimitiveWrapper {
    public static final AesSivPrimitiveFactory INSTANCE = new AesSivPrimitiveFactory();

    /**
     * Constructor for LegacyProtoKey; AesSivRegistration registers it before its FIPS check.
     */
    public static final PrimitiveConstructor legacyPrimitiveConstructor =
            PrimitiveConstructor.create(new DeterministicAeadConstructor(4), LegacyProtoKey.class, DeterministicAead.class);

    /**
     * Input and output class are both DeterministicAead, because AesSivAead itself implements that
     * interface around the per-entry primitives.
     */
    @Override
    public final Class getInputPrimitiveClass() {
        return DeterministicAead.class;
    }

    /**
     * Builds a map from output prefix to entries, which AesSivAead consults per ciphertext, plus
     * a primary entry for encryption.
     */
    @Override
    public final Object wrap(KeysetHandleInterface keysetHandle,
                                     final PrimitiveWrapper.PrimitiveFactory primitiveRegistry)
            throws GeneralSecurityException {
        // Entries are grouped by prefix. Inside a group they keep keyset order, but HashMap
        // iteration decides the order in which the groups are copied into the PrefixMap below.
        HashMap<Bytes, List<AesSivEntry>> primitiveMap =
                new HashMap<>();
        for (int i = 0; i < keysetHandle.size(); ++i) {
            Entry entry = keysetHandle.getAt(i);
            // Entries that are not ENABLED never reach the prefix map, so they are never tried for
            // decryption. The primary is built separately below and does not pass through this
            // filter.
            if (!entry.getStatus().equals(KeyStatus.ENABLED)) {
                continue;
            }
            DeterministicAead aead = (DeterministicAead) primitiveRegistry.create(entry);
            AesSivEntry wrappedKey = new AesSivEntry(aead, entry.getId());

            Key key = entry.getKey();
            Bytes prefix;
            // Only AesSivKey and LegacyProtoKey expose a prefix; any other key class fails the
            // whole wrapping.
            if (key instanceof AesSivKey) {
                prefix = ((AesSivKey) key).outputPrefix;
            } else if (key instanceof LegacyProtoKey) {
                prefix = ((LegacyProtoKey) key).getOutputPrefix();
            } else {
                throw new GeneralSecurityException(
                        "Cannot get output prefix for key of class "
                                + key.getClass().getName()
                                + " with parameters "
                                + key.getParameters());
            }

            // The check runs on every enabled entry, so a single key whose prefix has another
            // length, for example 3 bytes, fails the whole wrap. TINK and CRUNCHY keys give 5
            // bytes, a marker byte plus a 4-byte id, and NO_PREFIX keys give 0.
            if (prefix.size() != 0 && prefix.size() != 5) {
                throw new GeneralSecurityException("PrefixMap only supports 0 and 5 byte prefixes");
            }

            List<AesSivEntry> list;
            if (primitiveMap.containsKey(prefix)) {
                list = primitiveMap.get(prefix);
            } else {
                list = new ArrayList<>();
                primitiveMap.put(prefix, list);
            }

            list.add(wrappedKey);
        }

        MonitoringAnnotations monitoringAnnotations = keysetHandle.getAnnotationsOrNull(MonitoringAnnotations.class);
        if (monitoringAnnotations != null && !monitoringAnnotations.isEmpty()) {
            MonitoringClient monitoringClient = MutableMonitoringRegistry.globalInstance().getMonitoringClient();
            monitoringClient.getClass();
        }

        // The primary comes from a second create call, separate from the loop, so encryption does
        // not depend on the primary being enabled or present in the prefix map.
        AesSivEntry primary =
                new AesSivEntry(
                        (DeterministicAead) primitiveRegistry.create(keysetHandle.getPrimary()),
                        keysetHandle.getPrimary().getId());
        // AesSivAead.decryptDeterministically asks this map for the entries whose prefix matches
        // the ciphertext and returns the first successful decryption.
        PrefixMap.Builder<AesSivEntry> prefixMap = new PrefixMap.Builder<>();
        for (Map.Entry<Bytes, List<AesSivEntry>> prefixEntries : primitiveMap.entrySet()) {
            for (AesSivEntry prefixEntry : prefixEntries.getValue()) {
                prefixMap.put(prefixEntries.getKey(), prefixEntry);
            }
        }
        return new AesSivAead(
                primary,
                prefixMap.build());
    }

    @Override
    public final Class getPrimitiveClass() {
        return DeterministicAead.class;
    }
}
