/*
 * Builds the JSON for the resource-group ownership-transfer dialog, for one group or a bulk
 * selection. Each public entry creates a TransferOwnershipManager, filters its group ids, picks
 * candidate new owners and passes both to a shared builder; a DataAccessException yields only
 * isRequestFailed true. Candidates start as users with resource capabilities, minus the performer
 * unless they are a super admin; in the single-group case a super admin instead drops the first
 * filtered group's owner. For group types above 1 the list is narrowed to users with the
 * CRITERIAADMIN option.
 */
package com.adventnet.passtrix.client.dataUtility;

import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.resourcegroup.TransferOwnershipManager;
import com.adventnet.passtrix.resourcegroup.entity.ResourceGroup;
import com.adventnet.passtrix.role.util.PMPUser;
import com.adventnet.persistence.DataAccessException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResourceGroupViewDataUtil {
	
	private static Logger log = Logger.getLogger(ResourceGroupViewDataUtil.class.getName());

	/**
	 * Wraps the single id in an array and marks the manager as non-bulk; the result carries isBulk
	 * false.
	 */
	public static JSONObject getTransferOwnershipViewData(Long groupId, Long performedBy) {
		Long[] groupIds = {groupId};
		TransferOwnershipManager transOwnerManagerObj;
		try {
			transOwnerManagerObj = new TransferOwnershipManager(performedBy, null, groupIds, false);
			// Filtering runs before the group type and group details are read by the builders
			// below.
			transOwnerManagerObj.filterGroupIds();
		} catch (DataAccessException e) {
			log.log(Level.INFO, e.getMessage(), e);
			return (new JSONObject()).put("isRequestFailed", true);
		}
		JSONObject result = getTransferOwnershipViewData(transOwnerManagerObj, getAdminsWhoCanTransfer(transOwnerManagerObj));
		result.put("isBulk", false);
		result.put("isRequestFailed", false);
		return result;
	}

	/**
	 * Bulk variant; unlike the single-group path, a super admin removes nobody from the candidate
	 * list.
	 */
	public static JSONObject get8ulkTransferOwnershipViewData(Long[] groupIds, Long performedBy) {
		TransferOwnershipManager transOwnerManagerObj;
		try {
			transOwnerManagerObj = new TransferOwnershipManager(performedBy, null, groupIds, true);
			transOwnerManagerObj.filterGroupIds();
		} catch (DataAccessException e) {
			log.log(Level.INFO, e.getMessage(), e);
			return (new JSONObject()).put("isRequestFailed", true);
		}
		JSONObject result = getTransferOwnershipViewData(transOwnerManagerObj, getAdminsWhoCanTransferBulk(transOwnerManagerObj));
		result.put("isBulk", true);
		result.put("isRequestFailed", false);
		return result;
	}

	private static JSONObject getTransferOwnershipViewData(TransferOwnershipManager transOwnerManagerObj, Map<Long, String[]> admins) {

		JSONObject viewDataJSON = new JSONObject();
		int groupType = transOwnerManagerObj.getGroupType();

		viewDataJSON.put("transferType", groupType);

		// group type 0 means no valid group to transfer
		if(groupType != 0) {
			// With no candidates only transferType and isNoAdminsAvailable are sent; groupDetails
			// and adminUsers are omitted.
			if(admins.size() <= 0) {
				viewDataJSON.put("isNoAdminsAvailable", true);
			} else {
				viewDataJSON.put("isNoAdminsAvailable", false);
				viewDataJSON.put("groupDetails", transOwnerManagerObj.getGroupDetailsForView());
				JSONArray adminUserList = new JSONArray();
				JSONObject adminUser = new JSONObject();
				// Index 1 of each value array is used as the display name, and a fresh object is
				// created after each append so entries are not shared.
				for(Long adminId : admins.keySet()) {
					adminUser.put("userId", adminId);
					adminUser.put("userName", admins.get(adminId)[1]);
					adminUserList.put(adminUser);
					adminUser = new JSONObject();
				}
				viewDataJSON.put("adminUsers", adminUserList);
			}
		}

		return viewDataJSON;
	}

	private static Map<Long, String[]> getAdminsWhoCanTransferBulk(TransferOwnershipManager transOwnerManagerObj) {
		int groupType = transOwnerManagerObj.getGroupType();
		Map<Long, String[]> admins = new HashMap<>();
		if(groupType != 0) {
			admins = PMPUser.getUsersWhoHaveResourceCapabilities(true);
			if(!transOwnerManagerObj.isPerformedBySuperAdmin()) {
				admins.remove(transOwnerManagerObj.getPerformedByUser());
			}
			// Defaults to the current key set, so if the option lookup fails every remaining
			// candidate is kept.
			Set<Long> dynamicApprovedUsers = admins.keySet();
			// group types above 1 need the criteria admin option
			if(transOwnerManagerObj.getGroupType() > 1) {
				try {
					dynamicApprovedUsers =  PMPUtils.getUserOptionEnabledUserId(admins.keySet(), "CRITERIAADMIN" );
				} catch (Exception e) {
					log.log(Level.INFO, e.getMessage(), e);
				}
			}
			// retainAll on the key set removes the matching map entries; e.g. candidates {5, 7, 9}
			// with CRITERIAADMIN enabled only for 7 leave {7}.
			admins.keySet().retainAll(dynamicApprovedUsers);
		}
		return admins;
	}

	private static Map<Long, String[]> getAdminsWhoCanTransfer(TransferOwnershipManager transOwnerManagerObj) {
		int groupType = transOwnerManagerObj.getGroupType();
		Map<Long, String[]> admins = new HashMap<>();
		if(groupType != 0) {
			admins = PMPUser.getUsersWhoHaveResourceCapabilities(true);
			if(transOwnerManagerObj.isPerformedBySuperAdmin()) {
				// Only the owner of the first filtered group is excluded; with no filtered groups
				// nobody is removed.
				ResourceGroup firstResGroup = transOwnerManagerObj.getFilteredGroups().getResourceGroups().stream().findFirst().orElse(null);
				if (firstResGroup != null) {
					admins.remove(firstResGroup.getOwnerId());
				}
			} else {
				admins.remove(transOwnerManagerObj.getPerformedByUser());
			}
			Set<Long> dynamicApprovedUsers = admins.keySet();
			// group types above 1 need the criteria admin option
			if(transOwnerManagerObj.getGroupType() > 1) {
				try {
					dynamicApprovedUsers =  PMPUtils.getUserOptionEnabledUserId(admins.keySet(), "CRITERIAADMIN" );
				} catch (Exception e) {
					log.log(Level.INFO, e.getMessage(), e);
				}
			}
			admins.keySet().retainAll(dynamicApprovedUsers);
		}
		return admins;
	}
	
	

}
