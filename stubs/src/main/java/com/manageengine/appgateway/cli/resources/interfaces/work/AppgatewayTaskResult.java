// Stand-in for the maker's application gateway (a remote agent that runs the program's tasks on other machines): keeps gateways in the database and tasks in memory, hands task data to a gateway and each task's result or failure to the program's registered handlers; it reaches no remote host.
package com.manageengine.appgateway.cli.resources.interfaces.work;

import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import org.json.JSONObject;

/**
 * The program's handler for one kind of task, chosen by taskTypeName (the task's name).
 */
public interface AppgatewayTaskResult {

    String taskTypeName();

    /** The gateway finished the task and sent this result. */
    void postProcessResult(AgTaskResultDO agTaskResultDO);

    /** The task failed as a whole: not run, expired or refused. */
    void handleTaskExecutionError(AgTaskDataObject agTaskDataObject);

    /** One sub job of a many-job task failed; its data is the sub job's. */
    void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject);

    /** Lets the handler adjust a sub job's data before it is handled. */
    default JSONObject modifyInputJson(JSONObject inputJson) {
        return inputJson;
    }
}
