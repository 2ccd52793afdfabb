package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UnionQueryImpl;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.resourcegroup.entity.ResourceGroupTree;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lookups for nested resource groups: sub-groups visible to a user, ancestry checks, and where
 * other users or user groups already hold access to a set of groups.
 */
public class NestedGroupUtils {

    private static Logger log = Logger.getLogger(NestedGroupUtils.class.getName());

    /**
     * Replaces any criteria already set on selectQuery. The query must already join
     * Ptrx_ResGrpUser and Ptrx_ResGrpUserGroup, because the criteria refer to their columns.
     */
    public static DataObject getSubGroupQueryByCriteria (SelectQuery selectQuery, long userId, Long parentId, String accessType) throws Exception {
        ArrayList<Long> userGroup = PMPUtils.getUserGroupId(userId);
        Criteria criteria = new Criteria(Column.getColumn("Ptrx_ResourceGroup", "PARENT_ID"), parentId, 0);
        // Sub-groups of parentId, also constrained on USERID against -1 and -2.
        criteria = criteria.and(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), new long[]{-1, -2}, 9));
        Criteria criteria1 = new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), userId, 0);
        Criteria criteria2 = new Criteria(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID"), userId, 0);
        // An empty accessType leaves the access type of direct shares unrestricted. A null
        // accessType is not empty and is used as a filter value.
        if(!"".equals(accessType)) {
            criteria2 = criteria2.and(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), accessType, 0));
        }
        criteria1 = criteria1.or(criteria2);
        // The user-group branch is added only when the user is in at least one group, so the
        // criteria never carries an empty group-id list.
        if(!userGroup.isEmpty()){
            Criteria criteria3 = new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), userGroup.toArray(new Long[0]), 8);
            if(!"".equals(accessType)) {
                criteria3 = criteria3.and(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), accessType, 0));
            }
            criteria1 = criteria1.or(criteria3);
        }
        // A group qualifies if the user owns it, it is shared with the user, or it is shared with
        // one of the user's groups.
        criteria = criteria.and(criteria1);
        selectQuery.setCriteria(criteria);
        return PersistenceHandler.persistence.get(selectQuery);
    }

    /**
     * Records, in each groupInfo entry's accessInfo array, every user in userIds who already has
     * other access on that group. Returns the ids of groups with at least one such entry.
     */
    public static Set<Long> getResourceAccessByUser(long resourceGroup, Map<Long,JSONObject> groupInfo, long[] userIds, String accessType) throws Exception {
        Set<Long> conflictGroup = new HashSet<Long>();
        JSONObject groupInfoJson = null;
        for(long user : userIds) {
            Criteria criteria = new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), resourceGroup, 0);
            criteria = criteria.and(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID"), user, 0));
            DataObject groupDataObject = PersistenceHandler.getObjects("Ptrx_ResGrpUser", criteria);
            List<String> accessTypes = new ArrayList<String>();
            accessTypes.add(accessType);
            if(groupDataObject.containsTable("Ptrx_ResGrpUser")) {
                // Only the first share row is used; any further rows for the same user and group
                // are ignored.
                Row row = groupDataObject.getFirstRow("Ptrx_ResGrpUser");
                accessTypes.add(row.getString("ACCESSTYPE"));
            }
            // Groups in groupInfo are checked against both the requested access type and the
            // user's current type on resourceGroup. Passing false picks the comparison that the
            // Object method applies to this list.
            DataObject dataObject = getResourceAccessByUserObject(groupInfo.keySet().toArray(new Long[0]), user, accessTypes, false);
            if(dataObject.containsTable("Ptrx_ResourceGroup")) {
                Iterator<Row> rowIterator = dataObject.getRows("Ptrx_ResourceGroup");    
                while(rowIterator.hasNext()){
                    Row row = rowIterator.next();
                    long group = row.getLong("GROUPID");
                    conflictGroup.add(group);
                    // Rows come only from the groupInfo keys passed in, so the lookup finds an
                    // entry. The same group can match for several users: the set keeps it once,
                    // but accessInfo gets one entry per user.
                    groupInfoJson = groupInfo.get(group);
                    if(!groupInfoJson.has("accessInfo")) {
                        groupInfoJson.put("accessInfo", new JSONArray());
                    }
                    criteria = new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), group, 0);
                    Row userRow = dataObject.getRow("Ptrx_ResGrpUser", criteria);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("entityId", user);
                    criteria = new Criteria(Column.getColumn("AaaUser", "USER_ID"), user, 0);
                    Row row1 = dataObject.getRow("AaaUser", criteria);
                    // The query is restricted to AaaUser.USER_ID equal to this user, so the joined
                    // AaaUser row is the user being checked.
                    jsonObject.put("entityName", row1.getString("FIRST_NAME"));
                    jsonObject.put("accessType", PMPUtils.getAccessType(userRow.getString("ACCESSTYPE")));
                    jsonObject.put("sharedBy", PMPUtils.getUserName(userRow.getLong("USERID")));
                    groupInfoJson.getJSONArray("accessInfo").put(jsonObject);
                }
            }
        }
        return conflictGroup;
    }

    /**
     * Groups among groupIds where userId has a direct share, with the share and user rows joined
     * in.
     */
    public static DataObject getResourceAccessByUserObject(Long[] groupIds, long userId, List<String> accessTypes, boolean isEqual) throws DataAccessException{
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_ResourceGroup"));
        selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "*"));
        selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "*"));
        selectQuery.addSelectColumn(Column.getColumn("AaaUser", "*"));
        selectQuery.addJoin(new Join("Ptrx_ResourceGroup", "Ptrx_ResGrpUser", new String[] {"GROUPID"}, new String[] {"GROUPID"}, 1));
        selectQuery.addJoin(new Join("Ptrx_ResGrpUser", "AaaUser", new String[] {"SHAREDUSERID"}, new String[] {"USER_ID"}, 1));
        Criteria criteria = new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), groupIds, 8);
        criteria = criteria.and(new Criteria(Column.getColumn("AaaUser", "USER_ID"), userId, 0));
        criteria = criteria.and(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), accessTypes.toArray(new String[0]), isEqual?8:9));
        selectQuery.setCriteria(criteria);
        return PersistenceHandler.persistence.get(selectQuery);
    }

    /**
     * User-group counterpart of getResourceAccessByUser; entityName comes from the user group's
     * GROUPNAME.
     */
    public static Set<Long> getResourceAccessByUserGroup(long resourceGroup, Map<Long,JSONObject> groupInfo, long[] userGroupIds, String accessType) throws Exception {
        Set<Long> conflictGroup = new HashSet<Long>();
        JSONObject groupInfoJson = null;
        for(long userGroup : userGroupIds) {
            Criteria criteria = new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), resourceGroup, 0);
            criteria = criteria.and(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), userGroup, 0));
            DataObject groupDataObject = PersistenceHandler.getObjects("Ptrx_ResGrpUserGroup", criteria);
            List<String> accessTypes = new ArrayList<String>();
            accessTypes.add(accessType);
            if(groupDataObject.containsTable("Ptrx_ResGrpUserGroup")) {
                // Only the first share row is used; any further rows for the same user group and
                // group are ignored.
                Row row = groupDataObject.getFirstRow("Ptrx_ResGrpUserGroup");
                accessTypes.add(row.getString("ACCESSTYPE"));
            }
            // Same check as for users, but against shares given to this user group.
            DataObject dataObject = getResourceAccessByUserGroupObject(groupInfo.keySet().toArray(new Long[0]), userGroup, accessTypes, false);
            if(dataObject.containsTable("Ptrx_ResourceGroup")) {
                Iterator<Row> rowIterator = dataObject.getRows("Ptrx_ResourceGroup");    
                while(rowIterator.hasNext()){
                    Row row = rowIterator.next();
                    long group = row.getLong("GROUPID");
                    conflictGroup.add(group);
                    groupInfoJson = groupInfo.get(group);
                    if(!groupInfoJson.has("accessInfo")) {
                        groupInfoJson.put("accessInfo", new JSONArray());
                    }
                    criteria = new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), group, 0);
                    Row userRow = dataObject.getRow("Ptrx_ResGrpUserGroup", criteria);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("entityId", userGroup);
                    criteria = new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), userGroup, 0);
                    Row row1 = dataObject.getRow("Ptrx_UserGroup", criteria);
                    // The query is restricted to this user group's id, so the joined
                    // Ptrx_UserGroup row supplies its name.
                    jsonObject.put("entityName", row1.getString("GROUPNAME"));
                    jsonObject.put("accessType", PMPUtils.getAccessType(userRow.getString("ACCESSTYPE")));
                    jsonObject.put("sharedBy", PMPUtils.getUserName(userRow.getLong("USERID")));
                    groupInfoJson.getJSONArray("accessInfo").put(jsonObject);
                }
            }
        }
        return conflictGroup;
    }

    /**
     * Groups among groupIds shared with userGroup, with the share and user-group rows joined in.
     */
    public static DataObject getResourceAccessByUserGroupObject(Long[] groupIds, long userGroup, List<String> accessTypes, boolean isEqual) throws DataAccessException{
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_ResourceGroup"));
        selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "*"));
        selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "*"));
        selectQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "*"));
        selectQuery.addJoin(new Join("Ptrx_ResourceGroup", "Ptrx_ResGrpUserGroup", new String[] {"GROUPID"}, new String[] {"GROUPID"}, 1));
        selectQuery.addJoin(new Join("Ptrx_ResGrpUserGroup", "Ptrx_UserGroup", new String[] {"USERGROUPID"}, new String[] {"USERGROUPID"}, 1));
        Criteria criteria = new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), groupIds, 8);
        criteria = criteria.and(new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), userGroup, 0));
        criteria = criteria.and(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), accessTypes.toArray(new String[0]), isEqual?8:9));
        selectQuery.setCriteria(criteria);
        return PersistenceHandler.persistence.get(selectQuery);
    }

    /**
     * Depth-first walk of the sub-groups of groupId that userId can see. Returns true as soon as
     * selectedGroup appears at any depth. groupId itself counts only if it is reached as its own
     * descendant.
     */
    public static boolean isParentGroup(long userId, long groupId, long selectedGroup) throws Exception {
        Stack<Long> subgroupIds = new Stack<>();
        subgroupIds.add(groupId);
        List<Long> groupIds = new ArrayList<Long>();
        while(!subgroupIds.isEmpty()) {
            long group = subgroupIds.pop();
            groupIds = getSubGroups(userId, group, "");
            if(groupIds.contains(selectedGroup)) {
                return true;
            } 
            subgroupIds.addAll(groupIds);
        }
        return false;
    }

    /**
     * Ids of the direct children of parentId visible to userId; empty when there are none.
     */
    public static List<Long> getSubGroups(long userId, Long parentId, String accessType) throws Exception {
        List<Long> groupIds = new ArrayList<Long>();
        DataObject dataObject = getSubGroupObject(userId, parentId, accessType);
        if(dataObject.containsTable("Ptrx_ResourceGroup")) {
            Iterator itr = dataObject.getRows("Ptrx_ResourceGroup");
            while(itr.hasNext()){
                Row row = (Row) itr.next();
                long groupIdFromRow = row.getLong("GROUPID");
                groupIds.add(Long.valueOf(groupIdFromRow));
            }
        }
        return groupIds;
    }

    /**
     * Collects the resource groups the user owns or that are shared with the user
     * directly or through a user group, sorted by group name.
     * @param userId
     * @param parentId
     * @return
     */
    public static Set<ResourceGroupTree> getAccessibleResourceGroups(long userId, long parentId) {
        // Insertion order keeps the GROUPNAME sort of the union query.
        Set<ResourceGroupTree> resourceGroups = new LinkedHashSet<>();

        try{
            boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
            if(isSuperAdmin){
                // Super admins get the result of getAllResourceGroupIds and skip the union query
                // entirely.
                return getAllResourceGroupIds(parentId);
            }

            Criteria parentIdCri = new Criteria(Column.getColumn("Ptrx_ResourceGroup", "PARENT_ID"), parentId, 0);
            // Applied to all three branches so the same rows are filtered from each.
            Criteria skipCriteria = new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), -2, 1).and(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group", 1));
            
            //Resource groups created by the user
            SelectQuery resOwned = new SelectQueryImpl(Table.getTable("Ptrx_ResourceGroup"));
            resOwned.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID", "GROUPID"));
            resOwned.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "PARENT_ID", "PARENT_ID"));
            resOwned.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "USERID", "USERID"));
            resOwned.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME", "GROUPNAME"));
            resOwned.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPTYPE", "GROUPTYPE"));
            resOwned.addSelectColumn(Column.getColumn("AaaLogin", "LOGIN_ID", "LOGIN_ID"));
            resOwned.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "NAME"));
            Join userJoin = new Join(Table.getTable("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"), Table.getTable("AaaLogin", "AaaLogin"),
                    new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), Column.getColumn("AaaLogin", "USER_ID"), 0), 2);
            resOwned.addJoin(userJoin);
            Criteria resOwnedCrit = new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), userId, 0).and(skipCriteria);
            // A parentId of zero or less drops the parent filter, so groups at every level are
            // returned.
            if(parentId > 0){
                resOwnedCrit = resOwnedCrit.and(parentIdCri);
            }
            resOwned.setCriteria(resOwnedCrit);

            //Resource groups shared with the user
            SelectQuery resUserShare = new SelectQueryImpl(Table.getTable("Ptrx_ResourceGroup"));
            resUserShare.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID", "GROUPID"));
            resUserShare.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "PARENT_ID", "PARENT_ID"));
            resUserShare.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "USERID", "USERID"));
            resUserShare.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME", "GROUPNAME"));
            resUserShare.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPTYPE", "GROUPTYPE"));
            resUserShare.addSelectColumn(Column.getColumn("AaaLogin", "LOGIN_ID", "LOGIN_ID"));
            resUserShare.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "NAME"));

            Criteria resUserShareCrit = new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), 0)
                            .and(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID"), userId, 0)).and(skipCriteria);
            if(parentId > 0){
                resUserShareCrit = resUserShareCrit.and(parentIdCri);
            }
            
            Join join = new Join(Table.getTable("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"), Table.getTable("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), resUserShareCrit, 2);
            resUserShare.addJoin(join);
            Join usershareJoin = new Join(Table.getTable("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), Table.getTable("AaaLogin", "AaaLogin"),
                    new Criteria(Column.getColumn("Ptrx_ResGrpUser", "USERID"), Column.getColumn("AaaLogin", "USER_ID"), 0), 2);
            resUserShare.addJoin(usershareJoin);

            //Resource groups shared with user Group
            SelectQuery resUserGroupShare = new SelectQueryImpl(Table.getTable("Ptrx_ResourceGroup"));
            resUserGroupShare.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID", "GROUPID"));
            resUserGroupShare.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "PARENT_ID", "PARENT_ID"));
            resUserGroupShare.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "USERID", "USERID"));
            resUserGroupShare.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME", "GROUPNAME"));
            resUserGroupShare.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPTYPE", "GROUPTYPE"));
            resUserGroupShare.addSelectColumn(Column.getColumn("AaaLogin", "LOGIN_ID", "LOGIN_ID"));
            resUserGroupShare.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "NAME"));

            Criteria resUserGroupShareCrit = new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), 
                                                                        Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), 0).and(skipCriteria);
            if(parentId > 0){
                resUserGroupShareCrit = resUserGroupShareCrit.and(parentIdCri);
            }

            Join userGroupJoin = new Join(Table.getTable("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"), Table.getTable("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), resUserGroupShareCrit, 2);
            resUserGroupShare.addJoin(userGroupJoin);

            // Only user groups this user is a member of count as sharing the group with the user.
            Criteria resUserGroupUserCrit = new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), 
                                                                        Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), 0)
                                                                        .and(new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERID"), userId, 0));
            
            Join userGroupUserJoin = new Join(Table.getTable("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), Table.getTable("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), resUserGroupUserCrit, 2);
            resUserGroupShare.addJoin(userGroupUserJoin);

            Join usershareGroupJoin = new Join(Table.getTable("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), Table.getTable("AaaLogin", "AaaLogin"),
                    new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "USERID"), Column.getColumn("AaaLogin", "USER_ID"), 0), 2);
            resUserGroupShare.addJoin(usershareGroupJoin);
            
            // The three branches select the same seven columns in the same order; the union and
            // the reads below depend on that.
            UnionQuery unionQuery = new UnionQueryImpl(resOwned, resUserShare, false);
            unionQuery = unionQuery.union(resUserGroupShare, false);
            unionQuery.addSortColumn(new SortColumn("Ptrx_ResourceGroup", "GROUPNAME", true));

            try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(unionQuery)) {
                while (dataSet.next()) {
                    Long groupId = dataSet.getLong("GROUPID");
                    String groupName = dataSet.getString("GROUPNAME");
                    // USERID is read by position, not by name, so reordering the select columns in
                    // any of the three branches changes what ownerId holds.
                    long ownerId = dataSet.getLong(3);
                    long groupType = dataSet.getLong("GROUPTYPE");
                    // In the owned branch NAME is the owner's login name. In both shared branches
                    // AaaLogin is joined on the share row's USERID, so NAME is the login of
                    // whoever created the share.
                    String ownerName = dataSet.getAsString("NAME");
                    long parentIdInDb = dataSet.getLong("PARENT_ID");

                    ResourceGroupTree groupTree = new ResourceGroupTree(groupId, groupName, ownerId, parentIdInDb, groupType, ownerName);
                    resourceGroups.add(groupTree);
                }
            }
        }catch(Exception exception){
            // Failures are logged and swallowed, so callers get the groups collected so far,
            // possibly none, and never an exception.
            log.log(Level.FINEST, exception.getMessage(),exception);
        }

        return resourceGroups;
    }

}
