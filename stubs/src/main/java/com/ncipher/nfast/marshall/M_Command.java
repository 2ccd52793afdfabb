// Stand-in for the Entrust nShield HSM's Java library: an in-memory security world with one module; keys are AES keys held in memory and ciphered with the JDK's AES. Softcards come from system properties "ncipher.softcard.<name>=<passphrase>".
package com.ncipher.nfast.marshall;

public class M_Command {
    public long cmd;
    public long flags;
    public Object args;

    public M_Command(long cmd, long flags, Object args) {
        this.cmd = cmd;
        this.flags = flags;
        this.args = args;
    }
}
