package com.adventnet.passtrix.restapi;

import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.UserDefinedFields;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.mobileapi.PMPAPIException;
import com.adventnet.passtrix.mobileapi.PMPAPIPasswordUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PasswordUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.w3c.dom.Element;

@Path("/{outputformat}/v1/resources")
public class Resources
{
    @Context
    HttpServletRequest request;

    /*
     * Serves a file attached to a resource or account (certificate/key/license
     * store entry, or a file-type custom field) after checking the caller's rights.
     */
    @GET
    @Path("/{resourceid}/accounts/{accountid}/downloadfile")
    @Produces({"application/octet-stream"})
    public Response DownloadFile(@PathParam("outputformat") String outputFormat, @PathParam("resourceid") Long resId, @PathParam("accountid") Long accId, @QueryParam("INPUT_DATA") String inputData) throws PMPAPIException, Exception {
        Response response = null;
        Properties detailsProp = new Properties();
        Element inputXML = null;
        JSONObject jsonObj = null;
        // INPUT_DATA is optional. Without it detailsProp stays empty, so the store-entry branch
        // runs with no reason and no ticket id.
        if (inputData != null) {
            try {
                jsonObj = new JSONObject(inputData.trim());
            }
            catch (Exception ex) {
                // Every failure in this method returns the same status 1000 with a plain-text
                // message, so callers tell errors apart only by the message text.
                response = Response.status(1000).entity((Object)PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE).type("text/plain").build();
                return response;
            }
        }
        if (jsonObj != null || inputXML != null) {
            detailsProp = PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details");
        }
        if (outputFormat.trim().equals("json")) {}
        final ArrayList resAccountIds = PMPNotificationUtils.getResAccountIds(resId);
        // The account must belong to the resource in the path. This check applies only when a list
        // comes back for the resource.
        if (resAccountIds != null && !resAccountIds.contains(accId)) {
            response = Response.status(1000).entity((Object)PMPAPIConstants.RESOURCENOTFOUND_MESSAGE).type("text/plain").build();
            return response;
        }
        final Long passwdId = PersistenceHandler.getPasswordId(accId);
        String isCustomField = detailsProp.getProperty("ISCUSTOMFIELD");
        // A missing flag counts as FALSE. Any value other than TRUE (in any case) takes the
        // store-entry branch.
        if (isCustomField == null) {
            isCustomField = "FALSE";
        }
        detailsProp.setProperty("LOGGEDINUSERID", (String)this.request.getAttribute("LOGGEDINUSERID"));
        // Long.parseLong throws NumberFormatException if the attribute is absent or not numeric.
        final Long userId = Long.parseLong((String)this.request.getAttribute("LOGGEDINUSERID"));
        final String userName = PMPUtils.getUserName(userId);
        final String ipAddress = ClientUtil.getRemoteHost(this.request);
        this.request.setCharacterEncoding("ISO-8859-1");
        if (!"TRUE".equalsIgnoreCase(isCustomField)) {
            final String helpdeskRequestId = detailsProp.getProperty("TICKETID");
            String reason = detailsProp.getProperty("REASON");
            final InputStream in = ResourceUtils.getCertificate(passwdId);
            final String filename = ResourceUtils.getCertificateFileName(passwdId);
            final String account = ResourceUtils.getAccountName(passwdId);
            final int clientType = PMPAPIUtil.getClientType(this.request);
            PMPAPIPasswordUtil.getInstance();
            final Map resourceDetailsHash = PMPAPIPasswordUtil.getResourceDetailsHash(resId);
            final String resName = (String)resourceDetailsHash.get("RESOURCE NAME");
            final String osType = (String)resourceDetailsHash.get("OPERATING SYSTEM");
            // Picks the audit action from the resource's OS type. Any type not listed below is
            // audited as a file retrieval.
            String accountType = AuditConstants.fileRetrieved;
            if (osType.equals("Key Store")) {
                accountType = AuditConstants.keyRetrieved;
            }
            else if (osType.equals("License Store")) {
                accountType = AuditConstants.licenseRetrieved;
            }
            else if (osType.equals("File Store")) {
                accountType = AuditConstants.fileRetrieved;
            }
            final boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId.longValue());
            boolean isOwner = false;
            isOwner = PasswordUtils.isPasswordOwner(passwdId, userId);
            // Only a super admin or the password owner gets past here. A refused caller is
            // audited, the account is dropped from their favourite and recent lists, and the reply
            // says not found.
            if (!isSuperAdmin && !isOwner) {
                PersistenceHandler.resourceAudit(resName, account, userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPAPIUtils.User_attempted_to_retrieve_unauthorized_0", new String[] { accountType }), null, null, clientType);
                PasswordUtils.removeFavouritePassword(accId.longValue(), userId.longValue());
                PasswordUtils.removeRecentPassword(accId.longValue(), userId.longValue());
                response = Response.status(1000).entity((Object)(AuditConstants.accessForbidden + " - " + I18NUserUtil.getMsg("java.PMPAPIConstants.Resource_Not_Found"))).type("text/plain").build();
                return response;
            }
            PMPAPIPasswordUtil.getInstance();
            final Hashtable accessControlStatus = PMPAPIPasswordUtil.getAccessControlStatusForApi(userId.longValue(), passwdId.longValue());
            final String status = (String)accessControlStatus.get("STATUS");
            // The request is allowed only when the access-control status text contains the file
            // name. Otherwise that status text is sent back as the error.
            if (!status.contains(filename)) {
                response = Response.status(1000).entity((Object)status).type("text/plain").build();
                return response;
            }
            // A reason is required only when both the global RETRIEVALREASON setting and the
            // user's own option are on. Whitespace alone counts as missing.
            boolean retrievalReason = PMPUtils.isSettingEnabled("RETRIEVALREASON");
            if (retrievalReason) {
                retrievalReason = PMPUtils.isUserOptionEnabled(userId, "RETRIEVALREASON");
            }
            if (retrievalReason && (reason == null || (reason != null && reason.trim().equals("")))) {
                response = Response.status(1000).entity((Object)PMPAPIConstants.PASSWORD_REASON_MESSAGE).type("text/plain").build();
                return response;
            }
            // The audit needs a non-null reason, so a missing one is recorded as the NA message.
            if (reason == null) {
                reason = I18NUtil.getMsg("java.AddAccountAction.NA");
            }
            final long accessControlId = AccessControlUtils.getAccessControlId(accId.longValue());
            // A ticket id is required only when help-desk control is configured for this account,
            // HELPDESKCONF is on, and the user is not exempt from it.
            boolean isHelpDeskApproval = HelpDeskUtil.isHelpDeskAccessControlConfigured(accessControlId);
            isHelpDeskApproval &= PMPUtils.isSettingEnabled("HELPDESKCONF");
            final boolean noRetrievalHelpDesk = HelpDeskUtil.isNoRetrievalHelpDeskEnabled(userId);
            if (isHelpDeskApproval && !noRetrievalHelpDesk) {
                if (helpdeskRequestId == null || helpdeskRequestId.trim().equals("")) {
                    response = Response.status(1000).entity((Object)PMPAPIConstants.PASSWORD_HELPDESK_REQUEST_ID_MESSAGE).type("text/plain").build();
                    return response;
                }
                // Any character other than a letter or digit rejects the ticket id. Blank ids were
                // already rejected above.
                if (!StringUtils.isAlphanumeric(helpdeskRequestId)) {
                    response = Response.status(1000).entity((Object)PMPAPIConstants.PASSWORD_HELPDESK_REQUEST_ID_CORRECT_MESSAGE).type("text/plain").build();
                    return response;
                }
            }
            // Access is recorded and audited before the stream is checked, so a missing file still
            // appears in the audit as retrieved.
            PersistenceHandler.PasswordAccessed(resName, account, userId);
            PasswordUtils.setRecentPassword(accId, userId);
            PersistenceHandler.resourceAudit(resName, account, userName, ipAddress, accountType, reason, null, null, clientType, helpdeskRequestId);
            if (in == null) {
                response = Response.status(1000).entity((Object)PMPAPIConstants.RESOURCE_DOWNLOAD_FAILURE_MESSAGE).type("text/plain").build();
                return response;
            }
            final Response.ResponseBuilder builder = Response.ok((Object)in);
            builder.header("Content-Disposition", (Object)("attachment; filename=" + filename));
            response = builder.build();
        }
        else {
            final String customFieldType = detailsProp.getProperty("CUSTOMFIELDTYPE");
            String customFieldColumnName = detailsProp.getProperty("CUSTOMFIELDCOLUMNNAME");
            final String customFieldLabelName = detailsProp.getProperty("CUSTOMFIELDLABEL");
            // The request needs the field type plus either a column name or a label.
            if (customFieldType == null || (customFieldColumnName == null && customFieldLabelName == null)) {
                response = Response.status(1000).entity((Object)I18NUserUtil.getMsg("java.PMPAPIConstants.Resource_Check_Input_Data")).type("text/plain").build();
                return response;
            }
            String fileName = null;
            InputStream in = null;
            // RESOURCE (in any case) selects a resource field. Any other type value is treated as
            // an account field.
            if (customFieldType.equalsIgnoreCase("RESOURCE")) {
                if (customFieldLabelName != null && customFieldColumnName == null) {
                    // A label is looked up only when no column name is given. If both are given,
                    // the column name wins.
                    customFieldColumnName = PMPAPIUtil.getCustomFieldColumnName("Ptrx_ResCustAtri", customFieldLabelName);
                }
                fileName = PMPUtils.getLabelValue(customFieldColumnName, resId);
                final boolean isResourceSharedToUser = PMPNotificationUtils.isResourceSharedToUser(userId, resId, null);
                // For resource fields the only gate is that the resource is shared to the user.
                // This is checked after the file name has been read.
                if (!isResourceSharedToUser) {
                    PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
                    response = Response.status(1000).entity((Object)(AuditConstants.accessForbidden + "-" + I18NUserUtil.getMsg("java.PMPAPIConstants.Resource_Not_Found"))).type("text/plain").build();
                    return response;
                }
                in = UserDefinedFields.getResAddnlFile(resId, customFieldColumnName, true);
            }
            else {
                if (customFieldLabelName != null && customFieldColumnName == null) {
                    customFieldColumnName = PMPAPIUtil.getCustomFieldColumnName("Ptrx_AccountCustomAttribute", customFieldLabelName);
                }
                fileName = PMPUtils.getAccountLabelValue(customFieldColumnName, accId);
                final boolean isOwner = PasswordUtils.isPasswordOwner(passwdId, userId);
                // For account fields only the password owner may download. There is no super-admin
                // exception and no audit entry on refusal.
                if (!isOwner) {
                    response = Response.status(1000).entity((Object)(AuditConstants.accessForbidden + "-" + I18NUserUtil.getMsg("java.PMPAPIConstants.Resource_Not_Found"))).type("text/plain").build();
                    return response;
                }
                in = UserDefinedFields.getAccAddnlFile(accId, customFieldColumnName, true);
            }
            // A null stream means no stored file for that field.
            if (in == null) {
                response = Response.status(1000).entity((Object)PMPAPIConstants.RESOURCE_DOWNLOAD_FAILURE_MESSAGE).type("text/plain").build();
                return response;
            }
            final Response.ResponseBuilder builder = Response.ok((Object)in);
            builder.header("Content-Disposition", (Object)("attachment; filename=" + fileName));
            response = builder.build();
        }
        return response;
    }
}
