/*
 * Records before- and after-reset listener runs through an app gateway, then removes the task's
 * temporary password-history row when the task asks for it. Each public entry point copies the
 * gateway id and task JSON, plus the output JSON for results, into instance fields and sets the
 * org id on the current thread. It then writes a success or failed audit from those fields, and
 * only after that calls deletePasswordHistoryData. The audit builders choose pre- or post-reset
 * audit types from the task's isPreListener flag, look up the gateway's server name and write
 * through PersistenceHandler.appgatewayResourceAudit. Exceptions are logged and not rethrown.
 */
package com.adventnet.passtrix.appgateway.postprocessor.resetlistener;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.agent.utils.AgentDBUtil;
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

public class PasswordResetListenerFallback implements AppgatewayTaskResult {
  private static final Logger LOGGER = Logger
      .getLogger(PasswordResetListenerFallback.class.getName());
  
  /**
   * Starts at 0 until an entry point sets it; used to look up the gateway's server name.
   */
  private Long gatewayId = 0L;
  
  JSONObject inputDO;
  
  /**
   * Filled only by postProcessResult; the error entry points reach addFailedAudit without output,
   * so it is tested for null there.
   */
  JSONObject resultDO;
  
  AGFallbackCommonService fallbackCommonService = new AGFallbackCommonService();

  /**
   * @param agTaskDataObject
   * The AgTaskDataObject instance which carries all the 
   * information about the AppGateway task
   */
  public void handleTaskExecutionError(
      final AgTaskDataObject agTaskDataObject) {
    // addFailedAudit catches its own exceptions, so the history cleanup still runs after a failed
    // audit; an exception from the org id step or the cleanup is logged here.
    try {
      this.gatewayId = agTaskDataObject.appGatewayServerId();
      this.inputDO = agTaskDataObject.taskJson();
      String orgId = this.inputDO.optString("orgId");
      fallbackCommonService.setOrgIdInThreadLocal(orgId);
      addFailedAudit();
      // The cleanup follows the audit, so the audit is written before the temporary row is
      // removed.
      deletePasswordHistoryData(this.inputDO);
    }
    catch (Exception e) {
      LOGGER.log(Level.SEVERE, e.getMessage());
    }
  }

  /**
   * @param agTaskDataObject
   * The AgTaskDataObject instance which carries all the 
   * information about the AppGateway task
   */
  public void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {
    // Same steps as handleTaskExecutionError, for a failed sub-task.
    try {
      this.gatewayId = agTaskDataObject.appGatewayServerId();
      this.inputDO = agTaskDataObject.taskJson();
      String orgId = this.inputDO.optString("orgId");
      fallbackCommonService.setOrgIdInThreadLocal(orgId);
      addFailedAudit();
      deletePasswordHistoryData(this.inputDO);
    }
    catch (Exception e) {
      LOGGER.log(Level.SEVERE, e.getMessage());
    }
  }

  /**
   * @param agTaskResultDO
   * The AgTaskResultDO instance that carries information about 
   * the result of the executed AppGateway task.
   */
  public synchronized void postProcessResult(final AgTaskResultDO agTaskResultDO) {
    LOGGER.log(Level.INFO, "handling postprocess job in password reset listener");
    // Assigned before the try; the synchronized method keeps concurrent results on one instance
    // from mixing these fields.
    this.inputDO = agTaskResultDO.taskJson();
    this.resultDO = agTaskResultDO.workOutputData();
    this.gatewayId = agTaskResultDO.appGatewayServerId();
    
    try {		
      String orgId = this.inputDO.optString("orgId");
      fallbackCommonService.setOrgIdInThreadLocal(orgId);
      synchronized (this) {
        // Only a true isPwdResetListenerDone counts as success; getBoolean throws when a flag is
        // missing or not boolean, skipping both audit and cleanup.
        if (this.resultDO.getBoolean("isPwdResetListenerDone")) {
          addSuccessAudit();
        }
        else if (this.resultDO.getBoolean("isErrorOrException")) {
          // An error and a plain failure get the same audit; the reason comes from the output when
          // it has one.
          addFailedAudit();
        }
        else {
          addFailedAudit();
        }
      }
      // Cleanup runs after either audit. A missing result flag throws before this point, so the
      // temporary history row is then left in place.
      deletePasswordHistoryData(this.inputDO);
    }
    catch (Exception exception) {
      LOGGER.log(Level.INFO,
          "Failed obtaining postprocess result for password reset listeners...");
      LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
    }
    
    
  }

  @Override
  public String taskTypeName() {
    return "PasswordResetListener";
  }
  
  /*
   * Creates failed audit based on the result data received 
   * from the device 
   */
  private void addFailedAudit() {
    try {
      // accountId and taskAuditId are optional and passed on as null when absent; resourceId,
      // loginUser, ipAddress and isPreListener are required, and a missing one throws into the
      // catch, so no audit is written.
      Long accountId = this.inputDO.has("accountId")
          ? this.inputDO.getLong("accountId")
          : null;
      Long resourceId = this.inputDO.getLong("resourceId");
      // The audit shows the gateway's server name, fetched by id.
      String gatewayName = ((AGServerDetails) AgServerAPI.getServerDetails(this.gatewayId).resultData()).serverName();
      // no result data exists when the task itself failed
      String reason = this.resultDO != null && this.resultDO.has("EXCEPTION_NAME")
          ?this.resultDO.getString("EXCEPTION_NAME")
          :"Unknown Exception";
      String loginUser = this.inputDO.getString("loginUser");
      String ipAddress = this.inputDO.getString("ipAddress");
      Long taskAuditId = this.inputDO.has("taskAuditId")
      					? this.inputDO.getLong("taskAuditId")
        				: null;
      boolean isPreListener = this.inputDO.getBoolean("isPreListener");
      String auditType = AuditConstants.postPasswordResetListenerExecutionFailed;
      // With isPreListener true the pre-reset failure type is used; with false the post-reset one
      // stays.
      if(isPreListener) {
        auditType = AuditConstants.prePasswordResetListenerExecutionFailed;
      }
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
  
  /*
   * Creates a success audit from the result data received 
   * from the device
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
      boolean isPreListener = this.inputDO.getBoolean("isPreListener");
      // Filename is required; the success reason is the localized listener message with the file
      // name as its argument.
      String fileName = this.inputDO.getString("filename");
      String reason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),
          "java.ListenerUtil.Listener_Name__fileName", new String[]{fileName});
       
      String auditType = AuditConstants.postPasswordResetListenerExecuted;
      // Same pre/post choice as in addFailedAudit, applied to the executed audit types.
      if(isPreListener) {
        auditType = AuditConstants.prePasswordResetListenerExecuted;
      }
      PersistenceHandler.appgatewayResourceAudit(PersistenceHandler
          .getResourceName(resourceId), PMPUtils.getAccountName(accountId),
          loginUser, ipAddress, auditType, reason, 
          gatewayName, taskAuditId);
    }
    catch (Exception exception) {
      LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
    }
    
  }
  
  
  /**
   * delete the password history data from the temp table
   *
   * @param inputDO
   */
  private static void deletePasswordHistoryData(JSONObject inputDO){
  	// optBoolean gives false when the flag is absent, so nothing is deleted unless the task asks
  	// for it.
  	boolean isDeletePwdHistory = inputDO.optBoolean("isDeletePwdHistory");
  	// Read before the flag is checked, so passwdHistoryId must be present even when no delete is
  	// requested; otherwise getLong throws and the calling entry point logs it.
  	Long pwdHistoryId = inputDO.getLong("passwdHistoryId");
  	if(isDeletePwdHistory){
  		AgentDBUtil.deleteTempPasswordHistoryUsingPwdId(pwdHistoryId);
  	}
  }
}
