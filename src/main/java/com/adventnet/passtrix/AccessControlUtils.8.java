package com.adventnet.passtrix;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.MailTemplate.utils.MailTemplateDetails;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.runnable.SendMailJob;
import com.adventnet.passtrix.tasks.PasswordAccessAdminReminder;
import com.adventnet.passtrix.tasks.PasswordCheckout;
import com.adventnet.passtrix.tasks.VoidPasswordRequest;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PasswordGenerator;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.ReadOnlyPersistence;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helpers for password access requests: rejecting them, reading access control tasks, resetting
 * passwords after use, and counting the requests waiting for an administrator.
 */
public class AccessControlUtils {

    private static Logger log = Logger.getLogger(AccessControlUtils.class.getName());

    /**
     * Rejects a pending password access request for the given user and password. With isAdmin true
     * it records an administrator rejection; with false it records the timeout rejection and
     * stores the reason on the request row. Every exception is caught here and printed, so callers
     * never see a failure.
     */
    public static void adminPasswordReject(long passwdId, long userId, boolean isAdmin, String reason) {
        try {
            // The pending reminder, void and checkout tasks for this password and user are removed
            // before the request itself is deleted.
            PasswordAccessAdminReminder.deleteAdminReminderTask(passwdId, userId);
            VoidPasswordRequest.deletePasswordVoidTask(passwdId, userId);
            PasswordCheckout.deletePassCheckoutTask(passwdId, userId);
            Long requestId = 0L;
            String rejecterLoginName = null;
            Long rejecterUserId = null;
            // requestId stays 0 when no Ptrx_RequestRelease row exists, and deletePasswordRequest
            // is then called with 0.
            DataObject dataObj = AccessControlUtils.getRequestReleaseDataObject(passwdId, userId);
            if (dataObj.containsTable("Ptrx_RequestRelease")) {
                Row reqRow = dataObj.getFirstRow("Ptrx_RequestRelease");
                requestId = (Long) reqRow.get("REQUESTID");
                if (!isAdmin) {
                    reqRow.set("ADMIN_REASON", reason);
                    dataObj.updateRow(reqRow);
                }
            }
            AccessControlUtils.deletePasswordRequest(requestId);
            if (isAdmin) {
                rejecterLoginName = AuthUtil.getUserCredential().getLoginName();
                rejecterUserId = PersistenceHandler.getUserId(rejecterLoginName);
                Long currentTime = System.currentTimeMillis();

                try {
                    DataObject dataObj1 = PersistenceHandler.getNewDO();
                    Row dualApprovalRow = new Row("Ptrx_DualApproval");
                    dualApprovalRow.set("PASSWDID", passwdId);
                    dualApprovalRow.set("USER_ID", userId);
                    dualApprovalRow.set("APPROVER_ID", rejecterUserId);
                    dualApprovalRow.set("STATUS", Integer.valueOf(2));
                    dualApprovalRow.set("REQUESTID", requestId);
                    dualApprovalRow.set("ADMIN_REASON", reason);
                    dualApprovalRow.set("TIMESTAMP", new Timestamp(currentTime));
                    dataObj1.addRow(dualApprovalRow);
                    PersistenceHandler.update(dataObj1);
                } catch (Exception exceptionDual) {
                    log.log(Level.INFO, "Exception while adding dual approval entry", exceptionDual);
                }

                // The audit update reads the data object loaded before the request was deleted, so
                // it still holds the request row.
                AccessControlUtils.updateRequestAuditTableAdminReject(dataObj, rejecterUserId);
            } else {
                AccessControlUtils.updateRequestAuditTablePMPReject(dataObj);
            }
            try {
                // A blank or invalid reason is replaced by the localised "not available" text so
                // the mail never shows an empty reason.
                reason = (StringUtil.isValid(reason)) ? reason : I18NUserUtil.getMsg("java.AddAccountAction.NA");
                String[] toAddress = new String[1];
                toAddress[0] = PersistenceHandler.getEmail(userId);
                String accountName = ResourceUtils.getAccountName(passwdId);
                String resourceName = ResourceUtils.getResourceName(Long.valueOf(passwdId));

                String message = "";
                String subject = I18NUserUtil.getMsg("java.MailTemplateConstants.Password_Access_Request__Rejected");
                String url = PersistenceHandler.getAccessURL();
                // mailUrl keeps the plain access URL for the mail template placeholders. url is
                // replaced by the href tag used in the built-in message.
                String mailUrl = url;
                url = AccessControlUtils.getAccessUrlHrefTagForMailContent();

                if (isAdmin) {
                    // If no login name was found, the mail names the rejecter as "Administrator".
                    // Otherwise it uses the audit name followed by the login name in brackets.
                    rejecterLoginName = (rejecterLoginName == null) ? "Administrator" : PMPUtils.getUserAuditName(rejecterUserId) + " (" + rejecterLoginName + ")";//No I18N
                    message = I18NUserUtil.getMsg("java.AccessControlUtils.BRBRYour_request_for_accessing_the", PMPNotificationUtils.getFirstNameFrmUsrId(userId), accountName, resourceName, rejecterLoginName, reason, url);
                    // MailTemplateUtils for Administrator Reject
                    Hashtable templateDetails = MailTemplateUtils.getTemplateDetails(12l);
                    // When a template is configured, its subject and message replace the built-in
                    // ones. An empty table keeps the built-in text.
                    if (templateDetails.size() != 0) {
                        message = (String) templateDetails.get("MESSAGE");
                        subject = (String) templateDetails.get("SUBJECT");

                        MailTemplateDetails mailTempDetails = MailTemplateDetails.accessDeniedByAdminTemplate(userId, rejecterLoginName, accountName, resourceName, reason, mailUrl);
                        message = MailTemplateUtils.replaceTemplateWithData(message, mailTempDetails, 12l, false);
                        subject = MailTemplateUtils.replaceTemplateWithData(subject, mailTempDetails, 12l, true);
                    }
                } else {
                    message = I18NUserUtil.getMsg("java.AccessControlUtils.BRBRYour_request_for_accessing_the_rejected", PMPNotificationUtils.getFirstNameFrmUsrId(userId), accountName, resourceName, url);
                    // MailTemplateUtils for Timeout Reject
                    Hashtable templateDetails = MailTemplateUtils.getTemplateDetails(13l);
                    if (templateDetails.size() != 0) {
                        message = (String) templateDetails.get("MESSAGE");
                        subject = (String) templateDetails.get("SUBJECT");

                        MailTemplateDetails mailTempDetails = MailTemplateDetails.accessReqTimeOutTemplate(userId, accountName, resourceName, mailUrl);
                        message = MailTemplateUtils.replaceTemplateWithData(message, mailTempDetails, 13l, false);
                        subject = MailTemplateUtils.replaceTemplateWithData(subject, mailTempDetails, 13l, true);
                    }
                }

                // Post a job that sends the mail
                PMPJSON jsonProperties = new PMPJSON();
                jsonProperties.put("MAIL_CONTENT", message);
                jsonProperties.put("MAIL_SUBJECT", subject);
                jsonProperties.putArray("MAIL_ADDRESS", toAddress);
                SendMailJob sendMailjob = new SendMailJob(jsonProperties);
                PasstrixAPIFactory.getThreadsApi().postNewJob(sendMailjob, 1L);
            } catch (Exception exception) {
                log.log(Level.INFO, "Exception while sending mail - adminPasswordReject()", exception);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the PASSWDID of the access control task with this instance id and void flag, or 0
     * when no such task exists.
     */
    public static long getPasswordId(Long instanceId, boolean isRequestVoid) throws Exception {
        Criteria cr = new Criteria(new Column("Ptrx_AccessControlTask", "INSTANCE_ID"), instanceId, 0);
        cr = cr.and(new Criteria(new Column("Ptrx_AccessControlTask", "ISREQUESTVOID"), isRequestVoid, 0));
        DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControlTask", cr);
        long passwdId = 0L;
        if (obj.containsTable("Ptrx_AccessControlTask")) {
            Row rw = obj.getRow("Ptrx_AccessControlTask");
            passwdId = (Long) rw.get("PASSWDID");
        }
        return passwdId;
    }

    /**
     * Returns the USER_ID of the matching access control task, or 0 when none exists, in the same
     * way as getPasswordId.
     */
    public static long getUserId(Long instanceId, boolean isRequestVoid) throws Exception {
        Criteria cr = new Criteria(new Column("Ptrx_AccessControlTask", "INSTANCE_ID"), instanceId, 0);
        cr = cr.and(new Criteria(new Column("Ptrx_AccessControlTask", "ISREQUESTVOID"), isRequestVoid, 0));
        DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControlTask", cr);
        long userId = 0L;
        if (obj.containsTable("Ptrx_AccessControlTask")) {
            Row rw = obj.getRow("Ptrx_AccessControlTask");
            userId = (Long) rw.get("USER_ID");
        }
        return userId;
    }

    /**
     * Shorthand that uses client type 1 and no access control id.
     */
    public static String changePassword(long passwdId) throws Exception {
        return AccessControlUtils.changePassword(passwdId, 1, null);
    }

    public static String changePassword(long passwdId, int clientType) throws Exception {
        return AccessControlUtils.changePassword(passwdId, clientType, null);
    }

    /**
     * Sets a new password on the remote resource, generated from the account's password policy.
     * The change is recorded as done by "System" from "localhost", with a note saying it was
     * changed at check-in.
     */
    public static String changePassword(long passwdId, int clientType, Long accessControlId) throws Exception {
        String account = ResourceUtils.getAccountName(passwdId);
        String hostName = ResourceUtils.getResourceName(Long.valueOf(passwdId));
        Long policyId = PMPUtils.getPasswordPolicyId(passwdId);
        String newPassword = PasswordGenerator.generatePassword(policyId);
        String notes = I18NUtil.getMsg("java.AccessControlUtils.Changed_when_password_got_checked");
        String loginName = "System";
        String ipAddress = "localhost";

        return ChangePassword.ChangeRemotePassword(hostName, account, newPassword, notes, "remote", loginName, ipAddress, null, clientType, true, null, null, accessControlId);
    }

    /**
     * Counts the release requests visible to this user as an access control administrator. The
     * first query finds them through direct admin assignment, the second through user group
     * membership.
     */
    public static int getAdminPasswordRequests(long userId) throws Exception {
        int requests;
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_Resource"));
        Column column = new Column("Ptrx_Resource", "RESOURCEID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_AccessControlAdmin", "USER_ID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_AccessControlAdmin", "ACCESSCONTROL_ID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_Account", "ACCOUNTID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_Account", "RESOURCEID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_Account", "PASSWDID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_RequestRelease", "PASSWDID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_RequestRelease", "USER_ID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_RequestRelease", "REQUESTID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_RequestRelease", "STATUS");
        queryImpl.addSelectColumn(column);

        Join join = new Join("Ptrx_Resource", "Ptrx_Account", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
        queryImpl.addJoin(join);
        join = new Join("Ptrx_Account", "Ptrx_AccessControlMapping", new String[]{"ACCOUNTID"}, new String[]{"ACCOUNTID"}, 2);
        queryImpl.addJoin(join);
        join = new Join("Ptrx_AccessControlMapping", "Ptrx_AccessControlAdmin", new String[]{"ACCESSCONTROL_ID"}, new String[]{"ACCESSCONTROL_ID"}, 2);
        queryImpl.addJoin(join);
        join = new Join("Ptrx_Account", "Ptrx_RequestRelease", new String[]{"PASSWDID"}, new String[]{"PASSWDID"}, 2);
        queryImpl.addJoin(join);
        Criteria criteria = new Criteria(new Column("Ptrx_AccessControlAdmin", "USER_ID"), userId, 0);
        criteria = criteria.and(new Criteria(new Column("Ptrx_RequestRelease", "STATUS"), Integer.valueOf(2), 7));
        queryImpl.setCriteria(criteria);
        DataObject ownerDO = PersistenceHandler.persistence.get(queryImpl);

        Iterator it = ownerDO.getRows("Ptrx_RequestRelease");
        ArrayList<Long> set = new ArrayList<Long>();
        while (it.hasNext()) {
            Row rw = (Row) it.next();
            set.add((Long) rw.get("PASSWDID"));
        }
        queryImpl = new SelectQueryImpl(new Table("Ptrx_Resource"));
        column = new Column("Ptrx_Resource", "RESOURCEID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_AccessControlAdminGroup", "USERGROUPID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_UserGroupMembers", "USERID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_AccessControlAdminGroup", "ACCESSCONTROL_ID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_Account", "ACCOUNTID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_Account", "RESOURCEID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_Account", "PASSWDID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_RequestRelease", "PASSWDID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_RequestRelease", "REQUESTID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_RequestRelease", "USER_ID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_RequestRelease", "STATUS");
        queryImpl.addSelectColumn(column);
        join = new Join("Ptrx_Resource", "Ptrx_Account", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
        queryImpl.addJoin(join);
        join = new Join("Ptrx_Account", "Ptrx_AccessControlMapping", new String[]{"ACCOUNTID"}, new String[]{"ACCOUNTID"}, 2);
        queryImpl.addJoin(join);
        join = new Join("Ptrx_AccessControlMapping", "Ptrx_AccessControlAdminGroup", new String[]{"ACCESSCONTROL_ID"}, new String[]{"ACCESSCONTROL_ID"}, 2);
        queryImpl.addJoin(join);
        join = new Join("Ptrx_AccessControlAdminGroup", "Ptrx_UserGroupMembers", new String[]{"USERGROUPID"}, new String[]{"USERGROUPID"}, 2);
        queryImpl.addJoin(join);
        join = new Join("Ptrx_Account", "Ptrx_RequestRelease", new String[]{"PASSWDID"}, new String[]{"PASSWDID"}, 2);
        queryImpl.addJoin(join);

        criteria = new Criteria(new Column("Ptrx_UserGroupMembers", "USERID"), userId, 0);
        criteria = criteria.and(new Criteria(new Column("Ptrx_RequestRelease", "STATUS"), Integer.valueOf(2), 7));
        queryImpl.setCriteria(criteria);
        ownerDO = PersistenceHandler.persistence.get(queryImpl);

        it = ownerDO.getRows("Ptrx_RequestRelease");
        while (it.hasNext()) {
            Row rw = (Row) it.next();
            set.add((Long) rw.get("PASSWDID"));
        }
        // Rows from both queries go into one list, so the result is their total. For example, 3
        // direct rows and 2 group rows give 5.
        requests = set.size();
        return requests;
    }

    /**
     * Returns the request status when a request is required for this user. When access control is
     * allowed for the account and the AccessControl setting is off, it returns
     * PASSWORD_IS_ALREADY_IN_USE if any matching request row has STATUS above 2. Otherwise it
     * returns 0.
     */
    public static int isAccountAccessAllowed(Long accountId, Long resourceId, Long userId) throws Exception {
        int isChangePasswordAllowed = 0;
        Long passwdId = PersistenceHandler.getPasswordId(accountId);
        long accessControlId = getAccessControlId(accountId.longValue());
        boolean accessControl = PMPUtils.isSettingEnabled("AccessControl");

        if (isRequestRequired(accessControlId, resourceId, userId)) {
            isChangePasswordAllowed = getRequestStatus(passwdId, userId);
        } else if (isAccessControlAllowed(accessControlId) && !accessControl) {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_RequestRelease"));
            Column column = new Column("Ptrx_RequestRelease", "PASSWDID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_RequestRelease", "REQUESTID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_RequestRelease", "USER_ID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_RequestRelease", "STATUS");
            queryImpl.addSelectColumn(column);

            SortColumn sortcol = new SortColumn("Ptrx_RequestRelease", "STATUS", false);
            queryImpl.addSortColumn(sortcol);
            // This first criteria is overwritten at the next setCriteria. The query runs with both
            // the PASSWDID and the USER_ID condition.
            Criteria criteria = new Criteria(new Column("Ptrx_RequestRelease", "PASSWDID"), passwdId, 0);
            queryImpl.setCriteria(criteria);

            criteria = criteria.and(new Criteria(new Column("Ptrx_RequestRelease", "USER_ID"), userId, 1));
            queryImpl.setCriteria(criteria);

            DataObject dataObj = ((ReadOnlyPersistence) PersistenceHandler.cachedPersistence).get(queryImpl);
            Iterator it = dataObj.getRows("Ptrx_RequestRelease");
            while (it.hasNext()) {
                Row rw = (Row) it.next();
                long status = (Long) rw.get("STATUS");
                // Any single row above 2 is enough. Rows are only scanned, so the descending sort
                // does not change the result.
                if (status > 2L) {
                    isChangePasswordAllowed = AccessControlState.PASSWORD_IS_ALREADY_IN_USE.stateIndentificationNumber;
                }
            }
        }

        return isChangePasswordAllowed;
    }

    /**
     * Counts the user group organisation requests this user must approve that are not
     * auto-approved. Returns 0 unless MSP is enabled and an MSP organisation is set on the current
     * thread.
     */
    public static int getUserGroupOrganizationRequestsForAdmin(long userId) throws Exception {
        int noOfRequests = 0;
        if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_OrgUserGroup"));
            queryImpl.setCriteria(new Criteria(Column.getColumn("Ptrx_OrgUserGroup", "APPROVEDBY"), userId, 0).and(new Criteria(Column.getColumn("Ptrx_OrgUserGroup", "AUTO_APPROVE"), false, 0)));
            // The row count is narrowed to int.
            noOfRequests = (int) PersistenceUtil.getRowCount(queryImpl);
        }
        return noOfRequests;
    }

    /**
     * Same as the single-argument version, limited to one organisation.
     */
    public static int getUserGroupOrganizationRequestsForAdmin(long userId, long orgId) throws Exception {
        int noOfRequests = 0;
        if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_OrgUserGroup"));
            queryImpl.setCriteria(new Criteria(Column.getColumn("Ptrx_OrgUserGroup", "APPROVEDBY"), userId, 0).and(new Criteria(Column.getColumn("Ptrx_OrgUserGroup", "AUTO_APPROVE"), false, 0)).and(new Criteria(Column.getColumn("Ptrx_OrgUserGroup", "ORGANIZATIONID"), orgId, 0)));
            noOfRequests = (int) PersistenceUtil.getRowCount(queryImpl);
        }
        return noOfRequests;
    }

    /**
     * Counts organisation admin rows of type "REQUEST" that this user approves, leaving out rows
     * where the user is the requester or the managed admin. Returns 0 outside an MSP organisation
     * context.
     */
    public static int getOrganizationRequestsForAdmin(long userId) throws Exception {
        int noOfRequests = 0;
        if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_OrganizationAdmin"));
            Column column = new Column("Ptrx_OrganizationAdmin", "ORGANIZATIONID");
            queryImpl.addSelectColumn(column);

            column = new Column("Ptrx_OrganizationAdmin", "USERID");
            queryImpl.addSelectColumn(column);

            column = new Column("Ptrx_OrganizationAdmin", "MANAGEDADMINID");
            queryImpl.addSelectColumn(column);

            column = new Column("Ptrx_OrganizationAdmin", "ACCESSTYPE");
            queryImpl.addSelectColumn(column);

            Criteria criteria = new Criteria(new Column("Ptrx_OrganizationAdmin", "ACCESSTYPE"), "REQUEST", 0);
            criteria = criteria.and(new Criteria(new Column("Ptrx_OrganizationAdmin", "USERID"), userId, 1));
            criteria = criteria.and(new Criteria(new Column("Ptrx_OrganizationAdmin", "MANAGEDADMINID"), userId, 1));
            criteria = criteria.and(new Criteria(Column.getColumn("Ptrx_OrganizationAdmin", "APPROVEDBY"), userId, 0));
            queryImpl.setCriteria(criteria);
            DataObject ownerDO = PersistenceHandler.persistence.get(queryImpl);
            noOfRequests = ownerDO.size("Ptrx_OrganizationAdmin");
            // size() returns -1 when the table is absent from the result, and that is reported as
            // 0.
            if (noOfRequests == -1) {
                noOfRequests = 0;
            }
        }
        return noOfRequests;
    }

    /**
     * Same checks as the single-argument version, but filtered by organisation instead of by
     * APPROVEDBY.
     */
    public static int getOrganizationRequestsForAdmin(long userId, Long orgId) throws Exception {
        int noOfRequests = 0;
        if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_OrganizationAdmin"));
            Column column = new Column("Ptrx_OrganizationAdmin", "ORGANIZATIONID");
            queryImpl.addSelectColumn(column);

            column = new Column("Ptrx_OrganizationAdmin", "USERID");
            queryImpl.addSelectColumn(column);

            column = new Column("Ptrx_OrganizationAdmin", "MANAGEDADMINID");
            queryImpl.addSelectColumn(column);

            column = new Column("Ptrx_OrganizationAdmin", "ACCESSTYPE");
            queryImpl.addSelectColumn(column);

            Criteria criteria = new Criteria(new Column("Ptrx_OrganizationAdmin", "ACCESSTYPE"), "REQUEST", 0);
            criteria = criteria.and(new Criteria(new Column("Ptrx_OrganizationAdmin", "USERID"), userId, 1));
            criteria = criteria.and(new Criteria(new Column("Ptrx_OrganizationAdmin", "MANAGEDADMINID"), userId, 1));
            criteria = criteria.and(new Criteria(new Column("Ptrx_OrganizationAdmin", "ORGANIZATIONID"), orgId, 0));
            queryImpl.setCriteria(criteria);
            DataObject ownerDO = PersistenceHandler.persistence.get(queryImpl);
            noOfRequests = ownerDO.size("Ptrx_OrganizationAdmin");
            // A -1 size means no rows were returned and is reported as 0.
            if (noOfRequests == -1) {
                noOfRequests = 0;
            }
        }
        return noOfRequests;
    }

}
