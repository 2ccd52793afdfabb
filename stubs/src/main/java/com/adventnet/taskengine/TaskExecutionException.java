// Stand-in for the maker's task engine: a task run that failed.
package com.adventnet.taskengine;

public class TaskExecutionException extends Exception
{
	public TaskExecutionException(String message)
	{
		super(message);
	}
}
