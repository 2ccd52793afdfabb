package com.adventnet.passtrix.oldquery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

/**
 * Builds two resource queries that differ in how resources are reached but return the same select
 * list, with the same columns, order and aliases.
 */
public class PMPConstantsQuery {

    /**
     * Starts from Ptrx_Resource. userID does not filter anything here; it only fills the constant
     * USERID column. The caller's criteria1 is ANDed after the fixed access test.
     */
    public static SelectQuery getPgsqlResourceQuery12(long userID, Long[] groupIDObj, Criteria criteria1) {
        final Table table = Table.getTable("Ptrx_Resource", "Ptrx_Resource");
        final SelectQuery resourceQuery = new SelectQueryImpl(table);
        // Account and Password are joined with type 1, while the system and user joins below use
        // type 2. Changing a join type changes which resources come back, not just which columns
        // are filled.
        resourceQuery.addJoin(new Join(table, Table.getTable("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1));
        // This condition reads Ptrx_Account, not the base table, so this join must stay after the
        // Account join above.
        resourceQuery.addJoin(new Join(table, Table.getTable("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1));
        resourceQuery.addJoin(new Join(table, Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2));
        // This condition reads Ptrx_ResourceSystemMembers, so it must follow that join.
        resourceQuery.addJoin(new Join(table, Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 2));
        resourceQuery.addJoin(new Join(table, Table.getTable("Ptrx_ResourceUser", "Ptrx_ResourceUser"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceUser", "RESOURCEID"), 0), 2));
        // Nothing links this join to the other tables; its only condition is that GROUPID matches
        // a value in groupIDObj (comparator 8). Any rows it brings in are limited further by the
        // ACCESSTYPE test below.
        resourceQuery.addJoin(new Join(table, Table.getTable("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), groupIDObj, 8), 1));
        // This is a constant column, not a table column, so each row carries the caller's userID
        // without another join.
        final Column dummyCol = Column.createFunction("DUMMY_COL", new Object[] { userID });
        // -5 is java.sql.Types.BIGINT, so the constant is typed to match the long userID.
        dummyCol.setType(-5);
        dummyCol.setColumnAlias("USERID");
        // USERID is always the first selected column. The resource, system and account columns
        // follow in a fixed order that query13 repeats.
        resourceQuery.addSelectColumn(dummyCol);
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
        // The numbered resource columns get UDF_ aliases of the same type and number, for example
        // COLUMN_DATE2 becomes UDF_DATE2. DEPARTMENT is the one renamed column, to DEPT.
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));
        // The account columns share one run of aliases: CHAR1 to CHAR9 become A1 to A9, LONG1 to
        // LONG4 become A10 to A13, and DATE1 to DATE4 become A14 to A17. So A10 is COLUMN_LONG1,
        // and inserting a column here shifts every later alias.
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR1", "A1"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR2", "A2"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR3", "A3"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR4", "A4"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR5", "A5"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR6", "A6"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR7", "A7"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR8", "A8"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR9", "A9"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG1", "A10"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG2", "A11"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG3", "A12"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG4", "A13"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE1", "A14"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE2", "A15"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE3", "A16"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE4", "A17"));
        // Both ACCESSTYPE values must equal "complete". A row with no ResGrpUserGroup or
        // ResourceUser match has a null ACCESSTYPE and fails this test.
        final Criteria criteria2 = new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), "complete", 0).and(new Criteria(Column.getColumn("Ptrx_ResourceUser", "ACCESSTYPE"), "complete", 0));
        // The fixed access test comes first and the caller's criteria are added with AND, so they
        // can only narrow the result.
        resourceQuery.setCriteria(criteria2.and(criteria1));
        return resourceQuery;
    }
    
    /**
     * Reaches resources through user-group membership: UserGroupMembers, then UserGroup, then
     * ResUserGroup, then Resource. As in query12, userID is only echoed in the USERID column.
     */
    public static SelectQuery getPgsqlResourceQuery13(long userID, Long[] groupIdArr, Criteria cr) {
        final Table table = Table.getTable("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers");
        final SelectQuery resourceQuery = new SelectQueryImpl(table);
        // Each join condition below reads a table joined just before it. This chain must keep its
        // order, or a condition would name a table that is not yet in the query.
        resourceQuery.addJoin(new Join(table, Table.getTable("Ptrx_UserGroup", "Ptrx_UserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), 0), 2));
        resourceQuery.addJoin(new Join(table, Table.getTable("Ptrx_ResUserGroup", "Ptrx_ResUserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), Column.getColumn("Ptrx_ResUserGroup", "USERGROUPID"), 0), 2));
        // Ptrx_Resource is reached only through ResUserGroup, using join type 2, as in the two
        // joins above.
        resourceQuery.addJoin(new Join(table, Table.getTable("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_ResUserGroup", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
        resourceQuery.addJoin(new Join(table, Table.getTable("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1));
        resourceQuery.addJoin(new Join(table, Table.getTable("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1));
        // Unlike query12, ResourceSystemMembers and ResourceSystem use join type 1 here.
        resourceQuery.addJoin(new Join(table, Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 1));
        resourceQuery.addJoin(new Join(table, Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1));
        // As in query12, this join's only condition is that GROUPID is in groupIdArr.
        resourceQuery.addJoin(new Join(table, Table.getTable("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), groupIdArr, 8), 1));
        // This is the same BIGINT constant USERID column as in query12. It must stay first so both
        // queries return the same column layout.
        final Column dummyCol = Column.createFunction("DUMMY_COL", new Object[] { userID });
        dummyCol.setType(-5);
        dummyCol.setColumnAlias("USERID");
        resourceQuery.addSelectColumn(dummyCol);
        // This select list must match query12 column for column, including the UDF_ and A1 to A17
        // aliases.
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR1", "A1"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR2", "A2"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR3", "A3"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR4", "A4"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR5", "A5"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR6", "A6"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR7", "A7"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR8", "A8"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR9", "A9"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG1", "A10"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG2", "A11"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG3", "A12"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG4", "A13"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE1", "A14"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE2", "A15"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE3", "A16"));
        resourceQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE4", "A17"));
        // Here the second ACCESSTYPE test is on Ptrx_ResUserGroup, the group-level link, instead
        // of Ptrx_ResourceUser. Both values must be "complete".
        final Criteria accessCriteria = new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), "complete", 0).and(new Criteria(Column.getColumn("Ptrx_ResUserGroup", "ACCESSTYPE"), "complete", 0));
        // The caller's cr is ANDed after the access test and can only narrow the rows it allows.
        resourceQuery.setCriteria(accessCriteria.and(cr));
        return resourceQuery;
    }
    
}
