package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UnionQueryImpl;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static helpers that gather report data through the query API.
 */
public class PMPReportUtils {

    private static Logger log = Logger.getLogger(PMPReportUtils.class.getName());

    /**
     * Get the list of userId with access to selected accounts
     */
    public static Hashtable getAccountSharedUserIdsWithAccess(ArrayList accIdsArr) throws Exception {
        // The result is a flat table of rows. Key "USERID"+i holds a Long, and "ACCTYPE"+i and
        // "ACCLEVEL"+i hold Strings for the same row i. Rows are appended in stage order: the
        // account query, criteria-group rows, shared-group rows, then super admins.
        Hashtable accountSharedUserIdHash = new Hashtable();
        ArrayList accountManageSharedUserId = new ArrayList();
        ArrayList manusergrpid ;
        ArrayList sharedGrpUserId ;
        Hashtable manageUserIdHash;
        ArrayList superAdminUsers = PMPNotificationUtils.getSuperAdminUserIds(true);
        int accIdsArrSize = accIdsArr.size();
        List<Long> accountIdList = new ArrayList<>();

        //add dummy value as the list needs atleast one element to query
        accountIdList.add(0L);
        for (int i = 0; i < accIdsArrSize; i++) {
            accountIdList.add((Long) accIdsArr.get(i));
        }

        // Only the size of this list is used, in the condition inside the first loop over
        // manageUserIdHash.
        ArrayList superAdminOwnerList = getSuperAdminOwnerList(accountIdList.toArray(new Long[0]));


        SelectQuery subQuery1 = new SelectQueryImpl(new Table("AaaLogin", "AaaLogin"));
        subQuery1.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_Owner", "Ptrx_Owner"),
                new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("Ptrx_Owner", "USERID"), 0),
                2));

        // This join condition refers to Ptrx_Owner, so this join has to be added after the
        // Ptrx_Owner join above.
        subQuery1.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_Account", "Ptrx_Account"),
                new Criteria(Column.getColumn("Ptrx_Owner", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0),
                2));

        subQuery1.addSelectColumn(Column.getColumn("AaaLogin", "USER_ID", "USERID"));

        Column accessTypeColumn = Column.createFunction("DUMMY_COL", new Object[]{"owned"});
        accessTypeColumn.setType(java.sql.Types.VARCHAR);
        accessTypeColumn.setColumnAlias("ACCESSTYPE");
        subQuery1.addSelectColumn(accessTypeColumn);

        Column accessLevelColumn = Column.createFunction("DUMMY_COL", new Object[]{"created"});
        accessLevelColumn.setType(java.sql.Types.VARCHAR);
        accessLevelColumn.setColumnAlias("ACCESSLEVEL");
        subQuery1.addSelectColumn(accessLevelColumn);

        subQuery1.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountIdList.toArray(new Long[0]), 8));

        // These are direct shares of the account. SHAREDUSERID is aliased to USERID so it lines up
        // with the other branches.
        SelectQuery subQuery2 = new SelectQueryImpl(new Table("Ptrx_AccountUser", "Ptrx_AccountUser"));
        subQuery2.addSelectColumn(Column.getColumn("Ptrx_AccountUser", "SHAREDUSERID", "USERID"));
        subQuery2.addSelectColumn(Column.getColumn("Ptrx_AccountUser", "ACCESSTYPE", "ACCESSTYPE"));

        accessLevelColumn = Column.createFunction("DUMMY_COL", new Object[]{"account"});
        accessLevelColumn.setType(java.sql.Types.VARCHAR);
        accessLevelColumn.setColumnAlias("ACCESSLEVEL");
        subQuery2.addSelectColumn(accessLevelColumn);

        subQuery2.setCriteria(new Criteria(Column.getColumn("Ptrx_AccountUser", "ACCOUNTID"), accountIdList.toArray(new Long[0]), 8));

        // This covers the account shared with a user group, giving one row per group member.
        SelectQuery subQuery3 = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"));
        subQuery3.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_AccountUserGroup", "Ptrx_AccountUserGroup"),
                new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_AccountUserGroup", "USERGROUPID"), 0),
                2));
        subQuery3.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "USERID"));
        subQuery3.addSelectColumn(Column.getColumn("Ptrx_AccountUserGroup", "ACCESSTYPE", "ACCESSTYPE"));

        accessLevelColumn = Column.createFunction("DUMMY_COL", new Object[]{"account"});
        accessLevelColumn.setType(java.sql.Types.VARCHAR);
        accessLevelColumn.setColumnAlias("ACCESSLEVEL");
        subQuery3.addSelectColumn(accessLevelColumn);
        subQuery3.setCriteria(new Criteria(Column.getColumn("Ptrx_AccountUserGroup", "ACCOUNTID"), accountIdList.toArray(new Long[0]), 8));

        // This covers resource-level shares, matched to the account through its RESOURCEID.
        SelectQuery subQuery4 = new SelectQueryImpl(new Table("Ptrx_ResourceUser", "Ptrx_ResourceUser"));
        subQuery4.addJoin(new Join(new Table("Ptrx_ResourceUser", "Ptrx_ResourceUser"), new Table("Ptrx_Account", "Ptrx_Account"),
                new Criteria(Column.getColumn("Ptrx_ResourceUser", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0),
                2));
        subQuery4.addSelectColumn(Column.getColumn("Ptrx_ResourceUser", "SHAREDUSERID", "USERID"));
        subQuery4.addSelectColumn(Column.getColumn("Ptrx_ResourceUser", "ACCESSTYPE", "ACCESSTYPE"));

        accessLevelColumn = Column.createFunction("DUMMY_COL", new Object[]{"resource"});
        accessLevelColumn.setType(java.sql.Types.VARCHAR);
        accessLevelColumn.setColumnAlias("ACCESSLEVEL");
        subQuery4.addSelectColumn(accessLevelColumn);
        subQuery4.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountIdList.toArray(new Long[0]), 8));

        SelectQuery subQuery5 = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"));
        subQuery5.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResUserGroup", "Ptrx_ResUserGroup"),
                new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResUserGroup", "USERGROUPID"), 0),
                2));

        subQuery5.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_Account", "Ptrx_Account"),
                new Criteria(Column.getColumn("Ptrx_ResUserGroup", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0),
                2));

        subQuery5.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "USERID"));
        subQuery5.addSelectColumn(Column.getColumn("Ptrx_ResUserGroup", "ACCESSTYPE", "ACCESSTYPE"));
        accessLevelColumn = Column.createFunction("DUMMY_COL", new Object[]{"resource"});
        accessLevelColumn.setType(java.sql.Types.VARCHAR);
        accessLevelColumn.setColumnAlias("ACCESSLEVEL");
        subQuery5.addSelectColumn(accessLevelColumn);

        subQuery5.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountIdList.toArray(new Long[0]), 8));

        // This covers resource group shares, reaching the account through the group's member
        // resources.
        SelectQuery subQuery6 = new SelectQueryImpl(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"));
        subQuery6.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"),
                new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0),
                2));

        subQuery6.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("Ptrx_Account", "Ptrx_Account"),
                new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0),
                2));

        subQuery6.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID", "USERID"));
        subQuery6.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE", "ACCESSTYPE"));

        accessLevelColumn = Column.createFunction("DUMMY_COL", new Object[]{"resgroup"});
        accessLevelColumn.setType(java.sql.Types.VARCHAR);
        accessLevelColumn.setColumnAlias("ACCESSLEVEL");
        subQuery6.addSelectColumn(accessLevelColumn);

        subQuery6.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountIdList.toArray(new Long[0]), 8));

        SelectQuery subQuery7 = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"));
        subQuery7.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"),
                new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), 0),
                2));
        // As in subQuery1, each condition here uses the table joined just before it, so the order
        // of these joins must be kept.
        subQuery7.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"),
                new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0),
                2));
        subQuery7.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_Account", "Ptrx_Account"),
                new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0),
                2));

        subQuery7.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "USERID"));
        subQuery7.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"));

        accessLevelColumn = Column.createFunction("DUMMY_COL", new Object[]{"resgroup"});
        accessLevelColumn.setType(java.sql.Types.VARCHAR);
        accessLevelColumn.setColumnAlias("ACCESSLEVEL");
        subQuery7.addSelectColumn(accessLevelColumn);

        subQuery7.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountIdList.toArray(new Long[0]), 8));

        // This uses the same joins as subQuery6, but selects the USERID column of Ptrx_ResGrpUser
        // instead of SHAREDUSERID and reports it with complete access.
        SelectQuery subQuery8 = new SelectQueryImpl(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"));
        subQuery8.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"),
                new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0),
                2));
        subQuery8.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("Ptrx_Account", "Ptrx_Account"),
                new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0),
                2));

        subQuery8.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "USERID", "USERID"));

        accessTypeColumn = Column.createFunction("DUMMY_COL", new Object[]{"complete"});
        accessTypeColumn.setType(java.sql.Types.VARCHAR);
        accessTypeColumn.setColumnAlias("ACCESSTYPE");
        subQuery8.addSelectColumn(accessTypeColumn);

        accessLevelColumn = Column.createFunction("DUMMY_COL", new Object[]{"resgroup"});
        accessLevelColumn.setType(java.sql.Types.VARCHAR);
        accessLevelColumn.setColumnAlias("ACCESSLEVEL");
        subQuery8.addSelectColumn(accessLevelColumn);

        subQuery8.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountIdList.toArray(new Long[0]), 8));

        // This selects the USERID column of Ptrx_ResGrpUserGroup for groups holding one of the
        // accounts, also reported with complete access.
        SelectQuery subQuery9 = new SelectQueryImpl(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"));
        subQuery9.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"),
                new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0),
                2));
        subQuery9.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Table("Ptrx_Account", "Ptrx_Account"),
                new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0),
                2));

        subQuery9.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "USERID", "USERID"));

        accessTypeColumn = Column.createFunction("DUMMY_COL", new Object[]{"complete"});
        accessTypeColumn.setType(java.sql.Types.VARCHAR);
        accessTypeColumn.setColumnAlias("ACCESSTYPE");
        subQuery9.addSelectColumn(accessTypeColumn);

        accessLevelColumn = Column.createFunction("DUMMY_COL", new Object[]{"resgroup"});
        accessLevelColumn.setType(java.sql.Types.VARCHAR);
        accessLevelColumn.setColumnAlias("ACCESSLEVEL");
        subQuery9.addSelectColumn(accessLevelColumn);

        subQuery9.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountIdList.toArray(new Long[0]), 8));

        // All nine branches must list the same three columns in the same order: USERID,
        // ACCESSTYPE, ACCESSLEVEL. The union aligns them by position, and the loop below reads
        // them as columns 1 to 3. DUMMY_COL supplies constant strings where a table has no such
        // column.
        UnionQuery bufUnionQuery = new UnionQueryImpl(subQuery1, subQuery2, false);
        bufUnionQuery = bufUnionQuery.union(subQuery3, false);
        bufUnionQuery = bufUnionQuery.union(subQuery4, false);
        bufUnionQuery = bufUnionQuery.union(subQuery5, false);
        bufUnionQuery = bufUnionQuery.union(subQuery6, false);
        bufUnionQuery = bufUnionQuery.union(subQuery7, false);
        bufUnionQuery = bufUnionQuery.union(subQuery8, false);
        bufUnionQuery = bufUnionQuery.union(subQuery9, false);

        String derivedTableName = "Ptrx_SharedUsers";
        SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, bufUnionQuery));

        finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERID"));
        finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "ACCESSTYPE"));
        finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "ACCESSLEVEL"));

        List<GroupByColumn> groupByList = new ArrayList<>();
        groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "USERID"), false));
        groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "ACCESSTYPE"), false));
        groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "ACCESSLEVEL"), false));
        // Grouping by every selected column returns each distinct combination of user, access type
        // and access level once, even when several branches produce it.
        finalQuery.setGroupByClause(new GroupByClause(groupByList));

        // This running index is shared by every stage below. Each stored row puts USERID, ACCTYPE
        // and ACCLEVEL with the same suffix and then increments m once, so suffixes run from 0 to
        // m-1 without gaps. The same user can appear under several suffixes.
        int m = 0;
        // selectQueryUtil stays open for the whole block and is reused by the three nested
        // queries, so those must stay inside this try.
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
             DataSet dataSet = selectQueryUtil.execute(finalQuery, true)) {
            while (dataSet.next()) {
                Long userId = (Long) dataSet.getLong(1);
                String accessType = (String) dataSet.getString(2);
                String accessLevel = (String) dataSet.getString(3);
                accountSharedUserIdHash.put("USERID" + m, userId);
                accountSharedUserIdHash.put("ACCTYPE" + m, accessType);
                accountSharedUserIdHash.put("ACCLEVEL" + m, accessLevel);
                // Owners are recorded once each. Later steps use this list to find criteria groups
                // in which an owner holds complete access.
                if ("owned".equals(accessType)) {
                    if (!accountManageSharedUserId.contains(userId)) {
                        accountManageSharedUserId.add(userId);
                    }
                }
                m++;
            }

            ArrayList<Long> criteriaGroupId = PMPUtils.getCriteriaGroupID();
            ArrayList accountsCriteriaGrpId = new ArrayList();
            List<Long> accountsCriteriaGroupIdList = new ArrayList<>();
            accountsCriteriaGroupIdList.add(0L);

            int criteriaGroupIdSize = criteriaGroupId.size();
            // Every group is checked against every account without stopping at the first match, so
            // isCriteriaGroupShared is called groups times accounts times. For example, 4 groups
            // and 25 accounts make 100 calls. accountsCriteriaGrpId only guards against adding a
            // group twice. accountsCriteriaGroupIdList carries the same ids after the 0L
            // placeholder for the queries.
            for (int i = 0; i < criteriaGroupIdSize; i++) {
                for (int j = 0; j < accIdsArrSize; j++) {
                    if (PMPUtils.isCriteriaGroupShared((Long) accIdsArr.get(j), criteriaGroupId.get(i))) {
                        if (!accountsCriteriaGrpId.contains(criteriaGroupId.get(i))) {
                            accountsCriteriaGrpId.add(criteriaGroupId.get(i));
                            accountsCriteriaGroupIdList.add(criteriaGroupId.get(i));
                        }
                    }
                }
            }

            // This selects users with complete access to the matched criteria groups, directly or
            // through a user group. It also takes the USERID stored on each matching resource
            // group row. Grouping below yields each pair of user and group once.
            subQuery1 = new SelectQueryImpl(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"));
            subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID", "USERID"));
            subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"));
            subQuery1.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), accountsCriteriaGroupIdList.toArray(new Long[0]), 8)
                    .and(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), "complete", 0)));

            subQuery2 = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"));
            subQuery2.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"),
                    new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), 0),
                    2));
            subQuery2.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "USERID"));
            subQuery2.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID", "GROUPID"));
            subQuery2.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), accountsCriteriaGroupIdList.toArray(new Long[0]), 8)
                    .and(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), "complete", 0)));

            subQuery3 = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
            subQuery3.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "USERID"));
            subQuery3.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"));
            subQuery3.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), accountsCriteriaGroupIdList.toArray(new Long[0]), 8));

            bufUnionQuery = new UnionQueryImpl(subQuery1, subQuery2, false);
            bufUnionQuery = bufUnionQuery.union(subQuery3, false);
            // This name is reused by the two derived tables built later in this block.
            derivedTableName = "Ptrx_SharedUser";
            finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, bufUnionQuery));

            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERID"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "GROUPID"));

            groupByList = new ArrayList<>();
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "USERID"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "GROUPID"), false));
            finalQuery.setGroupByClause(new GroupByClause(groupByList));

            Long userId;
            Long groupId;
            try (DataSet dataSet1 = selectQueryUtil.execute(finalQuery, true)) {
                manageUserIdHash = new Hashtable();
                manusergrpid = new ArrayList();
                int n = 0;
                int manUserSuperAdminCount = 0;
                boolean isSuperAdmin;
                while (dataSet1.next()) {
                    userId = (Long) dataSet1.getLong(1);
                    groupId = (Long) dataSet1.getLong(2);
                    isSuperAdmin = ResourceUtils.isSuperAdmin(userId.longValue());
                    if (isSuperAdmin) {
                        manUserSuperAdminCount++;
                    }
                    manageUserIdHash.put("USERID" + n, userId);
                    manageUserIdHash.put("GROUPID" + n, groupId);
                    n++;
                }

                int j;
                int count = 0;
                Long manageUsr;
                Long manageGrpId;
                int manageUserIdHashSize = manageUserIdHash.size();

                int superAdminOwnerListSize = superAdminOwnerList.size();
                // Each row of dataSet1 puts exactly two keys, so half the table size is the row
                // count. For example, three rows give six entries and j runs from 0 to 2. Any
                // other key added to manageUserIdHash would break this count.
                for (j = 0; j < (manageUserIdHashSize / 2); j++) {
                    manageUsr = (Long) manageUserIdHash.get("USERID" + j);
                    manageGrpId = (Long) manageUserIdHash.get("GROUPID" + j);
                    // This condition does not depend on j, so either every criteria-group row is
                    // added with complete access at resgroup level or none is.
                    // manUserSuperAdminCount counts rows, not distinct users, but only whether it
                    // is above zero matters.
                    if (superAdminOwnerListSize > 0 || manUserSuperAdminCount > 0) {
                        accountSharedUserIdHash.put("USERID" + m, manageUsr);
                        accountSharedUserIdHash.put("ACCTYPE" + m, "complete");
                        accountSharedUserIdHash.put("ACCLEVEL" + m, "resgroup");
                        m++;
                    }

                    // This collects the groups in which an account owner has complete access, and
                    // count records each match.
                    if (accountManageSharedUserId.contains(manageUserIdHash.get("USERID" + j))) {
                        count++;
                        if (!manusergrpid.contains(manageGrpId)) {
                            manusergrpid.add(manageGrpId);
                        }
                    }
                }

                sharedGrpUserId = new ArrayList();
                for (j = 0; j < (manageUserIdHashSize / 2); j++) {
                    manageUsr = (Long) manageUserIdHash.get("USERID" + j);
                    manageGrpId = (Long) manageUserIdHash.get("GROUPID" + j);
                    if (manusergrpid.contains(manageGrpId)) {
                        // Hashtable.containsValue scans every value. A Long never equals the
                        // String access entries, so this only matches users already stored under
                        // some USERID key below m.
                        if (accountSharedUserIdHash.containsValue(manageUsr)) {
                            if (!sharedGrpUserId.contains(manageUsr)) {
                                sharedGrpUserId.add(manageUsr);
                            }
                        }
                    }
                }

                // This must run after sharedGrpUserId is complete. It adds every group of those
                // users, so manusergrpid widens by one step only. A group reached only through a
                // user found here does not pull in further users.
                for (j = 0; j < (manageUserIdHashSize / 2); j++) {
                    manageUsr = (Long) manageUserIdHash.get("USERID" + j);
                    manageGrpId = (Long) manageUserIdHash.get("GROUPID" + j);
                    if (sharedGrpUserId.contains(manageUsr)) {
                        count++;
                        if (!manusergrpid.contains(manageGrpId)) {
                            manusergrpid.add(manageGrpId);
                        }
                    }
                }

                SelectQuery subQuery = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
                subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "USERID"));
                subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"));
                subQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), accountsCriteriaGroupIdList.toArray(new Long[0]), 8));
                finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery));

                finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERID"));
                finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "GROUPID"));

                groupByList = new ArrayList<>();
                groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "USERID"), false));
                groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "GROUPID"), false));
                finalQuery.setGroupByClause(new GroupByClause(groupByList));

                try (DataSet dataSet2 = selectQueryUtil.execute(finalQuery, true)) {
                    while (dataSet2.next()) {

                        userId = (Long) dataSet2.getLong(1);
                        groupId = (Long) dataSet2.getLong(2);

                        // Unlike the loops above, this adds without a duplicate check, so
                        // manusergrpid may repeat a group id. Below, the list is only used as a
                        // match set, so repeats change nothing there.
                        if (superAdminUsers.contains(userId)) {
                            count++;
                            manusergrpid.add(groupId);
                        }
                    }

                    // The same 0L placeholder as in accountIdList keeps this list from being empty
                    // when used as a filter.
                    List<Long> sharedGroupIdList = new ArrayList<>();
                    sharedGroupIdList.add(0L);
                    sharedGroupIdList.addAll(manusergrpid);
                    // Every increment of count leaves its group id in manusergrpid, so count is
                    // nonzero exactly when manusergrpid holds at least one group. With no groups
                    // the shared-group query below is skipped.
                    if (count != 0) {
                        subQuery1 = new SelectQueryImpl(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"));
                        subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID", "USERID"));
                        subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"));
                        subQuery1.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), sharedGroupIdList.toArray(new Long[0]), 8));

                        subQuery2 = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"));
                        subQuery2.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"),
                                new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), 0),
                                2));
                        subQuery2.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "USERID"));
                        subQuery2.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE", "ACCESSTYPE"));
                        subQuery2.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), sharedGroupIdList.toArray(new Long[0]), 8));

                        // The resource group row's own USERID is reported with complete access, as
                        // in the criteria-group query above.
                        subQuery3 = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
                        subQuery3.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "USERID"));

                        accessTypeColumn = Column.createFunction("DUMMY_COL", new Object[]{"complete"});
                        accessTypeColumn.setType(java.sql.Types.VARCHAR);
                        accessTypeColumn.setColumnAlias("ACCESSTYPE");
                        subQuery3.addSelectColumn(accessTypeColumn);
                        subQuery3.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), sharedGroupIdList.toArray(new Long[0]), 8));

                        bufUnionQuery = new UnionQueryImpl(subQuery1, subQuery2, false);
                        bufUnionQuery = bufUnionQuery.union(subQuery3, false);
                        finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, bufUnionQuery));

                        finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERID"));
                        finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "ACCESSTYPE"));

                        groupByList = new ArrayList<>();
                        groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "USERID"), false));
                        groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "ACCESSTYPE"), false));
                        finalQuery.setGroupByClause(new GroupByClause(groupByList));

                        Long userids;
                        String accessType;
                        try (DataSet dataSet3 = selectQueryUtil.execute(finalQuery, true)) {
                            while (dataSet3.next()) {

                                userids = (Long) dataSet3.getLong(1);
                                accessType = (String) dataSet3.getString(2);

                                accountSharedUserIdHash.put("USERID" + m, userids);
                                accountSharedUserIdHash.put("ACCTYPE" + m, accessType);
                                accountSharedUserIdHash.put("ACCLEVEL" + m, "resgroup");
                                m++;
                            }
                        }
                    }

                    //Adding superadmin userid into the sharedUserId hash map
                    int superAdminUsersSize = superAdminUsers.size();
                    // Super admins are appended whatever the earlier stages found, and may repeat
                    // a user already stored at a lower index.
                    for (int l = 0; l < superAdminUsersSize; l++) {
                        userId = (Long) superAdminUsers.get(l);
                        accountSharedUserIdHash.put("USERID" + m, userId);
                        accountSharedUserIdHash.put("ACCTYPE" + m, "complete");
                        accountSharedUserIdHash.put("ACCLEVEL" + m, "superadmin");
                        m++;
                    }

                }
            }

        } catch (Exception exception) {
            // Any exception inside the try is only logged at FINEST, and the rows stored so far
            // are returned, so a failure midway yields a partial table. Hashtable rejects null
            // values, so a null read from a result set ends collection here too. Exceptions from
            // the steps before the try, such as a non-Long element in accIdsArr, reach the caller.
            log.log(Level.FINEST, exception.getMessage(), exception);
        }
        return accountSharedUserIdHash;
    }

}
