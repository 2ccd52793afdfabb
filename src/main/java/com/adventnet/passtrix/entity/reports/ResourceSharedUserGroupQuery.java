/*
 * Builds a query listing the user groups that a given resource is shared with, giving each group's
 * name and access type. It reads Ptrx_ResUserGroup joined to Ptrx_UserGroup on USERGROUPID and
 * filters on RESOURCEID. It then wraps that as a derived table and groups on both columns so each
 * name and access type pair appears once. On any exception it logs and returns null.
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

public class ResourceSharedUserGroupQuery {

    private static final Logger LOGGER = Logger.getLogger(ResourceSharedUserGroupQuery.class.getName());

    /**
     * resourceId is used only in the inner query's RESOURCEID criterion. Nothing here touches the
     * database, and a null return signals a build failure.
     */
    public static SelectQuery getResSharedUserGrpListSQLQuery(Long resourceId) {
        SelectQuery selectQuery = null;

        try {

            SelectQuery newUserGroupSharedSQuery = new SelectQueryImpl(new Table("Ptrx_ResUserGroup", "Ptrx_ResUserGroup"));
            newUserGroupSharedSQuery.addJoin(new Join(new Table("Ptrx_ResUserGroup", "Ptrx_ResUserGroup"), new Table("Ptrx_UserGroup", "Ptrx_UserGroup"), new Criteria(Column.getColumn("Ptrx_ResUserGroup", "USERGROUPID"), Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), 0), 2));
            newUserGroupSharedSQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "GROUPNAME"));
            newUserGroupSharedSQuery.addSelectColumn(Column.getColumn("Ptrx_ResUserGroup", "ACCESSTYPE"));
            newUserGroupSharedSQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ResUserGroup", "RESOURCEID"), resourceId, 0));

            String ResGrpUserGrpShare = "Ptrx_ResUsrGrp";
            // The outer query reads the inner columns by their own names, GROUPNAME and
            // ACCESSTYPE, through the alias Ptrx_ResUsrGrp.
            selectQuery = new SelectQueryImpl(new DerivedTable(ResGrpUserGrpShare, newUserGroupSharedSQuery));
            selectQuery.addSelectColumn(Column.getColumn(ResGrpUserGrpShare, "GROUPNAME", "GROUPNAME"));
            selectQuery.addSelectColumn(Column.getColumn(ResGrpUserGrpShare, "ACCESSTYPE", "ACCESSTYPE"));

            // Grouping on both columns with no aggregate removes duplicates. Two share rows naming
            // group G1 with the same access type come out as one row.
            List<GroupByColumn> goupByList = new ArrayList<GroupByColumn>();
            goupByList.add(new GroupByColumn(Column.getColumn(ResGrpUserGrpShare, "GROUPNAME"), false));
            goupByList.add(new GroupByColumn(Column.getColumn(ResGrpUserGrpShare, "ACCESSTYPE"), false));
            selectQuery.setGroupByClause(new GroupByClause(goupByList));

        } catch (Exception ex) {
            // Any failure yields null instead of a partly built query.
            LOGGER.log(Level.SEVERE, "Exception occurred at getResSharedUserGrpListSQLQuery(): ",ex.getMessage());
            return null;
        }
        return selectQuery;

    }

}
