/*
 * Records the result of an SSH discovery of one Linux host through an app gateway, then decides
 * whether the whole discovery task has finished. postProcessResult narrows the task JSON to the
 * current subtask's host and writes that host's discovery row as found or failed. It then queries
 * for status rows still matching the listed codes; only when none remain does it close the task,
 * send mail and write audits. handleTaskExecutionError follows the same steps using the failure
 * path only. The input, result and gateway id are held in fields that the private helpers read.
 */
package com.adventnet.passtrix.appgateway.postprocessor.cli;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ViewScheduleDetails;
import com.adventnet.passtrix.appgateway.general.AppgatewayUIUtils;
import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.discovery.DiscoveryUtils;
import com.adventnet.passtrix.schedule.ScheduleUtiles;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.manageengine.appgateway.cli.components.probe.AgServerAPI;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.AGServerDetails;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;
import com.manageengine.appgateway.shared.utils.AppGatewayLogger;
import com.manageengine.appgateway.shared.utils.Validators;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONObject;

public class LinuxResourceDiscoveryFallback implements AppgatewayTaskResult
{
  private static final AppGatewayLogger LOGGER = AppGatewayLogger.getLogger(LinuxResourceDiscoveryFallback.class.getName());
  /**
   * workDO is the task input after modifyInputJson, and resultDO is the gateway output; both are
   * replaced on each call.
   */
  JSONObject workDO,resultDO;
  /**
   * gatewayId names the gateway in completion audits and is used to fetch its details.
   */
  Long workId,gatewayId;
  AGFallbackCommonService fallbackCommonService = new AGFallbackCommonService();

  private void updateTaskStatus()
  {
    try
    {
      SelectQueryImpl query = new SelectQueryImpl(Table.getTable("Ptrx_DiscoveryTaskMapper"));
      query.addSelectColumn(Column.getColumn("Ptrx_DiscoveryTaskMapper", "TASKID"));
      query.addSelectColumn(Column.getColumn("Ptrx_DiscoveryTaskMapper", "DISCOVERYID"));
      query.addSelectColumn(Column.getColumn("Ptrx_ResourceDiscoveryStatus", "DISCOVERYID"));
      query.addSelectColumn(Column.getColumn("Ptrx_ResourceDiscoveryStatus", "DISCOVERYSTATUS"));
      query.addJoin(new Join("Ptrx_DiscoveryTaskMapper", "Ptrx_ResourceDiscoveryStatus", new String[] { "DISCOVERYID" }, new String[] { "DISCOVERYID" }, 1));

      // Matches status rows of this taskId whose DISCOVERYSTATUS is one of the codes 1 and 4,
      // joined through DISCOVERYID.
      Criteria criteria = new Criteria(Column.getColumn("Ptrx_DiscoveryTaskMapper", "TASKID"), workDO.getLong("taskId"), 0);
      criteria = criteria.and(new Criteria(Column.getColumn("Ptrx_ResourceDiscoveryStatus", "DISCOVERYSTATUS"), new Long[] {1l,4l},8));
      query.setCriteria(criteria);
      
      DataObject dataObject = PersistenceHandler.persistence.get(query);

      // With no matching row the task is completed; with any match only the task description is
      // rewritten.
      if (dataObject.isEmpty() || !dataObject.containsTable("Ptrx_ResourceDiscoveryStatus"))
      {
        // optLong yields 0 when instanceId is absent, which selects the non-scheduled audit branch
        // in updateTaskCompletion.
        updateTaskCompletion(workDO.getLong("taskId"), workDO.optLong("instanceId"));
      }
      else
      {
        updateTaskMessage(workDO.getLong("taskId"));
      }
    }
    catch (Exception exception)
    {
      LOGGER.exception(exception);
    }
  }

  private void updateTaskMessage(Long taskId)
  {
    try
    {
      String message = DiscoveryUtils.getDiscoveryDescription(taskId);
      DiscoveryUtils.updateDiscoveryDescription(taskId, message);
    }
    catch (Exception exception)
    {
      LOGGER.exception(exception);
    }
  }
  private void updateTaskCompletion(Long taskId, Long instanceId) throws Exception
  {
    ArrayList<String> taskDetailsList = DiscoveryUtils.getTaskDetails(taskId);
    // Entry 11 of the task details is parsed as a user id, and entry 1 is appended to the audit
    // label. A non-numeric value or a list shorter than twelve entries throws, and
    // updateTaskStatus only logs the exception.
    String username = PMPUtils.getUserName(Long.parseLong(taskDetailsList.get(11)));
    String desc = DiscoveryUtils.getDiscoveryDescription(taskId);
    String gatewayName = AppgatewayUIUtils.getAppGatewayName(this.gatewayId);
    String ipAddress = workDO.optString("hostName");
    String loginUser = workDO.optString("loginUser");
    AGServerDetails gatewayDetails = (AGServerDetails) AgServerAPI.getServerDetails(gatewayId).resultData();
    // Status, end time, description and mail all run before any audit, so an exception in one of
    // them skips the audits.
    DiscoveryUtils.updateDiscoveryStatus(taskId, 0);
    DiscoveryUtils.updateDiscoveryTaskEndTime(taskId);
    DiscoveryUtils.updateDiscoveryDescription(taskId, desc);
    DiscoveryUtils.sendDiscoveryMailNotification(taskId, desc, username);

    // A positive instanceId links the audit to the schedule's task audit and finishes that task
    // audit with a success message.
    if (instanceId > 0L)
    {
      String schName = ViewScheduleDetails.getScheduleDisplayName(instanceId);
      Long taskAuditId = ScheduleUtiles.getTaskAuditIdWithInstanceId(instanceId);
      PersistenceHandler.appgatewayResourceAudit(I18NUserUtil.getMsg("java.PersistenceHandler.Discovery_Task") + " : " + taskDetailsList.get(1), I18NUserUtil.getMsg("java.AddAccountAction.NA"),
        loginUser, ipAddress, AuditConstants.discoveryTaskCompleted, I18NUtil.getMsg("java.PersistenceHandler.Discovery_Task_Completed"), gatewayName, taskAuditId);
      AuditUtils.taskAudit_Finish(taskAuditId, I18NUserUtil.getMsg("java.LDAPUserSyncTask.Success"), schName, AuditConstants.scheduledDiscovery, schName);
    }
    else
    {
      PersistenceHandler.appgatewayResourceAudit(I18NUserUtil.getMsg("java.PersistenceHandler.Discovery_Task") + " : " + taskDetailsList.get(1), I18NUserUtil.getMsg("java.AddAccountAction.NA"),
        loginUser, ipAddress, AuditConstants.discoveryTaskCompleted, I18NUtil.getMsg("java.PersistenceHandler.Discovery_Task_Completed"), gatewayName);
    }
  }

  private void doSuccessJob()
  {
    try
    {
      // getString throws when osType is missing, which is logged and leaves the host row
      // untouched; an empty osType takes the failure path instead.
      String osType = resultDO.getString("osType");
      String desc = I18NUserUtil.getMsg("java.discovery.linux.mode.ssh");

      if (Validators.isEmptyString.test(osType))
      {
        doFailureJob();
      }
      else
      {
        String ipAddress = workDO.getString("hostName");
        // When the property is "true", which is also the default when it is unset, the host is
        // recorded under the fqdn from the result rather than the input hostName.
        if ("true".equals(PasstrixliteUtil.getSystemProperty("discovery.reverseDNS", "true")))
        {
          ipAddress = resultDO.getString("fqdn");
        }
        // Writes the host row with the detected OS, the SSH description and the profile id from
        // the result.
        DiscoveryUtils.updateResourceDiscoveryStatus(Long.valueOf(workDO.getLong("discoveryId")), ipAddress, osType, "info", 2, desc, Long.valueOf(resultDO.getLong("profileId")));
      }
    }
    catch (Exception exception)
    {
      LOGGER.exception(exception);
    }
  }

  private void doFailureJob()
  {
    try
    {
      // A failure row uses "-" for the OS and type fields, with a fixed message.
      DiscoveryUtils.updateResourceDiscoveryStatus(Long.valueOf(workDO.getLong("discoveryId")), workDO.getString("hostName"), "-", "-", 3, "Invalid credentials or The Host is unreachable");
    }
    catch (Exception exception)
    {
      LOGGER.exception(exception);
    }
  }

  /**
   * A task error marks the host as failed and then runs the same completion check as a normal
   * result.
   */
  public void handleTaskExecutionError(AgTaskDataObject agTaskDataObject)
  {
      this.workId = agTaskDataObject.taskId();
      this.gatewayId = agTaskDataObject.appGatewayServerId();
      this.workDO = agTaskDataObject.taskJson();
      doFailureJob();
    synchronized (this)
    {
      updateTaskStatus();
    }
  }
  public void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {
    }
  
  public synchronized void postProcessResult(AgTaskResultDO agTaskResultDO)
  {
    LOGGER.log(Level.INFO, "handling postprocess job in linuxResourceDiscoveryFallback");
    this.workId = agTaskResultDO.taskId();
    this.gatewayId = agTaskResultDO.appGatewayServerId();
    this.workDO = agTaskResultDO.taskJson();
    // This must run before the helpers, since doSuccessJob and doFailureJob read hostName and
    // discoveryId from workDO.
    this.workDO = modifyInputJson(this.workDO);
    this.resultDO=agTaskResultDO.workOutputData();
    fallbackCommonService.setOrgIdInThreadLocal(this.workDO.optString("orgId"));
      // A missing status key is treated as false and leads to the failure row.
      if (this.resultDO.has("status") && this.resultDO.getBoolean("status"))
      {
        doSuccessJob();
      }
      else
      {
        doFailureJob();
      }
    synchronized (this)
    {
      updateTaskStatus();
    }
  }

  /**
   * If subTaskId is present, finds the matching entry in the hostDetails array and copies its ipAddress
   * and discoveryId into the given json as hostName and discoveryId.
   */
  public JSONObject modifyInputJson(JSONObject ipJson){
      if(ipJson.has("subTaskId")){
        JSONArray hostDetailsArray = ipJson.optJSONArray("hostDetails");
        String subTaskId = ipJson.optString("subTaskId");
        LOGGER.info("modifying Json for subTaskId "+subTaskId);
        if(hostDetailsArray!=null){
        for(int i=0;i<hostDetailsArray.length();i++){
          JSONObject hostObj = hostDetailsArray.getJSONObject(i);
          if(subTaskId.equals(hostObj.getString("subTaskId"))){
            ipJson.put("hostName",hostObj.getString("ipAddress"));
            ipJson.put("discoveryId",hostObj.getLong("discoveryId"));
            break;
          }
        }
      }
    }
    return ipJson;
  }

  /**
   * Constant task type name for Linux resource discovery.
   */
  @Override
  public String taskTypeName()
  {
    return "ResourceDiscoveryLinux";
  }
}
