// Stand-in for the maker's application gateway (a remote agent that runs the program's tasks on other machines): keeps gateways in the database and tasks in memory, hands task data to a gateway and each task's result or failure to the program's registered handlers; it reaches no remote host.
package com.manageengine.appgateway.shared.dataobjects.task;

import com.manageengine.appgateway.shared.constants.task.AgTaskState;

/**
 * A task's state and the message that came with it.
 */
public class AgTaskStatus {
    private final AgTaskState state;
    private final String message;

    public AgTaskStatus(AgTaskState state, String message) {
        this.state = state;
        this.message = message;
    }

    public AgTaskState getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }
}
