// Stand-in for the maker's application gateway (a remote agent that runs the program's tasks on other machines): keeps gateways in the database and tasks in memory, hands task data to a gateway and each task's result or failure to the program's registered handlers; it reaches no remote host.
package com.manageengine.appgateway.shared.constants.task;

/**
 * How a task maps to the work a gateway does: one job, or one job with many sub jobs.
 */
public enum AgJobStyle {
    ONE_TO_ONE, ONE_TO_MANY, MANY_TO_MANY
}
