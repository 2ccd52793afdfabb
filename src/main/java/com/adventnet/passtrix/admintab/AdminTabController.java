/*
 * Drives a view whose model update is left entirely to DefaultViewController and whose JSON model
 * carries the view name, the value returned by SecurityUtil.getCSRFCookie for the request, and a
 * fixed template name.
 */
package com.adventnet.passtrix.admintab;

import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.iam.security.SecurityUtil;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class AdminTabController extends DefaultViewController {

    @Override
    public void updateViewModel(ViewContext viewCtx) throws Exception {
        super.updateViewModel(viewCtx);
    }

    public JSONObject getModelAsJSON(ViewContext viewContext) {
        JSONObject menuDetails = new JSONObject();
        HttpServletRequest request = viewContext.getRequest();
        String viewName = viewContext.getModel().getViewName();
        String pmpcp = SecurityUtil.getCSRFCookie(request);
        // The constant-first equals tolerates a null view name, and any view other than "admin"
        // gets an empty JSON object.
        if ("admin".equals(viewName)) {
            menuDetails.put("viewName", viewName);
            menuDetails.put("pmpcp", pmpcp);
            menuDetails.put("templateName", "admin-template");
        }
        return menuDetails;
    }
}
