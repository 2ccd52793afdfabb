/*
 * Serves the REST API's resource-group endpoints: sharing or revoking groups with users or user
 * groups, and listing groups page by page for reports. shareResourceGroups checks the access type
 * and each id list in turn, returning a coded error JSON at the first failure, and hands only ids
 * confirmed in the database to UserSharingUtil.updateBulkShareAction. The getValid* helpers turn
 * JSON id arrays into sets of numeric strings and then keep only those found in their table.
 * getAllResourceGroupsForReports builds one base query, counts it through a derived table, pages
 * it with PMPAPIUtils.setLimitToQuery and maps the rows to id and name pairs.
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
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.organization.OrganizationUserUtil;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import com.adventnet.passtrix.utils.UserSharingUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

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

public class PMPAPIResourceGroupUtil {
    private static Logger log = Logger.getLogger(PMPAPIResourceGroupUtil.class.getName());
    /**
     * Lazily created singleton; every other member is static, so the instance carries no state of
     * its own.
     */
    private static PMPAPIResourceGroupUtil pmpapiResourceGroupUtil = null;
    
    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized PMPAPIResourceGroupUtil getInstance() {
        if (pmpapiResourceGroupUtil == null) {
            pmpapiResourceGroupUtil = new PMPAPIResourceGroupUtil();
        }
        return pmpapiResourceGroupUtil;
    }
    
    /**
     * Shares or revokes resource groups with users or user groups
     *
     * @param requestParams               Request Parameters
     * @return JSONObject
     */
    public static JSONObject shareResourceGroups(JSONObject requestParams) {
        try {
            int clientType = requestParams.optInt("clientType");
            String accessType = requestParams.optString("accessType");
            long loggedInUserId = requestParams.optLong("LOGGEDINUSERID");
            
            // The raw value is normalised first, so isRevoke and the allowed-value check below see
            // the converted form rather than what the client sent.
            accessType = UserSharingUtil.convertAccessType(accessType);
            
            boolean isRevoke = "remove".equalsIgnoreCase(accessType);
            
            boolean isValidAccessType = StringUtil.isValid(accessType) && (accessType.equals("readonly") ||
                accessType.equals("readwrite") || accessType.equals("complete") || isRevoke);
            
            if (!isValidAccessType) {
                return JSONOutputUtils.setErrorStatus(I18NUserUtil.getMsg("java.api.resourceGroups.invalid_accessType"), 44000, Response.Status.OK);
            }
            
            JSONArray resourceGroupIdsJsonArray = requestParams.optJSONArray("resourceGroupIds");
            if (resourceGroupIdsJsonArray == null || resourceGroupIdsJsonArray.isEmpty()) {
                return JSONOutputUtils.setErrorStatus(I18NUserUtil.getMsg("java.api.resourceGroups.resourceGroupId_isMandatory"), 44001, Response.Status.OK);
            }
            
            // Duplicates collapse and non-numeric entries are dropped here without an error, so
            // ["5","5","x"] becomes {"5"} and the size check below only catches numeric ids
            // missing from the table.
            Set<String> validResourceGroupIdsList = getValidIds(resourceGroupIdsJsonArray);
            String[] validResourceGroupIdsArray = validResourceGroupIdsList.toArray(new String[0]);
            
            Set<String> validExistingResourceGroupIdsSet = getValidResourceGroupIds(validResourceGroupIdsArray);
            String[] validResourceGroupIds = validExistingResourceGroupIdsSet.toArray(new String[0]);
            
            // When sizes differ, removeAll leaves exactly the requested ids that were not found,
            // and these are named in the message; for example, a request {"3","7"} with only {"3"}
            // in the table reports [7] under code 40014.
            if (validResourceGroupIdsList.size() != validExistingResourceGroupIdsSet.size()) {
                validResourceGroupIdsList.removeAll(validExistingResourceGroupIdsSet);
                String message = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.api.accounts.invalid_id_provided", new String[]{"resourceGroupIds", validResourceGroupIdsList.toString()});
                return JSONOutputUtils.setErrorStatus(message, 40014, Response.Status.OK);
            }
            
            boolean isUserShare, isUserGroupShare;
            String operationType;
            String filter, message;
            String[] validIds;
            JSONArray userGroupIdsJsonArray = requestParams.optJSONArray("userGroupIds");
            JSONArray userIdsJsonArray = requestParams.optJSONArray("userIds");
            // An empty array counts as absent, so exactly one of userIds and userGroupIds must be
            // non-empty; both present gives 44002 and neither gives 44003.
            isUserShare = userIdsJsonArray != null && !userIdsJsonArray.isEmpty(); /* No I18N */
            isUserGroupShare = userGroupIdsJsonArray != null && !userGroupIdsJsonArray.isEmpty(); /* No I18N */
            
            if (isUserShare && isUserGroupShare) {
                return JSONOutputUtils.setErrorStatus(I18NUserUtil.getMsg("java.api.resourceGroups.provide_userGroupId_or_userId"), 44002, Response.Status.OK);
            }
            if (!isUserShare && !isUserGroupShare) {
                return JSONOutputUtils.setErrorStatus(I18NUserUtil.getMsg("java.api.resourceGroups.provide_userGroupId_or_userId"), 44003, Response.Status.OK);
            }
            
            if (isUserGroupShare) {
                // The caller's role is checked for the chosen target kind before any target id is
                // looked up, and a failed check returns the role-check result unchanged.
                JSONObject result = RestAPIUtils.checkUserRoleForAPI(loggedInUserId, Roles.FeatureRole.get("ResourceGroup_Share_WithUserGroup").roleName); /* No I18N */
                
                if (!result.optBoolean("status")) {
                    return result;
                }
                
                operationType = "groupUserGroupShare"; /* No I18N */
                Set<String> validIdsList = getValidIds(userGroupIdsJsonArray);
    
                // filter and operationType are passed together to updateBulkShareAction and must
                // stay paired with the target kind chosen in this branch.
                filter = "ALLUSERGROUPS"; /* No I18N */
                
                String[] validIdsArray = validIdsList.toArray(new String[0]);
    
                Set<String> validUserIds = getValidUserGroupIds(validIdsArray);
                validIds = validUserIds.toArray(new String[0]);
                if (validIdsList.size() != validUserIds.size()) {
                    validIdsList.removeAll(validUserIds);
                    message = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.api.accounts.invalid_id_provided", new String[]{"userGroupIds", validIdsList.toString()});
                    return JSONOutputUtils.setErrorStatus(message, 40014, Response.Status.OK);
                }
            } else {
                JSONObject result = RestAPIUtils.checkUserRoleForAPI(loggedInUserId, Roles.FeatureRole.get("ResourceGroup_Share_WithUser").roleName); /* No I18N */
    
                if (!result.optBoolean("status")) {
                    return result;
                }
                
                operationType = "groupUserShare"; /* No I18N */
                Set<String> validIdsList = getValidIds(userIdsJsonArray);
    
                // Sharing with oneself is refused before the database lookup; the comparison is
                // against the string form of LOGGEDINUSERID.
                if(validIdsList.contains(String.valueOf(loggedInUserId))) {
                    return JSONOutputUtils.setErrorStatus(I18NUserUtil.getMsg("java.api.accounts.self_is_not_allowed"), 40016, Response.Status.OK);
                }
    
                filter = "ALLUSERS"; /* No I18N */
                String[] validIdsArray = validIdsList.toArray(new String[0]);
    
                Set<String> validUserIds = getValidUserIds(validIdsArray);
                validIds = validUserIds.toArray(new String[0]);
                if (validIdsList.size() != validUserIds.size()) {
                    validIdsList.removeAll(validUserIds);
                    message = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.api.accounts.invalid_id_provided", new String[]{"userIds", validIdsList.toString()});
                    return JSONOutputUtils.setErrorStatus(message, 40014, Response.Status.OK);
                }
            }
            
            // Reached with empty arrays when every supplied id was non-numeric: userIds ["abc"]
            // gives an empty set on both sides of the size check, so only this test stops the
            // call.
            if (validIds.length == 0 || validResourceGroupIds.length == 0) {
                return JSONOutputUtils.setErrorStatus(I18NUserUtil.getMsg("java.api.accounts.invalid_id"), 40014, Response.Status.OK);
            }
            
            // Returns how many groups were processed successfully; the fixed "false" and true
            // arguments apply the same options to every call made from this endpoint.
            int numberOfGroupsSuccessful = UserSharingUtil.updateBulkShareAction(validResourceGroupIds, filter, requestParams.optString("loggedInUserName"), Long.valueOf(loggedInUserId), requestParams.optString("IPADDRESS"), validIds, accessType, operationType, "false", Boolean.valueOf(true), null, clientType); /* No I18N */
            
            // A partial result is reported as a whole failure with code 40013, even though some
            // groups may already have been shared or revoked; the list size equals the
            // confirmed-group count here because the earlier size check passed.
            if(numberOfGroupsSuccessful < validResourceGroupIdsList.size()) {
                return JSONOutputUtils.setErrorStatus(I18NUserUtil.getMsg("java.api.resourceGroups.failed_reason", "resource group"), 40013, Response.Status.OK);
            }
            
            String successMessage;
            if (isRevoke) {
                successMessage = I18NUserUtil.getMsg("java.api.resourceGroups.revoke_success");
            } else {
                successMessage = I18NUserUtil.getMsg("java.api.resourceGroups.share_success");
            }
            return JSONOutputUtils.setSuccessStatus(successMessage, 20001, Response.Status.OK);
        } catch (Exception exception){
            log.log(Level.FINER, "Exception occurred in sharing resource groups: ", exception); /* No I18N */
            return JSONOutputUtils.setErrorStatus(PMPAPIConstants.RESOURCEGROUP_FAILURE_MESSAGE, 50000);
        }
    }
    
    /**
     * Returns the subset of the given ids that exist as GROUPID rows, as decimal strings, so the
     * caller can compare it with the requested set by size and contents.
     */
    public static Set<String> getValidResourceGroupIds(String[] validIdsArray) throws DataAccessException {
        Set<String> validResourceGroupIds = new HashSet<>();
        SelectQuery selQuery = new SelectQueryImpl(new Table("Ptrx_ResourceGroup"));
    
        selQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"));
        Criteria crit = new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), validIdsArray, 8);
        selQuery.setCriteria(crit);
        DataObject dObj = PersistenceHandler.persistence.get(selQuery);
        // A query with no matching rows may leave the table absent from the DataObject, so the
        // guard yields an empty set instead of failing.
        if (dObj.containsTable("Ptrx_ResourceGroup")) {
            Iterator itr = dObj.getRows("Ptrx_ResourceGroup");
            while (itr.hasNext()) {
                Row row = (Row) itr.next();
                validResourceGroupIds.add(String.valueOf(row.getLong("GROUPID")));
            }
        }
        return validResourceGroupIds;
    }
    
    /**
     * Same lookup pattern as getValidResourceGroupIds, applied to USERGROUPID in Ptrx_UserGroup.
     */
    public static Set<String> getValidUserGroupIds(String[] validIdsArray) throws DataAccessException {
        Set<String> validUserGroupIds = new HashSet<>();
        SelectQuery selQuery = new SelectQueryImpl(new Table("Ptrx_UserGroup"));
        
        selQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"));
        Criteria crit = new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), validIdsArray, 8);
        selQuery.setCriteria(crit);
        DataObject dObj = PersistenceHandler.persistence.get(selQuery);
        if (dObj.containsTable("Ptrx_UserGroup")) {
            Iterator itr = dObj.getRows("Ptrx_UserGroup");
            while (itr.hasNext()) {
                Row row = (Row) itr.next();
                validUserGroupIds.add(String.valueOf(row.getLong("USERGROUPID")));
            }
        }
        return validUserGroupIds;
    }
    
    /**
     * Keeps only user ids visible to the current organisation, taken from the thread-local
     * context, so a caller must run with that context set.
     */
    public static Set<String> getValidUserIds(String[] validIdsArray) throws Exception {
        Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
        Set<String> validUserIds = new HashSet<>();
        SelectQuery selQuery = new SelectQueryImpl(new Table("AaaLogin"));
        selQuery.addSelectColumn(Column.getColumn("AaaLogin", "USER_ID")); /* No I18N */
        selQuery.addSelectColumn(Column.getColumn("AaaLogin", "LOGIN_ID")); /* No I18N */
        Long[] idRange = MSPUtil.getIdRangeForOrg(orgId);
    
        Criteria idRangeCriteria = new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), idRange, 14);
        Criteria mspUsersInOrgCriteria = OrganizationUserUtil.getManagedMSPUsersSubQueryCriteria(orgId);
        Criteria validIdCriteria = new Criteria(Column.getColumn("AaaLogin", "USER_ID"), validIdsArray, 8);
        // The combined criteria reads (login id in the org's id range OR a managed MSP user of the
        // org) AND user id in the requested list; both org conditions are scoped by the same
        // orgId.
        selQuery.setCriteria(idRangeCriteria.or(mspUsersInOrgCriteria).and(validIdCriteria));
        
        // Fetched through getObjectsSkipMSPCriteria rather than persistence.get, so the org limits
        // applied are the explicit criteria built above.
        DataObject dObj = PersistenceHandler.getObjectsSkipMSPCriteria(selQuery);
        if (dObj.containsTable("AaaLogin")) {
            Iterator itr = dObj.getRows("AaaLogin"); /* No I18N */
            while (itr.hasNext()) {
                Row row = (Row) itr.next();
                // One user can have several login rows, but the set keeps each USER_ID once, so
                // the caller's size comparison stays one-to-one.
                validUserIds.add(String.valueOf(row.getLong("USER_ID"))); /* No I18N */
            }
        }
        
        return validUserIds;
    }
    
    /**
     * Returns a HashSet, so order is lost and duplicates merge; entries that are not numeric per
     * MSPUtil.isNumeric, or that throw while read, are skipped, the latter logged at FINER.
     */
    public static Set<String> getValidIds(JSONArray idsJsonArray) {
        Set<String> validIds = new HashSet<>();
        for (int i = 0; i < idsJsonArray.length(); i++) {
            try {
                String idString = idsJsonArray.optString(i);
                if (MSPUtil.isNumeric(idString)) {
                    validIds.add(idString);
                }
            }
            catch (Exception exception) {
                log.log(Level.FINER, "Exception occurred in validating ids", exception);
            }
        }
        return validIds;
    }
    
    /**
     * Returns resource groups for reports
     *
     * @param requestParams               Request Parameters
     * @return JSONObject
     */
    public static JSONObject getAllResourceGroupsForReports(JSONObject requestParams) {
        List<Map<String, Object>> outputList = new ArrayList<>();
        try {
            // The same base query, with any search criteria, feeds both the total count and the
            // paged fetch, so totalRows and the page always agree on the filter.
            SelectQuery initializeResourceGroupQuery = initializeResourceGroupQuery();
            // Search applies only when both searchColumn and searchValue are present;
            // searchOperator is optional.
            if (requestParams.has("searchColumn") && requestParams.has("searchValue")) { /* No I18N */
                Criteria fetchAllResourceGroupCriteria = addSearchCriteria(requestParams);
                initializeResourceGroupQuery.setCriteria(fetchAllResourceGroupCriteria);
            }
            
            long rowsFetched = 0;
            
            // Wrapping the unpaged query as a derived table counts every matching row before
            // limits are applied; the counted column name must match the alias given in
            // initializeResourceGroupQuery.
            SelectQuery countQuery = new SelectQueryImpl(new DerivedTable("COUNT_TABLE", initializeResourceGroupQuery)); // NO I18N
            Column countColumn = Column.getColumn("COUNT_TABLE", "PTRX_RESOURCEGROUP.GROUPID", "COUNT"); // NO I18N
            countColumn = countColumn.count();
            countQuery.addSelectColumn(countColumn);
            long totalRows = PersistenceHandler.getLongValue(countQuery);
            
            SortColumn sortcol = new SortColumn("Ptrx_ResourceGroup", "GROUPID", true);
            // On success, Details holds the limited query; on failure it holds the error JSON,
            // which is returned as the response directly.
            JSONObject limitObject = PMPAPIUtils.setLimitToQuery(initializeResourceGroupQuery, sortcol, requestParams, totalRows);
            if (!limitObject.optBoolean("status")) {
                return limitObject.optJSONObject("Details");
            }
            initializeResourceGroupQuery = (SelectQuery) limitObject.get("Details");
            DataObject dObj = PersistenceHandler.persistence.get(initializeResourceGroupQuery);
            
            // An empty page reports totalRows as 0 whatever the count query returned, for example
            // when the requested offset lies past the last row.
            if (dObj.isEmpty()) {
                totalRows = 0;
                return JSONOutputUtils.setSuccessStatusWithTotalRows(PMPAPIConstants.RESOURCEGROUP_SUCCESS_MESSAGE,
                    20000, Response.Status.OK, outputList, totalRows, rowsFetched);
            }
            if (!dObj.isEmpty()) {
                // rowsFetched is the size of this page only, while totalRows stays the full
                // filtered count; with 25 matches and a page of 10, the response carries 25 and
                // 10.
                rowsFetched = dObj.size("Ptrx_ResourceGroup");
                Iterator<Row> itr = dObj.getRows("Ptrx_ResourceGroup");
                while (itr.hasNext()) {
                    Row currentRow = itr.next();
                    Map<String, Object> resourceDetailsMap = new LinkedHashMap<>();
                    // LinkedHashMap keeps the resourceGroupId then resourceGroupName key order in
                    // each output entry.
                    resourceDetailsMap.put("resourceGroupId", currentRow.getLong("GROUPID"));
                    resourceDetailsMap.put("resourceGroupName", currentRow.getString("GROUPNAME"));
                    outputList.add(resourceDetailsMap);
                }
            }
            return JSONOutputUtils.setSuccessStatusWithTotalRows(PMPAPIConstants.RESOURCEGROUP_SUCCESS_MESSAGE,
                20000, Response.Status.OK, outputList, totalRows, rowsFetched);
        }
        catch (Exception exception) {
            log.log(Level.FINER, "Exception occurred in fetching resource groups list: ", exception); /* No I18N */
            return JSONOutputUtils.setErrorStatus(PMPAPIConstants.RESOURCEGROUP_FAILURE_MESSAGE,
                50000, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }
    
    /**
     * Maps the API's search field to a column: resourceGroupId always uses a fixed comparator and
     * ignores searchOperator, resourceGroupName uses the converted operator, and any other column
     * yields null.
     */
    private static Criteria addSearchCriteria(JSONObject details) {
        String searchColumn = details.optString("searchColumn", "");
        String searchValue = details.optString("searchValue", "");
        String searchOperatorString = details.optString("searchOperator", "");
        int searchOperator = PMPAPIUtils.convertOperator(searchOperatorString);
        
        Criteria searchCriteria = null;
        
        switch (searchColumn) {
            case "resourceGroupId":
                searchCriteria = new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), searchValue, 0);
                break;
            case "resourceGroupName": 
                searchCriteria = new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME"), searchValue, searchOperator);
                break;
            default:
                break;
        }
        
        return searchCriteria;
    }
    
    private static SelectQuery initializeResourceGroupQuery(){
        
        SelectQuery queryImpl = new SelectQueryImpl(new Table("Ptrx_ResourceGroup"));
        // The "PTRX_RESOURCEGROUP.GROUPID" alias is what the count query refers to, so renaming it
        // here requires the same change in getAllResourceGroupsForReports.
        queryImpl.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID", "PTRX_RESOURCEGROUP.GROUPID"));
        queryImpl.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME", "PTRX_RESOURCEGROUP.GROUPNAME"));
        // This base criteria is present on every query built here unless the caller sets a search
        // criteria afterwards.
        queryImpl.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), Integer.valueOf(0), 5));
        
        return queryImpl;
    }
}
