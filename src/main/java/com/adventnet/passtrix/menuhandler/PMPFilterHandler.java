/*
 * Rewrites the three filter titles of user and user-group toggle table views using labels chosen
 * by the request's viewType. getModelAsJSON matches the view name against one of two static lists
 * and asks UserTableDataEngine for the matching label set. It writes the labels into the first
 * three filters of viewJSON in place and returns that same object.
 */
package com.adventnet.passtrix.menuhandler;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.client.controller.UserTableView.core.UserTableDataEngine;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class PMPFilterHandler {
	
	/**
	 * Views in this list take their filter labels from getUserFilterDetails; views in the next
	 * list use getUserGrpFilterDetails.
	 */
	public static List<String> userListToggleViews = Arrays.asList("UserListToggleTable","UserNotifyTable","UserListBulkNotifyTable");
	public static List<String> userGrpToggleViews = Arrays.asList("UserGroupToggleTable","associateMultipleUserGrp","UserGroupNotifyTable","UserGroupBulkNotifyTable");
	
	
	public static JSONObject getModelAsJSON(ViewContext viewContext, JSONObject viewJSON) throws Exception{
		
		HttpServletRequest request = viewContext.getRequest();
		String viewName = viewContext.getModel().getViewName();
		
		// Views in neither list are returned unchanged.
		if(userListToggleViews.contains(viewName)){
			
			// getParameter gives null when viewType is absent from the request, and that null is
			// passed to the label lookup.
			String viewType = request.getParameter("viewType");
			// The view JSON must hold filterConfig.filters with at least three objects; a missing
			// key or a shorter array throws JSONException out of this method.
			JSONArray filterModel = viewJSON.getJSONObject("filterConfig").getJSONArray("filters");
			
			JSONObject viewFilterDetails = UserTableDataEngine.getUserFilterDetails(viewType);
			// The filter order is fixed: index 0 gets the default filter name, index 1 the enabled
			// label and index 2 the disabled label.
			filterModel.getJSONObject(0).put("title", viewFilterDetails.getString("defaultfiltername"));
			filterModel.getJSONObject(1).put("title", viewFilterDetails.getString("enabled"));
			filterModel.getJSONObject(2).put("title", viewFilterDetails.getString("disabled"));

		} else if(userGrpToggleViews.contains(viewName)){
			
			String viewType = request.getParameter("viewType");
			JSONArray filterModel = viewJSON.getJSONObject("filterConfig").getJSONArray("filters");
			
			// This fills the same three positions as the user-list branch, but uses the user-group
			// label set.
			JSONObject viewFilterDetails = UserTableDataEngine.getUserGrpFilterDetails(viewType);
			filterModel.getJSONObject(0).put("title", viewFilterDetails.getString("defaultfiltername"));
			filterModel.getJSONObject(1).put("title", viewFilterDetails.getString("enabled"));
			filterModel.getJSONObject(2).put("title", viewFilterDetails.getString("disabled"));

		}
		
		return viewJSON;
		
	}
}
