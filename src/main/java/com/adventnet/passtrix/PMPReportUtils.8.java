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
import com.adventnet.passtrix.organization.OrganizationUtil;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Gathers the users who can see a given account, through ownership, direct
 * shares, group shares, resource shares and super admin rights.
 */
public class PMPReportUtils
{
    /**
     * Returns each user id that can reach the account once, in the order first found: users from
     * the direct and group paths, then users added through manage-share resource groups, then
     * every super admin. The two super admin lookups run before the try block, so their exceptions
     * reach the caller; a failure after that is logged and the list gathered so far is returned.
     */
    public static ArrayList getAccountSharedUserIds(Long accountId)throws Exception
    {
        //Owner of the account
        SelectQuery accountOwnerQuery  = new SelectQueryImpl(new Table("AaaLogin","AaaLogin"));
        // The owner is found through Ptrx_Owner on the account's resource. The next join's
        // criteria names Ptrx_Owner, so this join must be added first.
        Join ownerJoin=new Join(new Table("AaaLogin", "AaaLogin"),new Table("Ptrx_Owner", "Ptrx_Owner"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("Ptrx_Owner", "USERID"), 0), 2);
        accountOwnerQuery.addJoin(ownerJoin);
        Join ownerAccountJoin=new Join(new Table("AaaLogin", "AaaLogin"),new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Owner", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2);
        accountOwnerQuery.addJoin(ownerAccountJoin);
        
        // Every union branch selects USERID first and ACCESSLEVEL second under these aliases. The
        // union lines columns up by position, and the outer query picks them by these names.
        Column accountOwner_col1  = Column.getColumn("AaaLogin","USER_ID","USERID");
        accountOwnerQuery.addSelectColumn(accountOwner_col1);
        // Ownership has no access-type column, so a constant "owned" fills the ACCESSLEVEL slot.
        // Only rows with this value grant manage rights further down.
        Column accountOwner_col2  = Column.createFunction("DUMMY_COL", new Object[]{"owned"});
        accountOwner_col2.setDataType("CHAR");//No I18N
        accountOwner_col2.setColumnAlias("ACCESSLEVEL");//No I18N
        accountOwnerQuery.addSelectColumn(accountOwner_col2);
        accountOwnerQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Account","ACCOUNTID") , accountId, 0)); 
        
// Direct shares of this account to single users, each with its stored access type.
SelectQuery accountToUserShareQuery  = new SelectQueryImpl(new Table("Ptrx_AccountUser","Ptrx_AccountUser"));
        Column accountToUserShare_col1  = Column.getColumn("Ptrx_AccountUser","SHAREDUSERID","USERID");
        accountToUserShareQuery.addSelectColumn(accountToUserShare_col1);
        Column accountToUserShare_col2  = Column.getColumn("Ptrx_AccountUser","ACCESSTYPE","ACCESSLEVEL");
         accountToUserShareQuery.addSelectColumn(accountToUserShare_col2);
    
        Criteria account_cri=new Criteria(Column.getColumn("Ptrx_AccountUser","ACCOUNTID") , accountId, 0); 
        accountToUserShareQuery.setCriteria(account_cri);
        
        //Group shared
        SelectQuery accountToUserGroupShareQuery  = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers","Ptrx_UserGroupMembers"));
        // Members of user groups the account is shared to, each with the group share's access
        // type.
        Join  join_grp_shared=new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"),new Table("Ptrx_AccountUserGroup", "Ptrx_AccountUserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_AccountUserGroup", "USERGROUPID"), 0), 2);
        accountToUserGroupShareQuery.addJoin(join_grp_shared);
        
        Column groupShare_col1  = Column.getColumn("Ptrx_UserGroupMembers","USERID","USERID");
        accountToUserGroupShareQuery.addSelectColumn(groupShare_col1);
        Column groupShare_col2  = Column.getColumn("Ptrx_AccountUserGroup","ACCESSTYPE","ACCESSLEVEL");
         accountToUserGroupShareQuery.addSelectColumn(groupShare_col2);
        accountToUserGroupShareQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_AccountUserGroup","ACCOUNTID") , accountId, 0)); 
       
        SelectQuery resourceToUserShareQuery   = new SelectQueryImpl(new Table("Ptrx_ResourceUser","Ptrx_ResourceUser"));
        // Shares of the whole resource that holds the account, matched on the account's
        // RESOURCEID.
        Join joinResourceUser=new Join(new Table("Ptrx_ResourceUser", "Ptrx_ResourceUser"),new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_ResourceUser", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2);
        resourceToUserShareQuery.addJoin(joinResourceUser);
        
        Column resourceToUserShare_col1  = Column.getColumn("Ptrx_ResourceUser","SHAREDUSERID","USERID");
        resourceToUserShareQuery.addSelectColumn(resourceToUserShare_col1);
        Column resourceToUserShare_col2  = Column.getColumn("Ptrx_ResourceUser","ACCESSTYPE","ACCESSLEVEL");
        resourceToUserShareQuery.addSelectColumn(resourceToUserShare_col2);
        resourceToUserShareQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Account","ACCOUNTID") , accountId, 0)); 
       
        
        //Group shared
        SelectQuery resourceToUserGroupShareQuery  = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers","Ptrx_UserGroupMembers"));
        Join  join_resgrp_shared=new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"),new Table("Ptrx_ResUserGroup", "Ptrx_ResUserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResUserGroup", "USERGROUPID"), 0), 2);
        resourceToUserGroupShareQuery.addJoin(join_resgrp_shared);
        
        // This criteria names Ptrx_ResUserGroup, so the join must come after the one that brings
        // that table in.
        Join join_owner=new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"),new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_ResUserGroup", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2);
         resourceToUserGroupShareQuery.addJoin(join_owner);
        
        Column resourceToUserGroupShare_col1  = Column.getColumn("Ptrx_UserGroupMembers","USERID","USERID");
        resourceToUserGroupShareQuery.addSelectColumn(resourceToUserGroupShare_col1);
        Column resourceToUserGroupShare_col2  = Column.getColumn("Ptrx_ResUserGroup","ACCESSTYPE","ACCESSLEVEL");
         resourceToUserGroupShareQuery.addSelectColumn(resourceToUserGroupShare_col2);
        resourceToUserGroupShareQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Account","ACCOUNTID") , accountId, 0)); 
       
        SelectQuery resourceGroupToUserShareQuery  = new SelectQueryImpl(new Table("Ptrx_ResGrpUser","Ptrx_ResGrpUser"));
        
        // Shares of a resource group to users, which reach the account when its resource is a
        // member of that group.
        Join resourceGroupToUserShareJoin=new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"),new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 2);
        resourceGroupToUserShareQuery.addJoin(resourceGroupToUserShareJoin);
        
        // This criteria names Ptrx_ResourceGroupMembers, so it must follow the join above.
        Join join_resource=new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"),new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2);
         resourceGroupToUserShareQuery.addJoin(join_resource);
        
        Column resourceGroupToUserShare_col1 = Column.getColumn("Ptrx_ResGrpUser","SHAREDUSERID","USERID");
        resourceGroupToUserShareQuery.addSelectColumn(resourceGroupToUserShare_col1);
        Column resourceGroupToUserShare_col2 = Column.getColumn("Ptrx_ResGrpUser","ACCESSTYPE","ACCESSLEVEL");
         resourceGroupToUserShareQuery.addSelectColumn(resourceGroupToUserShare_col2);
        resourceGroupToUserShareQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Account","ACCOUNTID") , accountId, 0)); 
       
        
        //Group shared
        SelectQuery resourceGroupToUserGroupShareQuery  = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers","Ptrx_UserGroupMembers"));
        // Members of user groups that a resource group holding the account's resource is shared
        // to.
        Join  join_resgrp_shared_to_grp=new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"),new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), 0), 2);
        resourceGroupToUserGroupShareQuery.addJoin(join_resgrp_shared_to_grp);
        
        Join join_resource_grp=new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"),new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 2);
         resourceGroupToUserGroupShareQuery.addJoin(join_resource_grp);
         
         // Each join in this chain uses a table brought in by the join before it, so their order
         // must stay as it is.
         Join join_account=new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"),new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2);
         resourceGroupToUserGroupShareQuery.addJoin(join_account);
        
        Column resourceGroupToUserGroupShare_col1  = Column.getColumn("Ptrx_UserGroupMembers","USERID","USERID");
        resourceGroupToUserGroupShareQuery.addSelectColumn(resourceGroupToUserGroupShare_col1);
        Column resourceGroupToUserGroupShare_col2  = Column.getColumn("Ptrx_ResGrpUserGroup","ACCESSTYPE","ACCESSLEVEL");
        resourceGroupToUserGroupShareQuery.addSelectColumn(resourceGroupToUserGroupShare_col2);
        resourceGroupToUserGroupShareQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Account","ACCOUNTID") , accountId, 0)); 
         
// query to get the all shared users for the password owner 
        SelectQuery userSharedResourceOwnerQuery  = new SelectQueryImpl(new Table("Ptrx_ResGrpUser","Ptrx_ResGrpUser"));
        
        Join userSharedResourceOwnerJoin=new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"),new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 2);
         userSharedResourceOwnerQuery.addJoin(userSharedResourceOwnerJoin);
         
        Join userSharedResourceOwnerJoin1=new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"),new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2);
         userSharedResourceOwnerQuery.addJoin(userSharedResourceOwnerJoin1);
         
        // This reads the USERID of the share row, not SHAREDUSERID. That user gets "complete"
        // whatever access type is stored on the row.
        Column userSharedResourceOwnerQuery_col1 = Column.getColumn("Ptrx_ResGrpUser","USERID","USERID");
        userSharedResourceOwnerQuery.addSelectColumn(userSharedResourceOwnerQuery_col1);
        Column userSharedResourceOwnerQuery_col2 = Column.createFunction("DUMMY_COL", new Object[]{"complete"});
        userSharedResourceOwnerQuery_col2.setDataType("CHAR");//No I18N
        userSharedResourceOwnerQuery_col2.setColumnAlias("ACCESSLEVEL");//No I18N
        userSharedResourceOwnerQuery.addSelectColumn(userSharedResourceOwnerQuery_col2);
        userSharedResourceOwnerQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Account","ACCOUNTID") , accountId, 0)); 
         
    // query to get the all the user group shared to group for the password owner
        SelectQuery userGroupSharedResourceGroupOwnerQuery  = new SelectQueryImpl(new Table("Ptrx_ResGrpUserGroup","Ptrx_ResGrpUserGroup"));
        
        Join userGroupSharedResourceGroupOwnerJoin=new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"),new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 2);
         userGroupSharedResourceGroupOwnerQuery.addJoin(userGroupSharedResourceGroupOwnerJoin);
         
        Join userGroupSharedResourceGroupOwnerJoin1=new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"),new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2);
         userGroupSharedResourceGroupOwnerQuery.addJoin(userGroupSharedResourceGroupOwnerJoin1);
         
        // This works the same way for group share rows: the row's own USERID gets "complete", not
        // the group's members.
        Column userGroupSharedResourceGroupOwnerQuery_col1 = Column.getColumn("Ptrx_ResGrpUserGroup","USERID","USERID");
        userGroupSharedResourceGroupOwnerQuery.addSelectColumn(userGroupSharedResourceGroupOwnerQuery_col1);
        Column userGroupSharedResourceGroupOwnerQuery_col2 = Column.createFunction("DUMMY_COL", new Object[]{"complete"});
        userGroupSharedResourceGroupOwnerQuery_col2.setDataType("CHAR");//No I18N
        userGroupSharedResourceGroupOwnerQuery_col2.setColumnAlias("ACCESSLEVEL");//No I18N
        userGroupSharedResourceGroupOwnerQuery.addSelectColumn(userGroupSharedResourceGroupOwnerQuery_col2);
        userGroupSharedResourceGroupOwnerQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Account","ACCOUNTID") , accountId, 0)); 
        
        // There are nine branches. Any branch added later must select the same two columns in the
        // same order.
        UnionQuery bufUnionQuery = new UnionQueryImpl(accountOwnerQuery,accountToUserShareQuery,true);
       bufUnionQuery = bufUnionQuery.union(accountToUserGroupShareQuery,true);
       bufUnionQuery = bufUnionQuery.union(resourceToUserShareQuery,true);
       bufUnionQuery = bufUnionQuery.union(resourceToUserGroupShareQuery,true);
       bufUnionQuery = bufUnionQuery.union(resourceGroupToUserShareQuery,true);
       bufUnionQuery = bufUnionQuery.union(resourceGroupToUserGroupShareQuery,true);
       bufUnionQuery = bufUnionQuery.union(userSharedResourceOwnerQuery,true);
       bufUnionQuery = bufUnionQuery.union(userGroupSharedResourceGroupOwnerQuery,true);
       
       String table = "Ptrx_SharedUsers";
       SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(table,bufUnionQuery));
       finalQuery.addSelectColumn(Column.getColumn(table,"USERID"));
       finalQuery.addSelectColumn(Column.getColumn(table,"ACCESSLEVEL"));
                        
       java.util.List<GroupByColumn> groupByList = new java.util.ArrayList<GroupByColumn>();
       // Grouping on both columns turns a user reached by several paths at one level into a single
       // row. A user with two levels still gets one row per level, which is why ids are checked
       // before they are added.
       groupByList.add(new GroupByColumn(Column.getColumn(table,"USERID"),false));
       groupByList.add(new GroupByColumn(Column.getColumn(table,"ACCESSLEVEL"),false));
       finalQuery.setGroupByClause(new GroupByClause(groupByList));
  
 
       ArrayList superAdminIdList = PMPNotificationUtils.getSuperAdminUserIds(true);
       ArrayList accountOwnerSuperAdminIdList = getSuperAdminOwnerList(new Long[]{accountId});
       ArrayList totalSharedUserIdList = new ArrayList();
       ArrayList manageShareUserIdList = new ArrayList();
       try{
       // finalQuery is reassigned later, so the lambda needs this effectively final copy.
       final SelectQuery queryToExecute1 = finalQuery;
       // The query runs with the organization filter skipped. The lambda fills the outer lists and
       // its return value is not used.
       OrganizationUtil.doThisWhileSkippingOrganizationFilter(dummyValue->{
       try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil();DataSet dataSet1 = selectQueryUtil.execute(queryToExecute1);){
       while(dataSet1.next()){
       Long userId1 = dataSet1.getLong(1);
       String accessType = dataSet1.getString(2);
                if(!totalSharedUserIdList.contains(userId1)){
       totalSharedUserIdList.add(userId1);
       }
        // Only the owner branch yields "owned", so manageShareUserIdList starts out holding just
        // the account's owners.
        if("owned".equals(accessType)){
        if(!manageShareUserIdList.contains(userId1)){
       manageShareUserIdList.add(userId1);
       }
         } 
        }
        }
        return null;
       });
        
 ArrayList totalDynamicResourceGroupIdList = PMPUtils.getCriteriaGroupID(); // to get all the dynamic group id
        List dynamicResourceGroupIdList = new ArrayList();
        // This keeps only the criteria groups that PMPUtils.isCriteriaGroupShared reports for this
        // account. Each id is cast to Long, so a non-Long entry throws and ends in the catch
        // block.
        for(Object resourceGroupId : totalDynamicResourceGroupIdList){
        if( PMPUtils.isCriteriaGroupShared(accountId, (Long) resourceGroupId)){
        if(!dynamicResourceGroupIdList.contains(resourceGroupId)){
        dynamicResourceGroupIdList.add(resourceGroupId);
        }
        }
        }
        // Adding 0 also means the group id arrays built from this list are never empty.
        dynamicResourceGroupIdList.add(new Long(0)); // group id 0 is always included

     SelectQuery userSharedResourceGroupQuery  = new SelectQueryImpl(new Table("Ptrx_ResGrpUser","Ptrx_ResGrpUser"));
     Column col1_1 = Column.getColumn("Ptrx_ResGrpUser","SHAREDUSERID","USERID");
     userSharedResourceGroupQuery.addSelectColumn(col1_1);
     Column col1_2 = Column.getColumn("Ptrx_ResGrpUser","GROUPID","GROUPID");
     userSharedResourceGroupQuery.addSelectColumn(col1_2);
     // A user share on a listed group counts only when its access type is "complete".
     Criteria groupid_cri1 = new Criteria(Column.getColumn("Ptrx_ResGrpUser","GROUPID"),dynamicResourceGroupIdList.toArray(new Long[0]),8);
     Criteria  acccess_cri = new Criteria(Column.getColumn("Ptrx_ResGrpUser","ACCESSTYPE"), "complete", 0); 
     userSharedResourceGroupQuery.setCriteria(groupid_cri1.and(acccess_cri));
     
     SelectQuery userGroupSharedResourceGroupQuery  = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers","Ptrx_UserGroupMembers"));
     Join join_userGroup = new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"),new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), 0), 2);
     userGroupSharedResourceGroupQuery.addJoin(join_userGroup);

     Column col2_1 = Column.getColumn("Ptrx_UserGroupMembers","USERID","USERID");
     userGroupSharedResourceGroupQuery.addSelectColumn(col2_1);
     Column col2_2 = Column.getColumn("Ptrx_ResGrpUserGroup","GROUPID","GROUPID");
     userGroupSharedResourceGroupQuery.addSelectColumn(col2_2);
     Criteria groupid_cri2 = new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup","GROUPID"),dynamicResourceGroupIdList.toArray(new Long[0]),8);
     Criteria acccess_cri2 = new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup","ACCESSTYPE"), "complete", 0); 
     userGroupSharedResourceGroupQuery.setCriteria(groupid_cri2.and(acccess_cri2)); 
    
     // Group owners count with no access filter. Their columns are already named USERID and
     // GROUPID, which matches the other two branches.
     SelectQuery resourceGroupOwnerQuery  = new SelectQueryImpl(new Table("Ptrx_ResourceGroup","Ptrx_ResourceGroup"));
     Column col3_1 = Column.getColumn("Ptrx_ResourceGroup","USERID");
     resourceGroupOwnerQuery.addSelectColumn(col3_1);
     Column col3_2 = Column.getColumn("Ptrx_ResourceGroup","GROUPID");
     resourceGroupOwnerQuery.addSelectColumn(col3_2);
     Criteria groupIdCri3 = new Criteria(Column.getColumn("Ptrx_ResourceGroup","GROUPID"),dynamicResourceGroupIdList.toArray(new Long[0]),8);
    
     resourceGroupOwnerQuery.setCriteria(groupIdCri3);
     
     UnionQuery finalUnionQuery = new UnionQueryImpl(userSharedResourceGroupQuery,userGroupSharedResourceGroupQuery,true);
     finalUnionQuery = finalUnionQuery.union(resourceGroupOwnerQuery,true);
     table = "Ptrx_SharedUser";
     finalQuery = new SelectQueryImpl(new DerivedTable(table,finalUnionQuery));
     finalQuery.addSelectColumn(Column.getColumn(table,"USERID"));
     finalQuery.addSelectColumn(Column.getColumn(table,"GROUPID"));
                        
      groupByList = new java.util.ArrayList<GroupByColumn>();
      groupByList.add(new GroupByColumn(Column.getColumn(table,"USERID"),false));
      groupByList.add(new GroupByColumn(Column.getColumn(table,"GROUPID"),false));
      // Grouping makes each (USERID, GROUPID) pair appear once.
      finalQuery.setGroupByClause(new GroupByClause(groupByList));
       ArrayList<Long> manageShareResourceGroupIdTable = new ArrayList<Long>();
       // rows are stored as USERID<n> / GROUPID<n> pairs
       Hashtable manageShareUserIdTable = new Hashtable();
       final SelectQuery queryToExecute2 = finalQuery;
       // Super admins among these rows are counted too. A count above zero gives manage rights to
       // every user on every row.
       int manageShareSuperAdminCount = (Integer)OrganizationUtil.doThisWhileSkippingOrganizationFilter(dummyValue->{
       int lambdaManageShareSuperAdminCount = 0;
       try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil();DataSet dataSet1 = selectQueryUtil.execute(queryToExecute2);){
        int rowIndex = 0;
        while(dataSet1.next()){
       Long userId1 = dataSet1.getLong(1);
       Long resourceGroupId1 = dataSet1.getLong(2);
       if(ResourceUtils.isSuperAdmin(userId1.longValue())){
       lambdaManageShareSuperAdminCount++;
       }
       // Each row writes two keys under one index, so size()/2 is the row count. For example, 3
       // rows give 6 entries and indices 0 to 2.
       manageShareUserIdTable.put("USERID"+rowIndex, userId1);
       manageShareUserIdTable.put("GROUPID"+rowIndex, resourceGroupId1);
       rowIndex++;
       }
       }
       return lambdaManageShareSuperAdminCount;
       });
       
        Long userId;
        Long resourceGroupId;
        int manageShareUserIdCount = manageShareUserIdTable.size();
        Long superAdminId = null;
        int l;
        int count = 0;
         for(int i=0;i<manageShareUserIdCount/2;i++){
      userId = (Long) manageShareUserIdTable.get("USERID"+i);
      resourceGroupId = (Long) manageShareUserIdTable.get("GROUPID"+i);
      // This condition does not depend on the row. If the account's super admin owner list is
      // non-empty or any row user is a super admin, every row user joins both lists.
      if (!accountOwnerSuperAdminIdList.isEmpty() || manageShareSuperAdminCount > 0){
      if(!totalSharedUserIdList.contains(userId)){
      totalSharedUserIdList.add(userId);
       }
       if(!manageShareUserIdList.contains(userId)){
       manageShareUserIdList.add(userId);
       }
       }
       // A row whose user has manage rights adds to count and marks its group.
       if(manageShareUserIdList.contains(userId)){
       count++;
       if(!manageShareResourceGroupIdTable.contains(resourceGroupId)){
       manageShareResourceGroupIdTable.add(resourceGroupId);
       }
       }
       }
       ArrayList sharedUserId = new ArrayList();
         // Second pass: collect already-shared users who sit on a marked group.
         for(int i=0;i<manageShareUserIdCount/2;i++){
         userId = (Long) manageShareUserIdTable.get("USERID"+i);
         resourceGroupId = (Long) manageShareUserIdTable.get("GROUPID"+i);
         if(manageShareResourceGroupIdTable.contains(resourceGroupId)){
         if(totalSharedUserIdList.contains(userId)&&!sharedUserId.contains(userId)){
         sharedUserId.add(userId);
         }   
         }
         }
         // Third pass: mark and count every group of those users. For example, A owns the account
         // and has row (A, G1), while B has rows (B, G1) and (B, G2) and is already shared. G1 is
         // marked in the first pass, B is collected in the second, and G2 is marked here. Groups
         // marked here are not fed back into the second pass.
         for(int i=0;i<manageShareUserIdCount/2;i++){
        userId = (Long) manageShareUserIdTable.get("USERID"+i);
        resourceGroupId = (Long) manageShareUserIdTable.get("GROUPID"+i);
        if(sharedUserId.contains(userId)){
        count++;
        if(!manageShareResourceGroupIdTable.contains(resourceGroupId)){
        manageShareResourceGroupIdTable.add(resourceGroupId);
        }
       }
      }
       
       table = "Ptrx_SharedUser";
     // This reuses the owner query built for the dynamic group list. It must be built before
     // resourceGroupOwnerQuery is reassigned below for a different list.
     finalQuery = new SelectQueryImpl(new DerivedTable(table,resourceGroupOwnerQuery));
     finalQuery.addSelectColumn(Column.getColumn(table,"USERID"));
     finalQuery.addSelectColumn(Column.getColumn(table,"GROUPID"));
      groupByList = new java.util.ArrayList<GroupByColumn>();
      groupByList.add(new GroupByColumn(Column.getColumn(table,"USERID"),false));
      groupByList.add(new GroupByColumn(Column.getColumn(table,"GROUPID"),false));
      finalQuery.setGroupByClause(new GroupByClause(groupByList));
       final SelectQuery queryToExecute3 = finalQuery;
      count += (Integer)OrganizationUtil.doThisWhileSkippingOrganizationFilter(dummyValue->{
       int lambdaCount = 0;
       try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil();DataSet dataSet1 = selectQueryUtil.execute(queryToExecute3);){
       while(dataSet1.next()){
       Long userId1 = dataSet1.getLong(1);
        Long groupId = dataSet1.getLong(2);
       if(superAdminIdList.contains(userId1)){
      lambdaCount++;
      // Groups owned by super admins are marked and counted as well. The id is added without a
      // duplicate check.
      manageShareResourceGroupIdTable.add(groupId);
       }
       } }
      return lambdaCount;
       });
     List resourceGroupIds = new ArrayList();
     resourceGroupIds.add(new Long(0)); // group id 0 is always included
     resourceGroupIds.addAll(manageShareResourceGroupIdTable);
     
     // Users of the marked groups and of group 0 are added only when some row granted manage
     // rights. Otherwise the list stays as built above.
     if(count!=0){
         // These assignments reuse earlier variable names; the queries they first held already ran
         // inside the first union. No access type is checked here, so every sharee, group member
         // and owner of a marked group is added.
         resourceGroupToUserShareQuery  = new SelectQueryImpl(new Table("Ptrx_ResGrpUser","Ptrx_ResGrpUser"));
        Column resgrptousershare1 = Column.getColumn("Ptrx_ResGrpUser","SHAREDUSERID","USERID");
        resourceGroupToUserShareQuery.addSelectColumn(resgrptousershare1);
        Criteria groupId_cri1 = new Criteria(Column.getColumn("Ptrx_ResGrpUser","GROUPID"),resourceGroupIds.toArray(new Long[0]),8);
        resourceGroupToUserShareQuery.setCriteria(groupId_cri1); 
        
        resourceGroupToUserGroupShareQuery  = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers","Ptrx_UserGroupMembers"));
        Join join_ug=new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"),new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), 0), 2);
        resourceGroupToUserGroupShareQuery.addJoin(join_ug);
        
        Column resgrpToUsergrp1 = Column.getColumn("Ptrx_UserGroupMembers","USERID","USERID");
        resourceGroupToUserGroupShareQuery.addSelectColumn(resgrpToUsergrp1);
        Criteria groupId_cri2 = new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup","GROUPID"),resourceGroupIds.toArray(new Long[0]),8);
        resourceGroupToUserGroupShareQuery.setCriteria(groupId_cri2); 
        
        resourceGroupOwnerQuery  = new SelectQueryImpl(new Table("Ptrx_ResourceGroup","Ptrx_ResourceGroup"));
        Column resgrprOwner1 = Column.getColumn("Ptrx_ResourceGroup","USERID");
        resourceGroupOwnerQuery.addSelectColumn(resgrprOwner1);
        Criteria groupId_cri3 = new Criteria(Column.getColumn("Ptrx_ResourceGroup","GROUPID"),resourceGroupIds.toArray(new Long[0]),8);
        
        resourceGroupOwnerQuery.setCriteria(groupId_cri3);
        
        UnionQuery unionQuery = new UnionQueryImpl(resourceGroupToUserShareQuery,resourceGroupToUserGroupShareQuery,true);
        unionQuery = unionQuery.union(resourceGroupOwnerQuery,true);
        table = "Ptrx_SharedUser";
        SelectQuery query = new SelectQueryImpl(new DerivedTable(table,unionQuery));
        query.addSelectColumn(Column.getColumn(table,"USERID"));
        groupByList = new java.util.ArrayList<GroupByColumn>();
        groupByList.add(new GroupByColumn(Column.getColumn(table,"USERID"),false));
        query.setGroupByClause(new GroupByClause(groupByList)); 
     final SelectQuery queryToExecute4 = query;
        OrganizationUtil.doThisWhileSkippingOrganizationFilter(dummyValue->{
  
        try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil();DataSet dataSet1 = selectQueryUtil.execute(queryToExecute4);){
        while(dataSet1.next()){
        Long userId1  = dataSet1.getLong(1);
         if(!totalSharedUserIdList.contains(userId1)){
         totalSharedUserIdList.add(userId1);
         }
        } }
        return null;
        });
     
     

         }
         // All super admins are appended last, unless an exception ended the try block before this
         // point.
         for(l=0;l<superAdminIdList.size();l++){
         superAdminId = (Long) superAdminIdList.get(l);
         if(!totalSharedUserIdList.contains(superAdminId)){
         totalSharedUserIdList.add(superAdminId);
         }
       }
      }
      catch (Exception exception){
      // The exception is only logged at FINEST, and the caller receives the list gathered up to
      // the failure.
      log.log(Level.FINEST, exception.getMessage(), exception);
      } 
      return totalSharedUserIdList;
                }
 private static Logger log = Logger.getLogger(PMPReportUtils.class.getName());     
}
