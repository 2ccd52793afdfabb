/*
 * For each resource, every account is reset with a password generated from the resource policy
 * through ChangeRemotePassword. The account's pending job JSON is then moved out of the
 * dispatcher's discovery reset map into one payload per resource, which is sent to the gateway.
 */
package com.adventnet.passtrix.appgateway.task.schedule;

import com.adventnet.passtrix.ChangePassword;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.appgateway.task.AppGatewayTaskBuilder;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PasswordGenerator;

import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Job builder for account resets triggered from discovery. Collects the
 * accounts of each resource and pushes them to the App Gateway as one
 * schedule task.
 */
public class AGAccountDiscoveryResetHandler extends AGScheduleTaskHandler<AGAccountDiscoveryResetData> {

     private static Logger log = Logger.getLogger(AGAccountDiscoveryResetHandler.class.getName());

    @Override
    void handle(List<AGAccountDiscoveryResetData> resetListData) {
        log.log(Level.INFO, "collecting reset accounts triggered from discovery ");
        try {
            for (AGAccountDiscoveryResetData data : resetListData) {
                JSONObject scheduleJson = new JSONObject();
                JSONObject accountsJson = new JSONObject();
                String taskName = null;
                Long instanceId = null;
                Set<Long> accIds = data.getAccountIds(data.resourceId);
                for (Long accId : accIds) {
                    String newPassword = PasswordGenerator.generatePassword(PersistenceHandler.getResourcePolicyId(data.resourceId));
                    String accountName = PMPUtils.getAccountName(accId);
                    ChangePassword.ChangeRemotePassword(data.resourceName, accountName, newPassword, I18NUtil.getMsg("java.utils.DiscoveryUtils.Password_Reset_while_auto_discovery"), "remote", "System", "localhost", "false", data.discovery_instanceId, null);
                    // Every account must still have an entry in the dispatcher map; a missing one
                    // throws and aborts the whole list. The task name and discovery instance id
                    // come from the last account handled, so all accounts of a resource are
                    // expected to share them.
                    JSONObject tempJson = AGScheduleTaskDispatcher.getInstance().discoveryResetScheduleJobsMap.get(accId);
                    taskName = tempJson.getString("taskName");
                    instanceId = tempJson.getLong("DISCOVERYINSTANCEID");
                    accountsJson.put(String.valueOf(accId), tempJson);
                    // Removing the entry keeps a later run from sending the same account again.
                    AGScheduleTaskDispatcher.getInstance().discoveryResetScheduleJobsMap.remove(accId);
                }
                // No payload is pushed for a resource without accounts.
                if (accountsJson.length() > 0) {
                    scheduleJson.put("scheduleJson", accountsJson);
                    scheduleJson.put("instanceId", instanceId);
                    AppGatewayTaskBuilder.pushScheduleTaskToAppGateway(scheduleJson, data.resourceId, PersistenceHandler.getResourceName(data.resourceId), taskName);
                }
            }
        } catch (Exception exception) {
            // Any failure stops the remaining resources and reaches the caller unchecked.
            throw new RuntimeException(exception);
        }
    }

}
