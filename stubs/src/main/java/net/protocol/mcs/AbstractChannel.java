// Stand-in for the RDP/SSH web gateway library: a plain gateway that holds its settings and the program's plug-ins and serves no sessions; it reaches no remote host.
package net.protocol.mcs;

/**
 * A virtual channel of a remote desktop connection.
 */
public abstract class AbstractChannel {

    public abstract String getName();
}
