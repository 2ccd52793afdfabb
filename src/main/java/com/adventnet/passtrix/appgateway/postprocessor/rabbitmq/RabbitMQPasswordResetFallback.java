/*
 * Turns the gateway's outcome for a password reset task into either a stored password update or an
 * audit entry. The entry points copy the gateway server id, the task JSON and, for results, the
 * work output JSON into instance fields. They put the task's orgId into the service's thread-local
 * before calling a private helper that reads those fields. A completed reset leads to
 * updatePassword, a reported error to an error audit carrying the gateway's raw exception text,
 * and anything else to a failed audit.
 */
package com.adventnet.passtrix.appgateway.postprocessor.rabbitmq;

import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.fw.logging.Logger;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.logging.Level;

import org.json.JSONObject;

public class RabbitMQPasswordResetFallback implements AppgatewayTaskResult {
	private static final Logger LOGGER = Logger.getLogger(RabbitMQPasswordResetFallback.class.getName());
	/**
	 * Overwritten by each entry point; the helpers use whatever the last call stored.
	 */
	private Long gatewayId;
	JSONObject inputDO;
	JSONObject resultDO;
	AGFallbackCommonService agFallbackCommonService = new AGFallbackCommonService();

	/**
	 * Exceptions from setting the org id are caught and logged only at FINEST.
	 */
	@Override
	public void handleTaskExecutionError(AgTaskDataObject agTaskDataObject) {
		gatewayId = agTaskDataObject.appGatewayServerId();
		inputDO = agTaskDataObject.taskJson();
		try {
			agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
			addFailedAudit();
		} catch (Exception e) {
			LOGGER.log(Level.FINEST, e.getMessage());
		}
	}
	/**
	 * There is no try, so an exception from setOrgIdInThreadLocal propagates; audit failures are
	 * still logged inside addFailedAudit.
	 */
	@Override
	public void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {
		LOGGER.log(Level.INFO, "handling subtask error post process fallback for linux");
		gatewayId = agTaskDataObject.appGatewayServerId();
		inputDO = agTaskDataObject.taskJson();
		agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
		addFailedAudit();
	}

	/**
	 * isResetDone is checked before isErrorOrException, so a done reset is applied even if the
	 * error flag is also set. A missing or non-boolean flag makes getBoolean throw JSONException,
	 * which the catch logs without writing any audit.
	 */
	@Override
	public synchronized void postProcessResult(AgTaskResultDO agTaskResultDO) {
		LOGGER.log(Level.INFO, "handling postprocess job in RabbitMQ PasswordResetfallback");
		inputDO = agTaskResultDO.taskJson();
		resultDO = agTaskResultDO.workOutputData();
		gatewayId = agTaskResultDO.appGatewayServerId();
		try {
			agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
			// The helpers read the shared fields, so the dispatch stays under this instance's
			// lock.
			synchronized(this){
				if (resultDO.getBoolean("isResetDone")) {
					updatePassword();
				} else if (resultDO.getBoolean("isErrorOrException")) {
					addErrorAudit();
				} else {
					addFailedAudit();
				}
			}
		} catch (Exception exception) {
			LOGGER.log(Level.INFO,"Failed obtaining postprocess result...");
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}

	}

	private void addFailedAudit() {
		try {
			agFallbackCommonService.addFailedAudit(inputDO,taskTypeName(), gatewayId);
		} catch (Exception exception) {
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}

	/**
	 * The raw exceptionName goes to the audit unchanged, or "Unknown Exception" when it is absent.
	 */
	private void addErrorAudit() {
		String exceptionMsg = resultDO.has("exceptionName") ? resultDO.getString("exceptionName") : "Unknown Exception";
		
		try {
			LOGGER.log(Level.FINE,"[RabbitMQPasswordResetFallback]|[RabbitMQ] : " + exceptionMsg);
			agFallbackCommonService.addErrorAudit(inputDO,taskTypeName(), gatewayId, exceptionMsg);
			} catch (Exception exception) {
				// The prefix only marks the log line, because the audit was not written.
				exceptionMsg="[RabbitMQPasswordResetFallback]|[RabbitMQ][Gateway message] : "+exceptionMsg;
				LOGGER.log(Level.INFO, exceptionMsg);
				LOGGER.log(Level.INFO, exception.getMessage());
				LOGGER.log(Level.FINEST, exception.getMessage(), exception);
			}
	}

	/**
	 * If the update fails, the task is audited as failed, so a done reset whose update fails still
	 * leaves an entry.
	 */
	private void updatePassword() {
		try {
			LOGGER.log(Level.INFO,"updating Password for RabbitMQ password resets through Appgateway...");
			agFallbackCommonService.updatePassword(inputDO,taskTypeName(),gatewayId);
		} catch (Exception exception) {
			LOGGER.log(Level.INFO,"Failed updating Password for RabbitMQpassword resets...");
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
			addFailedAudit();
		}
	}
	
	@Override
	public String taskTypeName() {
		return "PasswordResetRabbitMQ";
	}

}
