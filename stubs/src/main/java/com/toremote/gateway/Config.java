// Stand-in for the RDP/SSH web gateway library: a plain gateway that holds its settings and the program's plug-ins and serves no sessions; it reaches no remote host.
package com.toremote.gateway;

/**
 * Settings of one gateway session.
 */
public class Config {
    /** Monitors requested by the client, or null for one. */
    public Object monitors;
}
