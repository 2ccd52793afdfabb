package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.MailTemplate.utils.MailTemplateDetails;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.probe.AppGatewayServerUtils;
import com.adventnet.passtrix.client.transformer.HomeTabTransformer;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.integrations.itom.IntegrationDataHandler;
import com.adventnet.passtrix.mobileapi.PMPAPIPasswordUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.pki.PKIDataProcessor;
import com.adventnet.passtrix.pki.mapping.util.PKIDataIntegrationUtil;
import com.adventnet.passtrix.remote.EphemeralUtils;
import com.adventnet.passtrix.remote.windows.WindowsRemoteUtils;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.runnable.ADMPActionRemoveJob;
import com.adventnet.passtrix.runnable.SendMailJob;
import com.adventnet.passtrix.server.util.ServerUtil;
import com.adventnet.passtrix.tasks.PasswordAccessAdminReminder;
import com.adventnet.passtrix.tasks.PasswordAccessReminder;
import com.adventnet.passtrix.tasks.PasswordCheckout;
import com.adventnet.passtrix.tasks.VoidPasswordRequest;
import com.adventnet.passtrix.utils.AccessPolicyConditionUtil;
import com.adventnet.passtrix.utils.PasswordCheckoutUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class AccessControlUtils {

    private static Logger log = Logger.getLogger(AccessControlUtils.class.getName());
    
    /**
     * Shared pool of five threads. Check-in uses it to run password changes outside the request.
     */
    final static ScheduledExecutorService SCHEDULER = PasstrixliteUtil.getThreadsApi()
        .getScheduledExecutor(5, "AccessControl_Password");

    /**
     * Deletes every scheduled task for this password and user, then the first pending request.
     * Returns true only if a pending request was found. On any exception it returns false, and
     * tasks already deleted stay deleted.
     */
    public static boolean cancelPasswordRequest(long passwdId, long userId, long accId) {
        boolean status = false;
        try {
            PasswordAccessAdminReminder.deleteAdminReminderTask(passwdId, userId);
            VoidPasswordRequest.deletePasswordVoidTask(passwdId, userId);
            PasswordCheckout.deletePassCheckoutTask(passwdId, userId);
            PasswordAccessReminder.deleteUserReminderTask(passwdId, userId);
            PasswordAccessReminder.deleteStartTimeReminderTask(passwdId, userId);
            PasswordAccessReminder.deleteEndTimeReminderTask(passwdId, userId);
            Criteria reqCriteria = getRequestReleaseCriteria(passwdId, userId);
            // only requests with status 1 or 2 are cancelled
            reqCriteria = reqCriteria.and(new Criteria(Column.getColumn("Ptrx_RequestRelease", "STATUS"), Integer.valueOf(1), 0).or(new Criteria(Column.getColumn("Ptrx_RequestRelease", "STATUS"), Integer.valueOf(2), 0)));
            DataObject dataObject = PersistenceHandler.persistence.get("Ptrx_RequestRelease", reqCriteria);
            if (dataObject.containsTable("Ptrx_RequestRelease")) {
                // Only the first matching request is cancelled.
                Row row = dataObject.getFirstRow("Ptrx_RequestRelease");
                Long requestId = (Long) row.get("REQUESTID");
                deletePasswordRequest(requestId);
                updateRequestAuditTableForCancel(dataObject);
                status = true;
            }
            // Runs whether or not a request matched, unless an earlier step threw.
            EphemeralUtils.updateAndDeleteEphemeralAcc(accId, false);
        } catch (Exception exception) {
            log.log(Level.SEVERE, exception.getMessage(), exception);
            status = false;
        }
        return status;
    }

    /**
     * Called to check-out a password
     * @return status
     */
    public static String passwordCheckout(long passwdId, long userId, String reason, long rowIdx, boolean isResourceDetails, HttpServletRequest request) {
        try {
            return passwordCheckout(passwdId, userId, reason, rowIdx, isResourceDetails, request, false);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns the new status text, or null when the checkout fails or no request with start and
     * end times exists.
     */
    public static String passwordCheckout(long passwdId, long userId, String reason, long rowIdx, boolean isResourceDetails, HttpServletRequest request, boolean isMobile) {
        try {
            long resourceId = ResourceUtils.getResourceId(passwdId);
            long accountId = ResourceUtils.getAccountId(Long.valueOf(passwdId));
            String sysName = PersistenceHandler.getResourceName(resourceId);
            String accountName = ResourceUtils.getAccountName(passwdId);
            PersistenceHandler.getOSType(Long.valueOf(resourceId));
            if (reason == null) {
                reason = "-";
            }
            Timestamp startTime = null, endTime = null;
            Long approvedUserId = null, requestId = null;
            long accesscontrolId = getAccessControlId(accountId);
            String status = null;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            DataObject dataObj = getRequestReleaseDataObject(passwdId, userId);
            // If several rows match, the values of the last one win. The stored REASON replaces
            // the passed reason, so the passed one is kept only when no row matches.
            for (Iterator it = dataObj.getRows("Ptrx_RequestRelease"); it.hasNext();) {
                Row rw = (Row) it.next();
                requestId = (Long) rw.get("REQUESTID");
                startTime = (Timestamp) rw.get("STARTTIME");
                endTime = (Timestamp) rw.get("ENDTIME");
                reason = (String) rw.get("REASON");
                approvedUserId = (Long) rw.get("APRROVEDUSERID");
            }
            // Both times are required. Without them nothing is elevated, updated or scheduled, and
            // null is returned.
            if (startTime != null && endTime != null) {
                if (Roles.FeatureRole.get("AccessControl_LSP").isEditionSupported()) {// adding to localadmin group
                    boolean isAccessPolicyStatisfied = true;
                    if (FeatureEditionMapper.isPAM()) {
                        Long policyId = AccessPolicyUtil.getAccountMappedPolicyId(accountId);
                        int accessPolicyViolationNumber = 0;
                        if (policyId != 0) {
                            accessPolicyViolationNumber = AccessPolicyConditionUtil.checkAccessPolicyActionForGivenOperation(resourceId, accountId, userId, 0L, "PRIVILEGEELEVATION");
                            // 4 and 5 stop the elevation; 5 also sends a mail
                            if (accessPolicyViolationNumber == 4 || accessPolicyViolationNumber == 5) {
                                if (accessPolicyViolationNumber == 5) {
                                    AccessPolicyConditionUtil.performMailActionForAccessPolicy(sysName, accountName, userId, "PRIVILEGEELEVATION");
                                }
                                AccessPolicyConditionUtil.performAuditActionForAccessPolicy(sysName, accountName, userId, "PRIVILEGEELEVATION");
                                isAccessPolicyStatisfied = false;
                            } else if (accessPolicyViolationNumber == 1) {
                                AccessPolicyConditionUtil.performAuditActionForAccessPolicy(sysName, accountName, userId, "PRIVILEGEELEVATION");
                            }
                        }
                    }
                    // This runs whether or not the policy allowed elevation. Check-in passes true
                    // here and checkout passes false.
                    if (IntegrationDataHandler.isJITViaPTAEnabled()) {
                        PAMConnector.pamAccess.addPrivilegeByCircuit(userId, accountId, resourceId, accesscontrolId, requestId, false);
                    }
                    // When the policy blocks elevation, only the local steps are skipped. The row
                    // below is still marked as checked out and the end tasks are still scheduled.
                    if (isAccessPolicyStatisfied) {
                        int clientType = PMPAPIUtil.getClientType(request);
                        if (FeatureEditionMapper.isPAM()) {
                            String jitConfigurationType = PAMConnector.pamAccess.getJITConfigurationType(accesscontrolId);
                            if (jitConfigurationType == "") {
                                // The chosen type is written to the mapping table, so later calls
                                // for this access control reuse it.
                                jitConfigurationType = PAMConnector.pamAccess.isADMPConfigured() ? "ADMP" : "PAM";
                                PAMConnector.pamAccess.updateJITProductMappingTable(accesscontrolId, accesscontrolId, jitConfigurationType);
                            }
                            // True when the property is unset or "false", since its default is
                            // "false". When it is "true", neither the PAM nor the ADMP elevation
                            // below runs.
                            boolean isElevatePartialGroups = "false".equalsIgnoreCase(PasstrixliteUtil.getSystemProperty("ADMP.elevate.groups.in.connection", "false"));
                            if ("PAM".equalsIgnoreCase(jitConfigurationType) && PAMConnector.pamAccess.isDomainJITConfigured(accesscontrolId) && isElevatePartialGroups) {
                                PAMConnector.pamAccess.elevateAccount(resourceId, accountId, accesscontrolId, 0l);
                            } else if ("ADMP".equalsIgnoreCase(jitConfigurationType) && isElevatePartialGroups) {
                                PAMConnector.pamAccess.addADMPActions(approvedUserId, resourceId, accountId, accesscontrolId, null);
                            }
                        }
                        // The ephemeral local account must exist before group actions run. If
                        // creation fails, the method returns null and leaves the request row
                        // unchanged.
                        if (isEphemeralChecked(accesscontrolId) && EphemeralUtils.isAccountEphemeral(accountId)) {
                            boolean accountCreated = WindowsRemoteUtils.createEphemeralLocalAccount(accountId);
                            if (!accountCreated) {
                                return null;
                            }
                        }
                        // A failed group action returns null before the row is marked as checked
                        // out.
                        boolean resultAction = PAMConnector.pamAccess.addLocalGroupActions(accesscontrolId, resourceId, accountId, clientType);
                        if (!resultAction) {
                            return null;
                        }
                    }
                }
                // Status 3 marks the password as checked out. Check-in treats any status of 2 or
                // less as not checked out.
                Long currentTime = System.currentTimeMillis();
                Row checkOutRow = dataObj.getRow("Ptrx_RequestRelease");
                checkOutRow.set("REASON", reason);
                checkOutRow.set("STATUS", Integer.valueOf(3));
                checkOutRow.set("CHECKOUT", new Timestamp(currentTime));
                checkOutRow.set("TIMESTAMP", new Timestamp(currentTime));
                checkOutRow.set("SERVERID", ServerUtil.getServerId());
                dataObj.updateRow(checkOutRow);
                PersistenceHandler.update(dataObj);
                if (!isMobile) {
                    status = getAccessControlStatus(userId, accountId, rowIdx, isResourceDetails, request);
                    status += HomeTabTransformer.getScriptText(request);
                } else {
                    Hashtable accessControlStatus = PMPAPIPasswordUtil.getAccessControlStatusForApi(userId, passwdId);
                    status = (String) accessControlStatus.get("STATUS");
                }
                // Formatting and re-parsing with a seconds-only pattern drops the milliseconds, so
                // an end time of 10:15:30.750 gives reminders and auto check-in at 10:15:30.
                Date endDate = simpleDateFormat.parse(simpleDateFormat.format(endTime));
                // Grace time applies only when enabled both for this access control and globally.
                // With an end of 10:00 and 15 grace minutes, the grace reminder fires at 10:00,
                // and the end reminder and auto check-in at 10:15.
                boolean isGraceTime = isGraceTimeChecked(accesscontrolId) && PMPUtils.isGraceTimeEnabledGlobally();
                if (isGraceTime) {
                    int graceMins = getGraceTime(accesscontrolId);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(endDate);
                    cal.add(Calendar.MINUTE, graceMins);
                    Date graceDate = cal.getTime();
                    PasswordAccessReminder.addGraceTimeReminderTask(passwdId, userId, resourceId, endDate);
                    PasswordAccessReminder.addEndTimeReminderTask(passwdId, userId, resourceId, graceDate);
                    PasswordCheckout.addPasswordCheckoutTask(passwdId, userId, graceDate);
                } else {
                    PasswordAccessReminder.addEndTimeReminderTask(passwdId, userId, resourceId, endDate);
                    PasswordCheckout.addPasswordCheckoutTask(passwdId, userId, endDate);
                }
            }
            // The hook fires even when no checkout took place.
            AccessControlHook.onPasswordCheckout(passwdId, userId);
            return status;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Called to check-in a password
     * @return status
     */
    public static String passwordCheckin(long passwdId, long userId, String reason, long rowIdx, boolean isResourceDetails, HttpServletRequest request) {
        try {
            return passwordCheckin(passwdId, userId, reason, rowIdx, isResourceDetails, request, 1);
        } catch (Exception ex) {
            return null;
        }
    }

    public static String passwordCheckin(long passwdId, long userId, String reason, long rowIdx, boolean isResourceDetails, HttpServletRequest request, int clientType) {
        try {
            long resourceId = ResourceUtils.getResourceId(passwdId);
            long accountId = ResourceUtils.getAccountId(Long.valueOf(passwdId));
            String sysName = PersistenceHandler.getResourceName(resourceId);
            String accountName = ResourceUtils.getAccountName(passwdId);
            String osType = PersistenceHandler.getOSType(Long.valueOf(resourceId));
            if (reason == null) {
                reason = "-";
            }
            // The pending auto check-in and end reminders are removed first, even if no request
            // row is found, so nothing fires after a manual check-in.
            PasswordCheckout.deletePassCheckoutTask(passwdId, userId);
            PasswordAccessReminder.deleteGraceTimeReminderTask(passwdId, userId);
            PasswordAccessReminder.deleteEndTimeReminderTask(passwdId, userId);
            long accessControlId = getAccessControlId(accountId);
            boolean isResetAllowed = isResetAllowed(accessControlId);
            Criteria criteria = getRequestReleaseCriteria(passwdId, userId);
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_RequestRelease", criteria);
            if (dataObj.containsTable("Ptrx_RequestRelease")) {
                updateRequestAuditTableEndUserCheckin(dataObj);
                Row requestRow = dataObj.getFirstRow("Ptrx_RequestRelease");
                Long status = (Long) requestRow.get("STATUS"), requestId = (Long) requestRow.get("REQUESTID");
                // Status 1 or 2 means the password was never checked out, so the reset and release
                // steps are skipped. The request is still deleted below. A null status goes to the
                // release branch.
                if (status != null && status <= 2L) {
                    log.log(Level.FINEST, "Ignored check-in sub-tasks as the user has not checked out the password UserName: {0}, Resource Name: {1}, Account name: {2}", new Object[]{PMPUtils.getUserName(Long.valueOf(userId)), ResourceUtils.getResourceName(Long.valueOf(passwdId)), ResourceUtils.getAccountName(Long.valueOf(passwdId))});
                } else {
                    // Open remote sessions are closed before the password is rotated.
                    PasswordCheckoutUtil.terminateActiveRemoteSessions(passwdId);
                    // The ephemeral account is deleted before any reset. A deleted or ephemeral
                    // account skips both the scheduled and the synchronous password change.
                    boolean isEphemeralDeleted = WindowsRemoteUtils.deleteEphemeralLocalAccount(accountId);
                    boolean isEphemeralAccount = isEphemeralDeleted || EphemeralUtils.isAccountEphemeral(accountId);
                    boolean isAGResource = AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId) && !AppGatewayServerUtils.isGatewayDisabled(resourceId);
                    // Reset is also withheld when the account status check fails or the resource
                    // is disabled.
                    if (accountId > 0 && isResetAllowed) {
                        boolean isPwdResetDisabled = !PMPUtils.getAccountStat(String.valueOf(accountId)) || ResourceUtils.isResourceDisabled(resourceId);
                        isResetAllowed = !isPwdResetDisabled;
                    }
                    boolean isPWDResetAndDelegationFallback = false;
                    // The fallback applies only to a resource mapped to an enabled gateway, with
                    // the property unset or "false", PAM type and domain configured. In that case
                    // the password is changed synchronously below, and the ADMP remove job is
                    // skipped.
                    if (isAGResource && "false".equalsIgnoreCase(PasstrixliteUtil.getSystemProperty("ADMP.elevate.groups.in.connection", "false")) 
                            && "PAM".equalsIgnoreCase(PAMConnector.pamAccess.getJITConfigurationType(accessControlId)) && PAMConnector.pamAccess.isDomainJITConfigured(accessControlId)) {
                        isPWDResetAndDelegationFallback = true;
                    }
                    if (isResetAllowed && !isPWDResetAndDelegationFallback && !isEphemeralAccount) {
                        // The password change runs one second later on the shared pool, under the
                        // organization of this password. Its failures are only logged and never
                        // reach the caller, who already has the status.
                        SCHEDULER.schedule(() -> {
                            try {
                                OrganizationUtil.doThisForGivenOrg(orgId -> {
                                    String result = changePassword(passwdId, clientType, Long.valueOf(accessControlId));
                                    // A null result or SUCCESS, AGENT_SUCCESS or APPGATEWAY counts
                                    // as no failure. Any other result triggers key rotation and
                                    // mail to the admins.
                                    if (result != null && !"SUCCESS".equals(result) && !"AGENT_SUCCESS".equals(result) && !"APPGATEWAY".equals(result)) {
                                        // Key rotation needs an SSH licence, a PKI-enabled
                                        // resource type with private keys enabled, and a key list
                                        // for the account.
                                        if (FeatureEditionMapper.isSSHLicensed() && ResourceUtils.isPKIEnabledResType(ResourceUtils.getSyncType(osType)) && ResourceUtils.isPrivateKeyEnabledForResType(osType)) {
                                            HashMap keyIdNameMap = PKIDataIntegrationUtil.getUserKeysWithCommandsFromPki(accountId);
                                            if (PKIDataProcessor.isValuePresentInPKIMap(keyIdNameMap, "keyslist")) {
                                                PKIDataIntegrationUtil.rotateKey(String.valueOf(accountId));
                                            }
                                        }
                                        String url = PersistenceHandler.getAccessURL();
                                        String mailUrl = url;
                                        url = getAccessUrlHrefTagForMailContent();
                                        String subject = I18NUserUtil.getMsg("java.AccessControlUtils.Password_change_failed_after_exclusive");
                                        String endUserName = PMPUtils.getUserAuditName(Long.valueOf(userId));
                                        // Group admins already listed as admins are removed before
                                        // merging, so nobody gets two mails. Admins [a,b] and
                                        // group admins [b,c] give [a,b,c].
                                        ArrayList admins = getAccessControlAdmins(accessControlId);
                                        ArrayList groupAdmins = getAccessControlGroupAdminNames(accessControlId);
                                        groupAdmins.removeAll(admins);
                                        admins.addAll(groupAdmins);
                                        // This try wraps the whole loop, so one failed mail stops
                                        // mails to the remaining admins.
                                        try {
                                            if (admins != null) {
                                                String message = null, message1 = null;
                                                for (int i = 0; i < admins.size(); i++) {
                                                    Long userID = PersistenceHandler.getUserId(admins.get(i).toString());
                                                    String adminFirstName = PMPNotificationUtils.getFirstNameFrmUsrId(userID);
                                                    message1 = I18NUserUtil.getMsg("java.AccessControlUtils.s_loginName_exclusive_access_to", adminFirstName, endUserName, accountName, sysName, result, url);
                                                    String[] toAddress = {PersistenceHandler.getEmail(userID)};
                                                    // When template 10 has details, its message and
                                                    // subject replace the default text for this admin.
                                                    // The template gets the plain access URL, while the
                                                    // default text gets the href form.
                                                    Hashtable templateDetails = MailTemplateUtils.getTemplateDetails(Long.valueOf(10L));
                                                    if (templateDetails.size()!=0) {
                                                        String userName = PMPUtils.getUserName(userId);
                                                        message = (String) templateDetails.get("MESSAGE");
                                                        subject = (String) templateDetails.get("SUBJECT");
                                                        MailTemplateDetails mailTempDetails = MailTemplateDetails.passChangeFailTemplate(userID,PMPUtils.getUserAuditName(Long.valueOf(userId)),userName,accountName,sysName,result,mailUrl);
                                                        message1 = MailTemplateUtils.replaceTemplateWithData(message, mailTempDetails, 10L, false);
                                                        subject = MailTemplateUtils.replaceTemplateWithData(subject, mailTempDetails, 10L, true);
                                                    }

                                                    PMPJSON jsonProperties = new PMPJSON();
                                                    jsonProperties.put("MAIL_CONTENT", message1);
                                                    jsonProperties.put("MAIL_SUBJECT", subject);
                                                    jsonProperties.putArray("MAIL_ADDRESS", toAddress);
                                                    SendMailJob sendMailjob = new SendMailJob(jsonProperties);
                                                    PasstrixAPIFactory.getThreadsApi().postNewJob(sendMailjob, 1L);
                                                }
                                            }
                                        } catch (Exception exception1) {
                                            log.log(Level.INFO, "Exception while sending mail - passwordCheckin()", exception1);
                                        }
                                    }
                                    return null;
                                }, MSPUtil.getOrgIdForGivenId(passwdId));
                            } catch (Exception exception) {
                                log.log(Level.SEVERE, exception.getMessage(), exception);
                            }
                        }, 1, TimeUnit.SECONDS);
                    }
                    // The LSP session is always updated. The remove job is skipped when the
                    // fallback applies or the ephemeral account was deleted.
                    if (Roles.FeatureRole.get("AccessControl_LSP").isEditionSupported()) {
                        PAMConnector.pamAccess.updateActiveLSPSession(accountId);
                        if(!isPWDResetAndDelegationFallback && !isEphemeralDeleted) {
                            PMPJSON jobProperties = new PMPJSON();
                            jobProperties.put("RESOURCE_ID", resourceId);
                            jobProperties.put("ACCOUNT_ID", accountId);
                            jobProperties.put("CLIENT_TYPE", clientType);
                            jobProperties.put("ACCESS_CONTROL_ID", accessControlId);
                            ADMPActionRemoveJob job = new ADMPActionRemoveJob(jobProperties);
                            PasstrixAPIFactory.getThreadsApi().postNewJob(job, 1L);
                        }
                    }
                    // The result is ignored here, unlike the scheduled path, which mails admins on
                    // failure.
                    if (isResetAllowed && isPWDResetAndDelegationFallback && !isEphemeralAccount) {
                        changePassword(passwdId, clientType, Long.valueOf(accessControlId));
                    }
                    if (IntegrationDataHandler.isJITViaPTAEnabled()) {
                        PAMConnector.pamAccess.addPrivilegeByCircuit(userId, accountId, resourceId, accessControlId, requestId, true);
                    }
                }

                // The first matching request is deleted whatever its status.
                deletePasswordRequest(requestId);
                EphemeralUtils.updateAndDeleteEphemeralAcc(accountId, true);
            }
            String status = null;
            // Client type 1 returns the web status. Any other type returns the API status.
            if (clientType == 1) {
                status = getAccessControlStatus(userId, accountId, rowIdx, isResourceDetails, request);
            } else {
                Hashtable accessControlStatus = PMPAPIPasswordUtil.getAccessControlStatusForApi(userId, passwdId);
                status = (String) accessControlStatus.get("STATUS");
            }
            // The hook fires even when no request row was found.
            AccessControlHook.onPasswordCheckin(passwdId, userId);
            return status;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Called to approve a password as the logged-in user
     */
    public static void passwordApprove(long passwdId, long userId, String adminApprovalReason) {
        String loginName = PasstrixliteUtil.getLoginName();
        Long loggedinUserId = PersistenceHandler.getUserId(loginName);
        passwordApprove(passwdId, userId, loggedinUserId, adminApprovalReason);
    }
}
