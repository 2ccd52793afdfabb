/*
 * Builds a two-level query for the current user's favourite or recent passwords, without running
 * it. Both public methods call getQuery with a DISTINCT flag and the name of a per-user table.
 * getQuery reads the user id once and uses it in three places: the access-time join, a constant
 * USERID column and the filter on the per-user table. The inner query joins resource, account,
 * password and system tables and renames their columns to short aliases. The outer query wraps it
 * as a derived table, selects those aliases again and groups by them, so identical joined rows
 * merge; if building fails, null is returned after logging.
 */
package com.adventnet.passtrix.entity.accounts;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds only static builders, and each call creates new query objects, so a caller may change a
 * returned query without affecting later calls.
 */
public class FavouriteAndRecentPasswordQuery {
	private static final Logger LOGGER = Logger.getLogger(FavouriteAndRecentPasswordQuery.class.getName());

	/**
	 * Builds the favourites query: getQuery marks the inner query DISTINCT, then joins and filters
	 * on Ptrx_FavouritePasswords. Returns null if building fails, so callers need a null check
	 * before executing the result.
	 */
	public static SelectQuery getFavouritePasswordsViewSQLQuery() {
		return getQuery(true, "Ptrx_FavouritePasswords");
	}

	/**
	 * Builds the recent-passwords query from Ptrx_RecentPasswords. Unlike the favourites path, the
	 * inner query is not marked DISTINCT, but the outer GROUP BY still merges rows whose grouped
	 * columns are all equal.
	 */
	public static SelectQuery getRecentPasswordsViewSQLQuery() {
		return getQuery(false, "Ptrx_RecentPasswords");
	}

	/**
	 * setDistinct only toggles DISTINCT on the inner query. tableName must name a table with both
	 * ACCOUNTID and USERID columns, because the query joins on the first and filters on the
	 * second. The method only assembles query objects and executes nothing.
	 */
	private static SelectQuery getQuery(boolean setDistinct,String tableName) {
		// Read once and reused in the access-time join, the constant USERID column and the WHERE
		// filter, so all three refer to the same user within one query.
		final Long userId = PasstrixliteUtil.getUserId();
		try {
			SelectQuery subQuery = new SelectQueryImpl(
					new Table("Ptrx_Resource", "Ptrx_Resource"));

			// Each join condition refers to a table joined earlier, so the order matters:
			// Ptrx_Account must come first because the per-user table, Ptrx_PassBasedAuthen,
			// Ptrx_Password and Ptrx_AccessedTime are all matched on Ptrx_Account columns. This
			// join and the next use join type 2; the later ones use type 1.
			subQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
					new Table("Ptrx_Account", "Ptrx_Account"),
					new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
			// Links the per-user table through Ptrx_Account.ACCOUNTID. The USERID restriction on
			// this table is not in this join condition; setCriteria applies it further down.
			subQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
					new Table(tableName, tableName),
					new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn(tableName, "ACCOUNTID"), 0), 2));

			// Ptrx_PassBasedAuthen and Ptrx_Password are both matched on Ptrx_Account.PASSWDID, so
			// they also depend on the account join above them.
			subQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
					new Table("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"),
					new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_PassBasedAuthen", "PASSWDID"), 0), 1));
			subQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
					new Table("Ptrx_Password", "Ptrx_Password"),
					new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1));
			subQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
					new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),
					new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 1));
			// Ptrx_ResourceSystem is reached through Ptrx_ResourceSystemMembers.OSID, so the
			// members join must stay above this one.
			subQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
					new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),
					new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1));
			// The join condition combines the account match with the current user through and(),
			// so access timestamps of other users are not attached to this user's rows. An account
			// with several matching Ptrx_AccessedTime rows gives one joined row per timestamp, and
			// these stay separate after grouping because PTRX_TIME is a grouped column.
			subQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
					new Table("Ptrx_AccessedTime", "Ptrx_AccessedTime"),
					new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_AccessedTime", "ACCOUNTID"), 0).and(new Criteria(Column.getColumn("Ptrx_AccessedTime", "USERID"), userId, 0)), 1));

			// Only the favourites path asks for DISTINCT here; with it, identical inner rows are
			// removed before the outer grouping sees them.
			if (setDistinct) {
				subQuery.setDistinct(true);
			}

			Column dummyCol = null;
			// A function column that carries the user id as a constant, aliased USERID. It gives
			// the derived table a USERID column, which the outer GROUP BY includes even though the
			// outer select list does not. Because the value is the same on every row, grouping on
			// it never splits a group.
			dummyCol = Column.createFunction("DUMMY_COL", new Object[]{userId});
			dummyCol.setType(-5);
			dummyCol.setColumnAlias("USERID");
			subQuery.addSelectColumn(dummyCol);
			// The aliases set here are the names the outer query looks up through
			// Column.getColumn(name, alias). Renaming one needs the same change in both the outer
			// select list and the group-by list.
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "PTRX_RID"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "PTRX_AID"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "PTRX_RNAME"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "PTRX_RURL"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "PTRX_DESC"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME"));

			/** Empty placeholder column aliased as PTRX_PWD. */
			dummyCol = Column.createFunction("DUMMY_COL", new Object[]{""});
			dummyCol.setType(1);
			dummyCol.setColumnAlias("PTRX_PWD"); 
			subQuery.addSelectColumn(dummyCol);
			/** Constant account type column aliased as PTRX_ATYPE. */
			dummyCol = Column.createFunction("DUMMY_COL", new Object[]{1});
			dummyCol.setType(-5);
			dummyCol.setColumnAlias("PTRX_ATYPE");
			subQuery.addSelectColumn(dummyCol);
			// These two columns come from the last tables joined, so they depend on the
			// ResourceSystemMembers, ResourceSystem and AccessedTime joins staying in place.
			subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "PTRX_OSTYPE"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_AccessedTime", "TIMESTAMP", "PTRX_TIME"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "PTRX_DNSN"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "PTRX_DEPT"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "PTRX_LOTN"));
			// Resource fields map in order to C1 through C24: nine CHAR, four LONG, four DATE,
			// three SCHAR and four FILE columns. So C10 is COLUMN_LONG1, C14 is COLUMN_DATE1 and
			// C21 is COLUMN_FILE1.
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1","C1"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2","C2"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3","C3"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4","C4"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5","C5"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6","C6"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7","C7"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8","C8"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9","C9"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1","C10"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2","C11"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3","C12"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4","C13"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1","C14"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2","C15"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3","C16"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4","C17"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1","C18"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2","C19"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3","C20"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1","C21"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2","C22"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3","C23"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4","C24"));

			// Account fields use the same 24-column layout under A1 through A24, so A10 is
			// Ptrx_Account.COLUMN_LONG1 and A21 is COLUMN_FILE1. Because the two layouts match,
			// the outer query lists both sets the same way.
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR1","A1"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR2","A2"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR3","A3"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR4","A4"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR5","A5"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR6","A6"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR7","A7"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR8","A8"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR9","A9"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG1","A10"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG2","A11"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG3","A12"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG4","A13"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE1","A14"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE2","A15"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE3","A16"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE4","A17"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_SCHAR1","A18"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_SCHAR2","A19"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_SCHAR3","A20"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE1","A21"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE2","A22"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE3","A23"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE4","A24"));

			// Notes come from Ptrx_Password, reached through Ptrx_Account.PASSWDID. This is the
			// last column in both the inner and outer lists.
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Password", "DESCRIPTION", "PTRX_NOTES"));
			// This is the only WHERE condition on the inner query. It keeps only the per-user
			// table rows whose USERID matches the current user; resources and accounts are
			// otherwise limited only through the joins.
			subQuery.setCriteria(new Criteria(Column.getColumn(tableName, "USERID"), userId, 0));

			String name = "PasswordTable";
			// The inner query becomes a derived table under this alias, and every outer column is
			// looked up through it. The outer query adds no joins or criteria of its own.
			SelectQuery finalSelectQuery = new SelectQueryImpl(new DerivedTable(name, subQuery));

			// The outer list holds 61 columns: 12 PTRX_ aliases, C1 to C24, A1 to A24 and
			// PTRX_NOTES. Its order differs from the inner list; for example, PTRX_RURL moves from
			// fourth to twelfth, after PTRX_OSTYPE. Anything that reads results by position must
			// follow this order.
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "PTRX_RID"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "PTRX_AID"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "PTRX_RNAME"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "PTRX_DESC"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "PTRX_LNAME"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "PTRX_ATYPE"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "PTRX_TIME"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "PTRX_DNSN"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "PTRX_DEPT"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "PTRX_LOTN"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "PTRX_OSTYPE"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "PTRX_RURL"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "C1"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "C2"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "C3"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "C4"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "C5"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "C6"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "C7"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "C8"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "C9"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "C10"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "C11"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "C12"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "C13"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "C14"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "C15"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "C16"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "C17"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "C18"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "C19"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "C20"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "C21"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "C22"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "C23"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "C24"));
			
			// The account aliases follow the resource aliases here, in the same order they take in
			// the group-by list below.
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "A1"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "A2"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "A3"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "A4"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "A5"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "A6"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "A7"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "A8"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "A9"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "A10"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "A11"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "A12"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "A13"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "A14"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "A15"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "A16"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "A17"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "A18"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "A19"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "A20"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "A21"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "A22"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "A23"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "A24"));
			finalSelectQuery.addSelectColumn(Column.getColumn(name, "PTRX_NOTES"));

			/** Group by every column of the derived table. */
			List<GroupByColumn> groupByColumns = new ArrayList<GroupByColumn>();
			// groupCol is a scratch variable: each GroupByColumn is added to the list before the
			// next assignment replaces it, and every entry passes false as its second argument.
			GroupByColumn groupCol = null;
			// The group-by list has 62 entries: USERID plus all 61 selected columns. Standard SQL
			// requires every selected column without an aggregate to be grouped, and grouping on
			// all of them works like DISTINCT. If an account matched two
			// Ptrx_ResourceSystemMembers rows with the same OSID, the two identical joined rows
			// become one. Two different OPERATINGSYSTEM values keep two rows, because PTRX_OSTYPE
			// differs between them.
			groupCol = new GroupByColumn(Column.getColumn(name, "USERID"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "PTRX_RID"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "PTRX_AID"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "PTRX_RNAME"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "PTRX_DESC"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "PTRX_LNAME"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "PTRX_ATYPE"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "PTRX_TIME"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "PTRX_DNSN"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "PTRX_DEPT"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "PTRX_LOTN"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "PTRX_OSTYPE"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "PTRX_RURL"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "C1"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "C2"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "C3"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "C4"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "C5"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "C6"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "C7"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "C8"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "C9"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "C10"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "C11"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "C12"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "C13"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "C14"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "C15"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "C16"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "C17"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "C18"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "C19"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "C20"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "C21"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "C22"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "C23"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "C24"), false);
			groupByColumns.add(groupCol);
			
			groupCol = new GroupByColumn(Column.getColumn(name, "A1"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "A2"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "A3"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "A4"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "A5"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "A6"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "A7"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "A8"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "A9"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "A10"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "A11"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "A12"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "A13"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "A14"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "A15"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "A16"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "A17"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "A18"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "A19"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "A20"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "A21"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "A22"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "A23"), false);
			groupByColumns.add(groupCol);
			groupCol = new GroupByColumn(Column.getColumn(name, "A24"), false);
			groupByColumns.add(groupCol);
			
			groupCol = new GroupByColumn(Column.getColumn(name, "PTRX_NOTES"), false);
			groupByColumns.add(groupCol);

			// The list order becomes the order of the GROUP BY clause. The query is returned only
			// after this step, so callers always get the grouping together with the select list.
			finalSelectQuery.setGroupByClause(new GroupByClause(groupByColumns));
			return finalSelectQuery;
		} catch (final Exception exception) {
			LOGGER.log(Level.SEVERE,
					"Exception occurred at getFavouritePasswordsViewSQLQuery(): ", exception.getMessage());
		}
		// Reached only when the try block threw. Callers of either public method then receive null
		// instead of a query.
		return null;
	}
}
