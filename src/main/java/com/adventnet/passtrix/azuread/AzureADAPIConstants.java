/*
 * Holds the string keys shared by the Azure AD handler, helper and validator: request parameter
 * names read by the request parser, keys for values the handler adds to responses, and the two
 * auth-mode labels the validator picks between.
 */
package com.adventnet.passtrix.azuread;

//all public static constant keywords and params should declared here.
public class AzureADAPIConstants {

    /**
     * Singular keys are read with RequestParser.parameters as one value; plural forms such as
     * syncIds and groupIds are read with arrayParameters and arrive as JSON arrays, an empty array
     * when the request has none.
     */
    public static final String SYNC_ID = "syncId";
    public static final String SYNC_IDS = "syncIds";

    public static final String GROUP_ID = "groupId";
    public static final String GROUP_IDS = "groupIds";

    public static final String GROUP_NAME = "groupName";
    public static final String GROUP_NAMES = "groupNames";

    public static final String ROLE_ID = "roleId";
    public static final String ROLE_IDS = "roleIds";

    public static final String LANGUAGE_ID = "languageId";
    public static final String LANGUAGE_IDS = "languageId";

    public static final String IS_TFA_ENABLED = "isTfaEnabled";

    public static final String DAYS = "days";
    public static final String HOURS = "hours";
    public static final String MINUTES = "minutes";

    /**
     * These three strings equal the literal keys AzureADAPIHelper writes, so handlers can test
     * responseJson.optBoolean(RESPONSE_STATUS) on objects the helper built.
     */
    public static final String RESPONSE_STATUS = "status";
    public static final String RESPONSE_MESSAGE = "message";
    public static final String RESPONSE_DATA = "data";

    /**
     * Not request keys: the validator treats a blank tenantId as resource mode and any other
     * tenantId as manual mode.
     */
    public static final String MANUAL_AUTH_MODE = "manual_auth_mode";
    public static final String RESOURCE_AUTH_MODE = "resource_auth_mode";

    public static final String DOMAIN_NAME = "domainName";
    public static final String TENANT_ID = "tenantId";

    public static final String CLIENT_ID = "clientId";
    public static final String CLIENT_SECRET = "clientSecret";

    public static final String AZURE_AD_ID = "azureAdId";
    public static final String RESOURCE_ID = "resourceId";
    public static final String ACCOUNT_ID = "accountId";

    public static final String USER_ID = "userId";
    public static final String USER_NAME = "username";
    public static final String IP_ADDRESS = "ipAddress";
    public static final String TOTAL_SCHEDULES = "totalSchedules";

    public static final String AZURE_DOMAIN_DETAILS = "azureDomainDetails";
    public static final String AZURE_APP_RESOURCES = "azureAppResources";

    public static final String DEFAULT_ROLE_ID = "defaultRoleId";
    public static final String DEFAULT_LANGUAGE_ID = "defaultLanguageId";
    public static final String LANGUAGES = "languages";
    public static final String ROLES = "roles";

    public static final String IS_TFA_ENABLED_GLOBALLY = "isTfaEnabledGlobally";

    public static final String NEXT_SCHEDULE_DATE = "nextScheduleDate";
    public static final String IS_ALL_DELETED = "isAllDeleted";

    public static final String RESOURCE_ACCOUNTS = "resourceAccounts";

}
