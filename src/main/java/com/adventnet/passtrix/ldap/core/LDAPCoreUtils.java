/*
 * Static helpers for importing and syncing LDAP users. They query the persistence layer for users
 * already imported from an LDAP configuration and look up import-detail rows by domain, filter, DN
 * and type. They also fill LDAPUser objects from directory attributes and from domain connection
 * settings. Group sync compares the directory's user IDs with a group's current members and sends
 * only the differences to LDAPDataController. Two bulk updates rewrite the role ID and language ID
 * of stored import schedules, logging failures rather than throwing them.
 */
package com.adventnet.passtrix.ldap.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ldap.controller.LDAPDataController;
import com.adventnet.passtrix.ldap.util.LDAPDomain;
import com.adventnet.passtrix.ldap.util.LDAPLogger;
import com.adventnet.passtrix.ldap.util.LDAPUser;
import com.adventnet.passtrix.ldap.util.LDAPUtils;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.json.JSONObject;

public class LDAPCoreUtils {

    public static final Logger LOGGER = Logger.getLogger(LDAPCoreUtils.class.getName());
    public static final LDAPLogger LDAP_LOGGER = new LDAPLogger(LDAPCoreUtils.class.getName());

    /**
     * Throwing here stops instances being made even through reflection, so every member is used
     * statically.
     */
    private LDAPCoreUtils() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Collects the USER_ID of each AaaUser linked to this LDAP configuration through
     * Ptrx_LDAPUsers. If the details JSON names a non-zero groupId, only members of that user
     * group are kept.
     */
    public static List<Long> getAvailableUsersInPMP(Long ldapID, Long detailsId) {
        // Zero in either ID means there is no configuration, so the result is empty. A null
        // argument fails on unboxing here, before the try block.
        if (ldapID == 0 || detailsId == 0) {
            return new ArrayList<>();
        }
        try {
            JSONObject ldapDetailsJson = LDAPUtils.getDetailsDataJson(ldapID, detailsId);
            // A groupId of 0 means no group filter; a missing key throws and ends up as the empty
            // list below.
            Long userGroupId = ldapDetailsJson.getLong("groupId");
            SelectQuery query = new SelectQueryImpl(new Table("AaaUser"));
            query.addSelectColumns(Arrays.asList(Column.getColumn("AaaUser", "USER_ID"), Column.getColumn("AaaUser", "FIRST_NAME"),
                    Column.getColumn("Ptrx_LDAPUsers", "USERID"), Column.getColumn("Ptrx_LDAPUsers", "LDAP_ID"), Column.getColumn("Ptrx_LDAPUsers", "DETAILS_ID")));
            Criteria usersCrit = new Criteria(Column.getColumn("Ptrx_LDAPUsers", "LDAP_ID"), ldapID, 0);
            Join userJoin = new Join("AaaUser", "Ptrx_LDAPUsers", new String[]{"USER_ID"}, new String[]{"USERID"}, 2);
            // The group join, its criterion and its columns are added together, so the query never
            // filters on a table it has not joined.
            if (userGroupId != 0) {
                query.addJoin(new Join("AaaUser", "Ptrx_UserGroupMembers", new String[]{"USER_ID"}, new String[]{"USERID"}, 2));
                usersCrit = usersCrit.and(new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), userGroupId, 0));
                query.addSelectColumns(Arrays.asList(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_UserGroupMembers", "USERID")));
            }
            query.addJoin(userJoin);
            query.setCriteria(usersCrit);
            DataObject availableUserListDob = PersistenceHandler.persistence.get(query);
            Iterator<Row> userListItr = availableUserListDob.getRows("AaaUser");
            // The iterator is wrapped as a one-shot Iterable to stream it. For example, rows for
            // users 5 and 9 give [5, 9].
            return StreamSupport.stream(((Iterable<Row>) () -> userListItr).spliterator(), false).map(userRow -> userRow.getLong("USER_ID")).collect(Collectors.toList());
        } catch (Exception ex) {
            // Any failure is logged and turns into an empty list, so callers cannot tell an error
            // from a configuration with no users.
            LDAP_LOGGER.severe("Exception in getting available users from existing LDAP configuration...", ex);
        }
        return new ArrayList<>();
    }

    /**
     * This method is used to populate the LDAPUser POJO
     */
    protected static LDAPUser buildLDAPUser(LDAPUser ldapUser, String processingAttribute, String attributeData) {
        // A processingAttribute key outside these cases leaves the user unchanged, and a null key
        // throws NullPointerException because a String switch needs a non-null value.
        switch (processingAttribute) {
            case "loginAttribute":
                ldapUser.samAccountName = attributeData;
                break;
            case "firstNameAttribute":
                ldapUser.firstName = attributeData;
                break;
            case "lastNameAttribute":
                ldapUser.lastName = attributeData;
                break;
            case "mailAttribute":
                ldapUser.emailAddress = attributeData;
                break;
            case "dnAttribute":
                ldapUser.dnName = attributeData;
                break;
            case "telAttribute":
                ldapUser.landline = attributeData;
                break;
            case "departmentAttribute":
                ldapUser.department = attributeData;
                break;
            case "locationAttribute":
                ldapUser.location = attributeData;
                break;
            case "mobAttribute":
                ldapUser.mobile = attributeData;
                break;
            default:
                // there is no need to do anything here-- it is intentionally left blank
                break;
        }

        // The same instance is returned after being changed in place, so the caller's object and
        // the result are one object.
        return ldapUser;
    }

    /**
     * Verify if user is already in LDAP and domain
     */

    public static Long isLDAPUserExists(String userName, LDAPDomain ldapDomain) throws DataAccessException {
        // Logins store their domain as the LDAP domain name joined to the organization's login
        // URL. For example, domain "corp" with login URL "acme" is matched as "corp@acme".
        String orgLoginUrl = OrganizationUtil.getInstance().getOrgLoginUrl(MSPUtil.getOrgIdFromThreadLocal());
        // The subquery yields the configuration's LDAP_ID, which the last criterion compares
        // against Ptrx_LDAPUsers.LDAP_ID.
        SelectQuery subSubQuery = new SelectQueryImpl(Table.getTable("AaaLDAPAdapter"));
        subSubQuery.addSelectColumn(Column.getColumn("AaaLDAPAdapter", "LDAP_ID"));
        subSubQuery.setCriteria(new Criteria(Column.getColumn("AaaLDAPAdapter", "LDAP_ID"), ldapDomain.ldapId, 0));

        SelectQuery query = new SelectQueryImpl(Table.getTable("AaaLogin"));
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.addJoin(new Join("AaaLogin", "AaaUser", new String[]{"USER_ID"}, new String[]{"USER_ID"}, 2));
        query.addJoin(new Join("AaaUser", "Ptrx_LDAPUsers", new String[]{"USER_ID"}, new String[]{"USERID"}, 2));

        query.setCriteria(new Criteria(Column.getColumn("AaaLogin", "NAME"), userName, 0)
                .and(new Criteria(Column.getColumn("AaaLogin", "DOMAINNAME"), ldapDomain.domainName + "@" + orgLoginUrl, 0))
                .and(new Criteria(Column.getColumn("Ptrx_LDAPUsers", "LDAP_ID"), new DerivedColumn("LDAP_ID", subSubQuery), 8)));

        DataObject dobj = PersistenceHandler.persistence.get(query);
        // With no matching login the table is absent and null is returned; with several matches
        // only the first USER_ID is used.
        if (dobj.containsTable("AaaLogin")) {
            return (Long) dobj.getFirstValue("AaaLogin", "USER_ID");
        }
        return null;
    }

    /**
     * Copies the LDAP domain details to the LDAP user
     */
    protected static void setLdapUserDetails(LDAPUser ldapUserDetails, LDAPDomain ldapDetails) {
        // The default role is read again on every call, so each user gets the role that is current
        // at that moment.
        String defRole = RoleUtil.getDefaultRole();
        ldapUserDetails.serverPort = ldapDetails.serverPort;
        ldapUserDetails.providerUrl = ldapDetails.providerUrl;
        ldapUserDetails.secondaryProviderUrl = ldapDetails.secondaryProviderUrl;
        // The domain's connectionMode is what fills the user's isSSL flag.
        ldapUserDetails.isSSL = ldapDetails.connectionMode;
        ldapUserDetails.ldapUserPrincipal = ldapDetails.userName;
        ldapUserDetails.ldapPassword = ldapDetails.password;
        ldapUserDetails.baseDn = ldapDetails.baseDN;
        ldapUserDetails.prefix = ldapDetails.prefix;
        ldapUserDetails.ldapType = ldapDetails.ldapType;
        ldapUserDetails.ldapId = ldapDetails.ldapId;
        ldapUserDetails.defRole = defRole;
    }

    /**
     * Returns the raw DataObject, which is empty when no import row matches all four values: LDAP
     * ID, search filter, base DN and import type.
     */
    public static DataObject isLDAPSetExists(LDAPDomain ldap, int importType) throws DataAccessException {
        SelectQuery isSetExistsQuery = new SelectQueryImpl(new Table("Ptrx_LdapDomainImportDetails"));
        isSetExistsQuery.addSelectColumn(new Column("Ptrx_LdapDomainImportDetails", "*"));
        isSetExistsQuery.setCriteria(new Criteria(new Column("Ptrx_LdapDomainImportDetails", "LDAP_ID"), ldap.ldapId, 0).and(new Criteria(new Column("Ptrx_LdapDomainImportDetails", "SEARCH_FILTER"), ldap.searchFilter, 0)).and(new Criteria(new Column("Ptrx_LdapDomainImportDetails", "DN"), ldap.baseDN, 0)).and(new Criteria(new Column("Ptrx_LdapDomainImportDetails", "TYPE"), importType, 0)));
        return PersistenceHandler.persistence.get(isSetExistsQuery);
    }

    /**
     * Matches the same four values as isLDAPSetExists, except that the DN comes from the argument
     * and not from ldap.baseDN.
     */
    public static DataObject isLDAPSetExistsForGroups(LDAPDomain ldap, int importType, String baseDN) throws DataAccessException {
        SelectQuery isSetExistsQuery = new SelectQueryImpl(new Table("Ptrx_LdapDomainImportDetails"));
        isSetExistsQuery.addSelectColumn(new Column("Ptrx_LdapDomainImportDetails", "*"));
        isSetExistsQuery.setCriteria(new Criteria(new Column("Ptrx_LdapDomainImportDetails", "LDAP_ID"), ldap.ldapId, 0).and(new Criteria(new Column("Ptrx_LdapDomainImportDetails", "SEARCH_FILTER"), ldap.searchFilter, 0)).and(new Criteria(new Column("Ptrx_LdapDomainImportDetails", "DN"), baseDN, 0)).and(new Criteria(new Column("Ptrx_LdapDomainImportDetails", "TYPE"), importType, 0)));
        return PersistenceHandler.persistence.get(isSetExistsQuery);
    }

    public static String getPMPUserGroupName(Long userGroupId) throws Exception {
        // Stays empty when no Ptrx_UserGroup row has this ID.
        String userGroupName = "";
        DataObject usergrpdata = PersistenceHandler.getObjects("Ptrx_UserGroup", "USERGROUPID", userGroupId);
        if (usergrpdata.containsTable("Ptrx_UserGroup")) {
            Row row = usergrpdata.getFirstRow("Ptrx_UserGroup");
            userGroupName = row.getString("GROUPNAME");
        }
        return userGroupName;
    }

    /**
     * Adds directory users missing from the group and removes group members absent from the
     * directory. For example, directory [1,2,2,3] and group [2,4] add [1,3] and remove [4]. The
     * caller's userListFromPMP is changed in place.
     */
    protected static void syncUserGroup(String groupName, List<Long> currentSyncUserList, List<Long> userListFromPMP, Map requestParams) {
        // Reassigning the parameter with a new distinct list keeps the caller's own list
        // untouched.
        currentSyncUserList = currentSyncUserList.stream().distinct().collect(Collectors.toList());
        // The copy is needed because the next line shrinks currentSyncUserList, while the removal
        // from userListFromPMP must use the full directory list.
        List<Long> currentSyncUserListDeepClone = new ArrayList<>(currentSyncUserList);
        currentSyncUserList.removeAll(userListFromPMP);
        userListFromPMP.removeAll(currentSyncUserListDeepClone);
        try {
            // Additions run before removals. If mapping throws, the removal step is skipped and
            // the exception is only logged.
            if (!currentSyncUserList.isEmpty()) {
                LDAPDataController.mapUsersToUserGroup(currentSyncUserList, groupName, requestParams);
            }
            if (!userListFromPMP.isEmpty()) {
                LDAPDataController.removeUsersFromUserGroup(userListFromPMP, groupName, requestParams);
            }

        } catch (Exception e) {
            LOGGER.log(Level.INFO, e.getMessage(), e);

        }
    }

    public static boolean changeLdapScheduleRoleId( Long fromRoleId, Long toRoleId){

        // The target role ID is passed as a string through the checker from LDAPDataController,
        // and its result is what gets stored.
        long verifiedRoleId = LDAPDataController.ldapRoleIdChecker().apply(String.valueOf(toRoleId));
        UpdateQuery updateQuery = new UpdateQueryImpl("Ptrx_LdapDomainImportDetails");
        updateQuery.setUpdateColumn("ROLE_ID", verifiedRoleId);
        // Every import row that has the old role ID is moved to the new one in a single update.
        updateQuery.setCriteria(new Criteria(new Column("Ptrx_LdapDomainImportDetails", "ROLE_ID"), fromRoleId, 0));

        try {
            PersistenceHandler.persistence.update(updateQuery);
            // True only when the update completes. A DataAccessException gives false, but
            // exceptions from the checker are not caught here.
            return true;
        } catch (DataAccessException dataAccessException) {
            LOGGER.log(Level.INFO, dataAccessException.getMessage(), dataAccessException);
        }

        return false;

    }

    public static void updateAllLDAPScheduleLanguageIdWhenSingleLanguage(String langCode) {
        try {
            // When more than one language is allowed, schedules keep their own language IDs and
            // nothing is changed.
            if ( I18NUtil.isLanguageAllowed) {
                // multiple supported languages available so returning here (multi language)
                return;
            }
            // (single language)
            long languageId = 1L;
            Criteria matchLanguageCode = new Criteria(new Column("Ptrx_SupportedLanguages", "LANGUAGECODE"), langCode, 0);
            DataObject dataObject = PersistenceHandler.getObjects("Ptrx_SupportedLanguages", matchLanguageCode);
            // The language ID stays at 1 unless a Ptrx_SupportedLanguages row is returned for
            // langCode.
            if (dataObject != null) {
                Row row = dataObject.getRow("Ptrx_SupportedLanguages");
                languageId = (Long) row.get("LANGUAGEID");
            }
            // update all the ldap user schedules
            dataObject = PersistenceHandler.getObjects("Ptrx_LdapDomainImportDetails", null);
            if (dataObject.containsTable("Ptrx_LdapDomainImportDetails")) {
                Iterator iterator = dataObject.getRows("Ptrx_LdapDomainImportDetails");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    // Rows are changed in memory one at a time and then written back together with
                    // one persistence update.
                    row.set("LANGUAGE_ID", languageId);
                    dataObject.updateRow(row);
                }
                PersistenceHandler.persistence.update(dataObject);
            }
        } catch (Exception exception) {

            // Any failure, in the lookup or in the update, is logged as a warning and not thrown.
            LOGGER.warning("updating language id of ldap schedules when single language, failed because of following exception: " + exception);
        }
    }

}
