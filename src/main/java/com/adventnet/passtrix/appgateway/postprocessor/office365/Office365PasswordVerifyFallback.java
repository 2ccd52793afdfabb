/*
 * Records the outcome of a password verification task as a success, error or failed audit. Each
 * entry point stores the gateway server id, the task JSON and, for results, the work output JSON
 * in instance fields. It then sets status, puts the task's orgId into the service's thread-local,
 * and calls one private helper. The helpers forward status with the fields, so status must be set
 * before any helper runs; every entry point is synchronized so one call's fields are not mixed
 * with another's.
 */
package com.adventnet.passtrix.appgateway.postprocessor.office365;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class Office365PasswordVerifyFallback implements AppgatewayTaskResult{
	private static final Logger LOGGER = Logger.getLogger(Office365PasswordVerifyFallback.class.getName());
	/**
	 * Stays 0 until an entry point supplies the gateway id.
	 */
	private Long gatewayId=0L;
	/**
	 * 1 after a verified result and 2 after any failure; all three audit helpers read it.
	 */
	private int status;
	JSONObject inputDO;
	JSONObject resultDO;
	AGFallbackCommonService fallbackCommonService = new AGFallbackCommonService();

	/**
	 * The task could not run, so status is set to 2 before the audit and the failed entry carries
	 * it.
	 */
	@Override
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
	/**
	 * There is no try here, so an exception from setOrgIdInThreadLocal reaches the caller.
	 */
	@Override
	public synchronized void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {
		LOGGER.log(Level.INFO, "handling subtask error post process fallback for linux");
		gatewayId = agTaskDataObject.appGatewayServerId();
		inputDO = agTaskDataObject.taskJson();
		status = 2;
		fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
		addFailedAudit();
	}
	/**
	 * syncStatus is checked first, so a value of 1 wins even if isErrorOrException is true. For
	 * example, syncStatus 0 with the flag true gives status 2 and an error audit, and with the
	 * flag false gives status 2 and a failed audit. A missing key throws JSONException into the
	 * catch, and no audit is written.
	 */
	@Override
	public synchronized void postProcessResult(AgTaskResultDO agTaskResultDO) {
		try{
			LOGGER.log(Level.INFO, "handling postprocess job in office365PasswordVerifyFallback");
			inputDO = agTaskResultDO.taskJson();
			resultDO = agTaskResultDO.workOutputData();
			gatewayId = agTaskResultDO.appGatewayServerId();
			fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
			synchronized(this){
				if(1==resultDO.getInt("syncStatus")){
					status=1;
					addSuccessAudit();
				}else if(resultDO.getBoolean("isErrorOrException")){
					status=2;
					addErrorAudit();
				}else{
					status=2;
					addFailedAudit();
				}
			}
		}
		catch(Exception exception){
			LOGGER.log(Level.INFO , exception.getMessage());
			LOGGER.log(Level.FINEST , exception.getMessage() , exception);
		}
	}
	private void addFailedAudit() {
		try {
			fallbackCommonService.addVerifyFailedAudit(inputDO,gatewayId,status);
		} catch (Exception exception) {
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}

	/**
	 * The whole mapping sits inside the try, so a lookup failure is logged like a service failure
	 * and no audit is written.
	 */
	private void addErrorAudit() {
		String exceptionMsg = resultDO.has("exceptionName") ? resultDO.getString("exceptionName") : "Unknown Exception";
		try{
			if(exceptionMsg.contains(I18NUserUtil.getMsg("java.Office365PasswordReset.no_valid_module_file")) || exceptionMsg.contains(I18NUserUtil.getMsg("java.Office365PasswordReset.Module_is_not_configured_properly"))){
				exceptionMsg= I18NUserUtil.getMsg("java.Office365PasswordReset.Install_Windows_Azure_Active_Directory_Module_for_Windows_Powershell");
			}
			else if(exceptionMsg.contains(I18NUserUtil.getMsg("java.Office365PasswordReset.Your_password_must_be_changed"))){
				exceptionMsg=I18NUserUtil.getMsg("login.secondlogin.Invalid_User_Name__Password")+".  "+exceptionMsg;
			}
			else if(exceptionMsg.contains(I18NUserUtil.getMsg("java.Office365PasswordReset.User_name_or_password_is_incorrect"))){
				exceptionMsg=I18NUserUtil.getMsg("java.Office365PasswordReset.User_name_or_password_is_incorrect");
					
			}
			else{
				// Unmatched text follows the generic message and a space.
				exceptionMsg= I18NUserUtil.getMsg("java.Office365PasswordReset.Unable_to_change_office365_password") + " " + exceptionMsg;
			}
			LOGGER.log(Level.FINE,"[office365PasswordVerifyFallback]|[office365] : " , exceptionMsg);
			fallbackCommonService.addVerifyErrorAudit(inputDO,exceptionMsg,gatewayId,status);
		}catch(Exception exception){
			exceptionMsg="[office365PasswordVerifyFallback]|[office365][Gateway message] : "+exceptionMsg;
			LOGGER.log(Level.INFO,exceptionMsg);
			LOGGER.log(Level.INFO , exception.getMessage());
			LOGGER.log(Level.FINEST , exception.getMessage() , exception);
		}
	}

	/**
	 * Reached only after syncStatus 1, so status is 1 here.
	 */
	private void addSuccessAudit() {
		try {
			fallbackCommonService.verifySuccessAudit(inputDO,taskTypeName(),gatewayId,status);
		} catch (Exception exception) {
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}
	@Override
	public String taskTypeName() {
		return "PasswordVerifyOffice365";
	}
}
