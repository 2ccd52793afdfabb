// Stand-in for the Entrust nShield HSM's Java library: an in-memory security world with one module; keys are AES keys held in memory and ciphered with the JDK's AES. Softcards come from system properties "ncipher.softcard.<name>=<passphrase>".
package com.ncipher.km.nfkm;

public class PropValueMenu extends PropValue {
    private final MenuOption[] options;
    public int value;

    PropValueMenu(String... names) {
        options = new MenuOption[names.length];
        for (int i = 0; i < names.length; i++) {
            options[i] = new MenuOption(names[i]);
        }
    }

    public MenuOption[] getOptions() {
        return options.clone();
    }

    String selected() {
        return options[value].getName();
    }
}
