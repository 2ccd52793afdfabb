/*
 * Checks that an AES key generated under softcard protection becomes usable only after both the
 * softcard and the key are loaded with the card's passphrase. The test fills in a Callbacks object
 * step by step: first the card named ops, then a wrong passphrase, then the right one. The world
 * reads that object whenever it needs a card or a passphrase. The generator's properties are set
 * before generate runs. The right passphrase is tried only after the wrong one has failed at every
 * step, and success is shown by an encrypt–decrypt round trip.
 */
package com.ncipher.km.nfkm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ncipher.nfast.NFException;
import com.ncipher.provider.km.KMRijndaelKey;
import com.ncipher.provider.km.nCipherKM;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import org.junit.jupiter.api.Test;

class SecurityWorldTest {

    /**
     * Answers the world's requests with whatever the test last stored in its fields, ignoring the
     * softcard name it is asked about; both fields stay null until the test sets them.
     */
    private static final class Callbacks implements CallBack {
        String passphrase;
        SoftCard card;

        @Override
        public String reqPPCallBack(String softCardName) {
            return passphrase;
        }

        @Override
        public SoftCard reqCardCallBack() {
            return card;
        }
    }

    /**
     * Sets a menu property by searching the options by name and storing the matching index; if no
     * option matches, the menu keeps its old value, and if names repeat, the last match wins.
     */
    private static void choose(AppKeyGenerator generator, String property, String option) {
        PropValueMenu menu = (PropValueMenu) generator.getProperty(property).getValue();
        MenuOption[] options = menu.getOptions();
        for (int i = 0; i < options.length; i++) {
            if (options[i].getName().equals(option)) {
                menu.value = i;
            }
        }
    }

    @Test
    void softcardKeyLoadsOnlyWithItsPassphraseAndThenCiphers() throws Exception {
        // This is the passphrase the test later expects card ops to accept; it is set before the
        // provider is added and the world is built.
        System.setProperty("ncipher.softcard.ops", "card-pass");
        Security.addProvider(new nCipherKM());
        Callbacks callbacks = new Callbacks();
        SecurityWorld world = new SecurityWorld(null, callbacks, null, true);
        for (SoftCard card : world.getSoftCards()) {
            if (card.getName().equals("ops")) {
                callbacks.card = card;
            }
        }
        // Fails here, before any key is made, if the world has no softcard named ops.
        assertNotNull(callbacks.card);
        AppKeyGenerator generator = world.getAppKeyGenerator("simple");
        ((PropValueString) generator.getProperty("ident").getValue()).value = "test-key-1";
        choose(generator, "type", "AES");
        ((PropValueString) generator.getProperty("size").getValue()).value = "256";
        choose(generator, "protect", "softcard");
        // The key is generated on the first module, and every later load uses that same module.
        Module module = world.getModules()[0];
        generator.generate(module, null);

        // Reads the key back under the same application and ident that were given to the
        // generator.
        Key key = nCipherKM.getSW().getKey("simple", "test-key-1");
        callbacks.passphrase = "wrong";
        // With the wrong passphrase, loading the card and then the key must both throw, and the
        // provider must then refuse the key when the cipher is initialised.
        assertThrows(NFException.class, () -> key.getSoftCard().load(module, callbacks));
        assertThrows(NFException.class, () -> key.load(key.getSoftCard(), module));
        Cipher refused = Cipher.getInstance("AES/CBC/PKCS5Padding", "nCipherKM");
        assertThrows(InvalidKeyException.class, () -> refused.init(Cipher.ENCRYPT_MODE, new KMRijndaelKey(key), new IvParameterSpec(new byte[16])));

        callbacks.passphrase = "card-pass";
        // Same order as the failing case: the card first, then the key under that card.
        key.getSoftCard().load(module, callbacks);
        key.load(key.getSoftCard(), module);
        Cipher encrypt = Cipher.getInstance("AES/CBC/PKCS5Padding", "nCipherKM");
        // Both sides use a zero IV so that decryption mirrors encryption; with PKCS5 padding the
        // 5-byte input becomes one 16-byte block.
        encrypt.init(Cipher.ENCRYPT_MODE, new KMRijndaelKey(key), new IvParameterSpec(new byte[16]));
        byte[] sealed = encrypt.doFinal("vault".getBytes(StandardCharsets.UTF_8));
        Cipher decrypt = Cipher.getInstance("AES/CBC/PKCS5Padding", "nCipherKM");
        decrypt.init(Cipher.DECRYPT_MODE, new KMRijndaelKey(key), new IvParameterSpec(new byte[16]));
        assertArrayEquals("vault".getBytes(StandardCharsets.UTF_8), decrypt.doFinal(sealed));
    }
}
