package com.adventnet.passtrix.scim.utils;

import com.adventnet.client.util.LookUpUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.restapi.PMPAPIUserUtil;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.passtrix.user.controller.UserDataRequestMethods;
import com.adventnet.passtrix.utils.AutoLogonHelperUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PasswordGenerator;
import com.adventnet.passtrix.utils.UserUtils;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScimUserHandler {

    /**
     * method to parse map of UserDetails to respective SCIM User Object.
     * 
     * @param userDetails map values containing the userdetails.
     * @return jsonobject of complete details for the given userid
     */
    public static JSONObject getUserResponse(Map userDetails)
    {
        // The map must hold isUserLocked as a Boolean and a non-null userId, or building the
        // response throws.
        JSONObject responseObject = new JSONObject();

        responseObject.put("id", userDetails.get("userId")); // Resource Id

        /*** parse the userName from request ***/
        responseObject.put("userName", userDetails.get("userName"));

        /*** parse the isactive from request ***/
        responseObject.put("active", !(Boolean) userDetails.get("isUserLocked"));

        JSONObject name = new JSONObject();
        name.put("givenName", userDetails.get("firstName"));
        name.put("familyName", userDetails.get("lastName"));
        responseObject.put("name", name);

        /*** emails construction ***/
        JSONObject primaryEmail = new JSONObject();
        primaryEmail.put("type", "work");
        primaryEmail.put("primary", true);
        primaryEmail.put("value", userDetails.get("email"));

        JSONArray emails = new JSONArray();
        emails.put(primaryEmail);
        responseObject.put("emails", emails);

        /*** roles construction ***/
        JSONObject primaryRole = new JSONObject();
        primaryRole.put("primary", true);
        primaryRole.put("value", userDetails.get("role"));

        JSONArray roles = new JSONArray();
        roles.put(primaryRole);
        responseObject.put("roles", roles);

        /*** userType construction ***/
        String userType = (String) userDetails.get("userType");
        JSONObject domainDetails = new JSONObject();
        domainDetails.put("userType", userType);

        // The extension object is keyed by its schema URN, and the same URN is listed in schemas
        // below.
        responseObject.put("urn:ietf:params:scim:schemas:extension:pam360_domain:2.0:User", domainDetails);

        JSONObject meta = new JSONObject();
        meta.put("resourceType", "User");
        meta.put("created", userDetails.get("dateCreated")); // user creation time

        meta.put("location", ScimUtils.getScimURILocation("Users", userDetails.get("userId").toString()));

        responseObject.put("meta", meta);

        JSONArray schemas = new JSONArray();
        schemas.put("urn:ietf:params:scim:schemas:core:2.0:User");
        schemas.put("urn:ietf:params:scim:schemas:extension:pam360_domain:2.0:User");
        responseObject.put("schemas", schemas);

        return responseObject;

    }

    /**
     * method to parse map of UserList to respective SCIM User list object.
     * 
     * @param userList containing the list of UserDetails map.
     * @param requestParams map values containing the pagination data.
     * @return jsonobject containing the list of user's details
     */
    public static JSONObject getUserListResponse(JSONObject userList, JSONObject requestParams)
    {
        JSONObject responseObject = new JSONObject();
        responseObject.put("totalResults", userList.get("totalRows"));
        responseObject.put("itemsPerPage", requestParams.get("limit"));

        // For example, an internal startIndex of 0 is reported as 1, and 20 as 21.
        int startIndex = requestParams.getInt("startIndex") + 1;  //for SCIM 1 based indexing is needed.
        responseObject.put("startIndex", startIndex);

        JSONArray resources = new JSONArray();

        // Without Details the Resources array stays empty, while totalResults still comes from
        // totalRows.
        if (userList.has("Details")) {
        	// opt returns the stored object itself, so Details must hold an ArrayList of maps or
        	// the cast throws ClassCastException.
        	ArrayList<Map<String, String>> userDetailsList = (ArrayList<Map<String, String>>) userList.opt("Details");

        	for(Map userDetails: userDetailsList){
        		resources.put(getUserResponse(userDetails));
        	}
        }

        responseObject.put("Resources", resources);

        JSONArray schemas = new JSONArray();
        schemas.put("urn:ietf:params:scim:api:messages:2.0:ListResponse");
        responseObject.put("schemas", schemas);

        return responseObject;

    }

    /**
     * method to create user using the scim details.
     * 
     * @param loggedInUserId user id of logged in user.
     * @param loggedInUserName user name of logged in user.
     * @param requestBody contains the request details to create user.
     * @param ipAddress ip address of logged in user.
     * @return jsonobject containing the status of operation.
     * @throws Exception
     */
	public static JSONObject createUser(Long loggedInUserId, String loggedInUserName, JSONObject requestBody, String ipAddress) throws Exception
	{
		JSONObject responseObject = new JSONObject();
		
		/** Core Schema **/
		JSONObject requestParams = new JSONObject();
		
		// userName;
		String newUserName = requestBody.optString("userName", "");

		if("".equals(newUserName)) {
			String scimErrorMsg = I18NUserUtil.getI18NMsg("jsp.admin.users.CreateAPIUser.Please_enter_a_valid_username");
			return JSONOutputUtils.setErrorStatus(scimErrorMsg);
		}
		
		responseObject.put("userName", newUserName);
		
		// A missing extension object becomes an empty one, so ignorePassword defaults to false.
		JSONObject extraParams = requestBody.optJSONObject("urn:ietf:params:scim:schemas:extension:pam360_params:2.0:User", new JSONObject());
		
		// With ignorePassword true, any password in the body is skipped and one is generated from
		// the default rule. A password is also generated when it is missing or empty.
		boolean ignorePassword = extraParams.optBoolean("ignorePassword", false);
		
		String newPassword = "";
		
		if(!ignorePassword) {
			// password;
			newPassword = requestBody.optString("password", "");
		}
		
		if("".equals(newPassword)) {
			newPassword = PasswordGenerator.generatePassword(PersistenceHandler.getDefaultRule());
		}

		JSONObject name  = requestBody.optJSONObject("name");
		String firstName = "";
		String lastName = "";
		
		if(name == null) {
			String scimErrorMsg = I18NUserUtil.getI18NMsg("java.scim.api.invalid_name");
			return JSONOutputUtils.setErrorStatus(scimErrorMsg);
		} else {
			firstName = name.optString("givenName", "");
			lastName = name.optString("familyName", "");
		}
		
		// Only the empty string is rejected, for both name parts.
		if("".equals(firstName) || "".equals(lastName)) {
			String scimErrorMsg = I18NUserUtil.getI18NMsg("java.scim.api.invalid_name");
			return JSONOutputUtils.setErrorStatus(scimErrorMsg);
		}
		
		// The name object is echoed as received, including any keys other than givenName and
		// familyName.
		responseObject.put("name", name);
		
		// emails: the primary entry of type "work" is used

		JSONArray emails = requestBody.optJSONArray("emails");
				
		if(emails == null || emails.length() == 0) {
			String scimErrorMsg = I18NUserUtil.getI18NMsg("java.scim.api.invalid_email");
			return JSONOutputUtils.setErrorStatus(scimErrorMsg);
		}
		
		String emailAddress = "";
		// Only the first entry with primary true and type "work" counts. An array holding only
		// other entries leads to the invalid email error.
		emailAddress = getPrimaryEmail(emails);
		
		if("".equals(emailAddress)) {
			String scimErrorMsg = I18NUserUtil.getI18NMsg("java.scim.api.invalid_email");
			return JSONOutputUtils.setErrorStatus(scimErrorMsg);
		}
		
		/*** emails construction ***/
        JSONObject primaryEmail = new JSONObject();
        primaryEmail.put("type", "work");
        primaryEmail.put("primary", true);
        primaryEmail.put("value", emailAddress);

        JSONArray emailsArr = new JSONArray();
        emailsArr.put(primaryEmail);
        responseObject.put("emails", emailsArr);
		
		// roles
		//[{"value":"Administrator", "primary": "True"}]
		JSONArray roles = requestBody.optJSONArray("roles", new JSONArray());
		JSONObject result = getPrimaryRole(roles);
		
		if(!result.getBoolean("status")) {
			return result;
		}
		
		String role = result.getString("role");

		if("".equals(role)) {
			role = RoleUtil.getDefaultRole();
		}
		
		JSONObject primaryRole = new JSONObject();
        primaryRole.put("primary", true);
        primaryRole.put("value", role);
        
        JSONArray roleArray = new JSONArray();
        roleArray.put(primaryRole);
        responseObject.put("roles", roleArray);
		
		// active - boolean
		boolean active = requestBody.optBoolean("active", true);
		responseObject.put("active", active);			

		// The duplicate-name check runs after all field validation, so a request with both a bad
		// field and a taken name reports the bad field.
		if(PersistenceHandler.isUserExists(newUserName)) {
			String scimErrorMsg = I18NUserUtil.getI18NMsg("java.PersistenceHandler.User_Account___userAccount", new String[]{newUserName});
			return JSONOutputUtils.setErrorStatus(scimErrorMsg);	
		}
		
		/** domain Schema **/
		JSONObject domainDetails = requestBody.optJSONObject("urn:ietf:params:scim:schemas:extension:pam360_domain:2.0:User", new JSONObject());
		// userType defaults to the string "0" when the domain extension or its key is absent. The
		// domain is lowercased before it is stored.
		String userType = domainDetails.optString("userType", "0");
		String domain = domainDetails.optString("domain", "");
		
		requestParams.put("LOGGEDINUSERID", loggedInUserId);
		requestParams.put("loggedInUserName", loggedInUserName);
		requestParams.put("ipAddress", ipAddress);
		// The same client type 20 is passed to every audit call and role update in this class.
		requestParams.put("clientType", 20);
        requestParams.put("SERVERPORT", PMPAPIUserUtil.getServerPort());
        requestParams.put("ISPAM", FeatureEditionMapper.isPAM());
		requestParams.put("ISREQUESTFROMAPI", true);
		requestParams.put("USERNAME", newUserName);
		requestParams.put("PASSWORD", newPassword);
		requestParams.put("FIRSTNAME",firstName);
		requestParams.put("LASTNAME", lastName);
		requestParams.put("EMAIL", emailAddress);
		requestParams.put("ROLE", role);
		requestParams.put("USERTYPE", userType);
		requestParams.put("DOMAIN", domain.toLowerCase());
		requestParams.put("IS_SCIM", true); //since user created using SCIM

		JSONObject outputData = UserDataRequestMethods.addUserData(requestParams);
		
						
		// Success is judged only by the presence of USERID in the result. The error text comes
		// from its message key.
		if(outputData.isEmpty() || !outputData.has("USERID")){
			
			//error
			return JSONOutputUtils.setErrorStatus(outputData.getString("message"));
		}
			
		Long createdUserId = outputData.getLong("USERID");
		
		responseObject.put("id", createdUserId);
		
		// The account is created first and only afterwards disabled, because updateUserStatus
		// needs the new USERID.
		if(!active){
			UserUtils.updateUserStatus(createdUserId, active, loggedInUserId);
		}
		
		JSONObject meta = new JSONObject();
		meta.put("resourceType", "User");
		meta.put("location", ScimUtils.getScimURILocation("Users", createdUserId.toString()));
		responseObject.put("meta", meta);

		JSONArray schemas = new JSONArray();
		schemas.put("urn:ietf:params:scim:schemas:core:2.0:User");
		responseObject.put("schemas", schemas);

		return JSONOutputUtils.setSuccessStatus(responseObject);
	}	
	
	/**
	 * Returns the value of the first entry marked primary with type "work" (compared
	 * case-sensitively). Returns an empty string when no entry matches or the matching entry has
	 * no value.
	 */
	private static String getPrimaryEmail(JSONArray emails)
	{
		String emailAddress = "";
		
		for(int index = 0; index < emails.length(); index++){
			JSONObject email = emails.getJSONObject(index);
			String emailType = email.optString("type", "");
			boolean isPrimary = email.optBoolean("primary", false);
			
			if(isPrimary && "work".equals(emailType)){
				emailAddress = email.optString("value", "");
				break;
			}
		}
		
		return emailAddress;
		
	}
	
	/**
	 * Only the first entry marked primary is checked. An empty value, or a name with no role id,
	 * is an error. When no entry is primary, the result is success with an empty role and the
	 * caller applies the default.
	 */
	private static JSONObject getPrimaryRole(JSONArray roles) throws Exception
	{
		String role = "";

		for(int index = 0; index < roles.length(); index++){
			JSONObject roleObj = roles.getJSONObject(index);
			boolean isPrimary = roleObj.optBoolean("primary", false);

			if(isPrimary){
				role = roleObj.optString("value", "");

				if("".equals(role)) {
					String scimErrorMsg = I18NUserUtil.getI18NMsg("java.scim.api.invalid_role");
					return JSONOutputUtils.setErrorStatus(scimErrorMsg);
				}

				Long roleId = RoleUtil.getPtrx_Role_Id(role);

				if(roleId == null) {
					String scimErrorMsg = I18NUserUtil.getI18NMsg("java.scim.api.invalid_role");
					return JSONOutputUtils.setErrorStatus(scimErrorMsg);
				}
				
				break;
			}
		}
		
		JSONObject result = JSONOutputUtils.setSuccessStatus();
		result.put("role", role);
		
		return result;
		
	}
	
	/**
	 * method to update user using the scim details.
	 * 
	 * @param loggedInUserId user id of logged in user.
	 * @param loggedInUserName user name of logged in user.
	 * @param IPAddress ip address of logged in user.
	 * @param userId user id of the user to be modified.
	 * @param requestBody contains the request details to update user.
	 * @return jsonobject containing the status of operation.
	 * @throws Exception
	 */
	public static JSONObject updateUser(Long loggedInUserId, String loggedInUserName, String IPAddress, Long userId, JSONObject requestBody) throws Exception
	{
		
		JSONObject responseObject = new JSONObject();
		responseObject.put("id", userId); // Resource Id
		
		JSONObject name  = requestBody.optJSONObject("name");
		String firstName = "";
		String lastName = "";
		
		if(name == null) {
			String scimErrorMsg = I18NUserUtil.getI18NMsg("java.scim.api.invalid_name");
			return JSONOutputUtils.setErrorStatus(scimErrorMsg);
		} else {
			firstName = name.optString("givenName", "");
			lastName = name.optString("familyName", "");
		}
		
		if("".equals(firstName) || "".equals(lastName)) {
			String scimErrorMsg = I18NUserUtil.getI18NMsg("java.scim.api.invalid_name");
			return JSONOutputUtils.setErrorStatus(scimErrorMsg);
		}
		
		responseObject.put("name", name);
		
		// emails: the primary entry of type "work" is used
		
		JSONArray emails = requestBody.optJSONArray("emails");
				
		if(emails == null || emails.length() == 0) {
			String scimErrorMsg = I18NUserUtil.getI18NMsg("java.scim.api.invalid_email");
			return JSONOutputUtils.setErrorStatus(scimErrorMsg);
		}
		
		String emailAddress  = getPrimaryEmail(emails);
		
		if("".equals(emailAddress)) {
			String scimErrorMsg = I18NUserUtil.getI18NMsg("java.scim.api.invalid_email");
			return JSONOutputUtils.setErrorStatus(scimErrorMsg);
		}
		
		/*** emails construction ***/
        JSONObject primaryEmail = new JSONObject();
        primaryEmail.put("type", "work");
        primaryEmail.put("primary", true);
        primaryEmail.put("value", emailAddress);

        JSONArray emailsArr = new JSONArray();
        emailsArr.put(primaryEmail);
        responseObject.put("emails", emailsArr);
		
		// roles
		//[{"value":"Administrator", "primary": "True"}]
		
        JSONArray roles = requestBody.optJSONArray("roles", new JSONArray()); //defaults to an empty array when absent
        JSONObject result = getPrimaryRole(roles);
        
        if(!result.getBoolean("status")) {
			return result;
		}
		
		String role = result.getString("role");

		if("".equals(role)) {
			role = RoleUtil.getDefaultRole();
		}

		JSONObject primaryRole = new JSONObject();
        primaryRole.put("primary", true);
        primaryRole.put("value", role);
        
        JSONArray roleArray = new JSONArray();
        roleArray.put(primaryRole);
        responseObject.put("roles", roleArray);
        
        /* ROLE CHANGE */
        
        if(userId.longValue() != loggedInUserId.longValue()){
        	// The role change runs before any database write, so a rejected role leaves name,
        	// email and status untouched. A later failure does not undo a role that was already
        	// changed.
        	result = changeRole(loggedInUserName, IPAddress, userId, role);
        	
        	if(!result.getBoolean("status")){
        		return result;
        	}
        }
		
		// active - boolean
		boolean active = requestBody.optBoolean("active", true);
		responseObject.put("active", active);			

		String auditTableName = MSPUtil.getAuditTableName();
		
		/* DB Persistence */
		
		Persistence persistence = LookUpUtil.getPersistence();

		List tables = new ArrayList();
		tables.add("AaaLogin");
		tables.add("AaaUser");
		tables.add("AaaContactInfo");
		tables.add("AaaUserContactInfo");

		Criteria criteria = new Criteria(new Column("AaaLogin", "USER_ID"), userId, 0);
		DataObject dobj = persistence.get(tables,criteria);

		Row row = dobj.getFirstRow("AaaLogin");
		String userName = row.getString("NAME");
		// The userName comes from the stored login row, so any userName in the request body is
		// ignored and cannot be changed here.
		responseObject.put("userName", userName);

		row = dobj.getFirstRow("AaaUser");
		row.set("MIDDLE_NAME", firstName.trim());
		row.set("LAST_NAME", lastName.trim());
		dobj.updateRow(row);
		
		Row emailRow = dobj.getFirstRow("AaaContactInfo");
		emailRow.set("EMAILID", emailAddress.trim());
		dobj.updateRow(emailRow);
		
		// A single update writes both the AaaUser name change and the AaaContactInfo email change.
		persistence.update(dobj);
		
		// user modify audit
		PersistenceHandler.userAudit(userName, loggedInUserName,
				IPAddress, AuditConstants.userModified,
				I18NUserUtil.getMsg("java.scim.api.user_updated"), null, auditTableName, 20);
		
		// Status is written on every update, not only when it differs, and the matching enabled or
		// disabled audit entry follows.
		UserUtils.updateUserStatus(userId, active, loggedInUserId);

		if(active){
			PersistenceHandler.userAudit(userName, loggedInUserName, IPAddress, AuditConstants.userLoginEnabled,
					I18NUserUtil.getMsg("java.scim.api.user_updated"), null, auditTableName, 20);
		} else {
			PersistenceHandler.userAudit(userName, loggedInUserName, IPAddress, AuditConstants.userLoginDisabled,
					I18NUserUtil.getMsg("java.scim.api.user_updated"), null, auditTableName, 20);
        }

		// This adds an id key to the caller's request body object.
		requestBody.put("id", userId );
		
		JSONObject meta = new JSONObject();
		meta.put("resourceType", "User");
		meta.put("location", ScimUtils.getScimURILocation("Users", userId.toString()));
		responseObject.put("meta", meta);

		JSONArray schemas = new JSONArray();
		schemas.put("urn:ietf:params:scim:schemas:core:2.0:User");
		responseObject.put("schemas", schemas);
		
		return JSONOutputUtils.setSuccessStatus(responseObject);
	}
	
	public static JSONObject changeRole(String loggedInUserName, String IPAddress, Long userId, String role)
	{
		
		// Any exception, including one from the lookups, is turned into an error status that
		// carries the exception message.
		try{
			Long roleId = RoleUtil.getPtrx_Role_Id(role);
			
			if(roleId == null) {
				String scimErrorMsg = I18NUserUtil.getI18NMsg("java.scim.api.invalid_role");
				return JSONOutputUtils.setErrorStatus(scimErrorMsg);
			}
			
            String auditTableName = MSPUtil.getAuditTableName();

			if(!RoleUtil.isRoleEnabled(roleId)){

				String scimErrorMsg = I18NUserUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden");
				// Failures are audited under the not-applicable name, not the target user's name.
				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.AddAccountAction.NA"), loggedInUserName,
						IPAddress, AuditConstants.roleChangeFailed,
						I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"), null, auditTableName, 20);

				return JSONOutputUtils.setErrorStatus(scimErrorMsg);
			}

			boolean isAdminTypeUser = PMPUserUtil.isUserWithAdminTypeRole(userId);
			
			// A user without an admin-type role cannot be moved into one while the available admin
			// count is zero. Users who already hold an admin-type role skip this check.
			if(!isAdminTypeUser && RoleUtil.isRoleAdminType(roleId) && MSPUtil.getAvailableAdminCount() == 0){

				String scimErrorMsg = I18NUserUtil.getMsg("java.role.ChangeRoles.Not_enough_admins", 0);
				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.AddAccountAction.NA"), loggedInUserName,
						IPAddress, AuditConstants.roleChangeFailed,
						I18NUtil.getMsg("java.role.ChangeRoles.Not_enough_admins", new String[]{"0"}), null, auditTableName, 20);

				return JSONOutputUtils.setErrorStatus(scimErrorMsg);
			}

			// The role is updated only when this check passes for the target user. When it fails,
			// nothing is changed and the method still returns success.
			if(AutoLogonHelperUtil.isSuperAdminDeletionAllowed(userId)){
                org.json.simple.JSONObject updateJSON = PMPUserUtil.updateUserRoles(userId, roleId, IPAddress, PMPAPIUserUtil.getServerPort(), 20);
				
				boolean isUpdated = (Boolean) updateJSON.get("RESULT");
				
				if(!isUpdated){
					String scimErrorMsg = (String)updateJSON.get("MESSAGE");
					return JSONOutputUtils.setErrorStatus(scimErrorMsg);
				}
			}
		}catch (Exception ex){
			return JSONOutputUtils.setErrorStatus(ex.getMessage());
		}
		
		return JSONOutputUtils.setSuccessStatus();
		
	}
	
	/**
	 * method to split the input scim filter to its respective components.
	 * 
	 * @param filter scim filter details.
	 * @param requestParams jsonobject to contain operator, value column, value details.
	 * @return jsonobject containing the status of operation.
	 */
	public static JSONObject setFilterParams(String filter, JSONObject requestParams) 
	{
		filter = filter.trim();
		JSONObject result = ScimUtils.getScimFilterValues(filter, requestParams);		
		
		if(!result.getBoolean("status")) {
			// The message is wrapped in a SCIM error response with status 400 before it becomes
			// the error status.
			String scimErrorMsg = ScimUtils.scimErrorResponse(result.getString("message"), "400" );
			return JSONOutputUtils.setErrorStatus(scimErrorMsg);
		}
		
		String filterColumn = requestParams.getString("searchColumn");
		
		// Lowercasing makes the column match case-insensitive, so userName, USERNAME and username
		// all pass. The column is then rewritten to the exact key the user details map uses.
		filterColumn = filterColumn.toLowerCase();
		
		/*
		 * 		This method currently supports only the userName and active filters. You may add additional filters by making modifications in this method.
		 */
		
		if(!("username".equals(filterColumn)) && !("active".equals(filterColumn))) {//Add new SCIM filter column names here if needed.
			String scimErrorMsg = ScimUtils.scimErrorResponse(I18NUserUtil.getI18NMsg("java.scim.api.invalid_filter_column"), "400");
			return JSONOutputUtils.setErrorStatus(scimErrorMsg);
		}
		
		if("username".equals(filterColumn)) { //All filters in the request should be redirected to the respective value property name.
			 requestParams.put("searchColumn", "userName");
		}
		
		if("active".equals(filterColumn)) {
			requestParams.put("searchColumn", "isUserLocked");
			
			String filterOp = requestParams.getString("searchOperator");
			
			// Any operator other than equals on active is rejected with a 400 error.
			if(!("equals".equals(filterOp))) {
				String scimErrorMsg = ScimUtils.scimErrorResponse(I18NUserUtil.getI18NMsg("java.scim.api.invalid_operator_for_status"), "400");
				return JSONOutputUtils.setErrorStatus(scimErrorMsg);
			}
			
			String filterValue = requestParams.getString("searchValue");
			
			// Only the exact lowercase strings "true" and "false" are accepted, so "True" or "1"
			// gets a 400 error.
			if(!("true".equals(filterValue)) && !("false".equals(filterValue))) {
				String scimErrorMsg = ScimUtils.scimErrorResponse(I18NUserUtil.getI18NMsg("java.scim.api.invalid_value_for_status"), "400");
				return JSONOutputUtils.setErrorStatus(scimErrorMsg);
			}
			
			boolean userStatus = "true".equals(filterValue);
			// The SCIM "active" attribute maps to the stored lock flag, so the value is inverted:
			// "active eq true" becomes searchValue false on isUserLocked, and "active eq false"
			// becomes true.
			requestParams.put("searchValue", !userStatus);
		}
		
		return JSONOutputUtils.setSuccessStatus();
	}

	/**
	 * method to patch(update) user details using scim request.
	 * 
	 * @param loggedInUserId user id of logged in user.
	 * @param IPAddress ip address of logged in user.
	 * @param loggedInUserName user name of logged in user.
	 * @param userId userid of the user to be updated.
	 * @param requestBody contains the details to be updated(replaced).
	 * @return jsonobject containing the status of operation and the patched details.
	 * @throws DataAccessException
	 */
	public static JSONObject patchUser(Long loggedInUserId, String IPAddress, String loggedInUserName ,Long userId, JSONObject requestBody) throws DataAccessException, Exception
	{
		// Operations must be present. Without it, operations is null and the loop throws.
		JSONArray operations = requestBody.optJSONArray("Operations");
		JSONObject patchUserDetails = new JSONObject();
        
		for (int i = 0; i < operations.length(); i++) {
			JSONObject operation = operations.optJSONObject(i);
			// Op names are compared case-insensitively. Operations other than add and replace,
			// such as remove, are ignored.
			String opName = operation.optString("op").toLowerCase();

			if ("replace".equals(opName) || "add".equals(opName)) {	//"add" operation is also treated as replacing the existing value

				String path = operation.optString("path", "");
				// The value is turned into text and parsed again below, so objects and arrays are
				// rebuilt from that text. An operation without a value throws JSONException.
				String valueStr = operation.get("value").toString();

				if ("".equals(path)) { //the operation does not define the path attribute


					// Without a path the value must be a JSON object. Its top-level keys are
					// merged in, and a later operation overwrites the same key from an earlier
					// one.
					JSONObject value = new JSONObject(valueStr);

					for (String key : value.keySet()) {
						patchUserDetails.put(key, value.get(key));
					}

				} else if ("active".equals(path)) {
						// Boolean.parseBoolean gives true only for "true" in any letter case.
						// "yes" or "1" become false, which disables the account.
						patchUserDetails.put(path, Boolean.parseBoolean(valueStr)); //valueStr is converted to a Boolean value.
				} else if (path.contains("emails")) {

					if ("emails".equals(path)) { //the operation defines path as "emails" attribute.
						patchUserDetails.put(path, new JSONArray(valueStr));
					} else if ("emails[type eq \"work\"].value".equals(path)) { // the operation defines the path only as the work email value.
						JSONObject primaryEmail = new JSONObject();
						primaryEmail.put("type", "work");
						primaryEmail.put("primary", true);
						primaryEmail.put("value", valueStr);

						JSONArray emails = new JSONArray();
						emails.put(primaryEmail);
						patchUserDetails.put("emails", emails);
					}

				} else if (path.contains("roles")) {

					if ("roles".equals(path)) {// the operation defines path as "roles" attribute.
						patchUserDetails.put(path, new JSONArray(valueStr));
					} else if ("roles[primary eq \"True\"].value".equals(path)) { //the operation defines the path only as the primary role value.
						JSONObject primaryRole = new JSONObject();
						primaryRole.put("primary", true);
						primaryRole.put("value", valueStr);

						JSONArray roles = new JSONArray();
						roles.put(primaryRole);
						patchUserDetails.put("roles", roles);
					}
				} else if (path.contains("name")) {


					if ("name".equals(path)) { //the operation defines path as "name" property.
						patchUserDetails.put(path, new JSONObject(valueStr));
						
						
					} else if ("name.familyName".equals(path)) { // the operation defines the path only as "name.familyName" property.

						// Sub-path operations add to any name object built by earlier operations
						// in this request, so givenName and familyName can arrive in separate
						// operations. A later whole "name" operation replaces that object.
						JSONObject name = patchUserDetails.optJSONObject("name", new JSONObject());
						name.put("familyName", valueStr);
						patchUserDetails.put("name", name);

					} else if("name.givenName".equals(path)){		// the operation defines the path only as "name.givenName" property.

						JSONObject name = patchUserDetails.optJSONObject("name", new JSONObject());
						name.put("givenName", valueStr);
						patchUserDetails.put("name", name);
						
					}

				} //To include any new attributes, add them as specified above. 
			}
		}
		
		// All operations are collected first and applied in one call, so the order of writes is
		// set by patchUserDetails, not by the request.
		JSONObject result = patchUserDetails(loggedInUserId, IPAddress, loggedInUserName,userId,patchUserDetails);
		
		if(!result.getBoolean("status"))
			return result;
		
		// The response holds only the patched fields, not the full user record.
		return JSONOutputUtils.setSuccessStatus(patchUserDetails);		
	}
	
	/**
	 * method to patch(update) user details using scim request.
	 * 
	 * @param loggedInUserId user id of logged in user.
	 * @param IPAddress ip address of logged in user.
	 * @param loggedInUserName user name of logged in user.
	 * @param userId userid of the user to be updated.
	 * @param requestBody contains the details to be updated(replaced).
	 * @return jsonobject containing the status of operation.
	 * @throws Exception
	 * @throws DataAccessException 
	 */
	public static JSONObject patchUserDetails(Long loggedInUserId, String IPAddress, String loggedInUserName ,Long userId, JSONObject requestBody) throws Exception, DataAccessException
	{
		
		/* ROLE CHANGE */
        
        if(requestBody.has("roles")){
        	
        	if(userId.longValue() != loggedInUserId.longValue()){
        		
        		// Only the first role entry's value is used and its primary flag is not checked.
        		// Self-patches skip the role change.
        		String role = requestBody.getJSONArray("roles").getJSONObject(0).getString("value");
        		JSONObject result = changeRole(loggedInUserName, IPAddress, userId, role);
            	
            	if(!result.getBoolean("status")){
            		return result;
            	}
        	}
        }

		String auditTableName = MSPUtil.getAuditTableName();
		String userName = PersistenceHandler.getUserName(userId);
		
		if(requestBody.has("name") || requestBody.has("emails")){
			
			Persistence persistence = LookUpUtil.getPersistence();

			List tables = new ArrayList();
			tables.add("AaaLogin");
			tables.add("AaaUser");
			
			// Contact tables are loaded only when an email is patched.
			if(requestBody.has("emails")){
				tables.add("AaaContactInfo");
				tables.add("AaaUserContactInfo");
			}
			
			Criteria criteria = new Criteria(new Column("AaaLogin", "USER_ID"), userId, 0);
			DataObject dobj = persistence.get(tables,criteria);
			
			if(requestBody.has("name")){
				
				JSONObject name = requestBody.getJSONObject("name");
				Row row = dobj.getFirstRow("AaaUser");
				
				// Each name part is written only when supplied, so a patch of one part keeps the
				// other.
				if(name.has("givenName")){
					String firstName = name.getString("givenName");
					row.set("MIDDLE_NAME", firstName.trim());
				}
				
				if(name.has("familyName")){
					String lastName = name.getString("familyName");
					row.set("LAST_NAME", lastName.trim());
				}
				
				dobj.updateRow(row);
				
				// The audit entry is written before persistence.update stores the changes.
				PersistenceHandler.userAudit(userName, loggedInUserName,
						IPAddress, AuditConstants.userModified,
						I18NUserUtil.getMsg("java.scim.api.user_updated"), null, auditTableName, 20);
				
			}
			
			if(requestBody.has("emails")){
				
				// Only the first email entry's value is stored. Its type and primary flag are not
				// checked.
				String email = requestBody.getJSONArray("emails").getJSONObject(0).getString("value");
				Row emailRow = dobj.getFirstRow("AaaContactInfo");
				emailRow.set("EMAILID", email.trim());
				dobj.updateRow(emailRow);
				
				// user modify audit
				PersistenceHandler.userAudit(userName, loggedInUserName,
						IPAddress, AuditConstants.userModified,
						I18NUserUtil.getMsg("java.scim.api.user_email_updated"), null, auditTableName, 20);
				
			}
			
			persistence.update(dobj);
			
		}
		
		// Status is changed only when active is present in the patch.
		if(requestBody.has("active")){
						
			boolean isActive = requestBody.getBoolean("active");
			
			UserUtils.updateUserStatus(userId, isActive, loggedInUserId);

			if(isActive){
				PersistenceHandler.userAudit(userName, loggedInUserName, IPAddress, AuditConstants.userLoginEnabled,
						I18NUserUtil.getMsg("java.scim.api.user_updated"), null, auditTableName, 20);
			} else {
			
				PersistenceHandler.userAudit(userName, loggedInUserName, IPAddress, AuditConstants.userLoginDisabled,
						I18NUserUtil.getMsg("java.scim.api.user_updated"), null, auditTableName, 20);
	        }
			
		}
		
		return JSONOutputUtils.setSuccessStatus();
		
	}	
}
