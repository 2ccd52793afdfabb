/*
 * Builds a query that lists the resources a user can reach, with one row for each distinct
 * resource. It starts from the query that PasswordHandler.getComputedSelectQuery returns for the
 * user and the isManagedOwned flag. It then keeps only rows whose PTRX_AID is set and groups on
 * the resource columns, so that several accounts under one resource collapse into a single row.
 * Any exception during construction is logged and the method returns null.
 */
package com.adventnet.passtrix.entity.resources;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.passtrix.PasswordHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserAccessibleResourcesQuery {

	private static final Logger LOGGER = Logger.getLogger(UserAccessibleResourcesQuery.class.getName());

	/**
	 * Returns the grouped query, or null when building it fails, so callers must check for null
	 * before running it.
	 */
	public static SelectQuery getUserResourceSharedQuery(Long userId, boolean isManagedOwned) {
		try {
			SelectQuery finalQuery = PasswordHandler.getComputedSelectQuery(userId, true, false, isManagedOwned, null, null);
			
			// Every column below is qualified with this name, so it has to match the table name or
			// alias that the computed query uses for its rows; if it doesn't, the columns cannot
			// be resolved.
			String derivedTableName = "Ptrx_Pwds";
			// not-equal to null: only rows with an account id
			Criteria joinCondition = new Criteria(Column.getColumn(derivedTableName, "PTRX_AID"), null, 1);
			finalQuery.setCriteria(joinCondition);
			
			// The grouping covers ten named resource columns plus C1 to C24, 34 columns in all. In
			// SQL every non-aggregated selected column must appear in GROUP BY, so a column added
			// to the computed query's select list generally needs a matching entry here. Example:
			// a resource with three accounts yields three rows that share all these values, and
			// they become one row.
			List<GroupByColumn> groupByList = new ArrayList<GroupByColumn>();
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RID"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DESC"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "DOMAINNAME"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RURL"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C1"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C2"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C3"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C4"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C5"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C6"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C7"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C8"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C9"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C10"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C11"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C12"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C13"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C14"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C15"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C16"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C17"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C18"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C19"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C20"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C21"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C22"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C23"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C24"), false));
			
			// The PTRX_AID test is a WHERE condition, so rows without an account id are removed
			// before grouping. A resource whose only rows lack one produces no group at all.
			GroupByClause gByClause = new GroupByClause(groupByList);
			finalQuery.setGroupByClause(gByClause);
			
			return finalQuery;
		}
		catch (Exception e) {
			// Only the exception message is passed to the logger, not the exception itself, so no
			// stack trace is recorded.
			LOGGER.log(Level.SEVERE, "Exception occurred at getUserResourceSharedQuery(): ", e.getMessage());
			return null;
		}
	}

}
