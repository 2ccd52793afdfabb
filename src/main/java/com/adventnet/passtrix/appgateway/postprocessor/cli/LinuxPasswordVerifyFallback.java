/*
 * Audits the outcome of a Linux password verification run through an app gateway. Each public
 * entry point stores the task input, the gateway id and, for results, the output JSON in fields,
 * then sets the orgId thread local. It then picks a status code, 1 for a successful sync and 2
 * otherwise, and calls one private helper that passes that status to the common service. The
 * helpers read these fields, so the entry points are synchronized; taskTypeName reads no state.
 */
package com.adventnet.passtrix.appgateway.postprocessor.cli;

import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.fw.logging.Logger;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.logging.Level;

import org.json.JSONObject;

public class LinuxPasswordVerifyFallback implements AppgatewayTaskResult
{
  private static final Logger LOGGER = Logger.getLogger(LinuxPasswordVerifyFallback.class.getName());
  /**
   * Set to 1 on success and 2 on every failure or error path. It must be assigned before a helper
   * runs, because each helper sends it to the common service.
   */
  private int status;
  private Long gatewayId;
  JSONObject inputDO,resultDO;
  AGFallbackCommonService fallbackCommonService = new AGFallbackCommonService();
  
  /**
   * A task execution error always audits as a failure with status 2.
   */
  public synchronized void handleTaskExecutionError(AgTaskDataObject agTaskDataObject)
  {
		this.inputDO = agTaskDataObject.taskJson();
		this.gatewayId = agTaskDataObject.appGatewayServerId();
		try {
      fallbackCommonService.setOrgIdInThreadLocal(this.inputDO.optString("orgId"));
      status = 2;
      addFailedAudit();
		} catch (Exception e) {
			LOGGER.log(Level.FINEST, e.getMessage());
		}

  }

  
  /**
   * status is set to 2 here before the failed audit is written.
   */
  public synchronized void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {
    LOGGER.log(Level.INFO, "handling subtask error post process fallback for verify linux");
    this.gatewayId = agTaskDataObject.appGatewayServerId();
    this.inputDO = agTaskDataObject.taskJson();
    fallbackCommonService.setOrgIdInThreadLocal(this.inputDO.optString("orgId"));
    status = 2;
    addFailedAudit();
}

public synchronized void postProcessResult(AgTaskResultDO agTaskResultDO) {
        try {
            this.inputDO = agTaskResultDO.taskJson();
            this.resultDO = agTaskResultDO.workOutputData();
            this.gatewayId = agTaskResultDO.appGatewayServerId();
            fallbackCommonService.setOrgIdInThreadLocal(this.inputDO.optString("orgId"));
            LOGGER.log(Level.INFO, "obtaining postprocess result linux with taskId " + agTaskResultDO.taskId());
            synchronized (this) {
                // Only a syncStatus of exactly 1 counts as success; any other value, for example
                // 0, falls through to the error and failure checks. getInt or getBoolean throws on
                // a missing key, which leaves a log line and no audit.
                if (1 == this.resultDO.getInt("syncStatus")) {
                    this.status = 1;
                    addSuccessAudit();
                } else if (this.resultDO.getBoolean("isErrorOrException")) {
                    this.status = 2;
                    addErrorAudit();
                } else {
                    this.status = 2;
                    addFailedAudit();
                }

            }

        } catch (Exception exception) {
            LOGGER.log(Level.INFO, "Exception occured in Linux password verify fallback ");
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
}

  private void addFailedAudit()
  {
		try {
			fallbackCommonService.addVerifyFailedAudit(this.inputDO, taskTypeName(), this.gatewayId, this.status);
		} catch (Exception exception) {
      LOGGER.log(Level.INFO, exception.getMessage());
      LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
  }

  private void addErrorAudit()
  {
    // Without exceptionName, "Unknown Exception" is passed on.
    String exceptionMsg = resultDO.has("exceptionName") ? resultDO.getString("exceptionName") : "Unknown Exception";
		try {
      LOGGER.log(Level.FINE, "[LinuxPasswordVerifyFallback]|[Linux] : " + exceptionMsg);
      // The exception name is passed through as is, with no localized expansion.
      fallbackCommonService.addVerifyErrorAudit(this.inputDO, taskTypeName(), exceptionMsg, this.gatewayId, this.status);
		} catch (Exception exception) {
      exceptionMsg = "[LinuxPasswordVerifyFallback]|[Linux][Gateway message] : " + exceptionMsg;
      LOGGER.log(Level.INFO, exceptionMsg);
      LOGGER.log(Level.INFO, exception.getMessage());
      LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
  }

  private void addSuccessAudit()
  {
    try
    {
      fallbackCommonService.verifySuccessAudit(this.inputDO, taskTypeName() , this.gatewayId, this.status);
    }
    catch (Exception exception)
    {
      LOGGER.log(Level.INFO, exception.getMessage());	
      LOGGER.log(Level.FINEST, exception.getMessage(), exception);
    }
  }

  /**
   * Returns a constant, so it needs no lock.
   */
  @Override
  public String taskTypeName()
  {
    return "PasswordVerifyLinux";
  }

}
