/*
 * Moves query reports into a new report category, either the selected reports or every report in
 * the current category. processViewEvent first checks the QueryReport feature role and audits and
 * rejects callers that lack it. It then confirms that the target category exists and calls
 * QueryReportUtils.bulkReportCategoryChange once, and the response carries a localized success or
 * failure message.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Action class for changing the category of reports in bulk.
 */
public class ChangeReportCategory extends DefaultViewController implements WebConstants {

    private static java.util.logging.Logger log = Logger.getLogger(ChangeReportCategory.class.getName());

    /**
     * Every path returns the ActionForward produced by WebViewAPI.sendResponse.
     */
    @Override
    public ActionForward processViewEvent(ViewContext viewctx, HttpServletRequest request, HttpServletResponse response, String actionType) throws Exception { // No I18N

        boolean isSuccess = false;
        String oldCategory = request.getParameter("currentSubModName"); // No I18N
        String newCategory = request.getParameter("New_Category"); // No I18N
        // The selected report ids are used only when manage is false; in manage mode they are
        // replaced.
        String[] crViewIds = AuthorizationUtil.getParameterValues(request, "CRVIEWID"); // No I18N
        // Boolean.parseBoolean gives false for a missing value or any value other than "true", so
        // updating only the selected reports is the default.
        boolean manageCategory = Boolean.parseBoolean(request.getParameter("manage"));
        String loginUserName = PasstrixliteUtil.getUserName(request);
        String viewName = viewctx.getModel().getViewName();
        String ipAddress = ClientUtil.getRemoteHost(request);
        String message = "";

        // The role check comes before any category lookup, so a caller without the role never
        // reaches the update.
        if (!request.isUserInRole(Roles.FeatureRole.get("QueryReport").roleName)) {
            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUserName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden")); //No I18N
            log.log(Level.SEVERE, "Access to the view " + viewName + " has been forbidden"); //No I18N
            return WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access"), null);
        }

        // Long.valueOf throws NumberFormatException when New_Category is missing or not numeric,
        // and a null submodule name means no change is attempted, so isSuccess stays false and the
        // failure response is sent.
        String subModName = QueryReportUtils.getSubModName(Long.valueOf(newCategory));
        if(subModName!=null && !manageCategory){
            isSuccess = QueryReportUtils.bulkReportCategoryChange(crViewIds,Long.valueOf(newCategory),ipAddress);
        }else if(subModName!=null){
            // In manage mode every report under the category named by currentSubModName is moved,
            // and the toArray cast requires that list to hold strings.
            ArrayList crviewids = CustomReportUtils.getReportIdsUnderSubMod(CustomReportUtils.getCRSubModuleID(oldCategory));
            crViewIds= new String[crviewids.size()];
            crViewIds = (String[]) crviewids.toArray(crViewIds);
            isSuccess = QueryReportUtils.bulkReportCategoryChange(crViewIds, Long.valueOf(newCategory),ipAddress);
        }

        if(!isSuccess){
            message = I18NUserUtil.getMsg("java.ChangeReportCategory.failed");
            return WebViewAPI.sendResponse(request, response, false, message, null);
        }
        message = I18NUserUtil.getMsg("java.ChangeReportCategory.success");
        return WebViewAPI.sendResponse(request, response, true, message, null);
    }
}
