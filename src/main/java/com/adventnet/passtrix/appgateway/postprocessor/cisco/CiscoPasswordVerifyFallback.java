/*
 * Records the outcome of a Cisco password verification task run through an app gateway as a
 * success, error or failed audit via AGFallbackCommonService. Every handler is synchronized and
 * first stores the gateway id and task JSON, plus the output JSON for a result, in instance
 * fields. It then sets the org id and assigns status before calling a helper, because each helper
 * reads status and passes it on. A syncStatus of 1 means success; any other value falls to the
 * isErrorOrException check.
 */
package com.adventnet.passtrix.appgateway.postprocessor.cisco;

import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.fw.logging.Logger;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.logging.Level;

import org.json.JSONObject;

public class CiscoPasswordVerifyFallback implements AppgatewayTaskResult {

    private static final Logger LOGGER = Logger.getLogger(CiscoPasswordVerifyFallback.class.getName());
    JSONObject inputDO;
    JSONObject resultDO;
    AGFallbackCommonService fallbackCommonService;
    /**
     * Starts at 0 until a handler copies the task's gateway id in.
     */
    private Long gatewayId = 0L;
    /**
     * Shared with the helpers rather than passed as an argument, so it must be assigned before
     * each audit call; it holds 1 or 2 once any handler has set it.
     */
    private int status;

    public CiscoPasswordVerifyFallback() {
        fallbackCommonService = new AGFallbackCommonService();
    }

    @Override
    public synchronized void handleTaskExecutionError(final AgTaskDataObject agTaskDataObject) {
        gatewayId = agTaskDataObject.appGatewayServerId();
        inputDO = (agTaskDataObject.taskJson());
        try {
            fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
            // Assigned before addFailedAudit because that helper reads status; if the org id call
            // throws, neither runs.
            status = 2;
            addFailedAudit();
        } catch (Exception e) {
            LOGGER.log(Level.FINEST, e.getMessage());
        }
    }

    @Override
    public synchronized void handleSubTaskErrorPostProcess(final AgTaskDataObject agTaskDataObject) {
        LOGGER.log(Level.INFO, "handling subtask error post process fallback for linux");
        gatewayId = agTaskDataObject.appGatewayServerId();
        inputDO = (agTaskDataObject.taskJson());
        // No try here, so an exception from setting the org id leaves status unchanged and
        // propagates to the caller.
        fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
        status = 2;
        addFailedAudit();
    }

    @Override
    public synchronized void postProcessResult(final AgTaskResultDO agTaskResultDO) {
        try {
            LOGGER.log(Level.INFO, "handling postprocess job in ciscoPasswordVerifyFallback");
            inputDO = (agTaskResultDO.taskJson());
            resultDO = (agTaskResultDO.workOutputData());
            gatewayId = agTaskResultDO.appGatewayServerId();
            fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));

            // status 1 marks a successful verification, 2 a failed one
            synchronized (this) {
                // syncStatus is checked first, so {"syncStatus":1,"isErrorOrException":true} gives
                // a success audit. A missing syncStatus makes getInt throw JSONException; the
                // catch logs it, and status keeps its previous value with no audit written.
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

    private void addFailedAudit() {
        try {
            // Unlike the success path, the failed and error audits pass no task type name, only
            // the task JSON, gateway id and status.
            fallbackCommonService.addVerifyFailedAudit(inputDO, gatewayId, status);
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

    private void addErrorAudit() {
        // "Unknown Exception" stands in when the output lacks exceptionName, so the error audit
        // always gets a message.
        String exceptionMsg = resultDO.has("exceptionName") ? resultDO.getString("exceptionName") : "Unknown Exception";
        try {
            LOGGER.log(Level.FINE, "[ciscoPasswordVerifyFallback]|[cisco] : " + exceptionMsg);
            fallbackCommonService.addVerifyErrorAudit(inputDO, exceptionMsg, gatewayId, status);
        } catch (Exception exception) {
            exceptionMsg = "[ciscoPasswordVerifyFallback]|[cisco][Gateway message] : " + exceptionMsg;
            LOGGER.log(Level.INFO, exceptionMsg);
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

    private void addSuccessAudit() {
        try {
            fallbackCommonService.verifySuccessAudit(inputDO, taskTypeName(), gatewayId, status);
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

    /**
     * Used only by addSuccessAudit, as the task type label for the success audit.
     */
    public String taskTypeName() {
        return "CiscoPasswordVerify";
    }

}
