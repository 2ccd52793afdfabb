/*
 * Processes the result of a gateway task that lists the local service accounts on a Windows
 * resource. postProcessResult takes the task's input JSON and the work output and puts the org id
 * into a thread local. It writes a failure audit when workStatus is missing or false, then
 * separately, whenever the output has a serviceList, stores the listed accounts and their fetch
 * time. A result with workStatus false and a serviceList therefore gets both the audit and the
 * store. handleTaskExecutionError reuses the same failure audit, and the instance keeps no
 * per-task state.
 */
package com.adventnet.passtrix.appgateway.postprocessor.windows;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.fw.logging.Logger;
import com.adventnet.passtrix.utils.ServiceAccountReset;
import com.manageengine.appgateway.cli.components.probe.AgServerAPI;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.AGServerDetails;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.ArrayList;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONObject;

public class WindowsLocalServiceAccDiscoveryFallback implements AppgatewayTaskResult {
    
    private static final Logger LOGGER = Logger.getLogger(WindowsAccountDiscoveryFallback.class.getName());
    
    AGFallbackCommonService fallbackCommonService = new AGFallbackCommonService();
    
    /**
     * Writes one accounts-discovery audit row naming the gateway and the resource's IP. The
     * gateway and resource lookups run before the try, so an exception there reaches the caller,
     * while a failure in the audit write itself is only logged.
     */
    private void doFailedAudit(Long workId, Long gatewayId, JSONObject workDO, JSONObject resultDO) {
        
        Long resourceId = workDO.getLong("resourceId");
        String ipAddress = workDO.getString("ipAddress");
        Long taskAuditId = null;
        
        String gatewayName = ((AGServerDetails) AgServerAPI.getServerDetails(gatewayId).resultData()).serverName();
        String resourceName = PersistenceHandler.getResourceName(resourceId);
        // Uses exceptionName from the result when present, else a localized discover-failed
        // message for the resource name. The execution-error path builds a result holding only
        // "message", so it always gets the localized text.
        String errorMsg = resultDO.has("exceptionName") ? resultDO.getString("exceptionName") : I18NUserUtil.getI18NMsg("java.auditreason.discover_failed_appgateway", resourceName);
        try {
            PersistenceHandler.appgatewayResourceAudit(resourceName, I18NUserUtil.getMsg("java.AddAccountAction.NA"), workDO.getString("loginName"), ipAddress, AuditConstants.accountsDiscovery, "Unable to discover accounts for the resource using gateway " + gatewayName + ". Error in gateway is " + errorMsg, gatewayName, taskAuditId);
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

    /**
     * Stores the discovered accounts against the task's resourceId and accountId. Every exception
     * inside, including a non-object entry in serviceList that makes getJSONObject throw, is
     * logged here rather than passed to the caller.
     */
    private void enumarateAccounts(JSONArray serviceList, Long gatewayId, JSONObject workDO, JSONObject resultDO) throws Exception {
        try {
            Long resourceId = workDO.getLong("resourceId");
            String ipAddress = workDO.getString("ipAddress");
            Long taskAuditId = null;
            String gatewayName = ((AGServerDetails) AgServerAPI.getServerDetails(gatewayId).resultData()).serverName();
            String resourceName = PersistenceHandler.getResourceName(resourceId);
            // An empty list writes a "No Local service accounts available" audit and returns, so
            // nothing is stored and the fetched time is left unchanged.
            if (serviceList.isEmpty()) {
                PersistenceHandler.appgatewayResourceAudit(resourceName, I18NUserUtil.getMsg("java.AddAccountAction.NA"), workDO.getString("loginName"), ipAddress, AuditConstants.accountsDiscovery, "No Local service accounts available", gatewayName, taskAuditId);
                return;
            }
                ArrayList list = new ArrayList<>();
                for(int i=0; i<serviceList.length(); i++) {
                   list.add(serviceList.getJSONObject(i));
                }
                ServiceAccountReset.storeLocalServiceAccountList(list, workDO.getLong("resourceId"), workDO.getLong("accountId"), true);
                // Runs only after the store returns without throwing, so the fetched time never
                // moves when the store fails.
                ServiceAccountReset.updateLocalServiceAccountsFetchedTime(workDO.getLong("accountId"));
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

    @Override
    public void handleTaskExecutionError(AgTaskDataObject agTaskDataObject) {
        // Only the task state's message goes into the result, so doFailedAudit has no
        // exceptionName to use.
        JSONObject resultDO = new JSONObject();
        resultDO.put("message", agTaskDataObject.state().getMessage());

        doFailedAudit(agTaskDataObject.taskId(), agTaskDataObject.appGatewayServerId(), agTaskDataObject.taskJson(), resultDO);
    }

    @Override
    public void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {
    }

    @Override
    public void postProcessResult(AgTaskResultDO agTaskResultDO) {
        LOGGER.log(Level.INFO, ">>>handling postprocess job in WindowsAccountDiscoveryFallback!!!");
        JSONObject resultDO = agTaskResultDO.workOutputData();
        JSONObject inputDO = agTaskResultDO.taskJson();
        // optString yields an empty string when orgId is absent, so processing goes on without an
        // org id.
        fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
        // There is no early return after this audit, so a failed run that still sends a
        // serviceList stores it too.
        if (!resultDO.has("workStatus") || !resultDO.getBoolean("workStatus")) {
            doFailedAudit(agTaskResultDO.taskId(), agTaskResultDO.appGatewayServerId(), agTaskResultDO.taskJson(), resultDO);
        }
        if (resultDO.has("serviceList")) {
            try {
                JSONArray serviceList = resultDO.getJSONArray("serviceList");
                LOGGER.log(Level.FINEST, "Result of the command : {0}" + serviceList);
                enumarateAccounts(serviceList, agTaskResultDO.appGatewayServerId(), agTaskResultDO.taskJson(), resultDO);
            } catch (Exception e) {
                // Exceptions from enumarateAccounts itself are already logged inside it; anything
                // thrown here, such as serviceList not being an array, is rethrown unchecked.
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public String taskTypeName() {
        return "LocalServiceAccountDiscoveryWindows";
    }
}
