// Stand-in for an SSH client library's API, handed on to JSch (com.github.mwiede:jsch): real SSH connections, password and key sign-in, commands, SFTP and port forwarding.
package com.maverick.ssh2;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SocketFactory;
import com.maverick.ssh.PasswordAuthentication;
import com.maverick.ssh.PublicKeyAuthentication;
import com.maverick.ssh.SshAuthentication;
import com.maverick.ssh.SshClient;
import com.maverick.ssh.SshException;
import com.maverick.ssh.SshTransport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A protocol 2 connection over the given transport. The SSH handshake and sign-in happen in
 * authenticate; a refused sign-in leaves the client unauthenticated and closes the transport.
 */
public class Ssh2Client implements SshClient {
    private static final Logger LOGGER = Logger.getLogger(Ssh2Client.class.getName());
    private final SshTransport transport;
    private final String username;
    private final Ssh2Context context;
    private Session session;
    private boolean used;

    public Ssh2Client(SshTransport transport, String username, Ssh2Context context) {
        this.transport = transport;
        this.username = username;
        this.context = context;
    }

    @Override
    public synchronized int authenticate(SshAuthentication authentication) throws SshException {
        if (session != null && session.isConnected()) {
            return COMPLETE;
        }
        if (used) {
            throw new SshException("Transport already used; open a new connection");
        }
        used = true;
        JSch jsch = new JSch();
        try {
            if (authentication instanceof PublicKeyAuthentication) {
                PublicKeyAuthentication key = (PublicKeyAuthentication) authentication;
                if (key.getPrivateKey() == null) {
                    throw new SshException("No private key");
                }
                jsch.addIdentity(username + "-key", key.getPrivateKey().getEncoded(), null, null);
            }
            Session newSession = jsch.getSession(username, transport.getHost(), transport.getPort());
            if (authentication instanceof PasswordAuthentication) {
                newSession.setPassword(((PasswordAuthentication) authentication).getPassword());
                newSession.setConfig("PreferredAuthentications", "password,keyboard-interactive");
            } else {
                newSession.setConfig("PreferredAuthentications", "publickey");
            }
            newSession.setConfig("StrictHostKeyChecking", "no");
            newSession.setConfig("mac.c2s", context.macList(newSession.getConfig("mac.c2s")));
            newSession.setConfig("mac.s2c", context.macList(newSession.getConfig("mac.s2c")));
            final Socket socket = transport.getSocket();
            newSession.setSocketFactory(new SocketFactory() {
                @Override
                public Socket createSocket(String host, int port) {
                    return socket;
                }

                @Override
                public InputStream getInputStream(Socket s) throws IOException {
                    return s.getInputStream();
                }

                @Override
                public OutputStream getOutputStream(Socket s) throws IOException {
                    return s.getOutputStream();
                }
            });
            newSession.connect(socket.getSoTimeout() > 0 ? socket.getSoTimeout() : 30000);
            session = newSession;
            return COMPLETE;
        } catch (JSchException exception) {
            String message = String.valueOf(exception.getMessage());
            // After a refused sign-in the transport is closed and used stays set, so a later
            // authenticate call throws. Maverick instead keeps the connection open after FAILED so
            // another method can be tried on it.
            if (message.contains("Auth fail") || message.contains("Auth cancel")) {
                LOGGER.log(Level.FINE, "SSH sign-in refused for {0}", username);
                closeTransport();
                return FAILED;
            }
            closeTransport();
            throw new SshException(message, exception);
        } catch (IOException exception) {
            closeTransport();
            throw new SshException(exception.getMessage(), exception);
        }
    }

    private void closeTransport() {
        try {
            transport.getSocket().close();
        } catch (IOException exception) {
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

    /** The signed-in session of the SSH library; null before a successful sign-in. */
    public Session session() {
        return session;
    }

    @Override
    public boolean isAuthenticated() {
        return session != null && session.isConnected();
    }

    @Override
    public boolean isConnected() {
        return session != null ? session.isConnected() : !transport.getSocket().isClosed();
    }

    @Override
    public void disconnect() {
        if (session != null) {
            session.disconnect();
        }
        closeTransport();
    }

    @Override
    public String getUsername() {
        return username;
    }
}
