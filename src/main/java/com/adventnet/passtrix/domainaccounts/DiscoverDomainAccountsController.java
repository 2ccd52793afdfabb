/*
 * Builds the JSON model behind the domain-account discovery and schedule subforms. getModelAsJSON
 * always records the view name and the shared subForm template. It then switches on the view name
 * to choose a layout and add data for that view: discovery and schedule editing pull details from
 * DiscoverDomainAccounts using the request, while the enable, disable, view and delete forms copy
 * request parameters through. updateViewModel only defers to the parent controller.
 */
package com.adventnet.passtrix.domainaccounts;

import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class DiscoverDomainAccountsController extends DefaultViewController {

    private static final Logger LOGGER = Logger.getLogger(DiscoverDomainAccountsController.class.getName());
    
    @Override
    public void updateViewModel(ViewContext viewCtx) throws Exception {
        super.updateViewModel(viewCtx);
    }
    
    public JSONObject getModelAsJSON(final ViewContext viewContext) throws Exception{
        HttpServletRequest request = viewContext.getRequest();
        String viewName = viewContext.getModel().getViewName();
        JSONObject formDetails = new JSONObject();

        formDetails.put("viewName", viewName);
        formDetails.put("templateName", "components/subForm");
        // A view name that matches no case returns only viewName and templateName, with no
        // layoutName. Because this is a switch on a String, a null view name throws
        // NullPointerException.
        switch(viewName){
            case "DiscoverDomainAccounts":
                formDetails.put("layoutName", "components/discover-domain-accounts");
                formDetails.put("domainDetails", DiscoverDomainAccounts.getDomainAccountDetails(request));
                break;
            case "DomainAccountsSchedule":
                formDetails.put("layoutName", "components/domain-account-schedule");
                formDetails.put("scheduleDetails", DiscoverDomainAccounts.getEditScheduleDetails(request));
                break;
            case "DomainAccountScheduleView":
                formDetails.put("layoutName", "components/domain-account-schedule-view");
                // The value is stored pre-formatted as a query pair, so resource 42 gives
                // "RESOURCEID=42". A missing parameter gives "RESOURCEID=null".
                formDetails.put("RESOURCEID", "RESOURCEID=" + request.getParameter("RESOURCEID"));
                break;
            case "EnableOrDisableDomainAccountsSchedule" :
                formDetails.put("layoutName", "components/domain-account-schedule-enable-disable");
                formDetails.put("instanceId", request.getParameter("instanceId"));
                // A missing or non-numeric adminStatus throws NumberFormatException out of this
                // method.
                int adminStatus = Integer.parseInt(request.getParameter("adminStatus"));
                // Only status 3 sets isEnabled to true; every other status sets it to false.
                if(adminStatus == 3){
                    formDetails.put("isEnabled", true);
                } else {
                    formDetails.put("isEnabled", false);
                }
                break;
            case "DeleteDomainAccountSchedule" :
                formDetails.put("layoutName", "components/domain-account-schedule-delete");
                String instanceId = request.getParameter("instanceId");
                String groupId = request.getParameter("groupId");
                formDetails.put("instanceId", instanceId);
                formDetails.put("groupId", groupId);
                break;
        }
        return formDetails;
    }
}
