/*
 * Records the outcome of a WebLogic password verification run through an app gateway as an audit
 * entry via AGFallbackCommonService. Each entry point stores the gateway id and task JSON, plus
 * the output JSON for results, sets the org id for the thread, and sets the status field before
 * choosing an audit. The status field is 1 for success and 2 for everything else. A syncStatus of
 * 1 gives a success audit; otherwise isErrorOrException true gives an error audit with the
 * exception name, and anything else gives a failed audit. Execution and subtask errors both count
 * as failures.
 */
package com.adventnet.passtrix.appgateway.postprocessor.weblogic;

import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class WeblogicPasswordVerifyFallback implements AppgatewayTaskResult{
    private static final Logger LOGGER = Logger.getLogger(WeblogicPasswordVerifyFallback.class.getName());
    /**
     * Starts at 0 and is replaced by the gateway id of each handled task.
     */
    private Long gatewayId = 0L;

    JSONObject inputDO;
    JSONObject resultDO;
    /**
     * Read by all three audit helpers, so every branch assigns it before calling one.
     */
    private int status;
    
    AGFallbackCommonService fallbackCommonService = new AGFallbackCommonService();

    @Override
    public void handleTaskExecutionError(AgTaskDataObject agTaskDataObject) {
        this.gatewayId = agTaskDataObject.appGatewayServerId();
        this.inputDO = agTaskDataObject.taskJson();
        try {
        	fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
        	status = 2;
        	addFailedAudit();
        } catch (Exception e) {
            LOGGER.log(Level.FINEST, e.getMessage());
        }
    }


    @Override
    public void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {
        LOGGER.log(Level.INFO,"handling subtask error post process fallback for linux");
        this.gatewayId = agTaskDataObject.appGatewayServerId();
        this.inputDO = agTaskDataObject.taskJson();
        fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
        // Nothing here catches an exception from setOrgIdInThreadLocal; addFailedAudit catches its
        // own errors.
        status = 2;
        addFailedAudit();
    }

    @Override
    public synchronized void postProcessResult(AgTaskResultDO agTaskResultDO) {

        try {
            LOGGER.log(Level.INFO,"handling postprocess job in WeblogicPasswordVerifyFallback");
            this.inputDO = agTaskResultDO.taskJson();
            this.resultDO = agTaskResultDO.workOutputData();
            this.gatewayId = agTaskResultDO.appGatewayServerId();
            fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
            synchronized(this) {
            	// For example, syncStatus 0 with isErrorOrException false gives status 2 and a
            	// failed audit. A missing or non-numeric syncStatus throws, and the catch below
            	// only logs it, so no audit is written.
            	if (1 == (resultDO.getInt("syncStatus"))) 
            	{
                	status = 1;
                	addSuccessAudit();
                } 
            	else if (resultDO.getBoolean("isErrorOrException")) 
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
        } catch (Exception exception) {
            LOGGER.log(Level.INFO,exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

    private void addFailedAudit() {
    	try {
    		// Unlike the success audit, no task type name is passed here.
    		fallbackCommonService.addVerifyFailedAudit(inputDO, gatewayId, status);
        } catch(Exception exception) {
        	LOGGER.log(Level.INFO,exception.getMessage());
        	LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

    private void addErrorAudit() {
    	// A result without exceptionName is audited as "Unknown Exception".
    	String exceptionMsg = resultDO.has("exceptionName") ? resultDO.getString("exceptionName") : "Unknown Exception";
    	try {
    		LOGGER.log(Level.FINE,"[NetscreenPasswordVerifyFallback]|[Netscreen] : "+exceptionMsg);
        	fallbackCommonService.addVerifyErrorAudit(inputDO, exceptionMsg, gatewayId, status);
        } catch(Exception exception) {
        	exceptionMsg = "[NetscreenPasswordVerifyFallback]|[Netscreen][Gateway message] : "+exceptionMsg;
        	LOGGER.log(Level.INFO,exceptionMsg);
        	LOGGER.log(Level.INFO,exception.getMessage());
        	LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

    private void addSuccessAudit() {
    	try {	
    		fallbackCommonService.verifySuccessAudit(inputDO, taskTypeName(), gatewayId, status);
        } catch(Exception exception) {
        	LOGGER.log(Level.INFO,exception.getMessage());
        	LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    } 
    
    @Override
    public String taskTypeName() {
         // Passed only to the success audit to name the task type.
         return "PasswordVerifyWebLogic";
    }
}
