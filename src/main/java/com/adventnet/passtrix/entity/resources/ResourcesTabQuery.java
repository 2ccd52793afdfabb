/*
 * Produces the query behind a resource listing and picks a builder based on whether a group id was
 * given: a group-scoped query if so, a computed query otherwise. The chosen query is then grouped
 * on 34 columns of the alias Ptrx_Pwds and marked distinct, so duplicate rows collapse. The
 * per-thread custom variables isUserFoldView and UserFolderId are removed on every exit. Any
 * exception, including a non-numeric group id, is logged and yields null.
 */
package com.adventnet.passtrix.entity.resources;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PasswordHandler;
import com.adventnet.passtrix.PersistenceHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ResourcesTabQuery {

    private static final Logger LOGGER = Logger.getLogger(ResourcesTabQuery.class.getName());

    /**
     * isManagedOwned and isDisabledResources only affect the computed branch. When a group id is
     * present they are ignored.
     */
    public static SelectQuery getResourceGroupHomeFilterQuery(HttpServletRequest request, String groupId, boolean isManagedOwned, boolean isDisabledResources) {
        try {
            SelectQuery finalQuery = null;
            // Both a Java null and the literal string "null" count as no group. For example, "15"
            // takes the group branch with 15L and the user id from the request, while null or
            // "null" takes the computed branch. "abc" makes Long.parseLong throw, and the catch
            // turns that into a null result.
            if (groupId != null && !"null".equals(groupId)) {
                finalQuery = PasswordHandler.getResourceGroupSelectQuery( PersistenceHandler.getUserId(request), Long.parseLong(groupId));
            } else {
                finalQuery = PasswordHandler.getComputedSelectQuery(request, true, isDisabledResources, isManagedOwned);
            }

            // The grouping columns name the alias Ptrx_Pwds without adding a table here. Whichever
            // builder ran must already produce a query in which that alias and every listed column
            // resolve.
            String derivedTableName = "Ptrx_Pwds";

            // The grouping key is ten named columns plus C1 through C24, 34 in all, and every
            // entry passes false as the second argument.
            List<GroupByColumn> groupByList = new ArrayList<GroupByColumn>();
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RID"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DESC"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "DOMAINNAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RURL"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C1"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C2"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C3"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C4"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C5"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C6"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C7"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C8"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C9"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C10"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C11"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C12"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C13"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C14"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C15"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C16"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C17"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C18"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C19"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C20"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C21"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C22"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C23"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C24"), false));

            // The group-by and distinct flag are set directly on the query object returned by
            // PasswordHandler. This method adds no columns or criteria of its own.
            finalQuery.setGroupByClause(new GroupByClause(groupByList));
            finalQuery.setDistinct(true);
            return finalQuery;
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Exception occurred at getResourceGroupHomeFilterQuery(): ", exception.getMessage());
            return null;
        } finally {
            PMPThreadLocal.removeCustomVariablesElement("isUserFoldView");
            PMPThreadLocal.removeCustomVariablesElement("UserFolderId");
        }
    }

}
