// Stand-in for an SSH client library's API, handed on to JSch (com.github.mwiede:jsch): real SSH connections, password and key sign-in, commands, SFTP and port forwarding.
package com.maverick.ssh.components;

public class SshPublicKey {
    private final byte[] blob;

    public SshPublicKey(byte[] blob) {
        this.blob = blob == null ? null : blob.clone();
    }

    public byte[] getEncoded() {
        return blob == null ? null : blob.clone();
    }
}
