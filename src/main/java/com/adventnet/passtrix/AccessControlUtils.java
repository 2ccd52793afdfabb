package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPRoleUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Logger;

public class AccessControlUtils {
	private static Logger log = Logger.getLogger(AccessControlUtils.class.getName());
	public static enum AccessControlState {
									PASSWORD_CAN_BE_USED("PASSWORD_CAN_BE_USED",(byte) 0),
									RAISE_REQUEST("RAISE_REQUEST",(byte) 1),
									WAITING_FOR_APPROVAL("WAITING_FOR_APPROVAL",(byte) 2),
									CHECKOUT_PASSWORD("CHECKOUT_PASSWORD",(byte) 3),
									PASSWORD_IS_ALREADY_IN_USE("PASSWORD_IS_ALREADY_IN_USE",(byte) 4), 
									REQUEST_COMPLETED("REQUEST_COMPLETED",(byte) 5),
									REQUEST_REJECTED("REQUEST_REJECTED",(byte) 6),
									REQUEST_CANCELED("REQUEST_CANCELED",(byte) 7),
									REQUEST_APPROVED("REQUEST_APPROVED",(byte) 8);
		public final String stateName;
		public final byte stateIndentificationNumber;
		AccessControlState(String stateName,byte stateIndentificationNumber) {
			this.stateName = stateName;
			this.stateIndentificationNumber = stateIndentificationNumber;
		}
	};
	public static enum AccessControlInActiveStatusCode {
		DISABLED_BY_SYSTEM(1L),
		DISABLED_BY_USER(2L),
		TRASH(3L);
		public final Long inactiveStatusCode;
		AccessControlInActiveStatusCode(Long inactiveStatusCode) {
			this.inactiveStatusCode = inactiveStatusCode;
		}
	}
	public static enum PasswordAccessOption {
		NOW(1), LATER(2);
		public final int option;
		PasswordAccessOption(int option) {
			this.option = option;
		}
		/**
		 * Unknown values fall back to LATER, e.g. 3 gives 2. NOW also becomes LATER while the NOW
		 * request option is disabled.
		 */
		public static int getValidOption(int option) {
			if(PMPUtils.isNowRequestOptionDisabled() && NOW.option == option) {
				return LATER.option;
			}
			for (PasswordAccessOption accessOption : PasswordAccessOption.values()) {
				if(accessOption.option == option) {
					return option;
				}
			}
			return LATER.option;
		}
	}
	
	static final ScheduledExecutorService SCHEDULER = PasstrixliteUtil.getThreadsApi().getScheduledExecutor(5,
			"AccessControl_Password");
	public static ArrayList getAccessControlAdmins(long accessControlId) throws Exception {
		return getAccessControlAdmins(accessControlId, false);
	}
	/**
	 * Returns only listed admins whose current role still contains AccessControl_Authorize. Admins
	 * with no role are dropped. With isUserIdBasedHandle the entries are user-ID strings;
	 * otherwise they are user names. An empty list means no admin qualifies.
	 */
	public static ArrayList getAccessControlAdmins(long accessControlId , boolean isUserIdBasedHandle) throws Exception{
		Column col = new Column("Ptrx_AccessControlAdmin", "ACCESSCONTROL_ID");
		Criteria crit = new Criteria(col,Long.valueOf(accessControlId),0);
		
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccessControlAdmin",crit);
		Iterator it = dataObj.getRows("Ptrx_AccessControlAdmin");
		ArrayList al = new ArrayList();
		while(it.hasNext())
		{
			Row rw = (Row)it.next();
			long userId = (Long) rw.get("USER_ID");
			String user = isUserIdBasedHandle ? String.valueOf(userId) : PMPUtils.getUserName(Long.valueOf(userId)).toString();
			String role = PMPUserUtil.getUserRole(userId);
			if(role != null && PMPRoleUtil.doesRoleContainFeatureRole(role, Roles.FeatureRole.get("AccessControl_Authorize").roleName)){
				al.add(user);				
			}
		}
		return al;
	}
	public static HashMap<String,StringBuilder> getAccessControlGroupAdmins(long accessControlId) throws Exception {
		return getAccessControlGroupAdmins(accessControlId, false);
	}
	//Maps each admin group of the access control to a comma separated list of its admins' names
	public static HashMap<String,StringBuilder> getAccessControlGroupAdmins(long accessControlId , boolean isUserIdBasedHandle) throws Exception{
		ArrayList groups = getAccessControlAdminGroups(accessControlId, true);
		HashMap<String,StringBuilder> al = new HashMap<String,StringBuilder>();
		for(int i=0;i<groups.size();i++){
			ArrayList admins = getAdminsInGroup((Long)groups.get(i));
			StringBuilder adminNames = new StringBuilder();
			String grpName = getUserGroupName((Long)groups.get(i));
			for(int j = 0;j<admins.size();j++){
				adminNames.append(PMPUtils.getUserName((Long)admins.get(j)).toString());
				// The separator is skipped after the last name, giving "a, b, c".
				if(j!=admins.size()-1){
					adminNames.append(", ");
				}
			}
			// A group with no admins maps to an empty builder. Groups sharing a name overwrite
			// each other.
			al.put(grpName, adminNames);
		}
		return al;
	}
	/**
	 * Same shape as getAccessControlGroupAdmins, but for excluded groups and listing all their
	 * users.
	 */
	public static HashMap<String,StringBuilder> getAccessControlGroups(long accessControlId) throws Exception{
		ArrayList groups = getAccessControlExcludedGroups(accessControlId, true);
		HashMap<String,StringBuilder> al = new HashMap<String,StringBuilder>();
		for(int i=0;i<groups.size();i++){
			ArrayList Users = getAllusersInGroup((Long)groups.get(i));
			StringBuilder usersName = new StringBuilder();
			String grpName = getUserGroupName((Long)groups.get(i));
			for(int j = 0;j<Users.size();j++){
				usersName.append(PMPUtils.getUserName((Long)Users.get(j)).toString());
				if(j!=Users.size()-1){
					usersName.append(", ");
				}
			}
			al.put(grpName, usersName);
		}
		return al;
	}
	/**
	 * Same role filter as getAccessControlAdmins, but it returns the user IDs as Long values.
	 */
	public static ArrayList getAccessControlAdminsIds(long accessControlId) throws Exception{
		Column col = new Column("Ptrx_AccessControlAdmin", "ACCESSCONTROL_ID");
		Criteria crit = new Criteria(col,Long.valueOf(accessControlId),0);

		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccessControlAdmin",crit);
		Iterator it = dataObj.getRows("Ptrx_AccessControlAdmin");
		ArrayList al = new ArrayList();
		while(it.hasNext())
		{
			Row rw = (Row)it.next();
			long userId = (Long)rw.get("USER_ID");
			String role = PMPUserUtil.getUserRole(userId);
			if(role != null && PMPRoleUtil.doesRoleContainFeatureRole(role, Roles.FeatureRole.get("AccessControl_Authorize").roleName)){
				al.add(userId);
			}
		}
		return al;
	}
	public static ArrayList getAccessControlUsers(long accessControlId) throws Exception{
		return getAccessControlUsers(accessControlId, false);
	}
	/**
	 * Only individual users are returned; rows for user groups are skipped. There is no role
	 * filter here.
	 */
	public static ArrayList getAccessControlUsers(long accessControlId , boolean isUserIdBasedHandle) throws Exception{
		Column col = new Column("Ptrx_AccessControlUsers", "ACCESSCONTROL_ID");
		Criteria crit = new Criteria(col,Long.valueOf(accessControlId),0);
		col = new Column("Ptrx_AccessControlUsers", "IS_USERGROUP");
		Criteria crit2 = new Criteria(col,Boolean.valueOf(false),0);
		crit=crit.and(crit2);
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccessControlUsers",crit);
		Iterator it = dataObj.getRows("Ptrx_AccessControlUsers");
		ArrayList al = new ArrayList();
		while(it.hasNext())
		{
			Row rw = (Row)it.next();
			long userId = (Long)rw.get("USER_ID");
			String user = isUserIdBasedHandle ? String.valueOf(userId) : PMPUtils.getUserName(Long.valueOf(userId)).toString();
			al.add(user);
		}
		return al;
	}
	public static Map<Long, String[]> getAccessControlNotAuthoriedAdmins(long accessControlId, long resourceId, boolean isUserIdBasedHandle) {
		return getAccessControlUnlistedUsers("Ptrx_AccessControlAdmin", accessControlId, resourceId);
	}	
	public static Map<Long, String[]> getAccessControlNotExculedeUsers(long accessControlId, long resourceId, boolean isUserIdBasedHandle) {
		return getAccessControlUnlistedUsers("Ptrx_AccessControlUsers", accessControlId, resourceId);
	}
	/**
	 * Lists users who could still be added to the access control but are not yet listed. tableName
	 * picks the branch: "Ptrx_AccessControlAdmin" for approvers, "Ptrx_AccessControlUsers" for
	 * excluded users. Returns user ID mapped to {encoded login name, encoded display name}, in
	 * query order. Any exception is printed and yields null, not an empty map.
	 */
	private static Map<Long, String[]> getAccessControlUnlistedUsers(final String tableName, final long accessControlId, final long resourceId) {
		try (final SelectQueryUtil selectQuery = new SelectQueryUtil()) {
			Criteria criteria = null;
			SelectQuery queryImpl = new SelectQueryImpl(Table.getTable("AaaUser"));	
			queryImpl.addJoin(new Join("AaaUser", "AaaLogin",  new String[] {"USER_ID"}, new String[] {"USER_ID"}, 2));
			queryImpl.addJoin(new Join("AaaLogin", "AaaAccount",  new String[] {"LOGIN_ID"}, new String[] {"LOGIN_ID"}, 2));
			if("Ptrx_AccessControlAdmin".equals(tableName)){
				// These role joins exist only so AaaImpliedRole can be referenced by the admin
				// criteria.
				queryImpl.addJoin(new Join("AaaAccount", "AaaAuthorizedRole",  new String[] {"ACCOUNT_ID"}, new String[] {"ACCOUNT_ID"}, 2));
				queryImpl.addJoin(new Join("AaaAuthorizedRole", "AaaRole",  new String[] {"ROLE_ID"}, new String[] {"ROLE_ID"}, 2));
				queryImpl.addJoin(new Join("AaaRole", "AaaImpliedRole",  new String[] {"ROLE_ID"}, new String[] {"ROLE_ID"}, 2));
			}
			queryImpl.addSelectColumn(Column.getColumn("AaaUser","*"));
			queryImpl.addSelectColumn(Column.getColumn("AaaLogin","*"));
			if("Ptrx_AccessControlUsers".equals(tableName)){
				SelectQuery resourcesSubQuery = new SelectQueryImpl(Table.getTable("Ptrx_Resource"));
				resourcesSubQuery.addJoin(new Join("Ptrx_Resource","Ptrx_Owner", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, 2));
				Criteria resourceCrit = new Criteria(new Column("Ptrx_Resource","RESOURCEID"), Long.valueOf(resourceId), 0);
				resourcesSubQuery.addSelectColumn(Column.getColumn("Ptrx_Owner", "USERID"));
				resourcesSubQuery.setCriteria(resourceCrit);
				Long resourceOwnerId = 0l;
				SelectQuery superAdminsSubQuery = new SelectQueryImpl(Table.getTable("Ptrx_SuperAdmin"));
				Criteria crit  = new Criteria(new Column("Ptrx_SuperAdmin", "ISSUPERADMIN"), true, 0);
				superAdminsSubQuery.addSelectColumn(Column.getColumn("Ptrx_SuperAdmin", "USERID"));
				superAdminsSubQuery.setCriteria(crit);
				SelectQuery usersSubQuery = new SelectQueryImpl(Table.getTable("Ptrx_AccessControlUsers"));
				Criteria userCrit = new Criteria(new Column("Ptrx_AccessControlUsers", "ACCESSCONTROL_ID"), Long.valueOf(accessControlId), 0);
				userCrit = userCrit.and(new Criteria(new Column("Ptrx_AccessControlUsers", "IS_USERGROUP"), Boolean.valueOf(false), 0));
				usersSubQuery.addSelectColumn(Column.getColumn("Ptrx_AccessControlUsers", "USER_ID"));
				usersSubQuery.setCriteria(userCrit);
				// Only when accessControlId is not -1 is the user checked against the resource's
				// owners from the subquery. Otherwise the fixed resourceOwnerId is used.
				if(accessControlId != -1l) {
					criteria = new Criteria(new Column("AaaLogin", "USER_ID"), new DerivedColumn("USER_ID", resourcesSubQuery), 1);
				} else {
					criteria = new Criteria(new Column("AaaLogin", "USER_ID"), resourceOwnerId, 1);	
				}
				criteria = criteria.and(new Criteria(new Column("AaaLogin", "USER_ID"),new DerivedColumn("USER_ID", usersSubQuery), 9));
				criteria = criteria.and(new Criteria(new Column("AaaLogin", "USER_ID"),new DerivedColumn("USER_ID", superAdminsSubQuery), 9));
				queryImpl.setCriteria(criteria);	
			}
			else{
				SelectQuery accessControlAuthorize_RolesubQuery = new SelectQueryImpl(Table.getTable("AaaRole"));
				accessControlAuthorize_RolesubQuery.addSelectColumn(Column.getColumn("AaaRole", "ROLE_ID"));
				accessControlAuthorize_RolesubQuery.setCriteria(new Criteria(Column.getColumn("AaaRole", "NAME"),Roles.FeatureRole.get("AccessControl_Authorize").roleName,0));
				SelectQuery adminsSubQuery = new SelectQueryImpl(Table.getTable("Ptrx_AccessControlAdmin"));
				Criteria adminCrit = new Criteria(new Column("Ptrx_AccessControlAdmin", "ACCESSCONTROL_ID"), Long.valueOf(accessControlId), 0);
				adminsSubQuery.addSelectColumn(Column.getColumn("Ptrx_AccessControlAdmin", "USER_ID"));
				adminsSubQuery.setCriteria(adminCrit);
				// Admin candidates are users whose role implies the AccessControl_Authorize role,
				// apart from those already listed as admins below.
				criteria = new Criteria(new Column("AaaImpliedRole", "IMPLIEDROLE_ID"),new DerivedColumn("ROLE_ID", accessControlAuthorize_RolesubQuery), 0);
				criteria = criteria.and(new Criteria(new Column("AaaLogin", "USER_ID"),new DerivedColumn("USER_ID", adminsSubQuery), 9));
				queryImpl.setCriteria(criteria);
			}
			// Read back the branch criteria so the access-channel filter below is ANDed onto them
			// rather than replacing them.
			criteria = queryImpl.getCriteria();
			//To include web access enabled users
			queryImpl.addJoin(new Join("AaaUser","Ptrx_UserDetails",new String[] {"USER_ID"},new String[] {"USERID"},1));
			Criteria webCriteria = new Criteria(Column.getColumn("Ptrx_UserDetails","WEBACCESSSTATUS"), Integer.valueOf(1),0);
			//To include API auth key enabled users
			queryImpl.addJoin(new Join("AaaUser","Ptrx_ApiAuthKey",new String[] {"USER_ID"},new String[] {"USERID"},1));
			Criteria restCriteria = new Criteria(Column.getColumn("Ptrx_ApiAuthKey","ADMINRESTAPISTATUS"), Integer.valueOf(1),0);
			//To include SDK enabled users
			queryImpl.addJoin(new Join("AaaUser","Ptrx_UserSDKAcessDetails",new String[] {"USER_ID"},new String[] {"USER_ID"},1));
			Criteria sdkCriteria = new Criteria(Column.getColumn("Ptrx_UserSDKAcessDetails","ENABLEDBYADMIN"), true,0);
			// A user qualifies only if at least one of web access, REST API key or SDK access is
			// enabled.
			criteria = criteria.and(webCriteria.or(restCriteria.or(sdkCriteria)));
			queryImpl.setCriteria(criteria);
			Map<Long, String[]>  map = new LinkedHashMap<>();
			// The DataSet is closed before the MSP merge, which runs its own queries.
			try(DataSet data = selectQuery.execute(queryImpl)) {
				map = buildUserDetailsMap(data, map);
			}
			if (MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread()) {	// if MSP enabled and in server thread
				List<Long> configuredUsers = new ArrayList<>();
				DataObject userData;
				if("Ptrx_AccessControlUsers".equals(tableName)){
					Criteria userCrit = new Criteria(new Column("Ptrx_AccessControlUsers", "ACCESSCONTROL_ID"), Long.valueOf(accessControlId), 0);
					userCrit=userCrit.and(new Criteria(new Column("Ptrx_AccessControlUsers", "IS_USERGROUP"), Boolean.valueOf(false), 0));
					userData = PersistenceHandler.getObjects("Ptrx_AccessControlUsers",userCrit);
					// Mirrors the query branch, where the owner is only excluded when
					// accessControlId is not -1.
					if(accessControlId != -1l) {
						long ownerId = PMPUtils.getResourceOwnerId(resourceId);
						configuredUsers.add(ownerId);
					}
				}
				else{
					Criteria userCrit = new Criteria(new Column("Ptrx_AccessControlAdmin", "ACCESSCONTROL_ID"), Long.valueOf(accessControlId), 0);
					userData = PersistenceHandler.getObjects("Ptrx_AccessControlAdmin",userCrit);
				}
				Iterator<Row> it = userData.getRows(tableName);
				while(it.hasNext())
				{  
					Row rw = (Row)it.next();
					long userId = (Long) rw.get("USER_ID");
					configuredUsers.add(userId);
				}
				Map<Long, String[]> featureRoleUsers = PMPUserUtil.getMSPAdminsContainingFeatureRole("Ptrx_AccessControlUsers".equals(tableName) ? Roles.FeatureRole.get("AllUsers").roleName : Roles.FeatureRole.get("AccessControl_Authorize").roleName);
				// Users already configured, plus the resource owner in the users branch, must not
				// be offered again.
				for (Long key : configuredUsers) featureRoleUsers.remove(key);
				for(Map.Entry<Long,String[]> entry : featureRoleUsers.entrySet()) {
					String[] originalArray = entry.getValue();
					// Encode in place so these entries match the HTML-encoded values that
					// buildUserDetailsMap produced for the query rows.
					for(int i = 0;i<originalArray.length;i++) {
						originalArray[i] = PasstrixliteUtil.encodeHTML(originalArray[i]);
					}
				}	
				// Entries with the same user ID replace those from the query.
				map.putAll(featureRoleUsers);
			}		
			return map;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	private static Map<Long,String[]> buildUserDetailsMap(DataSet data, Map<Long,String[]> map) throws SQLException {
		return buildUserDetailsMap(data, map, true);
	}  
	private static Map<Long,String[]> buildUserDetailsMap(DataSet data, Map<Long,String[]> map, boolean appendMSPString) throws SQLException {
		while(data.next()){    			
			String userName =data.getString("NAME");
			String firstName =data.getString("MIDDLE_NAME");
			String lastName =data.getString("LAST_NAME");

			// MIDDLE_NAME is used as the first name. For example, "Jane" and "Doe" give "Jane
			// Doe", and "Jane" with a blank last name gives "Jane". A blank or null MIDDLE_NAME
			// falls back to the login name.
			firstName = (firstName==null||"".equals(firstName.trim()))?userName:
				( (lastName==null||"".equals(lastName.trim()) ) ? firstName : new StringBuilder(firstName).append(" ").append(lastName).toString() );
			// With MSP on, the org display name is appended, e.g. "Jane Doe (Org)". It is appended
			// before encoding, so the whole label is encoded once.
			if(appendMSPString && MSPUtil.isMSPEnabled) {
				firstName = new StringBuilder(firstName).append(" (").append(OrganizationUtil.getOrgDisplayName(MSPUtil.getOrgIdFromThreadLocal())).append(")").toString();
			}
			// The admin branch joins through roles, so one user can produce several rows. Keying
			// by USER_ID keeps one entry per user, with the last row winning.
			map.put(data.getLong("USER_ID"), new String[] {PasstrixliteUtil.encodeHTML(userName),PasstrixliteUtil.encodeHTML(firstName)});
		}    			
		return map;
	}
}
