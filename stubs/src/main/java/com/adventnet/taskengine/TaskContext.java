// Stand-in for the maker's task engine: what a task run is about.
package com.adventnet.taskengine;

public class TaskContext
{
	private final Long taskId;
	private final Long instanceId;
	private final int retryAttempt;

	public TaskContext(Long taskId, Long instanceId, int retryAttempt)
	{
		this.taskId = taskId;
		this.instanceId = instanceId;
		this.retryAttempt = retryAttempt;
	}

	/** TASK_ID of the TaskEngine_Task that runs. */
	public Long getTaskID()
	{
		return taskId;
	}

	/** INSTANCE_ID of the Task_Input row being run. */
	public Long getID()
	{
		return instanceId;
	}

	/** 0 for a scheduled run, n for its n-th retry. */
	public int getRetryAttempt()
	{
		return retryAttempt;
	}
}
