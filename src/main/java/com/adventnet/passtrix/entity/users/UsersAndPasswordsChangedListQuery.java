/*
 * Builds a query listing the distinct resource, account and operating-system combinations whose
 * password history was modified by a given user name. The inner query starts at Ptrx_Resource and
 * chains joins through Ptrx_PasswordHistory, Ptrx_Account, Ptrx_ResourceSystemMembers and
 * Ptrx_ResourceSystem. It filters on MODIFIEDBY and groups by its three selected columns, so each
 * combination appears once. The outer query wraps the result as derived table Ptrx_PasswordList
 * and re-selects the three aliases. Any exception while building returns null.
 */
package com.adventnet.passtrix.entity.users;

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
import java.util.logging.Logger;

/*
 * SQL to fetch List of Users and Resource for Password Management Report View
 */
public class UsersAndPasswordsChangedListQuery {

    private static final Logger LOGGER = Logger.getLogger(UsersAndPasswordsChangedListQuery.class.getName());

    /**
     * Builds the sql query for Password Changed Users & Resource list for
     * Password Management Report View
     *
     * @param userName
     *            The User Name
     * @return SelectQuery, or null if building the query fails
     */
    public static SelectQuery getUsersPasswordChangedListViewSQLQuery(final String userName) {

        // Every query-building step is inside the try, so any failure gives null rather than an
        // exception.
        try {
            // Start of Inner Query Builder
            SelectQuery subQuery = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));

            // Setting Joins (comparator 0, join type 2)
            subQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
                new Table("Ptrx_PasswordHistory", "Ptrx_PasswordHistory"),
                new Criteria(Column.getColumn("Ptrx_PasswordHistory", "RESOURCEID"),
                    Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0),
                2));

            // The criteria uses Ptrx_PasswordHistory.ACCOUNTID, so this join relies on the history
            // join above and must follow it.
            subQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
                new Table("Ptrx_Account", "Ptrx_Account"),
                new Criteria(Column.getColumn("Ptrx_PasswordHistory", "ACCOUNTID"),
                    Column.getColumn("Ptrx_Account", "ACCOUNTID"), 0),
                2));

            // Links each resource to its membership row, which the next join needs to reach the
            // resource system.
            subQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
                new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),
                new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
                    Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0),
                2));

            // The criteria reads Ptrx_ResourceSystemMembers.OSID, so this join must come after the
            // members join.
            subQuery
                .addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
                    new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),
                    new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"),
                        Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0),
                    2));

            // Adding select columns and criteria
            subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
            // LOGINNAME becomes ANAME and OPERATINGSYSTEM becomes RTYPE; the outer query selects
            // these aliases, so they must match.
            subQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "ANAME"));
            subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "RTYPE"));
            // Only history rows whose MODIFIEDBY equals userName are kept.
            subQuery.setCriteria(
                new Criteria(Column.getColumn("Ptrx_PasswordHistory", "MODIFIEDBY"), userName, 0));

            // Adding Group By
            List<GroupByColumn> groupByList = new ArrayList<GroupByColumn>();
            // The group-by repeats exactly the three selected columns with no aggregate, so it
            // acts as a distinct. For example, three history rows for the same resource, account
            // and operating system yield one result row.
            groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Account", "LOGINNAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM"), false));
            subQuery.setGroupByClause(new GroupByClause(groupByList));
            // End of Inner Query Builder

            // Start Of Outer Query Builder
            final String derivedTableName = "Ptrx_PasswordList";
            // The derived table name qualifies each outer column below and must match them.
            SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCENAME", "RESOURCENAME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "ANAME", "ANAME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "RTYPE", "RTYPE"));

            // The outer query returns the same three columns under the same aliases.
            return finalQuery;
            // End of Outer Query Builder
        } catch (final Exception exception) {
            // Failures from the query library calls land here, and the method returns null.
            LOGGER.log(Level.SEVERE, "Exception occurred at getUsersPasswordChangedListViewSQLQuery(): ",
                exception.getMessage());
            return null;
        }

    }

}
