/*
 * Lets an external caller open a remote session (RDP, RDP console, SSH, VNC, SQL, Telnet or
 * RemoteApp) through a token instead of an interactive login. addOneTimeRemoteToken stores one
 * token per user, resource, account and app name. validateRequest later reads the request
 * parameters and has validateAuthToken look up that token and delete it. It then records the login
 * details as session attributes and, when auto-logon is available for the access type, stores a
 * URL from getRemoteAccessUrl and routes to the authentication handler. The last two methods deal
 * with scope-based API tokens instead.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.integrations.me.SDPODIntegrationUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.mobileapi.PMPAPIException;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.simple.JSONObject;

public class AuthKeyLoginUtil
{
	private static Logger log=Logger.getLogger(AuthKeyLoginUtil.class.getName());

	/**
	 * Builds the relative URL of the remote-access page from a protocol-specific prefix plus query
	 * parameters. Resource and account ids are appended raw, while the app name, ticket id and
	 * reason go through encodeURL.
	 */
	public static String getRemoteAccessUrl(String resourceId, String accountId,String accessType, String ticketId,String reason, String appName,Long remoteAppId,String sessionLinkId){
		String returnUrl = "/";
		try
		{	
			// An access type not listed here leaves returnUrl as "/" before the parameters are
			// appended.
			switch(accessType){
			case "RDP" : 
				returnUrl = "rdp.ma?PROTOCOL=RDP&";
				break;
			case "RDPCONSOLE" : 
				returnUrl = "rdp.ma?PROTOCOL=RDP&console=on&";
				break;

			case "SSH" : 
				returnUrl = "ssh.ma?PROTOCOL=SSH&";
				break;

			case "VNC" : 
				returnUrl = "vnc.ma?PROTOCOL=VNC&";
				break;

			case "SQL" : 
				returnUrl = "SqlPasswordsMenu.ma?PROTOCOL=SQL&";
				break;
			case "TELNET" : 
				returnUrl = "VirtualTerminalMenu.ma?PROTOCOL=Telnet&";
				break;
			case "REMOTEAPP" : 
				returnUrl = "rdp.ma?PROTOCOL=RDP&";
				break;

			default: 
				break;
			}

			// Only REMOTEAPP with a link id carries remoteAppId. For example, SSH with resourceId
			// 12, accountId 34 and link id "" gives
			// "/ssh.ma?PROTOCOL=SSH&resourceId=12&accountId=34&SESSION_LINK_ID=&APP_NAME="
			// followed by the encoded app name.
			if( ("REMOTEAPP").equals(accessType) && sessionLinkId!=null) {
				returnUrl = "/"+returnUrl + "resourceId=" + resourceId + "&accountId=" + accountId + "&remoteAppId=" + remoteAppId + "&SESSION_LINK_ID=" + sessionLinkId + "&APP_NAME=" + PasstrixliteUtil.encodeURL(appName);
			}
			else if (sessionLinkId!=null) {
				returnUrl = "/"+returnUrl + "resourceId=" + resourceId + "&accountId=" + accountId + "&SESSION_LINK_ID=" + sessionLinkId + "&APP_NAME=" + PasstrixliteUtil.encodeURL(appName);
			}
			else {
				returnUrl = "/"+returnUrl + "resourceId=" + resourceId + "&accountId=" + accountId + "&APP_NAME=" + PasstrixliteUtil.encodeURL(appName);
			}
			// Ticket id and reason are optional and are added only when non-null.
			if(ticketId != null){
				returnUrl += "&helpdeskRequestId=" + PasstrixliteUtil.encodeURL(ticketId);
			}
			if(reason != null ){
				returnUrl += "&reason=" + PasstrixliteUtil.encodeURL(reason);
			}
		}
		catch(Exception e){
			log.log(Level.INFO, "Exception occured in AuthKeyLoginUtil.getRemoteAccessUrl - "+ e.getMessage());
			log.log(Level.FINEST, "Exception occured in AuthKeyLoginUtil.getRemoteAccessUrl - "+ e.getMessage(), e);
		}
		return returnUrl;
	}

	/**
	 * Returns the path to forward to: "/AuthenticationHandler" after a valid token with
	 * auto-logon, otherwise "/" or, in MSP mode after a failure, the encoded organisation path.
	 */
	public static String validateRequest(HttpServletRequest request) throws Exception{
		try
		{
			String resourceId = null;
			String accountId = null;
			String reason = null;
			String ticketId = null;
			boolean isAutoLogonAvailable = false;
			// Defaults to an empty string rather than null, so URLs built from this method always
			// include SESSION_LINK_ID.
			String sessionLinkId = "";
			if(request.getParameter("SESSION_LINK_ID")!=null) {
				sessionLinkId = request.getParameter("SESSION_LINK_ID");
				PasstrixliteUtil.setSessionDataTypeAttribute(request,"LINK_ID",sessionLinkId);
			}
			String accessType = request.getParameter("APP_ACCESSTYPE");
			// Throws on a bad scope, an unknown or ambiguous user, or an unknown token, and each
			// of those ends in the catch block below.
			String result[] = validateAuthToken(request);
			if(result != null){
				// Result layout: 0 login name, 1 scope, 2 resource id, 3 account id, 4 reason, 5
				// ticket id, 6 app name.
				PasstrixliteUtil.setSessionDataTypeAttribute(request,"IS_AUTH_KEY_LOGIN", true);
				PasstrixliteUtil.setSessionDataTypeAttribute(request,"AUTH_KEY_LOGIN_USERNAME", result[0]);
				PasstrixliteUtil.setSessionDataTypeAttribute(request,"AUTH_KEY_LOGIN_SCOPE", result[1]);
				PasstrixliteUtil.setSessionDataTypeAttribute(request,"APP_NAME", result[6]);
				resourceId = result[2];
				accountId = result[3];
				reason = result[4];
				ticketId = result[5];
				// A resource id that is not numeric makes parseLong throw, which leads to the
				// failure path.
				String osType = PersistenceHandler.getOSType(Long.parseLong(resourceId));
				Long osId = PersistenceHandler.getOsId(osType);
				ArrayList resourceAutoLogonList =PMPAPIUtils.getAutoLogonHelper(osId,Long.parseLong(resourceId));
				// The auto-logon list can hold display names such as "Windows Remote Desktop", so
				// these three access types are mapped to them. Other types must appear in the list
				// under the access type string itself.
				if(("TELNET".equals(accessType) && resourceAutoLogonList.contains("Telnet")) || 
						("RDP".equals(accessType) && resourceAutoLogonList.contains("Windows Remote Desktop")) ||
						("RDPCONSOLE".equals(accessType) && resourceAutoLogonList.contains("RDP Console Session"))){
					isAutoLogonAvailable = true;
				}
				if(resourceAutoLogonList.contains(accessType))
				{
					isAutoLogonAvailable = true;
				}

			}
			String appName = request.getParameter("APP_NAME");
			Long remoteappID = 0L;
			// A missing APP_ACCESSTYPE makes this call throw. A REMOTEAPP request also needs a
			// numeric APP_REMOTEAPPID.
			if(accessType.equals("REMOTEAPP")) {
				remoteappID = Long.parseLong(request.getParameter("APP_REMOTEAPPID"));
			}
			// Every check must pass, including that the access type is one of the allowed API
			// access types. Otherwise the caller is sent to the root path.
			if(resourceId != null && accountId != null && accessType != null && 
					PMPAPIUtil.APP_ACCESSTYPES_LIST.contains(accessType) && isAutoLogonAvailable){
				String remoteAccessUrl = getRemoteAccessUrl(resourceId, accountId, accessType, ticketId, reason,appName,remoteappID,sessionLinkId);
				PasstrixliteUtil.setSessionDataTypeAttribute(request,"RequestedUrl", remoteAccessUrl);
				return "/AuthenticationHandler";
			}
			else{
				return "/";
			}
		}
		catch(Exception e){
			log.log(Level.INFO, "Exception occured in AuthKeyLoginUtil.validateRequest : "+ e.getMessage());
			log.log(Level.FINEST, "Exception occured in AuthKeyLoginUtil.validateRequest : "+ e.getMessage(), e);
			// The organisation name is read before the session is invalidated, because afterwards
			// it can no longer be read from the session.
			String orgName = (String)PasstrixliteUtil.getSessionDataTypeAttribute(request,"ORGNAME");
			PasstrixliteUtil.invalidateSession(request);
			if(MSPUtil.isMSPEnabled){
				return "/"+PasstrixliteUtil.encodeURL(orgName);
			}
			return "/";
		}
	}

	/**
	 * Issues a fresh token for one user, resource, account and app. Any earlier row with the same
	 * four values is deleted first, so the new token replaces it.
	 */
	public static String addOneTimeRemoteToken(Long accId, Long resId, Long userId,String appName,String ticketId,String reason) throws Exception{

		String token = PMPAPIUtil.generateAPIKey();
		// A null app name becomes an empty string so that the delete criteria and the stored row
		// use the same value.
		if(appName==null)
			appName="";
		Criteria crit=new Criteria(new Column("Ptrx_RemoteSessionOTPDetails","RESOURCEID"),resId,0);
		crit=crit.and(new Criteria(new Column("Ptrx_RemoteSessionOTPDetails","USERID"),userId,0));
		crit=crit.and(new Criteria(new Column("Ptrx_RemoteSessionOTPDetails","ACCOUNTID"),accId,0));
		crit=crit.and(new Criteria(new Column("Ptrx_RemoteSessionOTPDetails","APPNAME"),appName,0));
		PersistenceHandler.persistence.delete(crit);

		DataObject obj = PersistenceHandler.getNewDO();
		Row r = new Row("Ptrx_RemoteSessionOTPDetails");
		r.set("APPNAME", appName);
		r.set("OTP", token);
		r.set("RESOURCEID", resId);
		r.set("ACCOUNTID", accId);
		r.set("USERID", userId);
		r.set("TICKETID", ticketId);
		r.set("REASON", reason);
		obj.addRow(r);
		PersistenceHandler.update(obj);
		return token;
	}

	/**
	 * Finds the stored row matching both the token and the user. If there is none, it throws
	 * PMPAPIException instead of returning an empty result.
	 */
	public static com.adventnet.persistence.DataObject getOneTimeRemoteDO(String token,Long userId) throws Exception{

		Criteria crit =new Criteria(new Column("Ptrx_RemoteSessionOTPDetails","OTP"),token,0);
		crit = crit.and(new Criteria(new Column("Ptrx_RemoteSessionOTPDetails","USERID"),userId,0));
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_RemoteSessionOTPDetails", crit);
		if(dataObj != null && !dataObj.isEmpty()){
			return dataObj;
		}else{
			log.log(Level.INFO,"OTP doesn't exist for the user - auth fail - return false");
			throw new PMPAPIException("OPT received is not associated to any app or given user. Authentication failed.");

		}
	}

	/**
	 * Resolves the user from the request, checks the scope, then consumes the one-time token and
	 * returns the seven-element array that validateRequest reads.
	 */
	private static String[] validateAuthToken(HttpServletRequest request) throws Exception{
		String token = request.getParameter("RDPTOKEN");
		String userName = request.getParameter("APP_USERNAME");
		String scope = request.getParameter("APP_SCOPE");
		String userEmail = request.getParameter("APP_USEREMAIL");
		Long userId = null;

		if(userName != null){
			userId = PersistenceHandler.getUserId(userName);
		}
		// When both a user name and an email are sent, the email lookup overwrites the id found
		// from the name.
		if(userEmail != null){
			userId = SDPODIntegrationUtil.getUserIdFromEmail(userEmail);
		}

		if(!PMPAPIUtil.DIRECT_ACCESS_API_SCOPES.contains(scope)){
			throw new Exception("SCOPE of this request is not proper, so can't be allowed for direct access");
		}
		// Null or zero means no matching user was found.
		if(userId==null || userId == 0l) {
			String errorMsg="User with the given name "+userName+" doesn't exist in PMP";
			log.log(Level.INFO,errorMsg);
			throw new PMPAPIException("User with the given name doesn't exist in PMP");
		} else if(userId.equals(PMPAPIUtil.PMP_INVALID_USERID)) {
			log.log(Level.INFO,PMPAPIConstants.EMAIL_MAPPED_WITH_MULTIPLE_USER);
			throw new PMPAPIException(PMPAPIConstants.EMAIL_MAPPED_WITH_MULTIPLE_USER);
		}
		DataObject authTokenDO = null;
		Row loginRow = null;
		String loginUserName = null;
		String userScope = null;
		String appName = null;
		Long resId = null,accId = null;
		String ticketId = null, reason = null;
		// Without a token the login name, scope and session fields all stay null.
		if(token != null ){
			authTokenDO = getOneTimeRemoteDO(token, userId );
			Row r = authTokenDO.getFirstRow("Ptrx_RemoteSessionOTPDetails");
			resId = (Long) r.get("RESOURCEID");
			accId = (Long) r.get("ACCOUNTID");
			ticketId = (String) r.get("TICKETID");
			reason = (String)r.get("REASON");
			appName = (String)r.get("APPNAME");
			// the one-time token is consumed once read
			Criteria crit =new Criteria(new Column("Ptrx_RemoteSessionOTPDetails","OTP"),token,0);
			crit = crit.and(new Criteria(new Column("Ptrx_RemoteSessionOTPDetails","USERID"),userId,0));
			PersistenceHandler.persistence.delete(crit);
			// The login name comes from the AaaLogin row, not from APP_USERNAME.
			DataObject userDataObj = PersistenceHandler.persistence.get("AaaLogin", new Criteria(new Column("AaaLogin", "USER_ID"), userId, 0));
			PMPAPIUtil.getInstance().loadUserCredentials(userDataObj);
			loginRow = userDataObj.getFirstRow("AaaLogin");
			loginUserName = (String) loginRow.get("NAME");		
			// The returned scope is always PMP_REMOTE_ACCESS, whatever APP_SCOPE the request
			// carried.
			userScope = "PMP_REMOTE_ACCESS";
		}
		return new String[]{loginUserName, userScope, resId.toString(), accId.toString(), reason, ticketId,appName};
	}

	/**
	 * Requires the ME_Integration feature role. It creates a PMP_REMOTE_ACCESS token from the
	 * details already stored in the session, then removes those pending-authorization attributes
	 * so they serve only one token. Returns null without the role.
	 */
	public static String authorizeRequestFromLoggedInUser(HttpServletRequest request) throws Exception
	{
		Long userId = PersistenceHandler.getUserId(request);
		if(PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("ME_Integration").roleName)){
			JSONObject detailsObj=(JSONObject)PasstrixliteUtil.getSessionCollectionTypeAttribute(request,"AUTHORIZE_AUTH_KEY_LOGIN_DETAILS");
			String authToken="";
			ClientUtil.getRemoteHost(request);
			authToken=PMPAPIUtil.addScopeBasedApiAuthToken(userId,"PMP_REMOTE_ACCESS",detailsObj);
			PasstrixliteUtil.removeSessionDataTypeAttribute(request,"AUTHORIZE_IS_AUTH_KEY_LOGIN");
			PasstrixliteUtil.removeSessionCollectionAttribute(request,"AUTHORIZE_AUTH_KEY_LOGIN_DETAILS");
			return authToken;
		}
		else
		{
			log.log(Level.SEVERE, "User does not have Role permission for this operation ");
			return null;
		}
	}

	/**
	 * Returns false when AUTHTOKEN is absent, when the token is not found for the chosen scope, or
	 * on any exception.
	 */
	public static boolean validateSecurityAuthorizationAuthToken(HttpServletRequest request) {
		try {
			if(request.getParameter("AUTHTOKEN")==null)
				return false;
			String requestFrom=request.getHeader("requestFrom");
			int clientType=PMPAPIUtil.getClientType(request);
			// The scope defaults to mobile API. A request with no requestFrom header from a REST
			// client uses PMP_REST_API instead.
			String scope="PMP_MOBILE_API";
			if(requestFrom==null&&PMPAPIUtil.isRestApiCall(clientType))
				scope="PMP_REST_API";
			// client types 8 and 7 are remote session clients
			else if(clientType==8||clientType==7)
				scope="PMP_REMOTE_ACCESS";
			DataObject authTokenDO = PMPAPIUtil.getInstance().authenticateAuthToken(request.getParameter("AUTHTOKEN"), requestFrom, scope);

			// On success the same user name and scope attributes that validateRequest sets are
			// written from the AaaLogin and Ptrx_ApiAuthKey rows.
			if (authTokenDO != null && !authTokenDO.isEmpty()) {
				PasstrixliteUtil.setSessionDataTypeAttribute(request,"AUTH_KEY_LOGIN_USERNAME", authTokenDO.getFirstRow("AaaLogin").get("NAME"));
				PasstrixliteUtil.setSessionDataTypeAttribute(request,"AUTH_KEY_LOGIN_SCOPE", authTokenDO.getFirstRow("Ptrx_ApiAuthKey").get("SCOPE"));
				return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}
}
