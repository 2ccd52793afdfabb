/*
 * Task that, for a given instance id, posts a LoadPercentageUpdateJob to the threads API and
 * reports success. It also offers a static helper that mails a load-hike alert to users holding
 * the SecuritySettings feature role. The task itself measures nothing: it only queues the job, and
 * it does nothing when ClientUtil.isDemo is set. The threshold constant is read once from a system
 * property, defaults to 15 and is quoted in the alert text.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.diagnostictool.DiagnosticToolUtils;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.runnable.LoadPercentageUpdateJob;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UpdateLoadPercentageTask extends PMPTask{

  private static Logger logger = Logger.getLogger(UpdateLoadPercentageTask.class.getName());

  /**
   * Evaluated once at class load. A non-numeric property value makes Integer.parseInt throw, which
   * fails class initialisation.
   */
  public static final int LOAD_PERCENTAGE_THRESHHOLD = (PasstrixliteUtil.getSystemProperty("diagnostictool.loadpercentage.threshhold" )!=null ? Integer.parseInt(PasstrixliteUtil.getSystemProperty("diagnostictool.loadpercentage.threshhold" )) : 15);

  @Override
  public boolean executePMPTask(Long instanceId ) throws Exception {
    if (!ClientUtil.isDemo) {
      try {
        // A null instance id still returns true, with no job posted.
        if(instanceId != null) {
          logger.log(Level.INFO, "Starting Update Load Percentage task...");
          PMPJSON jobProperties = new PMPJSON();
          jobProperties.put("INSTANCE_ID", instanceId);
          LoadPercentageUpdateJob loadPercentageUpdateJob = new LoadPercentageUpdateJob(jobProperties);
          PasstrixAPIFactory.getThreadsApi().postNewJob(loadPercentageUpdateJob, 1L);
        }
        return true;
      } catch (Exception e) {
        // A caught error falls through to return false.
        logger.log(Level.SEVERE,e.getMessage(),e);
      } finally {
        // Thread-local client settings are cleared only in MSP mode, on both the success and the
        // failure path.
        if(MSPUtil.isMSPEnabled) {
          PMPThreadLocal.clearClientThreadSettings();
        }
      }
    }
    // Reached in demo mode or after a caught exception.
    return false;
  }

  @Override
  public String getTaskOperationType() {
    // Reports the JVM memory hike audit constant as this task's operation type.
    return AuditConstants.jvmMemoryHikeDetected;
  }

  @Override
  public String getTaskName() {
    return "";
  }

  @Override
  public Call_Execute_Task_For getExecutionOrgMode() {
    return Call_Execute_Task_For.CURRENT_ORG_FROM_INSTANCE_ID;
  }

  @Override
  public boolean recordTaskAudit() {
    // Returning false means runs of this task record no task audit.
    return false;
  }

  @Override
  public void stopTask() throws Exception {
    logger.log(Level.INFO, "Expiry");
  }

  public static void sendLoadAlertMail(String message, Long totalSpace) throws Exception{
    // Recipients are the users holding the SecuritySettings feature role. Their id-to-name map is
    // turned into user-name-to-email pairs.
    Map<Long, String[]> adminUsers = PMPUserUtil.getUsersContainingFeatureRole(Roles.FeatureRole.get("SecuritySettings").roleName);
    HashMap<String, String> userEmails = PMPUserUtil.getUserEmailMapFromUserIdUserName(adminUsers);

    if(!userEmails.isEmpty()){
      for (Map.Entry<String, String> entry : userEmails.entrySet()) {
        String userName = entry.getKey();
        String email = entry.getValue();
        String userDisplayName = PMPUtils.getUserAuditName(userName);
        // Null emails and addresses that fail the pattern are skipped without notice. Each valid
        // address gets its own separate mail.
        if(email!=null && ClientUtil.validateInput("(?i)[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$",email)){
          String [] toAddress = {email};
          // Message arguments are the display name, the threshold, the total space converted by
          // bytesToMbOrGb and the caller's message, sent as UTF-8 HTML.
          ClientUtil.sendMail(toAddress,I18NUserUtil.getMsg("java.UpdateLoadPercentageTask.Memory_Load_Hike_From_PAM360_alert"),I18NUserUtil.getMsg("java.UpdateLoadPercentageTask.Memory_Load_Hike_From_PAM360_Message",userDisplayName,LOAD_PERCENTAGE_THRESHHOLD,DiagnosticToolUtils.bytesToMbOrGb(totalSpace),message) ,null,"text/html;charset=UTF-8");
        }
      }
    }

  }

}
