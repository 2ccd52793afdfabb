/*
 * Records the outcome of an ESXi password verification run through the app gateway as a success,
 * error or failed audit through AGFallbackCommonService. Entry methods store the task JSON,
 * gateway id and worker output in fields and set the org id thread local. They then assign the
 * status field before calling a helper, because each helper passes that field on to its audit.
 * Status 1 goes with the success audit and 2 with every other outcome.
 */
package com.adventnet.passtrix.appgateway.postprocessor.esxi;

import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.fw.logging.Logger;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.logging.Level;

import org.json.JSONObject;

public class EsxiPasswordVerifyFallback implements AppgatewayTaskResult 
{
	private static final Logger LOGGER = Logger.getLogger(EsxiPasswordVerifyFallback.class.getName());
	
	/**
	 * Starts at 0 and is replaced by the gateway id of each task handled.
	 */
	private Long gatewayId = new Long(0);
	
	JSONObject inputDO;
	
	JSONObject resultDO;
	
	/**
	 * Must be assigned before any helper runs; all three audit helpers read this field rather than
	 * taking it as an argument.
	 */
	private int status;

	AGFallbackCommonService fallbackCommonService = new AGFallbackCommonService();

	public synchronized void handleTaskExecutionError(AgTaskDataObject taskDataObject) 
	{
		gatewayId = taskDataObject.appGatewayServerId();
		inputDO = taskDataObject.taskJson();
		try
		{
			fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
			// Execution errors pass status 2 to the audit, as do the failed results below.
			this.status = 2;
			addFailedAudit();
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.FINEST,ex.getMessage());
		}
	}

	public synchronized void handleSubTaskErrorPostProcess(AgTaskDataObject taskDataObject) 
	{
		LOGGER.log(Level.INFO, "handling subtask error post process fallback for linux");
		gatewayId = taskDataObject.appGatewayServerId();
		inputDO = taskDataObject.taskJson();
		fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
		this.status = 2;
		addFailedAudit();
	}

	public synchronized void postProcessResult(AgTaskResultDO taskResultDO) 
	{
		try
		{
			LOGGER.log(Level.INFO, "handling postprocess job in EsxiPasswordVerifyFallback");
			inputDO = taskResultDO.taskJson();
			resultDO = taskResultDO.workOutputData();
			gatewayId = taskResultDO.appGatewayServerId();

			fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
			
			synchronized (this) {
				// Only a syncStatus of exactly 1 counts as success. For example, 0 with
				// isErrorOrException true gives status 2 and an error audit. A missing syncStatus
				// makes getInt throw, so the catch logs it and no audit is written.
				if(1 == resultDO.getInt("syncStatus"))
				{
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

		}
		catch(Exception ex)
		{
			LOGGER.log(Level.INFO, ex.getMessage() );
			LOGGER.log(Level.FINEST, ex.getMessage(), ex );
		}
	}

	private void addFailedAudit() 
	{
		try 
		{
			fallbackCommonService.addVerifyFailedAudit(inputDO, gatewayId, status);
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
		
		// Without exceptionName in the output, the audit records "Unknown Exception".
		if(resultDO.has("exceptionName")) {exceptionMsg = resultDO.getString("exceptionName");}
		
		try 
		{
			LOGGER.log(Level.FINE, "[EsxiPasswordVerifyFallback]|[Esxi] : "+exceptionMsg );
			fallbackCommonService.addVerifyErrorAudit(inputDO, exceptionMsg, gatewayId, status);
		}
		catch (Exception e)
		{
			exceptionMsg="[EsxiPasswordVerifyFallback]|[Esxi][Gateway message] : "+exceptionMsg;
			LOGGER.log(Level.INFO, exceptionMsg );
			LOGGER.log(Level.INFO, e.getMessage() );
			LOGGER.log(Level.FINEST, e.getMessage(), e );
		}
	}
	
	private void addSuccessAudit()
	{
		try
		{
			// Unlike the failed and error audits, the success audit also receives the task type
			// name.
			fallbackCommonService.verifySuccessAudit(inputDO, taskTypeName(), gatewayId, status);
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.INFO, ex.getMessage() );
			LOGGER.log(Level.FINEST, ex.getMessage(), ex );
		}
	}

	@Override
	public String taskTypeName() {
		return "PasswordVerifyEsxi";
	}

}
