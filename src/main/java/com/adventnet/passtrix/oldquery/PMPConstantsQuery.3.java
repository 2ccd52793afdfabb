package com.adventnet.passtrix.oldquery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import java.sql.Types;

// Builds PostgreSQL resource queries that join resource, account, password and system tables
// and select user-specific resource details.
public class PMPConstantsQuery {

    /**
     * This builds, but does not run, a query for resources in resource groups shared directly with
     * the given user with complete access. Each row carries the user id, the resource's own and
     * custom fields, its operating system entry and one account's login name and custom fields.
     */
    public static SelectQuery getPgsqlResourceQuery4(long userId){
      Table baseTable = Table.getTable("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers");
      SelectQuery selectQuery = new SelectQueryImpl(baseTable);
      // Each join condition after this one reads a table added by an earlier join. For example,
      // the account join reads Ptrx_Resource and the system join reads Ptrx_ResourceSystemMembers,
      // so the joins must stay in this order.
      selectQuery.addJoin(new Join(baseTable, Table.getTable("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), 0), 2));
      selectQuery.addJoin(new Join(baseTable, Table.getTable("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
      // From here on the joins pass join type 1 rather than 2. They only attach account, password
      // and system data to resources already reached above.
      selectQuery.addJoin(new Join(baseTable, Table.getTable("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1));
      selectQuery.addJoin(new Join(baseTable, Table.getTable("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1));
      selectQuery.addJoin(new Join(baseTable, Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 1));
      selectQuery.addJoin(new Join(baseTable, Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1));
      // The user id is not read from any table. It is passed as a function argument and comes back
      // as a constant column aliased USERID on every row, so userId 5 gives USERID 5 in each row.
      Column col = Column.createFunction("DUMMY_COL", new Object[]{userId});
      // This column is declared BIGINT to match the long user id it carries.
      col.setType(Types.BIGINT);
      col.setColumnAlias("USERID");
      selectQuery.addSelectColumn(col);
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
      // Resource custom columns are exposed under UDF_ names, for example COLUMN_LONG1 as
      // UDF_LONG1 and COLUMN_SCHAR3 as UDF_SCHAR3. Further down, DEPARTMENT is renamed DEPT.
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));
      // The account login name is aliased PTRX_LNAME rather than LOGINNAME.
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME"));
      // Account columns get short numbered aliases: COLUMN_CHAR1 to COLUMN_CHAR9 become A1 to A9,
      // COLUMN_LONG1 to COLUMN_LONG4 become A10 to A13, and COLUMN_DATE1 to COLUMN_DATE4 become
      // A14 to A17. Both methods use the same aliases in the same order, so a change here should
      // be repeated in the other one.
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR1", "A1"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR2", "A2"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR3", "A3"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR4", "A4"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR5", "A5"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR6", "A6"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR7", "A7"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR8", "A8"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR9", "A9"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG1", "A10"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG2", "A11"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG3", "A12"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG4", "A13"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE1", "A14"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE2", "A15"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE3", "A16"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE4", "A17"));
      // Both conditions must hold: the resource group must be shared directly with this user, and
      // its access type must equal "complete" exactly, so any other access type value drops the
      // row. No distinct is set, so a resource in several such groups, or with several accounts,
      // comes back once per combination.
      selectQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID"), Long.valueOf(userId), 0).and(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), (Object)"complete", 0)));
      return selectQuery;
    }

    /**
     * This returns the same columns, under the same aliases, as getPgsqlResourceQuery4. It reaches
     * resource groups through the user groups the given user belongs to: user group membership,
     * then shared resource group, then group members, then resource.
     */
    public static SelectQuery getPgsqlResourceQuery5(long userId){
      Table baseTable = Table.getTable("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers");
      SelectQuery selectQuery = new SelectQueryImpl(baseTable);
      // The first three joins decide which resources the user reaches and pass join type 2. The
      // later joins add account, password and system details, pass join type 1, and rely on
      // Ptrx_Resource already being joined.
      selectQuery.addJoin(new Join(baseTable, Table.getTable("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), 0), 2));
      selectQuery.addJoin(new Join(baseTable, Table.getTable("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 2));
      selectQuery.addJoin(new Join(baseTable, Table.getTable("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
      selectQuery.addJoin(new Join(baseTable, Table.getTable("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1));
      selectQuery.addJoin(new Join(baseTable, Table.getTable("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1));
      selectQuery.addJoin(new Join(baseTable, Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 1));
      selectQuery.addJoin(new Join(baseTable, Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1));
      // As in the direct-share query, the requesting user id is returned as a constant BIGINT
      // column aliased USERID rather than read from a table.
      Column col = Column.createFunction("DUMMY_COL", new Object[]{userId});
      col.setType(Types.BIGINT);
      col.setColumnAlias("USERID");
      selectQuery.addSelectColumn(col);
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR1", "A1"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR2", "A2"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR3", "A3"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR4", "A4"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR5", "A5"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR6", "A6"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR7", "A7"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR8", "A8"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR9", "A9"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG1", "A10"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG2", "A11"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG3", "A12"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG4", "A13"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE1", "A14"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE2", "A15"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE3", "A16"));
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE4", "A17"));
      // This is the same filter as the direct-share query, but the user is matched through user
      // group membership. A user in two user groups that share the same resource group gets each
      // of its resources twice.
      selectQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERID"), Long.valueOf(userId), 0).and(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), (Object)"complete", 0)));
      return selectQuery;
    }
}
