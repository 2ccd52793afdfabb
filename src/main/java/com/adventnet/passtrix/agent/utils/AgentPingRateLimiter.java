package com.adventnet.passtrix.agent.utils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Thread-safe ping rate limiter.
 * Tracks per-agent expected next ping timestamp and detects ping violations.
 *
 * A ping violation occurs when the actual ping time is before the expected time.
 */
public class AgentPingRateLimiter {

    private static final Logger LOGGER = Logger.getLogger(AgentPingRateLimiter.class.getName());

    /** Singleton instance for application-wide rate limiting. */
    public static final AgentPingRateLimiter INSTANCE = new AgentPingRateLimiter();

    /** Alert when an agent has more than this many violations within the window. */
    private static final int VIOLATION_ALERT_THRESHOLD = 10;
    /** Window for violation alert (5 minutes). */
    private static final long VIOLATION_WINDOW_MS = 5 * 60_000L;

    /** agentId -> expectedNextPingAt (ms). When 0 or absent, agent has not yet pinged this session. */
    private final ConcurrentHashMap<String, AtomicLong> expectedNextPingAt = new ConcurrentHashMap<>();

    /** agentId -> total violation count. */
    private final ConcurrentHashMap<String, AtomicInteger> violationCountTotal = new ConcurrentHashMap<>();

    /** agentId -> start of current 5-min window for alert threshold. */
    private final ConcurrentHashMap<String, AtomicLong> windowStart = new ConcurrentHashMap<>();
    /** agentId -> violation count in current window. */
    private final ConcurrentHashMap<String, AtomicInteger> windowCounts = new ConcurrentHashMap<>();

    private AgentPingRateLimiter() {}

    /**
     * Result of a ping violation check.
     */
    public static final class ViolationResult {
        public final String agentId;
        public final ViolationType type;
        public final long expectedNextPingAt;
        public final long actualPingAt;
        public final long deltaMs;
        public final int totalViolations;
        public final long retryAfterMs;

        ViolationResult(String agentId, ViolationType type, long expectedNextPingAt, long actualPingAt,
                        long deltaMs, int totalViolations, long retryAfterMs) {
            this.agentId = agentId;
            this.type = type;
            this.expectedNextPingAt = expectedNextPingAt;
            this.actualPingAt = actualPingAt;
            this.deltaMs = deltaMs;
            this.totalViolations = totalViolations;
            this.retryAfterMs = retryAfterMs;
        }
    }

    /**
     * Types of ping violations.
     */
    public enum ViolationType {
        /**
         * checkAndRecord only ever returns EARLY_PING.
         */
        EARLY_PING("early_ping"),        // Pinged before expected time
        UNKNOWN_AGENT("unknown_agent"),
        EXCEEDED_RATE("exceeded_rate");

        /**
         * The string written as violation_type in the log.
         */
        public final String value;
        ViolationType(String value) { this.value = value; }
    }

    /**
     * Check if this ping is early and record it.
     *
     * Behavior:
     * - First ping (expectedNextPingAt = 0): sets expected = now + assignedIntervalMs, returns null (allow)
     * - Early ping (now < expectedNextPingAt): records violation, returns ViolationResult
     * - Normal ping (now >= expectedNextPingAt): sets expected = now + assignedIntervalMs, returns null (allow)
     */
    public ViolationResult checkAndRecord(String agentId, long assignedIntervalMs) {
        long now = System.currentTimeMillis();
        // A new agent gets an entry of 0, so its first ping takes the first-ping branch.
        AtomicLong nextPing = expectedNextPingAt.computeIfAbsent(agentId, k -> new AtomicLong(0));
        long expected = nextPing.get();

        // First ping ever: record expected time, allow
        if (expected == 0) {
            nextPing.set(now + assignedIntervalMs);
            return null;
        }

        // Violation: ping before expected time
        if (now < expected) {
            // Example: expected 10000, now 9400 gives delta -600 and retryAfterMs 600.
            long deltaMs = now - expected; // negative
            // The total count is only cleared by reset(); it carries across alert windows.
            int totalViolations = violationCountTotal.computeIfAbsent(agentId, k -> new AtomicInteger(0)).incrementAndGet();
            long retryAfterMs = expected - now;

            ViolationResult result = new ViolationResult(
                    agentId,
                    ViolationType.EARLY_PING,
                    expected,
                    now,
                    deltaMs,
                    totalViolations,
                    retryAfterMs
            );

            recordWindowViolation(agentId, now, totalViolations);
            logViolation(result);
            return result;
        }

        // Normal ping: update expected time using the assigned interval, allow
        nextPing.set(now + assignedIntervalMs);
        return null;
    }

    /**
     * Reset tracking counters for an agent.
     */
    public void reset(String agentId) {
        // Clears all four maps, so the next ping is treated as a first ping and all counts
        // restart.
        expectedNextPingAt.remove(agentId);
        violationCountTotal.remove(agentId);
        windowStart.remove(agentId);
        windowCounts.remove(agentId);
    }

    private void recordWindowViolation(String agentId, long now, int totalViolations) {
        // The first violation creates the window at now and then falls to the else branch with
        // count 1.
        AtomicLong window = windowStart.computeIfAbsent(agentId, k -> new AtomicLong(now));
        AtomicInteger windowCount = windowCounts.computeIfAbsent(agentId, k -> new AtomicInteger(0));

        // Fixed window, not sliding: once more than 5 minutes have passed since its start, the
        // next violation opens a new window at count 1.
        if (now - window.get() > VIOLATION_WINDOW_MS) {
            window.set(now);
            windowCount.set(1);
        } else {
            int count = windowCount.incrementAndGet();
            // Warns on every violation past the 10th in a window: the 11th, 12th and so on.
            if (count > VIOLATION_ALERT_THRESHOLD) {
                LOGGER.log(Level.WARNING,
                        String.format("Agent %s has exceeded %d violations in 5 minutes (total violations: %d). Agent may be buggy or misconfigured.",
                                agentId, VIOLATION_ALERT_THRESHOLD, totalViolations));
            }
        }
    }

    private void logViolation(ViolationResult result) {
        try {
            JSONObject log = new JSONObject();
            log.put("agent_id", result.agentId);
            log.put("violation_type", result.type.value);
            log.put("expected_next_ping_at", result.expectedNextPingAt);
            log.put("actual_ping_at", result.actualPingAt);
            // delta_ms is negative for early pings. retryAfterMs is not included in the log.
            log.put("delta_ms", result.deltaMs);
            log.put("violation_count_total", result.totalViolations);
            LOGGER.log(Level.WARNING, "Ping violation: {0}", log.toString());
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Failed to log ping violation for agent " + result.agentId, ex);
        }
    }
}
