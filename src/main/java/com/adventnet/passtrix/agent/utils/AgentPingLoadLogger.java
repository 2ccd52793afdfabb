package com.adventnet.passtrix.agent.utils;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Maintains a constant-memory rolling window (60-second circular buffer)
 * of per-second ping counts and emits structured JSON log entries.
 * Thread-safe via atomic operations — no locks on the hot path.
 */
public class AgentPingLoadLogger {

    private static final Logger LOGGER = Logger.getLogger(AgentPingLoadLogger.class.getName());

    public static final AgentPingLoadLogger INSTANCE = new AgentPingLoadLogger();

    private static final int WINDOW_BUCKETS = 60;

    // Circular buffer: index = (epoch_second % WINDOW_BUCKETS)
    private final AtomicInteger[] counts = new AtomicInteger[WINDOW_BUCKETS];
    private final AtomicLong[] seconds = new AtomicLong[WINDOW_BUCKETS];

    private AgentPingLoadLogger() {
        for (int i = 0; i < WINDOW_BUCKETS; i++) {
            counts[i] = new AtomicInteger(0);
            seconds[i] = new AtomicLong(0);
        }
    }

    /**
     * Record a single ping event and emit a structured JSON log.
     *
     * @param currentN            Current total agent count.
     * @param perAgentIntervalMs  The interval (in ms) currently assigned to agents.
     */
    public void recordPing(int currentN, long perAgentIntervalMs) {
        long nowMs = System.currentTimeMillis();
        long nowSeconds = nowMs / 1000;
        // Each slot is reused every 60 seconds. seconds[slot] tags which epoch second its count
        // belongs to.
        int slot = (int) (nowSeconds % WINDOW_BUCKETS);

        // Reset bucket if it's stale (belongs to a previous wrap-around)
        long prevSecond = seconds[slot].getAndSet(nowSeconds);
        if (prevSecond != nowSeconds) {
            counts[slot].set(0);
        }

        int pingedThisSecond = counts[slot].incrementAndGet();
        // Scans all 60 slots on each ping: fixed work, no allocation.
        int peakLast60s = computePeak(nowSeconds);

        try {
            JSONObject entry = new JSONObject();
            entry.put("timestamp", nowMs);
            entry.put("agents_pinged", pingedThisSecond);
            entry.put("current_n", currentN);
            entry.put("current_interval_ms", perAgentIntervalMs);
            entry.put("peak_last_60s", peakLast60s);
            LOGGER.log(Level.FINEST, "PingLoad: {0}", entry.toString());
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Failed to emit ping load log", ex);
        }
    }

    /**
     * Emits one INFO JSON event. Errors while building it are logged, never thrown to the caller.
     */
    public void logConfigChange(int fromVersion, int toVersion, long oldMaxIntervalMs,
                                long newMaxIntervalMs, int agentCountAtChange) {
        try {
            JSONObject event = new JSONObject();
            event.put("event", "batch_config_changed");
            event.put("timestamp", System.currentTimeMillis());
            event.put("from_version", fromVersion);
            event.put("to_version", toVersion);
            event.put("old_max_interval_ms", oldMaxIntervalMs);
            event.put("new_max_interval_ms", newMaxIntervalMs);
            event.put("agent_count_at_change", agentCountAtChange);
            LOGGER.log(Level.INFO, "BatchConfigChange: {0}", event.toString());
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Failed to emit config change log", ex);
        }
    }

    private int computePeak(long currentSecond) {
        int peak = 0;
        for (int i = 0; i < WINDOW_BUCKETS; i++) {
            long bucketSecond = seconds[i].get();
            // A tag of 0 marks a slot never written. Slots older than 60 seconds are skipped, and
            // the current second always counts.
            if (bucketSecond > 0 && currentSecond - bucketSecond < WINDOW_BUCKETS) {
                int count = counts[i].get();
                if (count > peak) {
                    peak = count;
                }
            }
        }
        return peak;
    }
}
