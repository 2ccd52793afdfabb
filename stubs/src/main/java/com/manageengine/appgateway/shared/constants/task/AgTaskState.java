// Stand-in for the maker's application gateway (a remote agent that runs the program's tasks on other machines): keeps gateways in the database and tasks in memory, hands task data to a gateway and each task's result or failure to the program's registered handlers; it reaches no remote host.
package com.manageengine.appgateway.shared.constants.task;

/**
 * Life of a task: created, handed to a gateway, then completed or failed. toString gives the
 * stored code.
 */
public enum AgTaskState {
    WORK_CREATED(1), WORK_IN_EXECUTION(2), COMPLETED(3), FAILED(4);

    private final Integer code;

    AgTaskState(int code) {
        this.code = code;
    }

    public Integer get() {
        return code;
    }

    @Override
    public String toString() {
        return String.valueOf(code);
    }
}
