package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.resourcegroup.utils.ResourceGroupDBUtil;
import com.adventnet.passtrix.role.util.PMPUser;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ResourceTabHandler{

    /**
     * Builds the combined criteria from the map of owner user ids to resource group ids.
     */
    public static Criteria getCriteriaValueObj(HashMap<String, Set<Long>> usrIdsGrpIdMap, SelectQuery criteriaGroupLogic) throws Exception {
        // Stays null when the map is empty, so callers can get null back rather than a criteria.
        Criteria finalCriteria = null;
        
        // All logic rows are fetched in one query and then filtered in memory per group, instead
        // of one database call per group.
        DataObject dObjCriGrpLogic = PersistenceHandler.persistence.get(criteriaGroupLogic);
        
        String userIds;
        Set<Long> groupIds;
        
        Criteria ownerIdCriteria;
        
        for (Map.Entry<String, Set<Long>> entry : usrIdsGrpIdMap.entrySet()) {
            userIds = entry.getKey();
            groupIds = entry.getValue();
                
            Criteria bufferCriteria = null;
            for(Long groupId: groupIds) {
                Iterator<Row> groupLogicItr = dObjCriGrpLogic.getRows("Ptrx_CriteriaGroupLogic", new Criteria(new Column("Ptrx_CriteriaGroupLogic", "GROUPID"), groupId, 0));
                
                // Only the first logic row of a group is used; a group with no logic row adds
                // nothing to the OR of its key.
                if(groupLogicItr.hasNext()) {
                    Row row = groupLogicItr.next();
                    String criteriaQuery = row.getString("CRITERIAQUERY");
                    Criteria dynamicCriteria = ResourceGroupDBUtil.getDeserializedDynamicGroupCriteria(criteriaQuery);
                    if(bufferCriteria != null) {
                        bufferCriteria = bufferCriteria.or(dynamicCriteria);
                    } else {
                        bufferCriteria = dynamicCriteria;
                    }
                }
            }
            
            // Groups under this key are OR'd in without any owner condition, unlike every other
            // key.
            if("SUPER_ADMIN_MANAGE_OWNED".equals(userIds)) {
                finalCriteria = finalCriteria != null ? finalCriteria.or(bufferCriteria) : bufferCriteria;
                continue;
            }
            
            // A key is either a parenthesised id list or one bare id, for example "(3,7)" becomes
            // [3,7] and "12" stays a single id.
            if(userIds.startsWith("(")){
                userIds = userIds.substring(userIds.indexOf('(')+1, userIds.indexOf(')')).trim();
                // Placeholder so the id array is never empty when the parentheses hold nothing.
                long[] userIdArr = new long[] {-1L};
                if(!userIds.isEmpty()){
                    userIdArr = Arrays.stream(userIds.split(",")).mapToLong(Long::parseLong).toArray();
                }
                ownerIdCriteria = new Criteria(Column.getColumn("Ptrx_Owner", "USERID"), userIdArr , 8);
            }else{
                ownerIdCriteria = new Criteria(Column.getColumn("Ptrx_Owner", "USERID"),Long.parseLong(userIds), 0);
            }
                
            // Each key contributes (owner matches AND any of its group criteria), and the keys are
            // OR'd together.
            finalCriteria = finalCriteria != null ? finalCriteria.or(ownerIdCriteria.and(bufferCriteria)) : ownerIdCriteria.and(bufferCriteria);
        }
        
        return finalCriteria;
    }
    
    
    /*
     * Summary: 
     (ALL the condition given in the select table with where condition are all "AND" conditions)
     SELECT RESOURCEGROUP.GROUPID,RESOURCEGROUP.USERID,USERLEVEL.ACCESSTYPE,USERLEVEL.GROUPID,USERLEVEL.SHAREDUSERID 
     FROM RESOURCEGROUP JOIN USERLEVEL ON RESOURCEGROUP.GROUPID=USERLEVEL.GROUPID 
     where (USERLEVEL.ACCESSTYPE = accessType AND USERLEVEL.GROUPID IN(groupIdsToBeChecked[]) 
                    AND 
(USERLEVEL.SHAREDUSERID = userId or USERLEVEL.USERID = userId))
     */
    
    public static SelectQuery getCriteriaResGrpUsrOwnersDO(Long userId, String accessType) throws Exception{
        // Defaults: restrict to rows where the user is sharee or owner, with no technician or
        // group filter.
        return getCriteriaResGrpUsrOwnersDO(userId, accessType, true, null, null);
    }
    
    public static SelectQuery getCriteriaResGrpUsrOwnersDO(Long userId, String accessType, boolean isUsrShrApply,ArrayList technicians, Set<Long> groupIdsToBeChecked) throws Exception{
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_ResourceGroup"));
        Column selCol1 = new Column("Ptrx_ResourceGroup","GROUPID");
        Column selCol2 = new Column("Ptrx_ResourceGroup","USERID");
        Column selCol3 = new Column("Ptrx_ResGrpUser","*");
        Column selCol4 = new Column("Ptrx_CriteriaGroupLogic", "LOGICID");
        query.addSelectColumn(selCol1);
        query.addSelectColumn(selCol2);
        query.addSelectColumn(selCol3);
        query.addSelectColumn(selCol4);

        String[] rgId = {"GROUPID"};
        String[] rguId = {"GROUPID"};
        String[] cglId = {"GROUPID"};

        query.addJoin(new Join("Ptrx_ResourceGroup","Ptrx_ResGrpUser", rgId, rguId,2));
        query.addJoin(new Join("Ptrx_ResGrpUser", "Ptrx_CriteriaGroupLogic", rguId, cglId, 2));
        Criteria crit = new Criteria(new Column("Ptrx_ResGrpUser","ACCESSTYPE"),accessType,0);
        // Narrows sharees to the given technicians, used when looking for who else holds access.
        if(technicians != null && !technicians.isEmpty()){
            crit = crit.and(new Criteria(new Column("Ptrx_ResGrpUser", "SHAREDUSERID"), PMPUtils.getQuerySubstituteStringArrayForInputObjectArray(technicians.toArray()), 8));
        }
        if(groupIdsToBeChecked != null && !groupIdsToBeChecked.isEmpty()){
            crit = crit.and(new Criteria(new Column("Ptrx_ResGrpUser", "GROUPID"), groupIdsToBeChecked.toArray(new Long[0]), 8));
        }   
        // Off when the caller wants every sharer of the groups, not just rows involving this user.
        if(isUsrShrApply){
            Criteria UsrShrCrit = new Criteria(new Column("Ptrx_ResGrpUser","SHAREDUSERID"),userId,0);
            UsrShrCrit = UsrShrCrit.or(new Criteria(new Column("Ptrx_ResGrpUser","USERID"),userId,0));
            crit = crit.and(UsrShrCrit);
        }
        query.setCriteria(crit);
        return query;
    }

    /*
     * Summary: Query for get the owners of usergroup level shares
SELECT RESOURCEGROUP.GROUPID,RESOURCEGROUP.USERID,USERGROUPLEVEL.*,USERGROUPMEMBERS.* 
FROM RESOURCEGROUP JOIN USERGROUPLEVEL ON RESOURCEGROUP.GROUPID=USERGROUPLEVEL.GROUPID 
JOIN USERGROUPMEMBERS ON USERGROUPLEVEL.USERGROUPID=USERGROUPMEMBERS.USERGROUPID where (USERGROUPLEVEL.ACCESSTYPE= accessType AND USERGROUPLEVEL.GROUPID IN(groupIdsToBeChecked[]) 
                AND
               (USERGROUPMEMBERS.USERID = userId or USERGROUPLEVEL.USERID = userId) )
     */

    public static SelectQuery getCriteriaResGrpUsrGrpOwnersDO(Long userId, String accessType) throws Exception{
        return getCriteriaResGrpUsrGrpOwnersDO(userId, accessType, true, null, null,null);
    }
    
    public static SelectQuery getCriteriaResGrpUsrGrpOwnersDO(Long userId, String accessType, boolean isUsrShrApply,ArrayList technicians, Set<Long> groupIdsToBeChecked, Set<Long> superAdminSharedGroupIds) throws Exception{
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_ResourceGroup"));
        Column selCol1 = new Column("Ptrx_ResourceGroup","GROUPID");
        Column selCol2 = new Column("Ptrx_ResourceGroup","USERID");
        Column selCol3 = new Column("Ptrx_ResGrpUserGroup", "*");
        Column selCol4 = new Column("Ptrx_UserGroupMembers", "*");
        Column selCol5 = new Column("Ptrx_CriteriaGroupLogic", "LOGICID");

        query.addSelectColumn(selCol1);
        query.addSelectColumn(selCol2);
        query.addSelectColumn(selCol3);
        query.addSelectColumn(selCol4);
        query.addSelectColumn(selCol5);

        String[] rgId = {"GROUPID"};
        String[] rgugId = {"GROUPID"};
        String[] cglId = {"GROUPID"};
        String[] rgugUGId = {"USERGROUPID"};
        String[] ugmUGId = {"USERGROUPID"};

        query.addJoin(new Join("Ptrx_ResourceGroup","Ptrx_ResGrpUserGroup",rgId,rgugId, 1));
        query.addJoin(new Join("Ptrx_ResGrpUserGroup", "Ptrx_CriteriaGroupLogic", rgugId, cglId, 2));
        query.addJoin(new Join("Ptrx_ResGrpUserGroup","Ptrx_UserGroupMembers",rgugUGId,ugmUGId,2));
        Criteria crit = new Criteria(new Column("Ptrx_ResGrpUserGroup","ACCESSTYPE"),accessType, 0);
        if(technicians != null && !technicians.isEmpty()){
            crit = crit.and(new Criteria(new Column("Ptrx_UserGroupMembers", "USERID"), PMPUtils.getQuerySubstituteStringArrayForInputObjectArray(technicians.toArray()), 8));
        }
        // The super-admin group set gets its own condition, separate from the group check list.
        if(superAdminSharedGroupIds != null && !superAdminSharedGroupIds.isEmpty()){
            crit = crit.and(new Criteria(new Column("Ptrx_ResGrpUserGroup", "GROUPID"), superAdminSharedGroupIds.toArray(new Long[0]), 9));
        }
        if(groupIdsToBeChecked != null && !groupIdsToBeChecked.isEmpty()){
            crit = crit.and(new Criteria(new Column("Ptrx_ResGrpUserGroup", "GROUPID"), groupIdsToBeChecked.toArray(new Long[0]), 8));
        }   
        if(isUsrShrApply){
            // Shares to any user group the user belongs to count, as well as groups the user owns.
            ArrayList<Long> userGroupIds = PMPUtils.getUserGroupId(userId);
            Criteria UsrShrCrit = new Criteria(new Column("Ptrx_ResGrpUserGroup","USERGROUPID"), userGroupIds.toArray(new Long[0]), 8);
            UsrShrCrit = UsrShrCrit.or(new Criteria(new Column("Ptrx_ResGrpUserGroup","USERID"),userId,0));
            crit = crit.and(UsrShrCrit);
        }
        query.setCriteria(crit);
        return query;
    }
    
    public static SelectQuery getCriteriaGroupLogic(Set<Long> groupIds) throws Exception{
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_CriteriaGroup"));
        Column selCol1 = new Column("Ptrx_CriteriaGroup","*");
        query.addSelectColumn(selCol1);

        Column selCol2 = new Column("Ptrx_CriteriaGroupLogic","*");
        query.addSelectColumn(selCol2);

        
        Join join = new Join("Ptrx_CriteriaGroup", "Ptrx_CriteriaGroupLogic",
                new String[] { "GROUPID" }, new String[] { "GROUPID" }, 2);
        query.addJoin(join);

        // Callers pass a non-empty set; the builder returns early when nothing was collected.
        Criteria crit = new Criteria(new Column("Ptrx_CriteriaGroup","GROUPID"), groupIds.toArray(new Long[0]) , 8);
        query.setCriteria(crit);
        return query;
    }

    public static String constructResGrpUserIdsHashCriteria(Long userId) throws Exception {
        ArrayList<Long> technicians = new ArrayList<>(PMPUser.getResourceOwners());
        ArrayList<Long> superAdmins = PMPNotificationUtils.getSuperAdminUserIds(true);
        return constructResGrpUserIdsHashCriteria(userId, superAdmins, technicians);
    }
    
    public static Criteria constructResGrpUserIdsHashCriteriaObj(Long userId) throws Exception {
        ArrayList<Long> technicians = new ArrayList<>(PMPUser.getResourceOwners());
        ArrayList<Long> superAdmins = PMPNotificationUtils.getSuperAdminUserIds(true);
        return constructResGrpUserIdsHashCriteriaObj(userId, superAdmins, technicians);
    }
    
    public static String constructResGrpUserIdsHashCriteria(Long userId, ArrayList superAdmins, ArrayList technicians) throws Exception {
        // Access type defaults to "complete".
        return constructResGrpUserIdsHashCriteria(userId, superAdmins, technicians, "complete");
    }
    
    public static Criteria constructResGrpUserIdsHashCriteriaObj(Long userId, ArrayList superAdmins, ArrayList technicians) throws Exception {
        return constructResGrpUserIdsHashCriteriaObj(userId, superAdmins, technicians, "complete");
    }
    
    public static String constructResGrpUserIdsHashCriteria(Long userId, ArrayList superAdmins, ArrayList technicians, String accessType) throws Exception {
        // Super admins return an empty string before any query runs.
        if (superAdmins.contains(userId)) {
			return "";
        }
        HashMap<String, Set<Long>> usrIdsGrpIdMap = new HashMap<>();
        Set<Long> superAdminSharedGroupIds = new HashSet<>();
        
        HashMap<Long, Set<Long>> grpIdUsrMap = new HashMap<>();
        HashMap<Long, Set<Long>> grpIdUsrGrpMap = new HashMap<>();
        
        //Get all the Set of groupIds that the user has explicit access to
        //The set is collected in two parts: user level and user group level shares
        Set<Long> groupIdsToBeProcessed = new HashSet<>();
        
        //Resource access at user level
        SelectQuery shareUsrQuery = ResourceTabHandler.getCriteriaResGrpUsrOwnersDO(userId, accessType);
        // First pass collects every group the user reaches with the requested access type,
        // directly or through a user group.
        DataObject dObjUsrLvlShr = PersistenceHandler.persistence.get(shareUsrQuery);
        if(dObjUsrLvlShr.containsTable("Ptrx_ResourceGroup")) {
            Iterator iter = dObjUsrLvlShr.getRows("Ptrx_ResourceGroup");
            while(iter.hasNext()) {
                Row r = (Row)iter.next();
                
                //userId condition is checked using combined criteria from SHAREDUSER and USER
                groupIdsToBeProcessed.add((Long)r.get("GROUPID"));
            }
        }
        
        //Resource access at user group level
        SelectQuery shareUsrGrpQuery = ResourceTabHandler.getCriteriaResGrpUsrGrpOwnersDO(userId, accessType);
        DataObject dObjUsrGrpLvlShr = PersistenceHandler.persistence.get(shareUsrGrpQuery);
        if(dObjUsrGrpLvlShr.containsTable("Ptrx_ResGrpUserGroup")) {
            Iterator iter = dObjUsrGrpLvlShr.getRows("Ptrx_ResGrpUserGroup");
            while(iter.hasNext()) {
                Row r = (Row)iter.next();
                
                //userId condition is checked using combined criteria from USERGROUPMEMBERS and USER
                groupIdsToBeProcessed.add((Long)r.get("GROUPID"));
            }
        }
        // Nothing shared with the user means no logic query and no criteria to build.
        if(groupIdsToBeProcessed.isEmpty()){
            return "";
        }
        
        SelectQuery criteriaGroupLogic = getCriteriaGroupLogic(groupIdsToBeProcessed);
        
        //Resource access at user level
        SelectQuery manageshareUsrQuery = ResourceTabHandler.getCriteriaResGrpUsrOwnersDO(userId, "complete", false, technicians, groupIdsToBeProcessed);
        DataObject dObjUsrLvlManageShr = PersistenceHandler.persistence.get(manageshareUsrQuery);
        if(dObjUsrLvlManageShr.containsTable("Ptrx_ResourceGroup")) {
            Iterator resgrpUsrIter = dObjUsrLvlManageShr.getRows("Ptrx_ResGrpUser");
            while(resgrpUsrIter.hasNext()) {
                Row resgrpRow = (Row)resgrpUsrIter.next();
                Long groupId = (Long)resgrpRow.get("GROUPID");
                Long sharedUserId = (Long)resgrpRow.get("SHAREDUSERID");
                Long ownerId = (Long)resgrpRow.get("USERID");
				// Once a group is marked as super-admin shared it is never added back to the
				// per-user maps.
				if (!(superAdminSharedGroupIds.contains(groupId))) {
					if (!(superAdmins.contains(ownerId))) {
						// The owner goes into the group's user set alongside each sharee.
						grpIdUsrMap = putKeyValueIdMap(grpIdUsrMap,
								groupId, ownerId);
						if (!(superAdmins.contains(sharedUserId))) {
							grpIdUsrMap = putKeyValueIdMap(grpIdUsrMap,
									groupId, sharedUserId);
                        }else{
                            // A super-admin sharee moves the whole group to the super-admin key,
                            // so its partial user set is dropped.
                            grpIdUsrMap.remove(groupId);
                            superAdminSharedGroupIds.add(groupId);
                        }
					} else {
						superAdminSharedGroupIds.add(groupId);
					}
				}
            }
        }
        
        // Groups already marked are left out of the user group query.
        groupIdsToBeProcessed.removeAll(superAdminSharedGroupIds);
        if(!groupIdsToBeProcessed.isEmpty()){
            //Resource access at user group level
            SelectQuery manageshareUsrGrpQuery = ResourceTabHandler.getCriteriaResGrpUsrGrpOwnersDO(userId, "complete", false, technicians, groupIdsToBeProcessed, superAdminSharedGroupIds);
            DataObject dObjUsrGrpLvlManageShr = PersistenceHandler.persistence.get(manageshareUsrGrpQuery);
            if(dObjUsrGrpLvlManageShr.containsTable("Ptrx_ResGrpUserGroup")) {
                HashMap<Long, Set<Long>> usrgrpUsrMap = new HashMap<>();
                Iterator usrgrpUserIter = dObjUsrGrpLvlManageShr.getRows("Ptrx_UserGroupMembers");
                while(usrgrpUserIter.hasNext()) {
                    Row usrgrpRow = (Row)usrgrpUserIter.next();
                    Long usergroupId = (Long)usrgrpRow.get("USERGROUPID");
                    Long sharedUserId = (Long)usrgrpRow.get("USERID");
                    
                    // Builds user group id to member ids, read below when expanding each user
                    // group share.
                    usrgrpUsrMap = putKeyValueIdMap(usrgrpUsrMap, usergroupId, sharedUserId);
                }
                
                Iterator resgrpUsrGroupIter = dObjUsrGrpLvlManageShr.getRows("Ptrx_ResGrpUserGroup");
                while(resgrpUsrGroupIter.hasNext()) {
                    Row resgrpRow = (Row)resgrpUsrGroupIter.next();
                    Long groupId = (Long)resgrpRow.get("GROUPID");
                    Long usergroupId = (Long)resgrpRow.get("USERGROUPID");
                    Long ownerId = (Long)resgrpRow.get("USERID");
					if (!(superAdminSharedGroupIds.contains(groupId))) {
						if (!(superAdmins.contains(ownerId))) {
							grpIdUsrGrpMap = putKeyValueIdMap(grpIdUsrGrpMap,
									groupId, ownerId);
							Set<Long> usrIdList = usrgrpUsrMap.get(usergroupId);
							for (Long sharedUserId : usrIdList) {
								if (!(superAdmins.contains(sharedUserId))) {
									grpIdUsrGrpMap = putKeyValueIdMap(
											grpIdUsrGrpMap, groupId, sharedUserId);
								} else {
	                                // A super-admin member removes the group from both maps; break
	                                // skips the rest of the members.
	                                grpIdUsrMap.remove(groupId);
	                                grpIdUsrGrpMap.remove(groupId);
	                                superAdminSharedGroupIds.add(groupId);
	                                break;
	                            }
							}
						} else {
	                        grpIdUsrMap.remove(groupId);
	                        superAdminSharedGroupIds.add(groupId);
	                    }
					}
                }
            }
            // Keeps the pending set free of super-admin groups before the fallback passes.
            groupIdsToBeProcessed.removeAll(superAdminSharedGroupIds);
        }
        
        //grpIdUsrMap contains groupIds and their owner and shared user ids from user level shares
        //grpIdUsrGrpMap contains groupIds and their owner and shared user ids from user group level shares
        for(Long groupId: grpIdUsrMap.keySet()){
            // A group shared both to users and to user groups gets one merged user set.
            if(grpIdUsrGrpMap.get(groupId) != null){
                Set<Long> sharedUserIds = grpIdUsrMap.get(groupId);
                // Adds into the set held by grpIdUsrMap itself.
                sharedUserIds.addAll(grpIdUsrGrpMap.get(groupId));
                ArrayList<Long> userIdsList = new ArrayList<>(sharedUserIds);
                // Sorting makes equal sets give equal keys, so {7,3} and {3,7} both become [3,7]
                // and their groups share one key.
                Collections.sort(userIdsList);
                String result = PasswordHandler.getLongArrayToString(userIdsList.toArray());
                usrIdsGrpIdMap = putUsrIdsGroupIdMap(usrIdsGrpIdMap, result, groupId);
                
                // Removed here so the next loop only handles groups shared to user groups alone.
                grpIdUsrGrpMap.remove(groupId);
            }else{
                Set<Long> sharedUserIds = grpIdUsrMap.get(groupId);
                ArrayList<Long> userIdsList = new ArrayList<>(sharedUserIds);
                Collections.sort(userIdsList);
                String result = PasswordHandler.getLongArrayToString(userIdsList.toArray());
                
                usrIdsGrpIdMap = putUsrIdsGroupIdMap(usrIdsGrpIdMap, result, groupId);
            }
            // Marks the group as done so the owner-only fallbacks below skip it.
            groupIdsToBeProcessed.remove(groupId);
        }
        for(Long groupId: grpIdUsrGrpMap.keySet()){
            Set<Long> sharedUserIds = grpIdUsrGrpMap.get(groupId);
            ArrayList<Long> userIdsList = new ArrayList<>(sharedUserIds);
            Collections.sort(userIdsList);
            String result = PasswordHandler.getLongArrayToString(userIdsList.toArray());
            usrIdsGrpIdMap = putUsrIdsGroupIdMap(usrIdsGrpIdMap, result, groupId);
            
            groupIdsToBeProcessed.remove(groupId);
        }
        
        Long groupId;
        Long ownerId;
        String result;
        // Groups with no complete-access sharers fall back to a key of the owner id alone.
        if(!groupIdsToBeProcessed.isEmpty()){
            // Reuses the first-pass rows in memory; no new query.
            Iterator usrLvlShrIter =  dObjUsrLvlShr.getRows("Ptrx_ResourceGroup",new Criteria(new Column("Ptrx_ResourceGroup","GROUPID"),groupIdsToBeProcessed.toArray(new Long[0]), 8));
            while(usrLvlShrIter.hasNext()) {
                Row r = (Row)usrLvlShrIter.next();
                groupId = (Long)r.get("GROUPID");
                ownerId = (Long)r.get("USERID");
                
                // Removing before the check stops the user group fallback below from adding the
                // same group again.
                groupIdsToBeProcessed.remove(groupId);
                    // A super-admin owner sends the group to the super-admin key instead of an
                    // owner key.
                    if(superAdmins.contains(ownerId)){
                        superAdminSharedGroupIds.add(groupId);
                    }else{
                        result = ownerId.toString();		    
                        usrIdsGrpIdMap = putUsrIdsGroupIdMap(usrIdsGrpIdMap, result, groupId);
                    }
            }
        }
        
        if(!groupIdsToBeProcessed.isEmpty()){
            Iterator usrGrpLvlShrIter =  dObjUsrGrpLvlShr.getRows("Ptrx_ResourceGroup",new Criteria(new Column("Ptrx_ResourceGroup","GROUPID"),groupIdsToBeProcessed.toArray(new Long[0]), 8));
            while(usrGrpLvlShrIter.hasNext()) {
                Row r = (Row)usrGrpLvlShrIter.next();
                groupId = (Long)r.get("GROUPID");
                ownerId = (Long)r.get("USERID");
                
                groupIdsToBeProcessed.remove(groupId);
                    if(superAdmins.contains(ownerId)){
                        superAdminSharedGroupIds.add(groupId);
                    }else{
                        result = ownerId.toString();		    
                        usrIdsGrpIdMap = putUsrIdsGroupIdMap(usrIdsGrpIdMap, result, groupId);
                    }
            }
        }
        
        // The super-admin key is only added when at least one group was marked.
        if(!superAdminSharedGroupIds.isEmpty()){
            usrIdsGrpIdMap.put("SUPER_ADMIN_MANAGE_OWNED", superAdminSharedGroupIds);
        }
        	
        return getCriteriaValue(usrIdsGrpIdMap, criteriaGroupLogic, true);
    }
}
