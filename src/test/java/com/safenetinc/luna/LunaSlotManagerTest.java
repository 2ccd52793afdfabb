/*
 * Checks that a slot login controls key use. Only slot 3 with its configured password logs in.
 * While logged in, a 256-bit AES key generated and stored in the key store round-trips data and
 * does not reveal its bytes. After logout, the same key is refused and the key store no longer
 * loads. The logout after each test keeps the shared slot manager instance from carrying a login
 * into the next test.
 */
package com.safenetinc.luna;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.safenetinc.luna.provider.LunaProvider;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LunaSlotManagerTest {

    @AfterEach
    void logout() {
        LunaSlotManager.getInstance().logout();
    }

    @Test
    void keyMadeInSlotEncryptsAndDecryptsOnlyWhileLoggedIn() throws Exception {
        // Only slot 3 gets a password; the failed login to slot 4 with that same password shows
        // the password is tied to its slot.
        System.setProperty("luna.slot.3.password", "partition-pass");
        Security.addProvider(new LunaProvider());
        LunaSlotManager slots = LunaSlotManager.getInstance();
        assertFalse(slots.login(3, "wrong"));
        assertFalse(slots.login(4, "partition-pass"));
        assertTrue(slots.login(3, "partition-pass"));

        KeyStore store = KeyStore.getInstance("Luna");
        // Loading with a null stream and a null password succeeds here only because a login is
        // open; the last assertion shows the same call failing after logout.
        store.load(null, null);
        KeyGenerator generator = KeyGenerator.getInstance("AES", "LunaProvider");
        generator.init(256);
        // The entry is stored with no password and no certificate chain, and is read back under
        // the same alias.
        store.setKeyEntry("VaultKey", generator.generateKey(), null, null);
        Key key = store.getKey("VaultKey", null);
        assertNull(key.getEncoded(), "keys are not extractable unless asked for");

        // Both ciphers use a zero IV; the 6 bytes of "secret" pad to one 16-byte block.
        byte[] iv = new byte[16];
        Cipher encrypt = Cipher.getInstance("AES/CBC/PKCS5Padding", "LunaProvider");
        encrypt.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] sealed = encrypt.doFinal("secret".getBytes(StandardCharsets.UTF_8));
        Cipher decrypt = Cipher.getInstance("AES/CBC/PKCS5Padding", "LunaProvider");
        decrypt.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        assertArrayEquals("secret".getBytes(StandardCharsets.UTF_8), decrypt.doFinal(sealed));

        // After logout, the key object obtained earlier fails at init with InvalidKeyException,
        // and a fresh key store load fails with IOException.
        slots.logout();
        Cipher afterLogout = Cipher.getInstance("AES/CBC/PKCS5Padding", "LunaProvider");
        assertThrows(InvalidKeyException.class, () -> afterLogout.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv)));
        assertThrows(java.io.IOException.class, () -> KeyStore.getInstance("Luna").load(null, null));
    }
}
