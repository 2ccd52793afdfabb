/*
 * Runs one task-engine task by finding the workflow name stored for the task id and passing the
 * run to the executor registered under that name in SchExecutorMap. The context's getID value, not
 * the task id, is the schedule instance id that the executor receives.
 */
package com.adventnet.passtrix.schedule.executor;

import com.adventnet.passtrix.schedule.ScheduleDataHandler;
import com.adventnet.passtrix.schedule.pojo.RetryTaskContext;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.util.logging.Logger;

public class ScheduleTaskExecutor implements Task {
    private Logger log  = Logger.getLogger(ScheduleTaskExecutor.class.getName());

    @Override
    public void executeTask(TaskContext taskContext) throws TaskExecutionException {
        Long taskId = taskContext.getTaskID();
        ScheduleDataHandler task = new ScheduleDataHandler<>();
        String taskName = task.getTaskNamefromId(taskId);

        if(taskName != null && !"".equals(taskName)) {
            try {
                // Only the password rotation workflow gets the retry attempt. It goes into a
                // shared singleton, per thread, before execution so the executor, which runs on
                // this thread, can read it.
                if ("PasswordRotationWorkFlow".equals(taskName)) {
                    RetryTaskContext.getInstance().setRetryAttempt(taskContext.getRetryAttempt());
                }
                SchExecutorMap.execute(taskName, taskContext.getID());
            } catch (Exception exception) {
                // Runtime failures reach the engine as a TaskExecutionException that carries only
                // the message. Checked ones, such as the "task not found" thrown by
                // SchExecutorMap.execute for an unknown name or a null id, are wrapped whole in a
                // RuntimeException.
                if (exception instanceof RuntimeException) {
                    throw new TaskExecutionException(exception.getMessage());
                } else {
                    throw new RuntimeException(exception);
                }
            }
        } else {
            throw new RuntimeException("Unable to retrive task name");
        }
    }

    @Override
    public void stopTask() throws TaskExecutionException {
        log.info("StopTask Called");
    }
}
