/*
 * Collects named constant values in one class, so callers build keys and compare texts from a
 * single spelling instead of repeating literals. Nearly every member is a String literal, which
 * the compiler treats as a constant and copies into each caller, so editing such a value takes
 * effect only where dependent classes are recompiled. Two fetch limits are not constants in that
 * sense: they are read from system properties. A message looked up through AuditConstants is not
 * one either, and all three are fixed once when the class initializes. Static fields are assigned
 * in textual order, and the default limit reads the maximum limit, so the maximum must be computed
 * first.
 */
package com.adventnet.passtrix.restapi.utils;

import com.adventnet.passtrix.AuditConstants;

/**
 * Every member is static and final, so instances carry no state. Reading a compile-time constant
 * does not initialize the class, but the first read of a computed member such as
 * MAX_LIMIT_FOR_FETCH_APIS does. That read runs every property parse and the message lookup
 * together. An exception there surfaces as ExceptionInInitializerError, and later uses of the
 * class then fail with NoClassDefFoundError.
 */
public class RestAPIConstants {

    /**
     * Reads max.limit.for.fetch.apis once at class load, and the text 100 applies when the
     * property is absent. Integer.parseInt throws NumberFormatException on letters, surrounding
     * spaces or values beyond the int range, which fails class initialization. No bound is
     * applied, so zero or a negative number is kept as given. A property changed after load is
     * never seen.
     */
    public static final int MAX_LIMIT_FOR_FETCH_APIS = Integer.parseInt(System.getProperty("max.limit.for.fetch.apis",
            "100")); //  NO I18N

    /**
     * Takes the smaller of api.default.limit and the maximum, so the default can never exceed the
     * maximum. With api.default.limit=500 and the maximum at 100, min(500, 100) gives 100, while
     * api.default.limit=20 gives 20. This field must stay below MAX_LIMIT_FOR_FETCH_APIS, because
     * a simple-name read of a field declared further down does not compile. Nothing raises a
     * negative setting, so one passes through unchanged.
     */
    public static final int DEFAULT_LIMIT_FOR_FETCH_APIS = Math.min(Integer.parseInt(System
            .getProperty("api.default.limit", "100")), MAX_LIMIT_FOR_FETCH_APIS); // NO I18N

    /**
     * FAILED and SUCCESS are capitalized, and String.equals is case-sensitive, so a text such as
     * "success" does not equal SUCCESS.
     */
    public static final String FAILED = "Failed";

    public static final String SUCCESS = "Success";

    public static final String OPERATION = "operation";

    /**
     * Unlike the lower-case keys around it, this value starts with a capital letter, and it must
     * be matched with that exact case.
     */
    public static final String DETAILS = "Details";

    public static final String RESULT = "result";

    public static final String STATUS = "status";

    public static final String STATUS_CODE = "statusCode";

    public static final String MESSAGE = "message";

    public static final String EMPTY_STRING = "";

    /**
     * This is the four-letter text, not a null reference. String.valueOf applied to a null object
     * returns this same text, so such output can be compared against it with equals.
     */
    public static final String NULL_STRING = "null";

    /**
     * OPERATION_STATUS and OPERATION_MESSAGE are upper-case texts distinct from STATUS and
     * MESSAGE. Keys that differ only in case are different strings.
     */
    public static final String OPERATION_STATUS = "OPERATIONSTATUS";

    public static final String OPERATION_MESSAGE = "MESSAGE";

    /**
     * ROWS_FETCHED, which follows, holds numberOfRowsFetched, so searching the code by value and
     * searching by identifier need different words.
     */
    public static final String TOTAL_ROWS = "totalRows";

    public static final String ROWS_FETCHED = "numberOfRowsFetched";

    public static final String START_INDEX = "startIndex";

    public static final String LIMIT = "limit";

    public static final String SEARCH_TYPE = "searchType";

    public static final String SEARCH_COLUMN = "searchColumn";

    public static final String SEARCH_OPERATOR = "searchOperator";

    public static final String SEARCH_VALUE = "searchValue";

    public static final String UNAUTHORIZED = "UNAUTHORIZED";

    public static final String USER_ORGNAME = "orgName";

    public static final String VIEW_TYPE = "VIEWTYPE";

    public static final String ALL_MY_PASSWORD = "ALLMYPASSWORD";

    public static final String FAVOURITE_PASSWORD = "FAVOURITEPASSWORD";

    public static final String RECENTLY_ACCESSED_PASSWORD = "RECENTLYACCESSEDPASSWORD";

    public static final String RECENT_PASSWORD = "RECENTPASSWORD";

    public static final String WINDOWS_RDP_PASSWORD = "WINDOWSRDPPASSWORD";

    public static final String LINUX_SSH_PASSWORD = "LINUXSSHPASSWORD";

    public static final String LOGGED_IN_USER_ID = "LOGGEDINUSERID";

    /**
     * This holds the same text as ORG_NAME and ZLOGS_NAME, so the three are interchangeable as
     * keys and cannot be told apart by value.
     */
    public static final String OPERATION_NAME = "name";

    public static final String LOGGED_IN_USER_NAME = "loggedInUserName";

    public static final String IPADDRESS = "ipAddress";

    public static final String CLIENT_TYPE = "clientType";

    public static final String SESSION_ID = "sessionId";

    public static final String INPUT_DATA = "inputData";

    public static final String IS_OPERATION_ALLOWED_IN_SLAVE = "isOperationAllowedInSlave";

    public static final String IS_INPUT_DATA_MANDATORY = "isInputDataMandatory";

    public static final String HTTP_RESPONSE_CODE = "httpResponseCode";

    public static final String FEATURE_ROLE_NAME = "featureRoleName";

    public static final String SERVERPORT = "SERVERPORT";

    public static final String ISPAM = "ISPAM";

    public static final String ISREQUESTFROMAPI = "ISREQUESTFROMAPI";

    public static final String CHANGE_CASE = "changeCase";

    public static final String LOGGED_IN_SESSIONID = "loggedInSessionId";

    public static final String HA_STATUS = "haStatus";

    public static final String ACTIVE = "active";

    public static final String IN_ACTIVE = "inActive";

    public static final String NOT_CONFIGURED = "notConfigured";

    public static final String IS_PRIMARY_SERVER = "isPrimaryServer";

    public static final String PRIMARY_SERVER = "primaryServer";

    public static final String SECONDARY_SERVER = "secondaryServer";

    public static final String PRIMARY_SERVER_STATUS = "primaryServerStatus";

    public static final String SECONDARY_SERVER_STATUS = "secondaryServerStatus";

    public static final String GENERATE_AGENT_KEY = "generateAgentKey";

    public static final String VALIDITY_PERIOD = "validityPeriod";

    public static final String AGENT_KEY = "agentKey";

    public static final String AGENT_KEY_END_TIME = "agentKeyEndTime";

    public static final String PASSWORD = "password";

    public static final String PASSWORD_POLICY_ID = "passwordPolicyId";

    public static final String PASSWORD_POLICY = "passwordPolicy";

    public static final String OS_ID = "osId";

    public static final String OS_NAME = "osName";

    /**
     * The identifier says OPERATION_TYPE but the value is only "type". Match on the value when
     * reading input built from it.
     */
    public static final String OPERATION_TYPE = "type";

    public static final String RESOURCE = "resource";

    public static final String DEFAULT = "default";

    public static final String ALL = "all";

    public static final String CUSTOM = "custom";

    /**
     * Each PTRX_ and PKI_ constant in this run holds exactly its own identifier as its value, so
     * the name can be read as the text.
     */
    public static final String PTRX_RESOURCESYSTEMMEMBERS = "PTRX_RESOURCESYSTEMMEMBERS";

    public static final String PTRX_ACCOUNTPROPERTIES = "PTRX_ACCOUNTPROPERTIES";

    public static final String PTRX_RESOURCE = "PTRX_RESOURCE";

    public static final String PTRX_ACCOUNT = "PTRX_ACCOUNT";

    public static final String PTRX_LDAPACCOUNTDN = "PTRX_LDAPACCOUNTDN";

    public static final String PTRX_ACCDEFAULTDATABASE = "PTRX_ACCDEFAULTDATABASE";

    public static final String PTRX_USERACCOUNTATTRIBUTES = "PTRX_USERACCOUNTATTRIBUTES";

    public static final String PTRX_PASSBASEDAUTHEN = "PTRX_PASSBASEDAUTHEN";

    public static final String PTRX_ACCOUNTRESGROUP = "PTRX_ACCOUNTRESGROUP";

    public static final String PTRX_PKIACCOUNTMAPPING = "PTRX_PKIACCOUNTMAPPING";

    public static final String PKI_SSHPRIVPUBKEYS = "PKI_SSHPRIVPUBKEYS";

    public static final String PTRX_CERTBASEDAUTHEN = "PTRX_CERTBASEDAUTHEN";

    public static final String PTRX_PASSWORD = "PTRX_PASSWORD";

    public static final String PTRX_RESOURCEGROUP = "PTRX_RESOURCEGROUP";

    public static final String TABLE_NAME = "tableName";

    public static final String COLUMN_NAME = "columnName";

    public static final String LABEL_NAME = "labelName";

    public static final String VARIABLE_NAME = "variableName";

    public static final String DEFAULT_VALUE = "defaultValue";

    /**
     * The TYPE_ values are bare upper-case type words, and SCHAR is a separate value from CHAR
     * rather than a variant of it.
     */
    public static final String TYPE_CHAR = "CHAR";

    public static final String TYPE_SCHAR = "SCHAR";

    public static final String TYPE_LONG = "LONG";

    public static final String TYPE_DATE = "DATE";

    public static final String TYPE_FILE = "FILE";

    /**
     * These are digit strings, not ints, so a parsed number must be turned back into text, or the
     * constant parsed, before comparing. WINDOWS_OSID holds the same text as MSP_ORGID.
     */
    public static final String WINDOWS_OSID = "1";

    public static final String WINDOWSDOMAIN_OSID = "2";

    public static final String WINDOWSDOMAIN = "WindowsDomain" ;

    public static final String WINDOWS = "Windows" ;

    /**
     * The values from here through PERSONAL_PASSWORDS are lower camel case. MISSCELLANEOUS keeps
     * its identifier as written while its value reads miscellaneous.
     */
    public static final String IS_RESOURCE = "isResource";

    public static final String MODULE_NAME = "moduleName";

    public static final String PASSWORD_RETRIEVAL = "passwordRetrieval";

    public static final String PASSWORD_RESET = "passwordReset";

    public static final String RESOURCE_PASSWORD_CREATION = "resourcePasswordCreation";

    public static final String RESOURCE_GROUP_MANAGEMENT = "resourceGroupManagement";

    public static final String NOTIFICATIONS = "notifications";

    public static final String USER_MANAGEMENT = "userManagement";

    public static final String HIGH_AVAILABILITY = "highAvailability";

    public static final String USAGE_STATISTICS_COLLECTION = "usageStatisticsCollection";

    public static final String USER_SPECIFIC_SETTINGS = "userSpecificSettings";

    public static final String SECURITY = "security";

    public static final String MISSCELLANEOUS = "miscellaneous";

    public static final String PERSONAL_PASSWORDS = "personalPasswords";

    /**
     * This is a digit string compared as text, and it equals WINDOWS_OSID by value.
     */
    public static final String MSP_ORGID = "1";

    /**
     * ORGID holds orgId while USER_ORGNAME holds orgName, two distinct keys.
     */
    public static final String ORGID = "orgId";

    public static final String ACCESS_CONTROL = "AccessControl";

    public static final String SHOW_ACCESS_CONTROL = "ShowAccessControl";

    /**
     * The identifier and the value differ here, and the value is the question-style text
     * doesUserHaveSettingRole.
     */
    public static final String SETTING_ROLE_OF_USER = "doesUserHaveSettingRole";

    public static final String MOBILE_OR_EXTENSION_REQUEST = "isRequestFromExtensionOrMobile";

    public static final String MOBILE = "MOBILE";

    public static final String ACCESSTYPE = "accessType";
    
    public static final String	IS_OWNER = "isOwner";

    /**
     * These access values are all lower case with no separators, so remoteapponly and fullaccess
     * must be matched as one word each.
     */
    public static final String STATIC = "static";

    public static final String MODIFY = "modify";

    public static final String VIEW = "view";

    public static final String REMOTE_APP_ONLY = "remoteapponly";

    public static final String FULL_ACCESS = "fullaccess";

    public static final String DYNAMIC = "dynamic";

    public static final String MANAGED = "managed";

    public static final String OWNED = "owned";

    /**
     * RESOURCE_GROUP_ID and the following group keys are camel case, unlike the upper-case row
     * keys further down.
     */
    public static final String RESOURCE_GROUP_ID = "resourceGroupId";

    public static final String SUBGROUP_OF = "subGroupOf";

    public static final String RESOURCE_GROUP_NAME = "resourceGroupName";

    public static final String RESOURCE_GROUP_DESCRIPTION = "resourceGroupDescription";

    public static final String OWNER_ID = "ownerId";

    public static final String RESOURCE_GROUP_TYPE = "resourceGroupType";

    public static final String TIME_CREATED = "timeCreated";

    /**
     * ROW_COUNT, ALL_RESOURCE_COUNT and ACCOUNT_ID hold upper-case texts without underscores.
     * ACCOUNT_ID is therefore ACCOUNTID, which is not equal to the camel-case accountId.
     */
    public static final String ROW_COUNT = "ROWCOUNT";

	public static final String ALL_RESOURCE_COUNT = "ALLRESOURCECOUNT";

	public static final String ACCOUNT_ID = "ACCOUNTID";

    /**
     * RES_ID and RES_NAME are short forms distinct from RESOURCE_ID and RESOURCE_NAME, so resId
     * and resourceId are different keys.
     */
    public static final String RES_ID = "resId";

    public static final String RES_NAME = "resName";

    public static final String RESOURCE_ID = "resourceId";

    public static final String RESOURCE_NAME = "resourceName";

    public static final String READ_ONLY = "readonly";

    public static final String RESOURCE_URL = "resourceUrl";

    public static final String ACCOUNT = "account";

    /**
     * The upper-case field texts from here through PASSPHRASE carry no separators. IP_ADDRESS
     * holds IPADDRESS, which differs in case from IPADDRESS, whose value is ipAddress.
     */
    public static final String RESOURCENAME = "RESOURCENAME";

    public static final String OPERATINGSYSTEM = "OPERATINGSYSTEM";

    public static final String RESOURCEDESC = "RESOURCEDESC";

    public static final String DEPARTMENT = "DEPARTMENT";

    public static final String LOCATION = "LOCATION";

    public static final String DOMAINNAME = "DOMAINNAME";

    public static final String IP_ADDRESS = "IPADDRESS";

    public static final String CUSTOMVALUE = "CUSTOMVALUE";

    public static final String CUSTOMLABEL = "CUSTOMLABEL";

    public static final String PASSPHRASE = "PASSPHRASE";

    /**
     * The parentheses are literal characters of the value. String.equals matches them as written.
     * Passing this text as a pattern to String.matches or replaceAll would instead read (S) as a
     * capturing group.
     */
    public static final String GET_USERS = "GET_USER(S)";

    /**
     * USER_ROLE, USER_EMAIL and the other USER_ values hold short camel-case texts that are not
     * prefixed with user.
     */
    public static final String USER_ID = "userId";

    public static final String USER_NAME = "userName";

    public static final String USER_ROLE = "role";

    public static final String USER_EMAIL = "email";

    public static final String USER_DEPARTMENT = "department";

    public static final String USER_LOCATON = "location";

    public static final String USER_DATECREATED = "dateCreated";

    public static final String USER_ISAPIUSER = "isApiUser";

    public static final String USER_ISTFAENABLED = "isTfaEnabled";

    public static final String USER_ISMOBILEACCESSENABLED = "isMobileAccessEnabled";

    public static final String USER_ISADDONACCESSENABLED = "isAddonAccessEnabled";

    public static final String USER_ISSUPERADMIN = "isSuperAdmin";

    public static final String USER_ISUSERLOCKED = "isUserLocked";

    /**
     * The identifier is spelled USER_TRSUTSCORE while the value is trustScore. Refer to the
     * constant by its identifier as written.
     */
    public static final String USER_TRSUTSCORE = "trustScore";

    public static final String USER_AUTHTOKENACCESSVALIDITY = "authtokenAccessValidity";

    public static final String USER_AUTHTOKENACCESSVALIDITYINDAYS = "authtokenAccessValidityInDays";

    public static final String USER_ISHOSTNAMEVALIDATIONENABLED = "isHostNameValidationEnabled";

    public static final String USER_HOSTNAME = "hostName";

    public static final String USER_ISWEBACCESSENABLED = "isWebAccessEnabled";

    public static final String USER_ADDITIONAL_FIELDS = "additionalFields";

    /**
     * Like GET_USERS, this value contains literal parentheses.
     */
    public static final String GET_USERGROUPS = "GET_USERGROUP(S)";

    public static final String USERGROUP_NAME = "userGroupName";

    public static final String USERGROUP_ID = "userGroupId";

    public static final String USERGROUP_DESCRIPTION = "description";

    /**
     * This holds the same ownerId text as OWNER_ID.
     */
    public static final String USERGROUP_OWNERID = "ownerId";

    public static final String USERGROUP_USERCOUNT = "userCount";

    /**
     * This holds the same dateCreated text as USER_DATECREATED.
     */
    public static final String USERGROUP_DATECREATED = "dateCreated";

    /**
     * SHARE_RESOURCEGROUPS, SHARE_RESOURCES and SHARE_ACCOUNTS all end in literal parenthesized
     * text that must be matched exactly.
     */
    public static final String SHARE_RESOURCEGROUPS = "SHARE_RESOURCEGROUP(S)";

    public static final String RESOURCEGROUP_IDS = "resourceGroupIds";

    public static final String USERGROUP_IDS = "userGroupIds";

    public static final String USER_IDS = "userIds";

    public static final String SHARE_RESOURCES = "SHARE_RESOURCE(S)";

    public static final String RESOURCE_IDS = "resourceIds";

    public static final String SHARE_ACCOUNTS = "SHARE_ACCOUNTS(S)";

    /**
     * This holds the same accountIds text as ACCOUNT_IDS, so either constant yields an equal key.
     */
    public static final String ACCCOUNT_IDS = "accountIds";

    public static final String REMOTE_APP_IDS = "remoteAppIds";

    public static final String GET_REMOTEAPPS_ASSOCIATED_WITH_RESOURCE = "GET_REMOTEAPPS_ASSOCIATED_WITH_RESOURCE";

    public static final String GET_ORGANIZATIONS = "GET_ORGANIZATION(S)";

    /**
     * ORG_ID and ORG_NAME hold the generic texts id and name. ORG_NAME therefore equals
     * OPERATION_NAME.
     */
    public static final String ORG_ID = "id";

    public static final String ORG_NAME = "name";

    public static final String ORG_DISPLAY_NAME = "displayName";

	public static final String VALIDATE_ACP_TICKETID = "VALIDATE_ACP_TICKETID";

	/**
	 * The TOTP_ keys are upper case with underscores, unlike TOTP_VALIDITY_CAMEL_CASE, which holds
	 * totpValidity.
	 */
	public static final String TOTP_SECRET = "TOTP_SECRET";

	public static final String TOTP_ALGORITHM = "TOTP_ALGORITHM";

	public static final String TOTP_DIGITS = "TOTP_DIGITS";

	public static final String TOTP_VALIDITY = "TOTP_VALIDITY";

	/**
	 * The anchors force the whole input to match, and + requires at least one character. Only
	 * upper-case A to Z and digits 2 to 7 are allowed. For example, ABC234 matches, while ABC1,
	 * abc234 or ABC 234 fail on the digit 1, the lower case or the space.
	 */
	public static final String TOTP_SECRET_REGEX = "^[ABCDEFGHIJKLMNOPQRSTUVWXYZ234567]+$"; //NO I18N

	public static final String FETCH_CURRENT_TOTP = "FETCH_CURRENT_TOTP";

	public static final String FETCH_TOTP_SECRET = "FETCH_TOTP_SECRET";

	/**
	 * This mixes case, SaveCallBackURL, unlike the upper-case GETSESSIONLINK and CALLBACKURL
	 * beside it.
	 */
	public static final String SAVE_CALL_BACK_URL = "SaveCallBackURL";

	public static final String GET_SESSIONLINK = "GETSESSIONLINK";

	public static final String CALL_BACK_URL = "CALLBACKURL";

	public static final String SESSIONLINKID = "SESSIONLINKID";

	public static final String TIMEINFOSTATUS = "TIMEINFOSTATUS";

	public static final String RECORDINGSESSIONLINK = "RecordedSessionLink";

	/**
	 * STARTTIME and ENDTIME here hold the same texts as START_TIME and END_TIME further down.
	 */
	public static final String STARTTIME = "STARTTIME";

	public static final String ENDTIME = "ENDTIME";

	public static final String FIRST_NAME = "firstName";

	public static final String LAST_NAME = "lastName";

	/**
	 * These operation names are upper case with underscores and, unlike the GET_ names, have no
	 * parentheses.
	 */
	public static final String CREATE_USER = "CREATE_USER";

	public static final String EDIT_USER = "EDIT_USER";

	public static final String REGENERATE_AUTHTOKEN = "REGENERATE_AUTHTOKEN";

	public static final String IMPORT_USER = "IMPORT_USER";

	public static final String DIRECTORY_CODE = "directoryCode";

	public static final String SCHEDULE_ID = "scheduleId";

	public static final String SCHEDULE_NAME = "scheduleName";

	public static final String DOMAIN_ID = "domainId";

	public static final String DOMAIN_NAME = "domainName";

	public static final String GROUP_NAME = "groupName";

	public static final String GROUP_NAMES = "groupNames";
	
	public static final String TWO_FACTOR_AUTH_ENABLED = "enableTwoFactorAuthentication";
	
	public static final String LANGUAGE_CODE = "languageCode";
	
	public static final String ISGROUPOROU = "isGroupOrOU";
	
	public static final String ROLE_ID = "roleId";
	
	public static final String LANGUAGE_ID = "languageId";
	
	/**
	 * This holds the same isTfaEnabled text as USER_ISTFAENABLED.
	 */
	public static final String IS_TFA_ENABLED = "isTfaEnabled";
	
	/**
	 * This is a fixed English sentence, unlike FAILURE_RESEND_SMS_OTP, which is looked up through
	 * AuditConstants. Its text is the same whatever the locale.
	 */
	public static final String API_KEY_NOT_ASSOCIATED = "API key received is not associated to any user. Authentication failed.";

	public static final String AUTHTOKEN = "AUTHTOKEN";

	
	public static final String REQUEST_FROM = "requestFrom";

	public static final String SCOPE = "SCOPE";
	
	public static final String AUTHENTICATION = "Authentication";

	/**
	 * The two mobile client values are lower-case single words and are distinct from MOBILE, which
	 * is upper case.
	 */
	public static final String PAM_MOBILE_NATIVE = "pammobilenative";
	
	public static final String PMP_MOBILE_NATIVE = "pmpmobilenative";
	
	public static final String PERSONALTAB = "PERSONALTAB";

	public static final String IS_THREAD_CLEAR = "IS_THREAD_CLEAR";
	
	public static final String TRANSFER_USER_ACCOUNTABILITIES ="TRANSFER_USER_ACCOUNTABILITIES";

	/**
	 * The value contains double underscores and a space, all of which take part in an exact match.
	 */
	public static final String RESOURCE_URL_LABEL = "PMP__RES__Resource URL"; 

	public static final String FILE_NAME = "fileName";

	public static final String FILE = "file";

	/**
	 * ACCOUNTID and ACCOUNT_ID_CAMEL both hold accountId, while ACCOUNT_ID holds ACCOUNTID. Only
	 * the first two are equal.
	 */
	public static final String ACCOUNTID = "accountId";
	
	/**
	 * The parentheses in this value are literal characters.
	 */
	public static final String TERMINATE_USER_SESSIONS = "TERMINATE_USER_SESSION(S)";

	/**
	 * This holds the same reason text as ZLOGS_REASON, while REASON and REASON_CAPS hold the
	 * upper-case REASON.
	 */
	public static final String REASON_SMALL_CASE = "reason";
	
	public static final String SESSION_IDS = "sessionIds";

	/**
	 * This camel-case viewType is a different key from VIEW_TYPE, which holds VIEWTYPE.
	 */
	public static final String VIEW_TYPE_CAMEL= "viewType";
	
	public static final String ALL_PASSWORDS= "allPasswords";
	
	public static final String FAVOURITE_PASSWORDS= "favouritePasswords";
	
	public static final String RECENTLY_ACCESSED_PASSWORDS= "recentlyAccessedPasswords";

	public static final String RESOURCE_PASSWORD_POLICY = "resourcePasswordPolicy";
	
	public static final String RESOURCE_DESCRIPTION = "resourceDescription";
	
	public static final String RESOURCE_TYPE = "resourceType";

	public static final String RESOURCE_LIST = "resourceList";
	
	public static final String RESOURCE_OWNER = "resourceOwner";
	
	public static final String RESOURCE_OWNER_ID = "resourceOwnerId";

	public static final String DNS_NAME = "dnsName";
	
	public static final String SYNC_TYPE = "syncType";

	public static final String IS_CERTIFICATE = "isCertificate";

    /**
     * AUTO_LOGON_STATUS and AUTO_LOGON_STATUS_CODE are separate keys, and PASSWORD_STATUS and
     * PASSWORD_STATUS_CODE form the same kind of pair.
     */
    public static final String AUTO_LOGON_STATUS = "autoLogonStatus";

    public static final String AUTO_LOGON_STATUS_CODE = "autoLogonStatusCode";

    public static final String AUTO_LOGON_LIST = "autoLogonList";
    
    public static final String ACCOUNT_ID_CAMEL = "accountId";

    public static final String ACCOUNT_NAME = "accountName";

    public static final String ACCOUNT_PASSWORD_POLICY = "accountPasswordPolicy";
    
    public static final String ACCOUNT_LIST = "accountList";
    
    public static final String PASSWORD_ID = "passwordId";
    
    public static final String ACCESS_CONTROL_ID = "accessControlId";
    
	public static final String IS_ACCESS_CONTROL_HELPDESK_CONFIGURED = "isAccessControlHelpdeskConfigure";
	
	public static final String IS_FAVOURITE_PASSWORD = "isFavouritePassword";
	
	public static final String IS_TOTP_CONFIGURED = "isTOTPConfigured";
	
	public static final String TOTP_VALIDITY_CAMEL_CASE = "totpValidity";

	public static final String IS_REASON_REQUIRED = "isReasonRequired";

	public static final String IS_REASON_REQUIRED_PASSWORD_REQUEST = "isReasonRequiredForPasswordRequest";

	public static final String IS_REQUEST_REQUIRED = "isRequestRequired";

	public static final String IS_TICKET_ID_REQUIRED = "isTickedIdRequired";

	public static final String IS_TICKET_ID_REQUIRED_MANDATORY = "isTicketIdRequiredMandatory";

	public static final String IS_TICKET_ID_REQUIRED_ACCESS_CONTROL = "isTicketIdRequiredForAccessControl";

	public static final String IS_REMOTE_APP_ONLY = "isRemoteAppOnly";

	public static final String REMOTE_APP_LIST = "remoteAppList";

	public static final String PASSWORD_STATUS = "passwordStatus";

	public static final String PASSWORD_STATUS_CODE = "passwordStatusCode";

	/**
	 * The identifier reads NUMBER_OF_ACCOUNTS, but the value is accountsTotalCount.
	 */
	public static final String NUMBER_OF_ACCOUNTS = "accountsTotalCount";
	
	public static final String RETRIEVALREASON = "RETRIEVALREASON";
	
	public static final String HELPDESKCONF = "HELPDESKCONF";
	
	public static final String MOBILEOPENCONNECTIONACCESS = "MOBILEOPENCONNECTIONACCESS";

	public static final String RETRIEVE_PASSWORD = "RETRIEVE_PASSWORD";
	
	public static final String PASSRETRIVEDFORAUTOLOGON = "PASSRETRIVEDFORAUTOLOGON";
	
	/**
	 * The ZLOGS_ values are snake case, unlike the camel-case keys above, and ZLOGS_TIME_STAMP
	 * starts with an underscore. Each must be matched character for character.
	 */
	public static final String ZLOGS_PAM360_AUDIT = "pam360audit";

	public static final String ZLOGS_AUDIT_TYPE = "audit_type";
	
	public static final String ZLOGS_NAME = "name";
	
	public static final String ZLOGS_USER_ACCOUNT = "user_account";
	
	public static final String ZLOGS_ACTION_PERFORMED_BY = "action_performed_by";
	
	public static final String ZLOGS_TIME_STAMP = "_zl_timestamp";
	
	/**
	 * The value is action_performed even though the identifier says OPERATION_TYPE.
	 */
	public static final String ZLOGS_OPERATION_TYPE = "action_performed";
	
	public static final String ZLOGS_REASON = "reason";
	
	public static final String ZLOGS_USER_CLIENT = "user_client";

	public static final String ZLOGS_STARTED_AT = "scheduled_task_started_time";

	public static final String ZLOGS_FINISHED_AT = "scheduled_task_ended_time";
	
	public static final String ZLOGS_IPADDRESS = "ip_address";
	
	public static final String ZLOGS_STATUS = "scheduled_task_status";

	public static final String ZLOGS_SERVER_NAME = "server_name";

	public static final String ZLOGS_TICKET_ID = "ticket_id";

	public static final String ZLOGS_ORGNAME = "pam360_orgname";

	/**
	 * This is the literal text N/A, a slash included, not an empty or null value.
	 */
	public static final String ZLOGS_NOTAPPLICABLE = "N/A";
	
	public static final String JSESSIONID_SSO =  "JSESSIONIDSSO";

	public static final String HTTPS_GATEWAY_CONNECTION_ID = "httpsGatewayConnectionId";

	public static final String URI = "uri";

	public static final String GATEWAY = "gateway";

	public static final String CONNECTIONDETAILS = "connection";

	public static final String GATEWAYPORT = "gatewayPort";

	/**
	 * The value contains a space between the two words.
	 */
	public static final String ADD_ACCOUNTS = "ADD ACCOUNTS";

	public static final String ACCOUNTLIST = "ACCOUNTLIST";

	public static final String ACCOUNTPASSWORDPOLICY = "ACCOUNTPASSWORDPOLICY";

	/**
	 * PASSWORD_UC holds the upper-case PASSWORD, distinct from PASSWORD, whose value is password.
	 */
	public static final String PASSWORD_UC = "PASSWORD";

	public static final String SAP_USER_TYPE ="SAP_USER_TYPE";

	public static final String EDIT_ACCOUNT = "ADD ACCOUNTS";

	public static final String OWNERNAME = "OWNERNAME";

	public static final String ACCOUNTNAME = "ACCOUNTNAME";

	public static final String DISABLE_PASSWORD_RESET = "DISABLEPASSWORDRESET";

	public static final String NOTES = "NOTES";

	public static final String DESCRIPTION = "DESCRIPTION";
	/**
	 * WEBSITE_SESSION_RECORDING holds its own identifier, while the two flags below hold
	 * camel-case is... texts.
	 */
	public static final String WEBSITE_SESSION_RECORDING = "WEBSITE_SESSION_RECORDING";
	public static final String WEBSITESESSIONRECORDING = "isWebsiteRecordingEnabled";
	public static final String GATEWAYSESSIONRECORDING = "isGatewayRecordingEnabled";
	
	/**
	 * Each report name ends in literal parenthesized text followed by _REPORT.
	 */
	public static final String GET_USERS_REPORT = "GET_USER(S)_REPORT";
	
	public static final String GET_RESOURCES_REPORT = "GET_RESOURCE(S)_REPORT";
	
	public static final String GET_RESOURCEGROUPS_REPORT = "GET_RESOURCEGROUP(S)_REPORT";
	
	public static final String GET_USERGROUPS_REPORT = "GET_USERGROUPS(S)_REPORT";
	
	public static final String RESET_OWNED_AND_SHARED_PASSWORDS = "RESET_OWNED_AND_SHARED_PASSWORDS";
 
	/**
	 * The value is only RESTORE, shorter than the identifier.
	 */
	public static final String RESTORE_RESOURCE = "RESTORE";
	
	public static final String GET_TRASH_DETAILS = "GET_TRASH_DETAILS";
	
	public static final String TRASH_IDS = "trashIds";
	 
	public static final String IS_FROM_INTEGRATION = "isFromIntegration";
	
	public static final String PASSWDID = "PASSWDID";
	
	public static final String TICKET_ID = "TICKETID";
	
	public static final String REQUESTED_ID = "REQUESTEDID";
	
	public static final String SELECTED_RESOURCE_IDS = "SELECTED_RESOURCEIDS";

	public static final String RESOURCES_TO_BE_ACCESSED_OPTION = "RESOURCES_TO_BE_ACCESSED_OPTION";
	
	public static final String REMINDER_TIME = "REMINDERTIME";
	
	public static final String REASON = "REASON";
	
	/**
	 * The anchors and + require the whole input to be at least one letter, digit, space, hyphen,
	 * underscore or dot. Each backslash is doubled in Java source, so the pattern escapes the
	 * hyphen, underscore and dot inside the class. For example, AB-42_c.d matches, and AB#42 fails
	 * on #.
	 */
	public static final String HELPDESK_ID_REGEX = "^[a-zA-Z0-9 \\-\\_\\.]+$";
	
	public static final String ACCESS = "ACCESS";
    
	public static final String LATER = "later";
	
	/**
	 * START_TIME and END_TIME hold the same texts as STARTTIME and ENDTIME, so either name gives
	 * an equal key.
	 */
	public static final String START_TIME ="STARTTIME";

	public static final String END_TIME ="ENDTIME";

	/**
	 * This holds the same text as REASON.
	 */
	public static final String REASON_CAPS = "REASON";

	/**
	 * Read in java.text date-format letters, this means day/month/four-digit year followed by
	 * 24-hour hours:minutes:seconds. MM is month and mm is minutes, so the case of each letter
	 * matters.
	 */
	public static final String START_TIME_REGEX = "dd/MM/yyyy HH:mm:ss";

	/**
	 * This holds the same accountIds text as ACCCOUNT_IDS.
	 */
	public static final String ACCOUNT_IDS = "accountIds";
	
	public static final String ENFORCE_MULTIPLE_ADMINS = "enforceMultipleAdmins";

	public static final String NUMBER_OF_APPROVAL_ADMINS = "numberOfApprovalAdmins";

	public static final String REASON_REQUIRED = "reasonRequired";

	public static final String REMIND_ADMINS = "remindAdmins";

	public static final String REMINDER_MINUTES = "reminderMinutes";

	public static final String PROVIDE_GRACE_TIME = "provideGraceTime";

	public static final String GRACE_TIME = "graceTime";

	public static final String CHECK_OUT_TIME = "checkOutTime";

	public static final String IS_RESET = "isReset";

	public static final String AUTO_APPROVE = "autoApprove";

	public static final String AUTO_APPROVE_OPTION = "autoApproveOption";

	public static final String OVERWRITE_TIME_DETAILS = "overwriteTimeDetails";

	public static final String TIMES_OF_THE_DAY ="timesOfTheDay";

	public static final String TIME_DETAILS ="timeDetails";

	public static final String IS_ALL_TIME_AUTO_APPROVE = "isAllTimeAutoApprove";

	public static final String IS_HELP_DESK = "isHelpDesk";

	public static final String IS_HELP_DESK_SDP = "isHelpDeskSDP";

	/**
	 * The add and remove keys come in pairs, one pair each for approval admins, approval admin
	 * groups, excluded users and excluded user groups.
	 */
	public static final String ADD_APPROVAL_ADMINS = "addApprovalAdmins";

	public static final String REMOVE_APPROVAL_ADMINS = "removeApprovalAdmins";

	public static final String ADD_APPROVAL_ADMIN_GROUPS = "addApprovalAdminGroups";

	public static final String REMOVE_APPROVAL_ADMIN_GROUPS = "removeApprovalAdminGroups";

	public static final String ADD_EXCLUDE_USERS = "addExcludeUsers";

	public static final String REMOVE_EXCLUDE_USERS = "removeExcludeUsers";

	public static final String ADD_EXCLUDE_USER_GROUPS = "addExcludeUserGroups";

	public static final String REMOVE_EXCLUDE_USER_GROUPS = "removeExcludeUserGroups";

	public static final String RESEND_OTP = "RESEND_OTP";

	/**
	 * The message is looked up once during class initialization and stays fixed for the run. Any
	 * exception from the lookup fails initialization of the whole class.
	 */
	public static final String FAILURE_RESEND_SMS_OTP = AuditConstants.getI18NMsg("java.restapi.tfa.resendsmsotp.failure.response");

	public static final String FIRST_FACTOR_SECRET_KEY = "firstFactorSecretKey";

	public static final String SECOND_FACTOR = "secondFactor";

	public static final String TIMESTAMP = "timeStamp";

	/**
	 * The identifier says WAIT_TIME_TO_RESEND, but the value is otpExpiryTime, and the next value
	 * is maxNoOfRetriesForResendOtp.
	 */
	public static final String WAIT_TIME_TO_RESEND = "otpExpiryTime";

	public static final String MAX_NUMBER_OF_RETRIES = "maxNoOfRetriesForResendOtp";

	/**
	 * This int literal is a compile-time constant copied into callers. It reads no system property
	 * and is not clamped by MAX_LIMIT_FOR_FETCH_APIS, so it stays 10000 whatever
	 * max.limit.for.fetch.apis is set to.
	 */
	public static final int ANALYTIC_PLUS_API_MAX_LIMIT = 10000;
}
