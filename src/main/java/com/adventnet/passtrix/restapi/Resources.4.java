package com.adventnet.passtrix.restapi;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.mobileapi.PMPAPIException;
import com.adventnet.passtrix.mobileapi.PMPAPIJSONUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIPasswordUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.restapi.utils.PMPAPIAccountUtil;
import com.adventnet.passtrix.restapi.utils.RestAPIUtils;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.LandingServerUtils;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import com.adventnet.passtrix.utils.PasswordUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Every route takes the response format as the first path segment, so each method receives it as
 * "outputformat".
 */
@Path("/{outputformat}/v1/resources")
public class Resources {
    
    private static Logger logger = Logger.getLogger(Resources.class.getName());

    /**
     * Each handler reads "LOGGEDINUSERID" from this request as a numeric string; Long.parseLong
     * throws NumberFormatException when it is missing or not a number.
     */
    @Context
    HttpServletRequest request;

    /**
     * Gets the resource and account details for the given resource name and
     * account name, if the logged in user owns the password.
     *
     * @param inputData : optional JSON input; a malformed value yields an
     * input format error.
     * @param outputFormat: output format of the api response(xml or json)
     * @param resName: name of the resource
     * @param accName: name of the account
     *
     * @return String: the response for the lookup.
     *
     * @throws PMPAPIException
     * @throws Exception :Error occurred while executing the request.
     */
    private String getResIdAccId(String inputData, String outputFormat, String resName, String accName)
            throws PMPAPIException, Exception {
        String operationName = "GET_RESOURCEACCOUNTID";
        String requestUrl = "";

        Element inputXML = null;
        JSONObject jsonObj = null;
        if (inputData != null) {
            try {
                jsonObj = new JSONObject(inputData.trim());
            } catch (Exception ex) {
                return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
            }
        }
        boolean isJson = false;
        // Only an exact "json" after trimming counts as JSON output; any other value, including
        // "JSON", leaves isJson false.
        if (outputFormat.trim().equals("json")) {
            isJson = true;
        }
        // inputXML is never assigned here, so only parsed JSON input reaches getAsProperties.
        if (jsonObj != null || inputXML != null) // No i18n
        {
            PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details"); // No i18n
        }
        Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));

        Map outputDataHash = PMPAPIPasswordUtil.getInstance().getResourceAccountDetails(resName, accName);
        Long passwdId = (Long) outputDataHash.get("PASSWDID"); //No I18N
        boolean isOwner = PasswordUtils.isPasswordOwner(passwdId, userId);

        String message = PMPAPIConstants.RESOURCEACCOUNTNAME_SUCCESS_MESSAGE;
        if (isOwner) {
            // PASSWDID is needed for the ownership check above and is dropped before the map is
            // returned. If it was the only entry, the map becomes empty and the not-found message
            // is sent.
            outputDataHash.remove("PASSWDID");
            if (outputDataHash != null && outputDataHash.size() != 0) {
                return PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, outputDataHash, requestUrl, message);
            } else if (outputDataHash != null) {
                message = PMPAPIConstants.USER_NOT_PERMITTED + " - " + I18NUserUtil.getMsg("java.PMPAPIConstants.Resource_Not_Found");
            } else {
                message = PMPAPIConstants.RESOURCEACCOUNTNAME_FAILURE_MESSAGE;
            }
            return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);

        } else {
            // Non-owners get the same not-found wording as a missing resource, in the requested
            // format.
            message = PMPAPIConstants.USER_NOT_PERMITTED + " - " + I18NUserUtil.getMsg("java.PMPAPIConstants.Resource_Not_Found");
            return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
        }
    }

    /**
     * Delete the Resource of the specified ID.
     *
     * @param inputData :
     * An optional JSON input <br> EX:Details_Resource<br> ===> json
     * formats<br> { "operation":{ "Details":{ "deleteType":... } } }
     *
     * @param outputFormat: output format of the api response(xml or json)
     * @param resId: The resource ID of the resource.
     *
     * @return String
     * <b>SUCCESS or FAILURE</b> will be returned.
     *
     * @throws PMPAPIException
     * @throws Exception :Error occurred while executing the request.
     */
    @DELETE
    @Path("/{resourceid}")
    public String deleteResource(@PathParam("outputformat") String outputFormat,
            @PathParam("resourceid") Long resId,
            @QueryParam("INPUT_DATA") String inputData) throws PMPAPIException, Exception {

        String operationName = "DELETE RESOURCE"; //No I18N
        String ipAddress = ClientUtil.getRemoteHost(request);
        Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
        String loginUser = PMPUtils.getUserName(userId);
        String resName = PersistenceHandler.getResourceName(resId);
        Long deleteType = 0L;
        JSONObject jsonObj = null;
        if (inputData != null) {
            try {
                jsonObj = new JSONObject(inputData.trim());
            } catch (Exception ex) {
                return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
            }
        }

        // The raw input is screened for harmful content before it is parsed again, and a hit is
        // reported as an input format error.
        if (inputData != null) {
            try {
                boolean isXssInput = PMPAPIUtil.getInstance().validateXSSInput(inputData, loginUser, ipAddress);
                if (isXssInput) {
                    return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, AuditConstants.harmfulContentEntered, false);
                }
                jsonObj = new JSONObject(inputData.trim());
            } catch (Exception ex) {
                return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
            }
        }

        // Non-blank input must hold "operation" and then "Details" objects. Otherwise
        // getJSONObject throws JSONException, which is not caught here and leaves the method.
        // Without input, deleteType stays 0.
        if (StringUtil.isValid(inputData)) {
            JSONObject operationObj = jsonObj.getJSONObject("operation");

            JSONObject detailsObj = operationObj.getJSONObject("Details");
            deleteType = PMPAPIUtils.getDeleteType(detailsObj.optString("deleteType", ""));
        }
        // The existence check runs after input parsing, so malformed input for an unknown id
        // reports a format error, not "not found".
        if (resName == null) {
            return PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.RESOURCENOTFOUND_MESSAGE, false);
        }
        ArrayList manageOwnedResourceIds = ResourceUtils.getManagedOwnedResourceIds(userId, request);
        boolean isForbiddenAccess = false;
        boolean isLandingServerResource = false;
        boolean isResourceUsedForPTA = false;
        boolean isDeleteSuccess = false;
        // deleteType 1 moves the resource to trash
        String message = 1L == deleteType.longValue() ? I18NUserUtil.getMsg("jsp.trashAction.resource_moved_to_trash") : I18NUserUtil.getMsg("java.DeleteResourceAction.Resources_deleted_successfully"); //No I18N
        // Moving to trash needs the ResourceTrash feature role, while any other deleteType needs
        // Resource_Delete.
        String role = 1L == deleteType.longValue() ? Roles.FeatureRole.get("ResourceTrash").roleName : Roles.FeatureRole.get("Resource_Delete").roleName;
        String auditTableName = MSPUtil.getAuditTableName();
        if (PMPUserUtil.isUserWithFeatureRole(userId, role)) {
            isLandingServerResource = LandingServerUtils.isLandingServerResource(resId.longValue());
            isResourceUsedForPTA = PAMConnector.pamAccess.isResourceUsedForPTA(resId);
            // A non-empty map means a setting uses the resource, and its "MESSAGE" entry carries
            // the reason sent back.
            HashMap isResourceUsedForSetting = ResourceUtils.isResourceUsedForSettings(resId);
            
            if (!manageOwnedResourceIds.contains(resId)) {
                isForbiddenAccess = true;
            }
            // Refusals are checked in a fixed order: not managed or owned, used by a setting,
            // landing server, PTA. Only the first match is reported, and none of them writes an
            // audit entry.
            if (isForbiddenAccess) {
                message = PMPAPIConstants.RESOURCE_DELETION_FAILURE_REASON;
                return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
            } else if (isResourceUsedForSetting != null && !isResourceUsedForSetting.isEmpty()) {
                message = (String) isResourceUsedForSetting.get("MESSAGE");
                return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false); //No I18N
            } else if (isLandingServerResource) {
                return PMPAPIUtil.getInstance().getResponse(true, operationName, I18NUserUtil.getMsg("jsp.xmlhttp.AjaxResponse.Resource(s)_used_by_landing_server"), false); //No I18N
            } else if (isResourceUsedForPTA) {
                return PMPAPIUtil.getInstance().getResponse(true, operationName, I18NUserUtil.getMsg("jsp.xmlhttp.AjaxResponse.Resource(s)_used_by_PTA.api.failure"), false); //No I18N
            } else {
                // The delete runs only after every refusal check has passed. On failure the trash
                // or delete success text is replaced by the failure message.
                isDeleteSuccess = PersistenceHandler.deleteResource(new Long[]{resId}, ipAddress, loginUser, true, 3, deleteType);
                if (!isDeleteSuccess) {
                    message = PMPAPIConstants.RESOURCEDELETION_FAILURE_MESSAGE;
                }
                return PMPAPIUtil.getInstance().getResponse(true, operationName, message, isDeleteSuccess);
            }
        } else {
            message = PMPAPIConstants.USER_NOT_PERMITTED + " - " + I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
            // Only a missing feature role is audited as forbidden access.
            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"), null, auditTableName, 3); //No I18N
            return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
        }

    }

    
    /** Get all websiteUrls information
     *
     * @param outputFormat
     * @param inputData :<br/>
     * An optional JSON input<br> { "operation": { "Details": { ... } } }
     *
     * @return String: the website URLs of the resources.<br>
     *
     * @throws Exception: Error while executing the request
     */
    @GET
    @Path("/websiteurls")
    public String getWebisteUrls(@PathParam("outputformat") String outputFormat,
            @QueryParam("INPUT_DATA") String inputData) throws Exception {
        String operationName = "GET WEBSITE URLS"; // No I18N
        String requestUrl = "";

        Properties detailsProp = new Properties();
        Element inputXML = null;
        JSONObject jsonObj = null;
        if (inputData != null) {
            try {
                jsonObj = new JSONObject(inputData.trim());
            } catch (Exception ex) {
                return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
            }
        }

        // inputXML is always null here, so only JSON input is turned into properties.
        if (jsonObj != null || inputXML != null) // No i18n
        {
            detailsProp = PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details"); // No i18n
        }

        // Any VIEWTYPE from the input is overwritten, so the lookup always covers all passwords of
        // the user, and the check below always passes.
        detailsProp.setProperty("VIEWTYPE", "ALLMYPASSWORD");
        //Get List of resource
        String message = PMPAPIConstants.RESOURCE_SUCCESS_MESSAGE;
        String viewType = detailsProp.getProperty("VIEWTYPE");
        if (viewType != null && !viewType.equalsIgnoreCase("ALLMYPASSWORD") && !viewType.equalsIgnoreCase("FAVOURITEPASSWORD") && !viewType.equalsIgnoreCase("RECENTLYACCESSEDPASSWORD") && !viewType.equalsIgnoreCase("RECENTPASSWORD")) {
            message = PMPAPIConstants.RESOURCE_FAILURE_MESSAGE2;
            return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
        }
        // The user id from the request replaces any LOGGEDINUSERID sent in the input.
        // Properties.setProperty throws NullPointerException if the attribute is absent.
        detailsProp.setProperty("LOGGEDINUSERID", (String) request.getAttribute("LOGGEDINUSERID")); // No i18n
        Map outputDataHash = PMPAPIPasswordUtil.getInstance().getAllResourceURL(detailsProp);
        // A missing "status" counts as success. A failed result must carry "message" and an int
        // "statusCode", which sets the response status.
        if ("Failed".equals(outputDataHash.getOrDefault("status", "Success"))) { //No I18N
            return PMPAPIUtil.getInstance().getResponse(true, operationName, (String) outputDataHash.get("message"), false, (int) outputDataHash.get("statusCode")); //No I18N
        }
        
        if (outputDataHash != null) {
            return PMPAPIJSONUtil.getInstance().iterateAndGetJSONResponse(operationName, outputDataHash, requestUrl, message);
        }
        message = PMPAPIConstants.RESOURCE_FAILURE_MESSAGE;
        return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
    }
    
     @POST
     @Consumes("application/x-www-form-urlencoded")
    @Path("/{resourceid}/accounts")
    public Response createAccounts(@PathParam("outputformat") String outputFormat,
            @FormParam("INPUT_DATA") String inputData,
            @PathParam("resourceid") Long resId) throws PMPAPIException {
        String operationName = "ADD ACCOUNTS";        
        // This failure text is used only when an exception reaches the catch block below.
        String message = PMPAPIConstants.ADD_ACCOUNTS_FAILURE;
        try {      
            JSONObject requestParams = new JSONObject();
            Long loggedInUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID")); //No I18N 
            String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
            String ipAddress = ClientUtil.getRemoteHost(request);            
            int client = PMPAPIUtil.getClientType(request);
            // The client type combines the value derived from the request with the "requestFrom"
            // header.
            int clientType=PMPAPIUtil.getClientType(client,request.getHeader("requestFrom"));
            
            requestParams.put("LOGGEDINUSERID", loggedInUserId);
            requestParams.put("loggedInUserName", loggedInUserName);
            requestParams.put("ipAddress", ipAddress);
            requestParams.put("inputData", inputData);
            requestParams.put("clientType", clientType);
            // These entries tell preValidationChecks which feature role to require and that the
            // call is refused on a slave server.
            requestParams.put("featureRoleName", "UserAccount_Add");
            requestParams.put("resourceId", resId);
            requestParams.put("isOperationAllowedInSlave", false); //No I18N
            JSONObject result = RestAPIUtils.preValidationChecks(requestParams);
            
            // A failed pre-check is returned as it is, and no account is added.
            if (!result.getBoolean("status")) {
                return JSONOutputUtils.getResponse(result, operationName);
            }
            result = PMPAPIAccountUtil.addAaccountAPIAction(requestParams,request);
            return JSONOutputUtils.getResponse(result, operationName);
        } catch (Exception exception) {
            logger.log(Level.FINER, "Exception occurred in add accounts: ", exception);
            // Any exception becomes HTTP 500 with error code 50000 and the generic failure text,
            // and the cause is logged only at FINER.
            String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 50000);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
        }

    }
}
