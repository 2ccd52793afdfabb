/*
 * Records the outcome of an HP iLO password-verify task run through the app gateway as a success,
 * error or failed audit through AGFallbackCommonService. Each entry point first stores the gateway
 * id and task JSON (and, for results, the output JSON) in fields, passes the task's orgId to the
 * common service, and sets status; only then does it call a private audit helper that reads those
 * fields. The three entry points are synchronized, so one call cannot overwrite another call's
 * fields before its audit is written.
 */
package com.adventnet.passtrix.appgateway.postprocessor.hpilo;

import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.fw.logging.Logger;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.logging.Level;

import org.json.JSONObject;

// This class handles the task result as well as the sub task and Task level errors of a password verify.
public class HpiloPasswordVerifyFallback implements AppgatewayTaskResult {

private static final Logger LOGGER = Logger.getLogger(HpiloPasswordVerifyFallback.class.getName());

/**
 * Starts at 0 and is replaced by the task's gateway server id on every entry point, before any
 * audit helper reads it.
 */
private Long gatewayId = 0L;
/**
 * Must be assigned before each audit helper runs, because the helpers read it from this field
 * instead of taking it as an argument.
 */
private int status;	//syncstatus: 1 synced, 2 failed

JSONObject inputDO;
JSONObject resultDO;
AGFallbackCommonService fallbackCommonService = new AGFallbackCommonService();

/**********************
 * 
 * Used to handle all Task-Level errors
 * 
 */
@Override
public synchronized void handleTaskExecutionError(AgTaskDataObject agTaskDataObject) {
	gatewayId = agTaskDataObject.appGatewayServerId();
	inputDO = agTaskDataObject.taskJson();
	try{
		// Set before addFailedAudit because the helper sends whatever status holds at that moment.
		status = 2;
		fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
		addFailedAudit();
	}catch(Exception e){
		// Errors from the orgId step or the audit are only logged at FINEST, so a task-level error
		// never reaches the caller.
		LOGGER.log(Level.FINEST,e.getMessage());			
	}
}

/*****
 * Handles subtask errors
 * 
 */
@Override
public synchronized void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {
	LOGGER.log(Level.INFO, "handling subtask error post process fallback for linux");
	gatewayId = agTaskDataObject.appGatewayServerId();
	inputDO = agTaskDataObject.taskJson();
	status = 2;
	// Unlike handleTaskExecutionError there is no try here, so an exception from this step reaches
	// the caller and no failed audit is written; addFailedAudit catches its own errors.
	fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
	addFailedAudit();
}

/*****
 * Used to handle all post processing Task results
 * 
 */
@Override
public synchronized void postProcessResult(AgTaskResultDO agTaskResultDO) {
	 try
	 {
		LOGGER.log(Level.INFO, "handling postprocess job in HpiloPasswordVerifyFallback");
		inputDO = agTaskResultDO.taskJson();
		resultDO = agTaskResultDO.workOutputData();
		gatewayId = agTaskResultDO.appGatewayServerId();
		fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
		synchronized (this) {
		   // syncStatus 1 wins whatever the error flag says; otherwise isErrorOrException chooses
		   // between an error audit and a plain failed audit. For example, syncStatus 0 with
		   // isErrorOrException true gives status 2 and an error audit. A missing or non-numeric
		   // syncStatus throws JSONException, which the outer catch only logs, so no audit is
		   // written.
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
		LOGGER.log(Level.INFO, exception.getMessage());
		LOGGER.log(Level.FINEST, exception.getMessage(),exception);
	}		
}

private void addFailedAudit()
{
	try{
		// The failed audit gets no task type name, only the input, the gateway and the status set
		// by the caller.
		fallbackCommonService.addVerifyFailedAudit(inputDO, gatewayId, status);
	}catch(Exception exception)
	{
		LOGGER.log(Level.INFO, exception.getMessage());
		LOGGER.log(Level.FINEST, exception.getMessage(),exception);
	}		
}

private void addErrorAudit() {
	// Reads resultDO, which only postProcessResult sets, so this helper is reached only from
	// there; output without exceptionName is audited as "Unknown Exception".
	String exceptionMsg = resultDO.has("exceptionName") ? resultDO.getString("exceptionName") : "Unknown Exception";
	try{
		LOGGER.log(Level.FINE, "[HpiloPasswordVerifyFallback]|[Hpilo] : " + exceptionMsg);
		fallbackCommonService.addVerifyErrorAudit(inputDO, exceptionMsg, gatewayId, status);	
	}
	catch(Exception exception)
	{
		// The prefix changes only the log line, because the audit call has already failed.
		exceptionMsg = "[HpiloPasswordVerifyFallback]|[Hpilo][Gateway message] : " + exceptionMsg;
		LOGGER.log(Level.INFO, exceptionMsg);
		LOGGER.log(Level.INFO, exception.getMessage());
		LOGGER.log(Level.FINEST, exception.getMessage(),exception);
	}
}

private void addSuccessAudit() {
	try{
		// Of the three audits, only the success audit is sent taskTypeName.
		fallbackCommonService.verifySuccessAudit(inputDO, taskTypeName(), gatewayId, status);
	}
	catch(Exception exception)
	{
		LOGGER.log(Level.INFO, exception.getMessage());
		LOGGER.log(Level.FINEST, exception.getMessage(),exception);
	}
}

public String taskTypeName(){
	return "HPiloPasswordVerify";
}
}
