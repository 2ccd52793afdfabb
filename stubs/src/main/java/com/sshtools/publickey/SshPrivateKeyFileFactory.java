// Stand-in for an SSH client library's API, handed on to JSch (com.github.mwiede:jsch): real SSH connections, password and key sign-in, commands, SFTP and port forwarding.
package com.sshtools.publickey;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.KeyPair;
import com.maverick.ssh.components.SshKeyPair;
import com.maverick.ssh.components.SshPrivateKey;
import com.maverick.ssh.components.SshPublicKey;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class SshPrivateKeyFileFactory {

    public static SshPrivateKeyFile parse(InputStream in) throws IOException {
        byte[] formatted = in.readAllBytes();
        final KeyPair probe;
        try {
            probe = KeyPair.load(new JSch(), formatted, null);
        } catch (JSchException exception) {
            throw new IOException("Not a private key file: " + exception.getMessage(), exception);
        }
        final boolean encrypted = probe.isEncrypted();
        probe.dispose();
        return new SshPrivateKeyFile() {
            @Override
            public boolean isPassphraseProtected() {
                return encrypted;
            }

            @Override
            public byte[] getFormattedKey() {
                return formatted.clone();
            }

            @Override
            public SshKeyPair toKeyPair(String passphrase) throws IOException, InvalidPassphraseException {
                try {
                    KeyPair pair = KeyPair.load(new JSch(), formatted, null);
                    if (pair.isEncrypted() && (passphrase == null || !pair.decrypt(passphrase.getBytes(StandardCharsets.UTF_8)))) {
                        throw new InvalidPassphraseException("Wrong passphrase for the private key");
                    }
                    ByteArrayOutputStream plain = new ByteArrayOutputStream();
                    pair.writePrivateKey(plain);
                    SshKeyPair keyPair = new SshKeyPair(new SshPrivateKey(plain.toByteArray()), new SshPublicKey(pair.getPublicKeyBlob()));
                    pair.dispose();
                    return keyPair;
                } catch (JSchException exception) {
                    throw new IOException(exception.getMessage(), exception);
                }
            }
        };
    }
}
