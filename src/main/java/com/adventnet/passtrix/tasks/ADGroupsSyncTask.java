/*
 * Runs a scheduled Active Directory sync for one domain. executePMPTask finds the schedule's
 * domain in the OU or group sync tables, loads that domain's controller and credentials, then runs
 * the resource import and the user import in that order. Each import collects the ADS paths stored
 * for the schedule, filtered by domain, import type (1 for resources, 0 for users) and, on a
 * run-now request, one group id. It picks a reachable domain controller and passes the paths to
 * ActiveDirectoryUtil, between task-audit start and finish calls. Organization values placed in
 * the thread-local at the start are cleared when the task ends.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.ViewScheduleDetails;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.ldap.DomainUserGroupDetails;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.utils.ADErrorDetails;
import com.adventnet.passtrix.utils.ADUserGroupsSync;
import com.adventnet.passtrix.utils.ActiveDirectoryImportProperties;
import com.adventnet.passtrix.utils.ActiveDirectoryUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.asset.util.WorkStationDiscoverUtil;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Task which imports the Groups and OUs present in the Active Directory to PMP
 */
public class ADGroupsSyncTask extends PMPTask {

    /**
     * Static so the static sync helpers and the task instance write to the same logger.
     */
    private static Logger log = Logger.getLogger(ADGroupsSyncTask.class.getName());
    private final String aGROUPS = "GROUPS";
    private final String aOU = "OU";

    /**
     * Imports the Groups and OUs present in the Active Directory to PMP
     *
     * @param instanceId schedule_id
     * @return boolean
     * @throws Exception
     */
    @Override
    public boolean executePMPTask(Long instanceId) throws Exception {
        // Always false on this scheduled path, so the run-now group id is never read and every row
        // of the schedule is synced.
        boolean isRunNow = false;
        log.log(Level.INFO, "Calling ADGroupsSync Task .....");
        try {
            // scheduleId is the same value as instanceId; a null id skips all work but still
            // returns true.
            Long scheduleId = instanceId;
            if (instanceId != null && scheduleId != null) {
                Long createdByUserId = AuditUtils.getScheduleCreatedUserId(instanceId);
                // In MSP mode the thread-local is loaded with this schedule's organization and the
                // creator's MSP flags, so later persistence and import calls run under that
                // organization until the finally block clears them.
                if (MSPUtil.isMSPEnabled) {
                    Long orgId = MSPUtil.getOrgIdForGivenId(instanceId);
                    Boolean isMSPUser = OrganizationUtil.getInstance().isMSPUser(createdByUserId);    // To check MSP User
                    // The && short-circuits, so the feature-role lookup only runs for MSP users,
                    // and isMSPAdmin is true only when both checks pass.
                    Boolean isMSPAdmin = isMSPUser && PMPUserUtil.isUserWithFeatureRole(createdByUserId,Roles.FeatureRole.get("ActiveDirectory_Sync").roleName);
                    PMPThreadLocal.setIsClientCall("true");
                    PMPThreadLocal.setSkipOrganizationFilter("false");
                    PMPThreadLocal.setOrganization(orgId.toString());
                    PMPThreadLocal.setIsMSPUser(String.valueOf(isMSPUser));
                    PMPThreadLocal.setIsMSPAdmin(String.valueOf(isMSPAdmin));
                }
                Long domainId = null;
                // The OU sync table is checked first; the group sync table is read only when the
                // schedule has no OU rows. With rows in neither, domainId stays null and nothing
                // is synced.
                DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails", "SCHEDULE_ID", instanceId);
                if (dataObj.containsTable("Ptrx_ActiveDirectoryOUSyncDetails")) {
                    domainId = (Long) dataObj.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "DOMAIN_ID");
                } else {
                    dataObj = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryGroupSyncDetails", "SCHEDULE_ID", instanceId);
                    if (dataObj.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails")) {
                        domainId = (Long) dataObj.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "DOMAIN_ID");
                    }
                }
                if (domainId != null) {
                    // One ActiveDirectoryInfo row per AD_ID holds the default domain, controller
                    // names, login and encrypted password.
                    dataObj = PersistenceHandler.getObjects("ActiveDirectoryInfo", "AD_ID", domainId);
                    if (dataObj.containsTable("ActiveDirectoryInfo")) {
                        Row row = dataObj.getFirstRow("ActiveDirectoryInfo");
                        String domainName = (String) row.get("DEFAULTDOMAIN");
                        String dcName = (String) row.get("SERVERNAME");
                        String loginName = (String) row.get("USERNAME");
                        // The stored password is unwrapped in two steps,
                        // PasstrixCryptoUtil.decrypt first and then AuthUtil.decryptString on its
                        // output.
                        String password = AuthUtil.decryptString(PasstrixCryptoUtil.decrypt((String)row.get("PASSWORD")));
                        // Index 0 is read as the resource id and index 1 as the account id of the
                        // domain's managed account.
                        Long[] resourceAccountId = ActiveDirectoryUtil.getResourceAccountId(domainName);
                        long resourceId = 0L;
                        long accountId = 0L;
                        if (resourceAccountId != null && resourceAccountId.length != 0) {
                            resourceId = resourceAccountId[0];
                            accountId = resourceAccountId[1];
                        }
                        // Only when both ids are nonzero does the managed account's name and
                        // current password replace the stored login, so rotated account passwords
                        // are used.
                        if (resourceId != 0 && accountId != 0) {
                            long passwdId = PersistenceHandler.getPasswordId(accountId);
                            loginName = ResourceUtils.getAccountName(passwdId);
                            password = PersistenceHandler.getPassword(passwdId);
                        }
                        // Resources are synced before users, each with isGroup true so both group
                        // rows and OU rows are handled. Because instanceId equals scheduleId, the
                        // Import Now naming branch is taken only when the id is 0.
                        syncResourceGroupsFromAD(domainId, domainName, dcName, loginName, password, scheduleId, true, instanceId, isRunNow);
                        syncUserGroupsFromAD(domainId, domainName, dcName, loginName, password, scheduleId, true, instanceId, isRunNow);
                    }
                }
            }
            // True means no exception escaped, even if no rows matched and nothing was imported.
            return true;
        } catch (Exception ex) {
            // Any failure ends the run. If the resource sync throws, the user sync never starts.
            ex.printStackTrace();
            return false;
        } finally {
            // Runs on success and on failure, so later work on this thread does not inherit this
            // schedule's organization or MSP flags.
            PMPThreadLocal.clearClientThreadSettings();
        }
    }

    /**
     * Overload that supplies a new ActiveDirectoryImportProperties to the full form.
     */
    public static void syncResourceGroupsFromAD(Long domainID, String domainName, String dcName, String loginName, String password, Long scheduleId, boolean isGroup, Long instanceId, boolean isRunNow) throws Exception {
        syncResourceGroupsFromAD(domainID, domainName, dcName, loginName, password, scheduleId, isGroup, instanceId, isRunNow, new ActiveDirectoryImportProperties());
    }

    /**
     * Imports the resources of the groups and OUs configured for the schedule.
     */
    public static void syncResourceGroupsFromAD(Long domainID, String domainName, String dcName, String loginName, String password, Long scheduleId, boolean isGroup, Long instanceId, boolean isRunNow, final ActiveDirectoryImportProperties importProperties) throws Exception {
        // Flags are keyed by organization id, so the syncResourceSchedule marker applies only to
        // the organization set in the thread-local.
        String orgId = MSPUtil.getOrgIdFromThreadLocal();
        PMPThreadLocal.setCustomVariablesElement("syncResourceSchedule_" + orgId, "true");
        String isADImportNow = null;
        long grp_Id = 0L;
        // A run-now caller must first store a map under "RunNow_<org>" holding a JSONObject with a
        // Long groupId and a String isADImportNow. A missing map or entry throws a
        // NullPointerException here.
        if (isRunNow) {
            HashMap<String, Object> getAdImportGrpDetails = (HashMap<String, Object>) PMPThreadLocal.getCustomObjectElement("RunNow_" + orgId);
            JSONObject importedGrpId = (JSONObject) getAdImportGrpDetails.get("AD_Import_Now_Grp_Id_" + orgId);
            grp_Id = (Long) importedGrpId.get("groupId");
            isADImportNow = (String) importedGrpId.get("isADImportNow");
        }
        String taskName = null;
        // An instanceId of 0 marks an Import Now call: the schedule id is used instead, and the
        // task name gets the localized Import Now suffix, for example "Nightly AD - Import Now".
        String scheduleName = ViewScheduleDetails.getScheduleDisplayName(instanceId);
        if (instanceId == 0L) {
            instanceId = scheduleId;
            scheduleName = ViewScheduleDetails.getScheduleDisplayName(instanceId);
            taskName = scheduleName + " - " + I18NUserUtil.getMsg("jsp.admin.ldap.Import_Now");
        } else {
            taskName = scheduleName;
        }
        // The schedule creator's audit name is written into both audit entries.
        Long createdByUserId = AuditUtils.getScheduleCreatedUserId(instanceId);

        String createdByUserAuditName = PMPUtils.getUserAuditName(createdByUserId);
        String type = AuditConstants.aDGroupSyncSchedule;
        String table = "Ptrx_ActiveDirectoryGroupSyncDetails";
        // SERVERNAME split into a controller list, which isDomainAvailable can choose from along
        // with dcName.
        ArrayList sList = getSecondaryDomain(domainID);
        boolean isSSL = isSSLAuthentication(domainID);
        // Inverts the domain's ignore-disabled setting. Boolean.parseBoolean gives false for null
        // or any text other than "true", so disabled accounts are imported unless the setting is
        // exactly true, ignoring case.
        boolean importDisabled = !Boolean.parseBoolean(ActiveDirectoryUtil.getIgnoreDisabled(domainName));
        WorkStationDiscoverUtil util = WorkStationDiscoverUtil.getInstance();
        log.log(Level.FINER, "DCNAME : {0}", dcName);
        log.log(Level.FINER, "SList : {0}", sList);
        // The controller picked here is used for every later query in this call.
        String domainController = ActiveDirectoryUtil.isDomainAvailable(dcName, sList, domainName, loginName, password, util, isSSL);
        // Resource sync rows are stored with IMPORTTYPE 1; the user sync reads rows with 0.
        long importType = 1L;
        String userName = null;
        ADErrorDetails errDetails = new ADErrorDetails(domainName, "SYSTEM");
        if (isGroup) {
            ArrayList<String> selectedOUs = new ArrayList<>();
            Criteria cr = new Criteria(new Column(table, "DOMAIN_ID"), domainID, 0);
            cr = cr.and(new Column(table, "IMPORTTYPE"), importType, 0);
            cr = cr.and(new Column(table, "SCHEDULE_ID"), scheduleId, 0);
            // Narrows to one group only when the run-now flag is exactly "true" and a nonzero
            // group id was stored. Otherwise every matching row of the schedule is synced.
            if("true".equals(isADImportNow) && grp_Id != 0L){
            	cr = cr.and(new Column(table, "GROUP_ID"), grp_Id, 0);
            }
            DataObject dataObj = PersistenceHandler.getObjects(table, cr);
            if (dataObj.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails")) {
                Iterator ir = dataObj.getRows("Ptrx_ActiveDirectoryGroupSyncDetails");
                log.log(Level.FINER, "DomainName : " + domainName);
                log.log(Level.FINER, "domainController : " + domainController);
                log.log(Level.FINER, "loginName : " + loginName);
                log.log(Level.FINER, "[DomainName, domainController, loginName] : [ {0} {1} {2}]", new String[]{domainName, domainController, loginName});
                // Each row adds its ADS path. userName is overwritten on each row, so the owner of
                // the last row read is passed for the whole import.
                while (ir.hasNext()) {
                    Row row = (Row) ir.next();
                    String str = (String) row.get("ADSPATH");
                    selectedOUs.add(str);
                    long userId = ((Long) row.get("USERID")).longValue();
                    userName = PMPUtils.getUserName(userId);
                }
                int len = selectedOUs.size();
                String[] userGrpList = new String[len];
                int i = 0;
                // Paths are stripped of their domain name before being handed over as a plain
                // array, in the same order as the rows.
                for (Object element : selectedOUs) {
                    String userGrp = (String) element;
                    userGrp = ActiveDirectoryUtil.removeDomainName(userGrp);
                    userGrpList[i] = userGrp;
                    i++;
                }
                // If the import throws, no finish entry is written and the exception propagates,
                // skipping the OU section.
                Long taskAuditId = AuditUtils.taskAudit_Start(scheduleName, createdByUserAuditName, type, taskName);
                ActiveDirectoryUtil.importResourcesFromGroups(true, userName, domainName, domainController, loginName, password, errDetails, userGrpList, "localhost", isSSL, importDisabled);
                AuditUtils.taskAudit_Finish(taskAuditId, I18NUserUtil.getMsg("java.LDAPUserSyncTask.Success"), scheduleName, type, taskName);
            }
        }
        // The OU section runs whether or not isGroup is set, reusing the same import type and
        // run-now filter on the OU table.
        table = "Ptrx_ActiveDirectoryOUSyncDetails";
        ArrayList<String> selectedOUs = new ArrayList<>();
        Criteria cr = new Criteria(new Column(table, "DOMAIN_ID"), domainID, 0);
        cr = cr.and(new Column(table, "IMPORTTYPE"), importType, 0);
        cr = cr.and(new Column(table, "SCHEDULE_ID"), scheduleId, 0);
        if("true".equals(isADImportNow) && grp_Id != 0L){
        	cr = cr.and(new Column(table, "GROUP_ID"), grp_Id, 0);
        }
        DataObject dataObj = PersistenceHandler.getObjects(table, cr);
        // Read per domain and passed to importResourcesFromOUs as its isTree argument.
        boolean isTree = getTreeStatus(domainID);
        if (dataObj.containsTable("Ptrx_ActiveDirectoryOUSyncDetails")) {
            Iterator ir = dataObj.getRows("Ptrx_ActiveDirectoryOUSyncDetails");
            log.log(Level.FINER, "DomainName : " + domainName);
            log.log(Level.FINER, "domainController : " + domainController);
            log.log(Level.FINER, "loginName : " + loginName);
            log.log(Level.FINER, "[DomainName, domainController, loginName] : [ {0} {1} {2}]", new String[]{domainName, domainController, loginName});
            while (ir.hasNext()) {
                Row row = (Row) ir.next();
                String str = (String) row.get("ADSPATH");
                // The stored value is looked up as a group name in Ptrx_ADOUImportDetails and
                // replaced by that row's ADS path. If no row matches, null is added.
                str = getAdsPath(domainName, str);
                selectedOUs.add(str);
                long userId = ((Long) row.get("USERID")).longValue();
                userName = PMPUtils.getUserName(userId);
            }
            // Separate audit pair, so a schedule with both group and OU rows produces two audit
            // entries.
            Long taskAuditId = AuditUtils.taskAudit_Start(scheduleName, createdByUserAuditName, type, taskName);
            ActiveDirectoryUtil.importResourcesFromOUs(true, userName, domainName, domainController, loginName, password, errDetails, selectedOUs, "localhost", isSSL, isTree, false, importDisabled);
            AuditUtils.taskAudit_Finish(taskAuditId, I18NUserUtil.getMsg("java.LDAPUserSyncTask.Success"), scheduleName, type, taskName);
        }
    }

    /**
     * Checks whether the corresponding domain is SSL enabled
     *
     * @param domainID domain ID
     * @return boolean
     * @throws Exception
     */
    public static boolean isSSLAuthentication(Long domainID) throws Exception {
        // Missing row, null, or any value other than exactly "SSL" (case-sensitive) gives false.
        boolean isSSL = false;
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryInfo", "AD_ID", domainID);
        if (dataObj.containsTable("Ptrx_ActiveDirectoryInfo")) {
            String authMech = (String) dataObj.getFirstValue("Ptrx_ActiveDirectoryInfo", "AUTHENTICATION");
            if (authMech != null && "SSL".equals(authMech)) {
                isSSL = true;
            }
        }
        return isSSL;
    }

    /**
     * Returns the secondary domains corresponding to the primary domain
     *
     * @param domainId domain Id
     * @return List
     * @throws Exception
     */
    public static ArrayList getSecondaryDomain(Long domainId) throws Exception {
        // SERVERNAME may hold several controllers separated by commas, each trimmed, for example
        // "dc1, dc2" becomes [dc1, dc2]. With no row or a null value the list is empty.
        ArrayList sList = new ArrayList();
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryInfo", "AD_ID", domainId);
        if (dataObj.containsTable("Ptrx_ActiveDirectoryInfo")) {
            String secDomain = (String) dataObj.getFirstValue("Ptrx_ActiveDirectoryInfo", "SERVERNAME");
            if (secDomain != null) {
                String[] sDomains = secDomain.split(",");
                for (String sDomain : sDomains) {
                    sList.add(sDomain.trim());
                }
            }
        }
        return sList;
    }

    /**
     * Overload that supplies a new ActiveDirectoryImportProperties to the full form.
     */
    public static void syncUserGroupsFromAD(Long domainID, String domainName, String dcName, String loginName, String password, Long scheduleId, boolean isGroup, Long instanceId, boolean isRunNow) throws Exception {
        syncUserGroupsFromAD(domainID, domainName, dcName, loginName, password, scheduleId, isGroup, instanceId, isRunNow, new ActiveDirectoryImportProperties());
    }

    /**
     * Imports the users of the groups and OUs configured for the schedule.
     */
    public static void syncUserGroupsFromAD(Long domainID, String domainName, String dcName, String loginName, String password, Long scheduleId, boolean isGroup, Long instanceId, boolean isRunNow, final ActiveDirectoryImportProperties importProperties) throws Exception {
        // This set is rebuilt for each OU in the loop below from that OU's own synced children.
        HashSet<String> childADsPathSet = new HashSet<>();
        // Marks the thread as running a user sync and an AD import for this organization, keyed
        // like the resource flag.
        String orgId = MSPUtil.getOrgIdFromThreadLocal();
        PMPThreadLocal.setCustomVariablesElement("syncUserSchedule_" + orgId, "true");
        PMPThreadLocal.setCustomVariablesElement("isImportFromAD_" + orgId, "1");
        String isADImportNow = null;
        long grp_Id = 0L;
        // Same run-now contract as the resource sync: the map under "RunNow_<org>" must exist or a
        // NullPointerException is thrown.
        if (isRunNow) {
            HashMap<String, Object> getAdImportGrpDetails = (HashMap<String, Object>) PMPThreadLocal.getCustomObjectElement("RunNow_" + orgId);
            JSONObject importedGrpId = (JSONObject) getAdImportGrpDetails.get("AD_Import_Now_Grp_Id_" + orgId);
            grp_Id = (Long) importedGrpId.get("groupId");
            isADImportNow = (String) importedGrpId.get("isADImportNow");
        }
        String taskName = null;
        String scheduleName = ViewScheduleDetails.getScheduleDisplayName(instanceId);
        if (instanceId == 0L) {
            instanceId = scheduleId;
            scheduleName = ViewScheduleDetails.getScheduleDisplayName(instanceId);
            taskName = scheduleName + " - " + I18NUserUtil.getMsg("jsp.admin.ldap.Import_Now");
        } else {
            taskName = scheduleName;
        }
        Long createdByUserId = AuditUtils.getScheduleCreatedUserId(instanceId);
        String createdByUserAuditName = PMPUtils.getUserAuditName(createdByUserId);
        // Audited as a user sync, unlike the resource sync's group-sync type.
        String type = AuditConstants.aDUserSyncSchedule;
        ArrayList sList = getSecondaryDomain(domainID);
        boolean isSSL = isSSLAuthentication(domainID);
        WorkStationDiscoverUtil util = WorkStationDiscoverUtil.getInstance();
        log.log(Level.FINER, "DCNAME : {0}", dcName);
        log.log(Level.FINER, "SList : {0}", sList);
        String domainController = ActiveDirectoryUtil.isDomainAvailable(dcName, sList, domainName, loginName, password, util, isSSL);
        // Holds group paths first. It is replaced at the OU stage so group paths do not reach the
        // OU loop.
        ArrayList selectedOUs = new ArrayList();
        ADErrorDetails errDetails = new ADErrorDetails(domainName, "SYSTEM");
        // User sync rows are stored with IMPORTTYPE 0.
        long importType = 0L;
        String userName = null;
        if (isGroup) {
            String table = "Ptrx_ActiveDirectoryGroupSyncDetails";
            Criteria cr = new Criteria(new Column(table, "DOMAIN_ID"), domainID, 0);
            cr = cr.and(new Column(table, "IMPORTTYPE"), importType, 0);
            cr = cr.and(new Column(table, "SCHEDULE_ID"), scheduleId, 0);
            if("true".equals(isADImportNow) && grp_Id != 0L){
            	cr = cr.and(new Column(table, "GROUP_ID"), grp_Id, 0);
            }
            DataObject dataObj = PersistenceHandler.getObjects(table, cr);
            if (dataObj.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails")) {
                Iterator ir = dataObj.getRows("Ptrx_ActiveDirectoryGroupSyncDetails");
                while (ir.hasNext()) {
                    Row row = (Row) ir.next();
                    String str = (String) row.get("ADSPATH");
                    str = ActiveDirectoryUtil.removeDomainName(str);
                    selectedOUs.add(str);
                    long userId = ((Long) row.get("USERID")).longValue();
                    userName = PMPUtils.getUserName(userId);
                }
                // Resolves the selected group paths on the chosen controller into group details.
                // The SSL flag is set on the result before it is passed to importADUserGroups.
                DomainUserGroupDetails dugDetails = ADUserGroupsSync.createUserGroupFromDomain(domainName, domainController, loginName, password, selectedOUs, isSSL);
                dugDetails.setSSLAuthentication(isSSL);
                Long taskAuditId = AuditUtils.taskAudit_Start(scheduleName, createdByUserAuditName, type, taskName);
                ActiveDirectoryUtil.importADUserGroups(true, "SYSTEM", "", errDetails, "localhost", 7272, userName, domainName, domainController, loginName, password, dugDetails);
                AuditUtils.taskAudit_Finish(taskAuditId, I18NUserUtil.getMsg("java.LDAPUserSyncTask.Success"), scheduleName, type, taskName);
            }
        }
        // The OU stage runs for both values of isGroup. Only the child-OU subtraction below
        // depends on isGroup being false.
        String table = "Ptrx_ActiveDirectoryOUSyncDetails";
        String prefix = "";
        String errorMsg = "";
        String ipAddress = "localhost";
        boolean isDomainUpdate = false;
        // Maps each OU's ADS path to its node name. Hashtable rejects null keys and values, which
        // is why only non-null pairs are stored.
        Hashtable<Object, Object> groupHash = new Hashtable<>();
        ArrayList selectedOUList = new ArrayList<>();
        selectedOUs = new ArrayList<>();
        Criteria cr = new Criteria(new Column(table, "DOMAIN_ID"), domainID, 0);
        cr = cr.and(new Column(table, "IMPORTTYPE"), importType, 0);
        cr = cr.and(new Column(table, "SCHEDULE_ID"), scheduleId, 0);
        if("true".equals(isADImportNow) && grp_Id != 0L){
        	cr = cr.and(new Column(table, "GROUP_ID"), grp_Id, 0);
        }
        DataObject dataObj = PersistenceHandler.getObjects(table, cr);
        if (dataObj.containsTable("Ptrx_ActiveDirectoryOUSyncDetails")) {
            Iterator ir = dataObj.getRows("Ptrx_ActiveDirectoryOUSyncDetails");
            while (ir.hasNext()) {
                Row row = (Row) ir.next();
                String str = (String) row.get("ADSPATH");
                str = getAdsPath(domainName, str);
                selectedOUs.add(str);
                long userId = ((Long) row.get("USERID")).longValue();
                userName = PMPUtils.getUserName(userId);
            }
        }
        // selectedOUs was just assigned a new list, so this check always passes and an empty list
        // simply skips the loop.
        if (selectedOUs != null) {
            int len = selectedOUs.size();
            for (int i = 0; i < len; i++) {
                String adsPath = (String) selectedOUs.get(i);
                String nodeName = "";
                // isPath and isUserOU true make getNodeName look up the GROUPNAME stored for this
                // ADS path. isFirstSync false keeps that lookup from being skipped.
                nodeName = getNodeName(false, domainName, adsPath, true, true, false);
                selectedOUList.add(adsPath);
                if (nodeName != null && adsPath != null) {
                    groupHash.put(adsPath, nodeName);
                }
            }
        }
        // Maps each lower-cased user name to the node name of its OU. A user found in two OUs
        // keeps the later OU's name, because put overwrites.
        Hashtable userHash = new Hashtable<>();
        // After the loop this holds the node name of the last OU processed, which the delete
        // branch below uses.
        String groupName = new String();
        ArrayList<String> emptyOrgUnitNames = new ArrayList<>();
        boolean usersQueryFailed = false;
        if (selectedOUs != null) {
            int iCount = selectedOUList.size();
            for (int i = 0; i < iCount; i++) {
                groupName = (String) groupHash.get(selectedOUList.get(i));
                String[] users = null;
                String[] tempUsers = null;
                try {
                    // Fetches every user under this OU with the configured credentials and SSL
                    // setting.
                    users = util.getADUsersFromDomain(domainName, (String) selectedOUList.get(i), loginName, password, "19700101000000", isSSL);
                    if (!isGroup) {
                        // users of child OUs that are synced on their own are left out
                        String nodeName = getNodeName(false, domainName, (String) selectedOUList.get(i), true, true, false);
                        // Finds this OU's id so its descendants can be walked through PARENTID
                        // links.
                        long ouId = ActiveDirectoryUtil.getOUId((String) selectedOUList.get(i), nodeName);
                        // Example: OU X lists users [a, b, c] and its child Y, synced by its own
                        // row, lists [b], so X keeps [a, c]. Each such child removes its users in
                        // turn.
                        childADsPathSet = getChildADsPath(new HashSet<String>(), ouId, 0L);
                        Iterator<String> iterator = childADsPathSet.iterator();
                        while (iterator.hasNext()) {
                            String adsPathFromSet = iterator.next();
                            tempUsers = util.getADUsersFromDomain(domainName, adsPathFromSet, loginName, password, "19700101000000", isSSL);
                            ArrayList<String> list1 = new ArrayList<>(Arrays.asList(users));
                            ArrayList<String> list2 = new ArrayList<>(Arrays.asList(tempUsers));
                            list1.removeAll(list2);
                            users = list1.toArray(new String[0]);
                        }
                    }
                } catch (Exception ex) {
                    // One failing OU adds its name to the error text and sets the failure flag,
                    // then the loop moves on, so the other OUs are still imported.
                    ex.printStackTrace();
                    errorMsg += I18NUserUtil.getMsg("java.ADOUGroupSyncTask.brError_occurred_while_getting_the") + groupName;
                    errDetails.setErrorMessage(errorMsg);
                    usersQueryFailed = true;
                    continue;
                }
                // Lower-casing merges names that differ only in case into one key.
                if (users != null && users.length > 0) {
                    for (String user : users) {
                        if (user != null) {
                            userHash.put(user.toLowerCase(), groupName);
                        }
                    }
                } else {
                    // An OU with no users is still passed on under an empty key and listed in
                    // emptyOrgUnitNames. Several empty OUs share that key, so only the last name
                    // stays in the map but all appear in the list.
                    userHash.put("", groupName);
                    emptyOrgUnitNames.add(groupName);
                }
            }
        }
        // userHash is empty only when no OU rows matched or every OU query failed, because every OU
        // read successfully above adds at least one entry.
        if (userHash.size() != 0) {
            // One audit pair covers the import of every OU's users in a single call.
            Long taskAuditId = AuditUtils.taskAudit_Start(scheduleName, createdByUserAuditName, type, taskName);
            isDomainUpdate = ActiveDirectoryUtil.importADUsersFromOU(true, prefix, ipAddress, isDomainUpdate, userName, I18NUtil.getMsg("java.LDAPUserSyncTask.Success"), 7272, errDetails, userName, userHash, new ArrayList(), domainName, domainController, loginName, password, isSSL, emptyOrgUnitNames);
            AuditUtils.taskAudit_Finish(taskAuditId, I18NUserUtil.getMsg("java.LDAPUserSyncTask.Success"), scheduleName, type, taskName);
        } else if (!usersQueryFailed) {
            // Without any failure, an empty map here means no OU rows matched. This branch is
            // skipped whenever any OU query failed.
            ActiveDirectoryUtil.deleteUsersFromGroup(domainName, groupName);
        }
    }

    /**
     * Returns the ADSPath which corresponds to the given node name.
     *
     * @param domainName String
     * @param nodeName   String
     * @return String
     * @throws Exception
     */
    public static String getAdsPath(String domainName, String nodeName) throws Exception {
        // Returns null when no Ptrx_ADOUImportDetails row for this domain matches the name.
        String str = null;
        Criteria cr = null;
        // Names containing a backslash are passed through ClientUtil.escapeChars first, so the
        // backslash is matched literally rather than read as an escape.
        if (nodeName.contains("\\")) {
            cr = new Criteria(new Column("Ptrx_ADOUImportDetails", "GROUPNAME"), ClientUtil.escapeChars(nodeName, "\\"), 2);
        } else {
            cr = new Criteria(new Column("Ptrx_ADOUImportDetails", "GROUPNAME"), nodeName, 2);
        }
        // Matches are limited to the given domain, and the ADS path of the first matching row is
        // returned.
        cr = cr.and(new Criteria(new Column("Ptrx_ADOUImportDetails", "DOMAINNAME"), domainName, 0));
        DataObject dob = PersistenceHandler.getObjects("Ptrx_ADOUImportDetails", cr);
        if (dob.containsTable("Ptrx_ADOUImportDetails")) {
            str = (String) dob.getFirstValue("Ptrx_ADOUImportDetails", "ADSPATH");
        }
        return str;
    }

    /**
     * Returns the Node Name(ou name) which corresponds to the given ADSPath.
     *
     * @param isSync     boolean
     * @param domainName String
     * @param adsPath    String
     * @param isPath     boolean
     * @param isUserOU   boolean
     * @param isFirstSync boolean
     * @return String
     * @throws Exception
     */
    public static String getNodeName(boolean isSync, String domainName, String adsPath, boolean isPath, boolean isUserOU, boolean isFirstSync) throws Exception {
        String nodeName = null;
        // nodeName is always null at this point, so only isFirstSync decides; with isFirstSync
        // true the method returns null with no lookup.
        if ((nodeName == null) && (!isFirstSync)) {
            if (isUserOU) {
                Criteria c1 = null;
                if (isPath) {
                    String ou = "";
                    String adsPathforEscapeChar = "";
                    String tempStr = adsPath;
                    String matchStr = null;
                    // Collects OU= or CN= names from left to right, adding each to the front. For
                    // "OU=Sales,OU=East,DC=corp,DC=com", ou becomes "Sales\" and then
                    // "East\Sales\". OU= is matched before CN= whenever both occur.
                    while (tempStr.contains("OU=") || tempStr.contains("CN=")) {
                        int ouIndex = 0;
                        matchStr = tempStr.contains("OU=") ? "OU=" : "CN=";
                        ouIndex = tempStr.indexOf(matchStr);
                        ou = tempStr.substring(ouIndex + 3, tempStr.indexOf(",", ouIndex)) + "\\" + ou;
                        tempStr = tempStr.substring(tempStr.indexOf(",", ouIndex) + 1, tempStr.length());
                    }
                    // Drops the trailing backslash, giving "East\Sales" in that example.
                    adsPathforEscapeChar = ou.length() > 0 ? ou.substring(0, ou.length() - 1) : ou;
                    // The full ADS path is escaped only when two or more OU or CN parts were
                    // found. A single-part path such as "OU=Sales,DC=corp" is matched unescaped.
                    if (adsPathforEscapeChar.contains("\\")) {
                        c1 = new Criteria(new Column("Ptrx_ADOUImportDetails", "ADSPATH"), ClientUtil.escapeChars(adsPath, "\\"), 2);
                    } else {
                        c1 = new Criteria(new Column("Ptrx_ADOUImportDetails", "ADSPATH"), adsPath, 2);
                    }
                } else if (adsPath.contains("\\")) {
                    c1 = new Criteria(new Column("Ptrx_ADOUImportDetails", "GROUPNAME"), ClientUtil.escapeChars(adsPath, "\\"), 0);
                } else {
                    c1 = new Criteria(new Column("Ptrx_ADOUImportDetails", "GROUPNAME"), adsPath, 0);
                }
                Criteria c2 = c1.and(new Criteria(new Column("Ptrx_ADOUImportDetails", "DOMAINNAME"), domainName, 0));
                DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ADOUImportDetails", c2);
                if (dataObj.containsTable("Ptrx_ADOUImportDetails")) {
                    nodeName = (String) dataObj.getFirstValue("Ptrx_ADOUImportDetails", "GROUPNAME");
                }
            } else {
                // For non-user OUs the input itself is returned. When system property
                // ouimport.escapecomma is true, every backslash is removed first, so "Sales\,East"
                // becomes "Sales,East".
                boolean escapeCommaInOUName = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("ouimport.escapecomma", "false"));
                if (escapeCommaInOUName) {
                    adsPath = adsPath.replaceAll("\\\\","");
                }
                nodeName = adsPath;
            }
        }
        return nodeName;
    }

    /**
     * Only logs; a sync already in progress runs to completion.
     */
    @Override
    public void stopTask() throws Exception {
        log.log(Level.FINEST, "stopTask called");
    }

    /**
     * Returns the ISTREE setting of the domain's sync details, true if none is stored.
     *
     * @param domainID Long
     * @return boolean
     * @throws Exception
     */
    private static boolean getTreeStatus(Long domainID) throws Exception {
        // Defaults to true when the id is null, no sync-details row exists, or ISTREE is null.
        boolean isTree = true;
        if (domainID != null) {
            DataObject dObj = PersistenceHandler.getObjects("Ptrx_ADSyncDetails", "DOMAIN_ID", domainID);
            if (dObj.containsTable("Ptrx_ADSyncDetails")) {
                Boolean val = (Boolean) dObj.getFirstValue("Ptrx_ADSyncDetails", "ISTREE");
                if (val != null) {
                    isTree = val.booleanValue();
                }
            }
        }
        return isTree;
    }

    /**
     * Returns the child ADSPaths of OU
     *
     * @param childADsPathSet HashSet
     * @param ouId            long
     * @throws DataAccessException
     * @return HashSet
     */
    private static HashSet getChildADsPath(HashSet childADsPathSet, long ouId, long importType) throws DataAccessException {
        // Depth-first walk over PARENTID links. The passed-in set is filled and returned. Every
        // descendant is visited, even below a child that is not synced itself.
        Criteria cr1 = new Criteria(new Column("Ptrx_ADOUImportDetails", "PARENTID"), Long.valueOf(ouId), 0);
        DataObject dObj = PersistenceHandler.persistence.get("Ptrx_ADOUImportDetails", cr1);
        if (!dObj.isEmpty()) {
            Iterator iterator = dObj.getRows("Ptrx_ADOUImportDetails");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                String adsPath = (String) row.get("ADSPATH");
                // Holds the child's OUID, which is used both for the sync check and as the parent
                // id in the recursive call.
                long orgId = ((Long) row.get("OUID"));
                // Only children with a sync row of the matching import type are added, so their
                // users can be subtracted from the parent OU.
                boolean childIsPresent = childIsPresentInSync(orgId, importType);
                if (childIsPresent) {
                    childADsPathSet.add(adsPath);
                }
                // Recursion continues below every child, so a synced grandchild under an unsynced
                // child is still found.
                getChildADsPath(childADsPathSet, orgId, importType);
            }
        }
        return childADsPathSet;
    }

    /**
     * Checks whether the OU is imported into any of the Schedule or not.
     *
     * @param orgId      long
     * @param importType long
     * @return boolean
     * @throws DataAccessException
     */
    private static boolean childIsPresentInSync(long orgId, long importType) throws DataAccessException {
        // Any OU sync row with this OUID counts, whatever its schedule or domain.
        boolean result = false;
        Criteria cr1 = new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "OUID"), Long.valueOf(orgId), 0);
        // An import type of 0 checks user rows; any other value checks rows with IMPORTTYPE 1.
        if (importType == 0L) {
            cr1 = cr1.and(new Criteria(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "IMPORTTYPE"), Integer.valueOf(0), 0));
        } else {
            cr1 = cr1.and(new Criteria(Column.getColumn("Ptrx_ActiveDirectoryOUSyncDetails", "IMPORTTYPE"), Integer.valueOf(1), 0));
        }
        DataObject dObj = PersistenceHandler.persistence.get("Ptrx_ActiveDirectoryOUSyncDetails", cr1);
        // True once at least one matching row is present.
        if ((dObj.containsTable("Ptrx_ActiveDirectoryOUSyncDetails")) && (dObj.size("Ptrx_ActiveDirectoryOUSyncDetails") > 0)) {
            result = true;
        }
        return result;
    }

    @Override
    public String getTaskOperationType() {
        // Reports the group-sync audit type for this task, whichever sync runs.
        return AuditConstants.aDGroupSyncSchedule;
    }

    @Override
    public String getTaskName() {
        // Returns an empty name; the sync methods build their own task names from the schedule
        // name.
        return "";
    }

    @Override
    public PMPTask.Call_Execute_Task_For getExecutionOrgMode() {
        // The task runs in the organization found from its instance id, matching the MSP setup in
        // executePMPTask.
        return PMPTask.Call_Execute_Task_For.CURRENT_ORG_FROM_INSTANCE_ID;
    }

    @Override
    public boolean recordTaskAudit() {
        // Returns false; this task writes its own audit entries through taskAudit_Start and
        // taskAudit_Finish inside each sync method.
        return false;
    }
}
