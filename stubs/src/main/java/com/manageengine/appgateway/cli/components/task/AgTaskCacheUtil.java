// Stand-in for the maker's application gateway (a remote agent that runs the program's tasks on other machines): keeps gateways in the database and tasks in memory, hands task data to a gateway and each task's result or failure to the program's registered handlers; it reaches no remote host.
package com.manageengine.appgateway.cli.components.task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Task details kept while a task is open: "agTaskJson", "taskTypeName", "gatewayId".
 */
public class AgTaskCacheUtil {
    static final AgTaskCacheUtil INSTANCE = new AgTaskCacheUtil();
    private final Map<Long, JSONObject> details = new ConcurrentHashMap<>();

    void put(Long taskId, JSONObject taskDetails) {
        details.put(taskId, taskDetails);
    }

    /** The task's details; an empty object once the task is gone. */
    public JSONObject getTaskDataInCache(Long taskId, String columnFamily) {
        JSONObject taskDetails = details.get(taskId);
        return taskDetails == null ? new JSONObject() : taskDetails;
    }

    public void clearTaskDataAfterRestart(Long taskId, Long gatewayId) {
        details.remove(taskId);
    }
}
