/*
 * Builds a query that lists each distinct resource (id, name, description and OS type) found in
 * the computed password query for the given aCAID, sorted by resource name. It takes the query
 * from PasswordHandler.getComputedSelectQuery(aCAID, true), adds to it a grouping on 37 columns
 * under the alias Ptrx_Pwds and a criterion on PTRX_AID, then wraps it as the derived table
 * GROUPPASSWORDS. The outer query groups on the four resource columns, so a resource shows once
 * however many accounts it has. The computed query must expose these column names under Ptrx_Pwds
 * for the SQL to run; on any exception the method logs and returns null.
 */
package com.adventnet.passtrix.entity.resources;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.passtrix.PasswordHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class SuperUserAccessibleResourcesQuery {
    private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(SuperUserAccessibleResourcesQuery.class.getName());

    /**
     * aCAID is passed through unchanged to PasswordHandler; the result is built anew per call and
     * is null when any step throws.
     */
    public static SelectQuery getSuperResSharedViewQuery(Long aCAID) {
        try {

            // The returned query is changed directly by the setters below rather than copied here.
            SelectQuery subQuery = PasswordHandler.getComputedSelectQuery(aCAID, true);

            // Every column named here must exist under the alias Ptrx_Pwds in the computed query,
            // and any column it selects without aggregation must be listed for valid SQL grouping.
            List<GroupByColumn> gcols = new ArrayList<GroupByColumn>();
            String alias = "Ptrx_Pwds";
            gcols.add(new GroupByColumn(Column.getColumn(alias, "PTRX_RID"), false));
            gcols.add(new GroupByColumn(Column.getColumn(alias, "PTRX_AID"), false));
            gcols.add(new GroupByColumn(Column.getColumn(alias, "PTRX_RNAME"), false));
            gcols.add(new GroupByColumn(Column.getColumn(alias, "PTRX_DESC"), false));
            gcols.add(new GroupByColumn(Column.getColumn(alias, "DOMAINNAME"), false));
            gcols.add(new GroupByColumn(Column.getColumn(alias, "PTRX_LNAME"), false));
            // The password column is part of the key, so inner rows that differ only in password
            // stay separate; the outer grouping merges them later.
            gcols.add(new GroupByColumn(Column.getColumn(alias, "PTRX_PWD"), false));
            gcols.add(new GroupByColumn(Column.getColumn(alias, "PTRX_ATYPE"), false));
            gcols.add(new GroupByColumn(Column.getColumn(alias, "PTRX_DNSN"), false));
            gcols.add(new GroupByColumn(Column.getColumn(alias, "PTRX_DEPT"), false));
            gcols.add(new GroupByColumn(Column.getColumn(alias, "PTRX_LOTN"), false));
            gcols.add(new GroupByColumn(Column.getColumn(alias, "PTRX_OSTYPE"), false));
            gcols.add(new GroupByColumn(Column.getColumn(alias, "PTRX_RURL"), false));
            // C1 to C24 join the 13 named columns, giving 37 grouping columns, one row per
            // distinct combination.
            gcols.add(new GroupByColumn(Column.getColumn(alias, "C1"), false));
            gcols.add(new GroupByColumn(Column.getColumn(alias, "C2"), false));
            gcols.add(new GroupByColumn(Column.getColumn(alias, "C3"), false));
            gcols.add(new GroupByColumn(Column.getColumn(alias, "C4"), false));
            gcols.add(new GroupByColumn(Column.getColumn(alias, "C5"), false));
            gcols.add(new GroupByColumn(Column.getColumn(alias, "C6"), false));
            gcols.add(new GroupByColumn(Column.getColumn(alias, "C7"), false));
            gcols.add(new GroupByColumn(Column.getColumn(alias, "C8"), false));
            gcols.add(new GroupByColumn(Column.getColumn(alias, "C9"), false));
            gcols.add(new GroupByColumn(Column.getColumn(alias, "C10"), false));
            gcols.add(new GroupByColumn(Column.getColumn(alias, "C11"), false));
            gcols.add(new GroupByColumn(Column.getColumn(alias, "C12"), false));
            gcols.add(new GroupByColumn(Column.getColumn(alias, "C13"), false));
            gcols.add(new GroupByColumn(Column.getColumn(alias, "C14"), false));
            gcols.add(new GroupByColumn(Column.getColumn(alias, "C15"), false));
            gcols.add(new GroupByColumn(Column.getColumn(alias, "C16"), false));
            gcols.add(new GroupByColumn(Column.getColumn(alias, "C17"), false));
            gcols.add(new GroupByColumn(Column.getColumn(alias, "C18"), false));
            gcols.add(new GroupByColumn(Column.getColumn(alias, "C19"), false));
            gcols.add(new GroupByColumn(Column.getColumn(alias, "C20"), false));
            gcols.add(new GroupByColumn(Column.getColumn(alias, "C21"), false));
            gcols.add(new GroupByColumn(Column.getColumn(alias, "C22"), false));
            gcols.add(new GroupByColumn(Column.getColumn(alias, "C23"), false));
            gcols.add(new GroupByColumn(Column.getColumn(alias, "C24"), false));

            subQuery.setGroupByClause(new GroupByClause(gcols));
            // This criterion is set on the inner query before wrapping, so it filters its rows
            // rather than the outer result; it compares PTRX_AID with null under comparator code
            // 1.
            Criteria c1 = new Criteria(Column.getColumn(alias, "PTRX_AID"),null,1);
            subQuery.setCriteria(c1);

            // The alias variable is reused, so every column reference from here on names
            // GROUPPASSWORDS, not Ptrx_Pwds.
            alias = "GROUPPASSWORDS";

            SelectQuery query = new SelectQueryImpl(new DerivedTable(alias, subQuery));
            // Only the four resource-level columns are selected; account and password columns stay
            // inside the derived table.
            query.addSelectColumn(Column.getColumn(alias, "PTRX_RID"));
            query.addSelectColumn(Column.getColumn(alias, "PTRX_RNAME"));
            query.addSelectColumn(Column.getColumn(alias, "PTRX_DESC"));
            query.addSelectColumn(Column.getColumn(alias, "PTRX_OSTYPE"));

            // Grouping on the four selected columns collapses account rows: a resource with three
            // accounts in the inner result gives one row.
            List<GroupByColumn> groupByColumns = new ArrayList<GroupByColumn>();
            groupByColumns.add(new GroupByColumn(Column.getColumn(alias, "PTRX_RID"), false));
            groupByColumns.add(new GroupByColumn(Column.getColumn(alias, "PTRX_RNAME"), false));
            groupByColumns.add(new GroupByColumn(Column.getColumn(alias, "PTRX_DESC"), false));
            groupByColumns.add(new GroupByColumn(Column.getColumn(alias, "PTRX_OSTYPE"), false));
            query.setGroupByClause(new GroupByClause(groupByColumns));

            // Ordering uses the outer alias and applies to the grouped rows, so the list comes
            // back ordered by PTRX_RNAME.
            SortColumn sc = new SortColumn(Column.getColumn(alias, "PTRX_RNAME"), true, false, null);
            query.addSortColumn(sc);

            return query;
        } catch (Exception ex) {
            // The exception message alone is logged, and the method then falls through to return
            // null.
            LOGGER.log(Level.SEVERE, "Exception occurred at getSuperResSharedViewQuery(): ", ex.getMessage());
        }
        return null;
    }
}
