package com.adventnet.passtrix.restapi;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.mobileapi.PMPAPIException;
import com.adventnet.passtrix.mobileapi.PMPAPIJSONUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIPasswordUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.tasks.PasswordAccessAdminReminder;
import com.adventnet.passtrix.tasks.VoidPasswordRequest;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import org.json.JSONObject;
import org.w3c.dom.Element;

@Path("/{outputformat}/v1/resources")
public class Resources
{
    @Context
    HttpServletRequest request;

    @GET
    @Path("/{resourceid}/accounts/{accountid}/helpdeskgetpassword")
    public String helpdeskgetpassword(@PathParam("outputformat") String outputformat, @PathParam("resourceid") Long resourceid, @PathParam("accountid") Long accountid, @QueryParam("INPUT_DATA") String inputdata)throws PMPAPIException, Exception
    {
        String operation = "GET PASSWORD";
        java.util.Map outputDataHash = null;
        String message = null;
        String resourceURL = "";
        Properties detailsprop = new Properties();
        Element inputXML = null;
        JSONObject jsonObj = null;
        if (inputdata != null)
        {
            try {
                // Malformed INPUT_DATA ends the request with an input format error before any
                // lookup.
                jsonObj = new JSONObject(inputdata.trim());
            } catch (Exception e) {
                message = PMPAPIConstants.INPUT_FORMAT_ERROR;
                return PMPAPIUtil.getInstance().getResponse(true, message, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
            }
        }
        if (jsonObj != null || inputXML != null)
        {
            detailsprop = PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details");
        }
        boolean isJson = false;
        String outputformatStr = outputformat.trim();
        // Any outputformat other than exactly "json" after trimming produces XML responses.
        if ("json".equals(outputformatStr))
        {
            isJson = true;
        }
        ArrayList resAccountIds = PMPNotificationUtils.getResAccountIds(resourceid);
        // A null id list skips this check. Otherwise the account must be one of the resource's
        // accounts.
        if ((resAccountIds != null) && (!resAccountIds.contains(accountid)))    // resource not found
        {
            return PMPAPIUtil.getInstance().getResponse(isJson, operation, PMPAPIConstants.RESOURCENOTFOUND_MESSAGE, false);
        }
        // LOGGEDINUSERID must already be a numeric string on the request, or parseLong throws.
        Long userid = Long.parseLong((String)request.getAttribute("LOGGEDINUSERID"));
        message = PMPAPIConstants.PASSWORD_REQUEST_SUCCESS;
        String remoteIp = ClientUtil.getRemoteHost(request);
        String userName = PMPUtils.getUserName(userid);
        String auditTable = MSPUtil.getAuditTableName();

        // This id is used later to decide whether an access request is required for this account.
        Long accessControlID = AccessControlUtils.getAccessControlId(accountid.longValue());
        String roleList=PasstrixliteUtil.getSystemProperty("api.restapi.password_access.block_for_roles");
        if(roleList!=null){
            // Role names come from a comma-separated system property. They are matched
            // case-insensitively against the user's role display name.
            Set<String> blockRolesSet = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
            Collections.addAll(blockRolesSet, roleList.split(","));
            String roleDisplayName= PMPUserUtil.getUserRoleDisplayName(userid);
            if(blockRolesSet.contains(roleDisplayName)){
                message = PMPAPIConstants.USER_NOT_PERMITTED;
                // A blocked role is audited as access forbidden before the response is sent.
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName, remoteIp, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"),null,auditTable,3);
                return PMPAPIUtil.getInstance().getResponse(true, operation, message, false);
            }
        }
        Long passwdId = PersistenceHandler.getPasswordId(accountid);
        String resourceAcccNameDisplay[] = PersistenceHandler.getAccountName(passwdId);
        String accountNameDisplay = resourceAcccNameDisplay[0];
        String resourceNameDisplay = resourceAcccNameDisplay[1];
        message = PMPAPIConstants.PASSWORD_SUCCESS_MESSAGE;
        if(passwdId == null)    // account not found
        {
            message = PMPAPIConstants.RESOURCENOTFOUND_MESSAGE;
            return PMPAPIUtil.getInstance().getResponse(isJson, operation, message, false);
        }
        // These identifiers are set after the "Details" input is parsed. Any INPUT_DATA keys with
        // the same names are overwritten by path and session values.
        detailsprop.setProperty("LOGGEDINUSERID",(String)request.getAttribute("LOGGEDINUSERID"));
        detailsprop.setProperty("PASSWDID",passwdId.toString());
        detailsprop.setProperty("ACCOUNTID",accountid.toString());
        detailsprop.setProperty("RESOURCEID",resourceid.toString());
        if(request.getAttribute("APP_NAME")!=null){
            detailsprop.setProperty("APP_NAME",(String)request.getAttribute("APP_NAME"));
        }

        String requestFrom = (String)request.getHeader("requestFrom");
        if(requestFrom !=null){
            detailsprop.setProperty("REQUESTFROM",requestFrom);
        }
        String appName =(String)detailsprop.getProperty("APP_NAME");
        int resAccStatus = AccessControlUtils.getRequestStatus(passwdId, userid);
        String ticketId = detailsprop.getProperty("TICKETID");
        // TICKETID is decoded as UTF-8 before it is used in the helpdesk check and the audit.
        if (ticketId != null) {
            ticketId = URLDecoder.decode(ticketId, "UTF-8");
        }
        String reason = detailsprop.getProperty("REASON");
        Hashtable accessControlStatus = PMPAPIPasswordUtil.getAccessControlStatusForApi(userid.longValue(), passwdId.longValue());
        String status = "";
        status = (String)accessControlStatus.get("STATUS");
        String displaypassword = null;

        // A password that is checked out blocks access unless this user's request status is 0.
        if((AccessControlUtils.isPasswordInUse(passwdId)) && resAccStatus != 0){    // if password is checked out
            message = I18NUserUtil.getMsg("java.AccessControlUtils.In_Use");
            return PMPAPIUtil.getInstance().getResponse(isJson, operation, message, false);
        }   
        // Only callers with APP_NAME "SDP" whose request status is 2 go through the helpdesk
        // ticket check. All other callers go straight to the checkout logic below.
        if(("SDP".equals(appName)) && (resAccStatus == 2)){
            HashMap resultMap = HelpDeskUtil.checkViewHelpDesk(ticketId, passwdId, userid,"PASSWORDREQUEST",appName);
            boolean result = (Boolean)resultMap.get("RESULT");
            if(!result){
                // When the helpdesk check fails, the status is read again. A value of 1 counts as
                // a helpdesk rejection and is audited under "System". Any other value gets the
                // generic SDP rejection message.
                resAccStatus = AccessControlUtils.getRequestStatus(passwdId, userid);
                if(resAccStatus == 1){
                    message = I18NUserUtil.getMsg("java.AccessControlUtils.Password_access_request_rejected_by_helpdesk");
                    PersistenceHandler.resourceAudit(resourceNameDisplay,accountNameDisplay,"System",remoteIp,AuditConstants.passwordRejected,message,null,null,auditTable);
                }
                else{
                    message = I18NUserUtil.getMsg("java.AuditConstants.HelpDesk_Rejected_SDP");
                }
                return PMPAPIUtil.getInstance().getResponse(isJson, operation, message, false);
            }
            else{
                // The admin reason joins ticket and user reason, e.g. "<request id label>:T1 -
                // <reason label>:disk full".
                String adminReason = I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") +":"+ ticketId;
                adminReason += " - "+I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + ":" + reason; 
                DataObject accessDO = AccessControlUtils.getRequestReleaseDataObject(passwdId, userid);
                if(accessDO.containsTable("Ptrx_RequestRelease")){              
                    Row requestReleaseRow = accessDO.getRow("Ptrx_RequestRelease");                 
                    // This sets the pending request row to status 2 and records the ticket-based
                    // reason. The admin reminder and void tasks for this password and user are
                    // then removed, so they do not act on a request that is already approved.
                    requestReleaseRow.set("STATUS",Integer.valueOf(2));                    
                    requestReleaseRow.set("ADMIN_REASON", adminReason);
                    accessDO.updateRow(requestReleaseRow);
                }
				PersistenceHandler.update(accessDO);
                PersistenceHandler.resourceAudit(ResourceUtils.getResourceName(passwdId),ResourceUtils.getAccountName(passwdId), "System", remoteIp, AuditConstants.passwordApproved,adminReason,null,null,ticketId); //No i18n
                PasswordAccessAdminReminder.deleteAdminReminderTask(passwdId,userid);
                VoidPasswordRequest.deletePasswordVoidTask(passwdId,userid);
            }
        }
        // The request status is read again because the helpdesk approval above may have changed
        // the request row. The checks below must see the current value, not the one read before.
        resAccStatus = AccessControlUtils.getRequestStatus(passwdId, userid);
        Map outputMap = accessControlStatus;
        // Status 3 starts a checkout request. The output map and status then come from
        // passwordCheckOutRequestMap instead of the access control status fetched earlier.
        if(resAccStatus == 3){
            outputMap = PMPAPIPasswordUtil.getInstance().passwordCheckOutRequestMap(detailsprop, request);
            status = (String)outputMap.get("STATUS");
        }
        // Because && binds tighter than ||, a status containing "####" enters this branch whatever
        // the other tests say. Otherwise the branch needs all four: the status is not the masked
        // "****", it has no Check-In marker, the request status is nonzero, and a request is
        // required for this account. Either way the stored password is not fetched.
        if((!"****".equals(status)) && (status.indexOf(I18NUserUtil.getMsg("java.GeneralTransformer.[Check_In]")) == -1) && (resAccStatus != 0) && AccessControlUtils.isRequestRequired(accessControlID,Long.valueOf(resourceid.longValue()),userid) || (status.contains("####"))){
            if (status.contains("####")) {
                if (outputMap != null)
                {
                    if(isJson)
                        return PMPAPIJSONUtil.getInstance().getJSONResponse(operation, outputMap, resourceURL, message);
                    return PMPAPIUtil.getInstance().getXMLForMultipleRequests(operation, outputMap, resourceURL, message);
                }
                message = PMPAPIConstants.PASSWORD_FAILURE_MESSAGE;
                return PMPAPIUtil.getInstance().getResponse(isJson, operation, message, false);
            }
            message = PMPAPIConstants.PASSWORD_FAILURE_MESSAGE;
            if(outputMap != null){
                if(isJson)
                    return PMPAPIJSONUtil.getInstance().getJSONResponse(operation, outputMap, resourceURL, message);
                return PMPAPIUtil.getInstance().getXMLForMultipleRequests(operation, outputMap, resourceURL, message);
            }
            return PMPAPIUtil.getInstance().getResponse(isJson, operation, message, false);
        }
        // The PASSWORD entry can hold a fixed marker instead of a password. Each marker below maps
        // to its own error message, and no password is returned.
        outputDataHash = PMPAPIPasswordUtil.getInstance().getAccountPasswordMap(detailsprop, request);
        displaypassword = (String)outputDataHash.get("PASSWORD");
        if("REASON REQUIRED".equals(displaypassword))
        {
            message = PMPAPIConstants.PASSWORD_REASON_MESSAGE;
            return PMPAPIUtil.getInstance().getResponse(isJson, operation, message, false);
        }
        if("TICKET ID REQUIRED".equals(displaypassword))
        {
            message = PMPAPIConstants.PASSWORD_HELPDESK_REQUEST_ID_MESSAGE;
            return PMPAPIUtil.getInstance().getResponse(isJson, operation, message, false);
        }
        if("TICKET ID CORRECT REQUIRED".equals(displaypassword))
        {
            message = PMPAPIConstants.PASSWORD_HELPDESK_REQUEST_ID_CORRECT_MESSAGE;
            return PMPAPIUtil.getInstance().getResponse(isJson, operation, message, false);
        }
        if("ACCESS DENIED".equals(displaypassword))
        {
            message = PMPAPIConstants.USER_NOT_PERMITTED + " - " + I18NUserUtil.getMsg("java.PMPAPIConstants.Resource_Not_Found");
            return PMPAPIUtil.getInstance().getResponse(isJson, operation, message, false);
        }
        if("ACCESS DENIED HELPDESK".equals(displaypassword)) {
          message = PMPAPIConstants.USER_NOT_PERMITTED_HELPDESK;
          return PMPAPIUtil.getInstance().getResponse(isJson, operation, message, false);
        }
        if("ACCESS DENIED HELPDESK_ADMIN".equals(displaypassword)) {
          message = PMPAPIConstants.USER_NOT_PERMITTED_HELPDESK_ADMIN;
          return PMPAPIUtil.getInstance().getResponse(isJson, operation, message, false);
        }
        if (outputDataHash != null)
        {
            if(isJson)
                return PMPAPIJSONUtil.getInstance().getJSONResponse(operation, outputDataHash, resourceURL, message);
            else
                return PMPAPIUtil.getInstance().getXMLForMultipleRequests(operation, outputDataHash, resourceURL, message);
        }
        message = PMPAPIConstants.PASSWORD_FAILURE_MESSAGE;
        return PMPAPIUtil.getInstance().getResponse(isJson, operation, message, false);
    }

}
