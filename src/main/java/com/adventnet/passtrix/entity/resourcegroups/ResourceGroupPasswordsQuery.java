/*
 * Builds the password-inventory query for resource groups. It takes the password group query that
 * PasswordHandler builds from the request and adds a grouping over it. A system property decides
 * whether a criteria on PTRX_AID is set first. Every grouping column is qualified with the name
 * Ptrx_Pwds, so the query PasswordHandler returns must expose a table under that name with these
 * columns. Any failure is logged and returned as null rather than thrown.
 */
package com.adventnet.passtrix.entity.resourcegroups;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.passtrix.PasswordHandler;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds only a static factory and a logger, and keeps no per-call state.
 */
public class ResourceGroupPasswordsQuery {

	private static final Logger LOGGER = Logger.getLogger(ResourceGroupPasswordsQuery.class.getName());

	/**
	 * Returns the query from PasswordHandler with the criteria and grouping applied, or null when
	 * any step throws, so callers need a null check before running it. The request is used only as
	 * the argument passed to PasswordHandler.
	 */
	public static SelectQuery getResGroupPasswordsSQLQuery(HttpServletRequest request){
		try{
			SelectQuery finalQuery = PasswordHandler.getPasswordGroupSelectQuery(request);
			// Alias that qualifies every column below. It must match the name the base query gives
			// its password table, or none of the criteria or grouping columns will resolve.
			String derivedTableName = "Ptrx_Pwds";

			// The property is read with a default of "false", so an unset property applies the
			// criteria, and only a value other than "false" in any case skips it. Example: unset
			// or "FALSE" sets the criteria, while "true" leaves the base query's criteria
			// untouched.
			if("false".equalsIgnoreCase(PasstrixliteUtil.getSystemProperty("report.pwdinventory.include.emptyresources", "false"))){
				// Compares PTRX_AID with null using comparator code 1. It is installed through
				// setCriteria on the object PasswordHandler returned, so that object is changed in
				// place rather than copied here.
				finalQuery.setCriteria(new Criteria(Column.getColumn(derivedTableName, "PTRX_AID"), null, 1));
			}

			// Groups by 62 columns of Ptrx_Pwds and adds no aggregate here. Rows that are equal in
			// all 62 columns therefore come out as a single row, while rows differing in any one
			// of them, such as PTRX_PWD or PTRX_NOTES, stay separate.
			List<GroupByColumn> groupByList = new ArrayList<GroupByColumn>();
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RID"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_AID"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DESC"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "DOMAINNAME"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_PWD"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RURL"), false));
			// C1 to C24 and, further down, A1 to A24 are all listed, 24 of each, so every numbered
			// column takes part in the grouping whether or not it holds a value.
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
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A1"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A2"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A3"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A4"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A5"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A6"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A7"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A8"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A9"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A10"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A11"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A12"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A13"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A14"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A15"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A16"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A17"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A18"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A19"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A20"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A21"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A22"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A23"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A24"), false));
			// PTRX_NOTES closes the list. The order of the entries sets the order of the GROUP BY
			// clause, but it does not change which rows are merged.
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"), false));

			// The clause is attached only once the whole list is built, so if an earlier step
			// throws, no grouping is set and the method returns null instead.
			finalQuery.setGroupByClause(new GroupByClause(groupByList));

			return finalQuery;
		}
		catch(Exception e){
			// The failure is logged at SEVERE and turned into a null return instead of being
			// rethrown, so the caller sees only the missing query.
			LOGGER.log(Level.SEVERE, "Exception occurred at getResGroupPasswordsSQLQuery(): ", e.getMessage());
			return null;
		}
	}
}
