package com.adventnet.passtrix.utils;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPReplicator;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.resourcegroup.ResourceGroupConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Static helpers that turn Active Directory imports into resource groups, user groups and user
 * properties.
 */
public class ActiveDirectoryUtil {

	private static Logger log = Logger.getLogger(ActiveDirectoryUtil.class.getName());
	
	public static void updateADSyncDetails(String domainName, ADErrorDetails errDetails, ArrayList selectedOUList) throws Exception {
		Criteria crit = new Criteria(new Column("ActiveDirectoryInfo","DEFAULTDOMAIN"), domainName, 0);
		DataObject dataObj = PersistenceHandler.getObjects("ActiveDirectoryInfo",crit);
		String table = "Ptrx_ADResourceSyncDetails";
		HashMap groupIdMap = null;
		if(errDetails != null) {
			groupIdMap = errDetails.getGroupIDMap();
		}
		table = "Ptrx_ActiveDirectoryGroupSyncDetails";
		// The list only gates the work, and its entries are not read here. A null or empty list
		// means nothing is changed.
		if(selectedOUList != null && !selectedOUList.isEmpty()) {
			Long adID = null;
			adID = (Long) dataObj.getFirstValue("ActiveDirectoryInfo", "AD_ID");//NO I18N
			crit = new Criteria(new Column(table,"DOMAIN_ID"), adID, 0);
			DataObject dObj = PersistenceHandler.getObjects(table,crit);
			crit = new Criteria(new Column("Ptrx_ADOUDetails","DOMAINNAME"), domainName, 2);
			DataObject adDO = PersistenceHandler.getObjects("Ptrx_ADOUDetails",crit);
			
			// For each group-sync row of this domain, the OU row matching the same domain and
			// ADSPATH supplies a GROUPNAME. That name is mapped to a group id. A row is rewritten
			// only when its GROUP_ID is null or differs from the mapped id, and it is left alone
			// when the map has no entry.
			Iterator it = dObj.getRows(table);
			while(it.hasNext()) {
				Row row = (Row)it.next();
				String adspath = (String)row.get("ADSPATH");
				Long grpId = (Long)row.get("GROUP_ID");
				Criteria cri = new Criteria(new Column("Ptrx_ADOUDetails","ADSPATH"), adspath, 2);
				// Combines the domain filter with this row's path, so an OU of the same path in
				// another domain is not picked up.
				cri = crit.and(cri);
				
				adDO = PersistenceHandler.getObjects("Ptrx_ADOUDetails", cri);
				if(adDO.containsTable("Ptrx_ADOUDetails")){
					String grpName = (String)adDO.getFirstValue("Ptrx_ADOUDetails", "GROUPNAME");
					Long groupId = (Long)groupIdMap.get(grpName);
					
					if(grpId == null && groupId != null){
						row.set("GROUP_ID", groupId);
						dObj.updateRow(row);
					}else if(grpId != null && groupId != null && grpId.longValue() != groupId.longValue()){	// group id has to be updated if it was changed...
						row.set("GROUP_ID", groupId);
						dObj.updateRow(row);
					}
				}
			}
			// All row changes are written in this single update after the loop.
			PersistenceHandler.persistence.update(dObj);
		}
	}
	
	public static String removeDomainName(String domainUser) throws Exception {
		String user = null;
		if(domainUser != null && domainUser.indexOf("\\") != -1 ) {//No I18N
			// Splits at the first backslash only: "CORP\ann" gives "ann" and "A\B\c" gives "B\c".
			// A null or unprefixed name is returned unchanged.
			user = domainUser.substring((domainUser.indexOf("\\")+1),domainUser.length());/*NO I18N*/
		} else {
			user = domainUser;
		}
		
		return user;
	}

	public static void createResourceGroup(String userName, String resourceName, String groupName, String domainName, String ipAddress, boolean isTree, boolean isFromOU) throws Exception {
		// Passes 0 as the parent id, the same value the full overload substitutes for null.
		createResourceGroup(userName, resourceName, groupName, domainName, ipAddress, new Long(0), isTree, isFromOU);
	}

	
	public static void createResourceGroup(String userName, String resourceName,String groupName, String domainName, String ipAddress, Long parentId, boolean isTree, boolean isFromOU) throws Exception {
		String orgId = MSPUtil.getOrgIdFromThreadLocal();
		HashMap<String,String> ruleMap = new HashMap<>();
		ResourceDetails rDetails = null;
		long ruleId = 0;
		Long userId = PersistenceHandler.getUserId(userName);
		Long domainId = null;
		
		// A null parent is treated as 0.
		if(parentId == null) {parentId = new Long(0);}
		
		boolean syncResourceSchedule = Boolean.parseBoolean(PMPThreadLocal.getCustomVariablesElement("syncResourceSchedule_" + orgId));/*NO I18N*/
		// The rule id must be resolved before the name is prefixed below, because the OU lookups
		// use the bare groupName. The group-sync lookup builds the "domain\group" path itself. The
		// rule id stays 0 when no sync row with IMPORTTYPE 1 matches.
		if(syncResourceSchedule){
			if (isFromOU) {
				Criteria crit = new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails","ADSPATH"), groupName, 0);	
				crit = crit.and(new Column("Ptrx_ActiveDirectoryOUSyncDetails","IMPORTTYPE"),  1, 0);
				DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails", crit);
				if(dataObj.containsTable("Ptrx_ActiveDirectoryOUSyncDetails")) {
					ruleId = (Long) dataObj.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "PASSWDRULEID");/*NO I18N*/
				}
			}else{
				Criteria crit = new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails","ADSPATH"), domainName+"\\"+groupName, 0);	
				crit = crit.and(new Column("Ptrx_ActiveDirectoryGroupSyncDetails","IMPORTTYPE"), 1, 0);
				DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryGroupSyncDetails", crit);
				if(dataObj.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails")) {
					ruleId = (Long) dataObj.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "PASSWDRULEID");/*NO I18N*/
				}
			}
		}else{
			boolean isDirectResourceOUImport = Boolean.parseBoolean(PMPThreadLocal.getCustomVariablesElement("isDirectResourceOUImport_" + orgId));/*NO I18N*/
			if (isDirectResourceOUImport) {
				// A missing or non-numeric PasswordPolicy value makes Long.parseLong throw
				// NumberFormatException.
				ruleId = Long.parseLong(PMPThreadLocal.getCustomVariablesElement("PasswordPolicy_" + orgId));/*NO I18N*/
			}else{
				if(isFromOU){
					String OuId = ActiveDirectoryUtil.getOuIdForGivenGrpName(groupName, true);
					ruleMap = ActiveDirectoryUtil.getUserImportDetails(OuId,true);
					ruleId = Long.parseLong(ruleMap.get("getRuleName"));
				}else{
					ruleMap = ActiveDirectoryUtil.getUserImportDetails(groupName,true);
					ruleId = Long.parseLong(ruleMap.get("getRuleName"));
				}
			}
		}
		
		// OU imports keep the bare group name unless this is a tree import with subou.enabled not
		// set to "true". Every other case gets the domain prefix, e.g. domain "CORP" and group
		// "Sales" become "CORP\Sales".
		if (!(isTree && !"true".equals(PasstrixliteUtil.getSystemProperty("subou.enabled")) )  && isFromOU == true) {
			// OU groups keep their name without the domain prefix
		}else{
			groupName = domainName+"\\"+groupName;
		}
		Criteria crit = new Criteria(new Column("ActiveDirectoryInfo","DEFAULTDOMAIN"), domainName, 0);
		DataObject data = PersistenceHandler.getObjects("ActiveDirectoryInfo",crit);
		if (data.containsTable("ActiveDirectoryInfo")) {/*NO I18N*/
			// domainId stays null when the domain has no ActiveDirectoryInfo row.
			domainId = ((Long) data.getFirstValue("ActiveDirectoryInfo", "AD_ID")).longValue();/*NO I18N*/
		}
		
		// The existence check is scoped to the user. Otherwise the name recorded for this AD group
		// in the domain is tried before a new group is created.
		boolean isGroupExists = PersistenceHandler.isResourceGroupExists(groupName, userId);
		if(isGroupExists) {
			addResourceToGroup(userName, groupName, resourceName);
		} else {
			String grpName = ADSyncDetails.isResourceGroupExistsinAD(groupName, domainId);
			if (grpName == null) {
				// With no resource, only the empty group is created and recorded.
				if(resourceName == null) {
					String dPolicy=PMPUtils.getPolicyName(ruleId);
					PersistenceHandler.addGroup(groupName,I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Resources_from_group_groupName_of",groupName)+" "+domainName,dPolicy,userId,parentId,new Long(0), 1, ResourceGroupConstants.STATIC_GROUP_TYPE); //No i18n
					DataObject dObj =PersistenceHandler.resourceAudit(groupName+I18NUserUtil.getMsg("java.AddGroupByCriteria._Group_Name"), I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.resourceGroupAdded);/*NO I18N*/
					AuditUtils.getAuditIdAndSetInRelatedAuditThread(dObj,String.valueOf(AuditUtils.AuditTableId.PTRX_USERAUDIT.getTableId()), false);
					ADSyncDetails.updateResourceGroupId(groupName);
				} else {
					String dPolicy=PMPUtils.getPolicyName(ruleId);
					PersistenceHandler.addGroup(groupName, I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Resources_from_group_groupName_of",groupName)+" "+domainName,dPolicy,userId,parentId,new Long(0), 1, ResourceGroupConstants.STATIC_GROUP_TYPE);
					DataObject dObj =PersistenceHandler.resourceAudit(groupName+I18NUserUtil.getMsg("java.AddGroupByCriteria._Group_Name"), I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.resourceGroupAdded);/*NO I18N*/
					ADSyncDetails.updateResourceGroupId(groupName);
					AuditUtils.getAuditIdAndSetInRelatedAuditThread(dObj,String.valueOf(AuditUtils.AuditTableId.PTRX_USERAUDIT.getTableId()), false);
					addResourceToGroup(userName, groupName, resourceName);
				}				
			} else {
				addResourceToGroup(userName, grpName, resourceName);
			}
		}
	}
	

	
	public static void createUserGroup(String userName, String groupName, String domainName) throws Exception {
		log.info("Inside createUserGroup mentod....");/*NO I18N*/
		String orgId = MSPUtil.getOrgIdFromThreadLocal();
		// The import flag is set for this org before any group work and is not cleared here, so it
		// outlives the call.
		PMPThreadLocal.setCustomVariablesElement("isImportFromAD_"+orgId,"1");/*NO I18N*/
		Long domainId = null;
		String description = I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Users_from_groupName_of",groupName)+ " " +domainName;

		Criteria crit = new Criteria(new Column("ActiveDirectoryInfo","DEFAULTDOMAIN"), domainName, 0);
		DataObject data = PersistenceHandler.getObjects("ActiveDirectoryInfo",crit);
		if (data.containsTable("ActiveDirectoryInfo")) {/*NO I18N*/
			domainId = ((Long) data.getFirstValue("ActiveDirectoryInfo","AD_ID")).longValue();/*NO I18N*/
		}
		
		boolean isGroupExists = PMPUtils.isUserGroupExists(groupName);/*NO I18N*/
		
		if(isGroupExists) {
			addUserToUserGroup(groupName, userName);
		} else {
			// Falls back to the name recorded for this AD group in the domain, and the user is
			// added under that name.
			String grpName = ADSyncDetails.isUserGroupExistsinAD(groupName, domainId);
			if (grpName == null) {
				if(userName == null) {
					PersistenceHandler.addUserGroup(groupName, description, null, 1);
					ADSyncDetails.updateUserGroupId(groupName);
				} else {
					PersistenceHandler.addUserGroup(groupName, description, null, 1);
					ADSyncDetails.updateUserGroupId(groupName);
					addUserToUserGroup(groupName, userName);
				}
			} else {
				addUserToUserGroup(grpName, userName);
			}
		}
		// Replication runs only when MSP is enabled and the current thread carries an MSP org.
		if(MSPUtil.isMSPEnabled) {
			if(MSPUtil.isMSPOrgInThread()) {
				//Replicate to Client
    			MSPReplicator.getInstance().importADUserGroupsInClient(groupName, description, userName);
			}
		}
	}
	
	public static String getDomainControllerName(String domainName) throws Exception {
		String dcName = null;
		DataObject dataObj = PersistenceHandler.getObjects("ActiveDirectoryInfo","DEFAULTDOMAIN",domainName);
		if (dataObj.containsTable("ActiveDirectoryInfo")) {/*NO I18N*/
			Iterator iterator = dataObj.getRows("ActiveDirectoryInfo");
			// Only the first ActiveDirectoryInfo row for the domain is read. The result is null
			// when there is none.
			if(iterator.hasNext()) {
				Row row = (Row)iterator.next();
				dcName = (String)row.get("SERVERNAME");/*NO I18N*/
			}
		}
		return dcName;
	}
	
	public static String getDomainAdminName(String domainName) throws Exception {
		String dcName = null;
		DataObject dataObj = PersistenceHandler.getObjects("ActiveDirectoryInfo","DEFAULTDOMAIN",domainName);
		if (dataObj.containsTable("ActiveDirectoryInfo")) {/*NO I18N*/
			Iterator iterator = dataObj.getRows("ActiveDirectoryInfo");
			// Reads USERNAME from the first matching row, or null when the domain is unknown.
			if(iterator.hasNext()) {
				Row row = (Row)iterator.next();
				dcName = (String)row.get("USERNAME");/*NO I18N*/
			}
		}
		return dcName;
	}
	
	public static ArrayList getUsersFromGroup(String userGroupName) throws Exception {
		ArrayList toRet = new ArrayList();
		// A null name gives an empty list. Members whose user name resolves to null are skipped.
		if(userGroupName == null) {return new ArrayList();}
		SelectQuery query = new SelectQueryImpl(new Table("Ptrx_UserGroup"));/*NO I18N*/
		Column col = new Column("Ptrx_UserGroup","USERGROUPID");/*NO I18N*/
		query.addSelectColumn(col);
		col = new Column("Ptrx_UserGroup","GROUPNAME");/*NO I18N*/
		query.addSelectColumn(col);
		Join join = new Join("Ptrx_UserGroup", "Ptrx_UserGroupMembers", new String[]{"USERGROUPID"}, new String[]{"USERGROUPID"}, 2);/*NO I18N*/
		query.addJoin(join);
		col = new Column("Ptrx_UserGroupMembers","USERGROUPID");/*NO I18N*/
		query.addSelectColumn(col);
		col = new Column("Ptrx_UserGroupMembers","USERID");/*NO I18N*/
		query.addSelectColumn(col);
		Criteria crit = new Criteria(new Column("Ptrx_UserGroup", "GROUPNAME"), userGroupName, 0);/*NO I18N*/
		query.setCriteria(crit);
		DataObject data = PersistenceHandler.persistence.get(query);
		if(data.containsTable("Ptrx_UserGroupMembers")) {
			Iterator itr = data.getRows("Ptrx_UserGroupMembers");/*NO I18N*/
			while(itr.hasNext()) {
				Row row = (Row)itr.next();
				Long userId = (Long)row.get("USERID");/*NO I18N*/
				String userName = PMPUtils.getUserName(userId);
				if(userName != null) {
					toRet.add(userName);
				}
			}
		}
		return toRet;
	}
	
	private static boolean isInOUList(ArrayList<String> oUsList,String nodeName) throws Exception {
		boolean isInOUsList = false;
		if ((oUsList != null) && (nodeName != null)) {
			Iterator iterator = oUsList.iterator();
			while (iterator.hasNext()) {
				String name = (String)iterator.next();
				// The match is by substring, not equality, so "OU=Sales" also matches
				// "OU=SalesEast". A null list or node, or an empty list, gives false.
				if(nodeName.indexOf(name) != -1){
					isInOUsList = true;
					break;
				}
			}
		}
		return isInOUsList;
	}
	
	private static void addObjectGUID(String user,Properties props)  throws Exception{	
		// An unknown user resolves to a null id, which the overload below ignores.
		Long userId = PersistenceHandler.getUserId(user);
		addObjectGUID(userId, props);
	}
	
	public static void addObjectGUID(Long userId,Properties props)  throws Exception{	
		if(userId != null) {
			String objectGUID = props.getProperty("objectGUID");/*NO I18N*/
			Criteria crit = new Criteria(new Column("AaaUserProperty","PROP_NAME"), "OBJECTGUID", 0);/*NO I18N*/
			Criteria crit1 = new Criteria(new Column("AaaUserProperty","USER_ID"), userId, 0);/*NO I18N*/
			crit = crit.and(crit1);
			DataObject dObj = PersistenceHandler.getObjects("AaaUserProperty", crit);
			// The GUID is stored only when the user has none yet, and an existing value is never
			// overwritten. A null userId does nothing.
			if(!dObj.containsTable("AaaUserProperty")) {
				Row row = new Row("AaaUserProperty");/*NO I18N*/
				row.set("USER_ID", userId);/*NO I18N*/
				row.set("PROP_NAME", "OBJECTGUID");/*NO I18N*/
				row.set("PROP_VALUE", objectGUID);/*NO I18N*/
				dObj.addRow(row);
				PersistenceHandler.update(dObj);
			}
		}
	}
	
	private static void addUserPrincipalName(String user, String propKey,Properties props)  throws Exception{
		Long userid = MSPUtil.getUserId(user, Long.valueOf(MSPUtil.getOrgIdFromThreadLocal()));
		if(userid != null && props != null) {
			String adsPath = props.getProperty("ADsPath");/*NO I18N*/
			if(adsPath != null) {
				adsPath = adsPath.substring(adsPath.indexOf("CN="));/*NO I18N*/
			}
			
			String upn = props.getProperty("userPrincipalName");/*NO I18N*/
		    
		    if(upn == null){
		        upn = props.getProperty("sn");/*NO I18N*/
		    }
		    
		    boolean isNewKey = false;
		    boolean propKeyUpdate = false;
		    // The value is read with the caller's key before the key is upper-cased, so props
		    // lookups use the original case while stored PROP_NAMEs are upper case.
		    String propValue = props.getProperty(propKey);
		    if( (propKey != null) && (!"".equals(propKey.trim())) && !(("userPrincipalName").equals(propKey)) ){
		        isNewKey = true;
		        propKey = propKey.toUpperCase();	
		    }
			// Nothing is written unless both a path and a name (UPN, else surname) are present.
			if(adsPath != null && upn != null) {
				DataObject dObj = PersistenceHandler.getObjects("AaaUserProperty","USER_ID", userid);
				if(!dObj.containsTable("AaaUserProperty")) {
					Row row = new Row("AaaUserProperty");/*NO I18N*/
					row.set("USER_ID", userid);/*NO I18N*/
					row.set("PROP_NAME", "ADSPATH");/*NO I18N*/
					row.set("PROP_VALUE", adsPath);/*NO I18N*/
					dObj.addRow(row);
					row = new Row("AaaUserProperty");/*NO I18N*/
					row.set("USER_ID", userid);/*NO I18N*/
					row.set("PROP_NAME", "USERPRINCIPALNAME");/*NO I18N*/
					row.set("PROP_VALUE", upn);/*NO I18N*/
					dObj.addRow(row);
                    
                    if(isNewKey && (propValue != null) ){
                        row = new Row("AaaUserProperty");
                        row.set("USER_ID", userid);
                        row.set("PROP_NAME", propKey);
                        row.set("PROP_VALUE", propValue);    
                        dObj.addRow(row);
                    } 
				} else {
					// Every property row of the user is marked updated, including unrelated ones.
					// Only ADSPATH, USERPRINCIPALNAME and the extra key get new values, and any of
					// them missing is appended afterwards.
					Iterator itr = dObj.getRows("AaaUserProperty");/*NO I18N*/
					boolean isADSPathUpdated = false;
					boolean isUPNUpdated = false;
					String prop_Name = "";
					while(itr.hasNext()) {
						Row row = (Row)itr.next();
						prop_Name = (String)row.get("PROP_NAME");/*NO I18N*/
						if("ADSPATH".equals(prop_Name)) {/*NO I18N*/
							row.set("PROP_VALUE", adsPath);/*NO I18N*/
							isADSPathUpdated = true;
						} else if("USERPRINCIPALNAME".equals(prop_Name)) {/*NO I18N*/
							row.set("PROP_VALUE", upn);/*NO I18N*/
							isUPNUpdated = true;
						} else if(propKey != null && (propKey.equals(prop_Name)) ) {
							row.set("PROP_VALUE", propValue);
                            propKeyUpdate = true;
						}
						dObj.updateRow(row);
					}
                    if(isNewKey && !propKeyUpdate){
                        Row row = new Row("AaaUserProperty");
                        row.set("USER_ID", userid);
                        row.set("PROP_NAME", propKey.toUpperCase());
                        row.set("PROP_VALUE", propValue);
                        dObj.addRow(row);
                    }    
					if(!isADSPathUpdated) {
						Row row = new Row("AaaUserProperty");/*NO I18N*/
						row.set("USER_ID", userid);/*NO I18N*/
						row.set("PROP_NAME", "ADSPATH");/*NO I18N*/
						row.set("PROP_VALUE", adsPath);/*NO I18N*/
						dObj.addRow(row);
					}
					if(!isUPNUpdated) {
						Row row = new Row("AaaUserProperty");/*NO I18N*/
						row.set("USER_ID", userid);/*NO I18N*/
						row.set("PROP_NAME", "USERPRINCIPALNAME");/*NO I18N*/
						row.set("PROP_VALUE", upn);/*NO I18N*/
						dObj.addRow(row);
					}
				}
				PersistenceHandler.update(dObj);
			}
		}
	}
	
	private static String getBaseDN(String adsPath) throws Exception{
		String baseDN = "";
		if(adsPath == null) return baseDN;
		adsPath = adsPath.toUpperCase();
		try {
			// Upper-cases first, so "cn=a,dc=corp,dc=local" gives "DC=CORP,DC=LOCAL". A path
			// without "DC=" throws inside the try and returns "". A null path also returns "".
			baseDN = adsPath.substring(adsPath.indexOf("DC="));
		} catch(Exception ex) {ex.printStackTrace();}
		return baseDN;
	}
	
	public static void updateUserDetails(String userName,String emailAddress,String firstName,String lastName,String department,String location,String mobile_countrycode,String mobile) throws Exception {
		// Delegates with no AD properties.
		updateUserDetails(userName,emailAddress,firstName,lastName,department,location,mobile_countrycode,mobile, (Properties)null);
	}
	
}
