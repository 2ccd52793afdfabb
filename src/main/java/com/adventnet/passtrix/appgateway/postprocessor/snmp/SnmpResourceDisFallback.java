/*
 * Applies the result of one SNMP resource discovery subtask to its discovery record, then decides
 * whether the whole discovery task is finished. postProcessResult first rewrites the task JSON for
 * the subtask, then marks the resource as discovered or failed, and then calls updateTaskStatus.
 * That method looks for resources of the same task whose discovery status is 1 or 4. If any
 * remain, only the task description is refreshed. Otherwise the task is closed, with a status and
 * end time, a description, a mail notification and an audit. The two error hooks are empty, so an
 * execution error changes no discovery record here.
 */
package com.adventnet.passtrix.appgateway.postprocessor.snmp;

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

/**
 * The type snmp resource discovery fallback.
 */
public class SnmpResourceDisFallback implements AppgatewayTaskResult {

    private static final AppGatewayLogger LOGGER = AppGatewayLogger.getLogger(SnmpResourceDisFallback.class.getName());
    /**
     * Filled at the start of postProcessResult and read by every helper, so the helpers depend on
     * that order.
     */
    JSONObject workDO, resultDO;
    Long workId, gatewayId;
    AGFallbackCommonService fallbackCommonService = new AGFallbackCommonService();

    /**
     * Empty, so a task execution error writes no discovery status and does not close the task.
     */
    @Override
    public void handleTaskExecutionError(AgTaskDataObject agTaskDataObject) {
    }

    @Override
    public void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {
    }

    @Override
    public synchronized void postProcessResult(AgTaskResultDO agTaskResultDO) {
        LOGGER.log(Level.INFO, "handling postprocess job in SnmpResourceDiscoveryFallback");
                // The steps below have no try, so an exception before updateTaskStatus, such as
                // resultData not being an object, reaches the caller.
                workId = agTaskResultDO.taskId();
                gatewayId = agTaskResultDO.appGatewayServerId();
                workDO = agTaskResultDO.taskJson();
                // Must run before the org id is read and before the status jobs, because it copies
                // this subtask's hostName and discoveryId to the top level of the task JSON.
                workDO = modifyInputJson(workDO);
                resultDO = agTaskResultDO.workOutputData();
                fallbackCommonService.setOrgIdInThreadLocal(workDO.optString("orgId"));
                // Success needs resultData present with status true. A missing resultData, or a
                // status that is absent or false, takes the failure path.
                if (resultDO.has("resultData") && resultDO.getJSONObject("resultData").optBoolean("status")) {
                    doSuccessJob();
                } else {
                    doFailureJob();
                }
                // Runs after this resource's status is written, so the query counts it as already
                // handled.
                synchronized (this) {
                    updateTaskStatus();
                }
    }

    private void doSuccessJob() {
        try {
            JSONObject resultData = resultDO.getJSONObject("resultData");
            String oId = resultData.getString("oId");
            // The OS type is looked up from the returned oId. An empty result is handled as a
            // failure rather than a success with an unknown OS.
            String osType = DiscoveryUtils.getOsFromDevicePackage(oId);
            String desc = resultData.getString("desc");
            if (Validators.isEmptyString.test(osType)) {
                doFailureJob();
                return;
            }
            String ipAddress = resultData.getString("ipAddress");
            // Records the resource with status 2, the detected OS, the device description and the
            // profile that succeeded.
            DiscoveryUtils.updateResourceDiscoveryStatus(((Long) workDO.getLong("discoveryId")), ipAddress, osType, "info", 2, desc, ((Long) resultData.getLong("profileId")));
        } catch (Exception exception) {
            LOGGER.exception(exception);
        }
    }

    private void doFailureJob() {
        try {
            // Records status 3 against the host name, with "-" for the OS and type fields and a
            // fixed failure text.
            DiscoveryUtils.updateResourceDiscoveryStatus(((Long) workDO.getLong("discoveryId")), workDO.getString("hostName"), "-", "-", 3, "Invalid credentials or The Host is unreachable");
        } catch (Exception exception) {
            LOGGER.exception(exception);
        }
    }

    private void updateTaskStatus() {
        try {
            SelectQueryImpl query = new SelectQueryImpl(Table.getTable("Ptrx_DiscoveryTaskMapper"));
            query.addSelectColumn(Column.getColumn("Ptrx_DiscoveryTaskMapper", "TASKID"));
            query.addSelectColumn(Column.getColumn("Ptrx_DiscoveryTaskMapper", "DISCOVERYID"));
            query.addSelectColumn(Column.getColumn("Ptrx_ResourceDiscoveryStatus", "DISCOVERYID"));
            query.addSelectColumn(Column.getColumn("Ptrx_ResourceDiscoveryStatus", "DISCOVERYSTATUS"));
            // Joins each task mapper row to the status rows that share its DISCOVERYID.
            query.addJoin(new Join("Ptrx_DiscoveryTaskMapper", "Ptrx_ResourceDiscoveryStatus", new String[]{"DISCOVERYID"}, new String[]{"DISCOVERYID"}, 1));
            Criteria criteria = new Criteria(Column.getColumn("Ptrx_DiscoveryTaskMapper", "TASKID"), workDO.getLong("taskId"), 0);
            // Keeps only status rows whose DISCOVERYSTATUS is 1 or 4, for this task id.
            criteria = criteria.and(new Criteria(Column.getColumn("Ptrx_ResourceDiscoveryStatus", "DISCOVERYSTATUS"), new Long[]{1L, 4L}, 8));
            query.setCriteria(criteria);
            DataObject dataObject = PersistenceHandler.persistence.get(query);
            // Any such row means another resource of the task is still in status 1 or 4, so only
            // the description is refreshed. For example, with three hosts where two hold 2 or 3
            // and one still holds 1, the task stays open. When that host's result arrives, the
            // task is completed.
            if (!dataObject.isEmpty() && dataObject.containsTable("Ptrx_ResourceDiscoveryStatus")) {
                updateTaskMessage(workDO.getLong("taskId"));
            } else {
                // optLong gives 0 when instanceId is absent, which selects the non-scheduled audit
                // branch in updateTaskCompletion.
                updateTaskCompletion(workDO.getLong("taskId"), workDO.optLong("instanceId"));
            }
        } catch (Exception exception) {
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

    /**
     * Errors are thrown to updateTaskStatus, which logs them. If one step fails, the later steps
     * are skipped.
     */
    private void updateTaskCompletion(Long taskId, Long instanceId) throws Exception {
        ArrayList<String> taskDetailsList = DiscoveryUtils.getTaskDetails(taskId);
        // Entry 11 of the task details must be a numeric user id for parseLong, and entry 1 is the
        // task label used in the audit text.
        String username = PMPUtils.getUserName(Long.parseLong(taskDetailsList.get(11)));
        String desc = DiscoveryUtils.getDiscoveryDescription(taskId);

        String gatewayName = AppgatewayUIUtils.getAppGatewayName(gatewayId);
        String ipAddress = workDO.optString("hostName");
        String loginUser = workDO.optString("loginUser");
        AGServerDetails gatewayDetails = (AGServerDetails) AgServerAPI.getServerDetails(gatewayId).resultData();


        // Order of closing: status 0, end time, final description, then a mail to the task's user
        // using that same description.
        DiscoveryUtils.updateDiscoveryStatus(taskId, 0);
        DiscoveryUtils.updateDiscoveryTaskEndTime(taskId);
        DiscoveryUtils.updateDiscoveryDescription(taskId, desc);
        DiscoveryUtils.sendDiscoveryMailNotification(taskId, desc, username);
        // A positive instance id ties the audit to the schedule's task audit entry and finishes
        // that entry with the schedule's display name. Otherwise a plain resource audit is
        // written.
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
    public JSONObject modifyInputJson(JSONObject ipJson) {
        // Only JSON with a subTaskId is changed, and it is changed in place, so the returned
        // object is the same one. The first hostDetails entry with the same subTaskId supplies
        // hostName and discoveryId. With no match, the JSON is returned unchanged, and any
        // discoveryId it lacks then makes the status jobs throw and log.
        if (ipJson.has("subTaskId")) {
            JSONObject hostObj;
            JSONArray hostDetailsArray = ipJson.optJSONArray("hostDetails");
            String subTaskId = ipJson.optString("subTaskId");
            LOGGER.info("modifying Json for subTaskId " + subTaskId);
            if (hostDetailsArray != null) {
                for (int i = 0; i < hostDetailsArray.length(); ++i) {
                    hostObj = hostDetailsArray.getJSONObject(i);
                    // getString throws when a hostDetails entry has no subTaskId, and that
                    // exception propagates out of postProcessResult.
                    if (!subTaskId.equals(hostObj.getString("subTaskId"))) continue;
                    ipJson.put("hostName", hostObj.getString("ipAddress"));
                    ipJson.put("discoveryId", hostObj.getLong("discoveryId"));
                    return ipJson;
                }
            }
        }
        return ipJson;
    }

    @Override
    public String taskTypeName() {
        return "SnmpResourceDiscovery";
    }
}
