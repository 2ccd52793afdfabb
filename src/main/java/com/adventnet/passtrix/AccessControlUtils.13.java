package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccessControlUtils {

	private static Logger log = Logger.getLogger(AccessControlUtils.class.getName());

	/**
	 * Returns an empty map when no asset has a dual-approval access control with admins.
	 */
	public static HashMap checkForDualAdminApproval(final String tablename, String[] assetId) throws Exception {
	    // Only "Ptrx_ResourceAccessControl" is keyed by RESOURCEID. Any other table name is keyed
	    // by ACCOUNTID.
	    String columnname = tablename.equals("Ptrx_ResourceAccessControl") ? "RESOURCEID" : "ACCOUNTID";
	    final HashMap dualappadminList = new HashMap();
	    SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_AccessControl"));
	    Column column = new Column("Ptrx_AccessControlAdmin", "*");
	    query.addSelectColumn(column);
	    column = new Column(tablename, "*");
	    query.addSelectColumn(column);
	    column = new Column("Ptrx_AccessControl", "*");
	    query.addSelectColumn(column);
	    Join join = new Join("Ptrx_AccessControl", tablename, new String[] { "ACCESSCONTROL_ID" },
	            new String[] { "ACCESSCONTROL_ID" }, 2);
	    query.addJoin(join);
	    join = new Join(tablename, "Ptrx_AccessControlAdmin", new String[] { "ACCESSCONTROL_ID" },
	            new String[] { "ACCESSCONTROL_ID" }, 2);
	    query.addJoin(join);
	    Criteria cri = new Criteria(new Column(tablename, columnname), assetId, 8);
	    Criteria cri1 = new Criteria(new Column("Ptrx_AccessControl", "DUAL_APPROVAL"), Boolean.valueOf(true), 0);
	    cri = cri.and(cri1);
	    query.setCriteria(cri);
	    DataObject dob = PersistenceHandler.persistence.get(query);
	    // Builds a map from asset id to the USER_IDs of the admins of its dual-approval access
	    // controls, one entry per admin row.
	    Iterator it = dob.getRows("Ptrx_AccessControlAdmin");
	    ArrayList userid = new ArrayList();
	    while (it.hasNext()) {
	        Row rw = (Row) it.next();
	        Row adminRows = dob.getRow(tablename, rw);
	        if (dualappadminList.containsKey(adminRows.get(columnname))) {
	            userid = (ArrayList) dualappadminList.get(adminRows.get(columnname));
	            userid.add(rw.get("USER_ID"));
	            dualappadminList.put(adminRows.get(columnname), userid);
	        } else {
	            userid = new ArrayList();
	            userid.add(rw.get("USER_ID"));
	            dualappadminList.put(adminRows.get(columnname), userid);
	        }
	    }
	    return dualappadminList;
	}

	public static HashMap selectedChangeAccessControl(String[] assetId, HashMap dualAppList, Long oldUserId,
	        Long newUserID, Long confType) {
	    HashMap accountIds = new HashMap();
	    try {
	        for (int i = 0; i < assetId.length; i++) {
	            long accessControlId = 0L;
	            long accountId = Long.parseLong(assetId[i]);
	            // A confType of 0 reads the id as an account. Any other value reads it as a
	            // resource.
	            if (confType.longValue() == 0)
	                accessControlId = getAccountsAccessControlId(accountId);
	            else {
	                accessControlId = getResourceAccessControlId(accountId);
	            }
	            // Lookup is by Long, so the keys of dualAppList must be Long values, as
	            // checkForDualAdminApproval builds them from the id column.
	            if (dualAppList.containsKey(Long.parseLong(assetId[i]))) {
	                ArrayList userId = (ArrayList) dualAppList.get(Long.parseLong(assetId[i]));
	                Long adminApprovalCount = getAccessControlAdminCount(accessControlId);
	                // If the asset's listed dual-approval admins number no more than its required
	                // approval count and the new user is already one of them, swapping the old
	                // user for the new one would leave one person counted twice. So the asset is
	                // marked 1 and left unchanged.
	                if (userId.size() <= adminApprovalCount) {
	                    if (userId.contains(newUserID)) {
	                        accountIds.put(assetId[i], Integer.valueOf(1));
	                        continue;
	                    }
	                }
	            }
	            Criteria criteria = new Criteria(new Column("Ptrx_AccessControlAdmin", "ACCESSCONTROL_ID"),
	                    Long.valueOf(accessControlId), 0);
	            Criteria cr1 = new Criteria(new Column("Ptrx_AccessControlAdmin", "USER_ID"), newUserID, 0);
	            criteria = cr1.and(criteria);
	            SelectQueryImpl query1 = new SelectQueryImpl(new Table("Ptrx_AccessControlAdmin"));
	            Column column = new Column("Ptrx_AccessControlAdmin", "*");
	            query1.addSelectColumn(column);
	            query1.setCriteria(criteria);
	            DataObject dob = PersistenceHandler.persistence.get(query1);
	            // The new user already holds an admin row for this access control. That row is
	            // removed and the asset marked 0 before the old user's row is rewritten, so the
	            // new user never ends up with two rows.
	            if (dob.containsTable("Ptrx_AccessControlAdmin")) {
	                accountIds.put(assetId[i], Integer.valueOf(0));
	                PersistenceHandler.delete(criteria);
	            }
	            // Moves the old user's admin row to the new user. The row is matched on access
	            // control and old user, so nothing changes when the old user is not an admin
	            // there.
	            UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_AccessControlAdmin");
	            criteria = new Criteria(new Column("Ptrx_AccessControlAdmin", "ACCESSCONTROL_ID"),
	                    Long.valueOf(accessControlId), 0);
	            cr1 = new Criteria(new Column("Ptrx_AccessControlAdmin", "USER_ID"), oldUserId, 0);
	            criteria = criteria.and(cr1);
	            query.setUpdateColumn("USER_ID", newUserID);
	            query.setCriteria(criteria);
	            PersistenceHandler.persistence.update(query);
	        }
	    } catch (Exception e) {
	        log.log(Level.FINEST, e.getMessage(), e);
	        String message = e.getMessage();
	    }
	    return accountIds;
	}

	public static Hashtable sendNotification(ArrayList accId) throws Exception {
	    Hashtable mailDetails = new Hashtable();
	    SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_Account"));
	    Column column = new Column("Ptrx_Account", "*");
	    query.addSelectColumn(column);
	    column = new Column("Ptrx_RequestRelease", "*");
	    query.addSelectColumn(column);
	    Join join = new Join("Ptrx_Account", "Ptrx_RequestRelease", new String[] { "PASSWDID" },
	            new String[] { "PASSWDID" }, 2);
	    query.addJoin(join);
	    Criteria cri = new Criteria(new Column("Ptrx_Account", "ACCOUNTID"),
	            PMPUtils.getQuerySubstituteStringArrayForInputObjectArray(accId.toArray()), 8);
	    // Only requests whose STATUS is "1" are included.
	    Criteria cri1 = new Criteria(new Column("Ptrx_RequestRelease", "STATUS"), "1", 0);
	    cri = cri.and(cri1);
	    query.setCriteria(cri);
	    DataObject dob = PersistenceHandler.persistence.get(query);
	    Iterator it = dob.getRows("Ptrx_RequestRelease");
	    Iterator it1 = dob.getRows("Ptrx_Account");
	    int i = 0;
	    ArrayList reqDetails = null;
	    while (it.hasNext()) {
	        reqDetails = new ArrayList();
	        Row rw = (Row) it.next();
	        // Takes the account row at the same position as the request row.
	        Row rw1 = (Row) it1.next();
	        reqDetails.add(rw.get("PASSWDID"));
	        reqDetails.add(rw.get("USER_ID"));
	        reqDetails.add(rw.get("REASON"));
	        reqDetails.add(rw.get("TIMESTAMP"));
	        reqDetails.add(rw1.get("LOGINNAME"));
	        reqDetails.add(rw1.get("RESOURCEID"));
	        // Keys run 0..n-1 in row order. Each list holds PASSWDID, USER_ID, REASON, TIMESTAMP,
	        // LOGINNAME, RESOURCEID at positions 0 to 5, and readers depend on that order.
	        mailDetails.put(Integer.valueOf(i), reqDetails);
	        i++;
	    }
	    return mailDetails;
	}

	public static String getAccessControlAdminNames(Long accessControlId) {
	    try {
	        String admin = "";
	        int i = 0;
	        SelectQueryImpl query = new SelectQueryImpl(new Table("AaaLogin"));
	        Column column = new Column("AaaLogin", "*");
	        query.addSelectColumn(column);
	        Join join = new Join("AaaLogin", "Ptrx_AccessControlAdmin", new String[] { "USER_ID" },
	                new String[] { "USER_ID" }, 2);
	        query.addJoin(join);
	        Criteria cri = new Criteria(new Column("Ptrx_AccessControlAdmin", "ACCESSCONTROL_ID"), accessControlId, 0);
	        query.setCriteria(cri);
	        // The organization filter is switched off only around this read, so admin logins are
	        // found whatever the thread's organization is.
	        PMPThreadLocal.setSkipOrganizationFilter("true");
	        DataObject dob = PersistenceHandler.persistence.get(query);
	        PMPThreadLocal.setSkipOrganizationFilter("false");
	        Iterator it = dob.getRows("AaaLogin");
	        while (it.hasNext()) {
	            Row rw = (Row) it.next();
	            // Builds a comma-separated list with no leading comma, e.g. "a,b". It is empty
	            // when there are no admins.
	            if (i == 0)
	                admin = admin + (String) rw.get("NAME");
	            else
	                admin = admin + "," + (String) rw.get("NAME");
	            i++;
	        }
	        return admin;
	    } catch (Exception e) {
	        log.log(Level.FINEST, e.getMessage(), e);
	        String message = e.getMessage();
	        // On failure the exception message is returned in place of the names.
	        return message;
	    }
	}

	/**
	 * Gets the ids of the resources whose access control excludes the given user, either directly or through one of the user's groups.
	 * @param userId long variables to indicate the ID of the user.
	 * @return ArrayList of those resource ids.
	 */
	public static ArrayList getAccessControlExcludedResources(long userId) throws Exception {
	    // Need to find resources for which the user is excluded and then need to find the resources for the groups to which is
	    // user is excluded.
	    // So two different persistance is necessary.
	    Join join = new Join("Ptrx_ResourceAccessControl", "Ptrx_AccessControlUsers", new String[] { "ACCESSCONTROL_ID" }, new String[] { "ACCESSCONTROL_ID" }, 2);
	    Criteria criteria = new Criteria(Column.getColumn("Ptrx_AccessControlUsers", "USER_ID"), userId, 0);
	    SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_ResourceAccessControl"));
	    selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceAccessControl", "ACCESSCONTROL_ID"));
	    selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceAccessControl", "RESOURCEID"));
	    selectQuery.addSelectColumn(Column.getColumn("Ptrx_AccessControlUsers", "ACCESSCONTROL_ID"));
	    selectQuery.addSelectColumn(Column.getColumn("Ptrx_AccessControlUsers", "USER_ID"));
	    selectQuery.addJoin(join);
	    selectQuery.setCriteria(criteria);
	    DataObject dataObject = PersistenceHandler.persistence.get(selectQuery);
	    // Now, dataobject contains all the resources for which the user is specified as an excluded user.
	    ArrayList<Long> resIdsFormUser = new ArrayList<>();
	    if (dataObject.containsTable("Ptrx_ResourceAccessControl")) {
	        Iterator<Row> iterator = dataObject.getRows("Ptrx_ResourceAccessControl");
	        while (iterator.hasNext()) {
	            Row row = iterator.next();
	            Long resId = (Long) row.get("RESOURCEID");
	            resIdsFormUser.add(resId);
	        }
	    }
	    // Now find the list of user groups for which the user belongs to.
	    ArrayList<Long> userGroups = PMPUtils.getUserGroupId(userId);
	    Join joinGroup = new Join("Ptrx_ResourceAccessControl", "Ptrx_AccessControlGroups", new String[] { "ACCESSCONTROL_ID" }, new String[] { "ACCESSCONTROL_ID" }, 2);
	    Criteria criteriaGroup = new Criteria(Column.getColumn("Ptrx_AccessControlGroups", "USERGROUPID"), userGroups.toArray(), 8);
	    SelectQueryImpl selectQueryGroup = new SelectQueryImpl(Table.getTable("Ptrx_ResourceAccessControl"));
	    selectQueryGroup.addSelectColumn(Column.getColumn("Ptrx_ResourceAccessControl", "ACCESSCONTROL_ID"));
	    selectQueryGroup.addSelectColumn(Column.getColumn("Ptrx_ResourceAccessControl", "RESOURCEID"));
	    selectQueryGroup.addSelectColumn(Column.getColumn("Ptrx_AccessControlGroups", "ACCESSCONTROL_ID"));
	    selectQueryGroup.addSelectColumn(Column.getColumn("Ptrx_AccessControlGroups", "USERGROUPID"));
	    selectQueryGroup.addJoin(joinGroup);
	    selectQueryGroup.setCriteria(criteriaGroup);
	    DataObject dataObjectGroup = PersistenceHandler.persistence.get(selectQueryGroup);
	    ArrayList<Long> resIdLsFromExcludedGroups = new ArrayList<>();
	    if (dataObjectGroup.containsTable("Ptrx_ResourceAccessControl")) {
	        Iterator<Row> iterator = dataObjectGroup.getRows("Ptrx_ResourceAccessControl");
	        while (iterator.hasNext()) {
	            Row row = iterator.next();
	            Long resId = (Long) row.get("RESOURCEID");
	            resIdLsFromExcludedGroups.add(resId);
	        }
	    }
	    // Merge both lists, leaving out the user-level resource ids already found through the groups.
	    resIdsFormUser.removeAll(resIdLsFromExcludedGroups);
	    resIdLsFromExcludedGroups.addAll(resIdsFormUser);
	    return resIdLsFromExcludedGroups;
	}

	/**
	 * Gives the set of <code>Long</code> object which signifies the given users who hold the access control authorize feature role. Users not found in the current organization are also looked up in the MSP organization.
	 * @param admins String array containing user ids.
	 * @return Set of Long containing user ids of those users who has valid features roles. 
	 * @throws Exception the exception thrown by the callee methods
	 */
	public static Set<Long> checkValidAdmins(String[] admins) throws Exception {
	    if ((admins != null) && (admins.length != 0)) {
	        Map<Long, String[]> map = null;
	        Long[] adminIds = PMPUtils.getValidLongArrayFromStringArray(admins);
	        if(!MSPUtil.isMSPOrgInThread()) {
	            map = PMPUserUtil.getUsersContainingFeatureRole(Roles.FeatureRole.get("AccessControl_Authorize").roleName, true, false, adminIds);
	            if(map == null || map.size() != adminIds.length) {
	                List<Long> adminIdsList = new ArrayList<>();
	                Collections.addAll(adminIdsList, adminIds);
	                if (map != null) {
	                    adminIdsList.removeAll(map.keySet());
	                }
	                // Only the ids not matched in the current organization are looked up again in
	                // the MSP organization, and the results are merged. The list is captured by
	                // the lambda, so it cannot be reassigned.
	                Map<Long, String[]> mapMSP = (Map<Long, String[]>) OrganizationUtil.doThisForGivenOrg(varArgs -> {
	                    return PMPUserUtil.getUsersContainingFeatureRole(Roles.FeatureRole.get("AccessControl_Authorize").roleName, true, false, adminIdsList.toArray(new Long[0]));
	                }, MSPUtil.getMSPOrgId());
	                if (map == null) {
	                    map = mapMSP;
	                } else {
	                    map.putAll(mapMSP);
	                }
	            }
	        }else {
	            map = PMPUserUtil.getUsersContainingFeatureRole(Roles.FeatureRole.get("AccessControl_Authorize").roleName, true, false, adminIds);
	        }
	        if (map != null) {
	            // The key set of the merged map is returned. It is null when admins is null or
	            // empty, or when no lookup yields a map.
	            return map.keySet();
	        }
	    }
	    return null;
	}

	public static HashMap<Long, ArrayList> getAllUserGroups(long resId) throws Exception {

		AccessControlUtils.getAccessControlAdminGroups(resId, false);
		ArrayList<String> userGroups = new ArrayList<String>();
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_UserGroup", null);
		Iterator it = dataObj.getRows("Ptrx_UserGroup");
		HashMap<Long, ArrayList> count = new HashMap<>();
		while (it.hasNext()) {
			Row rw = (Row) it.next();
			long groupId = (Long) rw.get("USERGROUPID");
			String groupName = (String) rw.get("GROUPNAME");
			userGroups.add(groupName);
			// Maps every user group's id to the admins found in that group.
			count.put(groupId, getAdminsInGroup(Long.valueOf(groupId)));
		}
		return count;
	}
	public static LinkedHashMap<String , Long> getAllUserGroupsIds(long resId) throws Exception {

		SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_UserGroup"));
		Column c = new Column("Ptrx_UserGroup", "USERGROUPID");
		query.addSelectColumn(c);
		c = new Column("Ptrx_UserGroup", "GROUPNAME");
		query.addSelectColumn(c);
		// Sorting by name plus the LinkedHashMap keeps the entries in ascending name order. If two
		// groups share a name, the later row's id wins.
		SortColumn sortcol = new SortColumn("Ptrx_UserGroup", "GROUPNAME", true);
		query.addSortColumn(sortcol);

		LinkedHashMap<String , Long> Map = new LinkedHashMap<String , Long>();
		ArrayList<String> userGroups = new ArrayList<String>();
		DataObject dataObj = PersistenceHandler.persistence.get(query);
		if (dataObj.containsTable("Ptrx_UserGroup")) {
			Iterator it = dataObj.getRows("Ptrx_UserGroup");
			while (it.hasNext()) {
				Row rw = (Row) it.next();
				long groupId = (Long) rw.get("USERGROUPID");
				String groupName = (String) rw.get("GROUPNAME");
				userGroups.add(groupName);
				Map.put(groupName, groupId);
			}
		}
		return Map;
	}
	public static Long[] getGroupIds(String[] admingroup) throws Exception {
		if (admingroup != null) {
			// The array is sized by the number of names given. Slots for names that match no group
			// stay null at the end.
			Long[] Ids = new Long[admingroup.length];
			Column col = new Column("Ptrx_UserGroup", "GROUPNAME");
			Criteria crit = new Criteria(col, admingroup, 8);
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_UserGroup", crit);
			Iterator it = dataObj.getRows("Ptrx_UserGroup");
			int i = 0;
			while (it.hasNext()) {
				Row rw = (Row) it.next();
				long grpId = (Long) rw.get("USERGROUPID");
				Ids[i] = grpId;
				i++;
			}
			return Ids;
		}
		return null;
	}

	public static void updateAccessControlAdminGroups(long oldAccessControlId, Long newAccessControlId, Long[] groupIds) throws Exception {
		Criteria criteria = new Criteria(new Column("Ptrx_AccessControlAdminGroup", "ACCESSCONTROL_ID"),
				Long.valueOf(oldAccessControlId), 0);
		// Old rows are deleted before the new ones are written, so passing the same id for old and
		// new replaces the set. A null groupIds only deletes.
		PersistenceHandler.delete(criteria);
		DataObject dataObj = PersistenceHandler.getNewDO();
		if (groupIds != null) {
			for (Long groupID : groupIds) {
				Row r1 = new Row("Ptrx_AccessControlAdminGroup");
				r1.set("ACCESSCONTROL_ID", newAccessControlId);
				r1.set("USERGROUPID", groupID);
				dataObj.addRow(r1);
			}
		}
		PersistenceHandler.update(dataObj);
	}
	public static void updateDomainAccTable(long requestID, int domainAccOpt, String[] selectedResIDs) throws Exception {
		Criteria domainCriteria = new Criteria(new Column("Ptrx_RequestDomainDetails", "REQUESTID"), Long.valueOf(requestID), 0);

		// Existing rows for the request are removed first, so the given ids replace the earlier
		// selection. Entries equal to the string "null" are skipped.
		PersistenceHandler.delete(domainCriteria);
		DataObject dataObj = PersistenceHandler.getNewDO();
		if(!"null".equals(selectedResIDs) && selectedResIDs.length > 0) {
			for(int i=0; i< selectedResIDs.length; i++) {
				if(!"null".equals(selectedResIDs[i])) {
					Row reqRow = new Row("Ptrx_RequestDomainDetails");
					reqRow.set("REQUESTID",Long.valueOf(requestID));
					reqRow.set("TARGETRESOURCEID",selectedResIDs[i]);
					reqRow.set("DOMAINOPTION",domainAccOpt);
					dataObj.addRow(reqRow);
				}
			}
		}
		PersistenceHandler.update(dataObj);
	}
	public static HashMap<Long, ArrayList<Long>> getPasswdReqDomainDetails(long passrequeID) throws Exception {
		DataObject domainDO = PersistenceHandler.getObjects("Ptrx_RequestDomainDetails", "REQUESTID", Long.valueOf(passrequeID));
		HashMap<Long, ArrayList<Long>> passwdReqDomainDet = new HashMap<>();
		long domainOption = 0;
		ArrayList<Long> resList = new ArrayList<>();
		Iterator domainIter = domainDO.getRows("Ptrx_RequestDomainDetails");
		while(domainIter.hasNext()) {
			Row domainRow = (Row)domainIter.next();
			domainOption = (Long)domainRow.get("DOMAINOPTION");
			Long resId = (Long)domainRow.get("TARGETRESOURCEID");
			resList.add(resId);
		}
		// All ids go under one key, the DOMAINOPTION of the last row read. With no rows the map
		// holds 0 mapped to an empty list.
		passwdReqDomainDet.put(domainOption, resList);
		return passwdReqDomainDet;
	}
	/**
	 * This method will return the selected resource names concatenated with " , "; if the domain option is 2 then the "All Resources" message is returned.
	 */
	public static String getPasswdReqDomainAccountResNames(long passrequeID) throws Exception {
		SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_RequestDomainDetails"));
		Column column = new Column("Ptrx_RequestDomainDetails", "*");
		query.addSelectColumn(column);
		column = new Column("Ptrx_Resource", "*");
		query.addSelectColumn(column);
		query.addJoin(new Join("Ptrx_RequestDomainDetails", "Ptrx_Resource", new String[] { "TARGETRESOURCEID" },new String[] { "RESOURCEID" }, 2));
		Criteria criteria = new Criteria(new Column("Ptrx_RequestDomainDetails", "REQUESTID"), Long.valueOf(passrequeID), 0);
		query.setCriteria(criteria);
		DataObject dobjct = PersistenceHandler.persistence.get(query);
		String selectedResnames = null;
		Long domainOption = 0l;
		if(dobjct.containsTable("Ptrx_RequestDomainDetails")) {
			// all rows of a request share the same domain option
			Row domainoptionRow = dobjct.getFirstRow("Ptrx_RequestDomainDetails");
			domainOption = (Long)domainoptionRow.get("DOMAINOPTION");
			if(domainOption.equals(2l)) {
				selectedResnames = I18NUserUtil.getMsg("java.ResGrpTransformer.All_Resources");
			}
			Iterator domainIter = dobjct.getRows("Ptrx_Resource");
			// The condition stops the loop at once for option 2. Otherwise names are joined in row
			// order, e.g. "A" and "B" give "A , B". The result is null when the request has no
			// rows.
			while(domainIter.hasNext() && !(domainOption.equals(2l))) {
				Row domainRow = (Row)domainIter.next();
				String resname = (String)domainRow.get("RESOURCENAME");
				selectedResnames = selectedResnames != null ? selectedResnames.concat(" , ").concat(resname) : resname;
			}

		}
		return selectedResnames;
	}

	/**
	 * checks whether domain Account is Allowed For This Resource  
	 * @param tragetResource
	 * @param domainaccount
	 * @param userId
	 * @return boolean
	 * @throws Exception 
	 */
	public static boolean isDomainAccountAllowedForThisResource(Long tragetResource, Long domainaccount, Long userId) throws Exception {
		boolean isDomainAccAllowed	= false;

		try {

			Long resId = PMPNotificationUtils.getResourceId(domainaccount);
			Long passwdId = ResourceUtils.getPasswdId(domainaccount);
			Long accessControlId = getAccessControlId(domainaccount.longValue());
			String res_syncType = PersistenceHandler.getSyncType(resId);
			Hashtable sharedResourceName = null;
			boolean isWinDomain = (res_syncType == null || !res_syncType.equals("windowsdomain")) ? false : true;
			long resourceOwnerId = PMPUtils.getResourceOwnerId(resId);
			boolean isOwner = false;
			if(resourceOwnerId == userId)
				isOwner = true;
			// Access is granted at once unless the domain account's resource syncs as
			// "windowsdomain" and the user must request access. Otherwise the user's request for
			// that password must carry a row for the target resource or an all-resources row.
			if(!isWinDomain || !(AccessControlUtils.isRequestRequired(accessControlId, resId, userId))){
				isDomainAccAllowed = true;
				return isDomainAccAllowed;
			}
			Long passReqId = AccessControlUtils.getPasswdReqID(passwdId, userId);

			SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_RequestDomainDetails"));
			Column column = new Column("Ptrx_RequestDomainDetails", "*");
			query.addSelectColumn(column);

			Criteria criteria = new Criteria(new Column("Ptrx_RequestDomainDetails", "REQUESTID"), passReqId, 0);
			Criteria criteria1 = new Criteria(new Column("Ptrx_RequestDomainDetails", "TARGETRESOURCEID"), tragetResource, 0);
			criteria1 = criteria1.or(new Criteria(new Column("Ptrx_RequestDomainDetails", "DOMAINOPTION"), Integer.valueOf(2), 0));
			criteria = criteria.and(criteria1);

			query.setCriteria(criteria);
			DataObject dobjct = PersistenceHandler.persistence.get(query);
			if(dobjct.containsTable("Ptrx_RequestDomainDetails")) {
				isDomainAccAllowed	= true;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}

		return isDomainAccAllowed;
	}
}
