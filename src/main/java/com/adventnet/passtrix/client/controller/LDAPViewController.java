/*
 * Builds the JSON model for the LDAP views. The view name selects which LDAPClientDataController
 * method fills the shared JSONObject, and the request's CSRF cookie value is always added under
 * "pmpcp" before it is returned. A view name that matches no case yields a JSON holding only
 * pmpcp.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.passtrix.ldap.controller.LDAPClientDataController;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class LDAPViewController extends DefaultViewController{
    private static final Logger LOGGER = Logger.getLogger(LDAPViewController.class.getName());

    @Override
    public void updateViewModel(ViewContext viewCtx) throws Exception {
        // Only delegates to the default view model update.
        super.updateViewModel(viewCtx);
    }

    public JSONObject getModelAsJSON(ViewContext viewContext) throws Exception {
        HttpServletRequest request = viewContext.getRequest();
        String viewName = viewContext.getModel().getViewName();
        JSONObject menuDetails = new JSONObject();
        // Read before the switch so the value is added whichever loader runs.
        String pmpcp = SecurityUtil.getCSRFCookie(request);
        // Switching on a null view name throws NullPointerException.
        switch(viewName)
        {

            case "LdapHomeView":
                LDAPClientDataController.loadLdapHomeView(menuDetails);
                break;

            case "LdapConfigs":
                LDAPClientDataController.loadLdapConfigsView(menuDetails);
                break;
            case "ImportLdapGroups":
            	LDAPClientDataController.loadImportGroupsUI(request, menuDetails);
            	break;
            case "ImportLdapOUs":
            	LDAPClientDataController.loadImportOUsUI(request, menuDetails);
            	break;
            case "AdvanceSearchFilter":
            	LDAPClientDataController.loadLdapSearchFilterForDomain(request,menuDetails);
            	break;
            case "DeleteData":
            	LDAPClientDataController.loadLdapBulkDelete(request,menuDetails);
            	break;
            case "BulkSchedule":
            	LDAPClientDataController.loadLdapBulkSchedule(request,menuDetails);
            	break;
            case "DeleteLdapDomain":
                LDAPClientDataController.deleteLdapDomain(request,menuDetails);
                break;
            case "ManageImportSchedule" :
                LDAPClientDataController.configureScheduleForDetails(request,menuDetails);
                break;
            case "ImportUsersNow" :
                LDAPClientDataController.importUsersFromDetails(request,menuDetails);
                break;
            case "DeleteLdapConfigDetails":
                LDAPClientDataController.deleteLdapConfigDetails(request,menuDetails);
                break;
            case "EditLdapScheduleDetails":
                LDAPClientDataController.loadEditScheduleDetailsForDomain(request,menuDetails);
                break;
        }
        // Put after the loader runs, so it replaces any pmpcp value the loader may have set.
        menuDetails.put("pmpcp",pmpcp);
        return menuDetails;

    }
}
