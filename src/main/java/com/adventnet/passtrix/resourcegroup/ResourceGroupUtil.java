/*
 * Stores and reads resource groups: it creates group rows and their resource memberships, edits
 * and deletes groups together with the schedules named after them, finds a group's owner and a
 * user's default group, and checks whether a user manages a group directly or through a user
 * group. The member lookup sorts each group id into one of three kinds by checking which tables
 * hold rows for it. It then runs one query per kind and merges the ids. The GLOBALTREE setting is
 * read again on each add or update and decides which parent and level columns get real values.
 * Most methods log failures at INFO and return null, false or an empty collection rather than
 * throwing.
 */
package com.adventnet.passtrix.resourcegroup;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.NestedGroupUtils;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.PersistenceUtil;
import com.adventnet.passtrix.ResourceTabHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.util.PMPUser;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Every member is static, so the class keeps no per-instance state between calls.
 */
public class ResourceGroupUtil {

    private static final Logger LOG = Logger.getLogger(ResourceGroupUtil.class.getName());

    /**
     * The three names line up with the three kinds the member lookup tells apart, though that
     * lookup classifies groups by probing tables, not by these constants.
     */
    public static enum ResourceGroupTypes {
        CRITERIA,
        CRITERIA_BASED_STATIC,
        STATIC;
    }

    /**
     * Passes a null origin, so the new row is written without GROUPORIGINTYPE being set.
     */
    public static Long addGroup(final String group, final String description, final String policy, final Long userId, final Long parent, final Long level, final Long groupType) {
        return addGroup(group, description, policy, userId, parent, level, null, groupType);
    }

    /**
     * The policy is matched by NAME in AaaPasswordRule, and the rule's id is stored on the group.
     * Any exception, including one raised while reading the rule, is logged and the method returns
     * null. The returned id is read back from the same Row after the update, so it relies on the
     * persistence layer having filled in GROUPID during that call.
     */
    public static Long addGroup(final String group, final String description, final String policy, final Long userId, final Long parent, final Long level, final Integer groupOrigin, final Long groupType) {
        try {
            final DataObject ruleDO = PersistenceHandler.getObjects("AaaPasswordRule", "NAME", policy);
            final Row row3 = ruleDO.getRow("AaaPasswordRule");
            final Long ruleID = (Long) row3.get("PASSWDRULE_ID");
            final Long currentTime = System.currentTimeMillis();
            // The caller's parent and level go into only one pair of columns, and the other pair
            // is zeroed. For example, parent 12 and level 2 with GLOBALTREE on store
            // GLOBAL_PARENT_ID 12, NO_OF_GLOBAL_PARENTS 2, PARENT_ID 0 and NO_OF_PARENTS 0. With
            // the setting off, the roles of the two pairs are swapped.
            final boolean isGlobalTree = PMPUtils.isSettingEnabled("GLOBALTREE");
            final DataObject dobj = PersistenceHandler.getNewDO();

            final Row row = new Row("Ptrx_ResourceGroup");
            row.set("PASSWDRULEID", ruleID);
            row.set("USERID", userId);
            if (isGlobalTree) {
                row.set("GLOBAL_PARENT_ID", parent);
                row.set("NO_OF_GLOBAL_PARENTS", level);
                row.set("PARENT_ID",0L);
                row.set("NO_OF_PARENTS", 0L);
            } else {
                row.set("PARENT_ID", parent);
                row.set("NO_OF_PARENTS", level);
                row.set("GLOBAL_PARENT_ID",0L);
                row.set("NO_OF_GLOBAL_PARENTS", 0L);
            }
            row.set("GROUPNAME", group);
            row.set("GROUPDESC", description);
            row.set("TIMESTAMP", new Timestamp(currentTime));

            // The origin column is set only when a value is given, so the two-argument-shorter
            // overload leaves it untouched on the row.
            if (groupOrigin != null) {
                row.set("GROUPORIGINTYPE",groupOrigin);
            }
            row.set("GROUPTYPE", groupType);
            dobj.addRow(row);
            PersistenceHandler.update(dobj);
            return (Long) row.get("GROUPID");
        }
        catch (final Exception e) {
            LOG.log(Level.INFO, e.getMessage(), e);
        }
        return null;
    }

    /**
     * All member rows are collected in one DataObject and written with a single update after the
     * loop. A bad id, such as a non-numeric string that makes new Long throw, therefore aborts
     * before anything is stored, and the method returns false. A null array still runs the update
     * with no rows and returns true.
     */
    public static boolean addResourcesToGroup(final Long groupId, final String[] resourceIds) throws Exception {
        try {
            final DataObject dobj = PersistenceHandler.getNewDO();
            if (resourceIds != null) {
                for (final String resourceId : resourceIds) {
                    // The member row's USERID is the owner of each resource, looked up once per
                    // id, not the user who is adding it.
                    final Long userId = PMPUtils.getResourceOwnerId(new Long(resourceId));

                    final Row row2 = new Row("Ptrx_ResourceGroupMembers");
                    row2.set("GROUPID", new Long(groupId));
                    row2.set("RESOURCEID", new Long(resourceId));
                    row2.set("USERID", userId);
                    dobj.addRow(row2);
                }
            }
            // This is the only write, so either every row in the batch reaches update or none
            // does.
            PersistenceHandler.update(dobj);
            return true;
        }
        catch (final Exception e) {
            LOG.log(Level.INFO, e.getMessage(), e);
        }
        return false;
    }

    /**
     * Only the name, description, password rule and, when GLOBALTREE is off, the parent and level
     * are changed. With GLOBALTREE on, the parentId and level arguments are ignored, and this
     * method writes no global parent columns. Any failure is logged and returns false.
     */
    public static boolean updateGroup(final String name, final String description, final String policy, final Long groupId, final long parentId, final long level) {
        try {
            final DataObject ruleDO = PersistenceHandler.getObjects("AaaPasswordRule", "NAME", policy);
            final Row row3 = ruleDO.getRow("AaaPasswordRule");
            // The rule id is unboxed into a primitive long, so a null PASSWDRULE_ID throws here
            // and ends in the false return.
            final long ruleID = (Long) row3.get("PASSWDRULE_ID");
            final boolean isGlobalTree = PMPUtils.isSettingEnabled("GLOBALTREE");
            final UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_ResourceGroup");
            // Restricts the update to the single group being edited.
            final Criteria cri = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), (Object) groupId, 0);
            query.setUpdateColumn("GROUPNAME", (Object) name);
            if (!isGlobalTree) {
                query.setUpdateColumn("PARENT_ID", (Object) parentId);
                query.setUpdateColumn("NO_OF_PARENTS", (Object) level);
            }
            query.setUpdateColumn("GROUPDESC", (Object) description);
            query.setUpdateColumn("PASSWDRULEID", (Object) ruleID);
            query.setCriteria(cri);
            PersistenceHandler.persistence.update(query);
            // The sub-group level refresh runs after the row update, so whatever it reads for this
            // group already has the new parent and level.
            if (!isGlobalTree) {
                NestedGroupUtils.updateSubGroupLevels(groupId);
            }
            return true;
        }
        catch (final Exception e) {
            LOG.log(Level.INFO, e.getMessage(), e);
            return false;
        }
    }

    /**
     * Ids are compared as strings against the login user's default group, and that group is
     * silently skipped. For example, with default group 7 the input ["7", "9"] deletes only 9.
     * Each remaining id has its child groups re-parented in both trees and an audit entry written.
     * All qualifying ids are then deleted at once through OR-ed criteria. An empty list, or a list
     * that holds only the default group, deletes nothing and returns true.
     */
    public static boolean deleteGroup(final ArrayList<String> groupIds, final String ipAddress, final String loginUser) throws Exception {
        try {
            Criteria groupCriteria = null;
            Criteria scheduleCriteria = null;
            int count = 0;
            // Resolved once from the login name. A null result means no id is skipped.
            final Long defGrpId = getDefaultGroupId(loginUser);
            final int gIdSize = groupIds.size();
            if (gIdSize > 0) {
                // The loop reads the list size on every pass. gIdSize only guards entry to the
                // loop.
                for (int i = 0; i < groupIds.size() ; i++) {
                    final String grpId = groupIds.get(i);
                    if ((defGrpId == null) || !grpId.equals(defGrpId.toString())) {
                        // Child groups are re-pointed while the group being removed still exists,
                        // before the batched delete at the end.
                        NestedGroupUtils.updateSubGroupParents(new Long(grpId));
                        NestedGroupUtils.updateGlobalSubGroupParents(new Long(grpId));
                        // count marks only the first qualifying id, which starts both OR chains;
                        // every later id is OR-ed onto them. Each group contributes five schedule
                        // names. For group 42 these are Group_42_Schedule_Notification,
                        // Group_42_Schedule_Rotation, Export_HTML_Group_42,
                        // Account_Discovery_Group_42 and RESGRPINTEGRITYCHECK_42.
                        if (count == 0) {
                            groupCriteria = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), (Object) grpId, 0);
                            ++count;
                            scheduleCriteria = new Criteria(new Column("Schedule", "SCHEDULE_NAME"), (Object) ("Group_" + grpId + "_Schedule_Notification"), 0);
                            scheduleCriteria = scheduleCriteria.or(new Criteria(new Column("Schedule", "SCHEDULE_NAME"), (Object) ("Group_" + grpId + "_Schedule_Rotation"), 0));
                            scheduleCriteria = scheduleCriteria.or(new Criteria(new Column("Schedule", "SCHEDULE_NAME"), (Object) ("Export_HTML_Group_" + grpId), 0));
                            scheduleCriteria = scheduleCriteria.or(new Criteria(new Column("Schedule", "SCHEDULE_NAME"), (Object) ("Account_Discovery_Group_" + grpId), 0));
                            scheduleCriteria = scheduleCriteria.or(new Criteria(new Column("Schedule", "SCHEDULE_NAME"), (Object) ("RESGRPINTEGRITYCHECK_" + grpId), 0));
                        }
                        else {
                            groupCriteria = groupCriteria.or(new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), (Object) grpId, 0));
                            scheduleCriteria = scheduleCriteria.or(new Criteria(new Column("Schedule", "SCHEDULE_NAME"), (Object) ("Group_" + grpId + "_Schedule_Notification"), 0));
                            scheduleCriteria = scheduleCriteria.or(new Criteria(new Column("Schedule", "SCHEDULE_NAME"), (Object) ("Group_" + grpId + "_Schedule_Rotation"), 0));
                            scheduleCriteria = scheduleCriteria.or(new Criteria(new Column("Schedule", "SCHEDULE_NAME"), (Object) ("Export_HTML_Group_" + grpId), 0));
                            scheduleCriteria = scheduleCriteria.or(new Criteria(new Column("Schedule", "SCHEDULE_NAME"), (Object) ("Account_Discovery_Group_" + grpId), 0));
                            scheduleCriteria = scheduleCriteria.or(new Criteria(new Column("Schedule", "SCHEDULE_NAME"), (Object) ("RESGRPINTEGRITYCHECK_" + grpId), 0));
                        }
                        // The audit reads the group name now, so it has to run before the delete
                        // below removes the row. The audit is therefore already written if that
                        // delete later fails.
                        PersistenceHandler.resourceAudit(PMPUtils.getGroupName(new Long(grpId)) + " ( Group Name ) ", I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.resourceGroupDeleted);
                    }
                }
            }
            // Both criteria are built in the same branch, so when groupCriteria is non-null,
            // scheduleCriteria is non-null as well.
            if (groupCriteria != null) {
                PersistenceHandler.delete(groupCriteria);
                // Group rows are deleted before schedule rows. If this second delete throws, the
                // groups are already gone, their schedules remain, and the method returns false.
                PersistenceHandler.delete(scheduleCriteria);
            }
            return true;
        }
        catch (final Exception e) {
            LOG.log(Level.INFO, e.getMessage(), e);
            return false;
        }
    }

    /**
     * The argument is one group id as a string, matched for equality on GROUPID. Every member row
     * of that group is removed, while the group row itself stays.
     */
    public static boolean deleteGroupMembers(final String ids) throws Exception {
        try {
            final Criteria crit = new Criteria(new Column("Ptrx_ResourceGroupMembers", "GROUPID"), (Object) ids, 0);
            PersistenceHandler.delete(crit);
            return true;
        }
        catch (final Exception exp) {
            LOG.log(Level.INFO, exp.getMessage(), exp);
            return false;
        }
    }

    /**
     * Returns the USERID of the group's row. It returns null when groupId is null, when no row is
     * found, or when the lookup fails.
     */
    public static Long getResourceGroupOwnerId(final Long groupId) {
        if (groupId == null) {
            return null;
        }
        try {
            final Criteria criteria = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), (Object) groupId, 0);
            DataObject groupDO = null;
            final long orgRootNode = MSPUtil.getRootNodeIdForOrg();
            // The MSP-scoped lookup is bypassed when MSP is on and the thread's user is an MSP
            // user, or when the group is the organisation root node. The comparison unboxes
            // groupId, so it is numeric: a group id equal to the root node id takes the unscoped
            // path.
            if ((MSPUtil.isMSPEnabled && "true".equalsIgnoreCase(PMPThreadLocal.getIsMSPUser())) || groupId == orgRootNode) {
                groupDO = PersistenceHandler.getObjectsSkipMSPCriteria("Ptrx_ResourceGroup", criteria);
            }
            else {
                groupDO = PersistenceHandler.getObjects("Ptrx_ResourceGroup", criteria);
            }
            Long ownerId = null;
            // When the table is absent there is no matching group, and ownerId stays null.
            if (groupDO.containsTable("Ptrx_ResourceGroup")) {
                final Row row = groupDO.getRow("Ptrx_ResourceGroup");
                ownerId = (Long) row.get("USERID");
            }
            return ownerId;
        }
        catch (final Exception exp) {
            LOG.log(Level.INFO, exp.getMessage(), exp);
            return null;
        }
    }

    /**
     * A user manages a group if they own it. Otherwise they need a share with access type
     * "complete", given either to them or to a user group they belong to.
     */
    public static boolean isUserResourceGroupManager(final Long userId, final Long groupId) {
        if ((groupId == null) || (userId == null)) {
            return false;
        }
        final Long ownerId = getResourceGroupOwnerId(groupId);
        // userId is non-null here, so equals is safe even when the owner lookup returned null, in
        // which case it is false.
        if (userId.equals(ownerId)) {
            return true;
        }
        return isUserHasResourceGroupShared(userId, groupId, "complete");
    }

    /**
     * Checks two places in order: first a direct share row in Ptrx_ResGrpUser, then a share to any
     * user group the user belongs to, counted through a join with Ptrx_UserGroupMembers. Under
     * MSP, both checks also filter GROUPID with the id range mapped to the current thread's
     * organisation. Null or empty inputs, or any failure, give false.
     */
    private static boolean isUserHasResourceGroupShared(final Long userId, final Long groupId, final String accessType) {
        if ((groupId == null) || (userId == null) || (accessType == null) || accessType.isEmpty()) {
            return false;
        }
        try {
            Long[] idRange = null;
            Criteria mspCriteria = null;
            Criteria criteria = new Criteria(new Column("Ptrx_ResGrpUser", "SHAREDUSERID"), (Object) userId, 0).and(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), (Object) groupId, 0)).and(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), (Object) accessType, 0, false));
            if (MSPUtil.isMSPEnabled) {
                Long orgId = null;
                // The thread's organisation id picks its range from the map returned by
                // getOrganizationIdRange. That range is reused for the user-group query below.
                orgId = (long) MSPUtil.getOrgIdLongFromThreadLocal();
                final HashMap<Long, Long[]> orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
                idRange = orgIdRangeMap.get(orgId);
                mspCriteria = new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), (Object) idRange, 14);
                criteria = criteria.and(mspCriteria);
            }
            final DataObject groupDO = PersistenceHandler.getObjects("Ptrx_ResGrpUser", criteria);
            // A direct share returns at once, so the join query runs only when no direct row
            // exists.
            if (groupDO.containsTable("Ptrx_ResGrpUser")) {
                return true;
            }
            SelectQuery query = (SelectQuery) new SelectQueryImpl(Table.getTable("Ptrx_ResGrpUserGroup"));
            query.addJoin(new Join("Ptrx_ResGrpUserGroup", "Ptrx_UserGroupMembers", new String[] { "USERGROUPID" }, new String[] { "USERGROUPID" }, 2));
            criteria = new Criteria(new Column("Ptrx_UserGroupMembers", "USERID"), (Object) userId, 0).and(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), (Object) groupId, 0)).and(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), (Object) accessType, 0, false));
            // idRange is set only in the MSP branch above, so without MSP the user-group query has
            // no range filter.
            if (idRange != null) {
                mspCriteria = new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), (Object) idRange, 14);
                criteria = criteria.and(mspCriteria);
            }
            query.setCriteria(criteria);
            // Any matching row is enough, so a user in several user groups that share the group
            // still gets true.
            return PersistenceUtil.getRowCount(query) > 0L;
        }
        catch (final Exception e) {
            LOG.log(Level.INFO, e.getMessage(), e);
            return false;
        }
    }

    /**
     * Converts the login name to a user id and defers to the id-based lookup.
     */
    public static Long getDefaultGroupId(final String user) {
        final Long userId = PersistenceHandler.getUserId(user);
        return getDefaultGroupId(userId);
    }

    /**
     * Looks for the user's group named "Default Group". If several rows match, the loop keeps the
     * last one iterated. It returns null when none match or the query fails.
     */
    public static Long getDefaultGroupId(final Long userId) {
        try {
            final Table baseTable = new Table("Ptrx_ResourceGroup");
            final SelectQuery query = (SelectQuery) new SelectQueryImpl(baseTable);
            query.addSelectColumn(new Column("Ptrx_ResourceGroup", "GROUPID"));
            Criteria crit = new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), (Object) userId, 0);
            crit = crit.and(new Criteria(new Column("Ptrx_ResourceGroup", "GROUPNAME"), (Object) "Default Group", 2));
            query.setCriteria(crit);
            final DataObject obj = PersistenceHandler.persistence.get(query);
            if (!obj.containsTable("Ptrx_ResourceGroup")) {
                return null;
            }
            // The loop overwrites groupId on each row, so only the final row's id is returned.
            final Iterator itr = obj.getRows("Ptrx_ResourceGroup");
            Long groupId = null;
            while (itr.hasNext()) {
                final Row row = (Row) itr.next();
                groupId = (Long) row.get("GROUPID");
            }
            return groupId;
        }
        catch (final Exception exp) {
            LOG.log(Level.INFO, exp.getMessage(), exp);
            return null;
        }
    }

    /**
     * Wraps the single id in an array. The account and resource variants differ only in the flag
     * passed on, which selects account ids or resource ids.
     */
    public static List<Long> getResourceGroupAccountIds(Long resGrpId) throws Exception {
        return getResourceGroupAccountIds(new Long[] {resGrpId});
    }

    public static List<Long> getResourceGroupResourceIds(Long resGrpId) throws Exception {
        return getResourceGroupResourceIds(new Long[] {resGrpId});
    }

    public static List<Long> getResourceGroupAccountIds(Long[] resGrpId) throws Exception {
        return getResourceGroupAccountIds(resGrpId, false);
    }

    /**
     * Passes true, so every kind-specific query selects RESOURCEID instead of ACCOUNTID.
     */
    public static List<Long> getResourceGroupResourceIds(Long[] resGrpId) throws Exception {
        return getResourceGroupAccountIds(resGrpId, true);
    }

    /**
     * Each id costs one isCriteriaGroup lookup, and ids that are not criteria groups one more
     * lookup in the per-account membership table; the rest go down the static path. Results are
     * merged in a HashSet, so an id reached through several groups
     * appears once and the returned order is arbitrary. A null array, or any failure, gives an
     * empty list instead of an exception.
     */
    private static List<Long> getResourceGroupAccountIds(Long[] resGrpIds, boolean isResourceId) throws Exception {
        try {
            Set<Long> accountIds = new HashSet<>();
            List<Long> staticGroupIds = new ArrayList<>();
            List<Long> criteriaGroupIds = new ArrayList<>();
            List<Long> criteriaBasedStaticGroupIds = new ArrayList<>();

            // The criteria test comes first, so a group that also has rows in the criteria-based
            // static members table is still handled as a criteria group. Only groups that fail
            // both tests fall to the static path.
            for (Long resGrpId : resGrpIds) {
                if (isCriteriaGroup(resGrpId)) {
                    criteriaGroupIds.add(resGrpId);
                } else if (isCriteriaBasedStaticGroup(resGrpId)) {
                    criteriaBasedStaticGroupIds.add(resGrpId);
                } else {
                    staticGroupIds.add(resGrpId);
                }
            }

            // Each non-empty bucket gets exactly one query covering all of its group ids. Empty
            // buckets cost nothing.
            if (staticGroupIds.size() > 0) {
                accountIds.addAll(getStaticGroupAccountIds(staticGroupIds,isResourceId));
            }
            if (criteriaBasedStaticGroupIds.size() > 0) {
                accountIds.addAll(getCriteriaBasedStaticGroupAccountIds(criteriaBasedStaticGroupIds,isResourceId));
            }
            if (criteriaGroupIds.size() > 0) {
                accountIds.addAll(getCriteriaGroupAccountIds(criteriaGroupIds,isResourceId));
            }
            return new ArrayList<>(accountIds);
        } catch (Exception exp) {
            LOG.log(Level.INFO, exp.getMessage(), exp);
        }
        return Collections.emptyList();
    }

    /**
     * Static groups list members per resource in Ptrx_ResourceGroupMembers. Resource mode returns
     * those member resources that also have a Ptrx_Owner row. Account mode expands each member
     * resource into its accounts. For example, if group 5 holds resource 100 with accounts 1001
     * and 1002, account mode yields 1001 and 1002, and resource mode yields 100.
     */
    private static List<Long> getStaticGroupAccountIds(List<Long> groupIdList,boolean isResourceId) {
        if (groupIdList == null || groupIdList.isEmpty()) {
            return Collections.emptyList();
        }
        Long[] groupIdArr = groupIdList.toArray(new Long[0]);
        SelectQuery selectQuery;
        if (isResourceId) {
            selectQuery = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
            final Column resourceid = Column.getColumn("Ptrx_Resource", "RESOURCEID");
            final Column resourceid1 = Column.getColumn("Ptrx_Owner", "RESOURCEID");
            final Criteria crit0 = new Criteria(resourceid, (Object) resourceid1, 0);
            final Join join0 = new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Owner", "Ptrx_Owner"), crit0, 2);
            selectQuery.addJoin(join0);
            final Column resourceid2 = Column.getColumn("Ptrx_Resource", "RESOURCEID");
            final Column resourceid3 = Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID");
            final Criteria crit1 = new Criteria(resourceid2, (Object) resourceid3, 0);
            final Join join1 = new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), crit1, 2);
            selectQuery.addJoin(join1);
            selectQuery.setDistinct(true);
            final Column resourceid4 = Column.getColumn("Ptrx_Resource", "RESOURCEID");
            selectQuery.addSelectColumn(resourceid4);
            final Column groupid = Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID");
            // The whole id array goes into one criteria, so all static groups are resolved in a
            // single query.
            Criteria crit2 = new Criteria(groupid, (Object) groupIdArr, 8);
            selectQuery.setCriteria(crit2);
        } else {
            selectQuery = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
            final Column resourceid = Column.getColumn("Ptrx_Resource", "RESOURCEID");
            final Column resourceid1 = Column.getColumn("Ptrx_Account", "RESOURCEID");
            final Criteria crit0 = new Criteria(resourceid, (Object) resourceid1, 0);
            final Join join0 = new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"), crit0, 1);
            selectQuery.addJoin(join0);
            final Column resourceid2 = Column.getColumn("Ptrx_Resource", "RESOURCEID");
            final Column resourceid3 = Column.getColumn("Ptrx_Owner", "RESOURCEID");
            final Criteria crit1 = new Criteria(resourceid2, (Object) resourceid3, 0);
            final Join join1 = new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Owner", "Ptrx_Owner"), crit1, 2);
            selectQuery.addJoin(join1);
            final Column resourceid4 = Column.getColumn("Ptrx_Resource", "RESOURCEID");
            final Column resourceid5 = Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID");
            final Criteria crit2 = new Criteria(resourceid4, (Object) resourceid5, 0);
            final Join join2 = new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), crit2, 2);
            selectQuery.addJoin(join2);
            selectQuery.setDistinct(true);
            final Column accountid = Column.getColumn("Ptrx_Account", "ACCOUNTID");
            selectQuery.addSelectColumn(accountid);
            final Column groupid = Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID");
            final Criteria crit3 = new Criteria(groupid, (Object) groupIdArr, 8);
            selectQuery.setCriteria(crit3);
        }

        // Column 1 is the only selected column, RESOURCEID or ACCOUNTID depending on the mode.
        List<Long> accountIds = new ArrayList<>();
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil()) {
            try (DataSet dataSet = selectQueryUtil.execute(selectQuery, true)) {
                while (dataSet.next()) {
                    accountIds.add(dataSet.getLong(1));
                }
                // The list is returned only after the whole result set has been read. An exception
                // partway through discards what was read, and an empty list is returned instead.
                return accountIds;
            }
        } catch (final Exception exception) {
            LOG.log(Level.INFO, exception.getMessage(), exception);
        }
        return Collections.emptyList();
    }

    /**
     * Criteria-based static groups list members per account in
     * Ptrx_CriteriaBasedStaticGroupMembers. Account mode returns those account ids whose resource
     * has an owner row. Resource mode returns the resources behind them. Errors give an empty
     * list, as on the static path.
     */
    private static List<Long> getCriteriaBasedStaticGroupAccountIds(List<Long> groupIdList,boolean isResourceId) {
        if (groupIdList == null || groupIdList.isEmpty()) {
            return Collections.emptyList();
        }
        Long[] groupIdArr = groupIdList.toArray(new Long[0]);
        SelectQuery selectQuery;
        if (isResourceId) {
            selectQuery = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
            final Column resourceid = Column.getColumn("Ptrx_Resource", "RESOURCEID");
            final Column resourceid1 = Column.getColumn("Ptrx_Owner", "RESOURCEID");
            final Criteria crit0 = new Criteria(resourceid, (Object) resourceid1, 0);
            final Join join0 = new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Owner", "Ptrx_Owner"), crit0, 2);
            selectQuery.addJoin(join0);
            final Column accountid = Column.getColumn("Ptrx_Account", "ACCOUNTID");
            final Column accountid2 = Column.getColumn("Ptrx_CriteriaBasedStaticGroupMembers", "ACCOUNTID");
            final Criteria crit1 = new Criteria(accountid, (Object) accountid2, 0);
            final Join join1 = new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_CriteriaBasedStaticGroupMembers", "Ptrx_CriteriaBasedStaticGroupMembers"), crit1, 2);
            selectQuery.addJoin(join1);
            selectQuery.setDistinct(true);
            final Column resourceId = Column.getColumn("Ptrx_Resource", "RESOURCEID");
            selectQuery.addSelectColumn(resourceId);
            final Column groupid = Column.getColumn("Ptrx_CriteriaBasedStaticGroupMembers", "GROUPID");
            final Criteria crit2 = new Criteria(groupid, (Object) groupIdArr, 8);
            selectQuery.setCriteria(crit2);
        } else {
            // Account mode chains resource to account to the membership table through ACCOUNTID,
            // and DISTINCT keeps each account once.
            selectQuery = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
            final Column resourceid = Column.getColumn("Ptrx_Resource", "RESOURCEID");
            final Column resourceid1 = Column.getColumn("Ptrx_Account", "RESOURCEID");
            final Criteria crit0 = new Criteria(resourceid, (Object) resourceid1, 0);
            final Join join0 = new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"), crit0, 1);
            selectQuery.addJoin(join0);
            final Column resourceid2 = Column.getColumn("Ptrx_Resource", "RESOURCEID");
            final Column resourceid3 = Column.getColumn("Ptrx_Owner", "RESOURCEID");
            final Criteria crit1 = new Criteria(resourceid2, (Object) resourceid3, 0);
            final Join join1 = new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Owner", "Ptrx_Owner"), crit1, 2);
            selectQuery.addJoin(join1);
            final Column accountid = Column.getColumn("Ptrx_Account", "ACCOUNTID");
            final Column accountid2 = Column.getColumn("Ptrx_CriteriaBasedStaticGroupMembers", "ACCOUNTID");
            final Criteria crit2 = new Criteria(accountid, (Object) accountid2, 0);
            final Join join2 = new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_CriteriaBasedStaticGroupMembers", "Ptrx_CriteriaBasedStaticGroupMembers"), crit2, 2);
            selectQuery.addJoin(join2);
            selectQuery.setDistinct(true);
            final Column accountId = Column.getColumn("Ptrx_Account", "ACCOUNTID");
            selectQuery.addSelectColumn(accountId);
            final Column groupid = Column.getColumn("Ptrx_CriteriaBasedStaticGroupMembers", "GROUPID");
            final Criteria crit3 = new Criteria(groupid, (Object) groupIdArr, 8);
            selectQuery.setCriteria(crit3);
        }

        // The read loop matches the static path: single column, full read before returning, empty
        // list on failure.
        List<Long> accountIds = new ArrayList<>();
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil()) {
            try (DataSet dataSet = selectQueryUtil.execute(selectQuery, true)) {
                while (dataSet.next()) {
                    accountIds.add(dataSet.getLong(1));
                }
                return accountIds;
            }
        } catch (final Exception exception) {
            LOG.log(Level.INFO, exception.getMessage(), exception);
        }
        return Collections.emptyList();
    }

    /**
     * Criteria groups store no member rows. Membership is computed from a Criteria that
     * ResourceTabHandler builds from the group ids plus the current super admin and resource-owner
     * user lists. The password and resource-system tables are joined so that this criteria can
     * refer to their columns. Resource mode also groups by RESOURCEID on top of DISTINCT.
     */
    private static List<Long> getCriteriaGroupAccountIds(List<Long> groupIdList, boolean isResourceId) {
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil()) {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
            if (isResourceId) {
                selectQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Owner", "Ptrx_Owner"),
                        new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), (Object) Column.getColumn("Ptrx_Owner", "RESOURCEID"),
                        0),2));
                selectQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"),
                        new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), (Object)Column.getColumn("Ptrx_Account", "RESOURCEID"),
                        0),1));
                selectQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Password", "Ptrx_Password"),
                        new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), (Object) Column.getColumn("Ptrx_Password", "PASSWDID"),
                        0),1));
                selectQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),
                        new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), (Object) Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"),
                        0),1));
                selectQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),
                        new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), (Object) Column.getColumn("Ptrx_ResourceSystem", "OSID"),
                        0),1));
                selectQuery.setDistinct(true);
                selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID"));
                List<GroupByColumn> groupByList = new ArrayList<>();
                groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID"), false));
                selectQuery.setGroupByClause(new GroupByClause(groupByList));
            } else {
                selectQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"),
                        new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), (Object) Column.getColumn("Ptrx_Account", "RESOURCEID"),
                        0),1));
                selectQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Owner", "Ptrx_Owner"),
                        new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), (Object) Column.getColumn("Ptrx_Owner", "RESOURCEID"),
                        0),2));
                selectQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Password", "Ptrx_Password"),
                        new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), (Object) Column.getColumn("Ptrx_Password", "PASSWDID"),
                        0),1));
                selectQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),
                        new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), (Object) Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"),
                        0),1));
                selectQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),
                        new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), (Object) Column.getColumn("Ptrx_ResourceSystem", "OSID"),
                        0),1));
                selectQuery.setDistinct(true);
                selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID"));
            }

            // Both user lists are fetched again on every call and passed on to the criteria
            // builder, not used here directly.
            List<Long> superAdmins = PMPNotificationUtils.getSuperAdminUserIds();
            List<Long> technicians = new ArrayList<>(PMPUser.getResourceOwners());
            Criteria dynamicGroupCriteria = ResourceTabHandler.getCriteriaGroupQueryTemp(groupIdList, superAdmins, technicians);
            selectQuery.setCriteria(dynamicGroupCriteria);
            List<Long> accountIds = new ArrayList<>();
            try (DataSet dataSet = selectQueryUtil.execute(selectQuery)) {
                while (dataSet.next()) {
                    accountIds.add(dataSet.getLong(1));
                }
                // 0L is a long, which cannot narrow to the int index parameter, so Java chooses
                // remove(Object) and drops the first element equal to 0. For example, [0, 31, 45]
                // becomes [31, 45]. DISTINCT means at most one such row is expected.
                accountIds.remove(0L);
            }
            return accountIds;
        }
        catch (final Exception exception) {
            LOG.log(Level.INFO, exception.getMessage(), exception);
        }
        return Collections.emptyList();
    }

    /**
     * True when Ptrx_CriteriaGroup has a row for the id. A failed lookup returns false, which
     * sends the id on to the other two kinds in the member lookup.
     */
    public static boolean isCriteriaGroup(Long groupId) {
        try {
            DataObject exist = PersistenceHandler.getObjects("Ptrx_CriteriaGroup", new Criteria(Column.getColumn("Ptrx_CriteriaGroup", "GROUPID"),groupId,0));
            return exist.containsTable("Ptrx_CriteriaGroup");
        } catch (final Exception e) {
            LOG.log(Level.INFO, e.getMessage(), e);
        }
        return false;
    }

    /**
     * True when the group has per-account rows in Ptrx_CriteriaBasedStaticGroupMembers. A failed
     * lookup returns false.
     */
    private static boolean isCriteriaBasedStaticGroup(Long groupId) {
        try {
            DataObject exist = PersistenceHandler.getObjects("Ptrx_CriteriaBasedStaticGroupMembers", new Criteria(Column.getColumn("Ptrx_CriteriaBasedStaticGroupMembers", "GROUPID"),groupId,0));
            return exist.containsTable("Ptrx_CriteriaBasedStaticGroupMembers");
        } catch (final Exception e) {
            LOG.log(Level.INFO, e.getMessage(), e);
        }
        return false;
    }

    /**
     * Returns up to two entries, "OWNED" and "MANAGED", each mapping group id to name. All three
     * queries share one extra condition that ties GROUPID to the ids selected from
     * Ptrx_CriteriaGroupLogic. OWNED comes from groups the user owns. MANAGED combines groups
     * shared with "complete" access directly and through the user's user groups. A key is missing
     * when its query failed.
     */
    public static Map<String, Map<Long, String>> getResourceGroup(final Long userId, final List<ResourceGroupTypes> groupTypes) {
        SelectQuery subQuery_CG = new SelectQueryImpl(Table.getTable("Ptrx_CriteriaGroupLogic"));
        subQuery_CG.addSelectColumn(Column.getColumn("Ptrx_CriteriaGroupLogic", "GROUPID"));

        // One Criteria object is built here and attached to all three queries, so changing it
        // changes all three results.
        Criteria selectStaticGroup = new Criteria(new Column("Ptrx_ResourceGroup","GROUPID"), new DerivedColumn("GROUPID", subQuery_CG), 9);
        // Sized for the two keys this method fills in.
        Map<String, Map<Long, String>> returnData = new HashMap<>(2);

        SelectQuery ownedQuery = new SelectQueryImpl(Table.getTable("Ptrx_ResourceGroup"));
        ownedQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"));
        ownedQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME"));
        ownedQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"),userId, 0).and(selectStaticGroup));
        ownedQuery.addSortColumn(new SortColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME"),true));
        // A query failure is caught per block, so one failing query does not stop the others from
        // filling their keys.
        try (SelectQueryUtil select = new SelectQueryUtil()) {
            Map<Long, String> groupNames = new HashMap<>();
            DataSet data = select.execute(ownedQuery);
            while (data.next()) {
                groupNames.put(data.getLong("GROUPID"), data.getString("GROUPNAME"));
            }
            returnData.put("OWNED", groupNames);
        } catch (SQLException | QueryConstructionException e) {
            LOG.log(Level.INFO, e.getMessage(), e);
        }

        SelectQuery managedUserQuery = new SelectQueryImpl(Table.getTable("Ptrx_ResourceGroup"));
        managedUserQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"));
        managedUserQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME"));
        managedUserQuery.addJoin(new Join("Ptrx_ResourceGroup", "Ptrx_ResGrpUser", new String[]{"GROUPID"}, new String[]{"GROUPID"}, 2));
        managedUserQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID"),userId, 0)
                                             .and(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"),"complete", 0).and(selectStaticGroup)));
        managedUserQuery.addSortColumn(new SortColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME"),true));
        try (SelectQueryUtil select = new SelectQueryUtil()) {
            Map<Long, String> groupNames = new HashMap<>();
            DataSet data = select.execute(managedUserQuery);
            while (data.next()) {
                groupNames.put(data.getLong("GROUPID"), data.getString("GROUPNAME"));
            }
            returnData.put("MANAGED", groupNames);
        } catch (SQLException | QueryConstructionException e) {
            LOG.log(Level.INFO, e.getMessage(), e);
        }

        SelectQuery managedUserGroupQuery = new SelectQueryImpl(Table.getTable("Ptrx_ResourceGroup"));
        managedUserGroupQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"));
        managedUserGroupQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME"));
        managedUserGroupQuery.addJoin(new Join("Ptrx_ResourceGroup", "Ptrx_ResGrpUserGroup", new String[]{"GROUPID"}, new String[]{"GROUPID"}, 2));
        managedUserGroupQuery.addJoin(new Join("Ptrx_ResGrpUserGroup", "Ptrx_UserGroupMembers", new String[]{"USERGROUPID"}, new String[]{"USERGROUPID"}, 2));
        managedUserGroupQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERID"),userId, 0)
                                                  .and(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"),"complete", 0).and(selectStaticGroup)));
        managedUserGroupQuery.addSortColumn(new SortColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME"),true));
        try (SelectQueryUtil select = new SelectQueryUtil()) {
            Map<Long, String> groupNames = new HashMap<>();
            DataSet data = select.execute(managedUserGroupQuery);
            while (data.next()) {
                groupNames.put(data.getLong("GROUPID"), data.getString("GROUPNAME"));
            }
            // Direct-share results are put over the user-group results. A group reachable both
            // ways therefore appears once, with the same name. If the direct query failed, MANAGED
            // holds only the user-group groups.
            Map<Long, String> present = returnData.get("MANAGED");
            if (present != null) {
                groupNames.putAll(present);
            }
            returnData.put("MANAGED", groupNames);
        } catch (SQLException | QueryConstructionException e) {
            LOG.log(Level.INFO, e.getMessage(), e);
        }

        return returnData;
    }

    /**
     * Reads a system property that defaults to "true". parseBoolean gives true only for "true" in
     * any letter case, so a value such as "yes" turns the feature off.
     */
    public static boolean isCriteriaBasedStaticGroupImplemented() {
        return Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("criteria_based_static_group_implementation","true"));
    }

    /**
     * Super admins get every group id, with no criteria. Other users get only groups whose USERID
     * is theirs. The method returns null for a null user, or when the result has no group table,
     * and exceptions propagate to the caller.
     */
    public static List<Long> getResourceGroupIdsOwnedByUser(final Long userId) throws Exception {
        if(userId==null)return null;
        SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_ResourceGroup"));
        query.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"));
        if(!ResourceUtils.isSuperAdmin(userId))
            query.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), userId, 0));
        final DataObject dobj = PersistenceHandler.persistence.get(query);
        if (dobj.containsTable("Ptrx_ResourceGroup")) {
            Iterator<Row> itr = dobj.getRows("Ptrx_ResourceGroup");
            List<Long> groupList = new ArrayList<>();
            while (itr.hasNext()) {
                Row row = itr.next();
                groupList.add((Long)row.get("GROUPID"));
            }
            return groupList;
        }
        return null;
    }
    /**
     * Uses the same scoping as the id-only variant, but maps each id to its name. It returns null
     * in the same cases and also lets exceptions propagate.
     */
    public static Map<Long, String> getResourceGroupsOwnedByUser(final Long userId) throws Exception {
        if(userId==null)return null;
        SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_ResourceGroup"));
        query.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"));
        query.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME"));//No I18N
        if(!ResourceUtils.isSuperAdmin(userId))
            query.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), userId, 0));//No I18N
        final DataObject dobj = PersistenceHandler.persistence.get(query);
        if (dobj.containsTable("Ptrx_ResourceGroup")) {
            Iterator<Row> itr = dobj.getRows("Ptrx_ResourceGroup");//No I18N
            Map<Long, String> groupList = new HashMap<>();
            while (itr.hasNext()) {
                Row row = itr.next();
                groupList.put((Long) row.get("GROUPID"), (String)row.get("GROUPNAME"));
            }
            return groupList;
        }
        return null;
    }
    /**
     * A null user, or a name that StringUtil.isValid rejects, returns false without querying.
     * Otherwise it is true when at least one row has this exact name and meets the USERID
     * condition.
     */
    public static boolean isResourceGroupExists(String groupName, Long userId) throws Exception {
        if(userId==null || !StringUtil.isValid(groupName)) return false;
        SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_ResourceGroup"));
        Criteria criteria = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPNAME"), groupName, 0);
        criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), userId, 2));
        query.setCriteria(criteria);
        return PersistenceUtil.getRowCount(query) > 0;
    }
    /**
     * The id-based twin of the name check. It shares the same USERID condition and also returns
     * false at once for null arguments.
     */
    public static boolean isResourceGroupExists(Long groupId, Long userId) throws Exception {
        if(userId==null || groupId==null) return false;
        SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_ResourceGroup"));
        Criteria criteria = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), groupId, 0);
        criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), userId, 2));
        query.setCriteria(criteria);
        return PersistenceUtil.getRowCount(query) > 0;
    }
}
