/*
 * Builds a database SelectQuery over the Ptrx_Pwds table that returns the rows of one user's
 * computed password view for a single resource. It starts from the query that
 * PasswordHandler.getComputedSelectQuery returns for the user and sets a GROUP BY over 63
 * Ptrx_Pwds columns. It then narrows the criteria by resource id and account id, keeping the
 * criteria the query came with. Nothing is executed here: the caller runs the returned query, or
 * gets null if building it threw.
 */
package com.adventnet.passtrix.entity.accounts;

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

public class SuperUserPasswordsSharedQuery {

	private static final Logger LOGGER = Logger.getLogger(SuperUserPasswordsSharedQuery.class.getName());

	/**
	 * resourceId is only compared with PTRX_RID, and userId is only passed to
	 * getComputedSelectQuery, always with the flag false. The method keeps no state of its own
	 * between calls.
	 */
	public static SelectQuery getSuperPasswordSharedViewQuery(Long resourceId, Long userId) {
		try {

			// This is fetched before anything else because the criteria step further down reads
			// the query's existing criteria and ANDs them with the new ones.
			SelectQuery passwordViewQuery = PasswordHandler.getComputedSelectQuery(userId, false);
			// Every grouping column and both criteria use this table name, so the computed query
			// must reference Ptrx_Pwds under exactly this name for those columns to resolve.
			String tableName = "Ptrx_Pwds";
			// This raw list collects GroupByColumn entries in the order they are added, and every
			// one of them gets the same false argument.
			List list =new ArrayList();
			// Grouping on all 63 columns merges two rows only when they agree on every listed
			// column. For example, two rows for resource 42 that differ only in PTRX_NOTES stay
			// separate, while rows equal in all 63 collapse into one.
			list.add(new GroupByColumn(Column.getColumn(tableName, "PTRX_RID"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "PTRX_AID"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "PTRX_RNAME"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "PTRX_DESC"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "DOMAINNAME"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "PTRX_LNAME"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "PTRX_PWD"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "PTRX_ATYPE"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "PTRX_TIME"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "PTRX_DNSN"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "PTRX_DEPT"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "PTRX_LOTN"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "PTRX_RURL"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "PTRX_OSTYPE"),false));
			// C1 to C24, and A1 to A24 below, are each grouped one by one. Under standard SQL, a
			// column that is selected but neither listed here nor aggregated would make the
			// grouped query invalid.
			list.add(new GroupByColumn(Column.getColumn(tableName, "C1"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "C2"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "C3"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "C4"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "C5"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "C6"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "C7"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "C8"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "C9"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "C10"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "C11"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "C12"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "C13"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "C14"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "C15"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "C16"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "C17"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "C18"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "C19"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "C20"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "C21"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "C22"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "C23"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "C24"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "A1"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "A2"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "A3"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "A4"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "A5"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "A6"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "A7"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "A8"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "A9"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "A10"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "A11"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "A12"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "A13"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "A14"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "A15"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "A16"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "A17"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "A18"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "A19"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "A20"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "A21"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "A22"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "A23"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "A24"),false));
			list.add(new GroupByColumn(Column.getColumn(tableName, "PTRX_NOTES"),false));
			// The clause is set only after all 63 columns are in the list.
			passwordViewQuery.setGroupByClause(new GroupByClause(list));

			// 0 and 1 are query comparator codes; the computed query's own criteria are kept
			passwordViewQuery.setCriteria(new Criteria(Column.getColumn(tableName, "PTRX_RID"), resourceId, 0).and(new Criteria(Column.getColumn(tableName, "PTRX_AID"), null, 1)).and(passwordViewQuery.getCriteria()));

			// The returned query ANDs three conditions: PTRX_RID against resourceId under code 0,
			// PTRX_AID against null under code 1, and the computed query's original criteria. For
			// example, resourceId 42 gives (PTRX_RID, 42, 0) AND (PTRX_AID, null, 1) AND original.
			// The original criteria survive because getCriteria runs as an argument before
			// setCriteria replaces them.
			return passwordViewQuery;
		} catch (Exception ex) {
			// Any exception thrown while building the query, including one from
			// getComputedSelectQuery, lands here and is logged at SEVERE, with the exception's
			// message passed as the log parameter.
			LOGGER.log(Level.SEVERE, "Exception occurred at getSuperPasswordSharedViewQuery(): ", ex.getMessage());

			// A null return is the only sign of failure, so callers must check for it before
			// running or changing the query.
			return null;
		}
	}
}
