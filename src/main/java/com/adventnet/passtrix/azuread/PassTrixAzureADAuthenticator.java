/*
 * Authenticates a login against Azure AD in place of the inherited authenticator, using the
 * inherited request, loginName, password and serviceName fields. authenticate() first resolves the
 * organization in MSP mode into PMPThreadLocal. It then rejects inactive users and applies the
 * captcha step after repeated failures. Next it either hands off to the superclass or calls the
 * five-argument overload. The overload reads the user's Azure AD configuration rows and checks the
 * credentials either directly with the user's token or through Microsoft Graph with app
 * credentials. On success the caller updates the trust score, runs the concurrent-login check,
 * sets the login flag and clears the IP's attempt record.
 */
package com.adventnet.passtrix.azuread;

import com.adventnet.authentication.lm.Authenticator;
import com.adventnet.authentication.util.AuthDBUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPCaptchaUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.utils.ConcurrentLoginUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.UserUtils;
import com.adventnet.passtrix.zerotrust.ZeroTrustUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.login.LoginException;

public class PassTrixAzureADAuthenticator extends Authenticator
{

	private static Logger log = Logger.getLogger(PassTrixAzureADAuthenticator.class.getName());
	
    public PassTrixAzureADAuthenticator()
    {
        super();
    }

    @Override
    public boolean authenticate() throws LoginException
    {
		boolean isAuthenticated = false;
		Long orgId = null;
		String orgLoginUrlName = request.getParameter("ORGN_NAME");
		String authRuleName = request.getParameter("AUTHRULE_NAME");
		String domainName = request.getParameter("pmp_domainName");
		// The rule name is stored before any check, so it is in the session even when a later step
		// returns false or throws.
		PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_AUTHRULE_NAME", authRuleName);
		String  organizationId = null;
		if ( MSPUtil.isMSPEnabled ){
			// The request parameter wins; the orgName header is only a fallback when the parameter
			// is absent.
			if(orgLoginUrlName == null) {
				orgLoginUrlName = request.getHeader("orgName");
			}
			
			log.finest("PassTrixAzureADAuthenticator: ORGNAME recieved from login request is : "+orgLoginUrlName);
			
			// If the name is not valid, organizationId stays null and a null organization is put
			// in the thread local.
			if(MSPUtil.isValid(orgLoginUrlName)) {
				orgId = OrganizationUtil.getInstance().getOrganizationId(orgLoginUrlName);
				if( orgId == null || orgId.equals("") ) {
					log.info("PassTrixAzureADAuthenticator: INVALID ORGANIZATION NAME PASSED - Hence authenticate made false");
					return false;
				}
				organizationId = String.valueOf(orgId);
			}
			// This must run before the userId lookup below, which reads the organization back from
			// the thread local.
			PMPThreadLocal.setOrganization(organizationId);
			PMPThreadLocal.setIsClientCall("true");
			PMPThreadLocal.setSkipOrganizationFilter("false");
		}

		Long userId = MSPUtil.getUserId(loginName,MSPUtil.getOrgIdLongFromThreadLocal());
		// Inactive users are rejected before the captcha or credential checks, and the session
		// gets the UserLoginDisabled flag.
		if (!UserUtils.isActiveUser(userId)) {
			log.info("Access Denied. Account locked by admin for user :- " + loginName);
			PasstrixliteUtil.setSessionDataTypeAttribute(request, "UserLoginDisabled", "true");
			throw new LoginException(I18NUtil.getMsg("jsp.login.user.disabled.errorMsg"));
		}

		String ipAddress = ClientUtil.getRemoteIPAddress(request);
		Long noOfAttempt = PMPCaptchaUtil.getNoOfAttempt(ipAddress);
		long noOfAttemptCount = 0;
		// A null count means no recorded attempts and is treated as zero.
		if (noOfAttempt != null) {
			noOfAttemptCount = noOfAttempt.longValue();
		}
		// captcha is enforced after repeated failed attempts from the same IP
		if (noOfAttemptCount >= 5L) {
			boolean passedCaptcha = false;
			try {
				// An exception during validation leaves passedCaptcha false, so it counts as a
				// failed captcha.
				passedCaptcha = PMPCaptchaUtil.validateCaptcha(request, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			PMPCaptchaUtil.doCaptchaRelatedStuffs(passedCaptcha, request, loginName);
		}
		
		PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_AUTHRULE_NAME", authRuleName);
		// The match ignores case, so "authenticator" also skips Azure AD and uses the inherited
		// check.
		if(authRuleName != null && authRuleName.equalsIgnoreCase("Authenticator") ) {
			PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_AUTHRULE_NAME", authRuleName);
			return super.authenticate();
		} else {
			try {
				// orgId is null here when MSP is off or the name failed isValid; the overload then
				// tries ORGN_NAME again.
				if(authenticate(loginName, password, serviceName, orgId, domainName)) {
					isAuthenticated = true;				
					// A trust score failure is only logged, so it never blocks a login that
					// already succeeded.
					try {
						if(FeatureEditionMapper.isPAM()) {
							ZeroTrustUtil.generateUserAuthTrustScore(userId, request);
						}
					}catch(Exception exception) {
						logger.info("PMPAzureAuthenticator:User Trust Score Update failed "); 						
					}
					ConcurrentLoginUtil.checkConcurrentLogin(userId, request);
					
					PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_LOGIN_FLAG", "TRUE");
					
					boolean isTwoFactorEnabledForUser = false;
					try
					{
						isTwoFactorEnabledForUser = TwoFactorAuthUtils.isTwoFactorEnabledForUser(userId);
					}
					catch (Exception e)
					{
						// A failed two-factor lookup becomes a RuntimeException. The catch below
						// turns it into a LoginException even though the credentials were valid.
						throw new RuntimeException(e.getMessage());
					}
					// The IP's attempt record is kept when two-factor is enabled and cleared
					// otherwise.
					if (!isTwoFactorEnabledForUser) {
						PMPCaptchaUtil.removeIPAddress(ClientUtil.getRemoteIPAddress(request));
					}
				}
				else
				{
					PMPCaptchaUtil.captchaCheck(request);
				}
				return isAuthenticated;
			} catch (Exception ex) {
				// Every exception, including a LoginException from the overload, also goes through
				// captchaCheck before it is rethrown with its cause.
				PMPCaptchaUtil.captchaCheck(request);
				log.log(Level.SEVERE, "Exception occurred Azure AD Authentication");
				LoginException le = new LoginException(ex.getMessage());
				le.initCause(ex);
				throw le;
			}
		}
    }

    /**
     * Returns true only when the Azure AD check passes and a local user with this loginName
     * exists. Any failure surfaces as a LoginException.
     */
    public boolean authenticate(String loginName, String password, String serviceName, Long orgId, String domainName) throws Exception {
    	boolean isAuthenticated = false;
        try 
        {          
			// Sets the inherited accountDO field as a side effect.
			accountDO = AuthDBUtil.getAccountDO(loginName, serviceName, null);
			Long azureId=null;
			// request may be null when this is called directly, so the ORGN_NAME fallback is
			// applied only when one exists.
			if (orgId == null && request!=null) {
				String orgLoginUrlName = request.getParameter("ORGN_NAME");
				orgId = OrganizationUtil.getInstance().getOrganizationId(orgLoginUrlName);
			}
  		    // The user is looked up by name alone, unlike the organization-scoped lookup in
  		    // authenticate().
  		    Long userId = PersistenceHandler.getUserId(loginName);
  		    // Ptrx_AzureADUsers maps the user to an AzureAD_ID, which selects the Ptrx_AzureADInfo
  		    // row holding the app configuration.
  		    DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AzureADUsers", "USERID", userId);
  		    Row row = dataObj.getFirstRow("Ptrx_AzureADUsers");
  		    azureId = (Long) row.get("AzureAD_ID");
  		    DataObject azureInfoObj= PersistenceHandler.getObjects("Ptrx_AzureADInfo","AzureAD_ID", azureId);
  		    Row azureInfoRow = azureInfoObj.getFirstRow("Ptrx_AzureADInfo");
  		    String clientId = (String)azureInfoRow.get("CLIENTID");
  		    Boolean authByUserToken= (Boolean)azureInfoRow.get("AUTHMODE");
  		    String tenetId = (String)azureInfoRow.get("TENEANTID");
  		    // The secret is stored encrypted. This decrypted value may still be replaced by the
  		    // resource account's password below.
  		    String clientSecret = PasstrixCryptoUtil.decrypt((String)azureInfoRow.get("APPCLIENTSECRET"));
  		    long resId=(Long)azureInfoRow.get("RESOURCEID");
  		    long accId=(Long)azureInfoRow.get("ACCOUNTID");
  		  log.log(Level.INFO, "Going to set domainName : " + clientId);
			try {
	            // In token mode, success means authenticateAzureAD returned without throwing,
	            // because the flag is set right after the call.
	            if(authByUserToken) {
			    AzureADUtil.authenticateAzureAD(loginName, password, clientId, domainName);
				isAuthenticated = true;
	            }
	            else {
	            	
	            // app credentials stored as a resource account take precedence over the configured ones
	            if(resId!=0 && accId !=0 ){
	            	// A missing password id keeps the configured secret, but the client and tenant
	            	// ids are still taken from the resource.
	            	Long passwdId = PersistenceHandler.getPasswordId(accId);
					if(passwdId != null)
					{
						clientSecret = PersistenceHandler.getPassword(passwdId);
					}
					clientId =ResourceUtils.getClientId(resId);
					tenetId =ResourceUtils.getTenantId(resId);
	            }
			    	
			    	
			    	if(MicrosoftGraphAuthentication.connectAccountWithUserNameAndPasswordInMicrosoftGraph(tenetId,clientId,clientSecret,loginName,password))
			    	isAuthenticated = true;
			    }
	            // Valid Azure AD credentials still fail when no local user named loginName exists.
	            if(PersistenceHandler.isUserExists(loginName) == false) {
	            	isAuthenticated = false;
	            }
			} catch (Exception exception) {
            	// The message is logged and rethrown here, then wrapped again by the outer catch
            	// with this exception as its cause.
            	log.log(Level.SEVERE, exception.getMessage());
        		throw new LoginException(exception.getMessage());			
			}
	        // Only a successful MSP login with a known orgId stores it in the session under
	        // SETORGVALUESINCOOKIE.
	        if( isAuthenticated && (MSPUtil.isMSPEnabled)){
				if(orgId!=null && request!=null) {
					PasstrixliteUtil.setSessionDataTypeAttribute(request, "SETORGVALUESINCOOKIE", orgId.toString());     
				}
	        } 
        } catch(Exception e) {
        	e.printStackTrace();
        	log.log(Level.SEVERE, "Exception occurred Azure AD Authentication");
    		LoginException loginException = new LoginException(e.getMessage());
    		loginException.initCause(e);
    		throw loginException;
		}
        return isAuthenticated;
    }

   
   
}
