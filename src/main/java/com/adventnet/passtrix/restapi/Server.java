/*
 * Serves the REST endpoints under /{outputformat}/v1/server: high-availability status, general
 * settings, an add-on logout cookie update, and session-recording status checks for a URL. Most
 * handlers read the logged-in user id from the LOGGEDINUSERID request attribute and build a
 * JSONObject with the user name, client IP and client type. They pass it to RestAPIUtils
 * validation and return that validation object as the response when its "status" is false. The
 * recording handlers instead exit early on read-only or slave servers. Caught failures are logged
 * at FINER and become an HTTP 500 body carrying code 50000.
 */
package com.adventnet.passtrix.restapi;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.mobileapi.PMPAPIException;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.restapi.utils.RestAPIUtils;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.restapi.utils.server.HAServerAPIUtils;
import com.adventnet.passtrix.restapi.utils.server.PMPAPIServerUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPAPIUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

@Path("/{outputformat}/v1/server")
public class Server {

    private static Logger logger = Logger.getLogger(Server.class.getName());
    /**
     * The JAX-RS runtime injects these; every handler reads the user id, headers and query
     * parameters from request.
     */
    @Context HttpServletRequest request;
    @Context HttpServletResponse response;
    /**
     * The MSP gate runs before any user lookup, then the HighAvailability feature-role check, and
     * only then is the HA status built.
     */
    @GET
    @Path("/getHighAvailabilityStatus")
    public Response getHAStatus(@PathParam("outputformat") String outputFormat) throws Exception {
        String operation = "Fetch HA Status";
        JSONObject jsonData = new JSONObject();
        // In MSP mode the request must run in an MSP organization context, otherwise it gets 40003
        // with UNAUTHORIZED and none of the later steps run.
        if (MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread()) {
            String customErrMsg = PMPAPIConstants.USER_NOT_PERMITTED + " - " + I18NUserUtil.getMsg("java.admin.You_are_not_allowed_to_perform_this_operation");
            int statusCode = 40003;
            Response.Status errorType = Response.Status.UNAUTHORIZED;
            return JSONOutputUtils.getResponse(JSONOutputUtils.setErrorStatus(customErrMsg, statusCode, errorType),operation);
        }
        // There is no try block in this method, so a missing or non-numeric attribute ends the
        // call with an exception instead of a JSON error body.
        Long loggedInUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
        String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
        String ipAddress = ClientUtil.getRemoteHost(request);
        jsonData.put("LOGGEDINUSERID",loggedInUserId);
        jsonData.put("loggedInUserName",loggedInUserName);
        jsonData.put("ipAddress",ipAddress);
        jsonData.put("clientType", PMPAPIUtil.getClientType(request));
        jsonData.put("featureRoleName","HighAvailability");
        // The returned object's boolean "status" decides whether to continue; when false, the
        // object itself is sent back as the response.
        JSONObject statusAndMsg = RestAPIUtils.validateFeatureRole(jsonData);
        if(!statusAndMsg.getBoolean("status")){
            return JSONOutputUtils.getResponse(statusAndMsg,operation);
        }
        // This reuses statusAndMsg, so the HA output goes straight to JSONOutputUtils in the same
        // way as a validation failure would.
        statusAndMsg = HAServerAPIUtils.getHAStatusOutputForAPI();
        return JSONOutputUtils.getResponse(statusAndMsg,operation);
    }

    @GET
    @Path("/settings")
    public Response getGeneralSettings(@PathParam("outputformat") String outputFormat) throws Exception {
        String operation = "GENERAL_SETTINGS";
        Long loggedInUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
        String customErrMsg = I18NUtil.getMsg("java.api.generalSettings.failed");
        boolean errorStatus = false;
        String ipAddress = ClientUtil.getRemoteHost(request);
        String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
        JSONObject jsonData = new JSONObject();
        boolean isRequestFromExAndMo = PMPAPIUtils.isClientRequestFromMobileOrAddon(request);
        try {
            jsonData.put("LOGGEDINUSERID",loggedInUserId);
            jsonData.put("loggedInUserName",loggedInUserName);
            jsonData.put("ipAddress",ipAddress);
            jsonData.put("clientType", PMPAPIUtil.getClientType(request));
            // This marks the operation as allowed on a slave server, so preValidationChecks does
            // not reject it there.
            jsonData.put("isOperationAllowedInSlave",true);
            JSONObject jsonObject = RestAPIUtils.preValidationChecks(jsonData);
            if(!jsonObject.getBoolean("status")){
                return JSONOutputUtils.getResponse(jsonObject,operation);
            }
            jsonData.put("isRequestFromExtensionOrMobile", isRequestFromExAndMo);
            if(!jsonObject.getBoolean("status")){
                return JSONOutputUtils.getResponse(jsonObject,operation);
            }
            jsonData.put("featureRoleName","PMPSettings");
            // Extension and mobile clients skip the PMPSettings feature-role check; all other
            // clients must pass it.
            if (!isRequestFromExAndMo){
                jsonObject = RestAPIUtils.validateFeatureRole(jsonData);
                if(!jsonObject.getBoolean("status")){
                    return JSONOutputUtils.getResponse(jsonObject,operation);
                }
            }
            JSONObject generalSettings = PMPAPIUtils.getGeneralSettingsDetails(jsonData);
            if (generalSettings != null) {
                String output;
                // A "status" key marks a message envelope rather than settings data. For example,
                // {"status":"false","message":"m","statusCode":40012} yields a body with m,
                // success false and code 40012, still sent as HTTP 200.
                if (generalSettings.has("status")) {
                    output = PMPAPIUtil.getInstance().getResponse(true, operation, generalSettings.getString("message"), "true".equals(generalSettings.getString("status")), generalSettings.getInt("statusCode"));
                } else {
                    // With no "status" key the whole object is the settings payload, wrapped with
                    // the success message and code 20000.
                    output = RestAPIUtils.getOutputFromJson(true, operation, I18NUserUtil.getMsg("java.api.generalSettings.success"), generalSettings, 20000);
                }
                return Response.status(Response.Status.OK).entity(output).build();
            } else {
                // A null result becomes 404 with code 40012 and the generic failure message.
                String output = PMPAPIUtil.getInstance().getResponse(true, operation, customErrMsg, false, 40012);
                return Response.status(Response.Status.NOT_FOUND).entity(output).build();
            }
        } catch (Exception e) {
            logger.log(Level.FINER, customErrMsg, e);
            // errorStatus is never reassigned, so this body always reports false.
            String output = PMPAPIUtil.getInstance().getResponse(true, operation, customErrMsg, errorStatus, 50000);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
        }
    }

    @PUT
    @Consumes("application/x-www-form-urlencoded")
    @Path("/addon-logout-cookie")
    public Response setLogoutCookie(@PathParam("outputformat") String outputFormat) throws Exception {
        String operation = "SET_LOGOUT_COOKIE";
        Long loggedInUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
        String customErrMsg = I18NUtil.getMsg("java.api.setLogoutCookie.Failed");
        String ipAddress = ClientUtil.getRemoteHost(request);
        int clientType = PMPAPIUtil.getClientType(request);
        // The requestFrom header can refine the client type from the first lookup before it goes
        // into validation.
        clientType = PMPAPIUtil.getClientType(clientType,request.getHeader("requestFrom"));
        String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("LOGGEDINUSERID",loggedInUserId);
            jsonData.put("loggedInUserName",loggedInUserName);
            jsonData.put("ipAddress",ipAddress);
            jsonData.put("clientType", clientType);
            jsonData.put("isOperationAllowedInSlave",true);
            JSONObject jsonObject = RestAPIUtils.preValidationChecks(jsonData);
            if(!jsonObject.getBoolean("status")){
                return JSONOutputUtils.getResponse(jsonObject,operation);
            }
            // After validation passes, the Response built by updateLogoutCookieForAddon is
            // returned as is, using "-1" as the cookie value argument.
            return PMPAPIUtils.updateLogoutCookieForAddon(request,"-1", operation );
        } catch (Exception e) {
            logger.log(Level.FINER, "Exception occurred in setLogoutCookie: ", e);
            String output = PMPAPIUtil.getInstance().getResponse(true, operation, customErrMsg, false, 50000);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
        }
    }

    @GET
    @Path("/recording-status")
    public Response getRecordingStatus(@PathParam("outputformat") String outputFormat) throws PMPAPIException {
        String operation = "RECORDING_STATUS";
        try {
            // Parsing happens inside the try, so a bad user id attribute gives the 500 body with
            // the "disabled" message.
            Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
            String url = request.getParameter("url");
            // On a read-only server this always answers 200 with code 40024 and the
            // recording-disabled message, without checking the URL.
            if (ClientUtil.isROServer()) {
                String output = PMPAPIUtil.getInstance().getResponse(true, operation, I18NUtil.getMsg("java.AuditConstants.SessionRecordingDisabled"),true, 40024);
                return Response.status(Response.Status.OK).entity(output).build();
            }
            String jSessionSSOId = (String) request.getAttribute("JSESSIONIDSSO");
            // The decision uses the Host header, the url query parameter, the JSESSIONIDSSO
            // attribute and the user id.
            JSONObject output = PMPAPIServerUtil.isUrlConfiguredForRecordingDuringLaunch(request.getHeader("host"), url, jSessionSSOId, userId);
            return  JSONOutputUtils.getResponse(output,operation);
        } catch (Exception e) {
            logger.log(Level.FINER, "Exception occurred getRecordingStatus: ", e);
            String output = PMPAPIUtil.getInstance().getResponse(true, operation, I18NUtil.getMsg("java.AuditConstants.SessionRecordingDisabled"), false, 50000);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
        }
    }

    @GET
    @Path("/url-status")
    public Response urlConfiguredStatus(@PathParam("outputformat") String outputFormat) throws PMPAPIException {
        String operation = "IS_URL_CONFIGURED";
        String url = request.getParameter("url");
        try {
            // The user id comes from PersistenceHandler.getUserId, not from the LOGGEDINUSERID
            // attribute used by the other handlers.
            Long userId = PersistenceHandler.getUserId(request);
            String jSessionSSOId = (String) request.getAttribute("JSESSIONIDSSO");
            // Recording counts as disabled (200, code 40024) on read-only or slave servers, or
            // when the edition does not support RemoteSessionRecording.
            if (ClientUtil.isROServer() || ClientUtil.isSlaveServer() || !Roles.FeatureRole.get("RemoteSessionRecording").isEditionSupported()) {
                String output = PMPAPIUtil.getInstance().getResponse(true, operation, I18NUtil.getMsg("java.AuditConstants.SessionRecordingDisabled"), true, 40024);
                return Response.status(Response.Status.OK).entity(output).build();
            }
            // The two success outcomes differ only in code: 40023 for configured and 40024 for not
            // configured, both with HTTP 200.
            if (PMPAPIServerUtil.isRecConfiguredUnauth(request.getHeader("host"), url, jSessionSSOId, userId)) {
                String output = PMPAPIUtil.getInstance().getResponse(true, operation, I18NUtil.getMsg("java.AuditConstants.SessionRecordingEnabled"), true, 40023);
                return Response.status(Response.Status.OK).entity(output).build();
            }
            String output = PMPAPIUtil.getInstance().getResponse(true, operation, I18NUtil.getMsg("java.AuditConstants.SessionRecordingDisabled"), true, 40024);
            return Response.status(Response.Status.OK).entity(output).build();
        } catch (Exception e) {
            logger.log(Level.FINER, "Exception occurred isUrlConfigured: ", e);
            String output = PMPAPIUtil.getInstance().getResponse(true, operation, I18NUtil.getMsg("java.AuditConstants.SessionRecordingDisabled"), false, 50000);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
        }
    }
}
