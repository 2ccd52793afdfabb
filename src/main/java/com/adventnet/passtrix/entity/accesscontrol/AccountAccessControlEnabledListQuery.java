/*
 * Builds, without running it, a two-level query that lists accounts whose access control has
 * STATUS true, together with each account's resource and the resource's operating system. The
 * inner query starts at Ptrx_AccountAccessControl and joins in order through Ptrx_Account,
 * Ptrx_Resource, Ptrx_AccessControl, Ptrx_ResourceSystemMembers and Ptrx_ResourceSystem. It is
 * then wrapped as the derived table AccountAccessControlEnabledList, and an outer query re-selects
 * its eight aliased columns. Callers receive the outer query, or null if building it throws.
 */
package com.adventnet.passtrix.entity.accesscontrol;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AccountAccessControlEnabledListQuery
{
	private static final Logger LOGGER = Logger.getLogger(AccountAccessControlEnabledListQuery.class.getName());
	/**
	 * Takes no input and builds new query objects on every call. Each outer column is read from
	 * the derived table by the alias the inner query gives it.
	 */
	public static SelectQuery getAccountAccessControlEnabledList()
	{
		try
		{
			// Table name and alias are the same, so later column references can qualify columns
			// with the plain table name.
			SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_AccountAccessControl", "Ptrx_AccountAccessControl"));
			
			selectQuery.addJoin(new Join(new Table("Ptrx_AccountAccessControl", "Ptrx_AccountAccessControl"),
					new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_AccountAccessControl", "ACCOUNTID"),
							Column.getColumn("Ptrx_Account", "ACCOUNTID"), 0), 2));

			// This join's condition reads Ptrx_Account.RESOURCEID, so it has to come after the
			// Ptrx_Account join above.
			selectQuery.addJoin(new Join(new Table("Ptrx_AccountAccessControl", "Ptrx_AccountAccessControl"),
					new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"),
							Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));

			selectQuery.addJoin(new Join(new Table("Ptrx_AccountAccessControl", "Ptrx_AccountAccessControl"),
					new Table("Ptrx_AccessControl", "Ptrx_AccessControl"), new Criteria(Column.getColumn("Ptrx_AccountAccessControl", "ACCESSCONTROL_ID"),
							Column.getColumn("Ptrx_AccessControl", "ACCESSCONTROL_ID"), 0), 2));
			
			// The condition uses Ptrx_Resource.RESOURCEID, so this join depends on Ptrx_Resource
			// already being joined.
			selectQuery.addJoin(new Join(new Table("Ptrx_AccountAccessControl", "Ptrx_AccountAccessControl"),
					new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
							Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2));

			// Links the operating system row through the OSID of the member row joined just
			// before, which is why this join comes last.
			selectQuery.addJoin(new Join(new Table("Ptrx_AccountAccessControl", "Ptrx_AccountAccessControl"),
					new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystem", "OSID"),
							Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), 0), 2));

			// These aliases are the column names of the derived table. LOGINNAME is exposed as
			// ACCOUNTNAME, and the outer select below asks for ACCOUNTNAME, so any alias changed
			// here must be changed there too.
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_AccountAccessControl", "ACCOUNTID", "ACCOUNTID"));
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "ACCOUNTNAME"));
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID", "OSID"));
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));

			// Keeps only rows whose joined Ptrx_AccessControl.STATUS equals true. This is the only
			// filter on the whole result.
			selectQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_AccessControl", "STATUS"), true, 0));

			String accountAccessControlEnabledList = "AccountAccessControlEnabledList";
			// The inner query becomes a derived table, and the string above serves both as its
			// name and as the table qualifier for every outer column.
			SelectQuery accountAccessControlEnabledListQuery = new SelectQueryImpl(new DerivedTable(accountAccessControlEnabledList, selectQuery));

			accountAccessControlEnabledListQuery.addSelectColumn(Column.getColumn(accountAccessControlEnabledList, "ACCOUNTID", "ACCOUNTID"));
			accountAccessControlEnabledListQuery.addSelectColumn(Column.getColumn(accountAccessControlEnabledList, "ACCOUNTNAME", "ACCOUNTNAME"));
			accountAccessControlEnabledListQuery.addSelectColumn(Column.getColumn(accountAccessControlEnabledList, "RESOURCEID", "RESOURCEID"));
			accountAccessControlEnabledListQuery.addSelectColumn(Column.getColumn(accountAccessControlEnabledList, "RESOURCENAME", "RESOURCENAME"));
			accountAccessControlEnabledListQuery.addSelectColumn(Column.getColumn(accountAccessControlEnabledList, "RESOURCEDESC", "RESOURCEDESC"));
			accountAccessControlEnabledListQuery.addSelectColumn(Column.getColumn(accountAccessControlEnabledList, "OSID", "OSID"));
			accountAccessControlEnabledListQuery.addSelectColumn(Column.getColumn(accountAccessControlEnabledList, "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
			accountAccessControlEnabledListQuery.addSelectColumn(Column.getColumn(accountAccessControlEnabledList, "ICON", "ICON"));

			return accountAccessControlEnabledListQuery;
		}
		catch(Exception e)
		{
			// Any exception while building is logged at SEVERE level and swallowed. Execution then
			// falls through to return null, so callers must check for null.
			LOGGER.log(Level.SEVERE , "Got exception in getAccountAccessControlEnabledList " , e.getMessage());
		}
		return null;
	}
}
