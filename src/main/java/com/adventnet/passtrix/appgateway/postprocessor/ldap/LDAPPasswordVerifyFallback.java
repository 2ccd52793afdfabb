/*
 * Records the outcome of a gateway-run LDAP password verification as an audit that carries a sync
 * status. A task that failed to run, or whose subtask failed, is audited as failed with status 2.
 * A returned result is routed by syncStatus and isErrorOrException to a success, error or failed
 * audit. Every entry point stores the gateway id and task JSON in fields and sets the org id
 * thread-local before the private helpers read those fields and status.
 */
package com.adventnet.passtrix.appgateway.postprocessor.ldap;

import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.fw.logging.Logger;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.logging.Level;

import org.json.JSONObject;

public class LDAPPasswordVerifyFallback implements AppgatewayTaskResult
{

    private static final Logger LOGGER = Logger.getLogger(LDAPPasswordVerifyFallback.class.getName());
    /**
     * Starts at 0 and then holds the id from the latest call.
     */
    private Long gatewayId = 0L;
    /**
     * 1 when the password is in sync, 2 otherwise.
     */
    private int status;
    JSONObject inputDO;
    JSONObject resultDO;
    AGFallbackCommonService fallbackCommonService = new AGFallbackCommonService();

    @Override
    public void handleTaskExecutionError(final AgTaskDataObject agTaskDataObject)
    {
        gatewayId = agTaskDataObject.appGatewayServerId();
        inputDO = agTaskDataObject.taskJson();
        try
        {
            // Status is set before addFailedAudit because the helper passes it on to the audit.
            status = 2;
            fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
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
        // No catch wraps this call, so an exception from setting the org id reaches the caller;
        // the audit has its own catch.
        fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
        status = 2;
        addFailedAudit();
    }

    @Override
    public synchronized void postProcessResult(final AgTaskResultDO agTaskResultDO)
    {
        try
        {
            LOGGER.log(Level.INFO, "handling postprocess job in LdapPasswordVerifyFallback");
            inputDO = agTaskResultDO.taskJson();
            resultDO = agTaskResultDO.workOutputData();
            gatewayId = agTaskResultDO.appGatewayServerId();
            fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
            synchronized(this)
            {
                // syncStatus is tested first, so a result with syncStatus 1 gets a success audit
                // even if isErrorOrException is true. For example, syncStatus 0 with
                // isErrorOrException false sets status 2 and writes a failed audit. A missing
                // syncStatus or flag throws and ends in the catch below without any audit.
                if(1 == resultDO.getInt("syncStatus"))
                {
                    status = 1;
                    addSuccessAudit();
                }
                else if(resultDO.getBoolean("isErrorOrException"))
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
        }
        catch(Exception exception)
        {
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }
    private void addFailedAudit()
    {
        try
        {
            fallbackCommonService.addVerifyFailedAudit(inputDO, gatewayId, status);
        }
        catch(Exception exception)
        {
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }
    private void addErrorAudit()
    {
        // Uses "Unknown Exception" when no exceptionName was sent. A non-string value throws out
        // of this method into postProcessResult's catch.
        String exceptionMsg = resultDO.has("exceptionName") ? resultDO.getString("exceptionName") : "Unknown Exception";
        try
        {
            LOGGER.log(Level.FINE, "[LdapPasswordVerifyFallback]|[Ldap] : " + exceptionMsg);
            fallbackCommonService.addVerifyErrorAudit(inputDO, exceptionMsg, gatewayId, status);
        }
        catch(Exception exception)
        {
            exceptionMsg = "[LdapPasswordVerifyFallback]|[Ldap][Gateway message] : " + exceptionMsg;
            LOGGER.log(Level.INFO, exceptionMsg);
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }
    private void addSuccessAudit()
    {
        try
        {
            // Unlike the failed and error audits, the success audit also receives the task type
            // name.
            fallbackCommonService.verifySuccessAudit(inputDO, taskTypeName(), gatewayId, status);
        }
        catch(Exception exception)
        {
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }
    @Override
    public String taskTypeName()
    {
        // Passed to the common service as the name of this task type in the success audit.
        return "PasswordVerifyLdap";
    }

}
