package com.adventnet.passtrix.mobileapi;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.NestedGroupUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PMPAPIPasswordUtil
{

    private static Logger logger = Logger.getLogger(PMPAPIPasswordUtil.class.getName());

    public HashMap getPasswordRequestsForAPI(Long userId) throws Exception
    {
        // Insertion order is kept, so admin requests come first. Group requests follow, apart from
        // users already present, who keep their earlier position.
        HashMap hashOutput = new LinkedHashMap();
        Hashtable adminsAccessRequestList = AccessControlUtils.getAdminsAccessRequest(userId, false);
        Hashtable adminGroupsAccessRequestList = AccessControlUtils.getAdminGroupsAccessRequest(userId, false);
        for (Object uId : adminsAccessRequestList.keySet())
        {
            String key = (String) uId;
            hashOutput.put(key, adminsAccessRequestList.get(key));
        }
        for (Object uId : adminGroupsAccessRequestList.keySet())
        {
            String key = (String) uId;
            if (adminsAccessRequestList.containsKey(key))
            {
                HashMap groupIdListHash = (HashMap) adminGroupsAccessRequestList.get(key);
                HashMap adminListHash = (HashMap) adminsAccessRequestList.get(key);
                HashMap groupPasswordRequestList = (HashMap) groupIdListHash.get("PASSWORDREQUESTLIST");
                HashMap adminPasswordRequestList = (HashMap) adminListHash.get("PASSWORDREQUESTLIST");
                // Both request lists are merged into the group entry's map, and admin entries win
                // on equal keys. The group entry is then stored in place of the admin entry
                // already written for this user.
                groupPasswordRequestList.putAll(adminPasswordRequestList);
                hashOutput.put(uId, groupIdListHash);
            }
            else
            {
                hashOutput.put(key, adminGroupsAccessRequestList.get(key));
            }
        }
        return hashOutput;
    }

    /**
     * Output keys are requester IDs as strings, added alongside the OPERATIONSTATUS and MESSAGE
     * keys.
     */
    public void getPasswordApprovalListForAPI(Map hashOutput, Long userId, int startIndex, int limit) throws DataAccessException, Exception
    {

        hashOutput.put("OPERATIONSTATUS", "Success");
        hashOutput.put("MESSAGE", PMPAPIConstants.PENDING_APPROVALLIST_SUCCESS);
        Hashtable passwordRequestHash = AccessControlUtils.getAdminsAccessRequest(userId, true);
        passwordRequestHash.putAll(AccessControlUtils.getAdminGroupsAccessRequest(userId, true));
        // each request is stored as four indexed keys
        int passwordRequestHashSize = passwordRequestHash.size() / 4;
        for (int i = 0; i < passwordRequestHashSize; i++)
        {
            HashMap groupIdListHash = new HashMap();

            String key1 = "REQUESTEDID" + i;
            String key2 = "REQUESTEDBY" + i;
            String key3 = "PASSWORDREQUESTLIST" + i;
            String key4 = "REQUESTEDBYFULLNAME" + i;
            Long requesterId = (Long) passwordRequestHash.get(key1);
            groupIdListHash.put("REQUESTER USERID", requesterId);
            groupIdListHash.put("REQUESTED BY", passwordRequestHash.get(key2));
            groupIdListHash.put("REQUESTED BY FULLNAME", passwordRequestHash.get(key4));
            groupIdListHash.put("PASSWORDREQUESTLIST", passwordRequestHash.get(key3));
            hashOutput.put(requesterId.toString(), groupIdListHash);
        }
    }

    public void getResourceGroupChildNodeForAPI(Map hashOutput, Long userId, boolean isGlobalTree, Long grpId, Long grpOwnerId) throws DataAccessException, Exception
    {
        hashOutput.put("OPERATIONSTATUS", "Success");
        hashOutput.put("MESSAGE", PMPAPIConstants.RESOURCEGROUP_CHILDNODE_SUCCESS);
        Hashtable groupListHash = new Hashtable();
        // grpId alone lists that group's children. An owner ID lists the owner's top-level groups,
        // and in that case grpOwnerId takes precedence over grpId.
        if ((grpId != null) && (grpOwnerId == null))
        {
            groupListHash = getChildGroups(isGlobalTree, grpId, userId);
        }
        else if (grpOwnerId != null)
        {
            if (!isGlobalTree)
            {
                groupListHash = getNodeAccessibleParentGroups(userId, grpOwnerId);
            }
            else
            {
                groupListHash = getGlobalTreeParentNodeGroups(userId, grpOwnerId);
            }

        }
        // each group is stored as three indexed keys
        int groupListHashSize = groupListHash.size() / 3;
        for (int i = 0; i < groupListHashSize; i++)
        {
            HashMap groupIdListHash = new HashMap();
            String key1 = "GROUPID" + i;
            String key2 = "GROUPNAME" + i;
            String key3 = "GROUPOWNERID" + i;
            Long grpID = (Long) groupListHash.get(key1);
            boolean isNodeName = isNodeName(grpID);
            // Every listed group costs further queries, both here and in isNodeName.
            boolean isSubGroupAvailable = isSubGroupAvailable(grpID, userId, isGlobalTree);
            groupIdListHash.put("GROUP ID", grpID);
            groupIdListHash.put("GROUP NAME", groupListHash.get(key2));
            groupIdListHash.put("GROUP OWNERID", groupListHash.get(key3));
            groupIdListHash.put("ISSUBGROUPAVAILABLE", isSubGroupAvailable);
            groupIdListHash.put("ISNODENAME", isNodeName);
            hashOutput.put(grpID.toString(), groupIdListHash);
        }

    }

    public static Hashtable getNodeAccessibleParentGroups(Long userId, Long grpOwnerId) throws Exception
    {
        Hashtable resourceGrpHash = new Hashtable();
        int i = 0;
        boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
        if (isSuperAdmin)
        {
            // A super admin gets every top-level group of the owner through the shared lookup. The
            // share-based queries below are skipped.
            return getAllParentGroupIds(false, grpOwnerId, userId);
        }
        Criteria criteria = null;
        DataObject groupDO = null;
        Iterator it = null;
        // When users browse their own tree, their own top-level groups come first. Shared groups
        // are appended after them at the following indexes.
        if (userId.equals(grpOwnerId))
        {
            criteria = new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), userId, 0);
            criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceGroup", "PARENT_ID"), 0, 0));
            groupDO = PersistenceHandler.getObjects("Ptrx_ResourceGroup", criteria);
            it = groupDO.getRows("Ptrx_ResourceGroup");
            while (it.hasNext())
            {
                Row rw = (Row) it.next();
                long groupId = (Long) rw.get("GROUPID");
                String groupName = (String) rw.get("GROUPNAME");
                resourceGrpHash.put("GROUPID" + i, groupId);
                resourceGrpHash.put("GROUPNAME" + i, groupName);
                resourceGrpHash.put("GROUPOWNERID" + i, grpOwnerId);
                i++;
            }
        }
        Table baseTable = new Table("Ptrx_ResourceGroup");
        SelectQueryImpl query = new SelectQueryImpl(baseTable);
        Column selColumn = new Column("Ptrx_ResourceGroup", "*");
        query.addSelectColumn(selColumn);
        // This query returns top-level groups of the owner that are shared with the user directly.
        criteria = new Criteria(new Column("Ptrx_ResGrpUser", "SHAREDUSERID"), userId, 0);
        criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceGroup", "PARENT_ID"), 0, 0));
        criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), grpOwnerId, 0));
        query.setCriteria(criteria);
        Join join = new Join("Ptrx_ResourceGroup", "Ptrx_ResGrpUser", new String[]
                {
                    "GROUPID"
                }, new String[]
                {
                    "GROUPID"
                }, 2);
        query.addJoin(join);
        groupDO = PersistenceHandler.persistence.get(query);
        it = groupDO.getRows("Ptrx_ResourceGroup");
        while (it.hasNext())
        {
            Row rw = (Row) it.next();
            long groupId = (Long) rw.get("GROUPID");
            String groupName = (String) rw.get("GROUPNAME");

            resourceGrpHash.put("GROUPID" + i, groupId);
            resourceGrpHash.put("GROUPNAME" + i, groupName);
            resourceGrpHash.put("GROUPOWNERID" + i, grpOwnerId);
            i++;
        }
        ArrayList al = PMPUtils.getUserGroupId(userId);
        query = new SelectQueryImpl(baseTable);
        query.addSelectColumn(selColumn);
        // This query returns top-level groups of the owner that are shared with any of the user's
        // user groups.
        criteria = new Criteria(new Column("Ptrx_ResGrpUserGroup", "USERGROUPID"), al.toArray(new Long[0]), 8);
        criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceGroup", "PARENT_ID"), 0, 0));
        criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), grpOwnerId, 0));
        query.setCriteria(criteria);
        join = new Join("Ptrx_ResourceGroup", "Ptrx_ResGrpUserGroup", new String[]
                {
                    "GROUPID"
                }, new String[]
                {
                    "GROUPID"
                }, 2);
        query.addJoin(join);
        groupDO = PersistenceHandler.persistence.get(query);
        it = groupDO.getRows("Ptrx_ResourceGroup");

        while (it.hasNext())
        {
            Row rw = (Row) it.next();
            long groupId = (Long) rw.get("GROUPID");
            String groupName = (String) rw.get("GROUPNAME");

            resourceGrpHash.put("GROUPID" + i, groupId);
            resourceGrpHash.put("GROUPNAME" + i, groupName);
            resourceGrpHash.put("GROUPOWNERID" + i, grpOwnerId);
            i++;
        }
        // Groups reached through nested access are added last.
        ArrayList groupList = NestedGroupUtils.getAccessibleGroups(userId);
        Hashtable resourceGrpHash2 = getGroupSubGroups(groupList, new Long(0L), grpOwnerId, true);
        int resourceGrpHash2Size = resourceGrpHash2.size() / 3;
        // Numbering continues after the direct query results. For example, 6 entries mean indexes
        // 0 and 1 are used, so the next group is stored at index 2.
        int m = resourceGrpHash.size() / 3;
        for (int k = 0; k < resourceGrpHash2Size; k++)
        {
            Long grpId = (Long) resourceGrpHash2.get("GROUPID" + k);
            Long gOwnerId = (Long) resourceGrpHash2.get("GROUPOWNERID" + k);
            String gName = (String) resourceGrpHash2.get("GROUPNAME" + k);
            // The check looks across every stored value, not only the GROUPID entries. It keeps a
            // group already found by the direct queries from appearing twice.
            if (!(resourceGrpHash.containsValue(grpId)))
            {
                resourceGrpHash.put("GROUPID" + m, grpId);
                resourceGrpHash.put("GROUPNAME" + m, gName);
                resourceGrpHash.put("GROUPOWNERID" + m, gOwnerId);
                m = m + 1;
            }
        }
        return resourceGrpHash;
    }

    /**
     * Returns null when any step throws. The exception is logged only at FINEST.
     */
    public static Hashtable getAllParentGroupIds(boolean isGlobalTree, Long grpOwnerId, Long loggedInUserId)
    {
        try
        {
            Criteria criteria = null;
            // The comparison unboxes grpOwnerId, so a null owner throws. The catch below turns
            // that into a null return.
            if (grpOwnerId == -1)
            {
                criteria = new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), Long.valueOf(-2L), 1);
                criteria = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), Long.valueOf(-1L), 1);
                if (!isGlobalTree)
                {
                    criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceGroup", "PARENT_ID"), 0, 0));
                }
                else
                {
                    criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceGroup", "GLOBAL_PARENT_ID"), 0, 6));
                }
                criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group", 1));
            }
            else if (grpOwnerId.equals(new Long(0)))
            {
                // Owner 0 selects the groups named "Default Group" for every owner. Each name is
                // rewritten per owner in the loop below.
                criteria = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group", 0);
            }
            else
            {
                criteria = new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), grpOwnerId, 0);
                // When owners browse their own tree, their default group is included; for other
                // owners it is excluded.
                if (!grpOwnerId.equals(loggedInUserId))
                {
                    criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group", 1));
                }
                if (!isGlobalTree)
                {
                    criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceGroup", "PARENT_ID"), 0, 0));
                }
                else
                {
                    criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceGroup", "GLOBAL_PARENT_ID"), 0, 6));
                }
            }
            DataObject groupDO = PersistenceHandler.getObjects("Ptrx_ResourceGroup", criteria);
            Iterator it = groupDO.getRows("Ptrx_ResourceGroup");
            Hashtable resourceGrpHash = new Hashtable();

            int i = 0;
            while (it.hasNext())
            {
                Row rw = (Row) it.next();
                Long groupId = (Long) rw.get("GROUPID");
                String groupName = (String) rw.get("GROUPNAME");
                Long uId = (Long) rw.get("USERID");
                String uname = PMPUtils.getUserName(uId);
                String role = PMPUserUtil.getUserRole(uId);
                if (grpOwnerId.equals(new Long(0)))
                {
                    // All default groups share one name, so the owner's user name is prefixed to
                    // tell them apart.
                    groupName = uname + "'s Default Group";
                }
                if (grpOwnerId.equals(new Long(0)) && (!grpOwnerId.equals(new Long(0)) || role == null || "Password User".equals(role) || "Password Auditor".equals(role)))
                {
                    continue;
                }
                resourceGrpHash.put("GROUPID" + i, groupId);
                resourceGrpHash.put("GROUPNAME" + i, groupName);
                resourceGrpHash.put("GROUPOWNERID" + i, uId);
                i = i + 1;
            }
            return resourceGrpHash;
        }
        catch (Exception e)
        {
            logger.log(Level.FINEST, e.getMessage(), e);
        }
        return null;
    }

    public static boolean isSubGroupAvailable(Long groupId, Long userId, boolean isGlobalTree) throws Exception
    {
        boolean isSubGroupAvailable = false;

        ArrayList groupList = NestedGroupUtils.getAccessibleGroups(userId);
        ArrayList subGroupList = new ArrayList();
        Criteria crit = null;
        if (!isGlobalTree)
        {
            crit = new Criteria(new Column("Ptrx_ResourceGroup", "PARENT_ID"), groupId, 0);
        }
        else
        {
            crit = new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), Long.valueOf(-2L), 1);
            crit = crit.and(new Criteria(new Column("Ptrx_ResourceGroup", "GLOBAL_PARENT_ID"), groupId, 0));
        }
        DataObject groupDO = PersistenceHandler.getObjects("Ptrx_ResourceGroup", crit);
        Iterator it = groupDO.getRows("Ptrx_ResourceGroup");
        while (it.hasNext())
        {
            Row rw = (Row) it.next();
            long gId = (Long) rw.get("GROUPID");
            // gId is autoboxed to Long for the contains lookup against the accessible group list.
            if (groupList.contains(gId) || isNodeName(gId))
            {
                subGroupList.add(groupId);
            }
        }
        // Only the count matters here; the entries themselves are never read.
        int subGroupListSize = subGroupList.size();
        if (subGroupListSize != 0)
        {
            isSubGroupAvailable = true;
        }
        // In the flat tree, nested sub-groups are consulted only when the direct PARENT_ID query
        // found no accessible child.
        if (!isGlobalTree && !(isSubGroupAvailable))
        {
            Hashtable resourceGrpHash = getGroupSubGroups(groupList, groupId, null, false);
            int resourceGrpHashSize = resourceGrpHash.size() / 3;
            if (resourceGrpHashSize != 0)
            {
                isSubGroupAvailable = true;
            }

        }
        return isSubGroupAvailable;
    }

    /**
     * Returns null when any step throws. The global tree filters children itself, while the flat
     * tree delegates to getGroupSubGroups.
     */
    public static Hashtable getChildGroups(boolean isGlobalTree, Long groupId, Long userId)
    {
        try
        {
            ArrayList groupList = NestedGroupUtils.getAccessibleGroups(userId);
            Column column = null;
            Hashtable resourceGrpHash = new Hashtable();
            if (isGlobalTree)
            {
                column = new Column("Ptrx_ResourceGroup", "GLOBAL_PARENT_ID");
            }
            else
            {
                column = new Column("Ptrx_ResourceGroup", "PARENT_ID");
            }
            Criteria crit = new Criteria(column, groupId, 0);
            // USERID -2 is excluded from global tree children, in the same way as in
            // isSubGroupAvailable.
            if (isGlobalTree)
            {
                crit = crit.and(new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), Long.valueOf(-2L), 1));
            }
            if (isGlobalTree)
            {
                DataObject groupDO = PersistenceHandler.getObjects("Ptrx_ResourceGroup", crit);
                Iterator it = groupDO.getRows("Ptrx_ResourceGroup");
                int i = 0;
                while (it.hasNext())
                {
                    Row rw = (Row) it.next();
                    long gId = (Long) rw.get("GROUPID");
                    // A child is listed when the user can access it or when isNodeName holds for
                    // it.
                    if (groupList.contains(gId) || isNodeName(gId))
                    {
                        resourceGrpHash.put("GROUPID" + i, gId);
                        resourceGrpHash.put("GROUPNAME" + i, rw.get("GROUPNAME"));
                        resourceGrpHash.put("GROUPOWNERID" + i, rw.get("USERID"));
                        i = i + 1;
                    }

                }

            }
            else
            {
                resourceGrpHash = getGroupSubGroups(groupList, groupId, null, false);
            }
            return resourceGrpHash;

        }
        catch (Exception e)
        {
            logger.log(Level.INFO, e.getMessage());
            logger.log(Level.FINEST, e.getMessage(), e);
        }
        return null;
    }

    /**
     * Returns null when any step throws. Super admins see owners of all groups, while other users
     * see owners of their accessible groups only.
     */
    public static Hashtable getGroupViewParentNode(boolean isGlobalView, Long userId) throws Exception
    {
        try
        {
            Hashtable groupParentNode = new Hashtable();
            if (!isGlobalView)
            {
                PMPUserUtil.getUserRole(userId);
                boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
                ArrayList groupAccessed = new ArrayList();
                if (isSuperAdmin)
                {
                    groupAccessed = ResourceUtils.getAllGroupIds(userId);
                }
                else
                {
                    groupAccessed = NestedGroupUtils.getAccessibleGroups(userId);
                }

                ArrayList groupOwners = new ArrayList();
                groupOwners.add(userId);
                int groupAccessedSize = groupAccessed.size();
                for (int i = 0; i < groupAccessedSize; i++)
                {
                    long ownerId = 0;
                    ownerId = PMPUtils.getGroupOwnerID((Long) groupAccessed.get(i));
                    // ownerId is autoboxed, so equal owners are stored only once. The caller is
                    // always at position 0.
                    if (!(groupOwners.contains(ownerId)))
                    {
                        groupOwners.add(ownerId);
                    }
                }
                // userId is a Long, so this calls remove(Object) and drops the caller's own entry,
                // not the element at an index. Users without the add-group feature role therefore
                // get no root node of their own.
                if (!PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("ResourceGroup_Add").roleName))
                {
                    groupOwners.remove(userId);
                }
                int groupOwnerSize = groupOwners.size();
                for (int i = 0; i < groupOwnerSize; i++)
                {
                    String rootNode = ResourceUtils.getRootNode((Long) groupOwners.get(i));
                    // Root nodes get synthetic IDs 0, -1, -2 and so on, one per owner in list
                    // order. The real owner travels in GROUPOWNERID, and callers must use that
                    // rather than the ID.
                    int groupId = 0 - i;
                    groupParentNode.put("GROUPID" + i, new Long(groupId));
                    groupParentNode.put("GROUPNAME" + i, rootNode);
                    groupParentNode.put("GROUPOWNERID" + i, groupOwners.get(i));
                }
            }
            else
            {

                groupParentNode = getGlobalTreeParentNode(userId);
            }
            return groupParentNode;
        }
        catch (Exception e)
        {
            logger.log(Level.INFO, e.getMessage());
            logger.log(Level.FINEST, e.getMessage(), e);
        }
        return null;
    }

    public static boolean isNodeName(Long groupId) throws Exception
    {
        boolean isNodeName = false;
        Column column = new Column("Ptrx_ResourceGroup", "USERID");
        Criteria crit = new Criteria(column, new Long(0), 7);
        crit = crit.and(new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), groupId, 0));
        DataObject groupDO = PersistenceHandler.getObjects("Ptrx_ResourceGroup", crit);
        // The table is present only when at least one row matched both conditions.
        if (groupDO.containsTable("Ptrx_ResourceGroup"))
        {
            isNodeName = true;
        }
        return isNodeName;
    }

    public static Hashtable getGlobalTreeParentNode(Long userId)
    {
        try
        {
            Hashtable resourceGrpHash = new Hashtable();
            Column column = new Column("Ptrx_ResourceGroup", "GROUPID");
            long rootNodeId = -1;
            // With MSP enabled, the organisation's root node replaces the fixed root ID -1.
            if (MSPUtil.isMSPEnabled)
            {
                rootNodeId = MSPUtil.getRootNodeIdForOrg();
            }
            Criteria crit = new Criteria(column, rootNodeId, 0);
            // The MSP criteria are skipped, so the root row is found by its ID alone.
            DataObject groupDO = PersistenceHandler.getObjectsSkipMSPCriteria("Ptrx_ResourceGroup", crit);
            Iterator it = groupDO.getRows("Ptrx_ResourceGroup");
            ArrayList accessibleGroups = NestedGroupUtils.getAccessibleGroups(userId);
            Object[] defaultGrpIds = PMPUtils.getAllDefaultGroupIds();
            int i = 0;
            // The filtering works on a copy, so accessibleGroups still holds the default groups
            // for the hasDefaultGroup check further down.
            ArrayList tempList = new ArrayList(accessibleGroups);
            int defaultGrpIdsSize = defaultGrpIds.length;
            for (int k = 0; k < defaultGrpIdsSize; k++)
            {
                // These are remove(Object) calls on the element values. Ids that are not present
                // are ignored.
                tempList.remove(defaultGrpIds[k]);
            }
            int tempListSize = tempList.size();
            // The global root is listed only when the user can reach at least one group that is
            // not a default group.
            if (tempListSize != 0)
            {
                while (it.hasNext())
                {
                    Row rw = (Row) it.next();
                    long gId = (Long) rw.get("GROUPID");
                    resourceGrpHash.put("GROUPID" + i, gId);
                    resourceGrpHash.put("GROUPNAME" + i, rw.get("GROUPNAME"));
                    // Root rows carry owner -1, which getAllParentGroupIds handles as the global
                    // tree owner.
                    resourceGrpHash.put("GROUPOWNERID" + i, -1L);
                    i = i + 1;
                }
            }
            PMPUserUtil.getUserRole(userId);
            boolean hasDefaultGroup = false;
            if (PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("ResourceGroup_Add").roleName))
            {
                hasDefaultGroup = true;
            }
            else
            {
                Long grpId = getUserDefaultGroupId(userId);
                if (grpId != null)
                {
                    // The user's own default group is removed, so only default groups of other
                    // users make hasDefaultGroup true.
                    accessibleGroups.remove(grpId);
                }
                for (int k = 0; k < defaultGrpIdsSize; k++)
                {
                    if (accessibleGroups.contains(defaultGrpIds[k]))
                    {
                        hasDefaultGroup = true;
                    }
                }
            }
            if (hasDefaultGroup)
            {
                // -2 marks the "Default Groups" bucket, and owner 0 matches the owner value that
                // getAllParentGroupIds treats as all default groups. It is placed at the next free
                // index after the root rows.
                resourceGrpHash.put("GROUPID" + i, -2L);
                resourceGrpHash.put("GROUPNAME" + i, "Default Groups");
                resourceGrpHash.put("GROUPOWNERID" + i, new Long(0));
            }
            return resourceGrpHash;
        }
        catch (Exception e)
        {
            logger.log(Level.INFO, e.getMessage());
            logger.log(Level.FINEST, e.getMessage(), e);
        }
        return null;
    }
}
