/*
 * Builds, without running, a query that lists super-admin users. An inner query joins each login
 * to its account, authorized roles, optional contact info, its Ptrx_SuperAdmin row and its AaaUser
 * name fields, keeps rows whose ISSUPERADMIN value is true, and groups them. An outer query wraps
 * that result as the derived table Ptrx_AdminUserList and exposes USERID, USERNAME, EMAILID and
 * FULLNAME. No state is shared, and null is returned when building fails, so callers must check
 * for it.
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

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UsersWithSuperAdminPrivilegeQuery {

	private static final Logger LOGGER = Logger.getLogger(UsersWithSuperAdminPrivilegeQuery.class.getName());

	public UsersWithSuperAdminPrivilegeQuery() {
		super();
	}

	public static SelectQuery getSuperAdminUserListViewSQLQuery() {
		try {
			SelectQuery innerQuery = new SelectQueryImpl(new Table("AaaLogin", "AaaLogin"));
			// Joins are added so that each criterion names only tables already in the query:
			// AaaAuthorizedRole keys on AaaAccount and AaaRole keys on AaaAuthorizedRole, so
			// moving a join ahead of the one it depends on would reference a missing table. Every
			// join passes AaaLogin as its left table, even when its condition uses another table.
			innerQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAccount", "AaaAccount"),
					new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), Column.getColumn("AaaAccount", "LOGIN_ID"), 0), 2));
			innerQuery
					.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), new Criteria(
							Column.getColumn("AaaAccount", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0), 2));
			innerQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaRole", "AaaRole"),
					new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"), 0), 2));
			// The two contact-info joins use join type 1 while the rest use type 2, and EMAILID is
			// read from this pair.
			innerQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaUserContactInfo", "AaaUserContactInfo"),
					new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("AaaUserContactInfo", "USER_ID"), 0), 1));
			innerQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaContactInfo", "AaaContactInfo"),
					new Criteria(Column.getColumn("AaaUserContactInfo", "CONTACTINFO_ID"), Column.getColumn("AaaContactInfo", "CONTACTINFO_ID"),
							0), 1));
			innerQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_SuperAdmin", "Ptrx_SuperAdmin"),
					new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("Ptrx_SuperAdmin", "USERID"), 0), 2));
			innerQuery.addJoin(
					new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaUser", "AaaUser"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"),
							Column.getColumn("AaaUser", "USER_ID"), 0), 2));
			innerQuery.addSelectColumn(Column.getColumn("AaaLogin", "USER_ID", "USERID"));
			innerQuery.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "USERNAME"));
			innerQuery.addSelectColumn(Column.getColumn("AaaContactInfo", "EMAILID", "EMAILID"));
			// COALESCE yields MIDDLE_NAME when it is not null, else FIRST_NAME, and CONCAT_WS
			// joins that with LAST_NAME using a space. Example: MIDDLE_NAME null, FIRST_NAME
			// "Ann", LAST_NAME "Lee" gives "Ann Lee"; MIDDLE_NAME "J" with the same names gives "J
			// Lee".
			Column coalesceColumn = Column.createFunction("COALESCE",
					new Object[] { Column.getColumn("AaaUser", "MIDDLE_NAME"), Column.getColumn("AaaUser", "FIRST_NAME") });
			// -15 is the java.sql.Types code for NCHAR, matching the data type given to the outer
			// function below.
			coalesceColumn.setType(-15);
			Column firstNameColumn = Column.createFunction("CONCAT_WS",
					new Object[] { " ",
							coalesceColumn,
							Column.getColumn("AaaUser", "LAST_NAME") });
			firstNameColumn.setType(-15);
			firstNameColumn.setDataType("NCHAR");
			firstNameColumn.setColumnAlias("FULLNAME");
			innerQuery.addSelectColumn(firstNameColumn);
			innerQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_SuperAdmin", "ISSUPERADMIN"), Boolean.valueOf(true), 0));
			List<GroupByColumn> groupByList = new ArrayList<GroupByColumn>();
			// One login can hold several authorized roles, so the role joins can repeat a user.
			// Grouping on every selected column, including the computed FULLNAME, collapses those
			// repeats into one row per user and email.
			groupByList.add(new GroupByColumn(Column.getColumn("AaaLogin", "USER_ID"), false));
			groupByList.add(new GroupByColumn(Column.getColumn("AaaLogin", "NAME"), false));
			groupByList.add(new GroupByColumn(Column.getColumn("AaaContactInfo", "EMAILID"), false));
			groupByList.add(new GroupByColumn(firstNameColumn, false));
			innerQuery.setGroupByClause(new GroupByClause(groupByList));

			final String derivedtablealias = "Ptrx_AdminUserList";
			// The outer column names must match the inner aliases USERID, USERNAME, EMAILID and
			// FULLNAME, or the derived-table references will not resolve.
			SelectQuery sq = new SelectQueryImpl( new DerivedTable(derivedtablealias,innerQuery));
			sq.addSelectColumn(Column.getColumn(derivedtablealias, "USERID", "USERID"));
			sq.addSelectColumn(Column.getColumn(derivedtablealias, "USERNAME", "USERNAME"));
			sq.addSelectColumn(Column.getColumn(derivedtablealias, "EMAILID", "EMAILID"));
			sq.addSelectColumn(Column.getColumn(derivedtablealias, "FULLNAME", "FULLNAME"));
			return sq;
		} catch (final Exception exception) {
			// Only the exception message is passed as a log parameter, and the method returns null
			// instead of throwing.
			LOGGER.log(Level.SEVERE, "Exception occurred at getSuperAdminUserListViewSQLQuery(): ", exception.getMessage());
			return null;
		}
	}
}
