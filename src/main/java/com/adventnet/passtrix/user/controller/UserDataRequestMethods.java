/*
 * Turns request parameter maps into user-management actions: adding a user, editing one, changing
 * REST API, SDK and authtoken settings, and bulk API or SDK access toggles. Each static method
 * reads keys such as LOGGEDINUSERID, IPADDRESS and ISREQUESTFROMAPI from the given JSONObject.
 * Each answers with a JSONObject carrying status and message, or IS_SUCCESS and MESSAGE for the
 * bulk methods. editUser stages changes in a UserDetails built from the stored rows and lets the
 * four-argument updateRestApiSettings add API settings to that same object. It then persists
 * through UserUtil.editUser before the role, super admin, audit and mail steps. Exceptions thrown
 * inside each method's try block are logged and returned as a failure response.
 */
package com.adventnet.passtrix.user.controller;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.azuread.AzureADUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.mobileapi.UserConstants;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.restapi.PMPAPIUserUtil;
import com.adventnet.passtrix.role.RoleConstants;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPRoleUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.passtrix.sdk.SDKUtil;
import com.adventnet.passtrix.user.UserDetails;
import com.adventnet.passtrix.user.util.UserUtil;
import com.adventnet.passtrix.utils.AutoLogonHelperUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import com.adventnet.passtrix.utils.PasswordGenerator;
import com.adventnet.passtrix.utils.UserSharingUtil;
import com.adventnet.passtrix.utils.UserUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.InputStream;
import java.sql.Date;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Holds only static handlers with no instance state; the logger is the only field.
 */
public class UserDataRequestMethods {
	
	private static Logger log = Logger.getLogger(UserDataRequestMethods.class.getName());
	
	/**
	 * Creates a user from request parameters. The checks run in this order: validation, password
	 * derivation, optional web access details, optional REST/SDK token settings, role resolution
	 * and license checks. Any of them can return early with status false. Only then does
	 * PersistenceHandler.addNewUser store the user. Per-user flags, language, super admin, group
	 * and connection settings are then applied to the new id. API requests also get USERID in the
	 * response, plus AUTHTOKEN when REST or SDK access was requested.
	 */
	public static JSONObject addUserData(JSONObject requestParams){
		JSONObject json = new JSONObject();
		
		try{
			
			// A failed validation result is returned as it is, so its message and status keys
			// reach the caller unchanged.
			JSONObject validationResult = UserUtil.validateAddUserData(requestParams);
			if(!validationResult.getBoolean("status")){
				return validationResult;
			}
			
			Long loggedInUserId = requestParams.optLong("LOGGEDINUSERID");
			String loginUserName = requestParams.optString("LOGGEDINUSERNAME");
			String ipAddress = requestParams.optString("IPADDRESS");
			Boolean isRequestFromApi = requestParams.optBoolean("ISREQUESTFROMAPI");
			// Client type defaults to 1 and is only passed through to the audit entries written
			// below.
			int clientType = requestParams.optInt("CLIENTTYPE", 1); 
			String auditTableName = MSPUtil.getAuditTableName();
			
			// optString yields an empty string for a missing key, so trim() does not meet null
			// here.
			String userName = requestParams.optString("USERNAME").trim();
			String fname = requestParams.optString("FIRSTNAME").trim();
			String lname = requestParams.optString("LASTNAME").trim();
			String emailAddress =  requestParams.optString("EMAIL").trim();
			String secondaryEmailAddress = requestParams.optString("SECONDARYEMAILID").trim();
			String dept = requestParams.optString("DEPARTMENT").trim();
			String location = requestParams.optString("LOCATION").trim();
			String rValue = requestParams.optString("PASSWORDOPTION");
			String policy = requestParams.optString("POLICY");
			String password = requestParams.optString("PASSWORD");
			
			// Only an empty PASSWORD is replaced. With PASSWORDOPTION "same" the password becomes
			// the user name as typed, before any domain suffix is appended further down, and is
			// paired with the fixed policy name. Otherwise a password is generated from POLICY, or
			// from the default rule when POLICY is blank. Example: USERNAME "jdoe", no PASSWORD
			// and option "same" give password "jdoe".
			if(password.isEmpty()){
				if("same".equals(rValue)){
					password = userName;
					policy = "_PmP_GeN_Pol";
				}else{
					if(!StringUtil.isValid(policy)){
						policy = PersistenceHandler.getDefaultRule();
					}
					password = PasswordGenerator.generatePassword(policy);
				}
			}

			// Configured default language. It is replaced only inside the web access block below,
			// so users added without web access keep this code.
			String languageCode = PMPUtils.getConfiguration("DEFAULTUSERLANGUAGE");
			Boolean isMobileAllowed = false;
			Boolean isAddonAllowed = false;
			Boolean isTwoFactorEnabled = false;
			// Each two-factor provider user name starts as the login name. It changes only when
			// TwoFactorAuthUtils.getTwoFactorName returns a value inside the web access block.
			String rsaUserName  = userName;
			String radiusUserName = userName;
			String phoneFactorUserName = userName;
			String duoUserName = userName;
			String landlineCountryCode = null;
			String landline = null;
			String landlineExtension = null;
			String mobileCountryCode = null;
			String mobile = null;
			String primaryContact = null;
			byte[] userCertData = null;
			InputStream userCertIs = null;
			// Both stay 0 unless the web access block runs. webAccessStatus then becomes 1, and
			// userType becomes 2 for a resolved Entra domain user.
			Long webAccessStatus = 0L;
			Long userType = 0L;
			Long azureId = null;
			
			String userTypeStr = requestParams.optString("USERTYPE");
			Boolean isWebAccessAllowed = requestParams.optBoolean("WEBACCESS");
			Boolean isStrictRestApiUser = requestParams.optBoolean("ISSTRICTLYRESTAPIUSER");
			boolean isSCIMOperation = requestParams.optBoolean("IS_SCIM");
			// if webaccess is enabled,then only the user is allowed to access Passtrix directly or through authtoken
			if(isWebAccessAllowed &&
					(isSCIMOperation || PMPUserUtil.isUserWithFeatureRole(loggedInUserId,Roles.FeatureRole.get("User_Add").roleName))){
				// Entered only when WEBACCESS is true and the request is either a SCIM operation
				// or comes from a caller holding the User_Add feature role. When the block is
				// skipped, everything set in it keeps its default: Entra type, mobile and addon
				// access, language, two-factor, phone and certificate data.
				webAccessStatus = 1L;
				String domain = requestParams.optString("DOMAIN");
				
				if("2".equals(userTypeStr)){
					if(!StringUtil.isValid(domain)){
						json.put("message", I18NUserUtil.getI18NMsg("java.scim.api.entra_user_addition_failed"));
						json.put("status", false);
						return json;
					}else{
						azureId = AzureADUtil.getAzureId(domain.toUpperCase());
						if(azureId == null) {
							json.put("message", I18NUserUtil.getI18NMsg("java.scim.api.entra_user_addition_failed"));
							json.put("status", false);
							return json;
						}
						if(!userName.trim().toLowerCase().endsWith("@" + domain)){
							userName = userName.trim()+"@"+domain;
						}
						userType = 2L;
					}
				}
				
				
				// Mobile and addon access come from the request only when the caller holds the
				// matching feature role; otherwise they stay false.
				if(PMPUserUtil.isUserWithFeatureRole(loggedInUserId, Roles.FeatureRole.get("MobileAccess").roleName)){
					isMobileAllowed = requestParams.optBoolean("ENABLEMOBILEACCESS");
				}
				if(PMPUserUtil.isUserWithFeatureRole(loggedInUserId, Roles.FeatureRole.get("BrowserAddon").roleName)){
					isAddonAllowed = requestParams.optBoolean("ENABLEADDONACCESS");
				}
				if(StringUtil.isValid(requestParams.optString("LANGUAGECODE"))){
					languageCode =  requestParams.optString("LANGUAGECODE");
				}
				//Converting language name to language code.
				if(isRequestFromApi && requestParams.has("LANGUAGECODE")){
					languageCode = UserUtil.getLanguageCode(languageCode);
				}
				// Two-factor is turned on for the new user only when it is enabled globally and
				// ENABLETWOFACTOR is true.
				if(TwoFactorAuthUtils.isTwoFactorEnabledGlobaly()){
					if(requestParams.optBoolean("ENABLETWOFACTOR")){
						isTwoFactorEnabled = true;
					}
				}

				// A null two-factor name leaves all four provider user names equal to the login
				// name. A non-null one becomes the fallback for any provider name left blank in
				// the request.
				String twoFactorUser = TwoFactorAuthUtils.getTwoFactorName(userName);
				if(twoFactorUser != null){
					rsaUserName = requestParams.optString("RSAUSERNAME").trim();
					if(!StringUtil.isValid(rsaUserName)){
						rsaUserName = twoFactorUser;
					}
					radiusUserName = requestParams.optString("RADIUSUSERNAME").trim();
					if(!StringUtil.isValid(radiusUserName)){
						radiusUserName = twoFactorUser;
					}
					phoneFactorUserName = requestParams.optString("PHONEFACTORUSERNAME").trim();
					if(!StringUtil.isValid(phoneFactorUserName)){
						phoneFactorUserName = twoFactorUser;
					}
					duoUserName = requestParams.optString("DUOUSERNAME").trim();
					if(!StringUtil.isValid(duoUserName)){
						duoUserName = twoFactorUser;
					}
				}
				
				// Each phone field is taken, trimmed, only when its key exists and holds a valid
				// string; otherwise null is passed to addNewUser.
				if(requestParams.has("LANDLINECOUNTRYCODE") && StringUtil.isValid(requestParams.getString("LANDLINECOUNTRYCODE"))){
					landlineCountryCode = requestParams.getString("LANDLINECOUNTRYCODE").trim();
				}
				if(requestParams.has("LANDLINEPHONENUMBER") && StringUtil.isValid(requestParams.getString("LANDLINEPHONENUMBER"))){
					landline = requestParams.getString("LANDLINEPHONENUMBER").trim();
				}
				if(requestParams.has("LANDLINEEXTENSION") && StringUtil.isValid(requestParams.getString("LANDLINEEXTENSION"))){
					landlineExtension = requestParams.getString("LANDLINEEXTENSION").trim();
				}
				if(requestParams.has("MOBILECOUNTRYCODE") && StringUtil.isValid(requestParams.getString("MOBILECOUNTRYCODE"))){
					mobileCountryCode = requestParams.getString("MOBILECOUNTRYCODE").trim();
				}
				if(requestParams.has("MOBILEPHONENUMBER") && StringUtil.isValid(requestParams.getString("MOBILEPHONENUMBER"))){
					mobile = requestParams.getString("MOBILEPHONENUMBER").trim();
				}
				if(requestParams.has("PRIMARYCONTACT") && StringUtil.isValid(requestParams.getString("PRIMARYCONTACT"))){
					primaryContact = requestParams.getString("PRIMARYCONTACT").trim();
				}
				// The certificate bytes and stream travel as raw Java objects inside the
				// JSONObject, so both keys must be present and are cast. With either key missing,
				// no certificate is passed on.
				if(requestParams.has("userCertData") && requestParams.has("userCertIs")){
					userCertData = (byte[])requestParams.get("userCertData");
					userCertIs = (InputStream)requestParams.get("userCertIs");
				}
				if(userCertIs != null){ //Checking userCertIs. If it is null then dont perform validation.
					// The buffer is sized from available() on the stream. Above 16777216 bytes the
					// stream is closed, a failed addition is audited, and the request ends before
					// any user row is written.
					byte[] uCert = new byte[userCertIs.available()];
					if(uCert.length > 16777216){
						userCertIs.close();
						PersistenceHandler.userAudit(userName, loginUserName, ipAddress, AuditConstants.userAdditionFailed, I18NUtil.getMsg("java.AddResourceAction.Resource_addition_failed_16mb"));
						json.put("message", I18NUserUtil.getMsg("java.AddResourceAction.Resource_addition_failed_16mb"));
						json.put("status", false);
						return json;
					}
				}
			}
			
			// REST and SDK flags are read for every request but take effect only in the block
			// below, whose role check decides whether token settings are applied at all.
			Boolean isRestAPIAccessEnabled = requestParams.optBoolean("RESTAPIACCESS");
			Boolean sdkAccess = requestParams.optBoolean("SDKACCESS");
			Boolean isOwnerNameEnabled = false;
			Boolean hostNameCheck = true;
			String dnsName = "";
			String apiKey = null;
			Long expiryTime = 0L;
			Long restStatus =0L;
			Long validityDays = 0L;
			String date = null;
			
			// REST API / SDK access can only be set by users with the API user add role.
			if(PMPUserUtil.isUserWithFeatureRole(loggedInUserId, Roles.FeatureRole.get("User_APIUser_Add").roleName) && (isRestAPIAccessEnabled || sdkAccess)){
				if(isRestAPIAccessEnabled){
					restStatus = 1L;
				}
				
				if(isRequestFromApi)
					apiKey = PMPAPIUtil.generateAPIKey();
				else
					apiKey = requestParams.optString("USERAUTHTOKEN");
				
				isOwnerNameEnabled = requestParams.optBoolean("ALLOWADDRESFOROTHERUSERS");
				// A numeric TOKENVALIDITYDAYS must lie between 1 and the
				// apiuser.authtoken.maximum.validity property (365 when unset), and the expiry
				// date becomes today plus that many days. With the default, 0 or 400 is rejected
				// and 30 gives a date 30 days ahead. Without that key, AUTHTOKENVALIDITY is read
				// as a date string, defaulting to 90 days ahead, and the day count is worked back
				// from that date.
				if(requestParams.has("TOKENVALIDITYDAYS") && MSPUtil.isNumeric(String.valueOf(requestParams.get("TOKENVALIDITYDAYS")))){
					validityDays = requestParams.getLong("TOKENVALIDITYDAYS");
					int authtokenMaxValidity = Integer.parseInt(PasstrixliteUtil.getSystemProperty("apiuser.authtoken.maximum.validity", "365").trim());
					if(validityDays <= 0 || validityDays > authtokenMaxValidity) {
						json.put("message",I18NUserUtil.getMsg("java.User.Authtoken_validity_Range_Message",authtokenMaxValidity));
						json.put("status", false);
						return json;
					}
					date = String.valueOf(Date.valueOf(LocalDate.now().plusDays(validityDays)));
				} else {
					date = requestParams.optString("AUTHTOKENVALIDITY",String.valueOf(Date.valueOf(LocalDate.now().plusDays(90))));
					validityDays = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(date));
				}
				
				// The helper checks the date and returns its VALIDITY value, which becomes the
				// stored expiry; a failed check is returned unchanged.
				JSONObject validityDetails = UserUtil.validateAuthtokenValidity(date);
				if(!validityDetails.getBoolean("status")){
					return validityDetails;
				}
				expiryTime = validityDetails.getLong("VALIDITY");
				// Host checking defaults to true. validateUserHostName checks the pair and returns
				// the host name that is stored as dnsName, or a failure response that is passed
				// back.
				if(requestParams.has("HOSTCHECK"))
					hostNameCheck = requestParams.getBoolean("HOSTCHECK");
				
				String hostName = requestParams.optString("HOSTNAME");
				
				JSONObject hostDetails = UserUtil.validateUserHostName(hostNameCheck,hostName);
				if(!hostDetails.optBoolean("status")){
					return hostDetails;
				}
				dnsName = hostDetails.optString("HOSTNAME");
				hostNameCheck = hostDetails.optBoolean("HOSTNAME", hostNameCheck);
			}
			
			// ROLEID is turned into a name, and ROLE into an id. For a ROLE name, three lookups
			// are tried in turn: the plain name, the prefixed form, and the prefixed form with the
			// extra flag. When the plain name fails, role keeps the last prefixed form tried. With
			// neither key, the default role is used and ptrx_roleId stays 0. An unknown ROLE fails
			// here; an unknown ROLEID yields an invalid name and fails in the check just below.
			String role = null;
			Long ptrx_roleId=0L;
			if(requestParams.has("ROLEID")){
				ptrx_roleId= requestParams.optLong("ROLEID");
				role = RoleUtil.getUserRoleName(ptrx_roleId);
			}else if(requestParams.has("ROLE")){
				role = requestParams.optString("ROLE");
				ptrx_roleId =  RoleUtil.getUserRoleId(role);
				if(ptrx_roleId == null){
					String roleWithPrefix = RoleUtil.prefixRoleNameForDBInsertion(role);
					ptrx_roleId =  RoleUtil.getUserRoleId(roleWithPrefix);
					if(ptrx_roleId == null){
						roleWithPrefix = RoleUtil.prefixRoleNameForDBInsertion(role, true);
						ptrx_roleId =  RoleUtil.getUserRoleId(roleWithPrefix);
					}
					role = roleWithPrefix;
				}
				if(ptrx_roleId == null){
					json.put("status", false);
					json.put("message", I18NUserUtil.getMsg("java.role.audit.reason.role_does_not_exist"));
					return json;
				}
			}else{
				role = RoleUtil.getDefaultRole();
			}
			if(!StringUtil.isValid(role)){
				json.put("status", false);
				json.put("message", I18NUserUtil.getMsg("java.role.audit.reason.role_does_not_exist"));
				return json;
			}
			
			// Connection-type roles need a positive allowed connection user count. A null or zero
			// count with such a role audits a failure and returns the need-more-administrators
			// message.
			Long allowedConnectionUserCount = AMPPMPIntegUtil.getAllowedConnectionUserCount();
			if((allowedConnectionUserCount == null || allowedConnectionUserCount <= 0L ) 
					&& AMPPMPIntegUtil.isConnectionTypeRole(new Long(ptrx_roleId))) {
				PersistenceHandler.userAudit(userName, loginUserName, ipAddress, AuditConstants.userAdditionFailed);
				json.put("message", I18NUserUtil.getMsg("java.AddAPIUser.Need_more_Administrators_Contact_passwordmanagerprosupportmanageenginecom"));
				json.put("status", false);
				return json;
			} else {
				// A role counted for the license needs at least one available admin slot, while
				// uncounted roles pass whatever the count. When this check fails, control falls to
				// the failure audit after this block.
				int availableAdminCount = MSPUtil.getAvailableAdminCount();
				boolean roleCountedForLicense = RoleUtil.isRoleCountedForLicense(role);
				if(role!=null && (!roleCountedForLicense || availableAdminCount >0)){
					// addNewUser takes its values by position, so the argument order must match
					// its parameter list. It returns "SUCCESS" or a message that is sent back as
					// the failure text.
					String addUserResponse = PersistenceHandler.addNewUser(userName, null, 
							userName, emailAddress, password, policy, role, dept, location, 
							requestParams.optInt("SERVERPORT"),fname, lname,
							isTwoFactorEnabled, rsaUserName, null, landlineCountryCode, landline,
							landlineExtension, mobileCountryCode, mobile, primaryContact,phoneFactorUserName,
							userCertData,userCertIs,radiusUserName,false,secondaryEmailAddress,duoUserName,userType,
							webAccessStatus,restStatus,apiKey,expiryTime,hostNameCheck,dnsName
							,isOwnerNameEnabled,sdkAccess,isStrictRestApiUser,validityDays);
					
					if("SUCCESS".equals(addUserResponse)){
						
						// The new id is looked up by the final user name and the organisation id
						// held in the thread-local, so that thread-local must already be set for
						// this request. An exception from here on goes to the catch block and
						// reports the generic failure, although addNewUser has already stored the
						// user.
						Long orgID = new Long(MSPUtil.getOrgIdFromThreadLocal());
						long userId = MSPUtil.getUserId(userName,orgID);
						PMPAPIUtil.updateUserMobileAccessStatus(userId, isMobileAllowed);	
						PMPAPIUtil.updateUserAddonAccessStatus(userId,isAddonAllowed);
						// Applies only in the PAM edition and for callers holding
						// ManageRemoteConnect. Tunnel API access is set false whenever remote
						// connect access is false, so it cannot be granted alone.
						if(FeatureEditionMapper.isPAM() && PMPUserUtil.isUserWithFeatureRole(loggedInUserId,Roles.FeatureRole.get("ManageRemoteConnect").roleName)){
							Boolean isRemoteConnectAllowed = requestParams.optBoolean("REMOTECONNECTACCESS");
							PAMConnector.pamAccess.updateUserRemoteConnectAccessStatus(userId, isRemoteConnectAllowed);
							Boolean isRCTunnelAPIAccessAllowed = requestParams.optBoolean("REMOTECONNECTTUNNELAPIACCESS");
							if(!isRemoteConnectAllowed){//disabling tunnel access w/o remote connect access
								PAMConnector.pamAccess.updateUserRCTunnelApiAccessStatus(userId, false);
							}else{
								PAMConnector.pamAccess.updateUserRCTunnelApiAccessStatus(userId, isRCTunnelAPIAccessAllowed);
							}
						}
						I18NUtil.addLanguageCode(userId, languageCode);
						// The Entra link is made only for type 2 users whose domain resolved to an
						// azureId earlier.
						if("2".equals(userTypeStr) && azureId != null) {
							PMPAPIUserUtil.addUserInEntraDomain(userId,azureId);
						}
						UserUtils.updateUserStatus(userId, true, loggedInUserId);
						boolean isSuperAdminEnabled = AutoLogonHelperUtil.isSuperAdminSettingEnabled();
						Long superAdminProfileId = requestParams.optLong("SUPERADMINPROFILEID");
						// Picks the super admin profile id. With mask.all.superadmin.passwords
						// false (the default), the show-all profile is used. With it true, API
						// requests and a profile id of 0 get show-all, 1 also gets show-all, and
						// any other id gets the mask-all profile. For example, a UI request with
						// SUPERADMINPROFILEID 2 gets mask-all.
						boolean isSuperAdminPswdMaskEnabled = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("mask.all.superadmin.passwords", "false"));
						
						if(isSuperAdminPswdMaskEnabled){//to habdle Non UI stuff.
							if(isRequestFromApi || superAdminProfileId == 0){
								superAdminProfileId = ResourceUtils.getSuperAdminProfileIdFromProfileName(UserUtil.SUPERADMINPROPERTIES.SHOW_ALL_PASSWORDS.getProfileName());
							}else{
								if(isRequestFromApi || superAdminProfileId == 0) {
									superAdminProfileId = ResourceUtils.getSuperAdminProfileIdFromProfileName(UserUtil.SUPERADMINPROPERTIES.SHOW_ALL_PASSWORDS.getProfileName());
								} else if(superAdminProfileId == 1) {
									superAdminProfileId = ResourceUtils.getSuperAdminProfileIdFromProfileName(UserUtil.SUPERADMINPROPERTIES.SHOW_ALL_PASSWORDS.getProfileName());
								} else {
									superAdminProfileId = ResourceUtils.getSuperAdminProfileIdFromProfileName(UserUtil.SUPERADMINPROPERTIES.MASK_ALL_PASSWORDS.getProfileName());
								}
							}
						}else{
							superAdminProfileId = ResourceUtils.getSuperAdminProfileIdFromProfileName(UserUtil.SUPERADMINPROPERTIES.SHOW_ALL_PASSWORDS.getProfileName());
						}
						
						// Super admin rights are granted only when three things hold: ISSUPERADMIN
						// is true, one of the three gates passes, and the role carries the super
						// admin feature. A null super admin list counts as the organisation having
						// one, while an empty list makes the third gate true for any caller.
						Boolean superAdmin = requestParams.optBoolean("ISSUPERADMIN");
						boolean isLoginUserSA = ResourceUtils.isSuperAdmin(loggedInUserId);
						ArrayList superAdminsList = PMPNotificationUtils.getSuperAdminUserIds();
						boolean doesCurrentOrgContainAnySUAdmin = (superAdminsList == null) ? true : superAdminsList.size()> 0 ? true:false;
						if(superAdmin && (isSuperAdminEnabled || isLoginUserSA || !doesCurrentOrgContainAnySUAdmin)) {//Check if current org contains superadmin role
							if(PMPRoleUtil.doesRoleContainSuperAdminFeatureGivenPtrxRoleId(ptrx_roleId)) {
								ResourceUtils.addSuperAdmin(userId, true, superAdminProfileId);
							}
						}
						// API requests can name a user group. It is created with a fixed
						// description when missing, then the new user id is added to it.
						if(isRequestFromApi && requestParams.has("USERGROUPNAME") && StringUtil.isValid(requestParams.getString("USERGROUPNAME"))){
							String userGroupName = requestParams.getString("USERGROUPNAME");
							if(!PMPUtils.isUserGroupExists(userGroupName)){
								PersistenceHandler.addUserGroup(userGroupName, "UserGroup added by API User", ipAddress);
							}
							PersistenceHandler.addUserInUserGroup(PersistenceHandler.getUserGroupId(userGroupName),new String[]{Long.toString(userId)});
						}
						// In the RAM-only edition, a CONNTYPE entry applies global ownership. For
						// roles that are not admin type, the String[] of connection types is
						// attached to the user; a null or empty array adds none.
						if (FeatureEditionMapper.isRAMOnly() && requestParams.has("CONNTYPE")) {
							UserSharingUtil.performGlobalOwnership(userId);
							if(!RoleUtil.isRoleAdminType(ptrx_roleId)){
								String[] connectionType = (String[]) requestParams.get("CONNTYPE");
								if(connectionType != null && connectionType.length > 0){
									AMPConnector.ampAccess.addConnectionTypeForUser(connectionType, userId);
								}
							}
						}
						// The plain key, generated or supplied earlier, goes back only to API
						// callers, and only when REST or SDK access was asked for.
						if(isRequestFromApi) {
							json.put("USERID", userId);
							if(isRestAPIAccessEnabled || sdkAccess){
								json.put("AUTHTOKEN", apiKey);
							}
						}
						PersistenceHandler.userAudit(userName, loginUserName, ipAddress, AuditConstants.userAdded, I18NUtil.getMsg("java.AddAccountAction.NA"), null, auditTableName, clientType);
						json.put("message", I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.AddUser.User__userName_has_been", new String[]{userName}));
						json.put("status", true);
						return json;
				}
				else{
					// addNewUser did not return SUCCESS, so its text becomes the message after a
					// failed-addition audit.
					PersistenceHandler.userAudit(userName, loginUserName, ipAddress, AuditConstants.userAdditionFailed, I18NUtil.getMsg("java.AddAccountAction.NA"), null, auditTableName, clientType);
					json.put("message", addUserResponse);
					json.put("status", false);
					return json;
				}
			}
			// Reached only when the license slot check above fails.
			PersistenceHandler.userAudit(userName, loginUserName, ipAddress, AuditConstants.userAdditionFailed, I18NUtil.getMsg("java.AddAccountAction.NA"), null, auditTableName, clientType);
			json.put("message", I18NUserUtil.getMsg("java.AddAPIUser.Need_more_Administrators_Contact_passwordmanagerprosupportmanageenginecom"));
			json.put("status", false);
			return json;
			}
		}catch(Exception exception){
			// Any exception, including a failed cast of certificate or CONNTYPE values, ends in
			// the generic create-user failure message.
			log.log(Level.INFO,"Failed to add user data"+exception.getMessage(),exception);
			json.put("message", UserConstants.CREATE_USER_FAILURE_MESSAGE);
			json.put("status", false);
			return json;
		}
	}
	
	
	
	/**
	 * Edits an existing user. Values loaded from the database fill a UserDetails, request keys
	 * override the fields they name, and UserUtil.editUser persists the staged object near the
	 * end. Role change, super admin update, audits and a notification mail follow. Some steps
	 * write straight to storage instead: two-factor, compulsory password change, language, and
	 * addon, mobile and remote connect access. These stay in effect when a later check returns
	 * status false. Editing one's own account skips the other-user sections and refuses role
	 * changes.
	 */
	public static JSONObject editUser(JSONObject requestParams) throws Exception{
		JSONObject json = new JSONObject();
		try{
			// A failed validation result is returned unchanged before anything is loaded.
			JSONObject validationResult = UserUtil.validateEditUserData(requestParams);
			if(!validationResult.getBoolean("status")){
				return validationResult;
			}
			JSONObject userDetailsMailContent = new JSONObject();
			Long userIdToEdit = requestParams.optLong("USERIDTOEDIT");
			// userDetailsObject is the loaded row set. Later checks read existing values from it,
			// such as web access, password policy, API and SDK rows.
			DataObject userDetailsObject = UserUtil.getUserDetails(userIdToEdit);
			UserDetails userDetails = new UserDetails(userDetailsObject);
			userDetails.setUserIdToOperate(userIdToEdit);
			Long loggedInUserId = requestParams.optLong("LOGGEDINUSERID");
			userDetails.setLoggedInUserId(loggedInUserId);
			String loggedInUserName = requestParams.optString("LOGGEDINUSERNAME");
			userDetails.setLoggedInUserName(loggedInUserName);
			String ipAddress = requestParams.optString("IPADDRESS");
			userDetails.setIpAddress(ipAddress);
			
			String userNameToEdit = PersistenceHandler.getUserName(userIdToEdit);
			userDetails.setUserNameToEdit(userNameToEdit);
			// Name and audit table are put back into requestParams so they are present for helpers
			// that receive the whole map, such as isChangeRoleAllowed and updateSuperAdminStatus.
			requestParams.put("USERNAMETOEDIT", userNameToEdit);
			String auditTableName = MSPUtil.getAuditTableName();
			requestParams.put("AUDITTABLENAME", auditTableName);
			Boolean isRequestFromApi = requestParams.optBoolean("ISREQUESTFROMAPI");
			// webAccess variable is used for user modification like personal password option , mobile access Option etc
			Long webAccess = 0L;
			Long restAccess = 0L;
			Long sdkAccessStatus = 0L;
			Long existingWebAccessStatus = 0L;
			// Existing web access status stays 0 when the Ptrx_UserDetails table is absent from
			// the loaded rows.
			if(userDetailsObject.containsTable("Ptrx_UserDetails")){
				Row userDetailsRow = userDetailsObject.getFirstRow("Ptrx_UserDetails");
				existingWebAccessStatus = userDetailsRow.getLong("WEBACCESSSTATUS");
			}
			int clientType = requestParams.optInt("CLIENTTYPE", 1); 
			userDetails.setClientType(clientType);
			Boolean isSuperAdminAlready = ResourceUtils.isSuperAdmin(userIdToEdit);
			Long isRestEnabledAlready = userDetails.getRestApiStatus();
			Boolean hasSuperAdminAndEnabled = requestParams.has("ISSUPERADMIN") && requestParams.getBoolean("ISSUPERADMIN");
			Boolean hasRestApiAndEnabled = requestParams.has("RESTAPIACCESS") && requestParams.getBoolean("RESTAPIACCESS");
			Boolean hasSdkAndEnabled = requestParams.has("SDKACCESS") && requestParams.getBoolean("SDKACCESS");
			// Refuses a user who would end up both super admin and API-enabled. The resulting
			// super admin state comes from the request, or from the current state when
			// ISSUPERADMIN is absent. REST is judged the same way, while SDK counts only when
			// requested true. A user who already has both passes. Example: a current super admin
			// with REST status 0 and RESTAPIACCESS true gets status code 45022.
			if((hasSuperAdminAndEnabled || (!requestParams.has("ISSUPERADMIN") && isSuperAdminAlready)) 
					&& (hasRestApiAndEnabled || (!requestParams.has("RESTAPIACCESS") && isRestEnabledAlready == 1L) || hasSdkAndEnabled)
					&& !(isRestEnabledAlready == 1L && isSuperAdminAlready)) {
				json.put("status", false);
				json.put("statusCode", 45022);
				json.put("message", I18NUserUtil.getMsg("java.Users.SuperAdminCannotBeEnabled"));
				return json;
			}
			// WEBACCESS true stages status 1 and asks updateRestApiSettings to clear the strict
			// REST API user flag. False keeps 0 for a user who never had access and stages 2 for
			// one who had.
			Boolean isWebAccessAllowed = false;
			if(requestParams.has("WEBACCESS")){
				isWebAccessAllowed = requestParams.getBoolean("WEBACCESS");
				if(isWebAccessAllowed){
					userDetails.setWebAccess(1L);
					requestParams.put("updateStrictRestApiUserStatus", true);
				} else if(existingWebAccessStatus.equals(0L)){
					userDetails.setWebAccess(0L);
				} else if(!existingWebAccessStatus.equals(0L)){
					userDetails.setWebAccess(2L);
				}
			}
			
			// webAccess is a change code for the mail only: 1 when enabling from 0, 2 when
			// enabling from 2, 3 when status 1 meets a request without web access, else 0.
			// Example: existing 2 with WEBACCESS true gives 2.
			if(existingWebAccessStatus.equals(0L) && isWebAccessAllowed){
				webAccess = 1L;
			}else if(existingWebAccessStatus.equals(2L) && isWebAccessAllowed){
				webAccess = 2L;
			}else if(existingWebAccessStatus.equals(1L) && !isWebAccessAllowed){
				webAccess = 3L;
			}
			
			// First and last names change only for manually added users, and blank values are
			// ignored.
			boolean isUserAddedManually = ResourceUtils.isUserAddedManual(userIdToEdit);
			
			if(requestParams.has("FIRSTNAME")){
				String firstName = requestParams.getString("FIRSTNAME");
				if(StringUtil.isValid(firstName) && isUserAddedManually){
					userDetails.setFirstName(firstName);
				}
			}
			
			if(requestParams.has("LASTNAME")){
				String lastName = requestParams.getString("LASTNAME");
				if(StringUtil.isValid(lastName) && isUserAddedManually){
					userDetails.setLastName(lastName);
				}
			}
			
			if(requestParams.has("EMAIL")){
				String email = requestParams.getString("EMAIL");
				// Email must match a case-insensitive address pattern. A mismatch ends the edit
				// before any direct write has happened.
				if(!ClientUtil.validateInput("(?i)[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$", email)){
					json.put("status", false);
					json.put("message", I18NUserUtil.getMsg("mc.components.mailsettings.Enter_valid_email_address"));
					return json;
				}
				userDetails.setEmail(email);
			}
			// The secondary address is read only when the MAILTOSECONDARYID property is true, and
			// is checked against the same pattern.
			Boolean secondaryEmailIdEnabled = Boolean.valueOf(PasstrixliteUtil.getSystemProperty("MAILTOSECONDARYID"));
			if(secondaryEmailIdEnabled && requestParams.has("SECONDARYEMAILID")){
				String secondaryEmail = requestParams.getString("SECONDARYEMAILID");
				if(!ClientUtil.validateInput("(?i)[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$", secondaryEmail)){
					json.put("status", false);
					json.put("message", I18NUserUtil.getMsg("mc.components.mailsettings.Enter_valid_email_address"));
					return json;
				}
				userDetails.setSecondaryEmailId(secondaryEmail);
			}
			if(requestParams.has("DEPARTMENT")){
				userDetails.setDepartment(requestParams.getString("DEPARTMENT"));
			}
			
			if(requestParams.has("LOCATION")){
				userDetails.setLocation(requestParams.getString("LOCATION"));
			}
			
			// newRoleId and role stay null when the request names no role, which skips the whole
			// role block below.
			Long newRoleId = null;
			boolean isRoleChanged =false; 
			boolean canRoleBeChanged = false;
			boolean isOldUserConnectionType = false;
			boolean isOldRoleAdminType = false;
			Boolean isSuperAdmin = false;
			if(requestParams.has("ISSUPERADMIN")) {
				isSuperAdmin = requestParams.getBoolean("ISSUPERADMIN");
			}
			String role = null;
			if(requestParams.has("ROLEID")){
				newRoleId = requestParams.getLong("ROLEID");
				role = RoleUtil.getUserRoleName(newRoleId);
				if(!StringUtil.isValid(role)){
					json.put("status", false);
					json.put("message", I18NUserUtil.getMsg("java.role.audit.reason.role_does_not_exist"));
					return json;
				}
			}else if(requestParams.has("ROLE")){
				// Same three-step name lookup as in addUserData; role ends as the prefixed form
				// when the plain name is unknown.
				role = requestParams.getString("ROLE");
				newRoleId =  RoleUtil.getUserRoleId(role);
				if(newRoleId == null){
					String roleWithPrefix = RoleUtil.prefixRoleNameForDBInsertion(role);
					newRoleId =  RoleUtil.getUserRoleId(roleWithPrefix);
					if(newRoleId == null){
						roleWithPrefix = RoleUtil.prefixRoleNameForDBInsertion(role, true);
						newRoleId =  RoleUtil.getUserRoleId(roleWithPrefix);
					}
					role = roleWithPrefix;
				}
				if(newRoleId == null){
					json.put("status", false);
					json.put("message", I18NUserUtil.getMsg("java.role.audit.reason.role_does_not_exist"));
					return json;
				}
			}
			// Display names are read before any change so the mail can show old and new. oldRoleId
			// is resolved from the stored role name.
			String newRoleDisplayName = RoleUtil.getUserRoleDisplayName(newRoleId);
			String oldRole = PMPUserUtil.getUserRole(userIdToEdit);
			String oldRoleDisplayName = PMPUserUtil.getUserRoleDisplayName(userIdToEdit);
			Long oldRoleId = RoleUtil.getUserRoleId(oldRole);
			// SDK client limit: a user whose old role is not admin type cannot move into a
			// license-counted role while holding more SDK clients than sdk.admin.applicationcount
			// (3 when unset). Example: 4 clients with the default limit is refused; 3 passes.
			if(StringUtil.isValid(role)){
				//Check he sdk Limitation . If admin type role then we dont have limitation
				isOldRoleAdminType = RoleUtil.isRoleAdminType(PMPRoleUtil.getPtrxRoleId(oldRole)); 
				boolean roleCountedForLicense = RoleUtil.isRoleCountedForLicenseGivenPtrxRoleId(newRoleId);
				JSONObject clientDetails = SDKUtil.getClientCount(new Criteria(Column.getColumn("Ptrx_SdkPolicies", "USER_ID"), userIdToEdit, 0));
				Long sdkApplicationCountForAdminTypeRole = Long.valueOf(PasstrixliteUtil.getSystemProperty("sdk.admin.applicationcount","3"));
				if(!isOldRoleAdminType && roleCountedForLicense && clientDetails.getInt("clientCount") > sdkApplicationCountForAdminTypeRole) {
					json.put("status", false);
					json.put("message", I18NUserUtil.getMsg("java.edituser.Cannot_Change_Role_Due_To_Multiple_Sdkclient"));
					return json;
				}
				// In PAM, with no positive allowed connection user count, a user may keep a
				// connection-type role but not gain one.
				if(FeatureEditionMapper.isPAM()) {
					isOldUserConnectionType = AMPPMPIntegUtil.isConnectionTypeRole(PMPRoleUtil.getPtrxRoleId(oldRole));	
					boolean isNewUserConnectionType = false;
					Long allowedConnectionUserCount = AMPPMPIntegUtil.getAllowedConnectionUserCount();
					if(allowedConnectionUserCount == null || allowedConnectionUserCount <= 0L ) {
						isNewUserConnectionType = AMPPMPIntegUtil.isConnectionTypeRole(PMPRoleUtil.getPtrxRoleId(role));
						if(!isOldUserConnectionType && isNewUserConnectionType) {
							json.put("status", false);
							json.put("message", I18NUserUtil.getMsg("java.EditAPIUser.Error_occurred_while_editing_the"));
							log.log(Level.SEVERE, "No more connection user can be added");
							return json;
						}
					}
				}
				// Role-change rules apply only when the new name differs, ignoring case.
				// Constraint checks run when editing someone else whose old role holds one of the
				// PMP constraint feature roles. The resulting super admin flag is put in
				// requestParams as SUPERADMIN for isChangeRoleAllowed, and a non-null message from
				// it ends the edit.
				if(!oldRole.equalsIgnoreCase(role)){
					//Only user with "userrole:modify" can apply pmp role constraints
					boolean checkPMPRoleContraints = !userIdToEdit.equals(loggedInUserId) ? PMPRoleUtil.doesRoleContainFeatureRole(oldRole, RoleConstants.PMP_CONSTRAINT_FEATURE_ROLES.toArray(new String[RoleConstants.PMP_CONSTRAINT_FEATURE_ROLES.size()])) :false;
					boolean isSuperAdminEnabled = false;
					if(requestParams.has("ISSUPERADMIN")) {
						isSuperAdminEnabled = isSuperAdmin;//Super admin option was changed
					} else {
						isSuperAdminEnabled = ResourceUtils.isSuperAdmin(userIdToEdit);
					}
					userDetails.setSuperAdmin(isSuperAdminEnabled);
					requestParams.put("SUPERADMIN", String.valueOf(isSuperAdminEnabled));
					if(checkPMPRoleContraints){
						String msg = UserUtil.isChangeRoleAllowed(requestParams, oldRoleId, newRoleId);
						if(msg != null){
							json.put("status", false);
							json.put("message", msg);
							return json;
						}
					}
					// Moving from an uncounted role into a counted one needs a free admin slot,
					// and a user cannot change their own role. Passing both checks only sets
					// canRoleBeChanged; the role itself is written after UserUtil.editUser.
					boolean oldRoleCountedForLicense = RoleUtil.isRoleCountedForLicense(oldRole);
					int availableAdminCount = MSPUtil.getAvailableAdminCount();
					if(roleCountedForLicense && !oldRoleCountedForLicense && availableAdminCount <=0){
					json.put("status", false);
					json.put("message",I18NUserUtil.getMsg("java.role.audit.Role_change_failed"));
					return json;
				}else if(userIdToEdit.equals(loggedInUserId)){
					json.put("status", false);
					json.put("message",I18NUserUtil.getMsg("java.Users.selfRoleChangeNotAllowed"));
					return json;
				}
					canRoleBeChanged = true;
				}
			}
			// Password policy, initial password, contact, two-factor, language, access flags and
			// certificate are handled only when web access is requested now or the status is
			// already 1.
			if(isWebAccessAllowed || existingWebAccessStatus.equals(1L)){
				String passwordPolicy = null;
				// An unknown POLICY name ends the edit. When an admin moves a manually added user
				// to a different policy, the compulsory change flag is recomputed from the stored
				// password age.
				if(requestParams.has("POLICY")){
					passwordPolicy = requestParams.getString("POLICY");
					Long policyId = UserUtil.getPolicyId(passwordPolicy);
					if(policyId == null){
						json.put("status", false);
						json.put("message",I18NUserUtil.getMsg("java.PMPAPIConstants.No_Specified_Policy"));
						return json ;
					}else{
					userDetails.setPasswordPolicyId(policyId);
				}
					if(!loggedInUserId.equals(userIdToEdit) && isUserAddedManually){
						if(userDetailsObject.containsTable("AaaPassword")){
							Row passwordRow = userDetailsObject.getFirstRow("AaaPassword");
							Long existingPolicyId = (Long)passwordRow.get("PASSWDRULE_ID");
							if (existingPolicyId != null && !existingPolicyId.equals(policyId)) {
								Long pwdCreatedTime = (Long)passwordRow.get("CREATEDTIME");
								int newPolicyAge = ResourceUtils.getPolicyAge(policyId);
								// Age is counted in whole days since CREATEDTIME. Example: a
								// password 40 days old under a new 30-day policy is marked
								// PASSWORD_EXPIRED. Under a 60-day policy, an existing
								// PASSWORD_EXPIRED flag is removed, as it is for a policy age of
								// 0. Flags with other reasons are left alone.
								if (newPolicyAge > 0 && pwdCreatedTime != null) {
									long currentTime = System.currentTimeMillis();
									int pwdAgeDays = (int) ((currentTime - pwdCreatedTime) / (24 * 60 * 60 * 1000L));
									if (pwdAgeDays >= newPolicyAge) {
										ResourceUtils.setCompulsoryPassChange(userIdToEdit, "PASSWORD_EXPIRED");
									} else {
										String existingReason = ResourceUtils.getReasonCompulsoryPassChange(userIdToEdit);
										if ("PASSWORD_EXPIRED".equals(existingReason)) {
											ResourceUtils.removeCompulsoryPassChange(userIdToEdit);
										}
									}
								} 
								else if (newPolicyAge == 0) {
									String existingReason = ResourceUtils.getReasonCompulsoryPassChange(userIdToEdit);
									if ("PASSWORD_EXPIRED".equals(existingReason)) {
										ResourceUtils.removeCompulsoryPassChange(userIdToEdit);
									}
								}
							}
						}
					}
				}	
				
				// Enabling web access for another user who had status 0 needs a password. For
				// option "same", an empty PASSWORD becomes the user name with the default rule's
				// policy id; otherwise one is generated from POLICY or the default rule. The
				// password is also copied into the mail content.
				if(existingWebAccessStatus.equals(0L) && isWebAccessAllowed && !loggedInUserId.equals(userIdToEdit)){
					String rValue = requestParams.optString("PASSWORDOPTION");
					String password = requestParams.optString("PASSWORD");
					if(password == null || "".equals(password.trim())){
						if("same".equals(rValue)){
							password = userNameToEdit;
							userDetails.setPasswordPolicyId(new Long(PMPUtils.getPolicyId(PersistenceHandler.getDefaultRule())));
						}else{
							if(!StringUtil.isValid(passwordPolicy)){
								passwordPolicy = PersistenceHandler.getDefaultRule();
								Long policyId = UserUtil.getPolicyId(passwordPolicy);
								if(policyId != null){
									userDetails.setPasswordPolicyId(policyId);
								}
							}
							password = PasswordGenerator.generatePassword(passwordPolicy);
						}
					}
					userDetails.setPassword(password);
					userDetailsMailContent.put("password", password);
				}
				
				// Contact and two-factor fields are changed only for other users. A present but
				// blank mobile key stores null, clearing the value.
				if(!loggedInUserId.equals(userIdToEdit)){
					String mob_cc  = null;
					if(requestParams.has("MOBILECOUNTRYCODE")){
						if(StringUtil.isValid(requestParams.getString("MOBILECOUNTRYCODE"))){
							mob_cc = requestParams.getString("MOBILECOUNTRYCODE").trim();
						}						
						userDetails.setMobileCountryCode(mob_cc);
					}
				
					String mob = null;
					Boolean hasMobile = false;
					if(requestParams.has("MOBILEPHONENUMBER")){
						if(StringUtil.isValid(requestParams.getString("MOBILEPHONENUMBER"))){
							mob = requestParams.getString("MOBILEPHONENUMBER").trim();
							hasMobile = true;
						}
						userDetails.setMobileNumber(mob);
					}
							
					// Two-factor state changes only when it is enabled globally and
					// ENABLETWOFACTOR is sent. For SMS, a sent MOBILEPHONENUMBER that is blank or
					// not numeric forces it off. The enable or disable call runs only when the
					// result differs from the user's current state.
					boolean isTwoFactorEnabledUser = TwoFactorAuthUtils.isTwoFactorEnabledForUser(userIdToEdit);
					boolean isTwoFactorEnabledGlobaly = TwoFactorAuthUtils.isTwoFactorEnabledGlobaly();
					boolean isTwoFactorEnabled = false;
					if(isTwoFactorEnabledGlobaly){
						if(requestParams.has("ENABLETWOFACTOR")){
							isTwoFactorEnabled = requestParams.getBoolean("ENABLETWOFACTOR");
							String twoFactorEnabledName = TwoFactorAuthUtils.twoFactorAuthName();
							if("SMSPASSWORD_AUTH".equals(twoFactorEnabledName)){
								if(requestParams.has("MOBILEPHONENUMBER") &&(mob==null || !MSPUtil.isMobileNumeric(mob))){
									isTwoFactorEnabled = false;
								}
							}
							if(isTwoFactorEnabled){
								userDetailsMailContent.put("isTwoFactorEnabled", true);
							}
							boolean isTfaStatusSameAsExisting = isTwoFactorEnabled == isTwoFactorEnabledUser;
							if(!userIdToEdit.equals(loggedInUserId) && !(isTfaStatusSameAsExisting)){
								if(isTwoFactorEnabled){
									TwoFactorAuthUtils.updateTwoFactorEnabledUser(userIdToEdit, loggedInUserId, ipAddress, hasMobile);
								}else{
									TwoFactorAuthUtils.updateTwoFactorDisabledUser(userIdToEdit, loggedInUserId, ipAddress);
								}
							}
						}
					}
							
							
					// Only the user name field of the active provider is taken, and the first
					// matching branch wins. A blank value falls back to the user's login name.
					if(isTwoFactorEnabledUser || isTwoFactorEnabled){
						String twoFactorAuthName = TwoFactorAuthUtils.twoFactorAuthName();
						if(requestParams.has("PHONEFACTORUSERNAME") && "PHONE_AUTH".equals(twoFactorAuthName)){
							String phoneFactorUserName = requestParams.getString("PHONEFACTORUSERNAME");
							if(!StringUtil.isValid(phoneFactorUserName)){
								phoneFactorUserName = userNameToEdit;
							}
							userDetails.setPhoneFactoeUserName(phoneFactorUserName);
						} else if(requestParams.has("RSAUSERNAME") && "RSA_AUTH".equals(twoFactorAuthName)){
							String rsaUserName = requestParams.getString("RSAUSERNAME");
							if(!StringUtil.isValid(rsaUserName)){
								rsaUserName = userNameToEdit;
							}
							userDetails.setRsaUserName(rsaUserName);
						}else if(requestParams.has("RADIUSUSERNAME") && "VASCO_AUTH".equals(twoFactorAuthName)){
							String radiusUserName = requestParams.getString("RADIUSUSERNAME");
							if(!StringUtil.isValid(radiusUserName)){
								radiusUserName = userNameToEdit;
							}
							userDetails.setRadiusUserName(radiusUserName);
						}else if(requestParams.has("DUOUSERNAME") && "DUO_AUTH".equals(twoFactorAuthName)){
							String duoUserName = requestParams.getString("DUOUSERNAME");
							if(!StringUtil.isValid(duoUserName)){
								duoUserName = userNameToEdit;
							}
							userDetails.setDuoUserName(duoUserName);
						}
						// Landline details are staged only for PHONE_AUTH when the phone factor
						// details list starts with "SDK". Primary contact must be landline or
						// mobile and is stored lower-cased. Country code, number and extension
						// must be numeric and at most 4, 17 and 5 characters long; otherwise they
						// are stored as null.
						if("PHONE_AUTH".equals(twoFactorAuthName)){
							if(requestParams.has("LANDLINEEXTENSION") || requestParams.has("LANDLINECOUNTRYCODE") 
									|| requestParams.has("LANDLINEPHONENUMBER") || requestParams.has("PRIMARYCONTACT")){
								ArrayList pfaDetails = TwoFactorAuthUtils.getPhoneFactorAuthDetails();
								if(pfaDetails != null && pfaDetails.size() > 0 && pfaDetails.get(0)!= null && "SDK".equals(pfaDetails.get(0))){
									if(requestParams.has("PRIMARYCONTACT")){
										String primaryContact  = requestParams.getString("PRIMARYCONTACT");
										if("landline".equalsIgnoreCase(primaryContact) || "mobile".equalsIgnoreCase(primaryContact)){
											userDetails.setPrimaryContact(primaryContact.toLowerCase());
										}
									}
									String land_cc = null;
									if(requestParams.has("LANDLINECOUNTRYCODE")){
										land_cc = requestParams.getString("LANDLINECOUNTRYCODE");
										if((land_cc !=null && "".equals(land_cc)) || !MSPUtil.isNumeric(land_cc) || land_cc.length() > 4){
											land_cc = null;
										}
										userDetails.setLandlineCountryCode(land_cc);
									}
									String land = null;
									if(requestParams.has("LANDLINEPHONENUMBER")){
										land = requestParams.getString("LANDLINEPHONENUMBER");
										if((land !=null && "".equals(land)) || !MSPUtil.isNumeric(land) || land.length() > 17){
											land = null;
										}
										userDetails.setLandlineNumber(land);
									}
					
									String land_ext = null;
									if(requestParams.has("LANDLINEEXTENSION")){
										land_ext = requestParams.getString("LANDLINEEXTENSION");
										if((land_ext !=null && "".equals(land_ext)) || !MSPUtil.isNumeric(land_ext) || land_ext.length() > 5){
											land_ext = null;
										}
										userDetails.setLandlineExtension(land_ext);
									}
									// Parts are joined with spaces, so a null part appears as the
									// text "null". When all three landline parts are null, the
									// joined "null null null" is stored as null, and "null null"
									// likewise for mobile.
									String landline  = land_cc +" "+land+" "+land_ext; 
									String mobile = mob_cc +" "+mob;
									landline = landline.trim();
									mobile = mobile.trim();
									if("".equals(landline) || "null null null".equals(landline)){
										landline = null;
									}
									if("".equals(mobile)  || "null null".equals(mobile)){
										mobile = null;
									}
									userDetails.setLandline(landline);
									userDetails.setMobile(mobile);
								}
							}
						}
					}
				}
				
				// Language changes are written at once. An unknown name from an API request maps
				// to null and fails, an unchanged code is skipped, and a refused update returns
				// the not-allowed message.
				if(requestParams.has("LANGUAGECODE")){
					String language = requestParams.getString("LANGUAGECODE");
					String oldLangCode = I18NUtil.getUserLanguageCode(userIdToEdit);
					
					//Converting language name to language code.
					if(isRequestFromApi){
						language = UserUtil.getLanguageCode(language);
					}
					
					if(language == null){
						json.put("status", false);
						json.put("message", I18NUserUtil.getMsg("java.Users.LanguageDoesNotExists"));
						return json;
					}
					if( !oldLangCode.equals(language)){
						boolean langUpdateStatus = I18NUtil.updateLanguageCode(userIdToEdit, language, false);
						if(!langUpdateStatus){
							json.put("status", false);
							json.put("message", I18NUserUtil.getMsg("java.edituser.Language.notAllowed"));
							return json;
						}
					}
				}
				
				// Addon, mobile and remote connect toggles apply only to other users and only for
				// callers holding the matching feature role. Each writes immediately and audits
				// only when the new value differs from the stored one.
				if(!loggedInUserId.equals(userIdToEdit)){
				if(requestParams.has("ENABLEADDONACCESS")){
					if(PMPUserUtil.isUserWithFeatureRole(loggedInUserId, Roles.FeatureRole.get("BrowserAddon").roleName)){
						//addon access allowed for manage addon access
						boolean addonAccess = requestParams.getBoolean("ENABLEADDONACCESS");
						if(!loggedInUserId.equals(userIdToEdit)){
						boolean isAddonAllowed = false;
						String type = AuditConstants.addonAccessDisabled;
						if(addonAccess){
							isAddonAllowed = true;
							type = AuditConstants.addonAccessEnabled;
						}
						if(PMPAPIUtil.isAddonAccessAllowed(userIdToEdit) != isAddonAllowed){
							PMPAPIUtil.updateUserAddonAccessStatus(userIdToEdit, isAddonAllowed);
							PersistenceHandler.userAudit(userNameToEdit, loggedInUserName, ipAddress, type); 
						}
					}
					}
				}
				if(requestParams.has("ENABLEMOBILEACCESS")){
					if(PMPUserUtil.isUserWithFeatureRole(loggedInUserId, Roles.FeatureRole.get("MobileAccess").roleName)){
						boolean mobileaccessstatus = requestParams.getBoolean("ENABLEMOBILEACCESS");
						if(!loggedInUserId.equals(userIdToEdit)){
						boolean isMobileAllowed = false;
						String type = AuditConstants.mobileAccessDisabled;
						if(mobileaccessstatus){
							isMobileAllowed = true;
							type = AuditConstants.mobileAccessEnabled;
						}
						if(PMPAPIUtil.isMobileAccessAllowed(userIdToEdit) != isMobileAllowed){
							PMPAPIUtil.updateUserMobileAccessStatus(userIdToEdit, isMobileAllowed);							
							PersistenceHandler.userAudit(userNameToEdit, loggedInUserName, ipAddress, type);	
						}
					}
					}
				}
				// Remote connect and tunnel API access are edited independently here, so unlike in
				// addUserData, tunnel access is not set false along with remote connect. An audit
				// follows only when the update call reports success.
				if(FeatureEditionMapper.isPAM() && PMPUserUtil.isUserWithFeatureRole(loggedInUserId,Roles.FeatureRole.get("ManageRemoteConnect").roleName)){
					if(requestParams.has("REMOTECONNECTACCESS")){
						boolean isRemoteConnectAllowed = requestParams.getBoolean("REMOTECONNECTACCESS");
						if(PAMConnector.pamAccess.isRemoteConnectAccessAllowed(userIdToEdit) != isRemoteConnectAllowed){
							boolean isRemoteConnectStatusUpdated = PAMConnector.pamAccess.updateUserRemoteConnectAccessStatus(userIdToEdit,isRemoteConnectAllowed);
							if(isRemoteConnectStatusUpdated){
								if(isRemoteConnectAllowed){
									PersistenceHandler.userAudit(userNameToEdit, loggedInUserName, ipAddress, AuditConstants.remoteConnectAccessEnabled);
								}else{
									PersistenceHandler.userAudit(userNameToEdit, loggedInUserName, ipAddress, AuditConstants.remoteConnectAccessDisabled);
								}
							}
						}
					}
					if(requestParams.has("REMOTECONNECTTUNNELAPIACCESS")){
						boolean isRCTunnelAllowed = requestParams.getBoolean("REMOTECONNECTTUNNELAPIACCESS");
						if(PAMConnector.pamAccess.isRCTunnelAccessAllowed(userIdToEdit) != isRCTunnelAllowed){
							boolean isRCTunnelAccessStatusUpdated = PAMConnector.pamAccess.updateUserRCTunnelApiAccessStatus(userIdToEdit,isRCTunnelAllowed);
							if(isRCTunnelAccessStatusUpdated){
								if(isRCTunnelAllowed){
									PersistenceHandler.userAudit(userNameToEdit, loggedInUserName, ipAddress, AuditConstants.rcTunnelAccessEnabled);
								}else{
									PersistenceHandler.userAudit(userNameToEdit, loggedInUserName, ipAddress, AuditConstants.rcTunnelAccessDisabled);
								}
							}
						}
					}
				}
				}
				// The certificate stream is staged in userDetails after the same 16777216-byte
				// check used on add. A failure is audited with the user-addition-failed type.
				if(requestParams.has("userCertData") && requestParams.has("userCertIs")){
					byte[] userCertData = (byte[])requestParams.get("userCertData");
					InputStream userCertIs = (InputStream)requestParams.get("userCertIs");
					if(userCertIs != null){
						byte[] uCert = new byte[userCertIs.available()];
						if(uCert.length > 16777216){
							userCertIs.close();
							PersistenceHandler.userAudit(userNameToEdit, loggedInUserName, ipAddress, AuditConstants.userAdditionFailed, I18NUtil.getMsg("java.AddResourceAction.Resource_addition_failed_16mb"));
							json.put("message", I18NUserUtil.getMsg("java.AddResourceAction.Resource_addition_failed_16mb"));
							json.put("status", false);
							return json;
						}
						userDetails.setUserCertIs(userCertIs);
					}
				}
			}
			
			// API settings are staged only for other users, into the same userDetails and mail
			// content. A failure response from updateRestApiSettings is returned as the result.
			if(!loggedInUserId.equals(userIdToEdit)){
			json = updateRestApiSettings(requestParams, userDetails, userDetailsObject, userDetailsMailContent);
			if(!(Boolean)json.get("status")) {
				return json;
			}
			}
			
			// restAccess is a mail change code built like webAccess, from the ADMINRESTAPISTATUS
			// stored before this edit: 1 for enabling from 0, 2 for enabling from 2, 3 for
			// disabling from 1.
			if(requestParams.has("RESTAPIACCESS")){
				Boolean isApiUser = requestParams.getBoolean("RESTAPIACCESS");
				Long existingRestApiStatus = 0L;
				if(userDetailsObject.containsTable("Ptrx_ApiAuthKey")){
					Row restApiRow = userDetailsObject.getFirstRow("Ptrx_ApiAuthKey");
					existingRestApiStatus = (Long)restApiRow.get("ADMINRESTAPISTATUS");
				}
				
				if(existingRestApiStatus.equals(0L) && isApiUser){
					restAccess = 1L;
				} else if(existingRestApiStatus.equals(2L) && isApiUser){
					restAccess = 2L;
				} else if(existingRestApiStatus.equals(1L) && !isApiUser){
					restAccess = 3L;
				}
			}
			
			// sdkAccessStatus is a mail change code. With an existing SDK row it is 2 when newly
			// enabled and 3 when disabled; without a row it is 1 when enabled; otherwise it stays
			// 0.
			if(requestParams.has("SDKACCESS")){
				Boolean sdkAccess = requestParams.getBoolean("SDKACCESS");
				if(userDetailsObject.containsTable("Ptrx_UserSDKAcessDetails")){
					Row restApiRow = userDetailsObject.getFirstRow("Ptrx_UserSDKAcessDetails");
					Boolean existingSdkStatus = (Boolean)restApiRow.get("ENABLEDBYADMIN");
					if(!existingSdkStatus.equals(sdkAccess)){
						sdkAccessStatus = sdkAccess ? 2L : 3L;
					}
				}else if(sdkAccess){
						sdkAccessStatus = 1L;
				}
			}
			
			// Persists everything staged above. The role change runs only afterwards and only when
			// all role checks passed. Its boolean decides the audit, the cache clear and which
			// role id the super admin update uses.
			UserUtil.editUser(userDetails, userDetailsObject);
			if(canRoleBeChanged){
				isRoleChanged = PMPAPIUtils.editUserRole(userIdToEdit, oldRole, role);
				// Remove the remote app shares when the user was a connection or admin type user and remote apps are no longer allowed.
				if(FeatureEditionMapper.isPAM() && (isOldUserConnectionType || isOldRoleAdminType)
						&& !AMPPMPIntegUtil.isRemoteAppAllowed(userIdToEdit)){
					AMPPMPIntegUtil.removeRemoteAppShareForUser(userIdToEdit);
				}
			}
			// The super admin profile id is chosen as in addUserData. The status update runs when
			// the requested flag differs from the current one, or when masking is on, the user
			// stays super admin and the profile id changes. A STATUS of false fails the edit after
			// the main changes were already persisted; otherwise its MESSAGE goes into the mail.
			JSONObject superAdminUpdateResponse = new JSONObject();
			if(requestParams.has("ISSUPERADMIN")){
				boolean isUserToEditSuperAdmin = ResourceUtils.isSuperAdmin(userIdToEdit);
				Long roleID = isRoleChanged ? newRoleId : oldRoleId;
				Long oldSuperAdminProfileId = ResourceUtils.getSuperAdminProfileId(userIdToEdit);
				Long newSuperAdminProfileId = requestParams.optLong("SUPERADMINPROFILEID");
				
				boolean isSuperAdminPswdMaskEnabled = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("mask.all.superadmin.passwords", "false"));
				if(isSuperAdminPswdMaskEnabled){//to habdle Non UI stuff.
					if(isRequestFromApi || newSuperAdminProfileId.longValue() == 0){//For API stuff and if profile ID is passed as 0.
						newSuperAdminProfileId = ResourceUtils.getSuperAdminProfileIdFromProfileName(UserUtil.SUPERADMINPROPERTIES.SHOW_ALL_PASSWORDS.getProfileName());
					}else{
						if(isRequestFromApi || newSuperAdminProfileId.longValue() == 0) {
							newSuperAdminProfileId = ResourceUtils.getSuperAdminProfileIdFromProfileName(UserUtil.SUPERADMINPROPERTIES.SHOW_ALL_PASSWORDS.getProfileName());
						} else if(newSuperAdminProfileId.longValue() == 1) {
							newSuperAdminProfileId = ResourceUtils.getSuperAdminProfileIdFromProfileName(UserUtil.SUPERADMINPROPERTIES.SHOW_ALL_PASSWORDS.getProfileName());
						} else {
							newSuperAdminProfileId = ResourceUtils.getSuperAdminProfileIdFromProfileName(UserUtil.SUPERADMINPROPERTIES.MASK_ALL_PASSWORDS.getProfileName());
						}
					}
				}else{
					newSuperAdminProfileId = ResourceUtils.getSuperAdminProfileIdFromProfileName(UserUtil.SUPERADMINPROPERTIES.SHOW_ALL_PASSWORDS.getProfileName());
				}
				if(!isSuperAdmin.equals(isUserToEditSuperAdmin) || isSuperAdminPswdMaskEnabled && isSuperAdmin && !oldSuperAdminProfileId.equals(newSuperAdminProfileId)){
					requestParams.put("SUPERADMINPROFILEID", newSuperAdminProfileId);
					superAdminUpdateResponse = UserUtil.updateSuperAdminStatus(isSuperAdmin,roleID,requestParams);
				}
				if(superAdminUpdateResponse.has("STATUS") && !superAdminUpdateResponse.getBoolean("STATUS")){
					json.put("status", false);
					json.put("message", I18NUserUtil.getMsg("java.Users.FailedToChangeAccessScopeOfUser"));
					return json ;
				}
			}
			// Role names are audited without their stored prefix, and the cache repository is
			// cleared so later reads see the new role.
			if (isRoleChanged) {
				oldRole = RoleUtil.removeRoleNamePrefix(oldRole);
				role = RoleUtil.removeRoleNamePrefix(role);
				PersistenceHandler.userAudit(userNameToEdit, loggedInUserName, ipAddress, AuditConstants.userModified, 
						I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.PersistenceHandler.Role_changed_from_oldRole_to", new String[]{oldRole,role}), null, auditTableName, clientType);
				PMPUtils.clearCacheRepository();
			}
			String emailAddress = null;
			if(userDetailsObject.containsTable("AaaContactInfo")){
				Row contactInfoRow = userDetailsObject.getFirstRow("AaaContactInfo");
				emailAddress = (String)contactInfoRow.get("EMAILID");
			}
			// A mail is sent only when web, REST or SDK access changed or the role changed. The
			// address comes from the AaaContactInfo row of the loaded data.
			if(webAccess != 0L || restAccess != 0L || sdkAccessStatus != 0L || isRoleChanged) {
				UserUtil.sendUserMail(userIdToEdit, PMPUtils.getUserAuditName(userIdToEdit), emailAddress, null, webAccess, restAccess, sdkAccessStatus, userDetailsMailContent, isRoleChanged, oldRoleDisplayName, newRoleDisplayName, superAdminUpdateResponse.optString("MESSAGE"));
			}
			// Each successful edit writes this generic modification audit, even when no field
			// changed.
			PersistenceHandler.userAudit(userNameToEdit, loggedInUserName, ipAddress, AuditConstants.userModified, I18NUtil.getMsg("java.AddAccountAction.NA"), null, auditTableName, clientType);
			json.put("status", true);
			json.put("message", I18NUserUtil.getMsg("acl.editUser.Success"));
			return json;
		}catch(Exception exception){
			// Any exception returns the generic operation-failed message, and changes already
			// written stay in place.
			log.log(Level.SEVERE,exception.getMessage(),exception);
			json.put("status", false);
			json.put("message", I18NUserUtil.getMsg("java.edituser.operationFailed"));
			return json;
		}
	}
	
	/**
	 * Stages REST API, SDK, authtoken, validity and host settings into the given userDetails;
	 * editUser persists them, and nothing is stored here. It returns status true early when REST
	 * status is not 1 and SDK access is off, skipping token and host checks. For API requests
	 * whose token validity changed, a new key is generated, its hash staged, and the plain key
	 * returned as authKey.
	 */
	public static JSONObject updateRestApiSettings(JSONObject requestParams, UserDetails userDetails, DataObject userDetailsObject, JSONObject userDetailsMailContent) throws Exception {
		JSONObject json = new JSONObject();
		try {
			Long userIdToOperate = requestParams.optLong("USERIDTOEDIT");
			Long loggedInUserId = requestParams.optLong("LOGGEDINUSERID");
			Boolean isRequestFromApi = requestParams.optBoolean("ISREQUESTFROMAPI");
			Boolean sdkAccess = false;
			Long prevApiStatus = 0L;
			Long expiryTime = -1L;
			Long tokenValidityDays = -1L;
			// Without a Ptrx_ApiAuthKey row, the -1 defaults make any requested validity count as
			// a change.
			if(userDetailsObject.containsTable("Ptrx_ApiAuthKey")){
				Row apiUserDetailsRow = userDetailsObject.getFirstRow("Ptrx_ApiAuthKey");
				prevApiStatus = (Long)apiUserDetailsRow.get("ADMINRESTAPISTATUS");
				expiryTime = (Long)apiUserDetailsRow.get("VALIDITY");
				tokenValidityDays = (Long)apiUserDetailsRow.get("TOKENVALIDITYDAYS");
			}
			//If Strict REST API user is being updated to normal REST API User and if webaccess column is Enabled in db then disable strict restapi user status for that account.		
			if(requestParams.has("updateStrictRestApiUserStatus") && requestParams.getBoolean("updateStrictRestApiUserStatus")){
				userDetails.setStrictRestApiUserStatus(false);
			}
			Boolean isApiUser = false;
			// REST status becomes 1 when enabled. When disabled it becomes 0 if it was never
			// enabled, else 2.
			if(requestParams.has("RESTAPIACCESS")){
				isApiUser = requestParams.getBoolean("RESTAPIACCESS");
				if(isApiUser){
					userDetails.setRestApiStatus(1L);
				} else if(prevApiStatus.equals(0L)){
					userDetails.setRestApiStatus(0L);
				} else {
					userDetails.setRestApiStatus(2L);
				}
			}
			
			if(requestParams.has("SDKACCESS")){
				sdkAccess = requestParams.getBoolean("SDKACCESS");
				userDetails.setSdkAccessStatus(sdkAccess);
			}
			
			if(userDetails.getRestApiStatus() != 1L && userDetails.getSdkAccessStatus() == false) {
				json.put("status", true);
				return json;
			}
			
			String encryptedAuthToken = null;
			// The token is stored only as its SHA-512 form, and a present but blank key stages
			// null. The enforce-change flag is set when editing another user and cleared for one's
			// own token. The plain token goes into the mail only when REST status was 0 before.
			if(requestParams.has("USERAUTHTOKEN")){
				String userAuthtoken = requestParams.getString("USERAUTHTOKEN");
				if(StringUtil.isValid(userAuthtoken)){
					encryptedAuthToken = PMPAPIUtil.getAPIEncryptedAuthToken(userAuthtoken, "SHA-512");
					if(!loggedInUserId.equals(userIdToOperate)){
						userDetails.setEnforceAuthtokenChange(true);
					}else{
						userDetails.setEnforceAuthtokenChange(false);
					}
				}
				userDetails.setAuthtoken(encryptedAuthToken);
				if(prevApiStatus.equals(0L)) {
					userDetailsMailContent.put("authToken",userAuthtoken);
				}
			}
			
			boolean generateAuthToken = false;
			// New validity is checked as in addUserData but with no 90-day default: either
			// TOKENVALIDITYDAYS from 1 to the property maximum, or an AUTHTOKENVALIDITY date. A
			// new token is wanted when the stored expiry differs from the date's millisecond value
			// or the day count differs. Example: a stored 30 days with the same date keeps the
			// token.
			if((requestParams.has("TOKENVALIDITYDAYS") || requestParams.has("AUTHTOKENVALIDITY"))){
				String date = null;
				Long validityDays = userDetails.getTokenValidityDays();
				if(requestParams.has("TOKENVALIDITYDAYS") && MSPUtil.isNumeric(String.valueOf(requestParams.get("TOKENVALIDITYDAYS")))){
					validityDays = requestParams.getLong("TOKENVALIDITYDAYS");
					int authtokenMaxValidity = Integer.parseInt(PasstrixliteUtil.getSystemProperty("apiuser.authtoken.maximum.validity", "365").trim());
					if(validityDays <= 0 || validityDays > authtokenMaxValidity) {
						json.put("message",I18NUserUtil.getMsg("java.User.Authtoken_validity_Range_Message",authtokenMaxValidity));
						json.put("status", false);
						return json;
					}
					date = String.valueOf(Date.valueOf(LocalDate.now().plusDays(validityDays)));
				} else if(requestParams.has("AUTHTOKENVALIDITY")) {
					date = requestParams.getString("AUTHTOKENVALIDITY");
					validityDays = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(date));
				}
				
				JSONObject validityDetails = UserUtil.validateAuthtokenValidity(date);
				if(!validityDetails.getBoolean("status")){
					return validityDetails;
				}
				userDetails.setExpiryTime(validityDetails.getLong("VALIDITY"));
				userDetails.setTokenValidityDays(validityDays);
				if(!(expiryTime.equals(Date.valueOf(date).getTime()) && validityDays.equals(tokenValidityDays))) {
					generateAuthToken = true;
				}
			}
			// The current host check and DNS name are the defaults, overridden by request keys.
			// The DNS name is replaced only when HOSTNAME is sent.
			Boolean hostNameCheck = userDetails.getHostCheckEnabled();
			
			if(requestParams.has("HOSTCHECK"))
				hostNameCheck = requestParams.getBoolean("HOSTCHECK");
			
			String hostName = userDetails.getDnsName();
			if(requestParams.has("HOSTNAME"))
				hostName = requestParams.getString("HOSTNAME");
			
			JSONObject hostDetails = UserUtil.validateUserHostName(hostNameCheck,hostName);
			if(!hostDetails.optBoolean("status")){
				return hostDetails;
			}
			userDetails.setHostCheckEnabled(hostDetails.optBoolean("HOSTCHECK", hostNameCheck));
			if(requestParams.has("HOSTNAME"))
				userDetails.setDnsName(hostDetails.optString("HOSTNAME"));
			if(requestParams.has("ALLOWADDRESFOROTHERUSERS")){
				userDetails.setAllowAddResForOtherUsers(requestParams.getBoolean("ALLOWADDRESFOROTHERUSERS"));	
			}
			
			// Only API requests with a changed validity get a new key, and its hash replaces any
			// token staged above.
			if(isRequestFromApi && generateAuthToken) {
				String apiAuthToken = PMPAPIUtil.generateAPIKey();
				if(StringUtil.isValid(apiAuthToken)){
					encryptedAuthToken = PMPAPIUtil.getAPIEncryptedAuthToken(apiAuthToken, "SHA-512");
					userDetails.setAuthtoken(encryptedAuthToken);
				}
				json.put("authKey", apiAuthToken);
			}
			json.put("status", true);
			json.put("message", I18NUserUtil.getMsg("acl.editUser.Success"));
			return json;
		} catch(Exception exception) {
			log.log(Level.SEVERE,exception.getMessage(),exception);
			json.put("status", false);
			json.put("message", I18NUserUtil.getMsg("java.edituser.operationFailed"));
			return json;
		}	
	}
	
	/**
	 * Updates one user's REST API settings on its own and persists them with
	 * UserUtil.updateRestApiDetails. A USERIDTOEDIT of 0 marks an add, which changes how SDK
	 * access is written, and acting on one's own id is refused. Existing settings are loaded into
	 * a fresh UserDetails so keys not sent keep their stored values.
	 */
	public static JSONObject updateRestApiSettings(JSONObject requestParams) throws Exception{
		JSONObject json = new JSONObject();
		JSONObject userDetailsMailContent = new JSONObject();
		try{
			Long loggedInUserId = requestParams.optLong("LOGGEDINUSERID");
			Long userIdToOperate = requestParams.optLong("USERIDTOEDIT");
			boolean isAdd = true;
			if(userIdToOperate != 0){
				isAdd = false;
			}
			if(loggedInUserId.equals(userIdToOperate)){
				json.put("status", false);
				json.put("message", I18NUserUtil.getMsg("java.selfOperationNotAllowed"));//self operation not allowed
				return json;
			}
			UserDetails userDetails = new UserDetails();
			userDetails.setUserIdToOperate(userIdToOperate);
			userDetails.setLoggedInUserName(requestParams.optString("LOGGEDINUSERNAME"));
			userDetails.setIpAddress(requestParams.optString("IPADDRESS"));
			
			// An empty map leaves REST status 0 and host check false as the starting values.
			HashMap restApiDetail = UserUtil.getRestAPIDetailsOfUser(userIdToOperate);
			Long previousRestApiStatus = 0L;
			Boolean isHostCheckEnabled = false;
			if( !restApiDetail.isEmpty() ) {
				previousRestApiStatus = (Long) restApiDetail.get("ISRESTAPIENABLED");
				isHostCheckEnabled = (Boolean)restApiDetail.get("HOSTCHECK");
				userDetails.setRestApiStatus(previousRestApiStatus);
				userDetails.setHostCheckEnabled(isHostCheckEnabled);
				userDetails.setDnsName((String)restApiDetail.get("HOSTNAME"));
				userDetails.setAuthtokenValidity((Long)restApiDetail.get("AUTHTOKENVALIDITY"));
				userDetails.setTokenValidityDays((Long)restApiDetail.get("TOKENVALIDITYDAYS"));
				userDetails.setInvalidateAuthtoken((Boolean)restApiDetail.get("INVALIDATEAUTHTOKEN"));
				userDetails.setAllowAddResForOtherUsers((Boolean)restApiDetail.get("ALLOWADDRESFOROTHERUSERS"));
				userDetails.setEnforceAuthtokenChange((Boolean)restApiDetail.get("FIRSTTIMEAUTHTOKENCHANGE"));
			}
			
			Boolean isApiUser = false;
			if(requestParams.has("RESTAPIACCESS")){
				isApiUser = requestParams.getBoolean("RESTAPIACCESS");
				if(isApiUser){
					userDetails.setRestApiStatus(1L);
				} else {
					if(previousRestApiStatus.equals(0L)){
						userDetails.setRestApiStatus(0L);
					} else {
						userDetails.setRestApiStatus(2L);
					}
				}
			}
			
			Boolean sdkAccess = false;
			// SDK status is written at once, before the later validity and host checks: for an
			// edit in either direction, and for an add only when enabling.
			if(requestParams.has("SDKACCESS")){
				sdkAccess = requestParams.getBoolean("SDKACCESS");
				if(!isAdd || sdkAccess){
					SDKUtil.updateSDKUserStatus(userIdToOperate,sdkAccess,true,false);
				}
			}
			// A supplied token is stored as its SHA-512 hash and the enforce-change flag is set,
			// since self operation was already refused above.
			if(requestParams.has("USERAUTHTOKEN")){
				String userAuthtoken = requestParams.getString("USERAUTHTOKEN");
				if(StringUtil.isValid(userAuthtoken)){
					String encryptedAuthToken = PMPAPIUtil.getAPIEncryptedAuthToken(userAuthtoken, "SHA-512");
					userDetails.setAuthtoken(encryptedAuthToken);
					userDetails.setEnforceAuthtokenChange(true);
					userDetailsMailContent.put("authToken",userAuthtoken);
				}
			}
			
			String date = null;
			// Same validity rules as in the four-argument overload, but the expiry goes into
			// authtoken validity rather than expiry time.
			if(requestParams.has("TOKENVALIDITYDAYS") || requestParams.has("AUTHTOKENVALIDITY")){
				Long validityDays = userDetails.getTokenValidityDays();
				if(requestParams.has("TOKENVALIDITYDAYS") && MSPUtil.isNumeric(String.valueOf(requestParams.get("TOKENVALIDITYDAYS")))){
					validityDays = requestParams.getLong("TOKENVALIDITYDAYS");
					int authtokenMaxValidity = Integer.parseInt(PasstrixliteUtil.getSystemProperty("apiuser.authtoken.maximum.validity", "365").trim());
					if(validityDays <= 0 || validityDays > authtokenMaxValidity) {
						json.put("message",I18NUserUtil.getMsg("java.User.Authtoken_validity_Range_Message",authtokenMaxValidity));
						json.put("status", false);
						return json;
					}
					date = String.valueOf(Date.valueOf(LocalDate.now().plusDays(validityDays)));
				} else if(requestParams.has("AUTHTOKENVALIDITY")) {
					date = requestParams.getString("AUTHTOKENVALIDITY");
					validityDays = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(date));
				}
				
				JSONObject validityDetails = UserUtil.validateAuthtokenValidity(date);
				if(!validityDetails.getBoolean("status")){
					return validityDetails;
				}
				userDetails.setAuthtokenValidity(validityDetails.getLong("VALIDITY"));
				userDetails.setTokenValidityDays(validityDays);
			}
			Boolean hostNameCheck = userDetails.getHostCheckEnabled();
			if(requestParams.has("HOSTCHECK"))
				hostNameCheck = requestParams.getBoolean("HOSTCHECK");
			
			String hostName = userDetails.getDnsName();
			if(requestParams.has("HOSTNAME"))
				hostName = requestParams.getString("HOSTNAME");
			
			// On a failed host check, HOSTNAME is removed from the helper's response before it is
			// returned.
			JSONObject hostDetails = UserUtil.validateUserHostName(hostNameCheck,hostName);
			if(!hostDetails.optBoolean("status")){
				hostDetails.remove("HOSTNAME");
				return hostDetails;
			}
			userDetails.setHostCheckEnabled(hostDetails.optBoolean("HOSTCHECK", hostNameCheck));
			if(requestParams.has("HOSTNAME"))
				userDetails.setDnsName(hostDetails.optString("HOSTNAME"));
			if(requestParams.has("ALLOWADDRESFOROTHERUSERS")){
				userDetails.setAllowAddResForOtherUsers(requestParams.getBoolean("ALLOWADDRESFOROTHERUSERS"));	
			}
			
			UserUtil.updateRestApiDetails(userDetails);
			
			json.put("status", true);
			json.put("message", I18NUserUtil.getMsg("java.EditUser.Rest_Api_User_Details_changed"));
			return json;
		}catch(Exception exception){
			log.log(Level.SEVERE,"Exception occured in updating Rest API user details.",exception);
			json.put("status", false);
			json.put("message", I18NUserUtil.getMsg("java.edituser.operationFailed"));
			return json;
		}
	}
	
	/**
	 * Disables API access for the String[] of ids under USER_ID. Ids go into a set, so duplicates
	 * collapse, and the caller's own id is dropped; all the remaining ids must exist in AaaUser.
	 * Example: ids 5, 7 and 9 with caller 7 leave 5 and 9, and two AaaUser rows must be found.
	 */
	public static JSONObject blockAPIUsers(JSONObject requestParams) throws Exception{
		JSONObject json = new JSONObject();
		String message = I18NUserUtil.getMsg("java.DisableApiAccess.Disable_Api_Access_Failure");
		try{
			Long loggedInUserId = requestParams.optLong("LOGGEDINUSERID");
			HashSet<String> userIds = null;
			if(requestParams.has("USER_ID")){
				userIds = new HashSet<String>(Arrays.asList((String[])requestParams.get("USER_ID")));
			}
			userIds.remove(String.valueOf(loggedInUserId));
			Criteria crit = new Criteria(Column.getColumn("AaaUser", "USER_ID"), userIds.toArray(), 8);
			DataObject dataObj = PersistenceHandler.getObjects("AaaUser", crit);
			int userCount = dataObj.size("AaaUser");
			// A count mismatch means some id has no AaaUser row, and nothing is changed.
			if(userIds.size() != userCount){
				json.put("IS_SUCCESS", false);
				json.put("MESSAGE", I18NUserUtil.getMsg("java.admin.InvalidUserIdsPresent"));
				return json;
			}
			UserUtil.updateApiAccessStatus(userIds, false, requestParams);
			message = I18NUserUtil.getMsg("java.DisableApiAccess.Disable_Api_Access_Success");
			json.put("IS_SUCCESS", true);
		}catch(Exception e){
			// On exception, IS_SUCCESS is false and the failure message set at the start is
			// returned.
			log.log(Level.INFO, e.getMessage());
			json.put("IS_SUCCESS", false);
		}
		json.put("MESSAGE", message);
		return json;
	}
	
	/**
	 * Mirror of blockAPIUsers that re-enables API access, with the same id checks.
	 */
	public static JSONObject unblockAPIUsers(JSONObject requestParams) throws Exception{
		JSONObject json = new JSONObject();
		String message = I18NUserUtil.getMsg("java.EnableApiAccess.Enable_Api_Access_Failure");
		try{
			Long loggedInUserId = requestParams.optLong("LOGGEDINUSERID");
			HashSet<String> userIds = null;
			if(requestParams.has("USER_ID")){
				userIds = new HashSet<String>(Arrays.asList((String[])requestParams.get("USER_ID")));
			}
			userIds.remove(String.valueOf(loggedInUserId));
			Criteria crit = new Criteria(Column.getColumn("AaaUser", "USER_ID"), userIds.toArray(), 8);
			DataObject dataObj = PersistenceHandler.getObjects("AaaUser", crit);
			int userCount = dataObj.size("AaaUser");
			if(userIds.size() != userCount){
				json.put("IS_SUCCESS", false);
				json.put("MESSAGE", I18NUserUtil.getMsg("java.admin.InvalidUserIdsPresent"));
				return json;
			}
			UserUtil.updateApiAccessStatus(userIds, true, requestParams);
			message = I18NUserUtil.getMsg("java.EnableApiAccess.Enable_Api_Access_Success");
			json.put("IS_SUCCESS", true);
		}catch(Exception e){
			log.log(Level.INFO, e.getMessage());
			json.put("IS_SUCCESS", false);
		}
		json.put("MESSAGE", message);
		return json;
	}
	
	/**
	 * Lets users change their own SDK status, REST flag and authtoken. SDK status is written
	 * first; then the loaded details get the REST flag, plus a hashed token when one is given.
	 * status comes from UserUtil.updateUserSettings, and the message becomes the success text once
	 * that call returns without an exception.
	 */
	public static JSONObject updateUserSettings(JSONObject requestParams)throws Exception{
		JSONObject json = new JSONObject();
		String message = I18NUserUtil.getMsg("java.edituser.operationFailed");
		boolean status = false;
		try{
			Long userId = requestParams.optLong("LOGGEDINUSERID");
			boolean sdkStatus = requestParams.optBoolean("SDKSTATUS");
			SDKUtil.updateSDKUserStatus(userId,sdkStatus);
			DataObject userDetailsObject = UserUtil.getUserDetails(userId);
			UserDetails userDetails = new UserDetails(userDetailsObject);
			userDetails.setLoggedInUserId(userId);
			String loggedInUserName = requestParams.optString("LOGGEDINUSERNAME");
			userDetails.setLoggedInUserName(loggedInUserName);
			String ipAddress = requestParams.optString("IPADDRESS");
			userDetails.setIpAddress(ipAddress);
			userDetails.setUserIdToOperate(userId);
			userDetails.setUserRestApiStatus(requestParams.optBoolean("RESTAPIACCESS"));
			String apiKey = requestParams.optString("USERAUTHTOKEN");
			if(StringUtil.isValid(apiKey)){
				String encryptedAuthtoken = PMPAPIUtil.getAPIEncryptedAuthToken(apiKey, "SHA-512");
				userDetails.setAuthtoken(encryptedAuthtoken);
			}
			Long tokenValidityDays = userDetails.getTokenValidityDays();
			// A stored day count other than -1 restarts the expiry from today. Example: 30 gives
			// midnight of the date 30 days ahead, in milliseconds.
			if(tokenValidityDays != -1L ){
				userDetails.setExpiryTime(Date.valueOf(LocalDate.now().plusDays(tokenValidityDays)).getTime());
			}
			status = UserUtil.updateUserSettings(userDetails);
			message = I18NUserUtil.getMsg("jsp.xmlhttp.AjaxResponse.Settings_Updated_successfully");
		}catch (Exception exception) {
			log.log(Level.SEVERE,"Exception occured while updating Rest API user details.",exception);
		}
		json.put("status", status);
		json.put("message", message);
		return json;                     
	}
	
	/**
	 * Invalidates another user's authtoken through UserUtil.invalidateAuthtoken. A missing
	 * USERIDTOOPERATE (read as 0) is refused, as is the caller's own id. The success message is
	 * used only when the helper returns true.
	 */
	public static JSONObject invalidateAuthtoken(JSONObject requestParams) throws Exception{
		JSONObject json = new JSONObject();
		String message = I18NUserUtil.getMsg("java.Users_Failed_To_Invalidate_Authtoken");
		boolean status = false;
		try{
			Long loggedInUserId = requestParams.optLong("LOGGEDINUSERID");
			Long userIdToOperate = requestParams.optLong("USERIDTOOPERATE");
			
			if(userIdToOperate.equals(0L)){
				json.put("status", false);
				json.put("message", I18NUserUtil.getMsg("java.api.generalSettings.userId_notAvailable"));//userId not available
				return json;
			}
			if(loggedInUserId.equals(userIdToOperate)){
				json.put("status", false);
				json.put("message", I18NUserUtil.getMsg("java.selfOperationNotAllowed"));//self operation not allowed
				return json;
			}
			status = UserUtil.invalidateAuthtoken(requestParams);
			if(status) {
				message = I18NUserUtil.getMsg("java.Users_API_User_Authtoken_Invalidated_Successfully");
			}
		}catch (Exception exception) {
			log.log(Level.SEVERE,"Exception occured while invalidating API user Authtoken.",exception);
		}
		json.put("status", status);
		json.put("message", message);
		return json;
	}
	
	
	/**
	 * Enables SDK access for the listed users after the same set, self-removal and existence
	 * checks as blockAPIUsers.
	 */
	public static JSONObject enableSdkAccess(JSONObject requestParams) throws Exception{
		JSONObject json = new JSONObject();
		String message = I18NUserUtil.getMsg("java.admin.sdk.failedToEnableSdkAccess");
		try{
			Long loggedInUserId = requestParams.optLong("LOGGEDINUSERID");
			HashSet<String> userIds = null;
			if(requestParams.has("USER_ID")){
				userIds = new HashSet<String>(Arrays.asList((String[])requestParams.get("USER_ID")));
			}
			userIds.remove(String.valueOf(loggedInUserId));
			Criteria crit = new Criteria(Column.getColumn("AaaUser", "USER_ID"), userIds.toArray(), 8);
			DataObject dataObj = PersistenceHandler.getObjects("AaaUser", crit);
			int userCount = dataObj.size("AaaUser");
			if(userIds.size() != userCount){
				json.put("IS_SUCCESS", false);
				json.put("MESSAGE", I18NUserUtil.getMsg("java.admin.InvalidUserIdsPresent"));
				return json;
			}
			UserUtil.updateSdkAccess(userIds,true, requestParams);
			message = I18NUserUtil.getMsg("java.admin.sdk.sdkAccessEnabledSuccessfully");
			json.put("IS_SUCCESS", true);
		}catch(Exception e){
			log.log(Level.INFO, e.getMessage());
			json.put("IS_SUCCESS", false);
		}
		json.put("MESSAGE", message);
		return json;
	}
	
	/**
	 * Disables SDK access for the listed users, with the same checks as enableSdkAccess.
	 */
	public static JSONObject disableSdkAccess(JSONObject requestParams) throws Exception{
		JSONObject json = new JSONObject();
		String message = I18NUserUtil.getMsg("java.admin.sdk.failedToDisableSdkAccess");
		try{
			Long loggedInUserId = requestParams.optLong("LOGGEDINUSERID");
			HashSet<String> userIds = null;
			if(requestParams.has("USER_ID")){
				userIds = new HashSet<String>(Arrays.asList((String[])requestParams.get("USER_ID")));
			}
			userIds.remove(String.valueOf(loggedInUserId));
			Criteria crit = new Criteria(Column.getColumn("AaaUser", "USER_ID"), userIds.toArray(), 8);
			DataObject dataObj = PersistenceHandler.getObjects("AaaUser", crit);
			int userCount = dataObj.size("AaaUser");
			if(userIds.size() != userCount){
				json.put("IS_SUCCESS", false);
				json.put("MESSAGE", I18NUserUtil.getMsg("java.admin.InvalidUserIdsPresent"));
				return json;
			}
			UserUtil.updateSdkAccess(userIds,false,requestParams);
			message = I18NUserUtil.getMsg("java.admin.sdk.sdkAccessDisabledSuccessfully");
			json.put("IS_SUCCESS", true);
		}catch(Exception e){
			log.log(Level.INFO, e.getMessage());
			json.put("IS_SUCCESS", false);
		}
		json.put("MESSAGE", message);
		return json;
	}
}
