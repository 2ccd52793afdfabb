/*
 * Runs both halves of SAML single sign-on as a service provider. The static doSamlAuthentication
 * picks the configured service-provider and identity-provider pair and hands off to
 * doAuthenticationPost or doAuthenticationRedirect. Each of those builds an AuthnRequest, stores a
 * RequestState under a fresh relay-state key and sends the request to the identity provider.
 * service receives the identity provider's Response, finds the same pair by issuer and takes back
 * the RequestState named by the RelayState parameter. It then validates the response, maps the
 * NameID or a configured claim to a local user id, and records the outcome in session attributes
 * before redirecting to the authentication handler or showing the two-factor page. The relay-state
 * store is the only state the outbound and inbound halves share.
 */
package com.adventnet.passtrix.saml;

import com.adventnet.authentication.util.AuthTokenUtil;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.CDNServerUtil;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.saml.data.IdentityProvider;
import com.adventnet.passtrix.saml.data.IdentityProviderProtocolBinding;
import com.adventnet.passtrix.saml.data.SamlProviderHolder;
import com.adventnet.passtrix.saml.data.ServiceProvider;
import com.adventnet.passtrix.saml.data.property.DigestAlgorithm;
import com.adventnet.passtrix.saml.data.property.IdentityProviderProperty;
import com.adventnet.passtrix.saml.util.SamlFactory;
import com.adventnet.passtrix.twofactor.MicrosoftSecretKey;
import com.adventnet.passtrix.twofactor.OktaVerifySecretKey;
import com.adventnet.passtrix.twofactor.OneAuthSecretKey;
import com.adventnet.passtrix.twofactor.OracleAuthSecretKey;
import com.adventnet.passtrix.twofactor.SecretKey;
import com.adventnet.passtrix.utils.ConcurrentLoginUtil;
import com.adventnet.passtrix.utils.UserUtils;
import com.adventnet.passtrix.zerotrust.ZeroTrustUtil;
import com.adventnet.persistence.DataObject;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.velocity.app.VelocityEngine;
import org.apache.ws.security.WSSecurityException;
import org.opensaml.common.binding.BasicSAMLMessageContext;
import org.opensaml.saml2.binding.decoding.HTTPPostDecoder;
import org.opensaml.saml2.binding.decoding.HTTPRedirectDeflateDecoder;
import org.opensaml.saml2.binding.encoding.HTTPPostEncoder;
import org.opensaml.saml2.binding.encoding.HTTPRedirectDeflateEncoder;
import org.opensaml.saml2.core.AuthnRequest;
import org.opensaml.saml2.core.Response;
import org.opensaml.ws.message.MessageContext;
import org.opensaml.ws.message.decoder.MessageDecodingException;
import org.opensaml.ws.message.encoder.MessageEncodingException;
import org.opensaml.ws.transport.http.HttpServletRequestAdapter;
import org.opensaml.ws.transport.http.HttpServletResponseAdapter;

/**
 * Servlet endpoint that receives SAML responses; the static methods below start the outbound login
 * that leads here.
 */
public class SAMLServlet extends HttpServlet{

    
    private static Logger logger = Logger.getLogger(SAMLServlet.class.getName());
    public static boolean isMetaDataXML = true;
    private ServletConfig servletConfig = null;
    
    /**
     * Velocity template that HTTPPostEncoder renders into the auto-submitting form carrying the
     * AuthnRequest. It is resolved as a classpath resource because the engine in
     * doAuthenticationPost uses the classpath loader.
     */
    public static final String DEFAULT_TEMPLATE_ID = "/templates/saml2-post-binding.vm";
    
    
    public void init(ServletConfig config) throws ServletException {
    	
        this.servletConfig = config;
         
    }


    /**
     * Consumes an identity-provider Response. Every path that returns here does so through a
     * forward, a redirect or the two-factor include. Any exception is logged by the catch blocks
     * and falls through to the shared failure tail, which marks SAMLAUTH failed and redirects to
     * the authentication handler.
     */
    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	// Both flags stay true and are passed to the validator in both the solicited and the
    	// unsolicited branch.
    	boolean	enforceAssertionsSigned = true;
    	boolean enforceKnownIssuer = true;

    	Long currentUserId = null;

    	try {
    		// An exception here means no user is bound to the request, so it is treated the same
    		// as a null id.
    		currentUserId = PersistenceHandler.getUserId(request);
    	}
    	catch(Exception e) {
    		logger.log(Level.FINER, "No user logged in ");
    	}

    	// A user who is already logged in skips SAML processing entirely; both null and 0 count as
    	// "no user".
    	if(currentUserId != null && currentUserId != 0l) {
    		logger.log(Level.INFO,"Already logged in redirecting ....");
    		PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_LOGIN_FLAG", "TRUE");
     		try {
     			// The trust-score update runs only in the PAM edition, and its failure is logged
     			// without stopping the forward.
     			if(FeatureEditionMapper.isPAM()) {
					ZeroTrustUtil.generateUserAuthTrustScore(currentUserId, request);
     			}
			} catch (Exception exception) {
				logger.info("PMPSAMLAuthenticator:User Trust Score Update failed ");
			}
    		SecurityUtil.removeCSRFCookie(request, response);
    		RequestDispatcher requestDispatcher = null;
    		// The RAM-only edition lands on the static home page resolved through the CDN path;
    		// every other edition goes to the main page.
    		if(FeatureEditionMapper.isRAMOnly()) {
    			requestDispatcher = request.getRequestDispatcher(CDNServerUtil.getFilePath("/AMPHome.html"));
    		}
    		else {
    			requestDispatcher=request.getRequestDispatcher("/PassTrixMain.cc");
    		}
    		requestDispatcher.forward(request,response);
    		return;
    	}

    	// Default target for every outcome of this method except the two forwards above and the
    	// two-factor include.
    	String redirect="/AuthenticationHandler?samlsso=true";
    	// Clears what an earlier attempt may have left in the session, so a stale name, principal
    	// or NameID cannot carry into this login.
    	PasstrixliteUtil.removeSessionDataTypeAttribute(request, "SAMLUserName");
    	PasstrixliteUtil.removeSessionCollectionAttribute(request, "2FactorPrincipal");
    	PasstrixliteUtil.removeSessionDataTypeAttribute(request, "saml.nameID");
    	PasstrixliteUtil.removeSessionDataTypeAttribute(request, "saml.nameIDFormat");
    	try {

    		String ipAddress = ClientUtil.getRemoteHost(request);
    		MessageContext messageContext = new BasicSAMLMessageContext();
    		messageContext.setInboundMessageTransport(new HttpServletRequestAdapter(request));
    		// Checked before decoding, so with SSO disabled no message is parsed and the failure
    		// tail runs.
    		if (!SAMLUtil.isSAMLSSOEnabled()) 
    		{
    			PasstrixliteUtil.setSessionDataTypeAttribute(request, "SAMLAUTH", "failed");
    			PasstrixliteUtil.setSessionDataTypeAttribute(request, "SAMLAUTHFAILED", "true");
    			throw new org.opensaml.xml.security.SecurityException("SAML Single Sign On not enabled");
    		}
    		// Anything other than POST is decoded as the HTTP-Redirect binding, with the message
    		// deflated into the query string; POST is decoded from the form body.
    		if(!"POST".equals(request.getMethod())){
    			HTTPRedirectDeflateDecoder decoder = new HTTPRedirectDeflateDecoder();
    			decoder.decode(messageContext);
    		}
    		else{
    			HTTPPostDecoder samlMessageDecoder = new HTTPPostDecoder();
    			samlMessageDecoder.decode(messageContext);
    		}

    		// The cast assumes the inbound message is a Response. Any other SAML message type
    		// throws ClassCastException, which the generic catch turns into a failed login.
    		Response samlResponse = (Response) messageContext.getInboundMessage();

    		// A response without an issuer value goes straight to the WSSecurityException at the
    		// else branch below.
    		if (samlResponse.getIssuer() != null && samlResponse.getIssuer().getValue() != null) 
    		{
    			String idpIssuer = samlResponse.getIssuer().getValue();
    			
    			// The pair is found by the origin part of this servlet's own URL together with the
    			// response issuer. If no pair matches, the lambda's exception ends in the failure
    			// tail.
    			String spAccessUrl = SamlFactory.getSamlDataBuilder().extractOriginPartFromUrl(request.getRequestURL().toString());
    			SamlProviderHolder samlProviderHolder = SamlFactory.getSamlDataFetchUtil().getSamlProviderHolder(spAccessUrl, idpIssuer)
    					.orElseThrow(() -> new Exception("Respective SP & IDP not found, SpAccessUrl: " + spAccessUrl + " IdpIssuer" + idpIssuer));
    			ServiceProvider serviceProvider = samlProviderHolder.getServiceProvider();
    			IdentityProvider identityProvider = samlProviderHolder.getIdentityProvider();
    			IdentityProviderProperty identityProviderProperty = samlProviderHolder.getIdentityProviderProperty();
    			
    			// Records which server and identity provider handled this login for later requests
    			// in the session.
    			request.getSession().setAttribute("CURRENT_SAML_SERVER_ID", serviceProvider.getServer().getServerId());
				request.getSession().setAttribute("CURRENT_SAML_IDP_ISSUER", idpIssuer);
				
				SAMLResponseValidator ssoResponseValidator = new SAMLResponseValidator();
    			ssoResponseValidator.setAssertionConsumerURL(serviceProvider.getLoginUrl());
    			// Two addresses are given to the validator: the remote IP as client address, and
    			// the remote host taken at the top of the try as IP address.
    			String ipAddress1 = ClientUtil.getRemoteIPAddress(request);
    			ssoResponseValidator.setClientAddress(ipAddress1);
    			ssoResponseValidator.setIPAddress(ipAddress);
				
    			String relayState = request.getParameter("RelayState");
    			RequestState requestState = null;

    			// The state stored by doAuthenticationPost or doAuthenticationRedirect under this
    			// relay state supplies the request id, the expected issuer and the
    			// service-provider id. This pins the response to the AuthnRequest this server
    			// sent.
    			if(relayState != null) {
    				requestState = SAMLUtil.getSpStateManager().removeRequestState(relayState);
    			}
    			// With stored state the validator checks against the values recorded at request
    			// time. Without it the response is treated as identity-provider initiated: the
    			// configured issuers are used, no request id is set and the policy-banner flag is
    			// computed.
    			if(requestState != null) 
    			{
    				ssoResponseValidator.setIssuerIDP(requestState.getIdpServiceAddress());
    				ssoResponseValidator.setRequestId(requestState.getSamlRequestId());
    				ssoResponseValidator.setSpIdentifier(requestState.getIssuerId());
    				ssoResponseValidator.setEnforceAssertionsSigned(enforceAssertionsSigned);
    				ssoResponseValidator.setEnforceKnownIssuer(enforceKnownIssuer);
    				ssoResponseValidator.setIdentityProvider(identityProvider);
    				ssoResponseValidator.setIdentityProviderProperty(identityProviderProperty);
    			}
    			else
    			{
    				requestState = new RequestState();
    				ssoResponseValidator.setIssuerIDP(identityProvider.getIssuer());
    				ssoResponseValidator.setSpIdentifier(serviceProvider.getIssuer());
    				ssoResponseValidator.setEnforceAssertionsSigned(enforceAssertionsSigned);
    				ssoResponseValidator.setEnforceKnownIssuer(enforceKnownIssuer);
    				ssoResponseValidator.setIdentityProvider(identityProvider);
    				ssoResponseValidator.setIdentityProviderProperty(identityProviderProperty);
    				
    				DataObject legalBannerDataObject = PMPUtils.getLegalBannerDO();
    				boolean isLegalBannerEnabled = PMPUtils.isLegalBannerEnabled(legalBannerDataObject);
    				boolean isPolicyBannerEnabled = PMPUtils.isPolicyBannerEnabled(legalBannerDataObject);
    				// The user is sent to the policy page if either the legal banner or the policy
    				// banner is enabled.
    				boolean isRedirectToPolicyPage = isLegalBannerEnabled || isPolicyBannerEnabled;
    				request.getSession().setAttribute("IS_REDIRECT_TO_POLICY_PAGE", isRedirectToPolicyPage);
    			}

    			// Any exception thrown by validation skips everything below and ends in the
    			// failure tail.
    			ssoResponseValidator.validateSAMLResponse(samlResponse);
    			String userName = ssoResponseValidator.getNameId();
    			String nameidFormat = ssoResponseValidator.getNameIdFormat();
    			// The session keeps the raw NameID even when a claim replaces the login name
    			// below.
    			PasstrixliteUtil.setSessionDataTypeAttribute(request, "saml.nameID", userName);
    			PasstrixliteUtil.setSessionDataTypeAttribute(request, "saml.nameIDFormat", nameidFormat);
    			String username = userName;	
    			logger.log(Level.INFO,"user {0} validated successfully using SAML response", username);
    			
    			Map<String, String> additionalClaims = ssoResponseValidator.getAdditionalClaims();
    			String claimAttributeFromSystemProperty = identityProviderProperty.getNameIdAttribute();
    			if(claimAttributeFromSystemProperty != null)
    			{
    				logger.log(Level.INFO,"claimAttributeFromSystemProperty enabled");
    				
    				if(additionalClaims.containsKey(claimAttributeFromSystemProperty))
    				{
    					userName = username = additionalClaims.get(claimAttributeFromSystemProperty);
    					logger.log(Level.INFO,"user {0} validated successfully using SAML response with claimAttributeFromSystemProperty",username);
    				}
    			}
    			// The -1 sentinel fails the userId > 0 check if no branch below assigns a positive
    			// id.
    			Long userId = new Long(-1L);
    			String orgLoginUrlName = (String)PasstrixliteUtil.getSessionDataTypeAttribute(request, "ORGNAME");
    			// In MSP mode the organization comes from the ORGNAME session value when it is a
    			// valid login-URL name; otherwise it falls back to MSPORGID. The thread-local
    			// settings scope the user lookups below to that organization.
    			if(MSPUtil.isMSPEnabled)
    			{
    				
    				String orgUrl = orgLoginUrlName;
    				
    				Long orgId = MSPConstants.MSPORGID;
    				if(OrganizationUtil.isValidOrgUrlName(orgUrl))
    				{    
    					orgId = OrganizationUtil.getInstance().getOrganizationId(orgUrl);
    				}
    				if(orgId != null)
    				{	
    					String organizationId = String.valueOf(orgId);
    					PMPThreadLocal.setOrganization(organizationId);
    					PMPThreadLocal.setIsClientCall("true");
    					PMPThreadLocal.setSkipOrganizationFilter("false");
    					String orgName = OrganizationUtil.getInstance().getOrgLoginUrl(orgId);
    					PasstrixliteUtil.setSessionDataTypeAttribute(request, "ORGNAME", orgName);
    					PasstrixliteUtil.setSessionDataTypeAttribute(request, "SETORGVALUESINCOOKIE", organizationId);
    				}
    			}


    			//resolve the user's domain name
    			String userDomainName = ResourceUtils.getUserDomainName(username);
    			// The domain is resolved from the full name before any prefix is split off, and it
    			// is what ends up in the domainName session attribute.
    			PasstrixliteUtil.setSessionDataTypeAttribute(request, "user_domainname", userDomainName);


    			//for new prefix format DomainName\\username
    			if(username.indexOf("\\") != -1) {
    				// Splits at the first backslash. For example, "CORP\\alice" gives domainname
    				// "CORP" and username "alice", while "A\\B\\c" gives "A" and "B\\c".
    				int lDomainName = username.indexOf("\\");
    				String domainname=username.substring(0,lDomainName);
    				username=username.substring(lDomainName+1,username.length());
    				String customDomainName = domainname;
    				try
    				{                        
    					if("domain.backslash.username".equals(PasstrixliteUtil.getSystemProperty("ADUserNameSyntax")) && !username.contains("\\"))
    					{                        
    						customDomainName = ResourceUtils.getUserDomainName(domainname+"\\"+username);
    						// PMPCustomDomainName is written only when the session has the
    						// isPMPCustomDomainHandle marker.
    						if(PasstrixliteUtil.getSessionDataTypeAttribute(request, "isPMPCustomDomainHandle")!=null){
    							PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMPCustomDomainName",customDomainName);
    						}
    						userId=AuthUtil.getUserId((domainname+"\\"+username), customDomainName);

    					}
    					else
    					{
    						customDomainName = ResourceUtils.getUserDomainName(username);
    						if(PasstrixliteUtil.getSessionDataTypeAttribute(request, "isPMPCustomDomainHandle")!=null){
    							PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMPCustomDomainName",customDomainName);
    						}
    						userId=AuthUtil.getUserId(username, customDomainName);
    					}
    				}
    				catch(Exception e){
    					// Any lookup exception is reported as an unknown user: it is audited and
    					// rethrown, so the failure tail runs.
    					e.printStackTrace();
    					PasstrixliteUtil.setSessionDataTypeAttribute(request, "SAMLAUTH", "failed");
    					PasstrixliteUtil.setSessionDataTypeAttribute(request, "SAMLAUTHFAILED", "true");
    					PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "N/A", ipAddress, AuditConstants.userAuthenticationFailed, I18NUserUtil.getMsg("java.saml.no_user_withname",userName));
    					throw new org.opensaml.xml.security.SecurityException("No user with name " + username + " configured");
    				}
    			}

    			else {
    				// Names without a backslash are looked up directly, and the domain resolved
    				// earlier is stored.
    				userId=PersistenceHandler.getUserId(username);
    				if(PasstrixliteUtil.getSessionDataTypeAttribute(request, "isPMPCustomDomainHandle")!=null){
    					PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMPCustomDomainName", userDomainName);
    				}
    			}





    			// Null, zero or negative ids all count as "no such user" and go to the audited
    			// failure in the else branch.
    			if (userId != null && userId > 0) 
    			{
    				AuthTokenUtil.addTempToken(request, response);
    				// An inactive account sets UserLoginDisabled so the authentication handler can
    				// show why; it redirects without reaching the concurrent-login check.
    				if(!UserUtils.isActiveUser(userId)) {
    					logger.log(Level.INFO,"User Account Locked for user "+userName);
    					PasstrixliteUtil.setSessionDataTypeAttribute(request, "UserLoginDisabled", "true");
    					PasstrixliteUtil.setSessionDataTypeAttribute(request, "SAMLAUTH", "failed");
    					PasstrixliteUtil.setSessionDataTypeAttribute(request, "SAMLAUTHFAILED", "true");
    					response.sendRedirect(redirect);
    					return ;
    				}
    				PasstrixliteUtil.setSessionDataTypeAttribute(request, "SAMLAUTH", "success");
                    try {
                        // The check signals a blocked login by throwing. That is audited under the
                        // SAML user name and redirected while SAMLAUTH still reads success.
                        ConcurrentLoginUtil.checkConcurrentLogin(userId,request);
                    }catch (Exception cle) {
                        logger.log(Level.INFO, "SAMLServlet: Concurrent login blocked for userId: {0}", userId);
                        
                    	PersistenceHandler.userAudit(userName, "N/A", ipAddress, AuditConstants.userAuthenticationFailed, I18NUserUtil.getMsg("java.login.concurrent.session.restricted"));
                        response.sendRedirect(redirect);
                        return;
                    }
            		PasstrixliteUtil.setSessionDataTypeAttribute(request, "SAMLAUTH", "success");
    				// These attributes are what the authentication handler reads to complete the
    				// SAML login without a password.
    				PasstrixliteUtil.setSessionDataTypeAttribute(request, "SAMLUserName", userName);
    				PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_AUTHRULE_NAME", "SAMLAuthenticator");
    				
    				PasstrixliteUtil.setSessionDataTypeAttribute(request, "saml", "true");
    				PasstrixliteUtil.setSessionDataTypeAttribute(request, "j_username", userName);

    				PasstrixliteUtil.setSessionDataTypeAttribute(request, "domainName", userDomainName);


    				// Only the first enabled authenticator type in this chain is consulted.
    				// isTotpVerified starts as true, so if none of the five types is enabled the
    				// two-factor page is still shown. When the chosen key reports a false status,
    				// the page is skipped and the flow continues as a completed login.
    				if(AuthUtil.isTwofactorLoginEnabled(userId))
    				{
    					boolean isGoogleAuthChecked = TwoFactorAuthUtils.isTwoFactorEnabled("GOOGLE_AUTH");
    					boolean isMSAuthChecked = TwoFactorAuthUtils.isTwoFactorEnabled("MICROSOFT_AUTH");
    					boolean isOneAuthChecked = TwoFactorAuthUtils.isTwoFactorEnabled("ONE_AUTH");
    					boolean isOracleAuthChecked = TwoFactorAuthUtils.isTwoFactorEnabled("ORACLE_AUTH");
    					boolean isOktaVerifyAuthChecked = TwoFactorAuthUtils.isTwoFactorEnabled("OKTAVERIFY_AUTH");
    					boolean isTotpVerified = true;

    					if(isGoogleAuthChecked) {
    						SecretKey SecretKeyObject = SecretKey.getUserSecretKey(userId);
    						isTotpVerified = SecretKeyObject.isTotpStatus();
    					}
    					else if(isMSAuthChecked) {
    						MicrosoftSecretKey SecretKeyObject = MicrosoftSecretKey.getUserSecretKey(userId);
    						isTotpVerified = SecretKeyObject.isTotpStatus();
    					}
    					else if(isOneAuthChecked) {
    						OneAuthSecretKey SecretKeyObject = OneAuthSecretKey.getUserSecretKey(userId);
    						isTotpVerified = SecretKeyObject.isTotpStatus();
    					}
    					else if(isOracleAuthChecked) {
    						OracleAuthSecretKey SecretKeyObject = OracleAuthSecretKey.getUserSecretKey(userId);
    						isTotpVerified = SecretKeyObject.isTotpStatus();
    					}
    					else if(isOktaVerifyAuthChecked) {
    						OktaVerifySecretKey SecretKeyObject = OktaVerifySecretKey.getUserSecretKey(userId);
    						isTotpVerified = SecretKeyObject.isTotpStatus();
    					}

    					if(isTotpVerified) {
    						redirect="/two_factor_auth?samlsso=true";
    						// The page is included rather than redirected to. The TEMP_AUTH_TOKEN
    						// from the session is then copied into an HttpOnly cookie scoped to
    						// the whole application and marked secure only when the request came
    						// over HTTPS.
    						request.getRequestDispatcher(redirect).include(request,response);//served via include rather than a redirect

    						String tempToken =(String) request.getSession().getAttribute("TEMP_AUTH_TOKEN");
    						if(tempToken != null) {
    							Cookie tokenCookie = new Cookie("TEMP_AUTH_TOKEN",tempToken);
    							tokenCookie.setSecure(request.isSecure());
    							tokenCookie.setHttpOnly(true);
    							tokenCookie.setPath("/");
    							response.addCookie(tokenCookie);
    						}
    						response.setContentType("text/html;charset=UTF-8");
    						return;
    					}
    				}
    				// Completed login path without two-factor: a failure in the reflective token
    				// call is only logged and the redirect still happens.
    				PasstrixliteUtil.setSessionDataTypeAttribute(request, "login_status", "success");
    				try {
    					Class.forName("com.adventnet.authentication.util.AuthTokenUtil").
    					getMethod("addTempToken",HttpServletRequest.class, HttpServletResponse.class).
    					invoke(null, request, response);
    				} catch(Exception ex) {
    					logger.log(Level.SEVERE, "Failed to add temp token via reflection", ex);
    				}
    				response.sendRedirect(redirect);
    				return ;
    			} 
    			else {
    				// No local user matched the name; the attempt is audited with a not-applicable
    				// user and then raised into the failure tail.
    				PasstrixliteUtil.setSessionDataTypeAttribute(request, "SAMLAUTH", "failed");
    				PasstrixliteUtil.setSessionDataTypeAttribute(request, "SAMLAUTHFAILED", "true");
    				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "N/A", ipAddress, AuditConstants.userAuthenticationFailed, I18NUserUtil.getMsg("java.saml.no_user_withname",userName));
    				throw new org.opensaml.xml.security.SecurityException("No user with name " + username + " configured");

    			}
    		}
    		else {
    			throw new WSSecurityException(0, "invalidSAMLsecurity");
    		}
    	} 
    	catch (MessageDecodingException mde) {
    		logger.log(Level.SEVERE, mde.getMessage(), mde);
    	}
    	catch (org.opensaml.xml.security.SecurityException se) {
    		logger.log(Level.SEVERE, se.getMessage(), se);
    	}
    	catch (WSSecurityException ex) {
    		logger.log(Level.SEVERE, "response validation failed", ex);	
    	}
    	catch (Exception e) {
    		logger.log(Level.SEVERE, "response validation failed", e);	
    	}
    	// Shared failure tail, reached by every exception; successful paths return before it.
    	PasstrixliteUtil.setSessionDataTypeAttribute(request, "SAMLAUTH", "failed");
    	PasstrixliteUtil.setSessionDataTypeAttribute(request, "SAMLAUTHFAILED", "true");
        response.sendRedirect(redirect);
    }
    
    /**
     * Starts an outbound login. The selectedIssuer parameter must parse as a long: "12" selects id
     * 12, while a missing or non-numeric value throws. The id and the origin of the request URL
     * select the pair. A POST protocol binding uses the form encoder; any other binding uses the
     * redirect encoder.
     */
    public static void doSamlAuthentication(HttpServletRequest request, HttpServletResponse response,HttpSession currentSession, String gotoURL) throws Exception
	{
		String spAccessUrl = SamlFactory.getSamlDataBuilder().extractOriginPartFromUrl(String.valueOf(request.getRequestURL()));
	
		Long ssoId = null;
		try
		{			
			ssoId = Long.parseLong(request.getParameter("selectedIssuer"));
		}
		catch(NumberFormatException numberFormatException)
		{
			throw new Exception("selectedIssuer holds NaN value, check if IdP Id or SSOId is passed correctly");
		}
		
		Long finalSsoId = ssoId ;
		SamlProviderHolder samlProviderHolder = SamlFactory.getSamlDataFetchUtil().getSamlProviderHolderBySpAccessUrlAndSSOId(spAccessUrl, finalSsoId)
				.orElseThrow(() -> new Exception("Respective SP & IDP not found, SpAccessUrl: " + spAccessUrl + " IdpId: " + finalSsoId));
		
		// Stores the same server id and issuer keys that service sets when the response comes
		// back.
		request.getSession().setAttribute("CURRENT_SAML_SERVER_ID", samlProviderHolder.getServiceProvider().getServer().getServerId());
		request.getSession().setAttribute("CURRENT_SAML_IDP_ISSUER", samlProviderHolder.getIdentityProvider().getIssuer());
		
		if(IdentityProviderProtocolBinding.POST.equals(samlProviderHolder.getIdentityProvider().getProtocol()))
		{
			doAuthenticationPost(request, response, currentSession, gotoURL, samlProviderHolder);
		}
		else
		{
			doAuthenticationRedirect(request, response, currentSession, gotoURL , samlProviderHolder);
		}		
	}
	
	/**
	 * Sends the AuthnRequest to the identity provider as an auto-submitting HTML form written to
	 * the response.
	 */
	public static void doAuthenticationPost(HttpServletRequest request, HttpServletResponse response, HttpSession currentSession, String gotoURL, SamlProviderHolder samlProviderHolder) 
			throws IllegalArgumentException, org.opensaml.xml.security.SecurityException, IllegalAccessException
	{
		AuthnRequest authnRequest = SAMLUtil.generateAuthnRequest(samlProviderHolder);	
		
		ServiceProvider serviceProvider = samlProviderHolder.getServiceProvider();
		IdentityProvider identityProvider = samlProviderHolder.getIdentityProvider();
		IdentityProviderProperty identityProviderProperty = samlProviderHolder.getIdentityProviderProperty();
		
		// A SHA-256 digest setting signs the request object itself. isAuthnRequestSigned below
		// separately makes the encoder sign the outbound message with the server credential.
		if(DigestAlgorithm.SHA256.equals(identityProviderProperty.getDigestAlgorithm()))
		{
			authnRequest = SAMLUtil.signRequest(authnRequest, identityProviderProperty);
		}
		
		HttpServletResponseAdapter responseAdapter = new HttpServletResponseAdapter(response, true);

		BasicSAMLMessageContext context = new BasicSAMLMessageContext();
		context.setPeerEntityEndpoint(SAMLUtil.getEndpoint(identityProvider));
		context.setOutboundSAMLMessage(authnRequest);
	
		if(identityProviderProperty.isAuthnRequestSigned())
		{
			context.setOutboundSAMLMessageSigningCredential(SAMLUtil.getSigningCredential());
		}
		
		context.setOutboundMessageTransport(responseAdapter);
			
		String targetAddress = ClientUtil.getRemoteIPAddress(request);
		String idpServiceAddress = identityProvider.getIssuer();
		String issuerId = serviceProvider.getIssuer();
		String samlRequestId = authnRequest.getID();
		String webAppContext = gotoURL;
		String webAppDomain = null;
		long createdAt = System.currentTimeMillis();
		
		// Everything service needs to match the response is recorded here: the request id, the
		// identity-provider issuer and the service-provider issuer, plus the goto URL and the
		// creation time.
		RequestState requestState = new RequestState(targetAddress, idpServiceAddress, 
				samlRequestId, issuerId, webAppContext, webAppDomain, createdAt);

		// The random id is both the key in the state manager and the RelayState sent out, which
		// the identity provider echoes back to service.
		String relayState = SAMLUtil.getSecureId();
		SAMLUtil.getSpStateManager().setRequestState(relayState, requestState);
		
		context.setRelayState(relayState);
		
		VelocityEngine velocityEngine = new VelocityEngine();
        velocityEngine.setProperty("UTF-8", "UTF-8");
        velocityEngine.setProperty("output.encoding", "UTF-8");
        
        String home = PasstrixliteUtil.getSystemProperty("server.home");
        String libPath = home + File.separator + "lib";
        velocityEngine.setProperty("resource.loader", "classpath");
        velocityEngine.setProperty("classpath.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
        
        try{
        	// An init failure is only printed, and encoding is still attempted.
        	velocityEngine.init();
        	}
        catch(Exception e1)
        {
        	e1.printStackTrace();
        }
        
        HTTPPostEncoder encoder = new HTTPPostEncoder(velocityEngine,DEFAULT_TEMPLATE_ID);
		
		try {
			// Encoding errors are logged and not rethrown, so the caller returns normally with
			// whatever was written to the response.
			encoder.encode(context);
		} catch (MessageEncodingException e) 
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		
		
	}
	
	/**
	 * Same flow as doAuthenticationPost, but the request is deflated into a redirect URL. The
	 * request id is also stored in the session as AuthnRequestID.
	 */
	public static void doAuthenticationRedirect(HttpServletRequest request, HttpServletResponse response, HttpSession currentSession, String gotoURL, SamlProviderHolder samlProviderHolder) 
			throws IllegalArgumentException, org.opensaml.xml.security.SecurityException, IllegalAccessException
	{
		
		AuthnRequest authnRequest = SAMLUtil.generateAuthnRequest(samlProviderHolder);	
		
		ServiceProvider serviceProvider = samlProviderHolder.getServiceProvider();
		IdentityProvider identityProvider = samlProviderHolder.getIdentityProvider();
		IdentityProviderProperty identityProviderProperty = samlProviderHolder.getIdentityProviderProperty();
		
		if(DigestAlgorithm.SHA256.equals(identityProviderProperty.getDigestAlgorithm()))
		{
			authnRequest = SAMLUtil.signRequest(authnRequest, identityProviderProperty);
		}

		PasstrixliteUtil.setSessionDataTypeAttribute(request, "AuthnRequestID", authnRequest.getID());

		HttpServletResponseAdapter responseAdapter = new HttpServletResponseAdapter(response, true);

		BasicSAMLMessageContext context = new BasicSAMLMessageContext();
		
		context.setPeerEntityEndpoint(SAMLUtil.getEndpoint(identityProvider));
		context.setOutboundSAMLMessage(authnRequest);
	
		if(identityProviderProperty.isAuthnRequestSigned())
		{
			context.setOutboundSAMLMessageSigningCredential(SAMLUtil.getSigningCredential());
		}
		
		context.setOutboundMessageTransport(responseAdapter);
				
			
		String targetAddress = ClientUtil.getRemoteIPAddress(request);
		String idpServiceAddress = identityProvider.getIssuer();
		String issuerId = serviceProvider.getIssuer();
		String samlRequestId = authnRequest.getID();
		String webAppContext = gotoURL;
		String webAppDomain = null;;
		long createdAt = System.currentTimeMillis();
		
		RequestState requestState = new RequestState(targetAddress, idpServiceAddress, 
				samlRequestId, issuerId, webAppContext, webAppDomain, createdAt);

		String relayState = SAMLUtil.getSecureId();
		SAMLUtil.getSpStateManager().setRequestState(relayState, requestState);
		
		context.setRelayState(relayState);
		
		// Builds the redirect to the identity-provider endpoint with the encoded request, the
		// relay state and, when a credential is set, the signature parameters.
		HTTPRedirectDeflateEncoder encoder = new HTTPRedirectDeflateEncoder();
			
		try {
			encoder.encode(context);
		} catch (MessageEncodingException e) 
		{
			logger.log(Level.SEVERE, e.getMessage(), e);
		}	
	}

    
    /**
     * Sets an HTML content type and then runs the same response handling as service.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    	 resp.setContentType("text/html");    
    	 service(req, resp);
      						  
    }

	/**
	 * The servlet holds no resources that need releasing.
	 */
	@Override
	public void destroy() {
	}
    
}
