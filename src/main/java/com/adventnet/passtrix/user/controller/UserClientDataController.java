package com.adventnet.passtrix.user.controller;

import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.sdk.SDKUtil;
import com.adventnet.passtrix.user.util.UserUIUtil;
import com.adventnet.passtrix.user.util.UserUtil;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Static helpers that fill menuDetails with the data a user form needs. Every complete path ends
 * by setting layoutName and templateName, which choose the view.
 */
public class UserClientDataController {
	public static final Logger LOGGER = Logger.getLogger(UserClientDataController.class.getName());

    /** 
    * @Method Name        : loadAddUserView
    * @Method Description : Used to provid the needed data to the UI for performing user add and edit operations
	* @Method Parameters  : JSONObject (Request JSON object that holds all the necessary details), JSONObject (Contains the details to be displayed)
    * @Return Type        : void
    */ 
    public static void loadAddUserView(JSONObject requestParams, JSONObject menuDetails) {
        try {
            // optLong yields 0 when USERID is absent or not a number. 0 means there is no target
            // user, which is add mode.
            Long userIdToOperate = requestParams.optLong("USERID");
            // An edit without a target user returns here, before layoutName and templateName are
            // set below, so no view is chosen.
            if(menuDetails.optBoolean("isEdit") && userIdToOperate.equals(0L)) {
                return;
            }
            if(!userIdToOperate.equals(0L)) {
                menuDetails.put("userIdToOperate", userIdToOperate); 
            }
            // getLong throws if LOGGEDINUSERID is missing. It also accepts the numeric string that
            // UserFilter stores. The catch below still sets the view.
            Long loggedInUserId = requestParams.getLong("LOGGEDINUSERID");
            if(loggedInUserId.equals(userIdToOperate)) {
                menuDetails.put("isSameLoggedInUser", true);
                menuDetails.put("restrictSelfOperation", true);
            }
            // && binds tighter than ||, so this reads as (isAdd with User_Add role) or (isEdit
            // with User_Edit role).
            if(menuDetails.optBoolean("isAdd") && PMPUserUtil.isUserWithFeatureRole(loggedInUserId, Roles.FeatureRole.get("User_Add").roleName) || 
              menuDetails.optBoolean("isEdit") && PMPUserUtil.isUserWithFeatureRole(loggedInUserId, Roles.FeatureRole.get("User_Edit").roleName)){
                menuDetails.put("isWebAccessRoleAllowed", true);
            }
            // If any helper throws, the helpers after it are skipped. The view is still set after
            // the catch, with whatever keys were filled up to that point.
            UserUIUtil.constructLicenseInfo(menuDetails, requestParams);
            UserUIUtil.getSuperAdminSettings(menuDetails, requestParams);
            UserUIUtil.getMailServerDetails(menuDetails, requestParams);
            UserUIUtil.getPasswordPolicies(menuDetails, requestParams);
            UserUIUtil.getRoleNames(menuDetails, requestParams);
            UserUIUtil.getTwoFactorDetails(menuDetails, requestParams);
            UserUIUtil.isAddonAndMobileAppSupported(menuDetails, requestParams);
            UserUIUtil.getSupportedLanguageMap(menuDetails, requestParams);
            UserUIUtil.getRestAPIDetails(menuDetails, requestParams);
            UserUIUtil.getDataToLoadInUserEdit(menuDetails, requestParams);
       	} catch (Exception  ex) {
            LOGGER.log(Level.SEVERE, "Exception in loading add user view",ex);
        }
        menuDetails.put("layoutName", "components/addUser");
        menuDetails.put("templateName", "components/userForm");
    }

    /** 
    * @Method Name        : loadAdminRestAPIUserSettings
    * @Method Description : Used to provide the required data to the UI for performing user rest api operations
	* @Method Parameters  : JSONObject (Request JSON object that holds all the necessary details), JSONObject (Contains the details to be displayed)
    * @Return Type        : void
    */ 
    public static void loadAdminRestAPIUserSettings(JSONObject requestParams, JSONObject menuDetails) throws Exception {
		// With no USERID, userIdToOperate is left out and the REST API details are loaded without
		// a target id.
		Long userIdToOperate = requestParams.optLong("USERID");
		if(!userIdToOperate.equals(0L)) {
            menuDetails.put("userIdToOperate", userIdToOperate); 
        }
		UserUIUtil.getRestAPIDetails(menuDetails, requestParams);
		menuDetails.put("layoutName", "components/RestAPISettings");
		menuDetails.put("templateName", "components/userForm");
	}

    /** 
    * @Method Name        : loadUserSettings
    * @Method Description : Used to provide the user related settings data to the UI
	* @Method Parameters  : JSONObject (Request JSON object that holds all the necessary details), JSONObject (Contains the details to be displayed)
    * @Return Type        : void
    */ 
    public static void loadUserSettings(JSONObject requestParams, JSONObject menuDetails) throws Exception {
		// These settings are always for the logged-in user; USERID is not read.
		Long operatedUserId = requestParams.getLong("LOGGEDINUSERID");
		Boolean accessStatus = false;
		Boolean adminAccessStatus = false;
		SimpleDateFormat dateFormat;
		// -1 marks "no token validity known". It stays -1 when the user has no REST API details.
		Long validity =-1L;
		
		HashMap restApiDetail=UserUtil.getRestAPIDetailsOfUser(operatedUserId);
		// A null or empty map keeps the defaults of false, false and -1.
		if(restApiDetail!=null && restApiDetail.size()!=0){
			accessStatus = (Boolean) restApiDetail.get("RESTAPIUSERSTATUS");
			adminAccessStatus = (Boolean) restApiDetail.get("RESTAPIACCESS");
			validity = (Long) restApiDetail.get("AUTHTOKENVALIDITY");
		}

		// Both the enabled and the disabled flag are sent, so the template can test either one
		// without negating.
		menuDetails.put("accessStatusEnabled", accessStatus);
		menuDetails.put("accessStatusDisabled", !accessStatus);
		menuDetails.put("adminAccessStatus", adminAccessStatus);
		// The default is -1. It is replaced with a date only when a validity is known.
		menuDetails.put("validity", -1);
		if (validity != -1) {
			dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			// format(Object) takes a Long as epoch milliseconds, in the server's default time
			// zone. For example, 0 in UTC gives "1970-01-01".
			menuDetails.put("validity", dateFormat.format(validity));
		}
		boolean userSdkStatus = SDKUtil.isSDKAccessEnabledByUser(operatedUserId);
		menuDetails.put("sdkStatusEnabled", userSdkStatus);
		menuDetails.put("sdkStatusDisabled", !userSdkStatus);
		// isSDKAvailable comes from the admin-level check, while sdkStatusEnabled comes from the
		// user-level one.
		menuDetails.put("isSDKAvailable",SDKUtil.isSDKAccessEnabledByAdmin(operatedUserId));
		menuDetails.put("userId",operatedUserId);
		menuDetails.put("layoutName", "components/UserSettings");
		menuDetails.put("templateName", "components/userForm");
	}

    /** 
    * @Method Name        : invalidateAuthtoken
    * @Method Description : Used to provide the data to the UI for invalidating the auth token of a user
	* @Method Parameters  : JSONObject (Request JSON object that holds all the necessary details), JSONObject (Contains the details to be displayed)
    * @Return Type        : void
    */ 
    public static void invalidateAuthtoken(JSONObject requestParams, JSONObject menuDetails) throws Exception {
		// No target user means return with no view set.
		Long userIdToOperate = requestParams.optLong("USERID");
		if(userIdToOperate.equals(0L)) {
            return; 
        }
		menuDetails.put("userIdToOperate", userIdToOperate); 
		menuDetails.put("layoutName","components/invalidateAuthtoken");
		menuDetails.put("templateName","components/userForm");
	}

    /** 
    * @Method Name        : loadAccessibilitySettings
    * @Method Description : Used to provide the required data to the UI for performing user accessibility operations
	* @Method Parameters  : HttpServletRequest (Request object that holds all the necessary details), JSONObject (Contains the details to be displayed)
    * @Return Type        : void
    */ 
    public static void loadAccessibilitySettings(HttpServletRequest request, JSONObject menuDetails) throws Exception {
		Long userId = PersistenceHandler.getUserId(request);
        Boolean isroserver = ClientUtil.isROServer();
		String accessibilityStr = PMPUtils.getUserAccessibility(userId);
		// An empty string means nothing is saved, so none of the accessibility keys are put. Any
		// other value must parse as a JSON object, or the method throws.
		if(!"".equals(accessibilityStr)) {
			JSONObject jsonObject = new JSONObject(accessibilityStr);
			// Absent keys fall back to the opt defaults: false for booleans, "" for HighContrast
			// and 0 for the integers.
			menuDetails.put("OutlineGuideEnabled", jsonObject.optBoolean("outline_Guide_enabled"));
			menuDetails.put("FocusMaskSwitch", jsonObject.optBoolean("focus-mask-switch"));
			menuDetails.put("UnderlineLinks", jsonObject.optBoolean("underline-links"));
			menuDetails.put("StrikeoutButtons", jsonObject.optBoolean("strikeout-buttons"));
			menuDetails.put("LargeFontAdded", jsonObject.optBoolean("large_font_added"));
			menuDetails.put("FieldRedborder", jsonObject.optBoolean("field-redborder"));
			menuDetails.put("FieldAsterisk", jsonObject.optBoolean("field-asterisk"));
			menuDetails.put("LargeClickables", jsonObject.optBoolean("large_clickables"));
			menuDetails.put("HighContrast", jsonObject.optString("high_contrast"));
			menuDetails.put("FontSpacing", jsonObject.optInt("font_spacing"));
			menuDetails.put("CustomCursor", jsonObject.optInt("custom_cursor"));
		}
        menuDetails.put("isroserver", isroserver);
        // Each call parses the User-Agent again. At most one of the three is true.
        menuDetails.put("WindowOS", isWindowsOS(request));
        menuDetails.put("LinuxOS", isLinuxOS(request));
        menuDetails.put("MacOS", isMacOS(request));
		menuDetails.put("layoutName", "components/AccessibilitySettings");
		menuDetails.put("templateName", "components/userForm");
	}
    
    
    /**
     * Maps the User-Agent to "Windows", "macOS", "Linux" or "Unknown". The isXOS methods compare
     * against these exact strings. Check order matters, because a header can hold several tokens:
     * "windows" wins over "mac", and "mac" wins over "linux" or "x11".
     */
    public static String getClientOS(HttpServletRequest request) throws Exception {
        String userAgentHeader = request.getHeader("User-Agent");
        // Requests without a User-Agent header are treated as an unknown OS
        if (userAgentHeader == null) {
            return "Unknown";
        }
        String userAgent = userAgentHeader.toLowerCase();

        if (userAgent.contains("windows")) {
            return "Windows";
        } else if (userAgent.contains("mac")) {
            return "macOS";
        } else if (userAgent.contains("x11") || userAgent.contains("linux")) {
            return "Linux";
        } else {
            return "Unknown";
        }
    }
    /**
     * Must match the "Windows" literal returned by getClientOS exactly.
     */
    public static Boolean isWindowsOS(HttpServletRequest request) throws Exception {
        String clientOS = getClientOS(request);
        if("Windows".equals(clientOS)) {
        	 return true;
        }
        return false;

    }
    public static Boolean isMacOS(HttpServletRequest request) throws Exception {

        String clientOS = getClientOS(request);
        if("macOS".equals(clientOS)) {
       	 return true;
	    }
	    return false;

    }

    public static Boolean isLinuxOS(HttpServletRequest request) throws Exception {

        String clientOS = getClientOS(request);
        if("Linux".equals(clientOS)) {
       	 return true;
	    }
	    return false;

    }
}
