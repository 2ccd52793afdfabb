// Stand-in for the Entrust nShield HSM's Java library: an in-memory security world with one module; keys are AES keys held in memory and ciphered with the JDK's AES. Softcards come from system properties "ncipher.softcard.<name>=<passphrase>".
package com.ncipher.km.nfkm;

import com.ncipher.nfast.NFException;

/**
 * An application key of the security world: AES key bytes that stay in this process. It must be
 * loaded onto a module before a cipher can use it.
 */
public class Key {
    private final String appname;
    private final String ident;
    private final byte[] material;
    private final SoftCard softCard;
    private volatile boolean loaded;

    Key(String appname, String ident, byte[] material, SoftCard softCard) {
        this.appname = appname;
        this.ident = ident;
        this.material = material;
        this.softCard = softCard;
    }

    public String getIdent() {
        return ident;
    }

    public String getAppName() {
        return appname;
    }

    public SoftCard getSoftCard() {
        return softCard;
    }

    public void load(Module module) throws NFException {
        if (softCard != null) {
            throw new NFException("Key " + ident + " is protected by softcard " + softCard.getName());
        }
        // Only a flag is set here: the module argument is ignored and nothing is loaded onto
        // hardware, unlike the real library, which loads the key into the module.
        loaded = true;
    }

    public void load(SoftCard card, Module module) throws NFException {
        if (softCard == null || card != softCard || !card.isLoaded()) {
            throw new NFException("Softcard for key " + ident + " is not loaded");
        }
        loaded = true;
    }

    public void unLoad(Module module) {
        loaded = false;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Key bytes for the provider's cipher; only while loaded. */
    public byte[] material() throws NFException {
        if (!loaded) {
            throw new NFException("Key " + ident + " is not loaded");
        }
        return material.clone();
    }
}
