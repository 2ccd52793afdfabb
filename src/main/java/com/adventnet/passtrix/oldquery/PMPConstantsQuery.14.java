package com.adventnet.passtrix.oldquery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.ArrayList;

/**
 * Builds the auto-logon select query and the group-by clauses over its result aliases. The alias
 * strings in the select list and in the group-by lists must match, so renaming one means renaming
 * the other.
 */
public class PMPConstantsQuery {

    // Select query for the favourite auto-logon entries of the given user.
    public static SelectQuery getPgsqlFavAutoLogons(long userId) {
        Table resourceTable = Table.getTable("Ptrx_Resource", "Ptrx_Resource");
        SelectQuery pgsqlFavAutoLogons = new SelectQueryImpl(resourceTable);
        pgsqlFavAutoLogons.addJoin(new Join(resourceTable, Table.getTable("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
        // This join and the ones after it compare Ptrx_Account columns, so the Ptrx_Account join
        // above has to stay ahead of them.
        pgsqlFavAutoLogons.addJoin(new Join(resourceTable, Table.getTable("Ptrx_FavouritePasswords", "Ptrx_FavouritePasswords"), new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_FavouritePasswords", "ACCOUNTID"), 0), 2));
        pgsqlFavAutoLogons.addJoin(new Join(resourceTable, Table.getTable("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_PassBasedAuthen", "PASSWDID"), 0), 1));
        pgsqlFavAutoLogons.addJoin(new Join(resourceTable, Table.getTable("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1));
        pgsqlFavAutoLogons.addJoin(new Join(resourceTable, Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 1));
        pgsqlFavAutoLogons.addJoin(new Join(resourceTable, Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1));
        // The user filter is part of this join's condition, not of the query criteria. It only
        // picks which access-time rows attach, so PTRX_TIME holds this user's own access times.
        pgsqlFavAutoLogons.addJoin(new Join(resourceTable, Table.getTable("Ptrx_AccessedTime", "Ptrx_AccessedTime"), new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_AccessedTime", "ACCOUNTID"), 0).and(new Criteria(Column.getColumn("Ptrx_AccessedTime", "USERID"), Long.valueOf(userId), 0)), 1));
        // Some joins are one-to-many, such as resource system members and access times, so the
        // same output row can appear more than once; distinct keeps one copy.
        pgsqlFavAutoLogons.setDistinct(true);
        // userId is emitted as a constant column aliased USERID, so every row carries the
        // requesting user. For example, userId 42 gives USERID 42 on each row. getGroupBy groups
        // on this alias when its flag is set.
        Column dummyColumn = Column.createFunction("DUMMY_COL", new Object[] { userId });
        dummyColumn.setType(-5);
        dummyColumn.setColumnAlias("USERID");
        pgsqlFavAutoLogons.addSelectColumn(dummyColumn);
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "PTRX_RID"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "PTRX_AID"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "PTRX_RNAME"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "PTRX_RURL"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "PTRX_DESC"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME"));
        // PTRX_PWD is always the empty string here because this query reads no password value.
        // Ptrx_Password only supplies DESCRIPTION, as PTRX_NOTES.
        Column accountPassDummyColumn = Column.createFunction("DUMMY_COL", new Object[] { "" });
        accountPassDummyColumn.setType(1);
        accountPassDummyColumn.setColumnAlias("PTRX_PWD");
        pgsqlFavAutoLogons.addSelectColumn(accountPassDummyColumn);
        // dummyColumn is reused for a second constant: every row gets PTRX_ATYPE 1, and
        // getPgautoLogonGroupBy groups on it.
        dummyColumn = Column.createFunction("DUMMY_COL", new Object[] { 1 });
        dummyColumn.setType(-5);
        dummyColumn.setColumnAlias("PTRX_ATYPE");
        pgsqlFavAutoLogons.addSelectColumn(dummyColumn);
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "PTRX_OSTYPE"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_AccessedTime", "TIMESTAMP", "PTRX_TIME"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "PTRX_DNSN"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "PTRX_DEPT"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "PTRX_LOTN"));
        // Resource custom columns are aliased in one running sequence by kind: CHAR1-9 as C1-C9,
        // LONG1-4 as C10-C13, DATE1-4 as C14-C17, SCHAR1-3 as C18-C20 and FILE1-4 as C21-C24. So
        // COLUMN_LONG1 is C10 and COLUMN_FILE1 is C21. Both group-by builders refer to these
        // aliases.
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "C1"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "C2"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "C3"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "C4"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "C5"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "C6"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "C7"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "C8"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "C9"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "C10"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "C11"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "C12"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "C13"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "C14"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "C15"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "C16"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "C17"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "C18"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "C19"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "C20"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "C21"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "C22"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "C23"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "C24"));
        // Account custom columns follow the same numbering with the prefix A, so COLUMN_DATE1 is
        // A14.
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR1", "A1"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR2", "A2"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR3", "A3"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR4", "A4"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR5", "A5"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR6", "A6"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR7", "A7"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR8", "A8"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_CHAR9", "A9"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG1", "A10"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG2", "A11"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG3", "A12"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_LONG4", "A13"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE1", "A14"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE2", "A15"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE3", "A16"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_DATE4", "A17"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_SCHAR1", "A18"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_SCHAR2", "A19"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_SCHAR3", "A20"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE1", "A21"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE2", "A22"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE3", "A23"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Account", "COLUMN_FILE4", "A24"));
        pgsqlFavAutoLogons.addSelectColumn(Column.getColumn("Ptrx_Password", "DESCRIPTION", "PTRX_NOTES"));
        // Only accounts in this user's favourites are returned. This is the only criteria set on
        // the query, and it is set last.
        Criteria userCrit = new Criteria(Column.getColumn("Ptrx_FavouritePasswords", "USERID"), Long.valueOf(userId), 0);
        pgsqlFavAutoLogons.setCriteria(userCrit);
        return pgsqlFavAutoLogons;
    }

    /**
     * Groups by the per-account aliases of getPgsqlFavAutoLogons, looked up under tableAlias.
     * DOMAINNAME and PTRX_ATYPE are never in this list.
     */
    public static GroupByClause getGroupBy(String tableAlias, boolean userIdFlag) {
        ArrayList list = new ArrayList();
        // USERID and PTRX_TIME are grouped only when userIdFlag is true. With false, standard SQL
        // rejects a query that still selects them ungrouped and unaggregated.
        if (userIdFlag) {
            list.add(new GroupByColumn(Column.getColumn(tableAlias, "USERID"), false));
        }
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_RID"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_AID"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_RNAME"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_DESC"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_LNAME"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_PWD"), false));
        // PTRX_TIME goes in with USERID because access times are per user, so grouping on one
        // without the other would mix users' times.
        if (userIdFlag) {
            list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_TIME"), false));
        }
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_DNSN"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_DEPT"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_LOTN"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_OSTYPE"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_RURL"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C1"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C2"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C3"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C4"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C5"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C6"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C7"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C8"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C9"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C10"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C11"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C12"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C13"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C14"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C15"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C16"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C17"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C18"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C19"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C20"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C21"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C22"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C23"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C24"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A1"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A2"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A3"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A4"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A5"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A6"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A7"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A8"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A9"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A10"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A11"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A12"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A13"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A14"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A15"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A16"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A17"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A18"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A19"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A20"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A21"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A22"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A23"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "A24"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_NOTES"), false));
        // The order of the columns in the list does not change which rows are grouped together.
        GroupByClause groupby = new GroupByClause(list);
        return groupby;
    }

    /**
     * Groups by resource-level aliases and PTRX_ATYPE only, leaving out the account, login,
     * password, A1-A24 and notes aliases. So two accounts on one resource with equal resource
     * values fall into a single group.
     */
    public static GroupByClause getPgautoLogonGroupBy(String tableAlias) {
        ArrayList list = new ArrayList();
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_RID"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_RNAME"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_DESC"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_DNSN"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_DEPT"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_ATYPE"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_LOTN"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_OSTYPE"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "PTRX_RURL"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C1"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C2"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C3"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C4"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C5"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C6"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C7"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C8"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C9"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C10"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C11"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C12"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C13"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C14"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C15"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C16"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C17"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C18"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C19"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C20"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C21"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C22"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C23"), false));
        list.add(new GroupByColumn(Column.getColumn(tableAlias, "C24"), false));
        GroupByClause groupby = new GroupByClause(list);
        return groupby;
    }
}
