/*
 * Handles the outcome of an HP ProCurve password-reset task from the app gateway. After a
 * successful reset it asks AGFallbackCommonService to update the stored password; otherwise it
 * writes an error audit or a failed audit. Each entry point stores the gateway id and task JSON
 * (and, for results, the output JSON) in fields and passes the task's orgId to the common service.
 * It then calls a private helper that reads those fields and tags the call with taskTypeName. If
 * the password update throws, a failed audit is written instead, so a reset reported as done can
 * still be audited as failed.
 */
package com.adventnet.passtrix.appgateway.postprocessor.hpprocurve;

import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.fw.logging.Logger;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.logging.Level;

import org.json.JSONObject;

public class HpprocurvePasswordResetFallback implements AppgatewayTaskResult {

private static final Logger LOGGER = Logger.getLogger(HpprocurvePasswordResetFallback.class.getName());
	
/**
 * Has no initial value; each entry point sets it from the task object before any helper passes it
 * on.
 */
private Long gatewayId;
JSONObject inputDO;
JSONObject resultDO;
AGFallbackCommonService agFallbackCommonService = new AGFallbackCommonService();
	
	@Override
	public void handleTaskExecutionError(AgTaskDataObject agTaskDataObject){
		gatewayId = agTaskDataObject.appGatewayServerId();
		inputDO = agTaskDataObject.taskJson();
		try{
			agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
			addFailedAudit();
		}catch(Exception e){
			// Any failure in the orgId step or the audit is logged at FINEST and not rethrown.
			LOGGER.log(Level.FINEST,e.getMessage());			
		}
	}	

	@Override
	public void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {
		LOGGER.log(Level.INFO, "handling subtask error post process fallback for linux");
		gatewayId = agTaskDataObject.appGatewayServerId();
		inputDO = agTaskDataObject.taskJson();
		// Not wrapped in a try, so an exception here reaches the caller and skips the failed
		// audit; addFailedAudit handles its own errors.
		agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
		addFailedAudit();
	}

	/*****
	 * 
	 * This function is called with the Task result; it updates the password or audits the failure
	 * 
	 */
	@Override
	public synchronized void postProcessResult(AgTaskResultDO agTaskResultDO) {
		LOGGER.log(Level.INFO, "handling postprocess job in Hpprocurve PasswordResetfallback");
		inputDO = agTaskResultDO.taskJson();
		resultDO = agTaskResultDO.workOutputData();
		gatewayId = agTaskResultDO.appGatewayServerId();
		 try{
			 // A null task JSON fails here with a NullPointerException, which the catch below
			 // logs.
			 agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
			synchronized (this) {
			// isResetDone is checked first, so true means a password update even if
			// isErrorOrException is also true. false/true gives an error audit, and false/false
			// gives a failed audit. A missing or non-boolean flag throws JSONException into the
			// catch, and then neither an update nor an audit happens.
			if(resultDO.getBoolean("isResetDone")){		//password reset has succeeded
				updatePassword();
			}
			else if(resultDO.getBoolean("isErrorOrException")){	//password reset has failed and the error is controlled
				addErrorAudit();
			}
			else{
				addFailedAudit();	//password reset is failed, uncontrolled
			}
			}
		 }catch(Exception exception)
		{
			// In this path nothing is audited; the failure exists only in the log.
			LOGGER.log(Level.INFO, "Failed obtaining postprocess result...");	//failed to get the password reset result
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(),exception);
		}
	}

	private void addFailedAudit() {
		try{
			agFallbackCommonService.addFailedAudit(inputDO, taskTypeName(), gatewayId);
		}catch(Exception exception)
		{
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(),exception);
		}		
	}

	private void addErrorAudit() {
		// Relies on resultDO from postProcessResult; output without exceptionName is audited as
		// "Unknown Exception".
		String exceptionMsg = resultDO.has("exceptionName") ? resultDO.getString("exceptionName") : "Unknown Exception";
		try{
			LOGGER.log(Level.FINE, "[HpprocurvePasswordResetFallback]|[Hpprocurve] : " + exceptionMsg);
			agFallbackCommonService.addErrorAudit(inputDO, taskTypeName(), gatewayId, exceptionMsg);
		}
		catch(Exception exception)
		{
			// The prefix is added only for the log; the error audit itself is not retried.
			exceptionMsg = "[HpprocurvePasswordResetFallback]|[Hpprocurve][Gateway message] : " + exceptionMsg;
			LOGGER.log(Level.INFO, exceptionMsg);
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(),exception);
		}
	}

	private void updatePassword() {
		try{
			LOGGER.log(Level.INFO, "updating Password for Hpprocurve password resets through Appgateway...");
			agFallbackCommonService.updatePassword(inputDO, taskTypeName(), gatewayId);
		}
		catch(Exception exception)
		{
			LOGGER.log(Level.INFO, "Failed updating Password for Hpprocurve"
					+ "Password resets...");	//failed to update the password
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(),exception);
			// Falls back to a failed audit so a reset whose password could not be stored is still
			// recorded; addFailedAudit catches its own errors, so nothing escapes this method.
			addFailedAudit();
		}
	}

	public String taskTypeName(){
		// Sent as the task type on all three common-service calls here: updatePassword,
		// addErrorAudit and addFailedAudit.
		return "HPProcurvePasswordReset";
	}
}
