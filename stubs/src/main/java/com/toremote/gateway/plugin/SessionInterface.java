// Stand-in for the RDP/SSH web gateway library: a plain gateway that holds its settings and the program's plug-ins and serves no sessions; it reaches no remote host.
package com.toremote.gateway.plugin;

import com.toremote.gateway.client.SessionInformation;
import com.toremote.gateway.client.SessionReaderInterface;

public interface SessionInterface {

    void onSessionCreated(String sessionId, SessionInformation si, SessionReaderInterface reader);

    void onSessionTerminated(String sessionId, SessionReaderInterface reader);
}
