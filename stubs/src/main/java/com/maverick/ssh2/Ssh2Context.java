// Stand-in for an SSH client library's API, handed on to JSch (com.github.mwiede:jsch): real SSH connections, password and key sign-in, commands, SFTP and port forwarding.
package com.maverick.ssh2;

import java.util.ArrayList;
import java.util.List;

/**
 * Protocol 2 settings. With encrypt-then-MAC disabled, the "-etm" MACs are left out.
 */
public class Ssh2Context {
    private boolean etm = true;

    public void enableETM() {
        etm = true;
    }

    public void disableETM() {
        etm = false;
    }

    public boolean isETMEnabled() {
        return etm;
    }

    /** The MAC list for the SSH library, client to server and back. */
    public String macList(String defaults) {
        if (etm) {
            return defaults;
        }
        List<String> macs = new ArrayList<>();
        for (String mac : defaults.split(",")) {
            if (!mac.contains("-etm@")) {
                macs.add(mac);
            }
        }
        return String.join(",", macs);
    }
}
