// Stand-in for the RDP/SSH web gateway library: a plain gateway that holds its settings and the program's plug-ins and serves no sessions; it reaches no remote host.
package com.toremote.recording;

/**
 * Repairs recordings whose parts were not joined. The recordings written here are whole, so
 * nothing is changed.
 */
public class Merger {

    /** True when the recording was repaired in place. */
    public static Boolean fix(byte[] recording) {
        return Boolean.FALSE;
    }
}
