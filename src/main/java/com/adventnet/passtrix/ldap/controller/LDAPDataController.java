/*
 * Static helpers for LDAP directory integration. They dispatch domain connection CRUD, start
 * background imports and syncs, and build or update the local account rows of directory users.
 * They also disable local users whose directory entry can no longer be found, keep user-group
 * membership in step, and manage stored import configurations. Request values arrive as string
 * maps and are parsed here, while imports run on a newly started named thread that calls
 * LDAPCore.importUsers. A new account is assembled as one linked DataObject for
 * AuthUtil.createUserAccount, and a sync rebuilds the same rows and persists only their diff
 * against the stored ones.
 */
package com.adventnet.passtrix.ldap.controller;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPReplicator;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.MailTemplate.utils.MailTemplateDetails;
import com.adventnet.passtrix.MailTemplateUtils;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.thread.Threads;
import com.adventnet.passtrix.ldap.core.LDAPCore;
import com.adventnet.passtrix.ldap.core.LDAPCoreUtils;
import com.adventnet.passtrix.ldap.core.LDAPDomainCore;
import com.adventnet.passtrix.ldap.util.LDAPConnectors;
import com.adventnet.passtrix.ldap.util.LDAPContextObject;
import com.adventnet.passtrix.ldap.util.LDAPDomain;
import com.adventnet.passtrix.ldap.util.LDAPScheduleUtils;
import com.adventnet.passtrix.ldap.util.LDAPUser;
import com.adventnet.passtrix.ldap.util.LDAPUtils;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PasswordGenerator;
import com.adventnet.passtrix.utils.UserSharingUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.IntStream;

import javax.naming.NamingEnumeration;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods and a logger; the private constructor throws IllegalStateException, so
 * even reflective instantiation fails.
 */
public class LDAPDataController {
    private static final Logger LOGGER = Logger.getLogger(LDAPDataController.class.getName());
    
    /**
     * Appended to a user-group name to form the name written to the user audit, e.g. group Finance
     * is audited as 'Finance (Group Name)' by updateUserGroup and addUserGroup.
     */
    private static final String GROUP_SUFFIX = " (Group Name)";

    private LDAPDataController() {
        throw new IllegalStateException("Utility class");
    }


    /**
     * Routes one domain request by its operation value. testConnection and saveDomainDetails both
     * build an LDAPDomain from the whole request map plus login user, client address and server
     * port, then hand it to LDAPDomainCore; deleteDomainDetails needs only the id. An unknown
     * operation returns success false with 'Invalid Operation', while a missing operation makes
     * the string switch throw NullPointerException before any case is tried.
     */
    public static JSONObject doDomainCRUDOperations(Map<String, Object> request, int serverPort) throws Exception {
        JSONObject resultJson = new JSONObject();
        
        String loginUser = (String) request.get("userName");
        String ipAddress = (String) request.get("ipAddress");
        String ldapOperation = (String) request.get("operation");
        String edit = (String) request.get("isEdit");
        LDAPDomain ldapDomainDetails;
        
        switch (ldapOperation) {
            case "testConnection":
                ldapDomainDetails = LDAPDomain.createLdapDomainObject(request, loginUser, ipAddress, serverPort);
                resultJson = LDAPDomainCore.testLdapServerConnectivity(ldapDomainDetails);
                break;
            case "saveDomainDetails":
                // Edit mode stays false unless isEdit is sent; Boolean.valueOf treats 'true' in
                // any letter case as true and any other text, such as 'yes', as false.
                boolean isEdit = false;
                if (edit != null) {
                    isEdit = Boolean.valueOf(edit);
                    LOGGER.log(Level.FINEST, "Is LDAP Edit : {0}", isEdit);
                }
                ldapDomainDetails = LDAPDomain.createLdapDomainObject(request, loginUser, ipAddress, serverPort);
                resultJson = LDAPDomainCore.saveLdapDomainDetails(ldapDomainDetails, isEdit);
                break;
            case "deleteDomainDetails":
                // The id arrives as a string; a missing or non-numeric ldapId makes Long.valueOf
                // throw NumberFormatException, which leaves this method before anything is
                // deleted.
                Long ldapId = Long.valueOf((String) request.get("ldapId"));
                resultJson = LDAPDomainCore.deleteLdapDomainDetails(ldapId, loginUser);
                break;
            default:
                resultJson.put("success", false);
                resultJson.put("message", "Invalid Operation");
                break;
        }
        return resultJson;
    }
    
    /**
     * Prepares an interactive import, starts it on a background thread and returns at once. The
     * stored domain is loaded by ldapId, and the selected groups or OUs and the caller's identity
     * are set on it. Per-group role, language and two-factor maps from the request replace the
     * loaded ones when present. If anything before the thread start throws, the exception is only
     * logged and the returned JSON is empty, with no success or message key, so a missing success
     * key is how a caller sees that failure.
     */
    public static JSONObject doImportOperations(Map<String, Object> requestParams, String[] groupsOUs, JSONObject groupsOusDataJson, String searchType) {
        JSONObject resultJson = new JSONObject();
        Long ldapID;
        Long detailsId = 0L;
        LDAPDomain ldapDetails;
        String loginUser;
        try {
            LOGGER.log(Level.INFO, "LDAPDataController.doImportOperations -> groupsOUs = {0}", groupsOUs);
            // ldapId and userId must be numeric strings; a parse failure lands in the catch below
            // and no thread is started.
            ldapID = Long.parseLong((String) requestParams.get("ldapId"));
            loginUser = (String) requestParams.get("userName");
            LOGGER.log(Level.INFO, "\nLDAPDataController.doImportOperations -> loginUser = {0}", loginUser);
            ldapDetails = LDAPDomain.getLdapDomainDetails(ldapID, loginUser);
            // These assignments override what getLdapDomainDetails loaded, so the import runs as
            // the requesting user and records the requesting address.
            ldapDetails.groupNames = groupsOUs;
            ldapDetails.loginUserId = Long.valueOf((String) requestParams.get("userId"));
            ldapDetails.loginUser = (String) requestParams.get("userName");
            ldapDetails.ipAddress = (String) requestParams.get("ipAddress");
            // These flags travel to LDAPCore.importUsers. This path always sends isSync and
            // isSchedule false, whereas importUsersFromDomainDetailsConfiguration sends isSync
            // true. isInsideObj is switched on below only for a search inside a given OU.
            boolean isEdit = requestParams.containsKey("isEdit") ? Boolean.valueOf((String) requestParams.get("isEdit")) : false;
            Map<String, Boolean> paramMap = new HashMap<>();
            paramMap.put("isEdit", isEdit);
            paramMap.put("isSync", false);
            paramMap.put("isSchedule", false);
            paramMap.put("isInsideObj", false);
            
            // The raw Map casts are unchecked and the values are passed on as sent; only keys
            // present in the request replace the maps loaded with the domain.
            if (requestParams.containsKey("ldapRoles")) {
                ldapDetails.roleIdMap = (Map) requestParams.get("ldapRoles");
            }

            if (requestParams.containsKey("ldapLanguages")) {
                ldapDetails.languageIdMap = (Map) requestParams.get("ldapLanguages");
            }

            if(requestParams.containsKey("ldapTwoFactorAuth")) {
                ldapDetails.twoFactorAuthMap = (Map) requestParams.get("ldapTwoFactorAuth");
            }
            
            // In search mode the LDAP filter comes straight from the request and returningAttribs
            // is cleared; group and OU modes keep the values loaded with the domain.
            if (searchType.equals("search")) {
                ldapDetails.searchFilter = (String) requestParams.get("searchFilter");
                ldapDetails.returningAttribs = null;
                // detailsId 0 means the search is not tied to a stored import configuration, so a
                // chosen OU below applies to this run but is not saved.
                detailsId = requestParams.containsKey("detailsId") ? Long.parseLong((String) requestParams.get("detailsId")) : 0L;
                String searchInsideOU = (String) requestParams.get("ouName");
                // A non-empty ouName narrows the search base to that DN through tempBaseDn. For a
                // stored configuration the DN is written back only when it differs from the saved
                // one. For example, saved 'OU=Sales,DC=corp' with requested 'OU=HR,DC=corp'
                // triggers updateLdapDetailsDN, while an identical value causes no write.
                if (searchInsideOU != null && !searchInsideOU.isEmpty()) {
                    paramMap.put("isInsideObj", true);
                    searchInsideOU = searchInsideOU.trim();
                    ldapDetails.tempBaseDn = searchInsideOU;
                    if (detailsId > 0) {
                        String existingTempBaseDN = LDAPUtils.getLdapDetailsDN(detailsId);
                        if (!searchInsideOU.equals(existingTempBaseDN)) {
                            // Store the changed search base DN for this import configuration
                            LDAPUtils.updateLdapDetailsDN(detailsId, searchInsideOU);
                        }
                    }
                }
            }
            // OU groups are created by default: an absent createGroup reads as 'true', and any
            // value other than a case-insensitive 'true' turns it off.
            ldapDetails.createGroupsForOUs = Boolean.valueOf((String) requestParams.getOrDefault("createGroup", "true"));
            // detailsId is reassigned above, so the lambda needs this effectively final copy.
            final Long finalDetailsId = detailsId;
            // importUsers gets taskAuditId 0 here, as in the non-scheduled branch of
            // importUsersFromDomainDetailsConfiguration. Anything the thread throws after start is
            // not reflected in resultJson, which already reports the import as started.
            Threads.createThread("IMPORT_USERS_FROM_SELECTED_GROUP", varArgs -> {
                LDAPCore.importUsers(ldapDetails, searchType, groupsOusDataJson, finalDetailsId, 0L, paramMap, requestParams);
                return null;
            }).start();
            resultJson.put("success", true);
            resultJson.put("message", I18NUserUtil.getMsg("java.LDAPImport.LDAP_Server.Import.Started"));
        } catch (Exception ex) {
            LOGGER.severe("Exception in fetching LDAP OUs data");
        }
        return resultJson;
    }
    
    /**
     * Overwrites the stored adapter row for ldap.ldapId with every connection and
     * attribute-mapping field of the given object in a single UPDATE. The bind password is
     * encrypted with PasstrixCryptoUtil before it is stored. ldapType must be a numeric string, or
     * Long.parseLong throws before the update is issued.
     */
    public static void updateLDAPDetails(LDAPDomain ldap) throws Exception {
        UpdateQueryImpl query = new UpdateQueryImpl("AaaLDAPAdapter");
        Column column = new Column("AaaLDAPAdapter", "LDAP_ID");
        Criteria crit = new Criteria(column, ldap.ldapId, 0);

        query.setCriteria(crit);
        query.setUpdateColumn("DOMAIN_NAME", ldap.domainName);
        query.setUpdateColumn("PROVIDER_URL", ldap.providerUrl);
        query.setUpdateColumn("SECONDARY_PROVIDER_URL", ldap.secondaryProviderUrl);
        query.setUpdateColumn("SECURITY_AUTHENTICATION", ldap.connectionMode);
        query.setUpdateColumn("SECURITY_PRINCIPAL", ldap.userName);
        query.setUpdateColumn("SECURITY_CREDENTIAL", PasstrixCryptoUtil.encrypt(ldap.password));
        query.setUpdateColumn("SEARCH_SUB_CONTEXT", ldap.baseDN);
        query.setUpdateColumn("PREFIX", ldap.prefix);
        query.setUpdateColumn("LDAPTYPE", Long.parseLong(ldap.ldapType));
        query.setUpdateColumn("LOGIN_ATTRIBUTE", ldap.loginAttribute);
        query.setUpdateColumn("MAIL_ATTRIBUTE", ldap.mailAttribute);
        query.setUpdateColumn("DN_ATTRIBUTE", ldap.dnAttribute);
        query.setUpdateColumn("TELNO_ATTRIBUTE", ldap.telAttribute);
        query.setUpdateColumn("MOBNO_ATTRIBUTE", ldap.mobAttribute);
        query.setUpdateColumn("FIRST_NAME", ldap.firstNameAttribute);
        query.setUpdateColumn("LAST_NAME", ldap.lastNameAttribute);
        query.setUpdateColumn("RESOURCEID", ldap.resourceId);
        query.setUpdateColumn("ACCOUNTID", ldap.accountId);
        query.setUpdateColumn("DEPT_ATTRIBUTE", ldap.departmentAttribute);
        query.setUpdateColumn("LOCATION_ATTRIBUTE", ldap.locationAttribute);
        
        PersistenceHandler.persistence.update(query);
    }
    
    /**
     * Records the last successful scheduled sync for one import configuration; lastSchSyncTime is
     * epoch milliseconds, e.g. a System.currentTimeMillis() value, turned into a Timestamp. When
     * no row has that DETAILS_ID nothing is written, and any failure, including unboxing a null
     * time, is logged instead of thrown.
     */
    public static void updateLastSyncTime(Long detailsId, Long lastSchSyncTime) {
        Criteria schDataCrit = new Criteria(new Column("Ptrx_LdapDomainImportDetails", "DETAILS_ID"), detailsId, 0);
        try {
            DataObject ldapSyncObj = PersistenceHandler.getObjects("Ptrx_LdapDomainImportDetails", schDataCrit);
            if (ldapSyncObj.containsTable("Ptrx_LdapDomainImportDetails")) {
                Row detailsRow = ldapSyncObj.getFirstRow("Ptrx_LdapDomainImportDetails");
                detailsRow.set("LAST_SCHEDULE_SUCCESS_TIME", new Timestamp(lastSchSyncTime));
                ldapSyncObj.updateRow(detailsRow);
                PersistenceHandler.persistence.update(ldapSyncObj);
            }
        } catch (Exception ex) {
            LOGGER.log(java.util.logging.Level.SEVERE, ex.getMessage(), ex);
        }
    }
    
    /**
     * Upserts the schedule link for one ldapId and detailsId pair. With no matching row, a new one
     * carries all four values; otherwise only SCHEDULETYPE and SCHEDULE_ID of the first matching
     * row change. Errors are logged and not rethrown, so callers get no signal of a failed write.
     */
    public static void updateLdapScheduleData(Long ldapId, Long detailsId, Long scheduleId, String schType) {
        Criteria schDataCrit = new Criteria(new Column("Ptrx_LDAPSyncDetails", "LDAP_ID"), ldapId, 0).and(new Criteria(new Column("Ptrx_LDAPSyncDetails", "DETAILS_ID"), detailsId, 0));
        try {
            DataObject ldapSyncObj = PersistenceHandler.getObjects("Ptrx_LDAPSyncDetails", schDataCrit);
            if (!ldapSyncObj.containsTable("Ptrx_LDAPSyncDetails")) {
                Row ldapSyncRow = new Row("Ptrx_LDAPSyncDetails");
                ldapSyncRow.set("LDAP_ID", ldapId);
                ldapSyncRow.set("DETAILS_ID", detailsId);
                ldapSyncRow.set("SCHEDULE_ID", scheduleId);
                ldapSyncRow.set("SCHEDULETYPE", schType);
                ldapSyncObj.addRow(ldapSyncRow);
                PersistenceHandler.persistence.update(ldapSyncObj);
            } else {
                Row ldapSyncRow = ldapSyncObj.getFirstRow("Ptrx_LDAPSyncDetails");
                ldapSyncRow.set("SCHEDULETYPE", schType);
                ldapSyncRow.set("SCHEDULE_ID", scheduleId);
                ldapSyncObj.updateRow(ldapSyncRow);
                PersistenceHandler.persistence.update(ldapSyncObj);
            }
        } catch (Exception ex) {
            LOGGER.log(java.util.logging.Level.SEVERE, ex.getMessage(), ex);
        }
    }
    
    /**
     * Renames the group with this id and audits the change as the session user; oldName is used
     * only for the MSP replication call. If no group has the id, a non-blank groupName is created
     * through addUserGroup instead, and a blank or null one does nothing.
     */
    public static void updateUserGroup(Long groupId, String groupName, String oldName) throws Exception {
        Criteria nameCriteria = new Criteria(new Column("Ptrx_UserGroup", "USERGROUPID"), groupId, 0);
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_UserGroup", nameCriteria);
        if (dObj.containsTable("Ptrx_UserGroup")) {
            Row userGrpRow = dObj.getFirstRow("Ptrx_UserGroup");
            // Reloads the id from the fetched row; it equals the id the criteria matched and is
            // the value the MSP range check below tests.
            groupId = (Long) userGrpRow.get("USERGROUPID");
            userGrpRow.set("GROUPNAME", groupName);
            dObj.updateRow(userGrpRow);
            PersistenceHandler.update(dObj);
            // Unlike addUserGroup, this path reads the login name and host without checking that a
            // credential is available, so it needs a logged-in session on the current thread.
            String loginUser = PasstrixliteUtil.getLoginName();
            String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
            String loginName = new StringBuilder(groupName).append(GROUP_SUFFIX).toString();
            PersistenceHandler.userAudit(loginName, loginUser, ipAddress, AuditConstants.userGroupModified);

            // Replication happens only when MSP mode is on and the group id lies in the MSP
            // organization range.
            if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgRangeId(groupId)) {
                MSPReplicator.getInstance().modifyUserGroup(oldName, groupName, groupId, null, false);
            }
        } else {
            if (groupName != null && !"".equals(groupName.trim())) {
                addUserGroup(groupName);
            }
        }
    }
    
    /**
     * Returns the id of the group with exactly this name, creating it first when absent, so
     * repeated calls with one name yield one group. A new group gets the localized import reason
     * as its description, the current time and origin type 2, and it is audited with the same
     * reason.
     */
    public static Long addUserGroup(String groupName) throws Exception {
        LOGGER.info("Going to create user group in LDAP");
        Criteria grpCrit = new Criteria(new Column("Ptrx_UserGroup", "GROUPNAME"), groupName, 0);
        DataObject grpObj = PersistenceHandler.getObjects("Ptrx_UserGroup", grpCrit);
        Long userGrpId = null;
        if (!grpObj.containsTable("Ptrx_UserGroup")) { // User GroupName must be unique
            DataObject dObj = PersistenceHandler.getNewDO();
            Long currentTime = System.currentTimeMillis();
            String desc = I18NUserUtil.getMsg("java.LDAPImport.LDAP_server.User_Group_Added_Reason");
            Row userGrpRow = new Row("Ptrx_UserGroup");
            userGrpRow.set("GROUPNAME", groupName);
            userGrpRow.set("GROUPDESC", desc);
            userGrpRow.set("TIMESTAMP", new Timestamp(currentTime));
            userGrpRow.set("GROUPORIGINTYPE", Integer.valueOf(2));
            dObj.addRow(userGrpRow);
            PersistenceHandler.persistence.update(dObj);
            LOGGER.log(Level.FINEST, "User Group created in LDAP Flow");
            // The generated USERGROUPID is read from the row after persistence.update, so this
            // relies on the update filling the id into this row object.
            userGrpId = userGrpRow.getLong("USERGROUPID");
            LOGGER.log(Level.FINEST, "USER GROUP ID via LDAP: {0}", userGrpId);
            // Audit identity falls back to System at localhost when no logged-in credential is
            // available; otherwise the session login name and its resolved remote host are used.
            String loginUser = "System";
            String ipAddress = "localhost";
            if (PasstrixliteUtil.isCredentialAvailable()) {
                loginUser = PasstrixliteUtil.getLoginName();
                ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
            }

            String loginName = new StringBuilder(groupName).append(GROUP_SUFFIX).toString();
            PersistenceHandler.userAudit(loginName, loginUser, ipAddress, AuditConstants.userGroupAdded, I18NUserUtil.getMsg("java.LDAPImport.LDAP_server.User_Group_Added_Reason"));
            // New groups are pushed to MSP clients only when the current thread carries an MSP
            // organization; the group name and description are sent.
            if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {
                MSPReplicator.getInstance().replicateAddUserGroupsInClient(groupName, desc, null);
            }
        } else {
            // For an existing name there is no audit and no replication, only the stored id.
            userGrpId = grpObj.getFirstRow("Ptrx_UserGroup").getLong("USERGROUPID");
        }
        return userGrpId;
    }
    
    private static String constructValidDomainName(String domainName, String orgLoginUrl) {
        if (domainName != null && !"".equals(domainName.trim())) {
            domainName = domainName.concat("@").concat(orgLoginUrl);
        } else {
            domainName = "@" + orgLoginUrl;
        }
        return domainName;
    }

    /**
     * Adds the two-factor rows for a new user to dobj. With a globally enabled method, a
     * Ptrx_UsersTwoFactorAuth mapping is added and AaaUserTwoFactorDetails uses that method's
     * class. For SMSPASSWORD_AUTH the user is enabled only when a mobile number exists; for other
     * methods the user's imported flag decides. With no method enabled, a disabled details row
     * using the mail implementation is added instead.
     */
    private static void setUserTwoFactorConfig(DataObject dobj, Row userRow, LDAPUser ldapUser) throws Exception {
        Long twoFactorEnabledId = TwoFactorAuthUtils.twoFactorEnabledId();
        String twoFactorEnabledClassName = TwoFactorAuthUtils.twoFactorEnabledClassName();
        if (twoFactorEnabledId != null) {
            Row twoFactorRow = new Row("Ptrx_UsersTwoFactorAuth");
            twoFactorRow.set("USER_ID", userRow.get("USER_ID"));
            twoFactorRow.set("TWOFACTORID", twoFactorEnabledId);
            dobj.addRow(twoFactorRow);

            Row twoFactorRow2 = new Row("AaaUserTwoFactorDetails");
            twoFactorRow2.set("USER_ID", userRow.get("USER_ID"));
            String twoFactorEnabledName = TwoFactorAuthUtils.twoFactorAuthName();
            if (twoFactorEnabledName != null && "SMSPASSWORD_AUTH".equals(twoFactorEnabledName)) {
                // Reads the Ptrx_AaaContactInfo row already placed in dobj, so setUserContactData
                // must run first, as it does in addLDAPUser.
                Row infoRow = dobj.getFirstRow("Ptrx_AaaContactInfo");
                String mobiledata = (String) infoRow.get("MOBILE");
                // An empty string counts as no mobile, so an SMS user without a number is created
                // with two-factor off.
                if (mobiledata != null && !"".equals(mobiledata)) {
                    twoFactorRow2.set("ENABLED", true);
                } else {
                    twoFactorRow2.set("ENABLED", false);
                }
            } else {
                twoFactorRow2.set("ENABLED", ldapUser.isTwoFactorEnabled);
            }
            twoFactorRow2.set("TWOFACTORAUTHIMPL", twoFactorEnabledClassName);
            // The per-user two-factor password starts empty in both branches.
            twoFactorRow2.set("TWOFACTORPASSWORD", "");
            dobj.addRow(twoFactorRow2);
        } else {
            Row twoFactorRow2 = new Row("AaaUserTwoFactorDetails");
            twoFactorRow2.set("USER_ID", userRow.get("USER_ID"));
            twoFactorRow2.set("ENABLED", false);
            twoFactorRow2.set("TWOFACTORAUTHIMPL", "com.adventnet.passtrix.twofactor.MailTwoFactorPassword");
            twoFactorRow2.set("TWOFACTORPASSWORD", "");
            dobj.addRow(twoFactorRow2);
        }
    }
    
    /**
     * Adds the phone row for a new user, with country codes and extension left null.
     * PRIMARYCONTACT prefers the landline: landline and mobile both set gives 'landline', only a
     * mobile gives 'mobile', and neither gives null.
     */
    private static void setUserContactData(DataObject dobj, Row userRow, LDAPUser ldap) throws DataAccessException {
        Row contactRow = new Row("Ptrx_AaaContactInfo");
        contactRow.set("USERID", userRow.get("USER_ID"));
        contactRow.set("LANDLINE_COUNTRYCODE", null);
        contactRow.set("LANDLINE", ldap.landline);
        contactRow.set("EXTENSION", null);
        contactRow.set("MOBILE_COUNTRYCODE", null);
        contactRow.set("MOBILE", ldap.mobile);
        if (ldap.landline != null) {
            contactRow.set("PRIMARYCONTACT", "landline");
        } else if (ldap.mobile != null) {
            contactRow.set("PRIMARYCONTACT", "mobile");
        } else {
            contactRow.set("PRIMARYCONTACT", null);
        }
        dobj.addRow(contactRow);
    }
    
    /**
     * Gives the new user a 'Default Group' resource group as a top-level node, with all parent ids
     * and counts 0. The group is owned by the user and carries the default password policy and the
     * creation time.
     */
    private static void setUsersResourceGroupConfig(DataObject dobj, Row userRow, Long defPolicyId) throws Exception {
        Long currentTime = System.currentTimeMillis();
        
        Row resGrpRow = new Row("Ptrx_ResourceGroup");
        resGrpRow.set("GROUPNAME", "Default Group");
        resGrpRow.set("GROUPDESC", I18NUserUtil.getMsg("java.PersistenceHandler.All_the_resources_created_by"));
        resGrpRow.set("PARENT_ID", 0L);
        resGrpRow.set("NO_OF_PARENTS", 0L);
        resGrpRow.set("GLOBAL_PARENT_ID", 0L);
        resGrpRow.set("NO_OF_GLOBAL_PARENTS", 0L);
        resGrpRow.set("PASSWDRULEID", defPolicyId);
        resGrpRow.set("USERID", userRow.get("USER_ID"));
        resGrpRow.set("TIMESTAMP", new Timestamp(currentTime));
        dobj.addRow(resGrpRow);
    }
    
    /**
     * Adds the details row of a new user. Unless ldap.tfaname.append.domain is 'true', the domain
     * prefix is cut from the login name used for the four two-factor username columns: 'CORP\jdoe'
     * becomes 'jdoe', while 'jdoe' and '\jdoe' (backslash at index 0) are kept. ISIMPORTEDUSER and
     * WEBACCESSSTATUS get the same constants as in createLDAPUserDataobject, so a later sync diff
     * leaves them unchanged.
     */
    private static void setUserDetailsData(DataObject dobj, Row userRow, LDAPUser ldap) throws DataAccessException {
        
        String tfaName = ldap.samAccountName;
        if (!Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("ldap.tfaname.append.domain", "false"))) {
            String backslash = "\\";
            int indexOfDomainNameEnd = tfaName.indexOf(backslash);
            if (indexOfDomainNameEnd > 0) {
                tfaName = tfaName.substring(indexOfDomainNameEnd + backslash.length());
            }
        }
        Row userDtlRow = new Row("Ptrx_UserDetails");
        userDtlRow.set("USERID", userRow.get("USER_ID"));
        userDtlRow.set("DEPT", ldap.department);
        userDtlRow.set("LOCATION", ldap.location);
        userDtlRow.set("RSAUSERNAME", tfaName);
        userDtlRow.set("PHONEFACTORUSERNAME", tfaName);
        userDtlRow.set("RADIUSUSERNAME", tfaName);
        userDtlRow.set("DUOUSERNAME", tfaName);
        userDtlRow.set("ISIMPORTEDUSER", 3L);
        userDtlRow.set("WEBACCESSSTATUS", 1L);
        dobj.addRow(userDtlRow);
    } 
    
    private static String getValidServerUrl(int serverPort) {
        String serverName = PasstrixliteUtil.getServerName();
        String url = PersistenceHandler.getAccessURL();
        if (url == null) {
            url = "https://" + serverName + ":" + serverPort;
        }
        return url;
    } 
    
    /**
     * Links the user to the directory entry only for a real domain (ldapId not 0), recording its
     * DN and the import configuration id. updateLDAPUser requires this row before it syncs a user,
     * and bulkDeleteConfigData refuses to delete a configuration while such rows reference it.
     */
    private static void updateLdapUserTable(DataObject dobj, Row userRow, LDAPUser ldapUser) throws DataAccessException {
        if (ldapUser.ldapId != 0) {
            Row ldapMap = new Row("Ptrx_LDAPUsers");
            ldapMap.set("LDAP_ID", ldapUser.ldapId);
            ldapMap.set("USERID", userRow.get("USER_ID"));
            ldapMap.set("DN", ldapUser.dnName);
            ldapMap.set("DETAILS_ID", ldapUser.detailsId);
            dobj.addRow(ldapMap);
        }
    }
    
    /**
     * Creates a local account for a directory user and returns its USER_ID, or 0L when account
     * creation or any follow-up step throws; that exception is logged only at FINEST. All rows are
     * gathered in one DataObject and point to each other through the USER_ID, ACCOUNT_ID,
     * CONTACTINFO_ID and PASSWORD_ID values they carry before anything is stored.
     * AuthUtil.createUserAccount therefore receives a linked set, and exceptions raised before
     * that call propagate to the caller.
     */
    public static Long addLDAPUser(LDAPUser ldapUser, String ldapDomainName) throws Exception {
        Long userId = 0L;
        Long defPolicyId = PersistenceHandler.getDefaultPasswordRuleId();
        // A random password under the default policy becomes the account password and is also the
        // one placed in the welcome mail.
        String password = PasswordGenerator.generatePassword(defPolicyId);
        // set service for imported users
        Criteria servCrit = new Criteria(new Column("AaaService", "NAME"), "System", 0);
        DataObject dataobj = DataAccess.get("AaaService", servCrit);
        if (dataobj.isEmpty()) { // if service doesn't exist then create default service "System"
            DataObject data = new WritableDataObject();
            Row service = new Row("AaaService");
            service.set("NAME", "System");
            data.addRow(service);
            // The service is stored at once, outside the user DataObject, so the
            // AuthUtil.getServiceId("System") lookup below can find it.
            DataAccess.add(data);
        }
        
        DataObject dobj = PersistenceHandler.getNewDO();
        Row userRow = new Row("AaaUser");
        // FIRST_NAME holds the login name and MIDDLE_NAME the directory first name;
        // validateAndUpdateUserStatus and updateFirstAndLastName read and write these columns
        // under the same mapping.
        userRow.set("FIRST_NAME", ldapUser.samAccountName);
        userRow.set("MIDDLE_NAME", ldapUser.firstName);
        userRow.set("LAST_NAME", ldapUser.lastName);
        dobj.addRow(userRow);
        
        // The normalized address is written back to ldapUser, so the contact row, the mail
        // recipient and the address check in sendUserEmail all use it.
        ldapUser.emailAddress = PMPUtils.getValidEmailAddress(ldapUser.emailAddress);
        Row aciRow = new Row("AaaContactInfo");
        aciRow.set("EMAILID", ldapUser.emailAddress.trim());
        dobj.addRow(aciRow);

        Row auciRow = new Row("AaaUserContactInfo");
        // Joins the user to its contact row by the ids these rows carry within dobj, before either
        // is stored.
        auciRow.set("USER_ID", userRow.get("USER_ID"));
        auciRow.set("CONTACTINFO_ID", aciRow.get("CONTACTINFO_ID"));
        dobj.addRow(auciRow);
        // userDetails
        setUserDetailsData(dobj, userRow, ldapUser);
        // The organization comes from the thread-local context, so the caller must have set it. It
        // selects the login URL for the domain and, after creation, the organization mapping.
        Long organizationId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
        
        String orgLoginUrl = OrganizationUtil.getInstance().getOrgLoginUrl(organizationId);
        
        Row loginRow = new Row("AaaLogin");
        String domainName = constructValidDomainName(ldapDomainName, orgLoginUrl);
        // For example, domain 'corp' with organization URL 'org1' is stored as 'CORP@ORG1', paired
        // with the directory login name.
        loginRow.set("DOMAINNAME", domainName.trim().toUpperCase());
        loginRow.set("NAME", ldapUser.samAccountName);
        dobj.addRow(loginRow);
        
        Row accRow = new Row("AaaAccount");
        // Service 'System' and profile 'Profile 1' are looked up by name; the account, password
        // and role rows depend on them.
        accRow.set("SERVICE_ID", AuthUtil.getServiceId("System"));
        accRow.set("ACCOUNTPROFILE_ID", AuthUtil.getAccountProfileId("Profile 1"));
        dobj.addRow(accRow);

        Row authRoleRow1 = new Row("AaaAuthorizedRole");
        authRoleRow1.set("ACCOUNT_ID", accRow.get("ACCOUNT_ID"));
        // The user gets the single role named in ldapUser.defRole.
        authRoleRow1.set("ROLE_ID", AuthUtil.getRoleId(ldapUser.defRole));
        dobj.addRow(authRoleRow1);

        Row passwordRow = new Row("AaaPassword");
        passwordRow.set("PASSWORD", password);
        passwordRow.set("PASSWDPROFILE_ID", AuthUtil.getPasswordProfileId("Profile 1"));
        passwordRow.set("PASSWDRULE_ID", defPolicyId);
        dobj.addRow(passwordRow);
        
        // Contact data must be added before the two-factor rows, since setUserTwoFactorConfig
        // reads the mobile number from the contact row in dobj.
        setUserContactData(dobj, userRow, ldapUser);
        
        setUserTwoFactorConfig(dobj, userRow, ldapUser);

        Row userCertRow = new Row("Ptrx_UserCert");
        userCertRow.set("USERID", userRow.get("USER_ID"));
        userCertRow.set("USERCERT", null);
        dobj.addRow(userCertRow);
        
        // The recipient array and the link are prepared here but used only if the welcome mail is
        // sent.
        String[] toAddress = new String[1];
        toAddress[0] = ldapUser.emailAddress;
        String url = getValidServerUrl(ldapUser.serverPort);

        Row accPassRow = new Row("AaaAccPassword");
        accPassRow.set("ACCOUNT_ID", accRow.get("ACCOUNT_ID"));
        accPassRow.set("PASSWORD_ID", passwordRow.get("PASSWORD_ID"));
        dobj.addRow(accPassRow);

        int noOfSubAccounts = -1;

        Row accOwnerProfileRow = new Row("AaaAccOwnerProfile");
        accOwnerProfileRow.set("ACCOUNT_ID", accRow.get("ACCOUNT_ID"));
        accOwnerProfileRow.set("ALLOWED_SUBACCOUNT", noOfSubAccounts);
        dobj.addRow(accOwnerProfileRow);
        
        //resource group 
        setUsersResourceGroupConfig(dobj, userRow, defPolicyId);
        // The directory link row is added last; it refers only to the user id.
        updateLdapUserTable(dobj, userRow, ldapUser);
        
        Long uId;
        try {
            // Welcome mail is opt-in: only the exact property value 'true' enables it.
            boolean isEmail = "true".equals(PasstrixliteUtil.getSystemProperty("importuser.sendemail"));
            if (MSPUtil.isMSPEnabled) {
                try {
                    // In MSP mode the organization filter is switched off around account creation.
                    // The finally block switches it back even if createUserAccount throws, so
                    // later queries on this thread are filtered again.
                    PMPThreadLocal.setSkipOrganizationFilter("true"); //No I18N
                    AuthUtil.createUserAccount(dobj);
                    PMPThreadLocal.setSkipOrganizationFilter("false"); //No I18N
                } finally {
                    PMPThreadLocal.setSkipOrganizationFilter("false"); //No I18N
                }
            } else {
                AuthUtil.createUserAccount(dobj);
            }
            
            // When a secondary server exists, its URL goes into a localized note for the mail;
            // otherwise the note is empty.
            String secURL = PersistenceHandler.verifySecondaryServerExists();
            String haMessage = "";
            if (secURL != null) {
                haMessage = I18NUserUtil.getMsg("java.PersistenceHandler.High_availability_is_enabled_in", secURL);
            }
            
            // The user id is read back from the AaaUser row after createUserAccount.
            uId = dobj.getFirstRow("AaaUser").getLong("USER_ID"); //No I18N
            if (organizationId != null && uId != null) {
                OrganizationUtil.getInstance().addUserToOrganizationMapping(uId, organizationId);
            }
            
            // Mail goes out after the organization mapping; sendUserEmail checks the address and
            // the notification setting itself.
            if (isEmail) {
                sendUserEmail(ldapUser, userRow, password, haMessage, url, toAddress, uId);                
            }
            // Creates the user's root resource node, named by the user's audit name plus "'s
            // Group", e.g. audit name 'jdoe' gives "jdoe's Group". The id comes from the login
            // row.
            ResourceUtils.setRootNode((Long)loginRow.get("USER_ID"), PMPUtils.getUserAuditName((Long)loginRow.get("USER_ID")) + "'s Group");
            // The user must change the generated password at first login.
            ResourceUtils.setCompulsoryPassChange(uId, "FIRST_LOGIN");
            // performGlobalOwnership runs for the new user only when FeatureEditionMapper reports
            // a RAM-only edition.
            if (FeatureEditionMapper.isRAMOnly()) {
                UserSharingUtil.performGlobalOwnership(uId);
            }
        } catch (Exception ep) {
            LOGGER.finest(ep.getMessage());
            return userId;
        }
        userId = uId;
        return userId;
    }
    
    private static void sendUserEmail(LDAPUser ldapUser, Row userRow, String password, String haMessage, String url, String[] toAddress, Long uId) throws Exception {
        if ((ldapUser.emailAddress != null) && ClientUtil.validateInput("(?i)[a-z0-9]([a-z0-9_\\-\\.]*)@([a-z0-9_\\-\\.]*)(\\.[a-z]{2,5}(\\.[a-z]{2}){0,2})$", ldapUser.emailAddress)) {
            boolean isEmailNotification = PMPUtils.isSettingEnabled("EMAILNOTIFICATION");
            String subject = I18NUserUtil.getMsg("java.PersistenceHandler.Your_Password_Manager_Pro_account");
            // The default body, kept when no template exists, carries the login name and the
            // generated password.
            String tempmessage = I18NUserUtil.getMsg("java.PersistenceHandler.You_can_use_your_Windows", ldapUser.samAccountName, password);
            Hashtable <String, Object> templateDetails =  MailTemplateUtils.getTemplateDetails(1L);
            if (templateDetails.size() != 0) {
                tempmessage = (String)templateDetails.get("MESSAGE");
                subject = (String)templateDetails.get("SUBJECT");
                // The template text is filled twice, once for the body and once for the subject,
                // and only the last argument differs between the two calls.
                MailTemplateDetails mailTempDetails = MailTemplateDetails.UserAddTemplate(uId, password, url);
                tempmessage = MailTemplateUtils.replaceTemplateWithData(tempmessage, mailTempDetails, 1L, false);
                subject = MailTemplateUtils.replaceTemplateWithData(subject, mailTempDetails, 1L, true);
            }
            String message = tempmessage;
            // Two-factor instructions are appended to the body in both the template and the
            // default case.
            if (ldapUser.isTwoFactorEnabled) {
                message = message + "<br><br>"+TwoFactorAuthUtils.twoFactorEnabledMailMessage((Long)userRow.get("USER_ID"));
            }
            // Only the default body gets the login link and the high-availability note appended;
            // template text is sent as filled.
            if (templateDetails.size() == 0) {
                message = message + I18NUserUtil.getMsg("java.PersistenceHandler.BRBRClick_a_hrefurl_", url, haMessage);
            }
            if (isEmailNotification)
            {
                ClientUtil.sendMail(toAddress, subject, message, null, "text/html;charset=UTF-8", false);
            }
        }
    }
    
    /**
     * Sets the stored first and last name of a user found by login name in the current thread's
     * organization. The first name goes into MIDDLE_NAME, matching the column mapping of
     * addLDAPUser.
     */
    public static void updateFirstAndLastName(String user, String firstName, String lastName) throws Exception {
        long userId = MSPUtil.getUserId(user, Long.valueOf(MSPUtil.getOrgIdFromThreadLocal()));
        Column column = new Column("AaaUser", "USER_ID");
        Criteria crit = new Criteria(column, Long.valueOf(userId), 0);

        DataObject dobj = PersistenceHandler.getObjects("AaaUser", crit);
        Row row = dobj.getRow("AaaUser");
        row.set("MIDDLE_NAME", firstName);
        row.set("LAST_NAME", lastName);
        dobj.updateRow(row);
        PersistenceHandler.persistence.update(dobj);
    }
    
    /**
     * Syncs a known directory user's local rows with fresh directory data and writes only what
     * changed. Users with no id, or with no Ptrx_LDAPUsers link, return early, so accounts without
     * a directory link are left untouched.
     */
    public static void updateLDAPUser(LDAPUser ldap) throws Exception {
        if (ldap.userId == null) {
            return;
        }
        DataObject dobjfromDB = getLDAPUserDetailsDataobject(ldap.userId);
        LOGGER.log(Level.FINEST, "dobjfromDB: {0}", dobjfromDB);
        if ((dobjfromDB == null) || !(dobjfromDB.containsTable("Ptrx_LDAPUsers"))) {
            return;
        }

        // Reusing the stored contact id keys the rebuilt AaaContactInfo row to the existing
        // record, so the diff sees a change to that record instead of a new contact row.
        ldap.contactId = (Long) dobjfromDB.getFirstValue("AaaContactInfo", "CONTACTINFO_ID");

        DataObject dobjFromCurrentSync = createLDAPUserDataobject(ldap, dobjfromDB);
        LOGGER.log(Level.FINEST, "dobjFromCurrentSync: {0}", dobjFromCurrentSync);
        ((WritableDataObject) dobjFromCurrentSync).clearOperations();
        // For example, if only the department changed in the directory, the diff holds just the
        // Ptrx_UserDetails change.
        DataObject diffObject = dobjfromDB.diff(dobjFromCurrentSync);
        LOGGER.log(Level.FINEST, "diffObject to be updated: {0}", diffObject);
        PersistenceHandler.persistence.update(diffObject);
        // After the write, the user is recorded in the imported-user mapping with the value 2L.
        PMPUserUtil.addUpdateImportedUserMapping(ldap.userId, 2L);
    }
    
    /**
     * Builds the desired state of a directory user's rows for updateLDAPUser to diff against. It
     * uses the same tables and column rules as addLDAPUser, but with the existing USER_ID and
     * CONTACTINFO_ID, so the rows line up with the stored ones. Account, password, role and
     * two-factor rows are left out, so this sync does not rebuild them.
     */
    private static DataObject createLDAPUserDataobject(LDAPUser ldap, DataObject dobjFromDB) throws Exception {
        DataObject dobj = PersistenceHandler.getNewDO();

        Row userRow = new Row("AaaUser");
        if (ldap.userId != null) {
            userRow.set("USER_ID", ldap.userId);
        }
        userRow.set("FIRST_NAME", ldap.samAccountName);
        userRow.set("MIDDLE_NAME", ldap.firstName);
        userRow.set("LAST_NAME", ldap.lastName);
        dobj.addRow(userRow);
        
        // A missing email becomes the localized text of java.ReportUtil.Not_Available, so the trim
        // below has a value and the stored email is replaced by that text.
        if(ldap.emailAddress==null)
        {
        	 ldap.emailAddress=I18NUserUtil.getMsg("java.ReportUtil.Not_Available");
        }

        Row aciRow = new Row("AaaContactInfo");
        if (ldap.contactId != null) {
            aciRow.set("CONTACTINFO_ID", ldap.contactId);
        }
        aciRow.set("EMAILID", ldap.emailAddress.trim());
        dobj.addRow(aciRow);

        Row auciRow = new Row("AaaUserContactInfo");
        auciRow.set("USER_ID", userRow.get("USER_ID"));
        auciRow.set("CONTACTINFO_ID", aciRow.get("CONTACTINFO_ID"));
        dobj.addRow(auciRow);
        
        Row userDtlRow = new Row("Ptrx_UserDetails");
        userDtlRow.set("USERID", userRow.get("USER_ID"));
        userDtlRow.set("DEPT", ldap.department);
        userDtlRow.set("LOCATION", ldap.location);
        // Same domain stripping as setUserDetailsData, e.g. 'CORP\jdoe' gives 'jdoe'.
        String tfaName = ldap.samAccountName;
        if (!Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("ldap.tfaname.append.domain", "false"))) {
            String backslash = "\\";
            int indexOfDomainNameEnd = tfaName.indexOf(backslash);
            if (indexOfDomainNameEnd > 0) {
                tfaName = tfaName.substring(indexOfDomainNameEnd + backslash.length());
            }
        }
        // With system.ldap.addldapuser.includeDetails at its default 'true', the two-factor
        // usernames are reset from the directory login. Any other value copies the stored values,
        // so the diff sees no change and usernames set locally survive the sync.
        if ("true".equals(PasstrixliteUtil.getSystemProperty("system.ldap.addldapuser.includeDetails", "true"))) {
            userDtlRow.set("RSAUSERNAME", tfaName);
            userDtlRow.set("PHONEFACTORUSERNAME", tfaName);
            userDtlRow.set("RADIUSUSERNAME", tfaName);
            userDtlRow.set("DUOUSERNAME", tfaName);
        } else {
            // Reads the stored details row from the joined query result, so this branch needs the
            // user to have a Ptrx_UserDetails row.
            Row userDetailsRow = dobjFromDB.getRow("Ptrx_UserDetails");
            userDtlRow.set("RSAUSERNAME", userDetailsRow.get("RSAUSERNAME"));
            userDtlRow.set("PHONEFACTORUSERNAME", userDetailsRow.get("PHONEFACTORUSERNAME"));
            userDtlRow.set("RADIUSUSERNAME", userDetailsRow.get("RADIUSUSERNAME"));
            userDtlRow.set("DUOUSERNAME", userDetailsRow.get("DUOUSERNAME"));
        }
        // Same constants as setUserDetailsData, so these columns do not show up in the diff.
        userDtlRow.set("ISIMPORTEDUSER", 3L);
        userDtlRow.set("WEBACCESSSTATUS", 1L);
        dobj.addRow(userDtlRow);

        Row contactRow = new Row("Ptrx_AaaContactInfo");
        contactRow.set("USERID", userRow.get("USER_ID"));
        contactRow.set("LANDLINE_COUNTRYCODE", null);
        contactRow.set("LANDLINE", ldap.landline);
        contactRow.set("EXTENSION", null);
        contactRow.set("MOBILE_COUNTRYCODE", null);
        contactRow.set("MOBILE", ldap.mobile);
        // Same landline-first rule as setUserContactData.
        if (ldap.landline != null) {
            contactRow.set("PRIMARYCONTACT", "landline");
        } else if (ldap.mobile != null) {
            contactRow.set("PRIMARYCONTACT", "mobile");
        } else {
            contactRow.set("PRIMARYCONTACT", null);
        }
        dobj.addRow(contactRow);

        // Rebuilt with the current DN and configuration id, so a DN that changed in the directory
        // replaces the stored one.
        if (ldap.ldapId != 0) {
            Row ldapMap = new Row("Ptrx_LDAPUsers");
            ldapMap.set("LDAP_ID", ldap.ldapId);
            ldapMap.set("USERID", userRow.get("USER_ID"));
            ldapMap.set("DN", ldap.dnName);
            ldapMap.set("DETAILS_ID", ldap.detailsId);
            dobj.addRow(ldapMap);
        }
        return dobj;
    }
    
    
    /**
     * Looks up the adapter whose provider URL, base DN and search filter match the given values
     * and returns its LDAP_ID, or 0L when none does. If several rows match, getRow supplies the
     * one whose id is returned.
     */
    public static Long getProviderID(String providerURL, String baseDN, String searchFilter) throws Exception {
        Long providerID = 0L;
        Criteria providerCrit = new Criteria(new Column("AaaLDAPAdapter", "PROVIDER_URL"), providerURL, 2);
        providerCrit = providerCrit.and(new Column("AaaLDAPAdapter", "SEARCH_SUB_CONTEXT"), baseDN, 2);
        providerCrit = providerCrit.and(new Column("AaaLDAPAdapter", "SEARCH_FILTER"), searchFilter, 2);
        DataObject dataObj = PersistenceHandler.getObjects("AaaLDAPAdapter", providerCrit);
        if (dataObj.containsTable("AaaLDAPAdapter")) {
            Row adapterRow = dataObj.getRow("AaaLDAPAdapter");
            providerID = (Long) adapterRow.get("LDAP_ID");
        }
        return providerID;
    }
    
    /**
     * Loads, in one joined query keyed on USER_ID, the same six tables that
     * createLDAPUserDataobject rebuilds, so the two objects can be diffed table by table; a null
     * id returns null. Only the id and name columns of AaaUser are selected, which are exactly the
     * AaaUser columns the rebuilt object sets.
     */
    private static DataObject getLDAPUserDetailsDataobject(Long userId) throws DataAccessException {
        if (userId == null) {
            return null;
        }
        SelectQuery query = new SelectQueryImpl(Table.getTable("AaaUser"));
        query.addSelectColumn(Column.getColumn("AaaUser", "FIRST_NAME"));
        query.addSelectColumn(Column.getColumn("AaaUser", "LAST_NAME"));
        query.addSelectColumn(Column.getColumn("AaaUser", "MIDDLE_NAME"));
        query.addSelectColumn(Column.getColumn("AaaUser", "USER_ID"));
        
        query.addSelectColumn(Column.getColumn("AaaUserContactInfo", "*"));
        query.addSelectColumn(Column.getColumn("AaaContactInfo", "*"));
        query.addSelectColumn(Column.getColumn("Ptrx_UserDetails", "*"));
        query.addSelectColumn(Column.getColumn("Ptrx_LDAPUsers", "*"));
        query.addSelectColumn(Column.getColumn("Ptrx_AaaContactInfo", "*"));

        query.addJoin(new Join("AaaUser", "AaaUserContactInfo", new String[]{"USER_ID"}, new String[]{"USER_ID"}, 2));
        query.addJoin(new Join("AaaUserContactInfo", "AaaContactInfo", new String[]{"CONTACTINFO_ID"}, new String[]{"CONTACTINFO_ID"}, 2));
        query.addJoin(new Join("AaaUser", "Ptrx_UserDetails", new String[]{"USER_ID"}, new String[]{"USERID"}, 2));
        query.addJoin(new Join("AaaUser", "Ptrx_LDAPUsers", new String[]{"USER_ID"}, new String[]{"USERID"}, 2));
        query.addJoin(new Join("AaaUser", "Ptrx_AaaContactInfo", new String[]{"USER_ID"}, new String[]{"USERID"}, 2));

        query.setCriteria(new Criteria(Column.getColumn("AaaUser", "USER_ID"), userId, 0));
        return PersistenceHandler.persistence.get(query);
    }
    
    /**
     * Collects the email addresses of the users holding the User_Import_LDAP feature role, who
     * receive the disabled-user notice. The array is sized by the number of such users and filled
     * in the order the contact rows are returned.
     */
    private static String[] getUsersEmailIds() throws DataAccessException {
        Map<Long, String[]> users = PMPUserUtil.getUsersContainingFeatureRole(Roles.FeatureRole.get("User_Import_LDAP").roleName);
        String[] toAddress = new String[users.size()];
        int contactCount = 0;
        SelectQueryImpl queryImp = new SelectQueryImpl(new Table("AaaUserContactInfo"));
        queryImp.addJoin(new Join("AaaUserContactInfo", "AaaContactInfo", new String[]{"CONTACTINFO_ID"}, new String[]{"CONTACTINFO_ID"}, 2));
        Criteria contactCrit = new Criteria(Column.getColumn("AaaUserContactInfo", "USER_ID"), users.keySet().toArray(new Long[0]), 8);
        queryImp.setCriteria(contactCrit);
        queryImp.addSelectColumn(Column.getColumn("AaaUserContactInfo", "*"));
        queryImp.addSelectColumn(Column.getColumn("AaaContactInfo", "*"));
        DataObject retrievedUsersDo = PersistenceHandler.persistence.get(queryImp);
        if (!retrievedUsersDo.isEmpty()) {
            Iterator<Row> itr = retrievedUsersDo.getRows("AaaContactInfo");
            Row temp = null;
            while (itr.hasNext()) {
                temp = itr.next();
                toAddress[contactCount] = (String) temp.get("EMAILID");
                contactCount++;
            }
        }

        return toAddress;
    }
    
    /**
     * Checks one local user against the directory and, when the entry is gone, disables the user's
     * login. Changes are only staged in retrievedUsersDob, and getDeletedUserInLDAP persists them
     * all at once. Returns true only when this call newly disabled the user, which is what
     * triggers the notification mail; users found in the directory or already DISABLED return
     * false.
     */
    private static boolean validateAndUpdateUserStatus(DataObject retrievedUsersDob, Row temp, LdapContext context, String loginUser, String ipAddress, SearchControls controls, LDAPDomain ldapDomain) throws Exception {
        NamingEnumeration<SearchResult> answer;
        String status, filter, reason, status1 = "DISABLED";
        boolean isNewUserDeleted = false;
        Long currentTime = System.currentTimeMillis();
        Long userId = temp.getLong("USER_ID");
        String middleName = (String) temp.get("MIDDLE_NAME");
        String lastName = (String) temp.get("LAST_NAME");
        String loginName = (String) temp.get("FIRST_NAME");
        
        // The stored login may carry a domain prefix; splitting on a backslash and keeping the
        // last part turns 'CORP\jdoe' into 'jdoe' and leaves 'jdoe' as is.
        String[] loginNameWithDomain = loginName.split("\\\\");
        loginName = loginNameWithDomain[loginNameWithDomain.length-1];
        // Users with neither a first nor a last name are never searched, so this method never
        // disables them.
        if (middleName != null || lastName != null) {
            Object[] filterArgs;            
            // The filter depends on ldapType: '1' searches sAMAccountName and '2' searches uid
            // with the login name. Any other type searches cn with 'first last', e.g. first name
            // 'Ann' and no last name give cn 'Ann ' with a trailing space. Values go in as filter
            // arguments, which JNDI escapes before substituting them for {0} and {1}.
            if ("1".equals(ldapDomain.ldapType)) {
                filter = "(sAMAccountName={0})";
                filterArgs = new Object[]{loginName};
            } else if ("2".equals(ldapDomain.ldapType)) {
                filter = "(uid={0})";
                filterArgs = new Object[]{loginName};
            } else {
                filter = "(cn={0} {1})";
                filterArgs = new Object[]{middleName == null ? "" : middleName, lastName == null ? "" : lastName};
            }
            LOGGER.log(Level.SEVERE, "[DEBUG] : LDAPDataController.getDeletedUserInLDAP -> filter = {0}", filter);
            // The search uses the domain's base DN and the caller's controls, which
            // getDeletedUserInLDAP sets to subtree scope.
            answer = context.search(ldapDomain.baseDN, filter, filterArgs, controls);
            // User no longer found in the directory: disable the login
            if (!answer.hasMoreElements()) {         
                String statusTable = "Ptrx_UserStatus";
                status = null;
                // The status row is found by USERID among the rows fetched together with the
                // users.
                Row statusRow = retrievedUsersDob.getRow(statusTable, new Criteria(Column.getColumn(statusTable, "USERID"), userId, 0));
                if (statusRow != null) {
                    status = (String) statusRow.get("STATUS");
                    // Only a change from a non-DISABLED status counts; a user already DISABLED is
                    // left as is, with no audit and no mail trigger.
                    boolean isActiveUser = !"DISABLED".equals(status);
                    if (isActiveUser) {
                        statusRow.set("STATUS", status1);
                        statusRow.set("UPDATEDTIME", new Timestamp(currentTime));
                        statusRow.set("UPDATEDUSER", Integer.valueOf(-1));
                        retrievedUsersDob.updateRow(statusRow);
                        isNewUserDeleted = true;
                        reason = I18NUserUtil.getMsg("java.user.ldap_user_disabled_reason");
                        // The audit entry is named by the user's first name (MIDDLE_NAME) and
                        // records the requesting login user and address with the localized disable
                        // reason.
                        PersistenceHandler.userAudit(middleName, loginUser, ipAddress, AuditConstants.userLoginDisabled, reason);
                    }
                } else {
                    // A user with no status row gets a new DISABLED row and counts as newly
                    // disabled.
                    Row actionRow = new Row(statusTable);
                    actionRow.set("USERID", userId);
                    actionRow.set("STATUS", status1);
                    actionRow.set("UPDATEDTIME", new Timestamp(currentTime));
                    actionRow.set("UPDATEDUSER", Integer.valueOf(-1));
                    retrievedUsersDob.addRow(actionRow);
                    isNewUserDeleted = true;
                    reason = I18NUserUtil.getMsg("java.user.ldap_user_disabled_reason");
                    PersistenceHandler.userAudit(middleName, loginUser, ipAddress, AuditConstants.userLoginDisabled, reason);
                }
            }
        }
        return isNewUserDeleted;
    }
    
    /**
     * Disables local users of one domain who were not returned by the latest directory import,
     * then mails the LDAP import role holders once if any user was newly disabled. The ids in
     * userListFromLDAP are removed from userListFromPMP, which changes the caller's list. Each
     * remaining user is searched again under the domain's base DN, so a user still found there
     * keeps the login.
     */
    public static void getDeletedUserInLDAP(List<Long> userListFromLDAP, List<Long> userListFromPMP, Long ldapId, String loginUser, String ipAddress) throws Exception {
        // Recipients are looked up before any directory work, so this lookup runs even when nobody
        // ends up disabled.
        String[] toAddress = getUsersEmailIds();
        AtomicBoolean isNewUserDeleted = new AtomicBoolean(false);
        String subject = I18NUserUtil.getMsg("java.user.disabled_user_mail_subject");
        String message = I18NUserUtil.getMsg("java.user.disabled_user_mail_content");
        // In MSP mode the mail body names the thread's organization; a missing organization row
        // leaves the name empty.
        if (MSPUtil.isMSPEnabled) {
            String orgName = "";
            Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
            Criteria cr1 = new Criteria(Column.getColumn("Ptrx_OrganizationDetails", "ORGANIZATIONID"), orgId, 0);
            DataObject orgNameDob = PersistenceHandler.getObjects("Ptrx_OrganizationDetails", cr1);
            if (orgNameDob.containsTable("Ptrx_OrganizationDetails")) {
                orgName = (String) orgNameDob.getFirstValue("Ptrx_OrganizationDetails", "ORGANIZATIONNAME");
            }
            message = I18NUserUtil.getMsg("java.user.disabled_user_mail_content_org", new String[]{orgName});
        }
        if (!userListFromLDAP.isEmpty()) {
            for (int i = 0; i < userListFromLDAP.size(); i++) {
                // get(i) returns a Long, so this calls remove(Object) and drops the matching id,
                // not the element at an index; e.g. PMP [4,5,6] minus LDAP [5] leaves [4,6].
                userListFromPMP.remove(userListFromLDAP.get(i));
            }
        }
        //LDAP connection initialization
        LDAPDomain ldapDetails = LDAPDomain.getLdapDomainDetails(ldapId, loginUser);
        // The context is built before the try, so a connection failure propagates without touching
        // any rows; once it exists, the finally block closes it.
        LDAPContextObject contextObj = LDAPConnectors.constructLdapContext(ldapDetails);
        LdapContext context = contextObj.getContext();
        try {
        // A copy of the remaining ids feeds the query criteria.
        List<Long> listOfUser = new ArrayList<Long>(userListFromPMP);
        if (!userListFromPMP.isEmpty()) {
            SearchControls controls = new SearchControls();
            controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            controls.setReturningAttributes(null);
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("AaaUser"));
            queryImpl.addJoin(new Join("AaaUser", "Ptrx_UserStatus", new String[]{"USER_ID"}, new String[]{"USERID"}, 1));
            Criteria userCrit = new Criteria(Column.getColumn("AaaUser", "USER_ID"), listOfUser.toArray(new Long[0]), 8);
            queryImpl.setCriteria(userCrit);
            queryImpl.addSelectColumn(Column.getColumn("AaaUser", "*"));
            queryImpl.addSelectColumn(Column.getColumn("Ptrx_UserStatus", "*"));
            // The users come back with their Ptrx_UserStatus rows in one object, which each check
            // below updates and the single update afterwards persists.
            DataObject retrievedUsersDob = PersistenceHandler.persistence.get(queryImpl);
            // The flag is an AtomicBoolean because a lambda cannot assign a local variable. An
            // exception for one user is logged, and the loop goes on with the next user.
            retrievedUsersDob.getRowsAsStream("AaaUser").forEach(temp -> {
                try {
                    if (validateAndUpdateUserStatus(retrievedUsersDob, temp, context, loginUser, ipAddress, controls, ldapDetails)) {
                        isNewUserDeleted.set(true);
                    }
                } catch (Exception exception) {
                    LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
                }
            });
            // Persists every staged status change in one call, then sends at most one mail however
            // many users were disabled.
            PersistenceHandler.update(retrievedUsersDob);
            if (isNewUserDeleted.get()) {
                ClientUtil.sendMail(toAddress, subject, message, null, "text/html;charset=UTF-8", false);
            } 
        }
        } finally {
            if (context != null) {
                context.close();
            }
        }
    }
    
    /**
     * Adds the given users to the group with this name, skipping those already members. It then
     * audits each addition and, for a group in the MSP range, replicates it. Nothing happens when
     * no group has the name or its id is null or 0. newUser is changed in place: after the call it
     * holds only the users actually added.
     */
    public static void mapUsersToUserGroup(List<Long> newUser, String groupName, Map requestParams) throws Exception {
        Criteria usergroupCriteria = new Criteria(new Column("Ptrx_UserGroup", "GROUPNAME"), groupName, 0);
        DataObject obj = PersistenceHandler.getObjects("Ptrx_UserGroup", usergroupCriteria);
        
        if(obj.containsTable("Ptrx_UserGroup")) {
            Row usrGrpRow = obj.getFirstRow("Ptrx_UserGroup");
            Long groupId = (Long)usrGrpRow.get("USERGROUPID");
            if(groupId == null || groupId == 0) {
                return;
            }
            // Fetches this group's existing membership rows for the given users, whose ids are
            // then dropped from newUser. For example, newUser [5,7,9] with 7 already a member
            // leaves [5,9], and only those get rows, audits and replication. row.getLong returns a
            // Long, so remove(Object) is the overload used.
            DataObject dobj = PersistenceHandler.getObjects("Ptrx_UserGroupMembers", 
                    new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), groupId, 0).and(new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERID"), newUser.toArray(new Long[0]), 8)));
            
            // drop users that are already members of the group
            dobj.getRowsAsStream("Ptrx_UserGroupMembers").forEach(row -> newUser.remove(row.getLong("USERID")));
           
            // map users to new user groups
            for (Long userId : newUser) {
                // The new rows join the fetched ones in dobj, and the single update below stores
                // them.
                Row usrGrpMemRow = new Row("Ptrx_UserGroupMembers");
                usrGrpMemRow.set("USERGROUPID", groupId);
                usrGrpMemRow.set("USERID", userId);
                dobj.addRow(usrGrpMemRow);
            }
            
            PersistenceHandler.update(dobj);
            
            // Audit entries are named 'group (localized Group Name label)' and carry the
            // requester's name and address from requestParams.
            String userGroupAuditName = groupName + " (" + I18NUtil.getMsg("java.ReportUtil.Group_Name") + ")";//No I18N
            for (Long userId : newUser) {
                String userName = PMPUtils.getUserName(userId);
                String loginUser = (String) requestParams.get("userName");
                String ipAddress = (String) requestParams.get("ipAddress");
                String reason = I18NUtil.getMsg("java.usergroup.user_added_to_group", new String[]{userName, groupName});
                PersistenceHandler.userAudit(userGroupAuditName, loginUser, ipAddress, AuditConstants.userGroupModified, reason);
            }

            // Each user is replicated with its own call, passing true to add the membership.
            if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgRangeId(groupId)) {
                if (!newUser.isEmpty()) {
                    for (Long userId : newUser) {
                        MSPReplicator.getInstance().mapUsersToGroup(new Long[]{userId}, groupId, true);
                    }
                }
            }
        }
    }
     
    /**
     * Removes the given users from the named group's membership, audits each id in oldUsers and,
     * for a group in the MSP range, replicates each removal. A null or empty list, an unknown
     * group name, or a group id of null or 0 does nothing.
     */
    public static void removeUsersFromUserGroup(List<Long> oldUsers, String groupName, Map requestParams) throws Exception {
        if(oldUsers == null || oldUsers.isEmpty())
            return;
        
        // fetch group details
        Criteria usrGrpCrit = new Criteria(new Column("Ptrx_UserGroup", "GROUPNAME"), groupName, 0);
        DataObject obj = PersistenceHandler.getObjects("Ptrx_UserGroup", usrGrpCrit);
        
        // verify if exists
        if(obj.containsTable("Ptrx_UserGroup")) {
            Row usrGrpRow = obj.getFirstRow("Ptrx_UserGroup");
            Long groupId = (Long)usrGrpRow.get("USERGROUPID");
            if(groupId == null || groupId == 0) {
                return;
            }
            
            // remove users from user groups
           PersistenceHandler.delete(new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), groupId, 0)
                    .and(new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERID"), oldUsers.toArray(new Long[0]), 8)));

            // One audit entry is written per id in oldUsers.
            String userGroupAuditName = groupName + " (" + I18NUtil.getMsg("java.ReportUtil.Group_Name") + ")";//No I18N
            for (Long userId : oldUsers) {
                String userName = PMPUtils.getUserName(userId);
                String loginUser = (String) requestParams.get("userName");
                String ipAddress = (String) requestParams.get("ipAddress");
                String reason = I18NUtil.getMsg("java.usergroup.user_removed_from_group", new String[]{userName, groupName});
                PersistenceHandler.userAudit(userGroupAuditName, loginUser, ipAddress, AuditConstants.userGroupModified, reason);
            }

            if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgRangeId(groupId)) {
                if (!oldUsers.isEmpty()) {
                    for (Long userId : oldUsers) {
                        // Passing false to mapUsersToGroup replicates a removal, one call per
                        // user.
                        MSPReplicator.getInstance().mapUsersToGroup(new Long[]{userId}, groupId, false);
                    }
                }
            }
        }
    }
    
    /**
     * Copies one import configuration's search filter, mapped group name and OU into menuDetails.
     * For a found row, groupName is always written: the group's name, or an empty string when no
     * group is mapped or its lookup fails. ouName is added only when the stored DN is not blank,
     * and if more than one row matched, the last one's values remain. Errors are logged, so
     * menuDetails may come back unchanged or partly filled.
     */
    public static void getSearchFilterDetails(Long ldapId, Long detailsId, JSONObject menuDetails){
        try{
            SelectQuery getSearchFilterData = new SelectQueryImpl(new Table("Ptrx_LdapDomainImportDetails"));
            getSearchFilterData.addSelectColumn(new Column("Ptrx_LdapDomainImportDetails", "*"));
            getSearchFilterData.setCriteria(
                new Criteria(new Column("Ptrx_LdapDomainImportDetails", "LDAP_ID"), ldapId, 0)
                    .and(new Criteria(new Column("Ptrx_LdapDomainImportDetails", "DETAILS_ID"), detailsId, 0))
            );
            DataObject filterDO = PersistenceHandler.persistence.get(getSearchFilterData);
            if(filterDO.containsTable("Ptrx_LdapDomainImportDetails") && !filterDO.isEmpty()){
                filterDO.getRowsAsStream("Ptrx_LdapDomainImportDetails").forEach(filterRow -> {
                    menuDetails.put("searchFilter", filterRow.getString("SEARCH_FILTER"));
                    Long groupId = filterRow.getLong("PMP_USER_GROUP_ID");
                    if(groupId != null){
                        try {
                            menuDetails.put("groupName", PersistenceHandler.getUserGroupName(groupId));
                        } catch (Exception e) {
                            LOGGER.log(Level.SEVERE, e.getMessage(), e);
                            menuDetails.put("groupName", "");
                        }
                    } else {
                        menuDetails.put("groupName", "");
                    }
                    
                    String ouName = filterRow.getString("DN");
                    if (ouName != null && !ouName.trim().isEmpty()){
                        menuDetails.put("ouName", ouName);
                    }
                });
            }
        } catch( Exception ex ){
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }
    
    /**
     * Deletes one import configuration if LDAPUtils.doesConfigHasUsersImported, which writes
     * isDeleteAllowed into resultJson, allows it. A missing or 0 ldapId or detailsId forces
     * isDeleteAllowed false. The response always echoes both ids, and on success the configuration
     * row and its sync schedule are removed and the deletion is audited.
     */
    public static JSONObject deleteLdapConfigData(Map<String, Object> parsedParameters) throws Exception{
        JSONObject resultJson = new JSONObject();
        
        Long detailsId  = parsedParameters.containsKey("detailsId") ? Long.valueOf((String)parsedParameters.get("detailsId")) : 0L;
        resultJson.put("detailsId", detailsId);
        Long ldapId = parsedParameters.containsKey("ldapId") ? Long.valueOf((String)parsedParameters.get("ldapId")) : 0L;
        resultJson.put("ldapId", ldapId);
        if(detailsId != 0 && ldapId != 0){
            LDAPUtils.doesConfigHasUsersImported(ldapId, detailsId, resultJson);
        } else resultJson.put("isDeleteAllowed", false);
        
        // The audit name is built before anything is deleted, while getDetailsDataJson can still
        // read the configuration.
        String auditName = "";
        String userGroupName = "";
        String domainName = "";
        String seacrhFilter = "";
        String ipAddress = "";
        String loginUser = "";
        
        try{
            JSONObject importDetails = LDAPUtils.getDetailsDataJson(ldapId, detailsId);
            loginUser = (String)parsedParameters.get("userName");
            ipAddress = (String)parsedParameters.get("ipAddress");
            // A configuration mapped to a user group is named after that group. Otherwise it is
            // named after the domain and either the group base DN, for import types 1 (groups) and
            // 2 (OUs), or the search filter. For example, domain corp.local with filter (mail=*)
            // gives the localized labels followed by 'corp.local - ... : (mail=*)'.
            if(importDetails.getLong("groupId")!=0){
                Long userGroupID = importDetails.getLong("groupId");
                userGroupName = LDAPCoreUtils.getPMPUserGroupName(userGroupID);
                auditName = I18NUserUtil.getMsg("java.PciReportUtil.LDAP") + " " + I18NUserUtil.getMsg("jsp.admin.landingserver.LandingServers.Configuration") + "( " + userGroupName + " )";
            } else {
                Row row = LDAPUtils.getLDAPRow(ldapId);
                domainName = row.getString("DOMAIN_NAME");
                if(importDetails.getLong("importType")==1L
                    || importDetails.getLong("importType")==2L) {
                        seacrhFilter = (String) importDetails.get("groupBaseDn");
                } 
                else{
                    seacrhFilter = (String) importDetails.get("searchFilter");
                }
                auditName = I18NUserUtil.getMsg("java.PciReportUtil.LDAP") + " " + I18NUserUtil.getMsg("jsp.admin.landingserver.LandingServers.Configuration") + " " + domainName + " - " + I18NUserUtil.getMsg("jsp.admin.ldap.AddLDAPServer.Search_filter") + " : " + seacrhFilter;
            }
        } catch(Exception auditExp){
            // If reading the details fails, a generic label without group, domain or filter is
            // audited instead.
            auditName = I18NUserUtil.getMsg("java.PciReportUtil.LDAP") + " " + I18NUserUtil.getMsg("jsp.admin.landingserver.LandingServers.Configuration");
        }
        
        try{
            if(resultJson.getBoolean("isDeleteAllowed")){
                PersistenceHandler.persistence.delete(
                    new Criteria(new Column("Ptrx_LdapDomainImportDetails", "LDAP_ID"), ldapId, 0)
                        .and(new Criteria(new Column("Ptrx_LdapDomainImportDetails", "DETAILS_ID"), detailsId, 0))
                );
                // The schedule removed is named ldapId, then '__PMP__LDAPSync__', then detailsId,
                // e.g. ids 3 and 12 give '3__PMP__LDAPSync__12'.
                PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchName(ldapId + "__PMP__LDAPSync__" + detailsId, false, 8);
                resultJson.put("message", I18NUserUtil.getMsg("java.LDAP.delete.config.success"));
                resultJson.put("success", true);
                // The audit is written only after both deletions return.
                PersistenceHandler.userAudit(auditName, loginUser, ipAddress, AuditConstants.ldapImportDeleted, I18NUserUtil.getMsg("java.UDFAccDetailsDeleteAccount.Sucessfully_deleted"));
            } else {
                resultJson.put("message", I18NUserUtil.getMsg("java.LDAP.unable.to.delete.config"));
                resultJson.put("success", false);
            }
            
        } catch( Exception ex ){
            // An exception here is only logged; resultJson then holds the ids and isDeleteAllowed
            // but may lack message and success.
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
        
        return resultJson;
    }
    
    /**
     * Deletes several import configurations of one domain all together or not at all. If any
     * Ptrx_LDAPUsers row of this domain references any listed details id, nothing is deleted and
     * the response says users were imported. Audit names are prepared first, while the
     * configurations still exist, and written only after the configuration rows and their
     * schedules are removed.
     */
    public static JSONObject bulkDeleteConfigData(Long[] detailsArray, Map<String, Object> parsedParameters) throws Exception{
        JSONObject resultJson = new JSONObject();
        HashMap<Long, String> AuditDetails = new HashMap<Long, String>();
        Long ldapId = parsedParameters.containsKey("ldapId") ? Long.valueOf((String)parsedParameters.get("ldapId")) : 0L;
        String loginUser = "";
        String ipAddress = "";

        try{
            loginUser = (String)parsedParameters.get("userName");
            ipAddress = (String)parsedParameters.get("ipAddress");
            
            // With ldapId 0 no audit names are built, so a successful delete then writes no
            // audits.
            if(ldapId != 0){
                // Audit names follow the same rules as in deleteLdapConfigData. If building one
                // name throws, the loop stops there, the names gathered so far are kept and the
                // delete still goes ahead, so only those ids get audited.
                for(Long detailsID:detailsArray){
                    String auditName = "";
                    String userGroupName = "";
                    String domainName = "";
                    String seacrhFilter = "";
                    JSONObject importDetails = LDAPUtils.getDetailsDataJson(ldapId, detailsID);
                    if(importDetails.getLong("groupId")!=0){
                        Long userGroupID = importDetails.getLong("groupId");
                        userGroupName = LDAPCoreUtils.getPMPUserGroupName(userGroupID);
                        auditName = I18NUserUtil.getMsg("java.PciReportUtil.LDAP") + " " + I18NUserUtil.getMsg("jsp.admin.landingserver.LandingServers.Configuration") + "( " + userGroupName + " )";
                    } else {
                        Row row = LDAPUtils.getLDAPRow(ldapId);
                        domainName = row.getString("DOMAIN_NAME");
                        if(importDetails.getLong("importType")==1L
                            || importDetails.getLong("importType")==2L) {
                                seacrhFilter = (String) importDetails.get("groupBaseDn");
                        } 
                        else{
                            seacrhFilter = (String) importDetails.get("searchFilter");
                        }
                        auditName = I18NUserUtil.getMsg("java.PciReportUtil.LDAP") + " " + I18NUserUtil.getMsg("jsp.admin.landingserver.LandingServers.Configuration") + " " + domainName + " - " + I18NUserUtil.getMsg("jsp.admin.ldap.AddLDAPServer.Search_filter") + " : " + seacrhFilter;
                    }
                    // A details id listed twice keeps its first audit name and the repeat is
                    // logged, so each configuration is audited once.
                    if (!AuditDetails.containsKey(detailsID)){
                        AuditDetails.put(detailsID, auditName);
                    }
                    else{
                        LOGGER.severe("Duplication of Details Id while bulk delete deducted...");
                    }
                }
            }
        } catch(Exception auditExp){
            LOGGER.severe("Exception while creating audits for bulk deleting ldap imports");
            LOGGER.severe(auditExp.toString());
        }
        
        resultJson.put("ldapId", ldapId);
        try{
            SelectQuery bulkDeleteQuery = new SelectQueryImpl(new Table("Ptrx_LDAPUsers"));
            bulkDeleteQuery.addSelectColumn(new Column("Ptrx_LDAPUsers","*"));
            bulkDeleteQuery.setCriteria(
                new Criteria(new Column("Ptrx_LDAPUsers", "LDAP_ID"), ldapId, 0)
            .and(new Criteria(new Column("Ptrx_LDAPUsers", "DETAILS_ID"), detailsArray, 8))
            );

            // Any imported user under any of these ids blocks the whole batch; e.g. ids [10,11]
            // with one user imported through 11 deletes neither.
            if(PersistenceHandler.persistence.get(bulkDeleteQuery).isEmpty()){
                PersistenceHandler.persistence.delete(
                    new Criteria(new Column("Ptrx_LdapDomainImportDetails", "LDAP_ID"), ldapId, 0)
                        .and(new Criteria(new Column("Ptrx_LdapDomainImportDetails", "DETAILS_ID"), detailsArray, 8))
                );
                resultJson.put("message", I18NUserUtil.getMsg("java.LDAP.Configurations.deleted"));
                resultJson.put("success", true);
                // Schedules are removed after the configuration rows and before the audits.
                LDAPScheduleUtils.bulkDeleteDetailsSchedules(ldapId, detailsArray);
                try{
                    for(Long eachImportDetailsId:AuditDetails.keySet()){
                        String auditName = AuditDetails.get(eachImportDetailsId);
                        PersistenceHandler.userAudit(auditName, loginUser, ipAddress, AuditConstants.ldapImportDeleted, I18NUserUtil.getMsg("java.UDFAccDetailsDeleteAccount.Sucessfully_deleted"));
                    }
                } catch(Exception auditExp){
                    // Audit failures are only logged; the response still reports success.
                    LOGGER.severe("Exception while auditing bulk deleting ldap imports");
                    LOGGER.severe(auditExp.toString());
                }
            }else {
                resultJson.put("message", I18NUserUtil.getMsg("java.LDAP.Configuration.cannot.delete.contains.users.imported"));
                resultJson.put("success", false);
            }
            
        } catch(Exception ex){
            // Any failure in the check, the delete or the schedule removal reports the
            // deletion-failed message with success false.
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
            resultJson.put("message", I18NUserUtil.getMsg("java.LDAP.Deletion.failed"));
            resultJson.put("success", false);
        }
        return resultJson;
    }
    
    /**
     * Reruns one stored import configuration, either as an immediate import or, with isSchedule
     * true, as the scheduled sync. It rebuilds from stored data the inputs doImportOperations
     * takes from a request and starts LDAPCore.importUsers on a new thread with isSync true. The
     * stored type picks the mode: 1 is groups, 2 is OUs, anything else a search filter. Zero ids
     * or a missing configuration return success false with the insufficient-data message.
     */
    public static JSONObject importUsersFromDomainDetailsConfiguration(Map<String, Object> parsedParams) throws Exception{
        JSONObject resultJson = new JSONObject();
        
        // Both ids must be numeric strings, as Long.parseLong throws for a missing or malformed
        // value; the check below then rejects ids of 0.
        Long ldapId = Long.parseLong((String)parsedParams.get("ldapId"));
        Long detailsId = Long.parseLong((String)parsedParams.get("detailsId"));
        if(ldapId == 0 || ldapId == null || detailsId == 0 || detailsId == null){
            resultJson.put("success",false);
            resultJson.put("message",I18NUserUtil.getMsg("java.LDAP.Import.failed.insufficient.data"));
            return resultJson;
        }
        String loginUser = (String)parsedParams.get("userName");
        LOGGER.log(java.util.logging.Level.INFO, "\nLDAPDataController.importUsersFromDomainDetailsConfiguration -> loginUser = {0}", loginUser);
        LDAPDomain ldapDetails = LDAPDomain.getLdapDomainDetails(ldapId, loginUser);
        JSONObject detailsDataJson = LDAPUtils.getDetailsDataJson(ldapId, detailsId);
        // An empty JSON from getDetailsDataJson means no configuration exists for the pair.
        if(detailsDataJson.length()==0){
            resultJson.put("success",false);
            resultJson.put("message",I18NUserUtil.getMsg("java.LDAP.Import.failed.insufficient.data"));
            return resultJson;
        }
        int importType = detailsDataJson.getInt("importType");
        String searchType;
        String baseDn = detailsDataJson.getString("groupBaseDn");
        if(importType == 1){
            searchType = "groups";
        } else if(importType == 2){
            searchType = "orgunits";
        } else {
            searchType = "search";
        }
        // groupsOusDataJson maps the mapped group name to the stored base DN, e.g. {'Sales':
        // 'OU=Sales,DC=corp'}. Role, language and two-factor choices are keyed by the same name,
        // and with no mapped group that key is the empty string.
        JSONObject groupsOusDataJson = new JSONObject();
        JSONObject mappedUserGroupDetails = LDAPUtils.getDetailsGroupName(ldapDetails, detailsId, importType);
        String groupName = mappedUserGroupDetails.has("groupName") ? mappedUserGroupDetails.getString("groupName") : "";
        groupsOusDataJson.put(groupName, baseDn);
        ldapDetails.roleIdMap.put(groupName, detailsDataJson.getLong("roleId"));
        ldapDetails.languageIdMap.put(groupName, detailsDataJson.getLong("languageId"));
        ldapDetails.twoFactorAuthMap.put(groupName, detailsDataJson.getBoolean("isTfaEnabled"));
        
        ldapDetails.groupNames = new String[]{groupName};
        ldapDetails.loginUserId = Long.valueOf((String) parsedParams.get("userId"));
        ldapDetails.loginUser = (String) parsedParams.get("userName");
        ldapDetails.ipAddress = (String) parsedParams.get("ipAddress");
        boolean isEdit = parsedParams.containsKey("isEdit") ? Boolean.valueOf((String) parsedParams.get("isEdit")) : false;
        boolean isSchedule = parsedParams.containsKey("isSchedule") ? Boolean.valueOf((String) parsedParams.get("isSchedule")) : false;
        
        // For a search configuration the same settings are also keyed by the filter text itself,
        // and the group/OU map passed on is replaced by an empty one.
        if (searchType.equals("search")) {
            ldapDetails.searchFilter = detailsDataJson.getString("searchFilter");
            ldapDetails.returningAttribs = null;
            
            ldapDetails.roleIdMap.put(ldapDetails.searchFilter, detailsDataJson.getLong("roleId"));
            ldapDetails.languageIdMap.put(ldapDetails.searchFilter, detailsDataJson.getLong("languageId"));
            ldapDetails.twoFactorAuthMap.put(ldapDetails.searchFilter, detailsDataJson.getBoolean("isTfaEnabled"));
            groupsOusDataJson = new JSONObject();
        }
        
        Long taskAuditId;
        // A scheduled run needs taskAuditId in the map as a Long object: the cast throws
        // ClassCastException for a string, and a missing key gives null. Manual runs use 0.
        if (isSchedule) {
            taskAuditId = (Long)parsedParams.get("taskAuditId");
        }
        else
        {
           taskAuditId = 0l; 
        }
        // The thread name tells a scheduled sync apart from an immediate import.
        String threadName = isSchedule ? "LDAP_SYNC_THREAD" : "IMPORT_LDAP_USERS_NOW";
        // groupsOusDataJson may be reassigned above, so the lambda gets this final copy.
        JSONObject finalGroupsOusDataJson = groupsOusDataJson;
        Map<String,Boolean> paramMap= new HashMap<>();
        paramMap.put("isEdit", isEdit);
        paramMap.put("isSync", true);
        paramMap.put("isSchedule", isSchedule);
        paramMap.put("isInsideObj", false);
        
        Threads.createThread(threadName, varArgs -> {
            // For scheduled runs the task audit ids are set on the new thread itself, before
            // importUsers runs there.
            if(isSchedule){
                PMPThreadLocal.setCustomVariablesElement("TASKAUDITID", String.valueOf(taskAuditId));
                PMPThreadLocal.setCustomVariablesElement("TASKAUDITTABLEID", String.valueOf(AuditUtils.AuditTableId.PTRX_TASKAUDIT.getTableId()));
            }
            LDAPCore.importUsers(ldapDetails, searchType, finalGroupsOusDataJson, detailsId, taskAuditId, paramMap, parsedParams);
            return null;
        }).start();
        
        resultJson.put("success", true);
        resultJson.put("message", I18NUserUtil.getMsg("java.LDAPImport.LDAP_Server.Import.Started"));
        return resultJson;
    }
    
    /**
     * Updates the stored search filter of one configuration only when it differs, so an unchanged
     * filter causes no write; when no row matches, nothing happens.
     */
    public static void checkAndUpdateSearchFilter(String searchFilter, Long ldapId, Long detailsId) throws DataAccessException{
        SelectQuery detailsQuery = new SelectQueryImpl(new Table("Ptrx_LdapDomainImportDetails"));
        detailsQuery.addSelectColumn(new Column("Ptrx_LdapDomainImportDetails", "*"));
        detailsQuery.setCriteria(
            new Criteria(new Column("Ptrx_LdapDomainImportDetails", "LDAP_ID"), ldapId, 0)
                .and(new Criteria(new Column("Ptrx_LdapDomainImportDetails", "DETAILS_ID"), detailsId, 0))
        );
        
        DataObject detailsDO = PersistenceHandler.persistence.get(detailsQuery);
        if(!detailsDO.isEmpty()){
            Row detailsData = detailsDO.getFirstRow("Ptrx_LdapDomainImportDetails");
            String oldSearchFilter = detailsData.getString("SEARCH_FILTER");
            if(!oldSearchFilter.equals(searchFilter)){
                detailsData.set("SEARCH_FILTER", searchFilter);
                detailsDO.updateRow(detailsData);
                PersistenceHandler.persistence.update(detailsDO);
            }
        }
    }

    /**
     * Turns LDAP authentication on or off through PMPUtils.setLDAPAuth for a caller holding the
     * LDAPServer feature role; other callers get an error message and success false. Only the
     * exact value 'true' enables it, and any other value, including a missing parameter, disables
     * it.
     */
    public static JSONObject changeLdapAuthStatus(HttpServletRequest request) {
        JSONObject resultJson = new JSONObject();
        try {
            if (request.isUserInRole(Roles.FeatureRole.get("LDAPServer").roleName)) {
                String enableLdap = request.getParameter("enableLdapAuth");
                if ("true".equals(enableLdap)) {
                    PMPUtils.setLDAPAuth("true");
                    resultJson.put("message", I18NUserUtil.getMsg("jsp.xmlhttp.AjaxResponse.LDAP_authentication_enabled"));
                    resultJson.put("success", true);
                } 
                else {
                    PMPUtils.setLDAPAuth("false");
                    resultJson.put("message", I18NUserUtil.getMsg("jsp.xmlhttp.AjaxResponse.LDAP_authentication_disabled"));
                    resultJson.put("success", true);
                }
            } else {
                resultJson.put("message", I18NUserUtil.getMsg("jsp.xmlhttp.AjaxResponse.Error_while_processing_your_request"));
                resultJson.put("success", false);
            }
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
            resultJson.put("message", I18NUserUtil.getI18NMsg("jsp.xmlhttp.AjaxResponse.Error_while_processing_your_request"));
            resultJson.put("success", false);
        }
        return resultJson;
    }

    /**
     * Returns a validator that maps a submitted role id string to a role id to use. The default
     * role and the allowed roles are read once, when the function is created, so every input it
     * checks is tested against that snapshot. Null, non-numeric or unlisted input yields the
     * default: with allowed roles 1 and 4 and default 1, '4' gives 4, while 'x', '9' and null give
     * 1.
     */
    public static Function<String, Long> ldapRoleIdChecker() {
        long defaultRoleId = LDAPDomainCore.getDefaultRoleIdForLDAPRequest();
        JSONArray availableRoles = LDAPDomainCore.getRolesForLDAPRequest();
        return roleIdString -> {
            if (roleIdString == null) {
                return defaultRoleId;
            }
            Long roleId;
            try {
                roleId = Long.parseLong(roleIdString);
            } catch (Exception exception) {
                return defaultRoleId;
            }
            // roleId::equals receives each candidate boxed as a Long, so the comparison is by
            // value.
            boolean isPresent = IntStream.range(0, availableRoles.length()).mapToObj(availableRoles::optJSONObject)
                    .mapToLong(json -> json.optLong("roleId")).anyMatch(roleId::equals);
            if (!isPresent) {
                return defaultRoleId;
            }
            return roleId;
        };
    }

    /**
     * Same scheme as ldapRoleIdChecker, applied to languages, except that the default language is
     * looked up for the user id taken from the request.
     */
    public static Function<String, Long> ldapLanguageIdChecker(HttpServletRequest request) {
        long userId = PersistenceHandler.getUserId(request);
        long defaultLanguageId = LDAPDomainCore.getDefaultLanguageIdForLDAPRequest(userId);
        JSONArray availableLanguages = LDAPDomainCore.getLanguagesForLDAPRequest();
        return languageIdString -> {
            if (languageIdString == null) {
                return defaultLanguageId;
            }
            Long languageId;
            try {
                languageId = Long.parseLong(languageIdString);
            } catch (Exception exception) {
                return defaultLanguageId;
            }
            boolean isPresent = IntStream.range(0, availableLanguages.length())
                    .mapToObj(availableLanguages::optJSONObject).mapToLong(json -> json.optLong("languageId"))
                    .anyMatch(languageId::equals);
            if (!isPresent) {
                return defaultLanguageId;
            }
            return languageId;
        };
    }

    /**
     * Returns a validator that gives true only when two-factor authentication is globally enabled
     * and the input parses as true; Boolean.parseBoolean makes null or any text other than a
     * case-insensitive 'true' false. The global setting is read once, and if reading it throws,
     * the returned function always yields false.
     */
    public static Function<String, Boolean> ldapTwoFactorAuthenticationInputChecker() {
        try {
            boolean isTwoFactorEnabledGlobal = TwoFactorAuthUtils.isTwoFactorEnabledGlobaly();
            return isTfaEnabled -> isTwoFactorEnabledGlobal && Boolean.parseBoolean(isTfaEnabled);
        } catch (Exception exception) {
            return isTfaEnabled -> false;
        }
    }

    /**
     * API to change LDAP's Two Factor Authentication status
     * @param requestParams -  ldapId, detailsId, isTfaEnabled
     * @return result JSON with the new status, message and success flag
     * @throws DataAccessException
     */
    public static JSONObject changeLdapTFAStatus(Map<String, Object> requestParams) throws DataAccessException {
        // Sets IS_TFA_ENABLED on the configuration matching the ldapId and detailsId pair and
        // echoes the new value. Both ids must be numeric strings, and isTfaEnabled must be a
        // Boolean object in the map. A parse failure, a ClassCastException or a null flag is not
        // caught here and reaches the caller, while a database failure returns success false with
        // an error message.
        JSONObject responseJson = new JSONObject();
        try {

            long ldapId = Long.parseLong((String)requestParams.get("ldapId"));
            long detailsId = Long.parseLong((String)requestParams.get("detailsId"));
            boolean isTfaEnabled = (Boolean) requestParams.get("isTfaEnabled");

            UpdateQueryImpl detailsQuery = new UpdateQueryImpl("Ptrx_LdapDomainImportDetails");
            detailsQuery.setCriteria(
                    new Criteria(new Column("Ptrx_LdapDomainImportDetails", "LDAP_ID"), Long.valueOf(ldapId), 0)
                            .and(new Criteria(new Column("Ptrx_LdapDomainImportDetails", "DETAILS_ID"), Long.valueOf(detailsId), 0))
            );
            detailsQuery.setUpdateColumn("IS_TFA_ENABLED", isTfaEnabled);

            PersistenceHandler.persistence.update(detailsQuery);

            responseJson.put("isTfaEnabled", isTfaEnabled);
            responseJson.put("message", I18NUserUtil.getI18NMsg("java.GeneralTransformer.Reset_MFA_Success"));
            responseJson.put("success", true);
        } catch (DataAccessException dataAccessException) {
            LOGGER.log(Level.SEVERE, dataAccessException.getMessage(), dataAccessException);
            responseJson.put("message", I18NUserUtil.getI18NMsg("jsp.xmlhttp.AjaxResponse.Error_while_processing_your_request"));
            responseJson.put("success", false);
            
        }
        return responseJson;
    }
    
    /**
     * This API get details required to create schedule tasks for LDAP Domain imports.
     */
    public static void getLdapSchedulesDetails(long[] ldapIds,long[] detailsIds, JSONObject menuDetails){
        // Fills menuDetails under ldapDomainDetails with one object per matching configuration
        // row. Each object holds the ids, filter, type, two-factor flag, role and language ids,
        // groupName ('' when unmapped or when its lookup fails) and ouName when the DN is not
        // blank. The key is written even after an error, holding whatever objects were added
        // before it, possibly none.
        JSONArray ldapDomainDetails = new JSONArray();
        try{
            SelectQuery getSearchFilterData = new SelectQueryImpl(new Table("Ptrx_LdapDomainImportDetails"));
            getSearchFilterData.addSelectColumn(new Column("Ptrx_LdapDomainImportDetails", "*"));
            getSearchFilterData.setCriteria(
                    new Criteria(new Column("Ptrx_LdapDomainImportDetails", "LDAP_ID"), ldapIds, 8)
                            .and(new Criteria(new Column("Ptrx_LdapDomainImportDetails", "DETAILS_ID"), detailsIds, 8))
            );
            DataObject filterDO = PersistenceHandler.persistence.get(getSearchFilterData);
            if(filterDO.containsTable("Ptrx_LdapDomainImportDetails") && !filterDO.isEmpty()){
                filterDO.getRowsAsStream("Ptrx_LdapDomainImportDetails").forEach(filterRow -> {
                    JSONObject ldapDomain=new JSONObject();
                    ldapDomain.put("ldapId", filterRow.getLong("LDAP_ID"));
                    ldapDomain.put("detailsId", filterRow.getLong("DETAILS_ID"));
                    ldapDomain.put("searchFilter", filterRow.getString("SEARCH_FILTER"));
                    ldapDomain.put("importType", filterRow.getInt("TYPE"));
                    ldapDomain.put("isTfaEnabled", filterRow.getBoolean("IS_TFA_ENABLED"));
                    ldapDomain.put("roleId" , filterRow.getLong("ROLE_ID"));
                    ldapDomain.put("languageId" , filterRow.getLong("LANGUAGE_ID"));
                    Long groupId = filterRow.getLong("PMP_USER_GROUP_ID");
                    if(groupId != null){
                        try {
                            ldapDomain.put("groupName", PersistenceHandler.getUserGroupName(groupId));
                        } catch (Exception exception) {
                            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
                            ldapDomain.put("groupName", "");
                        }
                    }
                    else ldapDomain.put("groupName", "");
                    
                    String ouName = filterRow.getString("DN");
                    if (ouName != null && !ouName.trim().isEmpty()){
                        ldapDomain.put("ouName", ouName);
                    }
                    ldapDomainDetails.put(ldapDomain);
                });
            }
        } catch( Exception exception ){
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
        }
        menuDetails.put("ldapDomainDetails",ldapDomainDetails);
    }
    
    /** 
     * Updates role, language and two factor settings of the given LDAP import configurations.
     * @param ldapIds LDAP ids, paired by index with detailsIds
     * @param detailsIds import configuration ids
     * @param updateRequest roleId, languageId and isTfaEnabled values to set
     * @return boolean - true if update succeeds else false.
     */
    public static boolean updateLDAPDomainImportProperties(long[] ldapIds,long[] detailsIds, JSONObject updateRequest) {
        try {
            // The criteria is an OR of one (LDAP_ID, DETAILS_ID) pair per index, e.g. ldapIds
            // [1,1] and detailsIds [10,11] match rows (1,10) and (1,11) but not (1,12). A shorter
            // detailsIds throws ArrayIndexOutOfBoundsException, which the DataAccessException
            // catch does not handle.
            Criteria criteria = null;
            for (int i = 0; i < ldapIds.length; i++) {
                Criteria compareLdapId = new Criteria(new Column("Ptrx_LdapDomainImportDetails", "LDAP_ID"), Long.valueOf(ldapIds[i]), 0);
                Criteria compareDetailsId = new Criteria(new Column("Ptrx_LdapDomainImportDetails", "DETAILS_ID"), Long.valueOf(detailsIds[i]), 0);
                Criteria compare = compareLdapId.and(compareDetailsId);
                if (criteria == null) {
                    criteria = compare;
                } else {
                    criteria = criteria.or(compare);
                }
            }
            UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_LdapDomainImportDetails");
            query.setCriteria(criteria);
            // The three values are taken from updateRequest as they are. JSONObject.get throws
            // JSONException for a missing key, so all three must be present. Every matched row
            // gets the same role, language and two-factor setting, and true is returned once the
            // update completes.
            query.setUpdateColumn("ROLE_ID", updateRequest.get("roleId"));
            query.setUpdateColumn("LANGUAGE_ID", updateRequest.get("languageId"));
            query.setUpdateColumn("IS_TFA_ENABLED", updateRequest.get("isTfaEnabled"));
            PersistenceHandler.persistence.update(query);
            return true;
        } catch (DataAccessException dataAccessException) {
            // Database errors are logged and reported as false rather than thrown.
            LOGGER.log(Level.SEVERE, dataAccessException.getMessage(), dataAccessException);
            return false;
        }
    }
}
