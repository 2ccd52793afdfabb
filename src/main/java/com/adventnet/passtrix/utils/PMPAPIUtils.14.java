package com.adventnet.passtrix.utils;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.qrLogin.QRLoginUtils;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Properties;

/**
 * Builds the settings payload for the API: which settings modules a caller may see, which setting
 * keys each module exposes, and per-user flags.
 */
public class PMPAPIUtils {

	/**
	 * Returns a LinkedHashMap keyed by module name, so modules come out in the order they are
	 * added. Each value holds "moduleName" and, for role-gated modules, "featureRoleName". With no
	 * orgId property the result is an empty HashMap.
	 */
	private static HashMap getModulesMap(Properties detailsProp) throws Exception {
		
		HashMap modulesMap = new LinkedHashMap();
		HashMap individualModuleMap = new HashMap();
		// A missing property parses as false.
		boolean isRequestFromExtensionOrMobile = Boolean.parseBoolean(detailsProp.getProperty("isRequestFromExtensionOrMobile"));
		
		if(detailsProp.containsKey("orgId") && detailsProp.getProperty("orgId") != null) {
			// A non-numeric orgId throws NumberFormatException.
			Long orgId = Long.valueOf(detailsProp.getProperty("orgId"));
			// Both sides come from Long.valueOf, which returns the cached instance for small
			// values, so == is true exactly when orgId is 1. Keep both sides boxed this way, or
			// compare with equals.
			Boolean isMspOrg = orgId == Long.valueOf("1");
		
			// An absent "doesUserHaveSettingRole" parses as false, so none of the modules below
			// are added.
			if (Boolean.parseBoolean((String) detailsProp.get("doesUserHaveSettingRole"))) {
				individualModuleMap = new HashMap();
				individualModuleMap.put("moduleName","passwordReset");
				individualModuleMap.put("featureRoleName","PasswordReset_Remote");
				modulesMap.put("passwordReset",individualModuleMap);
				
				individualModuleMap = new HashMap();
				individualModuleMap.put("moduleName","resourcePasswordCreation");
				individualModuleMap.put("featureRoleName","Resource_Add");
				modulesMap.put("resourcePasswordCreation",individualModuleMap);
				
				individualModuleMap = new HashMap();
				individualModuleMap.put("moduleName","resourceGroupManagement");
				individualModuleMap.put("featureRoleName","ResourceGroup");
				modulesMap.put("resourceGroupManagement",individualModuleMap);
				
				individualModuleMap = new HashMap();
				individualModuleMap.put("moduleName","notifications");
				modulesMap.put("notifications",individualModuleMap);
				
				individualModuleMap = new HashMap();
				individualModuleMap.put("moduleName","userManagement");
				individualModuleMap.put("featureRoleName","User");
				modulesMap.put("userManagement",individualModuleMap);
				
				individualModuleMap = new HashMap();
				individualModuleMap.put("moduleName","personalPasswords");
				modulesMap.put("personalPasswords",individualModuleMap);
				
				individualModuleMap = new HashMap();
				individualModuleMap.put("moduleName","passwordRetrieval");
				modulesMap.put("passwordRetrieval",individualModuleMap);
				
				// These three modules are listed only for orgId 1.
				if (isMspOrg) {
					individualModuleMap = new HashMap();
					individualModuleMap.put("moduleName","usageStatisticsCollection");
					modulesMap.put("usageStatisticsCollection",individualModuleMap);
					
					individualModuleMap = new HashMap();
					individualModuleMap.put("moduleName","miscellaneous");
					modulesMap.put("miscellaneous",individualModuleMap);
					
					individualModuleMap = new HashMap();
					individualModuleMap.put("moduleName","highAvailability");
					individualModuleMap.put("featureRoleName","HighAvailability");
					modulesMap.put("highAvailability",individualModuleMap);
				}
			}
			// This block runs whether or not the setting-role block did. Re-putting an existing
			// key keeps its original position but replaces the value, so these five modules lose
			// their featureRoleName for extension or mobile callers. Without the setting role, the
			// map holds only these five, in this order.
			if (isRequestFromExtensionOrMobile) {
				individualModuleMap = new HashMap();
				individualModuleMap.put("moduleName","userManagement");
				modulesMap.put("userManagement",individualModuleMap);
					
				individualModuleMap = new HashMap();
				individualModuleMap.put("moduleName","resourcePasswordCreation");
				modulesMap.put("resourcePasswordCreation",individualModuleMap);
					
				individualModuleMap = new HashMap();
				individualModuleMap.put("moduleName","passwordRetrieval");
				modulesMap.put("passwordRetrieval",individualModuleMap);
				
				individualModuleMap = new HashMap();
				individualModuleMap.put("moduleName","personalPasswords");
				modulesMap.put("personalPasswords",individualModuleMap);
					
				individualModuleMap = new HashMap();
				individualModuleMap.put("moduleName","passwordReset");
				modulesMap.put("passwordReset",individualModuleMap);
			}
			return modulesMap;
		}

		return individualModuleMap;
	}

	/**
	 * Maps API field names to setting key names. Some values are already resolved to "true" or
	 * "false" through String.valueOf, so a value is either a key or a literal boolean. An unknown
	 * moduleName yields an empty map, and a null one throws NullPointerException.
	 */
	private static HashMap getSettings(String moduleName, Long userId, boolean isRequestFromMobile, Properties detailsProp) throws Exception {
		    
		HashMap<String, String> settingsKeyMap = new HashMap<String, String>();
		// Derived from the current thread's org, not from the orgId used by getModulesMap.
		Boolean isMspOrg = false;
		if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {
			isMspOrg = true;
		}

		switch (moduleName) {
			case "passwordRetrieval" :
				settingsKeyMap.put("clipboardTimeout","CLIPBOARD_CLEAN_TIMEOUT");
				settingsKeyMap.put("enforcePasswordRetrievalReason","RETRIEVALREASON");
				if (PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("BrowserAddon").roleName)){
					settingsKeyMap.put("maskPlainTextPassword","MASK_PLAIN_TEXT_PASS");
				}
				settingsKeyMap.put("allowAutoLogonUrlConfResType","AUTOLOGON_URL_CONF_RESTYPES");
				settingsKeyMap.put("passwordDisplayTimeout","PASSWORD_DISPLAY_TIMEOUT");
				// Entries put above this break are returned to every mobile caller. Entries below
				// it need the setting role. Moving a put across the break changes who sees it.
				if (isRequestFromMobile && !Boolean.parseBoolean((String) detailsProp.get("doesUserHaveSettingRole"))){
					break;
				}
				settingsKeyMap.put("maxApprovalAdminCount","APPROVAL_ADMIN_COUNT");
				if (PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("HelpDeskIntegration").roleName)){
					settingsKeyMap.put("passwordRetrievalWithoutTicketId","NORETRIEVALHELPDESK");
				}
				settingsKeyMap.put("displayPasswordHistory", "PASSWORDHISTORY");
				// These two entries are complementary, so exactly one of them is "true".
				settingsKeyMap.put("allowAdminToManipulateGlobalTree",String.valueOf(PMPUtils.isSettingEnabled("GLOBALTREE")));
				settingsKeyMap.put("enableUnsharedGroupsVisiblilty","UNSHAREDGROUPSVISIBLEGLOBALTREE");
				settingsKeyMap.put("allowAdminToManipulateResourceGroupTree",String.valueOf(!PMPUtils.isSettingEnabled("GLOBALTREE")));
				settingsKeyMap.put("allowShareInheritance", "SHARING_INHERIT");
				settingsKeyMap.put("collapsePasswordExplorerTreeView", "ISHOMETREECOLLAPSED");
				if(PMPUserUtil.isUserWithFeatureRole(userId,Roles.FeatureRole.get("RemoteSessionJoin").roleName)) {
					settingsKeyMap.put("disableConsoleChat",String.valueOf(PMPUtils.isSettingEnabled("DISABLESSHCHAT")));
				}
				settingsKeyMap.put("downloadPrivateKey", "DOWNLOADPRIVATEKEY");
				settingsKeyMap.put("showInUsePasswordToAdmin", "AccessControl");
				break;

			case "passwordReset" :
				settingsKeyMap.put("enforceReasonForPasswordChange","ENFORCEREASON");
				// Mobile callers need both the setting role and PasswordReset_Remote to get past
				// this point.
				if (isRequestFromMobile && (!Boolean.parseBoolean((String) detailsProp.get("doesUserHaveSettingRole")) || !PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("PasswordReset_Remote").roleName))){
					break;
				}
				if (PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("HelpDeskIntegration").roleName)) {
					settingsKeyMap.put("allowPasswordResetWithoutTicketId","ENFORCERESETNOHELPDESK");
				}
				settingsKeyMap.put("passwordResetRemoteSync", "REMOTESYNCHECKBOX");
				settingsKeyMap.put("serviceAccountRestartIntervalAfterReset","SA_RESTART_TIMEOUT");
				settingsKeyMap.put("enforceTwoAccountsForRemoteLinuxSync", "REMOTELINUXSYNC");
				break;

			case "resourcePasswordCreation" :
				settingsKeyMap.put("enforcePasswordPolicy", "ENFORCEPOLICY");
				// Here the conditions are joined with &&, so a mobile caller passes with either
				// the setting role or Resource_Add.
				if (isRequestFromMobile && !Boolean.parseBoolean((String) detailsProp.get("doesUserHaveSettingRole")) && !PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("Resource_Add").roleName)){
					break;
				}
				settingsKeyMap.put("syncAgentAccountAddition","AGENT_ACCOUNT_ADD");
				settingsKeyMap.put("syncAgentAccountDeletion","AGENT_ACCOUNT_DELETE");
				break;

			case "resourceGroupManagement" :
				settingsKeyMap.put("resourceGroupCreation", "PICKINDIVIDUALLY");
				break;

			case "notifications" :
				settingsKeyMap.put("notifyChangeInAccessPermission", "NOTIFYUPONSHARE");
				if(PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("API_REST_API").roleName)) {
					settingsKeyMap.put("notifyApiKeyExpiry", "APIKEY_EXPIRY_NOTIFICATION");
				}
				settingsKeyMap.put("hideBannerMessage", String.valueOf(PMPUtils.isBannerMsgDisabledGlobally()));
				settingsKeyMap.put("hideSecurityMessage", String.valueOf(PMPUtils.isSecurityMessageDisabled()));
				break;

			case "userManagement" :
				settingsKeyMap.put("sessionTimeOut","SESSION_TIME_OUT");
				settingsKeyMap.put("defaultUserLanguage", "DEFAULTUSERLANGUAGE");
				settingsKeyMap.put("allowSmartSignIn", String.valueOf(QRLoginUtils.isSmartSignInAllowedForUser(userId)) );
				settingsKeyMap.put("setSmartSignInAsDefault", "PREFERRED_MODE_QRLOGIN");
				if (PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("BrowserAddon").roleName)){
					settingsKeyMap.put("enforceMaxTimeLimitThroughExtension", "ENFORCEMAXTIMELIMIT");
					settingsKeyMap.put("allowExtensionAutoFill","MOBILEAUTOFILLACCESS");
					settingsKeyMap.put("allowExtensionAutoLogon","MOBILEAUTOLOGONACCESS");
					settingsKeyMap.put("allowExtensionAddAccount", "PREVENT_EXTENSION_ADD_ACCOUNT");
				}
				// The BrowserAddon and MobileAccess entries sit above the mobile cut-off, so
				// mobile users without the User role still receive them.
				if (PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("MobileAccess").roleName)){
					settingsKeyMap.put("mobileOfflineAccessPasswordCaching", "MOBILEOFFLINEACCESS");
					settingsKeyMap.put("mobileFingerprintAuthentication","MOBILEFINGERPRINTAUTHACCESS");
				}
				// Mobile callers need both the setting role and the User feature role for the
				// entries below.
				if (isRequestFromMobile && (!Boolean.parseBoolean((String) detailsProp.get("doesUserHaveSettingRole")) || !PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("User").roleName))){
					break;
				}
				settingsKeyMap.put("localAuthenticationEnabled","ISLOCAL");
				settingsKeyMap.put("preventLocalAuthForAdLdapUsers", "ISLOCALAUTH_DISABLED_ADLDAPUSERS");
				settingsKeyMap.put("allowUsersToResetTfa", String.valueOf(PMPUtils.isSettingEnabled("RESETGOOGLEAUTH")));
				settingsKeyMap.put("adSyncLockUser", "ADSYNC_USER_LOCK");
				settingsKeyMap.put("showForgotPasswordInLoginScreen", "FORGOTPASSWORD");
				settingsKeyMap.put("showSupportLink", "SUPPORTLINK");
				settingsKeyMap.put("defaultDomain", "DEFAULTDOMAIN");
				// isMspOrg already requires MSP to be enabled and the thread's org to be an MSP
				// org.
				if(isMspOrg) {
					settingsKeyMap.put("displayLicenseExpiryNotification", "LICENSEEXPIRYNOTIFY");
					settingsKeyMap.put("displayEmailNotification", "EMAILNOTIFICATION");
				}
				settingsKeyMap.put("defaultSelectedTab", "DEFAULT_PMP_TAB");
				settingsKeyMap.put("mobileOpenConnection", "MOBILEOPENCONNECTIONACCESS");
				if(PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("Discovery").roleName) && MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {
			        settingsKeyMap.put("enableDiscoveryInClientOrg", "ENABLEDISCOVERYINCLIENTORG");
                }

                if(PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("MSPOrg_Manage").roleName) && MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {
                    settingsKeyMap.put("useOrgNameInDropDown", "USE_ORG_NAME_IN_DDL");
                }
				break;

			case "highAvailability" :
				settingsKeyMap.put("HAStatusCheckTimer", String.valueOf(HAUtils.getNotifyDuration()));
				break;

			case "personalPasswords" :
				boolean isMspOrgInThread = MSPUtil.isMSPOrgInThread();
				if ( isMspOrgInThread ) {
					settingsKeyMap.put("managePersonalPassword", "PERSONALTAB");
				}
				// managePersonalPassword is set above this check, so mobile users without the
				// setting role still get it for MSP orgs.
				if (isRequestFromMobile && !Boolean.parseBoolean((String) detailsProp.get("doesUserHaveSettingRole"))){
					break;
				}
				if( isMspOrgInThread ) {
					settingsKeyMap.put("preventDefaultPersonalCategoryForMsp", "DEFAULTPERSONALPASSWORDS_GLOBAL");
				}
				settingsKeyMap.put("allowDefaultPersonalCategory", "DEFAULTPERSONALPASSWORDS");
				settingsKeyMap.put("enforcePersonalPasswordPolicy", "ENFORCEPERSONALPASSWORDSPOLICY");
				settingsKeyMap.put("allowOwnPassphrase", "PERSONALENCRYPTIONKEY");
				settingsKeyMap.put("enforcePassphrasePolicyForEncryption", "ENFORCEPERSONALENCRYPTIONKEY");
				settingsKeyMap.put("createPassphrasePolicy", "ENFORCEPERSONALENCRYPTIONKEYPOLICY");
				break;

			case "usageStatisticsCollection" :
				settingsKeyMap.put("enableUsageStatisticsCollection", String.valueOf(PMPUtils.isMETrackerEnabled()));
				break;

			// getModulesMap never lists this module. It reuses the key from
			// allowAutoLogonUrlConfResType.
			case "security" :
				settingsKeyMap.put("activateAutologonThroughExtention","AUTOLOGON_URL_CONF_RESTYPES");
				break;
			
			case "miscellaneous" :
				if (PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("PasswordReset_Remote").roleName)){
					settingsKeyMap.put("enableSSHKeyFeature","SSH_ENABLED");
				}
				settingsKeyMap.put("enableSSHSplit", "ENABLE_SSH_SPLIT");
				if (FeatureEditionMapper.isSSLLicensed()) {
						settingsKeyMap.put("enableCertificateFeature", "SSL_ENABLED");
				}
				break;
		}
		return settingsKeyMap;
	}

	/**
	 * Every value here is the string "true" or "false". Most flags need both the global setting
	 * and the user's own option.
	 */
	public static HashMap getUserSpecificSettingsMap(Long userId) throws Exception {
		HashMap settingsKeyMap = new HashMap();
		String isMaxTimeLimitEnforced = "false";
		if(PMPUtils.isSettingEnabled("ENFORCEMAXTIMELIMIT") && PMPUtils.isUserOptionEnabled(userId, "ENFORCEMAXTIMELIMIT")){
			isMaxTimeLimitEnforced="true";
		}
		settingsKeyMap.put("enforceMaxTimeLimit",isMaxTimeLimitEnforced);
		
		String personalTabEnabled = "false";
		if(PMPUtils.isSettingEnabled("PERSONALTAB") && PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("Personal").roleName)){
			personalTabEnabled = "true";
		}
		settingsKeyMap.put("isPersonalTabEnabled", personalTabEnabled);
		
		// This is inverted: the value is "true" unless the user option EXPORTPERSONALPASSWORD is
		// enabled.
		String personalPassExportDisabled ="true";
		if(PMPUtils.isUserOptionEnabled(userId, "EXPORTPERSONALPASSWORD")){
			personalPassExportDisabled= "false";
		}
		settingsKeyMap.put("isPersonalOfflineCacheDisabled",personalPassExportDisabled);
		
		String mobileOpenConnectionAccess = "false";
		// Also requires the AutoLogon feature role. The same applies to auto-fill and auto-logon
		// below.
		if(PMPUtils.isSettingEnabled("MOBILEOPENCONNECTIONACCESS") && PMPUtils.isUserOptionEnabled(userId, "MOBILEOPENCONNECTIONACCESS") && PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("AutoLogon").roleName)) {
			mobileOpenConnectionAccess = "true";
		}
		settingsKeyMap.put("mobileOpenConnectionAccess",mobileOpenConnectionAccess);
		
		// The user option is read only when the global setting is on. The result is reported as a
		// "disabled" flag. For example, global on and user off gives "true", and global off gives
		// "true" as well.
		Boolean isMobileOfflineAccessAllowed = PMPUtils.isSettingEnabled("MOBILEOFFLINEACCESS");
		if(isMobileOfflineAccessAllowed){
			isMobileOfflineAccessAllowed = PMPUtils.isUserOptionEnabled(userId, "MOBILEOFFLINEACCESS");
		}
		String mobileOfflineStatus = "false";
		if(!isMobileOfflineAccessAllowed){
			mobileOfflineStatus = "true";
		}
		settingsKeyMap.put("isOfflinePasswordCacheDisabled",mobileOfflineStatus);
		
		// This flag is not inverted: it is "true" only when both the global setting and the user
		// option are on.
		String mobileFingerPrintAuth = "true";
		Boolean isMobileFingerPrintAuthAllowed =  PMPUtils.isSettingEnabled("MOBILEFINGERPRINTAUTHACCESS");
		if( isMobileFingerPrintAuthAllowed ){
			isMobileFingerPrintAuthAllowed = PMPUtils.isUserOptionEnabled(userId, "MOBILEFINGERPRINTAUTHACCESS");
		}
		if( !isMobileFingerPrintAuthAllowed ){
			mobileFingerPrintAuth = "false";
		}
		settingsKeyMap.put("isFingerPrintAuthAccess",mobileFingerPrintAuth);
		
		String mobileAutoFillAccess = "false";
		if(PMPUtils.isSettingEnabled("MOBILEAUTOFILLACCESS") && PMPUtils.isUserOptionEnabled(userId, "MOBILEAUTOFILLACCESS") && PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("AutoLogon").roleName)) {
			mobileAutoFillAccess = "true";
		}
		settingsKeyMap.put("isAutoFillAccess",mobileAutoFillAccess);
		
		String mobileAutoLogonAccess = "false";
		if(PMPUtils.isSettingEnabled("MOBILEAUTOLOGONACCESS") && PMPUtils.isUserOptionEnabled(userId, "MOBILEAUTOLOGONACCESS") && PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("AutoLogon").roleName)) {
			mobileAutoLogonAccess = "true";
		}
		settingsKeyMap.put("isAutologonAccess",mobileAutoLogonAccess);

		String preventExtAddAccount = "false";
		if (PMPUtils.isSettingEnabled("PREVENT_EXTENSION_ADD_ACCOUNT") && PMPUtils.isUserOptionEnabled(userId, "PREVENT_EXTENSION_ADD_ACCOUNT")) {
			preventExtAddAccount = "true";
		}
		settingsKeyMap.put("preventExtensionAddAccount", preventExtAddAccount);

		// A missing property counts as false. Only the exact lowercase "true" enables it.
		boolean enforceLogoutTime = "true".equals(PasstrixliteUtil.getSystemProperty("extension.enforce.logouttime"));
		settingsKeyMap.put("enforceLogoutTime", String.valueOf(enforceLogoutTime));

		boolean enforcePreventAddAccount = "true".equals(PasstrixliteUtil.getSystemProperty("extension.prevent.addaccount"));
		settingsKeyMap.put("enforcePreventAddAccount", String.valueOf(enforcePreventAddAccount));
		
		boolean enforcePreventBrowserAddAccount = "true".equals(PasstrixliteUtil.getSystemProperty("extension.prevent.browser.addaccount"));
		settingsKeyMap.put("enforcePreventBrowserAddAccount", String.valueOf(enforcePreventBrowserAddAccount));

		// Plain retrieval is denied when the user option is off or the user's passwords are
		// masked. Either condition alone is enough.
		boolean isPlainPasswordRetrievalDenied = !(PMPUtils.isUserOptionEnabled(userId, "PASSRETRIVEDFORAUTOLOGON")) || PMPUtils.isPasswordMasked(userId);
		settingsKeyMap.put("isPlainPasswordRetrievalDenied", String.valueOf(isPlainPasswordRetrievalDenied));
		
		return settingsKeyMap;
	}
}
