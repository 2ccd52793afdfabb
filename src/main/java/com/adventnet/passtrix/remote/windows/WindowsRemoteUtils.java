/*
 * Builds the JSON payloads used to verify and to change a Windows account password from a
 * Properties bag plus stored resource settings, and creates or removes ephemeral local users on
 * remote Windows hosts. The change-password path settles the admin login and domain in stages: an
 * optional host-name prefix, a sync-configured domain for domain-type resources, and then, when
 * enabled, an override taken from the directory import settings via
 * getUpdatedValuesForAdImportAccIds. Ephemeral create and delete both load the account state,
 * resolve host and admin credentials through getRemotePasswordAccDetails, call the native
 * connector, write a resource audit entry and, on success, update the ephemeral record. Password
 * fields are left out of every payload whenever the resource is mapped to a gateway.
 */
package com.adventnet.passtrix.remote.windows;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.i18n.I18N;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.CppCsharpConnect;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.remote.EphemeralAccountState;
import com.adventnet.passtrix.remote.EphemeralUtils;
import com.adventnet.passtrix.tasks.PasswordRotationDetails;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PasswordGenerator;
import com.adventnet.passtrix.utils.ScheduledTaskUtil;
import com.adventnet.passtrix.utils.ServiceAccountReset;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class WindowsRemoteUtils {
	
	/**
	 * Records are written under the WindowsPasswordReset logger name, so that logger's level and
	 * handler settings also govern this class.
	 */
	private static Logger log = Logger.getLogger(WindowsPasswordReset.class.getName());
	
	/**
	 * Expects DNSNAME, ACCOUNTNAME and OLDPASSWORD as Strings and RESOURCEID and ACCOUNTID as Long
	 * objects; another type in any of them raises ClassCastException, which is logged twice and
	 * rethrown.
	 */
	public static JSONObject collectVerifyDetails(Properties props) {
		JSONObject verifyJson = new JSONObject();
		try {
			String dnsName = (String) props.get("DNSNAME");
			String account = (String) props.get("ACCOUNTNAME");
			String password = (String) props.get("OLDPASSWORD");
			Long resourceId = (Long) props.get("RESOURCEID");
			Long accountId = (Long) props.get("ACCOUNTID");

			String resourceName = PersistenceHandler.getResourceName(resourceId);
			// parseBoolean yields false for a missing property or any text other than "true" in
			// any case, so wmiCheck defaults to false.
			Boolean wmiCheck = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("wmi.check"));

			// Copied only when the caller supplied it, so consumers of the payload must allow for
			// the key being absent.
			if (props.containsKey("verifyInstanceId")) {
				verifyJson.put("verifyInstanceId", props.get("verifyInstanceId"));
			}

			// The old password is sent only for resources that are not mapped to a gateway.
			if (!AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId))	 verifyJson.put("password", password);

			verifyJson.put("dnsName", dnsName);
			verifyJson.put("accountName", account);
			verifyJson.put("accountId", accountId);
			verifyJson.put("resourceId", resourceId);
			verifyJson.put("resourceName", resourceName);
			verifyJson.put("wmiCheck", wmiCheck);

			return verifyJson;
		} catch (Exception exception) {
			log.log(Level.SEVERE, "Error occured in constructing json for windows verify {0}", exception);
			log.log(Level.SEVERE, "Error occured in constructing json for windows verify {0}", exception.getMessage());
			throw exception;
		}
	}
	
	/**
	 * Combines the request values with the resource's stored Windows domain properties to decide
	 * which admin login, password and domain perform the reset; any exception is logged and
	 * rethrown to the caller.
	 */
	public static JSONObject collectChangePasswordDetails(Properties prop) throws Exception {
		JSONObject changePasswordJson = new JSONObject();
		try {
			String account = (String) prop.get("ACCOUNTNAME");
			String dnsName = (String) prop.get("DNSNAME");
			String oldPassword = (String) prop.get("OLDPASSWORD");
			String newPassword = (String) prop.get("NEWPASSWORD");
			String resourceName = (String) prop.get("RESOURCENAME");
			String loginName = (String) prop.get("LOGINNAME");
			Long accountId = (Long) prop.get("ACCOUNTID");
			Long resourceId = (Long) prop.get("RESOURCEID");
			
			HashMap winProps = PersistenceHandler.getWindowsDomainProperties(resourceId);
			String adminLoginName = (String) winProps.get("USERNAME");
			String adminPassword = (String) winProps.get("USERPASSWORD");
			boolean isdomain = "windowsdomain".equals(winProps.get("ACCOUNTTYPE"));			
			// Uses the ACCOUNTID stored with the domain properties when present, otherwise the
			// request's account id; for example no stored value and accountId 42 gives "42" and
			// then 42. A null accountId becomes the text "null" and makes the Long constructor
			// throw.
			long resetSyncAccId = new Long((String)winProps.getOrDefault("ACCOUNTID", String.valueOf(accountId)));
			// Starting domain is the host's DNS name only when dns.local.reset is "true" in any
			// case; otherwise it is null and the admin login stays unqualified unless a later step
			// sets a domain.
			String domainName = "true".equalsIgnoreCase(PasstrixliteUtil.getSystemProperty("dns.local.reset"))?dnsName:null;
			
			if(prop.containsKey("PWDDETAILS")){
				PasswordRotationDetails passwordRotationDetails=(PasswordRotationDetails) prop.get("PWDDETAILS");
				changePasswordJson.put("instanceId", passwordRotationDetails.getInstanceId());
			}
			
			changePasswordJson.put("isDomain", isdomain);
			changePasswordJson.put("reset.password.sameacc", PasstrixliteUtil.getSystemProperty("reset.password.sameacc", null));
			// True whenever the ISSCHEDULE key exists, whatever value it holds.
			changePasswordJson.put("ISSCHEDULE", prop.containsKey("ISSCHEDULE"));
			
			if(isdomain) {
				log.log(Level.FINEST, "System Property - Windows Password reset through domain admin account is enabled");
				// A non-null first element means sync is configured; the second element is then
				// passed to the same domain lookup used with a resource id, and its domain
				// replaces the DNS-based one.
				Long[] syncDetails = ResourceUtils.isWinPasswordSyncConfigured(resourceId,true);
				if(syncDetails[0]!=null) {
					log.log(Level.FINEST, "Resource details - Windows Password reset through domain admin account is enabled");
					domainName=PersistenceHandler.getResourceDomain(syncDetails[1]);
					log.log(Level.FINEST, "Trying Windows password task reset - Domain Admin");
				}
			}
			
			// Prefixes the admin login with the chosen domain, for example domain "CORP" and login
			// "admin" give "CORP\admin"; a null or empty domain leaves the login as stored.
			if(domainName!=null && !domainName.isEmpty())
				adminLoginName=domainName+"\\"+adminLoginName;
			
			// When this property is "true", the directory lookup overrides the domain, logins and
			// admin password worked out above. If the helper returns an empty object (null
			// resourceId or no resource domain), the values worked out above are kept.
			if("true".equals(PasstrixliteUtil.getSystemProperty("windowspwdreset.adimportaccount"))) {
				log.log(Level.FINEST,"System Property - Windows Password reset through domain admin account is enabled");
				// The flag is added whenever the property is on, even if the lookup below finds
				// nothing to override.
				changePasswordJson.put("windowspwdreset.adimportaccount", true);
				JSONObject adImportDetails = getUpdatedValuesForAdImportAccIds(resourceId, domainName, adminLoginName, adminPassword, loginName);
				// optString falls back to the current value for every key the helper did not fill,
				// so an empty result changes nothing.
				domainName = adImportDetails.optString("domainName", domainName);
				adminLoginName = adImportDetails.optString("adminLoginName", adminLoginName);
				adminPassword = adImportDetails.optString("adminPassword", adminPassword);
				loginName = adImportDetails.optString("loginName", loginName);
			}
			
			// When no Ptrx_Account row exists for the account, the local-service reset flag stays
			// false.
			Row row = PersistenceHandler.getValueFromTable("Ptrx_Account", "ACCOUNTID", accountId, null);
			boolean isResetLocalService = false;
			if(row != null)
				isResetLocalService = (Boolean)row.get("RESETLOCALSERVICE");
			
			changePasswordJson.put("accountName", account);
			changePasswordJson.put("resourceName", resourceName);
			changePasswordJson.put("resourceId", resourceId);
			changePasswordJson.put("accountId", accountId);
			changePasswordJson.put("dnsName", dnsName);

			// Old, new and admin passwords are all omitted for gateway-mapped resources, matching
			// the verify payload.
			if (!AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)) {
				changePasswordJson.put("oldPassword", oldPassword);
				changePasswordJson.put("newPassword", newPassword);
				changePasswordJson.put("adminPassword", adminPassword);
			}

			changePasswordJson.put("loginName", loginName);
			changePasswordJson.put("resetSyncAccId", resetSyncAccId);
			changePasswordJson.put("adminLoginName", adminLoginName);
			changePasswordJson.put("domainName", domainName);
			changePasswordJson.put("isResetLocalService", isResetLocalService);

			return changePasswordJson;
		} catch (Exception exception) {
			log.log(Level.SEVERE, "Error occured in constructing json for windows Reset {0}", exception);
			log.log(Level.SEVERE, "Error occured in constructing json for windows Reset {0}", exception.getMessage());
			throw exception;
		}	
	}
	
	/**
	 * Expects the returned table to hold three entries per account with keys accId0, accId1 and so
	 * on; for example nine entries give three accounts, accId0 to accId2. For each account it
	 * refreshes local service accounts first and then local scheduled tasks.
	 */
	public static void fetchWindowsServicesAndTasks(Long resourceId,String resourceName,Long userId) throws Exception {
		log.log(Level.INFO, "fetching and storing service accounts and scheduled tasks for resource {0}", resourceName);
		Hashtable accountMap = PMPReportUtils.getUserResAccDetails(userId, new Long(resourceId));
		
		for (int i = 0; i < accountMap.size() / 3; i++) {
			String key2 = "accId" + i;
			Long accId = (Long)accountMap.get(key2);
			ServiceAccountReset.fetchAndUpdateLocalServiceAccounts(accId);
			ScheduledTaskUtil.fetchLocalScheduleTasks(accId);
		}
	}

	/**
	 * Replaces the domain, admin login, admin password and login with credentials from the
	 * directory import entry whose default domain equals the resource's stored domain. The
	 * domainName argument is overwritten at once by the stored domain. The returned object is
	 * empty when resourceId is null or the stored domain is null or empty, and holds all four keys
	 * otherwise.
	 */
	public static JSONObject getUpdatedValuesForAdImportAccIds(Long resourceId, String domainName, String adminLoginName, String adminPassword, String loginName) throws Exception {
		JSONObject adImportDetails = new JSONObject();
		if(resourceId != null ){
			log.log(Level.FINEST,"Resource details - Windows Password reset through domain admin account is enabled");
			domainName=PersistenceHandler.getResourceDomain(resourceId);
			if(domainName!= null && !"".equals(domainName)) {
				String ac=null;
				String pass=null;

				Criteria crit = new Criteria(new Column("ActiveDirectoryInfo","DEFAULTDOMAIN"),domainName,0);
				DataObject dob = PersistenceHandler.getObjects("ActiveDirectoryInfo", crit);
				if(dob.containsTable("ActiveDirectoryInfo")) {
					// Only the first matching directory entry is used if several share the same
					// default domain.
					Long domainId = (Long)dob.getFirstValue("ActiveDirectoryInfo","AD_ID");
					crit = new Criteria(new Column("Ptrx_ActiveDirectoryInfo","AD_ID"),domainId,0);
					DataObject dobj = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryInfo", crit);
					if(dobj.containsTable("Ptrx_ActiveDirectoryInfo")) {
						Long accId = (Long)dobj.getFirstValue("Ptrx_ActiveDirectoryInfo","ACCOUNTID");
						Long reId = (Long)dobj.getFirstValue("Ptrx_ActiveDirectoryInfo","RESOURCEID");
						// When the linked record names a non-zero account and resource, the
						// credentials come from that stored managed account; otherwise they come
						// from the directory entry's own username and password, which are
						// decrypted in two stages.
						if(reId!=0 && accId!=0) {
							Long passwdId = PersistenceHandler.getPasswordId(accId);
							ac = ResourceUtils.getAccountName(passwdId);
							pass = PersistenceHandler.getPassword(passwdId);
						} 
						else {
							ac=(String)dob.getFirstValue("ActiveDirectoryInfo","USERNAME");
							pass=(String)dob.getFirstValue("ActiveDirectoryInfo","PASSWORD");
							pass=AuthUtil.decryptString(PasstrixCryptoUtil.decrypt(pass));
						}
					}
				}
				// Overrides apply only when both name and password are non-empty; for example
				// domain "CORP" and account "svc" set both adminLoginName and loginName to
				// "CORP\svc". Otherwise the incoming login values are returned unchanged, but the
				// domain is still the stored one.
				if(ac!=null && !ac.isEmpty() && pass != null && !pass.isEmpty()) {
					adminLoginName =domainName+"\\"+ac;
					loginName = adminLoginName;
					adminPassword=pass;
				}
				
				adImportDetails.put("loginName", loginName);
				adImportDetails.put("adminLoginName", adminLoginName);
				adImportDetails.put("adminPassword", adminPassword);
				adImportDetails.put("domainName", domainName);
				
				// Only the admin login is logged; the password is masked.
				log.log(Level.INFO, "Domain Admin Account : {0} , Password : ****",adminLoginName);
			}
		}
		return adImportDetails;
	}

	/**
	 * Returns the host DNS name, the domain-qualified admin login and the admin password, or null
	 * when the stored admin name, admin password or DNS name is missing. Unlike the
	 * change-password payload, the login is always qualified, falling back to the DNS name: host
	 * "host1" and admin "administrator" give "host1\administrator".
	 */
	private static String[] getRemotePasswordAccDetails(long resourceId) throws Exception {
        String domainName = null;
        HashMap winProps = PersistenceHandler.getWindowsDomainProperties(resourceId);
        String dnsName = PersistenceHandler.getDNSName(resourceId);
        String adminLoginName = (String) winProps.get("USERNAME");
        String adminPass = (String) winProps.get("USERPASSWORD");
        boolean isdomain = "windowsdomain".equals(winProps.get("ACCOUNTTYPE"));

        if(isdomain) {
            log.log(Level.FINEST,"System Property - Windows Password reset through domain admin account is enabled");

            Long[] syncDetails = ResourceUtils.isWinPasswordSyncConfigured(resourceId,true);
            if(syncDetails[0]!=null) {
                log.log(Level.FINEST,"Resource details - Windows Password reset through domain admin account is enabled");
                domainName = PersistenceHandler.getResourceDomain(syncDetails[1]);
                log.log(Level.FINEST,"Trying Windows password task reset - Domain Admin");
            }
        }
        if(adminLoginName!= null && dnsName!=null && adminPass!= null){
			if(domainName == null || domainName.isEmpty()) {
				domainName = dnsName;
            }
            adminLoginName = domainName + "\\" + adminLoginName;
            return new String[]{dnsName, adminLoginName, adminPass};
        }
        return null;
    }

	/**
	 * Returns false without contacting the host when no ephemeral state exists for the account.
	 */
	public static boolean createEphemeralLocalAccount(long accountId) {
		EphemeralAccountState accountState = EphemeralUtils.getEphemeralAccountState(0L, accountId);
		return accountState != null && createEphemeralLocalAccount(accountState);
	}

    /**
     * Generates and stores the new password before creating the remote user, so a failed database
     * update stops the process before any remote call. Once the remote attempt is made, an audit
     * entry records success or failure, and only success marks the ephemeral record as created.
     * Exceptions are logged and the current result is returned.
     */
    private static boolean createEphemeralLocalAccount(EphemeralAccountState accountState) {
        boolean result = false;
        try {
            String[] remoteDetails = getRemotePasswordAccDetails(accountState.resId);
            if(remoteDetails == null || accountState.accountName == null) {
                return false;
            }
            String newPass = PasswordGenerator.generatePasswordForAccount(accountState.accountId);
			boolean accountPassUpdated = PersistenceHandler.ChangePassword(null, accountState.accountId, null, null, newPass, null, null, null, false);
			if(!accountPassUpdated)
			{
				log.log(Level.SEVERE, "Failed to update password in database for accountId {0} while creating local user account", accountState.accountId);
				return false;
			}
            // The DNS name, qualified admin login and admin password act as the connection
            // credentials; the ephemeral account name and generated password describe the user to
            // create.
            result = createLocalUserAccount(remoteDetails[0],remoteDetails[1],remoteDetails[2],accountState.accountName, newPass);
            PersistenceHandler.resourceAudit(PersistenceHandler.getResourceName(accountState.resId), accountState.accountName, I18NUtil.getMsg("java.PMPPDFTheme.System"), I18NUtil.getMsg("java.AddAccountAction.NA"),
                    result ? AuditConstants.ephemeralAccountAddedRemotely : AuditConstants.ephemeralAccountAddedRemotelyFailed,
                    result ? I18N.getMsg("java.Ephemeral.Account_Create_Remote") : I18N.getMsg("java.Ephemeral.Account_Create_Remote_Failed"));
			if (result) {
				EphemeralUtils.updateTimeOrIsDeleted(accountState.accountId, true);
			}
        }
        catch (Exception exception){
            log.log(Level.SEVERE, "Error occured in fetching windows domain properties in createOrDeleteLocalUserAccount {0}" , exception);
        }
        return result;
    }

	/**
	 * The state may be null here; the private overload turns that into false.
	 */
	public static boolean deleteEphemeralLocalAccount(long accountId) {
		EphemeralAccountState accountState = EphemeralUtils.getEphemeralAccountState(0L, accountId);
		return deleteEphemeralLocalAccount(accountState);
	}

	private static boolean deleteEphemeralLocalAccount(EphemeralAccountState accountState) {
		// A zero resource id means there is no host to connect to, so nothing is attempted.
		if (accountState == null || accountState.resId == 0) {
			return false;
		}
		boolean result = false;
		try {
			String[] remoteDetails = getRemotePasswordAccDetails(accountState.resId);
			if (remoteDetails == null || accountState.accountName == null) {
				return false;
			}
			result = deleteLocalUserAccount(remoteDetails[0], remoteDetails[1], remoteDetails[2], accountState.accountName);
			PersistenceHandler.resourceAudit(PersistenceHandler.getResourceName(accountState.resId), accountState.accountName, I18NUtil.getMsg("java.PMPPDFTheme.System"), I18NUtil.getMsg("java.AddAccountAction.NA"),
					result ? AuditConstants.ephemeralAccountDeletedRemotely : AuditConstants.ephemeralAccountDeletedRemotelyFailed,
					result ? I18N.getMsg("java.Ephemeral.Account_Delete_Remote") : I18N.getMsg("java.Ephemeral.Account_Delete_Remote_Failed"));
			if (result) {
				// Passing false marks the ephemeral record as deleted, the counterpart of the true
				// used after creation.
				EphemeralUtils.updateTimeOrIsDeleted(accountState.accountId, false);
			}
		} catch (Exception exception) {
			log.log(Level.SEVERE, "Error occured in fetching windows domain properties in createOrDeleteLocalUserAccount {0}", exception);
		}
		return result;
	}

    /**
     * Converts any connector exception into false, so callers audit it as a failed creation rather
     * than propagating it.
     */
    private static boolean createLocalUserAccount(String resourceName, String username, String oldPassword, String newUser, String newPassword) {
        try {
            return CppCsharpConnect.createLocalUser(resourceName, username, oldPassword, newUser, newPassword);
        } catch (Exception exception) {
            log.log(Level.SEVERE, "Error occured in creating local user account {0}", exception);
        }
        return false;
    }

    /**
     * Like the create wrapper, any connector exception is logged and reported only as false.
     */
    private static boolean deleteLocalUserAccount(String resourceName, String username, String oldPassword, String newUser) {
        try {
            return CppCsharpConnect.deleteLocalUser(resourceName, username, oldPassword, newUser);
        } catch (Exception exception) {
            log.log(Level.SEVERE, "Error occured in deleting local user account {0}", exception);
        }
        return false;
    }
}
