/*
 * Hands the security world library the softcard passphrase and the card for key generation through
 * its CallBack interface.
 */
package com.adventnet.passtrix.ed;

import com.ncipher.km.nfkm.CallBack;
import com.ncipher.km.nfkm.SoftCard;

/**
 * What the HSM's security world asks of the program: the softcard passphrase (read from the
 * Entrust HSM settings by EntrustHSMManager) and the softcard that protects a key being generated.
 */
public class WorldCallbacks implements CallBack {

    /** The passphrase of the configured softcard; one per server, set when the settings load. */
    private static volatile String passphrase = null;

    /** The softcard that protects keys generated now; null for module protection. */
    public SoftCard configured_softcard = null;

    public static void setPassphrase(String softcardPassphrase) {
        passphrase = softcardPassphrase;
    }

    @Override
    public String reqPPCallBack(String softCardName) {
        // The same passphrase answers for any softcard name. It stays null until setPassphrase
        // runs, and volatile makes a value set on one thread visible here.
        return passphrase;
    }

    @Override
    public SoftCard reqCardCallBack() {
        return configured_softcard;
    }
}
