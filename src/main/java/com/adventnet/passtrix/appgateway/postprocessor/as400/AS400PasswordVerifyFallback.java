/*
 * Records the gateway's outcome for an AS400 password verification task as a success, error or
 * failed audit through AGFallbackCommonService. Each entry point stores the task JSON, the gateway
 * id and, for results, the work output in instance fields, then sets the orgId in a thread local.
 * It sets status before calling a helper, because the helpers pass status to the service. All
 * three entry points are synchronized on the instance, so a call's stored fields and status stay
 * in place until its audit call returns.
 */
package com.adventnet.passtrix.appgateway.postprocessor.as400;

import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.fw.logging.Logger;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.logging.Level;

import org.json.JSONObject;

public class AS400PasswordVerifyFallback implements AppgatewayTaskResult {
	private static final Logger LOGGER = Logger.getLogger(AS400PasswordVerifyFallback.class.getName());
	/**
	 * Holds 0 only until the first entry point stores the server id.
	 */
	private Long gatewayId = 0l;
	/**
	 * Every verify audit call takes this as an argument, so each branch assigns it before calling
	 * its helper.
	 */
	private int status;
	JSONObject inputDO;
	JSONObject resultDO;
	AGFallbackCommonService agFallbackCommonService = new AGFallbackCommonService();

	/**
	 * With no work output there is nothing to verify, so the task is recorded as a failed
	 * verification with status 2.
	 */
	@Override
	public synchronized void handleTaskExecutionError(AgTaskDataObject agTaskDataObject) {
		this.gatewayId = agTaskDataObject.appGatewayServerId();
		this.inputDO = agTaskDataObject.taskJson();
		try {
			agFallbackCommonService.setOrgIdInThreadLocal(this.inputDO.optString("orgId"));
			this.status = 2;
			addFailedAudit();
		} catch (Exception e) {
			LOGGER.log(Level.FINEST, e.getMessage());
		}
	}

	/**
	 * An exception from reading orgId or setting the thread local is not caught here and reaches
	 * the caller; exceptions from the audit itself are caught inside addFailedAudit.
	 */
	@Override
	public synchronized void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {
		LOGGER.log(Level.INFO, "handling subtask error post process fallback for linux");
		this.gatewayId = agTaskDataObject.appGatewayServerId();
		this.inputDO = agTaskDataObject.taskJson();
		agFallbackCommonService.setOrgIdInThreadLocal(this.inputDO.optString("orgId"));
		this.status = 2;
		addFailedAudit();
	}

	@Override
	public synchronized void postProcessResult(AgTaskResultDO agTaskResultDO) {
		try {
			LOGGER.log(Level.INFO, "handling postprocess job in As400PasswordVerifyFallback");
			this.inputDO = agTaskResultDO.taskJson();
			this.resultDO = agTaskResultDO.workOutputData();
			this.gatewayId = agTaskResultDO.appGatewayServerId();
			agFallbackCommonService.setOrgIdInThreadLocal(this.inputDO.optString("orgId"));
			// syncStatus decides first, so syncStatus 1 means success regardless of
			// isErrorOrException. For example {"syncStatus":2,"isErrorOrException":true} leads to
			// addErrorAudit with status 2. A missing key makes getInt or getBoolean throw into the
			// catch below, and no audit is written.
			synchronized (this) {
				// status 1 marks a verified password, 2 a failed verification
				if (1 == this.resultDO.getInt("syncStatus")) {
					this.status = 1;
					addSuccessAudit();
				} else if (this.resultDO.getBoolean("isErrorOrException")) {
					this.status = 2;
					addErrorAudit();
				} else {
					this.status = 2;
					addFailedAudit();
				}
			}
		} catch (Exception exception) {
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}

	private void addFailedAudit() {
		try {
			// This call carries no task type name, only the task JSON, the gateway id and status.
			agFallbackCommonService.addVerifyFailedAudit(this.inputDO, this.gatewayId, this.status);
		} catch (Exception exception) {
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}

	private void addErrorAudit() {
		String exceptionMsg = this.resultDO.has("exceptionName") ? this.resultDO.getString("exceptionName"): "Unknown Exception";
		try {
			LOGGER.log(Level.FINE, "[AS400PasswordVerifyFallback]|[AS400] : " + exceptionMsg);
			agFallbackCommonService.addVerifyErrorAudit(this.inputDO, exceptionMsg, this.gatewayId,this.status);
		} catch (Exception exception) {
			// The prefixed text only reaches the log, and the error audit is not attempted again.
			exceptionMsg = "[AS400PasswordVerifyFallback]|[AS400][Gateway message] : " + exceptionMsg;
			LOGGER.log(Level.INFO, exceptionMsg);
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}

	private void addSuccessAudit() {
		try {
			// Reached only after postProcessResult has set status to 1, which is passed here
			// together with taskTypeName().
			agFallbackCommonService.verifySuccessAudit(this.inputDO, taskTypeName(), this.gatewayId,this.status);
		} catch (Exception exception) {
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}

	@Override
	public String taskTypeName() {
		return "AS400PasswordVerify";
	}

}
