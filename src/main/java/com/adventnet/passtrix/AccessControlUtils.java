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
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.persistence.internal.UniqueValueHolder;
import java.util.Collection;
import org.json.JSONArray;
import org.json.JSONObject;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.user.util.UserUtil;
import com.adventnet.persistence.DataAccessException;
import java.util.logging.Level;
import javax.servlet.http.HttpServletRequest;
import com.adventnet.passtrix.remote.EphemeralUtils;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.MailTemplate.utils.MailTemplateDetails;
import com.adventnet.passtrix.client.PassTrixFilter;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.helpdesk.CriteriaDataPojo;
import com.adventnet.passtrix.mobileapi.PMPAPIPasswordUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.runnable.ResourceAuditJob;
import com.adventnet.passtrix.runnable.SendMailJob;
import com.adventnet.passtrix.server.util.ServerUtil;
import com.adventnet.passtrix.tasks.PasswordAccessAdminReminder;
import com.adventnet.passtrix.tasks.PasswordAccessReminder;
import com.adventnet.passtrix.tasks.PasswordCheckout;
import com.adventnet.passtrix.tasks.VoidPasswordRequest;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.probe.AppGatewayServerUtils;
import com.adventnet.passtrix.client.transformer.HomeTabTransformer;
import com.adventnet.passtrix.integrations.itom.IntegrationDataHandler;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.pki.PKIDataProcessor;
import com.adventnet.passtrix.pki.mapping.util.PKIDataIntegrationUtil;
import com.adventnet.passtrix.remote.windows.WindowsRemoteUtils;
import com.adventnet.passtrix.runnable.ADMPActionRemoveJob;
import com.adventnet.passtrix.utils.AccessPolicyConditionUtil;
import com.adventnet.passtrix.utils.PasswordCheckoutUtil;
import java.util.concurrent.TimeUnit;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.passtrix.utils.PasswordGenerator;
import com.adventnet.persistence.ReadOnlyPersistence;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.passtrix.restapi.utils.accounts.AccessControlAPIUtils;
import java.util.HashSet;
import com.adventnet.ds.query.Range;
import java.util.Collections;
import java.util.Set;
import com.adventnet.passtrix.runnable.LSPSessionDeleteJob;
import com.adventnet.passtrix.runnable.LocalGrpRemoveJob;
import java.util.Arrays;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.QueryConstants;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Static helpers for access-control rows. Each getter loads the Ptrx_AccessControl row by id and
 * returns a fixed default when none exists.
 */

/**
 * Builds the HTML for the access-control column of a password row. The markup depends on whether a
 * request workflow applies, the request state, certificate vs password accounts, secondary-server
 * restrictions and retrieval rules.
 */

/**
 * Helpers that drive approval, check-in and holder lookup for password access requests stored in
 * Ptrx_RequestRelease.
 */

/**
 * Helpers for password access requests: rejecting them, reading access control tasks, resetting
 * passwords after use, and counting the requests waiting for an administrator.
 */

/**
 * Access-control rules for password requests: whether a user may use or change a password, how
 * admin approvals are recorded and counted, and when auto-approval applies.
 */

/**
 * Utility methods for access control: auto-approval settings and timing,
 * deletion of access requests and control records, and lookups of requests,
 * accounts and resources with access control enabled.
 */

/**
 * Static helpers that query access-control tables through PersistenceHandler and shape the results
 * for reports.
 */

/**
 * Access-control lookups: pending password requests grouped by requester, audit reports of access
 * requests, and the checks that decide whether a user must raise a request before using a
 * password.
 */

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

    /**
     * The codes are stored in INACTIVE_STATUS_CODE; disbleAccessControl writes DISABLED_BY_USER
     * (2).
     */
    public enum AccessControlInActiveStatusCode {

        /**
         * These codes are stored in Ptrx_AccessControl.INACTIVE_STATUS_CODE and matched by value,
         * so changing a number detaches existing rows from its constant.
         */
        DISABLED_BY_SYSTEM(1L),
        DISABLED_BY_USER(2L),
        TRASH(3L)

        ;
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

    /**
     * Shared pool of five threads, used to run post-check-in password resets off the caller's
     * thread.
     */
    static final ScheduledExecutorService SCHEDULER = PasstrixliteUtil.getThreadsApi().getScheduledExecutor(5, "AccessControl_Password");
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
					Row rw = it.next();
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

	// Copies the access control configuration of sourceAssetId onto the account in user, adding the rows to dataObj
	public static DataObject updateAccessControlTables(long accessControlId, long sourceAssetId, Row user, String configureTableName, DataObject dataObj) {

		try {
			DataObject accessControlDO = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID", accessControlId);

			Row accessControlRow = null;

			if (accessControlDO.containsTable("Ptrx_AccessControl")) {

				Iterator accessControlIt = accessControlDO.getRows("Ptrx_AccessControl");

				while (accessControlIt.hasNext()) {

					accessControlRow = (Row) accessControlIt.next();

					// A fresh generated id replaces the source id, so the copied row is saved as a
					// new access control instead of overwriting the one it was read from.
					UniqueValueHolder uvh = PersistenceUtil.getUVHValueForColumn("Ptrx_AccessControl","ACCESSCONTROL_ID");
					accessControlRow.set("ACCESSCONTROL_ID", uvh);
					dataObj.addRow(accessControlRow);
				}
			}

			// Only Ptrx_ResourceAccessControl is keyed by RESOURCEID. Any other table name is
			// treated as keyed by ACCOUNTID.
			String columnName = configureTableName.equals("Ptrx_ResourceAccessControl") ? "RESOURCEID" : "ACCOUNTID";

			DataObject accountAccessControlDO = PersistenceHandler.getObjects(configureTableName, columnName, sourceAssetId);

			if (accountAccessControlDO.containsTable(configureTableName)) {

				Iterator accessControlIt = accountAccessControlDO.getRows(configureTableName);

				while (accessControlIt.hasNext()) {
					Row acccountAccessControlRow = (Row) accessControlIt.next();
					// Every later table copies this id from accessControlRow, so those steps
					// depend on at least one Ptrx_AccessControl row having been read above. If
					// several were read, the last one is used.
					acccountAccessControlRow.set("ACCESSCONTROL_ID", accessControlRow.get("ACCESSCONTROL_ID"));
					acccountAccessControlRow.set(columnName, user.get("ACCOUNTID"));
					dataObj.addRow(acccountAccessControlRow);
				}
			}

			//Password mapping table
			DataObject acessControlMappingDO = PersistenceHandler.getObjects("Ptrx_AccessControlMapping", "ACCOUNTID", sourceAssetId);
			if (acessControlMappingDO.containsTable("Ptrx_AccessControlMapping")) {

				Iterator accessControlIt = acessControlMappingDO.getRows("Ptrx_AccessControlMapping");

				while (accessControlIt.hasNext()) {
					Row accessControlMappingRow = (Row) accessControlIt.next();
					accessControlMappingRow.set("ACCESSCONTROL_ID", accessControlRow.get("ACCESSCONTROL_ID"));
					accessControlMappingRow.set("ACCOUNTID", user.get("ACCOUNTID"));
					dataObj.addRow(accessControlMappingRow);
				}
			}

			DataObject accessControlAutoApprovalDO = PersistenceHandler.getObjects("Ptrx_AccessControlAutoApproval", "ACCESSCONTROL_ID", accessControlId);

			if (accessControlAutoApprovalDO.containsTable("Ptrx_AccessControlAutoApproval")) {

				Iterator accessControlAutoApproval = accessControlAutoApprovalDO.getRows("Ptrx_AccessControlAutoApproval");

				while (accessControlAutoApproval.hasNext()) {
					// Each copied auto-approval row needs its own generated AUTOAPPROVAL_ID, so a
					// new holder is taken on every pass rather than once before the loop.
					UniqueValueHolder uvh = PersistenceUtil.getUVHValueForColumn("Ptrx_AccessControlAutoApproval", "AUTOAPPROVAL_ID");

					Row accessControlAutoApprovalRow = (Row) accessControlAutoApproval.next();

					accessControlAutoApprovalRow.set("AUTOAPPROVAL_ID", uvh);

					accessControlAutoApprovalRow.set("ACCESSCONTROL_ID", accessControlRow.get("ACCESSCONTROL_ID"));

					dataObj.addRow(accessControlAutoApprovalRow);
				}
			}

			DataObject accessControlAdminDO = PersistenceHandler.getObjects("Ptrx_AccessControlAdmin", "ACCESSCONTROL_ID", accessControlId);

			if (accessControlAdminDO.containsTable("Ptrx_AccessControlAdmin")) {

				Iterator accessControlAdminIt = accessControlAdminDO.getRows("Ptrx_AccessControlAdmin");

				while (accessControlAdminIt.hasNext()) {

					Row accessControlAdminRow = (Row) accessControlAdminIt.next();

					accessControlAdminRow.set("ACCESSCONTROL_ID", accessControlRow.get("ACCESSCONTROL_ID"));

					dataObj.addRow(accessControlAdminRow);
				}
			}

			DataObject accessControlAdminGroupDO = PersistenceHandler.getObjects("Ptrx_AccessControlAdminGroup","ACCESSCONTROL_ID", accessControlId);

			if (accessControlAdminGroupDO.containsTable("Ptrx_AccessControlAdminGroup")) {

				Iterator accessControlAdminGroupIt = accessControlAdminGroupDO.getRows("Ptrx_AccessControlAdminGroup");

				while (accessControlAdminGroupIt.hasNext()) {

					Row accessControlAdminGroupRow = (Row) accessControlAdminGroupIt.next();

					accessControlAdminGroupRow.set("ACCESSCONTROL_ID", accessControlRow.get("ACCESSCONTROL_ID"));

					dataObj.addRow(accessControlAdminGroupRow);
				}
			}
			
			DataObject accessControlUsersDO = PersistenceHandler.getObjects("Ptrx_AccessControlUsers","ACCESSCONTROL_ID", accessControlId);
			if (accessControlUsersDO.containsTable("Ptrx_AccessControlUsers")) {
				Iterator accessControlUsersIt = accessControlUsersDO.getRows("Ptrx_AccessControlUsers");
				while (accessControlUsersIt.hasNext()) {
					Row accessControlUsersRow = (Row) accessControlUsersIt.next();
					accessControlUsersRow.set("ACCESSCONTROL_ID", accessControlRow.get("ACCESSCONTROL_ID"));
					dataObj.addRow(accessControlUsersRow);
				}
			}
			
			DataObject accessControlGroupsDO = PersistenceHandler.getObjects("Ptrx_AccessControlGroups", "ACCESSCONTROL_ID", accessControlId);
			if (accessControlGroupsDO.containsTable("Ptrx_AccessControlGroups")) {
				Iterator accessControlGroupsIt = accessControlGroupsDO.getRows("Ptrx_AccessControlGroups");
				while (accessControlGroupsIt.hasNext()) {
					Row accessControlGroupsRow = (Row) accessControlGroupsIt.next();
					accessControlGroupsRow.set("ACCESSCONTROL_ID", accessControlRow.get("ACCESSCONTROL_ID"));
					dataObj.addRow(accessControlGroupsRow);
				}
			}
			
			return dataObj;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataObj;
	}

	public static void updateAccessControlAdmins(long oldAccessControlId, Long newAccessControlId, Collection<Long> adminIds) throws Exception {

		Criteria criteria = new Criteria(new Column("Ptrx_AccessControlAdmin", "ACCESSCONTROL_ID"), oldAccessControlId, 0);

		// The old id's rows are removed before the new id's rows are written. With a null adminIds
		// only the delete takes effect, and update runs on an empty DataObject.
		PersistenceHandler.delete(criteria);

		DataObject dataObj = PersistenceHandler.getNewDO();
		if (adminIds != null) {
			for (Long adminId : adminIds) {
				Row row = new Row("Ptrx_AccessControlAdmin");
				row.set("ACCESSCONTROL_ID", newAccessControlId);
				row.set("USER_ID", adminId);
				dataObj.addRow(row);
			}
		}
		PersistenceHandler.update(dataObj);
	}
	
	public static void updateAccessControlUsers(long oldAccessControlId, Long newAccessControlId, String[] userIds) throws Exception {
		
		Criteria criteria = new Criteria(new Column("Ptrx_AccessControlUsers", "ACCESSCONTROL_ID"), oldAccessControlId, 0);
		PersistenceHandler.delete(criteria);
		ArrayList <Long> userIdsL = new ArrayList<Long>();
		if (userIds != null) {
			  for(String userId:userIds){
					 // A non-numeric id throws NumberFormatException after the delete has run, and
					 // no new rows are saved.
					 Long userID = Long.valueOf(userId.toString());
			         userIdsL.add(userID);
			     }
		}
		DataObject dataObj = PersistenceHandler.getNewDO();
		if (userIdsL != null) {
			for (int i=0;i<userIdsL.size();i++) {
				Row r1 =new Row("Ptrx_AccessControlUsers");		
				r1.set("ACCESSCONTROL_ID", newAccessControlId);
				r1.set("USER_ID", userIdsL.get(i));
				dataObj.addRow(r1);	
			}
		}
		PersistenceHandler.update(dataObj);
	}
		
	public static void updateAccessControlGroups(long oldAccessControlId, Long newAccessControlId, String[] groupIds) throws Exception {
		
		Criteria criteria = new Criteria(new Column("Ptrx_AccessControlGroups", "ACCESSCONTROL_ID"),oldAccessControlId, 0);
		PersistenceHandler.delete(criteria);
		DataObject dataObj = PersistenceHandler.getNewDO();
		if (groupIds != null) {
			  for(String groupId:groupIds){
					 // Ids are parsed inside the loop, so one bad entry stops the call before
					 // update runs, and none of the new group rows are saved.
					 Long groupID = Long.valueOf(groupId.toString());
					 Row r1 =new Row("Ptrx_AccessControlGroups");
					 r1.set("ACCESSCONTROL_ID", newAccessControlId);
					 r1.set("USERGROUPID", groupID);
					 dataObj.addRow(r1);
			     }
		}
		PersistenceHandler.update(dataObj);
	}
	
	
	public static void updateAccessControlAutoApprovalDetails(Long oldAccessControlId, Long newAccessControlId, HashMap<Integer, JSONArray> autoApprovalDayTime) throws Exception {

		Criteria cr1 = new Criteria(new Column("Ptrx_AccessControlAutoApproval", "ACCESSCONTROL_ID"), oldAccessControlId, 0);

		PersistenceHandler.delete(cr1);

		int fromHrs = 0;
		int fromMins = 0;
		int toHrs = 0;
		int toMins = 0;
		int autoapprovalday = -1;
		DataObject dataObj = PersistenceHandler.getNewDO();

		// A null map throws here. An empty map still writes one row, with all times 0 and
		// AUTOAPPROVAL_DAY -1.
		if (!autoApprovalDayTime.isEmpty()) {

			for (Map.Entry<Integer, JSONArray> entry : autoApprovalDayTime.entrySet()) {

				JSONArray multipleTimeConfForDay = entry.getValue();
				int length = multipleTimeConfForDay.length();
				int timeconf = 0;
				// Each JSON object in a day's array becomes its own row, so one day can hold
				// several time windows. getInt throws if any of the four keys is missing.
				for (timeconf = 0; timeconf < length; timeconf++) {

					JSONObject timeConf = (JSONObject) multipleTimeConfForDay.get(timeconf);

					fromHrs = timeConf.getInt("FROM_HRS");
					fromMins = timeConf.getInt("FROM_MINS");
					toHrs = timeConf.getInt("TO_HRS");
					toMins = timeConf.getInt("TO_MINS");
					autoapprovalday = entry.getKey();

					Row autoApprovalRow = new Row("Ptrx_AccessControlAutoApproval");

					autoApprovalRow.set("ACCESSCONTROL_ID", newAccessControlId);
					autoApprovalRow.set("FROM_HRS", fromHrs);
					autoApprovalRow.set("FROM_MINS", fromMins);
					autoApprovalRow.set("TO_HRS", toHrs);
					autoApprovalRow.set("TO_MINS", toMins);
					autoApprovalRow.set("AUTOAPPROVAL_DAY", autoapprovalday);

					dataObj.addRow(autoApprovalRow);
				}
			}
		} else {

			Row autoApprovalRow = new Row("Ptrx_AccessControlAutoApproval");

			autoApprovalRow.set("ACCESSCONTROL_ID", newAccessControlId);
			autoApprovalRow.set("FROM_HRS", fromHrs);
			autoApprovalRow.set("FROM_MINS", fromMins);
			autoApprovalRow.set("TO_HRS", toHrs);
			autoApprovalRow.set("TO_MINS", toMins);
			autoApprovalRow.set("AUTOAPPROVAL_DAY", autoapprovalday);

			dataObj.addRow(autoApprovalRow);
		}
		PersistenceHandler.update(dataObj);
	}
	
	public static void updateAccessControlDetails(Long accessControlId, Long accContConfiguredAssetId, String configureAccessTableName, 
			String checkoutTimeout, String reminderMins, boolean isReset, boolean isDual, boolean isReason, boolean isRemind, 
			boolean isGraceTime,String graceTime,boolean isAutoApprove,boolean isHelpDesk, int approvalAdminCount, boolean isAlltimeAutoApprove, boolean isHelpDeskSDP) throws Exception{
		// Keeps the older signature working; access controls saved through it are never ephemeral.
		updateAccessControlDetails(accessControlId,accContConfiguredAssetId,configureAccessTableName,checkoutTimeout,reminderMins,isReset,isDual,isReason,
		                    isRemind,isGraceTime,graceTime,isAutoApprove,isHelpDesk,approvalAdminCount,isAlltimeAutoApprove,isHelpDeskSDP,false);
	}

	public static void updateAccessControlDetails(Long accessControlId, Long accContConfiguredAssetId, String configureAccessTableName, 
			String checkoutTimeout, String reminderMins, boolean isReset, boolean isDual, boolean isReason, boolean isRemind, 
			boolean isGraceTime,String graceTime,boolean isAutoApprove,boolean isHelpDesk, int approvalAdminCount, boolean isAlltimeAutoApprove, boolean isHelpDeskSDP, boolean isEphemeral) throws Exception{

		String columnName = configureAccessTableName.equals("Ptrx_ResourceAccessControl") ? "RESOURCEID" : "ACCOUNTID";

		// The old access control row and its config row are deleted and then rebuilt from the
		// arguments below, rather than edited in place.
		Criteria accessCntDelete = new Criteria(new Column("Ptrx_AccessControl", "ACCESSCONTROL_ID"), accessControlId, 0);

		PersistenceHandler.delete(accessCntDelete);

		Criteria mappingTableDelete = new Criteria(new Column(configureAccessTableName, "ACCESSCONTROL_ID"), accessControlId, 0);

		PersistenceHandler.delete(mappingTableDelete);

		// A null or non-digit checkoutTimeout falls back to 0. For example, "30" gives 30, and
		// both "-5" and "abc" give 0. A digit string beyond int range still throws from parseInt.
		int chkTime =0;
		if(checkoutTimeout != null && ClientUtil.validateInput("[0-9]+", checkoutTimeout))
			chkTime=Integer.parseInt(checkoutTimeout);
		DataObject dataObj = PersistenceHandler.getNewDO();

		Row accessCntRow = new Row("Ptrx_AccessControl");

		accessCntRow.set("CHECKOUT_TIMEOUT", new Long(chkTime));

		// reminderMins and graceTime are not validated. A null or non-numeric value throws here,
		// after the two deletes above have already run.
		accessCntRow.set("REMINDER_MINUTES", new Long(reminderMins));

		accessCntRow.set("RESET_ALLOWED", isReset);

		accessCntRow.set("DUAL_APPROVAL", isDual);

		accessCntRow.set("Approval_Count", approvalAdminCount);

		accessCntRow.set("IS_REASON", isReason);
		
		accessCntRow.set("IS_REMIND", isRemind);
		
		accessCntRow.set("IS_GRACETIME", isGraceTime);
		
		accessCntRow.set("GRACE_TIME", new Long(graceTime));
		
		accessCntRow.set("HELPDESK_APPROVAL", isHelpDesk);

		accessCntRow.set("HELPDESK_APPROVAL_SDP", isHelpDeskSDP);
		
		// A rebuilt access control is always saved with STATUS true.
		accessCntRow.set("STATUS",true);

		accessCntRow.set("AUTO_APPROVE", isAutoApprove);

		accessCntRow.set("IS_ALLDAY_AUTOAPPROVED", isAlltimeAutoApprove);

		accessCntRow.set("IS_EPHEMERAL",isEphemeral);

		dataObj.addRow(accessCntRow);

		Row accCntConfRow = new Row(configureAccessTableName);

		// The new access control row never has accessControlId set on it, so the config row links
		// to whatever id that new row holds, not to the deleted one.
		accCntConfRow.set("ACCESSCONTROL_ID", accessCntRow.get("ACCESSCONTROL_ID"));

		accCntConfRow.set(columnName, accContConfiguredAssetId);

		dataObj.addRow(accCntConfRow);

		PersistenceHandler.update(dataObj);
	}

	public static void updateAccessControlResourceMappingTable(Long accessControlId, Long accContConfiguredAssetId) throws Exception {

		// The resource's accounts that already have their own active account-level mapping
		// (CONFIG_TYPE 0) are left out, so the resource setting never replaces them. For example,
		// accounts [5, 6, 7] with 6 configured directly map only 5 and 7.
		List<Long> accountIds = ResourceUtils.getAccountIdsBelongingToResource(accContConfiguredAssetId);

		if(null != accountIds) {
			List<Long> alreadyConfiguredAccountIds = getAccessControlConfiguredAccountIds(accountIds);
			accountIds.removeAll(alreadyConfiguredAccountIds);
			// Mappings written from a resource carry CONFIG_TYPE 1, and account-level ones carry
			// 0. getAccessControlConfiguredAccountIds relies on this split.
			updateAccessControlMappingTable(accessControlId, accountIds, 1l);
		}

	}

	public static void updateAccessControlAccountMappingTable(Long accessControlId, Long accContConfiguredAssetId) throws Exception {
		List<Long> accountIds = new ArrayList<Long>();
		accountIds.add(accContConfiguredAssetId);
		updateAccessControlMappingTable(accessControlId, accountIds, 0l);
	}

	public static void updateAccessControlMappingTable(Long accessControlId, List<Long> accountIds, Long configType) throws Exception {

		// Every existing mapping for these accounts is removed first, whatever its access control
		// or config type. Each account then ends with the single row written below.
		Criteria accessCntDelete = new Criteria(new Column("Ptrx_AccessControlMapping", "ACCOUNTID"), accountIds.toArray(), 8);

		PersistenceHandler.delete(accessCntDelete);

		DataObject dataObj = PersistenceHandler.getNewDO();

		for(Long accountId : accountIds) {
			Row accountRow = new Row("Ptrx_AccessControlMapping");
			accountRow.set("ACCESSCONTROL_ID", accessControlId);
			accountRow.set("ACCOUNTID", accountId);
			accountRow.set("CONFIG_TYPE",configType);
			dataObj.addRow(accountRow);
		}
		PersistenceHandler.update(dataObj);
	}
	
	public static List<Long> getAccessControlConfiguredAccountIds(List<Long> accountIds) throws Exception{
		List<Long> alreadyConfiguredAccountIds = new ArrayList<Long>();
		
		SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_AccessControlMapping"));
		query.addSelectColumn(Column.getColumn("Ptrx_AccessControlMapping", "*"));
		query.addSelectColumn(Column.getColumn("Ptrx_AccessControl", "*"));
		query.addJoin(new Join("Ptrx_AccessControlMapping", "Ptrx_AccessControl",new String[] {"ACCESSCONTROL_ID" }, new String[] {"ACCESSCONTROL_ID" }, 2));
		// Only account-level (CONFIG_TYPE 0) mappings whose access control has STATUS true count
		// as already configured. Disabled ones do not block a resource-level mapping.
		Criteria commonIdcriteria = new Criteria(Column.getColumn("Ptrx_AccessControlMapping", "ACCOUNTID"), accountIds.toArray(), 8).and(new Criteria(Column.getColumn("Ptrx_AccessControlMapping", "CONFIG_TYPE"), 0, 0));
		commonIdcriteria = commonIdcriteria.and(new Criteria(new Column("Ptrx_AccessControl", "STATUS"), true, 0));
		query.setCriteria(commonIdcriteria);
		
		DataObject dobj = PersistenceHandler.persistence.get(query);
		if (!dobj.isEmpty()) {
			Iterator<Row> itr = dobj.getRows("Ptrx_AccessControlMapping");
			while(itr.hasNext()) {
				alreadyConfiguredAccountIds.add((Long)itr.next().get("ACCOUNTID"));
			}
		}
		return alreadyConfiguredAccountIds;
	}

	public static Long getResourceAccessControlId(long resourceId) throws Exception {
		return getTableSpecificAccessControlId("Ptrx_ResourceAccessControl",resourceId);
	}

	public static Long getAccountsAccessControlId(long accountID) throws Exception {
		return getTableSpecificAccessControlId("Ptrx_AccountAccessControl",accountID);
	}

	public static Long getTableSpecificAccessControlId(String tablename, long commonId) throws Exception {
		String columnName = tablename.equals("Ptrx_ResourceAccessControl") ? "RESOURCEID" : "ACCOUNTID";

		SelectQueryImpl accessQueryImpl = new SelectQueryImpl(new Table(tablename));

		Column column = new Column(tablename, "*");

		accessQueryImpl.addSelectColumn(column);

		Criteria commonIdcriteria = new Criteria(new Column(tablename, columnName), commonId, 0);

		accessQueryImpl.setCriteria(commonIdcriteria);

		DataObject accessDO = PersistenceHandler.persistence.get(accessQueryImpl);

		// Returns 0, never null, when the asset has no row. If several rows match, only the one
		// getRow returns is used.
		Long accessControlId = 0l;

		if (accessDO.containsTable(tablename)) {

			Row row = accessDO.getRow(tablename);

			// The value is read through toString, so any numeric column type parses to a Long.
			accessControlId = Long.parseLong(row.get("ACCESSCONTROL_ID").toString());
		}

		return accessControlId;
	}

	public static Long getAccessControlId(long accountID) throws Exception {
		return getAccessControlId(accountID, false);
	}
	
	public static Long getAccessControlId(long accountID, boolean isActiveCheck) throws Exception {
		
		SelectQueryImpl accessQueryImpl = new SelectQueryImpl(new Table("Ptrx_AccessControlMapping"));

		Column column = new Column("Ptrx_AccessControlMapping", "*");

		accessQueryImpl.addSelectColumn(column);

		Criteria commonIdcriteria = new Criteria(new Column("Ptrx_AccessControlMapping", "ACCOUNTID"), accountID, 0);
		// Without the active check, a mapping to an access control whose STATUS is false is still
		// returned.
		if (isActiveCheck) {
			accessQueryImpl.addJoin(new Join("Ptrx_AccessControlMapping", "Ptrx_AccessControl",new String[] {"ACCESSCONTROL_ID" }, new String[] {"ACCESSCONTROL_ID" }, 2));
			commonIdcriteria = commonIdcriteria.and(new Criteria(new Column("Ptrx_AccessControl", "STATUS"), true, 0));
		}
		accessQueryImpl.setCriteria(commonIdcriteria);

		DataObject accessDO = PersistenceHandler.persistence.get(accessQueryImpl);

		// Returns 0 when the account has no mapping, or when its access control is inactive and
		// the active check is on.
		Long accessControlId = 0l;

		if (accessDO.containsTable("Ptrx_AccessControlMapping")) {

			Row row = accessDO.getRow("Ptrx_AccessControlMapping");

			accessControlId = Long.parseLong(row.get("ACCESSCONTROL_ID").toString());
		}

		return accessControlId;
	}

    @Deprecated
    public static int getRequestTimeout(long accessControId) throws Exception {
        DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID", accessControId);
        int timeOut = 0;
        if (obj.containsTable("Ptrx_AccessControl")) {
            Row rw = obj.getRow("Ptrx_AccessControl");
            timeOut = Integer.parseInt(rw.get("REQUEST_TIMEOUT").toString());
        }
        return timeOut;
    }

    public static int getAccessControlConfigType(long accountId) throws Exception {
        DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControlMapping", "ACCOUNTID", accountId);
        // 0 is returned when the account has no mapping row.
        int configType = 0;
        if (obj.containsTable("Ptrx_AccessControlMapping")) {
            Row row = obj.getRow("Ptrx_AccessControlMapping");
            configType = Integer.parseInt(row.get("CONFIG_TYPE").toString());
        }
        return configType;
    }

    public static int getCheckoutTimeout(long accessControId) throws Exception {
        DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID", accessControId);
        int timeOut = 0;
        if (obj.containsTable("Ptrx_AccessControl")) {
            Row rw = obj.getRow("Ptrx_AccessControl");
            timeOut = Integer.parseInt(rw.get("CHECKOUT_TIMEOUT").toString());
            // A stored timeout of zero or less falls back to the global password duration times
            // 60. For example, a duration of "30" gives 1800. A non-numeric duration throws
            // NumberFormatException.
            if (timeOut <= 0) {
                timeOut = Integer.parseInt(PMPUtils.getPasswordDur())*60;
            }
        }
        return timeOut;
    }

    public static boolean isResetAllowed(long accessControlId) throws Exception {
        DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID", accessControlId);
        // When no row exists, reset is allowed by default. isReasonChecked also defaults to true,
        // unlike the other flag getters.
        boolean isReset = true;
        if (obj.containsTable("Ptrx_AccessControl")) {
            Row rw = obj.getRow("Ptrx_AccessControl");
            // Boolean.valueOf gives true only for "true" in any letter case, and any other text
            // gives false. A null column value throws NullPointerException at toString.
            isReset = Boolean.valueOf(rw.get("RESET_ALLOWED").toString());
        }
        return isReset;
    }

    public static boolean isDualApproved(long accessControlId) throws Exception {
        DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID", accessControlId);
        boolean isReset = false;
        if (obj.containsTable("Ptrx_AccessControl")) {
            Row rw = obj.getRow("Ptrx_AccessControl");
            isReset = Boolean.valueOf(rw.get("DUAL_APPROVAL").toString());
        }
        return isReset;
    }

    public static boolean isEphemeralChecked(long accessControlId) throws Exception {
        DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID", accessControlId);
        boolean isEphemeral = false;
        if (obj.containsTable("Ptrx_AccessControl")) {
            Row row = obj.getRow("Ptrx_AccessControl");
            // Ephemeral access counts only while the control itself is enabled, so both flags must
            // be true.
            isEphemeral = row.getBoolean("IS_EPHEMERAL") && row.getBoolean("STATUS") ;
        }
        return isEphemeral;
    }

    public static long getAccessControlAdminCount(long accessControlId) throws Exception {
        DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID", accessControlId);
        long adminCount = 0;
        if (obj.containsTable("Ptrx_AccessControl")) {
            Row rw = obj.getRow("Ptrx_AccessControl");
            adminCount = (Long) rw.get("Approval_Count");
        }
        return adminCount;
    }

    public static JSONObject getAccesscontrolMiscellaneousSettings(long accessControlId) throws Exception {
        DataObject accesscontrolObj = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID", accessControlId);
        JSONObject settingJson = new JSONObject();
        if (accesscontrolObj.containsTable("Ptrx_AccessControl")) {
            Row accesscontrolRow = accesscontrolObj.getRow("Ptrx_AccessControl");
            // Without a matching row, the caller gets an empty JSONObject, not null.
            settingJson = accesscontrolRow.getAsJSON();
        }
        return settingJson;

    }

    public static boolean isReasonChecked(long accessControlId) throws Exception {
        DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID", accessControlId);
        boolean isReason = true;
        if (obj.containsTable("Ptrx_AccessControl")) {
            Row rw = obj.getRow("Ptrx_AccessControl");
            isReason = Boolean.valueOf(rw.get("IS_REASON").toString());
        }
        return isReason;
    }

    public static boolean isRemindChecked(long accessControlId) throws Exception {
        DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID", accessControlId);
        boolean isRemind = false;
        if (obj.containsTable("Ptrx_AccessControl")) {
            Row rw = obj.getRow("Ptrx_AccessControl");
            isRemind = Boolean.valueOf(rw.get("IS_REMIND").toString());
        }
        return isRemind;
    }

    public static boolean isGraceTimeChecked(long accessControlId) throws Exception {
        DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID", accessControlId);
        boolean isGraceTime = false;
        if (obj.containsTable("Ptrx_AccessControl")) {
            Row rw = obj.getRow("Ptrx_AccessControl");
            isGraceTime = Boolean.valueOf(rw.get("IS_GRACETIME").toString());
        }
        return isGraceTime;
    }

    @Deprecated
    public static boolean autoCheckinEnabled(long accessControlId) throws Exception {
        DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID", accessControlId);
        boolean autoCheckin = false;
        if (obj.containsTable("Ptrx_AccessControl")) {
            Row rw = obj.getRow("Ptrx_AccessControl");
            autoCheckin = Boolean.valueOf(rw.get("AUTO_CHECKIN").toString());
        }
        return autoCheckin;
    }

    public static int getReminderMins(long accessControlId) throws Exception {
        DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID", accessControlId);
        // Defaults to 15 when no access control row exists.
        int remindMins = 15;
        if (obj.containsTable("Ptrx_AccessControl")) {
            Row rw = obj.getRow("Ptrx_AccessControl");
            remindMins = Integer.valueOf(rw.get("REMINDER_MINUTES").toString());
        }
        return remindMins;
    }

    public static int getGraceTime(long accessControlId) throws Exception {
        DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID", accessControlId);
        // Defaults to 10 when no access control row exists.
        int gracetime = 10;
        if (obj.containsTable("Ptrx_AccessControl")) {
            Row rw = obj.getRow("Ptrx_AccessControl");
            gracetime = Integer.valueOf(rw.get("GRACE_TIME").toString());
        }
        return gracetime;
    }

    public static Long getPasswdReqID(long passwdID, long userID) throws Exception {
        DataObject reqDO = getRequestReleaseDataObject(passwdID, userID);
        // 0 means no request-release row exists for this password and user.
        Long reqID = 0L;
        if (reqDO.containsTable("Ptrx_RequestRelease")) {
            Row reqRow = reqDO.getRow("Ptrx_RequestRelease");
            reqID = Long.valueOf(reqRow.get("REQUESTID").toString());
        }
        return reqID;
    }

    @Deprecated
    public static int getAutoCheckInTime(long accessControlId) throws Exception {
        DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID", accessControlId);
        int AutoCheckInTime = 5;
        if (obj.containsTable("Ptrx_AccessControl")) {
            Row rw = obj.getRow("Ptrx_AccessControl");
            AutoCheckInTime = Integer.valueOf(rw.get("CHECKIN_TIME").toString());
        }
        return AutoCheckInTime;
    }

    public static boolean isAccessControlAllowed(long accessControlId) throws Exception {
        DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID", accessControlId);
        boolean isReset = false;
        if (obj.containsTable("Ptrx_AccessControl")) {
            Row rw = obj.getRow("Ptrx_AccessControl");
            isReset = Boolean.valueOf(rw.get("STATUS").toString());
        }
        return isReset;
    }

    public static boolean isHelpdeskSDP(long accessControlId) throws Exception {
        DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID", accessControlId);
        boolean isHelpdeskSDP = false;
        if (obj.containsTable("Ptrx_AccessControl")) {
            Row rw = obj.getRow("Ptrx_AccessControl");
            isHelpdeskSDP = Boolean.valueOf(rw.get("HELPDESK_APPROVAL_SDP").toString());
        }
        return isHelpdeskSDP;
    }

    public static boolean isRequestRequired(long accessControlId, long resourceId, long userId) throws Exception {
        boolean isRequest = false;
        // Super admins, and users for whom isOnlyNonRestUser is true, never need a request,
        // whatever the access control says.
        boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
        boolean isNonRestApiUser = UserUtil.isOnlyNonRestUser(userId);
        if (isSuperAdmin || isNonRestApiUser) {
            isRequest = false;
        } else {
            long ownerId = PMPUtils.getResourceOwnerId(resourceId);
            // Resource owners skip access control unless the system property includes them
            if (userId == ownerId) {
                boolean includeResOwner = false;
                // If the property cannot be read, the error is logged and includeResOwner stays
                // false, so the owner is still exempt.
                try {
                    includeResOwner = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("include.res.owner.for.accesscontrol", "false"));
                } catch (Exception ex) {
                    log.log(Level.SEVERE, "Exception : Invalid System property - include.res.owner.for.accesscontrol");
                }
                if (!includeResOwner) {
                    return isRequest;
                }
            }
            // A control whose STATUS is false needs no request. The exemption lists are consulted
            // only for enabled controls.
            if(isAccessControlAllowed(accessControlId)) {
                // Users and groups listed as exempt from access control need no request
                Column col = new Column("Ptrx_AccessControlUsers", "ACCESSCONTROL_ID");
                Criteria crit = new Criteria(col, accessControlId, 0);
                crit = crit.and(new Criteria(new Column("Ptrx_AccessControlUsers", "USER_ID"), userId, 0));
                DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccessControlUsers", crit);
                if (dataObj.containsTable("Ptrx_AccessControlUsers")) {
                    isRequest = false;
                    return isRequest;
                }
                ArrayList<Long> userGroup = PMPUtils.getUserGroupId(userId);
                Column col1 = new Column("Ptrx_AccessControlGroups", "ACCESSCONTROL_ID");
                Criteria crit1 = new Criteria(col1, accessControlId, 0);
                // Group exemption is checked with all of the user's group ids passed as one array.
                crit1 = crit1.and(new Criteria(new Column("Ptrx_AccessControlGroups", "USERGROUPID"), userGroup.toArray(), 8));
                DataObject dataObj1 = PersistenceHandler.getObjects("Ptrx_AccessControlGroups", crit1);
                if (dataObj1.containsTable("Ptrx_AccessControlGroups")) {
                    isRequest = false;
                    return isRequest;
                }
                // Reached only for an enabled control when the user is not an exempt owner, not
                // listed as an exempt user, and not matched by an exempt group.
                isRequest = true;
            }
            return isRequest;
        }
        return isRequest;
    }

    public static boolean disbleAccessControl(Long accessControlId,Long confId,String configTable) throws Exception {
        // Any table name other than Ptrx_AccountAccessControl is treated as resource-level
        // configuration keyed by RESOURCEID.
        String columnName = configTable.equals("Ptrx_AccountAccessControl") ? "ACCOUNTID" : "RESOURCEID";
        ArrayList accIdList = getAccId(columnName,confId);
        // Access control is switched off only when getAccId finds no accounts for confId, or in a
        // RAM-only edition when confId is not an owned connection. Otherwise nothing is changed
        // and false is returned.
        if(accIdList.size() == 0 || (FeatureEditionMapper.isRAMOnly() && !AMPPMPIntegUtil.isOwnedConnection(confId))) {
            UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_AccessControl");
            Column column = new Column("Ptrx_AccessControl", "ACCESSCONTROL_ID");
            Criteria crit = new Criteria(column, accessControlId, 0);
            query.setCriteria(crit);
            // The row is kept but STATUS is cleared and code 2 (DISABLED_BY_USER) is recorded, so
            // isAccessControlAllowed and isEphemeralChecked report false afterwards.
            query.setUpdateColumn("STATUS",false);
            query.setUpdateColumn("INACTIVE_STATUS_CODE",AccessControlInActiveStatusCode.DISABLED_BY_USER.inactiveStatusCode);
            PersistenceHandler.persistence.update(query);
            ArrayList passwdIdList = new ArrayList();
            // For an account, its password is collected. If its resource has its own access
            // control, the account's mapping is repointed to that control.
            if(configTable.equals("Ptrx_AccountAccessControl")) {
                long paswdId = ResourceUtils.getPasswdId(confId);
                passwdIdList.add(paswdId);
                Long resaccessControlId = getResourceAccessControlId(ResourceUtils.getResourceId(paswdId));
                // A resource access control id of 0 means the resource has none, so the account
                // mapping is left unchanged.
                if(resaccessControlId != 0) {
                    changeAccessControlMapping(resaccessControlId , confId);
                }
            } else {
                passwdIdList = getPasswdId(confId);
            }
            // Requests are removed only after STATUS is cleared. For a resource, this covers every
            // password returned by getPasswdId.
            deleteAccessRequestsPasswordIdBased(passwdIdList);
            return true;
        }
        return false;
    }

    /**
     * Points the account's mapping at the given access control and sets CONFIG_TYPE to 1. A
     * DataAccessException is only printed, so the caller cannot tell that the update failed.
     */
    public static void changeAccessControlMapping(long resaccessControlId , long accountId)  {
        try {
            UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_AccessControlMapping");
            Column column = new Column("Ptrx_AccessControlMapping", "ACCOUNTID");
            Criteria crit = new Criteria(column, accountId, 0);
            query.setCriteria(crit);
            query.setUpdateColumn("ACCESSCONTROL_ID", resaccessControlId);
            query.setUpdateColumn("CONFIG_TYPE", 1);
            PersistenceHandler.persistence.update(query);
        } catch(DataAccessException e) {
            e.printStackTrace();
        }
    }

    public static boolean isAccessControlRestrictedSecondaryServer() {
        // Only the exact, case-sensitive value "true" lifts the restriction. The default "false",
        // "TRUE" or any other text all leave access control restricted on the secondary server.
        if("true".equals(PasstrixliteUtil.getSystemProperty("PwdAcsSecSrvr.AcsCtrl", "false"))) {
            return false;
        } else {
            return true;
        }
    }

    public static String getAccessControlStatus(long userId, long accountId, long rowIdx, boolean isResourceDetails, HttpServletRequest request) throws Exception {
        return getAccessControlStatus(null, userId, accountId, rowIdx, isResourceDetails, request, false);
    }

    public static String getAccessControlStatus(long userId, long accountId, long rowIdx, boolean isResourceDetails, HttpServletRequest request, boolean isHelpDeskRequest) throws Exception {
        return getAccessControlStatus(null, userId, accountId, rowIdx, isResourceDetails, request, false);
    }

    public static String getAccessControlStatus(String viewName, long userId, long accountId, long rowIdx, boolean isResourceDetails, HttpServletRequest request) throws Exception {
        return getAccessControlStatus(viewName, userId, accountId, rowIdx, isResourceDetails, request, false);
    }
    /**
     * Returns the cell markup for one account row and user. rowIdx and viewName keep element ids
     * unique on the page. isResourceDetails selects the resource-details client functions and adds
     * the dialog param. Lookup failures propagate as exceptions.
     */
    public static String getAccessControlStatus(String viewName, long userId, long accountId, long rowIdx, boolean isResourceDetails, HttpServletRequest request, boolean isHelpDeskApproved) throws Exception
    {
        Long resourceId = PMPNotificationUtils.getResourceId(new Long(accountId));
        String sysName=PersistenceHandler.getResourceName(resourceId);
        String accountName=PMPUtils.getAccountName(accountId);
        String osType = PersistenceHandler.getOSType(resourceId);
        String colValue = "";
        String param="";
        // A non-null ephemeral state marks the account as ephemeral, and ephemeral accounts never
        // get the copy or show controls.
        boolean isEphemeral = EphemeralUtils.getEphemeralAccountState(0L, accountId) != null;
        
        Long passwdId = PersistenceHandler.getPasswordId(accountId);
        
        // Used only when no request workflow is required, to detect that the password is in use by
        // another user.
        int passwordStatus = isChangePasswordAllowed(passwdId, userId);
        // Decides both whether a request is required and whether the control is help desk SDP.
        long accessControlId = getAccessControlId(accountId);
        
        // Only takes effect on a secondary server, that is when isSlave or isMSSQLSlave is true.
        boolean restrictPwdAcsSecSrvrAcsCtrl = isAccessControlRestrictedSecondaryServer();
        String browserType = PMPUtils.getBrowserType(request);
        boolean isSlave = ClientUtil.isSlave();
        boolean isMSSQLSlave = ClientUtil.isMSSQLSlave();
        // Row- and view-scoped element ids for the visible masked span (spl3) and the hidden span
        // (sp). Example: viewName "Grid", resourceId 5, rowIdx 2 gives "Grid_5spl32" and
        // "Grid_5sp2". A null viewName gives "5spl32" and "5sp2". A null resourceId is
        // concatenated as the text "null".
        String showPasswordId = viewName != null ? viewName + "_" + resourceId + "spl3" + rowIdx : resourceId + "spl3" + rowIdx;
        String showDummyPasswordId = viewName != null ? viewName + "_" + resourceId + "sp" + rowIdx : resourceId + "sp" + rowIdx;
        HelpDeskUtil.isHelpDeskRetrieve(userId);
        
        // True when help desk retrieval is on for the user and NORETRIEVALHELPDESK is off, or when
        // the user option and the global setting RETRIEVALREASON are both on. It is passed as the
        // last argument to every client copy, show and certificate action below.
        boolean retrievalReason = (HelpDeskUtil.isRetrievalHelpDeskEnabled(userId) && !PMPUtils.isSettingEnabled("NORETRIEVALHELPDESK")) || (PMPUtils.isUserOptionEnabled(new Long(userId), "RETRIEVALREASON") && PMPUtils.isSettingEnabled("RETRIEVALREASON"));
        boolean isRemoteAppOnlyShare = FeatureEditionMapper.isPAM() && AMPPMPIntegUtil.isRemoteAppOnlyShare(new Long(accountId), new Long(userId));
        ArrayList autoLogon = PMPUtils.getAutoLogonHelper(osType, request);
        String resourceURL = PMPUtils.getresourceURL(resourceId);
        boolean isUserCheck = (!PMPUserUtil.isUserWithAdminTypeRole(userId) && ((autoLogon != null && autoLogon.size() > 0) || ClientUtil.validateInput("(?i)(http://|https://|ftp://|www\\.).*", resourceURL)));
        // Unlike isUserCheck, this ignores the user's role. When it is true and the password is
        // masked for this user and resource, the controls are replaced by the #### placeholder.
        boolean isAutoLogon = ((autoLogon != null && autoLogon.size() > 0) || (resourceURL != null && ClientUtil.validateInput("(?i)(http://|https://|ftp://|www\\.).*", resourceURL)));
        // When a request is required, the cell reflects the user's request state for this
        // password. Otherwise it reflects only whether the password is currently in use.
        if(isRequestRequired(accessControlId, resourceId, userId))
        {
            // getRequestStatus returns one of four states, so exactly one branch below assigns
            // colValue.
            int status = getRequestStatus(passwdId, userId);
            boolean isHelpDeskSDP = isHelpdeskSDP(accessControlId);
            if(isResourceDetails)
            {
                // Appended inside the dialog title argument, so every dialog opened from resource
                // details carries closePrevious=false. In other views param stays empty.
                param = ",closePrevious=false";
            }
            if(status == AccessControlState.RAISE_REQUEST.stateIndentificationNumber)
            {
                String title = I18NUserUtil.getMsg("java.AccessControlUtils.Password_Request");
                String height = "585";
        		// RAM-only editions use the request-details title instead of the password-request
        		// title.
        		if(FeatureEditionMapper.isRAMOnly()){
        			title=I18NUserUtil.getMsg("java.amp.password_request.request_details");
        			height="360";
        	        }
                // passwdId, rowIdx and isResourceDetails are numbers or booleans and are inserted
                // into the dialog URL as is.
                colValue = "<span src=\"icon-copy iconlf copy_text_to_clipboard disable\"></span><span class=\"prlabel request\"" +
					"pam-data-action=\" centreDialog('/PasswordRequest.cc?PASSWDID="+passwdId+"&ROWID="+rowIdx+"&ISRESOURCEDETAILS="+isResourceDetails+"','title="+title+param+"',1000);\"\">"+I18NUserUtil.getMsg("java.AccessControlUtils.Request_Text")+"</span>";
                // On a secondary server (isSlave or isMSSQLSlave) with the restriction on, or when
                // the access control is help desk SDP, the actionable markup built above is
                // replaced by tooltip-only markup with no pam-data-action. When both apply, the
                // SDP message wins.
                if (((isSlave || isMSSQLSlave) && restrictPwdAcsSecSrvrAcsCtrl)||(isHelpDeskSDP))
                {
                    if(isHelpDeskSDP){
                        colValue = "<span src=\"icon-copy iconlf copy_text_to_clipboard disable\"></span><span class=\"prlabel request\"" +
                        		            "  pam-data-mouseover=\"Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in_SDP")+"',this)\" pam-data-mouseout=\"customUnTip(this)\">"+I18NUserUtil.getMsg("java.AccessControlUtils.Request_Text")+"</span>";
                            
                    }
                    else {
                    colValue = "<span src=\"icon-copy iconlf copy_text_to_clipboard disable\"></span><span class=\"prlabel request\"" +
                   		           "  pam-data-mouseover=\"Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in")+"',this)\" pam-data-mouseout=\"customUnTip(this)\">"+I18NUserUtil.getMsg("java.AccessControlUtils.Request_Text")+"</span>";
                    }
                }
            }
            else if(status == AccessControlState.WAITING_FOR_APPROVAL.stateIndentificationNumber)
            {
                // Waiting for approval shows the pending request details as a tooltip plus a
                // cancel control that opens the cancel dialog.
                colValue = "<span src=\"icon-copy iconlf copy_text_to_clipboard disable\"></span><span pam-data-mouseover = \"Tip('" + getRequestDetailsForToolTip(passwdId,userId) + "', this, 'top')\" pam-data-mouseout = \"UnTip(this)\" style=\"color:#FF0000;\" >"+I18NUserUtil.getMsg("java.AccessControlUtils.Waiting_for_approval_Text")+"</span><span id=\"PasswordRequestCancelBtn\" pam-data-mouseover = \"Tip('"+I18NUserUtil.getMsg("Cancel")+"', this, 'top')\" pam-data-mouseout = \"UnTip(this)\" class=\"prlabel checkout icon-close\"" +
                        "pam-data-action=\"centreDialog('/PasswordRequestCancel.cc?PASSWDID="+passwdId+"&ROWID="+rowIdx+"&ISRESOURCEDETAILS="+isResourceDetails+"','title="+I18NUserUtil.getMsg("java.AccessControlUtils.Password_Cancel") + param + "', 400);\"\"> </span>";
                if ((isSlave || isMSSQLSlave) && restrictPwdAcsSecSrvrAcsCtrl || isHelpDeskSDP)
                {
                    if(isHelpDeskSDP){
                        colValue = "<span src=\"icon-copy iconlf copy_text_to_clipboard disable\"></span><span class=\"hand\" style=\"color:#6C6C71;\" "+
                        		 "pam-data-mouseover=\"Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in_SDP")+"',this)\" pam-data-mouseout=\"customUnTip(this)\">"+I18NUserUtil.getMsg("java.AccessControlUtils.Waiting_for_approval_Text")+"</span>";    
                    } 
                    else{
                        colValue = "<span src=\"icon-copy iconlf copy_text_to_clipboard disable\"></span><span class=\"hand\" style=\"color:#6C6C71;\" "+
                                "pam-data-mouseover=\"Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in")+"',this)\" pam-data-mouseout=\"customUnTip(this)\">"+I18NUserUtil.getMsg("java.AccessControlUtils.Waiting_for_approval_Text")+"</span>";    
                    }
                }
            }
            else if(status == AccessControlState.CHECKOUT_PASSWORD.stateIndentificationNumber)
            {
                PMPUtils.isSettingEnabled("AccessControl");
                // An approved request shows both Check Out and cancel, each opening its own
                // dialog.
                colValue = "<span src=\"icon-copy iconlf copy_text_to_clipboard disable\"></span><span pam-data-mouseover = \"Tip('" + getRequestDetailsForToolTip(passwdId, userId) + "', this, 'top')\" pam-data-mouseout = \"UnTip(this)\"  id=\"PasswordCheckoutBtn\" class=\"prlabel checkout\"" +
                           "pam-data-action=\"centreDialog('/PasswordCheckout.cc?PASSWDID="+passwdId+"&ROWID="+rowIdx+"&ISRESOURCEDETAILS="+isResourceDetails+"','title="+I18NUserUtil.getMsg("java.AccessControlUtils.Password_Checkout") + param + "', 400);\"\">"+I18NUserUtil.getMsg("jsp.PasswordCheckout.Check_Out")+"</span><span id=\"PasswordRequestCancelBtn\" pam-data-mouseover = \"Tip('"+I18NUserUtil.getMsg("Cancel")+"', this, 'top')\" pam-data-mouseout = \"UnTip(this)\" class=\"prlabel checkout icon-close\"" +
                   		"pam-data-action=\"centreDialog('/PasswordRequestCancel.cc?PASSWDID="+passwdId+"&ROWID="+rowIdx+"&ISRESOURCEDETAILS="+isResourceDetails+"','title="+I18NUserUtil.getMsg("java.AccessControlUtils.Password_Cancel") + param + "', 400);\"\"> </span>";
                if ((isSlave || isMSSQLSlave) && restrictPwdAcsSecSrvrAcsCtrl || isHelpDeskSDP)
                {
                    if(isHelpDeskSDP){
                        colValue = "<span src=\"icon-copy iconlf copy_text_to_clipboard disable\"></span><span id=\"PasswordCheckoutBtn\" class=\"prlabel checkout\""+
                        		"pam-data-mouseover=\"Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in_SDP")+"',this)\" pam-data-mouseout=\"customUnTip(this)\">"+I18NUserUtil.getMsg("jsp.PasswordCheckout.Check_Out")+"</span>"; 
                    }
                    else{
                        colValue = "<span src=\"icon-copy iconlf copy_text_to_clipboard disable\"></span><span id=\"PasswordCheckoutBtn\" class=\"prlabel checkout\""+
                                "pam-data-mouseover=\"Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in")+"',this)\" pam-data-mouseout=\"customUnTip(this)\">"+I18NUserUtil.getMsg("jsp.PasswordCheckout.Check_Out")+"</span>"; 
                    }
                }
            }
            else if(status == AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber)
            {
                // Certificate-type OS types show a download link named after the stored
                // certificate file instead of password controls.
                boolean isCertificateEnabled = ResourceUtils.isCertificateType(osType);
                String fileName = "certificate";
                if(isCertificateEnabled)
                {
                    fileName = ResourceUtils.getCertificateFileName(passwdId);
                    // A null certificate file name shows the NA label, since there is nothing to
                    // download.
                    if(fileName != null)
                    {
                        if(isResourceDetails)
                        {
                            // The file name is HTML-encoded as link text. The id is
                            // attribute-encoded and repeated JavaScript-escaped as the first
                            // action argument, so the client locates the element by the same id.
                            colValue = "<span class=\"blueLinks\" id="+PasstrixliteUtil.encodeHTMLAttribute(showPasswordId)+" pam-data-action=\"ShowCertificate_details('"+PasstrixliteUtil.encodeJavaScript(showPasswordId)+"','jsp/xmlhttp/DownloadCertificate.jsp?PASSWDID=" + passwdId + "&RequestType=downloadCertificate'," + retrievalReason + ")\">" + PasstrixliteUtil.encodeHTML(fileName) + "</span>";
                        }
                        else
                        {
                            colValue = "<span class=\"blueLinks\" id="+PasstrixliteUtil.encodeHTMLAttribute(showPasswordId)+" pam-data-action=\"ShowCertificate('"+PasstrixliteUtil.encodeJavaScript(showPasswordId)+"','jsp/xmlhttp/DownloadCertificate.jsp?PASSWDID=" + passwdId + "&RequestType=downloadCertificate'," + retrievalReason + ")\">" + PasstrixliteUtil.encodeHTML(fileName) + "</span>";
                        }   
                    }
                    else
                    {
                        colValue = "<span title=\""+I18NUserUtil.getMsg("java.ReportUtil.Not_Available")+"\">"+I18NUserUtil.getMsg("java.AddAccountAction.NA")+"</span>";
                    }
                }
                else{
                    String tmpPass = "****";
                    String tmpPass1 = "<img src=\"/themes/passtrix/images/copy_password_disable.gif\"><span class=\"hand\" pam-data-mouseover=\"Tip('"+I18NUserUtil.getMsg("java.AccessControlUtils.RetrievalReasonToolTip")+"',this)\" pam-data-mouseout=\"customUnTip(this)\">####</span>";
                    // The password controls are shown only for non-ephemeral accounts the user may retrieve
                    if (!isEphemeral && (!isUserCheck || PMPUtils.isUserOptionEnabled(new Long(userId), "PASSRETRIVEDFORAUTOLOGON")) && (!isAutoLogon || !PMPUtils.isPasswordMasked(userId, resourceId)))
                    {
                    // A checked user on a remote-app-only share (PAM edition only) gets a disabled
                    // #### with the remote-app tooltip, even though the retrieval condition above
                    // passed.
                    if(isUserCheck && isRemoteAppOnlyShare){
                        String tmpRemoteAppPass = "<img src=\"/themes/passtrix/images/copy_password_disable.gif\"><span class=\"hand\" pam-data-mouseover=\"Tip('"+I18NUserUtil.getMsg("java.AccessControlUtils.RemoteAppRetrievalReasonToolTip")+"',this)\" pam-data-mouseout=\"customUnTip(this)\">####</span>";
                        colValue = tmpRemoteAppPass ;
                    }else{
                        boolean retrievalHelpDesk = HelpDeskUtil.isRetrievalHelpDeskEnabled(userId);
	                    if(isResourceDetails)
	                    {
	                        
	                         // IE gets the copy control as a div with the icon-copy class. Other
	                         // browsers in this request branch get a copy_password.gif img.
	                         if(browserType != null && "IE".equals(browserType))
	                            {
	                                // In resource details, show and hide call ShowPass_details
	                                // with the row index and names that are URL-encoded first and
	                                // then JavaScript-escaped. JavaScript escaping must be the
	                                // outer layer because the value sits inside a quoted JS string
	                                // in an attribute. Other views call ShowPass_UserAccount with
	                                // both element ids and only JavaScript-escaped names.
	                                colValue = "<span > <div class=\"hand icon-copy iconlf\" id=\"retrievepass" + rowIdx + "\" pam-data-action=\"CopyPassword_details('retrievepass" + rowIdx + "','" + PasstrixliteUtil.encodeJavaScript(sysName) +"','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ")\" pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("jsp.home.ResourceDetails.Copy_password_to_clipboard") +"',this,'bottom');\" pam-data-mouseout=\"customUnTip(this)\" " + "></div><span pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("java.AccessControlUtils.Hide_Password") +"',this);\" pam-data-mouseout=\"customUnTip(this)\"  class=hide pam-data-action=\"ShowPass_details(" + rowIdx + ",'" + PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeURL(sysName)) + "','" + PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeURL(accountName)) + "'," + resourceId + "," + accountId + "," + retrievalReason + ");\" id=\"" + PasstrixliteUtil.encodeHTMLAttribute(showDummyPasswordId) + "\"></span><span pam-data-mouseover=\"Tip('" +I18NUserUtil.getMsg("java.AccessControlUtils.Show_Password")+ "',this);\" pam-data-mouseout=\"customUnTip(this)\"  class=hand pam-data-action=\"ShowPass_details(" + rowIdx + ",'" + PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeURL(sysName)) + "','" + PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeURL(accountName)) + "'," + resourceId + "," + accountId + "," + retrievalReason + ");\" id=\"" + PasstrixliteUtil.encodeHTMLAttribute(showPasswordId) + "\">" + PasstrixliteUtil.encodeHTML(tmpPass) + " </span><img src=\"themes/passtrix/images/show.gif\" id=\"" + rowIdx + "\" class=\"hide\" pam-data-action=\"ShowPass_UserAccount(" + rowIdx + ");\"></span>";
	                         }
	                        else{
	                         colValue = "<span > <img src=\"themes/passtrix/images/copy_password.gif\" id=\"retrievepass"+rowIdx+"\" pam-data-action=\"CopyPassword_details('retrievepass"+rowIdx+"','"+PasstrixliteUtil.encodeJavaScript(sysName)+"','"+PasstrixliteUtil.encodeJavaScript(accountName)+"',"+resourceId+","+accountId+"," + retrievalReason + ")\"  class=\"hand\" pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("jsp.home.ResourceDetails.Copy_password_to_clipboard") +"',this,'bottom');\" pam-data-mouseout=\"customUnTip(this)\"  " + "><span pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("java.AccessControlUtils.Hide_Password") +"',this);\" pam-data-mouseout=\"customUnTip(this)\"  class=hide pam-data-action=\"ShowPass_details("+rowIdx+",'"+PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeURL(sysName))+"','"+PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeURL(accountName))+"',"+resourceId+","+accountId+"," + retrievalReason + ");\" id=\""+PasstrixliteUtil.encodeHTMLAttribute(showDummyPasswordId)+"\"></span><span pam-data-mouseover=\"Tip('"+I18NUserUtil.getMsg("java.AccessControlUtils.Show_Password")+"',this);\" pam-data-mouseout=\"customUnTip(this)\"  class=hand pam-data-action=\"ShowPass_details("+rowIdx+",'"+PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeURL(sysName))+"','"+PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeURL(accountName))+"',"+resourceId+","+accountId+"," + retrievalReason + ");\" id=\""+PasstrixliteUtil.encodeHTMLAttribute(showPasswordId)+"\">"+PasstrixliteUtil.encodeHTML(tmpPass)+" </span><img src=\"themes/passtrix/images/show.gif\" id=\""+rowIdx+"\" class=\"hide\" pam-data-action=\"ShowPass_UserAccount("+rowIdx+");\"></span>";
	                        }	
	                    }
	                    else if(browserType != null && "IE".equals(browserType))
	                    {
	                        colValue = "<span > <div class=\"hand icon-copy iconlf\" id=\"retrievepass" + rowIdx + "\" pam-data-action=\"CopyPassword('retrievepass" + rowIdx + "','" + PasstrixliteUtil.encodeJavaScript(sysName) +"','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ")\" pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("jsp.home.ResourceDetails.Copy_password_to_clipboard") +"',this,'bottom');\" pam-data-mouseout=\"customUnTip(this)\" " + " ></div><span pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("java.AccessControlUtils.Hide_Password") +"',this);\" pam-data-mouseout=\"customUnTip(this)\"  class=hide pam-data-action=\"ShowPass_UserAccount('" + PasstrixliteUtil.encodeJavaScript(showDummyPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(showPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(sysName) + "','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ");\" id=\"" + PasstrixliteUtil.encodeHTMLAttribute(showDummyPasswordId) + "\"></span><span pam-data-mouseover=\"Tip('" +I18NUserUtil.getMsg("java.AccessControlUtils.Show_Password")+ "',this);\" pam-data-mouseout=\"customUnTip(this)\"  class=hand pam-data-action=\"ShowPass_UserAccount('" + PasstrixliteUtil.encodeJavaScript(showDummyPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(showPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(sysName) + "','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ");\" id=\"" + PasstrixliteUtil.encodeHTMLAttribute(showPasswordId) + "\">" + PasstrixliteUtil.encodeHTML(tmpPass) + " </span><img src=\"themes/passtrix/images/show.gif\" id=\"" + rowIdx + "\" class=\"hide\" pam-data-action=\"ShowPass_UserAccount(" + rowIdx + ");\"></span>";
	                    }
	                    else if(retrievalReason && retrievalHelpDesk)
	                    {
	                        colValue = "<span><div class=\"hand icon-copy iconlf\" id=\"retrievepass" + rowIdx + "\" pam-data-action=\"CopyPassword('retrievepass" + rowIdx + "','" + PasstrixliteUtil.encodeJavaScript(sysName) +"','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ")\" pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("jsp.home.ResourceDetails.Copy_password_to_clipboard") +"',this,'bottom');\" pam-data-mouseout=\"customUnTip(this)\" ></div><span pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("java.AccessControlUtils.Hide_Password") +"',this);\" pam-data-mouseout=\"customUnTip(this)\"  class=hide pam-data-action=\"ShowPass_UserAccount('" + PasstrixliteUtil.encodeJavaScript(showDummyPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(showPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(sysName) + "','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ");\" id=\"" + PasstrixliteUtil.encodeHTMLAttribute(showDummyPasswordId) + "\"></span><span pam-data-mouseover=\"Tip('" +I18NUserUtil.getMsg("java.AccessControlUtils.Show_Password")+ "',this);\" pam-data-mouseout=\"customUnTip(this)\"  class=hand pam-data-action=\"ShowPass_UserAccount('" + PasstrixliteUtil.encodeJavaScript(showDummyPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(showPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(sysName) + "','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ");\" id=\"" + PasstrixliteUtil.encodeHTMLAttribute(showPasswordId) + "\">" + PasstrixliteUtil.encodeHTML(tmpPass) + " </span><img src=\"themes/passtrix/images/show.gif\" id=\"" + rowIdx + "\" class=\"hide\" pam-data-action=\"ShowPass_UserAccount(" + rowIdx + ");\"></span>";
	                    }
	                    else if(retrievalReason)
	                    {		
	                        colValue = "<span><div class=\"hand icon-copy iconlf\"  id=\"retrievepass" + rowIdx + "\" pam-data-action=\"CopyPassword('retrievepass" + rowIdx + "','" + PasstrixliteUtil.encodeJavaScript(sysName) +"','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ")\" pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("jsp.home.ResourceDetails.Copy_password_to_clipboard") +"',this,'bottom');\" pam-data-mouseout=\"customUnTip(this)\" ></div><span pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("java.AccessControlUtils.Hide_Password") +"',this);\" pam-data-mouseout=\"customUnTip(this)\"  class=hide pam-data-action=\"ShowPass_UserAccount('" + PasstrixliteUtil.encodeJavaScript(showDummyPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(showPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(sysName) + "','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ");\" id=\"" + PasstrixliteUtil.encodeHTMLAttribute(showDummyPasswordId) + "\"></span><span pam-data-mouseover=\"Tip('" +I18NUserUtil.getMsg("java.AccessControlUtils.Show_Password")+ "',this);\" pam-data-mouseout=\"customUnTip(this)\"  class=hand pam-data-action=\"ShowPass_UserAccount('" + PasstrixliteUtil.encodeJavaScript(showDummyPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(showPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(sysName) + "','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ");\" id=\"" + PasstrixliteUtil.encodeHTMLAttribute(showPasswordId) + "\">" + PasstrixliteUtil.encodeHTML(tmpPass) + " </span><img src=\"themes/passtrix/images/show.gif\" id=\"" + rowIdx + "\" class=\"hide\" pam-data-action=\"ShowPass_UserAccount(" + rowIdx + ");\"></span>";
	                    }
	                    else {
	                        colValue = "<span><div class=\"hand icon-copy iconlf copy_password_to_clipboard\" id=\"retrievepass" + rowIdx + "\"  pam-data-action=\"CopyPassword('retrievepass" + rowIdx + "','" + PasstrixliteUtil.encodeJavaScript(sysName) +"','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ")\" pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("jsp.home.ResourceDetails.Copy_password_to_clipboard") +"',this,'bottom');\" pam-data-mouseout=\"customUnTip(this)\"" + "></div><span pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("java.AccessControlUtils.Hide_Password") +"',this);\" pam-data-mouseout=\"customUnTip(this)\" class=hide pam-data-action=\"ShowPass_UserAccount('" + PasstrixliteUtil.encodeJavaScript(showDummyPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(showPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(sysName) + "','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ");\" id=\""+ PasstrixliteUtil.encodeHTMLAttribute(showDummyPasswordId)+"\"></span><span pam-data-mouseover=\"Tip('"+I18NUserUtil.getMsg("java.AccessControlUtils.Show_Password")+"',this);\" pam-data-mouseout=\"customUnTip(this)\" class=hand pam-data-action=\"ShowPass_UserAccount('" + PasstrixliteUtil.encodeJavaScript(showDummyPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(showPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(sysName) + "','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ");\" id=\""+ PasstrixliteUtil.encodeHTMLAttribute(showPasswordId)+"\">" + PasstrixliteUtil.encodeHTML(tmpPass) + " </span><img src=\"themes/passtrix/images/show.gif\" id=\"" + rowIdx + "\" class=\"hide\" pam-data-action=\"ShowPass_UserAccount(" + rowIdx + ");\"></span>";
	                    }
	                }
                    }
                    else
                    {
                        // #### placeholder shown when the account is ephemeral or any retrieval
                        // condition above fails. Its tooltip gives the retrieval reason.
                        colValue = tmpPass1;
                    }
                }
                // The check-in control is appended after every PASSWORD_CAN_BE_USED outcome,
                // including the certificate link, the NA label and the #### placeholder. On a
                // secondary server with the restriction on, a tooltip-only Check In with no action
                // is appended instead.
                if(isSlave || isMSSQLSlave)
                {
                    if(!restrictPwdAcsSecSrvrAcsCtrl)
                    {
                        colValue += "<span id=\"PasswordCheckinBtn\" class=\"prlabel checkin\" pam-data-action=\"centreDialog('/PasswordCheckin.cc?PASSWDID=" +passwdId+ "&ROWID=" +rowIdx+ "&ISRESOURCEDETAILS=" +isResourceDetails+ "','title=" +I18NUserUtil.getMsg("java.AccessControlUtils.Password_Checkin") + param + "', 400);\"\">"+I18NUserUtil.getMsg("jsp.PasswordCheckin.Check_In")+"</span> ";
                    }
                    else
                    {
                        colValue += "<img src=\"/themes/passtrix/images/copy_password_disable.gif\"><span id=\"PasswordCheckinBtn\" class=\"prlabel checkin hand\" pam-data-mouseover=\"Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in")+"',this)\" pam-data-mouseout=\"customUnTip(this)\">" +I18NUserUtil.getMsg("jsp.PasswordCheckin.Check_In")+ "</span>";
                    }
                }
                else 
                {
                    colValue += "<span id=\"PasswordCheckinBtn\" class=\"prlabel checkin\" pam-data-action=\"centreDialog('/PasswordCheckin.cc?PASSWDID=" +passwdId+ "&ROWID=" +rowIdx+ "&ISRESOURCEDETAILS=" +isResourceDetails+ "','title=" +I18NUserUtil.getMsg("java.AccessControlUtils.Password_Checkin") + param + "', 400);\"\">"+I18NUserUtil.getMsg("jsp.PasswordCheckin.Check_In")+"</span> ";
                }
            }
        }
        else{
            // Without a request workflow, a password held by someone else shows In Use in red. The
            // tooltip names the current user via the two message keys.
            if(passwordStatus == AccessControlState.PASSWORD_IS_ALREADY_IN_USE.stateIndentificationNumber)
            {
                 colValue = "<img src=\"/themes/passtrix/images/copy_password_disable.gif\"><span style=\"color:#FF0000;\" pam-data-mouseover=\"Tip('" + getDisplayTextForInUseUser(passwdId,"java.AccessControlUtils.Password_is_currently_used_by", "java.AccessControlUtils.Password_is_currently_used_by.with.user.name") + "',this)\" pam-data-mouseout=\"customUnTip(this)\">" + I18NUserUtil.getMsg("java.AccessControlUtils.In_Use") + "</span>";
            }
            else {
                boolean isCertificateEnabled = ResourceUtils.isCertificateType(osType);
                String fileName = "certificate";
                if(isCertificateEnabled)
                {
                    fileName = ResourceUtils.getCertificateFileName(passwdId);
                    if(fileName != null)
                    {
                        if(isResourceDetails)
                        {
                            colValue = "<span class=\"blueLinks\" id="+PasstrixliteUtil.encodeHTMLAttribute(showPasswordId)+" pam-data-action=\"ShowCertificate_details('"+PasstrixliteUtil.encodeJavaScript(showPasswordId)+"','jsp/xmlhttp/DownloadCertificate.jsp?PASSWDID=" + passwdId + "&RequestType=downloadCertificate'," + retrievalReason + ")\">" + PasstrixliteUtil.encodeHTML(fileName) + "</span>";
                        }
                        else
                        {
                            colValue = "<span class=\"blueLinks\" id="+PasstrixliteUtil.encodeHTMLAttribute(showPasswordId)+" pam-data-action=\"ShowCertificate('"+PasstrixliteUtil.encodeJavaScript(showPasswordId)+"','jsp/xmlhttp/DownloadCertificate.jsp?PASSWDID=" + passwdId + "&RequestType=downloadCertificate'," + retrievalReason + ")\">" + PasstrixliteUtil.encodeHTML(fileName) + "</span>";
                        }   
                    }
                    else
                    {
                        colValue = "<span title=\""+I18NUserUtil.getMsg("java.ReportUtil.Not_Available")+"\">"+I18NUserUtil.getMsg("java.AddAccountAction.NA")+"</span>";
                    }
                }
                else{
                    String tmpPass = "****";
                    String tmpPass1 ="<img src=\"/themes/passtrix/images/copy_password_disable.gif\"><span class=\"hand\" pam-data-mouseover=\"Tip('"+I18NUserUtil.getMsg("java.AccessControlUtils.RetrievalReasonToolTip")+"',this)\" pam-data-mouseout=\"customUnTip(this)\">####</span>";
                    
                    // The password controls are shown only for non-ephemeral accounts the user may retrieve
                    if (!isEphemeral && (!isUserCheck || PMPUtils.isUserOptionEnabled(new Long(userId), "PASSRETRIVEDFORAUTOLOGON")) && (!isAutoLogon || !PMPUtils.isPasswordMasked(userId, resourceId)))
                    {
                    // Same remote-app-only rule as in the request branch, so checked users on such
                    // shares never get live controls.
                    if(isUserCheck && isRemoteAppOnlyShare){
                        String tmpRemoteAppPass = "<img src=\"/themes/passtrix/images/copy_password_disable.gif\"><span class=\"hand\" pam-data-mouseover=\"Tip('"+I18NUserUtil.getMsg("java.AccessControlUtils.RemoteAppRetrievalReasonToolTip")+"',this)\" pam-data-mouseout=\"customUnTip(this)\">####</span>";
                        colValue = tmpRemoteAppPass ;
                    }else{
		    	    if(isResourceDetails)
	                    {
	                         
	                         if(browserType != null && "IE".equals(browserType))
	                            {	
	                                colValue = "<span > <div tabindex=\"0\" class=\"hand icon-copy iconlf\" id=\"retrievepass" + rowIdx + "\"  pam-data-action=\"CopyPassword_details('retrievepass" + rowIdx + "','" + PasstrixliteUtil.encodeJavaScript(sysName) +"','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ")\" pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("jsp.home.ResourceDetails.Copy_password_to_clipboard") +"',this,'bottom');\" pam-data-mouseout=\"customUnTip(this)\" " + "></div><span tabindex=\"0\" pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("java.AccessControlUtils.Hide_Password") +"',this);\" pam-data-mouseout=\"customUnTip(this)\"  class=hide pam-data-action=\"ShowPass_details(" + rowIdx + ",'" + PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeURL(sysName,false)) + "','" + PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeURL(accountName.replaceAll("\\\\","\\\\\\\\"),false)) + "'," + resourceId + "," + accountId + "," + retrievalReason + ");\" id=\"" + PasstrixliteUtil.encodeHTMLAttribute(showDummyPasswordId) + "\"></span><span tabindex=\"0\" pam-data-mouseover=\"Tip('" +I18NUserUtil.getMsg("java.AccessControlUtils.Show_Password")+ "',this);\" pam-data-mouseout=\"customUnTip(this)\"  class=hand pam-data-action=\"ShowPass_details(" + rowIdx + ",'" + PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeURL(sysName,false)) + "','" + PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeURL(accountName.replaceAll("\\\\","\\\\\\\\"),false)) + "'," + resourceId + "," + accountId + "," + retrievalReason + ");\" id=\"" + PasstrixliteUtil.encodeHTMLAttribute(showPasswordId) + "\">" + PasstrixliteUtil.encodeHTML(tmpPass) + " </span><img src=\"themes/passtrix/images/show.gif\" id=\"" + rowIdx + "\" class=\"hide\" pam-data-action=\"ShowPass_UserAccount(" + rowIdx + ");\"></span>";
	                         }
	                        else{
	                         // In resource details outside IE this path also uses a div copy
	                         // control, unlike the img used in the request branch.
	                         colValue = "<span ><div tabindex=\"0\" class=\"hand icon-copy iconlf copy_password_to_clipboard\" id=\"retrievepass"+rowIdx+"\"  pam-data-action=\"CopyPassword_details('retrievepass"+rowIdx+"','"+PasstrixliteUtil.encodeJavaScript(sysName)+"','"+PasstrixliteUtil.encodeJavaScript(accountName)+"',"+resourceId+","+accountId+"," + retrievalReason + ")\"  class=\"hand\" pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("jsp.home.ResourceDetails.Copy_password_to_clipboard") +"',this,'bottom');\" pam-data-mouseout=\"customUnTip(this)\" " + "></div><span tabindex=\"0\" pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("java.AccessControlUtils.Hide_Password") +"',this);\" pam-data-mouseout=\"customUnTip(this)\"  class=hide pam-data-action=\"ShowPass_details("+rowIdx+",'"+PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeURL(sysName,false))+"','"+PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeURL(accountName,false))+"',"+resourceId+","+accountId+"," + retrievalReason + ");\" id=\""+PasstrixliteUtil.encodeHTMLAttribute(showDummyPasswordId)+"\"></span><span tabindex=\"0\" pam-data-mouseover=\"Tip('"+I18NUserUtil.getMsg("java.AccessControlUtils.Show_Password")+"',this);\" pam-data-mouseout=\"customUnTip(this)\"  class=hand pam-data-action=\"ShowPass_details("+rowIdx+",'"+PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeURL(sysName,false))+"','"+PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeURL(accountName,false))+"',"+resourceId+","+accountId+"," + retrievalReason + ");\" id=\""+PasstrixliteUtil.encodeHTMLAttribute(showPasswordId)+"\">"+PasstrixliteUtil.encodeHTML(tmpPass)+" </span><img src=\"themes/passtrix/images/show.gif\" id=\""+rowIdx+"\" class=\"hide\" pam-data-action=\"ShowPass_UserAccount("+rowIdx+");\"></span>";
	                        }	
	                    }else if((!PMPUtils.isSettingEnabled("NORETRIEVALHELPDESK") && HelpDeskUtil.isHelpDeskRequiredForAccount(accountId)) || PMPUtils.isUserOptionEnabled(new Long(userId), "RETRIEVALREASON") || PMPUtils.isSettingEnabled("RETRIEVALREASON"))
	                    {                               
	                             // This condition is an OR of the help desk requirement, the user
	                             // RETRIEVALREASON option and the global RETRIEVALREASON setting.
	                             // retrievalReason instead needs both RETRIEVALREASON flags
	                             // together, so this branch can be entered while retrievalReason
	                             // is false. That case falls to the last inner else, which still
	                             // passes retrievalReason through.
	                             if(browserType != null && "IE".equals(browserType))
	                            {
	                                colValue = "<span > <div tabindex=\"0\" class=\"hand icon-copy iconlf\" id=\"retrievepass" + rowIdx + "\" pam-data-action=\"CopyPassword('retrievepass" + rowIdx + "','" + PasstrixliteUtil.encodeJavaScript(sysName) +"','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ")\" pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("jsp.home.ResourceDetails.Copy_password_to_clipboard") +"',this,'bottom');\" pam-data-mouseout=\"customUnTip(this)\"  " + "></div><span tabindex=\"0\" pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("java.AccessControlUtils.Hide_Password") +"',this);\" pam-data-mouseout=\"customUnTip(this)\"  class=hide pam-data-action=\"ShowPass_UserAccount('" + PasstrixliteUtil.encodeJavaScript(showDummyPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(showPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(sysName) + "','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ");\" id=\"" + PasstrixliteUtil.encodeHTMLAttribute(showDummyPasswordId) + "\"></span><span tabindex=\"0\" pam-data-mouseover=\"Tip('" +I18NUserUtil.getMsg("java.AccessControlUtils.Show_Password")+ "',this);\" pam-data-mouseout=\"customUnTip(this)\"  class=hand pam-data-action=\"ShowPass_UserAccount('" + PasstrixliteUtil.encodeJavaScript(showDummyPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(showPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(sysName) + "','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ");\" id=\"" + PasstrixliteUtil.encodeHTMLAttribute(showPasswordId) + "\">" + PasstrixliteUtil.encodeHTML(tmpPass) + " </span><img src=\"themes/passtrix/images/show.gif\" id=\"" + rowIdx + "\" class=\"hide\" pam-data-action=\"ShowPass_UserAccount(" + rowIdx + ");\"></span>";
                                }
	                            else if(retrievalReason)
	                        {		
	                            // These elements carry tabindex 0 so the copy, show and hide
	                            // controls can be reached by keyboard. This holds for every
	                            // control in the direct-access branch.
	                            colValue = "<span><div tabindex=\"0\" class=\"hand icon-copy iconlf\"  id=\"retrievepass" + rowIdx + "\" pam-data-action=\"CopyPassword('retrievepass" + rowIdx + "','" + PasstrixliteUtil.encodeJavaScript(sysName) +"','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ")\" pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("jsp.home.ResourceDetails.Copy_password_to_clipboard") +"',this,'bottom');\" pam-data-mouseout=\"customUnTip(this)\" ></div><span tabindex=\"0\"pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("java.AccessControlUtils.Hide_Password") +"',this);\" pam-data-mouseout=\"customUnTip(this)\"  class=hide pam-data-action=\"ShowPass_UserAccount('" + PasstrixliteUtil.encodeJavaScript(showDummyPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(showPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(sysName) + "','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ");\" id=\"" + PasstrixliteUtil.encodeHTMLAttribute(showDummyPasswordId) + "\"></span><span tabindex=\"0\" pam-data-mouseover=\"Tip('" +I18NUserUtil.getMsg("java.AccessControlUtils.Show_Password")+ "',this);\" pam-data-mouseout=\"customUnTip(this)\"  class=hand pam-data-action=\"ShowPass_UserAccount('" + PasstrixliteUtil.encodeJavaScript(showDummyPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(showPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(sysName) + "','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ");\" id=\"" + PasstrixliteUtil.encodeHTMLAttribute(showPasswordId) + "\">" + PasstrixliteUtil.encodeHTML(tmpPass) + " </span><img src=\"themes/passtrix/images/show.gif\" id=\"" + rowIdx + "\" class=\"hide\" pam-data-action=\"ShowPass_UserAccount(" + rowIdx + ");\"></span>";
	                        }
	                        else {
	                            // Reached when reasons or help desk apply to the account but
	                            // retrievalReason is false. That false value is what is passed on
	                            // to the client.
	                            colValue = "<span><div tabindex=\"0\" class=\"hand icon-copy iconlf copy_password_to_clipboard\" id=\"retrievepass" + rowIdx + "\" pam-data-action=\"CopyPassword('retrievepass" + rowIdx + "','" + PasstrixliteUtil.encodeJavaScript(sysName) +"','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ")\" pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("jsp.home.ResourceDetails.Copy_password_to_clipboard") +"',this,'bottom');\" pam-data-mouseout=\"customUnTip(this)\" ></div><span tabindex=\"0\" pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("java.AccessControlUtils.Hide_Password") +"',this);\" pam-data-mouseout=\"customUnTip(this)\" class=hide pam-data-action=\"ShowPass_UserAccount('" + PasstrixliteUtil.encodeJavaScript(showDummyPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeJavaScript(showPasswordId)) + "','" + PasstrixliteUtil.encodeJavaScript(sysName) + "','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ");\" id=\""+ PasstrixliteUtil.encodeHTMLAttribute(showDummyPasswordId)+"\"></span><span tabindex=\"0\" pam-data-mouseover=\"Tip('"+I18NUserUtil.getMsg("java.AccessControlUtils.Show_Password")+"',this);\" pam-data-mouseout=\"customUnTip(this)\" class=hand pam-data-action=\"ShowPass_UserAccount('" + PasstrixliteUtil.encodeJavaScript(showDummyPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(showPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(sysName) + "','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ");\" id=\""+ PasstrixliteUtil.encodeHTMLAttribute(showPasswordId)+"\">" + PasstrixliteUtil.encodeHTML(tmpPass) + " </span><img src=\"themes/passtrix/images/show.gif\" id=\"" + rowIdx + "\" class=\"hide\" pam-data-action=\"ShowPass_UserAccount(" + rowIdx + ");\"></span>";
	                        }
	                    }
	                    else 
	                    {
	                        // The retrieval-reason argument is the literal false here rather than
	                        // retrievalReason. No reason flag or help desk rule applies on this
	                        // path.
	                        colValue = "<span><div tabindex=\"0\" class=\"hand icon-copy iconlf copy_password_to_clipboard\" id=\"retrievepass" + rowIdx + "\" pam-data-action=\"CopyPassword('retrievepass" + rowIdx + "','" + PasstrixliteUtil.encodeJavaScript(sysName) +"','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + ",false)\" pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("jsp.home.ResourceDetails.Copy_password_to_clipboard") +"',this,'bottom');\" pam-data-mouseout=\"customUnTip(this)\" ></div><span tabindex=\"0\" pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("java.AccessControlUtils.Hide_Password") +"',this);\" pam-data-mouseout=\"customUnTip(this)\" class=hide pam-data-action=\"ShowPass_UserAccount('" + PasstrixliteUtil.encodeJavaScript(showDummyPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(showPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(sysName) + "','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + ",false);\" id=\""+ PasstrixliteUtil.encodeHTMLAttribute(showDummyPasswordId)+"\"></span><span tabindex=\"0\" pam-data-mouseover=\"Tip('"+I18NUserUtil.getMsg("java.AccessControlUtils.Show_Password")+"',this);\" pam-data-mouseout=\"customUnTip(this)\" class=hand pam-data-action=\"ShowPass_UserAccount('" + PasstrixliteUtil.encodeJavaScript(showDummyPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(showPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(sysName) + "','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + ",false);\" id=\""+ PasstrixliteUtil.encodeHTMLAttribute(showPasswordId)+"\">" + PasstrixliteUtil.encodeHTML(tmpPass) + " </span><img src=\"themes/passtrix/images/show.gif\" id=\"" + rowIdx + "\" class=\"hide\" pam-data-action=\"ShowPass_UserAccount(" + rowIdx + ");\"></span>";
	                    } 
	                }
                    }
                    else
                    {
                        colValue = tmpPass1;
                    }
                }
            }
        }
        return colValue;
    }
    
    /**
     * Maps the stored request status for this password and user onto an AccessControlState number:
     * 0 raise request, 1 waiting for approval, 2 checkout, 3 or anything else password can be
     * used.
     */
    public static byte getRequestStatus(long passwdId, long userId) throws Exception
    {
        int status = 0;
        Row rw;
        // The table check below means an empty result is handled, but a null DataObject would
        // throw.
        DataObject dataObj = getRequestReleaseDataObject(passwdId, userId);
        if(dataObj.containsTable("Ptrx_RequestRelease"))
        {
            rw = dataObj.getRow("Ptrx_RequestRelease");
            // STATUS is read through toString and parsed as an int. A non-numeric value throws
            // NumberFormatException out of this method and out of getAccessControlStatus.
            status = Integer.parseInt(rw.get("STATUS").toString());
        }
        // With no Ptrx_RequestRelease row, status stays 0, so a user with no request on record is
        // offered Raise Request.
        if(status == 0)
        {
            return AccessControlState.RAISE_REQUEST.stateIndentificationNumber;
        }
        else if(status == 1)
        {
            return AccessControlState.WAITING_FOR_APPROVAL.stateIndentificationNumber;
        }
        else if(status == 2)
        {
            return AccessControlState.CHECKOUT_PASSWORD.stateIndentificationNumber;
        }
        else if(status == 3)
        {
            return AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber;
        }
        else
        {
            // Any STATUS other than 0, 1 or 2 is treated the same as 3, so an unknown or future
            // value lets the password be used rather than blocking it.
            return AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber;
        }
    }
    
	 /**
	  * Delegates with isMobileRequest false. Java picks the boolean overload below for the literal
	  * false, so a call passes through two catch layers: this one, then the one that adds a null
	  * helpdeskRequestId. Any exception is printed and turned into a null return, so callers must
	  * treat null as failure.
	  */
	 public static String sendPasswordRequest(long passwdId, long userId, String startTime, String endTime, String reason, String[] admins, int remTime, long rowIdx, boolean isResourceDetails, HttpServletRequest request)
	    {
	       try
	       {
	         return sendPasswordRequest(passwdId, userId, startTime, endTime, reason, admins, remTime, rowIdx, isResourceDetails, request,false);
	       } catch(Exception e) {
	       e.printStackTrace();
	       return null;
               }
        }
        
        /**
         * Goes straight to the twelve-argument overload with isMobileRequest false and the given
         * helpdeskRequestId. Exceptions are printed and null is returned, the same contract as the
         * other overloads.
         */
        public static String sendPasswordRequest(long passwdId, long userId, String startTime, String endTime, String reason, String[] admins, int remTime, long rowIdx, boolean isResourceDetails, HttpServletRequest request, String helpdeskRequestId)
        {
            try
            {
              return sendPasswordRequest(passwdId, userId, startTime, endTime, reason, admins, remTime, rowIdx, isResourceDetails, request,false,helpdeskRequestId);
              }
              catch(Exception e)
              {
                e.printStackTrace();
                return null;
              }
        }
        
        /**
         * Passes a null helpdeskRequestId. This is also the overload the first sendPasswordRequest
         * reaches. Exceptions become a printed stack trace and a null return.
         */
        public static String sendPasswordRequest(long passwdId, long userId, String startTime, String endTime, String reason, String[] admins, int remTime, long rowIdx, boolean isResourceDetails, HttpServletRequest request, boolean isMobileRequest)
        {
            try
            {
              return sendPasswordRequest(passwdId, userId, startTime, endTime, reason, admins, remTime, rowIdx, isResourceDetails, request,isMobileRequest,null);
              }
              catch(Exception e)
              {
                e.printStackTrace();
                return null;
              }
        }
	
	/**
	 * Creates a password access request and sets its status from helpdesk, auto-approval or manual
	 * approval. It then schedules reminder and expiry tasks and mails each admin id in admins.
	 * Returns the access-control status text, a helpdesk denial token, or null on any exception.
	 */
	public static String sendPasswordRequest(long passwdId, long userId, String startTime, String endTime, String reason, String[] admins, int userReminderMins, long rowIdx, boolean isResourceDetails, HttpServletRequest request, boolean isMobileRequest,String helpdeskRequestId) {

		boolean isHelpDeskApprove=false;
		
		try {
			long resourceId = ResourceUtils.getResourceId(passwdId);
			long accountId = ResourceUtils.getAccountId(passwdId);
			String sysName = PersistenceHandler.getResourceName(resourceId);
			String accountName = ResourceUtils.getAccountName(passwdId);
			PersistenceHandler.getOSType(resourceId);
			boolean noRetrievalHelpDesk = PMPUtils.isSettingEnabled("NORETRIEVALHELPDESK");

			String userName = PMPUtils.getUserName(userId);
			String appName = (String) request.getAttribute("APP_NAME");
			boolean isSDPAccessTemplate = StandAloneUtils.isSDPAccessTemplateEnabled();
			
			long accessControlId = AccessControlUtils.getAccessControlId(accountId);
			String url = PersistenceHandler.getAccessURL();
			// mailUrl keeps the raw access URL. url is then replaced by an HTML link that goes
			// only into the "login to approve" message.
			String mailUrl = url;
			url = getAccessUrlHrefTagForMailContent();
			// Helpdesk approval applies only when both the per-control flag and the global
			// HELPDESKCONF setting are on.
			isHelpDeskApprove= HelpDeskUtil.isHelpDeskApproveEnabledOnRequest(accessControlId) && PMPUtils.isSettingEnabled("HELPDESKCONF");

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			Date startDate = parseDate(accessControlId,
					startTime, false);
			Date endDate = parseDate(accessControlId,
					endTime, true);

			boolean isAutoApprove = isAutoApproveEnabledOnStartTime(
					accessControlId, startDate);

			boolean isAutoApproveAllTime = isAutoApproveAllTimeEnabled(accessControlId);

			String[] daytodisplay = { "jsp.resource.AccessControlView.Everyday",
					"jsp.resource.AccessControlView.Sunday",
					"jsp.resource.AccessControlView.Monday",
					"jsp.resource.AccessControlView.Tuesday",
					"jsp.resource.AccessControlView.Wednesday",
					"jsp.resource.AccessControlView.Thursday",
					"jsp.resource.AccessControlView.Friday",
					"jsp.resource.AccessControlView.Saturday" };

			boolean HelpDeskApproved = false;
			boolean HelpDeskDenied = false;
			boolean result = false;
			boolean noHelpDeskCheck = false;

			String auditReason="";
			
			String windowsDomainMailContent = "";
			String res_syncType = PersistenceHandler.getSyncType(resourceId);
			boolean isWinDomain = (res_syncType != null && "windowsdomain".equals(res_syncType));
			
		    int domainAccOption = 0;
		    String[] selectedDomainIds = null;
		    
		    try {
		        if(isWinDomain) {
		            // A missing or non-numeric DOMAINACCOPTION, or a missing DOMAINACCRESIDS, is
		            // only logged. The option then stays 0 and the selected ids may stay null.
		            domainAccOption = new Integer(request.getParameter("DOMAINACCOPTION"));
		            
		            String selectedDomainIdString = request.getParameter("DOMAINACCRESIDS");
		            
		            selectedDomainIds = selectedDomainIdString.split(",");
		        }
		    }
		    catch(Exception numberFormatException) {
		        log.log(Level.FINE,"Exception while prasing select domain options", numberFormatException);
		    }
		    
			// In Multiple times access control permission
			HashMap<Integer, JSONArray> autoApprovalDayTime = getAutoApprovalTime(accessControlId);

			int fromHour = 0;
			int fromMins = 0;
			int toHour = 0;
			int toMins = 0;
			int day = 0;
            Map.Entry<Integer,JSONArray> entry;
			for (Iterator<Map.Entry<Integer, JSONArray>> iterator = autoApprovalDayTime.entrySet()
					.iterator(); iterator.hasNext();) {
				entry = iterator.next();
				JSONArray multipleTimeConfForDay = entry.getValue();

				Calendar currentCal = Calendar.getInstance();
				currentCal.clear();
				currentCal.setTime(startDate);
				int currentday = currentCal.get(Calendar.DAY_OF_WEEK);
                JSONObject timeConf;
				int length = multipleTimeConfForDay.length();
				// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), matching indexes 1 to
				// 7 of daytodisplay. Because day starts at 0, a key of 0 ("Everyday") also
				// matches. The outer loop stops at the first matching key. If no key matches,
				// every bound stays 0 and day stays 0.
				if ((currentday == entry.getKey()) || (day == entry.getKey())) {
					for (int i = 0; i < length; i++) {
						timeConf = (JSONObject) multipleTimeConfForDay.get(i);
						fromHour = timeConf.getInt("FROM_HRS");
						fromMins = timeConf.getInt("FROM_MINS");
						toHour = timeConf.getInt("TO_HRS");
						toMins = timeConf.getInt("TO_MINS");
						day = entry.getKey();

						// stop at the configuration whose hours include the start hour
						if (fromHour <= currentCal.get(Calendar.HOUR_OF_DAY)
								&& toHour >= currentCal.get(Calendar.HOUR_OF_DAY)) {
							break;
						}
					}
					break;
				}

			}

			Boolean isRemindAdmin = isRemindChecked(accessControlId);
			int adminReminderMins = getReminderMins(accessControlId);

			// Pads minutes to two digits, so 5 becomes "05". This matches the
			// String.format("%02d") used in the audit text.
			String fromMinsStr = (fromMins < 10) ? ("0" + fromMins) : "" + fromMins;
			String toMinsStr = (toMins < 10) ? ("0" + toMins) : "" + toMins;

			// Any earlier request for this password and user is removed before the new row is
			// built.
			deletePasswordRequest(passwdId, userId);

			/* Request Creation Process */

			Long currentTime = System.currentTimeMillis();
			
			int clientType = PMPAPIUtil.getClientType(request);
			// Outside the mobile path, client type 2 is recorded as 1.
			if (!isMobileRequest && clientType == 2) {
				clientType = 1;
			}
			final int fclientType = clientType;

			DataObject dataObj = PersistenceHandler.getNewDO();
			Row requestReleaseRow = new Row("Ptrx_RequestRelease");
			requestReleaseRow.set("PASSWDID", passwdId);
			requestReleaseRow.set("USER_ID", userId);
			requestReleaseRow.set("SERVERID", ServerUtil.getServerId());
			requestReleaseRow.set("HELPDESKREQUESTID", helpdeskRequestId);
			requestReleaseRow.set("REMINDERTIME", userReminderMins);
			requestReleaseRow.set("STARTTIME", new Timestamp(startDate.getTime()));
			requestReleaseRow.set("ENDTIME", new Timestamp(endDate.getTime()));
			requestReleaseRow.set("REASON", reason);

			// This runs after REASON has been stored, so the row keeps the raw value, possibly
			// null or blank. The message and the audit text get the localized "NA" instead.
			reason = StringUtil.isValid(reason) ? reason : I18NUserUtil
					.getMsg("java.AddAccountAction.NA");

			SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat(
					"dd/MM/yyyy hh:mm a");

			String message = I18NUserUtil
					.getMsg("java.AccessControlUtils._userName_has_made_a",
							PMPUtils.getUserAuditName(userId),
							accountName, sysName,
							simpleDateFormat1.format(startDate),
							simpleDateFormat1.format(endDate),
							escapeHtml(reason));
			final String resName = sysName;
			final String accName = accountName;
			final String ipAddress = ClientUtil.getRemoteHost(request);
			MSPUtil.getOrgIdFromThreadLocal();
			PMPThreadLocal.getIsMSPUser();
			PMPThreadLocal.getIsMSPAdmin();

			if (isHelpDeskApprove && !("SDP".equals(appName) && isSDPAccessTemplate)) {
				
				// With no helpdesk request id and NORETRIEVALHELPDESK on, the helpdesk is never
				// queried and the request counts as approved. The id is replaced by the localized
				// "not entered" text so that the audit and mail still show something.
				if ((helpdeskRequestId == null || helpdeskRequestId.trim().isEmpty()) && noRetrievalHelpDesk) {
					noHelpDeskCheck = true;
					result = true;
				helpdeskRequestId = I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Not_Entered");
				}
				
				message += I18NUserUtil
						.getMsg("java.AccessControlUtils._BRBR_HelpDesk_Request_Id_") + escapeHtml(helpdeskRequestId);
				
						boolean hdAccess=true;
                        String hdReason="";
					if (!noHelpDeskCheck) {
					HashMap resultMap = null;
					log.log(Level.FINEST,"-----Domain accresids--- {0}",request.getParameter("DOMAINACCRESIDS"));
					log.log(Level.FINEST,"-------is system enabled {0}",Boolean.valueOf(System.getProperty("sdpod.timemanagemet.on","false")));
					boolean implementTimemgnt = Boolean.valueOf(System.getProperty("sdpod.timemanagemet.on","false"));
					if(implementTimemgnt) {
						// startTime and endTime may arrive as the literal text "null". The time
						// criteria are only set when both are real values.
						if(!"null".equals(startTime) && !"null".equals(endTime)) {
							CriteriaDataPojo.getInstance().setStartTime(startTime);
							CriteriaDataPojo.getInstance().setEndTime(endTime);
							CriteriaDataPojo.getInstance().setTimeSysPropEnabled(true);
						}else {
							log.log(Level.FINEST,"---start time or end time is being null startTime {0} ,endTime {1}",new Object[]{startTime,endTime});
							CriteriaDataPojo.getInstance().setTimeSysPropEnabled(false);
						}
					}
					boolean implementTargetBox = Boolean.valueOf(System.getProperty("enable.targetbox.point","false"));
					// selectedDomainIds is passed only when the target-box property is on and the
					// request names domain resources.
					if(implementTargetBox && StringUtil.isValid(request.getParameter("DOMAINACCRESIDS"))) {
						resultMap =HelpDeskUtil.checkViewHelpDesk(helpdeskRequestId, passwdId, userId,"PASSWORDREQUEST", selectedDomainIds);
					}else {
						resultMap =HelpDeskUtil.checkViewHelpDesk(helpdeskRequestId, passwdId, userId,"PASSWORDREQUEST");
					}
						// These casts unbox directly, so a missing RESULT or HDACCESS key throws
						// and the outer catch returns null.
						result =(boolean) resultMap.get("RESULT");
						hdAccess =(boolean) resultMap.get("HDACCESS");
						hdReason =(String) resultMap.get("AUDITREASON");
					

				}
				if (result) {
					requestReleaseRow.set("STATUS", Integer.valueOf(2));
					HelpDeskApproved = true;
					if (!noHelpDeskCheck) {
			
						auditReason = I18NUtil.getMsg("java.AccessControlUtils.Password_access_request_approved_by_helpdesk");
						auditReason += " - "+hdReason+" - ";
					}
					auditReason += I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id")+":"+helpdeskRequestId;
					auditReason += " - "+I18NUtil.getMsg("java.PasswordRotationUtil.Reason")+":"+reason;
					PersistenceHandler.resourceAudit(resName, accName, "System",ipAddress, AuditConstants.passwordApproved, auditReason,userName,null,clientType,helpdeskRequestId);
					requestReleaseRow.set("ADMIN_REASON", auditReason);
				} else {
				    // With NORETRIEVALHELPDESK on, a failed helpdesk check still approves the
				    // request.
				    if(noRetrievalHelpDesk) {
	                    requestReleaseRow.set("STATUS", Integer.valueOf(2));
	                    HelpDeskApproved = true;
	                    auditReason = I18NUtil.getMsg("java.AccessControlUtils.Password_access_request_approved_by_helpdesk");
	                    auditReason += " - "+hdReason;
	                    auditReason += " - "+I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id")+":"+helpdeskRequestId;
	                    auditReason += " - "+I18NUtil.getMsg("java.PasswordRotationUtil.Reason")+":"+reason;
	                    PersistenceHandler.resourceAudit(resName, accName, "System",ipAddress, AuditConstants.passwordApproved, auditReason,userName,null,clientType,helpdeskRequestId);
	                    requestReleaseRow.set("ADMIN_REASON", auditReason);
			}
			    else if(hdAccess){
                    	requestReleaseRow.set("STATUS", Integer.valueOf(0));
                    	HelpDeskDenied = true;
					    auditReason = I18NUtil.getMsg("java.AccessControlUtils.Password_access_request_rejected_by_helpdesk");
					    auditReason += " - "+hdReason;
                        auditReason += " - "+I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id")+":"+helpdeskRequestId;
                        auditReason += " - "+I18NUtil.getMsg("java.PasswordRotationUtil.Reason")+":"+reason;
                        PersistenceHandler.resourceAudit(resName, accName, "System",ipAddress, AuditConstants.passwordRejected, auditReason,userName,null,clientType,helpdeskRequestId);
                        requestReleaseRow.set("ADMIN_REASON", auditReason);
                    }
			    else{
					requestReleaseRow.set("STATUS", Integer.valueOf(0));
					auditReason = I18NUtil.getMsg("java.AccessControlUtils.Password_access_request_rejected_by_helpdesk");
					auditReason += " - "+hdReason;
					auditReason += " - "+I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id")+":"+helpdeskRequestId;
					auditReason += " - "+I18NUtil.getMsg("java.PasswordRotationUtil.Reason")+":"+reason;
					PersistenceHandler.resourceAudit(resName, accName, "System",ipAddress, AuditConstants.passwordRejected, auditReason,userName,null,clientType,helpdeskRequestId);
					requestReleaseRow.set("ADMIN_REASON", auditReason);
				}
					}
			
			} else if (isAutoApprove && !("SDP".equals(appName) && isSDPAccessTemplate)) {
				requestReleaseRow.set("STATUS", Integer.valueOf(2));
				StringBuilder auditReason1 = new StringBuilder("");
				if (isAutoApproveAllTime) {
				auditReason1 = new StringBuilder(I18NUtil.getMsg("java.AccessControlUtils.Password_access_request_approved_automatically_all_times"));
			} else {
				String toMinsStr1 = String.format("%02d", toMins);
				String fromMinsStr1 = String.format("%02d", fromMins);
				String fromHrStr1 = String.format("%02d", fromHour);
				String toHrStr1 = String.format("%02d", toHour);
				// A 00:00 end bound is shown as 24:00, so a slot reads 09:00 to 24:00 rather than
				// ending before it starts.
				if ((toHour == 0) && (toMins == 0)) {
					toHrStr1 = "24";
				}
auditReason1 = new StringBuilder(I18NUtil.getMsg("java.AccessControlUtils.Password_access_request_approved_automatically")).append(" ").append(I18NUserUtil.getMsg("on")).append(" ").append(I18NUserUtil.getMsg("java.AccessControlAction.between__0__1", new String[] { I18NUserUtil.getMsg(daytodisplay[day]), "" + fromHrStr1, fromMinsStr1, "" + toHrStr1, toMinsStr1 }));
				}
String finalAuditReason = auditReason1.toString();
// The stored admin reason is plain text, so <br> becomes a newline and bold tags are dropped.
finalAuditReason = finalAuditReason.replaceAll("<br>", "\n");
finalAuditReason = finalAuditReason.replaceAll("<b>", "");
finalAuditReason = finalAuditReason.replaceAll("</b>", "");

				requestReleaseRow.set("ADMIN_REASON", finalAuditReason);
final String autoApprovalAuditReason = finalAuditReason;
				final String sessionSSO = PassTrixFilter.sessionIDSSOFromCookie.get();
			PMPJSON jobProperties = new PMPJSON();
			jobProperties.put("RESOURCE_NAME", resName);
			jobProperties.put("USER_NAME", accName);
			jobProperties.put("LOGIN_USER", "System");
			jobProperties.put("IPADDRESS", ipAddress);
			jobProperties.put("TYPE", AuditConstants.passwordApproved);
			jobProperties.put("REASON", autoApprovalAuditReason);
			jobProperties.put("SHARED_USER_NAME", userName);
			ResourceAuditJob resourceAuditJob = new ResourceAuditJob(jobProperties);
			// The auto-approval audit is posted as a background job. The helpdesk branches write
			// their audit inline before the row is saved.
			PasstrixAPIFactory.getThreadsApi().postNewJob(resourceAuditJob, 1L);
			}
			
			else {
				requestReleaseRow.set("STATUS", Integer.valueOf(1));
			}

			if (isAutoApprove && !("SDP".equals(appName) && isSDPAccessTemplate)) {
				message += I18NUserUtil
						.getMsg("java.AccessControlUtils.BRBR_This_request_is_to_be_automatically_approved");
				if (isHelpDeskApprove && !("SDP".equals(appName) && isSDPAccessTemplate)) {
					
					message += I18NUserUtil
							.getMsg("java.AccessControlUtils.BRBR_This_request_is_to_be_automatically_approved_helpdesk");
					
				} else if (isAutoApproveAllTime) {
					message += I18NUserUtil
							.getMsg("java.AccessControAction.any_time");
				} else {
					message += I18NUserUtil.getMsg(
							"java.AccessControlAction.between__0__1",
							I18NUserUtil.getMsg(daytodisplay[day]), fromHour,
							fromMinsStr, toHour, toMinsStr);
				}
			} else {
				message += I18NUserUtil.getMsg(
						"java.AccessControlUtils.BRBRLogin_to_url_to_approve",
						url);
			}

			requestReleaseRow.set("TIMESTAMP", new Timestamp(currentTime));
			requestReleaseRow.set("CREATEDTIME", new Timestamp(currentTime));
			dataObj.addRow(requestReleaseRow);

			PersistenceHandler.update(dataObj);
			int finalStatus = (Integer) requestReleaseRow.get("STATUS");

			VoidPasswordRequest.addPasswordVoidTask(passwdId, userId, endDate);
			
			// Status codes used here are 0 rejected, 1 pending and 2 approved. The void task added
			// just above is swapped for a checkout task once the request is approved.
			if (finalStatus >= 2) {
				VoidPasswordRequest.deletePasswordVoidTask(passwdId, userId);
				PasswordCheckout.addPasswordCheckoutTask(passwdId, userId,
						endDate);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(startDate);
				// The user reminder fires userReminderMins before the start. For example, a 10:00
				// start with 15 minutes gives 09:45.
				calendar.add(Calendar.MINUTE, -userReminderMins);
				Date userReminderDate = calendar.getTime();
				PasswordAccessReminder.addUserReminderTask(passwdId, userId,
						resourceId, userReminderDate);
				
				PasswordAccessReminder.addStartTimeReminderTask(passwdId, userId,
                        resourceId, startDate);
			} else if ((finalStatus == 1) && isRemindAdmin) {
				Date adminRemDate = new Date(startDate.getTime());
				// Date is lenient, so a negative minute value rolls back into the previous hour.
				// For example, 10:05 minus 15 minutes becomes 09:50.
				adminRemDate.setMinutes(adminRemDate.getMinutes()
						- adminReminderMins);
				PasswordAccessAdminReminder.addAdminReminderTask(passwdId,
						userId, resourceId, admins, 1, adminRemDate);
			}

			/* Request Creation Process */

			String status = null;

			if (!isMobileRequest) {
				status = getAccessControlStatus(userId, accountId, rowIdx,
						isResourceDetails, request, HelpDeskApproved);
			} else {
				Hashtable accessControlStatus = PMPAPIPasswordUtil
						.getAccessControlStatusForApi(userId, passwdId);
				status = (String) accessControlStatus.get("STATUS");
			}
			
			
			// A request not approved by the helpdesk is deleted and recorded in the request audit table.
			if (!HelpDeskApproved && isHelpDeskApprove && (!"SDP".equals(appName) || !isSDPAccessTemplate)) {
				deletePasswordRequest(passwdId, userId);
				updateRequestAuditTablePMPReject(dataObj);
				
			}
			
			// This holds when the helpdesk path applied, did not approve, and was not an explicit
			// helpdesk denial.
			boolean accessDeniedHelpDeskAccessControl = !HelpDeskApproved && !HelpDeskDenied && isHelpDeskApprove && !("SDP".equals(appName) && isSDPAccessTemplate); 
			boolean accessDeniedHelpDesk = HelpDeskDenied;
			boolean winDomainMailUpdateCheck = isWinDomain && !accessDeniedHelpDeskAccessControl && !accessDeniedHelpDesk;
			// One exception anywhere in the loop stops mail to every remaining admin. The request
			// itself is already saved and the method still returns normally.
			try {
				if (admins != null) {
					for (String admin : admins) {
						Long userID = Long.valueOf(admin.toString());
						String subject = "";
						String message1 = I18NUserUtil.getMsg("java.AccessControlUtils.Hi") + PMPNotificationUtils.getFirstNameFrmUsrId(userID) + message;
						// Helpdesk and auto-approved requests use template 16. Requests awaiting
						// manual approval use template 9, and only template 9 is filled with the
						// plain access URL (mailUrl).
						Long dummyTemplateId = 16L;
						Hashtable templateDetails = new Hashtable();
						if (isHelpDeskApprove && !("SDP".equals(appName) && isSDPAccessTemplate)) {
							templateDetails = MailTemplateUtils.getTemplateDetails(new Long(16L));
							if (HelpDeskApproved)
								subject = I18NUserUtil.getMsg("java.MailTemplateConstants.Password_Access_Request_helpdesk_approved");
							else
								subject = I18NUserUtil.getMsg("java.MailTemplateConstants.Password_Access_Request_helpdesk_disapproved");
						} else if (isAutoApprove && !("SDP".equals(appName) && isSDPAccessTemplate)) {
							templateDetails = MailTemplateUtils.getTemplateDetails(new Long(16L));
							subject = I18NUserUtil.getMsg("java.MailTemplateConstants.Password_Access_Request_auto_approved");
						} else {
							templateDetails = MailTemplateUtils.getTemplateDetails(new Long(9L));
							subject = I18NUserUtil.getMsg("java.MailTemplateConstants.Password_Access_Request");
							dummyTemplateId = 9L;
						}
						// With no stored template, the subject and the "Hi" message built above
						// are sent as they are.
						if (templateDetails.size() != 0) {
							message1 = (String) templateDetails.get("MESSAGE");
							subject = (String) templateDetails.get("SUBJECT");

							String accessTime = I18NUserUtil.getMsg("java.AccessControlUtils._BRBR_Access_time_from_to", simpleDateFormat.format(startDate), simpleDateFormat.format(endDate));
							MailTemplateDetails mailTempDetails;
							if (dummyTemplateId.longValue() == 9L) {
								mailTempDetails = MailTemplateDetails.accessReqByUserTemplate(userID, PMPUtils.getUserAuditName(Long.valueOf(userId)), userName,

										accountName, sysName, accessTime, reason, mailUrl);
							} else {
								mailTempDetails = MailTemplateDetails.autoApproveAccessReqTemplate(userID, PMPUtils.getUserAuditName(userId), userName, accountName, sysName, accessTime, reason);
							}

							message1 = MailTemplateUtils.replaceTemplateWithData(message1, mailTempDetails, dummyTemplateId, false);

							subject = MailTemplateUtils.replaceTemplateWithData(subject, mailTempDetails, dummyTemplateId, true);
						}
						// This sits inside the admin loop, so the domain table update runs once
						// per admin. If it fails, the content from the previous admin, or an empty
						// string, is appended.
						if(winDomainMailUpdateCheck) {
							try {
								Long passwdReqID = getPasswdReqID(passwdId,userId);
								   updateDomainAccTable(passwdReqID,domainAccOption,selectedDomainIds);		        
							        String selectedresNames = getPasswdReqDomainAccountResNames(passwdReqID);
							        windowsDomainMailContent = I18NUtil.getMsg("jsp.admin.passwordrequests.Domain_Password_Request_Audit")+" : "+selectedresNames;
							       							        
							    }
							    catch(Exception exception) {
							        log.log(Level.FINE,"Exception while attaching mail content for Windows domain type",exception);
							    }
						}
						message1+= windowsDomainMailContent;
						
						String[] toAddress = new String[1];
						toAddress[0] = PersistenceHandler.getEmail(userID);

						PMPJSON jsonProperties = new PMPJSON();
						jsonProperties.put("MAIL_CONTENT", message1);
						jsonProperties.put("MAIL_SUBJECT", subject);
						jsonProperties.putArray("MAIL_ADDRESS", toAddress);
						SendMailJob sendMailjob = new SendMailJob(jsonProperties);
						PasstrixAPIFactory.getThreadsApi().postNewJob(sendMailjob, 1L);
					}
				}
			} catch (Exception exception) {
				log.log(Level.INFO, "Exception while sending mail", exception);
			}
			
			// The denial tokens are returned instead of the status, and AccessControlHook is not
			// called for them.
			if(accessDeniedHelpDeskAccessControl) {
				return "_Access_Denied_HelpDesk_Access_Control_";
			}
			
			if(accessDeniedHelpDesk) {
				return "_Access_Denied_HelpDesk_";
			}
			
			AccessControlHook.onPasswordRequest(passwdId, userId);
			return status;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Escapes the five HTML-special characters in a single pass, so an existing "&lt;" becomes
	 * "&amp;lt;". Null returns null.
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

    /**
     * Deletes every scheduled task for this password and user, then the first pending request.
     * Returns true only if a pending request was found. On any exception it returns false, and
     * tasks already deleted stay deleted.
     */
    public static boolean cancelPasswordRequest(long passwdId, long userId, long accId) {
        boolean status = false;
        try {
            PasswordAccessAdminReminder.deleteAdminReminderTask(passwdId, userId);
            VoidPasswordRequest.deletePasswordVoidTask(passwdId, userId);
            PasswordCheckout.deletePassCheckoutTask(passwdId, userId);
            PasswordAccessReminder.deleteUserReminderTask(passwdId, userId);
            PasswordAccessReminder.deleteStartTimeReminderTask(passwdId, userId);
            PasswordAccessReminder.deleteEndTimeReminderTask(passwdId, userId);
            Criteria reqCriteria = getRequestReleaseCriteria(passwdId, userId);
            // only requests with status 1 or 2 are cancelled
            reqCriteria = reqCriteria.and(new Criteria(Column.getColumn("Ptrx_RequestRelease", "STATUS"), Integer.valueOf(1), 0).or(new Criteria(Column.getColumn("Ptrx_RequestRelease", "STATUS"), Integer.valueOf(2), 0)));
            DataObject dataObject = PersistenceHandler.persistence.get("Ptrx_RequestRelease", reqCriteria);
            if (dataObject.containsTable("Ptrx_RequestRelease")) {
                // Only the first matching request is cancelled.
                Row row = dataObject.getFirstRow("Ptrx_RequestRelease");
                Long requestId = (Long) row.get("REQUESTID");
                deletePasswordRequest(requestId);
                updateRequestAuditTableForCancel(dataObject);
                status = true;
            }
            // Runs whether or not a request matched, unless an earlier step threw.
            EphemeralUtils.updateAndDeleteEphemeralAcc(accId, false);
        } catch (Exception exception) {
            log.log(Level.SEVERE, exception.getMessage(), exception);
            status = false;
        }
        return status;
    }

    /**
     * Called to check-out a password
     * @return status
     */
    public static String passwordCheckout(long passwdId, long userId, String reason, long rowIdx, boolean isResourceDetails, HttpServletRequest request) {
        try {
            return passwordCheckout(passwdId, userId, reason, rowIdx, isResourceDetails, request, false);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns the new status text, or null when the checkout fails or no request with start and
     * end times exists.
     */
    public static String passwordCheckout(long passwdId, long userId, String reason, long rowIdx, boolean isResourceDetails, HttpServletRequest request, boolean isMobile) {
        try {
            long resourceId = ResourceUtils.getResourceId(passwdId);
            long accountId = ResourceUtils.getAccountId(Long.valueOf(passwdId));
            String sysName = PersistenceHandler.getResourceName(resourceId);
            String accountName = ResourceUtils.getAccountName(passwdId);
            PersistenceHandler.getOSType(Long.valueOf(resourceId));
            if (reason == null) {
                reason = "-";
            }
            Timestamp startTime = null, endTime = null;
            Long approvedUserId = null, requestId = null;
            long accesscontrolId = getAccessControlId(accountId);
            String status = null;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            DataObject dataObj = getRequestReleaseDataObject(passwdId, userId);
            // If several rows match, the values of the last one win. The stored REASON replaces
            // the passed reason, so the passed one is kept only when no row matches.
            for (Iterator it = dataObj.getRows("Ptrx_RequestRelease"); it.hasNext();) {
                Row rw = (Row) it.next();
                requestId = (Long) rw.get("REQUESTID");
                startTime = (Timestamp) rw.get("STARTTIME");
                endTime = (Timestamp) rw.get("ENDTIME");
                reason = (String) rw.get("REASON");
                approvedUserId = (Long) rw.get("APRROVEDUSERID");
            }
            // Both times are required. Without them nothing is elevated, updated or scheduled, and
            // null is returned.
            if (startTime != null && endTime != null) {
                if (Roles.FeatureRole.get("AccessControl_LSP").isEditionSupported()) {// adding to localadmin group
                    boolean isAccessPolicyStatisfied = true;
                    if (FeatureEditionMapper.isPAM()) {
                        Long policyId = AccessPolicyUtil.getAccountMappedPolicyId(accountId);
                        int accessPolicyViolationNumber = 0;
                        if (policyId != 0) {
                            accessPolicyViolationNumber = AccessPolicyConditionUtil.checkAccessPolicyActionForGivenOperation(resourceId, accountId, userId, 0L, "PRIVILEGEELEVATION");
                            // 4 and 5 stop the elevation; 5 also sends a mail
                            if (accessPolicyViolationNumber == 4 || accessPolicyViolationNumber == 5) {
                                if (accessPolicyViolationNumber == 5) {
                                    AccessPolicyConditionUtil.performMailActionForAccessPolicy(sysName, accountName, userId, "PRIVILEGEELEVATION");
                                }
                                AccessPolicyConditionUtil.performAuditActionForAccessPolicy(sysName, accountName, userId, "PRIVILEGEELEVATION");
                                isAccessPolicyStatisfied = false;
                            } else if (accessPolicyViolationNumber == 1) {
                                AccessPolicyConditionUtil.performAuditActionForAccessPolicy(sysName, accountName, userId, "PRIVILEGEELEVATION");
                            }
                        }
                    }
                    // This runs whether or not the policy allowed elevation. Check-in passes true
                    // here and checkout passes false.
                    if (IntegrationDataHandler.isJITViaPTAEnabled()) {
                        PAMConnector.pamAccess.addPrivilegeByCircuit(userId, accountId, resourceId, accesscontrolId, requestId, false);
                    }
                    // When the policy blocks elevation, only the local steps are skipped. The row
                    // below is still marked as checked out and the end tasks are still scheduled.
                    if (isAccessPolicyStatisfied) {
                        int clientType = PMPAPIUtil.getClientType(request);
                        if (FeatureEditionMapper.isPAM()) {
                            String jitConfigurationType = PAMConnector.pamAccess.getJITConfigurationType(accesscontrolId);
                            if (jitConfigurationType == "") {
                                // The chosen type is written to the mapping table, so later calls
                                // for this access control reuse it.
                                jitConfigurationType = PAMConnector.pamAccess.isADMPConfigured() ? "ADMP" : "PAM";
                                PAMConnector.pamAccess.updateJITProductMappingTable(accesscontrolId, accesscontrolId, jitConfigurationType);
                            }
                            // True when the property is unset or "false", since its default is
                            // "false". When it is "true", neither the PAM nor the ADMP elevation
                            // below runs.
                            boolean isElevatePartialGroups = "false".equalsIgnoreCase(PasstrixliteUtil.getSystemProperty("ADMP.elevate.groups.in.connection", "false"));
                            if ("PAM".equalsIgnoreCase(jitConfigurationType) && PAMConnector.pamAccess.isDomainJITConfigured(accesscontrolId) && isElevatePartialGroups) {
                                PAMConnector.pamAccess.elevateAccount(resourceId, accountId, accesscontrolId, 0l);
                            } else if ("ADMP".equalsIgnoreCase(jitConfigurationType) && isElevatePartialGroups) {
                                PAMConnector.pamAccess.addADMPActions(approvedUserId, resourceId, accountId, accesscontrolId, null);
                            }
                        }
                        // The ephemeral local account must exist before group actions run. If
                        // creation fails, the method returns null and leaves the request row
                        // unchanged.
                        if (isEphemeralChecked(accesscontrolId) && EphemeralUtils.isAccountEphemeral(accountId)) {
                            boolean accountCreated = WindowsRemoteUtils.createEphemeralLocalAccount(accountId);
                            if (!accountCreated) {
                                return null;
                            }
                        }
                        // A failed group action returns null before the row is marked as checked
                        // out.
                        boolean resultAction = PAMConnector.pamAccess.addLocalGroupActions(accesscontrolId, resourceId, accountId, clientType);
                        if (!resultAction) {
                            return null;
                        }
                    }
                }
                // Status 3 marks the password as checked out. Check-in treats any status of 2 or
                // less as not checked out.
                Long currentTime = System.currentTimeMillis();
                Row checkOutRow = dataObj.getRow("Ptrx_RequestRelease");
                checkOutRow.set("REASON", reason);
                checkOutRow.set("STATUS", Integer.valueOf(3));
                checkOutRow.set("CHECKOUT", new Timestamp(currentTime));
                checkOutRow.set("TIMESTAMP", new Timestamp(currentTime));
                checkOutRow.set("SERVERID", ServerUtil.getServerId());
                dataObj.updateRow(checkOutRow);
                PersistenceHandler.update(dataObj);
                if (!isMobile) {
                    status = getAccessControlStatus(userId, accountId, rowIdx, isResourceDetails, request);
                    status += HomeTabTransformer.getScriptText(request);
                } else {
                    Hashtable accessControlStatus = PMPAPIPasswordUtil.getAccessControlStatusForApi(userId, passwdId);
                    status = (String) accessControlStatus.get("STATUS");
                }
                // Formatting and re-parsing with a seconds-only pattern drops the milliseconds, so
                // an end time of 10:15:30.750 gives reminders and auto check-in at 10:15:30.
                Date endDate = simpleDateFormat.parse(simpleDateFormat.format(endTime));
                // Grace time applies only when enabled both for this access control and globally.
                // With an end of 10:00 and 15 grace minutes, the grace reminder fires at 10:00,
                // and the end reminder and auto check-in at 10:15.
                boolean isGraceTime = isGraceTimeChecked(accesscontrolId) && PMPUtils.isGraceTimeEnabledGlobally();
                if (isGraceTime) {
                    int graceMins = getGraceTime(accesscontrolId);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(endDate);
                    cal.add(Calendar.MINUTE, graceMins);
                    Date graceDate = cal.getTime();
                    PasswordAccessReminder.addGraceTimeReminderTask(passwdId, userId, resourceId, endDate);
                    PasswordAccessReminder.addEndTimeReminderTask(passwdId, userId, resourceId, graceDate);
                    PasswordCheckout.addPasswordCheckoutTask(passwdId, userId, graceDate);
                } else {
                    PasswordAccessReminder.addEndTimeReminderTask(passwdId, userId, resourceId, endDate);
                    PasswordCheckout.addPasswordCheckoutTask(passwdId, userId, endDate);
                }
            }
            // The hook fires even when no checkout took place.
            AccessControlHook.onPasswordCheckout(passwdId, userId);
            return status;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Called to check-in a password
     * @return status
     */
    public static String passwordCheckin(long passwdId, long userId, String reason, long rowIdx, boolean isResourceDetails, HttpServletRequest request) {
        try {
            return passwordCheckin(passwdId, userId, reason, rowIdx, isResourceDetails, request, 1);
        } catch (Exception ex) {
            return null;
        }
    }

    public static String passwordCheckin(long passwdId, long userId, String reason, long rowIdx, boolean isResourceDetails, HttpServletRequest request, int clientType) {
        try {
            long resourceId = ResourceUtils.getResourceId(passwdId);
            long accountId = ResourceUtils.getAccountId(Long.valueOf(passwdId));
            String sysName = PersistenceHandler.getResourceName(resourceId);
            String accountName = ResourceUtils.getAccountName(passwdId);
            String osType = PersistenceHandler.getOSType(Long.valueOf(resourceId));
            if (reason == null) {
                reason = "-";
            }
            // The pending auto check-in and end reminders are removed first, even if no request
            // row is found, so nothing fires after a manual check-in.
            PasswordCheckout.deletePassCheckoutTask(passwdId, userId);
            PasswordAccessReminder.deleteGraceTimeReminderTask(passwdId, userId);
            PasswordAccessReminder.deleteEndTimeReminderTask(passwdId, userId);
            long accessControlId = getAccessControlId(accountId);
            boolean isResetAllowed = isResetAllowed(accessControlId);
            Criteria criteria = getRequestReleaseCriteria(passwdId, userId);
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_RequestRelease", criteria);
            if (dataObj.containsTable("Ptrx_RequestRelease")) {
                updateRequestAuditTableEndUserCheckin(dataObj);
                Row requestRow = dataObj.getFirstRow("Ptrx_RequestRelease");
                Long status = (Long) requestRow.get("STATUS"), requestId = (Long) requestRow.get("REQUESTID");
                // Status 1 or 2 means the password was never checked out, so the reset and release
                // steps are skipped. The request is still deleted below. A null status goes to the
                // release branch.
                if (status != null && status <= 2L) {
                    log.log(Level.FINEST, "Ignored check-in sub-tasks as the user has not checked out the password UserName: {0}, Resource Name: {1}, Account name: {2}", new Object[]{PMPUtils.getUserName(Long.valueOf(userId)), ResourceUtils.getResourceName(Long.valueOf(passwdId)), ResourceUtils.getAccountName(Long.valueOf(passwdId))});
                } else {
                    // Open remote sessions are closed before the password is rotated.
                    PasswordCheckoutUtil.terminateActiveRemoteSessions(passwdId);
                    // The ephemeral account is deleted before any reset. A deleted or ephemeral
                    // account skips both the scheduled and the synchronous password change.
                    boolean isEphemeralDeleted = WindowsRemoteUtils.deleteEphemeralLocalAccount(accountId);
                    boolean isEphemeralAccount = isEphemeralDeleted || EphemeralUtils.isAccountEphemeral(accountId);
                    boolean isAGResource = AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId) && !AppGatewayServerUtils.isGatewayDisabled(resourceId);
                    // Reset is also withheld when the account status check fails or the resource
                    // is disabled.
                    if (accountId > 0 && isResetAllowed) {
                        boolean isPwdResetDisabled = !PMPUtils.getAccountStat(String.valueOf(accountId)) || ResourceUtils.isResourceDisabled(resourceId);
                        isResetAllowed = !isPwdResetDisabled;
                    }
                    boolean isPWDResetAndDelegationFallback = false;
                    // The fallback applies only to a resource mapped to an enabled gateway, with
                    // the property unset or "false", PAM type and domain configured. In that case
                    // the password is changed synchronously below, and the ADMP remove job is
                    // skipped.
                    if (isAGResource && "false".equalsIgnoreCase(PasstrixliteUtil.getSystemProperty("ADMP.elevate.groups.in.connection", "false")) 
                            && "PAM".equalsIgnoreCase(PAMConnector.pamAccess.getJITConfigurationType(accessControlId)) && PAMConnector.pamAccess.isDomainJITConfigured(accessControlId)) {
                        isPWDResetAndDelegationFallback = true;
                    }
                    if (isResetAllowed && !isPWDResetAndDelegationFallback && !isEphemeralAccount) {
                        // The password change runs one second later on the shared pool, under the
                        // organization of this password. Its failures are only logged and never
                        // reach the caller, who already has the status.
                        SCHEDULER.schedule(() -> {
                            try {
                                OrganizationUtil.doThisForGivenOrg(orgId -> {
                                    String result = changePassword(passwdId, clientType, Long.valueOf(accessControlId));
                                    // A null result or SUCCESS, AGENT_SUCCESS or APPGATEWAY counts
                                    // as no failure. Any other result triggers key rotation and
                                    // mail to the admins.
                                    if (result != null && !"SUCCESS".equals(result) && !"AGENT_SUCCESS".equals(result) && !"APPGATEWAY".equals(result)) {
                                        // Key rotation needs an SSH licence, a PKI-enabled
                                        // resource type with private keys enabled, and a key list
                                        // for the account.
                                        if (FeatureEditionMapper.isSSHLicensed() && ResourceUtils.isPKIEnabledResType(ResourceUtils.getSyncType(osType)) && ResourceUtils.isPrivateKeyEnabledForResType(osType)) {
                                            HashMap keyIdNameMap = PKIDataIntegrationUtil.getUserKeysWithCommandsFromPki(accountId);
                                            if (PKIDataProcessor.isValuePresentInPKIMap(keyIdNameMap, "keyslist")) {
                                                PKIDataIntegrationUtil.rotateKey(String.valueOf(accountId));
                                            }
                                        }
                                        String url = PersistenceHandler.getAccessURL();
                                        String mailUrl = url;
                                        url = getAccessUrlHrefTagForMailContent();
                                        String subject = I18NUserUtil.getMsg("java.AccessControlUtils.Password_change_failed_after_exclusive");
                                        String endUserName = PMPUtils.getUserAuditName(Long.valueOf(userId));
                                        // Group admins already listed as admins are removed before
                                        // merging, so nobody gets two mails. Admins [a,b] and
                                        // group admins [b,c] give [a,b,c].
                                        ArrayList admins = getAccessControlAdmins(accessControlId);
                                        ArrayList groupAdmins = getAccessControlGroupAdminNames(accessControlId);
                                        groupAdmins.removeAll(admins);
                                        admins.addAll(groupAdmins);
                                        // This try wraps the whole loop, so one failed mail stops
                                        // mails to the remaining admins.
                                        try {
                                            if (admins != null) {
                                                String message = null, message1 = null;
                                                for (int i = 0; i < admins.size(); i++) {
                                                    Long userID = PersistenceHandler.getUserId(admins.get(i).toString());
                                                    String adminFirstName = PMPNotificationUtils.getFirstNameFrmUsrId(userID);
                                                    message1 = I18NUserUtil.getMsg("java.AccessControlUtils.s_loginName_exclusive_access_to", adminFirstName, endUserName, accountName, sysName, result, url);
                                                    String[] toAddress = {PersistenceHandler.getEmail(userID)};
                                                    // When template 10 has details, its message and
                                                    // subject replace the default text for this admin.
                                                    // The template gets the plain access URL, while the
                                                    // default text gets the href form.
                                                    Hashtable templateDetails = MailTemplateUtils.getTemplateDetails(Long.valueOf(10L));
                                                    if (templateDetails.size()!=0) {
                                                        String userName = PMPUtils.getUserName(userId);
                                                        message = (String) templateDetails.get("MESSAGE");
                                                        subject = (String) templateDetails.get("SUBJECT");
                                                        MailTemplateDetails mailTempDetails = MailTemplateDetails.passChangeFailTemplate(userID,PMPUtils.getUserAuditName(Long.valueOf(userId)),userName,accountName,sysName,result,mailUrl);
                                                        message1 = MailTemplateUtils.replaceTemplateWithData(message, mailTempDetails, 10L, false);
                                                        subject = MailTemplateUtils.replaceTemplateWithData(subject, mailTempDetails, 10L, true);
                                                    }

                                                    PMPJSON jsonProperties = new PMPJSON();
                                                    jsonProperties.put("MAIL_CONTENT", message1);
                                                    jsonProperties.put("MAIL_SUBJECT", subject);
                                                    jsonProperties.putArray("MAIL_ADDRESS", toAddress);
                                                    SendMailJob sendMailjob = new SendMailJob(jsonProperties);
                                                    PasstrixAPIFactory.getThreadsApi().postNewJob(sendMailjob, 1L);
                                                }
                                            }
                                        } catch (Exception exception1) {
                                            log.log(Level.INFO, "Exception while sending mail - passwordCheckin()", exception1);
                                        }
                                    }
                                    return null;
                                }, MSPUtil.getOrgIdForGivenId(passwdId));
                            } catch (Exception exception) {
                                log.log(Level.SEVERE, exception.getMessage(), exception);
                            }
                        }, 1, TimeUnit.SECONDS);
                    }
                    // The LSP session is always updated. The remove job is skipped when the
                    // fallback applies or the ephemeral account was deleted.
                    if (Roles.FeatureRole.get("AccessControl_LSP").isEditionSupported()) {
                        PAMConnector.pamAccess.updateActiveLSPSession(accountId);
                        if(!isPWDResetAndDelegationFallback && !isEphemeralDeleted) {
                            PMPJSON jobProperties = new PMPJSON();
                            jobProperties.put("RESOURCE_ID", resourceId);
                            jobProperties.put("ACCOUNT_ID", accountId);
                            jobProperties.put("CLIENT_TYPE", clientType);
                            jobProperties.put("ACCESS_CONTROL_ID", accessControlId);
                            ADMPActionRemoveJob job = new ADMPActionRemoveJob(jobProperties);
                            PasstrixAPIFactory.getThreadsApi().postNewJob(job, 1L);
                        }
                    }
                    // The result is ignored here, unlike the scheduled path, which mails admins on
                    // failure.
                    if (isResetAllowed && isPWDResetAndDelegationFallback && !isEphemeralAccount) {
                        changePassword(passwdId, clientType, Long.valueOf(accessControlId));
                    }
                    if (IntegrationDataHandler.isJITViaPTAEnabled()) {
                        PAMConnector.pamAccess.addPrivilegeByCircuit(userId, accountId, resourceId, accessControlId, requestId, true);
                    }
                }

                // The first matching request is deleted whatever its status.
                deletePasswordRequest(requestId);
                EphemeralUtils.updateAndDeleteEphemeralAcc(accountId, true);
            }
            String status = null;
            // Client type 1 returns the web status. Any other type returns the API status.
            if (clientType == 1) {
                status = getAccessControlStatus(userId, accountId, rowIdx, isResourceDetails, request);
            } else {
                Hashtable accessControlStatus = PMPAPIPasswordUtil.getAccessControlStatusForApi(userId, passwdId);
                status = (String) accessControlStatus.get("STATUS");
            }
            // The hook fires even when no request row was found.
            AccessControlHook.onPasswordCheckin(passwdId, userId);
            return status;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Called to approve a password as the logged-in user
     */
    public static void passwordApprove(long passwdId, long userId, String adminApprovalReason) {
        String loginName = PasstrixliteUtil.getLoginName();
        Long loggedinUserId = PersistenceHandler.getUserId(loginName);
        passwordApprove(passwdId, userId, loggedinUserId, adminApprovalReason);
    }

    /**
     * Approves a pending request. It sets STATUS to 2, records a dual-approval row, mails the
     * requester and replaces the pending tasks with the window's reminder and checkout tasks.
     */
    public static void passwordApprove(long pid, long userId, long adminUserId, String adminRemarks) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            Timestamp startTime = null;
            Timestamp endTime = null;
            Long remTime = null;
            String resName = ResourceUtils.getResourceName(Long.valueOf(pid));
            long resId = PersistenceHandler.getResourceId(resName, null);
            long accId = ResourceUtils.getAccountId(Long.valueOf(pid));
            long accRuleId = AccessControlUtils.getAccessControlId(accId);
            String adminName = PMPUtils.getUserName(adminUserId);
            ArrayList admins = AccessControlUtils.getAccessControlAdmins(accRuleId);
            ArrayList groupAdmins = AccessControlUtils.getAccessControlGroupAdminNames(accRuleId);
            // Removing the group admins who are already listed before appending them keeps each
            // name once. Duplicates inside admins itself are not removed.
            groupAdmins.removeAll(admins);
            admins.addAll(groupAdmins);
            // The check compares user names, not ids. If the admin is not listed, the method does
            // nothing and gives no signal.
            if (admins.contains(adminName)) {
                DataObject dataObj = AccessControlUtils.getRequestReleaseDataObject(pid, userId);
                if (dataObj.containsTable("Ptrx_RequestRelease")) {
                    Row row = dataObj.getFirstRow("Ptrx_RequestRelease");
                    startTime = (Timestamp)row.get("STARTTIME");
                    endTime = (Timestamp)row.get("ENDTIME");
                    remTime = (Long)row.get("REMINDERTIME");
                }
                // A request with no start or end time is left untouched.
                if (startTime != null && endTime != null) {
                    Long timestamp = System.currentTimeMillis();
                    Row reqRow = dataObj.getRow("Ptrx_RequestRelease");
                    reqRow.set("STATUS", new Integer(2));
                    reqRow.set("APRROVEDUSERID", new Long(adminUserId));
                    reqRow.set("TIMESTAMP", new Timestamp(timestamp));
                    // A failure to write the dual-approval row is logged, and the approval still
                    // proceeds.
                    try {
                        DataObject dataObj1 = PersistenceHandler.getNewDO();
                        Row dualAppRow = new Row("Ptrx_DualApproval");
                        dualAppRow.set("PASSWDID", new Long(pid));
                        dualAppRow.set("USER_ID", new Long(userId));
                        dualAppRow.set("APPROVER_ID", adminUserId);
                        dualAppRow.set("STATUS", new Integer(1));
                        dualAppRow.set("REQUESTID", (Long)reqRow.get("REQUESTID"));
                        dualAppRow.set("ADMIN_REASON", adminRemarks);
                        dualAppRow.set("TIMESTAMP", new Timestamp(timestamp));
                        dataObj1.addRow(dualAppRow);
                        PersistenceHandler.update(dataObj1);
                    } catch (Exception exceptionDual) {
                        log.log(Level.INFO, "Exception while adding dual approval entry", exceptionDual);
                    }
                    // The request row is persisted before the mail and scheduling. A later failure
                    // does not undo the approval.
                    dataObj.updateRow(reqRow);
                    PersistenceHandler.update(dataObj);
                    try {
                        String[] toAddress = new String[1];
                        toAddress[0] = PersistenceHandler.getEmail(userId);
                        // Blank remarks are shown as the localised NA text in the mail.
                        adminRemarks = StringUtil.isValid(adminRemarks) ? adminRemarks : I18NUserUtil.getMsg("java.AddAccountAction.NA");
                        String accName = ResourceUtils.getAccountName(pid);
                        String url = PersistenceHandler.getAccessURL();
                        // mailUrl keeps the plain access URL for templates. url becomes the href
                        // tag used by the default message.
                        String mailUrl = url;
                        url = AccessControlUtils.getAccessUrlHrefTagForMailContent();
                        String subject = I18NUserUtil.getMsg("java.AccessControlUtils.Password_Access_Request__Approved");
                        String message = I18NUserUtil.getMsg("java.AccessControlUtils.BRBRYour_request_for_accessing_the_approved_start_end_time", new Object[]{PMPNotificationUtils.getFirstNameFrmUsrId(userId), accName, resName, PMPUtils.getUserAuditName(new Long(adminUserId)), startTime, endTime, adminRemarks, url});
                        // If template 11 exists, it replaces both the default subject and the
                        // default body.
                        Hashtable templateDetails = MailTemplateUtils.getTemplateDetails(new Long(11L));
                        if (templateDetails.size() != 0) {
                            message = (String)templateDetails.get("MESSAGE");
                            subject = (String)templateDetails.get("SUBJECT");
                            MailTemplateDetails mailTempDetails = MailTemplateDetails.accessApproveByAdminTemplate(userId, PMPUtils.getUserAuditName(new Long(adminUserId)), adminName, accName, resName, startTime.toString(), endTime.toString(), adminRemarks, mailUrl);
                            message = MailTemplateUtils.replaceTemplateWithData(message, mailTempDetails, 11L, false);
                            subject = MailTemplateUtils.replaceTemplateWithData(subject, mailTempDetails, 11L, true);
                        }
                        PMPJSON jsonProperties = new PMPJSON();
                        jsonProperties.put("MAIL_CONTENT", message);
                        jsonProperties.put("MAIL_SUBJECT", subject);
                        jsonProperties.putArray("MAIL_ADDRESS", toAddress);
                        SendMailJob sendMailjob = new SendMailJob(jsonProperties);
                        PasstrixAPIFactory.getThreadsApi().postNewJob(sendMailjob, 1L);
                    } catch (Exception exception) {
                        log.log(Level.INFO, "Exception while sending mail - passwordApprove()", exception);
                    }
                    // Formatting and re-parsing through sdf drops the milliseconds, so
                    // 10:15:30.750 becomes 10:15:30.000 before any task is scheduled.
                    Date endDate = sdf.parse(sdf.format(endTime));
                    Date startDate = sdf.parse(sdf.format(startTime));
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(startDate);
                    // Field 12 is Calendar.MINUTE, so this subtracts REMINDERTIME minutes from the
                    // start: a 10:00 start with remTime 15 gives a 09:45 user reminder. A null
                    // REMINDERTIME throws here, after the status update and mail, so none of the
                    // tasks below get scheduled.
                    cal.add(12, (int)(-remTime));
                    Date userRemDate = cal.getTime();
                    // The void and admin-reminder tasks only apply while the request is pending,
                    // so they are removed before the window tasks are added.
                    VoidPasswordRequest.deletePasswordVoidTask(pid, userId);
                    PasswordAccessAdminReminder.deleteAdminReminderTask(pid, userId);
                    PasswordAccessReminder.addEndTimeReminderTask(pid, userId, resId, endDate);
                    PasswordCheckout.addPasswordCheckoutTask(pid, userId, endDate);
                    PasswordAccessReminder.addUserReminderTask(pid, userId, resId, userRemDate);
                    PasswordAccessReminder.addStartTimeReminderTask(pid, userId, resId, startDate);
                    // Other requests whose windows overlap the approved one are removed.
                    AccessControlUtils.deleteOverlappingPasswordRequests(pid, startDate, endDate);
                }
            }
        } catch (Exception e) {
            // Every error is swallowed, so callers cannot tell whether the approval happened.
            e.printStackTrace();
        }
    }

    /**
     * Ends a request. For a checked-out password, it closes sessions, may reset the password,
     * revokes LSP/ADMP/JIT access and then deletes the request. The audit update and hook run on
     * every successful pass.
     */
    public static void adminPasswordCheckin(long passwordID, long userId, boolean isCheckinRequestedByAdmin, String checkinRemarks) {
        try {
            // The pending tasks are cleared first and unconditionally, so no reminder or checkout
            // fires after check-in, even when no request row exists.
            VoidPasswordRequest.deletePasswordVoidTask(passwordID, userId);
            PasswordAccessReminder.deleteUserReminderTask(passwordID, userId);
            PasswordAccessReminder.deleteStartTimeReminderTask(passwordID, userId);
            PasswordCheckout.deletePassCheckoutTask(passwordID, userId);
            PasswordAccessReminder.deleteGraceTimeReminderTask(passwordID, userId);
            PasswordAccessReminder.deleteEndTimeReminderTask(passwordID, userId);
            long acc_id = ResourceUtils.getAccountId(Long.valueOf(passwordID));
            long resID = PMPNotificationUtils.getResourceId(Long.valueOf(acc_id));
            long accessRuleID = AccessControlUtils.getAccessControlId(acc_id);
            long sysId = 0;
            String logName = null;
            // For a check-in not requested by an admin, sysId stays 0 and is only used by the
            // admin audit branch.
            if (isCheckinRequestedByAdmin) {
                logName = PasstrixliteUtil.getLoginName();
                sysId = PersistenceHandler.getUserId(logName);
            }
            DataObject dataObj = AccessControlUtils.getRequestReleaseDataObject(passwordID, userId);
            if (dataObj.containsTable("Ptrx_RequestRelease")) {
                Row requestRow = dataObj.getFirstRow("Ptrx_RequestRelease");
                Long status = (Long)requestRow.get("STATUS");
                Long requestID = (Long)requestRow.get("REQUESTID");
                // Remarks are stored only when given. A null value keeps the existing
                // ADMIN_REASON.
                if (checkinRemarks != null) {
                    requestRow.set("ADMIN_REASON", checkinRemarks);
                    dataObj.updateRow(requestRow);
                    PersistenceHandler.persistence.update(dataObj);
                }
                // A STATUS above 2 means the password was checked out. At 2 or below, the session,
                // reset and JIT steps are skipped, but the request is still deleted below.
                if (status > 2L) {
                    PasswordCheckoutUtil.terminateActiveRemoteSessions(passwordID);
                    boolean isEphemeralWindowsAccountDeleted = WindowsRemoteUtils.deleteEphemeralLocalAccount(acc_id);
                    // A Windows ephemeral account that was just deleted also counts as ephemeral,
                    // so it is never reset.
                    boolean isCheckedInAccountEphemeral = isEphemeralWindowsAccountDeleted || EphemeralUtils.isAccountEphemeral(acc_id);
                    boolean isResetAllowed = AccessControlUtils.isResetAllowed(accessRuleID);
                    Long serverId = AccessControlUtils.getServerIdBasedOnRequestId(passwordID, userId);
                    boolean isAGResource = AppGatewayMappingUtils.isResourceMappedwithGateway(resID) && !AppGatewayServerUtils.isGatewayDisabled(resID);
                    boolean isPwdResetDisabled = false;
                    // The account status and the resource-disabled checks are made only for a
                    // positive account id.
                    if (acc_id > 0L) {
                        isPwdResetDisabled = !PMPUtils.getAccountStat(String.valueOf(acc_id)) || ResourceUtils.isResourceDisabled(resID);
                    }
                    boolean isPWDResetAndDelagationFallback = false;
                    // This fallback applies only when all of these hold: the resource uses an
                    // enabled gateway, the reset is not disabled, the request belongs to this
                    // server, ADMP.elevate.groups.in.connection is false (it defaults to false
                    // when unset), and JIT is PAM with domain JIT configured. When it is true, the
                    // password is changed inline further down instead of being scheduled, and the
                    // ADMP removal job is skipped.
                    if (isAGResource && !isPwdResetDisabled && serverId.longValue() == ServerUtil.getServerId() && "false".equalsIgnoreCase(PasstrixliteUtil.getSystemProperty("ADMP.elevate.groups.in.connection", "false")) && "PAM".equalsIgnoreCase(PAMConnector.pamAccess.getJITConfigurationType(accessRuleID)) && PAMConnector.pamAccess.isDomainJITConfigured(accessRuleID)) {
                        isPWDResetAndDelagationFallback = true;
                    }
                    // The deferred reset runs only when the rule allows it, the request is on this
                    // server or has server id 0, the fallback path is not taken and the account is
                    // not ephemeral.
                    if (isResetAllowed && (serverId.longValue() == ServerUtil.getServerId() || serverId.longValue() == 0L) && !isPWDResetAndDelagationFallback && !isCheckedInAccountEphemeral) {
                        // The reset waits one second on the shared five-thread scheduler and runs
                        // inside the organisation that owns the password. Its failures are only
                        // logged and never reach this caller.
                        AccessControlUtils.SCHEDULER.schedule(() -> {
                            try {
                                OrganizationUtil.doThisForGivenOrg(varArgs -> {
                                    String res = AccessControlUtils.changePassword(passwordID, 1, new Long(accessRuleID));
                                    // A null result, SUCCESS, AGENT_SUCCESS or APPGATEWAY all
                                    // count as no failure. Any other value triggers the optional
                                    // key rotation and a failure mail to every rule admin.
                                    if (res != null && !"SUCCESS".equals(res) && !"AGENT_SUCCESS".equals(res) && !"APPGATEWAY".equals(res)) {
                                        String resourceName = ResourceUtils.getResourceName(Long.valueOf(passwordID));
                                        String resTypes = PersistenceHandler.getOSType(resourceName);
                                        // Key rotation needs an SSH licence, a PKI-enabled
                                        // resource type with private keys enabled, and a keyslist
                                        // entry from PKI.
                                        if (FeatureEditionMapper.isSSHLicensed() && ResourceUtils.isPKIEnabledResType(ResourceUtils.getSyncType(resTypes)) && ResourceUtils.isPrivateKeyEnabledForResType(resTypes)) {
                                            HashMap keyNamesFromPki = PKIDataIntegrationUtil.getUserKeysWithCommandsFromPki(acc_id);
                                            if (PKIDataProcessor.isValuePresentInPKIMap(keyNamesFromPki, "keyslist")) {
                                                PKIDataIntegrationUtil.rotateKey(String.valueOf(acc_id));
                                            }
                                        }
                                        String url = PersistenceHandler.getAccessURL();
                                        String mailUrl = url;
                                        url = AccessControlUtils.getAccessUrlHrefTagForMailContent();
                                        String subject = I18NUserUtil.getMsg("java.AccessControlUtils.Password_change_failed_after_exclusive");
                                        String message = "";
                                        String adminNames = PMPUtils.getUserAuditName(new Long(userId));
                                        String accountName = ResourceUtils.getAccountName(passwordID);
                                        // Each entry is read back as a user id through toString.
                                        ArrayList admins = AccessControlUtils.getAccessControlAdmins(accessRuleID, true);
                                        try {
                                            if (admins != null) {
                                                for (int i = 0; i < admins.size(); ++i) {
                                                    Long AdminId = Long.valueOf(admins.get(i).toString());
                                                    String adminFirstName = PMPNotificationUtils.getFirstNameFrmUsrId(AdminId);
                                                    // The wording differs depending on whether an admin
                                                    // or the system triggered the check-in.
                                                    if (isCheckinRequestedByAdmin) {
                                                        message = I18NUserUtil.getMsg("java.AccessControlUtils.s_loginUser_exclusive_access_to_0", adminFirstName, adminNames, accountName, resourceName, res, url);
                                                    } else {
                                                        message = I18NUserUtil.getMsg("java.AccessControlUtils.s_loginUser_exclusive_access_to", adminFirstName, adminNames, accountName, resourceName, res, url);
                                                    }
                                                    String message1 = message;
                                                    String[] toAddress = new String[1];
                                                    toAddress[0] = PersistenceHandler.getEmail(AdminId);
                                                    // If template 10 exists, it overrides the subject
                                                    // and body for this admin's mail.
                                                    Hashtable templateDetails = MailTemplateUtils.getTemplateDetails(new Long(10L));
                                                    if (templateDetails.size() != 0) {
                                                        String userName = PMPUtils.getUserName(userId);
                                                        message1 = (String)templateDetails.get("MESSAGE");
                                                        subject = (String)templateDetails.get("SUBJECT");
                                                        MailTemplateDetails mailTempDetails = MailTemplateDetails.passChangeFailTemplate(AdminId, PMPUtils.getUserAuditName(new Long(userId)), userName, accountName, resourceName, res, mailUrl);
                                                        message1 = MailTemplateUtils.replaceTemplateWithData(message1, mailTempDetails, 10L, false);
                                                        subject = MailTemplateUtils.replaceTemplateWithData(subject, mailTempDetails, 10L, true);
                                                    }
                                                    PMPJSON jsonProperties = new PMPJSON();
                                                    jsonProperties.put("MAIL_CONTENT", message1);
                                                    jsonProperties.put("MAIL_SUBJECT", subject);
                                                    jsonProperties.putArray("MAIL_ADDRESS", toAddress);
                                                    SendMailJob sendMailjob = new SendMailJob(jsonProperties);
                                                    // One mail job is posted per admin, each with a
                                                    // single recipient.
                                                    PasstrixAPIFactory.getThreadsApi().postNewJob(sendMailjob, 1L);
                                                }
                                            }
                                        }
                                        catch (Exception exception2) {
                                            log.log(Level.INFO, "Exception while sending mail - adminPasswordCheckin()", exception2);
                                        }
                                    }
                                    return null;
                                }, MSPUtil.getOrgIdForGivenId(passwordID));
                            } catch (Exception exception1) {
                                log.log(Level.SEVERE, exception1.getMessage(), exception1);
                            }
                        }, 1L, TimeUnit.SECONDS);
                    }
                    if (Roles.FeatureRole.get("AccessControl_LSP").isEditionSupported()) {
                        PAMConnector.pamAccess.updateActiveLSPSession(acc_id);
                        // ADMP removal is skipped in the fallback case and when the ephemeral
                        // Windows account was already deleted.
                        if (!isPWDResetAndDelagationFallback && !isEphemeralWindowsAccountDeleted) {
                            PMPJSON jobProperties = new PMPJSON();
                            jobProperties.put("RESOURCE_ID", resID);
                            jobProperties.put("ACCOUNT_ID", acc_id);
                            jobProperties.put("CLIENT_TYPE", 1);
                            jobProperties.put("ACCESS_CONTROL_ID", accessRuleID);
                            ADMPActionRemoveJob job = new ADMPActionRemoveJob(jobProperties);
                            PasstrixAPIFactory.getThreadsApi().postNewJob(job, 1L);
                        }
                    }
                    if (isPWDResetAndDelagationFallback && !isCheckedInAccountEphemeral) {
                        // In the fallback case, the reset runs synchronously here, unless the
                        // account is ephemeral.
                        AccessControlUtils.changePassword(passwordID, 1, new Long(accessRuleID));
                    }
                    final Long finalRequestId = requestID;
                    if (IntegrationDataHandler.isJITViaPTAEnabled()) {
                        PAMConnector.pamAccess.addPrivilegeByCircuit(userId, acc_id, resID, accessRuleID, finalRequestId, true);
                    }
                } else {
                    log.log(Level.FINEST, "Ignored check-in sub-tasks as the user has not checked out the password UserName: {0}, Resource Name: {1}, Account name: {2}", new Object[] { PMPUtils.getUserName(Long.valueOf(userId)), ResourceUtils.getResourceName(Long.valueOf(passwordID)), ResourceUtils.getAccountName(Long.valueOf(passwordID)) });
                }
                // Deletion and ephemeral cleanup run for every status, whether or not the password
                // was checked out.
                AccessControlUtils.deletePasswordRequest(requestID);
                EphemeralUtils.updateAndDeleteEphemeralAcc(acc_id, true);
            }
            // The audit update runs even when dataObj has no request row.
            if (isCheckinRequestedByAdmin) {
                AccessControlUtils.updateRequestAuditTableForAdminCheckin(dataObj, sysId);
            } else {
                AccessControlUtils.updateRequestAuditTableForPMPCheckin(dataObj);
            }
            AccessControlHook.onPasswordCheckin(passwordID, userId);
        } catch (Exception exception) {
            // Failures are logged only. Tasks already deleted above are not restored.
            log.log(Level.SEVERE, exception.getMessage(), exception);
        }
    }

    /**
     * Returns the user id holding an active request for the password at this moment, or 0 when
     * none matches.
     */
    public static long getActivePasswordHolder(long pid) throws Exception {
        long uid = 0L;
        // The current time is captured once, so the start and end bounds use the same instant.
        Timestamp currTime = new Timestamp(new Date().getTime());
        SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_RequestRelease"));
        Column pwdCol = new Column("Ptrx_RequestRelease", "PASSWDID");
        query.addSelectColumn(pwdCol);
        pwdCol = new Column("Ptrx_RequestRelease", "REQUESTID");
        query.addSelectColumn(pwdCol);
        pwdCol = new Column("Ptrx_RequestRelease", "USER_ID");
        query.addSelectColumn(pwdCol);
        pwdCol = new Column("Ptrx_RequestRelease", "STATUS");
        query.addSelectColumn(pwdCol);
        pwdCol = new Column("Ptrx_RequestRelease", "STARTTIME");
        query.addSelectColumn(pwdCol);
        pwdCol = new Column("Ptrx_RequestRelease", "ENDTIME");
        query.addSelectColumn(pwdCol);
        // Sorting on STATUS descending decides which row is read when more than one matches.
        SortColumn sortcol = new SortColumn("Ptrx_RequestRelease", "STATUS", false);
        query.addSortColumn(sortcol);
        Criteria criteria = new Criteria(new Column("Ptrx_RequestRelease", "PASSWDID"), (Object)pid, 0);
        Criteria activePassUserCriteria = new Criteria(new Column("Ptrx_RequestRelease", "STATUS"), new Integer(2), 5);
        Criteria startTimeCriteria = new Criteria(new Column("Ptrx_RequestRelease", "STARTTIME"), (Object)currTime, 6);
        Criteria endTimeCriteria = new Criteria(new Column("Ptrx_RequestRelease", "ENDTIME"), (Object)currTime, 5);
        Criteria overAllCri = criteria.and(activePassUserCriteria.and(startTimeCriteria.and(endTimeCriteria)));
        query.setCriteria(overAllCri);
        DataObject dataObj = PersistenceHandler.persistence.get(query);
        if (dataObj.containsTable("Ptrx_RequestRelease")) {
            Row row = dataObj.getFirstRow("Ptrx_RequestRelease");
            // Only the first row is used.
            uid = (Long)row.get("USER_ID");
        }
        return uid;
    }

    /**
     * Rejects a pending password access request for the given user and password. With isAdmin true
     * it records an administrator rejection; with false it records the timeout rejection and
     * stores the reason on the request row. Every exception is caught here and printed, so callers
     * never see a failure.
     */
    public static void adminPasswordReject(long passwdId, long userId, boolean isAdmin, String reason) {
        try {
            // The pending reminder, void and checkout tasks for this password and user are removed
            // before the request itself is deleted.
            PasswordAccessAdminReminder.deleteAdminReminderTask(passwdId, userId);
            VoidPasswordRequest.deletePasswordVoidTask(passwdId, userId);
            PasswordCheckout.deletePassCheckoutTask(passwdId, userId);
            Long requestId = 0L;
            String rejecterLoginName = null;
            Long rejecterUserId = null;
            // requestId stays 0 when no Ptrx_RequestRelease row exists, and deletePasswordRequest
            // is then called with 0.
            DataObject dataObj = AccessControlUtils.getRequestReleaseDataObject(passwdId, userId);
            if (dataObj.containsTable("Ptrx_RequestRelease")) {
                Row reqRow = dataObj.getFirstRow("Ptrx_RequestRelease");
                requestId = (Long) reqRow.get("REQUESTID");
                if (!isAdmin) {
                    reqRow.set("ADMIN_REASON", reason);
                    dataObj.updateRow(reqRow);
                }
            }
            AccessControlUtils.deletePasswordRequest(requestId);
            if (isAdmin) {
                rejecterLoginName = AuthUtil.getUserCredential().getLoginName();
                rejecterUserId = PersistenceHandler.getUserId(rejecterLoginName);
                Long currentTime = System.currentTimeMillis();

                try {
                    DataObject dataObj1 = PersistenceHandler.getNewDO();
                    Row dualApprovalRow = new Row("Ptrx_DualApproval");
                    dualApprovalRow.set("PASSWDID", passwdId);
                    dualApprovalRow.set("USER_ID", userId);
                    dualApprovalRow.set("APPROVER_ID", rejecterUserId);
                    dualApprovalRow.set("STATUS", Integer.valueOf(2));
                    dualApprovalRow.set("REQUESTID", requestId);
                    dualApprovalRow.set("ADMIN_REASON", reason);
                    dualApprovalRow.set("TIMESTAMP", new Timestamp(currentTime));
                    dataObj1.addRow(dualApprovalRow);
                    PersistenceHandler.update(dataObj1);
                } catch (Exception exceptionDual) {
                    log.log(Level.INFO, "Exception while adding dual approval entry", exceptionDual);
                }

                // The audit update reads the data object loaded before the request was deleted, so
                // it still holds the request row.
                AccessControlUtils.updateRequestAuditTableAdminReject(dataObj, rejecterUserId);
            } else {
                AccessControlUtils.updateRequestAuditTablePMPReject(dataObj);
            }
            try {
                // A blank or invalid reason is replaced by the localised "not available" text so
                // the mail never shows an empty reason.
                reason = (StringUtil.isValid(reason)) ? reason : I18NUserUtil.getMsg("java.AddAccountAction.NA");
                String[] toAddress = new String[1];
                toAddress[0] = PersistenceHandler.getEmail(userId);
                String accountName = ResourceUtils.getAccountName(passwdId);
                String resourceName = ResourceUtils.getResourceName(Long.valueOf(passwdId));

                String message = "";
                String subject = I18NUserUtil.getMsg("java.MailTemplateConstants.Password_Access_Request__Rejected");
                String url = PersistenceHandler.getAccessURL();
                // mailUrl keeps the plain access URL for the mail template placeholders. url is
                // replaced by the href tag used in the built-in message.
                String mailUrl = url;
                url = AccessControlUtils.getAccessUrlHrefTagForMailContent();

                if (isAdmin) {
                    // If no login name was found, the mail names the rejecter as "Administrator".
                    // Otherwise it uses the audit name followed by the login name in brackets.
                    rejecterLoginName = (rejecterLoginName == null) ? "Administrator" : PMPUtils.getUserAuditName(rejecterUserId) + " (" + rejecterLoginName + ")";//No I18N
                    message = I18NUserUtil.getMsg("java.AccessControlUtils.BRBRYour_request_for_accessing_the", PMPNotificationUtils.getFirstNameFrmUsrId(userId), accountName, resourceName, rejecterLoginName, reason, url);
                    // MailTemplateUtils for Administrator Reject
                    Hashtable templateDetails = MailTemplateUtils.getTemplateDetails(12l);
                    // When a template is configured, its subject and message replace the built-in
                    // ones. An empty table keeps the built-in text.
                    if (templateDetails.size() != 0) {
                        message = (String) templateDetails.get("MESSAGE");
                        subject = (String) templateDetails.get("SUBJECT");

                        MailTemplateDetails mailTempDetails = MailTemplateDetails.accessDeniedByAdminTemplate(userId, rejecterLoginName, accountName, resourceName, reason, mailUrl);
                        message = MailTemplateUtils.replaceTemplateWithData(message, mailTempDetails, 12l, false);
                        subject = MailTemplateUtils.replaceTemplateWithData(subject, mailTempDetails, 12l, true);
                    }
                } else {
                    message = I18NUserUtil.getMsg("java.AccessControlUtils.BRBRYour_request_for_accessing_the_rejected", PMPNotificationUtils.getFirstNameFrmUsrId(userId), accountName, resourceName, url);
                    // MailTemplateUtils for Timeout Reject
                    Hashtable templateDetails = MailTemplateUtils.getTemplateDetails(13l);
                    if (templateDetails.size() != 0) {
                        message = (String) templateDetails.get("MESSAGE");
                        subject = (String) templateDetails.get("SUBJECT");

                        MailTemplateDetails mailTempDetails = MailTemplateDetails.accessReqTimeOutTemplate(userId, accountName, resourceName, mailUrl);
                        message = MailTemplateUtils.replaceTemplateWithData(message, mailTempDetails, 13l, false);
                        subject = MailTemplateUtils.replaceTemplateWithData(subject, mailTempDetails, 13l, true);
                    }
                }

                // Post a job that sends the mail
                PMPJSON jsonProperties = new PMPJSON();
                jsonProperties.put("MAIL_CONTENT", message);
                jsonProperties.put("MAIL_SUBJECT", subject);
                jsonProperties.putArray("MAIL_ADDRESS", toAddress);
                SendMailJob sendMailjob = new SendMailJob(jsonProperties);
                PasstrixAPIFactory.getThreadsApi().postNewJob(sendMailjob, 1L);
            } catch (Exception exception) {
                log.log(Level.INFO, "Exception while sending mail - adminPasswordReject()", exception);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the PASSWDID of the access control task with this instance id and void flag, or 0
     * when no such task exists.
     */
    public static long getPasswordId(Long instanceId, boolean isRequestVoid) throws Exception {
        Criteria cr = new Criteria(new Column("Ptrx_AccessControlTask", "INSTANCE_ID"), instanceId, 0);
        cr = cr.and(new Criteria(new Column("Ptrx_AccessControlTask", "ISREQUESTVOID"), isRequestVoid, 0));
        DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControlTask", cr);
        long passwdId = 0L;
        if (obj.containsTable("Ptrx_AccessControlTask")) {
            Row rw = obj.getRow("Ptrx_AccessControlTask");
            passwdId = (Long) rw.get("PASSWDID");
        }
        return passwdId;
    }

    /**
     * Returns the USER_ID of the matching access control task, or 0 when none exists, in the same
     * way as getPasswordId.
     */
    public static long getUserId(Long instanceId, boolean isRequestVoid) throws Exception {
        Criteria cr = new Criteria(new Column("Ptrx_AccessControlTask", "INSTANCE_ID"), instanceId, 0);
        cr = cr.and(new Criteria(new Column("Ptrx_AccessControlTask", "ISREQUESTVOID"), isRequestVoid, 0));
        DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControlTask", cr);
        long userId = 0L;
        if (obj.containsTable("Ptrx_AccessControlTask")) {
            Row rw = obj.getRow("Ptrx_AccessControlTask");
            userId = (Long) rw.get("USER_ID");
        }
        return userId;
    }

    /**
     * Shorthand that uses client type 1 and no access control id.
     */
    public static String changePassword(long passwdId) throws Exception {
        return AccessControlUtils.changePassword(passwdId, 1, null);
    }

    public static String changePassword(long passwdId, int clientType) throws Exception {
        return AccessControlUtils.changePassword(passwdId, clientType, null);
    }

    /**
     * Sets a new password on the remote resource, generated from the account's password policy.
     * The change is recorded as done by "System" from "localhost", with a note saying it was
     * changed at check-in.
     */
    public static String changePassword(long passwdId, int clientType, Long accessControlId) throws Exception {
        String account = ResourceUtils.getAccountName(passwdId);
        String hostName = ResourceUtils.getResourceName(Long.valueOf(passwdId));
        Long policyId = PMPUtils.getPasswordPolicyId(passwdId);
        String newPassword = PasswordGenerator.generatePassword(policyId);
        String notes = I18NUtil.getMsg("java.AccessControlUtils.Changed_when_password_got_checked");
        String loginName = "System";
        String ipAddress = "localhost";

        return ChangePassword.ChangeRemotePassword(hostName, account, newPassword, notes, "remote", loginName, ipAddress, null, clientType, true, null, null, accessControlId);
    }

    /**
     * Counts the release requests visible to this user as an access control administrator. The
     * first query finds them through direct admin assignment, the second through user group
     * membership.
     */
    public static int getAdminPasswordRequests(long userId) throws Exception {
        int requests;
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_Resource"));
        Column column = new Column("Ptrx_Resource", "RESOURCEID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_AccessControlAdmin", "USER_ID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_AccessControlAdmin", "ACCESSCONTROL_ID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_Account", "ACCOUNTID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_Account", "RESOURCEID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_Account", "PASSWDID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_RequestRelease", "PASSWDID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_RequestRelease", "USER_ID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_RequestRelease", "REQUESTID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_RequestRelease", "STATUS");
        queryImpl.addSelectColumn(column);

        Join join = new Join("Ptrx_Resource", "Ptrx_Account", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
        queryImpl.addJoin(join);
        join = new Join("Ptrx_Account", "Ptrx_AccessControlMapping", new String[]{"ACCOUNTID"}, new String[]{"ACCOUNTID"}, 2);
        queryImpl.addJoin(join);
        join = new Join("Ptrx_AccessControlMapping", "Ptrx_AccessControlAdmin", new String[]{"ACCESSCONTROL_ID"}, new String[]{"ACCESSCONTROL_ID"}, 2);
        queryImpl.addJoin(join);
        join = new Join("Ptrx_Account", "Ptrx_RequestRelease", new String[]{"PASSWDID"}, new String[]{"PASSWDID"}, 2);
        queryImpl.addJoin(join);
        Criteria criteria = new Criteria(new Column("Ptrx_AccessControlAdmin", "USER_ID"), userId, 0);
        criteria = criteria.and(new Criteria(new Column("Ptrx_RequestRelease", "STATUS"), Integer.valueOf(2), 7));
        queryImpl.setCriteria(criteria);
        DataObject ownerDO = PersistenceHandler.persistence.get(queryImpl);

        Iterator it = ownerDO.getRows("Ptrx_RequestRelease");
        ArrayList<Long> set = new ArrayList<Long>();
        while (it.hasNext()) {
            Row rw = (Row) it.next();
            set.add((Long) rw.get("PASSWDID"));
        }
        queryImpl = new SelectQueryImpl(new Table("Ptrx_Resource"));
        column = new Column("Ptrx_Resource", "RESOURCEID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_AccessControlAdminGroup", "USERGROUPID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_UserGroupMembers", "USERID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_AccessControlAdminGroup", "ACCESSCONTROL_ID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_Account", "ACCOUNTID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_Account", "RESOURCEID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_Account", "PASSWDID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_RequestRelease", "PASSWDID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_RequestRelease", "REQUESTID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_RequestRelease", "USER_ID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_RequestRelease", "STATUS");
        queryImpl.addSelectColumn(column);
        join = new Join("Ptrx_Resource", "Ptrx_Account", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
        queryImpl.addJoin(join);
        join = new Join("Ptrx_Account", "Ptrx_AccessControlMapping", new String[]{"ACCOUNTID"}, new String[]{"ACCOUNTID"}, 2);
        queryImpl.addJoin(join);
        join = new Join("Ptrx_AccessControlMapping", "Ptrx_AccessControlAdminGroup", new String[]{"ACCESSCONTROL_ID"}, new String[]{"ACCESSCONTROL_ID"}, 2);
        queryImpl.addJoin(join);
        join = new Join("Ptrx_AccessControlAdminGroup", "Ptrx_UserGroupMembers", new String[]{"USERGROUPID"}, new String[]{"USERGROUPID"}, 2);
        queryImpl.addJoin(join);
        join = new Join("Ptrx_Account", "Ptrx_RequestRelease", new String[]{"PASSWDID"}, new String[]{"PASSWDID"}, 2);
        queryImpl.addJoin(join);

        criteria = new Criteria(new Column("Ptrx_UserGroupMembers", "USERID"), userId, 0);
        criteria = criteria.and(new Criteria(new Column("Ptrx_RequestRelease", "STATUS"), Integer.valueOf(2), 7));
        queryImpl.setCriteria(criteria);
        ownerDO = PersistenceHandler.persistence.get(queryImpl);

        it = ownerDO.getRows("Ptrx_RequestRelease");
        while (it.hasNext()) {
            Row rw = (Row) it.next();
            set.add((Long) rw.get("PASSWDID"));
        }
        // Rows from both queries go into one list, so the result is their total. For example, 3
        // direct rows and 2 group rows give 5.
        requests = set.size();
        return requests;
    }

    /**
     * Returns the request status when a request is required for this user. When access control is
     * allowed for the account and the AccessControl setting is off, it returns
     * PASSWORD_IS_ALREADY_IN_USE if any matching request row has STATUS above 2. Otherwise it
     * returns 0.
     */
    public static int isAccountAccessAllowed(Long accountId, Long resourceId, Long userId) throws Exception {
        int isChangePasswordAllowed = 0;
        Long passwdId = PersistenceHandler.getPasswordId(accountId);
        long accessControlId = getAccessControlId(accountId.longValue());
        boolean accessControl = PMPUtils.isSettingEnabled("AccessControl");

        if (isRequestRequired(accessControlId, resourceId, userId)) {
            isChangePasswordAllowed = getRequestStatus(passwdId, userId);
        } else if (isAccessControlAllowed(accessControlId) && !accessControl) {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_RequestRelease"));
            Column column = new Column("Ptrx_RequestRelease", "PASSWDID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_RequestRelease", "REQUESTID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_RequestRelease", "USER_ID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_RequestRelease", "STATUS");
            queryImpl.addSelectColumn(column);

            SortColumn sortcol = new SortColumn("Ptrx_RequestRelease", "STATUS", false);
            queryImpl.addSortColumn(sortcol);
            // This first criteria is overwritten at the next setCriteria. The query runs with both
            // the PASSWDID and the USER_ID condition.
            Criteria criteria = new Criteria(new Column("Ptrx_RequestRelease", "PASSWDID"), passwdId, 0);
            queryImpl.setCriteria(criteria);

            criteria = criteria.and(new Criteria(new Column("Ptrx_RequestRelease", "USER_ID"), userId, 1));
            queryImpl.setCriteria(criteria);

            DataObject dataObj = ((ReadOnlyPersistence) PersistenceHandler.cachedPersistence).get(queryImpl);
            Iterator it = dataObj.getRows("Ptrx_RequestRelease");
            while (it.hasNext()) {
                Row rw = (Row) it.next();
                long status = (Long) rw.get("STATUS");
                // Any single row above 2 is enough. Rows are only scanned, so the descending sort
                // does not change the result.
                if (status > 2L) {
                    isChangePasswordAllowed = AccessControlState.PASSWORD_IS_ALREADY_IN_USE.stateIndentificationNumber;
                }
            }
        }

        return isChangePasswordAllowed;
    }

    /**
     * Counts the user group organisation requests this user must approve that are not
     * auto-approved. Returns 0 unless MSP is enabled and an MSP organisation is set on the current
     * thread.
     */
    public static int getUserGroupOrganizationRequestsForAdmin(long userId) throws Exception {
        int noOfRequests = 0;
        if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_OrgUserGroup"));
            queryImpl.setCriteria(new Criteria(Column.getColumn("Ptrx_OrgUserGroup", "APPROVEDBY"), userId, 0).and(new Criteria(Column.getColumn("Ptrx_OrgUserGroup", "AUTO_APPROVE"), false, 0)));
            // The row count is narrowed to int.
            noOfRequests = (int) PersistenceUtil.getRowCount(queryImpl);
        }
        return noOfRequests;
    }

    /**
     * Same as the single-argument version, limited to one organisation.
     */
    public static int getUserGroupOrganizationRequestsForAdmin(long userId, long orgId) throws Exception {
        int noOfRequests = 0;
        if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_OrgUserGroup"));
            queryImpl.setCriteria(new Criteria(Column.getColumn("Ptrx_OrgUserGroup", "APPROVEDBY"), userId, 0).and(new Criteria(Column.getColumn("Ptrx_OrgUserGroup", "AUTO_APPROVE"), false, 0)).and(new Criteria(Column.getColumn("Ptrx_OrgUserGroup", "ORGANIZATIONID"), orgId, 0)));
            noOfRequests = (int) PersistenceUtil.getRowCount(queryImpl);
        }
        return noOfRequests;
    }

    /**
     * Counts organisation admin rows of type "REQUEST" that this user approves, leaving out rows
     * where the user is the requester or the managed admin. Returns 0 outside an MSP organisation
     * context.
     */
    public static int getOrganizationRequestsForAdmin(long userId) throws Exception {
        int noOfRequests = 0;
        if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_OrganizationAdmin"));
            Column column = new Column("Ptrx_OrganizationAdmin", "ORGANIZATIONID");
            queryImpl.addSelectColumn(column);

            column = new Column("Ptrx_OrganizationAdmin", "USERID");
            queryImpl.addSelectColumn(column);

            column = new Column("Ptrx_OrganizationAdmin", "MANAGEDADMINID");
            queryImpl.addSelectColumn(column);

            column = new Column("Ptrx_OrganizationAdmin", "ACCESSTYPE");
            queryImpl.addSelectColumn(column);

            Criteria criteria = new Criteria(new Column("Ptrx_OrganizationAdmin", "ACCESSTYPE"), "REQUEST", 0);
            criteria = criteria.and(new Criteria(new Column("Ptrx_OrganizationAdmin", "USERID"), userId, 1));
            criteria = criteria.and(new Criteria(new Column("Ptrx_OrganizationAdmin", "MANAGEDADMINID"), userId, 1));
            criteria = criteria.and(new Criteria(Column.getColumn("Ptrx_OrganizationAdmin", "APPROVEDBY"), userId, 0));
            queryImpl.setCriteria(criteria);
            DataObject ownerDO = PersistenceHandler.persistence.get(queryImpl);
            noOfRequests = ownerDO.size("Ptrx_OrganizationAdmin");
            // size() returns -1 when the table is absent from the result, and that is reported as
            // 0.
            if (noOfRequests == -1) {
                noOfRequests = 0;
            }
        }
        return noOfRequests;
    }

    /**
     * Same checks as the single-argument version, but filtered by organisation instead of by
     * APPROVEDBY.
     */
    public static int getOrganizationRequestsForAdmin(long userId, Long orgId) throws Exception {
        int noOfRequests = 0;
        if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_OrganizationAdmin"));
            Column column = new Column("Ptrx_OrganizationAdmin", "ORGANIZATIONID");
            queryImpl.addSelectColumn(column);

            column = new Column("Ptrx_OrganizationAdmin", "USERID");
            queryImpl.addSelectColumn(column);

            column = new Column("Ptrx_OrganizationAdmin", "MANAGEDADMINID");
            queryImpl.addSelectColumn(column);

            column = new Column("Ptrx_OrganizationAdmin", "ACCESSTYPE");
            queryImpl.addSelectColumn(column);

            Criteria criteria = new Criteria(new Column("Ptrx_OrganizationAdmin", "ACCESSTYPE"), "REQUEST", 0);
            criteria = criteria.and(new Criteria(new Column("Ptrx_OrganizationAdmin", "USERID"), userId, 1));
            criteria = criteria.and(new Criteria(new Column("Ptrx_OrganizationAdmin", "MANAGEDADMINID"), userId, 1));
            criteria = criteria.and(new Criteria(new Column("Ptrx_OrganizationAdmin", "ORGANIZATIONID"), orgId, 0));
            queryImpl.setCriteria(criteria);
            DataObject ownerDO = PersistenceHandler.persistence.get(queryImpl);
            noOfRequests = ownerDO.size("Ptrx_OrganizationAdmin");
            // A -1 size means no rows were returned and is reported as 0.
            if (noOfRequests == -1) {
                noOfRequests = 0;
            }
        }
        return noOfRequests;
    }

    /**
     * Returns 0 unless a rule below sets a state number. When a request is required, the state
     * comes from the user's own request.
     */
    public static int isChangePasswordAllowed(long passwdId, long userId) throws Exception {
        int isChangePasswordAllowed = 0;

        boolean accessControl = PMPUtils.isSettingEnabled("AccessControl");
        long resourceId  = PMPNotificationUtils.getResourceId(ResourceUtils.getAccountId(passwdId));
        long accountId   = ResourceUtils.getAccountId(passwdId);
        long  accessControlId  = getAccessControlId(accountId);

        if (isRequestRequired(accessControlId, resourceId, userId)) {
            isChangePasswordAllowed = getRequestStatus(passwdId, userId);
        }
        else {
            if(isAccessControlAllowed(accessControlId)){
                // Only when the global AccessControl setting is off are other users' requests for
                // this password checked.
                if(!accessControl){
                    SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_RequestRelease"));
                    Column column = new Column("Ptrx_RequestRelease", "PASSWDID");
                    query.addSelectColumn(column);
                    column = new Column("Ptrx_RequestRelease", "REQUESTID");
                    query.addSelectColumn(column);
                    column = new Column("Ptrx_RequestRelease", "USER_ID");
                    query.addSelectColumn(column);
                    column = new Column("Ptrx_RequestRelease", "STATUS");
                    query.addSelectColumn(column);
                    // Rows are sorted by STATUS in descending order. Any request by another user
                    // with a status above 2 marks the password as already in use.
                    SortColumn sortcol =  new SortColumn("Ptrx_RequestRelease", "STATUS", false);
                    query.addSortColumn(sortcol);
                    Criteria criteria = new Criteria(new Column("Ptrx_RequestRelease", "PASSWDID"), passwdId, 0);
                    query.setCriteria(criteria);
                    // requests of other users for the same password
                    criteria = criteria.and(new Criteria(new Column("Ptrx_RequestRelease", "USER_ID"), userId, 1));
                    query.setCriteria(criteria);
                    DataObject dataObj = PersistenceHandler.persistence.get(query);

                    Iterator it = dataObj.getRows("Ptrx_RequestRelease");
                    while (it.hasNext()) {
                        Row rw = (Row) it.next();
                        long status = (Long) rw.get("STATUS");
                        if (status > 2) {
                            isChangePasswordAllowed = AccessControlState.PASSWORD_IS_ALREADY_IN_USE.stateIndentificationNumber;
                        }
                    }
                }
            }
        }
        return isChangePasswordAllowed;
    }

    /**
     * Returns true while the user's request is raised, awaiting approval or in checkout. It
     * returns false when no request is required or for any other state.
     */
    public static boolean getAccountStatus(long passwdId, long userId, long resourceId) throws Exception {
        boolean accountStatus = false;
        long accountId = ResourceUtils.getAccountId(passwdId);
        long  accessControlId  = getAccessControlId(accountId);

        if (isRequestRequired(accessControlId, resourceId, userId)) {

            int status = getRequestStatus(passwdId, userId);
            if (status == AccessControlState.RAISE_REQUEST.stateIndentificationNumber || status == AccessControlState.WAITING_FOR_APPROVAL.stateIndentificationNumber || status == AccessControlState.CHECKOUT_PASSWORD.stateIndentificationNumber) {
                accountStatus = true;
            } else if (status == AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber) {
                accountStatus = false;
            }
        }
        return accountStatus;
    }

    /**
     * Returns the ids of admins who have approved this request. The list is empty when there are
     * no approval rows, and ids keep their row order.
     */
    public static ArrayList<Long> getApprovedAdminIdList(long requestId) throws Exception{
        long aprrovalId = 0;
        ArrayList<Long> approvedList = new ArrayList<Long>();
        Criteria dualCriteria = new Criteria(new Column("Ptrx_DualApproval", "REQUESTID"), requestId, 0);
        DataObject obj = PersistenceHandler.getObjects("Ptrx_DualApproval", dualCriteria);
        if (obj.containsTable("Ptrx_DualApproval")) {
            Iterator<Row> approvalIterator = obj.getRows("Ptrx_DualApproval");
            while (approvalIterator.hasNext()) {
                Row row = approvalIterator.next();
                aprrovalId = (Long) row.get("APPROVER_ID");
                approvedList.add(aprrovalId);
            }
        }
        return approvedList;

    }

    /**
     * Resolves the logged-in user and approves as that user.
     */
    public static void passwordAdminApprove(long passwdId,long userId, String adminApprovalReason) {
        String loginName = PasstrixliteUtil.getLoginName();
        long loginUserId = PersistenceHandler.getUserId(loginName);
        passwordAdminApprove(passwdId, userId, loginUserId, adminApprovalReason);
    }


    /**
     * Records one admin's approval of a password request. The request becomes fully approved only
     * once enough admins have approved, and that final approval schedules the access tasks and
     * notifies the remaining admins.
     */
    public static void passwordAdminApprove(long passwdId, long userId,long loginUserId,String adminReason){
        try {
            String reason = "-";
            Timestamp startTime = null;
            Timestamp endTime = null;
            Long remTime = null;
            String loginName = PMPUtils.getUserName(loginUserId);
            String resourceName = ResourceUtils.getResourceName(passwdId);
            long resourceId =  PersistenceHandler.getResourceId(resourceName, null);
            long accountId   = ResourceUtils.getAccountId(passwdId);
            long accessControlId  = getAccessControlId(accountId);
            ArrayList admins = getAccessControlAdmins(accessControlId);
            ArrayList groupAdmins = getAccessControlGroupAdminNames(accessControlId);
            groupAdmins.removeAll(admins);
            admins.addAll(groupAdmins);
            // The approval count is one less than the number of configured admins, so it can be
            // compared with the number of approvals already recorded before this one. Example:
            // with 2 admins the count is 1; the first approver sees 0 earlier approvals (0 < 1,
            // partial), and the second sees 1 (final).
            long configuredAdminCount = getAccessControlAdminCount(accessControlId) - 1;
            Long requestId  = getPasswdReqID(passwdId, userId);
            ArrayList approvedAdminIdList = getApprovedAdminIdList(requestId);
            // This size is taken before this admin's approval row is added, so it does not include
            // the current approval.
            long initialProcessedAdminCount = (long)approvedAdminIdList.size();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            // Only a login name found in the direct or group admin names of this access control
            // can approve; anyone else leaves every row untouched.
            if (admins.contains(loginName)) {
                DataObject dataObj = PersistenceHandler.getNewDO();
                Row dualApprovalRow = new Row("Ptrx_DualApproval");
                dualApprovalRow.set("PASSWDID", passwdId);
                dualApprovalRow.set("USER_ID", userId);
                dualApprovalRow.set("APPROVER_ID", loginUserId);
                dualApprovalRow.set("STATUS",1);
                DataObject dataObj1 = getRequestReleaseDataObject(passwdId, userId);

                if (dataObj1.containsTable("Ptrx_RequestRelease")) {
                    Long currentTime = System.currentTimeMillis();
                    Row requestRow = dataObj1.getFirstRow("Ptrx_RequestRelease");
                    startTime = (Timestamp) requestRow.get("STARTTIME");
                    endTime = (Timestamp) requestRow.get("ENDTIME");
                    reason = (String) requestRow.get("REASON");
                    remTime = (Long) requestRow.get("REMINDERTIME");
                    // Status 1 marks the request as partly approved and status 2 as fully
                    // approved. The status becomes 2 once the earlier approvals reach the approval
                    // count.
                    if(initialProcessedAdminCount < configuredAdminCount){
                        requestRow.set("STATUS", 1);
                    }else{
                        requestRow.set("STATUS", 2); 
                    }
                    requestRow.set("TIMESTAMP", new Timestamp(currentTime));
                    // A failure to insert the approval row is only logged. The request row below
                    // is still updated, so the request status can advance without a matching
                    // approval row.
                    try {
                        dualApprovalRow.set("REQUESTID", (Long) requestRow.get("REQUESTID"));
                        dualApprovalRow.set("ADMIN_REASON", adminReason);
                        dualApprovalRow.set("TIMESTAMP", new Timestamp(currentTime));
                        dataObj.addRow(dualApprovalRow);
                        PersistenceHandler.update(dataObj);
                    } catch (Exception exceptionDual) {
                        log.log(Level.INFO, "Exception while adding dual approval entry", exceptionDual);
                    }

                    dataObj1.updateRow(requestRow);
                    PersistenceHandler.update(dataObj1);

                    if(initialProcessedAdminCount >= configuredAdminCount){
                        // Formatting and parsing again with a pattern that has no milliseconds
                        // truncates both times to whole seconds before overlaps are checked.
                        Date startDate = simpleDateFormat.parse(simpleDateFormat.format(startTime));
                        Date endDate = simpleDateFormat.parse(simpleDateFormat.format(endTime));
                        deleteOverlappingPasswordRequests(passwdId, startDate, endDate);
                    }
                    try {
                        String toAddress[] = new String[]{PersistenceHandler.getEmail(userId)};
                        String accountName = ResourceUtils.getAccountName(passwdId);
                        String url = PersistenceHandler.getAccessURL();
                        String mailUrl = url;
                        url = getAccessUrlHrefTagForMailContent();
                        String subject = I18NUserUtil.getMsg("java.AccessControlUtils.Password_Access_Request__Approved");
                        String message = null;
                        adminReason = StringUtil.isValid(adminReason) ?  adminReason : I18NUserUtil.getMsg("java.AddAccountAction.NA");
                        String endUserFirstName = PMPNotificationUtils.getFirstNameFrmUsrId(userId);
                        String admAuditName = PMPUtils.getUserAuditName(loginUserId);
                        if(initialProcessedAdminCount < configuredAdminCount){
                            message = I18NUserUtil.getMsg("java.AccessControlUtils.BRBRYour_request_for_accessing_the_approved_initial_start_end_time",endUserFirstName,accountName,resourceName,admAuditName,startTime,endTime,url);
                        }else{
                            message = I18NUserUtil.getMsg("java.AccessControlUtils.BRBRYour_request_for_accessing_the_approved_start_end_time",endUserFirstName,accountName,resourceName,admAuditName,startTime,endTime,adminReason,url);   
                        }
                        // If template 11 has any details, its subject and message replace the
                        // default texts built above.
                        Hashtable templateDetails = MailTemplateUtils.getTemplateDetails(Long.valueOf(11L));
                        if (templateDetails.size() != 0) {
                            message = (String) templateDetails.get("MESSAGE");
                            subject =  (String) templateDetails.get("SUBJECT");
                            MailTemplateDetails mailTempDetails = MailTemplateDetails.accessApproveByAdminTemplate(userId, PMPUtils.getUserAuditName(loginUserId), loginName, accountName, resourceName, startTime.toString(), endTime.toString(), adminReason,mailUrl);
                            message = MailTemplateUtils.replaceTemplateWithData(message,mailTempDetails,11L,false);
                            subject = MailTemplateUtils.replaceTemplateWithData(subject,mailTempDetails,11L,true);
                        }

                        PMPJSON jsonProperties = new PMPJSON();
                        jsonProperties.put("MAIL_CONTENT", message);
                        jsonProperties.put("MAIL_SUBJECT", subject);
                        jsonProperties.putArray("MAIL_ADDRESS", toAddress);
                        SendMailJob sendMailjob = new SendMailJob(jsonProperties);
                        PasstrixAPIFactory.getThreadsApi().postNewJob(sendMailjob, 1L);

                    } catch (Exception exception) {
                        log.log(Level.INFO, "Exception while sending mail - passwordAdminApprove()", exception);
                    }
                    // Tasks are scheduled only when the counts are equal, i.e. on exactly the
                    // approval that completes the request, and not on later ones.
                    if(initialProcessedAdminCount == configuredAdminCount){
                        Date startDate = simpleDateFormat.parse(simpleDateFormat.format(startTime));
                        Date endDate = simpleDateFormat.parse(simpleDateFormat.format(endTime));
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(startDate);
                        // The user reminder fires REMINDERTIME minutes before the start. Example:
                        // a start of 10:00 with a REMINDERTIME of 15 gives 09:45.
                        cal.add(Calendar.MINUTE, (int) -remTime);
                        Date userRemDate = cal.getTime();
                        // Before the access-window tasks are added, the void task and the pending
                        // admin reminder for this request are removed.
                        VoidPasswordRequest.deletePasswordVoidTask(passwdId, userId);
                        PasswordAccessAdminReminder.deleteAdminReminderTask(passwdId, userId);
                        PasswordAccessReminder.addEndTimeReminderTask(passwdId, userId, resourceId, endDate);
                        PasswordCheckout.addPasswordCheckoutTask(passwdId, userId, endDate);
                        PasswordAccessReminder.addUserReminderTask(passwdId, userId, resourceId, userRemDate);
                        PasswordAccessReminder.addStartTimeReminderTask(passwdId, userId, resourceId, startDate);
                    }

                    ArrayList adminsArr = getAccessControlAdminsIds(accessControlId);
                    ArrayList grpAdmins = getAccessControlAdminGroupUsers(accessControlId,false);
                    // Removing the group users first and then adding them back keeps each group
                    // admin in the list only once.
                    adminsArr.removeAll(grpAdmins);
                    adminsArr.addAll(grpAdmins);
                    // The array has one slot per admin, and slots that do not qualify stay null.
                    // While approval is pending, a slot holds an admin other than the approver who
                    // has not approved yet. On the final approval, it holds every admin except the
                    // approver.
                    String[] adminsArray = new String[adminsArr.size()];
                    for(int i=0;i<adminsArr.size();i++){
                         long id = (long) adminsArr.get(i);
                        if (id != loginUserId && !approvedAdminIdList.contains(id)) {
                            adminsArray[i] = adminsArr.get(i).toString();
                        }
                        if (initialProcessedAdminCount == configuredAdminCount && id != loginUserId) {
                            adminsArray[i] = adminsArr.get(i).toString();
                        }
                    }
                      // The key is built from the password and the user, so both reminder types
                      // below are posted under the same key for a given request.
                      String key = "dualremainder_" + passwdId + "_" + userId;
                      
                    // TYPE 2 is posted while more approvals are needed and TYPE 3 once the request
                    // is fully approved.
                    if(initialProcessedAdminCount < configuredAdminCount){
                        PMPJSON jobJson = new PMPJSON();
                        jobJson.put("passwordId", passwdId);
                        jobJson.put("USER_ID", userId);
                        jobJson.put("KEY", key);
                        jobJson.put("RESOURCE_ID", resourceId);
                        jobJson.putArray("admins", adminsArray);
                        jobJson.put("TYPE", 2);
                        PasswordAccessAdminReminder adminReminder = new PasswordAccessAdminReminder(jobJson);
                        PasstrixAPIFactory.getThreadsApi().postNewJobWithStrictTime(adminReminder, new Date(), key);
                }else{
                      
                     
                        PMPJSON jobJson =  new PMPJSON();
                        jobJson.put("passwordId",passwdId );
                        jobJson.put("USER_ID", userId);
                        jobJson.put("KEY", key);
                        jobJson.put("RESOURCE_ID", resourceId);
                        jobJson.putArray("admins", adminsArray);
                        jobJson.put("TYPE", 3);
                        PasswordAccessAdminReminder adminReminder = new PasswordAccessAdminReminder(jobJson);
                        PasstrixAPIFactory.getThreadsApi().postNewJobWithStrictTime(adminReminder, new Date(), key);
                   
                }

                }
            }
        } catch (Exception e) {
            // Every failure in this method is only printed, so callers cannot tell whether the
            // approval was recorded.
            e.printStackTrace();

        }
    }

    /**
     * True if the user is a direct admin of any enabled access control. Otherwise it is true only
     * if the user belongs to an admin group of an enabled access control and also holds a role
     * with the AccessControl_Authorize feature.
     */
    public static boolean isRequiredForApproval(long userId) throws Exception{
        SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_AccessControl"));
        Column column = new Column("Ptrx_AccessControl" , "ACCESSCONTROL_ID");
        query.addSelectColumn(column);
        column = new Column("Ptrx_AccessControlAdmin" , "USER_ID");
        query.addSelectColumn(column);
        column = new Column("Ptrx_AccessControlAdmin" , "ACCESSCONTROL_ID");
        query.addSelectColumn(column); 
        Join join = new Join("Ptrx_AccessControl", "Ptrx_AccessControlAdmin", new String[] { "ACCESSCONTROL_ID" },
                new String[] { "ACCESSCONTROL_ID" }, 2);
        query.addJoin(join);
        Criteria criteria = new Criteria(new Column("Ptrx_AccessControl","STATUS"),true,0);
        criteria= criteria.and(new Criteria(new Column("Ptrx_AccessControlAdmin","USER_ID"),userId,0));
        query.setCriteria(criteria);
        DataObject obj = PersistenceHandler.persistence.get(query);
        boolean isRequiredForApproval = false;
        if (obj.containsTable("Ptrx_AccessControlAdmin")) {
            isRequiredForApproval = true;
        }else{
            query = new SelectQueryImpl(new Table("Ptrx_AccessControl"));
            column = new Column("Ptrx_AccessControl" , "ACCESSCONTROL_ID");
            query.addSelectColumn(column);
            column = new Column("Ptrx_AccessControlAdminGroup" , "USERGROUPID");
            query.addSelectColumn(column);
            column = new Column("Ptrx_AccessControlAdminGroup" , "ACCESSCONTROL_ID");
            query.addSelectColumn(column); 
            column = new Column("Ptrx_UserGroupMembers" , "*");
            query.addSelectColumn(column); 
            join = new Join("Ptrx_AccessControl", "Ptrx_AccessControlAdminGroup", new String[] { "ACCESSCONTROL_ID" },
                    new String[] { "ACCESSCONTROL_ID" }, 2);
            query.addJoin(join);
            join = new Join("Ptrx_AccessControlAdminGroup", "Ptrx_UserGroupMembers", new String[] { "USERGROUPID" },
                    new String[] { "USERGROUPID" }, 2);
            query.addJoin(join);
            criteria = new Criteria(new Column("Ptrx_AccessControl","STATUS"),true,0);
            criteria= criteria.and(new Criteria(new Column("Ptrx_UserGroupMembers","USERID"),userId,0));
            query.setCriteria(criteria);
            obj = PersistenceHandler.persistence.get(query);
            if (obj.containsTable("Ptrx_UserGroupMembers")) {
                // Group membership alone is not enough, because the user's role must also carry
                // the authorize feature.
                String userRole = PMPUserUtil.getUserRole(userId);
                if (userRole!=null &&  PMPRoleUtil.doesRoleContainFeatureRole(userRole, Roles.FeatureRole.get("AccessControl_Authorize").roleName))
                    isRequiredForApproval = true;
            }
        }

        return isRequiredForApproval;
    }

    /**
     * Unlike isRequiredForApproval, only direct admin rows of enabled access controls count here,
     * and group membership is not checked.
     */
    public static boolean isClientIOrgRequiredForApproval(long userId) throws Exception{
        SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_AccessControl"));
        Column column = new Column("Ptrx_AccessControl" , "ACCESSCONTROL_ID");
        query.addSelectColumn(column);
        column = new Column("Ptrx_AccessControlAdmin" , "USER_ID");
        query.addSelectColumn(column);
        column = new Column("Ptrx_AccessControlAdmin" , "ACCESSCONTROL_ID");
        query.addSelectColumn(column); 
        Join join = new Join("Ptrx_AccessControl", "Ptrx_AccessControlAdmin", new String[] { "ACCESSCONTROL_ID" },
                new String[] { "ACCESSCONTROL_ID" }, 2);
        query.addJoin(join);
        Criteria criteria = new Criteria(new Column("Ptrx_AccessControl","STATUS"),true,0);
        criteria= criteria.and(new Criteria(new Column("Ptrx_AccessControlAdmin","USER_ID"),userId,0));
        query.setCriteria(criteria);
        DataObject obj = PersistenceHandler.getObjectsSkipMSPCriteria(query);
        boolean isRequiredForApproval = false;
        if (obj.containsTable("Ptrx_AccessControlAdmin")) {
            isRequiredForApproval = true;
        }
        
        return isRequiredForApproval;
    }

    /**
     * Any exception, including a data access failure, yields false, so callers treat errors as
     * "not auto-approved".
     */
    public static boolean isAutoApproveEnabledOnStartTime(long accessControlId, Date startTime) {
        try {
            boolean isWithinTime = false;
            boolean isgivenday = false;
            DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID", accessControlId);
            if (obj.containsTable("Ptrx_AccessControl")) {
                Row rw = obj.getRow("Ptrx_AccessControl");
                Boolean isAutoApprove = (Boolean) rw.get("AUTO_APPROVE");
                Boolean isAutoApprovedAllTime = (Boolean) rw.get("IS_ALLDAY_AUTOAPPROVED");
                boolean autoApprovalVal = false;
                if (isAutoApprove != null) {
                    autoApprovalVal = isAutoApprove;
                }
                // A null AUTO_APPROVE is treated the same as false.
                if (!autoApprovalVal) {
                    return false;
                }
                // When auto-approval is on for the whole day, the day and time windows below are
                // not consulted.
                if (isAutoApprovedAllTime) {
                    return true;
                }
            }
            // If no access-control row exists, the day and time windows are still checked.
            HashMap<Integer, JSONArray> autoApprovalDayTime = getAutoApprovalTime(accessControlId);
            for (Map.Entry<Integer, JSONArray> entry : autoApprovalDayTime.entrySet()) {
                Integer day = entry.getKey();
                JSONArray multipleTimeConfForDay = entry.getValue();
                int length = multipleTimeConfForDay.length();
                for (int i = 0; i < length; i++) {
                JSONObject timeConf = (JSONObject)multipleTimeConfForDay.get(i);
                int fromHour = timeConf.getInt("FROM_HRS");
                int fromMins = timeConf.getInt("FROM_MINS");
                int toHour = timeConf.getInt("TO_HRS");
                int toMins = timeConf.getInt("TO_MINS");
                int autoday = entry.getKey();
                    // A null start time returns false only when at least one window is configured.
                    // With no windows, the method still ends with false.
                    if (startTime == null) {
                        return false;
                    } else if (fromHour == 0 && fromMins == 0 && toHour == 0 && toMins == 0) {
                        // all-zero time range means the whole day
                        Calendar currentCal = Calendar.getInstance();
                        currentCal.clear();
                        currentCal.setTime(startTime);
                        isWithinTime = true;
                        isgivenday = isGivenDay(currentCal, autoday);
                    } else {
                        Calendar currentCal = Calendar.getInstance();
                        currentCal.clear();
                        currentCal.setTime(startTime);
                        // A start time matches only if it falls within the window and is on that
                        // window's day. The first matching window returns true.
                        isWithinTime = AccessControlUtils.isGivenTimeWithinLimit(currentCal, fromHour, fromMins, toHour, toMins, false);
                        isgivenday = isGivenDay(currentCal, autoday);
                    }
                    if (isWithinTime && isgivenday) {
                        return true;
                    }
                }
            }
            return false;
        } catch (DataAccessException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e ) {
            e.printStackTrace();
            return false;
        }
    }

	/**
	 * This method is used to check whether auto-approve is enabled or not.
	 * @param accessControlId accessControlId of AccessControl
	 * @return boolean isAutoApprove
	 */
	public static boolean isAutoApproveEnabled(long accessControlId)
	{
		try
		{
			DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControl","ACCESSCONTROL_ID",Long.valueOf(accessControlId));
			boolean isAutoApprove = false;
			// A missing row or a null AUTO_APPROVE column both give false, and so does any
			// exception.
			if(obj.containsTable("Ptrx_AccessControl"))
			{
				Row rw = obj.getRow("Ptrx_AccessControl");
				Boolean isAutomaticApproval = (Boolean)rw.get("AUTO_APPROVE");
				if(isAutomaticApproval != null)
				{
					isAutoApprove = isAutomaticApproval.booleanValue();
				} 
			}		
			return isAutoApprove;
		}
		catch(DataAccessException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		} 	
		return false;
	}

	/**
	 * This method is used to check whether auto-approve is enabled for all times or not.
	 * @param accessControlId accessControlId of AccessControl
	 * @return boolean isAutoApprove
	 */
	public static boolean isAutoApproveAllTimeEnabled(long accessControlId)
	{
		try
		{
			DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControl","ACCESSCONTROL_ID",Long.valueOf(accessControlId));
			boolean isAutoApproveAllTime = false;
			// A missing row or a null IS_ALLDAY_AUTOAPPROVED column both give false.
			if(obj.containsTable("Ptrx_AccessControl"))
			{
				Row rw = obj.getRow("Ptrx_AccessControl");
				Boolean isAutoApproveAllTimes = (Boolean)rw.get("IS_ALLDAY_AUTOAPPROVED");
				if(isAutoApproveAllTimes != null)
				{
					isAutoApproveAllTime = isAutoApproveAllTimes.booleanValue();
				}
			}
			return isAutoApproveAllTime;
		}
		catch(DataAccessException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * This method is used to get the auto approval time for the day of corresponding id
	 * @param accessControlId accessControlId
	 * @return returns the auto approved time of corresponding id
	 */
	public static HashMap<Integer, JSONArray> getAutoApprovalTime(long accessControlId)
	{
		// The map is keyed by AUTOAPPROVAL_DAY, with one JSON object per row holding the from and
		// to hours and minutes. It is empty when no rows exist and null when any exception is
		// raised.
		try
		{
			DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControlAutoApproval","ACCESSCONTROL_ID",Long.valueOf(accessControlId));
			HashMap<Integer, JSONArray> autoApprovalDayTime = new HashMap<>();
			if(obj.containsTable("Ptrx_AccessControlAutoApproval"))
			{
				Iterator<Row> approvalIterator = obj.getRows("Ptrx_AccessControlAutoApproval");

				while(approvalIterator.hasNext())
				{
					Row rw = (approvalIterator.next());
					JSONArray autoApprovalTimeConfPerDay = new JSONArray();
					JSONObject autoApprovalMultipleTime = new JSONObject();
					autoApprovalMultipleTime.put("FROM_HRS",rw.get("FROM_HRS"));
					autoApprovalMultipleTime.put("FROM_MINS",rw.get("FROM_MINS"));
					autoApprovalMultipleTime.put("TO_HRS",rw.get("TO_HRS"));
					autoApprovalMultipleTime.put("TO_MINS",rw.get("TO_MINS"));
					if(autoApprovalDayTime.containsKey((Integer)rw.get("AUTOAPPROVAL_DAY")))
					{
						autoApprovalDayTime.get(((Integer)rw.get("AUTOAPPROVAL_DAY"))).put(autoApprovalMultipleTime);
					}
					else
					{
						autoApprovalDayTime.put(((Integer)rw.get("AUTOAPPROVAL_DAY")),autoApprovalTimeConfPerDay.put(autoApprovalMultipleTime));
					}
				}
			}
			return autoApprovalDayTime;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Places the limits on the current date. This is the form changePendingRequestStatus uses.
	 */
	public static boolean isGivenTimeWithinLimit(Calendar currentCal, int fromHour , int fromMin , int toHour , int toMin)
	{
		return isGivenTimeWithinLimit(currentCal, fromHour, fromMin, toHour, toMin, true);
	}

	/**
	 * This method is used to check if the given time is between startTime and endTime
	 * @param givenTime calendar holding the time to check
	 * @param fromHour fromHour
	 * @param fromMin fromMin
	 * @param toHour toHour
	 * @param toMin toMin
	 * @param basedOnCurrentDate whether the limits are placed on the current date instead of the given time's date
	 * @return boolean isWithinLimit
	 */
	public static boolean isGivenTimeWithinLimit(Calendar givenTime, int fromHour , int fromMin , int toHour , int toMin, boolean basedOnCurrentDate)
	{
		try
		{
			Calendar tempCal = Calendar.getInstance();
			// When basedOnCurrentDate is true, tempCal stays at the current moment, so the limits
			// are placed on today's date whatever day givenTime falls on.
			if(!basedOnCurrentDate) {
				tempCal.setTime(givenTime.getTime());
			}
			int currentHour  = givenTime.get(Calendar.HOUR_OF_DAY);
			int currentMin   = givenTime.get(Calendar.MINUTE);

			Calendar fromCal = Calendar.getInstance();
			Calendar toCal   = Calendar.getInstance();
			fromCal.clear();
			toCal.clear();

			boolean isSameDay = false;

			// Equal from and to times are not treated as same-day, so 08:00 to 08:00 becomes a
			// window of a full 24 hours that starts at 08:00.
			if(toHour > fromHour || (toHour == fromHour && toMin > fromMin))
			{
				isSameDay = true;
			}

			if(isSameDay)
			{
				// Both limits start from tempCal and then have only hour and minute set, so they
				// keep its seconds and milliseconds.
				fromCal.setTime(tempCal.getTime());
				fromCal.set(Calendar.HOUR_OF_DAY,fromHour);
				fromCal.set(Calendar.MINUTE,fromMin);

				toCal.setTime(tempCal.getTime());
				toCal.set(Calendar.HOUR_OF_DAY,toHour);
				toCal.set(Calendar.MINUTE,toMin);
			}
			else
			{
				// For a window that crosses midnight, the given hour and minute decide which day
				// the window starts on. For 22:00 to 06:00, a time of 23:30 gives a window from
				// 22:00 today to 06:00 tomorrow. A time of 02:00 gives a window from 22:00 the day
				// before to 06:00 today.
				if(currentHour > fromHour)
				{
					fromCal.setTime(tempCal.getTime());
				}
				else if(currentHour == fromHour && currentMin > fromMin)
				{
					fromCal.setTime(tempCal.getTime());
				}
				else
				{
					fromCal.setTime(tempCal.getTime()); 
					fromCal.add(Calendar.DATE,-1);
				}

				fromCal.set(Calendar.HOUR_OF_DAY,fromHour);
				fromCal.set(Calendar.MINUTE,fromMin);

				// The end is worked out from the start plus one day, so it always falls on the
				// calendar day after the start.
				toCal.setTime(fromCal.getTime()); 
				toCal.add(Calendar.DATE,1);
				toCal.set(Calendar.HOUR_OF_DAY,toHour);
				toCal.set(Calendar.MINUTE,toMin);
			}

			long currentTime = givenTime.getTimeInMillis();
			long fromTime    = fromCal.getTimeInMillis();
			long toTime      = toCal.getTimeInMillis();

			// Both limits are inclusive, so a time exactly equal to fromTime or toTime counts as
			// within.
			if(currentTime < fromTime || currentTime > toTime)
			{
				return false;

			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * This method is used to check with the currentday
	 * @param currentCal currentCal
	 * @param autoday autoday
	 * @return boolean isGivenDay
	 */
	public static boolean isGivenDay(Calendar currentCal,int autoday)
	{
		int currentday = currentCal.get(Calendar.DAY_OF_WEEK);
		// A day of 0 matches every day. Any other value is compared with Calendar.DAY_OF_WEEK,
		// where 1 is Sunday and 7 is Saturday.
		if(autoday == 0)
		{
			return true;
		}
		else if(autoday == currentday) {
			return true;
		}
		else 
		{
			return false;
		}
	}

	/**
	 * This method is used to delete the accessRequest table values based on user Id
	 * @param userIdList userIdList
	 */
	public static void deleteAccessRequestsUserIdBased(ArrayList userIdList)throws Exception
	{
		deleteAccessRequests(userIdList,false);
	}
	public static void deleteAccessRequestsPasswordIdBased(ArrayList passwordIdList)throws Exception
	{
		deleteAccessRequests(passwordIdList, true);
	}

	private static void deleteAccessRequests(ArrayList idList,boolean isPasswordId)throws Exception
	{
		// A null or empty list deletes nothing and creates no query.
		if ( (idList != null) && (!idList.isEmpty()) )
		{
			// The flag only chooses which column of Ptrx_RequestRelease the ids are matched
			// against.
			String columnName = isPasswordId ? "PASSWDID" : "USER_ID";
			Criteria criteria = new Criteria (Column.getColumn("Ptrx_RequestRelease",columnName), idList.toArray(), 8);
			DataObject dObj = PersistenceHandler.getObjects("Ptrx_RequestRelease",criteria);
			if(dObj.containsTable("Ptrx_RequestRelease"))
			{
				try
				{
					Iterator<Row> iterator = dObj.getRows("Ptrx_RequestRelease");

					while(iterator.hasNext())
					{
						Row row = iterator.next();

						Long passwdId = (Long)row.get("PASSWDID");

						Long userId = (Long) row.get("USER_ID");

						VoidPasswordRequest.deletePasswordVoidTask(passwdId, userId);

						PasswordCheckout.deletePassCheckoutTask(passwdId, userId);

						PasswordAccessReminder.deleteStartTimeReminderTask(passwdId,userId);

						PasswordAccessReminder.deleteEndTimeReminderTask(passwdId, userId);

						PasswordAccessReminder.deleteUserReminderTask(passwdId, userId);

						PasswordAccessAdminReminder.deleteAdminReminderTask(passwdId, userId);

						PasswordAccessReminder.deleteGraceTimeReminderTask(passwdId, userId);
					}
				}
				catch(Exception exception)
				{
					log.log(Level.SEVERE, "Exception while deleting created timer tasks", exception);
				}
				// The delete reuses the same criteria that selected the rows, so it removes
				// exactly the rows whose tasks were handled above.
				PersistenceHandler.persistence.delete(criteria);
				log.log(Level.INFO, "Deleted Password Requests - {0}", new Object[]{dObj});
			}
		}		
	}

	/**
	 * This method is used to delete accesscontrol table values
	 * @param idstoDelete idstoDelete
	 * @param isResourceAccessControl isResourceAccessControl
	 * @throws Exception 
	 */
	public static void deleteAccessControlTable( ArrayList <Long>idstoDelete, boolean isResourceAccessControl) throws Exception
	{
		// Errors are printed and swallowed, so callers never see an exception from this method
		// even though it declares one.
		try
		{
			String tablename = isResourceAccessControl?"Ptrx_ResourceAccessControl":"Ptrx_AccountAccessControl";
			String columnName = isResourceAccessControl?"RESOURCEID":"ACCOUNTID";
			DeleteQuery accessControlTabledelete = new DeleteQueryImpl("Ptrx_AccessControl");

			// Only Ptrx_AccessControl rows joined to a resource or account row with one of the
			// given ids are deleted.
			accessControlTabledelete.addJoin(new Join ("Ptrx_AccessControl", tablename, new String[]{"ACCESSCONTROL_ID"},
					new String[]{"ACCESSCONTROL_ID"}, 2)); 

			Criteria deletecriteria = new Criteria (new Column(tablename,columnName), idstoDelete.toArray(), 8);

			accessControlTabledelete.setCriteria(deletecriteria);

			PersistenceHandler.persistence.delete(accessControlTabledelete);
		}
		catch(Exception accessControlExc)
		{
			accessControlExc.printStackTrace();
		}
	}

	/**
	 * This method is used to get PasswdId values of the resource's accounts having requests
	 * @param resourceId resourceId
	 * @return ArrayList pwdId
	 * @throws Exception 
	 */
	public static ArrayList getPasswdId(Long resourceId)throws Exception
	{
		ArrayList passwdIdList = new ArrayList();
		SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_RequestRelease"));
		Column  column = new Column("Ptrx_Account","ACCOUNTID");
		queryImpl.addSelectColumn(column);
		column = new Column("Ptrx_Account","RESOURCEID");
		queryImpl.addSelectColumn(column);
		column = new Column("Ptrx_Account","PASSWDID");
		queryImpl.addSelectColumn(column);
		column = new Column("Ptrx_RequestRelease","PASSWDID");
		queryImpl.addSelectColumn(column);
		column = new Column("Ptrx_RequestRelease","REQUESTID");
		queryImpl.addSelectColumn(column);

		Join join = new Join("Ptrx_RequestRelease", "Ptrx_Account", 
				new String[]{"PASSWDID"}, new String[]{"PASSWDID"}, 
				2);
		queryImpl.addJoin(join);

		Criteria cr = new Criteria(new Column("Ptrx_Account","RESOURCEID"),resourceId,0);

		queryImpl.setCriteria(cr);

		DataObject passwdDO = PersistenceHandler.persistence.get(queryImpl);

		// One entry is added per Ptrx_Account row in the result, taken from the account side of
		// the join.
		Iterator it = passwdDO.getRows("Ptrx_Account");
		while(it.hasNext())
		{
			Row rw = (Row)it.next();
			Long passwdId = (Long)rw.get("PASSWDID");
			passwdIdList.add(passwdId);	
		}
		return passwdIdList;

	}

	/**
	 * Gets the account ids having requests, for accounts matching the given column value
	 * @param columnName columnName
	 * @param configId configId
	 * @throws Exception 
	 */
	public static ArrayList getAccId(String columnName, Long configId)throws Exception
	{
		ArrayList accIdList = new ArrayList();
		SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_RequestRelease"));
		Column  column = new Column("Ptrx_Account","ACCOUNTID");
		queryImpl.addSelectColumn(column);
		column = new Column("Ptrx_Account","RESOURCEID");
		queryImpl.addSelectColumn(column);
		column = new Column("Ptrx_Account","PASSWDID");
		queryImpl.addSelectColumn(column);
		column = new Column("Ptrx_RequestRelease","PASSWDID");
		queryImpl.addSelectColumn(column);
		column = new Column("Ptrx_RequestRelease","REQUESTID");
		queryImpl.addSelectColumn(column);

		Join join = new Join("Ptrx_RequestRelease", "Ptrx_Account", 
				new String[]{"PASSWDID"}, new String[]{"PASSWDID"}, 
				2);
		queryImpl.addJoin(join);

		Criteria criteria = new Criteria(new Column("Ptrx_Account",columnName),configId,0);
		queryImpl.setCriteria(criteria);

		DataObject passwdDO = PersistenceHandler.persistence.get(queryImpl);

		// The account is matched on whichever Ptrx_Account column the caller names, compared with
		// configId.
		Iterator iterator = passwdDO.getRows("Ptrx_Account");
		while(iterator.hasNext())
		{
			Row row = (Row)iterator.next();
			Long accId = (Long)row.get("ACCOUNTID");
			accIdList.add(accId);	
		}
		return accIdList;
	}

	/**
	 * This method is used to update the status in RequestTable
	 * @param resourceId resourceId
	 * @param fromHour fromHour
	 * @param fromMins fromMins
	 * @param toHour toHour
	 * @param toMins toMins
	 */
	public static void changePendingRequestStatus(Long resourceId,int fromHour,int fromMins,int toHour,int toMins)throws Exception
	{

		ArrayList<Long> passwdIdList = getRequestedPasswdId(resourceId);
		for(int i=0;i<passwdIdList.size();i++)
		{
			DataObject dObj = PersistenceHandler.getObjects("Ptrx_RequestRelease","PASSWDID",passwdIdList.get(i));
			// Only a request with STATUS 1 yields a timestamp. A password whose requests have
			// other statuses is skipped.
			Calendar cal = getPendingRequestTimeStamp(passwdIdList.get(i));
			if(cal != null)
			{
				boolean isWithinTime;
				// A window of all zeros means any time of day, so every pending request of the
				// resource is updated.
				if(fromHour == 0 && fromMins == 0 && toHour == 0 && toMins == 0)
				{
					isWithinTime = true;
				}
				else
				{
					isWithinTime = AccessControlUtils.isGivenTimeWithinLimit(cal, fromHour, fromMins, toHour, toMins);
				}
				if(isWithinTime)
				{
					if(dObj.containsTable("Ptrx_RequestRelease"))
					{
						UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_RequestRelease");
						Column column = new Column("Ptrx_RequestRelease","PASSWDID");
						// The update is matched on PASSWDID alone, so every request row of that
						// password gets STATUS 0, not just the one found with STATUS 1.
						Criteria crit = new Criteria(column,passwdIdList.get(i),0);
						query.setCriteria(crit);
						query.setUpdateColumn("STATUS",0);
						PersistenceHandler.persistence.update(query);
					}
				}
			}
		}
	}

	public static Calendar getPendingRequestTimeStamp(Long passwdId) throws Exception
	{		
		Criteria cr = new Criteria(new Column("Ptrx_RequestRelease","PASSWDID"),passwdId,0);
		cr = cr.and(new Column("Ptrx_RequestRelease","STATUS"),Integer.valueOf(1),0);
		DataObject dObj = PersistenceHandler.getObjects("Ptrx_RequestRelease", cr);	
		Timestamp timeStamp = null;

		if(dObj.containsTable("Ptrx_RequestRelease"))
		{
			// With null criteria, the TIMESTAMP is taken from the first matching row when several
			// rows have STATUS 1.
			timeStamp = (Timestamp)dObj.getValue("Ptrx_RequestRelease", "TIMESTAMP", (Criteria) null);
		}
		if(timeStamp != null)
		{
			Calendar currentCal = Calendar.getInstance();
			currentCal.clear();
			currentCal.setTime(timeStamp);
			return currentCal;
		}
		return null;
	}

	/**
	 * This method is used to get the login names of the resource's accounts mapped to an enabled access control
	 * @param resourceId resourceId
	 * @return ArrayList of login names
	 */
	public static ArrayList<String> getNotApplicableAccounts(Long resourceId) throws Exception{

		ArrayList<String> notApplicableAccounts = new ArrayList<String>() ; 
		SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_Account"));
		Column column = new Column("Ptrx_Account","ACCOUNTID");
		queryImpl.addSelectColumn(column);
		column = new Column("Ptrx_Account","LOGINNAME");
		queryImpl.addSelectColumn(column);

		Join join = new Join("Ptrx_Account", "Ptrx_AccessControlMapping", 
				new String[]{"ACCOUNTID"}, new String[]{"ACCOUNTID"}, 
				2);
		queryImpl.addJoin(join);
		join = new Join("Ptrx_AccessControlMapping", "Ptrx_AccessControl", 
				new String[]{"ACCESSCONTROL_ID"}, new String[]{"ACCESSCONTROL_ID"}, 
				2);
		queryImpl.addJoin(join);

		Criteria accountCriteria = new Criteria(new Column("Ptrx_Account","RESOURCEID"),resourceId,0);
		// An account is listed only when its mapping has CONFIG_TYPE 0 and its access control has
		// STATUS true.
		accountCriteria = accountCriteria.and(new Criteria (new Column ("Ptrx_AccessControlMapping", "CONFIG_TYPE"), Long.valueOf(0L),0));
		accountCriteria = accountCriteria.and(new Criteria (new Column ("Ptrx_AccessControl", "STATUS"), Boolean.valueOf(true),0));
		queryImpl.setCriteria(accountCriteria);

		DataObject accountDO = PersistenceHandler.persistence.get(queryImpl);

		Iterator accountTableIterator = accountDO.getRows("Ptrx_Account");
		while(accountTableIterator.hasNext()){
			Row accountRow = (Row)accountTableIterator.next();
			String accountName = (String)accountRow.get("LOGINNAME");
			notApplicableAccounts.add(accountName);
		}

		return notApplicableAccounts;
	}

	public static ArrayList<Long> getRequestedPasswdId(Long resourceId){

		Table baseTable = new Table("Ptrx_RequestRelease","Ptrx_RequestRelease");
		SelectQuery query = new SelectQueryImpl(baseTable);

		// The resource and STATUS conditions sit in the join criteria, so only pending requests on
		// accounts of that resource are returned. A password appears once per matching row.
		query.addJoin(new Join(baseTable,new Table ("Ptrx_Account", "Ptrx_Account"),
				new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), 
						Column.getColumn("Ptrx_RequestRelease", "PASSWDID"), 0).and(
								new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), 
										resourceId, 0)).and(
												new Criteria(Column.getColumn("Ptrx_RequestRelease", "STATUS"), 
														Integer.valueOf(1),0)),2));
		query.addSelectColumn(Column.getColumn("Ptrx_RequestRelease","PASSWDID"));
		query.addSelectColumn(Column.getColumn("Ptrx_RequestRelease","STATUS"));
		ArrayList<Long> reqPasswdId = new ArrayList<>();
		try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(query, true))
		{
			while (dataSet.next()) {
				// Column index 1 is the first select column, Ptrx_RequestRelease.PASSWDID.
				Long passwdId = dataSet.getLong(1);
				reqPasswdId.add(passwdId);
			}
		} catch (Exception exception) {
			log.log(Level.WARNING, exception.getMessage());
		}
		return reqPasswdId;

	}
	/**
	 * This method is used to check the password in use or not
	 * @param passwdId passwdId
	 * @return boolean isInUse
	 * @throws Exception 
	 */
	public static boolean isPasswordInUse(Long passwdId) throws Exception
	{
		boolean isPasswordInUse = false;
		DataObject dObj = PersistenceHandler.getObjects("Ptrx_RequestRelease","PASSWDID",passwdId);

		if(dObj.containsTable("Ptrx_RequestRelease"))
		{
			Iterator iterator = dObj.getRows("Ptrx_RequestRelease");
			while(iterator.hasNext())
			{
				Row row = (Row)iterator.next();
				// STATUS is read as Long and must be non-null. The first row with value 3 ends the
				// loop.
				Long status = (Long)row.get("STATUS");

				if(status.longValue() == 3L)
				{
					isPasswordInUse = true; 
					break;
				}
			}
		}

		return isPasswordInUse;
	}

	/**
	 * This method is used to check resourceid in access control list for time based
	 * @return ArrayList accessControlEnabledResources
	 * @throws Exception
	 */
	public static ArrayList getAccessControlEnabledResources() throws Exception
	{
		return getAccessControlEnabledAssets("Ptrx_ResourceAccessControl");
	}

	/**
	 * This method is used to check accountid in access control list for time based
	 * @return ArrayList accessControlEnabledAccounts
	 * @throws Exception
	 */
	public static ArrayList getAccessControlEnabledAccounts() throws Exception
	{
		return getAccessControlEnabledAssets("Ptrx_AccountAccessControl");
	}

	/**
	 * common method for get accessControlEnabledAssets
	 * @param tableName tableName
	 */
	public static ArrayList getAccessControlEnabledAssets(String tableName) throws Exception
	{
		// Any table name other than Ptrx_ResourceAccessControl is read by ACCOUNTID.
		String columnName = tableName.equals("Ptrx_ResourceAccessControl")?"RESOURCEID":"ACCOUNTID";
		ArrayList accessControlEnabledassets = new ArrayList();
		SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_AccessControl"));
		Column column = new Column(tableName,"*");
		queryImpl.addSelectColumn(column);
		Join join = new Join("Ptrx_AccessControl",tableName, new String[]{"ACCESSCONTROL_ID"},
				new String[]{"ACCESSCONTROL_ID"},2);
		queryImpl.addJoin(join);
		// Only access controls with STATUS true count as enabled.
		Criteria criteria = new Criteria(new Column("Ptrx_AccessControl","STATUS"),Boolean.valueOf(true),0);
		queryImpl.setCriteria(criteria);

		DataObject dObj = PersistenceHandler.persistence.get(queryImpl);
		if(dObj != null && dObj.containsTable(tableName)){
			Iterator iterator = dObj.getRows(tableName);
			while(iterator.hasNext()){
				Row row = (Row)iterator.next();
				Long assetId = (Long)row.get(columnName);
				accessControlEnabledassets.add(assetId);	
			}
		}
		return accessControlEnabledassets;
	}

	/**
	 * This method is used to get avg acces control data
	 * @param stDate stDate
	 * @param enDate enDate
	 * @param operationType operationType
	 * @return int with accesscontrol data
	 */
	public static int getAvgAccessControlData(String stDate,String enDate,String operationType) throws Exception
	{
		try
		{
			int numberOfAuditAcc = 0;

			// Dates must be given as yyyy-MM-dd. The range then covers the whole of both days,
			// from midnight on the start day to 23:59:59 on the end day.
			stDate = stDate+" 00:00:00";
			enDate = enDate+" 23:59:59";

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			java.util.Date startDate =    dateFormat.parse(stDate);
			java.util.Date endDate = dateFormat.parse(enDate);

			java.util.Date[] datArr = new java.util.Date[2];
			datArr[0] =startDate;
			datArr[1] =endDate;

			Long dateDiff = endDate.getTime()-startDate.getTime();
			dateDiff = dateDiff / (1000L * 60 * 60 * 24);

			String auditTableName = MSPUtil.getAuditTableName();

			Criteria cr  = new Criteria(new Column(auditTableName,"OPERATIONTYPE"),AuditUtils.getAuditOperationTypeId(operationType),0);

			cr = cr.and(new Column(auditTableName,"LASTACCESSEDTIME"),datArr,14);

			// The value returned is the matching audit row count. Any exception, including a parse
			// failure, gives 0.
			numberOfAuditAcc = PersistenceHandler.getRowCount(auditTableName,"AUDITID",cr);

			int accCount = numberOfAuditAcc;

			return accCount;	
		}
		catch(Exception e)
		{
			return 0;
		}	
	}

	public static HashMap getAccountAccessControlEnabledOSCount() throws Exception {
		return getAccessControlEnabledOSCount("Ptrx_AccountAccessControl");
	}

	public static HashMap getResourceAccessControlEnabledOSCount() throws Exception {
		return getAccessControlEnabledOSCount("Ptrx_ResourceAccessControl");
	}
    /**
     * This will return a HashMap, which will have as Key the OSID, and its values as the number of resources with Access Control are enabled.
     */
    public static HashMap getAccessControlEnabledOSCount(String tableName) throws Exception
    {
        Table baseTable = new Table("Ptrx_AccessControl");
        SelectQuery query = new SelectQueryImpl(baseTable);
        String[] confJoinCol1 = new String[]{"ACCESSCONTROL_ID"};
        String[] confJoinCol2 = new String[]{"ACCESSCONTROL_ID"};
        String[] confJoinCol3 = new String[]{"RESOURCEID"};
	    String[] confJoinCol4 = new String[]{"ACCOUNTID"};
        Column confColumn = new Column("Ptrx_AccessControl", "*");
        query.addSelectColumn(confColumn);
        query.addSelectColumn(new Column("Ptrx_ResourceSystemMembers", "*"));
        
        Join resourceConfJoin = new Join("Ptrx_AccessControl", tableName, confJoinCol1, confJoinCol2, 2);
        query.addJoin(resourceConfJoin);
        // The else branch joins from Ptrx_ResourceAccessControl, so it relies on tableName naming
        // that table.
        if(tableName.equals("Ptrx_AccountAccessControl")){
	        resourceConfJoin = new Join(tableName, "Ptrx_Account", confJoinCol4, confJoinCol4, 2);
	        query.addJoin(resourceConfJoin);
	        resourceConfJoin = new Join("Ptrx_Account", "Ptrx_ResourceSystemMembers", confJoinCol3, confJoinCol3, 2);
	        query.addJoin(resourceConfJoin);
	    }else{
	    	resourceConfJoin = new Join("Ptrx_ResourceAccessControl", "Ptrx_ResourceSystemMembers", confJoinCol3, confJoinCol3, 2);
	    	query.addJoin(resourceConfJoin);
	    }

        HashMap accessControlEnabledOSTypes = new HashMap();
        ArrayList osIdList = PersistenceHandler.getOsIds();
        int osIdCount = osIdList.size();
        // The same query object is reused. setCriteria replaces the previous OS filter on each
        // pass, so one query runs per OS id and every id gets an entry, including a count of zero.
        for (int i = 0; i < osIdCount; i++) {
            Column col = new Column("Ptrx_ResourceSystemMembers", "OSID");
            Long osId = (Long) osIdList.get(i);
            Criteria crit = new Criteria(col, osId, 0);
            crit = crit.and(new Criteria(new Column("Ptrx_AccessControl", "STATUS"), Boolean.valueOf(true), 0));
            query.setCriteria(crit);
            DataObject resourceDO = PersistenceHandler.persistence.get(query);
            Long osCount = PersistenceHandler.getCount(resourceDO, "Ptrx_AccessControl");
            accessControlEnabledOSTypes.put(osId, osCount);
        }
        return accessControlEnabledOSTypes;
    }
    public static ArrayList getAccessControlSharedUserList(String readUsers, String modifyUsers, String manageUsers, Long resourceId) throws Exception
    {
        ArrayList userList = new ArrayList();
        ArrayList readOnlyUsersList = new ArrayList();
        ArrayList modifyUsersList = new ArrayList();
        ArrayList manageUsersList = new ArrayList();
        // Entries are not trimmed, so "a, b" yields " b".
        String[] users = readUsers.split(",");
        int userLength = users.length;
        for (int i = 0; i < userLength; i++) {
            // Entries equal to the localized no-users text are placeholders, not names, so they
            // are skipped. The modify and manage lists repeat the same check.
            if (!users[i].equals(I18NUserUtil.getMsg("java.PMPReportUtils.No_users_available"))) { //No I18N
                readOnlyUsersList.add(users[i]);
            }
        }
        users = modifyUsers.split(",");
        userLength = users.length;
        for (int i = 0; i < userLength; i++) {
            if (!users[i].equals(I18NUserUtil.getMsg("java.PMPReportUtils.No_users_available"))) { //No I18N
                modifyUsersList.add(users[i]);
            }
        }
        users = manageUsers.split(",");
        userLength = users.length;
        for (int i = 0; i < userLength; i++) {
            if (!users[i].equals(I18NUserUtil.getMsg("java.PMPReportUtils.No_users_available"))) { //No I18N
                manageUsersList.add(users[i]);
            }
        }
        userList.addAll(readOnlyUsersList);
        userList.addAll(modifyUsersList);
        userList.addAll(manageUsersList);
        long accessControlId = getResourceAccessControlId(resourceId);
        ArrayList excludedUsers = getAccessControlExcludedUserNames(accessControlId);
        // removeAll matches by equals, so excluded names must use the same format as the
        // shared-user strings to be removed.
        userList.removeAll(excludedUsers);
        ArrayList superAdminUsers = PMPNotificationUtils.getSuperAdminUserIds(false);
        userList.removeAll(superAdminUsers);
		// Passing the names through a HashSet drops duplicates across the three lists but also
		// loses their order.
		HashSet userNameHash = new HashSet(userList);
        userList.clear();
        userList.addAll(userNameHash);
        // After deduplication the placeholder can occur at most once, so a single remove is
        // enough.
        userList.remove(I18NUserUtil.getMsg("java.ReportUtil.No_users_available_0")); //No I18N
        return userList;
    }
    /**
     * Excluded names are the directly excluded users by audit name plus the members of excluded
     * groups.
     */
    public static ArrayList getAccessControlExcludedUserNames(long accessControlId) throws Exception
    {
        Column col = new Column("Ptrx_AccessControlUsers", "ACCESSCONTROL_ID");
        Criteria crit = new Criteria(col, Long.valueOf(accessControlId), 0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccessControlUsers", crit);
        Iterator iter = dataObj.getRows("Ptrx_AccessControlUsers");
        ArrayList excludeUsers = new ArrayList();
        while (iter.hasNext()) {
            Row excludeUserRow = (Row) iter.next();
            long userId = (Long) excludeUserRow.get("USER_ID");
            excludeUsers.add(PMPUtils.getUserAuditName(Long.valueOf(userId)).toString());
        }
        //get the User Names from the excluded User Groups
        ArrayList excludeUsersInGroups = getAccessControlExcludedGroupUserNames(accessControlId);
        // Removing the group members first and then appending them lists a name only once when it
        // is excluded both directly and through a group. If the group lookup returned null,
        // removeAll throws NullPointerException.
        excludeUsers.removeAll(excludeUsersInGroups);
        excludeUsers.addAll(excludeUsersInGroups);
        return excludeUsers;
    }
    public static ArrayList getAccessControlExcludedGroupUserNames(long accessControlId) throws Exception
    {
        ArrayList excludeUserInGroupList = new ArrayList();
        Column col = new Column("Ptrx_AccessControlGroups", "ACCESSCONTROL_ID");
        Criteria crit = new Criteria(col, Long.valueOf(accessControlId), 0);

        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccessControlGroups", crit);
        Iterator iter = dataObj.getRows("Ptrx_AccessControlGroups");
        ArrayList excludeList = new ArrayList();
        while (iter.hasNext()) {
            Row excludeGroupRow = (Row) iter.next();
            excludeList.add((Long) excludeGroupRow.get("USERGROUPID"));
        }
        excludeUserInGroupList = getUsersInExcludeGroups(excludeList);
        return excludeUserInGroupList;
    }
     /**
      * Returns display names of users who belong to any of the given group ids.
      */
     public static ArrayList getUsersInExcludeGroups(ArrayList excludeList) throws Exception{
          

         try (SelectQueryUtil selectQuery = new SelectQueryUtil()) {
             SelectQuery queryImpl = new SelectQueryImpl(Table.getTable("AaaUser"));
             Column confColumn = new Column("Ptrx_UserGroupMembers", "USERID");
             queryImpl.addSelectColumn(confColumn.distinct());
             confColumn = new Column("AaaUser", "*");
             queryImpl.addSelectColumn(confColumn);
             confColumn = new Column("AaaLogin", "*");
             queryImpl.addSelectColumn(confColumn);
             queryImpl.addJoin(new Join("AaaUser", "Ptrx_UserGroupMembers", new String[]{"USER_ID"}, new String[]{"USERID"}, 2));
             queryImpl.addJoin(new Join("Ptrx_UserGroupMembers", "AaaLogin", new String[]{"USERID"}, new String[]{"USER_ID"}, 2));
             Criteria criteria = new Criteria(new Column("Ptrx_UserGroupMembers", "USERGROUPID"), excludeList.toArray(), 8);
             queryImpl.setCriteria(criteria);
             // The organization filter is switched off only for this fetch, so members are found
             // whatever their organization. Afterwards it is set to "false", not back to any
             // earlier value.
             PMPThreadLocal.setSkipOrganizationFilter("true");
             DataObject dataObj = PersistenceHandler.persistence.get(queryImpl);
             PMPThreadLocal.setSkipOrganizationFilter("false");
             Iterator userGroupIterator = dataObj.getRows("Ptrx_UserGroupMembers");
             ArrayList usersList = new ArrayList();
             while (userGroupIterator.hasNext()) {
                 Row excludeGroupRow = (Row) userGroupIterator.next();
                 Long userId = (Long) excludeGroupRow.get("USER_ID");
                 String fname = (String) excludeGroupRow.get("MIDDLE_NAME");
                 String lname = (String) excludeGroupRow.get("LAST_NAME");
                 String loginName = (String) dataObj.getValue("AaaLogin", "NAME", new Criteria(new Column("AaaLogin", "USER_ID"), userId, 0));
                 String userAuditName;
                 // MIDDLE_NAME serves as the first name here. It counts as present when it is
                 // non-empty, even if blank, while LAST_NAME must be non-blank after trimming.
                 // With first F and last L the result is "L F" under a Japanese base language and
                 // "F L" otherwise. A lone F stays "F", and without F the login name is used.
                 if ((fname != null) && (!"".equals(fname))) {
                     if (("ja".equals(I18NUtil.getBaseLanguageCode())) && (lname != null) && (!"".equals(lname.trim()))) {
                         userAuditName = lname.concat(" ").concat(fname);
                     } else {
                         if ((lname != null) && (!"".equals(lname.trim()))) {
                             userAuditName = fname.concat(" ").concat(lname);
                         } else {
                             userAuditName = fname;
                         }
                     }
                 } else {
                     userAuditName = loginName;
                 }

                 usersList.add(userAuditName);
             }
             return usersList;
         }catch(Exception expections){
           log.log(Level.FINEST, expections.getMessage(), expections);
         }
         return null;
     }
    /**
     * Collects requests on accounts whose access control lists userId as an admin, keyed by
     * requester id string. Each value holds the requester's id, login and display name, plus
     * PASSWORDREQUESTLIST mapping password id strings to request details.
     */
    public static Hashtable getAdminsAccessRequest(long userId, boolean isApprovalList) throws Exception
    {
        try{
            Hashtable accessRequest = new Hashtable();
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_Account"));
            Column column = new Column("Ptrx_Account", "*");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_AccessControlAdmin", "*");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_AccessControlMapping", "*");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_RequestRelease", "*");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_Resource", "*");
            queryImpl.addSelectColumn(column);
            Join join = new Join("Ptrx_Account", "Ptrx_AccessControlMapping", new String[]{"ACCOUNTID"}, new String[]{"ACCOUNTID"}, 2);
            queryImpl.addJoin(join);
            join = new Join("Ptrx_AccessControlMapping", "Ptrx_AccessControlAdmin", new String[]{"ACCESSCONTROL_ID"}, new String[]{"ACCESSCONTROL_ID"}, 2);
            queryImpl.addJoin(join);
            join = new Join("Ptrx_Account", "Ptrx_Resource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
            queryImpl.addJoin(join);
            join = new Join("Ptrx_Account", "Ptrx_RequestRelease", new String[]{"PASSWDID"}, new String[]{"PASSWDID"}, 2);
            queryImpl.addJoin(join);
            Criteria criteria = new Criteria(new Column("Ptrx_AccessControlAdmin", "USER_ID"), Long.valueOf(userId), 0);
            // In approval mode only requests whose STATUS equals 1 are returned.
            if(isApprovalList)
                criteria = criteria.and(new Criteria(new Column("Ptrx_RequestRelease","STATUS"),new Long(1L),0));
            queryImpl.setCriteria(criteria);
            // Sorting by requester USER_ID keeps each requester's rows together. The loop below
            // opens a new group only when the id changes, so without this order a requester seen
            // again later would get a fresh map that replaces the earlier one in accessRequest.
            SortColumn sortcol = new SortColumn("Ptrx_RequestRelease","USER_ID",true);
            queryImpl.addSortColumn(sortcol);

            DataObject ownerDO = PersistenceHandler.persistence.get(queryImpl);
            Iterator it = ownerDO.getRows("Ptrx_RequestRelease");
            Long prevUserId = null;
            Long uId = null;
            Map requestList = new LinkedHashMap();
            Map hashOutput = null;

            while(it.hasNext()){
                Row requestReleaseRow = (Row)it.next();
                Row accountRow = ownerDO.getRow("Ptrx_Account", requestReleaseRow);
                Row resourceRow = ownerDO.getRow("Ptrx_Resource", accountRow);
                uId = (Long) requestReleaseRow.get("USER_ID");
                // A new requester group starts on the first row or whenever USER_ID differs from
                // the previous row. Rows with the same id are appended to the current requestList.
                if((prevUserId != null && uId != null && prevUserId.longValue() != uId.longValue()) || (prevUserId == null)){
                    hashOutput = new LinkedHashMap();
                    hashOutput.put("REQUESTER USERID", uId);
                    hashOutput.put("REQUESTED BY",PMPUtils.getUserName(uId));
                    hashOutput.put("REQUESTED BY FULLNAME",PMPUtils.getUserAuditName(uId));
                    requestList = new LinkedHashMap();
                    hashOutput.put("PASSWORDREQUESTLIST",requestList);
                    accessRequest.put(uId.toString(),hashOutput);
                }
                Timestamp stamp = (Timestamp) requestReleaseRow.get("CREATEDTIME");
                // The pattern gives an abbreviated month in the default locale and a 12-hour clock
                // with an AM/PM marker, in the default time zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");
                String time = dateFormat.format(stamp);
                Long passId = (Long) accountRow.get("PASSWDID");
                //For getting the status information
                org.json.JSONObject result = AccessControlAPIUtils.getPasswordRequestStatusAPIJSON(passId, uId, userId);
                String statusVal = (String) result.get("message");
                int statusCode = result.getInt("statusCode");
                //For getting the approval admin count
                Row accessMapping = ownerDO.getFirstRow("Ptrx_AccessControlMapping");
                Long accessControlId = (Long)accessMapping.get("ACCESSCONTROL_ID");
                // One approval is assumed unless the access control is dual-approved. In that case
                // the total comes from getAccessControlAdminCount.
                long approvalAdminCount = 1;
                if(isDualApproved(accessControlId)){
                    approvalAdminCount = getAccessControlAdminCount(accessControlId);
                }
                ArrayList<Long> approvalStatus = getApprovedAdminIdList((Long)requestReleaseRow.get("REQUESTID"));
                Long resourceId = (Long)resourceRow.get("RESOURCEID");
                Long passReqId = (Long)requestReleaseRow.get("REQUESTID");
                String res_syncType = PersistenceHandler.getSyncType(resourceId);
                boolean isWinDomain = res_syncType != null && "windowsdomain".equals(res_syncType);
                HashMap requestDetailsHash = new HashMap();
                requestDetailsHash.put("RESOURCE NAME", resourceRow.get("RESOURCENAME"));
                requestDetailsHash.put("RESOURCE ID",resourceId);
                requestDetailsHash.put("ACCOUNT NAME", accountRow.get("LOGINNAME"));
                requestDetailsHash.put("ACCOUNT ID", accountRow.get("ACCOUNTID"));
                requestDetailsHash.put("PASSWD ID", accountRow.get("PASSWDID"));
                requestDetailsHash.put("STATUS", statusVal);
                requestDetailsHash.put("statusCode", statusCode);
                requestDetailsHash.put("REQUESTED TIME", time);
                requestDetailsHash.put("REASON", requestReleaseRow.get("REASON"));
                requestDetailsHash.put("TOTAL APPROVAL ADMIN COUNT", approvalAdminCount);

                Timestamp startTimeStamp = (Timestamp) requestReleaseRow.get("STARTTIME");
                Timestamp endTimeStamp = (Timestamp) requestReleaseRow.get("ENDTIME");
                // Start and end times are added only when both are set.
                if((startTimeStamp != null) && (endTimeStamp != null)){
                    String startTime = dateFormat.format(startTimeStamp);
                    String endTime = dateFormat.format(endTimeStamp);
                    requestDetailsHash.put("START_TIME", startTime);
                    requestDetailsHash.put("END_TIME", endTime);
                }
                requestDetailsHash.put("IS_WINDOWSDOMAIN_RESOURCE", isWinDomain);
                if(isWinDomain){
                    HashMap<Long,ArrayList<Long>> domainDetails = AccessControlUtils.getPasswdReqDomainDetails(passReqId);
                    // Only the first key of the returned map is read. Option values other than 1,
                    // 2 or 3 leave RESOURCES_TO_BE_ACCESSED as an empty string.
                    Long domaianAccOption = (Long)domainDetails.keySet().toArray()[0];
                    String option = "";
                    if(domaianAccOption.longValue() == 1L){
                        option = "Current Resource";
                    }else if(domaianAccOption.longValue() == 2L){
                        option = "All Resources";
                    }else if(domaianAccOption.longValue() == 3L){
                        option = "Selected Resources";
                        ArrayList<Long> resIds = domainDetails.get(domaianAccOption);
                        ArrayList<HashMap> resDetails = new ArrayList<HashMap>();
                        for(Long resId : resIds){
                            HashMap<String, String> resMap =  new HashMap<String, String>();
                            resMap.put("RESOURCEID", resId.toString());//No I18N
                            resMap.put("RESOURCENAME", PersistenceHandler.getResourceName(resId));//No I18N
                            resDetails.add(resMap);
                        }
                        requestDetailsHash.put("SELECTED_RESOURCES", resDetails);
                    }
                    requestDetailsHash.put("RESOURCES_TO_BE_ACCESSED", option);
                }
                // The approved-admin count is attached only when the status message is missing or
                // does not contain "[Check In]".
                if((statusVal == null) || (statusVal.indexOf("[Check In]") == -1))
                    requestDetailsHash.put("APPROVED ADMIN COUNT", approvalStatus.size());

                // Requests are keyed by password id, so two requests from one requester for the
                // same password keep only the later row.
                requestList.put(passId.toString(),requestDetailsHash);
                prevUserId = uId;
            }
            return accessRequest;
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a Hashtable keyed by requester USER_ID as a string. Each value is an ordered map of
     * requester details plus PASSWORDREQUESTLIST, which maps PASSWDID as a string to that
     * request's details. Any exception is printed and null is returned, so callers must handle
     * null as well as an empty table.
     */
    public static Hashtable getAdminGroupsAccessRequest(long userId, boolean isApprovalList) throws Exception {
        try {
            Hashtable accessRequest = new Hashtable();
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_Account"));
            Column column = new Column("Ptrx_Account","*");
            queryImpl.addSelectColumn(column);

            column = new Column("Ptrx_AccessControlAdminGroup","*");
            queryImpl.addSelectColumn(column);

            column = new Column("Ptrx_Account","*");
            queryImpl.addSelectColumn(column);

            column = new Column("Ptrx_RequestRelease","*");
            queryImpl.addSelectColumn(column);

            column = new Column("Ptrx_UserGroupMembers","*");
            queryImpl.addSelectColumn(column);

            column = new Column("Ptrx_Resource","*");
            queryImpl.addSelectColumn(column);

            Join join = new Join("Ptrx_Account", "Ptrx_AccessControlMapping",new String[]{"ACCOUNTID"},new String[]{"ACCOUNTID"}, 2 );
            queryImpl.addJoin(join);

            join = new Join("Ptrx_AccessControlMapping", "Ptrx_AccessControlAdminGroup",new String[]{"ACCESSCONTROL_ID"},new String[]{"ACCESSCONTROL_ID"}, 2 );
            queryImpl.addJoin(join);

            join = new Join("Ptrx_AccessControlAdminGroup", "Ptrx_UserGroupMembers",new String[]{"USERGROUPID"},new String[]{"USERGROUPID"}, 2 );
            queryImpl.addJoin(join);

            join = new Join("Ptrx_Account", "Ptrx_Resource",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"}, 2 );
            queryImpl.addJoin(join);

            join = new Join("Ptrx_Account", "Ptrx_RequestRelease", new String[]{ "PASSWDID" }, new String[]{ "PASSWDID" }, 2);
            queryImpl.addJoin(join);

            // Only requests on accounts whose access control names a user group containing userId
            // as an admin group are returned. With isApprovalList set, only rows with request
            // STATUS 1 are kept.
            Criteria criteria  = new Criteria(new Column("Ptrx_UserGroupMembers","USERID"),Long.valueOf(userId),0);
            if(isApprovalList) {criteria = criteria.and(new Criteria(new Column("Ptrx_RequestRelease","STATUS"), new Long(1), 0));}
            queryImpl.setCriteria(criteria);

            // The loop starts a new requester map only when USER_ID differs from the previous row,
            // so it expects each requester's rows to be adjacent. If that ordering is lost, a
            // later run of rows for the same requester replaces the earlier map in accessRequest.
            SortColumn sortcol = new SortColumn("Ptrx_RequestRelease","USER_ID", true);
            queryImpl.addSortColumn(sortcol);

            DataObject ownerDO=PersistenceHandler.persistence.get(queryImpl);
            Iterator it = ownerDO.getRows("Ptrx_RequestRelease");
            Long prevUserId = null;
            Long uId = null;
            Map requestList = null;
            Map hashOutput = null;
            while(it.hasNext()){
                Row requestReleaseRow = (Row)it.next();
                Row accountRow = ownerDO.getRow("Ptrx_Account", requestReleaseRow);
                Row resourceRow = ownerDO.getRow("Ptrx_Resource", accountRow);
                uId=(Long)requestReleaseRow.get("USER_ID");
                Timestamp stamp=(Timestamp)requestReleaseRow.get("CREATEDTIME");
                // The pattern gives an abbreviated month, an unpadded day and a 12-hour clock with
                // an AM/PM marker. It also formats START_TIME and END_TIME below.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");
                String time=dateFormat.format(stamp);

                // A new group begins on the first row, or when both ids are present and differ. A
                // row whose USER_ID is null after a non-null one is added to the previous
                // requester's list.
                if((prevUserId != null && uId != null && prevUserId.longValue() != uId.longValue()) || prevUserId == null)
                {
                    hashOutput = new LinkedHashMap();
                    hashOutput.put("REQUESTER USERID", uId);
                    hashOutput.put("REQUESTED BY", PMPUtils.getUserName(uId));
                    hashOutput.put("REQUESTED BY FULLNAME", PMPUtils.getUserAuditName(uId));
                    requestList = new LinkedHashMap();
                    hashOutput.put("PASSWORDREQUESTLIST", requestList);
                    accessRequest.put(uId.toString(), hashOutput);
                }
                Long passId=(Long)accountRow.get("PASSWDID");
                requestReleaseRow.get("STATUS");
                // The status shown comes from this API call for the password, requester and
                // viewing admin. It is not taken from the row's STATUS column.
                JSONObject result=AccessControlAPIUtils.getPasswordRequestStatusAPIJSON(passId, uId, userId);
                String statusVal =result.getString("message");
                int statusCode=result.getInt("statusCode");	
               	Long resourceId=(Long)resourceRow.get("RESOURCEID");
            	Long passReqId=(Long)requestReleaseRow.get("REQUESTID");

                String res_syncType=PersistenceHandler.getSyncType(resourceId);
            	boolean isWinDomain=(res_syncType!=null && "windowsdomain".equals(res_syncType)) ? true : false;
                HashMap requestDetailsHash = new HashMap();
                requestDetailsHash.put("RESOURCE NAME",resourceRow.get("RESOURCENAME"));
                requestDetailsHash.put("RESOURCE ID",resourceRow.get("RESOURCEID"));
                requestDetailsHash.put("ACCOUNT NAME",accountRow.get("LOGINNAME"));
                requestDetailsHash.put("ACCOUNT ID",accountRow.get("ACCOUNTID"));
                requestDetailsHash.put("PASSWD ID",accountRow.get("PASSWDID"));
                requestDetailsHash.put("STATUS",statusVal);
                requestDetailsHash.put("statusCode",statusCode);
                requestDetailsHash.put("REQUESTED TIME",time);
                requestDetailsHash.put("REASON",requestReleaseRow.get("REASON"));

                Timestamp startTimeStamp=(Timestamp)requestReleaseRow.get("STARTTIME");
                Timestamp endTimeStamp=(Timestamp)requestReleaseRow.get("ENDTIME");
                // Start and end are added only when both are set. One without the other leaves
                // both keys out.
                if(startTimeStamp!=null && endTimeStamp!=null){
                    String startTime=dateFormat.format(startTimeStamp);
                    String endTime=dateFormat.format(endTimeStamp);
                    requestDetailsHash.put("START_TIME",startTime);
                    requestDetailsHash.put("END_TIME",endTime);
                }
                requestDetailsHash.put("IS_WINDOWSDOMAIN_RESOURCE",isWinDomain);
                if(isWinDomain){
                	HashMap<Long,ArrayList<Long>> domainDetails=getPasswdReqDomainDetails(passReqId);
                	// Only the first key of the domain-details map is used. An empty map throws
                	// here, and the whole method then returns null.
                	Long domaianAccOption=(Long) domainDetails.keySet().toArray()[0];
                	String option="";
                	// Option 1 means the current resource and 2 means all resources. Option 3 also
                	// carries the selected resource ids. Any other value leaves the label empty.
                	if(domaianAccOption==1)
                		option="Current Resource";
                	else if(domaianAccOption==2)
                		option="All Resources";
                	else if(domaianAccOption==3){
                		option="Selected Resources";
                		requestDetailsHash.put("SELECTED_RESOURCEIDS", domainDetails.get(domaianAccOption));
                	}
                	requestDetailsHash.put("RESOURCES_TO_BE_ACCESSED", option);
                }

                // A second request by the same requester for the same PASSWDID overwrites the
                // earlier entry.
                requestList.put(passId.toString(),requestDetailsHash);
                prevUserId = uId;
            }
            return accessRequest;
        }
        catch(Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a flat Hashtable whose keys carry the row index, e.g. "RESOURCE NAME0" and "RESOURCE
     * NAME1" for two rows, plus numberOfRowsFetched. The rows are audit entries of reportType with
     * USERNAME "N/A" that userId performed, newest first.
     */
    public static Hashtable getAccessRequestReport(Long userId, String reportType, int startIndex, int limit) throws Exception {
        try {
            Hashtable accessRequest = new Hashtable();
            String userName=PMPUtils.getUserAuditName(userId);
            String auditTableName = MSPUtil.getAuditTableName();
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table(auditTableName));
            Column column = new Column(auditTableName,"*");
            queryImpl.addSelectColumn(column);

            Criteria criteria = new Criteria(new Column(auditTableName,"OPERATIONTYPE"), AuditUtils.getAuditOperationTypeId(reportType) , 0);
            criteria=criteria.and(new Criteria(new Column(auditTableName,"USERNAME"), "N/A" , 0));
            criteria=criteria.and(new Criteria(new Column(auditTableName,"OPERATEDBY"), userName , 0));

            queryImpl.setCriteria(criteria);

            SortColumn sortcol = new SortColumn(auditTableName,"LASTACCESSEDTIME", false);
            queryImpl.addSortColumn(sortcol);

            // A limit of 0 disables paging and fetches every matching row.
            if( limit != 0 ) {queryImpl.setRange(new Range(startIndex, limit));}
            DataObject userAuditDO=PersistenceHandler.persistence.get(queryImpl);
            Iterator it = userAuditDO.getRows(auditTableName);
            int rows = 0;
            while(it.hasNext()){
                Row userAuditRow = (Row)it.next();
                // Hashtable rejects null values, so a null column in any of these puts throws. The
                // catch then makes the whole call return null.
                accessRequest.put("RESOURCE NAME"+rows,userAuditRow.get("RESOURCENAME"));
                accessRequest.put("RESOURCE ID"+rows,userAuditRow.get("RESOURCEID"));
                accessRequest.put("ACCOUNT NAME"+rows,userAuditRow.get("LOGINNAME"));
                accessRequest.put("ACCOUNT ID"+rows,userAuditRow.get("ACCOUNTID"));
                accessRequest.put("OPERATED BY"+rows,userAuditRow.get("OPERATEDBY"));

                Timestamp timestamp=(Timestamp)userAuditRow.get("LASTACCESSEDTIME");
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");
                String time=dateFormat.format(timestamp);
                accessRequest.put("TIMESTAMP"+ rows,time);

                String reason = (String)userAuditRow.get("REASON");
                // A null reason is replaced for the same reason, since Hashtable cannot store
                // null.
                if(reason == null){reason = "N/A";  }
                accessRequest.put("REASON"+rows,reason);
                rows++;
            }
            accessRequest.put("numberOfRowsFetched", rows);

            return accessRequest;

        }catch(Exception ex){
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Counts the rows that getAccessRequestReport would return without paging. The criteria must
     * stay identical to that method or page totals will disagree. Errors return 0, which looks the
     * same as no rows.
     */
    public static int getAccessRequestReportCount(Long userId, String reportType) throws Exception {
        try {
            int reportCount = 0;
            String userName=PMPUtils.getUserAuditName(userId);
            String auditTableName = MSPUtil.getAuditTableName();
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table(auditTableName));
            Column column = new Column(auditTableName,"*");
            queryImpl.addSelectColumn(column);

            Criteria criteria = new Criteria(new Column(auditTableName,"OPERATIONTYPE"), AuditUtils.getAuditOperationTypeId(reportType) , 0);
            criteria=criteria.and(new Criteria(new Column(auditTableName,"USERNAME"), "N/A" , 0));
            criteria=criteria.and(new Criteria(new Column(auditTableName,"OPERATEDBY"), userName , 0));

            queryImpl.setCriteria(criteria);

            SortColumn sortcol = new SortColumn(auditTableName,"LASTACCESSEDTIME", false);
            queryImpl.addSortColumn(sortcol);

            DataObject userAuditDO=PersistenceHandler.persistence.get(queryImpl);
            Iterator it = userAuditDO.getRows(auditTableName);
            while(it.hasNext()){
                it.next();
                reportCount++;
            }

            return reportCount;

        }catch(Exception ex){
            ex.printStackTrace();
            return 0;
        }
    }

    public static ArrayList getOwnedResources(Long userId) throws Exception {
        ArrayList ownedResIds = new ArrayList();
        // An empty list is returned when the user owns no resources.
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_Owner","USERID",userId);
        if(dObj.containsTable("Ptrx_Owner"))
        {
            Iterator it = dObj.getRows("Ptrx_Owner");
            while(it.hasNext())
            {
                Row r = (Row)it.next();
                Long resId = (Long)r.get("RESOURCEID");
                ownedResIds.add(resId);
            }
        }
        return ownedResIds;
    }

    /**
     * Returns a state byte from AccessControlState or getRequestStatus, or -1 when neither
     * passwdId nor accountId is given. Missing ids are derived first. From a password id the code
     * gets the account and then the resource; from an account id it gets the resource and the
     * password id.
     */
    public static byte isChangePasswordAllowedWhileAccessControlConfigured(Long resourceId, Long accountId, Long passwdId, Long userId) throws Exception
    {
        if(passwdId != null)
        {
            if(resourceId == null)
            {
                if(accountId == null)
                {
                    accountId = ResourceUtils.getAccountId(passwdId);
                }
                resourceId = PMPNotificationUtils.getResourceId(accountId);
            }
        }
        else
        {
            if(accountId == null)
            {
                return -1;
            }
            if(resourceId == null)
            {
                resourceId = PMPNotificationUtils.getResourceId(accountId);
            }
            passwdId = PersistenceHandler.getPasswordId(accountId);
        }

        long accessControlId = getAccessControlId(accountId);
        boolean isAccessControlAllowed = isAccessControlAllowed(accessControlId);
        if(isAccessControlAllowed)
        {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_RequestRelease"));
            Column column = new Column("Ptrx_RequestRelease","PASSWDID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_RequestRelease","USER_ID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_RequestRelease","REQUESTID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_RequestRelease","STATUS");
            queryImpl.addSelectColumn(column);

            SortColumn sortcol = new SortColumn("Ptrx_RequestRelease","STATUS", false);
            queryImpl.addSortColumn(sortcol);

            // This looks for other users' requests on the same password whose STATUS passes
            // operator 5 against 2.
            Criteria criteria = new Criteria(new Column("Ptrx_RequestRelease","PASSWDID"),passwdId, 0);
            criteria = criteria.and(new Criteria(new Column("Ptrx_RequestRelease","USER_ID"),userId, 1));
            criteria = criteria.and(new Criteria(new Column("Ptrx_RequestRelease","STATUS"), Long.valueOf(2) , 5));
            queryImpl.setCriteria(criteria);

            DataObject dataObj= ((ReadOnlyPersistence)PersistenceHandler.cachedPersistence).get(queryImpl);
            // Such a request marks the password as in use only while the AccessControl setting is
            // disabled. Otherwise this user's own need to request is checked.
            if(dataObj.containsTable("Ptrx_RequestRelease") && !PMPUtils.isSettingEnabled("AccessControl")){
                return AccessControlState.PASSWORD_IS_ALREADY_IN_USE.stateIndentificationNumber;
            }else
            {
                boolean isRequestNeeded = isRequestRequiredIfAccessControlIsConfigured(accessControlId, resourceId, userId);
                if(isRequestNeeded)
                {
                    return getRequestStatus(passwdId, userId);
                }
                else
                {
                    return AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber;
                }
            }

        }
        else
        {
            return AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber;
        }
    }

    /**
     * Exemptions are checked in order: super admin, user with only non-REST access, resource
     * owner, listed user, then listed group. True is returned only when none applies.
     */
    public static boolean isRequestRequiredIfAccessControlIsConfigured(long accessControlId, long resourceId, long userId) throws Exception
    {
        if(ResourceUtils.isSuperAdmin(userId))
        {
            return false;
        }
        else if(UserUtil.isOnlyNonRestUser(userId)) {
            return false;
        }
        long resourceOwnerId = PMPUtils.getResourceOwnerId(resourceId);
        if( userId == resourceOwnerId )
        {
        	boolean includeResOwner=false;
        	try{
        		// parseBoolean is true only for "true" in any case. If reading the property fails,
        		// the error is logged and the owner stays exempt.
        		includeResOwner = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("include.res.owner.for.accesscontrol", "false"));
        	}catch(Exception exception){
        		log.log(Level.SEVERE, "Exception : Invalid System property - include.res.owner.for.accesscontrol");
        	}
        	if(!(includeResOwner))
                return false;
        }

        Column col = new Column("Ptrx_AccessControlUsers", "ACCESSCONTROL_ID");
        Criteria crit = new Criteria(col, accessControlId, 0);
        crit = crit.and(new Criteria(new Column("Ptrx_AccessControlUsers", "USER_ID"), userId, 0));
        // Only direct user entries count here; group entries are checked separately below.
        crit = crit.and(new Criteria(new Column("Ptrx_AccessControlUsers", "IS_USERGROUP"), Boolean.valueOf(false), 0));

        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccessControlUsers", crit);
        if(dataObj.containsTable("Ptrx_AccessControlUsers"))
        {//the user exists in the allowed users list.
            return false;
        }

        ArrayList<Long> userGroup = PMPUtils.getUserGroupId(userId);

        Column col1 = new Column("Ptrx_AccessControlGroups", "ACCESSCONTROL_ID");
        Criteria crit1 = new Criteria(col1, accessControlId, 0);
        // Operator 8 is applied to every group the user belongs to, so a match on any one of them
        // exempts the user.
        crit1 = crit1.and(new Criteria(new Column("Ptrx_AccessControlGroups", "USERGROUPID"), userGroup.toArray(), 8));

        DataObject dataObj1 = PersistenceHandler.getObjects("Ptrx_AccessControlGroups", crit1);
        if(dataObj1.containsTable("Ptrx_AccessControlGroups"))
        {//atleast one of the groups that the user belongs to is in the allowed groups list
            return false;
        }

        return true;//No record in either of the tables.
    }

    /**
     * When several roles are joined, the ROLE_ID of the last row read wins. With no role row, the
     * null is unboxed for the long return and throws NullPointerException.
     */
    public static long getRoleId(Long userid) throws Exception
    {
        Long roleid=null ;
        Table baseTable = new Table("AaaLogin");
        SelectQuery query = new SelectQueryImpl(baseTable) ;
        Column confColumn = new Column("AaaAuthorizedRole","*");
        query.addSelectColumn(confColumn);

        Join join = new Join("AaaLogin", "AaaAccount",new String[]{"LOGIN_ID"},new String[]{"LOGIN_ID"}, 2);
        query.addJoin(join);

        join = new Join("AaaAccount", "AaaAuthorizedRole",new String[]{"ACCOUNT_ID"},new String[]{"ACCOUNT_ID"}, 2);
        query.addJoin(join);

        join = new Join("AaaAuthorizedRole","AaaRole",new String[]{"ROLE_ID"},new String[]{"ROLE_ID"},2);
        query.addJoin(join);

        Criteria crit = new Criteria(new Column("AaaLogin","USER_ID"),userid,0);
        query.setCriteria(crit);
        DataObject dob =null;

        Boolean isMSPUser = OrganizationUtil.getInstance().isMSPUser(userid);
        if(isMSPUser)
        {
            // The organization filter is skipped for MSP users only around this one query. It is
            // reset afterwards so later queries on the thread are filtered again.
            PMPThreadLocal.setSkipOrganizationFilter("true");
            dob = PersistenceHandler.persistence.get(query);
            PMPThreadLocal.setSkipOrganizationFilter("false");
        }
        else
        {
            dob = PersistenceHandler.persistence.get(query);
        }
        Iterator it = dob.getRows("AaaAuthorizedRole");
        while(it.hasNext())
        {
            Row rw = (Row) it.next();
            roleid = (Long)rw.get("ROLE_ID");
        }
        return roleid ;
    }
    public static ArrayList getAcessControlAccountNames(Long userId) throws Exception {

        return getAcessControlAssetNames("Ptrx_AccountAccessControl", userId);

    }
    public static ArrayList getAcessControlResourceNames(Long userId) throws Exception {

        return getAcessControlAssetNames("Ptrx_ResourceAccessControl", userId);

    }
    /**
     * Despite the name, this returns RESOURCEID or ACCOUNTID values as strings. The column depends
     * on tableName, and any table other than the resource table reads ACCOUNTID. Only enabled
     * access controls where userId is an admin are read. Errors are logged at FINEST and whatever
     * was collected so far is returned.
     */
    public static ArrayList getAcessControlAssetNames(String tableName, Long userId) throws Exception {
        String columnName = tableName.equals("Ptrx_ResourceAccessControl")? "RESOURCEID":"ACCOUNTID";
        ArrayList<String> al = new ArrayList<String>();
        try
        {
            String assets = null;
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table(tableName));
            Column column = new Column(tableName,"*");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_AccessControlAdmin","*");
            queryImpl.addSelectColumn(column);
            Join join = new Join(tableName,"Ptrx_AccessControlAdmin",new String[]{"ACCESSCONTROL_ID"},new String[]{"ACCESSCONTROL_ID"},2);
            queryImpl.addJoin(join);
            join = new Join(tableName,"Ptrx_AccessControl",new String[]{"ACCESSCONTROL_ID"},new String[]{"ACCESSCONTROL_ID"},2);
            queryImpl.addJoin(join);
            Criteria criteria = new Criteria(new Column("Ptrx_AccessControl","STATUS"), true , 0);
            Criteria cri = criteria.and(new Criteria(new Column("Ptrx_AccessControlAdmin","USER_ID"), userId , 0));
            queryImpl.setCriteria(cri);
            DataObject dob = PersistenceHandler.persistence.get(queryImpl);
            Iterator iterator = dob.getRows(tableName);
            while(iterator.hasNext())
            {

                Row row = (Row)iterator.next();
                // A null id becomes the string "null".
                assets=String.valueOf(row.get(columnName));
                al.add(assets);

            }
        }
        catch(Exception e)
        {log.log(Level.FINEST, e.getMessage(), e);
        }
        return al;

    }
    public static HashMap checkForDualResourceAdminApproval(String[] resId) throws Exception {
        return checkForDualAdminApproval("Ptrx_ResourceAccessControl",resId);
    }
    public static HashMap checkForDualAccountAdminApproval(String[] accId) throws Exception {
        return checkForDualAdminApproval("Ptrx_AccountAccessControl",accId);
    }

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

/**
 * Returns an empty string when no group has this ID; if several rows match, the last one wins.
 */
public static String getUserGroupName(Long grpId) throws Exception
{
    Column col = new Column("Ptrx_UserGroup", "USERGROUPID");
    Criteria crit = new Criteria(col, grpId, 0);
    DataObject dataObj = PersistenceHandler.getObjects("Ptrx_UserGroup", crit);
    Iterator it = dataObj.getRows("Ptrx_UserGroup");
    String grpName = "";
    while(it.hasNext())
    {
        Row rw = (Row)it.next();
        grpName = (String)rw.get("GROUPNAME");
    }
    return grpName;
}

// Returns the members of the given user group whose role implies the AccessControl_Authorize feature role
public static ArrayList getAdminsInGroup(Long adminGroupId) throws Exception
{
    try
    {
        try (SelectQueryUtil selectQuery = new SelectQueryUtil())
        {
            SelectQuery queryImpl = new SelectQueryImpl(Table.getTable("Ptrx_UserGroupMembers"));
            Column confColumn = new Column("Ptrx_UserGroupMembers", "*");
            queryImpl.addSelectColumn(confColumn);
            queryImpl.addJoin(new Join("Ptrx_UserGroupMembers", "AaaLogin", new String[]{"USERID"},
                    new String[]{"USER_ID"}, 2));
            queryImpl.addJoin(new Join("AaaLogin", "AaaAccount", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"},
                    2));
            queryImpl.addJoin(new Join("AaaAccount", "AaaAuthorizedRole", new String[]{"ACCOUNT_ID"},
                    new String[]{"ACCOUNT_ID"}, 2));
            queryImpl.addJoin(new Join("AaaAuthorizedRole", "AaaRole", new String[]{"ROLE_ID"},
                    new String[]{"ROLE_ID"}, 2));
            queryImpl.addJoin(new Join("AaaRole", "AaaImpliedRole", new String[]{"ROLE_ID"},
                    new String[]{"ROLE_ID"}, 2));
            SelectQuery accessControlAuthorize_RolesubQuery = new SelectQueryImpl(Table.getTable("AaaRole"));
            accessControlAuthorize_RolesubQuery.addSelectColumn(Column.getColumn("AaaRole", "ROLE_ID"));
            accessControlAuthorize_RolesubQuery.setCriteria(new Criteria(Column.getColumn("AaaRole", "NAME"),
                    Roles.FeatureRole.get("AccessControl_Authorize").roleName, 0));
            Criteria criteria = new Criteria(new Column("Ptrx_UserGroupMembers", "USERGROUPID"), adminGroupId, 0);
            // A member qualifies when any role implied by their role is the
            // AccessControl_Authorize feature role, whose ID the subquery looks up by name.
            criteria = criteria.and(new Criteria(new Column("AaaImpliedRole", "IMPLIEDROLE_ID"),
                    new DerivedColumn("ROLE_ID", accessControlAuthorize_RolesubQuery), 0));
            queryImpl.setCriteria(criteria);
            // The organization filter is turned off only for this fetch and set back to "false"
            // after it; if the fetch throws, the flag is not reset here.
            PMPThreadLocal.setSkipOrganizationFilter("true");
            DataObject dataObj = PersistenceHandler.persistence.get(queryImpl);
            PMPThreadLocal.setSkipOrganizationFilter("false");
            Iterator userGroupIterator = dataObj.getRows("Ptrx_UserGroupMembers");
            ArrayList adminList = new ArrayList<>();
            while(userGroupIterator.hasNext())
            {
                Row userIdRow = (Row)userGroupIterator.next();
                Long userId = (Long)userIdRow.get("USERID");
                adminList.add(userId);
            }
            return adminList;
        }
    }
    catch(Exception e)
    {
        e.printStackTrace();
        // Any failure, not only a missing group, yields null rather than an empty list, so callers
        // must check for null.
        return null;
    }
}

/**
 * With isUserIdBasedHandle the list holds group IDs as Long, otherwise group names; either way it
 * is sorted in natural order.
 */
public static ArrayList getAccessControlAdminGroups(long accessControlId, boolean isUserIdBasedHandle) throws Exception
{
    Column col = new Column("Ptrx_AccessControlAdminGroup", "ACCESSCONTROL_ID");
    Criteria crit = new Criteria(col, Long.valueOf(accessControlId), 0);
    DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccessControlAdminGroup", crit);
    Iterator it = dataObj.getRows("Ptrx_AccessControlAdminGroup");
    ArrayList al = new ArrayList<>();
    while(it.hasNext())
    {
        Row rw = (Row)it.next();
        long groupId = (Long)rw.get("USERGROUPID");
        String grpName = getUserGroupName(groupId);
        // The group name is looked up even when only the ID is kept.
        if(isUserIdBasedHandle)
        {
            al.add(Long.valueOf(groupId));
            continue;
        }
        al.add(grpName);
    }
    Collections.sort(al);
    return al;
}

/**
 * Reads the admin groups of every access control, so a group assigned to several access controls
 * appears once per assignment.
 */
public static ArrayList getAccessControlAdminGroupIds() throws Exception
{
    Column col = new Column("Ptrx_AccessControlAdminGroup", "ACCESSCONTROL_ID");
    DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccessControlAdminGroup", null);
    Iterator it = dataObj.getRows("Ptrx_AccessControlAdminGroup");
    ArrayList al = new ArrayList<>();
    while(it.hasNext())
    {
        Row rw = (Row)it.next();
        long groupId = (Long)rw.get("USERGROUPID");
        al.add(Long.valueOf(groupId));
    }
    return al;
}

public static ArrayList getAccessControlAdminGroupUsers(Long accessControlId, boolean isUserIdBasedHandle) throws Exception
{
    ArrayList userIds = new ArrayList<>();
    SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers"));
    Column column = new Column("Ptrx_UserGroupMembers", "*");
    queryImpl.addSelectColumn(column);
    Join join = new Join("Ptrx_UserGroupMembers", "Ptrx_AccessControlAdminGroup", new String[]{"USERGROUPID"},
            new String[]{"USERGROUPID"}, 2);
    queryImpl.addJoin(join);
    Criteria cri = new Criteria(new Column("Ptrx_AccessControlAdminGroup", "ACCESSCONTROL_ID"), accessControlId, 0);
    queryImpl.setCriteria(cri);
    PMPThreadLocal.setSkipOrganizationFilter("true");
    DataObject dob = PersistenceHandler.persistence.get(queryImpl);
    PMPThreadLocal.setSkipOrganizationFilter("false");
    Iterator it = dob.getRows("Ptrx_UserGroupMembers");
    while(it.hasNext())
    {
        Row rw = (Row)it.next();
        Long userId = (Long)rw.get("USERID");
        String.valueOf(userId);
        PMPUtils.getUserName(userId).toString();
        String role = PMPUserUtil.getUserRole(userId);
        // Members without a role, or whose role lacks the AccessControl_Authorize feature role,
        // are skipped even though they belong to an admin group.
        if(role != null && PMPRoleUtil.doesRoleContainFeatureRole(role,
                Roles.FeatureRole.get("AccessControl_Authorize").roleName))
        {
            // The ID-based form returns IDs as Strings and the other form returns Long values,
            // which is the reverse of the flag's use in getAccessControlAdminGroups.
            if(isUserIdBasedHandle)
            {
                userIds.add(String.valueOf(userId));
                continue;
            }
            userIds.add(userId);
        }
    }
    return userIds;
}

/**
 * Same member selection as getAccessControlAdminGroupUsers, but it returns user names.
 */
public static ArrayList getAccessControlGroupAdminNames(Long accessControlId) throws Exception
{
    ArrayList users = new ArrayList<>();
    SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers"));
    Column column = new Column("Ptrx_UserGroupMembers", "*");
    queryImpl.addSelectColumn(column);
    Join join = new Join("Ptrx_UserGroupMembers", "Ptrx_AccessControlAdminGroup", new String[]{"USERGROUPID"},
            new String[]{"USERGROUPID"}, 2);
    queryImpl.addJoin(join);
    Criteria cri = new Criteria(new Column("Ptrx_AccessControlAdminGroup", "ACCESSCONTROL_ID"), accessControlId, 0);
    queryImpl.setCriteria(cri);
    PMPThreadLocal.setSkipOrganizationFilter("true");
    DataObject dob = PersistenceHandler.persistence.get(queryImpl);
    PMPThreadLocal.setSkipOrganizationFilter("false");
    Iterator it = dob.getRows("Ptrx_UserGroupMembers");
    while(it.hasNext())
    {
        Row rw = (Row)it.next();
        Long userId = (Long)rw.get("USERID");
        String role = PMPUserUtil.getUserRole(userId);
        if(role != null && PMPRoleUtil.doesRoleContainFeatureRole(role,
                Roles.FeatureRole.get("AccessControl_Authorize").roleName))
        {
            String user = PMPUtils.getUserName(userId).toString();
            users.add(user);
        }
    }
    return users;
}

/**
 * Builds the UI data for the request that userId made on passwdId, as seen by the admin uId. If
 * several request rows match, later rows overwrite the same keys. Any exception leaves whatever
 * was filled in so far and sets success to false.
 */
public static JSONObject getPasswordRequestDetails(Long passwdId, Long userId, Long resId, Long uId)
{
    JSONObject menuDetails = new JSONObject();
    boolean success = true;
    try
    {
    	Column col1 = new Column("Ptrx_RequestRelease", "PASSWDID");
        Column col2 = new Column("Ptrx_RequestRelease", "USER_ID");
        Criteria crit1 = new Criteria(col1, passwdId, 0);
        Criteria crit2 = new Criteria(col2, userId, 0);
        crit1 = crit1.and(crit2);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_RequestRelease",crit1);
        Iterator it = dataObj.getRows("Ptrx_RequestRelease");
        JSONArray result = new JSONArray();
		Long status = null;
	    Long userID = uId ;
		JSONObject item1 = new JSONObject();
		JSONObject item2 = new JSONObject();
		boolean isSlave = false;
		String userName  = PMPUtils.getUserName(userId);
	    String resourceName = PersistenceHandler.getResourceName(resId);
		Long accountId = ResourceUtils.getAccountId(passwdId);
		long accessControlId = getAccessControlId(accountId.longValue());
		String userAccName = getUserAccountName(resId, passwdId);
		boolean isMSSQLSlave=ClientUtil.isMSSQLSlave();
	       while(it.hasNext())
			   {
	    	     Row rw = (Row)it.next();
	     	    String reqTime = "";
	    	    Timestamp requestedTime = (Timestamp)rw.get("CREATEDTIME");
	    	    if(requestedTime != null)
	    	    {
	    	        SimpleDateFormat simpleDateFormat = new  SimpleDateFormat("MMM d, yyyy hh:mm aaa");
	    	        reqTime = simpleDateFormat.format(requestedTime);
	    	    }
	    	    Long passwdreqId = (Long)rw.get("REQUESTID");
	    	    String res_syncType = PersistenceHandler.getSyncType(resId);
	    	    boolean isWinDomain = res_syncType != null && "windowsdomain".equals(res_syncType); 
	    	    menuDetails.put("isWinDomain", isWinDomain);
	    	    if(isWinDomain){
	    	    	 boolean isallresource=false;
	    	    	 boolean iscurrentresource=false;
	    	    	 boolean ismultiselect=false;
	    	    	 HashMap<Long,ArrayList<Long>> passwdReqDomainDet = getPasswdReqDomainDetails(passwdreqId);
					ArrayList <Long> selectedResId = new ArrayList<>();
					// Option 1 means the current resource and 2 means all resources; any other key
					// is treated as multi-select. The flags build up across entries, while the
					// option, IDs and names keep the last entry's values.
					for (Map.Entry<Long, ArrayList<Long>> domainEntry : passwdReqDomainDet.entrySet()) {
						Long domainOption = domainEntry.getKey();
						selectedResId = domainEntry.getValue();
						if (domainOption == 1) {
							iscurrentresource = true;
						} else if (domainOption == 2) {
							isallresource = true;
						}else{
							ismultiselect = true;
						}
						menuDetails.put("isallresource", isallresource);
						menuDetails.put("iscurrentresource", iscurrentresource);
						menuDetails.put("ismultiselect", ismultiselect);
						menuDetails.put("DOMAINACCOPTION", domainOption);
						menuDetails.put("DOMAINACCRESIDS", selectedResId);
						String selectedResourceName = null;
						String selectedResourceNameTitle = null;
						for (Long resourceId : selectedResId) {
							String resName = PasstrixliteUtil.encodeHTML(PersistenceHandler.getResourceName(resourceId));
							selectedResourceName = selectedResourceName != null ? selectedResourceName.concat(" , ").concat(resName) : resName;
							// The title text is the already HTML-encoded name, attribute-encoded a
							// second time for use inside a tag attribute.
							String resNameForTite = PasstrixliteUtil.encodeHTMLAttribute(resName);
							selectedResourceNameTitle = selectedResourceNameTitle != null ? selectedResourceNameTitle.concat(" , ").concat(resNameForTite) : resNameForTite;
						}
						menuDetails.put("DOMAINACCRENAMES", selectedResourceName);
						menuDetails.put("DOMAINACCRENAMESTITLE", selectedResourceNameTitle);
					}
	    	    }
				boolean showNoExtendMes = false;
				Timestamp startTime = (Timestamp) rw.get("STARTTIME");
				Timestamp endTime = (Timestamp) rw.get("ENDTIME");
				Timestamp currentTime = new Timestamp(System.currentTimeMillis());
				try {
					long timeDiff = endTime.getTime() - startTime.getTime();
					long requestedAccessTimeMinutes = timeDiff / (60 * 1000);
					// Integer division truncates, so any positive gap under a minute is raised to
					// 1. Example: 30 s gives 1 minute, 90 s gives 1, and 0 s stays 0.
					requestedAccessTimeMinutes = (timeDiff > 0 && requestedAccessTimeMinutes == 0) ? 1 : requestedAccessTimeMinutes;
					String requestedAccessTime = convertMinutes(requestedAccessTimeMinutes);
					menuDetails.put("requestedAccessTime", requestedAccessTime);
				} catch (Exception exception) {
					log.log(Level.SEVERE, "Exception while calculating time diff", exception);
				}
				// When extension is on and the booked window has already started, the window is
				// moved to begin now with the same length, but only if the slot validation allows
				// it. Example: booked 10:00 to 11:00, opened at 10:20, becomes 10:20 to 11:20.
				if (PMPUtils.getPassRequestAccessTimeExtendOption()) {
					long requestedAccessTime = endTime.getTime() - startTime.getTime();
					if (currentTime.after(startTime)) {
						Timestamp extendedTime = new Timestamp(currentTime.getTime()+requestedAccessTime);
						JSONObject validatedTimeSlotJson = timeSlotValidation(passwdId, currentTime, extendedTime);
						boolean extendPossible = (Boolean)validatedTimeSlotJson.get("STATUS");
						if (extendPossible) {
							startTime = currentTime;
							endTime = extendedTime;
		    			} else {
							showNoExtendMes = true;
						}
					}
				}
	    	    String helpdeskRequestId = (String)rw.get("HELPDESKREQUESTID");
	    	    status = (Long)rw.get("STATUS");
	    	    menuDetails.put("userId", (Object)rw.get("USER_ID"));
	    	    menuDetails.put("resId", resId);
	    	    menuDetails.put("passwdId", (Object)rw.get("PASSWDID"));
			    menuDetails.put("reason",PasstrixliteUtil.encodeHTML((String)rw.get("REASON")));
	    	    menuDetails.put("starttime", startTime);
	    	    menuDetails.put("endtime", endTime);
	    	    menuDetails.put("remtime", (Object)rw.get("REMINDERTIME"));
	    	    // The user name is JavaScript-encoded because it is placed inside a single-quoted
	    	    // string in the Tip call.
	    	    menuDetails.put("onMouseOver", "Tip('"+PasstrixliteUtil.encodeJavaScript(userName)+"',this);");
	    	    menuDetails.put("onMouseOutMethod", "UnTip(this);");
	    	    menuDetails.put("requestedTime", reqTime);
			    menuDetails.put("helpdeskRequestId",helpdeskRequestId);
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat ("dd-MMM-yyyy HH:mm");
				String reason = (String)rw.get("REASON");
				reason = reason != null ? reason : I18NUtil.getMsg("java.AddAccountAction.NA");
				menuDetails.put("reasonWithNoEncode",reason);
				String formattedStartTime = simpleDateFormat.format(startTime);
				String formattedEndTime = simpleDateFormat.format(endTime);
				menuDetails.put("formattedStartTime",formattedStartTime);
				menuDetails.put("formattedEndTime",formattedEndTime);
				menuDetails.put("showNoExtendMes",showNoExtendMes);
				// The reason is JavaScript-encoded first and then attribute-encoded, because it
				// ends up in an inline handler attribute.
				String onMouseOverReason = PasstrixliteUtil.encodeHTMLAttribute(PasstrixliteUtil.encodeJavaScript((String)rw.get("REASON")));
				menuDetails.put("onMouseOverReason",onMouseOverReason);
				try {
					// Time left is measured from now once the window has started, else over the
					// whole window. Example: 10:20 to 11:20 viewed at 10:50 gives 30 minutes.
					long timeDiff = currentTime.after(startTime) ? endTime.getTime() - currentTime.getTime() : endTime.getTime() - startTime.getTime();
					long totalAccessTimeMinutes = timeDiff / (60 * 1000);
					totalAccessTimeMinutes = (timeDiff > 0 && totalAccessTimeMinutes == 0) ? 1 : totalAccessTimeMinutes;
					String totalAccessedTime = convertMinutes(totalAccessTimeMinutes);
					menuDetails.put("totalAccessedTime",totalAccessedTime);
					// The extension was refused, so the remaining time runs from now to the
					// unchanged original end.
					if (showNoExtendMes) {
						timeDiff = endTime.getTime() - currentTime.getTime();
						totalAccessTimeMinutes = timeDiff / (60 * 1000);
						totalAccessTimeMinutes = (timeDiff > 0 && totalAccessTimeMinutes == 0) ? 1 : totalAccessTimeMinutes;
						String remainingAccessTime = convertMinutes(totalAccessTimeMinutes);
						menuDetails.put("remainingAccessTime",remainingAccessTime);
					}
				} catch (Exception exception) {
					log.log(Level.SEVERE, "Exception while calculating time diff", exception);
				}
			   }
		   	   menuDetails.put("userName", PasstrixliteUtil.encodeHTML(userName));
			   menuDetails.put("resourceName", PasstrixliteUtil.encodeHTML(resourceName));
			   menuDetails.put("userAccName", PasstrixliteUtil.encodeHTML(userAccName));
			   menuDetails.put("accessControlId", accessControlId);
			// Elevation groups are stored as comma-separated strings and sent to the UI as arrays;
			// a null or empty value leaves the flag unset.
			if (FeatureEditionMapper.isPAM() && Roles.FeatureRole.get("AccessControl_LSP").isEditionSupported()) {
				String admpSelGroups = PAMConnector.pamAccess.getADMPSelectedGroups(accessControlId);
				if (admpSelGroups != null && !"".equals(admpSelGroups)) {
					menuDetails.put("isADMPElevate", true);
					menuDetails.put("admpGroups", admpSelGroups.split(","));
				}
				String elevatedSelectedGroups = PAMConnector.pamAccess.getLocalSelectedGroups(accessControlId);
				if (elevatedSelectedGroups != null && !"".equals(elevatedSelectedGroups)) {
					menuDetails.put("isLocalGroupElevate", true);
					menuDetails.put("elevatedLocalGroups", elevatedSelectedGroups.split(","));
				}
			}
		       // Request states 2 and 3 get no approve or reject actions, so item1 and item2 stay
		       // empty; status comes from the last request row read, and a null status makes this
		       // comparison throw, which ends in success false.
		       if(status != 3 && status != 2 )
		            {
		    	    	// Under dual approval, an admin whose ID (uId) is already on the approved
		    	    	// list gets an approve label with no methodName, so only reject is
		    	    	// actionable; otherwise approve calls passwordAdminApprove instead of
		    	    	// passwordApprove.
		    	    	if(AccessControlUtils.isDualApproved(accessControlId))
		                {
		    	    		Long requestId = AccessControlUtils.getPasswdReqID(passwdId,userId);
		    	        	ArrayList approvedlist = AccessControlUtils.getApprovedAdminIdList(requestId);
		    	        	// userID is the viewing admin (uId), not the requester.
		    	        	if(!approvedlist.contains(userID))
		    	        	{
		    	            	item1.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.PasswordRequest.Approve"));
		    	            	item1.put("methodName","passwordAdminApprove("+passwdId+","+userId+")");
		    	            	item2.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.PasswordRequest.Reject"));
		    	            	item2.put("methodName","adminPasswordReject("+passwdId+","+userId+")");
	    	            	 if(isSlave || isMSSQLSlave)
			     	          {
			     		      item1.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.PasswordRequest.Approve"));
			     		      item2.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.PasswordRequest.Reject"));
			     		   }
		    	           }else{
		    	            	item1.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.PasswordRequest.Approve"));
		    	            	item2.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.PasswordRequest.Reject"));
		    	            	item2.put("methodName","adminPasswordReject("+passwdId+","+userId+")");
			    	            if(isSlave || isMSSQLSlave)
			     	            {
			     		        item1.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.PasswordRequest.Approve"));
			     		        item2.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.PasswordRequest.Reject"));
			     		    	}		    	        		
	    	        		}
		                }
		            else
		            {
		               	item1.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.PasswordRequest.Approve"));
		            	item1.put("methodName","passwordApprove("+passwdId+","+userId+")");
		            	item2.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.PasswordRequest.Reject"));
		            	item2.put("methodName","adminPasswordReject("+passwdId+","+userId+")");
		            	if(isSlave || isMSSQLSlave)
		     	         {
		     		      item1.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.PasswordRequest.Approve"));
		     		      item2.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.PasswordRequest.Reject"));
		     		    }
		                     }
		             }
			String resSyncType = PersistenceHandler.getSyncType(resId.longValue());
			// Circuit details come from the request's approval mapping and, when there is none,
			// from the access control's own settings.
			if (IntegrationDataHandler.isJITViaPTAEnabled() && "Windows".equalsIgnoreCase(resSyncType)) {
				JSONObject object4 = PAMConnector.pamAccess.getCircuitDetailsForApprovalMapping(passwdId, userId);
				object4 = object4 == null ? PAMConnector.pamAccess.getCircuitDetailsForAccessControl(Long.valueOf(accessControlId), true)
						: object4;
				menuDetails.put("isCircuitCheckInFlow", true);
				JSONObject accessibleCircuits = PAMConnector.pamAccess.getAccessibleCircuits(uId);
				menuDetails.put("isCircuitAccessible", accessibleCircuits != null ? true : false);
				// Editing is offered when the viewer can reach any circuit or a mapping already
				// exists.
				menuDetails.put("isCircuitEditApplicable", (accessibleCircuits != null || object4 != null) ? true : false);
				menuDetails.put("CircuitMappingDetails", object4);
			}
			   menuDetails.put("item1", item1);
	           menuDetails.put("item2", item2);
			   JSONObject accessControlBookedSlotUIDetails = getRequestNowAndLaterCaseUIData(passwdId);
			   menuDetails.put("accessControlBookedSlotUIDetails", accessControlBookedSlotUIDetails);
    }
    catch(Exception exception)
    {
        success = false;
        log.log( Level.SEVERE, exception.getMessage(), exception);
    }
    menuDetails.put("success", success);
    return menuDetails;
 }


	/**
	 * Returns start and end as "dd/MM/yyyy HH:mm:ss" strings, or two empty strings when both are
	 * null. Each row inserts at the front, so the last row read ends up at index 0 and 1. No rows
	 * gives an empty list.
	 */
	public static ArrayList<String> getAccessTime(long passwdId,long userId) throws Exception
	{
		Column col1 = new Column("Ptrx_RequestRelease","PASSWDID");
		Column col2 = new Column("Ptrx_RequestRelease","USER_ID");
		Criteria crit1 = new Criteria(col1,passwdId,0);
		Criteria crit2 = new Criteria(col2,userId,0);
		crit1 = crit1.and(crit2);
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_RequestRelease", crit1);
		Iterator it = dataObj.getRows("Ptrx_RequestRelease");
		ArrayList<String> timeArr = new ArrayList<String>();
		while(it.hasNext())
		{
			Row rw = (Row)it.next();
			Timestamp st = (Timestamp)rw.get("STARTTIME");
			Timestamp en = (Timestamp)rw.get("ENDTIME");
			if(st == null && en == null)
			{
				timeArr.add(0,"");
				timeArr.add(1,"");
			}
			else
			{
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
				String srtTime = simpleDateFormat.format(st);
				String enTime = simpleDateFormat.format(en);
				timeArr.add(0,srtTime);
				timeArr.add(1,enTime);

			}
		}
		return timeArr;
	}

	public static Long getPasswordRequestRemTime(Long passwdId,Long userId) throws Exception
	{
		Column col1 = new Column("Ptrx_RequestRelease","PASSWDID");
		Column col2 = new Column("Ptrx_RequestRelease","USER_ID");
		Criteria crit1 = new Criteria(col1,passwdId,0);
		Criteria crit2 = new Criteria(col2,userId,0);
		crit1 = crit1.and(crit2);
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_RequestRelease", crit1);
		Iterator it = dataObj.getRows("Ptrx_RequestRelease");
		String srtTime = null;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		while(it.hasNext())
		{
			Row rw = (Row)it.next();
			Timestamp st = (Timestamp)rw.get("STARTTIME");
			if(st != null)
			{
				srtTime = simpleDateFormat.format(st);
			}
		}
		Date startTime = simpleDateFormat.parse(srtTime);
		long startDiff = startTime.getTime()- new Date().getTime();
		long startDiffMinutes = startDiff / (60 * 1000);
		return startDiffMinutes+1;
	}

	/**
	 * Returns minutes until the request's end time, plus any grace period. With several rows, the
	 * last one read decides.
	 */
	public static long getPasswordRequestGraceTime(long passwdId,long userId,long resourceId) throws Exception {
		long accountId = ResourceUtils.getAccountId(passwdId);
		long accessControlId = getAccessControlId(accountId);
		Column col1 = new Column("Ptrx_RequestRelease","PASSWDID");
		Column col2 = new Column("Ptrx_RequestRelease","USER_ID");
		Criteria crit1 = new Criteria(col1,passwdId,0);
		Criteria crit2 = new Criteria(col2,userId,0);
		crit1 = crit1.and(crit2);
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_RequestRelease", crit1);
		Iterator it = dataObj.getRows("Ptrx_RequestRelease");
		String eTime = null;
		long endDiffMinutes = 0;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		while(it.hasNext())
		{
			Row rw = (Row)it.next();
			Timestamp en = (Timestamp)rw.get("ENDTIME");
			if(en != null)
			{
				eTime = simpleDateFormat.format(en);
				Date endTime = simpleDateFormat.parse(eTime);
				Calendar cal = Calendar.getInstance();
				cal.setTime(endTime);
				// Grace minutes are added only when both the access control's own setting and the
				// global setting are on.
				if (isGraceTimeChecked(accessControlId) && PMPUtils.isGraceTimeEnabledGlobally()) {
					cal.add(Calendar.MINUTE, getGraceTime(accessControlId));
				}
				eTime = simpleDateFormat.format(cal.getTime());
				endTime = simpleDateFormat.parse(eTime);
				long endDiff = endTime.getTime()- new Date().getTime();
				// Integer division truncates toward zero and the +1 lifts the result, so 90 s left
				// gives 1+1 = 2 minutes, and 30 s already past gives 0+1 = 1.
				endDiffMinutes = endDiff / (60 * 1000);
				endDiffMinutes = endDiffMinutes+1;
			}
			else
			{
				// A row without an end time returns the configured GRACE_TIME itself rather than a
				// difference. It falls back to 10 when no access control row exists.
				DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID",Long.valueOf(accessControlId));
				int gracetime = 10;
				if(obj.containsTable("Ptrx_AccessControl"))
				{
					rw = obj.getRow("Ptrx_AccessControl");
					gracetime = Integer.valueOf(rw.get("GRACE_TIME").toString());
				}
				endDiffMinutes = gracetime;
			}
		}

		return endDiffMinutes;
	}

	/**
	 * Like the grace time but with no grace added. A row without an end time returns the reminder
	 * minutes instead.
	 */
	public static long getAdminReminderTime(long passwdId,long userId,long resourceId) throws Exception {
		long accountId = ResourceUtils.getAccountId(passwdId);
		long accessControlId = getAccessControlId(accountId);
		Column col1 = new Column("Ptrx_RequestRelease","PASSWDID");
		Column col2 = new Column("Ptrx_RequestRelease","USER_ID");
		Criteria crit1 = new Criteria(col1,passwdId,0);
		Criteria crit2 = new Criteria(col2,userId,0);
		crit1 = crit1.and(crit2);
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_RequestRelease", crit1);
		Iterator it = dataObj.getRows("Ptrx_RequestRelease");
		String eTime = null;
		long endDiffMinutes = 0;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		while(it.hasNext())
		{
			Row rw = (Row)it.next();
			Timestamp en = (Timestamp)rw.get("ENDTIME");
			if(en != null)
			{
				eTime = simpleDateFormat.format(en);
				Date endTime = simpleDateFormat.parse(eTime);
				long endDiff = endTime.getTime()- new Date().getTime();
				endDiffMinutes = endDiff / (60 * 1000);
				endDiffMinutes = endDiffMinutes+1;
			}
			else
			{
				endDiffMinutes = getReminderMins(accessControlId);
			}
		}

		return endDiffMinutes;
	}


	/**
	 * Writes the same parsed start and end to every row for this password and user. The single
	 * update at the end persists all of them.
	 */
	public static void updatePasswordrequest(Long passwdId,Long userId,String reason,String startTime, String endTime) throws Exception
	{
		Long accessControlId = getAccessControlId(ResourceUtils.getAccountId(passwdId));
		Date startTimeDate = parseDate(accessControlId, startTime, false);
		Date endTimeDate = parseDate(accessControlId, endTime, true);
		Column col1 = new Column("Ptrx_RequestRelease","PASSWDID");
		Column col2 = new Column("Ptrx_RequestRelease","USER_ID");
		Criteria crit1 = new Criteria(col1,passwdId,0);
		Criteria crit2 = new Criteria(col2,userId,0);
		crit1 = crit1.and(crit2);
		DataObject obj = PersistenceHandler.getObjects("Ptrx_RequestRelease", crit1);
		Iterator it = obj.getRows("Ptrx_RequestRelease");
		while (it.hasNext()) {
			Row rw = (Row) it.next();
			rw.set("STARTTIME", new Timestamp(startTimeDate.getTime()));
			rw.set("ENDTIME", new Timestamp(endTimeDate.getTime()));
			obj.updateRow(rw);
		}
		PersistenceHandler.update(obj);
	}

	 /**
	  * Returns "" when no account matches. With several matches, the last login name read wins.
	  */
	 public static String getUserAccountName(Long resId,Long passId) throws Exception
     {
             Column col1 = new Column("Ptrx_Account","PASSWDID");
             Column col2 = new Column("Ptrx_Account","RESOURCEID");
             Criteria crit1 = new Criteria(col1,passId,0);
             Criteria crit2 = new Criteria(col2,resId,0);
             crit1 = crit1.and(crit2);
             DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Account", crit1);
             Iterator it = dataObj.getRows("Ptrx_Account");
             String name = "";
             while(it.hasNext())
             {
                     Row rw = (Row)it.next();
                     name = (String)rw.get("LOGINNAME");
             }
             return name;
     }


	public static boolean isAccessControlAdminGroup(long grpId) throws Exception {
		Column col = new Column("Ptrx_AccessControlAdminGroup","USERGROUPID");
		Criteria crit = new Criteria(col,grpId,0);
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccessControlAdminGroup", crit);
		Iterator it = dataObj.getRows("Ptrx_AccessControlAdminGroup");
		// Any row for the group is enough to count it as an admin group.
		if(it.hasNext())
		{
			return true;
		}

		return false;
	}

	/**
	 * Splits minutes into days, hours and minutes, leaving out zero parts. 1500 gives "1 day 1
	 * hour " with a trailing space; 0 or a negative value gives "".
	 */
	public static String convertMinutes(long minutes) throws Exception{
		// Values beyond the int range are cut by this cast.
		int mins = (int)minutes;
		int _days    = mins /60/ 24;
		int _hours   = (mins - _days * 60 * 24) / 60;
		int _mins = mins - _days * 60 * 24 - _hours * 60;
		String total = "";
		if(_days > 0) {
			if(_days == 1){
				total = _days + " day ";
			} else {
				total = _days + " days ";
			}
		}
		if(_hours >0) {
			if(_hours == 1){
				total = total + _hours + " hour ";
			} else {
				total = total + _hours + " hours ";
			}
		}
		if(_mins > 0 ) {
			if(_mins == 1) {
				total = total + _mins + " minute";
			} else {
				total = total + _mins + " minutes";
			}
		}

		return total;
	}


	public static int getAdminCountInGroup(Long adminGroupId) throws Exception {
		Column col = new Column("Ptrx_UserGroupMembers","USERGROUPID");
		Criteria crit = new Criteria(col,adminGroupId,0);
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_UserGroupMembers", crit);
		Iterator it = dataObj.getRows("Ptrx_UserGroupMembers");
		int count = 0;
		while(it.hasNext()){
			Row rw = (Row)it.next();
			Long userId = (Long) rw.get("USERID");
			String role = PMPUserUtil.getUserRole(userId);
			// A user with no role is skipped; only roles that include the authorize feature role
			// are counted.
			if ((role != null) && PMPRoleUtil.doesRoleContainFeatureRole(role, Roles.FeatureRole.get("AccessControl_Authorize").roleName)) {
				count++;
			}
		}
		return count;

	}

	public static int getTotalAdminCount(Long accessControlId) throws Exception {
		getAccessControlAdminGroups(accessControlId,true);
		ArrayList accCtrlGrpAdmins = getAccessControlGroupAdminIds(accessControlId,true);
		ArrayList admins = getAccessControlAdminsIds(accessControlId);

		// Direct admins already found through groups are removed before merging, so a user who is
		// both is counted once.
		admins.removeAll(accCtrlGrpAdmins);
		accCtrlGrpAdmins.addAll(admins);
		return accCtrlGrpAdmins.size();

	}

	public static ArrayList getAccessControlGroupAdminIds(long accessControlId,boolean isUserIdBasedHandle) throws Exception {
		ArrayList groups = getAccessControlAdminGroups(accessControlId,true);
		ArrayList al = new ArrayList();
		for(int i=0;i<groups.size();i++) {
			ArrayList admins = getAdminsInGroup((Long)groups.get(i));
			for(int j=0;j<admins.size();j++) {
				al.add(admins.get(j));
			}
		}
		return al;
	}

	public static ArrayList getAllusersInGroup(Long groupId) throws Exception {
		ArrayList users = new ArrayList();
		Column col = new Column("Ptrx_UserGroupMembers","USERGROUPID");
		Criteria crit = new Criteria(col,groupId,0);
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_UserGroupMembers", crit);
		Iterator it = dataObj.getRows("Ptrx_UserGroupMembers");
		while(it.hasNext()) {
			Row rw = (Row)it.next();
			long userId = (Long)rw.get("USERID");
			users.add(Long.valueOf(userId));
		}
		return users;
	}

	public static ArrayList getAccessControlExcludedGroups(long accessControlId,boolean isUserIdBaseHandled) throws Exception {
		Column col = new Column("Ptrx_AccessControlGroups","ACCESSCONTROL_ID");
		Criteria crit = new Criteria(col,accessControlId,0);
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccessControlGroups", crit);
		Iterator it = dataObj.getRows("Ptrx_AccessControlGroups");
		ArrayList al = new ArrayList();
		while(it.hasNext()) {
			Row rw = (Row)it.next();
			long groupId = (Long)rw.get("USERGROUPID");
			// The name is looked up even when only ids are returned.
			String grpName = getUserGroupName(Long.valueOf(groupId));
			if(isUserIdBaseHandled)
			{
				al.add(Long.valueOf(groupId));
			}
      else
      {
        al.add(grpName);
      }
		}
		// The list holds either all ids or all names, depending on the flag, so sorting never
		// compares mixed types.
		Collections.sort(al);
		return al;
	}

	/**
	 * True when the user is an admin, directly or through an admin group, of an active access
	 * control in the organisation's id range whose total admin count is at most 1. Any exception
	 * is logged at FINEST and yields false.
	 */
	public static boolean isClientOrgRequestApprover(Long userId, Long orgId) {
		boolean isRequiredForApproval = false;
		try {
			HashMap<Long, Long[]> orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
			Long[] idRange = orgIdRangeMap.get(orgId);

			SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_AccessControl"));

			Column column = new Column("Ptrx_AccessControl","*");
			queryImpl.addSelectColumn(column);

			column = new Column("Ptrx_AccessControlAdmin","*");
			queryImpl.addSelectColumn(column);
			Join join = new Join("Ptrx_AccessControl", "Ptrx_AccessControlAdmin", new String[]{"ACCESSCONTROL_ID"}, new String[]{"ACCESSCONTROL_ID"}, 2);
			queryImpl.addJoin(join);

			Criteria criteria = new Criteria(new Column("Ptrx_AccessControl","STATUS"), true, 0);
			criteria = criteria.and(new Criteria(new Column("Ptrx_AccessControlAdmin","USER_ID"), userId, 0));
			criteria = criteria.and(new Criteria(new Column("Ptrx_AccessControl","ACCESSCONTROL_ID"), idRange, 14));
			queryImpl.setCriteria(criteria);
			DataObject obj = PersistenceHandler.getObjectsSkipMSPCriteria(queryImpl);
			if(obj.containsTable("Ptrx_AccessControl")){
				Iterator it = obj.getRows("Ptrx_AccessControlAdmin");
				while(it.hasNext()){
					Row rw = (Row)it.next();
					String accessControlId = rw.get("ACCESSCONTROL_ID").toString();
					if(getTotalAdminCount(Long.valueOf(accessControlId)) <= 1) {
						isRequiredForApproval = true;
					}
				}
			}

			// The group-membership query runs only when direct admin rights did not already decide
			// the answer.
			if(!isRequiredForApproval) {
				queryImpl = new SelectQueryImpl(new Table("Ptrx_AccessControl"));
				column = new Column("Ptrx_AccessControl","*");
				queryImpl.addSelectColumn(column);
				column = new Column("Ptrx_AccessControlAdminGroup","*");
				queryImpl.addSelectColumn(column);
				column = new Column("Ptrx_UserGroupMembers","*");
				queryImpl.addSelectColumn(column);

				join = new Join("Ptrx_AccessControl", "Ptrx_AccessControlAdminGroup", new String[]{"ACCESSCONTROL_ID"}, new String[]{"ACCESSCONTROL_ID"}, 2);
				queryImpl.addJoin(join);
				join = new Join("Ptrx_AccessControlAdminGroup", "Ptrx_UserGroupMembers", new String[]{"USERGROUPID"}, new String[]{"USERGROUPID"}, 2);
				queryImpl.addJoin(join);

				criteria = new Criteria(new Column("Ptrx_AccessControl","STATUS"), true, 0);
				criteria = criteria.and(new Criteria(new Column("Ptrx_UserGroupMembers","USERID"), userId, 0));
				criteria = criteria.and(new Criteria(new Column("Ptrx_AccessControl","ACCESSCONTROL_ID"), idRange, 14));

				queryImpl.setCriteria(criteria);
				obj = PersistenceHandler.getObjectsSkipMSPCriteria(queryImpl);

				if (obj.containsTable("Ptrx_AccessControl")) {
					Iterator it = obj.getRows("Ptrx_AccessControl");
					while (it.hasNext()) {
						Row rw = (Row) it.next();
						String accessControlId = rw.get("ACCESSCONTROL_ID").toString();
						if(getTotalAdminCount(Long.valueOf(accessControlId)) <= 1) {
							isRequiredForApproval = true;
						}
					}
				}
			}
		}
		catch(Exception e){
			log.log(Level.FINEST, e.getMessage(), e);
			}
		return isRequiredForApproval;
	}

    public static void delegateLSPActiveSession()
    {
        // The session delete job is posted only when the edition supports the LSP feature role.
        if (Roles.FeatureRole.get("AccessControl_LSP").isEditionSupported())
        {
            LSPSessionDeleteJob LSPSessionDeleteJob1 = new LSPSessionDeleteJob();
            PasstrixAPIFactory.getThreadsApi().postNewJob(LSPSessionDeleteJob1, 1L);
        }
    }

	/**
	 * Rebuilds scheduled tasks for every request row at startup. Comparisons use whole seconds, so
	 * an end time equal to the current second matches neither branch.
	 */
	public static void checkOutPasswordAtServerStart() {
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_RequestRelease", null);
			Iterator it = dataObj.getRows("Ptrx_RequestRelease");
			while (it.hasNext()) {
				// Each row has its own try, so one failing request is logged and the rest are
				// still scheduled.
				try {
					Row row = (Row) it.next();
					Timestamp startTime = (Timestamp) row.get("STARTTIME");
					Timestamp endTime = (Timestamp) row.get("ENDTIME");
					Long requestId = (Long) row.get("REQUESTID");
					Long status = (Long) row.get("STATUS");
					Long userId = (Long) row.get("USER_ID");
					Long passwdId = (Long) row.get("PASSWDID");
					Long resourceId = ResourceUtils.getResourceId(passwdId);

					if (startTime != null && endTime != null) {
						Date startDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(simpleDateFormat.format(startTime));
						Date endDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(simpleDateFormat.format(endTime));
						Date curdate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(simpleDateFormat.format(new Date()));
						// Both times are already past, so the password is checked out at once and,
						// where the edition supports it, the account's session and local group
						// membership are cleaned up.
						if (curdate.after(startDate) && curdate.after(endDate)) {
							Long accountId = ResourceUtils.getAccountId(passwdId);
							PasswordCheckout.addPasswordCheckoutTask(passwdId, userId, curdate);
							if (Roles.FeatureRole.get("AccessControl_LSP").isEditionSupported()) {
								PAMConnector.pamAccess.updateActiveLSPSession(accountId);
								PMPJSON jobProperties = new PMPJSON();

								jobProperties.put("RESOURCE_ID", resourceId);
								jobProperties.put("ACCOUNT_ID", accountId);
								jobProperties.put("CLIENT_TYPE", 1);
								LocalGrpRemoveJob removeLocalGrAction = new LocalGrpRemoveJob(jobProperties);
								PasstrixAPIFactory.getThreadsApi().postNewJob(removeLocalGrAction, 1L);
							}
						} else if (endDate.after(curdate)) {
							if (status != null && status > 1L) {
								PasswordCheckout.addPasswordCheckoutTask(passwdId, userId, endDate);
								PasswordAccessReminder.addStartTimeReminderTask(passwdId,userId,resourceId,startDate);
							} else {
								VoidPasswordRequest.addPasswordVoidTask(passwdId, userId, endDate);
								Long accessControlId = getAccessControlId(ResourceUtils.getAccountId(passwdId));
								List<String> adminsList = getAccessControlAdmins(accessControlId, true);
								List<String> grpAdmins = getAccessControlAdminGroupUsers(accessControlId, true);
								// Group users already listed as direct admins are dropped first,
								// so each admin appears once in the reminder.
								grpAdmins.removeAll(adminsList);
								adminsList.addAll(grpAdmins);
								String[] admins = adminsList.toArray(new String[0]);
								if (AccessControlUtils.isRemindChecked(accessControlId)) {
									int adminReminderMins = AccessControlUtils.getReminderMins(accessControlId);
									Date adminRemDate = new Date(startDate.getTime());
									// Negative minutes roll back across hours and days. A start of
									// 10:05 with 15 reminder minutes gives 09:50.
									adminRemDate.setMinutes(adminRemDate.getMinutes() - adminReminderMins);
									PasswordAccessAdminReminder.addAdminReminderTask(passwdId, userId, resourceId, admins, 1, adminRemDate);
								}
							}
						}
					}

				} catch (Exception exception) {
					log.log(Level.SEVERE,"Exception while handling password request at sever restart",exception);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}



	/**
	 * A null array does nothing. The criterion matches on group id alone, so the group is removed
	 * from every access control. A non-numeric id throws and leaves later ids undeleted, while
	 * earlier deletes stay done.
	 */
	public static void deleteExcludedGroup(String[] groupIds) throws Exception {
		if(groupIds != null) {
			for (String groupID : groupIds) {
				long groupId = Long.parseLong(groupID);
				Criteria cr = new Criteria(new Column("Ptrx_AccessControlGroups", "USERGROUPID"), groupId, 0);
				PersistenceHandler.delete(cr);
			}
		}
	}

    /**
     * Removes the user's rows across every access control, but only rows whose IS_USERGROUP
     * matches isFromGroup. Rows added the other way stay.
     */
    public static void deleteExcludedUser(long userId, boolean isFromGroup) throws Exception
    {
        Criteria cr=new Criteria(new Column("Ptrx_AccessControlUsers","USER_ID"),userId,0);
        Criteria cr1=new Criteria(new Column("Ptrx_AccessControlUsers","IS_USERGROUP"),isFromGroup,0);
        cr=cr.and(cr1);
        PersistenceHandler.delete(cr);
    }

    /**
     * Adds one Ptrx_AccessControlUsers row for the user under each access control linked to
     * userGroupId. With no linked access controls, an empty DataObject is passed to update.
     */
    public static void addExcludedUser(long userGroupId,long userId,boolean isFromGroup) throws Exception
    {
        ArrayList accessControlIdList=new ArrayList();
        Criteria cr=new Criteria(new Column("Ptrx_AccessControlGroups","USERGROUPID"),userGroupId,0);
        DataObject dataObj=PersistenceHandler.getObjects("Ptrx_AccessControlGroups", cr);
        Iterator accessControlUserGroupIterator=dataObj.getRows("Ptrx_AccessControlGroups");
        while(accessControlUserGroupIterator.hasNext())
        {
            Row accessControlUserGroupRow=(Row)accessControlUserGroupIterator.next();
            long accessControlId=(Long)accessControlUserGroupRow.get("ACCESSCONTROL_ID");
            accessControlIdList.add(accessControlId);
        }
        if(accessControlIdList!=null) {
        	DataObject dObj=PersistenceHandler.getNewDO();
	        for(int i=0;i<accessControlIdList.size();i++)
	        {
	            Row excludeUserRow=new Row("Ptrx_AccessControlUsers");
	            excludeUserRow.set("ACCESSCONTROL_ID", accessControlIdList.get(i));
	            excludeUserRow.set("USER_ID",userId);
	            excludeUserRow.set("IS_USERGROUP", isFromGroup);
	            dObj.addRow(excludeUserRow);
	        }
	        PersistenceHandler.update(dObj);
        }
    }

    /**
     * True when the user administers an access control mapped to accId, either directly or through
     * an admin user group.
     */
    public static boolean isAccessControlAuthorizeAdmin(Long accId, Long userId) throws Exception
    {
        boolean isAccessControlAuthorizeAdmin = false;
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_AccessControl"));
        Column column = new Column("Ptrx_AccessControl","ACCESSCONTROL_ID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_AccessControlAdmin","USER_ID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_AccessControlAdmin","ACCESSCONTROL_ID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_AccessControlMapping","ACCOUNTID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_AccessControlMapping","ACCESSCONTROL_ID");
        queryImpl.addSelectColumn(column);
        Join join = new Join("Ptrx_AccessControl","Ptrx_AccessControlMapping",new String[]{"ACCESSCONTROL_ID"},new String[]{"ACCESSCONTROL_ID"},2);
        queryImpl.addJoin(join);
        join = new Join("Ptrx_AccessControl","Ptrx_AccessControlAdmin",new String[]{"ACCESSCONTROL_ID"},new String[]{"ACCESSCONTROL_ID"},2);
        queryImpl.addJoin(join);
        Criteria criteria = new Criteria(new Column("Ptrx_AccessControlMapping","ACCOUNTID"),accId,0);
        criteria = criteria.and(new Criteria(new Column("Ptrx_AccessControlAdmin","USER_ID"),userId,0));
        queryImpl.setCriteria(criteria);
        DataObject obj = PersistenceHandler.persistence.get(queryImpl);
        // The admin table is in the result only when an admin row matched the join and criteria.
        // Its presence means the user is a direct admin of an access control mapped to this
        // account.
        if (obj.containsTable("Ptrx_AccessControlAdmin"))
        {
            isAccessControlAuthorizeAdmin = true;
        }
        else
        {
            // not a direct admin; check admin user groups the user belongs to
            queryImpl = new SelectQueryImpl(new Table("Ptrx_AccessControl"));
            column = new Column("Ptrx_AccessControl","ACCESSCONTROL_ID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_AccessControlAdminGroup","USERGROUPID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_AccessControlAdminGroup","ACCESSCONTROL_ID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_UserGroupMembers","*");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_AccessControlMapping","ACCOUNTID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_AccessControlMapping","ACCESSCONTROL_ID");
            queryImpl.addSelectColumn(column);
            join = new Join("Ptrx_AccessControl","Ptrx_AccessControlMapping",new String[]{"ACCESSCONTROL_ID"},new String[]{"ACCESSCONTROL_ID"},2);
            queryImpl.addJoin(join);
            join = new Join("Ptrx_AccessControl","Ptrx_AccessControlAdminGroup",new String[]{"ACCESSCONTROL_ID"},new String[]{"ACCESSCONTROL_ID"},2);
            queryImpl.addJoin(join);
            join = new Join("Ptrx_AccessControlAdminGroup","Ptrx_UserGroupMembers",new String[]{"USERGROUPID"},new String[]{"USERGROUPID"},2);
            queryImpl.addJoin(join);
            criteria = new Criteria(new Column("Ptrx_AccessControlMapping","ACCOUNTID"),accId,0);
            criteria = criteria.and(new Criteria(new Column("Ptrx_UserGroupMembers","USERID"),userId,0));
            queryImpl.setCriteria(criteria);
            obj = PersistenceHandler.persistence.get(queryImpl);
            if (obj.containsTable("Ptrx_UserGroupMembers"))
            {
                String userRole = PMPUserUtil.getUserRole(userId);
                // Group admins also need a role containing the AccessControl_Authorize feature
                // role, but direct admins above do not. A user with no role is never an admin
                // through a group.
                if (userRole != null && PMPRoleUtil.doesRoleContainFeatureRole(userRole, Roles.FeatureRole.get("AccessControl_Authorize").roleName))
                {
                    isAccessControlAuthorizeAdmin = true;
                }
            }
        }
        return isAccessControlAuthorizeAdmin;
    }

    /**
     * Keys run 1, 2, 3... over qualifying requests only, in the order of the STATUS sort, and each
     * value holds a single window. Requests with STATUS 1 or less, STATUS 5, or a missing start or
     * end time are left out.
     */
    public static HashMap<Integer, JSONArray> getPasswordInuseTimeList(long passwdId) throws Exception
    {
        HashMap<Integer, JSONArray> paswdInusetimes = new HashMap<Integer, JSONArray>();
        // Unboxing the account id throws if the password has no account.
        long accesscontrolId = getAccessControlId(ResourceUtils.getAccountId(passwdId).longValue());
        // Grace time applies only when it is enabled both for this access control and globally.
        // Otherwise the windows are widened by 0 minutes.
        boolean isGraceTime = isGraceTimeChecked(accesscontrolId) && PMPUtils.isGraceTimeEnabledGlobally();
        int graceMins = 0;
        if (isGraceTime)
        {
            graceMins = getGraceTime(accesscontrolId);
        }
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_RequestRelease"));
        Column column = new Column("Ptrx_RequestRelease","*");
        queryImpl.addSelectColumn(column);
        SortColumn sortcol = new SortColumn("Ptrx_RequestRelease","STATUS",false);
        queryImpl.addSortColumn(sortcol);
        Criteria criteria = new Criteria(new Column("Ptrx_RequestRelease","PASSWDID"),passwdId,0);
        queryImpl.setCriteria(criteria);
        DataObject dataObj = PersistenceHandler.persistence.get(queryImpl);
        if (dataObj.containsTable("Ptrx_RequestRelease"))
        {
            Iterator<Row> requestIterator = dataObj.getRows("Ptrx_RequestRelease");
            int requestPswdCount = 1;
            while (requestIterator.hasNext())
            {
                Row requestRow = requestIterator.next();
                long status = (Long) requestRow.get("STATUS");
                if (status > 1L && status != 5L)
                {
                    JSONArray paswdInusetimesArray = new JSONArray();
                    JSONObject paswdInusetime = new JSONObject();
                    Calendar curTime = Calendar.getInstance();
                    Timestamp startTime = (Timestamp) requestRow.get("STARTTIME");
                    Timestamp endTime = (Timestamp) requestRow.get("ENDTIME");
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                    if (startTime != null && endTime != null)
                    {
                        // widen the in-use window by the grace time on both sides, at minute precision
                        Date startDate = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(simpleDateFormat.format(startTime));
                        // Formatting through "dd/MM/yyyy HH:mm" drops the seconds. With 5 grace
                        // minutes, a start of 10:15:42 becomes 10:10 and an end of 11:00:30
                        // becomes 11:05.
                        curTime.setTime(startTime);
                        curTime.add(Calendar.MINUTE, -graceMins);
                        startDate = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(simpleDateFormat.format(curTime.getTime()));
                        Date endDate = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(simpleDateFormat.format(endTime));
                        curTime.setTime(endDate);
                        curTime.add(Calendar.MINUTE, graceMins);
                        endDate = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(simpleDateFormat.format(curTime.getTime()));
                        paswdInusetime.put("STARTTIME", startDate);
                        paswdInusetime.put("ENDTIME", endDate);
                        paswdInusetimesArray.put(paswdInusetime);
                        paswdInusetimes.put(requestPswdCount, paswdInusetimesArray);
                        requestPswdCount++;
                    }
                }
            }
        }
        return paswdInusetimes;
    }

    /**
     * These wrappers differ only in the target state and flags. 0L stands for no admin user when
     * the check-in is not done by an admin, and only the PMP variants set ISSERVERCHECKIN.
     */
    public static void updateRequestAuditTableEndUserCheckin(DataObject request)
    {   
        updateRequestAuditTable(request,AccessControlState.REQUEST_COMPLETED,false,0L,false);
    }
    public static void updateRequestAuditTablePMPReject(DataObject request)
    {
        updateRequestAuditTable(request,AccessControlState.REQUEST_REJECTED,false,0L,true);
    }
    public static void updateRequestAuditTableAdminReject(DataObject request,Long adminUserId)
    {
        updateRequestAuditTable(request,AccessControlState.REQUEST_REJECTED,true,adminUserId,false);
    }
    public static void updateRequestAuditTableForAdminCheckin(DataObject request,Long adminUserId) {
        updateRequestAuditTable(request,AccessControlState.REQUEST_COMPLETED,true,adminUserId,false);
    }
    
    public static void updateRequestAuditTableForPMPCheckin(DataObject request) {
        updateRequestAuditTable(request,AccessControlState.REQUEST_COMPLETED,false,0L,true);
    }
    public static void updateRequestAuditTableForCancel(DataObject request) {
    	updateRequestAuditTable(request,AccessControlState.REQUEST_CANCELED,false,0L,false);
    }
    /**
     * Writes one audit row per Ptrx_RequestRelease row that has a CREATEDTIME; rows without one
     * are skipped. Each row is saved on its own, so a failure stops the loop with earlier rows
     * already written. The exception is only logged and never reaches the caller.
     */
    public static void updateRequestAuditTable(DataObject request, AccessControlState accessControlState,Boolean isAdminCheckin,Long adminUserId,boolean isServerCheckin)
    {
        try {
            int status = accessControlState.stateIndentificationNumber;
            Iterator requestIterator = request.getRows("Ptrx_RequestRelease");
            while (requestIterator.hasNext()) {
                Row requestRow = (Row) requestIterator.next();
                Timestamp createdTimestamp = (Timestamp) requestRow.get("CREATEDTIME");
                if (createdTimestamp != null) {
                    Long currentTime = System.currentTimeMillis();
                    DataObject requestAuditDO = PersistenceHandler.getNewDO();
                    Row requestAuditrow = new Row("Ptrx_RequestReleaseAudit");
                    requestAuditrow.set("REQUESTID", requestRow.get("REQUESTID"));
                    requestAuditrow.set("PASSWDID", requestRow.get("PASSWDID"));
                    requestAuditrow.set("USER_ID", requestRow.get("USER_ID"));
                    requestAuditrow.set("REASON", requestRow.get("REASON"));
                    requestAuditrow.set("STATUS", status);
                    // LASTSTATUS keeps the status the request had before this transition, while
                    // STATUS gets the new state passed in.
                    requestAuditrow.set("LASTSTATUS", requestRow.get("STATUS"));
                    requestAuditrow.set("STARTTIME", requestRow.get("STARTTIME"));
                    requestAuditrow.set("ENDTIME", requestRow.get("ENDTIME"));
                    requestAuditrow.set("CHECKOUTTIME", requestRow.get("CHECKOUT"));
                    requestAuditrow.set("REMINDERTIME", requestRow.get("REMINDERTIME"));
                    requestAuditrow.set("ADMIN_REASON", requestRow.get("ADMIN_REASON"));
                    requestAuditrow.set("COMPLETEDTIME", new Timestamp(currentTime));
                    requestAuditrow.set("TIMESTAMP", requestRow.get("TIMESTAMP"));
                    requestAuditrow.set("CREATEDTIME",requestRow.get("CREATEDTIME"));                
                    requestAuditrow.set("HELPDESKREQUESTID", requestRow.get("HELPDESKREQUESTID"));      
                    requestAuditrow.set("ISADMINCHECKIN", isAdminCheckin);
                    requestAuditrow.set("ADMINCHECKIN_USERID", adminUserId); 
                    requestAuditrow.set("ISSERVERCHECKIN", isServerCheckin); 
                    requestAuditDO.addRow(requestAuditrow);
                    PersistenceHandler.update(requestAuditDO);
                }
            }
        }catch (Exception exception) {
            log.log(Level.INFO, "Exception while auditing access control", exception);
        }
    }

    /**
     * resourceName is looked up before the try, so a failure there propagates to the caller.
     * Failures inside the try are audited as a failed change, logged, and return false.
     */
    public static boolean disableAccesscontrol(long resourceId, String userName, String ipAddress) throws Exception
    {
        String resourceName = PersistenceHandler.getResourceName(resourceId);
        boolean status = false;
        try
        {
            Long accCtrlId = getResourceAccessControlId(resourceId);
            status = disbleAccessControl(accCtrlId, resourceId, "Ptrx_ResourceAccessControl");
            if (status)
            {
                PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.accessControlDeactivated);
            }
            else
            {
                PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.accessControlChangeFailed, I18NUtil.getMsg("jsp.lsp.checkout.reason"));
            }
        }
        catch (Exception e)
        {
            PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.accessControlChangeFailed, I18NUtil.getMsg("jsp.lsp.checkout.reason"));
            log.log(Level.SEVERE, "Error occurred while disable Access Control", e);
        }
        return status;
    }

    /**
     * Every id in resIds starts out restricted. Ids are removed when the user owns the resource or
     * may reach it through access control. A null resIds throws before the try. Any later failure
     * is logged, and the list as reduced so far is returned.
     */
    public static List<Long> getRestrictedConnections(Long[] resIds, Long userId)
    {
        List<Long> restrictedIds = new ArrayList<Long>();
        restrictedIds.addAll(Arrays.asList(resIds));
        try
        {
            restrictedIds.removeAll(getOwnedResources(userId));
            // Access-control exemptions apply only when the user's passwords are not masked and
            // the auto-logon retrieval option is on. Otherwise only owned resources are lifted.
            boolean isRetrievePassword = !PMPUtils.isPasswordMasked(userId) && PMPUtils.isUserOptionEnabled(userId, "PASSRETRIVEDFORAUTOLOGON");
            if (isRetrievePassword)
            {
                SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_ResourceAccessControl"));
                query.addSelectColumn(new Column("Ptrx_ResourceAccessControl", "ACCESSCONTROL_ID"));
                query.addSelectColumn(new Column("Ptrx_ResourceAccessControl", "RESOURCEID"));
                query.addSelectColumn(new Column("Ptrx_AccessControl", "ACCESSCONTROL_ID"));
                Join join = new Join("Ptrx_ResourceAccessControl", "Ptrx_AccessControl", new String[] { "ACCESSCONTROL_ID" }, new String[] { "ACCESSCONTROL_ID" }, 2);
                query.addJoin(join);
                // Only active access controls on resources still restricted after removing owned
                // ones are fetched.
                Criteria criteria = new Criteria(new Column("Ptrx_ResourceAccessControl", "RESOURCEID"), restrictedIds.toArray(), 8);
                criteria = criteria.and(new Criteria(new Column("Ptrx_AccessControl", "STATUS"), true, 0));
                query.setCriteria(criteria);
                DataObject dataObject = PersistenceHandler.persistence.get(query);
                Iterator<Row> iterator = dataObject.getRows("Ptrx_ResourceAccessControl");
                Row row = null;
                List<Long> accessControlEnabledIds = new ArrayList<Long>();
                while (iterator.hasNext())
                {
                    row = iterator.next();
                    accessControlEnabledIds.add((Long) row.get("ACCESSCONTROL_ID"));
                }
                // If no active access control covers any of the remaining resources, the user is
                // not restricted on any of them and the list is emptied.
                if (dataObject.containsTable("Ptrx_AccessControl"))
                {
                    Column col = new Column("Ptrx_AccessControlUsers", "ACCESSCONTROL_ID");
                    Criteria crit = new Criteria(col, accessControlEnabledIds.toArray(), 8);
                    crit = crit.and(new Criteria(new Column("Ptrx_AccessControlUsers", "USER_ID"), userId, 0));
                    DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccessControlUsers", crit);
                    // Group membership is checked only when the user has no direct
                    // Ptrx_AccessControlUsers row for any of these access controls. A single
                    // direct row skips the group check for all of them.
                    if (!dataObj.containsTable("Ptrx_AccessControlUsers"))
                    {
                        SelectQuery queryImpl = new SelectQueryImpl(new Table("Ptrx_AccessControlGroups"));
                        queryImpl.addSelectColumn(new Column("Ptrx_AccessControlGroups", "ACCESSCONTROL_ID"));
                        queryImpl.addSelectColumn(new Column("Ptrx_AccessControlGroups", "USERGROUPID"));
                        queryImpl.addSelectColumn(new Column("Ptrx_UserGroupMembers", "USERID"));
                        queryImpl.addJoin(new Join("Ptrx_AccessControlGroups", "Ptrx_UserGroupMembers", new String[] { "USERGROUPID" }, new String[] { "USERGROUPID" }, 2));
                        Criteria crit1 = new Criteria(new Column("Ptrx_AccessControlGroups", "ACCESSCONTROL_ID"), accessControlEnabledIds.toArray(), 8);
                        crit1 = crit1.and(new Criteria(new Column("Ptrx_UserGroupMembers", "USERID"), userId, 0));
                        queryImpl.setCriteria(crit1);
                        DataObject ownerDO = PersistenceHandler.persistence.get(queryImpl);
                        if (ownerDO.containsTable("Ptrx_AccessControlGroups"))
                        {
                            iterator = ownerDO.getRows("Ptrx_AccessControlGroups");
                            while (iterator.hasNext())
                            {
                                row = iterator.next();
                                // These ids were limited to accessControlEnabledIds, which all
                                // come from dataObject, so this lookup finds a row. List.remove
                                // drops only the first occurrence, unlike removeAll above, so a
                                // resource id passed twice stays in the list once.
                                Row row1 = dataObject.getRow("Ptrx_ResourceAccessControl", new Criteria(new Column("Ptrx_ResourceAccessControl", "ACCESSCONTROL_ID"), (Long) row.get("ACCESSCONTROL_ID"), 0));
                                restrictedIds.remove((Long) row1.get("RESOURCEID"));
                            }
                        }
                    }
                    else
                    {
                        iterator = dataObj.getRows("Ptrx_AccessControlUsers");
                        while (iterator.hasNext())
                        {
                            row = iterator.next();
                            Row row1 = dataObject.getRow("Ptrx_ResourceAccessControl", new Criteria(new Column("Ptrx_ResourceAccessControl", "ACCESSCONTROL_ID"), (Long) row.get("ACCESSCONTROL_ID"), 0));
                            restrictedIds.remove((Long) row1.get("RESOURCEID"));
                        }
                    }
                }
                else
                {
                    restrictedIds.clear();
                }
            }
        }
        catch (Exception e)
        {
            log.log(Level.FINEST, e.getMessage(), e);
        }
        return restrictedIds;
    }

    /**
     * Any exception while checking results in false.
     */
    public static boolean isPasswordAccessible(Long passwordId, Long userId)
    {
        try
        {
            Long accountId = ResourceUtils.getAccountId(passwordId);
            Long resourceId = ResourceUtils.getResourceIdFromAccountId(accountId);
            // Resources where access control is not allowed are open to every user.
            if (!isAccessControlAllowed(resourceId))
            {
                return true;
            }
            SelectQuery select = new SelectQueryImpl(new Table("Ptrx_RequestRelease"));

            select.addSelectColumn((new Column("Ptrx_RequestRelease", "*")));
            Criteria criteria = new Criteria(new Column("Ptrx_RequestRelease", "PASSWDID"), passwordId, 0);
            select.setCriteria(criteria);

            DataObject accessControlDO = (DataObject) PersistenceHandler.persistence.get(select);
            if ((accessControlDO != null) && (accessControlDO.containsTable("Ptrx_RequestRelease")))
            {
                // A request in STATUS 3 limits the password to the user who made it. Anyone else
                // is refused, the owner included.
                Row acRow = accessControlDO.getRow("Ptrx_RequestRelease", new Criteria(Column.getColumn("Ptrx_RequestRelease", "STATUS"), Long.valueOf(3L), 0));
                if (acRow != null)
                {
                    if (acRow.get("USER_ID").equals(userId))
                    {
                        return true;
                    }
                    return false;
                }
            }
            // With no such request, only the resource owner has access. A null userId never
            // matches.
            DataObject ownerDO = PersistenceHandler.persistence.get("Ptrx_Owner", new Criteria(new Column("Ptrx_Owner", "RESOURCEID"), resourceId, 0));
            if ((ownerDO != null) && (ownerDO.containsTable("Ptrx_Owner")))
            {
                Long ownerId = (Long) ownerDO.getFirstValue("Ptrx_Owner", "USERID");
                if ((userId != null) && (userId.equals(ownerId)))
                {
                    return true;
                }
                return false;
            }
            return false;
        }
        catch (Exception e)
        {
            log.log(Level.SEVERE, e.getMessage(), e);
        }
        return false;
    }

	/**
	 * Returns SERVERID from the first Ptrx_RequestRelease row that matches both the password and
	 * the user. Returns 0 when there is no row, the column is null, or the query fails.
	 */
	private static Long getServerIdBasedOnRequestId(long passwdId, long userId) throws DataAccessException
	{
		Long serverId = 0l;
		try
        {
            Criteria serverIdCrit = (new Criteria(new Column("Ptrx_RequestRelease", "PASSWDID"), passwdId, 0)).and(new Criteria(new Column("Ptrx_RequestRelease", "USER_ID"), userId, 0));
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("Ptrx_RequestRelease"));
            selectQuery.addSelectColumn(new Column("Ptrx_RequestRelease","REQUESTID"));
            selectQuery.addSelectColumn(new Column("Ptrx_RequestRelease","SERVERID"));
            selectQuery.setCriteria(serverIdCrit);

            DataObject dataObject = PersistenceHandler.persistence.get(selectQuery);
            if (dataObject != null && dataObject.containsTable("Ptrx_RequestRelease"))
            {
                Row serverIdRow = dataObject.getRow("Ptrx_RequestRelease");
                serverId = (Long) serverIdRow.get("SERVERID");

                if (serverId == null)
                {
                    serverId = 0l;
                }
            }
        }
		catch (Exception ex)
        {
        	log.log(Level.SEVERE,"Error occurred while getting a serverid for admin checkout so returning 0L", ex);
        }
		return serverId;
	}
    
    /**
     * Builds the display JSON for one audited request. If there is no audit row for the id, the
     * JSON comes back empty.
     */
    public static JSONObject getCompletedAccessRequestDetails(Long requestId) throws Exception
    {
    	
        JSONObject accessRequestDetailJson = new JSONObject();
        
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");
        
        DataObject requestObj = PersistenceHandler.getObjects("Ptrx_RequestReleaseAudit", "REQUESTID", requestId);
        SimpleDateFormat dateFormatUI = new SimpleDateFormat("MMM dd, yyyy");
        SimpleDateFormat timeFormatUI = new SimpleDateFormat("hh:mm a");
        if(requestObj.containsTable("Ptrx_RequestReleaseAudit"))
        {
            Row requestRow = requestObj.getRow("Ptrx_RequestReleaseAudit");
            Long paswdId = Long.valueOf(requestRow.get("PASSWDID").toString());
            Long status = (Long)requestRow.get("STATUS");
            // ISSERVERCHECKIN, and ISADMINCHECKIN just below, are unboxed directly, so the audit
            // row must carry both flags.
            boolean isServerCheckin = (Boolean)requestRow.get("ISSERVERCHECKIN");
            String accountName = ResourceUtils.getAccountName(paswdId);
            String resourceName = ResourceUtils.getResourceName(paswdId);
            String userName = PersistenceHandler.getUserName((Long)requestRow.get("USER_ID"));
            Boolean isAdminCheckin = (Boolean)requestRow.get("ISADMINCHECKIN");
            
            // The check-in user is the admin when an admin checked in, "PMP" when the server
            // checked in, and otherwise the requester.
            String checkInUserName = isAdminCheckin? PersistenceHandler.getUserName((Long) requestRow.get("ADMINCHECKIN_USERID")): isServerCheckin?"PMP":userName;
            
            boolean isCanceled = status!=null && new Long(AccessControlState.REQUEST_CANCELED.stateIndentificationNumber).equals(status);

            // Comparing the boxed STATUS with the primitive unboxes it, so this compares values,
            // not object identity.
            boolean isRejected = ((Long) requestRow.get("STATUS")) == AccessControlState.REQUEST_REJECTED.stateIndentificationNumber;

            boolean isCheckedIn = ((Long) requestRow.get("STATUS")) == AccessControlState.REQUEST_COMPLETED.stateIndentificationNumber;

            Long lastStatus = (Long) requestRow.get("LASTSTATUS");

            String reason = (String) requestRow.get("REASON");
            // An empty or invalid reason is replaced by the localized N/A text.
            reason = StringUtil.isValid(reason) ? reason : I18NUserUtil.getMsg("java.AddAccountAction.NA");

            Timestamp startTime = (Timestamp) requestRow.get("STARTTIME");
            String startTimeformat = startTime == null ? "N/A" : dateFormat.format(startTime);

            Timestamp endTime = (Timestamp) requestRow.get("ENDTIME");
            String endTimeformat = endTime == null ? "N/A" : dateFormat.format(endTime);

            Timestamp checkOutTime = (Timestamp) requestRow.get("CHECKOUTTIME");
            // A null value given to put on an org.json object removes the key. So CHECKOUT and
            // COMPLETEDTIME are left out when missing, while STARTTIME and ENDTIME show "N/A".
            String checkOutformat = checkOutTime == null ? null : dateFormat.format(checkOutTime);

            Timestamp checkInTime = (Timestamp) requestRow.get("COMPLETEDTIME");
            String checkInformat = checkInTime == null ? null : dateFormat.format(checkInTime);

            // The checkout user is the requester, and only once a checkout time exists.
            String checkOutUsername = checkOutTime == null ? null : userName;
            String totalAccessedTime = I18NUserUtil.getMsg("java.AddAccountAction.NA");

            if (checkOutTime != null && checkInTime != null)
            {
                long timeDiff = checkInTime.getTime() - checkOutTime.getTime();
                // Integer division truncates toward zero. Checkout 10:00:00 and check-in 10:02:30
                // give 150000 ms, which is 2 minutes. A zero or negative gap stays as it is.
                long totalAccessTimeMinutes = timeDiff / (1000 * 60);
                
                // any positive access shorter than a minute counts as one minute
                totalAccessTimeMinutes = timeDiff > 0 && totalAccessTimeMinutes == 0 ? 1 : totalAccessTimeMinutes;
                
                totalAccessedTime = convertMinutes(totalAccessTimeMinutes);

            }

            Timestamp requestCreatedTimestamp = (Timestamp)requestRow.get("CREATEDTIME");

            accessRequestDetailJson.put("RequestId", requestRow.get("REQUESTID"));
            accessRequestDetailJson.put("PASSWDID", paswdId);
            accessRequestDetailJson.put("resourceName", resourceName);
            accessRequestDetailJson.put("accountName", accountName);
            accessRequestDetailJson.put("USERNAME", userName);
            accessRequestDetailJson.put("REASON", reason);
            accessRequestDetailJson.put("STARTTIME", startTimeformat);
            accessRequestDetailJson.put("ENDTIME", endTimeformat);
            accessRequestDetailJson.put("REMINDERTIME", requestRow.get("REMINDERTIME"));
            accessRequestDetailJson.put("ADMINREASON", requestRow.get("ADMIN_REASON"));
            accessRequestDetailJson.put("COMPLETEDTIME", checkInformat);
            accessRequestDetailJson.put("CHECKOUT", checkOutformat);
            accessRequestDetailJson.put("CHECKOUTUSERNAME", checkOutUsername);
            // CREATEDTIME is formatted without a null check, unlike the UI fields below, so every
            // audit row is expected to carry it.
            accessRequestDetailJson.put("CREATEDTIME", dateFormat.format(requestRow.get("CREATEDTIME")));
            accessRequestDetailJson.put("CHECKINUSERNAME", checkInUserName);
            accessRequestDetailJson.put("HELPDESKREQUESTID", requestRow.get("HELPDESKREQUESTID"));
            accessRequestDetailJson.put("ISADMINCHECKIN", isAdminCheckin);
            accessRequestDetailJson.put("isCanceled", isCanceled);
            accessRequestDetailJson.put("isRejected", isRejected);
            accessRequestDetailJson.put("isCheckedIn", isCheckedIn);
            accessRequestDetailJson.put("totalAccessedTime", totalAccessedTime);
            
            String startTimeUI = (startTime == null ? "N/A" : timeFormatUI.format (startTime));
            String startDateUI = (startTime == null ? "N/A" : dateFormatUI.format (startTime));
            accessRequestDetailJson.put("startTimeUI", startTimeUI);
            accessRequestDetailJson.put("startDateUI", startDateUI);

            String endTTimeUI = (endTime == null ? "N/A" : timeFormatUI.format (endTime));
            String endTDateUI = (endTime == null ? "N/A" : dateFormatUI.format (endTime));
            accessRequestDetailJson.put("endTTimeUI", endTTimeUI);
            accessRequestDetailJson.put("endTDateUI", endTDateUI);
            
            String requestCreatedTimeUI = (requestCreatedTimestamp == null ? "N/A" : timeFormatUI.format (requestCreatedTimestamp));
            String requestCreatedDateUI = (requestCreatedTimestamp == null ? "N/A" : dateFormatUI.format (requestCreatedTimestamp));
            accessRequestDetailJson.put("requestCreatedTimeUI", requestCreatedTimeUI);
            accessRequestDetailJson.put("requestCreatedDateUI", requestCreatedDateUI);

            
            String checkoutTimeUI = (checkOutTime == null ? "N/A" : timeFormatUI.format (checkOutTime));
            String checkoutDateUI = (checkOutTime == null ? "N/A" : dateFormatUI.format (checkOutTime));
            accessRequestDetailJson.put("checkoutTimeUI", checkoutTimeUI);
            accessRequestDetailJson.put("checkoutDateUI", checkoutDateUI);

            String completedTimeUI = (checkInTime == null ? "N/A" : timeFormatUI.format (checkInTime));
            String completedDateUI = (checkInTime == null ? "N/A" : dateFormatUI.format (checkInTime));
            accessRequestDetailJson.put("completedTimeUI", completedTimeUI);
            accessRequestDetailJson.put("completedDateUI", completedDateUI);
            
            JSONArray approverArray = new JSONArray();
            // Sorted by action time, so approvers are listed in the order they acted.
            SortColumn actionPerformTime = new SortColumn(Column.getColumn("Ptrx_DualApproval", "TIMESTAMP"), true);
            Criteria criteria = new Criteria(Column.getColumn("Ptrx_DualApproval", "REQUESTID"), requestId, 0);
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_DualApproval"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_DualApproval", "*"));
            selectQuery.setCriteria(criteria);
            selectQuery.addSortColumn(actionPerformTime);
            
            DataObject requestApproverObj = PersistenceHandler.persistence.get(selectQuery);

            if(requestApproverObj.containsTable("Ptrx_DualApproval"))
            {
                Iterator requestApproverIte = requestApproverObj.getRows("Ptrx_DualApproval");

                while(requestApproverIte.hasNext())
                {
                    JSONObject approverDetailJson = new JSONObject();
                    Row requestApproverRow = (Row)requestApproverIte.next();
                    String approverName = PersistenceHandler.getUserName((Long)requestApproverRow.get("APPROVER_ID"));
                    String adminReason = (String) requestApproverRow.get("ADMIN_REASON");
                    adminReason = StringUtil.isValid(adminReason) ? adminReason : I18NUserUtil.getMsg("java.AddAccountAction.NA");

                    Timestamp approvedTime = (Timestamp) requestApproverRow.get("TIMESTAMP");
                    Long approveStatus = (Long) requestApproverRow.get("STATUS");
                    String approvedTimeformat = approvedTime == null ? null : dateFormat.format(approvedTime);

                    // Approver STATUS 1 means approved. Every other value is shown as rejected.
                    String approveTitle = approveStatus == 1 ? I18NUtil.getMsg("java.AccessControlUtils.Approved") : I18NUtil.getMsg("java.AccessControlUtils.Rejected");
                    String approveClass = approveStatus == 1 ? "approved" : "rejected";

                    approverDetailJson.put("APPROVERNAME", approverName);
                    approverDetailJson.put("APPROVEREDTIME", approvedTimeformat);
                    
                    String approvedDateUI = (approvedTime == null ? "N/A" : dateFormatUI.format (approvedTime));
                    String approvedTimeUI = (approvedTime == null ? "N/A" : timeFormatUI.format (approvedTime));
                    
                    approverDetailJson.put("approvedDateUI", approvedDateUI);
                    approverDetailJson.put("approvedTimeUI", approvedTimeUI);
                    
                    approverDetailJson.put("adminReason", adminReason);
                    approverDetailJson.put("APPROVEREDSTATUS", approveTitle);
                    approverDetailJson.put("APPROVECLASS", approveClass);
                    approverArray.put(approverDetailJson);
                }
            }
            else
            {
                String systemRejectOrApproveReason = (String)requestRow.get("ADMIN_REASON");

                boolean isSystemDecision = false;

                boolean isSystemDecidesApproval = false;

                Timestamp timestamp = null;

                if (status == AccessControlState.REQUEST_REJECTED.stateIndentificationNumber && isServerCheckin)
                {
                    // no approver rows: the request was rejected by the system
                    isSystemDecidesApproval = false;
                    isSystemDecision = true;

                    // A system rejection is stamped with the completion time, while a system
                    // approval uses the request creation time.
                    timestamp = checkInTime;
                }
                // a last status of 2 or more with a reason means the system took the approval step
                else if (lastStatus != null && lastStatus >= 2 && (systemRejectOrApproveReason != null))
                {
                    isSystemDecidesApproval = true;
                    isSystemDecision = true;

                    timestamp = requestCreatedTimestamp;
                }

                if (isSystemDecision)
                {
                    JSONObject approverDetailJson = new JSONObject();

                    String approvedTimeformat = timestamp == null ? null : dateFormat.format(timestamp);
                    String approveTitle = isSystemDecidesApproval ? I18NUtil.getMsg("java.AccessControlUtils.Approved") : I18NUtil.getMsg("java.AccessControlUtils.Rejected");
                    String approveClass = isSystemDecidesApproval ? "approved" : "rejected";

                    approverDetailJson.put("APPROVERNAME", "PMP");
                    approverDetailJson.put("APPROVEREDTIME", approvedTimeformat);
                    
                    String approvedDateUI = (timestamp == null ? "N/A" : dateFormatUI.format (timestamp));
                    String approvedTimeUI = (timestamp == null ? "N/A" : timeFormatUI.format (timestamp));
                    
                    approverDetailJson.put("approvedDateUI", approvedDateUI);
                    approverDetailJson.put("approvedTimeUI", approvedTimeUI);
                    
                    approverDetailJson.put("adminReason", systemRejectOrApproveReason);
                    approverDetailJson.put("APPROVEREDSTATUS", approveTitle);
                    approverDetailJson.put("APPROVECLASS", approveClass);
                    approverDetailJson.put("APPROVEREDTIME", approvedTimeformat);
                    approverDetailJson.put("isSystemDecision", isSystemDecision);
                    approverArray.put(approverDetailJson);
                }
            }

            // A share revoke is a completed, server-side check-in, not by an admin, that carries
            // an admin reason. That reason is shown as CHECKIN_REASON.
            boolean isShareRevoke = !isRejected && !isAdminCheckin && isCheckedIn && isServerCheckin && (requestRow.get("ADMIN_REASON")!=null);

            if(isShareRevoke)
            {
                String shareRevokeReason = (String)requestRow.get("ADMIN_REASON");
                accessRequestDetailJson.put("CHECKIN_REASON", shareRevokeReason);
            }

            accessRequestDetailJson.put("APPROVERDETAILS", approverArray);
            
        }
        
        return accessRequestDetailJson;
    }
    
	/**
	 * Builds the hover text from the request's time window and reason. Any failure is logged and
	 * an empty string is returned.
	 */
	public static String getRequestDetailsForToolTip( Long passwordId, Long userId) throws Exception
	{
		String toolTipMes="";
		try{
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
			JSONObject requestDetails = AccessControlUtils.getStartAndEndTimeOfPasswordRequest(passwordId,userId,simpleDateFormat);
			String reason = (String)requestDetails.get("REASON");
			String fromTime = (String)requestDetails.get("STARTTIME");
			String toTime = (String)requestDetails.get("ENDTIME");
			toolTipMes = I18NUserUtil.getMsg("java.AccessControlUtils._BRBR_Access_time_from_to", fromTime ,toTime);
			toolTipMes = toolTipMes +"\n"+ I18NUtil.getMsg("java.ProcessUtil.Reason") + " " + reason;
			// JavaScript escaping is applied first and HTML-attribute escaping last, because the
			// browser decodes the attribute before the script sees the string.
			toolTipMes= PasstrixliteUtil.encodeHTMLAttribute(PasstrixliteUtil.encodeJavaScript(toolTipMes));
		}catch(Exception  exception){
			log.log(Level.INFO,"Exception while adding hover mes of status");
		}
		return toolTipMes;
	}
	
    /**
     * Deletes access-control rows that no account link or resource link refers to. A failure is
     * only logged at INFO and is not thrown.
     */
    public static void deleteOldAccessControlTableData()
	{
		String query = "delete from Ptrx_Accesscontrol where Ptrx_Accesscontrol.ACCESSCONTROL_ID NOT IN (select access.ACCESSCONTROL_ID from Ptrx_Accesscontrol as access INNER JOIN PTRX_ACCOUNTACCESSCONTROL as accountaccess on access.ACCESSCONTROL_ID=accountaccess.ACCESSCONTROL_ID UNION select access.ACCESSCONTROL_ID from Ptrx_Accesscontrol as access INNER JOIN PTRX_RESOURCEACCESSCONTROL as resaccess on access.ACCESSCONTROL_ID=resaccess.ACCESSCONTROL_ID)";
		try
		{
			RelationalAPI relAPI = RelationalAPI.getInstance();
			relAPI.execute(query);
		}
		catch(Exception accessexcept)
		{
			log.log(Level.INFO,accessexcept.getMessage(),accessexcept);
		}
	}
    
    /**
     * Returns a window that starts now and lasts the checkout timeout plus any grace minutes, both
     * as minute-precision Dates.
     */
    public static JSONObject getRequestNowTimeInterval(Long accessControlId) throws Exception
    {
        
    	JSONObject resultIntervalJSON = new JSONObject();

        Calendar curTime = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        // Formatting and reparsing with a minute pattern drops seconds and milliseconds. At
        // 10:07:45 this gives 10:07, and the end time is cut the same way.
        Date startDateTime = simpleDateFormat.parse(simpleDateFormat.format(curTime.getTime()));
        int accessTime = getCheckoutTimeout(accessControlId);
        int possibleTime = accessTime;
        int graceMins = 0;

        // Grace minutes are added only when this access control has grace time set and grace time
        // is also enabled for the whole product.
        boolean isGraceTime = isGraceTimeChecked(accessControlId) && PMPUtils.isGraceTimeEnabledGlobally();

        if (isGraceTime)
        {
            graceMins = getGraceTime(accessControlId);
            possibleTime += graceMins;
        }

        // possibleTime already includes the access time
        curTime.add(Calendar.MINUTE, possibleTime);
        
        Date endDateTime = simpleDateFormat.parse(simpleDateFormat.format(curTime.getTime()));
        
        resultIntervalJSON.put("STARTTIME", startDateTime);
        resultIntervalJSON.put("ENDTIME", endDateTime);
        
        return resultIntervalJSON;
    }
    
    /**
     * STATUS is false with a message when the given slot overlaps any booked slot of the password,
     * and true otherwise.
     */
    public static JSONObject getTimeSlotAvailabilityJSON(Long passwordId, Date startTime, Date endTime) throws Exception
    {
    	JSONObject resultJSON = new JSONObject();
    	JSONObject givenTimeInterval = new JSONObject();
    	
    	givenTimeInterval.put("STARTTIME", startTime);
    	givenTimeInterval.put("ENDTIME", endTime);
    	
    	HashMap<Integer, JSONArray> bookedTimeSlots = getPasswordInuseTimeList(passwordId);
    	Set<Integer> keySet = bookedTimeSlots.keySet();
    	
    	if (keySet.size() == 0)
    	{
    		resultJSON.put("STATUS", true);
    		resultJSON.put("STATUS_MES", "");
    		return resultJSON;
    	}
    	
    	for (Integer i: keySet)
    	{
    		JSONArray bookedSlotsArray = bookedTimeSlots.get(i);
    		// Only the first interval in each booked array is checked against the requested slot.
    		// An empty map means no bookings, so the slot is reported free.
    		JSONObject bookedTimeInterval = (JSONObject) bookedSlotsArray.get(0);
    		
    		if (doesTimeIntervalCollide(givenTimeInterval, bookedTimeInterval))
    		{
    			resultJSON.put("STATUS", false);
        		resultJSON.put("STATUS_MES", I18NUtil.getMsg("java.access.control.Time.slots.is.currently.assigned.to.some.user"));
        		return resultJSON;
    		}
    		
    	}
    	
    	resultJSON.put("STATUS", true);
		resultJSON.put("STATUS_MES", "");
    	return resultJSON;
    	
    }
    
    /**
     * Two slots collide only when they truly overlap; slots that just touch do not. Requested
     * 10:00–11:00 against booked 11:00–12:00 gives no collision, but 10:00–11:01 does. All four
     * Date values must be present.
     */
    public static Boolean doesTimeIntervalCollide(JSONObject requestedTimeSlot, JSONObject bookedTimeSlot)
    {
    	Date requestedStartTime = (Date) requestedTimeSlot.get("STARTTIME");
    	Date requestedEndTime = (Date) requestedTimeSlot.get("ENDTIME");
    	
    	Date bookedStartTime = (Date) bookedTimeSlot.get("STARTTIME");
    	Date bookedEndTime = (Date) bookedTimeSlot.get("ENDTIME");
    	
    	return (requestedStartTime.before(bookedEndTime) && requestedEndTime.after(bookedStartTime) && !requestedStartTime.equals(bookedEndTime) && !requestedEndTime.equals(bookedStartTime));
    }
    
    /**
     * Delegates the check and reads STATUS, which must hold a Boolean.
     */
    public static boolean validateAccessTimeInterval(Date startTime, Date endTime) throws Exception
	{
		JSONObject resultJson = PMPAPIPasswordUtil.validateAccessTimeInterval(startTime, endTime);
		
		return (Boolean) resultJson.get("STATUS");
		
	}

    public static JSONObject getRequestNowAndLaterCaseUIData(Long passWdId){
        JSONObject accessControlPasswordRequestUIData = new JSONObject();
        boolean success = true;
        try {
            Long accountID = ResourceUtils.getAccountId(passWdId);
            Long accessControlId = getAccessControlId(accountID);
            HashMap<Integer, JSONArray> passwdInUseTimesMap = getPasswordInuseTimeList(passWdId);
            Calendar calendar = new GregorianCalendar();
            // Both settings must be numeric strings. A NumberFormatException here ends the method
            // with success false and none of the later keys set.
            int passwordDur = Integer.parseInt(PMPUtils.getPasswordDur());
            int requestDatePicDur = Integer.parseInt(PMPUtils.getRequestDatePickerDur());
            int accesTimeOut = getCheckoutTimeout(getAccessControlId(ResourceUtils.getAccountId(passWdId)));
            // The checkout timeout, in minutes, is capped at the maximum request duration, which
            // is in hours. With a 2-hour limit, a 180-minute timeout is sent as 120.
            accesTimeOut = accesTimeOut > (passwordDur*60) ? passwordDur*60 : accesTimeOut;
            int currentYear = calendar.get(Calendar.YEAR);
            long localCurrentTimeInMillis = calendar.getTimeInMillis();
            TimeZone calendarTimeZone = calendar.getTimeZone();
            String localTimezoneId = calendarTimeZone.getID();
            try {
                // When set, the system property overrides only the time zone id sent to the
                // client; serverTime stays in epoch milliseconds and does not depend on zone.
                localTimezoneId = System.getProperty("access.control.user.timezone", localTimezoneId);
            } catch (Exception e) {
                localTimezoneId = calendarTimeZone.getID();
                log.log(Level.SEVERE,"Exception while getting timezone",e);
            }
            boolean access =true;
            String accessControlMes = I18NUtil.getMsg("java.password.request.no.slot.available.right.now");
            int defaultPasswordRequestOption = PMPUtils.getDefaultPasswordRequestOption();
            boolean isNowOptionDisabled = PMPUtils.isNowRequestOptionDisabled();
            accessControlPasswordRequestUIData.put("accessDurLimit", passwordDur);
            accessControlPasswordRequestUIData.put("accessDayLimit",requestDatePicDur);
            accessControlPasswordRequestUIData.put("accessTime",accesTimeOut);
            accessControlPasswordRequestUIData.put("currentYear",currentYear);
            accessControlPasswordRequestUIData.put("serverTime",localCurrentTimeInMillis);
            accessControlPasswordRequestUIData.put("timeZone",localTimezoneId);
            accessControlPasswordRequestUIData.put("defaultAccessOption",defaultPasswordRequestOption);
            accessControlPasswordRequestUIData.put("isNowDisabled",isNowOptionDisabled);

            JSONObject requestNowJSON = getRequestNowTimeInterval(accessControlId);
            Date requestNowStartTime = (Date)requestNowJSON.get("STARTTIME");
            Date RequestNowEndTime = (Date)requestNowJSON.get("ENDTIME");

            boolean isRequestNowAvailable = true;
            String requestNowNotAvailableReason="";
            JSONObject requestNowAvailability = getTimeSlotAvailabilityJSON(passWdId, requestNowStartTime, RequestNowEndTime);
            isRequestNowAvailable = (Boolean)requestNowAvailability.get("STATUS");
            requestNowNotAvailableReason = (String)requestNowAvailability.get("STATUS_MES");
            // requestNowJSON is replaced so the client gets only the availability status and
            // message, not the computed now-interval.
            requestNowJSON = new JSONObject();
            requestNowJSON.put("STATUS",isRequestNowAvailable);
            requestNowJSON.put("STATUS_MES",requestNowNotAvailableReason);


            JSONObject requestLaterJSON = new JSONObject();
            JSONObject allBookedSlotsJson = new JSONObject();
            boolean isRequestLaterAvailable = true;
            String requestLaterNotAvailableReason="";

            for (Map.Entry<Integer, JSONArray> allBookedSlotsMap : passwdInUseTimesMap.entrySet()) {
                String slotNumber = String.valueOf(allBookedSlotsMap.getKey());
                JSONArray inUseTimeConf = allBookedSlotsMap.getValue();
                int length = inUseTimeConf.length();

                for(int i=0;i<length;i++){
                    JSONObject timeconf = (JSONObject)inUseTimeConf.get(i);
                    Date startTime = (Date)timeconf.get("STARTTIME");
                    Date endTime  = (Date)timeconf.get("ENDTIME");
                    JSONObject slotDetailsJSON = new JSONObject();
                    slotDetailsJSON.put("STARTTIME",startTime.getTime());
                    slotDetailsJSON.put("ENDTIME",endTime.getTime());
                    slotDetailsJSON.put("SLOTNUMBER",slotNumber);
                    // Entries are keyed by slot number, so when one slot has several in-use
                    // intervals each overwrites the previous one and only the last is sent. Times
                    // go out as epoch milliseconds.
                    allBookedSlotsJson.put(slotNumber,slotDetailsJSON);
                }
            }
            requestLaterJSON.put("STATUS",isRequestLaterAvailable);
            requestLaterJSON.put("STATUS_MES",requestLaterNotAvailableReason);
            requestLaterJSON.put("bookedSlotsMap", allBookedSlotsJson);

            access = isRequestNowAvailable || isRequestLaterAvailable;
            accessControlPasswordRequestUIData.put("ACCESS",access);
            accessControlPasswordRequestUIData.put("noAccessMes",accessControlMes);
            accessControlPasswordRequestUIData.put("requestNowJSON",requestNowJSON);
            accessControlPasswordRequestUIData.put("requestLaterJSON",requestLaterJSON);
        }catch (Exception ex){
            success = false;
            log.log(Level.SEVERE,"Exception while getting UI data for request dialog box",ex);
        }
        accessControlPasswordRequestUIData.put("success",success);
        return accessControlPasswordRequestUIData;
    }

    /**
     * Reject other request when admin granted the time slot for a user.
     * @param passwdId
     * @param startTime
     * @param endTime
     * @throws Exception
     */
    public static void deleteOverlappingPasswordRequests(Long passwdId, Date startTime, Date endTime) throws Exception {
        Long accountID = ResourceUtils.getAccountId(passwdId);
        Long accessControlId = getAccessControlId(accountID);
        String rejectReason = I18NUtil.getMsg("java.AccessControlUtils.auto.reject.admin.approves.time.slot.to.another.user");
        boolean includeGraceTime = true;
        try {
            // Boolean.parseBoolean gives true only for "true" in any letter case, so any other
            // value turns grace time off. The catch only sees failures while reading the property.
            String graceTimeValidity = PasstrixliteUtil.getSystemProperty("include.Grace.Time.for.computation","true");
            includeGraceTime = Boolean.parseBoolean(graceTimeValidity);
        } catch (Exception ex) {
            log.log(Level.SEVERE,"Invalid System Property - include.Grace.Time.for.computation",ex);
        }
        // Grace time is added only if the property, this access control's own setting and the
        // global setting all allow it.
        if (includeGraceTime&&isGraceTimeChecked(accessControlId)&&PMPUtils.isGraceTimeEnabledGlobally()) {
            int graceTime = getGraceTime(accessControlId);
            // When grace time applies, the window is widened by the grace minutes on both sides
            // before looking for clashes. For example, 10:00–11:00 with 15 minutes of grace
            // becomes 09:45–11:15. setMinutes changes the Date objects the caller passed in, and
            // Date rolls out-of-range minutes into the neighbouring hour.
            startTime.setMinutes((startTime.getMinutes()-graceTime));
            endTime.setMinutes((endTime.getMinutes()+graceTime));
        }

        SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_RequestRelease"));
        query.addSelectColumn(Column.getColumn("Ptrx_RequestRelease", "*"));
        Criteria requestReleaseCri = new Criteria(Column.getColumn("Ptrx_RequestRelease", "STATUS"), 1, QueryConstants.EQUAL);
        requestReleaseCri = requestReleaseCri.and(new Criteria(Column.getColumn("Ptrx_RequestRelease", "PASSWDID"), passwdId, QueryConstants.EQUAL));

        // Requests whose time range overlaps the given one
        Timestamp requestStartTime = new Timestamp(startTime.getTime());
        Timestamp requestEndTime = new Timestamp(endTime.getTime());
        // The comparisons are strict, so a request ending exactly at the widened start, or
        // starting exactly at its end, does not count as overlapping and is kept.
        Criteria criteria=new Criteria(Column.getColumn("Ptrx_RequestRelease","STARTTIME"),requestEndTime, QueryConstants.LESS_THAN);
        criteria = criteria.and(new Criteria(Column.getColumn("Ptrx_RequestRelease","ENDTIME"),requestStartTime, QueryConstants.GREATER_THAN));

        requestReleaseCri = requestReleaseCri.and(criteria);
        query.setCriteria(requestReleaseCri);

        DataObject dataObject = PersistenceHandler.persistence.get(query);
        // With no matching requests, nothing is deleted and no audit update runs.
        if(dataObject.containsTable("Ptrx_RequestRelease")) {
            Iterator<Row> tableIter = dataObject.getRows("Ptrx_RequestRelease");
            while(tableIter.hasNext()){
                // Each request is handled in its own try, so a failure in lookup, audit or mail
                // for one is logged and the rest are still processed. The delete below uses the
                // same criteria rather than the rows handled here, so a row whose handling failed
                // is deleted too.
                try {
                    Row requestRow = tableIter.next();
                    Long requestUserID = requestRow.getLong("USER_ID");
                    Long requestedPasswordID = requestRow.getLong("PASSWDID");

                    String accountName = ResourceUtils.getAccountName(requestedPasswordID);
                    String resourceName = ResourceUtils.getResourceName(requestedPasswordID);
                    String rUserName = PMPUtils.getUserName(requestUserID);
                    PasswordAccessAdminReminder.deleteAdminReminderTask(requestedPasswordID,requestUserID);
                    PasswordAccessReminder.deleteUserReminderTask(requestedPasswordID,requestUserID);
                    VoidPasswordRequest.deletePasswordVoidTask(requestedPasswordID,requestUserID);
                    PasswordCheckout.deletePassCheckoutTask(requestedPasswordID,requestUserID);

                    String norole = "System";
                    String machineName = "localhost";
                    PersistenceHandler.resourceAudit(resourceName, accountName, norole, machineName, AuditConstants.passwordRejected,rejectReason,rUserName);
                    // The row is changed in this DataObject, which is passed to
                    // updateRequestAuditTablePMPReject after the delete, so the reason reaches
                    // that call even though the rows are removed.
                    requestRow.set("ADMIN_REASON", rejectReason);
                    dataObject.updateRow(requestRow);

                    String[] toAddress = new String[1];
                    toAddress[0] = PersistenceHandler.getEmail(requestUserID);

                    String subject=I18NUserUtil.getMsg("java.MailTemplateConstants.Password_Access_Request__Rejected");
                    String accName = ResourceUtils.getAccountName(requestedPasswordID);
                    String resName = ResourceUtils.getResourceName(requestedPasswordID);
                    String firstName = PMPNotificationUtils.getFirstNameFrmUsrId(requestUserID);
                    String url = getAccessUrlHrefTagForMailContent();
                    String message=I18NUserUtil.getMsg("java.AccessControlUtils.BRBRYour_request_for_accessing_password_is_auto_rejected_due_to_Busy_time_slot",firstName,accName,resName,url);

                    PMPJSON configs = new PMPJSON();
                    configs.put("MAIL_CONTENT", message);
                    configs.put("MAIL_SUBJECT", subject);
                    configs.putArray("MAIL_ADDRESS", toAddress);
                    SendMailJob sendMailjob = new SendMailJob(configs);
                    PasstrixAPIFactory.getThreadsApi().postNewJob(sendMailjob, 1L);
                } catch (Exception ex) {
                    log.log(Level.INFO, "Excpection while handling rejecting of request due to unaccpected request", ex);
                }
            }
            PersistenceHandler.delete(requestReleaseCri);
            updateRequestAuditTablePMPReject(dataObject);
        }
    }

    public static JSONObject timeSlotValidation(Long passwdId,Date startDateTime, Date endDateTime) throws Exception {
        JSONObject resultJSON = new JSONObject();
        String mes ="";
        long accessControlId = getAccessControlId(ResourceUtils.getAccountId(passwdId));
        boolean access=true;
        // The request-now interval is used only when both dates are null. If just one is null, the
        // else branch dereferences it and throws NullPointerException.
        if(startDateTime==null&& endDateTime==null) {
            JSONObject requestNowJSONDetails = getRequestNowTimeInterval(accessControlId);
            Date startDateNowCase = (Date) requestNowJSONDetails.get("STARTTIME");
            Date endDateNowCase = (Date) requestNowJSONDetails.get("ENDTIME");

            JSONObject timeSlotAvailabilityJSON = getTimeSlotAvailabilityJSON(passwdId, startDateNowCase,endDateNowCase ) ;
            boolean timeSlotAccess = (boolean) timeSlotAvailabilityJSON.get("STATUS");
            if(!timeSlotAccess) {
                access = false;
                mes = (String)timeSlotAvailabilityJSON.get("STATUS_MES");
            }
        }
        else {
            int passwordDurLim = Integer.parseInt(PMPUtils.getPasswordDur());
            int reqDatePicDurLim = Integer.parseInt(PMPUtils.getRequestDatePickerDur());

            long timeDifferenceInMillis = endDateTime.getTime() - startDateTime.getTime();
            // Partial hours round up. A 61-minute request counts as 2 hours, so it fails a 1-hour
            // limit.
            int requestHrs = (int) Math.ceil(timeDifferenceInMillis /(60.0*60*1000));

            if (requestHrs > passwordDurLim) {
                access = false;
                mes = I18NUserUtil.getMsg("java.passwordRequest.request.time.slots.out.of.maximum.requesting.range", passwordDurLim);
            }

            Date maxRequestingDate = new Date();
            // The latest allowed end is now plus the configured number of days, counted from the
            // current time and not from the requested start. Date rolls day overflow into the next
            // month.
            maxRequestingDate.setDate(maxRequestingDate.getDate() + reqDatePicDurLim);

            if (endDateTime.after(maxRequestingDate)) {
                access = false;
                mes = I18NUserUtil.getMsg("java.passwordRequest.time.slots.out.of.maximum.range", reqDatePicDurLim);
            }

            // Each failed check sets access false and overwrites mes, so when several checks fail
            // the message of the last one, slot availability, is returned.
            JSONObject timeSlotAvailabilityJSON = getTimeSlotAvailabilityJSON(passwdId, startDateTime, endDateTime) ;
            boolean timeSlotAccess = (boolean) timeSlotAvailabilityJSON.get("STATUS");
            if(!timeSlotAccess){
                access =false;
                mes = (String)timeSlotAvailabilityJSON.get("STATUS_MES");
            }
        }
        // A null status message from the availability check is sent as an empty string.
        mes = mes!=null?mes:"";
        resultJSON.put("STATUS",access);
        resultJSON.put("STATUS_MES",mes);
        return resultJSON;
    }

    public static ArrayList<Long> getAccessControlAdminGroupIdsOfUser(Long userId) throws Exception {
         return getAccessControlAdminGroupIdsOfUser(userId,true);
    }

    public static ArrayList<String> getAccessControlAdminGroupIdsOfUserForClientSide(Long userId) throws Exception {
        return getAccessControlAdminGroupIdsOfUser(userId,false);
    }

    /**
     * Returns Long group ids when isUserIdHandle is true and group names otherwise, which is why
     * the result is a raw list; the public wrappers rely on this flag for their element types. The
     * set drops duplicates and does not keep order. A user whose group list is null gets an empty
     * list.
     */
    private static ArrayList getAccessControlAdminGroupIdsOfUser(Long userId,boolean isUserIdHandle) throws Exception {
        ArrayList<Long> userGroupIds = PMPUtils.getUserGroupId(userId);
        HashSet adminGroupsOfUser = new HashSet();
        if(userGroupIds!=null) {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_AccessControlAdminGroup"));
            selectQuery.addSelectColumn(new Column("Ptrx_AccessControlAdminGroup", "ACCESSCONTROL_ID"));
            selectQuery.addSelectColumn(new Column("Ptrx_AccessControlAdminGroup", "USERGROUPID"));
            Criteria cri = new Criteria(Column.getColumn("Ptrx_AccessControlAdminGroup", "USERGROUPID"), userGroupIds.toArray(), QueryConstants.IN);
            selectQuery.setCriteria(cri);

            DataObject dataObj = PersistenceHandler.persistence.get(selectQuery);
            if (dataObj.containsTable("Ptrx_AccessControlAdminGroup")) {
                Iterator iterator = dataObj.getRows("Ptrx_AccessControlAdminGroup");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    Long groupId = (Long) row.get("USERGROUPID");
                    String groupName = getUserGroupName(groupId);
                    // Groups whose name cannot be resolved are left out of both variants,
                    // including the id list.
                    if(groupId!=null&&groupName!=null) {
                        if(isUserIdHandle)
                            adminGroupsOfUser.add(groupId);
                        else
                            adminGroupsOfUser.add(groupName);
                    }
                }
            }
        }
        return new ArrayList(adminGroupsOfUser);
    }

    public static void handlePasswordResetForResAndAccLevel(Long resourceId){
        try {
            String resourceType = PersistenceHandler.getOSType(resourceId);
            // Only certificate resources and "Web Site Accounts" resources are affected; other
            // types are left unchanged.
            if (ResourceUtils.isCertificateType(resourceType)
                    || "Web Site Accounts".equalsIgnoreCase(resourceType)) {
                ArrayList<Long> disableResetForAccessControlIds = new ArrayList();

                Long accessControlId=AccessControlUtils.getResourceAccessControlId(resourceId);
                if(accessControlId!=null && accessControlId!=0) {
                    disableResetForAccessControlIds.add(accessControlId);
                }

                List<Long> accountIds = ResourceUtils.getAccountIdsBelongingToResource(resourceId);
                if(null != accountIds){
                    List<Long> alreadyConfiguredAccountIds=AccessControlUtils.getAccessControlConfiguredAccountIds(accountIds);

                    // The resource and its accounts may add the same id twice, which the IN
                    // criteria tolerates.
                    for(Long accountId:alreadyConfiguredAccountIds) {
                        accessControlId = AccessControlUtils.getAccessControlId(accountId);
                        if (accessControlId != null && accessControlId != 0)
                            disableResetForAccessControlIds.add(accessControlId);
                    }
                }
                updateIsPasswordResetAllowed(disableResetForAccessControlIds,false);
            }
        } catch (Exception ex) {
            // Any failure is logged at INFO and swallowed, so callers cannot tell whether reset
            // was disabled.
            log.log(Level.INFO,ex.getMessage(),ex);
        }
    }

    public static void updateIsPasswordResetAllowed(Long accessControlId,boolean isEnable) throws  Exception{
        ArrayList<Long> arrayList = new ArrayList<>();
        arrayList.add(accessControlId);
        updateIsPasswordResetAllowed(arrayList,isEnable);
    }

    public static void updateIsPasswordResetAllowed(ArrayList<Long> accessControlIds,boolean isEnable) throws  Exception{
        Criteria cri = new Criteria(Column.getColumn("Ptrx_AccessControl", "ACCESSCONTROL_ID"), accessControlIds.toArray(), QueryConstants.IN);
        UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_AccessControl");
        updateQuery.setCriteria(cri);
        updateQuery.setUpdateColumn("RESET_ALLOWED",isEnable);
        PersistenceHandler.persistence.update(updateQuery);
    }

    public static DataObject getRequestReleaseDataObject(Long passwordId, Long userId) throws Exception {
        Criteria passwordRelCri = getRequestReleaseCriteria(passwordId,userId);
        DataObject dataObject = PersistenceHandler.getObjects("Ptrx_RequestRelease", passwordRelCri);
        return dataObject;
    }

    /**
     * Matches every request row for this password and user, whatever its STATUS.
     */
    public static Criteria getRequestReleaseCriteria(Long passwordId, Long userId) {
        Criteria passwordRelCri = new Criteria(new Column("Ptrx_RequestRelease", "PASSWDID"), passwordId, QueryConstants.EQUAL);
        passwordRelCri = passwordRelCri.and(new Criteria(new Column("Ptrx_RequestRelease", "USER_ID"), userId, QueryConstants.EQUAL));
        return passwordRelCri;
    }

    public static JSONObject getStartAndEndTimeOfPasswordRequest(Long passwordId,Long userID){
        // 12-hour clock with an AM/PM marker, so 14:05 is shown as 02:05 PM.
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("dd/MM/yyyy hh:mm a");
        return getStartAndEndTimeOfPasswordRequest(passwordId, userID, simpleDateFormat);
    }

    /**
     * Only the first matching request row is read. A missing table, null columns or any error
     * leave the "N/A" defaults. SimpleDateFormat is not thread-safe, so a caller-supplied
     * formatter must not be used by other threads at the same time.
     */
    public static JSONObject getStartAndEndTimeOfPasswordRequest(Long passwordId,Long userID,SimpleDateFormat simpleDateFormat){
        JSONObject jsonObject=new JSONObject();
        String startTimestring="N/A";
        String endTimestring="N/A";
        String reason = "N/A";
        try {
            DataObject dataObject = getRequestReleaseDataObject(passwordId,userID);
            if(dataObject.containsTable("Ptrx_RequestRelease")) {
                Row row = dataObject.getFirstRow("Ptrx_RequestRelease");
                Timestamp startTime = (Timestamp) row.get("STARTTIME");
                Timestamp endTime = (Timestamp) row.get("ENDTIME");
                reason = (String) row.get("REASON");
                startTimestring=startTime!=null?simpleDateFormat.format(startTime):startTimestring;
                endTimestring=endTime!=null?simpleDateFormat.format(endTime):endTimestring;
                reason = reason !=null?reason:"N/A";
            }
        } catch (Exception ex) {
            log.log(Level.SEVERE,"Exception while getting Requested StartTime and EndTime of password request",ex);
        }
        jsonObject.put("STARTTIME",startTimestring);
        jsonObject.put("ENDTIME",endTimestring);
        jsonObject.put("REASON",reason);
        return jsonObject;
    }

    /**
     * Enables or disables the system-disabled access controls depending on whether the edition supports the feature.
     */
    public static void enableOrDisableAccessControlsOnLicenseExpiry(){
        try {
            boolean isAccessControlRoleDisabled = !Roles.FeatureRole.get("AccessControl").isEditionSupported();
            // Only access controls disabled by the system are switched; ones disabled by a user or
            // in trash keep their STATUS. STATUS becomes true when the edition supports the
            // feature and false otherwise.
            Criteria inActiveCri = new Criteria(Column.getColumn("Ptrx_AccessControl", "INACTIVE_STATUS_CODE"), AccessControlInActiveStatusCode.DISABLED_BY_SYSTEM.inactiveStatusCode, QueryConstants.EQUAL);
            UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_AccessControl");
            updateQuery.setCriteria(inActiveCri);
            updateQuery.setUpdateColumn("STATUS", !isAccessControlRoleDisabled);
            // The update runs with the organization filter skipped, so matching rows of every
            // organization change at once.
            OrganizationUtil.doThisWhileSkippingOrganizationFilter(varArgs -> {
                PersistenceHandler.persistence.update(updateQuery);
                return null;});
        }catch(Exception ex){
            log.log(Level.INFO, "Exception while disabling access control", ex);
        }
    }

    public static boolean enforceOwnedApprovalPriTransferOnly() {
        boolean enforceOwnedApprovalTransferOnly = false;
        try {
            // Any value other than "true", ignoring case, leaves this false; the catch only covers
            // failures while reading the property.
            String transferOnly = PasstrixliteUtil.getSystemProperty("enforce.Owned.Approval.Pri.Only","false");
            enforceOwnedApprovalTransferOnly = Boolean.parseBoolean(transferOnly);
        } catch (Exception ex) {
            log.log(Level.INFO,"invalid value for system property \"allow.transfer.App.for.Other.Users\"");
        }
        return enforceOwnedApprovalTransferOnly;
    }

    public static String getAccessUrlHrefTagForMailContent() throws Exception{
        String url = PersistenceHandler.getAccessURL();
        // Without an access URL, the mail gets the message without a link.
        if (url != null) {
            url = I18NUserUtil.getMsg("java.AccessControlUtils.a_hrefurl_targetblankPassword_Manager_Proa", url);
        } else {
            url = I18NUserUtil.getMsg("java.AccessControlUtils.Password_Manager_Pro");
        }
        return url;
    }
	
	/**
	 * Parses the given time, or, when it is absent and an end time is wanted, computes the end
	 * time from now using the checkout timeout (capped by the password duration) plus the
	 * configured allowance.
	 */
	private static Date parseDate(Long accessControlId, String time, boolean isEndTime) throws Exception{
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Date date = new Date();
		
		// The literal string "null" counts as absent too, so it falls through to the end-time
		// calculation instead of failing to parse.
		if(time != null && !"null".equals(time)){
			// A time not in dd/MM/yyyy HH:mm:ss format throws a ParseException to the caller.
			date  = simpleDateFormat.parse(time);
		}else if(isEndTime) {
			int accessTime = getCheckoutTimeout(accessControlId);
			int passwordDurLim = Integer.parseInt(PMPUtils.getPasswordDur()) * 60;
			// Caps the timeout at the password duration. Both are in minutes here, so a duration
			// of "2" gives a 120-minute cap and a 180-minute timeout becomes 120.
			accessTime = accessTime > passwordDurLim ?  passwordDurLim : accessTime;
			int allowanceTime  =  0 ;
			try {
				//Control date/time allowances to show count down time for now cases. 
				String allowaneTimeString =  PasstrixliteUtil.getSystemProperty("now.case.access.time.allowance.from.request", "0");
				// A non-numeric allowance is only logged, and the allowance stays 0.
				allowanceTime  = Integer.parseInt(allowaneTimeString);
			} catch (Exception e) {
				log.log(Level.FINEST, "inValied System property ");
			}
				accessTime = accessTime+allowanceTime;
			// Date rolls minutes past 59 into hours and days, so 14:50 plus 30 gives 15:20.
			date.setMinutes(date.getMinutes()+accessTime);
			}
		
		
		return date;
	}
	
	/**
	 * Builds the in-use message, naming the current password holder when that is enabled and known.
	 */
	public static String getDisplayTextForInUseUser(Long passwordId,String keyWithoutUserName,String keyWithUserNAme){
		String inUseMsg = "";
		if(keyWithoutUserName == null){
			return inUseMsg;
		}
		try {
			inUseMsg = I18NUserUtil.getMsg(keyWithoutUserName);
			String keyToUse = StringUtil.isValid(keyWithUserNAme) ? keyWithUserNAme : keyWithoutUserName;
			if(passwordId != null && PMPUtils.showCurrentPasswordHolderInfo()){

			Long activeUser= AccessControlUtils.getActivePasswordHolder(passwordId);
			String userAuditName= PMPUtils.getUserAuditName(activeUser);
			if(StringUtil.isValid(userAuditName)) { 
				inUseMsg = I18NUserUtil.getMsg(keyToUse,userAuditName);
			}
			}
		}catch (Exception e) {
		}
		return inUseMsg;

	}
	
	public static void deletePasswordRequest(Long passwordId, Long userId) throws Exception
	{
		DataObject dataObject = null;
		dataObject = getRequestReleaseDataObject(passwordId, userId);
			
			// When no request matches, nothing is deleted. Only the first matching row's request
			// is removed.
			if(dataObject.containsTable("Ptrx_RequestRelease")){
				Row row = dataObject.getFirstRow("Ptrx_RequestRelease");
				Long requestId = (Long)row.get("REQUESTID");
				deletePasswordRequest(requestId);
			}
			
	}
	
	public static void deletePasswordRequest(Long requestId) throws DataAccessException
	{
		Criteria criteria = new Criteria(Column.getColumn("Ptrx_RequestRelease", "REQUESTID"),requestId,0);
		DeleteQuery deleteQuery = new DeleteQueryImpl("Ptrx_RequestRelease");
		deleteQuery.setCriteria(criteria);
		PersistenceHandler.persistence.delete(deleteQuery);
	}

	public static int getDefaultDomainAccessOption() 
	{
		int defaultDomainOption = 1;
		try
		{
			defaultDomainOption=Integer.parseInt(PasstrixliteUtil.getSystemProperty("access.control.default.domain.selection.option","1"));
			// Values outside 1 to 2, and non-numeric values, fall back to 1.
			if(defaultDomainOption<1||defaultDomainOption>2)
				defaultDomainOption = 1;
		}
		catch(Exception ex)
		{
			defaultDomainOption = 1;
			log.log(Level.SEVERE,"Invalid System Property - default.domain.selection.option",ex);
		}
		return defaultDomainOption;
	}
}
