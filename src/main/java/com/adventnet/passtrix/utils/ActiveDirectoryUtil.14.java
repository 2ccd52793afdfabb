package com.adventnet.passtrix.utils;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ViewScheduleDetails;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.passwordpolicy.PasswordPolicyUtil;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.persistence.DataObject;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the schedule details JSON for an Active Directory sync, covering both
 * OU-based and group-based imports, and gathers the rule, language and role lists it includes.
 */
public class ActiveDirectoryUtil {

/**
 * Returns the sync row's schedule, owner and group together with the rule, language and role
 * lists. isFromOU picks the OU table instead of the group table. importType 0 means a user group
 * and 1 means a resource group. If no row matches domainId, adsPath and importType, the empty
 * object from the start is returned.
 */
public static JSONObject getScheduleDetails(long domainId , String adsPath,boolean isFromOU,long importType,String viewName) throws Exception {
	   JSONObject obj=new JSONObject();
	   Long idLang = null;
	   JSONArray languages = new JSONArray();
	   JSONArray adminRoles = new JSONArray();
	   JSONArray userRoles = new JSONArray();
	   JSONArray ruleList = new JSONArray();
	   long defaultPolicyRule = PersistenceHandler.getDefaultPasswordRuleId();
	   Long defaultUserRole = RoleUtil.getUserDefaultRoleId();
	   String loggedInUser = PasstrixliteUtil.getLoginName();
	   // Long.valueOf needs the language id to be numeric. The same id is also kept below as a
	   // string for userDefLang.
	   Long defaultLanguageId = Long.valueOf(I18NUtil.getLanguageId(loggedInUser));
	   String userDefLang = I18NUtil.getLanguageId(loggedInUser);
	   Map<Long,String> ruleName = PasswordPolicyUtil.getPasswordPolicyNames(); 
		boolean isPAM = FeatureEditionMapper.isPAM();
		// Outside PAM the count is 0, so every connection-type role ends up disabled.
		Long connectionUserCount = isPAM ? AMPPMPIntegUtil.getAllowedConnectionUserCount().longValue() : 0L;
		boolean showConnectionTypeUser = (connectionUserCount != null && connectionUserCount > 0L) ? true : false;
		HashMap<Long,Boolean> connectionTypeUserMap = AMPPMPIntegUtil.isConnectionTypeRoleMap();
	   for (java.util.Map.Entry<Long, String> rule:ruleName.entrySet()) {
		   JSONObject objJson = new JSONObject();
		   long rule_key = rule.getKey();
		   String rule_Name = rule.getValue();
		   objJson.put("key", rule_key);
		   objJson.put("value", rule_Name);
		   ruleList.put(objJson);
	   }
	   // idLang is still null when passed here. Index 2 of each value array is used as the display
	   // name.
	   Map<Long,String[]> langIds = I18NUtil.getLanguageAndCountryCode(idLang);   
	   for (java.util.Map.Entry<Long, String[]> lang :langIds.entrySet()) {
		   JSONObject objJson = new JSONObject();
		   long lang_key = lang.getKey();
		   String[] language_Name = lang.getValue();
		   objJson.put("key", lang_key);
		   objJson.put("value", language_Name[2]);
		   languages.put(objJson);
	   } 
	   List<Map<Long, String[]>> roles = RoleUtil.getUserRoleNames();
	   // Index 1 of the role list fills adminRoles and index 0 fills userRoles. The list must
	   // therefore hold at least two maps.
	   if(roles.get(1).size()!=0){
		   for (java.util.Map.Entry<Long, String[]> role :roles.get(1).entrySet()) {
			   JSONObject objJson = new JSONObject();
			   long roleKey = role.getKey();
			   String[] roleName = role.getValue();
			   objJson.put("key", roleKey);
			   objJson.put("value", roleName[0]);
			   adminRoles.put(objJson);
		   }
	   }
	   if(roles.get(0).size()!=0){
		   for (java.util.Map.Entry<Long, String[]> role :roles.get(0).entrySet()) {
		       JSONObject objJson = new JSONObject();
			   long roleKey = role.getKey();
			   String[] roleName = role.getValue();
			   // Without a connection-user allowance, roles in the connection-type map are still
			   // listed but disabled. Their description carries the allowed count, which is 0
			   // outside PAM.
			   if(!showConnectionTypeUser && connectionTypeUserMap.containsKey(roleKey)){
				    objJson.put("key", roleKey);
				    objJson.put("value", roleName[0]);
				    objJson.put("isEnabled", "disabled");
				    objJson.put("Description",I18NUserUtil.getMsg("java.role.type.connectionUser",new String[]{String.valueOf(connectionUserCount)}));
			   }
			   else{
						objJson.put("key", roleKey);
						objJson.put("value", roleName[0]);
						objJson.put("isEnabled", "");
					    objJson.put("Description","");
			    }
		       userRoles.put(objJson);
		   }
	   }
	   Boolean isLanguageAllowed=I18NUtil.isLanguageAllowed;
	   long adminCount=PMPLicenseUtil.getAvailableAdminCount();
	   String table="Ptrx_ActiveDirectoryGroupSyncDetails";
	   if(isFromOU){
		   table = "Ptrx_ActiveDirectoryOUSyncDetails";
		   Criteria cr = new Criteria(new Column(table, "DOMAIN_ID"),domainId,0);
		   cr = cr.and(new Column(table, "ADSPATH"),adsPath,0);
		   cr = cr.and(new Column(table,"IMPORTTYPE"),importType,0);
		   DataObject dob = PersistenceHandler.getObjects(table, cr);
		   if(dob.containsTable(table)){
	         String domainName = "";
	         String grpName = "";
	         String dispName = adsPath;
	         String loginName = "";
	         String value = "-";
	         String stringDate=" ";
	         boolean isGroupAvail = true;
	         
	         //Domain Name
			 Criteria crit = new Criteria(new Column("ActiveDirectoryInfo", "AD_ID"),domainId,0);
			 DataObject db= PersistenceHandler.getObjects("ActiveDirectoryInfo", crit);
			 if(db.containsTable("ActiveDirectoryInfo")){
	                domainName = (String)db.getFirstValue("ActiveDirectoryInfo", "DEFAULTDOMAIN");
	                // Names read from the database are HTML-encoded before they go into the JSON.
	                domainName=PasstrixliteUtil.encodeHTML(domainName);
			 }
	         
				//Group Name
			 Long grpId = (Long) dob.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "GROUP_ID");
			 // Only import types 0 and 1 look up a group. Any other value leaves grpName empty and
			 // isGroupAvail true.
			 if(importType==0){
				 crit =new Criteria(new Column("Ptrx_UserGroup","USERGROUPID"),grpId,0);
				 db = PersistenceHandler.getObjects("Ptrx_UserGroup", crit);
				 if(db.containsTable("Ptrx_UserGroup")){
					 grpName= (String)db.getFirstValue("Ptrx_UserGroup", "GROUPNAME");
					 grpName=PasstrixliteUtil.encodeHTML(grpName);
				 }else{
						 // When the linked group no longer exists, isGroupAvail turns false and a
						 // localized "deleted" message stands in for the name.
						 isGroupAvail = false;
						 grpName = I18NUserUtil.getMsg("java.ActiveDirectoryUtil.User_Group_Deleted");
				 }
			 }
			 else if(importType==1){
				 crit =new Criteria(new Column("Ptrx_ResourceGroup","GROUPID"),grpId,0);
				 db = PersistenceHandler.getObjects("Ptrx_ResourceGroup", crit);
				 if(db.containsTable("Ptrx_ResourceGroup")){
					 grpName= (String) db.getFirstValue("Ptrx_ResourceGroup", "GROUPNAME");
					 grpName=PasstrixliteUtil.encodeHTML(grpName);
				 }
				 else{
					 isGroupAvail = false;
					 grpName = I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Resource_Group_Deleted");
				 }
			 }

			//Schedule Next Exec Date
			Long scheduleId = (Long) dob.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "SCHEDULE_ID");
			stringDate  = ViewScheduleDetails.getScheduleTimeFromInstanceId(scheduleId);
					
				//Login Name 
			 Long loginId = (Long) dob.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "USERID");
			 crit =new Criteria(new Column("AaaLogin", "USER_ID"),loginId,0);
			 db = PersistenceHandler.getObjectsSkipMSPCriteria("AaaLogin", crit);
			 if(db.containsTable("AaaLogin")){
				 loginName= (String) db.getFirstValue("AaaLogin", "NAME");
				 loginName=PasstrixliteUtil.encodeHTML(loginName);
			 }

			obj=new JSONObject();
			obj.put("domainId", domainId);
			obj.put("domainName", domainName);
			// Turn the LDAP path into a backslash separated OU/CN path, outermost first
			if(adsPath.contains("LDAP:")){
				String orgUnit="";
				String tempStr=adsPath;
				String matchStr=null;
				int ouIndex;
				while(tempStr.contains("OU=") || tempStr.contains("CN=")){
					// OU= is searched before CN=, so a CN= is only taken once no OU= remains in
					// the rest of the path.
					matchStr=tempStr.contains("OU=") ? "OU=" : "CN=";
					ouIndex=tempStr.indexOf(matchStr);
					orgUnit=tempStr.substring(ouIndex+3, tempStr.indexOf(",",ouIndex))+"\\" +orgUnit;

					tempStr=tempStr.substring(tempStr.indexOf(",", ouIndex)+1, tempStr.length());
					
				}
				// Drops the trailing backslash, so "East\Sales\" becomes "East\Sales". A path with
				// no OU= or CN= leaves an empty string.
				adsPath=(orgUnit.length()>0) ? orgUnit.substring(0, orgUnit.length()-1) : orgUnit;
			}
			obj.put("adsPath", PasstrixliteUtil.encodeHTML(adsPath));			
			obj.put("days", dob.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "DAYS"));					
			obj.put("hours", dob.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "HOURS"));
			obj.put("mins", dob.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "MINS"));
			// Role and language come from the stored row only for user-group imports. Other import
			// types get the default user role and the logged-in user's language.
			if(importType==0){	
				 obj.put("defaultRole", dob.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "ROLEID"));
				 obj.put("defaultLanguage", dob.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "LANGUAGEID"));
			}else{
				obj.put("defaultRole", defaultUserRole);
				obj.put("defaultLanguage", defaultLanguageId);
			}
			// The password policy comes from the stored row only for resource-group imports.
			// Otherwise the default password rule is used.
			if(importType==1){
				 obj.put("defaultPolicy", dob.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "PASSWDRULEID"));				
			}else{
				obj.put("defaultPolicy", defaultPolicyRule);
			}
			obj.put("scheduleId", dob.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "SCHEDULE_ID"));
			obj.put("grpName", grpName);
			obj.put("groupId", grpId);
			obj.put("loginName", loginName);
			obj.put("scheduleDate", stringDate);
			obj.put("isFromOU", isFromOU);
			obj.put("importType", importType);
			obj.put("isGroupAvail", isGroupAvail);
			obj.put("languages", languages);
			obj.put("adminRoles", adminRoles);
			obj.put("userRoles", userRoles);
			obj.put("isLanguageAllowed", isLanguageAllowed);
			// The key "w3" carries the available admin count.
			obj.put("w3", adminCount);   
			obj.put("ruleName",ruleList);
			obj.put("viewName",PasstrixliteUtil.encodeHTML(viewName));
			obj.put("userDefLang",userDefLang);
		   }
		   
	   }
	   else {
		   // This branch runs the same query on the group sync table and fills the same keys. The
		   // adsPath here is sent as stored, without the OU path conversion.
		   Criteria cr = new Criteria(new Column(table, "DOMAIN_ID"),domainId,0);
		   cr = cr.and(new Column(table, "ADSPATH"),adsPath,0);
		   cr = cr.and(new Column(table,"IMPORTTYPE"),importType,0);
		   DataObject dob = PersistenceHandler.getObjects(table, cr);
   		   if (dob.containsTable(table)){
			   int index = 0;
			   String domainName = "";
			   String grpName = "";
			   String dispName = adsPath;
			   String loginName = "";
			   String stringDate=" ";
			   boolean isGroupAvail = true;
			   
			   //Domain Name
               Criteria crit = new Criteria(new Column("ActiveDirectoryInfo", "AD_ID"),domainId,0);
               DataObject db = PersistenceHandler.getObjects("ActiveDirectoryInfo", crit);
               if (db.containsTable("ActiveDirectoryInfo")) {
                       domainName = (String)db.getFirstValue("ActiveDirectoryInfo", "DEFAULTDOMAIN");
                       domainName=PasstrixliteUtil.encodeHTML(domainName);
               }
              
               	//Group Name
			 Long grpId = (Long) dob.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "GROUP_ID");
			 if(importType==0){
				 crit =new Criteria(new Column("Ptrx_UserGroup","USERGROUPID"),grpId,0);
				 db = PersistenceHandler.getObjects("Ptrx_UserGroup", crit);
				 if(db.containsTable("Ptrx_UserGroup")) {
					 grpName= (String)db.getFirstValue("Ptrx_UserGroup", "GROUPNAME");
					 grpName=PasstrixliteUtil.encodeHTML(grpName);
				 }
				 else {
					 isGroupAvail = false;
					 grpName = I18NUserUtil.getMsg("java.ActiveDirectoryUtil.User_Group_Deleted");
				 }
			 }
			 else if(importType==1){
				 crit =new Criteria(new Column("Ptrx_ResourceGroup","GROUPID"),grpId,0);
				 db = PersistenceHandler.getObjects("Ptrx_ResourceGroup", crit);
				 if(db.containsTable("Ptrx_ResourceGroup"))
				 {
					 grpName= (String) db.getFirstValue("Ptrx_ResourceGroup", "GROUPNAME");
					 grpName=PasstrixliteUtil.encodeHTML(grpName);
				 }
				 else{
					 isGroupAvail = false;
					 grpName = I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Resource_Group_Deleted");
				 }
			 }
			//Schedule Next exec date
			Long scheduleId = (Long) dob.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "SCHEDULE_ID");
			stringDate  = ViewScheduleDetails.getScheduleTimeFromInstanceId(scheduleId);
			
				//Login Name
			 Long loginId = (Long) dob.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "USERID");
			 crit =new Criteria(new Column("AaaLogin", "USER_ID"),loginId,0);
			 db = PersistenceHandler.getObjectsSkipMSPCriteria("AaaLogin", crit);
			 if(db.containsTable("AaaLogin")) {
				 loginName= (String) db.getFirstValue("AaaLogin", "NAME");
				 loginName=PasstrixliteUtil.encodeHTML(loginName);
			 }

			obj=new JSONObject();
			obj.put("domainId", domainId);
			obj.put("domainName", domainName);
			obj.put("adsPath", PasstrixliteUtil.encodeHTML(adsPath));			
			obj.put("days", (dob.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "DAYS")));
			obj.put("hours", (dob.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "HOURS")));
			obj.put("mins", (dob.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "MINS")));
			obj.put("scheduleId", dob.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "SCHEDULE_ID"));
			if(importType==0){
				obj.put("defaultRole", (dob.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "ROLEID")));
				obj.put("defaultLanguage", (dob.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "LANGUAGEID")));
			}
			else{
				obj.put("defaultRole", defaultUserRole);
				obj.put("defaultLanguage", defaultLanguageId);
			}
			if(importType==1){
				obj.put("defaultPolicy", (Long) dob.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "PASSWDRULEID"));
			}else{
				obj.put("defaultPolicy", defaultPolicyRule);
			}
			obj.put("grpName", grpName);
			obj.put("groupId", grpId);
			obj.put("loginName", loginName);
			obj.put("scheduleDate", stringDate);
			obj.put("isFromOU", isFromOU);
			obj.put("importType", importType);
			obj.put("isGroupAvail", isGroupAvail);
			obj.put("languages", languages);
			obj.put("adminRoles", adminRoles);
			obj.put("userRoles", userRoles);
			obj.put("isLanguageAllowed", isLanguageAllowed);
			obj.put("w3", adminCount);   
			obj.put("ruleName",ruleList);
			obj.put("viewName",PasstrixliteUtil.encodeHTML(viewName));
			obj.put("userDefLang",userDefLang);
		   }
		}
	   return obj;
   }
}
