/*
 * Applies the outcome of a Cisco password reset task run through an app gateway. It either stores
 * the new password or writes a failed or error audit through AGFallbackCommonService. Each handler
 * first fills instance fields with the gateway id and task JSON, and with the output JSON for a
 * result. It then sets the org id from the task JSON before any helper reads those fields. In
 * postProcessResult, isResetDone is checked before isErrorOrException, so a completed reset wins
 * over an error flag.
 */
package com.adventnet.passtrix.appgateway.postprocessor.cisco;

import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.fw.logging.Logger;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.logging.Level;

import org.json.JSONObject;

public class CiscoPasswordResetFallback implements AppgatewayTaskResult {

    private static final Logger LOGGER = Logger.getLogger(CiscoPasswordResetFallback.class.getName());
    /**
     * Set only in postProcessResult; addErrorAudit depends on it, so that helper must not run from
     * the error handlers.
     */
    JSONObject resultDO;
    JSONObject inputDO;
    AGFallbackCommonService agFallbackCommonService;
    private Long gatewayId;

    public CiscoPasswordResetFallback() {
        agFallbackCommonService = new AGFallbackCommonService();
    }

    @Override
    public void handleTaskExecutionError(final AgTaskDataObject agTaskDataObject) {
        gatewayId = agTaskDataObject.appGatewayServerId();
        inputDO = (agTaskDataObject.taskJson());
        try {
            // optString returns an empty string for a missing orgId. Any exception here skips the
            // audit and is logged at FINEST only.
            agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
            addFailedAudit();
        } catch (Exception e) {
            LOGGER.log(Level.FINEST, e.getMessage());
        }
    }

    @Override
    public void handleSubTaskErrorPostProcess(final AgTaskDataObject agTaskDataObject) {
        LOGGER.log(Level.INFO, "handling subtask error post process fallback for linux");
        gatewayId = agTaskDataObject.appGatewayServerId();
        inputDO = (agTaskDataObject.taskJson());
        // Runs outside any try, so an exception from this call propagates to the caller before
        // addFailedAudit is reached.
        agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
        addFailedAudit();
    }

    @Override
    public synchronized void postProcessResult(final AgTaskResultDO agTaskResultDO) {
        LOGGER.log(Level.INFO, "handling postprocess job in cisco PasswordResetfallback");
        inputDO = (agTaskResultDO.taskJson());
        resultDO = (agTaskResultDO.workOutputData());
        gatewayId = agTaskResultDO.appGatewayServerId();
        try {
            agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
            synchronized (this) {
                // A missing isResetDone key, or a false isResetDone with no isErrorOrException
                // key, makes getBoolean throw JSONException. The catch below then logs it and
                // records nothing.
                if (resultDO.getBoolean("isResetDone")) {
                    updatePassword();
                } else if (resultDO.getBoolean("isErrorOrException")) {
                    addErrorAudit();
                } else {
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
            agFallbackCommonService.addFailedAudit(inputDO, taskTypeName(), gatewayId);
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

    private void addErrorAudit() {
        // "Unknown Exception" replaces an absent exceptionName so the error audit is never written
        // without a message.
        String exceptionMsg = resultDO.has("exceptionName") ? resultDO.getString("exceptionName") : "Unknown Exception";
        try {
            LOGGER.log(Level.FINE, "[ciscoPasswordResetFallback]|[cisco] : " + exceptionMsg);
            agFallbackCommonService.addErrorAudit(inputDO, taskTypeName(), gatewayId, exceptionMsg);
        } catch (Exception exception) {
            exceptionMsg = "[ciscoPasswordResetFallback]|[cisco][Gateway message] : " + exceptionMsg;
            LOGGER.log(Level.INFO, exceptionMsg);
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

    private void updatePassword() {
        try {
            LOGGER.log(Level.INFO, "updating Password for cisco password resets through Appgateway...");
            agFallbackCommonService.updatePassword(inputDO, taskTypeName(), gatewayId);
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, "Failed updating Password for ciscopassword resets...");
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
            // A failed password update falls back to a failed audit, so the task still leaves a
            // record.
            addFailedAudit();
        }
    }

    public String taskTypeName() {
        // Returned as is and passed to each common-service call as the task type label.
        return "CisoPasswordReset";
    }

}
