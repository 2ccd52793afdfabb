/*
 * Authenticates a login by binding to a directory server with the user's own DN and password,
 * after tenant, account-status and captcha checks. authenticate resolves the organization into
 * thread-local state when MSP mode is on, rejects inactive users and asks for a captcha after
 * repeated attempts from one IP. It then either hands off to the parent authenticator or calls
 * authenticateUser, which wraps createLdapInitContext. That method reads adapter settings and the
 * user DN from stored LDAP data, tries the primary server and then each secondary, and signals
 * failure by throwing. authenticateUser turns any such throw into false.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.authentication.lm.Authenticator;
import com.adventnet.authentication.util.AuthDBUtil;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.MailTemplateConstants;
import com.adventnet.passtrix.PMPCaptchaUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.ldap.util.LDAPUtils;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.zerotrust.ZeroTrustUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.ldap.LdapContext;
import javax.security.auth.login.LoginException;

public class LDAPLoginModule extends Authenticator {

	static Logger logger = Logger.getLogger(LDAPLoginModule.class.getName());

	@Override
	public boolean authenticate() throws LoginException {

		// May be null; it is passed unchanged to the LDAP lookup, the account fetch and the
		// session attribute.
		String domainName = this.request.getParameter("domainName");
		String authRuleName = this.request.getParameter("AUTHRULE_NAME");
		boolean isSuccess = false;
		String organizationId=null;

		if(MSPUtil.isMSPEnabled){
			String orgLoginUrlName=this.request.getParameter("ORGN_NAME");  // No I18N
			logger.finest("LDAPLoginModule: ORGNAME recieved from login request is : "+orgLoginUrlName);  // No I18N
			// If ORGN_NAME fails isValid, organizationId stays null and that null is still stored
			// in the thread-local below.
			if(MSPUtil.isValid(orgLoginUrlName)){
				Long orgId=OrganizationUtil.getInstance().getOrganizationId(orgLoginUrlName);
				if(orgId==null || orgId.equals("")){  // No I18N
					logger.info("LDAPLoginModule: INVALID ORGANIZATION NAME PASSED - Hance authenticate made false");   // No I18N
					return false;
				}
				else{
					organizationId=String.valueOf(orgId);
				}
			}
			// These must be set before the user lookup, because getOrgIdLongFromThreadLocal reads
			// the organization back from here.
			PMPThreadLocal.setOrganization(organizationId);		
			PMPThreadLocal.setIsClientCall("true");   // No I18N
			PMPThreadLocal.setSkipOrganizationFilter("false");  // No I18N
		}

		Long userId=MSPUtil.getUserId(this.loginName , MSPUtil.getOrgIdLongFromThreadLocal());
		if(!UserUtils.isActiveUser(userId)){
			logger.info("Access Denied. Account locked by admin for user :- " + loginName);  // No I18N
			PasstrixliteUtil.setSessionDataTypeAttribute(request, "UserLoginDisabled","true");  // No I18N
			throw new LoginException(I18NUtil.getMsg("jsp.login.user.disabled.errorMsg"));
		}

		String ipAddress = ClientUtil.getRemoteIPAddress(this.request);
		// A null count means no recorded attempts and is treated as zero.
		Long noOfAttempt =  PMPCaptchaUtil.getNoOfAttempt(ipAddress);
		long noOfAttemptCount = 0;
		if(noOfAttempt!=null) {
			noOfAttemptCount = noOfAttempt;
		}

		// From five attempts on this IP a captcha is checked; an exception during validation
		// leaves passedCaptcha false, and the result is handed on either way.
		if(noOfAttemptCount >=5){
			boolean passedCaptcha = false;
			try {
				passedCaptcha = PMPCaptchaUtil.validateCaptcha(this.request,null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			PMPCaptchaUtil.doCaptchaRelatedStuffs(passedCaptcha, this.request, loginName);
		}
		// Rule name "Authenticator" in any case skips LDAP and uses the parent's check; the
		// active-user and captcha steps above still apply.
		if(authRuleName != null && ( authRuleName.equalsIgnoreCase("Authenticator"))){
			PasstrixliteUtil.setSessionDataTypeAttribute(this.request, "PMP_AUTHRULE_NAME", authRuleName);
			return super.authenticate();
		}
		try{

			// authenticateUser does not throw: it returns false on any bind failure.
			isSuccess = authenticateUser(loginName, this.password, this.serviceName, domainName);
			PasstrixliteUtil.setSessionDataTypeAttribute(this.request, "PMP_AUTHRULE_NAME", "LDAPAuthenticator");
			PasstrixliteUtil.setSessionDataTypeAttribute(this.request, "LDAP_DOMAIN_LOGGEDIN", domainName);
			// Loaded even when the bind failed; without an AaaAccount table login fails even after
			// a good bind, so a directory user needs a local account.
			this.accountDO = AuthDBUtil.getAccountDO(loginName, this.serviceName, domainName);
			if(!((DataObject)this.accountDO).containsTable("AaaAccount")){
				isSuccess = false;
			}

			if(isSuccess && MSPUtil.isMSPEnabled){
				// Set Orgn Id to cookie
				PasstrixliteUtil.setSessionDataTypeAttribute(request, "SETORGVALUESINCOOKIE", organizationId);
			}

			// Thrown inside the try, so the catch below replaces it with the generic message after
			// updating captcha state.
			if(!isSuccess)
				throw new LoginException(I18NUserUtil.getMsg("java.LDAPLoginModule.Invalid_loginNamepassword"));

			// Reached only after a successful bind with a local account.
			ConcurrentLoginUtil.checkConcurrentLogin(userId, request);		

			// A trust-score failure is only logged and does not block the login.
			try{
				if(FeatureEditionMapper.isPAM()) {
					ZeroTrustUtil.generateUserAuthTrustScore(userId,this.request);
				}       
			}
			catch (Exception ex) {
				logger.info("PMPRadiusAuthenticator:User Trust Score Update failed "); // No I18N
			}	

			// The IP's captcha record is cleared only when the user has no second factor;
			// otherwise it is kept.
			boolean isTwoFactorEnabledForUser = TwoFactorAuthUtils.isTwoFactorEnabledForUser(userId);
			if(!isTwoFactorEnabledForUser) {
				PMPCaptchaUtil.removeIPAddress(ClientUtil.getRemoteIPAddress(request));
			}      

			PasstrixliteUtil.setSessionDataTypeAttribute(this.request, "PMP_LOGIN_FLAG", "TRUE");   // No I18N
			return isSuccess;
		} 

		catch(Exception e){
			// Every failure in the try ends here, including concurrent-login exceptions, so the
			// caller always sees the same invalid-credentials message.
			PMPCaptchaUtil.captchaCheck(this.request);			
			logger.log(Level.INFO, "",e);  // No I18N
			throw new LoginException(MailTemplateConstants.getI18NMsg("java.LDAPLoginModule.Invalid_loginNamepassword"));
		}
	}

	/**
	 * Returns normally only when some server accepts the bind; each failure path throws.
	 */
	private void createLdapInitContext(String username, Object credential, String domainName) throws NamingException, Exception {
		Hashtable<String,Object> env = new Hashtable<String,Object>();
		String factoryName = null;
		String providerURL = null;
		String secondaryProviderURL = null;
		String userDN = null;
		String isSSL = null;
		try{
			// Lookup errors are printed and swallowed, leaving the settings null; a null
			// providerURL then fails at trim, the catch finds no secondaries, and the final null
			// check throws LoginException.
			DataObject dataObj = LDAPUtils.getLDAPDO(username, domainName);
			if(dataObj.containsTable("AaaLDAPAdapter")){
				Row resRow = dataObj.getFirstRow("AaaLDAPAdapter");	
				// The Ptrx_LDAPUsers row linked to the adapter row supplies the DN used as the
				// bind principal.
				Row rw1 = dataObj.getRow("Ptrx_LDAPUsers", resRow);             
				factoryName = (String) resRow.get("INITIAL_CONTEXT_FACTORY");
				providerURL = (String) resRow.get("PROVIDER_URL");
				secondaryProviderURL = (String) resRow.get("SECONDARY_PROVIDER_URL"); 
				isSSL = (String) resRow.get("SECURITY_AUTHENTICATION"); 
				userDN = (String) rw1.get("DN");
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		// A null or empty password is rejected before any connection, so no bind is tried with a
		// blank credential.
		if (credential == null || credential.toString().length() == 0) {
			throw new LoginException(I18NUserUtil.getMsg("java.LDAPLoginModule.Invalid_loginNamepassword"));
		}

		// With no factory configured, the standard JDK LDAP context factory is used.
		if (factoryName == null)
			factoryName = "com.sun.jndi.ldap.LdapCtxFactory";  // No I18N

		env.put("java.naming.factory.initial",factoryName);     // No I18N
		env.put("java.naming.security.authentication", "simple");   // No I18N
		env.put("java.naming.security.principal", userDN);  // No I18N
		env.put("java.naming.security.credentials", credential);  // No I18N
		// SSL is turned on only when SECURITY_AUTHENTICATION is exactly "SSL", case-sensitive.
		if(isSSL !=null && "SSL".equals(isSSL)) {
			env.put("java.naming.security.protocol", "ssl");  // No I18N
			env.put("java.naming.referral", "ignore");  // No I18N
		}
		LdapContext context = null;
		try {

			context  = LDAPImport.getLdapContext(env, providerURL.trim());
			// The context is opened only to prove the bind works and is closed at once.
			if (context != null) {
				context.close();
			}


		} catch (Exception e) {

			String exception = e.toString();
			e.printStackTrace();
			// Bad credentials are spotted by exception text and stop the attempt without trying
			// secondary servers.
			if (exception.contains("AuthenticationException"))
				throw new LoginException(I18NUserUtil.getMsg("java.LDAPLoginModule.Invalid_loginNamepassword"));

			else {  
				if (context == null) {
					// Fall back to the comma-separated secondary servers
					if (secondaryProviderURL != null && !secondaryProviderURL.trim().equals("")) {
						// Example: a value of two comma-separated entries gives two trimmed URLs
						// tried in order; the first bind wins, connection errors move on to the
						// next, and an AuthenticationException aborts.
						String[] urls = secondaryProviderURL.split(",");
						for (int i = 0; i < urls.length; i++) {
							try {
								context  = LDAPImport.getLdapContext(env, urls[i].trim());
							}catch(Exception ex) {
								exception = ex.toString();
								ex.printStackTrace();
								if (exception.contains("AuthenticationException"))
									throw new LoginException(I18NUserUtil.getMsg("java.LDAPLoginModule.Invalid_loginNamepassword"));
								else {
									continue;
								}
							}
							if (context != null) {
								context.close();
								break;
							}

						}	
					}
				}		
			}

		} 

		// Still null here means no server accepted the bind.
		if(context==null){
			throw new LoginException(I18NUserUtil.getMsg("java.LDAPLoginModule.Invalid_loginNamepassword"));
		}               
	}

	/**
	 * Passes an empty domain name to the four-argument overload.
	 */
	public boolean authenticateUser(String username, String inputPassword,String service) {
		return authenticateUser(username, inputPassword, service, "");
	}

	/**
	 * True exactly when createLdapInitContext returns; any exception, LoginException included, is
	 * logged and gives false.
	 */
	public boolean authenticateUser(String username, String inputPassword,String service, String domainName) {
		try {
			createLdapInitContext(username, inputPassword, domainName);
			return true;
		}
		catch (NamingException e) {
			e.printStackTrace();
			logger.log(Level.INFO, "Failed to validate password ", e);  // No I18N
		}
		catch (Exception ex) {
			ex.printStackTrace();
			logger.log(Level.INFO, "Failed to validate password ", ex);  // No I18N
		}
		return false;
	}


}
