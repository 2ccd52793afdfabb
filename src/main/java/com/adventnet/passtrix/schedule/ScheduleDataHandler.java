/*
 * Creates, looks up, changes and deletes task-engine schedules for the application. Creation
 * starts from a ScheduleContext: getScheduleDo builds an unsaved Schedule row plus a Calendar or
 * Periodic row, and createSchedule saves them. The Scheduler bean then binds a workflow to the
 * schedule with an empty Task_Input row, and the resulting instance id is recorded in
 * Ptrx_ScheduleIDMap. The delete methods drop that map entry next to the Schedule rows, while the
 * readers turn Task_Input, Calendar, Periodic and retry rows into ids, names, times or JSON
 * objects whose "status" field tells success apart. Shared state is the static
 * ScheduleConstants.schedule_Type written on each build and the thread-local organization switched
 * while per-organization schedules are created.
 */
package com.adventnet.passtrix.schedule;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ViewScheduleDetails;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.diagnostictool.DiagnosticToolUtils;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.taskengine.Scheduler;
import com.adventnet.taskengine.backup.DbBackupTask;
import com.adventnet.taskengine.util.CalendarRowConfig;
import com.adventnet.taskengine.util.PersistenceUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.manageengine.passtrix.framework.scheduler.ScheduleContext;
import com.manageengine.passtrix.framework.scheduler.SchedulerInterface;
import com.zoho.mickey.ds.Records;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Keeps no instance state: every public method works only through PersistenceHandler queries,
 * static helpers or a Scheduler bean looked up on demand.
 */
public class ScheduleDataHandler<T> implements SchedulerInterface<T> {

    private static Logger logger = Logger.getLogger(ScheduleDataHandler.class.getName());

    /**
     * Builds a fresh DataObject holding one Task_Input row with no columns set; createSchedule
     * hands it to scheduleTask as the task input of the new schedule.
     */
    private static DataObject getTaskInput() throws Exception {
        DataObject dataObj = new WritableDataObject();
        Row taskInput = new Row("Task_Input");
        dataObj.addRow(taskInput);
        return dataObj;
    }

    /**
     * Looks the Scheduler bean up by the name ScheduleExecutorNT on every call instead of caching
     * it. A failed lookup is logged at SEVERE and yields null, and the callers in this class call
     * methods on the result directly.
     */
    private static Scheduler createScheduler() {
        Scheduler tskScheduler = null;
        try {
            tskScheduler = (Scheduler) BeanUtil.lookup("ScheduleExecutorNT");
        } catch (Exception ex) {
            Logger.getLogger(ScheduleDataHandler.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
        }
        return tskScheduler;
    }

    /**
     * Picks the row builder from the context's schedule type string, which must match exactly,
     * case included. The type is first written into the static ScheduleConstants.schedule_Type
     * field, which every thread shares and which holds whichever type was built last. Start hour
     * and minute are joined as "H:M" text, so hour 9 and minute 30 give "9:30", and later
     * converted by ScheduleUtil.
     */
    private static DataObject getScheduleDo(ScheduleContext schC) throws Exception {
        if (schC == null) {
            throw new NullPointerException("Schedule context is null");
        }
        com.manageengine.passtrix.framework.scheduler.ScheduleConstants.schedule_Type = schC.getScheduleType();
        String startTime = schC.getStartTimeH() + ":" + schC.getStartTimeM();
        // Minute schedules become Periodic rows whose unit is minutes, using the hourly start date
        // and the hourly interval as the period.
        if ("Minutes".equals(schC.getScheduleType())) {
            return getPeriodicDo(schC.getScheduleName(), schC.getHourlyStartDate(), startTime, schC.getHourlyInterval(), false, true, schC.isScheduleNow());
        } else if ("Days".equals(schC.getScheduleType())) {
            return getDailyScheduleDo(schC.getScheduleName(), startTime, schC.getDailyStartDate(), schC.getHourlyInterval());
        } else if ("Monthly".equals(schC.getScheduleType())) {
            return getMonthlyScheduleDo(schC.getScheduleName(), startTime, schC.getDayOfMonth());
        } else if ("Hourly".equals(schC.getScheduleType()) && schC.isLDAPSchedule()) {
            return getPeriodicDo(schC.getScheduleName(), schC.getHourlyStartDate(), startTime, schC.getHourlyInterval(), false, false, schC.isScheduleNow());
        } else if ("Hourly".equals(schC.getScheduleType()) && !schC.isLDAPSchedule()) {
            return getDailyScheduleDo(schC.getScheduleName(), startTime, schC.getHourlyStartDate(), schC.getHourlyInterval());
        } else if ("Daily".equals(schC.getScheduleType())) {
            return getDailyScheduleDo(schC.getScheduleName(), startTime, schC.getDailyStartDate(), schC.getHourlyInterval());
        } else if ("Weekly".equals(schC.getScheduleType())) {
            return getWeeklyScheduleDo(schC.getScheduleName(), startTime, schC.getDayOfWeek());
        } else if ("Monthly".equals(schC.getScheduleType())) {
            return getMonthlyScheduleDo(schC.getScheduleName(), startTime, schC.getDayOfMonth());
        } else if ("Once".equals(schC.getScheduleType())) {
            // A one-time schedule is a Periodic row with period "100" and isOnce set, so
            // getPeriodicDo makes its end date equal to its start date.
            return getPeriodicDo(schC.getScheduleName(), schC.getOnceStartDate(), startTime, "100", true, false, schC.isScheduleNow());
        } else {
            // Any other type string, null included, ends here and the exception propagates out of
            // createSchedule.
            throw new Exception("Schedule type is not selected");
        }
    }

    /**
     * Builds an unsaved Schedule row and a Weekly Calendar row in one DataObject, linked by the
     * SCHEDULE_ID the new Schedule row holds; createSchedule persists both in a single update.
     * TIME_OF_DAY holds the seconds value from ScheduleUtil.getTimeInSeconds, and MONTH_OF_YEAR
     * and DATE_OF_MONTH are both set to -1.
     */
    private static DataObject getWeeklyScheduleDo(String schName, String time, String dayOfWeek) throws Exception {
        DataObject doo = DataAccess.constructDataObject();
        Row sch = new Row("Schedule");
        sch.set("SCHEDULE_NAME", schName);
        doo.addRow(sch);
        Row cal = new Row("Calendar");
        cal.set("SCHEDULE_ID", sch.get("SCHEDULE_ID"));
        cal.set("REPEAT_FREQUENCY", "Weekly");
        cal.set("TIME_OF_DAY", ScheduleUtil.getTimeInSeconds(time));
        cal.set("UNIT_OF_TIME", "seconds");
        // dayOfWeek must be numeric text; new Integer throws NumberFormatException otherwise, and
        // that propagates to the caller.
        cal.set("DAY_OF_WEEK", new Integer(dayOfWeek));
        cal.set("MONTH_OF_YEAR", new Integer(-1));
        cal.set("DATE_OF_MONTH", new Integer(-1));
        doo.addRow(cal);
        return doo;
    }

    /**
     * Same shape as the weekly builder, with REPEAT_FREQUENCY Monthly and DATE_OF_MONTH parsed
     * from dayOfMonth; DAY_OF_WEEK and MONTH_OF_YEAR are left unset here.
     */
    private static DataObject getMonthlyScheduleDo(String schName, String time, String dayOfMonth) throws Exception {
        DataObject doo = DataAccess.constructDataObject();
        Row sch = new Row("Schedule");
        sch.set("SCHEDULE_NAME", schName);
        doo.addRow(sch);
        Row cal = new Row("Calendar");
        cal.set("SCHEDULE_ID", sch.get("SCHEDULE_ID"));
        cal.set("REPEAT_FREQUENCY", "Monthly");
        cal.set("TIME_OF_DAY", ScheduleUtil.getTimeInSeconds(time));
        cal.set("UNIT_OF_TIME", "seconds");
        cal.set("DATE_OF_MONTH", new Integer(dayOfMonth));
        doo.addRow(cal);
        return doo;
    }

    /**
     * Builds a Daily Calendar row from a fixed-position start date: characters 0 to 1 are the
     * month, 3 to 4 the day, and everything from index 6 on the year, so whatever sits at indexes
     * 2 and 5 is skipped. A start date shorter than five characters throws
     * StringIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
     */
    private static DataObject getDailyScheduleDo(String schName, String startTime, String startDate, String timePeriod) throws Exception {
        DataObject doo = DataAccess.constructDataObject();
        Row sch = new Row("Schedule");
        sch.set("SCHEDULE_NAME", schName);
        doo.addRow(sch);
        Row cal = new Row("Calendar");
        String mm1 = startDate.substring(0, 2); //getting the month from string
        int month = -1;
        if (mm1 != null) {
            // The month is stored zero-based, the numbering java.util.Calendar uses, so the text
            // "03" becomes 2.
            month = new Integer(mm1).intValue();
            month = month - 1;
        }
        String dd1 = startDate.substring(3, 5); //getting the day from string
        int day = -1;
        if (dd1 != null) {
            day = new Integer(dd1);
        }
        int year = -1;
        String yy1 = startDate.substring(6);
        if (yy1 != null) {
            year = new Integer(yy1);
        }
        // An interval of n becomes a skip of n - 1: "1" gives 0 and "3" gives 2, while "0" or a
        // negative value is clamped to 0. A null interval leaves the skip at 0.
        int skip_freq = 0;
        if (timePeriod != null) {
            skip_freq = new Integer(timePeriod).intValue() - 1;
            if (skip_freq < 0) {
                skip_freq = 0;
            }
        }

        cal.set("SCHEDULE_ID", sch.get("SCHEDULE_ID"));
        cal.set("REPEAT_FREQUENCY", "Daily");
        // DATE_OF_MONTH gets the day again, parsed a second time from the same two characters.
        cal.set("DATE_OF_MONTH", new Integer(dd1));
        cal.set("TIME_OF_DAY", ScheduleUtil.getTimeInSeconds(startTime));
        cal.set("UNIT_OF_TIME", "seconds");
        cal.set("SKIP_FREQUENCY", new Integer(skip_freq));
        // The zero-based month and the day are written by column index, 8 and 7, not by column
        // name.
        cal.set(8, Integer.valueOf(month));
        cal.set(7, Integer.valueOf(day));
        // YEAR_OF_DECADE receives the whole year text after index 5, parsed as one integer.
        cal.set("YEAR_OF_DECADE", new Integer(year));
        doo.addRow(cal);
        return doo;
    }

    /**
     * Builds a Schedule row and a Periodic row that starts at the millisecond time ScheduleUtil
     * derives from the date and time text. timePeriod is parsed as a long, and the unit is chosen
     * by the flags: isOnce wins over isMinute, and with neither set the unit is Hours.
     */
    private static DataObject getPeriodicDo(String schName, String date, String time, String timePeriod, boolean isOnce, boolean isMinute, boolean isScheduleNow) throws Exception {
        Long timeInMillis = ScheduleUtil.getTimeInMillis(date, time);
        // A one-time schedule that should run now is pushed one minute past the computed time, so
        // a computed start of 10:00:00 becomes 10:01:00.
        if(isOnce && isScheduleNow) {
            Date date1 = new Date(timeInMillis);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date1);
            cal.add(Calendar.MINUTE, 1); // Adding 1 minute when scheduled now
            timeInMillis = new Long(cal.getTimeInMillis());
        }
        Timestamp stamp = new Timestamp(timeInMillis);
        DataObject doo = DataAccess.constructDataObject();
        Row sch = new Row("Schedule");
        sch.set("SCHEDULE_NAME", schName);
        doo.addRow(sch);
        Row per = new Row("Periodic");
        per.set("SCHEDULE_ID", sch.get("SCHEDULE_ID"));
        per.set("START_DATE", stamp);
        per.set("TIME_PERIOD", new Long(timePeriod));
        // A one-time schedule gets END_DATE equal to START_DATE, so its window opens and closes at
        // the same instant.
        if (isOnce) {
            per.set("UNIT_OF_TIME", "Seconds");
            per.set("END_DATE", stamp);
        } else if (isMinute) {
            per.set("UNIT_OF_TIME", "minutes");
        } else {
            per.set("UNIT_OF_TIME", "Hours");
        }
        doo.addRow(per);
        return doo;
    }

    /**
     * Wraps one column comparison with the caller's comparator code; check is unboxed, so a null
     * code throws NullPointerException.
     */
    private static Criteria getCriteria(String tableName, String columnName, String value, Integer check) {
        return new Criteria(new Column(tableName, columnName), value, check.intValue());
    }

    /**
     * Returns the first Calendar row of a loaded schedule-task DataObject, or null when the table
     * is absent or reading it throws; the exception is logged at INFO without its stack trace.
     */
    private static Row getCalendarObject(DataObject dataObject) {
        try {
            if (!dataObject.containsTable("Calendar")) {
                return null;
            }
            return dataObject.getFirstRow("Calendar");
        } catch (Exception exe) {
            logger.log(Level.INFO, exe.getMessage());
            return null;
        }
    }

    /**
     * Sends the whole modified schedule-task DataObject to the Scheduler bean in one call;
     * updateBackUpSchedule calls it only after the Calendar row has changed.
     */
    private static void updateScheduleUsingSchedulerBean(DataObject scheduleDo) throws Exception {
        Scheduler schedule = createScheduler();
        schedule.updateSchedule(scheduleDo);
    }

    /**
     * Turns the edited calendar config into a Calendar row and stamps it with the given schedule
     * id; a null config yields null.
     */
    private static Row setCalendarSchID(CalendarRowConfig calRowConfig, Long scheduleId) {
        if (calRowConfig != null) {
            Row calendarRow = calRowConfig.toCalendarRow();
            calendarRow.set("SCHEDULE_ID", scheduleId);
            return calendarRow;
        } else {
            return null;
    	}
    }

	/**
	 * Resolves the schedule name to a Task_Input instance id through the scheduler API from the
	 * factory, loads the task engine's DataObject for that instance and returns its clone(). Any
	 * failure, an unknown name included, is logged and yields null, so callers get null rather
	 * than an exception.
	 */
	private static DataObject getCompleteScheduleTaskDO(String scheduleTaskName){
		DataObject scheduleTaskFullDO = null;
		try {
                Long taskInputInstanceID = PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName(scheduleTaskName);
                DataObject taskDo = PersistenceUtil.getTaskInputDO(taskInputInstanceID);
                scheduleTaskFullDO = (DataObject) taskDo.clone();
                logger.finest(" getCompleteScheduleTaskDO() ::: " + scheduleTaskFullDO);
            } catch (Exception exp) {
                logger.info("Exception while fetching complete Schedule_Task DO.");
                logger.log(Level.FINEST, exp.getMessage(), exp);
            }
            return scheduleTaskFullDO;
	}
    
    /**
     * Reads INSTANCE_ID through its string form, so any numeric column type converts to Long; a
     * DataObject without a Task_Input table gives null.
     */
    private static Long getInstanceIdByTaskDO(DataObject taskDo) throws Exception {
        Long taskInstanceId = null;
            if (taskDo.containsTable("Task_Input")) {
                Row taskRow = taskDo.getRow("Task_Input");
                taskInstanceId = Long.valueOf(taskRow.get("INSTANCE_ID").toString());
        }
            return taskInstanceId;
    }

    /**
     * Resolves the schedule and task names to ids, records retryTaskClassName as the RETRY_HANDLER
     * of their Scheduled_Task row and adds one ScheduledTask_Retry row for the same pair. Both
     * changes are written in a single update. createSchedule calls it only after scheduleTask, and
     * it reads the pair's Scheduled_Task row with getFirstRow.
     */
    private void setScheduledTaskRetryData(String scheduleName, String taskName, int retryCount, int retryTimePeriod, String retryTimeUnit, int retryFactor, String retryTaskClassName)
            throws Exception {
            long scheduleID = PersistenceUtil.getIDByNameForSchedule(scheduleName);
            long taskID = PersistenceUtil.getIDByNameForTask(taskName);
            DataObject scheduledTask = PersistenceUtil.getScheduledTask(scheduleID, taskID);
            Row taskFirstRow = scheduledTask.getFirstRow("Scheduled_Task");
            taskFirstRow.set("RETRY_HANDLER", retryTaskClassName);
            // updateRow marks the edited row in the DataObject so the final update writes it
            // together with the new retry row.
            scheduledTask.updateRow(taskFirstRow);
            Row retryRow = new Row("ScheduledTask_Retry");
            retryRow.set("RETRY_COUNT", Integer.valueOf(retryCount));
            retryRow.set("RETRY_TIME_PERIOD", Integer.valueOf(retryTimePeriod));
            retryRow.set("RETRY_UNIT_OF_TIME", retryTimeUnit);
            retryRow.set("RETRY_FACTOR", Integer.valueOf(retryFactor));
            retryRow.set("SCHEDULE_ID", Long.valueOf(scheduleID));
            retryRow.set("TASK_ID", Long.valueOf(taskID));
            scheduledTask.addRow(retryRow);
		PersistenceUtil.getPersistence().update(scheduledTask);
	}

	@Override
	public String getHourlyInterval(Long instanceId) throws Exception {
		String days="";
		JSONObject jsonObject= getScheduleTimeByInstanceID(instanceId);
		if("Success".equals(jsonObject.getString("status"))) {
			Long schId=jsonObject.getLong("SCHEDULEID");
			Timestamp temp=(Timestamp) jsonObject.opt("schTime");
			if(temp!=null) {
				JSONObject calenderDetails =getCalendarbySchId(schId);
				if("Success".equals(calenderDetails.getString("status"))) {
					// org.json leaves out keys whose value was null, so a Calendar row without
					// SKIP_FREQUENCY makes getInt throw JSONException out of this method.
					Integer time_period=calenderDetails.getInt("SKIPFREQUENCY");
					if (time_period != null) {
						Calendar cal=Calendar.getInstance();
						cal.setTime(new Date(temp.getTime()));
						int day = time_period +1;
						days=days+day;
					}
				}
			}
		}
		return days;
	}

    @Override
    public void scheduleLicenceExpiryNotification() throws Exception {
        JSONObject jsonObject = getTaskInputDetailsByScheduleName("PMP_LICENSE_EXPIRY");
        if ("Success".equals(jsonObject.get("status"))) {
            int status = jsonObject.getInt("ADMIN_STATUS");
            if (status == 4) {
                Long scheduleId = jsonObject.getLong("SCHEDULEID");
                updateAdminStatus(scheduleId, null, 3, null); // updating the schedule
            }
        } else {
            String schName = "PMP_LICENSE_EXPIRY";
            ScheduleUtil util1 = new ScheduleUtil();
            ScheduleContext shC1 = util1.constructSystemScheduleContext(schName);
            shC1.setScheduleName(schName);
            shC1.setWorkFlowName("PMPLicenseExpiry");
            // createSchedule saves the schedule, registers it with the scheduler and records its
            // instance id in the map table before the display name is attached to that id.
            Long instanceID = createSchedule(shC1);
            ViewScheduleDetails.addScheduleDisplayName(instanceID, "jsp.ViewScheduleDetails.License_Expiry_Schedule", Integer.valueOf(6),true);
        }
    }

    @Override
    public void updateAdminStatus(Long scheduleId, Long instanceID, Integer status, Timestamp scheduleTime) {
        try {
            DataObject taskDob = null;
            Criteria criteria = null;
            if (scheduleId != null) {
                criteria = new Criteria(new Column("Task_Input", "SCHEDULE_ID"), scheduleId, 0);
            } else if (instanceID != null) {
                criteria = new Criteria(new Column("Task_Input", "INSTANCE_ID"), instanceID, 0);
            }
            if (criteria != null) {
                taskDob = PersistenceHandler.getObjects("Task_Input", criteria);
                if (taskDob.containsTable("Task_Input")) {
                    Row row = null;
                    row = taskDob.getFirstRow("Task_Input");
                    if (scheduleTime != null) {
                        row.set("SCHEDULE_TIME", scheduleTime);
                    }
                    row.set("ADMIN_STATUS", status);
                    taskDob.updateRow(row);
                }
                // The update call is reached whether or not a Task_Input row matched.
                PersistenceHandler.update(taskDob);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    @Override
    public boolean isScheduleAvailableInTaskInput(String scheduleName) {
        boolean isAvailable = false;
        try {
            SelectQueryImpl queryImpl = new SelectQueryImpl(Table.getTable("Schedule"));
            queryImpl.addSelectColumn(new Column("Schedule", "SCHEDULE_ID"));
            queryImpl.addSelectColumn(new Column("Schedule", "SCHEDULE_NAME"));
            Join join = new Join("Schedule", "Task_Input", new String[]{"SCHEDULE_ID"}, new String[]{"SCHEDULE_ID"}, 2);
            queryImpl.addSelectColumn(new Column("Task_Input", "INSTANCE_ID"));
            queryImpl.addSelectColumn(new Column("Task_Input", "SCHEDULE_ID"));
            queryImpl.addSelectColumn(new Column("Task_Input", "SCHEDULE_TIME"));
            Criteria criteria = new Criteria(new Column("Schedule", "SCHEDULE_NAME"), scheduleName, 2);
            queryImpl.addJoin(join);
            queryImpl.setCriteria(criteria);
            DataObject taskInputObj = PersistenceHandler.persistence.get(queryImpl);
            Iterator iterator = taskInputObj.getRows("Schedule");
            while (iterator.hasNext()) {
                Row auditrow = (Row) iterator.next();
                // getRow with the Schedule row as key finds the Task_Input row joined to it in the
                // result.
                Row langrow = taskInputObj.getRow("Task_Input", auditrow);
                Timestamp temp = (Timestamp) langrow.get("SCHEDULE_TIME");
                if (temp != null) {
                    isAvailable = true;
                }
            }
            return isAvailable;
        } catch (DataAccessException e) {
            logger.log(Level.INFO, e.getMessage(), e);
            return isAvailable;
        }
    }

    @Override
    public boolean isScheduleAvailableInTaskInput(Long instanceID) {
        boolean isAvailable = false;
        try {
            DataObject schObj = null;
            schObj = PersistenceHandler.getObjects("Task_Input", "INSTANCE_ID", instanceID);
            if (schObj != null && schObj.containsTable("Task_Input")) {
                isAvailable = true;
            }
            return isAvailable;
        } catch (Exception exe) {
            logger.log(Level.INFO, exe.getMessage());
            return isAvailable;
        }
    }

    @Override
    public boolean isScheduleAvailableInSchedule(String scheduleName, Integer criteria, boolean isOrg) throws Exception {
        boolean isAvailable = false;
        DataObject schObj = null;
        Criteria crit = getCriteria("Schedule", "SCHEDULE_NAME", scheduleName, criteria);
        if (isOrg) {
            schObj = PersistenceHandler.getObjectsSkipMSPCriteria("Schedule", crit);
        } else {
            schObj = PersistenceHandler.getObjects("Schedule", crit);
        }
        if (schObj != null && schObj.containsTable("Schedule")) {
            isAvailable = true;
        }
        return isAvailable;
    }

    @Override
    public boolean isScheduleAvailableWithMSPOrgCheck(String schName) throws Exception {
        boolean isAvailable = false;
        Criteria cri = null;
         if(MSPUtil.isMSPEnabled) {
           Long orgId= Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
           HashMap<Long, Long[]> orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
           Long[] idRange = orgIdRangeMap.get(orgId);
           cri= new Criteria(new Column("Schedule","SCHEDULE_ID"), idRange,14);
        }
        Criteria cri1 = getCriteria("Schedule", "SCHEDULE_NAME", schName, 0);
        if(cri!=null){
            cri1=cri1.and(cri);
        }
        DataObject schObj = PersistenceHandler.getObjects("Schedule", cri1);
        if (schObj.containsTable("Schedule")) {
            isAvailable = true;
        }
        return isAvailable;
    }

    @Override
    public Long getScheduleIDFromScheduleName(String scheduleName) throws Exception {
        DataObject dataObj = PersistenceHandler.getObjects("Schedule", "SCHEDULE_NAME", scheduleName);
        Long scheduleID = null;
            if (dataObj.containsTable("Schedule")) {
                Row row = dataObj.getFirstRow("Schedule");
                scheduleID = Long.valueOf(row.get("SCHEDULE_ID").toString());
        }
        return scheduleID;
    }

    @Override
    public Long getScheduleIdByInstanceId(Long instanceID) throws Exception {
        Long scheduleId = null;
        logger.log(Level.FINEST, "-------------got instance id {0} ", instanceID);
        DataObject taskDo = PersistenceHandler.getObjects("Task_Input", "INSTANCE_ID", instanceID);
        logger.log(Level.FINEST, "---------got taskDO checking ....{0}", taskDo);
        logger.log(Level.FINEST, "-------Does it contain istance Dob", taskDo.containsTable("Task_Input"));
        if (taskDo.containsTable("Task_Input")) {
            Row taskRow = taskDo.getRow("Task_Input");
            scheduleId = Long.valueOf(taskRow.get("SCHEDULE_ID").toString());
            logger.log(Level.FINEST, "----got the schedule id {0}", scheduleId);
        }
        return scheduleId;
    }

    @Override
    public Long getInstanceIdByScheduleId(Long scheduleId) throws Exception {
        DataObject dataObj = PersistenceHandler.getObjects("Task_Input", "SCHEDULE_ID", scheduleId);
        Long instanceId = null;
            if (dataObj.containsTable("Task_Input")) {
                Row row = dataObj.getFirstRow("Task_Input");
                instanceId = Long.valueOf(row.get("INSTANCE_ID").toString());
        }
        return instanceId;
    }

    @Override
    public String getScheduleNameByInstanceId(Long instanceId) throws Exception {
        String schName = null;
        try {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Schedule"));
            Column column = new Column("Schedule", "*");
            queryImpl.addSelectColumn(column);
            Join join = null;
            join = new Join("Schedule", "Task_Input", new String[]{"SCHEDULE_ID"}, new String[]{"SCHEDULE_ID"}, 2);
            queryImpl.addJoin(join);
            Criteria criteria = null;
            criteria = new Criteria(new Column("Task_Input", "INSTANCE_ID"), instanceId, 0);
            queryImpl.setCriteria(criteria);
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            Iterator iterator = obj.getRows("Schedule");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                schName = (String) row.get("SCHEDULE_NAME");
            }
            return schName;
        } catch (Exception e) {
            logger.log(Level.INFO, e.getMessage(), e);
            return schName;
        }
    }

    @Override
    public String getScheduleNameByScheduleID(Long scheduleID) throws Exception {
        String scheduleName = null;
        Criteria criteria = new Criteria(new Column("Schedule", "SCHEDULE_ID"), scheduleID, 0);
        DataObject dob = PersistenceHandler.getObjects("Schedule", criteria);
        if (dob.containsTable("Schedule")) {
            scheduleName = (String) dob.getFirstValue("Schedule", "SCHEDULE_NAME");
        }
        return scheduleName;
    }

    @Override
    public ArrayList<String> getScheduleNamesByInstanceIds(ArrayList<Long> adInstanceList) throws Exception {
        Persistence pers = PasstrixliteUtil.getPersistence();
        DataObject adDataObj;
        ArrayList<String> adIdList = new ArrayList<>();
        SelectQuery selAdScheduleNames = new SelectQueryImpl(Table.getTable("Task_Input"));
        selAdScheduleNames.addSelectColumn(new Column("Task_Input", "*"));
        selAdScheduleNames.addSelectColumn(new Column("Schedule", "*"));
        Criteria crAdSync = new Criteria(new Column("Task_Input", "INSTANCE_ID"), adInstanceList.toArray(new Long[0]), 8);
        selAdScheduleNames.setCriteria(crAdSync);
        selAdScheduleNames.addJoin(new Join("Task_Input", "Schedule", new String[]{"SCHEDULE_ID"}, new String[]{"SCHEDULE_ID"}, 1));
        adDataObj = pers.get(selAdScheduleNames);
        if (adDataObj.containsTable("Schedule")) {
            Iterator adIter = adDataObj.getRows("Schedule");
            while (adIter.hasNext()) {
                    Row adSyncRow = (Row) adIter.next();
                    String schName = (String) adSyncRow.get("SCHEDULE_NAME");
                    adIdList.add(schName);
                }
            }
        return adIdList;
    }

    @Override
    public Timestamp getScheduleTimeByScheduleName(String scheduleName) throws Exception {
        Timestamp timestamp = null;
        try {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Task_Input"));
            Column column = new Column("Task_Input", "*");
            queryImpl.addSelectColumn(column);
            Join join = null;
            join = new Join("Task_Input", "Schedule", new String[]{"SCHEDULE_ID"}, new String[]{"SCHEDULE_ID"}, 2);
            queryImpl.addJoin(join);
            Criteria criteria = null;
            criteria = new Criteria(new Column("Schedule", "SCHEDULE_NAME"), scheduleName, 0);
            queryImpl.setCriteria(criteria);
            DataObject dataObject = PersistenceHandler.persistence.get(queryImpl);
            if (!dataObject.containsTable("Task_Input")) {
                return timestamp;
            }
            Row row = dataObject.getFirstRow("Task_Input");
            Timestamp temp = (Timestamp) row.get("SCHEDULE_TIME");
            return temp;
        } catch (Exception e) {
            logger.log(Level.INFO, e.getMessage(), e);
            return timestamp;
        }
    }

    @Override
    public Timestamp getScheduleTimeBySchId(Long scheduleId) throws Exception {
        try {
            Timestamp temp = null;
            Row row = PersistenceHandler.getValueFromTable("Task_Input", "SCHEDULE_ID", scheduleId, null);
            if (row != null) {
                temp = (Timestamp) row.get("SCHEDULE_TIME");
            }
            return temp;
        } catch (Exception exc) {
            logger.log(Level.INFO, "error in getCurrentScheduleTime : ", exc.getMessage());
        }
        return null;
    }

    @Override
    public Timestamp getScheduleTimeByInstanceId(Long instanceID) {
        try {
            Timestamp temp = null;
            Row row = PersistenceHandler.getValueFromTable("Task_Input", "INSTANCE_ID", instanceID, null);
            if (row != null) {
                temp = (Timestamp) row.get("SCHEDULE_TIME");
            }
            return temp;
        } catch (Exception exc) {
            logger.log(Level.INFO, "error in getCurrentScheduleTime : ", exc.getMessage());
        }
        return null;
    }

    @Override
    public JSONObject getScheduleTimeByInstanceID(Long instanceId) throws Exception {
        JSONObject jsonObject = new JSONObject();
        DataObject taskDo = PersistenceHandler.getObjects("Task_Input", "INSTANCE_ID", instanceId);
        if(taskDo.containsTable("Task_Input")) {
            Row taskRow = taskDo.getFirstRow("Task_Input");
            jsonObject.put("status", "Success");
            jsonObject.put("schTime", taskRow.get("SCHEDULE_TIME"));
            jsonObject.put("SCHEDULEID", taskRow.get("SCHEDULE_ID"));
        return jsonObject;
        }else{
            jsonObject.put("status", "failed");
            return jsonObject;
    }
    }

    @Override
    public ArrayList<Long> getScheduleTimes() throws Exception {
        ArrayList<Long> schTime = new ArrayList<>();
        SelectQuery query = new SelectQueryImpl(new Table("Task_Input"));
        query.addSelectColumn(new Column("Task_Input", "INSTANCE_ID"));
        query.addSelectColumn(new Column("Task_Input", "SCHEDULE_TIME"));
        Criteria crit = new Criteria(new Column("Task_Input", "SCHEDULE_TIME"), null, 1);
        query.setCriteria(crit);
        DataObject timestamp = PersistenceHandler.persistence.get(query);
        timestamp.getRowsAsStream("Task_Input").forEach(timerow -> schTime.add(timerow.getLong("INSTANCE_ID")));
        return schTime;
    }

    @Override
    public JSONObject getTaskInputDetailsByScheduleName(String scheduleName) throws Exception {
        JSONObject jsonObject = new JSONObject();
        SelectQuery query = new SelectQueryImpl(Table.getTable("Task_Input"));
        query.addSelectColumn(Column.getColumn("Task_Input", "INSTANCE_ID"));
        query.addSelectColumn(Column.getColumn("Task_Input", "SCHEDULE_ID"));
        query.addSelectColumn(Column.getColumn("Task_Input", "ADMIN_STATUS"));
        query.addSelectColumn(Column.getColumn("Task_Input", "SCHEDULE_TIME"));
        query.addJoin(new Join("Task_Input", "Schedule", new String[]{"SCHEDULE_ID"}, new String[]{"SCHEDULE_ID"}, 2));
        query.addSelectColumn(Column.getColumn("Schedule", "SCHEDULE_ID"));
        query.addSelectColumn(Column.getColumn("Schedule", "SCHEDULE_NAME"));
        query.setCriteria(new Criteria(Column.getColumn("Schedule", "SCHEDULE_NAME"), scheduleName, 2));
        DataObject schObj = PersistenceHandler.persistence.get(query);
        if (schObj.containsTable("Task_Input")) {
            Row row = schObj.getFirstRow("Task_Input");
            jsonObject.put("status", "Success");
            jsonObject.put("ADMIN_STATUS", ((Integer) row.get("ADMIN_STATUS")).intValue());
            jsonObject.put("SCHEDULEID", (Long) row.get("SCHEDULE_ID"));
            jsonObject.put("INSTANCEID", (Long) row.get("INSTANCE_ID"));
            jsonObject.put("SCHEDULETIME", (Timestamp) row.get("SCHEDULE_TIME"));
            return jsonObject;
        }else{
            jsonObject.put("status", "Invaild");
            return jsonObject;
    }
    }

    @Override
    public Long getTimePeriodFromPeriodic(Long schId) throws Exception {
        DataObject periodic = PersistenceHandler.getObjects("Periodic", "SCHEDULE_ID", schId);
        if (periodic.containsTable("Periodic")) {
        Row perRow = periodic.getFirstRow("Periodic");
        return (Long.valueOf(perRow.get("TIME_PERIOD").toString()));
        }
        return null;
    }

	@Override
	public Long getInstanceIDbyScheduleName(String scheduleName) {
        Long instanceId = null;
        try {
            SelectQuery selQuery = new SelectQueryImpl(new Table("Schedule"));
            Column scheduleIdColumn = new Column("Schedule", "SCHEDULE_ID");
            Column scheduleNameColumn = new Column("Schedule", "SCHEDULE_NAME");
            Column schedTaskschIdColumn = new Column("Scheduled_Task", "SCHEDULE_ID");
            Column taskInsIdColumn = new Column("Task_Input", "INSTANCE_ID");
            selQuery.addSelectColumn(scheduleIdColumn);
            selQuery.addSelectColumn(scheduleNameColumn);
            selQuery.addSelectColumn(schedTaskschIdColumn);
            selQuery.addSelectColumn(taskInsIdColumn);
            String joinCol[] = {"SCHEDULE_ID"};
            Join schScheduledTaskJoin = new Join("Schedule", "Scheduled_Task", joinCol, joinCol, 2);
            Join schedTaskTaskInputJoin = new Join("Scheduled_Task", "Task_Input", joinCol, joinCol, 2);
            selQuery.addJoin(schScheduledTaskJoin);
            selQuery.addJoin(schedTaskTaskInputJoin);
            Criteria scheduleNameCrit = new Criteria(scheduleNameColumn, scheduleName, 0);
            selQuery.setCriteria(scheduleNameCrit);
            DataObject dob = PersistenceHandler.persistence.get(selQuery);
            if (dob.containsTable("Task_Input")) {
			Row taskRow=dob.getFirstRow("Task_Input");
			instanceId=Long.valueOf(taskRow.get("INSTANCE_ID").toString());
            }
        } catch (Exception e) {
            logger.log(Level.FINEST, e.getMessage(), e);
        }
        return instanceId;
	}

	@Override
	public int getTaskStatus(Long instanceId) throws Exception {
		Scheduler sch=createScheduler();
        return sch.getTaskInputStatus(instanceId, "ADMIN_STATUS");
	}

	@Override
    public JSONObject getCalendarbySchId(Long scheduleID) {
        JSONObject jsonObject = new JSONObject();
        try {
            DataObject dataObject = PersistenceHandler.getObjects("Calendar", "SCHEDULE_ID", scheduleID);
            if (dataObject.containsTable("Calendar")) {
                Row row = dataObject.getFirstRow("Calendar");
                jsonObject.put("status", "Success");
                jsonObject.put("SKIPFREQUENCY", (Integer) row.get("SKIP_FREQUENCY"));
                jsonObject.put("DAYOFMONTH", (Integer) row.get("DATE_OF_MONTH"));
                jsonObject.put("monthOfYear", (Integer) row.get("MONTH_OF_YEAR"));
                jsonObject.put("yearOfDecade", (Integer) row.get("YEAR_OF_DECADE"));
                jsonObject.put("SCHEDULETYPE", (String) row.get("REPEAT_FREQUENCY"));
                jsonObject.put("timeOfDay", (Long) row.get("TIME_OF_DAY"));
                return jsonObject;
            } else {
                jsonObject.put("status", "failed");
                return jsonObject;
            }
        } catch (Exception exe) {
            logger.log(Level.INFO, exe.getMessage());
        }
        jsonObject.put("status", "error");
        return jsonObject;
	}

	@Override
    public JSONObject getScheduledTaskRetryData(Long scheduleID) throws Exception {
        JSONObject jsonObject = new JSONObject();
        DataObject schObj = PersistenceHandler.getObjects("ScheduledTask_Retry", new Criteria(Column.getColumn("ScheduledTask_Retry", "SCHEDULE_ID"), scheduleID, 0));
        if (schObj.containsTable("ScheduledTask_Retry")) {
            Row schTaskRetryRow = schObj.getRow("ScheduledTask_Retry");
            jsonObject.put("RETRYCOUNT", schTaskRetryRow.getInt("RETRY_COUNT"));
            jsonObject.put("RETRYTIMEPERIOD", schTaskRetryRow.getLong("RETRY_TIME_PERIOD"));
            jsonObject.put("retryUnitOfTime", schTaskRetryRow.getString("RETRY_UNIT_OF_TIME"));
            jsonObject.put("retryFactor", schTaskRetryRow.getInt("RETRY_FACTOR"));
            jsonObject.put("taskId", schTaskRetryRow.getLong("TASK_ID"));
            jsonObject.put("retriedCount", schTaskRetryRow.getInt("RETRIED_COUNT"));
            jsonObject.put("status", "Success");
            return jsonObject;
        } else {
            jsonObject.put("status", "failed");
            return jsonObject;
        }
    }

    @Override
    public void scheduleDeleteCustomReportNotification() {
		Long removeId;
		ArrayList<Long> orgIds=null;
		String currOrgId=null;
		try {
            orgIds = OrganizationUtil.getOrganizationIdList();
            // remove is given a Long, so the Object overload removes the value 1, not the element
            // at index 1; org 1 therefore never gets a suffixed schedule.
            orgIds.remove(new Long(1));
			boolean defaultMSPOrgDeleteCustReportCreated=false;
			DataObject schObj = PersistenceHandler.getSQLObjects("Schedule", "SCHEDULE_NAME", "DeleteCustomReport", true);
			for (Iterator<Row> iterator = schObj.getRows("Schedule"); iterator.hasNext();) {
				Row row = iterator.next();
				String scheduleName = (String) row.get("SCHEDULE_NAME");
				// indexOf gives -1 when there is no underscore, widened to long for the
				// comparison. For "DeleteCustomReport_7" the underscore is at index 18, the text
				// from 19 is "7", and org 7 is removed from the list.
				if ((removeId=(long) scheduleName.indexOf("_"))!=-1) {
					try{
						removeId=Long.parseLong(scheduleName.substring((int) (removeId+1)));
						orgIds.remove(removeId);
					}catch(NumberFormatException nfe) {
						logger.log(Level.INFO, nfe.getMessage());   
					}
				}
				else if("DeleteCustomReport".equals(scheduleName)) {
					defaultMSPOrgDeleteCustReportCreated=true;
				}
			}
			
			// The caller's organization is saved before the thread settings are cleared, so the
			// finally block can restore it and the default schedule can be created in it.
			currOrgId = PMPThreadLocal.getOrganization();
			PMPThreadLocal.clearClientThreadSettings();
			PMPThreadLocal.setIsClientCall("true");
			
			for (Long id : orgIds) {
				// Each suffixed schedule is created with the thread-local organization set to the
				// org its name carries.
				PMPThreadLocal.setOrganization(id.toString());
				String schName = "DeleteCustomReport_" + id;
				ScheduleUtil util1 = new ScheduleUtil();
				ScheduleContext shC1 = util1.constructSystemScheduleContext("DeleteCustomReport");
				shC1.setScheduleName(schName);
				shC1.setWorkFlowName("CustomReportDeleteWorkFlow");
				Long instanceID = createSchedule(shC1);
				String msg = "pmp.mid.Delete_Custom_Report";
				ViewScheduleDetails.addScheduleDisplayName(instanceID, msg, Integer.valueOf(4), true);
			}
			
			if(!defaultMSPOrgDeleteCustReportCreated) {
				PMPThreadLocal.setOrganization(currOrgId.toString());
				String schName = "DeleteCustomReport";
				ScheduleUtil util1 = new ScheduleUtil();
				ScheduleContext shC1 = util1.constructSystemScheduleContext("DeleteCustomReport");
				shC1.setScheduleName(schName);
				shC1.setWorkFlowName("CustomReportDeleteWorkFlow");
				Long instanceID = createSchedule(shC1);
				String msg = "pmp.mid.Delete_Custom_Report";
				ViewScheduleDetails.addScheduleDisplayName(instanceID, msg, Integer.valueOf(4), true);
			}
		} catch (Exception e) {
			logger.log(Level.INFO, e.getMessage());
		} finally {
			// Whatever happened above, the thread is reset to a client call in the saved
			// organization, or org "1" when none was saved.
			PMPThreadLocal.clearClientThreadSettings();
			PMPThreadLocal.setIsClientCall("true");
			if (currOrgId != null) {
				PMPThreadLocal.setOrganization(currOrgId.toString());
			} else {
				PMPThreadLocal.setOrganization("1");
			}
		}
	}

	@Override
    public JSONObject updateCalendarBySchId(Long scheduleID, String scheduleType, String hourlyInterval, String dayOfMonth, Long timeinsecs, int monthOfYear, int yearOFDecade) throws Exception {
        JSONObject jsonObject = new JSONObject();
		try {
		
			String reason=null;
			String interval = null;
			Criteria criteria = new Criteria(new Column("Calendar", "SCHEDULE_ID"), scheduleID, 0);
			UpdateQueryImpl query = new UpdateQueryImpl("Calendar");
			query.setCriteria(criteria);
			if("Daily".equals(scheduleType)) {
				query.setUpdateColumn("SKIP_FREQUENCY", hourlyInterval);
				query.setUpdateColumn("REPEAT_FREQUENCY", scheduleType);
				query.setUpdateColumn("DATE_OF_MONTH", -1);
				interval=hourlyInterval;
				reason="java.PasswordRotationUtil.Configured_to_run_every";
			} else if ("Monthly".equals(scheduleType)) {
				// The repeat frequency is stored as upper-case MONTHLY here, and
				// getCalendarbySchId hands it back in that form.
				scheduleType = "MONTHLY";
				query.setUpdateColumn("DATE_OF_MONTH", dayOfMonth);
				query.setUpdateColumn("REPEAT_FREQUENCY", scheduleType);
				query.setUpdateColumn("SKIP_FREQUENCY", -1);
				interval=dayOfMonth;
				reason="java.PasswordRotationUtil.Configured_to_run_every_month";
			}
			// These three columns are written for every type, including one that matches neither
			// branch.
			query.setUpdateColumn("TIME_OF_DAY", timeinsecs);
			query.setUpdateColumn("MONTH_OF_YEAR", monthOfYear);
			query.setUpdateColumn("YEAR_OF_DECADE", yearOFDecade);
			PersistenceHandler.persistence.update(query);
			// For a type other than Daily or Monthly, reason and interval are null and org.json
			// leaves both keys out.
			jsonObject.put("reason", reason);
			jsonObject.put("interval", interval);
		} catch (Exception exe) {
			logger.log(Level.INFO, exe.getMessage(), exe);
        }
        return jsonObject;
	}

	@Override
	public void updateScheduleName(String oldSchName, String newSchName) throws Exception {
        UpdateQueryImpl query = new UpdateQueryImpl("Schedule");
        Column column = new Column("Schedule", "SCHEDULE_NAME");
		Criteria crit = new Criteria(column, oldSchName, 0);
		query.setCriteria(crit);
		query.setUpdateColumn("SCHEDULE_NAME", newSchName);
        PersistenceHandler.persistence.update(query);
	}

	@Override
	public Long createSchedule(ScheduleContext schC) throws Exception {
		DataObject schDo = getScheduleDo(schC);
		DataObject taskInpuDo = getTaskInput();
        // getScheduleDo either adds a Schedule row or throws, so any context that gets this far
        // takes this branch.
        if (schDo.containsTable("Schedule")) {
            // The schedule rows are saved first, because scheduleTask and the retry setup below
            // find the schedule by its name.
            PersistenceHandler.persistence.update(schDo);
           Scheduler tskScheduler = createScheduler();
            tskScheduler.scheduleTask(schC.getScheduleName(), schC.getWorkFlowName(), taskInpuDo, 1, 100, -1);
            tskScheduler.setScheduledTaskSkipStatus(schC.getScheduleName(), schC.getWorkFlowName(), schC.getSkipMissedSchedule());
            if (schC.getRetryCount() != 0) {
                setScheduledTaskRetryData(schC.getScheduleName(), schC.getWorkFlowName(), schC.getRetryCount(), schC.getRetryTimePeriod(), schC.getRetryTimeUnit(),
                        schC.getRetryFactor(), schC.getRetryTaskClassName());
            	}
        }
        Long instanceID = getInstanceIDbyScheduleName(schC.getScheduleName());
        updatePMPMaptable(instanceID);
        return instanceID;
	}

    @Override
    public void deleteSchedulebyScheduleID(Long scheduleID) throws Exception {
        Long instanceId = PasstrixAPIFactory.getSchedulerAPI().getInstanceIdByScheduleId(scheduleID);
        Criteria crit = new Criteria(new Column("Schedule", "SCHEDULE_ID"), scheduleID, 0);
        PersistenceHandler.delete(crit);
        deleteScheduleinPMP(instanceId);
	}

    @Override
	public void deleteScheduleBySchNames(ArrayList<String> scheduleNames, boolean isSkipMSPOrg, Integer constraint) {
		Criteria criteria;
		try {
			// Map entries are removed first because getInstanceIDbyScheduleName starts its join at
			// Schedule and finds nothing once the Schedule row is gone.
			scheduleNames.stream().forEach(schname -> {
				try {
					deleteScheduleinPMP(getInstanceIDbyScheduleName(schname));
                } catch (Exception exc) {
                    logger.log(Level.INFO, exc.getMessage());
                }
            });
			DataObject deleteObj = null;
			if (constraint.intValue() == 12) {
                criteria = getCriteria("Schedule", "SCHEDULE_NAME", scheduleNames.get(0), 12);
				for (int i = 1; i < scheduleNames.size(); i++) {
                    criteria = criteria.or(getCriteria("Schedule", "SCHEDULE_NAME", scheduleNames.get(i), 12));
            	}
			} else {
                criteria = new Criteria(new Column("Schedule", "SCHEDULE_NAME"), scheduleNames.toArray(new String[0]), 8);
			}
			if (isSkipMSPOrg) {
                deleteObj = PersistenceHandler.getObjectsSkipMSPCriteria("Schedule", criteria);
			} else {
                deleteObj = PersistenceHandler.getObjects("Schedule", criteria);
			}
			PersistenceHandler.delete(criteria);
		} catch (Exception e) {
            logger.log(Level.INFO, e.getMessage());
		}
	}

    @Override
	public void deleteScheduleBySchIds(ArrayList<Long> scheduleIds, boolean isSkipMSPOrg, Integer constraint) {
		Criteria criteria;
		try {
			DataObject deleteObj = null;
			scheduleIds.stream().forEach(schIds -> {
				try {
                    // Each instance id is found through Task_Input by schedule id before any
                    // Schedule row is deleted.
                    deleteScheduleinPMP(PasstrixAPIFactory.getSchedulerAPI().getInstanceIdByScheduleId(schIds));
				} catch (Exception exc) {
                    logger.log(Level.INFO, exc.getMessage());
				}
            });
            criteria = new Criteria(new Column("Schedule", "SCHEDULE_ID"), scheduleIds.toArray(new Long[0]), 8);
			if (isSkipMSPOrg) {
                deleteObj = PersistenceHandler.getObjectsSkipMSPCriteria("Schedule", criteria);
			} else {
                deleteObj = PersistenceHandler.getObjects("Schedule", criteria);
		}
			PersistenceHandler.delete(criteria);
		} catch (Exception e) {
            logger.log(Level.INFO, e.getMessage());
		}
	}

    @Override
	public void deleteScheduleByInstanceID(Long instanceID, boolean isOrg) throws Exception {
		Long schID;
        // new Long unboxes instanceID, so a null id throws NullPointerException here.
        Long takInstance = new Long(instanceID);
		DataObject tempdo = null;
		if (isOrg) {
            tempdo = PersistenceHandler.getObjectsSkipMSPCriteria("Task_Input", "INSTANCE_ID", takInstance);
		} else {
            tempdo = PersistenceHandler.getObjects("Task_Input", "INSTANCE_ID", takInstance);
		}
        if (tempdo.containsTable("Task_Input")) {
            Row row = tempdo.getFirstRow("Task_Input");
            schID = (Long) row.get("SCHEDULE_ID");
            Scheduler tskScheduler = createScheduler();
            tskScheduler.unscheduleTaskInput(tempdo);
            tskScheduler.removeSchedule(schID);
            deleteScheduleinPMP(instanceID);
    }
	}

    @Override
	public void deleteScheduleBySchName(String scheduleName, boolean isSkipMSPOrg, Integer criteria) {
		try {
            deleteScheduleinPMP(getInstanceIDbyScheduleName(scheduleName));
			Criteria crit = null;
            if (criteria.intValue() == 0) {
                crit = new Criteria(new Column("Schedule", "SCHEDULE_NAME"), scheduleName, 0);
            } else if (criteria.intValue() == 10) {
                crit = new Criteria(new Column("Schedule", "SCHEDULE_NAME"), scheduleName, 10);
            } else {
                crit = new Criteria(new Column("Schedule", "SCHEDULE_NAME"), scheduleName, 12);
            }
			if (isSkipMSPOrg) {
                PersistenceHandler.getObjectsSkipMSPCriteria("Schedule", crit);
			}
            DataObject object = PersistenceHandler.getObjects("Schedule", crit);
            Iterator scheduleIterator = object.getRows("Schedule");
			Long scheduleID = null;
			while (scheduleIterator.hasNext()) {
				Row row = (Row) scheduleIterator.next();
                scheduleID = (Long) row.get("SCHEDULE_ID");
			}
			// The id replaces the name condition only when MSPUtil.isValid accepts it; otherwise
			// the delete uses the name condition.
			if (MSPUtil.isValid(scheduleID)) {
				crit = new Criteria(new Column("Schedule", "SCHEDULE_ID"), scheduleID, 0);
			}
            PersistenceHandler.delete(crit);
		} catch (Exception exc) {
            logger.log(Level.INFO, exc.getMessage());
		}
	}

	/**
	 * Deletes every schedule whose whole name matches the regular expression, across all
	 * organizations when inAllOrg is set. The optional plain partial pattern only narrows the rows
	 * read, using comparator 12; matches() then decides, and it must cover the entire name. Each
	 * match is removed through deleteScheduleByInstanceID using the first Task_Input row of its
	 * schedule. A null pattern returns at once, and a failure stops the loop and is logged.
	 */
	public void deleteSchedules(Pattern pattern, boolean inAllOrg, String partialPatternWithoutRegEx){
	    if(pattern==null){
	        return;
        }
		Criteria criteriaSchedule = null;
		if(partialPatternWithoutRegEx!=null && !"".equals(partialPatternWithoutRegEx)){
            criteriaSchedule = new Criteria(new Column("Schedule","SCHEDULE_NAME"),partialPatternWithoutRegEx, 12);
        }
		try {
			DataObject dataObj = null;
			if(inAllOrg){
				dataObj= PersistenceHandler.getObjectsSkipMSPCriteria("Schedule", criteriaSchedule);
			}
			else{
				dataObj= PersistenceHandler.getObjects("Schedule", criteriaSchedule);
			}
			if(dataObj.containsTable("Schedule")) {
				for (Iterator<Row> iterator = dataObj.getRows("Schedule"); iterator.hasNext();) {
					Row row = iterator.next();
					String schName = (String) row.get("SCHEDULE_NAME");
                    if (pattern.matcher(schName).matches()) {
                        Long schId = (Long) row.get("SCHEDULE_ID");
                        DataObject dObj = null;
                        if (inAllOrg) {
                            dObj = PersistenceHandler.getObjectsSkipMSPCriteria("Task_Input", "SCHEDULE_ID", schId);
						}else{
                            dObj = PersistenceHandler.getObjects("Task_Input", "SCHEDULE_ID", schId);
						}
                        row = dObj.getFirstRow("Task_Input");
                        Long instanceId = (Long) row.get("INSTANCE_ID");
						if(inAllOrg){
                            deleteScheduleByInstanceID(instanceId, true);
						}
						else{
                            deleteScheduleByInstanceID(instanceId, false);
						}
					}
				}
			}
		}catch (Exception e) {
            logger.log(Level.INFO, e.getMessage());
		}
	}

    @Override
    public void removeCompletedSchedules() {
        try {
            ArrayList<Long> deleteInstanceIds = new ArrayList<>();
            SelectQuery query = new SelectQueryImpl(new Table("Task_Input"));
            query.addSelectColumn(new Column("Task_Input", "INSTANCE_ID"));
            query.addSelectColumn(new Column("Task_Input", "SCHEDULE_TIME"));
            Criteria crit = new Criteria(new Column("Task_Input", "SCHEDULE_TIME"), null, 0);
            query.setCriteria(crit);
            DataObject timestamp = PersistenceHandler.persistence.get(query);
            timestamp.getRowsAsStream("Task_Input").forEach(timerow -> deleteInstanceIds.add(timerow.getLong("INSTANCE_ID")));

            // Map entries are deleted by the ids gathered above, before the Schedule delete runs.
            DeleteQuery deleteQuery = new DeleteQueryImpl(new Table("Ptrx_ScheduleIDMap"));
            Criteria deleteCriteria = new Criteria(new Column("Ptrx_ScheduleIDMap", "INSTANCE_ID"), deleteInstanceIds.toArray(), 8);
            deleteQuery.setCriteria(deleteCriteria);
            PersistenceHandler.persistence.delete(deleteQuery);

            DeleteQuery schDeleteQuery = new DeleteQueryImpl(new Table("Schedule"));
            // The Schedule delete selects its rows through a join on SCHEDULE_ID, so it uses the
            // same Task_Input condition as the id query rather than the collected ids.
            Join schJoin = new Join("Schedule", "Task_Input", new String[]{"SCHEDULE_ID"}, new String[]{"SCHEDULE_ID"}, 2);
            schDeleteQuery.addJoin(schJoin);
            Criteria schCriteria = new Criteria(new Column("Task_Input", "SCHEDULE_TIME"), null, 0);
            schDeleteQuery.setCriteria(schCriteria);

            PersistenceHandler.persistence.delete(schDeleteQuery);
        } catch (com.adventnet.persistence.DataAccessException exp) {
            logger.log(Level.FINEST, exp.getMessage(), exp);
        }
    }

	@Override
	public Long updateBackUpSchedule(String schName, String maintainBckUps, String backUpDur, String backUpPath, String schedulerType, String schTypeDetails,
			int hour, int min) throws Exception {
		Properties fwBackupConfProps = DbBackupTask.getBackupConfigurations();
		DataObject backupSchDO = getCompleteScheduleTaskDO(schName);
		// scheduleId only decides whether the old calendar row is read; the DataObject itself
		// comes from the lookup by name above.
		Long scheduleId = getScheduleIDFromScheduleName(schName);

		Row oldCalendarRow = null;
		Row calendarRow = null;
		CalendarRowConfig calRowConfig = null;

		if (scheduleId != null) {
			oldCalendarRow = getCalendarObject(backupSchDO);
			calRowConfig  = new CalendarRowConfig(oldCalendarRow);
			logger.info(" ### Old calendarRow ::: " + oldCalendarRow);
		}
		// Retention is kept only when maintainBckUps is exactly "true"; otherwise the retain count
		// is stored as "-1", which getBackupTaskValuesToDisplay reads back as backups not
		// maintained.
		backUpDur = (maintainBckUps != null && "true".equals(maintainBckUps)) ? backUpDur : "-1";
		fwBackupConfProps.setProperty("fullbackup.retaincount", backUpDur);
		fwBackupConfProps.setProperty("backup.directory", backUpPath);

		// The config is edited in place, time first; a scheduler type other than daily, weekly or
		// monthly keeps the old type and changes only the time.
		calRowConfig.setExecutionTime(hour,min,0);
		if ("daily".equals(schedulerType)) {
			// The daily interval is stored as a skip: "1" gives 0 and "3" gives 2.
			int skipFrequency = new Integer(schTypeDetails).intValue() - 1;
			calRowConfig.setScheduleType(CalendarRowConfig.ScheduleType.DAILY);
			calRowConfig.setSkipFrequency(skipFrequency);

		} else if ("weekly".equals(schedulerType)) {
			calRowConfig.setScheduleType(CalendarRowConfig.ScheduleType.WEEKLY);
			// Weekly and monthly schedules keep a single value, the one parsed from
			// schTypeDetails.
			calRowConfig.setDaysOfWeek(new int[] { Integer.valueOf(schTypeDetails) });
		} else if ("monthly".equals(schedulerType)) {
			calRowConfig.setScheduleType(CalendarRowConfig.ScheduleType.MONTHLY);
			calRowConfig.setDates(new int[] { Integer.valueOf(schTypeDetails) });
		}
		// The rebuilt row carries the schedule id so it can stand for the stored row in the
		// comparison and in updateRow.
		calendarRow = setCalendarSchID(calRowConfig, scheduleId);
		logger.info(" DB Backup - CONSTRUCTED CALENDAR ROW ::: " + calendarRow);
		// Saving unchanged settings leaves the schedule alone, because the Scheduler bean is
		// called only when the rows differ.
		if (!oldCalendarRow.equals(calendarRow)) {
			backupSchDO.updateRow(calendarRow);
			updateScheduleUsingSchedulerBean(backupSchDO);
        }
		// Outside demo mode, the diagnostic update task starts in a new thread on every save,
		// whether or not the calendar changed.
		if(!ClientUtil.isDemo) {
			DiagnosticToolUtils.runUpdateTaskInNewThread();
    }
		// Backup properties are written after the schedule update, so if that update throws, the
		// new retention and directory are not saved.
		DbBackupTask.setBackupConfigurations(fwBackupConfProps);
		Long instanceId = getInstanceIdByTaskDO(backupSchDO);
		return instanceId;
	}

	@Override
	public HashMap<String, Object> getBackupTaskValuesToDisplay() throws Exception {
		HashMap<String, Object> existingScheduleProps = new HashMap<>();
		Properties fwBackupConfProps = DbBackupTask.getBackupConfigurations();
		logger.log(Level.FINEST, " FW Backup Conf Props : : : ", fwBackupConfProps);
		String backupRetainCount = fwBackupConfProps.getProperty("fullbackup.retaincount");
		// maintainBackup is false only when MSPUtil.isValid accepts the retain count and it equals
		// "-1"; so "-1" gives false and "5" gives true.
		boolean maintainBackup = !MSPUtil.isValid(backupRetainCount) || !"-1".equals(backupRetainCount) ? true : false;
		DataObject backupSchDO = getCompleteScheduleTaskDO("FWBackupSchedule");
		Row calendarRow = null;
		CalendarRowConfig calRowConfig = null;
		calendarRow = getCalendarObject(backupSchDO);
		if (calendarRow != null) {
			calRowConfig = new CalendarRowConfig(calendarRow);
		}
		existingScheduleProps.put("maintainBckUps", String.valueOf(maintainBackup));
		if (!maintainBackup) {
			// A setting that does not maintain backups is shown with duration "0" instead of the
			// stored "-1".
			backupRetainCount = "0";
		}
		existingScheduleProps.put("backUpDur", backupRetainCount);
		// calRowConfig is set only when the backup schedule has a Calendar row, and it is used
		// here without a check.
		CalendarRowConfig.Time1 execTime = calRowConfig.getExecutionTime();
		existingScheduleProps.put("timerHours", String.valueOf(execTime.hours()));
		existingScheduleProps.put("timerMinutes", String.valueOf(execTime.minutes()));
		String scheduleType = calRowConfig.getScheduleType().toString();
		if (scheduleType.equals("DAILY")) {
			// The stored skip is shown as a day interval, so a skip of 1 becomes 2.
			int dayschedule = calRowConfig.getSkipFrequency() + 1;
			existingScheduleProps.put("scheduleType", "daily");
			existingScheduleProps.put("daySchedule", String.valueOf(dayschedule));
			existingScheduleProps.put("scheduleVal", dayschedule);
		} else if (scheduleType.equals("WEEKLY")) {
			int[] daysOfWeek = calRowConfig.getDaysOfWeek();
			existingScheduleProps.put("scheduleType", "weekly");
			// Only the first weekday or date is shown, matching the single value
			// updateBackUpSchedule writes.
			existingScheduleProps.put("weeklySchedule", String.valueOf(daysOfWeek[0]));
			existingScheduleProps.put("scheduleVal", daysOfWeek[0]);
		} else if (scheduleType.equals("MONTHLY")) {
			int[] dates = calRowConfig.getDates();
			existingScheduleProps.put("scheduleType", "monthly");
			existingScheduleProps.put("monthlySchedule", String.valueOf(dates[0]));
			existingScheduleProps.put("scheduleVal", dates[0]);
		}
		return existingScheduleProps;
	}

	@Override
	public JSONObject getTaskExecuteDetailes(Long instanceId) {
        JSONObject executeTask = new JSONObject();
		try {
			SelectQuery query = new SelectQueryImpl(new Table("Task_Input"));
            query.addJoin(new Join("Task_Input", "Schedule", new String[]{"SCHEDULE_ID"}, new String[]{"SCHEDULE_ID"}, 2));
            query.addJoin(new Join("Schedule", "ScheduledTask_Retry", new String[]{"SCHEDULE_ID"}, new String[]{"SCHEDULE_ID"}, 1));
            query.addSelectColumn(new Column("Task_Input", "INSTANCE_ID"));
            query.addSelectColumn(new Column("Schedule", "SCHEDULE_ID"));
            query.addSelectColumn(new Column("ScheduledTask_Retry", "SCHEDULE_ID"));
            query.addSelectColumn(new Column("Task_Input", "TASK_ID"));
            query.addSelectColumn(new Column("Task_Input", "ACTUAL_SCHEDULED_TIME"));
            query.addSelectColumn(new Column("ScheduledTask_Retry", "RETRY_COUNT"));
            query.addSelectColumn(new Column("ScheduledTask_Retry", "RETRIED_COUNT"));
            query.addSelectColumn(new Column("ScheduledTask_Retry", "TASK_ID"));
			query.addSelectColumn(new Column("Schedule", "SCHEDULE_NAME"));
            query.addSelectColumn(new Column("Task_Input", "EXECUTION_FINISH_TIME"));
            query.addSelectColumn(new Column("Task_Input", "EXECUTION_START_TIME"));
            query.addSelectColumn(new Column("ScheduledTask_Retry", "RETRY_TIME_PERIOD"));
            Criteria criteria = new Criteria(new Column("Task_Input", "INSTANCE_ID"), instanceId, 0);
			query.setCriteria(criteria);
            // This first fetch decides only whether a Task_Input row matched and whether a retry
            // row joined; the values are read by running the same query again through Records.
            DataObject dataObject = PersistenceHandler.persistence.get(query);
            if (dataObject.containsTable("Task_Input")) {
				// Each row writes the same keys, so with several joined rows the last one wins.
				// String.valueOf turns a null timestamp into the text "null".
				Records.query(query).stream().forEach(task -> {
                    executeTask.put("INSTANCEID", task.getLong("INSTANCE_ID"));
                    executeTask.put("SCHEDULEID", task.getLong("SCHEDULE_ID"));
                    String actual_timestamp = String.valueOf(task.getTimestamp("ACTUAL_SCHEDULED_TIME"));
					executeTask.put("ACTUALTIME", actual_timestamp);
                    executeTask.put("RETRYCOUNT", task.getInt("RETRY_COUNT"));
                    executeTask.put("RETRIEDCOUNT", task.getInt("RETRIED_COUNT"));
                    executeTask.put("TASKID", task.getLong("TASK_ID"));
                    String finish_timestamp = String.valueOf(task.getTimestamp("EXECUTION_FINISH_TIME"));
					executeTask.put("EXECUTIONENDTIME", finish_timestamp);
                    String start_timestamp = String.valueOf(task.getTimestamp("EXECUTION_START_TIME"));
					executeTask.put("EXECUTIONSTARTTIME", start_timestamp);
                    executeTask.put("RETRYTIMEPERIOD", task.getInt("RETRY_TIME_PERIOD"));
                });
            }
            executeTask.put("RETRYROW", dataObject.containsTable("ScheduledTask_Retry"));
		} catch (Exception exception) {
            logger.log(Level.INFO, exception.getMessage(), exception);
			throw new RuntimeException("Unable to fetch Task execute detailes");
        }
        return executeTask;
	}

    @Override
    public <T1> void  setViewbasedQuery(T1 obj) {}

    @Override
    public <T> JSONObject getViewbasedQuery(T viewContext, org.json.JSONObject viewJson) throws Exception {
        return viewJson;
    }

    /**
     * Empty body: no retry count is changed.
     */
    public void updateRetrycount(JSONObject schDetailes) {}

    @Override
    public void updateSkipMissedScheduleStatus(Boolean status, List<String> scheduleNames) {
        try {
            UpdateQueryImpl query = new UpdateQueryImpl("Scheduled_Task");
            query.setUpdateColumn("SKIP_MISSED_SCHEDULE", status);
            query.addJoin(new Join("Scheduled_Task", "Schedule", new String[]{"SCHEDULE_ID"}, new String[]{"SCHEDULE_ID"}, 1));
            query.setCriteria(new Criteria(Column.getColumn("Schedule", "SCHEDULE_NAME"), scheduleNames.toArray(), 8));
            PersistenceHandler.persistence.update(query);
			} catch (Exception exception) {
            logger.log(Level.INFO, "Exception occurred in updateSkipMissedScheduleStatus : {0}", exception.getMessage());
			}
			}

	/**
	 * Returns the TASK_NAME of the TaskEngine_Task row, or an empty string for an unknown id; any
	 * error becomes a RuntimeException without its cause.
	 */
	public String getTaskNamefromId(Long taskId) {
		String taskName="";
		try {
            DataObject dataObj = PersistenceHandler.getObjects("TaskEngine_Task", "TASK_ID", taskId);
            if (dataObj.containsTable("TaskEngine_Task")) {
                Row row = dataObj.getFirstRow("TaskEngine_Task");
                taskName = (String) row.get("TASK_NAME");
			}
			return taskName;
		} catch (Exception e) {
			throw new RuntimeException("Unable to fetch task name");
		}
	}

	/**
	 * Adds an instance id to Ptrx_ScheduleIDMap unless it is already present, so repeated calls
	 * for one id add a single row. The table is queried before the null check, and a null id then
	 * writes nothing.
	 */
	public static void updatePMPMaptable(Long jobId) throws Exception {
        DataObject isDataAvailable = PersistenceHandler.getObjects("Ptrx_ScheduleIDMap", "INSTANCE_ID", jobId);
        if (jobId != null && isDataAvailable.isEmpty()) {
            DataObject dobj = PersistenceHandler.getNewDO();
            Row scheduleRow = new Row("Ptrx_ScheduleIDMap");
            scheduleRow.set("INSTANCE_ID", jobId);
            dobj.addRow(scheduleRow);
            PersistenceHandler.update(dobj);
    }

	}
	/**
	 * Deletes the Ptrx_ScheduleIDMap row for the instance id; each delete method in this class
	 * calls it, except removeCompletedSchedules, which deletes map rows in bulk itself.
	 */
	public static void deleteScheduleinPMP(Long jobId) throws Exception {
        PersistenceHandler.delete(new Criteria(new Column("Ptrx_ScheduleIDMap", "INSTANCE_ID"), jobId, 0, false));
	}

    @Override
    public JSONObject getPasswordResetTaskExecuteDetails(Long instanceId, Long parentTaskAuditId) {
        JSONObject executeTask = new JSONObject();
        try {
            SelectQuery query = new SelectQueryImpl(new Table("Task_Input"));
            query.addJoin(new Join("Task_Input", "Schedule", new String[]{"SCHEDULE_ID"}, new String[]{"SCHEDULE_ID"}, 2));
            query.addJoin(new Join("Schedule", "PTRX_SCHEDULEDTASKRETRY", new String[]{"SCHEDULE_ID"}, new String[]{"SCHEDULE_ID"}, 1));
            query.addSelectColumn(new Column("Task_Input", "INSTANCE_ID"));
            query.addSelectColumn(new Column("Schedule", "SCHEDULE_ID"));
            query.addSelectColumn(new Column("PTRX_SCHEDULEDTASKRETRY", "SCHEDULE_ID"));
            query.addSelectColumn(new Column("Task_Input", "TASK_ID"));
            query.addSelectColumn(new Column("Task_Input", "ACTUAL_SCHEDULED_TIME"));
            query.addSelectColumn(new Column("PTRX_SCHEDULEDTASKRETRY", "RETRY_COUNT"));
            query.addSelectColumn(new Column("PTRX_SCHEDULEDTASKRETRY", "RETRIED_COUNT"));
            query.addSelectColumn(new Column("PTRX_SCHEDULEDTASKRETRY", "TASK_ID"));
            query.addSelectColumn(new Column("PTRX_SCHEDULEDTASKRETRY", "TASKAUDITID"));
            query.addSelectColumn(new Column("Schedule", "SCHEDULE_NAME"));
            query.addSelectColumn(new Column("Task_Input", "EXECUTION_FINISH_TIME"));
            query.addSelectColumn(new Column("Task_Input", "EXECUTION_START_TIME"));
            query.addSelectColumn(new Column("PTRX_SCHEDULEDTASKRETRY", "RETRY_TIME_PERIOD"));
            Criteria criteria = new Criteria(new Column("Task_Input", "INSTANCE_ID"), instanceId, 0);
            // The null check comes first, so comparing the unboxed id with 0 cannot throw
            // NullPointerException.
            if (parentTaskAuditId != null && parentTaskAuditId != 0) {
                criteria = criteria.and(new Criteria(new Column("PTRX_SCHEDULEDTASKRETRY", "TASKAUDITID"), parentTaskAuditId, 0));
    }
            query.setCriteria(criteria);
            DataObject dataObject = PersistenceHandler.persistence.get(query);
            if (dataObject.containsTable("Task_Input")) {
                // As in getTaskExecuteDetailes, the query runs again through Records, and the last
                // row read sets each key.
                Records.query(query).stream().forEach(task -> {
                    executeTask.put("INSTANCEID", task.getLong("INSTANCE_ID"));
                    executeTask.put("SCHEDULEID", task.getLong("SCHEDULE_ID"));
                    String actual_timestamp = String.valueOf(task.getTimestamp("ACTUAL_SCHEDULED_TIME"));
                    executeTask.put("ACTUALTIME", actual_timestamp);
                    executeTask.put("RETRYCOUNT", task.getInt("RETRY_COUNT"));
                    executeTask.put("RETRIEDCOUNT", task.getInt("RETRIED_COUNT"));
                    executeTask.put("TASKID", task.getLong("TASK_ID"));
                    String finish_timestamp = String.valueOf(task.getTimestamp("EXECUTION_FINISH_TIME"));
                    executeTask.put("EXECUTIONENDTIME", finish_timestamp);
                    String start_timestamp = String.valueOf(task.getTimestamp("EXECUTION_START_TIME"));
                    executeTask.put("EXECUTIONSTARTTIME", start_timestamp);
                    executeTask.put("RETRYTIMEPERIOD", task.getInt("RETRY_TIME_PERIOD"));
                });
}
            executeTask.put("RETRYROW", dataObject.containsTable("PTRX_SCHEDULEDTASKRETRY"));
        } catch (Exception exception) {
            logger.log(Level.INFO, exception.getMessage(), exception);
            throw new RuntimeException("Unable to fetch Task execute detailes");
        }
        return executeTask;
        }
    }
