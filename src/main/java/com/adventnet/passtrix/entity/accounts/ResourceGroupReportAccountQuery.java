/*
 * Builds the select query for exporting the accounts of one resource named in the request.
 * getExportPasswordViewQuery escapes the RESOURCEID parameter with
 * ClientUtil.checkAndEscapeSQLValueString and parses it as a long. It takes a base query from
 * PasswordHandler.getPasswordGroupSelectQuery and filters it to that PTRX_RID. It then groups the
 * query by the same 62 Ptrx_Pwds columns, in the same order, as getXlsGroupPasswordsQuery. A bad
 * parameter or any other exception is logged and yields null instead of a query.
 */
package com.adventnet.passtrix.entity.accounts;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.passtrix.PasswordHandler;
import com.adventnet.passtrix.client.util.ClientUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds one static builder and its logger, with no instance state.
 */
public class ResourceGroupReportAccountQuery
{
	/**
	 * Logger named after this class, written only from the catch block.
	 */
	private static final Logger LOGGER=Logger.getLogger(ResourceGroupReportAccountQuery.class.getName());
	

	/**
	 * Expects the request to carry RESOURCEID as a decimal number. Example: RESOURCEID=42 parses
	 * to 42L and gives a filter of PTRX_RID equal to 42. Grouping then returns one row per
	 * distinct combination of the 62 grouped columns for that resource.
	 */
	public static SelectQuery getExportPasswordViewQuery(HttpServletRequest request)
	{
		// Everything from reading the parameter to attaching the grouping sits in one try. Any
		// failure therefore yields null rather than a partly built query.
		try
		{
			// The raw parameter is escaped first and only then parsed. If the escaped value is not
			// a valid decimal long, parseLong throws NumberFormatException, and the method logs it
			// and returns null.
			Long resourceId=Long.parseLong(ClientUtil.checkAndEscapeSQLValueString(request.getParameter("RESOURCEID")));
			// The group export uses getComputedSelectQuery, but this method starts from
			// getPasswordGroupSelectQuery. The filter and grouping below are set on whatever
			// object that call returns.
			SelectQuery finalQuery=PasswordHandler.getPasswordGroupSelectQuery(request);
			// All filter and grouping columns below are qualified with this one name, 63
			// references in all.
			String derivedTableName="Ptrx_Pwds";
			
			//criteria (comparator 0: EQUAL)
			finalQuery.setCriteria( new Criteria(Column.getColumn(derivedTableName,"PTRX_RID"),resourceId,0));
			
			//groupby
			List<GroupByColumn> groupByList =new ArrayList<GroupByColumn>();
			// The 13 fixed columns come first, in the same order as in the group export query,
			// opening a list of 62 keys.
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
			
			// C1 to C24 go in numeric order. A row is merged with another only if all 24 of these
			// also match.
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
			
			// A1 to A24 follow the C block, each with the same false argument as every other key.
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
			
			// PTRX_NOTES closes the list, as it does in the group export.
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"PTRX_NOTES"),false));
			
			// The grouping is attached after the criteria, and both land on the query object
			// returned next.
			finalQuery.setGroupByClause(new GroupByClause(groupByList));
			// Returned only once both the PTRX_RID filter and the 62-key grouping are in place.
			return finalQuery;
			
		}catch(Exception exception){
			// Logs at SEVERE with the exception, so a parse or build failure can be traced even
			// though the caller only gets null.
			LOGGER.log(Level.SEVERE, "Exception occurred at getExportPasswordViewQuery(): ",exception);
		}
		// Reached only after the catch has run. Callers must treat null as "no query built".
		return null;
	}
	
}
