// Stand-in for the maker's server framework: one row of a query result, by column label or 1-based index.
package com.zoho.mickey.ds;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Record
{
	private final Map<String, Object> values;
	private final List<Object> byIndex;

	Record(Map<String, Object> values)
	{
		this.values = values;
		this.byIndex = new ArrayList<>(values.values());
	}

	/** The value of the column with that label; labels match regardless of case. */
	public Object getObject(String column)
	{
		if (values.containsKey(column))
		{
			return values.get(column);
		}
		for (Map.Entry<String, Object> entry : values.entrySet())
		{
			if (entry.getKey().equalsIgnoreCase(column))
			{
				return entry.getValue();
			}
		}
		throw new IllegalArgumentException("No column " + column + " in " + values.keySet());
	}

	public Object getObject(int index)
	{
		return byIndex.get(index - 1);
	}

	public Long getLong(String column)
	{
		return toLong(getObject(column));
	}

	public Long getLong(int index)
	{
		return toLong(getObject(index));
	}

	public String getString(String column)
	{
		Object value = getObject(column);
		return value == null ? null : value.toString();
	}

	public String getString(int index)
	{
		Object value = getObject(index);
		return value == null ? null : value.toString();
	}

	public Boolean getBoolean(String column)
	{
		Object value = getObject(column);
		if (value == null || value instanceof Boolean)
		{
			return (Boolean) value;
		}
		if (value instanceof Number)
		{
			return ((Number) value).intValue() != 0;
		}
		return Boolean.valueOf(value.toString());
	}

	public Integer getInt(String column)
	{
		Object value = getObject(column);
		return value == null ? null : value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString());
	}

	public Timestamp getTimestamp(String column)
	{
		Object value = getObject(column);
		return value == null || value instanceof Timestamp ? (Timestamp) value : new Timestamp(((java.util.Date) value).getTime());
	}

	public long getAsLong(String column)
	{
		Long value = getLong(column);
		return value == null ? 0L : value;
	}

	public int getAsInt(String column)
	{
		Object value = getObject(column);
		return value == null ? 0 : value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
	}

	private static Long toLong(Object value)
	{
		if (value == null || value instanceof Long)
		{
			return (Long) value;
		}
		if (value instanceof Number)
		{
			return ((Number) value).longValue();
		}
		return Long.valueOf(value.toString());
	}
}
