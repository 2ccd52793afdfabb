/*
 * Records the outcome of a custom CLI password reset that ran through an app gateway. Each entry
 * point stores the gateway id, task JSON and output JSON in fields and sets the org id on the
 * thread. A private helper then reads those fields to write a success, error or failed record
 * through the shared fallback service. Exceptions are logged and never reach the caller.
 */
package com.adventnet.passtrix.appgateway.postprocessor.cli;

import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.fw.logging.Logger;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.logging.Level;

import org.json.JSONObject;

public class CustomCliPasswordResetFallback implements AppgatewayTaskResult {

	private static final Logger LOGGER = Logger.getLogger(CustomCliPasswordResetFallback.class.getName());
	
	/**
	 * Input, output and gateway id are fields rather than parameters, so each entry point must
	 * assign them before calling a helper; the synchronized entry points keep two concurrent calls
	 * from overwriting each other's values.
	 */
	JSONObject inputDO;
	
	JSONObject resultDO;
	
	private Long gatewayId;
	
	AGFallbackCommonService fallbackCommonService = new AGFallbackCommonService();
	
	@Override
	public synchronized void handleTaskExecutionError(AgTaskDataObject agTaskDataObject) {
		
		gatewayId = agTaskDataObject.appGatewayServerId();
		
		inputDO = agTaskDataObject.taskJson();

		
		try {
			
			// The org id is set on the thread before any audit call; optString gives an empty
			// string when the task JSON has no orgId key.
			fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
			
			addFailedAudit();
			
		} catch (Exception e) {
		    
		    LOGGER.log(Level.FINEST, e.getMessage());
		}
		
		
	}

	@Override
	public void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {
		
		
	}

	@Override
	public synchronized void postProcessResult(AgTaskResultDO agTaskResultDO) {
		
		
		try {
			
			gatewayId = agTaskResultDO.appGatewayServerId();
			
			inputDO = agTaskResultDO.taskJson();
			
			resultDO = agTaskResultDO.workOutputData();
			
			fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
			
			synchronized (this) {
				
			    // Checks run in order, so a true resetStatus wins even if isErrorOrException is
			    // also true. getBoolean throws on a missing key, so a result with resetStatus
			    // false and no isErrorOrException key is only logged and gets no audit.
			    if (resultDO.getBoolean("resetStatus")) {
					
			        addSuccessAudit();
					
				} else if (resultDO.getBoolean("isErrorOrException")) {
					
				    addErrorAudit();
					
				} else {
					
				    addFailedAudit();
				}
			}
			
		} catch (Exception exception) {
			
		    LOGGER.log(Level.INFO, exception.getMessage());
		    LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
		
		
		
	}
	
	private void addSuccessAudit() {
		
		try {
		    // If storing the new password fails, the reset is recorded as failed instead of
		    // successful.
		    fallbackCommonService.updatePassword(inputDO, taskTypeName(), gatewayId);
		}catch (Exception exception) {
		    
		    LOGGER.log(Level.INFO, exception.getMessage());
		    LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		    addFailedAudit();
		}
	}
	
	private void addErrorAudit() {
		
		String exceptionMessage = "";
		
		try {
			
			// A missing exceptionName makes getString throw before the audit call, so no error
			// record is written and the catch logs an empty gateway message.
			exceptionMessage = resultDO.getString("exceptionName");
			exceptionMessage = "Exception occurred in password reset (gateway) = " + exceptionMessage;
			
			LOGGER.log(Level.FINE, "[CustomCliPasswordResetFallback]|[CustomCli] : "+ exceptionMessage);
			fallbackCommonService.addErrorAudit(inputDO, taskTypeName(), gatewayId, exceptionMessage);
		}catch (Exception exception) {
			
			exceptionMessage = "[CustomCliPasswordResetFallback]|[CustomCli][Gateway message] : "+ exceptionMessage;
			LOGGER.log(Level.INFO, exceptionMessage);
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}

    private void addFailedAudit() {
		
        try {
            fallbackCommonService.addFailedAudit(inputDO, taskTypeName(), gatewayId);
			
        }catch (Exception exception) {
			
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }
	
	@Override
	public String taskTypeName() {
		
	    // Passed as the task type to every audit call on the shared service.
	    return "PasswordResetCustomCli";
	}

}
