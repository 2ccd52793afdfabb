package com.adventnet.passtrix.role.constants;

/**
 * Holds permission names as String constants. Each one is set from a literal, so it is a
 * compile-time constant that javac copies into every class that uses it. After changing a value,
 * recompile every caller, or it keeps the old string. Compare with equals, which is
 * case-sensitive: "MssqlDB" does not equal "MSSQLDB". Only literal-to-literal references are
 * guaranteed to share one interned instance, so a name read at run time can fail an == check.
 */
public class FeatureRoleNames
{
    /**
     * Declared before ACCESSCONTROL, which is fine because literal constants are resolved at
     * compile time and none depends on another's initialization. "AccessControl" prefixes this
     * value and the Authorize, Bulk, Transfer and LSP values.
     */
    public static final String ACCESSCONTROL_BASIC = "AccessControl_Basic";
    public static final String ACCESSCONTROL = "AccessControl";
    public static final String ACCESSCONTROL_AUTHORIZE = "AccessControl_Authorize";
    public static final String ACCESSCONTROL_BULK = "AccessControl_Bulk";
    public static final String ACCESSCONTROL_TRANSFER = "AccessControl_Transfer";

    /**
     * The values beginning "ActiveDirectory_" are the Sync, Resource_Sync and Import forms.
     * "Resource_Import_ActiveDirectory" ends with this value rather than beginning with it.
     */
    public static final String ACTIVEDIRECTORY    = "ActiveDirectory";
    public static final String ACTIVEDIRECTORY_SYNC    = "ActiveDirectory_Sync";
    public static final String ACTIVEDIRECTORY_RESOURCE_SYNC    = "ActiveDirectory_Resource_Sync";
    public static final String ACTIVEDIRECTORY_IMPORT    = "ActiveDirectory_Import";
    public static final String ADMIN_TITLE_TAB = "Admin_Title_Tab";

    public static final String ALLUSERS    = "AllUsers";

    public static final String API_REST_API = "API_REST_API";

    /**
     * The values beginning "Audit_" are Resource, User, Task, Configure, Connection and Report.
     * "AuditScope" and "AuditPTAProcess" start with "Audit" but not "Audit_", so the two prefix
     * forms select different sets.
     */
    public static final String AUDIT = "Audit";
    public static final String AUDIT_RESOURCE = "Audit_Resource";
    public static final String AUDIT_USER = "Audit_User";
    public static final String AUDIT_TASK = "Audit_Task";

    public static final String AUDIT_CONFIGURE = "Audit_Configure";
    public static final String AUDITSCOPE    = "AuditScope";//It is present at resource level called as Resource Scope

    //Auto Logon Role
    //This is used to filter out resources in Personal and Account Add
    //It also filters out AutoLogon button in Account
    //It also filters out resources to launch auto logon in Resources Tab
    public static final String AUTOLOGON    = "AutoLogon";

    public static final String AUTOLOGON_BULK = "AutoLogon_Bulk";

    //If this permission is disabled, autologon tab in account will be hidden
    public static final String AUTOLOGON_TAB = "AutoLogon_Tab";

    //If this permission is disabled, then windows resources will not be shown in Personal,Account  Add as well as in resources inside Auto Logon page in Resources Tab.
    public static final String AUTOLOGON_WINDOWS = "AutoLogon_Windows";

    //If this permission is disabled, then MSSQL resources will not be shown in Personal,Account  Add as well as in resources inside Auto Logon page in Resources Tab.
    public static final String AUTOLOGON_SQL = "AutoLogon_SQL";

    /**
     * "AutoLogonHelper" begins with "AutoLogon" but not "AutoLogon_". It falls outside an
     * "AutoLogon_" prefix test, while the Bulk, Tab, Windows, SQL and OwnManaged values fall
     * inside.
     */
    public static final String AUTOLOGONHELPER    = "AutoLogonHelper";

    public static final String AUTOLOGON_RESOURCE_OWNMANAGED    = "AutoLogon_Resource_OwnManaged";

    public static final String AUTOLOGON_RESOURCEGROUP_OWNMANAGED = "AutoLogon_ResourceGroup_OwnManaged";

    public static final String AZUREAD = "AzureAD";

    public static final String BROWSERADDON    = "BrowserAddon";

    public static final String CHANGEUSERROLES    = "ChangeUserRoles";

    public static final String VIEWCOMMAND    = "ViewCommand";
    public static final String MANAGECOMMAND    = "ManageCommand";

    public static final String CONFIGURESSLSETTING   = "ConfigureSSLSetting";

    public static final String CUSTOMREPORT    = "CustomReport";

    public static final String CUSTOMRENCRYPTIONDECRYPTION    = "CustomEncryptionDecryption";

    /**
     * The value uses "BackUp" with a capital U, so equals will not match "DBBackup".
     */
    public static final String DBBACKUP    = "DBBackUp";

    public static final String DISCOVERY    = "Discovery";

    /**
     * "DashboardSettings" starts with "Dashboard" but not "Dashboard_". "Dashboard_Ssh" and
     * "Dashboard_Ssl" start with both.
     */
    public static final String DASHBOARD    = "Dashboard";

    public static final String EVENTLOGGING    = "EventLogging";

    /**
     * "ExportPassword" prefixes the Basic, EncrytedHTML, EncrytedHTML_Schedule and Settings
     * values. "ExportReportPassword", declared further down, does not start with it.
     */
    public static final String EXPORTPASSWORD    = "ExportPassword";

    /**
     * If this role is disbaled, then only download files based on the encryption will be shown at download section.
     * Also, export passwords option will be removed from export all jobs
     */
    public static final String EXPORTPASSWORD_BASIC    = "ExportPassword_Basic";

    /**
     * "ExportPassword_EncrytedHTML_Schedule" begins with this value, so a prefix test on it
     * includes the schedule permission.
     */
    public static final String EXPORTPASSWORD_ENCRYTEDHTML = "ExportPassword_EncrytedHTML";

    /**
     * Controls add or edit of schedule
     */
    public static final String EXPORTPASSWORD_ENCRYTEDHTML_SCHEDULE = "ExportPassword_EncrytedHTML_Schedule";

    /**
     * If this role is disabled, then Export passwords section will be hidden from application settings page
     */
    public static final String EXPORTPASSWORD_SETTINGS = "ExportPassword_Settings";

    public static final String FAILOVERSERVICE    = "FailoverService";

    public static final String HELPDESKINTEGRATION    = "HelpDeskIntegration";

    public static final String HIGHAVAILABILITY    = "HighAvailability";

    public static final String KEYROTATION    = "KeyRotation";

    /**
     * "LandingServer" is a prefix of "LandingServer_Report".
     */
    public static final String LANDINGSERVER =  "LandingServer";

    public static final String LANDINGSERVER_REPORT =  "LandingServer_Report";

    /**
     * "LDAPServer" is a prefix of "LDAPServer_Sync". "User_Import_LDAP" ends with LDAP instead.
     */
    public static final String LDAPSERVER =  "LDAPServer";
    public static final String LDAPSERVER_SYNC =  "LDAPServer_Sync";

    public static final String LICENSE    = "License";

    public static final String MAILTEMPLATE    = "MailTemplate";

    /**
     * Controls editing of mail server settings(i.e the where from) and not mail notification templates i.e (the what and when )
     */
    public static final String MAIL_SERVER_SETTINGS = "Mail_Server_Settings";

    public static final String MESSAGEBOARD    = "MessageBoard";

    public static final String MOBILEACCESS    = "MobileAccess";

    /**
     * "MSPOrg" prefixes the Manage, Approve, Add_Managers and ReplicateSettings values.
     */
    public static final String MSPORG    = "MSPOrg";
    public static final String MSPORG_MANAGE = "MSPOrg_Manage";
    public static final String MSPORG_APPROVE = "MSPOrg_Approve";

    public static final String MSPORG_ADD_MANAGERS = "MSPOrg_Add_Managers";

    /**
     * Controls replication of settings from MSP Org to User Org
     */
    public static final String MSPORG_REPLICATESETTINGS = "MSPOrg_ReplicateSettings";

    /**
     * The value is "MssqlDB", which differs in case from the constant name.
     */
    public static final String MSSQLDB    = "MssqlDB";

    public static final String PASSWORDAGENT    = "PasswordAgent";

    public static final String MANAGEAGENTS    = "ManageAgents";

    public static final String PASSWORDMANAGEMENTAPI    = "PasswordManagementAPI";

    public static final String PASSWORDNOTIFICATION    = "PasswordNotification";

    /**
     * "PasswordPolicy" is a prefix of "PasswordPolicy_Bulk".
     */
    public static final String PASSWORDPOLICY    = "PasswordPolicy";

    public static final String PASSWORDPOLICY_BULK    = "PasswordPolicy_Bulk";

    /**
     * Defines the password resetability permission (password engine permission)
     */
    public static final String PASSWORDRESET_BASIC    = "PasswordReset_Basic";

    /**
     * All the basic check types which are virtual (aka which are related to lite certificate types) will be filtered out
     */
    public static final String PASSWORDRESET_BASIC_LITECERTIFICATETYPE    = "PasswordReset_Basic_LITECertificateType";

    /**
     * "PasswordReset_Basic" is a prefix of "PasswordReset_Basic_LITECertificateType", so a prefix
     * test on PASSWORDRESET_BASIC matches both.
     */
    public static final String PASSWORDRESET_BULK    = "PasswordReset_Bulk";
    /**
     * Resets password while doing access control operation and within the application. Does not control LPR types or any lite certificate types as they provide resetability by their own
     */
    public static final String PASSWORDRESET_REMOTE    = "PasswordReset_Remote";

    /**
     * This value, "PasswordResetPlugin" and "PasswordResetListener_Custom" begin with
     * "PasswordReset" but lack the underscore that the Basic, Bulk, Remote and Schedule values
     * carry.
     */
    public static final String PASSWORDRESETLISTENER    = "PasswordResetListener";

    public static final String PASSWORDRESETPLUGIN    = "PasswordResetPlugin";

    /**
     * Related to custom password reset only
     */
    public static final String PASSWORDRESETLISTENER_CUSTOM    = "PasswordResetListener_Custom";

    public static final String PASSWORDRESET_SCHEDULE    = "PasswordReset_Schedule";

    /**
     * "PasswordVerification" prefixes its Basic and Report values.
     */
    public static final String PASSWORDVERIFICATION    = "PasswordVerification";

    public static final String PASSWORDVERIFICATION_BASIC    = "PasswordVerification_Basic";

    public static final String PASSWORDVERIFICATION_REPORT    = "PasswordVerification_Report";

    public static final String PERSONAL    = "Personal";

    /**
     * Generic category permission for Application Settings page in Admin Tab. The application settings category functionality  fundamentally requires this category permission
     */
    public static final String PMPSETTINGS = "PMPSettings";

    /**
     * Mainly controls account delete(admin) from account list, update resource to Personal and updating personal fav to normal fav
     */
    public static final String PMPSPECIFICTABS_BASIC = "PMPSpecificTabs_Basic";

    /**
     * Controls both normal fav and personal fav
     */
    public static final String PMPSPECIFICTABS_GROUPS = "PMPSpecificTabs_Groups";

    public static final String PRIVATEKEY_BULK =  "PrivateKey_Bulk";

    public static final String PROXYSETTING    = "ProxySetting";

    public static final String QUERYREPORT    = "QueryReport";

    public static final String RADIUSSERVER = "RadiusServer";

    public static final String REMOTESESSIONRECORDING_BULK = "RemoteSessionRecording_Bulk";

    public static final String REMOTESESSIONRECORDING_WINDOWS   = "RemoteSessionRecording_Windows";

    /**
     * "RemoteSessionRecording" prefixes the Bulk, Windows, Configure_Global, Delete and
     * Configure_OwnManaged values. Active, Join and Termination begin "RemoteSession" without
     * "Recording", and the file transfer value begins "RemoteSession_".
     */
    public static final String REMOTESESSIONRECORDING = "RemoteSessionRecording";

    public static final String REMOTESESSIONRECORDING_CONFIGURE_GLOBAL = "RemoteSessionRecording_Configure_Global";

    public static final String REMOTESESSIONRECORDING_DELETE = "RemoteSessionRecording_Delete";

    public static final String REMOTESESSIONRECORDING_CONFIGURE_OWNMANAGED    = "RemoteSessionRecording_Configure_OwnManaged";

    /**
     * Controls the active session tab and download of active connection
     */
    public static final String REMOTESESSIONACTIVE = "RemoteSessionActive";

    /**
     * Controls joining to the active remote session
     */
    public static final String REMOTESESSIONJOIN = "RemoteSessionJoin";

    /**
     * Controls uploads and download of files and uploadsetup and uploadlogon file
     */
    public static final String REMOTESESSIONFILETRANSFER = "RemoteSession_FileTransfer";

    /**
     * Controls terminating the active remotesession
     */
    public static final String REMOTESESSIONTERMINATION = "RemoteSessionTermination";

    public static final String REPORT_ACCESSCONTROLREPORT    = "Report_AccessControlReport";

    /**
     * Mainly controls the favourite view folder
     */
    public static final String REPORT_BASIC_UTILS = "Report_Basic_Utils";

    /**
     * Controls resource search, lock/unlock, mail export, save all as pdf, filter,
     * this role is used for Filtering Resource based report
     */
    public static final String REPORT_BASIC_UTILS_RESOURCE = "Report_Basic_Utils_Resource";


    /**
     * This role is used for Filtering resource groupbased report
     */
    public static final String REPORT_BASIC_UTILS_RESOURCEGROUP = "Report_Basic_Utils_ResourceGroup";

    public static final String REPORT_GDPRREPORT    = "Report_GDPRReport";

    /**
     * "Report_PasswordReport" is not a prefix of the other "Report_Password..." values, since they
     * continue with another word before "Report".
     */
    public static final String REPORT_PASSWORDREPORT = "Report_PasswordReport";

    public static final String REPORT_USERREPORT = "Report_UserReport";

    public static final String REPORT_GENERALREPORT = "Report_GeneralReport";

    /**
     * The value ends in "AnalyticsReport", while the constant name ends in ANALYTICS.
     */
    public static final String REPORT_BEHAVIOURANALYTICS = "Report_BehaviourAnalyticsReport";

    public static final String REPORT_COMPLIANCEREPORT = "Report_ComplianceReport";

    public static final String REPORT_EXECUTIVEREPORT = "Report_ExecutiveReport";

    public static final String REPORT_ISO27001REPORT = "Report_ISO27001Report";

    public static final String REPORT_NERCREPORT = "Report_NERCReport";

    public static final String REPORT_PASSWORDACTIVITYREPORT = "Report_PasswordActivityReport";

    /**
     * This value plus "_Basic" gives the Basic value below. Expiry, Integrity and Inventory follow
     * the same pattern, so a prefix test on a full report value also matches its Basic form.
     */
    public static final String REPORT_PASSWORDCOMPLIANCEREPORT = "Report_PasswordComplianceReport";

    /**
     * Controls only the password compliance dashboard by filtering the permission for the reportchartname, custom view access and mapspercentreportchart
     */
    public static final String REPORT_PASSWORDCOMPLIANCEREPORT_BASIC = "Report_PasswordComplianceReport_Basic";

    public static final String REPORT_PASSWORDEXPIRYREPORT = "Report_PasswordExpiryReport";

    /**
     * Controls only the password Expiry dashboard by filtering the permission for the reportchartname, custom view access and mapspercentreportchart
     */
    public static final String REPORT_PASSWORDEXPIRYREPORT_BASIC = "Report_PasswordExpiryReport_Basic";

    public static final String REPORT_PASSWORDINTEGRITYREPORT = "Report_PasswordIntegrityReport";

    /**
     * Controls only the password Integrity dashboard by filtering the permission for the reportchartname, custom view access and mapspercentreportchart
     */
    public static final String REPORT_PASSWORDINTEGRITYREPORT_BASIC = "Report_PasswordIntegrityReport_Basic";

    public static final String REPORT_PASSWORDINVENTORYREPORT = "Report_PasswordInventoryReport";

    /**
     * Controls only the password Inventory dashboard by filtering the permission for the reportchartname, custom view access and mapspercentreportchart
     */
    public static final String REPORT_PASSWORDINVENTORYREPORT_BASIC = "Report_PasswordInventoryReport_Basic";

    public static final String REPORT_PCIREPORT = "Report_PciReport";

    public static final String REPORT_NISREPORT = "Report_NISReport";

    public static final String REPORT_LGPDREPORT = "Report_LGPDReport";

    public static final String REPORT_HIPAAREPORT = "Report_HIPAAReport";

    public static final String REPORT_DORAREPORT = "Report_DORAReport";

    public static final String REPORT_UNGROUPEDPASSWORDSREPORT = "Report_UngroupedPasswordsReport";

    public static final String REPORT_UNGROUPEDUSERSREPORT = "Report_UngroupedUsersReport";

    public static final String REPORT_USERACCESSREPORT = "Report_UserAccessReport";

    public static final String REPORT_USERACTIVITYREPORT = "Report_UserActivityReport";

    /**
     * Controls creating of users in userdetailsviews and followuser in userviews, and also viewing of userdetails
     */
    public static final String REPORT_USER = "Report_User";

    /**
     * "Report_User", the value of REPORT_USER above, is a prefix of this value. It is also a
     * prefix of "Report_UserReport", "Report_UserAccessReport" and "Report_UserActivityReport", so
     * only an exact match isolates REPORT_USER.
     */
    public static final String REPORT_USERGROUP = "Report_UserGroup";

    /**
     * "Report_Utils" is a prefix of the Password_Dashboard, User_Dashboard, Connection_Dashboard
     * and AMP values. It is not a prefix of the three "Report_Basic_Utils..." values, which put
     * Basic before Utils.
     */
    public static final String REPORT_UTILS = "Report_Utils";

    /**
     * Controls showing View Dashboard in Saved Task Menu
     */
    public static final String REPORT_UTILS_PASSWORD_DASHBOARD = "Report_Utils_Password_Dashboard";

    /**
     * Controls showing UserView templates in the user report in some ways where the templates are listed and not when listed separately in the saved task menu
     */
    public static final String REPORT_UTILS_USER_DASHBOARD = "Report_Utils_User_Dashboard";


    /**
     * General permission for viewing the Resource Tab (i.e  category permission). The resource tab functionality  fundamentally requires this category permission
     */
    public static final String RESOURCE = "Resource";

    /**
     * Controls adding of
     * 1. Resources
     * 2. Resources from ResourceGroup,
     * 3. Resources Resources actions accounts
     * 4. Similar Resources
     * 5. Duplicate Resources
     * 6. Import resources and passwords
     */
    public static final String RESOURCE_ADD    = "Resource_Add";

    public static final String RESOURCE_COPY    = "Resource_Copy";

    public static final String RESOURCE_CUSTOMIZE    = "Resource_Customize";

    public static final String RESOURCE_DELETE = "Resource_Delete";

    public static final String RESOURCE_DISCOVER = "Resource_Discover";

    /**
     * "Resource_Edit" is a prefix of "Resource_Edit_Bulk", so a prefix test on the edit value
     * includes the bulk one.
     */
    public static final String RESOURCE_EDIT    = "Resource_Edit";

    public static final String RESOURCE_DISABLE    = "Resource_Disable";

    public static final String RESOURCE_EDIT_BULK    = "Resource_Edit_Bulk";

    /**
     * This value starts with "Account_", not "UserAccount_" or "Resource_", so no prefix of the
     * other account or resource values matches it.
     */
    public static final String ACCOUNT_EDIT_BULK    = "Account_Edit_Bulk";

    /**
     * "Resource_Import" is a prefix of "Resource_Import_ActiveDirectory".
     */
    public static final String RESOURCE_IMPORT    = "Resource_Import";

    public static final String RESOURCE_IMPORT_ACTIVEDIRECTORY  = "Resource_Import_ActiveDirectory";

    /**
     * "Resource_Share_WithUser" is a prefix of "Resource_Share_WithUserGroup", so a prefix match
     * on this value catches both.
     */
    public static final String RESOURCE_SHARE_WITHUSER    = "Resource_Share_WithUser";

    public static final String RESOURCE_SHARE_WITHUSERGROUP    = "Resource_Share_WithUserGroup";

    /**
     * Controls the Transfer Ownership option in Resource List View
     * No need to check for this, when there is no SelectedResource and reaches for MoveAccount
     * In Resource Group all actions are single type
     * Done through AccountTransfer in both Move and Transfer Ownership
     */
    public static final String RESOURCE_TRANSFEROWNERSHIP    = "Resource_TransferOwnership";

    /**
     * Controls Account, SharedAccounts & ResourceProperties Tab & Resources under users/groups/roleaccount(...)
     */
    public static final String RESOURCE_TITLE_TAB = "Resource_Title_Tab";

    /**
     * "ResourceGroup", "ResourceType" and "ResourceTrash" start with "Resource" but not
     * "Resource_". A test on "Resource" alone therefore mixes them with the Resource_ values.
     */
    public static final String RESOURCEGROUP    = "ResourceGroup";

    public static final String RESOURCEGROUP_ADD    = "ResourceGroup_Add";

    public static final String RESOURCEGROUP_DELETE    = "ResourceGroup_Delete";

    public static final String RESOURCEGROUP_EDIT    = "ResourceGroup_Edit";

    /**
     * "ResourceGroup_Share_WithUser" is a prefix of "ResourceGroup_Share_WithUserGroup", so a
     * prefix match on this value catches both.
     */
    public static final String RESOURCEGROUP_SHARE_WITHUSER    = "ResourceGroup_Share_WithUser";

    public static final String RESOURCEGROUP_SHARE_WITHUSERGROUP    = "ResourceGroup_Share_WithUserGroup";

    /**
     * Controls the Transfer Ownership option in Group View
     * If no perm in actionengine then Custom Action will be removed, if not allowed then list of resources in group will be hidden
     */
    public static final String RESOURCEGROUP_TRANSFEROWNERSHIP    = "ResourceGroup_TransferOwnership";

    /**
     * "ResourceType" is a prefix of "ResourceType_Bulk". The two DBAttributes values end with it
     * instead.
     */
    public static final String RESOURCETYPE    = "ResourceType";

    public static final String RESOURCETYPE_BULK    = "ResourceType_Bulk";

    public static final String ROLECUSTOMIZATION    = "RoleCustomization";

    /**
     * Controls the Single Sign On tab in Admin Tab
     */
    public static final String SAMLSINGLESIGNON    = "SAMLSingleSignOn";

    /**
     * "ScheduledTasks" and "ScheduleManagement" share only "Schedule", and neither is a prefix of
     * the other.
     */
    public static final String SCHEDULEDTASKS    = "ScheduledTasks";

    public static final String SCHEDULEMANAGEMENT    = "ScheduleManagement";

    /**
     * Controls search box in the notification sidepanel and also the page accessed through search_lup path
     */
    public static final String SEARCH = "Search";

    public static final String SECURITY_SCORE    = "Security_Score";

    public static final String SERVICEACCOUNTS    = "ServiceAccounts";

    /**
     * "Share" is a prefix of "Share_WithUser" and "Share_WithUserGroup". It also appears inside
     * "SSLShare" and the "..._Share_..." values, so a contains test reaches far beyond this
     * family.
     */
    public static final String SHARE    = "Share";

    /**
     * "Share_WithUser" is a prefix of "Share_WithUserGroup", so a startsWith test on this value
     * also matches the group permission. Only equals tells the two apart.
     */
    public static final String SHARE_WITHUSER    = "Share_WithUser";

    public static final String SHARE_WITHUSERGROUP    = "Share_WithUserGroup";

    public static final String SMARTCARD    = "SmartCard";

    //Necessary actions for ssh key menu are grouped under this category role
    public static final String SSHKEY = "SSHKey";

    //The below mentioned role is used to control the following actions :
    //1. Checkbox sshkeymanagement form visibility
    //2. Auto Rotation scheduletasksetting form visibilty
    //3. Auto Distribute Key settings visibility
    public static final String SSHKEY_MANAGE = "SSHKey_Manage";

    public static final String SSLCERTIFICATE = "SSLCertificate";
    /**
     * "Pki_Kubernetes" is not "Kubernetes", the value of CONTAINER_PLATFORMS_KUBERNETES. The two
     * kubernetes constants declared after that one hold "Manage_Clusters" and
     * "Secret_Association", with no kubernetes word in either value.
     */
    public static final String PKI_KUBERNETES = "Pki_Kubernetes";


    /**
     * Controls the seconadary tabs of Admin Tab and also the contained tabs inside them
     * 1. Application Settings
     * 2. Manage Users
     * 3. Manage Roles
     * 4. Copy Role
     * 5. Manage Groups
     * 6. User Status Change Configurator
     * 7. User Resources Re-Assignment
     * 8. Associator
     * 9. Approval
     * 10. Custom Fields
     * 11. Selected resources
     * 12. Discovered Resources
     * 13. Auto Link Resources
     * 14. USer Status Synchronizer
     * 15. Import Entries
     */
    public static final String SUPPORT    = "Support";

    //Generic(Main) category level permission controlling following main categories and sub categories contained within them
    public static final String TWOFACTOR    = "TwoFactor";

    /**
     * Each two-factor Basic value is the full value plus "_Basic": "TwoFactor_RSA" + "_Basic"
     * gives "TwoFactor_RSA_Basic". A prefix test on a full value therefore also matches its Basic
     * form.
     */
    public static final String TWOFACTOR_EMAIL = "TwoFactor_Email";

    public static final String TWOFACTOR_RSA = "TwoFactor_RSA";

    public static final String TWOFACTOR_PHONEFACTOR    = "TwoFactor_PhoneFactor";

    public static final String TWOFACTOR_RADIUS = "TwoFactor_Radius";

    public static final String TWOFACTOR_GOOGLEAUTH = "TwoFactor_GoogleAuth";

    /**
     * This value differs from "TwoFactor_SMSAuth", the value of TWOFACTOR_SMSAUTH, only by "OTP".
     * Neither is a prefix of the other.
     */
    public static final String TWOFACTOR_SMSOTPAUTH = "TwoFactor_SMSOTPAuth";

    public static final String TWOFACTOR_DUO = "TwoFactor_DUO";

    /**
     * This value ends in upper-case "YUBIKEY", and its Basic form keeps that case; equals must
     * match it exactly.
     */
    public static final String TWOFACTOR_YUBIKEY = "TwoFactor_YUBIKEY";

    /**
     * Lite 2fa permissions.
     */
    public static final String TWOFACTOR_GOOGLEAUTH_BASIC = "TwoFactor_GoogleAuth_Basic";

    public static final String TWOFACTOR_RSA_BASIC = "TwoFactor_RSA_Basic";

    public static final String TWOFACTOR_DUO_BASIC = "TwoFactor_DUO_Basic";

    public static final String TWOFACTOR_YUBIKEY_BASIC = "TwoFactor_YUBIKEY_Basic";

    public static final String TWOFACTOR_MSAUTHENTICATOR = "TwoFactor_MSAuthenticator";

    public static final String TWOFACTOR_ONEAUTHENTICATOR = "TwoFactor_OneAuthenticator";

    public static final String TWOFACTOR_ORACLEAUTHENTICATOR = "TwoFactor_OracleAuthenticator";

    public static final String TWOFACTOR_MSAUTHENTICATOR_BASIC = "TwoFactor_MSAuthenticator_Basic";

    public static final String TWOFACTOR_ONEAUTHENTICATOR_BASIC = "TwoFactor_OneAuthenticator_Basic";

    public static final String TWOFACTOR_ORACLEAUTHENTICATOR_BASIC = "TwoFactor_OracleAuthenticator_Basic";

    public static final String TWOFACTOR_OKTAVERIFY = "TwoFactor_OKTAVerify";

    public static final String TWOFACTOR_OKTAVERIFY_BASIC = "TwoFactor_OKTAVerify_Basic";

    //basic(virtual)
    public static final String TWOFACTOR_SMSAUTH = "TwoFactor_SMSAuth";


    /**
     * To control general tab related permission and hide users tab
     */
    public static final String USER_TITLE_TAB = "User_Title_Tab";

    /**
     * Controls actions like
     * 1. ResourceSearch in CreateUser
     * 2. Sending Invitation
     * 3. Entering Secondary Password for Approval
     * 4. Entering mailid for Forgot Password
     * 5. Editing of username while creation user
     * 6. Adding users from AD/AZUREAD/LDAP/Usergroup/External Users
     * 7. Launching user details panel in user list and clicking on created by user
     * 8. Displaying of RoleType Dropdown under advanced tab in CreateUser
     */
    public static final String USER    = "User";

    /**
     * This role is used for restricting luanching of Create User Panel and SelfSignUp Page and controlling importuser in adimport and Adcreaet New action
     * It is also used for controlling non admin resourceadd as admin user
     */
    public static final String USER_ADD    = "User_Add";

    /**
     * Controls creating of apiuser and editing of apiuser detials and also tokendetails for the apiuser
     */
    public static final String USER_APIUSER_ADD = "User_APIUser_Add";

    public static final String USER_APIUSER_EDIT = "User_APIUser_Edit";

    public static final String USER_DELETE    = "User_Delete";

    public static final String USER_EDIT    = "User_Edit";

    /**
     * Generic permission for open user import(i.e  category permission) and only disabling this role will restrict this popup
     */
    public static final String USER_IMPORT    = "User_Import";

    public static final String USER_IMPORT_FILE = "User_Import_File";

    /**
     * "User_Import" is a prefix of all four import values. "User_Import_AD" is not a prefix of
     * "User_Import_AzureAD": after "User_Import_A" one continues with "D" and the other with "z".
     */
    public static final String USER_IMPORT_AD = "User_Import_AD";

    public static final String USER_IMPORT_AZUREAD = "User_Import_AzureAD";

    public static final String USER_IMPORT_LDAP = "User_Import_LDAP";

    /**
     * This role is used for controlling lock/unlock of rolemember (users and group) and rolegroup in roleview at resource login
     * This is used for controlling lock/unlock of group and users in user view
     * This role is used for controlling lock of users in restricting lock and unlock option of users when they try to lock users or try to lock group having users
     */
    public static final String USER_LOCK_UNLOCK = "User_Lock_UnLock";

    /**
     * Controls the SharedTransferOwnership option in Role View
     */
    public static final String USER_RESOURCE_TRANSFEROWNERSHIP    = "User_Resource_TransferOwnership";

    /**
     * "UserAccount", "UserGroup", "UserTrash" and "UserSessionsTermination" start with "User" but
     * not "User_". "User_Title_Tab", "User_Connection_Settings" and "User_Artificial_Intelligence"
     * do start with "User_".
     */
    public static final String USERACCOUNT    = "UserAccount";

    /**
     * Controls adding personal account while accessing import reswith csv or create new account
     */
    public static final String USERACCOUNT_ADD    = "UserAccount_Add";

    public static final String USERACCOUNT_COPY    = "UserAccount_Copy";

    public static final String USERACCOUNT_CUSTOMIZE    = "UserAccount_Customize";

    public static final String USERACCOUNT_DELETE    = "UserAccount_Delete";

    public static final String USERACCOUNT_DISCOVER    = "UserAccount_Discover";

    public static final String USERACCOUNT_EDIT    = "UserAccount_Edit";

    public static final String USERACCOUNT_MOVE    = "UserAccount_Move";

    /**
     * "UserAccount_Share_WithUser" is a prefix of "UserAccount_Share_WithUserGroup", so a prefix
     * match on this value catches both.
     */
    public static final String USERACCOUNT_SHARE_WITHUSER    = "UserAccount_Share_WithUser";

    public static final String USERACCOUNT_SHARE_WITHUSERGROUP    = "UserAccount_Share_WithUserGroup";

    /**
     * "UserGroup" prefixes the Add, Delete, Edit, ListUsers and Settings values.
     */
    public static final String USERGROUP     = "UserGroup";

    public static final String USERGROUP_ADD     = "UserGroup_Add";

    public static final String USERGROUP_DELETE     = "UserGroup_Delete";

    public static final String USERGROUP_EDIT     = "UserGroup_Edit";

    public static final String USERGROUP_LISTUSERS     = "UserGroup_ListUsers";

    /**
     * Export User Detials Controlled by the generic category level permission (usergroup)
     */
    public static final String USERGROUP_SETTINGS     = "UserGroup_Settings";

    public static final String WEBNOTIFICATION    = "WebNotification";

    public static final String SAFENETHSM =  "Safenet_HSM";

    public static final String CICD_INTEGRATION =  "CICD_Integration";

    /**
     * "ME_Integration", "ME_Analytics", "ME_ELA_Integration" and the value of ME_UEBA all begin
     * "ME_".
     */
    public static final String ME_INTEGRATION =  "ME_Integration";

    public static final String MFA = "MFA";

    public static final String MFA_BASIC = "MFA_Basic";

    /**
     * "Reset_MFA" does not start with "MFA", so it is outside an "MFA" prefix test, while
     * "MFA_Basic" is inside.
     */
    public static final String RESET_MFA = "Reset_MFA";

    public static final String AGENT_RESET_LISTENER =  "Agent_Reset_Listener";

    public static final String REMOTE_HOST =  "Remote_Host";

    /**
     * For checking only if certificate type and datatype is associated to the the credential
     */
    public static final String CONFIGURE_DB_ATTRIBUTES_RESOURCETYPE =  "Configure_DBAttributes_ResourceType";

    /**
     * This controls the visibilty of approve resception action and configure resource type form and also session based restriction for approving reception
     */
    public static final String APPROVE_CONFIGURE_DB_ATTRIBUTES_RESOURCETYPE =  "Approve_Edit_DBAttributes_ResourceType";

    /**
     * Unlike the two DBAttributes values above, this value has no "ResourceType" part, so a suffix
     * test on that word leaves it out.
     */
    public static final String MANAGE_JDBC_PROPERTIES =  "Manage_JDBC_Properties";//This is of resource type category properties actaully

    public static final String VULNERABILITY_INTEGRATION =  "Vulnerability_Integration";

    public static final String SIEM_INTEGRATION =  "SIEM_Integration";

    /**
     * The value is "Analytics". The "_BASIC" in the constant name has no counterpart in the
     * string.
     */
    public static final String ANALYTICS_BASIC =  "Analytics";

    public static final String ME_ANALYTICS =  "ME_Analytics";

    public static final String ME_UEBA =  "ME_Log360UEBA";

    /**
     * This is separate permission for importing datas to elastic search.
     */
    public static final String ME_ELA_INTEGRATION =  "ME_ELA_Integration";

    /**
     * This value begins with "AccessControl_", like the Basic, Authorize, Bulk and Transfer
     * values, though it is declared apart from them.
     */
    public static final String ACCESSCONTROL_LSP =  "AccessControl_LSP";

    public static final String RPA_INTEGRATION =  "RPA_Integration";

    public static final String MANAGE_APPLICATION_LIST =  "ManageApplicationList";

    /**
     * We use this as a high level permission for multi container platform support
     * Here category permission denotes that this category is meant for Container platform category
     */
    public static final String CONTAINER_PLATFORMS = "Container_Platforms";

    /**
     * Category permission for kubernetes alone
     */
    public static final String CONTAINER_PLATFORMS_KUBERNETES =  "Kubernetes";

    /**
     * Permission for kubernetes cluster management
     */
    public static final String KUBERNETES_MANAGE_CLUSTERS =  "Manage_Clusters";

    /**
     * Permission for kubernetes secret mapping to other resources
     */
    public static final String KUBERNETES_SECRET_ASSOCIATION =  "Secret_Association";

    public static final String SDK_CLIENT_MANAGEMENT =  "SDK_Client_Management";

    /**
     * Contains roles that controls Conditional Access
     * Controls
     * 1. Accessing Conditional Access Policy Add Page
     * 2. Accessing Conditional Access Policy  List Page
     * 3. Executing Non Basic Operation of Access Policy i.e actions like edit delete and enable disable .mostly all action
     */
    public static final String ACCESSPOLICY    = "AccessPolicy";

    /**
     * This value differs from "AccessControl_Authorize" in the middle word. "AccessPolicy" starts
     * with "Access" but not with "AccessControl".
     */
    public static final String ACCESSPOLICY_AUTHORIZE = "AccessPolicy_Authorize";

    /**
     * "Zero_Trust" is a prefix of "Zero_Trust_Basic".
     */
    public static final String ZERO_TRUST    = "Zero_Trust";

    public static final String ZERO_TRUST_BASIC    = "Zero_Trust_Basic";

    public static final String SSL_DISCOVERY    = "SSL_Discovery";

    public static final String AD_USER_CERTIFICATE    = "AD_User_Certificate";

    public static final String MS_CERTIFICATE_STORE = "MS_Certificate_Store";

    public static final String SMTP_CERTIFICATE    = "SMTP_Certificate";

    public static final String LINUX_CERTIFICATE      = "Linux_Certificate";

    /**
     * The value is "WindowsPathDiscovery", with no "Certificate" in it.
     */
    public static final String WINDOWSPATH_CERTIFICATE      = "WindowsPathDiscovery";

    public static final String AGENT_SSL_DISCOVERY      = "Agent_SSL_Discovery";

    public static final String AWS_SSL_DISCOVERY    = "AWS_SSL_Discovery";

    /**
     * "Mdm_Discovery" differs in case from "MDMIntegration" and "MDM_Report", so a case-sensitive
     * test on "MDM" misses it.
     */
    public static final String MDM_DISCOVERY      = "Mdm_Discovery";

    public static final String AZURE_DISCOVERY      = "Azure_Discovery";

    /**
     * The value is "DetailedAuditDiscovery". It contains no "Export" and does not begin with
     * "Audit_".
     */
    public static final String DETAILED_AUDIT_EXPORT      = "DetailedAuditDiscovery";

    // Certificate details Permission
    public static final String CREATE_ADD_CERTIFICATE    = "Create_Add_Ssl_Certificate";

    public static final String VIEW_SSL_CERTIFICATE   = "View_Ssl_Certificate";

    public static final String DEPLOY_CERTIFICATE         = "Deploy_Certificate";

    public static final String RENEW_CERTIFICATE        = "Renew_Certificate";

    public static final String EXPORT_CERTIFICATE        = "Export_Certificate";

    public static final String EXPORT_PRIVATE_KEY    = "Export_Private_Key";

    public static final String EDIT_CERTIFICATE     = "Edit_Certificate";

    /**
     * The value is "Kmp_Agent". "Windows" appears only in the constant name.
     */
    public static final String KMP_WINDOWS_AGENT     = "Kmp_Agent";

    public static final String DELETE_CERTIFICATE     = "Delete_Certificate";

    public static final String MARK_AS_ROOT   = "Mark_As_Root";

    public static final String IMPORT_KEY_ISSUER_CERTIFICATE    = "Import_Key_Issuer_For_Certificate";

    public static final String ROOT_CERTIFICATE    = "Root_Certificate";

    public static final String CREATE_GROUP    = "Create_Group";

    public static final String CERTIFICATE_GROUP    = "Certificate_Group";

    public static final String REDISCOVERY    = "Rediscovery";

    public static final String ADD_DEPLOYED_SERVER    = "Add_Deployed_Server";

    /**
     * The value is "View_password_ssl", lower case after the first word, and equals must match
     * that case.
     */
    public static final String VIEW_PRIVATE_KEY_PASSWORD_SSL    = "View_password_ssl";

    public static final String CERTIFICATE_HISTORY    = "Certificate_History";

    public static final String MORE_TAB_SSL    = "More_Tab_Ssl";

    /**
     * used at ssl pages and also at view cert
     */
    public static final String DO_SSL_VULNERABLE_SCAN    = "Do_Ssl_Vulnerable_Scan";

    // CSR Role

    public static final String CREATE_IMPORT_CSR  = "Create_Import_Csr";

    public static final String SIGN_CSR  = "Sign_Csr";

    public static final String DELETE_CSR = "Delete_Csr";

    public static final String VIEW_CSR    = "View_Csr";

    public static final String CSR_TEMPLATE = "Csr_Template";

    public static final String EXPORT_EMAIL_CSR = "Exort_Email_Csr";

    public static final String SHOW_PASSPHASE_CSR = "Show_Passphrase_Csr";

    //Certificate Sign Permission

    public static final String CERTIFICATE_REQUEST = "Certificate_Request";

    public static final String LETS_ENCRYPT = "LetsEncrypt";

    public static final String GODADDY = "GoDaddy";

    /**
     * The value is "SSL_Report". It is not a prefix of "SSL_Store_Report".
     */
    public static final String VIEW_MAIL_EXPORT_SSL_REPORTS    = "SSL_Report";

    //Scheduler
    public static final String ADD_SCHEDULE    = "Add_schedule";

    /**
     * Like the other scheduler values, this one uses lower-case "schedule", and equals must match
     * that case. "View_schedule" is also a prefix of "View_schedule_Audit", so a prefix test on
     * the view value includes the audit one.
     */
    public static final String EDIT_SCHEDULE  = "Edit_schedule";

    public static final String VIEW_SCHEDULE_AUDIT  = "View_schedule_Audit";

    public static final String VIEW_SCHEDULE  = "View_schedule";

    public static final String DELETE_SCHEDULE  = "Delete_schedule";

    public static final String ENABLE_DISABLE_SCHEDULE  = "Enable_Disable_schedule";

    //Pki Permission

    public static final String PKI_MANAGE  = "Pki_Manage";

    //Others
    public static final String SETTINGS  = "Settings";

    public static final String NOTIFICATION_SETTINGS  = "NotificationSettings";

    public static final String SSLVULNERABILITY  = "SSLVulnerability";

    /**
     * The value is "SDPIntegrationSettings", spelled out in full where the constant name has
     * INTEG.
     */
    public static final String SDP_INTEG_SETTINGS  = "SDPIntegrationSettings";

    public static final String MSCA_AUTO_RENEWAL  = "MSCAAutoRenewal";

    public static final String PURGE_AUDIT  = "PurgeAudit";

    public static final String SSLSTORE    = "SSLStore";

    public static final String DIGICERT    = "DigiCert";

    /**
     * "AWS" is a prefix of "AWS_SSL_Discovery", "AWS_Manage" and "AWS_Report".
     */
    public static final String AWS = "AWS";

    public static final String MSCA    = "MSCA";

    /**
     * The value begins "Global_", not "SSL", although the constant name begins GLOBALSSL.
     */
    public static final String GLOBALSSLMGMTSETTINGS = "Global_SSLMgmtSettings";

    public static final String TOOLS    = "Tools";

    public static final String SSLAUTOSYNCCHECK    = "SSL_AutoSyncCheck";

    /**
     * "Azure" is a prefix of "AzureAD", "Azure_Discovery", "Azure_Manage" and "Azure_Report", so a
     * prefix test on it mixes the directory value with the certificate ones.
     */
    public static final String AZURE    = "Azure";

    //scheduler role
    public static final String EXECUTE_NOW  = "Execute_now";

    public static final String SECTIGO    = "Sectigo";

    public static final String PRIVATE_CA    = "PrivateCA";

    public static final String TICKETING    = "Ticketing";

    public static final String GLOBALSIGN    = "GlobalSign";

    /**
     * Any Role related to Settings Menu in PGP Tab
     */
    public static final String PGP    = "PGP";

    public static final String MDMINTEGRATION    = "MDMIntegration";

    /**
     * "SSLShare", the value of SSL_SHARE just below, is a prefix of this value.
     */
    public static final String SSL_SHARE_PERMISSION = "SSLSharePermission";

    public static final String SSL_SHARE ="SSLShare";

    public static final String AWS_MANAGE   = "AWS_Manage";

    public static final String AZURE_MANAGE   = "Azure_Manage";

    public static final String SECTIGO_MANAGE   = "Sectigo_Manage";

    public static final String DIGICERT_MANAGE   = "DigiCert_Manage";

    /**
     * Related to Key/File Menu in SSH
     */
    public static final String KEYFILE_CONFIG_SETTINGS = "KeyFileConfigSettings";

    public static final String KEY_CREATION = "Key_Creation";

    /**
     * "Import_key", "Rotate_key", "Push_key_File" and "Export_keys" use lower-case "key", while
     * "Delete_Key", "Key_Creation" and "Key_CreateAndDeploy" use upper case.
     */
    public static final String IMPORT_KEY = "Import_key";

    public static final String DISCOVERED_KEY_IMPORT = "Discovered_Key_Import";

    public static final String VIEW_KEY_PASSPHRASE = "View_Key_Passphrase";

    /**
     * The value is "View_Resources", although the constant name ends in LIST.
     */
    public static final String VIEW_RESOURCE_LIST = "View_Resources";

    public static final String ASSOCIATION = "Association";

    public static final String DISASSOCIATE = "Disassociate";

    public static final String ROTATE_KEY = "Rotate_key";//scheduled tasks

    public static final String DELETE_KEY = "Delete_Key";

    public static final String ADD_COMMAND = "Add_Command";//for adding ssh command under ssh command menu

    public static final String PUSH_KEY_FILE = "Push_key_File";//push keyfile to server instantly

    public static final String EXPORT_KEYS = "Export_keys";//export key for selected resources

    public static final String KEY_CREATE_AND_DEPLOY = "Key_CreateAndDeploy";

    /**
     * It is different from certificategroup because its purpose is not the same.
     * here for grouping similar ssh keys base on same purpose and with different hosts to easily associate to users and roles
     * In ssl we have the scope of certificategroup to group bulk certificates into one single group in order to manage globally as a group for different group tasks.
     */
    public static final String KEYGROUP = "KeyGroup";

    /**
     * Checking of key for managing sub actions of scheduledtask menu from action engine
     */
    public static final String VIEW_KEYS_LIST = "View_Keys";

    public static final String VIEW_MAIL_EXPORT_KEY_REPORTS    = "Key_Report";

    /**
     * The value "CustomColumn" carries neither SSH nor SSL.
     */
    public static final String SSH_SSL_COLUMN_CUSTOMIZE    = "CustomColumn";

    public static final String DASHBOARD_SSH    = "Dashboard_Ssh";

    public static final String DASHBOARD_SSL    = "Dashboard_Ssl";

    public static final String PRIVACY_SETTINGS = "PrivacySettings";

    /**
     * To Control the Security tab in Privacy settings(i.e for Session Settings)
     */
    public static final String SECURITY_SETTINGS = "SecuritySettings";

    //Trash
    public static final String RESOURCE_TRASH    = "ResourceTrash";

    //Trash
    public static final String USER_TRASH    = "UserTrash";

/**
 * Mainly controls all the options in videorecording tab, connection settings and user_connection_settings
 */
    public static final String AMPSPECIFICTABS_BASIC = "AMPSpecificTabs_Basic";


/**
 * Mainly Audit reports like (login, acess, etc...) withouyt delete, change pass and session playback options
 */
    public static final String AUDIT_CONNECTION = "Audit_Connection";

    public static final String REPORT_UTILS_CONNECTION_DASHBOARD = "Report_Utils_Connection_Dashboard";

    public static final String REPORT_UTILS_AMP = "Report_Utils_AMP";

    /**
     * "AddConnection" is a prefix of "AddConnectionGroup". The same holds for "EditConnection" and
     * "EditConnectionGroup", so a prefix test on a connection value also matches its group value.
     */
    public static final String ADD_CONNECTION = "AddConnection";

    public static final String DISCOVER_CONNECTION = "DiscoverConnection";
    /**
     * "DeleteConnection" is a prefix of "DeleteConnectionGroup".
     */
    public static final String DELETE_CONNECTION = "DeleteConnection";
    /**
     * manage (list) includes schedule menu in the connection tab (ie)filter by schdeules,filter by connection, etc,.
     */
    public static final String MANAGE_CONNECTION = "ManageConnection";
    /**
     * this permission is combination of ResourceEdit, AutoLogon, AccessControl_Authorize, UserGroup_Edit
     */
    public static final String EDIT_CONNECTION = "EditConnection";
    /**
     * Connection Group related actions
     */
    public static final String ADD_CONNECTION_GROUP = "AddConnectionGroup";
    public static final String DELETE_CONNECTION_GROUP = "DeleteConnectionGroup";
    public static final String EDIT_CONNECTION_GROUP = "EditConnectionGroup";
    public static final String CONNECTION_SETTING = "ConnectionSetting";
    public static final String CONNECTION_PASSWORD_CHANGE = "ConnectionPasswordChange";
    /**
     * The Windows value puts File before Transfer, while the Linux values put the action first, as
     * in "TransferFileLinux".
     */
    public static final String FILE_TRANSFER_WINDOWS = "FileTransferWindows";
    public static final String UPLOAD_FILE_LINUX = "UploadFileLinux";
    public static final String DOWNLOAD_FILE_LINUX = "DownloadFileLinux";
    /**
     * The value "Sftp_Delete" carries neither File nor Folder.
     */
    public static final String DELETE_FILE_FOLDER_SFTP = "Sftp_Delete";
    public static final String TRANSFER_FILE_LINUX = "TransferFileLinux";
    /**
     * The value "ManageRemoteApp" puts Manage first, while the constant name ends with MANAGE.
     */
    public static final String REMOTE_APP_MANAGE = "ManageRemoteApp";

    /**
     * For remote app manage(filter by this manage menu) includes connect option too
     */
    public static final String REMOTE_APP_CONNECTION = "ConnectRemoteApp";
    public static final String SINGLEDBMULTISERVER = "SingleDBMultiServer";
    /**
     * Connection import permission
     */
    public static final String CONNECTION_IMPORT = "ImportConnection";
    public static final String MANAGE_REMOTE_CONNECT_ACCESS = "ManageRemoteConnect";
    /**
     * This value and "HttpsProxyConnection" share the prefix "HttpsProxy".
     */
    public static final String HTTPS_PROXY_SERVER_SETTINGS = "HttpsProxyServerSettings";
    /**
     * Using this permission We are controlling the launch of https proxy server
     */
    public static final String ACCESS_HTTPS_PROXY_CONNECTION = "HttpsProxyConnection";
    /**
     * Contains audit entries of create, edit,delete of connections and aliases and all other addon actions
     */
    public static final String AUDIT_REPORT = "Audit_Report";
    /**
     * Contains audit entries of connections only
     */
    public static final String SERVERACCESS_REPORT = "ServerAccess_Report";
    /**
     * Contains audit entries of sudo command report
     */
    public static final String SSHRESOURCE_REPORT = "SSHResource_Report";
    /**
     * Contains audit entries of command report
     */
    public static final String SSHUSER_REPORT = "SSH_User_Report";

    /**
     * Contains audit entries of private key and private key rotation
     */
    public static final String PRIVATE_KEY_AND_R0TATION_REPORTS = "Private_Key_And_Rotation_Report";

    /**
     * Contains audit entries of public key deployment
     */
    public static final String VIEW_MAIL_EXPORT_PUBLIC_KEY_REPORTS    = "Public_Key_Deployment_Report";
    /**
     * Contains audit entries of Wildcard certificate deployment
     */

    public static final String VIEW_MAIL_EXPORT_WILDCARD_CERTIFICATE_REPORTS    = "Wildcard_Certificate_Report";

    /**
     * Contains audit entries of all Loadbalancer certificate report
     */

    public static final String VIEW_MAIL_EXPORT_LOADBALANCER_REPORT    = "LoadBalancerCertificateReport";

    /**
     * Contains audit entries of SSL Deployed Server
     */
    public static final String VIEW_MAIL_EXPORT_DEPLOYED_SERVER_REPORTS    = "Deployed_Server_Report";

    /**
     * Contains audit entries of SSL Certificate sign
     */
    public static final String VIEW_MAIL_EXPORT_CERTIFICATE_SIGN_REPORTS    = "Certificate_Sign_Report";

    /**
     * Contains audit entries of SHA-1 certificate
     */
    public static final String VIEW_MAIL_EXPORT_SHA1_REPORTS    = "SHA1_Report";

    /**
     * Contains audit entries of deployment
     */

    public static final String VIEW_MAIL_EXPORT_DEPLOYMENT_REPORT    = "Deployment_Report";

    /**
     * Contains audit entries of SSL Store
     */

    public static final String VIEW_MAIL_EXPORT_SSL_STORE_REPORTS    = "SSL_Store_Report";

    /**
     * Contains audit entries of AD user certificates
     */

    public static final String VIEW_MAIL_EXPORT_AD_USERL_REPORT    = "AD_User_Report";

    /**
     * Contains audit entries of DigiCert Deployment
     */

    public static final String VIEW_MAIL_EXPORT_DIGICERT_REPORTS    = "DigiCert_Report";

    /**
     * Contains audit entries of AWS
     */

    public static final String VIEW_MAIL_EXPORT_AWS_REPORTS    = "AWS_Report";

    /**
     * Contains audit entries of Azure Deployment
     */

    public static final String VIEW_MAIL_EXPORT_AZURE_REPORT    = "Azure_Report";

    /**
     * Contains audit entries of MSCA Deployment
     */
    public static final String VIEW_MAIL_EXPORT_MSCA_REPORT    = "MSCA_Report";

    /**
     * Contains audit entries of Sectigo
     */
    public static final String VIEW_MAIL_EXPORT_SECTIGO_REPORTS    = "SectigoReport";

    public static final String VIEW_MAIL_EXPORT_GODADDY_REPORTS    = "Godaddy_Report";

    public static final String VIEW_MAIL_EXPORT_LETS_ENCRYPT_REPORTS    = "LetsEncrypt_Report";

    public static final String VIEW_MAIL_EXPORT_BYPASS_REPORTS    = "ByPass_Report";

    public static final String VIEW_MAIL_EXPORT_ZERO_SSL_REPORT    = "ZeroSSL_Report";

    /**
     * Contains audit entries of MDM Deployment
     */
    public static final String VIEW_MAIL_EXPORT_MDM_REPORTS    = "MDM_Report";

    /**
     * Contains audit entries od SSL Deployed List Sync
     */

    public static final String VIEW_MAIL_EXPORT_DEPLOYED_SERVER_SYNC_REPORT = "Deployed_Server_Sync_Report";

    public static final String VIEW_MAIL_EXPORT_GLOBAL_SIGN_REPORT    = "GlobalSign_Report";
    /**
     * Contains audit entries of discovered keys
     */
    public static final String VIEW_MAIL_EXPORT_DISCOVERD_KEYS = "DiscoveredKeys";
    /**
     * Contains audit entries of Jenkins Access Report
     */
    public static final String VIEW_MAIL_EXPORT_JENKINS_REPORT = "Jenkins_Access_Report";
    /**
     * Contains audit entries of ACME Reports
     */
    public static final String VIEW_MAIL_EXPORT_ALL_ACME_REPORTS	= "All_ACME_Report";
    /**
     * Contains audit entries of all keys
     */
    public static final String ALLKEYS_REPORT		= "AllKeys_Report";
    public static final String DASHBOARDSETTINGS = "DashboardSettings";


    /**
     * Contains task for export report passwords which are related to SSH and SSL
     */
    public static final String EXPORTREPORTPASSWORD = "ExportReportPassword";

    /**
     * Contains permission to pii mask of various category related stuff including proprietary PII and pmp pii
     */
    public static final String PIIDATA = "PIIData";

    /**
     * Contains permission to filter out mapping of unknown users with PAM or PMP related data like private key, etc..
     */
    public static final String UNMAPPEDMAILS = "UnMappedMails";

    public static final String SNMPSYSLOGSETTINGS = "SNMPSyslogSettings";

    public static final String PRODUCTSSLSSHMODE = "ProductSSLSSHMode";

    /**
     * This value begins with "Settings_", which is the value of SETTINGS plus an underscore.
     */
    public static final String SETTINGS_ACME_MANAGE = "Settings_ACME_Manage";

    /**
     * This will add two menu in the connection menu list, one is command control inside Approval top menu and other one Commands List under the scheuled tasks
     */
    public static final String COMMANDS_LIST_MANAGE = "CommandsListManage";
    /**
     * Command control association for commands list
     */
    public static final String COMMAND_CONTROL_ASSOCIATE = "CommandControlAssociate";
    /**
     * Command Control user related actions updated USER_COMMAND_CONTROL and USER_FULL_COMMAND_CONTROL  and filter list
     */
    public static final String COMMAND_CONTROL_USER = "CommandControlUser";
    /**
     * This controls the privilege elevation session type in ssh or connection list page
     * used to control the self session privilege flow under password or elevation request menu
     */
    public static final String PRIVILEGE_ELEVATION = "PrivilegeElevation";
    /**
     * This controls the Self Service privilege flow under password or elevation request menu, It is not operational in elevate button in Account Login tab
     */
    public static final String SELF_SERVICE_PRIVILEGE_ELEVATION = "SelfServicePrivilegeElevation";
    /**
     * This controls the Self Service and connection settings  related privilege flow under password or elevation request menu, It is not operational in elevate button in Account Login tab
     */
    public static final String SELF_SERVICE_PRIVILEGE_ELEVATION_LINUX = "SelfServicePrivilegeElevationForLinux";
    /**
     * Controls the termination of user session (remote access) from Remote Connection menu
     */
    public static final String USER_SESSIONS_TERMINATION = "UserSessionsTermination";

    public static final String ACP_INTEGRATION = "ACP_Integration";

    /**
     * Based on this permission, tab in User details will be hidden
     */
    public static final String APPLICATION_CONTROL = "Application_Control";

    /**
     * "ManageRemoteConnect", the value of MANAGE_REMOTE_CONNECT_ACCESS, is a prefix of this value.
     */
    public static final String MANAGE_REMOTE_CONNECT_PROXY_SERVER = "ManageRemoteConnectProxyServer";

    /**
     * Used to add and manage scim provisioning
     */
    public static final String SCIM_PROVISIONING = "ScimProvisioning";

    public static final String USER_CONNECTION_SETTINGS = "User_Connection_Settings";

    public static final String TRANSFER_USER_ACCOUNTABILITIES = "Transfer_User_Accountabilities";

    /**
     * For Privilege Elevation for Windows Domain servers
     */
    public static final String WINDOWSDOMAIN_PRIVILEGEELEVATION = "WindowsDomain_PrivilegeElevation";


    public static final String SECURITY_ADVISORIES = "SecurityAdvisories";

    public static final String MANAGE_CLOUD_ENTITLEMENTS = "Manage_Cloud_Entitlements";


    //Commands and Process for Applications

    public static final String PTA_MANAGE = "ManagePTAProcess";
    public static final String PTA_EXECUTE = "ExecutePTAProcess";
    /**
     * "PTAProcess" appears inside "ManagePTAProcess", "ExecutePTAProcess" and "AuditPTAProcess"
     * but is a prefix of none of them.
     */
    public static final String PTA_PROCESS = "PTAProcess";
    public static final String PTA_AUDIT = "AuditPTAProcess";


    /**
     * This value and "User_Artificial_Intelligence" share only their ending. The latter also
     * begins "User_".
     */
    public static final String MANAGE_ARTIFICIAL_INTELLIGENCE    = "Manage_Artificial_Intelligence";

    public static final String USER_ARTIFICIAL_INTELLIGENCE    = "User_Artificial_Intelligence";

    /**
     * Application Gateway creation and management
     */
    public static final String APPLICATION_GATEWAY = "ApplicationGateway";

    /**
     * PAM DOmain for non idc system
     */
    public static final String DOMAIN_ADD = "Domain_Add";

    /**
     * All CIEM values begin "CIEM_". "CIEM_RemediateRiskAccess" and "CIEM_RemediateRiskActionCall"
     * share text up to "CIEM_RemediateRiskAc".
     */
    public static final String CIEM_REMEDIATE_RISK_ACTION_CALL    = "CIEM_RemediateRiskActionCall";

    public static final String CIEM_AUDIT_ACCESS    = "CIEM_AuditAccess";

    public static final String CIEM_POLICY_ACCESS    = "CIEM_PolicyAccess";

    public static final String CIEM_REMEDIATE_RISK_ACCESS    = "CIEM_RemediateRiskAccess";

    public static final String CIEM_CLOUD_CONFIG_ACCESS    = "CIEM_CloudConfigAccess";

    public static final String CIEM_DASHBOARD_ACCESS    = "CIEM_DashboardAccess";

    public static final String CIEM_VIEW_ACCESS    = "CIEM_ViewAccess";

    public static final String CIEM_ADD_ACCOUNT_ACCESS    = "CIEM_AddAccountAccess";

    public static final String CIEM_EDIT_ACCOUNT_ACCESS    = "CIEM_EditAccountAccess";

    public static final String CIEM_DELETE_ACCOUNT_ACCESS    = "CIEM_DeleteAccountAccess";

    public static final String CIEM_IDENTITY_ACCESS    = "CIEM_IdentityAccess";

    public static final String CIEM_REVERT_RISK_ACTION_CALL    = "CIEM_RevertRiskActionCall";

    public static final String CIEM_REPORT_ACCESS    = "CIEM_ReportAccess";

    /**
     * Request Ephemeral and Accept and Disable
     */
    public static final String REQUEST_EPHEMERAL = "Request_Ephemeral";

    /**
     * update enable disable
     */
    public static final String CONFIGURE_EPHEMERAL = "Configure_Ephemeral";
}
