/*
 * Records the outcome of an HP ProCurve password-verify task from the app gateway as a success,
 * error or failed audit through AGFallbackCommonService. Every entry point copies the gateway id
 * and task JSON (and, for results, the output JSON) into fields, hands the task's orgId to the
 * common service, and sets status to 1 or 2. It then calls a private audit helper that reads those
 * fields instead of taking arguments. Synchronizing each entry point keeps one call's fields in
 * place until its audit is written.
 */
package com.adventnet.passtrix.appgateway.postprocessor.hpprocurve;

import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.fw.logging.Logger;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.logging.Level;

import org.json.JSONObject;

// This class handles the task result as well as the sub task and Task level errors of a password verify.
public class HpproCurvePasswordVerifyFallback implements AppgatewayTaskResult {

	private static final Logger LOGGER = Logger.getLogger(HpproCurvePasswordVerifyFallback.class.getName());
	
	/**
	 * Overwritten from the task object on every entry point, so the 0 start value is never sent by
	 * the shown paths.
	 */
	private Long gatewayId = 0L;
	/**
	 * The audit helpers read this field directly, so each caller assigns it just before calling
	 * one of them.
	 */
	private int status;	//syncstatus: 1 synced, 2 failed
	
	JSONObject inputDO;
	JSONObject resultDO;
	AGFallbackCommonService fallbackCommonService = new AGFallbackCommonService();
	
	/***********
	 *  
	 * Used to handle Task-level errors.
	 * 
	 */
	@Override
	public synchronized void handleTaskExecutionError(AgTaskDataObject agTaskDataObject) {
		gatewayId = agTaskDataObject.appGatewayServerId();
		inputDO = agTaskDataObject.taskJson();
		try{
			fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
			status = 2;
			addFailedAudit();
		}catch(Exception e){
			// Failures in the orgId step or the audit are logged at FINEST and go no further, so a
			// task-level error never throws to the caller.
			LOGGER.log(Level.FINEST,e.getMessage());			
		}
	}
	
	/******
	 * 
	 *  Handles subtask errors
	 * 
	 */
	public synchronized void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {
		LOGGER.log(Level.INFO, "handling subtask error post process fallback for linux");
		gatewayId = agTaskDataObject.appGatewayServerId();
		inputDO = agTaskDataObject.taskJson();
		// There is no try here, so an exception from this call propagates to the caller and skips
		// the failed audit below.
		fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
		status = 2;
		addFailedAudit();
	}
	
	/********
	 * 
	 * Processes the Task results
	 * 
	 */
	@Override
	public synchronized void postProcessResult(AgTaskResultDO agTaskResultDO) {
		 try{
			LOGGER.log(Level.INFO, "handling postprocess job in HpprocurvePasswordVerifyFallback");
			inputDO = agTaskResultDO.taskJson();
			resultDO = agTaskResultDO.workOutputData();
			gatewayId = agTaskResultDO.appGatewayServerId();
			fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
			synchronized (this) {
			   // Order decides the audit: syncStatus 1 gives status 1 and a success audit even if
			   // an error flag is set. Otherwise isErrorOrException true gives an error audit, and
			   // false gives a failed audit, both with status 2. A missing syncStatus, or a
			   // missing isErrorOrException when syncStatus is not 1, throws JSONException into
			   // the catch below, and nothing is audited.
			   if(1 == resultDO.getInt("syncStatus")){
				   status = 1;
				   addSuccessAudit();
			   }
			   else if(resultDO.getBoolean("isErrorOrException"))
			   {
				   status = 2;
				   addErrorAudit();
			   }
			   else
			   {
				   status = 2;
				   addFailedAudit();
			   }
			}
		 }catch(Exception exception)
			{
			// Reached on malformed output or a null task JSON; the result is only logged.
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(),exception);
		}		
	}
	
	private void addFailedAudit()
	{
		try{
			// No task type name is sent with a failed verify, only the input, the gateway and the
			// status.
			fallbackCommonService.addVerifyFailedAudit(inputDO, gatewayId, status);
		}catch(Exception exception)
		{
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(),exception);
		}		
	}
	
	private void addErrorAudit() {
		// Only postProcessResult sets resultDO before calling here; "Unknown Exception" is used
		// when the output has no exceptionName key.
		String exceptionMsg = resultDO.has("exceptionName") ? resultDO.getString("exceptionName") : "Unknown Exception";
		try{
			LOGGER.log(Level.FINE, "[HpProcurvePasswordVerifyFallback]|[HpProcurve] : " + exceptionMsg);
			fallbackCommonService.addVerifyErrorAudit(inputDO, exceptionMsg, gatewayId, status);	
		}
		catch(Exception exception)
		{
			// The prefix only marks the log line; no second audit is tried.
			exceptionMsg = "[HpProcurvePasswordVerifyFallback]|[HpProcurve][Gateway message] : " + exceptionMsg;
			LOGGER.log(Level.INFO, exceptionMsg);
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(),exception);
		}
	}
	
	private void addSuccessAudit() {
		try{
			fallbackCommonService.verifySuccessAudit(inputDO, taskTypeName(), gatewayId, status);
		}
		catch(Exception exception)
		{
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(),exception);
		}
	}
	
	public String taskTypeName(){
		// Sent only with the success audit.
		return "HPprocurvePasswordVerify";
	}
}
