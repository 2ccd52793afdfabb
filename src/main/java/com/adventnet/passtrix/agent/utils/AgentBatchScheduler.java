package com.adventnet.passtrix.agent.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Central scheduler to decide the batch number and version per agent.
 * The batch number is derived deterministically from the agent id.
 *
 * When the agent count is incremented, the interval is only recalculated when
 * crossing a bucket boundary (every AGENT_BUCKET_SIZE agents). Within a bucket,
 * the interval stays the same.
 */
public class AgentBatchScheduler {

 private static final Logger LOGGER = Logger.getLogger(AgentBatchScheduler.class.getName());

 public static volatile BatchConfig batchConfig;

 /**
  * How many agents fall in one interval bucket before the ping rate changes.
  * 300 means config stays for agents 1-300, 301-600, etc.
  */
 private static final int AGENT_BUCKET_SIZE = 300;

 /**
  * Each interval bucket adds this many extra seconds to the ping interval.
  * Bucket n → interval = n * INTERVAL_STEP_SEC, clamped to [min, max].
  * 60s: bucket 1 = 60s, bucket 2 = 120s, …
  */
 private static final int INTERVAL_STEP_SEC = 60;

 public static int currentAgentCount;

 /**
  * Minimum number of agents that should ping per second (fallback when config not set).
  * Actual value is read from config MIN_AGENTS_PER_SECOND when available.
  */
 public static int minAgentsPerSecond = 5;

 /**
  * Default lower bound for the ping interval in milliseconds.
  * Configurable via MIN_PING_INTERVAL_MS in global config.
  * Default: 1 minute (60000ms).
  */
 public static final long DEFAULT_MIN_PING_INTERVAL_MS = 60_000L;

 /**
  * Default upper bound for the ping interval in milliseconds.
  * Configurable via MAX_PING_INTERVAL_MS in global config.
  * Default: 15 minutes (900000ms).
  */
 public static final long DEFAULT_MAX_PING_INTERVAL_MS = 15 * 60_000L;

 static {
  // Runs once on class load. Any failure is only logged and leaves batchConfig null; assignBatch
  // then returns null and recomputeBatchProcess returns early.
  try {
   LOGGER.log(Level.SEVERE, "BatchConfig Property added.");
   // Returns null when AGENT_BATCH_VERSION is absent or not an integer, which leads to a fresh
   // version-1 config.
   batchConfig = loadLatestConfigFromDB();
   if (batchConfig == null) {
    LOGGER.log(Level.INFO, "No batch config found. Computing initial config...");
    batchConfig = computeAndInsertNewConfig();
   }
   if (batchConfig != null) {
    // Seeds the in-memory counter from the DB count, so increments start from the same baseline
    // the config was built on.
    currentAgentCount = batchConfig.totalAgents;
   }
  } catch (Exception ex) {
   LOGGER.log(Level.SEVERE, "Error initializing AgentBatchScheduler", ex);
  }
 }

 /**
  * Increments the agent count. If the new count crosses a bucket
  * boundary (every AGENT_BUCKET_SIZE agents), triggers recompute so the ping
  * interval and batch assignments stay aligned with the new scale.
  */
 public static synchronized void incrementCurrentAgentCount() {
  // Only the counter moves here. batchConfig.totalAgents keeps the count from the last recompute,
  // and buckets are compared against it. Example: config at 300 and counter at 301 gives bucket 1
  // vs 2, so a recompute runs.
  currentAgentCount++;
  LOGGER.log(Level.INFO, String.format("Agent Count Increased to %d", currentAgentCount));

  if (batchConfig != null) {
   int oldBucket = intervalBucket(batchConfig.totalAgents);
   int newBucket = intervalBucket(currentAgentCount);

   // Recompute only when crossing a bucket boundary (e.g. 300→301 agents)
   if (newBucket != oldBucket) {
    LOGGER.log(Level.INFO, String.format(
     "Bucket boundary crossed: %d\u2192%d (agents %d\u2192%d) \u2014 triggering recompute",
     oldBucket, newBucket, batchConfig.totalAgents, currentAgentCount));
    // Same class lock as this method, so the call runs inline. Recompute rereads the count from
    // the DB rather than using currentAgentCount.
    recomputeBatchProcess();
   }
  }
 }

 /**
  * Returns the interval bucket for a given agent count.
  * Bucket boundaries are at multiples of AGENT_BUCKET_SIZE (300):
  *   agents 1-300     → bucket 1
  *   agents 301-600   → bucket 2
  *   agents 601-900   → bucket 3
  * etc.
  */
 private static int intervalBucket(int count) {
  // Zero or negative counts map to bucket 1. Example: 301 / 300 = 1.003, ceil gives bucket 2.
  if (count <= 0) return 1;
  return (int) Math.ceil((double) count / AGENT_BUCKET_SIZE);
 }

 /**
  * Represents the current batching configuration.
  */
 public static class BatchConfig {
  public int version;
  public int agentsPerSecond;
  public int totalAgents;
  public int batchCount;
  public long assignedIntervalMs;

  public BatchConfig(int version, int agentsPerSecond, int totalAgents, int batchCount, long assignedIntervalMs) {
   this.version = version;
   this.agentsPerSecond = agentsPerSecond;
   this.totalAgents = totalAgents;
   this.batchCount = batchCount;
   this.assignedIntervalMs = assignedIntervalMs;
  }
 }

 // Container for assigned batch info
 public static class BatchResponse {
  /** Batch slot assigned to this agent */
  public int batchNumber;
  /** Total slots in one ping cycle (= intervalSeconds) */
  public int totalBatchCount;
  public int agentBatchVersion;
  /** The assigned ping interval in milliseconds */
  public long assignedIntervalMs;
 }

 /**
  * Assigns a deterministic batch number to an agent based on the hash of its identifier.
  */
 public static BatchResponse assignBatch(String agentId) {
  // Read the volatile field once, so every value below comes from one config even if a recompute
  // swaps it meanwhile.
  BatchConfig config = batchConfig;
  if (config == null) {
   return null;
  }

  BatchResponse res = new BatchResponse();

  // Clearing the sign bit keeps the remainder in [0, batchCount). Math.abs would leave
  // Integer.MIN_VALUE negative. A null agentId throws here.
  int hash = agentId.hashCode() & 0x7fffffff;
  // Example: 120000 ms gives 120.
  int intervalSeconds = (int) (config.assignedIntervalMs / 1000);

  // Every config built in this class has batchCount of at least 1, so the remainder never divides
  // by zero.
  res.batchNumber = hash % config.batchCount;
  res.totalBatchCount = intervalSeconds;
  res.agentBatchVersion = config.version;
  res.assignedIntervalMs = config.assignedIntervalMs;
  return res;
 }

 /**
  * Recomputes the batch config from the current agent count.
  * The version is bumped only when the assigned interval changes.
  */
 public static synchronized void recomputeBatchProcess() {
  try {
   int currentAgents = AgentDBUtil.getCurrentAgentCount();

   BatchConfig current = batchConfig;

   if (current == null) {
    LOGGER.log(Level.WARNING, "recomputeBatchProcess called before batchConfig initialized \u2014 skipping.");
    return;
   }

   int agentsPerSecond = getAgentsPerSecond();
   // Example: 1000 agents at 5 per second gives ceil(200) = 200 batches. Zero agents still gives
   // 1.
   int newBatchCount = Math.max(1, (int) Math.ceil((double) currentAgents / agentsPerSecond));
   long newAssignedIntervalMs = computeIntervalMs(currentAgents);

   // Compare in milliseconds
   boolean intervalChanged = (newAssignedIntervalMs != current.assignedIntervalMs);
   // Count changes that keep the same interval keep the version, so agents see no mismatch and get
   // no reassign job.
   int newVersion = intervalChanged ? current.version + 1 : current.version;

   LOGGER.info("Recomputing batch config. Version: " + newVersion + (intervalChanged ? " (bumped)" : " (unchanged)") + ", assignedIntervalMs: " + newAssignedIntervalMs);

   BatchConfig newConfig = new BatchConfig(newVersion, agentsPerSecond, currentAgents, newBatchCount, newAssignedIntervalMs);
   try {
    // Persisted before being published in memory. If the write throws, the in-memory config is
    // reloaded from the store instead of using newConfig.
    updateBatchConfig(newConfig);
    if (intervalChanged) {
     AgentPingLoadLogger.INSTANCE.logConfigChange(
      current.version,
      newVersion,
      getMaxPingIntervalMs(),
      getMaxPingIntervalMs(),
      currentAgents);
    }
    batchConfig = newConfig;
   } catch (Exception e) {
    LOGGER.info("Concurrent update detected. Reloading config.");
    // Set to null if the reload fails, which stops later recomputes until a config is set again.
    batchConfig = loadLatestConfigFromDB();
   }
  } catch (Exception ex) {
   // Covers a failed DB count read; batchConfig is left as it was.
   LOGGER.log(Level.SEVERE, "Error during recompute", ex);
  }
 }

 /**
  * Computes and stores the very first config.
  */
 private static BatchConfig computeAndInsertNewConfig() throws Exception {
  LOGGER.log(Level.INFO, "Computing new config");

  int currentAgents = AgentDBUtil.getCurrentAgentCount();
  int agentsPerSecond = getAgentsPerSecond();
  int batchCount = Math.max(1, (int) Math.ceil((double) currentAgents / agentsPerSecond));
  long assignedIntervalMs = computeIntervalMs(currentAgents);

  BatchConfig config = new BatchConfig(1, agentsPerSecond, currentAgents, batchCount, assignedIntervalMs);
  // Stored before being returned; a write failure propagates to the static initializer's catch.
  updateBatchConfig(config);
  return config;
 }

 /**
  * Loads the latest configuration from DB.
  * Always uses the actual agent count from DB, not the config property.
  */
 private static BatchConfig loadLatestConfigFromDB() {
  try {
   int agentsPerSecond = getAgentsPerSecond();
   // Only the version comes from the store. A null or non-numeric value throws
   // NumberFormatException, which is caught below and gives null.
   int batchVersion = Integer.parseInt(com.adventnet.passtrix.PMPUtils.getConfiguration("AGENT_BATCH_VERSION"));

   // Count, batch count and interval are rebuilt from the live DB count and current settings, not
   // from stored values.
   int actualAgentCount = AgentDBUtil.getCurrentAgentCount();
   int batchCount = Math.max(1, (int) Math.ceil((double) actualAgentCount / agentsPerSecond));
   long assignedIntervalMs = computeIntervalMs(actualAgentCount);

   // Assigns the static field directly as well as returning it.
   batchConfig = new BatchConfig(batchVersion, agentsPerSecond, actualAgentCount, batchCount, assignedIntervalMs);
   // Keep AGENT_ASSIGNED_INTERVAL (in seconds) in sync
   com.adventnet.passtrix.PMPUtils.updateConfiguration("AGENT_ASSIGNED_INTERVAL", String.valueOf(assignedIntervalMs / 1000));
   return batchConfig;
  } catch (Exception exception) {
   LOGGER.log(Level.WARNING, "Error loading batch config from DB", exception);
  }
  return null;
 }

 /**
  * Writes the batch config values to the configuration store.
  */
 private static void updateBatchConfig(BatchConfig config) {
  com.adventnet.passtrix.PMPUtils.updateConfiguration("AGENT_BATCH_VERSION", String.valueOf(config.version));
  com.adventnet.passtrix.PMPUtils.updateConfiguration("AGENTS_PER_SECOND", String.valueOf(config.agentsPerSecond));
  com.adventnet.passtrix.PMPUtils.updateConfiguration("AGENT_ASSIGNED_INTERVAL", String.valueOf(config.assignedIntervalMs / 1000));
 }

 /**
  * Gets the configured agents-per-second from config, or the static fallback.
  */
 static int getAgentsPerSecond() {
  try {
   String val = com.adventnet.passtrix.PMPUtils.getConfiguration("MIN_AGENTS_PER_SECOND");
   if (val != null && !val.isEmpty()) {
    // Clamped to at least 1 so the batch-count division never divides by zero. A non-numeric value
    // falls back to minAgentsPerSecond.
    return Math.max(1, Integer.parseInt(val));
   }
  } catch (Exception ignored) {}
  return minAgentsPerSecond;
 }

 /**
  * Computes the ping interval in ms for a given agent count.
  *
  * Fixed steps: each interval bucket adds INTERVAL_STEP_SEC to the ping time.
  *   agents 1-300     → bucket 1 → 1 min
  *   agents 301-600   → bucket 2 → 2 min
  *   agents 601-900   → bucket 3 → 3 min
  *   … clamped to the max interval (15 min by default) for larger counts.
  *
  * Bounds are configurable: MIN_PING_INTERVAL_MS, MAX_PING_INTERVAL_MS.
  * Bucket size: AGENT_BUCKET_SIZE (300). Step per bucket: INTERVAL_STEP_SEC (60).
  */
 private static long computeIntervalMs(int totalAgents) {
  long minMs = getMinPingIntervalMs();
  long maxMs = getMaxPingIntervalMs();

  int bucket = intervalBucket(totalAgents);
  // Example: 650 agents gives bucket 3, so 180000 ms.
  long intervalMs = (long) bucket * INTERVAL_STEP_SEC * 1000L;

  // If the configured min exceeds max, the result is min. Example: 20000 agents gives bucket 67,
  // 4,020,000 ms, clamped to 900000 by default.
  return Math.max(minMs, Math.min(maxMs, intervalMs));
 }

 /**
  * Returns the minimum ping interval in milliseconds from config,
  * or DEFAULT_MIN_PING_INTERVAL_MS (1 min) if not configured.
  */
 public static long getMinPingIntervalMs() {
  try {
   String val = com.adventnet.passtrix.PMPUtils.getConfiguration("MIN_PING_INTERVAL_MS");
   if (val == null || val.isEmpty()) return DEFAULT_MIN_PING_INTERVAL_MS;
   // No range check on the configured value. Non-numeric input falls back to the default.
   return Long.parseLong(val);
  } catch (Exception ignored) {}
  return DEFAULT_MIN_PING_INTERVAL_MS;
 }

 /**
  * Returns the maximum ping interval in milliseconds from config,
  * or DEFAULT_MAX_PING_INTERVAL_MS (15 min) if not configured.
  */
 public static long getMaxPingIntervalMs() {
  try {
   String val = com.adventnet.passtrix.PMPUtils.getConfiguration("MAX_PING_INTERVAL_MS");
   if (val == null || val.isEmpty()) return DEFAULT_MAX_PING_INTERVAL_MS;
   return Long.parseLong(val);
  } catch (Exception ignored) {}
  return DEFAULT_MAX_PING_INTERVAL_MS;
 }
}
