/*
 * Holds shared JSON key names for agent identity fields, plus the type labels CSHARP and GO.
 */
package com.adventnet.passtrix.agent.constants;

public class AgentConstants {

    public static final String DEVICE_NAME = "deviceName";
    public static final String DOMAIN_NAME = "domainName";
    public static final String SERVICE_TAG = "serviceTag";
    public static final String UUID = "uuid";
    /**
     * DEVICE_NAME through UUID carry the same text as the like-named constants in
     * AgentRequestParamaterConstants.
     */
    public static final String CSHARP_TYPE = "CSHARP";
    public static final String GO_TYPE = "GO";
    public static final String JSON = "json";

    public static final String PWD_HISTORY_ID = "pwdHistoryId";
    public static final String IS_DELETE_PWD_HISTORY = "isDeletePwdHistory";
}
