// Stand-in for the Entrust nShield HSM's Java library: an in-memory security world with one module; keys are AES keys held in memory and ciphered with the JDK's AES. Softcards come from system properties "ncipher.softcard.<name>=<passphrase>".
package com.ncipher.km.nfkm;

import com.ncipher.nfast.NFException;

/**
 * What the security world asks of the application: the passphrase of a softcard being loaded and
 * the softcard that protects a key being generated.
 */
public interface CallBack {

    /** Returns the passphrase for the named softcard. */
    String reqPPCallBack(String softCardName) throws NFException;

    /** Returns the softcard that protects keys generated now, or null. */
    SoftCard reqCardCallBack() throws NFException;
}
