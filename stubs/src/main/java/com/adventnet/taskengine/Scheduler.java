// Stand-in for the maker's task engine: runs the tasks of the schedules kept in the database, on the program's threads API.
package com.adventnet.taskengine;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.message.DataObjectFilter;
import com.adventnet.mfw.message.MessageListener;
import com.adventnet.mfw.message.Messenger;
import com.adventnet.persistence.ActionInfo;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.OperationInfo;
import com.adventnet.persistence.Row;
import com.adventnet.taskengine.util.PersistenceUtil;
import com.adventnet.taskengine.util.ScheduleUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A Task_Input row (INSTANCE_ID) ties a Schedule (with its Calendar or Periodic row) to a
 * TaskEngine_Task (TASK_NAME, CLASS_NAME, a {@link Task}). While its ADMIN_STATUS is ENABLED the
 * task runs at SCHEDULE_TIME; after each run SCHEDULE_TIME moves to the schedule's next time, and
 * a schedule with no next time runs no more. Made by the bean lookup "ScheduleExecutorNT", which
 * arms the enabled rows found in the database; a row whose Scheduled_Task says
 * SKIP_MISSED_SCHEDULE and whose time passed while the server was down waits for its next time.
 * It hears the Task_Input rows written while it runs (the program enables, disables and moves
 * schedules by writing them): an enabled row is armed for its SCHEDULE_TIME, or for the schedule's
 * next time when that has passed; a disabled or deleted one is no longer armed.
 */
public class Scheduler implements MessageListener
{
	private static final Logger LOGGER = Logger.getLogger(Scheduler.class.getName());
	public static final int ENABLED = 3;
	public static final int DISABLED = 4;

	private final Map<Long, ScheduledFuture<?>> armed = new ConcurrentHashMap<>();
	private final Set<Long> running = Collections.newSetFromMap(new ConcurrentHashMap<>());
	private ScheduledExecutorService executor;

	public Scheduler() throws Exception
	{
		DataObject inputs = DataAccess.get("Task_Input", new Criteria(Column.getColumn("Task_Input", "ADMIN_STATUS"), ENABLED, QueryConstants.EQUAL));
		if (inputs.containsTable("Task_Input"))
		{
			Iterator<?> rows = inputs.getRows("Task_Input");
			while (rows.hasNext())
			{
				Row input = (Row) rows.next();
				Timestamp time = (Timestamp) input.get("SCHEDULE_TIME");
				if (time == null)
				{
					continue;
				}
				Long instanceId = (Long) input.get("INSTANCE_ID");
				if (time.getTime() < System.currentTimeMillis() && isSkipMissed((Long) input.get("SCHEDULE_ID"), (Long) input.get("TASK_ID")))
				{
					reschedule(instanceId, System.currentTimeMillis());
				}
				else
				{
					arm(instanceId, time.getTime());
				}
			}
		}
		DataObjectFilter filter = new DataObjectFilter();
		filter.setTableList(Collections.singletonList("Task_Input"));
		Messenger.subscribe("DataModelTopic", this, true, filter);
	}

	/** A write of Task_Input rows: each row is armed or disarmed as it now stands. */
	@Override
	public void onMessage(Object message)
	{
		for (ActionInfo action : ((OperationInfo) message).getDataObject().getOperations())
		{
			Row row = action.getValue();
			Long instanceId = (Long) row.get("INSTANCE_ID");
			if (!"Task_Input".equalsIgnoreCase(row.getTableName()) || instanceId == null || running.contains(instanceId))
			{
				continue;
			}
			try
			{
				DataObject taskInput = PersistenceUtil.getTaskInputDO(instanceId);
				Row input = taskInput.containsTable("Task_Input") ? taskInput.getFirstRow("Task_Input") : null;
				Timestamp time = input == null ? null : (Timestamp) input.get("SCHEDULE_TIME");
				if (input == null || !Integer.valueOf(ENABLED).equals(input.get("ADMIN_STATUS")))
				{
					cancel(instanceId);
				}
				else if (time != null && time.getTime() > System.currentTimeMillis())
				{
					arm(instanceId, time.getTime());
				}
				else
				{
					reschedule(instanceId, System.currentTimeMillis());
				}
			}
			catch (Exception ex)
			{
				LOGGER.log(Level.SEVERE, "Cannot rearm schedule instance " + instanceId, ex);
			}
		}
	}

	private synchronized ScheduledExecutorService executor()
	{
		if (executor == null)
		{
			executor = PasstrixAPIFactory.getThreadsApi().getScheduledExecutor(2, "TaskEngine");
		}
		return executor;
	}

	private synchronized void arm(Long instanceId, long time)
	{
		cancel(instanceId);
		long delay = Math.max(0L, time - System.currentTimeMillis());
		armed.put(instanceId, executor().schedule(() -> run(instanceId), delay, TimeUnit.MILLISECONDS));
	}

	private synchronized void cancel(Long instanceId)
	{
		ScheduledFuture<?> future = armed.remove(instanceId);
		if (future != null)
		{
			future.cancel(false);
		}
	}

	private boolean isSkipMissed(Long scheduleId, Long taskId) throws Exception
	{
		DataObject scheduled = PersistenceUtil.getScheduledTask(scheduleId, taskId);
		return scheduled.containsTable("Scheduled_Task") && Boolean.TRUE.equals(scheduled.getFirstRow("Scheduled_Task").get("SKIP_MISSED_SCHEDULE"));
	}

	/** Runs the task of the Task_Input row now, then arms it for the schedule's next time. */
	void run(Long instanceId)
	{
		running.add(instanceId);
		armed.remove(instanceId);
		try
		{
			DataObject taskInput = PersistenceUtil.getTaskInputDO(instanceId);
			if (!taskInput.containsTable("Task_Input"))
			{
				return;
			}
			Row input = taskInput.getFirstRow("Task_Input");
			if (!Integer.valueOf(ENABLED).equals(input.get("ADMIN_STATUS")))
			{
				return;
			}
			Long taskId = (Long) input.get("TASK_ID");
			Timestamp scheduled = (Timestamp) input.get("SCHEDULE_TIME");
			long start = System.currentTimeMillis();
			UpdateQuery started = update(instanceId);
			started.setUpdateColumn("EXECUTION_START_TIME", new Timestamp(start));
			started.setUpdateColumn("ACTUAL_SCHEDULED_TIME", scheduled);
			DataAccess.update(started);
			try
			{
				createTask(taskId).executeTask(new TaskContext(taskId, instanceId, 0));
			}
			catch (Throwable th)
			{
				LOGGER.log(Level.SEVERE, "Task of schedule instance " + instanceId + " failed", th);
			}
			UpdateQuery finished = update(instanceId);
			finished.setUpdateColumn("EXECUTION_FINISH_TIME", new Timestamp(System.currentTimeMillis()));
			DataAccess.update(finished);
			reschedule(instanceId, Math.max(start, scheduled == null ? start : scheduled.getTime()));
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.SEVERE, "Cannot run schedule instance " + instanceId, ex);
		}
		finally
		{
			running.remove(instanceId);
		}
	}

	private static UpdateQuery update(Long instanceId)
	{
		UpdateQuery query = new UpdateQueryImpl("Task_Input");
		query.setCriteria(new Criteria(Column.getColumn("Task_Input", "INSTANCE_ID"), instanceId, QueryConstants.EQUAL));
		return query;
	}

	private static Task createTask(Long taskId) throws Exception
	{
		DataObject task = DataAccess.get("TaskEngine_Task", new Criteria(Column.getColumn("TaskEngine_Task", "TASK_ID"), taskId, QueryConstants.EQUAL));
		if (!task.containsTable("TaskEngine_Task"))
		{
			throw new Exception("No task with id " + taskId);
		}
		return (Task) Class.forName((String) task.getFirstRow("TaskEngine_Task").get("CLASS_NAME")).getDeclaredConstructor().newInstance();
	}

	/** Moves SCHEDULE_TIME of the row to the schedule's first time after the given one and arms it. */
	private void reschedule(Long instanceId, long after) throws Exception
	{
		DataObject taskInput = PersistenceUtil.getTaskInputDO(instanceId);
		if (!taskInput.containsTable("Task_Input"))
		{
			cancel(instanceId);
			return;
		}
		Long next = ScheduleUtil.calculateNextScheduleTime(taskInput, after);
		if (next == null)
		{
			cancel(instanceId);
			return;
		}
		UpdateQuery query = update(instanceId);
		query.setUpdateColumn("SCHEDULE_TIME", new Timestamp(next));
		DataAccess.update(query);
		if (Integer.valueOf(ENABLED).equals(taskInput.getFirstRow("Task_Input").get("ADMIN_STATUS")))
		{
			arm(instanceId, next);
		}
	}

	/**
	 * Ties the named task to the named schedule: adds the Scheduled_Task row (when missing) and
	 * the given Task_Input row, enabled unless its ADMIN_STATUS says otherwise, with its first
	 * SCHEDULE_TIME, and arms it. threads, priority and maxRuns are the engine's tuning values;
	 * here every task runs on the shared task engine pool until its schedule ends.
	 */
	public void scheduleTask(String scheduleName, String taskName, DataObject taskInputDO, int threads, int priority, int maxRuns) throws Exception
	{
		long scheduleId = PersistenceUtil.getIDByNameForSchedule(scheduleName);
		long taskId = PersistenceUtil.getIDByNameForTask(taskName);
		if (!PersistenceUtil.getScheduledTask(scheduleId, taskId).containsTable("Scheduled_Task"))
		{
			DataObject scheduled = DataAccess.constructDataObject();
			Row row = new Row("Scheduled_Task");
			row.set("SCHEDULE_ID", scheduleId);
			row.set("TASK_ID", taskId);
			scheduled.addRow(row);
			DataAccess.add(scheduled);
		}
		Long next = ScheduleUtil.calculateNextScheduleTime(PersistenceUtil.getSchedule(scheduleId, true), System.currentTimeMillis());
		Row input = taskInputDO.getFirstRow("Task_Input");
		input.set("SCHEDULE_ID", scheduleId);
		input.set("TASK_ID", taskId);
		if (input.get("ADMIN_STATUS") == null)
		{
			input.set("ADMIN_STATUS", Integer.valueOf(ENABLED));
		}
		input.set("SCHEDULE_TIME", next == null ? null : new Timestamp(next));
		taskInputDO.updateRow(input);
		DataAccess.add(taskInputDO);
		Long instanceId = (Long) input.get("INSTANCE_ID");
		if (next != null && Integer.valueOf(ENABLED).equals(input.get("ADMIN_STATUS")))
		{
			arm(instanceId, next);
		}
	}

	/** Whether a run missed while the server was down is skipped (else it runs at start). */
	public void setScheduledTaskSkipStatus(String scheduleName, String taskName, boolean skipMissed) throws Exception
	{
		UpdateQuery query = new UpdateQueryImpl("Scheduled_Task");
		query.setCriteria(new Criteria(Column.getColumn("Scheduled_Task", "SCHEDULE_ID"), PersistenceUtil.getIDByNameForSchedule(scheduleName), QueryConstants.EQUAL)
			.and(new Criteria(Column.getColumn("Scheduled_Task", "TASK_ID"), PersistenceUtil.getIDByNameForTask(taskName), QueryConstants.EQUAL)));
		query.setUpdateColumn("SKIP_MISSED_SCHEDULE", Boolean.valueOf(skipMissed));
		DataAccess.update(query);
	}

	/** Stops and deletes the data object's Task_Input rows. */
	public void unscheduleTaskInput(DataObject taskInputDO) throws Exception
	{
		Iterator<?> rows = taskInputDO.getRows("Task_Input");
		while (rows.hasNext())
		{
			Long instanceId = (Long) ((Row) rows.next()).get("INSTANCE_ID");
			cancel(instanceId);
			DataAccess.delete(new Criteria(Column.getColumn("Task_Input", "INSTANCE_ID"), instanceId, QueryConstants.EQUAL));
		}
	}

	/** Deletes the schedule with its Calendar, Periodic and Scheduled_Task rows. */
	public void removeSchedule(Long scheduleId) throws Exception
	{
		for (String table : new String[]{"Scheduled_Task", "Calendar", "Periodic", "Schedule"})
		{
			DataAccess.delete(new Criteria(Column.getColumn(table, "SCHEDULE_ID"), scheduleId, QueryConstants.EQUAL));
		}
	}

	/** Saves the changed schedule rows and moves the schedule's task inputs to their new times. */
	public void updateSchedule(DataObject scheduleDO) throws Exception
	{
		DataAccess.update(scheduleDO);
		Iterator<?> rows = scheduleDO.containsTable("Task_Input") ? scheduleDO.getRows("Task_Input") : null;
		if (rows == null && scheduleDO.containsTable("Schedule"))
		{
			Object scheduleId = scheduleDO.getFirstRow("Schedule").get("SCHEDULE_ID");
			rows = DataAccess.get("Task_Input", new Criteria(Column.getColumn("Task_Input", "SCHEDULE_ID"), scheduleId, QueryConstants.EQUAL)).getRows("Task_Input");
		}
		while (rows != null && rows.hasNext())
		{
			reschedule((Long) ((Row) rows.next()).get("INSTANCE_ID"), System.currentTimeMillis());
		}
	}

	/** An int column (such as ADMIN_STATUS) of the Task_Input row. */
	public int getTaskInputStatus(Long instanceId, String column) throws Exception
	{
		DataObject taskInput = DataAccess.get("Task_Input", new Criteria(Column.getColumn("Task_Input", "INSTANCE_ID"), instanceId, QueryConstants.EQUAL));
		if (!taskInput.containsTable("Task_Input"))
		{
			throw new Exception("No task input " + instanceId);
		}
		return ((Number) taskInput.getFirstRow("Task_Input").get(column)).intValue();
	}
}
