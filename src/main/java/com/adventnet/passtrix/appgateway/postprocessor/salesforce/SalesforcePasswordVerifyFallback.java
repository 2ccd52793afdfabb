/*
 * Handles the result of a Salesforce password verification run through an app gateway and records
 * it as a success, error or failed audit. Each entry point stores the task JSON and gateway id,
 * sets the org id thread local, and sets the status field before calling the audit helper that
 * reads it. postProcessResult sets status 1 only when syncStatus is 1. Every other path, including
 * both error hooks, sets 2.
 */
package com.adventnet.passtrix.appgateway.postprocessor.salesforce;

import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * The type salesForce password verify fallback.
 */
public class SalesforcePasswordVerifyFallback implements AppgatewayTaskResult {

    private static final Logger LOGGER = Logger.getLogger(SalesforcePasswordVerifyFallback.class.getName());
    /**
     * Starts at 0 until an entry point stores the gateway id from the task.
     */
    private Long gatewayId=0L;
    /**
     * Sent with every verify audit. The helpers read it, so it must be assigned before they are
     * called.
     */
    private int status;
    JSONObject inputDO;
    JSONObject resultDO;
    AGFallbackCommonService fallbackCommonService = new AGFallbackCommonService();

    @Override
    public void handleTaskExecutionError(AgTaskDataObject agTaskDataObject) {
        gatewayId = agTaskDataObject.appGatewayServerId();
        inputDO = agTaskDataObject.taskJson();
		try {

            // Set before the org id step so the failed audit below always carries status 2.
            status = 2;
            fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
            addFailedAudit();
        }
        catch (Exception e) {
            LOGGER.log(Level.FINEST,e.getMessage());
        }
    }

    @Override
    public void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {
        LOGGER.log(Level.INFO, "handling subtask error post process fallback for linux");
        gatewayId = agTaskDataObject.appGatewayServerId();
        inputDO = agTaskDataObject.taskJson();
        // There is no try here, so a failure while setting the org id propagates and skips the
        // audit.
        fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
		status = 2;
		addFailedAudit();
    }

    @Override
    public synchronized void postProcessResult(AgTaskResultDO agTaskResultDO) {
        try {
            LOGGER.log(Level.INFO, "handling postprocess job in SalesforcePasswordVerifyFallback");
            inputDO = agTaskResultDO.taskJson();
            resultDO = agTaskResultDO.workOutputData();
            gatewayId = agTaskResultDO.appGatewayServerId();
            fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
            synchronized (this) {
                // getInt throws when syncStatus is missing, and the outer catch then only logs it.
                // For example, syncStatus 0 with isErrorOrException false gives status 2 and a
                // failed audit.
                if (1 == resultDO.getInt("syncStatus")) {
                    status = 1;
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


    /**
     * Add failed audit.
     */
    private void addFailedAudit() {

        try {
            // Unlike the success audit, this call gets no task type name, only the input, gateway
            // and status.
            fallbackCommonService.addVerifyFailedAudit(inputDO, gatewayId, status);
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

    /**
     * Add error audit.
     */
    private void addErrorAudit() {
        // Falls back to "Unknown Exception" when the work output has no exceptionName.
        String exceptionMsg = resultDO.has("exceptionName" ) ? resultDO.getString("exceptionName") : "Unknown Exception";
        try {
            LOGGER.log(Level.FINE,"[salesForcePasswordVerifyFallback]|[salesForce] : "+exceptionMsg);
            fallbackCommonService.addVerifyErrorAudit(inputDO,exceptionMsg,gatewayId,status);
        }
        catch (Exception exception) {
            exceptionMsg = "[salesForcePasswordVerifyFallback]|[salesForce]"+"[Gateway message] : "+exceptionMsg;
			LOGGER.log(Level.INFO,exceptionMsg);
            LOGGER.log(Level.INFO,exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

    /**
     * Add success audit.
     */
    private void addSuccessAudit() {
        try {
            fallbackCommonService.verifySuccessAudit(inputDO, taskTypeName(), gatewayId, status);
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

    @Override
    public String taskTypeName() {
        // Passed to the success audit as the task type.
        return "PasswordVerifySalesForce";
    }
}
