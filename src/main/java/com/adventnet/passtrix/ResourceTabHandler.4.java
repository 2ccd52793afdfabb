package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ResourceTabHandler {
	
	/**
	 * Builds one criteria over the resource groups this user reaches through user or usergroup
	 * sharing. Groups are keyed by the sorted id list of the users they are shared with, so groups
	 * with the same sharers land in one entry. Returns null when the user is a super admin or
	 * nothing is shared with them.
	 */
	public static Criteria constructResGrpUserIdsHashCriteriaObj(Long userId, ArrayList superAdmins, ArrayList technicians, String accessType) throws Exception
	{
		if(superAdmins.contains(userId)){
			// super admin will have access to all the resource groups so no criteria id required.
			return null;
		}
		
		HashMap<String, Set<Long>> usrIdsGrpIdMap = new HashMap<String, Set<Long>>(); 	// Map to concatenate group Ids with list of
																						// user ids to which these groups are shared

		Set<Long> superAdminSharedGroupIds = new HashSet<Long>(); 						// Set to hold the list of group ids shared by super admins
		HashMap<Long, Set<Long>> grpIdUsrMap = new HashMap<Long, Set<Long>>(); 			// direct shared groups (user level + criteria involved)
		HashMap<Long, Set<Long>> grpIdUsrGrpMap = new HashMap<Long, Set<Long>>(); 		// user group level shared groups 
																						// (user group level + criteria involved)
		Set<Long> groupIdsToBeProcessed = new HashSet<Long>(); 							// set of group ids to be processed
		
		// Step : Handle Username only sharing
		SelectQuery shareUsrQuery = getCriteriaResGrpUsrOwnersDO(userId, accessType);
		DataObject dObjUsrLvlShr = PersistenceHandler.persistence.get(shareUsrQuery);

		if (dObjUsrLvlShr.containsTable("Ptrx_ResourceGroup")) {
			Iterator<?> iter = dObjUsrLvlShr.getRows("Ptrx_ResourceGroup");
			while (iter.hasNext()) {
				Row row = (Row) iter.next();
				groupIdsToBeProcessed.add((Long) row.get("GROUPID"));
			}
		}
		SelectQuery shareUsrGrpQuery = getCriteriaResGrpUsrGrpOwnersDO(userId, accessType);
		DataObject dObjUsrGrpLvlShr = PersistenceHandler.persistence.get(shareUsrGrpQuery);
		if (dObjUsrGrpLvlShr.containsTable("Ptrx_ResGrpUserGroup")) {
			Iterator<?> itr = dObjUsrGrpLvlShr.getRows("Ptrx_ResGrpUserGroup");
			while(itr.hasNext()){
				Row row = (Row) itr.next();
				groupIdsToBeProcessed.add((Long) row.get("GROUPID"));
			}
		}
		
		// No shared groups means there is nothing to restrict, so null is returned as for a super
		// admin.
		if(groupIdsToBeProcessed.isEmpty()){
			return null;
		}
		// Built from every candidate group before any super admin filtering.
		SelectQuery criteriaGroupLogic = getCriteriaGroupLogic(groupIdsToBeProcessed);
		
		// Step : Handle user level sharing (shared with criteria)
		// Fetch details about users to whom these group are shared 
		SelectQuery manageshareUsrQuery = getCriteriaResGrpUsrOwnersDO(userId, "complete", false, technicians, groupIdsToBeProcessed);
		DataObject dObjUsrLvlManageShr = PersistenceHandler.persistence.get(manageshareUsrQuery);
		if (dObjUsrLvlManageShr.containsTable("Ptrx_ResourceGroup")) {
			Iterator<?> resgrpUsrIter = dObjUsrLvlManageShr.getRows("Ptrx_ResGrpUser");
			while (resgrpUsrIter.hasNext()) {
				Row resgrpRow = (Row) resgrpUsrIter.next();
				Long groupId = (Long) resgrpRow.get("GROUPID");
				Long sharedUserId = (Long) resgrpRow.get("SHAREDUSERID");
				Long ownerId = (Long) resgrpRow.get("USERID");
				// Once a group is marked as super admin shared, later rows for it are ignored, so
				// it never gets back into the per-user maps.
				if(superAdminSharedGroupIds.contains(groupId)){
					continue;
				}
				if(superAdmins.contains(ownerId)){
					superAdminSharedGroupIds.add(groupId);
					continue;
				}
				else{
					grpIdUsrMap = putKeyValueIdMap(grpIdUsrMap, groupId, ownerId);
				}
				if(superAdmins.contains(sharedUserId)){
					// A super admin among the sharers overrides the whole group. Ids collected so
					// far, including the owner added just above, are dropped and the group moves
					// to the super admin set.
					grpIdUsrMap.remove(groupId);
					superAdminSharedGroupIds.add(groupId);
					continue;
				}
				else{
					grpIdUsrMap = putKeyValueIdMap(grpIdUsrMap, groupId, sharedUserId);
				}
			}
		}
		
		// Super admin groups are taken out before the usergroup query so they are not fetched or
		// processed again.
		groupIdsToBeProcessed.removeAll(superAdminSharedGroupIds);
		// Step : Handle usergroup level sharing (shared with criteria)
		if(!groupIdsToBeProcessed.isEmpty()){
			// Fetch details about usergroups to which these group are shared 
			SelectQuery manageshareUsrGrpQuery = getCriteriaResGrpUsrGrpOwnersDO(userId, "complete", false, technicians, groupIdsToBeProcessed,superAdminSharedGroupIds);
			DataObject dObjUsrGrpLvlManageShr = PersistenceHandler.persistence.get(manageshareUsrGrpQuery);
			if (dObjUsrGrpLvlManageShr.containsTable("Ptrx_ResGrpUserGroup")) {
				HashMap<Long, Set<Long>> usrgrpUsrMap = new HashMap<Long, Set<Long>>(); // map to concatenate usergroup level sharing with list of users who are part of them
				Iterator<?> usrgrpUserIter = dObjUsrGrpLvlManageShr.getRows("Ptrx_UserGroupMembers"); //To fetch the users who are part of the usergroups after filtering.
				while (usrgrpUserIter.hasNext()) {
					Row usrgrpRow = (Row) usrgrpUserIter.next();
					Long usergroupId = (Long) usrgrpRow.get("USERGROUPID");
					Long sharedUserId = (Long) usrgrpRow.get("USERID");
					usrgrpUsrMap = putKeyValueIdMap(usrgrpUsrMap, usergroupId, sharedUserId);
				}
				Iterator<?> resgrpUsrGroupIter = dObjUsrGrpLvlManageShr.getRows("Ptrx_ResGrpUserGroup");
				while (resgrpUsrGroupIter.hasNext()) {
					Row resgrpRow = (Row) resgrpUsrGroupIter.next();
					Long groupId = (Long) resgrpRow.get("GROUPID");
					Long usergroupId = (Long) resgrpRow.get("USERGROUPID");
					Long ownerId = (Long) resgrpRow.get("USERID");
					if(superAdminSharedGroupIds.contains(groupId)){
						continue;
					}
					if(superAdmins.contains(ownerId)){
						// A super admin owner also cancels any user-level entries already
						// collected for this group.
						grpIdUsrMap.remove(groupId);
						superAdminSharedGroupIds.add(groupId);
						continue;
					}
					else{
						grpIdUsrGrpMap = putKeyValueIdMap(grpIdUsrGrpMap, groupId, ownerId);
					}
					Set<Long> usrIdList = usrgrpUsrMap.get(usergroupId);
					// One super admin member is enough to mark the group. The break skips the
					// remaining members because the group's entries are removed anyway.
					for (Long sharedUserId : usrIdList) {
						if(superAdmins.contains(sharedUserId)){
							grpIdUsrMap.remove(groupId);
							grpIdUsrGrpMap.remove(groupId);
							superAdminSharedGroupIds.add(groupId);
							break;
						}
						else{
							grpIdUsrGrpMap = putKeyValueIdMap(grpIdUsrGrpMap, groupId, sharedUserId);
						}
					}
				}
			}
			groupIdsToBeProcessed.removeAll(superAdminSharedGroupIds);
		}

		// Iterate through to club user & usergroup level entries
		for (Long groupId : grpIdUsrMap.keySet()) {
			if (grpIdUsrGrpMap.get(groupId) != null) {
				Set<Long> sharedUserIds = grpIdUsrMap.get(groupId);
				sharedUserIds.addAll(grpIdUsrGrpMap.get(groupId));
				ArrayList<Long> userIdsList = new ArrayList<Long>(sharedUserIds);
				Collections.sort(userIdsList);
				String result = PasswordHandler.getLongArrayToString(userIdsList.toArray());
				usrIdsGrpIdMap = putUsrIdsGroupIdMap(usrIdsGrpIdMap, result, groupId);
				// Removed here so the next loop only picks up groups that had usergroup sharing
				// and no user-level sharing.
				grpIdUsrGrpMap.remove(groupId);
			} else {
				Set<Long> sharedUserIds = grpIdUsrMap.get(groupId);
				ArrayList<Long> userIdsList = new ArrayList<Long>(sharedUserIds);
				Collections.sort(userIdsList);
				String result = PasswordHandler.getLongArrayToString(userIdsList.toArray());
				usrIdsGrpIdMap = putUsrIdsGroupIdMap(usrIdsGrpIdMap, result, groupId);
			}
			groupIdsToBeProcessed.remove(groupId);
		}
		// Iterate through to add remaining usergorup level entries as a separate list
		for (Long groupId : grpIdUsrGrpMap.keySet()) {
			Set<Long> sharedUserIds = grpIdUsrGrpMap.get(groupId);
			ArrayList<Long> userIdsList = new ArrayList<Long>(sharedUserIds);
			Collections.sort(userIdsList);
			String result = PasswordHandler.getLongArrayToString(userIdsList.toArray());
			usrIdsGrpIdMap = putUsrIdsGroupIdMap(usrIdsGrpIdMap, result, groupId);
			groupIdsToBeProcessed.remove(groupId);
		}
		
		// Groups still left had no "complete" sharing rows. They fall back to a key holding only
		// the owner id, or to the super admin set.
		if(!groupIdsToBeProcessed.isEmpty()){
			Iterator<?> usrLvlShrIter = dObjUsrLvlShr.getRows("Ptrx_ResourceGroup", new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), groupIdsToBeProcessed.toArray(new Long[0]), 8));
			while(usrLvlShrIter.hasNext()){
				Row row = (Row) usrLvlShrIter.next();
				Long groupId = (Long) row.get("GROUPID");
				Long ownerId = (Long) row.get("USERID");
				// Removing the group here keeps the usergroup-level fallback below from handling
				// it a second time.
				groupIdsToBeProcessed.remove(groupId);
				if(superAdmins.contains(ownerId)){
					superAdminSharedGroupIds.add(groupId);
				}
				else{
					String result = ownerId.toString();
					usrIdsGrpIdMap = putUsrIdsGroupIdMap(usrIdsGrpIdMap, result, groupId);
				}
			}
		}
		
		if(!groupIdsToBeProcessed.isEmpty()){
			Iterator<?> usrGrpLvlShrIter = dObjUsrGrpLvlShr.getRows("Ptrx_ResourceGroup", new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), groupIdsToBeProcessed.toArray(new Long[0]), 8));
			while(usrGrpLvlShrIter.hasNext()){
				Row row = (Row) usrGrpLvlShrIter.next();
				Long groupId = (Long) row.get("GROUPID");
				Long ownerId = (Long) row.get("USERID");
				groupIdsToBeProcessed.remove(groupId);
				if(superAdmins.contains(ownerId)){
					superAdminSharedGroupIds.add(groupId);
				}
				else{
					String result = ownerId.toString();
					usrIdsGrpIdMap = putUsrIdsGroupIdMap(usrIdsGrpIdMap, result, groupId);
				}
			}
		}
		
		// Super admin groups go under a fixed key instead of a user id list.
		if(!superAdminSharedGroupIds.isEmpty()){
			usrIdsGrpIdMap.put("SUPER_ADMIN_MANAGE_OWNED", superAdminSharedGroupIds);
		}
		
		return getCriteriaValueObj(usrIdsGrpIdMap, criteriaGroupLogic);
	}
	
	/**
	 * Adds the group to the set for this user id key, creating the set on first use. The same map
	 * is returned.
	 */
	private static HashMap<String, Set<Long>> putUsrIdsGroupIdMap(HashMap<String, Set<Long>> usrIdsGrpIdMap, String userIds, Long groupId){
		if(usrIdsGrpIdMap.containsKey(userIds)){
			Set<Long> groupIds = usrIdsGrpIdMap.get(userIds);
			groupIds.add(groupId);
			usrIdsGrpIdMap.put(userIds, groupIds);
		}
		else{
			Set<Long> groupIds = new HashSet<Long>();
			groupIds.add(groupId);
			usrIdsGrpIdMap.put(userIds, groupIds);
		}
		return usrIdsGrpIdMap;
	}
	
	/**
	 * Same get-or-create pattern for Long keys. A value that is already present is skipped, so
	 * repeated rows add nothing.
	 */
	private static HashMap<Long, Set<Long>> putKeyValueIdMap(HashMap<Long, Set<Long>> inputMap, Long keyId, Long valueId){
		if(inputMap.containsKey(keyId)){
			Set<Long> valueIds = inputMap.get(keyId);
			if(!valueIds.contains(valueId)){
				valueIds.add(valueId);
				inputMap.put(keyId, valueIds);
			}
		}
		else{
			Set<Long> valueIds = new HashSet<Long>();
			valueIds.add(valueId);
			inputMap.put(keyId, valueIds);
		}
		return inputMap;
	}
	
	/**
	 * Selects one resource group joined with its criteria group and criteria group logic rows on
	 * GROUPID.
	 */
	public static SelectQuery getCriteriaGroupDO(Long groupId) throws Exception {
		Table baseTable = new Table("Ptrx_ResourceGroup");
		SelectQuery query = new SelectQueryImpl(baseTable);
		Column col = new Column("Ptrx_ResourceGroup", "*");
		query.addSelectColumn(col);
		String[] joinKeyCols = {"GROUPID"};
		col = new Column("Ptrx_CriteriaGroup", "*");
		query.addSelectColumn(col);
		
		String[] criteriaGroupKeyCols = {"GROUPID"};
		col = new Column("Ptrx_CriteriaGroup", "*");
		query.addSelectColumn(col);
		query.addJoin(new Join("Ptrx_ResourceGroup", "Ptrx_CriteriaGroup", joinKeyCols, criteriaGroupKeyCols, 2));
		String[] logicKeyCols = {"GROUPID"};
		col = new Column("Ptrx_CriteriaGroupLogic", "*");
		query.addSelectColumn(col);
		query.addJoin(new Join("Ptrx_CriteriaGroup", "Ptrx_CriteriaGroupLogic", criteriaGroupKeyCols, logicKeyCols, 2));

		Column groupIdColumn = new Column("Ptrx_ResourceGroup", "GROUPID");
		Criteria crit = new Criteria(groupIdColumn, groupId, 0);
		query.setCriteria(crit);
		return query;
	}

	public static String getCriteriaQuery(Long groupId, ArrayList superAdmins, ArrayList technicians) throws Exception {
		SelectQuery query = getCriteriaGroupDO(groupId);
		String totalQuery = "";
		// Yields an empty string when no query could be built.
		if (query != null) {
			totalQuery = getCriteriaValue(query, superAdmins, technicians, false);
		}
		return totalQuery;
	}

	public static Criteria getCriteriaQueryTemp(Long groupId, ArrayList superAdmins, ArrayList technicians) throws Exception {
		SelectQuery query = getCriteriaGroupDO(groupId);
		return query != null ? getCriteriaValueObj(query, superAdmins, technicians) : null;
	}
	public static Long getResGrpOwnerId(DataObject dataObj, Long grpId) throws Exception {
		Long ownerId = null;
		// Returns null when the data object is null or has no resource group rows.
		if (dataObj != null && dataObj.containsTable("Ptrx_ResourceGroup")) {
			Criteria crit = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), grpId, 0);
			Row row = dataObj.getRow("Ptrx_ResourceGroup", crit);
			ownerId = (Long) row.get("USERID");
		}
		return ownerId;
	}

	public static ArrayList getSharedResGrpUser(Long userId, String accessType) throws Exception {
		Criteria crit = new Criteria(new Column("Ptrx_ResGrpUser", "SHAREDUSERID"), userId, 0);
		crit = crit.and(new Criteria(new Column("Ptrx_ResGrpUser", "ACCESSTYPE"), accessType, 0));
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResGrpUser", crit);
		Iterator it = dataObj.getRows("Ptrx_ResGrpUser");
		ArrayList al = new ArrayList();
		while (it.hasNext()) {
			Row rw = (Row) it.next();
			Long groupId = (Long) rw.get("GROUPID");
			al.add(groupId);
		}
		return al;
	}

	public static ArrayList getSharedResGrpUser(Long userId, String[] accessTypeList) throws Exception {
		Criteria crit = new Criteria(new Column("Ptrx_ResGrpUser", "SHAREDUSERID"), userId, 0);
		// A null or empty access type list adds no access filter, so groups of every access type
		// are returned.
		if (accessTypeList != null && accessTypeList.length != 0) {
			crit = crit.and(new Criteria(new Column("Ptrx_ResGrpUser", "ACCESSTYPE"), accessTypeList, 8));
		}
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResGrpUser", crit);
		Iterator it = dataObj.getRows("Ptrx_ResGrpUser");
		ArrayList al = new ArrayList();
		while (it.hasNext()) {
			Row rw = (Row) it.next();
			Long groupId = (Long) rw.get("GROUPID");
			al.add(groupId);
		}
		return al;
	}

	public static boolean isCriGrpNotExists() throws Exception {
		int noOfGroups = PersistenceHandler.getRowCount("Ptrx_CriteriaGroup", "GROUPID");
		// True only when the row count is zero or below.
		if (noOfGroups > 0) {
			return false;
		}
		return true;
	}

	/**
	 * Returns null when the owner or any user with "complete" access is a super admin. Otherwise
	 * returns the direct sharers, then the owner, then usergroup members not already listed.
	 */
	public static ArrayList getCriteriaGroupOwners(Long ownerId, Long grpId, List superAdmins, List technicians) throws Exception {
		if (superAdmins.contains(ownerId)) {
			return null;
		}
		Criteria crit = new Criteria(new Column("Ptrx_ResGrpUser", "GROUPID"), grpId, 0);
		//Complete
		crit = crit.and(new Criteria(new Column("Ptrx_ResGrpUser", "ACCESSTYPE"), "complete", 0));
		Criteria techCrit = getCompactCriteriaString(new Column("Ptrx_ResGrpUser", "SHAREDUSERID"), technicians, true);
		if (techCrit != null) {
			crit = crit.and(techCrit);
		}
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResGrpUser", crit);
		Iterator<?> it = dataObj.getRows("Ptrx_ResGrpUser");
		ArrayList<Long> al = new ArrayList<Long>();
		while (it.hasNext()) {
			Row rw = (Row) it.next();
			Long userId = (Long) rw.get("SHAREDUSERID");
			if (superAdmins.contains(userId)) {
				return null;
			}
			al.add(userId);
		}
		// The owner is added only once, even when the owner also appears as a direct sharer.
		if (!al.contains(ownerId)) {
			al.add(ownerId);
		}
		
		SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers"));
		queryImpl.addSelectColumn(new Column("Ptrx_UserGroupMembers", "*"));
		queryImpl.addSelectColumn(new Column("Ptrx_ResGrpUserGroup", "*"));
		queryImpl.addJoin(new Join("Ptrx_UserGroupMembers", "Ptrx_ResGrpUserGroup", new String[] {"USERGROUPID"}, new String[] {"USERGROUPID"}, 2));
		Criteria criteria = new Criteria(new Column("Ptrx_ResGrpUserGroup", "GROUPID"), grpId, 0);
		criteria = criteria.and(new Criteria(new Column("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), "complete", 0));
		Criteria techCriteria = getCompactCriteriaString(new Column("Ptrx_UserGroupMembers", "USERID"), technicians, true);
		if (techCriteria != null) {
			criteria = criteria.and(techCriteria);
		}
		// Excludes users already in the list, so usergroup members are not added twice.
		Criteria notIN = getCompactCriteriaString(new Column("Ptrx_UserGroupMembers", "USERID"), al, false);
		if(notIN != null) {
			criteria = criteria.and(notIN);
		}
		queryImpl.setCriteria(criteria);
		DataObject dataObj1 = PersistenceHandler.persistence.get(queryImpl);
		Iterator<?> it1 = dataObj1.getRows("Ptrx_UserGroupMembers");
		
		while (it1.hasNext()) {
			Row rw1 = (Row) it1.next();
			Long userId = (Long) rw1.get("USERID");
			if (superAdmins.contains(userId)) {
				return null;
			}
			al.add(userId);
		}
		return al;
	}
	
	public static String NewPasswordInventoryExportQuery(String groupId) throws Exception {
		return NewPasswordInventoryExportQuery(groupId, false, null);
	}
	
}
