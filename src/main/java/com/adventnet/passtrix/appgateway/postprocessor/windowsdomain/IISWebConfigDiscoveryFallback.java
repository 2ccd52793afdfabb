/*
 * Handles the gateway's result for IIS web configuration discovery: it audits failed runs, audits
 * an empty fetch response, and hands the task input and full output to
 * FetchIISWebsite.postIISWebConfigAction for further processing. postProcessResult audits a
 * failure when workStatus is absent or false and still processes outputResponseFetch whenever that
 * key exists, so both paths can run for one result. handleTaskExecutionError records a failed
 * discovery when the task could not run.
 */
package com.adventnet.passtrix.appgateway.postprocessor.windowsdomain;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.client.action.FetchIISWebsite;
import com.manageengine.appgateway.cli.components.probe.AgServerAPI;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.AGServerDetails;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;
import com.manageengine.appgateway.shared.utils.AppGatewayLogger;

import java.util.logging.Level;

import org.json.JSONObject;

public class IISWebConfigDiscoveryFallback implements AppgatewayTaskResult {

    private static final AppGatewayLogger LOGGER = AppGatewayLogger.getLogger(IISWebConfigDiscoveryFallback.class.getName());
    AGFallbackCommonService fallbackCommonService = new AGFallbackCommonService();
    /**
     * The user name falls back to loginUser when userName is empty or absent. The reason is
     * exceptionName if present, else a localized message naming the resource. The lookups before
     * the try block throw to the caller.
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
     * Unlike doFailedAudit, resource and account names come from stored records found by
     * resourceId and accountId. Any exception, including a missing key, is logged and not
     * rethrown.
     */
    private void enumarateAccounts(JSONObject resultDO, Long gatewayId, JSONObject workDO) throws Exception {
        try {
            Long memberResId = workDO.getLong("resourceId");
            Long accountId = workDO.getLong("accountId");
            String loginUser = workDO.getString("loginUser");
            String ipAddress = workDO.getString("ipAddress");
            String resourceName = PersistenceHandler.getResourceName(memberResId);
            String accountName = PMPUtils.getAccountName(accountId);
            String gatewayName = ((AGServerDetails) AgServerAPI.getServerDetails(gatewayId).resultData()).serverName();

            String resultStr = resultDO.optString("outputResponseFetch");
            // An empty response is audited as "no websites", but the action below still runs with
            // the same data.
            if("".equals(resultStr)) {
                PersistenceHandler.appgatewayResourceAudit(resourceName, accountName, loginUser, ipAddress, AuditConstants.accountsDiscovery, I18NUserUtil.getI18NMsg("java.application_gateway.fetch_iis_webConfig.no_websites"), gatewayName);
            }
            FetchIISWebsite.postIISWebConfigAction(workDO,resultDO);
        } catch (Exception exception) {
            LOGGER.exception(exception);
        }
    }

    @Override
    public void handleTaskExecutionError(AgTaskDataObject agTaskDataObject) {
        // Wraps the task state's message in a result object and audits it as a failed discovery.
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
        return "IISWebConfigAccountDiscovery";
    }

    @Override
    public void postProcessResult(AgTaskResultDO agTaskResultDO) {
        LOGGER.log(Level.INFO, ">>>handling postprocess job in IISWebConfigDiscoveryFallback!!!");
        JSONObject resultDO = agTaskResultDO.workOutputData();
        JSONObject inputDO = agTaskResultDO.taskJson();
        fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
        if (!resultDO.has("workStatus") || !resultDO.getBoolean("workStatus")) {
            doFailedAudit(agTaskResultDO.taskId(), agTaskResultDO.appGatewayServerId(), agTaskResultDO.taskJson(), resultDO);
        }
        // Only the key's presence is tested, so an empty response still reaches enumarateAccounts,
        // where it is audited as no websites.
        if (resultDO.has("outputResponseFetch")) {
            try {
                String resultStr = resultDO.optString("outputResponseFetch");
                LOGGER.info("Result of the command : " + resultStr);
                enumarateAccounts(resultDO, agTaskResultDO.appGatewayServerId(), agTaskResultDO.taskJson());
            } catch (Exception exception) {
                LOGGER.exception(exception, "Exception occurred while postprocessing result for Task " + taskTypeName());
            }
        }
    }
}
