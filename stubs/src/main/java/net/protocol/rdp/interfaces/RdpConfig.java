// Stand-in for the RDP/SSH web gateway library: a plain gateway that holds its settings and the program's plug-ins and serves no sessions; it reaches no remote host.
package net.protocol.rdp.interfaces;

public class RdpConfig {
    public SessionInfo session;
}
