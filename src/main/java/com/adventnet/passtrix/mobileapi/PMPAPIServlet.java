/*
 * Authenticates mobile, browser add-on and integration-app callers, then runs one named operation
 * and writes back an XML or JSON string. doPost screens the request source, the server role and
 * the path first. Paths containing "firstauth" or "secondauth" run the two-step login: the first
 * step either issues a token at once or hands back a one-time first-factor secret key, and the
 * second step checks that key and a second-factor code before issuing a token. Every other request
 * needs an AUTHTOKEN, an APP_AUTHTOKEN or a one-time token. The matching user is then checked for
 * activity, organization membership and client permissions, and the lower-cased OPERATION_NAME is
 * dispatched to a handler through invokeMethod. Handlers find the caller in the LOGGEDINUSERID
 * property that doPost adds to the parsed Details properties, and organization context travels in
 * PMPThreadLocal until doPost's finally block clears it in MSP mode.
 */
package com.adventnet.passtrix.mobileapi;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPCaptchaUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.azuread.PassTrixAzureADAuthenticator;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.integrations.me.SDPODIntegrationUtil;
import com.adventnet.passtrix.notification.types.bellnotification.ConcurrentSessionUsersCount;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.restapi.utils.PMPAPIFilterUtils;
import com.adventnet.passtrix.restapi.utils.RestAPIUtils;
import com.adventnet.passtrix.restapi.utils.accounts.AccessControlAPIUtils;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.restapi.utils.tfa.PMPAPITfaUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPRoleUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.saml.SAMLUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.twofactor.DuoTwoFactorPassword;
import com.adventnet.passtrix.twofactor.GoogleTwoFactorPassword;
import com.adventnet.passtrix.twofactor.MailTwoFactorPassword;
import com.adventnet.passtrix.twofactor.MicrosoftTwoFactorPassword;
import com.adventnet.passtrix.twofactor.OktaVerifyTwoFactorPassword;
import com.adventnet.passtrix.twofactor.OneAuthTwoFactorPassword;
import com.adventnet.passtrix.twofactor.OracleAuthTwoFactorPassword;
import com.adventnet.passtrix.twofactor.PhoneTwoFactorPassword;
import com.adventnet.passtrix.twofactor.SMSTwoFactorPassword;
import com.adventnet.passtrix.twofactor.VascoTwoFactorPassword;
import com.adventnet.passtrix.twofactor.YubiKeyTwoFactor;
import com.adventnet.passtrix.utils.AuthKeyLoginUtil;
import com.adventnet.passtrix.utils.ConcurrentLoginUtil;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import com.adventnet.passtrix.utils.PassTrixADAuthenticator;
import com.adventnet.passtrix.utils.PasswordUtils;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.adventnet.passtrix.utils.UserSharingUtil;
import com.adventnet.passtrix.utils.UserUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PMPAPIServlet extends HttpServlet {

    private static Logger log=Logger.getLogger(PMPAPIServlet.class.getName()); 

	
    /**
     * GET is handled exactly like POST, so OPERATION_NAME, AUTHTOKEN, INPUT_DATA and the other
     * inputs can come from the query string or the form body.
     */
    public void doGet(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
	doPost(request,response);

    }
    
    /**
     * Runs a fixed chain of gates before any handler is reached: request-source check, read-only
     * and slave-server checks, the login paths, the two pre-token operations, token
     * authentication, user and organization checks, client permission checks, and then dispatch.
     * Each failing gate writes its own error response and returns. The order therefore decides
     * which error a caller sees first, and every gate a new check is placed behind is bypassed by
     * the login paths.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {


        // OPERATION_NAME may be absent. The login paths never read it, but the first lower-casing
        // below throws on null, and the outer catch turns that into the "OPERATION_NAME parameter
        // not found" error text.
        String operationName = request.getParameter("OPERATION_NAME");
        log.finest("Inside PMPAPIServlet, OPERATION_NAME : "+ operationName );
        // A null requestFrom means an ordinary API caller. A non-null value is allowed only if it
        // equals the native-app value for the running edition, and it is also passed to the mobile
        // token check and used in scope selection below.
        String requestFrom = request.getHeader("requestFrom");
        // The integer client type decides several branches below: comparisons with 7, 8 and 19,
        // the add-on test and the REST-call test. It is worked out once here and again inside
        // several handlers from the same request.
        int clientType = PMPAPIUtil.getClientType(request);
        String orgLoginUrlName = request.getHeader("orgName");
        String isMSPUserInOtherOrg = request.getHeader("isMSPUser");
        // Only an org URL name that passes validation is kept in the session under
        // ORGNAMEFORAPIRESTRICTION; logout_user removes that attribute before it invalidates the
        // session.
        if(OrganizationUtil.isValidOrgUrlName(orgLoginUrlName)){
            PasstrixliteUtil.setSessionDataTypeAttribute(request, "ORGNAMEFORAPIRESTRICTION", orgLoginUrlName);
        }
        // orgId stays 0 unless MSP mode resolves the orgName header. The organization-access check
        // after authentication compares the user's organization against this value.
        Long orgId = 0L;
        if(MSPUtil.isMSPEnabled && orgLoginUrlName != null)
        {
        	   // The client settings on the thread are reset before the requested organization is
        	   // bound, so the organization, client-call and skip-filter values here start from a
        	   // known state. The finally block at the end of doPost clears them again in MSP
        	   // mode.
        	   PMPThreadLocal.clearClientThreadSettings();
               orgId = OrganizationUtil.getInstance().getOrganizationId(orgLoginUrlName);
               PMPThreadLocal.setOrganization(String.valueOf(orgId));
               PMPThreadLocal.setIsClientCall("true");
               PMPThreadLocal.setSkipOrganizationFilter("false");
        }
    	// SESSIONID is parsed only when the header is all digits. Otherwise it stays null, and the
    	// add-on session check later receives null.
    	Long sessionID = null;
        // Becomes true only for GET_PASSWORD from client type 19 whose JSON Details hold
        // RESOURCEID, ACCOUNTID and TOKENID and whose resource reports the OS type "Linux". In
        // that case the AUTHTOKEN is checked as a one-time token instead of a session token.
        boolean isRCOneTimeTokenRequest = false;
        if(org.apache.commons.lang3.StringUtils.isNumeric(request.getHeader("SESSIONID")))
       	 sessionID = Long.parseLong(request.getHeader("SESSIONID"));
        boolean isJson = false;
    	try{
	        // The source gate runs only when requestFrom is present. On a PAM edition the value
	        // must be "pammobilenative", otherwise "pmpmobilenative". For example,
	        // "pmpmobilenative" sent to a PAM edition is refused with status 40018. Both refusals
	        // are sent as JSON whatever format was requested.
	        if(FeatureEditionMapper.isPAM() && (requestFrom != null && (requestFrom == null || !"pammobilenative".equals(requestFrom)))){
	        	PMPAPIUtil.getInstance().sendErrorResponse(true, "Failed", "Authentication", "API key received is not associated to any user. Authentication failed.", response,40018);
	        	return ;
	        }
	        if(!FeatureEditionMapper.isPAM() && (requestFrom != null && (requestFrom == null || !"pmpmobilenative".equals(requestFrom)))){
	        	PMPAPIUtil.getInstance().sendErrorResponse(true, "Failed", "Authentication", "API key received is not associated to any user. Authentication failed.", response,40018);
	        	return ;
	        }
        	// JSON output is chosen either by "json/" anywhere in the path info or by format=json,
        	// compared without case. Every later response in this request follows isJson, except
        	// the handful of calls that pass true.
        	String reqPath = request.getPathInfo();
        	if(reqPath.indexOf("json/")!=-1){
        		isJson = true;
        	}
        	else{
	        	if(request.getParameter("format")!=null && "json".equalsIgnoreCase(request.getParameter("format"))){
	        		isJson = true;
	        	}
        	}
			try
			{
				
	            // A read-only server refuses every operation, login included. A slave server
	            // (either kind) refuses only the operations in disabledSlaveActions, so reads can
	            // still be served there.
	            boolean isSlave        = ClientUtil.isSlave();
				boolean isMSSQLSlave = ClientUtil.isMSSQLSlave();
				boolean isROServer          = ClientUtil.isROServer();
				
				if(isROServer)
				{
					PMPAPIUtil.getInstance().sendErrorResponse( isJson, "Failed", "RO_SERVER",I18NUserUtil.getMsg("java.view.ro_cannot_perform_this_operation"), response );
					return;
				}
				
				if(isSlave || isMSSQLSlave)
				{
					ArrayList disabledSlaveActions = PMPAPIUtil.getInstance().disabledSlaveActions();				
					
					// The refused list is matched against the lower-cased operation name, so its
					// entries must be lower case to match.
					if( operationName != null && disabledSlaveActions.contains( operationName.toLowerCase()) )
					{
						PMPAPIUtil.getInstance().sendErrorResponse( isJson, "Failed", "Slave Server",I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in"), response );
						return;
					}					
				}
				
	            // The login paths are matched by substring after the server-role checks and return
	            // before token authentication, since they are the calls that produce tokens. A
	            // path that contains both words goes to "firstauth".
	            if(reqPath.indexOf("firstauth")!=-1)
	            {
	                firstAuthenticateAndSendResponse(isJson, request, response);
	                return;
	            }
	            else if(reqPath.indexOf("secondauth")!=-1){
	                tfaAuthenticateAndSendResponse(isJson, request, response);
	                return;
	            }
            
	        }
			
	        catch(Exception e)
	        {
	        	// Any failure in the server-role or login checks is only logged. The request then
	        	// ends without an error body.
	        	log.log( Level.SEVERE, e.getMessage() , e );
	    		return;
	        }

        // These two operations run before token authentication, so they need no AUTHTOKEN.
        // get_jsessionidsso works from the SSO session attribute instead and creates a token
        // itself.
        if(operationName.toLowerCase().equals("get_authentication_mode")){
        	String resultStr = get_authentication_mode(request, response, operationName, isJson);
        	writeResponse(request, response, resultStr, "text/xml;charset=UTF-8");
        }
        else if("get_jsessionidsso".equals(operationName.toLowerCase())){
            String resultStr= get_jsessionidsso(request, response, operationName, isJson);
               writeResponse(request, response, resultStr, "text/xml;charset=UTF-8");
        }
        // The AUTHTOKEN header is URL-decoded as UTF-8, while the parameter form is used as the
        // container already decoded it. For example, a header value containing "%2B" reaches the
        // token check as "+".
        String authKey = null;
		authKey = request.getHeader("AUTHTOKEN");
		if(authKey == null)
		    authKey = request.getParameter("AUTHTOKEN");
		else {
			authKey = URLDecoder.decode(authKey, StandardCharsets.UTF_8.name());
		}
        // APP_AUTHTOKEN and APP_USEREMAIL are read from the parameter first and the header second.
        // APP_USERNAME is read only as a parameter.
        String appToken = request.getParameter("APP_AUTHTOKEN");
        if(appToken == null) {
        	appToken = request.getHeader("APP_AUTHTOKEN");
        }
        String userName = request.getParameter("APP_USERNAME");
        String userEmail = request.getParameter("APP_USEREMAIL");
        if(userEmail == null) {
        	userEmail = request.getHeader("APP_USEREMAIL");
        }
        // Used only for the FINEST log line here. Handlers call ClientUtil.getRemoteHost again for
        // their audits.
        String remoteHost           = ClientUtil.getRemoteHost( request );
        log.log(Level.FINEST, "remoteHost in api request   =  " + remoteHost);
		DataObject authTokenDO = null;
        DataObject appTokenDO = null;
        String oldSkipFlagValue = null;
        String integratedAppName = null;
        Long userId = null;
        DataObject rcAuthTokenDO = null;
        Element inputXML = null;
    	JSONObject jsonObj = null;
    	// INPUT_DATA is parsed as JSON or XML according to isJson, and its "Details" section is
    	// flattened into detailsProps. Parse errors are swallowed. detailsProps then stays empty,
    	// so handlers fail on missing properties instead of reporting bad input.
    	String inputData = request.getParameter("INPUT_DATA");
    	Properties detailsProps = new Properties();
    	try{
        	if(isJson && inputData!=null)
        	{
        		 jsonObj = new JSONObject(inputData.trim());
        	}
        	else if(inputData!=null)
        	{
        		Document inputDoc = PMPAPIXMLUtil.getInstance().getXMLDoc(inputData);
            	inputXML = inputDoc.getDocumentElement();
        	}
        	// jsonObj is kept beyond this point because add_offlineaudit and logout_user take the
        	// whole JSON body rather than the flattened properties.
        	if(jsonObj!=null || inputXML != null)
        	{
	        	detailsProps = PMPAPIUtil.getInstance().getAsProperties(isJson, jsonObj, inputXML , "Details");
        	}
    	}
    	catch(Exception e){}
    	try
    	{
    		// Token lookup runs with the organization filter skipped. The earlier value is put
    		// back in finally, but only when there was one; otherwise the "false" set after the
    		// lookup remains.
    		oldSkipFlagValue = PMPThreadLocal.getSkipOrganizationFilter();
            PMPThreadLocal.setSkipOrganizationFilter("true");
            // Scope is chosen in this order. A REST call with no requestFrom gets PMP_REST_API.
            // Client types 7 and 8 get PMP_REMOTE_ACCESS. Otherwise the SCOPE parameter is used,
            // with PMP_MOBILE_API as the default. For example, client type 8 sending SCOPE=X is
            // still checked under PMP_REMOTE_ACCESS.
            String scope = request.getParameter("SCOPE");
            if(requestFrom == null && PMPAPIUtil.isRestApiCall(clientType)){
            	scope = "PMP_REST_API";
            }else if(clientType == 8 || clientType == 7) {
            	scope = "PMP_REMOTE_ACCESS";
            }
            if(scope == null){
            	scope = "PMP_MOBILE_API";
            }
            // AUTHTOKEN takes priority over APP_AUTHTOKEN, so a request carrying both is
            // authenticated only by the auth token and never takes the integration-app path.
            if(authKey!=null){
				long rcResourceId = -1;
				long rcAccountId = -1;
			    long rcTokenId = -1;
				// The three ids are parsed with Long.parseLong, so a non-numeric value throws
				// here. The generic catch below then prints the trace and returns without writing
				// a response.
				if(clientType == 19 && "GET_PASSWORD".equals(operationName) && jsonObj != null 
						&& detailsProps != null && detailsProps.containsKey("RESOURCEID") && detailsProps.containsKey("ACCOUNTID") && detailsProps.containsKey("TOKENID")) {
					rcResourceId = Long.parseLong(detailsProps.getProperty("RESOURCEID"));
					rcAccountId = Long.parseLong(detailsProps.getProperty("ACCOUNTID"));
					rcTokenId = Long.parseLong(detailsProps.getProperty("TOKENID"));
					String osType = PersistenceHandler.getOSType(rcResourceId);
					if("Linux".equals(osType)) {
						isRCOneTimeTokenRequest = true;
					}
				}
				// A one-time token is checked against the resource, account and token ids taken
				// from Details, so it only validates for the combination it was issued for.
				if(isRCOneTimeTokenRequest) {
					rcAuthTokenDO = PAMConnector.pamAccess.authenticateRCOneTimeSessionToken(authKey, rcResourceId, rcAccountId, rcTokenId);
				} else {
					// The default mobile scope has its own check, which also receives requestFrom.
					// Any other scope goes to the generic check with the scope string.
					if("PMP_MOBILE_API".equals(scope)){ 
						authTokenDO = PMPAPIUtil.getInstance().authenticateMobileAuthToken(authKey, requestFrom);
					}else{
						authTokenDO = PMPAPIUtil.getInstance().authenticateAuthToken(authKey, requestFrom, scope);
					}
				}
            	
            }
            else if(appToken != null) {
            	// The integration-app token yields the app's details row (URL and name). The user
            	// it acts for is resolved later from APP_USERNAME or APP_USEREMAIL.
            	appTokenDO = PMPAPIUtil.getIntegrationAppDO(appToken);
            }
            // Put back to "false" here on success. The finally below may still overwrite this with
            // the value saved before the lookup.
            PMPThreadLocal.setSkipOrganizationFilter("false");
    	}
        catch(PMPAPIException pmpapiex)
        {
        	// A PMPAPIException from token checking becomes an error response carrying its details
        	// and the operation name.
        	PMPAPIUtil.getInstance().sendErrorResponse( isJson, "Failed", pmpapiex, operationName, response);
			return;
        }
        catch(Exception ex)
        {
        	
			// Any other failure during token lookup is only printed. The request returns with no
			// response body.
			ex.printStackTrace();
			return;
        }
        finally
        {
        	// The restore happens only when there was an earlier non-null value; a null earlier
        	// value leaves whatever the try block set.
        	if(oldSkipFlagValue!=null)
        		PMPThreadLocal.setSkipOrganizationFilter(oldSkipFlagValue);
        }

 		// When none of the three token kinds matched any rows, the whole authenticated block is
 		// skipped and no handler runs for the request.
 		if((authTokenDO != null && !authTokenDO.isEmpty()) || (appTokenDO != null && !appTokenDO.isEmpty())
 				|| (rcAuthTokenDO != null && !rcAuthTokenDO.isEmpty())) 
 		{
 			 // With a session token, credentials are loaded from the token's own data and the user
 			 // id comes from its AaaLogin row. None of the app-token checks below apply on this
 			 // path.
 			 if(authTokenDO != null && !authTokenDO.isEmpty())
 			 {
 				PMPAPIUtil.getInstance().loadUserCredentials(authTokenDO);
 				userId = (Long)authTokenDO.getFirstValue("AaaLogin","USER_ID");
 			 }
 			 else if(appTokenDO != null && !appTokenDO.isEmpty())
 			 {
 				 // On the integration-app path, get_otpforhelpdeskremotesession is allowed only
 				 // when the access-template setting checked here is enabled.
 				 boolean isSDPAccessTemplate = StandAloneUtils.isSDPAccessTemplateEnabled();
 				 if("get_otpforhelpdeskremotesession".equals(operationName.toLowerCase()) && (!isSDPAccessTemplate))
 				 {
 					PMPAPIUtil.getInstance().sendErrorResponse(isJson, "Failed", "Authentication", I18NUtil.getMsg("java.AuditConstants.Access_Forbidden"),response);
 					return;
 				 }
 				 // The app URL is read but not used below. The app name is later added to the
 				 // handler properties as APP_NAME.
 				 String integratedAppUrl = (String)appTokenDO.getFirstValue("Ptrx_IntegrationAppDetails","APPURL");
 				 integratedAppName = (String)appTokenDO.getFirstValue("Ptrx_IntegrationAppDetails","APPNAME");
 				// The isMSPUser header is honoured only on this app-token path, and only when it
 				// is exactly "true".
 				if(isMSPUserInOtherOrg!=null && "true".equals(isMSPUserInOtherOrg))
 					PMPThreadLocal.setIsMSPUser("true");
 				// APP_USERNAME is tried first. A null or 0 result falls through to the email
 				// lookup, and both results are then judged together below.
 				if(userName != null)
 				{
 					 userId = PersistenceHandler.getUserId(userName);
 				}
 				//If userId is null or 0 try to get the userId using email id.
				if((userId == null || userId == 0L) && userEmail != null)
 				{
 					userId = SDPODIntegrationUtil.getUserIdFromEmail(userEmail);
 				}
				
 				// Null and 0 both mean no matching user. The PMP_INVALID_USERID marker that the
 				// email lookup can return gets its own multiple-user message and status 60003.
 				if(userId == null || userId == 0)
                 {
					 PMPAPIUtil.getInstance().sendErrorResponse(isJson, "Failed", "Authentication", "User with the given name doesn't exist in PMP", response);
					 return;
                 }

 				if(userId.equals(PMPAPIUtil.PMP_INVALID_USERID))
				{
					PMPAPIUtil.getInstance().sendErrorResponse(isJson, "Failed", "Authentication", PMPAPIConstants.EMAIL_MAPPED_WITH_MULTIPLE_USER, response,60003);
					return;
				}
				
				// The super admin is refused on the app-token path before any credentials are
				// loaded for that user.
				if(ResourceUtils.isSuperAdmin(userId)) {						
					log.log(Level.INFO, "Super Admin user is trying to access the API");
					PMPAPIUtil.getInstance().sendErrorResponse(isJson, "Failed", "Authentication",I18NUserUtil.getMsg("java.Users.RestApiDisabledForSuperAdmin"), response);
					return;
				}
 				// The user's AaaLogin row is loaded by USER_ID so the same credential loader used
 				// for session tokens can run for the app-acting user.
 				DataObject userDataObj = PersistenceHandler.persistence.get("AaaLogin", new Criteria(new Column("AaaLogin", "USER_ID"), userId,Criteria.EQUAL));
 				PMPAPIUtil.getInstance().loadUserCredentials(userDataObj);
 			 }
 			else if(rcAuthTokenDO != null && !rcAuthTokenDO.isEmpty()) 
 			{
 				// The user id is read from the first table of the one-time token data. The login
 				// row is fetched without MSP criteria. The token is invalidated right after
 				// credentials load, so it authenticates only this request.
 				userId = (Long)rcAuthTokenDO.getFirstValue((String) rcAuthTokenDO.getTableNames().get(0),"USER_ID");
 				DataObject userDataObj = PersistenceHandler.getObjectsSkipMSPCriteria("AaaLogin", new Criteria(new Column("AaaLogin", "USER_ID"), userId,Criteria.EQUAL));
 				PMPAPIUtil.getInstance().loadUserCredentials(userDataObj); 
 				PAMConnector.pamAccess.invalidateRCOneTimeSessionToken(rcAuthTokenDO);
 			}
 			 // With an orgName header in MSP mode, MSP users must be allowed the requested
 			 // organization, and other users must belong to exactly that organization. For
 			 // example, a non-MSP user of organization 5 who sends an orgName resolving to 7 is
 			 // refused, always with a JSON error.
 			 if(MSPUtil.isMSPEnabled && orgLoginUrlName != null)
 			 {
 				boolean isMSPUser = OrganizationUtil.getInstance().isMSPUser(userId);
 				boolean isOrgAccessible = false;
 				if(isMSPUser)
 				{
 					isOrgAccessible = AuthorizationUtil.isOrganizationAccessible(userId, orgId);
 				}
 				else
 				{
 					Long userOrgId = OrganizationUtil.getInstance().getOrganizationIdWhereUserBelongs(userId);
 					isOrgAccessible = orgId.equals(userOrgId);
 				}
 				if(!isOrgAccessible){
                     PMPAPIUtil.getInstance().sendErrorResponse(true, "Failed", "Authentication", I18NUserUtil.getMsg("java.api.you_are_not_allowed_to_access_this_organization"), response);
                     return;
 				}
 			 }
 			 // Disabled users are refused with status 40020, whichever token kind authenticated
 			 // them.
 			 if(!UserUtils.isActiveUser(userId)) {
 				PMPAPIUtil.getInstance().sendErrorResponse(isJson, "Failed", "Authentication", PMPAPIConstants.USER_LOGIN_DISABLED, response,40020);
 				return;
 			 }
 			// Add-on clients with a session token also need an active add-on session for the
 			// SESSIONID header and a JSESSIONIDSSO cookie. After that they need add-on access
 			// permission.
 			if(PMPAPIUtil.isClientRequestFromAddon(clientType) && (appTokenDO == null || appTokenDO.isEmpty()))
 			{
 				// With no SESSIONID header, the session check receives null. The error text is the
 				// same generic one used for an unknown key, with status 40018.
 				if(!PMPUtils.isAddonSessionActive(sessionID) || PMPAPIFilterUtils.getJSessionIdSSOCookie(request)==null){
                    PMPAPIUtil.getInstance().sendErrorResponse(true, "Failed", "Authentication", "API key received is not associated to any user. Authentication failed.", response,40018);
                    return ;    					
				}
 				else if(! PMPAPIUtil.isAddonAccessAllowed(userId) && (appTokenDO == null || appTokenDO.isEmpty()))
 				{
                    PMPAPIUtil.getInstance().sendErrorResponse(isJson, "Failed", "Authentication", PMPAPIConstants.AUTHENTICATION_NOT_ALLOWED_ADDON, response);
                    return;
 				}
                // Every add-on operation except logout, authentication mode and SSO session gets
                // the add-on logout cookie refreshed with the value "1".
                if( !"logout_user".equalsIgnoreCase(operationName) && !"get_authentication_mode".equalsIgnoreCase(operationName) && (!"get_jsessionidsso".equalsIgnoreCase(operationName))){
                	PMPAPIUtils.setLogoutCookieForAddon(request,response,"1");
                }
 			}			
 			else if (clientType == 19 && (appTokenDO == null || appTokenDO.isEmpty()))
 			{
 				// Client type 19 with a session token needs remote-connect access and a role that
 				// contains the AutoLogon feature role.
 				if(!PAMConnector.pamAccess.isRemoteConnectAccessAllowed(userId) || !PMPRoleUtil.doesRoleContainFeatureRole(PMPUserUtil.getUserRole(userId), Roles.FeatureRole.get("AutoLogon").roleName))
 				{
 					 PMPAPIUtil.getInstance().sendErrorResponse(isJson, "Failed", "Authentication", PMPAPIConstants.AUTHENTICATION_NOT_ALLOWED_REMOTECONNECT, response);
                     return ;
 				}
 			}
 			else
 			{
 				// App-token requests always land in this branch and pass it, because the refusal
 				// also requires that no app token was used. Other session-token clients need
 				// mobile access and are refused with status 40019.
 				if(!PMPAPIUtil.isMobileAccessAllowed(userId) && (appTokenDO == null || appTokenDO.isEmpty()))
                {
                    PMPAPIUtil.getInstance().sendErrorResponse(isJson, "Failed", "Authentication", PMPAPIConstants.AUTHENTICATION_NOT_ALLOWED, response,40019);
                    return ;
                }
 			}
            // After authentication, the thread-local organization is rebound for the resolved
            // user. With an orgName header it is set to that organization together with MSP user
            // and admin flags; without one it is set to the user's own organization. Handlers
            // depend on these values for organization filtering.
            if(MSPUtil.isMSPEnabled)
			{
            	if(orgLoginUrlName != null)
            	{
            		// Only MSP users are tested for the MSPOrg feature role. Everyone else is
            		// marked as not an MSP admin.
            		String isMSPUser = String.valueOf(OrganizationUtil.getInstance().isMSPUser(userId));
            		orgId = OrganizationUtil.getInstance().getOrganizationId(orgLoginUrlName);
            		String isMSPAdmin = "false";
            		if(isMSPUser.equalsIgnoreCase("true"))
            		{
            			isMSPAdmin = String.valueOf(PMPUserUtil.isUserWithFeatureRole(userId,Roles.FeatureRole.get("MSPOrg").roleName));
            		}
            		PMPThreadLocal.setOrganization(String.valueOf(orgId));
                    PMPThreadLocal.setIsClientCall("true");                 
                    PMPThreadLocal.setSkipOrganizationFilter("false");     
                    PMPThreadLocal.setIsMSPUser(isMSPUser);
                    PMPThreadLocal.setIsMSPAdmin(isMSPAdmin);
            	}
            	else
            	{
            		// Without an orgName header the user's own organization is used, and the MSP
            		// admin flag is left unset on this branch.
            		String organizationId = OrganizationUtil.getInstance().getOrganizationIdWhereUserBelongs(userId).toString();
                    PMPThreadLocal.setIsClientCall("true");
                    PMPThreadLocal.setSkipOrganizationFilter("false");   
            		PMPThreadLocal.setOrganization(organizationId);
            		boolean isMSPUser = OrganizationUtil.getInstance().isMSPUser(userId);
            		PMPThreadLocal.setIsMSPUser(String.valueOf(isMSPUser));
            	}
			}
 			// The path is split into tokens and passed to every handler through invokeMethod.
 			ArrayList<String> urlTokenList = PMPAPIUtil.getInstance().getURLTokenList(reqPath);
 			Class[] argTypes = new Class[] {HttpServletRequest.class, HttpServletResponse.class,ArrayList.class,Properties.class,String.class,boolean.class};
 	    	try
   			{
 	    		String resultStr = null;
		    	// LOGGEDINUSERID and clientType overwrite any keys of the same name the caller put
		    	// in INPUT_DATA, so handlers always read the authenticated user and the client
		    	// type computed here.
		    	detailsProps.setProperty("LOGGEDINUSERID",userId.toString());
		    	detailsProps.setProperty("clientType",String.valueOf(clientType));
		    	// APP_NAME is present only on the app-token path. The two one-time-token handlers
		    	// fall back to their own literal defaults when it is missing.
		    	if(integratedAppName!=null)
		    		detailsProps.setProperty("APP_NAME", integratedAppName); 
				
				// These four operations take different arguments and write their own output, so
				// they are handled here instead of going through invokeMethod.
				if(operationName.toLowerCase().equals("add_offlineaudit"))
				{
					resultStr = add_offlineaudit(request, response, jsonObj, isJson, operationName);
					writeResponse(request, response, resultStr, "text/xml;charset=UTF-8");
					return;	
				}
		    	else if("logout_user".equals(operationName.toLowerCase())){
		    		resultStr = logout_user(request, response, jsonObj, isJson, operationName);		    		
		    		writeResponse(request, response, resultStr, "text/xml;charset=UTF-8");
		    		return;
		    	}
		    	else if(operationName.toLowerCase().equals("download_certificate"))
		    	{
		    		PMPAPIPasswordUtil.getInstance().downloadFile(request,response,detailsProps);
					return;
		    	}
                else if("get_user_details".equals(operationName.toLowerCase())){
                    getUserDetails(isJson, request, response,detailsProps);
                    return;
                }
		    	
	    		// Every other operation is dispatched by its lower-cased name. An unknown name
	    		// raises PMPAPIException, which the catch below turns into an error response.
	    		resultStr = invokeMethod(request, response, urlTokenList, detailsProps, operationName.toLowerCase(), isJson);
	    	    writeResponse(request, response, resultStr, "text/xml;charset=UTF-8");
  			}
 	    	catch(InvocationTargetException inex)
 	    	{
 	    		// For an InvocationTargetException, only a PMPAPIException cause produces an error
 	    		// response; any other cause is only logged.
 	    		Throwable th= inex.getTargetException();
 	    		log.log( Level.SEVERE, th.getMessage() , th );
 	    		if( th instanceof PMPAPIException) 		
 	 	    	{
 	 	    		try {
 	 					PMPAPIException apiex = (PMPAPIException)th;
 	 					PMPAPIUtil.getInstance().sendErrorResponse(isJson, "Failed", apiex, operationName, response);
 	 				} catch (Exception ex1) {
 	 					log.log( Level.SEVERE, ex1.getMessage() , ex1 );
 	 				}
 	 	    	}
 	    	}
	    	catch(PMPAPIException pmpapiex)
 	    	{
 	    		try {
					PMPAPIUtil.getInstance().sendErrorResponse(isJson, "Failed", pmpapiex, operationName, response);
				} catch (Exception ex1) {
					log.log( Level.SEVERE, ex1.getMessage() , ex1 );
				}
 	    	}
 	    	catch(Exception ex)
 	    	{
 	    		// Unexpected handler failures always get an XML error body, even when the caller
 	    		// asked for JSON.
 	    		log.log(Level.SEVERE,ex.getMessage(),ex);
 	    		try {
					PMPAPIUtil.getInstance().sendXMLErrorResponse( "Failed", ex, operationName, response);
				} catch (Exception ex1) {
					log.log( Level.SEVERE, ex1.getMessage() , ex1 );
				}
 	    	}
 		}
    	}
		catch(Exception e) 
		{
			try {
				log.log( Level.SEVERE, "Exception occurred when processing request.", e );
				// The message depends on whether OPERATION_NAME was supplied. A missing name
				// reaches this point through the null dereference in the first operation-name
				// comparison.
				if ( operationName == null) {
					PMPAPIUtil.getInstance().sendErrorResponse( isJson, "Failed", "Error when processing request - OPERATION_NAME parameter not found in the request.", operationName, response );
				} else {
					PMPAPIUtil.getInstance().sendErrorResponse( isJson, "Failed", "Error when processing request - " + e.getMessage(), operationName, response );
				}
			} catch (Exception exp) {
				log.log( Level.SEVERE, "Exception occurred when processing request.", exp );
			}
		}
    	finally
    	{
			// Thread-local client settings are cleared only in MSP mode, which is the only mode in
			// which doPost sets them before authentication.
			if( MSPUtil.isMSPEnabled ){
				PMPThreadLocal.clearClientThreadSettings( );
			}
			
    	}
	    
    
   }
	
    /**
     * Precondition: result must not be null, because PrintWriter.write throws NullPointerException
     * on a null string. Callers always pass text/xml as the content type, even when the body is
     * JSON.
     */
    public void writeResponse(HttpServletRequest request,HttpServletResponse response,String result,String contentType) throws Exception{
    	// The header and the UTF-8 encoding are set before getWriter, because the servlet API
    	// ignores setCharacterEncoding once the writer has been obtained.
    	response.setHeader("Content-Type", contentType);
		response.setCharacterEncoding("UTF-8");
    	PrintWriter pout = response.getWriter();
    	pout.write(result);
    	// Closing the writer commits the response, so nothing can be written to it after this
    	// call.
    	pout.close();
    }

    /**
     * Lists resources for the caller. VIEWTYPE may be absent, but a value outside the six names
     * accepted here (compared without case) gets RESOURCE_FAILURE_MESSAGE2. The two
     * remote-protocol views also need the AutoLogon feature role. A null map means a lookup
     * failure, while any non-null map, even an empty one, is returned as a success.
     */
    public String get_resources( HttpServletRequest request, HttpServletResponse response, ArrayList< String > urlTokenList, Properties detailsProp, String operationName, boolean isJson ) throws PMPAPIException
    {	
    	String requestUrl = request.getRequestURL().toString();
	String message = PMPAPIConstants.RESOURCE_SUCCESS_MESSAGE;
	String viewType = detailsProp.getProperty( "VIEWTYPE");
	// For example, "favouritepassword" is accepted because the comparison ignores case, while
	// "ALL" is refused before any lookup runs.
	if(viewType!=null && !"ALLMYPASSWORD".equalsIgnoreCase(viewType) && !"FAVOURITEPASSWORD".equalsIgnoreCase(viewType) && !"RECENTLYACCESSEDPASSWORD".equalsIgnoreCase(viewType) && !"RECENTPASSWORD".equalsIgnoreCase(viewType) && !"WINDOWSRDPPASSWORD".equalsIgnoreCase(viewType) && !"LINUXSSHPASSWORD".equalsIgnoreCase(viewType))
	{
		message = PMPAPIConstants.RESOURCE_FAILURE_MESSAGE2;
		 return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message, false);
	}
	else if(viewType!=null && ("WINDOWSRDPPASSWORD".equalsIgnoreCase(viewType) || "LINUXSSHPASSWORD".equalsIgnoreCase(viewType)) && !PMPUserUtil.isUserWithFeatureRole(Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID")),Roles.FeatureRole.get("AutoLogon").roleName))
	{
		message = PMPAPIConstants.USER_NOT_PERMITTED;
		return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message, false);
	}
	// The final false tells the resource map builder not to use its alternate mode; its meaning
	// rests with that method.
	Map outputDataHash = PMPAPIPasswordUtil.getInstance().getResourceMap( detailsProp, Long.valueOf( detailsProp.getProperty( "LOGGEDINUSERID" ) ),false );

	if ( outputDataHash != null ) {
		if(isJson){
			return PMPAPIJSONUtil.getInstance().iterateAndGetJSONResponse( operationName, outputDataHash, requestUrl,message );
		}
		else {
		    return PMPAPIUtil.getInstance().getXMLForMultipleRequests( operationName, outputDataHash, requestUrl,message );
		}
	}

	// Reached only when the map is null.
	message = PMPAPIConstants.RESOURCE_FAILURE_MESSAGE;
    return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message, false);
    }
    
    /**
     * Lists the accounts of one resource. An empty map is told apart from a null one. If the
     * resource exists but has no accounts, a Resource_Not_Found message is returned with the
     * success flag set to true; otherwise the empty map is reported as missing permission. A null
     * map means the lookup itself failed.
     */
    public String get_resourceaccountlist( HttpServletRequest request, HttpServletResponse response,ArrayList< String > urlTokenList, Properties detailsProp, String operationName, boolean isJson ) throws Exception
    {
    	String requestUrl = request.getRequestURL().toString();
	String message    = PMPAPIConstants.RESOURCEDETAILS_SUCCESS_MESSAGE;
	// Setting client type to properties file
	int client = PMPAPIUtil.getClientType(request);
  	// The client type is recomputed together with the requestFrom header and replaces the
  	// clientType that doPost put into the properties, so the account list builder sees this
  	// combined value.
  	int clientType = PMPAPIUtil.getClientType(client,request.getHeader("requestFrom"));
  	detailsProp.setProperty("clientType",String.valueOf(clientType));

	String viewType = detailsProp.getProperty( "VIEWTYPE");
	// Same VIEWTYPE screening as get_resources, and it is done before any account lookup.
	if(viewType!=null && !"ALLMYPASSWORD".equalsIgnoreCase(viewType) && !"FAVOURITEPASSWORD".equalsIgnoreCase(viewType) && !"RECENTLYACCESSEDPASSWORD".equalsIgnoreCase(viewType) && !"RECENTPASSWORD".equalsIgnoreCase(viewType) && !"WINDOWSRDPPASSWORD".equalsIgnoreCase(viewType) && !"LINUXSSHPASSWORD".equalsIgnoreCase(viewType))
	{
		message = PMPAPIConstants.RESOURCE_FAILURE_MESSAGE2;
		 return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message, false);
	}
	else if(viewType!=null && ("WINDOWSRDPPASSWORD".equalsIgnoreCase(viewType) || "LINUXSSHPASSWORD".equalsIgnoreCase(viewType)) && !PMPUserUtil.isUserWithFeatureRole(Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID")),Roles.FeatureRole.get("AutoLogon").roleName))
	{
		message = PMPAPIConstants.USER_NOT_PERMITTED;
		return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message, false);
	}
	
	// The account list is built from RESOURCEID, the view type and the other Details properties.
	Map outputDataHash = PMPAPIPasswordUtil.getInstance().getResourceAccountListMap( detailsProp );

	if ( outputDataHash != null && outputDataHash.size() != 0 ) {
		if ( isJson ) {
			return PMPAPIJSONUtil.getInstance().getJSONResponse( operationName, outputDataHash, requestUrl,message );
		} 
		else {
			return PMPAPIUtil.getInstance().getXMLForMultipleRequests( operationName, outputDataHash, requestUrl,message );
		}
	} 
	else if ( outputDataHash != null ) {
		// Any failure in this probe, including a missing or non-numeric RESOURCEID, is ignored,
		// and the code falls through to the permission message.
		try{
			if(ResourceUtils.isResourceExists(Long.parseLong(detailsProp.getProperty("RESOURCEID"))) && !ResourceUtils.hasAccounts(Long.parseLong(detailsProp.getProperty("RESOURCEID")))){
				return PMPAPIUtil.getInstance().getResponse(isJson,operationName,AuditConstants.getI18NMsg("java.PMPAPIConstants.Resource_Not_Found"),true);
			}
		}catch(Exception e){
			//DO nothing
		}
		// An empty result for a resource that has accounts is read as the caller having no access
		// to it.
		message = PMPAPIConstants.USER_NOT_PERMITTED; // no permission on this
											// particular resource
	} 
	else {
		// A null map is reported as a failure to fetch resource details.
		message = PMPAPIConstants.RESOURCEDETAILS_FAILURE_MESSAGE;
	}
    return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message, false);
    }

    /**
     * Returns one account's attributes. An empty map means no permission, and null means a failed
     * lookup.
     */
    public String get_accountattributes( HttpServletRequest request, HttpServletResponse response,ArrayList< String > urlTokenList, Properties detailsProp, String operationName, boolean isJson ) throws PMPAPIException
    {
    	String requestUrl = request.getRequestURL().toString();
	// The account and resource to read are taken from the Details properties.
	Map outputDataHash = PMPAPIPasswordUtil.getInstance().getAccountAttributeMap( detailsProp );
	String message = PMPAPIConstants.ACCOUNTDETAILS_SUCCESS_MESSAGE;

	if ( outputDataHash != null && outputDataHash.size() != 0 ) {
		if ( isJson ) {
			return PMPAPIJSONUtil.getInstance().getJSONResponse( operationName, outputDataHash, requestUrl,message );
		} else {
			return PMPAPIUtil.getInstance().getXMLForMultipleRequests( operationName, outputDataHash, requestUrl,message );
		}
	} else if ( outputDataHash != null ) {
		// An empty, non-null map is reported as missing permission rather than missing data.
		message = PMPAPIConstants.USER_NOT_PERMITTED;
	} else {
		message = PMPAPIConstants.ACCOUNTDETAILS_FAILURE_MESSAGE;
	}

    return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message, false);
    }
    
    
    /**
     * Deletes the integration app whose token is in the APP_AUTHTOKEN parameter. Unlike doPost,
     * there is no header fallback here, and the response carries only the success or failure
     * message with an empty map.
     */
    public String delete_appdetails( HttpServletRequest request, HttpServletResponse response,ArrayList< String > urlTokenList, Properties detailsProp, String operationName, boolean isJson ) throws Exception
    {
    	String requestUrl = request.getRequestURL().toString();
    	// Only the parameter form is read. A token sent only as a header reaches the delete call
    	// as null.
    	String appToken = request.getParameter("APP_AUTHTOKEN");
    	// The Boolean is unboxed in the test below, so the delete call must return a non-null
    	// result.
    	Boolean isDeleted =(Boolean) PMPAPIUtil.deleteIntegrationApp(appToken);
		String message = "";
		if(isDeleted){
			message = I18NUserUtil.getMsg("java.PMPAPIServlet.app_details_deletion_success");
		}
		else{
	    	message = I18NUserUtil.getMsg("java.PMPAPIServlet.app_details_deletion_failed");
		}
    	Map outputDataHash = new LinkedHashMap();
    	if ( isJson ) {
			return PMPAPIJSONUtil.getInstance().getJSONResponse( operationName, outputDataHash, requestUrl,message );
		} else {
			return PMPAPIUtil.getInstance().getXMLForMultipleRequests( operationName, outputDataHash, requestUrl,message );
		}
    }
    
    /**
     * Records a logout from the app: the mobile auth token is disabled and a logged-out audit is
     * written with the client type and session id. The response has an empty data map and a fixed
     * success message.
     */
    public String add_logoutaudit( HttpServletRequest request, HttpServletResponse response,ArrayList< String > urlTokenList, Properties detailsProp, String operationName, boolean isJson ) throws Exception
    {
    	String requestUrl = request.getRequestURL().toString();
    	Long userId = Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));
    	String userName = PMPUtils.getUserName(userId);
    	String ipAddress = ClientUtil.getRemoteHost(request);
        int clientType = PMPAPIUtil.getClientType(request);
        String reason = I18NUserUtil.getMsg("java.PMPAPIServlet.user_logouts_from_app",PMPAPIUtil.getClientType(Integer.valueOf(clientType)));
        // The session id is read from the request before the token is disabled, so the audit row
        // still links to the session being ended.
        Long sessionid = PMPAPIPasswordUtil.setSessionId(request);
        
        String auditTableName = MSPUtil.getAuditTableName( );
		// The mobile token is disabled before the audit row is written, so a failed audit still
		// leaves the token disabled.
		PMPAPIUtil.getInstance().disableMobileAuthToken(request);
        PersistenceHandler.userAudit(userName,"N/A", ipAddress, AuditConstants.userLoggedout,reason,null,auditTableName,clientType,sessionid);
        Map outputDataHash = new LinkedHashMap();
	String message = "Audit added successfully";

	if ( isJson ) {
			return PMPAPIJSONUtil.getInstance().getJSONResponse( operationName, outputDataHash, requestUrl,message );
		} else {
			return PMPAPIUtil.getInstance().getXMLForMultipleRequests( operationName, outputDataHash, requestUrl,message );
		}
    }
    
    
    /**
     * Issues a one-time remote-session token instead of a password. The steps run in order: the
     * AutoLogon role, the resource and account ids, account membership in the resource,
     * restrictions on local and domain accounts, the PAM remote-app-only share rule, and then a
     * password-access check whose marker values stop the flow. Only a real password leads to a
     * token, and the password itself is never returned.
     */
    public String get_otpforremotesession( HttpServletRequest request, HttpServletResponse response,ArrayList< String > urlTokenList, Properties detailsProp, String operationName, boolean isJson ) throws Exception
    {
    	String requestUrl = request.getRequestURL().toString();
		// The resource and account ids come from request parameters, not INPUT_DATA. The Details
		// values TICKETID and REASON are still used for the token.
		String resId = request.getParameter("RESOURCEID");
		String accId = request.getParameter("ACCOUNTID");
    	
		Long userId = Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));
		String userName = PMPUtils.getUserName(userId);
	boolean isRemoteAppOnlyShare = false;
		// Without an APP_NAME, which is the case on the session-token path, a literal default app
		// name is used. The same name decides the share exception and the session-link branch
		// below.
		String appName = detailsProp.getProperty("APP_NAME");
		
		if(appName == null){
			appName = "SERVICENOW"; 
		}
	
		String ipAddress = ClientUtil.getRemoteHost(request);
		String message = "";
		Map outputDataHash = new LinkedHashMap();
		
		// A refusal is audited as access forbidden with the session id before the error is
		// returned.
		if(!PMPUserUtil.isUserWithFeatureRole(userId,Roles.FeatureRole.get("AutoLogon").roleName))
		{
			message = PMPAPIConstants.USER_NOT_PERMITTED + " - " +I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
			int clientType = PMPAPIUtil.getClientType(request);
			String auditTableName = MSPUtil.getAuditTableName( );
			Long sessionid = PMPAPIPasswordUtil.setSessionId(request);
			PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName, ipAddress, AuditConstants.accessForbidden,I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"),null,auditTableName,clientType,sessionid);
			return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message, false);
		}
		
		// Either id missing gives the resource-not-found message before any lookup.
		if(resId == null || accId == null)
		{
						
			return PMPAPIUtil.getInstance().getResponse( isJson, operationName, PMPAPIConstants.RESOURCENOTFOUND_MESSAGE, false);
		}
		
		// The account must belong to the resource. A null account list skips this check.
		ArrayList resAccountIds = PMPNotificationUtils.getResAccountIds(Long.valueOf(resId));
		
		if(resAccountIds!=null && !resAccountIds.contains(Long.valueOf(accId))){
			return PMPAPIUtil.getInstance().getResponse( isJson, operationName, PMPAPIConstants.RESOURCENOTFOUND_MESSAGE, false);
		}
		
		// These flags are all read before either restriction is tested, so each lookup runs even
		// when the first test returns.
		boolean  restrictLocAccRDP	=	PMPUtils.getRestrictLocAccRDP(new Long(resId));
		boolean isManageShare				=	UserSharingUtil.isManageShare(userId,new Long(accId));
		String  accSyncType 		=	PersistenceHandler.getSyncType(Long.valueOf(resId));
		Long resourceOwnerUserId = PMPUtils.getResourceOwnerId(new Long(resId));
		String  fullName  = PMPUtils.getUserAuditName(resourceOwnerUserId);
		String resourceName =	PersistenceHandler.getResourceName(Long.valueOf(resId));
		boolean  domainMemberRDP			=	PMPUtils.getDomainMemberRDP(new Long(resId));
		// Local accounts (sync type "windows") are refused when the resource restricts
		// local-account sessions and the user has no manage share on the account. The message
		// names the resource and its owner.
		if(restrictLocAccRDP && "windows".equals(accSyncType) && (!isManageShare && !"windowsdomain".equals(accSyncType))){
			return PMPAPIUtil.getInstance().getResponse(isJson,operationName,I18NUserUtil.getMsg( "jsp.resources.autologon.ConnectAutoLogon.Not_allowed_to_login_using_local_account" ,resourceName,fullName), false);
			
		}
		// Domain accounts are refused when the resource restricts domain-member sessions and the
		// user has no manage share.
		if(domainMemberRDP && "windowsdomain".equals(accSyncType) && (!isManageShare)){
			return PMPAPIUtil.getInstance().getResponse(isJson,operationName,I18NUserUtil.getMsg( "jsp.resources.autologon.ConnectAutoLogon.Not_allowed_to_login_into_DC" ,resourceName,fullName) , false);
			
		}
		
	// In the PAM edition, a share limited to remote apps is refused to non-owners, except for the
	// two literal app names tested here.
	if (FeatureEditionMapper.isPAM()){
		boolean isOwner	=	ResourceUtils.isResourceOwner(new Long(resId), userId);
			JSONObject remoteAppModel = AMPPMPIntegUtil.getSharedRemoteApp(new Long(accId), userId);
			isRemoteAppOnlyShare = remoteAppModel.getBoolean("IS_REMOTE_APP_ONLY");
			// appName is never null here because of the default set above, so equals cannot throw.
			if(!isOwner && isRemoteAppOnlyShare && !appName.equals("SDP") && !appName.equals("SDPOnDemand")){
					return PMPAPIUtil.getInstance().getResponse(isJson,operationName,I18NUserUtil.getMsg("java.api.remoteapp_notavailable"),false);				
			}					
	}		 	
		
		
		
		// A null password id means the account has no password row. The generic password failure
		// message is returned.
		Long passwdId = PersistenceHandler.getPasswordId(Long.valueOf(accId));
		message = PMPAPIConstants.PASSWORD_SUCCESS_MESSAGE;
		if(passwdId != null)
		{
			detailsProp.setProperty("LOGGEDINUSERID",userId.toString());
	    	detailsProp.setProperty("PASSWDID",passwdId.toString());
	    	detailsProp.setProperty("ACCOUNTID",accId);
	    	detailsProp.setProperty("RESOURCEID",resId);
	    	
	    	// The password map reports access-control states as marker strings in its PASSWORD
	    	// field, such as "[Request]" or "TICKET ID REQUIRED". Each marker is mapped to its own
	    	// message, and the first match returns.
	    	Map pwdDataHash = PMPAPIPasswordUtil.getInstance().getAccountPasswordMap( detailsProp, request );
			if ( pwdDataHash != null ) 
			{
				String password = (String)pwdDataHash.get("PASSWORD");
				// The bracketed markers describe the access-control request state: a request still
				// to be raised, a request waiting for approval, or a checkout still needed.
				if("[Request]".equals(password)){
					message = PMPAPIConstants.ACCESS_CONTROL_RAISE_REQUEST;
					return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message , false);
				}
				else if("[Waiting for approval]".equals(password)){
					message = PMPAPIConstants.ACCESS_CONTROL_WAITING_FOR_APPROVAL;
					return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message , false);
				}
				else if("[Check Out]".equals(password)){
					message = PMPAPIConstants.ACCESS_CONTROL_CHECKOUT;
					return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message , false);
				}
				else if("REASON REQUIRED".equals(password))
				{
					message = PMPAPIConstants.PASSWORD_REASON_MESSAGE;
					return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message ,false);
				}
				else if("TICKET ID REQUIRED".equals(password))
				{
					message = PMPAPIConstants.PASSWORD_HELPDESK_REQUEST_ID_MESSAGE;
					return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message ,false);
				}
				else if("TICKET ID CORRECT REQUIRED".equals(password))
				{
					message = PMPAPIConstants.PASSWORD_HELPDESK_REQUEST_ID_CORRECT_MESSAGE;
					return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message ,false);
				}
				else if("ACCESS DENIED".equals(password))
				{
					message = PMPAPIConstants.USER_NOT_PERMITTED + " - " +I18NUserUtil.getMsg("java.PMPAPIConstants.Resource_Not_Found");
					return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message ,false);
				}
				else if("ACCESS DENIED HELPDESK".equals(password))
				{
					message = PMPAPIConstants.USER_NOT_PERMITTED_HELPDESK;
					return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message ,false);
				}
				else if("ACCESS DENIED HELPDESK_ADMIN".equals(password))
				{
					message = PMPAPIConstants.USER_NOT_PERMITTED_HELPDESK_ADMIN;
					return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message ,false);
				}
				// The token is bound to the account, the resource, the user, the app name and the
				// TICKETID and REASON from Details.
				String token = AuthKeyLoginUtil.addOneTimeRemoteToken( Long.valueOf(accId),Long.valueOf(resId), userId,appName,detailsProp.getProperty("TICKETID"),detailsProp.getProperty("REASON"));
				outputDataHash.put("ONETIME_REMOTE_TOKEN",token);
				// For the "SDPOnDemand" app, a non-empty session link id is added to the output
				// next to the token.
				if(appName.equals("SDPOnDemand"))
				{
					String sessionLinkID= SDPODIntegrationUtil.getSessionRecordLinkID();
					if(sessionLinkID!=null && !"".equals(sessionLinkID)){
						outputDataHash.put("SESSION_LINK_ID",sessionLinkID);
					}
				}
				if(isJson){
					return PMPAPIJSONUtil.getInstance().getJSONResponse( operationName, outputDataHash, requestUrl,message );
				}
				else{
					return PMPAPIUtil.getInstance().getXMLForMultipleRequests( operationName, outputDataHash, requestUrl,message );
				}
			}
			// A null password map is reported as a password failure.
			message = PMPAPIConstants.PASSWORD_FAILURE_MESSAGE;
			
			return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message , false);
		}
		
		// Reached when the account has no password id.
		message = PMPAPIConstants.PASSWORD_FAILURE_MESSAGE;
		
		return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message , false);
	}

    /**
     * Returns resource groups. NODETYPE "PARENTNODE" selects the root nodes, and any other value,
     * or none, selects child nodes.
     */
    public String get_resourcegroups( HttpServletRequest request, HttpServletResponse response,ArrayList< String > urlTokenList, Properties detailsProp, String operationName, boolean isJson ) throws PMPAPIException
    {
    	String requestUrl = request.getRequestURL().toString();
	Map outputDataHash = null;
	// The comparison is case-sensitive, so "parentnode" selects child nodes.
	if("PARENTNODE".equals(detailsProp.getProperty("NODETYPE"))){
		outputDataHash = PMPAPIPasswordUtil.getInstance().getResourceGroupRootNodeMap( detailsProp );
	}
	else{
		outputDataHash = PMPAPIPasswordUtil.getInstance().getResourceGroupChildNodeMap( detailsProp );
	}
	String message = PMPAPIConstants.RESOURCEGROUP_SUCCESS_MESSAGE;

	if ( outputDataHash != null ) {
		if ( isJson ) {
			return PMPAPIJSONUtil.getInstance().iterateAndGetJSONResponse( operationName, outputDataHash, requestUrl,message );
		} else {
			return PMPAPIUtil.getInstance().getXMLForMultipleRequests( operationName, outputDataHash, requestUrl,message );
		}
	}
	message = PMPAPIConstants.RESOURCEGROUP_FAILURE_MESSAGE;
    return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message, false);
    }
    
    
    /**
     * Returns the resources of a group. A map whose "status" is "Failed" carries its own message
     * and integer statusCode, and is always answered as JSON.
     */
    public String get_groupresources( HttpServletRequest request, HttpServletResponse response, ArrayList< String > urlTokenList, Properties detailsProp, String operationName, boolean isJson ) throws PMPAPIException
    {
    	String requestUrl = request.getRequestURL().toString();
	Map outputDataHash = PMPAPIPasswordUtil.getInstance().getGroupResourceMap( detailsProp );
	String message = PMPAPIConstants.RESOURCEGROUP_RESOURCELIST_SUCCESS;
	// A missing status key counts as "Success" through getOrDefault. The statusCode value must be
	// an Integer, or the cast in the next step fails.
	if(outputDataHash != null && "Failed".equals(outputDataHash.getOrDefault("status", "Success")))
	{
		return PMPAPIUtil.getInstance().getResponse( true, operationName, (String) outputDataHash.get("message") , false, (int)outputDataHash.get("statusCode"));
	}
	if ( outputDataHash != null ) {
		if ( isJson ) {
			return PMPAPIJSONUtil.getInstance().iterateAndGetJSONResponse( operationName, outputDataHash, requestUrl,message );
		} else {
			return PMPAPIUtil.getInstance().getXMLForMultipleRequests( operationName, outputDataHash, requestUrl,message );
		}
	}
	message = PMPAPIConstants.RESOURCEGROUP_RESOURCELIST_FAILURE;
    return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message, false);
    }
    
    
    
    /**
     * Lists password requests for the caller, built from a JSON parameter object with the
     * AccessControl_Authorize feature role name. The result is always JSON, whatever isJson says.
     */
    public String get_passwordrequest( HttpServletRequest request, HttpServletResponse response,ArrayList< String > urlTokenList, Properties detailsProp, String operationName, boolean isJson ) throws Exception
    {
    	Long loggedInUserId = Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));
    	String ipAddress = ClientUtil.getRemoteHost(request);
		String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
    	JSONObject requestParams = new JSONObject();
    	requestParams.put("LOGGEDINUSERID",loggedInUserId);
    	requestParams.put("loggedInUserName",loggedInUserName);
    	requestParams.put("ipAddress",ipAddress);
    	requestParams.put("clientType",PMPAPIUtil.getClientType(request));
    	requestParams.put("featureRoleName","AccessControl_Authorize");
	
		// The result object is wrapped under the operation name before it is returned as a string.
		JSONObject result = PMPAPIPasswordUtil.getInstance().getPasswordRequestListMap( requestParams );
		JSONObject operationObj = JSONOutputUtils.getOperationJSONObject(result,operationName);
		return operationObj.toString();
    }
    
    
    /**
     * Returns a password. The REQUESTFROM property is added when the header is present. Marker
     * values in the PASSWORD field are mapped to explanatory messages. A null map skips the
     * markers and ends with the password failure message.
     */
    public String get_password( HttpServletRequest request, HttpServletResponse response,ArrayList< String > urlTokenList, Properties detailsProp, String operationName, boolean isJson ) throws PMPAPIException
    {
    	String requestUrl = request.getRequestURL().toString();
		// The header value is copied into the properties because the password map builder works
		// only from detailsProp and the request.
		if(request.getHeader("requestFrom") != null)
			detailsProp.setProperty("REQUESTFROM",request.getHeader("requestFrom"));
		Map outputDataHash = PMPAPIPasswordUtil.getInstance().getPasswordMap( detailsProp, request );
	String message = PMPAPIConstants.PASSWORD_SUCCESS_MESSAGE;
	
		// A null map yields a null password, which matches no marker and so falls through to the
		// final failure message.
		String password = outputDataHash != null ? (String)outputDataHash.get("PASSWORD") : null;
		if("REASON REQUIRED".equals(password))
		{
			message = PMPAPIConstants.PASSWORD_REASON_MESSAGE;
			return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message ,false);
		}
		else if("TICKET ID REQUIRED".equals(password))
		{
			message = PMPAPIConstants.PASSWORD_HELPDESK_REQUEST_ID_MESSAGE;
			return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message ,false);
		}
		else if("TICKET ID CORRECT REQUIRED".equals(password))
		{
			message = PMPAPIConstants.PASSWORD_HELPDESK_REQUEST_ID_CORRECT_MESSAGE;
			return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message ,false);
		}
		else if("ACCESS DENIED".equals(password))
		{
			message = PMPAPIConstants.USER_NOT_PERMITTED;
			return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message ,false);
		}
		else if("ACCESS DENIED HELPDESK".equals(password))
		{
			message = PMPAPIConstants.USER_NOT_PERMITTED_HELPDESK;
			return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message ,false);
		}
		else if("ACCESS DENIED HELPDESK_ADMIN".equals(password))
		{
			message = PMPAPIConstants.USER_NOT_PERMITTED_HELPDESK_ADMIN;
			return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message ,false);
		}
		else if("AUTOLOGON NOT ALLOWED".equals(password)){
			message = PMPAPIConstants.AUTOLOGON_NOT_ALLOWED;
			return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message , false);
		}
		// A map with a real password is returned in full in the requested format.
		if ( outputDataHash != null ) {
		if ( isJson ) {
		    return PMPAPIJSONUtil.getInstance().getJSONResponse( operationName, outputDataHash, requestUrl,message );
		} else {
		    return PMPAPIUtil.getInstance().getXMLForMultipleRequests( operationName, outputDataHash, requestUrl,message );
		}
	}
	message = PMPAPIConstants.PASSWORD_FAILURE_MESSAGE;	
    return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message , false);
    }
    
    
    
    /**
     * Raises a password access request in three JSON stages: generic pre-checks, request-detail
     * validation, and sending the request. The first stage whose status is false has its result
     * returned; otherwise the send result is returned.
     */
    public String request_password( HttpServletRequest request, HttpServletResponse response,ArrayList< String > urlTokenList, Properties detailsProp, String operationName, boolean isJson ) throws Exception
   {
    	String inputData = request.getParameter("INPUT_DATA");
		Long loggedInUserId = Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));
    	String userName = PMPUtils.getUserName(loggedInUserId);
    	String ipAddress = ClientUtil.getRemoteHost(request);
    	int clientType = PMPAPIUtil.getClientType(request);
    	JSONObject requestParams = new JSONObject();
    	requestParams.put("LOGGEDINUSERID",loggedInUserId);
    	requestParams.put("loggedInUserName",userName);
		requestParams.put("ipAddress",ipAddress);
		requestParams.put("clientType",clientType);
		requestParams.put("inputData",inputData);
		requestParams.put("isInputDataMandatory",true);
		
		// The pre-checks receive the raw INPUT_DATA string with isInputDataMandatory set to true,
		// so an empty body fails at this first stage.
		JSONObject result = RestAPIUtils.preValidationChecks(requestParams);
		if(!result.getBoolean("status"))
		{
			JSONObject outputObj = JSONOutputUtils.getOperationJSONObject(result,operationName);
			return outputObj.toString();
		}
		// Details validation runs only after the pre-checks pass, on the same parameter object.
		result = AccessControlAPIUtils.validateRequestPasswordDetails(requestParams);
		if(!result.getBoolean("status"))
		{
			JSONObject outputObj = JSONOutputUtils.getOperationJSONObject(result,operationName);
			return outputObj.toString();
		}
		// The request is sent with the servlet request as well, and its result is wrapped under
		// the operation name.
		result = PMPAPIPasswordUtil.getInstance().sendPasswordRequestMap(requestParams,request);
    	JSONObject operationObj = JSONOutputUtils.getOperationJSONObject(result,operationName);
    	return operationObj.toString();	
    }
    
    /**
     * Checks out a password. A null map from the checkout builder is reported as a checkout
     * failure; anything else is returned as a success.
     */
    public String request_checkout( HttpServletRequest request, HttpServletResponse response,ArrayList< String > urlTokenList, Properties detailsProp, String operationName, boolean isJson ) throws PMPAPIException
    {
    	String requestUrl = request.getRequestURL().toString();
		Map outputDataHash = PMPAPIPasswordUtil.getInstance().passwordCheckOutRequestMap( detailsProp, request );
	String message = PMPAPIConstants.PASSWORD_CHECKOUT_SUCCESS;

	if ( outputDataHash != null ) {
		if ( isJson ) {
			return PMPAPIJSONUtil.getInstance().getJSONResponse( operationName, outputDataHash, requestUrl,message );
		} else {
			return PMPAPIUtil.getInstance().getXMLForMultipleRequests( operationName, outputDataHash, requestUrl,message );
		}
	}

	message = PMPAPIConstants.PASSWORD_CHECKOUT_FAILURE;

    return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message, false);
    }
    
    
    /**
     * Checks a password back in. A null map from the check-in builder is a failure; any other map
     * is a success.
     */
    public String request_checkin( HttpServletRequest request, HttpServletResponse response,ArrayList< String > urlTokenList, Properties detailsProp, String operationName, boolean isJson ) throws PMPAPIException
    {
    	String requestUrl = request.getRequestURL().toString();
	Map outputDataHash = PMPAPIPasswordUtil.getInstance().passwordCheckInRequestMap( detailsProp, request );
	String message = PMPAPIConstants.PASSWORD_CHECKIN_SUCCESS;

	if ( outputDataHash != null ) {
		if ( isJson ) {
			return PMPAPIJSONUtil.getInstance().getJSONResponse( operationName, outputDataHash, requestUrl,message );
		} else {
			return PMPAPIUtil.getInstance().getXMLForMultipleRequests( operationName, outputDataHash, requestUrl,message );
		}
	}

	message = PMPAPIConstants.PASSWORD_CHECKIN_FAILURE;

    return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message, false);
    }
    
    
    /**
     * Admin check-in needs two checks in order: the AccessControl_Authorize feature role, then
     * approval-admin rights on the account behind PASSWDID. The second refusal is always JSON.
     */
    public String admin_request_checkin( HttpServletRequest request, HttpServletResponse response,ArrayList< String > urlTokenList, Properties detailsProp, String operationName, boolean isJson ) throws Exception
    {
	// The role is checked before PASSWDID is parsed, so users without the role are refused even
	// when PASSWDID is missing.
	if(!PMPUserUtil.isUserWithFeatureRole(Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID")),Roles.FeatureRole.get("AccessControl_Authorize").roleName))
	{
	    String msg = PMPAPIConstants.USER_NOT_PERMITTED;
	    return PMPAPIUtil.getInstance().getResponse( isJson, operationName, msg, false);
	}
    	String requestUrl = request.getRequestURL().toString();
    	Long loggedInUser = Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));
    	Long passwdId = Long.parseLong(detailsProp.getProperty("PASSWDID"));
    	Long accountId = ResourceUtils.getAccountId(passwdId);
    	// Approval rights are per account, so the password id is first mapped back to its account
    	// id.
    	boolean isApprovalAdmin = AccessControlUtils.isAccessControlAuthorizeAdmin(accountId,loggedInUser);
    	if(!isApprovalAdmin)
    	{
    		return PMPAPIUtil.getInstance().getResponse( true, operationName, PMPAPIConstants.USER_NOT_PERMITTED, false);
    	}
    	Map outputDataHash = PMPAPIPasswordUtil.getInstance().adminPasswordCheckInRequestMap( detailsProp, request );
	String message = PMPAPIConstants.PASSWORD_CHECKIN_SUCCESS;
	if ( outputDataHash != null ) {
		if ( isJson ) {
			return PMPAPIJSONUtil.getInstance().getJSONResponse( operationName, outputDataHash, requestUrl,message );
		} else {
			return PMPAPIUtil.getInstance().getXMLForMultipleRequests( operationName, outputDataHash, requestUrl,message );
		}
	}

	message = PMPAPIConstants.PASSWORD_CHECKIN_FAILURE;

    return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message, false);
    }
    
    
    /**
     * Rejects a pending request. The role and approval-admin checks are the same as for admin
     * check-in, and a null map from the reject builder is reported as a rejection failure.
     */
    public String admin_request_reject( HttpServletRequest request, HttpServletResponse response,ArrayList< String > urlTokenList, Properties detailsProp, String operationName, boolean isJson ) throws Exception
    {
	if(!PMPUserUtil.isUserWithFeatureRole(Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID")),Roles.FeatureRole.get("AccessControl_Authorize").roleName))
	{
	    String msg = PMPAPIConstants.USER_NOT_PERMITTED;
	    return PMPAPIUtil.getInstance().getResponse( isJson, operationName, msg, false);
	}
    	Long passwdId = Long.parseLong(detailsProp.getProperty("PASSWDID"));
    	Long loggedInUser = Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));
    	Long accountId = ResourceUtils.getAccountId(passwdId);
    	// A missing or non-numeric PASSWDID throws before this check, and doPost's general handler
    	// answers with an XML error.
    	boolean isApprovalAdmin = AccessControlUtils.isAccessControlAuthorizeAdmin(accountId,loggedInUser);
    	if(!isApprovalAdmin)
    	{
    		return PMPAPIUtil.getInstance().getResponse( true, operationName, PMPAPIConstants.USER_NOT_PERMITTED, false);
    	}
    	String requestUrl = request.getRequestURL().toString();
	Map outputDataHash = PMPAPIPasswordUtil.getInstance().adminPasswordRejectRequestMap( detailsProp, request );
	String message = PMPAPIConstants.PASSWORD_REJECTED_SUCCESS;

	if ( outputDataHash != null ) {
		if ( isJson ) {
			return PMPAPIJSONUtil.getInstance().getJSONResponse( operationName, outputDataHash, requestUrl,message );
		} else {
			return PMPAPIUtil.getInstance().getXMLForMultipleRequests( operationName, outputDataHash, requestUrl,message );
		}
	}

	message = PMPAPIConstants.PASSWORD_REJECTED_FAILURE;

    return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message, false);
    }
    
    
    /**
     * Approves a request through the same three-stage JSON flow as request_password, with the
     * feature role name and the session id included so the approval can be checked and audited.
     */
    public String admin_request_approve( HttpServletRequest request, HttpServletResponse response,ArrayList< String > urlTokenList, Properties detailsProp, String operationName, boolean isJson ) throws Exception
    {
		Long loggedInUserId = Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));
		String userName = PMPUtils.getUserName(loggedInUserId);
		String ipAddress = ClientUtil.getRemoteHost(request);
    	PMPAPIUtil.getClientType(request);
    	String inputData = request.getParameter("INPUT_DATA");
		JSONObject requestParams = new JSONObject();
		requestParams.put("loggedInUserName",userName);
		requestParams.put("ipAddress",ipAddress);
		requestParams.put("inputData",inputData);
    	requestParams.put("LOGGEDINUSERID",loggedInUserId);
    	requestParams.put("loggedInUserName",userName);
    	requestParams.put("clientType",PMPAPIUtil.getClientType(request));
    	// The session id comes from the request, so the approval can be linked to the approving
    	// admin's session.
    	requestParams.put("sessionId",PMPAPIPasswordUtil.setSessionId(request));
    	requestParams.put("featureRoleName","AccessControl_Authorize");
		// The first stage whose status is false returns its own result; later stages do not run.
		JSONObject result = RestAPIUtils.preValidationChecks(requestParams);
		if(!result.getBoolean("status"))
		{
			JSONObject outputObj = JSONOutputUtils.getOperationJSONObject(result,operationName);
			return outputObj.toString();
		}
		result = AccessControlAPIUtils.validateApprovePasswordDetails(requestParams);
		if(!result.getBoolean("status"))
		{
			JSONObject outputObj = JSONOutputUtils.getOperationJSONObject(result,operationName);
			return outputObj.toString();
		}
		result = PMPAPIPasswordUtil.getInstance().adminPasswordApproveRequestMap(requestParams);
    	JSONObject operationObj = JSONOutputUtils.getOperationJSONObject(result,operationName);
    	return operationObj.toString();	
    }

    
    /**
     * Returns the login modes available to the client. It runs before any token check. In MSP mode
     * an orgName header is required, and without one a fixed not-supported message is returned.
     */
    public String get_authentication_mode( HttpServletRequest request, HttpServletResponse response, String operationName, boolean isJson ) throws Exception
    {
    	String requestUrl = request.getRequestURL().toString();
		String message = PMPAPIConstants.AUTHETICATION_DETAILS_SUCCESS;
		int clientType = PMPAPIUtil.getClientType(request);
        // The REMOTE_CONNECT_VERSION header counts only when it is all digits; anything else
        // becomes -1.
        long remoteConnectVersion = org.apache.commons.lang3.StringUtils.isNumeric(request.getHeader("REMOTE_CONNECT_VERSION")) ? Long.parseLong(request.getHeader("REMOTE_CONNECT_VERSION")) : -1;
        //Response blocked for old version of remoteconnect
        if(clientType == 19  && remoteConnectVersion == -1 ) {
        	message = PMPAPIConstants.AUTHETICATION_DETAILS_FAILURE;
        	PMPAPIUtil.getInstance().sendErrorResponse( true, "Failed", "Authentication", PMPAPIConstants.AUTHENTICATION_FAILURE, response );
        }
        String orgLoginUrlName = request.getHeader("orgName");
        // The MSP check reads only the header, not the session attribute that doPost stores.
        if(orgLoginUrlName == null && MSPUtil.isMSPEnabled)
        {
        	return PMPAPIUtil.getInstance().getResponse( isJson, operationName, "MSP build is yet to be supported", false);
        }
		// The modes are read from the request itself. A null map is reported as an
		// authentication-details failure.
		Map outputDataHash = PMPAPIPasswordUtil.getInstance().getAuthenticationModeMap(request);
		if ( outputDataHash != null ) {
			if ( isJson ) {
				return PMPAPIJSONUtil.getInstance().getJSONResponse( operationName, outputDataHash, requestUrl,message );
			} else {
				return PMPAPIUtil.getInstance().getXMLForMultipleRequests( operationName, outputDataHash, requestUrl,message );
			}
		}
		message = PMPAPIConstants.AUTHETICATION_DETAILS_FAILURE;
    return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message , false);
    }
    
    /**
     * Turns the browser's SSO session into an add-on session. The SSO value stored in the session
     * gives the web session, account and user. Any earlier add-on mapping for that web session is
     * removed, a new session and mobile token are created, the two sessions are linked, and a
     * login is audited. Any exception is logged at FINEST and null is returned.
     */
    public String get_jsessionidsso( HttpServletRequest request, HttpServletResponse response, String operationName, boolean isJson ) throws PMPAPIException
    {
    try{

    String requestUrl = request.getRequestURL().toString();
    // The SSO value comes from a session attribute, not from a request cookie.
    String SSOFromCookie = (String) PasstrixliteUtil.getSessionDataTypeAttribute(request, "JSESSIONIDSSO");
    LinkedHashMap technicianDetails=null;
    technicianDetails = new LinkedHashMap();
    // The web session id is resolved before the empty test below, so the lookup also runs for a
    // null or empty value.
    Long webSessionId= AuditUtils.getSessionIdFromSSO(SSOFromCookie);
    // Any earlier add-on mapping for this web session is dropped before
    // createMappingForAddonSession below adds the new one.
    PMPUtils.removeAddonMappingIfExists(webSessionId);
    Long accountId = PersistenceHandler.getAccountIdFromSsoId(SSOFromCookie); 
    Long userId = PersistenceHandler.getUserIdFromAccountId(accountId);
    // An add-on caller whose user lacks add-on access gets status 40028 before any session is
    // created. An unresolved (null) user skips this refusal.
    if(PMPAPIUtil.isClientRequestFromAddon(PMPAPIUtil.getClientType(request)) && (userId!=null && (!PMPAPIUtil.isAddonAccessAllowed(userId))))
	{
        return PMPAPIUtil.getInstance().getResponse(isJson, operationName, PMPAPIConstants.AUTHENTICATION_NOT_ALLOWED_ADDON, false, 40028);
	}
    // With no SSO value, technicianDetails stays the empty map made above, so the success branch
    // answers with no user data.
    if ( SSOFromCookie != null &&  !"".equals(SSOFromCookie))
    {    
        
		String organizationId = OrganizationUtil.getInstance().getOrganizationIdWhereUserBelongs(userId).toString();
        PMPThreadLocal.setIsClientCall("true");
	    PMPThreadLocal.setSkipOrganizationFilter("false");   
		PMPThreadLocal.setOrganization(organizationId);
		boolean isMSPUser = OrganizationUtil.getInstance().isMSPUser(userId);
		PMPThreadLocal.setIsMSPUser(String.valueOf(isMSPUser));
	    String userSessionsTableName = MSPUtil.getUserSessionsTableName();  
	    // The session is created first, and the mobile token is issued for that session id. The id
	    // is also sent back in the SESSIONID response header.
	    Long sessionId = PMPAPIUtil.createAccSession(request,userId);
	    String authToken = PMPAPIUtil.getMobileAuthToken(userId,sessionId);
	    if(authToken!=null && !"".equals(authToken))
	    {
	    response.setHeader("SESSIONID", sessionId.toString());
	    PMPAPIUtils.setLogoutCookieForAddon(request,response,"1");
	    int clientType=PMPAPIUtil.getClientType(request);
	    String client=PMPAPIUtil.getClientType(Integer.valueOf(clientType));
	    AuditUtils.updateUserSession(sessionId, client,userSessionsTableName);
	    // Links the new add-on session to the browser's web session under the computed client
	    // type.
	    PMPUtils.createMappingForAddonSession(sessionId,webSessionId ,clientType);
	    organizationId = OrganizationUtil.getInstance().getOrganizationIdWhereUserBelongs(userId).toString();
        PMPThreadLocal.setIsClientCall("true");
	    PMPThreadLocal.setSkipOrganizationFilter("false");
    	PMPThreadLocal.setOrganization(organizationId);
    	isMSPUser = OrganizationUtil.getInstance().isMSPUser(userId);
    	PMPThreadLocal.setIsMSPUser(String.valueOf(isMSPUser));
    	String reason = I18NUtil.getMsg("jsp.personal.PersonalTabView.Authenticated_by_PMP_authentication");
        String operationType = AuditConstants.userLoggedinPMP;
        String ipAddress = ClientUtil.getRemoteHost(request);
        String userName = PMPUtils.getUserName(userId);
	    PersistenceHandler.userAudit(userName,"N/A", ipAddress, operationType,reason,null,MSPUtil.getAuditTableName(),clientType,sessionId);
	    Long orgId = null;
        String orgIdStr = null;
		// In MSP mode the organization id comes from the thread-local set just above, and
		// getTechnicianDetails uses it to mark the selected organization.
		if( MSPUtil.isMSPEnabled ) {
	    	orgIdStr  = MSPUtil.getOrgIdFromThreadLocal( );
	    	orgId = Long.valueOf( orgIdStr );
	    }
	    technicianDetails = getTechnicianDetails(userId,authToken,orgId,orgIdStr);
	    // The JSESSIONIDSSO flag is added only on the success path, after the user details are
	    // built.
	    technicianDetails.put("JSESSIONIDSSO", "true");
	    }
        }
        String message = PMPAPIConstants.JSESSIONID_SUCCESS;
		// technicianDetails starts as a non-null map, so the failure branch with status 40000 runs
		// only when getTechnicianDetails returns null.
		if ( technicianDetails != null ) {
	    if ( isJson ) {
		return PMPAPIJSONUtil.getInstance().getJSONResponse( operationName, technicianDetails, requestUrl,message);
		} else {
		    return PMPAPIUtil.getInstance().getXMLForMultipleRequests( operationName, technicianDetails, requestUrl,message );
		}
	    }
	message = PMPAPIConstants.JSESSIONID_FAILURE;	
        return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message ,false, 40000);
        }catch(Exception ex){
            // Any failure is logged only at FINEST, and the method returns null.
            log.log(Level.FINEST, ex.getMessage(), ex);
        }
        return null;
    
    }
    
    /**
     * Sends the email one-time code for the user. Any exception is logged at FINEST and turned
     * into false, which the first-auth flow reports as an email one-time-password failure.
     */
    public boolean send_mailauthentication_passcode(Long userId) throws PMPAPIException{
			try {
				MailTwoFactorPassword mailFactorAuthenticator = new MailTwoFactorPassword ();
				mailFactorAuthenticator.sendMailPassword(userId);
				return true;
			}
			catch(Exception ex)
			{
				// The cause is visible only in FINEST logging, because the caller gets just the
				// boolean.
				log.log(Level.FINEST,ex.getMessage(), ex);
                return false;
			}
    }
    
    
    
    /**
     * Lists requests waiting for approval, for users with the AccessControl_Authorize feature
     * role. A map with status "Failed" is answered as JSON with its own message and statusCode.
     */
    public String get_pendingapprovallist( HttpServletRequest request, HttpServletResponse response,ArrayList< String > urlTokenList, Properties detailsProp, String operationName, boolean isJson ) throws PMPAPIException
   {
    if(!PMPUserUtil.isUserWithFeatureRole(Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID")),Roles.FeatureRole.get("AccessControl_Authorize").roleName))
            {
                String msg = PMPAPIConstants.USER_NOT_PERMITTED;
                return PMPAPIUtil.getInstance().getResponse( isJson, operationName, msg, false);
            }
        
			String requestUrl = request.getRequestURL().toString();
		Map outputDataHash = PMPAPIPasswordUtil.getInstance().getPasswordApprovalListMap( detailsProp );
	String message = PMPAPIConstants.PENDING_APPROVALLIST_SUCCESS;
		// A missing status key counts as success, and the statusCode value must be an Integer.
		if (outputDataHash != null && "Failed".equals(outputDataHash.getOrDefault("status", "Success")))
		{
			return PMPAPIUtil.getInstance().getResponse( true, operationName, (String) outputDataHash.get("message") , false, (int)outputDataHash.get("statusCode"));
		}
		if ( outputDataHash != null ) {
		if ( isJson ) {
		    return PMPAPIJSONUtil.getInstance().iterateAndGetJSONResponse( operationName, outputDataHash, requestUrl,message );
		} else {
		    return PMPAPIUtil.getInstance().getXMLForMultipleRequests( operationName, outputDataHash, requestUrl,message );
		}
	}
	// Reached only when the map is null.
	message = PMPAPIConstants.USER_TWOFACTOR_STATUS_FAILURE;	
    return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message , false);
    }
    
    /**
     * Marks an account's password as a favourite, but only for a user who owns the password. Any
     * exception in the lookup or update is reported as a marking failure. Ids that cannot be
     * parsed throw before the try block and reach doPost's general handler.
     */
    public String set_favouritepassword(HttpServletRequest request,HttpServletResponse response,ArrayList<String> urlTokenList,Properties detailsProp, String operationName,boolean isJson) throws PMPAPIException
    {
        request.getRequestURL().toString();
        Long accId = Long.parseLong(detailsProp.getProperty("ACCOUNTID"));
        Long userId = Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));
        String message = PMPAPIConstants.MARK_FAVOURITEPASSWORD_SUCCESS;
        try{
                // The account is first mapped to its password id, because ownership is checked per
                // password.
                Long passwdId = PersistenceHandler.getPasswordId(accId);
                // A caller who does not own the password is refused before any change is made.
                boolean isAllowed = PasswordUtils.isPasswordOwner(passwdId,userId);
                if(!isAllowed){
                         message = PMPAPIConstants.MARK_FAVOURITEPASSWORD_NOT_ALLOWED;
                         return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message, false);
                }
                 PasswordUtils.setFavouritePassword(accId,userId);             
        }catch(Exception ex){
                 // Lookup and update failures share one failure message, so the response does not
                 // show which step failed.
                 message=PMPAPIConstants.MARK_FAVOURITEPASSWORD_FAILURE;
                return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message, false);
        }
        
        if ( isJson ) {
            return PMPAPIJSONUtil.getInstance().getJSONResponse( operationName,message,true);
        } else {
            return PMPAPIUtil.getInstance().getXMLResponse( operationName,message,true );
        }
    }
    
    /**
     * Removes an account from the user's favourites. There is no ownership lookup, and any
     * exception is reported as an unmarking failure.
     */
    public String remove_favouritepassword(HttpServletRequest request,HttpServletResponse response,ArrayList<String> urlTokenList,Properties detailsProp, String operationName,boolean isJson) throws PMPAPIException
    {
        request.getRequestURL().toString();
        Long accId = Long.parseLong(detailsProp.getProperty("ACCOUNTID"));
        Long userId = Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));
        String message = PMPAPIConstants.UNMARK_FAVOURITEPASSWORD_SUCCESS;
        try{
                 // Primitive longs are passed, so both ids must already be parsed. Parse errors
                 // occur before the try block.
                 PasswordUtils.removeFavouritePassword(accId.longValue(),userId.longValue());            
        }catch(Exception ex){
                 message=PMPAPIConstants.UNMARK_FAVOURITEPASSWORD_FAILURE;
                return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message, false);
        }
        
        if ( isJson ) {
            return PMPAPIJSONUtil.getInstance().getJSONResponse( operationName,message,true);
        } else {
            return PMPAPIUtil.getInstance().getXMLResponse( operationName,message,true );
        }
    }
    
    
    
    
    
    /**
     * Reports approved password requests for users with the AccessControl_Authorize feature role.
     * The report status string selects the rows, and "Failed" maps are answered as JSON.
     */
    public String get_passwordapprovedlist( HttpServletRequest request, HttpServletResponse response,ArrayList< String > urlTokenList, Properties detailsProp, String operationName, boolean isJson ) throws PMPAPIException
   {
    if(!PMPUserUtil.isUserWithFeatureRole(Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID")),Roles.FeatureRole.get("AccessControl_Authorize").roleName))
            {
                String msg = PMPAPIConstants.USER_NOT_PERMITTED;
                return PMPAPIUtil.getInstance().getResponse( isJson, operationName, msg, false);
            }
        
			String requestUrl = request.getRequestURL().toString();
		// The literal "Password Approved" selects which request outcome the report builder
		// returns.
		Map outputDataHash = PMPAPIPasswordUtil.getInstance().getPasswordRequestReportMap( detailsProp, "Password Approved");
	String message = PMPAPIConstants.PASSWORD_APPROVEDLIST_SUCCESS;
		if (outputDataHash != null && "Failed".equals(outputDataHash.getOrDefault("status", "Success")))
		{
			return PMPAPIUtil.getInstance().getResponse( true, operationName, (String) outputDataHash.get("message") , false, (int)outputDataHash.get("statusCode"));
		}
	if ( outputDataHash != null ) {
		if ( isJson ) {
		    return PMPAPIJSONUtil.getInstance().iterateAndGetJSONResponse( operationName, outputDataHash, requestUrl,message );
		} else {
		    return PMPAPIUtil.getInstance().getXMLForMultipleRequests( operationName, outputDataHash, requestUrl,message );
		}
	}
	message = PMPAPIConstants.PASSWORD_APPROVEDLIST_FAILURE;	
    return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message , false);
    }
    
    
    /**
     * Reports rejected password requests. It is the same flow as the approved list with a
     * different status string.
     */
    public String get_passwordrejectedlist( HttpServletRequest request, HttpServletResponse response,ArrayList< String > urlTokenList, Properties detailsProp, String operationName, boolean isJson ) throws PMPAPIException
   {
    if(!PMPUserUtil.isUserWithFeatureRole(Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID")),Roles.FeatureRole.get("AccessControl_Authorize").roleName))
            {
                String msg = PMPAPIConstants.USER_NOT_PERMITTED;
                return PMPAPIUtil.getInstance().getResponse( isJson, operationName, msg, false);
            }
        
			String requestUrl = request.getRequestURL().toString();
		// The literal "Password Rejected" selects the rejected rows.
		Map outputDataHash = PMPAPIPasswordUtil.getInstance().getPasswordRequestReportMap( detailsProp, "Password Rejected");
	String message = PMPAPIConstants.PASSWORD_REJECTEDLIST_SUCCESS;
		if (outputDataHash != null && "Failed".equals(outputDataHash.getOrDefault("status", "Success")))
		{
			return PMPAPIUtil.getInstance().getResponse( true, operationName, (String) outputDataHash.get("message") , false, (int)outputDataHash.get("statusCode"));
		}
	if ( outputDataHash != null ) {
		if ( isJson ) {
		    return PMPAPIJSONUtil.getInstance().iterateAndGetJSONResponse( operationName, outputDataHash, requestUrl,message );
		} else {
		    return PMPAPIUtil.getInstance().getXMLForMultipleRequests( operationName, outputDataHash, requestUrl,message );
		}
	}
	message = PMPAPIConstants.PASSWORD_REJECTEDLIST_FAILURE;	
    return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message , false);
    }
    
    /**
     * Stores audit entries the app recorded offline. It expects the JSON body to hold an
     * "operation" object with a "Details" array. For an XML request, jsonObj is null, so the
     * dereference fails inside the try and the offline-audit failure message is returned.
     */
    public String add_offlineaudit( HttpServletRequest request, HttpServletResponse response,JSONObject jsonObj, boolean isJson, String operationName ) throws PMPAPIException
    {
	request.getRequestURL().toString();
	String message = PMPAPIConstants.OFFLINE_AUDIT_SUCCESS;
	try{
		// The raw JSON body is used here instead of doPost's flattened properties, because the
		// entries are read as an array.
		JSONObject operationObj = jsonObj.getJSONObject("operation");
		HashMap auditMap = PMPAPIJSONUtil.getInstance().getMapFromJsonArray(operationObj,"Details");
		PMPAPIUtil.getInstance().updateOfflineAudit(auditMap,request);
	   }catch(Exception ex){
	   // Any failure in parsing or in updating the audit gives the same failure message.
	   message=PMPAPIConstants.OFFLINE_AUDIT_FAILURE;
	   return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message, false);
	}
	
    if ( isJson ) {
            return PMPAPIJSONUtil.getInstance().getJSONResponse( operationName,message,true);
        } else {
            return PMPAPIUtil.getInstance().getXMLResponse( operationName,message,true );
        }
    }
    
    /**
     * Logs out the token holder. The mobile token is logged out. For add-ons, the web session is
     * deactivated, unclosed sessions are moved and the logout cookie is removed. The attempt
     * counter is cleared and the badge count refreshed. The HTTP session is invalidated only after
     * all of this succeeds; a failure returns early and leaves the session in place.
     */
    public String logout_user( HttpServletRequest request, HttpServletResponse response,JSONObject jsonObj, boolean isJson, String operationName ) throws PMPAPIException
    {
        request.getRequestURL().toString();
        String message = PMPAPIConstants.LOGOUT_SUCCESS;
        try{
                // The token is read the same way as in doPost: the header is URL-decoded, the
                // parameter is used as is.
                String authKey = request.getHeader("AUTHTOKEN");
                if(authKey == null)
                    authKey = request.getParameter("AUTHTOKEN");
                else {
        			authKey = URLDecoder.decode(authKey, StandardCharsets.UTF_8.name());
        		}
                PMPAPIUtil.getInstance().logoutMobileUser(authKey);
                // The add-on steps use the SESSIONID header. If it is missing or not numeric,
                // Long.valueOf throws, and the catch reports a logout failure.
                if( PMPAPIUtil.isClientRequestFromAddon(PMPAPIUtil.getClientType(request))){
                    long userId = PMPUtils.getUserIdFromSession(request);
                    PMPAPIUtil.inactivateWebSession(Long.valueOf(String.valueOf(request.getHeader("SESSIONID"))),PMPUtils.getUserName( PMPUtils.getUserIdFromSession(request)), ClientUtil.getRemoteHost(request),response,userId);
                    AMPConnector.ampAccess.moveAllUnclosedSessions(request.getHeader("SESSIONID"));
                    PMPAPIUtils.removeLogoutCookieForAddon(response);
                }          
                // The login attempt counter stored in the session is removed here, on successful
                // logout.
                PasstrixliteUtil.removeSessionDataTypeAttribute(request, "noOfAttempt");
                ConcurrentSessionUsersCount.updateBadgeCount();
                }catch(Exception ex){
                // The early return here skips the session cleanup below, so a failed logout keeps
                // ORGNAMEFORAPIRESTRICTION and the session.
                message=PMPAPIConstants.LOGOUT_FAILURE;
                return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message, false);
        }
        // The org restriction attribute is removed before the session is invalidated, because
        // attributes cannot be touched after invalidation.
        PasstrixliteUtil.removeSessionDataTypeAttribute(request, "ORGNAMEFORAPIRESTRICTION");
        PasstrixliteUtil.invalidateSession(request);
        if ( isJson ) {
            return PMPAPIJSONUtil.getInstance().getJSONResponse( operationName,message,true);
        } else {
            
        return PMPAPIUtil.getInstance().getXMLResponse( operationName,message,true );
        }
	}
    
    /**
     * Returns the columns available for search. A null map from the builder is reported as a
     * failure.
     */
    public String get_searchcolumns( HttpServletRequest request, HttpServletResponse response,ArrayList< String > urlTokenList, Properties detailsProp, String operationName, boolean isJson ) throws PMPAPIException
    {
    String requestUrl = request.getRequestURL().toString();
	Map outputDataHash = PMPAPIPasswordUtil.getInstance().getSearchColumnListMap( detailsProp );
	String message = PMPAPIConstants.GET_SEARCHCOLUMN_SUCCESS;
	if ( outputDataHash != null ) {
	    if ( isJson ) {
		return PMPAPIJSONUtil.getInstance().iterateAndGetJSONResponse( operationName, outputDataHash, requestUrl,message );
	    } else {
        return PMPAPIUtil.getInstance().getXMLForMultipleRequests( operationName, outputDataHash, requestUrl,message );
	    }
	}
	message=PMPAPIConstants.GET_SEARCHCOLUMN_FAILURE;
	return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message , false);
    }
    
    /**
     * Returns the resource types. It takes no Details input, and a null map is a failure.
     */
    public String get_resourcetypes( HttpServletRequest request, HttpServletResponse response,ArrayList< String > urlTokenList, Properties detailsProp, String operationName, boolean isJson ) throws PMPAPIException
    {
    String requestUrl = request.getRequestURL().toString();
	Map outputDataHash = PMPAPIPasswordUtil.getInstance().getResourceTypeListMap();
	String message = PMPAPIConstants.GET_RESOURCETYPE_SUCCESS;

	if ( outputDataHash != null ) {
	    if ( isJson ) {
		return PMPAPIJSONUtil.getInstance().iterateAndGetJSONResponse( operationName, outputDataHash, requestUrl,message );
	    } else {
        return PMPAPIUtil.getInstance().getXMLForMultipleRequests( operationName, outputDataHash, requestUrl,message );
	    }
	}
	message = PMPAPIConstants.GET_RESOURCETYPE_FAILURE;	
	return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message , false);
    }
    
    /**
     * Returns passwords for sync. A "Failed" map is answered as JSON with its own message and
     * statusCode; a null map gives the sync failure message.
     */
    public String get_syncpassword( HttpServletRequest request, HttpServletResponse response,ArrayList< String > urlTokenList, Properties detailsProp, String operationName, boolean isJson ) throws PMPAPIException
    {
    	String requestUrl = request.getRequestURL().toString();
	String message    = PMPAPIConstants.SYNC_PASSWORD_SUCCESS;
	Map outputDataHash = PMPAPIPasswordUtil.getInstance().getSyncPasswordListMap( detailsProp , request);

	// A missing status key counts as success, and statusCode must be an Integer for the cast.
	if (outputDataHash != null && "Failed".equals(outputDataHash.getOrDefault("status", "Success")))
	{
		return PMPAPIUtil.getInstance().getResponse( true, operationName, (String) outputDataHash.get("message") , false, (int)outputDataHash.get("statusCode"));
	}
	if ( outputDataHash != null ) {
		if ( isJson ) {
		return PMPAPIJSONUtil.getInstance().iterateAndGetJSONResponse( operationName, outputDataHash, requestUrl,message );
		} else {
			return PMPAPIUtil.getInstance().getXMLForMultipleRequests( operationName, outputDataHash, requestUrl,message );
		}
	}
	message = PMPAPIConstants.SYNC_PASSWORD_FAILURE;	
	return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message , false);
    }
	
    /**
     * First login step. It counts failed attempts per IP and asks add-ons for a captcha after
     * repeated failures. It builds the login name for the chosen mode, checks the user and client
     * permissions, and authenticates. Then it either sends back a first-factor secret key for the
     * second step or audits the login and issues a mobile token with user details. Any exception,
     * including a missing FIRSTAUTHMODE, ends the call silently.
     */
    private void firstAuthenticateAndSendResponse(boolean isJson,HttpServletRequest request,HttpServletResponse response) throws Exception{	
		try{
			String requestUrl = request.getRequestURL().toString();
			// LOGIN_THROUGH_API is set only when the session has no PMP_LOGIN_FLAG.
			if( PasstrixliteUtil.getSessionDataTypeAttribute(request,"PMP_LOGIN_FLAG")==null){
                PasstrixliteUtil.setSessionDataTypeAttribute(request,"LOGIN_THROUGH_API","true");
            }
	    boolean isAuthenticate = false;
	    String userName = request.getParameter("USERNAME");
	    String password = request.getParameter("PASSWORD");
	    String authenticationMode = request.getParameter("FIRSTAUTHMODE");		
        int clientType = PMPAPIUtil.getClientType(request);
        String reason = I18NUtil.getMsg("jsp.personal.PersonalTabView.Authenticated_by_PMP_authentication");
        String operationType = AuditConstants.userLoggedinPMP;
        String ipAddress = ClientUtil.getRemoteHost(request);
        // The captcha counter is keyed by the remote IP address, which is read separately from the
        // host name used in audits.
        String captchaIpAddr = ClientUtil.getRemoteIPAddress(request);
        String failedReason = I18NUtil.getMsg("login.secondlogin.PMP_Authentication");
        String domainName = null;
        Long orgId = null;
        String orgIdStr = null;
		String scope = "PMP_MOBILE_API";
		String responseStr = null;
		boolean isRequestFromAddon = PMPAPIUtil.isClientRequestFromAddon(clientType);
        // A null count means no failures recorded yet and is treated as 0.
        Long noOfAttempt = PMPCaptchaUtil.getNoOfAttempt(captchaIpAddr);
		long noOfAttemptCount = 0;
		if(noOfAttempt != null) {
			noOfAttemptCount = noOfAttempt;
		}
	    if(MSPUtil.isMSPEnabled)
		{
	    	orgIdStr  = MSPUtil.getOrgIdFromThreadLocal( );
	    	orgId = Long.valueOf( orgIdStr );
	    }
		
		LinkedHashMap showCaptchaMap = new LinkedHashMap();
		showCaptchaMap.put("SHOWCAPTCHA", "true");
		// A fresh random captcha id is made for each call. It is stored in the session only when a
		// captcha challenge is actually returned.
		java.security.SecureRandom srand = new java.security.SecureRandom();
		String captchaId = new Long(srand.nextLong()).toString();
		showCaptchaMap.put("CAPTCHAID", captchaId);
		boolean isValidCaptcha = true;
		// Only add-on clients with at least 5 recorded failures must pass a captcha. A correct
		// captcha clears the counter for the IP.
		if(isRequestFromAddon && noOfAttemptCount >= 5){
			isValidCaptcha  = PMPCaptchaUtil.validateCaptcha(request, response);
			if( isValidCaptcha ){
				PMPCaptchaUtil.removeIPAddress(captchaIpAddr);
			}
			
		}
		// The count is read again so a cleared counter takes effect in the thresholds below.
		noOfAttempt = PMPCaptchaUtil.getNoOfAttempt(captchaIpAddr);
		noOfAttemptCount = 0;
		if(noOfAttempt != null) {
			noOfAttemptCount = noOfAttempt;
		}
		// Empty credentials count as a failed attempt. Add-ons at 4 or more earlier failures get
		// the captcha challenge instead of a plain error. For example, after 4 failures an empty
		// submission increments the counter and returns SHOWCAPTCHA with the new captcha id.
		if(userName==null || userName.trim().equals("")||password==null||password.trim().equals("")){
			PMPAPIUtil.updateNoOfAttempt(isRequestFromAddon,captchaIpAddr,noOfAttempt);
			// The threshold uses the count read before this increment, so the fifth failure is the
			// first to trigger the challenge.
			if(isRequestFromAddon && noOfAttemptCount >= 4 ){

                PasstrixliteUtil.setSessionDataTypeAttribute(request, "captchaID", captchaId);
				if(isJson){
                    responseStr = PMPAPIJSONUtil.getInstance().getJSONResponse( "Authentication", showCaptchaMap, requestUrl,PMPAPIConstants.AUTHENTICATION_FAILURE_INAVLIDPASSWORD,true,"Failed");
                }else{
                    responseStr = PMPAPIUtil.getInstance().getXMLForMultipleRequests( "Authentication", showCaptchaMap, requestUrl,PMPAPIConstants.AUTHENTICATION_FAILURE_INAVLIDPASSWORD,"Failed");
                }
                PMPAPIUtil.getInstance().writeOutputResponse(responseStr,response);
                return;
            }
			PMPAPIUtil.getInstance().sendErrorResponse(isJson, "Failed", "Authentication", PMPAPIConstants.AUTHENTICATION_FAILURE_INAVLIDPASSWORD, response);
			return;
                }
                
		if(authenticationMode.equals("AD"))
		{
		    domainName = request.getParameter("DOMAINNAME");
		    userName = domainName+"\\"+userName.toLowerCase();
		}
                if(authenticationMode.equals("AZUREAD"))
		{
		    domainName = request.getParameter("DOMAINNAME");
		    userName = userName+"@"+domainName;
		}
		// "LDAP" is compared with the constant first, so a null mode would not throw here; the
		// "AD" comparison above has already dereferenced it.
		if("LDAP".equals(authenticationMode))
		{
		    domainName = request.getParameter("DOMAINNAME");
		    userName=domainName+"\\"+userName.toLowerCase();
		    domainName = ResourceUtils.getUserDomainName(userName);
		}
		
		// The user lookup uses the built login name. An unknown user is counted and answered like
		// a wrong password.
		Long userId = PersistenceHandler.getUserId(userName);
		if(userId == null || userId.equals(0L)){
			PMPAPIUtil.updateNoOfAttempt(isRequestFromAddon,captchaIpAddr,noOfAttempt);
			if(isRequestFromAddon && noOfAttemptCount >= 4 ){

                PasstrixliteUtil.setSessionDataTypeAttribute(request, "captchaID", captchaId);
				if(isJson){
                    responseStr = PMPAPIJSONUtil.getInstance().getJSONResponse( "Authentication", showCaptchaMap, requestUrl,PMPAPIConstants.AUTHENTICATION_FAILURE_INAVLIDPASSWORD,true,"Failed");
                }else{
                    responseStr = PMPAPIUtil.getInstance().getXMLForMultipleRequests( "Authentication", showCaptchaMap, requestUrl,PMPAPIConstants.AUTHENTICATION_FAILURE_INAVLIDPASSWORD,"Failed");
                }
                PMPAPIUtil.getInstance().writeOutputResponse(responseStr,response);
                return;
            }
			PMPAPIUtil.getInstance().sendErrorResponse(isJson, "Failed", "Authentication", PMPAPIConstants.AUTHENTICATION_FAILURE_INAVLIDPASSWORD, response);
			return;
		}
		if(!UserUtils.isActiveUser(userId)) {
			PMPAPIUtil.getInstance().sendErrorResponse(isJson, "Failed", "Authentication", PMPAPIConstants.USER_LOGIN_DISABLED, response,40020);
 			return;
		}
		
		// Add-ons need add-on access, client type 19 needs remote-connect access and the AutoLogon
		// feature role, types 7 and 8 only switch the scope, and all other clients need mobile
		// access.
		if(isRequestFromAddon)
		{
			if(!PMPAPIUtil.isAddonAccessAllowed(userId))
			{
		    	PMPAPIUtil.getInstance().sendErrorResponse(isJson, "Failed", "Authentication", PMPAPIConstants.AUTHENTICATION_NOT_ALLOWED_ADDON, response);
		    	return;
			}
		}
		else if (clientType == 19){
			if(!PAMConnector.pamAccess.isRemoteConnectAccessAllowed(userId) || !PMPRoleUtil.doesRoleContainFeatureRole(PMPUserUtil.getUserRole(userId), Roles.FeatureRole.get("AutoLogon").roleName)){
				 PMPAPIUtil.getInstance().sendErrorResponse(isJson, "Failed", "Authentication", PMPAPIConstants.AUTHENTICATION_NOT_ALLOWED_REMOTECONNECT, response);
	            return ;
			}
        }
		else if (clientType == 8 || clientType == 7)
		{
			// scope is set here but not read afterwards in this method.
			scope = "PMP_REMOTE_ACCESS";
		}
		else
		{
			if(!PMPAPIUtil.isMobileAccessAllowed(userId))
			{
		    	PMPAPIUtil.getInstance().sendErrorResponse(isJson, "Failed", "Authentication", PMPAPIConstants.AUTHENTICATION_NOT_ALLOWED, response,40019);
		    	return;
			}
		}
		try {

			// Each external mode sets its own audit type, success reason and failure reason before
			// authenticating with "System" as the caller. Any other mode string falls to local
			// authentication, which also receives the request and response.
			if(authenticationMode.equals("AD"))
			{
				operationType = AuditConstants.userLoggedinAD;
				reason = I18NUtil.getMsg("jsp.personal.PersonalTabView.Authenticated_by_AD_authentication");
				failedReason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "login.secondlogin.AD_Authentication_in_", new String[]{domainName});
				PassTrixADAuthenticator adAuthenticator = new PassTrixADAuthenticator();
				isAuthenticate = adAuthenticator.authenticate(userName, password, domainName, "System", orgIdStr);				
			}
			else if(authenticationMode.equals("LDAP"))
			{
			    operationType = AuditConstants.userLoggedinLDAP;
			    reason = I18NUtil.getMsg("jsp.personal.PersonalTabView.Authenticated_by_LDAP_authentication");
				failedReason = I18NUtil.getMsg("login.secondlogin.LDAP_Authentication");
				isAuthenticate = PMPAPIUtil.getInstance().ldapAuthenticate(userName, password, "System",domainName);
			}
			else if(authenticationMode.equals("AZUREAD"))
			{
			    operationType = AuditConstants.userLoggedinAzureAD;
			    reason = I18NUtil.getMsg("jsp.personal.PersonalTabView.Authenticated_by_Azure_AD_authentication");
				failedReason = I18NUtil.getMsg("login.secondlogin.Azure_AD_Authentication");
				PassTrixAzureADAuthenticator azureAuthenticator = new PassTrixAzureADAuthenticator();
				isAuthenticate = azureAuthenticator.authenticate(userName, password, "System", orgId,domainName);
			}
			else if(authenticationMode.equals("RADIUS")) 
			{
				operationType = AuditConstants.userLoggedinRadius;
				reason = I18NUtil.getMsg("jsp.personal.PersonalTabView.Authenticated_by_Radius_authentication");
				failedReason = I18NUtil.getMsg("login.secondlogin.RADIUS_Authentication");
				isAuthenticate = PMPAPIUtil.getInstance().radiusAuthenticate(userName,password,"System");
			}
			else 
			{
    		    // Local authentication receives the response, and the SESSIONID header read
    		    // further below may be set inside this call.
    		    isAuthenticate = PMPAPIUtil.getInstance().localAuthenticate(userName, password, "System", null,request,response, orgIdStr);
    		}
			if(isAuthenticate)
			{
			    // Non-local logins pass through the concurrent-login check right away. The check
			    // can throw, and the catch then marks the login failed; the restriction is
			    // detected later from a session attribute.
			    if(!"LOCAL".equals(authenticationMode))
			    {
			    	ConcurrentLoginUtil.checkConcurrentLogin(userId, request);			    	
			    }
		        if("LOCAL".equals(authenticationMode)){
		
					// A local user who must change their password gets LOGIN_STATUS
					// COMPULSORY_PASS_CHANGE with a failed status and an audit entry, and gets no
					// token.
					if(PMPUtils.isCompulsoryPassChangeNeedForUser(userId,"LOCALAUTH"))
					{
                        LinkedHashMap technicianDetails = new LinkedHashMap();
                        String loginstatus = "COMPULSORY_PASS_CHANGE";
                        String message = I18NUtil.getMsg("java.restapi.firstAuth.authentication_failed_passwordChange");
                        String successStatus = "Failed";
                        technicianDetails.put("LOGIN_STATUS", loginstatus);
                        if(isJson){
                            responseStr = PMPAPIJSONUtil.getInstance().getJSONResponse("Authentication", technicianDetails, requestUrl,message,true,successStatus);
                        }else{
                            responseStr = PMPAPIUtil.getInstance().getXMLForMultipleRequests( "Authentication", technicianDetails, requestUrl,message,successStatus);
                        }
                        PersistenceHandler.userAudit(userName,"N/A", ipAddress, AuditConstants.userAuthenticationFailed,message,null,clientType);
                        PMPAPIUtil.getInstance().writeOutputResponse(responseStr,response);
                        return;

					}
				}
            }

			// These flags decide whether a session is created now. Non-local logins without
			// two-factor get one; otherwise the session is left to the second step or to local
			// authentication.
			boolean isUserEnabled = TwoFactorAuthUtils.isTwoFactorEnabledForUser(userId);
			boolean isTwoFAGloballyEnabled = TwoFactorAuthUtils.isTwoFactorEnabledGlobaly();
           // The session id is written to the SESSIONID response header, which the token step
           // reads back further below.
           if(isAuthenticate && !"LOCAL".equals(authenticationMode) && (!isUserEnabled || !isTwoFAGloballyEnabled)){ 	 	
				String userSessionsTable = MSPUtil.getUserSessionsTableName();
				Long sessionId = PMPAPIUtil.createAccSession(request,userId);
				response.setHeader("SESSIONID", sessionId.toString());
				String client=PMPAPIUtil.getClientType(PMPAPIUtil.getClientType(request));
				AuditUtils.updateUserSession(sessionId, client,userSessionsTable);
			}
        }catch (Exception ex){
	    // Any authentication exception is logged and treated as a failed login, so the counter and
	    // audit below still run.
	    log.log(Level.INFO,ex.getMessage());				
	    log.log(Level.FINEST,ex.getMessage(), ex);		
	    isAuthenticate =false;		
        }finally {
    		// In MSP mode the organization from the start of this call is put back on the thread
    		// if an authenticator left none.
    		if( MSPUtil.isMSPEnabled && PMPThreadLocal.getOrganization( ) == null ){
				PMPThreadLocal.setOrganization( orgIdStr );
                PMPThreadLocal.setIsClientCall( "true" );
                PMPThreadLocal.setSkipOrganizationFilter( "false" );
			}
		}

		// A failed password or a failed captcha leads to the same failure path.
		if(!isAuthenticate  || !isValidCaptcha)
		{
			// A concurrent-login restriction is reported through this session attribute. It is
			// removed once read and answered with status 40045 for client type 19, 40044
			// otherwise, without counting a failed attempt.
			String concurrentScope = (String) PasstrixliteUtil.getSessionDataTypeAttribute(request,"CONCURRENT_LOGIN_RESTRICTED");
			boolean isConcurrentLoginRestricted = concurrentScope != null && !concurrentScope.isEmpty();
			if(isConcurrentLoginRestricted)
			{
				PasstrixliteUtil.removeSessionDataTypeAttribute(request,"CONCURRENT_LOGIN_RESTRICTED");
				// These status codes keep the concurrent-login refusal distinct from an invalid
				// password.
				int statusCode = (clientType == 19)? 40045 : 40044;
				PersistenceHandler.userAudit(userName,"N/A", ipAddress, AuditConstants.concurrentLoginRestricted, I18NUtil.getMsg("java.login.concurrent.session.restricted"),null,clientType);
				PMPAPIUtil.getInstance().sendErrorResponse( isJson, "Failed", "Authentication", I18NUtil.getMsg( "pmp.concurrent.global.login.restricted" ), response, statusCode );
    			return;
			}
			// The failed attempt is counted and audited before the captcha threshold is tested.
			PMPAPIUtil.updateNoOfAttempt(isRequestFromAddon,captchaIpAddr,noOfAttempt);
            PersistenceHandler.userAudit(userName,"N/A", ipAddress, AuditConstants.userAuthenticationFailed,failedReason,null,clientType);
                // After a real authentication failure the challenge begins at 5 earlier failures,
                // one later than for empty or unknown credentials.
                if(isRequestFromAddon && noOfAttemptCount >= 5 ){
                	
                    PasstrixliteUtil.setSessionDataTypeAttribute(request, "captchaID", captchaId);
                    if(isJson){
                        responseStr = PMPAPIJSONUtil.getInstance().getJSONResponse( "Authentication", showCaptchaMap, requestUrl,I18NUserUtil.getMsg("login.secondlogin.Invalid_User_Name__Password"),true,"Failed");
                    }else{
                        responseStr = PMPAPIUtil.getInstance().getXMLForMultipleRequests( "Authentication", showCaptchaMap, requestUrl,I18NUserUtil.getMsg("login.secondlogin.Invalid_User_Name__Password"),"Failed");
                    }
                    PMPAPIUtil.getInstance().writeOutputResponse(responseStr,response);
                    return;
                }
			PMPAPIUtil.getInstance().sendErrorResponse(isJson, "Failed", "Authentication", I18NUserUtil.getMsg("login.secondlogin.Invalid_User_Name__Password"), response);
	    return;
		}

		// Second factor is required when it is enabled for the user and globally. It is skipped
		// when "DUO_AUTH" is enabled, the client is not mobile, and the extension.skipduo system
		// property is "true".
		boolean isUserEnabled = TwoFactorAuthUtils.isTwoFactorEnabledForUser(userId);
		boolean isTwoFAGloballyEnabled = TwoFactorAuthUtils.isTwoFactorEnabledGlobaly();
		// When this skip applies to a non-local login, no session was created earlier, and the
		// token below is issued with a null session id unless one was set elsewhere.
		boolean isSkipDuo = TwoFactorAuthUtils.isTwoFactorEnabled("DUO_AUTH") && !PMPAPIUtil.isClientRequestFromMobile(clientType) && "true".equals(PasstrixliteUtil.getSystemProperty("extension.skipduo"));
		// This branch ends the first step without a token. The caller must send the returned
		// secret key to the second step.
		if(isUserEnabled && isTwoFAGloballyEnabled && !isSkipDuo)
		{
			String message = "First factor authentication success.";
			// Any earlier secret key is deleted before a new one is made, so only the latest
			// first-step response is valid.
			PMPAPIUtil.deleteFirstFactorSecretKey(userId);
			String secretKey = PMPAPIUtil.setFirstFactorSecretKey(userId);
            LinkedHashMap technicianDetails = new LinkedHashMap();
            technicianDetails.put("USERLOGINNAME", PMPUtils.getUserName(userId));
            technicianDetails.put("USERID", userId);
            technicianDetails.put("FIRSTFACTORSECRETKEY", secretKey);
			technicianDetails.put("ISSECONDFACTORENABLED", "true");
			// The second factor offered is the first enabled mode in this fixed order. The order
			// matters when several modes are enabled.
			if(TwoFactorAuthUtils.isTwoFactorEnabled("RSA_AUTH"))
			{
				technicianDetails.put("SECONDFACTOR", "RSA_AUTH");
			}
			else if(TwoFactorAuthUtils.isTwoFactorEnabled("PHONE_AUTH"))
			{
				technicianDetails.put("SECONDFACTOR", "PHONE_AUTH");
			}
			else if(TwoFactorAuthUtils.isTwoFactorEnabled("GOOGLE_AUTH"))
			{
				technicianDetails.put("SECONDFACTOR", "GOOGLE_AUTH");
			}
			else if(TwoFactorAuthUtils.isTwoFactorEnabled("VASCO_AUTH"))
			{
				technicianDetails.put("SECONDFACTOR", "VASCO_AUTH");
			}
			else if(TwoFactorAuthUtils.isTwoFactorEnabled("EMAILPASSWORD_AUTH"))
			{
				// Email and SMS codes are sent during this first step. A send failure ends the
				// login with a specific error and no secret key.
				boolean isMailSend = send_mailauthentication_passcode(userId);
				if(!isMailSend){
					PMPAPIUtil.getInstance().sendErrorResponse(isJson, "Failed", "Authentication", PMPAPIConstants.EMAIL_ONETIMEPASSWORD_FAILURE, response);
		    			return;
				}
				technicianDetails.put("SECONDFACTOR", "EMAILPASSWORD_AUTH");
			}
			else if(TwoFactorAuthUtils.isTwoFactorEnabled("YUBIKEY_AUTH"))
			{
				technicianDetails.put("SECONDFACTOR", "YUBIKEY_AUTH");
			}
			else if(TwoFactorAuthUtils.isTwoFactorEnabled("MICROSOFT_AUTH"))
			{
				technicianDetails.put("SECONDFACTOR", "MICROSOFT_AUTH");
			}
			else if(TwoFactorAuthUtils.isTwoFactorEnabled("ONE_AUTH"))
			{
				technicianDetails.put("SECONDFACTOR", "ONE_AUTH");
			}
			else if(TwoFactorAuthUtils.isTwoFactorEnabled("ORACLE_AUTH"))
			{
				technicianDetails.put("SECONDFACTOR", "ORACLE_AUTH");
			}
			else if(TwoFactorAuthUtils.isTwoFactorEnabled("OKTAVERIFY_AUTH"))
			{
				technicianDetails.put("SECONDFACTOR", "OKTAVERIFY_AUTH");
			}
			else if(TwoFactorAuthUtils.isTwoFactorEnabled("DUO_AUTH"))
			{
				technicianDetails.put("SECONDFACTOR", "DUO_AUTH");
				// Mobile clients get a redirect URL for the "DUO_AUTH" mode. If the remote call
				// fails, the login ends with an unreachable-server error.
				if(PMPAPIUtil.isClientRequestFromMobile(clientType)) {
					String mobileCallbackUri = PersistenceHandler.getAccessURL()+"/login/duomobilecallback.jsp";
					JSONObject duoResult = DuoTwoFactorPassword.getMobileRedirectUrl(userId, mobileCallbackUri);
					if(!duoResult.getBoolean("status")) {
						PMPAPIUtil.getInstance().sendErrorResponse(isJson, "Failed", "Authentication", "Unable to reach DUO server.", response);
						return;
					}
					technicianDetails.put("DUOAUTHURL",duoResult.getString("duoAuthUrl"));
					// The expiry is an epoch time in milliseconds, 300000 ms (five minutes) after
					// the response is built.
					technicianDetails.put("DUO_URL_EXPIRY", String.valueOf(System.currentTimeMillis() + 300000));
				}
			}
			else if(TwoFactorAuthUtils.isTwoFactorEnabled("SMSPASSWORD_AUTH"))
			{
				// The SMS code is tied to a session value that is sent in the JSESSIONIOTP header.
				// The second step reads it back from the same header name.
				String sessionOtp = SMSTwoFactorPassword.getJSESSIONCookie(request,userId);
				boolean isSmsSend = SMSTwoFactorPassword.sendSMSMessage(userId,sessionOtp);
				if(!isSmsSend){
					PMPAPIUtil.getInstance().sendErrorResponse(isJson, "Failed", "Authentication", PMPAPIConstants.SMS_ONETIMEPASSWORD_FAILURE, response);
		    			return;
				}
                // The header is set only after the SMS is sent, so a failed send never exposes a
                // session value.
                response.setHeader("JSESSIONIOTP", sessionOtp);
				technicianDetails.put("SECONDFACTOR", "SMSPASSWORD_AUTH");
				technicianDetails.put("otpExpiryTime", PMPAPITfaUtil.getWaitTimeToResendOTP());
				technicianDetails.put("maxNoOfRetriesForResendOtp", SMSTwoFactorPassword.RESEND_TIMER);
			}

			// The response says the second factor is enabled and names it, but holds no auth
			// token.
			if(isJson){
				responseStr = PMPAPIJSONUtil.getInstance().getJSONResponse("Authentication", technicianDetails, requestUrl,message);
			}else{
				responseStr = PMPAPIUtil.getInstance().getXMLForMultipleRequests( "Authentication", technicianDetails, requestUrl,message);	
			}
			PMPAPIUtil.getInstance().writeOutputResponse(responseStr,response);
            return;
			
		}
		

		// The audit table name depends on MSP mode and comes from MSPUtil.
		String auditTableName = MSPUtil.getAuditTableName();
		// The session id is read back from the response header. The literal "null" and the empty
		// string are both treated as no session.
		String sessionID = response.getHeader("SESSIONID");
		Long sessionid = null;
		if(sessionID!=null && !"null".equals(sessionID) && !"".equals(sessionID))
		{
			sessionid = Long.parseLong(sessionID);
		}
		PersistenceHandler.userAudit(userName,"N/A", ipAddress, operationType,reason,null,auditTableName,clientType,sessionid);

		// The mobile token is tied to the session id, which may be null. A null token gives the
		// token-generation failure message.
		String authToken = PMPAPIUtil.getMobileAuthToken(userId,sessionid);
		if(authToken!=null)
		{
            LinkedHashMap technicianDetails = getTechnicianDetails(userId,authToken,orgId,orgIdStr);
	    		String message = "Authenticated succesfully.";
			if(technicianDetails!=null)
			{
			    if(isJson){
				responseStr = PMPAPIJSONUtil.getInstance().getJSONResponse("Authentication", technicianDetails, requestUrl,message); 
			    }else{
				responseStr = PMPAPIUtil.getInstance().getXMLForMultipleRequests( "Authentication", technicianDetails, requestUrl,message); 
			    }
			}
            PMPAPIUtil.getInstance().writeOutputResponse(responseStr,response);
            return;	    
		}
		PMPAPIUtil.getInstance().sendErrorResponse(isJson, "Failed", "Authentication", PMPAPIConstants.AUTHTOKEN_GENERATION_FAILURE, response);
		return;
		}catch(Exception ex){
			// Any exception not handled above ends the first step without a response.
			return;
		}
                
    }
	
	/**
	 * Second login step. It needs USERNAME, SECONDPASSWORD and the FIRSTFACTORSECRETKEY from the
	 * first step. It repeats the user and client checks, uses up the secret key, validates the
	 * second factor by mode, checks concurrent login, and then creates a session and issues the
	 * token. The user type sets the audit labels. Any exception ends the call silently.
	 */
	private void tfaAuthenticateAndSendResponse(boolean isJson,HttpServletRequest request,HttpServletResponse response) throws Exception{	
		try{
			String requestUrl = request.getRequestURL().toString();
			if( PasstrixliteUtil.getSessionDataTypeAttribute(request,"PMP_LOGIN_FLAG")==null){
                PasstrixliteUtil.setSessionDataTypeAttribute(request,"LOGIN_THROUGH_API","true");
            }
		    boolean isSecondAuthenticate = false;
		    String userName = request.getParameter("USERNAME");
		    String secondPassword = request.getParameter("SECONDPASSWORD");
		    String secondAuthenticationMode  = request.getParameter("SECONDAUTHMODE"); 
		    String firstFactorSecretKey = request.getParameter("FIRSTFACTORSECRETKEY");
        	int clientType = PMPAPIUtil.getClientType(request);
        	String reason = I18NUtil.getMsg("jsp.personal.PersonalTabView.Authenticated_by_PMP_authentication");
        	String operationType = AuditConstants.userLoggedinPMP;
        	String ipAddress = ClientUtil.getRemoteHost(request);
        	String failedReason = I18NUtil.getMsg("login.secondlogin.PMP_Authentication");
        	String domainName = null;
	        Long orgId = null;
	        String userType = null;
	        String orgIdStr = null;
			String scope = "PMP_MOBILE_API";

		    // In MSP mode the organization id comes from the thread-local that doPost set from the
		    // orgName header.
		    if(MSPUtil.isMSPEnabled)
			{
		    	orgIdStr  = MSPUtil.getOrgIdFromThreadLocal( );
		    	orgId = Long.valueOf( orgIdStr );
		    }

			// Both fields must be present and not blank before any lookup. Both cases give the
			// invalid-password message.
			if(userName==null || "".equals(userName.trim())||secondPassword==null||"".equals(secondPassword.trim())){
		PMPAPIUtil.getInstance().sendErrorResponse(isJson, "Failed", "Authentication", PMPAPIConstants.AUTHENTICATION_FAILURE_INAVLIDPASSWORD, response);
		return;
            }

			Long userId = PersistenceHandler.getUserId(userName);
			if(userId == null || userId.equals(0L)){
				PMPAPIUtil.getInstance().sendErrorResponse(isJson, "Failed", "Authentication", PMPAPIConstants.AUTHENTICATION_FAILURE_INAVLIDPASSWORD, response);
				return;
			}
			if(!UserUtils.isActiveUser(userId)) {
				PMPAPIUtil.getInstance().sendErrorResponse(isJson, "Failed", "Authentication", PMPAPIConstants.USER_LOGIN_DISABLED, response);
	 			return;
			}
			
			// User type "1", "2" and "3" switch the success audit to the AD, Azure AD and LDAP
			// login types. Every other type keeps the default login audit.
			userType = UserUtils.getUserType(userId).toString();
 			
 			switch (userType) {
             case "1":
                 operationType = AuditConstants.userLoggedinAD;
                 reason = I18NUtil.getMsg("jsp.personal.PersonalTabView.Authenticated_by_AD_authentication");
                
                 break;
 			case "2":
 				operationType = AuditConstants.userLoggedinAzureAD;
                reason = I18NUtil.getMsg("jsp.personal.PersonalTabView.Authenticated_by_Azure_AD_authentication");
                
 				break;
 			case "3":
                 operationType = AuditConstants.userLoggedinLDAP;
                reason = I18NUtil.getMsg("jsp.personal.PersonalTabView.Authenticated_by_LDAP_authentication");
                
                 break;		
 			default:
 				break;
 			}	
			// The client permission checks repeat those of the first step, so losing a permission
			// between the steps stops the login here.
			if(PMPAPIUtil.isClientRequestFromAddon(clientType))
			{
				if(!PMPAPIUtil.isAddonAccessAllowed(userId))
				{
			    	PMPAPIUtil.getInstance().sendErrorResponse(isJson, "Failed", "Authentication", PMPAPIConstants.AUTHENTICATION_NOT_ALLOWED_ADDON, response);
			    	return;
				}
			}
			else if (clientType == 19){
				if(!PAMConnector.pamAccess.isRemoteConnectAccessAllowed(userId) || !PMPRoleUtil.doesRoleContainFeatureRole(PMPUserUtil.getUserRole(userId), Roles.FeatureRole.get("AutoLogon").roleName)){
					 PMPAPIUtil.getInstance().sendErrorResponse(isJson, "Failed", "Authentication", PMPAPIConstants.AUTHENTICATION_NOT_ALLOWED_REMOTECONNECT, response);
		            return ;
				}
	        }
			else if (clientType == 8 || clientType == 7)
			{
				scope = "PMP_REMOTE_ACCESS";
			}
			else
			{
				if(!PMPAPIUtil.isMobileAccessAllowed(userId))
				{
			    	PMPAPIUtil.getInstance().sendErrorResponse(isJson, "Failed", "Authentication", PMPAPIConstants.AUTHENTICATION_NOT_ALLOWED, response,40019);
			    	return;
				}
			}
        
		        // The key is deleted whether or not it matched. A wrong key therefore uses up the
		        // first step, and the user must log in again.
		        boolean isSecretKeyVerified = PMPAPIUtil.verifyFirstFactorSecretKey(userId,firstFactorSecretKey);
				// Deleting right after the check means a key can never be used for a second token.
				PMPAPIUtil.deleteFirstFactorSecretKey(userId);
		        if(!isSecretKeyVerified)
		        {
				 PMPAPIUtil.getInstance().sendErrorResponse(isJson, "Failed", "Authentication", "Invalid Secret Key", response);
				 return;
                        }     
		        // The organization is bound before second-factor validation, so validators that
		        // read organization settings see it.
		        if(MSPUtil.isMSPEnabled && PMPThreadLocal.getOrganization( ) == null ){
					    	PMPThreadLocal.setOrganization( orgIdStr );
		                    PMPThreadLocal.setIsClientCall( "true" );
		                    PMPThreadLocal.setSkipOrganizationFilter( "false" );
						}		        
				boolean isUserEnabled = TwoFactorAuthUtils.isTwoFactorEnabledForUser(userId);
				boolean isTwoFAGloballyEnabled = TwoFactorAuthUtils.isTwoFactorEnabledGlobaly();
				// When two-factor is enabled, a missing mode or code is audited as a failed second
				// factor and answered as an invalid user name or password.
				if(isUserEnabled && isTwoFAGloballyEnabled) 
				{
		            // When two-factor is disabled, a null mode skips both this check and
		            // validation, so the secret key alone leads to a token.
		            if(secondAuthenticationMode == null || "".equals(secondAuthenticationMode)||secondPassword == null ||"".equals(secondPassword)){
		            failedReason = I18NUserUtil.getMsg("jsp.reports.NERCRequirement_005_2.4.Second_factor_authentication");
			PersistenceHandler.userAudit(userName,"N/A", ipAddress, AuditConstants.userAuthenticationFailed,failedReason,null,clientType);
			PMPAPIUtil.getInstance().sendErrorResponse(isJson, "Failed", "Authentication", I18NUserUtil.getMsg("login.secondlogin.Invalid_User_Name__Password"), response);
			return;
                        }
                    }
		        // Any mode string that matches no branch leaves isSecondAuthenticate false, and
		        // the check further below rejects it.
		        if(secondAuthenticationMode != null){
				try {
					if(secondAuthenticationMode.equals("EMAILPASSWORD_AUTH"))
					{
						failedReason = I18NUtil.getMsg("login.secondlogin.Invalid_Email_OTP");
						reason = reason + " " + I18NUtil.getMsg("jsp.home.PasstrixTitle.and_one_time_password_sent");
						MailTwoFactorPassword mailFactorAuthenticator = new MailTwoFactorPassword();
						isSecondAuthenticate = mailFactorAuthenticator.validate(userId,secondPassword);
					}
					else if(secondAuthenticationMode.equals("PHONE_AUTH"))
					{
			// The phone audit reason gains an SDK or agent suffix from the first entry of the
			// phone-factor details.
			ArrayList pfaDetails = TwoFactorAuthUtils.getPhoneFactorAuthDetails();
				if(pfaDetails!=null && pfaDetails.size()>0 && pfaDetails.get(0)!=null)
				{
					if(pfaDetails.get(0).equals("SDK")){
					    reason = reason + " " + I18NUtil.getMsg("jsp.home.PasstrixTitle.and_PhoneFactor_SDK_Mode");
				    }else{
					reason = reason + " " + I18NUtil.getMsg("jsp.home.PasstrixTitle.and_PhoneFactor_Agent_Mode");
				    }
				}
						PhoneTwoFactorPassword phoneFactorAuthenticator = new PhoneTwoFactorPassword();
						try {
			    		isSecondAuthenticate = phoneFactorAuthenticator.validate(userId, request, response,"MOBILEAPI");   
						} catch (Exception ex) {
				    log.log(Level.INFO, ex.getMessage());
				    log.log(Level.FINEST, ex.getMessage(), ex);				   
				    isSecondAuthenticate =false;
						}
						
					    // The phone validator reports its outcome through request attributes,
					    // which are folded into the failure reason when present.
					    String resultDesc=(String)request.getAttribute("ResultDesc");					
					    String auditReason =(String)request.getAttribute("AuditReason");
					    if(resultDesc!=null)
					    {
                if(auditReason!=null)
                {
                    failedReason=I18NUtil.getMsg("login.login.PF_Auth")+resultDesc+" - "+auditReason;
                }
                else
                {
                    failedReason=I18NUtil.getMsg("login.login.PF_Auth")+resultDesc;
                }
            }
                            
					}
					else if (secondAuthenticationMode.equals("RSA_AUTH"))
					{
				failedReason = I18NUtil.getMsg("login.secondlogin.RSA_AUTH");
				reason = reason + " " + I18NUtil.getMsg("jsp.home.PasstrixTitle._and_RSA_SecurID");
				isSecondAuthenticate   =      PMPAPIUtil.getInstance().rsaAuthenticate(userName,secondPassword);
						
					}
					else if(secondAuthenticationMode.equals("GOOGLE_AUTH"))
					{
							failedReason = I18NUtil.getMsg("login.secondlogin.GOOGLE_AUTH");
							reason = reason + " " + I18NUtil.getMsg("jsp.home.PasstrixTitle._and_Google_Authenticator");
							GoogleTwoFactorPassword googleAuthenticator = new GoogleTwoFactorPassword();
							isSecondAuthenticate = googleAuthenticator.validate(userId,secondPassword);
					}
					else if(secondAuthenticationMode.equals("SMSPASSWORD_AUTH"))
					{
							failedReason = I18NUtil.getMsg("login.secondlogin.SMSPASSWORD_AUTH");
							reason = reason + " " + I18NUtil.getMsg("jsp.home.PasstrixTitle._and_SMS_Authenticator");
							SMSTwoFactorPassword smsAuthenticator = new SMSTwoFactorPassword();
							// The SMS validator compares the code with the session value echoed
							// back in the JSESSIONIOTP header from the first step.
							String sessionOtp = request.getHeader("JSESSIONIOTP");        
							isSecondAuthenticate = smsAuthenticator.validate(userId, sessionOtp,secondPassword);

					}
					else if(secondAuthenticationMode.equals("VASCO_AUTH"))
					{
					failedReason = I18NUtil.getMsg("login.secondlogin.VASCO_AUTH") ;
					reason = reason + " " + I18NUtil.getMsg("jsp.home.PasstrixTitle._and_Vasco_Authenticator");
					VascoTwoFactorPassword vascoAuthenticator = new VascoTwoFactorPassword();
				    isSecondAuthenticate = vascoAuthenticator.validate( userId, request, response,"MOBILEAPI");

					}
					else if("YUBIKEY_AUTH".equals(secondAuthenticationMode)){
					   failedReason =  I18NUtil.getMsg("login.secondlogin.YUBIKEY_AUTH");
					   reason = reason + " " + I18NUtil.getMsg("jsp.home.PasstrixTitle._and_Yubikey_Authenticator");
					   YubiKeyTwoFactor yubikeyAuthenticator = new YubiKeyTwoFactor();
					   isSecondAuthenticate = yubikeyAuthenticator.validate( userId, userName, secondPassword);

					}
					else if("MICROSOFT_AUTH".equals(secondAuthenticationMode))
					{
							failedReason = I18NUtil.getMsg("login.secondlogin.MICROSOFT_AUTH");
							reason = reason + " " + I18NUtil.getMsg("jsp.home.PasstrixTitle._and_Microsoft_Authenticator");
							new MicrosoftTwoFactorPassword();
							isSecondAuthenticate = MicrosoftTwoFactorPassword.validate(userId,secondPassword);
					}else if("ONE_AUTH".equals(secondAuthenticationMode))
					{
							failedReason = I18NUtil.getMsg("login.secondlogin.ONE_AUTH");
							reason = reason + " " + I18NUtil.getMsg("jsp.home.PasstrixTitle._and_One_Authenticator");
							new OneAuthTwoFactorPassword();
							isSecondAuthenticate = OneAuthTwoFactorPassword.validate(userId,secondPassword);
					}
					else if("ORACLE_AUTH".equals(secondAuthenticationMode))
					{
								failedReason = I18NUtil.getMsg("login.secondlogin.ORACLE_AUTH");
								reason = reason + " " + I18NUtil.getMsg("jsp.home.PasstrixTitle._and_Oracle_Authenticator");
								new OracleAuthTwoFactorPassword();
								isSecondAuthenticate = OracleAuthTwoFactorPassword.validate(userId,secondPassword);
					}
					else if("OKTAVERIFY_AUTH".equals(secondAuthenticationMode))
					{
								failedReason = I18NUtil.getMsg("login.secondlogin.OKTAVERIFY_AUTH");
								reason = reason + " " + I18NUtil.getMsg("jsp.home.PasstrixTitle._and_Okta_Authenticator");
								new OktaVerifyTwoFactorPassword();
								isSecondAuthenticate = OktaVerifyTwoFactorPassword.validate(userId,secondPassword);
						}
						else if("DUO_AUTH".equals(secondAuthenticationMode))
						{
							failedReason = I18NUtil.getMsg("login.secondlogin.DUO_AUTH");
							reason = reason + " and DUO Security";
							DuoTwoFactorPassword duoAuthenticator = new DuoTwoFactorPassword();
							isSecondAuthenticate = duoAuthenticator.validateMobile(userId,secondPassword);
					}
				} 
				catch (Exception ex) 
				{
					log.log(Level.INFO,ex.getMessage());					
					log.log(Level.FINEST,ex.getMessage(), ex);
				    isSecondAuthenticate =false;
				}			
			}
			// A failed second factor is audited with the mode's own reason. A phone failure is
			// prefixed with the generic authentication-failure text.
			if(secondAuthenticationMode != null && !isSecondAuthenticate)
			{
					PersistenceHandler.userAudit(userName,"N/A", ipAddress, AuditConstants.userAuthenticationFailed,failedReason,null,clientType);
						// The audit is written before the prefix is added, so the audit row holds
						// the bare reason.
						if(secondAuthenticationMode.equals("PHONE_AUTH"))
						{
							failedReason = PMPAPIConstants.AUTHENTICATION_FAILURE + " - " + failedReason;
						}
					 PMPAPIUtil.getInstance().sendErrorResponse(isJson, "Failed", "Authentication", failedReason, response);
					return;
			}

			try
			{
				// The concurrent-login check runs only after the second factor passes, so a
				// blocked user has already proved both factors. The exception message is returned
				// with status 40045 for client type 19, 40044 otherwise.
				ConcurrentLoginUtil.checkConcurrentLogin(userId, request);
			}
			catch (Exception cle)
			{
				log.log(Level.INFO, "PMPAPIServlet: Concurrent login blocked after 2FA for userId: {0}", userId);
				String restrictedMsg = cle.getMessage();
				// These are the same codes the first step uses for this restriction.
				int statusCode = (clientType == 19) ? 40045 : 40044;
				PersistenceHandler.userAudit(userName,"N/A", ipAddress, AuditConstants.concurrentLoginRestricted, I18NUtil.getMsg("java.login.concurrent.session.restricted"),null,clientType);
				PMPAPIUtil.getInstance().sendErrorResponse(isJson, "Failed", "Authentication", restrictedMsg, response, statusCode);
				return;
			}
        
            String userSessionsTable = MSPUtil.getUserSessionsTableName();
            String auditTableName = MSPUtil.getAuditTableName();
        
			// Unlike the first step, this step always creates a session before issuing the token.
			Long sessionId = PMPAPIUtil.createAccSession(request,userId);
			response.setHeader("SESSIONID", sessionId.toString());
			String client=PMPAPIUtil.getClientType(PMPAPIUtil.getClientType(request));
			AuditUtils.updateUserSession(sessionId, client,userSessionsTable);
            
			// The id is read back from the header just set, which mirrors the first step's
			// handling.
			String sessionID = response.getHeader("SESSIONID");
			Long sessionid = null;
			if(sessionID != null && !"null".equals(sessionID) && !"".equals(sessionID))
			{
				sessionid = Long.parseLong(sessionID);
			}

			String orgLoginUrlName = request.getHeader("orgName");
			// With an orgName header in MSP mode, the organization and MSP flags are rebound
			// before the audit and token, as doPost does after authentication.
			if(MSPUtil.isMSPEnabled && (orgLoginUrlName != null))
			{
				String isMSPUser = String.valueOf(OrganizationUtil.getInstance().isMSPUser(userId));
				orgId = OrganizationUtil.getInstance().getOrganizationId(orgLoginUrlName);
				String isMSPAdmin = "false";
				if("true".equalsIgnoreCase(isMSPUser))
				{
					isMSPAdmin = String.valueOf(PMPUserUtil.isUserWithFeatureRole(userId,Roles.FeatureRole.get("MSPOrg").roleName));
				}
				PMPThreadLocal.setOrganization(String.valueOf(orgId));
				PMPThreadLocal.setIsClientCall("true");
				PMPThreadLocal.setSkipOrganizationFilter("false");
				PMPThreadLocal.setIsMSPUser(isMSPUser);
				PMPThreadLocal.setIsMSPAdmin(isMSPAdmin);
			}
			PersistenceHandler.userAudit(userName,"N/A", ipAddress, operationType,reason,null,auditTableName,clientType,sessionid);

			// A null token gives the token-generation failure message.
			String authToken = PMPAPIUtil.getMobileAuthToken(userId,sessionid);
	    		if(authToken!=null)
			{
				LinkedHashMap technicianDetails = getTechnicianDetails(userId,authToken,orgId,orgIdStr);
				String message = "Authenticated succesfully.";
				String responseStr = null;
				if(technicianDetails!=null)
				{
		            if(isJson){
			            responseStr = PMPAPIJSONUtil.getInstance().getJSONResponse("Authentication", technicianDetails, requestUrl,message); 
				    }else{
																responseStr = PMPAPIUtil.getInstance().getXMLForMultipleRequests( "Authentication", technicianDetails, requestUrl,message); 
				    }
				}
                PMPAPIUtil.getInstance().writeOutputResponse(responseStr,response);
                return;	    
			}
		PMPAPIUtil.getInstance().sendErrorResponse(isJson, "Failed", "Authentication", PMPAPIConstants.AUTHTOKEN_GENERATION_FAILURE, response);
		return;
		}catch(Exception ex){
			// Any exception not handled above ends the second step without a response.
			return;
		}
	                
	    }

    /**
     * Returns the caller's user details again, using the token from this request. Requests
     * authenticated by app token carry no AUTHTOKEN and get USERDETAILS_FAILURE.
     */
    private void getUserDetails(boolean isJson, HttpServletRequest request, HttpServletResponse response,Properties detailsProp) throws Exception{
        try{
                String requestUrl = request.getRequestURL().toString();
                Long userId = Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));
                Long orgId = null;
                String orgIdStr = null;
                if(MSPUtil.isMSPEnabled)
                {
                    orgIdStr  = MSPUtil.getOrgIdFromThreadLocal( );
                    orgId = Long.valueOf( orgIdStr );
                }
                int clientType = PMPAPIUtil.getClientType(request);
                String scope = "PMP_MOBILE_API";
                if(clientType == 8 || clientType == 7)
                {
                    scope = "PMP_REMOTE_ACCESS";
                }
                String authToken = null;
                // The token is read the same way as in doPost, because the AUTHKEY in the output
                // is built from it.
                authToken   =   request.getHeader("AUTHTOKEN");
                if(authToken == null)
                    authToken   =   request.getParameter("AUTHTOKEN");
                else {
            		authToken = URLDecoder.decode(authToken, StandardCharsets.UTF_8.name());
            	}

                // A null technicianDetails makes responseStr null, and that null is passed to
                // writeOutputResponse.
                if(authToken!=null)
                {
                    LinkedHashMap technicianDetails = getTechnicianDetails(userId,authToken,orgId,orgIdStr);
                    String message = "User details fetched successfully.";
                    String responseStr = null;
                    if(technicianDetails!=null)
                    {
                        if(isJson){
                        responseStr = PMPAPIJSONUtil.getInstance().getJSONResponse("USER DETAILS", technicianDetails, requestUrl,message); 
                        }else{
                        responseStr = PMPAPIUtil.getInstance().getXMLForMultipleRequests( "USER DETAILS", technicianDetails, requestUrl,message); 
                        }
                    }
                PMPAPIUtil.getInstance().writeOutputResponse(responseStr,response);
                    return;
                }
                // Reached only when neither the header nor the parameter holds a token.
                PMPAPIUtil.getInstance().sendErrorResponse(isJson, "Failed", "Authentication", PMPAPIConstants.USERDETAILS_FAILURE, response);
                return;
        }catch(Exception ex){
                return;
        }

    }
	    
    /**
     * Builds the user-details map sent after login: the encoded token, identity, role and
     * language. In MSP mode it adds each reachable organization with its offline flag. Then come
     * the client feature flags from settings, user options, roles and system properties, the
     * session-recording limits for PAM, and the timeouts. Any exception returns null, which
     * callers pass on as a missing body.
     */
    private LinkedHashMap getTechnicianDetails(Long userId,String authToken, Long orgId, String orgIdStr) throws Exception{
		try{
			LinkedHashMap technicianDetails = new LinkedHashMap();			
			// The token is sent back in the form produced by ClientUtil.EncodeString, not raw.
			technicianDetails.put("AUTHKEY", ClientUtil.EncodeString(authToken));
			technicianDetails.put("USERFULLNAME", PMPUtils.getUserAuditName(userId));
			technicianDetails.put("USERLOGINNAME", PMPUtils.getUserName(userId));
			technicianDetails.put("USERID", userId);
			technicianDetails.put("USEREMAILID", PersistenceHandler.getEmail(userId));
			technicianDetails.put("USERROLE", PMPUserUtil.getUserRole(userId));
			technicianDetails.put("USERLANGUAGE", I18NUtil.getUserLanguageCode(userId));
            // MSP users get every organization they manage; other users get only their own
            // organization.
            if(MSPUtil.isMSPEnabled){
                Map< Long, String > orgList = new HashMap< >( );
                if(OrganizationUtil.getInstance().isMSPUser(userId)){
                    orgList = OrganizationUtil.getInstance().getManagingOrganizations(userId,true);
                } else {
                    Long userOrgId = OrganizationUtil.getInstance().getOrganizationIdWhereUserBelongs(userId);
                    orgList.put(userOrgId, OrganizationUtil.getInstance().getOrgLoginUrl( userOrgId ) );
                }
                Iterator it = orgList.keySet().iterator();
                Map orgListDetails = new LinkedHashMap();
                while(it.hasNext()){
                    Long managingOrgId = (Long) it.next();
                    String orgLoginUrlName = orgList.get(managingOrgId).toString();
                    String orgName = OrganizationUtil.getInstance().getOrganizationName(managingOrgId);
                    LinkedHashMap tempMap = new LinkedHashMap();
                    tempMap.put("ORGNAME",orgName);
                    tempMap.put("ORGID",managingOrgId);
                    tempMap.put("ORGURLNAME",orgLoginUrlName);
                    Boolean isSelected = false;
                    // orgId must be non-null in MSP mode. A null value throws here, and the method
                    // returns null.
                    if(orgId.equals(managingOrgId)){
                        isSelected = true;
                    }
                    tempMap.put("ISSELECTEDORG",isSelected);
                	// The thread organization is switched to each listed organization so its
                	// offline setting is read in that organization.
                	PMPThreadLocal.clearOrgIdFromThread();
            		PMPThreadLocal.setOrganization(managingOrgId.toString());
            		// Offline use counts as allowed only when both the setting and the user option
            		// are on. The flag sent is the inverse: "true" means disabled.
            		Boolean isMobileOfflineAccessAllowed = PMPUtils.isSettingEnabled("MOBILEOFFLINEACCESS");
    	            if(isMobileOfflineAccessAllowed)
    	                isMobileOfflineAccessAllowed = PMPUtils.isUserOptionEnabled(userId,"MOBILEOFFLINEACCESS");
    	            String mobileOfflineStatus = "false";
    	            if(!isMobileOfflineAccessAllowed)
    	            	mobileOfflineStatus = "true";
    	            tempMap.put("ISMOBILEOFFLINEDISABLED", mobileOfflineStatus);
                    orgListDetails.put(managingOrgId,tempMap);
                }
                technicianDetails.put("orgList",orgListDetails);
            }
        	// After the loop the thread organization is put back to the selected one, so the
        	// global flags below are read there.
        	if( MSPUtil.isMSPEnabled )
        	{
        		PMPThreadLocal.clearOrgIdFromThread();
        		PMPThreadLocal.setOrganization(orgIdStr);
        		PMPThreadLocal.setIsClientCall("true");
        		PMPThreadLocal.setSkipOrganizationFilter("false");
        	}
	        // For example, with the setting on but the user option off, access is not allowed and
	        // ISOFFLINECACHEDISABLED is "true".
	        Boolean isMobileOfflineAccessAllowed = PMPUtils.isSettingEnabled("MOBILEOFFLINEACCESS");
	        if(isMobileOfflineAccessAllowed)
	            isMobileOfflineAccessAllowed = PMPUtils.isUserOptionEnabled(userId,"MOBILEOFFLINEACCESS");
	        String mobileOfflineStatus = "false";
	        if(!isMobileOfflineAccessAllowed)
	        	mobileOfflineStatus = "true";
			technicianDetails.put("ISOFFLINECACHEDISABLED", mobileOfflineStatus);
			// Fingerprint use is reported as allowed unless the setting or the user option is off.
			String mobileFingerPrintAuth = "true";
	        Boolean isMobileFingerPrintAuthAllowed = PMPUtils.isSettingEnabled("MOBILEFINGERPRINTAUTHACCESS");
	        if(isMobileFingerPrintAuthAllowed)
	            isMobileFingerPrintAuthAllowed = PMPUtils.isUserOptionEnabled(userId,"MOBILEFINGERPRINTAUTHACCESS");
	        SAMLUtil.isSAMLSSOEnabled();
	        if(!isMobileFingerPrintAuthAllowed)
	        	mobileFingerPrintAuth = "false";
			technicianDetails.put("ISFINGERPRINTAUTHACCESS", mobileFingerPrintAuth);
			
			String mobileAutoFillAccess = "false";
		     // Autofill, auto-logon and open-connection access each need the setting, the user
		     // option and the AutoLogon feature role; otherwise "false" is sent.
		     if( PMPUtils.isSettingEnabled("MOBILEAUTOFILLACCESS") && PMPUtils.isUserOptionEnabled(userId, "MOBILEAUTOFILLACCESS")){
			       if(PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("AutoLogon").roleName)){
			    	   mobileAutoFillAccess = "true";
			       }
		     }
			technicianDetails.put("ISAUTOFILLACCESS", mobileAutoFillAccess);
			
			String mobileAutoLogonAccess = "false";
		     if( PMPUtils.isSettingEnabled("MOBILEAUTOLOGONACCESS") && PMPUtils.isUserOptionEnabled(userId, "MOBILEAUTOLOGONACCESS")){
			       if(PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("AutoLogon").roleName)){
			    	   mobileAutoLogonAccess = "true";
			       }
		     }
			technicianDetails.put("ISAUTOLOGONACCESS", mobileAutoLogonAccess);

			// Preventing add-account from the extension needs both the setting and the user
			// option.
			String preventExtAddAccount ="false";
		     if( PMPUtils.isSettingEnabled("PREVENT_EXTENSION_ADD_ACCOUNT") && PMPUtils.isUserOptionEnabled(userId, "PREVENT_EXTENSION_ADD_ACCOUNT")){
			    preventExtAddAccount = "true";
		     }
			technicianDetails.put("PREVENT_EXTENSION_ADD_ACCOUNT",preventExtAddAccount);
		    // These extension flags come straight from system properties. Only the exact text
		    // "true" turns one on.
		    boolean enforceLogoutTime = "true".equals(PasstrixliteUtil.getSystemProperty("extension.enforce.logouttime"));
		    technicianDetails.put("ENFORCE_LOGOUT_TIME", enforceLogoutTime);
		    boolean enforcePreventAddAccount = "true".equals(PasstrixliteUtil.getSystemProperty("extension.prevent.addaccount"));
		    technicianDetails.put("ENFORCE_PREVENT_ADD_ACCOUNT", enforcePreventAddAccount);
		    boolean enforcePreventBrowserAddAccount = "true".equals(PasstrixliteUtil.getSystemProperty("extension.prevent.browser.addaccount"));
		    technicianDetails.put("ENFORCE_PREVENT_BROWSER_ADD_ACCOUNT", enforcePreventBrowserAddAccount);
		    boolean enableSamePageAutoLogon = "true".equals(PasstrixliteUtil.getSystemProperty("extension.enable.same_page_autologon"));
		    technicianDetails.put("ENABLE_SAME_PAGE_AUTOLOGON", enableSamePageAutoLogon);
		    technicianDetails.put("IS_SINGLE_ACCOUNT_AUTOFILL_ENABLED", PMPUtils.isSettingEnabled("MOBILEAUTOFILL_SINGLE_ACCOUNT"));
		    technicianDetails.put("IS_AUTOFILL_WITH_ROOT_DOMAIN_ENABLED", PMPUtils.isSettingEnabled("MOBILEAUTOFILL_ROOTDOMAIN_CHECK"));
			
			// Session-recording values are added only in the PAM edition, so other editions send
			// none of these keys.
			if(FeatureEditionMapper.isPAM())
			{
				boolean sessionRecordingDuplicateTab = "true".equals(PasstrixliteUtil.getSystemProperty("extension.webSessionRecording.allow.duplicateTab"));
				technicianDetails.put("WEB_SESSION_RECORDING_ALLOW_DUPLICATE_TAB", sessionRecordingDuplicateTab);
				// Configured URLs are included only when the property holds a valid value.
				String webSessionRecordingCofiguredUrls = PasstrixliteUtil.getSystemProperty("extension.webSessionRecording.configuredUrls");
				if(StringUtil.isValid(webSessionRecordingCofiguredUrls))
				{
					technicianDetails.put("WEB_SESSION_CONFIGURED_URLS", webSessionRecordingCofiguredUrls);
				}
				technicianDetails.put("IS_WEBSITE_SESSION_RECORDING_ENABLED", PMPUtils.isSettingEnabled("WEB_SESSION_RECORDING"));
				
				String webSessionRecordingMaxTimeInMills = PasstrixliteUtil.getSystemProperty("extension.webSessionRecording.maxTimeLimit");
				// Fall back to 30 minutes when the configured limit is missing or outside 30 minutes to 8 hours
				if(!org.apache.commons.lang3.StringUtils.isNumeric(webSessionRecordingMaxTimeInMills) 
						|| Long.parseLong(webSessionRecordingMaxTimeInMills) > 28800000L 
						|| Long.parseLong(webSessionRecordingMaxTimeInMills) < 1800000L)
				{
				    webSessionRecordingMaxTimeInMills = "1800000";
				}
				technicianDetails.put("WEBSITE_SESSION_RECORDING_MAX_TIME",Long.parseLong(webSessionRecordingMaxTimeInMills));
				
				boolean recordUrlOnLaunch = PMPUtils.isSettingEnabled("WEB_SESSION_RECORDING_ON_LAUNCH_RECORD");
				technicianDetails.put("RECORD_URL_ON_LAUNCH", recordUrlOnLaunch);
				
				// The welcome message key is added only when that setting is on, and a null
				// message is sent as an empty string.
				boolean isShowWelcomeMessage = PMPUtils.isSettingEnabled("SHOW_WELCOME_MSG");
	            if(isShowWelcomeMessage)
	            {
	              String welcomeMessage = PMPUtils.getMessage("SESSION_WELCOME_MSG");
	              welcomeMessage= welcomeMessage!=null ? welcomeMessage : "";
	    		  technicianDetails.put("WEBSITE_SESSION_RECORDING_WELCOME_MESSAGE",welcomeMessage);
	            }
				// The mandate option defaults to "default" and is trimmed before it is sent.
				String mandateScreenRecording = PasstrixliteUtil.getSystemProperty( "webSessionRecording.mandate.option","default" ).trim(); 
				technicianDetails.put("WEBSITE_SESSION_RECORDING_MANDATE_OPTION",mandateScreenRecording);
				
			}
			// The maximum time limit is enforced only when both the setting and the user option
			// are on.
			String isMaxTimeLimitEnforced = "false";
			if(PMPUtils.isSettingEnabled("ENFORCEMAXTIMELIMIT") && PMPUtils.isUserOptionEnabled(userId,"ENFORCEMAXTIMELIMIT")) {
				isMaxTimeLimitEnforced = "true";
			}
			technicianDetails.put("ENFORCEMAXTIMELIMIT", isMaxTimeLimitEnforced);
			
			// The personal tab needs both the PERSONALTAB setting and the Personal feature role.
			String personalTabEnabled = "false";
			if(PMPUtils.isSettingEnabled("PERSONALTAB") && PMPUserUtil.isUserWithFeatureRole(userId,Roles.FeatureRole.get("Personal").roleName)) {
				personalTabEnabled = "true";
			}
			technicianDetails.put("ISPERSONALTABENABLED",personalTabEnabled);
			
			// Personal-password offline caching is reported as disabled unless the user's export
			// option is on.
			String personalPassExportDisabled = "true";
	        if(PMPUtils.isUserOptionEnabled(userId, "EXPORTPERSONALPASSWORD")){
	        	personalPassExportDisabled = "false";
	        }
		    technicianDetails.put("ISPERSONALPASSOFFLINECACHEDISABLED",personalPassExportDisabled);
		    
		    // LICENSETYPE is sent only for the standard editions. Other editions omit the key.
		    if(FeatureEditionMapper.isStandardNGEdition() || FeatureEditionMapper.isStandardEdition())
		    {
		    	technicianDetails.put("LICENSETYPE", "STANDARD");
		    }
		    // Session, password display and clipboard timeouts are passed as returned by their
		    // utilities.
		    int status    = PMPUtils.getSessionTimeOut();
		    technicianDetails.put("SESSIONTIMEOUT",status);	
		    String displayTimeOut=PasswordUtils.getPasswordDisplayTime();
		    technicianDetails.put("PASSWORDDISPLAYTIMEOUT",displayTimeOut);	
		    String clearTimeOut=PasswordUtils.getPasswordClearTime();
		    technicianDetails.put("CLIPBOARDTIMEOUT",clearTimeOut);
		    
		    String mobileOpenConnectionAccess = "false";
		     if( PMPUtils.isSettingEnabled("MOBILEOPENCONNECTIONACCESS") && PMPUtils.isUserOptionEnabled(userId, "MOBILEOPENCONNECTIONACCESS")){
			       if(PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("AutoLogon").roleName)){
			    	   mobileOpenConnectionAccess = "true";
			       }
		     }
			technicianDetails.put("MOBILEOPENCONNECTIONACCESS", mobileOpenConnectionAccess);
			              
            // Reports whether help-desk integration is configured, which the client can use to
            // decide whether to ask for ticket details.
            boolean isHelpDeskConf = HelpDeskUtil.isHelpDeskIntegrateConfigured();
            technicianDetails.put("IS_HELPDESK_CONFIGURED", isHelpDeskConf);
		    return technicianDetails;
		}catch(Exception ex){
			// Any failure while building the map discards everything built so far and returns
			// null.
			return null;
		}
		
   }
   
 
    /**
     * Issues a one-time remote-session token through the access-control workflow. It needs the
     * RemoteSessionActive feature role and valid resource and account ids. For a literal default
     * app name with request status 2 it checks the help-desk ticket, then marks the request
     * approved, audits it and cancels the pending reminder and void jobs. It checks out when the
     * status is 3 and then checks password access before issuing the token.
     */
    public String get_otpforhelpdeskremotesession( HttpServletRequest request, HttpServletResponse response,ArrayList< String > urlTokenList, Properties detailsProp, String operationName, boolean isJson ) throws Exception
    {
		String requestUrl = request.getRequestURL().toString();
		String resId = request.getParameter("RESOURCEID");
		String accId = request.getParameter("ACCOUNTID");
    	
		Long userId = Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));
		// The access-control id is looked up before the ids are validated. It stays null when
		// ACCOUNTID is missing.
		Long accessControlId = accId != null ? AccessControlUtils.getAccessControlId(Long.valueOf(accId)) : null;
		String userName = PMPUtils.getUserName(userId);
		String appName = detailsProp.getProperty("APP_NAME");
		
		// On the session-token path there is no APP_NAME, so a literal default is used, and the
		// help-desk branch is keyed on that same literal.
		if(appName == null){
			appName = "SDP"; 
		}
	
		String ipAddress = ClientUtil.getRemoteHost(request);
		String message = "";
		Map outputDataHash = new LinkedHashMap();
		
		// Users without the feature role are audited as forbidden and refused before any id is
		// read.
		if(!PMPUserUtil.isUserWithFeatureRole(userId,Roles.FeatureRole.get("RemoteSessionActive").roleName))
		{
			message = PMPAPIConstants.USER_NOT_PERMITTED + " - " +I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
			int clientType = PMPAPIUtil.getClientType(request);
			String auditTableName = MSPUtil.getAuditTableName( );
			Long sessionid = PMPAPIPasswordUtil.setSessionId(request);
			PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName, ipAddress, AuditConstants.accessForbidden,I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"),null,auditTableName,clientType,sessionid);
			return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message, false);
		}
		
		if(resId == null || accId == null)
		{
			return PMPAPIUtil.getInstance().getResponse( isJson, operationName, PMPAPIConstants.RESOURCENOTFOUND_MESSAGE, false);
		}
		
		// The account must belong to the resource. A null account list skips this check.
		ArrayList resAccountIds = PMPNotificationUtils.getResAccountIds(Long.valueOf(resId));
		
		if(resAccountIds!=null && !resAccountIds.contains(Long.valueOf(accId))){
			return PMPAPIUtil.getInstance().getResponse( isJson, operationName, PMPAPIConstants.RESOURCENOTFOUND_MESSAGE, false);
		}
		// A missing password row leads to the failure message at the end.
		Long passwdId = PersistenceHandler.getPasswordId(Long.valueOf(accId));
		message = PMPAPIConstants.PASSWORD_SUCCESS_MESSAGE;
		if(passwdId != null)
		{
			detailsProp.setProperty("LOGGEDINUSERID",userId.toString());
	    	detailsProp.setProperty("PASSWDID",passwdId.toString());
	    	detailsProp.setProperty("ACCOUNTID",accId);
	    	detailsProp.setProperty("RESOURCEID",resId);
			detailsProp.getProperty("APP_NAME");
            // Request status is a number from the access-control store. Its values 0, 1, 2 and 3
            // pick branches below.
            int requestStatus = AccessControlUtils.getRequestStatus(passwdId,userId);
            String helpdeskId = detailsProp.getProperty("TICKETID");
            String reason = detailsProp.getProperty("REASON");
            // A password already in use is refused unless the status is 0.
            if(AccessControlUtils.isPasswordInUse(passwdId) && requestStatus != 0)
            {
                message = I18NUserUtil.getMsg("java.AccessControlUtils.In_Use");
                return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message, false);
            }
            // For status 2 with the default app, the help-desk ticket in TICKETID is checked. If
            // that check fails, status is read again to choose between two rejection messages.
            if("SDP".equals(appName) && requestStatus == 2)
            {
            	HashMap resultMap = HelpDeskUtil.checkViewHelpDesk(helpdeskId,passwdId,userId,"PASSWORDREQUEST",appName);
                boolean result = ((Boolean)resultMap.get("RESULT")).booleanValue();
            	if(!result)
                {
                    // Status 1 after the failed check selects the help-desk rejection message; any
                    // other value selects the other rejection message.
                    requestStatus = AccessControlUtils.getRequestStatus(passwdId,userId);                    
                    if(requestStatus == 1){
                    	message = I18NUserUtil.getMsg("java.AccessControlUtils.Password_access_request_rejected_by_helpdesk");
                    }else{
                    	message = I18NUserUtil.getMsg("java.AuditConstants.HelpDesk_Rejected_SDP") ;            		
                    }
                    return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message, false);
                }
                // The audit reason joins the ticket id and the REASON from Details.
                String auditReason = I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + ":" + helpdeskId;
                auditReason =auditReason + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") +":"+reason;
                DataObject obj = AccessControlUtils.getRequestReleaseDataObject(passwdId,userId);
                // The release row, if present, gets status 2 and the admin reason. The data object
                // is saved either way.
                if(obj.containsTable("Ptrx_RequestRelease"))
                {
                    Row row = obj.getRow("Ptrx_RequestRelease");
                    row.set("STATUS",2);
                    row.set("ADMIN_REASON",auditReason);
                    obj.updateRow(row);
                }
                // The request is saved and audited as approved before the scheduled reminder and
                // void jobs are cancelled.
                PersistenceHandler.update(obj);
                PersistenceHandler.resourceAudit(ResourceUtils.getResourceName(passwdId),ResourceUtils.getAccountName(passwdId),"System",ipAddress,AuditConstants.passwordApproved,auditReason,null,null,helpdeskId);
                // The job names join the password id and the user id, so only this user's jobs for
                // this password are cancelled.
                PasstrixAPIFactory.getThreadsApi().cancelJobWithStrictTime("PasswordAdminReminder_"+passwdId+"_"+userId);
                PasstrixAPIFactory.getThreadsApi().cancelJobWithStrictTime("passwordVoid_"+passwdId+"_"+userId);
            }
            // Status is read again after any help-desk approval, so a freshly approved request can
            // move on to checkout.
            requestStatus = AccessControlUtils.getRequestStatus(passwdId,userId);
            Map checkoutStatus = null;
            String passwordStatus = "";
            // Checkout runs only at status 3. Its STATUS text decides the check below.
            if(requestStatus == 3)
            {
                checkoutStatus = PMPAPIPasswordUtil.getInstance().passwordCheckOutRequestMap( detailsProp, request );
                passwordStatus = (String)checkoutStatus.get("STATUS");
            }
            // The && parts bind before the ||. The flow fails when the status is neither "****"
            // nor a check-in marker and access still needs a request, or whenever the status
            // contains "####". For example, a status of "" with a required request and a non-zero
            // request status fails here.
            if(!"****".equals(passwordStatus) && passwordStatus.indexOf(I18NUserUtil.getMsg("java.GeneralTransformer.[Check_In]"))==-1 && requestStatus!=0 && AccessControlUtils.isRequestRequired(accessControlId,Long.valueOf(resId),userId) || passwordStatus.contains("####"))
            {
                message = PMPAPIConstants.PASSWORD_FAILURE_MESSAGE;
                // When checkout ran, its map is returned with the failure message so the client
                // can see the checkout state.
                if(checkoutStatus != null)
                {
                    if(isJson){
                        return PMPAPIJSONUtil.getInstance().getJSONResponse( operationName, checkoutStatus, requestUrl,message );
                    }
                    return PMPAPIUtil.getInstance().getXMLForMultipleRequests( operationName, checkoutStatus, requestUrl,message );
                }
                return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message, false);
            }
                    // The same password markers as in get_otpforremotesession are mapped to
                    // messages. Only a real password leads to a token.
                    Map pwdDataHash = PMPAPIPasswordUtil.getInstance().getAccountPasswordMap( detailsProp, request );
                if ( pwdDataHash != null ) 
                {
                    String password = (String)pwdDataHash.get("PASSWORD");
                    if("REASON REQUIRED".equals(password))
                    {
                        message = PMPAPIConstants.PASSWORD_REASON_MESSAGE;
                        return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message ,false);
                    }
                    else if("TICKET ID REQUIRED".equals(password))
                    {
                        message = PMPAPIConstants.PASSWORD_HELPDESK_REQUEST_ID_MESSAGE;
                        return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message ,false);
                    }
                    else if("TICKET ID CORRECT REQUIRED".equals(password))
                    {
                        message = PMPAPIConstants.PASSWORD_HELPDESK_REQUEST_ID_CORRECT_MESSAGE;
                        return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message ,false);
                    }
                    else if("ACCESS DENIED".equals(password))
                    {
                        message = PMPAPIConstants.USER_NOT_PERMITTED + " - " +I18NUserUtil.getMsg("java.PMPAPIConstants.Resource_Not_Found");
                        return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message ,false);
                    }
                    else if("ACCESS DENIED HELPDESK".equals(password))
                    {
                        message = PMPAPIConstants.USER_NOT_PERMITTED_HELPDESK;
                        return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message ,false);
                    }
                    else if("ACCESS DENIED HELPDESK_ADMIN".equals(password))
                    {
                        message = PMPAPIConstants.USER_NOT_PERMITTED_HELPDESK_ADMIN;
                        return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message ,false);
                    }
					// The token is bound to the account, the resource, the user, the app name,
					// TICKETID and REASON. The password itself is not returned.
					String token = AuthKeyLoginUtil.addOneTimeRemoteToken( Long.valueOf(accId),Long.valueOf(resId), userId,appName,detailsProp.getProperty("TICKETID"),detailsProp.getProperty("REASON"));
    				outputDataHash.put("ONETIME_REMOTE_TOKEN",token);
					if(isJson){
    					return PMPAPIJSONUtil.getInstance().getJSONResponse( operationName, outputDataHash, requestUrl,message );
    				}
    				else{
    					return PMPAPIUtil.getInstance().getXMLForMultipleRequests( operationName, outputDataHash, requestUrl,message );
    				}
                }
                message = PMPAPIConstants.PASSWORD_FAILURE_MESSAGE;
                return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message, false);    

        }

        // Reached when the account has no password id.
        message = PMPAPIConstants.PASSWORD_FAILURE_MESSAGE;
        
        return PMPAPIUtil.getInstance().getResponse( isJson, operationName, message, false);
    }
    
    /**
     * Maps a lower-cased operation name to its handler by exact string match. A new operation
     * needs a case here. The operations doPost handles itself never reach this switch.
     */
    public String invokeMethod(HttpServletRequest request,HttpServletResponse response,ArrayList<String> urlTokenList,Properties detailsProps,String operationName, boolean isJson) throws Exception{
		
		// A switch on a String throws NullPointerException for null, but doPost always passes a
		// lower-cased non-null name.
		switch(operationName){
			case "get_resources":{
				return this.get_resources(request, response, urlTokenList,detailsProps,operationName,isJson);
			}
			case "get_resourceaccountlist":{
				return this.get_resourceaccountlist(request, response, urlTokenList,detailsProps,operationName,isJson);
			}
			case "get_accountattributes":{
				return this.get_accountattributes(request, response, urlTokenList,detailsProps,operationName,isJson);
			}
			case "delete_appdetails":{
				return this.delete_appdetails(request, response, urlTokenList,detailsProps,operationName,isJson);
			}
			case "add_logoutaudit":{				
				return this.add_logoutaudit(request, response, urlTokenList,detailsProps,operationName,isJson);
			}
			case "get_otpforremotesession":{				
				return this.get_otpforremotesession(request, response, urlTokenList,detailsProps, operationName, isJson);
			}
			case "get_resourcegroups":{
				return this.get_resourcegroups(request, response, urlTokenList,detailsProps,operationName,isJson);
			}
			case "get_groupresources":{
				return this.get_groupresources(request, response, urlTokenList,detailsProps,operationName,isJson);
			}
			case "get_passwordrequest":{
				return this.get_passwordrequest(request, response, urlTokenList,detailsProps,operationName,isJson);
			}
			case "get_password":{
				return this.get_password(request, response, urlTokenList,detailsProps,operationName,isJson);
			}
			case "request_password":{
				return this.request_password(request, response, urlTokenList,detailsProps,operationName,isJson);
			}
			case "request_checkout":{
				return this.request_checkout(request, response, urlTokenList,detailsProps,operationName,isJson);
			}
			case "request_checkin":{
				return this.request_checkin(request, response, urlTokenList,detailsProps,operationName,isJson);
			}
			case "admin_request_checkin":{
				return this.admin_request_checkin(request, response, urlTokenList,detailsProps,operationName,isJson);
			}
			case "admin_request_reject":{
				return this.admin_request_reject(request, response, urlTokenList,detailsProps,operationName,isJson);
			}
			case "admin_request_approve":{
				return this.admin_request_approve(request, response, urlTokenList,detailsProps,operationName,isJson);
			}
			case "get_pendingapprovallist":{
				return this.get_pendingapprovallist(request, response, urlTokenList,detailsProps,operationName,isJson);
			}
			case "set_favouritepassword":{
				return this.set_favouritepassword(request, response, urlTokenList,detailsProps, operationName, isJson);
			}
			case "remove_favouritepassword":{
				return this.remove_favouritepassword(request, response, urlTokenList,detailsProps, operationName, isJson);
	        }
	        case "get_passwordapprovedlist":{
				return this.get_passwordapprovedlist(request, response, urlTokenList,detailsProps,operationName,isJson);
			}
			case "get_passwordrejectedlist":{
				return this.get_passwordrejectedlist(request, response, urlTokenList,detailsProps,operationName,isJson);
			}
			case "get_searchcolumns":{
				return this.get_searchcolumns(request, response, urlTokenList,detailsProps,operationName,isJson);
			}
			case "get_syncpassword":{
				return this.get_syncpassword(request, response, urlTokenList,detailsProps,operationName,isJson);
			}
			case "get_resourcetypes":{
				return this.get_resourcetypes(request, response, urlTokenList,detailsProps,operationName,isJson);
			}
			case "get_otpforhelpdeskremotesession":{				
				return this.get_otpforhelpdeskremotesession(request, response, urlTokenList,detailsProps, operationName, isJson);
			}
	    // Unknown names are logged and raise PMPAPIException, which doPost turns into an error
	    // response for the caller.
	    default:{
	    	log.log(Level.INFO, "Method not found in PMPAPIServlet");
	    	throw new PMPAPIException("Method not found.");
	    }
	}    	    
	
    }
	
}
