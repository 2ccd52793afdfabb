// Stand-in for an SSH client library's API, handed on to JSch (com.github.mwiede:jsch): real SSH connections, password and key sign-in, commands, SFTP and port forwarding.
package com.maverick.ssh.components;

/**
 * A decrypted private key, kept in OpenSSH form for the SSH library.
 */
public class SshPrivateKey {
    private final byte[] encoded;

    public SshPrivateKey(byte[] encoded) {
        this.encoded = encoded.clone();
    }

    public byte[] getEncoded() {
        return encoded.clone();
    }
}
