/*
 * Lists the kebab-case request names an agent sends, one per action, such as registering, fetching
 * jobs, updating job status, downloading files and managing sessions.
 */
package com.adventnet.passtrix.agent.constants;

public class AgentRequestConstants {

    public static final String REGISTER = "register";
    public static final String REGISTER_DEVICE = "register-device";
    public static final String GET_POLICY = "get-policy";
    public static final String REQUEST_SECURITY_TOKEN = "request-security-token";
    public static final String INSTALLATION_STATUS = "installation-status";
    public static final String AUTHENTICATE_AGENT = "authenticate-agent";
    public static final String FETCH_JOB = "fetch-job";
    public static final String ADD_ACCOUNTS = "add-accounts";
    public static final String UPDATE_ZEROTRUST_VALUES = "update-zerotrust-values";
    public static final String GET_SSPE_CONFIGURATION = "get-sspe-configuration";
    public static final String UPDATE_JOB_STATUS = "update-job-status";
    public static final String DOWNLOAD_FILE = "download-file";
    /**
     * The value spells me-agent with a hyphen, so the constant name does not match its text letter
     * for letter.
     */
    public static final String GENERATE_MEAGENT_AUTHTOKEN = "generate-me-agent-authtoken";
    public static final String DOWNLOAD_AGENT = "download-agent";
    /**
     * Unlike its neighbours this value is upper case with an underscore. It also differs from the
     * agentId keys in AgentRequestParamaterConstants and AgentResponseConstants, so the three are
     * not interchangeable.
     */
    public static final String AGENT_ID = "AGENT_ID";
    public static final String DELETE_AGENT = "delete-agent";
    public static final String ADD_MEUID = "add-meuid";
    public static final String ADD_EVENT = "add-event";
    public static final String NEW_SESSION = "new-session";
    public static final String END_SESSION = "end-session";
    public static final String REMAP_SESSION = "remap-session";
    public static final String SERVER_TIME = "server-time";
    public static final String GET_ELEVATE_USER = "get-elevate-user";
    public static final String UPDATE_HOSTNAME = "update-hostname";
    public static final String GET_INITIAL_PASSWORDS = "get-initial-passwords";

}
