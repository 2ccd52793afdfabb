/*
 * Builds, without running it, a two-level query listing the accounts that have a password history
 * entry timestamped inside a window that ends today and starts seven days back. The inner query
 * joins resource, account, password history, resource system membership and resource system, keeps
 * only history rows inside the window, and groups by login name, resource name, operating system
 * and resource ID, so each group carries its latest change time. The outer query wraps it as a
 * derived table and returns only login name, resource name and OS type. Any failure while building
 * gives null.
 */
package com.adventnet.passtrix.entity.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PasswordsChangedInLastSevenDaysQuery {

    private static final Logger LOGGER = Logger.getLogger(PasswordsChangedInLastSevenDaysQuery.class.getName());

    public static SelectQuery getPasswordChangedForDaysSQLQuery() {
        // cal1 is cloned from cal2, so both bounds start from the same instant before one is
        // shifted back; two separate getInstance calls could straddle midnight. Both use the JVM's
        // default time zone.
        Calendar cal2 = Calendar.getInstance();
        Calendar cal1 = (Calendar) cal2.clone();
        cal1.add(Calendar.DAY_OF_YEAR, -7);
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
        // Only the date part is formatted and the clock times are appended as text, so the window
        // always covers whole days: run on any day D, fdate is D minus 7 at 00:00:00 and tdate is
        // D at 23:59:59, eight calendar days inclusive.
        String fdate = format1.format(cal1.getTime()) + " 00:00:00";
        String tdate = format1.format(cal2.getTime()) + " 23:59:59";
        try {
            //SubQuery
            SelectQuery sQuery = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));

            // Every join names Ptrx_Resource as its left table, but the conditions chain: the
            // history join matches on Ptrx_Account and the OS join on Ptrx_ResourceSystemMembers,
            // so each depends on a table brought in by an earlier join.
            Join resourceAccountJoin = new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
                    new Table("Ptrx_Account", "Ptrx_Account"),
                    new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"),
                            Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0),
                    2);

            // This join passes 1 as its last argument where the other three pass 2. Accounts are
            // matched to their history rows by ACCOUNTID.
            Join accountPasswordHistoryJoin = new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
                    new Table("Ptrx_PasswordHistory", "Ptrx_PasswordHistory"),
                    new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"),
                            Column.getColumn("Ptrx_PasswordHistory", "ACCOUNTID"), 0),
                    1);

            Join resourceResourceSystemMembersJoin = new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
                    new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),
                    new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
                            Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0),
                    2);

            Join resourceOsJoin = new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
                    new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),
                    new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"),
                            Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0),
                    2);

            // The addJoin calls follow the dependency above: account before history, and
            // membership before resource system.
            sQuery.addJoin(resourceAccountJoin);
            sQuery.addJoin(accountPasswordHistoryJoin);
            sQuery.addJoin(resourceResourceSystemMembersJoin);
            sQuery.addJoin(resourceOsJoin);
            Column accountLoginName = Column.getColumn("Ptrx_Account", "LOGINNAME", "ANAME");
            sQuery.addSelectColumn(accountLoginName);
            Column resourceResourceName = Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME");
            sQuery.addSelectColumn(resourceResourceName);
            Column resourceSystemOperatingSystem = Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "RTYPE");
            sQuery.addSelectColumn(resourceSystemOperatingSystem);
            // Taking the maximum turns this into an aggregate, which is why each other selected
            // column is also in the group-by below. Its SQL type and data type are set explicitly,
            // and it is aliased "time".
            Column passwordHistoryTimestamp = Column.getColumn("Ptrx_PasswordHistory", "TIMESTAMP").maximum();
            passwordHistoryTimestamp.setType(java.sql.Types.TIMESTAMP);
            passwordHistoryTimestamp.setDataType("TIMESTAMP");
            passwordHistoryTimestamp.setColumnAlias("time");
            sQuery.addSelectColumn(passwordHistoryTimestamp);
            Column resourceResourceID = Column.getColumn("Ptrx_Resource", "RESOURCEID");
            sQuery.addSelectColumn(resourceResourceID);
            // 14 = between
            Criteria subCriteria = new Criteria(Column.getColumn("Ptrx_PasswordHistory", "TIMESTAMP"),
                    new String[]{fdate, tdate}, 14);
            sQuery.setCriteria(subCriteria);
            // RESOURCEID is part of the grouping, so two resources that share a name still form
            // separate groups. Once the outer query drops the ID, they show up as two
            // identical-looking rows.
            List<GroupByColumn> groupByColumns = new ArrayList<>();
            groupByColumns.add(new GroupByColumn(accountLoginName, false));
            groupByColumns.add(new GroupByColumn(resourceResourceName, false));
            groupByColumns.add(new GroupByColumn(resourceSystemOperatingSystem, false));
            groupByColumns.add(new GroupByColumn(resourceResourceID, false));
            sQuery.setGroupByClause(new GroupByClause(groupByColumns));

            //Main Query
            String derivedTableAlias = "Ptrx_PasswordList";
            // The outer query reads the derived table by the inner aliases ANAME, RESOURCENAME and
            // RTYPE, so renaming one of them inside the subquery breaks this select. The "time"
            // maximum and RESOURCEID are computed but not returned.
            SelectQuery mainQuery = new SelectQueryImpl(new DerivedTable(derivedTableAlias, sQuery));
            mainQuery.addSelectColumn(Column.getColumn(derivedTableAlias, "ANAME", "ANAME"));
            mainQuery.addSelectColumn(Column.getColumn(derivedTableAlias, "RESOURCENAME", "RESOURCENAME"));
            mainQuery.addSelectColumn(Column.getColumn(derivedTableAlias, "RTYPE", "RTYPE"));
            return mainQuery;
        } catch (Exception e) {
            // Any exception while building is only logged. The method then falls through to return
            // null, so callers have to check for null before executing the query.
            LOGGER.log(Level.SEVERE, "Exception occurred at getPasswordChangedForDaysSQLQuery(): ", e.getMessage());
        }
        return null;
    }

}
