// Stand-in for an SSH client library's API, handed on to JSch (com.github.mwiede:jsch): real SSH connections, password and key sign-in, commands, SFTP and port forwarding.
package com.sshtools.publickey;

import com.maverick.ssh.components.SshKeyPair;

import java.io.IOException;

/**
 * A private key file as read: OpenSSH, PEM or PuTTY text.
 */
public interface SshPrivateKeyFile {

    boolean isPassphraseProtected();

    byte[] getFormattedKey() throws IOException;

    SshKeyPair toKeyPair(String passphrase) throws IOException, InvalidPassphraseException;
}
