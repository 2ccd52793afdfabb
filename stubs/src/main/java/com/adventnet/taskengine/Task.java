// Stand-in for the maker's task engine: a task the scheduler runs.
package com.adventnet.taskengine;

public interface Task
{
	void executeTask(TaskContext context) throws TaskExecutionException;

	void stopTask() throws TaskExecutionException;
}
