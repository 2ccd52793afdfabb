/*
 * Supplies the JSON model for the enable and disable resource dialogs. getModelAsJSON reads the
 * RESOURCEID values from the request and looks up each resource's name. For the EnableResources
 * and DisableResources views it adds that list along with the layout and template names. Every
 * view also gets the CSRF cookie under pmpcp.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.security.AuthorizationUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class ResourceSettingViewController  extends DefaultViewController{
    @Override
    public void updateViewModel( ViewContext viewCtx ) throws Exception
    {
            super.updateViewModel(viewCtx);
    }
	 
	public JSONObject getModelAsJSON( ViewContext viewContext ) throws Exception{
        HttpServletRequest request = viewContext.getRequest();
        String viewName = viewContext.getModel().getViewName();
        JSONObject modelJSON = new JSONObject();
		String csrfCookie = SecurityUtil.getCSRFCookie(request);
		HashMap requestProperties = new HashMap();
		requestProperties.put("viewName", viewName); 
		requestProperties.put("requestObject", request);
		long userId = PersistenceHandler.getUserId(request);
		boolean isSelected = false;
		// The names are looked up whatever the view, so every request here needs a RESOURCEID
		// array whose entries all parse as longs.
		String[] ids = AuthorizationUtil.getParameterValues(request,"RESOURCEID");
		ArrayList resourceList = getResourcesName(ids);
        // Switching on a String throws NullPointerException when the view name is null; names
        // other than the two cases get only pmpcp.
        switch (viewName) {
            case "EnableResources" :
				modelJSON.put("resourceList",resourceList);
                modelJSON.put("layoutName","components/EnableResources");
                modelJSON.put("templateName","components/subForm");
				break;
            case "DisableResources" :
				modelJSON.put("layoutName","components/DisableResources");
                modelJSON.put("resourceList",resourceList);
				modelJSON.put("templateName","components/subForm");
				break;
			default :
				break;
		}
		modelJSON.put("pmpcp",csrfCookie);
		return modelJSON;
    }

	/**
	 * Makes one entry per ID in request order, keeping the ID as its original string and setting
	 * checked to false. A duplicate ID gives a duplicate entry, and resIds must not be null.
	 */
	private static ArrayList<JSONObject> getResourcesName (String[] resIds) {
		ArrayList<JSONObject>  resourceList = new ArrayList<JSONObject>();
		for(int index = 0; index < resIds.length; index++) {
			String resName = PersistenceHandler.getResourceName(Long.parseLong(resIds[index]));
			JSONObject resObj = new JSONObject();			
			resObj.put("resourceId",resIds[index]);
			resObj.put("resourceName",resName);
			resObj.put("checked",false);
			resourceList.add(resObj);
		}
		return resourceList;
	}
}
