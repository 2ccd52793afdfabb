/*
 * Handles the result of a Salesforce password reset run through an app gateway and turns it into a
 * password update or an audit entry. Each entry point copies the task JSON and gateway id into
 * instance fields and sets the org id from the task JSON in a thread local through the common
 * service. Only then does it call a private helper, and the helpers read those fields.
 * postProcessResult picks a path from flags in the work output. A failed password update falls
 * back to a failed audit.
 */
package com.adventnet.passtrix.appgateway.postprocessor.salesforce;

import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.fw.logging.Logger;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.logging.Level;

import org.json.JSONObject;

/**
 * The type Salesforce password reset fallback.
 */
public class SalesforcePasswordResetFallback implements AppgatewayTaskResult {

    private static final Logger LOGGER = Logger.getLogger(SalesforcePasswordResetFallback.class.getName()); //NO I18N
    /**
     * Overwritten by every entry point and read by the helpers afterwards, so each helper sees the
     * values of the latest call on this instance.
     */
    private Long gatewayId;
    JSONObject inputDO;
    JSONObject resultDO;
    AGFallbackCommonService agFallbackCommonService = new AGFallbackCommonService();

    @Override
    public void handleTaskExecutionError(AgTaskDataObject agTaskDataObject) {
        gatewayId = agTaskDataObject.appGatewayServerId();
        inputDO = agTaskDataObject.taskJson();
        try {
            // optString gives an empty string when the task JSON has no orgId, so a missing org id
            // does not throw here.
            agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
            addFailedAudit();
        }
        catch (Exception e) {
            // addFailedAudit catches its own errors, so this catch mainly covers the org id step
            // and logs only at FINEST.
            LOGGER.log(Level.FINEST,e.getMessage());
        }
    }


    @Override
    public void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {
        LOGGER.log(Level.INFO, "handling subtask error post process fallback for linux");
        gatewayId = agTaskDataObject.appGatewayServerId();
        inputDO = agTaskDataObject.taskJson();
        // There is no try here, so an exception while setting the org id reaches the caller and no
        // failed audit is written.
        agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
		addFailedAudit();
    }

    @Override
    public synchronized void postProcessResult(AgTaskResultDO agTaskResultDO) {
        LOGGER.log(Level.INFO, "handling postprocess job in salesForce PasswordResetfallback");
        inputDO = agTaskResultDO.taskJson();
        resultDO = agTaskResultDO.workOutputData();
        gatewayId = agTaskResultDO.appGatewayServerId();
        try {

            agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
            synchronized (this) {
                // getBoolean throws when a flag is missing or not boolean, and the catch below
                // then logs it without writing any audit. For example, isResetDone false with
                // isErrorOrException true leads to addErrorAudit.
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
     * Add failed audit.
     */
    private void addFailedAudit() {

        try {
            agFallbackCommonService.addFailedAudit(inputDO,taskTypeName(),gatewayId);
        } catch (Exception exception) {
            LOGGER.log(Level.INFO,exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }

    }

    /**
     * Add error audit.
     */
    private void addErrorAudit() {
        // When the gateway sent no exceptionName, the audit records "Unknown Exception" instead.
        String exceptionMsg = resultDO.has("exceptionName")?resultDO.getString("exceptionName"):"Unknown Exception";
        try {
			LOGGER.log(Level.FINE,"[salesForcePasswordResetFallback]|[salesForce] : "+exceptionMsg);
            agFallbackCommonService.addErrorAudit(inputDO,taskTypeName(),gatewayId,exceptionMsg);
        } catch (Exception exception) {
            // The prefixed text goes only to the log, because the audit call has already failed.
            exceptionMsg = "[salesForcePasswordResetFallback]|[salesForce]"+"[Gateway message] : "+exceptionMsg;
			LOGGER.log(Level.INFO,exceptionMsg);
            LOGGER.log(Level.INFO,exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);

        }

    }



    private void updatePassword() {
        try {
            LOGGER.log(Level.INFO,"updating Password for salesForce password resets through Appgateway...");
            agFallbackCommonService.updatePassword(inputDO,taskTypeName(),gatewayId);
        } catch (Exception exception) {
            LOGGER.log(Level.INFO,"Failed updating Password for salesForcepassword resets...");
            LOGGER.log(Level.INFO,exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
            // If the password cannot be stored, a failed audit is written so the reset still
            // leaves a trace.
            addFailedAudit();
        }

    }

    @Override
    public String taskTypeName() {
        // Passed as the task type to the common service's reset audit and update calls.
        return "PasswordResetSalesForce";
    }
}
