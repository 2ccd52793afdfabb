/*
 * Builds a report query listing, for each resource group, the users who reach it, the access type
 * (ATYPE) and whether the group is labelled static or criteria-based (GTYPE). Eight SelectQuery
 * branches each yield rows of group name, access type, group-type label, user id and group id, in
 * that order. They are chained into one UnionQuery, wrapped as a derived table, and an outer query
 * adds four empty placeholder columns and groups on five columns, so identical rows from different
 * branches come out once. The only outside state read is the organization id held for the current
 * thread, which picks an id range that limits the two default-group branches.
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
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds no instance state; its one static method builds a new query tree on every call, so each
 * caller gets its own objects.
 */
public class UserResourceGroupSharedQuery {
    private static final Logger LOGGER = Logger.getLogger(UserResourceGroupSharedQuery.class.getName());

    /**
     * Returns an unexecuted SelectQuery, or null when building fails, so callers must check for
     * null before running it.
     */
    public static SelectQuery getUserAuditForReportViewSQLQuery(){
        // The organization id comes from the current thread, so the range picked below depends on
        // which thread calls this method.
        Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
        HashMap orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
        // orgIdRange is the Long[] stored for this organization, used only by the two
        // default-group branches. These three lookups sit outside the try, so an exception from
        // them reaches the caller rather than being logged.
        Long[] orgIdRange = (Long[]) orgIdRangeMap.get(orgId);
        try {
            // Directly shared groups labelled static: Ptrx_ResGrpUser supplies the user id and
            // access type, and the CRITERIAID test against null set below keeps only groups the
            // Ptrx_CriteriaGroup join finds no criteria row for.
            SelectQuery projectUserGroupStaticQuery = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
            projectUserGroupStaticQuery.addJoin(new Join(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"),
                    new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"),
                    new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), 0),
                    2));
            // This join to Ptrx_CriteriaGroup uses a different join type from the Ptrx_ResGrpUser
            // join. That is what lets the null test on CRITERIAID select groups without a criteria
            // row.
            projectUserGroupStaticQuery.addJoin(new Join(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"),
                    new Table("Ptrx_CriteriaGroup", "Ptrx_CriteriaGroup"),
                    new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), Column.getColumn("Ptrx_CriteriaGroup", "GROUPID"), 0),
                    1));
            projectUserGroupStaticQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME", "GRPNAME"));
            projectUserGroupStaticQuery.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE", "ATYPE"));
            // A constant-valued column rather than a table column, so every row of this branch
            // carries the literal label. The same Column object is reused by later static
            // branches.
            Column GTypeForCol1 = (Column) Column.createFunction("DUMMY_COL", new Object[]{"Static Group"}); //No I18N
            // -15 is the java.sql.Types code for NCHAR, matching the setDataType call below. Each
            // union branch must give GTYPE the same type so the branches line up.
            GTypeForCol1.setType(-15); // GTYPE is NVARCHAR column
            GTypeForCol1.setDataType("NCHAR"); //No I18N
            GTypeForCol1.setColumnAlias("GTYPE");
            projectUserGroupStaticQuery.addSelectColumn(GTypeForCol1);
            // SHAREDUSERID is aliased USERID so this branch's fourth column matches the user
            // column of every other branch.
            projectUserGroupStaticQuery.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID", "USERID"));
            projectUserGroupStaticQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup","GROUPID"));
            // Without this test, groups that do have a criteria row would also be labelled "Static
            // Group" here, duplicating rows from the criteria branch under the wrong label.
            Criteria criteria = new Criteria(Column.getColumn("Ptrx_CriteriaGroup", "CRITERIAID"), null, 0);
            projectUserGroupStaticQuery.setCriteria(criteria);

            // Directly shared criteria groups: same columns as the static branch, but the join
            // type used for Ptrx_CriteriaGroup requires a criteria row, so no null test is needed.
            SelectQuery projectUserGroupCriteriaQuery = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
            projectUserGroupCriteriaQuery.addJoin(new Join(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"),
                    new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"),
                    new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), 0),
                    2));
            projectUserGroupCriteriaQuery.addJoin(new Join(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"),
                    new Table("Ptrx_CriteriaGroup", "Ptrx_CriteriaGroup"),
                    new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), Column.getColumn("Ptrx_CriteriaGroup", "GROUPID"), 0),
                    2));
            projectUserGroupCriteriaQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME", "GRPNAME"));
            projectUserGroupCriteriaQuery.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE", "ATYPE"));
            Column GTypeForCol2 = (Column) Column.createFunction("DUMMY_COL", new Object[]{"Criteria Group"}); //No I18N
            GTypeForCol2.setType(-15); // GTYPE is NVARCHAR column
            GTypeForCol2.setDataType("NCHAR"); //No I18N
            GTypeForCol2.setColumnAlias("GTYPE");
            projectUserGroupCriteriaQuery.addSelectColumn(GTypeForCol2);
            projectUserGroupCriteriaQuery.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID", "USERID"));
            projectUserGroupCriteriaQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup","GROUPID"));

            // Owner rows for criteria groups: the group's own USERID is reported with the constant
            // access type "OWNED", and no sharing table is joined.
            SelectQuery projectUserOwnedGroupQuery = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
            projectUserOwnedGroupQuery.addJoin(new Join(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"),
                    new Table("Ptrx_CriteriaGroup", "Ptrx_CriteriaGroup"),
                    new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), Column.getColumn("Ptrx_CriteriaGroup", "GROUPID"), 0),
                    2));
            projectUserOwnedGroupQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME", "GRPNAME"));
            // ATypeForCol1 is reused by the static owner branch below, so changing its value
            // changes both branches.
            Column ATypeForCol1 = (Column) Column.createFunction("DUMMY_COL", new Object[]{"OWNED"});
            ATypeForCol1.setType(-15);
            ATypeForCol1.setDataType("NCHAR");
            ATypeForCol1.setColumnAlias("ATYPE");
            projectUserOwnedGroupQuery.addSelectColumn(ATypeForCol1);
            // GTypeForCol2 is a Column object already added to the criteria branch above. Sharing
            // it means any later change to its settings affects every branch that holds it.
            projectUserOwnedGroupQuery.addSelectColumn(GTypeForCol2);
            projectUserOwnedGroupQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup","USERID", "USERID"));
            projectUserOwnedGroupQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup","GROUPID"));

            // Owner rows for static groups: the same CRITERIAID null test as the first branch
            // picks groups without a criteria row, and criteria3 adds a test on the owner id.
            SelectQuery projectUserAllGroupStaticQuery = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
            projectUserAllGroupStaticQuery.addJoin(new Join(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"),
                    new Table("Ptrx_CriteriaGroup", "Ptrx_CriteriaGroup"),
                    new Criteria(Column.getColumn("Ptrx_CriteriaGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), 0),
                    1));
            projectUserAllGroupStaticQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME", "GRPNAME"));
            projectUserAllGroupStaticQuery.addSelectColumn(ATypeForCol1);
            projectUserAllGroupStaticQuery.addSelectColumn(GTypeForCol1);
            projectUserAllGroupStaticQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup","USERID", "USERID"));
            projectUserAllGroupStaticQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup","GROUPID"));
            // The owner USERID is compared with -1 using the operator code 1, not the 0 used for
            // the CRITERIAID test, so rows whose owner id meets that test against -1 are the ones
            // kept.
            Criteria criteria3 = new Criteria(Column.getColumn("Ptrx_CriteriaGroup", "CRITERIAID"), null, 0).and(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), -1, 1));
            projectUserAllGroupStaticQuery.setCriteria(criteria3);

            // Groups shared through user groups: Ptrx_ResGrpUserGroup supplies the access type,
            // and each member of the linked user group gets a row. Ptrx_ResourceGroupMembers adds
            // no column and only affects which rows the join returns.
            SelectQuery projectUserUserGroupStaticQuery = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
            projectUserUserGroupStaticQuery.addJoin(new Join(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"),
                    new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"),
                    new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), 0),
                    2));
            projectUserUserGroupStaticQuery.addJoin(new Join(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"),
                    new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"),
                    new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0),
                    2));
            // The join condition links Ptrx_UserGroupMembers to Ptrx_ResGrpUserGroup through
            // USERGROUPID, not to Ptrx_ResourceGroup, so this join must follow the
            // Ptrx_ResGrpUserGroup join.
            projectUserUserGroupStaticQuery.addJoin(new Join(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"),
                    new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"),
                    new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), 0),
                    2));
            projectUserUserGroupStaticQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME", "GRPNAME"));
            projectUserUserGroupStaticQuery.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE", "ATYPE"));
            projectUserUserGroupStaticQuery.addSelectColumn(GTypeForCol1);
            // The user id comes from the user-group membership table. A group shared with a user
            // group of three members yields three rows here, one per member.
            projectUserUserGroupStaticQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers","USERID", "USERID"));
            projectUserUserGroupStaticQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup","GROUPID"));

            // Same as the user-group branch above but labelled "Criteria Group", and it requires a
            // Ptrx_CriteriaGroup row instead of joining Ptrx_ResourceGroupMembers.
            SelectQuery projectUserUserGroupCriteriaQuery = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
            projectUserUserGroupCriteriaQuery.addJoin(new Join(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"),
                    new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"),
                    new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), 0),
                    2));
            projectUserUserGroupCriteriaQuery.addJoin(new Join(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"),
                    new Table("Ptrx_CriteriaGroup", "Ptrx_CriteriaGroup"),
                    new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), Column.getColumn("Ptrx_CriteriaGroup", "GROUPID"), 0),
                    2));
            projectUserUserGroupCriteriaQuery.addJoin(new Join(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"),
                    new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"),
                    new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), 0),
                    2));
            projectUserUserGroupCriteriaQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME", "GRPNAME"));
            projectUserUserGroupCriteriaQuery.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE", "ATYPE"));
            projectUserUserGroupCriteriaQuery.addSelectColumn(GTypeForCol2);
            projectUserUserGroupCriteriaQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers","USERID", "USERID"));
            projectUserUserGroupCriteriaQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup","GROUPID"));

            //Default Group
            SelectQuery defaultGroupStaticQuery = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
            // Default-group rows for static groups: the user id comes from Ptrx_SuperAdmin rather
            // than from any sharing table, and criteria6 filters both the group and the admin
            // rows.
            defaultGroupStaticQuery.addJoin(new Join(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"),
                    new Table("Ptrx_CriteriaGroup", "Ptrx_CriteriaGroup"),
                    new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), Column.getColumn("Ptrx_CriteriaGroup", "GROUPID"), 0),
                    1));
            // This join compares USERID with operator code 1, unlike the 0 used by every other
            // join condition here, so group rows are paired with super-admin rows by that test
            // rather than by an exact user match.
            defaultGroupStaticQuery.addJoin(new Join(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"),
                    new Table("Ptrx_SuperAdmin", "Ptrx_SuperAdmin"),
                    new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), Column.getColumn("Ptrx_SuperAdmin", "USERID"), 1),
                    1));
            defaultGroupStaticQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME", "GRPNAME"));
            // Every default-group row gets the constant access type "complete". ATypeForCol2 is
            // shared with the criteria default-group branch.
            Column ATypeForCol2 = (Column) Column.createFunction("DUMMY_COL", new Object[]{"complete"});
            ATypeForCol2.setType(-15);
            ATypeForCol2.setDataType("NCHAR");
            ATypeForCol2.setColumnAlias("ATYPE");
            defaultGroupStaticQuery.addSelectColumn(ATypeForCol2);
            defaultGroupStaticQuery.addSelectColumn(GTypeForCol1);
            // This column has no USERID alias, unlike the other branches. The union still lines it
            // up by position as the fourth column.
            defaultGroupStaticQuery.addSelectColumn(Column.getColumn("Ptrx_SuperAdmin", "USERID"));
            defaultGroupStaticQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup","GROUPID"));
            // The four tests are joined by AND: no criteria row, group name tested against
            // "Default Group" with operator 1, ISSUPERADMIN true, and the admin's USERID tested
            // against orgIdRange with operator 14. The last test ties the rows to the calling
            // thread's organization.
            Criteria criteria6 = new Criteria(Column.getColumn("Ptrx_CriteriaGroup", "CRITERIAID"), null, 0)
                    .and(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group" , 1))
                    .and(new Criteria(Column.getColumn("Ptrx_SuperAdmin", "ISSUPERADMIN"), true, 0))
                    .and(new Criteria(Column.getColumn("Ptrx_SuperAdmin", "USERID"), orgIdRange, 14));
            defaultGroupStaticQuery.setCriteria(criteria6);

            // Criteria-group counterpart of the default-group branch: its Ptrx_CriteriaGroup join
            // requires a criteria row, and criteria7 repeats the same filters without the
            // CRITERIAID test.
            SelectQuery defaultGroupCriteriaQuery = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
            defaultGroupCriteriaQuery.addJoin(new Join(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"),
                    new Table("Ptrx_CriteriaGroup", "Ptrx_CriteriaGroup"),
                    new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), Column.getColumn("Ptrx_CriteriaGroup", "GROUPID"), 0),
                    2));
            defaultGroupCriteriaQuery.addJoin(new Join(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"),
                    new Table("Ptrx_SuperAdmin", "Ptrx_SuperAdmin"),
                    new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), Column.getColumn("Ptrx_SuperAdmin", "USERID"), 1),
                    2));
            defaultGroupCriteriaQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME", "GRPNAME"));
            defaultGroupCriteriaQuery.addSelectColumn(ATypeForCol2);
            defaultGroupCriteriaQuery.addSelectColumn(GTypeForCol2);
            defaultGroupCriteriaQuery.addSelectColumn(Column.getColumn("Ptrx_SuperAdmin", "USERID", "USERID"));
            defaultGroupCriteriaQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup","GROUPID"));
            // If the organization had no entry in the range map, orgIdRange is null here and this
            // filter receives null.
            Criteria criteria7 = new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group" , 1)
                    .and(new Criteria(Column.getColumn("Ptrx_SuperAdmin", "ISSUPERADMIN"), true, 0))
                    .and(new Criteria(Column.getColumn("Ptrx_SuperAdmin", "USERID"), orgIdRange, 14));
            defaultGroupCriteriaQuery.setCriteria(criteria7);

            // Branches are unioned in a fixed chain, each call passing true. All eight select the
            // same five columns in the same order, so a new branch must do the same to be accepted
            // by the union.
            UnionQuery unionQuery = (new UnionQueryImpl(projectUserGroupStaticQuery, projectUserGroupCriteriaQuery, true))
                    .union(projectUserOwnedGroupQuery, true)
                    .union(projectUserAllGroupStaticQuery, true)
                    .union(projectUserUserGroupStaticQuery, true)
                    .union(projectUserUserGroupCriteriaQuery, true)
                    .union(defaultGroupStaticQuery, true)
                    .union(defaultGroupCriteriaQuery, true);
            // The derived table reuses the name Ptrx_ResourceGroup, so columns qualified with this
            // alias below refer to the union's aliased columns, not to the base table.
            String UNION_AS_ALIAS = "Ptrx_ResourceGroup";
            // Wrapping the union as a derived table lets the outer query group it and add constant
            // columns, which a bare UnionQuery does not do here.
            SelectQuery query = new SelectQueryImpl(new DerivedTable(UNION_AS_ALIAS, unionQuery));
            query.addSelectColumn(Column.getColumn(UNION_AS_ALIAS, "GRPNAME", "GRPNAME"));
            query.addSelectColumn(Column.getColumn(UNION_AS_ALIAS, "ATYPE", "ATYPE"));
            query.addSelectColumn(Column.getColumn(UNION_AS_ALIAS, "GTYPE", "GTYPE"));
            query.addSelectColumn(Column.getColumn(UNION_AS_ALIAS, "USERID", "USERID"));
            // These four columns carry empty-string values so every result row has FULLNAME, NAME,
            // ROLE and CREATEDTIME columns. Nothing in this method fills them, and they are left
            // out of the grouping.
            Column FULLNAME = (Column) Column.createFunction("DUMMY_COL", new Object[]{""}); //No I18N
            FULLNAME.setType(-15); // FULLNAME is NVARCHAR column
            FULLNAME.setDataType("NCHAR"); //No I18N
            FULLNAME.setColumnAlias("FULLNAME"); //No I18N
            query.addSelectColumn(FULLNAME);
            Column USERNAME = (Column) Column.createFunction("DUMMY_COL", new Object[]{""}); //No I18N
            USERNAME.setType(-15); // USERNAME is NVARCHAR column
            USERNAME.setDataType("NCHAR"); //No I18N
            USERNAME.setColumnAlias("NAME"); //No I18N
            query.addSelectColumn(USERNAME);
            Column ROLE = (Column) Column.createFunction("DUMMY_COL", new Object[]{""}); //No I18N
            ROLE.setType(-15); // ROLE is NVARCHAR column
            ROLE.setDataType("NCHAR"); //No I18N
            ROLE.setColumnAlias("ROLE"); //No I18N
            query.addSelectColumn(ROLE);
            Column CREATEDTIME = (Column) Column.createFunction("DUMMY_COL", new Object[]{""}); //No I18N
            CREATEDTIME.setType(-15); // CREATEDTIME is NVARCHAR column
            CREATEDTIME.setDataType("NCHAR"); //No I18N
            CREATEDTIME.setColumnAlias("CREATEDTIME"); //No I18N
            query.addSelectColumn(CREATEDTIME);
            // Grouping on every selected union column plus GROUPID merges identical rows. For
            // example, a user who reaches group G both directly and through a user group, both
            // with the same ATYPE and GTYPE, produces two union rows but one output row.
            List<GroupByColumn> groupByColumnList = new ArrayList<GroupByColumn>();
            groupByColumnList.add(new GroupByColumn(Column.getColumn(UNION_AS_ALIAS, "GRPNAME"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(UNION_AS_ALIAS, "USERID"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(UNION_AS_ALIAS, "ATYPE"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(UNION_AS_ALIAS, "GTYPE"), false));
            // GROUPID is grouped but not selected, so two groups with the same name but different
            // ids still give separate rows with identical visible values.
            groupByColumnList.add(new GroupByColumn(Column.getColumn(UNION_AS_ALIAS, "GROUPID"), false));
            GroupByClause groupByClause = new GroupByClause(groupByColumnList);
            query.setGroupByClause(groupByClause);
            return query;
        } catch (Exception e) {
            // Only the exception message is passed, as a log parameter, and the method then
            // returns null instead of a partial query.
            LOGGER.log(Level.SEVERE , "Exception occurred at getUserAuditForReportViewSQLQuery(): " ,  e.getMessage());
            return null;
        }
    }
}
