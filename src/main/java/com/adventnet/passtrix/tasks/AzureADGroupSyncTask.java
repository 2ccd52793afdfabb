/*
 * Runs a scheduled Azure AD group sync. It maps the scheduler instance to its schedule and reads
 * the sync id from the front of the schedule name. It then loads that sync's group together with
 * the joined Azure AD connection record, and imports the group's users with the stored role,
 * language and two-factor settings. The record's auth mode decides which import method is called.
 * Under MSP, per-thread organisation settings are built from the instance and the schedule creator
 * before the work and cleared in the finally block; any failure ends in false.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.azuread.AzureADUtil;
import com.adventnet.passtrix.azuread.AzureImportProperties;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AzureADGroupSyncTask extends PMPTask {

    private Logger log=Logger.getLogger(AzureADGroupSyncTask.class.getName());
    /**
     * Returns true only when the import response reports success. Every exception is printed and
     * ends in false, so the scheduler never sees an exception thrown from the body.
     */
    @Override
    public boolean executePMPTask(Long instanceId) throws Exception {
        Long currentTime = System.currentTimeMillis();
        Timestamp stmp = new java.sql.Timestamp(currentTime);
        try {
            Long scheduleId = PasstrixAPIFactory.getSchedulerAPI().getScheduleIdByInstanceId(instanceId);
            if (instanceId == null || scheduleId == null) {
                return false;
            }else {
                // The creator's user id is used for the MSP flags, the language check, the
                // fallback import properties and the import call itself.
                Long createdByUserId = AuditUtils.getScheduleCreatedUserId(instanceId);
                if (MSPUtil.isMSPEnabled) {
                    Long orgId = MSPUtil.getOrgIdForGivenId(instanceId);
                    Boolean isMSPUser = OrganizationUtil.getInstance().isMSPUser(createdByUserId);
                    // MSP admin needs both an MSP user and the AzureAD feature role; because &&
                    // stops at the first false, the role lookup is skipped for a non-MSP creator.
                    Boolean isMSPAdmin = isMSPUser && PMPUserUtil.isUserWithFeatureRole(createdByUserId, Roles.FeatureRole.get("AzureAD").roleName);
                    // These per-thread settings stay in place for every call that follows,
                    // including the sync query and the import, until the finally block clears
                    // them.
                    PMPThreadLocal.setIsClientCall("true");
                    PMPThreadLocal.setSkipOrganizationFilter("false");
                    PMPThreadLocal.setOrganization(orgId.toString());
                    PMPThreadLocal.setIsMSPUser(String.valueOf(isMSPUser));
                    PMPThreadLocal.setIsMSPAdmin(String.valueOf(isMSPAdmin));
                }
                String schName = PasstrixAPIFactory.getSchedulerAPI().getScheduleNameByScheduleID(scheduleId);
                if (schName==null){
                    return false;
                }else {
                    // Schedule names carry the sync id before the first "__PMP__" separator, e.g.
                    // "42__PMP__x" splits into ["42", "x"] and gives syncId 42. A name without a
                    // numeric prefix makes Long.valueOf throw, and the inner catch turns that into
                    // false.
                    String[] values=schName.split("__PMP__");
                    Long syncId=Long.valueOf(values[0]);
                    DataObject azureDataObj = null;
                    try {
                        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_AzureADSyncDetails"));
                        selectQuery.addSelectColumn(Column.getColumn(null, "*"));
                        // The join matches AZURE_ID of the sync row against AzureAD_ID of the
                        // connection table, so one query yields both the group to sync and the
                        // credentials to use for it.
                        selectQuery.addJoin(new Join(Table.getTable("Ptrx_AzureADSyncDetails"), Table.getTable("Ptrx_AzureADInfo"), new Criteria(Column.getColumn("Ptrx_AzureADSyncDetails", "AZURE_ID"), Column.getColumn("Ptrx_AzureADInfo", "AzureAD_ID"), 0), 2));
                        selectQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_AzureADSyncDetails", "SYNC_ID"), syncId, 0));
                        azureDataObj = DataAccess.get(selectQuery);
                        if (azureDataObj == null) {
                            return false;
                        }else {
                            Row row = azureDataObj.getFirstRow("Ptrx_AzureADSyncDetails");
                            // The import methods take an array of group ids; this task always
                            // passes a single-element array holding the one group from the sync
                            // row.
                            String[] userGroups = {(String) row.get("GROUPID")};
                            String groupName = (String) row.get("GROUPNAME");
                            Row azureRow = azureDataObj.getFirstRow("Ptrx_AzureADInfo");
                            String clientId = (String) azureRow.get("CLIENTID");
                            String userName = (String) azureRow.get("USERNAME");
                            String domain = (String) azureRow.get("DOMAIN");
                            // The password and the client secret are read in encrypted form and
                            // decrypted just before they are handed to the import.
                            String passWord = PasstrixCryptoUtil.decrypt((String) azureRow.get("PASSWORD"));
                            String tenantId = (String) azureRow.get("TENEANTID");
                            String clientSecret = PasstrixCryptoUtil.decrypt((String)azureRow.get("APPCLIENTSECRET"));
                            // AUTHMODE picks the import path below: true calls importUsers, false
                            // calls importUsersUsingAppOnlyToken.
                            Boolean authByUserToken = (Boolean) azureRow.get("AUTHMODE");
                            long resId = (Long) azureRow.get("RESOURCEID");
                            long accId = (Long) azureRow.get("ACCOUNTID");
                            // Each stored setting is turned into a string and passed through its
                            // AzureADUtil checker, and the checked values feed the builder.
                            Long roleId = AzureADUtil.azureAdRoleIdChecker().apply(String.valueOf(row.getLong("ROLEID")));
                            Long languageId = AzureADUtil.azureAdLanguageIdChecker(createdByUserId).apply(String.valueOf(row.getLong("LANGUAGEID")));
                            Boolean isTfaEnabled = AzureADUtil.azureAdTwoFactorAuthenticationInputChecker().apply(String.valueOf(row.getBoolean("IS_TFA_ENABLED")));
                            // If build() yields an empty Optional, the creator's default import
                            // properties are used instead, so the list always holds exactly one
                            // properties entry.
                            AzureImportProperties azureImportProperties = AzureImportProperties.getBuilder().setRoleId(roleId).setLanguageId(languageId).setIsTfaEnabled(isTfaEnabled).build().orElseGet(() -> AzureImportProperties.getDefaultAzureImportProperties(createdByUserId));
                            ArrayList<AzureImportProperties> azureImportPropertiesList = new ArrayList<>();
                            azureImportPropertiesList.add(azureImportProperties);
                            JSONObject responseObj = null;
                            // Both branches pass identical arguments and differ only in the method
                            // called, so any argument change has to be made in both.
                            if (authByUserToken) {
                                responseObj = AzureADUtil.importUsers(domain, userName, passWord, clientId, null, userGroups, "importGroups", 7272, 0L, 0L, 0L, createdByUserId, true, "SYSTEM", "localhost", tenantId, clientSecret, authByUserToken, resId, accId, azureImportPropertiesList.iterator());
                            } else {
                                responseObj = AzureADUtil.importUsersUsingAppOnlyToken(domain, userName, passWord, clientId, null, userGroups, "importGroups", 7272, 0L, 0L, 0L, createdByUserId, true, "SYSTEM", "localhost", tenantId, clientSecret, authByUserToken, resId, accId, azureImportPropertiesList.iterator());
                            }
                            currentTime = System.currentTimeMillis();
                            Timestamp timestamp = new Timestamp(currentTime);
                            String schedName = PasstrixAPIFactory.getSchedulerAPI().getScheduleNameByInstanceId(instanceId);
                            String createdByUserName = PMPUtils.getUserAuditName(createdByUserId);
                            String taskName = I18NUserUtil.getMsg("java.AzureADGroupsSyncTask.Azure_AD_User_Schedule_for_Group") + groupName;
                            String type = AuditConstants.azureADUserSyncSchedule;
                            // Only a "result" value equal to the string "success" counts as a
                            // successful run; any other value returns false.
                            if (responseObj.get("result").equals("success")) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    }catch (Exception e){
                        // Errors in the lookup or the import are printed here, and control then
                        // falls through to the final return false.
                        e.printStackTrace();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // The clearing runs only under MSP, the same condition under which the settings were
            // set. Because it sits in finally, early returns and exceptions clear them too.
            if (MSPUtil.isMSPEnabled) {
                PMPThreadLocal.clearClientThreadSettings();
            }
        }
        return false;
    }
    @Override
    public String getTaskOperationType() {
        return AuditConstants.azureADUserSyncSchedule;
    }

    @Override
    public String getTaskName() {
        return "";
    }

    @Override
    public PMPTask.Call_Execute_Task_For getExecutionOrgMode() {
        // The organisation for the run is derived from the scheduler instance id.
        return PMPTask.Call_Execute_Task_For.CURRENT_ORG_FROM_INSTANCE_ID;
    }

    @Override
    public boolean recordTaskAudit() {
        return true;
    }

    @Override
    public void stopTask() throws Exception {
        log.log(Level.FINEST, "stopTask called");
    }
}
