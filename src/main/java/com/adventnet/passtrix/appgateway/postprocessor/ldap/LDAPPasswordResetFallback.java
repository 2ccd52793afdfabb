/*
 * Records the outcome of a gateway-run LDAP password reset. A task that failed to run, or whose
 * subtask failed, gets a failed audit. A returned result is routed by its flags to a password
 * update, an error audit or a failed audit. Each entry point first copies the gateway id and task
 * JSON into instance fields and puts the task's org id in a thread-local through the common
 * service. The private helpers then read those fields, so they must run only after an entry point
 * has set them.
 */
package com.adventnet.passtrix.appgateway.postprocessor.ldap;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class LDAPPasswordResetFallback implements AppgatewayTaskResult
{

    private static final Logger LOGGER = Logger.getLogger(LDAPPasswordResetFallback.class.getName());
    private Long gatewayId;
    /**
     * Task JSON of the current call; each entry point overwrites it and every helper reads it.
     */
    JSONObject inputDO;
    /**
     * Gateway output, set only by postProcessResult; addErrorAudit reads it, so the two error
     * handlers must not route there.
     */
    JSONObject resultDO;
    AGFallbackCommonService agFallbackCommonService = new AGFallbackCommonService();

    @Override
    public synchronized void handleTaskExecutionError(final AgTaskDataObject agTaskDataObject)
    {
        gatewayId = agTaskDataObject.appGatewayServerId();
        inputDO = agTaskDataObject.taskJson();
        try
        {
            // optString gives an empty string when the task has no orgId, so the thread-local is
            // still set. Any exception here or in the audit is logged at FINEST and swallowed.
            agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
            addFailedAudit();
        }
        catch(Exception e)
        {
            LOGGER.log(Level.FINEST, e.getMessage());
        }
    }

    @Override
    public synchronized void handleSubTaskErrorPostProcess(final AgTaskDataObject agTaskDataObject)
    {
        LOGGER.log(Level.INFO, "handling subtask error post process fallback for linux");
        
        gatewayId = agTaskDataObject.appGatewayServerId();
        inputDO = agTaskDataObject.taskJson();
        // Unlike handleTaskExecutionError, this method has no catch around setting the org id, so
        // an exception there reaches the caller; the audit call has its own catch.
        agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
        addFailedAudit();
    }

    @Override
    public synchronized void postProcessResult(final AgTaskResultDO agTaskResultDO)
    {
        LOGGER.log(Level.INFO, "handling postprocess job in AwsIam PasswordResetfallback");
        inputDO = agTaskResultDO.taskJson();
        resultDO = agTaskResultDO.workOutputData();
        gatewayId = agTaskResultDO.appGatewayServerId();
        try
        {
            agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
            synchronized(this)
            {
                // The flags are checked in order, so isErrorOrException is read only when
                // isResetDone is false; for example,
                // {"isResetDone":false,"isErrorOrException":true} gives an error audit. A missing
                // or non-boolean flag makes getBoolean throw, which lands in the catch below with
                // no audit written.
                if(resultDO.getBoolean("isResetDone"))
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
        catch(Exception exception)
        {
            LOGGER.log(Level.INFO, "Failed obtaining postprocess result...");
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

    private void addFailedAudit()
    {
        try
        {
            agFallbackCommonService.addFailedAudit(inputDO, taskTypeName(), gatewayId);
        }
        catch(Exception exception)
        {
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

    private void addErrorAudit() throws Exception
    {
        // Falls back to "Unknown Exception" when the gateway sent no exceptionName. If the key
        // holds a non-string, getString throws, and the exception leaves through this method's
        // throws clause to postProcessResult.
        String exceptionMsg = resultDO.has("exceptionName") ? resultDO.getString("exceptionName") : "Unknown Exception";
        // Gateway texts containing these LDAP error codes are replaced by localized messages. The
        // code 49 check runs first, and the code 32 check then tests whatever text is left after
        // it.
        if(exceptionMsg != null && (exceptionMsg.indexOf("LDAP: error code 49") != -1))
        {
            exceptionMsg = I18NUserUtil.getMsg("java.ChangePassword.Error1_occurred_while_changing_ldap");
        }
        if(exceptionMsg != null && (exceptionMsg.indexOf("LDAP: error code 32") != -1))
        {
            exceptionMsg = I18NUserUtil.getMsg("java.ChangePassword.Error2_occurred_while_changing_ldap");
        }
        if(exceptionMsg == null)
        {
            exceptionMsg = I18NUserUtil.getMsg("java.ChangePassword.Error3_occurred_while_changing_ldap");
        }
        try
        {
            LOGGER.log(Level.FINE, "[AwsIamPasswordResetFallback]|[AwsIam] : " + exceptionMsg);
            // If recording the audit fails, the message is only logged with a gateway tag, and no
            // other audit is attempted.
            agFallbackCommonService.addErrorAudit(inputDO, taskTypeName(), gatewayId, exceptionMsg);
        }
        catch(Exception exception)
        {
            exceptionMsg = "[AwsIamPasswordResetFallback]|[AwsIam][Gateway message] : " + exceptionMsg;
            LOGGER.log(Level.INFO, exceptionMsg);
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

    private void updatePassword()
    {
        try
        {
            LOGGER.log(Level.INFO, "updating Password for AwsIam password resets through Appgateway...");
            // This runs only when the gateway reported the reset done. A failure is logged and
            // a failed audit follows.
            agFallbackCommonService.updatePassword(inputDO, taskTypeName(), gatewayId);
        }
        catch(Exception exception)
        {
            LOGGER.log(Level.INFO, "Failed updating Password for AwsIamPassword resets...");
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
            // Reuses the current inputDO and gatewayId, so the failed audit describes the same
            // task whose update failed.
            addFailedAudit();
        }
    }

    @Override
    public String taskTypeName()
    {
        // Passed to the common service with every reset audit and update, naming this task type.
        return "PasswordResetLdap";
    }

}
