// Stand-in for the Entrust nShield HSM's Java library: an in-memory security world with one module; keys are AES keys held in memory and ciphered with the JDK's AES. Softcards come from system properties "ncipher.softcard.<name>=<passphrase>".
package com.ncipher.provider.km;

import com.ncipher.km.nfkm.Key;

import javax.crypto.SecretKey;

/**
 * A handle on a security-world AES key. Its bytes never leave the provider: getEncoded gives null.
 */
public class KMRijndaelKey implements SecretKey {
    private static final long serialVersionUID = 1L;
    private final transient Key key;

    public KMRijndaelKey(Key key) {
        this.key = key;
    }

    Key key() {
        return key;
    }

    @Override
    public String getAlgorithm() {
        return "AES";
    }

    @Override
    public String getFormat() {
        return null;
    }

    @Override
    public byte[] getEncoded() {
        return null;
    }
}
