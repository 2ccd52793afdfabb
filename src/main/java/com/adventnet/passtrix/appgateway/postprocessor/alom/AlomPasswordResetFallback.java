/*
 * Turns the gateway's outcome for an Alom password reset task into either a password update or an
 * audit entry, all through AGFallbackCommonService. Each entry point first stores the task JSON,
 * the gateway id and, for results, the work output in instance fields. It then puts the task's
 * orgId into a thread local before any helper runs. postProcessResult chooses a helper from the
 * result flags, while both error entry points go straight to a failed audit.
 */
package com.adventnet.passtrix.appgateway.postprocessor.alom;

import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AlomPasswordResetFallback implements AppgatewayTaskResult {
	private static final Logger LOGGER = Logger.getLogger(AlomPasswordResetFallback.class.getName());
	/**
	 * Each entry point sets these fields and the private helpers read them, so a helper sees the
	 * task the last entry point stored.
	 */
	private Long gatewayId;
	JSONObject inputDO;
	JSONObject resultDO;
	AGFallbackCommonService agFallbackCommonService = new AGFallbackCommonService();
	/**
	 * Called when the task itself could not run, so there is no work output: resultDO is left
	 * untouched and only a failed audit is written.
	 */
	@Override
	public void handleTaskExecutionError(final AgTaskDataObject agTaskDataObject) {
		this.gatewayId = agTaskDataObject.appGatewayServerId();
		this.inputDO = agTaskDataObject.taskJson();
		try {
			agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
			addFailedAudit();
		} catch (final Exception e) {
			LOGGER.log(Level.FINEST, e.getMessage());
		}
	}

	/**
	 * Has the same effect as handleTaskExecutionError, except that an exception from reading orgId
	 * or setting the thread local is not caught here and reaches the caller.
	 */
	@Override
	public void handleSubTaskErrorPostProcess(final AgTaskDataObject agTaskDataObject) {
		LOGGER.log(Level.INFO, "handling subtask error post process fallback for linux");
		this.gatewayId = agTaskDataObject.appGatewayServerId();
		this.inputDO = agTaskDataObject.taskJson();
		agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
		addFailedAudit();
	}

	@Override
	public synchronized void postProcessResult(final AgTaskResultDO agTaskResultDO) {
		LOGGER.log(Level.INFO, "handling postprocess job in Alom PasswordResetfallback");
		this.inputDO = agTaskResultDO.taskJson();
		this.resultDO = agTaskResultDO.workOutputData();
		this.gatewayId = agTaskResultDO.appGatewayServerId();
		try {
			agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
			synchronized (this) {
				// isResetDone is tested before isErrorOrException, so a result with both set to
				// true counts as a reset. getBoolean throws on an absent key, which ends in the
				// catch below with no audit. For example
				// {"isResetDone":false,"isErrorOrException":false} reaches addFailedAudit.
				if (this.resultDO.getBoolean("isResetDone")) {
					updatePassword();
				} else if (this.resultDO.getBoolean("isErrorOrException")) {
					addErrorAudit();
				} else {
					addFailedAudit();
				}
			}
		} catch (final Exception exception) {
			LOGGER.log(Level.INFO, "Failed obtaining postprocess result...");
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}

	private void addFailedAudit() {
		try {
			agFallbackCommonService.addFailedAudit(this.inputDO, taskTypeName(), this.gatewayId);
		} catch (final Exception exception) {
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}

	private void addErrorAudit() {
		String exceptionMsg = "";
		// For {"isErrorOrException":true} with no exceptionName, the audit records "Unknown
		// Exception".
		if (this.resultDO.has("exceptionName")) {
			exceptionMsg = this.resultDO.getString("exceptionName");
		} else {
			exceptionMsg = "Unknown Exception";
		}
		try {
			LOGGER.log(Level.FINE, "[AlomPasswordResetFallback]|[Alom] : ", exceptionMsg);
			agFallbackCommonService.addErrorAudit(this.inputDO, taskTypeName(), this.gatewayId, exceptionMsg);
		} catch (final Exception exception) {
			// The prefixed text goes only to the log, because the audit call that would have
			// stored it has already thrown.
			exceptionMsg = "[AlomPasswordResetFallback]|[Alom][Gateway message] : "+exceptionMsg;
			LOGGER.log(Level.INFO, exceptionMsg);
			LOGGER.log(Level.FINEST, exception.getMessage());
		}
	}

	private void updatePassword() {
		try {
			LOGGER.log(Level.INFO, "updating Password for Alom password resets through Appgateway...");
			// Failures are logged and audited as failed here and never rethrown to postProcessResult.
			agFallbackCommonService.updatePassword(this.inputDO, taskTypeName(), this.gatewayId);
		} catch (final Exception exception) {
			LOGGER.log(Level.INFO, "Failed updating Password for AlomPassword resets...");
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
			addFailedAudit();
		}
	}

	/**
	 * Passed as the task-type argument to every audit and update call in this class.
	 */
	@Override
	public String taskTypeName() {
		return "AlomPasswordReset";
	}
}
