// Stand-in for the maker's application gateway (a remote agent that runs the program's tasks on other machines): keeps gateways in the database and tasks in memory, hands task data to a gateway and each task's result or failure to the program's registered handlers; it reaches no remote host.
package com.manageengine.appgateway.cli.resources.interfaces.work;

import org.json.JSONObject;

/**
 * The program's part when a gateway takes a task: fill in the current passwords just then, and
 * run what depended on a finished task.
 */
public interface AgAccountPasswordFetcher {

    /** taskJson holds "taskTypeName" and "agTaskJson"; the passwords go into the latter. */
    void fetchCurrentpassword(JSONObject taskJson);

    void executeDependentTasks(Long taskId);
}
