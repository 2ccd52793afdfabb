package com.adventnet.passtrix.appgateway.postprocessor.hpilo;

import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.fw.logging.Logger;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.logging.Level;

import org.json.JSONObject;

// This class handles the task result as well as the sub task and Task level errors of a password reset.
public class HpiloPasswordResetFallback implements AppgatewayTaskResult {

private static final Logger LOGGER = Logger.getLogger(HpiloPasswordResetFallback.class.getName());
	
/**
 * The private helpers read these fields instead of taking arguments, so every entry point assigns
 * them before auditing.
 */
private Long gatewayId;
JSONObject inputDO;
JSONObject resultDO;
AGFallbackCommonService agFallbackCommonService = new AGFallbackCommonService();
	
	/*****
	 * 
	 * This function is called when task fails
	 * 
	 */
	@Override
	public void handleTaskExecutionError(AgTaskDataObject agTaskDataObject){
		gatewayId = agTaskDataObject.appGatewayServerId();
		inputDO = agTaskDataObject.taskJson();
		try{
			// The org id is set before any audit call. optString does not throw when orgId is
			// missing.
			agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
			addFailedAudit();
		}catch(Exception e){
			// Logged only at FINEST and not rethrown.
			LOGGER.log(Level.FINEST,e.getMessage());			
		}
	}	
	/******
	 * 
	 * This function is called when a subtask fails
	 * 
	 */
	@Override
	public void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {
		LOGGER.log(Level.INFO, "handling subtask error post process fallback for linux");
		gatewayId = agTaskDataObject.appGatewayServerId();
		inputDO = agTaskDataObject.taskJson();
		// There is no catch here, so an exception from this call reaches the caller and no audit
		// is added.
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
		LOGGER.log(Level.INFO, "handling postprocess job in Hpilo PasswordResetfallback");
		inputDO = agTaskResultDO.taskJson();
		resultDO = agTaskResultDO.workOutputData();
		gatewayId = agTaskResultDO.appGatewayServerId();
		 try{
			 agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
			synchronized (this) {
			// getBoolean throws if isResetDone is missing or not a boolean. The catch below then
			// logs it, and nothing is audited or updated. isErrorOrException is read only when the
			// reset was not done.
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
		String exceptionMsg = resultDO.has("exceptionName") ? resultDO.getString("exceptionName") : "Unknown Exception";
		try{
			LOGGER.log(Level.FINE, "[HpiloPasswordResetFallback]|[Hpilo] : " + exceptionMsg);
			agFallbackCommonService.addErrorAudit(inputDO, taskTypeName(), gatewayId, exceptionMsg);
		}
		catch(Exception exception)
		{
			// This tagged message is only logged; the audit call above was given the bare name.
			exceptionMsg = "[HpiloPasswordResetFallback]|[Hpilo][Gateway message] : " + exceptionMsg;
			LOGGER.log(Level.INFO, exceptionMsg);
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(),exception);
		}
	}

	private void updatePassword() {
		try{
			LOGGER.log(Level.INFO, "updating Password for Hpilo password resets through Appgateway...");
			agFallbackCommonService.updatePassword(inputDO, taskTypeName(), gatewayId);
		}
		catch(Exception exception)
		{
			LOGGER.log(Level.INFO, "Failed updating Password for Hpilo"
					+ "password resets...");	//failed to update the password
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(),exception);
			addFailedAudit();
		}
	}

	/**
	 * Passed as the task type to every audit and update call in this class.
	 */
	public String taskTypeName(){
		return "HpiloPasswordReset";
	}
}
