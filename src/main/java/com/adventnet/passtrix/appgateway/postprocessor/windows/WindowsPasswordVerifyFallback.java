/*
 * Records the outcome of a Windows password verification run through a gateway. postProcessResult
 * maps the result to a status code and, with the instance lock held, writes a success, failed or
 * error audit. Each audit helper sends the status field along to the common service. Both error
 * hooks set status to 2 and write a failed audit.
 */
package com.adventnet.passtrix.appgateway.postprocessor.windows;

import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.fw.logging.Logger;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.logging.Level;

import org.json.JSONObject;

public class WindowsPasswordVerifyFallback implements AppgatewayTaskResult {

    private static final Logger LOGGER = Logger.getLogger(WindowsPasswordVerifyFallback.class.getName());
    /**
     * Stays 0 until an entry point stores the gateway id of the task.
     */
    private Long gatewayId = 0L;
    JSONObject inputDO;
    JSONObject resultDO;
    /**
     * Must be assigned before each audit helper call, since the helpers pass it along rather than
     * computing it.
     */
    private int status;

    AGFallbackCommonService fallbackCommonService = new AGFallbackCommonService();

    @Override
    public void handleTaskExecutionError(AgTaskDataObject agTaskDataObject) {
        this.gatewayId = agTaskDataObject.appGatewayServerId();
        inputDO = agTaskDataObject.taskJson();
        try {
            // Set before the audit, so an execution error is reported with status 2.
            status = 2;
            fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
            addFailedAudit();
        } catch (Exception e) {
            LOGGER.log(Level.FINEST, e.getMessage());
        }
    }

    @Override
    public void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {
        LOGGER.log(Level.INFO, "handling subtask error post process fallback for linux");
        this.gatewayId = agTaskDataObject.appGatewayServerId();
        inputDO = agTaskDataObject.taskJson();
        status = 2;
        fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
        addFailedAudit();
    }

    @Override
    public synchronized void postProcessResult(AgTaskResultDO agTaskResultDOs) {

        this.inputDO = agTaskResultDOs.taskJson();
        this.resultDO = agTaskResultDOs.workOutputData();
        // This runs outside the try, and optString gives an empty string when orgId is absent.
        fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
        this.gatewayId = agTaskResultDOs.appGatewayServerId();
        LOGGER.log(Level.INFO, "obtaining preprocess verify result  for windows with taskId " + agTaskResultDOs.taskId());

        try {
            synchronized (this) {
                // syncStatus: 1 = in sync, 3 = conflict, anything else is treated as a verify error (2)
                if (1 == resultDO.getInt("syncStatus")) {
                    this.status = 1;
                    addSuccessAudit();
                } else if (3 == resultDO.getInt("syncStatus")) {
                    this.status = 3;
                    addFailedAudit();
                } else if (resultDO.getBoolean("isErrorOrException")) {
                    this.status = 2;
                    addErrorAudit();
                } else {
                    this.status = 2;
                    addFailedAudit();
                }
            }
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, "Exception occured in windows password verify fallback ");
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

    private void addFailedAudit() {
        try {
            fallbackCommonService.addVerifyFailedAudit(inputDO, gatewayId, status);
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

    private void addErrorAudit() {
        String exceptionMsg = "";
        try {
            // An exceptionName that is present but empty is passed on as an empty string; only a
            // missing key becomes "Unknown Exception".
            exceptionMsg = resultDO.has("exceptionName") ? resultDO.getString("exceptionName") : "Unknown Exception";
            LOGGER.log(Level.FINE, "[windowsPasswordVerifyFallback]|[windows] : " + exceptionMsg);
            fallbackCommonService.addVerifyErrorAudit(inputDO, exceptionMsg, gatewayId, status);
        } catch (Exception exception) {
            // The prefixed message is only logged, because the audit call itself failed.
            exceptionMsg = "[windowsPasswordVerifyFallback]|[windows][Gateway message] : " + exceptionMsg;
            LOGGER.log(Level.INFO, exceptionMsg);
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

    private void addSuccessAudit() {
        try {
            // Unlike the failed and error audits, the success audit also passes the task type
            // name.
            fallbackCommonService.verifySuccessAudit(inputDO, taskTypeName(), gatewayId, status);
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

    @Override
    public String taskTypeName() {
        return "WindowsPasswordVerify";
    }
}
