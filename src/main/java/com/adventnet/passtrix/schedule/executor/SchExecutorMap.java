package com.adventnet.passtrix.schedule.executor;

import com.adventnet.passtrix.ScheduleListConstants;
import com.adventnet.passtrix.fw.logging.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class SchExecutorMap {

    private static final Logger LOGGER = Logger.getLogger(SchExecutorMap.class.getName());

    private static final Map<String, ScheduleListConstants.ScheduleListDetails> INSTANCE_MAP = new HashMap<String, ScheduleListConstants.ScheduleListDetails>();

    static {
        // Runs once when this class is first used, so the map is filled before any execute call.
        // ExecutorDetailes calls back into addToexecuteMap during this initialization.
        ExecutorDetailes.taskDetails();
    }

    public static void addToexecuteMap(String taskName, ScheduleListConstants.ScheduleListDetails scheduleListDetails) {
        // The first registration wins. A later entry with the same workflow name is ignored, not
        // overwritten.
        if (!INSTANCE_MAP.containsKey(taskName)) {
            INSTANCE_MAP.put(taskName, scheduleListDetails);
        }
    }

    /**
     * loads Excutor class.
     *
     * @param task - workflow name
     * @return new instance of the workflow's executor class
     * @throws Exception - Exception
     */
    private static ScheduleExecutor loadExecutorClass(String task) throws Exception {
        ScheduleExecutor instance = null;
        try {
            // The class is looked up by name and a new instance is built on every call, so each
            // run gets its own executor. The class needs a no-argument constructor.
            Class<?> className = Class.forName(INSTANCE_MAP.get(task).getWorkflowClassName());
            Constructor<?> constructor = className.getDeclaredConstructor();
            instance = (ScheduleExecutor) constructor.newInstance();
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException excp) {
            LOGGER.log(Level.INFO, "Exception while loading the executor class", excp);
            // Reflection failures are rethrown as a plain Exception with the cause kept.
            throw new Exception(excp);
        }

        return instance;
    }

    /**
     * execute task
     *
     * @param task       execute which  task name
     * @param instanceId - schedule instance id
     * @throws Exception - Exception while executing task
     */
    private static void executeTask(String task, Long instanceId) throws Exception {
        ScheduleExecutor instance = loadExecutorClass(task);
        instance.executeTask(instanceId);
    }

    /**
     * Passtrix calls execute method to perform schedule task
     *
     * @param task       workflow name
     * @param instanceId - schedule instance id
     * @throws Exception when the task is unknown, the instance id is missing or execution fails
     */
    public static void execute(String task, Long instanceId) throws Exception {
        // An unknown workflow name and a null instance id give the same "task not found" error.
        if (INSTANCE_MAP.containsKey(task) && instanceId != null) {
            executeTask(task, instanceId);
        } else {
            throw new Exception("task not found");
        }
    }
}
