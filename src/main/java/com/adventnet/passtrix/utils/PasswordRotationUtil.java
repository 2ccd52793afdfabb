package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.dto.BatchFallbackRunner;
import com.adventnet.passtrix.fw.thread.daemon.impl.reset.fallback.ScheduleResetFallbackHandler;
import com.adventnet.passtrix.tasks.PasswordRotationDetails;
import com.adventnet.passtrix.tasks.ResGrpDemandCheckTask;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import com.adventnet.passtrix.AjaxTreeUtils;
import com.adventnet.passtrix.PMPUtils;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import java.util.Enumeration;
import java.util.Iterator;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.ChangePassword;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PasswordHandler;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.fw.thread.daemon.impl.reset.ScheduledDynamicGroupResetDaemon;
import com.adventnet.passtrix.fw.thread.daemon.impl.reset.fallback.PasswordResetFallbackDaemon;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import com.adventnet.passtrix.dto.SckTaskAccountResetData;
import com.adventnet.passtrix.fw.thread.daemon.impl.reset.ScheduledPasswordResetDaemon;
import java.text.DateFormat;
import java.util.HashMap;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.NestedGroupUtils;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.runnable.PasswordRotationJob;
import com.adventnet.persistence.DataAccessException;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.Threads.PMPRunnablePriority;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import org.apache.commons.collections.MultiMap;
import com.adventnet.ds.query.Operation;
import com.adventnet.passtrix.PersistenceUtil;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.passtrix.resourcegroup.ResourceGroupUtil;
import com.adventnet.passtrix.schedule.ScheduleUtiles;
import java.sql.Types;

/**
 * Helpers that read, store, update and delete the retry bookkeeping used when
 * password rotation and password reset tasks are retried.
 */

/**
 * Retry bookkeeping for password rotation runs. It covers ScheduledTask_Retry,
 * PTRX_SCHEDULEDTASKRETRY, Ptrx_PasswordResetRetryDetails and Ptrx_ResGrpPasswordRotation_Failure.
 */

// Schedule and password-rotation helpers: checking whether a rotation schedule exists,
// describing its next and current run times, storing its settings from a request, and
// fetching the resources of a resource group.
public class PasswordRotationUtil {
    //constants
    public static final int MAX_RETRY_COUNT = 5;

    public static final int MAX_RETRY_PERIOD = 24;
    
    /**
     * addNotificationDetails always returns this value, and addScheduleDetails stores it in both
     * NBTEMPLATEID and NATEMPLATEID of the schedule row, whatever the request contained.
     */
    private static final long USEGENERATEDPASSWORD = 2; 
    
    /**
     * addScheduleDetails forces this PWDTOUSE mode when the request's pviewstatus is "true". In
     * mode 3, resetPasswordForAccounts applies the given password and also marks it as viewable on
     * the rotation details.
     */
    private static final long USERGENERATEDPASSWORD1 = 3;

    /**
     * Holds the value of PWDTOUSE mode 4. In that mode the resets generate one password from the
     * group policy and give it to every account of the run, and retries reuse the stored encrypted
     * copy.
     */
    private static final long ROTATEPASSWORD = 4;
    
    //variables
    public static String[] months={AuditConstants.january, AuditConstants.february, AuditConstants.march, AuditConstants.april, AuditConstants.may, AuditConstants.june, AuditConstants.july , AuditConstants.august , AuditConstants.september , AuditConstants.october , AuditConstants.november , AuditConstants.december};
    private static Logger log = Logger.getLogger(PasswordRotationUtil.class.getName());
    /**
     * Set by callers to "TRUE" on the current thread to switch sendMailNotification into one-click
     * recipient mode.
     */
    public static ThreadLocal userSharedPassReset = new ThreadLocal();

    /**
     * Pending state of a Ptrx_PasswordResetRetryDetails row.
     * storePeriodicPasswordResetRetryDetails and setTriggerStatusYetToTrigger write this value as
     * a literal 0, and getPeriodicPasswordResetRetryDetails looks for it first.
     */
    public static final int TRIGGER_STATUS_YET_TO_TRIGGER = 0;

    /**
     * Triggered state, written as a literal 1 by updateScheduleTriggeredStatus. The fallback
     * lookup in getPeriodicPasswordResetRetryDetails accepts only rows in this state that are also
     * flagged as retry schedules and as already triggered.
     */
    public static final int TRIGGER_STATUS_TRIGGERED = 1;
    
    //methods
    public static boolean isScheduleAvailable(Long groupId) throws Exception{
	// Builds the group's default rotation schedule name. For group 12 this gives
	// "Group_12_Schedule_Rotation", the same name that isNextScheduleAvailable and
	// getNextScheduleTime construct.
	return PasswordRotationUtil.isScheduleAvailable(groupId, "Group_" + groupId + "_Schedule_Rotation") ;
    }

    /**
     * Only schName reaches the scheduler, so a caller of this overload must pass the complete
     * schedule name. The extra arguments 0 and false go to the scheduler API unchanged.
     */
    public static boolean isScheduleAvailable(Long groupId, String schName) throws Exception{
	boolean scheduleAvailable = false;
	scheduleAvailable = PasstrixAPIFactory.getSchedulerAPI().isScheduleAvailableInSchedule(schName, 0, false);
	return scheduleAvailable;
    }

    public static boolean isNextScheduleAvailable(Long groupId) throws Exception{
	// A null name makes the two-argument overload fall back to
	// "Group_<groupId>_Schedule_Rotation".
	return PasswordRotationUtil.isNextScheduleAvailable(groupId, null);
    }

    /**
     * Asks about the schedule's task input through isScheduleAvailableInTaskInput, where
     * isScheduleAvailable asks about the schedule itself. getCurrentScheduleStatus uses this check
     * as its gate.
     */
    public static boolean isNextScheduleAvailable(Long groupId, String schName) throws Exception{
	boolean scheduleAvailable = false;
	if(schName == null)
	    schName = "Group_" + groupId + "_Schedule_Rotation" ;
	scheduleAvailable = PasstrixAPIFactory.getSchedulerAPI().isScheduleAvailableInTaskInput(schName);
	return scheduleAvailable;
    }

    public static String getCurrentScheduleTimeHTML(Long groupId) throws Exception{
	// Passes a null name, so the overload below uses the group's rotation schedule.
	return PasswordRotationUtil.getCurrentScheduleTimeHTML(groupId, null);
    }

    /**
     * Returns the localized "current schedule" sentence for the named schedule. When the scheduler
     * has no time for that name, it returns an HTML red_link snippet with the "no schedule
     * configured" text instead.
     */
    public static String getCurrentScheduleTimeHTML(Long groupId, String schName) throws Exception{
        String currentSchTime = "<font class=\"red_link\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.No_schedule_configured_for_this")+"</font>";
        if(schName == null)
            schName = "Group_" + groupId + "_Schedule_Rotation" ;
        // Asks for the time by schedule name. A null Timestamp is what leaves the HTML default in
        // place.
        Timestamp temp = PasstrixAPIFactory.getSchedulerAPI().getScheduleTimeByScheduleName(schName);
        if(temp!=null){
	    // This raw Date text is a placeholder and is always replaced by the localized message at
	    // the end of this block.
	    currentSchTime = new Date(temp.getTime()).toString();
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(temp.getTime()));
            int hrs1=cal.get(Calendar.HOUR_OF_DAY);
	    int mins=cal.get(Calendar.MINUTE);
	    int day=cal.get(Calendar.DATE);
            int month = cal.get(Calendar.MONTH);
            int year = cal.get(Calendar.YEAR);
	    String hrsStr="";
	    // Hours, minutes and day are padded to two digits. A schedule at 7:05 on the 3rd gives
	    // "07", "05" and "03", while 14:30 on the 21st gives "14", "30" and "21".
	    if(hrs1<= 9)
		hrsStr="0"+hrs1;
	    else
		hrsStr= ""+hrs1;
	    String minStr = "";
	    if(mins<=9)
		minStr = "0"+mins;
	    else
		minStr= ""+mins;
	    String dayStr = "";
            if(day<=9)
		dayStr = "0"+day;
	    else
	    	dayStr= ""+day;
            String yearStr = ""+year;
            // Calendar months are 0-based, so month indexes PMPNotificationUtils.months directly:
            // January is 0 and December is 11. The month key is translated before it is passed as
            // the first message argument, followed by day, year, hour and minute.
            currentSchTime = I18NUserUtil.getMsg("java.reports.PMPNotificationUtils.current_schedule_time", I18NUtil.getMsg(PMPNotificationUtils.months[month]), dayStr, yearStr, hrsStr, minStr);
        }
        return currentSchTime;
    }

    /**
     * Gives the run after the next scheduled one, as text. It reads the stored SCHEDULETYPE of the
     * group and the scheduler's current time for "Group_<id>_Schedule_Rotation". Only "Hourly" and
     * "Monthly" produce a date; "Once" or any other type leaves the "no schedule" message.
     */
    public static String getNextScheduleTime(Long groupId) throws Exception{
        String message = I18NUserUtil.getMsg("java.PasswordRotationUtil.No_schedule_available_for_this_0");
        String schName = "Group_" + groupId + "_Schedule_Rotation";
    	// A group without a Ptrx_ResGrpPasswordRotation row keeps the default message, and the
    	// scheduler is not asked at all.
    	DataObject rotationDO = PersistenceHandler.getObjects("Ptrx_ResGrpPasswordRotation", "GROUPID", groupId);
    	String schType = "Once";
        if(rotationDO.containsTable("Ptrx_ResGrpPasswordRotation")){
    	    Row row = rotationDO.getFirstRow("Ptrx_ResGrpPasswordRotation");
    	    schType = (String)row.get("SCHEDULETYPE");
            // The schedule id is resolved from the name first, because both the time and the
            // calendar lookups are keyed by id.
            Long schId = PasstrixAPIFactory.getSchedulerAPI().getScheduleIDFromScheduleName(schName);
            Timestamp temp = PasstrixAPIFactory.getSchedulerAPI().getScheduleTimeBySchId(schId);
            if(temp!=null){
                JSONObject jsonObject = PasstrixAPIFactory.getSchedulerAPI().getCalendarbySchId(schId);
                // For "Hourly" the step is SKIPFREQUENCY + 1 days. A run on the 1st with
                // SKIPFREQUENCY 2 gives the 4th. Calendar.add rolls across month ends, so the 30th
                // of a 31-day month plus 3 days lands on the 2nd of the next month.
                if("Hourly".equals(schType) && "Success".equals(jsonObject.get("status"))){
                    Calendar cal=Calendar.getInstance();
                    // A missing SKIPFREQUENCY gives null here, and the unboxing in the next
                    // statement throws NullPointerException.
                    Integer skipFrequency = (Integer)jsonObject.get("SKIPFREQUENCY");
                    int days = skipFrequency+1;
                    cal.setTime(new Date(temp.getTime()));
                    cal.add(Calendar.DATE, days);

                    int hrs1=cal.get(Calendar.HOUR_OF_DAY);
                    int mins=cal.get(Calendar.MINUTE);
                    int day=cal.get(Calendar.DATE);
                    int month = cal.get(Calendar.MONTH);
                    int year = cal.get(Calendar.YEAR);
                    String hrsStr="";
                    if(hrs1<= 9)
                        hrsStr="0"+hrs1;
                    else
                        hrsStr= ""+hrs1;
                    String minStr = "";
                    if(mins<=9)
                        minStr = "0"+mins;
                    else
                        minStr= ""+mins;
                    String dayStr = "";
                    if(day<= 9)
                        dayStr = "0"+day;
                    else
                        dayStr= ""+day;
                    // The month name comes from the months array of AuditConstants entries without
                    // translation, unlike the I18N lookups in the other schedule-text methods. The
                    // result reads "<month> 04, <year> at 09:30 hours".
                    message= months[month]+" "+ dayStr +", "+year +" at " + hrsStr + ":" + minStr + " hours";
                }
                // "Monthly" does not look at the calendar status. Adding one month keeps the time
                // of day, and Calendar clamps the day, so a run on January 31 gives the last day
                // of February.
                if("Monthly".equals(schType)){
                    Calendar cal1 = Calendar.getInstance();
                    cal1.setTime(new Date(temp.getTime()));
                    cal1.add(Calendar.MONTH, 1);
                    int hrs1=cal1.get(Calendar.HOUR_OF_DAY);
                    int mins=cal1.get(Calendar.MINUTE);
                    int day=cal1.get(Calendar.DATE);
                    int month = cal1.get(Calendar.MONTH);
                    int year = cal1.get(Calendar.YEAR);
                    
                    String hrsStr="";
                    if(hrs1<= 9)
                        hrsStr="0"+hrs1;
                    else
                        hrsStr= ""+hrs1;
                    String minStr = "";
                    if(mins<=9)
                        minStr = "0"+mins;
                    else
                        minStr= ""+mins;
                    String dayStr = "";
                    if(day<= 9)
                        dayStr = "0"+day;
                    else
                        dayStr= ""+day;
                    message= months[month]+" "+ dayStr +", "+year  +" at " + hrsStr + ":" + minStr + " hours";
                }
            }
    	}
        return message;
    }

    public static String getCurrentScheduleStatus(Long groupId) throws Exception{
        return PasswordRotationUtil.getCurrentScheduleStatus(groupId, false);
    }

    /**
     * Picks the rotation schedule name, or the notification schedule name when isPreNotify is
     * true, and describes it through getScheduleStatus. Groups without a rotation row, or without
     * task input for the rotation schedule, get the "no schedule" text.
     */
    public static String getCurrentScheduleStatus(Long groupId, boolean isPreNotify) throws Exception{
	String message = I18NUserUtil.getMsg("java.PasswordRotationUtil.No_schedule_available_for_this_0");
	// Availability is always checked on the rotation schedule name, even when isPreNotify makes
	// the text describe the notification schedule.
	if(isNextScheduleAvailable(groupId)){
                String schName = "";
                if(!isPreNotify){
		    schName = "Group_" + groupId + "_Schedule_Rotation";
                } else  {
		    schName = "Group_" + groupId + "_Schedule_Notification";
                }    
                DataObject rotationDO = PersistenceHandler.getObjects("Ptrx_ResGrpPasswordRotation", "GROUPID", groupId);
                String schType = "Once";
                if(rotationDO.containsTable("Ptrx_ResGrpPasswordRotation")){
                    Row row = rotationDO.getFirstRow("Ptrx_ResGrpPasswordRotation");
                    // The type stored with the rotation settings decides which sentence
                    // getScheduleStatus builds for either schedule.
                    schType = (String)row.get("SCHEDULETYPE");
                    message = PasswordRotationUtil.getScheduleStatus(schName, schType);
                }
            }
        return message;
    }

    /**
     * Turns a schedule into a localized sentence. "Hourly" gives the day interval and time of day,
     * "Monthly" the ordinal day and time, and "Once" the full date. For "Hourly" and "Monthly", a
     * calendar status other than "Success" keeps the "no schedule" text, and so does any unknown
     * type.
     */
    public static String getScheduleStatus(String scheduleName, String scheduleType) throws Exception{
        String message = I18NUserUtil.getMsg("java.PasswordRotationUtil.No_schedule_available_for_this_0");
        // The id is needed only for the calendar JSON, which is fetched once the scheduled time is
        // known to exist.
        Long scheduleID = PasstrixAPIFactory.getSchedulerAPI().getScheduleIDFromScheduleName(scheduleName);
        Timestamp temp = PasstrixAPIFactory.getSchedulerAPI().getScheduleTimeByScheduleName(scheduleName);
        if(temp!=null){
           JSONObject jsonObject = PasstrixAPIFactory.getSchedulerAPI().getCalendarbySchId(scheduleID);
           if("Hourly".equals(scheduleType) && "Success".equals(jsonObject.get("status"))){
                Calendar cal=Calendar.getInstance();
                cal.setTime(new Date(temp.getTime()));
                Integer skipFrequency = (Integer)jsonObject.get("SKIPFREQUENCY");
                // The interval shown is SKIPFREQUENCY + 1, so 0 means every day and 6 means every
                // 7 days. The time of day comes from the scheduled timestamp itself.
                int days = skipFrequency+1;
                int hrs = cal.get(Calendar.HOUR_OF_DAY);
                int mins = cal.get(Calendar.MINUTE);

                String hrsStr = "";
                if(hrs <= 9)
                hrsStr = "0" + hrs;
                else
                hrsStr =  "" + hrs;

                String minStr = "";
		if(mins <= 9)
		    minStr = "0" + mins;
		else
		    minStr =  "" + mins;
                message = I18NUserUtil.getMsg("java.PasswordRotationUtil.Configured_to_run_every",days,hrsStr,minStr);
	    }
            if("Monthly".equals(scheduleType) && "Success".equals(jsonObject.get("status"))){
                // The day of month comes from DAYOFMONTH in the calendar JSON, while hour and
                // minute come from the timestamp. A null DAYOFMONTH fails the unboxed comparisons
                // below.
                Integer dayOfMonth = (Integer)jsonObject.get("DAYOFMONTH");
                Calendar cal1=Calendar.getInstance();
                cal1.setTime(new Date(temp.getTime()));

                int hrs1=cal1.get(Calendar.HOUR_OF_DAY);
                String day = "";
                int mins1=cal1.get(Calendar.MINUTE);
                // English ordinal suffix for the day of the month
                if(dayOfMonth == 1 || dayOfMonth == 21 || dayOfMonth == 31)
                    day =  dayOfMonth + "st";
                else if(dayOfMonth == 2 || dayOfMonth == 22)
                    day =  dayOfMonth + "nd";
                else if(dayOfMonth == 3 || dayOfMonth == 23)
                    day =  dayOfMonth + "rd";
                else
                    day =  dayOfMonth + "th";

                String hrsStr = "";
                if(hrs1 <= 9)
                    hrsStr = "0" + hrs1;
                else
                    hrsStr =  "" + hrs1;

                String minStr = "";
                if(mins1 <= 9)
                    minStr = "0" + mins1;
                else
                    minStr =  "" + mins1;
                // The ordinal day is passed as text, for example "2nd", followed by the padded
                // hour and minute.
                message = I18NUserUtil.getMsg("java.PasswordRotationUtil.Configured_to_run_every_month",String.valueOf(day),hrsStr,minStr);
	    }
            // "Once" is not gated on the calendar status, since it needs only the timestamp.
            if("Once".equals(scheduleType)){
                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(new Date(temp.getTime()));
                int hrs1=cal1.get(Calendar.HOUR_OF_DAY);
                int mins=cal1.get(Calendar.MINUTE);
                int day=cal1.get(Calendar.DATE);
                int month = cal1.get(Calendar.MONTH);
                int year = cal1.get(Calendar.YEAR);
                String hrsStr="";
                if(hrs1<= 9)
                    hrsStr="0"+hrs1;
                else
                    hrsStr= ""+hrs1;
                String minStr = "";
                if(mins<=9)
                    minStr = "0"+mins;
                else
                    minStr= ""+mins;
                String dayStr = "";
                if(day<= 9)
                    dayStr = "0"+day;
                else
                    dayStr= ""+day;
                // The 0-based Calendar month indexes PMPNotificationUtils.months, and the key is
                // translated before it is placed between the day and the year.
                String mnth = I18NUserUtil.getMsg(PMPNotificationUtils.months[month]);
                message = I18NUserUtil.getMsg("java.PasswordRotationUtil.Configured_to_run_once_on",dayStr,new String(mnth),String.valueOf(year),hrsStr,minStr);
                
            }        
        }
	return message;
    }

    /**
     * Saves the rotation settings of a group from request parameters and replaces any existing
     * Ptrx_PwdRotSchedule row. The notification actions are written first, through
     * addNotificationDetails. GROUPID, day, hour and mins must be numeric; otherwise new Long
     * throws NumberFormatException after the notification actions have already been stored.
     */
    public static void addScheduleDetails(HttpServletRequest request) throws Exception{
	log.log(Level.INFO, "Going to add the schedule details");
	String groupId = request.getParameter("GROUPID");
        String isTemplate= request.getParameter("template_check");
        String pviewstatus= request.getParameter("pviewstatus");
        // The acting user is stored as USERID, and the scheduled resets later show this user as
        // the one who scheduled the task.
        Long userId =PersistenceHandler.getUserId(request);
	Long nbTemplateId = null;
	Long naTemplateId = null;
        // ISTEMPLATE is 0 when the template_check parameter is present and 1 when it is absent.
        Long isTemplateChk = new Long(0);
	String templateName = null;
        if(isTemplate != null)
           templateName = request.getParameter("template_name");
        else
           isTemplateChk = new Long(1);
        // Without template_check, or with it but no template_name, the stored name becomes
        // "TEMPLATE_1".
        if(templateName == null)
            templateName= "TEMPLATE_1";

        // Each call writes both the before- and the after-rotation notification actions of the
        // group and returns the fixed value 2.
        nbTemplateId = addNotificationDetails(request);
        naTemplateId = addNotificationDetails(request);

	String days = request.getParameter("day");
	String hours = request.getParameter("hour");
	String mins = request.getParameter("mins");
	String pwd_to_use = request.getParameter("passwd_to_use");
	Long pwdLong = null;
	// A passwd_to_use value becomes the PWDTOUSE mode, and pviewstatus "true" then overrides it
	// with 3. Without passwd_to_use the mode is 0 and pviewstatus is not consulted.
	if(pwd_to_use != null){
	    pwdLong = new Long(pwd_to_use);
	    if(pviewstatus!=null && pviewstatus.equals("true"))
	        pwdLong = new Long(USERGENERATEDPASSWORD1);
	}
	else{
	    pwdLong = new Long(0);
	}
	// A missing password is stored as the text "NA", encrypted like any other value.
	String password = request.getParameter("password");
        if(password == null )
            password = "NA";
	DataObject dataObj = PersistenceHandler.getObjects("Ptrx_PwdRotSchedule", "GROUPID", new Long(groupId));
	// Both branches build the same row. The else branch first deletes the existing first row from
	// the DataObject, so a single update leaves the group with one new row.
	if(!dataObj.containsTable("Ptrx_PwdRotSchedule")){
	    Row row = new Row("Ptrx_PwdRotSchedule");
            row.set("TEMPLATE_NAME",templateName);
            row.set("ISTEMPLATE",isTemplateChk);
            row.set("NBTEMPLATEID",nbTemplateId);
            row.set("NATEMPLATEID",naTemplateId);
	    row.set("GROUPID", new Long(groupId));
	    row.set("DAYS", new Long(days));
	    row.set("HOURS", new Long(hours));
	    row.set("MINS", new Long(mins));
	    row.set("PWDTOUSE", pwdLong);
	    // SCHPASSWORD is kept encrypted. The group resets decrypt it on every run, and for mode 4
	    // they overwrite it with the generated shared password.
	    row.set("SCHPASSWORD", PasstrixCryptoUtil.encrypt(password));
	    row.set("USERID",userId);
	    dataObj.addRow(row);
	    PersistenceHandler.update(dataObj);
	}
	else{
	    Row row = dataObj.getFirstRow("Ptrx_PwdRotSchedule");
	    dataObj.deleteRow(row);
	    row = new Row("Ptrx_PwdRotSchedule");
            row.set("TEMPLATE_NAME",templateName);
            row.set("ISTEMPLATE",isTemplateChk);
            row.set("NBTEMPLATEID",nbTemplateId);
            row.set("NATEMPLATEID",naTemplateId);
	    row.set("GROUPID", new Long(groupId));
	    row.set("DAYS", new Long(days));
	    row.set("HOURS", new Long(hours));
	    row.set("MINS", new Long(mins));
	    row.set("PWDTOUSE", pwdLong);
	    row.set("SCHPASSWORD", PasstrixCryptoUtil.encrypt(password));
	    row.set("USERID",userId);
	    dataObj.addRow(row);
	    PersistenceHandler.update(dataObj);
	}
    }

    /**
     * Reads the notification checkboxes into two property sets: one for BEFORE_PWD_ROTATION, using
     * mailid and the plain parameter names, and one for AFTER_PWD_ROTATION, using shamailid and
     * the "sha" names. Both are saved through PMPNotificationUtils.setNotifyAction. The return
     * value is always 2, whatever the request holds.
     */
    public static Long addNotificationDetails(HttpServletRequest request) throws Exception{
        // The client host is passed to both setNotifyAction calls at the end.
        String ipAddress=ClientUtil.getRemoteHost(request);
        Long ret=new Long(USEGENERATEDPASSWORD);

        String groupId = request.getParameter("GROUPID");
    	Properties actionprop = new Properties();
    	Properties actionprop3 = new Properties();

        String[] notifymailid=AuthorizationUtil.getParameterValues(request,"mailid");
        // PassAccTyp1Val and PassAccSet are always set, so every saved action has at least these
        // entries. The other keys appear only when their inputs match.
        actionprop.put("PassAccTyp1Val", "true");

        String str=request.getParameter("PassAccOwnTy2");
        // A checkbox counts only when its value is exactly "on". Other inputs count only when
        // their value equals a fixed word, such as "notifyuser" or "chaemailid".
        if(str!=null && str.equals("on"))
        {
          actionprop.put("PassAccTyp2Val", "true");
        }

        String isUserToBeNotified = request.getParameter("notifyuser");
        String isUserGrpTobeNotified = request.getParameter("notifyusergroup");

    	// Choosing either users or user groups also sets PassAccTyp3Val, so that key is present
    	// whenever at least one of the two is selected.
    	if("notifyuser".equals(isUserToBeNotified)) {
    		actionprop.put("PassUsrTyp1Val", "true");
    		actionprop.put("PassAccTyp3Val", "true");
    	   }
    	if("notifyusergroup".equals(isUserGrpTobeNotified)) {
    		actionprop.put("PassUsrTyp2Val", "true");
    		actionprop.put("PassAccTyp3Val", "true");
    	   }

    	str = request.getParameter("chaemailbutton");

    	if( str != null && str.equals("chaemailid") )
    	actionprop.put( "PassUsrTyp3Val" , "true" );

        actionprop.put("PassAccSet", "true");
        String[] notifyshamailid=AuthorizationUtil.getParameterValues(request,"shamailid");
    	// The after-rotation set mirrors the before-rotation one key for key, reading the
    	// "sha"-prefixed parameters.
    	actionprop3.put("PassAccSet", "true");
        actionprop3.put("PassAccTyp1Val", "true");

        str=request.getParameter("PassShaOwnTy2");

        if(str!=null && str.equals("on"))
        {
          actionprop3.put("PassAccTyp2Val", "true");
        }

        String isShaUserToBeNotified = request.getParameter("shanotifyuser");
        String isShaUserGrpTobeNotified = request.getParameter("shanotifyusergroup");

    	if("shanotifyuser".equals(isShaUserToBeNotified)) {
    		actionprop3.put("PassUsrTyp1Val", "true");
    		actionprop3.put("PassAccTyp3Val", "true");
    	   }
    	if("shanotifyusergroup".equals(isShaUserGrpTobeNotified)) {
    		actionprop3.put("PassUsrTyp2Val", "true");
    		actionprop3.put("PassAccTyp3Val", "true");
    	   }

    	str = request.getParameter("shaemailbutton");

    	if( str != null && str.equals("shaemailid") )
    	actionprop3.put( "PassUsrTyp3Val" , "true" );
        
        // The before-rotation action receives the mailid list and actionprop, and the
        // after-rotation action receives the shamailid list and actionprop3.
        PMPNotificationUtils.setNotifyAction(groupId,"BEFORE_PWD_ROTATION",notifymailid,actionprop,ipAddress);
        PMPNotificationUtils.setNotifyAction(groupId,"AFTER_PWD_ROTATION",notifyshamailid,actionprop3,ipAddress);    

        return ret;
    }

    public static void updateScheduleDetails(HttpServletRequest request) throws Exception{
	log.log(Level.FINEST, "Going to update the schedule details");
    }

    /**
     * Selects every column of Ptrx_Resource and Ptrx_ResourceGroupMembers joined on RESOURCEID,
     * limited to members of resGroupId. resetPasswordForGroup reads the Ptrx_Resource rows of the
     * result to build its reset batches.
     */
    public static DataObject getResourceDetails(Long resGroupId) throws Exception{
	log.log(Level.FINEST, "Going to get the resource details of the resource group ");
	SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_Resource"));
	Column col = new Column("Ptrx_Resource", "*");
	queryImpl.addSelectColumn(col);
	Column resGrpMembersCol = new Column("Ptrx_ResourceGroupMembers", "*");
	queryImpl.addSelectColumn(resGrpMembersCol);
	Join join = new Join("Ptrx_Resource", "Ptrx_ResourceGroupMembers", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, 2);
	queryImpl.addJoin(join);
	// Operator 0 is an equality test, so only rows whose membership GROUPID equals resGroupId are
	// returned.
	Criteria criteria = new Criteria(new Column("Ptrx_ResourceGroupMembers", "GROUPID"), resGroupId, 0);
	queryImpl.setCriteria(criteria);
	return PersistenceHandler.persistence.get(queryImpl);
    }

    /**
     * True when a sync row exists or the sync type matches a supported family. The substring
     * checks ignore case, while "ResetPlugin" and "CustomCli" must match exactly.
     */
    public static boolean isResourceSyncAvailable(Long resourceId) throws Exception {
        boolean isResourceSyncAvailable = false;
        String osType = PersistenceHandler.getOSType(resourceId);
        // The resource's OS type is first mapped to a sync type name, and the checks below work on
        // that name.
        String syncType = ResourceUtils.getSyncType(osType);
        Column col = new Column("Ptrx_ResourceSync", "RESOURCEID");
        Criteria crit = new Criteria(col, resourceId, 0);
        // The Ptrx_ResourceSync lookup always runs, and a row there makes the resource
        // sync-capable whatever its type.
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSync",crit);
        // Because these are substring tests after lowercasing, a type containing "windows" also
        // covers "windowsdomain", and a type such as "LinuxSSH" passes through "linux".
        if (dataObj.containsTable("Ptrx_ResourceSync") || syncType.toLowerCase().indexOf("esxi") != -1 
                || syncType.toLowerCase().indexOf("windows") != -1 
                || syncType.toLowerCase().indexOf("as400") != -1 
                || syncType.toLowerCase().indexOf("alom") != -1 
                || syncType.toLowerCase().indexOf("linux") != -1 
                || "ResetPlugin".equals(syncType) || "CustomCli".equals(syncType)) {
               isResourceSyncAvailable = true;
        }   
        return isResourceSyncAvailable;
    }

    public static boolean isWindowsDomain(Long resourceId) throws Exception {
        // Delegates to isSyncType, which for "windowsdomain" also needs a Ptrx_ResourceSync row.
        return isSyncType(resourceId, "windowsdomain");
    }

    public static boolean isWindows(Long resourceId) throws Exception {
        // Matches only the exact lowercase type "windows", so a "windowsdomain" resource is not
        // counted here.
        return isSyncType(resourceId, "windows");
    }
    
    /**
     * syncType1 must be lowercase, because only the stored type is lowercased before the exact
     * comparison. "windowsdomain" additionally needs a sync row, and any value other than the two
     * handled names always yields false.
     */
    public static boolean isSyncType(Long resourceId, String syncType1) throws Exception {
        boolean isWindowsDomain = false;
        String osType = PersistenceHandler.getOSType(resourceId);
        String syncType = ResourceUtils.getSyncType(osType);
        log.log(Level.FINEST, "OSType of the resource", osType);
        log.log(Level.FINEST, "Sync Type of the resource", syncType);
        Column col = new Column("Ptrx_ResourceSync", "RESOURCEID");
        Criteria crit = new Criteria(col, resourceId, 0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSync",crit);
        // The stored type is lowercased and compared for equality. A type "WindowsDomain" matches
        // "windowsdomain", but "windowsdomainx" does not.
        if (syncType1 != null && syncType.toLowerCase().equals(syncType1)) {
            if (syncType1.equals("windowsdomain") && dataObj.containsTable("Ptrx_ResourceSync")) {
                isWindowsDomain = true;
           } else if(syncType1.equals("windows"))
                isWindowsDomain = true;
        }
        
        return isWindowsDomain;
    }
    
    /**
     * Mails the rotation report (isPwdRotation true) or the pre-rotation alert to everyone set up
     * for the group, one mail per address. It first loads retry settings and the schedule time
     * into pwdRotDetails, stores the details in the instance's fallback job, and stamps end time
     * and time taken. It then resolves recipients, builds a single body with constructMailMessage
     * and sends that body with a greeting for each recipient.
     */
    public static void sendMailNotification(PasswordRotationDetails pwdRotDetails, Long groupId, boolean isPwdRotation) throws Exception{
        File passwordResetAuditZipFile = null;
        if(isPwdRotation){
            // The report attachment is generated only after a rotation. Pre-rotation mails never
            // carry a file.
            passwordResetAuditZipFile = ResGrpDemandCheckTask.generatePDFCSV(pwdRotDetails, groupId);
            // A returned zip path that is missing on disk is dropped, so the mails still go out
            // without an attachment instead of pointing at an absent file.
            if (passwordResetAuditZipFile != null && !passwordResetAuditZipFile.exists()) {
                log.log(Level.INFO, "Password reset audit zip file does not exist, mail will be sent without attachment: {0}", passwordResetAuditZipFile.getAbsolutePath());
                passwordResetAuditZipFile = null;
            }
        }
        
        // The retry count and period must be on the details before the body is built, because the
        // retry line and the next-retry row depend on them.
        fetchRetryConfigurations(pwdRotDetails);
        pwdRotDetails.getInstanceId();
        pwdRotDetails.getGroupId();
        // The current schedule time appears in the retry line of the report, so it is refreshed
        // here from the scheduler.
        pwdRotDetails.setCurrentScheduleTime(getCurrentScheduleTime(pwdRotDetails));
        
        // Only instance-bound runs have a fallback job. Its record under the related task audit id
        // is replaced with one carrying these updated details.
        if(pwdRotDetails.getInstanceId() != null){
            BatchFallbackRunner fallbackRunner = ScheduleResetFallbackHandler.getInstance(pwdRotDetails.getInstanceId()).getJobDetails(pwdRotDetails.getRelatedTaskAuditId());
            fallbackRunner.passwordRotationDetails = pwdRotDetails;
            ScheduleResetFallbackHandler
            .getInstance(pwdRotDetails.getInstanceId())
            .updatePwdJobDetails(pwdRotDetails.getRelatedTaskAuditId(), fallbackRunner);
        }
        Object isUserSharedPassReset = userSharedPassReset.get();
        // Only the exact string "TRUE" in the thread-local selects one-click user reset mode. Null
        // or any other value means normal group notification.
        boolean isOneClickUserPasswordsReset = (isUserSharedPassReset == null || !(isUserSharedPassReset.equals("TRUE")))?false:true;
        Date endTime = Calendar.getInstance().getTime();
        // The end time is set on every call. constructMailMessage shows it as the finish time and
        // adds the retry period to it for the next retry time.
        pwdRotDetails.setEndTime(endTime);
        Date startTime = pwdRotDetails.getStartTime();
        long milliSeconds = 0;
        long seconds = 0;
        long minutes = 0;
        long hours = 0;
        // Before rotation the elapsed time stays 0, so timeTaken reads "0 hours 0 minutes 0
        // seconds". During rotation startTime must already be set.
        if (isPwdRotation) {
            milliSeconds = endTime.getTime() - startTime.getTime();
        }
        // Integer division drops the milliseconds: 59999 ms gives 59 seconds.
        seconds = milliSeconds / 1000;
        // The checks are strictly greater than 60, so exactly 60 seconds or 60 minutes is not
        // carried over. Example: 3725000 ms is 3725 s, which gives 62 min 5 s and then "1 hours 2
        // minutes 5 seconds".
        if (seconds > 60) {
            minutes = seconds / 60;
            seconds = seconds % 60;
        }
        
        if (minutes > 60) {
            hours = minutes / 60;
            minutes = minutes % 60;
        }
        
        String timeTaken = hours + " hours " + minutes + " minutes " + seconds + " seconds";
        pwdRotDetails.setTimeTaken(timeTaken);
        // Criteria groups get different report sections, and one-click mode further down forces
        // this flag to true.
        boolean isCriteriaGroup = PersistenceHandler.isCriteriaGroup(groupId);
        String actionType = null;
        // The action type selects which stored notification setting supplies the recipients,
        // after-rotation for reports and before-rotation for alerts.
        if (isPwdRotation) {
            actionType = "AFTER_PWD_ROTATION";
        } else {
            actionType = "BEFORE_PWD_ROTATION";
        }
        ArrayList userMailId = new ArrayList();
        Set<Long> usersIdToNotify = new HashSet<Long>();

        if (!isOneClickUserPasswordsReset) {
            ArrayList resGrpId = new ArrayList();
            ArrayList notifiedResGrpId = new ArrayList();
            ArrayList resNotifyId = new ArrayList();
            ArrayList notifiedUserId = new ArrayList();
            ArrayList notifiedUserGrpId = new ArrayList();
            ArrayList notifyMailId = new ArrayList();
            boolean notifyUserTypeStat = false;
            boolean notifyUserGrpTypeStat = false;
            boolean notifyUserMailStat = false;
            boolean notifyUserOtherStat = false;
            boolean notifyUserOwnStat = false;

            resGrpId.add(groupId);
            if (resGrpId.isEmpty()) {
                return;
            } else {
                // The group id is mapped to its notified group ids and then to notification ids
                // for this action type. Each getNotifyUserStat call then tests one flag of that
                // setting.
                notifiedResGrpId = PMPNotificationUtils.getNotifiedResGrpId(resGrpId);
                resNotifyId = PMPNotificationUtils.getResNotifiedID(notifiedResGrpId, actionType);
                notifyUserTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "3");
                notifyUserGrpTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "4");
                notifyUserMailStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "5");
                notifyUserOtherStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "7");
                notifyUserOwnStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "2");

                // Explicit user ids and user-group ids are read only when their own flag and flag
                // "7" are both set.
                if (notifyUserTypeStat && notifyUserOtherStat) {
                    notifiedUserId = PMPNotificationUtils.getNotifiedUserId(resNotifyId);
                }
                ArrayList isnotifyAccessUsers = PMPNotificationUtils.isAccessUserNotified(resNotifyId);
                if (notifyUserGrpTypeStat && notifyUserOtherStat) {
                    notifiedUserGrpId = PMPNotificationUtils.getNotifiedUserGrpId(resNotifyId);
                }

                // User-group ids are appended to the user id list, so both kinds end up in the
                // same id set.
                if (notifiedUserGrpId.size() != 0) {
                    int j = 0;
                    for (j = 0; j < notifiedUserGrpId.size(); j++) {
                        notifiedUserId.add(notifiedUserGrpId.get(j));
                    }
                }
                usersIdToNotify.addAll(notifiedUserId);
                // When access users are notified, the set is replaced by the consolidated users
                // and then extended with super admins.
                if(isnotifyAccessUsers!=null && isnotifyAccessUsers.size()!=0){
                    usersIdToNotify = getConsolidatedUsers(usersIdToNotify, pwdRotDetails, groupId);
                    // Only this access-user path adds super admins. setMailIdsForNotification does
                    // not add them.
                    ArrayList superAdminUserIds = PMPNotificationUtils.getSuperAdminUserIds(true);
                    if(superAdminUserIds != null)
                        usersIdToNotify.addAll(superAdminUserIds);
                }
                // The set already ignores duplicates, so the owner is added at most once.
                if (notifyUserOwnStat) {
                    Long usrId = getOwnerForGroup(groupId);

                    if (!usersIdToNotify.contains(usrId)) {
                        usersIdToNotify.add(usrId);
                    }
                }
                if (notifyUserMailStat) {
                    // Direct mail addresses are read only when flag "5" is set. Otherwise the mail
                    // loop below has nothing to send.
                    notifyMailId = PMPNotificationUtils.getNotifyMailId(resNotifyId);
                }

                int k = 0;
                for (k = 0; k < notifyMailId.size(); k++) {
                    userMailId.add(notifyMailId.get(k));
                }

            }
        }
        // In one-click mode the recipients come from the rotation details rather than group
        // settings, and the message is always built in criteria-group form.
        if(isOneClickUserPasswordsReset){
            // Both sets come from pwdRotDetails. resetAllOwnedSharedPasswords fills them; a null
            // set here would make addAll throw NullPointerException.
            userMailId.addAll(pwdRotDetails.getUserMailIds());
            usersIdToNotify.addAll(pwdRotDetails.getUserIdsToNotify());
            isCriteriaGroup = true;
        }
        int l = 0;
        String emailAddress = "";
        String emailUserName = "";

        // One single-slot array is reused, so each sendMail call targets exactly one recipient.
        String[] toAddress = new String[1];
        // Alerts and reports use different subjects, and one-click mode uses the report subject
        // because it always comes with isPwdRotation true from its callers.
        String subject = I18NUserUtil.getMsg(
                "java.PasswordRotationUtil.Password_alert_from_Password_Manager");
        if (isPwdRotation) {
            subject = I18NUserUtil.getMsg("java.PasswordRotationUtil.Password_report_from_Password_Manager");
        }
        // The body is built once and shared. Only the greeting line differs per recipient.
        String mailmessage = constructMailMessage(pwdRotDetails, isCriteriaGroup,isPwdRotation,groupId);

        for (l = 0; l < userMailId.size(); l++) {
            emailAddress = (String) userMailId.get(l);
            // The stored user name for the address is used in the greeting when one exists.
            emailUserName = PMPNotificationUtils.getUserNameFromMailId(emailAddress);
            // With no stored user name, the greeting falls back to the part before "@". An address
            // without "@" keeps the null or empty name.
            if ((emailUserName == null) || ((emailUserName != null) && ("".equals(emailUserName)))) {
                if ((emailAddress != null) && (emailAddress.indexOf("@") != -1)) {
                    String[] val2 = emailAddress.split("@");
                    emailUserName = val2[0];
                }
            }
            // The greeting is an inline-styled span placed in front of the shared body, so only
            // this prefix changes from mail to mail.
            String messageWithFirstName = "<span style=\"padding-bottom:20px; font:Bold 12px  Open Sans;color:#000000; line-height:25px;\">"
                    + I18NUserUtil.getMsg("java.PasswordRotationUtil.Hi_emailUserName",
                       emailUserName)
                            + ",</span>" + mailmessage;
            toAddress[0] = emailAddress;
            // Null addresses and the "Not Applicable" placeholder are skipped, not mailed.
            if (emailAddress != null && !"Not Applicable".equals(emailAddress)){
                // The same attachment, or none, goes with every mail, and the body is sent as
                // UTF-8 HTML.
                ClientUtil.sendMail(toAddress, subject, messageWithFirstName, passwordResetAuditZipFile, "text/html;charset=UTF-8", true); //NO I18N
            }
        }
        // Addresses from the direct mail list and from user ids are not checked against each
        // other, so one address can receive two mails.
        for (Long userId : usersIdToNotify) {
            // For user ids the greeting uses the stored first name, and the address is looked up
            // from the same id.
            emailUserName = PMPNotificationUtils.getFirstNameFrmUsrId(userId);
            emailAddress = PMPNotificationUtils.getUsrMailIdFrmId(userId);

            String messageWithFirstName = "<span style=\"padding-bottom:20px; font:Bold 12px  Open Sans;color:#000000; line-height:25px;\">"
                    + I18NUserUtil.getMsg("java.PasswordRotationUtil.Hi_emailUserName",
                       emailUserName)
                            + ",</span>" + mailmessage;
            toAddress[0] = emailAddress;
            if (emailAddress != null && !"Not Applicable".equals(emailAddress)){
                ClientUtil.sendMail(toAddress, subject, messageWithFirstName, passwordResetAuditZipFile, "text/html;charset=UTF-8", true); //NO I18N
            }
        }
        
    }
    
    /**
     * Returns USERID from the first matching group row, with the MSP criteria skipped.
     */
    public static Long getOwnerForGroup(Long groupId) throws Exception{
        // MSP criteria are skipped, so the owner is found even outside the current org filter.
        DataObject dObj = PersistenceHandler.getObjectsSkipMSPCriteria("Ptrx_ResourceGroup","GROUPID",groupId);
        Long usrId = (Long) dObj.getFirstRow("Ptrx_ResourceGroup").get("USERID");
        return usrId;
    }


    /**
     * Builds the HTML body of the password rotation notification mail: the result
     * report after a rotation, or the list of passwords due before one.
     */
    private static String constructMailMessage(PasswordRotationDetails pwdRotDetails, boolean isCriteriaGroup, boolean isPwdRotation, Long groupId) throws Exception
    {
    // Reads the same thread-local as sendMailNotification, so both methods agree on one-click mode
    // within a call on the same thread.
    Object isUserSharedPassReset = userSharedPassReset.get(); 
    boolean isOneClickUserPasswordsReset = ((isUserSharedPassReset != null) && (isUserSharedPassReset.equals("TRUE")));	
	// The owner text has the form "audit name ( user name )" and appears in the title of one-click
	// mails and in the owner rows.
	String ownerName = PMPUtils.getUserAuditName( pwdRotDetails.getOwnerId() ) +" ( " + pwdRotDetails.getOwner() + " )";
    ArrayList notSupCriteriaResourceList = pwdRotDetails.getNotSupportedResources_CriteriaGroup();

	ArrayList changeResourceList = pwdRotDetails.getChangedResources();
	ArrayList notSupportedResourceList = pwdRotDetails.getNotSupportedAccounts();
	ArrayList failedResources    = pwdRotDetails.getFailedResources();
	String message = "";
	StringBuffer sb = new StringBuffer();
    // The property periodicpassword_ipaddress adds a DNS Name column to every account table when
    // it parses as true, ignoring case. A missing or empty value leaves the column out.
    String isAddIpAddress = PasstrixliteUtil.getSystemProperty("periodicpassword_ipaddress");
    boolean allowIpToAdd = false;
    String dnsName = "";
	if(isAddIpAddress !=null && !("".equals(isAddIpAddress)))
	{
		  allowIpToAdd = Boolean.parseBoolean(isAddIpAddress);
	}
	if( isPwdRotation ) {
		long postNotifyStartTime=System.currentTimeMillis();
		// Percentages are based on passed and failed accounts only. perFailed is rounded half-even
		// to two places and perSuccess is 100 minus it, so 1 failed of 8 gives 12.5 and 87.5. With
		// nothing attempted both stay 0.0.
		int pPassed = pwdRotDetails.getTotalPassedAccounts().size();
		int pFailed = pwdRotDetails.getTotalFailedAccounts().size();
		int totalAttempted = pPassed + pFailed;
		double perSuccess = 0;
		double perFailed = 0;
		String title = "";
		if(totalAttempted > 0){
			perFailed = pFailed * 100.0 / totalAttempted;
			perFailed = BigDecimal.valueOf(perFailed).setScale(2, RoundingMode.HALF_EVEN).doubleValue();
			perSuccess = 100-perFailed;
		}
		if(isOneClickUserPasswordsReset){
			title = I18NUserUtil.getMsg("jsp.admin.users.reset.mail.title", ownerName);
		}else{
			title = I18NUserUtil.getMsg("java.PasswordRotationUtil.Results_from_the_scheduled_password");
		}
		String nextSchMessage = "";
		String nextRetryAttemptTime = "";
		// One-click resets have no schedule, so the next schedule time and the next retry time
		// both read Not Applicable.
		if(isOneClickUserPasswordsReset){
			nextSchMessage = I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable");
			nextRetryAttemptTime = I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable");
		}else{
			nextSchMessage = getNextScheduleExecTime(pwdRotDetails.getNextScheduleExecTime());
			// The next retry time is the end time plus the retry period taken as hours. An end at
			// 10:00 with period 2 shows 12:00. The end time must already be set, which
			// sendMailNotification does before calling.
			nextRetryAttemptTime = getNextScheduleExecTime(pwdRotDetails.getEndTime().getTime() + TimeUnit.MILLISECONDS.convert(pwdRotDetails.getRetryTimePeriod(), TimeUnit.HOURS));
		}

            message = "";
			int retryCount = pwdRotDetails.getRetryCount();
			int retryAttempt = pwdRotDetails.getRetryAttempt();
			// Attempt 0 is the first run and adds no retry line. Later attempts name the schedule
			// time, the password count, the retry limit and the ordinal attempt.
			if(retryAttempt > 0){
				String suffix = "th";
				// Only 1, 2 and 3 get special suffixes, so 11 and 21 both become "th", unlike the
				// day-of-month suffix in getScheduleStatus.
				switch (retryAttempt) {
				case 1:
					suffix = "st";
					break;
				case 2:
					suffix = "nd";
					break;
				case 3:
					suffix = "rd";
					break;
				default:
					break;
				}
				String retryAttemptString = retryAttempt+suffix;
				sb.append("<div style='margin-top:20px;margin-bottom:20px;'>"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Retry_Info", pwdRotDetails.getCurrentScheduleTime(), pwdRotDetails.getTotalNumberOfPasswords().size(), retryCount, retryAttemptString)+"</div>");
			}

            sb.append("<table width=\"100%\"  border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"border:1px solid #90c4f4\">");
            sb.append("  <tr align=\"left\" valign=\"top\">");
            sb.append("    <td colspan=\"3\" style=\"font:Bold 12px  Open Sans;color:#000000;background:#dde8f1; line-height:25px;\">"+title+"</td>");
            sb.append("  </tr>");
            sb.append("  <tr align=\"left\" valign=\"top\">");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Task_scheduled_by")+"</td>");
            sb.append("    <td align=\"center\" valign=\"top\" style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\"> :</td>");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;\"><strong>" + PMPUtils.getUserAuditName( pwdRotDetails.getUserId() ) +" ( " + pwdRotDetails.getUserName() +" )</strong></td>");
            sb.append("  </tr>");
            sb.append("  <tr align=\"left\" valign=\"top\">");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#333333;background:#f1f7fd;font-weight:bold;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Task_started_at")+"</td>");
            sb.append("    <td align=\"center\" valign=\"top\" style=\"font:11px Open Sans;line-height:20px;background:#f1f7fd;color:#333333;font-weight:bold;\"> :</td>");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;background:#f1f7fd;\"><strong>" + pwdRotDetails.getStartTime().toString()+ "</strong></td>");
            sb.append("  </tr>");
            sb.append("  <tr align=\"left\" valign=\"top\">");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Task_finished_at")+"</td>");
            sb.append("    <td align=\"center\" valign=\"top\" style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\"> :</td>");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;\"><strong>" + pwdRotDetails.getEndTime().toString()+ "</strong></td>");
            sb.append("  </tr>");
            sb.append("  <tr align=\"left\" valign=\"top\">");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#333333;background:#f1f7fd;font-weight:bold;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Time_taken")+"</td>");
            sb.append("    <td align=\"center\" valign=\"top\" style=\"font:11px Open Sans;background:#f1f7fd;line-height:20px;color:#333333;font-weight:bold;\"> :</td>");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;background:#f1f7fd;\"><strong>" + pwdRotDetails.getTimeTaken() + "</strong></td>");
            sb.append("  </tr>");
			if(!isOneClickUserPasswordsReset){
            // The next-retry row shows only while attempts remain. With retryCount 3 it appears
            // for attempts 0, 1 and 2 and is left out at attempt 3 or when retries are off.
            if(retryCount > 0 && retryAttempt < retryCount){
            sb.append("  <tr align=\"left\" valign=\"top\">");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Next_retry_attempt_at")+"</td>");
            sb.append("    <td align=\"center\" valign=\"top\" style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\"> :</td>");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;\"><strong>" + nextRetryAttemptTime + "</strong></td>");
            sb.append("  </tr>");
            }
            sb.append("  <tr align=\"left\" valign=\"top\">");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Next_schedule_at")+"</td>");
            sb.append("    <td align=\"center\" valign=\"top\" style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\"> :</td>");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;\"><strong>" + nextSchMessage + "</strong></td>");
            sb.append("  </tr>");
            sb.append("  <tr align=\"left\" valign=\"top\">");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#333333;background:#f1f7fd;font-weight:bold;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Resource_Group")+"</td>");
            sb.append("    <td align=\"center\" valign=\"top\" style=\"font:11px Open Sans;background:#f1f7fd;line-height:20px;color:#333333;font-weight:bold;\">:</td>");
            // A null group id shows the NA text instead of a group name.
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;background:#f1f7fd;font-weight:bold;\">"+(pwdRotDetails.getGroupId() != null ? AjaxTreeUtils.getGroupName(pwdRotDetails.getGroupId()) : I18NUserUtil.getMsg("java.AddAccountAction.NA") )+"</td>");
            sb.append("  </tr>");
			}
            sb.append("  <tr align=\"left\" valign=\"top\">");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\">"+I18NUserUtil.getMsg("java.ReportUtil.Owner")+"</td>");
            sb.append("    <td align=\"center\" valign=\"top\" style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\">:</td>");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;\"><strong>"+ ownerName+"</strong></td>");
            sb.append("  </tr>");
            sb.append("  <tr align=\"left\" valign=\"top\">");
            sb.append("    <td nowrap  style=\"font:11px Open Sans;line-height:20px;background:#f1f7fd;color:#333333;font-weight:bold;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Total_number_of_resources")+"</td>");
            sb.append("    <td align=\"center\" valign=\"top\"  style=\"font:11px Open Sans;line-height:20px;background:#f1f7fd;color:#333333;font-weight:bold;\">:</td>");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;background:#f1f7fd;\"><strong>" + pwdRotDetails.getTotalResources().size() + "</strong></td>");
            sb.append("  </tr>");
            sb.append("  <tr align=\"left\" valign=\"top\">");
            sb.append("    <td nowrap style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Total_number_of_passwords")+"</td>");
            sb.append("    <td align=\"center\" valign=\"top\"  style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\">:</td>");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;\"><strong>" + pwdRotDetails.getTotalNumberOfPasswords().size() + "</strong></td>");
            sb.append("  </tr>");
            sb.append("  <tr align=\"left\" valign=\"top\">");
            sb.append("    <td width=\"300\"  style=\"font:11px Open Sans;line-height:20px;background:#f1f7fd;color:#333333;font-weight:bold;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Total_number_of_passwords_on")+"</td>");
            sb.append("    <td align=\"center\" valign=\"top\"  style=\"font:11px Open Sans;background:#f1f7fd;line-height:20px;color:#333333;font-weight:bold;\">:</td>");
            // The attempted total is failed plus passed, the same sum used for the percentages
            // above.
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;background:#f1f7fd;\"><strong>" + ( pwdRotDetails.getTotalFailedAccounts().size() + pwdRotDetails.getTotalPassedAccounts().size() ) + "</strong></td>");
            sb.append("  </tr>");
            sb.append("  <tr align=\"left\" valign=\"top\">");
            sb.append("    <td  style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Passwords_successfully_updated")+"</td>");
            sb.append("    <td align=\"center\" valign=\"top\"  style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\">:</td>");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;\"><strong>"+pPassed+" <span style=\"font:11px Open Sans;line-height:20px;color:#999999;\">( "+perSuccess+"% )</span></strong></td>");
            sb.append("  </tr>");
            sb.append("  <tr align=\"left\" valign=\"top\">");
            sb.append("    <td  style=\"font:11px Open Sans;line-height:20px;color:#333333;background:#f1f7fd;font-weight:bold;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Passwords_failed_to_update")+"</td>");
            sb.append("    <td align=\"center\" valign=\"top\" style=\"font:11px Open Sans;background:#f1f7fd;line-height:20px;color:#333333;font-weight:bold;\">:</td>");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#FF0000;background:#f1f7fd;\"><strong>"+pFailed+" <span style=\"font:11px Open Sans;line-height:20px;color:#FF0000;\">( "+perFailed+"% )</span></strong></td>");
            sb.append("  </tr>");
            sb.append("</table>");
		// The changed-resources list drives the success table, and each resource's changed
		// accounts come from pwdRotDetails.
		int size = changeResourceList.size();
		if(size > 0){
			sb.append("<br><br><span style=\"font:Bold 12px Open Sans;color:#3366FF; line-height:30px;\">"+I18NUserUtil.getMsg("java.ServiceAccountReset.Passwords_successfully_updated")+"</span>");
			sb.append("<table width=\"100%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\"><tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.Resource_Name")+"</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.Account_Name_0")+"</td>");
			if(allowIpToAdd){
				sb.append("<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.DNS_Name")+"</td>");
			}
			sb.append("</tr>");
			for (int i = 0; i < size; i++ )
			{
				Long resourceId = (Long) changeResourceList.get( i );
				// Names are HTML-encoded through encodeText before they go into the markup. A null
				// name stays null, and for accounts the null check below then skips the row.
				String resourceName = encodeText(PersistenceHandler.getResourceName(resourceId));
				ArrayList accList = pwdRotDetails.getChangedAccounts( resourceId );
				int s = accList.size();
				for (int j = 0; j < s; j++ )
				{
					Long accountId = (Long) accList.get( j );
					String accName = encodeText(PMPUtils.getAccountName( accountId ));
					if(accName != null){
						sb.append("<tr style=\"font:11px Open Sans;line-height:20px;\">");
					    sb.append("    <td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\">" + resourceName + "</td>");
					    sb.append("    <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;\">" + accName + "</td>");
						if(allowIpToAdd){
							// The DNS name is looked up again for every account row, not once per
							// resource.
							dnsName = ResourceUtils.getDNSName(resourceId);
							sb.append("    <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;\">" + PasstrixliteUtil.encodeHTML(dnsName) + "</td>");
						}
						sb.append("</tr>");
					}
				}
			}
			sb.append("</table>");
		}
		// The failure table has the same layout plus a Reason column holding the encoded failure
		// text of each account.
		size = failedResources.size();
		if(size > 0){
			sb.append("<br><br><span style=\"font:Bold 12px Open Sans;color:#3366FF; line-height:30px;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Passwords_failed_to_update_0")+"</span>");
			sb.append("<table width=\"100%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\"><tr><td nowrap style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \">"+I18NUserUtil.getMsg("java.ReportUtil.Resource_Name")+"</td><td nowrap style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">Account Name</td>");
			if(allowIpToAdd){
				sb.append("<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.DNS_Name")+"</td>");
			}
			sb.append("<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Reason")+"</td></tr>");
			for (int i = 0; i < size; i++ )
			{
				Long resourceId = (Long) failedResources.get( i );
				String resourceName = encodeText(PersistenceHandler.getResourceName(resourceId ));
				ArrayList accList = pwdRotDetails.getFailedAccounts( resourceId );
				int s = accList.size();
				for (int j = 0; j < s; j++ )
				{
					Long accountId = (Long) accList.get( j );
					String accName = encodeText(PMPUtils.getAccountName( accountId ));
					if( accName != null){
						sb.append("<tr style=\"font:11px Open Sans;line-height:20px;\">");
						sb.append("    <td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" valign=\"top\" >"+ resourceName + "</td>");
						sb.append("    <td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" valign=\"top\" >" + accName + "</td>");
						if(allowIpToAdd){
							dnsName = ResourceUtils.getDNSName(resourceId);
							sb.append("    <td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" valign=\"top\" >" + PasstrixliteUtil.encodeHTML(dnsName) + "</td>");
						}
						// The reason is whatever processChangePasswordStatusMessage stored for the
						// account, such as a status message from the change call or FAILURE.
						sb.append("    <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#FF0000;border-bottom:1px solid #cccccc;\" valign=\"top\" >" + encodeText(pwdRotDetails.getReasonForFailure( accountId )) + "</td>");
						sb.append("</tr>");
					}
				}
			}
			sb.append("</table>");
		}
		// Criteria groups list the not-supported accounts per resource from pwdRotDetails. Static
		// groups list every account name of each not-supported resource through the static
		// PasswordRotationDetails.getAccountNames.
		if(isCriteriaGroup)
		{
			size = notSupCriteriaResourceList.size();
			if(size > 0){
				sb.append("<br><br><span style=\"font:Bold 12px Open Sans;color:#3366FF; line-height:30px;\">"+ I18NUserUtil.getMsg("java.PasswordRotationUtil.Password_reset_not_supported") +"</span><br>");
				sb.append("<table width=\"100%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\">");
				sb.append("       <tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.Resource_Name")+"</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.Account_Name_0")+"</td>");
				if(allowIpToAdd){
					sb.append("<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.DNS_Name")+"</td>");
				}
				sb.append("</tr>");
				for(int i = 0;i<size;i++)
				{
					Long resourceId = (Long) notSupCriteriaResourceList.get(i);
					String resourceName = encodeText(PersistenceHandler.getResourceName(resourceId));
					ArrayList accList = pwdRotDetails.getNotSupportedAccounts_CriteriaGroup(resourceId);
					int s = accList.size();
					for(int j=0;j<s;j++)
					{
						String accName = encodeText(PMPUtils.getAccountName((Long)accList.get(j) ));
						if(accName!=null){
							sb.append("<tr style=\"font:11px Open Sans;line-height:20px;\">");
							sb.append("    <td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\">" + resourceName + "</td>");
							sb.append("    <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;\">" + accName + "</td>");
							if(allowIpToAdd){
								dnsName = ResourceUtils.getDNSName(resourceId);
								sb.append("    <td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" valign=\"top\" >"+ PasstrixliteUtil.encodeHTML(dnsName) +"</td>");
							}
							sb.append("</tr>");
						}
					}
				}
				sb.append("</table><br>");
			}
		}
		else
		{
			size = notSupportedResourceList.size();
			if(size > 0){
				sb.append("<br><br><span style=\"font:Bold 12px Open Sans;color:#3366FF; line-height:30px;\">"+ I18NUserUtil.getMsg("java.PasswordRotationUtil.Password_reset_not_supported") +"</span><br>");
				sb.append("<table width=\"100%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\">");
				sb.append("       <tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.Resource_Name")+"</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.Account_Name_0")+"</td>");
				if(allowIpToAdd){
					sb.append("<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.DNS_Name")+"</td>");
				}
				sb.append("</tr>");
				String resourceName=null;
				String accName=null;
				for(int i = 0;i<size;i++)
				{
					Long resourceId = (Long) notSupportedResourceList.get(i);
					resourceName = encodeText(PersistenceHandler.getResourceName(resourceId ));
					// This lookup returns names, not ids, so each name is encoded directly without
					// another account lookup.
					ArrayList accList = PasswordRotationDetails.getAccountNames( resourceId );
					int s = accList.size();
					for(int j=0;j<s;j++)
					{
						accName = encodeText((String)accList.get(j));
						if(accName != null){
							sb.append("<tr style=\"font:11px Open Sans;line-height:20px;\">");
							sb.append("    <td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\">" + resourceName + "</td>");
							sb.append("    <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;\">" + accName + "</td>");
							if(allowIpToAdd){
								dnsName = ResourceUtils.getDNSName(resourceId);
								sb.append("    <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;\">" + PasstrixliteUtil.encodeHTML(dnsName) + "</td>");
							}
							sb.append("</tr>");
						}
					}
				}
				sb.append("</table><br>");

			}
		}
		long postNotifyEndTime=System.currentTimeMillis();
		// The elapsed time is logged at FINEST only.
		log.log(Level.FINEST, "PostNotification Total Time = {0}", (postNotifyEndTime-postNotifyStartTime));
	}
	else
	{
		// The pre-rotation alert lists what the next run will touch, split into accounts whose
		// resource can be reset and accounts that cannot.
		long preNotifyStartTime=System.currentTimeMillis();
         // Static groups read their resources from the group, while criteria groups, in the else
         // branch, start from the accounts the owner can see.
         if(!isCriteriaGroup)
         {
        // Every resource of the group is classified once here for the summary counts. The detailed
        // tables below classify resources again on their own.
        var resIds=PMPNotificationUtils.getResIdsOfGroups(pwdRotDetails.getGroupId());
        ArrayList syncResList = new ArrayList();
        ArrayList<Long> windowsDomainList = new ArrayList<Long>();
        for(int i=0;i<resIds.size();i++){
            Long resourceId = (Long) resIds.get(i);
            boolean isSyncAvailable = isResourceSyncAvailable(resourceId);
            boolean isWindowsDomain = isWindowsDomain(resourceId); 
            if(isSyncAvailable){
                syncResList.add(resourceId);
            }
            if(isWindowsDomain){
                windowsDomainList.add(resourceId);
            }
        }
        // The password total counts accounts of all resources, while the "which" total counts only
        // accounts on sync-capable resources.
        var accIds=PMPNotificationUtils.getAccofResList(resIds);
        ArrayList syncAccList =PMPNotificationUtils.getAccofResList(syncResList);
		message = "";
		sb.append("<table width=\"100%\"  border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"border:1px solid #90c4f4\">");
        sb.append("  <tr align=\"left\" valign=\"top\">");
        sb.append("    <td colspan=\"3\" style=\"font:Bold 12px  Open Sans;color:#000000;background:#dde8f1; line-height:22px;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.The_following_passwords_will_be", pwdRotDetails.getNextScheduleTime())+"</td>");
        sb.append("  </tr>");
        sb.append("  <tr align=\"left\" valign=\"top\">");
        sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\" width=\"50%\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Resource_Group")+"</td>");
        sb.append("    <td align=\"center\" valign=\"top\" style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\" width=\"5%\"> :</td>");
        sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;\" width=\"*\"><strong>" + pwdRotDetails.getGroupName()+"</strong></td>");
        sb.append("  </tr>");
        sb.append("  <tr align=\"left\" valign=\"top\">");
        sb.append("    <td style=\"font:11px Open Sans;line-height:20px;background:#f1f7fd;color:#333333;font-weight:bold;\">"+I18NUserUtil.getMsg("java.ReportUtil.Owner")+"</td>");
        sb.append("    <td align=\"center\" valign=\"top\" style=\"font:11px Open Sans;background:#f1f7fd;line-height:20px;color:#333333;font-weight:bold;\"> :</td>");
        sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;background:#f1f7fd;\"><strong>" + PMPUtils.getUserAuditName( pwdRotDetails.getOwnerId() ) +" ( " + pwdRotDetails.getOwner() +" )"+" </strong></td>");
        sb.append("  </tr>");
        sb.append("  <tr align=\"left\" valign=\"top\">");
        sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\">Total number of resources</td>");
        sb.append("    <td align=\"center\" valign=\"top\" style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\"> :</td>");
        sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;\"><strong>" + resIds.size() + "</strong></td>");
        sb.append("  </tr>");
        sb.append("  <tr align=\"left\" valign=\"top\">");
        sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#333333;background:#f1f7fd;font-weight:bold;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Total_number_of_passwords")+"</td>");
        sb.append("    <td align=\"center\" valign=\"top\" style=\"font:11px Open Sans;background:#f1f7fd;line-height:20px;color:#333333;font-weight:bold;\"> :</td>");
        sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;background:#f1f7fd;\"><strong>" + accIds.size() + "</strong></td>");
        sb.append("  </tr>");
        sb.append("  <tr align=\"left\" valign=\"top\">");
        sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Total_number_of_passwords_which")+"</td>");
        sb.append("    <td align=\"center\" valign=\"top\" style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\"> :</td>");
        sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;\"><strong>" + syncAccList.size() + "</strong></td>");
        sb.append("  </tr>");
		sb.append("</table>");
             // The detailed tables use this separate resource lookup rather than resIds above.
             ArrayList list = PMPUtils.getResourceIds(groupId);
			if(!list.isEmpty())
			{
				int size = list.size();
				String nmessage ="";
				if(size > 0){
					sb.append("<br><br><span style=\"font:Bold 12px Open Sans;color:#3366FF; line-height:30px;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Password_reset_supported_for")+"</span>");
					sb.append("<table width=\"100%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\"><tr><td nowrap style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.Resource_Name")+"</td><td nowrap style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.Account_Name_0")+"</td>");
					if(allowIpToAdd){
						sb.append("<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.DNS_Name")+"</td>");
					}
					// The header always has four association columns, for service accounts,
					// scheduled tasks, app pools and IIS sites.
					sb.append("<td nowrap style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ServiceAccountReset.Associated_Service_Accounts_host_nameservice")+"</td>");
					sb.append("<td nowrap style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Associated_Scheduled_Tasks_host_namescheduled")+"</td>");
					sb.append("<td nowrap style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Associated_AppPool_host_nameappppool")+"</td>");
					sb.append("<td nowrap style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ServiceAccountReset.Associated_iiswebsite")+"</td></tr>");
					for (int i=0;i<size;i++)
					{
						// Each resource has its own try block, so an error for one resource is
						// logged and the following resources are still listed.
						try{
						Long resourceId = (Long)list.get(i);
						String resourceName = encodeText(PersistenceHandler.getResourceName(resourceId));
						boolean isSync = false;
                        boolean isWindowsDomain = false;
                        boolean isWindows = false;
						if(isResourceSyncAvailable(resourceId)){
							isSync = true;
						}
                        // The domain test comes first, so a resource that counts as a Windows
                        // domain is never also marked isWindows.
                        if(isWindowsDomain(resourceId)){
                            isWindowsDomain = true;
                        }
                        else if(isWindows(resourceId)){
                        	isWindows = true;
                        }
						ArrayList accList = PMPNotificationUtils.getResAccountIds(resourceId);
						int count = accList.size();
						for(int j=0;j<count;j++)
						{
							Long accountId = (Long) accList.get(j);
							String accName = encodeText(PMPUtils.getAccountName( accountId ));
							// Sync-capable accounts go straight into the supported table. The rest
							// are collected in nmessage for the not-supported table written after
							// the loop.
							if(accName!=null && isSync)
							{
							sb.append("<tr style=\"font:11px Open Sans;line-height:20px;\">");
							sb.append("    <td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;vertical-align:top;\">"+ resourceName +"</td>");
							sb.append("    <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">"+ accName +"</td>");
							if(allowIpToAdd){
								dnsName = ResourceUtils.getDNSName(resourceId);
								sb.append("    <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;\">"+ PasstrixliteUtil.encodeHTML(dnsName) +"</td>");
							} 
                            if(isWindowsDomain){
                            	try {
                                    // The association cells are written only while
                                    // schedule.service.apppool.account is unset or "true".
                                    // Boolean.valueOf reads any other text as false.
                                    if (Boolean.valueOf(PasstrixliteUtil.getSystemProperty("schedule.service.apppool.account", "true")))
                                    {
                                    	// Each association cell is added only when the matching
                                    	// RESET flag of the account is true. A missing or failed
                                    	// flag counts as false.
                                    	if(isResetServiceTaskConfigForAccount(accountId))
                                    		sb.append("<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">"+getServiceAccountMessage(resourceId,accountId)+"</td>");
                                    	if(isResetScheduledTaskConfigForAccount(accountId))
                                    		sb.append("<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">"+ScheduledTaskUtil.getScheduledTaskMessage(resourceId,accountId)+"</td>");
                                    	if(isResetAPPPoolConfigForAccount(accountId))
                                    		sb.append("<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">"+ServiceAccountUtils.getAppPoolAccountMessage(resourceId,accountId)+"</td>"); 
                                    }
                                    }catch (Exception exp) {
                                    log.log(Level.INFO, "Exception while constructing periodic reset mail notification in windows domain - static group", exp);
                                  }
                            }
                            else if(isWindows){
                            	try {
                                    if (Boolean.valueOf(PasstrixliteUtil.getSystemProperty("schedule.service.apppool.account", "true"))){
                                    	// A local Windows account gets the optional local service
                                    	// cell, followed by one Not Applicable cell.
                                    	if(isLocalResetServiceTaskConfigForAccount(accountId))
                                    		sb.append("<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">"+getLocalServiceAccountMessage(resourceId,accountId,pwdRotDetails.getInstanceId())+"</td>");
                                    	sb.append("<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">Not Applicable</td>");
                                    }
                                    }catch (Exception exp) {
                                    log.log(Level.INFO, "Exception while constructing periodic reset mail notification in windows - static group", exp);
                                  }
                            }
                            else
                                sb.append("<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">Not Applicable</td>"+"<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">Not Applicable</td>"+"<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">Not Applicable</td>");

                            sb.append("</tr>");
							}
							else if( accName != null )
							{
								nmessage = nmessage + "<tr style=\"font:11px Open Sans;line-height:20px;\">";
								nmessage = nmessage + "    <td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\">" + resourceName + "</td>";
								nmessage = nmessage + "    <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;\">" + accName + "</td>";

								if(allowIpToAdd){
									dnsName = ResourceUtils.getDNSName(resourceId);
									nmessage = nmessage + "    <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;\">" + PasstrixliteUtil.encodeHTML(dnsName) + "</td>";
								}

								nmessage = nmessage + "</tr>";
							}
						}
					}catch (Exception exp) {
                      log.log(Level.INFO, "Exception while constructing periodic reset mail notification", exp);
                    }
					}
					sb.append("</table><br>");
				// The not-supported table, with its warning text and the next schedule time,
				// appears only when at least one such account was found.
				if(!"".equals(nmessage))
				{
					sb.append("<br><br><span style=\"font:Bold 12px Open Sans;color:#3366FF; line-height:30px;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Password_reset_not_supported_for")+"</span>");
					sb.append(I18NUserUtil.getMsg("java.PasswordRotationUtil.brThese_passwords_can_not_be"));
					sb.append("<span style=\"color:#3366FF;\">"+ pwdRotDetails.getNextScheduleTime() +"</span> ");
					sb.append(I18NUserUtil.getMsg("java.PasswordRotationUtil._to_avoid_passwords_expiring"));
					sb.append("<table width=\"100%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\"><tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.Resource_Name")+"</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.Account_Name_0")+"</td>");
					if(allowIpToAdd){
						sb.append("<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.DNS_Name")+"</td>");
					}
					sb.append("</tr>");
					sb.append(nmessage);
					sb.append("</table><br>");
				}
				}
         }
     }
         else
            {
                message = "";
                sb.append("<table width=\"100%\"  border=\"0\" cellpadding=\"5\" cellspacing=\"0\"  style=\"border:1px solid #90c4f4\">");
                sb.append("  <tr align=\"left\" valign=\"top\">");
                sb.append("    <td colspan=\"3\" style=\"font:Bold 12px  Open Sans;color:#000000;background:#dde8f1; line-height:22px;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.The_following_passwords_will_be", pwdRotDetails.getNextScheduleTime())+"</td>");
                sb.append("  </tr>");
                sb.append("  <tr align=\"left\" valign=\"top\">");
                sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\" width=\"50%\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Resource_Group")+"</td>");
                sb.append("    <td align=\"center\" valign=\"top\" style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\" width=\"5%\"> :</td>");
                sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;\" width=\"*\"><strong>" + pwdRotDetails.getGroupName()+"</strong></td>");
                sb.append("  </tr>");
                sb.append("  <tr align=\"left\" valign=\"top\">");
                sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;background:#f1f7fd;\">"+I18NUserUtil.getMsg("java.ReportUtil.Owner")+"</td>");
                sb.append("    <td align=\"center\" valign=\"top\" style=\"font:11px Open Sans;background:#f1f7fd;line-height:20px;color:#333333;font-weight:bold;\"> :</td>");
                sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;background:#f1f7fd;\"><strong>" + PMPUtils.getUserAuditName( pwdRotDetails.getOwnerId() ) +" ( " + pwdRotDetails.getOwner() +" )</strong></td>");
                sb.append("  </tr>");
                // Criteria groups are expanded with the group owner's visibility, not the
                // visibility of whoever triggers the mail.
                var userId=getOwnerForGroup(groupId);
                var accList = PMPNotificationUtils.getCriGrpAccIds(userId, groupId);
                int accSize = accList.size();
		Hashtable hash = new Hashtable();
		for (int k = 0; k < accSize; k++ )
		{
			Long accountId = (Long) accList.get( k );
			Long resourceId = PMPNotificationUtils.getResourceId(accountId);
			// Hashtable rejects null values, so an account whose resource id comes back null
			// throws NullPointerException here.
			hash.put( accountId, resourceId );
		}
                // Resources are taken from the map values, so each resource appears once however
                // many of its accounts match.
                ArrayList resIdList =getResourceIdListFromHash( hash );
                int resSize = resIdList.size();
                String smessage="";
                String nmessage="";
                if(resSize > 0){
                	sb.append("  <tr align=\"left\" valign=\"top\">");
                	sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Total_number_of_resources")+"</td>");
                	sb.append("    <td align=\"center\" valign=\"top\" style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\"> :</td>");
                	sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;\"><strong>" + resSize + "</strong></td>");
                	sb.append("  </tr>");
                	sb.append("  <tr align=\"left\" valign=\"top\">");
                	sb.append("    <td style=\"font:11px Open Sans;line-height:20px;background:#f1f7fd;color:#333333;font-weight:bold;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Total_number_of_passwords")+"</td>");
                	sb.append("    <td align=\"center\" valign=\"top\" style=\"background:#f1f7fd;font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\"> :</td>");
                	sb.append("    <td style=\"font:11px Open Sans;background:#f1f7fd;line-height:20px;color:#336699;\"><strong>" + accSize + "</strong></td>");
                	sb.append("  </tr>");
                	// iCount counts listed supported accounts and nCount the others. The supported
                	// total row and the not-supported table both depend on them.
                	int iCount=0;
                	int nCount=0;
    			for (int m=0;m<resSize;m++)
    			{
                            try{
				Long resourceId = (Long)resIdList.get(m);
				String resourceName = encodeText(PersistenceHandler.getResourceName(resourceId));
				boolean isSync = false;
                                boolean isWindowsDomain = false;
                                boolean isWindows = false;
				if(isResourceSyncAvailable(resourceId)){
					isSync = true;
				}
                                if(isWindowsDomain(resourceId)){
                                    isWindowsDomain = true;
                                }
                                else if(isWindows(resourceId)){
                                	isWindows = true;
                                }
				// The accounts of this resource are found by scanning the whole hash for entries
				// with this resource id.
				ArrayList accList1 = getAccountIdList(hash, resourceId);
				int aSize = accList1.size();
				for(int n = 0;n<aSize;n++)
				{
						Long accountId = (Long)accList1.get(n);
						String accName = encodeText(PMPUtils.getAccountName( accountId ));
						// Every account is listed. It goes into smessage when its resource has
						// sync and into nmessage otherwise.
						if(isSync)
						{
							smessage = smessage + "<tr style=\"font:11px Open Sans;line-height:20px;\">";
							smessage = smessage + "    <td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\">" + resourceName + "</td>";
							smessage = smessage + "    <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;\">" + accName + "</td>";
							if(allowIpToAdd){
								dnsName = ResourceUtils.getDNSName(resourceId);
								smessage = smessage + "<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;\">" + PasstrixliteUtil.encodeHTML(dnsName) + "</td>";
							}
                          if(isWindowsDomain){
                              try {
                                  if (Boolean.valueOf(PasstrixliteUtil.getSystemProperty("schedule.service.apppool.account", "true"))){
                                      if(isResetServiceTaskConfigForAccount(accountId))
                                          smessage = smessage + "<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">"+ getServiceAccountMessage(resourceId,accountId) +"</td>";
                                      if(isResetScheduledTaskConfigForAccount(accountId))
                                          smessage = smessage + "<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">"+ ScheduledTaskUtil.getScheduledTaskMessage(resourceId,accountId) +"</td>";
                                      if(isResetAPPPoolConfigForAccount(accountId))
                                          smessage = smessage + "<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">"+ ServiceAccountUtils.getAppPoolAccountMessage(resourceId,accountId) +"</td>";
                                      // Only this criteria-group branch adds the IIS site cell;
                                      // the static-group branch stops after the app pool cell.
                                      if(isResetIISWebConfigForAccount(accountId))
                                          smessage = smessage + "<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">"+ ServiceAccountUtils.getIISWebconfigAccountMessage(accountId) +"</td>";
                                  }
                              }catch (Exception exp) {
                                  log.log(Level.INFO, "Exception while constructing periodic reset mail notification in windows domain - criteria group", exp);
                                }
                          }
                          else if(isWindows){
                        	  try {
                                  if (Boolean.valueOf(PasstrixliteUtil.getSystemProperty("schedule.service.apppool.account", "true"))){
                                      if(isLocalResetServiceTaskConfigForAccount(accountId))
                                          smessage = smessage + "<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">"+ getLocalServiceAccountMessage(resourceId,accountId,pwdRotDetails.getInstanceId()) +"</td>";
                                      // A local Windows account gets two Not Applicable cells
                                      // after the optional local service cell.
                                      smessage = smessage + "<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">"+ I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable") +"</td>";
                                      smessage = smessage + "<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">"+ I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable") +"</td>";
                                  }
                              }catch (Exception exp) {
                                  log.log(Level.INFO, "Exception while constructing periodic reset mail notification in windows - criteria group", exp);
                                }
                          }
                          else{
                              // Resources that are neither kind get four Not Applicable cells, one
                              // per association column.
                              smessage = smessage + "<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">"+ I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable") +"</td>"+"<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">"+ I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable") +"</td>"+"<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">"+ I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable") +"</td>"+"<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">"+ I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable") +"</td>";
                          }
							smessage = smessage + "</tr>";
							iCount++;
						}
						else
						{
							nmessage = nmessage + "<tr style=\"font:11px Open Sans;line-height:20px;\">";
							nmessage = nmessage + "    <td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\">" + resourceName + "</td>";
							nmessage = nmessage + "    <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;\">" + accName + "</td>";
							if(allowIpToAdd){
								dnsName = ResourceUtils.getDNSName(resourceId);
								nmessage = nmessage + "  <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;\">" + PasstrixliteUtil.encodeHTML(dnsName) + "</td>";
							}
							// Not-supported rows carry two Not Applicable cells, matching the two
							// association headers of that table.
							nmessage = nmessage + "\t<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">"+ I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable") +"</td>";
							nmessage = nmessage + "\t<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;vertical-align:top;\">"+ I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable") +"</td>";
							nmessage = nmessage + "</tr>";
							nCount++;
						}
					
				}
                            }catch (Exception exp) {
                            log.log(Level.INFO, "Exception while constructing periodic reset mail notification", exp);
                          }
                        }
                    // The supported count is known only after the loop, so its row is appended to
                    // the summary table here before the table is closed.
                    sb.append("  <tr align=\"left\" valign=\"top\">");
                    sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Total_number_of_passwords_which")+"</td>");
                    sb.append("    <td align=\"center\" valign=\"top\" style=\"font:11px Open Sans;line-height:20px;color:#333333;font-weight:bold;\"> :</td>");
                    sb.append("    <td style=\"font:11px Open Sans;line-height:20px;color:#336699;\"><strong>" + iCount + "</strong></td>");
                    sb.append("  </tr>");
                    sb.append("</table><br>");
                    sb.append("<br><br><span style=\"font:Bold 12px Open Sans;color:#3366FF; line-height:30px;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Password_reset_supported_for")+"</span>");
                    sb.append("<table width=\"100%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\"><tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.Resource_Name")+"</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.Account_Name_0")+"</td>");
                    if(allowIpToAdd){
                        sb.append("<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.DNS_Name")+"</td>");
                    }
                    sb.append("<td nowrap style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ServiceAccountReset.Associated_Service_Accounts_host_nameservice")+"</td>");
                    sb.append("<td nowrap style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Associated_Scheduled_Tasks_host_namescheduled")+"</td>");
                    sb.append("<td nowrap style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Associated_AppPool_host_nameappppool")+"</td>");
                    sb.append("<td nowrap style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ServiceAccountReset.Associated_iiswebsite")+"</td></tr>");
                    sb.append(smessage);
                    sb.append("</table><br>");
                    // The not-supported section is written only when nCount is above 0.
                    if(nCount > 0)
                    {
                        sb.append("<br><br><span style=\"font:Bold 12px Open Sans;color:#3366FF; line-height:30px;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Password_reset_not_supported_for")+"</span>");
                        sb.append(I18NUserUtil.getMsg("java.PasswordRotationUtil.brThese_passwords_can_not_be"));
                        sb.append("<span style=\"color:#3366FF;\">"+ pwdRotDetails.getNextScheduleTime() +"</span> ");
                        sb.append(I18NUserUtil.getMsg("java.PasswordRotationUtil._to_avoid_passwords_expiring"));
                        sb.append("<table width=\"100%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\"><tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.Resource_Name")+"</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.Account_Name_0")+"</td>");
                        if(allowIpToAdd){
                        	sb.append("<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ReportUtil.DNS_Name")+"</td>");
                        }
                        sb.append("<td nowrap style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.ServiceAccountReset.Associated_Service_Accounts_host_nameservice")+"</td>");
                        sb.append("<td nowrap style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Associated_Scheduled_Tasks_host_namescheduled")+"</td></tr>");
                        sb.append(nmessage);
                        sb.append("</table><br>");
                    }
                }
            }
		long preNotifyEndTime=System.currentTimeMillis();
		log.log(Level.FINEST, "PreNotification constructMailMessage Total Time = {0}", (preNotifyEndTime-preNotifyStartTime));
	}

	// The StringBuffer holds the whole body. message was only reset along the way and is replaced
	// here.
	message = sb.toString();
        return message;
    }

    private static String encodeText(Object value)
    {
        // Null stays null so callers can skip rows without a name. Any other value is turned into
        // text with String.valueOf and then HTML-encoded.
        return value == null ? null : PasstrixliteUtil.encodeHTML(String.valueOf(value));
    }
	public static ArrayList getServiceAccountMap(Long wdAccountId) throws Exception
	{
		// Uses the domain path, which collects services from every resource linked to the account.
		return getServiceAccountMap(wdAccountId,"windowsdomain");
	}


	/**
	 * Returns entries of the form "<resource name>__PMP__<service name>" for the services that run
	 * under the account. Only the exact type "windows" takes the local path; null or any other
	 * value uses the domain path.
	 */
	public static ArrayList getServiceAccountMap(Long wdAccountId, String syncType) throws Exception
	{
  
	  ArrayList saDetails = new ArrayList();
  
	  if(syncType != null && "windows".equals(syncType))
	  {
	    saDetails = getLocalServiceAccountMap(wdAccountId);
	  }
	  else
	  {
  
		  // The account's name and stored password are read so the service lookup can query each
		  // resource with them.
		  String accountName = PMPUtils.getAccountName(wdAccountId);
		  Long passwdId = PersistenceHandler.getPasswordId(wdAccountId);
		  String password = PersistenceHandler.getPassword(passwdId);
		  // An empty resource set returns the empty list at once.
		  HashSet resourceList = ServiceAccountReset.getResourceSet(wdAccountId);
		  if(resourceList.isEmpty())
		  {
			  return saDetails;
		  }
		  for (Iterator iterator = resourceList.iterator(); iterator.hasNext();)
		  {
			  Long resourceId = (Long)iterator.next();
			  String resourceName = PersistenceHandler.getResourceName(resourceId);
			  ArrayList serviceList = ServiceAccountReset.getServiceListForResource(wdAccountId,resourceId,accountName,password);
			  if(!serviceList.isEmpty())
			  {
				  for(Iterator it = serviceList.iterator();it.hasNext();)
				  {
					  Hashtable hash = (Hashtable)it.next();
					  // entries are "<resource name>__PMP__<service name>"
					  saDetails.add(resourceName+"__PMP__"+hash.get("SERVICE_NAME"));
				  }
			  }
		  }
	  }
	  return saDetails;
	}
	
	/**
	 * Lists the services on one resource that run under the account, as "resource\service" pairs
	 * joined by ", ". Any exception is logged at SEVERE and the result is then the empty string.
	 */
	public static String getLocalServiceAccountMessage(Long resourceId, Long wdAccountId, Long instanceId)
	{
	  String toReturn = "";

	  try
	  {

	      StringBuffer sb = new StringBuffer();

	      String accountName = PMPUtils.getAccountName(wdAccountId);
		  Long passwdId = PersistenceHandler.getPasswordId(wdAccountId);
		  String password = PersistenceHandler.getPassword(passwdId);
		  String dnsName = PersistenceHandler.getDNSName(resourceId);
		  String resourceName = PersistenceHandler.getResourceName(resourceId);

		  ArrayList<String> serviceList = new ArrayList<String>();

		  // Gateway-mapped resources read service details stored in the database. Other resources
		  // are queried live with the account's name, password, the DNS name and the instance id.
		  if(AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId))
		  {
				serviceList = ServiceAccountReset.getLocalServiceAccountDetailsFromDB(resourceId, wdAccountId);
		  }
		  else				
		  {
				serviceList = ServiceAccountReset.getLocalServiceListForResource(resourceId,wdAccountId,dnsName,accountName,password,instanceId);
		  }

		  if(!serviceList.isEmpty())
		  {
		      for(Iterator it = serviceList.iterator();it.hasNext();)
		      {
			  Hashtable hash = (Hashtable)it.next();

			  // For resource "web01" with services "Spooler" and "W3SVC" this builds
			  // "web01\Spooler, web01\W3SVC". The separator is a single backslash.
			  sb.append(resourceName+"\\"+hash.get("SERVICE_NAME") );

		          if(it.hasNext())
			  {
			      sb.append(", ");
			  }
		      }
		  }

		  toReturn = sb.toString();

	  }
	  catch(Exception ex)
	  {
		  log.log(Level.SEVERE,ex.getMessage(),ex);
	  }

	  return toReturn;
	}

	/**
	 * Like the local version, but across every resource linked to the account: services of one
	 * resource are joined by ", " and resources by "<br>". An empty resource set gives "None", and
	 * errors give the empty string.
	 */
	public static String getServiceAccountMessage(Long wdResourceId, Long wdAccountId)
	{
	  String toReturn = "";

	  try
	  {

	      StringBuffer sb = new StringBuffer();

	      String accountName = PMPUtils.getAccountName(wdAccountId);
		  Long passwdId = PersistenceHandler.getPasswordId(wdAccountId);
		  String password = PersistenceHandler.getPassword(passwdId);
		  HashSet resourceList = ServiceAccountReset.getResourceSet(wdAccountId);
		  if(resourceList.isEmpty())
		  {
	              sb.append("None");
		  }
		  for (Iterator iterator = resourceList.iterator(); iterator.hasNext();)
		  {
			  Long resourceId = (Long)iterator.next();
			  String resourceName = PersistenceHandler.getResourceName(resourceId);

		      ArrayList serviceList = new ArrayList();

		      // Gateway-mapped resources use stored details; other resources are queried with the
		      // account's credentials.
		      if(AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId))
		      {
		            serviceList = ServiceAccountReset.getServiceAccountDetails(resourceId, wdAccountId);
		      }
		      else
		      {
		            serviceList = ServiceAccountReset.getServiceListForResource(wdAccountId,resourceId,accountName,password);
		      } 

			  if(!serviceList.isEmpty())
			  {
			      for(Iterator it = serviceList.iterator();it.hasNext();)
			      {
				  Hashtable hash = (Hashtable)it.next();

				  sb.append(resourceName+"\\"+hash.get("SERVICE_NAME") );

				      if(it.hasNext())
				  {
				      sb.append(", ");
				  }
			      }
			  }

			  // The "<br>" goes between resources only, so the text never ends with a break.
			  if(iterator.hasNext())
			  {
			      sb.append("<br>");
			  }
		  }

		  toReturn = sb.toString();

	  }
	  catch(Exception ex)
	  {
		  log.log(Level.SEVERE,ex.getMessage(),ex);
	  }

	  return toReturn;
	}

	/**
	 * Builds the supported and not-supported account tables of a static group as one HTML string.
	 * An empty group returns the empty string. Otherwise both tables are written, the second even
	 * when it has no rows.
	 */
	public static String getResourcetableForGroup(Long groupId) throws Exception
	{
		ArrayList list  = PMPUtils.getResourceIds(new Long(groupId.longValue()));
		String message = "";
		String nmessage = "";
		if(!list.isEmpty())
		{
			message += "<span style=\"font:Bold 12px Open Sans;color:#3366FF; line-height:30px;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Password_reset_supported_for")+"</span>";
			message += "<table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\">"+
			"<tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;padding-left:5px;\"  height=\"30\">Resource Name</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">Account Name</td></tr><tr><td colspan=2><div class=\"sch_resource_details\"><table width=\"100%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;\">";
			int size = list.size();
			for(int i=0;i<size;i++)
			{
				Long resourceId = (Long)list.get(i);
				String resourceName = encodeText(PersistenceHandler.getResourceName((Long)list.get(i)));
				boolean isSync = false;
				// A resource counts as supported when isResourceSyncAvailable says so; every
				// account name on it goes into the first table.
				if(isResourceSyncAvailable((Long)list.get(i)))
				{
					isSync = true;
				}

				ArrayList accList = PMPNotificationUtils.getResAccountIds(resourceId);
				int count = accList.size();
				for(int j=0;j<count;j++)
				{
					Long accountId = (Long)accList.get(j);
					String accName = encodeText(PMPUtils.getAccountName(accountId));
				// Accounts whose name is null are left out of both tables.
				if(accName != null && isSync)
				{
					message += "<tr style=\"font:11px Open Sans;line-height:20px;\">";
					message +=
						"    <td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\">"+resourceName+"</td>";
					message +=
						"    <td style=\"font:11px Open Sans;line-height:20px;padding-left:3px;color:#257d02;border-bottom:1px solid #cccccc;\">"+accName+"</td>";
					message+=
						"</tr>";
				}
				else 
				{
					if(accName != null)
					{
						nmessage += "<tr style=\"font:11px Open Sans;line-height:20px;\">";
						nmessage +=
							"    <td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\">"+resourceName+"</td>";
						nmessage +=
							"    <td style=\"font:11px Open Sans;line-height:20px;padding-left:3px;color:#257d02;border-bottom:1px solid #cccccc;\">"+accName+"</td>";
						nmessage+=
							"</tr>";
					}
				}
				}	
			}
			message+=
			"</table></div></td></tr></table><br>";
			message += "<span style=\"font:Bold 12px Open Sans;color:#3366FF; line-height:30px;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Password_reset_not_supported_for")+"</span>";
			message+=
			"<table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\">"+
			"<tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;padding-left:5px;\"  height=\"30\">Resource Name</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">Account Name</td></tr><tr><td colspan=2><div class=\"sch_resource_details\"><table width=\"100%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;\">";
			message+= 
			nmessage;
			message+=
			"</table></div></td></tr></table>";
		}
		return message;
	}

	/**
	 * Builds the same two tables for a criteria group. Accounts come from the group as seen by the
	 * current user when that user is a super admin, and otherwise as seen by the group owner.
	 */
	public static String getResourceTableForCriGroup(Long groupId) throws Exception
	{
		Long userId = null;
		// The current user id is unboxed on the next line, so a null value would throw
		// NullPointerException.
		userId = PasstrixliteUtil.getUserId(); 
		// non-admin users see the group as its owner does
		if(!ResourceUtils.isSuperAdmin(userId.longValue())) {
			userId = getOwnerForGroup(groupId);
		}
		ArrayList accList = PMPNotificationUtils.getCriGrpAccIds(userId,groupId);
		int accSize = accList.size();
		Hashtable hash = new Hashtable();
		for(int k=0; k<accSize; k++)
		{
			Long accountId = (Long)accList.get(k);
			Long resourceId = PMPNotificationUtils.getResourceId(accountId);
			// As elsewhere, Hashtable rejects a null resource id, so every account must resolve to
			// a resource.
			hash.put(accountId, resourceId);
		}
		ArrayList resIdList = getResourceIdListFromHash(hash);
		int resSize = resIdList.size();
		String message = "";
		String smessage = "";
		String nmessage = "";
		// With no accounts both tables are left out and the empty string is returned.
		if(resSize > 0)
		{
			for(int m=0; m<resSize; m++)
			{
				Long resourceId = (Long)resIdList.get(m);
				String resourceName = encodeText(PersistenceHandler.getResourceName(resourceId));
				boolean isSync = false;
				if(isResourceSyncAvailable(resourceId))
				{
					isSync = true;
				}
				ArrayList accList1 = getAccountIdList(hash,resourceId);
				int aSize = accList1.size();
				for(int n=0; n<aSize; n++)
				{
					Long accountId = (Long)accList1.get(n);
					String accName = encodeText(PMPUtils.getAccountName(accountId));
					if(isSync)
					{
						smessage += "<tr style=\"font:11px Open Sans;line-height:20px;\">";
						smessage +=
							"    <td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\">"+resourceName+"</td>";
						smessage +=
							"    <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;\">"+accName+"</td>";
						smessage+=
							"</tr>";
					}
					else 
					{
						nmessage += "<tr style=\"font:11px Open Sans;line-height:20px;\">";
							nmessage +=
								"    <td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\">"+resourceName+"</td>";
							nmessage +=
								"    <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;\">"+accName+"</td>";
							nmessage+=
								"</tr>";
					}
				}	
			}
						message += "<span style=\"font:Bold 12px Open Sans;color:#3366FF; line-height:30px;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Password_reset_supported_for")+"</span>";
						message+=
						"<table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\">"+
						"<tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;padding-left:5px;\" height=\"30\">Resource Name</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">Account Name</td></tr><tr><td colspan=2><div class=\"sch_resource_details\"><table width=\"100%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;\">";
						message+= 
						smessage;
						message+=
						"</table></div></td></tr></table><br>";
						message += "<span style=\"font:Bold 12px Open Sans;color:#3366FF; line-height:30px;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Password_reset_not_supported_for")+"</span>";
						message+=
						"<table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\">"+
						"<tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;padding-left:5px;\"  height=\"30\">Resource Name</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">Account Name</td></tr><tr><td colspan=2><div class=\"sch_resource_details\"><table width=\"100%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;\">";
						message+= 
						nmessage;
						message+=
						"</table></div></td></tr></table>";
		}
		return message;
	}

	/**
	 * Returns the distinct resource ids in the hash's key enumeration order. The order follows the
	 * Hashtable, not the order in which accounts were added.
	 */
	public static ArrayList getResourceIdListFromHash (Hashtable hash) throws Exception
	{
		ArrayList list = new ArrayList();
		for(Enumeration keys = hash.keys(); keys.hasMoreElements();)
		{
			Long accountId = (Long)keys.nextElement();
			Long resourceId = (Long)hash.get(accountId);
			// The duplicate check is a linear search, so n accounts cost up to n squared
			// comparisons.
			if(!list.contains(resourceId))
			{
				list.add(resourceId);
			}
		}
		return list;
	}

	/**
	 * Reverse lookup of the accounts mapped to one resource. longValue is compared so that
	 * separate Long objects with the same value still match.
	 */
	public static ArrayList getAccountIdList(Hashtable hash, Long resourceId) throws Exception
	{
		Enumeration keys = hash.keys();
		ArrayList list = new ArrayList();
		while(keys.hasMoreElements())
		{
			Long key = (Long)keys.nextElement();
			Long resId = (Long)hash.get(key);
			if(resId.longValue() == resourceId.longValue())
			{
				list.add(key);
			}
		}
		return list;
	}

	/**
	 * Collects, for every account of the group, the users it is shared with at readonly,
	 * readwrite, complete and group level. PMPNotificationUtils.getusersIdToNotify merges these
	 * lists with usersToNotify. Criteria groups use the accounts the owner can see, and static
	 * groups walk each resource's accounts.
	 */
	public static Set<Long> getConsolidatedUsers(Set<Long> usersToNotify,PasswordRotationDetails pwdRotDetails,Long groupId) throws Exception
	{
		Set<Long> consolidatedUsersToNotify = new HashSet<Long>();
		ArrayList listro = new ArrayList();
		ArrayList listrw = new ArrayList();
		ArrayList listcomplete = new ArrayList();
		ArrayList listgroupUsers = new ArrayList();
		boolean isCriteria = PersistenceHandler.isCriteriaGroup(groupId);
		if(isCriteria)
		{
			Long userId = getOwnerForGroup(groupId);
			ArrayList accList = PMPNotificationUtils.getCriGrpAccIds(userId,groupId);
			int accSize = accList.size();
			Hashtable hash = new Hashtable();
			for(int k=0; k<accSize; k++)
			{
				Long accountId = (Long)accList.get(k);
				Long resourceId = PMPNotificationUtils.getResourceId(accountId);
				// Hashtable rejects a null resource id here as well, so the lookup must succeed
				// for every account.
				hash.put(accountId, resourceId);
			}
			ArrayList resIdList = getResourceIdListFromHash(hash);
			int resSize = resIdList.size();
			if(resSize > 0)
			{
				for(int m=0; m<resSize; m++)
				{
					Long resourceId = (Long)resIdList.get(m);
					ArrayList accList1 = getAccountIdList(hash,resourceId);
					int aSize = accList1.size();
					for(int n=0; n<aSize; n++)
					{
						Long accountId = (Long)accList1.get(n);
						// Four lookups are made per account, one per sharing level, and the lists
						// keep duplicates until getusersIdToNotify combines them.
						ArrayList listro1 = PMPNotificationUtils.getSharedUsersId(accountId,resourceId,"readonly");
						listro.addAll(listro1);
						ArrayList listrw1 = PMPNotificationUtils.getSharedUsersId(accountId,resourceId,"readwrite");
						listrw.addAll(listrw1);
						ArrayList listcomplete1 = PMPNotificationUtils.getSharedUsersId(accountId,resourceId,"complete");
						listcomplete.addAll(listcomplete1);
						ArrayList listgroupUsers1 = PMPNotificationUtils.getSharedUsersId(accountId,resourceId,"group");
						listgroupUsers.addAll(listgroupUsers1);
					}	
				}
			}
		}
		else{
			ArrayList list = PMPUtils.getResourceIds(groupId);
			if(!list.isEmpty())
			{
				int size = list.size();
				if(size > 0)
				{
					for(int i=0;i<size;i++)
					{
						Long resourceId = (Long)list.get(i);					
						ArrayList accList = PMPNotificationUtils.getResAccountIds(resourceId);
						int count = accList.size();
						for(int j=0;j<count;j++)
						{
							Long accountId = (Long)accList.get(j);
							ArrayList listro1 = PMPNotificationUtils.getSharedUsersId(accountId,resourceId,"readonly");
							listro.addAll(listro1); 	
							ArrayList listrw1 = PMPNotificationUtils.getSharedUsersId(accountId,resourceId,"readwrite");
							listrw.addAll(listrw1);
							ArrayList listcomplete1 = PMPNotificationUtils.getSharedUsersId(accountId,resourceId,"complete");
							listcomplete.addAll(listcomplete1);
							ArrayList listgroupUsers1 = PMPNotificationUtils.getSharedUsersId(accountId,resourceId,"group");
							listgroupUsers.addAll(listgroupUsers1);
						}
					}
				}						
			}
		}
		// The set built at the top is replaced by the merged result.
		consolidatedUsersToNotify = PMPNotificationUtils.getusersIdToNotify(usersToNotify,listro,listrw,listcomplete,listgroupUsers);
		return consolidatedUsersToNotify;
	}


	public static PasswordRotationDetails resetPasswordForAccounts(PasswordRotationDetails pwdDetails, ArrayList accList, Long genPassword, String password) throws Exception 
	{
		// Uses isReset false, resetType 0, no group and no operated name.
		return resetPasswordForAccounts(pwdDetails, accList, genPassword, password, false, 0,null, null);
	}

	public static PasswordRotationDetails resetPasswordForAccounts(PasswordRotationDetails pwdDetails, ArrayList accList, Long genPassword, String password, String operatedName) throws Exception 
	{
		// Same defaults as above, but the caller's operated name is passed on.
		return resetPasswordForAccounts(pwdDetails, accList, genPassword, password, false, 0,null, operatedName);
	}
	
	public static PasswordRotationDetails resetPasswordForAccounts(PasswordRotationDetails pwdDetails, ArrayList accList, Long genPassword, String password , boolean isReset, int resetType, Long groupId, String operatedName) throws Exception  
	{
		// reason defaults to an empty string and sharedUserName to null.
		return resetPasswordForAccounts(pwdDetails, accList, genPassword, password, isReset, resetType, groupId, operatedName, "", null);
	}
	
	/**
	 * Resets each account in accList and records the outcome in pwdDetails. Accounts on resources
	 * without sync support are only listed as not supported. An exception for one account is
	 * logged and the loop moves on to the next.
	 */
	public static PasswordRotationDetails resetPasswordForAccounts(PasswordRotationDetails pwdDetails,ArrayList accList,Long genPassword,String password,boolean isReset,int resetType, Long groupId,String operatedName, String reason,String sharedUserName) throws Exception {
		int size = accList.size();
		String newpassword = null;
		pwdDetails.getInstanceId();
		// A null groupId, as used by the one-click reset, is passed unchanged to the policy
		// lookup.
		Long policyId = getResourceGroupPolicyId(groupId);
		// Generated once before the loop, so when genPassword is 4 every account in this call
		// receives the same password.
		String rotatedPassword = PasswordGenerator.generatePassword(policyId);
		String message = "FAILURE";
        Long accountId=null, resourceId=null;
        String resourceName=null,accountName=null;
		for(int i=0;i<size;i++) {
            // message is reset to FAILURE for each account, so an exception before the change call
            // is recorded as a failure with that text as the reason.
            message = "FAILURE";
            try{
                accountId = (Long) accList.get(i);
        		resourceId = PMPNotificationUtils.getResourceId(accountId);
        		resourceName = PersistenceHandler.getResourceName(resourceId);
        		accountName = PMPUtils.getAccountName(accountId); 
        		String osType = PersistenceHandler.getOSType(resourceId);
        		
        		boolean isSyncAvailable = isResourceSyncAvailable(resourceId);
        		if(!isSyncAvailable) {
        			pwdDetails.addNotSupportedAccounts(resourceId,accountId);
        			// The unsupported-resource failure is audited only when the reset came from
        			// the user tab.
        			if(reason.equals(I18NUserUtil.getMsg("java.notes.Reset_from_user_tab"))) {
        				PersistenceHandler.resourceAudit(resourceName, accountName, PMPUtils.getUserAuditName(pwdDetails.getUserId()) ,"localhost", AuditConstants.passwordChangeFailed,reason+I18NUserUtil.getMsg("java.notes.Resource_not_supported"),sharedUserName);
        			}
        			// Skipping here keeps the account out of both the changed list and the failed
        			// list.
        			continue;
        		}
        		
                // 2 and 3: given password, 4: one password generated for the whole group,
                // 5: generated from the account's own policy, otherwise: generated per account from the group policy
                if(genPassword.longValue() == 2L || genPassword.longValue() == 3L) {
                	// Modes 2 and 3 apply the caller's password unchanged to every account.
                	newpassword = password;
                } else if(genPassword.longValue() == 4L) {
                	newpassword = rotatedPassword;
                } else if(genPassword.longValue() == 5L) {
                	Long accPolicyId = ResourceUtils.getAccountPolicyId(accountId);
                	// Mode 5 uses the policy of the account itself, so two accounts with different
                	// policies get passwords built by different rules.
                	newpassword = PasswordGenerator.generatePassword(accPolicyId);
                } else {
                	newpassword = PasswordGenerator.generatePassword(policyId);
                }
        		// Mode 3 also uses the given password but additionally marks it as viewable.
        		if(genPassword.longValue() == 3L) {
        			pwdDetails.setPasswordViewStatus(true);
        		}
        		// The returned status string is what processChangePasswordStatusMessage sorts into
        		// changed, disabled or failed.
        		message = ChangePassword.ChangeRemotePasswordFromSchTask(accountName, resourceName, resourceId, accountId, newpassword, osType, isReset, resetType, groupId, pwdDetails,operatedName,reason,sharedUserName);
            }catch(Exception aex){
                // Only the message text is logged here, without the stack trace.
                log.log(Level.SEVERE,"Exception occured while resetPasswordForAccounts for account :"+accountId+" Message : "+aex.getMessage());
            }
			// Runs even when the try block threw, so every sync-capable account gets a recorded
			// status.
			pwdDetails = processChangePasswordStatusMessage(pwdDetails,message,accountId,resourceId,groupId,resourceName,accountName);
		}
		return pwdDetails;
	}

	/**
	 * Sorts one account's result. SUCCESS and AGENT_SUCCESS count as changed. The dormant-account
	 * message counts as both disabled and failed. Any other message, including null, is a failure
	 * and the message is kept as the reason. A null pwdDetails is returned unchanged.
	 */
	public static PasswordRotationDetails processChangePasswordStatusMessage(PasswordRotationDetails pwdDetails, String message, Long accountId, Long resourceId, Long groupId,String resourceName, String accountName) throws Exception {
		if(pwdDetails != null) {
			Long instanceId = pwdDetails.getInstanceId();
			if("SUCCESS".equals(message) || "AGENT_SUCCESS".equals(message)) {
				pwdDetails.addChangedAccount(accountId,resourceId);
				// A stack entry needs a schedule instance, so manual runs without one skip it.
				if(instanceId != null) { 
					pwdDetails.addAccountInStack(instanceId,groupId,resourceName,accountName);
				}
				// A success marks the account's failure rows with RETRY_STATUS 2, so later retry
				// lookups, which want 0 or 1, no longer pick the account up.
				updateResGrpPasswordRotationFailureTable(accountId,pwdDetails.getRelatedTaskAuditId());
				return pwdDetails;
			}
			// The dormant-account text is compared after localization, so the change call must
			// return the message in the same locale for this branch to match.
			if(I18NUserUtil.getMsg("java.ChangePassword.Operation_is_not_allowed_for_dormant_account").equals(message)) {
				pwdDetails.addDisabledPasswordResetAccount(accountId);
				pwdDetails.addFailedAccount(accountId,resourceId);
				pwdDetails.addReasonForAccount(accountId,message);
				return pwdDetails;
			}
			pwdDetails.addFailedAccount(accountId,resourceId);
			pwdDetails.addReasonForAccount(accountId,message);
		}
		return pwdDetails;
	}
	
	/**
	 * Moves cal1 forward by "days" until it is no earlier than cal2, raising util's next-schedule
	 * count once per step. cal1 is changed in place. For example, cal1 on day 1, cal2 on day 10
	 * and days "7" give day 8 and then day 15, and the count goes up by 2. days must parse as a
	 * positive integer, otherwise parsing throws or the recursion never stops.
	 */
	public static Calendar calculateNotification(ScheduleUtil util, Calendar cal1, Calendar cal2, String days, String hh, String mm) throws Exception {
		if(isAllowed(cal1,cal2)) {
			return cal1;
		} 
		// days is parsed on every step. With "0" cal1 never moves forward, and the recursion ends
		// only if cal1 is already no earlier than cal2.
		cal1.add(Calendar.DATE,new Integer(days));
		// The counter on util is raised once per step, so the caller can tell how many schedule
		// periods were skipped.
		util.setNextSchedule(util.getNextSchedule()+1);
		return calculateNotification(util,cal1,cal2,days,hh,mm);
	}
	
	public static boolean isAllowed(Calendar cal1,Calendar cal2) throws Exception {
		// An equal time counts as allowed.
		if(cal1.compareTo(cal2) >= 0) {
			log.log(Level.FINEST,"Computed Date can be used as notification start date");
			return true;
		} else {
			log.log(Level.FINEST,"Compute the notification date based on next schedule date");
			return false;
		}
	}
	
	public static boolean resetPasswordForCriteriaGroup(Long groupId, Long instanceId, ArrayList<Consumer<PasswordRotationDetails>> fallbackConsumers, JSONObject resetDetails) throws Exception
	{
		// The scheduled entry point: not a reset, reset type 0, with the caller's instance,
		// consumers and retry details.
		return resetPasswordForCriteriaGroup(groupId,false,0,instanceId,fallbackConsumers,resetDetails);
	}

	public static boolean resetPasswordForCriteriaGroup(Long groupId, boolean isReset, int resetType) throws Exception
	{
		// With null consumers nothing can be queued, so this overload always finishes the task
		// audit itself and returns false.
		return resetPasswordForCriteriaGroup(groupId,isReset,resetType,null,null,null);
	}

	/**
	 * Returns true when the accounts were handed to the reset daemon, which finishes the work
	 * later. Returns false when the task was completed and audited here.
	 */
	public static boolean resetPasswordForCriteriaGroup(Long groupId, boolean isReset, int resetType, Long instanceId, ArrayList<Consumer<PasswordRotationDetails>> fallbackConsumers, JSONObject resetDetails) throws Exception {
		log.log(Level.FINEST,"Inside resetPasswordForCriteriaGroup method....");
		Long parentTaskAuditId = 0L;
		// The owner is looked up again later, where the result is kept.
		getOwnerForGroup(groupId);
		Map<Long, Set<Long>> accList = null;
		boolean retryEnabled = "true".equals(PMPThreadLocal.getCustomVariablesElement("RetryEnabled"));
		// A missing RetryAttempt means 0, which is the first run. Any positive value means only
		// accounts from the earlier attempt are loaded.
		int retryAttempt = PMPThreadLocal.getCustomVariablesElement("RetryAttempt") != null ? Integer.parseInt(PMPThreadLocal.getCustomVariablesElement("RetryAttempt")) : 0;   
		if(retryAttempt > 0){
			if(resetDetails != null && resetDetails.has("parentTaskAuditId")) {
				parentTaskAuditId = resetDetails.getLong("parentTaskAuditId");
			}
			// A retry loads only accounts still pending for this attempt, keyed by resource,
			// optionally narrowed to the parent task audit.
			accList = getResetAttemptAccountIds(instanceId, retryAttempt, parentTaskAuditId);
		}else {
		// The first run takes every account of the criteria group, keyed by resource id.
		accList = PasswordHandler.getCriteriaGrpAccIdsWithResIds(groupId);
		}
		if(accList == null || accList.isEmpty()) {
			// An empty or null map is only logged. The method goes on and ends in the audit-finish
			// branch, because the queueing branch needs accounts.
			log.log(Level.INFO,"Dynamic Group - No retry data to attempt in this retry attempt. Returning empty and willnot perform further retries retryAttempt : ", new Object[]{retryAttempt});
		}
		// Without a schedule end time this is treated as a resume. Accounts already shown as
		// changed in the audit for this instance are removed from their resource's set.
		if (PMPThreadLocal.getCustomVariablesElement("scheduleEndTime") == null || "".equals(PMPThreadLocal.getCustomVariablesElement("scheduleEndTime"))) {
			// This returns null when the run has no execution start time, and then no account is
			// removed.
			ArrayList pwdChangedAccountList = getpwdChangedAccountIdsFromAuditTable(instanceId, groupId);
			if ((pwdChangedAccountList != null && !pwdChangedAccountList.isEmpty()) && accList != null) { // for retry and resume, the below would only consider failed and pwdNot changed yet accounts.
				for (Map.Entry<Long, Set<Long>> accountIds : accList.entrySet()) {
					Set<Long> thisResourceAccountIds = accountIds.getValue();
					if (accountIds == null) {
						continue;
					}
					// Putting the same key back does not change the map's structure, so the
					// entrySet loop continues undisturbed.
					thisResourceAccountIds.removeAll(pwdChangedAccountList);
					accList.put(accountIds.getKey(), thisResourceAccountIds);
				}
				}
			log.log(Level.FINEST, "Failed or pwdNot changed accounts size = {0}", accList != null ? accList.size() : 0);
		}
		List<Long> syncTypeNotSupportedResources = new ArrayList<>();
		if(accList != null && !accList.isEmpty()) {
			for (Long resourceId : accList.keySet()) {
				if (!isResourceSyncAvailable(resourceId)) {
					syncTypeNotSupportedResources.add(resourceId);
				}
			}
			// Whole resources without sync support are removed, so neither the daemon nor the
			// one-way agent lookup sees their accounts.
			accList.keySet().removeAll(syncTypeNotSupportedResources);
		}
		// The accounts of all remaining resources are flattened into one list for the one-way
		// agent lookup.
		List<Long> allAccounts = accList != null 
				? accList.values()
						.stream()
						.flatMap(Collection::stream)
						.collect(Collectors.toList())
				: Collections.emptyList();
		// Accounts reached through a one-way agent are changed by the agent, so a notify task is
		// queued for them.
		ArrayList oneWayAgentAccIds = PMPNotificationUtils.getIsOneWayAgentRGrpAccId(allAccounts);
		if(!oneWayAgentAccIds.isEmpty()) {
			// The notify task is keyed by the instance id and carries the action "PASSWORDCHANGE".
			PMPNotificationUtils.insertNotifyAgentScheduleTask(instanceId, "PASSWORDCHANGE", oneWayAgentAccIds);
		}
		PasswordRotationDetails pwdDetails = new PasswordRotationDetails();
		pwdDetails.setRetryAttempt(retryAttempt);
		pwdDetails.setRetryEnabled(retryEnabled);
		if(instanceId != null) {
			pwdDetails.setInstanceId(instanceId);
			pwdDetails.getInstanceId();
			pwdDetails.getGroupId();
			// The schedule time is needed later for the retry line of the report.
			String scheduleStartTime = getCurrentScheduleTime(pwdDetails);
			pwdDetails.setCurrentScheduleTime(scheduleStartTime);
		}
		String taskIdStr = PMPThreadLocal.getCustomVariablesElement("taskId");
		// taskId is optional; without it the details keep whatever task id they were created with.
		if(taskIdStr != null && !taskIdStr.isEmpty()){
			pwdDetails.setTaskId(Long.parseLong(taskIdStr));
		}
		// The after-rotation recipients are resolved now and carried on pwdDetails for the report
		// mail.
		setMailIdsForNotification(pwdDetails,"AFTER_PWD_ROTATION",groupId);
		Long genPassword = new Long(1L);
		String password ="";
		// Only a scheduled run reads the schedule row. A reset keeps genPassword 1 and an empty
		// password.
		if(!isReset) {
			DataObject pwdRotSchDO = PersistenceHandler.getObjects("Ptrx_PwdRotSchedule","GROUPID",groupId);
	        // A scheduled run needs the group's Ptrx_PwdRotSchedule row, which addScheduleDetails
	        // writes.
	        Row row = pwdRotSchDO.getFirstRow("Ptrx_PwdRotSchedule");
	        genPassword = (Long) row.get("PWDTOUSE");
			
			// For mode 4 the shared password is generated only on the first attempt and stored
			// encrypted. Retries decrypt and reuse it, so all accounts end up with one value.
			if(genPassword.longValue() == 4L && retryAttempt <= 0) {
				Long policyId = getResourceGroupPolicyId(groupId);
				password = PasswordGenerator.generatePassword(policyId);
				row.set("SCHPASSWORD", PasstrixCryptoUtil.encrypt(password));
				pwdRotSchDO.updateRow(row);
				PersistenceHandler.update(pwdRotSchDO);	
			} else {
				// Every mode other than a first-attempt mode 4 uses the stored password,
				// decrypted. For modes 2 and 3 this is the password saved with the schedule.
				password = PasstrixCryptoUtil.decrypt((String) row.get("SCHPASSWORD"));
			}
			// The user who saved the schedule becomes the one the report shows as having scheduled
			// the task.
			Long loginUserId = (Long) row.get("USERID");
			String userName = PMPUtils.getUserName(loginUserId);
			pwdDetails.setUserName(userName);
			pwdDetails.setUserId(loginUserId);
		}
		Date time = Calendar.getInstance().getTime();
		// The start time is set after the account lookups, so the time taken in the report covers
		// only the reset work from here on.
		pwdDetails.setStartTime(time);
		String groupName = PMPUtils.getGroupName(groupId);
		pwdDetails.setGroupName(groupName);
		Long ownerId = getOwnerForGroup(groupId);
		String owner = PMPUtils.getUserName(ownerId);
		pwdDetails.setOwner(owner);
		pwdDetails.setOwnerId(ownerId);
		// TASKAUDITID and TASKAUDITTABLEID must be set in the thread-local variables, otherwise
		// parseLong throws NumberFormatException.
		pwdDetails.setRelatedTaskAuditId(Long.parseLong(PMPThreadLocal.getCustomVariablesElement("TASKAUDITID")));
		pwdDetails.setRelatedTaskAuditTableId(Long.parseLong(PMPThreadLocal.getCustomVariablesElement("TASKAUDITTABLEID")));
		pwdDetails.recordParentTaskAuditId(resetDetails != null && resetDetails.has("parentTaskAuditId") ? resetDetails.getLong("parentTaskAuditId") : 0L);
		// A first run has no triggeredInstanceId, so 0 is stored. isResetScheduleNeeded then sees
		// 0 differ from the real instance id and checks the retry limit as well.
		pwdDetails.setTriggeredInstanceId(resetDetails != null && resetDetails.has("triggeredInstanceId") ? resetDetails.getLong("triggeredInstanceId") : 0L);
		// A retry schedule is recorded only when all three keys are present.
		if(resetDetails != null && !resetDetails.isEmpty() && resetDetails.has("newlyCreatedInstanceId") && resetDetails.has("newlyCreatedScheduleId") && resetDetails.has("retryInterval")){
			pwdDetails.setNewlyCreatedRetryScheduleId(resetDetails.getLong("newlyCreatedScheduleId"));
			pwdDetails.setNewlyCreatedRetryInstanceId(resetDetails.getLong("newlyCreatedInstanceId"));
			pwdDetails.setRetryPeriod(resetDetails.getInt("retryInterval"));
		}
		log.log(Level.FINEST,"[resetPasswordForCriteriaGroup] : fallback consumer size {0}", fallbackConsumers != null ? fallbackConsumers.size() : 0);
		// With consumers and accounts present, the work is queued and the daemons are started.
		// Start failures are logged, yet true is still returned.
		if(fallbackConsumers != null && !fallbackConsumers.isEmpty() && accList != null && !accList.isEmpty()) { // Accounts are fed to the reset daemon's queue and processed there
			// The daemon receives the account map keyed by resource, together with mode, password
			// and consumers. The batch building for criteria groups happens in the daemon, not
			// here.
			ScheduledDynamicGroupResetDaemon.feedDataToQueue(pwdDetails,accList,genPassword,password,isReset,resetType,groupId,null,fallbackConsumers); 
			try
			{
				log.log(Level.FINEST,"[resetPasswordForCriteriaGroup] : ScheduledDynamicGroupResetDaemon starting ");
				log.log(Level.FINEST,"[resetPasswordForCriteriaGroup] :  ScheduledDynamicGroupResetDaemon.scheduledDynamicGroupResetDaemonThread.isAlive = {0}",ScheduledDynamicGroupResetDaemon.scheduledDynamicGroupResetDaemonThread.isAlive());
				log.log(Level.FINEST,"[resetPasswordForCriteriaGroup] : ScheduledDynamicGroupResetDaemon.scheduledDynamicGroupResetDaemonThread.getState = {0}  ",ScheduledDynamicGroupResetDaemon.scheduledDynamicGroupResetDaemonThread.getState());
				// The fallback daemon is set up for the instance's org and started for this
				// instance and task audit before the reset daemon starts.
				PasswordResetFallbackDaemon.getInstance().setOrgProperties(instanceId);
				PasswordResetFallbackDaemon.getInstance().startDaemon(pwdDetails.getInstanceId(),pwdDetails.getRelatedTaskAuditId());
				ScheduledDynamicGroupResetDaemon.start();
				log.log(Level.FINEST,"[resetPasswordForCriteriaGroup] : ScheduledDynamicGroupResetDaemon started ");
			}
			catch (Exception exception){
				log.log(Level.SEVERE,"Exception occurred while starting ScheduledDynamicGroupResetDaemon : " + exception.getMessage(),exception);
			}
						return true;
		}
		// With nothing handed to the daemon, retry scheduling and the task-finish audit happen
		// right away.
		BatchFallbackRunner fallbackRunner = new BatchFallbackRunner(pwdDetails);
        // The retry schedule is refreshed first. isResetScheduleNeeded then keeps it or deletes it
        // based on failed accounts and the retry limit.
        pwdDetails.refreshRetryScheduleIfNeeded(pwdDetails,fallbackRunner);
		isResetScheduleNeeded(pwdDetails,fallbackRunner);
		String finalScheduleName = (PasstrixAPIFactory.getSchedulerAPI()).getScheduleNameByInstanceId(pwdDetails.getInstanceId());
		String finalTaskName = AuditUtils.getTaskAuditName(finalScheduleName);
		// The completion message of the details becomes the status written when the task audit is
		// closed.
		String status = pwdDetails.getTaskCompletedMessage();
		AuditUtils.taskAudit_Finish(pwdDetails.getRelatedTaskAuditId(), status, finalScheduleName,
				AuditConstants.passwordResetSchedule, finalTaskName);
		return false;
	}
	
	public static boolean resetPasswordForGroup(Long groupId, Long instanceId,ArrayList<Consumer<PasswordRotationDetails>> fallbackConsumers, JSONObject resetDetails) throws Exception 
	{
		// The scheduled entry point for static groups, with isReset false and reset type 0.
		return resetPasswordForGroup(groupId, false, 0,instanceId,fallbackConsumers,resetDetails);
	}

	/**
	 * Queues password resets for every resource in the group and starts the reset daemons. Returns
	 * true when at least one resource batch was queued. Returns false when nothing was queued; in
	 * that case the task audit is finished before returning.
	 */
	public static boolean resetPasswordForGroup(Long groupId, boolean isReset,
			int resetType, Long instanceId,
			ArrayList<Consumer<PasswordRotationDetails>> fallbackConsumer, JSONObject resetDetails) throws Exception {

		PasswordRotationDetails pwdDetails = new PasswordRotationDetails();

		Long ownerId = getOwnerForGroup(groupId);
		Long parentTaskAuditId = 0L;
		Map<Long, Set<Long>> resGrpRetryAccList = null;

		// for retry feature
		HashMap<String, String> cust = PMPThreadLocal.getCustomVariables();
		// Retry is enabled only when the value is exactly "true"; a missing value or any other
		// string disables it.
		boolean retryEnabled = "true"
				.equals(PMPThreadLocal.getCustomVariablesElement(
						"RetryEnabled"));
		// A missing RetryAttempt counts as 0, the first run. A non-numeric value throws
		// NumberFormatException.
		int retryAttempt = PMPThreadLocal.getCustomVariablesElement(
				"RetryAttempt") != null ? Integer
				.parseInt(PMPThreadLocal.getCustomVariablesElement(
						"RetryAttempt")) : 0;

		// Retry state is put on the details first, because the report and the daemons read it from
		// there.
		pwdDetails.setRetryAttempt(retryAttempt);
		pwdDetails.setRetryEnabled(retryEnabled);

		if (retryAttempt > 0) {

			// resetDetails is dereferenced here and in the audit fields below without a null
			// check, so callers must pass an object, even an empty one.
			if (resetDetails.has("parentTaskAuditId")) {
				parentTaskAuditId = resetDetails.getLong("parentTaskAuditId");
			}
			// Function to get the accountIds to perform retry
			resGrpRetryAccList = getResetAttemptAccountIds(instanceId, retryAttempt,
					parentTaskAuditId);

			// The retry map is keyed by resource id, with the set of that resource's pending
			// account ids as value.
			log.log(Level.FINEST, "Failed or pwdNot changed list = {0}", resGrpRetryAccList);

			if (resGrpRetryAccList == null || resGrpRetryAccList.isEmpty()) {
				log.log(Level.INFO, "No retry data to attempt in this retry attempt. " +
						"Returning empty and willnot perform further retries.");
			}
		}

		// Accounts whose password was already changed are excluded from this reset
		ArrayList pwdChangedAccountList = null;
		// Already-changed accounts are looked up and excluded only when no scheduleEndTime is set,
		// whether the key is missing or the value is empty.
		if (cust.get("scheduleEndTime") == null || "".equals(cust.get("scheduleEndTime"))) {
			// Without scheduleEndTime the run is treated as a resume, and accounts already shown
			// as changed in the audit window are passed to each batch as accounts to leave out.
			pwdChangedAccountList = getpwdChangedAccountIdsFromAuditTable(instanceId, groupId);
		}

		// On the first attempt there is no retry map, so the one-way agent lookup receives an
		// empty list.
		List<Long> allAccounts = resGrpRetryAccList != null ?
				resGrpRetryAccList.values().stream()
						.flatMap(Collection::stream)
						.collect(Collectors.toList())
						: Collections.emptyList();
		// On a retry the one-way agent accounts are taken from the retry map only; on a first run
		// the lookup gets no accounts.
		ArrayList oneWayAgentAccIds = PMPNotificationUtils.getIsOneWayAgentRGrpAccId(allAccounts);
		if (!oneWayAgentAccIds.isEmpty())
		{
			PMPNotificationUtils.insertNotifyAgentScheduleTask(instanceId, "PASSWORDCHANGE", oneWayAgentAccIds);
		}
		if (instanceId != null) {
			pwdDetails.setInstanceId(instanceId);
			pwdDetails.getInstanceId();
			pwdDetails.getGroupId();
			// The schedule time is shown in the retry line of the report.
			pwdDetails.setCurrentScheduleTime(getCurrentScheduleTime(pwdDetails));
		}
		// Sets notification mail id
		setMailIdsForNotification(pwdDetails, "AFTER_PWD_ROTATION", groupId);
		Date time = Calendar.getInstance().getTime();
		pwdDetails.setStartTime(time);
		String groupName = PMPUtils.getGroupName(groupId);
		// A reset keeps mode 1 and an empty password. With mode 1 each batch generates a password
		// per account from the account's own policy.
		Long genPassword = Long.valueOf(1);
		String password = "";
		pwdDetails.setGroupName(groupName);
		String owner = PMPUtils.getUserName(ownerId);
		pwdDetails.setOwner(owner);
		pwdDetails.setOwnerId(ownerId);
		// TASKAUDITID and TASKAUDITTABLEID must be present in the thread-local variables, because
		// Long.parseLong(null) throws NumberFormatException.
		pwdDetails.setRelatedTaskAuditId(Long.parseLong(PMPThreadLocal
				.getCustomVariablesElement("TASKAUDITID")));
		// Both task audit ids link the run to its audit entries. The relatedTaskAuditId also keys
		// the fallback job that sendMailNotification updates.
		pwdDetails
				.setRelatedTaskAuditTableId(Long.parseLong(PMPThreadLocal
						.getCustomVariablesElement("TASKAUDITTABLEID")));
		pwdDetails
				.recordParentTaskAuditId(resetDetails.has("parentTaskAuditId")
						? resetDetails.getLong("parentTaskAuditId")
						: 0L);
		// A first run stores 0 when triggeredInstanceId is missing.
		pwdDetails
				.setTriggeredInstanceId(resetDetails.has("triggeredInstanceId")
						? resetDetails.getLong("triggeredInstanceId")
						: 0L);
		// A retry schedule is recorded only when all three keys are present.
		if (resetDetails != null && (!resetDetails.isEmpty())
				&& resetDetails.has("newlyCreatedInstanceId")
				&& resetDetails.has("newlyCreatedScheduleId")
				&& resetDetails.has("retryInterval")) //checking for retry schedule
		{
			pwdDetails.setNewlyCreatedRetryScheduleId(
					resetDetails.getLong("newlyCreatedScheduleId"));
			pwdDetails.setNewlyCreatedRetryInstanceId(
					resetDetails.getLong("newlyCreatedInstanceId"));
			pwdDetails.setRetryPeriod(resetDetails.getInt("retryInterval"));
		}
		// The group's resource rows drive the batch loop below.
		DataObject dataObject = getResourceDetails(groupId);

		if (!isReset) {
			DataObject pwdRotSchDO = PersistenceHandler
					.getObjects("Ptrx_PwdRotSchedule", "GROUPID", groupId);
			Row row = pwdRotSchDO.getFirstRow("Ptrx_PwdRotSchedule");
			// The stored mode decides both how the password is prepared here and how
			// resetPasswordForResourceParallel assigns passwords per account.
			genPassword = (Long) row.get("PWDTOUSE");

			Long userId = (Long) row.get("USERID");
			// With PWDTOUSE 4, a fresh password is generated from the group policy only on the
			// first attempt and stored encrypted in SCHPASSWORD. Retry attempts take the else
			// branch and decrypt that stored value, so every attempt uses the same password.
			if ((genPassword.longValue() == 4) && retryAttempt <= 0) {
				Long policyId = getResourceGroupPolicyId(groupId);
				password = PasswordGenerator.generatePassword(policyId);
				row.set("SCHPASSWORD", PasstrixCryptoUtil.encrypt(password));
				pwdRotSchDO.updateRow(row);
				PersistenceHandler.update(pwdRotSchDO);
			} else {
				password = PasstrixCryptoUtil.decrypt((String) row.get("SCHPASSWORD"));
			}
			String userName = PMPUtils.getUserName(userId);
			pwdDetails.setUserName(userName);
			pwdDetails.setUserId(userId);
			// The row was updated in memory in the mode 4 branch, so decrypting SCHPASSWORD again
			// here yields the same password on both paths.
			password = PasstrixCryptoUtil.decrypt((String) row.get("SCHPASSWORD"));
		}

		int totalCount = 0;
		ArrayList<SckTaskAccountResetData> allJobData = new ArrayList<SckTaskAccountResetData>();
		if (dataObject.containsTable("Ptrx_Resource")) {
			Iterator it = dataObject.getRows("Ptrx_Resource");

			while (it.hasNext()) {
				Row resRow = (Row) it.next();
				Long resourceId = (Long) resRow.get("RESOURCEID");
				String resourceName = (String) resRow.get("RESOURCENAME");

				Long finalGenPassword = genPassword;
				String finalPassword = password;

				Set<Long> retryList = null;

				if(resGrpRetryAccList != null) {
					// A resource missing from the retry map gets a null retryList and is skipped
					// on a retry attempt.
					retryList = resGrpRetryAccList.get(resourceId);
				}

				// On a retry attempt, only resources with accounts in the retry map are processed.
				// If the map is null or empty, every resource is skipped, nothing is queued, and
				// the task audit is finished through the else branch below.
				if (retryAttempt > 0
						&& (retryList == null || retryList.isEmpty())) {
					continue;
				}

				// Each resource gives at most one batch. retryList limits it to the retry
				// accounts, and pwdChangedAccountList removes accounts already changed in this
				// run.
				SckTaskAccountResetData currentResource = resetPasswordForResourceParallel(pwdDetails,
						resourceId, resourceName, finalGenPassword, finalPassword, isReset,
						resetType, groupId, retryList, pwdChangedAccountList);
				if (currentResource != null) {
					allJobData.add(currentResource);
					// The batch size counts the entries of accountIdWithNamePassword, so accounts
					// whose row failed while the batch was built are not counted.
					if (currentResource != null && currentResource.accountIdWithNamePassword != null) {
						totalCount = totalCount + currentResource.accountIdWithNamePassword.size();
					}
				}
			}
		}

		// The consumer runs later, so the success and failure counts it logs are read when it
		// runs, not now.
		fallbackConsumer.add(dta -> {
			// The consumer captures pwdDetails, instanceId and groupId, and reads the passed and
			// failed sizes only when the daemon runs it.
			String loggingString = "ScheduledPasswordResetDaemon is completed for the instance " + instanceId + " group " + groupId +
					" with success:" + pwdDetails.getTotalPassedAccounts().size() +
					" failed:" + pwdDetails.getTotalFailedAccounts().size() + " \n";
			log.log(Level.FINEST, loggingString);
		});
		// Sum of account entries across all queued batches.
		pwdDetails.totalAccountIdCount = totalCount;

		// Queueing needs at least one batch. Resources without sync support or without account
		// rows add none.
		if ((allJobData != null && !allJobData.isEmpty())) {
			// The queue is fed before the daemons are started, so they find work on startup. A
			// failure while starting is only logged, and the method still returns true.
			ScheduledPasswordResetDaemon.feedDataToQueue(allJobData, pwdDetails, fallbackConsumer);
			try {
				log.log(Level.FINEST, "[DEBUG]|[1950]|[PasswordRotationUtil]|[resetPasswordForGroup] : starting ScheduledPasswordResetDaemon ");
				// The fallback daemon is set up and started before the reset daemon, in the same
				// order as for criteria groups.
				PasswordResetFallbackDaemon.getInstance().setOrgProperties(instanceId);
				PasswordResetFallbackDaemon.getInstance().startDaemon(pwdDetails.getInstanceId(), pwdDetails.getRelatedTaskAuditId());
				ScheduledPasswordResetDaemon.start();
			} catch (Exception exception) {
				log.log(Level.SEVERE, "Exception occured while starting ScheduledPasswordResetDaemon : " + exception.getMessage(), exception);
			}
			return true;
		} else {
			// Nothing to reset: finish the task audit right away
			BatchFallbackRunner fallbackRunner = new BatchFallbackRunner(pwdDetails);
			// With no batches, the retry schedule and the task audit are settled at once, and the
			// report mail is not sent from here.
			pwdDetails.refreshRetryScheduleIfNeeded(pwdDetails, fallbackRunner);
			isResetScheduleNeeded(pwdDetails, fallbackRunner);
			String finalScheduleName = PasstrixAPIFactory.getSchedulerAPI().getScheduleNameByInstanceId(pwdDetails.getInstanceId());
			String finalTaskName = AuditUtils.getTaskAuditName(finalScheduleName);
			String status = pwdDetails.getTaskCompletedMessage();
			AuditUtils.taskAudit_Finish(pwdDetails.getRelatedTaskAuditId(), status, finalScheduleName, AuditConstants.passwordResetSchedule, finalTaskName);
			return false;
		}
	}

	/**
	 * Builds one reset batch for a resource. Returns null when the resource does not support sync,
	 * or when the query returns no Ptrx_Account table. Returns a batch when the table is present,
	 * even if every account row failed.
	 */
	public static SckTaskAccountResetData resetPasswordForResourceParallel(PasswordRotationDetails pwdDetails,
			Long resourceId, String resourceName, Long genPassword,
			String password, boolean isReset, int resetType, Long groupId,
			Set<Long> doForOnlyThisAccountList, List<Long> removeAccountList) throws Exception {

		SckTaskAccountResetData object = null;
		// The batch carries the raw OS type of the resource under the name syncType.
		String syncType = PersistenceHandler.getOSType(resourceId);
		boolean isSyncAvailable = isResourceSyncAvailable(resourceId);
		// not supports
		if (!isSyncAvailable) {
			// A resource without sync support is recorded as not supported for the report, and no
			// accounts of it are read.
			pwdDetails.addNotSupportedResources(resourceId);
			return object;
		}

		// Basic where criteria (0 = equal)
		Criteria accountCriteria = new Criteria(
				Column.getColumn("Ptrx_Account", "RESOURCEID"), resourceId,
				0);

		// if list is not empty (8 = in)
		if (doForOnlyThisAccountList != null && !doForOnlyThisAccountList.isEmpty()) {
			// The IN filter is added only for a non-empty retry set. A null or empty set means
			// every account of the resource is considered.
			accountCriteria = accountCriteria
					.and(new Criteria(Column.getColumn("Ptrx_Account",
							"ACCOUNTID"), doForOnlyThisAccountList
							.toArray(new Long[0]), 8));
		}

		// if list is not empty (9 = not in)
		if (removeAccountList != null && !removeAccountList.isEmpty()) {
			// The NOT IN filter removes accounts already changed. Combined with the IN filter, an
			// account listed in both is excluded.
			accountCriteria = accountCriteria
					.and(new Criteria(Column.getColumn("Ptrx_Account",
							"ACCOUNTID"), removeAccountList
							.toArray(new Long[0]), 9));
		}

		DataObject accountDO = PersistenceHandler.getObjects("Ptrx_Account",
				accountCriteria);
		// A fresh fallback runner is created for each resource batch, so batches do not share
		// fallback state.
		BatchFallbackRunner fallbackHandler = new BatchFallbackRunner();
		// The same runner is stored in the thread-local and attached to the returned batch.
		PMPThreadLocal.setBatchFallBackRunner(fallbackHandler);
		Map<Long, String[]> accountIdList = new HashMap<>();
		if (accountDO.containsTable("Ptrx_Account")) {
			Iterator<Row> accItr = accountDO.getRows("Ptrx_Account");
			while (accItr.hasNext()) {
				Long accountId = null;
				try {
					Row accRow = accItr.next();
					accountId = (Long) accRow.get("ACCOUNTID");
					String accountName = (String) accRow.get("LOGINNAME");

					// PWDTOUSE values 2, 3 and 4 apply the single group-level password to every
					// account. Any other value, including the default 1 used when isReset is true,
					// generates a separate password per account from that account's PASSWDRULEID.
					if (genPassword.longValue() != 2 && genPassword.longValue() != 3 && genPassword.longValue() != 4) {
						Long accPolicyId = (Long) accRow.get("PASSWDRULEID");
						// Each account gets a freshly generated password, and the password passed
						// in is replaced for this and all later rows of the batch.
						password = PasswordGenerator.generatePassword(accPolicyId);
					}
					// Each entry maps the account id to its login name and new password. An
					// account whose row throws is logged and left out of the map.
					accountIdList.put(accountId, new String[]{ accountName, password });
				} catch (Exception aex) {
					String expMsg = "Exception occured while resetPasswordForResourceParallel for account :"
							+ accountId + " Message : " + aex.getMessage();
					log.log(Level.SEVERE, expMsg, aex);
				}
			}
			// The batch keeps pwdDetails, so the daemon records every account's result on the same
			// details object as the rest of the run.
			object = new SckTaskAccountResetData(resourceId, accountIdList, resourceName, syncType, isReset, resetType, groupId, pwdDetails);
			object.setFallbackRunner(fallbackHandler);

		}

		return object;
	}

	/**
	 * Returns null when no rotation row exists for the instance. Only the first matching row is
	 * used.
	 */
	public static Long getResourceGroupID(Long instanceid) throws Exception {
		// Looks up which group a rotation instance belongs to, using the INSTANCEID column of
		// Ptrx_ResGrpPasswordRotation.
		DataObject dataObj = null;
		dataObj = PersistenceHandler.getObjects("Ptrx_ResGrpPasswordRotation",
				"INSTANCEID", instanceid);
		Long groupId = null;
		if (dataObj.containsTable("Ptrx_ResGrpPasswordRotation")) {
			Row groupRow = dataObj.getFirstRow("Ptrx_ResGrpPasswordRotation");
			groupId = (Long) groupRow.get("GROUPID");
		}
		return groupId;
	}

	/**
	 * Returns the first Ptrx_ResGrpNotification row for the id, or null when there is none.
	 */
	public static Row getResourceGroupRow(Long instanceid) throws Exception {
		DataObject dataObj = null;
		// The given id is matched against NOTIFICATIONID, not an instance column.
		dataObj = PersistenceHandler.getObjects("Ptrx_ResGrpNotification",
				"NOTIFICATIONID", instanceid);
		Row groupRow = null;
		if (dataObj.containsTable("Ptrx_ResGrpNotification")) {
			groupRow = dataObj.getFirstRow("Ptrx_ResGrpNotification");
		}
		return groupRow;
	}

	/**
	 * Collects the user ids and mail ids to notify for actionType and stores them on pwdDetails.
	 * Individual users and user-group members are included only when status "7" is also set
	 * alongside "3" or "4" respectively.
	 */
	public static void setMailIdsForNotification(
			PasswordRotationDetails pwdDetails, String actionType, Long groupId)
			throws Exception {
		// Collects recipients for one action type and stores them on pwdDetails, where
		// sendMailNotification reads them in one-click mode.
		boolean notifyUserTypeStat, notifyUserGrpTypeStat, notifyUserMailStat;
		ArrayList resGrpId = new ArrayList();
		ArrayList notifiedUserId = new ArrayList();
		ArrayList notifiedUserGrpId = new ArrayList();
		ArrayList notifyMailId = new ArrayList();

		// The list has just received groupId, so the notification lookups below always run with
		// one group.
		resGrpId.add(groupId);
		if (resGrpId.isEmpty()) {
			return;
		}
		ArrayList notifiedResGrpId = PMPNotificationUtils
				.getNotifiedResGrpId(resGrpId);
		ArrayList resNotifyId = PMPNotificationUtils.getResNotifiedID(
				notifiedResGrpId, actionType);
		// Each getNotifyUserStat call tests one flag of the group's notification setting for this
		// action type.
		notifyUserTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId,
				"3");
		notifyUserGrpTypeStat = PMPNotificationUtils.getNotifyUserStat(
				resNotifyId, "4");
		notifyUserMailStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId,
				"5");
		boolean notifyUserOtherStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId,
				"7");
		boolean notifyUserOwnStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId,
				"2");

		if (notifyUserTypeStat && notifyUserOtherStat) {
			notifiedUserId = PMPNotificationUtils.getNotifiedUserId(resNotifyId);
		}
		ArrayList isnotifyAccessUsers = null;
		isnotifyAccessUsers = PMPNotificationUtils.isAccessUserNotified(resNotifyId);
		if (notifyUserGrpTypeStat && notifyUserOtherStat) {
			notifiedUserGrpId = PMPNotificationUtils.getNotifiedUserGrpId(resNotifyId);
		}
		if (notifiedUserGrpId.size() != 0) {
			int j = 0;
			for (j = 0; j < (notifiedUserGrpId.size()); j++)
				notifiedUserId.add(notifiedUserGrpId.get(j));
		}

		// The set removes users that appear both individually and through a user group.
		Set<Long> usersIdToNotify = new HashSet();
		usersIdToNotify.addAll(notifiedUserId);
		// Any access-user setting replaces the set with the consolidated sharing users. Unlike
		// sendMailNotification, this method does not add super admins.
		if (isnotifyAccessUsers.size() != 0) {
			usersIdToNotify = getConsolidatedUsers(usersIdToNotify, pwdDetails, groupId);
		}

		// The group owner is added when status "2" is set, without creating a duplicate.
		if (notifyUserOwnStat) {
			Long usrId = getOwnerForGroup(groupId);
			if (!usersIdToNotify.contains(usrId)) {
				usersIdToNotify.add(usrId);
			}
		}
		if (notifyUserMailStat) {
			notifyMailId = PMPNotificationUtils.getNotifyMailId(resNotifyId);
		}
		// Mail ids go into a set, so an address configured twice is mailed once.
		Set<String> userMailId = new HashSet();
		int k = 0;
		for (k = 0; k < (notifyMailId.size()); k++)
			userMailId.add((String) notifyMailId.get(k));

		pwdDetails.setUserMailIds(userMailId);
		pwdDetails.setUserIdsToNotify(usersIdToNotify);

		log.log(Level.FINEST, "Successfully set the notification mail ids");
	}

	/**
	 * Each entry is the resource name and service name joined by "__PMP__". For example, resource
	 * "web01" with service "Spooler" gives "web01__PMP__Spooler".
	 */
	public static ArrayList getLocalServiceAccountMap(Long wdAccountId)
			throws Exception {
		// Collects the local services of the account's own resource, reached with the stored name
		// and password and the resource's DNS name.
		ArrayList localServiceAccountMap = new ArrayList();
		String accountName = PMPUtils.getAccountName(wdAccountId);
		Long passwdId = PersistenceHandler.getPasswordId(wdAccountId);
		String password = PersistenceHandler.getPassword(passwdId);
		// The resource is the one the account belongs to, unlike the domain variant, which walks
		// every linked resource.
		Long resourceId = PMPNotificationUtils.getResourceId(wdAccountId);
		String dnsName = PersistenceHandler.getDNSName(resourceId);
		String resourceName = PersistenceHandler.getResourceName(resourceId);

		ArrayList serviceList = ServiceAccountReset.getLocalServiceAccountList(resourceId, wdAccountId, dnsName, accountName, password);
		if (!serviceList.isEmpty()) {
			Iterator it = serviceList.iterator();
			while (it.hasNext()) {
				Hashtable hash = (Hashtable) it.next();
				localServiceAccountMap.add(resourceName + "__PMP__" + hash.get("SERVICE_NAME"));
			}

		}
		return localServiceAccountMap;
	}

	// Function used to return the next schedule execution time of
	// PasswordRotation Schedule.
	private static String getNextScheduleExecTime(Long nextScheduleExecTime) throws Exception {
		String nextScheduleExecStr = I18NUserUtil.getMsg("java.PasswordRotationUtil.No_schedule_available_for_this_0");
		// Null, 0 and negative times give the "no schedule" text. Other times are formatted with
		// the JVM's default locale date-time style.
		if (nextScheduleExecTime != null && nextScheduleExecTime > 0) {
			Date date = new Date(nextScheduleExecTime);
			nextScheduleExecStr = DateFormat.getDateTimeInstance().format(date);
		}
		return nextScheduleExecStr;
	}

	/**
	 * Returns the password rule text of the group's policy, looked up by the id that
	 * getResourceGroupPolicyId finds.
	 */
	public static String getResourceGroupPolicy(Long resGroupId)
			throws Exception {
		// A null policy id is passed on unchanged to the rule lookup.
		Long policyId = getResourceGroupPolicyId(resGroupId);
		String policy = PersistenceHandler.getPasswordRule(policyId);
		return policy;
	}

	/**
	 * Returns null when the group has no Ptrx_ResourceGroup row.
	 */
	public static Long getResourceGroupPolicyId(Long resGroupId)
			throws Exception {

		Criteria criteria = new Criteria(new Column("Ptrx_ResourceGroup",
				"GROUPID"), resGroupId, 0);
		DataObject groupDO = PersistenceHandler.getObjects(
				("Ptrx_ResourceGroup"), criteria);
		Long ruleId = null;
		if (groupDO.containsTable("Ptrx_ResourceGroup")) {
			// getRow returns one row of the result, and its PASSWDRULEID is the group's policy id.
			Row rw = groupDO.getRow("Ptrx_ResourceGroup");
			ruleId = (Long) rw.get("PASSWDRULEID");
		}
		return ruleId;
	}

    /**
     * Queues the reset as a background job and returns the "started" message at once. The audit
     * entry records the trigger, not the outcome. Errors are printed and turned into the failure
     * message instead of being thrown.
     */
    public static String resetAllOwnedSharedPasswordsForUser(Long ownedSharedUserId,Long loginUserId,String[] notifyMailIds) throws Exception{
        try{
            // The host address of this server, not of a client, is recorded with the audit entry.
            String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
            String loginName = PMPUtils.getUserAuditName(loginUserId);
            String ownerName = PMPUtils.getUserAuditName(ownedSharedUserId);

            PMPJSON argumentList = new PMPJSON();

            // The job receives the owner, the acting user, the owner's audit name and the mail
            // list under these keys.
            argumentList.put("USER_ID", ownedSharedUserId);
            argumentList.put("LOGIN_USER_ID", loginUserId);
            argumentList.put("OWNER_NAME", ownerName);
            argumentList.putArray("EMAIL_ID_LIST", notifyMailIds);
            PasswordRotationJob   job     = new PasswordRotationJob(argumentList);

            // The job is posted with anonymous priority through the thread API, with the value 1L
            // passed unchanged.
            job.setPriority(PMPRunnablePriority.ANONYMOUS);
            PasstrixAPIFactory.getThreadsApi().postNewJob(job, 1L);

            PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.AddAccountAction.NA"),
                    I18NUtil.getMsg("java.AddAccountAction.NA"),loginName,
                    ipAddress,AuditConstants.passwordTriggered,I18NUtil.getMsg("jsp.admin.users.reset.AllOwnedShared_auditReason",new String[]{ownerName}));

            // The status message says the reset has started; the job's later result is not waited
            // for.
            return I18NUserUtil.getMsg("jsp.admin.users.reset.AllOwnedShared_status");
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return I18NUserUtil.getMsg( "mc.Failure" );
    }
    /**
     * Counts resource keys of the MultiMap, one per resource, not the accounts under them. Returns
     * 0 on null, empty or error.
     */
    public static Long getResourceOwnedSharedCount(Long userId){
        Long result = 0L;
        try {
            // Resources shared with the user at readonly level or above are included, and the
            // MultiMap groups accounts under resource keys.
            MultiMap allAccessibleResources = NestedGroupUtils.getAllResourcesForUserUptoAccessPermissionLevel(userId, "readonly");

            if (allAccessibleResources != null) {
                if (!allAccessibleResources.isEmpty()) {
                    result = (long)allAccessibleResources.entrySet().size();
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Counts accounts rather than resources; returns 0 on null, empty or a logged error.
     */
    public static Long getAccountOwnedSharedCount(Long userId) {
        Long result = 0L;
        try {
            // Every account the user can reach at readonly level or above is counted.
            List allAccessibleAccounts = NestedGroupUtils.getAllAcountListForUserUptoAccessPermissionLevel(userId, "readonly");
            if (allAccessibleAccounts != null && !allAccessibleAccounts.isEmpty()) {
                result = (long)allAccessibleAccounts.size();
            }
        } catch (Exception exp) {
            log.log(Level.SEVERE, "Exception occurred while getting getAccountOwnedSharedCount : {0}", exp.getMessage());
        }
        return result;
    }


    /**
     * Flattens the account lists of every resource key into one list. An account id listed under
     * two keys is kept twice. If the lookup returns null, the exception is caught and an empty
     * list comes back.
     */
    public static ArrayList<Long> getAllSharedAccountIds(Long userId){
        ArrayList<Long> accountIdsList=new ArrayList<>();
        try{
            // Uses the same readonly-level lookup as getResourceOwnedSharedCount, so the accounts
            // counted there are the ones flattened here.
            MultiMap allAccessibleResources = NestedGroupUtils.getAllResourcesForUserUptoAccessPermissionLevel(userId,"readonly");

            Set keySet = allAccessibleResources.keySet();
            Iterator keyIterator = keySet.iterator();
            Object key;
            while(keyIterator.hasNext()){
                key = keyIterator.next();
                // Each MultiMap value is a list, and all of its elements are appended without
                // removing duplicates.
                List list = (List)allAccessibleResources.get(key);
                accountIdsList.addAll(list);
            }
            // The flattened values are raw objects; this turns them into a Long list.
            accountIdsList=MSPUtil.getLongArrayListFromObjArray(accountIdsList.toArray());
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return accountIdsList;
    }

    /**
     * Resets every account the owner holds or shares at readonly level or above, with a generated
     * password and no fixed one. The login user's address is always added to the notify set, so
     * repeats of it in notifyMailIds collapse. If the account lookup failed, the reset still runs
     * on an empty list.
     */
    public static PasswordRotationDetails resetAllOwnedSharedPasswords(Long userId,Long loginUserId,String[] notifyMailIds,String sharedUserName) throws Exception{
        // Mode 5 makes resetPasswordForAccounts generate each password from the account's own
        // policy.
        Long genPassword=new Long(5);
        String password=null;
        Long groupId=null;
        int resetType=0;
        ArrayList accountIdsList=getAllSharedAccountIds(userId);
        log.finest("For User : "+userId+" - List of Accounts which is owned and shared and going to get reset. "+accountIdsList);
        PasswordRotationDetails pwdDetails=new PasswordRotationDetails();
        Set<String> userMailIds=new HashSet<String>();
        if(notifyMailIds!=null && notifyMailIds.length>0)
          userMailIds.addAll(Arrays.asList(notifyMailIds));
        // The acting user's address joins the caller's list, and the same user is notified by id
        // as well.
        String loginUserMailId=PersistenceHandler.getEmail(loginUserId);
        Set<Long> usersIdToNotify=new HashSet<Long>();
        usersIdToNotify.add(loginUserId);
        userMailIds.add(loginUserMailId);
        pwdDetails.setUserMailIds(userMailIds);
        pwdDetails.setUserIdsToNotify(usersIdToNotify);
        String userName=PMPUtils.getUserName(loginUserId);
        pwdDetails.setUserName(userName);
        pwdDetails.setUserId(loginUserId);
        // The start time is taken before the reset so it covers the whole run.
        pwdDetails.setStartTime(Calendar.getInstance().getTime());
        String owner=PMPUtils.getUserName(userId);
        pwdDetails.setOwner(owner);
        pwdDetails.setOwnerId(userId);
        String  reason=I18NUserUtil.getMsg("java.notes.Reset_from_user_tab");
        // The reset runs as a reset (isReset true) with no group, and the "reset from user tab"
        // reason makes unsupported resources produce an audit entry each.
        pwdDetails=resetPasswordForAccounts(pwdDetails,accountIdsList, genPassword, password, true, resetType, groupId,null,reason,sharedUserName);
        return pwdDetails;
    }

    /**
     * Groups the still-pending failed accounts for one instance and retry attempt by resource id.
     * Returns null rather than an empty map when no row matches or a DataAccessException is
     * logged, so callers must check for null. Other exceptions propagate.
     */
    public static Map<Long,Set<Long>> getResetAttemptAccountIds(Long instanceId,int retryAttempt,Long parentTaskAuditId) throws Exception{
        log.log(Level.INFO, "Fetching retry attempt account ids for instanceId : {0} , retryAttempt : {1} , parentTaskAuditId : {2}", new Object[]{instanceId, retryAttempt, parentTaskAuditId});
        Map<Long, Set<Long>> returnMap = null;
        try {

            // failed resets still pending retry have RETRY_STATUS 0 or 1
            Criteria accountRetryStatusCrit = new Criteria(new Column("Ptrx_ResGrpPasswordRotation_Failure", "RETRY_STATUS"), 0L, 0)
                    .or(new Criteria(new Column("Ptrx_ResGrpPasswordRotation_Failure", "RETRY_STATUS"), 1L, 0));
            SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_Account"));
            query.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID"));
            query.addSelectColumn(Column.getColumn("Ptrx_Account", "RESOURCEID"));

            // Joining with the failure table keeps only accounts that have a failure row for this
            // run.
            query.addJoin(new Join("Ptrx_Account", "Ptrx_ResGrpPasswordRotation_Failure", new String[]{"ACCOUNTID"}, new String[]{"ACCOUNTID"}, 2));

            // RETRY_AGAIN_AT_ATTEMPT must equal this attempt number, so an account set to retry at
            // attempt 2 is not picked on attempt 1.
            Criteria baseCrit = new Criteria(Column.getColumn("Ptrx_ResGrpPasswordRotation_Failure", "INSTANCEID"), instanceId, 0)
                    .and(new Criteria(Column.getColumn("Ptrx_ResGrpPasswordRotation_Failure", "RETRY_AGAIN_AT_ATTEMPT"), retryAttempt, 0))
                    .and(accountRetryStatusCrit);

            // A task audit id of 0 is treated like null, and rows are then not narrowed to one
            // task run.
            if(parentTaskAuditId != null && parentTaskAuditId != 0L) {
                baseCrit = baseCrit.and(new Criteria(Column.getColumn("Ptrx_ResGrpPasswordRotation_Failure", "TASKAUDITID"), parentTaskAuditId, 0));
            }
            query.setCriteria(baseCrit);
            DataObject dobj = PersistenceHandler.persistence.get(query);
            // No matching row leaves returnMap null instead of creating an empty map.
            if (dobj.containsTable("Ptrx_Account")) {
                returnMap = new HashMap<>();
                Iterator<Row> iterator = dobj.getRows("Ptrx_Account");
                while (iterator.hasNext()) {
                    Row row = iterator.next();
                    Long resourceId = row.getLong("RESOURCEID");
                    Long accountId = row.getLong("ACCOUNTID");

                    // A newly created set must be stored, and putting back an existing set changes
                    // nothing.
                    Set<Long> accountList = returnMap.get(resourceId);
                    if(accountList == null) {
                        accountList = new HashSet<>();
                    }
                    accountList.add(accountId);
                    returnMap.put(resourceId, accountList);
                }
            }
        }
        catch(DataAccessException e){
            // Only the message is logged, and the method then returns whatever was built, normally
            // null.
            log.log(Level.SEVERE, e.getMessage());
        }
        log.finest("instanceId : "+instanceId+" retryAttempt :"+retryAttempt+" returnList : "+returnMap);
        return returnMap;
    }

    /**
     * Both ids null means nothing to look up, and the details are left unchanged. Retry values are
     * copied only when the scheduler reports "Success". The casts expect an Integer count and a
     * Long period; any other type is caught and logged like other errors, and the details stay
     * unchanged.
     */
    public static void fetchRetryConfigurations(PasswordRotationDetails rotationDetails) throws Exception{
        Long instanceId = rotationDetails.getInstanceId();
        Long groupId = rotationDetails.getGroupId();
        if(instanceId == null && groupId == null){
            return;
        }
        try {
            if(instanceId == null) {
                // Without an instance id the group's rotation row supplies one. When none is
                // found, the details stay unchanged.
                instanceId = getinstanceIdFromResgrppasswordrotation(groupId);
            }
            if(instanceId != null){
                     // The retry data is stored per schedule, so the instance is first turned into
                     // its schedule id.
                     Long scheduleID = PasstrixAPIFactory.getSchedulerAPI().getScheduleIdByInstanceId(instanceId);
                     JSONObject jsonObject = PasstrixAPIFactory.getSchedulerAPI().getScheduledTaskRetryData(scheduleID);
                     // Any status other than "Success" leaves the retry settings as they were.
                     if ("Success".equals(jsonObject.getString("status"))) {
                         rotationDetails.setRetryCount((Integer) jsonObject.get("RETRYCOUNT"));
                         rotationDetails.setRetryTimePeriod((Long) jsonObject.get("RETRYTIMEPERIOD"));
                     }
            }
        }
        catch(Exception e){
            log.log(Level.SEVERE,"error in fetchRetryConfigurations : ",e.getMessage());
        }
    }
    
    /**
     * Unlike fetchRetryConfigurations, scheduler errors propagate here. The result is null when no
     * instance id can be found or the scheduler does not report "Success".
     */
    public static String getCurrentScheduleTime(PasswordRotationDetails rotationDetails) throws Exception{
        Long instanceId = rotationDetails.getInstanceId();
        Long groupId = rotationDetails.getGroupId();
        String currentScheduleTime = null;
        if(instanceId == null) {
            // Without an instance id the group's rotation row supplies one.
            instanceId = getinstanceIdFromResgrppasswordrotation(groupId);
        }
        if(instanceId != null){
                     JSONObject jsonObject = PasstrixAPIFactory.getSchedulerAPI().getScheduleTimeByInstanceID(instanceId);
                     if ("Success".equals(jsonObject.getString("status"))) {
                         // schTime is turned into text with String.valueOf, whatever type the
                         // scheduler returns.
                         currentScheduleTime = String.valueOf(jsonObject.get("schTime"));
                     }
        }
      return currentScheduleTime;  
    }   

    /**
     * Returns null when the group has no rotation row or the query fails. If several rows match,
     * only the one getRow returns is used.
     */
    private static Long getinstanceIdFromResgrppasswordrotation(Long groupID) {
          // Finds the rotation instance of a group from its Ptrx_ResGrpPasswordRotation row.
          Long instanceId=null;
          SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_ResGrpPasswordRotation"));
          query.addSelectColumn(Column.getColumn("Ptrx_ResGrpPasswordRotation", "*"));
          query.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpPasswordRotation", "GROUPID"), groupID, 0));
          DataObject dobj;
          try {
              dobj = PersistenceHandler.persistence.get(query);
              // getRow returns the one row the query found, or null when the group has no rotation
              // row.
              Row taskInputRow = dobj.getRow("Ptrx_ResGrpPasswordRotation");
              if (taskInputRow == null)
                return instanceId;              
              instanceId = ((Long) taskInputRow.get("INSTANCEID"));
          }
          catch(Exception e){
              log.log(Level.INFO,"error in instanceID from PTRX_RESGRPPASSWORDROTATION table : ",e.getMessage());
          }
          return instanceId;
    }
    
    /****
     * This method is used to get the account ids where password is actually reset, from ptrx_useraudit table based on instance Id and group Id of the particular task during that execution time of task.
     * @param instanceId
     * @param groupId
     * @return the changed account ids, or null if the task has no execution start time
     */
    public static ArrayList getpwdChangedAccountIdsFromAuditTable(Long instanceId, Long groupId) {
        // Finds accounts whose password was changed within the current run of the instance, using
        // password-changed entries in Ptrx_UserAudit between the run's start and end times.
        log.log(Level.FINEST,"Inside getpwdChangedAccountIdsFromAuditTable method...");                	
        DataObject taskObj = null;
        ArrayList<Long> accountIdList = new ArrayList<Long>();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_ResGrpPasswordRotation"));

            // When either id is null no criteria is set, so the first row of the whole rotation
            // table decides which instance's execution window is used.
            if(instanceId != null && groupId != null){
                query.addSelectColumn(Column.getColumn("Ptrx_ResGrpPasswordRotation", "INSTANCEID"));
                query.addSelectColumn(Column.getColumn("Ptrx_ResGrpPasswordRotation", "GROUPID"));
                Criteria criteria = new Criteria(Column.getColumn("Ptrx_ResGrpPasswordRotation", "INSTANCEID"), instanceId, 0);
                criteria = criteria.and(new Criteria(Column.getColumn("Ptrx_ResGrpPasswordRotation", "GROUPID"), groupId, 0));
                query.setCriteria(criteria);
            }
            taskObj = PersistenceHandler.persistence.get(query);
            // Without criteria, the first row of the whole table decides which instance's run
            // window is used.
            Row taskInputRow = taskObj.getFirstRow("Ptrx_ResGrpPasswordRotation");
            if (taskInputRow != null) {

                Long instance = taskInputRow.getLong("INSTANCEID");
                            // The scheduler supplies the run's start and end times as text for the
                            // instance.
                            JSONObject taskDet = PasstrixAPIFactory.getSchedulerAPI().getTaskExecuteDetailes(instance);
                            String executionStartTime = taskDet.getString("EXECUTIONSTARTTIME");
                            String executionFinishedTime = taskDet.getString("EXECUTIONENDTIME");

                if (executionStartTime == null || "".equals(executionStartTime)) {
                    // A run without a start time returns null, which callers treat as nothing to
                    // exclude.
                    return null;
                        }
                        if (executionFinishedTime == null || "".equals(executionFinishedTime)) {
                            // A task that is still running has no end time yet, so the window
                            // stays open up to now. Timestamp's text carries fractional seconds
                            // after the seconds field; the parse below reads only the leading
                            // "yyyy-MM-dd HH:mm:ss" part and drops them.
                            executionFinishedTime = String.valueOf(new Timestamp(System.currentTimeMillis()));
                }
                SelectQuery auditQuery = new SelectQueryImpl(Table.getTable("Ptrx_UserAudit"));
                auditQuery.addSelectColumn(Column.getColumn("Ptrx_UserAudit", "*"));

                // Both times are read with a seconds-precision pattern, and parse stops after the
                // seconds field, so fractional seconds are ignored.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date startDate = dateFormat.parse(executionStartTime);
                Date endDate = dateFormat.parse(executionFinishedTime);
                Date[] datArr = new Date[2];
                datArr[0] = startDate;
                datArr[1] = endDate;
                Criteria lastAccessTimeCrit = new Criteria(Column.getColumn("Ptrx_UserAudit", "LASTACCESSEDTIME"), datArr, 14);
                // Only audit rows with the password-changed operation type count.
                Long operationType = AuditUtils.getAuditOperationTypeId(AuditConstants.passwordChanged);
                lastAccessTimeCrit = lastAccessTimeCrit.and(new Criteria(Column.getColumn("Ptrx_UserAudit", "OPERATIONTYPE"), operationType, 0));
                auditQuery.setCriteria(lastAccessTimeCrit);
                DataObject auditObj = PersistenceHandler.persistence.get(auditQuery);
                log.log(Level.FINEST,"auditObj.size() = {0}",auditObj.size("Ptrx_UserAudit"));
                if (auditObj.size("Ptrx_UserAudit") > 0) {
                    Iterator auditIter = auditObj.getRows("Ptrx_UserAudit");
                    while (auditIter.hasNext()) {
                        Row auditRow = (Row)auditIter.next();
                        Long accountId = auditRow.getLong("ACCOUNTID");
                        // An account changed twice in the window appears twice in the list.
                        accountIdList.add(accountId);
                    }
                }
            }

        } catch (Exception exception) {
            log.log(Level.SEVERE,"Exception occurred while getting the password changed account ids from ptrx_useraudit table : "+exception.getMessage(),exception);
        }
        log.log(Level.FINEST,"pwd change passed accountIdList.size() = {0}",accountIdList.size());
        return accountIdList;
    }
    
    /**
     * Sets RETRY_STATUS to 2 on every failure row of the account. Without a task audit id this
     * covers the rows of every run, not just one. The read first skips the update when no row
     * matches. Errors are logged and not rethrown.
     */
    public static void updateResGrpPasswordRotationFailureTable(Long accountId, Long taskAuditId) {
        UpdateQuery update = null;
        String TABLENAME = "Ptrx_ResGrpPasswordRotation_Failure";
        try {
            // Without a task audit id, the update covers the account's failure rows from every
            // run.
            Criteria criteria = new Criteria(new Column(TABLENAME, "ACCOUNTID"), accountId, 0);
            if(taskAuditId != null && taskAuditId != 0L) {
                criteria = criteria.and(new Criteria(new Column(TABLENAME, "TASKAUDITID"), taskAuditId, 0));
            }
            DataObject dObj = PersistenceHandler.getObjects(TABLENAME, criteria);

            if (dObj.containsTable(TABLENAME)) {
                update = new UpdateQueryImpl(TABLENAME);
                update.setCriteria(criteria);
                // Status 2 means finished. getResetAttemptAccountIds picks only 0 or 1, and
                // isResetOccurredForAllAccounts counts only 0.
                update.setUpdateColumn("RETRY_STATUS", 2L);
                PersistenceHandler.persistence.update(update);
            }
        }
        catch( Exception   e )
        {
            log.log(Level.INFO, e.getMessage(), e);
        }
    }
    /**
     * Counts failure rows of the instance still at RETRY_STATUS 0; rows at 1 are not counted.
     * Returns true only when the count succeeded and was exactly 0. A failed query leaves
     * totalRows at -1 and yields false, so an error never reads as "all reset".
     */
    public static boolean isResetOccurredForAllAccounts(Long instanceId,Long taskAuditId) {
        int totalRows = -1;
        boolean isAllAccountsReseted = false;
        SelectQueryImpl query=new SelectQueryImpl(new Table("Ptrx_ResGrpPasswordRotation_Failure"));
        // The query selects a count of INSTANCEID, so the result is a single number.
        query.addSelectColumn(new Column("Ptrx_ResGrpPasswordRotation_Failure","INSTANCEID").count());
        Criteria criteria = new Criteria(new Column("Ptrx_ResGrpPasswordRotation_Failure", "INSTANCEID"), instanceId,0).and(new Criteria(new Column("Ptrx_ResGrpPasswordRotation_Failure", "RETRY_STATUS"), 0L,0));
        if(taskAuditId != null && taskAuditId != 0L) {
            criteria = criteria.and(new Criteria(new Column("Ptrx_ResGrpPasswordRotation_Failure", "TASKAUDITID"), taskAuditId,0));
        }
        query.setCriteria(criteria);
        // try-with-resources closes the data set and the query helper even when reading fails.
        try(SelectQueryUtil selectQueryUtil=new SelectQueryUtil();DataSet dataSet=selectQueryUtil.execute(query);){
            if (dataSet.next()) {
                // The first column of the first row holds the count.
                totalRows=dataSet.getResultSetAdapter().getInt(1);
            }
        }catch(Exception exception){
            log.log(Level.SEVERE,exception.getMessage());
        }
        if(totalRows == 0){
            isAllAccountsReseted = true;
        }
        return isAllAccountsReseted;
    }

    /**
     * Builds the retry schedule name to delete. Scheduler "Rot" with task audit id 42 gives
     * "Rot_TaskAuditId_42_Retry_"; with a null or 0 id it gives "Rot_TaskAuditId_".
     */
    public static void deleteRetriedSchedules(String scheduleName,Long taskAuditId) {
        String retryScheduleName;
        if(taskAuditId != null && taskAuditId != 0L){
            // The name carries the task audit id, so only retry schedules of that one run are
            // deleted.
            retryScheduleName = scheduleName + "_TaskAuditId_" +taskAuditId+"_Retry_";
        }else{
            retryScheduleName = scheduleName +"_TaskAuditId_";
        }
	ArrayList<String> retryScheduleNames = new ArrayList<>(Collections.singleton(retryScheduleName));
        // The schedule names are deleted through the scheduler API, with false and 12 passed
        // unchanged.
        PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchNames(retryScheduleNames,false,12);
    }

    public static Long getTaskIdForResetTask() throws Exception {
        // Looks up the task engine entry named "PasswordRotationWorkFlow". If several rows match,
        // the first is used.
        Criteria criteria = new Criteria(new Column("TaskEngine_Task", "TASK_NAME"), "PasswordRotationWorkFlow", 0);
        DataObject dataObject = PersistenceHandler.getObjects("TaskEngine_Task", criteria);

        if (dataObject.containsTable("TaskEngine_Task")) {
            Row taskRow = dataObject.getFirstRow("TaskEngine_Task");
            if (taskRow != null) {
                return taskRow.getLong("TASK_ID");
            }
        }
        // 0 is returned when no task has this name.
        return 0L;
    }

    public static boolean isRetryAccountEntriesPresent(Long instanceId) {
        // Counts failure rows of the instance whatever their RETRY_STATUS or task audit id.
        Criteria crit = new Criteria(Column.getColumn("Ptrx_ResGrpPasswordRotation_Failure", "INSTANCEID"), instanceId, 0);
        SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_ResGrpPasswordRotation_Failure"));
        query.setCriteria(crit);
        long count = -1;
        try {
            count = PersistenceUtil.getRowCount(query);
        } catch (Exception exp) {
            log.log(Level.INFO, exp.getMessage(), exp);
        }
        // A failed count leaves -1, so a query error reads as no retry entries.
        return (count > 0) ? true : false;
    }

    /**
     * Stores one pending retry-detail row for an instance and its parent schedule, reusing an
     * existing pending row with the same parent audit id.
     */
    public static void storePeriodicPasswordResetRetryDetails(Long instanceId, Long scheduleId, Long parentInstanceId, Long parentScheduleId, Long retriedCount, boolean isRetrySchedule, boolean scheduleAlreadyTriggered,
            Long createdTaskId, Long parentAuditId) throws Exception {
        // Nothing is stored when any of the four ids is null. The retry count and the audit ids
        // may still be null.
        if (instanceId == null || scheduleId == null || parentInstanceId == null || parentScheduleId == null) {
            return;
        }
        Criteria instanceIdCrit = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "INSTANCE_ID"), instanceId, 0);
        // The lookup uses PARENT_TASKAUDITID, while getCustomRetriedCount and
        // deletePreviousStoredRetryDetails also filter on TASKAUDITID.
        Criteria taskAuditIdCrit = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "PARENT_TASKAUDITID"), parentAuditId, 0);
        Criteria yetToTriggerCrit = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "TRIGGER_STATUS"), Integer.valueOf(0), 0);
        // Only a pending row (TRIGGER_STATUS 0) of this instance with the matching parent audit id
        // is reused. Rows already triggered are left alone, and a new pending row is added beside
        // them.
        DataObject dataObject = PersistenceHandler.getObjects("Ptrx_PasswordResetRetryDetails", instanceIdCrit.and(taskAuditIdCrit).and(yetToTriggerCrit));
        // Whichever branch runs, the stored row ends up pending with TRIGGER_STATUS 0.
        if (dataObject != null && !dataObject.containsTable("Ptrx_PasswordResetRetryDetails")) {
            Row row = new Row("Ptrx_PasswordResetRetryDetails");
            row.set("INSTANCE_ID", instanceId);
            row.set("SCHEDULE_ID", scheduleId);
            row.set("PARENT_INSTANCE_ID", parentInstanceId);
            row.set("PARENT_SCHEDULE_ID", parentScheduleId);
            row.set("RETRIED_COUNT", retriedCount);
            row.set("IS_RETRY_SCHEDULE", isRetrySchedule);
            row.set("IS_SCHEDULE_ALREADY_TRIGGERED", scheduleAlreadyTriggered);
            // createdTaskId goes into TASKAUDITID and parentAuditId into PARENT_TASKAUDITID.
            row.set("TASKAUDITID", createdTaskId);
            row.set("PARENT_TASKAUDITID", parentAuditId);
            row.set("TRIGGER_STATUS", Integer.valueOf(0));
            dataObject.addRow(row);
        } else {
            // INSTANCE_ID is not set again because the lookup already matched it.
            Row row = dataObject.getRow("Ptrx_PasswordResetRetryDetails");
            row.set("SCHEDULE_ID", scheduleId);
            row.set("PARENT_INSTANCE_ID", parentInstanceId);
            row.set("PARENT_SCHEDULE_ID", parentScheduleId);
            row.set("RETRIED_COUNT", retriedCount);
            row.set("IS_RETRY_SCHEDULE", isRetrySchedule);
            row.set("IS_SCHEDULE_ALREADY_TRIGGERED", scheduleAlreadyTriggered);
            row.set("TASKAUDITID", createdTaskId);
            row.set("PARENT_TASKAUDITID", parentAuditId);
            row.set("TRIGGER_STATUS", Integer.valueOf(0));
            dataObject.updateRow(row);
        }
        // One update call persists either the added or the modified row.
        PersistenceHandler.update(dataObject);
    }

    /**
     * A pending row wins over a triggered one. The fallback only returns a row that is triggered,
     * flagged as already triggered and marked as a retry schedule. When several rows match, only
     * the first is read. When none match, the result is an empty object, so callers must check for
     * keys.
     */
    public static JSONObject getPeriodicPasswordResetRetryDetails(Long instanceId) throws Exception {
        // Returns the retry-detail row of an instance as JSON, with the keys instanceId,
        // scheduleId, parentInstanceId, parentScheduleId, retriedCount, isRetrySchedule,
        // isScheduleAlreadyTriggered, taskAuditId, parentTaskAuditId and triggerStatus.
        JSONObject retryDetails = new JSONObject();
        Criteria instanceIdCrit = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "INSTANCE_ID"), instanceId, 0);

        //First check if the instance is yet to be triggered
        Criteria yetToTriggerCrit = instanceIdCrit.and(new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "TRIGGER_STATUS"), Integer.valueOf(0),
                0));
        // A pending row, with TRIGGER_STATUS 0, is returned as soon as one exists.
        DataObject dataObject = PersistenceHandler.getObjects("Ptrx_PasswordResetRetryDetails", yetToTriggerCrit);
        if (dataObject != null && (dataObject).containsTable("Ptrx_PasswordResetRetryDetails")) {
            Row row = (dataObject).getFirstRow("Ptrx_PasswordResetRetryDetails");
            retryDetails.put("instanceId", (Object) row.get("INSTANCE_ID"));
            retryDetails.put("scheduleId", (Object) row.get("SCHEDULE_ID"));
            retryDetails.put("parentInstanceId", (Object) row.get("PARENT_INSTANCE_ID"));
            retryDetails.put("parentScheduleId", (Object) row.get("PARENT_SCHEDULE_ID"));
            retryDetails.put("retriedCount", (Object) row.get("RETRIED_COUNT"));
            retryDetails.put("isRetrySchedule", (Object) row.get("IS_RETRY_SCHEDULE"));
            retryDetails.put("isScheduleAlreadyTriggered", (Object) row.get("IS_SCHEDULE_ALREADY_TRIGGERED"));
            retryDetails.put("taskAuditId", (Object) row.get("TASKAUDITID"));
            retryDetails.put("parentTaskAuditId", (Object) row.get("PARENT_TASKAUDITID"));
            retryDetails.put("triggerStatus", (Object) row.get("TRIGGER_STATUS"));
            return retryDetails;
        }

        //Otherwise look for a retry schedule that has already been triggered
        Criteria triggeredStatusCrit = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "TRIGGER_STATUS"), Integer.valueOf(1), 0);
        Criteria scheduleAlreadyTriggeredCrit = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "IS_SCHEDULE_ALREADY_TRIGGERED"), true, 0);
        Criteria isRetryCrit = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "IS_RETRY_SCHEDULE"), true, 0);
        // The fallback needs all three conditions: triggered status 1, already-triggered flag and
        // retry-schedule flag.
        dataObject = PersistenceHandler.getObjects("Ptrx_PasswordResetRetryDetails", instanceIdCrit.and(scheduleAlreadyTriggeredCrit).and(triggeredStatusCrit).and(isRetryCrit));
        if (dataObject != null && (dataObject).containsTable("Ptrx_PasswordResetRetryDetails")) {
            Row row = (dataObject).getFirstRow("Ptrx_PasswordResetRetryDetails");
            retryDetails.put("instanceId", (Object) row.get("INSTANCE_ID"));
            retryDetails.put("scheduleId", (Object) row.get("SCHEDULE_ID"));
            retryDetails.put("parentInstanceId", (Object) row.get("PARENT_INSTANCE_ID"));
            retryDetails.put("parentScheduleId", (Object) row.get("PARENT_SCHEDULE_ID"));
            retryDetails.put("retriedCount", (Object) row.get("RETRIED_COUNT"));
            retryDetails.put("isRetrySchedule", (Object) row.get("IS_RETRY_SCHEDULE"));
            retryDetails.put("isScheduleAlreadyTriggered", (Object) row.get("IS_SCHEDULE_ALREADY_TRIGGERED"));
            retryDetails.put("taskAuditId", (Object) row.get("TASKAUDITID"));
            retryDetails.put("parentTaskAuditId", (Object) row.get("PARENT_TASKAUDITID"));
            retryDetails.put("triggerStatus", (Object) row.get("TRIGGER_STATUS"));
            return retryDetails;
        }

        return retryDetails;
    }

    public static boolean isScheduleAlreadyTriggered(Long instanceId, Long parentTaskAuditId) throws Exception {
        boolean isSchTriggered = false;
        Criteria instanceIdCrit = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "INSTANCE_ID"), instanceId, 0);
        Criteria taskAuditIdCrit = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "PARENT_TASKAUDITID"), parentTaskAuditId, 0);
        // A null or 0 parent audit id widens the lookup to any row of the instance, and the flag
        // of whichever row comes first is returned.
        instanceIdCrit = (parentTaskAuditId != null && parentTaskAuditId != 0) ? instanceIdCrit.and(taskAuditIdCrit) : instanceIdCrit;
        DataObject dataObject = PersistenceHandler.getObjects("Ptrx_PasswordResetRetryDetails", instanceIdCrit);
        if (dataObject != null && (dataObject).containsTable("Ptrx_PasswordResetRetryDetails")) {
            Row row = (dataObject).getFirstRow("Ptrx_PasswordResetRetryDetails");
            // A null flag in the row fails the unboxing into isSchTriggered and throws
            // NullPointerException.
            isSchTriggered = (Boolean) row.get("IS_SCHEDULE_ALREADY_TRIGGERED");
            return isSchTriggered;
        }
        // No row means the schedule is reported as not triggered.
        return isSchTriggered;
    }

    /**
     * Reads the scheduler's own retry counter for this schedule and audit id. It is 0 when no row
     * exists.
     */
    public static int getPtrxScheduledTaskRetriedCount(Long scheduleId, Long parentAuditId) throws Exception {
        int retriedCount = 0;
        // Both schedule id and task audit id must match, so each run has its own counter row.
        Criteria scheduleIdCrit = new Criteria(new Column("PTRX_SCHEDULEDTASKRETRY", "SCHEDULE_ID"), scheduleId, 0)
                .and(new Criteria(new Column("PTRX_SCHEDULEDTASKRETRY", "TASKAUDITID"), parentAuditId, 0));
        DataObject dataObject = PersistenceHandler.getObjects("PTRX_SCHEDULEDTASKRETRY", scheduleIdCrit);
        if (dataObject != null && (dataObject).containsTable("PTRX_SCHEDULEDTASKRETRY")) {
            Row row = (dataObject).getFirstRow("PTRX_SCHEDULEDTASKRETRY");
            // The cast expects an Integer. A null count fails the unboxing into the int.
            retriedCount = (Integer) row.get("RETRIED_COUNT");
        }
        return retriedCount;
    }

    /**
     * Reads the counter kept in the retry details table for this schedule and audit id. It is 0
     * when no row exists.
     */
    public static int getCustomRetriedCount(Long scheduleId, Long parentAuditId) throws Exception {
        int retriedCount = 0;
        // This matches TASKAUDITID, so it finds the row stored with that audit id as
        // createdTaskId.
        Criteria scheduleIdCrit = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "SCHEDULE_ID"), scheduleId, 0)
                .and(new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "TASKAUDITID"), parentAuditId, 0));
        DataObject dataObject = PersistenceHandler.getObjects("Ptrx_PasswordResetRetryDetails", scheduleIdCrit);
        if (dataObject != null && (dataObject).containsTable("Ptrx_PasswordResetRetryDetails")) {
            Row row = (dataObject).getFirstRow("Ptrx_PasswordResetRetryDetails");
            retriedCount = (Integer) row.get("RETRIED_COUNT");
        }
        return retriedCount;
    }

    /**
     * Sets every failure row of one instance and audit back to RETRY_STATUS 0, so accounts marked
     * 2 become pending again.
     */
    public static void updateRetryStatus(Long instanceId, Long parentTaskAuditId) throws DataAccessException {

        Criteria criteria = new Criteria(new Column("Ptrx_ResGrpPasswordRotation_Failure", "INSTANCEID"), instanceId, 0).and(new Criteria(new Column("Ptrx_ResGrpPasswordRotation_Failure", "TASKAUDITID"), parentTaskAuditId,
                0));

        UpdateQuery update = new UpdateQueryImpl("Ptrx_ResGrpPasswordRotation_Failure");
        update.setCriteria(criteria);
        update.setUpdateColumn("RETRY_STATUS", 0L);
        // Exceptions propagate to the caller, unlike in the decrement helpers below, which only
        // log them.
        PersistenceHandler.persistence.update(update);

    }

    /**
     * Decrements RETRY_AGAIN_AT_ATTEMPT by one on every failure row of the instance and audit. A
     * row at 2 moves to 1, and a row at 0 stays because the filter leaves it out.
     */
    public static void reduceRetryAttemptCount(Long instanceId, Long parentTaskAuditId) {
        Criteria criteria = new Criteria(new Column("Ptrx_ResGrpPasswordRotation_Failure", "INSTANCEID"), instanceId, 0).and(new Criteria(new Column("Ptrx_ResGrpPasswordRotation_Failure", "TASKAUDITID"),
                parentTaskAuditId,
                0));
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_ResGrpPasswordRotation_Failure"));
        selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResGrpPasswordRotation_Failure", "*"));

        // Only rows whose attempt counter is not already zero are decremented
        Criteria zeroCriteria = new Criteria(new Column("Ptrx_ResGrpPasswordRotation_Failure", "RETRY_AGAIN_AT_ATTEMPT"), 0L, 1);
        // The zero guard is part of the UPDATE criteria, so the database skips those rows itself.
        Criteria updateCriteria = criteria.and(zeroCriteria);

        // The decrement runs as one UPDATE expression in the database, so no value is read into
        // Java and written back.
        Column updatedRetry = Column.createOperation(Operation.operationType.SUBTRACT, Column.getColumn("Ptrx_ResGrpPasswordRotation_Failure", "RETRY_AGAIN_AT_ATTEMPT"), 1);
        updatedRetry.setType(-5);
        UpdateQuery update = new UpdateQueryImpl("Ptrx_ResGrpPasswordRotation_Failure");
        update.setCriteria(updateCriteria);
        update.setUpdateColumn("RETRY_AGAIN_AT_ATTEMPT", updatedRetry);
        try {
            PersistenceHandler.persistence.update(update);

        } catch (Exception exp) {
            // Failures are logged and not thrown, so callers carry on whether or not the counter
            // changed.
            log.log(Level.SEVERE, "Exception occurred while updating retryAttemptCount : {0} , {1}", new Object[]{exp.getMessage(), exp});
        }
    }

    /**
     * Adds or subtracts one from RETRIED_COUNT in the retry-detail rows of an instance, optionally
     * narrowed to one parent audit id.
     */
    public static void updateRetryAttemptCountInRetryDetails(Long instanceId, Operation.operationType operationType1, Long parentTaskAuditId) {
        Criteria criteria = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "INSTANCE_ID"), instanceId, 0);

        if (parentTaskAuditId != null && parentTaskAuditId != 0) {
            Criteria taskAuditIdCrit = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "PARENT_TASKAUDITID"), parentTaskAuditId, 0);
            criteria = criteria.and(taskAuditIdCrit);
        }

        // Only SUBTRACT is guarded against going below zero. Any other operation type is applied
        // straight away.
        if (operationType1 == Operation.operationType.SUBTRACT) {
            try {
                DataObject dataObj = PersistenceHandler.getObjects("Ptrx_PasswordResetRetryDetails", criteria);
                if (dataObj != null && (dataObj).containsTable("Ptrx_PasswordResetRetryDetails")) {
                    // The guard reads only the first matching row, while the update below changes
                    // every row the criteria match. A null count fails the unboxing, lands in the
                    // catch and skips the update.
                    Row row = (dataObj).getFirstRow("Ptrx_PasswordResetRetryDetails");
                    int retriedCount = (Integer) row.get("RETRIED_COUNT");
                    if (retriedCount == 0) {
                        log.log(Level.INFO, "Skipping update: RETRIED_COUNT is already 0 for instanceId: {0}", instanceId);
                        return;
                    }
                }
            } catch (Exception exp) {
                log.log(Level.SEVERE, "Exception occurred while checking RETRIED_COUNT for instanceId: {0} , {1}", new Object[]{instanceId, exp.getMessage()});
                // A failed read leaves the count untouched rather than risking a decrement.
                return;
            }

        }

        // The database applies the step in one statement. With ADD a stored 2 becomes 3; with
        // SUBTRACT, after the guard, 2 becomes 1.
        Column updatedRetry = Column.createOperation(operationType1, Column.getColumn("Ptrx_PasswordResetRetryDetails", "RETRIED_COUNT"), 1);
        updatedRetry.setType(-5);
        UpdateQuery update = new UpdateQueryImpl("Ptrx_PasswordResetRetryDetails");
        update.setCriteria(criteria);
        update.setUpdateColumn("RETRIED_COUNT", updatedRetry);
        try {
            PersistenceHandler.persistence.update(update);
        } catch (Exception exp) {
            log.log(Level.SEVERE, "Exception occurred while updateRetryAttemptCountInRetryDetails : {0} , {1}", new Object[]{exp.getMessage(), exp});
        }
    }

    /**
     * Removes the retry-detail rows tied to one instance and parent audit id, first the children
     * that name the instance as parent and then the instance's own rows.
     */
    public static void deletePreviousStoredRetryDetails(Long instanceId, Long parentAuditId) throws DataAccessException {
        Criteria taskAuditIdCrit = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "PARENT_TASKAUDITID"), parentAuditId, 0);
        // Child rows are those whose PARENT_INSTANCE_ID is this instance.
        Criteria parentInstanceIdDeleteCriteria = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "PARENT_INSTANCE_ID"), instanceId, 0);
        // Remove rows that have the given instance as their parent
        PersistenceHandler.persistence.delete(parentInstanceIdDeleteCriteria.and(taskAuditIdCrit));

        // Joined with the parent audit condition below, this removes only rows whose TASKAUDITID
        // and PARENT_TASKAUDITID both equal parentAuditId.
        Criteria instanceIdDeleteCriteria = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "INSTANCE_ID"), instanceId, 0).and(new Criteria(new Column("Ptrx_PasswordResetRetryDetails",
                "TASKAUDITID"), parentAuditId, 0));
        // Remove rows stored for the given instance itself
        PersistenceHandler.persistence.delete(instanceIdDeleteCriteria.and(taskAuditIdCrit));
    }

    /**
     * Removes both the child rows of this instance and its own rows, whatever their trigger status
     * or audit id.
     */
    public static void deleteAllRetryDetailsForParentInstance(Long parentInstanceId) throws DataAccessException {
        // Child rows go first, then the instance's own rows, with no filter on trigger status or
        // audit id.
        Criteria parentCrit = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "PARENT_INSTANCE_ID"), parentInstanceId, 0);
        PersistenceHandler.persistence.delete(parentCrit);

        Criteria instanceCrit = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "INSTANCE_ID"), parentInstanceId, 0);
        PersistenceHandler.persistence.delete(instanceCrit);

        log.log(Level.INFO, "Deleted all retry details (including TRIGGERED) for parentInstanceId: {0}", parentInstanceId);
    }

    /**
     * Reports whether a retried run has used up its retries, by comparing both counters with the
     * schedule's retry limit.
     */
    public static boolean isMaxRetriedCountReached(Long parentScheduleId, Long parentAuditId) throws Exception {
        boolean status = false;
        // The custom count is read by TASKAUDITID from the retry details, and the scheduler count
        // by TASKAUDITID from PTRX_SCHEDULEDTASKRETRY.
        int customRetriedCount = getCustomRetriedCount(parentScheduleId, parentAuditId);
        int scheduledTaskRetriedCount = getPtrxScheduledTaskRetriedCount(parentScheduleId, parentAuditId);
        int maxRetryCount = getMaxRetryCountForSchedule(parentScheduleId);
        // True only when a retry limit exists and both counters equal it exactly. With a limit of
        // 3, counts of 3 and 3 give true, while 3 and 2, or a count of 4, give false. A limit of 0
        // never counts as reached, and 0 is also what comes back when the schedule has no retry
        // row.
        status = maxRetryCount != 0 && customRetriedCount == maxRetryCount && scheduledTaskRetriedCount == maxRetryCount;
        log.finest("isMaxRetriedCountReached status: " + status + " customRetriedCount: " + customRetriedCount + " scheduledTaskRetriedCount: " + scheduledTaskRetriedCount + " maxRetryCount: " + maxRetryCount + " for parentScheduleId : " + parentScheduleId);
        return status;
    }

    /**
     * Returns the retry limit of the schedule, taken from the first matching row. It is 0 when the
     * schedule has no retry setting.
     */
    private static int getMaxRetryCountForSchedule(Long scheduleId) throws Exception {
        // Reads RETRY_COUNT of the schedule from ScheduledTask_Retry.
        int retriedCount = 0;
        Criteria scheduleIdCrit = new Criteria(new Column("ScheduledTask_Retry", "SCHEDULE_ID"), scheduleId, 0);
        DataObject dataObject = PersistenceHandler.getObjects("ScheduledTask_Retry", scheduleIdCrit);
        if (dataObject != null && (dataObject).containsTable("ScheduledTask_Retry")) {
            Row row = (dataObject).getFirstRow("ScheduledTask_Retry");
            // A null RETRY_COUNT fails the unboxing into the int and throws NullPointerException.
            retriedCount = (Integer) row.get("RETRY_COUNT");
        }
        return retriedCount;
    }


    /**
     * Steps RETRIED_COUNT in ScheduledTask_Retry by one, or resets it to 0, for one schedule. If
     * no row matches, nothing is written. Errors from the step update are only logged, while
     * errors from the reset propagate to the caller.
     */
    public static void updateScheduledTaskRetryCount(Long parentScheduleId, Boolean isResetRetriedCount, Operation.operationType operationType1) throws Exception {
        Criteria criteria = new Criteria(new Column("ScheduledTask_Retry", "SCHEDULE_ID"), parentScheduleId, 0);
        DataObject dataObj = PersistenceHandler.getObjects("ScheduledTask_Retry", criteria);
        UpdateQueryImpl query = new UpdateQueryImpl("ScheduledTask_Retry");
        query.setCriteria(criteria);
        if (dataObj.containsTable("ScheduledTask_Retry")) {
            // isResetRetriedCount is a Boolean and is unboxed here, so a null value throws
            // NullPointerException.
            if (!isResetRetriedCount) {
                Row row = dataObj.getRow("ScheduledTask_Retry");
                int retriedCount = (int) row.getInt("RETRIED_COUNT");

                // Guard against going below zero: a SUBTRACT on a count of 0 returns without
                // updating. ADD is never skipped, and no upper bound is checked here.
                if (retriedCount == 0 && operationType1 == Operation.operationType.SUBTRACT) {
                    log.log(Level.INFO, "Skipping update: RETRIED_COUNT is already 0 for parentScheduleId: {0}", parentScheduleId);
                    return;
                }

                // The decrement or increment is built as a column expression, so the database
                // applies RETRIED_COUNT plus or minus 1 in one statement rather than writing back
                // the value read above. For example, a stored 3 with ADD becomes 4 even if another
                // writer changed it after the read.
                Column updatedRetry = Column.createOperation(operationType1, Column.getColumn("ScheduledTask_Retry", "RETRIED_COUNT"), 1);
                // The expression column is typed as BIGINT so the stepped value is written as a
                // long.
                updatedRetry.setType(Types.BIGINT);
                query.setCriteria(criteria);
                query.setUpdateColumn("RETRIED_COUNT", updatedRetry);
                try {
                    PersistenceHandler.persistence.update(query);
                } catch (Exception exp) {
                    log.log(Level.SEVERE, "Exception occurred while updateScheduledTaskRetryCount : {0} , {1}", new Object[]{exp.getMessage(), exp});
                }

            } else {
                // A reset writes 0 directly, whatever the stored count is.
                query.setUpdateColumn("RETRIED_COUNT", 0);
                PersistenceHandler.persistence.update(query);
            }
        }
    }
    
    /**
     * The old failure rows for this instance and audit are deleted before inserting, so a rerun
     * does not leave duplicates. Every account in the group then starts with
     * RETRY_AGAIN_AT_ATTEMPT 0 and RETRY_STATUS 0. A null or empty group leaves the delete as the
     * only effect.
     */
    public static void addAllAccountEntriesAndUpdateRetryStatus(Long instanceId,Long groupId,Long taskAuditId) throws Exception{
        // Sets up the failure rows of a fresh run: first clears this instance and audit, then adds
        // one pending row per account of the group.
        DeleteQuery deleteQuery = new DeleteQueryImpl("Ptrx_ResGrpPasswordRotation_Failure"); 
        Criteria deleteCriteria = new Criteria(new Column("Ptrx_ResGrpPasswordRotation_Failure", "INSTANCEID"), instanceId,0).and(new Criteria(new Column("Ptrx_ResGrpPasswordRotation_Failure", "TASKAUDITID"), taskAuditId,0));
        deleteQuery.setCriteria(deleteCriteria);
        PersistenceHandler.persistence.delete(deleteQuery);
        // Every account of the group gets a row, whether or not its resource supports sync.
        ArrayList<Long> accList = (ArrayList) ResourceGroupUtil.getResourceGroupAccountIds(groupId);
        if(accList != null && !accList.isEmpty()){
           // All rows go into one new DataObject, so a single update inserts them together.
           DataObject dataObject=PersistenceHandler.getNewDO();
           for(Long accId:accList){
              Row row=new Row("Ptrx_ResGrpPasswordRotation_Failure");
              row.set("INSTANCEID", instanceId);
              row.set("ACCOUNTID", accId);
              row.set("RETRY_AGAIN_AT_ATTEMPT", 0L);
              row.set("RETRY_STATUS",0L);
              row.set("TASKAUDITID",taskAuditId);
              dataObject.addRow(row);
               
           }
          PersistenceHandler.update(dataObject);
        }
      
    }
    
    /**
     * A null or 0 taskAuditId drops the audit filter and deletes every retry-detail row of the
     * instance. A DataAccessException is logged at INFO, and any other exception propagates.
     */
    public static void resetScheduleAlreadyTriggered(Long instanceId, Long taskAuditId) throws Exception {
        // Removes retry-detail rows of an instance rather than flipping a flag, so a later
        // getPeriodicPasswordResetRetryDetails finds nothing for the deleted rows.
        Criteria instanceIdCrit = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "INSTANCE_ID"), instanceId, 0);
        Criteria taskAuditIdCrit = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "TASKAUDITID"), taskAuditId, 0);
        Criteria combinedCrit = (taskAuditId != null && taskAuditId != 0L)
                ? instanceIdCrit.and(taskAuditIdCrit)
                : instanceIdCrit;
        DeleteQuery delete = new DeleteQueryImpl("Ptrx_PasswordResetRetryDetails");
        delete.setCriteria(combinedCrit);
        try {
            PersistenceHandler.persistence.delete(delete);
        } catch (DataAccessException e) {
            log.log(Level.INFO, e.getMessage(), e);
        }
    }
    
    

	/**
	 * Decides whether the retry schedule for this rotation run stays. If some accounts failed and
	 * the retry limit is not reached, the schedule is refreshed and its next run time is computed.
	 * Otherwise the newly created retry schedule and its retried schedules are removed. Every
	 * exception is logged at INFO and swallowed, so callers never see a failure.
	 */
	public static void isResetScheduleNeeded(PasswordRotationDetails pwdDetails,
			BatchFallbackRunner fallbackRunner) {

		try {
			// The schedule id of the instance feeds the retry-limit check.
			Long scheduleId = PasstrixAPIFactory.getSchedulerAPI()
					.getScheduleIdByInstanceId(pwdDetails.getInstanceId());
			// Only a retry run (triggered by another instance) can have hit the retry limit
			boolean isMaxRetryReached = !pwdDetails.getTriggeredInstanceId()
					.equals(pwdDetails.getInstanceId())
					&& isMaxRetriedCountReached(scheduleId,
							pwdDetails.getParentTaskAuditId());

			// Only failed accounts keep a retry alive. Not-supported accounts do not count as
			// failed here.
			boolean hasFailedAccounts = !pwdDetails.getTotalFailedAccounts()
					.isEmpty();

			if (hasFailedAccounts && !isMaxRetryReached) {

				// Refreshing comes before reading the new retry schedule id, so the id read next
				// is current.
				pwdDetails.refreshRetryScheduleIfNeeded(pwdDetails,
						fallbackRunner);

				Long retryScheduleId = pwdDetails
						.getNewlyCreatedRetryScheduleId();
				if (retryScheduleId != null && retryScheduleId > 0) {

					// The retry schedule's definition is loaded together with its related data,
					// for the next-time calculation.
					DataObject scheduleDO = com.adventnet.taskengine.util.PersistenceUtil
							.getSchedule(retryScheduleId, true);

					// The execution details of the new retry instance under the parent audit
					// supply ACTUALTIME.
					JSONObject taskDetails = PasstrixAPIFactory
							.getSchedulerAPI().getPasswordResetTaskExecuteDetails(
									pwdDetails.getNewlyCreatedRetryInstanceId(),
									pwdDetails.getParentTaskAuditId());

					// The base time is the task's ACTUALTIME. When that key is absent, the current
					// time in the same yyyy-MM-dd HH:mm:ss form is used, so the next run is
					// computed from now.
					Long nextExecTime = com.adventnet.taskengine.util.ScheduleUtil
							.calculateNextScheduleTime(
									scheduleDO,
									ScheduleUtiles
											.getTimeStampAsLong(taskDetails.optString(
													"ACTUALTIME",
													new SimpleDateFormat(
															"yyyy-MM-dd HH:mm:ss")
															.format(new Date()))),
									true);
					// The computed time becomes the "next schedule at" value shown in the report.
					pwdDetails.setNextScheduleExecTime(nextExecTime);
				}
			} else {
				// Reached when there are no failed accounts or the retry limit is hit. Cleanup
				// runs only if this run created a retry schedule with a positive id.
				Long retryScheduleId = pwdDetails
						.getNewlyCreatedRetryScheduleId();
				if (retryScheduleId != null && retryScheduleId > 0) {

					// The new retry schedule is deleted by id, and then the run's retried
					// schedules by name.
					PasstrixAPIFactory.getSchedulerAPI()
							.deleteSchedulebyScheduleID(retryScheduleId);
					String schName = PasstrixAPIFactory.getSchedulerAPI()
							.getScheduleNameByInstanceId(
									pwdDetails.getInstanceId());
					deleteRetriedSchedules(schName,
							pwdDetails.getParentTaskAuditId());
				}

			}
		} catch (Exception exception) {
			log.log(Level.INFO,
					"Exception occurred while checking if reset schedule is needed ",
					exception);
		}
	}
    
    /**
     * Reads the RESETSERVICE flag of an account. It returns false when the account row is absent,
     * or when any exception occurs. That includes a null flag, whose unboxing fails inside the
     * try.
     */
    private static boolean isResetServiceTaskConfigForAccount(Long accountId)
    {
        // Reads RESETSERVICE for the account. The service cell in the pre-rotation mail is written
        // only when this is true.
        boolean isServiceConfig =false;
        try{
             DataObject dobj = PersistenceHandler.getObjects("Ptrx_Account",
                    new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountId, 0));
             
             if(dobj.containsTable("Ptrx_Account")){
                 
                 Row accRow = dobj.getRow("Ptrx_Account");
                 isServiceConfig =(Boolean)accRow.get("RESETSERVICE");
                 
                 
             }
        }
        catch(Exception exp){
            log.log(Level.INFO,"Exception occured while geting isResetServiceTaskConfigForAccount for a account : {0} ",new Object[]{exp.getMessage()});
        }
        return isServiceConfig;
    }
    
    
 /**
  * Same lookup and false fallback as above, for RESETSCHTASK.
  */
 private static boolean isResetScheduledTaskConfigForAccount(Long accountId)
    {
        // Reads RESETSCHTASK, which controls the scheduled-task cell.
        boolean isScheduledTaskConfig =false;
        try{
             DataObject dobj = PersistenceHandler.getObjects("Ptrx_Account",
                    new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountId, 0));
             
             if(dobj.containsTable("Ptrx_Account")){
                 
                 Row accRow = dobj.getRow("Ptrx_Account");
                 isScheduledTaskConfig =(Boolean)accRow.get("RESETSCHTASK");
                 
                 
             }
        }
        catch(Exception exp){
            log.log(Level.INFO,"Exception occured while geting scheduledtask config for a account : {0} ",new Object[]{exp.getMessage()});
        }
        return isScheduledTaskConfig;
    }
    
   /**
    * Same lookup and false fallback, for RESETAPPPOOL.
    */
   private static boolean isResetAPPPoolConfigForAccount(Long accountId) 
   {
        // Reads RESETAPPPOOL, which controls the app pool cell.
        boolean isAppPoolConfig =false;
        try{
             DataObject dobj = PersistenceHandler.getObjects("Ptrx_Account",
                    new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountId, 0));
             
             if(dobj.containsTable("Ptrx_Account")){
                 
                 Row accRow = dobj.getRow("Ptrx_Account");
                 isAppPoolConfig =(Boolean)accRow.get("RESETAPPPOOL");
                 
                 
             }
        }
        catch(Exception exp){
            log.log(Level.INFO,"Exception occured while geting app pool config for a account : {0}",new Object[]{exp.getMessage()});
        }
        return isAppPoolConfig;  
    }
   
   /**
    * Same lookup and false fallback, for RESETIISWEBCONF.
    */
   private static boolean isResetIISWebConfigForAccount(Long accountId) {
       
       // Reads RESETIISWEBCONF. Only the criteria-group branch of the mail uses it.
       boolean isIISWebConfig =false;
        try{
             DataObject dobj = PersistenceHandler.getObjects("Ptrx_Account",
                    new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountId, 0));
             
             if(dobj.containsTable("Ptrx_Account")){
                 
                 Row accRow = dobj.getRow("Ptrx_Account");
                 isIISWebConfig =(Boolean)accRow.get("RESETIISWEBCONF");
                 
                 
             }
        }
        catch(Exception exp){
            log.log(Level.INFO,"Exception occured while geting iis web config for a account : {0}",new Object[]{exp.getMessage()});
        }
        return isIISWebConfig;  
   }
   
   
    /**
     * Same lookup and false fallback, for RESETLOCALSERVICE.
     */
    private static boolean isLocalResetServiceTaskConfigForAccount(Long accountId)
    {
        // Reads RESETLOCALSERVICE, which controls the local service cell for local Windows
        // accounts.
        boolean isServiceConfig =false;
        try{
             DataObject dobj = PersistenceHandler.getObjects("Ptrx_Account",
                    new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountId, 0));
             
             if(dobj.containsTable("Ptrx_Account")){
                 
                 Row accRow = dobj.getRow("Ptrx_Account");
                 isServiceConfig =(Boolean)accRow.get("RESETLOCALSERVICE");
                 
                 
             }
        }
        catch(Exception exp){
            log.log(Level.INFO,"Exception occured while geting isLocalResetServiceTaskConfigForAccount for a account : {0} ",new Object[]{exp.getMessage()});
        }
        return isServiceConfig;
    }
    
    
    


    /**
     * Sets TRIGGER_STATUS back to 0 for one instance and audit pair. Unlike the triggered-status
     * update, both ids are always part of the filter.
     */
    public static void setTriggerStatusYetToTrigger(Long taskAuditId, Long instanceId) throws Exception {
        // The pair is matched on TASKAUDITID and INSTANCE_ID. Errors propagate to the caller.
        Criteria criteria = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "TASKAUDITID"), taskAuditId, 0).and(new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "INSTANCE_ID"), instanceId, 0));
        UpdateQuery update = new UpdateQueryImpl("Ptrx_PasswordResetRetryDetails");
        update.setCriteria(criteria);
        // 0 is the pending value that getPeriodicPasswordResetRetryDetails looks for first.
        update.setUpdateColumn("TRIGGER_STATUS", 0);
        PersistenceHandler.persistence.update(update);
    }
    
    
     /**
      * Same rules as updateScheduledTaskRetryCount, but on PTRX_SCHEDULEDTASKRETRY, where a row is
      * keyed by both schedule and task audit. Counts for one audit run therefore never touch
      * another run's count.
      */
     public static void updatePasstrixScheduleTaskRetryCount(Long parentScheduleId, boolean isResetRetriedCount, Operation.operationType operationType1, Long parentTaskAuditId) throws Exception {
        Criteria criteria = new Criteria(new Column("PTRX_SCHEDULEDTASKRETRY", "SCHEDULE_ID"), parentScheduleId, 0).and(new Criteria(new Column("PTRX_SCHEDULEDTASKRETRY", "TASKAUDITID"), parentTaskAuditId, 0));
        DataObject dataObj = PersistenceHandler.getObjects("PTRX_SCHEDULEDTASKRETRY", criteria);
        UpdateQueryImpl query = new UpdateQueryImpl("PTRX_SCHEDULEDTASKRETRY");
        query.setCriteria(criteria);
        if (dataObj.containsTable("PTRX_SCHEDULEDTASKRETRY")) {
            if (!isResetRetriedCount) {
                Row row = dataObj.getRow("PTRX_SCHEDULEDTASKRETRY");
                // The stored count is read only for the zero guard; the write itself is a database
                // expression.
                int retriedCount = (int) row.getInt("RETRIED_COUNT");

                if (retriedCount == 0 && operationType1 == Operation.operationType.SUBTRACT) {
                    log.log(Level.INFO, "Skipping update: RETRIED_COUNT is already 0 for parentScheduleId: {0}", parentScheduleId);
                    return;
                }

                // As in updateScheduledTaskRetryCount, the database applies RETRIED_COUNT plus or
                // minus 1, here only on this run's row.
                Column updatedRetry = Column.createOperation(operationType1, Column.getColumn("PTRX_SCHEDULEDTASKRETRY", "RETRIED_COUNT"), 1);
                updatedRetry.setType(Types.BIGINT);
                query.setCriteria(criteria);
                query.setUpdateColumn("RETRIED_COUNT", updatedRetry);
                try {
                    PersistenceHandler.persistence.update(query);
                } catch (Exception exp) {
                    log.log(Level.SEVERE, "Exception occurred while updateScheduledTaskRetryCount : {0} , {1}", new Object[]{exp.getMessage(), exp});
                }

            } else {
                // A reset writes 0 only to this schedule and audit pair.
                query.setUpdateColumn("RETRIED_COUNT", 0);
                PersistenceHandler.persistence.update(query);
            }
        }
    }
     
     /**
      * Marks retry details as triggered with TRIGGER_STATUS 1, the value
      * setTriggerStatusYetToTrigger resets to 0. A null or 0 parentTaskAuditId widens the update
      * to all rows of the instance. Errors are logged, not thrown.
      */
     public static void updateScheduleTriggeredStatus(Long instanceId, Long parentTaskAuditId) {
        try {
            Criteria criteria = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "INSTANCE_ID"), instanceId, 0);
            if(parentTaskAuditId != null && parentTaskAuditId != 0L) {
                // The audit filter is on TASKAUDITID, while storePeriodicPasswordResetRetryDetails
                // looks up pending rows by PARENT_TASKAUDITID.
                criteria = criteria.and(new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "TASKAUDITID"), parentTaskAuditId, 0));
            }
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_PasswordResetRetryDetails", criteria);
            UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_PasswordResetRetryDetails");
            query.setCriteria(criteria);
            
            // The update is issued only when at least one matching row was read.
            if (dataObj.containsTable("Ptrx_PasswordResetRetryDetails")) {
                // 1 is the triggered value that the fallback lookup in
                // getPeriodicPasswordResetRetryDetails requires.
                query.setUpdateColumn("TRIGGER_STATUS", 1);
                PersistenceHandler.persistence.update(query);
            }
        } catch (Exception exp) {
            log.log(Level.SEVERE, "Exception occurred while updating schedule triggered status : {0} , {1}",
                    new Object[]{exp.getMessage(), exp});
        }
    }
     
     
    /**
     * Deletes only the row for this schedule and task audit pair. Errors are logged, not thrown.
     */
    public static void deletePtrxScheduleTaskRetryDetails(Long scheduleId, Long taskAuditId) {
        try {
            Criteria criteria = new Criteria(new Column("PTRX_SCHEDULEDTASKRETRY", "SCHEDULE_ID"), scheduleId, 0).and(new Criteria(new Column("PTRX_SCHEDULEDTASKRETRY", "TASKAUDITID"), taskAuditId, 0));
            // Deletion by Criteria removes every PTRX_SCHEDULEDTASKRETRY row that matches both
            // ids.
            PersistenceHandler.persistence.delete(criteria);
        } catch (Exception exp) {
            log.log(Level.SEVERE, "Exception occurred while deleting ptrx schedule task retry details : {0} , {1}", new Object[]{exp.getMessage(), exp});
        }
    }
    
    /**
     * Copies the retry settings of a schedule from ScheduledTask_Retry into
     * PTRX_SCHEDULEDTASKRETRY for one task audit. It updates the row if one exists for that
     * schedule and audit, and inserts one otherwise. All exceptions are logged and swallowed.
     */
    public static void copyRetryDetailsToPtrxScheduledTaskRetry(Long instanceId, Long scheduleId, Long taskAuditId) {
        try {
            Criteria scheduleCriteria = new Criteria(new Column("ScheduledTask_Retry", "SCHEDULE_ID"), scheduleId, 0);
            DataObject sourceDataObj = PersistenceHandler.getObjects("ScheduledTask_Retry", scheduleCriteria);
            
            // Without a source row there is nothing to copy, so the target table is left
            // untouched.
            if (sourceDataObj == null || !sourceDataObj.containsTable("ScheduledTask_Retry")) {
                log.log(Level.WARNING, "No retry data found in SCHEDULEDTASK_RETRY for scheduleId: {0}", scheduleId);
                return;
            }
            
            // One source row per schedule is expected, and getRow returns it.
            Row sourceRow = sourceDataObj.getRow("ScheduledTask_Retry");
            Long taskId = sourceRow.getLong("TASK_ID");
            int retryCount = sourceRow.getInt("RETRY_COUNT");
            Long retryTimePeriod = sourceRow.getLong("RETRY_TIME_PERIOD");
            String retryUnitOfTime = sourceRow.getString("RETRY_UNIT_OF_TIME");
            int retryFactor = sourceRow.getInt("RETRY_FACTOR");
            // RETRIED_COUNT is copied too, so the per-audit row starts from the schedule's current
            // count and not from 0.
            int retriedCount = sourceRow.getInt("RETRIED_COUNT");
            
            Criteria ptrxCriteria = new Criteria(new Column("PTRX_SCHEDULEDTASKRETRY", "SCHEDULE_ID"), scheduleId, 0)
                .and(new Criteria(new Column("PTRX_SCHEDULEDTASKRETRY", "TASKAUDITID"), taskAuditId, 0));
            
            DataObject ptrxDataObj = PersistenceHandler.getObjects("PTRX_SCHEDULEDTASKRETRY", ptrxCriteria);
            
            // An existing row for this schedule and audit is updated in place, keeping its
            // INSTANCE_ID.
            if (ptrxDataObj != null && ptrxDataObj.containsTable("PTRX_SCHEDULEDTASKRETRY")) {
                Row existingRow = ptrxDataObj.getRow("PTRX_SCHEDULEDTASKRETRY");
                existingRow.set("TASK_ID", taskId);
                existingRow.set("RETRY_COUNT", retryCount);
                existingRow.set("RETRY_TIME_PERIOD", retryTimePeriod);
                existingRow.set("RETRY_UNIT_OF_TIME", retryUnitOfTime);
                existingRow.set("RETRY_FACTOR", retryFactor);
                existingRow.set("RETRIED_COUNT", retriedCount);
                existingRow.set("TASKAUDITID", taskAuditId);
                ptrxDataObj.updateRow(existingRow);
                PersistenceHandler.persistence.update(ptrxDataObj);
                log.log(Level.FINEST, "Updated PTRX_SCHEDULEDTASKRETRY for scheduleId: {0}, taskAuditId: {1}", new Object[]{scheduleId, taskAuditId});
            } else {
                // INSTANCE_ID and SCHEDULE_ID are set only when inserting. An existing row keeps
                // the values it already had.
                Row ptrxRow = new Row("PTRX_SCHEDULEDTASKRETRY");
                ptrxRow.set("INSTANCE_ID", instanceId);
                ptrxRow.set("SCHEDULE_ID", scheduleId);
                ptrxRow.set("TASK_ID", taskId);
                ptrxRow.set("RETRY_COUNT", retryCount);
                ptrxRow.set("RETRY_TIME_PERIOD", retryTimePeriod);
                ptrxRow.set("RETRY_UNIT_OF_TIME", retryUnitOfTime);
                ptrxRow.set("RETRY_FACTOR", retryFactor);
                ptrxRow.set("RETRIED_COUNT", retriedCount);
                ptrxRow.set("TASKAUDITID", taskAuditId);
                ptrxDataObj.addRow(ptrxRow);
                // The new row is written through PersistenceHandler.update, while the update
                // branch writes through PersistenceHandler.persistence.update.
                PersistenceHandler.update(ptrxDataObj);
                log.log(Level.FINEST, "Inserted into PTRX_SCHEDULEDTASKRETRY for scheduleId: {0}, taskAuditId: {1}", new Object[]{scheduleId, taskAuditId});
            }
            
        } catch (Exception e) {
            log.log(Level.SEVERE, "Exception while copying retry details to PTRX_SCHEDULEDTASKRETRY for scheduleId: " + 
                    scheduleId + ", taskAuditId: " + taskAuditId + " - " + e.getMessage(), e);
        }
    }

}
