/*
 * Builds SCIM 2.0 Group resources and carries out group create, full update and PATCH against the
 * product's user-group store. getGroupResponse and getGroupListResponse turn stored group maps
 * into SCIM JSON. createUserGroup and updateUserGroup check the name and every member id before
 * writing, and updateUserGroup hands membership to replaceMembersInUserGroup. patchUserGroup
 * parses the PATCH Operations into a map of add, remove and replace id sets plus an optional
 * displayName; patchUserGroupDetails then applies membership through patchMembersInUserGroup
 * before any rename. Every step returns a JSONOutputUtils status object whose "status" flag
 * callers test to stop early, and membership writes are also pushed through
 * MSPUtil.updateUserGroups when MSP is enabled and an MSP org is bound to the current thread.
 */
package com.adventnet.passtrix.scim.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPReplicator;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataAccessException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScimGroupHandler {
    /**
     * Maps a stored group map with the keys userGroupId, userGroupName, dateCreated and an
     * optional groupMembers list to a SCIM Group resource. The members array is written only when
     * groupMembers is present, so a group map without that key yields a resource with no members
     * attribute at all. userGroupId must be non-null because its toString builds the meta
     * location, and each member element must be non-null for the same reason when its $ref is
     * built.
     */
    public static JSONObject getGroupResponse(Map userGroupDetails){
        JSONObject responseObject = new JSONObject();
        responseObject.put("id", userGroupDetails.get("userGroupId"));
        responseObject.put("displayName", userGroupDetails.get("userGroupName"));
        if(userGroupDetails.containsKey("groupMembers")){
            ArrayList groupMembers=(ArrayList)userGroupDetails.get("groupMembers");
            JSONArray members=new JSONArray();
            for(Object user:groupMembers){
                JSONObject userJsonObject=new JSONObject();
                // The raw member object goes into value unchanged, while $ref uses its string form
                // to point at the Users endpoint.
                userJsonObject.put("value", user);
                userJsonObject.put("$ref", ScimUtils.getScimURILocation("Users", user.toString()));
                members.put(userJsonObject);
            }
            responseObject.put("members", members);
        }
        JSONObject meta=new JSONObject();
        meta.put("resourceType", "Group");
        // dateCreated is copied as stored; org.json drops a key whose value is null, so a map
        // without dateCreated gives meta no created field.
        meta.put("created", userGroupDetails.get("dateCreated"));
        meta.put("location", ScimUtils.getScimURILocation("Groups", userGroupDetails.get("userGroupId").toString()));
        responseObject.put("meta", meta);
        JSONArray schemas=new JSONArray();
        schemas.put("urn:ietf:params:scim:schemas:core:2.0:Group");
        responseObject.put("schemas",schemas);
        return responseObject;
    }
    
    /**
     * Wraps one page of a group query as a SCIM ListResponse, with totalResults taken from the
     * query's totalRows and itemsPerPage echoing the requested limit.
     */
    public static JSONObject getGroupListResponse(JSONObject userGroupList, JSONObject requestParams){
        JSONObject responseObject = new JSONObject();
        responseObject.put("totalResults",userGroupList.get("totalRows"));
        responseObject.put("itemsPerPage",requestParams.get("limit"));
        // The request parameters hold a zero-based offset, while SCIM's startIndex counts from
        // one, so an offset of 0 is reported as 1 and an offset of 20 as 21.
        responseObject.put("startIndex", requestParams.getInt("startIndex") + 1);
        JSONArray resources = new JSONArray();
        // With no Details entry the Resources array stays empty, which is still a well-formed list
        // response.
        if(userGroupList.has("Details")) {
            // Details must be an ArrayList whose elements are Maps, since both casts are unchecked
            // and fail with ClassCastException on any other shape.
            ArrayList data = (ArrayList) userGroupList.opt("Details");
            for (Object userGroupDetails : data) {
                resources.put(getGroupResponse((Map) userGroupDetails));
            }
        }
        responseObject.put("Resources",resources);
        JSONArray schemas=new JSONArray();
        schemas.put("urn:ietf:params:scim:api:messages:2.0:ListResponse");
        responseObject.put("schemas",schemas);
        return responseObject;
    }

    /**
     * Creates a group from a SCIM Group body and adds its listed members, returning the new
     * resource with its generated id. Every member id is validated in one batch before anything is
     * written, so an unknown id leaves no group behind.
     */
    public static JSONObject createUserGroup(String loggedInUserName, String ipAddress, JSONObject requestBody) throws Exception {
        JSONObject responseObject = new JSONObject();
        // A missing displayName becomes the empty string, which is rejected just below.
        String userGroupName = requestBody.optString("displayName", "");
        // The duplicate-name check runs before the empty-name check, so an empty name is looked up
        // first and only then rejected.
        if (PMPUtils.isUserGroupExists(userGroupName)) {
            return JSONOutputUtils.setErrorStatus(I18NUserUtil.getI18NMsg("java.scim.api.user_group_already_exists"));
        }
        if("".equals(userGroupName)){//No I18N
            return JSONOutputUtils.setErrorStatus(I18NUserUtil.getI18NMsg("java.scim.api.user_group_invalid"));
        }
        responseObject.put("displayName", userGroupName);
        JSONArray members = null;
        // An absent members attribute gives an empty array, so the group is created with no
        // members.
        members = requestBody.optJSONArray("members", new JSONArray());

        Long[] userIds=new Long[members.length()];
        for(int i=0;i<members.length();i++){
            JSONObject userJsonObject = members.getJSONObject(i);
            // getLong throws when value is missing or not numeric; the exception leaves the method
            // uncaught, since it declares throws Exception.
            userIds[i]=userJsonObject.getLong("value");
        }
        JSONObject result = PMPUserUtil.checkUsersExistInOrg(userIds);
        if (result.getBoolean("status") == false) {
            JSONArray failedList = result.getJSONArray("failedUsers");
            // One unknown id gets the singular message; several are joined with commas into the
            // plural one, so failedUsers [5, 9] yields the argument "5,9".
            if (failedList.length() == 1) {
                return JSONOutputUtils.setErrorStatus(I18NUserUtil.getI18NMsg("java.scim.api.user_id_not_found", new String[]{failedList.get(0).toString()}));
            } else {
                String[] failedUsers = new String[failedList.length()];
                for (int i = 0; i < failedList.length(); i++) {
                    failedUsers[i] = failedList.get(i).toString();
                }
                String usersList = String.join(",", failedUsers);
                return JSONOutputUtils.setErrorStatus(I18NUserUtil.getI18NMsg("java.scim.api.user_ids_not_found", new String[]{usersList}));
            }
        } else {
            // The group row is written first because its generated id is needed for every member
            // mapping and for the location URI.
            Long groupId = PersistenceHandler.addUserGroup(userGroupName, I18NUserUtil.getI18NMsg("java.scim.api.user_group_added_desc"), ipAddress, 0, 20);
            if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {
                MSPReplicator.getInstance().replicateAddUserGroupsInClient(userGroupName, I18NUserUtil.getI18NMsg("java.scim.api.user_group_added_desc"), null);
            }
            responseObject.put("id", groupId);
            JSONArray membersResponse = new JSONArray();
            // userIds is a plain array, so an id listed twice in the request is mapped twice and
            // shows up twice in the response members.
            for (Long userId : userIds) {
                MSPUtil.mapUserToGroup(userId, groupId, false, ipAddress, 20);
                JSONObject user = new JSONObject();
                user.put("value", userId.toString());
                user.put("$ref", ScimUtils.getScimURILocation("Users", userId.toString()));
                membersResponse.put(user);
            }
            // The MSP update is sent once for the whole id array, after all the per-user mappings
            // are done.
            if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {
                MSPUtil.updateUserGroups(groupId, userIds, true);
            }
            responseObject.put("members", membersResponse);
            // Unlike getGroupResponse, meta here carries only resourceType and location, with no
            // created timestamp.
            JSONObject meta=new JSONObject();
            meta.put("resourceType", "Group");
            meta.put("location", ScimUtils.getScimURILocation("Groups", groupId.toString()));
            responseObject.put("meta", meta);
            JSONArray schemas=new JSONArray();
            schemas.put("urn:ietf:params:scim:schemas:core:2.0:Group");
            responseObject.put("schemas",schemas);
            return JSONOutputUtils.setSuccessStatus(responseObject);
        }
    }
    
    /**
     * Handles a full replace of a group: displayName is required, because getString throws when it
     * is absent, and the members list becomes the complete membership. Membership is replaced
     * before the rename, so a failed replacement leaves the old name in place.
     */
    public static JSONObject updateUserGroup(String loggedInUserName, String ipAddress, JSONObject requestBody, Long groupId) throws Exception {
        JSONObject responseObject = new JSONObject();
        String newUserGroupName = requestBody.getString("displayName");
        String oldGroupName = PersistenceHandler.getUserGroupName(groupId);
        // Keeping the current name is allowed; the conflict check applies only when the name
        // actually changes.
        if (!oldGroupName.equals(newUserGroupName) && PMPUtils.isUserGroupExists(newUserGroupName)) {
            return JSONOutputUtils.setErrorStatus(I18NUserUtil.getI18NMsg("java.scim.api.user_group_already_exists"));
        }
        if("".equals(newUserGroupName)){//No I18N
            return JSONOutputUtils.setErrorStatus(I18NUserUtil.getI18NMsg("java.scim.api.user_group_invalid"));
        }
        
        JSONArray members = null;
        members = requestBody.optJSONArray("members", new JSONArray());
        // The set removes duplicate ids for the replacement, while the array keeps request order
        // for the batch existence check.
        HashSet<Long> userIds = new HashSet();
        Long[] userIdsArr = new Long[members.length()];
        JSONArray membersResponse = new JSONArray();
        for(int i=0;i<members.length();i++){
            JSONObject userJsonObject = members.getJSONObject(i);
            Long userId = userJsonObject.getLong("value");
            userIds.add(userId);
            userIdsArr[i]=userId;
            JSONObject user = new JSONObject();
            user.put("value", userId.toString());
            user.put("$ref", ScimUtils.getScimURILocation("Users", userId.toString()));
            // The response members are built from the request before validation; they are thrown
            // away if validation fails below.
            membersResponse.put(user);
        }
        JSONObject result = PMPUserUtil.checkUsersExistInOrg(userIdsArr);
        if (result.getBoolean("status") == false) {
            JSONArray failedList = result.getJSONArray("failedUsers");
            if (failedList.length() == 1) {
                return JSONOutputUtils.setErrorStatus(I18NUserUtil.getI18NMsg("java.scim.api.user_id_not_found", new String[]{failedList.get(0).toString()}));
            } else {
                String[] failedUsers = new String[failedList.length()];
                for (int i = 0; i < failedList.length(); i++) {
                    failedUsers[i] = failedList.get(i).toString();
                }
                String usersList = String.join(",", failedUsers);
                return JSONOutputUtils.setErrorStatus(I18NUserUtil.getI18NMsg("java.scim.api.user_ids_not_found", new String[]{usersList}));
            }
        }
        responseObject.put("members", membersResponse);
        // replaceMembersInUserGroup removes ids from userIds as it works, so that set must not be
        // reused after this call.
        result = replaceMembersInUserGroup(groupId, userIds, loggedInUserName, ipAddress);
        if(result.getBoolean("status") == false){
            // A failed replacement, such as one that would strip an access control admin group of
            // its approvers, is wrapped as a SCIM 400 error.
            String scimErrorMsg = ScimUtils.scimErrorResponse(result.getString("message"), "400");
            return JSONOutputUtils.setErrorStatus(scimErrorMsg);
        }
        if (!oldGroupName.equals(newUserGroupName)) {
            // The rename runs only after membership has been written successfully, and only when
            // the name differs.
            PersistenceHandler.updateUserGroup(newUserGroupName, null, groupId, ipAddress, 20);
        }
        responseObject.put("displayName", newUserGroupName);

        responseObject.put("id", groupId);


        JSONObject meta=new JSONObject();
        meta.put("resourceType", "Group");
        meta.put("location", ScimUtils.getScimURILocation("Groups", groupId.toString()));
        responseObject.put("meta", meta);
        JSONArray schemas=new JSONArray();
        schemas.put("urn:ietf:params:scim:schemas:core:2.0:Group");
        responseObject.put("schemas",schemas);
        return JSONOutputUtils.setSuccessStatus(responseObject);
    }

    /**
     * Makes the group's membership equal to newUserIds by comparing it with the current members:
     * ids already present are kept, current members not listed are removed, and the remaining ids
     * are added. As a side effect newUserIds is reduced to just the ids being added. Approvers,
     * meaning users with the AccessControl_Authorize feature role, are counted so that an access
     * control admin group keeps at least one. Any exception becomes an error status carrying its
     * message.
     */
    public static JSONObject replaceMembersInUserGroup(Long groupId,HashSet<Long> newUserIds,String loggedInUserName,String ipAddress){
        try{
            int removeUsersAdminCount=0;
            int keptAdminCount=0;
            ArrayList<Long> removeUsers=new ArrayList();
            ArrayList users = AccessControlUtils.getAllusersInGroup(groupId);
            for(int i=0;i<users.size();i++){
                // The cast requires getAllusersInGroup to return Long elements.
                long userId = (long) users.get(i);
                if(newUserIds.contains(userId)){
                    // Taking kept users out of the set leaves only the additions in it, and the
                    // add loop below depends on that.
                    newUserIds.remove(userId);
                    if(PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("AccessControl_Authorize").roleName)){
                        keptAdminCount++;
                    }
                }else{
                    removeUsers.add(userId);
                    if(PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("AccessControl_Authorize").roleName)){
                        removeUsersAdminCount++;
                    }
                }
            }
            
            // Approvers after the change are the kept approvers plus any approvers among the
            // additions.
            int newAdminCount=keptAdminCount;
            for(Long newId:newUserIds){
                if(PMPUserUtil.isUserWithFeatureRole(newId, Roles.FeatureRole.get("AccessControl_Authorize").roleName)){
                    newAdminCount++;
                }
            }
            // An access control admin group must not lose all of its approvers
            if(AccessControlUtils.isAccessControlAdminGroup(groupId) && removeUsersAdminCount>0 && newAdminCount==0){
                // For example, a group with approvers A and B and a request listing only
                // non-approver C gives removeUsersAdminCount 2 and newAdminCount 0, so it is
                // refused. A group that had no approvers to begin with has removeUsersAdminCount 0
                // and is never refused here.
                return JSONOutputUtils.setErrorStatus(I18NUserUtil.getMsg("java.scim.api.user_replace_not_allowed"));
            }
            Long[] removeUserIds=new Long[removeUsers.size()];
            for(int i=0;i<removeUsers.size();i++){
                removeUserIds[i]=removeUsers.get(i);
            }
            
            Criteria groupCrit = null;
            // A single delete, keyed on this group's id together with the array of removed user
            // ids, clears their membership rows.
            groupCrit = new Criteria(new Column("Ptrx_UserGroupMembers", "USERGROUPID"), groupId, 0);
            groupCrit = groupCrit.and(new Criteria(new Column("Ptrx_UserGroupMembers", "USERID"), removeUserIds, 8));
            PersistenceHandler.delete(groupCrit);
            // The group name with a localized suffix is used both as the audit resource name and
            // inside each audit message.
            String groupName = PersistenceHandler.getUserGroupName(groupId) + " (" + I18NUtil.getMsg("java.ReportUtil.Group_Name") + ")";
            for(int i=0;i<removeUsers.size();i++){
                long userId = removeUsers.get(i);
                // Each removed user gets deleteExcludedUser and then its own audit entry, so the
                // number of audit rows equals the number of removals.
                AccessControlUtils.deleteExcludedUser(userId, true);
                String removeAuditMsg = I18NUtil.getMsg("java.usergroup.user_removed_from_group", new String[]{PMPUtils.getUserName(userId), groupName});
                PersistenceHandler.userAudit(groupName, loggedInUserName, ipAddress, AuditConstants.userGroupModified, removeAuditMsg,null,MSPUtil.getAuditTableName(), 20);
            }
            // The MSP removal update is skipped when nobody was removed.
            if (removeUserIds.length > 0 && MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {
                MSPUtil.updateUserGroups(groupId, removeUserIds, false);
            }
            Long[] newUserIdsArr = new Long[newUserIds.size()];
            int index = 0;
            // After the diff loop newUserIds holds only users who are not yet members, so each one
            // is mapped once.
            for (Long newUserId : newUserIds) {
                MSPUtil.mapUserToGroup(newUserId, groupId, false, ipAddress, 20);
                newUserIdsArr[index++] = newUserId;
            }
            if (newUserIdsArr.length > 0 && MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {
                MSPUtil.updateUserGroups(groupId, newUserIdsArr, true);
            }
        }
        catch(Exception exp){
            return JSONOutputUtils.setErrorStatus(exp.getMessage());
        }
        return JSONOutputUtils.setSuccessStatus();
    }

    /**
     * Applies the membership part of a PATCH from updateDetails. The add and remove entries must
     * be non-null sets, because isEmpty is called on both, while replace may be null. Both sets
     * are filtered in place against the current membership. The caller's sets are changed by this
     * filtering.
     */
    public static JSONObject patchMembersInUserGroup(Long groupId, HashMap<String, Object> updateDetails, String ipAddress, String loggedInUserName) {
        try {
            HashSet<Long> addMembers = (HashSet<Long>) updateDetails.get("add");
            HashSet<Long> removeMembers = (HashSet<Long>) updateDetails.get("remove");
            HashSet<Long> replaceMembers = (HashSet<Long>) updateDetails.get("replace");
            // No additions, no removals and no replace means no write at all.
            if (addMembers.isEmpty() && removeMembers.isEmpty() && replaceMembers == null) {
                return JSONOutputUtils.setSuccessStatus();
            }
            if (replaceMembers != null) {
                // When a replace set is present it is applied alone, and any add or remove entries
                // in the same request are not applied.
                return replaceMembersInUserGroup(groupId, replaceMembers, loggedInUserName, ipAddress);
            }
            // The current membership is read once and serves both the approver count and the
            // membership tests below.
            ArrayList users = AccessControlUtils.getAllusersInGroup(groupId);
            int oldAdminCount = 0;
            HashSet<Long> userSet = new HashSet();
            for (int i = 0; i < users.size(); i++) {
                long userId = (long) users.get(i);
                if (PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("AccessControl_Authorize").roleName)) {
                    oldAdminCount++;
                }
                userSet.add(userId);
            }
            HashSet<Long> unWantedUsers = new HashSet();
            for (Long userId : removeMembers) {
                if (!userSet.contains(userId)) {
                    unWantedUsers.add(userId);
                }
            }
            // Removing a user who is not a member is dropped quietly rather than reported as an
            // error.
            removeMembers.removeAll(unWantedUsers);
            HashSet<Long> alreadyExistingUsers = new HashSet();
            for (Long userId : addMembers) {
                if (userSet.contains(userId)) {
                    alreadyExistingUsers.add(userId);
                }
            }
            // Adding a user who is already a member is dropped as well, so they are not mapped a
            // second time.
            addMembers.removeAll(alreadyExistingUsers);
            // A pure addition cannot lower the approver count, so it skips the admin-group check
            // and only maps the new users.
            if (removeMembers.size() == 0) {
                Long[] newUserIdsArr = new Long[addMembers.size()];
                int index = 0;
                for (Long newUserId : addMembers) {
                    MSPUtil.mapUserToGroup(newUserId, groupId, false, ipAddress, 20);
                    newUserIdsArr[index++] = newUserId;
                }
                if (newUserIdsArr.length > 0 && MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {
                    MSPUtil.updateUserGroups(groupId, newUserIdsArr, true);
                }
                return JSONOutputUtils.setSuccessStatus();
            }
            Long[] removeUserIds = new Long[removeMembers.size()];
            int removeAdminCount = 0;
            int index = 0;
            for (Long userId : removeMembers) {
                // Removals are already limited to current members, so removeAdminCount can never
                // be higher than oldAdminCount.
                if (PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("AccessControl_Authorize").roleName)) {
                    removeAdminCount++;
                }
                removeUserIds[index++] = userId;
            }
            int addAdminCount = 0;
            for (Long newId : addMembers) {
                if (PMPUserUtil.isUserWithFeatureRole(newId, Roles.FeatureRole.get("AccessControl_Authorize").roleName)) {
                    addAdminCount++;
                }
            }
            // For example, with 2 approvers, both removed and none added, (2 - 2) + 0 = 0, so the
            // request is refused. With 2 approvers, one removed and one added, the result is 2 and
            // the request goes ahead.
            if (AccessControlUtils.isAccessControlAdminGroup(groupId) && ((oldAdminCount - removeAdminCount) + addAdminCount) == 0) {
                return JSONOutputUtils.setErrorStatus(I18NUserUtil.getMsg("java.scim.api.user_removal_not_allowed"));
            }
            String groupName = PersistenceHandler.getUserGroupName(groupId) + " (" + I18NUtil.getMsg("java.ReportUtil.Group_Name") + ")";
            Criteria groupCrit = null;
            groupCrit = new Criteria(new Column("Ptrx_UserGroupMembers", "USERGROUPID"), groupId, 0);
            groupCrit = groupCrit.and(new Criteria(new Column("Ptrx_UserGroupMembers", "USERID"), removeUserIds, 8));
            // Removals are written before additions, using the same delete, audit and MSP steps as
            // the replace path.
            PersistenceHandler.delete(groupCrit);
            for (Long userId : removeMembers) {
                AccessControlUtils.deleteExcludedUser(userId, true);
                String removeAuditMsg = I18NUtil.getMsg("java.usergroup.user_removed_from_group", new String[]{PMPUtils.getUserName(userId), groupName});
                PersistenceHandler.userAudit(groupName, loggedInUserName, ipAddress, AuditConstants.userGroupModified, removeAuditMsg, null, MSPUtil.getAuditTableName(), 20);
            }

            if (removeUserIds.length > 0 && MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {
                MSPUtil.updateUserGroups(groupId, removeUserIds, false);
            }
            // Additions have already had existing members filtered out, so each id here is a new
            // member.
            Long[] newUserIdsArr = new Long[addMembers.size()];
            index = 0;
            for (Long newUserId : addMembers) {
                MSPUtil.mapUserToGroup(newUserId, groupId, false, ipAddress, 20);
                newUserIdsArr[index++] = newUserId;
            }
            if (newUserIdsArr.length > 0 && MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {
                MSPUtil.updateUserGroups(groupId, newUserIdsArr, true);
            }
        } catch (Exception exp) {
            return JSONOutputUtils.setErrorStatus(exp.getMessage());
        }
        return JSONOutputUtils.setSuccessStatus();
    }
    
    /**
     * Parses a SCIM filter with ScimUtils, which writes the search column into requestParams, and
     * then maps the column name to the internal one. Only displayName is accepted, compared
     * case-insensitively, and it is rewritten to userGroupName; any other column gives a 400
     * error. A null filter throws at trim.
     */
    public static JSONObject setFilterParams(String filter, JSONObject requestParams) {
        filter = filter.trim();
        JSONObject result = ScimUtils.getScimFilterValues(filter, requestParams);
        if(result.getBoolean("status") == false){
            String scimErrorMsg = ScimUtils.scimErrorResponse(result.getString("message"), "400");
            return JSONOutputUtils.setErrorStatus(scimErrorMsg);
        }
        
        // getString throws if ScimUtils did not set searchColumn on a successful parse.
        String filterColumn = requestParams.getString("searchColumn");
        filterColumn = filterColumn.toLowerCase();
        if("displayname".equals(filterColumn)){
            requestParams.put("searchColumn", "userGroupName");
        }else{
            String scimErrorMsg = ScimUtils.scimErrorResponse(I18NUserUtil.getI18NMsg("java.scim.api.invalid_filter_column"), "400");
            return JSONOutputUtils.setErrorStatus(scimErrorMsg);
        }
        return JSONOutputUtils.setSuccessStatus();
    }
    
    /**
     * Turns a SCIM PATCH body into updateDetails and then applies it. optJSONArray returns null
     * when Operations is missing, so such a body throws at length(). The op name is lower-cased,
     * so "Add" and "ADD" are both accepted, but path is compared case-sensitively. A non-empty
     * path selects displayName or members; an empty path means value is an object holding the
     * attributes. The first failing member lookup returns its error before any write.
     */
    public static JSONObject patchUserGroup(String loggedInUserName, String ipAddress, JSONObject requestBody, Long groupId) throws Exception, DataAccessException {
        JSONArray operations = requestBody.optJSONArray("Operations");
        HashMap<String, Object> updateDetails = new HashMap();
        HashSet<Long> addUserIds = new HashSet();
        HashSet<Long> removeUserIds = new HashSet();
        for (int i = 0; i < operations.length(); i++) {
            JSONObject operation = operations.optJSONObject(i);
            String opName = operation.optString("op").toLowerCase();
            String path = operation.optString("path", "");
            String valueStr = "";
            if (operation.has("value")) {
                // The value is turned into text whatever its type, so an array or object value
                // becomes JSON text that is parsed again below.
                valueStr = operation.get("value").toString();
            }
            if (!"".equals(path)) {
                // Only replace and add set displayName; a remove on displayName matches no branch
                // and is ignored.
                if ("displayName".equals(path) && ("replace".equals(opName) || "add".equals(opName))) {
                    if ("".equals(valueStr)) {
                        return JSONOutputUtils.setErrorStatus(I18NUserUtil.getI18NMsg("java.scim.api.user_group_invalid"));
                    }
                    updateDetails.put("displayName", valueStr);
                } else if ("members".equals(path) || path.startsWith("members[")) {
                    if ("add".equals(opName)) {
                        // new JSONArray throws when value is not an array, for example a single
                        // member object, and the exception leaves the method uncaught.
                        JSONArray members = new JSONArray(valueStr);
                        JSONObject result = getUserMembers(members);
                        if (result.getBoolean("status")==false) {
                            return result;
                        }
                        HashSet<Long> userIds = (HashSet<Long>) result.get("Details");
                        addUserIds.addAll(userIds);
                    } else if ("remove".equals(opName)) {
                        if (path.startsWith("members[")) {
                            // A filtered path such as members[value eq "42"] removes user 42
                            // without needing a value body.
                            JSONObject result = parseFilteredMemberPath(path);
                            if (result.getBoolean("status")==false) {
                                return result;
                            }
                            Long userId = (Long) result.get("Details");
                            removeUserIds.add(userId);
                        } else {
                            JSONArray members = new JSONArray(valueStr);
                            JSONObject result = getUserMembers(members);
                            if (result.getBoolean("status")==false) {
                                return result;
                            }
                            HashSet<Long> userIds = (HashSet<Long>) result.get("Details");
                            removeUserIds.addAll(userIds);
                        }
                    } else if ("replace".equals(opName)) {
                        JSONArray members = new JSONArray(valueStr);
                        JSONObject result = getUserMembers(members);
                        if (result.getBoolean("status")==false) {
                            return result;
                        }
                        HashSet<Long> replaceUserIds = (HashSet<Long>) result.get("Details");
                        // A later replace overwrites an earlier one, since put replaces the map
                        // entry.
                        updateDetails.put("replace", replaceUserIds);
                    }
                }
            } else if (!"".equals(valueStr)) {
                // Without a path, value must be a JSON object; displayName in it is taken for any
                // op, remove included.
                JSONObject valueObject = new JSONObject(valueStr);
                if (valueObject.has("displayName")) {
                    String displayName = valueObject.getString("displayName");
                    updateDetails.put("displayName", displayName);
                }
                if (valueObject.has("members")) {
                    JSONArray members = valueObject.getJSONArray("members");
                    JSONObject result = getUserMembers(members);
                    if (result.getBoolean("status")==false) {
                        return result;
                    }
                    HashSet<Long> userIds = (HashSet<Long>) result.get("Details");
                    // Ops other than add, remove and replace are ignored for members.
                    switch (opName) {
                        case "add":
                            addUserIds.addAll(userIds);
                            break;
                        case "remove":
                            removeUserIds.addAll(userIds);
                            break;
                        case "replace":
                            updateDetails.put("replace", userIds);
                    }
                }
            }
        }
        // Both sets are always stored, even when empty, because patchMembersInUserGroup calls
        // isEmpty on them without a null check.
        updateDetails.put("add", addUserIds);
        updateDetails.put("remove", removeUserIds);
        JSONObject result = patchUserGroupDetails(loggedInUserName, ipAddress, updateDetails, groupId);
        if (result.getBoolean("status")==false) {
            return result;
        }
        // On success the details from patchUserGroupDetails are dropped and a bare success status
        // is returned.
        return JSONOutputUtils.setSuccessStatus();
    }
    
    /**
     * Reads each member's value, given as a number or a numeric string, checks that the user
     * exists in the org one id at a time, and returns the collected ids as a set under Details.
     * The first unknown id ends the loop with a SCIM 400 error, and duplicate ids collapse into
     * one.
     */
    private static JSONObject getUserMembers(JSONArray members) throws Exception {

        HashSet<Long> userIds = new HashSet();

        for (int i = 0; i < members.length(); i++) {
            JSONObject memberDetails = members.getJSONObject(i);
            // get throws when a member has no value key, and parseLong throws when the value is
            // not numeric.
            String value = memberDetails.get("value").toString();
            Long userId = Long.parseLong(value);
            JSONObject result = PMPUserUtil.checkUsersExistInOrg(new Long[]{userId});
            if (result.getBoolean("status") == false) {
                String scimErrorMsg = ScimUtils.scimErrorResponse(I18NUserUtil.getI18NMsg("java.scim.api.user_id_not_found", new String[]{userId.toString()}), "400");
                return JSONOutputUtils.setErrorStatus(scimErrorMsg);
            }
            userIds.add(userId);
        }
        return JSONOutputUtils.setSuccessStatus(userIds);
    }

    /**
     * Pulls one user id out of a filtered path such as members[value eq '42'], which gives 42L.
     * Single or double quotes and any whitespace between the tokens are accepted, but "eq" must be
     * lower case, and find() lets the filter appear anywhere in the path. A non-numeric id, a user
     * outside the org or a path that does not match each gives a 400 error, and any other
     * exception becomes a 400 error with a fixed prefix.
     */
    private static JSONObject parseFilteredMemberPath(String path) throws Exception {
        try {
            String filterRegex = "members\\[value\\s+eq\\s+[\"']([^\"']+)[\"']\\]";
            Pattern pattern = Pattern.compile(filterRegex);
            Matcher matcher = pattern.matcher(path);
            if (matcher.find()) {
                String userIdStr = matcher.group(1);
                long userId;

                try {
                    userId = Long.parseLong(userIdStr);
                } catch (NumberFormatException e) {
                    // The quoted text cannot contain quote characters, so only its numeric form is
                    // in question here; a value such as abc is reported as an id that was not
                    // found.
                    String scimErrorMsg = ScimUtils.scimErrorResponse(I18NUserUtil.getI18NMsg("java.scim.api.user_id_not_found", userIdStr), "400");
                    return JSONOutputUtils.setErrorStatus(scimErrorMsg);
                }

                JSONObject result = PMPUserUtil.checkUsersExistInOrg(new Long[]{userId});
                if (result.getBoolean("status") == false) {
                    String scimErrorMsg = ScimUtils.scimErrorResponse(I18NUserUtil.getI18NMsg("java.scim.api.user_id_not_found", Long.toString(userId)), "400");
                    return JSONOutputUtils.setErrorStatus(scimErrorMsg);
                }
                return JSONOutputUtils.setSuccessStatus(Long.valueOf(userId));
            }
            String scimErrorMsg = ScimUtils.scimErrorResponse(I18NUserUtil.getI18NMsg("java.scim.api.invalid_patch_path", path), "400");
            return JSONOutputUtils.setErrorStatus(scimErrorMsg);
        } catch (Exception e) {
            String scimErrorMsg = ScimUtils.scimErrorResponse("Failed to parse member filter path: " + e.getMessage(), "400");
            return JSONOutputUtils.setErrorStatus(scimErrorMsg);
        }
    }
    
    /**
     * Applies membership first and the rename second, so a membership failure leaves the name
     * unchanged. The name-conflict check runs after membership has already been written, so a
     * clash reports an error while the member changes stay in place. On success it returns
     * updateDetails, whose add and remove sets have by then been filtered by
     * patchMembersInUserGroup.
     */
    public static JSONObject patchUserGroupDetails(String loggedInUserName, String ipAddress, HashMap<String, Object> updateDetails, Long groupId) throws Exception {
        JSONObject result = ScimGroupHandler.patchMembersInUserGroup(groupId, updateDetails, ipAddress, loggedInUserName);
        if (result.getBoolean("status") == false) {
            return result;
        }
        if (updateDetails.containsKey("displayName")) {
            String newUserGroupName = (String) updateDetails.get("displayName");
            String oldGroupName = PersistenceHandler.getUserGroupName(groupId);
            // As in updateUserGroup, keeping the same name never counts as a conflict.
            if (!oldGroupName.equals(newUserGroupName) && PMPUtils.isUserGroupExists(newUserGroupName)) {
                String scimErrorMsg = ScimUtils.scimErrorResponse(I18NUserUtil.getI18NMsg("java.scim.api.user_group_already_exists"), "400");
                return JSONOutputUtils.setErrorStatus(scimErrorMsg);
            }
            if (!oldGroupName.equals(newUserGroupName)) {
                PersistenceHandler.updateUserGroup(newUserGroupName, null, groupId, ipAddress, 20);
            }
        }
        return JSONOutputUtils.setSuccessStatus(updateDetails);
    }
}
