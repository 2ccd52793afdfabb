/*
 * Writes resource audit rows for a custom reset listener run through an app gateway. Each public
 * entry point copies the gateway id and task JSON, plus the output JSON for results, into instance
 * fields, sets the org id on the current thread, and then calls addSuccessAudit or addFailedAudit.
 * These helpers read the fields, look up the gateway's server name and write through
 * PersistenceHandler.appgatewayResourceAudit. Only a result whose isPwdResetListenerDone flag is
 * true leads to the success audit; execution errors, sub-task errors and other results lead to the
 * failed audit. Exceptions are logged and not rethrown.
 */
package com.adventnet.passtrix.appgateway.postprocessor.resetlistener;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.appgateway.cli.components.probe.AgServerAPI;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.AGServerDetails;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Fallback after the execution of before and after reset custom listeners from
 * gateway componnets.
 */
public class CustomResetListenerFallback implements AppgatewayTaskResult {
	
  private static final Logger LOGGER = Logger
      .getLogger(CustomResetListenerFallback.class.getName());
  
  /**
   * Starts at 0 until an entry point sets it; both audit builders use it to look up the gateway's
   * server name.
   */
  private Long gatewayId = 0L;
  
  JSONObject inputDO;
  
  /**
   * Filled only by postProcessResult; addFailedAudit tests it for null because the error entry
   * points reach it without any output.
   */
  JSONObject resultDO;
  
  AGFallbackCommonService fallbackCommonService = new AGFallbackCommonService();

  /**
   * @param agTaskDataObject
   *          The AgTaskDataObject instance which carries all the information
   *          about the AppGateway task
   */
  public void handleTaskExecutionError(
      final AgTaskDataObject agTaskDataObject) {
    // The whole body is guarded, so a failure while setting the org id is logged at SEVERE and no
    // audit is written.
    try {
      this.gatewayId = agTaskDataObject.appGatewayServerId();
      this.inputDO = agTaskDataObject.taskJson();
      String orgId = this.inputDO.optString("orgId");
      fallbackCommonService.setOrgIdInThreadLocal(orgId);
      addFailedAudit();
    }
    catch (Exception e) {
      LOGGER.log(Level.SEVERE, e.getMessage());
    }
  }

  /**
   * @param agTaskDataObject
   *          The AgTaskDataObject instance which carries all the information
   *          about the AppGateway task
   */  
  public void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {
    // Same steps as handleTaskExecutionError, for a failed sub-task.
    try {
      this.gatewayId = agTaskDataObject.appGatewayServerId();
      this.inputDO = agTaskDataObject.taskJson();
      String orgId = this.inputDO.optString("orgId");
      fallbackCommonService.setOrgIdInThreadLocal(orgId);
      addFailedAudit();
    }
    catch (Exception e) {
      LOGGER.log(Level.SEVERE, e.getMessage());
    }
  }

  /**
   * @param agTaskResultDO
   *          The AgTaskResultDO instance that carries information about the
   *          result of the executed AppGateway task.
   */
  public synchronized void postProcessResult(final AgTaskResultDO agTaskResultDO) {
    LOGGER.log(Level.INFO, "handling postprocess job in custom reset listener");
    // Assigned before the try, so they are set even when the flag checks below fail; the
    // synchronized method keeps concurrent results on one instance from mixing these fields.
    this.inputDO = agTaskResultDO.taskJson();
    this.resultDO = agTaskResultDO.workOutputData();
    this.gatewayId = agTaskResultDO.appGatewayServerId();
    
    try {		
      String orgId = this.inputDO.optString("orgId");
      fallbackCommonService.setOrgIdInThreadLocal(orgId);
      synchronized (this) {
        // getBoolean throws when a flag is missing or not boolean; the catch then logs it and no
        // audit is written.
        if (this.resultDO.getBoolean("isPwdResetListenerDone")) {
          addSuccessAudit();
        }
        else if (this.resultDO.getBoolean("isErrorOrException")) {
          // An error and a plain failure get the same audit type; they differ only in the reason,
          // taken from exceptionName when present.
          addFailedAudit();
        }
        else {
          addFailedAudit();
        }
      }
      
    }
    catch (Exception exception) {
      LOGGER.log(Level.INFO,
          "Failed obtaining postprocess result for custom reset listeners...");
      LOGGER.log(Level.INFO, exception.getMessage());
      LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
    }
    
    
  }

  /*
   * Method to return the task name
   */
  @Override
  public String taskTypeName() {
    return "CustomResetListener";
  }
  
  /**
   * Creates failed audit based on the result data received.
   */
  private void addFailedAudit() {
    try {
      // accountId and taskAuditId are optional and passed on as null when absent; resourceId,
      // loginUser and ipAddress are required, and a missing one throws into the catch, so no audit
      // is written.
      Long accountId = this.inputDO.has("accountId")
          ? this.inputDO.getLong("accountId")
          : null;
      Long resourceId = this.inputDO.getLong("resourceId");
      // The audit shows the gateway's server name, fetched by id; the lookup's result data is cast
      // to AGServerDetails.
      String gatewayName = ((AGServerDetails) AgServerAPI.getServerDetails(this.gatewayId).resultData()).serverName();
      // no result data exists when the task itself failed
      String reason = this.resultDO != null && this.resultDO.has("exceptionName")?this.resultDO.getString("exceptionName"):
      	"Unknown Exception";
      String loginUser = this.inputDO.getString("loginUser");
      String ipAddress = this.inputDO.getString("ipAddress");
      Long taskAuditId = this.inputDO.has("taskAuditId")
      					? this.inputDO.getLong("taskAuditId")
        				: null;
      // This listener is audited only with the post-reset failure type.
      String auditType = AuditConstants.postPasswordResetListenerExecutionFailed;
     
      // The resource and account ids are turned into names before the row is written.
      PersistenceHandler.appgatewayResourceAudit(PersistenceHandler
          .getResourceName(resourceId), PMPUtils.getAccountName(accountId),
          loginUser, ipAddress, auditType, reason, gatewayName,
          taskAuditId);
    }
    catch (Exception exception) {
      LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
    }
  }
  /**
   * Creates success audit based on the result received.
   */
  private void addSuccessAudit() {
    try {
      Long accountId = this.inputDO.has("accountId")
          ? this.inputDO.getLong("accountId")
          : null;
      Long resourceId = this.inputDO.getLong("resourceId");
      String gatewayName = ((AGServerDetails) AgServerAPI.getServerDetails(this.gatewayId).resultData()).serverName();
      String loginUser = this.inputDO.getString("loginUser");
      String ipAddress = this.inputDO.getString("ipAddress");
      Long taskAuditId = this.inputDO.has("taskAuditId")
        	? this.inputDO.getLong("taskAuditId")
        	: null;
     
      // Filename is required; without it getString throws and no success audit is written. The
      // reason is the localized listener message with the file name as its argument, so a filename
      // of notify.sh is formatted into the message as notify.sh.
      String fileName = this.inputDO.getString("filename");
      String reason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),
          "java.ListenerUtil.Custom_Listener_Name__fileName", new String[]{fileName});
       
      String auditType = AuditConstants.postPasswordResetListenerExecuted;
      PersistenceHandler.appgatewayResourceAudit(PersistenceHandler
          .getResourceName(resourceId), PMPUtils.getAccountName(accountId),
          loginUser, ipAddress, auditType, reason, 
          gatewayName, taskAuditId);
    }
    catch (Exception exception) {
      LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
    }
    
  }
 
}
