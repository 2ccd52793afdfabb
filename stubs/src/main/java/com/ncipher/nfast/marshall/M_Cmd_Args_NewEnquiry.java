// Stand-in for the Entrust nShield HSM's Java library: an in-memory security world with one module; keys are AES keys held in memory and ciphered with the JDK's AES. Softcards come from system properties "ncipher.softcard.<name>=<passphrase>".
package com.ncipher.nfast.marshall;

public class M_Cmd_Args_NewEnquiry {
    public long flags;
    public long version;
    public M_ModuleID module;

    public M_Cmd_Args_NewEnquiry(long flags, long version, M_ModuleID module) {
        this.flags = flags;
        this.version = version;
        this.module = module;
    }
}
