// Stand-in for the Entrust nShield HSM's Java library: an in-memory security world with one module; keys are AES keys held in memory and ciphered with the JDK's AES. Softcards come from system properties "ncipher.softcard.<name>=<passphrase>".
package com.ncipher.nfast.marshall;

public class M_ModuleID {
    public long value;

    public M_ModuleID(long value) {
        this.value = value;
    }
}
