package com.adventnet.passtrix.utils;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.ViewScheduleDetails;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.tasks.ADGroupsSyncTask;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class ActiveDirectoryUtil {

    private static Logger log = Logger.getLogger(ActiveDirectoryUtil.class.getName());

    public static Row getADRow(long domainId, long groupId, long importType, Boolean isFromOU) throws Exception {
        Row adRow = null;
        // isFromOU is unboxed here, so a null value throws. The result is null when no sync row
        // matches all three keys.
        if (isFromOU) {
            Criteria crit = new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "IMPORTTYPE"), importType, 0);
            crit = crit.and(new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "GROUP_ID"), groupId, 0));
            crit = crit.and(new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "DOMAIN_ID"), domainId, 0));
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails", crit);
            if (dataObj.containsTable("Ptrx_ActiveDirectoryOUSyncDetails")) {
                adRow = dataObj.getRow("Ptrx_ActiveDirectoryOUSyncDetails");
            }
        } else {
            Criteria crit = new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "IMPORTTYPE"), importType, 0);
            crit = crit.and(new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "GROUP_ID"), groupId, 0));
            crit = crit.and(new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "DOMAIN_ID"), domainId, 0));
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryGroupSyncDetails", crit);
            if (dataObj.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails")) {
                adRow = dataObj.getRow("Ptrx_ActiveDirectoryGroupSyncDetails");
            }
        }
        return adRow;
    }

    public static JSONObject importADUsersNow(Long domainId, Long groupId, boolean isFromOU, Long type) throws Exception {
        return importADUsersNow(domainId, groupId, isFromOU, type, new ActiveDirectoryImportProperties());
    }

    public static JSONObject importADUsersNow(Long domainId, Long groupId, boolean isFromOU, Long type, ActiveDirectoryImportProperties activeDirectoryImportProperties) throws Exception {
        String orgId = MSPUtil.getOrgIdFromThreadLocal();
        boolean isRunNow = true;
        HashMap<String, Object> customObj = new HashMap<>();
        JSONObject grpIdJson = new JSONObject();
        grpIdJson.put("groupId", groupId);
        grpIdJson.put("isADImportNow", "true");
        customObj.put("AD_Import_Now_Grp_Id_" + orgId, grpIdJson);
        JSONObject jsonObj = new JSONObject();
        // instanceId is passed as 0 for every run-now sync.
        long instanceId = 0, scheduleId = 0;
        DataObject dataObj;
        if (isFromOU) {
            PMPThreadLocal.setCustomVariablesElement("isGroup_" + orgId, "false");
            Criteria crit = new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "GROUP_ID"), groupId, 0);
            crit = crit.and(new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "IMPORTTYPE"), type, 0));
            DataObject dataObj1 = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails", crit);
            if (dataObj1.containsTable("Ptrx_ActiveDirectoryOUSyncDetails")) {
                // scheduleId stays 0 when no sync row matches this group and import type. Unlike
                // getADRow, this lookup does not filter by domain.
                scheduleId = (Long) dataObj1.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "SCHEDULE_ID");
            }
        } else {
            PMPThreadLocal.setCustomVariablesElement("isGroup_" + orgId, "true");
            Criteria crit = new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "GROUP_ID"), groupId, 0);
            crit = crit.and(new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "IMPORTTYPE"), type, 0));
            dataObj = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryGroupSyncDetails", crit);
            if (dataObj.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails")) {
                scheduleId = (Long) dataObj.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "SCHEDULE_ID");
            }
        }
        // This is stored in the thread-local objects before the sync call runs. The key carries
        // the org id, so a run for one org leaves another org's entry alone.
        PMPThreadLocal.setCustomObjectsElement("RunNow_" + orgId, customObj);
        // A null domain id gives {"Key":"Failure"}. An id with no ActiveDirectoryInfo row returns
        // an empty JSON object with no "Key" at all.
        if (domainId != null) {
            dataObj = PersistenceHandler.getObjects("ActiveDirectoryInfo", "AD_ID", domainId);
            if (dataObj.containsTable("ActiveDirectoryInfo")) {
                Row row = dataObj.getFirstRow("ActiveDirectoryInfo");
                String domainName = (String) row.get("DEFAULTDOMAIN");
                String dcName = (String) row.get("SERVERNAME");
                String loginName = (String) row.get("USERNAME");
                // The stored password goes through two decryption steps, the PMP one first and
                // then AuthUtil. The order must match how it was stored.
                String password = AuthUtil.decryptString(PMPAPI.getInstance().getPMPED().decryptPassword((String) row.get("PASSWORD")));
                Long[] resourceAccountId = getResourceAccountId(domainName);
                long resourceId = 0, accountId = 0;
                // Both ids must be non-zero for the resource account override below. Otherwise the
                // domain's own stored login is used.
                if (resourceAccountId != null && resourceAccountId.length != 0) {
                    resourceId = resourceAccountId[0];
                    accountId = resourceAccountId[1];
                }
                // A mapped resource account overrides the stored domain credentials
                if (resourceId != 0 && accountId != 0) {
                    long passwdId = PersistenceHandler.getPasswordId(accountId);
                    loginName = ResourceUtils.getAccountName(passwdId);
                    password = PersistenceHandler.getPassword(passwdId);
                }
                // The flag is read back from the thread-local variable set in the branch above, so
                // those calls must stay ahead of this line. It holds "false" for an OU import and
                // "true" for a group import.
                boolean isGroup = Boolean.parseBoolean(PMPThreadLocal.getCustomVariablesElement("isGroup_" + orgId));
                // A type of 0 syncs user groups; any other value syncs resource groups. Both type
                // and isFromOU are unboxed, so a null type throws here.
                if (type == 0) {
                    ADGroupsSyncTask.syncUserGroupsFromAD(domainId, domainName, dcName, loginName, password, scheduleId, isGroup, instanceId, isRunNow, activeDirectoryImportProperties);
                    jsonObj.put("Key", "Success");
                } else {
                    ADGroupsSyncTask.syncResourceGroupsFromAD(domainId, domainName, dcName, loginName, password, scheduleId, isGroup, instanceId, isRunNow, activeDirectoryImportProperties);
                    jsonObj.put("Key", "Success");
                }
            }
        } else {
            jsonObj.put("Key", "Failure");
        }

        return jsonObj;
    }

    public static void updateScheduleOwner(Long schId, long changeOwnerUserId, long groupId) throws Exception {
        Row adRow = null;
        // Only the first mapping row for this schedule is changed. The data object is sent for
        // update even when the table is empty.
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ScheduleUserMapping", "INSTANCEID", schId);
        if (dataObj.containsTable("Ptrx_ScheduleUserMapping")) {
            adRow = dataObj.getFirstRow("Ptrx_ScheduleUserMapping");
            adRow.set("CREATEDUSERID", changeOwnerUserId);
            String userName = PersistenceHandler.getUserName(changeOwnerUserId);
            adRow.set("CREATEDUSERFULLNAME", userName);
            dataObj.updateRow(adRow);
        }
        PersistenceHandler.persistence.update(dataObj);
    }

    public static String updateTFAStatusForADSync(String loginUser, long domainId, String adsPath, boolean isFromOU, long importType, String viewName, boolean isTFAEnabled) throws Exception {
        boolean isTFAEnableGobally = TwoFactorAuthUtils.isTwoFactorEnabledGlobaly();
        String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
        String message = null;
        // Only exceptions inside this block become "Failure", logged at INFO. Failures in the TFA
        // check or host lookup above still propagate to the caller.
        try {
            message = "Success";
            // The sync row is written only while two-factor authentication is enabled globally.
            // The audit entry below is written either way.
            if (isTFAEnableGobally) {

                if (isFromOU) {
                    Criteria crit = new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "IMPORTTYPE"), importType, 0);
                    crit = crit.and(new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "ADSPATH"), adsPath, 0));
                    crit = crit.and(new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "DOMAIN_ID"), domainId, 0));
                    DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails", crit);
                    if (dataObj.containsTable("Ptrx_ActiveDirectoryOUSyncDetails")) {
                        Row row = dataObj.getRow("Ptrx_ActiveDirectoryOUSyncDetails");
                        row.set("ISTFAENABLED", isTFAEnabled);
                        dataObj.updateRow(row);
                        PersistenceHandler.update(dataObj);
                    }
                } else {
                    Criteria crit = new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "IMPORTTYPE"), importType, 0);
                    crit = crit.and(new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "ADSPATH"), adsPath, 0));
                    crit = crit.and(new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "DOMAIN_ID"), domainId, 0));
                    DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryGroupSyncDetails", crit);
                    if (dataObj.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails")) {
                        Row row = dataObj.getRow("Ptrx_ActiveDirectoryGroupSyncDetails");
                        row.set("ISTFAENABLED", isTFAEnabled);
                        dataObj.updateRow(row);
                        PersistenceHandler.update(dataObj);
                    }
                }
            }
            if (isTFAEnabled) {
                PersistenceHandler.userAudit(adsPath, loginUser, ipAddress, AuditConstants.twofactorAuthenticationModified, I18NUtil.getMsg("java.AuditConstants.Twofactor_Authentication_Enabled"));
            } else {

                PersistenceHandler.userAudit(adsPath, loginUser, ipAddress, AuditConstants.twofactorAuthenticationModified, I18NUtil.getMsg("java.AuditConstants.Twofactor_Authentication_Disabled"));
            }

        } catch (Exception e) {
            message = "Failure";
            log.log(Level.INFO, e.getMessage());
        }
        return message;
    }

    public static void updateADSyncTables(String langCode) throws Exception {
        long langId = 0;
        Boolean isLanguageAllowed = I18NUtil.isLanguageAllowed;
        Criteria crit = new Criteria(new Column("Ptrx_SupportedLanguages", "LANGUAGECODE"), langCode, 0);
        DataObject dataObject = PersistenceHandler.getObjects("Ptrx_SupportedLanguages", crit);
        if (dataObject != null) {
            Row row = dataObject.getRow("Ptrx_SupportedLanguages");
            langId = (Long) row.get("LANGUAGEID");
        }
        // This runs only when language selection is not allowed. In that case every group and OU
        // sync row is forced to the given language id.
        if (!isLanguageAllowed) {
            DataObject dataObject1 = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryGroupSyncDetails", null);
            if (dataObject1.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails")) {
                Iterator iterator = dataObject1.getRows("Ptrx_ActiveDirectoryGroupSyncDetails");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    row.set("LANGUAGEID", langId);
                    dataObject1.updateRow(row);
                }
                PersistenceHandler.persistence.update(dataObject1);
            }
            DataObject dataObject2 = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails", null);
            if (dataObject2.containsTable("Ptrx_ActiveDirectoryOUSyncDetails")) {
                Iterator iterator = dataObject2.getRows("Ptrx_ActiveDirectoryOUSyncDetails");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    row.set("LANGUAGEID", langId);
                    dataObject2.updateRow(row);
                }
                PersistenceHandler.persistence.update(dataObject2);
            }
        }

    }

    private static String fetchADsPath(String domainName, String nodeName) throws Exception {
        String str = null;
        Criteria criteria = null;
        // A group name containing a backslash is escaped before it is matched. The domain name
        // must match with comparison mode 0. The method returns null when nothing matches.
        if (nodeName.contains("\\")) {
            criteria = new Criteria(new Column("Ptrx_ADOUDetails", "GROUPNAME"), ClientUtil.escapeChars(nodeName, "\\"), 2);
        } else {
            criteria = new Criteria(new Column("Ptrx_ADOUDetails", "GROUPNAME"), nodeName, 2);
        }
        criteria = criteria.and(new Criteria(new Column("Ptrx_ADOUDetails", "DOMAINNAME"), domainName, 0));
        DataObject dob = PersistenceHandler.getObjects("Ptrx_ADOUDetails", criteria);
        if (dob.containsTable("Ptrx_ADOUDetails")) {
            str = (String) dob.getFirstValue("Ptrx_ADOUDetails", "ADSPATH");
        }
        return str;
    }

    public static long getOUId(String adsPath, String groupName) throws Exception {
        long ouId = 0;
        Criteria criteria = null;
        // The same backslash escaping is applied here as in fetchADsPath. The method returns 0
        // when no imported OU matches.
        if (groupName.contains("\\")) {
            criteria = new Criteria(new Column("Ptrx_ADOUImportDetails", "GROUPNAME"), ClientUtil.escapeChars(groupName, "\\"), 2);
        } else {
            criteria = new Criteria(new Column("Ptrx_ADOUImportDetails", "GROUPNAME"), groupName, 2);
        }
        criteria = criteria.and(new Criteria(new Column("Ptrx_ADOUImportDetails", "ADSPATH"), adsPath, 0));
        DataObject dob = PersistenceHandler.getObjects("Ptrx_ADOUImportDetails", criteria);
        if (dob.containsTable("Ptrx_ADOUImportDetails")) {
            ouId = (Long) dob.getFirstValue("Ptrx_ADOUImportDetails", "OUID");
        }
        return ouId;
    }

    public static Set<String> addUserGroupNamesForADStatusMessage(String[] userGrpList, String[] cUserGroups, String domainName) {
        // Insertion order is kept and duplicates are dropped. For example, domain CORP with group
        // Admins in both arrays yields one HTML-encoded entry, CORP\Admins. Null entries and
        // groups missing from the loaded AD list are skipped.
        Set<String> importedGroupNames = new LinkedHashSet<>();
        if (userGrpList != null && userGrpList.length > 0) {
            for (int i = 0; i < userGrpList.length; i++) {
                if (userGrpList[i] != null && isGroupPresentInAD(userGrpList[i])) {
                    importedGroupNames.add(PasstrixliteUtil.encodeHTMLAttribute(domainName + "\\" + userGrpList[i]));
                }
            }
        }
        if (cUserGroups != null && cUserGroups.length > 0) {
            for (int i = 0; i < cUserGroups.length; i++) {
                if (cUserGroups[i] != null && isGroupPresentInAD(cUserGroups[i])) {
                    importedGroupNames.add(PasstrixliteUtil.encodeHTMLAttribute(domainName + "\\" + cUserGroups[i]));
                }
            }
        }
        return importedGroupNames;
    }

    // Every group counts as present while no AD group name list has been loaded
    private static boolean isGroupPresentInAD(String groupName) {
        if (ADUserGroupsSync.adGlobalGroupNameList != null && ADUserGroupsSync.adGlobalGroupNameList.size() > 0) {
            return ADUserGroupsSync.adGlobalGroupNameList.contains(groupName);
        }
        return true;
    }

    /**
     * These per-instance sets collect group ids for a later audit. The getters return the live
     * sets, not copies.
     */
    public Set<Long> resGroupIds = new HashSet<>();
    public Set<Long> userGroupIs = new HashSet<>();

    public void setResourceGroupIdsForAudit(Long resGrpId) {
        this.resGroupIds.add(resGrpId);
    }

    public void setUserGroupIdsForAudit(Long userGrpId) {
        this.userGroupIs.add(userGrpId);
    }

    public Set<Long> getResourceGrpIdsForAudit() {
        return this.resGroupIds;
    }

    public Set<Long> getUserGrpIdsForAudit() {
        return this.userGroupIs;
    }

    public static void addAuditForADSchedulesDirectImport(Set<Long> grpIdsForAudit, String scheduleType, Long ad_id, String userAudName, String ipAddress, String operationType) throws Exception {
        String scheduleName = "";
        // With no group ids, no schedule lookup or audit happens.
        if (grpIdsForAudit.isEmpty()) {
            return;
        }

        for (Long grpId : grpIdsForAudit) {
            // The task name is the domain id, then the schedule type, then the group id. For
            // example, ad_id 3, type "T" and group 7 give "3T7". Groups with no task instance get
            // no audit entry.
            scheduleName = ad_id + scheduleType + grpId;
            Long instanceId = ScheduleUtil.getTaskInstanceId(scheduleName);

            if (instanceId != null) {
                String resAudName = ViewScheduleDetails.getResAuditSchDisplayName(instanceId);
                PersistenceHandler.resourceAudit(resAudName, I18NUtil.getMsg("java.AddAccountAction.NA"), userAudName, ipAddress, operationType);
            }
        }
    }

    public static void updateActiveDirectoryScheduleId(Long newScheduleId, Long oldScheduleId, Long importType, Long groupId, String scheduleType) throws Exception {
        // "GROUP" is matched in any case. Every other value, including null, updates the OU table.
        if ("GROUP".equalsIgnoreCase(scheduleType)) {
            // Only rows still holding the old schedule id for this import type and group are moved
            // to the new one.
            Criteria criteria = new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "SCHEDULE_ID"), oldScheduleId, 0).and(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "IMPORTTYPE"), importType, 0).and(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "GROUP_ID"), groupId, 0);
            UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_ActiveDirectoryGroupSyncDetails");
            updateQuery.setCriteria(criteria);
            updateQuery.setUpdateColumn("SCHEDULE_ID", newScheduleId);
            PersistenceHandler.persistence.update(updateQuery);
        } else {
            Criteria criteria = new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "SCHEDULE_ID"), oldScheduleId, 0).and(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "IMPORTTYPE"), importType, 0).and(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "GROUP_ID"), groupId, 0);
            UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_ActiveDirectoryOUSyncDetails");
            updateQuery.setCriteria(criteria);
            updateQuery.setUpdateColumn("SCHEDULE_ID", newScheduleId);
            PersistenceHandler.persistence.update(updateQuery);
        }
    }

    /**
     * Returns 0 rather than null when no domain controller has this server name. If several match,
     * the first one's id is returned.
     */
    public static Long getDomainControllerIdFromName(String serverName) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("ActiveDirectoryInfo", "SERVERNAME"), serverName, 0);
        DataObject dob = PersistenceHandler.getObjects("ActiveDirectoryInfo", criteria);
        if (dob.containsTable("ActiveDirectoryInfo")) {
            return (Long) dob.getFirstValue("ActiveDirectoryInfo", "AD_ID");
        }
        return 0L;
    }
}
