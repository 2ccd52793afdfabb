// Stand-in for the maker's command-line session library: real interactive sessions over Telnet (the Telnet stand-in) or SSH (JSch, com.github.mwiede:jsch), through landing servers when given, reading each answer up to the device's prompt.
package com.adventnet.cli.transport.ssh;

import com.adventnet.cli.transport.BaseProtocolOptions;
import com.adventnet.cli.transport.Credentials;

import java.io.File;

public class SshProtocolOptionsImpl extends BaseProtocolOptions {
    private File privateKeyFile;
    private Credentials[] credentialsArray;

    public void setPrivateKeyFile(File privateKeyFile) {
        this.privateKeyFile = privateKeyFile;
    }

    public File getPrivateKeyFile() {
        return privateKeyFile;
    }

    /** Landing servers in connection order, then the target. */
    public void setCredentialsArray(Credentials[] credentialsArray) {
        this.credentialsArray = credentialsArray == null ? null : credentialsArray.clone();
    }

    public Credentials[] getCredentialsArray() {
        return credentialsArray == null ? null : credentialsArray.clone();
    }
}
