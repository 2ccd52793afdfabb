package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.NestedGroupUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.mobileapi.PMPAPIPasswordUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;

@SuppressWarnings("unchecked")
public class PMPAPIUtils {

	private static Criteria getSearchCriteria(String searchType,String searchColumn,String searchValue,String derivedTableName) throws Exception {
		Criteria searchCriteria = null;
		if(searchType != null && searchColumn != null && "ACCOUNT".equals(searchType) && !"ALL".equals(searchColumn)){
			searchCriteria = PMPAPIPasswordUtil.getSearchCriteria(derivedTableName,searchType,searchColumn,searchValue);
		} else if(searchColumn != null && "ALL".equals(searchColumn)){
			searchCriteria = PMPUtils.getSearchCriteriaTemp(derivedTableName,searchValue); 
		}
		return searchCriteria;
	}
	/**
	 * Takes the value of the first "O=" attribute in a subject string, up to the next comma or the
	 * end. For example "CN=host1,O=Org1,C=IN" gives "Org1", and "CN=host1,O=Org1" also gives
	 * "Org1". A subject with no "O=" makes indexOf return -1, so the substring call throws.
	 */
	public static String getOrgnName(String subject) throws Exception{
		String orgn="__PMP__MSP__ORGN__";
		int index = subject.indexOf("O=");
		subject=subject.substring(index);
		index=subject.indexOf(",");
		if(index<0){
			orgn=subject.substring(2);
		}
		else{
			orgn=subject.substring(2,index);
		}
		return orgn;
	}
	
	/**
	 * Any failure while gathering the details is swallowed, and the caller gets null instead of a
	 * map.
	 */
	public static HashMap getResourceAutoLogonDetails( Long osId, Long resourceId, Long accountId, Long userId, Long passwordId) throws Exception{
		try {
			HashMap hashOutput = null;
			hashOutput = new LinkedHashMap();
			ArrayList autoLogonList =  getAutoLogonHelper(osId, resourceId, userId);
			String dnsName =  ResourceUtils.getDNSName(resourceId);
			String syncType = PersistenceHandler.getSyncType(resourceId);
			boolean  isOwner = PasswordUtils.isPasswordOwner(passwordId, userId);
			String fullName = PMPUtils.getUserAuditName(userId);
			int status = 0;
			String autoLogonStatus = null;
			// Mobile open-connection access must be enabled both globally and for this user; the
			// per-user option is checked only when the global setting is on.
			Boolean isMobileOpenConnAllowed = PMPUtils.isSettingEnabled("MOBILEOPENCONNECTIONACCESS");
			if(isMobileOpenConnAllowed) {		
				isMobileOpenConnAllowed = PMPUtils.isUserOptionEnabled(userId,"MOBILEOPENCONNECTIONACCESS");
			}
			if(isMobileOpenConnAllowed) {	
				// Only the password owner may get auto-logon details; other users get the
				// unauthorized-retrieval message.
				if(!isOwner){	
					status = 5;
					autoLogonStatus = I18NUserUtil.getMsg("jsp.resources.autologon.ConnectAutoLogon.User_attempted_to_retrieve_unauthorized",fullName);
				}else {

					if(dnsName == null || dnsName.isEmpty()){
						status = 8;
						autoLogonStatus = I18NUserUtil.getMsg("java.RemotePasswordSync.LandingServer_looping_error_msg");
					} else  if (ResourceUtils.isSSHTelnetEnabledResTypes(syncType) && LandingServerUtils.isResourceAssociatedForLandingServer( resourceId)){
						if( Roles.FeatureRole.get("LandingServer").isEditionSupported()) {
							Long landingServerId=LandingServerUtils.getAssociatedLandingServerId(resourceId);
							JSONArray jsonArr = LandingServerUtils.getLandingServerSequence(resourceId, accountId, landingServerId, null, null);
							// A null sequence means no usable landing-server route could be built
							// for this account.
							if( jsonArr == null) {
								autoLogonStatus = I18NUserUtil.getMsg("java.RemotePasswordSync.LandingServer_looping_error_msg");
							}
						}
					}
				}
			}else {
				autoLogonStatus = I18NUserUtil.getMsg("java.PMPAPIConstants.User_not_allowed_mobile_openconnection_access");
			}
			// A null status means no check produced a blocking message.
			if( autoLogonStatus == null ) {
				autoLogonStatus = "ALLOWED";
			}

			hashOutput.put("AUTOLOGONHELPERLIST", autoLogonList);
			hashOutput.put("AUTOLOGONHELPERSTATUS", autoLogonStatus);	
			return hashOutput;

		} catch (Exception e) {
			return null;
		} 

	}
	public static ArrayList getAutoLogonHelper(Long osId, Long resourceId)throws Exception{
		return getAutoLogonHelper(osId, resourceId, null, null);

	}
	public static ArrayList getAutoLogonHelper(Long osId, Long resourceId, Long userId)throws Exception{
		return getAutoLogonHelper(osId, resourceId, userId, null);

	}
	/**
	 * Returns names of approved helpers for the OS type. The list holds only the whitelisted names
	 * below. A null or empty helperList means there is no name filter.
	 */
	public static ArrayList getAutoLogonHelper(Long osId, Long resourceId, Long userId,ArrayList helperList) throws Exception {
		Table baseTable = new Table("Ptrx_AutoLogonHelper");
		SelectQuery query = new SelectQueryImpl(baseTable);
		String[] confJoinCol1 = { "HELPERID" };
		String[] confJoinCol2 = { "HELPERID" };
		Column confColumn = new Column("Ptrx_AutoLogonHelper", "*");
		query.addSelectColumn(confColumn);
		query.addSelectColumn(new Column("Ptrx_ResTypeAutoLogon", "*"));
		Join resourceConfJoin = new Join("Ptrx_AutoLogonHelper", "Ptrx_ResTypeAutoLogon", confJoinCol1, confJoinCol2, 2);
		query.addJoin(resourceConfJoin);
		Column col = new Column("Ptrx_ResTypeAutoLogon", "OSID");
		Criteria crit = new Criteria(col, osId, 0);
		crit = crit.and(new Criteria(new Column("Ptrx_AutoLogonHelper", "ISAPPROVED"), true, 0));//helper should be approved
		if (helperList != null && !helperList.isEmpty()) {
			crit = crit.and(new Criteria(new Column("Ptrx_AutoLogonHelper", "HELPERNAME"), helperList.toArray(), 8)); //return only the requested helpers
		}

		query.setCriteria(crit);
		DataObject groupDO = PersistenceHandler.persistence.get(query);
		Iterator it = groupDO.getRows("Ptrx_AutoLogonHelper");
		ArrayList al = new ArrayList();
		while (it.hasNext()) {
			Row rw = (Row) it.next();
			String id = (String) rw.get("HELPERNAME");
			if ("Windows Remote Desktop".equals(id) || ("Telnet").equals(id) || "SSH".equals(id) || "RDP Console Session".equals(id)  ||  "VNC".equals(id)  ||  "SQL".equals(id)  || "Legacy SSH".equals(id) ||  "HTTPS Gateway".equals(id)) {
				// SQL is offered only when the current edition supports SQL auto-logon.
				if( id.equals("SQL")){
					//check if the feature is supported in this edition
					boolean isFeatureEnabled = Roles.FeatureRole.get("AutoLogon_SQL").isEditionSupported();
					if(isFeatureEnabled)
						al.add(id);
				}else if("HTTPS Gateway".equals(id)){
					
					// HTTPS Gateway needs both a gateway configured for this user and resource and
					// a running gateway server.
					if(isHttpsGatewayConfiguredForUser(resourceId, userId, false) && AMPConnector.ampAccess.isHttpsGatewayServerRunning()){
						al.add(id);
					}
				} else {
					al.add(id);
				}

			}
		}
		return al;
	}
	
	/**
	 * Returns false if any argument is null. Returns true for the default group, or when no group
	 * has this name. Otherwise the user must own the group or hold manage rights on it.
	 */
	public static boolean isManagePermissionAvailableForResourceGroup(String resourceName,String resourceGroupName,Long userId)throws Exception{
		if(resourceName != null && resourceGroupName != null && userId != null){
			Criteria crit1 = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPNAME"), resourceGroupName, 0);
			if(!resourceGroupName.equalsIgnoreCase(I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Default_Group"))){
				ArrayList grpIds= NestedGroupUtils.getManageGroupIds(userId);
				DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceGroup", crit1);
				if(dataObj.containsTable("Ptrx_ResourceGroup")){
					Row groupRow=dataObj.getFirstRow("Ptrx_ResourceGroup");
					Long groupOwnerId=(Long) groupRow.get("USERID");
					Long groupId=(Long) groupRow.get("GROUPID");
					if( !(userId.equals(groupOwnerId)) && !(grpIds.contains(groupId))){
						return false;
					}
				}
			}
			return true;
		}
		return false;
	} 
	
	/**
	 * Returns null if an argument is null or nothing was added. Otherwise returns SUCCESS,
	 * UNAUTHORIZED or GROUP_ALREADY_EXISTS.
	 */
	public static String addResourceToStaticResourceGroup(String resourceName,Long userId, String resourceGroupName,String userName,String ipAddr,Long loggedInUserId) throws Exception {
		String retStr = null;
		if(resourceName != null && resourceGroupName != null && userId != null){
			Long resourceId = PersistenceHandler.getResourceId(resourceName,null);
			Criteria crit = new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), userId, 0);
			Criteria crit1 = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPNAME"), resourceGroupName, 2);
			crit = crit.and(crit1);
			// The default group skips every ownership and role check.
			if(!(resourceGroupName == null || resourceGroupName.equalsIgnoreCase(I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Default_Group")))){
				ArrayList grpIds= NestedGroupUtils.getManageGroupIds(userId);
				DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceGroup", crit1);
				if(dataObj.containsTable("Ptrx_ResourceGroup")){
					// For an existing group, the logged-in user's manage rights are checked first,
					// then the target user's.
					if(loggedInUserId != null && !isManagePermissionAvailableForResourceGroup(resourceName,resourceGroupName,loggedInUserId)){
						retStr = "UNAUTHORIZED";
						return retStr;
					}
					Row groupRow=dataObj.getFirstRow("Ptrx_ResourceGroup");
					Long groupOwnerId=(Long) groupRow.get("USERID");
					Long groupId=(Long) groupRow.get("GROUPID");
					if( !(userId.equals(groupOwnerId)) && !(grpIds.contains(groupId))){
						// The name belongs to a group this user neither owns nor manages.
						retStr = "GROUP_ALREADY_EXISTS";
						return retStr;
					}
				}else{
					// Creating a new group needs the ResourceGroup_Add role for the target user,
					// and also for a different logged-in user.
					if (!(PMPUserUtil.isUserWithFeatureRole(userId,Roles.FeatureRole.get("ResourceGroup_Add").roleName))) {
						retStr = "UNAUTHORIZED";
						return retStr;
					}
					if(loggedInUserId != null && loggedInUserId != userId && !PMPUserUtil.isUserWithFeatureRole(loggedInUserId,Roles.FeatureRole.get("ResourceGroup_Add").roleName)) {
						retStr = "UNAUTHORIZED";
						return retStr;
					}
				}
			}
			// Looks the group up by name only, so an existing group is reused and not duplicated.
			DataObject dataObj = addResourceGroup(crit1,resourceGroupName,userId,userName,ipAddr);
			if(dataObj.containsTable("Ptrx_ResourceGroup")){
				Long groupId = (Long)dataObj.getFirstValue("Ptrx_ResourceGroup","GROUPID");
				crit = new Criteria(new Column("Ptrx_ResourceGroupMembers", "GROUPID"), groupId, 0);
				dataObj = PersistenceHandler.getObjects("Ptrx_ResourceGroupMembers", crit);
				// A criteria group that has no members yet gets no static member, and the result
				// stays null.
				if(dataObj.containsTable("Ptrx_ResourceGroupMembers")||!PersistenceHandler.isCriteriaGroup(groupId)) {
					Row row = new Row("Ptrx_ResourceGroupMembers");
					row.set("GROUPID", groupId);
					row.set("RESOURCEID", resourceId);
					row.set("USERID", userId);
					// Skips the insert when this membership row already exists.
					if (dataObj.getRow("Ptrx_ResourceGroupMembers", row) == null) {
						dataObj.addRow(row);
					}
					PersistenceHandler.update(dataObj);
					retStr = "SUCCESS";
				}
			}
		}
		return retStr;
	}
	
	/**
	 * Creates the group only if none matches crit. The new group gets the default password rule
	 * and zero parent counters, and the creation is audited. An existing match is returned
	 * unchanged.
	 */
	public static DataObject addResourceGroup(Criteria crit,String groupName,Long userId,String userName,String ipAddr) throws Exception{
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceGroup", crit);
		if(groupName != null && userId!= null){
			if(!dataObj.containsTable("Ptrx_ResourceGroup")) {
				dataObj = PersistenceHandler.getNewDO();
				Long ruleID = PersistenceHandler.getDefaultPasswordRuleId();
				Row resGrpRow = new Row("Ptrx_ResourceGroup");
				resGrpRow.set("GROUPNAME",groupName);
				resGrpRow.set("GROUPDESC","");
				resGrpRow.set("PASSWDRULEID",ruleID);
				resGrpRow.set("USERID",userId);
				resGrpRow.set("TIMESTAMP",new Timestamp(System.currentTimeMillis()));
				resGrpRow.set("NO_OF_PARENTS",new Long(0));
				resGrpRow.set("PARENT_ID",new Long(0));
				resGrpRow.set("NO_OF_GLOBAL_PARENTS",new Long(0));
				resGrpRow.set("GLOBAL_PARENT_ID",new Long(0));
				dataObj.addRow(resGrpRow);
				PersistenceHandler.update(dataObj);
				PersistenceHandler.resourceAudit(groupName+I18NUserUtil.getMsg("java.AddGroupByCriteria._Group_Name"), I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddr, AuditConstants.resourceGroupAdded);
			}
		}
		return dataObj;
	}
	
	public static String editResource(Long resourceId,String resourceName,String resDesc,String dnsName,String location, String department, String resourceUrl, String ipAddress,boolean isOwner,HashMap<String,String> osDetails,String resPasswordPolicy,HashMap additionalResDetails,String userName) throws Exception{
		return editResource(resourceId, resourceName, resDesc, dnsName, location, department, resourceUrl, ipAddress, isOwner, osDetails, resPasswordPolicy, additionalResDetails, userName,null);
	}
}
