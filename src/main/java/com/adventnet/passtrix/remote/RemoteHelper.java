/*
 * Packs password reset and verify details for a resource account into JSON: resource id, account
 * id, OS type and the whole property set. App Gateway jobs are handed to AGTaskDispatcher.
 */
package com.adventnet.passtrix.remote;

import com.adventnet.passtrix.appgateway.task.AGTaskDispatcher;
import com.adventnet.passtrix.appgateway.task.AppGatewayJobType;

import java.util.Properties;

import org.json.JSONObject;

public class RemoteHelper {

	/**
	 * RESOURCEID and ACCOUNTID must be stored as Long, or the cast throws ClassCastException. Old
	 * and new passwords are added as separate keys only when isAG is false. When isAG is true, an
	 * optional instanceId is added and a CHANGE_PASSWORD job is dispatched before the JSON is
	 * returned.
	 */
	public static JSONObject buildResetBashCodeCommonJson(String bshCode, Properties prop, String taskName, boolean isAG) {
		JSONObject resetDetails = new JSONObject();
		Long resourceId = (Long) prop.get("RESOURCEID");
		Long accountId = (Long) prop.get("ACCOUNTID");

		resetDetails.put("bshCode", bshCode);
		resetDetails.put("resetMap", prop);
		resetDetails.put("resourceId", resourceId);
		resetDetails.put("accountId", accountId);
		resetDetails.put("osType", prop.get("OSTYPE"));

		if(!isAG) {
			resetDetails.put("oldPassword", prop.get("OLDPASSWORD"));
			resetDetails.put("newPassword", prop.get("NEWPASSWORD"));
		}

		if (isAG) {
			if (prop.containsKey("instanceId")) {
				resetDetails.put("instanceId", prop.get("instanceId"));
			}
			AGTaskDispatcher.getInstance().dispatchJobToAppGateway(resetDetails, prop, taskName, AppGatewayJobType.CHANGE_PASSWORD);
		}
		return resetDetails;
	}

	/**
	 * Same shape as the reset builder, but it adds only the new password and dispatches nothing.
	 */
	public static JSONObject buildVerifyBashCodeCommonJson(String bshCode, Properties prop) {
		JSONObject resetDetails = new JSONObject();
		Long resourceId = (Long) prop.get("RESOURCEID");
		Long accountId = (Long) prop.get("ACCOUNTID");

		resetDetails.put("osType", prop.get("OSTYPE"));
		resetDetails.put("bshCode", bshCode);
		resetDetails.put("resetMap", prop);
		resetDetails.put("resourceId", resourceId);
		resetDetails.put("accountId", accountId);
		resetDetails.put("newPassword", prop.get("NEWPASSWORD"));

		return resetDetails;
	}

	/**
	 * Sends the implementation class name and the properties to App Gateway as a job of the given
	 * type; nothing is returned to the caller.
	 */
	public static void constructPluginJson(String implClass, Properties prop, String taskName, AppGatewayJobType jobType) {
		JSONObject pluginDetails = new JSONObject();

		pluginDetails.put("implClass", implClass);
		pluginDetails.put("resetProperties", prop);

		AGTaskDispatcher.getInstance().dispatchJobToAppGateway(pluginDetails, prop, taskName, jobType);
	}
}
