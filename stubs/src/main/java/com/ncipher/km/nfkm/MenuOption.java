// Stand-in for the Entrust nShield HSM's Java library: an in-memory security world with one module; keys are AES keys held in memory and ciphered with the JDK's AES. Softcards come from system properties "ncipher.softcard.<name>=<passphrase>".
package com.ncipher.km.nfkm;

public class MenuOption {
    private final String name;

    MenuOption(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
