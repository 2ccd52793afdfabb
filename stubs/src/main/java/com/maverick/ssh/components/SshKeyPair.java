// Stand-in for an SSH client library's API, handed on to JSch (com.github.mwiede:jsch): real SSH connections, password and key sign-in, commands, SFTP and port forwarding.
package com.maverick.ssh.components;

public class SshKeyPair {
    private final SshPrivateKey privateKey;
    private final SshPublicKey publicKey;

    public SshKeyPair(SshPrivateKey privateKey, SshPublicKey publicKey) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    public SshPrivateKey getPrivateKey() {
        return privateKey;
    }

    public SshPublicKey getPublicKey() {
        return publicKey;
    }
}
