// Stand-in for the Entrust nShield HSM's Java library: an in-memory security world with one module; keys are AES keys held in memory and ciphered with the JDK's AES. Softcards come from system properties "ncipher.softcard.<name>=<passphrase>".
package com.ncipher.provider.km;

import com.ncipher.km.nfkm.SecurityWorld;

import java.security.Provider;

/**
 * The JCE provider "nCipherKM": AES/CBC/PKCS5Padding with security-world keys.
 */
public class nCipherKM extends Provider {
    private static final long serialVersionUID = 1L;
    private static SecurityWorld world;

    public nCipherKM() {
        super("nCipherKM", "1.0", "Security world stand-in provider");
        // Only this one cipher is registered, unlike the real provider, which also offers key
        // stores, signatures and other ciphers.
        put("Cipher.AES/CBC/PKCS5Padding", KMAesCbcCipher.class.getName());
    }

    public static synchronized SecurityWorld getSW() {
        if (world == null) {
            world = new SecurityWorld(null, null, null, true);
        }
        return world;
    }
}
