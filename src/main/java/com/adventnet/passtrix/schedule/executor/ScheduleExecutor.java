package com.adventnet.passtrix.schedule.executor;

/**
 * SchExecutorMap creates implementations by reflection, so each one needs a no-argument
 * constructor.
 */
public interface  ScheduleExecutor  {

    /**
     * It implements schedule task
     * @param scheduleInstanceId schedule instance id
     * @throws Exception Exception while executing the task
     */
    public void executeTask(Long scheduleInstanceId) throws Exception;

    /**
     * It stop the execution of a task
     * @throws Exception Exception while stoping the task
     */
    public void stopTask() throws Exception;



}
