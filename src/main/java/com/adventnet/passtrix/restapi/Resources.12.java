package com.adventnet.passtrix.restapi;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.UserDefinedFields;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.mobileapi.PMPAPIException;
import com.adventnet.passtrix.mobileapi.PMPAPIJSONUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIPasswordUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.resourcetype.ResourceTypeUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import com.adventnet.passtrix.utils.PasswordUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * REST endpoints for resource types, resource groups and resource file downloads. The first path
 * segment is the output format and must be present. Each endpoint reads the caller's id from the
 * LOGGEDINUSERID request attribute as a decimal string, so a missing or non-numeric value throws
 * out of the method.
 */
@Path("/{outputformat}/v1/resources")
public class Resources {

    private static Logger logger = Logger.getLogger(Resources.class.getName());

    @Context
    HttpServletRequest request;

    @GET
    @Path("/resourcetypes")
    public Response getAllResourceTypes(@PathParam("outputformat") String outputFormat, @QueryParam("INPUT_DATA") String inputData) throws Exception {

        String operationName = "GET RESOURCE TYPES";
        String requestUrl = "";
        boolean isJson = false;

        if ("json".equals(outputFormat.trim())) {
            isJson = true;
        }

        Long loggedinUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
        String loginUser = PMPUtils.getUserName(loggedinUserId);
        String ipAddress = ClientUtil.getRemoteHost(request);
        JSONObject jsonObj = null;
        Map outputDataHash = new LinkedHashMap();
        String orgLoginUrlName = request.getHeader("orgName");
        String message = I18NUserUtil.getMsg("java.api.Resource_Type_Fetch_Failed");

        // In MSP mode an orgName header switches the caller into that organization. A refusal
        // gives 401, and any exception while switching gives 400. Without the header, the
        // thread-local organization, if any, is echoed back as ORGANIZATIONNAME.
        if (MSPUtil.isMSPEnabled && (orgLoginUrlName != null)) {

            try {
                outputDataHash.put("ORGANIZATIONNAME", orgLoginUrlName);
                boolean isOrgSet = PMPAPIUtil.setorgFromHeader(loggedinUserId, orgLoginUrlName);

                if (!isOrgSet) {
                    message = I18NUserUtil.getMsg("java.api.you_are_not_allowed_to_access_this_organization");
                    String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                    return Response.status(Response.Status.UNAUTHORIZED).entity(output).build();
                }
            } catch (Exception e) {
                message = I18NUserUtil.getMsg("jsp.admin.organizations.Please_Enter_Org_Name");
                logger.log(Level.INFO, message + " :: " + e);
                String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                return Response.status(Response.Status.BAD_REQUEST).entity(output).build();
            }
        } else {
            String orgId = PMPThreadLocal.getOrganization();

            if (orgId != null) {
                String orgName = OrganizationUtil.getOrganizationName(Long.parseLong(orgId));
                orgLoginUrlName = orgName;
                outputDataHash.put("ORGANIZATIONNAME", orgLoginUrlName);
            }
        }

        if (inputData != null) {
            try {
                // The XSS check runs on the raw text before parsing. A JSON parse failure is also
                // reported as 400.
                boolean isXssInput = PMPAPIUtil.getInstance().validateXSSInput(inputData, loginUser, ipAddress);

                if (isXssInput) {
                    String output = PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, AuditConstants.harmfulContentEntered, false);
                    return Response.status(Response.Status.BAD_REQUEST).entity(output).build();
                } else {
                    jsonObj = new JSONObject(inputData.trim());
                }
            } catch (Exception ex) {
                String output = PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
                message = PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE;
                logger.log(Level.INFO, message + " :: " + ex);
                return Response.status(Response.Status.BAD_REQUEST).entity(output).build();
            }
        }

        String auditTableName = MSPUtil.getAuditTableName();
        // Access needs any one of the three feature roles: Resource_Add, Resource_Edit or
        // ResourceType.
        if (!PMPUserUtil.isUserWithFeatureRole(loggedinUserId, Roles.FeatureRole.get("Resource_Add").roleName) && !PMPUserUtil.isUserWithFeatureRole(loggedinUserId, Roles.FeatureRole.get("Resource_Edit").roleName) && !PMPUserUtil.isUserWithFeatureRole(loggedinUserId, Roles.FeatureRole.get("ResourceType").roleName)) {
            message = PMPAPIConstants.USER_NOT_PERMITTED + " - " + I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"), null, auditTableName, 3);
            // Only this response honours isJson. The other responses here pass true.
            String output = PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
            return Response.status(Response.Status.UNAUTHORIZED).entity(output).build();
        }

        // Stays an empty array when INPUT_DATA is absent, and is passed on unchanged in that case.
        JSONArray resTypeNames = new JSONArray();
        if (jsonObj != null) {
            try {
                // Expected input shape is
                // {"operation":{"Details":{"RESOURCETYPE_CONTAINING":["Windows"]}}}. Any missing
                // level gives 400, not an unfiltered list.
                JSONObject operationObj = jsonObj.getJSONObject("operation");
                JSONObject detailsObj = operationObj.getJSONObject("Details");
                resTypeNames = detailsObj.getJSONArray("RESOURCETYPE_CONTAINING");

            } catch (Exception e) {
                String output = PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
                message = PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE;
                logger.log(Level.INFO, message + " :: " + e);
                return Response.status(Response.Status.BAD_REQUEST).entity(output).build();
            }
        }

        try {

            Map resTypeDetails = ResourceTypeUtil.getResourceTypeDetailsApi(resTypeNames);
            // An empty result is answered with 400 rather than 200 with an empty list.
            if (!resTypeDetails.isEmpty()) {

                outputDataHash.put("RESOURCETYPES", resTypeDetails);

                message = I18NUserUtil.getMsg("java.api.Resource_Type_Fetch_Success");
                String output = PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, outputDataHash, requestUrl, message);
                return Response.status(Response.Status.OK).entity(output).build();
            } else {
                message = I18NUserUtil.getMsg("pmp.vct.emp.No_ResourceType_Found");
                String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                return Response.status(Response.Status.BAD_REQUEST).entity(output).build();
            }

        } catch (Exception e) {
            message = I18NUserUtil.getMsg("java.api.Resource_Type_Fetch_Failed");
            logger.log(Level.INFO, message + " :: " + e);
            String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
        }
    }

    @GET
    @Path("{resourceId}/associatedGroups")
    public String getAssociatedGroups(@PathParam("outputformat") String outputFormat, @PathParam("resourceId") long resourceId) throws Exception {
        String operationName = "GET ASSOCIATED GROUPS";
        Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
        String ipAddress = ClientUtil.getRemoteHost(request);
        String userName = PMPUtils.getUserName(userId);
        String requestUrl = "associatedGroups";

        // Refused when ClientUtil reports a slave or MSSQL slave server. This method returns a
        // String, so every outcome, errors included, goes out as HTTP 200.
        if (ClientUtil.isSlave() || ClientUtil.isMSSQLSlave()) {
            return PMPAPIUtil.getInstance().getResponse(true, operationName, I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in"), false);
        }

        if (PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("ResourceGroup").roleName)) {
            try {
                boolean isResourceExist = ResourceUtils.isResourceExists(resourceId);
                boolean isResourceAccessible = AuthorizationUtil.isResourceAccessible(userId, "complete", resourceId);

                // A missing resource and an inaccessible one get the same message, so the caller
                // cannot tell them apart.
                if (isResourceExist && isResourceAccessible) {
                    JSONArray groups = PMPAPIUtils.getAssociatedGroups(resourceId);
                    JSONObject associatedGroups = new JSONObject();
                    associatedGroups.put("ASSOCIATED GROUPS", groups);
                    JSONObject resultObj = PMPAPIJSONUtil.getInstance().getResultElement(operationName, "Success", I18NUserUtil.getMsg("java.restapi.resourceGroups.associatedGroupsFetched"));
                    resultObj.put("Details", associatedGroups);
                    PMPAPIJSONUtil.getInstance().wrapOperationObject(resultObj);
                    return PMPAPIJSONUtil.getInstance().wrapOperationObject(resultObj).toString();
                } else {
                    return PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.RESOURCENOTFOUND_MESSAGE, false);
                }
            } catch (Exception e) {
                // Any exception is reported as an input format error under the operation name
                // "Failed".
                return PMPAPIUtil.getInstance().getResponse(true, "Failed", PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
            }
        } else {
            String message = PMPAPIConstants.USER_NOT_PERMITTED + " - " + I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
            return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
        }

    }

    @GET
    @Path("/downloadfile")
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    public Response DownloadFileForResource(@PathParam("outputformat") String outputFormat, @QueryParam("INPUT_DATA") String inputData) throws PMPAPIException, Exception {
        // Every refusal in this method is a plain-text body with HTTP 200. Clients must check the
        // content type or body, not the status.
        Response response = null;
        Properties detailsProp = new Properties();
        Element inputXML = null;
        JSONObject jsonObj = null;

        if (inputData != null) {
            try {
                jsonObj = new JSONObject(inputData.trim());
            } catch (Exception ex) {
                response = Response.status(200).entity(PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE).type(MediaType.TEXT_PLAIN).build();
                return response;
            }
        }

        if (jsonObj != null || inputXML != null) {
            detailsProp = PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details");
        }

        // -1 marks an id that was not supplied in Details. A non-numeric value throws
        // NumberFormatException.
        Long accId = -1L;
        Long resId = -1L;
        if (detailsProp != null) {
            if (detailsProp.containsKey("ACCOUNTID")) {
                accId = Long.valueOf(detailsProp.getProperty("ACCOUNTID")).longValue();
            }
            if (detailsProp.containsKey("RESOURCEID")) {
                resId = Long.valueOf(detailsProp.getProperty("RESOURCEID")).longValue();
            }
        }
        if (resId == -1L) {
            response = Response.status(200).entity(PMPAPIConstants.RESOURCENOTFOUND_MESSAGE).type(MediaType.TEXT_PLAIN).build();
            return response;
        }
        String customFieldType = detailsProp.getProperty("CUSTOMFIELDTYPE");
        // An ACCOUNT custom-field download needs ACCOUNTID.
        if (customFieldType != null && accId == -1L && "ACCOUNT".equalsIgnoreCase(customFieldType)) {
            response = Response.status(200).entity(PMPAPIConstants.ACCOUNT_NOT_OWNED).type(MediaType.TEXT_PLAIN).build();
            return response;
        }

        ArrayList resAccountIds = PMPNotificationUtils.getResAccountIds(resId);
        // contains() uses equals(), so accId matches only if the list holds Long values. This
        // check applies only to ACCOUNT custom fields.
        if (resAccountIds != null && !resAccountIds.contains(accId) && "ACCOUNT".equalsIgnoreCase(customFieldType)) {
            response = Response.status(200).entity(PMPAPIConstants.RESOURCENOTFOUND_MESSAGE).type(MediaType.TEXT_PLAIN).build();
            return response;
        }
        Long passwdId = PersistenceHandler.getPasswordId(accId);
        String isCustomField = detailsProp.getProperty("ISCUSTOMFIELD");
        // A missing ISCUSTOMFIELD means the stored certificate or file of the account is
        // downloaded.
        if (isCustomField == null) {
            isCustomField = "FALSE";
        }

        detailsProp.setProperty("LOGGEDINUSERID", (String) (request.getAttribute("LOGGEDINUSERID")));
        Long userId = Long.parseLong((String) (request.getAttribute("LOGGEDINUSERID")));
        String userName = PMPUtils.getUserName(userId);
        String ipAddress = ClientUtil.getRemoteHost(request);
        request.setCharacterEncoding("ISO-8859-1");
        if (!"TRUE".equalsIgnoreCase(isCustomField)) {
            String helpdeskRequestId = detailsProp.getProperty("TICKETID");
            String reason = detailsProp.getProperty("REASON");
            InputStream inputStream = ResourceUtils.getCertificate(passwdId);
            String filename = ResourceUtils.getCertificateFileName(passwdId);
            String account = ResourceUtils.getAccountName(passwdId);
            int clientType = PMPAPIUtil.getInstance().getClientType(request);
            Map resourceDetailsHash = PMPAPIPasswordUtil.getInstance().getResourceDetailsHash(resId);
            String resName = (String) resourceDetailsHash.get("RESOURCE NAME");
            String osType = (String) resourceDetailsHash.get("OPERATING SYSTEM");
            String accountType = AuditConstants.fileRetrieved;
            // The resource's operating system picks the audit action. Any other value is audited
            // as a file retrieval.
            if ("Key Store".equals(osType)) {
                accountType = AuditConstants.keyRetrieved;
            } else if ("License Store".equals(osType)) {
                accountType = AuditConstants.licenseRetrieved;
            } else if ("File Store".equals(osType)) {
                accountType = AuditConstants.fileRetrieved;
            }

            boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
            boolean isOwner = false;
            isOwner = PasswordUtils.isPasswordOwner(passwdId, userId);
            // Only a super admin or the password owner may download. On refusal the account is
            // also dropped from the caller's favourites and recent list, and the reply uses "not
            // found" wording.
            if (!(isSuperAdmin || isOwner)) {
                PersistenceHandler.resourceAudit(resName, account, userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPAPIUtils.User_attempted_to_retrieve_unauthorized_0", new String[]{accountType}), null, null, clientType);
                PasswordUtils.removeFavouritePassword(accId, userId);
                PasswordUtils.removeRecentPassword(accId, userId);
                response = Response.status(200).entity(AuditConstants.accessForbidden + " - " + I18NUserUtil.getMsg("java.PMPAPIConstants.Resource_Not_Found")).type(MediaType.TEXT_PLAIN).build();
                return response;
            }

            Hashtable accessControlStatus = PMPAPIPasswordUtil.getInstance().getAccessControlStatusForApi(userId, passwdId);
            String status = (String) accessControlStatus.get("STATUS");
            // The download proceeds only when the status text contains the file name. Otherwise
            // the status text itself is returned.
            if (!status.contains(filename)) {
                response = Response.status(200).entity(status).type(MediaType.TEXT_PLAIN).build();
                return response;
            }

            // A reason is required only when both the global setting and the user's own option are
            // on. In that case a null or blank reason is rejected. When it is not required, a null
            // reason becomes the NA text for the audit, but a blank one is kept as given.
            boolean retrievalReason = PMPUtils.isSettingEnabled("RETRIEVALREASON");
            if (retrievalReason) {
                retrievalReason = PMPUtils.isUserOptionEnabled(userId, "RETRIEVALREASON");
            }
            if (retrievalReason && (reason == null || (reason != null && "".equals(reason.trim())))) {
                response = Response.status(200).entity(PMPAPIConstants.PASSWORD_REASON_MESSAGE).type(MediaType.TEXT_PLAIN).build();
                return response;
            } else if (reason == null) {
                reason = I18NUtil.getMsg("java.AddAccountAction.NA");
            }

            boolean isHelpDeskApproval = HelpDeskUtil.isHelpDeskAccessControlConfigured(resId);
            // Non-short-circuit & evaluates both sides. Help-desk approval needs both the
            // per-resource configuration and the global HELPDESKCONF setting. Users with
            // no-retrieval help desk enabled are exempt.
            isHelpDeskApproval = isHelpDeskApproval & PMPUtils.isSettingEnabled("HELPDESKCONF");

            boolean noRetrievalHelpDesk = HelpDeskUtil.isNoRetrievalHelpDeskEnabled(userId);
            if (isHelpDeskApproval && !noRetrievalHelpDesk) {
                if (helpdeskRequestId == null || ("".equals(helpdeskRequestId.trim()))) {
                    response = Response.status(200).entity(PMPAPIConstants.PASSWORD_HELPDESK_REQUEST_ID_MESSAGE).type(MediaType.TEXT_PLAIN).build();
                    return response;
                } else if (!StringUtils.isAlphanumeric(helpdeskRequestId)) {
                    response = Response.status(200).entity(PMPAPIConstants.PASSWORD_HELPDESK_REQUEST_ID_CORRECT_MESSAGE).type(MediaType.TEXT_PLAIN).build();
                    return response;
                }
            }
            // Access is recorded and audited before the stream is checked, so a failed download
            // still shows as a retrieval.
            PersistenceHandler.PasswordAccessed(resName, account, userId);
            PasswordUtils.setRecentPassword(accId, userId);

            PersistenceHandler.resourceAudit(resName, account, userName, ipAddress, accountType, reason, null, null, clientType, helpdeskRequestId);

            if (inputStream == null) {
                response = Response.status(200).entity(PMPAPIConstants.RESOURCE_DOWNLOAD_FAILURE_MESSAGE).type(MediaType.TEXT_PLAIN).build();
                return response;
            }
            ResponseBuilder builder = Response.ok(inputStream);
            // The attachment disposition makes clients save the body under the stored file name.
            builder.header("Content-Disposition", "attachment; filename=" + filename);
            response = builder.build();

        } else {
            String customFieldColumnName = detailsProp.getProperty("CUSTOMFIELDCOLUMNNAME");
            String customFieldLabelName = detailsProp.getProperty("CUSTOMFIELDLABEL");
            // A custom-field download needs the type plus a column name or a label. If both are
            // given, the column name wins. The label is resolved to a column only when the column
            // name is absent.
            if ((customFieldType == null) || (customFieldColumnName == null && customFieldLabelName == null)) {
                response = Response.status(200).entity(I18NUserUtil.getMsg("java.PMPAPIConstants.Resource_Check_Input_Data")).type(MediaType.TEXT_PLAIN).build();
            } else {
                String fileName = null;
                InputStream inputStream = null;
                // Any type other than RESOURCE, compared case-insensitively, is handled as
                // ACCOUNT.
                if ("RESOURCE".equalsIgnoreCase(customFieldType)) {
                    if (customFieldLabelName != null && customFieldColumnName == null) {
                        customFieldColumnName = PMPAPIUtil.getInstance().getCustomFieldColumnName("Ptrx_ResCustAtri", customFieldLabelName);
                    }
                    fileName = PMPUtils.getLabelValue(customFieldColumnName, resId);
                    // A resource custom file needs the resource to be shared with the caller, and
                    // only this branch writes an audit entry on refusal.
                    boolean isResourceSharedToUser = PMPNotificationUtils.isResourceSharedToUser(userId, resId, null);
                    if (!isResourceSharedToUser) {
                        PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
                        response = Response.status(200).entity(AuditConstants.accessForbidden + "-" + I18NUserUtil.getMsg("java.PMPAPIConstants.Resource_Not_Found")).type(MediaType.TEXT_PLAIN).build();
                        return response;
                    }
                    inputStream = UserDefinedFields.getResAddnlFile(resId, customFieldColumnName, true);

                } else { // ACCOUNT
                    if (customFieldLabelName != null && customFieldColumnName == null) {
                        customFieldColumnName = PMPAPIUtil.getInstance().getCustomFieldColumnName("Ptrx_AccountCustomAttribute", customFieldLabelName);
                    }
                    fileName = PMPUtils.getAccountLabelValue(customFieldColumnName, accId);
                    // An account custom file needs ownership of the account's password. Super
                    // admins get no exception here.
                    if (!PasswordUtils.isPasswordOwner(passwdId, userId)) {
                        response = Response.status(200).entity(AuditConstants.accessForbidden + "-" + I18NUserUtil.getMsg("java.PMPAPIConstants.Resource_Not_Found")).type(MediaType.TEXT_PLAIN).build();
                        return response;
                    }
                    inputStream = UserDefinedFields.getAccAddnlFile(accId, customFieldColumnName, true);
                }
                // Checked after the access check, so a denied caller never learns whether the file
                // exists.
                if (inputStream == null) {
                    response = Response.status(200).entity(PMPAPIConstants.RESOURCE_DOWNLOAD_FAILURE_MESSAGE).type(MediaType.TEXT_PLAIN).build();
                    return response;
                }
                ResponseBuilder builder = Response.ok(inputStream);
                builder.header("Content-Disposition", "attachment; filename=" + fileName);
                response = builder.build();
            }
        }
        return response;
    }

}
