/*
 * Defines the role-permission model as a tree of role categories. Each category groups feature
 * roles, child categories or both, and its license support and privilege are derived bottom-up
 * from the feature roles' edition support and privilege bits. On top of that tree sit the
 * select/deselect rules between categories, the built-in default roles assembled from category
 * subtrees for the active product model, the payload and node type used to build an indexed copy
 * of the tree, and lists of categories to disable per build or organization. The enum constants
 * are built first, children before parents, and building ROOT releases the feature-role lookup
 * cache. DefaultRoles and the dependency maps read the finished tree, and the dependency maps also
 * need RoleTreeNode instances to have registered their labels.
 */
package com.adventnet.passtrix.role;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.edition.FeatureEditionMapper.ProductModel;
import com.adventnet.passtrix.fw.tree.NaryTreeNode;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles.FeatureRole.FeatureRoleDefinition;
import com.adventnet.passtrix.role.Roles.FeatureRole.FeatureRoleHelper;
import com.adventnet.passtrix.role.util.RoleUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.simple.JSONObject;

/**
 * Holder class with no instance members: only static constants, nested types and one static method
 * that starts a background thread.
 */
public class RoleConstants
{
	// Helper feature roles, skipped when computing license support of a category
	public static final List<String> HELPER_FEATURE_ROLES = Collections.unmodifiableList(
		Arrays.asList(
				Roles.FeatureRole.FeatureRoleHelper.getFromTree("Admin_Title_Tab").roleName,
				Roles.FeatureRole.FeatureRoleHelper.getFromTree("WebNotification").roleName
				));
	
	// User Role constants
	public static final String SYSTEM 										= "System";

	// Tag File Value constants
	public static final String OVERWRITE 									= "OVERWRITE";
	public static final String RENAME 										= "RENAME";

	// Duplicate user Role names constants for client orgs
	public static final String RENAME_APPEND_TEXT 							= " - MSP";
	/**
	 * Suffix kept next to RENAME_APPEND_TEXT; both are plain text constants used when role names
	 * collide across organizations.
	 */
	public static final String MSP_IDENTIFIER								= " (MSP)";
	
	// Prefix for custom role names
	public static final String CUSTOMROLE_PREFIX_TO_OVERCOME_UNIQUE_CRITERIA = "R.O.L.E_";

	// Category Label prefix
	public static final String CATEGORYLABEL_I18N_PREFIX 					= "java.role.language.category.";
	
	/**
	 * The numeric values matter. getLicenseSupportFromChildren detects "all not supported" as a
	 * sum of zero and "all fully supported" as a product of one. That works only while
	 * NOT_SUPPORTED is 0, FULLY_SUPPORTED is 1 and PARTIALLY_SUPPORTED is some value whose
	 * products can never come back to 1, such as 2.
	 */
	public static enum RoleCategoryLicenseSupport
	{
		NOT_SUPPORTED(0),
		FULLY_SUPPORTED(1),
		PARTIALLY_SUPPORTED(2);
		
		/**
		 * Held as a byte so it can be stored straight into RoleCategory's byte fields and used in
		 * that class's sums and products without conversion.
		 */
		public final byte licenseSupportState;
		RoleCategoryLicenseSupport(int value)
		{
			licenseSupportState = (byte)value;
		}
	}

	/**
	 * Tree of permission categories rooted at ROOT. A constant takes a list of child categories,
	 * one feature role, a list of feature roles, or children plus roles, and the constructor
	 * overload is chosen by those argument types. A child must be declared above every parent that
	 * lists it, because constants are built in declaration order and the parent's constructor
	 * reads the child's cached values and sets the child's parent field. ROOT must stay the last
	 * constant, since building it flushes the feature-role cache.
	 */
	public static enum RoleCategory
	{
		/**
		 * Leaf category with only feature roles. It is listed as a child of SSL_AND_SSH, so its
		 * license support feeds into that branch's combined value.
		 */
		SETTINGS( 
			null, 
			Roles.FeatureRole.FeatureRoleHelper.getFromTree(
					"Settings", 
					"DashboardSettings", 
					"ExportReportPassword", 
					"PIIData", 
					"UnMappedMails", 
					"SNMPSyslogSettings",
					"ProductSSLSSHMode",
					"SSL_AutoSyncCheck",
					"Tools",
					"KeyFileConfigSettings",
					"Global_SSLMgmtSettings",
					"NotificationSettings",
					"SSLVulnerability",
					"SDPIntegrationSettings",
					"Ticketing",
					"PGP",
					"MSCAAutoRenewal",
					"PurgeAudit",
					"CustomColumn",
					"SSLSharePermission",
					"Settings_ACME_Manage"
					)),
		KEY_GROUP_MANAGEMENT( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("KeyGroup") ),
		PUSH_KEY( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Push_key_File") ),
		ADD_KEY_COMMAND( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Add_Command") ),
		EXPORT_KEY( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Export_keys", "View_Key_Passphrase", "DiscoveredKeys") ),
		DELETE_KEY( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Delete_Key") ),
		KEY_CREATE_AND_DEPLOY( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Key_CreateAndDeploy") ),
		KEY_ROTATION( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Rotate_key") ),
		KEY_ASSOCIATION_DISSOCIATION( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Association", "Disassociate") ),
		ADD_KEY( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Key_Creation", "Import_key", "Discovered_Key_Import") ),
		/**
		 * Mixed category with both children and its own roles. At construction its license support
		 * combines the children's already cached values with its own roles, for example children
		 * FULLY and roles FULLY give FULLY, while children NOT and roles FULLY give PARTIAL. Its
		 * privilege at construction comes from its own roles only.
		 */
		SSH_KEY_MANAGEMENT(
				Arrays.asList(ADD_KEY, KEY_ASSOCIATION_DISSOCIATION, KEY_ROTATION, KEY_CREATE_AND_DEPLOY, DELETE_KEY, EXPORT_KEY, ADD_KEY_COMMAND, PUSH_KEY,KEY_GROUP_MANAGEMENT), 
				Roles.FeatureRole.FeatureRoleHelper.getFromTree("View_Keys", "View_Resources", "Dashboard_Ssh")),
		SELF_SIGNED_CERTTIFICATES(
				null,
				Roles.FeatureRole.FeatureRoleHelper.getFromTree(		
						"Create_Add_Ssl_Certificate",
						"View_Ssl_Certificate", 
						"Deploy_Certificate", 
						"Renew_Certificate", 
						"Export_Certificate", 
						"Export_Private_Key", 
						"Edit_Certificate", 
						"Kmp_Agent", 
						"Delete_Certificate", 
						"Mark_As_Root", 				
						"Import_Key_Issuer_For_Certificate", 
						"Root_Certificate", 				
						"Create_Group", 			
						"Certificate_Group", 
						"Rediscovery", 
						"Do_Ssl_Vulnerable_Scan", 
						"Add_Deployed_Server", 
						"View_password_ssl", 
						"Certificate_History", 
						"More_Tab_Ssl", 
						"Dashboard_Ssl",
						"SSLShare")),
		CSR(
			null, 
			Roles.FeatureRole.FeatureRoleHelper.getFromTree(
					"Create_Import_Csr", "Sign_Csr", "Delete_Csr", "View_Csr", "Csr_Template", "Exort_Email_Csr", "Show_Passphrase_Csr", "Certificate_Request"
					)),
		LETS_ENCRYPT(null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("LetsEncrypt")),
		GODADDY(null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("GoDaddy")),
		SSLSTORE(null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("SSLStore")),
		DIGICERT(null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("DigiCert", "DigiCert_Manage")),
		AWS(null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("AWS", "AWS_SSL_Discovery", "View_Ssl_Certificate", "AWS_Manage")),
		MSCA(
			null, 
			Roles.FeatureRole.FeatureRoleHelper.getFromTree(
				"MSCA",						
				"Certificate_Request",
				"Create_Add_Ssl_Certificate",
				"View_Ssl_Certificate", 
				"Deploy_Certificate", 
				"Renew_Certificate", 
				"Export_Certificate", 
				"Export_Private_Key", 
				"Edit_Certificate", 
				"Kmp_Agent", 
				"Delete_Certificate", 
				"Mark_As_Root", 			
				"Import_Key_Issuer_For_Certificate", 
				"Root_Certificate", 			
				"Create_Group", 			
				"Certificate_Group", 
				"Rediscovery", 
				"Add_Deployed_Server", 
				"View_password_ssl", 
				"Certificate_History", 
				"MS_Certificate_Store", 
				"More_Tab_Ssl",
				"Create_Import_Csr", 
				"Sign_Csr", 
				"Delete_Csr", 
				"View_Csr", 
				"Csr_Template", 
				"Exort_Email_Csr", 
				"Show_Passphrase_Csr",
				"SDPIntegrationSettings"
				)),
		Azure(null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Azure", "Azure_Discovery", "View_Ssl_Certificate", "Azure_Manage")),
		Sectigo(null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Sectigo", "Sectigo_Manage")),
		GLOBALSIGN(null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("GlobalSign")),
		MDMIntegration(null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("MDMIntegration", "Mdm_Discovery", "View_Ssl_Certificate")),
		PKI_KUBERNETES(null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Pki_Kubernetes", "View_Ssl_Certificate")),
		PRIVATE_CA(null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("PrivateCA")),
		SSL_DISCOVERY( 
			null,
			Roles.FeatureRole.FeatureRoleHelper.getFromTree(
				"SSL_Discovery",
				"AD_User_Certificate",
				"MS_Certificate_Store",
				"SMTP_Certificate",
				"Linux_Certificate",
				"Agent_SSL_Discovery",
				"WindowsPathDiscovery",
				"Mdm_Discovery",
				"DetailedAuditDiscovery",
				"Azure_Discovery",
				"AWS_SSL_Discovery"
				)),
		/**
		 * Its own roles include WebNotification, one of the helper roles, which
		 * getLicenseSupportFromRoles leaves out of the count. Of the three roles only two are
		 * counted: both supported gives FULLY, one gives PARTIAL, none gives NOT_SUPPORTED.
		 */
		SSL_MANAGEMENT(
			Arrays.asList(SSL_DISCOVERY, SELF_SIGNED_CERTTIFICATES, CSR, LETS_ENCRYPT, GODADDY, SSLSTORE, DIGICERT, AWS, MSCA, Azure, Sectigo, GLOBALSIGN, MDMIntegration, PKI_KUBERNETES,PRIVATE_CA),
			Roles.FeatureRole.FeatureRoleHelper.getFromTree("SSLCertificate", "WebNotification", "Dashboard_Ssl")),
		/**
		 * Groups the key, certificate and SETTINGS branches. Pki_Manage is also a role of
		 * VIEW_EXPORT_AUDIT_RECORDS. A feature role may belong to several categories, and each
		 * category rates it independently.
		 */
		SSL_AND_SSH(Arrays.asList(SSH_KEY_MANAGEMENT, SSL_MANAGEMENT, SETTINGS), Roles.FeatureRole.FeatureRoleHelper.getFromTree("Pki_Manage")),
		
		EXPORT_PASSWORD(null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("ExportPassword", "ExportPassword_Basic", "ExportPassword_EncrytedHTML")),
		MANAGE_EXPORT_OFFLINE_PASSWORD_SETTINGS( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("ExportPassword_Settings", "Admin_Title_Tab") ),
		MANAGE_EMAIL_TEMPLATES( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("MailTemplate", "Admin_Title_Tab") ),
		MANAGE_PASSWORD_POLICIES( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("PasswordPolicy", "PasswordPolicy_Bulk", "Admin_Title_Tab", "WebNotification") ),
		MANAGE_PASSWORD_RESET_LISTENER( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("PasswordResetListener", "PasswordResetListener_Custom", "Admin_Title_Tab", "Agent_Reset_Listener") ),
		MANAGE_PASSWORD_RESET_PLUGIN( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("PasswordResetPlugin", "Admin_Title_Tab") ),
		MANAGE_RESOURCE_TYPES( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("ResourceType", "ResourceType_Bulk", "Admin_Title_Tab") ),
		PASSWORD_MANAGEMENT_API( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("PasswordManagementAPI", "Admin_Title_Tab") ),
		MANAGE_LANDING_SERVER( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("LandingServer", "LandingServer_Report", "Admin_Title_Tab") ),
		MANAGE_TICKETING_SYSTEM_INTEGRATION( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("HelpDeskIntegration", "Admin_Title_Tab", "WebNotification") ),
		MANAGE_CICD_INTEGRATION( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("CICD_Integration", "Admin_Title_Tab") ),
		MANAGE_ME_INTEGRATION( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("ME_Integration", "Admin_Title_Tab", "ME_ELA_Integration") ),
		MANAGE_VULNERABILITY_INTEGRATION( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Vulnerability_Integration", "Admin_Title_Tab") ),
		MANAGE_SIEM_INTEGRATION( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("SIEM_Integration", "Admin_Title_Tab") ),
		MANAGE_LICENSE( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("License", "Safenet_HSM") ),
		PERSONAL_PASSWORDS( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Personal") ),
		CREATE_CUSTOM_USER_ROLES( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("RoleCustomization", "Admin_Title_Tab", "WebNotification") ),
		MANAGE_SCHEDULES( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("ScheduleManagement", "Execute_now", "Admin_Title_Tab", "Add_schedule", "Edit_schedule", "View_schedule_Audit", "View_schedule", "Delete_schedule", "Enable_Disable_schedule") ),
		PASSWORDAGENT( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("PasswordAgent", "Admin_Title_Tab") ),
		MANAGEAGENTS( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("ManageAgents", "Admin_Title_Tab") ),
		/**
		 * Children-only category built by the single-list constructor. Its privilege starts as the
		 * NORMAL_USER value, and the OR over its children is stored only when getResolvedPrivilege
		 * runs on it.
		 */
		AGENTS(
			Arrays.asList(PASSWORDAGENT, MANAGEAGENTS)
			),
		SUPPORT ( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Support") ),
		MANAGE_RPA_INTEGRATION( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("RPA_Integration", "Admin_Title_Tab") ),
		MANAGE_SDK_CLIENTS( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("SDK_Client_Management", "Admin_Title_Tab") ),
		OTHERS(
			Arrays.asList( 
					EXPORT_PASSWORD, MANAGE_EXPORT_OFFLINE_PASSWORD_SETTINGS, 
					MANAGE_EMAIL_TEMPLATES, MANAGE_PASSWORD_POLICIES, 
					MANAGE_PASSWORD_RESET_LISTENER, MANAGE_PASSWORD_RESET_PLUGIN, 
					MANAGE_RESOURCE_TYPES, PASSWORD_MANAGEMENT_API, MANAGE_LANDING_SERVER, 
					MANAGE_TICKETING_SYSTEM_INTEGRATION, MANAGE_CICD_INTEGRATION, MANAGE_ME_INTEGRATION, MANAGE_SIEM_INTEGRATION, MANAGE_VULNERABILITY_INTEGRATION,
					MANAGE_LICENSE, PERSONAL_PASSWORDS, 
					CREATE_CUSTOM_USER_ROLES, 
					MANAGE_SCHEDULES, SUPPORT, MANAGE_RPA_INTEGRATION, MANAGE_SDK_CLIENTS
					)
			),
		MISCELLANEOUS(
			Arrays.asList(OTHERS, AGENTS)
			),
		
		TERMINATE_USER_SESSIONS(null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("UserSessionsTermination")),
		VIEW_EXPORT_AUDIT_RECORDS( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Audit", "AuditScope", "Pki_Manage", "Audit_Report","CIEM_AuditAccess")),
		CONFIGURE_AUDIT_SETTINGS( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Audit_Configure", "AuditScope") ),
		AUDIT_MANAGEMENT(
			Arrays.asList(VIEW_EXPORT_AUDIT_RECORDS, CONFIGURE_AUDIT_SETTINGS, TERMINATE_USER_SESSIONS)
			),
		/**
		 * Single-child wrapper. Its license support equals the child's: the sum is zero only when
		 * the child is NOT_SUPPORTED, and the product is one only when the child is
		 * FULLY_SUPPORTED.
		 */
		AUDIT_TOTAL_MANAGEMENT(
			Arrays.asList(AUDIT_MANAGEMENT)
			),
		
		DELETE_FILE_FOLDER(null , Roles.FeatureRole.FeatureRoleHelper.getFromTree("Sftp_Delete")),
		UPLOAD_FILE(null , Roles.FeatureRole.FeatureRoleHelper.getFromTree("UploadFileLinux")),
		DOWNLOAD_FILE(null , Roles.FeatureRole.FeatureRoleHelper.getFromTree("DownloadFileLinux")),
		TRANSFER_FILE(null , Roles.FeatureRole.FeatureRoleHelper.getFromTree("TransferFileLinux","FileTransferWindows")),
		REMOTE_FILE_TRANSFER( Arrays.asList(UPLOAD_FILE, DOWNLOAD_FILE, TRANSFER_FILE,DELETE_FILE_FOLDER), Roles.FeatureRole.FeatureRoleHelper.getFromTree("RemoteSession_FileTransfer")),
		
		REMOTE_APP_MANAGE( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("ManageRemoteApp")),
		REMOTE_APP_BASIC( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("ConnectRemoteApp")),
		REMOTE_APP( 
			Arrays.asList(REMOTE_APP_BASIC, REMOTE_APP_MANAGE)
			),
		
		COMMANDS_LIST_MANAGE(null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("CommandsListManage")),
		COMMAND_CONTROL_ASSOCIATE(null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("CommandControlAssociate")),
		COMMAND_CONTROL_USER(null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("CommandControlUser")),
		COMMAND_CONTROL( 
			Arrays.asList(COMMAND_CONTROL_ASSOCIATE, COMMAND_CONTROL_USER,COMMANDS_LIST_MANAGE)),
		SELF_SERVICE_PRIVILEGE_ELEVATION_LINUX (null,Roles.FeatureRole.FeatureRoleHelper.getFromTree("SelfServicePrivilegeElevationForLinux")),
		SELF_SERVICE_PRIVILEGE_ELEVATION ( 
				Arrays.asList(SELF_SERVICE_PRIVILEGE_ELEVATION_LINUX ),
				Roles.FeatureRole.FeatureRoleHelper.getFromTree("SelfServicePrivilegeElevation")),
		ACP_INTEGRATION( 
				null,
				Roles.FeatureRole.FeatureRoleHelper.getFromTree(	"ACP_Integration",
					"Admin_Title_Tab" )),
		APPLICATION_CONTROL(
				Arrays.asList(ACP_INTEGRATION)),
		PRIVILEGE_ELEVATION(
				Arrays.asList(COMMAND_CONTROL, SELF_SERVICE_PRIVILEGE_ELEVATION, APPLICATION_CONTROL),
				Roles.FeatureRole.FeatureRoleHelper.getFromTree("PrivilegeElevation")),
		
		SHOW_AUTOLOGON_TAB( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("AutoLogon_Tab") ),
		ALLOW_USER_TO_CONNECT_TO_REMOTE_MACHINE( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("AutoLogon", "AutoLogon_Windows", "AutoLogon_SQL") ),
		ALLOW_USER_TO_MANAGE_AUTOLOGON_HELPER( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("AutoLogonHelper", "Admin_Title_Tab") ),
		ALLOW_USER_TO_VIEW_RECORDED_SESSION( 
			null, 
			Roles.FeatureRole.FeatureRoleHelper.getFromTree("RemoteSessionRecording", "RemoteSessionRecording_Windows")
			),
		ALLOW_USER_TO_JOIN_AN_ACTIVE_SESSION( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("RemoteSessionActive", "RemoteSessionJoin", "WebNotification") ),
		ALLOW_USER_TO_DELETE_RECORDED_SESSION( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("RemoteSessionRecording_Delete", "WebNotification") ),
		ALLOW_USER_TO_TERMINATE_AN_ACTIVE_SESSION( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("RemoteSessionActive", "RemoteSessionTermination", "WebNotification") ),
		CONFIGURE_SESSION_RECORDING( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("RemoteSessionRecording_Bulk", "RemoteSessionRecording_Configure_Global") ),
		CONFIGURE_SESSION_RECORDING_OWNMANGED( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("RemoteSessionRecording_Bulk", "RemoteSessionRecording_Configure_OwnManaged") ),
		ACCESS_HTTPS_PROXY_CONNECTION( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("HttpsProxyConnection") ),
		REMOTE_SESSION_MANAGEMENT( 
			Arrays.asList(CONFIGURE_SESSION_RECORDING_OWNMANGED, CONFIGURE_SESSION_RECORDING, ALLOW_USER_TO_JOIN_AN_ACTIVE_SESSION, ALLOW_USER_TO_VIEW_RECORDED_SESSION, ALLOW_USER_TO_TERMINATE_AN_ACTIVE_SESSION, ALLOW_USER_TO_DELETE_RECORDED_SESSION)
			),

		SSH_REPORTS( 
			null, 
			Roles.FeatureRole.FeatureRoleHelper.getFromTree(
					"Key_Report", 
					"Private_Key_And_Rotation_Report", 
					"Public_Key_Deployment_Report"
					)),
		SECURITY_SCORE( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Dashboard", "Security_Score")),
		SSL_REPORTS( 
			null, 
			Roles.FeatureRole.FeatureRoleHelper.getFromTree(
					"SSL_Report", 
					"Wildcard_Certificate_Report",
					"LoadBalancerCertificateReport",
					"Deployed_Server_Report", 
					"Certificate_Sign_Report", 
					"SHA1_Report", 
					"Deployment_Report", 
					"LetsEncrypt_Report",
					"ByPass_Report",
					"ZeroSSL_Report",
					"Godaddy_Report",
					"AWS_Report",
					"Azure_Report",
					"MSCA_Report",
					"SSL_Store_Report",
					"AD_User_Report",
					"DigiCert_Report",
					"SectigoReport",
					"MDM_Report",
					"Deployed_Server_Sync_Report",
					"GlobalSign_Report",
					"Jenkins_Access_Report",
					"All_ACME_Report"		
					)),
		OTHER_REPORTS( Arrays.asList(SSL_REPORTS, SSH_REPORTS) ),
		QUERY_REPORTS ( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("QueryReport","CIEM_ReportAccess")),
		QUERY_REPORTS_TOTAL (Arrays.asList(QUERY_REPORTS) ),
		
		CUSTOM_REPORTS ( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("CustomReport") ),
		ACCESSCONTROLREPORT ( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Report_AccessControlReport") ),
		EXECUTIVEREPORT ( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Report_ExecutiveReport") ),
		GDPRREPORT ( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Report_GDPRReport") ),
		ISO27001REPORT ( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Report_ISO27001Report") ),
		NERCREPORT ( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Report_NERCReport") ),
		PASSWORDACTIVITYREPORT ( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Report_PasswordActivityReport") ),
		PASSWORDCOMPLIANCEREPORT ( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Report_PasswordComplianceReport", "Report_PasswordComplianceReport_Basic", "WebNotification") ),
		PASSWORDEXPIRYREPORT ( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Report_PasswordExpiryReport", "Report_PasswordExpiryReport_Basic", "WebNotification") ),
		PASSWORDINTEGRITYREPORT ( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Report_PasswordIntegrityReport", "Report_PasswordIntegrityReport_Basic") ),
		PASSWORDINVENTORYREPORT ( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Report_PasswordInventoryReport") ),
		PCIREPORT ( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Report_PciReport") ),
		NSIREPORT ( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Report_NISReport") ),
		LGPDREPORT ( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Report_LGPDReport") ),
		DORAREPORT ( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Report_DORAReport") ),
		HIPAAREPORT ( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Report_HIPAAReport") ),
		UNGROUPEDPASSWORDSREPORT ( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Report_UngroupedPasswordsReport") ),
		UNGROUPEDUSERSREPORT ( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Report_UngroupedUsersReport") ),
		USERACCESSREPORT ( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Report_UserAccessReport") ),
		USERACTIVITYREPORT ( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Report_UserActivityReport") ),
		
		PASSWORD_REPORTS(
				Arrays.asList(PASSWORDACTIVITYREPORT, ACCESSCONTROLREPORT, PASSWORDCOMPLIANCEREPORT, PASSWORDEXPIRYREPORT, PASSWORDINTEGRITYREPORT, PASSWORDINVENTORYREPORT, UNGROUPEDPASSWORDSREPORT),
				Roles.FeatureRole.FeatureRoleHelper.getFromTree("Report_PasswordReport")
		),
		
		USER_REPORTS(
					Arrays.asList(UNGROUPEDUSERSREPORT, USERACCESSREPORT, USERACTIVITYREPORT),
					Roles.FeatureRole.FeatureRoleHelper.getFromTree("Report_UserReport")
				),
		
		GENERAL_REPORTS(
					Arrays.asList(EXECUTIVEREPORT),
					Roles.FeatureRole.FeatureRoleHelper.getFromTree("Report_GeneralReport")
				),
		
		COMPLIANCE_REPORTS(
					Arrays.asList(GDPRREPORT, ISO27001REPORT, NERCREPORT, PCIREPORT, NSIREPORT, LGPDREPORT, DORAREPORT,HIPAAREPORT ),
					Roles.FeatureRole.FeatureRoleHelper.getFromTree("Report_ComplianceReport")
				),
		SECURITY(
				Arrays.asList(SECURITY_SCORE)
		),
		REPORT_ACCESS( 
			Arrays.asList(PASSWORD_REPORTS, USER_REPORTS, GENERAL_REPORTS, COMPLIANCE_REPORTS, CUSTOM_REPORTS,QUERY_REPORTS_TOTAL, OTHER_REPORTS,SECURITY),
			Roles.FeatureRole.FeatureRoleHelper.getFromTree("Dashboard",	"Report_Utils",	"Report_PasswordComplianceReport_Basic", "Report_PasswordExpiryReport_Basic", "Report_PasswordIntegrityReport_Basic", "Report_PasswordInventoryReport_Basic", "WebNotification")
			),
		
		MANAGE_JDBC_PROPERTIES( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Manage_JDBC_Properties") ),
		PMP_SERVER_SETTINGS( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("PMPSettings", "MssqlDB") ),
		DATABASE_BACK_UP( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("DBBackUp") ),
		HIGH_AVAILABILITY( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("HighAvailability") ),
		FAILOVER_SERVICE( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("FailoverService") ),
		MAIL_SERVER_SETTINGS( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Mail_Server_Settings") ),
		PROXY_SETTINGS( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("ProxySetting") ),
		EVENT_LOGGING_SETTINGS( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("EventLogging") ),
		SSL_SETTINGS( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("ConfigureSSLSetting") ),
		PRIVACY_SETTINGS( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("PrivacySettings") ),
		SECURITY_SETTINGS( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("SecuritySettings") ),
		SINGLEDBMULTISERVER( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("SingleDBMultiServer") ),
		MANAGE_APPLICATION_LIST( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("ManageApplicationList", "Admin_Title_Tab") ),
		SECURITY_ADVISORIES( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("SecurityAdvisories") ),
		REMOTE_HOST (null , Roles.FeatureRole.FeatureRoleHelper.getFromTree("Remote_Host")),	
		HTTPS_PROXY_SERVER_SETTINGS(null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("HttpsProxyServerSettings")),
		APPLICATION_GATEWAY( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("ApplicationGateway")),	
		GENERAL_PMP_SERVER_SETTINGS(
				Arrays.asList( 
						DATABASE_BACK_UP, HIGH_AVAILABILITY, FAILOVER_SERVICE, MAIL_SERVER_SETTINGS, PROXY_SETTINGS, 
						EVENT_LOGGING_SETTINGS, SSL_SETTINGS, PMP_SERVER_SETTINGS, PRIVACY_SETTINGS, MANAGE_APPLICATION_LIST,
						SECURITY_SETTINGS, REMOTE_HOST, SINGLEDBMULTISERVER, MANAGE_JDBC_PROPERTIES, HTTPS_PROXY_SERVER_SETTINGS,
						SECURITY_ADVISORIES,APPLICATION_GATEWAY
						),
				Roles.FeatureRole.FeatureRoleHelper.getFromTree("Admin_Title_Tab")
				),
		ALL_GENERAL_PMP_SERVER_SETTINGS(
			Arrays.asList(GENERAL_PMP_SERVER_SETTINGS)
			),
		
		CREATE_CLIENT_ORGANIZATION( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("MSPOrg_Manage", "MSPOrg_ReplicateSettings") ),
		APPROVE_ORGANIZATION_MANAGE_REQUESTS( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("MSPOrg_Approve", "WebNotification") ),
		ADD_USERS_AS_ORGANIZATION_MANAGERS( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("MSPOrg_Add_Managers") ),
		ORGANIZATION_MANAGEMENT( 
			Arrays.asList(CREATE_CLIENT_ORGANIZATION, APPROVE_ORGANIZATION_MANAGE_REQUESTS, ADD_USERS_AS_ORGANIZATION_MANAGERS)
			),
		ORGANIZATION_TOTAL_MANAGEMENT( 
			Arrays.asList(ORGANIZATION_MANAGEMENT),
			Roles.FeatureRole.FeatureRoleHelper.getFromTree("MSPOrg", "Admin_Title_Tab")
			),
		
		USER_GROUP_REPORT( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Report_UserGroup") ),
		ADD_USER_GROUP( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("UserGroup_Add") ),
		DELETE_USER_GROUP( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("UserGroup_Delete") ),
		ADD_REMOVE_USERS_TO_THE_GROUP( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("UserGroup_Edit") ),
		MANAGE_USER_GROUP_SETTINGS( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("UserGroup_Settings") ),
		
		USER_GROUP_MANAGEMENT(
				Arrays.asList(ADD_USER_GROUP, MANAGE_USER_GROUP_SETTINGS, ADD_REMOVE_USERS_TO_THE_GROUP, USER_GROUP_REPORT, DELETE_USER_GROUP),
				Roles.FeatureRole.FeatureRoleHelper.getFromTree("User_Title_Tab", "UserGroup", "UserGroup_ListUsers")
				),
		
		MANAGE_ACCESS_THROUGH_USER_AGENT( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("BrowserAddon", "MobileAccess") ),
		MANAGE_ACTIVE_DIRECTORY( null, 
			Roles.FeatureRole.FeatureRoleHelper.getFromTree(
					"ActiveDirectory",
					"ActiveDirectory_Sync",						
					"ActiveDirectory_Resource_Sync",
					"User_Import_AD",
					"Resource_Import_ActiveDirectory",
					"ActiveDirectory_Import",
					"WebNotification"
					)
			),
		MANAGE_LDAP( null, 
			Roles.FeatureRole.FeatureRoleHelper.getFromTree(
					"LDAPServer",
					"LDAPServer_Sync",
					"User_Import_LDAP"
					)
			),
		MANAGE_AZURE_ACTIVE_DIRECTORY( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("AzureAD", "User_Import_AzureAD") ),
		MANAGE_SAML_SINGLE_SIGN_ON( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("SAMLSingleSignOn") ),
		MANAGE_RADIUS_AUTHENTICATION( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("RadiusServer") ),
		MANAGE_SMART_CARD_AUTHENTICATION( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("SmartCard") ),
		
		RESET_MULTI_FACTOR_AUTHENTICATION( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree( "MFA", "Reset_MFA") ),
		
		MANAGE_TWO_FACTOR_AUTHENTICATION( null, 
			Roles.FeatureRole.FeatureRoleHelper.getFromTree(
					"TwoFactor",
					"TwoFactor_Email",						
					"TwoFactor_RSA", 						
					"TwoFactor_GoogleAuth", 				
					"TwoFactor_SMSOTPAuth",                    
					"TwoFactor_PhoneFactor", 
					"TwoFactor_Radius",	
					"TwoFactor_DUO",
					"TwoFactor_YUBIKEY",
					"TwoFactor_MSAuthenticator",
					"TwoFactor_OneAuthenticator",
					"TwoFactor_OracleAuthenticator",
					"TwoFactor_OKTAVerify",
					"MFA",
					"Reset_MFA"
					)
			),
		MANAGE_REMOTE_CONNECT_ACCESS( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree(
					"ManageRemoteConnect")),
		USER_AUTHENTICATION_PROTOCOL_MANAGEMENT(
			Arrays.asList(
					MANAGE_ACTIVE_DIRECTORY, MANAGE_LDAP, MANAGE_AZURE_ACTIVE_DIRECTORY, MANAGE_SAML_SINGLE_SIGN_ON, MANAGE_RADIUS_AUTHENTICATION, 
					MANAGE_SMART_CARD_AUTHENTICATION, MANAGE_TWO_FACTOR_AUTHENTICATION, RESET_MULTI_FACTOR_AUTHENTICATION, MANAGE_ACCESS_THROUGH_USER_AGENT,MANAGE_REMOTE_CONNECT_ACCESS						
					),
			Roles.FeatureRole.FeatureRoleHelper.getFromTree("Admin_Title_Tab")
			),
		
		USER_REPORT( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Report_User") ),
		MANAGE_API_USERS( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("User_APIUser_Add", "User_APIUser_Edit", "API_REST_API") ),
		ALTER_USER_ROLES( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("ChangeUserRoles") ),
		TRANSFER_ACCESS_CONTROL_PRIVILEGES( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("AccessControl_Transfer") ),
		TRANSFER_RESOURCES_OWNED_BY_A_USER( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("User_Resource_TransferOwnership") ),
		TRANSFER_USER_ACCOUNTABILITIES( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Transfer_User_Accountabilities") ),
		ADD_USERS_MANUALLY( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("User_Add") ),
		ADD_DOMAIN_MANUALLY( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Domain_Add") ),
		IMPORT_USERS_FROM_AD( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("User_Import", "User_Import_AD", "ActiveDirectory_Import") ),
		IMPORT_USERS_FROM_LDAP( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("User_Import", "User_Import_LDAP") ),
		IMPORT_USERS_FROM_AZUREAD( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("User_Import", "User_Import_AzureAD") ),
		IMPORT_USERS_FROM_FILE( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("User_Import", "User_Import_File") ),
		SCIM_PROVISIONING( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("ScimProvisioning") ),
		LOCK_USER( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("User_Lock_UnLock") ),
		MODIFY( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("User_Edit") ),
		DELETE( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("User_Delete", "UserTrash") ),
		
		MANAGE_WEB_USERS( 
				Arrays.asList(ADD_USERS_MANUALLY, IMPORT_USERS_FROM_AD, IMPORT_USERS_FROM_LDAP, IMPORT_USERS_FROM_AZUREAD, SCIM_PROVISIONING, IMPORT_USERS_FROM_FILE, MODIFY, LOCK_USER, DELETE)
				),
		
		USER_MANAGEMENT(
				Arrays.asList(
						MANAGE_WEB_USERS, MANAGE_API_USERS, ALTER_USER_ROLES, ADD_DOMAIN_MANUALLY, TRANSFER_RESOURCES_OWNED_BY_A_USER, TRANSFER_ACCESS_CONTROL_PRIVILEGES, USER_REPORT, TRANSFER_USER_ACCOUNTABILITIES
						),
				Roles.FeatureRole.FeatureRoleHelper.getFromTree("Report_Utils_Connection_Dashboard", "User_Title_Tab", "User", "MessageBoard", "WebNotification")
				),
		
		USER_TOTAL_MANAGEMENT( 
			Arrays.asList(USER_MANAGEMENT, USER_AUTHENTICATION_PROTOCOL_MANAGEMENT, USER_GROUP_MANAGEMENT)
			),
		
		KEY_MANAGEMENT( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("SSHKey_Manage", "Resource", "View_Keys", "View_Resources") ),
		RESOURCE_GROUP_SHARE_WITH_USERS( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("ResourceGroup_Share_WithUser", "Share_WithUser") ),
		RESOURCE_GROUP_SHARE_WITH_USER_GROUPS( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("ResourceGroup_Share_WithUserGroup", "Share_WithUserGroup") ),
		ACCOUNT_SHARE_WITH_USERS( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("UserAccount_Share_WithUser", "Share_WithUser") ),
		ACCOUNT_SHARE_WITH_USER_GROUPS( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("UserAccount_Share_WithUserGroup", "Share_WithUserGroup") ),
		RESOURCE_SHARE_WITH_USERS( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Resource_Share_WithUser", "Share_WithUser") ),
		RESOURCE_SHARE_WITH_USER_GROUPS( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Resource_Share_WithUserGroup", "Share_WithUserGroup") ),
		
		SHARE_RESOURCES( 
				Arrays.asList(RESOURCE_SHARE_WITH_USERS, RESOURCE_SHARE_WITH_USER_GROUPS) 
				),
		
		SHARE_ACCOUNTS( 
				Arrays.asList(ACCOUNT_SHARE_WITH_USERS, ACCOUNT_SHARE_WITH_USER_GROUPS) 
				),
		
		SHARE_RESOURCEGROUPS( 
				Arrays.asList(RESOURCE_GROUP_SHARE_WITH_USERS, RESOURCE_GROUP_SHARE_WITH_USER_GROUPS),
				Roles.FeatureRole.FeatureRoleHelper.getFromTree("ResourceGroup") 
				),
		
		SHARE( 
				Arrays.asList(SHARE_ACCOUNTS, SHARE_RESOURCEGROUPS, SHARE_RESOURCES),
				Roles.FeatureRole.FeatureRoleHelper.getFromTree("Share") 
				),
		
		CONFIGURE_ZERO_TRUST( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Zero_Trust", "Admin_Title_Tab", "WebNotification") ),
		CONFIGURE_ACCESS_POLICY( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("AccessPolicy", "Admin_Title_Tab", "WebNotification") ),
		
		AUTHORIZE__ACCESS_POLICY( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("AccessPolicy_Authorize", "Admin_Title_Tab", "WebNotification") ),
		
		ZERO_TRUST_MANAGEMENT( 
				Arrays.asList(CONFIGURE_ZERO_TRUST, CONFIGURE_ACCESS_POLICY, AUTHORIZE__ACCESS_POLICY)
				),
		
		ZERO_TRUST_TOTAL_MANAGEMENT( 
				Arrays.asList(ZERO_TRUST_MANAGEMENT)
				),
		
		CONFIGURE_ACCESS_CONTROL( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("AccessControl", "AccessControl_Bulk", "AccessControl_LSP", "WindowsDomain_PrivilegeElevation") ),
		AUTHORIZE_PASSWORD_REQUESTS( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("AccessControl_Authorize", "Admin_Title_Tab", "WebNotification") ),
		REQUEST_EPHEMERAL( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Request_Ephemeral") ),
		CONFIGURE_EPHEMERAL( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Configure_Ephemeral") ),
		ACCESS_CONTROL_MANAGEMENT( 
			Arrays.asList(CONFIGURE_ACCESS_CONTROL, AUTHORIZE_PASSWORD_REQUESTS),
			Roles.FeatureRole.FeatureRoleHelper.getFromTree("Resource_Title_Tab", "Resource")
			),
		
		RESOURCE_GROUP_REPORT( 
				null, 
				Roles.FeatureRole.FeatureRoleHelper.getFromTree(	
						"Report_Basic_Utils_ResourceGroup", 
						"PasswordNotification", 
						"Report_PasswordInventoryReport_Basic",
						"Report_PasswordIntegrityReport_Basic",
						"Report_PasswordComplianceReport_Basic",
						"Report_PasswordExpiryReport_Basic",
						"WebNotification"
						)
				),
		RESOURCE_GROUP_ADDITION( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("ResourceGroup_Add") ),
		RESOURCE_GROUP_MODIFICATION( 
				null, 
				Roles.FeatureRole.FeatureRoleHelper.getFromTree(					
					"ResourceGroup_Edit", 
					"AutoLogon_Bulk", 
					"AutoLogon_ResourceGroup_OwnManaged",
					"ExportPassword_EncrytedHTML_Schedule"
					) 
				),
		RESOURCE_GROUP_DELETION( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("ResourceGroup_Delete") ),
		RESOURCE_GROUP_TRANSFER( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("ResourceGroup_TransferOwnership") ),
		
		RESOURCE_GROUP_MANAGEMENT(
				Arrays.asList(RESOURCE_GROUP_ADDITION, RESOURCE_GROUP_MODIFICATION, RESOURCE_GROUP_DELETION, RESOURCE_GROUP_REPORT, RESOURCE_GROUP_TRANSFER),
				Roles.FeatureRole.FeatureRoleHelper.getFromTree("Resource_Title_Tab", "ResourceGroup")
				),
		
		MANAGE_COMMAND( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("ManageCommand", "Admin_Title_Tab") ),
		VIEW_COMMAND( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("ViewCommand", "Admin_Title_Tab") ),
		COMMANDS(
			Arrays.asList(VIEW_COMMAND, MANAGE_COMMAND),
			Roles.FeatureRole.FeatureRoleHelper.getFromTree("ViewCommand")
			),
		            
		PASSWORD_VERIFICATION_IN_BULK( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("PasswordVerification", "PasswordVerification_Report") ),
		PASSWORD_VERIFICATION_SINGLE( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("PasswordVerification_Basic") ),
		PASSWORD_VERIFICATION( 
			Arrays.asList(PASSWORD_VERIFICATION_SINGLE, PASSWORD_VERIFICATION_IN_BULK),
			Roles.FeatureRole.FeatureRoleHelper.getFromTree("PasswordVerification_Basic", "WebNotification")
			),
		PASSWORD_RESET_IN_BULK( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("PasswordReset_Bulk", "PrivateKey_Bulk", "PasswordReset_Schedule", "WebNotification") ),
		PASSWORD_RESET_REMOTE( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("PasswordReset_Remote") ),
		PASSWORD_RESET_LOCAL( null, 
			Roles.FeatureRole.FeatureRoleHelper.getFromTree(
					"PasswordReset_Basic",
					"PasswordReset_Basic_LITECertificateType"
					)),
		PASSWORD_RESET( 
			Arrays.asList(PASSWORD_RESET_LOCAL, PASSWORD_RESET_REMOTE, PASSWORD_RESET_IN_BULK),
			Roles.FeatureRole.FeatureRoleHelper.getFromTree(
					"PasswordReset_Basic",
					"PasswordReset_Basic_LITECertificateType"
					)),
		PASSWORD_RESET_MANAGEMENT( 
			Arrays.asList(PASSWORD_VERIFICATION, PASSWORD_RESET, COMMANDS)
			),
		
		CONNECTION_ADD_MANUALLY( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("AddConnection") ),
		CONNECTION_ADD_THRU_DISCOVERY( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("DiscoverConnection") ),
		IMPORT_CONNECTION( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("ImportConnection")),
		CONNECTION_ADDITION( 
				Arrays.asList(CONNECTION_ADD_MANUALLY, CONNECTION_ADD_THRU_DISCOVERY,IMPORT_CONNECTION)
			),
		CONNECTION_DELETION( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("DeleteConnection") ),
		CONNECTION_MODIFICATION( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("EditConnection") ),
		CONNECTION_SETTINGS( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("ConnectionSetting") ),
		CONNECTION_PASSWORD_CHANGE( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("ConnectionPasswordChange") ),
		/**
		 * CONNECTION_SETTINGS is listed here and again under REMOTE_ACCESS_MANAGEMENT. Each
		 * parent's constructor overwrites the child's parent field, so the one declared later
		 * wins.
		 */
		CONNECTION_MANAGEMENT( 
			Arrays.asList(CONNECTION_ADDITION, CONNECTION_DELETION, CONNECTION_MODIFICATION, CONNECTION_SETTINGS, CONNECTION_PASSWORD_CHANGE),
			Roles.FeatureRole.FeatureRoleHelper.getFromTree("ManageConnection", "WebNotification", "Resource")
				),
		CONNECTION_GROUP_ADD( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("AddConnectionGroup") ),
		CONNECTION_GROUP_DELETE( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("DeleteConnectionGroup") ),
		CONNECTION_GROUP_EDIT( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("EditConnectionGroup") ),
		CONNECTION_GROUP_MANAGEMENT( 
				Arrays.asList(CONNECTION_GROUP_ADD, CONNECTION_GROUP_DELETE, CONNECTION_GROUP_EDIT),
				Roles.FeatureRole.FeatureRoleHelper.getFromTree("ManageConnection","WebNotification")
				),
		
		MANAGE_REMOTE_CONNECT_PROXY_SERVER( null, 
			Roles.FeatureRole.FeatureRoleHelper.getFromTree(
					"ManageRemoteConnectProxyServer",
					"Admin_Title_Tab"
					)),
			REMOTE_CONNECT_APP_MANAGEMENT( 
				Arrays.asList(MANAGE_REMOTE_CONNECT_PROXY_SERVER )
				),	
		USER_CONNECTION_SETTINGS(null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("User_Connection_Settings")),
		
		/**
		 * Built after CONNECTION_MANAGEMENT, so setParent leaves CONNECTION_SETTINGS pointing
		 * here. As a result getParentName returns REMOTE_ACCESS_MANAGEMENT for it, and
		 * DefaultRoles walks up through this branch, not through CONNECTION_MANAGEMENT.
		 */
		REMOTE_ACCESS_MANAGEMENT(
			Arrays.asList(
					SHOW_AUTOLOGON_TAB, 
					ALLOW_USER_TO_CONNECT_TO_REMOTE_MACHINE,
					ALLOW_USER_TO_MANAGE_AUTOLOGON_HELPER,
					REMOTE_FILE_TRANSFER, 
					REMOTE_APP,
					CONNECTION_SETTINGS,
					ACCESS_HTTPS_PROXY_CONNECTION,
					USER_CONNECTION_SETTINGS
					)
			),
		
		REMOTE_ACCESS_TOTAL_MANAGEMENT( 
				Arrays.asList(REMOTE_ACCESS_MANAGEMENT, REMOTE_SESSION_MANAGEMENT,REMOTE_CONNECT_APP_MANAGEMENT)
				),
		
		ADD_ACCOUNT_MANUALLY(null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("UserAccount_Add")),
		ADD_ACCOUNT_THROUGH_DISCOVERY(null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("UserAccount_Discover", "Discovery")),
		ACCOUNT_ADDITION(
			Arrays.asList(ADD_ACCOUNT_MANUALLY, ADD_ACCOUNT_THROUGH_DISCOVERY)	
			),
		ACCOUNT_MODIFICATION(null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("UserAccount_Edit", "Account_Edit_Bulk")),
		ACCOUNT_DELETION(null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("UserAccount_Delete")),
		DUPLICATE_ACCOUNT(null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("UserAccount_Copy")),
		MOVE_ACCOUNT(null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("UserAccount_Move")),
		CUSTOMIZE_ACCOUNTS( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("UserAccount_Customize") ),
		ACCOUNT_MANAGEMENT(
			Arrays.asList(ACCOUNT_ADDITION, ACCOUNT_MODIFICATION, ACCOUNT_DELETION, DUPLICATE_ACCOUNT, MOVE_ACCOUNT, CUSTOMIZE_ACCOUNTS),
			Roles.FeatureRole.FeatureRoleHelper.getFromTree("UserAccount", "Resource", "WebNotification")
			),

		RESOURCE_REPORT( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Report_Basic_Utils_Resource")   ),
		RESOURCE_MODIFICATION( 
				null,
				Roles.FeatureRole.FeatureRoleHelper.getFromTree(					
					"Resource_Edit",
					"Resource_Edit_Bulk",
					"AutoLogon_Bulk",
					"AutoLogon_Resource_OwnManaged",
					"Resource_Disable"
					)),
		RESOURCE_DELETION( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Resource_Delete", "ResourceTrash") ),
		RESOURCE_TRANSFER( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Resource_TransferOwnership") ),
		DUPLICATE_RESOURCE( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Resource_Copy") ),
		CUSTOMIZE_RESOURCE( null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Resource_Customize") ),
		MANAGE_SERVICE_ACCOUNTS_SCHEDULED_TASKS(null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("ServiceAccounts", "ScheduledTasks")),
		RESOURCE_ADD_MANUALLY(null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Resource_Add")),
		IMPORT_RESOURCES_FROM_FILE(null, 
			Roles.FeatureRole.FeatureRoleHelper.getFromTree("Resource_Import", "Resource_Import_ActiveDirectory", "ActiveDirectory_Import","ActiveDirectory_Resource_Sync")
			),
		RESOURCE_ADD_THROUGH_DISCOVERY(null, 
				Roles.FeatureRole.FeatureRoleHelper.getFromTree(
					"Resource_Discover", 
					"Discovery",		
					"Resource_Import_ActiveDirectory",
					"ActiveDirectory_Import"					
					)
				),
		RESOURCE_ADDITION(
			Arrays.asList(RESOURCE_ADD_MANUALLY, IMPORT_RESOURCES_FROM_FILE, RESOURCE_ADD_THROUGH_DISCOVERY)				
			),
		RESOURCE_MANAGEMENT(
				Arrays.asList(RESOURCE_ADDITION, RESOURCE_MODIFICATION, RESOURCE_DELETION, RESOURCE_TRANSFER, DUPLICATE_RESOURCE, CUSTOMIZE_RESOURCE, MANAGE_SERVICE_ACCOUNTS_SCHEDULED_TASKS, RESOURCE_REPORT),
				Roles.FeatureRole.FeatureRoleHelper.getFromTree("Resource_Title_Tab", "Resource")
				),
		
		ME_ANALYTICS(null , Roles.FeatureRole.FeatureRoleHelper.getFromTree("ME_Analytics","Analytics")),
		ME_UEBA(null , Roles.FeatureRole.FeatureRoleHelper.getFromTree("ME_Log360UEBA","Analytics")),
		ANALYTICS( Arrays.asList(ME_ANALYTICS, ME_UEBA)),                                          
		KUBERNETES_SECRET_ASSOCIATION(null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Secret_Association")),
		KUBERNETES_MANAGE_CLUSTERS(null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("Manage_Clusters")),
		MANAGE_KUBERNETES_PLATFORMS(
				Arrays.asList(KUBERNETES_MANAGE_CLUSTERS, KUBERNETES_SECRET_ASSOCIATION),
				Roles.FeatureRole.FeatureRoleHelper.getFromTree("Kubernetes")),
		CONTAINER_PLATFORMS(
				Arrays.asList(MANAGE_KUBERNETES_PLATFORMS),
				Roles.FeatureRole.FeatureRoleHelper.getFromTree("Container_Platforms", "Admin_Title_Tab")), 
		PTA_EXECUTE (null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("ExecutePTAProcess")),
		PTA_MANAGE (null, Roles.FeatureRole.FeatureRoleHelper.getFromTree("ManagePTAProcess", "AuditPTAProcess")),
		PTA_PROCESS (Arrays.asList(PTA_EXECUTE, PTA_MANAGE)),
		PTA (Arrays.asList(PTA_PROCESS)),
		ALL_ANALYTICS (Arrays.asList(ANALYTICS, CONTAINER_PLATFORMS)),
		
		CONFIGURE_DB_ATTRIBUTES_RESOURCETYPE( 
				null, 
				Roles.FeatureRole.FeatureRoleHelper.getFromTree(
					"Configure_DBAttributes_ResourceType"
					)),
		
		APPROVE_CONFIGURE_DB_ATTRIBUTES_RESOURCETYPE(
				null, 
				Roles.FeatureRole.FeatureRoleHelper.getFromTree(
					"Approve_Edit_DBAttributes_ResourceType",
					"Admin_Title_Tab",
					"WebNotification"					
					)),
		
		RESOURCETYPE_MANAGEMENT(
				Arrays.asList(CONFIGURE_DB_ATTRIBUTES_RESOURCETYPE,APPROVE_CONFIGURE_DB_ATTRIBUTES_RESOURCETYPE)),

		EPHEMERAL_MANAGEMENT(
				Arrays.asList(REQUEST_EPHEMERAL, CONFIGURE_EPHEMERAL)),
		CIEM_ADD_ACCOUNT_ACCESS ( null,Roles.FeatureRole.FeatureRoleHelper.getFromTree("CIEM_AddAccountAccess") ),
		CIEM_EDIT_ACCOUNT_ACCESS ( null,Roles.FeatureRole.FeatureRoleHelper.getFromTree("CIEM_EditAccountAccess") ),
		CIEM_DELETE_ACCOUNT_ACCESS ( null,Roles.FeatureRole.FeatureRoleHelper.getFromTree("CIEM_DeleteAccountAccess") ),
		CIEM_IDENTITY_ACCESS ( null,Roles.FeatureRole.FeatureRoleHelper.getFromTree(
			"CIEM_IdentityAccess", 
			"CIEM_PolicyAccess", 
			"Manage_Cloud_Entitlements") ),
		CIEM_REVERT_ACCESS ( null,Roles.FeatureRole.FeatureRoleHelper.getFromTree("CIEM_RevertRiskActionCall") ),
		CIEM_REMEDIATE ( null,Roles.FeatureRole.FeatureRoleHelper.getFromTree("CIEM_RemediateRiskActionCall") ),
		CIEM_RISK_ACTIONS ( 
				Arrays.asList(CIEM_REMEDIATE, CIEM_REVERT_ACCESS),
				Roles.FeatureRole.FeatureRoleHelper.getFromTree("CIEM_RemediateRiskAccess")),

		CLOUD_MANAGE_ROLE(
				Arrays.asList(
					CIEM_ADD_ACCOUNT_ACCESS,
					CIEM_EDIT_ACCOUNT_ACCESS,
					CIEM_DELETE_ACCOUNT_ACCESS,
					CIEM_IDENTITY_ACCESS
					),
				Roles.FeatureRole.FeatureRoleHelper.getFromTree("CIEM_DashboardAccess","CIEM_ViewAccess")
				),
		CLOUD_MANAGEMENT ( Arrays.asList(CLOUD_MANAGE_ROLE, CIEM_RISK_ACTIONS) ),

		CLOUD_TOTAL_MANAGEMENT ( 
			Arrays.asList(CLOUD_MANAGEMENT)
			),

		MANAGE_ARTIFICIAL_INTELLIGENCE( 
				null, 
				Roles.FeatureRole.FeatureRoleHelper.getFromTree(
					"Manage_Artificial_Intelligence",
					"Admin_Title_Tab"
					)				
				),

		USER_ARTIFICIAL_INTELLIGENCE( 
				null, 
				Roles.FeatureRole.FeatureRoleHelper.getFromTree(
					"User_Artificial_Intelligence"					
					)				
				),



		ARTIFICIAL_INTELLIGENCE_MANAGEMENT( 
				Arrays.asList(MANAGE_ARTIFICIAL_INTELLIGENCE, USER_ARTIFICIAL_INTELLIGENCE)
				),

		ARTIFICIAL_INTELLIGENCE_TOTAL_MANAGEMENT(
				Arrays.asList(ARTIFICIAL_INTELLIGENCE_MANAGEMENT)
				),

		PASSWORD_MANAGEMENT( 
			Arrays.asList(
				RESOURCE_MANAGEMENT,				
				ACCOUNT_MANAGEMENT, 
				PASSWORD_RESET_MANAGEMENT, 
				RESOURCE_GROUP_MANAGEMENT,
				ACCESS_CONTROL_MANAGEMENT, 
				SHARE,
				KEY_MANAGEMENT,
				RESOURCETYPE_MANAGEMENT,
				EPHEMERAL_MANAGEMENT
				)
			),
		
		
		/**
		 * Top of the tree and the last constant. Its parent stays null, reCompute starts from it,
		 * and its construction is the one case where flushFeatureRoles releases the helper's
		 * cached feature roles. Its own roles are the baseline roles of the whole tree.
		 */
		ROOT( 
			Arrays.asList( 
				PASSWORD_MANAGEMENT, 
				USER_TOTAL_MANAGEMENT,
				ORGANIZATION_TOTAL_MANAGEMENT,	
				CONNECTION_MANAGEMENT,
				CONNECTION_GROUP_MANAGEMENT,
				REMOTE_ACCESS_TOTAL_MANAGEMENT, 
				AUDIT_TOTAL_MANAGEMENT, 
				REPORT_ACCESS,
				ALL_GENERAL_PMP_SERVER_SETTINGS, 
				MISCELLANEOUS,
				SSL_AND_SSH, 
				ALL_ANALYTICS, 
				PTA,
				PRIVILEGE_ELEVATION,
				ZERO_TRUST_TOTAL_MANAGEMENT,
				CLOUD_TOTAL_MANAGEMENT,
				ARTIFICIAL_INTELLIGENCE_TOTAL_MANAGEMENT
				),
			Roles.FeatureRole.FeatureRoleHelper.getFromTree(
					"AccessControl_Basic", 
					"Report_Basic_Utils", 
					"AllUsers", 
					"Search", 
					"TwoFactor_GoogleAuth_Basic", 
					"TwoFactor_RSA_Basic", 
					"TwoFactor_DUO_Basic", 
					"TwoFactor_YUBIKEY_Basic",
					"TwoFactor_MSAuthenticator_Basic",
					"TwoFactor_OneAuthenticator_Basic",
					"TwoFactor_OracleAuthenticator_Basic",
					"TwoFactor_OKTAVerify_Basic", 
					"MFA_Basic", 
					"CustomEncryptionDecryption", 
					"UserGroup_ListUsers",
					"SSHKey",
					"AMPSpecificTabs_Basic",
					"Report_Utils_AMP",
					"Zero_Trust_Basic",
					"WebNotification"
					)
			);
		
		/**
		 * Always equal to name(). It is the key used by get(), by the dependency groups and by the
		 * disabled-category lists.
		 */
		public final String categoryName;
		/**
		 * Null for children-only categories. Otherwise an unmodifiable list of one or more feature
		 * roles.
		 */
		public final List<FeatureRoleDefinition> roleConstituents;
		/**
		 * Null for leaves, which is why callers should iterate through childCategories() rather
		 * than this field.
		 */
		public final List<RoleCategory> childCategories;
		/**
		 * Cached value, first set by the constructor and later overwritten by
		 * getResolvedPrivilege. Parents read it from their children, so children must be resolved
		 * first.
		 */
		private byte privilege;
		/**
		 * Cached RoleCategoryLicenseSupport value, overwritten by getResolvedLicenseSupport. Like
		 * privilege, it must be current on children before a parent is resolved.
		 */
		private byte licenseSupport;
		
		//non-leaf node
		RoleCategory(List<RoleCategory> childCategories)
		{
			this.categoryName = name();
			// Collections.unmodifiableList throws on null, so this overload requires a real child
			// list. Every constant built with it passes one.
			this.childCategories = Collections.unmodifiableList(childCategories);
			this.roleConstituents = null;
			// roleConstituents was set to null just above, so this yields the NORMAL_USER value.
			// The children's privileges are merged in only by getResolvedPrivilege.
			this.privilege = getPrivilegeFromRoles(this.roleConstituents);
			// Safe to read the children's licenseSupport here because they are declared, and
			// therefore fully built, above this constant.
			this.licenseSupport = getLicenseSupportFromChildren(this.childCategories);
			setParent(childCategories,this);
			// Called in every constructor, but it acts only when this constant is ROOT.
			flushFeatureRoles();
		}
		
		// Once the last category (ROOT) is built, the feature role constants cached for the tree are flushed
		void flushFeatureRoles()
		{
			// Only ROOT matches. Any constant added after ROOT would do its role lookups after the
			// flush.
			if ( this.categoryName == "ROOT" )
			{
				FeatureRoleHelper.flushFeatureRoleConstantsForTree();
			}
		}
		
		RoleCategory(List<RoleCategory> childCategories, FeatureRoleDefinition inputRole)
		{
			this.categoryName = name();
			// Null is kept as null, marking a leaf. The other constructor overload has no such
			// check.
			this.childCategories = childCategories == null ? null : Collections.unmodifiableList(childCategories);
			// Wraps the single role so every category with roles exposes a list, which lets the
			// helpers treat one role and many roles alike.
			this.roleConstituents = Collections.unmodifiableList(Arrays.asList(inputRole));
			// Privilege here comes from the roles alone, even when children exist. The combined
			// value needs getResolvedPrivilege.
			this.privilege = getPrivilegeFromRoles(this.roleConstituents);
			// Non-recursive resolution: it reads the children's cached values plus this category's
			// roles and stores the result in this.licenseSupport.
			this.getResolvedLicenseSupport(this);
			setParent(childCategories,this);
			flushFeatureRoles();
		}
		
		RoleCategory(List<RoleCategory> childCategories, List<FeatureRoleDefinition> inputRoles)
		{
			this.categoryName = name();
			this.childCategories = childCategories == null ? null : Collections.unmodifiableList(childCategories);
			// The caller's list is wrapped rather than copied, so it must not be changed after
			// construction.
			this.roleConstituents = Collections.unmodifiableList(inputRoles);
			this.privilege = getPrivilegeFromRoles(this.roleConstituents);
			this.getResolvedLicenseSupport(this);
			setParent(childCategories,this);
			flushFeatureRoles();
		}
		
		/**
		 * Gives each child a back-reference to the parent being built. With a null list or parent
		 * nothing happens, which covers leaves.
		 */
		private static void setParent(List<RoleCategory> childCategories,RoleCategory parent)
		{
			if(childCategories == null || parent == null)
			{
				return;
			}
			for(RoleCategory childCategory : childCategories)
			{
				// Plain assignment: a child listed by two parents ends up pointing to whichever
				// parent was constructed last.
				childCategory.parent = parent;
			}
		}
		
		public byte getLicenseSupport()
		{
			return this.licenseSupport;
		}
		
		public byte getPrivilege()
		{
			return this.privilege;
		}
		/**
		 * Returns an empty iterator for leaves, so recursive walks such as getAllChildCategories
		 * need no null check.
		 */
		public final Iterator<RoleCategory> childCategories()
		{
			return childCategories == null ? Collections.emptyIterator() : childCategories.iterator();
		}
		
		/**
		 * Linear search over all constants by categoryName. An unknown or null name returns null
		 * rather than throwing, unlike valueOf.
		 */
		public static RoleCategory get(String categoryName)
		{
			RoleCategory[] roleCategories = RoleCategory.values();
			for(RoleCategory roleCategory : roleCategories)
			{
				if(roleCategory.categoryName.equals(categoryName))
				{
					return roleCategory;
				}
			}
			return null;
		}
		
		// Re-computation of license support and privilege for the whole tree
		public static void reCompute()
		{
			// Both passes walk from ROOT in post-order, so every child is refreshed before its
			// parent reads it. The two passes do not read each other's results, so their order
			// does not matter. A category listed by two parents is simply resolved twice, with the
			// same result.
			RoleCategory.getResolvedLicenseSupport(ROOT,true);
			RoleCategory.getResolvedPrivilege(ROOT,true);
		}
		
		/**
		 * Use this after edition or license state changes, so cached support values are rebuilt
		 * for everything reachable from ROOT.
		 */
		public static void reComputeLicenseSupport()
		{
			RoleCategory.getResolvedLicenseSupport(ROOT,true);
		}
		
		/**
		 * Privilege-only counterpart of reComputeLicenseSupport, also starting from ROOT.
		 */
		public static void reComputePrivilege()
		{
			RoleCategory.getResolvedPrivilege(ROOT,true);
		}
		
		/**
		 * OR-fold of the children's cached privileges, seeded with the TECHNICIAN value. An empty
		 * list returns that seed unchanged.
		 */
		public static byte getPrivilegeFromChildren(List<RoleCategory> childCategories)
		{
			byte tempPrivilege = Roles.Privilege.TECHNICIAN.privilegeValue;
			for(RoleCategory childCategory : childCategories)
			{
				// Reads the cached field, so a child that has not been resolved contributes
				// whatever value it was given at construction.
				tempPrivilege |= childCategory.privilege;
			}
			return tempPrivilege;
		}
		
		/**
		 * Example: children [FULLY, NOT] give sum 1 and product 0, so PARTIAL. Children [NOT, NOT]
		 * give sum 0, so NOT_SUPPORTED. Children [FULLY, FULLY] give product 1, so FULLY. An empty
		 * list gives sum 0, so NOT_SUPPORTED.
		 */
		public static byte getLicenseSupportFromChildren(List<RoleCategory> inputRoles)
		{
			byte additive = RoleCategoryLicenseSupport.NOT_SUPPORTED.licenseSupportState;
			byte multiplicative = RoleCategoryLicenseSupport.FULLY_SUPPORTED.licenseSupportState;
			for(RoleCategory role : inputRoles)
			{
				additive += role.licenseSupport;
				// Products of 1s and 2s are powers of two. In a byte, 2^8 and above wrap to 0,
				// never to 1, so a run of PARTIAL children can never be mistaken for FULLY.
				multiplicative *= role.licenseSupport;
			}
			// Checked first: a zero sum means every child is 0, because no value is negative.
			if(additive == RoleCategoryLicenseSupport.NOT_SUPPORTED.licenseSupportState)
			{
				return RoleCategoryLicenseSupport.NOT_SUPPORTED.licenseSupportState;
			}
			// Product 1 is reached only when every child is 1. Any 0 or 2 among the children moves
			// the result away from 1.
			if(multiplicative == RoleCategoryLicenseSupport.FULLY_SUPPORTED.licenseSupportState)
			{
				return RoleCategoryLicenseSupport.FULLY_SUPPORTED.licenseSupportState;
			}
			return RoleCategoryLicenseSupport.PARTIALLY_SUPPORTED.licenseSupportState;
		}
		
		/**
		 * AND-fold, seeded with the NORMAL_USER value, over the roles that are supported in the
		 * current edition and are not helpers. A null list, or a list whose roles are all skipped,
		 * returns the seed unchanged.
		 */
		public static byte getPrivilegeFromRoles(List<FeatureRoleDefinition> inputRoles)
		{
			byte tempPrivilege = Roles.Privilege.NORMAL_USER.privilegeValue;
			if(inputRoles == null)
			{
				return tempPrivilege;
			}
			for(FeatureRoleDefinition role : inputRoles)
			{
				// Tests against Roles.HELPER_FEATURE_ROLES, the list kept in Roles, whereas
				// getLicenseSupportFromRoles tests against this class's HELPER_FEATURE_ROLES.
				if(Roles.HELPER_FEATURE_ROLES.contains(role.roleName))
				{
					continue;
				}
				if ( role.isEditionSupported() )
				{
					// Each supported role can only clear bits, so the result holds only the bits
					// that the seed and every counted role have in common.
					tempPrivilege &= role.privilege;
				}
			}
			return tempPrivilege;
		}
		
		/**
		 * Example: MANAGE_EMAIL_TEMPLATES has MailTemplate and Admin_Title_Tab. The helper is
		 * skipped, so the count drops to 1, and a supported MailTemplate gives 1 == 1, which is
		 * FULLY. The list must not be null.
		 */
		public static byte getLicenseSupportFromRoles(List<FeatureRoleDefinition> inputRoles)
		{
			int roleConstituentsCount = inputRoles.size();
			byte computedLicenseSupportCouunt = 0;
			
			for(FeatureRoleDefinition role : inputRoles)
			{
				if(HELPER_FEATURE_ROLES.contains(role.roleName))
				{
					// Helper roles are removed from the denominator as well, so they can make a
					// category neither partial nor unsupported.
					roleConstituentsCount--;
					continue;
				}
				computedLicenseSupportCouunt += (role.isEditionSupported() ? 1 : 0);
			}
			// Tested before the equality check. A list made only of helper roles has 0 supported
			// out of 0 counted and therefore reports NOT_SUPPORTED, not FULLY.
			if(computedLicenseSupportCouunt == 0)
			{
				return RoleCategoryLicenseSupport.NOT_SUPPORTED.licenseSupportState;
			}
			if(computedLicenseSupportCouunt == roleConstituentsCount)
			{
				return RoleCategoryLicenseSupport.FULLY_SUPPORTED.licenseSupportState;
			}
			return RoleCategoryLicenseSupport.PARTIALLY_SUPPORTED.licenseSupportState;
		}
		
		/**
		 * Resolves only this category, from its children's current cached values.
		 */
		public static void getResolvedPrivilege(RoleCategory category)
		{
			getResolvedPrivilege(category,false);
		}
		
		/**
		 * With the flag set, the whole subtree is recomputed bottom-up first. Without it, the
		 * children's cached values are trusted as they are.
		 */
		public static void getResolvedPrivilege(RoleCategory category, boolean recursiveComputationneeded)
		{
			List<RoleCategory> children = category.childCategories;
			List<FeatureRoleDefinition> roles = category.roleConstituents;
			byte result;
			
			// A post-order walk: children are finished before the parent's own computation reads
			// them.
			if(recursiveComputationneeded && children != null)
			{
				for(RoleCategory child : children)
				{
					getResolvedPrivilege(child,true);
				}
			}
			
			// Mixed category: the children's OR is ANDed with the roles' AND, so a bit survives
			// only if some child and every counted role of this category carry it.
			if(children != null && roles != null)
			{
				result =  (byte)(getPrivilegeFromChildren(children) & getPrivilegeFromRoles(roles));
			}
			else if(children == null && roles != null)
			{
				result = getPrivilegeFromRoles(roles);
			}
			else if(children != null && roles == null)
			{
				result =  getPrivilegeFromChildren(children);
			}
			else
			{
				// Fallback for a category with neither children nor roles. Every constant declared
				// here has at least one of them.
				result =  Roles.Privilege.NORMAL_USER.privilegeValue;
			}
			category.privilege = result;
		}
		
		/**
		 * Resolves only this category from its children's cached values. The constructors use it
		 * this way.
		 */
		public static void getResolvedLicenseSupport(RoleCategory category)
		{
			getResolvedLicenseSupport(category,false);
		}
		
		/**
		 * Same post-order shape as getResolvedPrivilege, but it combines support levels instead of
		 * privilege bits.
		 */
		public static void getResolvedLicenseSupport(RoleCategory category, boolean recursiveComputationneeded)
		{
			List<RoleCategory> children = category.childCategories;
			List<FeatureRoleDefinition> roles = category.roleConstituents;
			byte result;
			
			if(recursiveComputationneeded && children != null)
			{
				for(RoleCategory child : children)
				{
					getResolvedLicenseSupport(child,true);
				}
			}
			
			// Mixed category: it is NOT_SUPPORTED only if both halves are, and FULLY only if both
			// are. For example, children PARTIAL with roles FULLY gives PARTIAL, and children NOT
			// with roles FULLY also gives PARTIAL.
			if(children != null && roles != null)
			{
				final byte computedLicenseSupportCategory = getLicenseSupportFromChildren(children);
				final byte computedLicenseSupportRole = getLicenseSupportFromRoles(roles);
				if(computedLicenseSupportCategory == RoleConstants.RoleCategoryLicenseSupport.NOT_SUPPORTED.licenseSupportState && computedLicenseSupportRole == RoleConstants.RoleCategoryLicenseSupport.NOT_SUPPORTED.licenseSupportState)
				{
					result = RoleConstants.RoleCategoryLicenseSupport.NOT_SUPPORTED.licenseSupportState;
				}
				else if(computedLicenseSupportCategory == RoleConstants.RoleCategoryLicenseSupport.FULLY_SUPPORTED.licenseSupportState && computedLicenseSupportRole == RoleConstants.RoleCategoryLicenseSupport.FULLY_SUPPORTED.licenseSupportState)
				{
					result = RoleConstants.RoleCategoryLicenseSupport.FULLY_SUPPORTED.licenseSupportState;
				}
				else
				{
					result = RoleConstants.RoleCategoryLicenseSupport.PARTIALLY_SUPPORTED.licenseSupportState;
				}
			}
			else if(children == null && roles != null)
			{
				result = getLicenseSupportFromRoles(roles);
			}
			else if(children != null && roles == null)
			{
				result =  getLicenseSupportFromChildren(children);
			}
			else
			{
				result =  RoleCategoryLicenseSupport.NOT_SUPPORTED.licenseSupportState;
			}
			category.licenseSupport = result;
		}
		
		/**
		 * Returns null for ROOT and for any constant that no parent lists. For a child listed by
		 * two parents it names the one declared later.
		 */
		public String getParentName()
		{
			if(parent == null)
			{
				return null;
			}
			return parent.name();
		}
		/**
		 * The initializer runs when this constant is built, before any parent exists. The parent's
		 * constructor later overwrites it through setParent.
		 */
		private RoleCategory parent = null;
	}
	
	/**
	 * Declares links between category names that the role editor's select/deselect behaviour is
	 * built from. Each constant is one group of a DependentType, and getSelectionDeselectionList
	 * folds all groups into four maps keyed by tree node index.
	 */
	public enum DependentRoleCategories
	{
		// DEPENDENT: selecting a dependent selects what it depends on; deselecting that deselects the dependents
		GROUP_1( 
			DependentType.DEPENDENT, 
			Arrays.asList(RoleCategory.PASSWORD_RESET_REMOTE.categoryName, RoleCategory.PASSWORD_RESET_IN_BULK.categoryName),
			Arrays.asList(RoleCategory.PASSWORD_RESET_LOCAL.categoryName)
			),
		
		/**
		 * Selecting manual resource addition also selects manual account addition. Deselecting
		 * manual account addition deselects manual resource addition.
		 */
		GROUP_3( 
				DependentType.DEPENDENT, 
				Arrays.asList(RoleCategory.RESOURCE_ADD_MANUALLY.categoryName),
				Arrays.asList(RoleCategory.ADD_ACCOUNT_MANUALLY.categoryName)
				),
		
		GROUP_4( 
				DependentType.DEPENDENT, 
				Arrays.asList(RoleCategory.RESOURCE_TRANSFER.categoryName),
				Arrays.asList(RoleCategory.RESOURCE_ADDITION.categoryName)
				),
		
		GROUP_6( 
				DependentType.DEPENDENT, 
				Arrays.asList(RoleCategory.CONFIGURE_AUDIT_SETTINGS.categoryName),
				Arrays.asList(RoleCategory.VIEW_EXPORT_AUDIT_RECORDS.categoryName)
				),
		
		GROUP_8( 
				DependentType.DEPENDENT, 
				Arrays.asList(RoleCategory.SHOW_AUTOLOGON_TAB.categoryName),
				Arrays.asList(RoleCategory.ALLOW_USER_TO_CONNECT_TO_REMOTE_MACHINE.categoryName)
				),
		
		/**
		 * Mutually inclusive pair built with the two-list constructor. Each discovery category
		 * both selects and deselects the other, so the two always move together.
		 */
		GROUP_9( 
				DependentType.MUTUALLY_INCLUSIVE, 
				Arrays.asList(RoleCategory.RESOURCE_ADD_THROUGH_DISCOVERY.categoryName, RoleCategory.ADD_ACCOUNT_THROUGH_DISCOVERY.categoryName)
				),
		
		/**
		 * One depended-on category for three dependents. Deselecting VIEW_EXPORT_AUDIT_RECORDS
		 * appends all three to that category's deselect list, after anything earlier groups put
		 * there.
		 */
		GROUP_10( 
				DependentType.DEPENDENT, 
				Arrays.asList(
						RoleCategory.ALLOW_USER_TO_VIEW_RECORDED_SESSION.categoryName, 
						RoleCategory.ALLOW_USER_TO_JOIN_AN_ACTIVE_SESSION.categoryName, 
						RoleCategory.ALLOW_USER_TO_TERMINATE_AN_ACTIVE_SESSION.categoryName
						),
				Arrays.asList(RoleCategory.VIEW_EXPORT_AUDIT_RECORDS.categoryName)
				),
		
		GROUP_11( 
				DependentType.DEPENDENT, 
				Arrays.asList(
						RoleCategory.APPROVE_ORGANIZATION_MANAGE_REQUESTS.categoryName, 
						RoleCategory.ADD_USERS_AS_ORGANIZATION_MANAGERS.categoryName
				),
				Arrays.asList(RoleCategory.CREATE_CLIENT_ORGANIZATION.categoryName)
				),
		
		/**
		 * A dependent with two prerequisites: selecting smart-card authentication selects both
		 * PROXY_SETTINGS and MANAGE_ACTIVE_DIRECTORY, and deselecting either one deselects
		 * smart-card authentication.
		 */
		GROUP_12( 
				DependentType.DEPENDENT, 
				Arrays.asList(RoleCategory.MANAGE_SMART_CARD_AUTHENTICATION.categoryName),
				Arrays.asList(RoleCategory.PROXY_SETTINGS.categoryName,RoleCategory.MANAGE_ACTIVE_DIRECTORY.categoryName)
				),
		
		GROUP_13( 
				DependentType.DEPENDENT, 
				Arrays.asList(RoleCategory.MANAGE_AZURE_ACTIVE_DIRECTORY.categoryName),
				Arrays.asList(RoleCategory.PROXY_SETTINGS.categoryName)
				),
		
		/**
		 * Every key sub-category depends on KEY_MANAGEMENT, so deselecting KEY_MANAGEMENT yields a
		 * deselect list holding all nine key categories.
		 */
		GROUP_14( 
				DependentType.DEPENDENT, 
				Arrays.asList(
						RoleCategory.ADD_KEY.categoryName, 
						RoleCategory.KEY_ASSOCIATION_DISSOCIATION.categoryName, 
						RoleCategory.KEY_ROTATION.categoryName, 
						RoleCategory.KEY_CREATE_AND_DEPLOY.categoryName, 
						RoleCategory.DELETE_KEY.categoryName, 
						RoleCategory.EXPORT_KEY.categoryName,
						RoleCategory.ADD_KEY_COMMAND.categoryName,
						RoleCategory.PUSH_KEY.categoryName,
						RoleCategory.KEY_GROUP_MANAGEMENT.categoryName
				),
				Arrays.asList(RoleCategory.KEY_MANAGEMENT.categoryName)
				),
		
		GROUP_15( 
				DependentType.MUTUALLY_INCLUSIVE, 
				Arrays.asList(RoleCategory.VIEW_COMMAND.categoryName),
				Arrays.asList(
						RoleCategory.MANAGE_PASSWORD_RESET_PLUGIN.categoryName
					)
				),
		
		GROUP_16( 
				DependentType.DEPENDENT, 
				Arrays.asList(RoleCategory.MANAGE_COMMAND.categoryName),
				Arrays.asList(RoleCategory.VIEW_COMMAND.categoryName)
				),
		
		GROUP_17( 
				DependentType.DEPENDENT, 
				Arrays.asList(RoleCategory.ME_ANALYTICS.categoryName, RoleCategory.ME_UEBA.categoryName),
				Arrays.asList(RoleCategory.MANAGE_ME_INTEGRATION.categoryName)
				),
		
		GROUP_19( 
				DependentType.DEPENDENT, 
				Arrays.asList(RoleCategory.COMMAND_CONTROL_ASSOCIATE.categoryName),
				Arrays.asList(RoleCategory.COMMAND_CONTROL_USER.categoryName)
				),
		
		GROUP_20( 
				DependentType.DEPENDENT, 
				Arrays.asList(RoleCategory.ACCESS_HTTPS_PROXY_CONNECTION.categoryName),
				Arrays.asList(RoleCategory.ALLOW_USER_TO_CONNECT_TO_REMOTE_MACHINE.categoryName)
				),
		
		GROUP_21( 
				DependentType.DEPENDENT, 
				Arrays.asList(RoleCategory.AUTHORIZE__ACCESS_POLICY.categoryName),
				Arrays.asList(RoleCategory.CONFIGURE_ACCESS_POLICY.categoryName)
				),
		GROUP_23( 
				DependentType.DEPENDENT, 
				Arrays.asList(RoleCategory.MSCA.categoryName),
				Arrays.asList(RoleCategory.CSR.categoryName,RoleCategory.SELF_SIGNED_CERTTIFICATES.categoryName)
				),
		/**
		 * Together with GROUP_6, GROUP_10 and GROUP_40, this grows the deselect list of
		 * VIEW_EXPORT_AUDIT_RECORDS. After all groups run it holds CONFIGURE_AUDIT_SETTINGS, the
		 * three session categories, TERMINATE_USER_SESSIONS and
		 * ALLOW_USER_TO_DELETE_RECORDED_SESSION, in group order.
		 */
		GROUP_24( 
				DependentType.DEPENDENT, 
				Arrays.asList(RoleCategory.TERMINATE_USER_SESSIONS.categoryName),
				Arrays.asList(RoleCategory.VIEW_EXPORT_AUDIT_RECORDS.categoryName)
				),
		GROUP_25( 
				DependentType.DEPENDENT, 
				Arrays.asList(RoleCategory.PKI_KUBERNETES.categoryName),
				Arrays.asList(RoleCategory.SELF_SIGNED_CERTTIFICATES.categoryName)
				),
		GROUP_26( 
				DependentType.DEPENDENT, 
				Arrays.asList(RoleCategory.AWS.categoryName),
				Arrays.asList(RoleCategory.SELF_SIGNED_CERTTIFICATES.categoryName)
				),
		GROUP_27( 
				DependentType.DEPENDENT, 
				Arrays.asList(RoleCategory.Azure.categoryName),
				Arrays.asList(RoleCategory.SELF_SIGNED_CERTTIFICATES.categoryName)
				),
		GROUP_28( 
				DependentType.DEPENDENT, 
				Arrays.asList(RoleCategory.Sectigo.categoryName),
				Arrays.asList(RoleCategory.SELF_SIGNED_CERTTIFICATES.categoryName)
				),
		GROUP_29( 
				DependentType.DEPENDENT, 
				Arrays.asList(RoleCategory.GLOBALSIGN.categoryName),
				Arrays.asList(RoleCategory.SELF_SIGNED_CERTTIFICATES.categoryName)
				),
		GROUP_30( 
				DependentType.DEPENDENT, 
				Arrays.asList(RoleCategory.MDMIntegration.categoryName),
				Arrays.asList(RoleCategory.SELF_SIGNED_CERTTIFICATES.categoryName)
				),
		GROUP_31( 
				DependentType.DEPENDENT, 
				Arrays.asList(RoleCategory.DIGICERT.categoryName),
				Arrays.asList(RoleCategory.SELF_SIGNED_CERTTIFICATES.categoryName)
				),
		GROUP_32( 
				DependentType.DEPENDENT, 
				Arrays.asList(RoleCategory.SSLSTORE.categoryName),
				Arrays.asList(RoleCategory.SELF_SIGNED_CERTTIFICATES.categoryName)
				),
		GROUP_33( 
				DependentType.DEPENDENT, 
				Arrays.asList(RoleCategory.GODADDY.categoryName),
				Arrays.asList(RoleCategory.SELF_SIGNED_CERTTIFICATES.categoryName)
				),
		GROUP_34( 
				DependentType.DEPENDENT, 
				Arrays.asList(RoleCategory.LETS_ENCRYPT.categoryName),
				Arrays.asList(RoleCategory.SELF_SIGNED_CERTTIFICATES.categoryName)
				),		
		GROUP_35( 
				DependentType.DEPENDENT, 
				Arrays.asList(RoleCategory.PRIVATE_CA.categoryName),
				Arrays.asList(RoleCategory.SELF_SIGNED_CERTTIFICATES.categoryName)
				),
		GROUP_36( 
				DependentType.DEPENDENT, 
				Arrays.asList(RoleCategory.SECURITY_ADVISORIES.categoryName),
				Arrays.asList(RoleCategory.SUPPORT.categoryName)
				),
		GROUP_37( 
				DependentType.DEPENDENT, 
				Arrays.asList(RoleCategory.PTA_MANAGE.categoryName),
				Arrays.asList(RoleCategory.PTA_EXECUTE.categoryName)
				),
		GROUP_38( 
				DependentType.DEPENDENT, 
				Arrays.asList(
					RoleCategory.CIEM_ADD_ACCOUNT_ACCESS.categoryName, 
					RoleCategory.CIEM_EDIT_ACCOUNT_ACCESS.categoryName, 
					RoleCategory.CIEM_DELETE_ACCOUNT_ACCESS.categoryName,
					RoleCategory.CIEM_REMEDIATE.categoryName
				),
				Arrays.asList(RoleCategory.CIEM_IDENTITY_ACCESS.categoryName)
				),
		/**
		 * The maps hold only direct links. Selecting CIEM_REVERT_ACCESS lists both prerequisites
		 * itself, rather than relying on CIEM_REMEDIATE's own link from GROUP_38.
		 */
		GROUP_39( 
				DependentType.DEPENDENT, 
				Arrays.asList(RoleCategory.CIEM_REVERT_ACCESS.categoryName),
				Arrays.asList(RoleCategory.CIEM_IDENTITY_ACCESS.categoryName, RoleCategory.CIEM_REMEDIATE.categoryName) 
				),
		/**
		 * Direct links only, again: deleting recordings names both prerequisites, even though
		 * GROUP_10 already ties viewing recordings to the audit category.
		 */
		GROUP_40( 
				DependentType.DEPENDENT, 
				Arrays.asList(RoleCategory.ALLOW_USER_TO_DELETE_RECORDED_SESSION.categoryName),
				Arrays.asList(RoleCategory.ALLOW_USER_TO_VIEW_RECORDED_SESSION.categoryName, RoleCategory.VIEW_EXPORT_AUDIT_RECORDS.categoryName) 
				),
		;
	
		/**
		 * When true, its starting value, a partner that appears in both the select and deselect
		 * lists for the same trigger is kept only on the deselect side.
		 */
		private static boolean conflictResolveType_DeselectionTrumps = true;
		/**
		 * Category names, not indices. They are mapped to node indices through RoleTreeNode's
		 * label map.
		 */
		public final List<String> dependents;
		public final DependentType type;
		/**
		 * Set only for DEPENDENT groups, and null for every other type.
		 */
		public final List<String> dependentOnGroup;
		
		/**
		 * Used for groups whose members are all peers, such as MUTUALLY_INCLUSIVE. No depended-on
		 * list is stored.
		 */
		private DependentRoleCategories(DependentType dType, List<String> dependents)
		{
			this.dependents = Collections.unmodifiableList(dependents);
			this.type = dType;
			this.dependentOnGroup = null;
		}
		
		private DependentRoleCategories(DependentType dType, List<String> dependents, List<String> dependedntOn)
		{
			this.dependents = Collections.unmodifiableList(dependents);
			this.type = dType;
			// The third list is kept only for DEPENDENT. For any other type it is dropped and the
			// maps are built from dependents alone.
			this.dependentOnGroup = DependentType.DEPENDENT.equals(dType) ? Collections.unmodifiableList(dependedntOn) : null;
		}
		
		/**
		 * Folds every group into four maps from a trigger node index to the node indices it
		 * drives: select-then-select, select-then-deselect, deselect-then-select and
		 * deselect-then-deselect. Lists from several groups accumulate under the same key, are not
		 * de-duplicated, and gain no transitive links.
		 */
		public static Map<String, Map<Long, List<Long>>> getSelectionDeselectionList()
		{
			// The group lists hold category names, so this works only after RoleTreeNode instances
			// labelled with those names have been created. Otherwise every lookup yields null.
			final Map<String, Long> labelToIndex = RoleTreeNode.getLabelToIndex();
			Map<Long, List<Long>> selectSelectList = new HashMap<>();
			Map<Long, List<Long>> selectDeselectList = new HashMap<>();
			Map<Long, List<Long>> deselectDeselectList = new HashMap<>();
			Map<Long, List<Long>> deselectSelectList = new HashMap<>();
			
			for(DependentRoleCategories group: DependentRoleCategories.values())
			{
				List<Long> tempIndicesfetch = new ArrayList<>(group.dependents.size());
				for(String dependent: group.dependents)
				{
					// An unregistered label adds a null index, which then becomes a null key or a
					// null entry in the maps below.
					tempIndicesfetch.add(labelToIndex.get(dependent));
				}
				// No group declared above is MUTUALLY_EXCLUSIVE, so the SELECT_DESELECT and
				// DESELECT_SELECT maps stay empty at present.
				switch(group.type)
				{
					case MUTUALLY_EXCLUSIVE:
					{
						for(final Long index : tempIndicesfetch)
						{
							List<Long> indexList = selectDeselectList.get(index);
							if(indexList == null)
							{
								indexList = new ArrayList<>();
							}
							indexList.addAll(tempIndicesfetch);
							// index is a Long, so this calls remove(Object) and drops the
							// trigger's own value rather than an element at a position. Only the
							// first occurrence is removed.
							indexList.remove(index);
							selectDeselectList.put(index, indexList);
							
							indexList = deselectSelectList.get(index);
							if(indexList == null)
							{
								indexList = new ArrayList<>();
							}
							indexList.addAll(tempIndicesfetch);
							indexList.remove(index);
							deselectSelectList.put(index, indexList);
						}
						break;
					}
					// Each member gets every other member in both its select list and its deselect
					// list. For a two-member group A, B this gives A→[B] and B→[A] in both maps.
					case MUTUALLY_INCLUSIVE:
					{
						for(final Long index : tempIndicesfetch)
						{
							List<Long> indexList = selectSelectList.get(index);
							if(indexList == null)
							{
								indexList = new ArrayList<>();
							}
							indexList.addAll(tempIndicesfetch);
							indexList.remove(index);
							selectSelectList.put(index, indexList);
							
							indexList = deselectDeselectList.get(index);
							if(indexList == null)
							{
								indexList = new ArrayList<>();
							}
							indexList.addAll(tempIndicesfetch);
							indexList.remove(index);
							deselectDeselectList.put(index, indexList);
						}
						break;
					}
					case DEPENDENT:
					{
						// Safe only because the three-list constructor keeps dependentOnGroup for
						// DEPENDENT groups. Every DEPENDENT group above uses that constructor.
						List<Long> tempIndicesfetchOfDependentOn = new ArrayList<>(group.dependentOnGroup.size());
						for(String dependent: group.dependentOnGroup)
						{
							tempIndicesfetchOfDependentOn.add(labelToIndex.get(dependent));
						}
						for(final Long index : tempIndicesfetch)
						{
							// Example, GROUP_16: selecting MANAGE_COMMAND appends VIEW_COMMAND's
							// index to MANAGE_COMMAND's select list.
							List<Long> indexList = selectSelectList.get(index);
							if(indexList == null)
							{
								indexList = new ArrayList<>();
							}
							indexList.addAll(tempIndicesfetchOfDependentOn);
							indexList.remove(index);
							selectSelectList.put(index, indexList);
						}
						// Reverse direction for the same example: deselecting VIEW_COMMAND appends
						// MANAGE_COMMAND's index to VIEW_COMMAND's deselect list.
						for(final Long index : tempIndicesfetchOfDependentOn)
						{
							List<Long> indexList = deselectDeselectList.get(index);
							if(indexList == null)
							{
								indexList = new ArrayList<>();
							}
							indexList.addAll(tempIndicesfetch);
							indexList.remove(index);
							deselectDeselectList.put(index, indexList);
						}
						break;
					}
				}
				// To resolve conflicts between Select only or Deselect trumps select
				if(conflictResolveType_DeselectionTrumps)
				{
					// Runs after each group, inside the loop, so lists extended by later groups
					// are pruned again. removeAll removes every copy of a conflicting index, not
					// just the first.
					for(Entry<Long, List<Long>> selectList : deselectSelectList.entrySet())
					{
						List<Long> deselectList = deselectDeselectList.get(selectList.getKey());
						if(deselectList != null)
						{
							final List<Long> selectListValue = selectList.getValue();
							selectListValue.removeAll(deselectList);
							deselectSelectList.put(selectList.getKey(), selectListValue);
						}
					}
					for(Entry<Long, List<Long>> selectList : selectSelectList.entrySet())
					{
						List<Long> deselectList = selectDeselectList.get(selectList.getKey());
						if(deselectList != null)
						{
							final List<Long> selectListValue = selectList.getValue();
							selectListValue.removeAll(deselectList);
							selectSelectList.put(selectList.getKey(), selectListValue);
						}
					}
				}
			}
			
			// Exactly four entries, keyed by the trigger/effect pair.
			// returnSelectionDeselectionList reads the same keys.
			Map<String, Map<Long, List<Long>>> returnData = new HashMap<>(4);
			returnData.put("SELECT_SELECT", selectSelectList);
			returnData.put("SELECT_DESELECT", selectDeselectList);
			returnData.put("DESELECT_SELECT", deselectSelectList);
			returnData.put("DESELECT_DESELECT", deselectDeselectList);
			
			return returnData;
		}
		
		/**
		 * Recomputes the four maps and wraps each in a JSONObject. Keys stay Long objects, and
		 * each value becomes the list's toString text, such as "[12, 15]", not a JSON array, so
		 * readers must parse that text.
		 */
		public static JSONObject returnSelectionDeselectionListInJSON()
		{
			JSONObject selectSelectList_JSON = new JSONObject();
			JSONObject selectDeselectList_JSON = new JSONObject();
			JSONObject deselectDeselectList_JSON = new JSONObject();
			JSONObject deselectSelectList_JSON = new JSONObject();
			
			Map<String, Map<Long, List<Long>>> getData = getSelectionDeselectionList();
			Map<Long, List<Long>> selectSelectList = getData.get("SELECT_SELECT");
			Map<Long, List<Long>> selectDeselectList = getData.get("SELECT_DESELECT");
			Map<Long, List<Long>> deselectSelectList = getData.get("DESELECT_SELECT");
			Map<Long, List<Long>> deselectDeselectList = getData.get("DESELECT_DESELECT");
			
			for(final Entry<Long, List<Long>> selectSelectEntry : selectSelectList.entrySet())
			{
				// json-simple's JSONObject is a HashMap, so the Long key is stored as is and only
				// rendered as text when serialized.
				selectSelectList_JSON.put(selectSelectEntry.getKey(), selectSelectEntry.getValue().toString());
			}
			
			for(final Entry<Long, List<Long>> selectDeselectEntry : selectDeselectList.entrySet())
			{
				selectDeselectList_JSON.put(selectDeselectEntry.getKey(), selectDeselectEntry.getValue().toString());
			}
			
			for(final Entry<Long, List<Long>> deselectSelectEntry : deselectSelectList.entrySet())
			{
				deselectSelectList_JSON.put(deselectSelectEntry.getKey(), deselectSelectEntry.getValue().toString());
			}
			
			for(final Entry<Long, List<Long>> deselectDeselectEntry : deselectDeselectList.entrySet())
			{
				deselectDeselectList_JSON.put(deselectDeselectEntry.getKey(), deselectDeselectEntry.getValue().toString());
			}
			
			JSONObject returnData = new JSONObject();
			returnData.put("SELECT_SELECT", selectSelectList_JSON);
			returnData.put("SELECT_DESELECT", selectDeselectList_JSON);
			returnData.put("DESELECT_SELECT", deselectSelectList_JSON);
			returnData.put("DESELECT_DESELECT", deselectDeselectList_JSON);
			
			return returnData;
		}
		
		/**
		 * Decides which of the four maps a group feeds: EXCLUSIVE the cross select/deselect maps,
		 * INCLUSIVE the same-direction maps for all members, and DEPENDENT one-way select plus
		 * reverse deselect.
		 */
		public static enum DependentType
		{
			MUTUALLY_EXCLUSIVE,
			MUTUALLY_INCLUSIVE,
			DEPENDENT;
		}
	}
	
	/**
	 * Enum-like set of built-in roles whose members depend on the product model. Two maps are
	 * built once in the static block, and reload() points defaultRoles at one of them. values(),
	 * ordinal() and the named accessors all read whichever map is active.
	 */
	public static final class DefaultRoles
	{
		/**
		 * The active map. It stays null until reload() matches a known product model, and every
		 * lookup here dereferences it.
		 */
		private static Map<String, DefaultRoles> defaultRoles;
		
		/**
		 * Each requested subtree root with all of its descendants, plus every ancestor up to ROOT,
		 * in HashSet order rather than declaration order.
		 */
		public final List<RoleCategory> roleCategoryConstituents;
		public final String roleName;
		public final String description;
		/**
		 * Boxed and read through isMSPOnly(). Among the roles built here, only Cloud Administrator
		 * sets it to true.
		 */
		public final Boolean isMSPOnly;
		
		/**
		 * Product models not listed leave defaultRoles unchanged, so the previous map, or null on
		 * the first call, stays in effect.
		 */
		public static void reload()
		{
			switch(ProductModel.getProductModel(FeatureEditionMapper.getCurrentProductComponents()))
			{
				case PMP_StandAlone:
				case PMP_With_SSL_Only:
				case PMP_With_KMP:
				case PAM360:
					defaultRoles = DEFAULT_ROLES_PMP; break;
				case RAM_StandAlone:
					defaultRoles = DEFAULT_ROLES_RAM; break;
				default:
					break;
			}
		}
		
		/**
		 * Looks the name up in the active map. If it is absent, retries with a substitute:
		 * "Privileged Administrator" and "Password Administrator" become "Administrator",
		 * "Connection User" and "Standard User" become "Password User", and every other name
		 * becomes "Standard User". In the RAM
		 * map, which holds only "Administrator" and "Standard User", password_user() returns the
		 * "Standard User" role.
		 */
		private static DefaultRoles forwardDefaultRole(String roleName)
		{
			// For Password Auditor, missing from the map, the switch goes to Standard User, which
			// in DEFAULT_ROLES_PMP then moves on to Password User. The chain ends because each map
			// here holds either Password User or Standard User. A null name fails at the switch
			// with a NullPointerException.
			DefaultRoles temp = defaultRoles.get(roleName);
			if(temp != null)
			{
				return temp;
			}
			switch(roleName)
			{
				case "Privileged Administrator": return forwardDefaultRole("Administrator");
				case "Password Administrator": return forwardDefaultRole("Administrator");
				case "Password Auditor": return forwardDefaultRole("Standard User");
				case "Connection User": return forwardDefaultRole("Password User");
				case "Standard User": return forwardDefaultRole("Password User");
				default : return forwardDefaultRole("Standard User");
			}
		}
		
		/**
		 * Found directly in DEFAULT_ROLES_PMP. In DEFAULT_ROLES_RAM it falls back to
		 * Administrator, which there is built from the whole ROOT tree.
		 */
		public static DefaultRoles privileged_administrator()
		{
			return forwardDefaultRole("Privileged Administrator");
		}
		
		public static DefaultRoles administrator()
		{
			return forwardDefaultRole("Administrator");
		}
		
		/**
		 * With DEFAULT_ROLES_RAM active this resolves to the same object as administrator().
		 */
		public static DefaultRoles password_administrator()
		{
			return forwardDefaultRole("Password Administrator");
		}
		
		/**
		 * In DEFAULT_ROLES_RAM it resolves to Standard User. In DEFAULT_ROLES_PMP the key is
		 * present and is returned directly.
		 */
		public static DefaultRoles password_auditor()
		{
			return forwardDefaultRole("Password Auditor");
		}
		
		public static DefaultRoles password_user()
		{
			return forwardDefaultRole("Password User");
		}
		
		/**
		 * Connection User is in DEFAULT_ROLES_PMP only when isPAM() held at class load. Otherwise
		 * it goes to Password User, and in DEFAULT_ROLES_RAM it goes on from Password User to
		 * Standard User.
		 */
		public static DefaultRoles password_user_with_amp_role()
		{
			return forwardDefaultRole("Connection User");
		}
		
		private DefaultRoles()
		{
			this.description = null;
			this.roleName = null;
			this.roleCategoryConstituents = null;
			this.isMSPOnly = null;
		}
		
		/**
		 * Example: for PASSWORD_RESET_LOCAL the descendants are just itself, and the ancestors are
		 * PASSWORD_RESET, PASSWORD_RESET_MANAGEMENT, PASSWORD_MANAGEMENT and ROOT. Categories
		 * repeated in the input, such as REMOTE_APP in the cloud role, collapse into a single
		 * entry.
		 */
		private DefaultRoles(String roleName, String description, List<RoleCategory> subTreeRootCategories, Boolean isMSPOnly)
		{
			Set<RoleCategory> childCategories = new HashSet<>();
			Set<RoleCategory> parentCategories = new HashSet<>();
			for(RoleCategory subTree : subTreeRootCategories)
			{
				// Both helpers fill and return the same set passed in, so the reassignment keeps
				// one accumulating set per direction.
				childCategories = getAllChildCategories(subTree, childCategories);
				parentCategories = getAllParentCategories(subTree, parentCategories);
			}
			// Ancestors are added so that a role holding a deep category also holds every
			// enclosing category up to ROOT.
			childCategories.addAll(parentCategories);
			this.roleCategoryConstituents = Collections.unmodifiableList(new ArrayList<>(childCategories));
			this.roleName = roleName;
			this.description = description;
			this.isMSPOnly = isMSPOnly;
		}
		
		/**
		 * Unboxes the field, so it needs a role built by the four-argument constructor.
		 */
		public boolean isMSPOnly()
		{
			return this.isMSPOnly;
		}
		
		/**
		 * Returns the active map's roles in insertion order, skipping MSP-only roles unless the
		 * thread's current organization is the MSP organization.
		 */
		public static DefaultRoles[] values()
		{
			List<DefaultRoles> roleList = new ArrayList<>(defaultRoles.size());
			Long currentOrgId = MSPUtil.getOrgIdLongFromThreadLocal();
			Long mspOrgId = MSPUtil.getMSPOrgId();
			for(DefaultRoles role : defaultRoles.values())
			{
				if(!currentOrgId.equals(mspOrgId)  && role.isMSPOnly())
				{
					continue;
				}
				roleList.add(role);
			}
			return roleList.toArray(new DefaultRoles[0]);
		}
		
		/**
		 * The argument is not read. It returns every role in the active map, MSP-only ones
		 * included.
		 */
		public static DefaultRoles[] values(Boolean isClienOrg)
		{
			return defaultRoles.values().toArray(new DefaultRoles[0]);
		}
		
		/**
		 * Same filtering and order as values().
		 */
		public static List<String> roleNames()
		{
			DefaultRoles[] roles = values();
			List<String> roleNames = new ArrayList<>(roles.length);
			for(DefaultRoles role : roles)
			{
				roleNames.add(role.roleName);
			}
			return roleNames;
		}
		
		
		/**
		 * Ignores its argument and calls the unfiltered values(Boolean), so MSP-only role names
		 * are included.
		 */
		public static List<String> roleNames(Boolean isClientOrg)
		{
			DefaultRoles[] roles = values(true);
			List<String> roleNames = new ArrayList<>(roles.length);
			for(DefaultRoles role : roles)
			{
				roleNames.add(role.roleName);
			}
			return roleNames;
		}
		
		/**
		 * Position of this role's name in the active map's key order. Example: with
		 * DEFAULT_ROLES_PMP, Privileged Administrator is 0 and Cloud Administrator is 5. A name
		 * that is not found also returns 0, the same as the first entry.
		 */
		public int ordinal()
		{
			int ordinal = 0;
			for(String role :defaultRoles.keySet())
			{
				if(this.roleName.equals(role))
				{
					return ordinal;
				}
				ordinal++;
			}
			return 0;
		}
		
		/**
		 * Exact name match through the filtered values(), with no fallback to substitute names. A
		 * missing name, a null name or an MSP-only role seen from a client organization returns
		 * null.
		 */
		public static DefaultRoles get(String roleName)
		{
			DefaultRoles[] roles = DefaultRoles.values();
			for(DefaultRoles role : roles)
			{
				if(role.roleName.equals(roleName))
				{
					return role;
				}
			}
			return null;
		}
		
		/**
		 * Names in the same HashSet-derived order as roleCategoryConstituents.
		 */
		public List<String> roleCategoryNames()
		{
			List<String> categoryNames = new ArrayList<>();
			for(RoleCategory category : this.roleCategoryConstituents)
			{
				categoryNames.add(category.categoryName);
			}
			return categoryNames;
		}
		
		/**
		 * Follows parent links up to ROOT, whose parent is null. For a child with two parents only
		 * the recorded one is followed.
		 */
		private static Set<RoleCategory> getAllParentCategories(RoleCategory currentCategory, Set<RoleCategory> parentCategories)
		{
			if(currentCategory.parent != null)
			{
				parentCategories.add(currentCategory.parent);
				return getAllParentCategories(currentCategory.parent, parentCategories);
			}
			return parentCategories;
		}
		
		/**
		 * Pre-order walk that adds the current category before recursing into its children. It
		 * reaches every descendant, since childCategories() returns an empty iterator for leaves.
		 */
		private static Set<RoleCategory> getAllChildCategories(RoleCategory currentCategory, Set<RoleCategory> childCategories)
		{
			childCategories.add(currentCategory);
			final Iterator <RoleCategory> childCategoriesIterator = currentCategory.childCategories();
			
			while(childCategoriesIterator.hasNext())
			{
				RoleCategory child = childCategoriesIterator.next();
				childCategories = getAllChildCategories(child, childCategories);
			}
			return childCategories;
		}
		
		private static final Map<String, DefaultRoles> DEFAULT_ROLES_PMP;
		private static final Map<String, DefaultRoles> DEFAULT_ROLES_RAM;
		
		/**
		 * Runs after RoleCategory is fully initialized, because referencing its constants triggers
		 * that. Every parent link is therefore set before the constructors walk up the tree.
		 */
		static
		{
			// The only default role flagged MSP-only, so values() hides it outside the MSP
			// organization.
			final DefaultRoles CLOUD_ADMINISTRATOR = new DefaultRoles(
					"Cloud Administrator", 
					"java.cloud.administrator.role", 
					Arrays.asList(RoleCategory.PASSWORD_MANAGEMENT, RoleCategory.USER_TOTAL_MANAGEMENT, RoleCategory.ORGANIZATION_TOTAL_MANAGEMENT, RoleCategory.REMOTE_ACCESS_TOTAL_MANAGEMENT, RoleCategory.SHOW_AUTOLOGON_TAB, RoleCategory.ALLOW_USER_TO_CONNECT_TO_REMOTE_MACHINE, RoleCategory.ALLOW_USER_TO_MANAGE_AUTOLOGON_HELPER, RoleCategory.REMOTE_FILE_TRANSFER, RoleCategory.REMOTE_APP, RoleCategory.CONNECTION_SETTINGS, RoleCategory.REMOTE_SESSION_MANAGEMENT, RoleCategory.AUDIT_TOTAL_MANAGEMENT, RoleCategory.REPORT_ACCESS, RoleCategory.DATABASE_BACK_UP, RoleCategory.HIGH_AVAILABILITY, RoleCategory.SINGLEDBMULTISERVER, RoleCategory.FAILOVER_SERVICE, RoleCategory.MAIL_SERVER_SETTINGS, RoleCategory.PROXY_SETTINGS, RoleCategory.EVENT_LOGGING_SETTINGS , RoleCategory.SSL_SETTINGS, RoleCategory.PMP_SERVER_SETTINGS, RoleCategory.MISCELLANEOUS, RoleCategory.SSL_AND_SSH, RoleCategory.ALL_ANALYTICS,RoleCategory.REMOTE_APP, RoleCategory.COMMAND_CONTROL_ASSOCIATE, RoleCategory.COMMAND_CONTROL_USER, RoleCategory.PRIVILEGE_ELEVATION, RoleCategory.COMMANDS_LIST_MANAGE,RoleCategory.REMOTE_HOST,RoleCategory.HTTPS_PROXY_SERVER_SETTINGS,RoleCategory.ACCESS_HTTPS_PROXY_CONNECTION,RoleCategory.CONFIGURE_ACCESS_POLICY,RoleCategory.AUTHORIZE__ACCESS_POLICY,RoleCategory.APPLICATION_CONTROL,RoleCategory.CLOUD_TOTAL_MANAGEMENT,RoleCategory.PTA_EXECUTE,RoleCategory.USER_ARTIFICIAL_INTELLIGENCE), true
				);
			// ROOT as the single subtree gives every category reachable from the root and no
			// ancestors.
			final DefaultRoles PRIVILEGED_ADMINISTRATOR = new DefaultRoles(
					"Privileged Administrator", 
					"java.defaultrole.privileged.admin.desc",
					Arrays.asList(RoleCategory.ROOT), false
				);
			final DefaultRoles ADMINISTRATOR = new DefaultRoles(
					"Administrator", 
					"java.defaultrole.administrator.desc", 
					Arrays.asList(RoleCategory.PASSWORD_MANAGEMENT, RoleCategory.USER_TOTAL_MANAGEMENT, RoleCategory.ORGANIZATION_TOTAL_MANAGEMENT, RoleCategory.REMOTE_ACCESS_TOTAL_MANAGEMENT, RoleCategory.SHOW_AUTOLOGON_TAB, RoleCategory.ALLOW_USER_TO_CONNECT_TO_REMOTE_MACHINE, RoleCategory.ALLOW_USER_TO_MANAGE_AUTOLOGON_HELPER, RoleCategory.REMOTE_FILE_TRANSFER, RoleCategory.REMOTE_APP, RoleCategory.CONNECTION_SETTINGS, RoleCategory.REMOTE_SESSION_MANAGEMENT, RoleCategory.AUDIT_TOTAL_MANAGEMENT, RoleCategory.REPORT_ACCESS, RoleCategory.DATABASE_BACK_UP, RoleCategory.HIGH_AVAILABILITY, RoleCategory.SINGLEDBMULTISERVER, RoleCategory.FAILOVER_SERVICE, RoleCategory.MAIL_SERVER_SETTINGS, RoleCategory.PROXY_SETTINGS, RoleCategory.EVENT_LOGGING_SETTINGS , RoleCategory.SSL_SETTINGS, RoleCategory.PMP_SERVER_SETTINGS, RoleCategory.MISCELLANEOUS, RoleCategory.SSL_AND_SSH, RoleCategory.ALL_ANALYTICS,RoleCategory.REMOTE_APP, RoleCategory.COMMAND_CONTROL_ASSOCIATE, RoleCategory.COMMAND_CONTROL_USER, RoleCategory.PRIVILEGE_ELEVATION, RoleCategory.COMMANDS_LIST_MANAGE , RoleCategory.REMOTE_HOST, RoleCategory.HTTPS_PROXY_SERVER_SETTINGS, RoleCategory.ACCESS_HTTPS_PROXY_CONNECTION, RoleCategory.CONFIGURE_ACCESS_POLICY, RoleCategory.AUTHORIZE__ACCESS_POLICY, RoleCategory.APPLICATION_CONTROL, RoleCategory.USER_CONNECTION_SETTINGS, RoleCategory.SECURITY_ADVISORIES,RoleCategory.PTA_EXECUTE,RoleCategory.APPLICATION_GATEWAY), false
				);
			final DefaultRoles PASSWORD_ADMINISTRATOR = new DefaultRoles(
					"Password Administrator", 
					"java.defaultrole.pwdadministrator.desc",
					Arrays.asList(
							RoleCategory.PASSWORD_MANAGEMENT, RoleCategory.SSL_AND_SSH,
							RoleCategory.ALLOW_USER_TO_CONNECT_TO_REMOTE_MACHINE, RoleCategory.SHOW_AUTOLOGON_TAB,RoleCategory.CONFIGURE_SESSION_RECORDING_OWNMANGED,
							RoleCategory.EVENT_LOGGING_SETTINGS , RoleCategory.MANAGE_PASSWORD_POLICIES, RoleCategory.MANAGE_RESOURCE_TYPES,
							RoleCategory.MANAGE_LANDING_SERVER, RoleCategory. MANAGE_TICKETING_SYSTEM_INTEGRATION, RoleCategory.PERSONAL_PASSWORDS, RoleCategory.AGENTS,									
							RoleCategory.SUPPORT, RoleCategory.EXPORT_PASSWORD,RoleCategory.REMOTE_FILE_TRANSFER, RoleCategory.REMOTE_APP_BASIC,
							RoleCategory.COMMAND_CONTROL_ASSOCIATE, RoleCategory.COMMAND_CONTROL_USER, RoleCategory.PRIVILEGE_ELEVATION, RoleCategory.COMMANDS_LIST_MANAGE,
							RoleCategory.RESOURCETYPE_MANAGEMENT, RoleCategory.ACCESS_HTTPS_PROXY_CONNECTION, RoleCategory.CONFIGURE_ACCESS_POLICY,							
							RoleCategory.USER_CONNECTION_SETTINGS, RoleCategory.PTA_EXECUTE
							
						), false
				);
			
			final DefaultRoles PASSWORD_AUDITOR = new DefaultRoles(
					"Password Auditor", 
					"java.defaultrole.pwdauditor.desc",
					Arrays.asList(
							RoleCategory.VIEW_EXPORT_AUDIT_RECORDS, RoleCategory.CONFIGURE_AUDIT_SETTINGS, RoleCategory.USER_REPORTS,
							RoleCategory.PASSWORD_REPORTS, RoleCategory.GENERAL_REPORTS, RoleCategory.COMPLIANCE_REPORTS, RoleCategory.CUSTOM_REPORTS,
							RoleCategory.PERSONAL_PASSWORDS, RoleCategory.ALLOW_USER_TO_CONNECT_TO_REMOTE_MACHINE,
							RoleCategory.SHOW_AUTOLOGON_TAB, RoleCategory.ALLOW_USER_TO_VIEW_RECORDED_SESSION,
							RoleCategory.PASSWORD_RESET_LOCAL, RoleCategory.PASSWORD_RESET_REMOTE, 
							RoleCategory.PASSWORD_VERIFICATION_SINGLE, RoleCategory.EXPORT_PASSWORD,
							RoleCategory.SECURITY_SCORE,RoleCategory.OTHER_REPORTS, RoleCategory.QUERY_REPORTS, RoleCategory.USER_CONNECTION_SETTINGS						
						), false
				);
			final DefaultRoles PASSWORD_USER = new DefaultRoles(
					"Password User", 
					"java.defaultrole.pwduser.desc",
					Arrays.asList(	
							RoleCategory.PERSONAL_PASSWORDS, RoleCategory.ALLOW_USER_TO_CONNECT_TO_REMOTE_MACHINE,
							RoleCategory.SHOW_AUTOLOGON_TAB, RoleCategory.PASSWORD_RESET_LOCAL, RoleCategory.PASSWORD_RESET_REMOTE,
							RoleCategory.PASSWORD_VERIFICATION_SINGLE, RoleCategory.EXPORT_PASSWORD, RoleCategory.USER_CONNECTION_SETTINGS, RoleCategory.PTA_EXECUTE,
							RoleCategory.REQUEST_EPHEMERAL					
					), false
			);
			final DefaultRoles PASSWORD_USER_WITH_AMP_ROLE = new DefaultRoles(
					"Connection User", 
					"java.defaultrole.connection_user.desc",
					Arrays.asList(	
							RoleCategory.PERSONAL_PASSWORDS, RoleCategory.ALLOW_USER_TO_CONNECT_TO_REMOTE_MACHINE,
							RoleCategory.SHOW_AUTOLOGON_TAB, RoleCategory.PASSWORD_RESET_LOCAL, RoleCategory.PASSWORD_RESET_REMOTE,
							RoleCategory.PASSWORD_VERIFICATION_SINGLE, RoleCategory.EXPORT_PASSWORD, RoleCategory.REMOTE_FILE_TRANSFER, RoleCategory.REMOTE_APP_BASIC,
							RoleCategory.COMMAND_CONTROL_USER, RoleCategory.ACCESS_HTTPS_PROXY_CONNECTION, RoleCategory.USER_CONNECTION_SETTINGS, RoleCategory.PTA_EXECUTE,
							RoleCategory.REQUEST_EPHEMERAL					
					), false
			);
			// LinkedHashMap keeps this insertion order, which ordinal() and values() expose.
			Map<String, DefaultRoles> temp = new LinkedHashMap<>();
			temp.put(PRIVILEGED_ADMINISTRATOR.roleName, PRIVILEGED_ADMINISTRATOR);
			temp.put(ADMINISTRATOR.roleName, ADMINISTRATOR);
			temp.put(PASSWORD_ADMINISTRATOR.roleName, PASSWORD_ADMINISTRATOR);
			temp.put(PASSWORD_AUDITOR.roleName, PASSWORD_AUDITOR);
			temp.put(PASSWORD_USER.roleName, PASSWORD_USER);
			temp.put(CLOUD_ADMINISTRATOR.roleName, CLOUD_ADMINISTRATOR);
			// Evaluated once at class load. A later change in edition does not add or remove
			// Connection User from this map.
			if(FeatureEditionMapper.isPAM())
			{
				temp.put(PASSWORD_USER_WITH_AMP_ROLE.roleName, PASSWORD_USER_WITH_AMP_ROLE);
			}
			DEFAULT_ROLES_PMP = Collections.unmodifiableMap(temp);
			
			
			// Stored under the key Administrator. DEFAULT_ROLES_RAM and DEFAULT_ROLES_PMP both
			// have an Administrator entry, but the RAM one spans the whole ROOT tree.
			final DefaultRoles TECHNICIAN = new DefaultRoles(
					"Administrator", 
					"java.defaultrole.administrator.desc", 
					Arrays.asList(RoleCategory.ROOT),false
			);
			// Stored under Standard User, the name that forwardDefaultRole falls back to for any
			// role missing from DEFAULT_ROLES_RAM.
			final DefaultRoles OPERATOR = new DefaultRoles("Standard User", 
					"java.defaultrole.pwduser.desc", 
					Arrays.asList( 
						RoleCategory.RESOURCE_ADD_MANUALLY, RoleCategory.RESOURCE_MODIFICATION, RoleCategory.RESOURCE_DELETION, RoleCategory.RESOURCE_REPORT,
						RoleCategory.ADD_ACCOUNT_MANUALLY, RoleCategory.ACCOUNT_MODIFICATION, RoleCategory.ACCOUNT_DELETION, RoleCategory.DUPLICATE_ACCOUNT,
						RoleCategory.MOVE_ACCOUNT, RoleCategory.CUSTOMIZE_ACCOUNTS,RoleCategory.CONNECTION_GROUP_MANAGEMENT,
						RoleCategory.PASSWORD_RESET_MANAGEMENT, RoleCategory.RESOURCE_GROUP_MANAGEMENT,
						RoleCategory.ACCESS_CONTROL_MANAGEMENT, RoleCategory.SHARE, RoleCategory.KEY_MANAGEMENT,
						
						RoleCategory.CONNECTION_DELETION,RoleCategory.CONNECTION_MODIFICATION,
						RoleCategory.CONNECTION_SETTINGS,RoleCategory.CONNECTION_PASSWORD_CHANGE,RoleCategory.CONNECTION_ADD_MANUALLY,
						
						RoleCategory.ORGANIZATION_TOTAL_MANAGEMENT, RoleCategory.REMOTE_ACCESS_MANAGEMENT,
						RoleCategory.CONFIGURE_SESSION_RECORDING_OWNMANGED, RoleCategory.CONFIGURE_SESSION_RECORDING,
						RoleCategory.ALLOW_USER_TO_JOIN_AN_ACTIVE_SESSION, RoleCategory.ALLOW_USER_TO_DELETE_RECORDED_SESSION, RoleCategory.ALLOW_USER_TO_VIEW_RECORDED_SESSION,
						RoleCategory.VIEW_EXPORT_AUDIT_RECORDS, RoleCategory.CONFIGURE_AUDIT_SETTINGS, RoleCategory.REPORT_ACCESS,
						RoleCategory.EXPORT_PASSWORD, RoleCategory.MANAGE_EMAIL_TEMPLATES,
						RoleCategory.MANAGE_PASSWORD_POLICIES, RoleCategory.MANAGE_PASSWORD_RESET_LISTENER,RoleCategory.MANAGE_PASSWORD_RESET_PLUGIN,
						RoleCategory.MANAGE_RESOURCE_TYPES,RoleCategory.PASSWORD_MANAGEMENT_API, RoleCategory.MANAGE_LANDING_SERVER,RoleCategory.AGENTS,RoleCategory.SUPPORT,RoleCategory.USER_CONNECTION_SETTINGS
						), false
			);
			temp = new LinkedHashMap<>();
			temp.put(TECHNICIAN.roleName, TECHNICIAN);
			temp.put(OPERATOR.roleName, OPERATOR);
			DEFAULT_ROLES_RAM = Collections.unmodifiableMap(temp);
			// Must come last: reload reads DEFAULT_ROLES_PMP and DEFAULT_ROLES_RAM, which are
			// assigned just above.
			reload();
		}
	}
	/**
	 * Immutable payload for one node of the indexed role tree: its unique index, category label,
	 * parent index, sibling position and the two computed levels stored as ints.
	 */
	public static class TreeNodeData implements Comparable<TreeNodeData>
	{
		public final long uniqueNodeIndex;
		public final String categoryLabel;
		public final long parentUniqueNodeIndex;
		public final int childPosition;
		public final int privilege;
		public final int licenseSupport;
			
		/**
		 * privilege is left out here and in equals, so the two stay consistent: nodes differing
		 * only in privilege are equal and hash alike.
		 */
		@Override
		public int hashCode() 
		{
			final int prime = 31;
			int result = 1;
			result = prime * result + ((categoryLabel == null) ? 0 : categoryLabel.hashCode());
			result = prime * result + childPosition;
			result = prime * result + licenseSupport;
			result = prime * result + (int) (parentUniqueNodeIndex ^ (parentUniqueNodeIndex >>> 32));
			result = prime * result + (int) (uniqueNodeIndex ^ (uniqueNodeIndex >>> 32));
			return result;
		}

		@Override
		public boolean equals(Object obj) 
		{
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof TreeNodeData))
				return false;
			TreeNodeData other = (TreeNodeData) obj;
			if (categoryLabel == null) 
			{
				if (other.categoryLabel != null)
					return false;
			} 
			else if (!categoryLabel.equals(other.categoryLabel))
				return false;
			if (childPosition != other.childPosition)
				return false;
			if (licenseSupport != other.licenseSupport)
				return false;
			if (parentUniqueNodeIndex != other.parentUniqueNodeIndex)
				return false;
			if (uniqueNodeIndex != other.uniqueNodeIndex)
				return false;
			return true;
		}

		/**
		 * CATEGORYLABEL holds the display text looked up by index, while CATEGORYTEXT holds the
		 * raw categoryLabel. childPosition and licenseSupport are not written.
		 */
		@Override
		public String toString()
		{
			JSONObject json = new JSONObject();
			json.put("INDEX", uniqueNodeIndex);
			json.put("CATEGORYLABEL", RoleTree.getCategoryDisplayText(uniqueNodeIndex));
			json.put("CATEGORYTEXT", categoryLabel);
			json.put("PARENT", parentUniqueNodeIndex);
			json.put("PRIVILEGE", privilege);
			
			return json.toJSONString();
		}
		
		public TreeNodeData(long uniqueNodeIndex,String categoryLabel,long parentUniqueNodeIndex,int childPosition, int privilege,int licenseSupport)
		{
			this.uniqueNodeIndex = uniqueNodeIndex;
			this.categoryLabel = categoryLabel;
			this.parentUniqueNodeIndex = parentUniqueNodeIndex;
			this.childPosition = childPosition;
			this.privilege = privilege;
			this.licenseSupport =licenseSupport;
		}

		/**
		 * Orders by childPosition alone. Example: positions 2 and 5 give -1. Two different nodes
		 * with the same position compare as 0 even though equals says they differ.
		 */
		@Override
		public int compareTo(TreeNodeData o) 
		{
			if(this.childPosition > o.childPosition)
			{
				return 1;
			}
			else if(this.childPosition < o.childPosition)
			{
				return -1;
			}
			return 0;
		}
	}
	
	/**
	 * Result holder for a valid-categories computation: a role type, the valid category indices,
	 * and an optional set of combined role constituents.
	 */
	public static class ValidCategoriesComputedresult
	{
		private int roleType;
		private final ArrayList<Long> validCategoryIndices;
		private final Set<Long> combinedRoleConstituents;
		
		/**
		 * Leaves combinedRoleConstituents null, so getCombinedRoleConstituents callers must handle
		 * null.
		 */
		public ValidCategoriesComputedresult(int roleType, ArrayList<Long> validCategoryIndices)
		{
			this.roleType = roleType;
			this.validCategoryIndices = validCategoryIndices;
			this.combinedRoleConstituents = null;
		}
		
		public ValidCategoriesComputedresult(int roleType, ArrayList<Long> validCategoryIndices, Set<Long> combinedRoleConstituents)
		{
			this.roleType = roleType;
			this.validCategoryIndices = validCategoryIndices;
			this.combinedRoleConstituents = combinedRoleConstituents;
		}
		
		public int getRoleType()
		{
			return this.roleType;
		}
		
		public ArrayList<Long> getValidCategoryIndices()
		{
			return this.validCategoryIndices;
		}
		
		public Set<Long> getCombinedRoleConstituents()
		{
			return this.combinedRoleConstituents;
		}
		
		/**
		 * Joins the indices with commas. Example: [3, 7, 12] gives "3,7,12", and an empty list
		 * gives "". The list must not be null.
		 */
		public String getCSVCategoryIndices()
		{
			String csvcategoryIndices = "";
			for(Long vIndex : this.validCategoryIndices)
			{
				csvcategoryIndices = new StringBuilder(csvcategoryIndices).append(vIndex).append(",").toString();
			}
			// Strips the trailing comma that the loop adds after the last index.
			return csvcategoryIndices.length() != 0 ? csvcategoryIndices.substring(0, csvcategoryIndices.length() - 1) : csvcategoryIndices;
		}
	}
	
	
	
	/**
	 * Kept between calls so that a running replicator is detected and reused rather than
	 * duplicated.
	 */
	private static Thread role_Global_Replicator_Thread = null;
	/**
	 * Evaluated once when the class loads, so later changes to the MSP organization's display name
	 * are not reflected.
	 */
	public static String appendMSPStringToNameInClientOrgs =  new StringBuilder(" (").append(OrganizationUtil.getOrgDisplayName(OrganizationUtil.getMSPOrgId())).append(")").toString();
	
	// Starts the replicator thread unless one is already running
	public static void startRoleGlobalReplicatorThread() 
	{
		// A new thread is created only when none exists yet or the last one has terminated.
		if(RoleConstants.role_Global_Replicator_Thread == null || RoleConstants.role_Global_Replicator_Thread.getState() == Thread.State.TERMINATED) 
		{
			RoleConstants.role_Global_Replicator_Thread = new Thread(() -> 
			{
				try 
				{
					RoleUtil.syncRolesToClientOrgs();
				} 
				catch(Exception e) 
				{
					// Failures of the replication are printed and end the thread. The next call
					// then sees it TERMINATED and creates a fresh one.
					e.printStackTrace();
				}
			}, "ROLE_GLOBAL_REPLICATOR_THREAD");
		}
		// Starts only a freshly created thread. If the current one is still running this call does
		// nothing.
		if(RoleConstants.role_Global_Replicator_Thread.getState() == Thread.State.NEW) 
		{
			RoleConstants.role_Global_Replicator_Thread.start();
		}
	}
	/**
	 * Role names resolved by lookup when the class initializes, not literal strings.
	 */
	public static final List<String> PMP_CONSTRAINT_FEATURE_ROLES = Collections.unmodifiableList(
			Arrays.asList(
				Roles.FeatureRole.FeatureRoleHelper.getFromTree("Resource").roleName, 
				Roles.FeatureRole.FeatureRoleHelper.getFromTree("AccessControl_Authorize").roleName,
				Roles.FeatureRole.FeatureRoleHelper.getFromTree("MSPOrg_Manage").roleName,
				Roles.FeatureRole.FeatureRoleHelper.getFromTree("SSHKey_Manage").roleName
			)
		);

	/**
	 * Category names, matching RoleCategory.categoryName, to turn off when the build has no MSP
	 * support.
	 */
	public static final List<String> CATEGORIES_DISABLED_IN_NON_MSP_BUILD = Arrays.asList(
		RoleCategory.ORGANIZATION_TOTAL_MANAGEMENT.categoryName
	);
	
	/**
	 * Category names turned off inside client organizations. Parents and their children are listed
	 * separately, such as CLOUD_MANAGEMENT with CLOUD_TOTAL_MANAGEMENT, so consumers need not rely
	 * on walking the tree.
	 */
	public static final List<String> CATEGORIES_DISABLED_IN_CLIENT_ORG = Arrays.asList(
			RoleCategory.ORGANIZATION_TOTAL_MANAGEMENT.categoryName, 
			RoleCategory.HIGH_AVAILABILITY.categoryName, 
			RoleCategory.DATABASE_BACK_UP.categoryName,
			RoleCategory.SSL_SETTINGS.categoryName,
			RoleCategory.PROXY_SETTINGS.categoryName,
			RoleCategory.MANAGE_LICENSE.categoryName,
			RoleCategory.FAILOVER_SERVICE.categoryName,
			RoleCategory.MANAGE_ME_INTEGRATION.categoryName,
			RoleCategory.MANAGE_VULNERABILITY_INTEGRATION.categoryName,
			RoleCategory.ALL_ANALYTICS.categoryName,
			RoleCategory.MANAGE_RPA_INTEGRATION.categoryName,
			RoleCategory.HTTPS_PROXY_SERVER_SETTINGS.categoryName,
			RoleCategory.APPLICATION_CONTROL.categoryName,
			RoleCategory.SECURITY_ADVISORIES.categoryName,
			RoleCategory.CLOUD_MANAGEMENT.categoryName,
			RoleCategory.CLOUD_TOTAL_MANAGEMENT.categoryName,
			RoleCategory.PTA_MANAGE.categoryName,
			RoleCategory.PTA_EXECUTE.categoryName,
			RoleCategory.PTA.categoryName,
			RoleCategory.ARTIFICIAL_INTELLIGENCE_TOTAL_MANAGEMENT.categoryName
		);
	
	/**
	 * Category names to disable in the AMP build. All are name strings, compared against
	 * categoryName.
	 */
	public static final List<String> CATEGORIES_DISABLED_IN_AMP  = Arrays.asList(
			RoleCategory.RESOURCE_MANAGEMENT.categoryName,
			RoleCategory.ACCOUNT_MANAGEMENT.categoryName,
			RoleCategory.PASSWORD_RESET_MANAGEMENT.categoryName,
			RoleCategory.KEY_MANAGEMENT.categoryName,
			RoleCategory.EXPORT_PASSWORD.categoryName,
			RoleCategory.CONFIGURE_SESSION_RECORDING_OWNMANGED.categoryName,
			RoleCategory.CONFIGURE_ACCESS_CONTROL.categoryName,
			RoleCategory.SHOW_AUTOLOGON_TAB.categoryName,
			RoleCategory.ALLOW_USER_TO_CONNECT_TO_REMOTE_MACHINE.categoryName,
			RoleCategory.ALLOW_USER_TO_MANAGE_AUTOLOGON_HELPER.categoryName
			);
	
	public static final List<String> CATEGORIES_DISABLED_IN_PAM = Arrays.asList(
			RoleCategory.CONNECTION_MANAGEMENT.categoryName
			);
	
	/**
	 * Category names disabled in the PMP build. They overlap the PAM list on
	 * CONNECTION_MANAGEMENT.
	 */
	public static final List<String> CATEGORIES_DISABLED_IN_PMP = Arrays.asList(
			RoleCategory.CONNECTION_MANAGEMENT.categoryName,
			RoleCategory.REMOTE_FILE_TRANSFER.categoryName,
			RoleCategory.ACCESS_HTTPS_PROXY_CONNECTION.categoryName
			);
	
	/**
	 * Tree node that records its payload in four static lookup maps shared by every node. This is
	 * what lets DependentRoleCategories translate category names into node indices.
	 */
	public static class RoleTreeNode<T extends TreeNodeData> extends NaryTreeNode<T>
	{
		public RoleTreeNode(T data)
		{
			super(data);
			
			// Registration happens after super(data). A later node with the same index or label
			// replaces the earlier entry, and entries are never removed.
			nodeMapWithCategoryIndexAsKey.put(data.uniqueNodeIndex, data);
			nodeMapWithCategoryLabelAsKey.put(data.categoryLabel, data);
			
			indexToLabel.put(data.uniqueNodeIndex,data.categoryLabel);
			labelToIndex.put(data.categoryLabel,data.uniqueNodeIndex);
		}
		
		@Override
		public void setData(T data)
		{
			// Re-registers under the new data's index and label. Entries stored for the old data
			// stay in the maps.
			super.setData(data);
			nodeMapWithCategoryIndexAsKey.put(data.uniqueNodeIndex, data);
			nodeMapWithCategoryLabelAsKey.put(data.categoryLabel, data);
			
			indexToLabel.put(data.uniqueNodeIndex,data.categoryLabel);
			labelToIndex.put(data.categoryLabel,data.uniqueNodeIndex);
		}
		
		/**
		 * Does not register anything, because there is no payload yet. setData does the
		 * registration later.
		 */
		public RoleTreeNode()
		{
			super();
		}
		
		/**
		 * Sorts the direct children by TreeNodeData.childPosition. Collections.sort is stable, so
		 * children with equal positions keep their current order.
		 */
		public void sortChildren()
		{
			if(!this.isLeaf())
			{
				Collections.sort(this.children,(o1, o2) -> {
					return o1.getData().compareTo(o2.getData());
				});
			}
		}
		
		/**
		 * Unmodifiable views over the live static maps: nodes registered later show up through
		 * views already handed out.
		 */
		public static Map<Long, TreeNodeData> getNodeMapWithCategoryIndexAsKey()
		{
			return Collections.unmodifiableMap(nodeMapWithCategoryIndexAsKey);
		}
		
		public static Map<String, TreeNodeData> getNodeMapWithCategoryLabelAsKey()
		{
			return Collections.unmodifiableMap(nodeMapWithCategoryLabelAsKey);
		}
		
		public static Map<Long,String> getIndexToLabel()
		{
			return Collections.unmodifiableMap(indexToLabel);
		}
		
		public static Map<String,Long> getLabelToIndex()
		{
			return Collections.unmodifiableMap(labelToIndex);
		}
		
		/**
		 * Shared by every RoleTreeNode instance, so building more than one tree mixes their
		 * entries.
		 */
		private static Map<Long, TreeNodeData> nodeMapWithCategoryIndexAsKey = new HashMap<>();
		private static Map<String, TreeNodeData> nodeMapWithCategoryLabelAsKey = new HashMap<>();
		private static Map<Long,String> indexToLabel = new HashMap<>();
		private static Map<String,Long> labelToIndex = new HashMap<>();		
	}
}
