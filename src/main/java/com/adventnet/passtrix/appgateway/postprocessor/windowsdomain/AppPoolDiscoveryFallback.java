/*
 * Handles the gateway's result for app-pool account discovery: it audits failed runs, parses the
 * discovered pool list out of the command output string, stores the account-to-pool mapping with a
 * fetched time, and audits the outcome. postProcessResult first audits a failure when workStatus
 * is absent or false and then, separately, processes resultStr when it is present, so one result
 * can yield both a failure audit and discovery entries. handleTaskExecutionError reuses the
 * failure audit when the task could not run at all.
 */
package com.adventnet.passtrix.appgateway.postprocessor.windowsdomain;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.utils.ServiceAccountUtils;
import com.manageengine.appgateway.cli.components.probe.AgServerAPI;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.AGServerDetails;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;
import com.manageengine.appgateway.shared.utils.AppGatewayLogger;

import java.util.ArrayList;
import java.util.logging.Level;

import org.json.JSONObject;

public class AppPoolDiscoveryFallback implements AppgatewayTaskResult {

    private static final AppGatewayLogger LOGGER = AppGatewayLogger.getLogger(AppPoolDiscoveryFallback.class.getName());
    AGFallbackCommonService fallbackCommonService = new AGFallbackCommonService();

    /**
     * The user name falls back to loginUser when userName is empty or absent. The reason is the
     * gateway's exceptionName if present, else a localized discovery-failed message naming the
     * resource. The lookups before the try block throw to the caller.
     */
    private void doFailedAudit(Long workId, Long gatewayId, JSONObject workDO, JSONObject resultDO) {

        Long resourceId = workDO.getLong("resourceId");
        String ipAddress = workDO.getString("ipAddress");
        String accountName = workDO.getString("accountName");
        String userName = workDO.optString("userName").isEmpty() ? workDO.getString("loginUser") : workDO.getString("userName");
        String gatewayName = ((AGServerDetails) AgServerAPI.getServerDetails(gatewayId).resultData()).serverName();
        String resourceName = PersistenceHandler.getResourceName(resourceId);
        String errorMsg = resultDO.has("exceptionName") ? resultDO.getString("exceptionName") : I18NUserUtil.getI18NMsg("java.auditreason.discover_failed_appgateway", resourceName);

        try {
            PersistenceHandler.appgatewayResourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.accountsDiscovery, errorMsg, gatewayName);
        } catch (Exception exception) {
            LOGGER.exception(exception);
        }
    }

    /**
     * For example, resultStr "NA" writes the "no accounts" audit, leaves the list empty and so
     * also writes an audit with the raw "NA" text. Output containing the list-start marker is
     * parsed into pool names and audited as fetched. A non-empty list updates the mapping, and an
     * empty or null list audits the raw output.
     */
    private void enumarateAccounts(String resultStr, Long gatewayId, JSONObject workDO) throws Exception {
        try {
            String userName = workDO.optString("userName").isEmpty() ? workDO.getString("loginUser") : workDO.getString("userName");
            String resourceName = workDO.getString("resourceName");
            String accountName = workDO.getString("accountName");
            String dcResName = workDO.getString("dcResName");
            String domainName = workDO.getString("domainName");
            String ipAddress = workDO.getString("ipAddress");
            String gatewayName = ((AGServerDetails) AgServerAPI.getServerDetails(gatewayId).resultData()).serverName();

            if ("NA".equals(resultStr)) {
                PersistenceHandler.appgatewayResourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.accountsDiscovery, I18NUserUtil.getI18NMsg("java.application_gateway.fetch_appPool_accounts.no_accounts"), gatewayName);
            }
            ArrayList<String> appPoolList = new ArrayList<>();
            if (resultStr.contains("__PMP__LIST__START__")) {
                appPoolList = ServiceAccountUtils.getAppPoolList(resultStr);
                PersistenceHandler.appgatewayResourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.accountsDiscovery, I18NUserUtil.getI18NMsg("java.application_gateway.appPool_accounts.fetched_successfully", appPoolList), gatewayName);
            }
            // The null check covers getAppPoolList returning null as well as an empty parse.
            if(appPoolList != null && !appPoolList.isEmpty()) {
                ServiceAccountUtils.updateAppPoolAccountMapping(userName, resourceName, accountName, appPoolList, dcResName, domainName);
                // The fetched time is stored on the account named accountName under the resource
                // named dcResName, not under resourceName.
                Long resId = PersistenceHandler.getResourceId(dcResName, null);
                Long accId = PersistenceHandler.getAccountId(resId, accountName);
                ServiceAccountUtils.updateAppPoolFetchedTime(accId);
            }
            else {
            	PersistenceHandler.appgatewayResourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.accountsDiscovery, resultStr, gatewayName);
            }
        } catch (Exception exception) {
            LOGGER.exception(exception);
        }
    }

    /**
     * Wraps the task state's message in a result object and records the run as a failed discovery.
     */
    @Override
    public void handleTaskExecutionError(AgTaskDataObject agTaskDataObject) {
        JSONObject resultDO = new JSONObject();
        resultDO.put("message", agTaskDataObject.state().getMessage());
        doFailedAudit(agTaskDataObject.taskId(), agTaskDataObject.appGatewayServerId(), agTaskDataObject.taskJson(), resultDO);
    }

    @Override
    public void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {
        // Unused
    }

    @Override
    public String taskTypeName() {
        return "AppPoolAccountDiscovery";
    }

    @Override
    public void postProcessResult(AgTaskResultDO agTaskResultDO) {
        LOGGER.log(Level.INFO, ">>>handling postprocess job in AppPoolDiscoveryFallback!!!");
        JSONObject resultDO = agTaskResultDO.workOutputData();
        JSONObject inputDO = agTaskResultDO.taskJson();
        fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
        // A failure audit does not stop processing; resultStr is still handled below if present.
        if (!resultDO.has("workStatus") || !resultDO.getBoolean("workStatus")) {
            doFailedAudit(agTaskResultDO.taskId(), agTaskResultDO.appGatewayServerId(), agTaskResultDO.taskJson(), resultDO);
        }
        if (resultDO.has("resultStr")) {
            try {
                String resultStr = resultDO.getString("resultStr");
                LOGGER.info("Result of the command : " + resultStr);
                // enumarateAccounts catches its own exceptions, so this catch mainly covers
                // getString on a non-string resultStr.
                enumarateAccounts(resultStr, agTaskResultDO.appGatewayServerId(), agTaskResultDO.taskJson());
            } catch (Exception exception) {
                LOGGER.exception(exception, "Exception occurred while postprocessing result for Task " + taskTypeName());
            }
        }
    }
}
