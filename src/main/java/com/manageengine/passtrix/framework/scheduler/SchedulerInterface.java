/*
 * Declares the scheduler's operations over schedules reached by three keys: schedule name,
 * schedule id and task instance id. These cover creating schedules, converting one key to another,
 * reading times, calendars and task details, updating calendars, names, retry counts and statuses,
 * and deleting singly, in bulk or by pattern. Most methods declare throws Exception but several do
 * not, so what a caller must catch differs from method to method.
 */
package com.manageengine.passtrix.framework.scheduler;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Creates, finds and deletes the program's schedules, which are kept in the database; the
 * install's implementation is com.adventnet.passtrix.schedule.ScheduleDataHandler.
 */
public interface SchedulerInterface<T> {

    /** Persists the schedule and registers its task; returns the task instance id. */
    Long createSchedule(ScheduleContext schC) throws Exception;

    /**
     * Returns the interval as a String, keyed by task instance id, not as a number.
     */
    String getHourlyInterval(Long instanceId) throws Exception;

    void scheduleLicenceExpiryNotification() throws Exception;

    /**
     * Declares no checked exception, so callers need no try block; the status is a boxed Integer.
     */
    void updateAdminStatus(Long scheduleId, Long instanceID, Integer status, Timestamp scheduleTime);

    /**
     * Overloaded by key type with the next method; a literal null argument matches both and does
     * not compile, so callers must cast it to String or Long.
     */
    boolean isScheduleAvailableInTaskInput(String scheduleName);

    boolean isScheduleAvailableInTaskInput(Long instanceID);

    boolean isScheduleAvailableInSchedule(String scheduleName, Integer criteria, boolean isOrg) throws Exception;

    boolean isScheduleAvailableWithMSPOrgCheck(String schName) throws Exception;

    Long getScheduleIDFromScheduleName(String scheduleName) throws Exception;

    Long getScheduleIdByInstanceId(Long instanceID) throws Exception;

    Long getInstanceIdByScheduleId(Long scheduleId) throws Exception;

    String getScheduleNameByInstanceId(Long instanceId) throws Exception;

    String getScheduleNameByScheduleID(Long scheduleID) throws Exception;

    ArrayList<String> getScheduleNamesByInstanceIds(ArrayList<Long> adInstanceList) throws Exception;

    Timestamp getScheduleTimeByScheduleName(String scheduleName) throws Exception;

    Timestamp getScheduleTimeBySchId(Long scheduleId) throws Exception;

    /**
     * Differs from getScheduleTimeByInstanceID below only by the case of Id and by its result:
     * this one returns a Timestamp and declares no checked exception, while that one returns a
     * JSONObject.
     */
    Timestamp getScheduleTimeByInstanceId(Long instanceID);

    JSONObject getScheduleTimeByInstanceID(Long instanceId) throws Exception;

    /**
     * Returns Long values, not Timestamps, unlike the other schedule time getters.
     */
    ArrayList<Long> getScheduleTimes() throws Exception;

    JSONObject getTaskInputDetailsByScheduleName(String scheduleName) throws Exception;

    Long getTimePeriodFromPeriodic(Long schId) throws Exception;

    Long getInstanceIDbyScheduleName(String scheduleName);

    int getTaskStatus(Long instanceId) throws Exception;

    JSONObject getCalendarbySchId(Long scheduleID);

    JSONObject getScheduledTaskRetryData(Long scheduleID) throws Exception;

    void scheduleDeleteCustomReportNotification();

    /**
     * Takes each calendar field separately: interval and day of month as Strings, time in seconds
     * as a Long, and month and year as ints.
     */
    JSONObject updateCalendarBySchId(Long scheduleID, String scheduleType, String hourlyInterval, String dayOfMonth, Long timeinsecs, int monthOfYear, int yearOFDecade) throws Exception;

    void updateScheduleName(String oldSchName, String newSchName) throws Exception;

    void deleteSchedulebyScheduleID(Long scheduleID) throws Exception;

    void deleteScheduleBySchNames(ArrayList<String> scheduleNames, boolean isSkipMSPOrg, Integer constraint);

    void deleteScheduleBySchIds(ArrayList<Long> scheduleIds, boolean isSkipMSPOrg, Integer constraint);

    void deleteScheduleByInstanceID(Long instanceID, boolean isOrg) throws Exception;

    void deleteScheduleBySchName(String scheduleName, boolean isSkipMSPOrg, Integer criteria);

    void deleteSchedules(Pattern pattern, boolean inAllOrg, String partialPatternWithoutRegEx);

    void removeCompletedSchedules();

    Long updateBackUpSchedule(String schName, String maintainBckUps, String backUpDur, String backUpPath, String schedulerType, String schTypeDetails, int hour, int min) throws Exception;

    HashMap<String, Object> getBackupTaskValuesToDisplay() throws Exception;

    JSONObject getTaskExecuteDetailes(Long instanceId);

    <T1> void setViewbasedQuery(T1 obj);

    <T1> JSONObject getViewbasedQuery(T1 viewContext, JSONObject viewJson) throws Exception;

    void updateRetrycount(JSONObject schDetailes);

    void updateSkipMissedScheduleStatus(Boolean status, List<String> scheduleNames);

    String getTaskNamefromId(Long taskId);

    JSONObject getPasswordResetTaskExecuteDetails(Long instanceId, Long parentTaskAuditId);
}
