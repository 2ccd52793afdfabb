/*
 * Holds the shared constants for multi-organization mode: ID-range arithmetic, license and edition
 * strings, role and sharing names, configuration keys, view-name lists, install paths and
 * replication keys. Every member is static and set once, in textual order, when the class first
 * loads. Fields derived from earlier fields, such as the ID limits and the directory paths, depend
 * on that order. Several values come from calls made at load time (the server home property,
 * ProductUtil lookups and FeatureEditionMapper.isPAM()) and stay fixed after that. A few arrays
 * and strings are public and not final, so their values can be reassigned at runtime.
 */
package com.adventnet.passtrix;

import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MSPConstants {

    /**
     * Width of one block of IDs. The two limits below are derived from it, so changing it changes
     * both the organization count limit and the highest supported ID.
     */
    public static final Long ORG_UNIT_IDRANGE = 10000000000000L;
    /**
     * Largest integer a JavaScript number holds exactly: 2^53 - 1 = 9007199254740991. Math.pow
     * returns a double, but both 2^53 and 2^53 - 1 are exactly representable, so the cast to long
     * loses nothing.
     */
    public static final Long JAVASCRIPT_MAX_SAFE_INTEGER = (long) (Math.pow(2, 53) - 1);
    /**
     * Integer division truncates: 9007199254740991 / 10000000000000 = 900 (900.7 before
     * truncation), which fits in a short. This must stay below the fields it reads, because static
     * fields initialize in textual order and a qualified forward reference would unbox a null Long
     * here.
     */
    public static final short MAX_ORG_COUNT = (short) (MSPConstants.JAVASCRIPT_MAX_SAFE_INTEGER / MSPConstants.ORG_UNIT_IDRANGE);
    /**
     * 900 * 10000000000000 = 9000000000000000, the largest multiple of the block width not above
     * the JavaScript safe limit. The short is widened and the Long unboxed, so the product is
     * computed in long arithmetic without overflow.
     */
    public static final Long MAX_ID_SUPPORTED = MSPConstants.MAX_ORG_COUNT * MSPConstants.ORG_UNIT_IDRANGE;
    public static final Long MSPORGID = 1L;
    /**
     * Each MSP license string is the matching edition name from the block below with "MSP" in
     * front; for example, MSPPremiumNG pairs with PremiumNG.
     */
    public static final String MSP_ENTERPRISE_LICENSE_STR = "MSPEnterprise";
    public static final String MSP_PREMIUM_LICENSE_STR = "MSPPremium";
    public static final String MSP_PREMIUMNG_LICENSE_STR = "MSPPremiumNG";
    public static final String MSP_STANDARDNG_LICENSE_STR = "MSPStandardNG";
    public static final String MSP_STANDARD_LICENSE_STR = "MSPStandard";
    public static final String MSP_LICENSE_ORGN_COUNT_STR = "organization";


    /**
     * Two organization type strings, one for the MSP organization and one for customer
     * organizations.
     */
    public static final String MSPORGTYPE = "MSP";
    public static final String GENERALORGTYPE = "CUSTOMER";

    public static final String ENTERPRISE = "Enterprise";
    public static final String PREMIUM = "Premium";

    public static final String PREMIUMNG = "PremiumNG";
    public static final String STANDARDNG = "StandardNG";


    public static final String STANDARD = "Standard";

    public static final String ORG_MANAGE_REQUEST = "REQUEST";
    public static final String ORG_MANAGE_APPROVED = "APPROVED";

    public static final int DEFAULT_MSPADMIN_COUNT = 3;

    public static final String FWBACKUPTASK = "FWBackupTask";
    public static final String FWBACKUPSCHEDULE = "FWBackupSchedule";

    public static final String SYSTEM = "System";
    public static final String LOCALHOST = "localhost";
    public static final String CHROME_ADDON_URL = "https://chrome.google.com/webstore/detail/password-manager-pro/hfdkpbblioghdghhkdppipefbchgpohn";
    public static final String FIREFOX_ADDON_URL = "https://addons.mozilla.org/en-US/firefox/addon/passwordmanagerpro/";
    public static final String CHROME_ADDON_URL_PAM = "https://chrome.google.com/webstore/detail/manageengine-pam360/cdkfhfalbgbjedofghkapcgeodemhghp";
    public static final String FIREFOX_ADDON_URL_PAM = "https://addons.mozilla.org/en-US/firefox/addon/manageengine-pam360/";
    /**
     * Unlike the literal add-on URLs, this one is built at class load from
     * ProductUtil.getWebsiteURL(). It keeps the website URL returned at that moment and does not
     * follow later changes.
     */
    public static final String IE_ADDON_URL = ProductUtil.getWebsiteURL() + "/8621641/PMP_IE_Addon.exe";
    public static final String REMOTE_CONNECT_URL_PAM = "https://www.vendor.example/privileged-access-management/remote-connect/index.html";

    /**
     * Setting names are used exactly as written, with mixed case such as AccessControl, so exact
     * string comparisons must match that spelling. The array is public and not final, so both the
     * reference and its elements can be changed by any caller.
     */
    public static String[] mspConfKeys = {"ACCESSURL", "DEFAULT_CR_CREATED", "MOBILEOFFLINEACCESS", "AGENT_ACCOUNT_ADD", "AGENT_ACCOUNT_DELETE", "SUPER_ADMIN_SCOPE", "ISADENABLED", "ISAZUREADENABLED", "ISLDAPENABLED", "ISRADIUSENABLED", "PASSWORD_DISPLAY_TIMEOUT", "CLIPBOARD_CLEAN_TIMEOUT", "AUTOLOGONHELPER", "FORGOTPASSWORD", "ENFORCEPOLICY", "PICKINDIVIDUALLY", "PASSWORDHISTORY", "EMAILNOTIFICATION", "REMOTESYNCHECKBOX", "REMOTELINUXSYNC", "ISLOCAL", "ISLOCALAUTH_DISABLED_ADLDAPUSERS", "ENFORCEREASON", "ENFORCERESETHELPDESK", "ENFORCERESETNOHELPDESK", "SUPPORTLINK", "RETRIEVE_PASSWORD", "MASK_PLAIN_TEXT_PASS", "RETRIEVALREASON", "RETRIEVALHELPDESK", "NORETRIEVALHELPDESK", "HELPDESKCONF", "AccessControl", "DEFAULTDOMAIN", "ShowAccessControl", "ISHOMETREECOLLAPSED", "SESSION_TIME_OUT", "DEFAULTDOMAIN", "SA_RESTART_TIMEOUT", "RESOURCE_AUDIT_PURGE", "USER_AUDIT_PURGE", "RECORDED_SESSIONS_AUDIT_PURGE", "RESOURCE_AUDIT_DATEFORMAT", "USER_AUDIT_DATEFORMAT", "TASK_AUDIT_DATEFORMAT", "RECORDED_SESSIONS_AUDIT_DATEFORMAT", "RESOURCE_AUDIT_NOTIFY", "RESOURCE_AUDIT_DIGEST", "USER_AUDIT_NOTIFY", "USER_AUDIT_DIGEST", "TASK_AUDIT_PURGE", "TASK_AUDIT_NOTIFY", "TASK_AUDIT_DIGEST", "GLOBALTREE", "UNSHAREDGROUPSVISIBLEGLOBALTREE", "SHARING_INHERIT", "DEFAULT_PMP_TAB", "NOTIFYUPONSHARE", "RECORDRDPSESSION", "RECORDVNCSESSION", "RECORDCLISESSION", "APIKEY_EXPIRY_NOTIFICATION", "ISSMARTCARDENABLED", "ISSMARTCARDENABLED_SEC", "ISRESOURCETYPEFILTER", "DEFAULTUSERLANGUAGE", "HELPDESKOTHERSNAME", "MOBILEFINGERPRINTAUTHACCESS", "MOBILEAUTOFILLACCESS", "MOBILEAUTOFILL_ROOTDOMAIN_CHECK", "MOBILEAUTOFILL_SINGLE_ACCOUNT", "MOBILEAUTOLOGONACCESS", "ENFORCEMAXTIMELIMIT", "RSAONDEMANDACCESS", "PERSONALENCRYPTIONKEY", "ENFORCEPERSONALPASSWORDSPOLICY", "ENFORCEPERSONALENCRYPTIONKEY", "ENFORCEPERSONALENCRYPTIONKEYPOLICY", "ISROLEFILTER", "RES_AUDITS_FEED_REFRESH_RATE", "USER_AUDITS_FEED_REFRESH_RATE", "DEFAULTPERSONALPASSWORDS", "DOWNLOADPRIVATEKEY", "PREVENT_EXTENSION_ADD_ACCOUNT", "APPROVAL_ADMIN_COUNT", "ADSYNC_USER_LOCK", "AUTOLOGON_URL_CONF_RESTYPES", "DISABLE_SECURITY_MESSAGE", "SHOW_WELCOME_MSG", "SHOW_RECORDING_STATUS", "SESSION_WELCOME_MSG", "ACCESSURL_SLAVE", "DISABLE_USERFOLDER", "MOBILEOPENCONNECTIONACCESS", "RESETGOOGLEAUTH", "ENABLE_QRLOGIN", "PREFERRED_MODE_QRLOGIN", "LAST_LOGGED_COUNT_DAYS", "LAST_SYNC_COUNT_DAYS", "SDK_DISABLED", "ENFORCE_APIUSER_HOSTNAME_CHECK", "RDP_KEYBOARD_LAYOUT", "WEB_SESSION_RECORDING", "HTTPS_GATEWAY_RECORDING", "SFTP_TRANSFER_LIMIT", "EXTERNALRECSESSIONDIRECTORY", "BACKUPEXTERNALRECSESSIONDIRECTORY", "IS_INACTIVE_USER_LOCKING_ENABLED", "INACTIVE_USER_LOCKING_THRESHOLD_DAYS", "USER_LOGIN_ACTIVITY_ENABLED_START_TIME", "CREATE_NEW_AGENT_RESOURCE", "ROTATE_AGENT_PASSWORD", "REQUEST_DATEPICKER_DURATION", "PASSWORD_DURATION", "ALLOW_GRACE_TIME_GLOBALLY", "DEFAULT_PASSWORD_ACCESS_OPTION", "EXTEND_PASSWORD_ACCESS_TIME", "IS_NOW_REQUEST_ACCESS_DISABLED", "DISPLAY_CURRENT_PASSWORD_HOLDER", "REMOTE_CONNECT_SESSION_RECORDING", "RESTRICT_WIN_LOCAL_ACC_LOGIN_ROLES", "RESTRICT_WIN_LOCAL_ACC_LOGIN_ROLES_TO_ORG_ADMIN", "RESTRICT_CONCURRENT_LOGIN", "CONCURRENT_LOGIN_SCOPE"};
    /**
     * Several of these names, such as PasswordHomeView, PasswordView and ResourceView, also appear
     * in viewNameArray below. The two arrays are independent, so adding a view to one does not add
     * it to the other.
     */
    public static String[] accolConfListArray = {"PasswordHomeView", "PasswordHomeViewKey", "PasswordView", "ResGrpAccountView", "ResOfResGrpView", "ResourceGroupPasswordView", "ResourceHomeView", "ResourceView", "UserAccountView", "UserResourceShared", "UserResSharedAccountView", "XlsGroupPasswordList", "XlsResGrpPasswordList", "ResPasswordView", "AutologonResourceGroupPasswordView", "UserConnectionShared", "UserFolderPasswordView", "PasswordHomeViewSAP"};
    public static String[] viewNameArray = {"BookmarkletsLoginView", "CriteriaResourceFilter", "CritResOfResourceGroup", "ExportFavouritePasswords", "ExportPasswordView", "ExportRecentPasswords", "GroupPasswords", "LinuxSSH", "PasswordGroupView", "PasswordGroupViewKey", "PasswordHomeView", "PasswordView", "ResGrpAccountView", "ResOfResourceGroup", "ResourceGroupFilter", "ResourceGroupHomeFilter", "ResourceHomeView", "ResourceView", "SharedGroupPasswords", "SuperPasswordSharedView", "SuperResSharedView", "UserAccountView", "UserResourceShared", "UserResSharedAccountView", "WindowsRDP", "WinRDPPwdGrpView", "XlsAllResources", "XlsGroupPasswords", "XlsInactiveUserList", "XlsResGrpPasswordList", "ResGroupPasswords", "AutoLogonPasswords", "SqlPasswords", "UserConnectionShared", "UserFolders", "PasswordGroupViewSAP"};

    /**
     * Read once at class load. If the lookup gives null, the concat calls on the following lines
     * throw and class initialization fails, so the property must be set before this class is first
     * used.
     */
    public static final String HOMEDIR = PasstrixliteUtil.getSystemProperty("server.home");
    /**
     * Every path here ends with File.separator so callers can append a file name directly, giving
     * <home>/webapps/<product home directory>/.
     */
    public static final String WEBAPPS_ROOT_DIR = HOMEDIR.concat(File.separator).concat("webapps").concat(File.separator).concat(ProductUtil.getHomeDirectory()).concat(File.separator);
    /**
     * Built on WEBAPPS_ROOT_DIR, which must therefore be declared above it; the result is <webapps
     * root>themes/passtrix/images/.
     */
    public static final String IMAGES_DIR = WEBAPPS_ROOT_DIR.concat("themes").concat(File.separator).concat("passtrix").concat(File.separator).concat("images").concat(File.separator);
    public static final String AGENTDIR = HOMEDIR.concat(File.separator).concat("agent").concat(File.separator);
    public static final String CONFDIR = HOMEDIR.concat(File.separator).concat("conf").concat(File.separator);


    public static final String ADMIN = "Administrator";
    public static final String PASSADMIN = "Password Administrator";
    public static final String AUDITOR = "Password Auditor";
    public static final String USER = "Password User";
    /**
     * Ten hex color strings, so valid indexes run from 0 to 9.
     */
    public static final String[] COLORCODEFORROLENAMES = {"#5e4fa2", "#f01c4e", "#ff4005", "#fd8f24", "#febd04", "#b8d521", "#69c95b", "#66c2a5", "#3288bd", "#5e4fa2"};

    public static final String WEBACCOUNT = "Web Accounts";
    public static final String BANKING = "Banking";
    public static final String CREDITCARDS = "Credit Cards";
    public static final String CONTACTS = "Contacts";
    public static final String DEFAULTGROUP = "Default Group";


    public static final String READONLY = "readonly";
    public static final String READWRITE = "readwrite";
    public static final String COMPLETE = "complete";

    /**
     * Migration and upgrade flag names. Unlike the constants above they are not final, so any code
     * can reassign them.
     */
    public static String mysql_pgsql_migration = "MYSQL_PGSQL_MIGRATION";
    public static String mysql_mssql_migration = "MYSQL_MSSQL_MIGRATION";
    public static String pgsql_mssql_migration = "PGSQL_MSSQL_MIGRATION";
    public static String ppm_update = "PPM_UPDATE";
    public static String pmp_build_installed = "PMP_BUILD_INSTALLED";
    public static String use_msp_super_admin_as_super_admin_for_all_org = "USE_MSP_SUPER_ADMIN_AS_SUPER_ADMIN_FOR_ALL_ORG";

    /**
     * Assigned exactly once in the static block below. Because the field is final, the compiler
     * requires that block to set it on every path.
     */
    public static final List<String> TEMPLATE_TABLE_HAVING_INDIVIDUAL_INSTANCES;

    static {
        // An ArrayList copy is needed because the list from Arrays.asList alone is fixed-size and
        // would throw on the add calls that follow.
        List<String> tempList = new ArrayList(Arrays.asList("Ptrx_OrgRecordedSessionInfo", "Ptrx_OrgUserSessions", "Ptrx_OrgUserAudit", "PTRX_ORGAUTOLOGONSESSIONMAPPER", "PTRX_ORGSESSIONSUMMARY", "Ptrx_OrgRecordedSessionExtraInfo", "Ptrx_OrgUserRemoteSessionMapping"));
        tempList.add("Ptrx_OrgWindowsSessionId");
        // isPAM() is checked only here, during class load, so later edition changes do not alter
        // the list. Without PAM the list holds 8 table names; when both checks pass, 5 more are
        // appended.
        if (FeatureEditionMapper.isPAM()) {
            tempList.addAll(Arrays.asList("PAM_OrgSessionEventMappings", "PAM_OrgAgentSessionMappings", "PAM_OrgSessionEvents"));
        }
        if (FeatureEditionMapper.isPAM()) {
            tempList.add("AMP_ORGWEBSITERECORDEDSESSIONINFO");
            tempList.add("PAM_OrgRemoteConnectRecordingSessionInfo");
        }
        // Wrapped read-only so callers cannot add or remove names. The wrapper is a view over
        // tempList, which nothing else references once this block ends.
        TEMPLATE_TABLE_HAVING_INDIVIDUAL_INSTANCES = Collections.unmodifiableList(tempList);
    }

    /**
     * Four query scopes. Code that switches on them must handle each constant, and the ordinals
     * ALL=0 through USERGROUP=3 shift if the constants are reordered.
     */
    public enum MSPManagerQueryLevel {
        ALL,
        ACCOUNT_MANAGER,
        USER,
        USERGROUP
    }

    /**
     * Arrays.asList returns a fixed-size list: set() works, but add and remove throw
     * UnsupportedOperationException, so the list cannot grow at runtime.
     */
    public static final List<String> MANAGED_MSP_VIEWNAME_LIST = Arrays.asList("UsersPasswordNotChanged", "InactiveUserList", "DummyInactiveUserList", "AdminUserList", "XlsAdminUserList", "AuditUserList",
            "XlsAuditUserList", "SuperAdminUserList", "XlsSuperAdminUserList", "SuperAdminUserListReport", "XlsUserImportedFromAD", "XlsUserImportedFromADDummyNERC", "XlsUserImportedFromAzureAD", "XlsUserImportedFromAzureADDummyNERC",
            "XlsUserImportedFromLDAP", "XlsUserImportedFromLDAPDummyNERC", "ChooseUserReport", "Dummy2UserAccessReportUserList", "DummyUserAccessReportUserList",
            "PciUserDetaiList", "PciUsersForPasswordChanged", "UserAccessReportUserList", "UserAccessReportUserListDummy1",
            "UserAccessReportUserListDummyISO", "UserActivityUserList", "UserActivityUserListForPdf", "UsersWithRole", "UsersWithRoleDummyNERC", "ResGrpSharedUsersList",
            "XlsResGrpSharedUsersList", "RoleBasedUserList", "UserAccessReportUserListDummy3", "SuperAdminAlertList", "ResourceToUserSharedFilterTable", "ResourceGroupToUserSharedFilterTable", "AccountToUserSharedFilterTable",
            "BulkResourceToUserGroupSharedTable", "BulkResourceGroupToUserGroupSharedTable", "BulkAccountToUserGroupSharedTable", "BulkResourceGroupToUserSharedTable", "BulkAccountToUserSharedTable",
            "BulkResourceToUserSharedTable", "WebUserReportList", "WebAndRestUserReportList", "UserLoggedInDetail", "UnGroupedUserList", "SuperAdminUserLoggedIn", "RoleBasedUserLoggedIn",
            "EnableAuthTable", "ChangeRolesTable", "RestApiUserListReport", "BlockRestApiAccessTable", "EnableDisableSdkAccessTable", "AddUserGroup",
            "UserListTable", "UserListToggleTable", "UserNotifyTable", "UserListBulkNotifyTable");

    /**
     * Each constant carries a string in value. All values equal the constant's own name except
     * REPLICATE_AUDIT_DATEFORMAT_SETTINGS, so code that stores or matches these keys must use
     * value rather than name() to get consistent strings.
     */
    public enum ReplicationConstants {
        REPLICATE_USERGROUP("REPLICATE_USERGROUP"),
        REPLICATE_USERGROUP_SETTINGS("REPLICATE_USERGROUP_SETTINGS"),
        REPLICATE_RESOURCEGROUP("REPLICATE_RESOURCEGROUP"),
        REPLICATE_RESOURCEGROUP_SHARE("REPLICATE_RESOURCEGROUP_SHARE"),
        REPLICATE_ADDITIONAL_FIELDS("REPLICATE_ADDITIONAL_FIELDS"),
        REPLICATE_ROLE("REPLICATE_ROLE"),
        REPLICATE_ROLE_CONFLICT("REPLICATE_ROLE_CONFLICT"),
        REPLICATE_RESOURCETYPE("REPLICATE_RESOURCETYPE"),
        REPLICATE_PASSWORD_RESET_LISTENER("REPLICATE_PASSWORD_RESET_LISTENER"),
        REPLICATE_PASSWORDPOLICY("REPLICATE_PASSWORDPOLICY"),
        REPLICATE_PASSWORDPOLICY_DEFAULT("REPLICATE_PASSWORDPOLICY_DEFAULT"),
        REPLICATE_AUDIT_OPERATIONTYPE_SETTINGS("REPLICATE_AUDIT_OPERATIONTYPE_SETTINGS"),
        REPLICATE_AUDIT_PURGE_SETTINGS("REPLICATE_AUDIT_PURGE_SETTINGS"),
        REPLICATE_AUDIT_NOTIFICATION_CONFIGURATION("REPLICATE_AUDIT_NOTIFICATION_CONFIGURATION"),
        /**
         * Here value is REPLICATE_AUDIT_DATEFORMAT while name() is
         * REPLICATE_AUDIT_DATEFORMAT_SETTINGS, so passing a stored value to valueOf would throw
         * for this constant.
         */
        REPLICATE_AUDIT_DATEFORMAT_SETTINGS("REPLICATE_AUDIT_DATEFORMAT"),
        REPLICATE_RESOURCETYPE_DBATTR("REPLICATE_RESOURCETYPE_DBATTR"),
        REPLICATE_SESSION_REC_STORAGE("REPLICATE_SESSION_REC_STORAGE"),
        REPLICATE_WIN_LOC_ACC_LOGIN_RESTRICTION("REPLICATE_WIN_LOC_ACC_LOGIN_RESTRICTION");
        /**
         * Public and final: the constructor sets it once per constant, and callers read it
         * directly without a getter.
         */
        public final String value;

        private ReplicationConstants(String value) {
            this.value = value;
        }
    }

    /**
     * A plain string key, separate from the numeric MSPORGID above.
     */
    public static final String ORGID = "ORGID";

}
