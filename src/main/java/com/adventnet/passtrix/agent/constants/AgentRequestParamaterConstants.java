/*
 * Names the keys an agent request carries, from installation and device identity through job,
 * file, session and module fields, and also the keys of the reply envelope. Each value is matched
 * as exact text, so a change here changes what the server reads and writes.
 */
package com.adventnet.passtrix.agent.constants;

public class AgentRequestParamaterConstants {

    public static final String INSTALLATION_KEY = "installationKey";
    public static final String USERNAME = "username";
    /**
     * INPUT_DATA followed by an equals sign, for the form where the data follows as
     * INPUT_DATA=value; INPUT_DATA below is the bare key.
     */
    public static final String INPUT_DATA_WITH_EQUAL = "INPUT_DATA=";
    public static final String INPUT_DATA = "INPUT_DATA";
    public static final String DEVICE_NAME = "deviceName";
    public static final String DOMAIN_NAME = "domainName";
    public static final String SERVICE_TAG = "serviceTag";
    public static final String UUID = "uuid";
    /**
     * The constant says IPV4 but the key text is ipAddress, and OS_TYPE below is just os, so match
     * on values, not constant names.
     */
    public static final String IPV4 = "ipAddress";
    public static final String FQDN = "FQDN";
    public static final String OS_TYPE = "os";
    public static final String ORG_AGENT_KEY = "orgAgentKey";
    public static final String AGENT_TYPE = "agentType";
    public static final String AGENT_USAGE_TYPE = "agentUsageType";
    public static final String AGENT_VERSION = "version";
    public static final String FEATURES_ENABLED = "featuresEnabled";
    public static final String JOB_SCHEDULE_INTERVAL = "jobScheduleInterval";
    public static final String ACCOUNT_DISCOVERY_SCHEDULE_INTERVAL = "accountDiscoveryScheduleInterval";
    public static final String ASSOCIATED_USER = "associatedUser";
    public static final String AGENT_PORT = "agentPort";
    public static final String OSQUERYUPDATE = "osQueryUpdateTime";
    public static final String REASON = "reason";
    /**
     * The key is the upper-case text SHA256SUM, unlike the camelCase keys around it.
     */
    public static final String HASH_VALUE = "SHA256SUM";
    public static final String FILENAME = "filename";
    public static final String LOGGEDIN_USER = "loggedinuser";
    public static final String VALUE = "value";
    public static final String RESTART_STATUS = "restartStatus";
    public static final String USERACCOUNT = "userAccount";
    public static final String ACCOUNT_ID = "accountId";
    public static final String SERVICE_NAME = "serviceName";
    public static final String OPERATION_TYPE = "operationType";
    public static final String OSQUERY_RESPONSE = "osQueryResponse";
    public static final String FILE_TYPE = "fileType";
    public static final String REQUEST_TYPE = "requestType";
    public static final String FILE = "file";
    public static final String COMMAND = "command";
    /**
     * Same text as AgentResponseConstants.AGENT_ID, but not as AgentRequestConstants.AGENT_ID,
     * which is AGENT_ID in upper case.
     */
    public static final String AGENT_ID = "agentId";
    public static final String ME_AGENT_ID = "meAgentId";
    public static final String ARCH_TYPE = "archType";
    /**
     * These nine keys, the two sensor keys below and the two schedule-interval keys above are the
     * thirteen keys listed in AgentConfigManager.CONFIG_REFERENCES.
     */
    public static final String LISTENER_TIMEOUT = "listenerTimeout";
    public static final String SSL_CERTIFICATE_ENABLED = "sslCertificateEnabled";
    public static final String INCLUDE_DISABLED_ACCOUNTS = "includeDisabledAccounts";
    public static final String ACCOUNT_FILTER = "accountFilter";
    public static final String IS_PASSWORD_RESET_ENABLED = "isPasswordResetEnabled";
    public static final String IS_SSPE_ENABLED = "isSspeEnabled";
    public static final String IS_ZEROTRUST_ENABLED = "isZeroTrustEnabled";
    public static final String IS_CERTIFICATE_MODULE_ENABLED = "isCertificateModuleEnabled";
    public static final String SERVER_NAME = "serverName";
    /**
     * These two hold version values rather than key names, one for Windows and one for Linux.
     */
    public static final String WINDOWS_AGENT_VERSION = "4008";
    public static final String LINUX_AGENT_VERSION = "4005";
    public static final String RESOURCE_ID = "resourceId";
    public static final String WINDOWS_SESSION_ID = "windowsSessionId";
    public static final String SESSION_INSTANCE_ID = "sessionInstanceId";
    public static final String SESSION_STATE = "sessionState";
    public static final String EVENTS = "events";
    public static final String EVENT = "event";
    public static final String IS_SENSOR_AGENT_ENABLED = "isSensorAgentEnabled";
    public static final String IS_SENSOR_KEY_LOGGING_ENABLED = "isSensorKeyLoggingEnabled";
    /**
     * Keys used in a response rather than a request, kept here beside the request keys.
     */
    public static final String RESPONSE_STATUS = "status";
    public static final String RESPONSE_MESSAGE = "message";
    public static final String RESPONSE_RETRY_AFTER = "retryAfter";
    public static final String RESPONSE_SERVER_TIME = "serverTime";
    public static final String RESPONSE_DATA = "data";

}
