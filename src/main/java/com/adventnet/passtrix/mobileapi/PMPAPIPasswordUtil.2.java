package com.adventnet.passtrix.mobileapi;

import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.restapi.utils.accounts.AccessControlAPIUtils;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PasswordUtils;
import com.adventnet.persistence.DataObject;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response.Status;
import org.json.JSONObject;

/**
 * Builds the mobile API responses for password access control: requesting a password, checking it
 * out and in, and admin check-in or rejection.
 */
public class PMPAPIPasswordUtil {

    private static Logger logger = Logger.getLogger(PMPAPIPasswordUtil.class.getName());

    /**
     * Validates a password request from the JSON in details, writes the audit entry, then files
     * the request. Every rejection comes back as an error status object, not an exception. Only
     * PMPAPIException escapes; any other failure, such as a missing REMINDERTIME, becomes code
     * 42110 with status 500.
     */
    public JSONObject sendPasswordRequestMap(JSONObject details, HttpServletRequest request) throws PMPAPIException { //Password Request
        Status httpStatus = Status.BAD_REQUEST;
        try {
            Long userId = details.getLong("LOGGEDINUSERID");
            String loggedInUserName = details.getString("loggedInUserName");
            String ipAddress = details.getString("ipAddress");
            int clientType = details.getInt("clientType");
            Long passwdId = details.getLong("PASSWDID");
            Long accntId = ResourceUtils.getAccountId(passwdId);
            Long resourceId = PMPNotificationUtils.getResourceId(accntId);
            String res_syncType = PersistenceHandler.getSyncType(resourceId);
            boolean isWinDomain = (res_syncType != null) && ("windowsdomain".equals(res_syncType));
            // Domain options apply only to accounts on a "windowsdomain" resource. A missing or
            // empty option keeps 1. Options 1 and 2 both select the account's own resource, 3
            // takes SELECTED_RESOURCEIDS as given, and any other value leaves the selection null.
            int domainAccOption = 1;
            String[] selectedDomainIds = null;
            if (isWinDomain) {
                if (details.has("RESOURCES_TO_BE_ACCESSED_OPTION")) {
                    String resToBeSelOption = String.valueOf(details.get("RESOURCES_TO_BE_ACCESSED_OPTION"));
                    if (!"".equals(resToBeSelOption)) {
                        domainAccOption = Integer.parseInt(resToBeSelOption);
                    }
                }
                if (domainAccOption == 1 || domainAccOption == 2) {
                    selectedDomainIds = new String[]{String.valueOf(resourceId)};
                }
                if (domainAccOption == 3) {
                    selectedDomainIds = (String[]) details.get("SELECTED_RESOURCEIDS");
                }
            }
            Long accessControlId = AccessControlUtils.getAccessControlId(accntId);

            // If no approval is needed, the call stops with 42112 before any reason, help desk or
            // ownership checks run.
            if (!AccessControlUtils.isRequestRequired(accessControlId, resourceId, userId)) {
                String message = PMPAPIConstants.PASSWORD_REQUEST_NOTNEED;
                int statusCode = 42112;
                return JSONOutputUtils.setErrorStatus(message, statusCode, httpStatus);
            }

            String helpdeskId = "";
            if (details.has("TICKETID")) {
                helpdeskId = details.getString("TICKETID");
            }
            String reason = "";
            if (details.has("REASON")) {
                reason = details.getString("REASON");
            }

            String startTime = null;
            String endTime = null;
            if (details.has("ACCESS")) {
                // JSONObject.NULL equals null, so an explicit JSON null for ACCESS is treated the
                // same as an absent key.
                String access = details.get("ACCESS").equals(null) ? null : (String) details.get("ACCESS");
                if (access != null && "later".equalsIgnoreCase(access)) {
                    if (details.has("STARTTIME") && details.has("ENDTIME")) {
                        startTime = details.getString("STARTTIME");
                        endTime = details.getString("ENDTIME");
                        // Seconds are appended to the given times, so "10:30" becomes "10:30:00".
                        // Unless ACCESS is "later" and both times are present, both stay null.
                        startTime = startTime + ":00";
                        endTime = endTime + ":00";
                    }
                }
            }
            int remTime = details.getInt("REMINDERTIME");

            String status = null;
            String auditReason = null;
            boolean isHelpDeskApproval = HelpDeskUtil.isHelpDeskAccessControlConfigured(accessControlId);
            String auditTableName = MSPUtil.getAuditTableName();
            Long sessionid = PMPAPIPasswordUtil.setSessionId(request);
            // Help desk approval applies only when the access control has it configured and the
            // global HELPDESKCONF setting is enabled.
            isHelpDeskApproval &= PMPUtils.isSettingEnabled("HELPDESKCONF");
            boolean noRetrievalHelpDesk = HelpDeskUtil.isNoRetrievalHelpDeskEnabled(userId);

            // A blank reason is refused only when the access control demands one. Otherwise it is
            // stored as "N/A", so the request and audit never carry an empty reason.
            if ("".equals(reason.trim()) && AccessControlUtils.isReasonChecked(accessControlId)) {
                String message = PMPAPIConstants.PASSWORD_REASON_MESSAGE_REQUEST;
                int statusCode = 40007;
                return JSONOutputUtils.setErrorStatus(message, statusCode, httpStatus);
            }

            if ("".equals(reason.trim()) && !AccessControlUtils.isReasonChecked(accessControlId)) {
                reason = "N/A";
            }
            if (isHelpDeskApproval && !noRetrievalHelpDesk) {
                if (helpdeskId == null || helpdeskId.trim().isEmpty()) {
                    String message = PMPAPIConstants.PASSWORD_HELPDESK_REQUEST_ID_MESSAGE;
                    int statusCode = 40006;
                    return JSONOutputUtils.setErrorStatus(message, statusCode, httpStatus);
                }
                // The help desk id may contain only letters, digits, spaces, hyphens, underscores
                // and dots, because it is embedded in the audit text below.
                if (!helpdeskId.matches("^[a-zA-Z0-9 \\-\\_\\.]+$")) {
                    String message = PMPAPIConstants.PASSWORD_HELPDESK_REQUEST_ID_CORRECT_MESSAGE;
                    int statusCode = 42107;
                    return JSONOutputUtils.setErrorStatus(message, statusCode, httpStatus);
                }
            }
            // When an id is present, the audit reason combines the localized id label, the id and
            // the reason. Otherwise the reason alone is used.
            if (helpdeskId != null && !"".equals(helpdeskId.trim())) {
                auditReason = I18NUserUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + ":" + helpdeskId + " - "
                        + I18NUserUtil.getMsg("java.PasswordRotationUtil.Reason") + ":"
                        + reason;
            } else {
                auditReason = reason;
            }
            //user permission check
            boolean isOwnerOrManaged = PasswordUtils.isPasswordOwner(passwdId, userId);
            // Ownership is checked after input validation, so a malformed request from a non-owner
            // gets the validation error first.
            if (!isOwnerOrManaged) {
                String message = PMPAPIConstants.USER_NOT_PERMITTED;
                int statusCode = 42108;
                httpStatus = Status.UNAUTHORIZED;
                return JSONOutputUtils.setErrorStatus(message, statusCode, httpStatus);
            }

            ArrayList adminsArr = AccessControlUtils.getAccessControlAdmins(accessControlId, true);
            //no need for approvals
            if (!AccessControlUtils.isRequestRequired(accessControlId, resourceId, userId)) {
                String message = PMPAPIConstants.PASSWORD_REQUEST_NOTNEED;
                int statusCode = 20000;
                httpStatus = Status.OK;
                return JSONOutputUtils.setErrorStatus(message, statusCode, httpStatus);
            }
            DataObject doObj = AccessControlUtils.getRequestReleaseDataObject(passwdId, userId);
            // A Ptrx_RequestRelease row means a cycle for this password and user is still pending.
            // This case is reported with error code 42113 but HTTP status OK.
            if (doObj.containsTable("Ptrx_RequestRelease")) {
                String message = I18NUtil.getMsg("java.access.control.API.already.a.password.cycle.is.pending");
                int statusCode = 42113;
                return JSONOutputUtils.setErrorStatus(message, statusCode, Status.OK);
            }

            String[] accDet = PersistenceHandler.getAccountName(passwdId);
            String accName = accDet[0];
            String resourceName = accDet[1];

            int adminsArrSize = adminsArr.size();
            // More than 2000 approvers fails with 51008 before anything is audited or sent.
            if (adminsArrSize > 2000) {
                logger.log(Level.FINE, "Default array limit exceeded.Unable to process");
                String message = "Failure";
                int statusCode = 51008;
                httpStatus = Status.INTERNAL_SERVER_ERROR;
                return JSONOutputUtils.setErrorStatus(message, statusCode, httpStatus);
            }
            String[] admins = new String[adminsArrSize];
            for (int i = 0; i < adminsArrSize; i++) {
                admins[i] = (String) adminsArr.get(i);
            }
            // The audit entry is written before the request is sent, so it is recorded even when
            // the help desk checks below deny the request.
            PersistenceHandler.resourceAudit(resourceName, accName, (String) loggedInUserName, ipAddress, AuditConstants.passwordRequested, auditReason, null, null, auditTableName, clientType, helpdeskId, sessionid);
            status = AccessControlUtils.sendPasswordRequest(passwdId, userId, startTime, endTime, reason, admins, remTime, 0L, true, request, true, helpdeskId);
            // sendPasswordRequest reports help desk denials through these sentinel strings rather
            // than exceptions.
            if ("_Access_Denied_HelpDesk_".equals(status)) {
                String message = PMPAPIConstants.USER_NOT_PERMITTED_REQUEST_HELPDESK;
                int statusCode = 42109;
                httpStatus = Status.UNAUTHORIZED;
                return JSONOutputUtils.setErrorStatus(message, statusCode, httpStatus);
            } else if ("_Access_Denied_HelpDesk_Access_Control_".equals(status)) {
                String message = PMPAPIConstants.USER_NOT_PERMITTED_REQUEST_HELPDESK_ADMIN;
                int statusCode = 42108;
                httpStatus = Status.UNAUTHORIZED;
                return JSONOutputUtils.setErrorStatus(message, statusCode, httpStatus);
            } else if (isWinDomain && status != null && !"null".equals(status)) {
                Long passwdReqID = AccessControlUtils.getPasswdReqID(passwdId, userId);
                AccessControlUtils.updateDomainAccTable(passwdReqID, domainAccOption, selectedDomainIds);
            }
            String message = PMPAPIConstants.PASSWORD_REQUEST_SUCCESS;
            int statusCode = 20000;
            httpStatus = Status.OK;
            JSONObject detailsObj = new JSONObject();
            detailsObj.put("STATUS", status);
            return JSONOutputUtils.setSuccessStatus(message, statusCode, httpStatus, detailsObj);
        } catch (PMPAPIException apiex) {
            throw apiex;
        } catch (Exception ee) {
            logger.log(Level.SEVERE, ee.getMessage(), ee);
            String message = PMPAPIConstants.PASSWORD_REQUEST_FAILURE;
            int statusCode = 42110;
            httpStatus = Status.INTERNAL_SERVER_ERROR;
            return JSONOutputUtils.setErrorStatus(message, statusCode, httpStatus);
        }
    }

    /**
     * <p>
     * Method For Password Checkout
     *
     * @param	detailsProp
     * @param	request
     * @return Map &lt;Operation,Status&gt;
     * </p>
     */
    public Map<Object, Map> passwordCheckOutRequestMap(Properties detailsProp, HttpServletRequest request) throws PMPAPIException {
        Map hashOutput = null;
        try {
            hashOutput = new LinkedHashMap();
            Long userId = Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));
            String loggedInUserName = PMPUtils.getUserName(userId);
            String ipAddress = ClientUtil.getRemoteHost(request);
            int clientType = PMPAPIUtil.getClientType(request);
            Long passwdId = Long.parseLong(detailsProp.getProperty("PASSWDID"));
            String reason = detailsProp.getProperty("REASON");
            String auditTableName = MSPUtil.getAuditTableName();
            Long sessionid = PMPAPIPasswordUtil.setSessionId(request);
            String status = null;
            // Checkout requires that the password is not in use and that this user's request is in
            // the CHECKOUT_PASSWORD state. Otherwise only CHECK_OUT_FAILURE is returned and
            // nothing is audited.
            if (!AccessControlUtils.isPasswordInUse(passwdId) && AccessControlUtils.getRequestStatus(passwdId, userId) == AccessControlUtils.AccessControlState.CHECKOUT_PASSWORD.stateIndentificationNumber) {
                String[] accDet = PersistenceHandler.getAccountName(passwdId);
                String accName = accDet[0];
                String resourceName = accDet[1];
                ResourceUtils.getAccountId(passwdId);
                PersistenceHandler.getResourceId(resourceName, null);
                PersistenceHandler.getOSType(resourceName);
                ArrayList<String> accessTime = AccessControlUtils.getAccessTime(passwdId, userId);
                // Two empty access times mean the approval has no time window, so checkout is
                // attempted at once.
                if (accessTime.get(0).isEmpty() && accessTime.get(1).isEmpty()) {
                    status = AccessControlUtils.passwordCheckout(passwdId, userId, reason, 0L, true, request, true);
                    // A null status means checkout did not happen. The current access control
                    // status is reported instead, and a rejection is audited.
                    if (status == null) {
                        Hashtable accessControlStatus = PMPAPIPasswordUtil.getAccessControlStatusForApi(userId, passwdId);
                        status = (String) accessControlStatus.get("STATUS");
                        PersistenceHandler.resourceAudit(resourceName, accName, loggedInUserName, ipAddress, AuditConstants.passwordRejected, I18NUserUtil.getMsg("java.resource.password.checkout.fails"), null, null, auditTableName, clientType, null, sessionid);
                    } else {
                        PersistenceHandler.resourceAudit(resourceName, accName, loggedInUserName, ipAddress, AuditConstants.passwordCheckedOut, reason, null, null, auditTableName, clientType, null, sessionid);
                    }
                } else {
                    Date startTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(accessTime.get(0));
                    Calendar calendar1 = Calendar.getInstance();
                    calendar1.setTime(startTime);
                    Date endTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(accessTime.get(1));
                    Calendar calendar2 = Calendar.getInstance();
                    calendar2.setTime(endTime);
                    DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    // Formatting and reparsing the current time drops milliseconds, so the window
                    // check runs at whole-second precision, like the stored times.
                    Date curTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(dateFormat.format(new Date()));
                    Calendar calendar3 = Calendar.getInstance();
                    calendar3.setTime(curTime);
                    Date now = calendar3.getTime();
                    // Both bounds are exclusive: checkout at exactly the start or end second falls
                    // outside the window.
                    if (now.after(calendar1.getTime()) && now.before(calendar2.getTime())) {
                        status = AccessControlUtils.passwordCheckout(passwdId, userId, reason, 0L, true, request, true);
                        if (status == null) {
                            Hashtable accessControlStatus = PMPAPIPasswordUtil.getAccessControlStatusForApi(userId, passwdId);
                            status = (String) accessControlStatus.get("STATUS");
                            PersistenceHandler.resourceAudit(resourceName, accName, loggedInUserName, ipAddress, AuditConstants.passwordRejected, I18NUserUtil.getMsg("java.resource.password.checkout.fails"), null, null, auditTableName, clientType, null, sessionid);
                        } else {
                            PersistenceHandler.resourceAudit(resourceName, accName, loggedInUserName, ipAddress, AuditConstants.passwordCheckedOut, reason, null, null, auditTableName, clientType, null, sessionid);
                        }
                    } else {
                        long startDiffMinutes = 0;
                        String totalTime = "";
                        // Minutes until the window opens, truncated and then increased by one. For
                        // example, 90 seconds ahead gives 1 + 1 = 2 minutes in the message.
                        long startDiff = startTime.getTime() - new Date().getTime();
                        startDiffMinutes = startDiff / (60 * 1000);
                        totalTime = AccessControlUtils.convertMinutes(startDiffMinutes + 1);
                        status = I18NUserUtil.getMsg("java.PMPAPIConstants.Unable_checkout_accesstime", totalTime);
                    }
                }
            } else {
                status = PMPAPIConstants.CHECK_OUT_FAILURE;
            }
            hashOutput.put("STATUS", status);
            if (hashOutput != null && hashOutput.size() > 0) {
                removeOperationStatus(hashOutput);
            }
            return hashOutput;
        } catch (PMPAPIException apiex) {
            throw apiex;
        } catch (Exception ee) {
            logger.log(Level.SEVERE, ee.getMessage(), ee);
        }
        // Any failure other than PMPAPIException is logged and yields null rather than a status
        // map.
        return null;
    }

    /**
     * <p>
     * Method For Password Checkin
     *
     * @param	detailsProp
     * @param	request
     * @return Map &lt;Operation,Status&gt;
     * </p>
     */
    public Map<Object, Map> passwordCheckInRequestMap(Properties detailsProp, HttpServletRequest request) throws PMPAPIException {
        Map hashOutput = null;
        try {
            hashOutput = new LinkedHashMap();
            Long userId = Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));
            String loggedInUserName = PMPUtils.getUserName(userId);
            String ipAddress = ClientUtil.getRemoteHost(request);
            int clientType = PMPAPIUtil.getClientType(request);
            Long passwdId = Long.parseLong(detailsProp.getProperty("PASSWDID"));
            String reason = detailsProp.getProperty("REASON");
            String status = null;
            if (AccessControlUtils.getRequestStatus(passwdId, userId) == AccessControlUtils.AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber) {
                String[] accDet = PersistenceHandler.getAccountName(passwdId);
                String accName = accDet[0];
                String resourceName = accDet[1];
                String auditTableName = MSPUtil.getAuditTableName();
                Long sessionid = PMPAPIPasswordUtil.setSessionId(request);
                // The audit entry is written after passwordCheckin returns, whatever status it
                // reports.
                status = AccessControlUtils.passwordCheckin(passwdId, userId, reason, 0L, true, request, clientType);
                PersistenceHandler.resourceAudit(resourceName, accName, loggedInUserName, ipAddress, AuditConstants.passwordCheckedIn, reason, null, null, auditTableName, clientType, null, sessionid);
            } else {
                status = PMPAPIConstants.CHECK_IN_FAILURE;
            }
            hashOutput.put("STATUS", status);
            if (hashOutput != null && hashOutput.size() > 0) {
                removeOperationStatus(hashOutput);
            }
            return hashOutput;
        } catch (PMPAPIException apiex) {
            throw apiex;
        } catch (Exception ee) {
            logger.log(Level.SEVERE, ee.getMessage(), ee);
        }
        return null;
    }

    /**
     * An admin checks in the password held by the REQUESTEDID user. The audit names the logged-in
     * admin, and the returned status is the request status read after the check-in.
     */
    public Map<Object, Map> adminPasswordCheckInRequestMap(Properties detailsProp, HttpServletRequest request) throws PMPAPIException {
        Map hashOutput = null;
        try {
            hashOutput = new LinkedHashMap();
            Long loggedInUserId = Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));
            String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
            Long userId = Long.parseLong(detailsProp.getProperty("REQUESTEDID"));
            Long passwdId = Long.parseLong(detailsProp.getProperty("PASSWDID"));
            String[] accDet = PersistenceHandler.getAccountName(passwdId);
            String accName = accDet[0];
            String resourceName = accDet[1];
            // The check-in runs before the audit entry, so an exception here leaves no audit
            // record and the method returns null.
            AccessControlUtils.adminPasswordCheckin(passwdId, userId, true, null);
            String ipAddress = ClientUtil.getRemoteHost(request);
            int clientType = PMPAPIUtil.getClientType(request);
            String auditTableName = MSPUtil.getAuditTableName();
            Long sessionid = PMPAPIPasswordUtil.setSessionId(request);
            PersistenceHandler.resourceAudit(resourceName, accName, loggedInUserName, ipAddress, AuditConstants.passwordCheckedIn, I18NUtil.getMsg("jsp.xmlhttp.AjaxResponse.Password_checked_in_by") + PMPUtils.getUserAuditName(loggedInUserId), null, null, auditTableName, clientType, null, sessionid);
            JSONObject jsonObject = AccessControlAPIUtils.getPasswordRequestStatusAPIJSON(passwdId, userId, loggedInUserId);
            String status = jsonObject.getString("message");
            hashOutput.put("STATUS", status);
            if (hashOutput != null && hashOutput.size() > 0) {
                removeOperationStatus(hashOutput);
            }
            return hashOutput;
        } catch (PMPAPIException apiex) {
            throw apiex;
        } catch (Exception ee) {
            logger.log(Level.SEVERE, ee.getMessage(), ee);
        }
        return null;
    }

    /**
     * An admin rejects the REQUESTEDID user's request for the password. The reported status is
     * read back after the rejection.
     */
    public Map<Object, Map> adminPasswordRejectRequestMap(Properties detailsProp, HttpServletRequest request) throws PMPAPIException {
        Map hashOutput = null;
        try {
            hashOutput = new LinkedHashMap();
            Long loggedInUserId = Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));
            String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
            Long userId = Long.parseLong(detailsProp.getProperty("REQUESTEDID"));
            Long passwdId = Long.parseLong(detailsProp.getProperty("PASSWDID"));
            String reason = detailsProp.getProperty("REASON");
            // A reason that StringUtil.isValid rejects is passed on as null rather than as the raw
            // value.
            reason = StringUtil.isValid(reason) ? reason : null;
            String[] accDet = PersistenceHandler.getAccountName(passwdId);
            String accName = accDet[0];
            String resourceName = accDet[1];
            AccessControlUtils.adminPasswordReject(passwdId, userId, true, reason);
            String ipAddress = ClientUtil.getRemoteHost(request);
            int clientType = PMPAPIUtil.getClientType(request);
            String auditTableName = MSPUtil.getAuditTableName();
            Long sessionid = PMPAPIPasswordUtil.setSessionId(request);
            PersistenceHandler.resourceAudit(resourceName, accName, loggedInUserName, ipAddress, AuditConstants.passwordRejected, I18NUtil.getMsg("jsp.xmlhttp.AjaxResponse.Password_rejected_by") + PMPUtils.getUserAuditName(loggedInUserId), null, null, auditTableName, clientType, null, sessionid);
            JSONObject jsonObject = AccessControlAPIUtils.getPasswordRequestStatusAPIJSON(passwdId, userId, loggedInUserId);
            String status = jsonObject.getString("message");
            hashOutput.put("STATUS", status);
            if (hashOutput != null && hashOutput.size() > 0) {
                removeOperationStatus(hashOutput);
            }
            return hashOutput;
        } catch (PMPAPIException apiex) {
            throw apiex;
        } catch (Exception ee) {
            logger.log(Level.SEVERE, ee.getMessage(), ee);
        }
        return null;
    }

}
