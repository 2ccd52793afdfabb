/*
 * Builds a connection-settings object from an HTTP request, checks its keyboard id, and hands
 * valid settings to the database layer to save. It can also read back the stored multi-monitor
 * flag. Callers first use getDetailsFromRequest and then updateUserConnSettings, which returns the
 * database layer's JSON on success, or a JSON with status false and an invalid-keyboard message.
 */
package com.adventnet.passtrix.UserConnectionSettings;

import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.UserConnectionSettings.entity.UserConnectionSettingsInfo;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class UserConnectionRequestUtil {
	public static JSONObject updateUserConnSettings(UserConnectionSettingsInfo userConnectionSettingsInfo){
		JSONObject responseJSON=new JSONObject();
		// isNumeric runs first, so a null, empty or non-digit id fails here before isValidKeyboard
		// is ever called.
		if(StringUtils.isNumeric(userConnectionSettingsInfo.getKeyBoardId()) && UserConnectionConstants.keyboard.isValidKeyboard(userConnectionSettingsInfo.getKeyBoardId()))
		{
			responseJSON=UserConnectionDbUtil.updateUserConnSettings(userConnectionSettingsInfo);
		}
		else{
			responseJSON.put("status",false);
			responseJSON.put("message",UserConnectionConstants.JSONConstants.KEYBOARD_INVALID_OPTION.get());
		}
		return responseJSON;
	}

	public static UserConnectionSettingsInfo getDetailsFromRequest(HttpServletRequest request)
	{
		// A missing isMultiMonitorEnabled parameter parses as false, while a missing keyboard
		// parameter is passed on as null and later fails the numeric check.
		return new UserConnectionSettingsInfo(PersistenceHandler.getUserId(request),request.getParameter("keyboard"),Boolean.parseBoolean(request.getParameter("isMultiMonitorEnabled")));
	}

	public static Boolean isMultiMonitorEnabled(Long userId)
	{
		JSONObject jsonObject=UserConnectionDbUtil.getUserConnectionModel(userId);
		// Falls back to false when the stored model has no such key.
		return jsonObject.optBoolean("isMultiMonitorEnabled",false);
	}

}
