package com.adventnet.passtrix.agent.request;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.agent.AgentUtil;
import com.adventnet.passtrix.agent.entity.Agent;
import com.adventnet.passtrix.agent.feature.meagentintegration.MEAgentDBUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIJSONUtil;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

public class MEAgentRequestUtil {

    private static Logger logger = Logger.getLogger(AgentUtil.class.getName());

    /**
     * Generates a random MEAgent authtoken, stores its mapping to the given
     * agent and returns the new MEAgent id and authtoken in the response.
     *
     * @param agent
     * @return Response
     * @throws Exception
     */
    protected static Response generateAuthtokenForMEAgent(Agent agent) throws Exception {
        String operationName = "generate-me-agent-authtoken";
        // 64 random bits as unpadded hex, so the token is at most 16 characters and may be
        // shorter. For example, the value 0xabc yields "abc".
        String authtoken = new BigInteger(64, AgentUtil.pki_SECURE_RANDOM).toString(16);
        // The mapping is stored before the response is built, so a failure below leaves a stored
        // token that was never returned.
        Long meAgentId = MEAgentDBUtil.addAuthokenMappingforMEAgent(agent.getAgentId(), authtoken);
        Map details = new HashMap();
        details.put("meAgentId", meAgentId);
        details.put("authtoken", authtoken);
        String message = I18NUserUtil.getMsg("agent.meagentgenerateauthtoken.success");
        String output = PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, details, "", message, false, "Success");
        return Response.status(Response.Status.OK).entity(output).build();
    }
}
