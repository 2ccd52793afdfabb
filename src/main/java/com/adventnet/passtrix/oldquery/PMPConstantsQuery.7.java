package com.adventnet.passtrix.oldquery;

import java.sql.Types;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

/**
 * Builds SELECT queries that list resources together with their accounts,
 * systems and user-defined fields, filtered by user group and access criteria.
 */
public class PMPConstantsQuery {

	/**
	 * Lists resources with their account, system and custom fields for the user groups in
	 * groupIDs. Only user-group links whose access type is "complete" pass, and extraCriteria is
	 * AND-ed on top. userID is used only in the USERID select column and filters nothing.
	 */
	public static SelectQuery getPgsqlResourceQuery11(
			long userID, Long[] groupIDs, Criteria extraCriteria) {
		Table resourceTable = Table.getTable("Ptrx_Resource", "Ptrx_Resource");
		SelectQuery query = new SelectQueryImpl(resourceTable);
		Criteria criteria;
		Criteria criteria1;
		Criteria criteria2;
		Join join;
		Table resourceAccountTable;
		Table passwordTable;

		// resource and account table join
		resourceAccountTable = Table.getTable("Ptrx_Account", "Ptrx_Account");
		criteria = new Criteria(Column.getColumn(
						"Ptrx_Resource",
						"RESOURCEID"), Column.getColumn(
						"Ptrx_Account",
						"RESOURCEID"), 0);

		join = new Join(resourceTable, resourceAccountTable, criteria,
				1);
		query.addJoin(join);

		// resource and password table join
		passwordTable = Table.getTable("Ptrx_Password", "Ptrx_Password");
		// This criterion reads Ptrx_Account.PASSWDID, which only the account join above brings
		// into the query, so keep this join after that one.
		criteria = new Criteria(Column.getColumn(
						"Ptrx_Account",
						"PASSWDID"), Column.getColumn(
						"Ptrx_Password",
						"PASSWDID"), 0);

		join = new Join(resourceTable, passwordTable, criteria,
				1);
		query.addJoin(join);
		// System table join
		Table resSysMemTable = Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers");
		criteria1 = new Criteria(Column.getColumn(
						"Ptrx_Resource", "RESOURCEID"),
				Column.getColumn(
						"Ptrx_ResourceSystemMembers",
						"RESOURCEID"), 0);

		// The system-members, system and owner joins use type 2, while the account, password and
		// user-group joins use type 1. Keep each type with its table if the joins are moved.
		join = new Join(resourceTable, resSysMemTable, criteria1,
				2);
		query.addJoin(join);
		Table resSysTabel = Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem");
		// Matches on Ptrx_ResourceSystemMembers.OSID, so this join has to stay after the members
		// join above.
		criteria1 = new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"),
				Column.getColumn("Ptrx_ResourceSystem",
						"OSID"), 0);

		join = new Join(resourceTable, resSysTabel, criteria1,
				2);
		query.addJoin(join);
		
		Table resOwnerTable = Table.getTable("Ptrx_Owner", "Ptrx_Owner");
		criteria1 = new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column
						.getColumn("Ptrx_Owner","RESOURCEID"),
						0);
		join = new Join(resourceTable, resOwnerTable, criteria1, 2);
		query.addJoin(join);

		// resource and Resource_group_ug table join
		Table resGrpUGTable = Table.getTable("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup");
		// Limits the user-group links to the caller's groupIDs. The array is passed through as
		// given, with no check here for null or empty.
		criteria = new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"),
				groupIDs, 8);

		join = new Join(resourceTable, resGrpUGTable, criteria,
				1);
		query.addJoin(join);
		Column column;
		// userID reaches the result only through this function column. BIGINT matches the long
		// parameter, and USERID is the name readers of the row use.
		column = Column.createFunction("DUMMY_COL", new Object[]{userID});
		column.setType(Types.BIGINT);
		column.setColumnAlias("USERID");
		query.addSelectColumn(column);
		
		// columns selection
		column = Column.getColumn("Ptrx_Resource",
				"RESOURCEID", "RESOURCEID");
		query.addSelectColumn(column);
		column = Column.getColumn("Ptrx_Resource",
				"RESOURCENAME", "RESOURCENAME");
		query.addSelectColumn(column);
		column = Column.getColumn("Ptrx_Resource","RESOURCEDESC","RESOURCEDESC");
		query.addSelectColumn(column);
		column = Column.getColumn("Ptrx_Resource",
				"DOMAINNAME", "DOMAINNAME");
		query.addSelectColumn(column);
		column = Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS");
		query.addSelectColumn(column);
		// Resource custom fields keep their suffix under a UDF_ prefix; for example, COLUMN_CHAR3
		// becomes UDF_CHAR3.
		column = Column.getColumn("Ptrx_Resource","COLUMN_LONG1","UDF_LONG1");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_LONG2","UDF_LONG2");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_LONG3","UDF_LONG3");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_LONG4","UDF_LONG4");
		query.addSelectColumn(column);
		
		column = Column.getColumn("Ptrx_Resource","COLUMN_CHAR1" ,"UDF_CHAR1");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_CHAR2" ,"UDF_CHAR2");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_CHAR3" ,"UDF_CHAR3");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_CHAR4" ,"UDF_CHAR4");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_CHAR5" ,"UDF_CHAR5");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_CHAR6" ,"UDF_CHAR6");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_CHAR7" ,"UDF_CHAR7");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_CHAR8" ,"UDF_CHAR8");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_CHAR9" ,"UDF_CHAR9");
		query.addSelectColumn(column);
		
		column = Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1" ,"UDF_SCHAR1");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2" ,"UDF_SCHAR2");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3" ,"UDF_SCHAR3");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource", "COLUMN_DATE1" ,"UDF_DATE1");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource", "COLUMN_DATE2" ,"UDF_DATE2");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource", "COLUMN_DATE3" ,"UDF_DATE3");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource", "COLUMN_DATE4" ,"UDF_DATE4");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource", "COLUMN_FILE1" ,"UDF_FILE1");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource", "COLUMN_FILE2" ,"UDF_FILE2");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource", "COLUMN_FILE3" ,"UDF_FILE3");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource", "COLUMN_FILE4" ,"UDF_FILE4");
		query.addSelectColumn(column);
		
		column = Column.getColumn("Ptrx_Resource", "DEPARTMENT" ,"DEPT");
		query.addSelectColumn(column);
		
		column = Column.getColumn("Ptrx_Resource", "LOCATION" ,"LOCATION");
		query.addSelectColumn(column);
		
		column = Column.getColumn("Ptrx_Resource","RESOURCEURL","RESOURCEURL");
		query.addSelectColumn(column);
		
		column = Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID");
		query.addSelectColumn(column);

		column = Column.getColumn("Ptrx_ResourceSystem","OPERATINGSYSTEM","OPERATINGSYSTEM");
		query.addSelectColumn(column);
		
		column = Column.getColumn("Ptrx_ResourceSystem","ICON","ICON");
		query.addSelectColumn(column);
		// Ptrx_Account has COLUMN_ custom fields with the same names as those on Ptrx_Resource, so
		// distinct aliases keep both sets apart in one row.
		column = Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME");
		query.addSelectColumn(column);
		
		// Account custom fields are numbered in one run: A1 to A9 are COLUMN_CHAR1 to 9, A10 to
		// A13 are COLUMN_LONG1 to 4, and A14 to A17 are COLUMN_DATE1 to 4. For example,
		// COLUMN_LONG2 is A11.
		column = Column.getColumn("Ptrx_Account","COLUMN_CHAR1","A1");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_CHAR2","A2");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_CHAR3","A3");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_CHAR4","A4");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_CHAR5","A5");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_CHAR6","A6");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_CHAR7","A7");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_CHAR8","A8");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_CHAR9","A9");
		query.addSelectColumn(column);
		
		column = Column.getColumn("Ptrx_Account","COLUMN_LONG1","A10");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_LONG2","A11");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_LONG3","A12");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_LONG4","A13");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_DATE1","A14");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_DATE2","A15");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_DATE3","A16");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_DATE4","A17");
		query.addSelectColumn(column);
		// This tests ACCESSTYPE, not a user id. Only user-group links marked "complete" pass.
		Criteria criteriaUserId = new Criteria(Column
				.getColumn("Ptrx_ResGrpUserGroup",
						"ACCESSTYPE"), "complete",
				0);
		criteria2 = criteriaUserId.and(extraCriteria);
		query.setCriteria(criteria2);// complete-access criteria combined with the extra criteria
		
		return query;
	}
	
	/**
	 * Builds the same query as getPgsqlResourceQuery11 plus a join to Ptrx_ResourceGroupMembers.
	 * groupIDs1 limits user-group links in the join condition, and groupIDs2 limits resource-group
	 * membership in the final criteria. userID again appears only in the USERID column.
	 */
	public static SelectQuery getPgsqlResourceQuery0011(long userID, Long[] groupIDs1, Long[] groupIDs2, Criteria extraCriteria) {
		Table resourceTable = Table.getTable("Ptrx_Resource", "Ptrx_Resource");
		SelectQuery query = new SelectQueryImpl(resourceTable);
		Criteria criteria;
		Criteria criteria1;
		Criteria criteria2;
		Join join;
		Table resourceAccountTable;
		Table passwordTable;
		Table resourceGroupMembersTable;

		// resource and account table join
		resourceAccountTable = Table.getTable("Ptrx_Account", "Ptrx_Account");
		criteria = new Criteria(Column.getColumn(
						"Ptrx_Resource",
						"RESOURCEID"), Column.getColumn(
						"Ptrx_Account",
						"RESOURCEID"), 0);

		join = new Join(resourceTable, resourceAccountTable, criteria,
				1);
		query.addJoin(join);

		// resource and password table join
		passwordTable = Table.getTable("Ptrx_Password", "Ptrx_Password");
		// Reads Ptrx_Account.PASSWDID, so keep this join after the account join.
		criteria = new Criteria(Column.getColumn(
						"Ptrx_Account",
						"PASSWDID"), Column.getColumn(
						"Ptrx_Password",
						"PASSWDID"), 0);

		join = new Join(resourceTable, passwordTable, criteria,	1);
		query.addJoin(join);
		
		// Resource group members table join
		resourceGroupMembersTable = Table.getTable("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers");
		// Member rows join on RESOURCEID alone. Their GROUPID is tested against groupIDs2 only in
		// the final criteria below.
		criteria1 = new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
				Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), 0);

		join = new Join(resourceTable, resourceGroupMembersTable, criteria1,2);
		query.addJoin(join);
		
		// System table join
		Table resSysMemTable = Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers");
		criteria1 = new Criteria(Column.getColumn(
						"Ptrx_Resource", "RESOURCEID"),
				Column.getColumn(
						"Ptrx_ResourceSystemMembers",
						"RESOURCEID"), 0);

		join = new Join(resourceTable, resSysMemTable, criteria1,
				2);
		query.addJoin(join);
		Table resSysTabel = Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem");
		// Matches on Ptrx_ResourceSystemMembers.OSID, so keep this join after the members join.
		criteria1 = new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"),
				Column.getColumn("Ptrx_ResourceSystem",
						"OSID"), 0);

		join = new Join(resourceTable, resSysTabel, criteria1,
				2);
		query.addJoin(join);
		
		Table resOwnerTable = Table.getTable("Ptrx_Owner", "Ptrx_Owner");
		criteria1 = new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column
						.getColumn("Ptrx_Owner","RESOURCEID"),
						0);
		join = new Join(resourceTable, resOwnerTable, criteria1, 2);
		query.addJoin(join);

		// resource and Resource_group_ug table join
		Table resGrpUGTable = Table.getTable("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup");
		// groupIDs1 applies to the user-group links here. groupIDs2 is a separate list tested
		// against resource-group membership further down.
		criteria = new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"),
				groupIDs1, 8);
		join = new Join(resourceTable, resGrpUGTable, criteria,	1);
		query.addJoin(join);
		
		Column column;
		// Echoes userID as a BIGINT column aliased USERID. Nothing else in this method uses
		// userID.
		column = Column.createFunction("DUMMY_COL", new Object[]{userID});
		column.setType(Types.BIGINT);
		column.setColumnAlias("USERID");
		query.addSelectColumn(column);
		
		// columns selection
		column = Column.getColumn("Ptrx_Resource",
				"RESOURCEID", "RESOURCEID");
		query.addSelectColumn(column);
		column = Column.getColumn("Ptrx_Resource",
				"RESOURCENAME", "RESOURCENAME");
		query.addSelectColumn(column);
		column = Column.getColumn("Ptrx_Resource","RESOURCEDESC","RESOURCEDESC");
		query.addSelectColumn(column);
		column = Column.getColumn("Ptrx_Resource",
				"DOMAINNAME", "DOMAINNAME");
		query.addSelectColumn(column);
		column = Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS");
		query.addSelectColumn(column);
		column = Column.getColumn("Ptrx_Resource","COLUMN_LONG1","UDF_LONG1");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_LONG2","UDF_LONG2");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_LONG3","UDF_LONG3");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_LONG4","UDF_LONG4");
		query.addSelectColumn(column);
		
		column = Column.getColumn("Ptrx_Resource","COLUMN_CHAR1" ,"UDF_CHAR1");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_CHAR2" ,"UDF_CHAR2");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_CHAR3" ,"UDF_CHAR3");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_CHAR4" ,"UDF_CHAR4");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_CHAR5" ,"UDF_CHAR5");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_CHAR6" ,"UDF_CHAR6");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_CHAR7" ,"UDF_CHAR7");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_CHAR8" ,"UDF_CHAR8");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource","COLUMN_CHAR9" ,"UDF_CHAR9");
		query.addSelectColumn(column);
		
		column = Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1" ,"UDF_SCHAR1");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2" ,"UDF_SCHAR2");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3" ,"UDF_SCHAR3");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource", "COLUMN_DATE1" ,"UDF_DATE1");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource", "COLUMN_DATE2" ,"UDF_DATE2");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource", "COLUMN_DATE3" ,"UDF_DATE3");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource", "COLUMN_DATE4" ,"UDF_DATE4");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource", "COLUMN_FILE1" ,"UDF_FILE1");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource", "COLUMN_FILE2" ,"UDF_FILE2");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource", "COLUMN_FILE3" ,"UDF_FILE3");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Resource", "COLUMN_FILE4" ,"UDF_FILE4");
		query.addSelectColumn(column);
		
		column = Column.getColumn("Ptrx_Resource", "DEPARTMENT" ,"DEPT");
		query.addSelectColumn(column);
		
		column = Column.getColumn("Ptrx_Resource", "LOCATION" ,"LOCATION");
		query.addSelectColumn(column);
		
		column = Column.getColumn("Ptrx_Resource","RESOURCEURL","RESOURCEURL");
		query.addSelectColumn(column);
		
		column = Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID");
		query.addSelectColumn(column);

		column = Column.getColumn("Ptrx_ResourceSystem","OPERATINGSYSTEM","OPERATINGSYSTEM");
		query.addSelectColumn(column);
		
		column = Column.getColumn("Ptrx_ResourceSystem","ICON","ICON");
		query.addSelectColumn(column);
		column = Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME");
		query.addSelectColumn(column);
		
		// Same alias run as the resource fields' counterpart: A1 to A9 are CHAR, A10 to A13 are
		// LONG, and A14 to A17 are DATE.
		column = Column.getColumn("Ptrx_Account","COLUMN_CHAR1","A1");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_CHAR2","A2");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_CHAR3","A3");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_CHAR4","A4");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_CHAR5","A5");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_CHAR6","A6");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_CHAR7","A7");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_CHAR8","A8");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_CHAR9","A9");
		query.addSelectColumn(column);
		
		column = Column.getColumn("Ptrx_Account","COLUMN_LONG1","A10");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_LONG2","A11");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_LONG3","A12");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_LONG4","A13");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_DATE1","A14");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_DATE2","A15");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_DATE3","A16");
		query.addSelectColumn(column);
	
		column = Column.getColumn("Ptrx_Account","COLUMN_DATE4","A17");
		query.addSelectColumn(column);
		
		Criteria criteriaUserId = new Criteria(Column
				.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), "complete",
				0);
		criteria2 = criteriaUserId
				.and(new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), groupIDs2, 8))
				.and(extraCriteria);
		query.setCriteria(criteria2);// complete access, resource group membership and the extra criteria
		
		return query;
	}
}
