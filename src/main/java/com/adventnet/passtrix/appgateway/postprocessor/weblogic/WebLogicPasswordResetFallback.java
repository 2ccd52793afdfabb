/*
 * Turns an app gateway's WebLogic password reset outcome into a password update or an audit entry
 * through AGFallbackCommonService. Each entry point first stores the gateway id and task JSON,
 * plus the output JSON for results, in fields, then sets the org id for the thread. A result with
 * isResetDone true updates the password. Otherwise isErrorOrException true records an error audit
 * with the exception name, and anything else records a failed audit. Execution errors and subtask
 * errors both record a failed audit, and so does a password update that throws.
 */
package com.adventnet.passtrix.appgateway.postprocessor.weblogic;

import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.fw.logging.Logger;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.logging.Level;

import org.json.JSONObject;

public class WebLogicPasswordResetFallback implements AppgatewayTaskResult {

    private static final Logger LOGGER = Logger.getLogger(WebLogicPasswordResetFallback.class.getName());

    private Long gatewayId;
    /**
     * Overwritten on every call; the audit helpers read these fields, so they must be set before
     * any helper runs.
     */
    JSONObject inputDO;
    JSONObject resultDO;
    AGFallbackCommonService agFallbackCommonService = new AGFallbackCommonService();
    
    @Override
    public void handleTaskExecutionError(AgTaskDataObject agTaskDataObject) {
    	this.gatewayId = agTaskDataObject.appGatewayServerId();
    	this.inputDO = agTaskDataObject.taskJson();
        try {
        	agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
            addFailedAudit();
        } catch (Exception e) {
            // Failures here are logged only at FINEST, so a lost audit is invisible at default log
            // levels.
            LOGGER.log(Level.FINEST, e.getMessage());
        }
    
    }

    @Override
    public void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {
        LOGGER.log(Level.INFO,"handling subtask error post process fallback for linux");
        this.gatewayId = agTaskDataObject.appGatewayServerId();
        this.inputDO = agTaskDataObject.taskJson();
        // Unlike handleTaskExecutionError, nothing catches an exception from this call;
        // addFailedAudit catches its own errors.
        agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
        addFailedAudit();
    }

    @Override
    public synchronized void postProcessResult(AgTaskResultDO agTaskResultDO) {
        LOGGER.log(Level.INFO,"handling postprocess job in Netscreen PasswordResetfallback");
        this.inputDO = agTaskResultDO.taskJson();
        this.resultDO = agTaskResultDO.workOutputData();
        this.gatewayId = agTaskResultDO.appGatewayServerId();
        try {
        	agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
        	synchronized(this) 
        	{
        		// isResetDone is checked first, so a result with both flags true still updates the
        		// password. getBoolean throws when a key is absent, and the catch below then logs
        		// it without writing any audit.
        		if (resultDO.getBoolean("isResetDone")) 
        		{
        			updatePassword();
        		} 
        		else if(resultDO.getBoolean("isErrorOrException")) 
        		{
        			addErrorAudit();
        		}
        		else
        		{
        			addFailedAudit();
        		}	
        	}
        } 
        catch (Exception exception) 
        {
        	LOGGER.log(Level.INFO, "Failed obtaining postprocess result...");
        	LOGGER.log(Level.INFO, exception.getMessage());
        	LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

    private void addFailedAudit() {
    	try {
    		agFallbackCommonService.addFailedAudit(inputDO, taskTypeName(), gatewayId);
    	} catch(Exception exception) {
    		LOGGER.log(Level.INFO,exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
    	}
    }

    private void addErrorAudit() {
        // A result without exceptionName is audited as "Unknown Exception".
        String exceptionMsg = resultDO.has("exceptionName") ? resultDO.getString("exceptionName") : "Unknown Exception";
        try {
        	LOGGER.log(Level.FINE,"[NetScreenPasswordResetFallback]|[Netscreen] : "+exceptionMsg);
        	agFallbackCommonService.addErrorAudit(inputDO, taskTypeName(), gatewayId, exceptionMsg);
        } catch(Exception exception) {
        	exceptionMsg = "[NetScreenPasswordResetFallback]|[Netscreen][Gateway message] : "+exceptionMsg;
        	LOGGER.log(Level.INFO,exceptionMsg);
        	LOGGER.log(Level.INFO,exception.getMessage());
        	LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

    private void updatePassword() {
        try {
        	LOGGER.log(Level.INFO,"updating Password for Netscreen password resets through Appgateway...");
        	agFallbackCommonService.updatePassword(inputDO, taskTypeName(), gatewayId);
        } catch(Exception exception) {
        	LOGGER.log(Level.INFO,"Failed updating Password for Netscreenpassword resets...");
        	LOGGER.log(Level.INFO,exception.getMessage());
        	LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        	// A password update that throws is recorded as a failed reset instead.
        	addFailedAudit();
        }
    }

    @Override
    public String taskTypeName() {
        // Passed to every service call to identify the task type in audits.
        return "PasswordResetWebLogic";
    }

}
