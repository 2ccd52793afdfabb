package com.adventnet.passtrix.appgateway.postprocessor.rackspace;

import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Fallback handler for RackSpace password Verification. 
 * Handles password verifications for RackSpace and parses responses.
 * This should be executed from Gateway classes.
 */
public class RackspacePasswordVerifyFallback implements AppgatewayTaskResult {
	 private static final Logger LOGGER = Logger.getLogger(RackspacePasswordVerifyFallback.class.getName());
	 private Long gatewayId = 0L;
	 // 1 when the password matches, 2 when it does not
	 private  int status;
	 JSONObject inputDO;
	 JSONObject resultDO;
	 AGFallbackCommonService fallbackCommonService = new AGFallbackCommonService();

	  public void handleTaskExecutionError(final AgTaskDataObject agTaskDataObject) {
	    this.gatewayId = agTaskDataObject.appGatewayServerId();
	    this.inputDO = agTaskDataObject.taskJson();
	    
	    try {
	    	String orgId=this.inputDO.optString("orgId");
   			fallbackCommonService.setOrgIdInThreadLocal(orgId);
   			
   			// status is set before the audit because the common service receives it as an
   			// argument.
   			this.status = 2;
   			addFailedAudit();
	    }
	    catch (Exception e) {
	    	LOGGER.log(Level.FINEST, e.getMessage());
	    }
	    
	  }

	  /**
	   * status is set to 2 before the audit, as in handleTaskExecutionError.
	   */
	  public void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {
	    LOGGER.log(Level.INFO, "handling subtask error post process fallback for linux");
	    this.gatewayId = agTaskDataObject.appGatewayServerId();
	    this.inputDO = agTaskDataObject.taskJson();
	    
	    String orgId=this.inputDO.optString("orgId");
   		fallbackCommonService.setOrgIdInThreadLocal(orgId);
	    
	    this.status = 2;
	    addFailedAudit();
	  }

	  /**
	   * Parsing response data and looks for error while performing password verifications. 
	   * Status is set as per the request
	   * If error found the audit for failed password reset is generated
	   * 
	   * @param agTaskResultDO
	   * The AgTaskResultDO instance that carries information about 
	   * the result of the executed AppGateway task.
	   */
	  public void postProcessResult(final AgTaskResultDO agTaskResultDO) {
	    try {
	    	LOGGER.log(Level.INFO, "handling postprocess job in RackspacePasswordVerifyFallback");
	    	synchronized(this){
	    	this.inputDO = agTaskResultDO.taskJson();
	    	this.resultDO = agTaskResultDO.workOutputData();
	    	this.gatewayId = agTaskResultDO.appGatewayServerId();
	    	String orgId=this.inputDO.optString("orgId");
	    	fallbackCommonService.setOrgIdInThreadLocal(orgId);
	    		// A syncStatus of 1 wins over any error flag. getInt and getBoolean throw on
	    		// missing keys, which ends in the catch below with no audit written.
	    		if (1==this.resultDO.getInt("syncStatus")) {
	    			this.status = 1;
	    			addSuccessAudit();
	    		} 
	    		else if (this.resultDO.getBoolean("isErrorOrException")) {
	    			this.status = 2;
	    			addErrorAudit();
	    		} 
	    		else {
	    			// A mismatch without an error is audited as failed, with the same status 2 as
	    			// the error case.
	    			this.status = 2;
	    			addFailedAudit();
	    		}
	    	}
	    }
	    catch (Exception exception) {
	    	LOGGER.log(Level.INFO, exception.getMessage());
	    	LOGGER.log(Level.FINEST, exception.getMessage(), exception);
	    }
	  }

	  /**
	   * Adds the audit for failed password verification and reason
	   */
	  private void addFailedAudit() {
		  try {
			  fallbackCommonService.addVerifyFailedAudit(this.inputDO, this.gatewayId, this.status);
		  } 
		  catch (Exception exception) {
			  LOGGER.log(Level.INFO, exception.getMessage());
			  LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		  }
	  }

	  /**
	   * Display the reason while password verification failure
	   */
	  private void addErrorAudit() {
		  // A result without exceptionName gives Unknown Exception as the reason.
		  String exceptionMsg = !(resultDO.has("exceptionName"))?
				  "Unknown Exception"
				  :resultDO.getString("exceptionName");
		  
		  try {
			  LOGGER.log(Level.FINE, "[RackspacePasswordVerifyFallback]|[Rackspace] : " + exceptionMsg);
			  fallbackCommonService.addVerifyErrorAudit(this.inputDO, exceptionMsg, this.gatewayId, this.status);
	  		}	 
		  catch (Exception exception) {
	  			exceptionMsg="[RackspacePasswordVerifyFallback]|[Rackspace][Gateway message] : "+exceptionMsg;
	  			LOGGER.log(Level.INFO, exceptionMsg);
	  			LOGGER.log(Level.INFO, exception.getMessage());
	  			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		  }	  
	  }

	  /**
	   * Adds the audit for success password verification 
	   */
	  private void addSuccessAudit() {
		try {			
			// Only the success audit passes taskTypeName to the common service.
			fallbackCommonService.verifySuccessAudit(this.inputDO,this.taskTypeName(), this.gatewayId, this.status);
		} 
		catch (Exception exception) {
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	  }

	  @Override
	  public String taskTypeName() {
		  return "PasswordVerifyRackSpace";
	  }

}
