/*
 * Checks the standalone encryption round trip of PasstrixCryptoUtil with random AES keys, and the
 * size limit of safeToByteArray.
 */
package com.manageengine.passtrix.framework.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.junit.jupiter.api.Test;

class PasstrixCryptoUtilTest {

    /**
     * Each call makes a fresh random 256-bit AES key, so two calls give different keys.
     */
    private static SecretKey newKey() throws Exception {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        return generator.generateKey();
    }

    @Test
    void encryptThenDecryptGivesTheTextBackOnlyWithTheSameKey() throws Exception {
        SecretKey key = newKey();
        // Includes a non-ASCII character, so the round trip also covers character encoding.
        String secret = "S3cret pass word \u00e9";
        String encrypted = PasstrixCryptoUtil.encryptStandAlone(secret, key);
        assertNotEquals(secret, encrypted);
        assertEquals(secret, PasstrixCryptoUtil.decryptStandAlone(encrypted, key));

        SecretKey wrongKey = newKey();
        String withWrongKey;
        // A wrong key may either throw or return other text. Both count as not recovering the
        // secret, because the exception is mapped to null.
        try {
            withWrongKey = PasstrixCryptoUtil.decryptStandAlone(encrypted, wrongKey);
        } catch (Exception expected) {
            withWrongKey = null;
        }
        assertNotEquals(secret, withWrongKey, "another key does not give the text back");
    }

    @Test
    void safeToByteArrayRefusesAStreamOverTheLimit() throws Exception {
        byte[] data = new byte[20000];
        // A nonzero last byte shows that the final byte is really read and not left as zero.
        data[19999] = 7;
        // The limit is inclusive: exactly 20000 bytes pass with a limit of 20000, while a limit of
        // 19999 makes the same stream throw.
        assertArrayEquals(data, PasstrixCryptoUtil.safeToByteArray(new ByteArrayInputStream(data), 20000L));
        assertThrows(IOException.class, () -> PasstrixCryptoUtil.safeToByteArray(new ByteArrayInputStream(data), 19999L));
    }
}
