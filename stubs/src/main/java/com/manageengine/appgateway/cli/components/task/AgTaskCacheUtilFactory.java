// Stand-in for the maker's application gateway (a remote agent that runs the program's tasks on other machines): keeps gateways in the database and tasks in memory, hands task data to a gateway and each task's result or failure to the program's registered handlers; it reaches no remote host.
package com.manageengine.appgateway.cli.components.task;

public class AgTaskCacheUtilFactory {

    public static AgTaskCacheUtil getInstance() {
        return AgTaskCacheUtil.INSTANCE;
    }
}
