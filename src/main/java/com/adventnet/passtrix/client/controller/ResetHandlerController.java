/*
 * Builds the JSON model that tells the client which template and layout to render for the
 * reset-handler views and several related views. getModelAsJSON first sets the CSRF cookie value
 * and the sub-form template, then adds a layout chosen by view name. For AddResetHandler it also
 * echoes the listener and plugin request parameters and lists the users who hold the
 * PasswordResetPlugin feature role, leaving out the requester. A view name that matches no branch
 * gets only the two common keys.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResetHandlerController extends DefaultViewController {

	/**
	 * Updates the view model by delegating to the default implementation.
	 *
	 * @param viewCtx		The ViewContext object which carries the client request and helps to build the view and send the same to client.
	 * @throws Exception if it encounters any while processing
	 */
	@Override
	public void updateViewModel(ViewContext viewCtx) throws Exception {
		super.updateViewModel(viewCtx);
	}

	public JSONObject getModelAsJSON(ViewContext viewContext) throws Exception {
		HttpServletRequest request = viewContext.getRequest();
		String viewName = viewContext.getModel().getViewName();
		JSONObject menuDetails = new JSONObject();
		String pmpcp = SecurityUtil.getCSRFCookie(request);
		menuDetails.put("pmpcp", pmpcp);
		// The two common keys are written before the branch, so views not matched below still
		// receive the cookie and the template.
		menuDetails.put("templateName", "components/subForm");if (viewName.equals("AddResetHandler")) {
		String customListenerClass = request.getParameter("IMPLCLASSNAME");
		String pluginId = request.getParameter("PLUGINID");
		// A missing listener class or name becomes an empty string, so the key is still written;
		// org.json's put drops a key whose value is null.
		if(customListenerClass == null) {
			customListenerClass = "";
		}
		String customListenerName = request.getParameter("IMPLNAME");
		if(customListenerName == null) {
			customListenerName = "";
		}
		String isSQLConflictStr = request.getParameter("SQLCONFLICT");
		boolean isSQLConflict = false;
		// Only the exact string "true" sets the flag. An absent or different value leaves it
		// false, and the model stores the negation as isNotSQLConflict.
		if(isSQLConflictStr != null && isSQLConflictStr.equals("true")) {
			isSQLConflict = true;
		}
		Long userId = PersistenceHandler.getUserId(request);
		// The map is keyed by user id. Removing the requester's id keeps them out of the
		// technician list, and the removal does nothing if they lack the role.
		Map<Long, String[]> technicians = PMPUserUtil.getUsersContainingFeatureRole(Roles.FeatureRole.get("PasswordResetPlugin").roleName, false, true);
		technicians.remove(userId);//exclude the current user

		JSONArray technicianDetails = new JSONArray();
		for(Map.Entry<Long, String[]> technician: technicians.entrySet()) {
			JSONObject technicianObj = new JSONObject();
			technicianObj.put("id", technician.getKey());
			// Index 1 of each user's array is used as the display name.
			technicianObj.put("name", technician.getValue()[1]);
			technicianDetails.put(technicianObj);
		}
		// pluginId is added only when the request carries it, so the key is absent for a new
		// handler.
		if(pluginId != null) {
			menuDetails.put("pluginId", pluginId);
		}
		menuDetails.put("pmpcp", pmpcp);
		menuDetails.put("templateName", "components/subForm");
		menuDetails.put("isNotSQLConflict", !isSQLConflict);
		menuDetails.put("technicianDetails", technicianDetails);
		menuDetails.put("customListenerName", customListenerName);
		menuDetails.put("customListenerClass", customListenerClass);
		menuDetails.put("layoutName", "components/AddResetHandlerDetailsForm");
	} else if (viewName.equals("ResetHandlerDetailsView")) {
		menuDetails.put("layoutName", "components/ResetHandlerDetails");
	} else if ("CommandSetFullView".equals(viewName)) {
		menuDetails.put("layoutName", "components/CommandSetFullView");
		menuDetails.put("currentViewName", "CmdView");
		menuDetails.put("viewTitle", I18NUserUtil.getMsg("java.admin.admin.Commands"));
	} else if (viewName.equals("ResetHandlerViewInDialog")) {
		menuDetails.put("layoutName", "components/ResetHandlerDetailsInDialog");
		menuDetails.put("templateName", "components/subForm");
	} else if ("AgentView".equals(viewName)) {
	    menuDetails.put("layoutName", "components/AgentResourceView");
	    menuDetails.put("currentViewName", "AgentResourceView");
	}
		return menuDetails;
	}
}
