/*
 * Records the gateway's outcome for an Alom password verification task as a success, error or
 * failed audit through AGFallbackCommonService. Each entry point stores the task JSON, the gateway
 * id and, for results, the work output in instance fields, and sets the orgId in a thread local.
 * It sets status before calling a helper, since every helper passes status on. All three entry
 * points are synchronized on the instance, so the fields one call stores are not replaced by
 * another call before its audit runs.
 */
package com.adventnet.passtrix.appgateway.postprocessor.alom;

import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.fw.logging.Logger;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.logging.Level;

import org.json.JSONObject;

public class AlomPasswordVerifyFallback implements AppgatewayTaskResult {
	private static final Logger LOGGER = Logger.getLogger(AlomPasswordVerifyFallback.class.getName());
	/**
	 * Starts at 0 and is replaced by the server id in every entry point before any helper reads
	 * it.
	 */
	private Long gatewayId = 0L;
	/**
	 * Set just before each helper call, because the verify audit methods take it as an argument.
	 */
	private int status;
	JSONObject inputDO;
	JSONObject resultDO;
	AGFallbackCommonService fallbackCommonService = new AGFallbackCommonService();

	/**
	 * With no work output, the verification counts as failed: status becomes 2 and a failed audit
	 * is written.
	 */
	@Override
	public synchronized void handleTaskExecutionError(final AgTaskDataObject agTaskDataObject) {
		this.gatewayId = agTaskDataObject.appGatewayServerId();
		this.inputDO = agTaskDataObject.taskJson();
		try {
			fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
			this.status = 2;
			addFailedAudit();
		} catch (final Exception e) {
			LOGGER.log(Level.FINEST, e.getMessage());
		}
	}

	/**
	 * An exception from reading orgId or setting the thread local is not caught here and reaches
	 * the caller. Audit failures are still swallowed inside addFailedAudit.
	 */
	@Override
	public synchronized void handleSubTaskErrorPostProcess(final AgTaskDataObject agTaskDataObject) {
		LOGGER.log(Level.INFO, "handling subtask error post process fallback for linux");
		this.gatewayId = agTaskDataObject.appGatewayServerId();
		this.inputDO = agTaskDataObject.taskJson();
		fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
		this.status = 2;
		addFailedAudit();
	}

	@Override
	public synchronized void postProcessResult(final AgTaskResultDO agTaskResultDO) {
		try {
			LOGGER.log(Level.INFO, "handling postprocess job in AlomPasswordVerifyFallback");
			this.inputDO = agTaskResultDO.taskJson();
			this.resultDO = agTaskResultDO.workOutputData();
			this.gatewayId = agTaskResultDO.appGatewayServerId();
			fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
			// syncStatus is read first, so a result with syncStatus 1 is a success even when
			// isErrorOrException is true. For example {"syncStatus":0,"isErrorOrException":false}
			// gives status 2 and addFailedAudit. If syncStatus is missing, or isErrorOrException
			// is missing when syncStatus is not 1, the call throws into the catch below and no
			// audit is written.
			synchronized (this) {
				// status 1 marks a verified password, 2 a failed verification
				if (1 == this.resultDO.getInt("syncStatus")){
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
		} catch (final Exception exception) {
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}

	private void addFailedAudit() {
		try {
			// No task type name goes to this call; the service gets only the task JSON, the
			// gateway id and status.
			fallbackCommonService.addVerifyFailedAudit(this.inputDO, this.gatewayId, this.status);
		} catch (final Exception exception) {
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}

	private void addErrorAudit() {
		String exceptionMsg = this.resultDO.has("exceptionName") ? this.resultDO.getString("exceptionName"): "Unknown Exception";
		try {
			LOGGER.log(Level.FINE, "[AlomPasswordVerifyFallback]|[Alom] : " + exceptionMsg);
			fallbackCommonService.addVerifyErrorAudit(this.inputDO, exceptionMsg, this.gatewayId,this.status);
		} catch (final Exception exception) {
			// The prefixed text is only logged, and the failed audit call is not retried.
			exceptionMsg = "[AlomPasswordVerifyFallback]|[Alom][Gateway message] : " + exceptionMsg;
			LOGGER.log(Level.INFO, exceptionMsg);
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}

	private void addSuccessAudit() {
		try {
			// Passes status 1, set by postProcessResult just before this call, along with
			// taskTypeName().
			fallbackCommonService.verifySuccessAudit(this.inputDO, taskTypeName(), this.gatewayId,this.status);
		} catch (final Exception exception) {
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}

	@Override
	public String taskTypeName() {
		return "AlomPasswordVerify";
	}

}
