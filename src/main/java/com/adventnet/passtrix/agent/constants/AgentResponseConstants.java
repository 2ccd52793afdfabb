/*
 * Names the keys found in server replies to an agent, such as the URL keys, agentId, authtoken,
 * resourceId and jobs.
 */
package com.adventnet.passtrix.agent.constants;

public class AgentResponseConstants {

    public static final String REGISTER_DEVICE_KEY = "registerDeviceUrl";
    public static final String GET_POLICY_KEY = "getPolicyUrl";
    public static final String REQUEST_SECURITY_TOKEN_KEY = "requestSecurityTokenUrl";
    /**
     * Keys match by exact text, so these four values must stay spelled as written.
     */
    public static final String PARAMTER_1 = "paramater1";
    public static final String PARAMTER_2 = "paramater2";
    public static final String PARAMTER_3 = "paramater3";
    public static final String PARAMTER_4 = "paramater4";
    public static final String AGENT_ID = "agentId";
    public static final String AUTHTOKEN = "authtoken";
    public static final String RESOURCE_ID = "resourceId";
    public static final String IS_MAPPED = "isMapped";
    public static final String USER_ID = "userId";
    public static final String JOBS = "jobs";
    public static final String QUERY_JSON = "queryJson";
    public static final String JSON_UPDATED_TIME = "jsonUpdatedTime";
    /**
     * Upper-case keys used for the SSPE reply, unlike the camelCase keys above.
     */
    public static final String IS_SUCCESS_SSPE = "IS_SUCCESS";
    public static final String REASON_SSPE = "REASON";
    public static final String ME_AGENT_ID = "meAgentId";
}
