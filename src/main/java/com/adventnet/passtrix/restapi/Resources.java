package com.adventnet.passtrix.restapi;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.mobileapi.PMPAPIException;
import com.adventnet.passtrix.mobileapi.PMPAPIJSONUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIPasswordUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PasswordUtils;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * JAX-RS resource under /{outputformat}/v1/resources. Every endpoint reads the caller from the
 * request attribute "LOGGEDINUSERID" and parses it as a long, so a missing or non-numeric value
 * throws NumberFormatException.
 */
@Path("/{outputformat}/v1/resources")
public class Resources {

    private static Logger logger = Logger.getLogger(Resources.class.getName());
    @Context
    HttpServletRequest request;

    /**
     * To set the request of the REST api call
     *
     * @param request - the current request
     */
    public void setRequest(HttpServletRequest request) {
        // Lets the request be set directly when the container does not inject it through @Context.
        this.request = request;
    }

    /**
     * To get the list of resources viewable to user
     *
     * @param outputFormat - XML or JSON
     * @return String - XML or JSON
     */
    @GET
    public String getResources(@PathParam("outputformat") String outputFormat, @QueryParam("INPUT_DATA") String inputData) throws Exception {
        String operationName = "GET RESOURCES";
        String requestUrl = "";
        Properties detailsProp = new Properties();
        Element inputXML = null;
        JSONObject jsonObj = null;
        if (inputData != null) {
            try {
                jsonObj = new JSONObject(inputData.trim());
            } catch (Exception ex) {
                // Malformed INPUT_DATA is answered with the JSON flag set, whatever outputFormat
                // was requested.
                return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
            }
        }
        // inputXML is never assigned, so only parsed JSON fills detailsProp. Without INPUT_DATA
        // the properties stay empty and the defaults below apply.
        if (jsonObj != null || inputXML != null) {
            detailsProp = PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details");
        }
        Map outputDataHash = null;
        String viewType = detailsProp.getProperty("VIEWTYPE");
        // The default is set before the whitelist check, so a missing or empty VIEWTYPE is
        // accepted as ALLMYPASSWORD.
        if (viewType == null || ("").equals(viewType)) {
            detailsProp.setProperty("VIEWTYPE", "ALLMYPASSWORD");
            viewType = "ALLMYPASSWORD";
        }
        String message = PMPAPIConstants.RESOURCE_SUCCESS_MESSAGE;
        // This is a case-insensitive whitelist of six view types. For example, "favouritepassword"
        // passes and "SHARED" is rejected with RESOURCE_FAILURE_MESSAGE2.
        if (viewType != null && !("ALLMYPASSWORD").equalsIgnoreCase(viewType) && !("FAVOURITEPASSWORD").equalsIgnoreCase(viewType) && !("RECENTLYACCESSEDPASSWORD").equalsIgnoreCase(viewType) && !("RECENTPASSWORD").equalsIgnoreCase(viewType) && !("WINDOWSRDPPASSWORD").equalsIgnoreCase(viewType) && !("LINUXSSHPASSWORD").equalsIgnoreCase(viewType)) {
            message = PMPAPIConstants.RESOURCE_FAILURE_MESSAGE2;
            return PMPAPIUtil.getInstance().getResponse(true, "GET_RESOURCES", message, false);
        }
        // The RDP and SSH views additionally require the AutoLogon feature role.
        if (viewType != null && (viewType.equalsIgnoreCase("WINDOWSRDPPASSWORD") || viewType.equalsIgnoreCase("LINUXSSHPASSWORD"))) {
            if(!PMPUserUtil.isUserWithFeatureRole(Long.parseLong((String) request.getAttribute("LOGGEDINUSERID")),Roles.FeatureRole.get("AutoLogon").roleName)){
                message = PMPAPIConstants.USER_NOT_PERMITTED;
                return PMPAPIUtil.getInstance().getResponse(true, "GET_RESOURCES", message, false);
            }
        }
        // These keys are set after the input is merged, so they replace any LOGGEDINUSERID or
        // clientType the client sent in INPUT_DATA.
        detailsProp.setProperty("LOGGEDINUSERID", (String) request.getAttribute("LOGGEDINUSERID"));
        detailsProp.setProperty("clientType", String.valueOf(PMPAPIUtil.getClientType(request)));
        // Here APP_NAME comes from a request header. getPassword reads it from a request attribute
        // instead.
        String appname = request.getHeader("APP_NAME");
        if (StringUtils.isNotEmpty(appname)) {
            detailsProp.setProperty("APP_NAME", appname);
        }
        try {
            outputDataHash = PMPAPIPasswordUtil.getInstance().getResourceMap(detailsProp, Long.valueOf(detailsProp.getProperty("LOGGEDINUSERID")), false);
            if (outputDataHash == null) {
                message = PMPAPIConstants.RESOURCE_FAILURE_MESSAGE;
                return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
            }

            // A map without a "status" key counts as success. A "Failed" map must carry "message"
            // and an Integer "statusCode" for the error response.
            if ("Failed".equals(outputDataHash.getOrDefault("status", "Success"))) {
                return PMPAPIUtil.getInstance().getResponse(true, operationName, (String) outputDataHash.get("message"), false, (Integer) outputDataHash.get("statusCode"));
            } else {
                return PMPAPIJSONUtil.getInstance().iterateAndGetJSONResponse(operationName, outputDataHash, requestUrl, message);
            }
        } catch (PMPAPIException pmpapiex) {
            // Service errors keep their own error code in the response.
            return PMPAPIUtil.getInstance().getResponse(true, operationName, pmpapiex.getMessage(), false, pmpapiex.getErrorCode());
        }
    }

    /**
     * To get the resource account list
     *
     * @param outputFormat
     * @param resId
     * @return String - XML or JSON
     */
    @GET
    @Path("/{resourceid}/accounts")
    public String getResourceAccountList(@PathParam("outputformat") String outputFormat, @PathParam("resourceid") Long resId, @QueryParam("INPUT_DATA") String inputData) throws PMPAPIException, Exception {
        String operationName = "GET RESOURCE ACCOUNTLIST";
        String requestUrl = "";
        Map outputDataHash = null;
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
        if (jsonObj != null || inputXML != null) {
            detailsProp = PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details");
        }
        String viewType = detailsProp.getProperty("VIEWTYPE");
        // Unlike getResources, validation runs before defaulting here. A null VIEWTYPE passes and
        // is defaulted below, but an empty string is not in the whitelist and is rejected.
        if (viewType != null && !("ALLMYPASSWORD").equalsIgnoreCase(viewType) && !("FAVOURITEPASSWORD").equalsIgnoreCase(viewType) && !("RECENTLYACCESSEDPASSWORD").equalsIgnoreCase(viewType) && !("RECENTPASSWORD").equalsIgnoreCase(viewType) && !("WINDOWSRDPPASSWORD").equalsIgnoreCase(viewType) && !("LINUXSSHPASSWORD").equalsIgnoreCase(viewType)) {
            return PMPAPIUtil.getInstance().getResponse(true, "GET_RESOURCES", I18NUserUtil.getMsg("java.PMPAPIConstants.Failed_fetch_account_viewtype"), false);
        }
        if (viewType == null || ("").equals(viewType)) {
            detailsProp.setProperty("VIEWTYPE", "ALLMYPASSWORD");
        }
        detailsProp.setProperty("LOGGEDINUSERID", (String) request.getAttribute("LOGGEDINUSERID"));
        // The resource id from the path is passed on as a string property. It overrides any
        // RESOURCEID given in INPUT_DATA.
        detailsProp.setProperty("RESOURCEID", resId.toString());
        detailsProp.setProperty("clientType", String.valueOf(PMPAPIUtil.getClientType(request)));
        try {
            outputDataHash = PMPAPIPasswordUtil.getInstance().getResourceAccountListMap(detailsProp);
            String message = PMPAPIConstants.RESOURCEDETAILS_SUCCESS_MESSAGE;
            // Only a non-empty map is treated as a successful account list.
            if (outputDataHash != null && outputDataHash.size() != 0) {
                return PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, outputDataHash, requestUrl, message);
            } else {
                if ("Failed".equals(outputDataHash.getOrDefault("status", "Success"))) {
                    return PMPAPIUtil.getInstance().getResponse(true, operationName, (String) outputDataHash.get("message"), false, (Integer) outputDataHash.get("statusCode"));
                } else if (outputDataHash != null) {
                    // An empty result is reported as "not permitted - not found" rather than as a
                    // plain failure.
                    message = PMPAPIConstants.USER_NOT_PERMITTED + " - " + I18NUserUtil.getMsg("java.PMPAPIConstants.Resource_Not_Found");
                } else {
                    message = PMPAPIConstants.RESOURCEDETAILS_FAILURE_MESSAGE;
                }
                return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
            }
        } catch (PMPAPIException pmpapiex) {
            return PMPAPIUtil.getInstance().getResponse(true, operationName, pmpapiex.getMessage(), false, pmpapiex.getErrorCode());
        }
    }

    /**
     * To get the account/resource details
     *
     * @param outputFormat
     * @param resId
     * @param accId
     * @return String - XML or JSON
     */
    @GET
    @Path("/{resourceid}/accounts/{accountid}")
    public String getAccountAttributes(@PathParam("outputformat") String outputFormat, @PathParam("resourceid") Long resId, @PathParam("accountid") Long accId, @QueryParam("INPUT_DATA") String inputData) throws PMPAPIException, Exception {
        String operationName = "GET RESOURCE ACCOUNT DETAILS";
        String requestUrl = "";
        Map outputDataHash = null;
        ArrayList resAccountIds = null;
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
        if (jsonObj != null || inputXML != null) {
            detailsProp = PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details");
        }
        // The view type is forced to ALLMYPASSWORD. Any VIEWTYPE in INPUT_DATA is ignored.
        detailsProp.setProperty("VIEWTYPE", "ALLMYPASSWORD");
        detailsProp.setProperty("LOGGEDINUSERID", (String) request.getAttribute("LOGGEDINUSERID"));
        detailsProp.setProperty("RESOURCEID", resId.toString());
        detailsProp.setProperty("ACCOUNTID", accId.toString());
        // The match is exact and case-sensitive after trimming. "json" selects JSON, while "JSON"
        // or "xml" fall through to XML output.
        boolean isJson = false;
        if (outputFormat.trim().equals("json")) {
            isJson = true;
        }
        resAccountIds = PMPNotificationUtils.getResAccountIds(resId);
        // A null account list skips the membership check, so the request is rejected only when a
        // list exists and lacks accId. contains uses equals, so a match requires the list to hold
        // Long values.
        if (!(resAccountIds == null || resAccountIds.contains(accId))) {
            return PMPAPIUtil.getInstance().getResponse(isJson, operationName, PMPAPIConstants.RESOURCENOTFOUND_MESSAGE, false);
        }
        Long passwdId = PersistenceHandler.getPasswordId(accId);
        Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
        // Only the owner of the account's password gets the attributes. Everyone else receives the
        // same "not permitted - not found" message as an empty result.
        boolean isOwner = PasswordUtils.isPasswordOwner(passwdId, userId);
        if (isOwner) {
            outputDataHash = PMPAPIPasswordUtil.getInstance().getAccountAttributeMap(detailsProp);
            String message = PMPAPIConstants.ACCOUNTDETAILS_SUCCESS_MESSAGE;
            if (outputDataHash != null && outputDataHash.size() != 0) {
                if (isJson) {
                    return PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, outputDataHash, requestUrl, message);
                } else {
                    return PMPAPIUtil.getInstance().getXMLForMultipleRequests(operationName, outputDataHash, requestUrl, message);
                }
            } else {
                if (outputDataHash != null) {
                    message = PMPAPIConstants.USER_NOT_PERMITTED + " - " + I18NUserUtil.getMsg("java.PMPAPIConstants.Resource_Not_Found");
                } else {
                    message = PMPAPIConstants.ACCOUNTDETAILS_FAILURE_MESSAGE;
                }
                return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
            }
        } else {
            String message = PMPAPIConstants.USER_NOT_PERMITTED + " - " + I18NUserUtil.getMsg("java.PMPAPIConstants.Resource_Not_Found");
            return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
        }
    }

    /**
     * To get the account password
     *
     * @param outputFormat
     * @param resId
     * @param accId
     * @return String - XML or JSON
     */
    @GET
    @Path("/{resourceid}/accounts/{accountid}/password")
    public String getPassword(@PathParam("outputformat") String outputFormat, @PathParam("resourceid") Long resId, @PathParam("accountid") Long accId, @QueryParam("INPUT_DATA") String inputData) throws PMPAPIException, Exception {
        String operationName = "GET PASSWORD";
        String requestUrl = "";
        Map outputDataHash = null;
        ArrayList resAccountIds = null;
        Properties detailsProp = new Properties();
        Element inputXML = null;
        JSONObject jsonObj = null;
        if (inputData != null) {
            try {
                jsonObj = new JSONObject(inputData.trim());
            } catch (Exception ex) {
                // Malformed input is answered as JSON before isJson is worked out.
                return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
            }
        }
        if (jsonObj != null || inputXML != null) {
            detailsProp = PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details");
        }
        boolean isJson = false;
        if (outputFormat.trim().equals("json")) {
            isJson = true;
        }
        resAccountIds = PMPNotificationUtils.getResAccountIds(resId);
        if (!(resAccountIds == null || resAccountIds.contains(accId))) {
            return PMPAPIUtil.getInstance().getResponse(isJson, operationName, PMPAPIConstants.RESOURCENOTFOUND_MESSAGE, false);
        }
        Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
        String message = PMPAPIConstants.PASSWORD_REQUEST_SUCCESS;
        String ipAddress = ClientUtil.getRemoteHost(request);
        String userName = PMPUtils.getUserName(userId);
        String auditTableName = MSPUtil.getAuditTableName();
        // Roles listed in this system property may not fetch passwords through the REST api
        String blockedRoleProperty = PasstrixliteUtil.getSystemProperty("api.restapi.password_access.block_for_roles");
        if (blockedRoleProperty != null) {
            // The set compares case-insensitively, but entries are not trimmed. For example,
            // "Admin, Auditor" blocks "admin" but holds " Auditor" with a leading space.
            Set<String> treeSet = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            Collections.addAll(treeSet, blockedRoleProperty.split(","));
            String roleDisplayName = PMPUserUtil.getUserRoleDisplayName(userId);
            if (treeSet.contains(roleDisplayName)) {
                message = PMPAPIConstants.USER_NOT_PERMITTED;
                // A blocked attempt is written to the audit table before the denial is returned.
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"), null, auditTableName, 3);
                // The blocked-role denial is always sent as JSON, regardless of outputFormat.
                return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
            }
        }

        // The password id is looked up only after the role block, so blocked users trigger no
        // password lookup.
        Long passwdId = PersistenceHandler.getPasswordId(accId);
        message = PMPAPIConstants.PASSWORD_SUCCESS_MESSAGE;
        if (passwdId != null) {
            // These ids are set after the input is merged, so client-supplied values for these
            // keys are replaced by the path and session values.
            detailsProp.setProperty("LOGGEDINUSERID", (String) request.getAttribute("LOGGEDINUSERID"));
            detailsProp.setProperty("PASSWDID", passwdId.toString());
            detailsProp.setProperty("ACCOUNTID", accId.toString());
            detailsProp.setProperty("RESOURCEID", resId.toString());
            // APP_NAME is taken from a request attribute here, not from the header as in
            // getResources.
            if (request.getAttribute("APP_NAME") != null) {
                detailsProp.setProperty("APP_NAME", (String) request.getAttribute("APP_NAME"));
            }

            // The optional requestFrom header is forwarded as REQUESTFROM only when present.
            String reqFrom = request.getHeader("requestFrom");
            if (reqFrom != null) {
                detailsProp.setProperty("REQUESTFROM", reqFrom);
            }
            outputDataHash = PMPAPIPasswordUtil.getInstance().getAccountPasswordMap(detailsProp, request);
            String password = (String) outputDataHash.get("PASSWORD");
            // The PASSWORD entry may hold one of these exact marker strings instead of a password.
            // Each marker maps to its own message and is checked before the map is returned as a
            // success.
            if ("REASON REQUIRED".equals(password)) {
                message = PMPAPIConstants.PASSWORD_REASON_MESSAGE;
                return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
            } else if ("TICKET ID REQUIRED".equals(password)) {
                message = PMPAPIConstants.PASSWORD_HELPDESK_REQUEST_ID_MESSAGE;
                return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
            } else if ("TICKET ID CORRECT REQUIRED".equals(password)) {
                message = PMPAPIConstants.PASSWORD_HELPDESK_REQUEST_ID_CORRECT_MESSAGE;
                return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
            } else if ("ACCESS DENIED".equals(password)) {
                // A plain access denial uses the same "not permitted - not found" wording as the
                // other endpoints.
                message = PMPAPIConstants.USER_NOT_PERMITTED + " - " + I18NUserUtil.getMsg("java.PMPAPIConstants.Resource_Not_Found");
                return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
            } else if ("ACCESS DENIED HELPDESK".equals(password)) {
                message = PMPAPIConstants.USER_NOT_PERMITTED_HELPDESK;
                return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
            } else if ("ACCESS DENIED HELPDESK_ADMIN".equals(password)) {
                message = PMPAPIConstants.USER_NOT_PERMITTED_HELPDESK_ADMIN;
                return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
            } else if (outputDataHash != null) {
                if (isJson) {
                    return PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, outputDataHash, requestUrl, message);
                } else {
                    return PMPAPIUtil.getInstance().getXMLForMultipleRequests(operationName, outputDataHash, requestUrl, message);
                }
            } else {
                message = PMPAPIConstants.PASSWORD_FAILURE_MESSAGE;
                return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
            }
        } else {
            // An account with no password id is reported as resource not found.
            message = PMPAPIConstants.RESOURCENOTFOUND_MESSAGE;
            return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
        }
    }
}
