/*
 * Imports directory users from an LDAP server into PMP user accounts, links them to PMP user
 * groups, and lists a server's groups or organizational units for selection. importUsers drives an
 * import. importUsersFromLdapDomain opens one directory context and, for each of the domain's
 * group, OU or filter names in turn, runs a paged search through getUsersFromSearchControl, which
 * creates or updates PMP users and collects the matching user ids. importUsers then passes each
 * non-failed result's ids to deleted-user handling, to group work in
 * updateUserGroupRelatedOperations, and to last-sync bookkeeping. Server-specific search setup
 * comes from a LDAPTypeInterface implementation chosen by the ldapType code. Several methods read
 * and overwrite fields of the shared LDAPDomain (groupName, baseDN, tempBaseDn), so later steps
 * see what earlier ones left there.
 */
package com.adventnet.passtrix.ldap.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.SmartCardUtils;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.ldap.LDAPTypeInterface;
import com.adventnet.passtrix.ldap.controller.LDAPDataController;
import com.adventnet.passtrix.ldap.util.LDAPConnectors;
import com.adventnet.passtrix.ldap.util.LDAPContextObject;
import com.adventnet.passtrix.ldap.util.LDAPDomain;
import com.adventnet.passtrix.ldap.util.LDAPLogger;
import com.adventnet.passtrix.ldap.util.LDAPScheduleUtils;
import com.adventnet.passtrix.ldap.util.LDAPUser;
import com.adventnet.passtrix.ldap.util.LDAPUserImportResult;
import com.adventnet.passtrix.ldap.util.LDAPUtils;
import com.adventnet.passtrix.ldap.util.SearchControlAnswers;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.passtrix.role.util.PMPRoleUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.passtrix.utils.ActiveDirectoryUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.UserUtils;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;

import org.json.JSONArray;
import org.json.JSONObject;

public class LDAPCore {
    /**
     * Maps the stored ldapType codes to LDAPTypeInterface implementation class names, which
     * getClassInstance and getLdapGroupsOUs instantiate by reflection. Codes other than 1 to 4
     * have no entry, and the map cannot be modified after class initialization.
     */
    private static final Map<String, String> LDAP_INTERFACE_MAPPING = Collections.unmodifiableMap(new HashMap<String, String>() {
        {
            this.put("1", MicrosoftLdapImpl.class.getName());
            this.put("2", OpenLdapImpl.class.getName());
            this.put("3", NovellEDirectoryImpl.class.getName());
            this.put("4", OtherLdapImpl.class.getName());
        }
    });

    private static final LDAPLogger LOGGER = new LDAPLogger(LDAPCore.class.getName());

    /**
     * Locale for each supported language id, read once at class load;
     * createMapAndUpdateUserDetails takes a new user's language code from it.
     */
    private static HashMap<Long, Locale> supportedLanguageMap = null;

    static {
        // If the locales cannot be loaded, an empty map is used instead of failing class
        // initialization.
        try {
            supportedLanguageMap = I18NUtil.getSupportedLocaleMap();
        } catch (Exception exception) {
            supportedLanguageMap = new HashMap<Long, Locale>();
        }
    }

    /**
     * Throwing here blocks even reflective instantiation, since every method of the class is
     * static.
     */
    private LDAPCore() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Runs a full user import or sync for one LDAP domain and records its progress. Manual imports
     * set the global import status to RUNNING, and it is put back to NOTSTARTED at the end; sync
     * runs write start and completion audits. Results are handled per group, OU or filter in the
     * order importUsersFromLdapDomain returns them. A failure in any step ends the run, leaves
     * later results unprocessed, and is only logged.
     */
    public static void importUsers(LDAPDomain ldapDetails, String searchType, JSONObject groupsOusDataJson, Long detailsId, Long taskAuditId, Map<String, Boolean> paramMap, Map requestParams) {

        // The four flags are unboxed before the try block, so paramMap must hold isSync, isEdit,
        // isInsideObj and isSchedule. A missing key throws NullPointerException straight to the
        // caller instead of being logged below.
        final boolean isSync = paramMap.get("isSync");
        final boolean isEdit = paramMap.get("isEdit");
        boolean isImportUsersInsideGroupOuObject = paramMap.get("isInsideObj");
        final boolean isSchedule = paramMap.get("isSchedule");

        List<LDAPUserImportResult> resultArray = null;
        try {
            String auditDisplayName = "";

            if (isSync) {
                auditDisplayName = LDAPScheduleUtils.getLdapSyncDisplayName(ldapDetails.ldapId, detailsId, ldapDetails.domainName);
                PersistenceHandler.userAudit(auditDisplayName, (String) requestParams.get("userName"), (String) requestParams.get("ipAddress"), AuditConstants.ldapUserSync, I18NUtil.getMsg("java.LDAPImport.LDAP_Server.Import.Started"));
            }

            // Only manual imports track the global import status; a sync run leaves it alone until
            // the reset after the loop.
            if (!isSync) {
                PersistenceHandler.resetImportUserStatus("RUNNING");
            }

            // Import type codes used in this class and by validateAndAddImportDetails: 1 for group
            // import, 2 for OU import, 3 for any other searchType such as a filter search.
            // getUsersFromSearchControl derives the same code again from searchType.
            int importType = 3;
            if ("groups".equals(searchType)) {
                importType = 1;
            } else if ("orgunits".equals(searchType)) {
                importType = 2;
            }

            // Getting PMP users that are in the current LDAP domain along with the mapping
            List<Long> userListFromPMP = LDAPCoreUtils.getAvailableUsersInPMP(ldapDetails.ldapId, detailsId);

            // userListFromPMP was read before this call creates any user, so it holds the domain's
            // PMP users as they were before this run.
            resultArray = importUsersFromLdapDomain(ldapDetails, searchType, groupsOusDataJson, isEdit, isSync, detailsId, isImportUsersInsideGroupOuObject);

            Long endTime = System.currentTimeMillis();

            // isUsersFound becomes true when any non-failed result has an empty current sync list,
            // that is, when some group, OU or filter matched no PMP user. For filter imports it
            // then selects the "no users added" completion audit below.
            boolean isUsersFound = false;
            for (LDAPUserImportResult result : resultArray) {
                LOGGER.info("[DEBUG] : LDAPCore.importUsers -> LDAPUserImportResult result = {0}", result);
                // A failed search (statusCode 1) has no details id or users of its own, so its
                // group is left as it is.
                if (result.getResponseJson().optInt("statusCode") == 1) {
                    continue;
                }

                List<Long> currentSyncUserList = result.getCurrentSyncUserList();
                if (currentSyncUserList.size() == 0) {
                    isUsersFound = true;
                }

                // Each result carries the details id and base DN of its own group or OU, so these
                // overwrite detailsId and ldapDetails for the per-group steps below. After the
                // loop they hold the last processed result's values, which the completion audit's
                // display name uses.
                detailsId = result.getDetailsId();
                ldapDetails.baseDN = result.getBaseDN();

                // currentSyncUserList holds the PMP ids matched in the directory for this result,
                // and userListFromPMP holds the ids known before the run. Both go to the
                // controller together with the acting user and IP address.
                LDAPDataController.getDeletedUserInLDAP(currentSyncUserList, userListFromPMP, ldapDetails.ldapId, ldapDetails.loginUser, ldapDetails.ipAddress);

                ldapDetails.groupName = result.getGroupOrOuName();

                LOGGER.severe("[DEBUG] : LDAPCore.importUsers -> ldapDetails = {0}", ldapDetails);

                // The groupName set just above decides the group work. A blank name skips group
                // creation and linking, but the member sync at the end of that method still runs.
                updateUserGroupRelatedOperations(ldapDetails, detailsId, importType, currentSyncUserList, userListFromPMP, isEdit, isSync, requestParams);

                endTime = System.currentTimeMillis();
                // The last-sync time is stored per details row. endTime keeps the latest value for
                // the scheduled task's end time; if no result is processed, it stays at the time
                // taken right after the directory import.
                LDAPDataController.updateLastSyncTime(detailsId, endTime);
            }

            // taskAuditId is unboxed for this comparison, so a scheduled run needs a non-null id;
            // 0 means there is no task audit row to close.
            if (isSchedule && taskAuditId != 0) {
                PMPNotificationUtils.updateTaskEndTime(taskAuditId, AuditConstants.ldapUserSyncSchedule, new Timestamp(endTime));
            }

            // Reached only when nothing above has thrown; otherwise the catch block resets the
            // RUNNING status set earlier.
            PersistenceHandler.resetImportUserStatus("NOTSTARTED");

            // The display name is rebuilt because detailsId may now be the last processed result's
            // id. Sync runs write a completion entry in both branches, adding the no-users message
            // for filter imports that matched nobody; manual runs audit completion only in that
            // no-users case.
            auditDisplayName = LDAPScheduleUtils.getLdapSyncDisplayName(ldapDetails.ldapId, detailsId, ldapDetails.domainName);
            if (isSync) {
                if (isUsersFound && importType == 3) {
                    PersistenceHandler.userAudit(auditDisplayName, (String) requestParams.get("userName"), (String) requestParams.get("ipAddress"), AuditConstants.ldapUserSync, I18NUtil.getMsg("java.LDAPImport.LDAP_Server.Import.Completed") + ", " + I18NUserUtil.getI18NMsg("java.LDAPImport.No_users_added_Check_your"));
                } else {
                    PersistenceHandler.userAudit(auditDisplayName, (String) requestParams.get("userName"), (String) requestParams.get("ipAddress"), AuditConstants.ldapUserSync, I18NUtil.getMsg("java.LDAPImport.LDAP_Server.Import.Completed"));
                }
            } else {
                if (isUsersFound && importType == 3) {
                    PersistenceHandler.userAudit(auditDisplayName, (String) requestParams.get("userName"), (String) requestParams.get("ipAddress"), AuditConstants.ldapUserSync, I18NUtil.getMsg("java.LDAPImport.LDAP_Server.Import.Completed") + ", " + I18NUserUtil.getI18NMsg("java.LDAPImport.No_users_added_Check_your"));
                }
            }

        } catch (Exception ex) {
            // Any failure ends the run. A manual import then has its RUNNING status reset to
            // NOTSTARTED, while a sync run never set RUNNING. A failure of that reset is only
            // logged.
            LOGGER.severe("LDAPCore.importUsers -> ex = {0}", ex);
            if (!isSync) {
                try {
                    PersistenceHandler.resetImportUserStatus("NOTSTARTED");
                } catch (Exception resetEx) {
                    LOGGER.severe("LDAPCore.importUsers -> resetEx = {0}", resetEx);
                }
            }
        }
    }

    /**
     * Looks up the ldapType code in LDAP_INTERFACE_MAPPING and instantiates that class through its
     * no-argument constructor. An unmapped code gives a null class name, which Class.forName
     * rejects with an exception. That case, like any load or constructor failure, is logged and
     * returns null, so callers must check for null.
     */
    public static LDAPTypeInterface getClassInstance(String ldapType) {

        try {
            return (LDAPTypeInterface) Class.forName(LDAP_INTERFACE_MAPPING.get(ldapType)).newInstance();
        } catch (Exception ex) {
            LOGGER.severe("Exception in creating new instance for the custom implemented LDAP class using LDAPTypeInterface", ex);
        }
        return null;
    }

    /**
     * Connects once and imports users for each name in ldapDetails.groupNames, returning one
     * LDAPUserImportResult per name in that order. It mutates ldapDetails: groupName becomes the
     * current name, baseDN the search base for it, and tempBaseDn the base for scoped searches. If
     * the server type cannot be created, an empty list is returned. If any step throws, the
     * results gathered so far are returned and the failure is only logged, so callers can get
     * fewer results than names instead of an exception.
     */
    public static List<LDAPUserImportResult> importUsersFromLdapDomain(LDAPDomain ldapDetails, String searchType, JSONObject groupsOusDataJson, boolean isEdit, boolean isSync, Long detailsId, boolean isImportUsersInsideGroupOuObject) {
        LOGGER.finest("Into LDAPCore --> saveAndImportUsers");

        JSONObject responseJson = new JSONObject();
        List<LDAPUserImportResult> groupResponseList = new ArrayList<LDAPUserImportResult>();

        boolean isSuccess = false;
        try {

            // The context and its environment are handed to the server-type implementation for
            // every name, so the searches in this call share one connection, which is closed after
            // the loop.
            LDAPContextObject contextObj = LDAPConnectors.constructLdapContext(ldapDetails);

            // A configured smart-card mapping attribute links PMP users to directory entries; when
            // it is null, getUsersFromSearchControl falls back to a default that depends on the
            // server type.
            String ldapMappingAttribute = SmartCardUtils.getLDAPMappingAttribute();
            LDAPTypeInterface ldapServerType = getClassInstance(ldapDetails.ldapType);
            if (ldapServerType == null) {
                LOGGER.severe("Unable to new instance for the custom implemented LDAP class using LDAPTypeInterface");
                responseJson.put("success", isSuccess);
                responseJson.put("message", I18NUserUtil.getMsg("java.LDAP.initialize.failed.contact.support"));
                return groupResponseList;
            }

            // For a filter import that is not yet scoped, the stored DN of detailsId decides the
            // scope. A DN starting with OU in any case, such as "ou=Sales,dc=corp,dc=local",
            // becomes the temporary base and the search runs inside that OU. A DN starting with CN
            // or DC leaves the search on the domain base.
            if (!isImportUsersInsideGroupOuObject) {
                if ("search".equals(searchType)) {
                    String tempDN = LDAPUtils.getLdapDetailsDN(detailsId);
                    if (tempDN != null) {
                        tempDN = tempDN.trim();
                        if (tempDN.toUpperCase().startsWith("OU")) {
                            ldapDetails.tempBaseDn = tempDN;
                            isImportUsersInsideGroupOuObject = true;
                        }
                    }
                }
            }

            String[] groupOrOuNames = ldapDetails.groupNames;
            String oldBaseDN = ldapDetails.baseDN;

            // baseDN and tempBaseDn are aligned here. Unscoped imports keep the domain base in
            // tempBaseDn, while scoped ones search from tempBaseDn; addUsersAssociatedToGroup's
            // scoped call relies on the value the enclosing import left there.
            if (!isImportUsersInsideGroupOuObject) {
                ldapDetails.tempBaseDn = oldBaseDN;
            } else {
                ldapDetails.baseDN = ldapDetails.tempBaseDn;
            }

            for (String groupOrOuName : groupOrOuNames) {
                ldapDetails.groupName = groupOrOuName;

                if (!"search".equals(searchType)) {
                    if (!isImportUsersInsideGroupOuObject) {
                        // For group and OU imports, groupsOusDataJson maps each selected name to
                        // its DN, which becomes that name's search base. getString throws for a
                        // missing name, which abandons the remaining names through the catch
                        // below. Filter imports and scoped imports keep the base chosen above.
                        ldapDetails.baseDN = groupsOusDataJson.getString(groupOrOuName);
                    }
                }
                // The implementation builds the search controls and may already run the first
                // search, reporting this through hasAnswer so the paging loop reuses that answer
                // instead of searching again.
                SearchControlAnswers searchControlAnswers = ldapServerType.getUserImportSearchControlWithAnswers(ldapDetails, contextObj.context, contextObj.env, searchType, isImportUsersInsideGroupOuObject);

                LDAPUserImportResult resObj = getUsersFromSearchControl(searchControlAnswers, ldapDetails, ldapMappingAttribute, searchType, isEdit, isSync, detailsId);
                JSONObject importGroupResponse = resObj.getResponseJson();
                // statusCode comes from getUsersFromSearchControl: 0 for success, 2 as a warning
                // when nothing was counted as imported, and 1 on error. Only 0 is reported as
                // success.
                int errorCode = (Integer) importGroupResponse.get("statusCode");
                resObj.getResponseJson().put("success", (errorCode == 0));

                groupResponseList.add(resObj);
            }
            if (contextObj.getContext() != null) {
                contextObj.getContext().close();
            }
        } catch (Exception ex) {
            // The exception itself is not logged here, and the results already gathered are still
            // returned.
            LOGGER.severe("Exception in importGroupsFromLdapDomain");
        }
        return groupResponseList;
    }

    //searchType = groups | orgunits | search

    private static LDAPUserImportResult getUsersFromSearchControl(SearchControlAnswers searchControlAnswers, LDAPDomain ldap, String ldapMappingAttribute, String searchType, boolean isEdit, boolean isSync, Long detailsId) {
        // Runs the paged directory search for one group, OU or filter, and creates or updates PMP
        // users for the entries that pass its checks. It first makes sure a details row exists,
        // creating one when detailsId is 0. The result holds that id, the base DN, the group name,
        // the ids of PMP users matched in this search, and a statusCode of 0, 2 or 1. An entry is
        // skipped when it is white or black listed, when it fails the Active Directory person
        // checks, or when it is an OpenLDAP group whose members are imported instead.
        LOGGER.finest("LDAPCore.getUsersFromSearchControl -> isSync = {0}", isSync);

        JSONObject responseJson = new JSONObject();
        LDAPUserImportResult resultObj = new LDAPUserImportResult();

        try {
            int errorCode = 0;

            int importType = 3;
            if ("groups".equals(searchType)) {
                importType = 1;
            } else if ("orgunits".equals(searchType)) {
                importType = 2;
            }

            // Code "1" is the Microsoft implementation in LDAP_INTERFACE_MAPPING. Only for it are
            // object category and object class checked, and userPrincipalName used as the default
            // mapping attribute.
            boolean isMSActiveDirectoryLDAPType = "1".equals(ldap.ldapType);

            // for updating the search filter and import properties of an edited search filter import
            if (detailsId != 0 && importType == 3 && !isSync && isEdit) {
                // Only a manual edit of an existing filter import reaches this. The role, language
                // and two-factor choice of the current request are written to that one details row
                // before the search runs.
                LDAPDataController.checkAndUpdateSearchFilter(ldap.searchFilter, ldap.ldapId, detailsId);
                JSONObject updateRequest = new JSONObject();
                updateRequest.put("roleId", ldap.getRoleIdForCurrentRequest());
                updateRequest.put("languageId", ldap.getLanguageIdForCurrentRequest());
                updateRequest.put("isTfaEnabled", ldap.getTwoFactorStatusForCurrentRequest());
                LDAPDataController.updateLDAPDomainImportProperties(new long[]{ldap.ldapId}, new long[]{detailsId}, updateRequest);
            }

            // A detailsId of 0 means no details row is known yet. validateAndAddImportDetails
            // finds a matching row or adds one, and returns 0 itself when it cannot.
            if (detailsId == 0) {
                detailsId = validateAndAddImportDetails(ldap, importType, searchType);
            }

            // Without a details row the search is not run. The result carries success false, an
            // empty sync list, and a message that differs for sync runs (insufficient data) and
            // manual runs (entry could not be created).
            if (detailsId == 0) {
                if (isSync) {
                    responseJson.put("statusCode", errorCode);
                    responseJson.put("success", false);
                    responseJson.put("message", I18NUserUtil.getMsg("java.LDAP.insufficient.data.to.sync"));
                } else {
                    responseJson.put("statusCode", errorCode);
                    responseJson.put("success", false);
                    responseJson.put("message", I18NUserUtil.getMsg("java.LDAP.could.not.create.entry"));
                }

                resultObj.setCurrentSyncUserList(new ArrayList<Long>());
                resultObj.setResponseJson(responseJson);
                resultObj.setGroupOrOuName(ldap.groupName);
                return resultObj;
            }
            // Paging state. cookie holds the server's paged-results cookie between pages and ends
            // the loop when null; pageNumber is only logged; count tallies imports and updates and
            // decides the final warning code.
            byte[] cookie = null;
            int pageNumber = 1;
            int count = 0;
            SearchControls controls = searchControlAnswers.getControls();
            NamingEnumeration answer = searchControlAnswers.getAnswer();
            LdapContext context = searchControlAnswers.getLdapContext();
            Hashtable env = searchControlAnswers.getEnv();
            // The first pass reuses the answer the server-type implementation may already have
            // fetched. Later passes search again with the paged-results control set at the end of
            // the previous pass.
            boolean hasAnswer = searchControlAnswers.isHasAnswer();
            List<Long> currentSyncUserList = new ArrayList<Long>();

            do {
                List<String> userListInCurrentPagination = new ArrayList<String>();

                if (hasAnswer) {
                    LOGGER.finest("Got answer in getSearchControl");
                    hasAnswer = false;
                } else {
                    LOGGER.finest("No answer in getSearchControl");
                    // Each fresh search first validates the base DN and filter. It then uses
                    // JNDI's filter-argument form, which substitutes searchFilterArgs into the
                    // filter's {0}-style placeholders; a null array becomes an empty one.
                    LDAPConnectors.validateLdapSearchParams(ldap.baseDN, ldap.searchFilter);
                    String filter = ldap.searchFilter;
                    Object[] filterArgs = ldap.searchFilterArgs != null ? ldap.searchFilterArgs : new Object[0];
                    answer = context.search(ldap.baseDN, filter, filterArgs, controls);
                }
                // outer1 lets the nested attribute loops drop the whole entry at once when a
                // listed value is found.
                outer1:
                while (answer.hasMoreElements()) {
                    String user = null;//user = sAMAccountName
                    String newDn = null;
                    String cnName = null;
                    String ldapMappingValue = null;

                    SearchResult searchRes = (SearchResult) answer.nextElement();

                    LOGGER.finest("SearchResult : " + searchRes.toString());
                    String dName = searchRes.getNameInNamespace();
                    Attributes attribs = searchRes.getAttributes();
                    LOGGER.finest("[DEBUG] : LDAPCore.getUsersFromSearchControl -> attribs = {0}", attribs.toString());
                    LOGGER.finest("[DEBUG] : LDAPCore.getUsersFromSearchControl -> attribs = {0}", attribs.get("objectClass"));

                    // For OpenLDAP group or OU imports, a posixGroup entry lists its members by
                    // memberUid rather than being a user itself. Its members are imported through
                    // a second search and the entry is skipped. String.valueOf turns a missing
                    // memberUid into the text "null", hence that check.
                    if ("2".equals(ldap.ldapType)) {
                        String objectClassValue = String.valueOf(attribs.get("objectClass"));
                        if (importType != 3) {
                            if (attribs.get("objectClass") != null && attribs.get("objectClass").contains("posixGroup")) {
                                String containsMembers = String.valueOf(attribs.get("memberUid"));
                                if (containsMembers != null && !"".equals(containsMembers) && !"null".equals(containsMembers)) {
                                    LOGGER.finest("[DEBUG] : LDAPCore.getUsersFromSearchControl -> objectClassValue = {0}", attribs.get("memberUid"));
                                    List<LDAPUserImportResult> resultArray = addUsersAssociatedToGroup(attribs, ldap, isEdit, isSync, detailsId, searchType);
                                    LDAPUserImportResult membersResObj = resultArray.get(0);
                                    // addUsersAssociatedToGroup runs with a single group name, so
                                    // its first result holds the member ids. That list replaces,
                                    // rather than extends, the list gathered so far in this
                                    // search.
                                    currentSyncUserList = membersResObj.getCurrentSyncUserList();
                                    continue;
                                }
                            }
                        }
                    }

                    NamingEnumeration getUsersEn = attribs.getIDs(); // returns the attributes available for an instance of a search control

                    // When smart-card mapping gives no attribute, the default is userPrincipalName
                    // for Active Directory and the domain's login attribute otherwise. The
                    // parameter keeps that value for later entries of this call.
                    if (ldapMappingAttribute == null && ldap.ldapType != null) { // If Smart Card import is not setup
                        if (isMSActiveDirectoryLDAPType) {
                            ldapMappingAttribute = "userPrincipalName";
                        } else {
                            ldapMappingAttribute = ldap.loginAttribute;
                        }
                    }

                    // The configured attribute names, plus the mapping attribute and the object
                    // category and object class names, form the set whose values are checked
                    // against the white and black lists below.
                    Collection<Object> ldapAttributesValues = loadLdapAttributes(ldap, ldapMappingAttribute);

                    // valueVsKey maps a directory attribute ID to the list of LDAPUser fields it
                    // fills, so one attribute can feed several fields.
                    Map<String, List<String>> valueVsKey = ldap.getAttributeMappings();
                    LOGGER.finest("ldap.getAttributeMappings valueVsKey : " + valueVsKey);

                    // An Active Directory entry is imported only when it has both an object
                    // category naming person and an object class of user; these flags collect that
                    // while the attributes are read.
                    boolean isObjectCategoryPerson = false;
                    boolean doesObjectClassHasUser = false;

                    LDAPUser ldapUser = new LDAPUser();

                    // Looping through attributes of each user
                    while (getUsersEn.hasMore()) {
                        // Attributes arrive in the order the server returned them. For a
                        // multi-valued mapping attribute, the last value read becomes
                        // ldapMappingValue.
                        Attribute attrib = attribs.get((String) getUsersEn.next());
                        LOGGER.finest("attrib : " + attrib.toString());

                        String attributeID = attrib.getID();
                        LOGGER.finest("attributeID : " + attributeID);
                        if (attributeID == null) {
                            continue;
                        }

                        NamingEnumeration values = attrib.getAll();
                        while (values.hasMore()) {

                            Object attributeCurrentIterationValue = values.next();
                            LOGGER.finest("attributeCurrentIterationValue : " + attributeCurrentIterationValue);

                            // Only string values of attributes in the set loaded above are
                            // checked, and the attribute ID must match exactly because the set's
                            // contains uses equals. A listed value drops the entire entry, so no
                            // user is created or updated for it.
                            if (attributeID != null && ldapAttributesValues.contains(attributeID) && attributeCurrentIterationValue != null && attributeCurrentIterationValue instanceof String && ActiveDirectoryUtil.isWhiteOrBlackListed((String) attributeCurrentIterationValue, ldap.loginUser, ldap.ipAddress)) {
                                LOGGER.finest("ActiveDirectoryUtil.isWhiteOrBlackListed returned true - so skipping the current iteration");
                                continue outer1;
                            }

                            if (isMSActiveDirectoryLDAPType && "ObjectCategory".equalsIgnoreCase(attributeID)) {

                                // Lower-casing and then matching allows spaces around the equals
                                // sign. Both "CN=Person,CN=Schema,CN=Configuration,DC=corp" and
                                // "cn = person,..." set the flag, while "CN=Computer,..." does
                                // not.
                                if (((String) attributeCurrentIterationValue).toLowerCase().matches("^.*cn(( )*)=(( )*)person.*$")) {
                                    LOGGER.finest("isObjectCategoryPerson is true");
                                    isObjectCategoryPerson = true;
                                }
                            } else if (isMSActiveDirectoryLDAPType && "objectClass".equalsIgnoreCase(attributeID) && "user".equalsIgnoreCase((String) attributeCurrentIterationValue)) {
                                LOGGER.finest("doesObjectClassHasUser is true");
                                doesObjectClassHasUser = true;
                            } else if (valueVsKey.containsKey(attributeID) || attributeID.equalsIgnoreCase(ldapMappingAttribute)) {
                                // listData is null when only the mapping attribute matched; then
                                // only ldapMappingValue is taken. The match against
                                // ldapMappingAttribute ignores case, while the map lookup does
                                // not.
                                List<String> listData = valueVsKey.get(attributeID);
                                if (listData != null) {
                                    for (String addUserAttribute : listData) {
                                        LOGGER.finest("addUserAttribute,attributeID,attributeCurrentIterationValue : " + addUserAttribute + "," + attributeID + "," + attributeCurrentIterationValue);
                                        LDAPCoreUtils.buildLDAPUser(ldapUser, addUserAttribute, (String) attributeCurrentIterationValue);
                                    }
                                }

                                if (attributeID.equalsIgnoreCase(ldapMappingAttribute)) {
                                    ldapMappingValue = (String) attributeCurrentIterationValue;
                                }
                            }
                        }
                    }
                    LOGGER.finest("LDAP USER AFTER SETTING DATA: " + ldapUser);

                    user = ldapUser.samAccountName;
                    newDn = ldapUser.dnName;

                    // The DN from the search result takes precedence. Only when it is null, and
                    // the server is not Active Directory, is a DN built from the bind user's
                    // attribute prefix or the configured prefix. For bind user "cn=admin,dc=corp",
                    // account "jdoe" and base "ou=people,dc=corp", the result is
                    // "cn=jdoe,ou=people,dc=corp".
                    if (dName != null) {
                        newDn = dName;
                    } else if (ldap.ldapType != null && !isMSActiveDirectoryLDAPType) {
                        String[] mes = ldap.userName.split("=");
                        if (mes != null) {
                            LOGGER.finest("prefix : " + mes[0]);
                            if (cnName == null) {
                                cnName = user;
                            }
                            if (ldap.prefix == null || ldap.prefix.trim().isEmpty()) {
                                newDn = mes[0] + "=" + cnName + "," + ldap.baseDN;
                            } else {
                                newDn = ldap.prefix + "=" + cnName + "," + ldap.baseDN;
                            }
                        }
                    }
                    // Without a mapping attribute value, the bare account name links the user,
                    // before the domain prefix is added below.
                    if (ldapMappingValue == null) {
                        ldapMappingValue = user;
                    }

                    // Both flags must be set. An Active Directory entry missing either one, such
                    // as an entry whose category is computer, is skipped after its attributes were
                    // read.
                    if (isMSActiveDirectoryLDAPType && (!isObjectCategoryPerson || !doesObjectClassHasUser)) {
                        LOGGER.finest("isMSActiveDirectoryLDAPType is true and the check user object check (isObjectCategoryPerson || doesObjectClassHasUser) failed, so skipping user");
                        continue;
                    }

                    if (user != null) {
                        userListInCurrentPagination.add(user);
                    }

                    // PMP user names take the form DOMAIN\account with the domain in upper case:
                    // domain "corp" and account "jdoe" give "CORP\jdoe". The page list above keeps
                    // the bare name for logging.
                    user = user == null ? null : ldap.domainName.toUpperCase() + "\\" + user;

                    // A non-null id means a mapping for this name already exists in the domain. An
                    // id of 0 still counts as existing but is not added to the sync list.
                    Long ldapUserId = LDAPCoreUtils.isLDAPUserExists(user, ldap);
                    boolean isLdapUserExists = ldapUserId == null ? false : true;
                    if (ldapUserId != null && ldapUserId != 0 && !currentSyncUserList.contains(ldapUserId)) {
                        currentSyncUserList.add(ldapUserId);
                    }
                    if (isLdapUserExists) {
                        ldapUser.userId = ldapUserId;
                    }
                    ldapUser.dnName = newDn;
                    ldapUser.samAccountName = user;

                    LDAPCoreUtils.setLdapUserDetails(ldapUser, ldap);

                    ldapUser.detailsId = detailsId;
                    LOGGER.finest("LDAP USER : " + ldapUser);

                    // A mapped user that also exists as a PMP account is only updated, and audited
                    // as already existing on manual imports; this path does not change count.
                    if (isLdapUserExists && PersistenceHandler.isUserExists(user)) {
                        LOGGER.severe("User already exists with username -> " + user);
                        updateUserDetails(ldap, ldapUser, ldapMappingValue, user, isSync);
                        continue;
                    }

                    if (!isLdapUserExists && detailsId != 0) { // User Not exists
                        // So Add User and Mapping & Update User Details
                        count = count + createMapAndUpdateUserDetails(ldap, ldapUser, user, newDn, currentSyncUserList, ldapMappingValue);
                    } else if (detailsId != 0) { // Edit Flow : Update details
                        // This covers a mapped id whose name isUserExists did not find. The user
                        // is updated and count is set to 1 rather than incremented.
                        count = 1;
                        ldapUser.userId = ldapUserId;
                        updateUserDetails(ldap, ldapUser, ldapMappingValue, user, isSync);
                    }
                }
                // Examine the paged results control response
                Control[] resControls = context.getResponseControls();

                // A server that pages sends a response control carrying the next cookie; on the
                // last page the cookie is null, which ends the do-while.
                if (resControls != null) {
                    for (Control response : resControls) {
                        if (response instanceof PagedResultsResponseControl) {
                            PagedResultsResponseControl pageResponse = (PagedResultsResponseControl) response;
                            cookie = pageResponse.getCookie();
                            LOGGER.info("Page Number : " + pageNumber + " Cookie : " + cookie + " Result Size (0 if unknown) : " + pageResponse.getResultSize() + " Users Size : " + userListInCurrentPagination.size());
                        }
                    }
                }
                LOGGER.finest("Users In Current Page : " + userListInCurrentPagination);

                // Unless the provider URL is recorded as not supporting paging (mapped to true),
                // the next request asks for PAGE_SIZE entries from the cookie position.
                // Control.CRITICAL makes the server fail the search rather than ignore the
                // control.
                if (!LDAPConnectors.getPagingUnsupportedUrls().containsKey((String) env.get(Context.PROVIDER_URL)) || !LDAPConnectors.getPagingUnsupportedUrls().get((String) env.get(Context.PROVIDER_URL))) {
                    // Re-activate paged results
                    context.setRequestControls(
                            new Control[]{
                                        new PagedResultsControl(LDAPConnectors.PAGE_SIZE, cookie, Control.CRITICAL)
                                    });
                }
                ++pageNumber;

            } while (cookie != null);
            // A count of 0 after all pages gives statusCode 2. This warning means nothing passed
            // through the counting paths, as opposed to 1 for an exception.
            if (count == 0) {
                errorCode = 2; // warning
            }

            responseJson.put("statusCode", errorCode);

            resultObj.setGroupOrOuName(ldap.groupName);
            resultObj.setResponseJson(responseJson);
            resultObj.setCurrentSyncUserList(currentSyncUserList);
            resultObj.setContext(context);
            resultObj.setDetailsId(detailsId);
            resultObj.setBaseDN(ldap.baseDN);
        } catch (Exception ex) {

            LOGGER.severe("Excepion in getUsersFromSearchControl method ", ex);

            // On this path the result carries statusCode 1 and an empty sync list.
            responseJson.put("statusCode", 1); // error
            resultObj.setCurrentSyncUserList(new ArrayList<Long>());
            resultObj.setResponseJson(responseJson);
            resultObj.setGroupOrOuName(ldap.groupName);
        }

        return resultObj;
    }

    /**
     * Refreshes an existing PMP user from its directory entry. It stores the smart-card mapping
     * value together with the domain's bind credentials, email and DN, then updates the user's
     * LDAP fields. Manual imports also write an import-failed audit saying the user already
     * exists, while sync runs skip it. Errors are logged and swallowed so the surrounding search
     * carries on.
     */
    private static void updateUserDetails(LDAPDomain ldap, LDAPUser ldapUser, String ldapMappingValue, String user, boolean isSync) {
        try {
            LOGGER.finest("Updating user into LDAP");

            SmartCardUtils.updateLDAPMappingValue(ldap.ldapId, ldapUser.samAccountName, ldapMappingValue, ldap.userName, ldap.password, ldapUser.emailAddress, ldapUser.dnName);
            LDAPDataController.updateLDAPUser(ldapUser);

            if (!isSync) {
                PersistenceHandler.userAudit(user, ldap.loginUser, ldap.ipAddress, AuditConstants.userimportfromLDAPFailed, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.LDAPImport.User_User_already_exists", new String[]{user}));
            }
        } catch (Exception ex) {
            LOGGER.severe(ex.getMessage(), ex);
        }
    }

    /**
     * Creates a PMP user for a directory entry and returns 1 on success or 0 otherwise, so the
     * caller can add the result to count. It applies the current request's role and two-factor
     * setting. It refuses connection-type roles when no connection users are allowed, and
     * license-counted roles when no admin slots remain. On success it adds the id to
     * currentSyncUserList and sets mappings, language, active status, names, notifications and
     * default view. Exceptions propagate to getUsersFromSearchControl, which then reports the
     * whole search as an error.
     */
    private static int createMapAndUpdateUserDetails(LDAPDomain ldap, LDAPUser ldapUser, String user, String newDn, List<Long> currentSyncUserList, String ldapMappingValue) throws Exception {
        long roleId = ldap.getRoleIdForCurrentRequest();
        ldapUser.defRole = RoleUtil.getUserRoleName(roleId);
        ldapUser.isTwoFactorEnabled = ldap.getTwoFactorStatusForCurrentRequest();
        String defRole = ldapUser.defRole;

        Long userId = 0l;
        if (user != null && newDn != null) {

            LOGGER.finest("Adding user into LDAP");
            String isSuccess = null;

            int availableAdminCount = MSPUtil.getAvailableAdminCount();
            boolean roleCountedForLicense = RoleUtil.isRoleCountedForLicense(defRole);
            boolean isConnTypeRole = AMPPMPIntegUtil.isConnectionTypeRole(PMPRoleUtil.getPtrxRoleId(defRole));

            // The connection-user allowance is read only for PAM editions. Elsewhere it is null,
            // which counts as no allowance, so a connection-type role blocks the import.
            Long allowedConnectionUserCount = FeatureEditionMapper.isPAM() ? AMPPMPIntegUtil.getAllowedConnectionUserCount() : null;
            boolean isConnUserAllowed = allowedConnectionUserCount != null && allowedConnectionUserCount > 0;
            if (isConnTypeRole && !isConnUserAllowed) {
                LOGGER.severe("No more connection users can be added");
                PersistenceHandler.userAudit(user, ldap.loginUser, ldap.ipAddress, AuditConstants.userimportfromLDAPFailed, I18NUserUtil.getMsg("java.user.AuditReason.No_More_Connection_Users_Can_be_Added"));
                return 0;
            }

            // A null role name creates nothing. A role counted toward the license needs at least
            // one available admin slot, while other roles are created whatever the count.
            if (defRole != null && (!roleCountedForLicense || availableAdminCount > 0)) {
                userId = LDAPDataController.addLDAPUser(ldapUser, ldap.domainName);
                LOGGER.finest("calling addLDAPUser success");
            }

            LOGGER.finest("Result for adding LDAP User into PMP::{0}", isSuccess);
            // userId stays 0 when creation was refused or returned 0, which leads to the failure
            // audit below.
            if (userId != null && userId != 0) {
                if (!currentSyncUserList.contains(userId)) {
                    currentSyncUserList.add(userId);
                }
                // The imported-user mapping is first recorded by name. The id is then re-read by
                // name within the organization id from MSPUtil, and the mapping is added or
                // updated by that id.
                PMPUserUtil.addImportedUserMapping(user, 2L);

                // The acting user's id goes to the status update when credentials are available;
                // otherwise null is passed.
                Long loginUserId = PasstrixliteUtil.isCredentialAvailable() ? PasstrixliteUtil.getUserId() : null;

                userId = MSPUtil.getUserId(user, MSPUtil.getOrgIdLongFromThreadLocal());
                PMPUserUtil.addUpdateImportedUserMapping(userId, 2L);

                Long languageId = ldap.getLanguageIdForCurrentRequest();
                // The request's language id must be a key of supportedLanguageMap, and its
                // locale's language code is stored for the new user.
                String langCode = supportedLanguageMap.get(languageId).getLanguage();

                I18NUtil.addLanguageCode(userId, langCode);

                UserUtils.updateUserStatus(userId, true, loginUserId);

                // Unlike updateUserDetails, only the mapping value is stored here, without bind
                // credentials, email or DN.
                SmartCardUtils.updateLDAPMappingValue(ldap.ldapId, user, ldapMappingValue, null, null, null, null);
                LDAPDataController.updateFirstAndLastName(user, ldapUser.firstName, ldapUser.lastName);

                // users created using LDAP import are added to notification
                PushNotificationUtil.updateNotificationsOnUserStateChange(userId, true);
                PMPUtils.setDefaultView(userId, "MostVisited"); // No I18N
                PersistenceHandler.userAudit(user, ldap.loginUser, ldap.ipAddress, AuditConstants.userImportedfromLDAP);
                return 1;
            } else {
                LOGGER.info("User Import Failed Reason: " + isSuccess);
                PersistenceHandler.userAudit(user, ldap.loginUser, ldap.ipAddress, AuditConstants.userimportfromLDAPFailed);
            }
        } else {
            // An entry with no account name or no DN is not created. It is audited under the
            // not-available name with a sAMAccountName reason.
            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.LDAPImport.Not_Available"), ldap.loginUser, ldap.ipAddress, AuditConstants.userimportfromLDAPFailed, I18NUtil.getMsg("java.LDAPImport.sAMAccountName"));
        }
        return 0;
    }

    /**
     * Returns the names of PMP user groups linked to import details rows of the given LDAP id. The
     * details rows are filtered on LDAP_ID and joined to the user-group table on PMP_USER_GROUP_ID
     * = USERGROUPID, and GROUPNAME is read from the joined group rows. An id with no linked groups
     * yields an empty list.
     */
    public static List<String> loadExistingGroups(Long ldapId) throws DataAccessException {
        List<String> existingGroups = new ArrayList<String>();

        SelectQuery getExistingGroups = new SelectQueryImpl(new Table("Ptrx_LdapDomainImportDetails"));
        getExistingGroups.setCriteria(new Criteria(new Column("Ptrx_LdapDomainImportDetails", "LDAP_ID"), ldapId, 0));
        getExistingGroups.addSelectColumn(new Column("Ptrx_LdapDomainImportDetails", "LDAP_ID"));
        getExistingGroups.addSelectColumn(new Column("Ptrx_LdapDomainImportDetails", "PMP_USER_GROUP_ID"));
        getExistingGroups.addSelectColumn(new Column("Ptrx_UserGroup", "USERGROUPID"));
        getExistingGroups.addSelectColumn(new Column("Ptrx_UserGroup", "GROUPNAME"));
        getExistingGroups.addJoin(new Join("Ptrx_LdapDomainImportDetails", "Ptrx_UserGroup", new String[]{"PMP_USER_GROUP_ID"}, new String[]{"USERGROUPID"}, 2));

        PersistenceHandler.persistence.get(getExistingGroups).getRowsAsStream("Ptrx_UserGroup").forEach((groupRow) -> {
            existingGroups.add(groupRow.getString("GROUPNAME"));
        });
        return existingGroups;
    }

    /**
     * Convenience form that passes an empty user-given filter, leaving the filter choice to the
     * server-type implementation.
     */
    public static JSONArray getLdapGroupsOUs(LDAPDomain ldap, LdapContext context, Hashtable env, String searchType) throws Exception {
        return getLdapGroupsOUs(ldap, context, env, searchType, "");
    }

    /**
     * Lists the directory's groups or OUs, depending on searchType, as JSON objects with groupName
     * and groupDN, sorted by lower-cased name. The server-type class is instantiated directly,
     * without getClassInstance's null handling, and the same paged loop as the user import is
     * used. Any exception discards what was found so far and returns an empty array.
     */
    public static JSONArray getLdapGroupsOUs(LDAPDomain ldap, LdapContext context, Hashtable env, String searchType, String userGivenSearchFilter) throws Exception {

        LOGGER.finest("Into getLdapGroupsOUs --> " + searchType);

        JSONArray groupArray = new JSONArray();
        Map<String, JSONObject> sortedMap = new TreeMap<String, JSONObject>();

        LOGGER.finest("LDAPServer Object Data = " + ldap);

        try {
            LDAPTypeInterface ldapServerType = (LDAPTypeInterface) Class.forName(LDAP_INTERFACE_MAPPING.get(ldap.ldapType)).newInstance();
            SearchControlAnswers searchControlAnswers = ldapServerType.getSearchControlWithAnswers(ldap, context, env, searchType, userGivenSearchFilter);

            SearchControls controls = searchControlAnswers.getControls();
            NamingEnumeration answer = searchControlAnswers.getAnswer();
            context = searchControlAnswers.getLdapContext();
            env = searchControlAnswers.getEnv();
            boolean hasAnswer = searchControlAnswers.isHasAnswer();
            byte[] cookie = null;
            int pageNumber = 1;
            do {
                List<String> groupsListInCurrentPagination = new ArrayList<String>();

                // The first pass reuses the answer the implementation already fetched. Later
                // passes search again with the paged-results control set at the end of the
                // previous pass.
                if (hasAnswer) {
                    LOGGER.finest("Got answer in getSearchControl");
                    hasAnswer = false;
                } else {
                    LOGGER.finest("No answer in getSearchControl");
                    LDAPConnectors.validateLdapSearchParams(ldap.baseDN, ldap.searchFilter);
                    String filter = ldap.searchFilter;
                    Object[] filterArgs = ldap.searchFilterArgs != null ? ldap.searchFilterArgs : new Object[]{};
                    answer = context.search(ldap.baseDN, filter, filterArgs, controls);
                }

                while (answer.hasMoreElements()) {
                    JSONObject groupData = new JSONObject();
                    String groupName = "";
                    SearchResult searchRes = (SearchResult) answer.next();

                    LOGGER.finest("Group / OU searchRes : " + searchRes.toString());
                    String dName = searchRes.getNameInNamespace();
                    Attributes attribs = searchRes.getAttributes();
                    Attribute attrib = null;

                    // OpenLDAP OU listings keep an entry only when the objectClass attribute's
                    // text form contains "objectClass: organizationalUnit" followed by a comma.
                    // The name then comes from the ou attribute alone.
                    if ("2".equals(ldap.ldapType) && "orgunits".equals(searchType)) {
                        String objectClassValue = String.valueOf(attribs.get("objectClass"));
                        if (objectClassValue.indexOf("objectClass: organizationalUnit" + ",") == -1) {
                            continue;
                        }
                        attrib = attribs.get("ou");
                        LOGGER.finest("Group / OU attrib : " + attrib.toString());

                        String attributeID = attrib.getID();
                        LOGGER.finest("Group / OU attributeID : " + attributeID);
                        if (attributeID == null) {
                            continue;
                        }

                        NamingEnumeration values = attrib.getAll();
                        while (values.hasMore()) {
                            Object attributeCurrentIterationValue = values.next();
                            LOGGER.finest("Group / OU attributeCurrentIterationValue = " + attributeCurrentIterationValue);
                            // Each value is cut at the first comma, and the text after the first
                            // equals sign is kept. "cn=Admins,ou=Groups" gives "Admins", and a
                            // plain "Sales" stays "Sales" because indexOf returns -1 and substring
                            // starts at 0.
                            String[] groupNameArr = ((String) attributeCurrentIterationValue).split(",");
                            groupName = groupNameArr[0];
                            groupName = groupName.substring(groupName.indexOf('=') + 1);
                            groupData.put("groupName", groupName);
                            groupData.put("groupDN", dName);
                            groupsListInCurrentPagination.add(groupName);
                        }
                    } else {
                        // For other servers and for group listings, every returned attribute value
                        // is parsed the same way. Each value overwrites groupName and groupData,
                        // so the last value read names the entry.
                        NamingEnumeration groupNameEn = attribs.getIDs(); // returns the attributes available for an instance of a search control

                        while (groupNameEn.hasMore()) { // Looping through attributes of each Group
                            attrib = attribs.get((String) groupNameEn.next());
                            LOGGER.finest("Group / OU attrib : " + attrib.toString());

                            String attributeID = attrib.getID();
                            LOGGER.finest("Group / OU attributeID : " + attributeID);
                            if (attributeID == null) {
                                continue;
                            }

                            NamingEnumeration values = attrib.getAll();
                            while (values.hasMore()) {
                                Object attributeCurrentIterationValue = values.next();
                                LOGGER.finest("Group / OU attributeCurrentIterationValue = " + attributeCurrentIterationValue);
                                String[] groupNameArr = ((String) attributeCurrentIterationValue).split(",");
                                groupName = groupNameArr[0];
                                groupName = groupName.substring(groupName.indexOf('=') + 1);
                                groupData.put("groupName", groupName);
                                groupData.put("groupDN", dName);
                                groupsListInCurrentPagination.add(groupName);
                            }
                        }
                    }
                    // The TreeMap key is the lower-cased name, which gives case-insensitive
                    // alphabetical order. Names differing only in case share one key, so the later
                    // entry replaces the earlier. An entry that yields no value is stored under an
                    // empty key with an empty object.
                    sortedMap.put(groupName.toLowerCase(), groupData);
                }
                // Examine the paged results control response
                Control[] resControls = context.getResponseControls();
                if (resControls != null) {
                    for (Control response : resControls) {
                        if (response instanceof PagedResultsResponseControl) {
                            PagedResultsResponseControl pageResponse = (PagedResultsResponseControl) response;
                            cookie = pageResponse.getCookie();
                            LOGGER.info("Page Number : " + pageNumber + " Cookie : " + cookie + " Result Size (0 if unknown) : " + pageResponse.getResultSize() + " Groups Size : " + groupsListInCurrentPagination.size());
                        }
                    }
                }

                // Paging continues exactly as in getUsersFromSearchControl.
                if (!LDAPConnectors.getPagingUnsupportedUrls().containsKey((String) env.get(Context.PROVIDER_URL)) || !LDAPConnectors.getPagingUnsupportedUrls().get((String) env.get(Context.PROVIDER_URL))) {
                    // Re-activate paged results
                    context.setRequestControls(
                            new Control[]{
                                        new PagedResultsControl(LDAPConnectors.PAGE_SIZE, cookie, Control.CRITICAL)
                                    });
                }
                ++pageNumber;

            } while (cookie != null);
        } catch (Exception ex) {
            LOGGER.severe("Exception getLdapGroupsOUs", ex);
            return new JSONArray();
        }

        LOGGER.finest("Exit getLdapGroupsOUs");

        // The TreeMap's key order becomes the array order.
        sortedMap.values().forEach(groupArray::put);

        return groupArray;
    }

    /**
     * Finds or creates the import details row for the current group, OU or filter and returns its
     * DETAILS_ID. It returns 0 when the group name is blank, the import type is not 1, 2 or 3, or
     * any step throws. When LDAPCoreUtils finds a matching row, the first row's id is reused
     * instead of adding another.
     */
    public static Long validateAndAddImportDetails(LDAPDomain ldap, int importType, String searchType) {
        Long detailsId = 0l;
        try {
            if (importType == 1) { // Group Import
                if (ldap.groupName != null && !ldap.groupName.trim().isEmpty()) {
                    String groupDN = "";
                    // Picks the DN used to look up an existing group row. Active Directory group
                    // imports use the domain's groupsDN_microDir; other group imports use a DN
                    // that LDAPUtils builds from type, name and base.
                    if ("groups".equals(searchType) && ldap.ldapType.equals("1")) {
                        groupDN = ldap.groupsDN_microDir;
                    } else {
                        groupDN = "groups".equals(searchType) ? LDAPUtils.buildLdapGroupDN(ldap.ldapType, ldap.groupName, ldap.baseDN) : "";
                    }

                    DataObject ouSetExistsDO = LDAPCoreUtils.isLDAPSetExistsForGroups(ldap, importType, groupDN);

                    if (ouSetExistsDO.isEmpty()) {

                        // A new row for OpenLDAP, or for a search type, stores the base DN rather
                        // than the DN used for the lookup.
                        if ("2".equals(ldap.ldapType) || searchType.equals("search")) {
                            groupDN = ldap.baseDN;
                        }

                        LOGGER.info("Constructed Group DN = " + groupDN);
                        detailsId = LDAPUtils.addLdapImportDetails(ldap, null, groupDN, importType);
                    } else {
                        detailsId = ouSetExistsDO.getFirstRow("Ptrx_LdapDomainImportDetails").getLong("DETAILS_ID");
                    }
                } else {
                    LOGGER.severe("Group name supplied in ldap.groupName is empty or null...\nSince null no users can be imported using this filter, so returning 0 to skip import.");
                }
            } else if (importType == 2) { // Orgunits Import
                // OU and filter imports look up existing rows through isLDAPSetExists from the
                // domain settings, and store the current base DN when adding a row.
                DataObject ouSetExistsDO = LDAPCoreUtils.isLDAPSetExists(ldap, importType);
                if (ouSetExistsDO.isEmpty()) {
                    detailsId = LDAPUtils.addLdapImportDetails(ldap, null, ldap.baseDN, importType);
                } else {
                    detailsId = ouSetExistsDO.getFirstRow("Ptrx_LdapDomainImportDetails").getLong("DETAILS_ID");
                }
            } else if (importType == 3) { // Search Filter
                DataObject searchFilterExistsDO = LDAPCoreUtils.isLDAPSetExists(ldap, importType);
                if (searchFilterExistsDO.isEmpty()) {
                    detailsId = LDAPUtils.addLdapImportDetails(ldap, null, ldap.baseDN, importType);
                } else {
                    detailsId = searchFilterExistsDO.getFirstRow("Ptrx_LdapDomainImportDetails").getLong("DETAILS_ID");
                }
            }
        } catch (Exception ex) {
            LOGGER.severe(ex.getMessage(), ex);
        }
        return detailsId;
    }

    /**
     * Returns the values of the domain's attribute Properties after adding the mapping attribute
     * and the object category and class names, so those names are checked as well. The setProperty
     * calls write into whatever object getAttributes returns.
     */
    private static Collection<Object> loadLdapAttributes(LDAPDomain ldapDomain, String ldapMappingAttribute) {
        Properties ldapAttributes = ldapDomain.getAttributes();
        ldapAttributes.setProperty("ldapMappingAttribute", ldapMappingAttribute);
        ldapAttributes.setProperty("ObjectCategory", "ObjectCategory");
        ldapAttributes.setProperty("ObjectClass", "ObjectClass");
        LOGGER.finest("LDAPCore.getUsersFromSearchControl -> ldapAttributes = " + ldapAttributes);

        return ldapAttributes.values();
    }

    /**
     * Imports the members of an OpenLDAP posixGroup entry. It builds an OR filter of uid terms
     * from the memberUid values and reruns importUsersFromLdapDomain for just the current group
     * name, scoped so the search starts at tempBaseDn. The filter and group list are set on a new
     * LDAPDomain, not on the caller's object. A memberUid attribute without an ID yields an empty
     * list.
     */
    private static List<LDAPUserImportResult> addUsersAssociatedToGroup(Attributes attribs, LDAPDomain ldapDomain, boolean isEdit, boolean isSync, Long detailsId, String searchType) throws Exception {
        LDAPDomain ldapDets = new LDAPDomain(ldapDomain);

        Attribute attrib = attribs.get("memberUid");
        LOGGER.finest("attrib : " + attrib.toString());

        String attributeID = attrib.getID();
        LOGGER.finest("attributeID : " + attributeID);
        if (attributeID == null) {
            return new ArrayList<LDAPUserImportResult>();
        }

        StringBuilder newUserSearchFilter = new StringBuilder("");
        NamingEnumeration values = attrib.getAll();
        while (values.hasMore()) {
            // Values "alice" and "bob" give "(uid=alice) (uid=bob) ", which the wrap below turns
            // into "(| (uid=alice) (uid=bob) )".
            String userFilter = "(uid=" + values.next().toString() + ") ";
            newUserSearchFilter.append(userFilter);
        }

        newUserSearchFilter = new StringBuilder("(| ").append(newUserSearchFilter).append(")");

        ldapDets.searchFilter = newUserSearchFilter.toString();
        ldapDets.groupNames = new String[]{ldapDets.groupName};
        // The member search reuses the same detailsId, so members are recorded against the group's
        // details row, and it opens its own directory connection.
        return importUsersFromLdapDomain(ldapDets, searchType, new JSONObject(), isEdit, isSync, detailsId, true);
    }

    /**
     * Creates, links, renames or unlinks the PMP user group tied to a details row, depending on
     * import type and edit mode. It then syncs the group's members from currentSyncUserList,
     * unless the group is an existing one that was not created through LDAP sync. The group id
     * comes from the details row, where 0 means no group is linked yet.
     */
    private static void updateUserGroupRelatedOperations(LDAPDomain ldap, Long detailsId, int importType, List<Long> currentSyncUserList, List<Long> userListFromPMP, boolean isEdit, boolean isSync, Map requestParams) throws Exception {
        LOGGER.finest("Entering in updateUserGroupRelatedOperations method...");
        JSONObject detailsData = LDAPUtils.getDetailsDataJson(ldap.ldapId, detailsId);
        Long userGroupId = detailsData.getLong("groupId");
        boolean isGroupNameValid = (ldap.groupName != null && !ldap.groupName.trim().isEmpty()); // If group name is valid (not null and empty)
        String oldUserGroupName = "";

        boolean doUserSync = true;
        JSONObject ldapUserGroupData = new JSONObject();
        String userGroupName = ldap.groupName;
        // Manual imports qualify the name as domain\group unless it already contains the domain
        // name, so domain "corp" and group "Admins" give "corp\Admins". Sync runs use the name as
        // given.
        if (!isSync && userGroupName != null && !userGroupName.contains(ldap.domainName)) {
            userGroupName = ldap.domainName + "\\" + userGroupName;
        }
        // Existence is checked by the qualified name before any branch creates the group, so
        // doesGroupExists reflects the state on entry.
        boolean doesGroupExists = PMPUtils.isUserGroupExists(userGroupName);
        LOGGER.info("doesGroupExists = {0}", doesGroupExists);

        // Group imports create and link a group on their first import. OU imports do the same only
        // when createGroupsForOUs is set; otherwise they go straight to the member sync with
        // userGroupName.
        if (isGroupNameValid && importType == 1) { //import type group
            LOGGER.finest("Going to do update and sync user group members as the group name is valid...");
            if (Long.valueOf(0).equals(userGroupId)) {
                userGroupId = LDAPDataController.addUserGroup(userGroupName);
                if (userGroupId != 0 && userGroupId != null) {
                    LDAPUtils.updateUserGroupIdInLdapImportDetails(ldap, detailsId, userGroupId, importType);
                }
            }
        } else if (isGroupNameValid && importType == 2 && ldap.createGroupsForOUs) {
            LOGGER.finest("Going to do update and sync user group members as the group name is valid for OUs...");
            if (Long.valueOf(0).equals(userGroupId)) {
                userGroupId = LDAPDataController.addUserGroup(userGroupName);
                if (userGroupId != 0 && userGroupId != null) {
                    LDAPUtils.updateUserGroupIdInLdapImportDetails(ldap, detailsId, userGroupId, importType);
                }
            }
        } else if (importType == 3) {
            //for importtype search
            if (isEdit) {
                if (isGroupNameValid) {
                    LOGGER.finest("Into edit flow with valid groupname");
                    // In an edited filter import with a group name, the previously linked name and
                    // id come from the details row. An empty ldapUserGroupDetails result is
                    // treated below as a group not created through LDAP sync.
                    JSONObject oldUserGroupDetails = LDAPUtils.getDetailsGroupName(ldap, detailsId, importType);
                    oldUserGroupName = oldUserGroupDetails.has("groupName") ? oldUserGroupDetails.getString("groupName") : "";
                    userGroupId = oldUserGroupDetails.has("groupId") ? oldUserGroupDetails.getLong("groupId") : 0;
                    ldapUserGroupData = LDAPUtils.ldapUserGroupDetails(ldap.groupName);
                    // A changed name renames the linked group, unless a group with the new name
                    // already exists, in which case the old link and name stay. The comparison
                    // uses the bare name, while the rename uses the qualified one.
                    if (!"".equals(oldUserGroupName) && !oldUserGroupName.equals(ldap.groupName)) {
                        // Updating the Old Group Name to the Given Group Name
                        if (userGroupId != 0) {
                            if (!doesGroupExists) {
                                LOGGER.finest("Given group name not exists, so updating group name");
                                LDAPDataController.updateUserGroup(userGroupId, userGroupName, oldUserGroupName);
                            } else {
                                LOGGER.finest("Given group name already exists, so not updating group name");
                            }
                        }
                    } else if ("".equals(oldUserGroupName) && ldap.groupName != null && !ldap.groupName.trim().isEmpty()) {
                        // no group name was linked to this configuration before and one is given now
                        if (!doesGroupExists && Long.valueOf(0).equals(userGroupId)) {
                            // When no group was linked before, a missing group is created. An
                            // existing group is not looked up, so it is linked only if the row
                            // already carried an id.
                            LOGGER.finest("The given user group is not present, so creating and linking the user group to this details configuration");
                            userGroupId = LDAPDataController.addUserGroup(userGroupName);
                        }
                        if (userGroupId != 0 && userGroupId != null) {
                            LOGGER.finest("The given user group is already present [via LDAP Sync] or created [via LDAP Sync] so linking the user group to this details configuration");
                            LDAPUtils.updateUserGroupIdInLdapImportDetails(ldap, detailsId, userGroupId, importType);
                        }
                        // An existing group not created through LDAP sync keeps its members,
                        // because member sync is turned off for this call.
                        if (doesGroupExists && ldapUserGroupData.length() == 0) {
                            LOGGER.finest("The given user group is already present but it's not created via LDAP Sync");
                            doUserSync = false;
                        }
                    }
                } else {
                    // Clearing the group name in an edit unlinks the group by storing null on the
                    // row; member sync below still runs with the blank name.
                    LOGGER.finest("Into edit flow with empty or null groupname");
                    LDAPUtils.updateUserGroupIdInLdapImportDetails(ldap, detailsId, null, importType);
                }
            } else if (isGroupNameValid) {
                // if a new search filter is added with the groupname
                if (Long.valueOf(0).equals(userGroupId)) {
                    // A new filter import with a group name and no linked group gets a group from
                    // addUserGroup, which is linked when the returned id is non-zero.
                    LOGGER.finest("Into add new search filter flow with valid groupname");
                    LOGGER.finest("The given user group is not present, so creating and linking the user group to this details configuration");
                    userGroupId = LDAPDataController.addUserGroup(userGroupName);
                    if (userGroupId != 0 && userGroupId != null) {
                        LDAPUtils.updateUserGroupIdInLdapImportDetails(ldap, detailsId, userGroupId, importType);
                    }
                }
            }
        }
        // syncUserGroup gets the qualified group name, the ids found in the directory, the ids
        // known before the run, and the request parameters.
        if (doUserSync) {
            LDAPCoreUtils.syncUserGroup(userGroupName, currentSyncUserList, userListFromPMP, requestParams);
        }
        LOGGER.finest("Operations completed in updateUserGroupRelatedOperations method");
    }
}
