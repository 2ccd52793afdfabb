/*
 * Gathers the string names used for agent operations, the keys inside operation payloads,
 * job-status update names, file type values and batch-assignment settings. Every member is a
 * public static final String, so other code writes or compares against these exact values, and
 * changing a value changes what is sent or matched.
 */
package com.adventnet.passtrix.agent.constants;

public class AgentOperationConstants {

    /**
     * Operation names in upper case; DISASSOCIATE_OPERATION is matched by the text FREEZEAGENT,
     * not by a string built from its constant name.
     */
    public static final String AGENT_REQUEST_OPERATION = "AGENT_REQUEST";
    public static final String REGISTER_AGENT_OPERATION = "REGISTER_AGENT";
    public static final String GET_AGENT_POLICY_OPERATION = "GET_AGENT_POLICY";
    public static final String DISASSOCIATE_OPERATION = "FREEZEAGENT";

    /**
     * Payload keys. PASSWORD and OLD_PASSWORD name fields and hold no credential themselves, and
     * DOMAIN_NAME has the same text as AgentConstants.DOMAIN_NAME.
     */
    public static final String LOGIN_NAME = "loginName";
    public static final String ACCOUNT_ID = "accountId";
    public static final String OPERATION = "operation";
    public static final String OPERATION_ID = "operationId";
    public static final String ACCOUNT_NAME = "accountName";
    public static final String OPERATION_URL = "operationUrl";
    public static final String PASSWORD = "password";
    public static final String RESOURCE_ID = "resourceId";
    public static final String DISASSOCIATION_TIME = "disassociationTime";
    public static final String LISTENER_ID = "listenerId";
    public static final String LISTENER_NAME = "listenerName";
    public static final String PARAMETER = "parameter";
    public static final String PRE_COMMAND = "preCommand";
    public static final String FILE_SIZE = "fileSize";
    public static final String IS_RESTART = "isRestart";
    public static final String DOMAIN_NAME = "domainName";
    public static final String LISTENER_PARAMS = "listenerParams";
    public static final String LISTENER_PRECOMMAND = "listenerPrecommand";
    public static final String USER_SCHEDULE_TIME = "userScheduleTime";
    /**
     * Names of job-completion and status-update actions, written in camelCase, unlike the
     * upper-case operation names above.
     */
    public static final String COMPLETE_RESET_JOB = "completeResetJob";
    public static final String COMPLETE_VERIFY_JOB = "completeVerifyJob";
    public static final String COMPLETE_ELEVATE_JOB = "completeElevateJob";
    public static final String COMPLETE_DELEGATE_JOB = "completeDelegateJob";
    public static final String COMPLETE_SERVICE_ACCOUNT_RESET_JOB = "completeServiceAccountResetJob";
    public static final String UPDATE_APPLICATION_ELEVATION_STATUS = "updateApplicationElevationStatus";
    public static final String UPDATE_DOWNLOAD_STATUS_LISTENER_JOB = "updateListenerDownloadStatus";
    public static final String UPDATE_EXECUTION_STATUS_LISTENER_JOB = "updateListenerExecutionStatus";
    public static final String UPDATE_USER_ADD_TIME = "updateUserAddTime";
    /**
     * Values rather than keys for a file type field, telling a listener, a conf file and a
     * certificate apart.
     */
    public static final String FILE_TYPE_LISTENER = "listener";
    public static final String FILE_TYPE_CONF = "conf";
    public static final String FILE_TYPE_CERTIFICATE = "certificate";
    public static final String USERNAME = "userName";
    /**
     * Setting names for agent account add and delete, in upper case like the operation names.
     */
    public static final String AGENT_ACCOUNT_ADD_SETTING = "AGENT_ACCOUNT_ADD";
    public static final String AGENT_ACCOUNT_DELETE_SETTING = "AGENT_ACCOUNT_DELETE";
    public static final String OLD_PASSWORD = "oldPassword";
    public static final String CONFIGURATION = "configuration";
    public static final String CHANGED_MODULE = "changedModule";
    public static final String UPDATE_CHANGE_MODULE_JOB_STATUS = "updateChangeModuleJobStatus";
    public static final String UPDATE_CHANGE_CONFIG_JOB_STATUS = "updateChangeConfigurationJobStatus";
    /**
     * Upper-case action names for creating an agent resource and rotating the agent password.
     */
    public static final String CREATE_NEW_AGENT_RESOURCE = "CREATE_NEW_AGENT_RESOURCE";
    public static final String ROTATE_AGENT_PASSWORD = "ROTATE_AGENT_PASSWORD";
    public static final String ASSIGN_BATCH_OPERATION = "batchProcessing";
    public static final String BATCH_NUMBER = "batchNumber";
    public static final String TOTAL_BATCH_COUNT = "totalBatchCount";
    /**
     * Batch settings come in two spellings, the upper-case names here and the snake_case keys at
     * the end. For example, AGENT_ASSIGNED_INTERVAL and ASSIGNED_INTERVAL_MS do not match each
     * other as strings.
     */
    public static final String AGENT_BATCH_VERSION = "AGENT_BATCH_VERSION";
    public static final String AGENTS_PER_SECOND = "AGENTS_PER_SECOND";
    public static final String AGENT_ASSIGNED_INTERVAL = "AGENT_ASSIGNED_INTERVAL";
    public static final String MIN_AGENTS_PER_SECOND = "MIN_AGENTS_PER_SECOND";
    public static final String MIN_PING_INTERVAL_MS = "MIN_PING_INTERVAL_MS";
    public static final String MAX_PING_INTERVAL_MS = "MAX_PING_INTERVAL_MS";
    public static final String ASSIGNED_INTERVAL_MS = "assigned_interval_ms";
    public static final String BATCH_CONFIG_VERSION = "batch_config_version";
}
