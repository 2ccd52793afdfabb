/*
 * Builds, without running it, a query that lists accounts with their resource's id and name and
 * the resource's operating system. A subquery joins resources to accounts and to the system
 * tables, then aliases five columns. An outer query selects those five columns from the subquery
 * as a derived table and appends two placeholder columns, Status and ViolRequirement. Any
 * exception is logged and the method returns null.
 */
package com.adventnet.passtrix.entity.accounts;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.sql.Types;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccountListForPCIQuery 
{
	private static final Logger LOGGER = Logger.getLogger(AccountListForPCIQuery.class.getName());
	
	public static SelectQuery getAccountListForPCIViewSQLQuery()
	{
		
		try
		{
			// Sub queries creation
			SelectQuery subQueryObj = new SelectQueryImpl(new Table("Ptrx_Resource","Ptrx_Resource"));

			// Each join here uses type code 2. This condition matches accounts to their resource
			// by RESOURCEID.
			subQueryObj.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"), new Table("Ptrx_Account","Ptrx_Account"), 
					new Criteria(Column.getColumn("Ptrx_Account","RESOURCEID"), Column.getColumn("Ptrx_Resource","RESOURCEID"), 0), 2));
			subQueryObj.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"), new Table("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers"), 
					new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"), 0), 2));
			// The condition compares the members table's OSID with the system table's OSID, so it
			// depends on Ptrx_ResourceSystemMembers being joined in the previous step; keep these
			// two joins in this order.
			subQueryObj.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"), new Table("Ptrx_ResourceSystem","Ptrx_ResourceSystem"), 
					new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"), Column.getColumn("Ptrx_ResourceSystem","OSID"), 0), 2));

			subQueryObj.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEID",                  "RID"  ));
			subQueryObj.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID",                    "ACCID"));
			subQueryObj.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME",                    "ANAME"));
			subQueryObj.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCENAME",                 "RNAME"));
			subQueryObj.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM",       "RTYPE" ));

			// The outer select reads columns by the aliases set above (RID, ACCID, ANAME, RNAME,
			// RTYPE), so renaming an alias there needs the same change here.
			String derivedTableName = "Ptrx_AccountList";
			SelectQuery selectQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQueryObj));
			
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName,"RID",      "RID"));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName,"ACCID",    "ACCID"));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName,"ANAME",    "ANAME"));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName,"RNAME",    "RNAME"));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName,"RTYPE",    "RTYPE"));

			// Status comes from a DUMMY_COL function with an empty-string argument rather than
			// from any table, and is typed NCHAR. ViolRequirement below is built the same way.
			Column statusCol = Column.createFunction("DUMMY_COL", new Object[]{""});
			statusCol.setType(Types.NCHAR);
			statusCol.setDataType("NCHAR");
			statusCol.setColumnAlias("Status");
			selectQuery.addSelectColumn(statusCol);
			
			Column violRequirementCol = Column.createFunction("DUMMY_COL", new Object[]{""});
			violRequirementCol.setType(Types.NCHAR);
			violRequirementCol.setDataType("NCHAR");
			violRequirementCol.setColumnAlias("ViolRequirement");
			selectQuery.addSelectColumn(violRequirementCol);
			
			return selectQuery;
		}
		catch(Exception exception)
		{
			// Only the exception's message is passed to the logger; the caller gets null and must
			// check for it.
			LOGGER.log(Level.SEVERE, "Exception occurred at getAccountListForPCIViewSQLQuery(): ", exception.getMessage());
		}
		return null;
	}
}
