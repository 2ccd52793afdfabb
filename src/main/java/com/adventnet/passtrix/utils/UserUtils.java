/*
 * Reads and writes per-user account status and the authorized-administrator list through
 * PersistenceHandler queries and updates. Status lives in Ptrx_UserStatus as ACTIVE or DISABLED.
 * The audited updateUserStatus checks the acting user first and then calls the plain
 * three-argument upsert, while isDisabledUser, isActiveUser and the two status listings read the
 * stored value. Authorized-admin flags live in Ptrx_AuthorizedAdmin and are keyed by USERID and
 * ORGID; where an org argument is null, the org is taken from thread-local state. Many methods
 * catch their own exceptions, log them and return a default such as false, an empty collection or
 * a FAILED response instead of throwing.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.role.RoleConstants;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.user.util.UserUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.BufferedReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless holder of static helpers; the only shared state is the logger and the two status
 * constants.
 */
public class UserUtils {

	private static Logger log = Logger.getLogger(UserUtils.class.getName());
	/**
	 * Exact strings stored in the STATUS column of Ptrx_UserStatus; a null or any other value
	 * counts as neither active nor disabled in the checks below.
	 */
	public static final String ACTIVE = "ACTIVE";
	public static final String DISABLED = "DISABLED";

	/**
	 * Updates the user status and audits the change with a default reason.
	 * @param userId : The user id that need to updated.
	 * @param statusVal : The value need to set to user status.
	 * @param loggedInUserId : The logged in user id.
	 * @param loginUser : The login name of the logged in user.
	 */
	public static void updateUserStatus(Long userId, boolean statusVal, Long loggedInUserId,String loginUser) {
		// Delegates with the fixed reason text REASON_TBC, so the audit entry carries that
		// literal.
		updateUserStatus(userId, statusVal, loggedInUserId,loginUser,"REASON_TBC");
	}
	/**
	 * Updates the user status and audits the change.
	 * @param userId : The user id that need to updated.
	 * @param statusVal : The value need to set to user status.
	 * @param loggedInUserId : The logged in user id.
	 * @param loginUser : The login name of the logged in user.
	 * @param reason : The reason recorded in the audit.
	 */
	public static void updateUserStatus(Long userId, boolean statusVal, Long loggedInUserId,String loginUser,String reason) {
		try {
			// A user can never change their own status this way; the call silently does nothing
			// when both ids match. A null userId throws here and ends in the catch below.
			if(!userId.equals(loggedInUserId)){
				String userName = PMPUtils.getUserName(userId);
				String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
				// Only an acting user who is not disabled may change another user's status;
				// otherwise nothing is written and an access-forbidden audit entry is recorded
				// instead.
				if(!isDisabledUser(loggedInUserId)){
					updateUserStatus(userId,statusVal, loggedInUserId);
					// The audit operation follows the new value: true records login-enabled and
					// false records login-disabled.
					String operationType = statusVal ? AuditConstants.userLoginEnabled : AuditConstants.userLoginDisabled;
					PersistenceHandler.userAudit(userName, loginUser, ipAddress, operationType,reason);
				}else{
					PersistenceHandler.userAudit(userName, loginUser, ipAddress, AuditConstants.accessForbidden,I18NUserUtil.getMsg("java.UserUtils.user_do_not_have_permission_to_lock"));
				}
			}
		} catch (Exception e){
			log.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Use this method to update the user status independently.
	 * @param userId : The user id that need to updated.
	 * @param statusVal : The value need to set to user status.
	 * @param loggedInUserId : The logged in user id.
	 */
	public static void updateUserStatus(Long userId, boolean statusVal, Long loggedInUserId){
		try {
			// true maps to ACTIVE and false to DISABLED; the same timestamp is written by
			// whichever branch runs.
			String status = statusVal ? ACTIVE : DISABLED;
			Long currentTime = System.currentTimeMillis();
			Column column = new Column("Ptrx_UserStatus", "USERID");
			Criteria crit = new Criteria(column, userId, 0);
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_UserStatus", crit);

			// Upsert: if a status row already exists for the user it is updated in place,
			// otherwise a new row is inserted, so each user keeps a single status row through this
			// path.
			if(dataObj.containsTable("Ptrx_UserStatus")){
				UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_UserStatus");
				query.setCriteria(crit);
				query.setUpdateColumn("STATUS", status);
				query.setUpdateColumn("UPDATEDTIME", new Timestamp(currentTime));
				query.setUpdateColumn("UPDATEDUSER", loggedInUserId);

				PersistenceHandler.persistence.update(query);
			} else {
				DataObject dobj = PersistenceHandler.getNewDO();
				Row actionRow = new Row("Ptrx_UserStatus");
				actionRow.set("USERID", userId);
				actionRow.set("STATUS", status);
				actionRow.set("UPDATEDTIME", new Timestamp(currentTime));
				actionRow.set("UPDATEDUSER", loggedInUserId);
				dobj.addRow(actionRow);
				PersistenceHandler.persistence.update(dobj);
			}
		} catch (Exception e) {
			log.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Identifies the user account is in disabled state or not 
	 * @param userId : The user id to be checked for disabled user.
	 * @return Boolean 
	 * @throws Exception
	 */
	public static boolean isDisabledUser(Long userId) throws Exception {
		// Defaults to false, so a user with no status row, a null STATUS, or a failed lookup is
		// reported as not disabled even though the method declares Exception.
		boolean isDisabledUser = false;
		try{
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_UserStatus", "USERID", userId);
			String status = null;
			if (dataObj.containsTable("Ptrx_UserStatus")){
				// Only the first status row is read; the result is true only when STATUS equals
				// DISABLED exactly.
				Row statusRow = dataObj.getRow("Ptrx_UserStatus");
				status = (String)statusRow.get("STATUS");
				isDisabledUser = ((status != null) && (status.equals(UserUtils.DISABLED))) ? true : false ;
			}
		} catch (Exception e) {
			log.log(Level.SEVERE, e.getMessage(), e);
		}
		return isDisabledUser;
	}
	
	/**
	 * Identifies whether the user account is active
	 * @param userLoginName - The login name of the user
	 * @return Boolean 
	 */
	public static boolean isActiveUser(String userLoginName) {
		// Resolves the login name to an id within the org held in thread-local state, so the
		// caller must have that org set.
		Long userId = MSPUtil.getUserId(userLoginName, Long.valueOf(MSPUtil.getOrgIdFromThreadLocal()));
		return isActiveUser(userId);
	}
	
	/**
	 * Identifies whether the user account is active and allowed web access
	 * @param userId : The user id to be checked.
	 * @return Boolean 
	 */
	public static boolean isActiveUser(Long userId){
		// Starts true, so a failed lookup or a user with no status row counts as active; in the
		// no-row case the web-access flag is not consulted at all.
		boolean isActiveUser=true;
		try{
			boolean isWebAccessEnabled=UserUtil.isWebAccessAllowed(userId);
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_UserStatus", "USERID", userId);
			String status = null;
			if (dataObj.containsTable("Ptrx_UserStatus")){
				Row statusRow = dataObj.getRow("Ptrx_UserStatus");
				status = (String)statusRow.get("STATUS");
				// False when STATUS is DISABLED or web access is not allowed. For example, ACTIVE
				// with web access off gives false, and a null STATUS with web access on gives
				// true.
				isActiveUser=(status!=null && UserUtils.DISABLED.equals(status) || isWebAccessEnabled==false) ?false : true ;
			}
		}catch(Exception e){
			log.log(Level.SEVERE, e.getMessage(), e);
		}
		
		return isActiveUser;
	}
	
	/**
	 * Get the details of the users with the given status
	 * @return HashMap<String, LinkedHashMap>
	 * @throws Exception
	 */
	public static HashMap<String, LinkedHashMap> getUsersDetails(String status, boolean includeNullEntries) throws Exception {
		// Keyed by the user id as a string; each value is an ordered map of USERID, LOGINNAME and
		// USERNAME. On an exception the rows gathered so far are returned.
		HashMap<String, LinkedHashMap> allUsersDetails = new HashMap<String, LinkedHashMap>();
		try {
			SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("AaaLogin"));

			ArrayList columnsList = new ArrayList();
			columnsList.add(new Column("AaaLogin","*"));
			columnsList.add(new Column("AaaUser","*"));
			columnsList.add(new Column("Ptrx_UserStatus","*"));
			queryImpl.addSelectColumns(columnsList);

			Join join = new Join("AaaLogin", "AaaUser", new String[]{"USER_ID"}, new String[]{"USER_ID"}, 1);
			queryImpl.addJoin(join);

			join = new Join("AaaUser", "Ptrx_UserStatus", new String[]{"USER_ID"}, new String[]{"USERID"}, 1);
			queryImpl.addJoin(join);
			
			// includeNullEntries is honoured only for ACTIVE: the filter then also matches a null
			// STATUS, so users without a recorded status are listed as active. For any other
			// status, only exact matches are returned.
			Criteria criteria = new Criteria(new Column("Ptrx_UserStatus", "STATUS"), status, 0);
			if(includeNullEntries && status != null && status.equals(UserUtils.ACTIVE))	{
				criteria = criteria.or(new Column("Ptrx_UserStatus", "STATUS"), null, 0);
			}
			queryImpl.setCriteria(criteria);

			DataObject usersDObj = PersistenceHandler.persistence.get(queryImpl);
			// One entry per AaaUser row; the login name is then looked up within the same fetched
			// DataObject rather than by a new query.
			Iterator it = usersDObj.getRows("AaaUser");
			LinkedHashMap userDetails = null;
			String loginName = null;
			String userAuditName=null;
			String fname="";
			String lname="";
			Row userRow = null;
			while(it.hasNext()){
				userDetails = new LinkedHashMap();
				userRow = (Row)it.next();
				Long userId = (Long)userRow.get("USER_ID");
				// The first-name part of the display name is read from MIDDLE_NAME.
				fname = (String)userRow.get("MIDDLE_NAME");
				lname = (String)userRow.get("LAST_NAME");
				loginName = (String)usersDObj.getValue("AaaLogin", "NAME", new Criteria(new Column("AaaLogin", "USER_ID"), userId, 0));
				
				//if fname is empty, the login name is used as the display name.
				if(fname!=null && !"".equals(fname)){
					// With a Japanese base language and a non-blank last name, the last name comes
					// first. For example, first F and last L give "L F" under ja and "F L"
					// otherwise, and a blank last name gives just "F".
					if("ja".equals(I18NUtil.getBaseLanguageCode()) && lname != null && !"".equals(lname.trim())){
						userAuditName = lname.concat(" ").concat(fname);
					}
					else
					{
						if(lname==null || lname.trim().equals(""))
							userAuditName=fname;
						else
							userAuditName = fname.concat(" ").concat(lname);
					}
					
				}
				else
				{
					// No first name means the login name doubles as the display name.
					userAuditName = loginName;
				}
				
				userDetails.put("USERID", userId);
				userDetails.put("LOGINNAME", loginName);
				userDetails.put("USERNAME", userAuditName);

				allUsersDetails.put(userId.toString(), userDetails);
				
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return allUsersDetails;
	}

	/**
	 * Check an entry is available for a value in one table
	 */
	public static boolean isEntryAvailable(String value,String tableName,String columnName)	{
		boolean result = false;
		try {
			// Counts rows whose column equals the value exactly; any positive count gives true,
			// and an error gives false.
			int count = PersistenceHandler.getRowCount(tableName, columnName, new Criteria(new Column(tableName, columnName), value, 0));
			result = (count > 0)? true : false;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	//If changing roleId of the Admin user remove the user from the Authorized Admin list (Ptrx_AuthorizedAdmin).
	public static void authorizedAdminRemoveCheck(Long userId, Long newroleId) throws Exception {
		 
		// Acts only when the new role id equals that of the privileged administrator default role.
		// Then an existing authorized-admin row for the user in the current thread-local org is
		// deleted.
		if(AuthUtil.getRoleId(RoleConstants.DefaultRoles.privileged_administrator().roleName).equals(newroleId)){
			Boolean isAuthorizedAdmin = isAuthorizedAdmin(userId);
			
			// isAuthorizedAdmin returns the stored flag, so a row that holds false is left in
			// place here.
			if(isAuthorizedAdmin){
				deleteFromAuthorizedAdminList(userId,null);
			}
			
		}
	}
	
	public static boolean deleteFromAuthorizedAdminList(Long userId,Long orgId){
		// A null org means the org of the current thread-local context.
		if(orgId == null) {
			orgId = MSPUtil.getOrgIdLongFromThreadLocal();
		}
		try {
			Criteria criteria = new Criteria(new Column("Ptrx_AuthorizedAdmin", "USERID"), userId, 0);
			criteria = criteria.and(new Criteria(new Column("Ptrx_AuthorizedAdmin", "ORGID"), orgId, 0));
			// Removes every row matching both user and org; true only says no exception occurred,
			// not that a row existed.
			PersistenceHandler.persistence.delete(criteria);
			return true;
		}catch (Exception e) {
			log.log(Level.INFO,"Error occured While removing user from Authorized Admin list!");
			e.printStackTrace();
			return false;
		}
	}
	
	public static Boolean isAuthorizedAdmin(Long userId) {
		return isAuthorizedAdmin(userId, null);
	}

	public static Boolean isAuthorizedAdmin(Long userId, Long orgId) {
		// False when no row matches user and org or the query fails; otherwise it is the stored
		// ISAUTHORIZEDADMIN of the first matching row.
		Boolean isAuthorizedAdmin = false;
		if (orgId == null) {
			orgId = MSPUtil.getOrgIdLongFromThreadLocal();
		}
		try {
			SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_AuthorizedAdmin"));
			Criteria criteria = new Criteria(new Column("Ptrx_AuthorizedAdmin", "USERID"), userId, 0);
			criteria = criteria.and(new Criteria(new Column("Ptrx_AuthorizedAdmin", "ORGID"), orgId, 0));
			selectQuery.setCriteria(criteria);
			selectQuery.addSelectColumn(new Column("Ptrx_AuthorizedAdmin", "*"));
			DataObject dataObject = PersistenceHandler.persistence.get(selectQuery);
			if(dataObject != null && dataObject.containsTable("Ptrx_AuthorizedAdmin")) {
				isAuthorizedAdmin = (Boolean) dataObject.getFirstValue("Ptrx_AuthorizedAdmin", "ISAUTHORIZEDADMIN");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return isAuthorizedAdmin;
	}
	
	public static JSONObject getAuthorizedAdmin(Long loginUserId) {
		JSONObject adminList = new JSONObject();
		JSONObject unAuthorizedAdmin = new JSONObject();
		JSONObject authorizedAdmin = new JSONObject();
		String loginUserName = null;
		try {
			// Candidates are all users holding the settings feature role; the map value's first
			// element is used as the display name.
			Map<Long, String[]> users = PMPUserUtil.getUsersContainingFeatureRole(Roles.FeatureRole.get("PMPSettings").roleName, true);
			for(Long userId: users.keySet()) {
				String userName = users.get(userId)[0];
				// The logged-in user is kept out of both lists and reported separately under
				// LOGINUSER. Everyone else is split by their authorized flag in the current org.
				if(!loginUserId.equals(userId)) {
				if(isAuthorizedAdmin(userId)) {
					authorizedAdmin.put(userId.toString(), PasstrixliteUtil.encodeHTML(userName));
				} else {
					unAuthorizedAdmin.put(userId.toString(), PasstrixliteUtil.encodeHTML(userName));
				}
				} else {
					loginUserName = userName;
				}
			}
			JSONObject loginUser = new JSONObject();
			loginUser.put("USERID", loginUserId);
			loginUser.put("USERNAME", PasstrixliteUtil.encodeHTML(loginUserName));
			// Result shape: LOGINUSER holds USERID and USERNAME, and AUTHORIZEDADMIN and
			// UNAUTHORIZEDADMIN each map a user id string to an HTML-encoded name.
			adminList.put("LOGINUSER", loginUser);
			adminList.put("AUTHORIZEDADMIN", authorizedAdmin);
			adminList.put("UNAUTHORIZEDADMIN", unAuthorizedAdmin);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return adminList;
	}

	public static JSONObject updateAuthorizedAdmin(HttpServletRequest request) {
		// Starts as a failure, so a caller who is not an authorized admin, a malformed body, or
		// any exception yields STATUS FAILED with the update-failed message.
		String status="FAILED";
		String message=I18NUtil.getMsg("java.user.update_failed");
		
		JSONObject response=new JSONObject();
		try {
			
			StringBuilder stringBuilder = new StringBuilder();
			BufferedReader bufferedReader =request.getReader();
			
			Long loginUserId = PersistenceHandler.getUserId(request);
			String loginUser= PasstrixliteUtil.getLoginName();
			String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
			Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
			// Only an authorized admin of the current org may change the list; the body is read
			// only after this check.
			if(isAuthorizedAdmin(loginUserId)) {
				String data;
				while((data = bufferedReader.readLine()) != null) {
					stringBuilder.append(data);
				}
				
				String jsonString = stringBuilder.toString();
				
				JSONObject json = new JSONObject(jsonString);
				
				// Both keys must be present, for example
				// {"authorizedAdmin":[5,7],"unAuthorizedAdmin":[9]}. getJSONArray throws on a
				// missing key before any row is written.
				JSONArray authorizedAdminArray = json.getJSONArray("authorizedAdmin");
				JSONArray unAuthorizedAdminArray = json.getJSONArray("unAuthorizedAdmin");
				
				// Loads every authorized-admin row once; each loop works on its own clone, so rows
				// added while granting are not seen by the revoking loop's snapshot.
				DataObject doFromTable = PersistenceHandler.getObjects("Ptrx_AuthorizedAdmin", (Criteria) null);
			
				if(authorizedAdminArray != null && authorizedAdminArray.length() > 0) {
					DataObject authorizedAdminDO = (DataObject) doFromTable.clone();
					for(int i = 0; i < authorizedAdminArray.length(); i++) {
						Long userId = authorizedAdminArray.getLong(i);
						// The caller's own id is skipped, so an admin cannot change their own
						// authorization through this request.
						if(! userId.equals(loginUserId)) {
							Criteria criteria = new Criteria(new Column("Ptrx_AuthorizedAdmin","USERID"),userId,0);
							criteria = criteria.and(new Criteria(new Column("Ptrx_AuthorizedAdmin","ORGID"),orgId,0));
							// Looked up in the snapshot by user and org. An existing row is
							// flipped with a direct update query; otherwise a new row is added to
							// the clone and the clone is persisted.
							Row existingRow = authorizedAdminDO.getRow("Ptrx_AuthorizedAdmin", criteria);
							if(existingRow != null) {
								UpdateQuery updateQuery = new UpdateQueryImpl("Ptrx_AuthorizedAdmin");
								updateQuery.setCriteria(criteria);
								updateQuery.setUpdateColumn("ISAUTHORIZEDADMIN", Boolean.TRUE);
								PersistenceHandler.persistence.update(updateQuery);
							} else {
								Row row = new Row("Ptrx_AuthorizedAdmin");
								row.set("USERID", userId);
								row.set("ORGID", orgId);
								row.set("ISAUTHORIZEDADMIN", Boolean.TRUE);
								authorizedAdminDO.addRow(row);
								PersistenceHandler.persistence.update(authorizedAdminDO);
							}
							// Each processed id is audited individually, whether its row was
							// updated or inserted.
							PersistenceHandler.userAudit(PersistenceHandler.getUserName(userId), loginUser, ipAddress, AuditConstants.adminAuthorized);
						}
					}
				}
				
				if(unAuthorizedAdminArray != null && unAuthorizedAdminArray.length() > 0) {
					DataObject unAuthorizedAdminDO = (DataObject) doFromTable.clone();
					for(int i = 0; i < unAuthorizedAdminArray.length(); i++) {
						Long userId = unAuthorizedAdminArray.getLong(i);
						if(! userId.equals(loginUserId)) {
							Criteria criteria = new Criteria(new Column("Ptrx_AuthorizedAdmin","USERID"),userId,0);
							criteria = criteria.and(new Criteria(new Column("Ptrx_AuthorizedAdmin","ORGID"),orgId,0));
							// Same upsert as the granting loop, but writing false, so a revoked
							// user keeps a row that holds false rather than losing it.
							Row existingRow = unAuthorizedAdminDO.getRow("Ptrx_AuthorizedAdmin", criteria);
							if(existingRow != null) {
								UpdateQuery updateQuery = new UpdateQueryImpl("Ptrx_AuthorizedAdmin");
								updateQuery.setCriteria(criteria);
								updateQuery.setUpdateColumn("ISAUTHORIZEDADMIN", Boolean.FALSE);
								PersistenceHandler.persistence.update(updateQuery);
							} else {
								Row row = new Row("Ptrx_AuthorizedAdmin");
								row.set("USERID", userId);
								row.set("ORGID", orgId);
								row.set("ISAUTHORIZEDADMIN", Boolean.FALSE);
								unAuthorizedAdminDO.addRow(row);
								PersistenceHandler.persistence.update(unAuthorizedAdminDO);
							}
							PersistenceHandler.userAudit(PersistenceHandler.getUserName(userId), loginUser, ipAddress, AuditConstants.adminUnauthorized);
						}
					}
				}
				// Reached even when both arrays are empty, which counts as a successful update.
				status = "SUCCESS";
				message = I18NUtil.getMsg("java.authorized_admin.updated_successfully");
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		response.put("STATUS", status);
		response.put("MESSAGE", message);
		return response;
	}
	
	public static Boolean isImportedUser(Long userId) {
		Boolean isImportedUser = false;
		try {
			Criteria criteria = new Criteria(new Column("Ptrx_UserDetails" ,"USERID"), userId, 0);
			DataObject dobj = PersistenceHandler.getObjects("Ptrx_UserDetails",criteria);
			// Reads the first matching row; any non-null value other than 0 marks the user as
			// imported, and a missing row or an error gives false.
			Long userType = (Long)dobj.getFirstValue("Ptrx_UserDetails", "ISIMPORTEDUSER");
			if(userType != null && ! userType.equals(0L)) {
				isImportedUser = true;	
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return isImportedUser;
	}
	
	public static Long getUserType(Long userId) throws Exception {
		Criteria criteria = new Criteria(new Column("Ptrx_UserDetails" ,"USERID"), userId, 0);
		DataObject dobj = PersistenceHandler.getObjects("Ptrx_UserDetails",criteria);
		// Returns the raw ISIMPORTEDUSER value, with 0 substituted when the row or value is
		// missing; query failures propagate to the caller.
		Long userType = (Long)dobj.getFirstValue("Ptrx_UserDetails", "ISIMPORTEDUSER");
		if(userType == null) {
			userType = 0L;
		}
		return userType;
	}
	
	public static void changeAuthorizedAdmin(Long oldUserId , Long newUserId, Long orgId) throws Exception {
		Criteria criteria = new Criteria(new Column("Ptrx_AuthorizedAdmin" , "USERID"), oldUserId, 0);
		criteria = criteria.and(new Criteria(new Column("Ptrx_AuthorizedAdmin" , "ORGID"), orgId, 0));

		// The old user's row for this org is always deleted first, whatever its flag.
		DeleteQuery delete = new DeleteQueryImpl("Ptrx_AuthorizedAdmin");
		delete.setCriteria(criteria);
		PersistenceHandler.persistence.delete(delete);
		boolean isUserRolePMPSettings = PMPUserUtil.isUserWithFeatureRole(newUserId, Roles.FeatureRole.get("PMPSettings").roleName);
		// The new user is inserted as authorized only if not already flagged true in that org and
		// holding the settings feature role. A new user with an existing row that holds false
		// matches the first test, so a second row is attempted.
		if(! isAuthorizedAdmin(newUserId,orgId) && isUserRolePMPSettings) {
			Row row = new Row("Ptrx_AuthorizedAdmin");
			row.set("ORGID", orgId);
			row.set("USERID", newUserId);
			row.set("ISAUTHORIZEDADMIN", Boolean.TRUE);
			DataObject dobj = PersistenceHandler.getNewDO();
			dobj.addRow(row);
			PersistenceHandler.persistence.update(dobj);
		}
		log.log(Level.INFO, "User has PMP_settings role - "+isUserRolePMPSettings);
	}
	
	public static void addAuthorizedUser(Long userId,Long orgId) {
		try {
			// Inserts unconditionally with the flag true; it does not check for an existing row
			// for the same user and org.
			Row row = new Row("Ptrx_AuthorizedAdmin");
			row.set("USERID", userId);
			row.set("ORGID", orgId);
			row.set("ISAUTHORIZEDADMIN", Boolean.TRUE);
			DataObject dobj = PersistenceHandler.getNewDO();
			dobj.addRow(row);
			PersistenceHandler.persistence.update(dobj);
		} catch (Exception e) {
			log.log(Level.SEVERE,e.getMessage(),"Failed to add user to AUTHORIZED ADMIN table for ORG ID "+orgId);
			e.printStackTrace();
		}
	}
	
	/**
	 * @param userId
	 * @return EmailId associated with user id
	 * @throws Exception
	 */
	public static String getUserEmailId(Long userId) throws Exception{
		
		Table baseTable = new Table("AaaContactInfo");
		SelectQuery query = new SelectQueryImpl(baseTable);
		String[] confJoinCol1 = {"CONTACTINFO_ID"};
		String[] confJoinCol2 = {"CONTACTINFO_ID"};

		Column confColumn = new Column("AaaContactInfo","*");
		query.addSelectColumn(confColumn);
		query.addSelectColumn(new Column("AaaUserContactInfo", "*"));
		// The chain runs from contact info through the user-contact link and login to the account,
		// filtered by the login's user id. The fetch skips the org-scoping criteria, so users of
		// any org are found.
		Join resourceConfJoin= new Join("AaaContactInfo", "AaaUserContactInfo", confJoinCol1, confJoinCol2, 2);

		query.addJoin(resourceConfJoin);

		String[] confJoinCol3 = {"USER_ID"};
		String[] confJoinCol4 = {"USER_ID"};

		query.addSelectColumn(new Column("AaaLogin", "*"));
		resourceConfJoin= new Join("AaaUserContactInfo", "AaaLogin", confJoinCol3, confJoinCol4, 2);

		query.addJoin(resourceConfJoin);

		String[] confJoinCol5 = {"LOGIN_ID"};
		String[] confJoinCol6 = {"LOGIN_ID"};

		query.addSelectColumn(new Column("AaaAccount", "*"));
		resourceConfJoin= new Join("AaaLogin", "AaaAccount", confJoinCol5, confJoinCol6, 2);

		query.addJoin(resourceConfJoin);

		Column col = new Column("AaaLogin", "USER_ID");
		Criteria crit = new Criteria(col, userId, 0);
		query.setCriteria(crit);
		DataObject mailDO = PersistenceHandler.getObjectsSkipMSPCriteria(query);
		Iterator emailItr = mailDO.getRows("AaaContactInfo");
		while (emailItr.hasNext()) {
			Row emailRow = (Row) emailItr.next();
			String emailId = (String) emailRow.get("EMAILID");
			//checking the mailid is valid
			if(ClientUtil.validateInput("(?i)[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$",emailId)){
				return emailId;
			}
		}
		
		return "";
	}
	
	
	/**
	 * Checking the user is exist or not
	 * @param userId userID
	 * @return True if user is exist else return false
	 * @throws Exception
	 */
	public static boolean isUserExists(Long userId) throws Exception{
		boolean isExists = false;
		// Existence means at least one AaaLogin row carries this user id.
		int rowCount = PersistenceHandler.getRowCount("AaaLogin", "USER_ID", userId, false);
		if(rowCount > 0){
			isExists=true;
		}
		return isExists;
	}
	
	
	/**
	 * Get the ids of the users with the given status
	 * @param status
	 * @param includeNullEntries
	 * @return userIds
	 */
	public static ArrayList<Long> getUsersDetailsOnStatus(String status, Boolean includeNullEntries) {
		ArrayList<Long> usersArray = new ArrayList<>();
		try {
			
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AaaUser"));
			
			Join userStatusJon = new Join("AaaUser", "Ptrx_UserStatus", new String[] {"USER_ID"}, new String[] {"USERID"}, 1);
			
			selectQuery.addJoin(userStatusJon);
			
			selectQuery.addSelectColumn(Column.getColumn("AaaUser","USER_ID"));
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_UserStatus","STATUS"));
			
			Column column = Column.getColumn("Ptrx_UserStatus", "STATUS");
			Criteria criteria = new Criteria(column, status, 0);
			
			// Same status filter as getUsersDetails: null statuses are included only for ACTIVE
			// with the flag set. A null includeNullEntries fails on unboxing and yields the empty
			// list.
			if(includeNullEntries && status != null && status.equals(UserUtils.ACTIVE))	{
				criteria = criteria.or(column, null, 0);
			}
			
			selectQuery.setCriteria(criteria);
			
			DataObject dataObject = PersistenceHandler.persistence.get(selectQuery);
			// Only user ids are collected, in the order the rows come back; on any exception the
			// list is returned empty or partly filled.
			dataObject.getRowsAsStream("AaaUser").forEach(row -> usersArray.add(row.getLong("USER_ID")));
		} catch (Exception e) {
			log.log(Level.SEVERE, e.getMessage(), e);
		}
		
		return usersArray;
		
	}
	
	/**
	 * Updates the status of several users at once.
	 * @param userData
	 * @param statusVal
	 * @param loggedInUserId
	 * @throws Exception
	 */
	public static void updateBulkUserStatus(List<Long> userData, boolean statusVal, Long loggedInUserId) throws Exception {

		String status = statusVal ? ACTIVE : DISABLED;
		Long currentTime = System.currentTimeMillis();

			Column column = Column.getColumn("Ptrx_UserStatus", "USERID");
			// Existing status rows for the whole list are fetched in a single query, so each id
			// below is matched in memory rather than by its own query.
			DataObject dataObject = PersistenceHandler.getObjects("Ptrx_UserStatus", new Criteria(column, userData.toArray(), 8));

			// update existing status rows, add rows for users without one
			userData.stream().forEach((userId) -> {
				try{
					Row row = dataObject.getRow("Ptrx_UserStatus", new Criteria(column, userId, 0));
					Row updateRow = row == null ? new Row("Ptrx_UserStatus") : row;
					updateRow.set("USERID", userId);
					updateRow.set("STATUS", status);
					updateRow.set("UPDATEDTIME", new Timestamp(currentTime));
					updateRow.set("UPDATEDUSER", loggedInUserId);

					if (row == null) {
						dataObject.addRow(updateRow);
					} else {
						dataObject.updateRow(updateRow);
					}
				}catch(Exception e){
					log.log(Level.SEVERE,"Exception at updating the userStatus to active/locked:updateBulkUserStatus()::  " + e.getMessage());
				}
			});
			// All changes are written in one call at the end; a failure here propagates to the
			// caller.
			PersistenceHandler.update(dataObject);
	}

	 /**
     * Gets the user id of the session with the given SSO id.
     * @param ssoId
     * @return USER_ID
     */
	public static Long getUserIdFromJsessionSSO(String ssoId) throws Exception {
		SelectQuery select = new SelectQueryImpl(Table.getTable("AaaAccHttpSession"));

		select.addSelectColumn(Column.getColumn("AaaAccSession", "*"));
		select.addSelectColumn(Column.getColumn("AaaAccount", "*"));
		select.addSelectColumn(Column.getColumn("AaaLogin", "*"));

		// Walks from the HTTP session record to the session, then to the account and then to the
		// login, matching on the SSO id; org-scoping criteria are skipped.
		select.addJoin(new Join("AaaAccHttpSession", "AaaAccSession", new String[] {"SESSION_ID"}, new String[] {"SESSION_ID"}, 2));
		select.addJoin(new Join("AaaAccSession", "AaaAccount", new String[] {"ACCOUNT_ID"}, new String[] {"ACCOUNT_ID"}, 2));
		select.addJoin(new Join("AaaAccount", "AaaLogin", new String[] {"LOGIN_ID"}, new String[] {"LOGIN_ID"},
				2));

		select.setCriteria(new Criteria(Column.getColumn("AaaAccHttpSession", "SSO_ID"), ssoId, 0));

		DataObject dobj = PersistenceHandler.getObjectsSkipMSPCriteria(select);

		// Returns the user id of the first matching login row, or null when the SSO id matches no
		// session chain.
		if(dobj.containsTable("AaaLogin")) {
			Long userId = (Long)dobj.getFirstValue("AaaLogin", "USER_ID");
			return userId;
		}
		return null;
	}
}
