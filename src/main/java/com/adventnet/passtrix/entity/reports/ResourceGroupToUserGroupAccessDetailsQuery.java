/*
 * Builds, without running it, a query listing the resource groups a given user can reach, one row
 * per group name, access type, group-kind label and group id. Six branch queries cover three
 * cases, each in a static-member variant and a criteria-based variant: groups shared directly with
 * the user, groups the user owns, and groups shared with user groups the user belongs to. The
 * branches are unioned, wrapped as a derived table, and grouped on all four output columns so that
 * each distinct combination appears once. Any exception is logged and turns into a null return.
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

/**
 * Stateless holder for one static query builder; it keeps no state between calls.
 */
public class ResourceGroupToUserGroupAccessDetailsQuery {

    private static final Logger LOGGER = Logger.getLogger(ResourceGroupToUserGroupAccessDetailsQuery.class.getName());

    /**
     * userId goes into the filter of every branch; the method only assembles query objects and
     * never touches the database. A failure while building comes back as null rather than as an
     * exception, so callers must check for null before executing the query.
     */
    public static SelectQuery getUserResGrpSharedSQLQuery(Long userId) {
        SelectQuery selectQuery = null;
        try {

            // Branch 1 covers groups shared directly with the user. It starts from
            // Ptrx_ResourceGroup and joins Ptrx_ResGrpUser and Ptrx_ResourceGroupMembers on
            // GROUPID.
            SelectQuery UsGrpStatticSQ = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
            UsGrpStatticSQ.addJoin(new Join(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"), new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), 0), 2));
            UsGrpStatticSQ.addJoin(new Join(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 2));
            // Every branch selects group name, access type, label and group id in this same order,
            // because a SQL union lines columns up by position rather than by alias.
            UsGrpStatticSQ.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME", "GRPNAME"));
            // The access type is typed NCHAR, and -15 agrees with the NCHAR data type set on the
            // next line. Branch 2 reuses this same Column object, so any change to it affects both
            // branches.
            Column userGrpAccessTypeColumn = Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE", "ATYPE");
            userGrpAccessTypeColumn.setType(-15);
            userGrpAccessTypeColumn.setDataType(String.valueOf("NCHAR"));
            UsGrpStatticSQ.addSelectColumn(userGrpAccessTypeColumn);
            // DUMMY_COL selects a fixed string as a column, so each row carries the literal
            // 'Static Group' under alias GTYPE. Branch 5 reuses this object.
            Column dummyUserGroupType = Column.createFunction("DUMMY_COL", new Object[]{"Static Group"});
            dummyUserGroupType.setType(-15);
            dummyUserGroupType.setDataType(String.valueOf("NCHAR"));
            dummyUserGroupType.setColumnAlias("GTYPE");
            UsGrpStatticSQ.addSelectColumn(dummyUserGroupType);
            UsGrpStatticSQ.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID", "GROUPID"));
            // Keeps only share rows whose SHAREDUSERID is compared against userId.
            UsGrpStatticSQ.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID"), userId, 0));

            // Branch 2 mirrors branch 1 but joins Ptrx_CriteriaGroup instead of the member table,
            // and labels its rows 'Dynamic Group'.
            SelectQuery UsGrpDynamicSQ = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
            UsGrpDynamicSQ.addJoin(new Join(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"), new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), 0), 2));
            UsGrpDynamicSQ.addJoin(new Join(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"), new Table("Ptrx_CriteriaGroup", "Ptrx_CriteriaGroup"), new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), Column.getColumn("Ptrx_CriteriaGroup", "GROUPID"), 0), 2));
            UsGrpDynamicSQ.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME", "GRPNAME"));
            UsGrpDynamicSQ.addSelectColumn(userGrpAccessTypeColumn);
            // Branch 6 reuses this 'Dynamic Group' label column.
            Column dummyUserGroupType1 = Column.createFunction("DUMMY_COL", new Object[]{"Dynamic Group"});
            dummyUserGroupType1.setType(-15);
            dummyUserGroupType1.setDataType(String.valueOf("NCHAR"));
            dummyUserGroupType1.setColumnAlias("GTYPE");
            UsGrpDynamicSQ.addSelectColumn(dummyUserGroupType1);
            UsGrpDynamicSQ.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID", "GROUPID"));
            UsGrpDynamicSQ.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID"), userId, 0));

            // Branch 3 covers groups owned by the user. It filters on Ptrx_ResourceGroup.USERID
            // rather than on a share table, so there is no share row to read an access type from.
            SelectQuery UsGrpOwnerSQ = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
            UsGrpOwnerSQ.addJoin(new Join(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"), new Table("Ptrx_CriteriaGroup", "Ptrx_CriteriaGroup"), new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), Column.getColumn("Ptrx_CriteriaGroup", "GROUPID"), 0), 2));
            UsGrpOwnerSQ.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME", "GRPNAME"));
            // Ownership has no ACCESSTYPE column, so the literal 'OWNED' is selected under alias
            // ATYPE to fill that position. Branch 4 reuses this object.
            Column dummyAccessType = Column.createFunction("DUMMY_COL", new Object[]{"OWNED"});
            dummyAccessType.setType(-15);
            dummyAccessType.setDataType(String.valueOf("NCHAR"));
            dummyAccessType.setColumnAlias("ATYPE");
            UsGrpOwnerSQ.addSelectColumn(dummyAccessType);
            Column dummyUserGroupType2 = Column.createFunction("DUMMY_COL", new Object[]{"Dynamic Group"});
            dummyUserGroupType2.setType(-15);
            dummyUserGroupType2.setDataType(String.valueOf("NCHAR"));
            dummyUserGroupType2.setColumnAlias("TYPE");
            UsGrpOwnerSQ.addSelectColumn(dummyUserGroupType2);
            UsGrpOwnerSQ.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID", "GROUPID"));
            UsGrpOwnerSQ.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), userId, 0));

            // Branch 4 covers the user's owned groups joined to Ptrx_ResourceGroupMembers,
            // labelled 'Static Group'.
            SelectQuery UsGrpOwnerStaticSQ = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
            UsGrpOwnerStaticSQ.addJoin(new Join(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 2));
            UsGrpOwnerStaticSQ.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME", "GRPNAME"));
            UsGrpOwnerStaticSQ.addSelectColumn(dummyAccessType);
            Column dummyUserGroupType3 = Column.createFunction("DUMMY_COL", new Object[]{"Static Group"});
            dummyUserGroupType3.setType(-15);
            dummyUserGroupType3.setDataType(String.valueOf("NCHAR"));
            dummyUserGroupType3.setColumnAlias("TYPE");
            UsGrpOwnerStaticSQ.addSelectColumn(dummyUserGroupType3);
            UsGrpOwnerStaticSQ.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID", "GROUPID"));
            UsGrpOwnerStaticSQ.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), userId, 0));

            // Branch 5 covers groups shared with a user group. The USERID filter on
            // Ptrx_UserGroupMembers keeps only user groups that list the user as a member.
            SelectQuery UsGrpUserGrpStatticSQ = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
            UsGrpUserGrpStatticSQ.addJoin(new Join(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"), new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), 0), 2));
            UsGrpUserGrpStatticSQ.addJoin(new Join(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 2));
            // The join is declared from Ptrx_ResourceGroup, but its condition links
            // Ptrx_ResGrpUserGroup.USERGROUPID to the member table. It therefore depends on the
            // Ptrx_ResGrpUserGroup join added two lines above.
            UsGrpUserGrpStatticSQ.addJoin(new Join(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"), new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), 0), 2));
            UsGrpUserGrpStatticSQ.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME", "GRPNAME"));
            // Here the access type comes from the user-group share table rather than
            // Ptrx_ResGrpUser. This NCHAR-typed object is shared with branch 6.
            Column userGrpAccessTypeColumn2 = Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE", "ATYPE");
            userGrpAccessTypeColumn2.setType(-15);
            userGrpAccessTypeColumn2.setDataType(String.valueOf("NCHAR"));
            UsGrpUserGrpStatticSQ.addSelectColumn(userGrpAccessTypeColumn2);
            // Reuses branch 1's 'Static Group' label column.
            UsGrpUserGrpStatticSQ.addSelectColumn(dummyUserGroupType);
            UsGrpUserGrpStatticSQ.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID", "GROUPID"));
            UsGrpUserGrpStatticSQ.setCriteria(new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERID"), userId, 0));

            // Branch 6 mirrors branch 5 but joins Ptrx_CriteriaGroup and uses the 'Dynamic Group'
            // label from branch 2.
            SelectQuery UsGrpUserGrpDynamicSQ = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
            UsGrpUserGrpDynamicSQ.addJoin(new Join(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"), new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), 0), 2));
            UsGrpUserGrpDynamicSQ.addJoin(new Join(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"), new Table("Ptrx_CriteriaGroup", "Ptrx_CriteriaGroup"), new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), Column.getColumn("Ptrx_CriteriaGroup", "GROUPID"), 0), 2));
            UsGrpUserGrpDynamicSQ.addJoin(new Join(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"), new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), 0), 2));
            UsGrpUserGrpDynamicSQ.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME", "GRPNAME"));
            UsGrpUserGrpDynamicSQ.addSelectColumn(userGrpAccessTypeColumn2);
            UsGrpUserGrpDynamicSQ.addSelectColumn(dummyUserGroupType1);
            UsGrpUserGrpDynamicSQ.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID", "GROUPID"));
            UsGrpUserGrpDynamicSQ.setCriteria(new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERID"), userId, 0));
            /*query formation for UNION-FINISH*/

            UnionQuery UsGrpSharedUnion = new UnionQueryImpl(UsGrpStatticSQ, UsGrpDynamicSQ, true);
            // The result of each union call is kept and extended by the next one, so the final
            // union carries all six branches in order.
            UsGrpSharedUnion = UsGrpSharedUnion.union(UsGrpOwnerSQ, true);
            UsGrpSharedUnion = UsGrpSharedUnion.union(UsGrpOwnerStaticSQ, true);
            UsGrpSharedUnion = UsGrpSharedUnion.union(UsGrpUserGrpStatticSQ, true);
            UsGrpSharedUnion = UsGrpSharedUnion.union(UsGrpUserGrpDynamicSQ, true);

            // The union becomes a derived table aliased Ptrx_RESGRPSHARE. The outer query reads it
            // through the first branch's output names GRPNAME, ATYPE, GTYPE and GROUPID.
            String userResGrpShared = "Ptrx_RESGRPSHARE";
            selectQuery = new SelectQueryImpl(new DerivedTable(userResGrpShared, UsGrpSharedUnion));

            selectQuery.addSelectColumn(Column.getColumn(userResGrpShared, "GRPNAME", "GRPNAME"));
            Column newUserGrpAccessTypeColumn = Column.getColumn(userResGrpShared, "ATYPE", "ATYPE");
            // The outer columns are typed NCHAR again, matching the typing used inside the
            // branches.
            newUserGrpAccessTypeColumn.setType(-15);
            newUserGrpAccessTypeColumn.setDataType(String.valueOf("NCHAR"));
            selectQuery.addSelectColumn(newUserGrpAccessTypeColumn);
            Column newGTypeColumn = Column.getColumn(userResGrpShared, "GTYPE", "GTYPE");
            newGTypeColumn.setType(-15);
            newGTypeColumn.setDataType(String.valueOf("NCHAR"));
            selectQuery.addSelectColumn(newGTypeColumn);
            selectQuery.addSelectColumn(Column.getColumn(userResGrpShared, "GROUPID", "GROUPID"));
            // With no aggregate, grouping on every selected column collapses identical rows. For
            // example, a group shared with the user directly and also through one of the user's
            // user groups, with the same access type and a 'Static Group' label, yields one row.
            // The same group with two different access types stays as two rows.
            List<GroupByColumn> grpByList = new ArrayList<GroupByColumn>();
            grpByList.add(new GroupByColumn(Column.getColumn(userResGrpShared, "GRPNAME"), false));
            grpByList.add(new GroupByColumn(Column.getColumn(userResGrpShared, "ATYPE"), false));
            grpByList.add(new GroupByColumn(Column.getColumn(userResGrpShared, "GTYPE"), false));
            grpByList.add(new GroupByColumn(Column.getColumn(userResGrpShared, "GROUPID"), false));
            selectQuery.setGroupByClause(new GroupByClause(grpByList));
        } catch (Exception ex) {
            // A failure in any branch discards the whole query, and the method returns null.
            LOGGER.log(Level.SEVERE, "Exception occurred at getUserResGrpSharedSQLQuery(): ", ex.getMessage());
            return null;
        }
        return selectQuery;
    }
}
