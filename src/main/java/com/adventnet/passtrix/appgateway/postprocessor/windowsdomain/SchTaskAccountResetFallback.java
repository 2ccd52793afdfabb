/*
 * Records the outcome of a gateway password reset for accounts used by scheduled tasks. It follows
 * the same flow as the other reset processors: set the org id, load the audit fields in
 * setNamesForAudit, then branch on the gateway's flags. On success, updateResult converts the
 * nested task result map and passes it to ScheduledTaskUtil.populateResult. It then builds a
 * PasswordRotationDetails with the mail and user ids to notify and sends the associated-tasks
 * mail. The failure and error audits pass "N/A" in place of an audit constant. The instance fields
 * are shared between calls, so postProcessResult is synchronized.
 */
package com.adventnet.passtrix.appgateway.postprocessor.windowsdomain;

import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.remote.windows.WindowsDomainRemoteUtils;
import com.adventnet.passtrix.tasks.PasswordRotationDetails;
import com.adventnet.passtrix.utils.ScheduledTaskUtil;
import com.adventnet.passtrix.utils.ServiceAccountReset;
import com.adventnet.passtrix.utils.ServiceAccountUtils;
import com.manageengine.appgateway.cli.components.probe.AgServerAPI;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.AGServerDetails;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * This result processor for password reset of scheduled task accounts.
 *
 */
public class SchTaskAccountResetFallback implements AppgatewayTaskResult {

	private static final Logger LOGGER = Logger.getLogger(SchTaskAccountResetFallback.class.getName());
	/**
	 * Passed in the audit-type position by both addFailedAudit and addErrorAudit.
	 */
	private static final String NOTAPPLICABLE = "N/A";
	private Long gatewayId = 0L;
	private String resourceName;
	private String accountName;
	private String gatewayName;
	private Long resourceId;
	private String loginUser;
	private String ipAddress;
	boolean isServiceReset;
	/**
	 * Sets the org id in a thread-local for each result.
	 */
	AGFallbackCommonService fallbackCommonService = new AGFallbackCommonService();

	@Override
	public void handleTaskExecutionError(AgTaskDataObject agTaskDataObject) {
	}

	@Override
	public void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {
	}

	@Override
	public synchronized void postProcessResult(AgTaskResultDO agTaskResultDO) {
		LOGGER.log(Level.INFO, "obtaining preprocess result...");
		JSONObject inputDO = agTaskResultDO.taskJson();
		JSONObject resultDO = agTaskResultDO.workOutputData();
		gatewayId = agTaskResultDO.appGatewayServerId();
		// Sets the org id before any persistence lookup. A missing "orgId" gives an empty string.
		fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
		try {
			// A missing or non-boolean flag throws, and the catch below only logs it, so no audit
			// is written.
			Boolean isError = resultDO.getBoolean("isErrorOrException");
			boolean status = resultDO.getBoolean("isResetDone");
			Long accountId = getAccountId(inputDO);
			gatewayId = agTaskResultDO.appGatewayServerId();
			ipAddress = inputDO.getString("ipAddress");
			// Fills the fields that the audit helpers and updateResult use: accountName,
			// gatewayName and ipAddress.
			setNamesForAudit(accountId, inputDO);
			// The test looks for a top-level "taskResultMap" key. updateResult, however, reads the
			// map nested under result.taskResultMap, and only when a "result" key exists.
			if (status || resultDO.has("taskResultMap")) {
				updateResult(inputDO, resultDO);
				String resultStr = resultDO.optString("resultStr");
			} else if (isError) {
				String execp_message = resultDO.has("exceptionName") ? resultDO.getString("exceptionName") : "Unknown Exception";
				addErrorAudit(accountId, execp_message);
				String sTrace = resultDO.has("errorData") ? ("\n" + resultDO.getString("errorData")) : "";
				LOGGER.log(Level.FINE, "_PASS_RESET_{0}", new Object[]{accountName, execp_message});
			} else {
				addFailedAudit(accountId);
				status = false;
			}
		} catch (Exception exception) {
			LOGGER.log(Level.INFO, "Failed obtaining postprocess result...");
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}

	/**
	 * Any failed lookup here propagates to postProcessResult, which logs it and skips every audit.
	 */
	private void setNamesForAudit(Long accountId, JSONObject inputDO) throws Exception {
		LOGGER.log(Level.INFO, "retrieving necessary names for audit...");
		resourceId = ResourceUtils.getResourceIdFromAccountId(accountId);
		resourceName = PersistenceHandler.getResourceName(ResourceUtils.getResourceIdFromAccountId(accountId));
		accountName = PMPUtils.getAccountName(accountId);
		gatewayName = ((AGServerDetails) AgServerAPI.getServerDetails(gatewayId).resultData()).serverName();
		loginUser = inputDO.getString("loginUser");
		isServiceReset = ServiceAccountUtils.isResetServiceEnabled(accountId);
	}

	/**
	 * optLong returns 0 rather than throwing when the key is absent or not numeric.
	 */
	private Long getAccountId(JSONObject inputDO) {
		return inputDO.optLong("accountId");
	}

	/**
	 * Logs and swallows every exception, so a failed audit write never reaches the caller.
	 */
	private void addFailedAudit(Long accountId) {
		try {
			if (accountId == null) {
				throw new Exception("Unable to find accountId (resultData failure)");
			}
			// Uses a fixed reason text, not a localized message.
			PersistenceHandler.appgatewayResourceAudit(resourceName, accountName, loginUser, ipAddress, NOTAPPLICABLE, "No accounts found to Reset", gatewayName);
		} catch (Exception exception) {
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}

	/**
	 * Prefixes the gateway's exception name and writes it as the audit reason. Failures are logged
	 * with a class tag and not rethrown.
	 */
	private void addErrorAudit(Long accountId, String exceptionMsg) {
		try {
			if (null == accountId) {
				throw new Exception("Unable to find accountId (resultData error)");
			}
			exceptionMsg = "Exception occured in password verification (gateway) = " + exceptionMsg;
			LOGGER.log(Level.FINE, "[SchTaskAccountResetFallback]|[windowsDomain] : ", exceptionMsg);
			PersistenceHandler.appgatewayResourceAudit(resourceName, accountName, loginUser, ipAddress, NOTAPPLICABLE, exceptionMsg, gatewayName);
		} catch (Exception exception) {
			exceptionMsg = "[SchTaskAccountResetFallback]|[windowsDomain][Gateway message] : " + exceptionMsg;
			LOGGER.log(Level.INFO, exceptionMsg);
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}

	/**
	 * The getLong and getString reads are outside the try. A missing resourceId, accountId,
	 * loginUser or resourceName therefore throws to postProcessResult before anything is stored or
	 * mailed.
	 */
	private void updateResult(JSONObject inputDO, JSONObject resultDO) {
		Long resId = inputDO.getLong("resourceId");
		Long accountId = inputDO.getLong("accountId");
		String loginName = inputDO.getString("loginUser");
		String dcResourceName = inputDO.getString("resourceName");
		String mailIds = inputDO.optString("mailIds");
		String userIds = inputDO.optString("userIds");

		try {
			if (resultDO.has("result")) {
				// Example: {"result":{"taskResultMap":{...}}} has its inner map converted with
				// WindowsDomainRemoteUtils.toHashMap. That map is then stored with the ipAddress
				// and gatewayName fields set earlier.
				JSONObject taskResultJson = resultDO.getJSONObject("result").getJSONObject("taskResultMap");
				HashMap taskResultMap = WindowsDomainRemoteUtils.toHashMap(taskResultJson);
				ScheduledTaskUtil.populateResult(resId, taskResultMap, accountId, true, loginName, ipAddress, dcResourceName, false, gatewayName);
			}
			if (mailIds != null || userIds != null) {
				PasswordRotationDetails iPwdDetails = new PasswordRotationDetails();
				if (mailIds != null) {
					// Mail ids are parsed with the flag false and user ids with true. Each list is
					// set on the rotation details only when its input is present.
					ArrayList mailList = ServiceAccountUtils.getArrayListfromString(mailIds, false);
					iPwdDetails.setUserMailIds(mailList);
				}
				if (userIds != null) {
					ArrayList userList = ServiceAccountUtils.getArrayListfromString(userIds, true);
					iPwdDetails.setUserIdsToNotify(userList);
				}
				// Uses the accountName field from setNamesForAudit, not a value from the input
				// JSON.
				iPwdDetails.addSchTaskDetails(dcResourceName, accountName);
				ServiceAccountReset.sendAssociatedSchTasksMail(iPwdDetails, dcResourceName, accountName);
			}
		} catch (Exception e) {
			LOGGER.log(Level.FINEST, "Exception occured", e.getMessage());
		}
	}

	/**
	 * Names the task type this processor handles.
	 */
	@Override
	public String taskTypeName() {
		return "SchTasksPasswordReset";
	}

}
