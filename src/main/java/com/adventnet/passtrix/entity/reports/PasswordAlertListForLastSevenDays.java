/*
 * Builds a query listing Ptrx_TaskAudit entries for password reset and password action tasks whose
 * SCHEDULE_FINISH_TIME falls in a window from seven days ago through the end of today. The rows
 * are exposed through the derived table Ptrx_AlertList as NAME, CREATEDBY and TIMESTAMP.
 */
package com.adventnet.passtrix.entity.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PasswordAlertListForLastSevenDays
{
	private static final Logger LOGGER = Logger.getLogger(PasswordAlertListForLastSevenDays.class.getName());

	public static SelectQuery getAlertListFor7DaysViewSQLQuery ()
	{
		Calendar cal = Calendar.getInstance();
		// The clone lets the start move back seven days while cal stays at now for the end bound.
		// Run on day 100 of the year, the bounds are day 93 at 00:00:00 and day 100 at 23:59:59,
		// eight calendar days inclusive.
		Calendar cal1 = (Calendar) cal.clone();
		cal1.add(Calendar.DAY_OF_YEAR, -7);
		// Both bounds are plain strings in the JVM's default time zone. They are computed before
		// the try block, so any failure here is not caught by it.
		SimpleDateFormat myformat = new SimpleDateFormat("yyyy-MM-dd");
		String startDate = myformat.format(cal1.getTime())+" "+"00:00:00";
		String endDate = myformat.format(cal.getTime())+" "+"23:59:59";
		try
		{
			SelectQuery subQuery = new SelectQueryImpl(new Table("Ptrx_TaskAudit", "Ptrx_TaskAudit"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_TaskAudit", "TASKNAME", "NAME"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_TaskAudit", "CREATEDBY"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_TaskAudit", "SCHEDULE_FINISH_TIME", "TIMESTAMP"));
			// The or() of the two name patterns is built first and passed to and(), so the time
			// window applies to both task names.
			subQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_TaskAudit", "SCHEDULE_FINISH_TIME"),new String[]{startDate , endDate}, 14).and(new Criteria(Column.getColumn("Ptrx_TaskAudit", "TASKNAME"), "Password Reset*", 2).or(new Criteria(Column.getColumn("Ptrx_TaskAudit", "TASKNAME"), "Password Action*", 2))));

			String derivedTableName = "Ptrx_AlertList";
			SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName,subQuery));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName,"NAME","NAME"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName,"CREATEDBY","CREATEDBY"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName,"TIMESTAMP","TIMESTAMP"));
			return finalQuery;
		}
		catch(Exception e)
		{
			// On failure the method logs and returns null, so callers get no query.
			LOGGER.log(Level.SEVERE,"Exception occurred at getAlertListFor7DaysViewSQLQuery(): ", e.getMessage());
			return null;
		}
	}
}
