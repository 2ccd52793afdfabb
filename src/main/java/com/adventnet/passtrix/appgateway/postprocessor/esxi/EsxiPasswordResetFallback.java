/*
 * Handles the outcome of an ESXi password reset run through the app gateway, either storing the
 * new password or writing an error or failed audit through AGFallbackCommonService. Each entry
 * method first copies the task JSON, the gateway id and, for results, the worker output into
 * instance fields, then sets the org id in a thread local before any helper runs. The helpers read
 * those fields rather than taking arguments. A completed reset leads to a password update, which
 * itself falls back to a failed audit if the update throws.
 */
package com.adventnet.passtrix.appgateway.postprocessor.esxi;

import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.fw.logging.Logger;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.logging.Level;

import org.json.JSONObject;

public class EsxiPasswordResetFallback implements AppgatewayTaskResult
{
	private static final Logger LOGGER = Logger.getLogger(EsxiPasswordResetFallback.class.getName());
	
	/**
	 * Null until the first entry call, then replaced by the gateway id of each task handled.
	 */
	private Long gatewayId;
	
	JSONObject inputDO;
	
	JSONObject resultDO;

	AGFallbackCommonService agFallbackCommonService = new AGFallbackCommonService();
	
	public void handleTaskExecutionError(AgTaskDataObject taskDataObject)
	{
		this.gatewayId = taskDataObject.appGatewayServerId();
		this.inputDO = taskDataObject.taskJson();
		
		try
		{
			agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
			addFailedAudit();
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.FINEST,ex.getMessage());
		}
		
	}
	
	public void handleSubTaskErrorPostProcess(AgTaskDataObject taskDataObject)
	{
		LOGGER.log(Level.INFO, "handling subtask error post process fallback for linux");
		this.gatewayId = taskDataObject.appGatewayServerId();
		inputDO = taskDataObject.taskJson();
		agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
		addFailedAudit();
	}
	
	public synchronized void postProcessResult(AgTaskResultDO taskResultDO)
	{
		LOGGER.log(Level.INFO, "handling postprocess job in Esxi PasswordResetfallback");
		inputDO = taskResultDO.taskJson();
		resultDO = taskResultDO.workOutputData();
		gatewayId = taskResultDO.appGatewayServerId();

		try
		{
			agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
			
			synchronized (this) 
			{
				// Order matters: isResetDone is read first, so isErrorOrException is only read
				// when no reset happened. For example, isResetDone false with isErrorOrException
				// true writes an error audit, and both false writes a failed audit. getBoolean
				// throws if a key is missing, which lands in the catch below, and no audit is
				// written.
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
	
	private void addFailedAudit() 
	{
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
	
	private void addErrorAudit() 
	{
		String exceptionMsg = "Unknown Exception";
		
		// When the worker output names no exception, the audit still gets the message "Unknown
		// Exception".
		if(resultDO.has("exceptionName")) {exceptionMsg = resultDO.getString("exceptionName");}
		
		try 
		{
			LOGGER.log(Level.FINE, "[EsxiPasswordResetFallback]|[Esxi] : "+exceptionMsg );
			agFallbackCommonService.addErrorAudit(inputDO, taskTypeName() , gatewayId, exceptionMsg);
		}
		catch (Exception e)
		{
			// The prefix is added only for the log line, since the audit call has already failed
			// at this point.
			exceptionMsg="[EsxiPasswordResetFallback]|[Esxi][Gateway message] : "+exceptionMsg;
			LOGGER.log(Level.INFO, exceptionMsg );
			LOGGER.log(Level.INFO, e.getMessage() );
			LOGGER.log(Level.FINEST, e.getMessage(), e );
		}
	}
	
	private void updatePassword() 
	{
		try
		{
			LOGGER.log(Level.INFO, "updating Password for Esxi password resets through Appgateway...");
			agFallbackCommonService.updatePassword(inputDO, taskTypeName(), gatewayId);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.INFO, "Failed updating Password for Esxipassword resets...");
			LOGGER.log(Level.INFO, e.getMessage() );
			LOGGER.log(Level.FINEST, e.getMessage(), e );
			// A failed password store is still recorded, as a failed audit for the same task.
			addFailedAudit();
		}
	}

	@Override
	public String taskTypeName() 
	{
		// Passed as the task type to the failed audit, error audit and password update calls in
		// this class.
		return "PasswordResetEsxi";
	}
}
