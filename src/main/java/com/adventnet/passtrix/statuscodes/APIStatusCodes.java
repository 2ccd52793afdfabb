/*
 * Holds integer status codes named for API outcomes, grouped into numeric series. Workflow and
 * success states sit near 20000 and broad request and authentication failures start at 40000.
 * Further series cover resources, TOTP, password requests, password policy, sessions and users,
 * organizations, personal passwords, callbacks and gateway sessions. The class declares no methods
 * or state, only public static final ints, which Java treats as compile-time constants: callers
 * get the values inlined when compiled, so changing a number here means rebuilding those callers
 * too.
 */
package com.adventnet.passtrix.statuscodes;

public class APIStatusCodes {

	/**
	 * The leading digit does not sort codes into success and failure. FAILURE is 40000 and
	 * EXCEPTION 50000, yet GATEWAY_SESSION_DETAILS_FETCHED_SUCCESSFULLY is 50200 and
	 * SAVECALLBACK_URL_SUCESS is 60001, so compare against named constants rather than ranges.
	 */
	public static final int SUCCESS = 20000;
	public static final int ACTION_TRIGGERED = 20001;
	/**
	 * AUTO_LOGIN_ALLOWED pairs with AUTO_LOGIN_NOT_ALLOWED, which is declared much further down at
	 * 46100.
	 */
	public static final int AUTO_LOGIN_ALLOWED = 20100;
	/**
	 * The 21000 series names states of an account's access workflow, from raising a request
	 * through approval, check-out, use and check-in, ending with the rejection variants.
	 */
	public static final int CERTIFICATE_TYPE_ACCOUNT = 21000;
	public static final int RAISE_REQUEST = 21001;
	public static final int WAITING_FOR_APPROVAL = 21002;
	public static final int CHECK_OUT = 21003;
	public static final int CHECK_IN = 21004;
	public static final int IN_USE = 21005;
	public static final int CAN_USE = 21006;
	public static final int YET_TO_USE_CHECK_IN = 21007;
	public static final int IN_USE_CHECK_IN = 21008;
	public static final int MULTI_APPROVAL_USER_REJECT= 21009;
	public static final int MULTI_APPROVAL_REJECT=21010;
	public static final int APPROVE_REJECT=21011;
	public static final int IN_USE_APPROVAL_REJECT=21012;;
	
	
	/**
	 * EXCEPTION is declared before FAILURE although its value is higher; declaration order carries
	 * no meaning, since the constants are independent.
	 */
	public static final int EXCEPTION = 50000;
	/**
	 * The 40000 series is the broad failure block: malformed input, authorization and access
	 * switches, API key and auth token problems, paging limits, retry limits and concurrent-login
	 * restrictions.
	 */
	public static final int FAILURE = 40000;
	public static final int INVALID_JSON = 40001;
	public static final int HARMFUL_CONTENT = 40002;
	public static final int UNAUTHORIZED_ACCESS = 40003;
	public static final int INTERNAL_SERVER_ERROR = 40004;
	public static final int ACCOUNT_NOT_FOUND = 40005;
	public static final int TICKET_ID_REQUIRED = 40006;
	public static final int REASON_REQUIRED = 40007;
	public static final int OPERATION_NOT_ALLOWED_IN_SECONDARY_SERVER = 40008;
	public static final int INPUT_DATA_EMPTY = 40009;
	public static final int MANDATORY_PARAM_MISSING = 40010;
	public static final int VIEWTYPE_NOT_SUPPORTED = 40011;
	public static final int DATA_NOT_AVAILABLE =40012;
	public static final int PARTIAL_FAILURE = 40013;
	public static final int INVALID_IDS = 40014;
	public static final int BULK_NOT_SUPPORTED = 40015;
	public static final int SELF_NOT_ALLOWED=40016;
	public static final int MAX_LIMIT_EXCEEDED=40017;
	public static final int API_KEY_NOT_ASSOCIATED=40018;
	public static final int MOBILE_ACCESS_DISABLED=40019;
	public static final int LOCKED_USER=40020;
	public static final int OPERATION_NOT_SUPPORTED=40021;
	public static final int REST_ACCESS_DISABLED=40022;
	/**
	 * ENABLED and DISABLED sit inside the failure series rather than beside SUCCESS.
	 */
	public static final int ENABLED = 40023;
	public static final int DISABLED = 40024;
	public static final int OPERATION_NOT_ALLOWED=40025;
	public static final int INVALID_DATA=40026;
	public static final int ALREADY_EXISTS=40027;
	public static final int PERSONAL_TAB_ORG_SPECIFIC=40024;
	public static final int INVALID_ORG=40025;
	public static final int KEY_EXPIRED = 40026;
	public static final int API_ACCESS_DENIED_EDITION = 40027;
	public static final int ADDON_ACCESS_DISABLED=40028;
	public static final int REMOTE_CONNECT_ACCESS_DISABLED=40029;
	public static final int HOST_CHECK_FAILED=40030;
	public static final int INTEGRATION_NOT_ENABLED = 40031;
	public static final int ACCESS_DENIED = 40032;;
	public static final int KEY_NOT_FOUND = 40033;
	public static final int SDK_DISABLED = 40034;
	public static final int REGENERATE_AUTHTOKEN = 40035;
	public static final int AUTHTOKEN_INVALIDATED = 40036;
	public static final int SDK_AUTHORIZATION_FAILED = 40037;
	public static final int BEARER_NOT_FOUND = 40038;
	public static final int START_INDEX_EXCEEDED_TOTAL_COUNT = 40039;
	public static final int INVALID_USERID = 40040;
	public static final int INVALID_KEY = 40041;
	public static final int WAIT_TIME_NOT_ELAPSED = 40042;
	public static final int RETRY_COUNT_EXCEEDED = 40043;
	public static final int MOBILE_CONCURRENT_LOGIN_RESTRICTED = 40044;
	public static final int REMOTE_CONNECT_CONCURRENT_LOGIN_RESTRICTED = 40045;
	
	/**
	 * The 41000 series covers resource-level failures, including HTTPS gateway availability and
	 * web add-on login mismatch.
	 */
	public static final int RESOURCE_TYPE_INVALID = 41000;
	public static final int RESOURCE_IDS_MANDATORY = 41001;
	public static final int HTTPS_GATEWAY_SERVER_NOT_RUNNING = 41002;
	public static final int HTTPS_GATEWAY_NOT_CONFIGURED_FOR_RESOURCE = 41003;
	public static final int WEB_ADDON_LOGIN_DIFFERENT = 41004;
	public static final int RESOURCE_NOT_FOUND = 41005;
	
	/**
	 * TOTP configuration and generation failures take the values from 41101 to 41106.
	 */
	public static final int TOTP_SECRET_KEY_EMPTY = 41101;
	public static final int TOTP_SECRET_KEY_INVALID_REGEX = 41101;
	public static final int TOTP_ALGORITHM_INVALID = 41102;
	public static final int TOTP_DIGITS_INVALID = 41103;
	public static final int TOTP_VALIDITY_INVALID = 41104;
	public static final int TOTP_GENERATION_FAILED = 41105;
	public static final int TOTP_NOT_CONFIGURED = 41106;
	
	public static final int RESOURCE_ID_INVALID = 41001;
	
	/**
	 * The 42000 block covers resource type, operation type and id checks, with 42003 and 42005 for
	 * missing account and remote application id lists.
	 */
	public static final int RESOURCE_TYPE_ID_INVALID = 42000;
	public static final int OPERATION_TYPE_ERROR = 42001;
	public static final int INVALID_RESOURCE_ID = 42002;
	public static final int ACCOUNTIDS_MANDATORY = 42003;
	public static final int ACCESSTYPE_NOT_SUPPORTED = 42004;
	public static final int REMOTEAPPIDS_MANDATORY = 42005;
	
	/**
	 * The 42100 block covers password access requests: permitted resources, reminder and date or
	 * time values, ticket id format, help desk outcomes and time slots.
	 */
	public static final int SELECTED_RESOURCES_NOT_PERMITTED = 42100;
	public static final int INVALID_REMINDER_TIME = 42101;
	public static final int INVALID_DATE_FORMAT = 42102;
	public static final int INVALID_START_DATE = 42103;
	public static final int INVALID_END_DATE = 42104;
	public static final int INVALID_END_TIME = 42105;
	public static final int START_TIME_OR_END_TIME_MISSING = 42106;
	public static final int INVALID_TICKET_ID_REGEX = 42107;
	public static final int HELPDESK_REQUEST_REJECTED_ADMIN = 42108;
	public static final int HELPDESK_REQUEST_DENIED = 42109;
	public static final int PASSWORD_REQUEST_FAILURE = 42110;
	public static final int MULTIPLE_OF_FIVE = 42111;
	public static final int PASSWORD_REQUEST_NOT_REQUIRED = 42112;
	public static final int PASSWORD_CYCLE_IN_PROCESS = 42113;
	public static final int TIME_SLOT_NOT_AVAILABLE = 42114;
	public static final int TARGET_MACHINE_CHANGE_NOT_POSSIBLE = 42115;
	public static final int SELECTED_RESOURCE_IDS_MISSING = 42116;
	public static final int PASSWORD_APPROVAL_FAILURE = 42117;
	public static final int PASSWORD_ID_NOT_FOUND = 42118;
	public static final int PASSWORD_ACCESS_REQUEST_FAILURE = 42119;

	
	/**
	 * The 43000 series starts at 43001 and names one password-policy rule per code. It runs from
	 * policy selection and length limits through character mix and forbidden patterns up to 43023.
	 */
	public static final int PASSWORD_POLICY_INVALID = 43001;
	public static final int PASSWORD_POLICY_NOT_SPECIFIED = 43002;
	public static final int PASSWORD_EMPTY = 43003;
	public static final int PASSWORD_MIN_CHARACTER_LIMIT = 43004;
	public static final int PASSWORD_MAX_CHARACTER_LIMIT = 43005;
	public static final int PASSWORD_MIXED_CHARACTER = 43006;
	public static final int PASSWORD_MIXED_LOWERCASE = 43007;
	public static final int PASSWORD_MIXED_UPPERCASE = 43008;
	public static final int PASSWORD_BEGINWITH_ALPHABET = 43009;
	public static final int PASSWORD_CONTAIN_SPECIALCHAR = 43010;
	public static final int PASSWORD_CHARACTER_LENGTH = 43011;
	public static final int PASSWORD_NUMBER_LIMIT = 43012;
	public static final int PASSWORD_MIN_ONE_NUMBER = 43013;
	public static final int PASSWORD_MIN_ONE_SPECIALCHAR = 43014;
	public static final int PASSWORD_CANNOT_CONTAIN_LOGINNAME = 43015;
	public static final int PASSWORD_CANNOT_CONTAIN_CONSECUTIVESEQUENCE = 43016;
	public static final int PASSWORD_CANNOT_CONTAIN_ALPHASERIES = 43017;
	public static final int PASSWORD_CANNOT_CONTAIN_NATURALNUMBERSERIES = 43018;
	public static final int PASSWORD_CANNOT_CONTAIN_REPEATEDSUBSTRING = 43019;
	public static final int PASSWORD_CANNOT_CONTAIN_KEYBOARDSRIES = 43020;
	public static final int PASSWORD_CANNOT_CONTAIN_DICTIONARYWORD = 43021;
	public static final int PASSWORD_CANNOT_CONTAIN_OBVIOUSWORD = 43022;
	public static final int PASSWORD_CANNOT_CONTAIN_USERNAMEPERMUTATION = 43023;
	
	/**
	 * The 45000 series covers server details, session and QR login states, auth token validity,
	 * and API user creation fields such as hostname, username and first and last name.
	 */
	public static final int TYPE_NOT_SUPPORTED = 45000;
	public static final int INVALID_SERVER_DETAILS = 45001;
	public static final int VALIDATION_FAILED = 45002;
	public static final int SESSION_ALREADY_AUTHENTICATED = 45003;
	public static final int QRCODE_SESSION_ALREADY_AUTHENTICATED = 45004;
	public static final int QRLOGIN_DISABLED = 45005;
	public static final int SESSION_TOKEN_INVALID = 45006;
	public static final int AUTHTOKEN_VALIDITY_SHOULD_NOT_EXCEED_ONEYEAR = 45007;
	public static final int VALIDITY_LESS_THAN_CURRENT_DATE = 45008;
	public static final int INVALID_VALIDITY = 45009;
	public static final int VALIDITY_SHOULD_NOT_BE_EMPTY = 45010;
	public static final int HOSTNAME_MANDATORY=45011;
	public static final int INVALID_HOSTNAME=45012;
	public static final int MAXIMUM_HOSTNAME_LIMIT_EXCEEDED=45013;
	public static final int WEB_USER_CREATION_NOT_ALLOWED=45014;
	public static final int REST_API_EDITION_NOT_SUPPORTED=45015;
	public static final int ROLE_NOT_SUPPORTED_FOR_API_USER=45016;
	public static final int USERNAME_MANDATORY=45017;
	public static final int USER_ALREADY_EXISTS=45018;
	public static final int FIRSTNAME_MANDATORY=45019;
	public static final int LASTNAME_MANDATORY=45020;
	public static final int PASSWORD_NOT_MATCHED_WITH_POLICY=45021;
	public static final int SUPERADMIN_CANNOT_BE_GIVEN_FOR_APIUSER=45022;
	public static final int EITHER_ISAPIUSER_OR_RESTAPIACCESS=45023;
	public static final int INVALID_LANGUAGE_CODE_SPECIFIED=45024;	
	/**
	 * ACTION_DISABLED is declared among the 45000 codes, but its value belongs to the 46100 series
	 * with AUTO_LOGIN_NOT_ALLOWED, DNS_NOT_CONFIGURED and LANDING_SERVER_NOT_CONFIGURED_PROPERLY.
	 */
	public static final int ACTION_DISABLED = 46103;
	
	/**
	 * Session termination outcomes continue the 45000 numbering at 45025 and 45026.
	 */
	public static final int SESSION_TERMINATED = 45025;
	public static final int SESSION_TERMINATION_FAILED = 45026;
	
	/**
	 * User group and user validity checks use 46000 to 46002.
	 */
	public static final int USERGROUP_INVALID = 46000;
	public static final int USER_INVALID = 46001;
	public static final int USERGROUP_ADMIN_APPROVE = 46002;
	
	
	/**
	 * Agent key codes are in the 50100 series, above EXCEPTION's 50000.
	 */
	public static final int GENERATE_AGENT_KEY = 50100;
	public static final int VALID_PERIOD = 50101;
	
	/**
	 * 48000 and 48001 report a missing user id and a failed general settings lookup.
	 */
	public static final int USERID_NOT_AVAILABLE = 48000;
	public static final int FAILED_TO_FETCH_GENERAL_SETTINGS = 48001;

	/**
	 * The 44000 block holds access type and resource group id checks, followed by two user id or
	 * user group id checks at 44002 and 44003.
	 */
	public static final int INVALID_ACCESS_TYPE = 44000;
	public static final int RESOURCEGROUPIDS_MANDATORY=44001;
	
	public static final int USERID_OR_USERGROUPID_MISSING =44002;
	public static final int USERID_OR_USERGROUPID_EITHER_ONE =44003;
	
	
	/**
	 * 53000 and 53001 are for ACP integration and ticket id checks.
	 */
	public static final int ACP_INTEGRATION_DISABLED=53000;
	public static final int INVALID_TICKETID=53001;
	
	/**
	 * The 51000 series serves personal passwords: passphrase state, personal tab and offline cache
	 * switches, ownership of categories and accounts, and paging, sort and search parameters.
	 */
	public static final int PASSPHRASE_INCORRECT=51000;
	public static final int PERSONAL_TAB_DISABLED=51001;
	public static final int PERSONAL_TAB_DISABLED_USER=51002;
	public static final int PASSPHRASE_SETUP=51003;
	public static final int CATEGORY_NOT_OWNED=51004;
	public static final int SEARCH_STRING_NOT_PROPER=51005;
	public static final int ACCOUNT_NOT_OWNED=51006;
	public static final int PASSPHRASE_NOT_SENT=51007;
	public static final int LIMIT_VALUE_NOT_PROPER=51008;
	public static final int STARTINDEX_VALUE_NOT_PROPER=51009;
	public static final int SORTORDER_VALUE_NOT_PROPER=51010;
	public static final int PERSONAL_OFFLINE_CACHE_DISABLED = 51011;
	public static final int CATEGORY_NOT_PROPER=51012;
	
	/**
	 * The 60000 series mixes success and failure for callback URLs and session links;
	 * SAVECALLBACK_URL_INTVALID_DATA takes 60008, after the session link codes.
	 */
	public static final int SAVECALLBACK_URL_SUCESS=60001;
	public static final int SAVECALLBACK_URL_FAILURE=60002;
	public static final int SAVECALLBACK_URL_INTVALID_DATA=60008;
	public static final int INVALID_EMAILID=60003;
	public static final int GET_SESSIONLINK_SUCCESS=60004;
	public static final int GET_SESSIONLINK_FAILED=60005;
	public static final int GET_SESSIONLINK_DISABLE=60005;
	public static final int GET_SESSIONLINK_NOTAVAILABLE=60005;
	public static final int GET_SESSIONLINK_TIMEING_DETAILS_NOT_AVAILABLE=60006;
	public static final int GET_SESSIONLINK_INVALIDSESSIONLINKID=60007;
	
	/**
	 * 46100 to 46102 report auto-login and landing server configuration problems, extended by
	 * ACTION_DISABLED above.
	 */
	public static final int AUTO_LOGIN_NOT_ALLOWED=46100;
	public static final int DNS_NOT_CONFIGURED=46101;
	public static final int LANDING_SERVER_NOT_CONFIGURED_PROPERLY=46102;
	/**
	 * Gateway session codes follow a 50x00 and 50x04 pattern: 50200 for success, 50500 for a fetch
	 * error, and 50404, 50604 and 50704 named for missing session data.
	 */
	public static final int GATEWAY_SESSION_DETAILS_FETCHED_SUCCESSFULLY=50200;
	public static final int ERROR_ON_FETCHING_GATEWAY_DETAILS=50500;
	public static final int NO_GATEWAY_SESSION_FOUND=50404;
	public static final int EMPTY_JSESSIONIDSSO=50704;
	public static final int NO_JSESSION_FOUND=50604;
	
	/**
	 * The 47000 series covers organization ids and cross-organization permissions: grant, request
	 * and revoke outcomes and approval admin checks. 47008 is not assigned in this class.
	 */
	public static final int ORGID_INVALID=47000;
	public static final int ORGID_NODIFF_MANAGE=47001;
	public static final int ORG_PERMISSION_GRANTED=47002;
	public static final int ORG_PERMISSION_REQUESTED=47003;
	public static final int ORG_PERMISSION_REVOKED=47004;
	public static final int INVALID_APPROVALADMINID=47005;
	public static final int SELF_APPROVAL_NOTSUPPORTED=47006;
	public static final int ORG_PERMISSION_REVOKE_FAILURE=47007;
	public static final int ORG_PERMISSION_GRANT_FAILURE=47009;
	
	/**
	 * The 52000 series validates access-control settings for resources: admin counts, reminder,
	 * grace, check-out and auto-approve times, help desk setup, excluded users, request
	 * cancellation and SMS authentication.
	 */
	public static final int RESOURCE_ID_LIST_EMPTY=52000;
	public static final int ADMIN_COUNT_OUT_OF_RANGE=52001;
	public static final int INVALID_REMAINDER_MINUTES=52002;
	public static final int INVALID_GRACE_TIME=52003;
	public static final int INVALID_CHECK_OUT_TIME=52004;
	public static final int INVALID_AUTO_APPROVE_OPTION=52005;
	public static final int INVALID_AUTO_APPROVE_TIME_DETAILS=52006;
	public static final int HELP_DESK_NOT_CONFIGURED=52007;
	public static final int INVALID_USER_DETAILS=52008;
	public static final int INVALID_USER_GROUP_ID=52009;
	public static final int INVALID_USER_ID=52010;
	public static final int RESET_NOT_AVAILABLE=52011;
	public static final int EXCLUDE_USER_IS_RESOURCE_OWNER=52012;
	public static final int ADMINS_LESS_THAN_APPROVAL_COUNT=52013;
	public static final int PASS_REQUEST_NOW_OPTION_DISABLED=52014;
	public static final int NO_PASSWORD_REQUEST_FOUND=52015;
	public static final int CANCEL_PASSWORD_REQUEST_CRITERIA_NOT_MET=52016;
	public static final int MOBILE_FIELD_REQUIRD_FOR_SMSAUTH=52017;
}
