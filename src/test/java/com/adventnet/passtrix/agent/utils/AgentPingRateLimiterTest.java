/*
 * Checks the agent ping limiter: an agent's first ping passes, a second ping inside the interval
 * comes back as an early-ping violation whose count grows with each repeat, and a reset makes the
 * next ping a first ping again. Both tests use the one shared INSTANCE, so each clears its own
 * agent name before it starts.
 */
package com.adventnet.passtrix.agent.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AgentPingRateLimiterTest {

    @Test
    void earlyPingIsAViolationUntilReset() {
        AgentPingRateLimiter limiter = AgentPingRateLimiter.INSTANCE;
        String agent = "agent-early";
        // The singleton keeps its state from earlier runs, so this agent's record is cleared to
        // make the next ping count as the first.
        limiter.reset(agent);

        assertNull(limiter.checkAndRecord(agent, 60_000L), "the first ping is allowed");
        AgentPingRateLimiter.ViolationResult early = limiter.checkAndRecord(agent, 60_000L);
        assertNotNull(early, "a ping before the assigned interval is a violation");
        assertEquals(AgentPingRateLimiter.ViolationType.EARLY_PING, early.type);
        // The second ping follows the first at once, so the time since it is below the 60000 ms
        // interval: the delta is negative and the wait left lies between 1 and 60000 ms.
        assertTrue(early.deltaMs < 0 && early.retryAfterMs > 0 && early.retryAfterMs <= 60_000L);
        assertEquals(1, early.totalViolations);
        assertEquals(2, limiter.checkAndRecord(agent, 60_000L).totalViolations);

        limiter.reset(agent);
        assertNull(limiter.checkAndRecord(agent, 60_000L), "after a reset the next ping is a first ping");
    }

    @Test
    void pingAfterTheIntervalIsAllowed() throws InterruptedException {
        AgentPingRateLimiter limiter = AgentPingRateLimiter.INSTANCE;
        String agent = "agent-on-time";
        limiter.reset(agent);
        assertNull(limiter.checkAndRecord(agent, 1L));
        // Sleeping 5 ms puts the second ping past the 1 ms interval, so it passes.
        Thread.sleep(5);
        assertNull(limiter.checkAndRecord(agent, 1L));
    }
}
