package com.adventnet.passtrix.oldquery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

/**
 * Holds only static builders with no shared state. Each call builds and returns a new SelectQuery
 * for the given user id.
 */
public class PMPConstantsQuery
{
    /**
     * Builds a PostgreSQL select query over the resources shared directly with the given user.
     */
    public static SelectQuery getPgsqlResourceQuery2(final long userId ) {
        final Table baseTable = Table.getTable("Ptrx_Resource", "Ptrx_Resource");
        final SelectQuery sq = new SelectQueryImpl(baseTable);
        // Every join names baseTable as its left side, but each condition links the new table to
        // one joined earlier. A resource with several accounts yields one row per account, since
        // account columns are selected.
        sq.addJoin(new Join(baseTable, Table.getTable("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1));
        // Must stay after the Ptrx_Account join, because this condition reads
        // Ptrx_Account.PASSWDID rather than a column of the base table.
        sq.addJoin(new Join(baseTable, Table.getTable("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1));
        sq.addJoin(new Join(baseTable, Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2));
        // Same ordering rule: this condition reads Ptrx_ResourceSystemMembers.OSID, so that join
        // has to be added first.
        sq.addJoin(new Join(baseTable, Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 2));
        sq.addJoin(new Join(baseTable, Table.getTable("Ptrx_ResourceUser", "Ptrx_ResourceUser"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceUser", "RESOURCEID"), 0), 2));
        // constant column carrying the user id, typed as BIGINT
        Column c1 = Column.createFunction("DUMMY_COL", new Object[] { userId });
        // -5 is java.sql.Types.BIGINT, matching the Java long that userId is passed as.
        c1.setType(-5);
        c1.setColumnAlias("USERID");
        // Added before the table columns, so USERID is the first column of every row and holds the
        // same value on all of them.
        sq.addSelectColumn(c1);
        // This select list and the one in getPgsqlResourceQuery3 match column for column and alias
        // for alias. Change both together to keep the two row shapes equal.
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
        // Aliases differ from column names here: COLUMN_LONG1 comes back as UDF_LONG1, and
        // DEPARTMENT further down comes back as DEPT.
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
        sq.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
        sq.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
        sq.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME"));
        // Account custom fields get one running A-number across types: CHAR1–9 become A1–A9,
        // LONG1–4 become A10–A13, and DATE1–4 become A14–A17.
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR1", "A1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR2", "A2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR3", "A3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR4", "A4"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR5", "A5"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR6", "A6"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR7", "A7"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR8", "A8"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR9", "A9"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG1", "A10"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG2", "A11"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG3", "A12"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG4", "A13"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE1", "A14"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE2", "A15"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE3", "A16"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE4", "A17"));
        // or() is applied to the inner ACCESSTYPE criteria before it is passed to and(), giving
        // the user condition AND (either access-type condition). Chaining or() onto the outer
        // result would instead admit every 'group' row regardless of SHAREDUSERID.
        Criteria c2 = new Criteria(Column.getColumn("Ptrx_ResourceUser", "SHAREDUSERID"), Long.valueOf(userId), 0).and(new Criteria(Column.getColumn("Ptrx_ResourceUser", "ACCESSTYPE"), "complete", 0).or(new Criteria(Column.getColumn("Ptrx_ResourceUser", "ACCESSTYPE"), "group", 0)));
        sq.setCriteria(c2);
        return sq;
    }

    /**
     * Builds a PostgreSQL select query over the resources shared with the given user's user groups.
     */
    public static SelectQuery getPgsqlResourceQuery3(final long userId ) {
        // The query starts from group membership, so a user in no group gets no rows. A resource
        // shared with two of the user's groups comes back once per group.
        final Table baseTable = Table.getTable("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers");
        final SelectQuery sq = new SelectQueryImpl(baseTable);
        // The joins chain Ptrx_UserGroup, then Ptrx_ResUserGroup, then Ptrx_Resource. Each
        // condition reads the table joined just before it, so these joins must keep this order.
        sq.addJoin(new Join(baseTable, Table.getTable("Ptrx_UserGroup", "Ptrx_UserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), 0), 2));
        sq.addJoin(new Join(baseTable, Table.getTable("Ptrx_ResUserGroup", "Ptrx_ResUserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), Column.getColumn("Ptrx_ResUserGroup", "USERGROUPID"), 0), 2));
        sq.addJoin(new Join(baseTable, Table.getTable("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_ResUserGroup", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
        sq.addJoin(new Join(baseTable, Table.getTable("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1));
        // As in getPgsqlResourceQuery2, this condition reads Ptrx_Account.PASSWDID, so the Account
        // join above must be added first.
        sq.addJoin(new Join(baseTable, Table.getTable("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1));
        sq.addJoin(new Join(baseTable, Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 1));
        sq.addJoin(new Join(baseTable, Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1));
        // constant column carrying the user id, typed as BIGINT
        Column c1 = Column.createFunction("DUMMY_COL", new Object[] { userId });
        c1.setType(-5);
        c1.setColumnAlias("USERID");
        sq.addSelectColumn(c1);
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
        sq.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
        sq.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
        sq.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR1", "A1"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR2", "A2"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR3", "A3"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR4", "A4"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR5", "A5"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR6", "A6"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR7", "A7"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR8", "A8"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR9", "A9"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG1", "A10"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG2", "A11"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG3", "A12"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG4", "A13"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE1", "A14"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE2", "A15"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE3", "A16"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE4", "A17"));
        // The user is matched on group membership, not on a shared-user column. Only the
        // 'complete' access type on Ptrx_ResUserGroup is accepted; the 'group' value tested in
        // getPgsqlResourceQuery2 is not checked here.
        Criteria c2 = new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERID"), Long.valueOf(userId), 0).and(new Criteria(Column.getColumn("Ptrx_ResUserGroup", "ACCESSTYPE"), "complete", 0));
        sq.setCriteria(c2);
        return sq;
    }
    
}
