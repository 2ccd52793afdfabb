// Stand-in for the maker's application gateway (a remote agent that runs the program's tasks on other machines): keeps gateways in the database and tasks in memory, hands task data to a gateway and each task's result or failure to the program's registered handlers; it reaches no remote host.
package com.manageengine.appgateway.cli.components.task;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The tasks of one gateway that are still open.
 */
public class AppGatewayRunningTasksManager {
    private static final Map<Long, AppGatewayRunningTasksManager> MANAGERS = new ConcurrentHashMap<>();
    private final Set<Long> running = ConcurrentHashMap.newKeySet();

    public static AppGatewayRunningTasksManager getInstance(Long gatewayId) {
        return MANAGERS.computeIfAbsent(gatewayId, id -> new AppGatewayRunningTasksManager());
    }

    void incrementRunningTasksCount(Long taskId) {
        running.add(taskId);
    }

    public void decrementRunningTasksCount(Long gatewayId, Long[] taskIds) {
        for (Long taskId : taskIds) {
            running.remove(taskId);
        }
    }

    public int getRunningTasksCount() {
        return running.size();
    }
}
