/*
 * Builds, without running it, a query that lists the resource groups visible to a super user:
 * groups the given user owns, plus non-default groups owned by others. Four select queries each
 * produce the same four columns in the same order: GRPNAME, ATYPE, GTYPE and GROUPID. Constant
 * text in each row marks ownership and whether the row came from the criteria-group table. The
 * four are unioned, wrapped as a derived table, and grouped on all four columns so identical rows
 * collapse. Any exception while building yields null instead of a query.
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
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UnionQueryImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SuperUserResourceGroupSharedQuery
{

    private static final Logger LOGGER = Logger.getLogger(SuperUserResourceGroupSharedQuery.class.getName());

    /**
     * Returns the grouped query, or null after logging if building it throws, so callers must
     * check for null before executing it. userId is compared with the group owner column in every
     * branch.
     */
    public static SelectQuery getSuperUserResGrpSharedSQLQuery(final Long userId)
    {
        try
        {
            //Query to fetch static resource groups owned by the user (no matching criteria group)
            final SelectQuery selectQuery1 = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
            // Join type 1 here works with the null test on Ptrx_CriteriaGroup.GROUPID in the
            // criteria below, so only groups with no criteria-group row are kept. A group owned by
            // the user therefore lands in this branch or in the criteria branch below, not both.
            selectQuery1.addJoin(new Join(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"), new Table("Ptrx_CriteriaGroup", "Ptrx_CriteriaGroup"), new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), Column.getColumn("Ptrx_CriteriaGroup", "GROUPID"), 0), 1));
            selectQuery1.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME", "GRPNAME"));
            // A constant column whose alias ATYPE must match the other branches. The union lines
            // columns up by position, and the outer query reads them by alias.
            final Column aTypeColumn = Column.createFunction("DUMMY_COL", new Object[]{"Owned"});
            aTypeColumn.setDataType("CHAR");
            aTypeColumn.setColumnAlias("ATYPE");
            // aTypeColumn is reused by the second branch and gTypeColumn by the third, so changing
            // either constant changes those rows too.
            selectQuery1.addSelectColumn(aTypeColumn);
            final Column gTypeColumn = Column.createFunction("DUMMY_COL", new Object[]{"Static Group"});
            gTypeColumn.setDataType("CHAR");
            gTypeColumn.setColumnAlias("GTYPE");
            selectQuery1.addSelectColumn(gTypeColumn);
            selectQuery1.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID", "GROUPID"));
            selectQuery1.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), userId, 0).and(new Criteria(Column.getColumn("Ptrx_CriteriaGroup", "GROUPID"), null, 0)));

            //Query to fetch  criteria group which is owned by super user
            final SelectQuery selectQuery2 = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
            // Join type 2 here, unlike the first branch, keeps only groups that do have a
            // criteria-group row.
            selectQuery2.addJoin(new Join(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"), new Table("Ptrx_CriteriaGroup", "Ptrx_CriteriaGroup"), new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), Column.getColumn("Ptrx_CriteriaGroup", "GROUPID"), 0), 2));
            selectQuery2.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME", "GRPNAME"));
            selectQuery2.addSelectColumn(aTypeColumn);
            final Column gType2 = Column.createFunction("DUMMY_COL", new Object[]{"Criteria Group"});
            gType2.setDataType("CHAR");
            gType2.setColumnAlias("GTYPE");
            selectQuery2.addSelectColumn(gType2);
            selectQuery2.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID", "GROUPID"));
            // Owned groups are not filtered by name, so a group of the user's own named Default
            // Group is still listed.
            selectQuery2.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), userId, 0));

            // Query to fetch resource groups with members owned by other users, excluding default groups
            final SelectQuery selectQuery3 = new SelectQueryImpl(new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"));
            // Starting from the members table yields one row per member, so a group with five
            // members gives five identical rows here until the outer grouping merges them. Groups
            // with no members never appear in this branch.
            selectQuery3.addJoin(new Join(new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"), new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 2));
            selectQuery3.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME", "GRPNAME"));
            final Column aType2 = Column.createFunction("DUMMY_COL", new Object[]{"complete"});
            aType2.setDataType("CHAR");
            aType2.setColumnAlias("ATYPE");
            selectQuery3.addSelectColumn(aType2);
            selectQuery3.addSelectColumn(gTypeColumn);
            selectQuery3.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID", "GROUPID"));
            // Comparator 1 does the exclusion the branch comment describes: rows owned by userId
            // and rows named Default Group are dropped.
            selectQuery3.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), userId, 1).and(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group", 1)));

            //Query to fetch criteria groups owned by other users, excluding default groups
            final SelectQuery selectQuery4 = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
            // Same shape as the third branch but reads criteria groups, reusing aType2 and gType2
            // so these rows carry complete and Criteria Group.
            selectQuery4.addJoin(new Join(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"), new Table("Ptrx_CriteriaGroup", "Ptrx_CriteriaGroup"), new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), Column.getColumn("Ptrx_CriteriaGroup", "GROUPID"), 0), 2));
            selectQuery4.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME", "GRPNAME"));
            selectQuery4.addSelectColumn(aType2);
            selectQuery4.addSelectColumn(gType2);
            selectQuery4.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID", "GROUPID"));
            selectQuery4.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), userId, 1).and(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group", 1)));

            // Merge all the query to get final result
            UnionQuery unionQuery = new UnionQueryImpl(selectQuery1, selectQuery2, false);
            // Any query added to the union must keep the same four-column layout in the same
            // order, or the union no longer lines up.
            unionQuery = unionQuery.union(selectQuery3, false);
            unionQuery = unionQuery.union(selectQuery4, false);

            final String resourceGroupDerivedTableName = "Ptrx_ResourceGroup";
            // The derived table reuses the name Ptrx_ResourceGroup, so the outer columns below
            // refer to the union's aliases, not to the base table.
            final SelectQuery serverGroupQuery = new SelectQueryImpl(new DerivedTable(resourceGroupDerivedTableName, unionQuery));
            serverGroupQuery.addSelectColumn(Column.getColumn(resourceGroupDerivedTableName, "GRPNAME", "GRPNAME"));
            serverGroupQuery.addSelectColumn(Column.getColumn(resourceGroupDerivedTableName, "ATYPE", "ATYPE"));
            serverGroupQuery.addSelectColumn(Column.getColumn(resourceGroupDerivedTableName, "GTYPE", "GTYPE"));
            serverGroupQuery.addSelectColumn(Column.getColumn(resourceGroupDerivedTableName, "GROUPID", "GROUPID"));

            final List<GroupByColumn> groupByCol = new ArrayList<GroupByColumn>();
            // Grouping on every selected column acts as a distinct. For example, the five
            // identical member rows that one group yields in the third branch become a single row.
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "GRPNAME"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "ATYPE"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "GTYPE"), false));
            groupByCol.add(new GroupByColumn(Column.getColumn(resourceGroupDerivedTableName, "GROUPID"), false));
            serverGroupQuery.setGroupByClause(new GroupByClause(groupByCol));
            return serverGroupQuery;

        }
        catch (Exception exception)
        {
            // Only the exception message is passed, as a log parameter, and null is returned in
            // place of a query.
            LOGGER.log(Level.SEVERE, "Exception occurred at getSuperUserResGrpSharedSQLQuery(): ", exception.getMessage());
            return null;
        }
    }
}
