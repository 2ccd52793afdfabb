/*
 * Builds a query listing login name, email and a composed full name for every user holding the
 * role named "Administrator". An inner query joins login, account, authorized role, role, contact
 * and user tables, filters on the role name and groups the rows. It is wrapped as a derived table
 * that an outer query reads through the inner aliases. Nothing is executed; any failure while
 * building yields null.
 */
package com.adventnet.passtrix.entity.users;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UsersWithAdministratorRoleQuery {
	
	
	private static final Logger LOGGER = Logger.getLogger(UsersWithAdministratorRoleQuery.class.getName());

	/**
	 * Returns the wrapped query or null on any exception, so callers must handle null.
	 */
	public static SelectQuery getAdminUserListViewSQLQuery() {

		try {
			SelectQuery subQuery = new SelectQueryImpl(new Table("AaaLogin", "AaaLogin"));
			subQuery.addJoin(
					new Join(
							new Table("AaaLogin", "AaaLogin"),
							new Table("AaaAccount", "AaaAccount"),
							new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), 
									Column.getColumn("AaaAccount", "LOGIN_ID"),0),2));

			subQuery.addJoin(
					new Join(
							new Table("AaaLogin", "AaaLogin"),
							new Table("AaaAuthorizedRole", "AaaAuthorizedRole"),
							new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), 
									Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"),0),2));

			subQuery.addJoin(
					new Join(
							new Table("AaaLogin", "AaaLogin"),
							new Table("AaaRole", "AaaRole"),
							new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), 
									Column.getColumn("AaaRole", "ROLE_ID"),0),2));

			// The two contact joins pass join type 1 while the account, role and user joins pass
			// 2; the contact-info join tests a column of AaaUserContactInfo, so it must come after
			// this one.
			subQuery.addJoin(
					new Join(
							new Table("AaaLogin", "AaaLogin"),
							new Table("AaaUserContactInfo", "AaaUserContactInfo"),
							new Criteria(Column.getColumn("AaaLogin", "USER_ID"), 
									Column.getColumn("AaaUserContactInfo", "USER_ID"),0),1));

			subQuery.addJoin(
					new Join(
							new Table("AaaLogin", "AaaLogin"),
							new Table("AaaContactInfo", "AaaContactInfo"),
							new Criteria(Column.getColumn("AaaUserContactInfo", "CONTACTINFO_ID"), 
									Column.getColumn("AaaContactInfo", "CONTACTINFO_ID"),0),1));

			subQuery.addJoin(
					new Join(
							new Table("AaaLogin", "AaaLogin"),
							new Table("AaaUser", "AaaUser"),
							new Criteria(Column.getColumn("AaaLogin", "USER_ID"), 
									Column.getColumn("AaaUser", "USER_ID"),0),2));

			subQuery.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "USERNAME"));
			subQuery.addSelectColumn(Column.getColumn("AaaContactInfo", "EMAILID", "EMAILID"));

			// FULLNAME joins COALESCE(MIDDLE_NAME, FIRST_NAME) and LAST_NAME with a space, so a
			// set middle name takes the place of the first name.
			Column coalesceColumn = Column.createFunction("COALESCE", new Object[]{Column.getColumn("AaaUser", "MIDDLE_NAME"), Column.getColumn("AaaUser", "FIRST_NAME")});	
			coalesceColumn.setType(Types.NCHAR);				
			Column nchar = Column.createFunction("CONCAT_WS", new Object[]{" ",coalesceColumn,Column.getColumn("AaaUser", "LAST_NAME")});							
			nchar.setType(Types.NCHAR);			
			nchar.setDataType("NCHAR");
			nchar.setColumnAlias("FULLNAME");
			subQuery.addSelectColumn(nchar);

			// The role is matched on its stored name "Administrator" exactly, with no language
			// mapping involved.
			subQuery.setCriteria(new Criteria(Column.getColumn("AaaRole", "NAME"), "Administrator", 0));

			// Rows are grouped by login name, email and the FULLNAME expression itself, so
			// duplicate join rows collapse into one, while a user with two distinct email values
			// still yields two rows.
			List<GroupByColumn> groupByColumns = new ArrayList<GroupByColumn>();
			groupByColumns.add(new GroupByColumn(Column.getColumn("AaaLogin", "NAME"),false));
			groupByColumns.add(new GroupByColumn(Column.getColumn("AaaContactInfo", "EMAILID"),false));
			groupByColumns.add(new GroupByColumn(nchar,false));

			subQuery.setGroupByClause(new GroupByClause(groupByColumns));

			String derivedTableName = "Ptrx_AdminUserList";
			// The outer query selects USERNAME, EMAILID and FULLNAME by the aliases given in the
			// inner query, so those aliases must match.
			SelectQuery mainQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery));
			mainQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERNAME", "USERNAME"));
			mainQuery.addSelectColumn(Column.getColumn(derivedTableName, "EMAILID", "EMAILID"));
			mainQuery.addSelectColumn(Column.getColumn(derivedTableName, "FULLNAME", "FULLNAME"));

			return mainQuery;
		} catch (Exception e) {
			// The failure is logged and null is returned instead of rethrowing.
			LOGGER.log(Level.SEVERE, "Exception occurred at getAdminUserListViewSQLQuery(): ", e.getMessage());
			return null;
		}
	}

}
