/*
 * Syncs a schedule's domain-account group from Active Directory into stored accounts. It only acts
 * when the schedule's creator still exists. It sets MSP thread context, opens a task audit, and
 * follows the instance's mapping row to the group and the group's resource. getADDetails supplies
 * the connection details, and the code then reads the group's members from AD. It audits database
 * accounts no longer in AD and adds members that match the import criteria. On success it finishes
 * the audit and, for a one-time schedule, deletes the group's sync details row. On failure it
 * marks a still-open audit as failed; finally clears MSP thread settings.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.ViewScheduleDetails;
import com.adventnet.passtrix.domainaccounts.DiscoverDomainAccounts;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.utils.UserUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DomainAccountScheduleTask extends PMPTask{
    private Logger log = Logger.getLogger(DomainAccountScheduleTask.class.getName());
    @Override
    public boolean executePMPTask(Long instanceId) throws Exception {
        log.log(Level.FINEST,"Calling DomainAccountScheduleTask method....");
        String task = null;
        String type = null;
        String schName = null;

        Long currentTime = System.currentTimeMillis();
        Timestamp currentSyncTime = new Timestamp(currentTime);
        // Holds the id of an audit entry that is open and not yet finished. While it is null, the
        // catch block has no audit to mark as failed.
        Long createdTaskId = null;
        try {
            if(instanceId != null) {
                Long createdByUserId = AuditUtils.getScheduleCreatedUserId(instanceId);
                String createdBy = AuditUtils.getScheduleCreatedUserName(instanceId);
                // The same constant serves as both the task and the type in every taskAudit call
                // below.
                type = task = AuditConstants.discoverDomainAccountsSchedule;
                schName = ViewScheduleDetails.getScheduleDisplayName(instanceId);
                String scheduleName = schName;

                // If the creator no longer exists, no audit is opened, nothing is synced and the
                // method returns true.
                boolean isUserExists = UserUtils.isUserExists(createdByUserId);

                if(isUserExists) {
                    if(MSPUtil.isMSPEnabled) {
                        Long orgId = MSPUtil.getOrgIdForGivenId(instanceId);
                        Boolean isMSPUser = OrganizationUtil.getInstance().isMSPUser(createdByUserId);
                        // MSP admin needs MSP membership plus the UserAccount_Discover feature
                        // role; the role is only checked for MSP users.
                        Boolean isMSPAdmin = isMSPUser && PMPUserUtil.isUserWithFeatureRole(createdByUserId, Roles.FeatureRole.get("UserAccount_Discover").roleName);
                        PMPThreadLocal.setIsClientCall("true");
                        PMPThreadLocal.setSkipOrganizationFilter("false");
                        PMPThreadLocal.setOrganization(orgId.toString());
                        PMPThreadLocal.setIsMSPUser(String.valueOf(isMSPUser));
                        PMPThreadLocal.setIsMSPAdmin(String.valueOf(isMSPAdmin));
                    }

                    // The audit is opened after the thread context is set, so an exception from
                    // the org lookup above leaves createdTaskId null and no failure audit is
                    // written.
                    createdTaskId = AuditUtils.taskAudit_Start(scheduleName, createdBy, task, schName);

                    Criteria scheduleMapCrit = new Criteria(new Column("PTRX_DOMAINACCOUNT_SCHEDULE_MAPPING","INSTANCEID"), instanceId, QueryConstants.EQUAL);
                    DataObject scheduleObj = PersistenceHandler.getObjects("PTRX_DOMAINACCOUNT_SCHEDULE_MAPPING",scheduleMapCrit);
                    // When the instance has no mapping row, the else branch still finishes the
                    // audit as a success.
                    if(scheduleObj.containsTable("PTRX_DOMAINACCOUNT_SCHEDULE_MAPPING")) {
                        Row scheduleMapRow = scheduleObj.getRow("PTRX_DOMAINACCOUNT_SCHEDULE_MAPPING");
                        Long groupId = scheduleMapRow.getLong("GROUPID");
                        Criteria groupCrit = new Criteria(new Column("PTRX_DOMAINACCOUNT_GROUPS","GROUPID"), groupId, QueryConstants.EQUAL);
                        DataObject groupObj = PersistenceHandler.getObjects("PTRX_DOMAINACCOUNT_GROUPS",groupCrit);
                        if(groupObj.containsTable("PTRX_DOMAINACCOUNT_GROUPS")) {
                            Row groupRow = groupObj.getFirstRow("PTRX_DOMAINACCOUNT_GROUPS");
                            String groupName = groupRow.getString("GROUPNAME");
                            Long resourceId = groupRow.getLong("RESOURCEID");
                            String resourceName = PersistenceHandler.getResourceName(resourceId);
                            String userName = PersistenceHandler.getUserName(createdByUserId);

                            // Domain details are read for the group's resource on behalf of the
                            // schedule creator.
                            JSONObject domainDetailsObj = DiscoverDomainAccounts.getDomainAccountDetails(resourceId, createdByUserId);
                            JSONObject adInfoObj = getADDetails(domainDetailsObj);
                            // getString and getBoolean throw when a key is absent. For example,
                            // empty domain details make getADDetails return an empty object, so
                            // "domainName" is missing and the catch marks the audit failed.
                            String domainName = adInfoObj.getString("domainName");
                            String dcName = adInfoObj.getString("domainController");
                            String adUserName = adInfoObj.getString("adLoginName");
                            String adPassword = adInfoObj.getString("adPassword");
                            Boolean isSSL = adInfoObj.getBoolean("isSSL");

                            String accountNameCrit = null;
                            String accountNameValue = null;
                            // Import criteria are optional; without them both the criterion and
                            // its value stay null.
                            if(domainDetailsObj.has("importCriteria")) {
                                JSONObject criteriaObj = domainDetailsObj.getJSONObject("importCriteria");
                                accountNameCrit = criteriaObj.getString("accountNameCriteria");
                                accountNameValue = criteriaObj.getString("accountNameValue");
                            }
                            
                            DiscoverDomainAccounts discover = new DiscoverDomainAccounts();
                            // Starts as an empty array, meaning no name values. A value like
                            // "svc_a, svc_b" splits on commas into two entries, "svc_a" and "
                            // svc_b", and the leading space is kept.
                            String[] accountNameValues = {};
                            if(DiscoverDomainAccounts.isValidValue(accountNameValue)) {
                                accountNameValues = accountNameValue.split(",");
                            }
                            // Called with the same connection details before the member lookup;
                            // its result is not kept here.
                            DiscoverDomainAccounts.fetchADGroups(domainName, dcName, adUserName, adPassword, isSSL);
                            ArrayList accountsList = DiscoverDomainAccounts.getUsersFromUserGroup(groupName, domainName, dcName, adUserName, adPassword, isSSL);
                            // Accounts already stored for this group on this resource. The next
                            // call compares them with the AD member list to audit accounts that
                            // are gone from AD.
                            ArrayList<String> retrivedAccountsListFromDB = DiscoverDomainAccounts.retriveAccountsFromDB(groupName, resourceId);
                            DiscoverDomainAccounts.addAuditForRemovedAccountsFromAD(resourceName, accountsList, retrivedAccountsListFromDB);
                            DiscoverDomainAccounts.addDomainAccount(accountNameCrit, accountNameValues, accountsList, userName, resourceName, "localhost", domainName,groupName);
                            AuditUtils.taskAudit_Finish(createdTaskId, I18NUserUtil.getMsg("java.LDAPUserSyncTask.Success"), schName, type, schName);
                            // Cleared once the audit is finished as a success, so an exception in
                            // the one-time cleanup below does not also mark it as failed.
                            createdTaskId = null;

                            // A one-time schedule drops its sync details once it has run
                            JSONObject domainAccountScheduleObj = DiscoverDomainAccounts.getDomainAccountScheduleDetails(groupId);
                            String occurrence = domainAccountScheduleObj.getString("occurrence");
                            // Only a schedule whose occurrence is ONCE has its sync details
                            // removed; recurring schedules keep theirs.
                            if(occurrence.equals(DiscoverDomainAccounts.Occurrence.ONCE.value)) {
                                Criteria syncCriteria = new Criteria(new Column("PTRX_DOMAINACCOUNT_SYNCDETAILS","GROUPID"), groupId, QueryConstants.EQUAL);
                                DataObject scheduleGroupObj = PersistenceHandler.getObjects("PTRX_DOMAINACCOUNT_SYNCDETAILS", syncCriteria);
                                if(scheduleGroupObj.containsTable("PTRX_DOMAINACCOUNT_SYNCDETAILS")){
                                    Row groupSyncRow = scheduleGroupObj.getRow("PTRX_DOMAINACCOUNT_SYNCDETAILS");
                                    // Deleting the row from the DataObject only marks it;
                                    // PersistenceHandler.update writes the deletion.
                                    scheduleGroupObj.deleteRow(groupSyncRow);
                                    PersistenceHandler.update(scheduleGroupObj);
                                }
                            }

                        }
                    }
                    else {
                        AuditUtils.taskAudit_Finish(createdTaskId, I18NUserUtil.getMsg("java.LDAPUserSyncTask.Success"), schName, type, schName);
                    }
                }
            }
        }
        catch (Exception exception){
            log.log(Level.SEVERE, "Exception occurred while domain account sync task.", exception);
            // Marks failure only when an audit was opened and not yet finished.
            if(createdTaskId != null) {
                // A failure while closing the audit is logged here, so it does not replace the
                // original exception's result; the method still returns false.
                try {
                    AuditUtils.taskAudit_Finish(createdTaskId, I18NUserUtil.getMsg("mc.Failure"), schName, type, schName);
                }
                catch (Exception auditException) {
                    log.log(Level.SEVERE, "Exception occurred while closing the task audit.", auditException);
                }
            }
            return false;
        }
        finally {
            if(MSPUtil.isMSPEnabled){
                PMPThreadLocal.clearClientThreadSettings();
            }
        }
        return true;
    }

    @Override
    public String getTaskOperationType() {
        return AuditConstants.discoverDomainAccountsSchedule;
    }

    @Override
    public String getTaskName() {
        return "";
    }

    @Override
    public PMPTask.Call_Execute_Task_For getExecutionOrgMode() {
        return PMPTask.Call_Execute_Task_For.SKIP_ORG_FILTER;
    }

    @Override
    public boolean recordTaskAudit() {
        return false;
    }

    /**
     * Flattens the "adDetails" section into five keys: domainName, domainController, adLoginName,
     * adPassword and isSSL. Username and password default to empty strings, and an empty input
     * gives an empty result. A missing "adDetails", domain name, controller name or isSSL key
     * throws to the caller.
     */
    public JSONObject getADDetails(JSONObject domainAccountDetailsObj) {
        JSONObject adDetailsObj = new JSONObject();
        String adLoginName = "";
        String adPassword = "";
        long loginResourceId = 0l;
        long loginAccountId = 0l;
        if(!domainAccountDetailsObj.isEmpty()) {
            JSONObject adInfo = domainAccountDetailsObj.getJSONObject("adDetails");
            adDetailsObj.put("domainName", adInfo.getString("domainName"));
            adDetailsObj.put("domainController", adInfo.getString("domainControllerName"));
            if(adInfo.has("username")) {
                adLoginName = adInfo.getString("username");
            }
            if(adInfo.has("password")) {
                adPassword = adInfo.getString("password");
            }
            if(adInfo.has("loginResourceId")) {
                loginResourceId = adInfo.getLong("loginResourceId");
            }
            if(adInfo.has("loginAccountId")) {
                loginAccountId = adInfo.getLong("loginAccountId");
            }

            // Credentials of a stored account take precedence over the entered ones
            if((loginResourceId != 0) && (loginAccountId != 0)) {
                long passwdId = PersistenceHandler.getPasswordId(loginAccountId);
                adLoginName = ResourceUtils.getAccountName(passwdId);
                adPassword = PersistenceHandler.getPassword(passwdId);
            }
            adDetailsObj.put("adLoginName", adLoginName);
            adDetailsObj.put("adPassword", adPassword);
            adDetailsObj.put("isSSL", adInfo.getBoolean("isSSL"));
        }
        return adDetailsObj;
    }

    @Override
    public void stopTask() throws Exception {
        log.log(Level.FINEST,"stopTask called");
    }

}
