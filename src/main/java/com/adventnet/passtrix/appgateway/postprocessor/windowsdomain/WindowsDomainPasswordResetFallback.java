/*
 * Applies the result of a Windows domain password reset run through the gateway. postProcessResult
 * copies the task input, output, gateway id and task id into instance fields. It then takes one of
 * three paths: isResetDone stores the new password and handles dependent service accounts,
 * isErrorOrException writes an error audit, and anything else writes a failed audit. The private
 * helpers read those fields instead of taking parameters, so an entry method must set them first;
 * the two error callbacks set only the gateway id and the input.
 */
package com.adventnet.passtrix.appgateway.postprocessor.windowsdomain;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.fw.logging.Logger;
import com.adventnet.passtrix.tasks.PasswordRotationDetails;
import com.adventnet.passtrix.utils.ServiceAccountReset;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.logging.Level;

import org.json.JSONObject;

public class WindowsDomainPasswordResetFallback implements AppgatewayTaskResult {

    private static final Logger LOGGER = Logger.getLogger(WindowsDomainPasswordResetFallback.class.getName());
    /**
     * Shared by the entry methods and the helpers and overwritten on every call, so an instance
     * holds only the latest task's data.
     */
    JSONObject inputDO;
    JSONObject resultDO;
	private Long gatewayId;
	private Long taskId;
	
    AGFallbackCommonService fallbackCommonService = new AGFallbackCommonService();

    /**
     * This method is to handle the errors while processing the subtask
     */
    @Override
    public void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject){
        LOGGER.log(Level.INFO, "handling subtask error post process fallback for linux");
        gatewayId = agTaskDataObject.appGatewayServerId();
        inputDO = agTaskDataObject.taskJson();
        // Not guarded by a try, so a failure while setting the org id propagates; addFailedAudit
        // catches its own failures.
        fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
        
        addFailedAudit();
    }

    /**
     * This method is to handle the workfailure status handling, the failed audit is added here
     * Any way we will consume the flow in the particular try/catch block
     */
    @Override
    public void handleTaskExecutionError(AgTaskDataObject agTaskDataObject){
		gatewayId = agTaskDataObject.appGatewayServerId();
        inputDO = agTaskDataObject.taskJson();
        try {
            fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));    
            addFailedAudit();
        }
        catch(Exception e) {
            // Failures here are logged only at FINEST and never reach the caller.
            LOGGER.log(Level.FINEST, e.getMessage());
        }
    }

    /**
	 * This method is to post process the result
     */
    @Override
    public synchronized void postProcessResult(AgTaskResultDO agTaskResultDO) {
        LOGGER.log(Level.INFO, "obtaining preprocess result...");
        inputDO = agTaskResultDO.taskJson();
		resultDO = agTaskResultDO.workOutputData();
        gatewayId = agTaskResultDO.appGatewayServerId();
		// Kept for resetServiceAccounts, which passes it on when adding dependent tasks for
		// resource-level resets.
		taskId = agTaskResultDO.taskId();
        try{
            fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));   

            // The method is already synchronized on this instance, so taking the same monitor
            // again adds no further exclusion.
            synchronized(this){
                // getBoolean throws when isResetDone is absent, and isErrorOrException is read
                // only when the reset is not done; either throw is caught below and logged, with
                // no audit written.
                if(resultDO.getBoolean("isResetDone")){
                    //Update password
                    updatePassword();
                }
                else if(resultDO.getBoolean("isErrorOrException")){
                    //Add error audit
                    addErrorAudit();
                }
                else{
                    //Add failed audit
                    addFailedAudit();
                }

            }
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, "Failed obtaining postprocess result...");
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

	private void addFailedAudit() {
        try {
            // The shared service builds the audit from the task input; the reason is the localized
            // domain password-change error.
            fallbackCommonService.addFailedAudit(inputDO, taskTypeName(), gatewayId, I18NUserUtil.getMsg("java.PMPReportUtils.Error_occurred_while_changing_domain"));
        }
        catch(Exception exception) {
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
	}

	private void addErrorAudit() {
		// The localized text is appended straight after the exception name, with no separator
		// between them.
		String exceptionMsg = resultDO.has("exceptionName") ? resultDO.getString("exceptionName") : "Unknown Exception";
        try {
			exceptionMsg += I18NUserUtil.getMsg("java.ChangePassword.1_Credentials_not_supplied_for");
			LOGGER.log(Level.FINE, "[WindowsDomainPasswordResetFallback]|[windowsDomain] : " + exceptionMsg);
            fallbackCommonService.addErrorAudit(inputDO, taskTypeName(), gatewayId, exceptionMsg, I18NUserUtil.getMsg("java.PMPReportUtils.Error_occurred_while_changing_domain"));
		} catch (Exception exception) {
			exceptionMsg = "[WindowsDomainPasswordResetFallback]|[windowsDomain][Gateway message] : " + exceptionMsg;
			LOGGER.log(Level.INFO, exceptionMsg);
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}

	/**
	 * passwordStored separates the two failure points. A failure while storing the password writes
	 * a failed audit. A failure in resetServiceAccounts after the store is only logged, so a saved
	 * password is never audited as failed.
	 */
	private void updatePassword() {
        boolean passwordStored = false;
        try{
            LOGGER.log(Level.INFO, "updating Password for windowsDomain password resets through Appgateway...");
            fallbackCommonService.updatePassword(inputDO, taskTypeName(), gatewayId);
            passwordStored = true;
            resetServiceAccounts();
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, "Failed updating Password for windowsDomain password resets...");
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
            if (!passwordStored) {
                addFailedAudit();
            }
        }
	}

    /**
	 * Resource level resets add dependent tasks; otherwise the service accounts are changed directly
	 */
    public void resetServiceAccounts() throws Exception {
        // newPassword, userName, userPass, accountId, loginUser and ipAddress are read with
        // getters that throw if absent, and resetServiceAccounts declares throws, so
        // updatePassword's catch handles these failures.
        String accPrincipalName = resultDO.optString("accountPrincipalName");
        String newPassword = inputDO.getString("newPassword");
        String userName = inputDO.getString("userName");
        String userPass = inputDO.getString("userPass");
        Long accountId = inputDO.getLong("accountId");
        String account = PMPUtils.getAccountName(inputDO.getLong("accountId"));
        PasswordRotationDetails pwdDetails = null;
        Long resourceId = ResourceUtils.getResourceIdFromAccountId(inputDO.getLong("accountId"));
        String resourceName = PersistenceHandler.getResourceName(resourceId);
        String loginUser = inputDO.getString("loginUser");
        String ipAddress = inputDO.getString("ipAddress");
		String domainName = PersistenceHandler.getResourceDomain(resourceId);
		// Builds a domain-qualified logon from the resource's domain and the input user: "CORP"
		// and "admin" give "CORP\admin".
		String dnPrincipalName = domainName + "\\" + userName;

		// A bulk change has an instanceId and is not scheduled; a scheduled run needs ISSCHEDULE
		// true and an instanceId above zero. With ISSCHEDULE true and instanceId 0, neither holds,
		// so the direct path below is taken.
		boolean isBulkPasswordChange = inputDO.has("instanceId") && !inputDO.optBoolean("ISSCHEDULE");
		boolean isSchedule = (inputDO.optBoolean("ISSCHEDULE") && inputDO.optLong("instanceId") > 0L);
		boolean isResourceLevelReset = isBulkPasswordChange || isSchedule;

        if(isResourceLevelReset){
            // Marks the input as reset before it is handed to the dependent tasks, tied to this
            // task id and account.
            inputDO.put("isResetDone", true);
			AGFallbackCommonService.addDependentTasks(taskId, accountId, taskTypeName(), inputDO);
        }
        else {
            // Changes the service accounts directly, passing an empty string and a null
            // rotation-details object for two of the arguments.
            ServiceAccountReset.changeServiceAccounts(resourceName, account, accPrincipalName, newPassword, "", loginUser, ipAddress, userName, userPass, dnPrincipalName, pwdDetails);
        }
	}

    /**
     * This method is to return the associated task to be post processed
     */
    @Override
    public String taskTypeName() {
        // The task type key that sends this task's results to this handler.
        return "WindowsDomainPasswordReset";
    }
}
