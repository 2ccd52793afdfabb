// Stand-in for the maker's application gateway (a remote agent that runs the program's tasks on other machines): keeps gateways in the database and tasks in memory, hands task data to a gateway and each task's result or failure to the program's registered handlers; it reaches no remote host.
package com.manageengine.appgateway.cli.components.task;

import com.manageengine.appgateway.cli.components.connection.socket.session.AgServerSessionAPI;
import com.manageengine.appgateway.cli.components.probe.AgServerPersistence;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AgAccountPasswordFetcher;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.constants.AgServerState;
import com.manageengine.appgateway.shared.constants.task.AgTaskState;
import com.manageengine.appgateway.shared.dataobjects.result.ResultObject;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Keeps the open tasks and moves them along: submitted tasks wait in WORK_CREATED until their
 * gateway takes them (fetchNextTask), then WORK_IN_EXECUTION until the gateway reports a result
 * (completeTask) or a failure (failTask, failSubTask). The handler registered for the task's name
 * gets the result or the failure. A task whose gateway is disabled fails at once; one not taken
 * within "appgateway.task.expiry.minutes" (default 30) while its gateway is away fails as
 * "taskExpired".
 */
public class AgTaskEngine {
    private static final Logger LOGGER = Logger.getLogger(AgTaskEngine.class.getName());
    private static final Map<Long, AgTaskDataObject> TASKS = new ConcurrentHashMap<>();
    private static final Map<Long, Long> SUBMITTED_AT = new ConcurrentHashMap<>();
    private static final Map<String, AppgatewayTaskResult> HANDLERS = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis());
    private static volatile AgAccountPasswordFetcher passwordFetcher;
    private static ScheduledExecutorService monitor;

    public static void registerHandler(AppgatewayTaskResult handler) {
        HANDLERS.put(handler.taskTypeName(), handler);
    }

    public static void setPasswordFetcher(AgAccountPasswordFetcher fetcher) {
        passwordFetcher = fetcher;
    }

    public static AgAccountPasswordFetcher getPasswordFetcher() {
        return passwordFetcher;
    }

    /** Takes a task; returns its id. A task for a disabled or unknown gateway fails at once. */
    public static Long submit(AgTaskDataObject task) {
        Long taskId = IDS.incrementAndGet();
        task.setTaskId(taskId);
        task.setState(new AgTaskStatus(AgTaskState.WORK_CREATED, null));
        TASKS.put(taskId, task);
        SUBMITTED_AT.put(taskId, System.currentTimeMillis());
        AgTaskCacheUtil.INSTANCE.put(taskId, new JSONObject().put("agTaskJson", task.taskJson())
                .put("taskTypeName", task.taskHeader()).put("gatewayId", task.appGatewayServerId()));
        AppGatewayRunningTasksManager.getInstance(task.appGatewayServerId()).incrementRunningTasksCount(taskId);
        String randomId = task.taskJson() == null ? null : task.taskJson().optString("randomId", null);
        if (randomId != null) {
            AgTaskPersistence.addAGTaskResult(randomId);
        }
        ResultObject<Long> status = AgServerPersistence.getGatewayStatus(task.appGatewayServerId());
        if (!status.status()) {
            failTask(taskId, "No application gateway " + task.appGatewayServerId());
        } else if (AgServerState.getInstance(status.resultData()) == AgServerState.DISABLED) {
            failTask(taskId, "Application gateway is disabled");
        }
        return taskId;
    }

    /**
     * The gateway takes its oldest waiting task: it moves to WORK_IN_EXECUTION and comes back as
     * "taskId", "taskTypeName" and "agTaskJson", with the current passwords filled in by the
     * program. Null when the gateway has nothing waiting.
     */
    public static JSONObject fetchNextTask(Long gatewayId) {
        AgTaskDataObject next = null;
        synchronized (TASKS) {
            for (AgTaskDataObject task : TASKS.values()) {
                if (gatewayId.equals(task.appGatewayServerId()) && task.state().getState() == AgTaskState.WORK_CREATED
                        && (next == null || task.taskId() < next.taskId())) {
                    next = task;
                }
            }
            if (next == null) {
                return null;
            }
            next.setState(new AgTaskStatus(AgTaskState.WORK_IN_EXECUTION, null));
        }
        JSONObject work = new JSONObject().put("taskId", next.taskId()).put("taskTypeName", next.taskHeader())
                .put("agTaskJson", new JSONObject(next.taskJson().toString()));
        AgAccountPasswordFetcher fetcher = passwordFetcher;
        if (fetcher != null) {
            fetcher.fetchCurrentpassword(work);
        }
        return work;
    }

    /** The gateway's result for a task in execution goes to the task's handler. */
    public static boolean completeTask(Long taskId, JSONObject workOutputData) {
        AgTaskDataObject task = TASKS.get(taskId);
        if (task == null || task.state().getState() != AgTaskState.WORK_IN_EXECUTION) {
            LOGGER.log(Level.INFO, "Result for task {0} that is not in execution ignored", taskId);
            return false;
        }
        AppgatewayTaskResult handler = HANDLERS.get(task.taskHeader());
        if (handler == null) {
            LOGGER.log(Level.WARNING, "No handler for gateway task {0}", task.taskHeader());
        } else {
            try {
                handler.postProcessResult(new AgTaskResultDO(taskId, task.appGatewayServerId(), task.taskJson(), workOutputData));
            } catch (RuntimeException exception) {
                LOGGER.log(Level.SEVERE, "Handler of " + task.taskHeader() + " failed", exception);
            }
        }
        close(taskId, AgTaskState.COMPLETED, workOutputData == null ? null : workOutputData.toString());
        AgAccountPasswordFetcher fetcher = passwordFetcher;
        if (fetcher != null) {
            fetcher.executeDependentTasks(taskId);
        }
        return true;
    }

    /** The task failed as a whole; its handler is told. */
    public static boolean failTask(Long taskId, String message) {
        AgTaskDataObject task = TASKS.get(taskId);
        if (task == null) {
            return false;
        }
        task.setState(new AgTaskStatus(AgTaskState.FAILED, message));
        AppgatewayTaskResult handler = HANDLERS.get(task.taskHeader());
        if (handler == null) {
            LOGGER.log(Level.WARNING, "No handler for failed gateway task {0}", task.taskHeader());
        } else {
            try {
                handler.handleTaskExecutionError(task);
            } catch (RuntimeException exception) {
                LOGGER.log(Level.SEVERE, "Handler of " + task.taskHeader() + " failed", exception);
            }
        }
        close(taskId, AgTaskState.FAILED, null);
        return true;
    }

    /** One sub job of a task failed; the handler gets the sub job's data as adjusted by it. */
    public static boolean failSubTask(Long taskId, JSONObject subTaskJson, String message) {
        AgTaskDataObject task = TASKS.get(taskId);
        AppgatewayTaskResult handler = task == null ? null : HANDLERS.get(task.taskHeader());
        if (handler == null) {
            return false;
        }
        AgTaskDataObject subTask = new AgTaskDataObject(task.appGatewayServerId(), task.taskHeader(), handler.modifyInputJson(subTaskJson), task.jobStyle());
        subTask.setTaskId(taskId);
        subTask.setState(new AgTaskStatus(AgTaskState.FAILED, message));
        try {
            handler.handleSubTaskErrorPostProcess(subTask);
        } catch (RuntimeException exception) {
            LOGGER.log(Level.SEVERE, "Handler of " + task.taskHeader() + " failed", exception);
        }
        return true;
    }

    static void close(Long taskId, AgTaskState state, String resultData) {
        AgTaskDataObject task = TASKS.remove(taskId);
        SUBMITTED_AT.remove(taskId);
        AgTaskCacheUtil.INSTANCE.clearTaskDataAfterRestart(taskId, null);
        if (task == null) {
            return;
        }
        if (task.state().getState() != state) {
            task.setState(new AgTaskStatus(state, task.state().getMessage()));
        }
        AppGatewayRunningTasksManager.getInstance(task.appGatewayServerId()).decrementRunningTasksCount(task.appGatewayServerId(), new Long[] { taskId });
        String randomId = task.taskJson() == null ? null : task.taskJson().optString("randomId", null);
        if (randomId != null) {
            AgTaskPersistence.recordResult(randomId, state, resultData);
        }
    }

    /** The state of an open task, or null once it is closed. */
    public static AgTaskState stateOf(Long taskId) {
        AgTaskDataObject task = TASKS.get(taskId);
        return task == null ? null : task.state().getState();
    }

    static JSONObject auditDetails(Long taskId) {
        AgTaskDataObject task = TASKS.get(taskId);
        if (task == null) {
            return new JSONObject();
        }
        return new JSONObject().put("taskTypeName", task.taskHeader()).put("taskId", taskId)
                .put("gatewayId", task.appGatewayServerId()).put("resourceName", task.getResourceName())
                .put("accountName", task.getAccountName());
    }

    /** Fails the gateway's tasks that waited longer than the expiry while it was away. */
    public static void expireTasks(Long gatewayId) {
        if (AgServerSessionAPI.connectedGatewayIds().contains(gatewayId)) {
            return;
        }
        long expiry = TimeUnit.MINUTES.toMillis(Long.getLong("appgateway.task.expiry.minutes", 30L));
        long now = System.currentTimeMillis();
        List<Long> expired = new ArrayList<>();
        TASKS.forEach((taskId, task) -> {
            Long submitted = SUBMITTED_AT.get(taskId);
            if (gatewayId.equals(task.appGatewayServerId()) && task.state().getState() == AgTaskState.WORK_CREATED
                    && submitted != null && now - submitted >= expiry) {
                expired.add(taskId);
            }
        });
        for (Long taskId : expired) {
            failTask(taskId, "taskExpired");
        }
    }

    /** Checks every minute for expired tasks of gateways that are away. */
    public static synchronized void startGatewayTaskMonitor() {
        if (monitor != null) {
            return;
        }
        monitor = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "AppGateway-Task-Monitor");
            thread.setDaemon(true);
            return thread;
        });
        monitor.scheduleWithFixedDelay(() -> {
            try {
                List<Long> gateways = new ArrayList<>();
                TASKS.values().forEach(task -> {
                    if (!gateways.contains(task.appGatewayServerId())) {
                        gateways.add(task.appGatewayServerId());
                    }
                });
                gateways.forEach(AgTaskEngine::expireTasks);
            } catch (RuntimeException exception) {
                LOGGER.log(Level.SEVERE, "Gateway task monitor failed", exception);
            }
        }, 1, 1, TimeUnit.MINUTES);
    }
}
