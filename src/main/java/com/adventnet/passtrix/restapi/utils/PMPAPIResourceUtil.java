/*
 * Implements REST API helpers for resources: sharing resources with users or user groups, listing
 * resources for reports, fetching the remote apps tied to a resource, and listing or restoring
 * trashed resources and accounts. Each public entry point takes the request as a JSONObject and
 * returns a status JSONObject built by JSONOutputUtils. Most error paths report an error code in
 * the body while keeping HTTP status OK. shareResources uses getValidResourceIds to check resource
 * existence. getAllResourcesForReports builds its query through initializeResourceQuery and
 * addSearchCriteria, then pages it through PMPAPIUtils.setLimitToQuery.
 */
package com.adventnet.passtrix.restapi.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.TrashConstant;
import com.adventnet.passtrix.TrashHandler;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import com.adventnet.passtrix.utils.UserSharingUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.DynamicValueHandlingException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class PMPAPIResourceUtil {

    private static Logger log = Logger.getLogger(PMPAPIResourceUtil.class.getName());
    /**
     * Lazily created by getInstance. Every method shown is static, so the instance carries no
     * state of its own.
     */
    private static PMPAPIResourceUtil pmpapiResourceUtil = null;

    /**
     * Method to create the instance of the class using Singleton design pattern
     * @return creates a non-null PMPAPIResourceUtil instance
     */
    public static synchronized PMPAPIResourceUtil getInstance(){
        // The method is synchronized, so two threads calling at once cannot both see null and
        // create two instances.
        if(pmpapiResourceUtil==null){
            pmpapiResourceUtil = new PMPAPIResourceUtil();
        }
        return pmpapiResourceUtil;
    }

    /**
     * Used for sharing the resources to user or user group
     *
     * @param requestParams param which contains request and send passwordresource details to share.
     * @return JSONObject
     */
    public static JSONObject shareResources(JSONObject requestParams) {
        // Validation runs in a fixed order: access type, then resource ids, then the
        // user-versus-group choice, then the role check, then target ids. The first failing check
        // returns its own error code. Any exception is logged at FINER and turned into a 50000
        // error, so callers never see it thrown.
        try {
            int clientType = requestParams.optInt("clientType");
            String accessType = requestParams.optString("accessType");
            long loggedInUserId = requestParams.optLong("LOGGEDINUSERID");

            // Uses UserSharingUtil.convertAccessType, not the convertAccessType in this class. The
            // check below then accepts only the results "readonly", "readwrite", "complete" or
            // "remove".
            accessType = UserSharingUtil.convertAccessType(accessType);
            boolean isRevoke = "remove".equalsIgnoreCase(accessType);
            boolean isValidAccessType = StringUtil.isValid(accessType) && (accessType.equals("readonly") || accessType.equals("readwrite") || accessType.equals("complete") || isRevoke);
            if(!isValidAccessType){
                return JSONOutputUtils.setErrorStatus(I18NUserUtil.getMsg("java.api.resourceGroups.invalid_accessType"), 44000, Response.Status.OK);
            }

            JSONArray resourceIdsJsonArray = requestParams.optJSONArray("resourceIds");
            // Both a missing key and an empty array give the same 41001 error.
            if(resourceIdsJsonArray == null || resourceIdsJsonArray.isEmpty()){
                return JSONOutputUtils.setErrorStatus(I18NUserUtil.getMsg("java.api.resourceGroups.resourceId_isMandatory"), 41001, Response.Status.OK);
            }
            Set<String> validResourceIdsList = PMPAPIResourceGroupUtil.getValidIds(resourceIdsJsonArray);
            String[] resourceIds = validResourceIdsList.toArray(new String[0]);
            // Keeps only the requested ids that have a Ptrx_Resource row. A size mismatch means
            // some ids do not exist. Example: if getValidIds yields {"5","9"} and only 5 exists,
            // removeAll leaves {"9"}, and that set is named in the 40014 message.
            Set<String> validExistingResourceIdsSet = getValidResourceIds(resourceIds);
            String[] validResourceIds = validExistingResourceIdsSet.toArray(new String[0]);
            if(validResourceIdsList.size() != validExistingResourceIdsSet.size()) {
                validResourceIdsList.removeAll(validExistingResourceIdsSet);
                String message = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.api.accounts.invalid_id_provided",new String[]{"resourceIds", validResourceIdsList.toString()});
                return JSONOutputUtils.setErrorStatus(message, 40014, Response.Status.OK);
            }

            JSONArray userGroupIdsJsonArray = requestParams.optJSONArray("userGroupIds");
            JSONArray userIdsJsonArray = requestParams.optJSONArray("userIds");
            // Exactly one of userIds or userGroupIds must be non-empty. Both present gives 44002;
            // neither present gives 44003.
            boolean isUserShare = userIdsJsonArray != null && !userIdsJsonArray.isEmpty();
            boolean isUserGroupShare = userGroupIdsJsonArray != null && !userGroupIdsJsonArray.isEmpty();

            if(isUserShare && isUserGroupShare){
                return JSONOutputUtils.setErrorStatus(I18NUserUtil.getMsg("java.api.resourceGroups.provide_userGroupId_or_userId"), 44002, Response.Status.OK);
            }else if(!isUserShare && !isUserGroupShare){
                return JSONOutputUtils.setErrorStatus(I18NUserUtil.getMsg("java.api.resourceGroups.provide_userGroupId_or_userId"), 44003, Response.Status.OK);
            }

            String operationType;
            String filter;
            String[] validIds;
            if(isUserGroupShare){
                // The caller needs the feature role for the chosen kind of share. A failed check
                // returns the role-check JSON unchanged.
                JSONObject result = RestAPIUtils.checkUserRoleForAPI(loggedInUserId, Roles.FeatureRole.get("Resource_Share_WithUserGroup").roleName);
                if (!result.optBoolean("status")) {
                    return result;
                }

                operationType = "resourceUserGroupShare";
                // Group ids are checked the same way as resource ids: any id that is not found
                // aborts the whole request, and the missing ids are listed in the message.
                Set<String> validIdsList = PMPAPIResourceGroupUtil.getValidIds(userGroupIdsJsonArray);
                filter = "ALLUSERGROUPS";
                String[] validIdsArray = validIdsList.toArray(new String[0]);
                Set<String> validUserGroupIds = PMPAPIResourceGroupUtil.getValidUserGroupIds(validIdsArray);
                validIds = validUserGroupIds.toArray(new String[0]);
                if(validIdsList.size() != validUserGroupIds.size()){
                    validIdsList.removeAll(validUserGroupIds);
                    String message = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.api.accounts.invalid_id_provided",new String[]{"userGroupIds", validIdsList.toString()});
                    return JSONOutputUtils.setErrorStatus(message, 40014, Response.Status.OK);
                }

            }else{
                JSONObject result = RestAPIUtils.checkUserRoleForAPI(loggedInUserId, Roles.FeatureRole.get("Resource_Share_WithUser").roleName);
                if (!result.optBoolean("status")) {
                    return result;
                }

                operationType = "resourceUserShare";
                Set<String> validIdsList = PMPAPIResourceGroupUtil.getValidIds(userIdsJsonArray);
                // The logged-in user's own id in userIds is rejected before any existence check.
                // This only applies to user shares, not group shares.
                if(validIdsList.contains(String.valueOf(loggedInUserId))){
                    return JSONOutputUtils.setErrorStatus(I18NUserUtil.getMsg("java.api.accounts.self_is_not_allowed"), 40016, Response.Status.OK);
                }
                filter = "ALLUSERS";
                String[] validIdsArray = validIdsList.toArray(new String[0]);
                Set<String> validUserIds = PMPAPIResourceGroupUtil.getValidUserIds(validIdsArray);
                validIds = validUserIds.toArray(new String[0]);
                if(validIdsList.size() != validUserIds.size()){
                    validIdsList.removeAll(validUserIds);
                    String message = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.api.accounts.invalid_id_provided",new String[]{"userIds", validIdsList.toString()});
                    return JSONOutputUtils.setErrorStatus(message, 40014, Response.Status.OK);
                }
            }
            // Guards against an empty target list. This can happen if getValidIds filters out
            // every supplied id, so that both sets are empty and the size checks above still pass.
            if(validIds.length == 0 || validResourceIds.length == 0){
                return JSONOutputUtils.setErrorStatus(I18NUserUtil.getMsg("java.api.accounts.invalid_id"), 40014, Response.Status.OK);
            }
            // The filter and operationType chosen above tell the bulk action whether the targets
            // are users or user groups. The return value is the count of resources handled
            // successfully.
            int numberOfResourcesSuccessful = UserSharingUtil.updateBulkShareAction(validResourceIds, filter, requestParams.optString("loggedInUserName"), Long.valueOf(loggedInUserId), requestParams.optString("IPADDRESS"), validIds, accessType, operationType, "false", true, null, clientType);
            // The size check above makes validResourceIdsList the same size as validResourceIds.
            // Any partial success therefore yields 40013 with no per-resource detail.
            if(numberOfResourcesSuccessful < validResourceIdsList.size()) {
                return JSONOutputUtils.setErrorStatus(I18NUserUtil.getMsg("java.api.resourceGroups.failed_reason", "resource"), 40013, Response.Status.OK);
            }
            String successMessage;
            if (isRevoke) {
                successMessage = I18NUserUtil.getMsg("java.api.resourceGroups.revoke_success");
            } else {
                successMessage = I18NUserUtil.getMsg("java.api.resourceGroups.share_success");
            }
            return JSONOutputUtils.setSuccessStatus(successMessage, 20001, Response.Status.OK);

        } catch (Exception exception) {
            log.log(Level.FINER, "Exception occurred in sharing resource groups: ", exception);
            return JSONOutputUtils.setErrorStatus(PMPAPIConstants.SHARE_RESOURCE_FAILURE_MESSAGE, 50000, Response.Status.OK);
        }
    }


    /**
     * Runs a single IN query on RESOURCEID and returns the ids found, formatted with
     * String.valueOf of the stored long. Ids that have no row are simply absent from the result.
     * If the DataObject holds no Ptrx_Resource table, the result is an empty set.
     */
    public static Set<String> getValidResourceIds(String[] resourceIds) throws DataAccessException {
        Set<String> validResourceIds = new HashSet<>();
        SelectQuery selQuery = new SelectQueryImpl(new Table("Ptrx_Resource"));
        selQuery.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCEID"));
        // 8 is the IN comparator
        Criteria crit = new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), resourceIds ,8);
        selQuery.setCriteria(crit);
        DataObject dObj = PersistenceHandler.persistence.get(selQuery);
        if (dObj.containsTable("Ptrx_Resource")) {
            Iterator<Row> itr = dObj.getRows("Ptrx_Resource");
            while (itr.hasNext()) {
                Row row = itr.next();
                validResourceIds.add(String.valueOf(row.getLong("RESOURCEID")));
            }
        }
        return validResourceIds;
    }

    /**
     * Retrieves remote applications details associated with the specified resource.
     *
     * @param requestParams JSONObject containing parameters for the request.
     * @return JSONObject with success or failure status and associated remote app details.
     * @throws Exception If an unexpected error occurs.
     */
    public static JSONObject getRemoteAppDetails(JSONObject requestParams) throws Exception {
        // optLong returns 0 when a key is absent, so a missing resourceId or user id goes to the
        // existence and access checks as 0.
        Long resourceId = requestParams.optLong("resourceId");
        Long userId = requestParams.optLong("LOGGEDINUSERID");
        // The resource must exist and the user must hold "complete" access to it. Failing either
        // check gives the same 40003 response, so the two cases cannot be told apart.
        if(ResourceUtils.isResourceExists(resourceId) && AuthorizationUtil.isResourceAccessible(userId, "complete", resourceId)) {
            JSONObject remoteAppDetails = AMPConnector.ampAccess.getRemoteAppModelForResource(resourceId);
            JSONArray sharedRemoteAppDetails =new JSONArray();
            // A model without "selectedApps" yields an empty array and a total of 0. The cast
            // throws ClassCastException if the value is not a JSONArray, and the method lets it
            // propagate.
            if (remoteAppDetails.has("selectedApps")) {
                sharedRemoteAppDetails = (JSONArray) remoteAppDetails.get("selectedApps");
            }
            // The total-rows value is just the array length widened to long. The last argument is
            // null, so no fetched-row count is sent.
            return JSONOutputUtils.setSuccessStatusWithTotalRows(I18NUtil.getMsg("java.api.remoteapps.getRemoteAppsAssociatedWithResource_success"), 20000, Response.Status.OK, sharedRemoteAppDetails, Long.parseLong(String.valueOf(sharedRemoteAppDetails.length())), null);
        }
        return JSONOutputUtils.setErrorStatus(I18NUserUtil.getMsg("java.api.remoteapps.getRemoteAppsAssociatedWithResource.invalidId_or_notshared"), 40003, Response.Status.OK);
    }

    /**
     * Method to convert access type to PMP understandable formats
     *
     * @param accessType Value of the accessType entered by the user
     * @return Type based on PMP understandable formats
     */
    public static String convertAccessType(String accessType) {
        // Matching ignores case, so "ReadOnly" maps to "view". Any other value, including "remove"
        // and null, returns null, because equalsIgnoreCase returns false for a null argument.
        if("readonly".equalsIgnoreCase(accessType)){
            return "view";
        }else if("readwrite".equalsIgnoreCase(accessType)){
            return "modify";
        }else if("complete".equalsIgnoreCase(accessType)){
            return "fullaccess";
        }else {
            return null;
        }
    }

    /**
     * Retrieves a list of resources based on optional search criteria.
     *
     * @param requestParams JSONObject containing parameters for the request
     * @return JSONObject containing the list of resources or an error message.
     */
    public static JSONObject getAllResourcesForReports(JSONObject requestParams) {
    	List<Map<String,Object>> outputList = new ArrayList<>();
    	try {
			SelectQuery initializeResourceQuery = initializeResourceQuery();
			// Search applies only when both searchColumn and searchValue are present. Otherwise
			// the query returns every Ptrx_Resource row.
			if(requestParams.has("searchColumn") && requestParams.has("searchValue")) {
				Criteria fetchAllResourcesCriteria = addSearchCriteria(requestParams);
				initializeResourceQuery.setCriteria(fetchAllResourcesCriteria);
			}
			long totalRows = 0;
	        long rowsFetched = 0;
	        // The count wraps the filtered but unpaged query as a derived table, so totalRows
	        // counts every match, not just the page returned. The counted column name
	        // "PTRX_RESOURCE.RESOURCEID" must match the alias set in initializeResourceQuery.
	        SelectQuery countQuery = new SelectQueryImpl(new DerivedTable("COUNT_TABLE", initializeResourceQuery));
	        Column countColumn = Column.getColumn("COUNT_TABLE", "PTRX_RESOURCE.RESOURCEID", "COUNT");
	        countColumn = countColumn.count();
	        countQuery.addSelectColumn(countColumn);
            totalRows = PersistenceHandler.getLongValue(countQuery);
            SortColumn sortcol = new SortColumn("Ptrx_Resource" , "RESOURCEID", true);
            // Paging and the RESOURCEID sort are applied only after counting. When status is
            // false, "Details" holds the ready-made error JSON to return. Otherwise "Details"
            // holds the limited query that replaces the original one.
            JSONObject limitObject = PMPAPIUtils.setLimitToQuery(initializeResourceQuery , sortcol , requestParams , totalRows);
            if(!limitObject.optBoolean("status")){
                return limitObject.optJSONObject("Details");
            }
            initializeResourceQuery = (SelectQuery) limitObject.get("Details");
			DataObject dObj = PersistenceHandler.persistence.get(initializeResourceQuery);
			// An empty page returns success with an empty list and totalRows forced to 0, even if
			// the count above was non-zero.
			if (dObj.isEmpty()) {
				totalRows = 0;
                return JSONOutputUtils.setSuccessStatusWithTotalRows(PMPAPIConstants.RESOURCE_SUCCESS_MESSAGE, 20000, Response.Status.OK, outputList , totalRows, 0L);
			}
			else if(!dObj.isEmpty()) {
                // rowsFetched is the size of this page. For example, with 250 matches and a limit
                // that keeps 100 rows, the response carries totalRows 250 and rowsFetched 100.
                rowsFetched = dObj.size("Ptrx_Resource");
				Iterator<Row> itr = dObj.getRows("Ptrx_Resource");
				
				while(itr.hasNext()) {
					Row currentRow = itr.next();
					// LinkedHashMap keeps resourceId before resourceName in each output entry.
					Map<String,Object> resourceDetailsMap = new LinkedHashMap<>();
					resourceDetailsMap.put("resourceId", currentRow.getLong("RESOURCEID"));
					resourceDetailsMap.put("resourceName", currentRow.getString("RESOURCENAME"));
					outputList.add(resourceDetailsMap);
				}
			}
			return JSONOutputUtils.setSuccessStatusWithTotalRows(PMPAPIConstants.RESOURCE_SUCCESS_MESSAGE, 20000, Response.Status.OK, outputList ,totalRows, rowsFetched);
		} catch(Exception exception) {
            log.log(Level.FINER, "Exception occurred in fetching resources list: ", exception);
            // Unlike the other methods here, this failure path returns HTTP 500 rather than OK.
            return JSONOutputUtils.setErrorStatus(PMPAPIConstants.RESOURCE_FAILURE_MESSAGE, 50000, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Method to set parameters for select query
     *
     * @return Select Query with fields needed for the query
     */
    public static SelectQuery initializeResourceQuery(){
        // The aliases give the columns fixed qualified names. The count query in
        // getAllResourcesForReports refers to the RESOURCEID column by its alias.
        SelectQuery queryImpl = new SelectQueryImpl(new Table("Ptrx_Resource"));
        queryImpl.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "PTRX_RESOURCE.RESOURCEID"));
        queryImpl.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "PTRX_RESOURCE.RESOURCENAME"));
        return queryImpl;
    }

    /**
     * Method to build the search criteria for the select query
     *
     * @param details Search parameters to be added to select query
     * @return Criteria for the search parameters, or null for an unknown search column
     */
    public static Criteria addSearchCriteria(JSONObject details) {
		// Missing keys become empty strings, so the switch below never receives null.
		String searchColumn = details.optString("searchColumn" , "");
		String searchValue = details.optString("searchValue" , "");
		String searchOperatorString = details.optString("searchOperator", "");

		// The operator is converted up front, but only the resourceName case uses it.
		int searchOperator = PMPAPIUtils.convertOperator(searchOperatorString);
		Criteria searchCriteria = null;
		
		switch(searchColumn) {
		case "resourceId":
			// 0 is the EQUAL comparator
			searchCriteria = new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), searchValue, 0);
			break;
		case "resourceName":
			searchCriteria = new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCENAME"), searchValue, searchOperator);
			break;
		}	
		
		// For any searchColumn other than resourceId or resourceName this returns null, and
		// getAllResourcesForReports passes that null to setCriteria.
		return searchCriteria;
    }

    /**
     * Restores a trashed resource or account using the provided parameters.
     *
     * @param requestParams JSONObject containing parameters for the request, listed below:
     *                      - type (String): Specifies whether the operation is related to a resource or an account.
     *                         Expected values: "resource" or "account".
     *                      - trashIds (JSONArray): Array of IDs for the trashed resources or accounts to be restored.
     * @return JSONObject with success or failure status and associated messages.
     * @throws Exception If an unexpected error occurs during the operation.
     */
    public static JSONObject restoreResourceOrAccount(JSONObject requestParams) throws Exception {
        JSONArray trashIdArray = requestParams.optJSONArray("trashIds");
        // A missing or empty trashIds array is rejected before the type is checked. A request
        // lacking both fields therefore gets the trashId error.
        if(trashIdArray == null || trashIdArray.length() == 0){
            return JSONOutputUtils.setErrorStatus(I18NUserUtil.getMsg("java.restapi.trashId_isMandatory"), 40010, Response.Status.BAD_REQUEST);
        }
        // More than 1000 ids is rejected outright. The list is not truncated.
        if(trashIdArray.length() > 1000){
            return JSONOutputUtils.setErrorStatus(I18NUtil.getMsg("java.restApi.Maximum_length_allowed_is_maxLength", new String[]{"trashIds", "1000"}), 40017, Response.Status.BAD_REQUEST);
        }
        String[] trashIds = new String[trashIdArray.length()];
        for (int i=0; i<trashIdArray.length(); i++){
            // optString converts each element to its string form. Elements that cannot be
            // converted become empty strings rather than causing an error.
            trashIds[i] = trashIdArray.optString(i);
        }
        JSONObject restoreResult;
        // The organisation id comes from the current thread, not from the request. Both restore
        // paths receive it for their organisation check.
        Long orgId = Long.valueOf((MSPUtil.getOrgIdFromThreadLocal()));
        // type is matched ignoring case. optString returns an empty string when type is absent, so
        // a missing type falls to the 40010 error instead of throwing.
        if(requestParams.optString("type").equalsIgnoreCase("account")){
            restoreResult = TrashHandler.restoreTrashAccountWithOrgCheck(trashIds, orgId);
        }else if(requestParams.optString("type").equalsIgnoreCase("resource")){
            restoreResult = TrashHandler.restoreTrashResourcesWithOrgCheck(trashIds, orgId);
        }else{
            return JSONOutputUtils.setErrorStatus(I18NUserUtil.getMsg("java.restapi.type_isMandatory"), 40010, Response.Status.BAD_REQUEST);
        }
        // getString throws if the handler's result lacks STATUS or MESSAGE. The method lets that
        // propagate. Any status other than "SUCCESS" is reported as 40000 with the handler's own
        // message.
        if("SUCCESS".equals(restoreResult.getString("STATUS"))){
            return JSONOutputUtils.setSuccessStatus(restoreResult.getString("MESSAGE"), 20000, Response.Status.OK);
        }else{
            return JSONOutputUtils.setErrorStatus(restoreResult.getString("MESSAGE"), 40000, Response.Status.OK);
        }
    }

    /**
     * Retrieves a list of trashed resources or accounts based on the provided request parameters.
     *
     * @param requestParams JSONObject containing parameters for the request, listed below:
     *                      - type (String, optional): Specifies the type of trashed item to retrieve.
     *                         Expected values: "account" or "resource". If not specified, defaults to "resource".
     *                      - LOGGEDINUSERID (long): ID of the logged-in user.
     * @return JSONObject with success or failure status and a list of trashed details.
     * @throws IOException                     If an I/O error occurs during processing.
     * @throws DataAccessException             If a data access error occurs.
     * @throws DynamicValueHandlingException   If an error occurs while handling dynamic values.
     */
    public static JSONObject getTrashedResourceOrAccount(JSONObject requestParams) throws IOException, DataAccessException, DynamicValueHandlingException {
        // Any type other than "account", including a missing or unknown one, selects the resource
        // table.
        Long tableId = TrashConstant.PTRX_RESOURCE;
        if(requestParams.optString("type").equalsIgnoreCase("account")){
            tableId = TrashConstant.PTRX_ACCOUNT;
        }
        // getLong throws if LOGGEDINUSERID is absent. The organisation comes from the thread, and
        // the last argument is passed to the trash lookup.
        ArrayList<JSONObject> trashedDetails = TrashHandler.getTrashDetailsForApi(requestParams.getLong("LOGGEDINUSERID"), MSPUtil.getOrgIdLongFromThreadLocal(), tableId, "DISPLAYNAME");
        if(trashedDetails.isEmpty()){
            // The message uses the raw type value when one is given, falling back to "resource"
            // only when the key is absent. An empty result is still a success with code 20000.
            return JSONOutputUtils.setSuccessStatus(I18NUtil.getMsg("java.restapi.trash_not_found", new String[]{requestParams.optString("type", "resource")}), 20000, Response.Status.OK);
        }
        return JSONOutputUtils.setSuccessStatusWithTotalRows(I18NUtil.getMsg("java.restapi.trash_found", new String[]{requestParams.optString("type", "resource")}), 20000, Response.Status.OK, trashedDetails, Long.parseLong(String.valueOf(trashedDetails.size())), null);
    }
}
