/*
 * Builds a query listing the individual users, not user groups, attached to enabled access
 * controls on one ACCOUNTID, with the account login name, resource name, user id and login name.
 * The inner query joins Ptrx_AccessControlUsers to Ptrx_AccessControl with STATUS true, AaaLogin,
 * Ptrx_AccountAccessControl, Ptrx_Account and Ptrx_Resource. It is filtered on account and
 * IS_USERGROUP, then wrapped as the derived table AccountAccessControlExcludedUsers for the outer
 * query's five columns. There is no grouping, so each matching user entry gives its own row. Null
 * is returned when building throws.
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

public class AccountAccessControlExcludedUsersQuery
{
	private static final Logger LOGGER = Logger.getLogger(AccountAccessControlExcludedUsersQuery.class.getName());
	public static SelectQuery getQuery(long userId)
	{
		try
		{
			
			Table accessControlUsers =  new Table("Ptrx_AccessControlUsers", "Ptrx_AccessControlUsers");
			SelectQuery subQuery = new SelectQueryImpl(accessControlUsers);
			
			// The STATUS true test is part of the join condition, so entries of access controls
			// without that status drop out at the join.
			subQuery.addJoin(new Join(accessControlUsers, new Table("Ptrx_AccessControl", "Ptrx_AccessControl"), 
						new Criteria(Column.getColumn("Ptrx_AccessControl", "ACCESSCONTROL_ID"), Column.getColumn("Ptrx_AccessControlUsers", "ACCESSCONTROL_ID"), 0)
						.and(new Criteria(Column.getColumn("Ptrx_AccessControl", "STATUS"), true, 0)), 2));
			
			// Resolves each entry's USER_ID to the AaaLogin row whose NAME is returned as
			// USERNAME.
			subQuery.addJoin(new Join(accessControlUsers, new Table("AaaLogin", "AaaLogin"), 
					new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("Ptrx_AccessControlUsers", "USER_ID"), 0), 2));
			
			subQuery.addJoin(new Join(accessControlUsers, new Table("Ptrx_AccountAccessControl", "Ptrx_AccountAccessControl"), 
					new Criteria(Column.getColumn("Ptrx_AccessControlUsers", "ACCESSCONTROL_ID"), Column.getColumn("Ptrx_AccountAccessControl", "ACCESSCONTROL_ID"), 0), 2));
			
			subQuery.addJoin(new Join(accessControlUsers, new Table("Ptrx_Account", "Ptrx_Account"), 
					new Criteria(Column.getColumn("Ptrx_AccountAccessControl", "ACCOUNTID"), Column.getColumn("Ptrx_Account", "ACCOUNTID"), 0), 2));
			
			subQuery.addJoin(new Join(accessControlUsers, new Table("Ptrx_Resource", "Ptrx_Resource"), 
					new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
			
			subQuery.addSelectColumn(Column.getColumn("Ptrx_AccountAccessControl", "ACCOUNTID", "ACCOUNTID"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "ACCOUNTNAME"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RNAME"));
			// This column gets no alias, so it keeps the name USER_ID, and the outer query reads
			// it under that name.
			subQuery.addSelectColumn(Column.getColumn("Ptrx_AccessControlUsers", "USER_ID"));
			subQuery.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "USERNAME"));
			
			// Two conditions must both hold. ACCOUNTID must equal the userId argument, for example
			// 42, and IS_USERGROUP must equal false, which leaves out entries flagged as user
			// groups.
			subQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_AccountAccessControl", "ACCOUNTID"), userId, 0)
					.and(new Criteria(Column.getColumn("Ptrx_AccessControlUsers", "IS_USERGROUP"), false, 0)));
			
			String accountAccessControlExcludedUsers = "AccountAccessControlExcludedUsers";
			// The derived table's name is also the qualifier for every outer column below.
			SelectQuery accountAccessControlQuery = new SelectQueryImpl(new DerivedTable(accountAccessControlExcludedUsers, subQuery));

			accountAccessControlQuery.addSelectColumn(Column.getColumn(accountAccessControlExcludedUsers, "ACCOUNTID", "ACCOUNTID"));
			accountAccessControlQuery.addSelectColumn(Column.getColumn(accountAccessControlExcludedUsers, "ACCOUNTNAME", "ACCOUNTNAME"));
			accountAccessControlQuery.addSelectColumn(Column.getColumn(accountAccessControlExcludedUsers, "RNAME", "RNAME"));
			accountAccessControlQuery.addSelectColumn(Column.getColumn(accountAccessControlExcludedUsers, "USER_ID", "USER_ID"));
			accountAccessControlQuery.addSelectColumn(Column.getColumn(accountAccessControlExcludedUsers, "USERNAME", "USERNAME"));
			return accountAccessControlQuery;
		}
		catch(Exception e)
		{
			// Failures are logged at SEVERE level and swallowed, leaving null as the result.
			LOGGER.log(Level.SEVERE , "Exception occurred at getQuery(): " , e.getMessage());
		}
		return null;
	}
}
