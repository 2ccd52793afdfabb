/*
 * Builds, without running it, a password report query for the given user. It takes the query
 * returned by PasswordHandler.getComputedSelectQuery, restricts it to rows that carry an account
 * id, and groups it on a long fixed list of columns from the Ptrx_Pwds alias. Grouping on every
 * listed column collapses identical rows into one. The query is returned for the caller to
 * execute; if anything throws while it is being built, the error is logged and null is returned.
 */
package com.adventnet.passtrix.entity.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.passtrix.PasswordHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds a single static factory method and no instance state.
 */
public class UserAccessPasswordList
{

    /**
     * Shared logger, used only to record a failure to build the query.
     */
    private static final Logger LOGGER = Logger.getLogger(UserAccessPasswordList.class.getName());

    /**
     * userId is passed straight to PasswordHandler with false as the second argument. The returned
     * query is altered in place and then returned, so callers must handle a null result when
     * building fails.
     */
    public static SelectQuery getQuery(final Long userId)
    {
        try
        {
            // Every column below is looked up by this alias, so it has to match the alias used
            // inside the query from PasswordHandler. A mismatch gives columns that do not resolve
            // when the query runs.
            final String resourceGroupDerivedTableName = "Ptrx_Pwds";
            // If this returns null, the next line throws, and the catch block turns that into a
            // null return.
            final SelectQuery selectQuery = PasswordHandler.getComputedSelectQuery(userId, false);
            // Comparator 1 is the not-equal test used for exclusions elsewhere in these reports.
            // Comparing PTRX_AID with null therefore keeps only rows that have an account id.
            selectQuery.setCriteria(new Criteria(Column.getColumn(resourceGroupDerivedTableName, "PTRX_AID"), null, 1));
            
            // The grouping list acts as a distinct over these columns: two rows equal in every
            // listed column become one. If the base query selects a column not named here,
            // databases that enforce standard GROUP BY rules reject the query, so a column added
            // there must be added here too.
            final List<GroupByColumn> groupByCol = new ArrayList<GroupByColumn>();
            // The order of this list sets only the grouping order, not which rows survive.
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "PTRX_RID"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "PTRX_AID"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "PTRX_RNAME"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "PTRX_DESC"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "DOMAINNAME"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "PTRX_LNAME"), false));
            // The password value is part of the grouping key as well, so two rows for the same
            // account that differ only in this value stay separate.
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "PTRX_PWD"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "PTRX_ATYPE"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "PTRX_DNSN"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "PTRX_DEPT"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "PTRX_LOTN"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "PTRX_OSTYPE"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "PTRX_RURL"), false));
            // C1 through C24 are listed in numeric order with no gaps. Leaving one out would break
            // the grouping rule above if the base query selects it.
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "C1"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "C2"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "C3"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "C4"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "C5"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "C6"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "C7"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "C8"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "C9"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "C10"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "C11"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "C12"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "C13"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "C14"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "C15"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "C16"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "C17"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "C18"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "C19"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "C20"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "C21"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "C22"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "C23"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "C24"), false));
            // A1 through A24 follow the same pattern as the C columns: twenty-four entries in
            // numeric order.
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "A1"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "A2"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "A3"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "A4"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "A5"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "A6"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "A7"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "A8"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "A9"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "A10"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "A11"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "A12"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "A13"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "A14"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "A15"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "A16"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "A17"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "A18"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "A19"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "A20"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "A21"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "A22"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "A23"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "A24"), false));
            // PTRX_NOTES closes the list, giving sixty-two grouping columns in all: thirteen named
            // ones, twenty-four C columns, twenty-four A columns and this one.
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "PTRX_NOTES"), false));
            // Grouping is attached after the criteria, and both are set on the same query object
            // before it is returned.
            selectQuery.setGroupByClause(new GroupByClause(groupByCol));
            return selectQuery;

        }
        catch (Exception exception)
        {
            // Only the exception message goes to the log, and null is returned instead of a partly
            // built query.
            LOGGER.log(Level.SEVERE, "Exception occurred at getQuery(): ", exception.getMessage());
            return null;
        }
    }
}
