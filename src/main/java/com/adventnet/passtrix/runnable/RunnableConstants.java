/*
 * Holds the string keys that jobs in this package use to store and read values in their property
 * objects, as SendMailJob does when it reads the MAIL_ entries, plus two small null-and-empty
 * checks. Each constant is a compile-time constant, so the compiler copies its value into every
 * class that refers to it, and a changed value only takes effect in classes that are recompiled.
 * Most values equal the constant's own name, but several are camelCase or differ from the name. A
 * writer and a reader of the same property must therefore use the same constant rather than typing
 * the string by hand.
 */
package com.adventnet.passtrix.runnable;

/**
 * All members are static and the class holds no state, so its keys and checks are used without an
 * instance. Keep each value distinct, since two constants with the same string would address the
 * same property.
 */
public class RunnableConstants {
	/**
	 * The stored key is the camelCase string loginName, not the upper-case constant name, so code
	 * that writes the literal text LOGIN_NAME uses a different key.
	 */
	public static final String LOGIN_NAME                       = "loginName";
	public static final String USER_ID                          = "USER_ID";
	public static final String USER_NAME                        = "USER_NAME";
	public static final String USER_ID_LIST                     = "USER_ID_LIST";
	public static final String USER_GROUP_NAME                  = "USER_GROUP_NAME";
	public static final String USER_GROUP_MEMBERS 				  = "USER_GROUP_MEMBERS";
	public static final String LOGIN_USER_ID						  = "LOGIN_USER_ID";
	/**
	 * DOMAIN_CONTROLLER, ACCOUNT_PRINCIPAL_NAME and DOMAIN_PRINCIPAL_NAME also have camelCase
	 * values; the value for DOMAIN_PRINCIPAL_NAME is exactly domaincPrincipalName and must be
	 * matched character for character wherever the key is read or written.
	 */
	public static final String DOMAIN_CONTROLLER					  = "domainController";
	public static final String ACCOUNT_PRINCIPAL_NAME				     = "accPrincipalName";
	public static final String DOMAIN_PRINCIPAL_NAME					  = "domaincPrincipalName";
	public static final String DESCRIPTION							  = "DESCRIPTION";
	public static final String POLICY_NAME							  = "POLICY_NAME";
	public static final String PARENT_ID                         = "PARENT_ID";
	public static final String TABLE_NAME_LIST                   = "TABLE_NAME_LIST";
	public static final String CRITERIA_LIST	                    = "CRITERIA_LIST";
	public static final String CRITERIA_VALUE_LIST               = "CRITERIA_VALUE_LIST";
	public static final String FILTER                            = "FILTER";
	public static final String GROUP_ID							  = "GROUP_ID";
	public static final String GROUP_TYPE_ID						  = "GROUP_TYPE_ID";
	public static final String IS_CRITERIA_RESOURCE_GROUP		  = "IS_CRITERIA_RESOURCE_GROUP";
	public static final String PARENT_NAME 							= "PARENT_NAME";
	public static final String TABLE_NAME                        = "TABLE_NAME";
	public static final String CRITERIA_EXPRESSION               =  "CRITERIA_EXPRESSION";
	public static final String CRITERIA_QUERY                    = "CRITERIA_QUERY";
	public static final String RESOURCE_GROUP_NAME               = "RESOURCE_GROUP_NAME";
	/**
	 * RESOURCE_GROUP_OLD_NAME and RESOURCE_GROUP_NEW_NAME, like USER_GROUP_OLD_NAME and
	 * USER_GROUP_NEW_NAME below, are separate keys, so one property object can carry both an old
	 * and a new name value at once.
	 */
	public static final String RESOURCE_GROUP_OLD_NAME 			  =	"RESOURCE_GROUP_OLD_NAME";
	public static final String RESOURCE_GROUP_NEW_NAME 			  = "RESOURCE_GROUP_NEW_NAME";
	public static final String RESOURCE_GROUP_LIST     			  = "RESOURCE_GROUP_LIST";
	public static final String CLIENT_ORG_ID                 = "CLIENT_ORG_ID";
	public static final String USER_GROUP_NAME_LIST          = "USER_GROUP_NAME_LIST";
	public static final String SHARE_ID_LIST_LENGTH          = "SHARE_ID_LIST_LENGTH";
	public static final String IS_ADD_TO_GROUP               = "IS_ADD_TO_GROUP";
	public static final String ADD_GROUP_LIST                = "ADD_GROUP_LIST";
	public static final String DELETE_GROUP_LIST             = "DELETE_GROUP_LIST";
	public static final String USER_GROUP_OLD_NAME           = "USER_GROUP_OLD_NAME";
	public static final String USER_GROUP_NEW_NAME           = "USER_GROUP_NEW_NAME";
	public static final String IS_GROUP_ADD                  = "IS_GROUP_ADD";
	public static final String USER_GROUP_HASH_MAP           = "USER_GROUP_HASH_MAP";
	public static final String NOTIFY_UPON_SHARE             = "NOTIFY_UPON_SHARE";
	/**
	 * The WRITE_, READ_ and COMPLETE_ user-list keys each have a matching OLD_ key below, so one
	 * property object can carry both sets of lists under separate names.
	 */
	public static final String WRITE_USER_LIST               = "WRITE_USER_LIST";
	public static final String READ_USER_LIST                = "READ_USER_LIST";
	public static final String COMPLETE_USER_LIST            = "COMPLETE_USER_LIST";
	public static final String WRITE_OLD_USER_LIST           = "WRITE_OLD_USER_LIST";
	public static final String READ_OLD_USER_LIST            = "READ_OLD_USER_LIST";
	public static final String COMPLETE_OLD_USER_LIST        = "COMPLETE_OLD_USER_LIST";
	public static final String SHARE_ID_LIST                 = "SHARE_ID_LIST";
	public static final String ACCESS_TYPE                   = "ACCESS_TYPE";
	public static final String OPERATION_TYPE                = "OPERATION_TYPE";
	public static final String ORG_ADMIN_ID                  = "ORG_ADMIN_ID";
	public static final String MSP_ORG_ID                    = "MSP_ORG_ID";
	public static final String CLIENT_ORG_ID_LIST            = "CLIENT_ORG_ID_LIST";
	public static final String DOMAIN_NAME                   = "DOMAIN_NAME";
	public static final String DNS_NAME                  = "DNS_NAME";
	/**
	 * The value pwdDetails has nothing in common with the constant's name, so searching the code
	 * for PASSWORD_ROTATION_DETAILS will not find places that use the raw string.
	 */
	public static final String PASSWORD_ROTATION_DETAILS     = "pwdDetails";
	public static final String IS_SYNC_REQUESTED = "IS_SYNC_REQUESTED";
	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	public static final String PASSWORD = "PASSWORD";
	public static final String TIME_OUT = "TIME_OUT";
	public static final String COMMAND = "COMMAND";
	public static final String PROCESS_ID = "PROCESS_ID";
	public static final String AUDIT_HASH_TABLE = "AUDIT_HASH_TABLE";
	public static final String AUDIT_REASON = "AUDIT_REASON";
	public static final String RESOURCE_ID_LIST = "RESOURCE_ID_LIST";
	public static final String  IS_PASSWORD_RESET= "IS_PASSWORD_RESET";
	public static final String EMAIL_ID_LIST= "EMAIL_ID_LIST";
	public static final String NOTIFIED_USER_LIST= "NOTIFIED_USER_LIST";
	public static final String      KEY                            = "KEY";
    public static final String      REASON                         = "REASON";
    public static final String      INSTANCE_ID                    = "INSTANCE_ID";
    public static final String 		IS_ADD_ORG 					   = "IS_ADD_ORG";
    public static final String 		NO_OF_DAYS 					   = "NO_OF_DAYS";
    public static final String  AMS_EXPIRY_REMAINING_DAYS = "AMS_EXPIRY_REMAINING_DAYS";
	public static final String 		TYPE					       = "TYPE";
	public static final String 		IS_PERPETUAL_LICENSE		  = "IS_PERPETUAL_LICENSE";
	public static final String 		RESOURCE_ID                   = "RESOURCE_ID";
    public static final String 		ACCOUNT_ID                    = "ACCOUNT_ID";
	public static final String 		CLIENT_TYPE                   = "CLIENT_TYPE";
	public static final String 		ACCESS_CONTROL_ID             = "ACCESS_CONTROL_ID";
	public static final String 		POLICY_ID   = "POLICY_ID";
	public static final String 		AUDIT_ID                    = "AUDIT_ID";
	public static final String 		FILE_NAME				   = "FILE_NAME";
	public static final String LOGIN_USER = "LOGIN_USER";
	public static final String ACCOUNT_NAME = "ACCOUNT_NAME";
	public static final String SHARED_USER_NAME = "SHARED_USER_NAME";
	public static final String 		OPERATED_TIME                   = "OPERATED_TIME";
	public static final String AUDIT_TABLE_NAME = "AUDIT_TABLE_NAME";
	public static final String HELP_DESK_REQUEST_ID = "HELP_DESK_REQUEST_ID";
	public static final String OPERATED_USER = "OPERATED_USER";
	public static final String SESSION_ID = "SESSION_ID";
	public static final String AUTO_LOGON_SESSION_ID = "AUTO_LOGON_SESSION_ID";
	public static final String SERVER_ID = "SERVER_ID";
	public static final String DONE_VIA = "DONE_VIA";
	public static final String TASK_AUDIT_ID = "TASK_AUDIT_ID";
	public static final String IPADDRESS = "IPADDRESS";
	public static final String AUDIT_TYPE ="AUDIT_TYPE";
	/**
	 * SendMailJob reads MAIL_SUBJECT, MAIL_TO_ADDRESS, MAIL_CONTENT and MAIL_FROM_ADDRESS from its
	 * properties, so whatever queues that job must store the values under these same constants.
	 */
	public static final String MAIL_CONTENT                    = "MAIL_CONTENT";
    public static final String MAIL_SUBJECT                    = "MAIL_SUBJECT";
    /**
     * The value is MAIL_ADDRESS, not MAIL_TO_ADDRESS, and SendMailJob reads it as a string array
     * of recipients.
     */
    public static final String MAIL_TO_ADDRESS                    = "MAIL_ADDRESS";
    public static final String MAIL_FROM_ADDRESS               = "MAIL_FROM_ADDRESS";
    public static final String MESSAGE = "MESSAGE";
    public static final String TIME_STAMP = "TIME_STAMP";
    public static final String IS_NOTIFY_ADMIN = "IS_NOTIFY_ADMIN";
    public static final String SCHEDULE_NAME = "SCHEDULE_NAME";
    public static final String START_TIME = "START_TIME";
    public static final String END_TIME = "END_TIME";
    public static final String CREATED_BY = "CREATED_BY";
    public static final String STATUS = "STATUS";
    public static final String TASK_NAME = "TASK_NAME";
    public static final String IS_UNIQUE =	"IS_UNIQUE";
    public static final String NEW_PASSWORD = "NEW_PASSWORD";
    public static final String OLD_PASSWORD="OLD_PASSWORD";
    public static final String IS_REMOTE  = "IS_REMOTE";
		public static final String ACCOUNT_ID_LIST = "ACCOUNT_ID_LIST";
	public static final String USER_NAME_LIST = "USER_NAME_LIST";
	public static final String AUDIT_USER_NAME_LIST = "AUDIT_USER_NAME_LIST";
	public static final String AUDIT_ID_LIST = "AUDIT_ID_LIST";
	public static final String OS_ID = "OS_ID";
	public static final String TYPE_NAME = "TYPE_NAME";
	public static final String ATTRIBUTES = "ATTRIBUTES";
	/**
	 * passwordId and admins are lower-case values, unlike the upper-case keys around them.
	 */
	public static final String PASSWORD_ID = "passwordId";
	public static final String ADMINS = "admins";
	public static final String ENTITY_ID = "ENTITY_ID";
	public static final String SHARE_TYPE = "SHARE_TYPE";
	public static final String MANAGE_USER_LIST = "MANAGE_USER_LIST";
	public static final String IS_BULK_OPERATION = "IS_BULK_OPERATION";
	public static final String IS_REVOKE_ACCESS_SEPARATE_MAIL = "IS_REVOKE_ACCESS_SEPARATE_MAIL";
	public static final String ACCOUNT_TYPE = "ACCOUNT_TYPE";
	public static final String SECRETS_NAMESPACES_MAP = "SECRETS_NAMESPACES_MAP";
	public static final String CLUSTER_ID = "CLUSTER_ID";
	public static final String CLUSTER_DETAILS = "CLUSTER_DETAILS";
	public static final String NAMESPACE_SECRETS = "NAMESPACE_SECRETS";
	public static final String SQL_SESSIONS_LIST="SQL_SESSIONS_LIST";
	public static final String SQL_SESSIONS_MAP="SQL_SESSIONS_MAP";
	public static final String LANGUAGE_CODE="LANGUAGE_CODE";
    public static final String LISTENER_FILE="LISTENER_FILE";
   public static final String IMPLEMENT_CLASS="IMPLEMENT_CLASS";
    public static final String BACKUP_PATH="BACKUP_PATH";
	public static final String BACKUP_COUNT="BACKUP_COUNT";
	public static final String OWNER_NAME="OWNER_NAME";
	public static final String IS_RESTART_SERVICE="IS_RESTART_SERVICE";
	public static final String USER_GROUP_MANAGING_ORGS = "USER_GROUP_MANAGING_ORGS";
	public static final String BULK_PASSWORD_CHANGE_DETAILS = "BULK_PASSWORD_CHANGE_DETAILS";
	public static final String TRIAL_EXPIRY_STATUS = "TRIAL_EXPIRY_STATUS";
	public static final String TRIAL_DAYS = "TRIAL_DAYS";
	public static final String SYNC_TYPE = "SYNC_TYPE";
	public static final String WINDOWS_ADMIN_ACCOUNT = "WINDOWS_ADMIN_ACCOUNT";
	public static final String RESOURCE_OR_ACCOUNT_ID = "RESOURCE_OR_ACCOUNT_ID";
	public static final String IS_SUB_GROUP_SHARE = "IS_SUB_GROUP_SHARE";
	public static final String USER_ACTIVITY_MAP = "USER_ACTIVITY_MAP";
	public static final String VIEW_NAME_LIST = "VIEW_NAME_LIST";
	public static final String PARAMETER_MAP = "PARAMETER_MAP";
	public static final String NUMERIC_ID = "NUMERIC_ID";
	public static final String LAST_ACCESSED_TIME = "LAST_ACCESSED_TIME";
	public static final String REVOKED_FOR_USER_ID = "REVOKED_FOR_USER_ID";
	public static final String RESOURCE_ENTITY_ID = "RESOURCE_ENTITY_ID";
	public static final String USER_ENTITY_ID = "USER_ENTITY_ID";
	public static final String REVOKED_ACCOUNT_IDS = "REVOKED_ACCOUNT_IDS";
	public static final String ORG_ID = "ORG_ID";
	public static final String IS_PRE_LISTENER = "IS_PRE_LISTENER";



	/**
	 * Returns true only when value is non-null and has at least one character: null and "" give
	 * false, while " " gives true because whitespace is not trimmed.
	 */
	public static boolean isValidString(String value) {
		return (value != null && !value.isEmpty());
	}

	/**
	 * Returns false for null and for zero, and true for any other number, negatives included, so
	 * -1L passes. The != 0 test unboxes the Long and compares its numeric value, so any Long
	 * holding 0 is rejected. The null check has to come first, because unboxing a null Long throws
	 * NullPointerException and && stops before reaching it.
	 */
	public static boolean isValidLong(Long value) {
		return (value != null && value != 0);
	}
}
