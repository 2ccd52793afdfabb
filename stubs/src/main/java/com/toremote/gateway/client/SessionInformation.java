// Stand-in for the RDP/SSH web gateway library: a plain gateway that holds its settings and the program's plug-ins and serves no sessions; it reaches no remote host.
package com.toremote.gateway.client;

import com.toremote.gateway.Config;

import java.util.Map;

/**
 * One gateway session: its ids, handshake properties, recording file and settings.
 */
public interface SessionInformation {

    String getSessionId();

    int getNumericId();

    Map<String, String> getProperties();

    String getRecordingFile();

    Config getConfig();

    void setListener(SessionListenerExt listener);

    /** 0 lets a joining user take control, 1 lets them only watch. */
    void setJoinMode(int mode);

    void pauseSession(boolean pause);
}
