// Stand-in for the RDP/SSH web gateway library: a plain gateway that holds its settings and the program's plug-ins and serves no sessions; it reaches no remote host.
package net.protocol.rdp.interfaces;

/**
 * What the remote desktop server reported about the signed-in Windows session.
 */
public class SessionInfo {
    public int logId;
    public String domain;
    public String userName;
}
