/*
 * Sends dynamic-schedule password resets to the application gateway, one push per batch item. For
 * each account in an item, it picks a new password from the item's genPassword mode and runs the
 * remote change. Accounts whose change returns "APPGATEWAY" have their pending job JSON moved out
 * of the dispatcher's dynamicScheduleJobsMap into one bundle. Every other account is recorded as
 * completed with the returned message through ScheduleResetFallbackHandler. A map entry must
 * therefore exist for each account routed to the gateway before this handler runs.
 */
package com.adventnet.passtrix.appgateway.task.schedule;

import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.ChangePassword;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.appgateway.task.AppGatewayTaskBuilder;
import com.adventnet.passtrix.dto.SckTaskAccountResetData;
import com.adventnet.passtrix.fw.thread.daemon.impl.reset.fallback.ScheduleResetFallbackHandler;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PasswordGenerator;
import com.adventnet.passtrix.utils.PasswordRotationUtil;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AGDynamicScheduleHandler extends AGScheduleTaskHandler<SckTaskAccountResetData> {

    private static Logger log = Logger.getLogger(AGDynamicScheduleHandler.class.getName());

    @Override
    public void handle(List<SckTaskAccountResetData> resetListData) {
        // A null list throws here, outside the try. An empty list gets past this line, but get(0)
        // below then throws, which the outer catch logs, so nothing is sent.
        log.log(Level.INFO, "Handling dynamic schedule with jobs count: {0}", resetListData.size());
        try {
            // Only the first item's related audit id is read. The audit is set to In Progress only
            // when its current message differs from the localized In Progress text, compared
            // ignoring case.
            if (resetListData.get(0).fallbackRunner.passwordRotationDetails.getRelatedTaskAuditId() != null && !AuditUtils.getTaskAuditStatusMessage(resetListData.get(0).fallbackRunner.passwordRotationDetails.getRelatedTaskAuditId()).equalsIgnoreCase(I18NUtil.getMsg("java.client.transformer.DiscoveryTransformer.In_Progress"))) {
                AuditUtils.taskAudit_UpdateStatus(resetListData.get(0).fallbackRunner.passwordRotationDetails.getRelatedTaskAuditId(), I18NUtil.getMsg("java.client.transformer.DiscoveryTransformer.In_Progress"));
            }
            for (SckTaskAccountResetData data : resetListData) {
                try {
                // These four values are rebuilt for each item, so each item gives its own bundle
                // and push.
                JSONObject scheduleJson = new JSONObject();
                JSONObject accountsJson = new JSONObject();
                // taskName and instanceId are overwritten by each gateway-bound account, so the
                // push uses the values of the last such account in map iteration order.
                String taskName = null;
                Long instanceId = null;
                if (data != null && data.accountIdWithNamePassword != null) {
                    Map<Long, String[]> accountList = data.accountIdWithNamePassword;
                    for (Map.Entry<Long, String[]> accountDetails : accountList.entrySet()) {
                        Long accountId = accountDetails.getKey();
                        String newPassword = null;
                        String message = "";
                        String resourceName = PersistenceHandler.getResourceName(data.resourceId);
                        String accountName = PMPUtils.getAccountName(accountId);
                        // A policy-rotated password is generated for every account, but only
                        // genPassword 4 uses it.
                        String rotatedPassword = PasswordGenerator.generatePassword(data.policyId);

                        Long genPassword = data.genPassword;
                        String password = data.password;
                        Long policyId = data.policyId;

                        // Recording an account as not supported does not stop processing; the
                        // change below still runs for it.
                        boolean isSyncAvailable = PasswordRotationUtil.isResourceSyncAvailable(data.resourceId);
                        if (!isSyncAvailable) {
                            // add to not supported
                            data.fallbackRunner.passwordRotationDetails.addNotSupportedAccounts(data.resourceId, accountId);
                        }

                        // genPassword selects the new password: 2 or 3 take the supplied password,
                        // 4 takes the policy-rotated one, and 5 uses the account's own policy. Any
                        // other value generates one from the item's policy. The Long is unboxed
                        // here, so a null value throws and skips the item.
                        if (genPassword == 2 || genPassword == 3) newPassword = password;
                        else if (genPassword == 4) newPassword = rotatedPassword;
                        else if (genPassword == 5) {
                            Long accPolicyId = ResourceUtils.getAccountPolicyId(accountId);
                            newPassword = PasswordGenerator.generatePassword(accPolicyId);
                        } else newPassword = PasswordGenerator.generatePassword(policyId);

                        // Mode 3 also sets the password view status on the item's shared rotation
                        // details.
                        if (genPassword == 3) data.fallbackRunner.passwordRotationDetails.setPasswordViewStatus(true);

                        String osType = PersistenceHandler.getOSType(data.resourceId);
                        // The returned string decides the route: "APPGATEWAY" sends the account to
                        // the gateway bundle, and any other text becomes the completion reason.
                        message = ChangePassword.ChangeRemotePasswordFromSchTask(accountName, resourceName, data.resourceId, accountId, newPassword, osType, data.isReset, data.resetType, data.groupId, data.fallbackRunner.passwordRotationDetails);

                        if (!"APPGATEWAY".equals(message)) {
                            // The account is marked finished under the rotation instance and audit
                            // id with the message as reason, and continue keeps it out of the
                            // bundle.
                            ScheduleResetFallbackHandler.getInstance(data.fallbackRunner.passwordRotationDetails.getInstanceId()).updateResetCompletedAccountIdWithReason(data.fallbackRunner.passwordRotationDetails.getInstanceId(), accountId, message, data.fallbackRunner.passwordRotationDetails.getRelatedTaskAuditId());
                            continue;
                        }
                        // If no entry exists, tempJson is null and the next line throws, which
                        // skips the rest of this item's accounts and its push.
                        JSONObject tempJson = AGScheduleTaskDispatcher.getInstance().dynamicScheduleJobsMap.get(accountId);
                        taskName = tempJson.getString("taskName");
                        instanceId = tempJson.getLong("instanceId");
                        // Keys are account ids as strings, so a repeated account id replaces the
                        // earlier entry.
                        accountsJson.put(String.valueOf(accountId), tempJson);
                        // After the entry is copied it is removed, so a later batch for the same
                        // account finds nothing queued.
                        AGScheduleTaskDispatcher.getInstance().dynamicScheduleJobsMap.remove(accountId);
                    }
                }
                // The push happens only when at least one account went to the gateway.
                if (accountsJson.length() > 0) {
                    // The payload has the form {"scheduleJson": {accountId: job, ...},
                    // "instanceId": id}.
                    scheduleJson.put("scheduleJson", accountsJson);
                    scheduleJson.put("instanceId", instanceId);
                    AppGatewayTaskBuilder.pushScheduleTaskToAppGateway(scheduleJson, data.resourceId, PersistenceHandler.getResourceName(data.resourceId), taskName);
                }
                } catch (Exception exception) {
                    // A failing item is logged and skipped so the remaining items are still sent.
                    log.log(Level.SEVERE, "Exception occured while sending dynamic reset jobs to AppGateway", exception);
                }
            }
        } catch (Exception exception) {
            // Errors outside the per-item handling stop the batch and are logged.
            log.log(Level.SEVERE, "Exception occured while sending dynamic reset jobs to AppGateway", exception);
        }
    }
}
