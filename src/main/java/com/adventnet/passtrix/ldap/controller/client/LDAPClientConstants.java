/*
 * Holds the string keys shared by the LDAP domain pages: view names, menu item identifiers,
 * request parameter and JSON attribute names, and a few fixed values. Other classes compare
 * incoming identifiers against these constants or use them as map and JSON keys, so each value has
 * to stay identical to the literal that the page or table configuration sends. The menu handler in
 * this package switches on several of them, which compiles only because each one is a compile-time
 * constant string.
 */
package com.adventnet.passtrix.ldap.controller.client;

public class LDAPClientConstants {
	
	/**
	 * Throwing from the private constructor stops instantiation even through reflection, so the
	 * class can only be used as a holder of static constants.
	 */
	private LDAPClientConstants() {
		
		throw new IllegalStateException("Utility Class");
		
	}
	
	public static final String LDAP_HOME_VIEW = "LdapHomeView";
	
	public static final String LDAP_CONFIGS_VIEW = "LdapConfigs";
	
	/**
	 * LDAPDomainMenuHandler.handleMenuItem checks menu ids against this value and IMPORT_LDAP_OUS,
	 * and returns 0 for both items when the domain's LDAP type is 3 or 4.
	 */
	public static final String IMPORT_LDAP_GROUPS = "ImportLdapGroups";
	
	public static final String IMPORT_LDAP_OUS = "ImportLdapOUs";
	
	public static final String IMPORT_LDAP_SEARCH_FILTER = "AdvanceSearchFilter";
	
	public static final String DELETE_LDAP_DATA = "DeleteData";
	
	public static final String BULK_SCHEDULE = "BulkSchedule";
	
	public static final String DELETE_LDAP_DOMAIN_CNF = "DeleteLdapDomain";
	
	/**
	 * This is the same text as the view name that LDAPDetailsTranformer and LDAPTableController
	 * compare against as a literal, so renaming the view means changing those literals as well as
	 * this constant.
	 */
	public static final String LDAP_DOMAIN_DETAILS_TABLE = "LdapDomainImportedDetails";
	
	/**
	 * This is a case label in LDAPDomainMenuHandler.getExtraOptions, along with
	 * MANAGE_SCHEDULE_MENU, IMPORT_NOW_MENU, DELETE_DETAILS_MENU, CHANGE_LDAP_TFA_STATUS and
	 * EDIT_LDAP_SCHEDULE_DETAILS. Each must stay a literal constant for that switch to compile,
	 * and no two of them may share a value, since duplicate case labels are rejected.
	 */
	public static final String EDIT_SEARCH_FILTER_MENU = "editSearchFilterDetails";
	
	public static final String MANAGE_SCHEDULE_MENU = "manageLdapImportSchedule";
	
	public static final String MANAGE_LDAP_DETAILS_SCHEDULE = "ManageImportSchedule";
		
	public static final String IMPORT_NOW_MENU = "importLdapUsersNow";
	
	public static final String IMPORT_LDAP_DETAILS_USERS = "ImportUsersNow";
		
	public static final String DELETE_DETAILS_MENU = "deleteGroupDetails";
	
	public static final String DELETE_LDAP_DOMAIN_CONFIG = "DeleteLdapConfigDetails";
	
	public static final String EDIT_LDAP_SCHEDULE_DETAILS = "EditLdapScheduleDetails";
	
	public static final String CHANGE_LDAP_TFA_STATUS = "changeLdapTFAStatus";
	
	public static final String UPDATE_LDAP_SCHEDULE_DETAILS = "updateLdapScheduleDetails"; 
	
	public static final String GET_ADD_DOMAIN_MODEL = "addDomainModel"; 
	
	public static final String GET_EDIT_DOMAIN_MODEL = "editDomainModel"; 
	
	public static final String LDAP_AUTH_STATUS_CHANGE = "changeLdapAuthStatus";
	
	public static final String SAVE_LDAP_DOMAIN_DATA = "saveLdapDomain";
	
	public static final String DELETE_LDAP_DOMAIN_DATA = "deleteLdapDomain";
	
	public static final String TEST_DOMAIN_CONNECTION = "testConnection";
	
	public static final String SAVE_DOMAIN_DETAILS = "saveDomainDetails";
	
	public static final String DELETE_DOMAIN_DETAILS = "deleteDomainDetails";
	
	public static final String FETCH_LDAP_GROUPS = "fetchLdapGroups";
	
	public static final String FETCH_LDAP_OUS = "fetchLdapOUs";
	
	public static final String IMPORT_SELECTED_LDAP_GROUPS = "importSelectedGroups";
	
	public static final String IMPORT_SELECTED_LDAP_OUS = "importSelectedOUs";
	
	public static final String SAVE_IMPORT_SEARCH_FILTER = "saveAndImportFromSearchFilter";
	
	public static final String DELETE_DOMAIN_CONFIG_DETAILS = "deleteLdapConfigData";
	
	public static final String DELETE_DOMAIN_CONFIG_DETAILS_BULK = "deleteLdapDataBulk";
	
	public static final String GET_LDAP_RESOURCES_IN_PMP = "getLdapResourcesInPMP";
	
	/**
	 * This is read as the request parameter naming the LDAP domain row and is also written as a
	 * JSON key for the two-factor toggle menu. LDAPTableController reads the same parameter by its
	 * literal name, so this value and that literal must match.
	 */
	public static final String LDAP_ID = "ldapId";
   
	/**
	 * Paired with LDAP_ID in the toggle menu's extra options, this key takes its value from the
	 * DETAILS_ID column of the imported details row.
	 */
	public static final String DETAILS_ID = "detailsId";
	
	public static final String DETAILS_IDS = "detailsIds";

	public static final String LDAP_DOMAIN_NAME = "domainName";
	
	public static final String LDAP_DOMAIN_CLIENT_ID = "domainUniqueId";
	
	public static final String IS_LDAP_DOMAIN_SELECTED = "isDomainSelected";
	
	public static final String LDAP_DOMAIN_DELETE_URL = "domainDeleteUrl";
	
	public static final String LDAP_DOMAINS_DATA = "ldapDomainData";
	
	public static final String SELECTED_LDAP_DOMAIN_PARAM = "ldapDomainId";
	
	public static final String LDAP_SERVER_DETAILS = "serverDetails";
	
	public static final String FETCHED_LDAP_GROUPS_DATA = "groupData";
	
	public static final String FETCHED_LDAP_OUS_DATA = "ouData";
	
	public static final String LOADING_IMAGE = "loadingImage";
	
	public static final String SELECTED_GROUPS = "selectedGroups";
	
	public static final String SELECTED_OUS = "selectedOUs";
	
	public static final String OU_NAME = "ouName";
	
	public static final String GROUP_NAME = "groupName";
	
	public static final String GROUP_ID = "groupId";
	
	public static final String GROUP_BASE_DN = "groupBaseDn";
	
	public static final String IS_LDAP_CONFIGURED = "isLdapConfigured";
	
	public static final String IS_DELETE_ALLOWED = "isDeleteAllowed";
	
	public static final String IS_EDIT_SEARCH_FILTER = "isEditFilter";
	
	public static final String IS_LDAP_GROUP = "isGroup";
	
	public static final String IS_EDIT = "isEdit";
	
	public static final String IS_SYNC = "isSync";
	
	public static final String IS_SCHEDULE = "isSchedule";
	
	public static final String IS_INSIDEOBJECT = "isInsideObj";
	
	public static final String OPERATION = "operation";
	
	public static final String SEARCH_FILTER = "searchFilter";
	
	public static final String USER_IMPORT_STATUS_CODE = "statusCode";
	
	public static final String IMPORT_TYPE = "importType";
	
	public static final String LDAP_RESOURCES = "ldapResources";
	
	public static final String LDAP_ACCOUNTS = "ldapAccounts";
	
	public static final String IS_FROM_TABLE = "isFromTable";
	
	public static final String LDAP_FORM_DATA = "ldapFormData";
	
	public static final String SECONDARY_SERVER_LIMIT = "secondaryServerLimit";
	
	public static final String PRIMARY_URL = "primaryUrl";
	
	public static final String SECONDARY_URL = "secondaryUrl";
	
	public static final String SECONDARY_URLS = "secondaryUrls";
	
	public static final String LDAP_SCHEUDLE_SYNC_NAME_TEMPLATE = "__PMP__LDAPSync__";
	
	public static final String LDAP_SCHEUDLE_SYNC_WORKFLOW_NAME = "LDAPUserSyncWorkFlow";
	
	public static final String LDAP_SYNC_THREAD = "LDAP_SYNC_THREAD";
	
	public static final String IMPORT_NOW = "IMPORT_LDAP_USERS_NOW";
	
	
	public static final String LDAP_TEMPLATE_NAME = "components/ldapForm";

	public static final String ROLE_ID = "roleId";
	
	public static final String LANGUAGE_ID = "languageId";
	
	public static final String IS_TFA_ENABLED = "isTfaEnabled";
	
	public static final String ROLE_NAME = "roleName";
	
	public static final String ROLE_GROUP = "roleGroup";
	
	public static final String LANGUAGE_NAME = "languageName";

	public static final String IS_TWO_FACTOR_ALLOWED = "isTwoFactorAllowed";

	public static final String ROLES = "roles";

	public static final String DEFAULT_ROLE_ID = "defaultRoleId";

	public static final String LDAP_ROLES_DETAILS = "ldapRolesDetails";

	public static final String LANGUAGES = "languages";

	public static final String DEFAULT_LANGUAGE_ID = "defaultLanguageId";

	public static final String LDAP_LANGUAGE_DETAILS = "ldapLanguageDetails";

	public static final String LDAP_DOMAIN_DETAILS = "ldapDomainDetails";
	
	public static final String LDAP_ROLES = "ldapRoles";
	
	public static final String LDAP_LANGUAGES = "ldapLanguages";
	
	public static final String LDAP_TWO_FACTOR_AUTH = "ldapTwoFactorAuth";
	
	public static final String OBJECT_CLASS = "objectClass";
	
	public static final String MEMBER_UID = "memberUid";

	public static final String OBJECT_CATEGORY = "ObjectCategory";
	
}
