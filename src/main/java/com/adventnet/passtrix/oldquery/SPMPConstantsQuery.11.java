package com.adventnet.passtrix.oldquery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UnionQueryImpl;
import java.sql.Types;

/**
 * Builds query objects that list the resources a user can reach, each row tagged with that user's
 * id.
 */
public class SPMPConstantsQuery {

    //Postgres
    public static SelectQuery getPgsqlResQueryWithOutCriGrp(long userId, Criteria UDFCriteria, String userSelectedConStr) {
	// Returns a select over a derived table named "ResTable", which is the union of five branches.
	// Each branch finds the resources that userId reaches one way: as owner, as a direct shared
	// user, through a user group, through a resource group, and through a resource group shared
	// with a user group. The query is only built here, never run. UDFCriteria is merged into the
	// owner branch alone, and only when userSelectedConStr is exactly " AND " or " OR ".
	SelectQuery selectQuery1 = null;
	SelectQuery selectQuery2 = null;
	SelectQuery selectQuery3 = null;
	SelectQuery selectQuery4 = null;
	SelectQuery selectQuery5 = null;

	// These join variables are reassigned in every branch. Each branch adds only the joins it has
	// just built, because every Join names that branch's own base table object.
	Join joinPasswordResourceAccount = null;
	Join joinResourceResourceSystemMembers = null;
	Join joinResourceSystemResourceSystemMembers = null;
	Join joinResourceOwner = null;

	// The criteria variables are reused too. UDFCriteria3 and UDFCriteria4 hold different filters
	// in branches 2 to 5, so read each one right after it is assigned.
	Criteria UDFCriteria1 = null;
	Criteria UDFCriteria2 = null;
	Criteria UDFCriteria3 = null;
	Criteria UDFCriteria4 = null;
	Criteria UDFCriteria5 = null;
	Criteria UDFCriteria6 = null;

	//User as Owner
	//Table
	Table resourceTable1 = new Table("Ptrx_Resource", "Ptrx_Resource");
	Table accountTable1 = new Table("Ptrx_Account", "Ptrx_Account");
	Table passwordDetailTable1 = new Table("Ptrx_Password", "Ptrx_Password");
	Table resourceSystemMembersTable1 = new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers");
	Table resourceSystemTable1 = new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem");
	Table ownerTable = new Table("Ptrx_Owner", "Ptrx_Owner");

	//SelectQuery
	selectQuery1 = new SelectQueryImpl(resourceTable1);

	//Join
	joinPasswordResourceAccount = new Join(resourceTable1, accountTable1, new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1);
	// This condition uses a Ptrx_Account column, so the join has to come after the account join.
	Join joinAccountDetailPassword = new Join(resourceTable1, passwordDetailTable1, new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1);
	joinResourceResourceSystemMembers = new Join(resourceTable1, resourceSystemMembersTable1, new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2);
	// This condition uses a Ptrx_ResourceSystemMembers column, so the join has to come after the
	// members join.
	joinResourceSystemResourceSystemMembers = new Join(resourceTable1, resourceSystemTable1, new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 2);
	joinResourceOwner = new Join(resourceTable1, ownerTable, new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Owner", "RESOURCEID"), 0), 2);

	// Keep the addJoin order. Each join condition refers to a table that an earlier join brought
	// in. A resource with several accounts produces several identical rows, since no account or
	// password column is selected.
	selectQuery1.addJoin(joinPasswordResourceAccount);
	selectQuery1.addJoin(joinAccountDetailPassword);
	selectQuery1.addJoin(joinResourceResourceSystemMembers);
	selectQuery1.addJoin(joinResourceSystemResourceSystemMembers);
	selectQuery1.addJoin(joinResourceOwner);

	//select column
	Column dummyColUserId = Column.createFunction("DUMMY_COL", new Object[] {userId}); //No I18N
	dummyColUserId.setType(Types.BIGINT);
	dummyColUserId.setColumnAlias("USERID");
	selectQuery1.addSelectColumn(dummyColUserId);
	// This column list must stay the same in count, order and alias across all five branches. The
	// union matches columns by position, and the outer query picks them by alias. A new column has
	// to go into all five branches and into the outer list.
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
	// Storage columns named COLUMN_* are exposed under UDF_* aliases, and DEPARTMENT as DEPT. Only
	// the aliases reach the outer query.
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
	selectQuery1.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));

	// The owner filter. It stays in force on its own unless the conjunction string matches below.
	UDFCriteria1 = new Criteria(Column.getColumn("Ptrx_Owner", "USERID"), Long.valueOf(userId), 0); //No I18N

	selectQuery1.setCriteria(UDFCriteria1);

	// The match is exact, spaces included. "AND", null or any other value leaves the owner filter
	// alone, and then UDFCriteria is ignored.
	if(" AND ".equals(userSelectedConStr)) {
	    UDFCriteria = (new Criteria(Column.getColumn("Ptrx_Owner", "USERID"), Long.valueOf(userId), 0)).and(UDFCriteria);
	    selectQuery1.setCriteria(UDFCriteria);
	}
	else if(" OR ".equals(userSelectedConStr)) {
	    // With " OR ", a row passes if the user owns it or if it satisfies UDFCriteria. The owner
	    // filter then no longer limits this branch by itself.
	    UDFCriteria = (new Criteria(Column.getColumn("Ptrx_Owner", "USERID"), Long.valueOf(userId), 0)).or(UDFCriteria);
	    selectQuery1.setCriteria(UDFCriteria);
	}

	//User as shared user
	//Table
	Table resourceTable2 = new Table("Ptrx_Resource", "Ptrx_Resource");
	Table accountTable2 = new Table("Ptrx_Account", "Ptrx_Account");
	Table passwordDetailTable2 = new Table("Ptrx_Password", "Ptrx_Password");
	Table resourceSystemMembersTable2 = new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers");
	Table resourceSystemTable2 = new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem");
	Table resourceUserTable = new Table("Ptrx_ResourceUser", "Ptrx_ResourceUser");

	//SelectQuery
	selectQuery2 = new SelectQueryImpl(resourceTable2);

	//Join
	joinPasswordResourceAccount = new Join(resourceTable2, accountTable2, new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1);
	joinAccountDetailPassword = new Join(resourceTable2, passwordDetailTable2, new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1);
	joinResourceResourceSystemMembers = new Join(resourceTable2, resourceSystemMembersTable2, new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2);
	joinResourceSystemResourceSystemMembers = new Join(resourceTable2, resourceSystemTable2, new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 2);
	// Ptrx_ResourceUser takes the place of Ptrx_Owner here. The rest of the join chain is the same
	// as in branch 1.
	Join joinResourceResourceUser = new Join(resourceTable2, resourceUserTable, new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceUser", "RESOURCEID"), 0), 2);

	selectQuery2.addJoin(joinPasswordResourceAccount);
	selectQuery2.addJoin(joinAccountDetailPassword);
	selectQuery2.addJoin(joinResourceResourceSystemMembers);
	selectQuery2.addJoin(joinResourceSystemResourceSystemMembers);
	selectQuery2.addJoin(joinResourceResourceUser);

	//select column
	Column dummyColUserId2 = Column.createFunction("DUMMY_COL", new Object[] {userId}); //No I18N
	dummyColUserId2.setType(Types.BIGINT);
	dummyColUserId2.setColumnAlias("USERID");
	selectQuery2.addSelectColumn(dummyColUserId2);
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
	selectQuery2.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));

	// Branch 2, the user as a direct shared user. The row must name userId as SHAREDUSERID and
	// have ACCESSTYPE "complete" or "group". Any other access type drops the resource from this
	// branch.
	UDFCriteria2 = new Criteria(Column.getColumn("Ptrx_ResourceUser", "SHAREDUSERID"), Long.valueOf(userId), 0); //No I18N
	UDFCriteria3 = new Criteria(Column.getColumn("Ptrx_ResourceUser", "ACCESSTYPE"), "complete", 0); //No I18N
	UDFCriteria4 = new Criteria(Column.getColumn("Ptrx_ResourceUser", "ACCESSTYPE"), "group", 0); //No I18N
	// The grouping is UDFCriteria2 AND (UDFCriteria3 OR UDFCriteria4). Writing it as (2 AND 3) OR
	// 4 would admit "group" rows that belong to any user.
	UDFCriteria5 = UDFCriteria2.and(UDFCriteria3.or(UDFCriteria4));

	// The caller's UDFCriteria does not apply to this branch or to any later one.
	selectQuery2.setCriteria(UDFCriteria5);

	//User as UserGroup member
	Table userGroupMembersTable = new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers");
	// Branch 3, the user as a member of a user group that a resource is shared with. The base
	// table is Ptrx_UserGroupMembers, not Ptrx_Resource.
	Table userGroupTable = new Table("Ptrx_UserGroup", "Ptrx_UserGroup");
	Table resourceUserGroupTable = new Table("Ptrx_ResUserGroup", "Ptrx_ResUserGroup");
	Table resourceTable3 = new Table("Ptrx_Resource", "Ptrx_Resource");
	Table accountTable3 = new Table("Ptrx_Account", "Ptrx_Account");
	Table passwordDetailTable3 = new Table("Ptrx_Password", "Ptrx_Password");
	Table resourceSystemMembersTable3 = new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers");
	Table resourceSystemTable3 = new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem");

	//SelectQuery
	selectQuery3 = new SelectQueryImpl(userGroupMembersTable);

	//Join
	Join joinUserGroupMembersUserGroup = new Join(userGroupMembersTable, userGroupTable, new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), 0), 2);
	// This condition uses Ptrx_UserGroup.USERGROUPID, so it depends on the join just before it
	// being added first.
	Join joinUserGroupResourceUserGroup = new Join(userGroupMembersTable, resourceUserGroupTable, new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), Column.getColumn("Ptrx_ResUserGroup", "USERGROUPID"), 0), 2);
	// Ptrx_Resource enters this branch only through Ptrx_ResUserGroup, so every later condition on
	// Ptrx_Resource depends on this chain.
	Join joinResourceUserGroupResource = new Join(userGroupMembersTable, resourceTable3, new Criteria(Column.getColumn("Ptrx_ResUserGroup", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2);
	joinPasswordResourceAccount = new Join(userGroupMembersTable, accountTable3, new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1);
	joinAccountDetailPassword = new Join(userGroupMembersTable, passwordDetailTable3, new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1);
	joinResourceResourceSystemMembers = new Join(userGroupMembersTable, resourceSystemMembersTable3, new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 1);
	joinResourceSystemResourceSystemMembers = new Join(userGroupMembersTable, resourceSystemTable3, new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1);

	selectQuery3.addJoin(joinUserGroupMembersUserGroup);
	selectQuery3.addJoin(joinUserGroupResourceUserGroup);
	selectQuery3.addJoin(joinResourceUserGroupResource);
	// A resource shared with several of the user's groups gives one row per group here.
	selectQuery3.addJoin(joinPasswordResourceAccount);
	selectQuery3.addJoin(joinAccountDetailPassword);
	selectQuery3.addJoin(joinResourceResourceSystemMembers);
	selectQuery3.addJoin(joinResourceSystemResourceSystemMembers);

	//select column
	Column dummyColUserId3 = Column.createFunction("DUMMY_COL", new Object[] {userId}); //No I18N
	dummyColUserId3.setType(Types.BIGINT);
	dummyColUserId3.setColumnAlias("USERID");
	selectQuery3.addSelectColumn(dummyColUserId3);
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
	selectQuery3.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));

	// The user must be a member of the group, and the group's share row must have ACCESSTYPE
	// "complete". Unlike branch 2, "group" is not accepted here.
	UDFCriteria3 = new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERID"), Long.valueOf(userId), 0); //No I18N
	UDFCriteria6 = new Criteria(Column.getColumn("Ptrx_ResUserGroup", "ACCESSTYPE"), "complete", 0); //No I18N
	UDFCriteria4 = UDFCriteria3.and(UDFCriteria6);

	selectQuery3.setCriteria(UDFCriteria4);

	//User as group member
	Table resourceGroupMembersTable = new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers");
	// Branch 4, resources reached through a resource group that is shared with the user. The base
	// table is Ptrx_ResourceGroupMembers.
	Table resourceGroupUserTable = new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser");
	Table resourceTable4 = new Table("Ptrx_Resource", "Ptrx_Resource");
	Table accountTable4 = new Table("Ptrx_Account", "Ptrx_Account");
	Table passwordDetailTable4 = new Table("Ptrx_Password", "Ptrx_Password");
	Table resourceSystemMembersTable4 = new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers");
	Table resourceSystemTable4 = new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem");

	//SelectQuery
	selectQuery4 = new SelectQueryImpl(resourceGroupMembersTable);

	//Join
	Join joinResourceGroupMembersResourceGroupUser = new Join(resourceGroupMembersTable, resourceGroupUserTable, new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), 0), 2);
	// A resource that sits in several resource groups shared with the user gives one row per
	// group.
	Join joinResourceGroupMembersResource = new Join(resourceGroupMembersTable, resourceTable4, new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2);
	joinPasswordResourceAccount = new Join(resourceGroupMembersTable, accountTable4, new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1);
	joinAccountDetailPassword = new Join(resourceGroupMembersTable, passwordDetailTable4, new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1);
	joinResourceResourceSystemMembers = new Join(resourceGroupMembersTable, resourceSystemMembersTable4, new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 1);
	joinResourceSystemResourceSystemMembers = new Join(resourceGroupMembersTable, resourceSystemTable4, new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1);

	selectQuery4.addJoin(joinResourceGroupMembersResourceGroupUser);
	selectQuery4.addJoin(joinResourceGroupMembersResource);
	selectQuery4.addJoin(joinPasswordResourceAccount);
	selectQuery4.addJoin(joinAccountDetailPassword);
	selectQuery4.addJoin(joinResourceResourceSystemMembers);
	selectQuery4.addJoin(joinResourceSystemResourceSystemMembers);

	//select column
	Column dummyColUserId4 = Column.createFunction("DUMMY_COL", new Object[] {userId}); //No I18N
	dummyColUserId4.setType(Types.BIGINT);
	dummyColUserId4.setColumnAlias("USERID");
	selectQuery4.addSelectColumn(dummyColUserId4);
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
	selectQuery4.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));

	// The filter is on the share row of the resource group: SHAREDUSERID must equal userId and
	// ACCESSTYPE must be "complete".
	UDFCriteria3 = new Criteria(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID"), Long.valueOf(userId), 0); //No I18N
	UDFCriteria6 = new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), "complete", 0); //No I18N
	UDFCriteria4 = UDFCriteria3.and(UDFCriteria6);

	selectQuery4.setCriteria(UDFCriteria4);

	//User as Group member based on UserGroup
	Table resUserGrpTable = new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup");
	// These two locals get new Table objects. The objects already held by branches 3 and 4 are
	// left untouched, because only the local reference changes.
	userGroupMembersTable = new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers");
	resourceGroupMembersTable = new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers");
	Table resourceTable5 = new Table("Ptrx_Resource", "Ptrx_Resource");
	Table accountTable5 = new Table("Ptrx_Account", "Ptrx_Account");
	Table passwordTable5 = new Table("Ptrx_Password", "Ptrx_Password");
	Table resourceSystemMembersTable5 = new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers");
	Table resourcesystemTable5 = new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem");

	//SelectQuery
	selectQuery5 = new SelectQueryImpl(userGroupMembersTable);

	//Join
	Join joinUserGroupMembersResUserGrp = new Join(userGroupMembersTable, resUserGrpTable, new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), 0), 2);
	// The chain runs from Ptrx_UserGroupMembers to Ptrx_ResGrpUserGroup, then to
	// Ptrx_ResourceGroupMembers, then to Ptrx_Resource. Each condition uses the table joined just
	// before it.
	Join joinResUserGrpResourceGroupMembers = new Join(userGroupMembersTable, resourceGroupMembersTable, new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 2);
	Join joinResourceGroupResource = new Join(userGroupMembersTable, resourceTable5, new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2);
	joinPasswordResourceAccount = new Join(userGroupMembersTable, accountTable5, new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1);
	joinAccountDetailPassword = new Join(userGroupMembersTable, passwordTable5, new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1);
	joinResourceResourceSystemMembers = new Join(userGroupMembersTable, resourceSystemMembersTable5, new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 1);
	joinResourceSystemResourceSystemMembers = new Join(userGroupMembersTable, resourcesystemTable5, new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1);

	selectQuery5.addJoin(joinUserGroupMembersResUserGrp);
	selectQuery5.addJoin(joinResUserGrpResourceGroupMembers);
	selectQuery5.addJoin(joinResourceGroupResource);
	selectQuery5.addJoin(joinPasswordResourceAccount);
	selectQuery5.addJoin(joinAccountDetailPassword);
	selectQuery5.addJoin(joinResourceResourceSystemMembers);
	selectQuery5.addJoin(joinResourceSystemResourceSystemMembers);

	//select column
	Column dummyColUserId5 = Column.createFunction("DUMMY_COL", new Object[] {userId}); //No I18N
	dummyColUserId5.setType(Types.BIGINT);
	dummyColUserId5.setColumnAlias("USERID");
	selectQuery5.addSelectColumn(dummyColUserId5);
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
	selectQuery5.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));

	// Branch 5. The user must be a member of a user group, and that group's share of the resource
	// group must have ACCESSTYPE "complete".
	UDFCriteria3 = new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERID"), Long.valueOf(userId), 0); //No I18N
	UDFCriteria6 = new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), "complete", 0); //No I18N
	UDFCriteria4 = UDFCriteria3.and(UDFCriteria6);

	selectQuery5.setCriteria(UDFCriteria4);

	//Union
	UnionQuery bufUnionQuery = new UnionQueryImpl(selectQuery1,selectQuery2,true);
	// Branch 1 and branch 2 start the union, and branches 3 to 5 are added one by one. A resource
	// the user reaches by more than one path matches more than one branch.
	bufUnionQuery = bufUnionQuery.union(selectQuery3,true);
	bufUnionQuery = bufUnionQuery.union(selectQuery4,true);
	bufUnionQuery = bufUnionQuery.union(selectQuery5,true);

	// This one name serves as the derived table's alias and also qualifies every outer column, so
	// the two always agree.
	String tableName = "ResTable";
	DerivedTable derivedResTable = new DerivedTable(tableName, bufUnionQuery);
	SelectQuery resGrpQuery = new SelectQueryImpl(derivedResTable);
	// The outer query reads the union by alias in the same order as the branches. An alias renamed
	// in the branches must be renamed here as well. No filter or sort is added at this level.
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "USERID"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "RESOURCEID"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "RESOURCENAME"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "RESOURCEDESC"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "DOMAINNAME"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "IPADDRESS"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_LONG1"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_LONG2"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_LONG3"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_LONG4"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_CHAR1"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_CHAR2"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_CHAR3"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_CHAR4"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_CHAR5"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_CHAR6"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_CHAR7"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_CHAR8"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_CHAR9"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_SCHAR1"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_SCHAR2"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_SCHAR3"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_DATE1"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_DATE2"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_DATE3"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_DATE4"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_FILE1"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_FILE2"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_FILE3"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "UDF_FILE4"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "DEPT"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "LOCATION"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "RESOURCEURL"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "OSID"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "OPERATINGSYSTEM"));
	resGrpQuery.addSelectColumn(Column.getColumn(tableName, "ICON"));

	// The caller runs the returned query. Nothing has been executed yet.
	return resGrpQuery;
    }
}
