package com.adventnet.passtrix.oldquery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

/**
 * Builds select queries over resources, their accounts and operating-system details for one user
 * id. Both methods return the same select-column list, so their results have the same set of
 * aliases.
 */
public class PMPConstantsQuery {

    /**
     * The path from resource group membership to resources runs through Ptrx_ResGrpUser. Rows are
     * narrowed only by the appIDs list, the access-type condition and the caller's criteria.
     * longUserID is only echoed into each row, never used as a filter.
     */
    public static SelectQuery getPgsqlResourceQuery9(long longUserID, Long[] appIDs,Criteria cri) {
        final Table table = Table.getTable("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers");
        final SelectQuery sq = new SelectQueryImpl(table);
        final Join joinResGrpUser = new Join(table,Table.getTable("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"),new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"),Column.getColumn("Ptrx_ResGrpUser", "GROUPID"),0), 2);
        sq.addJoin(joinResGrpUser);
        final Join joinResourceGroupMembers = new Join(table, Table.getTable("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2);
        sq.addJoin(joinResourceGroupMembers);
        // This join condition refers to Ptrx_Resource rather than the base table, so the
        // Ptrx_Resource join must be added before it. The Ptrx_Password,
        // Ptrx_ResourceSystemMembers and Ptrx_ResourceSystem joins depend on earlier joins in the
        // same way.
        final Join joinIdentification = new Join(table, Table.getTable("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1);
        sq.addJoin(joinIdentification);
        final Join joinPtrxPassword = new Join(table, Table.getTable("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1);
        sq.addJoin(joinPtrxPassword);
        final Join joinPtrxResourceSystemMembers = new Join(table, Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 1);
        sq.addJoin(joinPtrxResourceSystemMembers);
        final Join joinPtrxResourceSystem = new Join(table, Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1);
        sq.addJoin(joinPtrxResourceSystem);
        // Ptrx_ResGrpUser is joined a second time under the alias Ptrx_Group. Both the appIDs
        // condition and the ACCESSTYPE filter name this alias, not the Ptrx_ResGrpUser joined
        // above. Renaming the alias means changing both places.
        final Join joinGroup = new Join(table, Table.getTable("Ptrx_ResGrpUser", "Ptrx_Group"), new Criteria(Column.getColumn("Ptrx_Group", "GROUPID"), appIDs, 8), 1);
        sq.addJoin(joinGroup);
        // Adds a constant column carrying longUserID, so each result row states which user it was
        // built for.
        final Column col = Column.createFunction("DUMMY_COL", new Object[] { longUserID });
        // -5 is java.sql.Types.BIGINT, so the constant is typed as a long to match the long
        // parameter.
        col.setType(-5);
        col.setColumnAlias("USERID");
        sq.addSelectColumn(col);
        // Each column gets an alias, and the aliases become the row's column names. The
        // user-defined resource columns are exposed as UDF_*, and DEPARTMENT as DEPT.
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG1","UDF_LONG1"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG2","UDF_LONG2"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG3","UDF_LONG3"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG4","UDF_LONG4"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR1","UDF_CHAR1"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR2","UDF_CHAR2"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR3","UDF_CHAR3"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR4","UDF_CHAR4"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR5","UDF_CHAR5"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR6","UDF_CHAR6"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR7","UDF_CHAR7"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR8","UDF_CHAR8"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR9","UDF_CHAR9"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR1","UDF_SCHAR1"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR2","UDF_SCHAR2"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR3","UDF_SCHAR3"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE1","UDF_DATE1"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE2","UDF_DATE2"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE3","UDF_DATE3"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE4","UDF_DATE4"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE1","UDF_FILE1"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE2","UDF_FILE2"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE3","UDF_FILE3"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE4","UDF_FILE4"));		
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
        sq.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
        sq.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
        sq.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));
        // Account columns share physical names with the resource's COLUMN_* fields. They are
        // aliased PTRX_LNAME and A1 to A17 so they do not collide with the UDF_* aliases. A1 to A9
        // are the CHAR fields, A10 to A13 the LONG fields and A14 to A17 the DATE fields.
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
        // The fixed access-type condition is ANDed with the caller's criteria. Neither replaces
        // the other, so cri can only narrow the result further.
        final Criteria cri1 = new Criteria(Column.getColumn("Ptrx_Group", "ACCESSTYPE"), "complete", 0);
        sq.setCriteria(cri1.and(cri));
        return sq;
    }

    /**
     * This is the user-group counterpart of getPgsqlResourceQuery9. It starts from
     * Ptrx_UserGroupMembers and reaches resource groups through Ptrx_ResGrpUserGroup. The select
     * list and its aliases are identical, so rows from both methods have the same shape.
     */
    public static SelectQuery getPgsqlResourceQuery10(long longUserID, Long[] appIDs,Criteria cri) {
        final Table table = Table.getTable("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers");
        final SelectQuery sq = new SelectQueryImpl(table);
        final Join joinPtrxResGrpUserGroup = new Join(table,Table.getTable("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"),new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"),Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"),0), 2);
        sq.addJoin(joinPtrxResGrpUserGroup);
        // Links through the GROUPID of Ptrx_ResGrpUserGroup, so this join has to follow the
        // Ptrx_ResGrpUserGroup join.
        final Join joinResourceGroupMembers = new Join(table, Table.getTable("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 2);
        sq.addJoin(joinResourceGroupMembers);
        final Join joinPtrxResource = new Join(table, Table.getTable("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2);
        sq.addJoin(joinPtrxResource);
        final Join joinIdentification = new Join(table, Table.getTable("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1);
        sq.addJoin(joinIdentification);
        final Join joinPtrxPassword = new Join(table, Table.getTable("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1);
        sq.addJoin(joinPtrxPassword);
        final Join joinPtrxResourceSystemMembers = new Join(table, Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 1);
        sq.addJoin(joinPtrxResourceSystemMembers);
        final Join joinPtrxResourceSystem = new Join(table, Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1);
        sq.addJoin(joinPtrxResourceSystem);
        // Unlike getPgsqlResourceQuery9, here Ptrx_ResGrpUser is joined under its own name. Its
        // only join condition is the appIDs list, with no column tying it to the other tables. The
        // ACCESSTYPE filter below therefore uses the Ptrx_ResGrpUser name.
        final Join joinGroup = new Join(table, Table.getTable("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), appIDs, 8), 1);
        sq.addJoin(joinGroup);
        // Same BIGINT-typed user id constant as in getPgsqlResourceQuery9. It is aliased USERID so
        // that results from both methods carry the same column name.
        final Column col = Column.createFunction("DUMMY_COL", new Object[] { longUserID });
        col.setType(-5);
        col.setColumnAlias("USERID");
        sq.addSelectColumn(col);
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
        sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG1","UDF_LONG1"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG2","UDF_LONG2"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG3","UDF_LONG3"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG4","UDF_LONG4"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR1","UDF_CHAR1"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR2","UDF_CHAR2"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR3","UDF_CHAR3"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR4","UDF_CHAR4"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR5","UDF_CHAR5"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR6","UDF_CHAR6"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR7","UDF_CHAR7"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR8","UDF_CHAR8"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR9","UDF_CHAR9"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR1","UDF_SCHAR1"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR2","UDF_SCHAR2"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR3","UDF_SCHAR3"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE1","UDF_DATE1"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE2","UDF_DATE2"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE3","UDF_DATE3"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE4","UDF_DATE4"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE1","UDF_FILE1"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE2","UDF_FILE2"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE3","UDF_FILE3"));
		sq.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE4","UDF_FILE4"));		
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
        // The access-type condition is ANDed with the caller's criteria, as in
        // getPgsqlResourceQuery9, but here it applies to the Ptrx_ResGrpUser name.
        final Criteria cri1 = new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), "complete", 0);
        sq.setCriteria(cri1.and(cri));
        return sq;
    }

}
