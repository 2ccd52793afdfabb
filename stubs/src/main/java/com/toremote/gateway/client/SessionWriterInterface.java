// Stand-in for the RDP/SSH web gateway library: a plain gateway that holds its settings and the program's plug-ins and serves no sessions; it reaches no remote host.
package com.toremote.gateway.client;

import java.util.Set;

/**
 * The gateway's live sessions, for the program to look up and end.
 */
public interface SessionWriterInterface {

    Set<String> getSessionIds();

    SessionInformation getSessionInfo(String sessionId);

    SessionInformation getSessionInfo(int numericId);

    boolean terminateSession(String sessionId);
}
