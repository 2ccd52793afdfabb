/*
 * Builds, without running it, a two-level query that lists account login names with their resource
 * name and operating system for accounts whose Ptrx_ResourceSync protocol matches a telnet
 * literal. The inner query joins resources to accounts, sync rows, system membership and systems,
 * filters on PROTOCOL, then groups on the three selected columns so each combination appears once.
 * The outer query re-selects those aliases from the derived table Ptrx_PasswordList. On any
 * exception the method logs and returns null.
 */
package com.adventnet.passtrix.entity.resources;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class ResourcesWithTelnetPasswordResetQuery {
    private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(ResourcesWithTelnetPasswordResetQuery.class.getName());

    //Telnet password getting modified list view
    public static SelectQuery getTelnetPasswordChangeListViewSQLQuery() {
        try {

            SelectQuery query = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
            query.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
            // The condition uses Ptrx_Account.ACCOUNTID, which exists in the query only after the
            // account join above, so the two joins must keep this order.
            query.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSync", "Ptrx_ResourceSync"), new Criteria(Column.getColumn("Ptrx_ResourceSync", "ACCOUNTID"), Column.getColumn("Ptrx_Account", "ACCOUNTID"), 0), 2));
            query.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2));
            query.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 2));

            query.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "ANAME"));
            query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
            query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "RTYPE"));
            
            // Applied before grouping, so only sync rows with the telnet literal, under comparator
            // code 0, feed the groups; PROTOCOL itself is not selected.
            query.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceSync", "PROTOCOL"), "telnet", 0));

            // With no aggregate, grouping removes duplicates: one login on one resource with two
            // telnet sync rows yields a single row.
            List<GroupByColumn> groupByColumns = new ArrayList<GroupByColumn>();
            groupByColumns.add(new GroupByColumn(Column.getColumn("Ptrx_Account", "LOGINNAME"), false));
            groupByColumns.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME"), false));
            groupByColumns.add(new GroupByColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM"), false));
            query.setGroupByClause(new GroupByClause(groupByColumns));

            String pwdAlias = "Ptrx_PasswordList";
            // The derived table lets the outer query read the grouped result by its aliases ANAME,
            // RESOURCENAME and RTYPE.
            SelectQuery selectQuery = new SelectQueryImpl(new DerivedTable(pwdAlias, query));

            selectQuery.addSelectColumn(Column.getColumn(pwdAlias, "ANAME", "ANAME"));
            selectQuery.addSelectColumn(Column.getColumn(pwdAlias, "RESOURCENAME", "RESOURCENAME"));
            selectQuery.addSelectColumn(Column.getColumn(pwdAlias, "RTYPE", "RTYPE"));

            return selectQuery;

        } catch (Exception ex) {
            // Logs only the exception message, then returns null below.
            LOGGER.log(Level.SEVERE, "Exception occurred at getTelnetPasswordChangeListViewSQLQuery(): ", ex.getMessage());
        }
        return null;
    }
}
