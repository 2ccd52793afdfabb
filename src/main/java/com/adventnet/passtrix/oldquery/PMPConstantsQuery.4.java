package com.adventnet.passtrix.oldquery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.sql.Types;

/*
 * Builds SELECT queries over resource, account, password, owner and group tables
 * for the PostgreSQL variant, selecting the columns and criteria used to list
 * resources for a user.
 */
public class PMPConstantsQuery {

    /**
     * Builds the resource listing for one user. Only group-user rows whose GROUPID is in
     * resgroupID take part, and only rows with ACCESSTYPE "complete" remain. The caller's
     * condition is ANDed onto that filter.
     */
    public static SelectQuery getPgsqlResourceQuery6(long uID, Long[] resgroupID,
            Criteria condition) {
        // join for resource account
        Table resoTab = Table.getTable("Ptrx_Resource", "Ptrx_Resource");
        // Every join below is declared from Ptrx_Resource, even when its condition reads another
        // joined table. Order matters wherever a condition refers to a table joined earlier.
        SelectQuery sq = new SelectQueryImpl(resoTab);
        Table acc = Table.getTable("Ptrx_Account", "Ptrx_Account");
        // This join is added first because the password join reads Ptrx_Account.PASSWDID.
        Join resourceAccountJoin = new Join(resoTab, acc, new Criteria(
                Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn(
                "Ptrx_Account", "RESOURCEID"), QueryConstants.EQUAL),
                1);
        sq.addJoin(resourceAccountJoin);

        // join for account and password
        Join accountPassword = new Join(resoTab, Table.getTable("Ptrx_Password", "Ptrx_Password"),
                new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"),
                Column.getColumn("Ptrx_Password", "PASSWDID"),
                QueryConstants.EQUAL), 1);
        // Keep this after the account join. Its condition compares Ptrx_Account.PASSWDID, not a
        // Ptrx_Resource column.
        sq.addJoin(accountPassword);

        // This links resources to their system membership rows. It uses join type 2, unlike the
        // account, password and group-user joins, which use 1.
        Join resourceSystem = new Join(resoTab, Table.getTable(
                "Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn(
                "Ptrx_Resource", "RESOURCEID"), Column.getColumn(
                "Ptrx_ResourceSystemMembers", "RESOURCEID"),
                QueryConstants.EQUAL), 2);
        sq.addJoin(resourceSystem);

        // This must stay after the membership join, since it matches on
        // Ptrx_ResourceSystemMembers.OSID.
        Join resourceSystemOSID = new Join(resoTab, Table.getTable(
                "Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn(
                "Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn(
                "Ptrx_ResourceSystem", "OSID"), QueryConstants.EQUAL),
                2);
        sq.addJoin(resourceSystemOSID);

        Join resourceOwner = new Join(resoTab, Table.getTable("Ptrx_Owner", "Ptrx_Owner"),
                new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
                Column.getColumn("Ptrx_Owner", "RESOURCEID"), QueryConstants.EQUAL),
                2);
        sq.addJoin(resourceOwner);

        // The condition only restricts Ptrx_ResGrpUser.GROUPID to the given ids and ties no column
        // to Ptrx_Resource. Each resource row is therefore paired with every group-user row whose
        // group is in the array.
        Join resourceGroup = new Join(resoTab, Table.getTable("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"),
                new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"),
                resgroupID, QueryConstants.IN), 1);
        sq.addJoin(resourceGroup);

        //The generated columns are added:
        Column dummyCol = Column.createFunction("DUMMY_COL",
                new Object[]{uID});
        // -5 is the value of java.sql.Types.BIGINT, the same type the second builder sets by name.
        // This keeps the uID column typed as a long.
        dummyCol.setType(-5);
        // The user id passed in is returned on every row under the alias USERID.
        dummyCol.setColumnAlias("USERID");
        sq.addSelectColumn(dummyCol);

        // Anything that reads results by alias depends on these names. Ptrx_Resource's generic
        // COLUMN_* fields come back as UDF_*, and DEPARTMENT comes back as DEPT.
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

        // Ptrx_ResourceSystem selected Columns
        sq.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
        sq.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem",
                "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
        sq.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));

        // Ptrx_Account selected columns
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME"));
        // Ptrx_Account has the same COLUMN_CHAR/LONG/DATE names as Ptrx_Resource, so the aliases
        // A1 to A17 keep them apart. CHAR1-9 map to A1-A9, LONG1-4 to A10-A13, and DATE1-4 to
        // A14-A17.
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

        // This filters on a column of the group-user join, so only rows with a matching
        // Ptrx_ResGrpUser entry whose ACCESSTYPE is "complete" can pass.
        Criteria groupResCriteria = new Criteria(Column.getColumn(
                "Ptrx_ResGrpUser", "ACCESSTYPE"), "complete", QueryConstants.EQUAL);
        // setCriteria replaces any earlier criteria, so all WHERE conditions have to be combined
        // here in one expression.
        sq.setCriteria(groupResCriteria.and(condition));
        return sq;
    }


    /**
     * This works like getPgsqlResourceQuery6, but takes two id arrays. resgroupIDForJoin limits
     * which Ptrx_ResGrpUser rows are joined. resgroupIDForCriteria limits resources to members of
     * those groups through Ptrx_ResourceGroupMembers.
     */
    public static SelectQuery getPgsqlResourceQuery006(long uID, Long[] resgroupIDForJoin, Long[] resgroupIDForCriteria,
            Criteria condition) {
        // join for resource account
        Table resoTab = Table.getTable("Ptrx_Resource", "Ptrx_Resource");
        SelectQuery sq = new SelectQueryImpl(resoTab);
        Table acc = Table.getTable("Ptrx_Account", "Ptrx_Account");
        Join resourceAccountJoin = new Join(resoTab, acc, new Criteria(
                Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn(
                "Ptrx_Account", "RESOURCEID"), QueryConstants.EQUAL),
                1);
        sq.addJoin(resourceAccountJoin);

        // join for account and password
        Join accPass = new Join(resoTab, Table.getTable("Ptrx_Password", "Ptrx_Password"),
                new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"),
                Column.getColumn("Ptrx_Password", "PASSWDID"),
                QueryConstants.EQUAL), 1);
        sq.addJoin(accPass);

        // This join exists only so the WHERE clause can test Ptrx_ResourceGroupMembers.GROUPID. A
        // resource in several groups appears once per membership row.
        Join resourceGroupMembers = new Join(resoTab, Table.getTable(
                "Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn(
                "Ptrx_Resource", "RESOURCEID"), Column.getColumn(
                "Ptrx_ResourceGroupMembers", "RESOURCEID"),
                QueryConstants.EQUAL), 2);
        sq.addJoin(resourceGroupMembers);

        Join resourceSystem = new Join(resoTab, Table.getTable(
                "Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn(
                "Ptrx_Resource", "RESOURCEID"), Column.getColumn(
                "Ptrx_ResourceSystemMembers", "RESOURCEID"),
                QueryConstants.EQUAL), 2);
        sq.addJoin(resourceSystem);

        Join resourceSystemOSID = new Join(resoTab, Table.getTable(
                "Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn(
                "Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn(
                "Ptrx_ResourceSystem", "OSID"), QueryConstants.EQUAL),
                2);
        sq.addJoin(resourceSystemOSID);

        Join resourceOwner = new Join(resoTab, Table.getTable("Ptrx_Owner", "Ptrx_Owner"),
                new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
                Column.getColumn("Ptrx_Owner", "RESOURCEID"), QueryConstants.EQUAL),
                2);
        sq.addJoin(resourceOwner);

        // As in getPgsqlResourceQuery6, this condition only filters group ids and does not link to
        // Ptrx_Resource. It uses the join array, not the criteria array.
        Join resgroup = new Join(resoTab, Table.getTable("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"),
                new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"),
                resgroupIDForJoin, QueryConstants.IN), 1);
        sq.addJoin(resgroup);

        //The generated columns are added:
        Column dummyCol = Column.createFunction("DUMMY_COL", new Object[]{uID});
        // This is the same BIGINT type that getPgsqlResourceQuery6 sets as the literal -5.
        dummyCol.setType(Types.BIGINT);
        dummyCol.setColumnAlias("USERID");
        sq.addSelectColumn(dummyCol);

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

        // Ptrx_ResourceSystem selected Columns
        sq.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
        sq.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem",
                "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
        sq.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));

        // Ptrx_Account selected columns
        sq.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME"));
        // These aliases must match getPgsqlResourceQuery6 column for column. The two builders
        // return rows of the same shape.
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

        Criteria groupResCriteria = new Criteria(Column.getColumn(
                "Ptrx_ResGrpUser", "ACCESSTYPE"), "complete", QueryConstants.EQUAL);
        // Both group filters have to hold. ACCESSTYPE must be "complete", and the resource's group
        // membership must be in resgroupIDForCriteria.
        groupResCriteria = groupResCriteria.and(new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), resgroupIDForCriteria, QueryConstants.IN));
        // The caller's condition is ANDed last, so it can only narrow the group-based result.
        sq.setCriteria(groupResCriteria.and(condition));
        return sq;
    }
}
