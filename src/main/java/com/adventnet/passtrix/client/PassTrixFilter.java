/*
 * Servlet filter that puts each request it receives through a fixed series of gates before passing
 * it down the chain. The gates are blocked-API and agent switches, an app-gateway host check,
 * per-organization IP allow or deny lists, separation of the web and API ports, session-driven
 * redirects for two-factor setup, compulsory password change and the policy page, and a disallowed
 * HTTP method list. Requests that pass get default encoding and content type, re-issued HttpOnly
 * cookies, per-thread state (enterprise or personal mode, SSO id, unpack key) and a session
 * timeout, all read by code further down the chain. The first failing gate ends the request with
 * an error status, a redirect or a forward to 404.jsp. Other exceptions become a ServletException,
 * and the unpack key is cleared on every exit.
 */
package com.adventnet.passtrix.client;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.PersonalUtils;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.appgateway.probe.AppGatewayServerUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.PrivacySettingUtil;
import com.adventnet.passtrix.integrations.ads.ADSFConnector;
import com.adventnet.passtrix.mobileapi.PMPAPIException;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.protocol.ip.internal.IpUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.manageengine.pmp.adsf.PMPCustomSSOAuthenticator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;

public class PassTrixFilter implements Filter{

	private static Logger logger= Logger.getLogger(PassTrixFilter.class.getName());

	/**
	 * Unpacked key stored in the session, set for personal requests.
	 */
	public static ThreadLocal unpackKey = new ThreadLocal();

	public static ThreadLocal ownkeySFZTwo = new ThreadLocal();
	
	/**
	 * Per-thread mode marker that doFilter sets to "Enterprise" or "Personal", depending on
	 * whether the request is outside or inside the personal-passwords area.
	 */
	public static ThreadLocal enterprise = new ThreadLocal();
	
	
	
	//SSO id stored in the session of the current request
	public static ThreadLocal<String> sessionIDSSOFromCookie = new ThreadLocal<String>();

	/**
	 * The default character encoding to set for requests that pass through
	 * this filter.
	 */
	protected String encoding = null;


	/**
	 * The filter configuration object we are associated with.  If this value
	 * is null, this filter instance is not currently configured.
	 */
	protected FilterConfig filterConfig = null;


	/**
	 * The contentType to set for responses that pass through this filter.
	 */
	protected String contentType = null;


	/**
	 * Reads the optional encoding and contentType init parameters; when either is absent it stays
	 * null and doFilter skips that step.
	 */
	public void init(FilterConfig filterConfig) {

		this.filterConfig = filterConfig;
		this.encoding = filterConfig.getInitParameter("encoding");
		this.contentType = filterConfig.getInitParameter("contentType");
		logger.log(Level.FINEST,"PassTrix Filter initialized");
	}

	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException
	{
		// A security provider earlier in the chain flags a failure with this request attribute;
		// the request is aborted before any other check runs.
		if("true".equals(req.getAttribute(AuthorizationUtil.EntityName.SECURITY_EXCEPTION.name))){
			throw new ServletException("Security exception occured in Security provider");
		}

		try
		{
			String url=((HttpServletRequest)req).getRequestURI();
			HttpServletRequest httpReq = (HttpServletRequest)req;
			HttpServletResponse httpRes = (HttpServletResponse)res;

			if(httpReq == null){
				return;
			}
			// The API switch and the agent switch below are static flags, so they apply to every
			// caller, whatever the organization or IP.
			if(url.indexOf("api/json/") !=-1 && PrivacySettingUtil.isAPIBlocked){
				httpRes.sendError(HttpServletResponse.SC_FORBIDDEN, "You do not have permissions to access");
				return;
			}
			if((url.indexOf("/applicationgateway") !=-1) && !AppGatewayServerUtils.validateHostNameForAppGateway(httpReq)){
				httpRes.sendError(HttpServletResponse.SC_FORBIDDEN, "HostName Validation failed,You do not have permissions to access");
				return;
			}
			if(((url.indexOf("/login/AddAgent.jsp") !=-1) || (url.indexOf("/servlet/AgentPasswordResetServlet") !=-1)) && PrivacySettingUtil.isAgentBlocked){
				httpRes.sendError(HttpServletResponse.SC_FORBIDDEN, "You do not have permissions to access");
				return;
			}

			// Theme resources skip the IP restriction; every other URL is checked against the
			// lists chosen by isIPRestricted.
			if(!(url.indexOf("/themes/passtrix") !=-1)){
				if(isIPRestricted(httpReq)){
					httpRes.sendError(HttpServletResponse.SC_FORBIDDEN, "You do not have permissions to access");
					return;
				}	
			}
			
			// An unset port property gives 0. Each check below compares the request port to one
			// configured port, so a server with only one port set enforces only that side.
			int webPort = Integer.parseInt(PasstrixliteUtil.getSystemProperty("web.port", "0"));
			int apiPort = Integer.parseInt(PasstrixliteUtil.getSystemProperty("api.port", "0"));
			int requestPort = httpReq.getServerPort();
			
			if(requestPort == apiPort && url.indexOf("api/json/") == -1) {
				httpRes.sendError(405, "Web Access is not allowed in API port");
				return;
			}
			if(requestPort == webPort && url.indexOf("api/json/") != -1) {
				httpRes.sendError(405, "API Access is not allowed in Web port");
				return;
			}

			/*
			 * TWO FACTOR AUTHENTICATION STEP
			 */
			try{

				// Both flags are cached in the session as the strings "true" or "false"; null
				// means not yet computed, so each lookup runs once per session and later requests
				// only read the cache.
				String isTwoFactorAuthConfigureStepNeeded = (String) PasstrixliteUtil.getSessionDataTypeAttribute(httpReq, "ISTWOFACTORAUTHCONFIGURESTEPNEEDED");
				String isCompulsoryPassChangeNeedForUser= (String) PasstrixliteUtil.getSessionDataTypeAttribute(httpReq,"ISCOMPULSORYPASSCHANGENEEDFORUSER");
				Long userId = PersistenceHandler.getUserId(httpReq);
				// The signed-in user's id, whatever the sign-in, is kept in the session (getUserIdFromSession).
				if(httpReq.getUserPrincipal() != null) PMPUtils.setUserIdFromSession(httpReq, userId);
				if(isTwoFactorAuthConfigureStepNeeded==null && userId!=null){
					isTwoFactorAuthConfigureStepNeeded=TwoFactorAuthUtils.isTwoFactorAuthConfigureStepNeeded(userId, (HttpServletRequest)req)?"true":"false";
					PasstrixliteUtil.setSessionDataTypeAttribute(httpReq,"ISTWOFACTORAUTHCONFIGURESTEPNEEDED", isTwoFactorAuthConfigureStepNeeded);
				}
				// The excluded URLs are the verification page itself, the SAML and logout web APIs
				// and static assets. They let the two-factor page load and work, and without them
				// the redirect would loop.
				if("true".equals(isTwoFactorAuthConfigureStepNeeded)){
					if(!("/VerifyGAuth.cc".equals(url)) &&  !("/webapi/isSAMLEnabled".equals(url)) && !("/webapi/InvalidateSession".equals(url)) && !("/webapi/isSystemPropertyForSamlLogoutRedirectEnabled".equals(url)) && !("/webapi/getSamlLogoutURL".equals(url)) && !("/webapi/VerifyTotp".equals(url)) && !("/webapi/setClientOS".equals(url)) && !url.endsWith(".woff") && !url.endsWith(".js") && !url.endsWith(".png") && !url.endsWith(".gif") && !url.endsWith(".css") && !url.endsWith(".ttf") && !url.endsWith(".ico") && !url.endsWith(".svg") && !url.contains("PMPACContextHelp.ma") && !url.contains("help/")){
						httpRes.sendRedirect("/VerifyGAuth.cc");
						return;
					}

					
				}
					// An expired password is first marked as a compulsory change, so the
					// isCompulsoryPassChangeNeedForUser call that follows sees it and the cached
					// flag becomes "true".
					if(isCompulsoryPassChangeNeedForUser == null && userId!=null){
						
						Boolean isPasswordExpired = PMPUtils.isPasswordExpired(userId);
						
						if(isPasswordExpired)
							{
								ResourceUtils.setCompulsoryPassChange(userId, "PASSWORD_EXPIRED");
							}
						
						isCompulsoryPassChangeNeedForUser = PMPUtils.isCompulsoryPassChangeNeedForUser(userId,(String) PasstrixliteUtil.getSessionDataTypeAttribute(httpReq, "PRIMARY_AUTH_MODE"))?"true":"false";
						
						PasstrixliteUtil.setSessionDataTypeAttribute(httpReq,"ISCOMPULSORYPASSCHANGENEEDFORUSER",isCompulsoryPassChangeNeedForUser);
					}

					// Runs after the two-factor gate, so a user who needs both is sent to
					// two-factor setup first and to the password change on a later request.
					if("true".equals(isCompulsoryPassChangeNeedForUser))
					{
						if(!(url.contains("help/")) && !(url.contains("ACContextHelp.ma")) && !("/webapi/validPasswordBasedOnRule".equals(url)))
						{
							        if(!("/VerifyGAuth.cc".equals(url)) &&  !("/webapi/isSAMLEnabled".equals(url))&& !("/webapi/InvalidateSession".equals(url)) && !("/webapi/isSystemPropertyForSamlLogoutRedirectEnabled".equals(url)) && !("/webapi/getSamlLogoutURL".equals(url)) && !("/ChangeLoginPassword.cc".equals(url))&& !("/webapi/VerifyTotp".equals(url)) && !("/webapi/setClientOS".equals(url)) && !(url.endsWith("/PasswordChangeForm.ma")) && !url.endsWith(".woff") && !url.endsWith(".js") && !url.endsWith(".png") && !url.endsWith(".gif") && !url.endsWith(".css") && !"/jsp/xmlhttp/AjaxResponse.jsp".equals(url) && !url.endsWith(".ttf") && !url.endsWith(".ico") && !url.endsWith(".svg")){
									httpRes.sendRedirect("/ChangeLoginPassword.cc");
									return;
								}
							}
						
					}
					
                    // The session flag is cleared just before the redirect, so the policy page is
                    // forced once per time the flag is set, not on every request.
                    boolean isRedirectToPolicyPage = Boolean.TRUE.equals(httpReq.getSession().getAttribute("IS_REDIRECT_TO_POLICY_PAGE"));

                    if(isRedirectToPolicyPage) {

                        if (!(url.contains("help/")) && !(url.contains("ACContextHelp.ma")) && !("/webapi/validPasswordBasedOnRule".equals(url)))
                        {
                            if (!("/VerifyGAuth.cc".equals(url)) && !("/webapi/isSAMLEnabled".equals(url)) && !("/webapi/InvalidateSession".equals(url)) && !("/webapi/isSystemPropertyForSamlLogoutRedirectEnabled".equals(url)) && !("/webapi/getSamlLogoutURL".equals(url)) && !("/ChangeLoginPassword.cc".equals(url)) && !("/webapi/VerifyTotp".equals(url)) && !("/webapi/setClientOS".equals(url)) && !(url.endsWith("/PasswordChangeForm.do")) && !url.endsWith(".woff") && !url.endsWith(".js") && !url.endsWith(".png") && !url.endsWith(".gif") && !url.endsWith(".css") && !"/jsp/xmlhttp/AjaxResponse.jsp".equals(url) && !url.endsWith(".ttf") && !url.endsWith(".ico") && !url.endsWith(".svg"))
                            {
                                httpReq.getSession().setAttribute("IS_REDIRECT_TO_POLICY_PAGE", false);
                                httpRes.sendRedirect("/LegalAndPolicy.ec");
                                return;
                            }
                        }
                    }
			}catch(Exception e){
				e.printStackTrace();
				if(httpReq.getUserPrincipal() != null){
					throw new ServletException(e);
				}
			}
			/*
			 * CHECK FOR THE HTTP METHOD
			 */
			 String disAlowedMethod = PasstrixliteUtil.getSystemProperty("http.method","").toUpperCase();
			if(disAlowedMethod.indexOf(httpReq.getMethod().toUpperCase())!=-1)
			{
				//HTTP Method is not alowed
				httpRes.sendError(httpRes.SC_METHOD_NOT_ALLOWED, "HTTP method is not allowed");	
				return;
			}			
			if (req instanceof HttpServletRequest && res instanceof HttpServletResponse){
				if (this.encoding != null) {
					req.setCharacterEncoding(encoding);
				}
				if (this.contentType != null) {
					// The configured content type is applied only when nothing has set one yet and
					// the URL is not a static asset. With "text/html" configured, /a.js keeps its
					// own type and /Home.cc gets text/html.
					if(res.getContentType()==null && (!((url.endsWith("gif")) || (url.endsWith("css")) || (url.endsWith("js")) || (url.endsWith("ico"))  || (url.endsWith("jpeg")) || (url.endsWith("jpg")) || (url.endsWith("png")) || (url.endsWith("html")) || (url.endsWith("swf"))|| (url.endsWith("svg")) || (url.endsWith("zip")))))
					{
						res.setContentType(this.contentType);
					}
					res.setCharacterEncoding(encoding);
				}
				
				// Both cookie helpers add headers only when the response already has a SET-COOKIE
				// header. The authkey cookies go only to clients whose user agent is classed as
				// MOBILE.
				setHttpOnlyForSSOCookie(httpReq,httpRes);
				String userAgent = httpReq.getHeader("user-agent");
				if(userAgent !=null){
					String platform = PMPUtils.userAgentPlatform(userAgent);
					if("MOBILE".equals(platform)){
						setHttpOnlyForAuthkeyCookie(httpReq,httpRes);
					}
				}
			}

			// A domain name sent without "@" is swapped for the domain recorded for j_username. A
			// missing domain name stays null and is stored as such.
			if(url.compareTo("/two_factor_auth")==0){
				String userName = httpReq.getParameter("j_username");
				String customDomainName = httpReq.getParameter("domainName");
				if(customDomainName!=null && !customDomainName.contains("@")){
					customDomainName=ResourceUtils.getUserDomainName(userName);	
				}
				PasstrixliteUtil.setSessionDataTypeAttribute(httpReq,"PMPCustomDomainName",customDomainName);
			}
			// Takes API calls other than the logo image, plus every non-static page except the
			// login AjaxResponse.jsp. Static assets skip the SSO, mode and timeout handling below.
			if(url != null && ((url.indexOf("api/json/") != -1 && !url.endsWith("ps_logo.png")) || (!"/login/AjaxResponse.jsp".equals(url) && !url.endsWith("gif") && !url.endsWith("css") && !url.endsWith("ico") && !url.endsWith("jpeg") && !url.endsWith("jpg") && !url.endsWith("png") && !url.endsWith(".svg") && !url.endsWith("js") && !url.endsWith("html") && !url.endsWith("/t"))))
			{
				String SSOFromCookie = (String)PasstrixliteUtil.getSessionDataTypeAttribute((HttpServletRequest)req,"JSESSIONIDSSO");
				if(Roles.FeatureRole.get("ME_Integration").isEditionSupported() && ADSFConnector.meoneAccess.isProductIntegrated(ADSFConnector.meoneAccess.getParentAppName())){

					String adsfUserhashValue = (String) PasstrixliteUtil.getSessionDataTypeAttribute((HttpServletRequest)req,"ADSF_USERHASH_VALUE");
					// The hash is taken from the session when present, otherwise computed from the
					// current credentials; it is saved back to the session only when an SSO id
					// also exists.
					if(adsfUserhashValue==null && PasstrixliteUtil.isCredentialAvailable()){
						String loginName = PasstrixliteUtil.getLoginName();
						adsfUserhashValue = ADSFConnector.meoneAccess.getADSFhashValue(loginName,PasstrixliteUtil.getDomainName(),(HttpServletRequest)req);
					}
					if(SSOFromCookie != null && adsfUserhashValue != null){
						PasstrixliteUtil.setSessionDataTypeAttribute((HttpServletRequest)req,"ADSF_USERHASH_VALUE", adsfUserhashValue);
						ArrayList<HttpSession> sessionList = ADSFConnector.meoneAccess.getSession(adsfUserhashValue);
						if(sessionList != null){
							// Each session registered under the same hash is linked to this
							// request's SSO id, so the integrated product's sessions share one
							// sign-on.
							for(HttpSession s : sessionList){
								PMPCustomSSOAuthenticator.setSessionValue(s.getId(),SSOFromCookie);
							}
						}
					}
				}
				// Stored even when null, so code further down the chain on this thread sees the
				// SSO id of the current request and not one left by an earlier request.
				sessionIDSSOFromCookie.set(SSOFromCookie);
				if(url!=null){
					String selectedIndex=httpReq.getParameter("SELECTEDVIEWIDX");
					String action_source=httpReq.getParameter("ACTION_SOURCE");
					String requestType=httpReq.getParameter("RequestType");
					// Browser extension and cab downloads get an empty content type.
					if(url.endsWith("xpi") || url.indexOf("PMPClient.cab")!=-1){
						res.setContentType("");
					}
					if(!((url.endsWith("gif")) || (url.endsWith("css")) || (url.endsWith("ico"))  || (url.endsWith("jpeg")) || (url.endsWith("jpg")) || (url.endsWith("png")) || (url.endsWith("js")) || (url.endsWith("html"))|| (url.endsWith("swf"))))
					{
						// True for anything outside the personal-passwords area: no personal
						// ACTION_SOURCE, no personal view index, no personal account URL fragments
						// and no personal password retrieval. Those requests run in enterprise
						// mode; the else branch handles personal ones.
						if(!("5".equals(selectedIndex)) && !"Banking".equals(action_source) && !"PersonalTabView".equals(action_source) && !"PersonalRightView".equals(action_source)
								&& !"MailAccount".equals(action_source) && !"WebAccount".equals(action_source) && !"CreditCard".equals(action_source) && !"Contacts".equals(action_source) && !"AddUDFAccounts".equals(action_source) && !((url.endsWith("PasswdRetriveAjaxResponse.jsp")) && "RetrivePersonalPassword".equals(requestType)) && url.indexOf("UDFAccountViewMenu")==-1 &&
								url.indexOf("PersonalRightView")==-1 && url.indexOf("UDFAccountRemoveMenu")==-1 &&  url.indexOf("PassTrixPersonalNavigBar")==-1 && url.indexOf("AddUDFAccounts") ==-1
								&& url.indexOf("ImportUDFAccounts") ==-1 && url.indexOf("UDFAccDetailsDeleteMenu")==-1 && url.indexOf("UDFAccDetailsCustomizeMenu")==-1
								&& url.indexOf("AddMail") ==-1 && url.indexOf("AddBank") ==-1 && url.indexOf("AddCredit") ==-1 && url.indexOf("AddContact") ==-1
								&& url.indexOf("AddUDFAccDetails") ==-1 && url.indexOf("EditMailAccount") ==-1 && url.indexOf("EditBankAccount") ==-1
								&& url.indexOf("EditCreditAccount") ==-1 && url.indexOf("EditContactAccount") ==-1 && url.indexOf("EditUDFAccDetails") ==-1
								&& url.indexOf("CustomizeContactAccounts") ==-1 && url.indexOf("CustomizeCreditAccounts") ==-1 && url.indexOf("CustomizeBankAccounts") ==-1
								&& url.indexOf("CustomizeWebAccounts") ==-1 && url.indexOf("UDFCustomizeAccounts") ==-1 && url.indexOf("Banking") ==-1 && url.indexOf("MailAccount") ==-1 
								&& url.indexOf("CreditCard") ==-1 && url.indexOf("Contact") ==-1 &&  url.indexOf("UDFAccDetails_") ==-1 &&
								(url.indexOf("PassTrixGuestTab") ==-1 || (!(("1").equals(selectedIndex))) ) && (url.indexOf("PassTrixSuperTab") ==-1 || (!(("4").equals(selectedIndex))) )
								&& ((url.indexOf("PasswdRetriveAjaxResponse.jsp") ==-1) || (!("RetrivePersonalPassword".equals(requestType))))
								 && (url.indexOf("/webapi/generatePersonalTOTP") == -1)) {

							// Enterprise mode and the timeout are applied only for a signed-in
							// principal; anonymous enterprise requests pass unchanged.
							if(httpReq.getUserPrincipal() != null){
							    enterprise.set("Enterprise");
								int timeOutSetting = PMPUtils.getSessionTimeOut();
								// The setting is in minutes with a 5-minute margin, turned into
								// seconds. A setting of 30 gives (30+5)*60 = 2100, while 0 gives
								// 0, which is then replaced by -1.
								int timeOut = (timeOutSetting != 0 ? (timeOutSetting+5) : timeOutSetting)*60;

								if(timeOut < 1) {
									timeOut = -1;
								}
								PasstrixliteUtil.setMaxInactiveInterval(httpReq, timeOut);
							}
						}
						else{
							// Exports of personal data as pdf, xls or csv need the
							// EXPORTPERSONALPASSWORD user option. Without it the request is
							// forwarded to the 404 page, so the file's existence is not revealed.
							if((url.indexOf("MailAccount") !=-1 || url.indexOf("CreditCard") !=-1 || url.indexOf("Banking") !=-1 || url.indexOf("Contact") !=-1 || url.indexOf("UDFAccDetails_") !=-1) && (url.endsWith(".pdf") || url.endsWith(".xls") ||  url.endsWith(".csv"))){
								if(!PMPUtils.isUserOptionEnabled(PasstrixliteUtil.getUserName((HttpServletRequest)req), "EXPORTPERSONALPASSWORD")){
									RequestDispatcher rd = req.getRequestDispatcher("/404.jsp");
									rd.forward(req, res);
									return;
								}
								else if(url.indexOf("UDFAccDetails_") !=-1){
									// The category id is the text between the last '_' and the
									// last '.', so "/UDFAccDetails_12.csv" gives 12. Non-numeric
									// text throws, and the outer catch turns that into a
									// ServletException.
									Long categoryId= new Long(url.substring(url.lastIndexOf('_')+1,url.lastIndexOf('.')));
									if(!PersonalUtils.isPersonalCategoryOwned(PasstrixliteUtil.getUserName(httpReq), categoryId)){
										RequestDispatcher rd = req.getRequestDispatcher("/404.jsp");
										rd.forward(req, res);
										return;
									}
								}
							}					    
						    enterprise.set("Personal");
							// The session's unpack key is copied into the thread local only for
							// personal requests; the finally block removes it again.
							String unpackKeyString = (String)PasstrixliteUtil.getSessionDataTypeAttribute((HttpServletRequest)req,"UNPACK");
							unpackKey.set(unpackKeyString);
							int timeOutSetting = PMPUtils.getSessionTimeOut();
							int timeOut = (timeOutSetting != 0 ? (timeOutSetting+5) : timeOutSetting)*60;

							if(timeOut < 1) {
								timeOut = -1;
							}
							PasstrixliteUtil.setMaxInactiveInterval((HttpServletRequest)req, timeOut );
						}
					}
				}

			}

			// These personal pages are never served when addressed directly; they always resolve
			// to the 404 page.
			if(url != null && (("/Banking.cc".equals(url)) || ("/MailAccount.cc".equals(url)) || ("/CreditCard.cc".equals(url)) || ("/Contact.cc".equals(url)))){
				RequestDispatcher rd = req.getRequestDispatcher("/404.jsp");
				rd.forward(req, res);
				return;
			}

			chain.doFilter(req, res);
			return;
		}
		catch (Exception ex)
		{
			// Every exception not handled above, including failed gates that threw, is logged and
			// rethrown as a ServletException, so the container produces the error response.
			logger.log(Level.INFO,ex.getMessage(),ex);
			throw new ServletException(ex);
		}
		finally
		{	
			// Runs on every exit, including early returns and errors, so a pooled thread never
			// carries one request's unpack key into the next request.
			unpackKey.remove();
		}
	}

	/**
	 * Adds a second SSO cookie header carrying the session's SSO id with HttpOnly, and Secure on
	 * HTTPS. The cookie name comes from a system property with JSESSIONIDSSO as the default. With
	 * cAge of -1 no Max-Age is written, so it stays a browser-session cookie. An empty context
	 * path gives "Path=/". Example: "JSESSIONIDSSO=abc; Path=/; Version=0; HttpOnly; Secure".
	 */
	private void setHttpOnlyForSSOCookie(HttpServletRequest request, HttpServletResponse response){
		if(request.getUserPrincipal() != null){
			if (response.containsHeader("SET-COOKIE"))
			{	String secure = request.isSecure() ? "; Secure" : "";
				String cookieName = PasstrixliteUtil.getSystemProperty("org.apache.catalina.authenticator.Constants.SSO_SESSION_COOKIE_NAME", "JSESSIONIDSSO");
				String value = (String)PasstrixliteUtil.getSessionDataTypeAttribute(request, WebConstants.SSOID);
				if (MSPUtil.isValid(value)) {
					int cVersion = 0;
					int cAge = -1;
					String version = "; Version=" + cVersion;
					String contextPath = request.getContextPath();

					String cNameValue = cookieName + "=" + value;
					String maxAge = (cAge == -1) ? "" : ("; Max-Age=" + cAge);
					String path = (contextPath != null && !"".equals(contextPath)) ? ("; Path=" + contextPath) : "; Path=/";

					String cookieString = cNameValue + maxAge + path + version+"; HttpOnly" + secure;
					response.addHeader("SET-COOKIE", cookieString);

				}
			}
		}
	}

	/**
	 * Resolves account, user and audit session ids from the session's SSO id, then adds two
	 * HttpOnly cookies: AUTHKEY with the encoded mobile auth token and SESSIONID with the audit
	 * session id. Here only a null context path falls back to "/". Any exception is logged at
	 * FINEST and swallowed, so cookie trouble never stops the request.
	 */
	private void setHttpOnlyForAuthkeyCookie(HttpServletRequest request, HttpServletResponse response) throws PMPAPIException{
		try{
			if(request.getUserPrincipal() != null){
				if (response.containsHeader("SET-COOKIE"))
				{	String secure = request.isSecure() ? "; Secure" : "";
					String jsessionSSO = (String)PasstrixliteUtil.getSessionDataTypeAttribute(request, WebConstants.SSOID);
					Long accountId = PersistenceHandler.getAccountIdFromSsoId(jsessionSSO);
					Long userId =  PersistenceHandler.getUserIdFromAccountId(accountId);
					Long sessionId = AuditUtils.getSessionIdFromSSO(jsessionSSO); 
					PMPAPIUtil.getInstance();
					String authToken =  ClientUtil.EncodeString(PMPAPIUtil.getMobileAuthToken(userId,sessionId));
					String cookieName = "AUTHKEY";
					String sessionIdCookieName = "SESSIONID";
					String value = authToken;
					if (MSPUtil.isValid(value)) {
						int cVersion = 0;
						int cAge = -1;
						String version = "; Version=" + cVersion;
						String contextPath = request.getContextPath();

						String cNameValue = cookieName + "=" + value;
						String maxAge = (cAge == -1) ? "" : ("; Max-Age=" + cAge);
						String path = (contextPath != null ) ? ("; Path=" + contextPath) : "; Path=/";

						String cookieString = cNameValue + maxAge + path + version+"; HttpOnly" + secure;
						response.addHeader("SET-COOKIE", cookieString);
						
						//Add SESSIONID cookie
						cNameValue = sessionIdCookieName + "=" + (sessionId).toString();
						cookieString = cNameValue + maxAge + path + version+"; HttpOnly" + secure;
						response.addHeader("SET-COOKIE", cookieString);

					}
				}
			}
		}catch(Exception ex){
			logger.log(Level.FINEST,ex.getMessage(),ex);
		}
	}

	/*
	 * This Method will check Request Ip Address is in Blocked or not. 
	 * Return True if IPADDRESS is Blocked.
	 * Return False IPADDRESS is Allowd
	 */
	private boolean isIPRestricted(HttpServletRequest request){
		// Returns true when the caller's IP must be refused. API calls use the API list, agent
		// pages and agent URLs use the AGENT list, and all other pages use the WEB list, each for
		// the organization resolved from the session or else from the thread-local org id.
		boolean isIpBlocked=true;

		String operation_name = request.getParameter("OPERATION_NAME");
		// The API call that asks for the authentication mode is exempt, so clients can discover
		// how to sign in before any restriction applies.
		if(("GET_AUTHENTICATION_MODE").equals(operation_name) && request.getRequestURI().contains("api/json/")) {
			return false;
		}
		String requestURI = request.getRequestURI();
		String ipAddress = ClientUtil.getRemoteIPAddress(request);
		// A remote address with more than one comma-separated entry is always refused, before any
		// list is consulted.
		if(ipAddress.split(",").length > 1) {
			return true;
		}
		if(requestURI.indexOf("api/json/") == -1 && requestURI.indexOf("/xmlrpc") == -1) {
			if(requestURI.indexOf("/login/AddAgent.jsp") == -1 && requestURI.indexOf("/agents/") == -1){
				String orgname = (String)PasstrixliteUtil.getSessionDataTypeAttribute(request, "ORGNAME");
				// ORGNAME applies after sign-in; before it, the organization stored for IP
				// restriction is used. If neither resolves, the thread-local org id is the
				// fallback.
				Long orgId = orgname != null ? OrganizationUtil.getInstance().getOrganizationId(orgname) : OrganizationUtil.getInstance().getOrganizationId((String)PasstrixliteUtil.getSessionDataTypeAttribute(request, "ORGNAMEFORIPRESTRICTION"));
				if(orgId == null) {
					orgId = MSPUtil.getOrgIdLongFromThreadLocal();
				}
				isIpBlocked=validateIPAddress(PrivacySettingUtil.getFilterSettings("WEB",false,orgId),ipAddress);
			}else{
				Long orgIdAgent=null;
				try{
					orgIdAgent=PrivacySettingUtil.getAgentOrgId(request);
				}catch(Exception exception){
					logger.log(Level.INFO, "Error while gettingAgentOrgId for Ip Restriction",exception.getMessage());
					orgIdAgent = MSPUtil.getOrgIdLongFromThreadLocal();
				}
				isIpBlocked=validateIPAddress(PrivacySettingUtil.getFilterSettings("AGENT",false,orgIdAgent),ipAddress);
			}
		}else{
			String orgNameAPI = (String)PasstrixliteUtil.getSessionDataTypeAttribute(request, "ORGNAMEFORAPIRESTRICTION");
			Long orgIdAPI = orgNameAPI != null ? OrganizationUtil.getInstance().getOrganizationId((String)PasstrixliteUtil.getSessionDataTypeAttribute(request, "ORGNAMEFORAPIRESTRICTION")) : MSPUtil.getOrgIdLongFromThreadLocal();
			isIpBlocked=validateIPAddress(PrivacySettingUtil.getFilterSettings("API",false,orgIdAPI),ipAddress);
		}
		return isIpBlocked;

	}

	/**
	 * Returns true to block. FILTER true makes the list an allow list: a match returns false and
	 * no match returns true. FILTER false makes it a deny list. An absent setting or an empty list
	 * blocks nothing, and an address with no dots, such as an IPv6 one, gets the plain FILTER
	 * value.
	 */
	private boolean validateIPAddress(JSONObject settingObj,String ipAddress){
		if(settingObj==null || settingObj.getString("IPADDRESS").isEmpty())return false;
		String[] checkForIPV4orV6=ipAddress.split("\\.");
		if(checkForIPV4orV6.length==1){ //Here Check IP Address is IP V6 or V4
			return settingObj.getBoolean("FILTER");
		}else {
			String[] ipAddressArray;
			ipAddressArray=settingObj.getString("IPADDRESS").split(",");
			for(int i=0;i<ipAddressArray.length;i++){
				// A range entry "a-b" is tested with IpUtil; any address inside it returns the
				// opposite of FILTER at once.
				if(ipAddressArray[i].contains("-")){
					String rangeIP[] = ipAddressArray[i].split("-");
					String ipfrom=rangeIP[0];
					String ipTo=rangeIP[1];
					boolean isIpinRange= IpUtil.isAddressInRange(ipAddress,ipfrom,ipTo);
					if(isIpinRange){
						return !settingObj.getBoolean("FILTER");
					}
				}else if(ipAddressArray[i].contains("*")){
					// A wildcard entry compares every octet but its last element, so "10.0.*"
					// matches 10.0.5.6. The wildcard is expected last in the entry.
					String[] iparray=ipAddressArray[i].split("\\.");
					String[] host=ipAddress.split("\\.");
					boolean status=false;
					boolean blockStatus=true;
					for(int j=0;j<iparray.length-1;j++){
						if((!host[j].equals(iparray[j])) && (!settingObj.getBoolean("FILTER"))){
							blockStatus=false;
						}
						if((!host[j].equals(iparray[j])) && (settingObj.getBoolean("FILTER"))){
							status=true;
						}
					}
					// Allow list with every compared octet equal: the address matches the wildcard
					// and is let through.
					if(!status && settingObj.getBoolean("FILTER")){
						return false;
					}
					// Deny list with every compared octet equal: the address matches the wildcard
					// and is blocked.
					if(blockStatus && !settingObj.getBoolean("FILTER")){
						return true;
					}
				}else if(ipAddress.equals(ipAddressArray[i])){
					return !settingObj.getBoolean("FILTER");
				}
			}
			// No entry matched, so an allow list blocks and a deny list allows.
			return settingObj.getBoolean("FILTER");
		}
	}

	public void destroy() {
		this.encoding = null;
		this.filterConfig = null;
	}

	private static final String getIPFromLong(long ipAddressLong)
	{
		return String.format("%d.%d.%d.%d",(ipAddressLong >>> 24) & 0xff,(ipAddressLong >>> 16) & 0xff,(ipAddressLong >>> 8) & 0xff,(ipAddressLong & 0xff));
	}
}
