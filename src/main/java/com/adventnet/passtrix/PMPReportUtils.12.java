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
 * Builds the set of user ids that can see a given list of accounts. It combines direct sharing,
 * user-group sharing, resource-group sharing, criteria groups and super admins.
 */
public class PMPReportUtils {
	private static Logger log = Logger.getLogger(PMPReportUtils.class.getName());

	/**
	 * This is the method to get all shared user for given account ids
	 * 
	 * @param accountIdArr - List of account ids for whom you want to get the shared user
	 * 
	 * @return ArrayList - List of shared userids
	 * 
	 * @throws Exception if it fails to get the details.
	 */
	public static ArrayList getAccountSharedUserIds(ArrayList accountIdArr) throws Exception {
		// The result holds each user id at most once, in this order: first-query users, promoted
		// group users, users of the qualifying groups, then super admins.
		ArrayList accountSharedUserId = new ArrayList();
		ArrayList accountManageSharedUserId = new ArrayList();
		ArrayList superAdminUsers = PMPNotificationUtils.getSuperAdminUserIds(true);
		
		
		int accIdsArrSize = accountIdArr.size();
		
		List<Long> accountIdList = new ArrayList();
		// Seeding the list with one element keeps the id criteria from ever being built from an
		// empty array when accountIdArr is empty. accountIdArr must hold Long values, or the cast
		// throws before the try block.
		accountIdList.add(0L);
		for(int i=0; i < accIdsArrSize; i++)
		{	
			accountIdList.add((Long)accountIdArr.get(i));
		}
		
		ArrayList superAdminOwnerList = getSuperAdminOwnerList(accountIdList.toArray(new Long[0]));
		
	  SelectQuery subQuery1 = new SelectQueryImpl(new Table("AaaLogin", "AaaLogin"));
	  subQuery1.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_Owner", "Ptrx_Owner"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("Ptrx_Owner", "USERID"), 0), 2));
	  subQuery1.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Owner", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
	  subQuery1.addSelectColumn(Column.getColumn("AaaLogin", "USER_ID", "USERID"));
	  // Owners have no access-type column, so a constant "owned" value is selected under the
	  // ACCESSLEVEL alias. This keeps every union branch at the same two columns.
	  Column accessLevelColumn = Column.createFunction("DUMMY_COL", new Object[] { "owned" });
	  accessLevelColumn.setType(12);
	  accessLevelColumn.setColumnAlias("ACCESSLEVEL");
	  subQuery1.addSelectColumn(accessLevelColumn);
	  subQuery1.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountIdList.toArray(new Long[0]), 8));
	    
	  SelectQuery subQuery2 = new SelectQueryImpl(new Table("Ptrx_AccountUser", "Ptrx_AccountUser"));
	  subQuery2.addSelectColumn(Column.getColumn("Ptrx_AccountUser", "SHAREDUSERID", "USERID"));
	  subQuery2.addSelectColumn(Column.getColumn("Ptrx_AccountUser", "ACCESSTYPE", "ACCESSLEVEL"));
	  subQuery2.setCriteria(new Criteria(Column.getColumn("Ptrx_AccountUser", "ACCOUNTID"), accountIdList.toArray(new Long[0]), 8));
	    
	  SelectQuery subQuery3 = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"));
	  subQuery3.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_AccountUserGroup", "Ptrx_AccountUserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_AccountUserGroup", "USERGROUPID"), 0), 2));
	  subQuery3.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "USERID"));
	  subQuery3.addSelectColumn(Column.getColumn("Ptrx_AccountUserGroup", "ACCESSTYPE", "ACCESSLEVEL"));
	  subQuery3.setCriteria(new Criteria(Column.getColumn("Ptrx_AccountUserGroup", "ACCOUNTID"), accountIdList.toArray(new Long[0]), 8));
	    
	  SelectQuery subQuery4 = new SelectQueryImpl(new Table("Ptrx_ResourceUser", "Ptrx_ResourceUser"));
	  subQuery4.addJoin(new Join(new Table("Ptrx_ResourceUser", "Ptrx_ResourceUser"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_ResourceUser", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
	  subQuery4.addSelectColumn(Column.getColumn("Ptrx_ResourceUser", "SHAREDUSERID", "USERID"));
	  subQuery4.addSelectColumn(Column.getColumn("Ptrx_ResourceUser", "ACCESSTYPE", "ACCESSLEVEL"));
	  subQuery4.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountIdList.toArray(new Long[0]), 8));
	    
	  SelectQuery subQuery5 = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"));
	  subQuery5.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResUserGroup", "Ptrx_ResUserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResUserGroup", "USERGROUPID"), 0), 2));
	  subQuery5.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_ResUserGroup", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
	  subQuery5.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "USERID"));
	  subQuery5.addSelectColumn(Column.getColumn("Ptrx_ResUserGroup", "ACCESSTYPE", "ACCESSLEVEL"));
	  subQuery5.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountIdList.toArray(new Long[0]), 8));
	    
	  SelectQuery subQuery6 = new SelectQueryImpl(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"));
	  subQuery6.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 2));
	  subQuery6.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
	  subQuery6.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID", "USERID"));
	  subQuery6.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE", "ACCESSLEVEL"));
	  subQuery6.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountIdList.toArray(new Long[0]), 8));
	    
	  SelectQuery subQuery7 = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"));	    
	  subQuery7.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), 0), 2));
	  subQuery7.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 2));
	  subQuery7.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
	  subQuery7.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "USERID"));
	  subQuery7.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE", "ACCESSLEVEL"));
	  subQuery7.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountIdList.toArray(new Long[0]), 8));
	    
	  SelectQuery subQuery8 = new SelectQueryImpl(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"));
	  subQuery8.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 2));
	  subQuery8.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
	  subQuery8.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "USERID", "USERID"));
	  accessLevelColumn = Column.createFunction("DUMMY_COL", new Object[] { "complete" });
	  accessLevelColumn.setType(12);
	  accessLevelColumn.setColumnAlias("ACCESSLEVEL");
	  subQuery8.addSelectColumn(accessLevelColumn);
	  subQuery8.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountIdList.toArray(new Long[0]), 8));
	    
	  SelectQuery subQuery9 = new SelectQueryImpl(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"));
	  subQuery9.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 2));
	  subQuery9.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
	  subQuery9.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "USERID", "USERID"));
	  accessLevelColumn = Column.createFunction("DUMMY_COL", new Object[] { "complete" });
	  accessLevelColumn.setType(12);
	  accessLevelColumn.setColumnAlias("ACCESSLEVEL");
	  subQuery9.addSelectColumn(accessLevelColumn);
	  subQuery9.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountIdList.toArray(new Long[0]), 8));
	   	
	  
	  // All nine branches must select USERID first and ACCESSLEVEL second. The loop below reads
	  // them by position, as getLong(1) and getString(2).
	  UnionQuery bufUnionQuery = new UnionQueryImpl(subQuery1, subQuery2, true);
	  bufUnionQuery = bufUnionQuery.union(subQuery3, true);
	  bufUnionQuery = bufUnionQuery.union(subQuery4, true);
	  bufUnionQuery = bufUnionQuery.union(subQuery5, true);
	  bufUnionQuery = bufUnionQuery.union(subQuery6, true);
	  bufUnionQuery = bufUnionQuery.union(subQuery7, true);
	  bufUnionQuery = bufUnionQuery.union(subQuery8, true);
	  bufUnionQuery = bufUnionQuery.union(subQuery9, true);
	  
	  String derivedTableName = "Ptrx_SharedUsers";
	  SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, bufUnionQuery));
	  finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERID"));
	  finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "ACCESSLEVEL"));
	  List<GroupByColumn> groupByList = new ArrayList();
	  groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "USERID"), false));
	  groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "ACCESSLEVEL"), false));
	  // Grouping on both columns removes duplicate rows across the branches. A user can still come
	  // back once per distinct access level, which is why the list adds below check contains
	  // first.
	  finalQuery.setGroupByClause(new GroupByClause(groupByList));
	  

  
		try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
		    DataSet dataSet = selectQueryUtil.execute(finalQuery, true))

		{
			while(dataSet.next()) {
				Long userId = dataSet.getLong(1);
				String accessType = dataSet.getString(2);
				if(!accountSharedUserId.contains(userId))
				{
					accountSharedUserId.add(userId);
				}		
				// Only rows marked "owned" make a user a manager. Every owner from the first
				// branch carries that value. This list is never returned; it only decides which
				// criteria groups count below.
				if("owned".equals(accessType))
				{
					if(!accountManageSharedUserId.contains(userId))
					{
						accountManageSharedUserId.add(userId);
					}
				}	
			}
			
			// A criteria group is kept if at least one of the passed accounts is shared through
			// it. This makes one isCriteriaGroupShared call per group and account pair until the
			// group is matched.
			ArrayList<Long> criteriaGroupId = PMPUtils.getCriteriaGroupID();
			ArrayList accountsCriteriaGrpId = new ArrayList();
			
		
			List<Long> accountsCriteriaGroupIdList = new ArrayList();
			// Seeded for the same reason as accountIdList. accountsCriteriaGrpId mirrors this list
			// without the seed and is only used to skip repeats.
			accountsCriteriaGroupIdList.add(0L);
			
			int criteriaGroupIdSize = criteriaGroupId.size();
			
			for(int i=0; i < criteriaGroupIdSize; i++)
			{
				for(int j=0; j < accIdsArrSize; j++)
				{
					if(PMPUtils.isCriteriaGroupShared((Long)accountIdArr.get(j) , criteriaGroupId.get(i)) && !accountsCriteriaGrpId.contains(criteriaGroupId.get(i)))
					{
						accountsCriteriaGrpId.add(criteriaGroupId.get(i));
						accountsCriteriaGroupIdList.add(criteriaGroupId.get(i));
					}
				}
			}
				  
			  // This union lists, for each kept criteria group, the users with "complete" access
			  // directly or through a user group, plus the group's owner.
			  subQuery1 = new SelectQueryImpl(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"));
			  subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID", "USERID"));
			  subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "GROUPID", "GROUPID"));
			  subQuery1.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), accountsCriteriaGroupIdList.toArray(new Long[0]), 8).and(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), "complete", 0)));
			    
			  subQuery2 = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"));
			  subQuery2.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), 0), 2));
			  subQuery2.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "USERID"));
			  subQuery2.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID", "GROUPID"));
			  subQuery2.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), accountsCriteriaGroupIdList.toArray(new Long[0]), 8).and(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), "complete", 0)));
			    
			  subQuery3 = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
			  subQuery3.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "USERID"));
			  subQuery3.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"));
			  subQuery3.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), accountsCriteriaGroupIdList.toArray(new Long[0]), 8));
			   	
			  bufUnionQuery = new UnionQueryImpl(subQuery1, subQuery2, true);
			  bufUnionQuery = bufUnionQuery.union(subQuery3, true);
			  finalQuery = new SelectQueryImpl(new DerivedTable("Ptrx_SharedUser", bufUnionQuery));
			  finalQuery.addSelectColumn(Column.getColumn("Ptrx_SharedUser", "USERID"));
			  finalQuery.addSelectColumn(Column.getColumn("Ptrx_SharedUser", "GROUPID"));
			  groupByList = new ArrayList();
			  groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_SharedUser", "USERID"), false));
			  groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_SharedUser", "GROUPID"), false));
			  finalQuery.setGroupByClause(new GroupByClause(groupByList));
			  
		
			Long userId;
			Long groupId;
	  		try(DataSet dataSet1 = selectQueryUtil.execute(finalQuery, true))
			{	
	  			// Rows are kept in memory because the three loops below walk them repeatedly. The
	  			// dataset is read only once.
	  			Hashtable manageUserIdHash = new Hashtable();
	  			ArrayList sharedGroupId = new ArrayList();
	  			int n = 0;
	  			int manUserSuperAdminCount = 0;
				while(dataSet1.next())
				{			
					userId = dataSet1.getLong(1);
					groupId = dataSet1.getLong(2);
					boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId.longValue());
					if(isSuperAdmin)
					{
						manUserSuperAdminCount++;
					}
					manageUserIdHash.put("USERID"+n,userId);
					manageUserIdHash.put("GROUPID"+n,groupId);
					n++;
				}
						
				int count = 0;
		  		int manageUserIdHashSize = manageUserIdHash.size();
		  		int superAdminOwnerListSize = superAdminOwnerList.size();
		  		// The table stores two entries per row, under "USERID"+n and "GROUPID"+n, so half
		  		// its size is the row count. For example, three rows give six entries, and j runs
		  		// 0 to 2, pairing each user with the group from the same row.
		  		for(int j=0;j < manageUserIdHashSize/2; j++)
		  		{	  		
		  			  Long manageUsr = (Long)manageUserIdHash.get("USERID"+j);
		  			  Long manageGrpId = (Long)manageUserIdHash.get("GROUPID"+j);
		  			  // This test does not depend on j. If any super admin owns one of the
		  			  // accounts, or any user read from the group query is a super admin, every
		  			  // user from that query is promoted into both lists. Otherwise none are.
		  			  if(superAdminOwnerListSize>0 || manUserSuperAdminCount>0)
		  			  {
		  				 if(!accountSharedUserId.contains(manageUsr))
							{
								accountSharedUserId.add(manageUsr);
							}
						   
			  			  if(!accountManageSharedUserId.contains(manageUsr))
			  			  {
			  				accountManageSharedUserId.add(manageUsr);
			  			  }
		  			  }
		  			  // count records that at least one manager was found in a criteria group. It
		  			  // is later the only gate for the third query.
		  			  if(accountManageSharedUserId.contains(manageUsr))
		  			  {	  				  				  
		  				count++;
		  				if(!sharedGroupId.contains(manageGrpId))
		  				{
		  					sharedGroupId.add(manageGrpId);
		  				}		  				
		  			  }
		  		 }
		  		
		  		ArrayList sharedUserId = new ArrayList();
		  		// These are users already known to share the accounts who also appear in a group
		  		// one of the managers belongs to.
		  		for(int j=0;j < manageUserIdHashSize/2; j++)
		  		{
		  			      Long manageUsr = (Long)manageUserIdHash.get("USERID"+j);
			  			  Long manageGrpId = (Long)manageUserIdHash.get("GROUPID"+j);
			  			  if(sharedGroupId.contains(manageGrpId) && accountSharedUserId.contains(manageUsr) && !sharedUserId.contains(manageUsr))
			  			  {	
			  				  sharedUserId.add(manageUsr);
			  			  }		  				
		  		}
		  		  
		  		// The groups of those users are then added as well, so a group joins sharedGroupId
		  		// through any user it shares with a qualifying group.
		  		for(int j=0;j < manageUserIdHashSize/2; j++)
		  		{  
			  			  Long manageUsr = (Long)manageUserIdHash.get("USERID"+j);
			  			  Long manageGrpId = (Long)manageUserIdHash.get("GROUPID"+j);
			  			  if(sharedUserId.contains(manageUsr))
			  			  {
			  				count++;
			  				if(!sharedGroupId.contains(manageGrpId))
			  				{
			  					sharedGroupId.add(manageGrpId);
			  				}
			  			  }
		  			  	
		  		 }	  		   
					
		   
		  		  // This reads the owners of the kept criteria groups again, without the
		  		  // access-type branches.
		  		  SelectQuery subQuery = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
				  subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "USERID"));
				  subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"));
				  subQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), accountsCriteriaGroupIdList.toArray(new Long[0]), 8));
				   	
				  finalQuery = new SelectQueryImpl(new DerivedTable("Ptrx_SharedUser", subQuery));
				  finalQuery.addSelectColumn(Column.getColumn("Ptrx_SharedUser", "USERID"));
				  finalQuery.addSelectColumn(Column.getColumn("Ptrx_SharedUser", "GROUPID"));
				  groupByList = new ArrayList();
				  groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_SharedUser", "USERID"), false));
				  groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_SharedUser", "GROUPID"), false));
				  finalQuery.setGroupByClause(new GroupByClause(groupByList));
			 
		   		  try(DataSet dataSet2 = selectQueryUtil.execute(finalQuery, true))
				  {
					 while(dataSet2.next())
					 {			
						userId = dataSet2.getLong(1);
						groupId = dataSet2.getLong(2);
						// A group owned by a super admin always qualifies and also raises count.
						// The add here does not check for repeats; the ids are only used as query
						// criteria.
						if(superAdminUsers.contains(userId))
						{
							count++;
							sharedGroupId.add(groupId);
						}							   		   
					 } 
				
		   		  int sharedGroupIdSize = sharedGroupId.size();
		   		  List<Long> sharedGroupIdList = new ArrayList();
		   		  // Seeded so the criteria below always has at least one value.
		   		  sharedGroupIdList.add(0L);
		   		         		   		
					for(int i=0; i < sharedGroupIdSize; i++)
					{
						sharedGroupIdList.add((Long)sharedGroupId.get(i));
					} 
	   		
		   		    // When no group qualified, the third query is skipped. Super admins are still
		   		    // appended.
		   		    if(count != 0){
			   		 // Unlike the earlier group query, no access type is filtered here. Every user
			   		 // on a qualifying group is added, but only to the returned list, not to the
			   		 // managers.
			   		 subQuery1 = new SelectQueryImpl(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"));
					 subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID", "USERID"));
					 subQuery1.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), sharedGroupIdList.toArray(new Long[0]), 8));
								    
					 subQuery2 = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"));
					 subQuery2.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), 0), 2));
					 subQuery2.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "USERID"));
					 subQuery2.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), sharedGroupIdList.toArray(new Long[0]), 8));
					    
					 subQuery3 = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
					 subQuery3.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "USERID"));
					 subQuery3.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), sharedGroupIdList.toArray(new Long[0]), 8));
	  
					 bufUnionQuery = new UnionQueryImpl(subQuery1, subQuery2, true);
					 bufUnionQuery = bufUnionQuery.union(subQuery3, true);
					 finalQuery = new SelectQueryImpl(new DerivedTable("Ptrx_SharedUser", bufUnionQuery));
					 finalQuery.addSelectColumn(Column.getColumn("Ptrx_SharedUser", "USERID"));
					 groupByList = new ArrayList();
					 groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_SharedUser", "USERID"), false));
					 finalQuery.setGroupByClause(new GroupByClause(groupByList));
	  			   	  
					 try(DataSet dataSet3 = selectQueryUtil.execute(finalQuery, true))
					 {	
						 while(dataSet3.next())
						 {
							userId = dataSet3.getLong(1);
							if(!accountSharedUserId.contains(userId))
							{
								accountSharedUserId.add(userId);
							}
						  }	   
					    }
		   			 }
		
						// Super admins are appended last, so they are always in the result
						// whenever this point is reached. An exception earlier in the try skips
						// this step.
						int superAdminUsersSize = superAdminUsers.size();
						  for(int k=0;k < superAdminUsersSize; k++)
						  {
							   userId = (Long)superAdminUsers.get(k);
							   if(!accountSharedUserId.contains(userId))
							   {
								accountSharedUserId.add(userId);
							   }
						  }
				   }
					  
			  }
			  }
		catch(Exception exp)
		{
			// Any failure inside the try is logged at FINEST and swallowed, so the caller gets
			// whatever ids were collected up to that point. Only the calls before the try, or a
			// bad accountIdArr, can make this method throw.
			log.log(Level.FINEST, exp.getMessage(),exp);
		}
		return accountSharedUserId;
	
	}
	
}
