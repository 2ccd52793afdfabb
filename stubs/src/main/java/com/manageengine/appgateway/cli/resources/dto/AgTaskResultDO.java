// Stand-in for the maker's application gateway (a remote agent that runs the program's tasks on other machines): keeps gateways in the database and tasks in memory, hands task data to a gateway and each task's result or failure to the program's registered handlers; it reaches no remote host.
package com.manageengine.appgateway.cli.resources.dto;

import org.json.JSONObject;

/**
 * What a gateway sent back for a task, with the task's own data.
 */
public class AgTaskResultDO {
    private final Long taskId;
    private final Long appGatewayServerId;
    private final JSONObject taskJson;
    private final JSONObject workOutputData;

    public AgTaskResultDO(Long taskId, Long appGatewayServerId, JSONObject taskJson, JSONObject workOutputData) {
        this.taskId = taskId;
        this.appGatewayServerId = appGatewayServerId;
        this.taskJson = taskJson;
        this.workOutputData = workOutputData;
    }

    public Long taskId() {
        return taskId;
    }

    public Long appGatewayServerId() {
        return appGatewayServerId;
    }

    public JSONObject taskJson() {
        return taskJson;
    }

    public JSONObject workOutputData() {
        return workOutputData;
    }
}
