// Stand-in for the RDP/SSH web gateway library: a plain gateway that holds its settings and the program's plug-ins and serves no sessions; it reaches no remote host.
package com.toremote.websocket.handler;

import java.util.Map;

/**
 * A remote desktop session.
 */
public class RdpHandler extends BaseHandler {

    public RdpHandler(Map<String, String> properties, String recordingFile) {
        super(properties, recordingFile);
    }
}
