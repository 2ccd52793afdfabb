/*
 * Reads and writes access policies through PersistenceHandler with a few generic helpers. Lookups
 * build single-column equality criteria, read one column of the first matching row or collect
 * distinct numeric ids, and mostly log failures and return null, 0 or an empty list rather than
 * throw. Giving a resource group a policy cascades through its member resources to each account's
 * mapping row. Deletes always remove dependent rows (user groups, Temp and live conditions,
 * mappings, approvers) before the rows they refer to, and each change is audited with the acting
 * user and address.
 */
package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

import java.util.*;

/**
 * Access control policies of accounts and resource groups.
 *
 * A policy (Ptrx_AccessPolicy: POLICY_NAME, POLICY_DESC, OWNEDBY, APPROVEDBY, POLICY_STATUS 1 when
 * in force) holds conditions (Ptrx_AccessPolicyCondition: the condition model as JSON text, the
 * ACTIONID taken when it is broken, and the user groups it names in
 * Ptrx_AccessPolicyCondUserGroup). A policy changed but not approved yet keeps its new conditions
 * in the Temp tables beside them. Accounts take the policy of Ptrx_AccessPolicyMapping, resource
 * groups that of Ptrx_AccessPolicy_ResourceGroup_Mapping; the policy's approvers are in
 * Ptrx_AccessPolicyApprover.
 */
public class AccessPolicyUtil {

    private static final Logger LOGGER = Logger.getLogger(AccessPolicyUtil.class.getName());

    /**
     * Index 0 is the live table and index 1 the Temp table holding changes that wait for approval;
     * every condition getter picks its table by this index, and USER_GROUP_TABLES below pairs the
     * same way.
     */
    private static final String[] CONDITION_TABLES = {"Ptrx_AccessPolicyCondition", "Ptrx_AccessPolicyConditionTemp"}; //No I18N
    private static final String[] USER_GROUP_TABLES = {"Ptrx_AccessPolicyCondUserGroup", "Ptrx_AccessPolicyCondUserGroupTemp"}; //No I18N

    /**
     * Single-column equality criteria used for every lookup and delete here; isApproverAdmin joins
     * two of them with and().
     */
    private static Criteria eq(String table, String column, Object value) {
        return new Criteria(new Column(table, column), value, QueryConstants.EQUAL);
    }

    /**
     * Returns the column of the first row whose keyColumn equals key. A null key returns null
     * without a query, and no row or a failed read (logged) also gives null, so callers cannot
     * tell a missing row from an error.
     */
    private static Object value(String table, String column, String keyColumn, Object key) {
        if (key == null) {
            return null;
        }
        try {
            DataObject dataObject = PersistenceHandler.getObjects(table, eq(table, keyColumn, key));
            return dataObject.containsTable(table) ? dataObject.getFirstRow(table).get(column) : null;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while reading " + table, e);
            return null;
        }
    }

    private static Long longValue(String table, String column, String keyColumn, Object key) {
        Object value = value(table, column, keyColumn, key);
        // Turns any numeric column type into a Long and maps null or non-numeric values to 0, so a
        // null id, a missing row and a read error all give 0 rather than null.
        return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : 0L;
    }

    /**
     * Collects the column's distinct numeric values in row order, skipping null or non-numeric
     * ones. Example: rows 5, 5, 7 give [5, 7]. A failed read is logged and returns what was
     * gathered so far, possibly nothing.
     */
    private static ArrayList<Long> ids(String table, String column, Criteria criteria) {
        ArrayList<Long> ids = new ArrayList<Long>();
        try {
            DataObject dataObject = PersistenceHandler.getObjects(table, criteria);
            // A result without the table means no row matched; the empty iterator keeps the loop
            // the same for that case.
            Iterator<Row> rows = dataObject.containsTable(table) ? dataObject.getRows(table) : Collections.<Row>emptyIterator();
            while (rows.hasNext()) {
                Object id = rows.next().get(column);
                if (id instanceof Number && !ids.contains(((Number) id).longValue())) {
                    ids.add(((Number) id).longValue());
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while reading " + table, e);
        }
        return ids;
    }

    /** Points the row of table with keyColumn = key at the policy; a policy id of 0 or less removes it. */
    private static void map(String table, String keyColumn, Long key, long policyId) {
        try {
            // The old row is removed first, so the key ends up with at most one row from this
            // method, however often it is called.
            PersistenceHandler.delete(eq(table, keyColumn, key));
            // With a policy id of 0 or less nothing is inserted and the delete alone clears the
            // mapping; any failure is logged and not thrown to the caller.
            if (policyId > 0) {
                DataObject dataObject = PersistenceHandler.getNewDO();
                Row row = new Row(table);
                row.set(keyColumn, key);
                row.set("POLICY_ID", policyId);
                dataObject.addRow(row);
                PersistenceHandler.update(dataObject);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while mapping " + table + " " + key + " to access policy " + policyId, e);
        }
    }

    // ------------------------------------------------------------------ policies of accounts and groups

    /** The policy of the account; 0 when none. */
    public static Long getAccountMappedPolicyId(Long accountId) {
        // Resolves through longValue, so a null id, no mapping row or a read error all give 0.
        return longValue("Ptrx_AccessPolicyMapping", "POLICY_ID", "ACCOUNTID", accountId);
    }

    public static Long getAccountMappedPolicyId(long accountId) {
        return getAccountMappedPolicyId(Long.valueOf(accountId));
    }

    /** The policy of the resource (that of its first account); 0 when none. */
    public static Long getResourceAccessPolicyID(long resourceId) {
        // Only the first account in the order ResourceUtils returns is looked at; a resource with
        // no accounts gives 0, and the other accounts' policies are never compared.
        List<Long> accountIds = ResourceUtils.getAccountIdsBelongingToResource(resourceId);
        return accountIds.isEmpty() ? 0L : getAccountMappedPolicyId(accountIds.get(0));
    }

    /** The policy of the resource group; 0 when none. */
    public static Long getResourceGroupPolicy(Long groupId) {
        // Like the account lookup, a null id, no row or an error give 0.
        return longValue("Ptrx_AccessPolicy_ResourceGroup_Mapping", "POLICY_ID", "GROUPID", groupId);
    }

    /** Gives the resource group the policy (a policy id of 0 or less takes it away) and its resources' accounts with it. */
    public static void addGrpAccesspolicy(Long groupId, Long policyId) {
        // A null policy becomes 0, so passing null removes the group's mapping and, through
        // updateResourceGrpMappingTable, each member account's mapping too.
        long policy = policyId != null ? policyId : 0L;
        map("Ptrx_AccessPolicy_ResourceGroup_Mapping", "GROUPID", groupId, policy);
        // Every account of every member resource is remapped, replacing any policy the account
        // had. Example: group 4 with resources 10 (accounts 100, 101) and 11 (account 110) given
        // policy 7 writes group 4 and accounts 100, 101 and 110 to 7.
        for (Long resourceId : ResourceUtils.getGroupMembers(groupId)) {
            updateResourceGrpMappingTable(resourceId, policy);
        }
    }

    public static void addGrpAccesspolicy(Long groupId, long policyId) {
        addGrpAccesspolicy(groupId, Long.valueOf(policyId));
    }

    /** Gives the accounts of the resource the policy of its group (-1 takes it away). */
    public static void updateResourceGrpMappingTable(Long resourceId, Long policyId) {
        for (Long accountId : ResourceUtils.getAccountIdsBelongingToResource(resourceId)) {
            // Any value of 0 or less removes the mapping: null becomes -1 here, and the 0 that
            // addGrpAccesspolicy passes for a removed policy removes it as well.
            map("Ptrx_AccessPolicyMapping", "ACCOUNTID", accountId, policyId != null ? policyId : -1L);
        }
    }

    public static void updateResourceGrpMappingTable(Long resourceId, long policyId) {
        updateResourceGrpMappingTable(resourceId, Long.valueOf(policyId));
    }

    // ------------------------------------------------------------------ policies

    public static String getAccessPolicyName(Long policyId) {
        // Null for a null id, a missing row or a failed read; deleteAccessPolicy relies on that
        // null to skip unknown ids.
        return (String) value("Ptrx_AccessPolicy", "POLICY_NAME", "POLICY_ID", policyId);
    }

    public static Long getPolicyOwner(Long policyId) {
        return longValue("Ptrx_AccessPolicy", "OWNEDBY", "POLICY_ID", policyId);
    }

    /** The policies in force, by id. */
    public static HashMap<Long, String> getAllActiveAccessPolicy() {
        HashMap<Long, String> policies = new HashMap<Long, String>();
        try {
            // Only POLICY_STATUS 1 counts; rows with any other status are left out.
            DataObject dataObject = PersistenceHandler.getObjects("Ptrx_AccessPolicy", eq("Ptrx_AccessPolicy", "POLICY_STATUS", 1));
            Iterator<Row> rows = dataObject.containsTable("Ptrx_AccessPolicy") ? dataObject.getRows("Ptrx_AccessPolicy") : Collections.<Row>emptyIterator();
            while (rows.hasNext()) {
                Row row = rows.next();
                // A null POLICY_ID would throw here; any exception ends the loop and the entries
                // put so far are returned.
                policies.put(((Number) row.get("POLICY_ID")).longValue(), (String) row.get("POLICY_NAME"));
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in getAllActiveAccessPolicy", e);
        }
        return policies;
    }

    /** Whether the policy waits for approval (created or changed, and not approved since). */
    public static boolean isPendingPolicy(Long policyId) {
        Object approvedBy = value("Ptrx_AccessPolicy", "APPROVEDBY", "POLICY_ID", policyId);
        // A null id is never pending. Otherwise APPROVEDBY 0, null or a missing policy row all
        // count as pending, and only a non-zero approver id, say 12, makes it approved; so an id
        // that names no policy is reported as pending.
        return policyId != null && (!(approvedBy instanceof Number) || ((Number) approvedBy).longValue() == 0);
    }

    /** Whether the user approves the policy's changes. */
    public static boolean isApproverAdmin(Long userId, Long policyId) {
        // True when some approver row matches both policy and user; the id list is used only for
        // its emptiness.
        return !ids("Ptrx_AccessPolicyApprover", "USERID", eq("Ptrx_AccessPolicyApprover", "POLICY_ID", policyId).and(eq("Ptrx_AccessPolicyApprover", "USERID", userId))).isEmpty();
    }

    /** The number of pending policies the user approves (for the bell). */
    public static long getAdminAccessPolicyCount(Long userId) {
        long count = 0;
        // ids returns each policy once, so a policy listed twice for the user counts once; each is
        // then read again to test APPROVEDBY.
        for (Long policyId : ids("Ptrx_AccessPolicyApprover", "POLICY_ID", eq("Ptrx_AccessPolicyApprover", "USERID", userId))) {
            count += isPendingPolicy(policyId) ? 1 : 0;
        }
        return count;
    }

    /**
     * Deletes the policies with their conditions and mappings, and audits each as done by the
     * user from the address. Returns the message to show.
     */
    public static String deleteAccessPolicy(String[] policyIds, String userName, String ipAddress) {
        int deleted = 0;
        for (String id : policyIds) {
            try {
                // A non-numeric id throws NumberFormatException, caught below, and counts as not
                // deleted.
                Long policyId = Long.valueOf(id);
                String name = getAccessPolicyName(policyId);
                // An unknown policy is skipped without counting, which turns the final message
                // into the partial one.
                if (name == null) {
                    continue;
                }
                // Conditions with their user groups and Temp rows go first; then the account,
                // group and approver mappings, and the policy row last of all.
                deleteConditions(getAccessPolicyConditionIds(policyId));
                for (String table : new String[] {"Ptrx_AccessPolicyMapping", "Ptrx_AccessPolicy_ResourceGroup_Mapping", "Ptrx_AccessPolicyApprover", "Ptrx_AccessPolicy"}) { //No I18N
                    PersistenceHandler.delete(eq(table, "POLICY_ID", policyId));
                }
                // The audit names the policy by the name read before deletion and is written only
                // after all of this policy's deletes succeeded.
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessPolicydeleted, name); //No I18N
                deleted++;
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while deleting access policy " + id, e);
            }
        }
        // Success only when every id was deleted. Example: {"3", "x", "9"} with 9 unknown deletes
        // 3 alone, so deleted is 1 against a length of 3 and the partial message is returned; an
        // empty array gives 0 == 0 and the success message.
        return I18NUserUtil.getMsg(deleted == policyIds.length ? "java.AccessPolicyUtil.Access_policies_deleted" : "java.AccessPolicyUtil.Some_access_policies_not_deleted"); //No I18N
    }

    /**
     * Drops the conditions the user added or changed and did not save: of the policy, or with
     * policy id 0 of every policy the user owns and of the new policy being made.
     */
    public static void restoreAccessPolicy(long policyId, Long userId) {
        try {
            // With id 0 the policies the user owns are taken; with any other id only that policy,
            // whoever owns it.
            List<Long> policies = policyId != 0 ? Collections.singletonList(policyId) : ids("Ptrx_AccessPolicy", "POLICY_ID", eq("Ptrx_AccessPolicy", "OWNEDBY", userId));
            // Temp conditions under POLICY_ID 0 belong to a policy not saved yet; they are always
            // dropped, whatever the user or the policy id passed.
            List<Long> drafts = ids("Ptrx_AccessPolicyConditionTemp", "POLICYCONDID", eq("Ptrx_AccessPolicyConditionTemp", "POLICY_ID", 0L));
            for (Long policy : policies) {
                // Pending policies are skipped, so their changes waiting for approval stay in the
                // Temp tables.
                if (!isPendingPolicy(policy)) {
                    drafts.addAll(ids("Ptrx_AccessPolicyConditionTemp", "POLICYCONDID", eq("Ptrx_AccessPolicyConditionTemp", "POLICY_ID", policy)));
                }
            }
            if (!drafts.isEmpty()) {
                // User-group rows are deleted before the conditions they refer to, both with the
                // same IN list of condition ids.
                PersistenceHandler.delete(new Criteria(new Column("Ptrx_AccessPolicyCondUserGroupTemp", "POLICYCONDID"), drafts.toArray(), QueryConstants.IN));
                PersistenceHandler.delete(new Criteria(new Column("Ptrx_AccessPolicyConditionTemp", "POLICYCONDID"), drafts.toArray(), QueryConstants.IN));
            }
        } catch (Exception e) {
            // A failure is logged and the method returns as if done, with rows possibly only
            // partly deleted.
            LOGGER.log(Level.SEVERE, "Exception in restoreAccessPolicy", e);
        }
    }

    // ------------------------------------------------------------------ conditions

    public static ArrayList<Long> getAccessPolicyConditionIds(Long policyId) {
        return ids("Ptrx_AccessPolicyCondition", "POLICYCONDID", eq("Ptrx_AccessPolicyCondition", "POLICY_ID", policyId));
    }

    private static JSONObject model(String table, Long condId) {
        Object model = value(table, "CONDITION_MODEL", "POLICYCONDID", condId);
        // A missing row gives an empty object, but malformed stored text makes the org.json
        // constructor throw JSONException, which is not caught here and reaches the caller.
        return model != null ? new JSONObject(model.toString()) : new JSONObject();
    }

    /** The condition's model (the settings of the condition form); empty when none. */
    public static JSONObject getEditAccessPolicyConditionModelJson(Long condId) {
        return model(CONDITION_TABLES[0], condId);
    }

    /** The model of the condition as changed and waiting for approval; empty when unchanged. */
    public static JSONObject getEditAccessPolicyConditionTempModelJson(Long condId) {
        return model(CONDITION_TABLES[1], condId);
    }

    /** The action taken when the condition is broken (1 audit, 4 deny, 5 deny and mail...). */
    public static Long getAccessPolicyActionId(Long condId) {
        // 0 when the condition or its action is missing, as longValue gives.
        return longValue(CONDITION_TABLES[0], "ACTIONID", "POLICYCONDID", condId);
    }

    public static Long getAccessPolicyTempActionId(Long condId) {
        // Reads the Temp row, so 0 when the condition has no pending change.
        return longValue(CONDITION_TABLES[1], "ACTIONID", "POLICYCONDID", condId);
    }

    /** The user groups the condition names. */
    public static ArrayList<Long> getAccessPolicyConditionUserGrp(Long condId) {
        return ids(USER_GROUP_TABLES[0], "USERGROUPID", eq(USER_GROUP_TABLES[0], "POLICYCONDID", condId));
    }

    public static ArrayList<Long> getAccessPolicyConditionUserGrpTemp(Long condId) {
        return ids(USER_GROUP_TABLES[1], "USERGROUPID", eq(USER_GROUP_TABLES[1], "POLICYCONDID", condId));
    }

    private static void deleteConditions(List<Long> condIds) throws DataAccessException {
        // Returning early avoids building an IN criteria over an empty list.
        if (condIds.isEmpty()) {
            return;
        }
        // Dependent rows first: live and Temp user groups, then the Temp conditions, then the live
        // ones. An exception stops the sequence and is thrown to the caller.
        for (String table : new String[] {USER_GROUP_TABLES[0], USER_GROUP_TABLES[1], CONDITION_TABLES[1], CONDITION_TABLES[0]}) {
            PersistenceHandler.delete(new Criteria(new Column(table, "POLICYCONDID"), condIds.toArray(), QueryConstants.IN));
        }
    }

    /** Deletes the conditions, audits the change of their policies, and returns the message to show. */
    public static String deleteAccessPolicyCondition(String[] condIds, String userName, String ipAddress) {
        try {
            List<Long> ids = new ArrayList<Long>();
            // Names go into a LinkedHashSet so each policy is audited once, in first-seen order.
            // Example: conditions 11 and 12 of policy Servers and 13 of policy DB give two audit
            // entries.
            Set<String> policies = new LinkedHashSet<String>();
            for (String id : condIds) {
                // All ids are parsed before any delete, so one non-numeric id makes the method
                // delete nothing and return the failure message.
                Long condId = Long.valueOf(id);
                ids.add(condId);
                // The policy is read now because the condition row is gone after deleteConditions;
                // a condition without a live row adds no policy.
                Object policyId = value(CONDITION_TABLES[0], "POLICY_ID", "POLICYCONDID", condId);
                if (policyId instanceof Number) {
                    policies.add(getAccessPolicyName(((Number) policyId).longValue()));
                }
            }
            deleteConditions(ids);
            for (String policy : policies) {
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessPolicyModified, policy); //No I18N
            }
            return I18NUserUtil.getMsg("java.AccessPolicyUtil.Access_policy_conditions_deleted"); //No I18N
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in deleteAccessPolicyCondition", e);
            return I18NUserUtil.getMsg("java.AccessPolicyUtil.Access_policy_conditions_not_deleted"); //No I18N
        }
    }
}
