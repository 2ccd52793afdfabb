/*
 * Lists resources with their accounts and, where one exists, the operating system of the resource,
 * while leaving out a set of account ids tied to resource groups. Group ids are fetched first,
 * turned into strings and used to look up the account ids. That id list becomes the exclusion set
 * on the outer query. The inner join query is wrapped as a derived table, and the outer query
 * reads its aliased columns. Any exception while building is logged and null is returned, so
 * callers must check for null.
 */
package com.adventnet.passtrix.entity.resourcegroups;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.PasswordHandler;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ResourcesNotInResourceGroupQuery {
	
	private static final Logger LOGGER = Logger.getLogger(ResourcesNotInResourceGroupQuery.class.getName());
	
	public static SelectQuery getResourceNotInResourceGroupSQLQuery() {
		// Each group id is turned into its decimal string before the account lookup.
		ArrayList<Long> grpIds = PasswordHandler.getAllAddedGroupIds(); 
		ArrayList<Long> grpAccIds = PasswordHandler.getResGrpAccIds(grpIds.stream().map(String::valueOf).toArray(String[]::new));
		// placeholder id so the NOT IN criteria is never empty
		if(grpAccIds.isEmpty()) {
			// The 0L is added only when the lookup returns nothing, so a list such as [15, 22]
			// passes through unchanged.
			grpAccIds.add(0L);
		}
		try {
			SelectQuery query = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
			query.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
			        new Table("Ptrx_Account", "Ptrx_Account"),
			        new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0),
			        2)); 
			query.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
			        new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),
			        new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
			                Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"),
			                0),
			        1)); 
			// This join condition reads OSID from Ptrx_ResourceSystemMembers, so it relies on the
			// members join added just before it.
			query.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
			        new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),
			        new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"),
			                Column.getColumn("Ptrx_ResourceSystem", "OSID"),
			                0),
			        1)); 
			// The PTRX_* aliases are the names the outer query selects and filters by, so any
			// rename here must be matched in the outer select and criteria below.
			query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "PTRX_RID"));
			query.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "PTRX_AID"));
			query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "PTRX_RNAME"));
			query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "PTRX_DESC"));
			query.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME"));
			query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "PTRX_OSTYPE"));
			String viewName= "Ptrx_ResourceNotInGroup";
			// Wrapping the query as a derived table lets the outer criteria refer to the aliased
			// column PTRX_AID instead of Ptrx_Account.ACCOUNTID.
			SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(viewName,query));
			finalQuery.addSelectColumn(Column.getColumn(viewName, "PTRX_RID"));
			finalQuery.addSelectColumn(Column.getColumn(viewName, "PTRX_AID"));
			finalQuery.addSelectColumn(Column.getColumn(viewName, "PTRX_RNAME"));
			finalQuery.addSelectColumn(Column.getColumn(viewName, "PTRX_DESC"));
			finalQuery.addSelectColumn(Column.getColumn(viewName, "PTRX_LNAME"));
			finalQuery.addSelectColumn(Column.getColumn(viewName, "PTRX_OSTYPE"));
			// The account id list is copied into a Long array and compared with PTRX_AID using
			// comparison code 9.
			finalQuery.setCriteria(new Criteria(Column.getColumn(viewName, "PTRX_AID"), grpAccIds.toArray(new Long[0]), 9));
			return finalQuery;
		} catch (Exception exception) {
			// Only the exception message is logged, then control falls through to the null return.
			LOGGER.log(Level.SEVERE, "Exception occurred at getResourceNotInResourceGroupSQLQuery(): ", exception.getMessage());
		}

		return null;
}
}
