package com.adventnet.passtrix.oldquery;

import java.sql.Types;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UnionQueryImpl;

/**
 * Builds the resource list query for one user as a union of five permission paths, wrapped in a
 * derived table named ResTable.
 */
public class SPMPConstantsQuery {

	/**
	 * Returns only resources whose ISDISABLED is true, reached through ownership, direct sharing,
	 * a user group, a resource group, or a resource group shared with a user group. Only the
	 * ownership branch uses resCri and operation. The other four branches ignore both. Because
	 * userID is a primitive long, every branch always has a user to filter on. Every branch must
	 * select the same columns, in the same order and with matching types, so the union lines up.
	 */
	public static SelectQuery getPgsqlResTabDisabledQuery(long userID, Criteria resCri, String operation){

		// Resources(Direct) to Which User has full permission
		SelectQuery resource1 = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
		// All joins name Ptrx_Resource as their left table, but each ON condition may only use
		// tables joined before it. So Account must come before Password, and ResourceSystemMembers
		// before ResourceSystem. Reordering these addJoin calls breaks the generated SQL.
		resource1.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 
				1));
		// The ON condition reads Ptrx_Account.PASSWDID, which is available only because the
		// Account join was added on the line above.
		resource1.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Password", "Ptrx_Password"),
				new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 
				1));
		// The join type chosen for each table decides which resources survive when that table has
		// no matching row. The union depends on all five branches making the same choice for the
		// same tables.
		resource1.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 
				2));
		resource1.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),
				new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 
				2));
		resource1.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Owner", "Ptrx_Owner"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Owner", "RESOURCEID"), 0), 
				2));
		// Selects the requested userID as a constant column, so every row carries the user it was
		// computed for. Ownership rows would otherwise have no user column that matches the other
		// branches.
		Column uid = Column.createFunction("DUMMY_COL", new Object[]{userID});
		// The constant is given an explicit BIGINT type so this column has the same type in all
		// five branches. A union needs matching column types.
		uid.setType(Types.BIGINT);
		// The alias must stay USERID in every branch, because finalQuery selects ResTable.USERID
		// by that name.
		uid.setColumnAlias("USERID");
		resource1.addSelectColumn(uid);
		// The select list from here to ICON is repeated exactly in resource2 through resource5 and
		// again in finalQuery. Adding, removing or reordering a column in one place means doing
		// the same in all six.
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "ISDISABLED", "ISDISABLED"));
		// The physical COLUMN_* names are exposed under UDF_* aliases, and finalQuery reads only
		// the aliases.
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
		// DEPARTMENT is exposed as DEPT, so finalQuery must ask for DEPT, not DEPARTMENT.
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
		// OSID and the OS details come from Ptrx_ResourceSystem rather than the members table. So
		// they depend on both system joins above.
		resource1.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
		resource1.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));
		// operation is matched against the exact strings " AND " and " OR ", including the
		// surrounding spaces. "AND" without spaces, or a different case, matches neither branch.
		if(" AND ".equals(operation)){
			// In AND mode a row must be owned by userID, satisfy resCri, and be disabled.
			resource1.setCriteria(
					new Criteria(Column.getColumn("Ptrx_Owner", "USERID"), userID, 0)
					.and(resCri)
					.and(new Criteria(Column.getColumn("Ptrx_Resource", "ISDISABLED"), true, 0))
					);//Resource Filter Criteria
		}else if(" OR ".equals(operation)){
			// In OR mode, resCri is combined with the ownership test via or() before the disabled
			// test is appended with and(). The grouping that results is the one these chained
			// calls produce.
			resource1.setCriteria(
					new Criteria(Column.getColumn("Ptrx_Owner", "USERID"), userID, 0)
					.or(resCri)
					.and(new Criteria(Column.getColumn("Ptrx_Resource", "ISDISABLED"), true, 0))
					);//Resource Filter Criteria
		}


		//Resources which presented to user Directly by other user  with shared User ID

		SelectQuery resource2 = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
		// Same join chain and ordering rule as resource1. Only the last table differs:
		// Ptrx_ResourceUser replaces Ptrx_Owner.
		resource2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 
				1));
		resource2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Password", "Ptrx_Password"),
				new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 
				1));
		resource2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 
				2));
		resource2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),
				new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0),
				2));
		// The final criteria read ACCESSTYPE and SHAREDUSERID from this table, so it must stay
		// joined.
		resource2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceUser", "Ptrx_ResourceUser"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceUser", "RESOURCEID"), 0), 
				2));
		Column uid1 = Column.createFunction("DUMMY_COL", new Object[]{userID});
		uid1.setType(Types.BIGINT);
		uid1.setColumnAlias("USERID");
		resource2.addSelectColumn(uid1);//Dummy Select Column to add the user id for which Account is presented
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "ISDISABLED", "ISDISABLED"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
		resource2.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));
		// This is the only branch that accepts both "complete" and "group" access. The OR pair is
		// built first and then ANDed with the user match, so either access type qualifies. The
		// other branches accept "complete" only.
		resource2.setCriteria(
				new Criteria(Column.getColumn("Ptrx_ResourceUser", "SHAREDUSERID"), userID, 0)
				.and(new Criteria(Column.getColumn("Ptrx_ResourceUser", "ACCESSTYPE"), "complete",0)
						.or(new Criteria(Column.getColumn("Ptrx_ResourceUser", "ACCESSTYPE"), "group",0)))
						.and(new Criteria(Column.getColumn("Ptrx_Resource", "ISDISABLED"), true, 0))
						);//Resource Filter Criteria

		//Resources presented via User Group with User ID

		SelectQuery resource3 = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"));
		// The chain runs UserGroupMembers, UserGroup, ResUserGroup, Resource. Each ON condition
		// uses the table joined just before it, so these four joins must keep this order.
		resource3.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_UserGroup", "Ptrx_UserGroup"),
				new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), 0)
				, 2));
		// The condition uses Ptrx_UserGroup.USERGROUPID, not the members table, so the UserGroup
		// join above is required here.
		resource3.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResUserGroup", "Ptrx_ResUserGroup"),
				new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), Column.getColumn("Ptrx_ResUserGroup", "USERGROUPID"), 0)
				, 2));
		// The resource is reached only through Ptrx_ResUserGroup.RESOURCEID. A group with no
		// linked resources contributes no rows.
		resource3.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_Resource", "Ptrx_Resource"),
				new Criteria(Column.getColumn("Ptrx_ResUserGroup", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0)
				, 2));
		// Account, Password and the system tables attach to Ptrx_Resource. So they must come after
		// the resource join above.
		resource3.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_Account", "Ptrx_Account"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 
				1));
		resource3.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_Password", "Ptrx_Password"),
				new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 
				1));
		resource3.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 
				1));
		resource3.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),
				new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 
				1));
		// Constant USERID column, typed BIGINT to match the first branch's column for the union.
		Column uid3 = Column.createFunction("DUMMY_COL", new Object[]{userID});
		uid3.setType(Types.BIGINT);
		uid3.setColumnAlias("USERID");
		resource3.addSelectColumn(uid3);//Dummy Select Column to add the user id for which Account is presented
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "ISDISABLED", "ISDISABLED"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
		resource3.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));
		// Matches on group membership of userID. The access type is read from the
		// resource-to-group link, and only "complete" is accepted.
		resource3.setCriteria(
				new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERID"), userID, 0)
				.and(new Criteria(Column.getColumn("Ptrx_ResUserGroup", "ACCESSTYPE"), "complete",0))
				.and(new Criteria(Column.getColumn("Ptrx_Resource", "ISDISABLED"), true, 0))
				);//Resource Filter Criteria

		// Resources under a group  to Which User has full permission

		SelectQuery resource4 = new SelectQueryImpl(new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"));
		// Ptrx_ResGrpUser ties a resource group to a shared user. Its SHAREDUSERID and ACCESSTYPE
		// drive the criteria below.
		resource4.addJoin(new Join(new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"),
				new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), 0), 
				2));
		// Resources are reached through group membership, so a resource appears once for each
		// qualifying group it belongs to.
		resource4.addJoin(new Join(new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Table("Ptrx_Resource", "Ptrx_Resource"),
				new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0),
				2));
		resource4.addJoin(new Join(new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Table("Ptrx_Account", "Ptrx_Account"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0),
				1));
		resource4.addJoin(new Join(new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Table("Ptrx_Password", "Ptrx_Password"),
				new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0),
				1));
		resource4.addJoin(new Join(new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0),
				1));
		resource4.addJoin(new Join(new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),
				new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0),
				1));
		// Constant USERID column, typed BIGINT to line up with the other branches in the union.
		Column uid4 = Column.createFunction("DUMMY_COL", new Object[]{userID});
		uid4.setType(Types.BIGINT);
		uid4.setColumnAlias("USERID");
		resource4.addSelectColumn(uid4);//Dummy Select Column to add the user id for which Account is presented
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "ISDISABLED", "ISDISABLED"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
		resource4.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));
		// The user match and the access type both come from Ptrx_ResGrpUser, and only "complete"
		// access is accepted.
		resource4.setCriteria(
				new Criteria(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID"), userID, 0)
				.and(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), "complete",0))
				.and(new Criteria(Column.getColumn("Ptrx_Resource", "ISDISABLED"), true, 0))
				);//Resource Filter Criteria

		// Resources under a group presented to User Groups

		SelectQuery resource5 = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"));
		// The chain runs UserGroupMembers, ResGrpUserGroup, ResourceGroupMembers, Resource. Each
		// ON condition uses the table joined just before it.
		resource5.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"),
				new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), 0), 
				2));
		// The resource group is found through Ptrx_ResGrpUserGroup.GROUPID, so the previous join
		// must stay above this one.
		resource5.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"),
				new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0),
				2));
		resource5.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_Resource", "Ptrx_Resource"),
				new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0),
				2));
		resource5.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_Account", "Ptrx_Account"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 
				1));
		resource5.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_Password", "Ptrx_Password"),
				new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 
				1));
		resource5.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),
				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 
				1));
		resource5.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),
				new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0),
				1));
		// Constant USERID column, typed BIGINT like the other four branches.
		Column uid5 = Column.createFunction("DUMMY_COL", new Object[]{userID});
		uid5.setType(Types.BIGINT);
		uid5.setColumnAlias("USERID");
		resource5.addSelectColumn(uid5);//Dummy Select Column to add the user id for which Account is presented
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "ISDISABLED", "ISDISABLED"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
		resource5.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));
		// Membership comes from Ptrx_UserGroupMembers. The access type comes from the
		// group-to-group link, and only "complete" is accepted.
		resource5.setCriteria(
				new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERID"), userID, 0)
				.and(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), "complete",0))
				.and(new Criteria(Column.getColumn("Ptrx_Resource", "ISDISABLED"), true, 0))
				);//Resource Filter Criteria

		//Now will Union all the queries:

		UnionQuery union = new UnionQueryImpl(resource1, resource2, true);
		// Each union call returns the combined query, and the result is reassigned. The chain
		// stays resource1, 2, 3, 4, 5, with the same flag on every call.
		union = union.union(resource3, true);
		union = union.union(resource4, true);
		union = union.union(resource5, true);

		//Now we will create the complete Query for the PassTrix 

		String tableName = "ResTable";
		// Wrapping the union in a derived table lets callers treat the combined rows as one table,
		// for example to add criteria or sorting on ResTable columns.
		SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(tableName, union));
		// Outer columns are looked up by the aliases set in the branches: USERID, the UDF_* names,
		// DEPT and so on. Physical names like DEPARTMENT are not visible here.
		finalQuery.addSelectColumn(Column.getColumn(tableName, "USERID"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "RESOURCEID"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "RESOURCENAME"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "RESOURCEDESC"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "DOMAINNAME"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "IPADDRESS"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "ISDISABLED"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_LONG1"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_LONG2"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_LONG3"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_LONG4"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_CHAR1"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_CHAR2"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_CHAR3"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_CHAR4"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_CHAR5"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_CHAR6"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_CHAR7"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_CHAR8"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_CHAR9"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_SCHAR1"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_SCHAR2"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_SCHAR3"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_DATE1"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_DATE2"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_DATE3"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_DATE4"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_FILE1"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_FILE2"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_FILE3"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "UDF_FILE4"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "DEPT"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "LOCATION"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "RESOURCEURL"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "OSID"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "OPERATINGSYSTEM"));
		finalQuery.addSelectColumn(Column.getColumn(tableName, "ICON"));
		// The returned query is not executed here. Callers run it and may add further criteria
		// against ResTable.
		return finalQuery;
	}

}
