package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.role.util.PMPRoleUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.passtrix.server.util.ServerUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PMPUtils {
    private static Logger log = Logger.getLogger(PMPUtils.class.getName());
    
    public static void addRemaindedEmailInContactInfo(){
    	try{
    	Long defaultids [ ] = {new Long(-1L), new Long(-2L) };
    	ArrayList<Long> userIds = new ArrayList<Long>();
    	
    	SelectQuery subSubQuery = new SelectQueryImpl(Table.getTable("AaaUserContactInfo"));
	    subSubQuery.addSelectColumn(Column.getColumn("AaaUserContactInfo", "USER_ID"));
	    // Comparator 9 is applied both to the contact-info sub-query and to the fixed ids -1 and
	    // -2. The users found are the ones the log below reports as missed.
	    Criteria cri =new Criteria(new Column("AaaUser","USER_ID"),new DerivedColumn("USER_ID", subSubQuery), 9);
	    Criteria cri1=cri.and(new Criteria(new Column("AaaUser","USER_ID") ,defaultids, 9));
    	DataObject dojUserId=PersistenceHandler.getObjects("AaaUser",cri1);
    	if(dojUserId.containsTable("AaaUser")){
    	Iterator<Row> osRowItr = dojUserId.getRows("AaaUser");
		while(osRowItr.hasNext()) {
			Row row = osRowItr.next();
			userIds.add(((Long) row.get("USER_ID")).longValue());
		}
    	}
		log.log(Level.FINEST," Missed userIds in AAAUSERCONTACTINFO="+userIds);
		if(userIds.size()!=0) {
			DataObject dobj= PersistenceHandler.getNewDO();
			for(Long userId:userIds){
				Row rowUserContact=new Row("AaaUserContactInfo");
				Row rowContact =new Row("AaaContactInfo");
				rowUserContact.set("USER_ID",userId);
				// One holder per user is set on both rows, so the generated CONTACTINFO_ID ties
				// the user row to its new contact row. Sharing a holder across users, or making
				// two per user, would break that link.
				UniqueValueHolder uvh=PersistenceUtil.getUVHValueForColumn("AaaContactInfo","CONTACTINFO_ID");
				rowUserContact.set("CONTACTINFO_ID", uvh);
				rowContact.set("CONTACTINFO_ID",uvh);
				// Placeholder row with an empty address, so that each such user has a contact
				// entry.
				rowContact.set("EMAILID", "");
				dobj.addRow(rowUserContact);
				dobj.addRow(rowContact);
			}
			PersistenceHandler.addDOInPersistence(dobj);
		}
    	}catch(Exception exp){
    		log.info("Exception occured while updating aaauser missing aaausercontactinfo");
    		log.log(Level.INFO,exp.getMessage(),exp);
    	}
    }
    
    public static void createSuperAdminScopeConfig() throws Exception
	{
    	// Runs only on the head server and inserts the key only when it is absent, so repeated
    	// calls leave an existing value alone.
    	if(ServerUtil.performThisOnlyOnHeadServer()){
    		Criteria crit = new Criteria(new Column("Ptrx_Configuration", "CONFKEY"), "SUPER_ADMIN_SCOPE", 2);
    		DataObject dataObj =PersistenceHandler.getObjects("Ptrx_Configuration", crit);
    		if(!dataObj.containsTable("Ptrx_Configuration"))
    		{
    			Row row = new Row("Ptrx_Configuration");
    			row.set("CONFKEY", "SUPER_ADMIN_SCOPE");
    			// Stored encrypted, so readers must decrypt CONFENCVALUE to get ENABLED.
    			row.set("CONFENCVALUE", PasstrixCryptoUtil.encrypt("ENABLED"));
    			dataObj.addRow(row);
    			PersistenceHandler.update(dataObj);
    		}
    	}
	}
    
    public static void updateMessage(final String key,final String value){
		List confKeysList =Arrays.asList(MSPConstants.mspConfKeys);
		String orgId=null;
		String configKey =key;
		// The key gets an org suffix only when MSP is on, the key is listed in mspConfKeys and
		// isMSPOrgInThread is false. For example, key "K" with org id 7 becomes "K_7". getMessage
		// builds the key the same way, and the two must stay in step.
		if(MSPUtil.isMSPEnabled && confKeysList.contains(configKey) && !MSPUtil.isMSPOrgInThread()){
			orgId = MSPUtil.getOrgIdFromThreadLocal();
			configKey = key+"_"+orgId;
		}
		
		try {
		UpdateQueryImpl query =new UpdateQueryImpl("Ptrx_UserMessageStrings");
		Column column= new Column("Ptrx_UserMessageStrings","STRING_KEY");
		Criteria crit =new Criteria(column,configKey,0);
		query.setCriteria(crit);
		query.setUpdateColumn("VALUE",value);
		// An update query changes only existing rows, so an unknown key stores nothing. Failures
		// are logged at FINEST and are not reported to the caller.
		PersistenceHandler.persistence.update(query);
		}catch (Exception e) {
			log.log(Level.FINEST,e.getMessage(),e);
		}
    }
    
    public static String getMessage(final String key) {
		List confKeysList =Arrays.asList(MSPConstants.mspConfKeys);
		String orgId=null;
		String configKey=key;
		// Same key derivation as updateMessage, so a value written there is read back here.
		if(MSPUtil.isMSPEnabled && confKeysList.contains(configKey) && !MSPUtil.isMSPOrgInThread()){
			orgId = MSPUtil.getOrgIdFromThreadLocal();
			configKey = key+"_"+orgId;
		}
        // Returns "" when the key has no row or the read fails.
        String value ="";  
        Column column= new Column("Ptrx_UserMessageStrings","STRING_KEY");
        Criteria crit = new Criteria(column, configKey, 0);
        try{
        	DataObject dataObj = PersistenceHandler.getObjects("Ptrx_UserMessageStrings",crit);
            if(dataObj.containsTable("Ptrx_UserMessageStrings"))
            {
            	Row row = dataObj.getFirstRow("Ptrx_UserMessageStrings");
                value  = (String) row.get("VALUE");
            }
            return value;
        }
        catch(Exception ex){
        	log.log(Level.SEVERE, "Exception while reading message value for key : "+configKey, ex);
        	return "";
        }
    }
	
	/**
	 * A null array throws, and an empty array gives "".
	 */
	public static String buildString(String seperator, String... arr) {
		return Arrays.stream(arr).collect(Collectors.joining(seperator));
	}
	public static String buildString(String seperator , List arr) {
		// A null or empty list gives "". Elements must be CharSequence for joining; for example,
		// ["a","b"] with "," gives "a,b".
		return !Objects.isNull(arr) && !arr.isEmpty() ? String.valueOf(arr.stream().collect(Collectors.joining(seperator))) : "";
	}
	public static String buildString(String seperator , Iterable arr) {
		StringJoiner str = new StringJoiner(seperator);
		// Any element type works through String.valueOf, so a null element becomes "null".
		arr.forEach(item -> str.add(String.valueOf(item)));
		return str.toString();
	}
	
	public static JSONObject addMenuActionAudit(HttpServletRequest httpRequest) {
		JSONObject response = new JSONObject();
		response.put("isSuccess", false);
		try {
			String operationType = httpRequest.getParameter("operationType");
			String reason = httpRequest.getParameter("reason");

			// Without operationType nothing is audited, but isSuccess is still true. Both
			// operationType and reason are used as message keys, and a missing reason falls back
			// to the NA text.
			if (operationType != null) {
				String userName = PasstrixliteUtil.getUserName(httpRequest);
				String ipAddress = ClientUtil.getRemoteHost(httpRequest);

				reason=(reason != null) ? reason : I18NUtil.getMsg("java.AddAccountAction.NA");

				PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.AddAccountAction.NA"), I18NUtil.getMsg("java.AddAccountAction.NA"), userName,
						ipAddress, I18NUtil.getMsg(operationType), I18NUtil.getMsg(reason));
			}
			response.put("isSuccess", true);
		} catch (Exception e) {
			log.log(Level.SEVERE, e.getMessage(), e);
			response.put("isSuccess", false);
		}
		return response;
	}
	
	//returns the configured remote host header, or null if none is set
	public static String getRemoteHostHeader(){
		String remoteHostHeader = "";
		try{
			SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_RemoteHostHeaderSettings"));
			Column column = new Column("Ptrx_RemoteHostHeaderSettings" ,"REMOTEHOSTHEADER_ID");
			queryImpl.addSelectColumn(column);
			column = new Column("Ptrx_RemoteHostHeaderSettings" ,"REMOTEHOSTHEADER_VALUE");
			queryImpl.addSelectColumn(column);
			DataObject obj = PersistenceHandler.persistence.get(queryImpl);
			Row row1;
			// With several rows the last one read wins, and a failed read also ends in null.
			Iterator iterate = obj.getRows("Ptrx_RemoteHostHeaderSettings");
			while(iterate.hasNext()){
				row1 = (Row)iterate.next();
				remoteHostHeader = (String)row1.get("REMOTEHOSTHEADER_VALUE");
			} 
		}
		catch(Exception e){
			log.log(Level.INFO, "Exception from PMPUtils getRemoteHostHeader()\n", e);
		}
		if("".equals(remoteHostHeader)){
			return null;
		} else {
			return remoteHostHeader;
		}
	}
	
	public static void updateRemoteHostHeader(String remoteHostHeader) throws Exception{
		// Only the first row is used: it is updated if present, otherwise one is created.
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_RemoteHostHeaderSettings", null);
		if(!dataObj.containsTable("Ptrx_RemoteHostHeaderSettings")){
			Row row = new Row("Ptrx_RemoteHostHeaderSettings");
			row.set("REMOTEHOSTHEADER_VALUE", remoteHostHeader);
			dataObj.addRow(row);
		} else {
			Row row = dataObj.getFirstRow("Ptrx_RemoteHostHeaderSettings");
			row.set("REMOTEHOSTHEADER_VALUE", remoteHostHeader);
			dataObj.updateRow(row);
		}
		PersistenceHandler.persistence.update(dataObj);
	}
	
	public static void deleteRemoteHostHeader() throws Exception {
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_RemoteHostHeaderSettings", null);
		if(dataObj.containsTable("Ptrx_RemoteHostHeaderSettings")){
			// Removes every row, whatever header it holds.
			dataObj.deleteRows("Ptrx_RemoteHostHeaderSettings",(Criteria)null);
		}
		PersistenceHandler.persistence.update(dataObj);
	}
	
	public static String getValidEmailAddress(String emailAddress) throws Exception{
		// Null and "" both become the localized not-available text.
		if(emailAddress==null || "".equals(emailAddress)){
			emailAddress = I18NUserUtil.getMsg("java.ReportUtil.Not_Available");
		}
		return emailAddress;
	}
	
	public static ArrayList<String> getPostListenerAssociatedResourceType() {
		SelectQuery query=new SelectQueryImpl(new Table("Ptrx_ResTypeListener"));
		query.addSelectColumn(new Column("Ptrx_ResTypeListener" , "OSID"));
		query.addSelectColumn(new Column("Ptrx_ResTypeListener" , "LISTENERID"));
		query.addSelectColumn(new Column("Ptrx_ListenerDetails" , "LISTENERID"));
		query.addSelectColumn(new Column("Ptrx_ListenerDetails" , "LISTENEREXECUTIONORDER"));
		query.addJoin(new Join("Ptrx_ResTypeListener", "Ptrx_ListenerDetails" , new String[]{"LISTENERID"} , new String[]{"LISTENERID"} , 2));
		// Only listeners whose execution order equals 2 are counted.
		Criteria criteria = new Criteria(new Column("Ptrx_ListenerDetails" , "LISTENEREXECUTIONORDER") , 2 , 0);
		query.setCriteria(criteria);
		ArrayList<String> resourceType = new ArrayList<String>();
		try {
			DataObject dobj = PersistenceHandler.persistence.get(query);
			Row row;
			String osName;
			// The update clause runs after the body, so each row's OS name is added after it is
			// looked up. Names are not de-duplicated, and a failure part way returns the names
			// gathered so far.
			for (Iterator iterator = dobj.getRows("Ptrx_ResTypeListener"); iterator.hasNext(); resourceType.add(osName)) {
				row = (Row) iterator.next();
				osName = getOSName((Long) row.get("OSID"));
			}
		} catch (Exception e) {
			log.log(Level.INFO, "Could not fetch resource type associated with post password reset listener \n", e);
		}
		return resourceType;
	}

	public static void addResetPropertiesEntry() throws Exception {
		SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_Account"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "*"));
		Join leftJoin = new Join("Ptrx_Account", "Ptrx_AccountProperties", new String[] { "ACCOUNTID" },
				new String[] { "ACCOUNTID" }, 1);

		// Matches accounts whose joined properties ACCOUNTID is null, that is, accounts with no
		// properties row. Each one gets a row with ISRESETALLOWED true, so a second run adds
		// nothing.
		Criteria criteria = new Criteria(new Column("Ptrx_AccountProperties", "ACCOUNTID"), null, 0);

		selectQuery.addJoin(leftJoin);
		selectQuery.setCriteria(criteria);

		DataObject dataObject = PersistenceHandler.persistence.get(selectQuery);
		if (dataObject != null) {
			if (dataObject.containsTable("Ptrx_Account")) {
				Iterator itr = dataObject.getRows("Ptrx_Account");
				while (itr.hasNext()) {
					Row row = (Row) itr.next();
					long accountId = (Long) row.get("ACCOUNTID");
					Row newRow = new Row("Ptrx_AccountProperties");
					newRow.set("ACCOUNTID", accountId);
					newRow.set("ISRESETALLOWED", true);
					dataObject.addRow(newRow);
				}
				PersistenceHandler.update(dataObject);
			}
		}

	}

	//adds user to the selected groups and removes other user groups
		public static boolean associateUserToGroup(long userId, List<String> currentList, List<String> otherList, String ipAddress) {
			String loginUser = PasstrixliteUtil.getLoginName();
			boolean isAddedOrRemoved = false;
			try {
				// The whole membership table is loaded so findRow can test each USERID and
				// USERGROUPID pair. Nothing is written until the update below, so a group id that
				// parseLong rejects leaves the membership table unchanged and the method returns
				// false.
				DataObject groupDO = PersistenceHandler.getObjects("Ptrx_UserGroupMembers", null);
				List<String> auditUserNames = new ArrayList<String>();
				if (currentList != null) {
					for (String grpId : currentList) {
						Row row = new Row("Ptrx_UserGroupMembers");
						row.set("USERID", userId);
						row.set("USERGROUPID", Long.parseLong(grpId));
						// Only memberships not already present are added, and below only present
						// ones are removed, so repeated ids are harmless.
						if (groupDO.findRow(row) == null) {
							groupDO.addRow(row);
							isAddedOrRemoved = true;
							AccessControlUtils.addExcludedUser(Long.parseLong(grpId), userId, true);
							String loginName = PersistenceHandler.getUserGroupName(Long.parseLong(grpId));
							loginName = loginName + " (Group Name)";
							auditUserNames.add(loginName);
						}
					}
				}
				if (otherList != null) {
					for (String grpId : otherList) {
						Row row = new Row("Ptrx_UserGroupMembers");
						row.set("USERID", userId);
						row.set("USERGROUPID", Long.parseLong(grpId));
						if (groupDO.findRow(row) != null) {
							groupDO.deleteRow(row);
							isAddedOrRemoved = true;
							AccessControlUtils.deleteExcludedUser(userId, true);
							String loginName = PersistenceHandler.getUserGroupName(Long.parseLong(grpId));
							loginName = loginName + " (Group Name)";
							auditUserNames.add(loginName);
						}
					}
				}

				// Persistence, replication and audit happen only when some membership actually
				// changed, but the method still returns true otherwise.
				if (isAddedOrRemoved) {
					PersistenceHandler.persistence.update(groupDO);
					if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {
						MSPReplicator.getInstance().mapUserToMultipleGroup(userId,
								currentList.toArray(new String[currentList.size()]),
								otherList.toArray(new String[otherList.size()]));
					}

					// group audit.
					String auditMessage = "N/A";
					if (currentList.size() > 0)
						auditMessage = I18NUtil.getMsg(
								"java.AssociateMultipleUserGroup.Audits.User_Added_to_Groups", new String[] { getUserAuditName(Long.valueOf(userId)) });
					else if (otherList.size() > 0)
						auditMessage = I18NUtil.getMsg(
								"java.AssociateMultipleUserGroup.Audits.User_Removed_From_Groups", new String[] { getUserAuditName(Long.valueOf(userId)) });
					
					AuditUtils.UserAuditUtil userAuditUtil = new AuditUtils.UserAuditUtil(loginUser, ipAddress, AuditConstants.userGroupModified,
							auditMessage, auditUserNames.toArray(new String[auditUserNames.size()]));
					AuditUtils.userAudit(userAuditUtil);
				}
				return true;
			} catch (Exception e) {
				log.log(Level.SEVERE, e.getMessage(), e);
				return false;
			}
		}
		
		public static void addSessionKeyToDB(String key, String params) throws Exception {
			Row row = new Row("PTRX_AUTOLOGON_ACCESS_TOKEN");
			row.set("SESSION_ID", key);
			row.set("SESSION_DETAILS", params);
			DataObject sessionDOBJ = PersistenceHandler.getNewDO();
			sessionDOBJ.addRow(row);
			PersistenceHandler.persistence.add(sessionDOBJ);
		}
		
		/**
		 * Finding the key also deletes it, so a key passes this check only once and a second call
		 * with the same key returns false.
		 */
		public static boolean isSessionKeyInDB(String key) {
			try {
				Criteria sessionCriteria = new Criteria(Column.getColumn("PTRX_AUTOLOGON_ACCESS_TOKEN", "SESSION_ID"), key, 0);
				DataObject sessionDOBJ = PersistenceHandler.persistence.get("PTRX_AUTOLOGON_ACCESS_TOKEN", sessionCriteria);
				if (!sessionDOBJ.containsTable("PTRX_AUTOLOGON_ACCESS_TOKEN")) {
					return false;
				}
				PersistenceHandler.delete(sessionCriteria);
			} catch (Exception e) {
				log.log(Level.SEVERE, e.getMessage(), e);
				return false;
			}
			return true;
		}
		
		/**
		 * Reads without deleting. Call this before isSessionKeyInDB with the same key, because
		 * that check removes the row. A missing row, unreadable content or text that is not a JSON
		 * object all give null.
		 */
		public static JSONObject getSessionDetailsFromDB(String key) {
			try {
				SelectQuery select = new SelectQueryImpl(Table.getTable("PTRX_AUTOLOGON_ACCESS_TOKEN"));
				Criteria sessionCriteria = new Criteria(Column.getColumn("PTRX_AUTOLOGON_ACCESS_TOKEN", "SESSION_ID"), key, 0);
				select.setCriteria(sessionCriteria);
				select.addSelectColumn(Column.getColumn("PTRX_AUTOLOGON_ACCESS_TOKEN", "SESSION_ID"));
				select.addSelectColumn(Column.getColumn("PTRX_AUTOLOGON_ACCESS_TOKEN", "SESSION_DETAILS"));
				DataObject sessionDOBJ = PersistenceHandler.persistence.get(select);
				Row row = sessionDOBJ.getFirstRow("PTRX_AUTOLOGON_ACCESS_TOKEN");
				if (row == null)
					return null;
				InputStream sessionDetailsStream = (InputStream) row.get("SESSION_DETAILS");
				String sessionDetails = IOUtils.toString(PasstrixCryptoUtil.safeToByteArray(sessionDetailsStream, 4111111L));
				return new JSONObject(sessionDetails);
			} catch (Exception e) {
				log.log(Level.SEVERE, e.getMessage(), e);
			}
			return null;
		}
		
		public static boolean isPasswordMasked(long userId, Long resourceId) throws Exception{
			// The resource owner always sees plain passwords, whatever the masking settings.
			if(getResourceOwnerId(resourceId).equals(userId)){
				return false;
			}
			return isPasswordMasked(userId);
		}
		
		public static boolean isPasswordMasked(long userId) throws Exception{
			// Super admins are masked only when the mask.all.superadmin.passwords property is true
			// and their profile key is MASK_ALL_PASSWORDS.
			if (ResourceUtils.isSuperAdmin(userId)) {
				if ("true".equalsIgnoreCase(PasstrixliteUtil.getSystemProperty("mask.all.superadmin.passwords", "false"))) {
					String profileKey = ResourceUtils.getSuperAdminProfileKey(userId);
					return profileKey != null && "MASK_ALL_PASSWORDS".equalsIgnoreCase(profileKey);
				}
				return false;
			}
			String hiddenPassRoles = getConfiguration("MASK_PLAIN_TEXT_PASS");
			JSONObject passJsonObject = new JSONObject(hiddenPassRoles);
			// A missing or unknown option, or an empty specificRoles list, leaves passwords
			// unmasked.
			String option = passJsonObject.has("option") ? passJsonObject.getString("option") : "";
			switch(option) {
				case "allRoles":
					return true;
				case "nonAdminRoles":
					return !PMPUserUtil.isUserWithAdminTypeRole(userId);
				case "specificRoles":
					JSONArray roleArray = passJsonObject.has("roles") ? passJsonObject.getJSONArray("roles") : new JSONArray();
					List<Object> selectedRoles = roleArray.toList();
					if(selectedRoles.isEmpty()) {
						return false;
					}
					// Only the first Ptrx role mapped from the user's AAA role is checked, and it
					// is compared as a string. A stored roles entry "3" matches role 3, but a
					// numeric 3 does not.
					return selectedRoles.contains(String.valueOf(RoleUtil.getPtrxRoleIdForAAARoleId(PMPRoleUtil.getAAARoleIdForUser(Long.valueOf(userId))).get(0))); 
				case "none":
					return false;
			}
			return false;
		}
		
		
		public static String getRGAccessType(long groupId, long userId, String tablaName) throws Exception {
			String access = "";
			
			// Only the user column differs by table: SHAREDUSERID for Ptrx_ResGrpUser and
			// USERGROUPID for any other. The group and access columns are the same for both.
			String userIdColumn = tablaName.equals("Ptrx_ResGrpUser") ? "SHAREDUSERID" : "USERGROUPID";
			String groupIdCol = tablaName.equals("Ptrx_ResGrpUser") ? "GROUPID" : "GROUPID";
			String accessCol = tablaName.equals("Ptrx_ResGrpUser") ? "ACCESSTYPE" : "ACCESSTYPE";
				
			Criteria criteria = new Criteria(new Column(tablaName,groupIdCol),
					groupId, 0);
			criteria = criteria.and(new Criteria(new Column(tablaName,userIdColumn), userId,
					0));
			DataObject groupDO = PersistenceHandler.getObjects(tablaName, criteria);
			
			if (groupDO.containsTable(tablaName)) {
				Row row = groupDO.getRow(tablaName);
				Object accessType = row.get(accessCol);
				if (accessType != null) {
					access = (String) accessType;
				}
			}
			// Returns "" when no matching row exists or ACCESSTYPE is null. With several matches,
			// the first row is used.
			return access;
		}
		
	public static String getAccessType(String accessType) throws Exception {
		// Any other value, including null, passes an empty key to getMsg.
		return I18NUserUtil.getMsg("complete".equals(accessType) ? "pmp.usersharing.full_access"
				: "readonly".equals(accessType) ? "jsp.admin.users.CreateAPIUser.View_Passwords"
						: "readwrite".equals(accessType) ? "pmp.usersharing.view_and_modify_passwords" : "");
	}
}
