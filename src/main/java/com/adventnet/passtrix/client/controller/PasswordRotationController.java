/*
 * Configures a group's scheduled password rotation from the submitted form. Each group has two
 * scheduler entries, Group_<id>_Schedule_Notification and Group_<id>_Schedule_Rotation.
 * processViewEvent either removes both ("Never"), or recreates the notification schedule and then
 * handles the rotation schedule in one of two ways. It edits the existing rotation schedule's
 * Calendar, Periodic, retry and Task_Input rows in place, or deletes and recreates it through the
 * scheduler API. The helpers read and write those tables by SCHEDULE_ID, and every path ends in
 * WebViewAPI.sendResponse with a localized message, after audit entries where schedules changed.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ViewScheduleDetails;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.constants.SystemProperties;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PasswordRotationUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.manageengine.passtrix.framework.scheduler.ScheduleContext;
import com.zoho.mickeyclient.action.ActionForward;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Holds no per-request state in fields; apart from the shared logger, everything comes from the
 * request passed to processViewEvent.
 */
public class PasswordRotationController extends DefaultViewController implements WebConstants {
    private static Logger log = Logger.getLogger(PasswordRotationController.class.getName());

    @Override
    public ActionForward processViewEvent(ViewContext viewCtx, HttpServletRequest request,
                                          HttpServletResponse response, String eventType) throws Exception {
        // Default success text; the modify, validation-failure and save-failure paths overwrite it
        // before responding.
        String message = I18NUserUtil.getMsg("java.ScheduleReport.Schedule_added_successfully");
        String groupId = request.getParameter("GROUPID");
        // Parsed outside the try block, so a missing or non-numeric GROUPID throws
        // NumberFormatException out of this method instead of yielding the "could not be saved"
        // response.
        Long groupIdLong = new Long(groupId);
        String groupName = request.getParameter("GROUPNAME");
        String ipAddress = ClientUtil.getRemoteHost(request);
        // isPreviousSchedule chooses "modified" over "created" for the final audit;
        // isOldSchDeleted tells the outer catch to remove both group schedules if a later step
        // fails.
        boolean isPreviousSchedule = false;
        boolean isOldSchDeleted = false;
        ScheduleUtil util = new ScheduleUtil();
        ScheduleContext shC = null;

        try {
            String loginUser = PasstrixliteUtil.getUserName(request);
            Long loginUserId = PersistenceHandler.getUserId(request);

            String startMin = request.getParameter("startTimeM");
            String startHr = request.getParameter("startTimeH");
            // Base name shared by both schedules; "_Notification" and "_Rotation" are appended
            // where each one is created, looked up or deleted.
            String schName = "Group_" + groupId + "_Schedule";
            String sch_Type = request.getParameter("scheduleType");
            String once_n = request.getParameter("once_now");
            String once_later = request.getParameter("once_later");
            String retryEnabled = request.getParameter("retry");

            // A one-time run set for later must be strictly in the future: compareTo >= 0 also
            // rejects a time equal to now, and the response is sent before anything is changed.
            if ("Once".equals(sch_Type) && once_later != null && ("later").equals(once_later)) {
                String tdate = request.getParameter("onceStartDate");
                String tTime = startHr + ":" + startMin;
                long milliSecs = ScheduleUtil.getTimeInMillis(tdate, tTime);

                Calendar tNow = Calendar.getInstance();
                tNow.setTime(new Date());

                Calendar tLater = Calendar.getInstance();
                tLater.setTime(new Date(milliSecs));

                log.log(Level.INFO, "TNow >> " + tNow.getTime().toString());
                log.log(Level.INFO, "Later >> " + tLater.getTime().toString());

                if (tNow.compareTo(tLater) >= 0) {
                    message = I18NUserUtil.getMsg("java.PasswordRotationController.Specified_schedule_time_is_less");
                    return WebViewAPI.sendResponse(request, response, true, message, null);
                }
            }
            // "Never" disables rotation for the group and returns without creating anything.
            if ("Never".equals(sch_Type)) {
                String resAuditName = "";
                String userName = "";
                message = I18NUserUtil.getMsg("java.PasswordRotationController.Periodic_Schedule", groupName);
                if (PasswordRotationUtil.isScheduleAvailable(new Long(groupIdLong))) {
                    Long instanceId = PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName(schName + "_Notification");
                    if (instanceId != null) {
                        resAuditName = ViewScheduleDetails.getResAuditSchDisplayName(instanceId);
                        // userName is filled only when the notification schedule exists; otherwise
                        // both audits below use empty strings.
                        userName = PMPUtils.getUserAuditName(loginUserId);
                    }
                    instanceId = PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName(schName + "_Rotation");
                    if (instanceId != null) {
                        String notResAuditName = ViewScheduleDetails.getResAuditSchDisplayName(instanceId);
                        // Both group schedules are removed in one call, and only when the rotation
                        // instance is found.
                        deleteSchedule(groupIdLong);
                        PersistenceHandler.resourceAudit(resAuditName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.scheduleDeleted);
                        PersistenceHandler.resourceAudit(notResAuditName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.scheduleDeleted);
                    }
                }
                return WebViewAPI.sendResponse(request, response, true, message, null);
            }

            // An existing schedule makes this a modification; the old notification schedule is
            // always dropped here and recreated below, while the rotation schedule is handled
            // further down.
            if (PasswordRotationUtil.isScheduleAvailable(groupIdLong)) {
                isPreviousSchedule = true;
                message = I18NUserUtil.getMsg("java.PasswordRotationController.Periodic_Schedule", groupName);
                String schedule_name = "Group_" + groupId + "_Schedule_Notification";
                PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchName(schedule_name, false, 0);
            }

            String displayName = "jsp.ViewScheduleDetails.Password_reset_pre_notification";
            Long instanceID = null;
            Long notifyId = null;
            // Failures in this block are only logged, leaving instanceID and notifyId null;
            // rotation setup continues and then records a null notification id.
            try {

                // "Run now" uses the no-argument context builder; otherwise the timing fields are
                // read from the request.
                if (once_n != null && "now".equals(once_n)) {
                    shC = util.constructScheduleContext();
                } else {
                    shC = util.constructScheduleContextForNotification(request);
                }

                String scheduleName = schName + "_Notification";
                shC.setScheduleName(scheduleName);
                shC.setWorkFlowName("PasswordRotationNotificationWorkFlow");

                instanceID = PasstrixAPIFactory.getSchedulerAPI().createSchedule(shC);

                util.getPasswordRotNotifyTaskInput(instanceID, groupIdLong, shC.getScheduleName());

                // Assigned only after the task input is written, so it stays null if
                // createSchedule or that call throws.
                notifyId = instanceID;

                AuditUtils.addScheduleUserMapping(instanceID, loginUserId, scheduleName);

                // The shared default group gets its owner's audit name appended, e.g. "Default
                // Group (owner)"; groupName is reused for the rotation display name below.
                if ("Default Group".equals(groupName)) {
                    Long ownerId = PMPUtils.getGroupOwnerID(Long.parseLong(groupId));
                    String ownerName = PMPUtils.getUserAuditName(ownerId);
                    groupName = groupName + " (" + ownerName + ")";
                }

                ViewScheduleDetails.addScheduleDisplayName(instanceID, displayName, 101, true, groupName, true);
            } catch (Exception exp) {
                log.log(Level.SEVERE, "Exception occurred while configuring pre notification (Reset will continue without this): {0}", exp.getMessage());
            }


            // Stays 0 only if the in-place branch throws before the instance id is looked up.
            Long rotInstanceId = 0L;

            // In-place edit: an existing rotation schedule that is not one-time keeps its schedule
            // id, and its Calendar row is rewritten.
            if (PasswordRotationUtil.isScheduleAvailable(groupIdLong) && !"Once".equals(sch_Type)) {
                String dayOfMonth = "1";
                String storedDateFormat = "";
                Timestamp timestamp = null;
                Long scheduleId = PasstrixAPIFactory.getSchedulerAPI().getScheduleIDFromScheduleName(schName + "_Rotation");
                Long hour = Long.parseLong(startHr);
                Long mins = Long.parseLong(startMin);
                // Time of day in seconds, e.g. 14:30 gives 14*3600 + 30*60 = 52200.
                Long timeinsecs = (hour * 3600) + (mins * 60);
                // Defaults kept on the monthly path: MONTH_OF_YEAR -1 and, after the negation in
                // updateCalendarBySchId, YEAR_OF_DECADE -1.
                int monthOfYear = -1;
                int yearOfDecade = 1;
                String dateStr = request.getParameter("hourlyStartDate");
                String hourlyInterval = request.getParameter("hourlyInterval");
                int hourlyInt = 0;
                String scheduleType = "Daily";
                int copyYearOfDecade = 1;
                // A start date given for a non-monthly schedule pins the start to that date.
                if (dateStr != null && !(dateStr.equalsIgnoreCase("")) && !(sch_Type.equalsIgnoreCase("Monthly"))) {
                    monthOfYear = 1;
                    String inputDate = dateStr + " " + hour + ":" + mins;
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
                    Date date1 = sdf.parse(inputDate);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date1);
                    // Stored negated; updateCalendarBySchId negates it again, so YEAR_OF_DECADE
                    // gets the positive year entered.
                    yearOfDecade = -cal.get(Calendar.YEAR);
                    date1 = sdf.parse(sdf.format(cal.getTime()));
                    SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
                    SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd/yyyy HH:mm");
                    Date currentDate = sdf1.parse(ClientUtil.getCurrentDate("MM/dd/yyyy HH:mm"));
                    // A start at or before the current minute is replaced by the current minute
                    // one day later, e.g. a past date submitted at 09:15 becomes 09:15 tomorrow;
                    // yearOfDecade keeps the year that was entered.
                    if ((date1.equals(currentDate)) || (date1.before(currentDate))) {
                        cal.setTime(currentDate);
                        cal.add(Calendar.DATE, 1);
                        date1 = sdf.parse(sdf.format(cal.getTime()));
                    }
                    cal.add(Calendar.DATE, Integer.parseInt(hourlyInterval));
                    // DATE_OF_MONTH is the day of the possibly shifted start date.
                    int dayMonth = Integer.parseInt(dayFormat.format(date1));
                    dayOfMonth = String.valueOf(dayMonth);
                    timestamp = new Timestamp(date1.getTime());
                } else {
                    // Monthly schedules, or no start date: start on the requested day of the
                    // current month.
                    dayOfMonth = request.getParameter("dayOfMonth");
                    LocalDate today = LocalDate.now();
                    // Clamped to the month's length, e.g. day 31 in a 30-day month becomes 30.
                    LocalDate date = today.withDayOfMonth(Math.min(Integer.parseInt(dayOfMonth), today.lengthOfMonth()));
                    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MM/dd/yyyy");
                    String formattedDate = date.format(formatter);
                    String inputDate = formattedDate + " " + hour + ":" + mins;
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
                    SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd/yyyy HH:mm");
                    Date date1 = sdf.parse(inputDate);
                    Date currentDate = sdf1.parse(ClientUtil.getCurrentDate("MM/dd/yyyy HH:mm"));
                    // A start not after now moves one month ahead; Calendar.add clamps the day, so
                    // day 31 carried into a 28-day month becomes 28.
                    if ((date1.equals(currentDate)) || (date1.before(currentDate))) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(date1);
                        cal.add(Calendar.MONTH, 1);
                        sdf.format(cal.getTime());
                        String checkInTime = sdf.format(cal.getTime());
                        date1 = sdf.parse(checkInTime);
                    }
                    timestamp = new Timestamp(date1.getTime());
                }

                // SKIP_FREQUENCY is the interval minus one, e.g. interval 3 gives 2; a missing
                // interval or a monthly schedule leaves 0.
                if (hourlyInterval != null && !(sch_Type.equalsIgnoreCase("Monthly"))) {
                    hourlyInt = Integer.parseInt(hourlyInterval) - 1;
                }
                // Only used for the change check below; updateCalendarBySchId maps the raw type
                // itself.
                if ("Hourly".equalsIgnoreCase(sch_Type)) {
                    scheduleType = "Daily";
                } else {
                    scheduleType = "Monthly";
                }
                // Same form updateCalendarBySchId writes to YEAR_OF_DECADE, so it can be compared
                // with the stored value.
                copyYearOfDecade = -yearOfDecade;
                Criteria calCriteria = new Criteria(new Column("Calendar", "SCHEDULE_ID"), scheduleId, QueryConstants.EQUAL);
                DataObject calDO = PersistenceHandler.getObjects("Calendar", calCriteria);

                boolean isCalendarModified = false;
                if (calDO != null && calDO.containsTable("Calendar")) {
                    Row calRow = calDO.getRow("Calendar");
                    String oldDayOfMonth = String.valueOf(calRow.get("DATE_OF_MONTH"));
                    Long oldTimeOfDay = (Long) calRow.get("TIME_OF_DAY");
                    String oldRepeatFrequency = (String) calRow.get("REPEAT_FREQUENCY");
                    String oldSkipFrequency = String.valueOf(calRow.get("SKIP_FREQUENCY"));
                    Integer oldMonthOfYear = (Integer) calRow.get("MONTH_OF_YEAR");
                    Integer oldYearOfDecade = (Integer) calRow.get("YEAR_OF_DECADE");

                    // Any difference from the stored row marks the timing as changed; with no
                    // Calendar row the flag stays false. A non-numeric dayOfMonth throws into the
                    // outer catch.
                    if (!(Objects.equals(Integer.parseInt(dayOfMonth), Integer.parseInt(oldDayOfMonth))) ||
                            !Objects.equals(timeinsecs, oldTimeOfDay) ||
                            !Objects.equals(scheduleType, oldRepeatFrequency) ||
                            !Objects.equals(Integer.parseInt(String.valueOf(hourlyInt)), Integer.parseInt(oldSkipFrequency)) ||
                            !(Objects.equals(monthOfYear, oldMonthOfYear)) ||
                            !(Objects.equals(copyYearOfDecade, oldYearOfDecade))) {
                        isCalendarModified = true;
                    }
                }

                // Written whether or not anything changed; exceptions inside are logged there and
                // not rethrown.
                updateCalendarBySchId(scheduleId, sch_Type, String.valueOf(hourlyInt), dayOfMonth, timeinsecs, monthOfYear, yearOfDecade);

                // update sql for retry period
                if (retryEnabled != null && (retryEnabled.equalsIgnoreCase("on"))) {
                    // Values are capped but not floored, e.g. 8 retries becomes 5 and 48 becomes
                    // 24; non-numeric input throws into the outer catch.
                    int retryCount = Math.min(Integer.parseInt(request.getParameter("retryCount")), 5);
                    int retryTimePeriod = Math.min(Integer.parseInt(request.getParameter("retryTimePeriod")), 24);
                    String retryTimeUnit = request.getParameter("retryTimeUnit");
                    // Retry factor and retried count are reset to 0 on every save.
                    setScheduledTaskRetryData(scheduleId, retryCount, retryTimePeriod, retryTimeUnit, 0, 0);
                }

                if (sch_Type.equalsIgnoreCase("Once")) {
                    deleteCalendarEntry(scheduleId);
                } else {
                    // Removes the schedule's Periodic row, leaving the Calendar row written above
                    // to describe its timing.
                    deletePeriodicEntry(scheduleId);
                }

                ScheduleUtil scheduleUtil = new ScheduleUtil();
                // The rotation task input is rebuilt with the new type and the id of the
                // just-created notification schedule.
                rotInstanceId = PasstrixAPIFactory.getSchedulerAPI().getInstanceIdByScheduleId(scheduleId);
                scheduleUtil.getPasswordRotateTaskInputDataObject(rotInstanceId, new Long(groupId), sch_Type, notifyId);
                // Both branches above always set timestamp here, so Task_Input gets the new next
                // run time.
                updateNextScheduleInTaskInput(timestamp, scheduleId);
                // Pending retried runs are cleared only when the timing actually changed.
                if (isCalendarModified) {
                    PasswordRotationUtil.deleteRetriedSchedules(schName, 0L);
                }
            } else {
                // New or one-time schedules: any old rotation schedule and its retried runs are
                // removed, then a fresh one is created.
                String schedule_name = "Group_" + groupId + "_Schedule_Rotation";
                if (PasswordRotationUtil.isScheduleAvailable(groupIdLong)) {
                    PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchName(schedule_name, false, 0);
                    PasswordRotationUtil.deleteRetriedSchedules(schedule_name, 0L);
                }
                // Set even if nothing was deleted, so a later failure removes both group schedules
                // through deleteSchedule.
                isOldSchDeleted = true;
                ScheduleUtil util1 = new ScheduleUtil();
                ScheduleContext shC1 = null;

                if (once_n != null && "now".equals(once_n)) {
                    shC1 = util1.constructScheduleContextForNow();
                    shC1.setScheduleNow(true);
                } else {
                    shC1 = util1.constructScheduleContext(request);
                }
                schName = schName + "_Rotation";
                shC1.setScheduleName(schName);
                shC1.setWorkFlowName("PasswordRotationWorkFlow");
                // Missed-schedule skipping is turned off for the new schedule.
                shC1.setSkipMissedSchedule(false);

                rotInstanceId = PasstrixAPIFactory.getSchedulerAPI().createSchedule(shC1);

                // Links the rotation task input to the notification schedule's instance id, which
                // may be null.
                util1.getPasswordRotateTaskInputDataObject(rotInstanceId, new Long(groupId), shC1.getScheduleType(), notifyId);
                AuditUtils.addScheduleUserMapping(rotInstanceId, loginUserId, schName);
                displayName = "jsp.ViewScheduleDetails.Password_reset_post_notification";

                ViewScheduleDetails.addScheduleDisplayName(rotInstanceId, displayName, 102, true, groupName, true);
            }


            PasswordRotationUtil.addScheduleDetails(request);

            // Both schedules get the same operation type; instanceID may be null if notification
            // setup failed.
            String operationType = isPreviousSchedule == true ? AuditConstants.scheduleModified : AuditConstants.scheduleCreated;
            String resAudNotifyName = ViewScheduleDetails.getResAuditSchDisplayName(instanceID);
            PersistenceHandler.resourceAudit(resAudNotifyName, I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, operationType);
            String resAudRotName = ViewScheduleDetails.getResAuditSchDisplayName(rotInstanceId);
            PersistenceHandler.resourceAudit(resAudRotName, I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, operationType);
        } catch (Exception exp) {
            log.log(Level.SEVERE, "Exception occurred while configuring periodic password reset : {0}", exp.getMessage());
            message = I18NUserUtil.getMsg("java.PasswordRotationController.Schedule_could_not_be_saved");
            // Removes both group schedules so a half-created setup is not left behind.
            if (isOldSchDeleted) {
                deleteSchedule(groupIdLong);
            }
        }
        // Success and failure both respond through the same call; only the message differs.
        return WebViewAPI.sendResponse(request, response, true, message, null);

    }

    /**
     * Deletes every Calendar row with this SCHEDULE_ID.
     */
    private void deleteCalendarEntry(Long scheduleId) throws DataAccessException {
        Criteria criteria = new Criteria(new Column("Calendar", "SCHEDULE_ID"), scheduleId, QueryConstants.EQUAL);
        DeleteQuery deleteQuery = new DeleteQueryImpl("Calendar");
        deleteQuery.setCriteria(criteria);
        PersistenceHandler.persistence.delete(deleteQuery);
    }

    /**
     * Deletes every Periodic row with this SCHEDULE_ID.
     */
    private void deletePeriodicEntry(Long scheduleId) throws DataAccessException {
        Criteria criteria = new Criteria(new Column("Periodic","SCHEDULE_ID"), scheduleId, QueryConstants.EQUAL);
        DeleteQuery deleteQuery = new DeleteQueryImpl("Periodic");
        deleteQuery.setCriteria(criteria);
        PersistenceHandler.persistence.delete(deleteQuery);
    }

    /**
     * Writes the given time into both SCHEDULE_TIME and ACTUAL_SCHEDULED_TIME of the schedule's
     * Task_Input row; a null time is only logged, and without a matching row nothing is written.
     */
    public static void updateNextScheduleInTaskInput(Timestamp storedDateFormat,
                                                     Long scheduleId) throws Exception {
        if (storedDateFormat != null) {
            Criteria scheduleCriteria = new Criteria(new Column("Task_Input", "SCHEDULE_ID"), scheduleId, QueryConstants.EQUAL);
            DataObject dataObject = PersistenceHandler.getObjects("Task_Input", scheduleCriteria);
            if (dataObject != null && dataObject.containsTable("Task_Input")) {
                Row row = dataObject.getRow("Task_Input");
                row.set("SCHEDULE_TIME", storedDateFormat);
                row.set("ACTUAL_SCHEDULED_TIME", storedDateFormat);
                dataObject.updateRow(row);
                PersistenceHandler.persistence.update(dataObject);
            }
        } else {
            log.log(Level.INFO, "Next schedule time is scheduled as null, hence skipping the update of TASK_INPUT for scheduleID : {0} ", new Object[]{scheduleId});
        }
    }

    /**
     * Updates the schedule's Calendar row, or adds one if none exists, mapping "Hourly" to "Daily"
     * and storing the negated yearOFDecade. Any exception is logged at INFO and not rethrown, so
     * the caller continues as if the row was saved.
     */
    public void updateCalendarBySchId(Long scheduleID,
                                      String scheduleType, String hourlyInterval, String dayOfMonth, Long timeinsecs, int monthOfYear, int yearOFDecade) throws Exception {
        try {

            Criteria criteria = new Criteria(new Column("Calendar", "SCHEDULE_ID"), scheduleID, QueryConstants.EQUAL);
            DataObject dataObject = PersistenceHandler.getObjects("Calendar", criteria);
            if ("Hourly".equalsIgnoreCase(scheduleType)) {
                scheduleType = "Daily";
            }
            if (dataObject != null && dataObject.containsTable("Calendar")) {
                Row row = dataObject.getRow("Calendar");
                row.set("DATE_OF_MONTH", dayOfMonth);
                row.set("REPEAT_FREQUENCY", scheduleType);
                row.set("SKIP_FREQUENCY", hourlyInterval);
                row.set("TIME_OF_DAY", timeinsecs);
                row.set("MONTH_OF_YEAR", monthOfYear);
                row.set("YEAR_OF_DECADE", -yearOFDecade);
                dataObject.updateRow(row);
                PersistenceHandler.persistence.update(dataObject);
            } else {
                // New rows also get fixed values: seconds as the time unit and -1 for day of week,
                // week and first day of week.
                Row calendarRow = new Row("Calendar");
                calendarRow.set("SCHEDULE_ID", scheduleID);
                calendarRow.set("DATE_OF_MONTH", dayOfMonth);
                calendarRow.set("REPEAT_FREQUENCY", scheduleType);
                calendarRow.set("SKIP_FREQUENCY", hourlyInterval);
                calendarRow.set("TIME_OF_DAY", timeinsecs);
                calendarRow.set("MONTH_OF_YEAR", monthOfYear);
                calendarRow.set("YEAR_OF_DECADE", -yearOFDecade);
                calendarRow.set("UNIT_OF_TIME", "seconds");
                calendarRow.set("DAY_OF_WEEK", -1);
                calendarRow.set("WEEK", -1);
                calendarRow.set("FIRST_DAY_OF_WEEK", -1);
                dataObject.addRow(calendarRow);
                PersistenceHandler.update(dataObject);
            }
        } catch (Exception exe) {
            log.log(Level.INFO, exe.getMessage(), exe);
        }
    }

    /**
     * Updates the schedule's ScheduledTask_Retry row, or inserts one tied to the
     * PasswordRotationWorkFlow task.
     */
    private void setScheduledTaskRetryData(Long scheduleId, int retryCount, int retryTimePeriod,
                                           String retryTimeUnit, int retryFactor, int retriedCount) throws Exception {
        // Developer mode forces minutes, whatever unit the request gave.
        if (SystemProperties.isDeveloperModeON()) {
            retryTimeUnit = "minutes";
        }
        Criteria scheduleCriteria = new Criteria(new Column("ScheduledTask_Retry", "SCHEDULE_ID"), scheduleId, QueryConstants.EQUAL);
        DataObject dataObject = PersistenceHandler.getObjects("ScheduledTask_Retry", scheduleCriteria);
        if (dataObject != null && dataObject.containsTable("ScheduledTask_Retry")) {
            Row row = dataObject.getRow("ScheduledTask_Retry");
            row.set("RETRY_COUNT", retryCount);
            row.set("RETRY_TIME_PERIOD", retryTimePeriod);
            row.set("RETRY_UNIT_OF_TIME", retryTimeUnit);
            row.set("RETRY_FACTOR", retryFactor);
            row.set("RETRIED_COUNT", retriedCount);
            dataObject.updateRow(row);
            PersistenceHandler.persistence.update(dataObject);
        } else {
            // Inserting needs the task id; when the task row is missing getTaskID returns 0 and no
            // retry row is written.
            Long taskId = getTaskID("PasswordRotationWorkFlow");
            if (taskId != null && (taskId != 0)) {
                Row retryRow = new Row("ScheduledTask_Retry");
                retryRow.set("SCHEDULE_ID", scheduleId);
                retryRow.set("TASK_ID", taskId);
                retryRow.set("RETRY_COUNT", retryCount);
                retryRow.set("RETRY_TIME_PERIOD", retryTimePeriod);
                retryRow.set("RETRY_UNIT_OF_TIME", retryTimeUnit);
                retryRow.set("RETRY_FACTOR", retryFactor);
                retryRow.set("RETRIED_COUNT", retriedCount);
                dataObject.addRow(retryRow);
                PersistenceHandler.update(dataObject);
            }
        }
    }

    /**
     * Looks up the task id by task name; returns 0 rather than null when no row matches.
     */
    private static Long getTaskID(String passwordRotationWorkFlow) throws Exception {
        Long taskId = 0L;
        Criteria taskNameCriteria = new Criteria(new Column("TaskEngine_Task", "TASK_NAME"), passwordRotationWorkFlow, QueryConstants.EQUAL);
        DataObject dataObject = PersistenceHandler.getObjects("TaskEngine_Task", taskNameCriteria);

        if (dataObject != null && dataObject.containsTable("TaskEngine_Task")) {
            Row row = dataObject.getRow("TaskEngine_Task");
            taskId = row.getLong("TASK_ID");
        }

        return taskId;
    }


    /**
     * Deletes both group schedules by name in one scheduler call; used for "Never" and to undo a
     * failed save.
     */
    public static void deleteSchedule(Long groupId) throws Exception {
        ArrayList<String> scheduleList = new ArrayList<>(Arrays.asList("Group_" + groupId + "_Schedule_Notification", "Group_" + groupId + "_Schedule_Rotation"));
        PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchNames(scheduleList, false, 0);
    }
}
