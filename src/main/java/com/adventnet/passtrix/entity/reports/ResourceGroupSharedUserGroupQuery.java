/*
 * Builds a query listing the user groups a given resource group is shared with, together with each
 * share's access type. An inner select joins the share rows to Ptrx_UserGroup for the group name
 * and keeps only the requested resource group. An outer select over it as a derived table groups
 * on both columns, so each name and access type pair appears once. Any exception is logged and
 * null is returned.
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

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ResourceGroupSharedUserGroupQuery {
    private static final Logger LOGGER = Logger.getLogger(ResourceGroupSharedUserGroupQuery.class.getName());

    /**
     * The query is built but not run, and a null return means building failed.
     */
    public static SelectQuery getResGrpSharedUserGrpListViewSQLQuery(final Long resourceGroupId) {
        try {
            SelectQuery query = new SelectQueryImpl(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"));

            query.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Table("Ptrx_UserGroup", "Ptrx_UserGroup"), new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), 0), 2));

            query.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "GROUPNAME"));

            query.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"));

            // This keeps only shares of the requested resource group, and an unmatched id simply
            // yields an empty result.
            query.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), resourceGroupId, 0));

            String derivedTableName = "Ptrx_ResGrpUsrGrp";
            SelectQuery query2 = new SelectQueryImpl(new DerivedTable(derivedTableName, query));
            query2.addSelectColumn(Column.getColumn(derivedTableName, "GROUPNAME", "GROUPNAME"));
            query2.addSelectColumn(Column.getColumn(derivedTableName, "ACCESSTYPE", "ACCESSTYPE"));

            List<GroupByColumn> groupby = new ArrayList<>();

            // With no aggregates, grouping on both columns removes duplicates: two share rows for
            // user groups that have the same name and the same access type give a single row.
            groupby.add(new GroupByColumn(Column.getColumn(derivedTableName, "GROUPNAME", "GROUPNAME"), false));
            groupby.add(new GroupByColumn(Column.getColumn(derivedTableName, "ACCESSTYPE", "ACCESSTYPE"), false));
            query2.setGroupByClause(new GroupByClause(groupby));

            return query2;
        }
        catch (Exception e) {
            ResourceGroupSharedUserGroupQuery.LOGGER.log(Level.SEVERE, "Exception occurred at getResGrpSharedUserGrpListViewSQLQuery(): ", e.getMessage());
            return null;
        }
    }
}
