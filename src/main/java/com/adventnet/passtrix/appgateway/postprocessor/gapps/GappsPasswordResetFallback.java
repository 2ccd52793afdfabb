/*
 * Handles the result of a Google Apps password reset run through the app gateway, either storing
 * the new password or writing an error or failed audit through AGFallbackCommonService. Each entry
 * method loads the task JSON, the gateway id and, for results, the worker output into fields. It
 * then sets the org id thread local before calling a helper that reads those fields. Execution and
 * subtask errors both end in a failed audit, while a result picks its path from the isResetDone
 * and isErrorOrException flags in that order.
 */
package com.adventnet.passtrix.appgateway.postprocessor.gapps;

import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.fw.logging.Logger;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.logging.Level;

import org.json.JSONObject;

public class GappsPasswordResetFallback implements AppgatewayTaskResult 
{

	private static final Logger LOGGER = Logger.getLogger(GappsPasswordResetFallback.class.getName());
	
	private Long gatewayId;
	
	JSONObject inputDO;
	
	JSONObject resultDO;
	
	AGFallbackCommonService agFallbackCommonService = new AGFallbackCommonService();
	
	public synchronized void handleTaskExecutionError(AgTaskDataObject taskDataObject) {
		
		this.gatewayId = taskDataObject.appGatewayServerId();
		this.inputDO = taskDataObject.taskJson();
		try
		{
			agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
			// An execution error carries no worker output, so only the failed audit applies and
			// resultDO is not touched.
			addFailedAudit();
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.FINEST,ex.getMessage());
		}

	}

	public synchronized void handleSubTaskErrorPostProcess(AgTaskDataObject taskDataObject) {
		LOGGER.log(Level.INFO, "handling subtask error post process fallback for linux");
		this.gatewayId = taskDataObject.appGatewayServerId();
		inputDO = taskDataObject.taskJson();
		// This call is not inside a try, so an exception from setting the org id reaches the
		// caller and no audit is written.
		agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
		addFailedAudit();

	}

	public synchronized void postProcessResult(AgTaskResultDO taskResultDO) 
	{
		LOGGER.log(Level.INFO, "handling postprocess job in Gapps PasswordResetfallback");
		inputDO = taskResultDO.taskJson();
		resultDO = taskResultDO.workOutputData();
		gatewayId = taskResultDO.appGatewayServerId();
		try
		{
			agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
			synchronized (this) 
			{
				// A completed reset skips both failure checks. Output with isResetDone false and
				// isErrorOrException false ends in a failed audit.
				if(resultDO.getBoolean("isResetDone"))
				{
					// update password after reset
					updatePassword();
				}
				else if(resultDO.getBoolean("isErrorOrException"))
				{
					// add error audit
					addErrorAudit();
				}
				else
				{
					// add failed audit
					addFailedAudit();
				}

			}
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.INFO, "Failed obtaining postprocess result...");
			LOGGER.log(Level.INFO, ex.getMessage() );
			LOGGER.log(Level.FINEST, ex.getMessage(), ex );
		}		
	}

	private void addFailedAudit() {
		try 
		{
			agFallbackCommonService.addFailedAudit(inputDO, taskTypeName(), gatewayId);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.INFO, e.getMessage() );
			LOGGER.log(Level.FINEST, e.getMessage(), e );
		}

	}

	private void addErrorAudit() {

		String exceptionMsg = "Unknown Exception";
		
		// The exception name from the worker output becomes the audit message; otherwise "Unknown
		// Exception" is used.
		if(resultDO.has("exceptionName")) {exceptionMsg = resultDO.getString("exceptionName");}
		
		try 
		{
			LOGGER.log(Level.FINE, "[GappsPasswordResetFallback]|[Gapps] : "+exceptionMsg );
			agFallbackCommonService.addErrorAudit(inputDO, taskTypeName(), gatewayId, exceptionMsg);
		}
		catch (Exception e)
		{
			exceptionMsg="[GappsPasswordResetFallback]|[Gapps][Gateway message] : "+exceptionMsg;
			LOGGER.log(Level.INFO, exceptionMsg );
			LOGGER.log(Level.INFO, e.getMessage() );
			LOGGER.log(Level.FINEST, e.getMessage(), e );
		}

	}

	private void updatePassword() {


		try
		{
			LOGGER.log(Level.INFO, "updating Password for Gapps password resets through Appgateway...");
			agFallbackCommonService.updatePassword(inputDO, taskTypeName(), gatewayId);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.INFO, "Failed updating Password for Gappspassword resets...");
			LOGGER.log(Level.INFO, e.getMessage() );
			LOGGER.log(Level.FINEST, e.getMessage(), e );
			// If storing the new password throws, the reset is recorded as a failed audit instead
			// of going unrecorded.
			addFailedAudit();
		}

	}

	@Override
	public String taskTypeName() {
		// This string is the task type given to the failed audit, error audit and password update
		// calls of this class.
		return "PasswordVerifyGapps";
	}

}
