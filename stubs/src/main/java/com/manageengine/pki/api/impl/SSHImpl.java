// Stand-in for the maker's key and certificate management module: it is not installed here, so no key-manager resource is accessible, its licence check always refuses and its audits only go to the log.
package com.manageengine.pki.api.impl;

import com.sshtools.publickey.SshPrivateKeyFile;

public class SSHImpl {
    private static final SSHImpl INSTANCE = new SSHImpl();

    public static SSHImpl getInstance() {
        return INSTANCE;
    }

    /** True when the key file needs its passphrase to be read. */
    public boolean checkPuttyPassphrase(SshPrivateKeyFile keyFile, byte[] formattedKey) {
        return keyFile != null && keyFile.isPassphraseProtected();
    }
}
