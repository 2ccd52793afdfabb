/*
 * Builds the select query for exporting the passwords of a set of resource groups.
 * getXlsGroupPasswordsQuery takes a base query from PasswordHandler.getComputedSelectQuery and
 * filters it to rows whose PTRX_AID is one of the given ids. It then groups the query by 62
 * columns of Ptrx_Pwds, so rows that agree on all 62 come back as one row. Any exception along the
 * way is logged and gives a null result, so callers must check for null before running the query.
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

import javax.servlet.http.HttpServletRequest;

/**
 * Holds one static builder and its logger. There is no instance state, so nothing carries over
 * from one call to the next.
 */
public class ResourceGroupPasswordsExportQuery
{
	/**
	 * Logger keyed by this class's name. Only the catch block writes to it, to record why a query
	 * could not be built.
	 */
	private static final Logger LOGGER=Logger.getLogger(ResourceGroupPasswordsExportQuery.class.getName());
	
	/**
	 * Returns the filtered, grouped query, or null on failure. A null id list throws inside the
	 * try and so also ends as null. Example: ids [3, 7] become a Long[2] holding {3, 7}, which
	 * gives a PTRX_AID filter over the two values 3 and 7.
	 */
	public static SelectQuery getXlsGroupPasswordsQuery(HttpServletRequest request,List<Long> resourceGroupIdList){
		try{
			// Every column used below, 62 grouping keys plus the one filter column, is qualified
			// with this single table name.
			String derivedTableName="Ptrx_Pwds";
			// Filled in a fixed order: 13 named columns (PTRX_ ones and DOMAINNAME), then C1 to
			// C24, then A1 to A24, then PTRX_NOTES, 62 keys in all. GroupByClause receives them in
			// this order.
			List<GroupByColumn> groupByList =new ArrayList<GroupByColumn>();
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"PTRX_RID"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"PTRX_AID"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"PTRX_RNAME"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"PTRX_DESC"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"DOMAINNAME"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"PTRX_LNAME"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"PTRX_PWD"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"PTRX_ATYPE"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"PTRX_DNSN"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"PTRX_DEPT"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"PTRX_LOTN"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"PTRX_OSTYPE"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"PTRX_RURL"),false));
			
			// C1 to C24 go in numeric order, each with the same false argument. Two rows are
			// merged only if these 24 values match as well.
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C1"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C2"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C3"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C4"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C5"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C6"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C7"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C8"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C9"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C10"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C11"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C12"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C13"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C14"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C15"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C16"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C17"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C18"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C19"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C20"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C21"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C22"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C23"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"C24"),false));
			
			// A1 to A24 follow the C block in the same shape, adding 24 more keys that rows must
			// share to be merged.
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A1"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A2"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A3"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A4"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A5"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A6"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A7"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A8"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A9"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A10"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A11"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A12"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A13"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A14"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A15"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A16"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A17"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A18"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A19"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A20"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A21"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A22"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A23"),false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"A24"),false));
			
			// PTRX_NOTES is the last grouping key, added after the 48 numbered columns.
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"PTRX_NOTES"),false));
			
			// The base query comes from the request only after the grouping list is complete. If
			// this call throws, the list is discarded and the catch returns null.
			SelectQuery finalQuery=PasswordHandler.getComputedSelectQuery(request);
			
			// comparator 8: IN
			finalQuery.setCriteria(new Criteria(Column.getColumn(derivedTableName,"PTRX_AID"),resourceGroupIdList.toArray(new Long[resourceGroupIdList.size()]),8));
			
			// The grouping is attached after the filter. Both go onto the same object returned by
			// PasswordHandler, which is then handed back unchanged otherwise.
			finalQuery.setGroupByClause(new GroupByClause(groupByList));
			
			return finalQuery;
		}catch(Exception exception){
			// Logs at SEVERE with the full exception, so the cause survives even though the caller
			// only sees null.
			LOGGER.log(Level.SEVERE, "Exception occurred at getXlsGroupPasswordsQuery(): ",exception);
		}
		// Reached only when the try block threw, because the success path returns from inside the
		// try.
		return null;

	}
	
}
