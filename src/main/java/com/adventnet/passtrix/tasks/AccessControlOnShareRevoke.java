/*
 * Cancels the pending password requests a user holds on accounts whose share to that user was
 * revoked. addAccessControlShareRevokeTask packs the revoked account ids, the user, the shared
 * entity ids, the operation type and the org id into a PMPJSON and schedules a new instance on the
 * shared executor. run reads those properties back, builds one audit reason through
 * getRequestDeletionReasonDueToShareRevoke, and, for the given org, looks up the matching
 * Ptrx_RequestRelease rows. Each row is then checked in or rejected with that reason and audited.
 * The property keys written by the scheduling method must match the ones run reads.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.UserSharingUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.Threads.PMPRunnable;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Check for the pending request deletions for the revoked accounts and cancel them if any
 */
public class AccessControlOnShareRevoke extends DefaultPMPRunnable{

    /**
     * Static, so every instance scheduled by addAccessControlShareRevokeTask goes to this one
     * executor, obtained from the threads API with the argument 5.
     */
    static final ScheduledExecutorService SCHEDULER = PasstrixliteUtil.getThreadsApi().getScheduledExecutor(5, "License_Expiry");
    private Logger log= Logger.getLogger(AccessControlOnShareRevoke.class.getName());
    /**
     * These fields are filled from the job properties at the start of run, not in the constructor,
     * so they hold values only once run has begun.
     */
    Long revokedForUserId, resEntityId, userEntityId, orgId;
    String operationType;
    /**
     * Account ids whose share was revoked; run exits early when this array is null or empty.
     */
    Long[] revokedAccountIds;

    /**
     * Callers normally build the job through addAccessControlShareRevokeTask, which prepares the
     * properties this constructor receives.
     */
    protected AccessControlOnShareRevoke(PMPJSON properties) {
        super(properties);
    }

    @Override
    public void run() {
        try {
            log.log(Level.FINEST, "calling Share revoke access control handle task...");
            // The keys read here mirror the ones put by addAccessControlShareRevokeTask; renaming
            // a key on one side only leaves that value unset.
            revokedForUserId = this.getProperties().optLong("REVOKED_FOR_USER_ID");
            resEntityId = this.getProperties().optLong("RESOURCE_ENTITY_ID");
            userEntityId = this.getProperties().optLong("USER_ENTITY_ID");
            operationType = this.getProperties().optString("OPERATION_TYPE");
            // The value is cast directly, so the property must hold the Long array stored by
            // addAccessControlShareRevokeTask; any other type throws ClassCastException, which the
            // outer catch only logs.
            revokedAccountIds = (Long[]) this.getProperties().get("REVOKED_ACCOUNT_IDS");
            orgId = this.getProperties().optLong("ORG_ID");

            log.log(Level.FINEST, "setted all variables revokedForUserId : {0}, resEntityId : {1}, userEntityId : {2}, operationType : {3}, revokedAccountIds is null check : {4}}, revokedAccountIds size : {5}", new Object[]{revokedForUserId, resEntityId, userEntityId, operationType, (revokedAccountIds == null), (revokedAccountIds==null||revokedAccountIds.length==0) ? 0 : revokedAccountIds.length});

            // Guard against incomplete jobs: a missing id, an empty operation type or no revoked
            // accounts ends the task before any request is touched.
            if(revokedForUserId == null || resEntityId == null || userEntityId == null || operationType == null
                || operationType.isEmpty() || revokedAccountIds == null || revokedAccountIds.length == 0){
                //input parameters are null exit the task
                log.log(Level.FINEST, "one or more input parameters are null or empty, hence exiting the task...");
                return;
            }

            // The query and the cancellations run through OrganizationUtil.doThisForGivenOrg for
            // orgId; the lambda's result is unused, so it returns null.
            OrganizationUtil.doThisForGivenOrg((x) -> {

                // The reason is computed once and reused for every cancelled request and its audit
                // entry.
                String shareRevokeReason = getRequestDeletionReasonDueToShareRevoke(resEntityId, userEntityId, operationType);

                // Account ids are mapped to password ids because Ptrx_RequestRelease rows are
                // matched on PASSWDID.
                ArrayList<Long> passwdIds = PMPUtils.getPasswordIds(new ArrayList<Long>(Arrays.asList(revokedAccountIds)));

                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_RequestRelease"));
                selectQuery.addSelectColumn(Column.getColumn("Ptrx_RequestRelease", "REQUESTID"));
                selectQuery.addSelectColumn(Column.getColumn("Ptrx_RequestRelease", "PASSWDID"));
                selectQuery.addSelectColumn(Column.getColumn("Ptrx_RequestRelease", "USER_ID"));
                selectQuery.addSelectColumn(Column.getColumn("Ptrx_RequestRelease", "STATUS"));

                // 8: IN comparison, 0: EQUAL comparison
                Criteria criteria = new Criteria(Column.getColumn("Ptrx_RequestRelease", "PASSWDID"), passwdIds.toArray(), 8);
                // Restricting to revokedForUserId leaves other users' requests on the same
                // passwords alone; e.g. revoking accounts 10 and 11 from user 5 only touches rows
                // with USER_ID 5 whose PASSWDID belongs to those two accounts.
                criteria = criteria.and(new Criteria(Column.getColumn("Ptrx_RequestRelease", "USER_ID"), revokedForUserId, 0));

                selectQuery.setCriteria(criteria);

                DataObject dataObject = PersistenceHandler.persistence.get(selectQuery);

                // When no rows match, the loop is skipped and nothing is cancelled.
                if(dataObject.containsTable("Ptrx_RequestRelease")) {
                    Iterator<Row> iterator = dataObject.getRows("Ptrx_RequestRelease");
                    while (iterator.hasNext()) {
                        Row row = iterator.next();
                        Long passwdId = (Long) row.get("PASSWDID");
                        Long userId = (Long) row.get("USER_ID");
                        Long status = (Long) row.get("STATUS");

                        // Account and resource names are resolved per row only to label the audit
                        // entry.
                        Long accountId = ResourceUtils.getAccountId(passwdId);
                        Long resId = PMPNotificationUtils.getResourceId(accountId);
                        String accountName = PMPUtils.getAccountName(accountId);
                        String resourceName = PersistenceHandler.getResourceName(resId);

                        // A null status falls into the else branch, so such a request is rejected
                        // rather than checked in.
                        if (status != null && status >= 2) {
                            //Case: Password checkout request, the status will be greater than 1 and we use this for detecting the checkout request.
                            AccessControlUtils.adminPasswordCheckin(passwdId, userId, false, shareRevokeReason);
                            // The audit entry is recorded under the fixed user name System and
                            // host localhost, with the same reason that was passed to the
                            // check-in.
                            PersistenceHandler.resourceAudit(resourceName, accountName, "System", "localhost", AuditConstants.passwordCheckedIn, shareRevokeReason);

                        } else {
                            //Case: Password access request, the status will be 1 or 0.
                            AccessControlUtils.adminPasswordReject(passwdId, userId, false, shareRevokeReason);
                            PersistenceHandler.resourceAudit(resourceName, accountName, "System", "localhost", AuditConstants.passwordRejected, shareRevokeReason);
                        }
                    }
                }
                return null;
            }, orgId);
        } catch (Exception exception) {
            // Failures that reach here are logged at INFO with the exception and are not rethrown,
            // so the scheduling caller never sees them.
            log.log(Level.INFO, "Exception in AccessControlOnShareRevoke", exception);
        }
    }

    /**
     * This method is used to add a job for this class
     *
     * @param revokedAccountIds Long[] - list of AccountIds from which the share is revoked
     * @param revokedForUserId Long - UserId for which the revoke is made
     * @param resEntityId Long - entityID of the resource, either an account id or a resource id
     * @param userEntityId Long - entityID of  the user/usergroup for which the account or resource is shared
     * @param operationType String - type of operation that is made accountUserShare/accountUserGroupShare/resourceUserShare/resourceUserGroupShare/groupUserShare/groupUserGroupShare
     * @param orgId Long - organization in which the task runs
     */
    public static void addAccessControlShareRevokeTask(Long[] revokedAccountIds, Long revokedForUserId, Long resEntityId, Long userEntityId, String operationType, Long orgId) {

        // Values go into the job JSON under the exact keys run reads; the Long array is stored as
        // is so that run can cast it back.
        PMPJSON jobJson  = new PMPJSON();

        jobJson.put("REVOKED_ACCOUNT_IDS", revokedAccountIds);
        jobJson.put("REVOKED_FOR_USER_ID", revokedForUserId);
        jobJson.put("RESOURCE_ENTITY_ID", resEntityId);
        jobJson.put("USER_ENTITY_ID", userEntityId);
        jobJson.put("OPERATION_TYPE", operationType);
        jobJson.put("ORG_ID", orgId);

        PMPRunnable accessControlShareRevokeHandle = new AccessControlOnShareRevoke(jobJson);
        // The one-microsecond delay makes the job run almost at once on SCHEDULER, off the
        // caller's thread; this method returns without waiting for the outcome.
        SCHEDULER.schedule(accessControlShareRevokeHandle, 1, TimeUnit.MICROSECONDS);

    }

    /**
     * This method is used to get the Audit reason to be displayed, when the current access request is cancelled due to revocation
     *
     * @param resEntityId Long - entityID of the resource, either an account id or a resource id
     * @param userEntityId Long - entityID of  the user/usergroup for which the account or resource is shared
     * @param operationType String - type of operation that is made accountUserShare/accountUserGroupShare/resourceUserShare/resourceUserGroupShare/groupUserShare/groupUserGroupShare
     */
    public static String getRequestDeletionReasonDueToShareRevoke(Long resEntityId, Long userEntityId, String operationType) throws Exception {

        // The reason starts empty, so a null or unrecognised operationType yields an empty string.
        String auditRevokeReason = "";

        if(operationType == null) {
            return auditRevokeReason;
        }

        String revokedUserAuditName = "";
        String revokedUserGroupName = "";
        String accountOrResourceName = "";
        // accId starts as resEntityId, which the account cases treat as an account id; the group
        // cases reassign it to the same value and use it as a resource group id.
        Long accId = resEntityId;

        // Each case picks the message key by what was shared (account, resource or resource group)
        // and with whom (user or user group); only the group cases put the group name into the
        // message, ahead of the user or user group name.
        switch (operationType) {
            case "accountUserShare" :
                accountOrResourceName = PMPUtils.getAccountName(accId);
                Long resId = PMPNotificationUtils.getResourceId(accId);
                String resName = PersistenceHandler.getResourceName(resId);
                revokedUserAuditName = PMPUtils.getUserAuditName(userEntityId);
                // For account and resource shares, the message carries only the revoked user's
                // audit name or the user group name.
                auditRevokeReason = I18NUtil.getMsg("java.access.control.share.revoke.account.to.user.share.revoke", new String[] {revokedUserAuditName});
                break;
            case "accountUserGroupShare" :
                accountOrResourceName = PMPUtils.getAccountName(accId);
                resId = PMPNotificationUtils.getResourceId(accId);
                resName = PersistenceHandler.getResourceName(resId);
                revokedUserGroupName = PersistenceHandler.getUserGroupName(userEntityId);
                auditRevokeReason = I18NUtil.getMsg("java.access.control.share.revoke.account.to.usergroup.share.revoke", new String[] {revokedUserGroupName});
                break;
            case "resourceUserShare" :
                resId = resEntityId;
                accountOrResourceName = PersistenceHandler.getResourceName(resId);
                revokedUserAuditName = PMPUtils.getUserAuditName(userEntityId);
                auditRevokeReason = I18NUtil.getMsg("java.access.control.share.revoke.resource.to.user.share.revoke", new String[] {revokedUserAuditName});
                break;
            case "resourceUserGroupShare" :
                resId = resEntityId;
                accountOrResourceName = PersistenceHandler.getResourceName(resId);
                revokedUserGroupName = PersistenceHandler.getUserGroupName(userEntityId);
                auditRevokeReason = I18NUtil.getMsg("java.access.control.share.revoke.resource.to.usergroup.share.revoke", new String[] {revokedUserGroupName});
                break;
            case "groupUserShare" :
                accId = resEntityId;
                accountOrResourceName = UserSharingUtil.getResourceGroupName(accId);
                revokedUserAuditName = PMPUtils.getUserAuditName(userEntityId);
                auditRevokeReason = I18NUtil.getMsg("java.access.control.share.revoke.resgroup.to.user.share.revoke", new String[] {accountOrResourceName, revokedUserAuditName});
                break;
            case "groupUserGroupShare" :
                accId = resEntityId;
                accountOrResourceName = UserSharingUtil.getResourceGroupName(accId);
                revokedUserGroupName = PersistenceHandler.getUserGroupName(userEntityId);
                auditRevokeReason = I18NUtil.getMsg("java.access.control.share.revoke.resgroup.to.usergroup.share.revoke", new String[] {accountOrResourceName, revokedUserGroupName});
                break;
        }

        return auditRevokeReason;
    }
}
