// Stand-in for the maker's task engine: reads the task engine's tables (Schedule, Calendar, Periodic, TaskEngine_Task, Scheduled_Task, Task_Input).
package com.adventnet.taskengine.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;

public class PersistenceUtil
{
	public static Persistence getPersistence() throws Exception
	{
		return (Persistence) BeanUtil.lookup("Persistence");
	}

	private static SelectQuery scheduleQuery(String baseTable)
	{
		SelectQuery query = new SelectQueryImpl(Table.getTable(baseTable));
		query.addSelectColumn(Column.getColumn(baseTable, "*"));
		if (!"Schedule".equals(baseTable))
		{
			query.addSelectColumn(Column.getColumn("Schedule", "*"));
			query.addJoin(new Join(baseTable, "Schedule", new String[]{"SCHEDULE_ID"}, new String[]{"SCHEDULE_ID"}, Join.INNER_JOIN));
		}
		query.addSelectColumn(Column.getColumn("Calendar", "*"));
		query.addJoin(new Join("Schedule", "Calendar", new String[]{"SCHEDULE_ID"}, new String[]{"SCHEDULE_ID"}, Join.LEFT_JOIN));
		query.addSelectColumn(Column.getColumn("Periodic", "*"));
		query.addJoin(new Join("Schedule", "Periodic", new String[]{"SCHEDULE_ID"}, new String[]{"SCHEDULE_ID"}, Join.LEFT_JOIN));
		return query;
	}

	/** The Schedule row with its Calendar or Periodic row (withDetails), or the Schedule row alone. */
	public static DataObject getSchedule(Long scheduleId, boolean withDetails) throws Exception
	{
		Criteria criteria = new Criteria(Column.getColumn("Schedule", "SCHEDULE_ID"), scheduleId, QueryConstants.EQUAL);
		if (!withDetails)
		{
			return DataAccess.get("Schedule", criteria);
		}
		SelectQuery query = scheduleQuery("Schedule");
		query.setCriteria(criteria);
		return DataAccess.get(query);
	}

	/** The Task_Input row with its Schedule and the Schedule's Calendar or Periodic row. */
	public static DataObject getTaskInputDO(Long instanceId) throws Exception
	{
		SelectQuery query = scheduleQuery("Task_Input");
		query.setCriteria(new Criteria(Column.getColumn("Task_Input", "INSTANCE_ID"), instanceId, QueryConstants.EQUAL));
		return DataAccess.get(query);
	}

	public static long getIDByNameForSchedule(String scheduleName) throws Exception
	{
		DataObject dobj = DataAccess.get("Schedule", new Criteria(Column.getColumn("Schedule", "SCHEDULE_NAME"), scheduleName, QueryConstants.EQUAL));
		if (!dobj.containsTable("Schedule"))
		{
			throw new Exception("No schedule named " + scheduleName);
		}
		return (Long) dobj.getFirstRow("Schedule").get("SCHEDULE_ID");
	}

	public static long getIDByNameForTask(String taskName) throws Exception
	{
		DataObject dobj = DataAccess.get("TaskEngine_Task", new Criteria(Column.getColumn("TaskEngine_Task", "TASK_NAME"), taskName, QueryConstants.EQUAL));
		if (!dobj.containsTable("TaskEngine_Task"))
		{
			throw new Exception("No task named " + taskName);
		}
		return (Long) dobj.getFirstRow("TaskEngine_Task").get("TASK_ID");
	}

	public static DataObject getScheduledTask(long scheduleId, long taskId) throws Exception
	{
		Criteria criteria = new Criteria(Column.getColumn("Scheduled_Task", "SCHEDULE_ID"), scheduleId, QueryConstants.EQUAL)
			.and(new Criteria(Column.getColumn("Scheduled_Task", "TASK_ID"), taskId, QueryConstants.EQUAL));
		return DataAccess.get("Scheduled_Task", criteria);
	}
}
