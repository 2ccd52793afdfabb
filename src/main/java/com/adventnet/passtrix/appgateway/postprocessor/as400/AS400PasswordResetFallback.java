/*
 * Turns the gateway's outcome for an AS400 password reset task into either a password update or an
 * audit entry through AGFallbackCommonService. Each entry point stores the task JSON, the gateway
 * id and, for results, the work output in instance fields. It then sets the task's orgId in a
 * thread local, and only after that does a private helper run on those fields. A result is sorted
 * by its flags into a password update, an error audit or a failed audit. Execution and subtask
 * errors always lead to a failed audit.
 */
package com.adventnet.passtrix.appgateway.postprocessor.as400;

import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AS400PasswordResetFallback implements AppgatewayTaskResult {
	private static final Logger LOGGER = Logger.getLogger(AS400PasswordResetFallback.class.getName());
	/**
	 * This and the JSON fields are overwritten by each entry point and read by the helpers, so
	 * helpers act on the task the last entry point stored.
	 */
	private Long gatewayId;
	JSONObject inputDO;
	JSONObject resultDO;
	AGFallbackCommonService agFallbackCommonService = new AGFallbackCommonService();

	/**
	 * The task never produced output, so only the task JSON and gateway id are stored, and a
	 * failed audit is recorded.
	 */
	@Override
	public void handleTaskExecutionError(AgTaskDataObject agTaskDataObject) {
		this.gatewayId = agTaskDataObject.appGatewayServerId();
		this.inputDO = agTaskDataObject.taskJson();
		try {
			agFallbackCommonService.setOrgIdInThreadLocal(this.inputDO.optString("orgId"));
			addFailedAudit();
		} catch (Exception e) {
			LOGGER.log(Level.FINEST, e.getMessage());
		}
	}

	/**
	 * Unlike handleTaskExecutionError, there is no catch here, so an exception while setting the
	 * orgId thread local reaches the caller.
	 */
	@Override
	public void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {
		LOGGER.log(Level.INFO, "handling subtask error post process fallback for linux");
		this.gatewayId = agTaskDataObject.appGatewayServerId();
		this.inputDO = agTaskDataObject.taskJson();
		agFallbackCommonService.setOrgIdInThreadLocal(this.inputDO.optString("orgId"));
		addFailedAudit();
	}

	@Override
	public synchronized void postProcessResult(AgTaskResultDO agTaskResultDO) {
		LOGGER.log(Level.INFO, "handling postprocess job in AS400 PasswordResetfallback");
		this.inputDO = agTaskResultDO.taskJson();
		this.resultDO = agTaskResultDO.workOutputData();
		this.gatewayId = agTaskResultDO.appGatewayServerId();
		try {
			agFallbackCommonService.setOrgIdInThreadLocal(this.inputDO.optString("orgId"));
			// The order of checks matters: a true isResetDone wins over isErrorOrException. A
			// missing key makes getBoolean throw, which skips every audit and lands in the catch.
			// For example {"isResetDone":false,"isErrorOrException":true,"exceptionName":"X"}
			// audits "X" as an error.
			synchronized (this) {
				if (this.resultDO.getBoolean("isResetDone")) {
					updatePassword();
				} else if (this.resultDO.getBoolean("isErrorOrException")) {
					addErrorAudit();
				} else {
					addFailedAudit();
				}
			}
		} catch (Exception exception) {
			LOGGER.log(Level.INFO, "Failed obtaining postprocess result...");
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}

	private void addFailedAudit() {
		try {
			agFallbackCommonService.addFailedAudit(this.inputDO, taskTypeName(), this.gatewayId);
		} catch (Exception exception) {
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}

	private void addErrorAudit() {
		// A result without exceptionName is audited with the fixed text "Unknown Exception".
		String exceptionMsg = this.resultDO.has("exceptionName") ? this.resultDO.getString("exceptionName"):"Unknown Exception";
		try {
			LOGGER.log(Level.FINE, "[AS400PasswordResetFallback]|[AS400] : ", exceptionMsg);
			agFallbackCommonService.addErrorAudit(this.inputDO, taskTypeName(), this.gatewayId, exceptionMsg);
		} catch (Exception exception) {
			// The prefix goes only into the log line, since the audit call that would have stored
			// the message has already thrown.
			exceptionMsg = "[AS400PasswordResetFallback]|[AS400][Gateway message] : " + exceptionMsg;
			LOGGER.log(Level.INFO, exceptionMsg);
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}

	private void updatePassword() {
		try {
			LOGGER.log(Level.INFO, "updating Password for AS400 password resets through Appgateway...");
			// Failures are logged and audited as failed, and the caller never sees them.
			agFallbackCommonService.updatePassword(this.inputDO, taskTypeName(), this.gatewayId);
		} catch (Exception exception) {
			LOGGER.log(Level.INFO, "Failed updating Password for AS400Password resets...");
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
			addFailedAudit();
		}
	}

	/**
	 * The task-type label that this class passes to every common-service audit and update call.
	 */
	@Override
	public String taskTypeName() {
		return "AS400PasswordReset";
	}
}
