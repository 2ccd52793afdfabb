package com.adventnet.passtrix.oldquery;

import java.sql.Types;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

/**
 * Builds the select queries over Ptrx_Resource and its joined account, password, resource-system
 * and owner tables. Callers read the result columns by the aliases set here, so renaming an alias
 * changes what callers see.
 */
public class SPMPConstantsQuery
{

    /**
     * Returns resource, OS and account columns with every row tagged by userid. No criteria is
     * set, so rows are not limited to this user. A resource matched by several Ptrx_Account or
     * Ptrx_Owner rows appears once per combination.
     */
    public static SelectQuery getPgsqlAddEditCriteriaGroupQuery(long userid)
    {
        Table table2 = null;
        Table table1 = null;

        table1 = new Table("Ptrx_Resource","Ptrx_Resource");
        SelectQuery query = (SelectQuery) new SelectQueryImpl(table1);
        table2 = new Table("Ptrx_Account","Ptrx_Account");
        // Every join uses Ptrx_Resource as its left table, but some join conditions name columns
        // of tables joined earlier. Keep this order: the Ptrx_Password join reads
        // Ptrx_Account.PASSWDID, so the account join must come first.
        query.addJoin(new Join(table1, table2, new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"), Column.getColumn("Ptrx_Account","RESOURCEID"), 0), 1));
        table2 = new Table("Ptrx_Password","Ptrx_Password");
        query.addJoin(new Join(table1, table2, new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"), Column.getColumn("Ptrx_Password","PASSWDID"), 0), 1));
        table2 = new Table("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers");
        query.addJoin(new Join(table1, table2, new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"), 0), 2));
        table2 = new Table("Ptrx_ResourceSystem","Ptrx_ResourceSystem");
        // The condition reads Ptrx_ResourceSystemMembers.OSID, so this join must follow the
        // members join above.
        query.addJoin(new Join(table1, table2, new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"), Column.getColumn("Ptrx_ResourceSystem","OSID"), 0), 2));
        table2 = new Table("Ptrx_Owner","Ptrx_Owner");
        // Ptrx_Owner is joined here although none of its columns are selected and this method sets
        // no criteria on it; it can still repeat rows.
        query.addJoin(new Join(table1, table2, new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"), Column.getColumn("Ptrx_Owner","RESOURCEID"), 0), 2));
        // userid goes into the query as a constant column rather than a filter, so each row
        // carries the same value under the alias USERID.
        Column usridColumn = Column.createFunction("DUMMY_COL", new Object[]{userid});
        // BIGINT matches the Java long passed in, so the value reads back as a long.
        usridColumn.setType(Types.BIGINT);
        usridColumn.setColumnAlias("USERID");

        query.addSelectColumn(usridColumn);

        query.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEID", "RESOURCEID"));

        query.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCENAME", "RESOURCENAME"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEDESC", "RESOURCEDESC"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","DOMAINNAME", "DOMAINNAME"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","IPADDRESS", "IPADDRESS"));
        // Resource custom columns are aliased UDF_*. Account columns with the same physical names
        // get the A* aliases below, so the two never share a result name.
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG1", "UDF_LONG1"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG2", "UDF_LONG2"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG3", "UDF_LONG3"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG4", "UDF_LONG4"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR1", "UDF_CHAR1"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR2", "UDF_CHAR2"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR3", "UDF_CHAR3"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR4", "UDF_CHAR4"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR5", "UDF_CHAR5"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR6", "UDF_CHAR6"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR7", "UDF_CHAR7"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR8", "UDF_CHAR8"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR9", "UDF_CHAR9"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR1", "UDF_SCHAR1"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR2", "UDF_SCHAR2"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR3", "UDF_SCHAR3"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE1", "UDF_DATE1"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE2", "UDF_DATE2"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE3", "UDF_DATE3"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE4", "UDF_DATE4"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE1", "UDF_FILE1"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE2", "UDF_FILE2"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE3", "UDF_FILE3"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE4", "UDF_FILE4"));

        // The alias is DEPT, not DEPARTMENT; readers must use DEPT.
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","DEPARTMENT", "DEPT"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","LOCATION", "LOCATION"));

        query.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEURL", "RESOURCEURL"));

        query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem","OSID", "OSID"));
        query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem","OPERATINGSYSTEM", "OPERATINGSYSTEM"));
        query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem","ICON", "ICON"));

        // The PTRX_ prefix keeps this apart from resource columns in the same row.
        query.addSelectColumn(Column.getColumn("Ptrx_Account","LOGINNAME","PTRX_LNAME"));

        // The account aliases run A1 to A24 in one sequence across types: CHAR1-9 are A1-A9,
        // LONG1-4 are A10-A13, DATE1-4 are A14-A17, SCHAR1-3 are A18-A20 and FILE1-4 are A21-A24.
        // For example, COLUMN_LONG2 is A11 and COLUMN_FILE1 is A21. Inserting a column here shifts
        // every later alias.
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR1","A1"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR2","A2"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR3","A3"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR4","A4"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR5","A5"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR6","A6"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR7","A7"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR8","A8"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_CHAR9","A9"));
        
        // Continues the sequence after A9, so the longs start at A10.
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_LONG1","A10"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_LONG2","A11"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_LONG3","A12"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_LONG4","A13"));
        
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_DATE1","A14"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_DATE2","A15"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_DATE3","A16"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_DATE4","A17"));
        
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_SCHAR1","A18"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_SCHAR2","A19"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_SCHAR3","A20"));
        
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_FILE1","A21"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_FILE2","A22"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_FILE3","A23"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account","COLUMN_FILE4","A24"));

        // Comes through the Ptrx_Password join, which is keyed on the account's PASSWDID.
        query.addSelectColumn(Column.getColumn("Ptrx_Password","DESCRIPTION","PTRX_NOTES"));
        return query;
    }
    
    /**
     * Uses the same joins as the add/edit query, but selects only resource and OS columns and
     * keeps only rows whose Ptrx_Owner.USERID is compared against userid. Ptrx_Account is still
     * joined though none of its columns are selected, so a resource with three accounts yields
     * three identical rows.
     */
    public static SelectQuery getPgsqlResourceTabQuery(long userid) {
        Table table2 = null;
        Table table1 = null;

        table1 = new Table("Ptrx_Resource","Ptrx_Resource");
        SelectQuery query = (SelectQuery) new SelectQueryImpl(table1);
        table2 = new Table("Ptrx_Account","Ptrx_Account");
        query.addJoin(new Join(table1, table2, new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"), Column.getColumn("Ptrx_Account","RESOURCEID"), 0), 1));
        table2 = new Table("Ptrx_Password","Ptrx_Password");
        query.addJoin(new Join(table1, table2, new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"), Column.getColumn("Ptrx_Password","PASSWDID"), 0), 1));
        table2 = new Table("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers");
        query.addJoin(new Join(table1, table2, new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"), 0), 2));
        table2 = new Table("Ptrx_ResourceSystem","Ptrx_ResourceSystem");
        query.addJoin(new Join(table1, table2, new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"), Column.getColumn("Ptrx_ResourceSystem","OSID"), 0), 2));
        table2 = new Table("Ptrx_Owner","Ptrx_Owner");
        query.addJoin(new Join(table1, table2, new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"), Column.getColumn("Ptrx_Owner","RESOURCEID"), 0), 2));
        // Same constant USERID column as in the add/edit query, so both results expose USERID the
        // same way.
        Column usridColumn = Column.createFunction("DUMMY_COL", new Object[]{userid});
        usridColumn.setType(Types.BIGINT);
        usridColumn.setColumnAlias("USERID");

        query.addSelectColumn(usridColumn);

        query.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEID", "RESOURCEID"));

        query.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCENAME", "RESOURCENAME"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEDESC", "RESOURCEDESC"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","DOMAINNAME", "DOMAINNAME"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","IPADDRESS", "IPADDRESS"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG1", "UDF_LONG1"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG2", "UDF_LONG2"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG3", "UDF_LONG3"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_LONG4", "UDF_LONG4"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR1", "UDF_CHAR1"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR2", "UDF_CHAR2"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR3", "UDF_CHAR3"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR4", "UDF_CHAR4"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR5", "UDF_CHAR5"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR6", "UDF_CHAR6"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR7", "UDF_CHAR7"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR8", "UDF_CHAR8"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_CHAR9", "UDF_CHAR9"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR1", "UDF_SCHAR1"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR2", "UDF_SCHAR2"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_SCHAR3", "UDF_SCHAR3"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE1", "UDF_DATE1"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE2", "UDF_DATE2"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE3", "UDF_DATE3"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_DATE4", "UDF_DATE4"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE1", "UDF_FILE1"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE2", "UDF_FILE2"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE3", "UDF_FILE3"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","COLUMN_FILE4", "UDF_FILE4"));

        query.addSelectColumn(Column.getColumn("Ptrx_Resource","DEPARTMENT", "DEPT"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource","LOCATION", "LOCATION"));

        query.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEURL", "RESOURCEURL"));

        query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem","OSID", "OSID"));
        query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem","OPERATINGSYSTEM", "OPERATINGSYSTEM"));
        query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem","ICON", "ICON"));

        // This is the only criteria in this class. It filters through the Ptrx_Owner join, so a
        // resource with no matching owner row cannot satisfy it.
        query.setCriteria(new Criteria(Column.getColumn("Ptrx_Owner","USERID"), userid, 0));
        
        return query;
    }
}
