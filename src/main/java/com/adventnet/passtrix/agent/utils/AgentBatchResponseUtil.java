package com.adventnet.passtrix.agent.utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shared helper for ping response logic: CHECK_STATUS job version check
 * and ping load logging.
 */
public class AgentBatchResponseUtil {

    private AgentBatchResponseUtil() {}

    /**
     * Apply batch context for the agent: if the batch version mismatched and the agent is
     * Windows based, assigns the batch job. Always records the ping for load logging.
     *
     * Does not add anything to details; the caller is responsible for the response fields.
     *
     * @param agent The agent pinging
     * @param cfg Current batch config from scheduler
     * @param agentBatchVersionHeader Raw header value (e.g. from request) to parse into int
     * @param jobArray list of job objects the batch job is added to
     * @param details Response details map (currently unused)
     */
    public static void applyBatchContext(com.adventnet.passtrix.agent.entity.Agent agent,
            AgentBatchScheduler.BatchConfig cfg,
            String agentBatchVersionHeader,
            ArrayList<java.util.Map<String,Object>> jobArray,
            HashMap<String,Object> details) {

        // With no config, the server version is 0, the interval falls back to one minute, and the
        // count comes from the live static counter instead of a snapshot.
        int serverVersion = cfg != null ? cfg.version : 0;
        int currentN = cfg != null ? cfg.totalAgents : AgentBatchScheduler.currentAgentCount;
        long assignedIntervalMs = cfg != null ? cfg.assignedIntervalMs : 60000L;

        int agentVersion = parseVersion(agentBatchVersionHeader);
        // A null config never counts as a mismatch, so no batch job is queued before a config
        // exists. A missing or non-numeric header parses to -1, which mismatches any non-negative
        // server version.
        boolean mismatch = (cfg != null && agentVersion != serverVersion);
        if (mismatch && isWindowsBasedAgent(agent)) {
            AgentDBUtil.addAssignBatchJob(agent, jobArray);
        }

        // Recorded on every ping, whether or not a job was added.
        AgentPingLoadLogger.INSTANCE.recordPing(currentN, assignedIntervalMs);
    }

    private static int parseVersion(String header) {
        // -1 marks an absent or unparsable header.
        if (header == null || header.isEmpty()) return -1;
        try {
            return Integer.parseInt(header);
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }

    private static boolean isWindowsBasedAgent(com.adventnet.passtrix.agent.entity.Agent agent) {
        String osType = agent.getOsType();
        // Comparison is case-insensitive. A null OS type matches neither string and is treated as
        // non-Windows.
        return "Windows".equalsIgnoreCase(osType) || "WindowsDomain".equalsIgnoreCase(osType);
    }
}
