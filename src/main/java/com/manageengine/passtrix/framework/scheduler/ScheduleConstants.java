/*
 * Builds the schedule options once, in a static initializer, into a read-only map. Separately
 * keeps a mutable static schedule type that any code in the process can read or overwrite.
 */
package com.manageengine.passtrix.framework.scheduler;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The schedule options of the scheduler, and the type of the schedule last built.
 */
public class ScheduleConstants {

    /** The type of the schedule most recently turned into rows. */
    public static String schedule_Type;

    /** Each schedule option by value, none selected; display names are message keys. */
    public static final Map<String, ScheduleTimeContext> SCHEDULE_DETAILS_MAPPING;

    static {
        // A LinkedHashMap keeps insertion order, so iterating the map always yields Hourly, Daily,
        // Days, Weekly, Monthly, Once, Never.
        Map<String, ScheduleTimeContext> options = new LinkedHashMap<String, ScheduleTimeContext>();
        // Each key equals its option's value, so a submitted value finds its option directly;
        // status false leaves every option unselected.
        options.put("Hourly", new ScheduleTimeContext("pmp.schedulelistview.Hourly", "Hourly", false));
        options.put("Daily", new ScheduleTimeContext("java.ScheduleUtil.Daily", "Daily", false));
        options.put("Days", new ScheduleTimeContext("java.ScheduleUtil.Days", "Days", false));
        options.put("Weekly", new ScheduleTimeContext("java.ScheduleUtil.Weekly", "Weekly", false));
        options.put("Monthly", new ScheduleTimeContext("java.ScheduleUtil.Monthly", "Monthly", false));
        options.put("Once", new ScheduleTimeContext("jsp.reports.ScheduleOption.Once", "Once", false));
        options.put("Never", new ScheduleTimeContext("jsp.reports.ScheduleOption.Never", "Never", false));
        // A put or remove on this wrapper throws UnsupportedOperationException, and the options
        // themselves cannot change either.
        SCHEDULE_DETAILS_MAPPING = Collections.unmodifiableMap(options);
    }
}
