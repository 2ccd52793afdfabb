package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.MailTemplate.utils.MailTemplateDetails;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.probe.AppGatewayServerUtils;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.integrations.itom.IntegrationDataHandler;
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
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helpers that drive approval, check-in and holder lookup for password access requests stored in
 * Ptrx_RequestRelease.
 */
public class AccessControlUtils {
    private static Logger log = Logger.getLogger(AccessControlUtils.class.getName());

    /**
     * Shared pool of five threads, used to run post-check-in password resets off the caller's
     * thread.
     */
    static final ScheduledExecutorService SCHEDULER = PasstrixliteUtil.getThreadsApi().getScheduledExecutor(5, "AccessControl_Password");

    /**
     * Approves a pending request. It sets STATUS to 2, records a dual-approval row, mails the
     * requester and replaces the pending tasks with the window's reminder and checkout tasks.
     */
    public static void passwordApprove(long pid, long userId, long adminUserId, String adminRemarks) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            Timestamp startTime = null;
            Timestamp endTime = null;
            Long remTime = null;
            String resName = ResourceUtils.getResourceName(Long.valueOf(pid));
            long resId = PersistenceHandler.getResourceId(resName, null);
            long accId = ResourceUtils.getAccountId(Long.valueOf(pid));
            long accRuleId = AccessControlUtils.getAccessControlId(accId);
            String adminName = PMPUtils.getUserName(adminUserId);
            ArrayList admins = AccessControlUtils.getAccessControlAdmins(accRuleId);
            ArrayList groupAdmins = AccessControlUtils.getAccessControlGroupAdminNames(accRuleId);
            // Removing the group admins who are already listed before appending them keeps each
            // name once. Duplicates inside admins itself are not removed.
            groupAdmins.removeAll(admins);
            admins.addAll(groupAdmins);
            // The check compares user names, not ids. If the admin is not listed, the method does
            // nothing and gives no signal.
            if (admins.contains(adminName)) {
                DataObject dataObj = AccessControlUtils.getRequestReleaseDataObject(pid, userId);
                if (dataObj.containsTable("Ptrx_RequestRelease")) {
                    Row row = dataObj.getFirstRow("Ptrx_RequestRelease");
                    startTime = (Timestamp)row.get("STARTTIME");
                    endTime = (Timestamp)row.get("ENDTIME");
                    remTime = (Long)row.get("REMINDERTIME");
                }
                // A request with no start or end time is left untouched.
                if (startTime != null && endTime != null) {
                    Long timestamp = System.currentTimeMillis();
                    Row reqRow = dataObj.getRow("Ptrx_RequestRelease");
                    reqRow.set("STATUS", new Integer(2));
                    reqRow.set("APRROVEDUSERID", new Long(adminUserId));
                    reqRow.set("TIMESTAMP", new Timestamp(timestamp));
                    // A failure to write the dual-approval row is logged, and the approval still
                    // proceeds.
                    try {
                        DataObject dataObj1 = PersistenceHandler.getNewDO();
                        Row dualAppRow = new Row("Ptrx_DualApproval");
                        dualAppRow.set("PASSWDID", new Long(pid));
                        dualAppRow.set("USER_ID", new Long(userId));
                        dualAppRow.set("APPROVER_ID", adminUserId);
                        dualAppRow.set("STATUS", new Integer(1));
                        dualAppRow.set("REQUESTID", (Long)reqRow.get("REQUESTID"));
                        dualAppRow.set("ADMIN_REASON", adminRemarks);
                        dualAppRow.set("TIMESTAMP", new Timestamp(timestamp));
                        dataObj1.addRow(dualAppRow);
                        PersistenceHandler.update(dataObj1);
                    } catch (Exception exceptionDual) {
                        log.log(Level.INFO, "Exception while adding dual approval entry", exceptionDual);
                    }
                    // The request row is persisted before the mail and scheduling. A later failure
                    // does not undo the approval.
                    dataObj.updateRow(reqRow);
                    PersistenceHandler.update(dataObj);
                    try {
                        String[] toAddress = new String[1];
                        toAddress[0] = PersistenceHandler.getEmail(userId);
                        // Blank remarks are shown as the localised NA text in the mail.
                        adminRemarks = StringUtil.isValid(adminRemarks) ? adminRemarks : I18NUserUtil.getMsg("java.AddAccountAction.NA");
                        String accName = ResourceUtils.getAccountName(pid);
                        String url = PersistenceHandler.getAccessURL();
                        // mailUrl keeps the plain access URL for templates. url becomes the href
                        // tag used by the default message.
                        String mailUrl = url;
                        url = AccessControlUtils.getAccessUrlHrefTagForMailContent();
                        String subject = I18NUserUtil.getMsg("java.AccessControlUtils.Password_Access_Request__Approved");
                        String message = I18NUserUtil.getMsg("java.AccessControlUtils.BRBRYour_request_for_accessing_the_approved_start_end_time", new Object[]{PMPNotificationUtils.getFirstNameFrmUsrId(userId), accName, resName, PMPUtils.getUserAuditName(new Long(adminUserId)), startTime, endTime, adminRemarks, url});
                        // If template 11 exists, it replaces both the default subject and the
                        // default body.
                        Hashtable templateDetails = MailTemplateUtils.getTemplateDetails(new Long(11L));
                        if (templateDetails.size() != 0) {
                            message = (String)templateDetails.get("MESSAGE");
                            subject = (String)templateDetails.get("SUBJECT");
                            MailTemplateDetails mailTempDetails = MailTemplateDetails.accessApproveByAdminTemplate(userId, PMPUtils.getUserAuditName(new Long(adminUserId)), adminName, accName, resName, startTime.toString(), endTime.toString(), adminRemarks, mailUrl);
                            message = MailTemplateUtils.replaceTemplateWithData(message, mailTempDetails, 11L, false);
                            subject = MailTemplateUtils.replaceTemplateWithData(subject, mailTempDetails, 11L, true);
                        }
                        PMPJSON jsonProperties = new PMPJSON();
                        jsonProperties.put("MAIL_CONTENT", message);
                        jsonProperties.put("MAIL_SUBJECT", subject);
                        jsonProperties.putArray("MAIL_ADDRESS", toAddress);
                        SendMailJob sendMailjob = new SendMailJob(jsonProperties);
                        PasstrixAPIFactory.getThreadsApi().postNewJob(sendMailjob, 1L);
                    } catch (Exception exception) {
                        log.log(Level.INFO, "Exception while sending mail - passwordApprove()", exception);
                    }
                    // Formatting and re-parsing through sdf drops the milliseconds, so
                    // 10:15:30.750 becomes 10:15:30.000 before any task is scheduled.
                    Date endDate = sdf.parse(sdf.format(endTime));
                    Date startDate = sdf.parse(sdf.format(startTime));
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(startDate);
                    // Field 12 is Calendar.MINUTE, so this subtracts REMINDERTIME minutes from the
                    // start: a 10:00 start with remTime 15 gives a 09:45 user reminder. A null
                    // REMINDERTIME throws here, after the status update and mail, so none of the
                    // tasks below get scheduled.
                    cal.add(12, (int)((long)(-remTime)));
                    Date userRemDate = cal.getTime();
                    // The void and admin-reminder tasks only apply while the request is pending,
                    // so they are removed before the window tasks are added.
                    VoidPasswordRequest.deletePasswordVoidTask(pid, userId);
                    PasswordAccessAdminReminder.deleteAdminReminderTask(pid, userId);
                    PasswordAccessReminder.addEndTimeReminderTask(pid, userId, resId, endDate);
                    PasswordCheckout.addPasswordCheckoutTask(pid, userId, endDate);
                    PasswordAccessReminder.addUserReminderTask(pid, userId, resId, userRemDate);
                    PasswordAccessReminder.addStartTimeReminderTask(pid, userId, resId, startDate);
                    // Other requests whose windows overlap the approved one are removed.
                    AccessControlUtils.deleteOverlappingPasswordRequests(pid, startDate, endDate);
                }
            }
        } catch (Exception e) {
            // Every error is swallowed, so callers cannot tell whether the approval happened.
            e.printStackTrace();
        }
    }

    /**
     * Ends a request. For a checked-out password, it closes sessions, may reset the password,
     * revokes LSP/ADMP/JIT access and then deletes the request. The audit update and hook run on
     * every successful pass.
     */
    public static void adminPasswordCheckin(long passwordID, long userId, boolean isCheckinRequestedByAdmin, String checkinRemarks) {
        try {
            // The pending tasks are cleared first and unconditionally, so no reminder or checkout
            // fires after check-in, even when no request row exists.
            VoidPasswordRequest.deletePasswordVoidTask(passwordID, userId);
            PasswordAccessReminder.deleteUserReminderTask(passwordID, userId);
            PasswordAccessReminder.deleteStartTimeReminderTask(passwordID, userId);
            PasswordCheckout.deletePassCheckoutTask(passwordID, userId);
            PasswordAccessReminder.deleteGraceTimeReminderTask(passwordID, userId);
            PasswordAccessReminder.deleteEndTimeReminderTask(passwordID, userId);
            long acc_id = ResourceUtils.getAccountId(Long.valueOf(passwordID));
            long resID = PMPNotificationUtils.getResourceId(Long.valueOf(acc_id));
            long accessRuleID = AccessControlUtils.getAccessControlId(acc_id);
            long sysId = 0;
            String logName = null;
            // For a check-in not requested by an admin, sysId stays 0 and is only used by the
            // admin audit branch.
            if (isCheckinRequestedByAdmin) {
                logName = PasstrixliteUtil.getLoginName();
                sysId = PersistenceHandler.getUserId(logName);
            }
            DataObject dataObj = AccessControlUtils.getRequestReleaseDataObject(passwordID, userId);
            if (dataObj.containsTable("Ptrx_RequestRelease")) {
                Row requestRow = dataObj.getFirstRow("Ptrx_RequestRelease");
                Long status = (Long)requestRow.get("STATUS");
                Long requestID = (Long)requestRow.get("REQUESTID");
                // Remarks are stored only when given. A null value keeps the existing
                // ADMIN_REASON.
                if (checkinRemarks != null) {
                    requestRow.set("ADMIN_REASON", checkinRemarks);
                    dataObj.updateRow(requestRow);
                    PersistenceHandler.persistence.update(dataObj);
                }
                // A STATUS above 2 means the password was checked out. At 2 or below, the session,
                // reset and JIT steps are skipped, but the request is still deleted below.
                if (status > 2L) {
                    PasswordCheckoutUtil.terminateActiveRemoteSessions(passwordID);
                    boolean isEphemeralWindowsAccountDeleted = WindowsRemoteUtils.deleteEphemeralLocalAccount(acc_id);
                    // A Windows ephemeral account that was just deleted also counts as ephemeral,
                    // so it is never reset.
                    boolean isCheckedInAccountEphemeral = isEphemeralWindowsAccountDeleted || EphemeralUtils.isAccountEphemeral(acc_id);
                    boolean isResetAllowed = AccessControlUtils.isResetAllowed(accessRuleID);
                    Long serverId = AccessControlUtils.getServerIdBasedOnRequestId(passwordID, userId);
                    boolean isAGResource = AppGatewayMappingUtils.isResourceMappedwithGateway(resID) && !AppGatewayServerUtils.isGatewayDisabled(resID);
                    boolean isPwdResetDisabled = false;
                    // The account status and the resource-disabled checks are made only for a
                    // positive account id.
                    if (acc_id > 0L) {
                        isPwdResetDisabled = !PMPUtils.getAccountStat(String.valueOf(acc_id)) || ResourceUtils.isResourceDisabled(resID);
                    }
                    boolean isPWDResetAndDelagationFallback = false;
                    // This fallback applies only when all of these hold: the resource uses an
                    // enabled gateway, the reset is not disabled, the request belongs to this
                    // server, ADMP.elevate.groups.in.connection is false (it defaults to false
                    // when unset), and JIT is PAM with domain JIT configured. When it is true, the
                    // password is changed inline further down instead of being scheduled, and the
                    // ADMP removal job is skipped.
                    if (isAGResource && !isPwdResetDisabled && serverId.longValue() == ServerUtil.getServerId() && "false".equalsIgnoreCase(PasstrixliteUtil.getSystemProperty("ADMP.elevate.groups.in.connection", "false")) && "PAM".equalsIgnoreCase(PAMConnector.pamAccess.getJITConfigurationType(accessRuleID)) && PAMConnector.pamAccess.isDomainJITConfigured(accessRuleID)) {
                        isPWDResetAndDelagationFallback = true;
                    }
                    // The deferred reset runs only when the rule allows it, the request is on this
                    // server or has server id 0, the fallback path is not taken and the account is
                    // not ephemeral.
                    if (isResetAllowed && (serverId.longValue() == ServerUtil.getServerId() || serverId.longValue() == 0L) && !isPWDResetAndDelagationFallback && !isCheckedInAccountEphemeral) {
                        // The reset waits one second on the shared five-thread scheduler and runs
                        // inside the organisation that owns the password. Its failures are only
                        // logged and never reach this caller.
                        AccessControlUtils.SCHEDULER.schedule(() -> {
                            try {
                                OrganizationUtil.doThisForGivenOrg(varArgs -> {
                                    String res = AccessControlUtils.changePassword(passwordID, 1, new Long(accessRuleID));
                                    // A null result, SUCCESS, AGENT_SUCCESS or APPGATEWAY all
                                    // count as no failure. Any other value triggers the optional
                                    // key rotation and a failure mail to every rule admin.
                                    if (res != null && !"SUCCESS".equals(res) && !"AGENT_SUCCESS".equals(res) && !"APPGATEWAY".equals(res)) {
                                        String resourceName = ResourceUtils.getResourceName(Long.valueOf(passwordID));
                                        String resTypes = PersistenceHandler.getOSType(resourceName);
                                        // Key rotation needs an SSH licence, a PKI-enabled
                                        // resource type with private keys enabled, and a keyslist
                                        // entry from PKI.
                                        if (FeatureEditionMapper.isSSHLicensed() && ResourceUtils.isPKIEnabledResType(ResourceUtils.getSyncType(resTypes)) && ResourceUtils.isPrivateKeyEnabledForResType(resTypes)) {
                                            HashMap keyNamesFromPki = PKIDataIntegrationUtil.getUserKeysWithCommandsFromPki(acc_id);
                                            if (PKIDataProcessor.isValuePresentInPKIMap(keyNamesFromPki, "keyslist")) {
                                                PKIDataIntegrationUtil.rotateKey(String.valueOf(acc_id));
                                            }
                                        }
                                        String url = PersistenceHandler.getAccessURL();
                                        String mailUrl = url;
                                        url = AccessControlUtils.getAccessUrlHrefTagForMailContent();
                                        String subject = I18NUserUtil.getMsg("java.AccessControlUtils.Password_change_failed_after_exclusive");
                                        String message = "";
                                        String adminNames = PMPUtils.getUserAuditName(new Long(userId));
                                        String accountName = ResourceUtils.getAccountName(passwordID);
                                        // Each entry is read back as a user id through toString.
                                        ArrayList admins = AccessControlUtils.getAccessControlAdmins(accessRuleID, true);
                                        try {
                                            if (admins != null) {
                                                for (int i = 0; i < admins.size(); ++i) {
                                                    Long AdminId = Long.valueOf(admins.get(i).toString());
                                                    String adminFirstName = PMPNotificationUtils.getFirstNameFrmUsrId(AdminId);
                                                    // The wording differs depending on whether an admin
                                                    // or the system triggered the check-in.
                                                    if (isCheckinRequestedByAdmin) {
                                                        message = I18NUserUtil.getMsg("java.AccessControlUtils.s_loginUser_exclusive_access_to_0", adminFirstName, adminNames, accountName, resourceName, res, url);
                                                    } else {
                                                        message = I18NUserUtil.getMsg("java.AccessControlUtils.s_loginUser_exclusive_access_to", adminFirstName, adminNames, accountName, resourceName, res, url);
                                                    }
                                                    String message1 = message;
                                                    String[] toAddress = new String[1];
                                                    toAddress[0] = PersistenceHandler.getEmail(AdminId);
                                                    // If template 10 exists, it overrides the subject
                                                    // and body for this admin's mail.
                                                    Hashtable templateDetails = MailTemplateUtils.getTemplateDetails(new Long(10L));
                                                    if (templateDetails.size() != 0) {
                                                        String userName = PMPUtils.getUserName(userId);
                                                        message1 = (String)templateDetails.get("MESSAGE");
                                                        subject = (String)templateDetails.get("SUBJECT");
                                                        MailTemplateDetails mailTempDetails = MailTemplateDetails.passChangeFailTemplate(AdminId, PMPUtils.getUserAuditName(new Long(userId)), userName, accountName, resourceName, res, mailUrl);
                                                        message1 = MailTemplateUtils.replaceTemplateWithData(message1, mailTempDetails, 10L, false);
                                                        subject = MailTemplateUtils.replaceTemplateWithData(subject, mailTempDetails, 10L, true);
                                                    }
                                                    PMPJSON jsonProperties = new PMPJSON();
                                                    jsonProperties.put("MAIL_CONTENT", message1);
                                                    jsonProperties.put("MAIL_SUBJECT", subject);
                                                    jsonProperties.putArray("MAIL_ADDRESS", toAddress);
                                                    SendMailJob sendMailjob = new SendMailJob(jsonProperties);
                                                    // One mail job is posted per admin, each with a
                                                    // single recipient.
                                                    PasstrixAPIFactory.getThreadsApi().postNewJob(sendMailjob, 1L);
                                                }
                                            }
                                        }
                                        catch (Exception exception2) {
                                            log.log(Level.INFO, "Exception while sending mail - adminPasswordCheckin()", exception2);
                                        }
                                    }
                                    return null;
                                }, MSPUtil.getOrgIdForGivenId(passwordID));
                            } catch (Exception exception1) {
                                log.log(Level.SEVERE, exception1.getMessage(), exception1);
                            }
                        }, 1L, TimeUnit.SECONDS);
                    }
                    if (Roles.FeatureRole.get("AccessControl_LSP").isEditionSupported()) {
                        PAMConnector.pamAccess.updateActiveLSPSession(acc_id);
                        // ADMP removal is skipped in the fallback case and when the ephemeral
                        // Windows account was already deleted.
                        if (!isPWDResetAndDelagationFallback && !isEphemeralWindowsAccountDeleted) {
                            PMPJSON jobProperties = new PMPJSON();
                            jobProperties.put("RESOURCE_ID", resID);
                            jobProperties.put("ACCOUNT_ID", acc_id);
                            jobProperties.put("CLIENT_TYPE", 1);
                            jobProperties.put("ACCESS_CONTROL_ID", accessRuleID);
                            ADMPActionRemoveJob job = new ADMPActionRemoveJob(jobProperties);
                            PasstrixAPIFactory.getThreadsApi().postNewJob(job, 1L);
                        }
                    }
                    if (isPWDResetAndDelagationFallback && !isCheckedInAccountEphemeral) {
                        // In the fallback case, the reset runs synchronously here, unless the
                        // account is ephemeral.
                        AccessControlUtils.changePassword(passwordID, 1, new Long(accessRuleID));
                    }
                    final Long finalRequestId = requestID;
                    if (IntegrationDataHandler.isJITViaPTAEnabled()) {
                        PAMConnector.pamAccess.addPrivilegeByCircuit(userId, acc_id, resID, accessRuleID, finalRequestId, true);
                    }
                } else {
                    log.log(Level.FINEST, "Ignored check-in sub-tasks as the user has not checked out the password UserName: {0}, Resource Name: {1}, Account name: {2}", new Object[] { PMPUtils.getUserName(Long.valueOf(userId)), ResourceUtils.getResourceName(Long.valueOf(passwordID)), ResourceUtils.getAccountName(Long.valueOf(passwordID)) });
                }
                // Deletion and ephemeral cleanup run for every status, whether or not the password
                // was checked out.
                AccessControlUtils.deletePasswordRequest(requestID);
                EphemeralUtils.updateAndDeleteEphemeralAcc(acc_id, true);
            }
            // The audit update runs even when dataObj has no request row.
            if (isCheckinRequestedByAdmin) {
                AccessControlUtils.updateRequestAuditTableForAdminCheckin(dataObj, sysId);
            } else {
                AccessControlUtils.updateRequestAuditTableForPMPCheckin(dataObj);
            }
            AccessControlHook.onPasswordCheckin(passwordID, userId);
        } catch (Exception exception) {
            // Failures are logged only. Tasks already deleted above are not restored.
            log.log(Level.SEVERE, exception.getMessage(), exception);
        }
    }

    /**
     * Returns the user id holding an active request for the password at this moment, or 0 when
     * none matches.
     */
    public static long getActivePasswordHolder(long pid) throws Exception {
        long uid = 0L;
        // The current time is captured once, so the start and end bounds use the same instant.
        Timestamp currTime = new Timestamp(new Date().getTime());
        SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_RequestRelease"));
        Column pwdCol = new Column("Ptrx_RequestRelease", "PASSWDID");
        query.addSelectColumn(pwdCol);
        pwdCol = new Column("Ptrx_RequestRelease", "REQUESTID");
        query.addSelectColumn(pwdCol);
        pwdCol = new Column("Ptrx_RequestRelease", "USER_ID");
        query.addSelectColumn(pwdCol);
        pwdCol = new Column("Ptrx_RequestRelease", "STATUS");
        query.addSelectColumn(pwdCol);
        pwdCol = new Column("Ptrx_RequestRelease", "STARTTIME");
        query.addSelectColumn(pwdCol);
        pwdCol = new Column("Ptrx_RequestRelease", "ENDTIME");
        query.addSelectColumn(pwdCol);
        // Sorting on STATUS descending decides which row is read when more than one matches.
        SortColumn sortcol = new SortColumn("Ptrx_RequestRelease", "STATUS", false);
        query.addSortColumn(sortcol);
        Criteria criteria = new Criteria(new Column("Ptrx_RequestRelease", "PASSWDID"), (Object)pid, 0);
        Criteria activePassUserCriteria = new Criteria(new Column("Ptrx_RequestRelease", "STATUS"), new Integer(2), 5);
        Criteria startTimeCriteria = new Criteria(new Column("Ptrx_RequestRelease", "STARTTIME"), (Object)currTime, 6);
        Criteria endTimeCriteria = new Criteria(new Column("Ptrx_RequestRelease", "ENDTIME"), (Object)currTime, 5);
        Criteria overAllCri = criteria.and(activePassUserCriteria.and(startTimeCriteria.and(endTimeCriteria)));
        query.setCriteria(overAllCri);
        DataObject dataObj = PersistenceHandler.persistence.get(query);
        if (dataObj.containsTable("Ptrx_RequestRelease")) {
            Row row = dataObj.getFirstRow("Ptrx_RequestRelease");
            // Only the first row is used.
            uid = (Long)row.get("USER_ID");
        }
        return uid;
    }
}
