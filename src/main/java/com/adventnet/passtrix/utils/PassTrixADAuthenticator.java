/*
 * Authenticates a login against Active Directory for the servlet login flow. The no-argument
 * authenticate reads the domain, auth rule and, in MSP mode, the organization from the request. It
 * checks that the user is active and asks for a captcha after repeated failures, then delegates to
 * the five-argument authenticate. That method finds the AD server settings, tries the primary and
 * then the secondary domain controllers, and checks account lockout and object GUID. On success
 * the caller sets session flags and a trust score, and clears the IP's failed-attempt record
 * unless two-factor is enabled.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.authentication.PAMException;
import com.adventnet.authentication.lm.ADAuthenticator;
import com.adventnet.authentication.util.AuthDBUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.CppCsharpConnect;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPCaptchaUtil;
import com.adventnet.passtrix.PMPConstants;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProcessUtil;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.zerotrust.ZeroTrustUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.ADAuthenticationUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.login.LoginException;

/**
 * Relies on fields inherited from ADAuthenticator (request, loginName, password, serviceName,
 * accountDO, logger), so the login context must be populated before authenticate() runs.
 */
public class PassTrixADAuthenticator extends ADAuthenticator{

	private static Logger log=Logger.getLogger(PassTrixADAuthenticator.class.getName());

	@Override
	public boolean authenticate() throws LoginException {
		
		String domainName = request.getParameter("domainName");
		String authRuleName = request.getParameter("AUTHRULE_NAME"); 
		
		log.log(Level.INFO, "Going to set domainName : "+domainName);
		String organizationId=null;
		
		// In MSP mode an unknown organization name rejects the login outright, while a missing or
		// invalid name leaves organizationId null and still sets the thread-local values.
		if(MSPUtil.isMSPEnabled) {
			String orgLoginUrlName = request.getParameter("ORGN_NAME");
			log.info("PasstrixADAuthenticator: ORGNAME recieved from login request is : "+orgLoginUrlName);
	
			if( MSPUtil.isValid(orgLoginUrlName) ) {
				
				Long orgId = OrganizationUtil.getInstance().getOrganizationId(orgLoginUrlName);
				if(orgId==null || orgId.equals("")) {
					log.info("PassTrixADAuthenticator: INVALID ORGANIZATION NAME PASSED - Hance authenticate made false");
					return false;
				} else {
					organizationId=String.valueOf(orgId);
				}
			}
			PMPThreadLocal.setOrganization(organizationId);
			PMPThreadLocal.setIsClientCall("true");
			PMPThreadLocal.setSkipOrganizationFilter("false");
		}
		PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_AUTHRULE_NAME", authRuleName);
		
		// getUserId reads the organization from the thread local set above, so this lookup must
		// follow the MSP block; an inactive user gets the UserLoginDisabled session flag and a
		// LoginException.
		Long userId = MSPUtil.getUserId(loginName, MSPUtil.getOrgIdLongFromThreadLocal());
		if (!UserUtils.isActiveUser(userId)){
			log.info("Access Denied. Account locked by admin for user :- "+loginName);
			PasstrixliteUtil.setSessionDataTypeAttribute(request, "UserLoginDisabled", "true");
			throw new LoginException(I18NUtil.getMsg("jsp.login.user.disabled.errorMsg"));
		}
		
		String ipAddress = ClientUtil.getRemoteIPAddress(request);
		// A null attempt count counts as zero. With 5 or more recorded attempts for this IP the
		// captcha is validated, any exception counts as a failed captcha, and the outcome goes to
		// doCaptchaRelatedStuffs.
		Long noOfAttempt = PMPCaptchaUtil.getNoOfAttempt(ipAddress);
		long noOfAttemptCount =0;
		if(noOfAttempt!=null) {
			noOfAttemptCount = (long) noOfAttempt;
		}
		if (noOfAttemptCount >= 5) {
			boolean passedCaptcha = false;
			try {
				passedCaptcha = PMPCaptchaUtil.validateCaptcha(request, null);
			}catch(Exception e) {
				e.printStackTrace();
			}
			PMPCaptchaUtil.doCaptchaRelatedStuffs(passedCaptcha, request, loginName);
		}
		
		// The rule name "Authenticator" (any case) skips AD entirely and uses the inherited local
		// authentication.
		if(authRuleName != null && authRuleName.equalsIgnoreCase("Authenticator")) {
			return super.authenticateLocally();
		}

		String uName = loginName;
		String loginPass = password;
		String service =serviceName; 
		boolean result;
		try
		{
			 // The five-argument overload throws rather than returning false, so reaching the
			 // lines below means AD accepted the user.
			 result = authenticate(uName, loginPass, domainName, service, organizationId);
			 if(!result){
			   return false;
		 }
			ConcurrentLoginUtil.checkConcurrentLogin(userId, request); 
			 try {
				 	// The trust score is only computed for the PAM edition, and a failure is only
				 	// logged, so it never blocks the login.
				 	if(FeatureEditionMapper.isPAM()) { 
				 		ZeroTrustUtil.generateUserAuthTrustScore(userId,request);
				 	}
				 }catch(Exception exception) {
					 log.info("PMPADAuthenticator:User Trust Score Update failed ");
				 }
		 PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_LOGIN_FLAG", "TRUE");
		 
		 boolean isTwoFactorEnabledForUser=false;
		 try{
		  // A failed two-factor lookup becomes a RuntimeException, which the catch below turns
		  // into a LoginException.
		  isTwoFactorEnabledForUser = TwoFactorAuthUtils.isTwoFactorEnabledForUser(userId);
		 }catch(Exception e){
			 throw new RuntimeException(e.getMessage());
		 }
		 // When two-factor is enabled the IP's attempt record is kept, so the count only clears
		 // after a login that needs no second factor.
		 if(!isTwoFactorEnabledForUser){
			PMPCaptchaUtil.removeIPAddress(ClientUtil.getRemoteIPAddress(request));
		 }
		 return result;
		 }
		 catch(Exception e){
			 // Every failure in this block runs captchaCheck and is rethrown as a LoginException
			 // that keeps the original cause.
			 PMPCaptchaUtil.captchaCheck(request);
			logger.log(Level.SEVERE, "Exception occurred AD Authentication");
			LoginException loginException = new LoginException (e.getMessage());
			loginException.initCause(e);
			throw loginException;
		}
	}

	   /**
	    * Delegates using the inherited loginName and domainName fields and no organization.
	    */
	   public boolean authenticate(String uName, String loginPass, String adDomainName, String service) throws LoginException {
	        return authenticate(loginName,loginPass,domainName,service,null);

}
			
	 public boolean authenticate(String uName, String loginPass, String adDomainName, String service, String organizationId) throws LoginException {
		 boolean result = false;
			try {
				
				// The first matching ActiveDirectoryInfo row supplies the primary server, and its
				// AD_ID links to the Ptrx_ActiveDirectoryInfo row holding the secondary servers
				// and the authentication mechanism.
				String domain = OrganizationUtil.getTrimmedDomainName(adDomainName);
				Column column = new Column("ActiveDirectoryInfo", "DEFAULTDOMAIN");
				Criteria criteria = new Criteria(column, domain,0);
				DataObject dataObject = DataAccess.get("ActiveDirectoryInfo", criteria);
				Row row = dataObject.getFirstRow("ActiveDirectoryInfo");
				String serverName = (String)row.get("SERVERNAME");
				if(domain == null){
					domain = (String)row.get("DEFAULTDOMAIN");
				}
				//if domain is not present, the default domain will be returned
				
				Long adId = (Long)row.get("AD_ID");
				
				DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryInfo", "AD_ID", adId);
				row =dataObj.getFirstRow("Ptrx_ActiveDirectoryInfo");
				String secServerName = (String)row.get("SERVERNAME");
				String authMech = (String)row.get("AUTHENTICATION");
				boolean isSSL=false;
				// Only the exact value "SSL" turns on SSL; it also chooses the default probe port
				// in isReachableByPort.
				if(authMech!=null && authMech.equals("SSL"))
					isSSL=true;
				ArrayList list = new ArrayList();
				if(secServerName != null){
					// Secondary servers are a comma-separated list, trimmed and kept in order,
					// e.g. "dc2, dc3" gives [dc2, dc3].
					StringTokenizer st = new StringTokenizer(secServerName, ",");
					while(st.hasMoreElements()){
						String secDc = (String) st.nextElement();
						secDc = secDc.trim();
						list.add(secDc);
					}
				}
				
				String autoImport = null;
				if(request != null)
				{
					 PasstrixliteUtil.getServletContext(request).getInitParameter("AUTO_IMPORT_USER");
				}
				
				if(autoImport == null)
				{
					autoImport = "TRUE";
				}
				
				String dUserName = null;

				if(uName.indexOf("\\") != -1){
					dUserName = uName.substring(uName.indexOf("\\")+1, uName.length());
				}
				else{
					dUserName = uName;
				}				
				
				accountDO = AuthDBUtil.getAccountDO(uName, service, adDomainName);		
				
				boolean isAccountLocked = false;
				boolean isSameObjectGUID = false;
				
				boolean isAuthenticated = false;
				
				ADAuthenticationUtil util = ADAuthenticationUtil.getInstance();
				try{
					
					// isAuthenticated means a reachable server answered and the local account
					// checks passed, even if the credential check itself returned false.
					if(isReachableByPort(serverName, isSSL)){
						result = util.authenticateUserInAD(serverName, domain, dUserName.trim(), loginPass, isSSL);
						if(accountDO == null)
						{
							throw new PAMException(I18NUserUtil.getMsg("java.PassTrixADAuthenticator.Account_DO_fetched_is_null"));
						}
			
						if(!accountDO.containsTable("AaaAccount"))
						{
							throw new LoginException(I18NUserUtil.getMsg("java.PassTrixADAuthenticator.No_such_account_configured_for"));
						}

						isAuthenticated = true;
					}

				}
				catch(Exception ex){
					result = false;
					ex.printStackTrace();
					logger.log(Level.SEVERE, "Exception occurred in Native Authentication using primary server");
				}
				
				// A primary success must also pass the lockout check and the object GUID check
				// before it counts.
				if(result){
					isAccountLocked = getAccountStatus(domain, dUserName.trim());
					if(isAccountLocked){
						result = false;
					}
				}
				
				if(result){
					isSameObjectGUID = ActiveDirectoryUtil.checkObjectGUID(uName, serverName, domain, dUserName.trim(), dUserName.trim(), loginPass, isSSL);
					if(!isSameObjectGUID){
						result = false;
					}
				}
				// Secondaries are only tried when the primary never completed, for example when it
				// was unreachable or threw.
				if(!result && !isAuthenticated)
				{
					//primary server fails, we have to try with secondary servers
					int size = list.size();
					for(int i=0;i<size;i++)
					{
						serverName=(String)list.get(i);
						try{
							
							if(!isAuthenticated && isReachableByPort(serverName, isSSL)){
								result = util.authenticateUserInAD(serverName, domain, dUserName.trim(), loginPass, isSSL);
								if(accountDO == null)
								{
									throw new PAMException(I18NUserUtil.getMsg("java.PassTrixADAuthenticator.Account_DO_fetched_is_null"));
								}
					
								if(!accountDO.containsTable("AaaAccount"))
								{
									throw new LoginException(I18NUserUtil.getMsg("java.PassTrixADAuthenticator.No_such_account_configured_for"));
								}

								isAuthenticated = true;
							}

						}
						catch(Exception secondaryEx)
						{
							result = false;
							secondaryEx.printStackTrace();
							logger.log(Level.SEVERE, "Exception occurred in Native Authentication using secondary server");
						}
						// The first secondary that accepts the credentials ends the loop whatever
						// the lockout or GUID outcome.
						if(result){
							isAccountLocked = getAccountStatus(domain, dUserName.trim());
							if(isAccountLocked){
								result = false;
								break;
							}
							
							isSameObjectGUID = ActiveDirectoryUtil.checkObjectGUID(uName, serverName, domain, dUserName.trim(), dUserName.trim(), loginPass, isSSL);
							if(!isSameObjectGUID){
								result = false;
							}
							break;
						}
						
						// A secondary that answered but rejected the credentials also ends the
						// loop, so the remaining servers are not tried.
						if(isAuthenticated)
						{
							break;
						}
					
					}
				}
	
				if(result) {
					// The organization id goes into the session under SETORGVALUESINCOOKIE only
					// for MSP logins that succeeded and have a request.
					if(MSPUtil.isMSPEnabled && organizationId!=null && request!=null) {
						PasstrixliteUtil.setSessionDataTypeAttribute(request, "SETORGVALUESINCOOKIE",organizationId);
					}
				}
				logger.log(Level.FINE, "Authentication Result for User {0} is {1}",new Object[]{uName,result});
				// A false result becomes a LoginException, and the outer catch wraps it again, so
				// callers never receive false from this method.
				if(!result){
					
					logger.log(Level.SEVERE, "Invalid loginName or password entered by the user");
					throw new LoginException(I18NUserUtil.getMsg("java.LDAPLoginModule.Invalid_loginNamepassword"));
				}
				
				return result;
				
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Exception occurred AD Authentication");
				LoginException le = new LoginException (e.getMessage());
				le.initCause(e);
				throw le;
				
			}
		 }
	 
	
	 
	 
	 /**
	  * Returns true only when the helper's output, trimmed, is exactly "LOCKED". Setting
	  * adauth.skip.checkaccount to true skips the check. Exceptions and Errors from the helper are
	  * logged and treated as not locked.
	  */
	 private boolean getAccountStatus(String domain, String userName) throws Exception{
		 if (Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("adauth.skip.checkaccount", "false"))) {
			 return false;
		 }
		 boolean isAccountLocked = false;
		 String fileName = "CheckAccountLockOut.vbs";
		 int timeout = PMPUtils.getAccountLockOutTimeOut();
		 String filePath = PasstrixliteUtil.getSystemProperty("server.dir")+File.separator+"scripts"+File.separator+fileName;
		 String quotedDomain = quoteArgument(domain);
		 String quotedUserName = quoteArgument(userName);
		 String command = null;
		 if(quotedDomain != null && quotedUserName != null){
			 // For example, a timeout of 30 with domain dom and user u gives: cscript //NoLogo
			 // //T:30 "<server.dir>/scripts/CheckAccountLockOut.vbs" "dom" "u". If either value
			 // fails quoteArgument, no command is built and the script route is skipped.
			 command = "cscript //NoLogo //T:"+timeout+" \""+filePath+"\" "+quotedDomain+" "+quotedUserName;
		 }
		 String result = ""; 
		 try
		{
		if(PMPConstants.dotNetVersion!=""){
		// When the system property is configured the native CppCsharpConnect call is used instead
		// of the script.
		if(ClientUtil.checkAccLockOutConfiguredSystemProp()){
			result = CppCsharpConnect.checkAccountLockOut(domain, userName);
		}else if(command != null){
			result = ProcessUtil.execProcess(new Long(2222), command);
		}
		}
		}
		catch(Exception ex)
		{
			  log.log(Level.INFO, "Exception occured in checkAccountLockOut dll {0}",ex.getMessage());
			}
		catch(Error er)
		{
			log.log(Level.INFO, "Error occured in checkAccountLockOut dll {0}",er.getMessage());
		}
		 if(result != null && (result.trim().equals("LOCKED"))){
			 isAccountLocked = true;
		 }
		 
		 return isAccountLocked;
	 }
	 
	 /**
	  * Returns null for a null value or one containing a double quote or percent sign, so such
	  * values never reach the command line; otherwise wraps the value in double quotes.
	  */
	 private static String quoteArgument(String value){
		 if(value == null || value.indexOf('"') != -1 || value.indexOf('%') != -1){
			 return null;
		 }
		 return "\"" + value + "\"";
	 }
	 
	
	 /**
	  * A blank name returns false at once; otherwise it waits up to 5000 ms for a reply, and any
	  * lookup or probe exception is logged and reported as unreachable.
	  */
	 private boolean isReachable(String serverName) throws Exception{
		 boolean isServerAvailable = false;
		 if(serverName == null || serverName.trim().equals("")){
			 return false;
		 }
		 
		 try{
			 InetAddress address = InetAddress.getByName(serverName);
			 isServerAvailable = address.isReachable(5000);
		 }
		 catch(Exception ex){
			 logger.log(Level.SEVERE, "Exception occurred executing isReachable for host : {0}",serverName);
		 }
		 return isServerAvailable;
	 }
	 private static boolean isReachableByPort(String serverName, boolean isSSL) throws Exception{
		 boolean isServerAvailable = false;
		 Socket socket=null;
		 // The port is 389 by default, or 636 for SSL. The activeDirectry.port property overrides
		 // both, and a non-numeric value throws NumberFormatException to the caller.
		 int serverPort = 389;
		 String adPort = PasstrixliteUtil.getSystemProperty("activeDirectry.port");
		 if(adPort!=null){
			 serverPort = Integer.parseInt(adPort);
		 }else if(isSSL){
		 serverPort = 636;
		 }
		 if(serverName != null && !"".equals(serverName.trim())){
			 try{
				// The socket is only opened to test the connection and is closed at once in the
				// finally block. A connect failure is logged and reported as unreachable.
				socket = new Socket(serverName, serverPort );
				isServerAvailable=socket.isConnected();
			 } catch(Exception ex){
				 log.log(Level.INFO, "Error occured in Socket Connection : "+ex.getMessage(),ex);
			 }finally{
				 if(socket!=null)
					 socket.close();
			 }
		 }
		return isServerAvailable;
	}
}
