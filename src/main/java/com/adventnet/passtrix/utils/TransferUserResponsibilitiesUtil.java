/*
 * Moves one user's ownership and access rows in the database to another user, and decides which
 * users may receive them. generateAllowedTablesListForTransferResponsibilities is the entry point:
 * on first use it builds static table lists (tables found by walking foreign keys that refer to
 * AaaUser.USER_ID and AaaLogin.LOGIN_ID, limited to ptrx, pam, amp and pki name prefixes and minus
 * an exclusion list, plus a fixed list), then runs updateUserResponsibilities over each list to
 * rewrite the old id to the new id table by table. Before each table update, two per-transfer
 * overwrite sets decide whether some of the new user's existing rows are deleted first. The cached
 * sets are shared by every call and filled only while empty, while the two overwrite sets are
 * rebuilt on every transfer. A second group of methods classifies users by web, REST API and SDK
 * access and lists candidate users whose access fits the old user's.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.SortUtil;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.passtrix.organization.OrganizationUserUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.RoleTree;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.sdk.SDKUtil;
import com.adventnet.passtrix.user.util.UserUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static, so the cached table lists below persist across transfers and are shared
 * by every caller in the JVM.
 */
public class TransferUserResponsibilitiesUtil {

    private static final Logger LOGGER = Logger.getLogger(TransferUserResponsibilitiesUtil.class.getName());
    /**
     * Cache of the foreign-key walk from AaaUser.USER_ID: one JSONObject mapping index strings to
     * {table: column} objects, filled on the first transfer and reused unchanged afterwards.
     */
    private static Set<JSONObject> includedTableListContainsUserIdAsFK = new HashSet<>();
    /**
     * Same cache for AaaLogin.LOGIN_ID; the tables listed here are rewritten with login ids rather
     * than user ids.
     */
    private static Set<JSONObject> includedTableListContainsLoginIdAsFK = new HashSet<>();
    /**
     * Upper-cased table names that the foreign-key walk leaves out. Only getFkColumnsForTableName
     * reads it, so it has no effect on the fixed lists from constructIncludedTableList.
     */
    private static Set<String> excludedTableList = new HashSet<>();
    /**
     * Tables where the new user's rows under the transferred column are deleted before the old
     * user's rows are moved across, so the old user's rows take their place. Replaced with a fresh
     * set at the start of every transfer.
     */
    private static Set<String> overWriteOldDeleteNewTableList = new HashSet<>();
    /**
     * Tables where only the new user's rows that share a special column value with an old-user row
     * are deleted before the move. Each table here needs an entry in
     * specialCaseTableHandlationBeforeTransferJSON.
     */
    private static Set<String> overWriteNewDeleteOldTableList = new HashSet<>();
    /**
     * Fixed {table: column} pairs from constructIncludedTableList whose column holds a user id.
     */
    private static Set<JSONObject> includedTableUSERIDList = new HashSet<>();
    /**
     * Fixed pairs whose column holds a login id, so they are updated with the login ids resolved
     * in generateAllowedTablesListForTransferResponsibilities.
     */
    private static Set<JSONObject> includedTableLOGINIDList = new HashSet<>();
    /**
     * Pairs whose column holds a user name rather than an id; specialCaseTableHandlation rewrites
     * them by name after the id updates.
     */
    private static Set<JSONObject> specialCaseTableHandlationList = new HashSet<>();
    /**
     * Localized labels filled by setTransferEntities; public and mutable, so any caller sees the
     * sorted set that method leaves.
     */
    public static Set<String> transferEntities = new HashSet<>();

    /**
     * Name prefixes for isTablePresentInIncludedModule. The patterns are anchored and end in .*,
     * so matches() accepts any table name starting with the prefix, in any case.
     */
    private static String ptrxTable = "^ptrx.*";
    private static String pamTable = "^pam.*";
    private static String ampTable = "^amp.*";
    private static String pkiTable = "^pki.*";

    private static Pattern pmpRegex = Pattern.compile(ptrxTable, Pattern.CASE_INSENSITIVE);
    private static Pattern pamRegex = Pattern.compile(pamTable, Pattern.CASE_INSENSITIVE);
    private static Pattern ampRegex = Pattern.compile(ampTable, Pattern.CASE_INSENSITIVE);
    private static Pattern pkiRegex = Pattern.compile(pkiTable, Pattern.CASE_INSENSITIVE);

    /**
     * Maps each table in overWriteNewDeleteOldTableList to the column whose values are compared
     * between the two users in deleteOldBeforeAddNewEntries; filled together with the excluded
     * list on the first transfer.
     */
    private static JSONObject specialCaseTableHandlationBeforeTransferJSON = new JSONObject();
    
    /**
     * For these tables, the new user's rows under a USERID or USER_ID column are kept rather than
     * deleted; other columns of the same tables still trigger the deletion.
     */
    private static final Set<String> SKIP_REMOVE_ENTRIES_TABLES = new HashSet<>(Arrays.asList(
            "Ptrx_ResGrpUser", "Ptrx_ResourceUser", "Ptrx_AccountUser"
    ));

    /**
     * Combinations of web, REST API and SDK access, ordered from widest to narrowest.
     * userApplicableAccessStatus never returns SSH_CLI_ACCESS; getUserAccessStatus grants nothing
     * when it is the old user's status.
     */
    public enum UserAccessStatus {
        WEB_REST_SDK_ACCESS,
        WEB_REST_ACCESS,
        WEB_SDK_ACCESS,
        REST_SDK_ACCESS,
        ONLY_WEB_ACCESS,
        ONLY_REST_ACCESS, 
        ONLY_SDK_ACCESS,
        SSH_CLI_ACCESS;
    }

    /**
     * Runs a full transfer in four passes: foreign-key tables by user id, foreign-key tables by
     * login id, then the fixed user-id and login-id lists. Each pass also moves the default group
     * and rewrites user names, so those steps run four times; later runs find no rows left under
     * the old group id or old name.
     */
    public static void generateAllowedTablesListForTransferResponsibilities(Long oldUserId, Long newUserId) throws Exception {
        LOGGER.log(Level.SEVERE, "Inside generateAllowedTablesListForTransferResponsibilities Method...");
        // Starts with the user ids as login ids, so when the lookup returns null or an empty map,
        // the login-id passes use the user ids instead.
        Long oldLoginId = oldUserId, newLoginId = newUserId;
        // Both ids are looked up in one call; if the map lacks one of them, get returns null for
        // it and the login-id passes use null as that id.
        HashMap<Long, Long> loginIdMap = PMPUserUtil.getLoginIdforUserId(new ArrayList(Arrays.asList(oldUserId, newUserId)));
        if(loginIdMap != null && !loginIdMap.isEmpty()){ 
            oldLoginId = loginIdMap.get(oldUserId);
            newLoginId = loginIdMap.get(newUserId);
        }
        // Fresh sets on every transfer, because the Ptrx_OrganizationAdmin entry depends on the
        // two users given and must not carry over to the next transfer.
        overWriteOldDeleteNewTableList = new HashSet<>();
        overWriteNewDeleteOldTableList = new HashSet<>();
        // Must come before any update, since specialCaseTableHandlationBeforeTransfer reads these
        // sets while each table is processed.
        constructOverWriteOldDeleteNewTableList(oldUserId, newUserId);
        // Built once: the exclusion list has to exist before the first foreign-key walk, which
        // filters against it, and the special-column map is filled in the same step.
        if(excludedTableList.size() == 0) {
            constructExcludedTableList();
            constructSpecialCaseTableHandlationBeforeTransferJSON();
        }
        // The walk runs only while the cache is empty; afterwards the stored result is reused and
        // both branches make the same update call.
        if (includedTableListContainsUserIdAsFK.size() == 0) {
            JSONObject jObj = new JSONObject();
            // Collects every included table that refers to AaaUser.USER_ID, directly or through a
            // chain of included tables, into one JSONObject.
            getFkColumnsForTableName("AaaUser", "USER_ID", jObj); 
            includedTableListContainsUserIdAsFK.add(jObj); 
            updateUserResponsibilities(includedTableListContainsUserIdAsFK, oldUserId, newUserId, oldUserId, newUserId);
        } else {
            updateUserResponsibilities(includedTableListContainsUserIdAsFK, oldUserId, newUserId, oldUserId, newUserId);
        }
        // Same walk from AaaLogin.LOGIN_ID; these tables are updated with the login ids, while the
        // last two arguments stay the user ids.
        if (includedTableListContainsLoginIdAsFK.size() == 0) {
            JSONObject jObj = new JSONObject();
            getFkColumnsForTableName("AaaLogin", "LOGIN_ID", jObj); 
            includedTableListContainsLoginIdAsFK.add(jObj);
            updateUserResponsibilities(includedTableListContainsLoginIdAsFK, oldLoginId, newLoginId, oldUserId, newUserId);
        }else{
            updateUserResponsibilities(includedTableListContainsLoginIdAsFK, oldLoginId, newLoginId, oldUserId, newUserId);
        }
        // The fixed lists are built only while both sets are empty; constructIncludedTableList
        // also fills specialCaseTableHandlationList, which updateUserResponsibilities reads at its
        // end.
        if (includedTableUSERIDList.size() == 0 && includedTableLOGINIDList.size() == 0) {
            constructIncludedTableList();            
            updateUserResponsibilities(includedTableUSERIDList, oldUserId, newUserId, oldUserId, newUserId);
            updateUserResponsibilities(includedTableLOGINIDList, oldLoginId, newLoginId, oldUserId, newUserId);
        } else {
            updateUserResponsibilities(includedTableUSERIDList, oldUserId, newUserId, oldUserId, newUserId);
            updateUserResponsibilities(includedTableLOGINIDList, oldLoginId, newLoginId, oldUserId, newUserId);
        }
        // Runs after all table updates, so the notification recalculation for both users sees the
        // moved rows.
        PushNotificationUtil.updateAccessibleNotificationsByRole(Arrays.asList(oldUserId, newUserId));
    }

    /**
     * Adds to the two sets that generateAllowedTablesListForTransferResponsibilities has just
     * replaced, so each transfer starts from these entries alone.
     */
    private static void constructOverWriteOldDeleteNewTableList(Long oldUserId, Long newUserId) throws DataAccessException {
        overWriteOldDeleteNewTableList.add("Ptrx_UserGroupMembers");
        overWriteOldDeleteNewTableList.add("Ptrx_ResourceUser");
        overWriteOldDeleteNewTableList.add("Ptrx_ResGrpUser");
        // Ptrx_OrganizationAdmin is cleared for the new user only when both users manage at least
        // one organization; otherwise its rows are simply re-pointed by the update.
        if (OrganizationUtil.User.getManagingOrganizations(oldUserId).length > 0 && OrganizationUtil.User.getManagingOrganizations(newUserId).length > 0) {
            overWriteOldDeleteNewTableList.add("Ptrx_OrganizationAdmin");
        }
        overWriteOldDeleteNewTableList.add("Ptrx_AccountUser");
        // These three tables are the keys of specialCaseTableHandlationBeforeTransferJSON, which
        // supplies the column each one is compared on.
        overWriteNewDeleteOldTableList.add("Ptrx_AccessControlAdmin");
        overWriteNewDeleteOldTableList.add("Ptrx_AccessControlUsers");
        overWriteNewDeleteOldTableList.add("Ptrx_NotifyToUsers");
    }

    /**
     * Walks foreign keys depth-first. For each definition that refers to tableName.columnName, an
     * included referring table is stored as {table: first FK column} under the next index, then
     * the walk repeats from that table and column. Example: a ptrx table referring to USER_ID is
     * added, and any ptrx table referring to it is added on the next level.
     */
    private static void getFkColumnsForTableName(String tableName, String columnName, JSONObject jObj) throws MetaDataException {
        List<ForeignKeyDefinition> foreignTables = MetaDataUtil.getReferringForeignKeyDefinitions(tableName, columnName);
        int count = 0;
        for (ForeignKeyDefinition foreignTable : foreignTables) {
            count++;
            String referenceTable = foreignTable.getSlaveTableName();
            List<String> baseColumns = foreignTable.getFkColumns();
            // Tables outside the four prefixes are neither stored nor walked, so chains through
            // them are cut off.
            boolean status = isTablePresentInIncludedModule(referenceTable);
            if (status) {
                // The exclusion check only skips storing the table; the recursion below still
                // runs, so tables referring to an excluded table can still be stored.
                if (!excludedTableList.contains(referenceTable.toUpperCase())) {
                    JSONObject tempObj = new JSONObject();
                    tempObj.put(referenceTable, baseColumns.get(0));
                    // The key is the number of entries already stored, giving 0, 1, 2 and so on;
                    // the nested object lets the same table appear more than once under different
                    // keys.
                    jObj.put(String.valueOf(jObj.length()), tempObj);
                }
                // Only the first FK column is followed, so for a key with several columns the walk
                // continues from the first one alone.
                getFkColumnsForTableName(referenceTable, baseColumns.get(0), jObj);
            }
        }
    }

    /**
     * Returns true when the name fully matches any of the four prefix patterns; for example
     * "PKIGeneratedCert" and "ptrx_trash" pass, "AaaLogin" does not.
     */
    private static boolean isTablePresentInIncludedModule(String tableName) {
        boolean status = false;
        Matcher pmpMatcher = pmpRegex.matcher(tableName);
		Matcher pamMatcher = pamRegex.matcher(tableName);
		Matcher ampMatcher = ampRegex.matcher(tableName);
        Matcher pkiMatcher = pkiRegex.matcher(tableName);
		if (pmpMatcher.matches() || pamMatcher.matches() || ampMatcher.matches() || pkiMatcher.matches()) { 
			status = true;
		}
        return status;
    }

    /**
     * Each name is upper-cased because getFkColumnsForTableName upper-cases the table name before
     * checking membership, which makes the check case-insensitive. Public, and calling it again
     * only re-adds the same entries.
     */
    public static void constructExcludedTableList() {
        excludedTableList.add("Ptrx_AaaContactInfo".toUpperCase()); 
        excludedTableList.add("Ptrx_AccessedTime".toUpperCase());
        excludedTableList.add("Ptrx_ApiAuthKey".toUpperCase()); 
        excludedTableList.add("Ptrx_AuditScope".toUpperCase()); 
        excludedTableList.add("Ptrx_AzureADUsers".toUpperCase());
        excludedTableList.add("Ptrx_BankCustAtri".toUpperCase());
        excludedTableList.add("Ptrx_Banking".toUpperCase());
        excludedTableList.add("Ptrx_CLIUser".toUpperCase());
        excludedTableList.add("Ptrx_Connection_Tab_Preference".toUpperCase());
        excludedTableList.add("Ptrx_Contacts".toUpperCase());
        excludedTableList.add("Ptrx_ContactsCustAtri".toUpperCase());
        excludedTableList.add("Ptrx_CreditCards".toUpperCase());
        excludedTableList.add("Ptrx_CreditCustAtri".toUpperCase());
        excludedTableList.add("Ptrx_FavouriteOrganizations".toUpperCase());
        excludedTableList.add("Ptrx_FavouritePasswords".toUpperCase());
        excludedTableList.add("Ptrx_FavouriteReports".toUpperCase());
        excludedTableList.add("Ptrx_FirstFactorSecretKey".toUpperCase());
        excludedTableList.add("Ptrx_ForgotPasswordDetails".toUpperCase());
        excludedTableList.add("Ptrx_GoogleAuthDetails".toUpperCase());
        excludedTableList.add("Ptrx_ImportedUsersMapping".toUpperCase());
        excludedTableList.add("Ptrx_LDAPUsers".toUpperCase());
        excludedTableList.add("Ptrx_MailAccCustAtri".toUpperCase());
        excludedTableList.add("Ptrx_MailAccount".toUpperCase());
        excludedTableList.add("Ptrx_MobileAuthKey".toUpperCase());
        excludedTableList.add("Ptrx_MSAuthDetails".toUpperCase());
        excludedTableList.add("Ptrx_OktaVerifyAuthDetails".toUpperCase());
        excludedTableList.add("Ptrx_OneAuthDetails".toUpperCase());
        excludedTableList.add("Ptrx_OracleAuthDetails".toUpperCase());
        excludedTableList.add("Ptrx_PersonalOwnKeyMigrated".toUpperCase());
        excludedTableList.add("Ptrx_PersonalSettings".toUpperCase());
        excludedTableList.add("Ptrx_QRDisabledUsers".toUpperCase());
        excludedTableList.add("Ptrx_RecentPasswords".toUpperCase());
        excludedTableList.add("Ptrx_SuperAdmin".toUpperCase());
        excludedTableList.add("Ptrx_TabPreference".toUpperCase());
        excludedTableList.add("Ptrx_UDFAccCustAtri".toUpperCase());
        excludedTableList.add("Ptrx_UDFAccDetails".toUpperCase());
        excludedTableList.add("Ptrx_UDFAccountIconDetails".toUpperCase());
        excludedTableList.add("Ptrx_UDFAccounts".toUpperCase());
        excludedTableList.add("Ptrx_UDFAccCustAtri".toUpperCase());
        excludedTableList.add("Ptrx_UserAuditScope".toUpperCase());
        excludedTableList.add("Ptrx_UserCert".toUpperCase());
        excludedTableList.add("Ptrx_UserConfiguration".toUpperCase());
        excludedTableList.add("Ptrx_UserDetails".toUpperCase());
        excludedTableList.add("Ptrx_UserFolders".toUpperCase());
        excludedTableList.add("Ptrx_UserOrgnMapping".toUpperCase());
        excludedTableList.add("Ptrx_UsersAddonAccessDetails".toUpperCase());
        excludedTableList.add("Ptrx_UsersMobileAccessDetails".toUpperCase());
        excludedTableList.add("Ptrx_UserStatus".toUpperCase());
        excludedTableList.add("Ptrx_UsersTwoFactorAuth".toUpperCase());
        excludedTableList.add("Ptrx_UserTheme".toUpperCase());
        excludedTableList.add("Ptrx_YubiKeyAuthDetails".toUpperCase());
        excludedTableList.add("Ptrx_DualApproval".toUpperCase());
        excludedTableList.add("Ptrx_NetworkTrustScore".toUpperCase());
        excludedTableList.add("Ptrx_RequestRelease".toUpperCase());
        excludedTableList.add("Ptrx_UserAuthTrustScore".toUpperCase());
        excludedTableList.add("Ptrx_UserTrustScore".toUpperCase());
        excludedTableList.add("PAM_ADMP_DomainDetails".toUpperCase());
        excludedTableList.add("PAM_USERSREMOTECONNECTACCESSDETAILS".toUpperCase());
        excludedTableList.add("Ptrx_PersonalLinks".toUpperCase());
        excludedTableList.add("Ptrx_RemoteSessionOTPDetails".toUpperCase());
        excludedTableList.add("Ptrx_ResourceState".toUpperCase());
        excludedTableList.add("PKIUsersGroup".toUpperCase());
        excludedTableList.add("PKIUserDeviceGroupInfo".toUpperCase());
        excludedTableList.add("PKIUserResourcesInfo".toUpperCase());
        excludedTableList.add("PKIUserUserGroupInfo".toUpperCase());
        excludedTableList.add("PKI_NotifyToUsers".toUpperCase());
        excludedTableList.add("PKI_ADGroupSyncSchedule".toUpperCase());
        excludedTableList.add("PKI_UserAccessControl".toUpperCase());
        excludedTableList.add("PKI_UserGroupMembers".toUpperCase());
        excludedTableList.add("PKIResourceGroup".toUpperCase());
        excludedTableList.add("PKI_GDPRUserConsent".toUpperCase());
        excludedTableList.add("PKI_TableColumnChooser".toUpperCase());
        excludedTableList.add("PKI_UserSpecificSettings".toUpperCase());
        excludedTableList.add("PKIDeploymentInfo".toUpperCase());
        excludedTableList.add("PKIResourceUserMap".toUpperCase());
        excludedTableList.add("Ptrx_SdkClient".toUpperCase());
        excludedTableList.add("Ptrx_SdkPolicies".toUpperCase());
        excludedTableList.add("Ptrx_PushNotification".toUpperCase());
        excludedTableList.add("Ptrx_UserLocalStorageStateInfo".toUpperCase());
    }

    /**
     * Lists table/column pairs that the foreign-key walk does not produce and sorts them into
     * three buckets: user-id columns, login-id columns and user-name columns. One counter is
     * shared by all three, so keys within a bucket are unique but not consecutive, which is all
     * the readers need.
     */
    private static void constructIncludedTableList() {
        int count = 0;
        JSONObject jObjUserId = new JSONObject();
        JSONObject jObjLoginId = new JSONObject();
        JSONObject specialTableObj = new JSONObject();
        // Uses the same {index: {table: column}} shape as the walk, so updateUserResponsibilities
        // can read both kinds of list.
        jsonObjectFormatterForGivenID(count++, "Ptrx_OrganizationDetails", "MANAGERID", jObjUserId);
        jsonObjectFormatterForGivenID(count++, "PKI_SSHPrivPubKeys", "LOGIN_ID", jObjLoginId);
        jsonObjectFormatterForGivenID(count++, "Ptrx_AzureADSyncDetails", "USERID", jObjUserId);
        jsonObjectFormatterForGivenID(count++, "Ptrx_ActiveDirectoryOUSyncDetails", "USERID", jObjUserId);
        jsonObjectFormatterForGivenID(count++, "Ptrx_ActiveDirectoryGroupSyncDetails", "USERID", jObjUserId);
        // A table can appear more than once with different columns, as Ptrx_ResTypeResetImpl does
        // here, because each pair sits under its own index key.
        jsonObjectFormatterForGivenID(count++, "Ptrx_ResTypeResetImpl", "APPROVEDBY", jObjUserId);
        jsonObjectFormatterForGivenID(count++, "Ptrx_ResTypeResetImpl", "OWNER", jObjUserId);
        jsonObjectFormatterForGivenID(count++, "Ptrx_OrganizationAdmin", "APPROVEDBY", jObjUserId);
        jsonObjectFormatterForGivenID(count++, "Ptrx_OrganizationAdmin", "USERID", jObjUserId);
        jsonObjectFormatterForGivenID(count++, "Ptrx_OrgUserGroup", "APPROVEDBY", jObjUserId);
        jsonObjectFormatterForGivenID(count++, "PTRX_AccessPolicy", "POLICY_OWNERID", jObjUserId);
        // Pairs in specialTableObj hold user names, not ids; they are not rewritten by id but by
        // doSpecialCaseTableHandlation, which acts only on the tables named in its switch.
        jsonObjectFormatterForGivenID(count++, "Ptrx_AgentInfo", "USER_NAME", specialTableObj);
        jsonObjectFormatterForGivenID(count++, "PKI_SSHPrivPubKeys", "CREATED_BY", specialTableObj);
        jsonObjectFormatterForGivenID(count++, "PKI_SSLCoreCertData", "LOGIN_ID", jObjLoginId);
        jsonObjectFormatterForGivenID(count++, "PKIGeneratedCert", "LOGIN_ID", jObjLoginId);
        jsonObjectFormatterForGivenID(count++, "Ptrx_Trash", "OWNEDBY", jObjUserId);
        jsonObjectFormatterForGivenID(count++, "Ptrx_Trash", "DELETEDBY", jObjUserId);

        jsonObjectFormatterForGivenID(count++, "Ptrx_UserAgentAuthtokenMapping", "USER_ID", specialTableObj);
        jsonObjectFormatterForGivenID(count++, "Ptrx_AgentOwnerMapping", "USERID", specialTableObj);
        jsonObjectFormatterForGivenID(count++, "Ptrx_UserAgentPort", "USERID", specialTableObj);
        jsonObjectFormatterForGivenID(count++, "PKIKeysGroup", "LAST_MODIFIED_BY", specialTableObj);
        
        includedTableUSERIDList.add(jObjUserId);
        includedTableLOGINIDList.add(jObjLoginId);
        specialCaseTableHandlationList.add(specialTableObj);
    }

    /**
     * Wraps one pair as {table: column} and stores it in the given bucket under the index string;
     * reusing an index would replace the earlier pair.
     */
    private static void jsonObjectFormatterForGivenID(int count, String tableName, String columnName, JSONObject jObjUserId) {
        JSONObject tempObj = new JSONObject();
        tempObj.put(tableName, columnName);
        jObjUserId.put(String.valueOf(count), tempObj); 
    }

    /**
     * For every {table: column} entry, moves rows holding oldId to newId. The same method is used
     * with login ids, so those two id arguments must be of the kind the column holds; oldUserId and
     * newUserId are always the users' ids.
     */
    public static void updateUserResponsibilities(Set includedTableListContainsGivenColAsFK, Long oldId, Long newId, Long oldUserId, Long newUserId) throws Exception {
        LOGGER.log(Level.SEVERE, "Inside updateUserResponsibilities Method...");
        // The new user's name is fetched once per call and passed to doTableSpecificChanges for
        // the tables that also store a creator name.
        String newUserName = PMPUtils.getUserName(newUserId);
        // Set order is not fixed, and a JSONObject does not keep insertion order, so tables are
        // updated in no particular order.
        for (Object tableDetails : includedTableListContainsGivenColAsFK) {
            JSONObject tableObjList = (JSONObject) tableDetails;
            for (Iterator<?> keys = tableObjList.keys(); keys.hasNext();) {
                String key = (String) keys.next();
                // Skips any value that is not a nested {table: column} object.
                if (tableObjList.get(key) instanceof JSONObject) {
                    // Works on a copy parsed from the nested object's text, so iterating its keys
                    // cannot affect the cached set.
                    JSONObject tempJson = new JSONObject(tableObjList.get(key).toString());
                    for (Iterator<?> tableObj = tempJson.keys(); tableObj.hasNext();) {
                        String tableName = (String) tableObj.next();
                        String columnName = tempJson.getString(tableName); 
                        try {
                            // Runs before the update so the new user's clashing rows are gone
                            // first; since it shares the try block, a failure here also skips this
                            // table's update.
                            specialCaseTableHandlationBeforeTransfer(tableName, columnName, oldId, newId);
                            UpdateQueryImpl updateObject = new UpdateQueryImpl(tableName);
                            // The column name is trimmed for the query, but the untrimmed name is
                            // what specialCaseTableHandlationBeforeTransfer compares against
                            // USERID and USER_ID.
                            Criteria updateCriteria = new Criteria(new Column(tableName, columnName.trim()), oldId, 0);
                            updateObject.setCriteria(updateCriteria);
                            // May replace the criteria (Ptrx_ResourceGroup) or add extra update
                            // columns; the id column itself is set afterwards for every table.
                            updateObject = doTableSpecificChanges(updateObject, updateCriteria, tableName, newUserName, newUserId);
                            updateObject.setUpdateColumn(columnName.trim(), newId);
                            // Copied into a final variable because the lambda can capture only
                            // effectively final locals, and updateObject is reassigned above.
                            final UpdateQueryImpl finalUpdateObject = updateObject;
                            OrganizationUtil.doThisWhileSkippingOrganizationFilter((ignored) -> {
                                LOGGER.log(Level.INFO, "[Update Data Object] : {0}", finalUpdateObject);
                                return PersistenceHandler.persistenceLite.update(finalUpdateObject); 
                            });
                        } catch (Exception e) {
                            LOGGER.log(Level.INFO, "Exception while updating the user on tableName: {0}", tableName);
                            LOGGER.log(Level.SEVERE, "Reason for the exception occurred while updating user on tableName : ", e);
                        }
                    }
                }
            }
        }
        // Always uses the user ids, even in the login-id passes, and runs at the end of every
        // call.
        transferDefaultGroupOfOldUserToNewUser(oldUserId, newUserId);
        specialCaseTableHandlation(oldUserId, newUserId);
    }

    /**
     * Picks the pre-update step for one table and column. Example: Ptrx_UserGroupMembers with any
     * column deletes the new user's rows; Ptrx_ResourceUser with USERID deletes nothing;
     * Ptrx_NotifyToUsers takes the special-column path; any other table has no pre-update step.
     */
    private static void specialCaseTableHandlationBeforeTransfer(String tableName, String columnName, Long oldUserId, Long newUserId) throws Exception {
        if (overWriteOldDeleteNewTableList.contains(tableName)) {
            // USERID and USER_ID are compared ignoring case.
            boolean isSkipRemoveForUserIdColumn = SKIP_REMOVE_ENTRIES_TABLES.contains(tableName) && (columnName.equalsIgnoreCase("USERID") || columnName.equalsIgnoreCase("USER_ID"));
            if (!isSkipRemoveForUserIdColumn) {
                removeNewUserEntries(tableName, columnName, newUserId);
            }
        } else if (overWriteNewDeleteOldTableList.contains(tableName)) {
            deleteOldBeforeAddNewEntries(tableName, columnName, oldUserId, newUserId);
        }
    }

    // Deletes the new user's rows whose special column value also exists for the old user
    private static void deleteOldBeforeAddNewEntries(String tableName, String columnName, Long oldUserId, Long newUserId) throws DataAccessException {
        // JSONObject.get throws when the key is absent, so a table without an entry raises an
        // exception that the caller's try block catches.
        String specialColumn = (String) specialCaseTableHandlationBeforeTransferJSON.get(tableName);
        if (specialColumn != null) {
            ArrayList<Long> oldUserSpecialColIdList = new ArrayList<>();
            ArrayList<Long> newUserSpecialColIdList = new ArrayList<>();
            SelectQuery oldUserQuery = new SelectQueryImpl(new Table(tableName));
            oldUserQuery.addSelectColumn(new Column(tableName, "*"));
            oldUserQuery.setCriteria(new Criteria(new Column(tableName, columnName), oldUserId, 0));
            // Reads every row the old user holds in the table and collects its special column
            // value; the new user's values are collected the same way below.
            DataObject oldUserDataObj = PersistenceHandler.persistence.get(oldUserQuery);
            if (oldUserDataObj != null && oldUserDataObj.containsTable(tableName)) {
                Iterator<Row> iterator = oldUserDataObj.getRows(tableName);
                while (iterator.hasNext()) {
                    Row oldRow = iterator.next();
                    Long resourceNotifyId = (Long) oldRow.get(specialColumn);
                    oldUserSpecialColIdList.add(resourceNotifyId);
                }
            }
            SelectQuery newUserQuery = new SelectQueryImpl(new Table(tableName));
            newUserQuery.addSelectColumn(new Column(tableName, "*"));
            newUserQuery.setCriteria(new Criteria(new Column(tableName, columnName), newUserId, 0));
            DataObject newUserDataObj = PersistenceHandler.persistence.get(newUserQuery);
            if (newUserDataObj != null && newUserDataObj.containsTable(tableName)) {
                Iterator<Row> iterator = newUserDataObj.getRows(tableName);
                while (iterator.hasNext()) {
                    Row newRow = iterator.next();
                    Long resourceNotifyId = (Long) newRow.get(specialColumn);
                    newUserSpecialColIdList.add(resourceNotifyId);
                }
            }
            // Leaves only the values both users hold; for example old {10, 20, 30} and new {20,
            // 40} leave {20}, so only the new user's row with 20 is deleted. Once the old rows are
            // moved, the new user holds 10, 20 and 30 once each, plus 40.
            oldUserSpecialColIdList.retainAll(newUserSpecialColIdList);
            // Limits the delete to the new user's rows whose special column value is among the
            // shared values.
            Criteria deleteCriteria = new Criteria(new Column(tableName, columnName), newUserId, 0)
                    .and(new Criteria(new Column(tableName, specialColumn), oldUserSpecialColIdList.toArray(), 8));
            PersistenceHandler.persistence.delete(deleteCriteria);
        }
    }

    /**
     * Looks up both users' default groups inside OrganizationUtil.doThisForAllOrg and, when both
     * exist, re-points every Ptrx_ResourceGroupMembers row from the old user's group to the new
     * user's group.
     */
    private static void transferDefaultGroupOfOldUserToNewUser(Long oldUserId, Long newUserId) throws Exception {
        OrganizationUtil.doThisForAllOrg((ignored) -> {
            try {
                Long oldUserDefGroupId = PersistenceHandler.getDefaultGroupId(oldUserId);
                Long newUserDefGroupId = PersistenceHandler.getDefaultGroupId(newUserId);
                // When either user has no default group, nothing is moved.
                if (oldUserDefGroupId != null && newUserDefGroupId != null) {
                    Criteria updateCrit = new Criteria(new Column("Ptrx_ResourceGroupMembers", "GROUPID"), oldUserDefGroupId, 0);
                    UpdateQueryImpl updateObj = new UpdateQueryImpl("Ptrx_ResourceGroupMembers");
                    updateObj.setCriteria(updateCrit);
                    updateObj.setUpdateColumn("GROUPID", newUserDefGroupId);
                    PersistenceHandler.persistence.update(updateObj);
                }
            } catch (Exception ex) {
                LOGGER.log(Level.INFO, "Exception while updating the users default group");
            }
            return null;
        });
    }

    /**
     * Deletes every row whose column holds the new user's id, inside
     * OrganizationUtil.doThisForAllOrg; any exception propagates to the try block in
     * updateUserResponsibilities, which then skips that table's update.
     */
    private static void removeNewUserEntries(String tableName, String columnName, Long newUserId) throws Exception {
        OrganizationUtil.doThisForAllOrg((ignored) -> {
            DeleteQuery deleteQuery = new DeleteQueryImpl(tableName);
            Criteria deleteCriteria = new Criteria(new Column(tableName, columnName), newUserId, 0);
            deleteQuery.setCriteria(deleteCriteria);
            LOGGER.log(Level.INFO, "[Delete Query Data Object] : {0}", deleteQuery);
            PersistenceHandler.persistence.delete(deleteQuery);
            return null;
        });
    }

    /**
     * Adjusts the update per table. Three tables also get a creator-name column set to the new
     * user's name; for Ptrx_ResourceGroup the user criteria is narrowed per organization. Any
     * other table is returned unchanged.
     */
    private static UpdateQueryImpl doTableSpecificChanges(UpdateQueryImpl updateObject, Criteria updateCriteria, String tableName,
            String newUserName, Long newUserId) throws Exception {
        switch (tableName) {
            case "Ptrx_ScheduleUserMapping":
                updateObject.setUpdateColumn("CREATEDUSERFULLNAME", newUserName);
                break;
            case "PKIGeneratedCert":
                updateObject.setUpdateColumn("CREATED_BY", newUserName);
                break;
            // For each organization, builds criteria on GROUPNAME against "Default Group" and on
            // GROUPID against that organization's id range, ORs them across organizations, and
            // ANDs the result onto the user criteria, so only the matching groups of the old user
            // are moved.
            case "Ptrx_ResourceGroup":
                ArrayList orgIdList = OrganizationUtil.getOrganizationIdList();
                Criteria eachOrgCrit = null;
                for (int i = 0; i < orgIdList.size(); i++) {
                    Long orgId = (Long) orgIdList.get(i);
                    Long[] idRange = MSPUtil.getIdRangeForOrg(orgId);
                    // This part, which selects the old user's "Default Group" in the range, is
                    // added only in the case chosen below.
                    Criteria defaultGroupClientOrgCrit = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group", 0)
                            .and(new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), idRange, 14));
                    Criteria notDefaultGroupMSPOrgCrit = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group", 1)
                            .and(new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), idRange, 14));
                    Criteria notDefaultGroupClientOrgCrit = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group", 1)
                            .and(new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), idRange, 14));
                    notDefaultGroupMSPOrgCrit = notDefaultGroupMSPOrgCrit.or(notDefaultGroupClientOrgCrit);
                    // Organization 1 never takes the default-group part. For any other
                    // organization it is added only when the new user has no "Default Group" in
                    // that range. Example: orgs 1 and 5 where the new user lacks one in org 5: the
                    // old user's default group in org 5 moves.
                    if (orgId != null && orgId != 1L) {
                        boolean hasDefaultGrp = userHasDefaultGrpInClientOrg(newUserId, idRange);
                        if (hasDefaultGrp == false) {
                            notDefaultGroupMSPOrgCrit = notDefaultGroupMSPOrgCrit.or(defaultGroupClientOrgCrit);
                        }
                    }
                    if (eachOrgCrit == null) {
                        eachOrgCrit = notDefaultGroupMSPOrgCrit;
                    } else {
                        eachOrgCrit = eachOrgCrit.or(notDefaultGroupMSPOrgCrit);
                    }
                }
                // With an empty organization list, eachOrgCrit stays null and only the plain user
                // criteria is set.
                if (eachOrgCrit != null) {
                    updateCriteria = updateCriteria.and(eachOrgCrit);
                }
                updateObject.setCriteria(updateCriteria);
                break;
            case "PKI_SSLCoreCertData":
                updateObject.setUpdateColumn("CREATED_BY", newUserName);
                break;
        }
        return updateObject;
    }

    /**
     * Queries Ptrx_ResourceGroup for a group named "Default Group" owned by the user, with GROUPID
     * tested against the given range, skipping the MSP criteria so that client-organization ranges
     * are visible, and returns whether any row came back.
     */
    private static boolean userHasDefaultGrpInClientOrg(Long newUserId, Long[] idRange) throws Exception {
        boolean userHasDefaultGrp = false;
        Criteria criteria = new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), newUserId, 0).
                and(new Column("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group", 0).
                and(new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), idRange, 14));
        DataObject dataObj = PersistenceHandler.getObjectsSkipMSPCriteria("Ptrx_ResourceGroup", criteria);
        if (dataObj.size("Ptrx_ResourceGroup") > 0) {
            userHasDefaultGrp = true;
        }
        return userHasDefaultGrp;
    }

    /**
     * Adds the localized label of each transferable item, then replaces the set with SortUtil's
     * sorted copy. Calling it again adds the same labels, which the set ignores, and sorts again.
     */
    public static void setTransferEntities() {
        transferEntities.add(I18NUtil.getMsg("java.ReportUtil.Resource_Group_Access_Details_for"));
        transferEntities.add(I18NUtil.getMsg("java.schedule.tasks.owner")); 
        transferEntities.add(I18NUtil.getMsg("java.user.group.membership"));
        transferEntities.add(I18NUtil.getMsg("java.access.policy.zerotrust"));
        transferEntities.add(I18NUtil.getMsg("java.access.control.authorization"));
        transferEntities.add(I18NUtil.getMsg("java.manage.client.org"));
        transferEntities.add(I18NUtil.getMsg("java.me.integrations"));
        transferEntities.add(I18NUtil.getMsg("java.msp.org.permission"));
        transferEntities.add(I18NUtil.getMsg("jsp.admin.GeneralSetting.Notification_Management"));
        transferEntities.add(I18NUtil.getMsg("jsp.admin.admin.Password_Reset_Listener"));
        transferEntities.add(I18NUtil.getMsg("java.private.keys"));
        transferEntities.add(I18NUtil.getMsg(".index.Resources"));
        transferEntities.add(I18NUtil.getMsg("java.private.key.groups"));
        transferEntities.add(I18NUtil.getMsg("java.pta.priv.process.column.name"));
        transferEntities = SortUtil.sortSetByOrder(transferEntities, false);
    }
    
    /**
     * Returns true when the new user's access covers the kind the old user has. Example: old
     * ONLY_REST_ACCESS, new WEB_REST_ACCESS: restrictForRestAccess is false, so true. Old
     * ONLY_WEB_ACCESS, new ONLY_REST_ACCESS: restrictForWebAccess is true, so false.
     */
    public static boolean getUserAccessStatus(UserAccessStatus oldUserAccessStatus, long newUserId) throws Exception {
        boolean accessStatus = false;
        // A null old status or a new user id of 0 returns false without any lookup.
        if (oldUserAccessStatus != null && newUserId != 0L) {
            UserAccessStatus newUserAccessStatus = userApplicableAccessStatus(newUserId);
            // Each flag marks new-user statuses that lack the access named; for example,
            // restrictForWebAccess covers the three statuses without web.
            boolean restrictForWebAccess = newUserAccessStatus.equals(UserAccessStatus.ONLY_REST_ACCESS)
                || newUserAccessStatus.equals(UserAccessStatus.ONLY_SDK_ACCESS)
                || newUserAccessStatus.equals(UserAccessStatus.REST_SDK_ACCESS);
            boolean restrictForRestSDKAccess = newUserAccessStatus.equals(UserAccessStatus.ONLY_REST_ACCESS)
                || newUserAccessStatus.equals(UserAccessStatus.ONLY_SDK_ACCESS)
                || newUserAccessStatus.equals(UserAccessStatus.ONLY_WEB_ACCESS)
                || newUserAccessStatus.equals(UserAccessStatus.WEB_SDK_ACCESS)
                || newUserAccessStatus.equals(UserAccessStatus.WEB_REST_ACCESS);
            boolean restrictForRestAccess = newUserAccessStatus.equals(UserAccessStatus.ONLY_WEB_ACCESS)
                || newUserAccessStatus.equals(UserAccessStatus.ONLY_SDK_ACCESS)
                || newUserAccessStatus.equals(UserAccessStatus.WEB_SDK_ACCESS);
            boolean restrictForSDKAccess = newUserAccessStatus.equals(UserAccessStatus.ONLY_REST_ACCESS)
                || newUserAccessStatus.equals(UserAccessStatus.ONLY_WEB_ACCESS)
                || newUserAccessStatus.equals(UserAccessStatus.WEB_REST_ACCESS);
            boolean restrictForSshOrCliAccess = newUserAccessStatus.equals(UserAccessStatus.SSH_CLI_ACCESS);
            // Every status that includes web is checked against web access alone, so an old
            // WEB_REST_SDK_ACCESS user matches a new ONLY_WEB_ACCESS user. SSH_CLI_ACCESS matches
            // no branch and gives false.
            if (oldUserAccessStatus.equals(UserAccessStatus.WEB_REST_SDK_ACCESS) && !restrictForWebAccess) {
                accessStatus = true;
            } 
            else if (oldUserAccessStatus.equals(UserAccessStatus.WEB_REST_ACCESS) && !restrictForWebAccess) {
                accessStatus = true;
            } 
            else if (oldUserAccessStatus.equals(UserAccessStatus.WEB_SDK_ACCESS) && !restrictForWebAccess) {
                accessStatus = true;
            } 
            else if (oldUserAccessStatus.equals(UserAccessStatus.ONLY_WEB_ACCESS) && !restrictForWebAccess) {
                accessStatus = true;
            } 
            else if (oldUserAccessStatus.equals(UserAccessStatus.ONLY_REST_ACCESS) && !restrictForRestAccess) {
                accessStatus = true;
            } 
            else if (oldUserAccessStatus.equals(UserAccessStatus.ONLY_SDK_ACCESS) && !restrictForSDKAccess) {
                accessStatus = true;
            } 
            else if (oldUserAccessStatus.equals(UserAccessStatus.REST_SDK_ACCESS) && !restrictForRestSDKAccess) {
                accessStatus = true;
            }
        } 
        return accessStatus;   
    }

    /**
     * Combines three independent checks into one status, testing the widest combination first.
     * Example: web and SDK allowed, no REST key: the first two branches fail and WEB_SDK_ACCESS is
     * returned.
     */
    public static UserAccessStatus userApplicableAccessStatus(long userId) throws Exception {
        UserAccessStatus accessStatus = null;
        boolean isWebAccessAllowed = UserUtil.isWebAccessAllowed(userId);
        boolean isRestApiUser = isRestAPIUser(userId);
        boolean isSDKAccessEnabled = SDKUtil.isSDKAccessEnabledByAdmin(userId);
        if (isWebAccessAllowed && isRestApiUser && isSDKAccessEnabled) {
            accessStatus = UserAccessStatus.WEB_REST_SDK_ACCESS;
        } 
        else if (isWebAccessAllowed && isRestApiUser) {
            accessStatus = UserAccessStatus.WEB_REST_ACCESS;
        } 
        else if (isWebAccessAllowed && isSDKAccessEnabled) {
            accessStatus = UserAccessStatus.WEB_SDK_ACCESS;
        } 
        else if (isRestApiUser && isSDKAccessEnabled) {
            accessStatus = UserAccessStatus.REST_SDK_ACCESS;
        } 
        else if (isWebAccessAllowed && !isRestApiUser && !isSDKAccessEnabled) {
            accessStatus = UserAccessStatus.ONLY_WEB_ACCESS;
        } 
        else if (!isWebAccessAllowed && isRestApiUser && !isSDKAccessEnabled) {
            accessStatus = UserAccessStatus.ONLY_REST_ACCESS;
        } 
        else if (!isWebAccessAllowed && !isRestApiUser && isSDKAccessEnabled) {
            accessStatus = UserAccessStatus.ONLY_SDK_ACCESS;
        } 
        // Null when none of the three accesses is allowed; callers that compare the result with
        // equals must expect this.
        return accessStatus;
    }

    /**
     * True only when the user has a Ptrx_ApiAuthKey row whose ADMINRESTAPISTATUS is 1; with no
     * row, or any other value, it is false.
     */
    public static boolean isRestAPIUser(long userId) throws Exception {
        DataObject obj = PersistenceHandler.getObjects("Ptrx_ApiAuthKey", "USERID", Long.valueOf(userId));
        boolean isStrictlyRestAPIUser = false;
        if (obj.containsTable("Ptrx_ApiAuthKey")) {
            // getRow returns one row, so if the user has several key rows only that one is
            // checked.
            Row row = obj.getRow("Ptrx_ApiAuthKey");
            Long restAccessStatus = row.getLong("ADMINRESTAPISTATUS");
            if (restAccessStatus.equals(1L)) {
                isStrictlyRestAPIUser = true;
            } 
        }
        return isStrictlyRestAPIUser;
    }
    
    /**
     * Lists the localized labels of the access combinations a replacement user may have: each one
     * that includes the old user's access. The argument must not be null, since equals is called
     * on it; SSH_CLI_ACCESS yields an empty set.
     */
    public static Set<String> allowableUserAccessStatus(UserAccessStatus oldUserAccessStatus) {
        Set<String> userAccessStatusList = new HashSet<>();
        // Every status containing web is treated as web-only here, so all four web combinations
        // are offered for any of them.
        if (oldUserAccessStatus.equals(UserAccessStatus.ONLY_WEB_ACCESS) 
                || oldUserAccessStatus.equals(UserAccessStatus.WEB_REST_ACCESS)
                || oldUserAccessStatus.equals(UserAccessStatus.WEB_SDK_ACCESS)
                || oldUserAccessStatus.equals(UserAccessStatus.WEB_REST_SDK_ACCESS)) {
            userAccessStatusList.add(I18NUtil.getMsg("java.User.Mail.WebAccess"));
            userAccessStatusList.add(I18NUtil.getMsg("java.web.and.rest.access"));
            userAccessStatusList.add(I18NUtil.getMsg("java.web.and.sdk.access"));
            userAccessStatusList.add(I18NUtil.getMsg("java.web.rest.and.sdk.access"));
        } else if (oldUserAccessStatus.equals(UserAccessStatus.ONLY_REST_ACCESS)) {
            userAccessStatusList.add(I18NUtil.getMsg("java.User.Mail.RestApiAccess"));
            userAccessStatusList.add(I18NUtil.getMsg("java.web.and.rest.access"));
            userAccessStatusList.add(I18NUtil.getMsg("java.rest.and.sdk.access"));
            userAccessStatusList.add(I18NUtil.getMsg("java.web.rest.and.sdk.access"));
        } else if (oldUserAccessStatus.equals(UserAccessStatus.ONLY_SDK_ACCESS)) {
            userAccessStatusList.add(I18NUtil.getMsg("java.User.Mail.SdkAccess"));
            userAccessStatusList.add(I18NUtil.getMsg("java.web.and.sdk.access"));
            userAccessStatusList.add(I18NUtil.getMsg("java.rest.and.sdk.access"));
            userAccessStatusList.add(I18NUtil.getMsg("java.web.rest.and.sdk.access"));
        } else if (oldUserAccessStatus.equals(UserAccessStatus.REST_SDK_ACCESS)) {
            userAccessStatusList.add(I18NUtil.getMsg("java.rest.and.sdk.access"));
            userAccessStatusList.add(I18NUtil.getMsg("java.web.rest.and.sdk.access"));
        }
        // Sorted with SortUtil before returning so the labels come out in a fixed order.
        userAccessStatusList = SortUtil.sortSetByOrder(userAccessStatusList, false);
        return userAccessStatusList;
    }
    
    /**
     * Returns the localized message for the old user's access; SSH_CLI_ACCESS falls through and
     * returns null. A null argument throws, since equals is called on it.
     */
    public static String getAccessRestrictedMessage(UserAccessStatus oldUserAccessStatus) {
        String message = null;
        if (oldUserAccessStatus.equals(UserAccessStatus.ONLY_WEB_ACCESS)) {
            message = I18NUtil.getMsg("java.user.access.status.web");
        } else if (oldUserAccessStatus.equals(UserAccessStatus.ONLY_REST_ACCESS)) {
            message = I18NUtil.getMsg("java.user.access.status.rest");
        } else if (oldUserAccessStatus.equals(UserAccessStatus.ONLY_SDK_ACCESS)) {
            message = I18NUtil.getMsg("java.user.access.status.sdk");
        } else if (oldUserAccessStatus.equals(UserAccessStatus.REST_SDK_ACCESS)) {
            message = I18NUtil.getMsg("java.user.access.status.restandsdk");
        } else if (oldUserAccessStatus.equals(UserAccessStatus.WEB_REST_ACCESS)) {
            message = I18NUtil.getMsg("java.user.access.status.webandrest");
        } else if (oldUserAccessStatus.equals(UserAccessStatus.WEB_SDK_ACCESS)) {
            message = I18NUtil.getMsg("java.user.access.status.webandsdk");
        } else if (oldUserAccessStatus.equals(UserAccessStatus.WEB_REST_SDK_ACCESS)) {
            message = I18NUtil.getMsg("java.user.access.status.webrestandsdk");
        }
        return message;
    }
    
    /**
     * Finds users with one of the given role names, in the current user's language, who pass the
     * status and CLI key filters, then keeps those whose access fits the old user's and who are
     * neither the logged-in user nor the old user.
     */
    public static JSONArray getEquivalentUsers(Set equivalentRoleNames, UserAccessStatus oldUserAccessStatus, Long oldUserId) throws Exception {
        JSONArray equivalentUsers = new JSONArray();
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("AaaLogin"));
        // Ptrx_UserStatus and Ptrx_CLIUser are joined with type 1 and the role tables with type 2;
        // the criteria below tests their columns against null.
        queryImpl.addJoin(new Join("AaaLogin", "Ptrx_UserStatus", new String[]{"USER_ID"}, new String[]{"USERID"}, 1));
        queryImpl.addJoin(new Join("AaaLogin", "Ptrx_CLIUser", new String[]{"USER_ID"}, new String[]{"USER_ID"}, 1));
        queryImpl.addJoin(new Join("AaaLogin", "AaaAccount", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, 2));
        queryImpl.addJoin(new Join("AaaAccount", "AaaAuthorizedRole", new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, 2));
        queryImpl.addJoin(new Join("AaaAuthorizedRole", "AaaRole", new String[]{"ROLE_ID"}, new String[]{"ROLE_ID"}, 2));
        queryImpl.addJoin(new Join("AaaRole", "Ptrx_LanguageMapping", new String[]{"NAME"}, new String[]{"BASELANGUAGE"}, 2));
        Criteria statusCriteria = new Criteria(new Column("Ptrx_UserStatus", "STATUS"), null, 0);
        statusCriteria = statusCriteria.or(new Criteria(new Column("Ptrx_UserStatus", "STATUS"), "DISABLED", 1));
        Criteria cliuserCriteria = new Criteria(new Column("Ptrx_CLIUser", "PUBLICKEY"), null, 0);
        cliuserCriteria = cliuserCriteria.and(new Column("Ptrx_CLIUser", "CERTIFICATE"), null, 0);
        // Role names are matched through Ptrx_LanguageMapping for the current user's language, so
        // equivalentRoleNames holds translated names.
        Criteria baseLanguageCriteria = new Criteria(new Column("Ptrx_LanguageMapping", "LANGUAGEID"), RoleTree.getCurrentUserLanguageId(), 0); 
        baseLanguageCriteria = baseLanguageCriteria.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), equivalentRoleNames.toArray(), 8));
        Criteria criteria = statusCriteria.and(cliuserCriteria).and(baseLanguageCriteria);
        queryImpl.setCriteria(criteria);
        queryImpl.addSelectColumn(Column.getColumn("AaaLogin", "*"));
        addEquivalentUsers(equivalentUsers, queryImpl, oldUserAccessStatus, oldUserId);
        // With MSP enabled and the thread not in the MSP organization, a second query runs with
        // the organization filter skipped, adding MSP users that the subquery links to this
        // organization; its results are appended to the same array.
        if(MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread()){
            final String skipOrgFilter = PMPThreadLocal.getSkipOrganizationFilter();
            final Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
            // The previous filter value is saved above and restored after the second query, so the
            // thread-local flag covers only that query.
            PMPThreadLocal.setSkipOrganizationFilter("true");
            Criteria clientAccessMspUserCriteria = OrganizationUserUtil.getManagedMSPUsersSubQueryCriteria(orgId);
            criteria = criteria.and(clientAccessMspUserCriteria);
            queryImpl.setCriteria(criteria);
            addEquivalentUsers(equivalentUsers, queryImpl, oldUserAccessStatus, oldUserId);
            PMPThreadLocal.setSkipOrganizationFilter(skipOrgFilter);
        }
        return equivalentUsers; 
    }
    
    /**
     * Runs the query and appends {userId, userName} for each accepted AaaLogin row to the shared
     * array.
     */
    private static void addEquivalentUsers(JSONArray equivalentUsers, SelectQueryImpl queryImpl, 
            UserAccessStatus oldUserAccessStatus, Long oldUserId) throws DataAccessException {
        DataObject retrievedUsersDo = PersistenceHandler.persistence.get(queryImpl);
        // The logged-in user is excluded so nobody is offered themselves as a recipient.
        Long loggedInUserId = AuthUtil.getUserCredential().getUserId();
        if (!retrievedUsersDo.isEmpty()) {
            Iterator itr = retrievedUsersDo.getRows("AaaLogin");
            Row row = null;
            while(itr.hasNext()){
                row = (Row)itr.next();
                try {
                    JSONObject objJson = new JSONObject();
                    Long userId = (Long) row.get("USER_ID");
                    String userName = (String) row.get("NAME");
                    boolean isAccessAllowed = getUserAccessStatus(oldUserAccessStatus, userId);
                    if (isAccessAllowed && !userId.equals(loggedInUserId) && !userId.equals(oldUserId)) {
                        objJson.put("userId", userId);
                        objJson.put("userName", userName);
                        equivalentUsers.put(objJson);
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.INFO, e.getMessage());
                }
            }
        }
    }

    /**
     * Rewrites the user-name columns of the stored special pairs from the old user's name to the
     * new one. The set stays empty until constructIncludedTableList has run, so on the very first
     * transfer the first two update passes find nothing to rewrite here.
     */
    private static void specialCaseTableHandlation(Long oldUserId, Long newUserId) {
        LOGGER.log(Level.SEVERE, "Inside specialCaseTableHandlation Method...");
        for (Object tableDetails : specialCaseTableHandlationList) {
            JSONObject tableObjList = (JSONObject) tableDetails;
            for (Iterator<?> keys = tableObjList.keys(); keys.hasNext();) {
                String key = (String) keys.next();
                if (tableObjList.get(key) instanceof JSONObject) {
                    JSONObject tempJson = new JSONObject(tableObjList.get(key).toString());
                    for (Iterator<?> tableObj = tempJson.keys(); tableObj.hasNext();) {
                        String tableName = (String) tableObj.next();
                        String columnName = tempJson.getString(tableName);
                        doSpecialCaseTableHandlation(tableName, columnName, oldUserId, newUserId);
                    }
                }
            }
        }
    }

    /**
     * Both names are fetched for every pair. Only the four tables in the switch are updated; other
     * special pairs pass through, and any failure is logged without stopping the remaining pairs.
     */
    private static void doSpecialCaseTableHandlation(String tableName, String columnName, Long oldUserId, Long newUserId) {
        try {
            String oldUserName = PMPUtils.getUserName(oldUserId);
            String newUserName = PMPUtils.getUserName(newUserId);
            switch (tableName) {
                case "Ptrx_AgentInfo":
                case "PKI_SSHKeyBackup":
                case "PKI_SSHPrivPubKeys":
                case "PKIKeysGroup":
                    updatingUserName(tableName, columnName, oldUserName, newUserName);
                    break;
            }
        } catch (Exception exp) {
            LOGGER.log(Level.SEVERE, "Exception occurred while handling the table : {0}", tableName);
        }
    }

    /**
     * Sets the column to the new name on every row holding the old name exactly, skipping the
     * organization filter so rows of every organization are covered.
     */
    private static void updatingUserName(String tableName, String columnName, String oldUserName, String newUserName) throws Exception {
        UpdateQueryImpl updateObject = new UpdateQueryImpl(tableName); 
        Criteria updateCriteria = new Criteria(new Column(tableName, columnName.trim()), oldUserName, 0);
        updateObject.setCriteria(updateCriteria);
        updateObject.setUpdateColumn(columnName.trim(), newUserName);
        final UpdateQueryImpl finalUpdateObject = updateObject;
        OrganizationUtil.doThisWhileSkippingOrganizationFilter((ignored) -> {
            LOGGER.log(Level.INFO, "[Update Data Object] : {0}", finalUpdateObject);
            return PersistenceHandler.persistence.update(finalUpdateObject); 
        });
    }
    
    /**
     * Linear scan for an entry whose userId equals newUserId; newUserId is unboxed for the
     * comparison, so it must not be null. Entries without a userId key are skipped.
     */
    public static boolean isUserAllowedForMSPClientTransfer(JSONArray equivalentUserArray, Long newUserId) {
        for(int i=0; i< equivalentUserArray.length(); i++){
            JSONObject obj = equivalentUserArray.getJSONObject(i);
            if (obj.has("userId") && obj.getLong("userId") == newUserId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Table names here must match the entries of overWriteNewDeleteOldTableList exactly, since
     * deleteOldBeforeAddNewEntries looks them up by that name.
     */
    public static void constructSpecialCaseTableHandlationBeforeTransferJSON() {
        specialCaseTableHandlationBeforeTransferJSON.put("Ptrx_NotifyToUsers", "RESOURCENOTIFYTYPE_ID");
        specialCaseTableHandlationBeforeTransferJSON.put("Ptrx_AccessControlUsers", "ACCESSCONTROL_ID");
        specialCaseTableHandlationBeforeTransferJSON.put("Ptrx_AccessControlAdmin", "ACCESSCONTROL_ID");
    }
}
