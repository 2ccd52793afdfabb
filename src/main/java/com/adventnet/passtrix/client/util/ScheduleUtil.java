/*
 * Builds ScheduleContext objects for the scheduler from request parameters, parameter maps, JSON
 * or fixed times, writes the per-feature task-input rows that go with a scheduled instance, and
 * formats an existing schedule's timing as JSON for display. The context builders return a fresh
 * context and read only the clock or their inputs. The task-input writers read the shared
 * nextScheduleTime field, so setNextSchedule must run before them when a value other than 1 is
 * wanted. System schedules are created per name and, under MSP, per client organization, then
 * switched on or off by name format, with Ptrx_ScheduleProperties kept in step: DISABLED_BY 1
 * marks a user disable, 2 a system disable and 3 a system disable over a user disable.
 */
package com.adventnet.passtrix.client.util;

import com.adventnet.db.api.RelationalAPI;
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
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.GeneralConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ScheduleListConstants;
import com.adventnet.passtrix.ViewScheduleDetails;
import com.adventnet.passtrix.constants.SystemProperties;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PasswordRotationUtil;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.taskengine.Scheduler;
import com.adventnet.taskengine.backup.DbBackupTask;
import com.adventnet.taskengine.util.PersistenceUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.scheduler.ScheduleContext;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Holds per-instance state, a context and the next-schedule number; static helpers cannot reach
 * it, so one instance can serve several task-input writes as long as setNextSchedule is called
 * before each one that needs a new value.
 */
public class ScheduleUtil {

    private static Logger log=Logger.getLogger(ScheduleUtil.class.getName());
    public ScheduleContext schC = null;
    public String schType = "";
    /**
     * Value the task-input writers store in their NEXTSCHEDULETIME column; it stays 1 until
     * setNextSchedule changes it, and no writer resets it after use.
     */
    public int nextScheduleTime=1;
    /**
     * DISABLED_BY value for a schedule the user turned off; a later system disable changes it to 3
     * rather than overwriting the user's choice.
     */
    public static final Long USER_DISABLED_SCHEDULES = 1L;
    /**
     * DISABLED_BY value for a schedule the system turned off while it was on; re-enabling deletes
     * these rows outright.
     */
    public static final Long SYSTEM_DISABLED_SCHEDULES = 2L;
    /**
     * DISABLED_BY value for a user-disabled schedule that the system also disabled; re-enabling
     * turns it back into 1 and leaves the schedule off.
     */
    public static final Long SYSTEM_DISABLED_OVER_USER_DISABLED_SCHEDULES = 3L;

    public ScheduleUtil() {
    }

    public ScheduleUtil(ScheduleContext schContext) {
        this.schC=schContext;
    }

    /**
     * Reads the Periodic row of the schedule id and returns an empty object when there is none;
     * otherwise the start date and time come from temp in the JVM's default time zone, and the
     * next run text comes from the instance id.
     */
    public static JSONObject getHourlySchData(java.sql.Timestamp temp,Long instanceId,Long schId) throws Exception{
        JSONObject schData = new JSONObject();
        DataObject perDO = PersistenceHandler.getObjects("Periodic", "SCHEDULE_ID", schId);
        if (perDO.containsTable("Periodic")) {
            Row pRow = perDO.getFirstRow("Periodic");
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(new java.util.Date(temp.getTime()));
            int hrs1 = cal1.get(Calendar.HOUR_OF_DAY);
            int mins = cal1.get(Calendar.MINUTE);
            int day = cal1.get(Calendar.DATE);
            int month = cal1.get(Calendar.MONTH) + 1;
            int year = cal1.get(Calendar.YEAR);
            // TIME_PERIOD is reported as the hour count, so a stored 4 gives "Configured to run
            // every 4 hour(s)".
            String syncInterval = String.valueOf(pRow.getLong("TIME_PERIOD"));
            schData.put("currentStat", "Configured to run every " + syncInterval + " hour(s)");
            String execDate = ViewScheduleDetails.getScheduleTimeFromInstanceId(instanceId);
            schData.put("nextSch",execDate);
            schData.put("schTimeHourly",syncInterval);
            // Months and days below 10 get a leading zero, so month 3 and day 7 are written as
            // 03/07 before the year.
            schData.put("schStartDate",(month<=9?"0"+month:month)+"/"+(day<=9?"0"+day:day)+"/"+year);
            // Values of 9 or less are stored as padded strings such as "07", larger ones as plain
            // integers such as 14, so readers of this JSON should accept both types.
            schData.put("schStartTimeHrs",hrs1<=9?"0"+hrs1:hrs1);
            schData.put("schStartTimeMins",mins<=9?"0"+mins:mins);
        }
        return schData;
    }
    /**
     * Works only from temp and the instance id, with no table read, so it always fills the five
     * keys, whatever the schedule tables hold.
     */
    public static JSONObject getDailySchData(java.sql.Timestamp temp, Long instanceId) throws Exception {
        JSONObject schData = new JSONObject();
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(new java.util.Date(temp.getTime()));
        int hrs1 = cal1.get(Calendar.HOUR_OF_DAY);
        int mins = cal1.get(Calendar.MINUTE);
        int day = cal1.get(Calendar.DATE);
        int month = cal1.get(Calendar.MONTH) + 1;
        int year = cal1.get(Calendar.YEAR);
        String hrsStr = "";
        // Hour, minute and day become two-digit strings; 7 hours and 5 minutes appear as "07:05"
        // in the status text.
        if (hrs1 <= 9) {
            hrsStr = "0" + hrs1;
        } else {
            hrsStr = String.valueOf(hrs1);
        }
        String minStr = "";
        if (mins <= 9) {
            minStr = "0" + mins;
        } else {
            minStr = String.valueOf(mins);
        }
        String dayStr = "";
        if (day <= 9) {
            dayStr = "0" + day;
        } else {
            dayStr = String.valueOf(day);
        }
        String execTime = hrsStr + ":" + minStr;
        String schDate = ((month <= 9) ? "0" + month : month) + "/" + dayStr + "/" + year;
        String execDate = ViewScheduleDetails.getScheduleTimeFromInstanceId(instanceId);
        schData.put("currentStat", "Configured to run daily at " + execTime);
        schData.put("nextSch", execDate);
        schData.put("schStartDate", schDate);
        schData.put("schStartTimeHrs", hrsStr);
        schData.put("schStartTimeMins", minStr);
        return schData;
    }
    /**
     * Needs the schedule's Calendar row for the day of month and returns an empty object without
     * it; unlike the daily and once variants it sends no start date, only the day of month and the
     * time taken from temp.
     */
    public static JSONObject getMonthlySchData(java.sql.Timestamp temp, Long instanceId, Long schId) throws Exception {
        JSONObject schData = new JSONObject();
        DataObject calDo = PersistenceHandler.getObjects("Calendar", "SCHEDULE_ID", schId);
        if (calDo.containsTable("Calendar")) {
            Row cRow = calDo.getFirstRow("Calendar");
            // DATE_OF_MONTH is cast to Integer, so the stored value must have that type; a value
            // of 15 reads "every month on 15 at" followed by the time.
            Integer dayOfMonth = (Integer) cRow.get("DATE_OF_MONTH");
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(new java.util.Date(temp.getTime()));
            int hrs1 = cal1.get(Calendar.HOUR_OF_DAY);
            int mins1 = cal1.get(Calendar.MINUTE);
            String hrsStr = "";
            if (hrs1 <= 9) {
                hrsStr = "0" + hrs1;
            } else {
                hrsStr = String.valueOf(hrs1);
            }
            String minStr = "";
            if (mins1 <= 9) {
                minStr = "0" + mins1;
            } else {
                minStr = String.valueOf(mins1);
            }
            String execTime = hrsStr + ":" + minStr;
            schData.put("currentStat", "Configured to run every month on " + dayOfMonth + " at " + execTime);
            String execDate = ViewScheduleDetails.getScheduleTimeFromInstanceId(instanceId);
            schData.put("nextSch", execDate);
            schData.put("schTimeMonth", dayOfMonth);
            schData.put("schStartTimeHrs", hrsStr);
            schData.put("schStartTimeMins", minStr);
        }
        return schData;
    }

    /**
     * The status text uses the scheduler's next-run text for the instance rather than temp, while
     * the start date and time fields still come from temp.
     */
    public static JSONObject getOnceSchData(java.sql.Timestamp temp, Long instanceId) throws Exception {
        JSONObject schData = new JSONObject();
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(new java.util.Date(temp.getTime()));
        int hrs1 = cal1.get(Calendar.HOUR_OF_DAY);
        int mins = cal1.get(Calendar.MINUTE);
        int day = cal1.get(Calendar.DATE);
        int month = cal1.get(Calendar.MONTH) + 1;
        int year = cal1.get(Calendar.YEAR);
        String hrsStr = "";
        if (hrs1 <= 9) {
            hrsStr = "0" + hrs1;
        } else {
            hrsStr = String.valueOf(hrs1);
        }
        String minStr = "";
        if (mins <= 9) {
            minStr = "0" + mins;
        } else {
            minStr = String.valueOf(mins);
        }
        String dayStr = "";
        if (day <= 9) {
            dayStr = "0" + day;
        } else {
            dayStr = String.valueOf(day);
        }
        String schDate = ((month <= 9) ? "0" + month : month) + "/" + dayStr + "/" + year;
        String execDate = ViewScheduleDetails.getScheduleTimeFromInstanceId(instanceId);
        schData.put("currentStat", "Configured to run once on " + execDate);
        schData.put("nextSch", execDate);
        schData.put("schStartDate", schDate);
        schData.put("schStartTimeHrs", hrsStr);
        schData.put("schStartTimeMins", minStr);
        return schData;
    }

    /**
     * Sets the value that the next task-input write stores as NEXTSCHEDULETIME; the writers read
     * it when they run, so call this first.
     */
    public void setNextSchedule(int number)throws Exception{
        this.nextScheduleTime=number;
    }
    public int getNextSchedule()throws Exception{
    return this.nextScheduleTime;
    }

    /**
     * Keeps one Ptrx_ResGrpPasswordRotation row per group: it inserts the row when the group has
     * none, otherwise it rewrites instance, schedule type and notification id on the existing row,
     * so a reschedule replaces the old link instead of adding a second row.
     */
    public void getPasswordRotateTaskInputDataObject(Long instanceID,Long groupId,String scheduleType,Object notifyId) throws Exception
    {
            Criteria groupIdCrit = new Criteria(new Column("Ptrx_ResGrpPasswordRotation","GROUPID"), groupId,0);
            DataObject dataObject = PersistenceHandler.getObjects("Ptrx_ResGrpPasswordRotation", groupIdCrit);

            // The existing row is found by group id alone; GROUPID is left unchanged on update
            // because it is the lookup key.
            if(dataObject != null && !dataObject.containsTable("Ptrx_ResGrpPasswordRotation")) {
                Row pwdRotTaskInput = new Row("Ptrx_ResGrpPasswordRotation");
                pwdRotTaskInput.set("INSTANCEID",instanceID);
                pwdRotTaskInput.set("GROUPID",groupId);
                pwdRotTaskInput.set("SCHEDULETYPE",scheduleType);
                pwdRotTaskInput.set("NOTIFICATIONID",notifyId);
                dataObject.addRow(pwdRotTaskInput);
                PersistenceHandler.update(dataObject);
            }
            else{
                Row pwdRotTaskInput = dataObject.getRow("Ptrx_ResGrpPasswordRotation");
                pwdRotTaskInput.set("INSTANCEID",instanceID);
                pwdRotTaskInput.set("SCHEDULETYPE",scheduleType);
                pwdRotTaskInput.set("NOTIFICATIONID",notifyId);
                dataObject.updateRow(pwdRotTaskInput);
                PersistenceHandler.update(dataObject);
    }
    }


    /**
     * Inserts a new notification row on each call, with the scheduler instance id stored in the
     * NOTIFICATIONID column; nothing checks for an earlier row of the group.
     */
    public void getPasswordRotNotifyTaskInput(Long instanceID,Long groupId,String scheduleType)throws Exception
    {
        Row pwdNotify = new Row("Ptrx_ResGrpNotification");
        pwdNotify.set("GROUPID",groupId);
        pwdNotify.set("NOTIFICATIONID",instanceID);
        pwdNotify.set("SCHEDULETYPE",scheduleType);
        // NEXTSCHEDULETIME comes from nextScheduleTime, so the default 1 is stored unless
        // setNextSchedule ran before.
        pwdNotify.set("NEXTSCHEDULETIME",new Long(getNextSchedule()));
        DataObject tIDO = new WritableDataObject();
        tIDO.addRow(pwdNotify);
        PersistenceHandler.update(tIDO);
    }

    /**
     * Same insert pattern for scheduled group password export: one new Ptrx_ExportGrpPwdSchedule
     * row per call, with no check for an existing row of the group.
     */
    public void getExportGroupPasswordsTaskInput(Long instanceID,Long groupId,String scheduleType)throws Exception
    {
            Row exportPwds = new Row("Ptrx_ExportGrpPwdSchedule");
            exportPwds.set("GROUPID",groupId);
            exportPwds.set("INSTANCEID",instanceID);
            exportPwds.set("SCHEDULETYPE",scheduleType);
            exportPwds.set("NEXTSCHEDULETIME",new Long(getNextSchedule()));
            DataObject tIDO = new WritableDataObject();
            tIDO.addRow(exportPwds);
            PersistenceHandler.update(tIDO);
        }

    /**
     * Same insert pattern for the resource group integrity check: one new row per call, carrying
     * group, instance, schedule type and nextScheduleTime.
     */
    public void getResourceGroupIntrgritycheck(Long instanceID,Long groupId,String scheduleType)throws Exception
    {
            Row exportPwds = new Row("Ptrx_ResourceGroupIntegrityCheck");
            exportPwds.set("GROUPID",groupId);
            exportPwds.set("INSTANCEID",instanceID);
            exportPwds.set("SCHEDULETYPE",scheduleType);
            exportPwds.set("NEXTSCHEDULETIME",new Long(getNextSchedule()));
            DataObject tIDO = new WritableDataObject();
            tIDO.addRow(exportPwds);
            PersistenceHandler.update(tIDO);
        }



     /**
      * Same insert pattern for group account discovery, plus the ISPASSWDRESET flag that travels
      * with the task input.
      */
     public void getGroupDiscoveryTaskInput(Long instanceID,Long groupId,String scheduleType,boolean isPasswdReset)throws Exception
    {
            Row exportPwds = new Row("Ptrx_GrpAccDiscoverySchedule"); 
            exportPwds.set("GROUPID",groupId);
            exportPwds.set("INSTANCEID",instanceID);
            exportPwds.set("SCHEDULETYPE",scheduleType);
            exportPwds.set("NEXTSCHEDULETIME",new Long(getNextSchedule()));
            exportPwds.set("ISPASSWDRESET",isPasswdReset);
            DataObject tIDO = new WritableDataObject();
            tIDO.addRow(exportPwds);
            PersistenceHandler.update(tIDO);
        }


    /**
     * Links a report task instance id to its action type in one new Ptrx_PMPReportTask row.
     */
    public void getPMPReportTaskInput(Long instanceID,String actionType )throws Exception
    {
        System.currentTimeMillis();
        Row pwdReport = new Row("Ptrx_PMPReportTask");
        pwdReport.set("TASKREPORT_ID",instanceID);
        pwdReport.set("TASKREPORT_TYPE",actionType);
        DataObject tIDO = new WritableDataObject();
        tIDO.addRow(pwdReport);
        PersistenceHandler.update(tIDO);
    }
    
    /**
     * Writes the report schedule row and the Ptrx_ScheduleUserMapping row in a single update call.
     * The mapping keys the schedule by the report type and keeps the creator's id and audit name,
     * which isOwnedSchedules later counts by CREATEDUSERID.
     */
    public void PMPReportScheduleTaskInput(Long instanceID,String reportType,String scheduleType,Long createdUserId)throws Exception
    {
        // The creator's name is looked up before any row is built, so a failing lookup stops the
        // method before anything is written.
        String createdUserName = PMPUtils.getUserAuditName(createdUserId);
        Row pwdReport = new Row("Ptrx_PMPReportScheduleTask");
        pwdReport.set("TASKREPORT_ID",instanceID);
        pwdReport.set("TASKREPORT_TYPE",reportType);
        pwdReport.set("NEXTSCHEDULETIME",new Long(getNextSchedule()));
        pwdReport.set("SCHEDULETYPE",scheduleType);
        Row schUserMapRow = new Row("Ptrx_ScheduleUserMapping");
        schUserMapRow.set("INSTANCEID", instanceID);
        schUserMapRow.set("CREATEDUSERID", createdUserId);
        schUserMapRow.set("SCHEDULEKEY", reportType);
        schUserMapRow.set("CREATEDUSERFULLNAME", createdUserName);
        DataObject taskInputDo = new WritableDataObject();
        taskInputDo.addRow(pwdReport);
        taskInputDo.addRow(schUserMapRow);
        PersistenceHandler.update(taskInputDo);
    }

    /**
     * Parses a "MM/dd/yyyy" date and an "HH:mm" time together in the default time zone and returns
     * epoch milliseconds; a time of "14:30" yields that date's local 14:30 instant.
     */
    public static Long getTimeInMillis(String date,String time)throws Exception{
        SimpleDateFormat sdf=new SimpleDateFormat("MM/dd/yyyy HH:mm");
        Date dt=sdf.parse(date+" "+time);
        Long timeInMillis=new Long(dt.getTime());
        return timeInMillis;
        }

    /**
     * Converts an "HH:mm" string to seconds since midnight by fixed positions: "09:30" gives
     * 9*3600 + 30*60 = 34200. The hour must have two digits, because "9:30" makes the first slice
     * "9:" and Integer parsing throws; strings shorter than five characters throw on substring.
     */
    public static Long getTimeInSeconds(String time)throws Exception{
        int hr=new Integer(time.substring(0,2));
        int mnt=new Integer(time.substring(3,5));
        int sec=0;

        Long timeinsecs =new Long((hr*60*60)+(mnt*60)+sec);

        return timeinsecs;

    }

    public void setScheduleContext(ScheduleContext scheduleC)
    {
        this.schC = scheduleC;
    }
    
    /**
     * Builds the context for a notification that fires a set time before a scheduled run. A
     * once_now value of "now" skips all offset work and returns the plain request context.
     * Otherwise the day, hour and minute parameters are subtracted from the scheduled start, and
     * the result becomes the start for Once, Hourly and Monthly, while Daily and Weekly keep the
     * submitted start time and copy only their date or weekday.
     */
    public ScheduleContext constructScheduleContextForNotification(HttpServletRequest request) throws Exception
    {
        ScheduleContext schC = new ScheduleContext();
        String schType = request.getParameter("scheduleType");
        String once_n = request.getParameter("once_now");
        if(once_n != null && once_n.equals("now"))
        {
            return constructScheduleContext(request);
        }
        String startTimeM = request.getParameter("startTimeM");
        String startTimeH = request.getParameter("startTimeH");
        // The "-" prefix turns each offset into a negative amount for Calendar.add; a missing
        // parameter yields "-null", which makes new Integer throw NumberFormatException further
        // down.
        String days = "-"+request.getParameter("day");
        String hours = "-"+request.getParameter("hour");
        String mins = "-"+request.getParameter("mins");
        String interval = "1";
        String date = request.getParameter("onceStartDate");
        // Hourly reads its interval and start date from the hourly fields; every other type starts
        // from the once date and an interval of "1".
        if("Hourly".equals(schType))
        {
            interval = request.getParameter("hourlyInterval");
            date = request.getParameter("hourlyStartDate");
        }
        // For Monthly the start date is the next occurrence of the chosen day: this month if today
        // has not passed it, otherwise next month. On day 20 with dayOfMonth 15 and month index 4,
        // the MONTH+2 branch gives "06/15/" plus the year.
        if("Monthly".equals(schType))
        {
            interval = request.getParameter("dayOfMonth");
            String mDay = "";
            String mMon = "";
            String mYY = "";
            Calendar now = Calendar.getInstance();
            if(now.get(Calendar.DAY_OF_MONTH) <= new Integer(interval).intValue())
            {
                mDay = interval;
                if(now.get(Calendar.MONTH)<= 8)
                {
                    mMon = "0"+(now.get(Calendar.MONTH)+1);
                }
                else
                {
                    mMon = "" + (now.get(Calendar.MONTH)+1);
                }
                mYY = "" + now.get(Calendar.YEAR);
            }
            else
            {
                // Month index 11 produces month "13"; SimpleDateFormat parses leniently by
                // default, so that rolls into January of the following year.
                mDay = interval;
                if(now.get(Calendar.MONTH)<= 8)
                {
                    mMon = "0" + (now.get(Calendar.MONTH)+2);
                }
                else
                {
                    mMon = "" + (now.get(Calendar.MONTH)+2);
                }
                mYY = "" + now.get(Calendar.YEAR);
            }      
            // The day is not padded, which the "dd" parse pattern still accepts.
            date = mMon+"/"+mDay+"/"+mYY;
        }
        SimpleDateFormat sdf=new SimpleDateFormat("MM/dd/yyyy HH:mm");
        // dt is the scheduled run in the default time zone; cal1 is that moment minus the offsets,
        // so a 10:00 run with day 1, hour 2 and mins 30 gives 07:30 on the previous day.
        Date dt=sdf.parse(date+" "+startTimeH+":"+startTimeM);
        Calendar cal=Calendar.getInstance();
        cal.setTime(dt);
        log.finest("Schedule Date "+cal.getTime());
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(dt);
        // Calendar.add carries across hour, day and month boundaries, so subtracting 30 minutes
        // from 00:10 lands at 23:40 on the previous day.
        cal1.add(Calendar.DATE,new Integer(days));
        cal1.add(Calendar.HOUR_OF_DAY,new Integer(hours));
        cal1.add(Calendar.MINUTE, new Integer(mins));
        log.finest("Notification Date "+cal1.getTime());
        Calendar cal2 = Calendar.getInstance();
        log.finest("Current Date : "+cal2.getTime());
        Calendar nCal = null;
        String startDate = null;
        if("Monthly".equals(schType))
        {
            nCal = Calendar.getInstance();
        }
        if("Hourly".equals(schType))
        {
            // The hourly start comes from PasswordRotationUtil.calculateNotification, which also
            // receives this instance; its result replaces the start hour, minute and date.
            nCal = PasswordRotationUtil.calculateNotification(this,cal1,cal2,interval,startTimeH,startTimeM);
            // HOUR plus 12 for PM rebuilds the 0 to 23 hour, the same value HOUR_OF_DAY gives; 3
            // PM yields 15 and is written as "15".
            int hr = nCal.get(Calendar.HOUR);
            if(nCal.get(Calendar.AM_PM) == Calendar.PM){
                hr = hr + 12;
            }
           
            if(hr <=9) startTimeH="0"+hr;
                else startTimeH = "" + hr;
            int mn = nCal.get(Calendar.MINUTE);
            if(mn <=9) startTimeM="0"+mn;
                else startTimeM = "" + mn;
            String stDay = null;
            int stDayInt = nCal.get(Calendar.DAY_OF_MONTH);
            if(stDayInt <= 9)
            {
                stDay = "0"+stDayInt;
            }
            else
            {    
                stDay = "" + stDayInt;
            }
            String stMonthStr = null;
            int stMonth = nCal.get(Calendar.MONTH);
            if((stMonth+1) <= 9)
            {
                stMonthStr = "0"+(stMonth+1);
            }
            else
            {    
                stMonthStr = "" + (stMonth+1);
            }
            int stYear = nCal.get(Calendar.YEAR);
            startDate = stMonthStr+"/"+stDay+"/"+stYear;
            log.finest("Notification Start Date : "+startDate);
        }
        // For Once, the offset moment cal1 itself becomes the start, formatted as two-digit hour
        // and minute and an MM/dd/yyyy date.
        if("Once".equals(schType))
        {
            int hr = cal1.get(Calendar.HOUR);
            if(cal1.get(Calendar.AM_PM) == Calendar.PM){
                hr = hr + 12;
            }
            
            if(hr <=9) startTimeH="0"+hr;
                else startTimeH = "" + hr;
            int mn = cal1.get(Calendar.MINUTE);
            if(mn <=9) startTimeM="0"+mn;
                else startTimeM = "" + mn;
            String stDay = null;
            int stDayInt = cal1.get(Calendar.DAY_OF_MONTH);
            if(stDayInt <= 9)
            {
                stDay = "0"+stDayInt;
            }
            else
            {    
                stDay = "" + stDayInt;
            }
            String stMonthStr = null;
            int stMonth = cal1.get(Calendar.MONTH);
            if((stMonth+1) <= 9)
            {
                stMonthStr = "0"+(stMonth+1);
            }
            else
            {    
                stMonthStr = "" + (stMonth+1);
            }
            int stYear = cal1.get(Calendar.YEAR);
            startDate = stMonthStr+"/"+stDay+"/"+stYear;
            log.finest("Notification Start Date : "+startDate);
        }
        // The type is read again from the request; any value other than the five named types
        // leaves only the start time fields set.
        schC.setScheduleType(makeNull(request.getParameter("scheduleType")));
        schC.setStartTimeM(startTimeM);
        schC.setStartTimeH(startTimeH);
        if("Once".equals(schC.getScheduleType()))
        {
            schC.setOnceStartDate(startDate);
        }
        else if("Hourly".equals(schC.getScheduleType())){
            // Round-tripping through Long drops leading zeros, so "03" is stored as "3"; a
            // non-numeric interval throws NumberFormatException.
            String hour=makeNull(request.getParameter("hourlyInterval"));
            if(hour!=null){
                Long hrInt=new Long(hour);
                hour=hrInt+"";
                }
            schC.setHourlyInterval(hour);
            schC.setHourlyStartDate(startDate);
        }
        else if("Daily".equals(schC.getScheduleType())){
            schC.setDailyStartDate(makeNull(request.getParameter("dailyStartDate")));
        }
        else if("Weekly".equals(schC.getScheduleType())){
            schC.setDayOfWeek(makeNull(request.getParameter("dayOfWeek")));
        }
        else if("Monthly".equals(schC.getScheduleType())){
            // Monthly takes the day and time of the offset moment, so a notification one day
            // before a 10:00 run on the 15th is stored as day 14 at 10:00.
            schC.setDayOfMonth(cal1.get(Calendar.DAY_OF_MONTH)+"");
            int hrs=cal1.get(Calendar.HOUR_OF_DAY);
            if (hrs<10) schC.setStartTimeH("0"+hrs);
            else schC.setStartTimeH(hrs+"");
            int min=cal1.get(Calendar.MINUTE);
            if (min<10) schC.setStartTimeM("0"+min);
            else schC.setStartTimeM(min+"");
        }
        return schC;
    }
    /**
     * Variant that takes the type from the "schtype" parameter and understands a "Days" type,
     * storing the hourlyInterval value as the interval and hourlyStartDate as the daily start
     * date. It has no Hourly branch, so an hourly type keeps only its start time. It does not
     * force minutes in developer mode the way constructScheduleContext(request) does.
     */
    public ScheduleContext constScheduleContext(HttpServletRequest request) throws Exception
    {
        ScheduleContext schC = new ScheduleContext();
        schC.setScheduleType(makeNull(request.getParameter("schtype")));
        schC.setStartTimeM(makeNull(request.getParameter("startTimeM")));
        schC.setStartTimeH(makeNull(request.getParameter("startTimeH")));
        if("Once".equals(schC.getScheduleType()))
        {
            schC.setOnceStartDate(makeNull(request.getParameter("onceStartDate")));
        }
        else if("Days".equals(schC.getScheduleType())){
            String hour=makeNull(request.getParameter("hourlyInterval"));
            if(hour!= null && !"".equals(hour))
            {
            Long hrInt=new Long(hour);
            hour=hrInt+"";
            }
            schC.setHourlyInterval(hour);
            schC.setDailyStartDate(makeNull(request.getParameter("hourlyStartDate")));
        }
        else if("Daily".equals(schC.getScheduleType())){
            schC.setDailyStartDate(makeNull(request.getParameter("dailyStartDate")));
        }
        else if("Weekly".equals(schC.getScheduleType())){
            schC.setDayOfWeek(makeNull(request.getParameter("dayOfWeek")));
        }
        else if("Monthly".equals(schC.getScheduleType())){
            schC.setDayOfMonth(makeNull(request.getParameter("dayOfMonth")));
        }
        // Retry settings are read only when retryCount is present; the count is capped at 5 and
        // the period at 24, so 8 and 36 become 5 and 24. retryTimePeriod must then be numeric, or
        // parseInt throws.
        String retryCountString = request.getParameter("retryCount");
        if(retryCountString != null && !retryCountString.isEmpty()){
            int retryCount = Math.min(Integer.parseInt(retryCountString), 5);
            int retryTimePeriod = Math.min(Integer.parseInt(request.getParameter("retryTimePeriod")), 24);
            String retryTimeUnit = request.getParameter("retryTimeUnit");
            String retryFactor = request.getParameter("retryFactor");
            // A retry factor selects the five-argument setRetryData with null as the last
            // argument; without one, the three-argument form is used.
            if(retryFactor != null && !retryFactor.isEmpty()){
                schC.setRetryData(retryCount, retryTimePeriod, retryTimeUnit, Integer.parseInt(retryFactor), null);
            }
            else{
               schC.setRetryData(retryCount, retryTimePeriod, retryTimeUnit); 
            }
        }
        return schC;
    }
    /**
     * Main request-to-context converter keyed by the "scheduleType" parameter; each of the five
     * types copies only its own date, interval or day field, and an unknown type leaves just the
     * start time.
     */
    public ScheduleContext constructScheduleContext(HttpServletRequest request) throws Exception
    {
        ScheduleContext schC = new ScheduleContext();
        schC.setScheduleType(makeNull(request.getParameter("scheduleType")));
        schC.setStartTimeM(makeNull(request.getParameter("startTimeM")));
        schC.setStartTimeH(makeNull(request.getParameter("startTimeH")));
        if("Once".equals(schC.getScheduleType()))
        {
            schC.setOnceStartDate(makeNull(request.getParameter("onceStartDate")));
        }
        else if("Hourly".equals(schC.getScheduleType())){
            String hour=makeNull(request.getParameter("hourlyInterval"));
            if(hour!= null && !hour.equals(""))
            {
                Long hrInt=new Long(hour);
                hour=hrInt+"";
        }
            schC.setHourlyInterval(hour);
            schC.setHourlyStartDate(makeNull(request.getParameter("hourlyStartDate")));
        }
        else if("Daily".equals(schC.getScheduleType())){
            schC.setDailyStartDate(makeNull(request.getParameter("dailyStartDate")));
        }
        else if("Weekly".equals(schC.getScheduleType())){
            schC.setDayOfWeek(makeNull(request.getParameter("dayOfWeek")));
        }
        else if("Monthly".equals(schC.getScheduleType())){
            schC.setDayOfMonth(makeNull(request.getParameter("dayOfMonth")));
        }
        // Without a retry count the context is returned at once, so no retry data is set.
        String retryCountString = request.getParameter("retryCount");
        if (retryCountString == null || retryCountString.isEmpty()) {
            return schC;
        }
        int retryCount = Math.min(Integer.parseInt(retryCountString), 5);
        int retryTimePeriod = Math.min(Integer.parseInt(request.getParameter("retryTimePeriod")), 24);
        String retryTimeUnit = request.getParameter("retryTimeUnit");
        // In developer mode the retry unit becomes minutes whatever was submitted, so a period of
        // 24 means 24 minutes.
        if (SystemProperties.isDeveloperModeON()) {
            retryTimeUnit = "minutes";
        }
        String retryFactor = request.getParameter("retryFactor");
        if (retryFactor == null || retryFactor.isEmpty()) {
            schC.setRetryData(retryCount, retryTimePeriod, retryTimeUnit);
        } else {
            schC.setRetryData(retryCount, retryTimePeriod, retryTimeUnit, Integer.parseInt(retryFactor), null);
        }
        return schC;
    }

    /**
     * One-off context one minute after now; hour, minute and date are all formatted from the same
     * shifted Date, so a shift past midnight moves the date too: 23:59 gives 00:00 on the next
     * day.
     */
    public ScheduleContext constructScheduleContextForNow() throws Exception{
        SimpleDateFormat dateFormat=new SimpleDateFormat("HH");
        SimpleDateFormat dateFormat1=new SimpleDateFormat("mm");
        SimpleDateFormat dateFormat2=new SimpleDateFormat("MM/dd/yyyy");
        Date date=new Date();
        // run one minute from now
        date.setMinutes(date.getMinutes()+1);
        String hour=dateFormat.format(date);
        String min=dateFormat1.format(date);
        ScheduleContext schC = new ScheduleContext();
        schC.setScheduleType(makeNull("Once"));
        schC.setStartTimeM(makeNull(min));
        schC.setStartTimeH(makeNull(hour));
        schC.setOnceStartDate(makeNull(dateFormat2.format(date)));
        return schC;
    }
    /**
     * One-off context that starts later by the given amount. It starts from now plus one minute
     * and adds the amount as a number to the hour, or in developer mode to the minute, while the
     * date stays that of now plus one minute; at 10:20 a value of "3" gives start hour 13 and
     * minute 21.
     */
    public ScheduleContext constructScheduleContextForLater(String hour) throws Exception{
        SimpleDateFormat dateFormat=new SimpleDateFormat("HH");
        SimpleDateFormat dateFormat1=new SimpleDateFormat("mm");
        SimpleDateFormat dateFormat2=new SimpleDateFormat("MM/dd/yyyy");
        Date date=new Date();
        date.setMinutes(date.getMinutes()+1);
        String hour1=dateFormat.format(date);
        String min=dateFormat1.format(date);
        ScheduleContext schC = new ScheduleContext();
        schC.setScheduleType(makeNull("Once"));
        schC.setStartTimeM(makeNull(min));
        schC.setStartTimeH(makeNull(hour1));
        // in developer mode the delay is taken as minutes instead of hours
        if(SystemProperties.isDeveloperModeON())
        {
            // Long.valueOf on the formatted "mm" text accepts the leading zero, so "05" plus "10"
            // gives 15.
            Long totalMin = Long.valueOf(min)+Long.valueOf(hour);
            schC.setStartTimeM(makeNull(String.valueOf(totalMin)));
        }
        else
        {
            Long totalHour =  Long.valueOf(hour1) + Long.valueOf(hour);
            schC.setStartTimeH(makeNull(String.valueOf(totalHour)));
        }
        schC.setOnceStartDate(makeNull(dateFormat2.format(date)));
        return schC;
    }

    /**
     * Reuses the once context of constructScheduleContext() and adds today's date as the hourly
     * start date; the schedule type itself stays Once.
     */
    public ScheduleContext constructScheduleContextForADSync() throws Exception{
        ScheduleContext schC = constructScheduleContext();
        SimpleDateFormat dateFormat2=new SimpleDateFormat("MM/dd/yyyy");
        schC.setHourlyStartDate(makeNull(dateFormat2.format(new Date())));
        return schC;
    }

    /**
     * One-off context that starts within the next one or two minutes. The 25-second cut-off keeps
     * the lead time between 35 and 94 seconds: at 10:15:20 the start is 10:16, at 10:15:40 it is
     * 10:17.
     */
    public ScheduleContext constructScheduleContext() throws Exception{
        SimpleDateFormat dateFormat=new SimpleDateFormat("HH");
        SimpleDateFormat dateFormat1=new SimpleDateFormat("mm");
        SimpleDateFormat dateFormat2=new SimpleDateFormat("MM/dd/yyyy");
        Date date=new Date();
        // late in the minute, push the start one more minute ahead
        int sec=date.getSeconds();
        if(sec<=25){
            date.setMinutes(date.getMinutes()+1);
        }else{
            date.setMinutes(date.getMinutes()+2);
        }

        String hour=dateFormat.format(date);
        String min=dateFormat1.format(date);
        ScheduleContext schC = new ScheduleContext();
        schC.setScheduleType(makeNull("Once"));
        schC.setStartTimeM(makeNull(min));
        schC.setStartTimeH(makeNull(hour));
        schC.setOnceStartDate(makeNull(dateFormat2.format(date)));
        return schC;
    }

        /**
         * Fixed hourly context, every 1 hour starting at 01:05 today; the makeNull and Long round
         * trip on the literal "1" leaves "1".
         */
        public ScheduleContext constructScheduleContextEx() throws Exception{
        ScheduleContext schC=new ScheduleContext();
        SimpleDateFormat dateFormat2=new SimpleDateFormat("MM/dd/yyyy");
        Date date=new Date();
        String dt=dateFormat2.format(date);

        schC.setScheduleType(makeNull("Hourly"));
        schC.setStartTimeM(makeNull("05"));
        schC.setStartTimeH(makeNull("01"));
        String hour=makeNull("1");
        if(hour!=null){
            Long hrInt=new Long(hour);
            hour=hrInt+"";
        }

        schC.setHourlyInterval(hour);
        schC.setHourlyStartDate(makeNull(dt));
        return schC;
    }
    
    /**
     * Daily context starting today at the given time; the onceInNTimes text goes into the hourly
     * interval field, and every daily case in constructSystemScheduleContext passes "0".
     */
    public ScheduleContext constructDailyScheduleContext(String hour,String minute,String onceInNTimes) throws Exception{
    	 ScheduleContext schC=new ScheduleContext();
    	
         SimpleDateFormat dateFormat2=new SimpleDateFormat("MM/dd/yyyy");
         Date date=new Date();
         String dt=dateFormat2.format(date);

         schC.setScheduleType("Daily");
         schC.setStartTimeM(makeNull(minute) );
         schC.setStartTimeH(makeNull(hour));
         schC.setHourlyInterval(onceInNTimes);
         schC.setDailyStartDate(dt);
         return schC;
    }
    
    /**
     * Weekly context at the given time on the given weekday text, with no start date set; the
     * weekly system schedules pass "1".
     */
    public ScheduleContext constructWeeklyScheduleContext(String hour,String mins,String dayOfWeek) throws Exception
    {
    	ScheduleContext schC = new ScheduleContext();
        SimpleDateFormat dateFormat=new SimpleDateFormat("MM/dd/yyyy");
        Date date=new Date();
        dateFormat.format(date);
        
        schC.setScheduleType(makeNull("Weekly"));
        schC.setStartTimeM(makeNull(mins));
        schC.setStartTimeH(makeNull(hour));
        schC.setDayOfWeek(dayOfWeek);
        
        return schC;
    }
    
    /**
     * Hourly context from JSON with startHours, startMins and hoursInterval, starting today.
     * String.valueOf keeps numbers as they are, so a startMins of 5 becomes "5" rather than "05",
     * and a missing key makes JSONObject.get throw.
     */
    public ScheduleContext constructHourlyScheduleContext(JSONObject scheduleData)
    {
        ScheduleContext schC = new ScheduleContext();
        SimpleDateFormat dateFormat=new SimpleDateFormat("MM/dd/yyyy");
        Date date=new Date();
        schC.setScheduleType(makeNull("Hourly"));
        schC.setStartTimeH(makeNull(String.valueOf(scheduleData.get("startHours"))));
        schC.setStartTimeM(makeNull(String.valueOf(scheduleData.get("startMins"))));
        schC.setHourlyInterval(makeNull(scheduleData.getString("hoursInterval")));
        schC.setHourlyStartDate(dateFormat.format(date));
        return schC;
    }
    /**
     * Daily context from JSON that runs every day, which is why the interval is fixed at "0" here
     * while the Days variant carries a real interval.
     */
    public ScheduleContext constructDailyScheduleContext(JSONObject scheduleData)
    {
        ScheduleContext schC = new ScheduleContext();
        SimpleDateFormat dateFormat=new SimpleDateFormat("MM/dd/yyyy");
        Date date=new Date();
        schC.setScheduleType("Daily");
        schC.setStartTimeH(makeNull(String.valueOf(scheduleData.get("startHours"))));
        schC.setStartTimeM(makeNull(String.valueOf(scheduleData.get("startMins"))));
        schC.setHourlyInterval("0");
        schC.setDailyStartDate(dateFormat.format(date));
        return schC;
    }
    
    /**
     * A "Days" schedule is stored as a Daily context whose interval is daysInterval and whose
     * start date is startDate rewritten as MM/dd/yyyy; the Date(String) constructor parses that
     * text and throws IllegalArgumentException on text it cannot read.
     */
    public ScheduleContext constructDaysScheduleContext(JSONObject scheduleData)
    {
        ScheduleContext schC = new ScheduleContext();
        SimpleDateFormat dateFormat=new SimpleDateFormat("MM/dd/yyyy");
        Date date= new Date(scheduleData.getString("startDate"));
        schC.setScheduleType("Daily");
        schC.setStartTimeH(makeNull(String.valueOf(scheduleData.get("startHours"))));
        schC.setStartTimeM(makeNull(String.valueOf(scheduleData.get("startMins"))));
        schC.setHourlyInterval(scheduleData.getString("daysInterval"));
        schC.setDailyStartDate(dateFormat.format(date));
        return schC;
    }

    /**
     * Weekly context from JSON; dayOfWeek is passed through as text and no start date is set.
     */
    public ScheduleContext constructWeeklyScheduleContext(JSONObject scheduleData)
    {
        ScheduleContext schC = new ScheduleContext();
        schC.setScheduleType(makeNull("Weekly"));
        schC.setStartTimeH(makeNull(String.valueOf(scheduleData.get("startHours"))));
        schC.setStartTimeM(makeNull(String.valueOf(scheduleData.get("startMins"))));
        schC.setDayOfWeek(scheduleData.getString("dayOfWeek"));
        return schC;
    }
    /**
     * Monthly context from JSON using dateOfMonth as the day; no start date is set.
     */
    public ScheduleContext constructMonthlyScheduleContext(JSONObject scheduleData)
    {
        ScheduleContext schC = new ScheduleContext();
        schC.setScheduleType(makeNull("Monthly"));
        schC.setStartTimeH(makeNull(String.valueOf(scheduleData.get("startHours"))));
        schC.setStartTimeM(makeNull(String.valueOf(scheduleData.get("startMins"))));
        schC.setDayOfMonth(scheduleData.getString("dateOfMonth"));
        return schC;
    }

    /**
     * One-off context from JSON: startDate is parsed with Date(String) and rewritten as
     * MM/dd/yyyy, and the start time is taken from startHours and startMins.
     */
    public ScheduleContext constructOnceScheduleContext(JSONObject scheduleData)
    {
        ScheduleContext schC = new ScheduleContext();
        SimpleDateFormat dateFormat=new SimpleDateFormat("MM/dd/yyyy");
        Date date=new Date(scheduleData.getString("startDate"));
        schC.setScheduleType(makeNull("Once"));
        schC.setStartTimeH(makeNull(String.valueOf(scheduleData.get("startHours"))));
        schC.setStartTimeM(makeNull(String.valueOf(scheduleData.get("startMins"))));
        schC.setOnceStartDate(dateFormat.format(date));
        return schC;
    }
    /**
     * Maps a system schedule name to its fixed run time; a name not listed returns null, which
     * createOrEnableSystemSchedule passes on to createSchedule unchanged.
     */
    public ScheduleContext constructSystemScheduleContext(String scheduleOrReportName) throws Exception
    {
    	switch (scheduleOrReportName) {
    		case "DeleteCustomReport":
    			// WEEKLY 11:15 PM
    			return constructWeeklyScheduleContext("23", "15", "1");

    		case "AGENT_OPERATION_CLEANUP":
    			// WEEKLY 11:00 PM
    			return constructWeeklyScheduleContext("23", "00", "1");
    		case "Audit_Purge":
    			// DAILY 12:05 AM
    			return constructDailyScheduleContext("00", "05", "0");

    		case "PMP_LICENSE_EXPIRY":
    			// DAILY 12:30 AM
    			return constructDailyScheduleContext("00", "30", "0");

    		case "APIKEY_EXPIRY_NOTIFICATION":
    			//DAILY 1:00 AM
    		return constructDailyScheduleContext("01", "00", "0");
    		case "EXPIRYREPORT":
    			// DAILY 1:15 AM
    			return constructDailyScheduleContext("01", "15", "0");

    		case "AUDIT_COUNT_UPDATE":
    			//DAILY 1:30 AM
    			return constructDailyScheduleContext("01", "30", "0");

    		case "OUTOFSYNCREPORT":
    			// DAILY 3:00 AM
    			return constructDailyScheduleContext("03", "00", "0");
    	
    		case "Recorded_Sessions_Audit_Purge":
    			// DAILY 5:00 AM
    			return constructDailyScheduleContext("05", "00", "0");
    			
    		case "INACTIVE_USER_LOCKING":
    			// DAILY 4:00 AM
    			return constructDailyScheduleContext("04", "00", "0");
    		case "DELETE_EPHEMERAL_ACCOUNTS":
    			// DAILY 2:00 AM
    			return constructDailyScheduleContext("02", "00", "0");
    		default:
    			return null;
    	
    }
    
   }
    /**
     * Treats the literal text "null" like a missing value, so a field sent as the string null ends
     * up null in the context; every other value, the empty string included, is returned unchanged.
     */
    public static String makeNull(String value){
        if(value==null || value.equals("null")){
            value = null;
        }
        return value;
    }
    /**
     * One-off context that fires a number of days and hours from now. The target date is today
     * plus days, the current hour plus hours is written into a "yyyy-MM-dd HH:mm:ss" string, and
     * the lenient default parse carries any hour past 23 into the next day: at 20:10 with hours
     * "6", hour 26 becomes 02:10 on the day after the target date.
     */
    public ScheduleContext constructMessageBoardSchedule(int days, String hours) throws Exception {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH");
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("mm");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM/dd/yyyy");
        Calendar now = Calendar.getInstance();
        int hrs = now.get(Calendar.HOUR_OF_DAY);
        int mins = now.get(Calendar.MINUTE);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar working = (Calendar) now.clone();
        working.add(Calendar.DAY_OF_YEAR, days);
        String stDate = formatter.format(working.getTime());
        SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Hour and minute are not padded in this string, which the parse accepts; the padded
        // values come from formatting the parsed Date afterwards.
        hrs += Integer.parseInt(hours);
        stDate += " " + hrs + ":" + mins + ":00";
        Date startDate = dateFormat3.parse(stDate);
        String hour = dateFormat.format(startDate);
        String min = dateFormat1.format(startDate);
        ScheduleContext schC = new ScheduleContext();
        schC.setScheduleType(makeNull("Once"));
        schC.setStartTimeM(makeNull(min));
        schC.setStartTimeH(makeNull(hour));
        schC.setOnceStartDate(makeNull(dateFormat2.format(startDate)));
        return schC;
    }

    /**
     * Stores which user and password an access-control task instance acts on, with the flag for a
     * voided request; each call inserts a new row.
     */
    public void updateAccessControlDO(Long insanceID,Long passwdId,long userId, boolean isRequestVoid)throws Exception
    {
        Row pwdNotify = new Row("Ptrx_AccessControlTask");
        pwdNotify.set("INSTANCE_ID",insanceID);
        pwdNotify.set("PASSWDID",passwdId);
        pwdNotify.set("USER_ID",userId);
        pwdNotify.set("ISREQUESTVOID", isRequestVoid);
        DataObject tIDO = new WritableDataObject();
        tIDO.addRow(pwdNotify);
        PersistenceHandler.update(tIDO);
    }

    /**
     * Records the inputs of an offline sync task, namely group, user, account id text and file
     * name; each call inserts a new row.
     */
    public void getOfflineSyncDO(Long insanceID,Long groupId,long userId, String accIds, String fileName)throws Exception
    {
        Row pwdNotify = new Row("Ptrx_OfflineSyncDetails");
        pwdNotify.set("INSTANCE_ID",insanceID);
        pwdNotify.set("GROUP_ID",groupId);
        pwdNotify.set("USER_ID", userId);
        pwdNotify.set("ACCOUNT_IDS", accIds);
        pwdNotify.set("FILENAME", fileName);
        DataObject tIDO = new WritableDataObject();
        tIDO.addRow(pwdNotify);
        PersistenceHandler.update(tIDO);
    }
    /**
     * Rewrites the framework backup configuration and makes sure the framework backup schedule is
     * listed and enabled. An empty backup directory falls back to "../Backup" and an empty retain
     * count to 15. Every exception is logged at SEVERE and swallowed, so callers see no failure.
     */
    public void checkAndEnableFWBackUP(){
    try{
    // RAM-only editions use the AMP_ prefix with the standalone build number, other editions the
    // product build number; the value becomes the backup name suffix.
    String buildNo = ""+(FeatureEditionMapper.isRAMOnly() ? "AMP_"+StandAloneUtils.AMP_BUILD_NO : PMPUtils.getProductBuildNumber());
    String backupDirPath = PMPUtils.getBackUpPath();
           backupDirPath = MSPUtil.isValid(backupDirPath)?backupDirPath: ".."+File.separator+"Backup";
    Properties backupProps = DbBackupTask.getBackupConfigurations();
    String backupCount = backupProps.getProperty("fullbackup.retaincount");
           backupCount = MSPUtil.isValid(backupCount)?backupCount :"15";

            // schedule based framework backup is disabled
                backupProps.setProperty("fullbackup.interval", "-1");

    RelationalAPI.getInstance().getDBAdapter();

    backupProps.setProperty("backup.content.type", "binary");
    backupProps.setProperty("framework.online.backup", "true");

    backupProps.setProperty("fullbackup.retaincount",backupCount);
    backupProps.setProperty("backup.directory",backupDirPath);
    backupProps.setProperty("backupname.suffix",buildNo);
    DbBackupTask.setBackupConfigurations(backupProps);
    log.finest(" FW Backup Configurations set " + backupProps);

    // The remaining steps run only when a schedule named FWBackupSchedule exists; its display name
    // is added with type id 5 if missing, the type id getAdminStatus filters on.
    Long instanceId=PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName("FWBackupSchedule");   
    if(instanceId!=null){
            if(!ViewScheduleDetails.isDisplayNameInstPresent(instanceId)){
    String msg = "jsp.ViewScheduleDetails.DB_Backup_schedule";
            ViewScheduleDetails.addScheduleDisplayName(instanceId,msg,5,true);
    }
    int taskStatus=PasstrixAPIFactory.getSchedulerAPI().getTaskStatus(instanceId);
    // a suspended backup schedule is re-enabled
    if(taskStatus==4){
    // Status 4 is the value enableOrDisableSchedule writes to disable and 3 the value it writes to
    // enable; here the change is addressed by instance id instead of schedule id.
    PasstrixAPIFactory.getSchedulerAPI().updateAdminStatus(null, instanceId, 3, null);
    }
    }
    
    }catch(Exception exp){
    log.log(Level.SEVERE,exp.getMessage(),exp);
    }   
    
    }

    /**
     * Returns true if a schedule with the given name exists in the scheduler.
     * @param schName
     */
    public static boolean isScheduleAvailable(String schName) throws Exception {
    	  boolean isScheduleAvailable = false;
          // getScheduleTypeId returns 0 when no instance has this name, so unknown names take the
          // second branch.
          Long schTypeId = getScheduleTypeId(schName);
          DataObject schObj=null;
          // Type ids 1001 to 1100 are checked with the arguments 0 and true, all other ids with 2
          // and false.
          if (1001 <= schTypeId && schTypeId <= 1100) {
              isScheduleAvailable = PasstrixAPIFactory.getSchedulerAPI().isScheduleAvailableInSchedule(schName, 0, true);
          }
          else{
              isScheduleAvailable = PasstrixAPIFactory.getSchedulerAPI().isScheduleAvailableInSchedule(schName, 2, false);
          }
          return isScheduleAvailable;
    }
    
    /**
     * Hourly context, every 1 hour, starting today at 04:00.
     */
    public ScheduleContext constructSchCtxtAuditPopulation() throws Exception{
        ScheduleContext schC=new ScheduleContext();
        SimpleDateFormat dateFormat2=new SimpleDateFormat("MM/dd/yyyy");
        Date date=new Date();
        String dateStr=dateFormat2.format(date);
        
        schC.setScheduleType(makeNull("Hourly"));
        schC.setStartTimeM(makeNull("00"));
        schC.setStartTimeH(makeNull("04"));
        String hour=makeNull("1");
        if(hour!=null){
            Long hrInt=new Long(hour);
            hour=hrInt+"";
        }
        
        schC.setHourlyInterval(hour);
        schC.setHourlyStartDate(makeNull(dateStr));
        return schC;
    }
    /**
     * Same hourly context, starting on the hour given as text; the hour is neither padded nor
     * range-checked here.
     */
    public ScheduleContext constructSchCtxtAuditPopulation(String hours) throws Exception{
        ScheduleContext schC=new ScheduleContext();
        SimpleDateFormat dateFormat2=new SimpleDateFormat("MM/dd/yyyy");
        Date date=new Date();
        String dateStr=dateFormat2.format(date);
        
        schC.setScheduleType(makeNull("Hourly"));
        schC.setStartTimeM(makeNull("00"));
        schC.setStartTimeH(makeNull(hours));
        String hour=makeNull("1");
        if(hour!=null){
            Long hrInt=new Long(hour);
            hour=hrInt+"";
        }
        
        schC.setHourlyInterval(hour);
        schC.setHourlyStartDate(makeNull(dateStr));
        return schC;
    }
    
    /**
     * Get the schedule type id of the named schedule from its schedule display name entry.
     * @param scheduleName
     * @return the schedule type id, or 0 if no schedule has this name
     * @throws Exception
     */
    public static Long getScheduleTypeId(String scheduleName) throws Exception{
        // Maps the name to its Task_Input instance, then to the type id stored with that
        // instance's display name.
        Long instanceID=PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName(scheduleName);
        if(null!=instanceID)
            return (long) ViewScheduleDetails.getScheduleTypeId(instanceID);
        return 0L;
    }

    /**
     * Inserts the resource discovery row linking the scheduler instance to the discovery task id,
     * with nextScheduleTime as NEXTSCHEDULETIME; each call adds a new row.
     */
    public void getScheduleDiscoveryTaskInput(Long instanceID,Long schTaskId,String scheduleType)throws Exception
    {
            Row exportPwds = new Row("Ptrx_ResDiscoverySchedule");
            exportPwds.set("SCHTASKID",schTaskId);
            exportPwds.set("INSTANCEID",instanceID);
            exportPwds.set("SCHEDULETYPE",scheduleType);
            exportPwds.set("NEXTSCHEDULETIME",new Long(getNextSchedule()));
            DataObject tIDO = new WritableDataObject();
            tIDO.addRow(exportPwds);
            PersistenceHandler.update(tIDO);
        }

    /**
     * Map-based twin of constructScheduleContext(request) with the same keys, caps and
     * developer-mode minute override; every value is cast to String, so a non-String value throws
     * ClassCastException.
     */
    public ScheduleContext constructScheduleContext(HashMap<String, Object> paramValues) throws Exception {
          ScheduleContext schC = new ScheduleContext();
          schC.setScheduleType(makeNull((String) paramValues.get("scheduleType")));
          schC.setStartTimeM(makeNull((String) paramValues.get("startTimeM")));
          schC.setStartTimeH(makeNull((String) paramValues.get("startTimeH")));
          if ("Once".equals(schC.getScheduleType())) {
              schC.setOnceStartDate(makeNull((String) paramValues.get("onceStartDate")));
          } else if ("Hourly".equals(schC.getScheduleType())) {
              String hour = makeNull((String) paramValues.get("hourlyInterval"));
              if (hour != null && !"".equals(hour)) {
                  Long hrInt = new Long(hour);
                  hour = hrInt + "";
              }
              schC.setHourlyInterval(hour);
              schC.setHourlyStartDate(makeNull((String) paramValues.get("hourlyStartDate")));
          } else if ("Daily".equals(schC.getScheduleType())) {
              schC.setDailyStartDate(makeNull((String) paramValues.get("dailyStartDate")));
          } else if ("Weekly".equals(schC.getScheduleType())) {
              schC.setDayOfWeek(makeNull((String) paramValues.get("dayOfWeek")));
          } else if ("Monthly".equals(schC.getScheduleType())) {
              schC.setDayOfMonth(makeNull((String) paramValues.get("dayOfMonth")));
          }
          String retryCountString = (String) paramValues.get("retryCount");
          if ((retryCountString != null) && !retryCountString.isEmpty()) {
              int retryCount = Math.min(Integer.parseInt(retryCountString), 5);
              int retryTimePeriod = Math.min(Integer.parseInt((String) paramValues.get("retryTimePeriod")), 24);
              String retryTimeUnit = (String) paramValues.get("retryTimeUnit");
              if (SystemProperties.isDeveloperModeON()) {
                  retryTimeUnit = "minutes";
              }
              String retryFactor = (String) paramValues.get("retryFactor");
              if ((retryFactor != null) && !retryFactor.isEmpty()) {
                  schC.setRetryData(retryCount, retryTimePeriod, retryTimeUnit, Integer.parseInt(retryFactor), null);
              } else {
                  schC.setRetryData(retryCount, retryTimePeriod, retryTimeUnit);
              }
          }
          return schC;
      }

    /**
     * Creates, replaces or removes a named schedule from JSON and reports the outcome through the
     * success and message keys. An existing schedule of that name is deleted first, and the
     * operation becomes a modification. Type "Never" stops after that delete and audits a disable,
     * even when no schedule existed. Any exception yields success false and the operation text
     * followed by " Failed.".
     */
    public static JSONObject createSchedule(JSONObject scheduleDetails, int scheduleListConstants) {
        boolean removeSchedule = false;
        JSONObject resultJson = new JSONObject();
        String operationType = AuditConstants.scheduleCreated;
        try {
            // All six keys read here are required; a missing one makes getString or getLong throw
            // and the catch returns the failure result.
            String schName = scheduleDetails.getString("scheduleName");
            String schType = scheduleDetails.getString("scheduleType");
            String displayName = scheduleDetails.getString("scheduleDisplayName");
            Long userId = scheduleDetails.getLong("userId");
            String userName = scheduleDetails.getString("userName");
            String ipAddress = scheduleDetails.getString("ipAddress");
            boolean isScheduleAvailable = isScheduleAvailable(schName);
            removeSchedule = ("Never".equals(schType));
            if (isScheduleAvailable) {
                PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchName(schName, false, 8);
                operationType = AuditConstants.scheduleModified;
            }
            if (removeSchedule) {
                operationType = AuditConstants.scheduleDisabled;
                addScheduleAudit(displayName, userName, ipAddress, operationType);
                resultJson.put("success", Boolean.valueOf(true));
                resultJson.put("message", operationType);
                return resultJson;
            }
            ScheduleUtil util = new ScheduleUtil();
            // An unknown scheduleType gets an empty context from getTypeBasedContext, which is
            // still passed to the scheduler with only name, workflow and LDAP flag set.
            ScheduleContext shC = getTypeBasedContext(util, scheduleDetails);
            shC.setLDAPSchedule(true);
            shC.setScheduleName(schName);
            shC.setWorkFlowName(scheduleDetails.getString("scheduleWorkflowName"));
            Long instanceId = PasstrixAPIFactory.getSchedulerAPI().createSchedule(shC);
            DataObject dataObj = new WritableDataObject();
            Row taskInput = new Row("Task_Input");
            dataObj.addRow(taskInput);
            // The creating user is mapped to the new instance before the display name and audit,
            // so ownership is recorded as soon as the schedule exists.
            AuditUtils.addScheduleUserMapping(instanceId, userId, schName);
            ViewScheduleDetails.addScheduleDisplayName(instanceId, displayName, scheduleListConstants, true);
            addScheduleAudit(displayName, userName, ipAddress, operationType);
        } catch (Exception ex) {
            log.log(Level.SEVERE, ex.getMessage(), ex);
            resultJson.put("success", Boolean.valueOf(false));
            resultJson.put("message", operationType + " Failed.");
            return resultJson;
        }
        resultJson.put("success", Boolean.valueOf(true));
        resultJson.put("message", operationType);
        return resultJson;
    }

    /**
     * Audits under the given name with the NA message in the account position and the operation
     * text as the action.
     */
    public static void addScheduleAudit(String schName, String userName, String ipAddress, String operationType) throws Exception {
        PersistenceHandler.resourceAudit(schName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, operationType);
    }

    /**
     * Dispatches on scheduleType: "Daily" and "Days" both produce Daily contexts, the first every
     * day and the second with daysInterval; any other value, "Never" included, returns a fresh
     * empty context.
     */
    public static ScheduleContext getTypeBasedContext(ScheduleUtil util, JSONObject schDetails) {
        String schType = schDetails.getString("scheduleType");
        switch (schType) {
            case "Hourly":
                return util.constructHourlyScheduleContext(schDetails);
            case "Daily":
                return util.constructDailyScheduleContext(schDetails);
            case "Days":
                return util.constructDaysScheduleContext(schDetails);
            case "Weekly":
                return util.constructWeeklyScheduleContext(schDetails);
            case "Monthly":
                return util.constructMonthlyScheduleContext(schDetails);
            case "Once":
                return util.constructOnceScheduleContext(schDetails);
        }
        return new ScheduleContext();
    }

  /**
   * Returns ADMIN_STATUS of the first Task_Input row whose display name has type id 5, the type
   * checkAndEnableFWBackUP registers the backup schedule under. It returns 0 when no row matches
   * or the query fails, since errors are logged and not rethrown.
   */
  public static int getAdminStatus() throws DataAccessException {
          int status = 0;
          try {
              SelectQuery selectQuery = new SelectQueryImpl(new Table("Task_Input"));
              Join join = new Join("Task_Input", "Ptrx_ScheduleDisplayName",
                  new String[] { "INSTANCE_ID" }, new String[] { "INSTANCEID" }, 2);
              selectQuery.addJoin(join);
              selectQuery.addSelectColumn(new Column("Task_Input", "*"));
              selectQuery.addSelectColumn(new Column("Ptrx_ScheduleDisplayName", "*"));
              Criteria crit = new Criteria(new Column("Ptrx_ScheduleDisplayName", "SCHEDULETYPEID"), Integer.valueOf(5), 0);
              selectQuery.setCriteria(crit);
              DataObject dObj = PersistenceHandler.persistence.get(selectQuery);
              if (dObj.containsTable("Task_Input")) {
                  Row row = dObj.getFirstRow("Task_Input");
                  status = ((Integer) row.get("ADMIN_STATUS")).intValue();
              }
          } catch (Exception exception) {
              log.log(Level.INFO, "Error in fetching data" + exception, exception);
          }
          return status;
      }
    
    /**
     * Adds a ThreadPool row for each ThreadPool_Mickey constant whose name is not stored yet, with
     * its size and ACTIVE set; existing rows, sizes included, stay as they are. Failures are
     * logged at INFO and not rethrown.
     */
    public static void createMickeyThreadPools() {
  	  List<String> existingThreadPool	= new ArrayList<>();
  	  try {
  	        // Loads all ThreadPool rows only to collect the names already present.
  	        DataObject dobj = PersistenceHandler.getObjects("ThreadPool", null);
  	        if (dobj.containsTable("ThreadPool")) {
  	            Iterator<Row> itr = dobj.getRows("ThreadPool");
  	            while (itr.hasNext()) {
  	            	existingThreadPool.add((String) itr.next().get("THREADPOOL_NAME"));
  	            }
  	        }
  	        DataObject newDO = PersistenceHandler.getNewDO();
  	        for(GeneralConstants.ThreadPool_Mickey threadPool : GeneralConstants.ThreadPool_Mickey.values()) {
  	        	if(existingThreadPool.contains(threadPool.getThreadPoolName()) == false) {
  	        		Row threadPoolRow = new Row("ThreadPool");
  	        		threadPoolRow.set("THREADPOOL_NAME", threadPool.getThreadPoolName());
  	        		threadPoolRow.set("THREADPOOL_SIZE", Long.valueOf(threadPool.getThreadPoolSize()));
  	        		threadPoolRow.set("ACTIVE", true);
  	        		newDO.addRow(threadPoolRow);	
  	        	}
  	        }
  	        PersistenceHandler.update(newDO);
  	    } catch (Exception exception) {
  	        log.log(Level.INFO, "Exception occurred in createMickeyThreadPools :  {0}", exception.getMessage());
  	    }
  }
  
  /**
   * Like createMickeyThreadPools, but it also brings stored sizes in line with the constants. Rows
   * are loaded by the constants' names, existing ones get the constant's size and keep their
   * ACTIVE value, and missing ones are added as active. Everything goes out in one update, and
   * errors are logged at SEVERE.
   */
  public static void createOrUpdateMickeyThreadPools() {
  	  try {
  	        DataObject dobj = PersistenceHandler.getObjects("ThreadPool",
  	        		new Criteria(new Column("ThreadPool", "THREADPOOL_NAME"), GeneralConstants.ThreadPool_Mickey.getThreadPoolNames().toArray(), 8));
  	        	for(GeneralConstants.ThreadPool_Mickey threadPool : GeneralConstants.ThreadPool_Mickey.values()) {
  	        		// Each constant is matched against the loaded rows by exact name, so a
  	        		// constant with a new name adds a row and leaves the row of the old name in
  	        		// place.
  	        		Row existingRow = dobj.getRow("ThreadPool",
  	        				new Criteria(new Column("ThreadPool", "THREADPOOL_NAME"), threadPool.getThreadPoolName(), 0));
  	        		if(existingRow!=null) {
  	        			existingRow.set("THREADPOOL_SIZE", Long.valueOf(threadPool.getThreadPoolSize()));
  	        			dobj.updateRow(existingRow);
  	        		}
  	        		else{
  	        			Row threadPoolRow = new Row("ThreadPool");
  		        		threadPoolRow.set("THREADPOOL_NAME", threadPool.getThreadPoolName());
  		        		threadPoolRow.set("THREADPOOL_SIZE", Long.valueOf(threadPool.getThreadPoolSize()));
  		        		threadPoolRow.set("ACTIVE", true);
  		        		dobj.addRow(threadPoolRow);	
  	        		}
  	        	}
  	        PersistenceHandler.update(dobj);
  	    } catch (Exception exception) {
  	        log.log(Level.SEVERE, "Exception occurred in createOrUpdateMickeyThreadPools :  {0}", exception.getMessage());
  	    }
  }
  
/**
 * Looks up the instance id by name and checks its status; a name with no instance passes null on
 * to getTaskStatus.
 */
public static boolean isScheduleEnable(String schName) throws Exception{
    return isScheduleEnable(getTaskInstanceId(schName));
}
    /**
     * This check method is to check weather schedule is enable or disable .
     * @param instanceId
     * @return true if schedule is enable otherwise false  
     * @throws Exception
     */
    public static boolean  isScheduleEnable(Long instanceId) throws Exception {
        new ScheduleUtil();
        int taskStatus = PasstrixAPIFactory.getSchedulerAPI().getTaskStatus(instanceId);
        // Only status 3, the value enableOrDisableSchedule writes on enable, counts as enabled; 4
        // and any other status count as off.
        return taskStatus == 3 ? true : false;

    }
    /**
     * Maps a scheduler instance to the resource and group of a domain account task; each call
     * inserts a new row.
     */
    public void getDomainAccountTaskInput(Long instanceID,Long resourceId,Long groupId)throws Exception
    {
        Row domainAccountScheduleMappingRow = new Row("PTRX_DOMAINACCOUNT_SCHEDULE_MAPPING");
        domainAccountScheduleMappingRow.set("INSTANCEID",instanceID);
        domainAccountScheduleMappingRow.set("RESOURCEID",resourceId);
        domainAccountScheduleMappingRow.set("GROUPID",groupId);
        
        DataObject taskInputObj = new WritableDataObject();
        taskInputObj.addRow(domainAccountScheduleMappingRow);
        PersistenceHandler.update(taskInputObj);
    }


    /**
     * Returns Task_Input instance_id as per scheduleName
     */
    public static Long getTaskInstanceId(String schName) throws Exception {
        return PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName(schName);
    }
/**
 * Returns a clone of the full task-input data object of the named schedule; on any failure,
 * including an unknown name, it logs and returns null.
 */
public static DataObject getCompleteScheduleTaskDO(String scheduleTaskName) {
    DataObject scheduleTaskFullDO = null;
    try{
        Long taskInputInstanceID = PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName(scheduleTaskName);
        DataObject taskDo = PersistenceUtil.getTaskInputDO(taskInputInstanceID);
        scheduleTaskFullDO = (DataObject) taskDo.clone();
        log.finest(" getCompleteScheduleTaskDO() ::: "+scheduleTaskFullDO);
    }catch(Exception exp){
        log.info("Exception while fetching complete Schedule_Task DO.");
        log.log(Level.FINEST, exp.getMessage(), exp);
    }
    return scheduleTaskFullDO;
}
/*
Looks up the scheduler bean used to update schedules
*/ 
private static Scheduler createScheduler()
  {
      Scheduler tskScheduler = null;
         try {
         tskScheduler = (Scheduler)BeanUtil.lookup("ScheduleExecutorNT");
         } catch (Exception ex) {
             log.log(Level.SEVERE, ex.getMessage(), ex);
         }
     return tskScheduler;
  }
  /**
   * Applies a changed schedule data object through the ScheduleExecutorNT scheduler bean;
   * createScheduler returns null when the lookup fails, and the call on it then throws.
   */
  public static void updateScheduleUsingSchedulerBean(DataObject scheduleDo) throws Exception
  {
      Scheduler scheduler = createScheduler();
      scheduler.updateSchedule(scheduleDo);
  }

    /**
     * True when the user created at least one schedule, judged by CREATEDUSERID in
     * Ptrx_ScheduleUserMapping, the column PMPReportScheduleTaskInput fills.
     */
    public static boolean isOwnedSchedules(long userId) throws Exception {
        int rowCount = PersistenceHandler.getRowCount("Ptrx_ScheduleUserMapping", "CREATEDUSERID", userId);
        if(rowCount>0){
            return true;
        }
        return false;
    }
    /**
     * Links a task instance to its task audit id in a new Ptrx_PMPAuditTask row.
     */
    public void getPMPTaskAuditInput(Long taskAuditId,Long instanceId)throws Exception
    {
        Row pwdReport = new Row("Ptrx_PMPAuditTask");
        pwdReport.set("TASK_ID",instanceId);
        pwdReport.set("TASKAUDITID",taskAuditId);
        DataObject tIDO = new WritableDataObject();
        tIDO.addRow(pwdReport);
        PersistenceHandler.update(tIDO);
    }

  
    /**
     * The first argument is a Task_Input instance id, mapped to its schedule id before the
     * Periodic row is read. TIME_PERIOD is updated only when the new value differs, compared with
     * Objects.equals so a stored null counts as different. Failures, including a missing Periodic
     * row, are logged at FINEST and swallowed.
     */
    public static void updateScheduleIntervalTime(Long schId,Long newSynIntervalInMins) {
        try {

            Long scheduledId=PasstrixAPIFactory.getSchedulerAPI().getScheduleIdByInstanceId(schId);
            Criteria criteria = new Criteria(new Column("Periodic", "SCHEDULE_ID"),scheduledId, 0);
            SelectQuery selectQuery = new SelectQueryImpl(new Table("Periodic"));
            selectQuery.addSelectColumn(new Column("Periodic", "SCHEDULE_ID"));
            selectQuery.addSelectColumn(new Column("Periodic", "TIME_PERIOD"));
            selectQuery.setCriteria(criteria);
            DataObject dataObject=PersistenceHandler.persistence.get(selectQuery);
            Row row =dataObject.getRow("Periodic");
            Long oldSyncIntervalTime=row.getLong("TIME_PERIOD");

            if(!Objects.equals(oldSyncIntervalTime, newSynIntervalInMins)){
                UpdateQueryImpl updateQuery = new UpdateQueryImpl("Periodic");
                updateQuery.setCriteria(criteria);
                updateQuery.setUpdateColumn("TIME_PERIOD", newSynIntervalInMins);
                PersistenceHandler.persistence.update(updateQuery);
            }

        } catch (Exception exception) {
            log.log(Level.FINEST,"Exception while updating the time period of the schedule");
        }
    }

    /**
     * Changes every Scheduled_Task row whose TRANSACTION_TIME is 0 to -1 in one update query;
     * other rows stay untouched and errors are only logged.
     */
    public static void updateNoTransactionTime(){
        try{
            Criteria criteria = new Criteria(new Column("Scheduled_Task", "TRANSACTION_TIME"),0,0);
            UpdateQueryImpl updateQuery = new UpdateQueryImpl("Scheduled_Task");
            updateQuery.setCriteria(criteria);
            updateQuery.setUpdateColumn("TRANSACTION_TIME", -1);
            PersistenceHandler.persistence.update(updateQuery);
        }catch (Exception exp){
            log.log(Level.INFO,"Exception while updating no transaction time in scheduled task");
        }
    }

    /**
     * Creates or re-enables every schedule name of a system schedule entry. For each name a
     * context is built; if none of the entry's possible names exist, the MSP-suffixed ones
     * included, the name is created and audited as created by System, otherwise the whole entry is
     * enabled by name format. With MSP on and the entry kept per organization, the same is done
     * for each client organization's name, created inside that organization through
     * doThisForGivenOrg.
     */
    public static void createOrEnableSystemSchedule(ScheduleListConstants.ScheduleListDetails schedule) throws Exception {
        ScheduleListConstants.ScheduleDetails scheduleDetails = schedule.getScheduleDetails();
        Integer.valueOf(schedule.getScheduleTypeId());
        Boolean inAllOrg = schedule.isIndividualForAllOrgs();
        String scheduleConstantName = schedule.name();
        int countOfSch = scheduleDetails.scheduleNames.length;
        ArrayList<Long> orgIds = null;
        Long mspOrgId = null;
        if (inAllOrg) {
            orgIds = OrganizationUtil.getOrganizationIdList();
            mspOrgId = MSPUtil.getMSPOrgId();
        }
        for (int i = 0; i < countOfSch; i++) {
            String scheduleName = scheduleDetails.scheduleNames[i];
            ScheduleUtil schUtilCli = new ScheduleUtil();
            ScheduleContext schContext = schUtilCli.constructSystemScheduleContext(scheduleName);
            // The existence check covers all names of the entry at once, not just this one, so if
            // any of them exists this name is not created here and the enable path runs instead.
            if (!isScheduleNameAvailableCheckMspOrg(schedule)) {
                createSchedule(scheduleName, schContext, schedule);
                try{
                    String scheduleDisplayName = ViewScheduleDetails
                            .getResAuditSchDisplayName(getTaskInstanceId(scheduleName));
                    PersistenceHandler.resourceAudit(scheduleDisplayName, "System", "N/A", "localhost",
                            AuditConstants.scheduleCreated, I18NUtil.getMsg("java.Schedule.has.been.created.due.to.license.upgradation"));
                } catch (Exception exception) {
                log.log(Level.SEVERE, "Exception while getting scheduleDisplayName and audit");
                }
            } else {
                enableOrDisableSchedulesBasedOnScheduleFormat(schedule, true);
            }
            // orgIds is filled only when inAllOrg is true, which this condition also requires.
            if (MSPUtil.isMSPEnabled && inAllOrg) {
                String[] clientOrgScheduleNames = scheduleDetails.scheduleNames;
                boolean isTemplateSchedule = ScheduleListConstants.isTemplateClientSchedule(scheduleConstantName);
                if (isTemplateSchedule) {
                    clientOrgScheduleNames = ScheduleListConstants.getMspScheduleTemplateName(scheduleConstantName);
                }
                // Client names come from the template list for template schedules, with the
                // placeholder replaced by the organization id, and otherwise from the plain name
                // plus "_" and the id, so name X for organization 12 gives X_12.
                String clientOrgScheduleNameTemplate = clientOrgScheduleNames[i];
                if (clientOrgScheduleNameTemplate != null) {
                    for (Long orgId : orgIds) {
                        if (!orgId.equals(mspOrgId)) {
                            String scheduleName_Cli = isTemplateSchedule
                                    ? clientOrgScheduleNameTemplate.replaceAll("%%%ORGANIZATIONID&%%%",
                                            orgId.toString())
                                    : clientOrgScheduleNameTemplate + "_" + orgId.toString();
                            if (!isScheduleNameAvailable(scheduleName_Cli)) {
                                // The same context object goes to createSchedule for every
                                // organization; createSchedule overwrites its name and workflow
                                // each time before creating.
                                OrganizationUtil.doThisForGivenOrg(varArgs -> {
                                    createSchedule(scheduleName_Cli, schContext, schedule);
                                    return null;
                                }, orgId);
                            } else {
                                enableOrDisableSchedulesBasedOnScheduleFormat(schedule, true);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Finds the schedules of an entry by its name format, enables or disables them once per
     * organization through doThisForAllOrg, then records the change in Ptrx_ScheduleProperties.
     * When enabling, the query is narrowed to schedules whose DISABLED_BY is 2 or 3, so schedules
     * the user alone turned off stay off. A null criteria only logs, and any exception is logged
     * at INFO and not rethrown.
     */
    public static void enableOrDisableSchedulesBasedOnScheduleFormat(ScheduleListConstants.ScheduleListDetails schedule, boolean isEnable) {
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Schedule"));
            selectQuery.addSelectColumn(Column.getColumn("Schedule","SCHEDULE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Schedule", "SCHEDULE_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("Task_Input","INSTANCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Task_Input", "SCHEDULE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Task_Input", "TASK_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Task_Input", "ADMIN_STATUS"));
            
            // Task_Input supplies the schedule id, task id, instance id and current admin status
            // for each matched schedule.
            Join joinToGetTaskId = new Join("Schedule","Task_Input",new String[] {"SCHEDULE_ID"},new String[]{"SCHEDULE_ID"},2);
            selectQuery.addJoin(joinToGetTaskId);
            
            Criteria criteria = getScheduleCriteriaBasedOnScheduleFormat(schedule);
            
            if(criteria!=null)
            {
                if (isEnable) {
                    selectQuery.addSelectColumn(Column.getColumn("Ptrx_ScheduleProperties", "SCHEDULE_ID"));
                    selectQuery.addSelectColumn(Column.getColumn("Ptrx_ScheduleProperties", "DISABLED_BY"));

                    Join joinForEnablingSchedules = new Join("Schedule", "Ptrx_ScheduleProperties",
                            new String[] { "SCHEDULE_ID" }, new String[] { "SCHEDULE_ID" }, 2);

                    Criteria systemDisabledSchsCri = new Criteria(
                            Column.getColumn("Ptrx_ScheduleProperties", "DISABLED_BY"),
                            SYSTEM_DISABLED_SCHEDULES, 0);
                    Criteria systemDisabledOverUserDisabledSchsCri = new Criteria(
                            Column.getColumn("Ptrx_ScheduleProperties", "DISABLED_BY"),
                            SYSTEM_DISABLED_OVER_USER_DISABLED_SCHEDULES, 0);
                    Criteria overallEnablingCri = systemDisabledSchsCri.or(systemDisabledOverUserDisabledSchsCri);
                    criteria = criteria.and(overallEnablingCri);
                    
                    selectQuery.addJoin(joinForEnablingSchedules);
                }
                
                selectQuery.setCriteria(criteria);
                
                 // The same select query runs in each organization, and each run's returned ids
                 // drive that run's property-table update.
                 OrganizationUtil.doThisForAllOrg(varArgs -> {
                    ArrayList<Long> enabledOrDisabledSchedules = enableOrDisableSystemDisabledSchedules(schedule, selectQuery, isEnable);
                    if (isEnable) {
                        deleteOrUpdateScheduleEntriesFromSchedulePropTable(enabledOrDisabledSchedules);
                    } else {
                        addOrUpdateScheduleEntriesInScheduleProfTable(enabledOrDisabledSchedules);
                    }
                    return null;
                 });
            }
            else{
                String msg="Criteria for enabling or disabling "+schedule.name()+" is null";
                log.log(Level.INFO,msg);
            }
        }catch(Exception exp){
            log.log(Level.INFO,exp.getMessage(),exp);
        }
    }
    
    /**
     * True when a Schedule row with exactly this name exists.
     */
    public static boolean isScheduleNameAvailable(String schName) throws Exception {
        String[] schNames = {schName};
        return isScheduleNameAvailable(schNames,false,null);
    }
    
    /**
     * True when any of the entry's names exists, in plain form or with the MSP organization id
     * applied.
     */
    public static boolean isScheduleNameAvailableCheckMspOrg(ScheduleListConstants.ScheduleListDetails schedule) throws Exception{
        return isScheduleNameAvailable(null,true,schedule);
    }

    private static boolean isScheduleNameAvailable(String[] schNames,boolean isMspAllPossibleScheduleNames,ScheduleListConstants.ScheduleListDetails schedule) throws Exception {
        if (isMspAllPossibleScheduleNames) {
            schNames = getPossibleScheduleNamesForMsp(schedule);
        }
        boolean isScheduleAvailable = false;
        // Comparator 8 receives the whole name array, and a single matching row is enough to
        // report the schedule as present.
        Criteria criteria = new Criteria(Column.getColumn("Schedule", "SCHEDULE_NAME"), schNames, 8);
        DataObject schObj = PersistenceHandler.getObjectsSkipMSPCriteria("Schedule", criteria);
        if (schObj.containsTable("Schedule")) {
            isScheduleAvailable = true;
        }
        return isScheduleAvailable;
    }
    /**
     * This method will append necessary mspOrgId to possible msp schedule names.
     * It will return possible msp schedule names(template and exact name) and
     * the original schedule names.
     *
     * @param schedule
     * @return
     */
    public static String[] getPossibleScheduleNamesForMsp(ScheduleListConstants.ScheduleListDetails schedule) {
        ScheduleListConstants.ScheduleDetails scheduleDetails = schedule.getScheduleDetails();
        String[] scheduleNames = scheduleDetails.scheduleNames;
        ArrayList<String> possibleMspAndNonMspExactNamedScheduleNames = new ArrayList<String>();
        // A null name array is returned as null without any expansion.
        if (scheduleNames != null) {
            String scheduleConstantName = schedule.name();
            boolean isTemplateClientSchedule = ScheduleListConstants.isTemplateClientSchedule(scheduleConstantName);
            String[] possibleMspOrgScheduleNames = isTemplateClientSchedule
                    ? ScheduleListConstants.getMspScheduleTemplateName(scheduleConstantName)
                    : scheduleDetails.scheduleNames;
            Long mspOrgId = MSPUtil.getMSPOrgId();
            // With MSP organization id 7, a plain name X yields X_7, and a template name has its
            // %%%ORGANIZATIONID&%%% placeholder replaced by 7; the plain names are appended
            // afterwards, giving for example [X_7, X].
            for (int i = 0; i < possibleMspOrgScheduleNames.length; i++) {
                if (isTemplateClientSchedule) {
                    possibleMspAndNonMspExactNamedScheduleNames.add(possibleMspOrgScheduleNames[i].replaceAll(
                            "%%%ORGANIZATIONID&%%%", Long.toString(mspOrgId)));
                } else {
                    possibleMspAndNonMspExactNamedScheduleNames.add(possibleMspOrgScheduleNames[i] + "_" + mspOrgId);
                }
            }
            ArrayList<String> scheduleNamesList = new ArrayList<String>(Arrays.asList(scheduleNames));
            possibleMspAndNonMspExactNamedScheduleNames.addAll(scheduleNamesList);
            scheduleNames = possibleMspAndNonMspExactNamedScheduleNames.toArray(new String[0]);
        }
        return scheduleNames;
    }

    /**
     * Builds the Schedule name criteria for an entry. Partial and regex formats match their
     * partial names with comparator 12, the exact-name format matches the MSP-expanded names with
     * comparator 0, and any other format or an empty name list gives null. Exact-name entries kept
     * per organization also match every client organization's names.
     */
    public static Criteria getScheduleCriteriaBasedOnScheduleFormat(ScheduleListConstants.ScheduleListDetails schedule)
    {
        ScheduleListConstants.ScheduleDetails scheduleDetails = schedule.getScheduleDetails();
        Integer queryConstant;
        String[] scheduleNames;
        switch (scheduleDetails.scheduleFormat) { 
        case PARTIAL_NAMED_SCHEDULE:
        case REGEX_PATTERNED_SCHEDULE:
        {
        	queryConstant=12;
            scheduleNames=scheduleDetails.partialNames;
            break;
        }
        case EXACT_NAME_AS_SCHEDULE:
        {
        		queryConstant=0;
        		scheduleNames=getPossibleScheduleNamesForMsp(schedule);
        		break;
        }
        default:
        {
            queryConstant=null;
            scheduleNames=null;
        }
        }
        if(queryConstant!=null && scheduleNames!=null && scheduleNames.length!=0 )
        {
            Criteria criteria = constructCriteria(scheduleNames,queryConstant);
            if (criteria == null) {
                return null;
            }
            if (scheduleDetails.isExactNameSchedule() && schedule.isIndividualForAllOrgs()) {
                Criteria clientOrgScheduleCriteria = getExactNameScheduleMspCriteria(schedule);
                criteria = clientOrgScheduleCriteria != null ? criteria.or(clientOrgScheduleCriteria) : criteria;
            }
            return criteria;
        }
        return null;
    }
    
    /**
     * ORs one name criterion per entry with the same comparator, so ["A","B"] gives name A or name
     * B; null or empty input gives null.
     */
    public static Criteria constructCriteria(String[] scheduleNames,int queryConstant)
    {
        if(scheduleNames!=null && scheduleNames.length!=0)
        {
            Criteria criteria=new Criteria(new Column("Schedule","SCHEDULE_NAME"),scheduleNames[0],queryConstant);
            for(int i=1;i<scheduleNames.length;i++)
            {
                criteria=criteria.or(new Criteria(new Column("Schedule","SCHEDULE_NAME"),scheduleNames[i],queryConstant));
            }
            return criteria;
        }
        return null;
    }
    
    /**
     * For an exact-name entry kept per organization, builds one criterion per base name that
     * matches that name in every client organization, and ORs them together; any other entry gives
     * null.
     */
    public static Criteria getExactNameScheduleMspCriteria(ScheduleListConstants.ScheduleListDetails schedule) {
        Criteria criteria = null;
        String scheduleConstantName = schedule.name();
        ScheduleListConstants.ScheduleDetails scheduleDetails = schedule.getScheduleDetails();
        ArrayList<String[]> orgBasedScheduleNames = new ArrayList<String[]>();
        if (schedule.isIndividualForAllOrgs() && scheduleDetails.isExactNameSchedule()) {
            ArrayList<Long> orgIds = OrganizationUtil.getOrganizationIdList();
            Long mspOrgId = MSPUtil.getMSPOrgId();
            // The Long argument selects ArrayList.remove(Object), so the MSP organization is
            // removed by value, not by index.
            orgIds.remove(mspOrgId);
            int countOfClientOrgs = orgIds.size();
            boolean isTemplateClientSchedule = ScheduleListConstants.isTemplateClientSchedule(scheduleConstantName);
            String[] scheduleNames = isTemplateClientSchedule
                    ? ScheduleListConstants.getMspScheduleTemplateName(scheduleConstantName)
                    : scheduleDetails.scheduleNames;
            if (scheduleNames == null || scheduleNames.length == 0) {
                return null;
            }
            // With client organizations 3 and 4, base name X gives [X_3, X_4], or for a template
            // the placeholder replaced by 3 and by 4.
            for (int i = 0; i < scheduleNames.length; i++) {
                String[] ScheduleNamesWithOrgId = new String[countOfClientOrgs];
                if (isTemplateClientSchedule) {
                    for (int j = 0; j < countOfClientOrgs; j++) {
                        ScheduleNamesWithOrgId[j] = scheduleNames[i].replaceAll("%%%ORGANIZATIONID&%%%",
                                Long.toString(orgIds.get(j)));
                    }
                } else {
                    for (int k = 0; k < countOfClientOrgs; k++) {
                        ScheduleNamesWithOrgId[k] = scheduleNames[i] + "_" + String.valueOf(orgIds.get(k));
                    }
                }
                orgBasedScheduleNames.add(ScheduleNamesWithOrgId);
            }
            if (orgBasedScheduleNames.size() != 0) {
                criteria = new Criteria(new Column("Schedule", "SCHEDULE_NAME"), orgBasedScheduleNames.get(0),
                        8);
                for (int i = 1; i < orgBasedScheduleNames.size(); i++) {
                    criteria = criteria.or(new Criteria(new Column("Schedule", "SCHEDULE_NAME"),
                            orgBasedScheduleNames.get(i), 8));
                }
            }
        }
        return criteria;
    }

    /**
     * Runs the prepared query and changes the admin status of each matched schedule, auditing each
     * change under its display name. The returned list holds every matched schedule id, including
     * those left alone. On disable, a schedule already at status 4 is not touched, but its id
     * still lets a user's DISABLED_BY 1 become 3. On enable, a DISABLED_BY 3 schedule stays off
     * while its id lets its row return to 1.
     */
    public static ArrayList<Long> enableOrDisableSystemDisabledSchedules(ScheduleListConstants.ScheduleListDetails schedule,
            SelectQuery selectQuery, boolean isEnable) throws Exception {
        ArrayList<Long> scheduleIds = new ArrayList<Long>();
        ScheduleListConstants.ScheduleDetails scheduleListDetails = schedule.getScheduleDetails();
        boolean isRegexTypeNamedSchedule = scheduleListDetails.isRegexTypeSchedule();
        Pattern schedulePattern = isRegexTypeNamedSchedule ? scheduleListDetails.schedulePattern : null;
        ScheduleUtil scheduleUtil = new ScheduleUtil();
        String auditOperation = isEnable ? AuditConstants.scheduleEnabled : AuditConstants.scheduleDisabled;
        String auditReason = isEnable
                ? I18NUtil.getMsg("java.Schedule.has.been.Enabled.due.to.license.upgradation")
                : I18NUtil.getMsg("java.Schedule.has.been.Disabled.due.to.license.downgradation");
        DataObject dataObj = PersistenceHandler.persistence.get(selectQuery);
        if (dataObj.containsTable("Schedule")) {
            Iterator<Row> schduleTableIterator = dataObj.getRows("Schedule");
            while (schduleTableIterator.hasNext()) {
                Row scheduleRow = schduleTableIterator.next();
                String scheduleName = (String) scheduleRow.get("SCHEDULE_NAME");
                // Schedules without a Task_Input row are neither changed nor returned.
                Row taskInputRow = dataObj.getFirstRow("Task_Input", scheduleRow);
                if (taskInputRow != null) {
                    Long schId = (Long) taskInputRow.get("SCHEDULE_ID");
                    Long taskId = (Long) taskInputRow.get("TASK_ID");
                    Long instanceId = (Long) taskInputRow.get("INSTANCE_ID");
                    Integer currentStatus = ((Integer) taskInputRow.get("ADMIN_STATUS"));
                    boolean isContinue = false;
                    if (isEnable) {
                        Row schPropRow = dataObj.getRow("Ptrx_ScheduleProperties", scheduleRow);
                        if (schPropRow != null) {
                            Long disabledBy = (Long) schPropRow.get("DISABLED_BY");
                            if (disabledBy != null
                                    && (disabledBy.equals(USER_DISABLED_SCHEDULES)
                                            || disabledBy.equals(SYSTEM_DISABLED_OVER_USER_DISABLED_SCHEDULES))) {
                                isContinue = true;
                            }
                        }
                    } else {
                        if ((currentStatus != null)
                                && new Integer(4).equals(currentStatus)) {
                            // no need to disable this schedule as it is already
                            // disabled.
                            isContinue = true;
                        }
                    }
                    // For regex entries the name must contain a match of the pattern, since find()
                    // searches anywhere in it; names without a match are skipped and not returned.
                    if (isRegexTypeNamedSchedule) {
                        Matcher matcher = schedulePattern.matcher(scheduleName);
                        if (matcher.find()) {
                            scheduleIds.add(schId);
                            if (isContinue) {
                                continue;
                            }
                            scheduleUtil.enableOrDisableSchedule(schId, taskId, isEnable);
                            // Audit failures are logged and do not stop the loop over the
                            // remaining schedules.
                            try {
                                if (ViewScheduleDetails.isDisplayNameInstPresent(instanceId)) {
                                    String scheduleDisplayName = ViewScheduleDetails
                                            .getResAuditSchDisplayName(instanceId);
                                    PersistenceHandler.resourceAudit(scheduleDisplayName, "System", "N/A", "localhost",
                                            auditOperation, auditReason);
                                } else {
                                    String mes = "no display name found for sch instance id : " + instanceId
                                            + ", scheduleId : " + schId;
                                    log.log(Level.INFO, mes);
                                }
                            } catch (Exception exception) {
                                log.log(Level.SEVERE, "Exception while getting scheduleDisplayName and audit");
                            }
                        }
                    } else {
                        scheduleIds.add(schId);
                        if (isContinue) {
                            continue;
                        }
                        scheduleUtil.enableOrDisableSchedule(schId, taskId, isEnable);
                        try {
                            if (ViewScheduleDetails.isDisplayNameInstPresent(instanceId)) {
                                String scheduleDisplayName = ViewScheduleDetails.getResAuditSchDisplayName(instanceId);
                                PersistenceHandler.resourceAudit(scheduleDisplayName, "System", "N/A", "localhost",
                                        auditOperation, auditReason);
                            } else {
                                String mes = "no display name found for sch instance id : " + instanceId
                                        + ", scheduleId : " + schId;
                                log.log(Level.INFO, mes);
                            }
                        } catch (Exception exception) {
                            log.log(Level.SEVERE, "Exception while getting scheduleDisplayName and audit");
                        }
                    }
                }
            }
        }
        return scheduleIds;
    }

    /**
     * Enables with admin status 3 and disables with 4, addressing the schedule by its schedule id.
     */
    public void enableOrDisableSchedule(Long schId, Long taskId, boolean isEnable)
            throws Exception {
        int adminStatus = isEnable ? 3 : 4;
        PasstrixAPIFactory.getSchedulerAPI().updateAdminStatus(schId, null, adminStatus, null);
    }

    /**
     * Runs after enabling. Rows the system alone had disabled (2) are deleted, and rows where a
     * system disable sat over a user disable (3) go back to 1, so those schedules stay marked as
     * user-disabled. Null or empty input does nothing.
     */
    public static void deleteOrUpdateScheduleEntriesFromSchedulePropTable(ArrayList<Long> enabledScheduleIds) throws Exception {
        if(enabledScheduleIds!=null && !enabledScheduleIds.isEmpty()) {
            Criteria criteriaForEnabledSchedules = new Criteria(
                    Column.getColumn("Ptrx_ScheduleProperties", "SCHEDULE_ID"), enabledScheduleIds.toArray(),
                    8);
            
            Criteria systemDisabledSchedules = new Criteria(
                    Column.getColumn("Ptrx_ScheduleProperties", "DISABLED_BY"), SYSTEM_DISABLED_SCHEDULES,
                    0);
            
            Criteria deletingSystemDisabledEntries = criteriaForEnabledSchedules.and(systemDisabledSchedules);
            
            DeleteQuery deleteDisabledScheduleQuery = new DeleteQueryImpl("Ptrx_ScheduleProperties");
            deleteDisabledScheduleQuery.setCriteria(deletingSystemDisabledEntries);
            PersistenceHandler.persistence.delete(deleteDisabledScheduleQuery);
            
            Criteria userDisabledSchDisabledBySystemSchedules = new Criteria(
                    Column.getColumn("Ptrx_ScheduleProperties", "DISABLED_BY"),
                    SYSTEM_DISABLED_OVER_USER_DISABLED_SCHEDULES, 0);
            
            Criteria overallCriteria = criteriaForEnabledSchedules.and(userDisabledSchDisabledBySystemSchedules);
            
            UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_ScheduleProperties");
            updateQuery.setCriteria(overallCriteria);
            updateQuery.setUpdateColumn("DISABLED_BY", USER_DISABLED_SCHEDULES);
            PersistenceHandler.persistence.update(updateQuery);
        }
    }

    /**
     * Runs after disabling. Existing user-disabled rows (1) become 3, and each id that still has
     * no property row gets a new row with 2 and its instance id. Null or empty input does nothing.
     */
    public static void addOrUpdateScheduleEntriesInScheduleProfTable(ArrayList<Long> disabledScheduleIds) throws Exception {
        if (disabledScheduleIds != null && !disabledScheduleIds.isEmpty()) {
            // The set also drops duplicate ids, so no schedule gets two new rows.
            HashSet<Long> disabledScheduleIdsSet = new HashSet<Long>(disabledScheduleIds);
            
            Criteria criteriaForEnabledSchedules = new Criteria(
                    Column.getColumn("Ptrx_ScheduleProperties", "SCHEDULE_ID"), disabledScheduleIds.toArray(),
                    8);
            
            Criteria userDisabledSchedules = new Criteria(
                    Column.getColumn("Ptrx_ScheduleProperties", "DISABLED_BY"), USER_DISABLED_SCHEDULES,
                    0);
            
            Criteria overallUpadteCriteria = criteriaForEnabledSchedules.and(userDisabledSchedules);
            
            UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_ScheduleProperties");
            updateQuery.setCriteria(overallUpadteCriteria);
            updateQuery.setUpdateColumn("DISABLED_BY", SYSTEM_DISABLED_OVER_USER_DISABLED_SCHEDULES);
            PersistenceHandler.persistence.update(updateQuery);
            
            // This read runs after the update and is not filtered by DISABLED_BY, so an id with a
            // row of any value is removed from the set and gets no second row.
            DataObject dataObjectForAddingEntries = PersistenceHandler.getObjects("Ptrx_ScheduleProperties",
                    criteriaForEnabledSchedules);
            if (dataObjectForAddingEntries.containsTable("Ptrx_ScheduleProperties")) {
                Iterator<Row> iterator = dataObjectForAddingEntries.getRows("Ptrx_ScheduleProperties");
                while (iterator.hasNext()) {
                    Row schPropRow = iterator.next();
                    Long scheduleId = (Long) schPropRow.get("SCHEDULE_ID");
                    if (scheduleId != null && disabledScheduleIdsSet.contains(scheduleId)) {
                        disabledScheduleIdsSet.remove(scheduleId);
                    }
                }
            }
            dataObjectForAddingEntries = new WritableDataObject();
            for (Long scheduleId : disabledScheduleIdsSet) {
                Row row = new Row("Ptrx_ScheduleProperties");
                row.set("SCHEDULE_ID", scheduleId);
                row.set("DISABLED_BY", SYSTEM_DISABLED_SCHEDULES);
                row.set("INSTANCE_ID",PasstrixAPIFactory.getSchedulerAPI().getInstanceIdByScheduleId(scheduleId));
                dataObjectForAddingEntries.addRow(row);
            }
            PersistenceHandler.update(dataObjectForAddingEntries);
        }
    }

    /**
     * Creates the schedule only when no schedule of that name exists. It sets the name and
     * workflow on the given context and stores the entry's display name and type id for the new
     * instance; an existing name makes the call do nothing.
     */
    public static void createSchedule(String scheduleName, ScheduleContext scheduleContext, ScheduleListConstants.ScheduleListDetails schedule)
            throws Exception {
        int scheduleTypeId = schedule.getScheduleTypeId();
        String workFlowName = schedule.getWorkFlowName();
        String displayName = ScheduleListConstants.getDisplayNameForSchedule(schedule.name());
        if (!ScheduleUtil.isScheduleNameAvailable(scheduleName)) {
            ScheduleUtil schUtilCli = new ScheduleUtil();
            scheduleContext.setScheduleName(scheduleName);
            scheduleContext.setWorkFlowName(workFlowName);
            schUtilCli.setScheduleContext(scheduleContext);
            Long instanceId = PasstrixAPIFactory.getSchedulerAPI().createSchedule(scheduleContext);
            ViewScheduleDetails.addScheduleDisplayName(instanceId, displayName, scheduleTypeId, true);
        }
    }

    /**
     * Deletes every property row of the schedule id, whatever its DISABLED_BY value.
     */
    public static void deleteUserDisabledScheduleInScheduleProTable(Long scheduleId) throws DataAccessException {
            Criteria criteria = new Criteria(Column.getColumn("Ptrx_ScheduleProperties", "SCHEDULE_ID"), scheduleId, 0);
            DeleteQueryImpl deleteQuery = new DeleteQueryImpl("Ptrx_ScheduleProperties");
            deleteQuery.setCriteria(criteria);
            PersistenceHandler.persistence.delete(deleteQuery);
    }

    /**
     * Marks the schedule as user-disabled: an existing row, system-disabled or not, is set to 1,
     * and a missing one is created together with its instance id.
     */
    public static void addOrUpdateUserDisabledScheduleToSchedulePropTable(Long schId) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("Ptrx_ScheduleProperties", "SCHEDULE_ID"), schId,0);
        DataObject dataObject = PersistenceHandler.getObjects("Ptrx_ScheduleProperties", criteria);
        if (dataObject.containsTable("Ptrx_ScheduleProperties")) {
            Row row = dataObject.getFirstRow("Ptrx_ScheduleProperties");
            row.set("DISABLED_BY", USER_DISABLED_SCHEDULES);
            dataObject.updateRow(row);
        } else {
            Row newRow = new Row("Ptrx_ScheduleProperties");
            newRow.set("SCHEDULE_ID", schId);
            newRow.set("DISABLED_BY", USER_DISABLED_SCHEDULES);
            newRow.set("INSTANCE_ID",PasstrixAPIFactory.getSchedulerAPI().getInstanceIdByScheduleId(schId));
            dataObject.addRow(newRow);
        }
        PersistenceHandler.persistence.update(dataObject);
    }
}
