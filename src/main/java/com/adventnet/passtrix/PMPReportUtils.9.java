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
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Collects, for one account, the users who can reach it and how. This covers ownership, direct and
 * user group shares, resource and resource group shares, criteria groups and super admins.
 */
public class PMPReportUtils {
   private static Logger log = Logger.getLogger(PMPReportUtils.class.getName());

   /**
    * Get the hash table of users who have access to a particular account
    * @param accountId
    * @return hashtable
    */
   public static Hashtable getAccountSharedUserIdsWithAccess(Long accountId) throws Exception {
       // Result rows are flattened into this table as three keys per row, "USERID"+m, "ACCTYPE"+m
       // and "ACCLEVEL"+m. m runs from 0 without gaps across every phase below, so the row count
       // is size() / 3. A user can appear in several rows, one per access path.
       Hashtable accountSharedUserIdHash = new Hashtable();
       ArrayList accountManageSharedUserId = new ArrayList();

       // These two lookups run before the try block, so their exceptions reach the caller, unlike
       // those of the queries below.
       ArrayList superAdminUsers = PMPNotificationUtils.getSuperAdminUserIds(true);
       // Only the size of this list is used, as one of the two triggers for reporting criteria
       // group users further down.
       ArrayList superAdminOwnerList = getSuperAdminOwnerList(new Long[] { accountId });
       SelectQuery subQuery1;
       Column dummyCol;
       SelectQuery subQuery2;
       SelectQuery subQuery3;
       SelectQuery subQuery4;
       SelectQuery subQuery5;
       SelectQuery subQuery6;
       SelectQuery subQuery7;
       SelectQuery subQuery8;
       SelectQuery subQuery9;

       // Account owner details.
       subQuery1 = new SelectQueryImpl(new Table("AaaLogin", "AaaLogin"));
       subQuery1.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_Owner", "Ptrx_Owner"), new Criteria(Column.getColumn(
           "AaaLogin", "USER_ID"), Column.getColumn("Ptrx_Owner", "USERID"), 0), 2));
       subQuery1.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn(
           "Ptrx_Owner", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0),
           2));
       subQuery1.addSelectColumn(Column.getColumn("AaaLogin", "USER_ID", "USERID"));

       // The owner path has no stored access type, so both values are constants, "owned" and
       // "created". Each branch tags its rows the same way with a literal ACCESSLEVEL naming where
       // the access came from.
       dummyCol = Column.createFunction("DUMMY_COL", new Object[] { "owned" });
       dummyCol.setType(Types.VARCHAR);
       dummyCol.setColumnAlias("ACCESSTYPE");
       subQuery1.addSelectColumn(dummyCol);

       dummyCol = Column.createFunction("DUMMY_COL", new Object[] { "created" });
       dummyCol.setType(Types.VARCHAR);
       dummyCol.setColumnAlias("ACCESSLEVEL");
       subQuery1.addSelectColumn(dummyCol);
       subQuery1.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountId, 0));

       // Shared users (on this account) information.
       subQuery2 = new SelectQueryImpl(new Table("Ptrx_AccountUser", "Ptrx_AccountUser"));
       subQuery2.addSelectColumn(Column.getColumn("Ptrx_AccountUser", "SHAREDUSERID", "USERID"));
       subQuery2.addSelectColumn(Column.getColumn("Ptrx_AccountUser", "ACCESSTYPE", "ACCESSTYPE"));

       dummyCol = Column.createFunction("DUMMY_COL", new Object[] { "account" });
       dummyCol.setType(Types.VARCHAR);
       dummyCol.setColumnAlias("ACCESSLEVEL");
       subQuery2.addSelectColumn(dummyCol);

       subQuery2.setCriteria(new Criteria(Column.getColumn("Ptrx_AccountUser", "ACCOUNTID"), accountId, 0));

       // SHARED GROUPS USERS (on this account) information.
       subQuery3 = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"));
       subQuery3.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_AccountUserGroup", "Ptrx_AccountUserGroup"), new Criteria(
           Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_AccountUserGroup",
               "USERGROUPID"), 0), 2));
       subQuery3.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "USERID"));
       subQuery3.addSelectColumn(Column.getColumn("Ptrx_AccountUserGroup", "ACCESSTYPE", "ACCESSTYPE"));

       dummyCol = Column.createFunction("DUMMY_COL", new Object[] { "account" });
       dummyCol.setType(Types.VARCHAR);
       dummyCol.setColumnAlias("ACCESSLEVEL");
       subQuery3.addSelectColumn(dummyCol);

       subQuery3.setCriteria(new Criteria(Column.getColumn("Ptrx_AccountUserGroup", "ACCOUNTID"), accountId,
           0));

       // for the resource users (on this account)
       subQuery4 = new SelectQueryImpl(new Table("Ptrx_ResourceUser", "Ptrx_ResourceUser"));
       // Resource level shares reach the account through the account's RESOURCEID.
       subQuery4.addJoin(new Join(new Table("Ptrx_ResourceUser", "Ptrx_ResourceUser"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column
           .getColumn("Ptrx_ResourceUser", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"),
           0), 2));
       subQuery4.addSelectColumn(Column.getColumn("Ptrx_ResourceUser", "SHAREDUSERID", "USERID"));
       subQuery4.addSelectColumn(Column.getColumn("Ptrx_ResourceUser", "ACCESSTYPE", "ACCESSTYPE"));

       dummyCol = Column.createFunction("DUMMY_COL", new Object[] { "resource" });
       dummyCol.setType(Types.VARCHAR);
       dummyCol.setColumnAlias("ACCESSLEVEL");
       subQuery4.addSelectColumn(dummyCol);
       subQuery4.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountId, 0));

       // for Resource User Groups
       subQuery5 = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"));
       subQuery5.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResUserGroup", "Ptrx_ResUserGroup"), new Criteria(
           Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResUserGroup",
               "USERGROUPID"), 0), 2));
       subQuery5.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column
           .getColumn("Ptrx_ResUserGroup", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"),
           0), 2));
       subQuery5.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "USERID"));
       subQuery5.addSelectColumn(Column.getColumn("Ptrx_ResUserGroup", "ACCESSTYPE", "ACCESSTYPE"));

       dummyCol = Column.createFunction("DUMMY_COL", new Object[] { "resource" });
       dummyCol.setType(Types.VARCHAR);
       dummyCol.setColumnAlias("ACCESSLEVEL");
       subQuery5.addSelectColumn(dummyCol);

       subQuery5.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountId, 0));

       // for the Resource Group Users
       subQuery6 = new SelectQueryImpl(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"));
       // Resource group shares reach the account when its resource is a member of the group.
       subQuery6.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(
           Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"),
           0), 2));
       subQuery6.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column
           .getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"),
           0), 2));
       subQuery6.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID", "USERID"));
       subQuery6.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE", "ACCESSTYPE"));

       dummyCol = Column.createFunction("DUMMY_COL", new Object[] { "resgroup" });
       dummyCol.setType(Types.VARCHAR);
       dummyCol.setColumnAlias("ACCESSLEVEL");
       subQuery6.addSelectColumn(dummyCol);

       subQuery6.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountId, 0));

       // for the Resource User Group Users
       subQuery7 = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"));
       subQuery7.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Criteria(
           Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup",
               "USERGROUPID"), 0), 2));
       subQuery7.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(
           Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"),
           0), 2));
       subQuery7.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column
           .getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"),
           0), 2));
       subQuery7.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "USERID"));
       subQuery7.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"));

       dummyCol = Column.createFunction("DUMMY_COL", new Object[] { "resgroup" });
       dummyCol.setType(Types.VARCHAR);
       dummyCol.setColumnAlias("ACCESSLEVEL");
       subQuery7.addSelectColumn(dummyCol);
       subQuery7.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountId, 0));

       // for the owners of the ResourceGroup
       subQuery8 = new SelectQueryImpl(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"));
       subQuery8.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(
           Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"),
           0), 2));
       subQuery8.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column
           .getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"),
           0), 2));
       subQuery8.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "USERID", "USERID"));

       // Resource group owners have no stored access type, so they get the constant "complete".
       dummyCol = Column.createFunction("DUMMY_COL", new Object[] { "complete" });
       dummyCol.setType(Types.VARCHAR);
       dummyCol.setColumnAlias("ACCESSTYPE");
       subQuery8.addSelectColumn(dummyCol);

       dummyCol = Column.createFunction("DUMMY_COL", new Object[] { "resgroup" });
       dummyCol.setType(Types.VARCHAR);
       dummyCol.setColumnAlias("ACCESSLEVEL");
       subQuery8.addSelectColumn(dummyCol);
       subQuery8.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountId, 0));

       // for the owners of the ResourceGroup
       subQuery9 = new SelectQueryImpl(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"));
       subQuery9.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(
           Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"),
           0), 2));
       subQuery9.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column
           .getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"),
           0), 2));
       subQuery9.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "USERID", "USERID"));

       dummyCol = Column.createFunction("DUMMY_COL", new Object[] { "complete" });
       dummyCol.setType(Types.VARCHAR);
       dummyCol.setColumnAlias("ACCESSTYPE");
       subQuery9.addSelectColumn(dummyCol);

       dummyCol = Column.createFunction("DUMMY_COL", new Object[] { "resgroup" });
       dummyCol.setType(Types.VARCHAR);
       dummyCol.setColumnAlias("ACCESSLEVEL");
       subQuery9.addSelectColumn(dummyCol);
       subQuery9.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountId, 0));

       // Every branch must return USERID, ACCESSTYPE and ACCESSLEVEL in that order. The derived
       // table below reads them by these names and the loop reads them by position.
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

       // Grouping on all three columns collapses identical rows. A user with two paths of the same
       // type and level is listed once, but a different type or level gives a separate row.
       finalQuery.setGroupByClause(new GroupByClause(groupByList));
       int m = 0;

       // One SelectQueryUtil serves all four queries, and each nested DataSet closes before it.
       // Any failure inside this block is caught below and only logged, so the caller gets
       // whatever rows were added by then, possibly without the super admin rows.
       try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(finalQuery, true)) {
           while (dataSet.next()) {
               Long userId = dataSet.getLong(1);
               String accessType = dataSet.getString(2);
               String accessLevel = dataSet.getString(3);
               accountSharedUserIdHash.put("USERID" + m, userId);
               accountSharedUserIdHash.put("ACCTYPE" + m, accessType);
               accountSharedUserIdHash.put("ACCLEVEL" + m, accessLevel);
               // Only rows tagged "owned" count as account owners. The list is kept free of
               // duplicates.
               if ("owned".equals(accessType) && !accountManageSharedUserId.contains(userId)) {
                   accountManageSharedUserId.add(userId);
               }
               m++;
           }

           // List criteria groups which has this account
           ArrayList<Long> criteriaGroupId = PMPUtils.getCriteriaGroupID();
           ArrayList accountsCriteriaGrpId = new ArrayList(); // criteria group id which have this account
           List<Long> accountsCriteriaGroupIdList = new ArrayList<>();
           // 0L is seeded so the id array handed to the criteria is never empty, even when the
           // account is in no criteria group.
           accountsCriteriaGroupIdList.add(0L);

           for (Long groupId : criteriaGroupId) {
               if (PMPUtils.isCriteriaGroupShared(accountId, groupId) && !accountsCriteriaGrpId.contains(groupId)) {
                   accountsCriteriaGrpId.add(groupId);
                   accountsCriteriaGroupIdList.add(groupId);
               }
           }

           // First get the shared users from which can be access the criteria groups
           // Get the users from the Ptrx_ResGrpUser table
           subQuery1 = new SelectQueryImpl(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"));
           // Phase two lists users who can reach the account's criteria groups: direct group
           // shares and user group shares with "complete" access, plus the group owner with no
           // access type filter. Each row pairs one user with one group.
           subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID", "USERID"));
           subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"));
           subQuery1.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), accountsCriteriaGroupIdList
               .toArray(new Long[0]), 8).and(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"),
               "complete", 0)));

           // Get the users from the user groups from the Ptrx_ResGrpUserGroup table
           subQuery2 = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"));
           subQuery2.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Criteria(
               Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup",
                   "USERGROUPID"), 0), 2));
           subQuery2.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "USERID"));
           subQuery2.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID", "GROUPID"));
           subQuery2.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), accountsCriteriaGroupIdList
               .toArray(new Long[0]), 8).and(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup",
               "ACCESSTYPE"), "complete", 0)));

           // Get the owner of the group
           subQuery3 = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
           subQuery3.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "USERID"));
           subQuery3.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"));
           subQuery3.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), accountsCriteriaGroupIdList
               .toArray(new Long[0]), 8));

           bufUnionQuery = new UnionQueryImpl(subQuery1, subQuery2, false);
           bufUnionQuery = bufUnionQuery.union(subQuery3, false);

           // Report queries
           derivedTableName = "Ptrx_SharedUser";

           finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, bufUnionQuery));
           finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERID"));
           finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "GROUPID"));

           groupByList = new ArrayList<>();
           groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "USERID"), false));
           groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "GROUPID"), false));
           // Grouping makes each user/group pair appear once.
           finalQuery.setGroupByClause(new GroupByClause(groupByList));

           try (DataSet dataSet1 = selectQueryUtil.execute(finalQuery, true)) {
               Hashtable manageUserIdHash = new Hashtable();
               ArrayList<Long> sharedGroupId = new ArrayList<>();
               int nCount = 0;
               // Counts rows, not distinct users, whose user is a super admin. It is only tested
               // for being non-zero.
               int manUserSuperAdminCount = 0;

               while (dataSet1.next()) {
                   Long userId = dataSet1.getLong(1);
                   Long groupId = dataSet1.getLong(2);
                   boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId.longValue());
                   if (isSuperAdmin) {
                       manUserSuperAdminCount++;
                   }
                   // Each row stores two keys, so size() is twice the row count and the loops
                   // below run to size()/2. For example, 3 user/group rows give 6 entries, so j
                   // runs from 0 to 2.
                   manageUserIdHash.put("USERID" + nCount, userId);
                   manageUserIdHash.put("GROUPID" + nCount, groupId);
                   nCount++;
               }

               int manageUserIdHashSize = manageUserIdHash.size();
               int superAdminOwnerListSize = superAdminOwnerList.size();
               // Only tested against zero. Any increment makes the shared group query below run.
               int count = 0;

               for (int j = 0; j < manageUserIdHashSize / 2; j++) {
                   Long manageUsr = (Long) manageUserIdHash.get("USERID" + j);
                   Long manageGrpId = (Long) manageUserIdHash.get("GROUPID" + j);
                   // This test does not depend on j. If the account has super admin owners, or any
                   // listed user is a super admin, every user/group pair is added as
                   // complete/resgroup; otherwise none of them is.
                   if (superAdminOwnerListSize > 0 || manUserSuperAdminCount > 0) {
                       accountSharedUserIdHash.put("USERID" + m, manageUsr);
                       accountSharedUserIdHash.put("ACCTYPE" + m, "complete");
                       accountSharedUserIdHash.put("ACCLEVEL" + m, "resgroup");
                       m++;
                   }
                   // A criteria group user who also owns the account marks that group as shared.
                   if (accountManageSharedUserId.contains(manageUserIdHash.get("USERID" + j))) { // User also owns the account
                       count++;
                       if (!sharedGroupId.contains(manageGrpId)) {
                           sharedGroupId.add(manageGrpId);
                       }
                   }
               }

               // For checking if any owned users are in the criteria group and owned by the accounts shared users.
               ArrayList sharedUserId = new ArrayList();
               for (int j = 0; j < manageUserIdHashSize / 2; j++) { // Collect the shared user ids are in the criteria group
                   Long manageUsr = (Long) manageUserIdHash.get("USERID" + j);
                   Long manageGrpId = (Long) manageUserIdHash.get("GROUPID" + j);
                   // containsValue scans every value in the result table, but only the USERID
                   // entries hold Long values, so a user id can never match an access type or
                   // level string. The pass reads the table as it stands, including rows added
                   // just above.
                   if (sharedGroupId.contains(manageGrpId) && accountSharedUserIdHash.containsValue(manageUsr) && !sharedUserId.contains(manageUsr)) { // User is in a shared group and already has access to the account
                       sharedUserId.add(manageUsr);
                   }
               }

               // Widens the set: every group reached by a user collected above becomes shared, so
               // one such user pulls in all of that user's criteria groups.
               for (int j = 0; j < manageUserIdHashSize / 2; j++) { // Continue checking the criteria users using shared user id if shared users inside criteria group.
                   Long manageUsr = (Long) manageUserIdHash.get("USERID" + j);
                   Long manageGrpId = (Long) manageUserIdHash.get("GROUPID" + j);
                   // Only the users collected by the previous pass are used here.
                   if (sharedUserId.contains(manageUsr)) { // User was collected above
                       count++;
                       if (!sharedGroupId.contains(manageGrpId)) {
                           sharedGroupId.add(manageGrpId);
                       }
                   }
               }

               // List all the group id created by superadmin. Add superadmin group id as shared also
               SelectQuery subQuery = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
               subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "USERID"));
               subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"));
               subQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), accountsCriteriaGroupIdList
                   .toArray(new Long[0]), 8));

               finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery));
               finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERID"));
               finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "GROUPID"));

               groupByList = new ArrayList<>();
               groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "USERID"), false));
               groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "GROUPID"), false));
               finalQuery.setGroupByClause(new GroupByClause(groupByList));

               try (DataSet dataSet2 = selectQueryUtil.execute(finalQuery, true)) {
                   while (dataSet2.next()) {
                       Long userId = dataSet2.getLong(1);
                       Long groupId = dataSet2.getLong(2);
                       // Any group owned by a super admin is marked shared, whatever the earlier
                       // passes found.
                       if (superAdminUsers.contains(userId)) { // Group owned by a super admin
                           count++;
                           sharedGroupId.add(groupId);
                       }
                   }

                   List<Long> sharedGroupIdList = new ArrayList<>();
                   // Seeded with 0L for the same reason as accountsCriteriaGroupIdList, so the
                   // array is never empty.
                   sharedGroupIdList.add(0L);
                   sharedGroupIdList.addAll(sharedGroupId);

                   // Runs only when at least one group was marked shared. It lists everyone with
                   // access to those groups.
                   if (count != 0) { // Users from criteria group present in managed users hash
                       subQuery1 = new SelectQueryImpl(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"));
                       subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID", "USERID"));
                       // Unlike phase two, there is no access type filter here. Each share is
                       // reported with its stored type, and the level is always "resgroup".
                       subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"));
                       subQuery1.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), sharedGroupIdList
                           .toArray(new Long[0]), 8));

                       subQuery2 = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"));
                       subQuery2.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"),
                           new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn(
                               "Ptrx_ResGrpUserGroup", "USERGROUPID"), 0), 2));
                       subQuery2.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "USERID"));
                       subQuery2.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE", "ACCESSTYPE"));
                       subQuery2.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"),
                           sharedGroupIdList.toArray(new Long[0]), 8));

                       // Group owners have no stored access type, so they are reported as
                       // "complete".
                       subQuery3 = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
                       subQuery3.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "USERID"));

                       dummyCol = Column.createFunction("DUMMY_COL", new Object[] { "complete" });
                       dummyCol.setType(Types.VARCHAR);
                       dummyCol.setColumnAlias("ACCESSTYPE");
                       subQuery3.addSelectColumn(dummyCol);
                       subQuery3.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), sharedGroupIdList
                           .toArray(new Long[0]), 8));

                       bufUnionQuery = new UnionQueryImpl(subQuery1, subQuery2, false);
                       bufUnionQuery = bufUnionQuery.union(subQuery3, false);

                       finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, bufUnionQuery));
                       finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERID"));
                       finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "ACCESSTYPE"));
                       groupByList = new ArrayList<>();
                       groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "USERID"), false));
                       groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "ACCESSTYPE"), false));
                       finalQuery.setGroupByClause(new GroupByClause(groupByList));

                       try (DataSet dataSet3 = selectQueryUtil.execute(finalQuery, true)) {
                           // add these users to the accountSharedUser id table with complete access and level as ResGroup
                           while (dataSet3.next()) {
                               Long userId = dataSet3.getLong(1);
                               String accessType = dataSet3.getString(2);
                               accountSharedUserIdHash.put("USERID" + m, userId);
                               accountSharedUserIdHash.put("ACCTYPE" + m, accessType);
                               accountSharedUserIdHash.put("ACCLEVEL" + m, "resgroup");
                               m++;
                           }
                       }
                   }
                   // Super admins are appended last, whether or not count is zero, always as
                   // complete/superadmin. They may repeat users already listed under another
                   // access path.
                   int superAdminUsersSize = superAdminUsers.size();
                   for (int l = 0; l < superAdminUsersSize; l++) {
                       Long userId = (Long) superAdminUsers.get(l);
                       accountSharedUserIdHash.put("USERID" + m, userId);
                       accountSharedUserIdHash.put("ACCTYPE" + m, "complete");
                       accountSharedUserIdHash.put("ACCLEVEL" + m, "superadmin");
                       m++;
                   }
               }
           }
       } catch (Exception exception) {
           // The exception is not rethrown, so the method still returns the table built so far.
           log.log(Level.FINEST, exception.getMessage(), exception);
       }
       return accountSharedUserIdHash;
   }

}
