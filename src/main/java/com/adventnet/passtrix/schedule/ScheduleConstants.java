package com.adventnet.passtrix.schedule;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ScheduleConstants {
    public static final String CURRENT_STATUS = "currentStat";//NO I18N
    public static final String NEXT_SCHEDULE = "nextSch";//NO I18N
    public static final String SCHEDULE_OPTIONS = "scheduleOptions";//NO I18N
    public static final String SELECTED_SCHEDULE = "selectedSchedule";//NO I18N
    public static final String HOURLY = "Hourly";//NO I18N
    public static final String DAILY = "Daily";//NO I18N
    /**
     * "Days" is also the key used by getScheduletypes and the default selectedoption in
     * ScheduleClientUtils.
     */
    public static final String DAYS = "Days";//NO I18N
    public static final String WEEKLY = "Weekly";//NO I18N
    public static final String MONTHLY = "Monthly";//NO I18N
    public static final String ONCE = "Once";//NO I18N
    public static final String NEVER = "Never";//NO I18N
    /**
     * Create Schedule constants
     */
    public static final String CREATE_SCHEDULE = "createSchedule";//NO I18N


    public static final String SCHEDULE_TYPE = "scheduleType";//NO I18N
    public static final String SCHEDULE_START_DATE = "startDate";//NO I18N
    public static final String SCHEDULE_HOURLY_INTERVAL = "hoursInterval";//NO I18N
    public static final String SCHEDULE_DAYS_INTERVAL = "daysInterval";//NO I18N
    public static final String SCHEDULE_DAY_OF_MONTH = "dateOfMonth";//NO I18N
    public static final String SCHEDULE_DAY_OF_WEEK = "dayOfWeek";//NO I18N
    public static final String SCHEDULE_START_IN_HOURS = "startHours";//NO I18N
    public static final String SCHEDULE_START_IN_MINS = "startMins";//NO I18N
    public static final String SCHEUDLE_NAME = "scheduleName";//NO I18N
    public static final String SCHEUDLE_DISPALY_NAME = "scheduleDisplayName";//NO I18N
    public static final String SCHEUDLE_WORKFLOW_NAME = "scheduleWorkflowName";//NO I18N
    public static final String SCHEUDLE_ID = "scheduleId";//NO I18N

    /**
     * Read-only map from each schedule name to its context; a put after initialisation throws
     * UnsupportedOperationException. Display names are translated once, when this class
     * initialises, and every status starts false. As a HashMap, its iteration does not follow the
     * order below.
     */
    public static final Map<String, ScheduleTimeContext> SCHEDULE_DETAILS_MAPPING = Collections.unmodifiableMap(new HashMap<String, ScheduleTimeContext>() {
        {
            put(HOURLY, ScheduleTimeContext.getContext("pmp.schedulelistview.Hourly", HOURLY, false));
            put(DAILY, ScheduleTimeContext.getContext("java.ScheduleUtil.Daily", DAILY, false));
            put(DAYS, ScheduleTimeContext.getContext("java.ScheduleUtil.Days", DAYS, false));
            put(WEEKLY, ScheduleTimeContext.getContext("java.ScheduleUtil.Weekly", WEEKLY, false));
            put(MONTHLY, ScheduleTimeContext.getContext("java.ScheduleUtil.Monthly", MONTHLY, false));
            put(ONCE, ScheduleTimeContext.getContext("jsp.reports.ScheduleOption.Once", ONCE, false));
            put(NEVER, ScheduleTimeContext.getContext("jsp.reports.ScheduleOption.Never", NEVER, false));
        }
    });

}
