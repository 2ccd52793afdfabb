/*
 * Builds a query that, for one ACCOUNTID, lists each user group tied to an enabled access control
 * on that account. Each row also carries the account login name, the resource name, and the group
 * members' login names joined into one string. The inner query starts at Ptrx_AccessControlGroups
 * and joins to enabled Ptrx_AccessControl, then Ptrx_UserGroup, its members and AaaLogin, then
 * Ptrx_AccountAccessControl, Ptrx_Account and Ptrx_Resource. It aggregates with string_agg over
 * four grouping columns. It is wrapped as the derived table ACCESSCONTROLGROUPS, whose five
 * columns the outer query re-selects. Null is returned if building fails.
 */
package com.adventnet.passtrix.entity.accesscontrol;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccountAccessControlExcludedGroupsQuery 
{
	private static final Logger LOGGER = Logger.getLogger(AccountAccessControlExcludedGroupsQuery.class.getName());
	public static SelectQuery getQuery(long userId)
	{
		try
		{
			Table accessControlGroups =  new Table("Ptrx_AccessControlGroups", "Ptrx_AccessControlGroups");
			SelectQuery subQuery = new SelectQueryImpl(accessControlGroups);
			
			// The STATUS true test sits inside the join condition, not the WHERE clause, so only
			// groups of access controls with that status are matched here.
			subQuery.addJoin(new Join(accessControlGroups, new Table("Ptrx_AccessControl", "Ptrx_AccessControl"), 
					new Criteria(Column.getColumn("Ptrx_AccessControl", "ACCESSCONTROL_ID"), Column.getColumn("Ptrx_AccessControlGroups", "ACCESSCONTROL_ID"), 0)
					.and(new Criteria(Column.getColumn("Ptrx_AccessControl", "STATUS"), true, 0)), 2));
			
			subQuery.addJoin(new Join(accessControlGroups, new Table("Ptrx_UserGroup", "Ptrx_UserGroup"), 
					new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), Column.getColumn("Ptrx_AccessControlGroups", "USERGROUPID"), 0), 2));

			// Unlike the other joins, this one and the AaaLogin join pass 1 as the join type where
			// the rest pass 2. It links the members table by USERGROUPID to the group joined just
			// above.
			subQuery.addJoin(new Join(accessControlGroups, new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), 
					new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), 0), 1));
			
			// Maps each member's USERID to the AaaLogin row whose NAME is aggregated below.
			subQuery.addJoin(new Join(accessControlGroups, new Table("AaaLogin", "AaaLogin"), 
					new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("Ptrx_UserGroupMembers", "USERID"), 0), 1));
			
			// Ties the group rows to account access control through the shared ACCESSCONTROL_ID.
			// Ptrx_Account and then Ptrx_Resource are chained off it in that order.
			subQuery.addJoin(new Join(accessControlGroups, new Table("Ptrx_AccountAccessControl", "Ptrx_AccountAccessControl"), 
					new Criteria(Column.getColumn("Ptrx_AccessControlGroups", "ACCESSCONTROL_ID"), Column.getColumn("Ptrx_AccountAccessControl", "ACCESSCONTROL_ID"), 0), 2));
			
			subQuery.addJoin(new Join(accessControlGroups, new Table("Ptrx_Account", "Ptrx_Account"), 
					new Criteria(Column.getColumn("Ptrx_AccountAccessControl", "ACCOUNTID"), Column.getColumn("Ptrx_Account", "ACCOUNTID"), 0), 2));
			
			subQuery.addJoin(new Join(accessControlGroups, new Table("Ptrx_Resource", "Ptrx_Resource"), 
					new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
			
			subQuery.addSelectColumn(Column.getColumn("Ptrx_AccountAccessControl", "ACCOUNTID", "ACCOUNTID"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "ACCOUNTNAME"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RNAME"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "GROUPNAME", "GROUPNAME"));
			// string_agg joins the members' AaaLogin.NAME values with ", ". For example, a group
			// with logins u1 and u2 yields USERNAME "u1, u2". The alias USERNAME is the name the
			// outer query reads.
			Column groupConcatFunction = Column.createFunction("string_agg", new Object[] { Column.getColumn("AaaLogin", "NAME", "USERNAME"),", " });
			groupConcatFunction.setType(1);
			groupConcatFunction.setColumnAlias("USERNAME");
			subQuery.addSelectColumn(groupConcatFunction);
			
			// The userId argument is compared against Ptrx_AccountAccessControl.ACCOUNTID. For
			// example, getQuery(42) keeps only rows for ACCOUNTID 42.
			subQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_AccountAccessControl", "ACCOUNTID"), userId, 0));

			// These four are exactly the non-aggregated select columns, so each combination of
			// account, resource name and group name forms one group. That group yields one row
			// with its concatenated USERNAME. A new plain select column would also need to be
			// added here.
			List<GroupByColumn> subQueryGroupByColumn = new ArrayList<>();
			subQueryGroupByColumn.add(new GroupByColumn(Column.getColumn("Ptrx_AccountAccessControl", "ACCOUNTID","ACCOUNTID"), false));
			subQueryGroupByColumn.add(new GroupByColumn(Column.getColumn("Ptrx_Account", "LOGINNAME","ACCOUNTNAME"), false));
			subQueryGroupByColumn.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME","RNAME"), false));
			subQueryGroupByColumn.add(new GroupByColumn(Column.getColumn("Ptrx_UserGroup", "GROUPNAME","GROUPNAME"), false));
			subQuery.setGroupByClause(new GroupByClause(subQueryGroupByColumn));
			
			String accountAccessControlExcludedGroups = "ACCESSCONTROLGROUPS";
			// The string is both the derived table's name and the qualifier used by the outer
			// select columns.
			SelectQuery accountAccessControlQuery = new SelectQueryImpl(new DerivedTable(accountAccessControlExcludedGroups, subQuery));

			accountAccessControlQuery.addSelectColumn(Column.getColumn(accountAccessControlExcludedGroups, "ACCOUNTID", "ACCOUNTID"));
			accountAccessControlQuery.addSelectColumn(Column.getColumn(accountAccessControlExcludedGroups, "ACCOUNTNAME", "ACCOUNTNAME"));
			accountAccessControlQuery.addSelectColumn(Column.getColumn(accountAccessControlExcludedGroups, "RNAME", "RNAME"));
			accountAccessControlQuery.addSelectColumn(Column.getColumn(accountAccessControlExcludedGroups, "GROUPNAME", "GROUPNAME"));
			accountAccessControlQuery.addSelectColumn(Column.getColumn(accountAccessControlExcludedGroups, "USERNAME", "USERNAME"));
			return accountAccessControlQuery;
		}
		catch(Exception e)
		{
			// Exceptions are logged at SEVERE level and swallowed, so the method then returns
			// null.
			LOGGER.log(Level.SEVERE , "Exception occurred at getQuery(): ", e.getMessage());
		}
		return null;
	}
}
