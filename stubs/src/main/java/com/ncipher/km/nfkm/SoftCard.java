// Stand-in for the Entrust nShield HSM's Java library: an in-memory security world with one module; keys are AES keys held in memory and ciphered with the JDK's AES. Softcards come from system properties "ncipher.softcard.<name>=<passphrase>".
package com.ncipher.km.nfkm;

import com.ncipher.nfast.NFException;

/**
 * A passphrase-protected token. Keys it protects load only after the card was loaded with the
 * right passphrase.
 */
public class SoftCard {
    private final String name;
    private final String passphrase;
    private volatile boolean loaded;

    SoftCard(String name, String passphrase) {
        this.name = name;
        this.passphrase = passphrase;
    }

    public String getName() {
        return name;
    }

    public void load(Module module, CallBack callBack) throws NFException {
        String given = callBack == null ? null : callBack.reqPPCallBack(name);
        // The passphrase is compared in this process with the one from the system property; the
        // real softcard is checked inside the module.
        if (given == null || !java.security.MessageDigest.isEqual(given.getBytes(java.nio.charset.StandardCharsets.UTF_8), passphrase.getBytes(java.nio.charset.StandardCharsets.UTF_8))) {
            loaded = false;
            throw new NFException("Wrong passphrase for softcard " + name);
        }
        loaded = true;
    }

    boolean isLoaded() {
        return loaded;
    }
}
