/*
 * Turns the outcome of a Linux password reset run through an app gateway into either a password
 * update or an audit entry. Each public entry point stores the task input, the gateway id and, for
 * results, the output JSON in instance fields. It then puts the orgId into a thread local through
 * the common service and calls one private helper that reads those fields. Because the helpers
 * depend on fields the caller has just set, all three entry points are synchronized on the
 * instance. Helper failures are logged and not rethrown, and a failed password update is recorded
 * as a failed audit instead.
 */
package com.adventnet.passtrix.appgateway.postprocessor.cli;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.fw.logging.Logger;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONObject;

public class LinuxPasswordResetFallback implements AppgatewayTaskResult
{
  private static final Logger LOGGER = Logger.getLogger(LinuxPasswordResetFallback.class.getName());
  /**
   * Overwritten on every call and read by the private helpers, so their values only hold within
   * the synchronized call that set them.
   */
  JSONObject inputDO,resultDO;
  private Long gatewayId;
  /**
   * Exception names that addErrorAudit expands into a localized explanation; any other name is
   * audited exactly as received.
   */
  private List<String> failureNames = Arrays.asList("SUFAILURE", "FAILURE", "SUDOFAILURE", "LOGINFAILURE", "CHFAILURE",
      "RFAILURE", "RPASSFAILURE", "WEAKPOLICYFAILURE", "LONGPOLICYFAILURE");
  /**
   * Receives every orgId, audit and password update call made by this class.
   */
  AGFallbackCommonService fallbackCommonService = new AGFallbackCommonService();

  /**
   * Scheduled tasks carry their data under scheduleJson. inputDO is replaced in turn by each entry
   * of that inner object, so orgId and every audit field are read from it.
   */
  public synchronized void handleTaskExecutionError(AgTaskDataObject agTaskDataObject)
  {
    this.gatewayId = agTaskDataObject.appGatewayServerId();
    this.inputDO = agTaskDataObject.taskJson();
    if(this.inputDO.has("scheduleJson")){
      JSONObject scheduleJson = this.inputDO.getJSONObject("scheduleJson");
      Iterator<String> scheduleJsonKeys = scheduleJson.keys();
      // one failed audit per schedule key
      while (scheduleJsonKeys.hasNext())
      {
        String scheduleKey = scheduleJsonKeys.next();
        // The try sits inside the loop, so an entry that fails is logged and the remaining keys
        // are still audited; for example, getJSONObject throws when a value is not an object.
        try{
          this.inputDO = scheduleJson.getJSONObject(scheduleKey);
          // The orgId is set again before each audit so that the thread local holds the orgId of
          // the entry being audited.
          fallbackCommonService.setOrgIdInThreadLocal(this.inputDO.optString("orgId"));
          addFailedAudit();
        }  catch (Exception e) {
          LOGGER.log(Level.FINEST, e.getMessage());
        }
      }
    }else{
      fallbackCommonService.setOrgIdInThreadLocal(this.inputDO.optString("orgId"));
      addFailedAudit();
    }
  }
  
/**
 * Subtask errors are always audited as failures against the top-level task JSON, without expanding
 * scheduleJson.
 */
@Override
public synchronized void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {
    LOGGER.log(Level.INFO, "handling subtask error post process fallback for linux");
    this.gatewayId = agTaskDataObject.appGatewayServerId();
    this.inputDO = agTaskDataObject.taskJson();
    fallbackCommonService.setOrgIdInThreadLocal(this.inputDO.optString("orgId"));
    addFailedAudit();
}

  public synchronized void postProcessResult(AgTaskResultDO agTaskResultDO)
  {
    LOGGER.log(Level.SEVERE, "Starting postprocess job for Linux password reset task ");
    this.inputDO = agTaskResultDO.taskJson();
    this.resultDO = agTaskResultDO.workOutputData();
    this.gatewayId = agTaskResultDO.appGatewayServerId();
    try
    {
      fallbackCommonService.setOrgIdInThreadLocal(this.inputDO.optString("orgId"));
      synchronized (this)
      {
        // The order of checks matters: isResetDone wins over isErrorOrException. getBoolean throws
        // when a key is missing or not a boolean, so a result such as {"isResetDone":false} with
        // no isErrorOrException ends in the outer catch with only a log line and no audit.
        if (this.resultDO.getBoolean("isResetDone"))
        {
          updatePassword();
        }
        else if (this.resultDO.getBoolean("isErrorOrException"))
        {
          addErrorAudit();
        }
        else
        {
          addFailedAudit();
        }
      }
    }
    catch (Exception exception)
    {
      LOGGER.log(Level.INFO, "Exception in Linux passsword reset postProcessResult" + exception);
    }
  }

  /**
   * Audits inputDO as failed under this task type. Errors are logged at INFO, with the stack at
   * FINEST, and never reach callers, so the schedule loop and the fallback in updatePassword carry
   * on.
   */
  private void addFailedAudit()
  {
    try
    {
      fallbackCommonService.addFailedAudit(this.inputDO,taskTypeName() , this.gatewayId);
    }
    catch (Exception exception)
    {
      LOGGER.log(Level.INFO, exception.getMessage());
      LOGGER.log(Level.FINEST, exception.getMessage(), exception);
    }
  }

  private void addErrorAudit()
  {
    // A missing exceptionName becomes "Unknown Exception", which is not in failureNames and is
    // therefore audited unchanged.
    String exceptionMsg = resultDO.has("exceptionName") ? resultDO.getString("exceptionName") : "Unknown Exception";
		try {
			// getLong throws when accountId is absent; the catch below then only logs, and no
			// error audit is written.
			Long accountId = this.inputDO.getLong("accountId");
			Long resourceId = ResourceUtils.getResourceIdFromAccountId(accountId);
			String accountName = PMPUtils.getAccountName(accountId);
			String resourceName = PersistenceHandler.getResourceName(resourceId);

			// Example: exceptionName "CHFAILURE" for account root gives "CHFAILURE" followed by
			// two localized messages built with root, then stripped of tags.
			if (failureNames.contains(exceptionMsg)) {
				// The resource name fills the hostAddr parameter, so messages that name a host
				// show the resource name.
				exceptionMsg = constructExceptionMessage(exceptionMsg, resourceName, accountName);
				exceptionMsg = replaceHtmlTags(exceptionMsg);
			}
      LOGGER.log(Level.FINE, "[LinuxPasswordVerifyFallback]|[Linux] : " + exceptionMsg);
      fallbackCommonService.addErrorAudit(this.inputDO,taskTypeName() , this.gatewayId,exceptionMsg);
		} catch (Exception exception) {
			// This prefixed message is only logged and is never audited.
			exceptionMsg = "[LinuxPasswordResetFallback]|[Linux][Gateway message] : " + exceptionMsg;
			LOGGER.log(Level.INFO, exceptionMsg);
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
  }

  private void updatePassword()
  {
    try
    {
      LOGGER.log(Level.INFO, "updating Password for linux password resets through Appgateway...");
      fallbackCommonService.updatePassword(this.inputDO,taskTypeName() , this.gatewayId);
    }
    catch (Exception exception)
    {
      LOGGER.log(Level.INFO, "Failed updating Password for Linux password resets...");
      LOGGER.log(Level.INFO, exception.getMessage());
      LOGGER.log(Level.FINEST, exception.getMessage(), exception);
      // Even when the update fails, the task still leaves a failed audit.
      addFailedAudit();
    }
  }

  /**
   * Passed as the task type to every common service call.
   */
  @Override
  public synchronized String taskTypeName()
  {
    return "PasswordResetLinux";
  }

  /**
	 * construct exception message based upon resultDO message
	 * 
	 * @throws Exception
	 */
	private static String constructExceptionMessage(String result, String hostAddr, String accUserName)
			throws Exception {
		// Localized text is appended to the code itself, so the result always begins with the raw
		// code, and a code with no branch comes back unchanged. The chain takes the first match,
		// so "FAILURE" always lands in this first branch.
		if ("FAILURE".equals(result) || "SUFAILURE".equals(result)) {
			LOGGER.log(Level.FINEST, "inside failure or sufailure");
			result = result + I18NUserUtil.getMsg("java.RemotePasswordSync.brb3b_Fail_to_login_as", hostAddr);
			result = result + I18NUserUtil.getMsg("java.RemotePasswordSync.brb4b_Please_check_the_root");
			result = result + I18NUserUtil.getMsg("java.RemotePasswordSync.brborbrb_Please_check_whether_the",
					accUserName, hostAddr);
		} else if ("FAILURE".equals(result) || "SUDOFAILURE".equals(result)) {
			LOGGER.log(Level.FINEST, "inside failure or sudofailure");
			result = result + I18NUserUtil.getMsg("java.RemotePasswordSync.brb3b_Please_check_the_account");
		} else if ("LOGINFAILURE".equals(result)) {
			LOGGER.log(Level.FINEST, "inside login failure");
			result = result + I18NUserUtil.getMsg("java.RemotePasswordSync.brb3b_Failed_to_connect_the", hostAddr);
			result = result + I18NUserUtil.getMsg("java.RemotePasswordSync.brb4b_Please_check_whether_the");
		} else if ("CHFAILURE".equals(result)) {
			LOGGER.log(Level.FINEST, "inside chfailure");
			result = result + I18NUserUtil.getMsg("java.RemotePasswordSync.brb3b_Failed_to_change_the", accUserName);
			result = result + I18NUserUtil.getMsg("java.RemotePasswordSync.brb4b_Please_check_whether_the", accUserName);
		} else if ("RFAILURE".equals(result))
		{
			LOGGER.log(Level.FINEST, "inside rfailure");
			result = result + I18NUserUtil.getMsg("java.RemotePasswordSync.brb3b_Failed_to_change_the", accUserName);
		} else if ("RPASSFAILURE".equals(result)) // Super passwd failure.
		{
			LOGGER.log(Level.FINEST, "inside rpassfailure");
			result = result + I18NUserUtil.getMsg("java.RemotePasswordSync.brb3b_Failed_to_change_the", accUserName);
			result = result + I18NUserUtil.getMsg("java.RemotePasswordSync.brb4b_The_super_password_configuration");
		} else if ("WEAKPOLICYFAILURE".equals(result)) // password policy failure
		{
			LOGGER.log(Level.FINEST, "inside weakpolicy failure");
			result = result + I18NUserUtil.getMsg("java.RemotePasswordSync.brb3b_Failed_to_change_the", accUserName);
			result = result + I18NUserUtil.getMsg("java.RemotePasswordSync.brb4b_The_given_password_too_short");
		} else if ("LONGPOLICYFAILURE".equals(result)) // password policy failure
		{
			LOGGER.log(Level.FINEST, "inside long policy failure");
			result = result + I18NUserUtil.getMsg("java.RemotePasswordSync.brb3b_Failed_to_change_the", accUserName);
			result = result + I18NUserUtil.getMsg("java.RemotePasswordSync.brb4b_The_given_password_too_long");
		}
		return result;
  }
  
  private static String replaceHtmlTags(String exceptionMsg) {
		// replaceAll takes a regex, but none of these patterns holds a special character, so each
		// matches literally. A <br> first becomes a newline and every newline is then removed, so
		// "A<br>B" ends as "AB". Opening <li> tags are left in place.
		exceptionMsg = exceptionMsg.replaceAll("<br>", "\n");
		exceptionMsg = exceptionMsg.replaceAll("\n", "");
		exceptionMsg = exceptionMsg.replaceAll("<b>", "");
		exceptionMsg = exceptionMsg.replaceAll("</b>", "");
		exceptionMsg = exceptionMsg.replaceAll("</li>", "");
		return exceptionMsg;
	}

}
