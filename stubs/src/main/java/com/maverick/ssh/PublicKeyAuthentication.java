// Stand-in for an SSH client library's API, handed on to JSch (com.github.mwiede:jsch): real SSH connections, password and key sign-in, commands, SFTP and port forwarding.
package com.maverick.ssh;

import com.maverick.ssh.components.SshPrivateKey;
import com.maverick.ssh.components.SshPublicKey;

public class PublicKeyAuthentication implements SshAuthentication {
    private SshPrivateKey privateKey;
    private SshPublicKey publicKey;

    public void setPrivateKey(SshPrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    public void setPublicKey(SshPublicKey publicKey) {
        this.publicKey = publicKey;
    }

    public SshPrivateKey getPrivateKey() {
        return privateKey;
    }

    public SshPublicKey getPublicKey() {
        return publicKey;
    }
}
