/*
 * Records the outcome of a custom CLI password verification run through an app gateway. Each entry
 * point stores the gateway id, task JSON and output JSON in fields and sets the org id on the
 * thread before a private helper audits through the shared service. A status field carries the
 * outcome code into each audit: the result's syncStatus on success, and 2 for any failure or
 * execution error.
 */
package com.adventnet.passtrix.appgateway.postprocessor.cli;

import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.fw.logging.Logger;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.logging.Level;

import org.json.JSONObject;

public class CustomCliPasswordVerifyFallback implements AppgatewayTaskResult {

	private static final Logger LOGGER = Logger.getLogger(CustomCliPasswordVerifyFallback.class.getName());
	
	private Long gatewayId = 0L;
	
	/**
	 * Outcome code for every audit call: copied from syncStatus, then overwritten with 2 on the
	 * error and failed paths.
	 */
	private int status;
	
	JSONObject inputDO;
	
	JSONObject resultDO;
	
	AGFallbackCommonService fallbackCommonService = new AGFallbackCommonService();
	
	public synchronized void handleTaskExecutionError(AgTaskDataObject agTaskDataObject) {
		
		

		gatewayId = agTaskDataObject.appGatewayServerId();
		inputDO = agTaskDataObject.taskJson();

		
		try {
			status = 2;
			fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
			addFailedAudit();
		} catch (Exception e) {
		    LOGGER.log(Level.FINEST, e.getMessage());
		}
		
	}

	
	public void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {
		
		
	}

	
	public synchronized void postProcessResult(AgTaskResultDO agTaskResultDO) {
		
		
		try {
			inputDO = agTaskResultDO.taskJson();
			gatewayId = agTaskResultDO.appGatewayServerId();
			resultDO = agTaskResultDO.workOutputData();
			// A missing or non-integer syncStatus makes getInt throw here, before the org id is
			// set, so nothing is audited.
			status = resultDO.getInt("syncStatus");
			fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
			synchronized (this) {
			    // Only a syncStatus of 1 counts as success, so the success audit always gets
			    // status 1. Any other value, such as 0 or 3, is reported with status 2.
			    if (1 == resultDO.getInt("syncStatus")) {
					addSuccessAudit();
				} else if (resultDO.getBoolean("isErrorOrException")) {
					status = 2;
				    addErrorAudit();
				} else {
					status = 2;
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
		    fallbackCommonService.verifySuccessAudit(inputDO, taskTypeName(), gatewayId, status);
		}catch (Exception exception) {
		    LOGGER.log(Level.INFO, exception.getMessage());
		    LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}

	private void addErrorAudit() {
		
		String exceptionMessage = "";
		try {
			// The raw exceptionName is passed without a prefix. If it is absent, no audit is
			// written and the failure is only logged.
			exceptionMessage = resultDO.getString("exceptionName");
			fallbackCommonService.addVerifyErrorAudit(inputDO, exceptionMessage, gatewayId, status);
		}catch (Exception exception) {
			exceptionMessage = "[CustomCliPasswordVerifyFallback]|[CustomCli][Gateway message] : "+ exceptionMessage;
			LOGGER.log(Level.INFO, exceptionMessage);
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}

	private void addFailedAudit() {
		try {
		    fallbackCommonService.addVerifyFailedAudit(inputDO, gatewayId, status);
		}catch (Exception exception) {
		    LOGGER.log(Level.INFO, exception.getMessage());
		    LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}
	public String taskTypeName() {
		
	    // Used only by the success audit; the error and failed audits receive no task type.
	    return "PasswordVerifyCustomCli";
	}
}
