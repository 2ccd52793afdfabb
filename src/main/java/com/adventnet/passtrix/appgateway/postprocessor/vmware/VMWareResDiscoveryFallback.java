/*
 * Records what an app gateway reports back for one host of a VMware resource discovery task.
 * postProcessResult stores the task id, gateway id, input JSON and output JSON in fields. It
 * narrows the input to the reporting host when a subTaskId is present, sets the org id for the
 * thread, and then writes either a found row with code 2 or a failed row with code 3 for that
 * host. It then checks the task's discovery rows still in status 1 or 4. If none remain, the whole
 * task is closed, mailed and audited; otherwise only the task description is refreshed.
 */
package com.adventnet.passtrix.appgateway.postprocessor.vmware;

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

import java.util.ArrayList;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONObject;

public class VMWareResDiscoveryFallback implements AppgatewayTaskResult
{
    private static final AppGatewayLogger LOGGER = AppGatewayLogger.getLogger(VMWareResDiscoveryFallback.class.getName());
    
    /**
     * Per-result state: each postProcessResult call overwrites these fields, and the private
     * helpers read them, so the helpers are only valid inside that call.
     */
    JSONObject workDO, resultDO;
    
    Long workId, gatewayId;
    
    AGFallbackCommonService fallbackCommonService = new AGFallbackCommonService();

    /**
     * Execution and subtask errors get no handling here, so no discovery row is changed for them.
     */
    @Override
    public void handleTaskExecutionError(AgTaskDataObject agTaskDataObject) 
    {
    }

    @Override
    public void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {
    }

    @Override
    public synchronized void postProcessResult(AgTaskResultDO agTaskResultDO) {
        LOGGER.log(Level.INFO,"handling postprocess job in vmWareResourceDiscoveryFallback");
        workId = agTaskResultDO.taskId();
        gatewayId = agTaskResultDO.appGatewayServerId();
        workDO = agTaskResultDO.taskJson();
        // Must run before doSuccessJob or doFailureJob, because both read hostName and discoveryId
        // from workDO, and those keys may only be filled in here from the matching hostDetails
        // entry.
        workDO = modifyInputJson(workDO);
        resultDO = agTaskResultDO.workOutputData();
        fallbackCommonService.setOrgIdInThreadLocal(workDO.optString("orgId"));
        // A missing resultData, or a status that is absent or false, is a failure because
        // optBoolean defaults to false.
        if(resultDO.has("resultData") && resultDO.getJSONObject("resultData").optBoolean("status"))
        {
            doSuccessJob();
        }
        else
        {
            doFailureJob();
        }
        // Runs after this host's row is written, so the pending-row query no longer counts this
        // host.
        synchronized(this)
        {
            updateTaskStatus();
        }
    }
    
    private void doSuccessJob()
    {
        try
        {
            String desc;
            JSONObject resultData = resultDO.getJSONObject("resultData");
            String osType = resultData.optString("osType");
            // The same description text is stored for every successful host, whatever its OS type.
            desc = I18NUserUtil.getMsg("java.discovery.linux.mode.ssh");
            // A true status without an osType is still treated as a failure; the return keeps the
            // success row from also being written.
            if(Validators.isEmptyString.test(osType))
            {
                doFailureJob();
                return;
            }
            String ipAddress = workDO.getString("hostName");
            // The property defaults to "true", so the returned fqdn replaces hostName unless
            // discovery.reverseDNS is set to some other value; an empty fqdn keeps hostName.
            if("true".equals(System.getProperty("discovery.reverseDNS","true")) && ! Validators.isEmptyString.test(resultData.optString("fqdn")))
            {
                ipAddress = resultData.getString("fqdn");
            }
            // profileId arrives as a string and is parsed, so a value such as "abc" throws
            // NumberFormatException, which is caught below and leaves this host's row unwritten.
            DiscoveryUtils.updateResourceDiscoveryStatus(workDO.getLong("discoveryId"), ipAddress, osType, "info", 2, desc, Long.valueOf(resultData.getString("profileId")));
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
            // Both the OS type and the info field are stored as "-" because no result data is
            // trusted on failure.
            DiscoveryUtils.updateResourceDiscoveryStatus(workDO.getLong("discoveryId"), workDO.getString("hostName"), "-", "-", 3, "Invalid credentials or The Host is unreachable");
        }
        catch (Exception exception)
        {
            LOGGER.exception(exception);
        }
    }
    
    private void updateTaskStatus()
    {
        try
        {
            // Reads the task's mapper rows joined to their per-host status rows to find hosts not
            // yet finished.
            SelectQueryImpl query = new SelectQueryImpl(Table.getTable("Ptrx_DiscoveryTaskMapper"));
            query.addSelectColumn(Column.getColumn("Ptrx_DiscoveryTaskMapper", "TASKID"));
            query.addSelectColumn(Column.getColumn("Ptrx_DiscoveryTaskMapper", "DISCOVERYID"));
            query.addSelectColumn(Column.getColumn("Ptrx_ResourceDiscoveryStatus", "DISCOVERYID"));
            query.addSelectColumn(Column.getColumn("Ptrx_ResourceDiscoveryStatus", "DISCOVERYSTATUS"));

            query.addJoin(new Join("Ptrx_DiscoveryTaskMapper", "Ptrx_ResourceDiscoveryStatus", new String[]
            {
                "DISCOVERYID"
            }, new String[]
            {
                "DISCOVERYID"
            }, 1));

            Criteria criteria = new Criteria(Column.getColumn("Ptrx_DiscoveryTaskMapper", "TASKID"), workDO.getLong("taskId"), 0);
            // discoveries of this task that are still pending (status 1 or 4)
            criteria = criteria.and(new Criteria(Column.getColumn("Ptrx_ResourceDiscoveryStatus", "DISCOVERYSTATUS"), new Long[]
            {
                1L, 4L
            }, 8));
            query.setCriteria(criteria);

            DataObject dataObject = PersistenceHandler.persistence.get(query);

            // Either no row matched or no status row came back, meaning no host of the task is
            // still pending, so the task is finished.
            if (dataObject.isEmpty() || !dataObject.containsTable("Ptrx_ResourceDiscoveryStatus"))
            {
                // optLong returns 0 when instanceId is absent, which sends an unscheduled task to
                // the plain audit branch.
                updateTaskCompletion(workDO.getLong("taskId"), workDO.optLong("instanceId"));
            }
            else
            {
                updateTaskMessage(workDO.getLong("taskId"));
            }
        }
        catch(Exception exception)
        {
            LOGGER.exception(exception);
        }
    }
    
    private void updateTaskMessage(Long taskId) {
        try {
            String message = DiscoveryUtils.getDiscoveryDescription(taskId);
            DiscoveryUtils.updateDiscoveryDescription(taskId, message);
        } catch (Exception exception) {
            LOGGER.exception(exception);
        }
    }
    
    private void updateTaskCompletion(Long taskId, Long instanceId) throws Exception {
        // Entry 11 of the task details is parsed as the user id of the mail recipient, and entry 1
        // is appended to the audit label; a shorter list throws and aborts completion.
        ArrayList<String> taskDetailsList = DiscoveryUtils.getTaskDetails(taskId);
        String username = PMPUtils.getUserName(Long.parseLong(taskDetailsList.get(11)));
        String desc = DiscoveryUtils.getDiscoveryDescription(taskId);
        String gatewayName = AppgatewayUIUtils.getAppGatewayName(gatewayId);
        String ipAddress = workDO.optString("hostName");
        String loginUser = workDO.optString("loginUser");
        AGServerDetails gatewayDetails = (AGServerDetails)AgServerAPI.getServerDetails(gatewayId).resultData();

        // The status is set first, then the end time, then the final description, and the mail
        // goes out last, so it carries the finished description.
        DiscoveryUtils.updateDiscoveryStatus(taskId, 0);
        DiscoveryUtils.updateDiscoveryTaskEndTime(taskId);
        DiscoveryUtils.updateDiscoveryDescription(taskId, desc);
        DiscoveryUtils.sendDiscoveryMailNotification(taskId, desc, username);

        // A positive instanceId marks a scheduled run: the audit is tied to that schedule's task
        // audit id, which is then closed as a success.
        if (instanceId > 0L) {
            String schName = ViewScheduleDetails.getScheduleDisplayName(instanceId);
            Long taskAuditId = ScheduleUtiles.getTaskAuditIdWithInstanceId(instanceId);
            PersistenceHandler.appgatewayResourceAudit(I18NUserUtil.getMsg("java.PersistenceHandler.Discovery_Task") + " : " + taskDetailsList.get(1), I18NUserUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.discoveryTaskCompleted, I18NUtil.getMsg("java.PersistenceHandler.Discovery_Task_Completed"), gatewayName, taskAuditId);
            AuditUtils.taskAudit_Finish(taskAuditId, I18NUserUtil.getMsg("java.LDAPUserSyncTask.Success"), schName, AuditConstants.scheduledDiscovery, schName);
        } else {
            PersistenceHandler.appgatewayResourceAudit(I18NUserUtil.getMsg("java.PersistenceHandler.Discovery_Task") + " : " + taskDetailsList.get(1), I18NUserUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.discoveryTaskCompleted, I18NUtil.getMsg("java.PersistenceHandler.Discovery_Task_Completed"), gatewayName);
        }
    }

    @Override
    public String taskTypeName() 
    {
        return "VMWareResourceDiscovery";
    }
    
    public JSONObject modifyInputJson(JSONObject ipJson)
    {
        if(ipJson.has("subTaskId"))
        {
            JSONArray hostDetailsArray = ipJson.optJSONArray("hostDetails");
            String subTaskId = ipJson.optString("subTaskId");
            LOGGER.info("modifying Json for subTaskId "+subTaskId);
            if(hostDetailsArray != null)
            {
                for(int i=0 ; i <hostDetailsArray.length() ;i++)
                {
                    JSONObject hostObj = hostDetailsArray.getJSONObject(i);
                    // An entry without subTaskId makes getString throw; nothing here catches that,
                    // so it leaves postProcessResult.
                    if(subTaskId.equals(hostObj.getString("subTaskId")))
                    {
                        ipJson.put("hostName", hostObj.getString("ipAddress"));
                        ipJson.put("discoveryId", hostObj.getLong("discoveryId"));
                        return ipJson;
                    }
                }
            }
        }
        // With no subTaskId or no match, the JSON is returned unchanged, and the existing hostName
        // and discoveryId are used.
        return ipJson;
    }

}
