/*
 * Holds the two lists of request types that parseAndVerifyRequest checks; a type enters its result
 * only when it appears in the list that matches the segment count.
 */
package com.adventnet.passtrix.agent.request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lookups use List.contains, so matching is exact and case-sensitive; both lists are static and
 * package-private, shared by every caller.
 */
public class AgentRequestTypes {
    /* Requests sent during installation */
    static List<String> installationRequests = new ArrayList<> (Arrays.asList (
        "register", "register-device", "get-policy", "request-security-token"
    ));

    /* Requests sent by a registered agent, identified by its agent id */
    static List<String> agentIdBasedRequests = new ArrayList<> (Arrays.asList (
        "installation-status",
        "fetch-job",
        "add-accounts",
        "authenticate-agent",
        "update-zerotrust-values",
        "get-sspe-configuration",
        "update-job-status",
        "download-file",
        "generate-me-agent-authtoken",
        "delete-agent",
        "add-meuid",
        "add-event",
    	"new-session",
    	"remap-session",
    	"end-session",
    	"server-time",
        "get-elevate-user",
        "update-hostname",
        "get-initial-passwords"
   
    ));
}
