// Stand-in for the SafeNet Luna HSM's Java library: in-memory slots whose keys are AES keys held in this process and ciphered with the JDK's AES. A slot's password comes from the system property "luna.slot.<n>.password"; a slot without one refuses every login.
package com.safenetinc.luna.provider.key;

import javax.crypto.SecretKey;

/**
 * An AES key generated inside the HSM. Its bytes are handed out only if secret keys were made
 * extractable when it was generated.
 */
public class LunaSecretKey implements SecretKey {
    private static final long serialVersionUID = 1L;
    private final byte[] material;
    private final boolean extractable;

    public LunaSecretKey(byte[] material, boolean extractable) {
        this.material = material.clone();
        this.extractable = extractable;
    }

    /** Key bytes for the provider's own cipher. */
    public byte[] material() {
        return material.clone();
    }

    @Override
    public String getAlgorithm() {
        return "AES";
    }

    @Override
    public String getFormat() {
        return extractable ? "RAW" : null;
    }

    @Override
    public byte[] getEncoded() {
        return extractable ? material.clone() : null;
    }
}
