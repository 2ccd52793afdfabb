/*
 * Keeps the Windows local account login restricted role setting
 * (RESTRICT_WIN_LOCAL_ACC_LOGIN_ROLES) of client organizations in line with the MSP organization's
 * selection of System-approved roles. Role names are the link between organizations: the MSP org's
 * selected role ids are turned into role names, and each client org turns those names back into
 * its own role ids. The public sync entry points clean the org ids and read the MSP names once.
 * They then hand the names to a callback run through OrganizationUtil for the target orgs, and the
 * callback rewrites that org's setting only when the computed list differs.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

public class SettingsReplicationUtils {

    private static final Logger LOGGER = Logger.getLogger(SettingsReplicationUtils.class.getName());

    /**
     * Reads the role names in the MSP org, then resolves them to ids in whichever org context is
     * current when this is called. Any exception is logged and yields "[]", so callers always get
     * a JSON array string.
     */
    public static String getDefaultClientRoleIdsForMspRoleIds() {
        try {
            Set<String> mspDefaultRoleNames = getRestrictedDefaultRoleNamesInMsp();
            Set<Long> clientDefaultRoleIds = getDefaultRoleIdsByRoleNames(mspDefaultRoleNames);
            return new JSONArray(clientDefaultRoleIds).toString();
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
        }
        return "[]";
    }

    /**
     * Invalid or duplicate ids are dropped by toLongOrgIdList before the list overload runs.
     */
    public static void syncDefaultWinLocAccLoginRolesToClientOrgs(String[] orgIds) {
        List<Long> orgIdList = toLongOrgIdList(orgIds);
        syncDefaultWinLocAccLoginRolesToClientOrgs(orgIdList);
    }

    /**
     * Errors are logged with the message only and never rethrown, so one failing call does not
     * reach the caller.
     */
    public static void syncDefaultWinLocAccLoginRolesToClientOrgs(List<Long> orgIds) {
        try {
            if (orgIds == null || orgIds.isEmpty()) {
                LOGGER.log(Level.INFO, "No organization ids provided for Windows Local Account Login default role sync.");
                return;
            }
            // LinkedHashSet drops duplicates but keeps the caller's order. The MSP org itself and
            // null ids are left out, so only client orgs are rewritten.
            Set<Long> targetOrgIds = new LinkedHashSet<Long>();
            Long mspOrgId = MSPUtil.getMSPOrgId();
            for (Long orgId : orgIds) {
                if (orgId != null && !orgId.equals(mspOrgId)) {
                    targetOrgIds.add(orgId);
                }
            }
            if (targetOrgIds.isEmpty()) {
                LOGGER.log(Level.INFO, "No valid client organization ids provided for Windows Local Account Login default role sync.");
                return;
            }
            // Read once, outside the per-org callback, so every target org is compared against the
            // same MSP names.
            Set<String> mspDefaultRoleNames = getRestrictedDefaultRoleNamesInMsp();
            OrganizationUtil.doThisForGivenOrgs(varArgs -> {
                syncDefaultWinLocAccLoginRolesForCurrentOrg(mspDefaultRoleNames);
                return null;
            }, targetOrgIds);
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Error syncing Windows Local Account Login default roles: {0}", exception.getMessage());
        }
    }

    /**
     * Replaces the System-approved roles in the current org's list with those whose names the MSP
     * selected, and keeps every other role. For example, with current [7, 5], existing {7} and
     * expected {8}, the result is [5, 8]. The comparison is on JSON strings, so order counts:
     * current [7, 5] with expected {7} gives [5, 7], and that is still written.
     */
    private static void syncDefaultWinLocAccLoginRolesForCurrentOrg(Set<String> mspDefaultRoleNames) {
        try {
            List<Long> currentRoleIds = toLongRoleIdList(PMPUtils.getWinLocAccLoginRestrictedRoleList());
            SyncRoleSnapshot syncRoleSnapshot = getSyncRoleSnapshot(currentRoleIds, mspDefaultRoleNames);
            Set<Long> existingDefaultRoleIds = syncRoleSnapshot.existingDefaultRoleIds;
            Set<Long> expectedDefaultRoleIds = syncRoleSnapshot.expectedDefaultRoleIds;

            // Keep the non-default roles, then add the default roles matching the MSP selection
            List<Long> updatedRoleIds = new ArrayList<Long>();
            for (Long roleId : currentRoleIds) {
                if (!existingDefaultRoleIds.contains(roleId) && !updatedRoleIds.contains(roleId)) {
                    updatedRoleIds.add(roleId);
                }
            }
            for (Long roleId : expectedDefaultRoleIds) {
                if (!updatedRoleIds.contains(roleId)) {
                    updatedRoleIds.add(roleId);
                }
            }

            String currentValue = new JSONArray(currentRoleIds).toString();
            String updatedValue = new JSONArray(updatedRoleIds).toString();
            if (!currentValue.equals(updatedValue)) {
                PMPUtils.generalSetting("RESTRICT_WIN_LOCAL_ACC_LOGIN_ROLES", updatedValue, null, true);
            }
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
        }
    }

    /**
     * One query fills both sets: System-approved rows whose ROLEID is in the current list, and
     * rows whose ROLENAME is among the MSP names. A single row can land in both sets.
     */
    private static SyncRoleSnapshot getSyncRoleSnapshot(List<Long> currentRoleIds, Set<String> mspDefaultRoleNames) throws Exception {
        SyncRoleSnapshot syncRoleSnapshot = new SyncRoleSnapshot();
        // With nothing on either side no criteria can be built. Returning early also keeps a null
        // roleSyncCriteria from reaching the and() below.
        if ((currentRoleIds == null || currentRoleIds.isEmpty()) && (mspDefaultRoleNames == null || mspDefaultRoleNames.isEmpty())) {
            return syncRoleSnapshot;
        }

        Set<Long> currentRoleIdSet = new LinkedHashSet<Long>(currentRoleIds == null ? Collections.<Long>emptyList() : currentRoleIds);
        Set<String> mspDefaultRoleNameSet = mspDefaultRoleNames == null ? Collections.<String>emptySet() : mspDefaultRoleNames;

        SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_Role"));
        query.addSelectColumn(Column.getColumn("Ptrx_Role", "ROLEID"));
        query.addSelectColumn(Column.getColumn("Ptrx_Role", "ROLENAME"));

        Criteria approvedBySystemCriteria = new Criteria(Column.getColumn("Ptrx_Role", "APPROVEDBY"), "System", 0);
        Criteria roleIdCriteria = currentRoleIdSet.isEmpty() ? null : new Criteria(Column.getColumn("Ptrx_Role", "ROLEID"), currentRoleIdSet.toArray(), 8);
        Criteria roleNameCriteria = mspDefaultRoleNameSet.isEmpty() ? null : new Criteria(Column.getColumn("Ptrx_Role", "ROLENAME"), mspDefaultRoleNameSet.toArray(), 8);

        // When only one side has values, its criteria is used alone, so the empty side adds no
        // filter.
        Criteria roleSyncCriteria;
        if (roleIdCriteria != null && roleNameCriteria != null) {
            roleSyncCriteria = roleIdCriteria.or(roleNameCriteria);
        } else if (roleIdCriteria != null) {
            roleSyncCriteria = roleIdCriteria;
        } else {
            roleSyncCriteria = roleNameCriteria;
        }

        query.setCriteria(approvedBySystemCriteria.and(roleSyncCriteria));

        DataObject dObj = PersistenceHandler.persistence.get(query);
        if (!dObj.containsTable("Ptrx_Role")) {
            return syncRoleSnapshot;
        }

        Iterator iterator = dObj.getRows("Ptrx_Role");
        while (iterator.hasNext()) {
            Row row = (Row) iterator.next();
            Long roleId = ((Number) row.get("ROLEID")).longValue();
            String roleName = (String) row.get("ROLENAME");
            // Membership is checked again on each row, because the OR criteria returns rows
            // matching either side.
            if (currentRoleIdSet.contains(roleId)) {
                syncRoleSnapshot.existingDefaultRoleIds.add(roleId);
            }
            if (mspDefaultRoleNameSet.contains(roleName)) {
                syncRoleSnapshot.expectedDefaultRoleIds.add(roleId);
            }
        }
        return syncRoleSnapshot;
    }

    /**
     * existingDefaultRoleIds are the current ids that belong to System-approved roles and get
     * removed. expectedDefaultRoleIds are the ids whose names the MSP selected and get added. Both
     * keep insertion order.
     */
    private static class SyncRoleSnapshot {
        private final Set<Long> existingDefaultRoleIds = new LinkedHashSet<Long>();
        private final Set<Long> expectedDefaultRoleIds = new LinkedHashSet<Long>();
    }

    /**
     * The lambda runs in the MSP org, so getWinLocAccLoginRestrictedRoleList and the query read
     * that org's setting and roles.
     */
    private static Set<String> getRestrictedDefaultRoleNamesInMsp() throws Exception {
        Object result = OrganizationUtil.doThisForGivenOrg(varArgs -> {
            List<Long> selectedRoleIds = toLongRoleIdList(PMPUtils.getWinLocAccLoginRestrictedRoleList());
            if (selectedRoleIds.isEmpty()) {
                return Collections.<String>emptySet();
            }

            SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_Role"));
            query.addSelectColumn(Column.getColumn("Ptrx_Role", "ROLEID"));
            query.addSelectColumn(Column.getColumn("Ptrx_Role", "ROLENAME"));

            Criteria criteria = new Criteria(Column.getColumn("Ptrx_Role", "ROLEID"), selectedRoleIds.toArray(), 8)
                    .and(new Criteria(Column.getColumn("Ptrx_Role", "APPROVEDBY"), "System", 0));
            query.setCriteria(criteria);

            DataObject dObj = PersistenceHandler.persistence.get(query);
            Set<String> roleNames = new LinkedHashSet<String>();
            if (dObj.containsTable("Ptrx_Role")) {
                Iterator iterator = dObj.getRows("Ptrx_Role");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    roleNames.add((String) row.get("ROLENAME"));
                }
            }
            return roleNames;
        }, MSPUtil.getMSPOrgId());

        // doThisForGivenOrg returns Object, so the Set is copied element by element through
        // String.valueOf. Any other result gives an empty set.
        if (result instanceof Set<?>) {
            Set<?> roleNames = (Set<?>) result;
            Set<String> parsedRoleNames = new LinkedHashSet<String>();
            for (Object roleName : roleNames) {
                parsedRoleNames.add(String.valueOf(roleName));
            }
            return parsedRoleNames;
        }
        return Collections.emptySet();
    }

    /**
     * An empty or null name set returns an empty set without querying, so no criteria is built
     * from an empty array.
     */
    private static Set<Long> getDefaultRoleIdsByRoleNames(Set<String> roleNames) throws Exception {
        if (roleNames == null || roleNames.isEmpty()) {
            return Collections.emptySet();
        }

        SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_Role"));
        query.addSelectColumn(Column.getColumn("Ptrx_Role", "ROLEID"));
        Criteria criteria = new Criteria(Column.getColumn("Ptrx_Role", "ROLENAME"), roleNames.toArray(), 8)
                .and(new Criteria(Column.getColumn("Ptrx_Role", "APPROVEDBY"), "System", 0));
        query.setCriteria(criteria);
        return getRoleIds(query);
    }

    /**
     * Shared row reader: ROLEID values are turned into long through Number, and the LinkedHashSet
     * drops repeated ids. A result without the Ptrx_Role table gives an empty set.
     */
    private static Set<Long> getRoleIds(SelectQuery query) throws Exception {
        DataObject dObj = PersistenceHandler.persistence.get(query);
        Set<Long> roleIds = new LinkedHashSet<Long>();
        if (dObj.containsTable("Ptrx_Role")) {
            Iterator iterator = dObj.getRows("Ptrx_Role");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                Number roleId = (Number) row.get("ROLEID");
                roleIds.add(roleId.longValue());
            }
        }
        return roleIds;
    }

    /**
     * Parses through String.valueOf, so both 12 and "12" become 12L. A null entry becomes "null",
     * fails to parse, and is logged and skipped. Duplicates keep their first position. Null or
     * empty input returns Collections.emptyList(), which cannot be modified.
     */
    public static List<Long> toLongRoleIdList(List<Object> roleIds) {
        if (roleIds == null || roleIds.isEmpty()) {
            return Collections.emptyList();
        }

        List<Long> result = new ArrayList<Long>();
        for (Object roleId : roleIds) {
            try {
                Long parsedRoleId = Long.valueOf(String.valueOf(roleId));
                if (!result.contains(parsedRoleId)) {
                    result.add(parsedRoleId);
                }
            } catch (Exception ignored) {
                LOGGER.log(Level.SEVERE, "Skipping invalid role id during win local account role sync: {0}", roleId);
            }
        }
        return result;
    }

    /**
     * Same rules as toLongRoleIdList, but each value is trimmed first, so " 3 " parses as 3.
     */
    private static List<Long> toLongOrgIdList(String[] orgIds) {
        if (orgIds == null || orgIds.length == 0) {
            return Collections.emptyList();
        }

        List<Long> result = new ArrayList<Long>();
        for (String orgId : orgIds) {
            try {
                Long parsedOrgId = Long.valueOf(String.valueOf(orgId).trim());
                if (!result.contains(parsedOrgId)) {
                    result.add(parsedOrgId);
                }
            } catch (Exception ignored) {
                LOGGER.log(Level.SEVERE, "Skipping invalid org id during win local account role sync: {0}", orgId);
            }
        }
        return result;
    }
}
