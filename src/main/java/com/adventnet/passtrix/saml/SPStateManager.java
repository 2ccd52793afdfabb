/*
 * Keeps one map from relay state to RequestState. setRequestState first sweeps out expired entries
 * and then stores; removeRequestState takes the entry out and returns it only while it is within
 * the lifetime. Because a lookup removes the entry, a second response carrying the same relay
 * state gets null.
 */
package com.adventnet.passtrix.saml;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The service provider's pending sign-ins: the RequestState of each AuthnRequest sent, under the
 * relay state that went with it. A state is handed out once (the response that brings its relay
 * state consumes it) and only while it is fresh; stale states are dropped as new ones come in.
 */
public class SPStateManager {

    private static final Logger LOGGER = Logger.getLogger(SPStateManager.class.getName());

    /** How long an IdP may take to answer an AuthnRequest. */
    static final long STATE_LIFETIME_MILLIS = TimeUnit.MINUTES.toMillis(10);

    /**
     * A ConcurrentHashMap, so stores, removals and the sweep from different request threads can
     * run at once, and the sweep's iterator tolerates changes made meanwhile.
     */
    private final Map<String, RequestState> states = new ConcurrentHashMap<>();

    /** Records the state of a request sent with this relay state; a null relay state records nothing. */
    public void setRequestState(String relayState, RequestState requestState) {
        // The sweep runs on every call, even one that stores nothing. Stale states therefore leave
        // the map the next time any request is sent, not at a fixed time.
        removeStaleStates();
        if (relayState == null || requestState == null) {
            LOGGER.log(Level.WARNING, "No relay state for the SAML request; its response will be checked against the configured providers"); //No I18N
            return;
        }
        states.put(relayState, requestState);
    }

    /**
     * The state recorded under this relay state, removed so that it serves one response only;
     * null when unknown, already used or older than the lifetime.
     */
    public RequestState removeRequestState(String relayState) {
        if (relayState == null) {
            return null;
        }
        // The entry is removed before its age is checked, so a stale state is dropped here too and
        // can never be returned later.
        RequestState state = states.remove(relayState);
        if (state == null || isStale(state, System.currentTimeMillis())) {
            return null;
        }
        return state;
    }

    private void removeStaleStates() {
        long now = System.currentTimeMillis();
        for (Iterator<RequestState> it = states.values().iterator(); it.hasNext();) {
            if (isStale(it.next(), now)) {
                it.remove();
            }
        }
    }

    private static boolean isStale(RequestState state, long now) {
        // A strict comparison: with createdAt 0, a check at 600000 ms (exactly ten minutes) still
        // accepts the state, and one at 600001 ms rejects it.
        return now - state.getCreatedAt() > STATE_LIFETIME_MILLIS;
    }
}
