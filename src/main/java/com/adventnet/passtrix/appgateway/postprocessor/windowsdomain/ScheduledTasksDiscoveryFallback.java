/*
 * Takes a gateway's scheduled-task discovery output and stores the task names it found, auditing
 * each outcome. postProcessResult sets the org id and writes a failure audit when "workStatus" is
 * missing or false. Separately, it reads the "result" string, or audits a failure again when that
 * key is absent. enumarateAccounts splits the result into task names, stores them, audits either
 * success or no new tasks, and then updates the account's fetched time. All data is held in local
 * variables, so nothing is shared between calls.
 */
package com.adventnet.passtrix.appgateway.postprocessor.windowsdomain;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.utils.ScheduledTaskUtil;
import com.manageengine.appgateway.cli.components.probe.AgServerAPI;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.AGServerDetails;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;
import com.manageengine.appgateway.shared.utils.AppGatewayLogger;

import java.util.ArrayList;
import java.util.logging.Level;

import org.json.JSONObject;

/**
 * This result processor for scheduled tasks discovery via the gateway.
 *
 */
public class ScheduledTasksDiscoveryFallback implements AppgatewayTaskResult {

	private static final AppGatewayLogger LOGGER = AppGatewayLogger.getLogger(ScheduledTasksDiscoveryFallback.class.getName());
	AGFallbackCommonService fallbackCommonService = new AGFallbackCommonService();

	/**
	 * The resource, user and gateway lookups happen before the try, so their exceptions reach the
	 * caller. Only the audit write is guarded. The user is taken from "userName", or from
	 * "loginUser" when that key is absent.
	 */
	private void doFailedAudit(Long workId, Long gatewayId, JSONObject workDO, JSONObject resultDO) {

		Long resourceId = workDO.getLong("resourceId");
		String ipAddress = workDO.getString("ipAddress");
		String accountName = workDO.getString("accountName");
		String userName = !workDO.has("userName") ? workDO.getString("loginUser") : workDO.getString("userName");
		String gatewayName = ((AGServerDetails) AgServerAPI.getServerDetails(gatewayId).resultData()).serverName();

		String resourceName = PersistenceHandler.getResourceName(resourceId);
		// Without "exceptionName", the reason is a localized discovery-failed message that names
		// the resource.
		String errorMsg = resultDO.has("exceptionName") ? resultDO.getString("exceptionName") : I18NUserUtil.getI18NMsg("java.auditreason.discover_failed_appgateway", resourceName);
		try {
			PersistenceHandler.appgatewayResourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.accountsDiscovery, errorMsg, gatewayName);
		} catch (Exception exception) {
			LOGGER.exception(exception);
		}
	}

	/**
	 * Example: result "TaskA\nTaskB" yields [TaskA, TaskB], which is stored and audited with "
	 * [TaskA, TaskB]" appended to the success message. Every exception is caught and logged here.
	 */
	private void enumarateAccounts(final String result, Long gatewayId, JSONObject workDO) throws Exception {
		try {
			String resourceName = workDO.getString("resourceName");
			String accountName = workDO.getString("accountName");
			String dcResName = workDO.getString("dcResName");
			Long accountId = workDO.getLong("accountId");
			String ipAddress = workDO.getString("ipAddress");
			String userName = workDO.getString("userName");
			String gatewayName = ((AGServerDetails) AgServerAPI.getServerDetails(gatewayId).resultData()).serverName();
			ArrayList<String> schTasksList = new ArrayList<>();
			if (result != null) {
				// String.split drops trailing empty strings, so "A\n" gives ["A"]. Blank lines in
				// the middle remain as empty entries.
				String[] resultArray = result.split("\n");
				// An empty result string splits to [""]. This check keeps that entry out of the
				// list, which leads to the no-new-tasks audit.
				if (resultArray != null && !("".equals(result))) {
					for (int i = 0; i < resultArray.length; i++) {
						schTasksList.add(resultArray[i]);
					}
				}
			}
			if (!schTasksList.isEmpty()) {
				ScheduledTaskUtil.storeScheduledTasks(resourceName, accountName, dcResName, schTasksList);
				PersistenceHandler.appgatewayResourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.accountsDiscovery, I18NUserUtil.getI18NMsg("java.application_gateway.scheduled_tasks.fetched_successfully") + " " + schTasksList, gatewayName);
			}else{
				PersistenceHandler.appgatewayResourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.accountsDiscovery, I18NUserUtil.getI18NMsg("java.application_gateway.scheduled_tasks.no_new_tasks") + " ", gatewayName);	
			}
			// Runs whether or not any tasks were found.
			ScheduledTaskUtil.updateScheduledTasksFetchedTime(accountId);
		} catch (Exception exception) {
			LOGGER.exception(exception);
		}
	}

	@Override
	public void handleTaskExecutionError(AgTaskDataObject agTaskDataObject) {
		// doFailedAudit reads only "exceptionName", so the audit uses the localized default reason
		// and the state message here is not shown.
		JSONObject resultDO = new JSONObject();
		resultDO.put("message", agTaskDataObject.state().getMessage());
		//failed/error cases
		doFailedAudit(agTaskDataObject.taskId(), agTaskDataObject.appGatewayServerId(), agTaskDataObject.taskJson(), resultDO);
	}

	@Override
	public void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {
	}

	@Override
	public void postProcessResult(AgTaskResultDO agTaskResultDO) {
		LOGGER.log(Level.INFO, ">>>handling postprocess job in ScheduledTasksDiscoveryFallback!!!");
		JSONObject resultDO = agTaskResultDO.workOutputData();
		JSONObject inputDO = agTaskResultDO.taskJson();

		// An absent "orgId" gives an empty string.
		fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
		//failed/error cases
		if (!(resultDO.has("workStatus")) || !resultDO.getBoolean("workStatus")) {
			doFailedAudit(agTaskResultDO.taskId(), agTaskResultDO.appGatewayServerId(), agTaskResultDO.taskJson(), resultDO);
		}
		if (resultDO.has("result")) {
			try {				
				// getString throws when "result" is not a string. The catch below logs this
				// together with the task type.
				String resultStr = resultDO.getString("result");
				LOGGER.info("Result of the command : " + resultStr);
				enumarateAccounts(resultStr, agTaskResultDO.appGatewayServerId(), agTaskResultDO.taskJson());
			} catch (Exception exception) {
				LOGGER.exception(exception, "Exception occurred while postprocessing result for Task " + taskTypeName());
			}
		} else {
			doFailedAudit(agTaskResultDO.taskId(), agTaskResultDO.appGatewayServerId(), agTaskResultDO.taskJson(), resultDO);
		}
	}

	@Override
	public String taskTypeName() {
		// Names the task type this processor handles.
		return "ScheduledTasksAccountDiscovery";
	}
}
