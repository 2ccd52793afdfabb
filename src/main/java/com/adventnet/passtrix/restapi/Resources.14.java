package com.adventnet.passtrix.restapi;

import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.integrations.me.SDPODIntegrationUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.mobileapi.PMPAPIJSONUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIPasswordUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.restapi.utils.RestAPIUtils;
import com.adventnet.passtrix.restapi.utils.accounts.AccessControlAPIUtils;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.utils.AuthKeyLoginUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.UserSharingUtil;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * REST resource for resource-level operations. The first path segment picks the output format.
 */
@Path("/{outputformat}/v1/resources")
public class Resources {

    private static Logger logger = Logger.getLogger(Resources.class.getName());

    @Context
    HttpServletRequest request;

    //     Get one-time remote session token for Account
    @GET
    @Path("/{resourceId}/accounts/{accountId}/getOTPForRemoteSession")
    public String getOTPforRemoteSession(@PathParam("outputformat") String outputFormat, @QueryParam("INPUT_DATA") String inputData, @PathParam("resourceId") long resourceId, @PathParam("accountId") long accountId) throws Exception {

        String requestUrl = request.getRequestURL().toString();
        Properties detailsProp = new Properties();
        String operationName = "GET OTP FOR REMOTE SESSION";
        String ipAddress = ClientUtil.getRemoteHost(request);
        // The acting user is taken from the request attribute, never from INPUT_DATA, so audit and
        // permission checks apply to that user.
        Long userId = (Long) request.getAttribute("userId");
        String userName = PMPUtils.getUserName(userId);
        JSONObject jsonObj = null;
        boolean isJson = false;
        // Only the exact value "json" after trimming selects JSON output. Any other value, such as
        // "xml" or "JSON", takes the XML path.
        if ("json".equals(outputFormat.trim())) {
            isJson = true;
        }
        Element inputXML = null;

        if (inputData != null) {
            try {
                PMPAPIUtil.getInstance();
                // Input is screened for harmful content before it is parsed. Errors in this input
                // stage always answer in JSON, whatever the outputformat segment says.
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

            // When the request carries no APP_NAME attribute, the caller is treated as SERVICENOW.
            // The app name decides the remote-app exemption below and whether a session link id is
            // returned.
            String appName = (String) request.getAttribute("APP_NAME");
            if (appName == null) {
                appName = "SERVICENOW";
            }
            String message = "";
            Map outputDataHash = new LinkedHashMap();

            // Callers without the AutoLogon feature role get an access-forbidden audit entry
            // before the refusal is returned.
            if (!PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("AutoLogon").roleName)) {
                message = PMPAPIConstants.USER_NOT_PERMITTED + " - " + I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
                int clientType = PMPAPIUtil.getClientType(request);
                String auditTableName = MSPUtil.getAuditTableName();
                Long sessionid = PMPAPIPasswordUtil.setSessionId(request);
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"), null, auditTableName, clientType, sessionid);
                return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
            }
            // A zero resource or account id is treated as absent and answered with
            // resource-not-found.
            if (resourceId != 0 && accountId != 0) {

                ArrayList resAccountIds = PMPNotificationUtils.getResAccountIds(resourceId);
                // The account must be listed under the given resource. If the lookup yields null,
                // this membership check is skipped.
                if ((resAccountIds != null) && (!resAccountIds.contains(accountId))) {
                    return PMPAPIUtil.getInstance().getResponse(isJson, operationName, PMPAPIConstants.RESOURCENOTFOUND_MESSAGE, false);
                }

                boolean restrictLocAccRDP = PMPUtils.getRestrictLocAccRDP(resourceId);
                boolean isManageShare = UserSharingUtil.isManageShare(userId, accountId);
                String accSyncType = PersistenceHandler.getSyncType(resourceId);
                Long resourceOwnerUserId = PMPUtils.getResourceOwnerId(resourceId);
                String fullName = PMPUtils.getUserAuditName(resourceOwnerUserId);
                String resourceName = PersistenceHandler.getResourceName(resourceId);
                boolean domainMemberRDP = PMPUtils.getDomainMemberRDP(resourceId);
                // Users without manage-share rights are refused local-account logins on resources
                // that restrict them, and the refusal names the resource owner.
                if (restrictLocAccRDP && "windows".equals(accSyncType) && !isManageShare && !"windowsdomain".equals(accSyncType)) {
                    return PMPAPIUtil.getInstance().getResponse(isJson, operationName, I18NUserUtil.getMsg("jsp.resources.autologon.ConnectAutoLogon.Not_allowed_to_login_using_local_account", resourceName, fullName), false);
                }
                // Likewise, without manage-share rights, domain accounts are refused where
                // domain-member RDP is restricted on the resource.
                if (domainMemberRDP && "windowsdomain".equals(accSyncType) && !isManageShare) {
                    return PMPAPIUtil.getInstance().getResponse(isJson, operationName, I18NUserUtil.getMsg("jsp.resources.autologon.ConnectAutoLogon.Not_allowed_to_login_into_DC", resourceName, fullName), false);
                }

                // This check runs only in the PAM edition. A non-owner whose share is limited to
                // remote apps is refused unless the calling app is SDP or SDPOnDemand.
                if (FeatureEditionMapper.isPAM()) {
                    boolean isOwner = ResourceUtils.isResourceOwner(resourceId, userId);
                    JSONObject remoteAppModel = AMPPMPIntegUtil.getSharedRemoteApp(Long.valueOf(accountId), userId);
                    boolean isRemoteAppOnlyShare = remoteAppModel.getBoolean("IS_REMOTE_APP_ONLY");

                    if (isOwner == false && isRemoteAppOnlyShare == true && !appName.equals("SDP") && !appName.equals("SDPOnDemand")) {// only shared for remoteapps, hence user not allowed to have access to password
                        return PMPAPIUtil.getInstance().getResponse(isJson, operationName, I18NUserUtil.getMsg("java.api.remoteapp_notavailable"), false);
                    }
                }

                // An account with no password id gets the password failure message and no token.
                Long passwdId = PersistenceHandler.getPasswordId(accountId);
                message = PMPAPIConstants.PASSWORD_SUCCESS_MESSAGE;

                if (passwdId != null) {
                    //loggedInUserId,passwordId,accountId, resourceId
                    detailsProp.setProperty("LOGGEDINUSERID", userId.toString());
                    detailsProp.setProperty("PASSWDID", passwdId.toString());
                    detailsProp.setProperty("ACCOUNTID", "" + accountId);
                    detailsProp.setProperty("RESOURCEID", "" + resourceId);
                    // The PASSWORD field holds either the password or a status marker. Each marker
                    // below maps to its own message and returns before any token is created.
                    Map pwdDataHash = PMPAPIPasswordUtil.getInstance().getAccountPasswordMap(detailsProp, request);

                    if (pwdDataHash != null) {
                        String password = (String) pwdDataHash.get("PASSWORD");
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

                        // A token is issued only when none of the markers matched. TICKETID and
                        // REASON come from the input and are null when it did not supply them.
                        String token = AuthKeyLoginUtil.addOneTimeRemoteToken(accountId, resourceId, userId.longValue(), appName, detailsProp.getProperty("TICKETID"), detailsProp.getProperty("REASON"));
                        outputDataHash.put("ONETIME_REMOTE_TOKEN", token);

                        // A session record link id is added only for SDPOnDemand callers, and only
                        // when it is non-empty.
                        if (appName.equals("SDPOnDemand")) {
                            String sessionLinkID = SDPODIntegrationUtil.getSessionRecordLinkID();
                            if (sessionLinkID != null && !("".equals(sessionLinkID))) {
                                outputDataHash.put("SESSION_LINK_ID", sessionLinkID);
                            }
                        }

                        // On success the output keeps the outputformat choice: a JSON response, or
                        // XML otherwise.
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
            // A request without INPUT_DATA never reaches the permission checks.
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
            JSONObject requestParams = RestAPIUtils.getBasicRequestParams(request);
            requestParams.put("inputData", inputData);
            // INPUT_DATA is mandatory here, and the caller must hold the AccessControl feature
            // role. The pre-validation step reads both flags from these parameters.
            requestParams.put("isInputDataMandatory", true);
            requestParams.put("featureRoleName", "AccessControl");

            JSONObject result = RestAPIUtils.preValidationChecks(requestParams);
            // A failed pre-validation is returned through the normal JSON output path with its own
            // status, and no configuration is attempted.
            if (result.getBoolean("status") == false) {
                return JSONOutputUtils.getResponse(result, operationName);
            }

            result = AccessControlAPIUtils.configureAccessControlAPI(requestParams, true);

            return JSONOutputUtils.getResponse(result, operationName);
        } catch (Exception exp) {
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
            JSONObject requestParams = RestAPIUtils.getBasicRequestParams(request);
            requestParams.put("inputData", inputData);
            // Disabling has the same input and role requirements as configuring.
            requestParams.put("isInputDataMandatory", true);
            requestParams.put("featureRoleName", "AccessControl");

            JSONObject result = RestAPIUtils.preValidationChecks(requestParams);
            // Nothing is disabled when pre-validation fails.
            if (result.getBoolean("status") == false) {
                return JSONOutputUtils.getResponse(result, operationName);
            }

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
