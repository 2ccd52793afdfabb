// Stand-in for the maker's application gateway (a remote agent that runs the program's tasks on other machines): keeps gateways in the database and tasks in memory, hands task data to a gateway and each task's result or failure to the program's registered handlers; it reaches no remote host.
package com.manageengine.appgateway.shared.dataobjects.task;

import com.manageengine.appgateway.shared.constants.task.AgJobStyle;
import com.manageengine.appgateway.shared.constants.task.AgTaskState;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A task for a gateway: which gateway, the task name (the handler's taskTypeName), its data and
 * job style. The engine sets its id and state once it is submitted.
 */
public class AgTaskDataObject {
    private Long appGatewayServerId;
    private final String taskHeader;
    private final JSONObject taskJson;
    private AgJobStyle jobStyle = AgJobStyle.ONE_TO_ONE;
    private final JSONArray subJobIds;
    private Long taskId;
    private AgTaskStatus state = new AgTaskStatus(AgTaskState.WORK_CREATED, null);
    private String uniqueIdentity;
    private String resourceName;
    private String accountName;
    private String scheduleId;

    public AgTaskDataObject(Long appGatewayServerId, String taskHeader, JSONObject taskJson) {
        this(appGatewayServerId, taskHeader, taskJson, AgJobStyle.ONE_TO_ONE, null);
    }

    public AgTaskDataObject(Long appGatewayServerId, String taskHeader, JSONObject taskJson, AgJobStyle jobStyle) {
        this(appGatewayServerId, taskHeader, taskJson, jobStyle, null);
    }

    public AgTaskDataObject(Long appGatewayServerId, String taskHeader, JSONObject taskJson, AgJobStyle jobStyle, JSONArray subJobIds) {
        this.appGatewayServerId = appGatewayServerId;
        this.taskHeader = taskHeader;
        this.taskJson = taskJson;
        this.jobStyle = jobStyle;
        this.subJobIds = subJobIds;
    }

    public Long appGatewayServerId() {
        return appGatewayServerId;
    }

    protected void setAppGatewayServerId(Long appGatewayServerId) {
        this.appGatewayServerId = appGatewayServerId;
    }

    public String taskHeader() {
        return taskHeader;
    }

    public JSONObject taskJson() {
        return taskJson;
    }

    public AgJobStyle jobStyle() {
        return jobStyle;
    }

    protected void setJobStyle(AgJobStyle jobStyle) {
        this.jobStyle = jobStyle;
    }

    public JSONArray subJobIds() {
        return subJobIds;
    }

    public Long taskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public AgTaskStatus state() {
        return state;
    }

    public void setState(AgTaskStatus state) {
        this.state = state;
    }

    public String getUniqueIdentity() {
        return uniqueIdentity;
    }

    public void setUniqueIdentity(String uniqueIdentity) {
        this.uniqueIdentity = uniqueIdentity;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }
}
