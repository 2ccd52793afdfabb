// Stand-in for the SafeNet Luna HSM's Java library: in-memory slots whose keys are AES keys held in this process and ciphered with the JDK's AES. A slot's password comes from the system property "luna.slot.<n>.password"; a slot without one refuses every login.
package com.safenetinc.luna.provider;

import java.security.Provider;

/**
 * The JCE provider "LunaProvider": KeyStore "Luna", KeyGenerator "AES" and AES/CBC/PKCS5Padding.
 */
public class LunaProvider extends Provider {
    private static final long serialVersionUID = 1L;

    public LunaProvider() {
        super("LunaProvider", "7.0", "Luna HSM stand-in provider");
        put("KeyStore.Luna", LunaKeyStore.class.getName());
        put("KeyGenerator.AES", LunaAesKeyGenerator.class.getName());
        put("Cipher.AES/CBC/PKCS5Padding", LunaAesCbcCipher.class.getName());
    }
}
