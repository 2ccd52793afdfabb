/*
 * Checks that SPStateManager gives back a stored RequestState for its relay state once only, and
 * gives nothing for a request older than STATE_LIFETIME_MILLIS.
 */
package com.adventnet.passtrix.saml;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class SPStateManagerTest {

    @Test
    void aRelayStateAnswersOneFreshResponseOnly() {
        SPStateManager manager = new SPStateManager();
        long now = System.currentTimeMillis();
        RequestState sent = new RequestState("10.0.0.5", "https://idp.test/", "_req1", "sp-issuer", "/home", null, now);
        manager.setRequestState("relay-1", sent);
        assertSame(sent, manager.removeRequestState("relay-1"));
        assertNull(manager.removeRequestState("relay-1"), "a relay state is used up by its response");

        // The creation time is set 1000 ms beyond the lifetime, so the request is clearly stale
        // and not on the boundary.
        manager.setRequestState("relay-2", new RequestState("10.0.0.5", "https://idp.test/", "_req2", "sp-issuer", "/home", null,
                now - SPStateManager.STATE_LIFETIME_MILLIS - 1000));
        assertNull(manager.removeRequestState("relay-2"), "a stale request is not answered");
    }
}
