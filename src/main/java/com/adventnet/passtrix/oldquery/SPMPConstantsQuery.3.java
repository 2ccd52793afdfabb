package com.adventnet.passtrix.oldquery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

public class SPMPConstantsQuery {

    /**
     * Builds, but does not run, a query for the session user's disabled resources with their
     * custom fields and operating system details. The caller supplies the extra search criteria
     * and the operation word.
     */
    public static SelectQuery getPgsqlResTabDisabledQuery1(final long sessionuserId, final Criteria searchCriteria, final String searchOperation) {
        Table resourceTable = new Table("Ptrx_Resource", "Ptrx_Resource");
        final SelectQuery optdisabledResTabQuery = (SelectQuery)new SelectQueryImpl((Table)resourceTable);
        optdisabledResTabQuery.addJoin(new Join((Table)resourceTable, new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), (Object)Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1));
        optdisabledResTabQuery.addJoin(new Join((Table)resourceTable, new Table("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), (Object)Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1));
        optdisabledResTabQuery.addJoin(new Join((Table)resourceTable, new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), (Object)Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2));
        optdisabledResTabQuery.addJoin(new Join((Table)resourceTable, new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), (Object)Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 2));
        
        // The USERID filter in the criteria below refers to Ptrx_Owner, so this join must stay
        // while that filter does.
        optdisabledResTabQuery.addJoin(new Join((Table)resourceTable, new Table("Ptrx_Owner", "Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), (Object)Column.getColumn("Ptrx_Owner", "RESOURCEID"), 0), 2));
        // The session user ID goes out as a constant column aliased USERID, so every row carries
        // it. Type -5 is java.sql.Types.BIGINT, matching the long passed in.
        final Column dummyCols = Column.createFunction("DUMMY_COL", new Object[] { sessionuserId });
        dummyCols.setType(-5);
        dummyCols.setColumnAlias("USERID");
        optdisabledResTabQuery.addSelectColumn(dummyCols);
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "ISDISABLED", "ISDISABLED"));
        // The result shows the alias, not the column name, so changing a UDF_ alias changes the
        // key each row is read by.
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
        
        // DEPARTMENT appears in the result as DEPT, while the other fields keep their own names.
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
        
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
        
        // These columns reach Ptrx_Resource only through Ptrx_ResourceSystemMembers on OSID, so
        // they depend on both resource-system joins above.
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID","OSID"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM","OPERATINGSYSTEM"));
        optdisabledResTabQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON","ICON"));
        
        // searchOperation must be exactly " AND " or " OR ", spaces included. Any other value,
        // including null, leaves the query with no criteria, so rows are not limited to the user's
        // owned, disabled resources.
        if (" AND ".equals(searchOperation)) {
            // This limits rows to resources owned by the session user, matching the caller's
            // criteria, and marked disabled.
            optdisabledResTabQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Owner", "USERID"), (Object)sessionuserId, 0).and(searchCriteria).and(new Criteria(Column.getColumn("Ptrx_Resource", "ISDISABLED"), (Object)true, 0)));
        }
        else if (" OR ".equals(searchOperation)) {
            optdisabledResTabQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Owner", "USERID"), (Object)sessionuserId, 0).and(searchCriteria).and(new Criteria(Column.getColumn("Ptrx_Resource", "ISDISABLED"), (Object)true, 0)));
        }
        return optdisabledResTabQuery;
    }
}
