package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.UserDefinedFields;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.server.util.ServerUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.asset.util.WorkStationDiscoverUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

// Helpers that read and update Active Directory domain settings, count and delete
// disabled users, mark imported users by their source, discover Windows domains,
// and resolve import details for groups and OUs.
public class ActiveDirectoryUtil {

	private static Logger log = Logger.getLogger(ActiveDirectoryUtil.class.getName());
	
	/**
	 * Counts Ptrx_UserStatus rows matched on UPDATEDUSER -1 and STATUS DISABLED. Returns 0 when no
	 * row matches.
	 */
	public static int getDisabledUsersCount() throws Exception {
		int count = 0;
		Criteria disabledUserCr = new Criteria(new Column("Ptrx_UserStatus", "UPDATEDUSER"), -1, 0);
		disabledUserCr = disabledUserCr.and(new Column("Ptrx_UserStatus", "STATUS"), "DISABLED", 0);
		DataObject disabledUserListDob = PersistenceHandler.getObjects("Ptrx_UserStatus", disabledUserCr);
		if (disabledUserListDob.containsTable("Ptrx_UserStatus")) {
			Iterator ir = disabledUserListDob.getRows("Ptrx_UserStatus");
			while (ir.hasNext()) {
				count++;
				ir.next();
			}
		} else {
			return 0;
		}
		return count;
	}
	
	public static String deleteDisabledUser(String[] disabledUsers, String ipAddress, String loginUser) throws Exception {
		String response = PersistenceHandler.deleteUser(disabledUsers, ipAddress, loginUser);
		return response;
	}

	/**
	 * Resolves AD_ID from the DEFAULTDOMAIN name, then stores groupId on the first matching
	 * Ptrx_ActiveDirectoryInfo row. Exceptions are logged at INFO and never reach the caller,
	 * despite the throws clause.
	 */
	public static void setMemberServerGroupId(String domainName, Long groupId) throws Exception {
		try {
			Long domainId = null;
			Criteria domainIdCrit = new Criteria(new Column("ActiveDirectoryInfo", "DEFAULTDOMAIN"), domainName, 0);
			DataObject domainIdDob = PersistenceHandler.getObjects("ActiveDirectoryInfo", domainIdCrit);
			if(domainIdDob.containsTable("ActiveDirectoryInfo")){
				domainId = (Long) domainIdDob.getFirstValue("ActiveDirectoryInfo","AD_ID");
			}
			Criteria memSerGroupCrit = new Criteria(new Column("Ptrx_ActiveDirectoryInfo", "AD_ID"), domainId, 0);
			DataObject memSerGroupDob = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryInfo", memSerGroupCrit);
			if (memSerGroupDob.containsTable("Ptrx_ActiveDirectoryInfo")) {
				Row rw = memSerGroupDob.getFirstRow("Ptrx_ActiveDirectoryInfo");
				rw.set("MEMBERSERVERGROUPID", groupId);
				memSerGroupDob.updateRow(rw);
			}
			PersistenceHandler.persistence.update(memSerGroupDob);
		} catch (Exception ex) {
			log.log(java.util.logging.Level.INFO, "Exception occured while updating member server group to ActiveDIretoryInfo: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Returns the stored MEMBERSERVERGROUPID for the domain. It returns 0 when the domain or its
	 * row is not found, or when the lookup throws.
	 */
	public static Long isMemSerResourceGroupExists(String domainName) throws Exception {
		Long groupId = new Long(0);
		try {
			Long domainId = null;
			Criteria domainIdCrit = new Criteria(new Column("ActiveDirectoryInfo", "DEFAULTDOMAIN"), domainName, 0);
			DataObject domainIdDob = PersistenceHandler.getObjects("ActiveDirectoryInfo", domainIdCrit);
			if(domainIdDob.containsTable("ActiveDirectoryInfo")){
				domainId = (Long) domainIdDob.getFirstValue("ActiveDirectoryInfo","AD_ID");
			}
			Criteria memSerGroupCrit = new Criteria(new Column("Ptrx_ActiveDirectoryInfo", "AD_ID"), domainId, 0);
			DataObject memSerGroupDob = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryInfo", memSerGroupCrit);
			if (memSerGroupDob.containsTable("Ptrx_ActiveDirectoryInfo")) {
				groupId = (Long) memSerGroupDob.getFirstValue("Ptrx_ActiveDirectoryInfo", "MEMBERSERVERGROUPID");
			}
		} catch (Exception ex) {
			log.log(java.util.logging.Level.INFO, "Exception occured while checking member server group: " + ex.getMessage(), ex);
		}
		return groupId;
	}

	/**
	 * Same lookup as setMemberServerGroupId, but writes DOMAINCONTROLLERRESOURCEID. Failures are
	 * only logged.
	 */
	public static void setDomainControllerResId(String domainName, Long resId) {
		try {
			Long domainId = null;
			Criteria domainIdCrit = new Criteria(new Column("ActiveDirectoryInfo", "DEFAULTDOMAIN"), domainName, 0);
			DataObject domainIdDob = PersistenceHandler.getObjects("ActiveDirectoryInfo", domainIdCrit);
			if(domainIdDob.containsTable("ActiveDirectoryInfo")){
				domainId = (Long) domainIdDob.getFirstValue("ActiveDirectoryInfo","AD_ID");
			}
			Criteria domContResCrit = new Criteria(new Column("Ptrx_ActiveDirectoryInfo", "AD_ID"), domainId, 0);
			DataObject domContResDob = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryInfo", domContResCrit);
			if (domContResDob.containsTable("Ptrx_ActiveDirectoryInfo")) {
				Row rw = domContResDob.getFirstRow("Ptrx_ActiveDirectoryInfo");
				rw.set("DOMAINCONTROLLERRESOURCEID", resId);
				domContResDob.updateRow(rw);
			}
			PersistenceHandler.persistence.update(domContResDob);
		} catch (Exception ex) {
			log.log(java.util.logging.Level.INFO, "Exception occured while updating domain controller resource to ActiveDIretoryInfo: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Returns 0 when no domain controller resource is recorded for the domain or the lookup fails.
	 */
	public static Long isDomainControllerResourceExists(String domainName) throws Exception {
		Long resId = new Long(0);
		try {
			Long domainId = null;
			Criteria domainIdCrit = new Criteria(new Column("ActiveDirectoryInfo", "DEFAULTDOMAIN"), domainName, 0);
			DataObject domainIdDob = PersistenceHandler.getObjects("ActiveDirectoryInfo", domainIdCrit);
			if(domainIdDob.containsTable("ActiveDirectoryInfo")){
				domainId = (Long) domainIdDob.getFirstValue("ActiveDirectoryInfo","AD_ID");
			}
			Criteria domContResCrit = new Criteria(new Column("Ptrx_ActiveDirectoryInfo", "AD_ID"), domainId, 0);
			DataObject domContResDob = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryInfo", domContResCrit);
			if (domContResDob.containsTable("Ptrx_ActiveDirectoryInfo")) {
				resId = (Long) domContResDob.getFirstValue("Ptrx_ActiveDirectoryInfo", "DOMAINCONTROLLERRESOURCEID");
			}
		} catch (Exception ex) {
			log.log(java.util.logging.Level.INFO, "Exception occured while checking domain controller resource: " + ex.getMessage(), ex);
		}
		return resId;
	}
	
	/**
	 * Recomputes ISIMPORTEDUSER for every Ptrx_UserDetails row from AD domain name prefixes and
	 * the Azure AD and LDAP user tables.
	 */
	public static void setImportedUserCategory() throws Exception {
		ArrayList userListAD = new ArrayList();
		ArrayList userListAzureAD = new ArrayList();
		ArrayList userListLDAP = new ArrayList();
		DataObject domainsInADDob = PersistenceHandler.getObjects("ActiveDirectoryInfo", null);
		if (domainsInADDob.containsTable("ActiveDirectoryInfo")) {
			Iterator ir = domainsInADDob.getRows("ActiveDirectoryInfo");
			while (ir.hasNext()) {
				Row domainNameRow = (Row) ir.next();
				String domainName = (String) domainNameRow.get("DEFAULTDOMAIN");
				DataObject getUserDob = PersistenceHandler.getObjects("AaaUser", null);
				if (getUserDob.containsTable("AaaUser")) {
					Iterator userIr = getUserDob.getRows("AaaUser");
					while (userIr.hasNext()) {
						Row userRow = (Row) userIr.next();
						String firstName = (String) userRow.get("FIRST_NAME");
						// FIRST_NAME is matched on the substring "DOMAIN\", so a user is tagged as
						// AD if that text appears anywhere in the name. AaaUser is reloaded once
						// per domain row.
						if (firstName.contains(domainName + "\\")) {
							userListAD.add(userRow.get("USER_ID"));
						}
					}
				}
			}
		}
		DataObject userInAzureADDob = PersistenceHandler.getObjects("Ptrx_AzureADUsers", null);
		if (userInAzureADDob.containsTable("Ptrx_AzureADUsers")) {
			Iterator azureDAUsersIr = userInAzureADDob.getRows("Ptrx_AzureADUsers");
			while (azureDAUsersIr.hasNext()) {
				Row azureADUsersRow = (Row) azureDAUsersIr.next();
				userListAzureAD.add(azureADUsersRow.get("USERID"));
			}
		}
		DataObject userInLDAPDob = PersistenceHandler.getObjects("Ptrx_LDAPUsers", null);
		if (userInLDAPDob.containsTable("Ptrx_LDAPUsers")) {
			Iterator ldapUsersIr = userInLDAPDob.getRows("Ptrx_LDAPUsers");
			while (ldapUsersIr.hasNext()) {
				Row ldapUsersRow = (Row) ldapUsersIr.next();
				userListLDAP.add(ldapUsersRow.get("USERID"));
			}
		}
		DataObject userInPMPDob = PersistenceHandler.getObjects("Ptrx_UserDetails", null);
		if (userInPMPDob.containsTable("Ptrx_UserDetails")) {
			Iterator pmpUsersIr = userInPMPDob.getRows("Ptrx_UserDetails");
			while (pmpUsersIr.hasNext()) {
				Row pmpUsersRow = (Row) pmpUsersIr.next();
				// The order of checks sets the priority when a user is in more than one list: AD
				// (1) wins over Azure AD (2), which wins over LDAP (3). Users in none get 0, so
				// every row is rewritten on each run.
				if (userListAD.contains(pmpUsersRow.get("USERID"))) {
					pmpUsersRow.set("ISIMPORTEDUSER", new Long(1));
				} else if (userListAzureAD.contains(pmpUsersRow.get("USERID"))) {
					pmpUsersRow.set("ISIMPORTEDUSER", new Long(2));
				} else if (userListLDAP.contains(pmpUsersRow.get("USERID"))) {
					pmpUsersRow.set("ISIMPORTEDUSER", new Long(3));
				} else {
					pmpUsersRow.set("ISIMPORTEDUSER", new Long(0));
				}
				userInPMPDob.updateRow(pmpUsersRow);
			}
			// All category changes are written in a single update, and only when Ptrx_UserDetails
			// has rows.
			PersistenceHandler.update(userInPMPDob);
		}
	}

	public static void discoverDomainsForWindowsInstallation() {
		// Runs only on Windows and only on the head server. On other nodes it does nothing.
		if (ClientUtil.isWindows && ServerUtil.performThisOnlyOnHeadServer()) {
			try {
				Criteria cri8 = new Criteria(new Column("DiscoveredDomains", "DID"),"-1",1);
				// This delete runs before getDomains, so the selected rows are removed even when
				// discovery later returns null or throws.
				PersistenceHandler.delete(cri8);
				log.log(Level.INFO, "Starting Domain discovery..");
				WorkStationDiscoverUtil util = WorkStationDiscoverUtil.getInstance();
				String[] domains = util.getDomains();
				if (domains != null) {
					DataObject data = PersistenceHandler.getObjects("DiscoveredDomains", (Criteria) null);
					// The HashSet drops exact duplicate names. Uppercasing happens afterwards, so
					// names that differ only in case each reach the existence check.
					Set<String> hs = new HashSet<String>(Arrays.asList(domains));
					for (String dName : hs) {
						if (dName != null) {
							dName = dName.toUpperCase();
							// The existence check reads stored rows only. New rows are collected
							// in data and written together by the single update below.
							Criteria crit = UserDefinedFields.createCriteria("DiscoveredDomains", "NAME", dName);
							DataObject dataObj = PersistenceHandler.getObjects("DiscoveredDomains", crit);
							if (!dataObj.containsTable("DiscoveredDomains")) {
								Row row = new Row("DiscoveredDomains");
								row.set("NAME", dName);
								row.set("PATH", dName);
								row.set("TYPE", new Integer(1));
								data.addRow(row);
							}
						}
					}
					PersistenceHandler.persistence.update(data);
				}
			} catch (Exception ex) {
				log.log(Level.INFO, ex.getMessage(), ex);
			}
		}
	}

	/**
	 * importType is unboxed, so it must be non-null. The matching thread-local entry for the
	 * current org must already be set. When importType is true the node array is read directly.
	 * Otherwise it is taken from the NodeDetails map.
	 */
	public static String getOuIdForGivenGrpName(String groupName, Boolean importType) {
		String ouId = "";
		JSONArray parentGrpNames = null;
		String orgId = MSPUtil.getOrgIdFromThreadLocal();
		if(importType){
			parentGrpNames = (JSONArray)PMPThreadLocal.getCustomObjectElement("AD_Import_Resource_OrgId_NodeName_"+orgId);
			// No break: if several entries share the node name, the last one's orgId is returned.
			// Returns "" when none match.
			for(int i=0 ; i< parentGrpNames.length() ; i++) {
				JSONObject jsonObject = parentGrpNames.getJSONObject(i);
				String userGrp = jsonObject.getString("nodeName");
				if(userGrp.equals(groupName)) {
					ouId = jsonObject.getString("orgId");
				}
			}
		} else {
			HashMap<String, Object> getAdImportGrpDetails = (HashMap<String, Object>)PMPThreadLocal.getCustomObjectElement("NodeDetails_"+orgId);
			parentGrpNames = (JSONArray)getAdImportGrpDetails.get("AD_Import_OrgId_NodeName_"+orgId);
			for(int i=0 ; i< parentGrpNames.length() ; i++) {
				JSONObject jsonObject = parentGrpNames.getJSONObject(i);
				String userGrp = jsonObject.getString("nodeName");
				if(userGrp.equals(groupName)) {
					ouId = jsonObject.getString("orgId");
				}
			}
		}
		return ouId;
	}
	
	
	/**
	 * With importType true this returns the password rule name (getRuleName) from ImportResource.
	 * Otherwise it returns getRoleId, getLangId and getTFAStatus from ImportUsers. The
	 * thread-local data for the current org must be populated first, and each entry must carry
	 * every key read, because getString throws on a missing key.
	 */
	public static HashMap<String, String> getUserImportDetails(String userGroupName, boolean importType) throws Exception {
		HashMap<String,String> importDetailsMap = new HashMap<String,String>();
		JSONArray parentGrpNames = null;
		String orgId = MSPUtil.getOrgIdFromThreadLocal();
		String type = null;
		if(importType) {
			HashMap<String, Object> getAdImportGrpDetails = (HashMap<String, Object>)PMPThreadLocal.getCustomObjectElement("ImportResource_"+orgId);
			parentGrpNames = (JSONArray)getAdImportGrpDetails.get("Resources_Password_policy_"+orgId);
			for(int i=0 ; i< parentGrpNames.length() ; i++) {
				JSONObject jsonObject = parentGrpNames.getJSONObject(i);
				String userImportType = jsonObject.getString("user");
				// "ou" and "singleOrMultipleUser" entries are both handled as OU. Any other value
				// counts as a group.
				if("ou".equals(userImportType) || "singleOrMultipleUser".equals(userImportType)){
					// type keeps the value from the last entry processed. That value decides
					// whether the parent lookup below searches sub-groups or sub-OUs.
					type = "ou";
					String groupName = jsonObject.getString("groupName");
					if(groupName.equals(userGroupName)) {
						String passwdRuleName = jsonObject.getString("passwdRuleName");
						importDetailsMap.put("getRuleName", passwdRuleName);
					}
				} else {
					type = "group";
					String groupName = jsonObject.getString("groupName");
					if(groupName.equals(userGroupName)) {
						String passwdRuleName = jsonObject.getString("passwdRuleName");
						importDetailsMap.put("getRuleName", passwdRuleName);
					}
				}
			}
			// An empty result means no entry names this group directly. The settings are then
			// inherited from a parent group or OU.
			if(importDetailsMap.size() == 0){
				importDetailsMap = getParentGroupName(userGroupName, importType, type);
			}
		} else {
			HashMap<String, Object> getAdImportGrpDetails = (HashMap<String, Object>)PMPThreadLocal.getCustomObjectElement("ImportUsers_"+orgId);
			parentGrpNames = (JSONArray)getAdImportGrpDetails.get("AD_Import_User_Role_Lang_"+orgId);
			for(int i=0 ; i< parentGrpNames.length() ; i++) {
				JSONObject jsonObject = parentGrpNames.getJSONObject(i);
				String userImportType = jsonObject.getString("user");
				if("ou".equals(userImportType) || "singleOrMultipleUser".equals(userImportType)){
					type = "ou";
					String groupName = jsonObject.getString("groupName");
					if(groupName.equals(userGroupName)) {
						String roleId = jsonObject.getString("roleId");
						String langId = jsonObject.getString("langId");
						String tfaStatus = jsonObject.getString("TFAStatus");
						importDetailsMap.put("getRoleId", roleId);
						importDetailsMap.put("getLangId", langId);
						importDetailsMap.put("getTFAStatus", tfaStatus);
					}
				} else {
					type = "group";
					String groupName = jsonObject.getString("groupName");
					if(groupName.equals(userGroupName)) {
						String roleId = jsonObject.getString("roleId");
						String langId = jsonObject.getString("langId");
						String tfaStatus = jsonObject.getString("TFAStatus");
						importDetailsMap.put("getRoleId", roleId);
						importDetailsMap.put("getLangId", langId);
						importDetailsMap.put("getTFAStatus", tfaStatus);
					}
				}
			}
			if(importDetailsMap.size() == 0){
				importDetailsMap = getParentGroupName(userGroupName, importType, type);
			}
		}
		return importDetailsMap;
	}
	
	/**
	 * Finds parent entries whose child list contains userGroupName, then copies the settings of
	 * the import entry whose groupName equals that parent. Returns an empty map when nothing
	 * matches.
	 */
	private static HashMap<String,String> getParentGroupName(String userGroupName, boolean importType, String type) {
		HashMap<String,String> importDetailsMap = new HashMap<String,String>();
		String orgId = MSPUtil.getOrgIdFromThreadLocal();
		if(importType) {
			HashMap<String, Object> getAdImportGrpDetails = (HashMap<String, Object>)PMPThreadLocal.getCustomObjectElement("ImportResource_"+orgId);
			if("group".equals(type)){
				JSONArray parentSubGroupArray = (JSONArray)PMPThreadLocal.getCustomObjectElement("AD_Import_Parent_SubGroup_Name_"+orgId);
				JSONArray parentGroupArray = (JSONArray)getAdImportGrpDetails.get("Resources_Password_policy_"+orgId);
				for(int i=0 ; i< parentSubGroupArray.length() ; i++) {
					JSONObject groupObject = parentSubGroupArray.getJSONObject(i);
					String parentName = groupObject.getString("parentName");
					// Sub-group entries list children under "childNames", while sub-OU entries use
					// "childList".
					JSONArray childNamesArray = groupObject.getJSONArray("childNames");
					for(int k=0 ; k< parentGroupArray.length() ; k++) {
						JSONObject parentObject = parentGroupArray.getJSONObject(k);
						String orgParent = parentObject.getString("groupName");
						for(int j=0 ; j< childNamesArray.length() ; j++) {
							String childName = childNamesArray.getString(j);
							if(childName.equals(userGroupName) && parentName.equals(orgParent)) {
								String passwdRuleName = parentObject.getString("passwdRuleName");
								importDetailsMap.put("getRuleName", passwdRuleName);
								// break leaves only the child loop. Later parent or import entries
								// that also match overwrite the values put here.
								break;
							}
						}
					}
				}
			} else{
				JSONArray parentSubOUArray = (JSONArray)PMPThreadLocal.getCustomObjectElement("AD_Import_Parent_SubOU_Name_"+orgId);
				JSONArray parentOUArray = (JSONArray)getAdImportGrpDetails.get("Resources_Password_policy_"+orgId);
				for(int i=0 ; i< parentSubOUArray.length() ; i++) {
					JSONObject orgObject = parentSubOUArray.getJSONObject(i);
					String parentName = orgObject.getString("parentName");
					for(int k=0 ; k< parentOUArray.length() ; k++) {
						JSONObject parentObject = parentOUArray.getJSONObject(k);
						String orgParent = parentObject.getString("groupName");
						JSONArray childNamesArray = orgObject.getJSONArray("childList");
						for(int j=0 ; j< childNamesArray.length() ; j++) {
							String childName = childNamesArray.getString(j);
							if(childName.equals(userGroupName) && parentName.equals(orgParent)) {
								String passwdRuleName = parentObject.getString("passwdRuleName");
								importDetailsMap.put("getRuleName", passwdRuleName);
								break;
							}
						}
					}
				}
			}
		} else {
			HashMap<String, Object> getAdImportGrpDetails = (HashMap<String, Object>)PMPThreadLocal.getCustomObjectElement("ImportUsers_"+orgId);
			if("group".equals(type)){
				JSONArray parentSubGroupArray = (JSONArray)PMPThreadLocal.getCustomObjectElement("AD_Import_Parent_SubGroup_Name_"+orgId);
				JSONArray parentGroupArray = (JSONArray)getAdImportGrpDetails.get("AD_Import_User_Role_Lang_"+orgId);
				for(int i=0 ; i< parentSubGroupArray.length() ; i++) {
					JSONObject groupObject = parentSubGroupArray.getJSONObject(i);
					String parentName = groupObject.getString("parentName");
					for(int k=0 ; k< parentGroupArray.length() ; k++) {
						JSONObject parentObject = parentGroupArray.getJSONObject(k);
						String orgParent = parentObject.getString("groupName");
						String langId = parentObject.getString("langId");
						String roleId = parentObject.getString("roleId");
						String tfaStatus = parentObject.getString("TFAStatus");
						JSONArray childNamesArray = groupObject.getJSONArray("childNames");
						for(int j=0 ; j< childNamesArray.length() ; j++) {
							String childName = childNamesArray.getString(j);
							if(childName.equals(userGroupName) && parentName.equals(orgParent)) {
								importDetailsMap.put("getRoleId", roleId);
								importDetailsMap.put("getLangId", langId);
								importDetailsMap.put("getTFAStatus", tfaStatus);
								break;
							}
						}
					}
				}
			} else{
				// In this branch the sub-OU array comes from the ImportUsers map. The other
				// branches read their sub-group or sub-OU array straight from the thread-local.
				JSONArray parentSubOUArray = (JSONArray)getAdImportGrpDetails.get("AD_Import_Parent_SubOU_Name_"+orgId);
				JSONArray parentOUArray = (JSONArray)getAdImportGrpDetails.get("AD_Import_User_Role_Lang_"+orgId);
				for(int i=0 ; i< parentSubOUArray.length() ; i++) {
					JSONObject oUObject = parentSubOUArray.getJSONObject(i);
					String parentName = oUObject.getString("parentName");
					for(int k=0 ; k< parentOUArray.length() ; k++) {
						JSONObject parentObject = parentOUArray.getJSONObject(k);
						String langId = parentObject.getString("langId");
						String roleId = parentObject.getString("roleId");
						String tfaStatus = parentObject.getString("TFAStatus");
						String orgParent = parentObject.getString("groupName");
						JSONArray childNamesArray = oUObject.getJSONArray("childList");
						for(int j=0 ; j< childNamesArray.length() ; j++) {
							String childName = childNamesArray.getString(j);
							if(childName.equals(userGroupName) && parentName.equals(orgParent)) {
								importDetailsMap.put("getRoleId", roleId);
								importDetailsMap.put("getLangId", langId);
								importDetailsMap.put("getTFAStatus", tfaStatus);
								break;
							}
						}
					}
				}
			}
		}
		return importDetailsMap;
	}

}
