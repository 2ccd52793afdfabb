/*
 * Finds a group for each imported resource and attaches the resource to it, creating a static
 * group when none exists. handleResGroupAddOrUpdate settles the group name and owner, then gets
 * the id from an LRU cache backed by persistence lookups. If the lookup returns 0 it adds a group,
 * and finally it links the resource. Ids are cached under the name plus owner, so repeated imports
 * into one group skip database checks.
 */
package com.adventnet.passtrix.resourcegroup.utils;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.resourcegroup.ResourceGroupConstants;
import com.adventnet.passtrix.utils.I18NUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections4.map.LRUMap;

public class ResGroupHandlerForResImport {

    /**
     * Keys are groupName + "_USER_ID_" + ownerId, and values are real ids or -1 for dynamic
     * groups. Groups not found are never cached, and least recently used entries are evicted.
     */
    LRUMap<String, Long> groupNameVsId    = new LRUMap<String, Long>();
    
    private static final Logger LOGGER = Logger.getLogger(ResGroupHandlerForResImport.class.getName());

    public void handleResGroupAddOrUpdate(String loginUser, String ipAddress, String groupName, long userId, long ruleId, Long resourceId) {
        if (groupName == null || groupName.isEmpty()) {
            groupName = "Default Group";
        }
        long groupOwnerId = userId;
        // A name such as "Servers_USER_ID_42" becomes group "Servers" owned by 42 instead of
        // userId. This parsing runs before the try, so a non-numeric suffix propagates as
        // NumberFormatException.
        if(groupName.contains("_USER_ID_")) {
        	String[] mes = groupName.split("_USER_ID_");
        	groupName = mes[0];
        	groupOwnerId = Long.parseLong(mes[1]);
        }
        try {
            long groupId = getGroupIdIfAlreadyPresent(groupName, groupOwnerId);
            if (groupId == 0) {
                groupId = addNewResourceGroup(loginUser, ipAddress, groupName, ruleId, groupOwnerId);
            }
            addResourceToGroup(groupName, groupId, resourceId, groupOwnerId);
        } catch (Exception e) {
            // Any failure in lookup, creation or linking is logged at FINE and not rethrown, so
            // the method returns normally.
            LOGGER.log(Level.FINE,e.getMessage(),e);
        }
    }

    public long getGroupIdIfAlreadyPresent(String groupName, Long groupOwnerId)throws Exception {
        
        String cacheKey = groupName + "_USER_ID_" + groupOwnerId;
        if (groupNameVsId.containsKey(cacheKey)) {
            return groupNameVsId.get(cacheKey);
        }
        boolean isGroupPresent = PersistenceHandler.ResourceGroupCheck(groupName, groupOwnerId);
        if (!isGroupPresent) {
            return 0;
        }
        long groupId = MSPUtil.getResourceGroupId(groupName, groupOwnerId);

        Long groupType = ResourceGroupDBUtil.getResourceGroupType(groupId);
        boolean isDynamicGroup = ResourceGroupConstants.DYNAMIC_GROUP_TYPE.equals(groupType);

        // dynamic groups are cached as -1 so resources are never added to them directly
        groupId = isDynamicGroup ? -1: groupId;
        groupNameVsId.put(cacheKey, groupId);
        return groupId;
    }

    public Long addNewResourceGroup(String loginUser, String ipAddress, String groupName, long ruleId, Long groupOwnerId)throws Exception {
        long groupId = PersistenceHandler.addGroup(groupName, "", PersistenceHandler.getRuleName(ruleId), groupOwnerId, 0L, 0L, ResourceGroupConstants.STATIC_GROUP_TYPE);
        PersistenceHandler.resourceAudit(groupName + I18NUserUtil.getMsg("java.AddGroupByCriteria._Group_Name"), I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.resourceGroupAdded);
        // Caching the new id here lets later resources for the same name and owner skip the
        // persistence check.
        groupNameVsId.put(groupName + "_USER_ID_" + groupOwnerId, groupId);
        return groupId;
    }

    public void addResourceToGroup(String groupName, long groupId, Long resourceId, Long groupOwnerId)throws Exception {
        Long defGroupId = getGroupIdIfAlreadyPresent("Default Group", groupOwnerId);
        PersistenceHandler.addGroup(defGroupId, new String[] { resourceId.toString() });
        // The resource always goes into the owner's Default Group first. For example, group
        // "Servers" with id 17 and default id 5 adds it to 5 and then 17, while a dynamic group
        // (-1) or the default group itself gets no second insert.
        if((groupId != -1) && (!groupName.equals("Default Group"))  && (groupId != defGroupId )) {
            PersistenceHandler.addGroup(groupId, new String[] { resourceId.toString() });
        }
    }
}
