// Stand-in for the RDP/SSH web gateway library: a plain gateway that holds its settings and the program's plug-ins and serves no sessions; it reaches no remote host.
package com.toremote.gateway.plugin;

import java.io.InputStream;

/**
 * A recorded stream handed to the player.
 */
public class StreamInfoExt {
    public InputStream input;
    public long length;
    public String name;
    public boolean reentrantable;
}
