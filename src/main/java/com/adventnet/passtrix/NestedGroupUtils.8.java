package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UnionQueryImpl;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.resourcegroup.entity.ResourceGroupTree;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NestedGroupUtils {

	private static Logger log = Logger.getLogger (NestedGroupUtils.class.getName());

	// Groups the user owns or has been given complete access to, directly or through a user group.
	public static Set<ResourceGroupTree> getManageResourceGroups (long userId, long parentId){
		// Insertion order keeps the GROUPNAME order that the union is sorted by.
		Set<ResourceGroupTree> resourceGroups = new LinkedHashSet<ResourceGroupTree>();
		try {
			boolean isSuperAdmin = ResourceUtils.isSuperAdmin (userId);
			if(isSuperAdmin){
				// A super admin gets every group, not just owned or shared ones. The id arrives
				// boxed and never null, so zero or a negative value limits this path to top-level
				// groups.
				return getAllResourceGroupIds (parentId);
			}

	        Criteria parentIdCri = new Criteria (Column.getColumn("Ptrx_ResourceGroup","PARENT_ID"),parentId,0);
			// Skips the internal (-2) owner and the default group
			Criteria skipCriteria = new Criteria (
					Column.getColumn("Ptrx_ResourceGroup","USERID"),-2,1
				).and (new Criteria (Column.getColumn("Ptrx_ResourceGroup","GROUPNAME"),"Default Group",1));
			// The three selects are combined by a union, so each must list the same columns in the
			// same order.
			SelectQuery resOwned = new SelectQueryImpl (Table.getTable("Ptrx_ResourceGroup"));
			resOwned.addSelectColumn (Column.getColumn("Ptrx_ResourceGroup","GROUPID","GROUPID"));
			resOwned.addSelectColumn (Column.getColumn("Ptrx_ResourceGroup","PARENT_ID","PARENT_ID"));
			resOwned.addSelectColumn (Column.getColumn("Ptrx_ResourceGroup","USERID", "USERID"));
			resOwned.addSelectColumn (Column.getColumn("Ptrx_ResourceGroup","GROUPNAME", "GROUPNAME"));
			resOwned.addSelectColumn (Column.getColumn("Ptrx_ResourceGroup","GROUPTYPE", "GROUPTYPE"));
			resOwned.addSelectColumn (Column.getColumn("AaaLogin","LOGIN_ID", "LOGIN_ID"));
			resOwned.addSelectColumn (Column.getColumn("AaaLogin","NAME", "NAME"));
			Criteria resOwnedCrit = new Criteria (Column.getColumn("Ptrx_ResourceGroup","USERID"),userId,0); 
			// skipCriteria is repeated on each branch because the union applies no filter of its
			// own.
			resOwnedCrit = resOwnedCrit.and (skipCriteria);
			Join userJoin = new Join (Table.getTable("Ptrx_ResourceGroup","Ptrx_ResourceGroup"),Table.getTable("AaaLogin","AaaLogin"),new Criteria (Column.getColumn("Ptrx_ResourceGroup", "USERID"), Column.getColumn("AaaLogin", "USER_ID"),0),2);
			resOwned.addJoin (userJoin);
			// Only a positive parentId narrows the result. Zero or a negative id returns matching
			// groups at every level.
			if (parentId > 0) {
				resOwnedCrit = resOwnedCrit.and (parentIdCri);
			}
			resOwned.setCriteria(resOwnedCrit);

			SelectQuery resUserShare = new SelectQueryImpl (Table.getTable("Ptrx_ResourceGroup"));
			resUserShare.addSelectColumn (Column.getColumn("Ptrx_ResourceGroup","GROUPID", "GROUPID"));
			resUserShare.addSelectColumn (Column.getColumn("Ptrx_ResourceGroup","PARENT_ID", "PARENT_ID"));
			resUserShare.addSelectColumn (Column.getColumn("Ptrx_ResourceGroup","USERID", "USERID"));
			resUserShare.addSelectColumn (Column.getColumn("Ptrx_ResourceGroup","GROUPNAME", "GROUPNAME"));
			resUserShare.addSelectColumn (Column.getColumn("Ptrx_ResourceGroup","GROUPTYPE", "GROUPTYPE"));
			resUserShare.addSelectColumn (Column.getColumn("AaaLogin","LOGIN_ID", "LOGIN_ID"));
			resUserShare.addSelectColumn (Column.getColumn("AaaLogin","NAME", "NAME"));
			// Only "complete" shares count; rows with any other ACCESSTYPE are left out.
			Criteria resUserShareCrit = new Criteria (
					Column.getColumn("Ptrx_ResourceGroup","GROUPID"),Column.getColumn("Ptrx_ResGrpUser","GROUPID"),0
				).and (new Criteria (Column.getColumn("Ptrx_ResGrpUser","SHAREDUSERID"),userId,0)
				).and (new Criteria (Column.getColumn("Ptrx_ResGrpUser","ACCESSTYPE"),"complete",0)
				).and (skipCriteria);
			if (parentId > 0) {
				resUserShareCrit = resUserShareCrit.and (parentIdCri);
			}
			Join join =new Join (Table.getTable("Ptrx_ResourceGroup","Ptrx_ResourceGroup"),Table.getTable("Ptrx_ResGrpUser","Ptrx_ResGrpUser"),resUserShareCrit,2);
	        resUserShare.addJoin (join);
			// NAME in this branch comes from the share row's USERID, not from the group's own
			// USERID.
			Join usershareJoin = new Join (Table.getTable("Ptrx_ResGrpUser","Ptrx_ResGrpUser"),Table.getTable("AaaLogin","AaaLogin"),new Criteria (Column.getColumn("Ptrx_ResGrpUser", "USERID"), Column.getColumn("AaaLogin", "USER_ID"),0),2);
			resUserShare.addJoin (usershareJoin);

			SelectQuery resUserGroupShare = new SelectQueryImpl (Table.getTable(	"Ptrx_ResourceGroup"));
			resUserGroupShare.addSelectColumn (Column.getColumn("Ptrx_ResourceGroup","GROUPID", "GROUPID"));
			resUserGroupShare.addSelectColumn (Column.getColumn("Ptrx_ResourceGroup","PARENT_ID", "PARENT_ID"));
			resUserGroupShare.addSelectColumn (Column.getColumn("Ptrx_ResourceGroup","USERID", "USERID"));
			resUserGroupShare.addSelectColumn (Column.getColumn("Ptrx_ResourceGroup","GROUPNAME", "GROUPNAME"));
			resUserGroupShare.addSelectColumn (Column.getColumn("Ptrx_ResourceGroup","GROUPTYPE", "GROUPTYPE"));
			resUserGroupShare.addSelectColumn (Column.getColumn("AaaLogin","LOGIN_ID", "LOGIN_ID"));
			resUserGroupShare.addSelectColumn (Column.getColumn("AaaLogin","NAME", "NAME"));
			Criteria resUserGroupShareCrit = new Criteria (
					Column.getColumn("Ptrx_ResourceGroup","GROUPID"),Column.getColumn("Ptrx_ResGrpUserGroup","GROUPID"),0
				).and (new Criteria (Column.getColumn("Ptrx_ResGrpUserGroup","ACCESSTYPE"),"complete",0)
				).and (skipCriteria);
			if (parentId > 0) {
				resUserGroupShareCrit = resUserGroupShareCrit.and (parentIdCri);
			}
			Join userGroupJoin = new Join (Table.getTable("Ptrx_ResourceGroup","Ptrx_ResourceGroup"),Table.getTable("Ptrx_ResGrpUserGroup","Ptrx_ResGrpUserGroup"),resUserGroupShareCrit,2);
			resUserGroupShare.addJoin(userGroupJoin);

			// Counts a user-group share only for user groups that userId is a member of.
			Criteria resUserGroupUserCrit = new Criteria (Column.getColumn("Ptrx_ResGrpUserGroup","USERGROUPID"),Column.getColumn("Ptrx_UserGroupMembers","USERGROUPID"),0).and (new Criteria (Column.getColumn("Ptrx_UserGroupMembers","USERID"),userId,0));
			Join userGroupUserJoin=new Join (Table.getTable("Ptrx_ResGrpUserGroup","Ptrx_ResGrpUserGroup"),Table.getTable("Ptrx_UserGroupMembers","Ptrx_UserGroupMembers"),resUserGroupUserCrit,2);
	        resUserGroupShare.addJoin (userGroupUserJoin);
		
			// Likewise, NAME here comes from the user-group share row's USERID, not the group's.
			Join usershareGroupJoin = new Join (Table.getTable("Ptrx_ResGrpUserGroup","Ptrx_ResGrpUserGroup"),Table.getTable("AaaLogin","AaaLogin"),new Criteria (Column.getColumn("Ptrx_ResGrpUserGroup", "USERID"), Column.getColumn("AaaLogin", "USER_ID"),0),2);
			resUserGroupShare.addJoin (usershareGroupJoin);

			UnionQuery unionQuery = new UnionQueryImpl (resOwned,resUserShare,false);
			unionQuery = unionQuery.union (resUserGroupShare, false);
			unionQuery.addSortColumn(new SortColumn("Ptrx_ResourceGroup", "GROUPNAME",true));
			try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(unionQuery)){
				while(dataSet.next()){
					Long groupId = dataSet.getLong ("GROUPID");
					String groupName = dataSet.getString ("GROUPNAME");
					// Reads by position, not by name. USERID is the third select column in every
					// branch, so adding or reordering select columns changes what lands in
					// ownerId.
					long ownerId = dataSet.getLong (3);
					long groupType = dataSet.getLong("GROUPTYPE");
					String ownerName = dataSet.getAsString("NAME");
					long parentIdInDb = dataSet.getLong ("PARENT_ID");
					ResourceGroupTree groupTree = new ResourceGroupTree (groupId,groupName,ownerId,parentIdInDb,groupType,ownerName);
					resourceGroups.add(groupTree);
				}
			}
		}
		catch (Exception exception) {
			// Failures are logged at FINEST only, and the caller gets the rows read so far,
			// possibly an empty set.
			log.log (Level.FINEST,exception.getMessage(),exception);
		}
		return resourceGroups;
	}

	// All groups, optionally limited to the children of parentId (a negative id means the top level).
	public static Set<ResourceGroupTree> getAllResourceGroupIds(Long parentId) {

		Set<ResourceGroupTree> groupIds = new LinkedHashSet<ResourceGroupTree> ();

		try {

			Criteria skipCriteria = new Criteria (
					Column.getColumn("Ptrx_ResourceGroup","USERID"),-2,1
				).and (new Criteria (Column.getColumn("Ptrx_ResourceGroup","GROUPNAME"),"Default Group",1)
				);
			
			// A null parentId returns groups at every level. A negative one is mapped to 0, so -1
			// filters on PARENT_ID = 0, the top level.
			if(parentId != null){
				skipCriteria = skipCriteria.and (new Criteria (Column.getColumn("Ptrx_ResourceGroup","PARENT_ID"),parentId < 0 ? 0 : parentId,0));
			}
			SelectQuery resOwned = new SelectQueryImpl (Table.getTable("Ptrx_ResourceGroup"));
			resOwned.addSelectColumn (Column.getColumn("Ptrx_ResourceGroup","GROUPID","GROUPID"));
			resOwned.addSelectColumn (Column.getColumn("Ptrx_ResourceGroup","PARENT_ID","PARENT_ID"));
			resOwned.addSelectColumn (Column.getColumn("Ptrx_ResourceGroup","USERID", "USERID"));
			resOwned.addSelectColumn (Column.getColumn("Ptrx_ResourceGroup","GROUPNAME", "GROUPNAME"));
			resOwned.addSelectColumn (Column.getColumn("Ptrx_ResourceGroup","GROUPTYPE", "GROUPTYPE"));
			resOwned.addSelectColumn (Column.getColumn("AaaLogin","LOGIN_ID", "LOGIN_ID"));
			resOwned.addSelectColumn (Column.getColumn("AaaLogin","NAME", "NAME"));

			resOwned.addSortColumn(new SortColumn("Ptrx_ResourceGroup", "GROUPNAME",true));


			Join userJoin = new Join (Table.getTable("Ptrx_ResourceGroup","Ptrx_ResourceGroup"),Table.getTable("AaaLogin","AaaLogin"),new Criteria (Column.getColumn("Ptrx_ResourceGroup", "USERID"), Column.getColumn("AaaLogin", "USER_ID"),0),2);
			resOwned.addJoin (userJoin);


			resOwned.setCriteria(skipCriteria);

			try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(resOwned)){
				while(dataSet.next()){
					Long groupId = dataSet.getLong ("GROUPID");
					String groupName = dataSet.getString ("GROUPNAME");
					// Same positional read as above, so USERID must stay the third select column.
					long ownerId = dataSet.getLong (3);
					long groupType = dataSet.getLong("GROUPTYPE");
					String ownerName = dataSet.getAsString("NAME");
					long parentIdInDb = dataSet.getLong ("PARENT_ID");
					ResourceGroupTree groupTree = new ResourceGroupTree (groupId,groupName,ownerId,parentIdInDb,groupType,ownerName);
					groupIds.add(groupTree);
				}
			}
		} catch(Exception e){
			// As above, a failure yields a partial or empty set rather than a thrown exception.
			log.log (Level.FINEST,e.getMessage(),e);
		}
		return groupIds;
	}

}
