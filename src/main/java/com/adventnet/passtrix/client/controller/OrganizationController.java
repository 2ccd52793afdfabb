/*
 * Handles the edit-organization form submission by updating the organization's details row and,
 * when it changes, its account manager. processViewEvent first checks that the new login URL is
 * available, then loads the row and checks both the chosen manager and a one-time session marker.
 * Only after these checks does it move the manager, persist the row, update the login-table
 * domain, send the welcome mail and notifications, and invalidate the organization caches. Each
 * path ends with WebViewAPI.sendResponse; a forbidden update writes a user audit, and a run that
 * reaches the end writes an organization audit of success or failure.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.mq.AppServerCacheNotificaitonImpl;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.UserUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OrganizationController extends DefaultViewController implements WebConstants {

    private static Logger log = Logger.getLogger(OrganizationController.class.getName());

    /**
     * A missing NAME, LOGINURL, OLDORGNAME or OLDLOGINURL parameter makes trim throw inside the
     * try, which turns the run into a failure response.
     */
    public ActionForward processViewEvent(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String eventType) throws Exception {
        boolean isSuccess = false;
        boolean isValidUpdate = true;
        String message = "";
        String reason = "";
        String newOrgName = "";
        String userName = PasstrixliteUtil.getUserName(request);
        String ipAddress = ClientUtil.getRemoteHost(request);
        Long loginUserId = PersistenceHandler.getUserId(request);
        // This call runs before the try, so it happens even when the update later fails.
        PMPUtils.clearCacheRepository();
        try {
            Long orgnId = Long.valueOf(request.getParameter("ORGNID").toString());
            newOrgName = request.getParameter("NAME").trim();
            String newAccMgr = request.getParameter("CONTACTNAME");
            Long newAccMgrId = null;
            // The literal text "null" for the old manager is mapped to "0", so the later
            // Long.parseLong(oldAccMgr) receives a number when there was no previous manager.
            String oldAccMgr = "null".equals(request.getParameter("OLDCONTACTNAME"))?"0":request.getParameter("OLDCONTACTNAME");
            String newLoginUrl = request.getParameter("LOGINURL").trim();
            String dept = request.getParameter("DEPT");
            String locn = request.getParameter("LOCATION");
            String city = request.getParameter("CITY");
            String state = request.getParameter("STATE");
            String country = request.getParameter("COUNTRY");
            String zipCode = request.getParameter("ZIPCODE");
            request.getParameter("OLDORGNAME").trim();
            String oldOrgLoginUrl = request.getParameter("OLDLOGINURL").trim();
            // An unavailable login URL returns failure before any data is loaded and without
            // writing an audit entry.
            boolean isLoginUrlAvailable = OrganizationUtil.isOrgLoginUrlAvailableEdit(oldOrgLoginUrl, newLoginUrl);
            if (!isLoginUrlAvailable) {
                message = I18NUserUtil.getMsg("jsp.admin.Org_Url_Already_in_Use").concat(" ").concat(I18NUserUtil.getMsg("java.organization.Edit_Organization_Failed"));
                return WebViewAPI.sendResponse(request, response, isSuccess, message, null);
            }
            DataObject orgDO = PersistenceHandler.getObjects("Ptrx_OrganizationDetails", "ORGANIZATIONID", orgnId, false);
            Row orgnRow = orgDO.getFirstRow("Ptrx_OrganizationDetails");
            orgnRow.set("ORGANIZATIONNAME", newOrgName);
            // Picking the logged-in user as a new manager (different from the old one) marks the
            // update invalid; otherwise MANAGERID is set on the row, which is not stored until the
            // update call further down.
            if(MSPUtil.isValid(newAccMgr)){
                newAccMgrId = Long.valueOf(newAccMgr);
                if (!newAccMgr.equals(oldAccMgr) && newAccMgrId.longValue() == loginUserId.longValue()) {
                    isValidUpdate = false;
                } else {
                    orgnRow.set("MANAGERID", Long.valueOf(newAccMgr));
                }
            }
            // The session marker is removed right after it is read, so a second submission fails
            // unless the marker is set again; a missing or different value marks the update
            // invalid.
            String webClientValue=(String) PasstrixliteUtil.getSessionDataTypeAttribute(request, "ORGN_EDIT_JSP_REQ");
            
            PasstrixliteUtil.removeSessionDataTypeAttribute(request, "ORGN_EDIT_JSP_REQ");
            if( !(MSPUtil.isValid(webClientValue) && webClientValue.equals("ORGN_EDIT_JSP_REQ"))) {
            	isValidUpdate = false;
            }
            // An invalid update is recorded as access forbidden and returns early, so the row
            // changes made above are never persisted and no organization audit is written.
            if (!isValidUpdate) {
            	PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
                log.log(Level.SEVERE, "Access to the view AddUser has been forbidden");
                return WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access"), null);
            }
            if (newAccMgrId != null) {
                // The admin change runs before the row is persisted, and it receives 0 as the old
                // manager id when there was none.
                UserUtils.changeAuthorizedAdmin(Long.parseLong(oldAccMgr), newAccMgrId, orgnId);
            }
            orgnRow.set("LOGINURL", newLoginUrl);
            orgnRow.set("DEPT", dept);
            orgnRow.set("LOCATION", locn);
            orgnRow.set("CITY", city);
            orgnRow.set("STATE", state);
            orgnRow.set("COUNTRY", country);
            orgnRow.set("ZIPCODE", zipCode);
            // All field changes are applied to the row first, and the whole data object is then
            // written in a single update.
            orgDO.updateRow(orgnRow);
            PersistenceHandler.persistence.update(orgDO);

            // The login table's domain is rewritten only when the URL changed in a
            // case-insensitive comparison.
            if (!oldOrgLoginUrl.equalsIgnoreCase(newLoginUrl)) {
                OrganizationUtil.updateDomainInLoginTable(orgnId, oldOrgLoginUrl, newLoginUrl);
            }
            // The welcome mail and notification update run only when the submitted manager id
            // differs from the old one.
            if(newAccMgr != null && !newAccMgr.equals(oldAccMgr)){
              OrganizationUtil.sendOrgWelcomeMail(newOrgName, newAccMgrId, true);
              PushNotificationUtil.updateUserNotificationsByOrganization(newAccMgrId, true, orgnId);
            }
            AppServerCacheNotificaitonImpl.invalidateAllOrganizationCaches();
            AppServerCacheNotificaitonImpl.notifyOrganizationCacheInvalidation(orgnId);
            isSuccess = true;
        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        }

        if (isSuccess) {
            message = I18NUserUtil.getMsg("java.EditOrganization.OrgDetails_has_been_updated");
            reason = AuditConstants.editOrganizationSuccess;
        } else {
            message = I18NUserUtil.getMsg("java.EditOrganization.Error_in_updating_OrgDetails");
            reason = AuditConstants.editOrganizationFailed;
        }
        // The audit uses the new organization name, which is still "" if the failure happened
        // before NAME was read.
        PersistenceHandler.organizationAudit(newOrgName, userName, ipAddress, reason, "N/A");
        return WebViewAPI.sendResponse(request, response, isSuccess, message, null);
    }

}
