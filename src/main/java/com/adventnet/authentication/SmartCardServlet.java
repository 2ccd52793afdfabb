/*
 * Handles smart-card (client certificate) logins: service reads the certificate chain from the
 * request, pulls a configured subject attribute out of each certificate, maps that value to a user
 * through AD, LDAP or manual mappings, optionally runs an OCSP check, and lets the matching
 * authentication call return a reason code. Code 1 stores the login details in session and
 * includes the login page with smartcard=true, while failures set SMARTCARDDENIED and most of them
 * go through smartCardFailureRedirect, which answers 401 with the login page and a refresh to it.
 * generateSmartCardScript emits the nonce-tagged script that sends a login page either to
 * /smartcard or onward with smartcard=true, and emits nothing once SMARTCARDFAILED is set in
 * session.
 */
package com.adventnet.authentication;

import com.adventnet.authentication.util.AuthTokenUtil;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.SmartCardUtils;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.security.PMPSecurityUtil;
import com.adventnet.passtrix.utils.ConcurrentLoginUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import com.adventnet.passtrix.utils.UserUtils;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.x500.X500Principal;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.tomcat.util.descriptor.web.LoginConfig;

/**
 * Keeps no per-request fields; each request's progress lives in locals of service and in session
 * attributes.
 */
public class SmartCardServlet extends HttpServlet
{
	private static Logger log = Logger
			.getLogger(SmartCardServlet.class.getName());
        /**
         * Used whenever the session holds no LoginConfig or that config has no login page; every
         * include and refresh target goes through getLoginPageSafe.
         */
        private static final String DEFAULT_LOGIN_PAGE = "/login/login.jsp";
        
        /**
         * Picks the configured login page, falling back to DEFAULT_LOGIN_PAGE, so a null config
         * from the session never gives a null dispatch path.
         */
        private static String getLoginPageSafe(LoginConfig config){
            return config != null && config.getLoginPage() != null ? config.getLoginPage(): DEFAULT_LOGIN_PAGE; 
        }
        
	public void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException
	{
		// Read before the try so every failure path, including the outer catch, can still resolve
		// the login page; it may be null.
		LoginConfig config = (LoginConfig) PasstrixliteUtil.getSessionCollectionTypeAttribute(request, "LoginConfig");
		String ip = null;
		String attValue = null;
		// Empty rather than null: certAttribute can be tested without a null check, and the
		// mapping fields stay non-null, so the lookups below are still attempted with an empty
		// mapping when none is configured.
		String certAttribute = "";
		String userMappingManual = "";
		String userMappingAD = "";
		String userMappingLDAP = "";
		String userName = "";
		String ocspServerName = null;
		long ocspServerPort = 0;
		// userId and auditReasonType carry across loop iterations; auditReasonType holds the
		// authentication result, where 0 means no user was authenticated, 1 success and 2, 3 or 4
		// specific failures handled after the loop.
		long userId = 0;
		int auditReasonType = 0;
		try
		{
			// Also copied into ip so the outer catch, which cannot see this local, can still audit
			// the client address.
			String ipAddress = ClientUtil.getRemoteHost(request);
			ArrayList certUserMapping = SmartCardUtils.getCertUserMapping();
			log.log(Level.FINER,"UserMapping :::  {0}",certUserMapping);
                        // The mapping list is positional: index 0 is the certificate attribute to
                        // read, 1 the manual mapping, 2 the AD mapping and 3 the LDAP mapping, as
                        // shown by where each is passed below.
                        if (certUserMapping != null && !certUserMapping.isEmpty()) {
                    certAttribute = (String) certUserMapping.get(0);
                    userMappingManual = (String) certUserMapping.get(1);
                    userMappingAD = (String) certUserMapping.get(2);
                    userMappingLDAP = (String) certUserMapping.get(3);
                         }
                        // Index 0 holds the server name and index 1 a Long port; a null port
                        // leaves ocspServerPort at 0.
                        ArrayList ocspDetails = SmartCardUtils.getOCSPDetails();
                        if(ocspDetails != null && !ocspDetails.isEmpty()){
                         ocspServerName = (String) ocspDetails.get(0);
                          if(ocspDetails.get(1) != null){
                         ocspServerPort =  (Long) ocspDetails.get(1);
                          }
			}	
			ip = ipAddress;
			X509Certificate certificate = null;
			// Standard servlet attribute holding the client certificate chain from the TLS
			// handshake; it is null when the client sent no certificate, which leads to the else
			// branch below.
			X509Certificate [] certArray = 
				(X509Certificate[])request.getAttribute("javax.servlet.request.X509Certificate");
			if(certArray!=null)
			{		
				// Certificates are tried in order until one maps to a user, which breaks out of
				// the loop, so later certificates are then ignored.
				for(int i=0;i<certArray.length;i++)
				{
					 certificate = certArray[i];
					 try
				        {
						 // Names starting with SAN select a subject alternative name entry, which
						 // getSANValue picks from the name collection according to the configured
						 // attribute.
						 if(certAttribute.startsWith("SAN"))
						 {					 
							 Collection col = certificate.getSubjectAlternativeNames();
							 attValue = SmartCardUtils.getSANValue(col,certAttribute);								 
						 }
						 else if(certAttribute.equalsIgnoreCase("CommonName"))
						 {			
							String cert=certificate.getSubjectX500Principal().getName();
							attValue = PMPAPIUtils.getCertCN(cert); 
 							log.log(Level.FINER,"CN in the Certificate:::");
						 }
						 else if(certAttribute.equalsIgnoreCase("emailaddress") || certAttribute.indexOf("email") > 0)
						 {  
							String cert= certificate.getSubjectX500Principal().getName(X500Principal.RFC2253, Collections.singletonMap("1.2.840.113549.1.9.1", "E"));
							int index = cert.indexOf("E=");
							cert = cert.substring(index);
							index = cert.indexOf(","); 
							if(index < 0) index = cert.length();
							attValue = cert.substring(2,index); 
 							log.log(Level.FINER,"EMAIL in the Certificate:::");
						 }
                                                  else if(certAttribute.equals("DN") || (certAttribute.toLowerCase()).indexOf("distinguished") != -1)
                                                  {
                                                    // The whole subject in RFC 2253 form is the value to
                                                    // match.
                                                    attValue = certificate.getSubjectX500Principal().getName();
 							log.log(Level.FINER,"DN in the Certificate:::");
                                                   }
						 else if(("uid").equals(certAttribute.toLowerCase()))
						 {

							// The search below uses certAttribute in its configured case, so that
							// case must match the subject even though the branch test ignores
							// case. For a subject such as UID=jdoe, CN=John Doe: index 0, the
							// comma at 8 cuts it to UID=jdoe, and the split gives jdoe.
							String subject = certificate.getSubjectX500Principal().toString(); 
							int index = -1;
							if(subject!=null)
							{
								index = subject.indexOf(certAttribute);	
								log.log(Level.FINER,"Index of the certificate attribute::::{0}", index);
							}
                                                                         
							// A missing attribute leaves attValue as it was; a segment without =
							// makes sNumber[1] throw, which the inner catch turns into a failure.
							if(index>=0)
							{
								subject = subject.substring(index);
								index = subject.indexOf(",");
								log.log(Level.FINER,"Index of the subject end ::::{0}", index);
								if(index < 0) index = subject.length();
								subject = subject.substring(0,index);
								String[] sNumber= subject.split("=");
 							    	attValue = sNumber[1].trim();
							}
						 }
						else
						{
							// Any other configured name is searched for literally in the subject,
							// and the value is the text after the first = up to the next comma,
							// trimmed, as in the uid branch.
							String subject = certificate.getSubjectX500Principal().toString(); 
							log.log(Level.FINER,"Subject of the certificate::::");
							int index = -1;
                                                                         if(subject!=null)
                                                                         {
                                                                          index = subject.indexOf(certAttribute);	
								log.log(Level.FINER,"Index of the certificate attribute::::{0}", index);
                                                                             }
							if(index>=0)
							{
							subject = subject.substring(index);
							log.log(Level.FINER,"From certificate attribute till the end of subject::::");
							index = subject.indexOf(",");
							if(index < 0) index = subject.length();
							subject = subject.substring(0,index);
							log.log(Level.FINER,"Certificate Attribute::::");
							String[] sNumber= subject.split("=");
 						    	        attValue = sNumber[1].trim();
							log.log(Level.FINER,"Custom attribute fetched from the certificate:::");
                                                       }
						}
						 // First pass, used only for the active-user check. AD is tried first,
						 // then LDAP and manual while no user has been resolved.
						 if(userMappingAD != null && auditReasonType == 0 && attValue != null)
						 {
						    // Flag 1 selects the AD mapping and 2 the LDAP one in
						    // getSmartCardUserId; the id found here feeds only the active-user
						    // check and is overwritten by the second pass.
						    userId = SmartCardUtils.getSmartCardUserId(userMappingAD,attValue,1);
						 }				
						 if(userId <= 0 && userMappingLDAP != null && auditReasonType == 0 && attValue != null)
						 {			
							userId = SmartCardUtils.getSmartCardUserId(userMappingLDAP,attValue,2);				
						 }
						if(userId <= 0 && userMappingManual != null && auditReasonType == 0 && attValue != null)
						{
							userId = SmartCardUtils.getLocalSmartCardUserId(userMappingManual,attValue);
						}
						log.log(Level.FINER,"User Id   :::  {0}",userId);
				       // Checked only when a user was resolved. An inactive result ends the
				       // request with the disabled-account message.
				       if(userId > 0 && !(UserUtils.isActiveUser(Long.valueOf(userId)))){
                                    			// Ends the request before OCSP and before any
                                    			// authentication call, with its own session flags
                                    			// and the disabled-account message instead of the
                                    			// default failure text.
                                    			userName = PMPUtils.getUserName(userId);
                                                log.log(Level.INFO,"User Account Locked for user");
                                                PasstrixliteUtil.setSessionDataTypeAttribute(request, "SMARTCARDDENIED","true");   
                                                request.setAttribute("LoginError","true");
                                                PasstrixliteUtil.setSessionDataTypeAttribute(request, "UserLoginDisabled","true");
                                                smartCardFailureRedirect(config, request,response,I18NUserUtil.getMsg("jsp.login.user.disabled.errorMsg"));
                                                return;
                                            }
						// A null value fails the request only on the last certificate; earlier
						// ones reach the continue below, which skips the OCSP check and the
						// lookups for that certificate.
						if((attValue == null) && (i == certArray.length-1))
						{
							PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),"N/A",ipAddress, AuditConstants.userAuthenticationFailed, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.SmartCardServlet.Unable_to_retrieve_value_of_attribute",new String[]{certAttribute}));
 							log.log(Level.FINER,"Unable to retrieve value of attribute {0} from the certificate",certAttribute);
							PasstrixliteUtil.setSessionDataTypeAttribute(request, "SMARTCARDDENIED","true");
							smartCardFailureRedirect(config, request,response);
							return;
						}
						if(attValue == null)
						{
						continue;
						}
	                                        }
					 catch(Exception e)
					 {
						// Any exception while reading the attribute or during the first-pass
						// lookups is treated as an unreadable attribute and ends the request.
						PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),"N/A",ipAddress, AuditConstants.userAuthenticationFailed, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.SmartCardServlet.Unable_to_retrieve_value_of_attribute",new String[]{certAttribute}));
						 log.log(Level.FINER,"Unable to get value of attribute {0} from the certificate",certAttribute);
						PasstrixliteUtil.setSessionDataTypeAttribute(request, "SMARTCARDDENIED","true");
						smartCardFailureRedirect(config, request,response);
						e.printStackTrace();
						return;
					 }
					// Runs per certificate, only when the system property is exactly true, and
					// after attValue is known so the audit entry can name it.
					if("true".equals(PasstrixliteUtil.getSystemProperty("ocsp.check")))
					 {
					 try
					 {
                                           String ocspMessage= PMPAPIUtils.ocspValidate(certificate);
					  // Any message other than SUCCESS is stored via setErrorMessage with an ERROR
					  // prefix and marks OCSP=fail in session; a null message makes equals throw,
					  // and the catch below fails the request the same way.
					  if(!ocspMessage.equals("SUCCESS"))
					  {
                                             PMPAPIUtils.setErrorMessage("ERROR: "+ocspMessage);
                                             PersistenceHandler.userAudit(attValue,"N/A",ipAddress, AuditConstants.userAuthenticationFailed, I18NUtil.getMsg("java.SmartCardServlet.OCSP_Check_Failed"));
						 log.log(Level.FINER,"OCSP check failed");
						PasstrixliteUtil.setSessionDataTypeAttribute(request, "SMARTCARDDENIED","true");
						PasstrixliteUtil.setSessionDataTypeAttribute(request, "OCSP", "fail");
						smartCardFailureRedirect(config, request,response);
						return;
					 }
					}
						catch(Exception e)
						{
						PersistenceHandler.userAudit(attValue,"N/A",ipAddress, AuditConstants.userAuthenticationFailed, I18NUtil.getMsg("java.SmartCardServlet.OCSP_Check_Failed"));
						 log.log(Level.FINER,"OCSP check failed");
						PasstrixliteUtil.setSessionDataTypeAttribute(request, "SMARTCARDDENIED","true");
						PasstrixliteUtil.setSessionDataTypeAttribute(request, "OCSP", "fail");
						smartCardFailureRedirect(config, request,response);
						e.printStackTrace();
						return;
					}
					}
					log.log(Level.FINER,"Value got from the certificate :::");
					// Second pass: each source is tried again and, on the first positive id, the
					// matching authentication call checks the certificate against that user and
					// returns the reason code; break then leaves the loop.
					if(userMappingAD != null && auditReasonType == 0 && attValue != null)
					{
					    	userId = SmartCardUtils.getSmartCardUserId(userMappingAD,attValue,1);
						log.log(Level.FINER,"User Id   :::  {0}",userId);
						if(userId > 0)
						{
					    			auditReasonType = SmartCardUtils.smartCardADAuthentication(userId,certificate);
								 userName = PMPUtils.getUserName(userId);
							break;
						}
					}
					if(userMappingLDAP != null && auditReasonType == 0 && attValue != null)
					{
					    	// Reached only when the AD lookup found no user; the LDAP result
					    	// replaces userId.
					    	userId = SmartCardUtils.getSmartCardUserId(userMappingLDAP,attValue,2);
						log.log(Level.FINER,"User Id   :::  {0}",userId);
						if(userId > 0)
						{
					    			auditReasonType = SmartCardUtils.smartCardLDAPAuthentication(userId,certificate);
								 userName = PMPUtils.getUserName(userId);
							break;
						}
					}
					if(userMappingManual != null && auditReasonType == 0 && attValue != null)
					{
						userId = SmartCardUtils.getLocalSmartCardUserId(userMappingManual,attValue);
						log.log(Level.FINER,"User Id   :::  {0}",userId);
						if(userId > 0)
						{
					    			auditReasonType = SmartCardUtils.smartCardLocalAuthentication(userId,certificate);
								 userName = PMPUtils.getUserName(userId);
							break;
						}
					}
				}
			}
			else
			{
				// Without a client certificate both schemes are handled the same way: the login
				// page is included with SMARTCARDDENIED set, with no 401 status and no audit
				// entry.
				if("https".equals(request.getScheme()))
				{
				PasstrixliteUtil.setSessionDataTypeAttribute(request, "SMARTCARDDENIED","true");
                                RequestDispatcher requestDispatcher = request.getRequestDispatcher(getLoginPageSafe(config)); 
                                requestDispatcher.include(request,response);
				return;
				}
				else
				{
				PasstrixliteUtil.setSessionDataTypeAttribute(request, "SMARTCARDDENIED","true");
                                RequestDispatcher requestDispatcher = request.getRequestDispatcher(getLoginPageSafe(config)); 
                                requestDispatcher.include(request,response);
				return;
				}
			}
			// 0 here means no certificate led to an authenticated user, because no mapping
			// matched, no value was read, or the certificate array was empty.
			if(auditReasonType == 0)
			{
				PasstrixliteUtil.setSessionDataTypeAttribute(request, "SMARTCARDDENIED","true");
				PersistenceHandler.userAudit(attValue,"N/A",ipAddress, AuditConstants.userAuthenticationFailed, I18NUtil.getMsg("java.SmartCardServlet.No_User_Found_SmartCard"));
 				log.log(Level.FINER,"No User found in PMP");
				smartCardFailureRedirect(config, request,response);
				return;
			}
			else if(auditReasonType > 1)
			{
				// Codes 2 to 4 are audited with their own message against userName; any other code
				// above 1 is denied without an audit entry.
				PasstrixliteUtil.setSessionDataTypeAttribute(request, "SMARTCARDDENIED","true");
				switch (auditReasonType)
				{
					case 4:
					{
 						log.log(Level.FINER,"No Certificate found in PMP for this user");
						PersistenceHandler.userAudit(userName,"N/A",ipAddress, AuditConstants.userAuthenticationFailed, I18NUtil.getMsg("java.SmartCardServlet.No_certificate_found_in_PMP_for_this_user"));
						break;
					}
					case 3:
					{
 						log.log(Level.FINER,"Unable to retrieve certificate with {0} attribute",SmartCardUtils.getADUserCertAttribute());
						PersistenceHandler.userAudit(userName,"N/A",ipAddress, AuditConstants.userAuthenticationFailed, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.SmartCardServlet.Unable_to_retrieve_certificate_with",new String[]{SmartCardUtils.getADUserCertAttribute()}));
						break;
					}
					case 2:
					{
						PersistenceHandler.userAudit(userName,"N/A",ipAddress, AuditConstants.userAuthenticationFailed, I18NUtil.getMsg("java.SmartCardServlet.Certificate_mismatch"));
 						log.log(Level.FINER,"Certificate Mismatch");
						break;
					}
					default:
						break;
				}
				smartCardFailureRedirect(config, request,response);
				return;
			}
			else if(auditReasonType == 1)
			{
                        try{
                            // A name like CORP\jdoe yields domainName CORP; a name without a
                            // backslash, or one starting with it, leaves domainName null.
                            int domainIndex = userName.indexOf("\\");
        			String domainName = null;
				String customDomainName = ResourceUtils.getUserDomainName(Long.valueOf(userId));
				String url = null;
        			if(domainIndex > 0)
        			{
		        		domainName = userName.substring(0,userName.indexOf("\\"));
        			}
				
                                try{
                                    // Throws when the concurrent-login rule blocks this user,
                                    // which becomes a denied login here instead of reaching the
                                    // catch below.
                                    ConcurrentLoginUtil.checkConcurrentLogin(userId, request);
                                   }
				catch(Exception cle){
				    log.log(Level.INFO,"SmartCardServlet: Concurrent login blocked for user: {0} ",userName);
				PersistenceHandler.userAudit(userName,"N/A",ipAddress, AuditConstants.userAuthenticationFailed, I18NUtil.getMsg("java.login.concurrent.session.restricted"));
				PasstrixliteUtil.setSessionDataTypeAttribute(request, "SMARTCARDDENIED","true");
				smartCardFailureRedirect(config, request,response);
				return;
				}
				// The identity, domain, rule name and login markers are stored in session before
				// the two-factor check below, so they are set whether or not two-factor
				// authentication is enabled.
				PasstrixliteUtil.setSessionDataTypeAttribute(request, "SmartCardUserName", userName);
				request.setAttribute("domainName",domainName);
				PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMPCustomDomainName", customDomainName);
				PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_AUTHRULE_NAME", "SmartCardAuthenticator");
				PasstrixliteUtil.setSessionDataTypeAttribute(request, "smartcard", "true");
				PasstrixliteUtil.setSessionDataTypeAttribute(request, "j_username", userName);
				PasstrixliteUtil.setSessionDataTypeAttribute(request, "domainName" , domainName);
                    		PasstrixliteUtil.setSessionDataTypeAttribute(request, "login_status", "success");
				if(MSPUtil.isMSPEnabled){
				String organizationId = null;
				// The organization name comes from the ORGN_NAME parameter, falling back to the
				// ORGNAME session value; if it is not valid or has no id, SETORGVALUESINCOOKIE is
				// stored as null.
				String orgUrlName = request.getParameter("ORGN_NAME");
				if(orgUrlName == null){
					orgUrlName = (String) PasstrixliteUtil.getSessionDataTypeAttribute(request, "ORGNAME");
				}
				if(MSPUtil.isValid(orgUrlName)){
					Long orgId = OrganizationUtil.getInstance().getOrganizationId(orgUrlName);
					if(orgId!=null&&!orgId.equals("")){
					organizationId = String.valueOf(orgId);
				}
				}
				PasstrixliteUtil.setSessionDataTypeAttribute(request, "SETORGVALUESINCOOKIE", organizationId);
			    }
					// The smart card login is marked successful and a temporary token added to the
					// response only when two-factor authentication is not enabled globally.
					if(!TwoFactorAuthUtils.isTwoFactorEnabledGlobaly()){
						PasstrixliteUtil.setSessionDataTypeAttribute(request, "SMARTCARDAUTH", "success");
						AuthTokenUtil.addTempToken(request, response);
					}

			 // Include merges this query string into the request parameters, so the included login
			 // page sees smartcard=true and, when set, domainName.
			 if(domainName != null){
                                    url = getLoginPageSafe(config) + "?smartcard=true&domainName=" + domainName;
			     }
			 else{
					   url = getLoginPageSafe(config) + "?smartcard=true";
			     }
			    RequestDispatcher rd = request.getRequestDispatcher(url);
                            rd.include(request,response);
			    return;
                      }
                     catch(Exception exp){
                             // Any failure in the success path also sets SMARTCARDFAILED, which
                             // makes generateSmartCardScript return an empty string, besides the
                             // usual denied flag.
                             PasstrixliteUtil.setSessionDataTypeAttribute(request, "SMARTCARDFAILED","true");
                             PasstrixliteUtil.setSessionDataTypeAttribute(request, "SMARTCARDLOGIN", "failed");
                             PasstrixliteUtil.setSessionDataTypeAttribute(request, "SMARTCARDDENIED","true");
                             PersistenceHandler.userAudit(userName, "N/A", ipAddress, AuditConstants.userAuthenticationFailed,I18NUtil.getMsg("java.SmartCardServlet.Smart_Card_Authentication_Failed"));
                             smartCardFailureRedirect(config, request,response);
                             exp.printStackTrace();
                             return;
                       }
			}
		}
		catch(Exception e)
		{
                    // The outer catch covers everything above, including the mapping and OCSP
                    // detail lookups; if even the failure response throws, the exception is only
                    // printed.
                    try{
			PasstrixliteUtil.setSessionDataTypeAttribute(request, "SMARTCARDLOGIN", "failed");
		PasstrixliteUtil.setSessionDataTypeAttribute(request, "SMARTCARDDENIED","true");
				PersistenceHandler.userAudit(attValue,"N/A",ip, AuditConstants.userAuthenticationFailed, I18NUtil.getMsg("java.SmartCardServlet.Smart_Card_Authentication_Failed"));
			smartCardFailureRedirect(config, request,response);
			e.printStackTrace();
			return;
                   }
			catch(Exception ex)
			{
				ex.printStackTrace();
				return;
			}
		}
	}
	/**
	 * Supplies the default failure message for callers that have none.
	 */
	public static void smartCardFailureRedirect(LoginConfig config, HttpServletRequest request,HttpServletResponse response) throws Exception
	{
		smartCardFailureRedirect(config, request,response,I18NUtil.getMsg("java.smartcard.auth.fail.message"));
	}
	public static void smartCardFailureRedirect(LoginConfig config, HttpServletRequest request,HttpServletResponse response,String message) throws Exception
	{ 
                // Answers 401 and includes the login page inside the head, followed by a noscript
                // meta refresh to the login page; message goes into both the title and the body,
                // and flushBuffer commits the response at the end.
                String URL = getLoginPageSafe(config);
                response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		java.io.PrintWriter out = response.getWriter();
		out.println("<html>");
		out.println("<head>");
		out.println("<title>"+message+"</title>");
                RequestDispatcher requestDispatcher = request.getRequestDispatcher(getLoginPageSafe(config)); 
                requestDispatcher.include(request,response);
		out.println("<noscript>");
		out
		.println("<meta http-equiv=\"Refresh\" content=\"0; URL="+URL.toString()+"\">");
		out.println("</noscript>");
		out.println("</head>");
		out.println("<body>");
		out.println(message+"");
		out.println("</body>");
		out.println("</html>");
		response.flushBuffer();
	}
        /**
         * Builds the script a login page can emit for smart card login: without smartcard=true it
         * points the browser at /smartcard with redirectURL naming the next handler, and with it
         * the browser goes to that handler directly. The nonce from getNonceValue lets the inline
         * script run under a nonce-based content security policy.
         */
        public static String generateSmartCardScript(HttpServletRequest request, boolean isTwoFactorLoginPage) throws Exception{
            // two_factor_auth replaces the default handler whenever two-factor authentication is
            // enabled globally.
            String lurl="AuthenticationHandler";
            if (TwoFactorAuthUtils.isTwoFactorEnabledGlobaly()) {
                lurl = "two_factor_auth";
            }
            StringBuilder returnString = new StringBuilder();

               // Checked first so a failed smart card attempt emits no further redirect and the
               // page shows no smart card script.
               if("true".equals(PasstrixliteUtil.getSessionDataTypeAttribute(request,"SMARTCARDFAILED"))){
                 return "";
               }
              else if("true".equals(request.getParameter("smartcard"))){
                     // The domain written into the URL is the custom domain stored in session by
                     // service, not the domainName parameter; it is URL-encoded and then
                     // JavaScript-escaped because it goes inside a single-quoted string.
                     String domainName = request.getParameter("domainName");
                     String customDomainName = (String)PasstrixliteUtil.getSessionDataTypeAttribute(request, "PMPCustomDomainName");
                     domainName = customDomainName;
                     if(domainName != null){
                       returnString.append("<script nonce='"+PMPSecurityUtil.getNonceValue(request)+"'>location.href='/"+lurl+"?smartcard=true&domainName="+PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeURL(domainName))+"';</script>");
                   }
                  else{
                        returnString.append("<script nonce='"+PMPSecurityUtil.getNonceValue(request)+"'>location.href='/"+lurl+"?smartcard=true';</script>");
                       }
            }
            else{
                // Example with two-factor authentication off: the script sets location.href to
                // /smartcard?redirectURL=AuthenticationHandler.
                returnString.append("<script nonce='"+PMPSecurityUtil.getNonceValue(request)+"'>location.href='/smartcard?redirectURL="+lurl+"';</script>");
            }
               return returnString.toString();
        }
}
