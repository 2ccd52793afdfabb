// Stand-in for the RDP/SSH web gateway library: a plain gateway that holds its settings and the program's plug-ins and serves no sessions; it reaches no remote host.
package com.toremote.websocket.handler;

import java.util.Map;

/**
 * A terminal session.
 */
public class SSHHandler extends BaseHandler {

    public SSHHandler(Map<String, String> properties, String recordingFile) {
        super(properties, recordingFile);
    }
}
