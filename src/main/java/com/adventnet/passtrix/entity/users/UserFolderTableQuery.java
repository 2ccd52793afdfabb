/*
 * Takes the select query from PasswordHandler.getComputedSelectQuery, built for the given userId
 * and folderId, and adds a GROUP BY over the Ptrx_Pwds columns. The grouping covers the resource
 * and account fields, C1 to C24, A1 to A24 and PTRX_NOTES. It also includes CONNECTION_TYPE when
 * FeatureEditionMapper.isRAMOnly() is true. Rows that agree on every grouped column collapse into
 * one. Any exception yields null.
 */
package com.adventnet.passtrix.entity.users;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.passtrix.PasswordHandler;
import com.adventnet.passtrix.edition.FeatureEditionMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserFolderTableQuery {
    private static final Logger LOGGER = Logger.getLogger(UserFolderTableQuery.class.getName());

    /**
     * Both ids go straight to getComputedSelectQuery along with fixed flag values, and this method
     * adds only the grouping on top of what that call returns.
     */
    public static SelectQuery getUserFoldersQuery(Long userId, Long folderId) {
        SelectQuery selQuery;
        try {
            // If getComputedSelectQuery throws, the catch below returns null. If it returns null,
            // setGroupByClause throws a NullPointerException, which the same catch also turns into
            // null.
            selQuery = PasswordHandler.getComputedSelectQuery(userId, false, false, false, null, null, false, true, folderId);

            final List<GroupByColumn> groupByColumnList = new ArrayList<>();
            // Every grouping column is resolved against the name Ptrx_Pwds, so the computed query
            // must expose its table or derived table under exactly that name for these references
            // to match.
            final String pwds = "Ptrx_Pwds";
            // Under standard SQL grouping, each column selected without aggregation must appear in
            // this list. A column added to the computed select list therefore needs a matching
            // entry here, or the database may reject the query.
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "PTRX_RID"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "PTRX_AID"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "PTRX_RNAME"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "PTRX_DESC"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "DOMAINNAME"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "PTRX_LNAME"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "PTRX_PWD"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "PTRX_ATYPE"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "PTRX_DNSN"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "PTRX_DEPT"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "PTRX_LOTN"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "PTRX_OSTYPE"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "PTRX_RURL"), false));

            // C1 to C24 are added one by one in ascending order; the order sets the GROUP BY
            // column order but not which rows are merged.
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "C1"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "C2"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "C3"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "C4"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "C5"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "C6"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "C7"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "C8"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "C9"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "C10"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "C11"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "C12"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "C13"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "C14"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "C15"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "C16"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "C17"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "C18"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "C19"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "C20"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "C21"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "C22"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "C23"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "C24"), false));

            // A1 to A24 follow the same pattern, and PTRX_NOTES closes the fixed part, giving 13 +
            // 24 + 24 + 1 = 62 entries.
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "A1"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "A2"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "A3"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "A4"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "A5"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "A6"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "A7"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "A8"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "A9"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "A10"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "A11"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "A12"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "A13"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "A14"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "A15"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "A16"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "A17"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "A18"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "A19"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "A20"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "A21"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "A22"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "A23"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "A24"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "PTRX_NOTES"), false));

            // CONNECTION_TYPE is grouped only when isRAMOnly() returns true, giving 63 entries;
            // otherwise the column is left out of the grouping.
            if (FeatureEditionMapper.isRAMOnly()) {
                groupByColumnList.add(new GroupByColumn(Column.getColumn(pwds, "CONNECTION_TYPE"), false));
            }
            // The whole list is installed as one GroupByClause after all entries are collected, so
            // any conditional column must be added before this call.
            selQuery.setGroupByClause(new GroupByClause(groupByColumnList));
        } catch (Exception exp) {
            // Failures are logged at SEVERE, and the method returns null instead of a partly built
            // query, even when the failure comes after selQuery was assigned.
            LOGGER.log(Level.SEVERE, "Exception occurred at getUserFoldersQuery(): ", exp.getMessage());
            selQuery = null;
        }
        return selQuery;
    }
}
