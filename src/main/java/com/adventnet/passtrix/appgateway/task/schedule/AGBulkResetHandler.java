/*
 * Runs bulk group password resets resource by resource. For each account it picks a password and
 * checks it and the scheduling user's access. It then either records the outcome at once through
 * the schedule reset fallback handler of the bulk instance or, when a remote change is routed to
 * the gateway, moves the account's job JSON from the dispatcher's bulk reset map into one payload
 * for the resource. That payload is pushed once, after all accounts of the resource.
 */
package com.adventnet.passtrix.appgateway.task.schedule;

import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.ChangePassword;
import com.adventnet.passtrix.MailTemplateConstants;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.appgateway.task.AppGatewayTaskBuilder;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.fw.thread.daemon.impl.reset.fallback.ScheduleResetFallbackHandler;
import com.adventnet.passtrix.utils.AutoLogonHelperUtil;
import com.adventnet.passtrix.utils.PasswordGenerator;
import com.adventnet.persistence.DataObject;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

class AGBulkResetHandler extends AGScheduleTaskHandler<AGBulkGroupPasswordResetData> {

     private static Logger log = Logger.getLogger(AGBulkResetHandler.class.getName());

    @Override
    public void handle(List<AGBulkGroupPasswordResetData> resetData) {
        try {
            log.log(Level.INFO, "constructing bulk schedule reset Jobs ,number of jobs - {0}", resetData.size());
            for (AGBulkGroupPasswordResetData bulkresetData : resetData) {
                try {
                JSONObject scheduleJson = new JSONObject();
                JSONObject accountsJson = new JSONObject();
                String taskName = null;
                Long instanceId = null;
                List<Long> accountList = bulkresetData.accountIdList;
                // A null list skips the resource; an empty list falls through with no task name,
                // so nothing is pushed.
                if (accountList == null) {
                    log.log(Level.FINEST, "BulkGroupPasswordResetDaemon : accountList is empty");
                    continue;
                }
                for (Long accountId : accountList) {
                    Long schUserId = bulkresetData.bpcDetails.getLoginUserId();
                    String errorMessage = "";
                    // Resource and account names are looked up for each account and stored in
                    // bpcDetails under their ids.
                    String resourceName = PersistenceHandler.getResourceName(bulkresetData.resourceId);
                    bulkresetData.bpcDetails.setResourceName(bulkresetData.resourceId, resourceName);

                    String accountName = PMPUtils.getAccountName(accountId);
                    bulkresetData.bpcDetails.setAccountName(accountId, accountName);

                    Long passwdId = PersistenceHandler.getPasswordId(accountId);
                    Long accPolicyId = ResourceUtils.getAccountPolicyId(accountId);
                    String newPassword = bulkresetData.newPassword;
                    // A unique reset generates a password per account from its own policy and
                    // skips validation. A shared password is validated against each account's
                    // policy, so it can pass for one account and fail for another.
                    if (bulkresetData.unique) {
                        newPassword = PasswordGenerator.generatePassword(accPolicyId);
                    } else {
                        String status = ClientUtil.validatePassword(newPassword, accPolicyId, accountName, accountId);
                        if (!"SUCCESS".equals(status)) {
                            // A failed check writes a change-failed audit and a history entry,
                            // then records the account as done with the check status as reason; no
                            // access check or change follows.
                            DataObject auditDO = PersistenceHandler.resourceAudit(resourceName, accountName, bulkresetData.userName, bulkresetData.ipAddress, AuditConstants.passwordChangeFailed, status, null, null, 1);
                            AutoLogonHelperUtil.updatePasswordHistory(newPassword, bulkresetData.resourceId, accountId, status, bulkresetData.userName, bulkresetData.ipAddress, Long.valueOf(-4L), auditDO);
                            ScheduleResetFallbackHandler.getInstance(bulkresetData.bpcDetails.getInstanceId())
                                    .updateResetCompletedAccountIdWithReason(bulkresetData.bpcDetails.getInstanceId(), accountId, status, bulkresetData.bpcDetails.getCreatedTaskAuditId());
                            continue;
                        }
                    }
                    // Four access states block the change, each with its own message; any other
                    // returned value allows it.
                    int status = AccessControlUtils.isChangePasswordAllowed(passwdId, schUserId);
                    boolean isAccessAllowed = false;
                    String message = null;
                    if (status == AccessControlUtils.AccessControlState.RAISE_REQUEST.stateIndentificationNumber) {
                        message = MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Make_a_request_to_administrator");
                    } else if (status == AccessControlUtils.AccessControlState.WAITING_FOR_APPROVAL.stateIndentificationNumber) {
                        message = MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Administrators_yet_to_approve_your");
                    } else if (status == AccessControlUtils.AccessControlState.CHECKOUT_PASSWORD.stateIndentificationNumber) {
                        message = MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.You_are_yet_to_checkout");
                    } else if (status == AccessControlUtils.AccessControlState.PASSWORD_IS_ALREADY_IN_USE.stateIndentificationNumber) {
                        message = MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Password_is_currently_being_used");
                    } else {
                        isAccessAllowed = true;
                    }
                    // Remote resets go through ChangeRemotePassword. Only a result of exactly
                    // 'APPGATEWAY' keeps the account for the gateway payload; any other result, an
                    // exception ('FAILURE') or a denied-access message is recorded as completed at
                    // once.
                    if (bulkresetData.remote) {
                        if (isAccessAllowed) {
                            try {
                                // This call passes 'on' and the bulk instance id, while the
                                // non-remote call below passes null and no instance id.
                                errorMessage = ChangePassword.ChangeRemotePassword(resourceName, accountName, newPassword, bulkresetData.resetReason, "on", bulkresetData.userName, bulkresetData.ipAddress, bulkresetData.pviewStatus, null, bulkresetData.bpcDetails.getInstanceId());
                                if (!("APPGATEWAY").equals(errorMessage)) {
                                    ScheduleResetFallbackHandler.getInstance(bulkresetData.bpcDetails.getInstanceId())
                                            .updateResetCompletedAccountIdWithReason(bulkresetData.bpcDetails.getInstanceId(), accountId, errorMessage, bulkresetData.bpcDetails.getCreatedTaskAuditId());
                                    continue;
                                }
                            } catch (Exception aex) {
                                log.log(Level.FINER, "Exception occurred while performing resetPasswordForAccount in Bulk for account  : {0} Message {1}", new Object[]{accountId, aex.getMessage()});
                                errorMessage = "FAILURE";
                                ScheduleResetFallbackHandler.getInstance(bulkresetData.bpcDetails.getInstanceId())
                                        .updateResetCompletedAccountIdWithReason(bulkresetData.bpcDetails.getInstanceId(), accountId, errorMessage, bulkresetData.bpcDetails.getCreatedTaskAuditId());
                                continue;
                            }
                        } else {
                            errorMessage = message;
                            ScheduleResetFallbackHandler.getInstance(bulkresetData.bpcDetails.getInstanceId())
                                    .updateResetCompletedAccountIdWithReason(bulkresetData.bpcDetails.getInstanceId(), accountId, errorMessage, bulkresetData.bpcDetails.getCreatedTaskAuditId());
                            continue;
                        }
                        // The account must have a job in the dispatcher map here, or handling of
                        // this resource ends in the catch below. The task name and instance id
                        // come from the last queued account, and removing the entry stops it being
                        // queued again.
                        JSONObject tempJson = AGScheduleTaskDispatcher.getInstance().bulkResetJobsMap.get(accountId);
                        taskName = tempJson.getString("taskName");
                        instanceId = tempJson.getLong("instanceId");
                        accountsJson.put(String.valueOf(accountId), tempJson);
                        AGScheduleTaskDispatcher.getInstance().bulkResetJobsMap.remove(accountId);
                        continue;
                    }
                    // Non-remote resets change the password directly and record whatever result
                    // comes back, or 'FAILURE' on an exception.
                    if (isAccessAllowed) {
                        try {
                            errorMessage = ChangePassword.ChangeRemotePassword(resourceName, accountName, newPassword, bulkresetData.resetReason, null, bulkresetData.userName, bulkresetData.ipAddress, bulkresetData.pviewStatus);
                            ScheduleResetFallbackHandler.getInstance(bulkresetData.bpcDetails.getInstanceId())
                                    .updateResetCompletedAccountIdWithReason(bulkresetData.bpcDetails.getInstanceId(), accountId, errorMessage, bulkresetData.bpcDetails.getCreatedTaskAuditId());
                            continue;
                        } catch (Exception aex) {
                            log.log(Level.FINER, "Exception occurred while performing resetPasswordForAccount in Bulk for account  : {0} Message {1}", new Object[]{accountId, aex.getMessage()});
                            errorMessage = "FAILURE";
                            ScheduleResetFallbackHandler.getInstance(bulkresetData.bpcDetails.getInstanceId())
                                    .updateResetCompletedAccountIdWithReason(bulkresetData.bpcDetails.getInstanceId(), accountId, errorMessage, bulkresetData.bpcDetails.getCreatedTaskAuditId());
                            continue;
                        }
                    }
                    // Only denied non-remote accounts reach this point; the access message becomes
                    // the reason.
                    errorMessage = message;
                    ScheduleResetFallbackHandler.getInstance(bulkresetData.bpcDetails.getInstanceId())
                            .updateResetCompletedAccountIdWithReason(bulkresetData.bpcDetails.getInstanceId(), accountId, errorMessage, bulkresetData.bpcDetails.getCreatedTaskAuditId());
                }
                scheduleJson.put("scheduleJson", accountsJson);
                scheduleJson.put("instanceId", instanceId);
                // taskName is set only once an account has been queued. Example: with three remote
                // accounts, where one is waiting for approval, one returns 'APPGATEWAY' and one
                // throws, two are recorded through the fallback handler and a payload holding one
                // account is pushed.
                if (taskName != null) {
                    AppGatewayTaskBuilder.pushScheduleTaskToAppGateway(scheduleJson, bulkresetData.resourceId, PersistenceHandler.getResourceName(bulkresetData.resourceId), taskName);
                }
                } catch (Exception exception) {
                    // A failing resource is logged and skipped so the remaining resources are still handled.
                    log.log(Level.SEVERE, "Exception occurred while performing bulk schedule job", exception);
                }
            }
        } catch (Exception exception) {
            // Errors outside the per-resource handling stop the batch and are logged.
            log.log(Level.SEVERE, "Exception occurred while performing bulk schedule job", exception);
        }
    }
}
