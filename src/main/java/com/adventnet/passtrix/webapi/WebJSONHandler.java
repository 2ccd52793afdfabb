/*
 * Holds the handlers that RequestToJSONParser picks by the requestType in each PMPRequest
 * annotation, which differs from the method name; for example, ChangeUserMobileAccess runs
 * enableMobileAccess. Every method is static and both takes and returns a JSONObject, the only
 * shape the parser registers. Each handler casts multi-valued request parameters back to String[]
 * and reads parser-added entries such as IP_ADDRESS. It then passes them to a
 * UserRestrictAccessUtil, UserTableUtils or RecordingAutoLogonUtil call. A missing key or bad
 * value makes the handler throw, which the parser turns into a Wrong Request reply.
 */
package com.adventnet.passtrix.webapi;

import com.adventnet.passtrix.UserRestrictAccessUtil;
import com.adventnet.passtrix.client.controller.UserTableView.util.UserTableUtils;
import com.adventnet.passtrix.client.util.RecordingAutoLogonUtil;

import org.json.JSONObject;

public class WebJSONHandler {
	@PMPRequest(requestType = "EnableDisableUserLogin")
	public static JSONObject enableDisableUser(JSONObject requestJSON) {
		// The array holds every value sent, e.g. ActiveToDisableUsers=u1&ActiveToDisableUsers=u2
		// gives {"u1","u2"}; a missing parameter makes get throw.
		String[] activeToDisableUsers = (String[]) requestJSON.get("ActiveToDisableUsers");
		String[] disabledToActiveUsers = (String[]) requestJSON.get("DisabledToActiveUsers");
		String loginUserName = requestJSON.getString("LOGIN_USERNAME");
		// getLong reads the Long the parser stored; it throws if the user id was null and so never
		// stored.
		Long loggedInUserId = requestJSON.getLong("LOGGEDIN_USERID"); 
		String ipaddress = requestJSON.getString("IP_ADDRESS");
		return UserRestrictAccessUtil.EnableDisableUserLogin(activeToDisableUsers, disabledToActiveUsers, loginUserName, loggedInUserId, ipaddress);
	}

	@PMPRequest(requestType = "ChangeUserMobileAccess")
	public static JSONObject enableMobileAccess(JSONObject requestJSON){
		// parseBoolean yields true only for "true" in any letter case, so "TRUE" gives true while
		// "yes", "1" or an empty value give false.
		boolean isActiveToDisable =Boolean.parseBoolean(((String[]) requestJSON.get("isActiveToDisable"))[0]); 	
		String[] activeToDisable = (String[]) requestJSON.get("ActiveToDisableUsers");
		String[] disabledToActive = (String[]) requestJSON.get("DisabledToActiveUsers");
		String loginuser = requestJSON.getString("LOGIN_USERNAME");
		Long loggedInuserId = requestJSON.getLong("LOGGEDIN_USERID");
		String IpAddress = requestJSON.getString("IP_ADDRESS");
		return UserRestrictAccessUtil.ChangeMobileAccess(activeToDisable, disabledToActive, loginuser, loggedInuserId,  IpAddress, isActiveToDisable);
	}

	/**
	 * Same inputs as the mobile-access handler; only the utility call differs.
	 */
	@PMPRequest(requestType = "ChangeUserAddonAccess")
	public static JSONObject enableAddonAccess(JSONObject requestJSON){
		boolean isActiveToDisable =Boolean.parseBoolean(((String[]) requestJSON.get("isActiveToDisable"))[0]);
		String[] activeToDisableUser = (String[]) requestJSON.get("ActiveToDisableUsers");
		String[] disabledToActiveUser = (String[]) requestJSON.get("DisabledToActiveUsers");
		String loginuser = requestJSON.getString("LOGIN_USERNAME");
		Long loggedInuserId = requestJSON.getLong("LOGGEDIN_USERID");
		String IpAddress = requestJSON.getString("IP_ADDRESS");
		return UserRestrictAccessUtil.ChangeUserAddonAccess(activeToDisableUser, disabledToActiveUser, loginuser, loggedInuserId, IpAddress, isActiveToDisable);
	}

	@PMPRequest(requestType = "AssociateMultipleUserGrp")
	public static JSONObject associateUserToGrp(JSONObject requestJSON){
		// Both AssociateMultipleUserGrp and DissociateMultipleUserGrp end in
		// associateUsrToMultipleGrp, and this request type is the only argument that tells them
		// apart.
		String requestType = ((String[]) requestJSON.get("requestType"))[0];
		String[] activeToDisableUserGrp = (String[]) requestJSON.get("ActiveToDisableUserGrp");
		// The key is DisableToActiveUserGrp, not the DisabledToActive spelling used for user
		// lists, so the client must send that exact name.
		String[] disabledToActiveUserGrp = (String[]) requestJSON.get("DisableToActiveUserGrp");
		// Long.parseLong throws NumberFormatException on a non-numeric id such as "12a", which
		// ends as a Wrong Request reply.
		long user_Id = Long.parseLong(((String[]) requestJSON.get("userId"))[0]);
		String IpAddress = requestJSON.getString("IP_ADDRESS");
		return UserRestrictAccessUtil.associateUsrToMultipleGrp(requestType, activeToDisableUserGrp, disabledToActiveUserGrp, user_Id, IpAddress);
	}

	@PMPRequest(requestType = "DissociateMultipleUserGrp")
	public static JSONObject dissociateUserToGrp(JSONObject requestJSON){
		// Identical to associateUserToGrp apart from the requestType value it forwards.
		String requestType = ((String[]) requestJSON.get("requestType"))[0];
		String[] activeToDisableUserGrp = (String[]) requestJSON.get("ActiveToDisableUserGrp");
		String[] disabledToActiveUserGrp = (String[]) requestJSON.get("DisableToActiveUserGrp");
		long user_Id = Long.parseLong(((String[]) requestJSON.get("userId"))[0]);
		String IpAddress = requestJSON.getString("IP_ADDRESS");
		return  UserRestrictAccessUtil.associateUsrToMultipleGrp(requestType, activeToDisableUserGrp, disabledToActiveUserGrp, user_Id, IpAddress);
	}

	@PMPRequest(requestType = "EnableUserNotification")
	public static JSONObject enableUserNotification(JSONObject requestJSON){
		// The request type is forwarded, so updateUserNotify receives EnableUserNotification here
		// and DisableUserNotification from the next handler, with the same arguments otherwise.
		String requestType = ((String[]) requestJSON.get("requestType"))[0];
		String[] activeToDisableUser = (String[]) requestJSON.get("ActiveToDisableUsers");
		String[] disabledToActiveUser = (String[]) requestJSON.get("DisabledToActiveUsers");
		String actionType = ((String[]) requestJSON.get("actionType"))[0];
		// A null first element becomes an empty string, so getResourceGrpIdFromJSON and
		// updateUserNotify get a non-null action type.
		actionType = actionType==null ? "" :actionType;
		// The resource group id is looked up from the same request JSON using the action type.
		String resgrpId = UserTableUtils.getResourceGrpIdFromJSON(actionType, requestJSON);
		String IpAddress = requestJSON.getString("IP_ADDRESS");
		return UserRestrictAccessUtil.updateUserNotify(requestType, activeToDisableUser, disabledToActiveUser,actionType,resgrpId,IpAddress);
	}

	@PMPRequest(requestType = "DisableUserNotification")
	public static JSONObject disableUserNotification(JSONObject requestJSON){
		// Same body as enableUserNotification; only the requestType read here differs.
		String requestType = ((String[]) requestJSON.get("requestType"))[0];
		String[] activeToDisableUser = (String[]) requestJSON.get("ActiveToDisableUsers");
		String[] disabledToActiveUser = (String[]) requestJSON.get("DisabledToActiveUsers");
		String actionType = ((String[]) requestJSON.get("actionType"))[0];
		actionType = actionType==null ? "" :actionType;
		String resgrpId = UserTableUtils.getResourceGrpIdFromJSON(actionType,requestJSON);
		String IpAddress = requestJSON.getString("IP_ADDRESS");
		return UserRestrictAccessUtil.updateUserNotify(requestType, activeToDisableUser, disabledToActiveUser,actionType,resgrpId,IpAddress);
	}

	@PMPRequest(requestType = "EnableUserGrpNotification")
	public static JSONObject enableUserGrpNotification(JSONObject requestJSON){
		// Group counterpart of the user notification handlers, reading the group lists under the
		// UserGrp keys.
		String requestType = ((String[]) requestJSON.get("requestType"))[0];
		String[] activeToDisableUserGrp = (String[]) requestJSON.get("ActiveToDisableUserGrp");
		String[] disabledToActiveUserGrp = (String[]) requestJSON.get("DisableToActiveUserGrp");
		String actionType = ((String[]) requestJSON.get("actionType"))[0];
		actionType = actionType==null ? "" :actionType;
		String resgrpId = UserTableUtils.getResourceGrpIdFromJSON(actionType, requestJSON);
		String IpAddress = requestJSON.getString("IP_ADDRESS");
		return  UserRestrictAccessUtil.updateUserGrpNotify(requestType, activeToDisableUserGrp, disabledToActiveUserGrp,actionType,resgrpId,IpAddress);
	}

	@PMPRequest(requestType = "DisableUserGrpNotification")
	public static JSONObject disableUserGrpNotification(JSONObject requestJSON){
		// Same body as enableUserGrpNotification; the forwarded requestType tells the two apart.
		String requestType = ((String[]) requestJSON.get("requestType"))[0];
		String[] activeToDisableUserGrp = (String[]) requestJSON.get("ActiveToDisableUserGrp");
		String[] disabledToActiveUserGrp = (String[]) requestJSON.get("DisableToActiveUserGrp");
		String actionType = ((String[]) requestJSON.get("actionType"))[0];
		actionType = actionType==null ? "" :actionType;
		String resgrpId = UserTableUtils.getResourceGrpIdFromJSON(actionType, requestJSON);
		String IpAddress = requestJSON.getString("IP_ADDRESS");
		return UserRestrictAccessUtil.updateUserGrpNotify(requestType, activeToDisableUserGrp, disabledToActiveUserGrp,actionType,resgrpId,IpAddress);
	}
	
    @PMPRequest(requestType = "getAllSessionDeleteMenu")
    public static JSONObject getListOfDeleteSessionRecordingMenu(JSONObject requestJSON) throws Exception{
		// The utility result is wrapped under "data"; a thrown exception reaches the parser
		// wrapped by reflection and becomes Wrong Request.
		return new JSONObject().put("data", RecordingAutoLogonUtil.getListOfDeleteSessionRecordingMenu(requestJSON));
	}
    
    @PMPRequest(requestType = "getAllWebSessionDeleteMenu")
	public static JSONObject getListOfDeleteWebSessionRecordingMenu(JSONObject requestJSON) throws Exception{
		// Web-session counterpart of the handler above, with the same data wrapping.
		return new JSONObject().put("data", RecordingAutoLogonUtil.getListOfDeleteWebSessionRecordingMenu(requestJSON));
	}
	
    @PMPRequest(requestType = "ChangeRemoteConnectAccess")
	public static JSONObject changeRemoteConnectAccess(JSONObject requestJSON){
		// The flag and the two user lists come from the request, while the acting user's name, id
		// and IP come from the parser-added keys.
		boolean isActiveToDisable =Boolean.parseBoolean(((String[]) requestJSON.get("isActiveToDisable"))[0]); 	
		String[] activeToDisable = (String[]) requestJSON.get("ActiveToDisableUsers");
		String[] disabledToActive = (String[]) requestJSON.get("DisabledToActiveUsers");
		String loginuser = requestJSON.getString("LOGIN_USERNAME");
		Long loggedInuserId = requestJSON.getLong("LOGGEDIN_USERID");
		String IpAddress = requestJSON.getString("IP_ADDRESS");
		return UserRestrictAccessUtil.ChangeRemoteConnectAccess(activeToDisable, disabledToActive, loginuser, loggedInuserId, IpAddress, isActiveToDisable);	
	}
    
    @PMPRequest(requestType = "ChangeRemoteConnectProxyAccess")
	public static JSONObject ChangeRemoteConnectProxyAccess(JSONObject requestJSON){
		// Reads exactly the same keys as changeRemoteConnectAccess but calls the proxy variant.
		boolean isActiveToDisable =Boolean.parseBoolean(((String[]) requestJSON.get("isActiveToDisable"))[0]); 	
		String[] activeToDisable = (String[]) requestJSON.get("ActiveToDisableUsers");
		String[] disabledToActive = (String[]) requestJSON.get("DisabledToActiveUsers");
		String loginuser = requestJSON.getString("LOGIN_USERNAME");
		Long loggedInuserId = requestJSON.getLong("LOGGEDIN_USERID");
		String IpAddress = requestJSON.getString("IP_ADDRESS");
		return UserRestrictAccessUtil.ChangeRemoteConnectProxyAccess(activeToDisable, disabledToActive, loginuser, loggedInuserId, IpAddress, isActiveToDisable);	
	}
	
}
