/*
 * Exposes resource and account operations as JAX-RS handlers under the outputformat path segment,
 * each returning either a formatted string or a Response. Most handlers follow one pattern: read
 * the caller from the LOGGEDINUSERID request attribute, parse the optional INPUT_DATA JSON and
 * turn its Details section into Properties, check feature roles and per-resource or per-account
 * access, then pass the work to utility classes and wrap the result through PMPAPIUtil,
 * PMPAPIJSONUtil or JSONOutputUtils. Handlers that change data refuse to run when ClientUtil
 * reports a slave server, and many refusals are written to the user or resource audit through
 * PersistenceHandler. The only state the methods share is the injected request, so every handler
 * depends on it being set before the call.
 */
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
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import java.util.HashMap;
import java.util.Hashtable;
import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.PUT;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.user.util.UserUtil;
import java.util.logging.Level;
import javax.ws.rs.POST;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.restapi.utils.PMPAPIAccountUtil;
import com.adventnet.passtrix.restapi.utils.RestAPIUtils;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.utils.LandingServerUtils;
import javax.ws.rs.DELETE;
import javax.ws.rs.core.Response;
import java.io.InputStream;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;
import com.adventnet.passtrix.UserDefinedFields;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import javax.ws.rs.Produces;
import com.adventnet.passtrix.discovery.AMPConnector;
import java.util.LinkedHashMap;
import javax.ws.rs.DefaultValue;
import com.adventnet.passtrix.tasks.PasswordAccessAdminReminder;
import com.adventnet.passtrix.tasks.VoidPasswordRequest;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.net.URLDecoder;
import com.adventnet.passtrix.restapi.utils.PMPAPIResourceUtil;
import com.adventnet.passtrix.utils.UserSharingUtil;
import com.adventnet.passtrix.utils.BulkSyncDetailsUtil;
import java.util.HashSet;
import java.util.Locale;
import org.json.JSONArray;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.resourcetype.ResourceTypeUtil;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response.ResponseBuilder;
import com.adventnet.passtrix.restapi.resources.ResourceAPIUtils;
import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.integrations.me.SDPODIntegrationUtil;
import com.adventnet.passtrix.restapi.utils.accounts.AccessControlAPIUtils;
import com.adventnet.passtrix.utils.AuthKeyLoginUtil;








/**
 * REST endpoints for resources: field details, sharing, associated remote apps,
 * shared accounts and HTTPS gateway connections.
 */


@Path("/{outputformat}/v1/resources")
public class Resources {

    /**
     * Shared by the whole class; handlers that catch exceptions log them here before turning them
     * into error responses instead of rethrowing, so the log is the only place the cause survives.
     */
    private static Logger logger = Logger.getLogger(Resources.class.getName());

    /**
     * Injected by JAX-RS for the current call. Handlers read the caller's id from its
     * LOGGEDINUSERID attribute, expected as a decimal string; where that attribute is parsed with
     * Long.parseLong, a missing attribute throws NumberFormatException before any work is done.
     */
    @Context
    HttpServletRequest request;

    /**
     * To set the request of the REST api call
     *
     * @param request - the current request
     */
    public void setRequest(HttpServletRequest request) {
        // Lets code outside the container supply the request that the handlers read; it has to be
        // set before any handler runs, because the handlers dereference this field without a null
        // check.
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
        // Labels the responses built from the resource map; the view-type and AutoLogon refusals
        // use GET_RESOURCES as their label and a parse failure uses INPUT_FORMAT_ERROR instead.
        String operationName = "GET RESOURCES";
        // Stays empty; it is only passed through to the JSON builder as the request URL of a
        // successful response.
        String requestUrl = "";
        Properties detailsProp = new Properties();
        // Never assigned here, so getAsProperties always receives a null XML element and reads the
        // JSON object alone; the same holds in every other handler of this class that declares
        // inputXML.
        Element inputXML = null;
        JSONObject jsonObj = null;
        // INPUT_DATA is optional for this read; when it is absent the handler runs with empty
        // properties, so each key lookup below returns null and the defaults apply.
        if (inputData != null) {
            try {
                jsonObj = new JSONObject(inputData.trim());
            } catch (Exception ex) {
                // A malformed body ends the call here with the generic input-format error, always
                // rendered as JSON because the first argument is true, whatever the outputformat
                // segment says.
                return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
            }
        }
        if (jsonObj != null || inputXML != null) {
            // Builds the property set from the parsed object, passing Details as the section name;
            // the keys read below, such as VIEWTYPE, come from that section.
            detailsProp = PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details");
        }
        Map outputDataHash = null;
        // A missing or empty VIEWTYPE is replaced with ALLMYPASSWORD, both in the properties
        // handed on and in the local copy, so the view check that follows only ever sees an
        // explicit non-empty value or the default.
        String viewType = detailsProp.getProperty("VIEWTYPE");
        if (viewType == null || ("").equals(viewType)) {
            detailsProp.setProperty("VIEWTYPE", "ALLMYPASSWORD");
            viewType = "ALLMYPASSWORD";
        }
        String message = PMPAPIConstants.RESOURCE_SUCCESS_MESSAGE;
        // Only six view types are accepted, compared without regard to case. For example
        // 'favouritepassword' passes, while 'SHAREDPASSWORD' returns RESOURCE_FAILURE_MESSAGE2
        // before any lookup is made.
        if (viewType != null && !("ALLMYPASSWORD").equalsIgnoreCase(viewType) && !("FAVOURITEPASSWORD").equalsIgnoreCase(viewType) && !("RECENTLYACCESSEDPASSWORD").equalsIgnoreCase(viewType) && !("RECENTPASSWORD").equalsIgnoreCase(viewType) && !("WINDOWSRDPPASSWORD").equalsIgnoreCase(viewType) && !("LINUXSSHPASSWORD").equalsIgnoreCase(viewType)) {
            message = PMPAPIConstants.RESOURCE_FAILURE_MESSAGE2;
            return PMPAPIUtil.getInstance().getResponse(true, "GET_RESOURCES", message, false);
        }
        // The two remote-logon views additionally require the AutoLogon feature role; the four
        // plain password views need no role check at this point.
        if (viewType != null && (viewType.equalsIgnoreCase("WINDOWSRDPPASSWORD") || viewType.equalsIgnoreCase("LINUXSSHPASSWORD"))) {
            if(!PMPUserUtil.isUserWithFeatureRole(Long.parseLong((String) request.getAttribute("LOGGEDINUSERID")),Roles.FeatureRole.get("AutoLogon").roleName)){
                message = PMPAPIConstants.USER_NOT_PERMITTED;
                return PMPAPIUtil.getInstance().getResponse(true, "GET_RESOURCES", message, false);
            }
        }
        // Written after getAsProperties, so the authenticated request attribute overwrites any
        // LOGGEDINUSERID a client put into Details; the map below is always built for the real
        // caller.
        detailsProp.setProperty("LOGGEDINUSERID", (String) request.getAttribute("LOGGEDINUSERID"));
        // The client type is derived from the request and stored as a string, because Properties
        // values are read back with getProperty.
        detailsProp.setProperty("clientType", String.valueOf(PMPAPIUtil.getClientType(request)));
        // The APP_NAME header is copied only when non-empty, so downstream code sees the key as
        // absent rather than blank.
        String appname = request.getHeader("APP_NAME");
        if (StringUtils.isNotEmpty(appname)) {
            detailsProp.setProperty("APP_NAME", appname);
        }
        try {
            // Builds the resource map for the caller from the view type and the other properties;
            // the false flag is passed as given. A null map means nothing could be produced and is
            // answered with RESOURCE_FAILURE_MESSAGE.
            outputDataHash = PMPAPIPasswordUtil.getInstance().getResourceMap(detailsProp, Long.valueOf(detailsProp.getProperty("LOGGEDINUSERID")), false);
            if (outputDataHash == null) {
                message = PMPAPIConstants.RESOURCE_FAILURE_MESSAGE;
                return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
            }

            // The map can report its own failure through a status entry. A missing status reads as
            // Success through getOrDefault, so only an explicit Failed takes this branch, and the
            // map's message and statusCode entries become the error response.
            if ("Failed".equals(outputDataHash.getOrDefault("status", "Success"))) {
                return PMPAPIUtil.getInstance().getResponse(true, operationName, (String) outputDataHash.get("message"), false, (Integer) outputDataHash.get("statusCode"));
            } else {
                // The outputformat segment is not consulted; a successful body is always built by
                // the JSON helper, which walks the entries of the map.
                return PMPAPIJSONUtil.getInstance().iterateAndGetJSONResponse(operationName, outputDataHash, requestUrl, message);
            }
        } catch (PMPAPIException pmpapiex) {
            // Lookup errors raised as PMPAPIException are reported with the exception's own
            // message and error code instead of propagating to the container.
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
        // Labels the map-based responses; the view-type failure uses GET_RESOURCES and a parse
        // failure uses INPUT_FORMAT_ERROR.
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
        // Unlike getResources, the view type is validated before the default is applied, so an
        // absent VIEWTYPE passes this test, while an empty string fails it because it equals none
        // of the six accepted names.
        if (viewType != null && !("ALLMYPASSWORD").equalsIgnoreCase(viewType) && !("FAVOURITEPASSWORD").equalsIgnoreCase(viewType) && !("RECENTLYACCESSEDPASSWORD").equalsIgnoreCase(viewType) && !("RECENTPASSWORD").equalsIgnoreCase(viewType) && !("WINDOWSRDPPASSWORD").equalsIgnoreCase(viewType) && !("LINUXSSHPASSWORD").equalsIgnoreCase(viewType)) {
            return PMPAPIUtil.getInstance().getResponse(true, "GET_RESOURCES", I18NUserUtil.getMsg("java.PMPAPIConstants.Failed_fetch_account_viewtype"), false);
        }
        // An absent VIEWTYPE defaults to ALLMYPASSWORD here, after the check, so the account list
        // is built for the full password view.
        if (viewType == null || ("").equals(viewType)) {
            detailsProp.setProperty("VIEWTYPE", "ALLMYPASSWORD");
        }
        // Caller id, the path's resource id and the client type are written after parsing, so they
        // override any same-named keys sent in Details.
        detailsProp.setProperty("LOGGEDINUSERID", (String) request.getAttribute("LOGGEDINUSERID"));
        detailsProp.setProperty("RESOURCEID", resId.toString());
        detailsProp.setProperty("clientType", String.valueOf(PMPAPIUtil.getClientType(request)));
        try {
            // Collects the accounts of the given resource that the caller can see in the chosen
            // view.
            outputDataHash = PMPAPIPasswordUtil.getInstance().getResourceAccountListMap(detailsProp);
            String message = PMPAPIConstants.RESOURCEDETAILS_SUCCESS_MESSAGE;
            // A non-empty map is the success case and is always rendered as JSON.
            if (outputDataHash != null && outputDataHash.size() != 0) {
                return PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, outputDataHash, requestUrl, message);
            } else {
                if ("Failed".equals(outputDataHash.getOrDefault("status", "Success"))) {
                    return PMPAPIUtil.getInstance().getResponse(true, operationName, (String) outputDataHash.get("message"), false, (Integer) outputDataHash.get("statusCode"));
                } else if (outputDataHash != null) {
                    // An empty map has no status entry, so it passes the Failed test and is
                    // reported as not permitted or resource not found; a missing resource and one
                    // the caller cannot see get the same text.
                    message = PMPAPIConstants.USER_NOT_PERMITTED + " - " + I18NUserUtil.getMsg("java.PMPAPIConstants.Resource_Not_Found");
                } else {
                    message = PMPAPIConstants.RESOURCEDETAILS_FAILURE_MESSAGE;
                }
                return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
            }
        } catch (PMPAPIException pmpapiex) {
            // Lookup errors are reported with the exception's message and error code instead of
            // propagating.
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
        // The view is fixed to ALLMYPASSWORD whatever the client sent, and the caller and both
        // path ids override any values from Details.
        detailsProp.setProperty("VIEWTYPE", "ALLMYPASSWORD");
        detailsProp.setProperty("LOGGEDINUSERID", (String) request.getAttribute("LOGGEDINUSERID"));
        detailsProp.setProperty("RESOURCEID", resId.toString());
        detailsProp.setProperty("ACCOUNTID", accId.toString());
        // Only the exact lowercase segment json, after trimming, sets isJson; 'JSON' or 'xml'
        // leave it false, and the later responses are then built in the non-JSON form.
        boolean isJson = false;
        if (outputFormat.trim().equals("json")) {
            isJson = true;
        }
        // The account must belong to the resource in the path: if the resource's accounts are [7,
        // 8], account 9 is answered with RESOURCENOTFOUND_MESSAGE. When getResAccountIds returns
        // null the membership test is skipped.
        resAccountIds = PMPNotificationUtils.getResAccountIds(resId);
        if (!(resAccountIds == null || resAccountIds.contains(accId))) {
            return PMPAPIUtil.getInstance().getResponse(isJson, operationName, PMPAPIConstants.RESOURCENOTFOUND_MESSAGE, false);
        }
        // Details are only returned to the owner of the account's password; any other caller gets
        // the same not-permitted or not-found text used for a missing resource, so the response
        // does not reveal whether the account exists.
        Long passwdId = PersistenceHandler.getPasswordId(accId);
        Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
        boolean isOwner = PasswordUtils.isPasswordOwner(passwdId, userId);
        if (isOwner) {
            // Builds the attribute map from the properties assembled above, which carry the fixed
            // view, the caller and both ids.
            outputDataHash = PMPAPIPasswordUtil.getInstance().getAccountAttributeMap(detailsProp);
            String message = PMPAPIConstants.ACCOUNTDETAILS_SUCCESS_MESSAGE;
            // A non-empty map is rendered in the requested format: JSON through PMPAPIJSONUtil,
            // otherwise through the XML helper for multiple requests.
            if (outputDataHash != null && outputDataHash.size() != 0) {
                if (isJson) {
                    return PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, outputDataHash, requestUrl, message);
                } else {
                    return PMPAPIUtil.getInstance().getXMLForMultipleRequests(operationName, outputDataHash, requestUrl, message);
                }
            } else {
                // An empty map is treated like missing permission; only a null map gets the
                // generic ACCOUNTDETAILS_FAILURE_MESSAGE.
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
                return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
            }
        }
        if (jsonObj != null || inputXML != null) {
            detailsProp = PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details");
        }
        // isJson is true only for the exact trimmed segment json; it selects the format of every
        // later response except the blocked-role refusal, which is always JSON.
        boolean isJson = false;
        if (outputFormat.trim().equals("json")) {
            isJson = true;
        }
        // Same membership rule as for account details: a known account list that lacks accId ends
        // the call, and a null list lets it continue.
        resAccountIds = PMPNotificationUtils.getResAccountIds(resId);
        if (!(resAccountIds == null || resAccountIds.contains(accId))) {
            return PMPAPIUtil.getInstance().getResponse(isJson, operationName, PMPAPIConstants.RESOURCENOTFOUND_MESSAGE, false);
        }
        // Caller id, address, name and audit table are gathered before the role check, because the
        // refusal below is audited with them.
        Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
        String message = PMPAPIConstants.PASSWORD_REQUEST_SUCCESS;
        String ipAddress = ClientUtil.getRemoteHost(request);
        String userName = PMPUtils.getUserName(userId);
        String auditTableName = MSPUtil.getAuditTableName();
        // Roles listed in this system property may not fetch passwords through the REST api
        String blockedRoleProperty = PasstrixliteUtil.getSystemProperty("api.restapi.password_access.block_for_roles");
        if (blockedRoleProperty != null) {
            // The property holds comma-separated role display names; the TreeSet with
            // CASE_INSENSITIVE_ORDER makes the lookup ignore case, so 'Operator' in the property
            // blocks a user whose role shows as 'OPERATOR'. Names are not trimmed, so a space
            // after a comma becomes part of the next name.
            Set<String> treeSet = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            Collections.addAll(treeSet, blockedRoleProperty.split(","));
            String roleDisplayName = PMPUserUtil.getUserRoleDisplayName(userId);
            if (treeSet.contains(roleDisplayName)) {
                message = PMPAPIConstants.USER_NOT_PERMITTED;
                // The refusal goes to the user audit, not the resource audit, with the
                // not-applicable marker where a resource name would be.
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"), null, auditTableName, 3);
                return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
            }
        }

        // A null password id means the account has no password record and is reported as resource
        // not found.
        Long passwdId = PersistenceHandler.getPasswordId(accId);
        message = PMPAPIConstants.PASSWORD_SUCCESS_MESSAGE;
        if (passwdId != null) {
            // The ids are written after parsing, so the path values and the authenticated caller
            // override anything sent in Details.
            detailsProp.setProperty("LOGGEDINUSERID", (String) request.getAttribute("LOGGEDINUSERID"));
            detailsProp.setProperty("PASSWDID", passwdId.toString());
            detailsProp.setProperty("ACCOUNTID", accId.toString());
            detailsProp.setProperty("RESOURCEID", resId.toString());
            // APP_NAME here comes from a request attribute, not from a header as in getResources,
            // and is copied only when set.
            if (request.getAttribute("APP_NAME") != null) {
                detailsProp.setProperty("APP_NAME", (String) request.getAttribute("APP_NAME"));
            }

            // The requestFrom header is forwarded as REQUESTFROM when present.
            String reqFrom = request.getHeader("requestFrom");
            if (reqFrom != null) {
                detailsProp.setProperty("REQUESTFROM", reqFrom);
            }
            // The password helper signals refusals through sentinel strings in the PASSWORD entry
            // rather than exceptions; each sentinel is mapped to its own message in the chain
            // below, and any other value is treated as success and returned with the whole map.
            outputDataHash = PMPAPIPasswordUtil.getInstance().getAccountPasswordMap(detailsProp, request);
            String password = (String) outputDataHash.get("PASSWORD");
            // REASON REQUIRED maps to the reason prompt; the next two sentinels ask for a
            // help-desk ticket id and for a correctly formed one.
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
            message = PMPAPIConstants.RESOURCENOTFOUND_MESSAGE;
            return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
        }
    }

    @PUT
	@Consumes({ "application/x-www-form-urlencoded" })
	@Path("/{resourceid}/accounts/{accountid}/password")
	public String updateAccountPassword(@PathParam("outputformat") String outputFormat, @PathParam("resourceid") Long resId, @PathParam("accountid") Long accId, @FormParam("INPUT_DATA") String inputData) throws PMPAPIException, Exception {
		String operationName = "CHANGE PASSWORD";
		Properties detailsProp = new Properties();
		Element inputXML = null;
		JSONObject jsonObj = null;
		Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
		String userName = PMPUtils.getUserName(userId);
		String ipAddress = ClientUtil.getRemoteHost(request);
		// Starts as true so that a null or zero account id skips the account status lookup and
		// only the resource status decides.
		boolean stat = true;
		// checking the status of account
		if(null != accId && accId != 0L) {
			// getAccountStat takes the id as a string; false blocks the change in the same way as
			// a disabled resource.
			stat = PMPUtils.getAccountStat(String.valueOf(accId));
        }
		// checking the status of resource
		if(stat && !ResourceUtils.isResourceDisabled(resId)) {
			// Password changes are refused when isSlave or isMSSQLSlave is true, with the
			// operation-not-allowed response.
			boolean isSlave = ClientUtil.isSlave();
			boolean isMSSQLSlave = ClientUtil.isMSSQLSlave();
			if(!isSlave && !isMSSQLSlave) {
				if(inputData!=null){
					try {
						// XSS validation runs on the raw body before parsing and takes the
						// caller's name and address; a hit returns the harmful-content error, and
						// an exception from either step returns the input-format error.
						boolean isXssInput=PMPAPIUtil.getInstance().validateXSSInput(inputData, userName, ipAddress);
						if(isXssInput) {
							return PMPAPIUtil.getInstance().getResponse(true,PMPAPIConstants.INPUT_FORMAT_ERROR,AuditConstants.harmfulContentEntered,false);
						}
						jsonObj = new JSONObject(inputData.trim());
					} catch (Exception ex) {
						return PMPAPIUtil.getInstance().getResponse(true,PMPAPIConstants.INPUT_FORMAT_ERROR,PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE,false);
					}
				}
				if(jsonObj != null || inputXML != null) {
					detailsProp = PMPAPIUtil.getInstance().getAsProperties(true,jsonObj,inputXML,"Details");
				}
				String resetMode = detailsProp.getProperty("RESETTYPE");
				// Continues only when input was parsed and RESETTYPE is present and non-empty;
				// otherwise the handler falls through to the input-format error at the end, so
				// RESETTYPE is mandatory even for a local reset.
				if(jsonObj != null && resetMode != null && (resetMode == null || !resetMode.equals(""))) {
					// Resources of the OS type compared here cannot have passwords changed through
					// this API and get a dedicated failure message.
					String osType = PersistenceHandler.getOSType(resId);
					if("Kubernetes".equalsIgnoreCase(osType)) {
						String errorMessage = I18NUserUtil.getMsg("java.AuditConstants.Account_Modification_Failed") + " - " + I18NUserUtil.getMsg("java.admin.Integrations.Container_Platforms.Kubernetes_NO_API_Edit_Account");
						return PMPAPIUtil.getInstance().getResponse(true, operationName, errorMessage, false);
					}
					boolean isJson = false;
			    	if(outputFormat.trim().equals("json")) {
			    		isJson = true;
			    	}
			    	String message = PMPAPIConstants.PASSWORD_REQUEST_SUCCESS;
					String auditTableName = MSPUtil.getAuditTableName();
					// Same case-insensitive blocked-role rule as in getPassword, applied to
					// password changes as well, with the same user-audit entry on refusal.
					String blockedRoleProperty = PasstrixliteUtil.getSystemProperty("api.restapi.password_access.block_for_roles");
					if(blockedRoleProperty != null) {
						Set<String> treeSet = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
						Collections.addAll(treeSet, blockedRoleProperty.split(","));
						String roleDisplayName = PMPUserUtil.getUserRoleDisplayName(userId);
						if(treeSet.contains(roleDisplayName)) {
							message = PMPAPIConstants.USER_NOT_PERMITTED;
							PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"), null, auditTableName, 3);
							return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
						}
					}
					// A known account list that does not contain accId means the account is not on
					// this resource.
					ArrayList resAccountIds = PMPNotificationUtils.getResAccountIds(resId);
					if(resAccountIds != null && !resAccountIds.contains(accId)) {
						return PMPAPIUtil.getInstance().getResponse(isJson,operationName,PMPAPIConstants.RESOURCENOTFOUND_MESSAGE,false);
					}
					// Every reset needs the basic password-reset feature role; a refusal is
					// written to the resource audit with resource and account names, while the
					// response only says the user is not permitted.
					if(!PMPUserUtil.isUserWithFeatureRole(Long.parseLong((String) request.getAttribute("LOGGEDINUSERID")), Roles.FeatureRole.get("PasswordReset_Basic").roleName)) {
						message = I18NUtil.getMsg("java.role.user_do_not_have_enough_permission", new String[] {userName}) + " " + I18NUtil.getMsg("pmp.vct.emp.Operation_performed") + " : " + I18NUtil.getMsg("jsp.admin.GeneralSetting.Password_Reset");
						String accountName = PMPUtils.getAccountName(accId);
						String resourceName = PersistenceHandler.getResourceName(resId);
						PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.accessForbidden, message, null, null, auditTableName, 3);
						return PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.USER_NOT_PERMITTED, false);
					}
					// A RESETTYPE of exactly REMOTE, case-sensitive, also needs the remote-reset
					// role; any other non-empty value is treated as a local reset.
					if(resetMode != null && resetMode.equals("REMOTE")){
						if(!PMPUserUtil.isUserWithFeatureRole(Long.parseLong((String) request.getAttribute("LOGGEDINUSERID")), Roles.FeatureRole.get("PasswordReset_Remote").roleName)) {
							message = I18NUtil.getMsg("java.role.user_do_not_have_enough_permission", new String[] {userName}) + " " + I18NUtil.getMsg("pmp.vct.emp.Operation_performed") + " : " + I18NUtil.getMsg("jsp.advert.feature.Remote_Password_Reset");
							String accountName = PMPUtils.getAccountName(accId);
							String resourceName = PersistenceHandler.getResourceName(resId);
							PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.accessForbidden, message, null, null, auditTableName, 3);					
							return PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.USER_NOT_PERMITTED, false);
						}
					}

					// The password id decides existence: null is reported as resource not found.
					Long passwdId =  PersistenceHandler.getPasswordId(accId);
					message = PMPAPIConstants.PASSWORD_SUCCESS_MESSAGE;
					if(passwdId != null) {
						// The caller needs read-write access to the account itself, checked
						// through AuthorizationUtil, before the access-control state is looked at.
						boolean isPasswordChangeAllowed = AuthorizationUtil.isAccountAccessible(userId, "readwrite", accId);
						if(isPasswordChangeAllowed) {
							detailsProp.setProperty("LOGGEDINUSERID",(String) request.getAttribute("LOGGEDINUSERID"));
							detailsProp.setProperty("PASSWDID",passwdId.toString());
							detailsProp.setProperty("ACCOUNTID",accId.toString());
							detailsProp.setProperty("RESOURCEID",resId.toString());
							// The reset helpers work by resource and account names, so both are
							// looked up from the ids.
							Hashtable accountDetailsHash = PMPAPIPasswordUtil.getInstance().getAccountDetails(accId);
							Map resourceDetailsHash = PMPAPIPasswordUtil.getInstance().getResourceDetailsHash(resId);
							String accName = (String)accountDetailsHash.get("accountName");
							String sysName = (String)resourceDetailsHash.get("RESOURCE NAME");
							String newPassword = detailsProp.getProperty("NEWPASSWORD");
							String reason = detailsProp.getProperty("REASON");
							String resetType = detailsProp.getProperty("RESETTYPE");
							// isRemoteReset mirrors the earlier REMOTE test on the same property
							// and is handed to the reset helper.
							Boolean isRemoteReset = false;
							if(resetType != null && resetType.equals("REMOTE"))
							{
								isRemoteReset = true;
							}
							if(reason == null)
							{
								reason = PMPAPIConstants.PASSWORD_RESET_REASON_MESSAGE;
							}
							// The access-control state of the password for this caller decides
							// whether the change may go ahead; four states block it, each with its
							// own message, and every other state falls through to the reset.
							int status = AccessControlUtils.isChangePasswordAllowed(passwdId, userId);
			                //scenario .. a request has to be raised by the user
							if(status==AccessControlUtils.AccessControlState.RAISE_REQUEST.stateIndentificationNumber)
							{
								message = PMPAPIConstants.PASSWORD_RESET_FAILED_MESSAGE+" - "+I18NUserUtil.getMsg("jsp.resources.passwordreset.ChangePassword.Make_a_request_to_administrator");
								return PMPAPIUtil.getInstance().getResponse(isJson,operationName,message,false);
							}//scenario .. WAITING FOR APPROVAL
							else if(status==AccessControlUtils.AccessControlState.WAITING_FOR_APPROVAL.stateIndentificationNumber)
							{
								message = PMPAPIConstants.PASSWORD_RESET_FAILED_MESSAGE+" - "+I18NUserUtil.getMsg("jsp.resources.passwordreset.ChangePassword.Administrators_yet_to_approve_your");
								return PMPAPIUtil.getInstance().getResponse(isJson,operationName,message,false);
							}//scenario .. WAITING FOR CHECK OUT
							else if(status==AccessControlUtils.AccessControlState.CHECKOUT_PASSWORD.stateIndentificationNumber)
							{
								message = PMPAPIConstants.PASSWORD_RESET_FAILED_MESSAGE+" - "+I18NUserUtil.getMsg("jsp.resources.passwordreset.ChangePassword.You_are_yet_to_checkout");
								return PMPAPIUtil.getInstance().getResponse(isJson,operationName,message,false);
							}
							else if(status==AccessControlUtils.AccessControlState.PASSWORD_IS_ALREADY_IN_USE.stateIndentificationNumber){
								message = PMPAPIConstants.PASSWORD_RESET_FAILED_MESSAGE + " - " + I18NUserUtil.getMsg("jsp.resources.passwordreset.ChangePassword.Password_is_currently_being_used");
								return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
							}
							Map resultMap = new HashMap();
							// An absent or empty NEWPASSWORD selects the reset overload without a
							// password argument; otherwise the supplied value is passed, with
							// REASON and TICKETID read straight from Details in both calls.
							if(newPassword == null || newPassword.equals(""))
							{
								resultMap = PMPAPIUtils.reset(sysName,accName,detailsProp.getProperty("REASON"),userName,ipAddress,isRemoteReset,detailsProp.getProperty("TICKETID"));
							}
							else
							{
								resultMap = PMPAPIUtils.reset(sysName,accName,detailsProp.getProperty("NEWPASSWORD"),detailsProp.getProperty("REASON"),userName,ipAddress,isRemoteReset,detailsProp.getProperty("TICKETID"));
							}
							// resultCode 0 means success and the helper's message becomes the
							// success text; any other code prefixes that message with the
							// reset-failed text.
							if((Integer)resultMap.get("resultCode") != 0)
							{
								message = PMPAPIConstants.PASSWORD_RESET_FAILED_MESSAGE + " - " +(String)resultMap.get("message");
								return PMPAPIUtil.getInstance().getResponse(isJson,operationName,message,false);
							}else{
								message = (String)resultMap.get("message");
								return PMPAPIUtil.getInstance().getResponse(isJson,operationName,message,true);
							}						
						}else{
							// Without read-write access the response names the update as denied
							// rather than the account as missing.
							message = PMPAPIConstants.USER_NOT_PERMITTED + " - "+ I18NUserUtil.getMsg("java.PMPAPIConstants.Password_Update_Denied");
							return PMPAPIUtil.getInstance().getResponse(isJson,operationName,message,false);
						}
					}else{
						message = PMPAPIConstants.RESOURCENOTFOUND_MESSAGE;
						return PMPAPIUtil.getInstance().getResponse(isJson,operationName,message,false);
					}
				}else{
					// Reached when no input was sent or RESETTYPE is missing or empty.
					return PMPAPIUtil.getInstance().getResponse(true,PMPAPIConstants.INPUT_FORMAT_ERROR,PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE,false);
				}
			}else{
				return PMPAPIUtil.getInstance().getResponse(true,operationName,I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in"),false);
			}
		}else{
			String accountName = PMPUtils.getAccountName(accId);
			String resourceName = PersistenceHandler.getResourceName(resId);
			PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordChangeFailed, I18NUtil.getMsg("java.ChangePassword.Password_change_disabled"), null, null, 3);
			return I18NUserUtil.getMsg("java.ChangePassword.Operation_is_not_allowed_for_dormant_account");
		}
	}
    
   /**
     * addResource REST API call accepts the following parameters.
     * INPUT_DATA:{
     *            "operation":{
     *              "Details":{
                        "RESOURCENAME":"String",
                        "ACCOUNTNAME":"String",
                        "RESOURCETYPE":"String", [Optional] Required if RESOURCETYPEID is not passed
                        "RESOURCETYPEID":"String", [Optional] Required if RESOURCETYPE is not passed
                        "PASSWORD":"String", [Optional]
                        "NOTES":"String", //description [Optional]
                        "LOCATION":"String", [Optional]
                        "DNSNAME":"String", [Optional]
                        "RESOURCEURL":"String", [Optional]
                        "DEPARTMENT":"String", [Optional]
                        "DOMAINNAME":"String", [Optional]
                        "SAPSYSTEMID":"String", [Optional]
                        "SAPCLIENT":"String", [Optional]
                        "SAP_USER_TYPE":"String", [Optional]
                        "RESOURCEGROUPNAME":"String", [Optional]
                        "OWNERNAME":"String", [Optional]
                        "ENABLEPRIVATEKEY":String,
                        "RESOURCEDESCRIPTION":"String", //resourcedesc [Optional]
                        "RESOURCEPASSWORDPOLICY":"String", [Optional]
                        "RESOURCEPASSWORDPOLICYID":"String", [Optional]
                        "ACCOUNTPASSWORDPOLICY":"String", [Optional]
                        "ACCOUNTPASSWORDPOLICYID":"String", [Optional]
                        "RESOURCECUSTOMFIELD":
                         [
                            {
                                "FIELDNAME":"String",
                                "FIELDVALUE":"String"
                            }
                         ], [Optional]
                        "ACCOUNTCUSTOMFIELD":
                         [
                            {
                                "FIELDNAME":"String",
                                "FIELDVALUE":"String"
                            }
                         ] [Optional]
     *              }
     *            }
     * }
    */
    @POST
    @Consumes("application/x-www-form-urlencoded")
    public String createResource(@PathParam("outputformat") String outputFormat,
            @FormParam("INPUT_DATA") String inputData) throws PMPAPIException, Exception {
    	// Labels the responses of this handler except the input and URL errors, which use
    	// INPUT_FORMAT_ERROR as their label.
    	String operationName = "CREATE RESOURCE";
        Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
        String ipAddress = ClientUtil.getRemoteHost(request);
        // The requestFrom header and the client type are forwarded unchanged to the creation
        // helper.
        String requestFrom = request.getHeader("requestFrom");
        int clientType = PMPAPIUtil.getClientType(request);
        String userName = PMPUtils.getUserName(userId);
        Properties detailsProp = new Properties();
        Element inputXML = null;
        JSONObject jsonObj = null;
        boolean isSlave = ClientUtil.isSlave();
        boolean isMSSQLSlave = ClientUtil.isMSSQLSlave();
		// The whole creation runs only when neither isSlave nor isMSSQLSlave is true; otherwise
		// the operation-not-allowed response at the end is returned.
		if(!(isSlave || isMSSQLSlave))
		{
			if (inputData != null) {
				try {
					PMPAPIUtil.getInstance();
					// XSS validation precedes parsing; a detected pattern returns the
					// harmful-content error and a parse failure the input-format error.
					boolean isXssInput = PMPAPIUtil.validateXSSInput(inputData, userName, ipAddress);
					if (isXssInput) {
						return PMPAPIUtil.getInstance().getResponse(true,
								PMPAPIConstants.INPUT_FORMAT_ERROR, AuditConstants.harmfulContentEntered,
								false);
					}
					jsonObj = new JSONObject(inputData.trim());
				} catch (Exception ex) {
					return PMPAPIUtil.getInstance().getResponse(true,
							PMPAPIConstants.INPUT_FORMAT_ERROR,
							PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
				}
			}
	
			if (jsonObj != null || inputXML != null) {
				detailsProp = PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details");
			}
	
			// Unlike the read handlers, input is mandatory here: a missing INPUT_DATA returns the
			// input-format error.
			if (jsonObj == null) {
				return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR,
						PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
			}
			boolean isJson = false;
			if (outputFormat.trim().equals("json")) {
				isJson = true;
			}
			// Adding requires the Resource_Add feature role; without it the attempt is
			// user-audited as forbidden and refused after this block.
			if (PMPUserUtil.isUserWithFeatureRole(userId,
					Roles.FeatureRole.get("Resource_Add").roleName)) {
				// The caller id is written after parsing, overriding any value in Details.
				detailsProp.setProperty("LOGGEDINUSERID", (String) request.getAttribute("LOGGEDINUSERID"));
				String resourceName = detailsProp.getProperty("RESOURCENAME");
				String accName = detailsProp.getProperty("ACCOUNTNAME");

				String resType = detailsProp.getProperty("RESOURCETYPE");
				String resTypeId = detailsProp.getProperty("RESOURCETYPEID");
				// RESOURCETYPEID is a fallback used only when RESOURCETYPE is not valid and the id
				// is numeric; a failed lookup is logged and leaves resType as it was, so the later
				// type checks see the original value.
				if (!StringUtil.isValid(resType) && MSPUtil.isNumeric(resTypeId)) {
					try {
						resType = PMPUtils.getOSName(Long.valueOf(resTypeId));
					} catch (Exception exception) {
						logger.log(Level.SEVERE, "Invalid Resource type Id");
					}
				}
				String newPassword = detailsProp.getProperty("PASSWORD");
				String description = detailsProp.getProperty("NOTES");
				String location = detailsProp.getProperty("LOCATION");
				String dnsName = detailsProp.getProperty("DNSNAME");
				String resourceUrl = detailsProp.getProperty("RESOURCEURL");
				// A non-blank RESOURCEURL must match the pattern: scheme http, https, ftp or ftps
				// followed by ://, a host of word characters, dots and hyphens, then an optional
				// path from the listed characters. A bare host name without a scheme fails with
				// the URL mismatch error; a blank value skips the test.
				if (resourceUrl != null && !"".equals(resourceUrl.trim())) {
					if (!ClientUtil.validateInput(
							"^(ht|f)tp(s?)\\:\\/\\/[-.\\w]*(\\/?)([a-zA-Z0-9\\-\\.\\?\\,\\:\\'\\/\\\\\\+=&amp;%\\$#_@]*)?$",
							resourceUrl)) {
						return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR,
								AuditConstants.urlPatternMissmatch, false);
					}
				}
				// Resources of the OS type compared here cannot be created through this API.
				if("Kubernetes".equalsIgnoreCase(resType)) {
					String message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Resource_addition_failed") + " - "
							+ I18NUserUtil.getMsg("java.admin.Integrations.Container_Platforms.Kubernetes_NO_API_Resource");
					return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
				}
				String sapSystemId = detailsProp.getProperty("SAPSYSTEMID");
				String sapClient = detailsProp.getProperty("SAPCLIENT");
				String sap_user_type = detailsProp.getProperty("SAP_USER_TYPE");
				// The sync type of the requested resource type selects extra validation: for the
				// sync type compared here, SAPSYSTEMID and SAPCLIENT are mandatory and must pass
				// CheckValidSapresource together, and an optional SAP_USER_TYPE must be exactly
				// one of A, B, C, S or L, so 'A' passes and 'AB' or 'X' fail.
				String synctype = ResourceUtils.getSyncType(resType);
				if ("SAP".equalsIgnoreCase(synctype)) {
					if (sapSystemId == null) {
						String message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Resource_addition_failed") + " - "
								+ I18NUserUtil.getMsg("java.addresource.sapresource.mandatoryfieldSapIDerror");
						return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
					}
					if (sapClient == null) {
						String message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Resource_addition_failed") + " - "
								+ I18NUserUtil.getMsg("java.addresource.sapresource.mandatoryfieldSapClienterror");
						return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
					}
					if (!ResourceUtils.CheckValidSapresource(sapSystemId, sapClient)) {
						String message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Resource_addition_failed") + " - "
								+ I18NUserUtil.getMsg("java.addresource.sapresource.PatternMismatcherror");
						return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
					}
					if (MSPUtil.isValid(sap_user_type) && !(sap_user_type.matches("^(A|B|C|S|L)$"))) {
						String message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Resource_addition_failed") + " - "
								+ I18NUserUtil.getMsg("java.addresource.sapresource.sap_user_type_invalid");
						return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
					}
				}
				String dept = detailsProp.getProperty("DEPARTMENT");
				String resourceDesc = detailsProp.getProperty("RESOURCEDESCRIPTION");
				String resourceGroupName = detailsProp.getProperty("RESOURCEGROUPNAME");
				String domainName = detailsProp.getProperty("DOMAINNAME");
				String isPrivateKeyEnabled = detailsProp.getProperty("ENABLEPRIVATEKEY");
				String resPasswordPolicy = detailsProp.getProperty("RESOURCEPASSWORDPOLICY");
				String resPasswordPolicyId = detailsProp.getProperty("RESOURCEPASSWORDPOLICYID");
				// A numeric RESOURCEPASSWORDPOLICYID is turned into a policy name only when
				// RESOURCEPASSWORDPOLICY is not valid; an id with no matching policy leaves the
				// policy unset.
				if (!StringUtil.isValid(resPasswordPolicy) && MSPUtil.isNumeric(resPasswordPolicyId)) {
					String passwordPolicyName = PMPUtils.getPolicyName(Long.parseLong(resPasswordPolicyId));
					if (passwordPolicyName != null) {
						resPasswordPolicy = passwordPolicyName;
					}
				}
				String accPasswordPolicy = detailsProp.getProperty("ACCOUNTPASSWORDPOLICY");
				String accPasswordPolicyId = detailsProp.getProperty("ACCOUNTPASSWORDPOLICYID");
				// The account policy follows the same rule, but the looked-up name is assigned
				// directly, so an unknown id yields null and no account policy is stored.
				if (!StringUtil.isValid(accPasswordPolicy) && MSPUtil.isNumeric(accPasswordPolicyId)) {
					accPasswordPolicy = PMPUtils.getPolicyName(Long.parseLong(accPasswordPolicyId));
				}
				Long ownerId = null;
				boolean isOwnerTransfer = false;
				String ownerName = detailsProp.getProperty("OWNERNAME");
				// Custom fields are read from the raw Details object rather than the properties;
				// getJSONObject throws JSONException when operation or Details is missing, which
				// leaves the handler through its throws clause.
				JSONObject operationObj = jsonObj.getJSONObject("operation");
				JSONObject detailsObj = operationObj.getJSONObject("Details");
				Map resCustFieldMap = PMPAPIJSONUtil.getInstance().getMapFromJsonArray(detailsObj,
						"RESOURCECUSTOMFIELD");
				Map accountCustFieldMap = PMPAPIJSONUtil.getInstance().getMapFromJsonArray(detailsObj,
						"ACCOUNTCUSTOMFIELD");
				// Collects the optional values for the creation helper. DNSNAME and RESOURCEURL
				// are always present, as empty strings when not given; the other keys are added
				// only when supplied.
				HashMap additionalResDetails = new HashMap();
				if (location != null) {
					additionalResDetails.put("LOCATION", location);
				}
				if (dept != null) {
					additionalResDetails.put("DEPARTMENT", dept);
				}
				if (dnsName != null) {
					additionalResDetails.put("DNSNAME", dnsName);
				} else {
					additionalResDetails.put("DNSNAME", "");
				}
				if (domainName != null) {
					additionalResDetails.put("DOMAINNAME", domainName);
				}
				// SAPSYSTEMID and SAPCLIENT are stored only as a pair; one without the other is
				// not stored.
				if (sapSystemId != null && sapClient != null) {
					additionalResDetails.put("SAPSYSTEMID", sapSystemId);
					additionalResDetails.put("SAPCLIENT", sapClient);
				}
				if (null != sap_user_type) {
					additionalResDetails.put("SAP_USER_TYPE", sap_user_type);
				}
				if (resourceUrl != null) {
					additionalResDetails.put("RESOURCEURL", resourceUrl);
					// The four session-recording flags are stored only when StringUtil.isValid
					// accepts the URL. A flag sent in Details is stored as the string from the
					// input; a missing one gets the Boolean default, which is false, true, false
					// and false in the order written.
					if (StringUtil.isValid(resourceUrl)) {
						additionalResDetails.put("RECORD_CONFIGURED_RESOURCE_URL",
								detailsProp.getOrDefault("RECORD_CONFIGURED_RESOURCE_URL", false));
						additionalResDetails.put("DISABLE_TAB_DUPLICATION",
								detailsProp.getOrDefault("DISABLE_TAB_DUPLICATION", true));
	
						additionalResDetails.put("WEBSITE_SESSION_RECORDING",
								detailsProp.getOrDefault("WEBSITE_SESSION_RECORDING", false));
						additionalResDetails.put("GATEWAY_SESSION_RECORDING",
								detailsProp.getOrDefault("GATEWAY_SESSION_RECORDING", false));
	
					}
				} else {
					additionalResDetails.put("RESOURCEURL", "");
				}
				if (resourceDesc != null) {
					additionalResDetails.put("RESOURCEDESCRIPTION", resourceDesc);
				}
				// Empty custom-field maps are left out, so the helper sees no key at all rather
				// than an empty map.
				if (resCustFieldMap != null && resCustFieldMap.size() != 0) {
					additionalResDetails.put("RESOURCECUSTOMFIELD", resCustFieldMap);
				}
				if (accountCustFieldMap != null && accountCustFieldMap.size() != 0) {
					additionalResDetails.put("ACCOUNTCUSTOMFIELD", accountCustFieldMap);
				}
				if (isPrivateKeyEnabled != null) {
					additionalResDetails.put("ISPRIVATEKEYENABLED", isPrivateKeyEnabled);
				}
				if (resPasswordPolicy != null) {
					additionalResDetails.put("RESOURCEPASSWORDPOLICY", resPasswordPolicy);
				}
				if (accPasswordPolicy != null) {
					additionalResDetails.put("ACCOUNTPASSWORDPOLICY", accPasswordPolicy);
				}
				// Naming an owner lets the caller create the resource for someone else: the
				// caller's REST API details must carry ALLOWADDRESFOROTHERUSERS, the owner name
				// must resolve to a non-zero user id, and that owner must hold Resource_Add. A
				// blank owner name is ignored.
				if (ownerName != null && !ownerName.trim().equals("")) {
					HashMap restAPIDetail = UserUtil.getRestAPIDetailsOfUser(userId);
					boolean allowedToAddResOfOtherUsers = (Boolean) restAPIDetail
							.getOrDefault("ALLOWADDRESFOROTHERUSERS", false);
					if (!allowedToAddResOfOtherUsers) {
						String message = PMPAPIConstants.USER_NOT_PERMITTED + " - "
								+ I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
						PersistenceHandler.userAudit(
								I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName,
								ipAddress, AuditConstants.accessForbidden, I18NUtil
										.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
						return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
					}
					ownerId = PersistenceHandler.getUserId(ownerName);
					if (ownerId == null || ownerId.equals(new Long(0L))) {
						String message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Resource_addition_failed") + " - "
								+ I18NUserUtil.getMsg("java.AddResourceAction.No_Owner_Exists", ownerName);
						return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
					}
					if (!PMPUserUtil.isUserWithFeatureRole(ownerId,
							Roles.FeatureRole.get("Resource_Add").roleName)) {
						String message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Resource_addition_failed") + " - "
								+ I18NUserUtil.getMsg("java.AddResourceAction.No_Owner_Exists_Action", ownerName);
						return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
					}
				}
				// From here on userId and userName refer to the owner when one was named: the
				// OWNERNAMEUSERID request attribute carries the owner id downstream, APIUSERNAME
				// keeps the caller's name for audit text, and loggedInUserId keeps the caller for
				// the resource-group step.
				Long loggedInUserId = userId;
				if (ownerId != null) {
					request.setAttribute("OWNERNAMEUSERID", ownerId);
					additionalResDetails.put("APIUSERNAME", userName);
					isOwnerTransfer = true;
					userName = ownerName;
					userId = ownerId;
				}
	
				Map resultMap = new HashMap();
				// An existing name is not an error by itself: the call then adds an account to it,
				// which is allowed only when getAccountStatus accepts the account name, the stored
				// OS type equals the requested one exactly, and the effective user has complete
				// access to that resource.
				boolean isResourceExists = PersistenceHandler.isResourceExists(resourceName);
				if (resourceName != null && !"".equals(resourceName.trim())) {
					if (isResourceExists) {
						boolean isAccountValid = PersistenceHandler.getAccountStatus(resourceName, accName);
						if (!isAccountValid || !resType.equals(PersistenceHandler.getOSType(resourceName)) || !AuthorizationUtil
								.isResourceAccessible(userId, "complete", PersistenceHandler.getResourceId(resourceName, null))) {
							String message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Resource_addition_failed") + " - "
									+ I18NUserUtil.getMsg("java.AddResourceAction.Resource_already_Exists");
							return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
						}
					}
				}
				// A missing or empty PASSWORD is passed as an empty string; both calls otherwise
				// hand the same arguments to the helper.
				if (newPassword != null && !newPassword.equals("")) {
					resultMap = PMPAPIUtils.createResource(resourceName, resType, accName, newPassword, description,
							userName, ipAddress, additionalResDetails, requestFrom, clientType);
				} else {
					resultMap = PMPAPIUtils.createResource(resourceName, resType, accName, "", description, userName,
							ipAddress, additionalResDetails, requestFrom, clientType);
				}
				String message = PMPAPIConstants.PASSWORD_SUCCESS_MESSAGE;
				// A non-zero resultCode means failure. For an owner transfer the owner's audit
				// name and login name are appended, then userName is switched back to the caller,
				// whose name is appended too; the failure is resource-audited under the caller's
				// name either way.
				if ((Integer) resultMap.get("resultCode") != 0) {
					message = PMPAPIConstants.RESOURCE_ADDITION_FAILED_MESSAGE + " - " + (String) resultMap.get("message");
					if (isOwnerTransfer) {
						message = message + " " + I18NUtil.getMsg("to") + " " + PMPUtils.getUserAuditName(userName) + "("
								+ I18NUtil.getMsg("java.GeneralTransformer.Login_name_") + userName + ")";
						userName = (String) additionalResDetails.get("APIUSERNAME");
						message = message + " " + I18NUtil.getMsg("java.PMPAPIUtils.Added_through_API_user") + " "
								+ PMPUtils.getUserAuditName(userName) + "(" + userName + ")";
					}
					PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress,
							AuditConstants.resourceAdditionFailed, message);
					return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
				}
				// The success message gets the same owner and caller suffix as the failure
				// message, and userName ends up as the caller again.
				message = (String) resultMap.get("message");
				if (isOwnerTransfer) {
					message = message + " " + I18NUtil.getMsg("to") + " " + PMPUtils.getUserAuditName(userName) + "("
							+ I18NUtil.getMsg("java.GeneralTransformer.Login_name_") + userName + ")";
					userName = (String) additionalResDetails.get("APIUSERNAME");
					message = message + " " + I18NUtil.getMsg("java.PMPAPIUtils.Added_through_API_user") + " "
							+ PMPUtils.getUserAuditName(userName) + "(" + userName + ")";
				}
				// For a newly created resource the message adds a sentence about the account added
				// to it; adding to an existing resource skips it.
				if (!isResourceExists) {
					message = message + ". " + I18NUserUtil.getMsg("java.PMPAPIutils.Resource_User_Account_Addition",
							accName, resourceName);
				}
				// When the PICKINDIVIDUALLY configuration equals criteria, static resource groups
				// are not used and RESOURCEGROUPNAME is ignored.
				boolean isStaticGroupAllowed = true;
				String isPickIndividually = PMPUtils.getConfiguration("PICKINDIVIDUALLY");
				if (isPickIndividually != null && "criteria".equals(isPickIndividually)) {
					isStaticGroupAllowed = false;
				}
				if (isStaticGroupAllowed && resourceGroupName != null && !"".equals(resourceGroupName)) {
					String retStr = null;
					// Adding this resource and account to specified Resource Group to which current
					// user has access to.
					retStr = PMPAPIUtils.addResourceToStaticResourceGroup(resourceName, userId, resourceGroupName,
							userName, ipAddress, loggedInUserId);
					// The resource exists at this point, so these two results only fail the group
					// step; any other result, including null, appends the group sentence to the
					// success message.
					if (retStr != null) {
						if ("GROUP_ALREADY_EXISTS".equals(retStr)) {
							message = PMPAPIConstants.CREATE_RESOURCE_RESOURCEGROUP_ADDITION_FAILURE_MESSAGE;
							return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
						} else if ("UNAUTHORIZED".equals(retStr)) {
							message = AuditConstants.getI18NMsg("java.api.resources.create.resourcegroup_add_failure_role");
							return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
						}
					}
					message = message + ". " + I18NUserUtil
							.getMsg("java.UserSharingUtil.addResourceToResourceGroup.ResourceAddedSuccessfully",
									resourceGroupName);
				}
				// When the helper returns the new resource id, the response carries it and the
				// account id if present, with resourceUrl passed as the URL argument; otherwise
				// only the message is returned.
				if (resultMap.containsKey("resourceId") && resultMap.get("resourceId") != null) {
					HashMap resourceIdDetailMap = new HashMap();
					resourceIdDetailMap.put("resourceId", resultMap.get("resourceId"));
					if (resultMap.containsKey("ACCOUNTID")) {
						resourceIdDetailMap.put("ACCOUNTID", resultMap.get("ACCOUNTID"));
					}
					return PMPAPIUtil.getInstance().getResponse(isJson, operationName, resourceIdDetailMap, resourceUrl,
							message);
				}
				return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, true);
			}
			String message = PMPAPIConstants.USER_NOT_PERMITTED + " - "
					+ I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
			PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress,
					AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
			return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
		}
		else
		{
			return PMPAPIUtil.getInstance().getResponse(true, operationName, I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in"), false);
		} 
        
    }

    /**
     * This method returns Resource ID and Account ID of specified Resource name
     * and Account name.
     */
    @GET
    @Path("/resourcename/{resourcename}/accounts/accountname/{accountname}")
    public String getResourceIdAccountId(@PathParam("outputformat") String outputFormat, @PathParam("resourcename") String resName, @PathParam("accountname") String accName,
            @QueryParam("INPUT_DATA") String inputData) throws PMPAPIException, Exception {
        // Path-parameter form of the id lookup; the shared helper applies the ownership check.
        return getResIdAccId(inputData, outputFormat, resName, accName);
    }

    /**
     * Query-parameter form of the same lookup: RESOURCENAME and ACCOUNTNAME come from the query
     * string and end in the same helper.
     */
    @GET
    @Path("/getResourceIdAccountId")
    public String getResourceIdAndAccountId(@PathParam("outputformat") String outputFormat, @QueryParam("RESOURCENAME") String resName, @QueryParam("ACCOUNTNAME") String accName,
            @QueryParam("INPUT_DATA") String inputData) throws PMPAPIException, Exception {
        return getResIdAccId(inputData, outputFormat, resName, accName);
    }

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
        // isJson only shapes the response for a caller who is not the owner; the owner paths
        // always answer in JSON.
        boolean isJson = false;
        if (outputFormat.trim().equals("json")) {
            isJson = true;
        }
        if (jsonObj != null || inputXML != null) // No i18n
        {
            PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details"); // No i18n
        }
        Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));

        // Looks up both ids by name; the returned map also carries the password id that the
        // ownership test uses.
        Map outputDataHash = PMPAPIPasswordUtil.getInstance().getResourceAccountDetails(resName, accName);
        Long passwdId = (Long) outputDataHash.get("PASSWDID"); //No I18N
        boolean isOwner = PasswordUtils.isPasswordOwner(passwdId, userId);

        String message = PMPAPIConstants.RESOURCEACCOUNTNAME_SUCCESS_MESSAGE;
        if (isOwner) {
            // PASSWDID is removed before rendering, so the password id is not part of the output.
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
            // A caller who does not own the password gets the same not-permitted or not-found text
            // as for a missing pair.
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
        // The name is fetched first and serves as the existence check: null is answered with
        // resource not found once input has been handled.
        String resName = PersistenceHandler.getResourceName(resId);
        // Deletion is refused on slave servers before the input is read.
        if (ClientUtil.isSlave() || ClientUtil.isMSSQLSlave()) {
            return PMPAPIUtil.getInstance().getResponse(true, operationName, I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in"), false);
        }
        Long deleteType = 0L;
        JSONObject jsonObj = null;
        if (inputData != null) {
            try {
                jsonObj = new JSONObject(inputData.trim());
            } catch (Exception ex) {
                return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
            }
        }

        // The raw body is also checked for XSS patterns with the caller's name and address, then
        // parsed again; either failure ends the call.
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

        // A non-blank body must contain operation.Details, or getJSONObject throws; deleteType
        // comes from its optional deleteType string, with an empty string passed to getDeleteType
        // when the key is absent, leaving deleteType at whatever that helper returns.
        if (StringUtil.isValid(inputData)) {
            JSONObject operationObj = jsonObj.getJSONObject("operation");

            JSONObject detailsObj = operationObj.getJSONObject("Details");
            deleteType = PMPAPIUtils.getDeleteType(detailsObj.optString("deleteType", ""));
        }
        if (resName == null) {
            return PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.RESOURCENOTFOUND_MESSAGE, false);
        }
        // Ids of resources the caller manages or owns; the target has to be among them for any
        // deletion.
        ArrayList manageOwnedResourceIds = ResourceUtils.getManagedOwnedResourceIds(userId, request);
        boolean isForbiddenAccess = false;
        boolean isLandingServerResource = false;
        boolean isResourceUsedForPTA = false;
        boolean isDeleteSuccess = false;
        // deleteType 1 moves the resource to trash
        String message = 1L == deleteType.longValue() ? I18NUserUtil.getMsg("jsp.trashAction.resource_moved_to_trash") : I18NUserUtil.getMsg("java.DeleteResourceAction.Resources_deleted_successfully"); //No I18N
        // Trashing needs the ResourceTrash role and permanent deletion the Resource_Delete role,
        // chosen by the same deleteType test as the message.
        String role = 1L == deleteType.longValue() ? Roles.FeatureRole.get("ResourceTrash").roleName : Roles.FeatureRole.get("Resource_Delete").roleName;
        String auditTableName = MSPUtil.getAuditTableName();
        if (PMPUserUtil.isUserWithFeatureRole(userId, role)) {
            // All three usage checks run before any is tested; the refusals are then reported in
            // fixed order: no management right first, then use by settings, by a landing server,
            // and by PTA.
            isLandingServerResource = LandingServerUtils.isLandingServerResource(resId.longValue());
            isResourceUsedForPTA = PAMConnector.pamAccess.isResourceUsedForPTA(resId);
            HashMap isResourceUsedForSetting = ResourceUtils.isResourceUsedForSettings(resId);
            
            if (!manageOwnedResourceIds.contains(resId)) {
                isForbiddenAccess = true;
            }
            if (isForbiddenAccess) {
                message = PMPAPIConstants.RESOURCE_DELETION_FAILURE_REASON;
                return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
            } else if (isResourceUsedForSetting != null && !isResourceUsedForSetting.isEmpty()) {
                // A non-empty map from the settings check means the resource is in use; its
                // MESSAGE entry becomes the response text.
                message = (String) isResourceUsedForSetting.get("MESSAGE");
                return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false); //No I18N
            } else if (isLandingServerResource) {
                return PMPAPIUtil.getInstance().getResponse(true, operationName, I18NUserUtil.getMsg("jsp.xmlhttp.AjaxResponse.Resource(s)_used_by_landing_server"), false); //No I18N
            } else if (isResourceUsedForPTA) {
                return PMPAPIUtil.getInstance().getResponse(true, operationName, I18NUserUtil.getMsg("jsp.xmlhttp.AjaxResponse.Resource(s)_used_by_PTA.api.failure"), false); //No I18N
            } else {
                // Deletes a one-element id array with the caller's address and name, passing the
                // flag, number and deleteType as given.
                isDeleteSuccess = PersistenceHandler.deleteResource(new Long[]{resId}, ipAddress, loginUser, true, 3, deleteType);
                if (!isDeleteSuccess) {
                    message = PMPAPIConstants.RESOURCEDELETION_FAILURE_MESSAGE;
                }
                // The success flag of the response is the deletion result, and the message
                // switches to RESOURCEDELETION_FAILURE_MESSAGE when it is false.
                return PMPAPIUtil.getInstance().getResponse(true, operationName, message, isDeleteSuccess);
            }
        } else {
            message = PMPAPIConstants.USER_NOT_PERMITTED + " - " + I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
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

        if (jsonObj != null || inputXML != null) // No i18n
        {
            detailsProp = PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details"); // No i18n
        }

        // VIEWTYPE is forced to ALLMYPASSWORD whatever the client sent, so the view check that
        // follows always passes.
        detailsProp.setProperty("VIEWTYPE", "ALLMYPASSWORD");
        //Get List of resource
        String message = PMPAPIConstants.RESOURCE_SUCCESS_MESSAGE;
        String viewType = detailsProp.getProperty("VIEWTYPE");
        if (viewType != null && !viewType.equalsIgnoreCase("ALLMYPASSWORD") && !viewType.equalsIgnoreCase("FAVOURITEPASSWORD") && !viewType.equalsIgnoreCase("RECENTLYACCESSEDPASSWORD") && !viewType.equalsIgnoreCase("RECENTPASSWORD")) {
            message = PMPAPIConstants.RESOURCE_FAILURE_MESSAGE2;
            return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
        }
        detailsProp.setProperty("LOGGEDINUSERID", (String) request.getAttribute("LOGGEDINUSERID")); // No i18n
        // Collects the resource URLs the caller can see; as in getResources, the map can carry
        // status Failed with a message and a statusCode, here unboxed to int.
        Map outputDataHash = PMPAPIPasswordUtil.getInstance().getAllResourceURL(detailsProp);
        if ("Failed".equals(outputDataHash.getOrDefault("status", "Success"))) { //No I18N
            return PMPAPIUtil.getInstance().getResponse(true, operationName, (String) outputDataHash.get("message"), false, (int) outputDataHash.get("statusCode")); //No I18N
        }
        
        if (outputDataHash != null) {
            // Any map that did not fail is rendered as JSON by walking its entries.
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
        String message = PMPAPIConstants.ADD_ACCOUNTS_FAILURE;
        try {      
            // All inputs are packed into one JSON object that both the pre-validation and the
            // account helper read: caller id and name, address, the raw input, client type, the
            // UserAccount_Add role to check, the resource id, and a flag that forbids the call on
            // slave servers.
            JSONObject requestParams = new JSONObject();
            Long loggedInUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID")); //No I18N 
            String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
            String ipAddress = ClientUtil.getRemoteHost(request);            
            int client = PMPAPIUtil.getClientType(request);
            // The request-based client type is refined with the requestFrom header before it is
            // stored.
            int clientType=PMPAPIUtil.getClientType(client,request.getHeader("requestFrom"));
            
            requestParams.put("LOGGEDINUSERID", loggedInUserId);
            requestParams.put("loggedInUserName", loggedInUserName);
            requestParams.put("ipAddress", ipAddress);
            requestParams.put("inputData", inputData);
            requestParams.put("clientType", clientType);
            requestParams.put("featureRoleName", "UserAccount_Add");
            requestParams.put("resourceId", resId);
            requestParams.put("isOperationAllowedInSlave", false); //No I18N
            JSONObject result = RestAPIUtils.preValidationChecks(requestParams);
            
            // When pre-validation fails, its result already holds the error, and JSONOutputUtils
            // turns it into the response.
            if (!result.getBoolean("status")) {
                return JSONOutputUtils.getResponse(result, operationName);
            }
            // The raw INPUT_DATA travels inside requestParams; parsing and account creation happen
            // in the helper, which also receives the request.
            result = PMPAPIAccountUtil.addAaccountAPIAction(requestParams,request);
            return JSONOutputUtils.getResponse(result, operationName);
        } catch (Exception exception) {
            // Any exception becomes a 500 response with ADD_ACCOUNTS_FAILURE and code 50000; the
            // cause is only logged at FINER.
            logger.log(Level.FINER, "Exception occurred in add accounts: ", exception);
            String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 50000);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
        }

    }

    @POST
    @Consumes("multipart/form-data")
    public String createResource(@PathParam("outputformat") String outputFormat, @FormDataParam("INPUT_DATA") String inputData, @FormDataParam("file") InputStream uploadedInputStream, @FormDataParam("file") FormDataContentDisposition fileDetail) throws PMPAPIException, Exception {
        String operationName = "CREATE RESOURCE";
		Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));//Login user ID
		// A second copy of the caller id, kept because userId is switched to the owner later; it
		// is passed to the resource-group step.
		Long loggedinuserid = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));//Similar to userid
		String ipAddress = ClientUtil.getRemoteHost(request);//Client's IP address
		String requestFrom = request.getHeader("requestFrom");//Request from source name
		String message = "";//Success or Failure message
		int clientType = PMPAPIUtil.getClientType(request);
		JSONObject jsonObj = null;
		String userName = PMPUtils.getUserName(userId);
		Properties detailsProp = new Properties();

		Element inputXML = null;
		
		boolean isSlave = ClientUtil.isSlave();
		boolean isMSSQLSlave = ClientUtil.isMSSQLSlave();
		// The uploaded file's name from the content disposition; null when no file part was sent.
		String fileName=null;
		if(fileDetail != null){
			fileName = fileDetail.getFileName();
		}
		// Same flow as the form-encoded createResource with an uploaded file added; it reads fewer
		// keys, leaving out SAPSYSTEMID and SAPCLIENT, the password policies and the
		// session-recording flags.
		if(!isSlave && !isMSSQLSlave){
		if (inputData != null) {
			try {
				// XSS validation precedes parsing; a detected pattern returns the harmful-content
				// error and a parse failure the input-format error.
				boolean isXssInput = PMPAPIUtil.getInstance().validateXSSInput(inputData, userName, ipAddress);
				if (isXssInput) {
					return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, AuditConstants.harmfulContentEntered, false);
				}
				jsonObj = new JSONObject(inputData.trim());
			} catch (Exception ex) {
                return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
			}		
		}
		
		if((jsonObj != null)|| (inputXML != null)){
			 detailsProp = PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details");
		}
		// Input is mandatory; without it the input-format error is returned.
		if(jsonObj == null){
			return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
		}
			boolean isJson = false;
			if(outputFormat.trim().equals("json")){
				isJson = true;
			}

				// Adding requires Resource_Add; without it the attempt is user-audited and refused
				// after this block.
				if(PMPUserUtil.isUserWithFeatureRole(userId,Roles.FeatureRole.get("Resource_Add").roleName)){
					detailsProp.setProperty("LOGGEDINUSERID", (String) request.getAttribute("LOGGEDINUSERID"));

					String resourceName = detailsProp.getProperty("RESOURCENAME");
					String accName = detailsProp.getProperty("ACCOUNTNAME");
					String resType = detailsProp.getProperty("RESOURCETYPE");
					String resTypeId = detailsProp.getProperty("RESOURCETYPEID");

					// RESOURCETYPEID is used only when RESOURCETYPE is not valid and the id is
					// numeric; a failed lookup is logged and resType is left unchanged.
					if(!StringUtil.isValid(resType) && MSPUtil.isNumeric(resTypeId)) {
						try {
							resType = PMPUtils.getOSName(Long.valueOf(resTypeId));
						} catch(Exception exception) {
							logger.log(Level.SEVERE, "Invalid Resource type Id");
						}
					}
					String newPassword = detailsProp.getProperty("PASSWORD");
					String description = detailsProp.getProperty("NOTES");
					String location = detailsProp.getProperty("LOCATION");
					String dnsName = detailsProp.getProperty("DNSNAME");

					String resourceUrl = detailsProp.getProperty("RESOURCEURL");

					// A non-blank RESOURCEURL must match the same scheme-and-host pattern as in
					// the form-encoded variant; a blank value skips the test.
					if(resourceUrl != null && !"".equals(resourceUrl.trim())) {
						boolean isUrlValid = ClientUtil.validateInput("^(ht|f)tp(s?)\\:\\/\\/[-.\\w]*(\\/?)([a-zA-Z0-9\\-\\.\\?\\,\\:\\'\\/\\\\\\+=&amp;%\\$#_@]*)?$", resourceUrl);
						if(!isUrlValid) {
							return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, AuditConstants.urlPatternMissmatch, false);
						}
					}

					// Resources of the OS type compared here cannot be created through this API.
					if("Kubernetes".equalsIgnoreCase(resType)) {
						message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Resource_addition_failed") + " - "+ I18NUserUtil.getMsg("java.admin.Integrations.Container_Platforms.Kubernetes_NO_API_Resource");
						return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
					}

					String dept = detailsProp.getProperty("DEPARTMENT");
					String resourceDesc = detailsProp.getProperty("RESOURCEDESCRIPTION");
					String resourceGroupName = detailsProp.getProperty("RESOURCEGROUPNAME");
					String domainName = detailsProp.getProperty("DOMAINNAME");
					String isPrivateKeyEnabled = detailsProp.getProperty("ENABLEPRIVATEKEY");

					Long ownerId = null;
					boolean isOwnerTransfer = false;
					String ownerName = detailsProp.getProperty("OWNERNAME");

					JSONObject operationObj = jsonObj.getJSONObject("operation");
					JSONObject detailsObj = operationObj.getJSONObject("Details");

					Map resCustFieldMap = PMPAPIJSONUtil.getInstance().getMapFromJsonArray(detailsObj, "RESOURCECUSTOMFIELD");
					Map accountCustFieldMap = PMPAPIJSONUtil.getInstance().getMapFromJsonArray(detailsObj, "ACCOUNTCUSTOMFIELD");
					HashMap additionalResDetails = new HashMap();
					// Unlike the form-encoded variant, LOCATION and DEPARTMENT default to empty
					// strings here, while DNSNAME is added only when given and RESOURCEURL
					// defaults to an empty string.
					if (location != null){
						 additionalResDetails.put("LOCATION", location);
					}
					else
					{
						 additionalResDetails.put("LOCATION", "");  //No I18N
					}
					if (dept != null){
						 additionalResDetails.put("DEPARTMENT", dept);
					}
					else
					{
						 additionalResDetails.put("DEPARTMENT", "");  //No I18N
					}
					if (dnsName != null){
						 additionalResDetails.put("DNSNAME", dnsName);
					}
					if (domainName != null){
					 	additionalResDetails.put("DOMAINNAME", domainName); //No I18N
					}
					if (resourceUrl != null){
						 additionalResDetails.put("RESOURCEURL", resourceUrl);  //No I18N
					}
					else
					{
						 additionalResDetails.put("RESOURCEURL", "");  //No I18N
					}
					if (resourceDesc != null){
						   additionalResDetails.put("RESOURCEDESCRIPTION", resourceDesc); //No I18N
					}
					if (resCustFieldMap != null && resCustFieldMap.size() != 0){
						additionalResDetails.put("RESOURCECUSTOMFIELD", resCustFieldMap); //No I18N
					}
					if (accountCustFieldMap != null && accountCustFieldMap.size() != 0){
						additionalResDetails.put("ACCOUNTCUSTOMFIELD", accountCustFieldMap); //No I18N
					}

					if (isPrivateKeyEnabled != null) {
						additionalResDetails.put("ISPRIVATEKEYENABLED", isPrivateKeyEnabled);
					}

					// A named owner must resolve to a non-zero user id and hold Resource_Add; a
					// blank owner name is ignored.
					if (ownerName != null && !ownerName.trim().equals(""))
					{
						ownerId = PersistenceHandler.getUserId(ownerName);
						if (ownerId == null || ownerId.equals(new Long(0)))
						{
							message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Resource_addition_failed") + " - "+ I18NUserUtil.getMsg("java.AddResourceAction.No_Owner_Exists",ownerName);
							return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
						}
						if (!(PMPUserUtil.isUserWithFeatureRole(ownerId,Roles.FeatureRole.get("Resource_Add").roleName)))
						{
							message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Resource_addition_failed") + " - "+ I18NUserUtil.getMsg("java.AddResourceAction.No_Owner_Exists_Action",ownerName);
							return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
						}
					}
					// From here userId and userName refer to the owner; APIUSERNAME keeps the
					// caller's name for the audit text and OWNERNAMEUSERID carries the owner id
					// downstream.
					if (ownerId != null) {
						request.setAttribute("OWNERNAMEUSERID", ownerId);
						additionalResDetails.put("APIUSERNAME", userName); //No I18N
						isOwnerTransfer = true;
						userName = ownerName;
						userId = ownerId;
					}

					Map resultMap = new HashMap();

					boolean isResourceExists = PersistenceHandler.isResourceExists(resourceName);

					// An existing name turns the call into an account addition, allowed only when
					// the account name is accepted, the stored type matches exactly and the
					// effective user has complete access.
					if(resourceName != null && !"".equals(resourceName.trim()) && isResourceExists){
						boolean isAccountValid = PersistenceHandler.getAccountStatus(resourceName, accName);
						if(!isAccountValid || !resType.equals(PersistenceHandler.getOSType(resourceName)) || !AuthorizationUtil.isResourceAccessible(userId, "complete", PersistenceHandler.getResourceId(resourceName, null))){
							message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Resource_addition_failed") + " - "+I18NUserUtil.getMsg("java.AddResourceAction.Resource_already_Exists");
							return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
						}
					}

					// Certificate-type resources need an uploaded file; other types accept a null
					// stream.
					if(ResourceUtils.isCertificateType(resType) && uploadedInputStream == null) {
						message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Resource_addition_failed") + " - "+I18NUserUtil.getMsg("java.AddResourceAction.File_Not_Uploaded");
						return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
					}
					// Stream and file name go to the creation helper with the other details; a
					// missing or empty password is passed as an empty string.
					if (newPassword != null && !newPassword.equals(""))
					{
						resultMap = PMPAPIUtils.createResource(resourceName, resType, accName, newPassword, description, userName, ipAddress, additionalResDetails, uploadedInputStream, fileName,requestFrom,clientType);

					}
					else		
					{
						resultMap = PMPAPIUtils.createResource(resourceName, resType, accName, "", description, userName, ipAddress, additionalResDetails, uploadedInputStream, fileName,requestFrom,clientType); //No I18N
					}
					message = PMPAPIConstants.PASSWORD_SUCCESS_MESSAGE;
					// A non-zero resultCode is failure; the owner and caller suffix and the audit
					// under the caller's name follow the same steps as the form-encoded variant.
					if (((Integer)resultMap.get("resultCode")).intValue() != 0) {
						message = PMPAPIConstants.RESOURCE_ADDITION_FAILED_MESSAGE + " - " + (String)resultMap.get("message");
						if (isOwnerTransfer) {
							message = message + " " + I18NUtil.getMsg("to") + " " + PMPUtils.getUserAuditName(userName) + "(" + I18NUtil.getMsg("java.GeneralTransformer.Login_name_") + userName + ")";
							userName = (String) additionalResDetails.get("APIUSERNAME");
							message = message + " " + I18NUtil.getMsg("java.PMPAPIUtils.Added_through_API_user")+" " + PMPUtils.getUserAuditName(userName) + "(" + userName + ")";
						}
						PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.resourceAdditionFailed,message);
						return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
					}
					message = (String)resultMap.get("message");
					if (isOwnerTransfer) {
						message = message + " " + I18NUtil.getMsg("to") + " " + PMPUtils.getUserAuditName(userName) + "(" + I18NUtil.getMsg("java.GeneralTransformer.Login_name_") + userName + ")";
						userName = (String) additionalResDetails.get("APIUSERNAME");
						message = message + " " + I18NUtil.getMsg("java.PMPAPIUtils.Added_through_API_user")+" " + PMPUtils.getUserAuditName(userName) + "(" + userName + ")";
					}
					if(!isResourceExists)
					{
						message = message + ". " + I18NUserUtil.getMsg("java.PMPAPIutils.Resource_User_Account_Addition",new String[]{accName,resourceName});
					}
					// Add the resource to StaticGroup
					boolean isStaticGroupAllowed = true;

					// A PICKINDIVIDUALLY configuration of criteria disables static resource
					// groups.
					String isPickIndividually = PMPUtils.getConfiguration("PICKINDIVIDUALLY");
					if (isPickIndividually != null && "criteria".equals(isPickIndividually)) {
						isStaticGroupAllowed = false;
					}

					if (isStaticGroupAllowed && (resourceGroupName != null && !"".equals(resourceGroupName))) {
						String retStr = PMPAPIUtils.addResourceToStaticResourceGroup(resourceName, userId, resourceGroupName, userName, ipAddress, loggedinuserid);

						// Only GROUP_ALREADY_EXISTS fails the group step here; every other result
						// appends the group sentence to the success message.
						if (retStr != null && retStr.equals("GROUP_ALREADY_EXISTS")) {
							message = PMPAPIConstants.CREATE_RESOURCE_RESOURCEGROUP_ADDITION_FAILURE_MESSAGE;
							return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
						}
						message = message + ". " + I18NUserUtil.getMsg("java.UserSharingUtil.addResourceToResourceGroup.ResourceAddedSuccessfully", resourceGroupName);
					}
					// When the helper returns the new resource id, the response carries it and the
					// account id if present; otherwise only the message is returned.
					if(resultMap.containsKey("resourceId") && resultMap.get("resourceId")!=null){
						HashMap resourceIdDetailMap =  new HashMap();
						resourceIdDetailMap.put("resourceId", resultMap.get("resourceId"));
						if(resultMap.containsKey("ACCOUNTID")){
							resourceIdDetailMap.put("ACCOUNTID", resultMap.get("ACCOUNTID"));
						}
						return PMPAPIUtil.getInstance().getResponse(isJson, operationName, resourceIdDetailMap, resourceUrl, message);
					}
					return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, true);
				}
					message= PMPAPIConstants.USER_NOT_PERMITTED +" - "+ I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
					PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
					return PMPAPIUtil.getInstance().getResponse(isJson,operationName , message, false);
 		}
		return PMPAPIUtil.getInstance().getResponse(true, operationName, I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in"), false);
    }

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
        if (inputData != null) {
            try {
                jsonObj = new JSONObject(inputData.trim());
            }
            catch (Exception ex) {
                // Errors from this handler are plain-text bodies with status 1000 instead of the
                // formatted API responses, because a successful body is the file stream.
                response = Response.status(1000).entity((Object)PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE).type("text/plain").build();
                return response;
            }
        }
        if (jsonObj != null || inputXML != null) {
            detailsProp = PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details");
        }
        if (outputFormat.trim().equals("json")) {}
        // A known account list that lacks accId ends the call with the not-found text; a null list
        // lets it continue.
        final ArrayList resAccountIds = PMPNotificationUtils.getResAccountIds(resId);
        if (resAccountIds != null && !resAccountIds.contains(accId)) {
            response = Response.status(1000).entity((Object)PMPAPIConstants.RESOURCENOTFOUND_MESSAGE).type("text/plain").build();
            return response;
        }
        // The password id ties the account to its stored file; it is looked up before deciding
        // which kind of file is asked for.
        final Long passwdId = PersistenceHandler.getPasswordId(accId);
        // Only a case-insensitive TRUE in ISCUSTOMFIELD serves a custom-field file; absent or any
        // other value serves the file stored with the account's password.
        String isCustomField = detailsProp.getProperty("ISCUSTOMFIELD");
        if (isCustomField == null) {
            isCustomField = "FALSE";
        }
        detailsProp.setProperty("LOGGEDINUSERID", (String)this.request.getAttribute("LOGGEDINUSERID"));
        final Long userId = Long.parseLong((String)this.request.getAttribute("LOGGEDINUSERID"));
        final String userName = PMPUtils.getUserName(userId);
        final String ipAddress = ClientUtil.getRemoteHost(this.request);
        // Sets the request character encoding to ISO-8859-1 before the request is used further.
        this.request.setCharacterEncoding("ISO-8859-1");
        if (!"TRUE".equalsIgnoreCase(isCustomField)) {
            final String helpdeskRequestId = detailsProp.getProperty("TICKETID");
            String reason = detailsProp.getProperty("REASON");
            // The stream, file name and account name are all looked up by password id before any
            // permission check.
            final InputStream in = ResourceUtils.getCertificate(passwdId);
            final String filename = ResourceUtils.getCertificateFileName(passwdId);
            final String account = ResourceUtils.getAccountName(passwdId);
            final int clientType = PMPAPIUtil.getClientType(this.request);
            PMPAPIPasswordUtil.getInstance();
            final Map resourceDetailsHash = PMPAPIPasswordUtil.getResourceDetailsHash(resId);
            final String resName = (String)resourceDetailsHash.get("RESOURCE NAME");
            final String osType = (String)resourceDetailsHash.get("OPERATING SYSTEM");
            // The audit operation depends on the resource's OS type: Key Store and License Store
            // get their own entries, and every other type, File Store included, is audited as a
            // file retrieval.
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
            // Only a super admin or the password's owner may download; anyone else is
            // resource-audited, has the account removed from favourite and recent passwords, and
            // gets a forbidden response that reads like a missing resource.
            final boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId.longValue());
            boolean isOwner = false;
            isOwner = PasswordUtils.isPasswordOwner(passwdId, userId);
            if (!isSuperAdmin && !isOwner) {
                PersistenceHandler.resourceAudit(resName, account, userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPAPIUtils.User_attempted_to_retrieve_unauthorized_0", new String[] { accountType }), null, null, clientType);
                PasswordUtils.removeFavouritePassword(accId.longValue(), userId.longValue());
                PasswordUtils.removeRecentPassword(accId.longValue(), userId.longValue());
                response = Response.status(1000).entity((Object)(AuditConstants.accessForbidden + " - " + I18NUserUtil.getMsg("java.PMPAPIConstants.Resource_Not_Found"))).type("text/plain").build();
                return response;
            }
            PMPAPIPasswordUtil.getInstance();
            // The access-control status must contain the file name; otherwise the status text
            // itself is returned instead of the file.
            final Hashtable accessControlStatus = PMPAPIPasswordUtil.getAccessControlStatusForApi(userId.longValue(), passwdId.longValue());
            final String status = (String)accessControlStatus.get("STATUS");
            if (!status.contains(filename)) {
                response = Response.status(1000).entity((Object)status).type("text/plain").build();
                return response;
            }
            // A retrieval reason is required only when the RETRIEVALREASON setting is on globally
            // and the user option is on too; a blank reason counts as missing, and an optional
            // missing reason is recorded as NA.
            boolean retrievalReason = PMPUtils.isSettingEnabled("RETRIEVALREASON");
            if (retrievalReason) {
                retrievalReason = PMPUtils.isUserOptionEnabled(userId, "RETRIEVALREASON");
            }
            if (retrievalReason && (reason == null || (reason != null && reason.trim().equals("")))) {
                response = Response.status(1000).entity((Object)PMPAPIConstants.PASSWORD_REASON_MESSAGE).type("text/plain").build();
                return response;
            }
            if (reason == null) {
                reason = I18NUtil.getMsg("java.AddAccountAction.NA");
            }
            // Help-desk ticket checks apply only when the account's access control has help desk
            // configured and the HELPDESKCONF setting is on, and the user is not exempt through
            // no-retrieval help desk.
            final long accessControlId = AccessControlUtils.getAccessControlId(accId.longValue());
            boolean isHelpDeskApproval = HelpDeskUtil.isHelpDeskAccessControlConfigured(accessControlId);
            isHelpDeskApproval &= PMPUtils.isSettingEnabled("HELPDESKCONF");
            final boolean noRetrievalHelpDesk = HelpDeskUtil.isNoRetrievalHelpDeskEnabled(userId);
            if (isHelpDeskApproval && !noRetrievalHelpDesk) {
                // The ticket id must be present and pass StringUtils.isAlphanumeric: 'REQ1234'
                // passes, while 'REQ-1234' or 'REQ 12' get the correct-ticket message.
                if (helpdeskRequestId == null || helpdeskRequestId.trim().equals("")) {
                    response = Response.status(1000).entity((Object)PMPAPIConstants.PASSWORD_HELPDESK_REQUEST_ID_MESSAGE).type("text/plain").build();
                    return response;
                }
                if (!StringUtils.isAlphanumeric(helpdeskRequestId)) {
                    response = Response.status(1000).entity((Object)PMPAPIConstants.PASSWORD_HELPDESK_REQUEST_ID_CORRECT_MESSAGE).type("text/plain").build();
                    return response;
                }
            }
            // Access is recorded, the account marked recent and the retrieval audited before the
            // stream is checked, so a missing file still leaves these records.
            PersistenceHandler.PasswordAccessed(resName, account, userId);
            PasswordUtils.setRecentPassword(accId, userId);
            PersistenceHandler.resourceAudit(resName, account, userName, ipAddress, accountType, reason, null, null, clientType, helpdeskRequestId);
            if (in == null) {
                response = Response.status(1000).entity((Object)PMPAPIConstants.RESOURCE_DOWNLOAD_FAILURE_MESSAGE).type("text/plain").build();
                return response;
            }
            final Response.ResponseBuilder builder = Response.ok((Object)in);
            // The stored file name goes unquoted into the Content-Disposition header.
            builder.header("Content-Disposition", (Object)("attachment; filename=" + filename));
            response = builder.build();
        }
        else {
            final String customFieldType = detailsProp.getProperty("CUSTOMFIELDTYPE");
            String customFieldColumnName = detailsProp.getProperty("CUSTOMFIELDCOLUMNNAME");
            final String customFieldLabelName = detailsProp.getProperty("CUSTOMFIELDLABEL");
            // A custom-field download needs CUSTOMFIELDTYPE and at least one of
            // CUSTOMFIELDCOLUMNNAME or CUSTOMFIELDLABEL.
            if (customFieldType == null || (customFieldColumnName == null && customFieldLabelName == null)) {
                response = Response.status(1000).entity((Object)I18NUserUtil.getMsg("java.PMPAPIConstants.Resource_Check_Input_Data")).type("text/plain").build();
                return response;
            }
            String fileName = null;
            InputStream in = null;
            // RESOURCE, in any case, reads a resource custom field; any other type value is
            // treated as an account field.
            if (customFieldType.equalsIgnoreCase("RESOURCE")) {
                // A label without a column name is resolved to its column in the resource custom
                // attribute table; a given column name takes precedence over a label.
                if (customFieldLabelName != null && customFieldColumnName == null) {
                    customFieldColumnName = PMPAPIUtil.getCustomFieldColumnName("Ptrx_ResCustAtri", customFieldLabelName);
                }
                fileName = PMPUtils.getLabelValue(customFieldColumnName, resId);
                // A resource field requires the resource to be shared with the caller; the refusal
                // is user-audited.
                final boolean isResourceSharedToUser = PMPNotificationUtils.isResourceSharedToUser(userId, resId, null);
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
                // An account field requires ownership of the account's password; this refusal is
                // not audited.
                fileName = PMPUtils.getAccountLabelValue(customFieldColumnName, accId);
                final boolean isOwner = PasswordUtils.isPasswordOwner(passwdId, userId);
                if (!isOwner) {
                    response = Response.status(1000).entity((Object)(AuditConstants.accessForbidden + "-" + I18NUserUtil.getMsg("java.PMPAPIConstants.Resource_Not_Found"))).type("text/plain").build();
                    return response;
                }
                in = UserDefinedFields.getAccAddnlFile(accId, customFieldColumnName, true);
            }
            // A null stream means no file is stored for that field.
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

    @PUT
    @Consumes("application/x-www-form-urlencoded")
    @Path("/{resourceid}")
    public String editResource(@PathParam("outputformat") String outputFormat, @PathParam("resourceid") Long resId,
                               @FormParam("INPUT_DATA") String inputData) throws PMPAPIException, Exception {
        String operationName = "EDIT RESOURCE";
        String message = null;
        Properties detailsProp = new Properties();
        Element inputXML = null;
        JSONObject jsonObj = null;
        Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID")); //No i18n
        String ipAddress = ClientUtil.getRemoteHost(request);
        String userName = PMPUtils.getUserName(userId);
        boolean isOwner = false;
        Long ownerId = null;
        ArrayList resourceList = null;
        boolean isSlave = ClientUtil.isSlave();
        boolean isMSSQLSlave = ClientUtil.isMSSQLSlave();
        // Editing is refused when isSlave or isMSSQLSlave is true, through the final else branch.
        if(!isSlave && !isMSSQLSlave){
            if(inputData != null){
                try{
                    PMPAPIUtil.getInstance();
                    // XSS validation precedes parsing; a detected pattern returns the
                    // harmful-content error and a parse failure the input-format error.
                    boolean isXssInput = PMPAPIUtil.validateXSSInput(inputData, userName, ipAddress);
                    if(isXssInput){
                        return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, AuditConstants.harmfulContentEntered, false);
                    }
                    jsonObj = new JSONObject(inputData.trim());
                }catch(Exception  ex){
                    return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
                }
            }
            if (jsonObj != null || inputXML != null) {
                detailsProp = PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details");
            }

            // Input is mandatory; without it the input-format error is returned.
            if (jsonObj == null) {
                return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
            }

            boolean isJson = false;
            if(outputFormat.trim().equals("json")){
                isJson = true;
            }

            // The stored name doubles as the existence check for the resource in the path.
            String resName = PersistenceHandler.getResourceName(resId);
            if(resName == null){
                return PMPAPIUtil.getInstance().getResponse(isJson, operationName, PMPAPIConstants.RESOURCENOTFOUND_MESSAGE, false);
            }
            // Editing needs the Resource_Edit role; without it the attempt is user-audited and
            // refused.
            if (PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("Resource_Edit").roleName)) {
                detailsProp.setProperty("LOGGEDINUSERID", (String) request.getAttribute("LOGGEDINUSERID")); //NO I18N
                String resourceName = detailsProp.getProperty("RESOURCENAME");
                String location = detailsProp.getProperty("LOCATION");
                String dnsName = detailsProp.getProperty("DNSNAME");
                String ownerName = detailsProp.getProperty("OWNERNAME");
                String resourceUrl = detailsProp.getProperty("RESOURCEURL");
                String sapSystemId = detailsProp.getProperty("SAPSYSTEMID");
                String sapClient = detailsProp.getProperty("SAPCLIENT");
                // A non-blank RESOURCEURL must match the same scheme-and-host pattern used when
                // creating resources.
                if ((resourceUrl != null && !"".equals(resourceUrl.trim()))) {
                    if (!ClientUtil.validateInput("^(ht|f)tp(s?)\\:\\/\\/[-.\\w]*(\\/?)([a-zA-Z0-9\\-\\.\\?\\,\\:\\'\\/\\\\\\+=&amp;%\\$#_@]*)?$", resourceUrl)) {//No I18N
                        return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, AuditConstants.urlPatternMissmatch, false);
                    }
                }
                String dept = detailsProp.getProperty("DEPARTMENT"); //NO I18N
                String resourceDesc = detailsProp.getProperty("RESOURCEDESCRIPTION");
                String resourceType = detailsProp.getProperty("RESOURCETYPE");
                // The sync type is derived from RESOURCETYPE as sent, before any RESOURCETYPEID
                // fallback, and only drives the SAPSYSTEMID and SAPCLIENT checks further down.
                String synctype = ResourceUtils.getSyncType(resourceType);
                String resTypeId = detailsProp.getProperty("RESOURCETYPEID");
                JSONObject sessionRecordingFields = new JSONObject();

                // Session-recording fields are gathered when a valid URL is sent, or when no URL
                // is sent and the resource already has one configured. A missing flag is put as
                // null, and org.json's put with a null value removes the key, so only flags the
                // client sent reach editResource.
                if (StringUtil.isValid(resourceUrl) || (resourceUrl == null && AMPConnector.ampAccess.isResourceUrlConfiguredForResource(resId))) {
                    sessionRecordingFields.put("WEBSITE_SESSION_RECORDING", detailsProp.getOrDefault("WEBSITE_SESSION_RECORDING", null));
                    sessionRecordingFields.put("DISABLE_TAB_DUPLICATION", detailsProp.getOrDefault("DISABLE_TAB_DUPLICATION", null));
                    sessionRecordingFields.put("RECORD_CONFIGURED_RESOURCE_URL", detailsProp.getOrDefault("RECORD_CONFIGURED_RESOURCE_URL", null));
                    sessionRecordingFields.put("GATEWAY_SESSION_RECORDING", (detailsProp.getOrDefault("GATEWAY_SESSION_RECORDING", null)));
                }
                // RESOURCETYPEID is used only when RESOURCETYPE is not valid and the id is
                // numeric; a failed lookup is logged and resourceType is left unchanged.
                if(!StringUtil.isValid(resourceType) && MSPUtil.isNumeric(resTypeId)){
                    try{
                        resourceType = PMPUtils.getOSName(Long.valueOf(resTypeId));
                    }catch(Exception exception){
                        logger.log(Level.SEVERE, "Invalid Resource type Id");
                    }
                }
                // A numeric RESOURCEPASSWORDPOLICYID is turned into a name only when
                // RESOURCEPASSWORDPOLICY is not valid and a matching policy exists.
                String resPasswordPolicy = detailsProp.getProperty("RESOURCEPASSWORDPOLICY");
                String resPasswordPolicyId = detailsProp.getProperty("RESOURCEPASSWORDPOLICYID");
                if(!StringUtil.isValid(resPasswordPolicy) && MSPUtil.isNumeric(resPasswordPolicyId)){
                    String passwordPolicyName = PMPUtils.getPolicyName(Long.parseLong(resPasswordPolicyId));
                    if(passwordPolicyName != null){
                        resPasswordPolicy = passwordPolicyName;
                    }
                }
                // Stays none when no RESOURCETYPE is sent; with a type it becomes that type's sync
                // type, or null when the sync type is none or the type is unchanged.
                String newSyncType = "none";
                boolean isSuperAdmin = false;
                JSONObject operationObj = jsonObj.getJSONObject("operation");
                JSONObject detailsObj = operationObj.getJSONObject("Details");
                Map resCustFieldMap = PMPAPIJSONUtil.getInstance().getMapFromJsonArray(detailsObj, "RESOURCECUSTOMFIELD");

                // An OWNERNAME that is present but blank is rejected; an absent OWNERNAME skips
                // the owner checks.
                if(ownerName != null && "".equals(ownerName.trim())) {
                    message = I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Resource_modification_failed") + " - " + I18NUserUtil.getMsg("java.AddResourceAction.No_Owner_Exists", ownerName);
                    return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
                }
                // Changing the owner needs both the caller's ALLOWADDRESFOROTHERUSERS REST API
                // flag and the system property allow.editresourceforotheruser set to true; the new
                // owner must resolve to a non-zero id and hold Resource_Add.
                if(ownerName != null && !"".equals(ownerName.trim())) {
                    isOwner = true;
                    boolean isEditResAllowedBasedOnSetting = "true".equals(PasstrixliteUtil.getSystemProperty("allow.editresourceforotheruser"));
                    HashMap restApiDetail = UserUtil.getRestAPIDetailsOfUser(userId);
                    if(!((boolean) restApiDetail.getOrDefault("ALLOWADDRESFOROTHERUSERS", false)) || !isEditResAllowedBasedOnSetting) {
                        message = PMPAPIConstants.USER_NOT_PERMITTED + " - " + I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
                        PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
                        return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
                    }
                    ownerId = PersistenceHandler.getUserId(ownerName);
                    if (ownerId == null || ownerId.equals(new Long(0))) {
                        message = I18NUserUtil.getMsg("java.AuditConstants.Resource_Modification_Failed") + " - " + I18NUserUtil.getMsg("java.AddResourceAction.No_Owner_Exists", ownerName);
                        return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
                    }
                    if (!PMPUserUtil.isUserWithFeatureRole(ownerId, Roles.FeatureRole.get("Resource_Add").roleName)) {
                        message = I18NUserUtil.getMsg("java.AuditConstants.Resource_Modification_Failed")+" - "+I18NUserUtil.getMsg("java.AddResourceAction.No_Owner_Exists_Action",ownerName);
                        return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
                    }
                }
                // With a new owner, the super-admin and access checks below are made for the
                // owner, not the caller; userName stays the caller's for auditing.
                if(ownerId != null){
                    userId = ownerId;
                }

                if (ResourceUtils.isSuperAdmin(userId)) {
                    isSuperAdmin = true;
                }
                boolean isResourceAccessible = AuthorizationUtil.isResourceAccessible(userId, "complete", resId);
                // A super admin, or a user with complete access to the resource, may edit it.
                if (isSuperAdmin || isResourceAccessible) {
                    // RESOURCENAME is mandatory even when unchanged; without it the edit fails and
                    // is audited with an empty resource name.
                    if (resourceName != null && !resourceName.trim().equals("")) {
                        // A name already used by another resource is rejected; keeping the current
                        // name passes because the looked-up id equals resId.
                        if (PersistenceHandler.isResourceExists(resourceName) && !PersistenceHandler.getResourceId(resourceName, null).equals(resId)) {
                            message = I18NUserUtil.getMsg("java.AuditConstants.Resource_Modification_Failed") + " - " + I18NUserUtil.getMsg("java.AddResourceAction.Resource_already_Exists");
                            PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.resourceModificationFailed, message);
                            return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
                        } else {
                            // When a RESOURCETYPE is sent, a certificate-type resource cannot be
                            // given any type, even its own, and no resource can be turned into a
                            // certificate type; both refusals are audited.
                            String oldOsType = PersistenceHandler.getOSType(resId);
                            if (resourceType != null) {
                                if (ResourceUtils.isCertificateType(oldOsType)) {
                                    message = I18NUtil.getMsg("java.api.edit_resource.Certificate_type_not_allowed");
                                    PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.resourceModified, message);
                                    return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
                                }
                                if (ResourceUtils.isCertificateType(resourceType)) {
                                    message = I18NUtil.getMsg("java.api.edit_resource.cannot_change_type");
                                    PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.resourceModified, message);
                                    return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
                                }
                                newSyncType =ResourceUtils.getSyncType(resourceType);
                                if("none".equals(newSyncType) || oldOsType.equals(resourceType)){
                                    newSyncType=null;
                                }
                            }
                            // OSTYPE may be null when no type was sent; OLDOSTYPE is the stored
                            // type and SYNCTYPE the value worked out above.
                            HashMap<String, String> osDetails = new HashMap<String, String>();
                            osDetails.put("OSTYPE", resourceType);
                            osDetails.put("OLDOSTYPE", oldOsType);
                            osDetails.put("SYNCTYPE", newSyncType);
                            // For the sync type compared here, SAPSYSTEMID and SAPCLIENT are
                            // checked as a pair and stored in osDetails when valid; if either is
                            // missing, the edit fails naming the first missing one.
                            if("SAP".equalsIgnoreCase(synctype)){
                                if ((sapSystemId != null && sapClient != null)) {
                                    if (!ResourceUtils.CheckValidSapresource(sapSystemId, sapClient)) {
                                        String sapmessage = I18NUserUtil.getMsg("java.AuditConstants.Resource_Modification_Failed") + " - " +  I18NUserUtil.getMsg("java.addresource.sapresource.PatternMismatcherror");
                                        return PMPAPIUtil.getInstance().getResponse(isJson, operationName, sapmessage, false);
                                    } else {
                                        osDetails.put("SAPSYSTEMID", sapSystemId);
                                        osDetails.put("SAPCLIENT", sapClient);
                                    }
                                } else if (sapSystemId == null) {
                                    String sapmessage = I18NUserUtil.getMsg("java.AuditConstants.Resource_Modification_Failed") + " - " +  I18NUserUtil.getMsg("java.addresource.sapresource.mandatoryfieldSapIDerror");
                                    return PMPAPIUtil.getInstance().getResponse(isJson, operationName, sapmessage, false);
                                } else if (sapClient == null) {
                                    String sapmessage = I18NUserUtil.getMsg("java.AuditConstants.Resource_Modification_Failed") + " - " +  I18NUserUtil.getMsg("java.addresource.sapresource.mandatoryfieldSapClienterror");
                                    return PMPAPIUtil.getInstance().getResponse(isJson, operationName, sapmessage, false);
                                }

                            }
                            // editResource returns null on success and an error message otherwise;
                            // both outcomes are resource-audited under the caller's name.
                            message = PMPAPIUtils.editResource(resId, resourceName, resourceDesc, dnsName, location, dept, resourceUrl, ipAddress, isOwner, osDetails, resPasswordPolicy ,(HashMap)resCustFieldMap, userName, sessionRecordingFields);
                            if (message == null) {
                                message = I18NUserUtil.getMsg("java.EditResource.Resource__sysName_modified_successfuly", new String[]{resourceName});
                                PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.resourceModified, message);
                                return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, true);
                            } else {
                                PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress,AuditConstants.resourceModificationFailed, message);
                                return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
                            }
                        }
                    } else {
                        message = I18NUserUtil.getMsg("java.AuditConstants.Resource_Modification_Failed") + " - " + I18NUserUtil.getMsg("java.PMPAPIUtils.Resource_name");
                        PersistenceHandler.resourceAudit("", I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.resourceModificationFailed, message);
                        return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
                    }
                } else {
                    // Without access, one message covers both a missing resource and missing
                    // permission, and the attempt is user-audited.
                    message = PMPAPIConstants.USER_NOT_PERMITTED + " - " + I18NUserUtil.getMsg("java.Resources.resources_doesn't_exist" ) + " " + I18NUserUtil.getMsg("jsp.admin.users.CreateAPIUser.or") + " " + I18NUserUtil.getMsg("java.Resources.user_doesn't_have_permission");
                    PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, message);
                    return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
                }
            } else {
                message = PMPAPIConstants.USER_NOT_PERMITTED + " - " + I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
                return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
            }
        } else {
            message = I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in");
            return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
        }
    }

    @PUT
    @Consumes("application/x-www-form-urlencoded")
    @Path("/{resourceid}/accounts/{accountid}")
    public Response editAccount(@PathParam("outputformat") String outputFormat, @PathParam("resourceid") Long resId,
            @PathParam("accountid") Long accId, @FormParam("INPUT_DATA") String inputData) throws PMPAPIException {
        String operationName = "ADD ACCOUNTS";
        String message = PMPAPIConstants.ADD_ACCOUNTS_FAILURE;
        try {
            // Same packing as createAccounts, with the UserAccount_Edit role and the account id
            // added; slaves are refused by the pre-validation through the false flag.
            JSONObject requestParams = new JSONObject();
            Long loggedInUserId = Long.parseLong(((String) request.getAttribute("LOGGEDINUSERID"))); //No i18n
            String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
            String ipAddress = ClientUtil.getRemoteHost(request);
            int client = PMPAPIUtil.getClientType(request);
            int clientType = PMPAPIUtil.getClientType(client, request.getHeader("requestFrom"));
            requestParams.put("LOGGEDINUSERID", loggedInUserId);
            requestParams.put("loggedInUserName", loggedInUserName);
            requestParams.put("ipAddress", ipAddress);
            requestParams.put("inputData", inputData);
            requestParams.put("clientType", clientType);
            requestParams.put("featureRoleName", "UserAccount_Edit");
            requestParams.put("resourceId", resId);
            requestParams.put("ACCOUNTID", accId);
            requestParams.put("isOperationAllowedInSlave", false);
            JSONObject result = RestAPIUtils.preValidationChecks(requestParams);
            if (!result.getBoolean("status")) {
                return JSONOutputUtils.getResponse(result, operationName);
            }
            // The edit helper receives the parameters and the request and returns a result object
            // that JSONOutputUtils renders.
            result = PMPAPIAccountUtil.editAccountAPIAction(requestParams, request);
            return JSONOutputUtils.getResponse(result, operationName);
        } catch (Exception exception) {
            // Any exception becomes a 500 response with code 50000; the cause is only logged at
            // FINER.
            logger.log(Level.FINER, "Exception occurred in edit accounts: ", exception);
            String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 50000);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
        }
    }

    @Path("/{resourceid}/accounts/{accountid}")
    @DELETE
    public String deleteAccount(@PathParam("outputformat") String msgFormat, @PathParam("resourceid") Long resId, @PathParam("accountid") Long accId, @QueryParam("INPUT_DATA") String inputData) throws PMPAPIException, Exception {
        String methodName = "DELETE ACCOUNT";
        boolean rpcXSSException = false;
        String message = null;
        Long deleteType = 0L;
        Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
        String ipAddress = ClientUtil.getRemoteHost(request);
        String userName = PMPUtils.getUserName(userId);
        ArrayList ownedResources = null;
        Long[] authorizedAccountIds = null;
        HashMap<String, Long[]> authorizedResult = null;

        boolean isSlave = ClientUtil.isSlave();
        boolean isMSSQLSlave = ClientUtil.isMSSQLSlave();
        // Deletion is refused on slave servers before the input is read.
        if (isSlave || isMSSQLSlave) {
            return PMPAPIUtil.getInstance().getResponse(true, methodName, I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in"), false);
        }

        JSONObject jsonObj = null;
        if (inputData != null) {
            try {
                jsonObj = new JSONObject(inputData.trim());
            } catch (Exception ex) {
                return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
            }
        }

        // The raw body is also checked for XSS patterns, then parsed again; either failure ends
        // the call.
        if (inputData != null) {
            try {
                PMPAPIUtil.getInstance();
                rpcXSSException = PMPAPIUtil.validateXSSInput(inputData, userName, ipAddress);
                if (rpcXSSException) {
                    return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, AuditConstants.harmfulContentEntered, false);
                }
                jsonObj = new JSONObject(inputData.trim());
            } catch (Exception ex) {
                return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
            }
        }

        // A non-blank body must contain operation.Details; deleteType comes from its optional
        // deleteType string.
        if (StringUtil.isValid(inputData)) {
            JSONObject operationObj = jsonObj.getJSONObject("operation");
            JSONObject detailsObj = operationObj.getJSONObject("Details");
            deleteType = PMPAPIUtils.getDeleteType(detailsObj.optString("deleteType", ""));
        }

        // deleteType 1 moves the account to trash instead of deleting it
        String role = 1L == deleteType.longValue() ? Roles.FeatureRole.get("ResourceTrash").roleName
                : Roles.FeatureRole.get("UserAccount_Delete").roleName;
        if (!PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get(role).roleName)) {
            message = PMPAPIConstants.USER_NOT_PERMITTED + " - " + I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
            return PMPAPIUtil.getInstance().getResponse(true, methodName, message, false);
        }

        // A known account list that lacks accId ends the call with the not-found text.
        ArrayList resAccountIds = PMPNotificationUtils.getResAccountIds(resId);
        if (resAccountIds != null && !resAccountIds.contains(accId)) {
            return PMPAPIUtil.getInstance().getResponse(true, methodName, PMPAPIConstants.RESOURCENOTFOUND_MESSAGE, false);
        }
        // Authorization: a super admin passes; otherwise owning the resource passes; otherwise the
        // account must come back in the AUTHORIZED ids of a complete-access check on accId.
        if (!ResourceUtils.isSuperAdmin(userId)) {
            ownedResources = AccessControlUtils.getOwnedResources(userId);
            if (!ownedResources.contains(resId)) {
                authorizedResult = AuthorizationUtil.isAccountAccessible(userId, "complete", new Long[]{accId});
                authorizedAccountIds = authorizedResult.get("AUTHORIZED");
            }
        }

        boolean isAuthorized = false;
        if (ResourceUtils.isSuperAdmin(userId)) {
            isAuthorized = true;
        } else if (ownedResources != null && ownedResources.contains(resId)) {
            isAuthorized = true;
        } else if (authorizedAccountIds.length > 0 && authorizedAccountIds[0].equals(accId)) {
            isAuthorized = true;
        }

        if (isAuthorized) {
            HashMap isAccountUsedForSetting = new HashMap();
            // Setting the system property delacc.ignore.checks to true skips the usage checks; by
            // default an account used by settings, a landing server or PTA is not deleted, and the
            // reason is appended to the not-completed message.
            boolean ignoreAccDelCheck = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("delacc.ignore.checks", "false"));
            if (!ignoreAccDelCheck) {
                isAccountUsedForSetting = ResourceUtils.isAccountUsedForSettings(accId);
                boolean isLSAccount = LandingServerUtils.isAccountUsedByLandingServer(accId);
                boolean isAccountUsedForPTA = PAMConnector.pamAccess.isAccountUsedForPTA(accId);

                if ((isAccountUsedForSetting != null) && (!isAccountUsedForSetting.isEmpty())) {
                    message = I18NUserUtil.getMsg("java.DeleteAccountAction.Account_deletion_not_completed") + " " + (String) isAccountUsedForSetting.get("MESSAGE");
                    return PMPAPIUtil.getInstance().getResponse(true, methodName, message, false);
                } else if (isLSAccount) {
                    message = I18NUserUtil.getMsg("java.DeleteAccountAction.Account_deletion_not_completed") + " " + I18NUserUtil.getMsg("java.DeleteAccountAction.Account(s)_used_by_landing_server");
                    return PMPAPIUtil.getInstance().getResponse(true, methodName, message, false);
                } else if (isAccountUsedForPTA) {
                    message = I18NUserUtil.getMsg("java.DeleteAccountAction.Account_deletion_not_completed") + " " + I18NUserUtil.getMsg("java.DeleteAccountAction.Account(s)_used_for_PTA.api.failure");
                    return PMPAPIUtil.getInstance().getResponse(true, methodName, message, false);
                }
            }

            // The account name is read before deletion so the success message can still name it.
            String accName = PMPUtils.getAccountName(accId);
            // Deletion goes by password id, with deleteType deciding between trash and removal,
            // and the password details are then removed by account id.
            PersistenceHandler.deleteAccounts(new String[]{PersistenceHandler.getPasswordId(accId).toString()}, userName, ipAddress, null, deleteType);
            ResourceUtils.deletePasswordDetails(new String[]{accId.toString()});

            if (1L == deleteType.longValue()) {
                message = I18NUserUtil.getMsg("java.TrashHandler.Account_Trashed");
            } else {
                message = I18NUserUtil.getMsg("java.deleteAccount.Account__sysName_deleted_successfuly", new String[]{accName});
            }
            return PMPAPIUtil.getInstance().getResponse(true, methodName, message, true);
        } else {
            message = PMPAPIConstants.USER_NOT_PERMITTED + " - " + I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
            return PMPAPIUtil.getInstance().getResponse(true, methodName, message, false);
        }
    }

    @GET
    @Path("resourcename/{resourcename}")
    public String getResourceIDFromName(@PathParam("outputformat") String msgFormat, @PathParam("resourcename") String resName, @QueryParam("INPUT_DATA") String inputData) throws PMPAPIException, Exception {
        String methodName = "GET_RESOURCEID";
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
        if (msgFormat.trim().equals("json")) {
            isJson = true;
        }

        if (jsonObj != null || inputXML != null) {
            PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details");
        }
        Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
        // Looks up the id by name; the output map keeps insertion order and holds only RESOURCEID.
        Long resId = PersistenceHandler.getResourceId(resName, null);

        HashMap hashOutput = new LinkedHashMap();
        hashOutput.put("RESOURCEID", resId);
        if (resId != null) {
            // The caller needs at least read-only access; a resource that is not accessible gets
            // code 40003 and a message covering both missing and unshared.
            boolean isResourceAccessible = AuthorizationUtil.isResourceAccessible(userId, "readonly", resId);
            if (!isResourceAccessible) {
                String message = I18NUtil.getMsg("java.PMPAPIConstants.Resource_Not_Found_Not_Shared");
                return PMPAPIUtil.getInstance().getResponse(true, methodName, message, false, 40003);
            }
            return PMPAPIJSONUtil.getInstance().getJSONResponse(methodName, hashOutput, requestUrl, PMPAPIConstants.RESOURCENAME_SUCCESS_MESSAGE);
        } else {
            String message = I18NUtil.getMsg("java.restapi.resources.create.resourceNameDoesNotExists", new String[]{resName});
            // An unknown name is answered in the requested format with the name inserted into the
            // message.
            return PMPAPIUtil.getInstance().getResponse(isJson, methodName, message, false);
        }
    }
    @GET
    @Path("id")
    public String getResourceIDFromNameQueryParam(@PathParam("outputformat") String jsonOutputFormat) throws PMPAPIException, Exception {

        String methodName = "GET_RESOURCEID";
        // The resource name comes from the resourceName request parameter, and the lookup runs
        // before the XSS check.
        String resName = request.getParameter("resourceName");
        Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
        Long resId = PersistenceHandler.getResourceId(resName, null);
        HashMap hashOutput = new LinkedHashMap();
        hashOutput.put("RESOURCEID", resId);
        try {
            // The XSS check scans the whole request rather than a single string.
            boolean isXssInput = PMPAPIUtil.validateXSSInput(request);
            if (isXssInput) {
                return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, AuditConstants.harmfulContentEntered, false);
            }

        } catch (Exception ex) {
            return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
        }

        if (resId != null) {
            boolean isResourceAccessible = AuthorizationUtil.isResourceAccessible(userId, "readonly", resId);
            if (!isResourceAccessible) {
                String message = I18NUtil.getMsg("java.PMPAPIConstants.Resource_Not_Found_Not_Shared");
                return PMPAPIUtil.getInstance().getResponse(true, methodName, message, false, 40003);
            }
            return PMPAPIJSONUtil.getInstance().getJSONResponse(methodName, hashOutput, "", PMPAPIConstants.RESOURCENAME_SUCCESS_MESSAGE);
        } else {
            String message = I18NUtil.getMsg("java.restapi.resources.create.resourceNameDoesNotExists", new String[]{resName});
            // Unlike the path variant, an unknown name is always answered in JSON, with code
            // 41005.
            return PMPAPIUtil.getInstance().getResponse(true, methodName, message, false,41005);
        }
    }

    @GET
    @Path("/getResourceAccountDetails")
    public String getResourceAccountDetails(@PathParam("outputformat") String msgFormat, @QueryParam("RESOURCEID") Long resId, @QueryParam("ACCOUNTID") Long accId) throws PMPAPIException, Exception {
        String methodName = "GET RESOURCE ACCOUNT DETAILS";
        String requestUrl = "";
        String message = "SUCCESS";
        Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
        String ipAddress = ClientUtil.getRemoteHost(request);
        String userName = PMPUtils.getUserName(userId);
        int clientType = PMPAPIUtil.getClientType(request);
        String appName = request.getParameter("APP_NAME");
        String jenkinsJobName = request.getParameter("JENKINS_JOBNAME");
        String resourceName = "";
        String accountName = "";
        // The audit reason starts as the plain password-retrieved text; a non-empty
        // JENKINS_JOBNAME parameter replaces it with a message naming the job, otherwise one
        // particular APP_NAME value gets a plugin message. The client-type checks run last and
        // win, so client type 12 together with a job name ends with the client-type text.
        String reason = AuditConstants.passwordRetrieved;
        if(jenkinsJobName != null && !jenkinsJobName.isEmpty()) {
            reason = I18NUtil.getMsg("java.Api.Password_retrieved_jenkins_reason", new String[]{jenkinsJobName});
        }
        else if("ANSIBLE".equals(appName)) {
            reason = I18NUtil.getMsg("java.Api.Password_retrieved_by_plugin", new String[]{appName});
        }
        // client type 12 is Puppet, 11 is Chef
        if (clientType == 12) {
            reason = I18NUserUtil.getMsg("java.puppet.audit.resource.accessed");
        }
        if (clientType == 11) {
            reason = I18NUserUtil.getMsg("java.chef.audit.resource.accessed");
        }

        boolean isJson = false;
        if ("json".equals(msgFormat.trim())) {
            isJson = true;
        }

        // Read-only access to both resource and account is required; the account helper gets the
        // ids, caller, reason, address and client type along with the request for the password.
        if (AuthorizationUtil.isResourceAccessible(userId, "readonly", resId) && AuthorizationUtil.isAccountAccessible(userId, "readonly", accId)) {
            JSONObject resourceDetails = PMPAPIPasswordUtil.getInstance().getResourceDetailsJson(resId);
            JSONObject accountDetails = PMPAPIPasswordUtil.getInstance().getAccountDetailsJsonWithPassword(resId, accId, userId, reason, ipAddress, clientType);
            Map outputDataHash = new HashMap();
            // Empty or null detail objects are left out of the output map rather than rendered
            // empty.
            if (resourceDetails != null && resourceDetails.length() > 0) {
                outputDataHash.put("RESOURCEDETAILS", resourceDetails);
                resourceName = (String) resourceDetails.get("RESOURCE_NAME");
            }
            if (accountDetails != null && accountDetails.length() > 0) {
                outputDataHash.put("ACCOUNTDETAILS", accountDetails);
                accountName = (String) accountDetails.get("ACCOUNTNAME");
            }
            return PMPAPIJSONUtil.getInstance().getJSONResponse(methodName, outputDataHash, requestUrl, message);
        } else {
            message = I18NUserUtil.getMsg("java.role.you_do_not_have_enough_permission");
            return PMPAPIUtil.getInstance().getResponse(isJson, methodName, message, false);
        }
    }

    @GET
    @Path("/getResourceTable")
    public String getResourceTable(@PathParam("outputformat") String msgFormat, @QueryParam("LIMIT") Long limit, @DefaultValue("0") @QueryParam("OFFSET") Long offset, @DefaultValue("false") @QueryParam("TOTALCOUNT") boolean isCountOnly) throws PMPAPIException, Exception {
        String methodName = "GET RESOURCE TABLE";
        String requestUrl = "";
        String message = "SUCCESS";
        boolean isJson = false;
        if ("json".equals(msgFormat.trim())) {
            isJson = true;
        }
        Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));

        // The page size is clamped: null, zero, negative or above 10000 all become 10000, so 500
        // stays 500 and 50000 becomes 10000. OFFSET defaults to 0 and TOTALCOUNT to false.
        if (limit == null) {
            limit = 10000L;
        } else if (limit <= 0L || limit > 10000L) {
            limit = 10000L;
        }

        // The table export needs the ME_Integration feature role.
        if (PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("ME_Integration").roleName)) {
            Map outputDataHash = PMPAPIPasswordUtil.getInstance().getResourceTableJson(limit, offset, isCountOnly);
            // With TOTALCOUNT the helper's map is returned as one JSON object; otherwise its
            // entries are walked. The trailing false is passed to both builders as given.
            if (isCountOnly) {
                return PMPAPIJSONUtil.getInstance().getJSONResponse(methodName, outputDataHash, requestUrl, message, false);
            } else {
                return PMPAPIJSONUtil.getInstance().iterateAndGetJSONResponse(methodName, outputDataHash, requestUrl, message, false);
            }
        } else {
            message = PMPAPIConstants.USER_NOT_PERMITTED + " - " + I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
            return PMPAPIUtil.getInstance().getResponse(isJson, methodName, message, false);
        }

    }

    @GET
    @Path("/getAccountTable")
    public String getUserAccountTable(@PathParam("outputformat") String msgFormat, @QueryParam("LIMIT") Long limit, @DefaultValue("0") @QueryParam("OFFSET") Long offset, @DefaultValue("false") @QueryParam("TOTALCOUNT") boolean isCountOnly) throws PMPAPIException, Exception {
        String methodName = "GET ACCOUNT DETAILS";
        String requestUrl = "";
        String message = "SUCCESS";
        boolean isJson = false;
        if ("json".equals(msgFormat.trim())) {
            isJson = true;
        }
        Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));

        // Same clamping as getResourceTable: null, zero, negative or above 10000 become 10000.
        if (limit == null) {
            limit = 10000L;
        } else if (limit <= 0L || limit > 10000L) {
            limit = 10000L;
        }

        // Needs the ME_Integration role; TOTALCOUNT selects the single-object or walked rendering
        // as for the resource table.
        if (PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("ME_Integration").roleName)) {
            Map outputDataHash = PMPAPIPasswordUtil.getInstance().getAccountTableJson(limit, offset, isCountOnly);
            if (isCountOnly) {
                return PMPAPIJSONUtil.getInstance().getJSONResponse(methodName, outputDataHash, requestUrl, message, false);
            } else {
                return PMPAPIJSONUtil.getInstance().iterateAndGetJSONResponse(methodName, outputDataHash, requestUrl, message, false);
            }
        } else {
            message = PMPAPIConstants.USER_NOT_PERMITTED + " - " + I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
            return PMPAPIUtil.getInstance().getResponse(isJson, methodName, message, false);
        }
    }

    @GET
    @Path("/getShareTable")
    public String getShareTable(@PathParam("outputformat") String msgFormat, @QueryParam("OFFSET") Integer offset, @QueryParam("LIMIT") Integer limit) throws PMPAPIException, Exception {
        String methodName = "GET USER ACCOUNT SHARE DETAILS";
        String requestUrl = "";
        String message = "SUCCESS";
        boolean isJson = false;
        if ("json".equals(msgFormat.trim())) {
            isJson = true;
        }
        Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));

        // A null LIMIT stays null here, unlike the two table endpoints, and only out-of-range
        // values become 10000; OFFSET has no default and may be null.
        if (limit != null && (limit <= 0 || limit > 10000)) {
            limit = 10000;
        }

        // Needs the ME_Integration role; the share table is always rendered by walking the map's
        // entries.
        if (PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("ME_Integration").roleName)) {
            Map outputDataHash = PMPAPIPasswordUtil.getInstance().getUserAccountShareTableJson(offset, limit);
            return PMPAPIJSONUtil.getInstance().iterateAndGetJSONResponse(methodName, outputDataHash, requestUrl, message, false);

        } else {
            message = PMPAPIConstants.USER_NOT_PERMITTED + " - " + I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
            return PMPAPIUtil.getInstance().getResponse(isJson, methodName, message, false);
        }
    }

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
        if ("json".equals(outputformatStr))
        {
            isJson = true;
        }
        // A known account list that lacks accountid ends the call with the not-found text.
        ArrayList resAccountIds = PMPNotificationUtils.getResAccountIds(resourceid);
        if ((resAccountIds != null) && (!resAccountIds.contains(accountid)))    // resource not found
        {
            return PMPAPIUtil.getInstance().getResponse(isJson, operation, PMPAPIConstants.RESOURCENOTFOUND_MESSAGE, false);
        }
        Long userid = Long.parseLong((String)request.getAttribute("LOGGEDINUSERID"));
        message = PMPAPIConstants.PASSWORD_REQUEST_SUCCESS;
        String remoteIp = ClientUtil.getRemoteHost(request);
        String userName = PMPUtils.getUserName(userid);
        String auditTable = MSPUtil.getAuditTableName();

        // The access-control id of the account is read now for the request-required test near the
        // end.
        Long accessControlID = AccessControlUtils.getAccessControlId(accountid.longValue());
        // Same case-insensitive blocked-role rule as in getPassword.
        String roleList=PasstrixliteUtil.getSystemProperty("api.restapi.password_access.block_for_roles");
        if(roleList!=null){
            Set<String> blockRolesSet = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
            Collections.addAll(blockRolesSet, roleList.split(","));
            String roleDisplayName= PMPUserUtil.getUserRoleDisplayName(userid);
            if(blockRolesSet.contains(roleDisplayName)){
                message = PMPAPIConstants.USER_NOT_PERMITTED;
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName, remoteIp, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"),null,auditTable,3);
                return PMPAPIUtil.getInstance().getResponse(true, operation, message, false);
            }
        }
        Long passwdId = PersistenceHandler.getPasswordId(accountid);
        // Index 0 of the returned array is used as the account name and index 1 as the resource
        // name in the rejection audit.
        String resourceAcccNameDisplay[] = PersistenceHandler.getAccountName(passwdId);
        String accountNameDisplay = resourceAcccNameDisplay[0];
        String resourceNameDisplay = resourceAcccNameDisplay[1];
        message = PMPAPIConstants.PASSWORD_SUCCESS_MESSAGE;
        if(passwdId == null)    // account not found
        {
            message = PMPAPIConstants.RESOURCENOTFOUND_MESSAGE;
            return PMPAPIUtil.getInstance().getResponse(isJson, operation, message, false);
        }
        detailsprop.setProperty("LOGGEDINUSERID",(String)request.getAttribute("LOGGEDINUSERID"));
        detailsprop.setProperty("PASSWDID",passwdId.toString());
        detailsprop.setProperty("ACCOUNTID",accountid.toString());
        detailsprop.setProperty("RESOURCEID",resourceid.toString());
        if(request.getAttribute("APP_NAME")!=null){
            detailsprop.setProperty("APP_NAME",(String)request.getAttribute("APP_NAME"));
        }

        String requestFrom = request.getHeader("requestFrom");
        if(requestFrom !=null){
            detailsprop.setProperty("REQUESTFROM",requestFrom);
        }
        String appName =detailsprop.getProperty("APP_NAME");
        // The caller's request status for the password is read several times, because the
        // help-desk step can change it before the final decision.
        int resAccStatus = AccessControlUtils.getRequestStatus(passwdId, userid);
        String ticketId = detailsprop.getProperty("TICKETID");
        // TICKETID is URL-decoded as UTF-8, so 'REQ%20123' becomes 'REQ 123' before it is checked
        // and audited.
        if (ticketId != null) {
            ticketId = URLDecoder.decode(ticketId, "UTF-8");
        }
        String reason = detailsprop.getProperty("REASON");
        Hashtable accessControlStatus = PMPAPIPasswordUtil.getAccessControlStatusForApi(userid.longValue(), passwdId.longValue());
        String status = "";
        status = (String)accessControlStatus.get("STATUS");
        String displaypassword = null;

        if((AccessControlUtils.isPasswordInUse(passwdId)) && resAccStatus != 0){    // if password is checked out
            message = I18NUserUtil.getMsg("java.AccessControlUtils.In_Use");
            return PMPAPIUtil.getInstance().getResponse(isJson, operation, message, false);
        }   
        // When APP_NAME equals the app value compared here and the request status is 2, the ticket
        // decides the request: a rejected ticket ends the call, and an accepted one records the
        // request as approved.
        if(("SDP".equals(appName)) && (resAccStatus == 2)){
            HashMap resultMap = HelpDeskUtil.checkViewHelpDesk(ticketId, passwdId, userid,"PASSWORDREQUEST",appName);
            boolean result = (Boolean)resultMap.get("RESULT");
            if(!result){
                // After a rejected ticket the status is reread; a status of 1 is audited as a
                // rejection under the System user, any other value returns the plain help-desk
                // rejection message without audit.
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
                // The admin reason joins the ticket label and id with the reason label and the
                // caller's reason, for example '<ticket label>:REQ1 - <reason label>:maintenance'.
                String adminReason = I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") +":"+ ticketId;
                adminReason += " - "+I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + ":" + reason; 
                DataObject accessDO = AccessControlUtils.getRequestReleaseDataObject(passwdId, userid);
                // The request-release row, when present, gets STATUS 2 and that admin reason, and
                // the data object is persisted; the approval is then audited under System with the
                // ticket id, and the reminder and void tasks for this password and caller are
                // deleted.
                if(accessDO.containsTable("Ptrx_RequestRelease")){              
                    Row requestReleaseRow = accessDO.getRow("Ptrx_RequestRelease");                 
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
        // Reread because the help-desk branch may have updated the request row.
        resAccStatus = AccessControlUtils.getRequestStatus(passwdId, userid);
        Map outputMap = accessControlStatus;
        // A request status of 3 replaces the access-control output with a check-out request map
        // and takes its STATUS for the test below.
        if(resAccStatus == 3){
            outputMap = PMPAPIPasswordUtil.getInstance().passwordCheckOutRequestMap(detailsprop, request);
            status = (String)outputMap.get("STATUS");
        }
        // By Java precedence this reads (A and B and C and D) or E: the status is not **** and
        // lacks the localized Check In text, the request status is non-zero, and a request is
        // required for this account, resource and caller; or the status contains ####. Either way
        // no password is retrieved and the status map is returned.
        if((!"****".equals(status)) && (status.indexOf(I18NUserUtil.getMsg("java.GeneralTransformer.[Check_In]")) == -1) && (resAccStatus != 0) && AccessControlUtils.isRequestRequired(accessControlID,Long.valueOf(resourceid.longValue()),userid) || (status.contains("####"))){
            // A #### status returns the map with the success message still set; the other case
            // returns it with PASSWORD_FAILURE_MESSAGE.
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
        // Only when no request step blocks is the password map built; its sentinel values are
        // mapped exactly as in getPassword.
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

	@PUT //No I18N
	@Path("/{resourceid}/accounts/{accountid}/share") //No I18N
	@Consumes("application/x-www-form-urlencoded") //No I18N
	public String shareAccount(
			@PathParam("outputformat") String outputFormat, //NO i18N
			@PathParam("resourceid") Long resId,
			@PathParam("accountid") Long accId,
			@FormParam("INPUT_DATA") String inputData) throws PMPAPIException, Exception //No I18N
	{
		String operationName = "SHARE ACCOUNT"; //No I18N
		Properties detailsProp = new Properties();
		Element inputXML = null;
		JSONObject jsonObj = null;
		String user = null;
		String usergroup = null;
		String message = "";
		String ownerName = "";
		String ipAddress = ClientUtil.getRemoteHost(request);
		Long ownerId = Long.parseLong((String)request.getAttribute("LOGGEDINUSERID"));
		ownerName = PMPUtils.getUserName(ownerId);
		boolean isUserShare = false;
		boolean isUserGroupShare = false;
		boolean isJson = false;
		boolean isValidAccessType = false;
		boolean isSlave = ClientUtil.isSlave();
		boolean isMSSQLSlave = ClientUtil.isMSSQLSlave();

		// Sharing is refused on slave servers before the input is read.
		if (isSlave || isMSSQLSlave) {
			return PMPAPIUtil.getInstance().getResponse(true, operationName, I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in"), false);
		}
		if(inputData != null)
		{
			try
			{
				//XSS validation
				boolean isXssInput = PMPAPIUtil.getInstance().validateXSSInput(inputData, ownerName, ipAddress);
				if(isXssInput)
				{
					return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, AuditConstants.harmfulContentEntered, false);
				}
				jsonObj = new JSONObject(inputData.trim());
			} 
			catch (Exception ex) 
			{
				return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR,PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false); 
			}
		}
		// Input is mandatory; the checks that follow read ACCESSTYPE, USERID and USERGROUPID from
		// Details.
		if(jsonObj == null)
		{
			return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR,PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false); 
		}
		if(jsonObj != null || inputXML != null)
		{
			detailsProp = PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details"); //No I18N
		}
		if("json".equals(outputFormat.trim()))
		{
			isJson = true;
		}
		// ACCESSTYPE is lowercased and then mapped by UserSharingUtil.convertAccessType; for
		// accounts only readonly, readwrite and remove, a revoke, are valid after mapping.
		String accessType = detailsProp.getProperty("ACCESSTYPE").toLowerCase();
		accessType = UserSharingUtil.convertAccessType(accessType);
		user = detailsProp.getProperty("USERID");
		usergroup = detailsProp.getProperty("USERGROUPID");
		// Exactly one target is allowed: a non-blank USERID or a non-blank USERGROUPID, never both
		// and never neither.
		isUserShare = user != null && !"".equals(user.trim());
		isUserGroupShare = usergroup != null && !"".equals(usergroup.trim());
		boolean isRevoke = "remove".equalsIgnoreCase(accessType);
		isValidAccessType = !"".equals(accessType) && 
				(accessType.equals("readonly") || 
						accessType.equals("readwrite") ||isRevoke);
		// The notify-upon-share setting is handed to the sharing helper as the string true or
		// false.
		boolean isNotifyUponShare = PMPUtils.isSettingEnabled("NOTIFYUPONSHARE");
		if(!isValidAccessType)
		{
			return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, I18NUtil.getMsg("java.PMPAPI.InvalidAccessType"), false); 
		}
		if (!isUserShare && !isUserGroupShare) 
		{
			return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, I18NUtil.getMsg("java.PMPAPI.Share_UserIdOrUserGroupId"), false); 

		}
		if (isUserShare && isUserGroupShare) 
		{
			return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, I18NUtil.getMsg("java.PMPAPI.Share_EitherUserIdOrUserGroupId"), false); 

		}
		String auditTableName = MSPUtil.getAuditTableName();
		// A known account list that lacks accId ends the call with the not-found text.
		ArrayList resAccountIds = PMPNotificationUtils.getResAccountIds(resId);
		if(resAccountIds != null && !resAccountIds.contains(accId))
		{
			return PMPAPIUtil.getInstance().getResponse(isJson, operationName, PMPAPIConstants.RESOURCENOTFOUND_MESSAGE, false);
		}
		else
		{
			// The role checked depends on the target kind, and the caller also needs complete
			// access to the account; a refusal is resource-audited with the share-accounts
			// category name.
			String role = (isUserShare) ? "UserAccount_Share_WithUser" : "UserAccount_Share_WithUserGroup"; //No I18N
			role = Roles.FeatureRole.get(role).roleName;
			if (!PMPUserUtil.isUserWithFeatureRole(ownerId, role)||!AuthorizationUtil.isAccountAccessible(ownerId, "complete", accId)) //No I18N
			{
				message = I18NUtil.getMsg("java.role.user_do_not_have_enough_permission", new String[]{ownerName}) + " " + I18NUtil.getMsg("pmp.vct.emp.Operation_performed") +" : "+I18NUtil.getMsg("java.role.language.category.SHARE_ACCOUNTS"); //No I18N
				String accountName = PMPUtils.getAccountName(accId);
				String resourceName = PersistenceHandler.getResourceName(resId);
				PersistenceHandler.resourceAudit(resourceName, accountName, ownerName, ipAddress, AuditConstants.accessForbidden, message, null, null, auditTableName, 3); 
				return PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.USER_NOT_PERMITTED, false);
			}
			else
			{
				// Caller and target must belong to the same organization, compared by the org ids
				// MSPUtil returns for each.
				Long ownerOrgId = MSPUtil.getOrgIdForGivenId(ownerId);
				if(isUserShare)
				{
					try
					{
						// A non-numeric USERID throws NumberFormatException, which the catch below
						// turns into a share or revoke failure.
						Long userId = Long.parseLong(user);
						Long userOrgId = MSPUtil.getOrgIdForGivenId(userId);
						String[] userIds = new String[1];
						userIds[0] = user;
						Long resourceOwnerId = PMPUtils.getResourceOwnerId(resId);
						if(!(ownerOrgId.equals(userOrgId)))
						{
							message=AuditConstants.getI18NMsg("java.PMPAPI.Cannot_Share_To_Other_Org");
							return PMPAPIUtil.getInstance().getResponse(isJson, operationName,message, false);
						}
						else if(userId.equals(resourceOwnerId))
						{
							// Sharing an account with the owner of its resource is refused.
							message=AuditConstants.getI18NMsg("java.PMPAPI.Cannot_Share_To_owner");
							return PMPAPIUtil.getInstance().getResponse(isJson, operationName,message, false);
						}
						else
						{
							// Shares or revokes for the single user; the message comes from the
							// sharing helper, and the access type actually stored is read back,
							// converted for output and returned under Details.
							message = UserSharingUtil.updateShareAction(accId.toString(), "ALLUSERS", ownerName, ownerId, ipAddress, userIds, accessType, "accountUserShare", String.valueOf(isNotifyUponShare), false); //No I18N
							JSONObject resultObject = new JSONObject();
							String givenAccessType = PersistenceHandler.getAccessType(userId, accId, "accountUserShare"); //No I18N
							resultObject.put("accessType", PMPAPIResourceUtil.convertAccessType(givenAccessType));
							JSONObject resultObj = PMPAPIJSONUtil.getInstance().getResultElement(operationName, "Success", message); //No I18N
							resultObj.put("Details", resultObject); //No I18N	
							PMPAPIJSONUtil.getInstance().wrapOperationObject(resultObj);
							return PMPAPIJSONUtil.getInstance().wrapOperationObject(resultObj).toString();
						}
					}
					catch (Exception ex) 
					{
						// Any exception in this branch yields REVOKE_FAILURE_MESSAGE for a revoke
						// and USER_ACCOUNT_SHARE_FAILURE otherwise.
						message = isRevoke?PMPAPIConstants.REVOKE_FAILURE_MESSAGE:PMPAPIConstants.USER_ACCOUNT_SHARE_FAILURE;
						return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
					}
				}
				else if(isUserGroupShare)
				{
					try
					{
						// A non-numeric USERGROUPID throws and is reported by the catch below as a
						// share or revoke failure.
						Long userGroupId = Long.parseLong(usergroup);
						Long userGrpOrgId = MSPUtil.getOrgIdForGivenId(userGroupId);
						String[] userGroupIds = new String[1];
						userGroupIds[0] = usergroup;
						if(!(ownerOrgId.equals(userGrpOrgId)))
						{
							message=AuditConstants.getI18NMsg("java.PMPAPI.Cannot_Share_To_Other_Org");
							return PMPAPIUtil.getInstance().getResponse(isJson, operationName,message, false);
						}
						else
						{
							// Shares or revokes for the single group, then reads back the stored
							// access type for the group as in the user branch.
							message = UserSharingUtil.updateShareAction(accId.toString(), "ALLUSERS", ownerName, ownerId, ipAddress,userGroupIds, accessType, "accountUserGroupShare", String.valueOf(isNotifyUponShare),false); //No I18N

							JSONObject resultObject = new JSONObject();
							String givenAccessType = PersistenceHandler.getAccessType(userGroupId, accId, "accountUserGroupShare"); //No I18N
							resultObject.put("accessType", PMPAPIResourceUtil.convertAccessType(givenAccessType));
							JSONObject resultObj = PMPAPIJSONUtil.getInstance().getResultElement(operationName, "Success", message); //No I18N
							resultObj.put("Details", resultObject); //No I18N
							PMPAPIJSONUtil.getInstance().wrapOperationObject(resultObj);
							return PMPAPIJSONUtil.getInstance().wrapOperationObject(resultObj).toString();
						}	
					}
					catch (Exception ex) 
					{
						// Any exception in this branch yields REVOKE_FAILURE_MESSAGE for a revoke
						// and USERGROUP_ACCOUNT_SHARE_FAILURE otherwise.
						message = isRevoke?PMPAPIConstants.REVOKE_FAILURE_MESSAGE:PMPAPIConstants.USERGROUP_ACCOUNT_SHARE_FAILURE;
						return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
					}
				}else
				{
					return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR,PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false); 
				}
			}
		}
		
	}	

	@PUT //No I18N
	@Path("/{resourceid}/share") //No I18N
	@Consumes("application/x-www-form-urlencoded") //No I18N
	public String shareResource(
			@PathParam("outputformat") String outputFormat, //NO I18N
			@PathParam("resourceid") Long resId,
			@FormParam("INPUT_DATA") String inputData) throws PMPAPIException, Exception
			{
			String operationName = "SHARE RESOURCE"; //No I18N
			Properties detailsProp = new Properties();
			Element inputXML = null;
			JSONObject jsonObj = null;
			String user = null;
			String usergroup = null;
			String message = "";
			String ownerName = "";
			String ipAddress = ClientUtil.getRemoteHost(request);
			boolean status = false;
			boolean isUserShare = false;
			boolean isUserGroupShare = false;
			boolean isValidAccessType = false;
			Long ownerId = Long.parseLong((String)request.getAttribute("LOGGEDINUSERID"));
			ownerName = PMPUtils.getUserName(ownerId);
			boolean isJson = false;
			boolean isSlave = ClientUtil.isSlave();
			boolean isMSSQLSlave = ClientUtil.isMSSQLSlave();

			// Sharing is refused on slave servers before the input is read.
			if (isSlave || isMSSQLSlave) {
				return PMPAPIUtil.getInstance().getResponse(true, operationName, I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in"), false);
			}
			if(inputData != null)
			{
				try
				{
					//XSS validation
					boolean isXssInput = PMPAPIUtil.getInstance().validateXSSInput(inputData, ownerName, ipAddress);
					if(isXssInput)
					{
						return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, AuditConstants.harmfulContentEntered, false);
					}
					jsonObj = new JSONObject(inputData.trim());
				} 
				catch (Exception ex) 
				{
					return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR,PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false); 
				}
			}
			// Input is mandatory; ACCESSTYPE, USERID and USERGROUPID are read from Details.
			if(jsonObj == null)
			{
				return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR,PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false); 
			}
			if(jsonObj != null || inputXML != null)
			{
				detailsProp = PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details"); //No I18N
			}
			if("json".equals(outputFormat.trim()))
			{
				isJson = true;
			}
			// ACCESSTYPE is lowercased and mapped by UserSharingUtil.convertAccessType before
			// validation.
			String accessType = detailsProp.getProperty("ACCESSTYPE").toLowerCase();
			accessType = UserSharingUtil.convertAccessType(accessType);
			user = detailsProp.getProperty("USERID");
			usergroup = detailsProp.getProperty("USERGROUPID");
			isUserShare = user != null && !"".equals(user.trim());
			isUserGroupShare = usergroup != null && !"".equals(usergroup.trim());
			boolean isRevoke = "remove".equalsIgnoreCase(accessType);
			boolean isNotifyUponShare = PMPUtils.isSettingEnabled("NOTIFYUPONSHARE");
			// For resources complete is valid too, next to readonly, readwrite and remove.
			isValidAccessType = !"".equals(accessType) && 
					(accessType.equals("readonly") || 
							accessType.equals("readwrite") || 
							accessType.equals("complete") || isRevoke);
			message = PMPAPIConstants.PASSWORD_REQUEST_SUCCESS;
			if(!isValidAccessType)
			{
				return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, I18NUtil.getMsg("java.PMPAPI.InvalidAccessType"), false); 
			}
			if (!isUserShare && !isUserGroupShare) 
			{
				return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, I18NUtil.getMsg("java.PMPAPI.Share_UserIdOrUserGroupId"), false); 

			}
			if (isUserShare && isUserGroupShare) 
			{
				return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, I18NUtil.getMsg("java.PMPAPI.Share_EitherUserIdOrUserGroupId"), false); 

			}
			String auditTableName = MSPUtil.getAuditTableName();
			// A null or empty stored name means the resource does not exist.
			String resourceName = PersistenceHandler.getResourceName(resId);
			if(resourceName == null || "".equals(resourceName))
			{
				return PMPAPIUtil.getInstance().getResponse(isJson, operationName, PMPAPIConstants.RESOURCENOTFOUND_MESSAGE, false);
			}
			else
			{
				// The role checked depends on the target kind, and the caller also needs complete
				// access to the resource; a refusal is resource-audited.
				String role = (isUserShare) ? "Resource_Share_WithUser" : "Resource_Share_WithUserGroup"; //No I18N
				role = Roles.FeatureRole.get(role).roleName;
				if (!PMPUserUtil.isUserWithFeatureRole(ownerId, role)||!AuthorizationUtil.isResourceAccessible(ownerId, "complete", resId)) //No I18N
				{
					message = I18NUtil.getMsg("java.role.user_do_not_have_enough_permission", new String[]{ownerName}) + " " + I18NUtil.getMsg("pmp.vct.emp.Operation_performed") +" : "+I18NUtil.getMsg("java.role.language.category.SHARE_RESOURCES"); //No I18N
					PersistenceHandler.resourceAudit(resourceName, null, ownerName, ipAddress, AuditConstants.accessForbidden, message, null, null, auditTableName,3); 
					return PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.USER_NOT_PERMITTED, false);
				}
				else
				{
					// Caller and target must belong to the same organization, compared by their
					// org ids.
					Long ownerOrgId = MSPUtil.getOrgIdForGivenId(ownerId);
					if(isUserShare)
					{
						try
						{
							Long resourceOwnerId = PMPUtils.getResourceOwnerId(resId);
							// A non-numeric USERID throws and is reported by the catch below as a
							// share or revoke failure.
							Long userId = Long.parseLong(user);
							Long userOrgId = MSPUtil.getOrgIdForGivenId(userId);
							String[] userIds = new String[1];
							userIds[0] = user;
							status = true;
							if(!(ownerOrgId.equals(userOrgId)))
							{
								status = false;
								message=AuditConstants.getI18NMsg("java.PMPAPI.Cannot_Share_To_Other_Org");
								return PMPAPIUtil.getInstance().getResponse(isJson, operationName,message, status);
							}
							else if(userId.equals(resourceOwnerId))
							{
								status = false;
								message=AuditConstants.getI18NMsg("java.PMPAPI.Cannot_Share_To_owner");
								return PMPAPIUtil.getInstance().getResponse(isJson, operationName,message, status);
							}
							else
							{
								// Granting complete access needs a recipient who holds the same
								// share role and the Resource role; other access types skip this
								// recipient check.
								boolean isSharedUserValid = accessType.equals("complete")?PMPUserUtil.isUserWithFeatureRole(userId, role) && PMPUserUtil.isUserWithFeatureRole(userId, "Resource"):true;//Check for Resource User Role 
								if(isSharedUserValid)
								{
								    message = UserSharingUtil.updateShareAction(resId.toString(), "ALLUSERS", ownerName, ownerId, ipAddress, userIds, accessType, "resourceUserShare", String.valueOf(isNotifyUponShare), false); //No I18N
									JSONObject resultObject = new JSONObject();
									String givenAccessType = PersistenceHandler.getAccessType(userId, resId, "resourceUserShare"); //No I18N
									resultObject.put("accessType", PMPAPIResourceUtil.convertAccessType(givenAccessType));
									JSONObject resultObj = PMPAPIJSONUtil.getInstance().getResultElement(operationName, "Success", message); //No I18N
									resultObj.put("Details", resultObject); //No I18N
									PMPAPIJSONUtil.getInstance().wrapOperationObject(resultObj);
									return PMPAPIJSONUtil.getInstance().wrapOperationObject(resultObj).toString();
								}else 
								{
									status = false;
									message= I18NUtil.getMsg("java.PMPAPI.Share_Recepient_Not_Valid");
									return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, status);
								}
							}
						}catch (Exception ex) 
						{
							// Any exception in this branch yields REVOKE_FAILURE_MESSAGE for a
							// revoke and USER_RESOURCE_SHARE_FAILURE otherwise.
							message = isRevoke?PMPAPIConstants.REVOKE_FAILURE_MESSAGE:PMPAPIConstants.USER_RESOURCE_SHARE_FAILURE;
							return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
						}
					}
					else if(isUserGroupShare)
					{
						try
						{
							Long userGroupId = Long.parseLong(usergroup);
							Long userGrpOrgId = MSPUtil.getOrgIdForGivenId(userGroupId);
							String[] userGroupIds = new String[1];
							userGroupIds[0] = usergroup;
							if(!(ownerOrgId.equals(userGrpOrgId)))
							{
								message=AuditConstants.getI18NMsg("java.PMPAPI.Cannot_Share_To_Other_Org");
								return PMPAPIUtil.getInstance().getResponse(isJson, operationName,message, false);
							}
							else
							{
								// Shares or revokes for the single group and reads back the stored
								// access type, converted for output.
								message = UserSharingUtil.updateShareAction(resId.toString(), "ALLUSERS", ownerName, ownerId, ipAddress, userGroupIds, accessType, "resourceUserGroupShare", String.valueOf(isNotifyUponShare), false); //No I18N
								JSONObject resultObject = new JSONObject();
								String givenAccessType = PersistenceHandler.getAccessType(userGroupId, resId, "resourceUserGroupShare"); //No I18N
								resultObject.put("accessType", PMPAPIResourceUtil.convertAccessType(givenAccessType));
								JSONObject resultObj = PMPAPIJSONUtil.getInstance().getResultElement(operationName, "Success", message); //No I18N
								resultObj.put("Details", resultObject); //No I18N
								PMPAPIJSONUtil.getInstance().wrapOperationObject(resultObj);
								return PMPAPIJSONUtil.getInstance().wrapOperationObject(resultObj).toString();
							}	
						}
						catch (Exception ex) 
						{
							message = isRevoke?PMPAPIConstants.REVOKE_FAILURE_MESSAGE:PMPAPIConstants.USERGROUP_RESOURCE_SHARE_FAILURE;
							return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
						}
					}else
					{
						return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR,PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false); 
					}
				}
			}
			}


    /**
     * Configure remote password reset
     *
     * @param inputData input data
     * @return the response text
     */
    @POST
    @Consumes("application/x-www-form-urlencoded")
	@Path("/configureremotepasswordreset")
    public String configureRemotePasswordReset(@PathParam("outputformat") String outputFormat, @FormParam("INPUT_DATA") String inputData) throws Exception
        {
            String operationName = "CONFIGURE REMOTE PASSWORD RESET";
            
    Long loggedinUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
            String ipAddress = ClientUtil.getRemoteHost(request);
    String userName = PMPUtils.getUserName(loggedinUserId);
    String auditTableName = MSPUtil.getAuditTableName();
    
            Properties detailsProp = new Properties();
            Element inputXML = null;
            JSONObject jsonObj = null;
    boolean isSlave = ClientUtil.isSlave();
    boolean isMSSQLSlave = ClientUtil.isMSSQLSlave();
            // Sync types handled by the generic syncAction helper; the linux value is matched
            // first by its own branch, so this list decides only for the other three.
            ArrayList<String> supportedSyncTypes = new ArrayList<String>();
            supportedSyncTypes.add("linux");
            supportedSyncTypes.add("windowsdomain");
            supportedSyncTypes.add("windows");
            supportedSyncTypes.add("mssql");
            
    // Configuration is refused on slave servers before the input is read.
    if (isSlave || isMSSQLSlave) {
                return PMPAPIUtil.getInstance().getResponse(true, operationName, I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in"), false);
            }

            // Input is mandatory: without INPUT_DATA the call skips to the input-format error at
            // the end.
            if (inputData != null) {
                try {
                    PMPAPIUtil.getInstance();
                    boolean isXssInput = PMPAPIUtil.validateXSSInput(inputData, userName, ipAddress);
        if (isXssInput) {
                        return PMPAPIUtil.getInstance().getResponse(true, operationName, AuditConstants.harmfulContentEntered, false);
                    }
                    jsonObj = new JSONObject(inputData.trim());
                    if (jsonObj == null) {
                        return PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
                    }
                    if (jsonObj != null || inputXML != null) {
                        detailsProp = PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details");
                    }
                } catch (Exception ex) {
                    return PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
                }

                // Configuring remote reset needs the PasswordReset_Remote role; a refusal is
                // user-audited.
                if (PMPUserUtil.isUserWithFeatureRole(loggedinUserId, Roles.FeatureRole.get("PasswordReset_Remote").roleName)) {
                   JSONObject operationObj = jsonObj.getJSONObject("operation");
                   JSONObject detailsObj = operationObj.getJSONObject("Details");
                    // RESOURCETYPE is required and only its sync type matters here: it picks the
                    // branch, while the target resources' own types are checked per resource in
                    // the linux branch.
                    String resType = detailsProp.getProperty("RESOURCETYPE");
                    // The caller's address is added to the properties handed to syncAction.
                    detailsProp.setProperty("ipAddress", ipAddress);

                    String message = "";
                    if ((resType != null) && (!"".equals(resType))) {
                        String syncType = ResourceUtils.getSyncType(resType);
                        boolean isSuccess = false;
                        Map output = new LinkedHashMap();
                        if ((syncType != null) && ("linux".equals(syncType))) {
                            // RESOURCEIDENTIFIER others means the remote login account belongs to
                            // another resource, given by WDRESOURCEID and WDACCOUNTID; that
                            // resource's type must map to windowsdomain and the caller needs
                            // read-only access to it and to the account.
                            boolean isWDAccount = "others".equalsIgnoreCase(detailsProp.getProperty("RESOURCEIDENTIFIER"));
                            String wdUserAccount = null;
                            Long wdUserAccountId = null;
                            String wdResourceId = null;
                            String userAccount = null;
                            if (isWDAccount) {
                                wdResourceId = detailsProp.getProperty("WDRESOURCEID");
                                String accountId = detailsProp.getProperty("WDACCOUNTID");
                                if ((wdResourceId == null) || ("".equals(wdResourceId)) || (accountId == null) || ("".equals(accountId))) {
                                    message = I18NUserUtil.getMsg("java.api.Missing_Remote_Login_Details");
                                    return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                                }
                                
                                String osType = PersistenceHandler.getOSType(Long.valueOf(Long.parseLong(wdResourceId)));
                                syncType = ResourceUtils.getSyncType(osType);
                                if (!"windowsdomain".equals(syncType)) {
                                    message = I18NUserUtil.getMsg("java.api.Sync_Type_Not_Windows_Domain");
                                    return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                                }
                                wdUserAccountId = Long.parseLong(accountId);
                                if ((!AuthorizationUtil.isResourceAccessible(loggedinUserId, "readonly", Long.valueOf(Long.parseLong(wdResourceId)))) || (!AuthorizationUtil.isAccountAccessible(loggedinUserId, "readonly", wdUserAccountId))) {
                                    message = I18NUserUtil.getMsg("java.role.you_do_not_have_enough_permission");
                                    return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                                }
                                wdUserAccount = PMPUtils.getAccountName(wdUserAccountId);
                                if (wdUserAccount == null) {
                                    return PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.RESOURCENOTFOUND_MESSAGE, false);
                                }
                            } else {
                                // Otherwise REMOTELOGINACCOUNT names the login account on each
                                // target resource and is mandatory.
                                userAccount = detailsProp.getProperty("REMOTELOGINACCOUNT");
                                if ((userAccount == null) || ("".equals(userAccount))) {
                                    message = I18NUserUtil.getMsg("java.api.Missing_Remote_Login_Details");
                                    return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                }
            }

                            // REMOTEMODE accepts ssh or telnet in any case and is lowercased;
                            // anything else, including absent, becomes ssh.
                            String remoteMode = detailsProp.getProperty("REMOTEMODE");
                            if (("ssh".equalsIgnoreCase(remoteMode)) || ("telnet".equalsIgnoreCase(remoteMode))) {
                                remoteMode = remoteMode.toLowerCase(Locale.ROOT);
        } else {
                                remoteMode = "ssh";
                            }
                            // A given port is parsed as a long, and a non-numeric value throws out
                            // of the handler; without one, ssh uses 22 and telnet 23.
                            long linux_sshTelnetPort = 0;
                            String port = detailsProp.getProperty("LINUX_SSHTELNETPORT");
                            if ((port != null) && (!"".equals(port))) {
                                linux_sshTelnetPort = Long.parseLong(port);
                            } else if ("ssh".equals(remoteMode)) {
                                linux_sshTelnetPort = 22L;
                            } else {
                                linux_sshTelnetPort = 23L;
                            }
                            // The user prompt defaults to $ when absent or empty.
                            String linux_userPrompt = detailsProp.getProperty("LINUX_USERPROMPT");
                            if ((linux_userPrompt == null) || ("".equals(linux_userPrompt))) {
                                linux_userPrompt = "$";
                            }
                            // An optional landing server is looked up by name; an unknown name or
                            // a failed lookup ends the call with the same invalid-name message.
                            String landingServerName = detailsProp.getProperty("LINUX_LANDINGSERVER");
                            Long linux_landingServerId = 0L;
                            if ((landingServerName != null) && (!"".equals(landingServerName))) {
                                try {
                                    if (!LandingServerUtils.isLandingServerNameExists(landingServerName)) {
                                        message = I18NUserUtil.getMsg("jsp.admin.landingserver.AddLandingServer.please_enter_valid_landing_server_name");
                                        return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                                    }
                                    linux_landingServerId = LandingServerUtils.getLandingServerId(landingServerName);
                                } catch (Exception e) {
                                    message = I18NUserUtil.getMsg("jsp.admin.landingserver.AddLandingServer.please_enter_valid_landing_server_name");
                                    logger.log(Level.INFO, message + " :: " + e);
                                    return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                }
            }

                            // AUTHENTICATION accepts passauth or keyauth in any case and is
                            // lowercased; anything else, including absent, becomes passauth.
                            String authType = detailsProp.getProperty("AUTHENTICATION");
                            if ((!"passauth".equalsIgnoreCase(authType)) && (!"keyauth".equalsIgnoreCase(authType))) {
                                authType = "passauth";
        } else {
                                authType = authType.toLowerCase(Locale.ROOT);
                            }
                            // Key authentication cannot be combined with a login account taken
                            // from another resource.
                            if ((isWDAccount) && ("keyauth".equals(authType))) {
                                message = I18NUserUtil.getMsg("jsp.CreateResource.Supported_for_SSH2_only_The");
                                return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
        }

                            // ELEVATIONTYPE is trimmed and defaults to sudo when absent or blank;
                            // other values pass through unchanged.
                            String elevationType = detailsProp.getProperty("ELEVATIONTYPE");
                            if (elevationType != null) {
                                elevationType = elevationType.trim();
                            }
                            if ((elevationType == null) || ("".equals(elevationType))) {
                                elevationType = "sudo";
        }

                            String rootAccount = null;
                            String linux_rootUserPrompt = null;
                            // Only su, in any case, needs ROOTACCOUNT, whose prompt defaults to #.
                            if ("su".equalsIgnoreCase(elevationType)) {
                                rootAccount = detailsProp.getProperty("ROOTACCOUNT");
                                if ((rootAccount == null) || ("".equals(rootAccount))) {
                                    message = I18NUserUtil.getMsg("java.api.Missing_Root_Account");
                                    return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                }
                                linux_rootUserPrompt = detailsProp.getProperty("LINUXROOTUSERPROMPT");
                                if ((linux_rootUserPrompt == null) || ("".equals(linux_rootUserPrompt))) {
                                    linux_rootUserPrompt = "#";
        }
    }

                            // With REMOTELINUXSYNC enabled, the remote login and root accounts
                            // must differ, ignoring case.
                            boolean isRemoteLinuxSync = PMPUtils.isSettingEnabled("REMOTELINUXSYNC");
                            if ((!isWDAccount) && (isRemoteLinuxSync) && (userAccount.equalsIgnoreCase(rootAccount))) {
                                message = I18NUserUtil.getMsg("jsp.resources.CreateResource.Root_and_remote_login_accounts");
                                return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
        }

                            // REMOVEENTER is true only for the string true in any case.
                            Boolean removeEnter = "true".equalsIgnoreCase(detailsProp.getProperty("REMOVEENTER"));

                            // RESOURCEIDS must be an array of numbers; an element that is not a
                            // long ends the call with the not-a-list message. An absent key leaves
                            // the list empty.
                            ArrayList<Long> resArr = new ArrayList<Long>();
                            try {
                                if (detailsObj.has("RESOURCEIDS")) {
                                    JSONArray jsonArray = detailsObj.getJSONArray("RESOURCEIDS");
                                    for (int index = 0; index < jsonArray.length(); index++) {
                                        resArr.add(Long.valueOf(jsonArray.getLong(index)));
                                    }
                                }
                            } catch (Exception e) {
                                message = I18NUserUtil.getMsg("java.api.Not_List");
                                logger.log(Level.INFO, message + "  :: " + e);
                                
                                return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
            }

                            // Collected into a HashSet of strings, which drops duplicates and does
                            // not keep input order: [5, 5, 7] gives two entries, processed in hash
                            // order.
                            HashSet<String> resourceIdList = new HashSet<String>();

                            for (Long resId : resArr) {
                                resourceIdList.add(String.valueOf(resId));
            }

                            // An empty list, from a missing or empty RESOURCEIDS, is rejected.
                            if (resourceIdList.isEmpty()) {
                                message = I18NUserUtil.getMsg("java.api.Resource_List_Empty");
                                return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                            }

                            // Sync mode is derived from the authentication and elevation types
                            Long syncMode = Long.valueOf(200L);
                            // The four combinations give 600, 700, 800 and 900: passauth with sudo
                            // gives 600 and keyauth with su gives 900. Comparisons are exact, so
                            // an elevation type other than sudo or su, even 'SU', keeps 200.
                            if ((authType != null) && (elevationType != null)) {
                                if (("passauth".equals(authType)) && ("sudo".equals(elevationType))) {
                                    syncMode = Long.valueOf(600L);
                                } else if (("passauth".equals(authType)) && ("su".equals(elevationType))) {
                                    syncMode = Long.valueOf(700L);
                                } else if (("keyauth".equals(authType)) && ("sudo".equals(elevationType))) {
                                    syncMode = Long.valueOf(800L);
                                } else if (("keyauth".equals(authType)) && ("su".equals(elevationType))) {
                                    syncMode = Long.valueOf(900L);
        }
    }

                            // Each resource gets its own STATUS entry keyed by resource id in
                            // output; a failure for one resource does not stop the others.
                            for (String resrcId : resourceIdList) {
                                Map resultOutput = new LinkedHashMap();
                                Long resourceId = Long.valueOf(resrcId);
                                resultOutput.put("RESOURCEID", resourceId);
                                String result;
                                try {
                                    // A missing resource and one without complete access are
                                    // reported per resource and do not fail the call.
                                    if (!ResourceUtils.isResourceExists(resourceId)) {
                                        result = PMPAPIConstants.RESOURCENOTFOUND_MESSAGE;
                                    } else {
                                        String resourceName = PersistenceHandler.getResourceName(resourceId);
                                        if (AuthorizationUtil.isResourceAccessible(loggedinUserId, "complete", resourceId)) {
                                            // With REMOTELINUXSYNC enabled a resource needs at
                                            // least two accounts; fewer skips it with that
                                            // message.
                                            if ((isRemoteLinuxSync) && (ResourceUtils.getNoOfAccounts(resourceId) < 2L)) {
                                                String result1 = I18NUserUtil.getMsg("jsp.general.AtleastRequiredForLinux", new Object[] {Integer.valueOf(2)});
                                                resultOutput.put("STATUS", result1);
                                                output.put(resourceId, resultOutput);
                                                continue;
                                            }
                                            // Key authentication needs a private key available or
                                            // enabled for the login account on this resource;
                                            // otherwise the resource is skipped with a prompt to
                                            // choose a key file.
                                            Long uaccountId = BulkSyncDetailsUtil.getAccountId(resourceId, userAccount);
                                            if ((("keyauth".equals(authType))) && (!ResourceUtils.isPrivateKeyAvailableForAccount(uaccountId)) && (!ResourceUtils.isPrivateKeyEnabledForAccount(uaccountId))) {
                                                String result1 = I18NUserUtil.getMsg("jsp.resources.CreateResource.Please_choose_private_key_file");
                                                resultOutput.put("STATUS", result1);
                                                output.put(resourceId, resultOutput);
                                                continue;
                                            }
                                            // The resource's own OS type must map to linux; the
                                            // requested RESOURCETYPE only chose this branch.
                                            String osType = PersistenceHandler.getOSType(resourceId);
                                            syncType = ResourceUtils.getSyncType(osType);
                                            if ((syncType != null) && ("linux".equals(syncType))) {
                                                // Writes the sync details; a landing server is
                                                // associated only when one was named, so its id is
                                                // non-zero.
                                                result = BulkSyncDetailsUtil.updateLinuxSyncDetails(resourceId, userAccount, rootAccount, authType, elevationType, remoteMode, syncMode, linux_sshTelnetPort, linux_userPrompt, linux_rootUserPrompt, wdResourceId, wdUserAccount, removeEnter);
                                                if (linux_landingServerId.longValue() != 0L) {
                                                    LandingServerUtils.associateResources(resourceId, linux_landingServerId, loggedinUserId);
                                                }
                                            } else {
                                                result = I18NUserUtil.getMsg("java.api.Synctype_Not_Linux");
                                            }
                                            // A null result from the update is reported as update
                                            // failed.
                                            if (result == null) {
                                                result = I18NUserUtil.getMsg("pki.dashboardsetting.updatefailed");
                                            }
                  // isSuccess becomes true once any resource returns SUCCESS; the response as a
                  // whole fails only when none did.
                  if ((!isSuccess) && ("SUCCESS".equals(result))) {
                                                isSuccess = true;
                                            }
                                            resultOutput.put("RESOURCENAME", resourceName);
                                        } else {
                                            result = I18NUserUtil.getMsg("java.role.you_do_not_have_enough_permission");
                                        }
                                    }
                                } catch (Exception e) {
                                    // An exception for one resource becomes its update-failed
                                    // status and is logged with the resource id.
                                    result = I18NUserUtil.getMsg("pki.dashboardsetting.updatefailed");
                                    logger.log(Level.INFO, result + " " + resourceId + "  :: " + e);
                                }
                                resultOutput.put("STATUS", result);
                                output.put(resourceId, resultOutput);
                            }
                        } else if ((syncType != null) && (supportedSyncTypes.contains(syncType))) {
                            // syncAction returns per-resource results plus an OVERALL_SUCCESS
                            // flag, which is removed from the map before it is output.
                            output = PMPAPIUtils.syncAction(detailsObj, detailsProp, loggedinUserId, syncType, userName);
                            isSuccess = ((Boolean) output.remove("OVERALL_SUCCESS")).booleanValue();
                        } else if ((syncType != null) && ("sap".equalsIgnoreCase(syncType))) {
                            output = PMPAPIUtils.updateSAPRemoteReset(detailsObj,loggedinUserId);
                            // The helper sets IS_SUCESS only when it rejects the input, and then
                            // its MESSAGE replaces the default message below. Otherwise isSuccess
                            // becomes true once any resource's configuration was saved.
                            Object successStatus = output.remove("IS_SUCESS");
                            if (successStatus != null) {
                                isSuccess = Boolean.parseBoolean(String.valueOf(successStatus));
                                message = (String) output.remove("MESSAGE");
                            } else {
                                String savedStatus = I18NUserUtil.getMsg("java.api.sap.configure_remote_reset.api.status_success");
                                for (Object resourceResult : output.values()) {
                                    if (savedStatus.equals(((Map) resourceResult).get("STATUS"))) {
                                        isSuccess = true;
                                    }
                                }
                            }
                        } else {
                            // Any other sync type, including null, is not supported and ends the
                            // call.
                            message = I18NUserUtil.getMsg("java.api.Other_Resource_Types_yet_to_be_Supported");
                            return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                    }
                    // Only the branch using updateSAPRemoteReset can set message; otherwise the
                    // generic configured text is used.
                    message = (MSPUtil.isValid(message)) ? message : I18NUserUtil.getMsg("java.BulkSyncDetails.Password_reset_details_configured_for");
                        Map outputHash = new LinkedHashMap();
                        outputHash.put("CONFIGURATION RESULT", output);
                        // The output is wrapped under CONFIGURATION RESULT; a call with no
                        // successful resource is returned with status Failed but still carries the
                        // per-resource details.
                        if (!isSuccess) {
                            return PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, outputHash, "", message, true, "Failed");
        }
                        return PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, outputHash, "", message);
                    } else {
                        message = I18NUserUtil.getMsg("java.api.Resource_Type_Should_Not_be_Empty");
                        return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                    }
                }else{
                    PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"), null, auditTableName, 3);
                    return PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.USER_NOT_PERMITTED, false);
            }
        }

    // Reached when INPUT_DATA is absent.
    return PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
    }

    @GET
    @Path("/resourcetypes")
    public Response getAllResourceTypes(@PathParam("outputformat") String outputFormat, @QueryParam("INPUT_DATA") String inputData) throws Exception {

        String operationName = "GET RESOURCE TYPES";
        String requestUrl = "";
        // Returns a Response so each failure carries an HTTP status: 401 for organization or role
        // refusals, 400 for bad input or no match, 500 for lookup errors.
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

        // When MSPUtil.isMSPEnabled is set and an orgName header is sent, that organization is
        // applied for this call; false from setorgFromHeader means the caller may not use it.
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
            // Without the header, the current organization from PMPThreadLocal, if any, is named
            // in the output.
            String orgId = PMPThreadLocal.getOrganization();

            if (orgId != null) {
                String orgName = OrganizationUtil.getOrganizationName(Long.parseLong(orgId));
                orgLoginUrlName = orgName;
                outputDataHash.put("ORGANIZATIONNAME", orgLoginUrlName);
            }
        }

        // XSS validation precedes parsing; a hit or a parse failure is answered with 400.
        if (inputData != null) {
            try {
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
        // Any one of Resource_Add, Resource_Edit or ResourceType is enough; a refusal is
        // user-audited and answered with 401.
        if (!PMPUserUtil.isUserWithFeatureRole(loggedinUserId, Roles.FeatureRole.get("Resource_Add").roleName) && !PMPUserUtil.isUserWithFeatureRole(loggedinUserId, Roles.FeatureRole.get("Resource_Edit").roleName) && !PMPUserUtil.isUserWithFeatureRole(loggedinUserId, Roles.FeatureRole.get("ResourceType").roleName)) {
            message = PMPAPIConstants.USER_NOT_PERMITTED + " - " + I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"), null, auditTableName, 3);
            String output = PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
            return Response.status(Response.Status.UNAUTHORIZED).entity(output).build();
        }

        // Without input the filter is an empty array; with input, Details must hold a
        // RESOURCETYPE_CONTAINING array or the call ends with 400.
        JSONArray resTypeNames = new JSONArray();
        if (jsonObj != null) {
            try {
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

            // An empty result is answered with 400 and the no-resource-type message; a non-empty
            // one goes under RESOURCETYPES next to the optional organization name.
            Map resTypeDetails = ResourceTypeUtil.getResourceTypeDetailsApi(resTypeNames);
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

        // Refused on slave servers although it only reads.
        if (ClientUtil.isSlave() || ClientUtil.isMSSQLSlave()) {
            return PMPAPIUtil.getInstance().getResponse(true, operationName, I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in"), false);
        }

        // Needs the ResourceGroup role, and the resource must exist with complete access for the
        // caller; a missing and an inaccessible resource get the same not-found response.
        if (PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("ResourceGroup").roleName)) {
            try {
                boolean isResourceExist = ResourceUtils.isResourceExists(resourceId);
                boolean isResourceAccessible = AuthorizationUtil.isResourceAccessible(userId, "complete", resourceId);

                if (isResourceExist && isResourceAccessible) {
                    JSONArray groups = PMPAPIUtils.getAssociatedGroups(resourceId);
                    JSONObject associatedGroups = new JSONObject();
                    // The groups array is returned under ASSOCIATED GROUPS inside Details.
                    associatedGroups.put("ASSOCIATED GROUPS", groups);
                    JSONObject resultObj = PMPAPIJSONUtil.getInstance().getResultElement(operationName, "Success", I18NUserUtil.getMsg("java.restapi.resourceGroups.associatedGroupsFetched"));
                    resultObj.put("Details", associatedGroups);
                    PMPAPIJSONUtil.getInstance().wrapOperationObject(resultObj);
                    return PMPAPIJSONUtil.getInstance().wrapOperationObject(resultObj).toString();
                } else {
                    return PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.RESOURCENOTFOUND_MESSAGE, false);
                }
            } catch (Exception e) {
                // Exceptions are answered with the label Failed and the input-format message.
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
        Response response = null;
        Properties detailsProp = new Properties();
        Element inputXML = null;
        JSONObject jsonObj = null;

        if (inputData != null) {
            try {
                jsonObj = new JSONObject(inputData.trim());
            } catch (Exception ex) {
                // Errors here use HTTP 200 with a plain-text body, whereas DownloadFile uses 1000.
                response = Response.status(200).entity(PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE).type(MediaType.TEXT_PLAIN).build();
                return response;
            }
        }

        if (jsonObj != null || inputXML != null) {
            detailsProp = PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details");
        }

        // Ids come from Details rather than the path; -1 marks an id that was not given.
        Long accId = -1L;
        Long resId = -1L;
        if (detailsProp != null) {
            if (detailsProp.containsKey("ACCOUNTID")) {
                // A non-numeric id makes Long.valueOf throw out of the handler.
                accId = Long.valueOf(detailsProp.getProperty("ACCOUNTID")).longValue();
            }
            if (detailsProp.containsKey("RESOURCEID")) {
                resId = Long.valueOf(detailsProp.getProperty("RESOURCEID")).longValue();
            }
        }
        // RESOURCEID is mandatory; without it the not-found text is returned.
        if (resId == -1L) {
            response = Response.status(200).entity(PMPAPIConstants.RESOURCENOTFOUND_MESSAGE).type(MediaType.TEXT_PLAIN).build();
            return response;
        }
        String customFieldType = detailsProp.getProperty("CUSTOMFIELDTYPE");
        // An ACCOUNT custom field needs ACCOUNTID; resource custom fields and stored files do not.
        if (customFieldType != null && accId == -1L && "ACCOUNT".equalsIgnoreCase(customFieldType)) {
            response = Response.status(200).entity(PMPAPIConstants.ACCOUNT_NOT_OWNED).type(MediaType.TEXT_PLAIN).build();
            return response;
        }

        ArrayList resAccountIds = PMPNotificationUtils.getResAccountIds(resId);
        // Account membership in the resource is enforced only for ACCOUNT custom fields.
        if (resAccountIds != null && !resAccountIds.contains(accId) && "ACCOUNT".equalsIgnoreCase(customFieldType)) {
            response = Response.status(200).entity(PMPAPIConstants.RESOURCENOTFOUND_MESSAGE).type(MediaType.TEXT_PLAIN).build();
            return response;
        }
        // Without ACCOUNTID the password id is looked up for -1.
        Long passwdId = PersistenceHandler.getPasswordId(accId);
        String isCustomField = detailsProp.getProperty("ISCUSTOMFIELD");
        if (isCustomField == null) {
            isCustomField = "FALSE";
        }

        detailsProp.setProperty("LOGGEDINUSERID", (String) (request.getAttribute("LOGGEDINUSERID")));
        Long userId = Long.parseLong((String) (request.getAttribute("LOGGEDINUSERID")));
        String userName = PMPUtils.getUserName(userId);
        String ipAddress = ClientUtil.getRemoteHost(request);
        request.setCharacterEncoding("ISO-8859-1");
        // Only a case-insensitive TRUE in ISCUSTOMFIELD selects the custom-field branch; otherwise
        // the file stored with the password is served.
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
            // Key Store and License Store get their own audit operation; every other type is
            // audited as a file retrieval.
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
            // Only a super admin or the password's owner may download; others are audited, the
            // account is removed from their favourite and recent passwords, and a forbidden text
            // is returned.
            if (!(isSuperAdmin || isOwner)) {
                PersistenceHandler.resourceAudit(resName, account, userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPAPIUtils.User_attempted_to_retrieve_unauthorized_0", new String[]{accountType}), null, null, clientType);
                PasswordUtils.removeFavouritePassword(accId, userId);
                PasswordUtils.removeRecentPassword(accId, userId);
                response = Response.status(200).entity(AuditConstants.accessForbidden + " - " + I18NUserUtil.getMsg("java.PMPAPIConstants.Resource_Not_Found")).type(MediaType.TEXT_PLAIN).build();
                return response;
            }

            // The access-control status must contain the file name, or the status text itself is
            // returned.
            Hashtable accessControlStatus = PMPAPIPasswordUtil.getInstance().getAccessControlStatusForApi(userId, passwdId);
            String status = (String) accessControlStatus.get("STATUS");
            if (!status.contains(filename)) {
                response = Response.status(200).entity(status).type(MediaType.TEXT_PLAIN).build();
                return response;
            }

            // A reason is required only when RETRIEVALREASON is on globally and for the user; a
            // blank reason counts as missing, and an optional missing one is recorded as NA.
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

            boolean isHelpDeskApproval = HelpDeskUtil.isHelpDeskAccessControlConfigured(AccessControlUtils.getAccessControlId(accId.longValue()));
            // Non-short-circuit & evaluates both sides. Help-desk approval needs both the
            // per-account configuration and the global HELPDESKCONF setting. Users with
            // no-retrieval help desk enabled are exempt.
            isHelpDeskApproval = isHelpDeskApproval & PMPUtils.isSettingEnabled("HELPDESKCONF");

            // The ticket id must be present and pass StringUtils.isAlphanumeric, as in
            // DownloadFile.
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
            // Access, recent marking and audit are written before the stream is checked, so a
            // missing file still leaves these records.
            PersistenceHandler.PasswordAccessed(resName, account, userId);
            PasswordUtils.setRecentPassword(accId, userId);

            PersistenceHandler.resourceAudit(resName, account, userName, ipAddress, accountType, reason, null, null, clientType, helpdeskRequestId);

            if (inputStream == null) {
                response = Response.status(200).entity(PMPAPIConstants.RESOURCE_DOWNLOAD_FAILURE_MESSAGE).type(MediaType.TEXT_PLAIN).build();
                return response;
            }
            ResponseBuilder builder = Response.ok(inputStream);
            builder.header("Content-Disposition", "attachment; filename=" + filename);
            response = builder.build();

        } else {
            String customFieldColumnName = detailsProp.getProperty("CUSTOMFIELDCOLUMNNAME");
            String customFieldLabelName = detailsProp.getProperty("CUSTOMFIELDLABEL");
            // Missing field type or identifiers yield the check-input message; this branch then
            // leaves through the common return.
            if ((customFieldType == null) || (customFieldColumnName == null && customFieldLabelName == null)) {
                response = Response.status(200).entity(I18NUserUtil.getMsg("java.PMPAPIConstants.Resource_Check_Input_Data")).type(MediaType.TEXT_PLAIN).build();
            } else {
                String fileName = null;
                InputStream inputStream = null;
                if ("RESOURCE".equalsIgnoreCase(customFieldType)) {
                    // A label without a column name is resolved in the resource custom attribute
                    // table; resource fields require the resource to be shared with the caller.
                    if (customFieldLabelName != null && customFieldColumnName == null) {
                        customFieldColumnName = PMPAPIUtil.getInstance().getCustomFieldColumnName("Ptrx_ResCustAtri", customFieldLabelName);
                    }
                    fileName = PMPUtils.getLabelValue(customFieldColumnName, resId);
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
                    // Account fields require ownership of the account's password; this refusal is
                    // not audited.
                    if (!PasswordUtils.isPasswordOwner(passwdId, userId)) {
                        response = Response.status(200).entity(AuditConstants.accessForbidden + "-" + I18NUserUtil.getMsg("java.PMPAPIConstants.Resource_Not_Found")).type(MediaType.TEXT_PLAIN).build();
                        return response;
                    }
                    inputStream = UserDefinedFields.getAccAddnlFile(accId, customFieldColumnName, true);
                }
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

	/**
     * This method is used to get resource fields details
     * @param osId
     * @return Response
     * @throws Exception
     */
	@GET
	@Path("/fields")
	public Response getResourceFieldDetails(@PathParam("outputformat") String outputFormat,@QueryParam("resourceTypeId") long osId) throws Exception {
        String operationName = "GET_RESOURCE_FIELDS";
		Long loggedInUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
		String outputString = I18NUtil.getMsg("java.api.resources.fields_failed");
        String input = "getResourceFields";
        boolean status = false;
		String ipAddress = ClientUtil.getRemoteHost(request);
		//get the logged in user's name
        String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
		JSONObject jsonobj = new JSONObject();
		try {
			// Pre-validation gets no feature role name here; the role check follows separately.
			jsonobj.put("LOGGEDINUSERID", loggedInUserId);
            jsonobj.put("loggedInUserName", loggedInUserName);
			jsonobj.put("ipAddress", ipAddress);
			jsonobj.put("clientType", PMPAPIUtil.getClientType(request));
			
			//Preliminary checks for the API
			JSONObject checkRequisitesJson = RestAPIUtils.preValidationChecks(jsonobj);
			if(!checkRequisitesJson.getBoolean("status"))
			{
				return JSONOutputUtils.getResponse(checkRequisitesJson,operationName);
			}
            
            // Either Resource_Add or Resource_Edit is enough; when both fail, the edit check's
            // result becomes the response.
            JSONObject roleObject_add = RestAPIUtils.checkUserRoleForAPI(loggedInUserId,Roles.FeatureRole.get("Resource_Add").roleName);
            JSONObject roleObject_edit = RestAPIUtils.checkUserRoleForAPI(loggedInUserId,Roles.FeatureRole.get("Resource_Edit").roleName);
            if(!roleObject_add.getBoolean("status") && !roleObject_edit.getBoolean("status"))
            {
                return JSONOutputUtils.getResponse(roleObject_edit,operationName);
            }
			
            // The type id and the literal resource select which field set the helper returns.
            jsonobj.put("osId", osId);
            jsonobj.put("type", "resource");

            Map hashmap=PMPAPIUtils.getFieldApiDetails(jsonobj);
            if(hashmap!=null)
            {
				// A helper status of Success, in any case, is removed and the rest is returned
				// with 200 and code 20000; another status returns 406 with the helper's message
				// and statusCode, and a null map 404 with code 40012.
				String messageCode = String.valueOf(hashmap.get("status"));
				if("Success".equalsIgnoreCase(messageCode))
				{
					hashmap.remove("status");
					String jsonoutput = PMPAPIJSONUtil.getInstance().getJSONResponse(operationName,hashmap, input, I18NUtil.getMsg("java.api.resources.fields_success"), false, messageCode, 20000);
                    return Response.status(Response.Status.OK).entity(jsonoutput).build();
				}
				else 
				{
                    String output=PMPAPIUtil.getInstance().getResponse(true, operationName, (String)hashmap.get("message"), false, ((Integer)hashmap.get("statusCode")).intValue());
                    return Response.status(Response.Status.NOT_ACCEPTABLE).entity(output).build();                          
				}
            }
            else
            {
				String output=PMPAPIUtil.getInstance().getResponse(true, operationName, outputString, false, 40012);
                return Response.status(Response.Status.NOT_FOUND).entity(output).build();
             }
		} catch (Exception e) {
            logger.log(Level.INFO, outputString, e);
			String output = PMPAPIUtil.getInstance().getResponse(true, operationName, outputString, status, 50000);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();                
                }
	}
    
    /**
     * This method is used to share resources to users or user groups
     * @param outputFormat
     * @param inputData
     * @return Response
     * @throws Exception
     */
    @PUT
    @Consumes("application/x-www-form-urlencoded")
    @Path("/share")
    public Response shareResources(@PathParam("outputformat") String outputFormat, @FormParam("INPUT_DATA") String inputData) throws Exception
    {
        
        String operationName = "SHARE_RESOURCE(S)";
        String failureMsg=PMPAPIConstants.SHARE_RESOURCE_FAILURE_MESSAGE;
        JSONObject responseJson;
        try{
            responseJson=new JSONObject();
            //Getting parameters from request

            Long loggedInUserID = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
            String loggedInUserName= PMPUtils.getUserName(loggedInUserID);
            String ipAddress=ClientUtil.getRemoteHost(request);
            int client=PMPAPIUtil.getClientType(request);
            int clientType = PMPAPIUtil.getClientType(client,request.getHeader("requestFrom"));

            responseJson.put("LOGGEDINUSERID",loggedInUserID);
            responseJson.put("loggedInUserName",loggedInUserName);
            responseJson.put("ipAddress",ipAddress);
            responseJson.put("clientType",clientType);
            responseJson.put("inputData",inputData);
            // INPUT_DATA is declared mandatory, so pre-validation rejects a call without it.
            responseJson.put("isInputDataMandatory",true);

            //Preliminary checks for the API
            JSONObject checkRequisitesJson = RestAPIUtils.preValidationChecks(responseJson);

            if(!checkRequisitesJson.getBoolean("status"))
            {
                return JSONOutputUtils.getResponse(checkRequisitesJson,operationName);
            }
            
            // Either share role lets the call proceed; when both fail the group check's result is
            // returned.
            JSONObject userRoleCheck = RestAPIUtils.checkUserRoleForAPI(loggedInUserID,Roles.FeatureRole.get("Resource_Share_WithUser").roleName);
            JSONObject groupRoleCheck = RestAPIUtils.checkUserRoleForAPI(loggedInUserID,Roles.FeatureRole.get("Resource_Share_WithUserGroup").roleName);
            if(!userRoleCheck.getBoolean("status") && !groupRoleCheck.getBoolean("status"))
            {
                return JSONOutputUtils.getResponse(groupRoleCheck,operationName);
            }
            
            // The helper receives the same parameter object, including the raw input, and does the
            // sharing.
            checkRequisitesJson = PMPAPIResourceUtil.shareResources(responseJson);
            return JSONOutputUtils.getResponse(checkRequisitesJson, operationName);

        }catch(Exception exception){
            // Any exception becomes a 500 response with the share failure message and code 50000.
            logger.log(Level.FINER, "Exception occurred in sharing resources: ", exception);
            String outputString=PMPAPIUtil.getInstance().getResponse(true, operationName, failureMsg, false,50000);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(outputString).build();
        }
    }
    
	/**
     * This method is used to get associated remote apps for the corresponding resource
     * @param resourceId
     * @param inputData
     * @return Response
     * @throws PMPAPIException
     */
	@GET
	@Path("/{resourceId}/associated-remote-apps")
	public Response getRemoteAppIdsForResource(@PathParam("outputformat") String outputFormat, @PathParam("resourceId") Long resourceId, @QueryParam("INPUT_DATA") String inputData)throws PMPAPIException
	{
		String operationName = "GET_REMOTEAPPS_ASSOCIATED_WITH_RESOURCE";
		String failureMsg=PMPAPIConstants.GET_REMOTEAPPS_ASSOCIATED_WITH_RESOURCE_FAILURE_MESSAGE;
		JSONObject responseJson;
		try{
			responseJson=new JSONObject();
			//Getting parameters from request

			Long loggedInUserID = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
			String loggedInUserName= PMPUtils.getUserName(loggedInUserID);
			String ipAddress=ClientUtil.getRemoteHost(request);
			int client=PMPAPIUtil.getClientType(request);
			int clientType = PMPAPIUtil.getClientType(client,request.getHeader("requestFrom"));

			responseJson.put("LOGGEDINUSERID",loggedInUserID);
			responseJson.put("loggedInUserName",loggedInUserName);
			responseJson.put("ipAddress",ipAddress);
			responseJson.put("clientType",clientType);
			// ManageRemoteConnect is checked by pre-validation, which also gets the resource id
			// and allows the call on slave servers.
			responseJson.put("featureRoleName","ManageRemoteConnect");
			responseJson.put("resourceId",resourceId);
			responseJson.put("isOperationAllowedInSlave",true);

			//Preliminary checks for the API
			JSONObject checkRequisitesJson = RestAPIUtils.preValidationChecks(responseJson);

			if(!checkRequisitesJson.getBoolean("status"))
			{
				return JSONOutputUtils.getResponse(checkRequisitesJson,operationName);
			}
			// The remote-app helper reads the same parameter object and its result is rendered by
			// JSONOutputUtils.
			checkRequisitesJson = PMPAPIResourceUtil.getRemoteAppDetails(responseJson);
			return JSONOutputUtils.getResponse(checkRequisitesJson,operationName);

		}catch(Exception exception){
			logger.log(Level.FINER, "Exception occurred in fetching remote app details: ", exception);
			String outputString=PMPAPIUtil.getInstance().getResponse(true, operationName, failureMsg, false,50000);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(outputString).build();
		}
	}
	/**
     * This method is used to list accounts
     * @return Response
     * @throws Exception
     */
    @GET
    @Path("/allSharedAccounts")
    public Response getAllSharedAccounts(@PathParam("outputformat") String outputFormat, @QueryParam("INPUT_DATA") String inputData) throws Exception 
    {
        String operationName = "GET_ALL_SHARED_ACCOUNTS";
        Long logged_in_user_id = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
        String loggedInUserName =PMPUtils.getUserName(logged_in_user_id);
        String ipAddress=ClientUtil.getRemoteHost(request);
        JSONObject requestJson = new JSONObject();
        String faliureMesage = I18NUserUtil.getMsg("java.get_all_shared_accounts.api.failure");
        try {
			requestJson.put("LOGGEDINUSERID", logged_in_user_id);
		    requestJson.put("loggedInUserName",loggedInUserName);
            requestJson.put("ipAddress",ipAddress);
		    requestJson.put("clientType",PMPAPIUtil.getClientType(request));
            requestJson.put("inputData", inputData);
           
            // Allowed on slave servers, and no feature role is named for pre-validation.
            requestJson.put("isOperationAllowedInSlave",true);
		
			JSONObject checkRequisitesJson = RestAPIUtils.preValidationChecks(requestJson);
			
            if(!checkRequisitesJson.getBoolean("status")) 
            {	
                return JSONOutputUtils.getResponse(checkRequisitesJson,operationName);
            }			
            		    
			// The helper is bound to the caller, and APP_NAME from the header is added to the
			// request JSON after pre-validation.
			ResourceAPIUtils res_details=new ResourceAPIUtils(logged_in_user_id);
            String appname = request.getHeader("APP_NAME");
            if(StringUtils.isNotEmpty(appname)){
                requestJson.put("APP_NAME", appname);
            }
		    JSONObject detailsObj =res_details.getResourceAccountListOutput(requestJson);    	
		    
            // A result with status false is returned as it is; a missing status counts as success.
            if(!detailsObj.optBoolean("status",true))
            {
              return JSONOutputUtils.getResponse(detailsObj,operationName);  
            }            
             // The same variable now holds the success message, which is wrapped with code 20000
             // and HTTP 200.
             faliureMesage = I18NUserUtil.getMsg("java.get_all_shared_accounts.api.success");
             int statusCode = 20000;
		     checkRequisitesJson = JSONOutputUtils.setSuccessStatus(faliureMesage,statusCode,Response.Status.OK,detailsObj);
		    return JSONOutputUtils.getResponse(checkRequisitesJson, operationName);
            
		} catch (Exception exp) {
            logger.log(Level.INFO, faliureMesage, exp);
            String outputString=PMPAPIUtil.getInstance().getResponse(true, operationName,faliureMesage, false);
                return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(outputString).build();
		}
	}

    
	/**
     * This method is used to get HttpsProxyConnection URL
     * @param resourceId
     * @param inputData
     * @return Response
     * @throws Exception
     */
	@GET
	@Path("/{resourceId}/https-gateway-connections")
	public Response getHttpsGatewayConnectionUrl(@PathParam("resourceId") long resourceId, @QueryParam("INPUT_DATA") String inputData) throws Exception {
		String operationName = "GET_HTTPS_GATEWAY_CONNECTION_DETAILS";
		String outputString = I18NUtil.getMsg("java.api.resources.httpsGatewayConnections.failed");
		boolean status = false;
		Properties inputDataProp = new Properties();
		JSONObject jSONObject = null;
		int client = PMPAPIUtil.getClientType(request);
        int clientType = PMPAPIUtil.getClientType(client,request.getHeader("requestFrom"));
		// Malformed INPUT_DATA is only logged here; the call continues with empty properties.
		if(inputData != null) {
			try {
				jSONObject = new JSONObject(inputData.trim());
			} catch (Exception je) {
				logger.log(Level.WARNING,je.getMessage(),je);
			}
		}
		if(jSONObject != null) {
			inputDataProp = PMPAPIUtil.getInstance().getAsProperties(true,jSONObject,null,"Details");
		}
		// ACCOUNTID is optional and defaults to 0, which is the id passed to the audit when the
		// resource check fails.
		String accountId = "0";
		if(inputDataProp.containsKey("ACCOUNTID")) {
			accountId = inputDataProp.getProperty("ACCOUNTID");
		}
		try {
			// getBasicRequestParams supplies the caller and address; pre-validation checks the
			// HttpsProxyConnection role and allows slaves.
			JSONObject requestJson = RestAPIUtils.getBasicRequestParams(request);
			requestJson.put("clientType", clientType);
			requestJson.put("featureRoleName","HttpsProxyConnection");
			requestJson.put("isOperationAllowedInSlave",true);
			
			JSONObject checkRequisitesJson = RestAPIUtils.preValidationChecks(requestJson);
			if(!checkRequisitesJson.getBoolean("status"))
			{
				return JSONOutputUtils.getResponse(checkRequisitesJson,operationName);
			}
			// The JSESSIONIDSSO session attribute must belong to the same user as the API token;
			// otherwise code 41004 is returned with HTTP 200.
			String jsessionId = (String) request.getSession().getAttribute("JSESSIONIDSSO");
			if(!PMPAPIUtils.isAuthTokenAndJsessionUserTheSame(jsessionId, requestJson.getLong("LOGGEDINUSERID")))
			{
				String output = PMPAPIUtil.getInstance().getResponse(true,operationName, PMPAPIConstants.WEB_ADDON_LOGIN_DIFFERENT, status, 41004);
				return Response.status(Response.Status.OK).entity(output).build();
			}
			requestJson.put("JSESSIONIDSSO", jsessionId);
			requestJson.put("resourceId", resourceId);
			// Read-only access to the resource is required and, when ACCOUNTID was sent, to the
			// account as well; each refusal is user-audited and answered with 401 and code 40003.
			if(!AuthorizationUtil.isResourceAccessible(Long.valueOf(requestJson.getLong("LOGGEDINUSERID")), "readonly", Long.valueOf(resourceId))) {
				String output = PMPAPIUtil.getInstance().getResponse(true,operationName, I18NUtil.getMsg("java.https_gatewayserver.api.launch.failed"), status, 40003);
				PMPAPIUtils.putUserAudit(Long.parseLong(accountId), requestJson.optString("ipAddress"), AuditConstants.accessForbidden, PMPAPIConstants.RESOURCE_NOT_ACCESSIBLE_FOR_GATEWAY,clientType);
				return Response.status(Response.Status.UNAUTHORIZED).entity(output).build();
			}
			if(inputDataProp.containsKey("ACCOUNTID")) {
				requestJson.put("ACCOUNTID", accountId);
				if(!AuthorizationUtil.isAccountAccessible(Long.valueOf(requestJson.getLong("LOGGEDINUSERID")), "readonly", Long.valueOf(requestJson.getLong("ACCOUNTID")))) {
					String output = PMPAPIUtil.getInstance().getResponse(true,operationName, I18NUtil.getMsg("java.https_gatewayserver.api.launch.failed"), status, 40003);
					PMPAPIUtils.putUserAudit(Long.parseLong(accountId), requestJson.optString("ipAddress"), AuditConstants.accessForbidden, PMPAPIConstants.ACCOUNT_NOT_ACCESSIBLE_FOR_GATEWAY, clientType);
					return Response.status(Response.Status.UNAUTHORIZED).entity(output).build();
				}
			}
			// The gateway must be configured for the resource; otherwise code 41003 is returned
			// with HTTP 200.
			if(!PMPAPIUtils.isHttpsGatewayConfiguredForUser(Long.valueOf(resourceId), Boolean.valueOf(true))) {
				String output = PMPAPIUtil.getInstance().getResponse(true,operationName, I18NUtil.getMsg("java.PMPAPIConstants.https_gateway.not_configured"), status, 41003);
				return Response.status(Response.Status.OK).entity(output).build();
			}
			JSONObject outputDataJson = PMPAPIUtils.getHttpsGatewayConnectionDetails(requestJson);
			if(outputDataJson != null)
			{
				JSONObject connectionDetails = outputDataJson.getJSONObject("connectionDetails");
				// Connection details are returned only while the server reports isServerRunning; a
				// stopped server gives code 41002 with HTTP 200, and a null result 404 with code
				// 40012.
				if(connectionDetails.getBoolean("isServerRunning")) {
					status = true;
					String output = RestAPIUtils.getOutputFromJson(status, operationName, I18NUtil.getMsg("java.PMPAPIConstants.get_https_gateway_connection_id_success"), outputDataJson, 20000); 
					return Response.status(Response.Status.OK).entity(output).build();
				} else {
					String output = PMPAPIUtil.getInstance().getResponse(true,operationName,	I18NUtil.getMsg("java.api.resources.httpsGatewayConnections.server_stopped.failed"), status, 41002);
					return Response.status(Response.Status.OK).entity(output).build();
				}
			} else {
				String output = PMPAPIUtil.getInstance().getResponse(true,operationName, outputString, status, 40012);
				return Response.status(Response.Status.NOT_FOUND).entity(output).build();
			}
		} catch (Exception e) {
			logger.log(Level.INFO, outputString, e);
			String output = PMPAPIUtil.getInstance().getResponse(true,operationName, outputString, status);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
		}
	}

    //     Get one-time remote session token for Account
    @GET
    @Path("/{resourceId}/accounts/{accountId}/getOTPForRemoteSession")
    public String getOTPforRemoteSession(@PathParam("outputformat") String outputFormat, @QueryParam("INPUT_DATA") String inputData, @PathParam("resourceId") long resourceId, @PathParam("accountId") long accountId) throws Exception {

        // The full request URL is passed to the response builders.
        String requestUrl = request.getRequestURL().toString();
        Properties detailsProp = new Properties();
        String operationName = "GET OTP FOR REMOTE SESSION";
        String ipAddress = ClientUtil.getRemoteHost(request);
        // The caller comes from the userId request attribute as a Long, not from the
        // LOGGEDINUSERID string read by the other handlers.
        Long userId = (Long) request.getAttribute("userId");
        String userName = PMPUtils.getUserName(userId);
        JSONObject jsonObj = null;
        boolean isJson = false;
        if ("json".equals(outputFormat.trim())) {
            isJson = true;
        }
        Element inputXML = null;

        // Input is mandatory; without it the input-format error at the end is returned.
        if (inputData != null) {
            try {
                PMPAPIUtil.getInstance();
                boolean isXssInput = PMPAPIUtil.validateXSSInput(inputData, userName, ipAddress);
                if (isXssInput) {
                    return PMPAPIUtil.getInstance().getResponse(true, operationName, AuditConstants.harmfulContentEntered, false);
                }

                jsonObj = new JSONObject(inputData.trim());
                if (jsonObj == null) {
                    return PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
                }

                if (jsonObj != null || inputXML != null) {
                    detailsProp = PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details");
                }
            } catch (Exception ex) {
                return PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
            }

            // APP_NAME from the request attribute defaults to a fixed app name when absent; it is
            // stored with the token and decides the remote-app and session-link rules below.
            String appName = (String) request.getAttribute("APP_NAME");
            if (appName == null) {
                appName = "SERVICENOW";
            }
            String message = "";
            Map outputDataHash = new LinkedHashMap();

            // The AutoLogon role is required; the refusal audit includes the client type and the
            // session id.
            if (!PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("AutoLogon").roleName)) {
                message = PMPAPIConstants.USER_NOT_PERMITTED + " - " + I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
                int clientType = PMPAPIUtil.getClientType(request);
                String auditTableName = MSPUtil.getAuditTableName();
                Long sessionid = PMPAPIPasswordUtil.setSessionId(request);
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"), null, auditTableName, clientType, sessionid);
                return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
            }
            // Both ids must be non-zero, and the account must belong to the resource.
            if (resourceId != 0 && accountId != 0) {

                ArrayList resAccountIds = PMPNotificationUtils.getResAccountIds(resourceId);
                if ((resAccountIds != null) && (!resAccountIds.contains(accountId))) {
                    return PMPAPIUtil.getInstance().getResponse(isJson, operationName, PMPAPIConstants.RESOURCENOTFOUND_MESSAGE, false);
                }

                // Per-resource logon restrictions: with local-account logon restricted, an account
                // of sync type windows is refused unless the caller manages its share; with
                // domain-member logon restricted, a windowsdomain account is refused under the
                // same exception. Both messages name the resource and its owner.
                boolean restrictLocAccRDP = PMPUtils.getRestrictLocAccRDP(resourceId);
                boolean isManageShare = UserSharingUtil.isManageShare(userId, accountId);
                String accSyncType = PersistenceHandler.getSyncType(resourceId);
                Long resourceOwnerUserId = PMPUtils.getResourceOwnerId(resourceId);
                String fullName = PMPUtils.getUserAuditName(resourceOwnerUserId);
                String resourceName = PersistenceHandler.getResourceName(resourceId);
                boolean domainMemberRDP = PMPUtils.getDomainMemberRDP(resourceId);
                if (restrictLocAccRDP && "windows".equals(accSyncType) && !isManageShare && !"windowsdomain".equals(accSyncType)) {
                    return PMPAPIUtil.getInstance().getResponse(isJson, operationName, I18NUserUtil.getMsg("jsp.resources.autologon.ConnectAutoLogon.Not_allowed_to_login_using_local_account", resourceName, fullName), false);
                }
                if (domainMemberRDP && "windowsdomain".equals(accSyncType) && !isManageShare) {
                    return PMPAPIUtil.getInstance().getResponse(isJson, operationName, I18NUserUtil.getMsg("jsp.resources.autologon.ConnectAutoLogon.Not_allowed_to_login_into_DC", resourceName, fullName), false);
                }

                // When FeatureEditionMapper.isPAM is true, a non-owner whose share covers only
                // remote apps gets no token, unless APP_NAME is one of the two app values named
                // here.
                if (FeatureEditionMapper.isPAM()) {
                    boolean isOwner = ResourceUtils.isResourceOwner(resourceId, userId);
                    JSONObject remoteAppModel = AMPPMPIntegUtil.getSharedRemoteApp(Long.valueOf(accountId), userId);
                    boolean isRemoteAppOnlyShare = remoteAppModel.getBoolean("IS_REMOTE_APP_ONLY");

                    if (isOwner == false && isRemoteAppOnlyShare == true && !appName.equals("SDP") && !appName.equals("SDPOnDemand")) {// only shared for remoteapps, hence user not allowed to have access to password
                        return PMPAPIUtil.getInstance().getResponse(isJson, operationName, I18NUserUtil.getMsg("java.api.remoteapp_notavailable"), false);
                    }
                }

                Long passwdId = PersistenceHandler.getPasswordId(accountId);
                message = PMPAPIConstants.PASSWORD_SUCCESS_MESSAGE;

                // A missing password id is reported as a password failure.
                if (passwdId != null) {
                    //loggedInUserId,passwordId,accountId, resourceId
                    detailsProp.setProperty("LOGGEDINUSERID", userId.toString());
                    detailsProp.setProperty("PASSWDID", passwdId.toString());
                    detailsProp.setProperty("ACCOUNTID", "" + accountId);
                    detailsProp.setProperty("RESOURCEID", "" + resourceId);
                    // The password map is built only to read its PASSWORD sentinels, which stop
                    // token creation; the map itself is not part of the response.
                    Map pwdDataHash = PMPAPIPasswordUtil.getInstance().getAccountPasswordMap(detailsProp, request);

                    if (pwdDataHash != null) {
                        String password = (String) pwdDataHash.get("PASSWORD");
                        // Beyond the sentinels used by getPassword, the three bracketed
                        // access-control values stop the call with messages for raising a request,
                        // waiting for approval, and checking out.
                        if ("[Request]".equals(password)) {//need add access request
                            message = PMPAPIConstants.ACCESS_CONTROL_RAISE_REQUEST;
                            return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
                        } else if ("[Waiting for approval]".equals(password)) {//waiting for approval
                            message = PMPAPIConstants.ACCESS_CONTROL_WAITING_FOR_APPROVAL;
                            return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
                        } else if ("[Check Out]".equals(password)) {//need checkout
                            message = PMPAPIConstants.ACCESS_CONTROL_CHECKOUT;
                            return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
                        } else if ("REASON REQUIRED".equals(password)) {
                            message = PMPAPIConstants.PASSWORD_REASON_MESSAGE;
                            return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
                        } else if ("TICKET ID REQUIRED".equals(password)) {
                            message = PMPAPIConstants.PASSWORD_HELPDESK_REQUEST_ID_MESSAGE;
                            return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
                        } else if ("TICKET ID CORRECT REQUIRED".equals(password)) {
                            message = PMPAPIConstants.PASSWORD_HELPDESK_REQUEST_ID_CORRECT_MESSAGE;
                            return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
                        } else if ("ACCESS DENIED".equals(password)) {
                            message = PMPAPIConstants.USER_NOT_PERMITTED + " - " + I18NUserUtil.getMsg("java.PMPAPIConstants.Resource_Not_Found");
                            return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
                        } else if ("ACCESS DENIED HELPDESK".equals(password)) {
                            message = PMPAPIConstants.USER_NOT_PERMITTED_HELPDESK;
                            return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
                        } else if ("ACCESS DENIED HELPDESK_ADMIN".equals(password)) {
                            message = PMPAPIConstants.USER_NOT_PERMITTED_HELPDESK_ADMIN;
                            return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
                        }

                        // The one-time token is tied to account, resource, caller and app, with
                        // the ticket id and reason from Details.
                        String token = AuthKeyLoginUtil.addOneTimeRemoteToken(accountId, resourceId, userId.longValue(), appName, detailsProp.getProperty("TICKETID"), detailsProp.getProperty("REASON"));
                        outputDataHash.put("ONETIME_REMOTE_TOKEN", token);

                        // For the app value compared here, a non-empty session link id is added to
                        // the output.
                        if (appName.equals("SDPOnDemand")) {
                            String sessionLinkID = SDPODIntegrationUtil.getSessionRecordLinkID();
                            if (sessionLinkID != null && !("".equals(sessionLinkID))) {
                                outputDataHash.put("SESSION_LINK_ID", sessionLinkID);
                            }
                        }

                        if (isJson) {
                            return PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, outputDataHash, requestUrl, message);
                        }
                        return PMPAPIUtil.getInstance().getXMLForMultipleRequests(operationName, outputDataHash, requestUrl, message);

                    } else {
                        message = PMPAPIConstants.PASSWORD_FAILURE_MESSAGE;
                        return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
                    }
                } else {
                    message = PMPAPIConstants.PASSWORD_FAILURE_MESSAGE;
                    return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
                }
            } else {
                return PMPAPIUtil.getInstance().getResponse(isJson, operationName, PMPAPIConstants.RESOURCENOTFOUND_MESSAGE, false);
            }
        } else {
            return PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
        }
    }

    //Rest API for AccessControl configuration
    @POST
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Path("/configureaccesscontrol")
    public Response configureAccessControl(@PathParam("outputformat") String outputFormat,
        @FormParam("INPUT_DATA") String inputData) throws Exception {
        String operationName = "CONFIGURE_ACCESS_CONTROL";
        String outputResponse = null;
        try {
            // Basic parameters come from the request; input is mandatory and the AccessControl
            // role is checked by pre-validation.
            JSONObject requestParams = RestAPIUtils.getBasicRequestParams(request);
            requestParams.put("inputData", inputData);
            requestParams.put("isInputDataMandatory", true);
            requestParams.put("featureRoleName", "AccessControl");

            JSONObject result = RestAPIUtils.preValidationChecks(requestParams);
            if (result.getBoolean("status") == false) {
                return JSONOutputUtils.getResponse(result, operationName);
            }

            // The helper reads the raw input from requestParams; the true flag is passed as given.
            result = AccessControlAPIUtils.configureAccessControlAPI(requestParams, true);

            return JSONOutputUtils.getResponse(result, operationName);
        } catch (Exception exp) {
            // Any exception becomes a 500 response with the configure failure message and code
            // 50000.
            logger.log(Level.INFO, "Exception in configureAccessControl", exp);
            String message = I18NUserUtil.getMsg("java.restapi.AccessControl.Configure_AccessControl_Failure");
            outputResponse = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 50000);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(outputResponse).build();
        }
    }

    //Rest API for disabling AccessControl
    @PUT
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Path("/disableaccesscontrol")
    public Response disableAccessControl(@PathParam("outputformat") String outputFormat,
        @FormParam("INPUT_DATA") String inputData) throws Exception {
        String operationName = "DISABLE_ACCESS_CONTROL";
        String outputResponse = null;
        try {
            // Same parameters and role as configureAccessControl, with input mandatory.
            JSONObject requestParams = RestAPIUtils.getBasicRequestParams(request);
            requestParams.put("inputData", inputData);
            requestParams.put("isInputDataMandatory", true);
            requestParams.put("featureRoleName", "AccessControl");

            JSONObject result = RestAPIUtils.preValidationChecks(requestParams);
            if (result.getBoolean("status") == false) {
                return JSONOutputUtils.getResponse(result, operationName);
            }

            // The disabling helper reads the raw input from requestParams; the true flag is passed
            // as given.
            result = AccessControlAPIUtils.disableAccessControlAPI(requestParams, true);

            return JSONOutputUtils.getResponse(result, operationName);
        } catch (Exception exp) {
            logger.log(Level.INFO, "Exception in disableAccessControl", exp);
            String message = I18NUserUtil.getMsg("java.restapi.AccessControl.Disable_AccessControl_Partial_Failure");
            outputResponse = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 50000);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(outputResponse).build();
        }
    }
}
