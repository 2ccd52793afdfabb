/*
 * Builds, without running it, a dashboard query that lists accounts whose password history shows
 * no change since a cutoff 90 days back, including accounts with no history at all. Resources are
 * joined to their accounts, left-joined to password history, and joined to their resource system.
 * Rows are then grouped per login, resource and system, and the latest history timestamp of each
 * group is tested against the cutoff. The grouped rows are wrapped as a derived table, from which
 * three columns are selected again. A failure during building returns null.
 */
package com.adventnet.passtrix.entity.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * PasswordsNotChangedForNinetyDays - DashBoard Query - Accounts Passwords not
 * changed for 90 Days
 */
public class PasswordsNotChangedForNinetyDays {

    private static final Logger LOGGER = Logger.getLogger(PasswordsNotChangedForNinetyDays.class.getName());

    /**
     * <p>The total SQL Query:
     * </p> <pre><code>
     * SELECT
     *   "Ptrx_PasswordList"."ANAME" AS "ANAME",
     *   "Ptrx_PasswordList"."RESOURCENAME" AS "RESOURCENAME",
     *   "Ptrx_PasswordList"."RTYPE" AS "RTYPE"
     * FROM
     *   (SELECT
     * 	 "Ptrx_Account"."LOGINNAME" AS "ANAME",
     * 	 "Ptrx_Resource"."RESOURCENAME" AS "RESOURCENAME",
     * 	 "Ptrx_ResourceSystem"."OPERATINGSYSTEM" AS "RTYPE",
     * 	 MAX("Ptrx_PasswordHistory"."TIMESTAMP") AS "time",
     * 	 "Ptrx_Resource"."RESOURCEID" AS "RESOURCEID"
     *   FROM (
     * 	 ("Ptrx_Resource" "Ptrx_Resource"
     * 	 JOIN "Ptrx_Account" "Ptrx_Account" ON
     * 	 "Ptrx_Account"."RESOURCEID" = "Ptrx_Resource"."RESOURCEID")
     *        LEFT JOIN "Ptrx_PasswordHistory" "Ptrx_PasswordHistory" ON
     * 	 "Ptrx_Account"."ACCOUNTID" = "Ptrx_PasswordHistory"."ACCOUNTID")
     * 	 JOIN "Ptrx_ResourceSystemMembers" "Ptrx_ResourceSystemMembers" ON
     * 	 "Ptrx_Resource"."RESOURCEID" = "Ptrx_ResourceSystemMembers"."RESOURCEID")
     *         JOIN "Ptrx_ResourceSystem" "Ptrx_ResourceSystem" ON
     * 	 "Ptrx_ResourceSystemMembers"."OSID" = "Ptrx_ResourceSystem"."OSID"
     *   GROUP BY
     * 	 "Ptrx_Account"."LOGINNAME",
     * 	 "Ptrx_Resource"."RESOURCENAME",
     * 	 "Ptrx_ResourceSystem"."OPERATINGSYSTEM",
     * 	 "Ptrx_Resource"."RESOURCEID"
     *   HAVING
     * 	 (MAX("Ptrx_PasswordHistory"."TIMESTAMP") < 'yyyy-MM-dd 00:00:00' (90 days ago)
     *        OR MAX("Ptrx_PasswordHistory"."TIMESTAMP") IS NULL)
     *   )"Ptrx_PasswordList"
     * </code></pre>
     *
     * @return SelectQuery Password Not Changed For Ninety Days SQL Query
     */
    public static SelectQuery getPasswordNotChangedForDaysSQLQuery() {

        SelectQuery resultQuery = null;

        // Today's Date
        Calendar today = (Calendar) Calendar.getInstance().clone();
        // Subtract days from today's date
        today.add(Calendar.DAY_OF_YEAR, -90);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The cutoff is the start of the day 90 days back, in the JVM's default time zone, as
        // text. Say that day is D, so the cutoff is D 00:00:00: a last change at D 10:00 is not
        // listed, while one at any time before D is listed.
        String daysAgo = sdf.format(today.getTime()) + " 00:00:00";

        try {
            SelectQuery subquery = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));

            // Inner join: each account of each resource becomes a row before the history rows are
            // attached.
            subquery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"),
                    new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"),
                            Column.getColumn("Ptrx_Resource", "RESOURCEID"), QueryConstants.EQUAL), Join.INNER_JOIN));

            // Left join, so accounts with no history rows are kept with null history columns.
            // Their MAX is then null, which the null branch of the condition below catches.
            subquery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
                    new Table("Ptrx_PasswordHistory", "Ptrx_PasswordHistory"),
                    new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"),
                            Column.getColumn("Ptrx_PasswordHistory", "ACCOUNTID"), QueryConstants.EQUAL), Join.LEFT_JOIN));

            // Inner join: resources that belong to no resource system are excluded, even when
            // their passwords are old.
            subquery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
                    new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),
                    new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
                            Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), QueryConstants.EQUAL), Join.INNER_JOIN));

            // Supplies OPERATINGSYSTEM for the RTYPE column of each group.
            subquery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
                    new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),
                    new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"),
                            Column.getColumn("Ptrx_ResourceSystem", "OSID"), QueryConstants.EQUAL), Join.INNER_JOIN));

            subquery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "ANAME"));
            subquery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
            subquery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "RTYPE"));

            // to find the max value
            Column lastUpdatedTimeColumn = Column.getColumn("Ptrx_PasswordHistory", "TIMESTAMP").maximum();
            // Typed as a timestamp and aliased time, so the aggregate is a named subquery column.
            // It is not selected again below, so it never reaches the result.
            lastUpdatedTimeColumn.setType(Types.TIMESTAMP);
            lastUpdatedTimeColumn.setColumnAlias("time");
            subquery.addSelectColumn(lastUpdatedTimeColumn);
            // RESOURCEID is selected and grouped so that two resources sharing a name stay
            // separate rows.
            subquery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID"));

            // Lists every non-aggregate select column. Because grouping uses LOGINNAME rather than
            // an account key, accounts with the same login on one resource would merge into one
            // row holding their latest change.
            List<GroupByColumn> list = new ArrayList<>();
            list.add(new GroupByColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "ANAME"), false));
            list.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"), false));
            list.add(new GroupByColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "RTYPE"), false));
            list.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID"), false));
            // A separate MAX column, with no alias, is built for the condition, which compares the
            // aggregate itself.
            Column maxTimeColumn = Column.getColumn("Ptrx_PasswordHistory", "TIMESTAMP").maximum();
            maxTimeColumn.setType(Types.TIMESTAMP);
            // Attached to the group-by clause, this condition acts on each group's latest
            // timestamp. A group is kept when that timestamp is before the cutoff, or when it is
            // null because the left join found no history.
            subquery.setGroupByClause(new GroupByClause(list, new Criteria(maxTimeColumn, daysAgo, QueryConstants.LESS_THAN)
                    .or(new Criteria(maxTimeColumn, null, QueryConstants.EQUAL))));

            String viewName = "Ptrx_PasswordList";
            // Wraps the grouped subquery as the derived table Ptrx_PasswordList. The outer columns
            // below must use that alias and the inner aliases.
            resultQuery = new SelectQueryImpl(new DerivedTable(viewName, subquery));
            // Only ANAME, RESOURCENAME and RTYPE are exposed; the latest timestamp and RESOURCEID
            // stay inside the subquery.
            resultQuery.addSelectColumn(Column.getColumn(viewName, "ANAME", "ANAME"));
            resultQuery.addSelectColumn(Column.getColumn(viewName, "RESOURCENAME", "RESOURCENAME"));
            resultQuery.addSelectColumn(Column.getColumn(viewName, "RTYPE", "RTYPE"));

        } catch (Exception exception) {
            // Building failures are logged as severe and reported to the caller only as a null
            // return.
            LOGGER.log(Level.SEVERE, "Exception occurred at getPasswordNotChangedForDaysSQLQuery(): ", exception.getMessage());
            return null;
        }

        return resultQuery;
    }
}
