/*
 * Takes the query returned by PasswordHandler.getComputedSelectQuery for a user and narrows it to
 * a given list of account ids. It groups on 62 columns qualified by Ptrx_Pwds, so rows that are
 * identical across those columns collapse into one. The query is returned unexecuted, or null if
 * anything throws.
 */
package com.adventnet.passtrix.entity.accesscontrol;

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

public class AllUserAccesedResourceQuery 
{

	private static final Logger LOGGER = Logger.getLogger(AllUserAccesedResourceQuery.class.getName());
	
	/**
	 * Two inputs are used: userId goes only to PasswordHandler.getComputedSelectQuery, and
	 * accountIdList supplies the set of PTRX_AID values kept by the filter.
	 */
	public static SelectQuery getQuery(long userId , List<Long> accountIdList)
	{
		try
		{
			// Every clause added below is applied to this returned query object itself, not to a
			// new query built here.
			SelectQuery query = PasswordHandler.getComputedSelectQuery(userId, false);
			
			// Every grouping and filter column below is qualified with this name.
			String passwords = "Ptrx_Pwds";
			// The list holds 13 named PTRX_ and DOMAINNAME columns, C1 to C24, A1 to A24 and
			// PTRX_NOTES, which is 62 in all. Each is added with false as its second argument.
			List groupbycols = new ArrayList();
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "PTRX_RID"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "PTRX_AID"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "PTRX_RNAME"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "PTRX_DESC"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "DOMAINNAME"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "PTRX_LNAME"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "PTRX_PWD"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "PTRX_ATYPE"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "PTRX_DNSN"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "PTRX_DEPT"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "PTRX_LOTN"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "PTRX_OSTYPE"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "PTRX_RURL"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "C1"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "C2"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "C3"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "C4"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "C5"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "C6"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "C7"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "C8"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "C9"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "C10"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "C11"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "C12"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "C13"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "C14"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "C15"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "C16"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "C17"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "C18"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "C19"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "C20"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "C21"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "C22"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "C23"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "C24"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "A1"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "A2"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "A3"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "A4"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "A5"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "A6"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "A7"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "A8"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "A9"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "A10"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "A11"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "A12"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "A13"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "A14"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "A15"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "A16"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "A17"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "A18"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "A19"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "A20"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "A21"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "A22"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "A23"), false));
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "A24"), false));
			// PTRX_NOTES is the last of the grouping columns. Any column added to the select list
			// without aggregation would also need a GroupByColumn here to keep the grouping
			// consistent.
			groupbycols.add(new GroupByColumn(Column.getColumn(passwords, "PTRX_NOTES"), false));
			// With every listed column grouped, two rows with the same values in all 62 columns
			// produce a single result row.
			query.setGroupByClause( new GroupByClause(groupbycols) );
			// The list is turned into a Long array for the criterion, with 8 as the comparison
			// argument. For example, [5, 9] becomes {5L, 9L}. A null accountIdList makes toArray
			// throw NullPointerException, which the catch below turns into a null result.
			query.setCriteria(new Criteria(Column.getColumn(passwords, "PTRX_AID"), accountIdList.toArray(new Long[0]), 8));
			return query;
		}
		catch(Exception e)
		{
			// The exception is logged at SEVERE level and swallowed, so callers get null rather
			// than an exception.
			LOGGER.log(Level.SEVERE , "Exception occurred at getQuery(): " , e.getMessage());
		}
		return null;
	}
}
