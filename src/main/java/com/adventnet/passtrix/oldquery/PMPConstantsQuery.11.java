package com.adventnet.passtrix.oldquery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import java.sql.Types;

public class PMPConstantsQuery {

    public static SelectQuery getPgsqlRecentPasswords(long userID) {
        Table masterPrivileges = null;
        // Ptrx_Resource is the base table and is passed as the left table of every join below.
        masterPrivileges = Table.getTable("Ptrx_Resource", "Ptrx_Resource");
        final SelectQuery finalQuery = new SelectQueryImpl(masterPrivileges);

        // Join types: 2 = inner join, 1 = left join; criteria comparator 0 = equal
        //*****************JOINS************************
        finalQuery.addJoin(new Join(masterPrivileges, Table.getTable("Ptrx_Account", "Ptrx_Account"),
                new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
        // The condition uses Ptrx_Account columns, so this join relies on the Ptrx_Account join
        // above coming first. Being an inner join, it drops accounts with no recent-password
        // entry.
        finalQuery.addJoin(new Join(masterPrivileges, Table.getTable("Ptrx_RecentPasswords", "Ptrx_RecentPasswords"),
                new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_RecentPasswords", "ACCOUNTID"), 0), 2));
        // These are left joins, so an account with no matching PASSWDID row is still returned,
        // with null values from these tables.
        finalQuery.addJoin(new Join(masterPrivileges, Table.getTable("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"),
                new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_PassBasedAuthen", "PASSWDID"), 0), 1));
        finalQuery.addJoin(new Join(masterPrivileges, Table.getTable("Ptrx_Password", "Ptrx_Password"),
                new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1));
        // Resource-system membership is optional; a resource outside any resource system gives a
        // null PTRX_OSTYPE.
        finalQuery.addJoin(new Join(masterPrivileges, Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),
                new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 1));
        finalQuery.addJoin(new Join(masterPrivileges, Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),
                new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1));
        // USERID is tested in the join condition, not in WHERE, so accounts this user has never
        // accessed still appear, with a null PTRX_TIME. Moving it to WHERE would drop those rows.
        finalQuery.addJoin(new Join(masterPrivileges, Table.getTable("Ptrx_AccessedTime", "Ptrx_AccessedTime"),
                new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_AccessedTime", "ACCOUNTID"), 0).and(new Criteria(Column.getColumn("Ptrx_AccessedTime", "USERID"), Long.valueOf(userID), 0)), 1));

        //*****************Columns**********************
        final Column USERID = Column.createFunction("DUMMY_COL", new Object[]{userID});
        USERID.setType(Types.BIGINT);
        USERID.setColumnAlias("USERID");
        finalQuery.addSelectColumn(USERID);
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "PTRX_RID"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "PTRX_AID"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "PTRX_RNAME"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "PTRX_RURL"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "PTRX_DESC"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME"));
        // The password value is never selected. Every row carries an empty CHAR under PTRX_PWD, so
        // the column still exists in the result.
        final Column PWD = Column.createFunction("DUMMY_COL", new Object[]{""});
        PWD.setType(Types.CHAR);
        PWD.setColumnAlias("PTRX_PWD");
        finalQuery.addSelectColumn(PWD);
        // PTRX_ATYPE is the BIGINT constant 1 on every row.
        final Column TYPE = Column.createFunction("DUMMY_COL", new Object[]{1});
        TYPE.setType(Types.BIGINT);
        TYPE.setColumnAlias("PTRX_ATYPE");
        finalQuery.addSelectColumn(TYPE);
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "PTRX_OSTYPE"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_AccessedTime", "TIMESTAMP", "PTRX_TIME"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "PTRX_DNSN"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "PTRX_DEPT"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "PTRX_LOTN"));
        // The aliases C1 to C24 follow the order CHAR1-9, LONG1-4, DATE1-4, SCHAR1-3, FILE1-4.
        // Changing an alias renames that column in the result.
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "C1"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "C2"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "C3"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "C4"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "C5"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "C6"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "C7"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "C8"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "C9"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "C10"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "C11"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "C12"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "C13"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "C14"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "C15"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "C16"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "C17"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "C18"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "C19"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "C20"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "C21"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "C22"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "C23"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "C24"));

        // Account custom columns use the same numbering as the resource ones, with prefix A
        // instead of C.
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR1", "A1"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR2", "A2"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR3", "A3"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR4", "A4"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR5", "A5"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR6", "A6"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR7", "A7"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR8", "A8"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR9", "A9"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG1", "A10"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG2", "A11"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG3", "A12"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG4", "A13"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE1", "A14"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE2", "A15"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE3", "A16"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE4", "A17"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_SCHAR1", "A18"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_SCHAR2", "A19"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_SCHAR3", "A20"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE1", "A21"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE2", "A22"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE3", "A23"));
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE4", "A24"));
        // PTRX_NOTES comes from the left-joined Ptrx_Password, so it is null when no password row
        // matches.
        finalQuery.addSelectColumn(Column.getColumn("Ptrx_Password", "DESCRIPTION", "PTRX_NOTES"));
        // Together with the inner join on Ptrx_RecentPasswords, this keeps only accounts in the
        // given user's recent list. Each matching Ptrx_RecentPasswords row yields its own result
        // row.
        finalQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_RecentPasswords", "USERID"), Long.valueOf(userID), 0));
        return finalQuery;
    }

}
