// Stand-in for the maker's server framework: the rows of a select query as records.
package com.zoho.mickey.ds;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Query;

import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/** The result of a query, read whole when the query runs. */
public class Records
{
	private final List<Record> records;

	private Records(List<Record> records)
	{
		this.records = records;
	}

	/** Runs the query; a failure is thrown unchecked. */
	public static Records query(Query query)
	{
		List<Record> rows = new ArrayList<>();
		RelationalAPI api = RelationalAPI.getInstance();
		try (Connection conn = api.getConnection(); DataSet dataSet = api.executeQuery(query, conn))
		{
			ResultSetMetaData meta = null;
			while (dataSet.next())
			{
				if (meta == null)
				{
					meta = dataSet.getResultSetAdapter().getMetaData();
				}
				Map<String, Object> values = new LinkedHashMap<>();
				for (int i = 1; i <= meta.getColumnCount(); i++)
				{
					values.put(meta.getColumnLabel(i), dataSet.getResultSetAdapter().getObject(i));
				}
				rows.add(new Record(values));
			}
		}
		catch (Exception ex)
		{
			throw new IllegalStateException("Query failed: " + ex.getMessage(), ex);
		}
		return new Records(rows);
	}

	public Stream<Record> stream()
	{
		return records.stream();
	}

	public List<Record> toList()
	{
		return records;
	}
}
