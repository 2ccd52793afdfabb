/*
 * Works in two parts. getAllMSPResourceGroupDetails loads one DataObject holding the group table
 * and both criteria tables. The names, logics and values methods each turn one of those tables
 * into a map keyed by GROUPID. The user-group methods query by the keys of an id-to-name map.
 * replicateRGroupUserGroupShare matches user groups across organisations by name and saves every
 * share change in one update at the end.
 */
package com.adventnet.passtrix.msp;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Reads what the MSP organisation replicates to its client organisations: resource groups with
 * their criteria, user groups with their members, and the shares of groups with user groups.
 */
public class MSPReplicatorUtil {

	private static final Logger LOGGER = Logger.getLogger(MSPReplicatorUtil.class.getName());

	/**
	 * The resource groups of the organisation on the thread, with the criteria logic
	 * (Ptrx_CriteriaGroupLogic) and criteria (Ptrx_CriteriaGroup) of the dynamic ones.
	 */
	public static DataObject getAllMSPResourceGroupDetails() throws DataAccessException {
		DataObject groups = PersistenceHandler.getObjects("Ptrx_ResourceGroup", (Criteria) null);
		// The ids come from the keys of the name map, so they have no duplicates and their order
		// follows the HashMap, not the rows.
		List<Long> groupIds = new ArrayList<>(getAllResourceGroupNames(groups).keySet());
		// With no groups, the criteria tables are never queried or appended, and the extractors
		// below return empty maps through their containsTable checks.
		if (!groupIds.isEmpty()) {
			for (String table : new String[] {"Ptrx_CriteriaGroupLogic", "Ptrx_CriteriaGroup"}) {
				// Both criteria tables are appended to the same data object, so one DataObject
				// carries all three tables. Static groups simply have no rows here.
				groups.append(PersistenceHandler.getObjects(table, new Criteria(new Column(table, "GROUPID"), groupIds.toArray(), QueryConstants.IN)));
			}
		}
		return groups;
	}

	/** GROUPID to GROUPNAME of every resource group in the data object. */
	public static HashMap<Long, String> getAllResourceGroupNames(DataObject groupsDO) throws DataAccessException {
		HashMap<Long, String> names = new HashMap<>();
		if (groupsDO.containsTable("Ptrx_ResourceGroup")) {
			Iterator<Row> rows = groupsDO.getRows("Ptrx_ResourceGroup");
			while (rows.hasNext()) {
				Row row = rows.next();
				// If a GROUPID appears twice, the later row's name replaces the earlier one.
				names.put((Long) row.get("GROUPID"), (String) row.get("GROUPNAME"));
			}
		}
		return names;
	}

	/** GROUPID to {"criteriaExpression": LOGICVALUE, "criteriaQuery": CRITERIAQUERY} of each dynamic group. */
	public static HashMap<Long, JSONObject> getAllCriteriaResourceGroupLogics(DataObject groupsDO) throws DataAccessException {
		HashMap<Long, JSONObject> logics = new HashMap<>();
		if (groupsDO.containsTable("Ptrx_CriteriaGroupLogic")) {
			Iterator<Row> rows = groupsDO.getRows("Ptrx_CriteriaGroupLogic");
			while (rows.hasNext()) {
				Row row = rows.next();
				JSONObject logic = new JSONObject();
				// org.json drops a key whose value is null, so a missing LOGICVALUE or
				// CRITERIAQUERY leaves that key out of the object.
				logic.put("criteriaExpression", row.get("LOGICVALUE"));
				logic.put("criteriaQuery", row.get("CRITERIAQUERY"));
				// Only one logic is kept per group; a second row for the same GROUPID replaces the
				// first.
				logics.put((Long) row.get("GROUPID"), logic);
			}
		}
		return logics;
	}

	/** GROUPID to the group's criteria, each as {TABLENAME, CRITERIA, CRITERIAVALUE}. */
	public static HashMap<Long, ArrayList<String[]>> getAllCriteriaResourceGroupValues(DataObject groupsDO) throws DataAccessException {
		HashMap<Long, ArrayList<String[]>> values = new HashMap<>();
		if (groupsDO.containsTable("Ptrx_CriteriaGroup")) {
			Iterator<Row> rows = groupsDO.getRows("Ptrx_CriteriaGroup");
			while (rows.hasNext()) {
				Row row = rows.next();
				// The list is created on a group's first criteria row, and rows are added in read
				// order. For example, rows (5,A), (5,B) and (7,C) give {5:[A,B], 7:[C]}. Groups
				// with no criteria rows get no entry.
				values.computeIfAbsent((Long) row.get("GROUPID"), id -> new ArrayList<>())
						.add(new String[] {(String) row.get("TABLENAME"), (String) row.get("CRITERIA"), (String) row.get("CRITERIAVALUE")});
			}
		}
		return values;
	}

	/** USERGROUPID to the ids of the group's members, for each given user group. */
	public static HashMap<Long, ArrayList> getAllMSPUserGroupDetails(HashMap<Long, String> userGroups) throws DataAccessException {
		HashMap<Long, ArrayList> members = new HashMap<>();
		if (userGroups == null || userGroups.isEmpty()) {
			return members;
		}
		for (Long id : userGroups.keySet()) {
			// Every requested group gets an empty list first, so groups without members still
			// appear, and the get below finds a list for each row the IN criteria returns.
			members.put(id, new ArrayList<Long>());
		}
		DataObject dobj = PersistenceHandler.getObjects("Ptrx_UserGroupMembers", new Criteria(new Column("Ptrx_UserGroupMembers", "USERGROUPID"), userGroups.keySet().toArray(), QueryConstants.IN));
		if (dobj.containsTable("Ptrx_UserGroupMembers")) {
			Iterator<Row> rows = dobj.getRows("Ptrx_UserGroupMembers");
			while (rows.hasNext()) {
				Row row = rows.next();
				// The raw list takes the USERID value exactly as the row holds it.
				members.get((Long) row.get("USERGROUPID")).add(row.get("USERID"));
			}
		}
		return members;
	}

	/** USERGROUPID to GROUPDESC, for each given user group. */
	public static HashMap<Long, String> getAllMSPUserGroupDescription(HashMap<Long, String> userGroups) throws DataAccessException {
		HashMap<Long, String> descriptions = new HashMap<>();
		if (userGroups == null || userGroups.isEmpty()) {
			return descriptions;
		}
		DataObject dobj = PersistenceHandler.getObjects("Ptrx_UserGroup", new Criteria(new Column("Ptrx_UserGroup", "USERGROUPID"), userGroups.keySet().toArray(), QueryConstants.IN));
		if (dobj.containsTable("Ptrx_UserGroup")) {
			Iterator<Row> rows = dobj.getRows("Ptrx_UserGroup");
			while (rows.hasNext()) {
				Row row = rows.next();
				// Requested groups that have no Ptrx_UserGroup row are simply absent from the
				// result.
				descriptions.put((Long) row.get("USERGROUPID"), (String) row.get("GROUPDESC"));
			}
		}
		return descriptions;
	}

	/**
	 * The given users that manage the client organisation (rows of Ptrx_OrganizationAdmin), in
	 * their given order.
	 */
	public static List<Long> getManagedUsersAlone(Long clientOrgId, List<Long> userIds) throws DataAccessException {
		List<Long> managed = new ArrayList<>();
		if (userIds == null || userIds.isEmpty()) {
			return managed;
		}
		// Rows must match both the organisation and one of the given users.
		DataObject dobj = PersistenceHandler.getObjectsSkipMSPCriteria("Ptrx_OrganizationAdmin", new Criteria(new Column("Ptrx_OrganizationAdmin", "ORGANIZATIONID"), clientOrgId, QueryConstants.EQUAL)
				.and(new Criteria(new Column("Ptrx_OrganizationAdmin", "USERID"), userIds.toArray(), QueryConstants.IN)));
		List<Object> admins = new ArrayList<>();
		if (dobj.containsTable("Ptrx_OrganizationAdmin")) {
			Iterator<Object> it = dobj.get("Ptrx_OrganizationAdmin", "USERID");
			while (it.hasNext()) {
				admins.add(it.next());
			}
		}
		for (Long userId : userIds) {
			// contains uses equals, so boxed Long ids match the stored values. Walking userIds
			// keeps the caller's order and any duplicates: [3,9,3] with only 3 an admin gives
			// [3,3].
			if (admins.contains(userId)) {
				managed.add(userId);
			}
		}
		return managed;
	}

	/**
	 * Shares the client organisation's copy of a group with the client user groups that have the
	 * names of the user groups the MSP group is shared with, at the same access. User groups with
	 * no client copy are left out.
	 */
	public static void replicateRGroupUserGroupShare(Long newGroupId, Long oldGroupId, HashMap<Long, String> allResourceGroupNames) {
		try {
			// When the MSP group has no shares, the method returns before reading or changing
			// anything on the client side.
			DataObject mspShares = PersistenceHandler.getObjectsSkipMSPCriteria("Ptrx_ResGrpUserGroup", "GROUPID", oldGroupId);
			if (!mspShares.containsTable("Ptrx_ResGrpUserGroup")) {
				return;
			}
			// The client group's current shares are loaded so that matching rows are updated in
			// place instead of duplicated.
			DataObject clientShares = PersistenceHandler.getObjects("Ptrx_ResGrpUserGroup", new Criteria(new Column("Ptrx_ResGrpUserGroup", "GROUPID"), newGroupId, QueryConstants.EQUAL));
			// The owner of the client group becomes the USERID of every new share row.
			Long clientOwnerId = (Long) PersistenceHandler.getObjects("Ptrx_ResourceGroup", new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), newGroupId, QueryConstants.EQUAL)).getFirstValue("Ptrx_ResourceGroup", "USERID");
			Iterator<Row> rows = mspShares.getRows("Ptrx_ResGrpUserGroup");
			while (rows.hasNext()) {
				Row share = rows.next();
				String userGroupName = (String) PersistenceHandler.getObjectsSkipMSPCriteria("Ptrx_UserGroup", "USERGROUPID", share.get("USERGROUPID")).getFirstValue("Ptrx_UserGroup", "GROUPNAME");
				// A missing name and a getUserGroupId result of 0 are both treated as "no client
				// user group", and that share is skipped.
				Long clientUserGroupId = userGroupName == null ? 0L : PersistenceHandler.getUserGroupId(userGroupName);
				if (clientUserGroupId == 0L) {
					continue;
				}
				Row existing = clientShares.getRow("Ptrx_ResGrpUserGroup", new Criteria(new Column("Ptrx_ResGrpUserGroup", "USERGROUPID"), clientUserGroupId, QueryConstants.EQUAL));
				if (existing != null) {
					// Only the access type is overwritten; the existing row's owner is kept.
					existing.set("ACCESSTYPE", share.get("ACCESSTYPE"));
					clientShares.updateRow(existing);
				} else {
					Row row = new Row("Ptrx_ResGrpUserGroup");
					row.set("GROUPID", newGroupId);
					row.set("USERGROUPID", clientUserGroupId);
					row.set("ACCESSTYPE", share.get("ACCESSTYPE"));
					row.set("USERID", clientOwnerId);
					clientShares.addRow(row);
				}
			}
			// All additions and changes are written together. If any lookup throws first, nothing
			// is saved.
			PersistenceHandler.update(clientShares);
		} catch (Exception e) {
			// Failures are logged and not rethrown, so the caller carries on. The name map is used
			// only to name the MSP group in this message.
			LOGGER.log(Level.SEVERE, "Replicating the user group shares of " + allResourceGroupNames.get(oldGroupId) + " failed", e);
		}
	}
}
