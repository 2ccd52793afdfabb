package com.adventnet.passtrix.oldquery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

/*
 * Static factory methods that build select queries over the resource, account, password,
 * system, owner and group-membership tables for a given user and resource group(s).
 */
public class PMPConstantsQuery {

	/**
	 * Builds the query for a single resource group. It returns one row per account of each
	 * resource whose membership row has this group id. userId is not used to filter rows.
	 */
	public static SelectQuery getPgsqlResourceGroupQuery1(long userId, long groupId) {
		Table baseTable = Table.getTable("Ptrx_Resource", "Ptrx_Resource");
		SelectQuery finalQuery = new SelectQueryImpl(baseTable);
		// Joining accounts on RESOURCEID makes the result one row per account rather than one per
		// resource.
		finalQuery.addJoin(new Join(baseTable, Table.getTable("Ptrx_Account", "Ptrx_Account"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
						Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1));
		// The join condition refers to Ptrx_Account, so this join must stay after the account
		// join, even though it names baseTable as its left side.
		finalQuery.addJoin(new Join(baseTable, Table.getTable("Ptrx_Password", "Ptrx_Password"),
				new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"),
						Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1));
		finalQuery.addJoin(new Join(baseTable,
				Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
						Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0),
				2));
		// The join condition refers to Ptrx_ResourceSystemMembers, which is added by the join just
		// above. Moving that join after this one leaves the condition pointing at a table not yet
		// joined.
		finalQuery.addJoin(
				new Join(baseTable, Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),
						new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"),
								Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0),
						2));
		finalQuery.addJoin(new Join(baseTable, Table.getTable("Ptrx_Owner", "Ptrx_Owner"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
						Column.getColumn("Ptrx_Owner", "RESOURCEID"), 0), 2));
		// The GROUPID filter applies to this membership table. A resource listed in several
		// matching memberships yields its account rows once for each of them.
		finalQuery.addJoin(new Join(baseTable,
				Table.getTable("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
						Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), 0),
				2));
		// userId enters the query only as this selected value, so every row carries the caller's
		// id under the alias USERID.
		Column userIdColumn = Column.createFunction("DUMMY_COL", new Object[] { Long.valueOf(userId) });
		// -5 is java.sql.Types.BIGINT, which matches the long passed in above.
		userIdColumn.setType(-5);
		userIdColumn.setColumnAlias("USERID");
		finalQuery.addSelectColumn(userIdColumn);
		// This select list is repeated column for column in getPgsqlResourceGroupQuery2. Any
		// change here must be mirrored there so both queries return the same aliases.
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
		// Resource custom columns are exposed under UDF_ aliases with the same suffix, e.g.
		// COLUMN_DATE3 comes back as UDF_DATE3. DEPARTMENT below is the exception, aliased DEPT.
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
		// These three columns come from the system table reached through the membership join.
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));
		// The login name is aliased PTRX_LNAME, not LOGINNAME.
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME"));
		// Account custom columns use positional aliases: A1 to A9 are CHAR1 to CHAR9, A10 to A13
		// are LONG1 to LONG4, and A14 to A17 are DATE1 to DATE4. For example, COLUMN_LONG1 is A10.
		// Reordering or inserting a column shifts which field every later alias carries.
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR1", "A1"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR2", "A2"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR3", "A3"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR4", "A4"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR5", "A5"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR6", "A6"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR7", "A7"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR8", "A8"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR9", "A9"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG1", "A10"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG2", "A11"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG3", "A12"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG4", "A13"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE1", "A14"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE2", "A15"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE3", "A16"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE4", "A17"));
		// This is the only row filter. It compares the membership group id against the single
		// groupId with comparator 0.
		finalQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"),
				Long.valueOf(groupId), 0));
		return finalQuery;
	}

	/**
	 * Builds the same joins and select list as getPgsqlResourceGroupQuery1, but filters on several
	 * group ids at once. A resource in two of the given groups appears once per group.
	 */
	public static SelectQuery getPgsqlResourceGroupQuery2(long userId, Long[] groupIdArr) {
		Table baseTable = Table.getTable("Ptrx_Resource", "Ptrx_Resource");
		SelectQuery finalQuery = new SelectQueryImpl(baseTable);
		finalQuery.addJoin(new Join(baseTable, Table.getTable("Ptrx_Account", "Ptrx_Account"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
						Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1));
		finalQuery.addJoin(new Join(baseTable, Table.getTable("Ptrx_Password", "Ptrx_Password"),
				new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"),
						Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1));
		finalQuery.addJoin(new Join(baseTable,
				Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
						Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0),
				2));
		finalQuery.addJoin(
				new Join(baseTable, Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),
						new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"),
								Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0),
						2));
		finalQuery.addJoin(new Join(baseTable, Table.getTable("Ptrx_Owner", "Ptrx_Owner"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
						Column.getColumn("Ptrx_Owner", "RESOURCEID"), 0), 2));
		finalQuery.addJoin(new Join(baseTable,
				Table.getTable("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
						Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), 0),
				2));
		Column userIdColumn = Column.createFunction("DUMMY_COL", new Object[] { Long.valueOf(userId) });
		userIdColumn.setType(-5);
		userIdColumn.setColumnAlias("USERID");
		finalQuery.addSelectColumn(userIdColumn);
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR1", "A1"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR2", "A2"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR3", "A3"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR4", "A4"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR5", "A5"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR6", "A6"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR7", "A7"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR8", "A8"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR9", "A9"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG1", "A10"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG2", "A11"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG3", "A12"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG4", "A13"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE1", "A14"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE2", "A15"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE3", "A16"));
		finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE4", "A17"));
		// The whole array is passed as the comparison value with comparator 8, where the
		// single-group method passes one Long with 0. This is the only difference between the two
		// queries.
		finalQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), groupIdArr,
				8));
		return finalQuery;
	}
}
