/*
 * Turns the gateway's outcome for a password reset task into either a stored password update or an
 * audit entry. Each entry point first copies the gateway server id, the task JSON and, for
 * results, the work output JSON into instance fields. It then puts the task's orgId into the
 * shared service's thread-local and calls one private helper, which reads those fields. A
 * completed reset leads to updatePassword, a reported error to a localized error audit, and
 * anything else to a failed audit; each service call is wrapped so its failure is logged, not
 * thrown.
 */
package com.adventnet.passtrix.appgateway.postprocessor.office365;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.fw.logging.Logger;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.logging.Level;

import org.json.JSONObject;

public class Office365PasswordResetFallback implements AppgatewayTaskResult {
	private static final Logger LOGGER = Logger.getLogger(Office365PasswordResetFallback.class.getName());
	/**
	 * These fields are overwritten by every entry point and read by the private helpers, so they
	 * hold whatever the last call stored.
	 */
	private Long gatewayId;
	JSONObject inputDO;
	JSONObject resultDO;
	AGFallbackCommonService agFallbackCommonService = new AGFallbackCommonService();

	/**
	 * Called when the task itself could not run, and records a failed audit. An exception from
	 * setting the org id is caught and logged only at FINEST, so this path does not throw.
	 */
	@Override
	public void handleTaskExecutionError(AgTaskDataObject agTaskDataObject) {
		gatewayId = agTaskDataObject.appGatewayServerId();
		inputDO = agTaskDataObject.taskJson();
		try {
			agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
			addFailedAudit();
		} catch (Exception e) {
			LOGGER.log(Level.FINEST, e.getMessage());
		}
	}
	/**
	 * Takes the same failed-audit path but has no try, so an exception from setOrgIdInThreadLocal
	 * reaches the caller; an audit failure is still logged inside addFailedAudit.
	 */
	@Override
	public void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {
		LOGGER.log(Level.INFO, "handling subtask error post process fallback for linux");
		gatewayId = agTaskDataObject.appGatewayServerId();
		inputDO = agTaskDataObject.taskJson();
		agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
		addFailedAudit();
	}

	/**
	 * isResetDone is checked first, so a result marked both done and errored is applied as a
	 * success. getBoolean throws JSONException when a flag is missing or not boolean; for example,
	 * output without isResetDone ends in the catch below and no audit is written.
	 */
	@Override
	public synchronized void postProcessResult(AgTaskResultDO agTaskResultDO) {
		LOGGER.log(Level.INFO, "handling postprocess job in RabbitMQ PasswordResetfallback");
		inputDO = agTaskResultDO.taskJson();
		resultDO = agTaskResultDO.workOutputData();
		gatewayId = agTaskResultDO.appGatewayServerId();
		try {
			agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
			// The helpers read inputDO, resultDO and gatewayId, so they run under this instance's
			// lock; another result on the same instance cannot replace the fields mid-dispatch.
			synchronized(this){
				if (resultDO.getBoolean("isResetDone")) {
					updatePassword();
				} else if (resultDO.getBoolean("isErrorOrException")) {
					addErrorAudit();
				} else {
					addFailedAudit();
				}
			}
		} catch (Exception exception) {
			LOGGER.log(Level.INFO,"Failed obtaining postprocess result...");
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}

	}

	/**
	 * Records a failed reset for the current task. Service failures are logged and never rethrown,
	 * so callers can use this as a last resort.
	 */
	private void addFailedAudit() {
		try {
			agFallbackCommonService.addFailedAudit(inputDO,taskTypeName(), gatewayId);
		} catch (Exception exception) {
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}

	/**
	 * Unlike the other helpers, the message lookups here run outside the try, so an I18NUserUtil
	 * failure propagates to the catch in postProcessResult. Without exceptionName the raw text is
	 * "Unknown Exception".
	 */
	private void addErrorAudit() throws Exception {
		String exceptionMsg = resultDO.has("exceptionName") ? resultDO.getString("exceptionName") : "Unknown Exception";
		// Map the gateway's raw error text to a localized audit message
		if (exceptionMsg.contains(I18NUserUtil.getMsg("java.Office365PasswordReset.no_valid_module_file")) || exceptionMsg.contains(I18NUserUtil.getMsg("java.Office365PasswordReset.Module_is_not_configured_properly"))) {
			exceptionMsg = I18NUserUtil.getMsg("java.Office365PasswordReset.Install_Windows_Azure_Active_Directory_Module_for_Windows_Powershell");
		} 
		else if(exceptionMsg.contains(I18NUserUtil.getMsg("java.Office365PasswordReset.User_not_found")) || exceptionMsg.contains(I18NUserUtil.getMsg("java.Office365PasswordReset.Usernotfound")) || exceptionMsg.contains(I18NUserUtil.getMsg("java.Office365PasswordReset.UserNot_found"))){
			exceptionMsg = I18NUserUtil.getMsg("java.Office365PasswordReset.User_not_found");
		}
		else if(exceptionMsg.contains(I18NUserUtil.getMsg("java.Office365PasswordReset.User_name_or_password_is_incorrect"))){
			exceptionMsg = I18NUserUtil.getMsg("java.Office365PasswordReset.User_name_or_password_is_incorrect");
		}
		else if(exceptionMsg.contains("InvalidPasswordWeakException") || exceptionMsg.contains(I18NUserUtil.getMsg("java.Office365PasswordReset.must_choose_strong_password"))){
			exceptionMsg = I18NUserUtil.getMsg("java.Office365PasswordReset.The_given_password_does_not_meet_password_complexity");
		}
		else if(exceptionMsg.contains(I18NUserUtil.getMsg("java.Office365PasswordReset.The_term_import_module_is_not_recognized_as_cmdlet"))){
			exceptionMsg = I18NUserUtil.getMsg("java.Office365PasswordReset_Powershell_20_needs_to_be_installed");
		}
		else{
			// Unmatched text is kept after the generic message and a space; for example, raw
			// "Timeout" is audited as the generic message followed by " Timeout".
			exceptionMsg = I18NUserUtil.getMsg("java.Office365PasswordReset.Unable_to_change_office365_password") + " " + exceptionMsg;
		}
		try {
			LOGGER.log(Level.FINE,"[RabbitMQPasswordResetFallback]|[RabbitMQ] : " + exceptionMsg);
			agFallbackCommonService.addErrorAudit(inputDO,taskTypeName(), gatewayId, exceptionMsg);
			} catch (Exception exception) {
				// The prefix only marks the log line, because the audit was not written.
				exceptionMsg="[RabbitMQPasswordResetFallback]|[RabbitMQ][Gateway message] : "+exceptionMsg;
				LOGGER.log(Level.INFO, exceptionMsg);
				LOGGER.log(Level.INFO, exception.getMessage());
				LOGGER.log(Level.FINEST, exception.getMessage(), exception);
			}
	}

	/**
	 * Applies a done reset through the shared service. If that fails, the reset is audited as
	 * failed instead, so the outcome is still recorded.
	 */
	private void updatePassword() {
		try {
			LOGGER.log(Level.INFO,"updating Password for RabbitMQ password resets through Appgateway...");
			agFallbackCommonService.updatePassword(inputDO,taskTypeName(),gatewayId);
		} catch (Exception exception) {
			LOGGER.log(Level.INFO,"Failed updating Password for RabbitMQpassword resets...");
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
			addFailedAudit();
		}
	}
	
	/**
	 * This label is passed to the shared service with every reset audit and update made here.
	 */
	@Override
	public String taskTypeName() {
		return "PasswordResetOffice365";
	}

}
