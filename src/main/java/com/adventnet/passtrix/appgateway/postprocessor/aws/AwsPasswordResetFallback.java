/*
 * Turns the outcome of an AWS IAM password reset task run through an app gateway into either a
 * stored password update or an audit entry, using AGFallbackCommonService for the actual work.
 * Each of the three entry points first copies the gateway id and the task JSON into instance
 * fields, plus the output JSON when a result arrives. It then sets the org id from the task JSON
 * and calls a private helper that reads those fields. A result with isResetDone true updates the
 * password; otherwise isErrorOrException chooses an error audit over a plain failed audit. Helpers
 * catch and log their own exceptions, so a failed update or audit never reaches the caller.
 */
package com.adventnet.passtrix.appgateway.postprocessor.aws;

import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AwsPasswordResetFallback implements AppgatewayTaskResult {

    private static final Logger LOGGER;
    /**
     * Output JSON of the last result handled; only addErrorAudit reads it, so it is always set by
     * postProcessResult before that helper runs.
     */
    JSONObject resultDO;
    JSONObject inputDO;
    AGFallbackCommonService agFallbackCommonService;
    private Long gatewayId;

    static {
        LOGGER = Logger.getLogger(AwsPasswordResetFallback.class.getName());
    }

    public AwsPasswordResetFallback() {
        agFallbackCommonService = new AGFallbackCommonService();
    }

    @Override
    public void handleTaskExecutionError(final AgTaskDataObject agTaskDataObject) {
        gatewayId = agTaskDataObject.appGatewayServerId();
        inputDO = (agTaskDataObject.taskJson());
        try {
            // optString yields an empty string when orgId is absent, so this call still runs; any
            // exception from it skips the audit and is logged only at FINEST.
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
        // No try wraps this call, so an exception from setting the org id reaches the caller and
        // no failed audit is added.
        agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
        addFailedAudit();
    }

    @Override
    public synchronized void postProcessResult(final AgTaskResultDO agTaskResultDO) {
        LOGGER.log(Level.FINEST, "handling postprocess job in AwsIam PasswordResetfallback");
        inputDO = (agTaskResultDO.taskJson());
        resultDO = (agTaskResultDO.workOutputData());
        gatewayId = agTaskResultDO.appGatewayServerId();
        try {
            agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
            synchronized (this) {
                // The checks are ordered, so {"isResetDone":true,"isErrorOrException":true}
                // updates the password. With isResetDone false and no isErrorOrException key,
                // getBoolean throws JSONException and the outer catch logs it with no audit added.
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
        // Falls back to "Unknown Exception" when the output has no exceptionName, so the error
        // audit always carries a message.
        String exceptionMsg = resultDO.has("exceptionName") ? resultDO.getString("exceptionName") : "Unknown Exception";
        try {
            // java.util.logging fills {0} with exceptionMsg.
            LOGGER.log(Level.FINE, "[AwsIamPasswordResetFallback]|[AwsIam] : {0}", exceptionMsg);
            agFallbackCommonService.addErrorAudit(inputDO, taskTypeName(), gatewayId, exceptionMsg);
        } catch (Exception exception) {
            exceptionMsg = "[AwsIamPasswordResetFallback]|[AwsIam][Gateway message] : " + exceptionMsg;
            LOGGER.log(Level.INFO, exceptionMsg);
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

    private void updatePassword() {
        try {
            LOGGER.log(Level.FINEST, "updating Password for AwsIam password resets through Appgateway...");
            agFallbackCommonService.updatePassword(inputDO, taskTypeName(), gatewayId);
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Failed updating Password for AwsIamPassword resets...");
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
            // If storing the new password fails, the task is still recorded, as a failed audit.
            addFailedAudit();
        }
    }

    /**
     * Label passed to every common-service call so audits and updates are tagged with this task
     * type.
     */
    public String taskTypeName() {
        return "PasswordResetAwsIam";
    }

}
