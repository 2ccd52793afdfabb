// Stand-in for the Entrust nShield HSM's Java library: an in-memory security world with one module; keys are AES keys held in memory and ciphered with the JDK's AES. Softcards come from system properties "ncipher.softcard.<name>=<passphrase>".
package com.ncipher.km.nfkm;

public class Slot {
    private final Module module;

    Slot(Module module) {
        this.module = module;
    }

    public Module getModule() {
        return module;
    }
}
