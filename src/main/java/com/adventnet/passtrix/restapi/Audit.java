/*
 * Serves a REST resource for audit records: a GET that lists them and a POST that records a new
 * resource or user audit entry. Both methods read the caller's id from the LOGGEDINUSERID request
 * attribute, resolve the user name and remote host, and build every reply through the PMPAPIUtil
 * response helpers. GET checks the caller's feature roles, bounds the page size and hands the
 * whole query to AuditUtils. POST parses INPUT_DATA as JSON into a "Details" property set,
 * validates the operation type and target, writes through PersistenceHandler, and in its finally
 * block always clears the related audit id that it may have placed in thread-local state.
 */
package com.adventnet.passtrix.restapi;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.mobileapi.PMPAPIException;
import com.adventnet.passtrix.mobileapi.PMPAPIJSONUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.restapi.utils.RestAPIConstants;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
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
 * The {outputformat} segment reaches both methods, but only the exact value "json" (after
 * trimming) turns on JSON for the responses that honour the flag.
 */
@Path("/{outputformat}/v1/audit")
public class Audit {

    /**
     * Shared static logger; only the catch block of addAudits writes to it.
     */
    private static Logger logger = Logger.getLogger(User.class.getName());

    /**
     * Injected per request by JAX-RS; both methods read the LOGGEDINUSERID attribute and headers
     * from it, so they only work inside a live request.
     */
    @Context
    HttpServletRequest request;

    /**
     * To fetch the audits based on the requests.
     *
     * @param outputFormat    token to identify the output format
     * @param auditType       type of audit
     * @param duration        duration
     * @param startIndex      startIndex
     * @param limit           limit
     * @param lastSyncedId    filter with id
     * @param dateCriteria    date criteria
     * @param startTimeMillis start time in milli seconds
     * @param endTimeMillis   end time in milli seconds
     * @return json object as string
     * @throws PMPAPIException
     */
    @GET
    public String getAudits(@PathParam("outputformat") String outputFormat, @QueryParam("AUDITTYPE") String auditType,
                            @QueryParam("DURATION") String duration, @DefaultValue("0") @QueryParam("STARTINDEX") Integer startIndex,
                            @QueryParam("LIMIT") Integer limit, @QueryParam("AUDITID") Long lastSyncedId,
                            @QueryParam("DATE") String dateCriteria, @QueryParam("STARTTIME") Long startTimeMillis, @QueryParam("ENDTIME") Long endTimeMillis)
            throws PMPAPIException, Exception {
        // Label that every response from this method carries as its operation name.
        String methodName = "GET_AUDIT";
        // Stays empty and is handed unchanged to the JSON response builder.
        String requestUrl = "";
        String message;
        boolean isJson = false;
        // isJson only shapes the permission-denied reply; the limit-error and failure replies
        // below pass true regardless of the requested format.
        if (outputFormat.trim().equals("json")) {
            isJson = true;
        }
        HashMap<String, Object> outputDataHash;
        // The attribute must be a numeric string; if it is missing or not numeric, parseLong
        // throws and the exception leaves this method, since it has no catch.
        Long loggedinUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
        String loginUser = PMPUtils.getUserName(loggedinUserId);
        String ipAddress = ClientUtil.getRemoteHost(request);
        // Resolved up front because the forbidden-access audit below has to be written to this
        // table.
        String auditTableName = MSPUtil.getAuditTableName();

        message = PMPAPIConstants.GET_AUDIT_SUCCESS_MESSAGE;

        // Either of the two feature roles is enough; without both, the denied attempt is itself
        // written as a user audit before the failure reply goes out.
        if (!PMPUserUtil.isUserWithFeatureRole(loggedinUserId, Roles.FeatureRole.get("Audit").roleName) &&
                !PMPUserUtil.isUserWithFeatureRole(loggedinUserId, Roles.FeatureRole.get("ME_Integration").roleName)) {
            message = PMPAPIConstants.USER_NOT_PERMITTED + " - " + I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"), null, auditTableName, 3);
            return PMPAPIUtil.getInstance().getResponse(isJson, methodName, message, false);
        }

        // Example: no LIMIT gives 1000, and this default is not compared with
        // MAX_LIMIT_FOR_FETCH_APIS. LIMIT 0, a negative LIMIT, or one above the maximum returns
        // error 40017 in JSON without running the query.
        if (limit == null) {
            limit = 1000; // If LIMIT is not specified, by default it is 1000
        } else if (limit <= 0 || limit > RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS) {
            message = I18NUserUtil.getMsg("java.api.maxLimitExceeded", RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS);
            return PMPAPIUtil.getInstance().getResponse(true, methodName, message, false, 40017);
        }
        outputDataHash = new LinkedHashMap<String, Object>();
        // All filters pass through unchanged, and STARTINDEX defaults to 0 through @DefaultValue;
        // a null map is treated as a failed fetch.
        outputDataHash = AuditUtils.getAuditJson(startIndex, limit, loginUser, auditType, duration, lastSyncedId, dateCriteria, startTimeMillis, endTimeMillis);
        if (outputDataHash != null) {
            // A non-null map is rendered field by field into the JSON reply, with the success
            // message set above.
            return PMPAPIJSONUtil.getInstance().iterateAndGetJSONResponse(methodName, outputDataHash, requestUrl, message, false);
        }

        // Reached only when AuditUtils returned null.
        message = PMPAPIConstants.GET_AUDIT_FAILURE_MESSAGE;
        return PMPAPIUtil.getInstance().getResponse(true, methodName, message, false);
    }

    /**
     * To add the audits based on the requests.
     *
     * @param outputFormat token to identify the output format
     * @param inputData    Input data
     * @return response carrying the result as string
     * @throws PMPAPIException
     */

    @SuppressWarnings({"unchecked", "rawtypes"})
    @POST
    @Consumes({"application/x-www-form-urlencoded"})
    public Response addAudits(@PathParam("outputformat") String outputFormat, @FormParam("INPUT_DATA") String inputData)
            throws PMPAPIException, Exception {
        // Label that every response from this method carries.
        String methodName = "Add Audit";
        // Never set to true; it serves as the success flag on every failure reply.
        boolean status = false;

        try {
            // Parsed inside the try, so a missing or non-numeric LOGGEDINUSERID ends in the 500
            // reply from the catch block.
            Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
            String loginUser = PMPUtils.getUserName(userId);
            String ipAddress = ClientUtil.getRemoteHost(request);
            // The client type is derived from the request and then refined by the requestFrom
            // header; the result is stored with the audit row.
            int client = PMPAPIUtil.getClientType(request);
            int clientType = PMPAPIUtil.getClientType(client, request.getHeader("requestFrom"));
            // The mobile flag controls two things: whether the operation type is converted, and
            // whether the USER branch may terminate a session.
            boolean isRequestFromMobile = PMPAPIUtils.isRequestFromMobile(request, userId);
            Long sessionId = null;
            // SESSIONID is used only when it is numeric; otherwise null is passed to the audit
            // writers and the token invalidation.
            if (MSPUtil.isNumeric(request.getHeader("SESSIONID"))) {
                sessionId = Long.parseLong(request.getHeader("SESSIONID"));
            }
            Properties detailsProp = new Properties();
            String message;
            Element inputXML = null;
            JSONObject jsonObj = null;
            if (inputData != null) {
                try {
                    PMPAPIUtil pmpApiUtil = PMPAPIUtil.getInstance();
                    // The XSS check runs on the raw text before any parsing; flagged input gets a
                    // 400 with the harmful-content message.
                    boolean isXssInput = pmpApiUtil.validateXSSInput(inputData, loginUser, ipAddress);
                    if (isXssInput) {
                        String output = PMPAPIUtil.getInstance().getResponse(true, methodName, AuditConstants.harmfulContentEntered, status);
                        return Response.status(Response.Status.BAD_REQUEST).entity(output).build();
                    }
                    // Any exception here, from the XSS check or from a malformed JSON body, is
                    // answered with a 400 input-format error.
                    jsonObj = new JSONObject(inputData.trim());
                } catch (Exception ex) {
                    String output = PMPAPIUtil.getInstance().getResponse(true, methodName, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, status);
                    return Response.status(Response.Status.BAD_REQUEST).entity(output).build();
                }

            }
            if (jsonObj != null || inputXML != null) {
                // Pulls the "Details" object of the input into flat string properties, which drive
                // everything below.
                detailsProp = PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details");
            }
            // A null INPUT_DATA, or input without usable Details, leaves the properties empty and
            // yields a 400.
            if (detailsProp.isEmpty()) {
                String output = PMPAPIUtil.getInstance().getResponse(true, methodName, I18NUserUtil.getMsg("java.editUser.inputData.empty"), status);
                return Response.status(Response.Status.BAD_REQUEST).entity(output).build();
            }
            boolean isJson = false;
            if ("json".equals(outputFormat.trim())) {
                isJson = true;
            }
            String auditType = detailsProp.getProperty("AUDITTYPE");
            String resourceIdString = detailsProp.getProperty("RESOURCEID");
            // "-1" is the default and means no parent audit to link.
            String parentAuditIdStr = detailsProp.getProperty("PARENTAUDITID", "-1");
            Long resourceId = null;
            // A missing or empty RESOURCEID leaves resourceId null; a non-numeric value throws and
            // becomes a 500.
            if (resourceIdString != null && !"".equals(resourceIdString)) {
                resourceId = Long.parseLong(resourceIdString);
            }
            String accountIdString = detailsProp.getProperty("ACCOUNTID");
            // Properties.getOrDefault returns Object, hence the cast; a missing RECORDINGURL
            // becomes the empty string.
            String recordingUrl = (String) detailsProp.getOrDefault("RECORDINGURL", "");
            Long accountId = null;
            // Example: ACCOUNTID "-1" with a valid RECORDINGURL resolves the resource from the URL
            // and clears accountId, so the RESOURCE branch skips the account lookup. Any other
            // account id, when RESOURCEID was absent, derives the resource from that account.
            if (accountIdString != null && !"".equalsIgnoreCase(accountIdString)) {
                accountId = Long.parseLong(accountIdString);
                if (StringUtil.isValid(recordingUrl) && "-1".equals(accountIdString)) {
                    resourceId = AMPConnector.ampAccess.getResourceIdFromUrl(recordingUrl, userId);
                    accountId = null;
                } else if (resourceId == null) {
                    resourceId = ResourceUtils.getResourceIdFromAccountId(accountId);
                }
            }
            String operationType = detailsProp.getProperty("OPERATIONTYPE");
            // Mobile clients send their own operation names, which are converted before validation
            // against the known audit operation types.
            if (isRequestFromMobile) {
                operationType = PMPAPIUtils.convertOperationType(operationType);
            }
            String accountName = detailsProp.getProperty("ACCOUNTNAME");
            String reason = detailsProp.getProperty("REASON");
            String username = detailsProp.getProperty("USERNAME");
            String ticketId = detailsProp.getProperty("TICKETID");
            // OPERATIONTYPE must be present and map to a positive id; an unknown type returns 406
            // and a missing one returns 404.
            if (operationType != null && !"".equalsIgnoreCase(operationType)) {
                Long operationId = AuditUtils.getAuditOperationTypeId(operationType);
                if (operationId <= 0) {
                    message = I18NUserUtil.getMsg("java.Resources.OperationType_doesn't_exist");
                    String output = PMPAPIUtil.getInstance().getResponse(isJson, methodName, message, false);
                    return Response.status(Response.Status.NOT_ACCEPTABLE).entity(output).build();
                }
            } else {
                message = I18NUserUtil.getMsg("java.api.personal.Field_Should_Not_Be_Empty", "operationType");
                String output = PMPAPIUtil.getInstance().getResponse(isJson, methodName, message, false);
                return Response.status(Response.Status.NOT_FOUND).entity(output).build();
            }
            // A missing AUDITTYPE is null, and switching on a null String throws
            // NullPointerException, which the catch block answers with a 500.
            switch (auditType) {
                case "RESOURCE": {
                    // RESOURCE needs a resolved resource id; without one the reply is 404.
                    if (resourceId != null) {
                        String resourceName = PersistenceHandler.getResourceName(resourceId);
                        // An id whose resource name is null or empty is answered with 406.
                        if (resourceName != null && !"".equals(resourceName)) {
                            // When an account is given, it must have a positive password id; the
                            // ACCOUNTNAME from the input is then replaced by the stored name.
                            if (accountId != null) {
                                Long passwordId = PersistenceHandler.getPasswordId(accountId);
                                if (passwordId != null && passwordId > 0) {
                                    Long domainResourceID = PMPNotificationUtils.getResourceId(new Long(accountId.longValue()));
                                    String domainName = PersistenceHandler.getResourceDomain(domainResourceID);
                                    // Example: domain "CORP" and stored account "admin" give
                                    // "CORP\admin"; with no domain the result is just "admin".
                                    if (domainName == null || domainName.length() == 0) {
                                        domainName = "";
                                    } else {
                                        domainName = domainName + "\\";
                                    }
                                    String accountNames[] = PersistenceHandler.getAccountName(passwordId);
                                    // If no stored name comes back, the caller's ACCOUNTNAME
                                    // (possibly null) is kept.
                                    if (accountNames.length != 0) {
                                        accountName = domainName + accountNames[0];
                                    }
                                } else {
                                    String output = PMPAPIUtil.getInstance().getResponse(isJson, methodName, PMPAPIConstants.RESOURCENOTFOUND_MESSAGE, false);
                                    return Response.status(Response.Status.NOT_ACCEPTABLE).entity(output).build();
                                }
                            }
                            // Missing text fields are stored as "N/A" rather than null.
                            if (accountName == null) {
                                accountName = "N/A";
                            }
                            if (reason == null) {
                                reason = "N/A";
                            }

                            // A given USERNAME must exist, and the remote-connect permission is
                            // checked for the caller (userId), not for the named user.
                            if (username != null && !"".equalsIgnoreCase(username)) {
                                if (!PersistenceHandler.isUserExists(username)) {
                                    message = I18NUserUtil.getMsg("jsp.login.AjaxResponse.User_does_not_exist");
                                    String output = PMPAPIUtil.getInstance().getResponse(isJson, methodName, message, false);
                                    return Response.status(Response.Status.NOT_ACCEPTABLE).entity(output).build();
                                } else if (!PAMConnector.pamAccess.isRemoteConnectAccessAllowed(userId)) {
                                    message = I18NUserUtil.getMsg("java.PMPAPIConstants.User_not_allowed_remoteconnect_access");
                                    String output = PMPAPIUtil.getInstance().getResponse(isJson, methodName, message, false);
                                    return Response.status(Response.Status.NOT_ACCEPTABLE).entity(output).build();
                                }
                            } else {
                                username = "N/A";
                            }
                            String auditTableName = MSPUtil.getAuditTableName();
                            Long auditId = 0L;
                            // A real parent id is put into thread-local custom variables together
                            // with the user-audit table id, so the audit write can pick them up;
                            // the finally block clears them.
                            if (StringUtil.isValid(parentAuditIdStr) && !"-1".equals(parentAuditIdStr)) {
                                PMPThreadLocal.setCustomVariablesElement("RELATED_AUDIT_ID", parentAuditIdStr);
                                PMPThreadLocal.setCustomVariablesElement("RELATED_AUDIT_TABLE_ID", String.valueOf(AuditUtils.AuditTableId.PTRX_USERAUDIT.getTableId()));
                            }
                            // The returned DataObject holds the new row in auditTableName, and its
                            // AUDITID column tells whether the insert took effect.
                            DataObject dobj = PersistenceHandler.resourceAudit(
                                    resourceName, accountName, loginUser, ipAddress, operationType, reason, username, null,
                                    auditTableName, clientType, ticketId, sessionId
                            );
                            Row dobjRow = dobj.getRow(auditTableName);
                            auditId = (Long) dobjRow.get("AUDITID");
                            // An AUDITID of 0 is reported as a failure with status 304; any other
                            // value returns 200 carrying the auditId.
                            if (auditId == 0) {
                                message = I18NUserUtil.getMsg("audit.add.failure");
                                String output = PMPAPIUtil.getInstance().getResponse(isJson, methodName, message, false);
                                return Response.status(Response.Status.NOT_MODIFIED).entity(output).build();
                            } else {
                                message = I18NUserUtil.getMsg("audit.add.success");
                                String output = PMPAPIUtil.getInstance().getResponse(isJson, methodName, message, "auditId", auditId);
                                return Response.status(Response.Status.OK).entity(output).build();
                            }
                        } else {
                            String output = PMPAPIUtil.getInstance().getResponse(isJson, methodName, PMPAPIConstants.RESOURCENOTFOUND_MESSAGE, false);
                            return Response.status(Response.Status.NOT_ACCEPTABLE).entity(output).build();
                        }

                    } else {
                        String output = PMPAPIUtil.getInstance().getResponse(isJson, methodName, PMPAPIConstants.RESOURCENOTFOUND_MESSAGE, status);
                        return Response.status(Response.Status.NOT_FOUND).entity(output).build();
                    }
                }
                // USER needs a non-empty USERNAME that exists; an empty one returns 404 and an
                // unknown one returns 406.
                case "USER": {
                    if (username != null && !"".equalsIgnoreCase(username)) {
                        if (!PersistenceHandler.isUserExists(username)) {
                            message = I18NUserUtil.getMsg("jsp.login.AjaxResponse.User_does_not_exist");
                            String output = PMPAPIUtil.getInstance().getResponse(isJson, methodName, message, status);
                            return Response.status(Response.Status.NOT_ACCEPTABLE).entity(output).build();
                        }
                        String auditTableName = MSPUtil.getAuditTableName();
                        if (reason == null) {
                            reason = "N/A";
                        }
                        // A session-terminated audit from mobile records the caller as the audited
                        // user with login user "N/A", and it invalidates the mobile token first.
                        // If invalidation fails, a failure message comes back with status 200 and
                        // no audit is written.
                        if (operationType.equalsIgnoreCase(AuditConstants.userSessionTerminated) && isRequestFromMobile) {
                            Long loggedInUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
                            username = PMPUtils.getUserName(loggedInUserId);
                            loginUser = "N/A";
                            boolean isSessionInvalidated = PMPAPIUtils.inactiveMobileAuthToken(request, sessionId, userId);
                            if (!isSessionInvalidated) {
                                message = I18NUserUtil.getMsg("audit.add.failure");
                                String output = PMPAPIUtil.getInstance().getResponse(isJson, methodName, message, status);
                                return Response.status(Response.Status.OK).entity(output).build();
                            }
                        }
                        Long auditId = 0L;
                        // Writes the user audit; as in the RESOURCE branch, AUDITID on the
                        // returned row shows whether it was stored.
                        DataObject dobj = PersistenceHandler.userAudit(username, loginUser, ipAddress, operationType, reason, null, auditTableName, clientType, sessionId);
                        Row dobjRow = dobj.getRow(auditTableName);
                        auditId = (Long) dobjRow.get("AUDITID");
                        // Unlike the RESOURCE branch, a zero AUDITID here still answers with
                        // status 200.
                        if (auditId == 0) {
                            message = I18NUserUtil.getMsg("audit.add.failure");
                            String output = PMPAPIUtil.getInstance().getResponse(isJson, methodName, message, status);
                            return Response.status(Response.Status.OK).entity(output).build();
                        } else {
                            message = I18NUserUtil.getMsg("audit.add.success");
                            String output = PMPAPIUtil.getInstance().getResponse(isJson, methodName, message, "auditId", auditId);
                            return Response.status(Response.Status.OK).entity(output).build();
                        }

                    } else {
                        message = I18NUserUtil.getMsg("java.webAPI.App_userName_empty", "");
                        String output = PMPAPIUtil.getInstance().getResponse(isJson, methodName, message, status);
                        return Response.status(Response.Status.NOT_FOUND).entity(output).build();
                    }
                }
                // Any audit type other than RESOURCE or USER is rejected with 406.
                default: {
                    message = I18NUserUtil.getMsg("java.Resources.AuditType_doesn't_exist");
                    String output = PMPAPIUtil.getInstance().getResponse(isJson, methodName, message, status);
                    return Response.status(Response.Status.NOT_ACCEPTABLE).entity(output).build();
                }
            }
        } catch (Exception exception) {
            // Every unexpected exception, including number-format errors in the ids, becomes a
            // JSON 500 with the add-failure message.
            logger.log(Level.INFO, "Exception occurred while editing user: ", exception);
            String message = I18NUserUtil.getMsg("audit.add.failure");
            String output = PMPAPIUtil.getInstance().getResponse(true, methodName, message, status);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
        } finally {
            // Runs on every exit path, so a RELATED_AUDIT_ID set above cannot carry over into a
            // later request on the same thread.
            AuditUtils.clearRelatedAuditId();
        }
    }

}
