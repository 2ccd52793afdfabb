/*
 * Records the outcome of a Rackspace password-reset task run through an app gateway. A successful
 * reset stores the new password, and any other outcome becomes an error or failed audit through
 * AGFallbackCommonService. Each public entry point first copies the gateway id and task JSON (and,
 * for results, the output JSON) into instance fields and sets the org id on the current thread.
 * Only then does it call the private helpers, which read those fields instead of taking arguments.
 * Exceptions are logged, not rethrown.
 */
package com.adventnet.passtrix.appgateway.postprocessor.rackspace;

import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.fw.logging.Logger;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.logging.Level;

import org.json.JSONObject;

/**
 * Fallback handler for RackSpace password reset.
 * Handles password changes for RackSpace and parses responses.
 * This should be executed from Gateway classes.
 */
public class RackspacePasswordResetFallback implements AppgatewayTaskResult {
	  private static final Logger LOGGER = Logger.getLogger(RackspacePasswordResetFallback.class.getName());
	  private Long gatewayId;
	  JSONObject inputDO;
	  /**
	   * Set only by postProcessResult; the error entry points leave it untouched, and
	   * addErrorAudit, which reads it, is reached only from postProcessResult.
	   */
	  JSONObject resultDO;
	  AGFallbackCommonService agFallbackCommonService = new AGFallbackCommonService();

	  /**
	   * Called when the task could not run, so there is no output to inspect and the reset is
	   * recorded as failed; errors from the org id or audit steps are logged at FINEST only.
	   */
	  public void handleTaskExecutionError(final AgTaskDataObject agTaskDataObject) {
	    this.gatewayId = agTaskDataObject.appGatewayServerId();
	    this.inputDO = agTaskDataObject.taskJson();
	    
	   	try {
	   		String orgId=this.inputDO.optString("orgId");
	   		// Set before the audit so the common service works under this task's org.
	   		agFallbackCommonService.setOrgIdInThreadLocal(orgId);
	   		addFailedAudit();
		} 
	   	catch (Exception e) {
	      LOGGER.log(Level.FINEST, e.getMessage());
	  
	    }
	  }

	  /**
	   * No try here, so an exception while setting the org id reaches the caller; the audit helper
	   * still catches its own failures.
	   */
	  public void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {
	    LOGGER.log(Level.INFO, "handling subtask error post process fallback for linux");
	    this.gatewayId = agTaskDataObject.appGatewayServerId();
	    this.inputDO = agTaskDataObject.taskJson();
	    String orgId=this.inputDO.optString("orgId");
   		agFallbackCommonService.setOrgIdInThreadLocal(orgId);
	    addFailedAudit();
	  }

	  /**
	   * Parsing the response data and looks for error while performing password
	   * reset. If error found the audit for failed password reset is generated
	   * else the password is updated in DB.
	   * 
	   * @param agTaskResultDO
	   * The AgTaskResultDO instance that carries information about 
	   * the result of the executed AppGateway task.
	   */
	  public synchronized void postProcessResult(final AgTaskResultDO agTaskResultDO) {
		  
	    LOGGER.log(Level.INFO, "handling postprocess job in Rackspace PasswordResetfallback");
	    // These fields are overwritten on every call; the synchronized method keeps two results
	    // handled by one instance from mixing their input, output and gateway id.
	    this.inputDO = agTaskResultDO.taskJson();
	    this.resultDO = agTaskResultDO.workOutputData();
	    this.gatewayId = agTaskResultDO.appGatewayServerId();
	    
	    try {
	    	String orgId=this.inputDO.optString("orgId");
	   		agFallbackCommonService.setOrgIdInThreadLocal(orgId);
	   		synchronized (this) {
			    // isResetDone is checked first, and isErrorOrException is read only when the reset
			    // is not done. getBoolean throws when a flag is missing or not boolean; the catch
			    // below then logs it and neither an update nor an audit is written.
			    if(this.resultDO.getBoolean("isResetDone")) {
			    	updatePassword();
			    }
			    else if (this.resultDO.getBoolean("isErrorOrException")) {
			    	addErrorAudit();
			    } 
			    else {
			    	addFailedAudit();
			    }
	   		}
	    }
	    catch (Exception exception) {
	    	LOGGER.log(Level.INFO, "Failed obtaining postprocess result...");
	    	LOGGER.log(Level.INFO, exception.getMessage());
	    	LOGGER.log(Level.FINEST, exception.getMessage(), exception);
	    }	    
	  }
	  /**
	   * Adds the audit for failed password reset and reason
	   */
	  private void addFailedAudit() {
		try {
			agFallbackCommonService.addFailedAudit(this.inputDO, this.taskTypeName(), this.gatewayId);
		} 
		catch (Exception exception) {
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	  }

	  /**
	   * Display the reason while password reset failure
	   */
	  private void addErrorAudit() {
		  	// A result without exceptionName is audited as "Unknown Exception".
		  	String exceptionMsg = !resultDO.has("exceptionName")?
		  			"Unknown Exception"
					:resultDO.getString("exceptionName");
	  
		  	try {
		  		LOGGER.log(Level.FINE, "[RackspacePasswordResetFallback]|[Rackspace] : "+exceptionMsg);
		  		agFallbackCommonService.addErrorAudit(this.inputDO, this.taskTypeName(), this.gatewayId, exceptionMsg);
		  	}	 
		  	catch (Exception exception) {
		  		// If the audit cannot be written, the reason is still logged at INFO, tagged as a
		  		// gateway message.
		  		exceptionMsg="[RackspacePasswordResetFallback]|[Rackspace][Gateway message] : "+exceptionMsg;
		  		LOGGER.log(Level.INFO, exceptionMsg);
		  		LOGGER.log(Level.INFO, exception.getMessage());
		  		LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		  	}	
	  }

	  /**
	   * Updates password in DB
	   */
	  private void updatePassword() {
		try {			
			LOGGER.log(Level.INFO, "updating Password for Rackspace password resets through Appgateway...");
			agFallbackCommonService.updatePassword(this.inputDO, this.taskTypeName(), this.gatewayId);
		} 
		catch (Exception exception) {
			LOGGER.log(Level.INFO, "Failed updating Password for Rackspacepassword resets...");
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
			// A failed database update is recorded as a failed reset, so the outcome is still
			// audited.
			addFailedAudit();
		}
	  }

	  @Override
	  public String taskTypeName() {
		  // Passed to the common-service calls here, so audits and updates are filed under this
		  // Rackspace reset type.
		  return "PasswordResetRackSpace";
	  }
}
