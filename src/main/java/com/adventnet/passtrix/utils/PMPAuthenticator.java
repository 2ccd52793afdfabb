/*
 * Checks a local username-and-password login before and after handing it to the framework
 * Authenticator. Before the superclass runs, it stores the auth rule in the session and, when MSP
 * is on, puts the organization into PMPThreadLocal. It then refuses users barred from local
 * authentication or deactivated, and requires a captcha once an IP has five or more recorded
 * attempts. After a successful superclass check, it applies concurrent-login rules, upgrades MD5
 * hashes, sets session flags and, for PAM, updates a trust score. The inherited request, loginName
 * and password fields carry the login throughout.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.authentication.lm.Authenticator;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPCaptchaUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.zerotrust.ZeroTrustUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.logging.Logger;

import javax.security.auth.login.LoginException;

public class PMPAuthenticator extends Authenticator {
	
	private static Logger log = Logger.getLogger(PMPAuthenticator.class.getName());
	
	
	public boolean authenticate() throws LoginException
	{
		// The rule name is stored in the session before any check, so it is there even when the
		// login is refused.
		final String authRuleName = request.getParameter("AUTHRULE_NAME");
		PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_AUTHRULE_NAME", authRuleName);
		String organizationId = null;
		// The organization name comes from the ORGN_NAME parameter or, failing that, the orgName
		// header. A name that passes MSPUtil.isValid but matches no organization refuses the
		// login; a name that fails isValid leaves organizationId null in the thread local.
		if (MSPUtil.isMSPEnabled)  {
			String orgLoginUrlName = request.getParameter("ORGN_NAME");
			if (orgLoginUrlName == null)  {
				orgLoginUrlName = request.getHeader("orgName");
			}
			log.finest("PMPAuthenticator: ORGNAME recieved from login request is : " + orgLoginUrlName);
			if(MSPUtil.isValid(orgLoginUrlName)){
				Long orgId = OrganizationUtil.getInstance().getOrganizationId(orgLoginUrlName);
				if(orgId == null || orgId.equals("")){
					log.info("PMPAuthenticator: INVALID ORGANIZATION NAME PASSED - Hence authenticate made false");
					return false;
				}
				organizationId = String.valueOf(orgId);
			}
			// This thread-local organization must be set before MSPUtil.getUserId below reads it
			// back to find the user.
			PMPThreadLocal.setOrganization(organizationId);
			PMPThreadLocal.setIsClientCall("true");
			PMPThreadLocal.setSkipOrganizationFilter("false");
		}
		
		// The localized message replaces the English text only when the lookup succeeds; otherwise
		// the English text is used.
		if(PMPUtils.localAuthADLDAPUserDisableCheck(loginName)){
			log.info("PMPAuthenticator: Local Authentication has been disabled for AD and LDAP users. Username - "+ loginName);
			String message = "Being a AD/LDAP user you are not allowed to use local authentication";
			try {
			 message = I18NUserUtil.getMsg("java.PMPAuthenticator.ADLDAP_user_cant_use_localauth");
			} catch (Exception e) {}
			throw new LoginException(message);
		}
		
		try {
			// Applies only when the ISLOCAL setting is off and the AD/LDAP-specific block is not
			// enabled. The LoginException thrown here is caught by the catch below, its stack
			// trace printed, and a new LoginException with the same message is thrown.
			if(!PMPUtils.isSettingEnabled("ISLOCAL") && !(PMPUtils.isLocalAuthADLDAPUsersDisabled())){
				log.info("PMPAuthenticator: Local Authentication has been disabled for the given user. Username - "+ loginName);
				String message = "You are not allowed to use local authentication";
				try {
				 message = I18NUserUtil.getMsg("java.PMPAuthenticator.user_cant_use_localauth");
				} catch (Exception e) {}
				throw new LoginException(message);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new LoginException(e.getMessage());
		}	
		Long userId = MSPUtil.getUserId(loginName,MSPUtil.getOrgIdLongFromThreadLocal());		
		// Inactive accounts are refused before the password is checked, and the session records
		// UserLoginDisabled as "true".
		if(!UserUtils.isActiveUser(userId)){
			log.info("PMPAuthenticator: Access Denied. Account locked by admin for user :- " + loginName);
			PasstrixliteUtil.setSessionDataTypeAttribute(request, "UserLoginDisabled", "true");
			throw new LoginException(I18NUtil.getMsg("jsp.login.user.disabled.errorMsg"));
		}
		String ipAddress = ClientUtil.getRemoteIPAddress(request);
		// A null count from PMPCaptchaUtil means no recorded attempts and is treated as 0.
		Long noOfAttempt = PMPCaptchaUtil.getNoOfAttempt(ipAddress);
		long noOfAttemptCount = 0L;
		if(noOfAttempt != null) {
			 noOfAttemptCount = noOfAttempt;
		}
        // From the fifth recorded attempt for an IP, the captcha is validated. If validation
        // throws, passedCaptcha stays false, and that false is still passed to
        // doCaptchaRelatedStuffs.
        if(noOfAttemptCount >= 5) {
            boolean passedCaptcha = false;
                try {
                    passedCaptcha = PMPCaptchaUtil.validateCaptcha(request, null);
                } catch(Exception e1) {
                    e1.printStackTrace();
                }
                PMPCaptchaUtil.doCaptchaRelatedStuffs(passedCaptcha, request, loginName);
        } 
		boolean isAuthenticated = false;
		try
		{
			// Any exception from the framework check first goes through
			// PMPCaptchaUtil.captchaCheck and is then rethrown as a LoginException that carries
			// only its message.
			isAuthenticated = super.authenticate();
		}
		catch (Exception e)
		{
			PMPCaptchaUtil.captchaCheck(request);
			throw new LoginException(e.getMessage());
		}
		if(isAuthenticated){
			ConcurrentLoginUtil.checkConcurrentLogin(userId, request);
			// The MD5 upgrade writes to the database and is skipped when ClientUtil.isROServer is
			// true.
			if(!ClientUtil.isROServer()){
				updateAlgorithm(loginName, password);
			}			
			PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_LOGIN_FLAG", "TRUE");
			boolean isTwofactorEnabledForUser = false;
			try {
				// A failure while looking up two-factor status is rethrown unchecked rather than
				// as a LoginException.
				isTwofactorEnabledForUser = TwoFactorAuthUtils.isTwoFactorEnabledForUser(userId);
			}catch(Exception e){
				throw new RuntimeException(e);
			}
			// The IP's attempt record is cleared here only for users without two-factor
			// authentication; for two-factor users it is kept.
			if(!isTwofactorEnabledForUser){
				PMPCaptchaUtil.removeIPAddress(ClientUtil.getRemoteIPAddress(request));
			} 
			if(!PMPAPIUtil.isClientRequestFromAddon(PMPAPIUtil.getClientType(request))) {
				PasstrixliteUtil.setSessionDataTypeAttribute(request, "PRIMARY_AUTH_MODE", "LOCALAUTH");
			}
			if(MSPUtil.isMSPEnabled){
				PasstrixliteUtil.setSessionDataTypeAttribute(request, "SETORGVALUESINCOOKIE", organizationId);
			}
			try {
				// Trust-score failures are only logged and do not change the returned result.
				if (FeatureEditionMapper.isPAM() && !ClientUtil.isROServer()) {
					ZeroTrustUtil.generateUserAuthTrustScore(userId, request);
				}
			} catch (Exception exception) {
				log.info("PMPAuthenticator:User Trust Score Update failed ");
			}	
		}
		return isAuthenticated;
		
	}
	
	/**
	 * Rehashes a stored MD5 password with SHA-512 and a newly generated salt, using the plaintext
	 * that super.authenticate has just accepted. The query joins AaaLogin to AaaAccount on
	 * LOGIN_ID, AaaAccPassword on ACCOUNT_ID and AaaPassword on PASSWORD_ID, filtered by login
	 * name. Only the first AaaPassword row is examined. Errors are printed and swallowed, so the
	 * login goes on with the old hash.
	 */
	private void updateAlgorithm(String loginName,String password)
	{
		try{
			Table aaaLogin = new Table("AaaLogin");
			SelectQuery query = new SelectQueryImpl(aaaLogin);
			Column selectCol = new Column("AaaLogin","*");
			query.addSelectColumn(selectCol);
			String[] resId = {"LOGIN_ID"};
			selectCol = new Column("AaaAccount","*");
			query.addSelectColumn(selectCol);
			Join join1 = new Join("AaaLogin","AaaAccount",resId,resId,2);
			query.addJoin(join1);
			String[] resId1 = {"ACCOUNT_ID"};
			selectCol = new Column("AaaAccPassword","*");
			query.addSelectColumn(selectCol);
			Join join11 = new Join("AaaAccount","AaaAccPassword",resId1,resId1,2);
			query.addJoin(join11);
			String[] accountId = {"PASSWORD_ID"};
			selectCol = new Column("AaaPassword","*");
			query.addSelectColumn(selectCol);
			Join join2 = new Join("AaaAccPassword","AaaPassword",accountId,accountId,2);
			query.addJoin(join2);
			Column sCol = new Column("AaaLogin","NAME");
			Criteria crit = new Criteria(sCol,loginName,0);
			query.setCriteria(crit);
			DataObject dataObj=PersistenceHandler.persistence.get(query);
			if(dataObj.containsTable("AaaPassword")){
				Row row = dataObj.getFirstRow("AaaPassword");
				String algorithm = (String)row.get("ALGORITHM");
				// A null algorithm, or any value other than MD5, leaves the row unchanged, so a
				// password is upgraded at most once.
				if(algorithm != null && algorithm.equals("MD5")){
					String salt = PasswordGenerator.generatePassword(15, 15, false, false, 0, false, true);
					String shaPassword = AuthUtil.getEncryptedPassword(password, salt, "SHA-512");
					row.set("ALGORITHM","SHA-512");
					row.set("SALT",salt);
					row.set("PASSWORD",shaPassword);					
					dataObj.updateRow(row);					
					PersistenceHandler.update(dataObj);	 
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
