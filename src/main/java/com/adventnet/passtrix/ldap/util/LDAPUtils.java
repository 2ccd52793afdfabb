/*
 * Static helpers for LDAP server configurations. They open a directory connection to list groups
 * or organizational units for import, and they keep the import-detail rows that tie a configured
 * server to a group or unit DN, an import type and a user group. They also answer the checks that
 * decide whether a server or an import entry may be deleted. Most methods build a select or update
 * query over AaaLDAPAdapter, Ptrx_LdapDomainImportDetails, Ptrx_LDAPUsers or the user-group
 * tables, run it through PersistenceHandler, and turn the result into a boolean, a row, an ID or a
 * JSON object. The class keeps no state beyond its logger, so no call order is required; the
 * detail ID returned when an import entry is stored is the key later passed to the update, lookup
 * and DN methods. Many methods log and swallow exceptions and return a default such as 0, false,
 * null or an empty JSON object, while others declare and propagate them.
 */
package com.adventnet.passtrix.ldap.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ldap.core.LDAPCore;
import com.adventnet.passtrix.ldap.core.LDAPDomainCore;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class LDAPUtils {

    /**
     * The constructor throws so the class can only be used through its static methods; even
     * reflective instantiation fails.
     */
    private LDAPUtils() {
        throw new IllegalStateException("Utility class");
    }

    private static final LDAPLogger LOGGER = new LDAPLogger(LDAPUtils.class.getName());

    public static JSONObject fetchOUsFromLdapServer(Map<String, Object> request) throws Exception {
        return connectAndGetContextObject(request, "orgunits");
    }

    public static JSONObject fetchGroupsFromLdapServer(Map<String, Object> request) throws Exception {
        return connectAndGetContextObject(request, "groups");
    }

    /**
     * Shared by the two public fetch methods, which differ only in the import type "orgunits" or
     * "groups". That type selects both the directory search and the JSON key the results are put
     * under.
     */
    private static JSONObject connectAndGetContextObject(Map<String, Object> request, String importType) throws Exception {
        JSONObject resultJson = new JSONObject();
        // ldapId arrives as a string in the request map, so a missing or non-numeric value makes
        // Long.parseLong throw NumberFormatException before any connection is attempted.
        Long ldapID = Long.parseLong((String) request.get("ldapId"));
        LDAPDomain ldapDetails = LDAPDomain.getLdapDomainDetails(
                ldapID,
                (String) request.get("userName")
        );

        LDAPContextObject contextObj = LDAPConnectors.constructLdapContext(ldapDetails);
        JSONArray groupsOrOusArray = new JSONArray();
        // useSearchFilter and searchFilter are optional string entries. When they are absent the
        // flag is false and the plain listing is used, so the filter applies only when the caller
        // sends "true".
        boolean getFromSearchFilter = Boolean.parseBoolean((String) request.getOrDefault("useSearchFilter", "false"));
        String userGivenSearchFilter = (String) request.getOrDefault("searchFilter", "");
        int statusCode = contextObj.getStatus();
        // status 1 means the connection to the LDAP server failed
        if (statusCode == 1) {
            // On a failed connection the array stays empty. It is still attached under groupData
            // or ouData below, so the caller gets the data key together with success false.
            resultJson.put("success", false);
            resultJson.put("loadingImage", false);
            resultJson.put("message", I18NUserUtil.getMsg("java.LDAPImport.LDAP_server_connection_failed"));
        } else {
            if (getFromSearchFilter) {
                groupsOrOusArray = LDAPCore.getLdapGroupsOUs(ldapDetails, contextObj.context, contextObj.env, importType, userGivenSearchFilter);
            } else {
                groupsOrOusArray = LDAPCore.getLdapGroupsOUs(ldapDetails, contextObj.context, contextObj.env, importType);
            }
            resultJson.put("success", true);
            resultJson.put("loadingImage", false);
            resultJson.put("message", I18NUserUtil.getMsg("java.LDAPImport.LDAP_server.Fetch_Groups"));
        }
        // An import type other than the two fixed values would add no data key; only the private
        // callers above supply this type.
        if (importType.equals("groups")) {
            resultJson.put("groupData", groupsOrOusArray);
            resultJson.put("isGroup", true);
        } else if (importType.equals("orgunits")) {
            resultJson.put("ouData", groupsOrOusArray);
            resultJson.put("isOUs", true);
        }
        // The context is closed only after the search has used it, and it can be null when the
        // connection did not open.
        if (contextObj.getContext() != null) {
            contextObj.getContext().close();
        }
        // The parsed ID is echoed so the response can be matched to the server the request named.
        resultJson.put("ldapId", ldapID);
        return resultJson;
    }

    /**
     * Builds the selection list of shared resources of type "LDAP Server" that the user can see.
     * The first entry is a placeholder with resId 0, so the list is never empty on success. On any
     * exception the returned object has no ldapArr key at all.
     */
    public static JSONObject getLdapResourcesInPMP(Long userId, HttpServletRequest request) throws Exception {
        JSONObject ldapResources = new JSONObject();
        try {
            LOGGER.info("Inside get Ldap Resources In PMP");
            Hashtable<Object, Object> sharedResourceName = PMPNotificationUtils.getSharedResourceName(userId, "LDAP Server", request);
            int arraySize = sharedResourceName.size();
            JSONArray ladpArr = new JSONArray();
            JSONObject ldapRes = new JSONObject();
            ldapRes.put("resName", "--- Select Resource ---");
            ldapRes.put("resId", 0);
            ladpArr.put(ldapRes);
            // The hashtable holds four entries per resource keyed by an index suffix, and only
            // resName<j> and resId<j> are read. For example, 12 entries give 3 resources, read
            // with j = 0, 1 and 2. A size not divisible by four loses the remainder to integer
            // division.
            for (int j = 0; j < (arraySize / 4); j++) {
                ldapRes = new JSONObject();
                String key1 = "resName" + j;
                String key4 = "resId" + j;
                String resName = (String) sharedResourceName.get(key1);
                Long resId = (Long) sharedResourceName.get(key4);
                ldapRes.put("resName", resName);
                ldapRes.put("resId", resId);
                ladpArr.put(ldapRes);
            }
            ldapResources.put("ldapArr", ladpArr);
        } catch (Exception e) {
            LOGGER.severe("Error while fetching LDAP resources from PMP", e);
        }
        return ldapResources;
    }

    /**
     * Builds a group DN for a directory type code given as a string. Type "1" with group "Admins"
     * and base "DC=corp,DC=local" gives "CN=Admins,DC=corp,DC=local". For type "2" the group name
     * must already carry its attribute prefix and is only joined to the base DN. Types "3" and "4"
     * return fixed strings whatever the arguments, any other code yields an empty string, and a
     * null code makes the switch throw NullPointerException.
     */
    public static String buildLdapGroupDN(String ldapType, String groupName, String baseDN) {
        switch (ldapType) {
            case "1":
                return "CN=" + groupName + "," + baseDN;
            case "2":
                return groupName + "," + baseDN;
            case "3":
                return "Val";
            case "4":
                return "em";
            default:
                return "";
        }
    }

    /**
     * The filter is chosen by the type code alone; groupName and baseDN never enter the result.
     * The type "1" filter carries a {0} argument placeholder in the style of JNDI filter
     * arguments, which this method leaves unfilled.
     */
    public static String getLdapGroupUserSearchFilter(String ldapType, String groupName, String baseDN) {
        switch (ldapType) {
            case "1":
                return "(&(objectCategory=person)(objectClass=user)(memberOf={0}))";
            case "2":
                return "(objectClass=*)";
            case "3":
                return "Val";
            case "4":
                return "em";
            default:
                return "";
        }
    }

    /**
     * Only types "1" and "2" get a match-all filter; every other code, known or not, returns an
     * empty string.
     */
    public static String getLdapOUUserSearchFilter(String ldapType) {
        switch (ldapType) {
            case "1":
                return "(objectClass=*)";
            case "2":
                return "(objectClass=*)";
            case "3":
                return "";
            case "4":
                return "";
            default:
                return "";
        }
    }

    /**
     * Returns the AaaLDAPAdapter row with this LDAP_ID, or null when there is none; lookup errors
     * propagate.
     */
    public static Row getLDAPRow(long ldapId) throws Exception {
        DataObject dObj = PersistenceHandler.getObjects("AaaLDAPAdapter", "LDAP_ID", ldapId);
        Row ldapRow = null;
        if (dObj.containsTable("AaaLDAPAdapter")) {
            ldapRow = dObj.getRow("AaaLDAPAdapter");
        }
        return ldapRow;
    }

    /**
     * Always inserts a new import-detail row, even when one already exists for the same server, DN
     * and type, which is the case updateLdapGroupDetails handles. Role, language and two-factor
     * values come from the domain object's current request. On any failure the method logs and
     * returns 0, so callers must read 0 as no row.
     */
    public static Long addLdapImportDetails(LDAPDomain ldapDomain, Long pmpUsrGrpId, String groupDN, int type) {
        LOGGER.info("Adding selected group/OU from LDAP into Ptrx_LdapGroupsOUs for sync and further operations");
        Long detailsId = 0L;
        try {
            DataObject ldapGrpObj = PersistenceHandler.getNewDO();

            Row ldapGrpRow = new Row("Ptrx_LdapDomainImportDetails");
            ldapGrpRow.set("LDAP_ID", ldapDomain.ldapId);
            ldapGrpRow.set("PMP_USER_GROUP_ID", pmpUsrGrpId);
            ldapGrpRow.set("DN", groupDN);
            ldapGrpRow.set("TYPE", type);
            ldapGrpRow.set("ADDED_BY", ldapDomain.loginUserId);
            ldapGrpRow.set("SEARCH_FILTER", ldapDomain.searchFilter);
            ldapGrpRow.set("ROLE_ID", ldapDomain.getRoleIdForCurrentRequest());
            ldapGrpRow.set("LANGUAGE_ID", ldapDomain.getLanguageIdForCurrentRequest());
            ldapGrpRow.set("IS_TFA_ENABLED", ldapDomain.getTwoFactorStatusForCurrentRequest());

            ldapGrpObj.addRow(ldapGrpRow);
            // DETAILS_ID is not set on the new row. It is read from the first row of the data
            // object returned by add, which carries the value assigned during insertion.
            detailsId = PersistenceHandler.persistence.add(ldapGrpObj).getFirstRow("Ptrx_LdapDomainImportDetails").getLong("DETAILS_ID");
            LOGGER.info("User Group added int PTRX_LDAPDOMAINIMPORTDETAILS table..");
        } catch (Exception ex) {
            LOGGER.severe("Exception in addLdapGroupDetails", ex);
        }
        return detailsId;
    }

    /**
     * Sets the user group of one existing import-detail row, matched by detail ID, server ID and
     * import type together. It never inserts, and when no row matches or an error occurs nothing
     * changes. The passed detailsId is returned in every case, so the return value does not show
     * whether an update happened.
     */
    public static Long updateUserGroupIdInLdapImportDetails(LDAPDomain ldapDomain, Long detailsId, Long pmpUsrGrpId, int importType) {
        LOGGER.info("Updating PMP_USERGROUP_ID into PTRX_LDAPDOMAINIMPORTDETAILS for sync and further operations");

        SelectQuery updateDetailsDataQuery = new SelectQueryImpl(new Table("Ptrx_LdapDomainImportDetails"));
        updateDetailsDataQuery.addSelectColumn(new Column("Ptrx_LdapDomainImportDetails", "*"));
        updateDetailsDataQuery.setCriteria(
                new Criteria(new Column("Ptrx_LdapDomainImportDetails", "DETAILS_ID"), detailsId, 0)
                        .and(new Criteria(new Column("Ptrx_LdapDomainImportDetails", "LDAP_ID"), ldapDomain.ldapId, 0))
                        .and(new Criteria(new Column("Ptrx_LdapDomainImportDetails", "TYPE"), importType, 0))
        );

        try {
            DataObject ldapDetailsDO = PersistenceHandler.persistence.get(updateDetailsDataQuery);
            if (!ldapDetailsDO.isEmpty() && ldapDetailsDO.containsTable("Ptrx_LdapDomainImportDetails")) {
                // Only the first matching row is changed.
                Row detailsRow = ldapDetailsDO.getFirstRow("Ptrx_LdapDomainImportDetails");
                detailsRow.set("PMP_USER_GROUP_ID", pmpUsrGrpId);
                ldapDetailsDO.updateRow(detailsRow);
                PersistenceHandler.persistence.update(ldapDetailsDO);
            } else {
                LOGGER.info("No such details entry present in PTRX_LDAPDOMAINIMPORTDETAILS table..");
            }
            LOGGER.info("PMP_USERGROUP_ID updated in PTRX_LDAPDOMAINIMPORTDETAILS table..");
        } catch (Exception ex) {
            LOGGER.severe("Exception in updateUserGroupIdInLdapImportDetails", ex);
        }
        return detailsId;
    }

    /**
     * Upsert keyed on server ID, DN and import type: a matching row is updated in place, otherwise
     * a new one is inserted. Unlike addLdapImportDetails it does not write ROLE_ID, LANGUAGE_ID or
     * IS_TFA_ENABLED, so an update keeps their stored values and an insert does not supply them.
     * Returns the existing or generated DETAILS_ID, or 0 after a logged failure.
     */
    public static Long updateLdapGroupDetails(LDAPDomain ldapDomain, Long pmpUsrGrpId, String groupDN, int type) {
        LOGGER.info("Adding selected group/OU from LDAP into Ptrx_LdapGroupsOUs for sync and further operations");
        Long detailsId = 0L;
        try {
            DataObject ldapGrpObj = PersistenceHandler.getNewDO();

            SelectQuery existingQuery = new SelectQueryImpl(new Table("Ptrx_LdapDomainImportDetails"));
            existingQuery.addSelectColumn(new Column("Ptrx_LdapDomainImportDetails", "*"));
            existingQuery.setCriteria(
                    new Criteria(new Column("Ptrx_LdapDomainImportDetails", "LDAP_ID"), ldapDomain.ldapId, 0)
                            .and(new Criteria(new Column("Ptrx_LdapDomainImportDetails", "DN"), groupDN, 0))
                            .and(new Criteria(new Column("Ptrx_LdapDomainImportDetails", "TYPE"), type, 0))
            );
            DataObject existingDO = PersistenceHandler.persistence.get(existingQuery);
            // isEmpty covers a result with no rows, and containsTable guards the getFirstRow below
            // against a data object without this table.
            boolean exists = !existingDO.isEmpty() && existingDO.containsTable("Ptrx_LdapDomainImportDetails");
            if (exists) {
                ldapGrpObj = existingDO;
            }

            // For an existing row, LDAP_ID, DN and TYPE are written back with the values they were
            // matched on. The columns that actually change are the user group, ADDED_BY and
            // SEARCH_FILTER.
            Row ldapGrpRow = exists ? ldapGrpObj.getFirstRow("Ptrx_LdapDomainImportDetails") : new Row("Ptrx_LdapDomainImportDetails");
            ldapGrpRow.set("LDAP_ID", ldapDomain.ldapId);
            ldapGrpRow.set("PMP_USER_GROUP_ID", pmpUsrGrpId);
            ldapGrpRow.set("DN", groupDN);
            ldapGrpRow.set("TYPE", type);
            ldapGrpRow.set("ADDED_BY", ldapDomain.loginUserId);
            ldapGrpRow.set("SEARCH_FILTER", ldapDomain.searchFilter);
            if (exists) {
                ldapGrpObj.updateRow(ldapGrpRow);
                PersistenceHandler.persistence.update(ldapGrpObj);
                // An updated row already holds its DETAILS_ID, so the ID is read from the row
                // itself rather than from the update.
                detailsId = ldapGrpRow.getLong("DETAILS_ID");
            } else {
                ldapGrpObj.addRow(ldapGrpRow);
                detailsId = PersistenceHandler.persistence.add(ldapGrpObj).getFirstRow("Ptrx_LdapDomainImportDetails").getLong("DETAILS_ID");
            }
            LOGGER.info("User Group added int PTRX_LDAPDOMAINIMPORTDETAILS table..");
        } catch (Exception ex) {
            LOGGER.severe("Exception in addLdapGroupDetails", ex);
        }
        return detailsId;
    }

    /**
     * Writes into the caller's menuDetails whether an import entry may be deleted. Deletion is
     * allowed only when joining the detail row with Ptrx_LDAPUsers on DETAILS_ID and LDAP_ID
     * returns nothing, and the message key follows that flag. On a query error the entry is
     * reported as not deletable with success false. An exception thrown inside the catch itself
     * propagates to the caller.
     */
    public static void doesConfigHasUsersImported(Long ldapId, Long detailsId, JSONObject menuDetails) throws Exception {
        try {
            SelectQuery hasUsersImportedQuery = new SelectQueryImpl(new Table("Ptrx_LdapDomainImportDetails"));
            hasUsersImportedQuery.addSelectColumn(new Column("Ptrx_LdapDomainImportDetails", "*"));
            hasUsersImportedQuery.addSelectColumn(new Column("Ptrx_LDAPUsers", "*"));
            hasUsersImportedQuery.addJoin(new Join("Ptrx_LdapDomainImportDetails", "Ptrx_LDAPUsers", new String[]{"DETAILS_ID", "LDAP_ID"}, new String[]{"DETAILS_ID", "LDAP_ID"}, 2));
            hasUsersImportedQuery.setCriteria(
                    new Criteria(new Column("Ptrx_LdapDomainImportDetails", "LDAP_ID"), ldapId, 0)
                            .and(new Criteria(new Column("Ptrx_LdapDomainImportDetails", "DETAILS_ID"), detailsId, 0))
            );
            boolean isDeleteAllowed = PersistenceHandler.persistence.get(hasUsersImportedQuery).isEmpty();
            menuDetails.put("isDeleteAllowed", isDeleteAllowed);
            menuDetails.put("success", true);
            if (isDeleteAllowed) {
                menuDetails.put("message", I18NUserUtil.getMsg("java.LDAP.no.users.imported.so.cannot.delete"));
            } else {
                menuDetails.put("message", I18NUserUtil.getMsg("java.LDAP.has.users.imported.so.cannot.be.delete"));
            }
        } catch (Exception ex) {
            LOGGER.severe(ex.getMessage(), ex);
            menuDetails.put("isDeleteAllowed", false);
            menuDetails.put("success", false);
            menuDetails.put("message", I18NUserUtil.getMsg("java.LDAP.Exception.in.validating.domain.Configuration"));
        }
    }

    /**
     * True when at least one AaaLDAPAdapter row exists, whatever it contains; a lookup error is
     * logged and reported as not configured.
     */
    public static boolean isLdapConfigured() {
        try {
            DataObject obj = PersistenceHandler.getObjects("AaaLDAPAdapter", null);
            if (!obj.containsTable("AaaLDAPAdapter")) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            LOGGER.severe(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Turns a connection error text into a localized message by taking the three characters just
     * before the last comma as a code. For "... code abc, rest", the last comma follows "abc", so
     * the key ends in "_abc". When the lookup returns the key itself, taken here as no
     * translation, the generic unknown-code message is returned with the code appended. Text
     * without a comma comes back unchanged, and a comma fewer than three characters from the start
     * makes substring throw.
     */
    public static String getFailedReason(String exception) {
        LOGGER.finest(exception);

        int lastIndex = exception.lastIndexOf(",");
        if (lastIndex != -1) {
            // The substring ends at the comma, so the code excludes it. Lowercasing lets upper-
            // and lower-case codes share one message key.
            String code = exception.substring(lastIndex - 3, lastIndex).toLowerCase();
            String key = "java.LDAPImport.LDAP_server_connection_failed_code_" + code;
            String message = I18NUtil.getMsg(key.trim());

            if (key.equals(message)) {
                return I18NUtil.getMsg("java.LDAPImport.LDAP_server_connection_failed_code_unknown") + code;
            } else {
                return message;
            }
        }
        return exception;
    }

    /**
     * Returns a JSON object with searchType -1. groupsOus is taken from a list that starts empty,
     * so it stays null, and org.json removes any key put with a null value, leaving only
     * searchType in the result.
     */
    public static JSONObject getGroupsOUsDetailsOfLdapServer() {
        LOGGER.finest("Getting Groups List to Sync");
        JSONObject resultJson = new JSONObject();
        String[] groupsOus = null;
        ArrayList<String> groupsOusList = new ArrayList<>();

        int syncType = -1;
        try {
            if (!groupsOusList.isEmpty()) {
                groupsOus = groupsOusList.stream().toArray(String[]::new);
            }
            LOGGER.finest("Total no of Groups : " + groupsOusList.size());
            resultJson.put("groupsOus", groupsOus);
            resultJson.put("searchType", syncType);
        } catch (Exception ex) {
            resultJson.put("groupsOus", new String[0]);
            resultJson.put("searchType", syncType);
            LOGGER.severe(ex.getMessage(), ex);
        }

        return resultJson;
    }

    /**
     * Reports success true only when the server has no import-detail rows, that is, when joining
     * AaaLDAPAdapter with Ptrx_LdapDomainImportDetails on LDAP_ID yields nothing. Otherwise it
     * reports success false with a different message key. On a query error the object is returned
     * empty, with neither success nor message.
     */
    public static JSONObject doesLdapDomainHasData(Long ldapId) {
        JSONObject resultJson = new JSONObject();
        try {
            SelectQuery getDomainData = new SelectQueryImpl(new Table("AaaLDAPAdapter"));
            getDomainData.addSelectColumn(new Column("AaaLDAPAdapter", "LDAP_ID"));
            getDomainData.addSelectColumn(new Column("Ptrx_LdapDomainImportDetails", "LDAP_ID"));
            getDomainData.setCriteria(new Criteria(new Column("AaaLDAPAdapter", "LDAP_ID"), ldapId, 0));
            getDomainData.addJoin(new Join("AaaLDAPAdapter", "Ptrx_LdapDomainImportDetails", new String[]{"LDAP_ID"}, new String[]{"LDAP_ID"}, 2));
            if (PersistenceHandler.persistence.get(getDomainData).isEmpty()) {
                resultJson.put("message", I18NUserUtil.getMsg("java.LDAP.has.no.data"));
                resultJson.put("success", true);
            } else {
                resultJson.put("message", I18NUserUtil.getMsg("java.LDAP.Data.Configured.delete.details"));
                resultJson.put("success", false);
            }
        } catch (Exception ex) {
            LOGGER.severe(ex.getMessage(), ex);
        }
        return resultJson;
    }


    /**
     * True when at least one Ptrx_LDAPUsers row references the server; lookup errors propagate,
     * including through deleteLDAPDetails.
     */
    public static boolean isUsersImportedFromLDAP(long ldapId) throws Exception {
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_LDAPUsers", "LDAP_ID", ldapId);
        return dObj.containsTable("Ptrx_LDAPUsers");
    }

    /**
     * Finds the type 1 import-detail ID for the domain's group name, which is first resolved to a
     * user-group ID. The lambda cannot assign a local variable, hence the AtomicReference, and
     * when several rows match the last one streamed wins. Returns 0 when nothing matches or after
     * a logged error.
     */
    public static Long getDetailsId(LDAPDomain ldapDomain) {
        AtomicReference<Long> detailsId = new AtomicReference<>(0L);

        try {
            Long groupId = PersistenceHandler.getUserGroupId(ldapDomain.groupName);

            // Look up existing import details of this group in Ptrx_LdapDomainImportDetails.
            SelectQuery detailsQuery = new SelectQueryImpl(new Table("Ptrx_LdapDomainImportDetails"));
            detailsQuery.addSelectColumn(new Column("Ptrx_LdapDomainImportDetails", "*"));

            detailsQuery.setCriteria(
                    new Criteria(new Column("Ptrx_LdapDomainImportDetails", "LDAP_ID"), ldapDomain.ldapId, 0)
                            .and(new Criteria(new Column("Ptrx_LdapDomainImportDetails", "PMP_USER_GROUP_ID"), groupId, 0))
                            .and(new Criteria(new Column("Ptrx_LdapDomainImportDetails", "TYPE"), 1, 0))
            );
            DataObject getDataDo = PersistenceHandler.persistence.get(detailsQuery);

            getDataDo.getRowsAsStream("Ptrx_LdapDomainImportDetails").forEach(detailsRow -> {
                detailsId.set(detailsRow.getLong("DETAILS_ID"));
            });
        } catch (Exception ex) {
            LOGGER.severe(ex.getMessage(), ex);
        }
        return detailsId.get();
    }

    public static boolean isUserPresentInOtherLDAPGroups(Long userId) {
        // Checks whether the user is a member of any LDAP-origin user group
        SelectQuery isUserAvailableQuery = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers"));
        isUserAvailableQuery.addSelectColumn(new Column("Ptrx_UserGroupMembers", "*"));
        isUserAvailableQuery.addSelectColumn(new Column("Ptrx_UserGroup", "*"));

        isUserAvailableQuery.addJoin(new Join("Ptrx_UserGroupMembers", "Ptrx_UserGroup", new String[]{"USERGROUPID"}, new String[]{"USERGROUPID"}, 2));

        Criteria ldapUserGroupUserIdCriteria =
                new Criteria(new Column("Ptrx_UserGroupMembers", "USERID"), userId, 0)
                        .and(new Criteria(new Column("Ptrx_UserGroup", "GROUPORIGINTYPE"), 2, 0));

        isUserAvailableQuery.setCriteria(ldapUserGroupUserIdCriteria);
        try {
            DataObject userCheckDO = PersistenceHandler.persistence.get(isUserAvailableQuery);
            // The null check guards the fetched data object. An empty result, a missing table and
            // a logged query error all end in false.
            if (userCheckDO != null && !userCheckDO.isEmpty() && userCheckDO.containsTable("Ptrx_UserGroup")) {
                return true;
            }
        } catch (Exception ex) {
            LOGGER.severe(ex.getMessage(), ex);
        }
        return false;
    }

    /**
     * Builds a display name. With a non-empty first name, a base language of "ja" puts the last
     * name first: first "A" and last "B" give "B A" under "ja" and "A B" otherwise. A blank or
     * null last name leaves only the first name, which is never trimmed. An empty or null first
     * name falls back to the user name of clusterOwner, and an error is logged with an empty
     * string returned.
     */
    public static String getProperUserFullNameForTable(String fname, String lname, Long clusterOwner) {
        String userFullName = "";
        try {
            if (fname != null && !"".equals(fname)) {
                if ("ja".equals(I18NUtil.getBaseLanguageCode()) && lname != null && !"".equals(lname.trim())) {
                    userFullName = lname.concat(" ").concat(fname);
                } else {
                    if (lname != null && !"".equals(lname.trim())) {
                        userFullName = fname.concat(" ").concat(lname);
                    } else {
                        userFullName = fname;
                    }
                }
            } else {
                userFullName = PMPUtils.getUserName(clusterOwner);
            }
        } catch (Exception ex) {
            LOGGER.severe(ex.getMessage(), ex);
        }
        return userFullName;
    }

    /**
     * True when any configured server has the same domain name or the same base DN, stored as
     * SEARCH_SUB_CONTEXT, so a match on either one alone is enough. Query errors propagate.
     */
    public static boolean isDomainNameOrBaseDnExists(LDAPDomain ldapDomain) throws DataAccessException {
        SelectQuery isDomainOrBaseDnAvailableQuery = new SelectQueryImpl(new Table("AaaLDAPAdapter"));
        isDomainOrBaseDnAvailableQuery.addSelectColumn(new Column("AaaLDAPAdapter", "LDAP_ID"));
        isDomainOrBaseDnAvailableQuery.addSelectColumn(new Column("AaaLDAPAdapter", "DOMAIN_NAME"));
        isDomainOrBaseDnAvailableQuery.addSelectColumn(new Column("AaaLDAPAdapter", "SEARCH_SUB_CONTEXT"));

        isDomainOrBaseDnAvailableQuery.setCriteria(new Criteria(new Column("AaaLDAPAdapter", "DOMAIN_NAME"), ldapDomain.domainName, 0)
                .or(new Criteria(new Column("AaaLDAPAdapter", "SEARCH_SUB_CONTEXT"), ldapDomain.baseDN, 0)));
        DataObject getDataDo = PersistenceHandler.persistence.get(isDomainOrBaseDnAvailableQuery);
        return !getDataDo.isEmpty() && getDataDo.containsTable("AaaLDAPAdapter");
    }

    /**
     * Looks up the user group linked to one import-detail row, matched by server, detail ID and
     * type. groupName is added only for a non-null group ID, and org.json drops groupId when it is
     * null. An unlinked row therefore yields an empty object, as do no match and a logged error.
     */
    public static JSONObject getDetailsGroupName(LDAPDomain ldapDomain, Long detailsId, int importType) {
        JSONObject resultJson = new JSONObject();
        try {
            SelectQuery detailsQuery = new SelectQueryImpl(new Table("Ptrx_LdapDomainImportDetails"));
            detailsQuery.addSelectColumn(new Column("Ptrx_LdapDomainImportDetails", "*"));
            detailsQuery.setCriteria(
                    new Criteria(new Column("Ptrx_LdapDomainImportDetails", "LDAP_ID"), ldapDomain.ldapId, 0)
                            .and(new Criteria(new Column("Ptrx_LdapDomainImportDetails", "DETAILS_ID"), detailsId, 0))
                            .and(new Criteria(new Column("Ptrx_LdapDomainImportDetails", "TYPE"), importType, 0))
            );
            DataObject getDataDo = PersistenceHandler.persistence.get(detailsQuery);
            if (!getDataDo.isEmpty() && getDataDo.containsTable("Ptrx_LdapDomainImportDetails")) {
                Long userGrpId = getDataDo.getFirstRow("Ptrx_LdapDomainImportDetails").getLong("PMP_USER_GROUP_ID");
                resultJson.put("groupId", userGrpId);
                if (userGrpId != null) {
                    resultJson.put("groupName", PersistenceHandler.getUserGroupName(userGrpId.longValue()));
                }
            }
        } catch (Exception ex) {
            LOGGER.severe(ex.getMessage(), ex);
        }
        return resultJson;
    }

    /**
     * Finds a group of origin type 2 by exact name. If several rows match, each overwrites the
     * same two keys and the last one streamed wins. No match gives an empty object, and query
     * errors propagate.
     */
    public static JSONObject ldapUserGroupDetails(String userGroupName) throws DataAccessException {
        JSONObject groupDataJson = new JSONObject();
        SelectQuery detailsQuery = new SelectQueryImpl(new Table("Ptrx_UserGroup"));
        detailsQuery.addSelectColumn(new Column("Ptrx_UserGroup", "*"));
        detailsQuery.setCriteria(
                new Criteria(new Column("Ptrx_UserGroup", "GROUPORIGINTYPE"), 2, 0)
                        .and(new Criteria(new Column("Ptrx_UserGroup", "GROUPNAME"), userGroupName, 0))
        );
        DataObject getDataDo = PersistenceHandler.persistence.get(detailsQuery);
        getDataDo.getRowsAsStream("Ptrx_UserGroup").forEach(row -> {
            groupDataJson.put("groupId", row.getLong("USERGROUPID"));
            groupDataJson.put("groupName", row.getString("GROUPNAME"));
        });
        return groupDataJson;
    }

    /**
     * Copies one import-detail row into JSON, matched by server and detail ID. A null user group
     * becomes 0, so groupId is present whenever a row matched, while string columns read as null,
     * such as SEARCH_FILTER, are dropped by org.json's put. No match returns an empty object.
     */
    public static JSONObject getDetailsDataJson(Long ldapId, Long detailsId) throws DataAccessException {
        JSONObject detailsDataJson = new JSONObject();
        SelectQuery detailsQuery = new SelectQueryImpl(new Table("Ptrx_LdapDomainImportDetails"));
        detailsQuery.addSelectColumn(new Column("Ptrx_LdapDomainImportDetails", "*"));
        detailsQuery.setCriteria(
                new Criteria(new Column("Ptrx_LdapDomainImportDetails", "LDAP_ID"), ldapId, 0)
                        .and(new Criteria(new Column("Ptrx_LdapDomainImportDetails", "DETAILS_ID"), detailsId, 0))
        );
        DataObject getDataDo = PersistenceHandler.persistence.get(detailsQuery);
        getDataDo.getRowsAsStream("Ptrx_LdapDomainImportDetails").forEach(row -> {
            Long groupId = row.getLong("PMP_USER_GROUP_ID");
            detailsDataJson.put("detailsId", row.getLong("DETAILS_ID"));
            detailsDataJson.put("ldapId", row.getLong("LDAP_ID"));
            detailsDataJson.put("groupId", groupId == null ? 0L : groupId);
            detailsDataJson.put("importType", row.getInt("TYPE"));
            detailsDataJson.put("searchFilter", row.getString("SEARCH_FILTER"));
            detailsDataJson.put("groupBaseDn", row.getString("DN"));
            detailsDataJson.put("roleId", row.getLong("ROLE_ID"));
            detailsDataJson.put("languageId", row.getLong("LANGUAGE_ID"));
            detailsDataJson.put("isTfaEnabled", row.getBoolean("IS_TFA_ENABLED"));
        });

        return detailsDataJson;
    }


    /**
     * Collects the domain names of all configured servers into a TreeSet, which removes duplicates
     * and sorts them; for example "b.com", "a.com", "b.com" become ["a.com", "b.com"]. An entry
     * without domainName makes getString throw.
     */
    public static List<String> getLdapLoginDomains() {
        SortedSet<String> ldapDomainList = new TreeSet<>();
        JSONArray ldapDomainArray = LDAPDomainCore.getAllLdapDomainDetails();
        ldapDomainArray.forEach(domainData -> {
            JSONObject details = (JSONObject) domainData;
            ldapDomainList.add(details.getString("domainName"));
        });

        return new ArrayList<>(ldapDomainList);
    }

    /**
     * Fetches the login row, the user's LDAP user row and the server row, joined through USER_ID
     * to USERID and then on LDAP_ID, for one user name and domain. Returns the query result, which
     * may be empty, or null after a logged error.
     */
    public static DataObject getLDAPDO(String username, String domainName) {

        try {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("AaaLogin"));

            Column column = new Column("AaaLogin", "USER_ID");
            queryImpl.addSelectColumn(column);

            column = new Column("AaaLogin", "*");
            queryImpl.addSelectColumn(column);

            column = new Column("AaaLDAPAdapter", "*");
            queryImpl.addSelectColumn(column);

            column = new Column("Ptrx_LDAPUsers", "*");
            queryImpl.addSelectColumn(column);

            Join join = new Join("AaaLogin", "Ptrx_LDAPUsers", new String[]{"USER_ID"}, new String[]{"USERID"}, 2);
            queryImpl.addJoin(join);

            join = new Join("Ptrx_LDAPUsers", "AaaLDAPAdapter", new String[]{"LDAP_ID"}, new String[]{"LDAP_ID"}, 2);
            queryImpl.addJoin(join);

            // The login table is matched on the full domain value, while the server table is
            // matched on the part before "@". For example, "corp@example" is compared as
            // "corp@example" with DOMAINNAME and as "corp" with DOMAIN_NAME. Null or empty values
            // are used as given.
            String fullDomainName = domainName;

            if (domainName != null && !"".equals(domainName)) {
                domainName = domainName.contains("@") ? domainName.split("@")[0] : domainName;
            }

            Criteria criteria = new Criteria(new Column("AaaLogin", "NAME"), username, 0)
                    .and(new Criteria(new Column("AaaLogin", "DOMAINNAME"), fullDomainName, 0))
                    .and(new Criteria(new Column("AaaLDAPAdapter", "DOMAIN_NAME"), domainName, 0));

            queryImpl.setCriteria(criteria);

            return PersistenceHandler.persistence.get(queryImpl);
        } catch (Exception e) {
            LOGGER.severe(e.getMessage(), e);
        }

        return null;
    }

    /**
     * Sets STATUS and USERID on every sync-detail row of the server. No row is inserted when none
     * exists, and errors propagate.
     */
    public static void updateLdapSyncStatus(long ldapId, boolean status, Long userId) throws DataAccessException {
        UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_LDAPSyncDetails");

        Column column = new Column("Ptrx_LDAPSyncDetails", "LDAP_ID");
        Criteria crit = new Criteria(column, ldapId, 0);

        query.setCriteria(crit);
        query.setUpdateColumn("STATUS", status);
        query.setUpdateColumn("USERID", userId);

        PersistenceHandler.persistence.update(query);
    }

    /**
     * Deletes the server configuration through a criteria on AaaLDAPAdapter only when no user has
     * been imported from it. Otherwise it returns false and changes nothing, and errors from
     * either step propagate.
     */
    public static boolean deleteLDAPDetails(long ldapId) throws Exception {
        boolean isDeleteSuccessful = false;
        if (!isUsersImportedFromLDAP(ldapId)) {
            Criteria ldapData = new Criteria(new Column("AaaLDAPAdapter", "LDAP_ID"), ldapId, 0);
            PersistenceHandler.delete(ldapData);
            isDeleteSuccessful = true;
        }
        return isDeleteSuccessful;
    }

    /**
     * The containsTable result is returned directly from inside the try. isLdapGroup stays false
     * and is returned only after a logged error.
     */
    public static boolean isLdapUserGroup(Long userGroupId) {
        boolean isLdapGroup = false;
        try {
            return PersistenceHandler.persistence.get("Ptrx_UserGroup",
                    new Criteria(new Column("Ptrx_UserGroup", "USERGROUPID"), userGroupId, 0)
                            .and(new Criteria(new Column("Ptrx_UserGroup", "GROUPORIGINTYPE"), 2, 0))
            ).containsTable("Ptrx_UserGroup");
        } catch (Exception ex) {
            LOGGER.severe(ex.getMessage());
        }
        return isLdapGroup;
    }

    /**
     * Detaches a user group from every import-detail row pointing to it by setting
     * PMP_USER_GROUP_ID to null. The rows themselves are kept, and a failure is only logged.
     */
    public static void removeLdapUserGroupMapping(Long userGroupId) {
        UpdateQuery update = new UpdateQueryImpl("Ptrx_LdapDomainImportDetails");
        update.setCriteria(
                new Criteria(Column.getColumn("Ptrx_LdapDomainImportDetails", "PMP_USER_GROUP_ID"), userGroupId, 0)
        );
        update.setUpdateColumn("PMP_USER_GROUP_ID", null);
        try {
            PersistenceHandler.persistence.update(update);
        } catch (DataAccessException exp) {
            LOGGER.severe(exp.getMessage());
        }
    }

    /**
     * Returns the DN of the import-detail row with this ID, or null when no row matches or the
     * lookup fails.
     */
    public static String getLdapDetailsDN(Long detailsId) {
        Criteria criteria = new Criteria(Column.getColumn("Ptrx_LdapDomainImportDetails", "DETAILS_ID"), detailsId, 0);
        try {
            DataObject dobj = PersistenceHandler.getObjects("Ptrx_LdapDomainImportDetails", criteria);
            Row domain = dobj.getRow("Ptrx_LdapDomainImportDetails");

            if (domain == null) {
                return null;
            }

            return (String) domain.get("DN");
        } catch (Exception exp) {
            LOGGER.severe(exp.getMessage());
        }
        return null;
    }

    public static void updateLdapDetailsDN(Long detailsId, String tempBaseDN) {
        // A null DN is ignored, so this method never clears the stored value; an ID that matches
        // no row updates nothing.
        if (tempBaseDN == null) {
            return;
        }
        Criteria criteria = new Criteria(Column.getColumn("Ptrx_LdapDomainImportDetails", "DETAILS_ID"), detailsId, 0);
        UpdateQuery update = new UpdateQueryImpl("Ptrx_LdapDomainImportDetails");
        update.setUpdateColumn("DN", tempBaseDN);
        update.setCriteria(criteria);

        try {
            PersistenceHandler.persistence.update(update);
        } catch (DataAccessException exp) {
            LOGGER.severe(exp.getMessage());
        }
    }

}
