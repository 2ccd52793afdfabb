/*
 * Stores an agent's zero-trust report through AgentDBUtil and wraps the outcome in a JAX-RS
 * response.
 */
package com.adventnet.passtrix.agent.utils;

import com.adventnet.passtrix.agent.entity.Agent;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;

import java.sql.Timestamp;

import javax.ws.rs.core.Response;

import org.json.JSONObject;

/**
 * Zero-trust values reported by agents.
 */
public class ZeroTrustAgentUtil {

    /**
     * Stores the OS query results the agent reported (which also updates the trust score of its
     * resource or user) and answers the agent.
     */
    public static Response updateZeroTrustResultJSON(Agent agent, JSONObject osQueryResponse) throws Exception {
        boolean isUpdated = AgentDBUtil.updateOSQueryResponse(agent, new Timestamp(System.currentTimeMillis()), osQueryResponse);
        String output = PMPAPIUtil.getInstance().getResponse(true, "update-zerotrust-values", isUpdated ? "SUCCESS" : "FAILURE", isUpdated);
        // Success answers 200 with SUCCESS and failure answers 500 with FAILURE; an exception
        // while storing is thrown to the caller rather than answered.
        return Response.status(isUpdated ? Response.Status.OK : Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
    }
}
