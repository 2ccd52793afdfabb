/*
 * Builds the JSON model for the user connection settings dialog from the requesting user's stored
 * connection model. When that model's status is true, it adds the keyboard choice if present, the
 * multi-monitor flags with a default of false, the available keyboard data and a single server
 * mode flag. Status, layout and template are always included.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.UserConnectionSettings.UserConnectionConstants;
import com.adventnet.passtrix.UserConnectionSettings.UserConnectionDbUtil;
import com.adventnet.passtrix.client.util.ClientUtil;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class UserConnectionViewController extends DefaultViewController{
	
	@Override
	public void updateViewModel(ViewContext viewCtx) throws Exception {
		super.updateViewModel(viewCtx);
	}
	
	public JSONObject getModelAsJSON(ViewContext viewContext) throws Exception {
		JSONObject modelJSON = new JSONObject();
		
		final HttpServletRequest request = viewContext.getRequest();
		Long userId = PersistenceHandler.getUserId(request);
		
		JSONObject UserConnectionModel = UserConnectionDbUtil.getUserConnectionModel(userId);
		
		// getBoolean throws JSONException when status is missing or is not a boolean, so the model
		// from getUserConnectionModel must carry it.
		if(UserConnectionModel.getBoolean("status")) {
			JSONObject viewJson = new JSONObject();
			
			if(UserConnectionModel.has("keyboard")) {
				viewJson.put("keyboard", UserConnectionModel.getString("keyboard"));
			}
			viewJson.put("isMultiMonitorEnabled",UserConnectionModel.optBoolean("isMultiMonitorEnabled",false));
			viewJson.put("needMultiMonitor", UserConnectionModel.optBoolean("needMultiMonitor",false));
			
			viewJson.put("keyboardData",UserConnectionConstants.keyboard.getKeyboardData());
			
			// Only one mode flag is set. A read-only server takes precedence over demo mode, and
			// both of these also carry a hover message. Otherwise the server is marked primary or
			// secondary.
			if(ClientUtil.isROServer()) {
				viewJson.put("isROServer", true);
				viewJson.put("onMouseOver", I18NUserUtil.getMsg("java.view.ro_cannot_perform_this_operation"));
			}else if(ClientUtil.isDemo) {
				viewJson.put("isDemo", true);
				viewJson.put("onMouseOver", ClientUtil.demoMessage);
			}else {
				viewJson.put("isPrimaryOrSecondary",true);
			}
			
			modelJSON.put("UserConnViewData", viewJson);
		}
		
		modelJSON.put("status", UserConnectionModel.getBoolean("status"));
		modelJSON.put("layoutName", "components/user-connection-settings-dialog");
		modelJSON.put("templateName", "components/UserConnectionSettings");
		
		return modelJSON;
	}

}
