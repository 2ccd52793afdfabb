// Stand-in for the maker's task engine: when a schedule runs next.
package com.adventnet.taskengine.util;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Locale;

public class ScheduleUtil
{
	/**
	 * The first run time after fromTime (millis) of the schedule whose Calendar or Periodic row
	 * the data object holds; null when it runs no more (a periodic schedule past its END_DATE).
	 */
	public static Long calculateNextScheduleTime(DataObject scheduleDO, Long fromTime) throws Exception
	{
		return calculateNextScheduleTime(scheduleDO, fromTime, true);
	}

	/** As above; with afterFrom unset a run due exactly at fromTime counts as next. */
	public static Long calculateNextScheduleTime(DataObject scheduleDO, Long fromTime, boolean afterFrom) throws Exception
	{
		long from = fromTime == null ? System.currentTimeMillis() : (afterFrom ? fromTime : fromTime - 1);
		if (scheduleDO.containsTable("Periodic"))
		{
			return nextPeriodic(scheduleDO.getFirstRow("Periodic"), from);
		}
		if (scheduleDO.containsTable("Calendar"))
		{
			return nextCalendar(scheduleDO.getFirstRow("Calendar"), from);
		}
		throw new Exception("The schedule has neither a Calendar nor a Periodic row");
	}

	static Long nextPeriodic(Row periodic, long from)
	{
		long start = ((Timestamp) periodic.get("START_DATE")).getTime();
		Timestamp end = (Timestamp) periodic.get("END_DATE");
		long period = ((Number) periodic.get("TIME_PERIOD")).longValue() * unitMillis((String) periodic.get("UNIT_OF_TIME"));
		long next;
		if (from < start)
		{
			next = start;
		}
		else if (end != null && end.getTime() == start)
		{
			return null;
		}
		else
		{
			next = start + ((from - start) / period + 1) * period;
		}
		if (end != null && next > end.getTime())
		{
			return null;
		}
		return next;
	}

	static long unitMillis(String unit)
	{
		switch (unit == null ? "seconds" : unit.toLowerCase(Locale.ROOT))
		{
			case "minutes":
				return 60_000L;
			case "hours":
				return 3_600_000L;
			case "days":
				return 86_400_000L;
			default:
				return 1_000L;
		}
	}

	static Long nextCalendar(Row row, long from)
	{
		int timeOfDay = CalendarRowConfig.intValue(row.get("TIME_OF_DAY"), 0);
		String frequency = String.valueOf(row.get("REPEAT_FREQUENCY")).toUpperCase(Locale.ROOT);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(from);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.add(Calendar.SECOND, timeOfDay);
		switch (frequency)
		{
			case "DAILY":
				// a daily schedule starts on its date (DATE_OF_MONTH, MONTH_OF_YEAR from 0, YEAR_OF_DECADE) where it has one
				int startYear = CalendarRowConfig.intValue(row.get("YEAR_OF_DECADE"), -1);
				int startMonth = CalendarRowConfig.intValue(row.get("MONTH_OF_YEAR"), -1);
				int startDate = CalendarRowConfig.intValue(row.get("DATE_OF_MONTH"), -1);
				if (startYear > 0 && startMonth >= 0 && startDate > 0)
				{
					Calendar start = (Calendar) cal.clone();
					start.set(startYear, startMonth, startDate, 0, 0, 0);
					start.add(Calendar.SECOND, timeOfDay);
					if (start.getTimeInMillis() > from)
					{
						return start.getTimeInMillis();
					}
				}
				if (cal.getTimeInMillis() <= from)
				{
					cal.add(Calendar.DAY_OF_MONTH, Math.max(0, CalendarRowConfig.intValue(row.get("SKIP_FREQUENCY"), 0)) + 1);
				}
				return cal.getTimeInMillis();
			case "WEEKLY":
				int day = CalendarRowConfig.intValue(row.get("DAY_OF_WEEK"), cal.get(Calendar.DAY_OF_WEEK));
				while (cal.get(Calendar.DAY_OF_WEEK) != day || cal.getTimeInMillis() <= from)
				{
					cal.add(Calendar.DAY_OF_MONTH, 1);
				}
				return cal.getTimeInMillis();
			case "MONTHLY":
				int date = CalendarRowConfig.intValue(row.get("DATE_OF_MONTH"), 1);
				for (int i = 0; i < 13; i++)
				{
					Calendar candidate = (Calendar) cal.clone();
					candidate.add(Calendar.MONTH, i);
					candidate.set(Calendar.DAY_OF_MONTH, Math.min(date, candidate.getActualMaximum(Calendar.DAY_OF_MONTH)));
					if (candidate.getTimeInMillis() > from)
					{
						return candidate.getTimeInMillis();
					}
				}
				return null;
			default:
				throw new IllegalArgumentException("Unknown REPEAT_FREQUENCY " + row.get("REPEAT_FREQUENCY"));
		}
	}
}
