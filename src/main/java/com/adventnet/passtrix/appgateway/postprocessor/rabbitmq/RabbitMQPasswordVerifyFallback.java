/*
 * Records the outcome of a password verification task as a success, error or failed audit. It
 * passes a status of 1 for a verified result and 2 for any failure. Each entry point stores the
 * gateway server id, the task JSON and, for results, the work output JSON in instance fields. It
 * sets the task's orgId in the service's thread-local before a private helper reads those fields.
 * status must be set before a helper runs, since every helper forwards it.
 */
package com.adventnet.passtrix.appgateway.postprocessor.rabbitmq;

import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class RabbitMQPasswordVerifyFallback implements AppgatewayTaskResult {

	private static final Logger LOGGER=Logger.getLogger(RabbitMQPasswordVerifyFallback.class.getName());
	/**
	 * Stays 0 until an entry point supplies the gateway id.
	 */
	private Long gatewayId=0L;
	/**
	 * 1 after a verified result and 2 after any failure.
	 */
	private int status;
	JSONObject inputDO;
	JSONObject resultDO;
	AGFallbackCommonService fallbackCommonService = new AGFallbackCommonService();

	@Override
	public synchronized void handleTaskExecutionError(AgTaskDataObject agTaskDataObject) {
		gatewayId = agTaskDataObject.appGatewayServerId();
		inputDO = agTaskDataObject.taskJson();
		try {
			status = 2;
			fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
			addFailedAudit();
		} catch (Exception e) {
			LOGGER.log(Level.FINEST, e.getMessage());
		}

	}
	/**
	 * status is set before the audit so the failed entry carries 2. There is no try, so an org id
	 * failure propagates to the caller.
	 */
	@Override
	public synchronized void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {
		LOGGER.log(Level.INFO, "handling subtask error post process fallback for linux");
		status = 2;
		gatewayId = agTaskDataObject.appGatewayServerId();
		inputDO = agTaskDataObject.taskJson();
		fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
		addFailedAudit();
	}
	/**
	 * This is not a synchronized method, so the field writes sit inside the block to keep them and
	 * the dispatch under one lock. For example, syncStatus 1 gives status 1 and a success audit
	 * whatever isErrorOrException holds. Otherwise the flag chooses between the error and failed
	 * audits, and a missing key throws JSONException into the catch with no audit.
	 */
	@Override
	public void postProcessResult(AgTaskResultDO agTaskResultDO) {
		try{
			LOGGER.log(Level.INFO, "handling postprocess job in RabbitMQPasswordVerifyFallback" );
			synchronized(this){
				inputDO = agTaskResultDO.taskJson();
				resultDO = agTaskResultDO.workOutputData();
				gatewayId = agTaskResultDO.appGatewayServerId();
				fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
				if(1==resultDO.getInt("syncStatus")){
					status=1;
					addSuccessAudit();
				}else if(resultDO.getBoolean("isErrorOrException")){
					status=2;
					addErrorAudit();
				}else{
					status=2;
					addFailedAudit();
				}
			}
		}
		catch(Exception exception){
			LOGGER.log(Level.INFO , exception.getMessage());
			LOGGER.log(Level.FINEST , exception.getMessage() , exception);
		}
	}
	private void addFailedAudit() {
		try {
			fallbackCommonService.addVerifyFailedAudit(inputDO,gatewayId,status);
		} catch (Exception exception) {
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}

	/**
	 * The raw exceptionName, or "Unknown Exception" when it is absent, is audited as is with
	 * status 2.
	 */
	private void addErrorAudit() {
		String exceptionMsg = resultDO.has("exceptionName") ? resultDO.getString("exceptionName") : "Unknown Exception";

		try{
			LOGGER.log(Level.FINE,"[RabbitMQPasswordVerifyFallback]|[RabbitMQ] : " , exceptionMsg);
			fallbackCommonService.addVerifyErrorAudit(inputDO,exceptionMsg,gatewayId,status);
		}catch(Exception exception){
			exceptionMsg="[RabbitMQPasswordVerifyFallback]|[RabbitMQ][Gateway message] : "+exceptionMsg;
			LOGGER.log(Level.INFO,exceptionMsg);
			LOGGER.log(Level.INFO , exception.getMessage());
			LOGGER.log(Level.FINEST , exception.getMessage() , exception);
		}
	}

	/**
	 * Reached only after syncStatus 1, so status is 1 here.
	 */
	private void addSuccessAudit() {
		try {
			fallbackCommonService.verifySuccessAudit(inputDO,taskTypeName(),gatewayId,status);
		} catch (Exception exception) {
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}

	@Override
	public String taskTypeName() {
		return "PasswordVerifyRabbitMQ";
	}

}
