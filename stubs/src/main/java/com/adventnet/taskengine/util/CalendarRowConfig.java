// Stand-in for the maker's task engine: reads and edits a Calendar row (daily, weekly or monthly schedule).
package com.adventnet.taskengine.util;

import com.adventnet.persistence.Row;

import java.util.List;
import java.util.Locale;

/**
 * Calendar columns: REPEAT_FREQUENCY (Daily, Weekly, Monthly), TIME_OF_DAY (seconds after
 * midnight), SKIP_FREQUENCY (days skipped between daily runs), DAY_OF_WEEK (java.util.Calendar
 * numbering, Sunday 1) and DATE_OF_MONTH.
 */
public class CalendarRowConfig
{
	public enum ScheduleType
	{
		DAILY, WEEKLY, MONTHLY
	}

	public record Time1(int hours, int minutes, int seconds)
	{
	}

	private final Row source;
	private ScheduleType scheduleType;
	private int timeOfDay;
	private int skipFrequency;
	private int[] daysOfWeek;
	private int[] dates;

	public CalendarRowConfig(Row calendarRow)
	{
		this.source = calendarRow;
		String frequency = String.valueOf(calendarRow.get("REPEAT_FREQUENCY")).toUpperCase(Locale.ROOT);
		this.scheduleType = ScheduleType.valueOf(frequency);
		this.timeOfDay = intValue(calendarRow.get("TIME_OF_DAY"), 0);
		this.skipFrequency = intValue(calendarRow.get("SKIP_FREQUENCY"), 0);
		this.daysOfWeek = new int[]{intValue(calendarRow.get("DAY_OF_WEEK"), -1)};
		this.dates = new int[]{intValue(calendarRow.get("DATE_OF_MONTH"), -1)};
	}

	static int intValue(Object value, int defaultValue)
	{
		return value == null ? defaultValue : ((Number) value).intValue();
	}

	public ScheduleType getScheduleType()
	{
		return scheduleType;
	}

	public void setScheduleType(ScheduleType scheduleType)
	{
		this.scheduleType = scheduleType;
	}

	public Time1 getExecutionTime()
	{
		return new Time1(timeOfDay / 3600, timeOfDay % 3600 / 60, timeOfDay % 60);
	}

	public void setExecutionTime(int hours, int minutes, int seconds)
	{
		this.timeOfDay = hours * 3600 + minutes * 60 + seconds;
	}

	public int getSkipFrequency()
	{
		return skipFrequency;
	}

	public void setSkipFrequency(int skipFrequency)
	{
		this.skipFrequency = skipFrequency;
	}

	public int[] getDaysOfWeek()
	{
		return daysOfWeek;
	}

	public void setDaysOfWeek(int[] daysOfWeek)
	{
		this.daysOfWeek = daysOfWeek;
	}

	public int[] getDates()
	{
		return dates;
	}

	public void setDates(int[] dates)
	{
		this.dates = dates;
	}

	/** A new Calendar row holding the source row's values with this configuration's changes. */
	public Row toCalendarRow()
	{
		Row row = new Row("Calendar");
		for (Object column : (List<?>) source.getColumns())
		{
			row.set((String) column, source.get((String) column));
		}
		row.set("REPEAT_FREQUENCY", scheduleType.name().charAt(0) + scheduleType.name().substring(1).toLowerCase(Locale.ROOT));
		row.set("TIME_OF_DAY", Integer.valueOf(timeOfDay));
		row.set("UNIT_OF_TIME", "seconds");
		row.set("SKIP_FREQUENCY", Integer.valueOf(scheduleType == ScheduleType.DAILY ? skipFrequency : -1));
		row.set("DAY_OF_WEEK", Integer.valueOf(scheduleType == ScheduleType.WEEKLY ? daysOfWeek[0] : -1));
		row.set("DATE_OF_MONTH", Integer.valueOf(scheduleType == ScheduleType.MONTHLY ? dates[0] : -1));
		return row;
	}
}
