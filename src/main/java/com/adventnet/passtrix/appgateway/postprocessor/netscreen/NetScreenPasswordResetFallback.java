/*
 * Records the outcome of a gateway-run NetScreen password reset. A task that failed to run, or
 * whose subtask failed, gets a failed audit. A returned result gets a password update when the
 * reset is done, an error audit when the gateway reported an error, and a failed audit otherwise.
 * Each entry point copies the gateway id and task JSON into fields and sets the org id
 * thread-local through the common service. The private helpers read those fields afterwards.
 */
package com.adventnet.passtrix.appgateway.postprocessor.netscreen;

import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.fw.logging.Logger;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.logging.Level;

import org.json.JSONObject;

public class NetScreenPasswordResetFallback implements AppgatewayTaskResult
{
    private static final Logger LOGGER = Logger.getLogger(NetScreenPasswordResetFallback.class.getName());
    private static final String NOTAPPLICABLE = "N/A";
    private Long gatewayId;
    /**
     * Task JSON of the latest call; each entry point overwrites it before calling any helper.
     */
    JSONObject inputDO;
    /**
     * Gateway output, set only by postProcessResult and read by addErrorAudit.
     */
    JSONObject resultDO;
    AGFallbackCommonService agFallbackCommonService = new AGFallbackCommonService();
    @Override
    public void handleTaskExecutionError(final AgTaskDataObject agTaskDataObject)
    {
        gatewayId = agTaskDataObject.appGatewayServerId();
        inputDO = agTaskDataObject.taskJson();
        try
        {
            // optString yields an empty string when orgId is absent. Any failure here is logged at
            // FINEST and not rethrown.
            agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
            addFailedAudit();
        }
        catch(Exception e)
        {
            LOGGER.log(Level.FINEST, e.getMessage());
        }
    }

    @Override
    public void handleSubTaskErrorPostProcess(final AgTaskDataObject agTaskDataObject)
    {
        LOGGER.log(Level.INFO, "handling subtask error post process fallback for linux");
        
        gatewayId = agTaskDataObject.appGatewayServerId();
        inputDO = agTaskDataObject.taskJson();
        // There is no catch here, so an exception from setting the org id propagates to the
        // caller; addFailedAudit catches its own.
        agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
        addFailedAudit();
    }

    @Override
    public synchronized void postProcessResult(final AgTaskResultDO agTaskResultDO)
    {
        LOGGER.log(Level.INFO, "handling postprocess job in Netscreen PasswordResetfallback");
        inputDO = agTaskResultDO.taskJson();
        resultDO = agTaskResultDO.workOutputData();
        gatewayId = agTaskResultDO.appGatewayServerId();
        try
        {
            agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
            synchronized(this)
            {
                // isErrorOrException is read only when isResetDone is false. For example,
                // {"isResetDone":false,"isErrorOrException":false} ends in a failed audit. A
                // missing or non-boolean flag throws into the catch below, and no audit is
                // written.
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

    private void addErrorAudit()
    {
        // "Unknown Exception" stands in when exceptionName is absent. A non-string value makes
        // getString throw, and that escapes to postProcessResult's catch.
        String exceptionMsg = resultDO.has("exceptionName") ? resultDO.getString("exceptionName") : "Unknown Exception";
        try
        {
            LOGGER.log(Level.FINE, "[NetScreenPasswordResetFallback]|[Netscreen] : " + exceptionMsg);
            // A failure to record the audit is only logged with the gateway message prefix; no
            // fallback audit follows.
            agFallbackCommonService.addErrorAudit(inputDO, taskTypeName(), gatewayId, exceptionMsg);
        }
        catch(Exception exception)
        {
            exceptionMsg = "[NetScreenPasswordResetFallback]|[Netscreen][Gateway message] : " + exceptionMsg;
            LOGGER.log(Level.INFO, exceptionMsg);
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

    private void updatePassword()
    {
        try
        {
            LOGGER.log(Level.INFO, "updating Password for Netscreen password resets through Appgateway...");
            // This runs only after the gateway reports the reset done. A failure is logged and a
            // failed audit follows.
            agFallbackCommonService.updatePassword(inputDO, taskTypeName(), gatewayId);
        }
        catch(Exception exception)
        {
            LOGGER.log(Level.INFO, "Failed updating Password for Netscreenpassword resets...");
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
            // Uses the same inputDO and gatewayId as the failed update, so the audit refers to
            // that task.
            addFailedAudit();
        }
    }

    @Override
    public String taskTypeName()
    {
        // Names this task type in every audit and update sent to the common service.
        return "NetscreenPasswordReset";
    }
}
