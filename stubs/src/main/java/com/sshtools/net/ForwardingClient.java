// Stand-in for an SSH client library's API, handed on to JSch (com.github.mwiede:jsch): real SSH connections, password and key sign-in, commands, SFTP and port forwarding.
package com.sshtools.net;

import com.jcraft.jsch.JSchException;
import com.maverick.ssh.SshClient;
import com.maverick.ssh.SshException;
import com.maverick.ssh2.Ssh2Client;

import java.util.ArrayList;
import java.util.List;

/**
 * Local port forwarding over a signed-in connection.
 */
public class ForwardingClient {
    private final Ssh2Client client;
    private final List<String> forwards = new ArrayList<>();

    public ForwardingClient(SshClient client) {
        this.client = (Ssh2Client) client;
    }

    public void startLocalForwarding(String bindAddress, int bindPort, String host, int hostPort) throws SshException {
        if (!client.isAuthenticated()) {
            throw new SshException("Connection is not signed in");
        }
        try {
            client.session().setPortForwardingL(bindAddress, bindPort, host, hostPort);
            forwards.add(bindAddress + ":" + bindPort);
        } catch (JSchException exception) {
            throw new SshException("Failed to local forwarding server " + bindAddress + ":" + bindPort + ": " + exception.getMessage(), exception);
        }
    }

    public void stopLocalForwarding(String bindAddress, int bindPort) throws SshException {
        try {
            client.session().delPortForwardingL(bindAddress, bindPort);
            forwards.remove(bindAddress + ":" + bindPort);
        } catch (JSchException exception) {
            throw new SshException(exception.getMessage(), exception);
        }
    }

    /** Stops one forwarding; with killActiveTunnels the connections through it end too. */
    public void stopLocalForwarding(String bindAddress, int bindPort, boolean killActiveTunnels) throws SshException {
        // killActiveTunnels is ignored here, so this does just what the two-argument stop does. In
        // the library, the flag decides whether tunnels that are already open are closed too.
        stopLocalForwarding(bindAddress, bindPort);
    }

    public void stopAllLocalForwarding() throws SshException {
        for (String forward : new ArrayList<>(forwards)) {
            int colon = forward.lastIndexOf(':');
            stopLocalForwarding(forward.substring(0, colon), Integer.parseInt(forward.substring(colon + 1)));
        }
    }
}
