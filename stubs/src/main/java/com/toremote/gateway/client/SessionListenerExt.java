// Stand-in for the RDP/SSH web gateway library: a plain gateway that holds its settings and the program's plug-ins and serves no sessions; it reaches no remote host.
package com.toremote.gateway.client;

/**
 * Events of one session, in the order the gateway raises them.
 */
public interface SessionListenerExt {

    void onClientDisconnected(SessionInformation si);

    void onClose(SessionInformation si);

    void onCreate(SessionInformation si);

    void onGiveControl(SessionInformation si);

    void onLoggedin(SessionInformation si);

    void onRefuseControl(SessionInformation si);

    void onRequestControl(SessionInformation owner, SessionInformation requester);

    void onRequestJoin(SessionInformation owner, SessionInformation requester);

    void onSessionPaused(SessionInformation si);

    void onTakeBackControl(SessionInformation si);
}
