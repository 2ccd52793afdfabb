/*
 * Sends static-schedule password resets to the application gateway, one push per batch item. The
 * account name and new password come ready-made in each account's map value, and the host name, OS
 * type and password details come from the item. Accounts whose remote change returns "APPGATEWAY"
 * have their pending job JSON moved out of the dispatcher's staticScheduleJobsMap into one bundle.
 * Every other account is recorded as completed with the returned message through
 * ScheduleResetFallbackHandler.
 */
package com.adventnet.passtrix.appgateway.task.schedule;

import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.ChangePassword;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.appgateway.task.AppGatewayTaskBuilder;
import com.adventnet.passtrix.dto.SckTaskAccountResetData;
import com.adventnet.passtrix.fw.thread.daemon.impl.reset.fallback.ScheduleResetFallbackHandler;
import com.adventnet.passtrix.utils.I18NUtil;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

class AGStaticScheduleHandler extends AGScheduleTaskHandler<SckTaskAccountResetData> {

    private static Logger log = Logger.getLogger(AGStaticScheduleHandler.class.getName());

    @Override
    public void handle(List<SckTaskAccountResetData> resetListData) {
        log.log(Level.INFO, "Handling static schedule with jobs count: {0}", resetListData.size());
        try {
            // Only the first item's audit id is read. The audit is set to In Progress unless it
            // already shows that localized text, compared ignoring case; an empty list throws here
            // and is logged by the outer catch.
            if (resetListData.get(0).fallbackRunner.passwordRotationDetails.getRelatedTaskAuditId() != null && !AuditUtils.getTaskAuditStatusMessage(resetListData.get(0).fallbackRunner.passwordRotationDetails.getRelatedTaskAuditId()).equalsIgnoreCase(I18NUtil.getMsg("java.client.transformer.DiscoveryTransformer.In_Progress"))) {
                AuditUtils.taskAudit_UpdateStatus(resetListData.get(0).fallbackRunner.passwordRotationDetails.getRelatedTaskAuditId(), I18NUtil.getMsg("java.client.transformer.DiscoveryTransformer.In_Progress"));
            }
            for (SckTaskAccountResetData data : resetListData) {
                try {
                JSONObject scheduleJson = new JSONObject();
                JSONObject accountsJson = new JSONObject();
                // taskName and instanceId end up holding the values of the last gateway-bound
                // account.
                String taskName = null;
                Long instanceId = null;
                if (data != null && data.accountIdWithNamePassword != null) {
                    Map<Long, String[]> accountList = data.accountIdWithNamePassword;
                    for (Map.Entry<Long, String[]> accountDetails : accountList.entrySet()) {
                        Long accountId = accountDetails.getKey();
                        // Index 0 of the value array is the account name and index 1 the new
                        // password. A shorter array throws and skips the whole item.
                        String accountName = accountDetails.getValue()[0];
                        String newPassword = accountDetails.getValue()[1];
                        // This call passes the item's pwdDetails as the rotation details, while
                        // the fallback call below uses fallbackRunner's details.
                        String message = ChangePassword.ChangeRemotePasswordFromSchTask(accountName, data.hostName, data.resourceId, accountId, newPassword, data.osType, data.isReset, data.resetType, data.groupId, data.pwdDetails);
                        if (!"APPGATEWAY".equals(message)) {
                            // The non-gateway result is stored as the completion reason, and
                            // continue keeps the account out of the bundle.
                            ScheduleResetFallbackHandler.getInstance(data.fallbackRunner.passwordRotationDetails.getInstanceId()).updateResetCompletedAccountIdWithReason(data.fallbackRunner.passwordRotationDetails.getInstanceId(), accountId, message, data.fallbackRunner.passwordRotationDetails.getRelatedTaskAuditId());
                            continue;
                        }
                        // An entry must exist for every gateway-bound account; a missing one makes
                        // tempJson null, and the next line throws for this item.
                        JSONObject tempJson = AGScheduleTaskDispatcher.getInstance().staticScheduleJobsMap.get(accountId);
                        taskName = tempJson.getString("taskName");
                        instanceId = tempJson.getLong("instanceId");
                        accountsJson.put(String.valueOf(accountId), tempJson);
                        // Removing the entry after copying leaves nothing queued for the account
                        // once it is bundled.
                        AGScheduleTaskDispatcher.getInstance().staticScheduleJobsMap.remove(accountId);
                    }
                }
                // The push happens only when at least one account went to the gateway.
                if (accountsJson.length() > 0) {
                    // The payload has the form {"scheduleJson": {accountId: job, ...},
                    // "instanceId": id}, the same shape the dynamic handler pushes.
                    scheduleJson.put("scheduleJson", accountsJson);
                    scheduleJson.put("instanceId", instanceId);
                    AppGatewayTaskBuilder.pushScheduleTaskToAppGateway(scheduleJson, data.resourceId, PersistenceHandler.getResourceName(data.resourceId), taskName);
                }
                } catch (Exception exception) {
                    // A failing item is logged and skipped so the remaining items are still sent.
                    log.log(Level.SEVERE, "Exception occured while sending static reset jobs to AppGateway", exception);
                }
            }
        } catch (Exception exception) {
            // Errors outside the per-item handling stop the batch and are logged.
            log.log(Level.SEVERE, "Exception occured while sending static reset jobs to AppGateway", exception);
        }
    }
}
