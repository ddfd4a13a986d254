/*
 * Checks a deterministic AES-SIV primitive obtained through Tink's registry.
 * AesSivRegistration.register runs once before the tests, and each test generates its own keysets.
 * The assertions cover repeatable encryption, the TINK ciphertext layout, and rejection of a
 * foreign key or an altered ciphertext.
 */
package aessiv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.crypto.tink.DeterministicAead;
import com.google.crypto.tink.KeyTemplates;
import com.google.crypto.tink.KeysetHandle;
import com.google.crypto.tink.RegistryConfiguration;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import org.junit.BeforeClass;
import org.junit.Test;

/** AES-SIV through the aessiv classes: register, key from the template, primitive, encrypt and decrypt. */
public class AesSivTest {
    private static final byte[] PLAINTEXT = "tasbih 33".getBytes(StandardCharsets.UTF_8);
    private static final byte[] AD = "watch".getBytes(StandardCharsets.UTF_8);

    /**
     * Runs once for the class, before any keyset is generated, because both the template lookup by
     * name and getPrimitive go through what has been registered.
     */
    @BeforeClass
    public static void register() throws GeneralSecurityException {
        AesSivRegistration.register();
    }

    private static DeterministicAead primitive(KeysetHandle keyset) throws GeneralSecurityException {
        // Resolves the primitive through the global registry configuration that register() filled,
        // so every test gets its DeterministicAead the same way.
        return keyset.getPrimitive(RegistryConfiguration.get(), DeterministicAead.class);
    }

    @Test
    public void encryptsDeterministicallyAndDecrypts() throws Exception {
        // The registered template by name: AesSivKeyTemplates' 64-byte TINK parameters.
        DeterministicAead aead = primitive(KeysetHandle.generateNew(KeyTemplates.get("AES256_SIV")));

        byte[] ciphertext = aead.encryptDeterministically(PLAINTEXT, AD);
        assertArrayEquals(ciphertext, aead.encryptDeterministically(PLAINTEXT, AD));
        // TINK variant: a 5-byte key prefix, the 16-byte synthetic IV, then the text.
        assertEquals(5 + 16 + PLAINTEXT.length, ciphertext.length);
        // With the 9-byte plaintext the expected length works out to 5 + 16 + 9 = 30 bytes, and
        // decrypting with the same associated data must give back exactly the original bytes.
        assertArrayEquals(PLAINTEXT, aead.decryptDeterministically(ciphertext, AD));
    }

    @Test
    public void wrongKeyOrChangedCiphertextFails() throws Exception {
        byte[] ciphertext = primitive(KeysetHandle.generateNew(AesSivKeyTemplates.aes256Parameters))
                .encryptDeterministically(PLAINTEXT, AD);
        // A second keyset generated from the same parameters holds independent key material, so it
        // must refuse the first key's ciphertext.
        DeterministicAead otherKey = primitive(KeysetHandle.generateNew(AesSivKeyTemplates.aes256Parameters));
        assertThrows(GeneralSecurityException.class, () -> otherKey.decryptDeterministically(ciphertext, AD));

        DeterministicAead aead = primitive(KeysetHandle.generateNew(AesSivKeyTemplates.aes256Parameters));
        byte[] changed = aead.encryptDeterministically(PLAINTEXT, AD);
        // Flipping the low bit of the final byte alters the encrypted text, which sits after the
        // prefix and the IV, so the synthetic IV check has to reject it.
        changed[changed.length - 1] ^= 1;
        assertThrows(GeneralSecurityException.class, () -> aead.decryptDeterministically(changed, AD));
    }
}
