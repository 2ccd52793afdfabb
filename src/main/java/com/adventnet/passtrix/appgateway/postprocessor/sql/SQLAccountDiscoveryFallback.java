/*
 * Records in the audit log and discovery job state the outcome of an SQL account discovery task
 * that ran on an app gateway. postProcessResult copies the caller, IP and resource from the task
 * JSON into fields, then writes a failure audit when workStatus is not true and adds any new
 * accounts when accountList is present. handleTaskExecutionError writes only the failure audit.
 * When the task belongs to a group discovery (DISCOVERYINSTANCEID), the job details are updated,
 * and new accounts can be passed on to a scheduled password reset. The entry points are
 * synchronized because the helpers read per-call fields instead of parameters.
 */
package com.adventnet.passtrix.appgateway.postprocessor.sql;

import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AgentPasswordResetHandler;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.appgateway.task.schedule.AGAccountDiscoveryResetData;
import com.adventnet.passtrix.appgateway.task.schedule.AGScheduleJobType;
import com.adventnet.passtrix.appgateway.task.schedule.AGScheduleTaskDispatcher;
import com.adventnet.passtrix.discovery.DiscoveryUtils;
import com.adventnet.passtrix.fw.logging.Logger;
import com.adventnet.passtrix.fw.thread.daemon.impl.reset.ScheduleAccountDiscoveryFallbackDaemon;
import com.adventnet.passtrix.tasks.GroupAccountDiscoveryDetails;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.appgateway.cli.components.probe.AgServerAPI;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.AGServerDetails;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import org.json.JSONObject;

public class SQLAccountDiscoveryFallback implements AppgatewayTaskResult {
    private static final Logger LOGGER = Logger.getLogger(
        SQLAccountDiscoveryFallback.class.getName()
    );

    /**
     * Audit context for the task currently being handled; setNamesforAudit overwrites ipAddress,
     * loginUser and resourceId on every call.
     */
    private  String ipAddress;

    private String loginUser;

    /**
     * Gateway server id of the current task, used to look up the gateway name that goes into
     * audits.
     */
    private Long gatewayId;

    private Long resourceId;

    AGFallbackCommonService fallbackCommonService= new AGFallbackCommonService();

    @Override
    public synchronized void postProcessResult(AgTaskResultDO agTaskResultDO) {
        LOGGER.log(Level.INFO,">>>handling postprocess job in sqlaccountdiscoveryfallback");
        JSONObject resultDO= agTaskResultDO.workOutputData();
        JSONObject inputDO=agTaskResultDO.taskJson();
       // Sets the org id in a thread local before any persistence call; optString means a missing
       // orgId does not throw here.
       fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
        setNamesforAudit(inputDO);
        gatewayId=agTaskResultDO.appGatewayServerId();
        // A missing or false workStatus both count as failure, and the accountList check below
        // still runs afterwards, so one result can produce both a failure audit and added
        // accounts.
        if(!(resultDO.has("workStatus")) || (resultDO.has("workStatus")  && !resultDO.getBoolean("workStatus"))){
            doFailedAudit(inputDO,resultDO);
        }
        if(resultDO.has("accountList")) {
            enumarateAccounts(agTaskResultDO.taskJson(),resultDO);        }

    }

    private void doFailedAudit(JSONObject workDO, JSONObject resultDO){
        String errorMsg=null;
        try{
            // Uses the gateway's exceptionName when present, otherwise a localized "discover
            // failed" message naming the resource; if that lookup throws, errorMsg stays null and
            // the audit is written with a null reason.
            errorMsg = resultDO.has("exceptionName") ? resultDO.getString("exceptionName") : I18NUserUtil.getMsg("java.auditreason.discover_failed_appgateway", PersistenceHandler.getResourceName(resourceId));
        }catch (Exception exception){
            LOGGER.log(Level.INFO,exception.getMessage());

        }
        // The result data is cast to AGServerDetails only to read the server name for the audit.
        AGServerDetails serverDetails=(AGServerDetails) AgServerAPI.getServerDetails(gatewayId).resultData();
        String gatewayName=serverDetails.serverName();
        Long taskAuditId = null;
        try {
            // taskAuditId stays null unless this task is part of a group discovery, which links
            // the audit row to that group's task audit.
            if (workDO.has("DISCOVERYINSTANCEID")) {
                GroupAccountDiscoveryDetails groupAccountDiscoveryDetails = ScheduleAccountDiscoveryFallbackDaemon.getAccDiscoveryValue(workDO.getLong("DISCOVERYINSTANCEID"));
                taskAuditId = groupAccountDiscoveryDetails.getTaskAuditId();
            }
            PersistenceHandler.appgatewayResourceAudit(PersistenceHandler.getResourceName(resourceId), I18NUtil.getMsg("java.AppGatewayAction.NA"), loginUser, ipAddress, AuditConstants.accountsDiscoveryFailed, errorMsg, gatewayName,taskAuditId);
            if(workDO.has("DISCOVERYINSTANCEID")) {
                String failuremsg = DiscoveryUtils.getErrorMessage(PersistenceHandler.getResourceName(resourceId), errorMsg);
                Set<Long> resourceIdSet = new HashSet<>();
                resourceIdSet.add(resourceId);
                // The failure message goes into the fourth argument and the others are empty
                // strings, marking this resource as failed within the discovery job.
                ScheduleAccountDiscoveryFallbackDaemon.updateJobDetails(workDO.getLong("DISCOVERYINSTANCEID"), resourceIdSet, "", failuremsg, "", "");
            }
        }catch (Exception exception){
            LOGGER.log(Level.INFO,exception.getMessage());
            LOGGER.log(Level.FINEST,exception.getMessage(),exception);
        }
    }

    private void enumarateAccounts(JSONObject workDO,JSONObject resultDO){
        try {

            // Every element of accountList must be a String, otherwise toArray throws and the
            // catch below skips the whole enumeration.
            String[] accountNameArray= resultDO.getJSONArray("accountList").toList().toArray(new String[0]);

            // Read before any account is added; it is used at the end to refresh the
            // access-control mapping for the resource.
            Long accessControlId = AccessControlUtils.getResourceAccessControlId(resourceId);

            AGServerDetails serverDetails=(AGServerDetails) AgServerAPI.getServerDetails(gatewayId).resultData();
            String gatewayName=serverDetails.serverName();
            int sucesscount=0;
            ArrayList<String> newAccounts = new ArrayList<>();
            Long taskAuditId = null;
            if(workDO.has("DISCOVERYINSTANCEID")){
                GroupAccountDiscoveryDetails groupAccountDiscoveryDetails=ScheduleAccountDiscoveryFallbackDaemon.getAccDiscoveryValue(workDO.getLong("DISCOVERYINSTANCEID"));
                taskAuditId=groupAccountDiscoveryDetails.getTaskAuditId();
            }

            // Accounts the resource already has are skipped, so sucesscount and newAccounts count
            // only accounts that are new.
            for (String accountName : accountNameArray) {
                if(!DiscoveryUtils.isAccountExists(resourceId, accountName)) {
                    boolean addedWithReason = false;
                    // syncType must be present in the task JSON, since get throws when it is
                    // absent and the catch would abort the loop.
                    if (workDO.get("syncType").equals("oracle")) {
                        // status is one value for the whole result, so the same status is applied
                        // to every new account in the list.
                        String status = resultDO.getString("status");

                        // Only a status of exactly EXPIRED(GRACE) adds the account with the Oracle
                        // discovery reason; any other status, or a non-Oracle sync, takes the
                        // plain auto-discovered path below.
                        if (status != null && !"OPEN".equals(status) && "EXPIRED(GRACE)".equals(status)) {
                            AgentPasswordResetHandler.addAccountByAppGateway(resourceId, accountName, loginUser, ipAddress, "ORACLE_DISCOVERY_REASON", status, gatewayName,taskAuditId);
                            addedWithReason = true;
                        }
                    }
                    if (!addedWithReason) {
                        AgentPasswordResetHandler.addAccountByAppGateway(resourceId, accountName, loginUser, ipAddress, null, I18NUtil.getMsg("java.utils.DiscoveryUtils.auto_discovered"), gatewayName,taskAuditId);
                    }
                    sucesscount+=1;
                    newAccounts.add(accountName);

                }
            }
            // For example, 5 listed accounts of which 2 are new give "Discovered 5 accounts and
            // newly added 2 sucessfully using app gateway <name>"; 0 new accounts use the
            // localized no-accounts message.
            String auditReason=sucesscount>0?"Discovered "+accountNameArray.length+" accounts and newly added " +sucesscount+" sucessfully using app gateway "+gatewayName:I18NUtil.getMsg("java.AccountDiscovery.Fail_Due_No_Accounts");
            PersistenceHandler.appgatewayResourceAudit(PersistenceHandler.getResourceName(resourceId), I18NUserUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.accountsDiscovery, auditReason,gatewayName,taskAuditId);

            if(workDO.has("DISCOVERYINSTANCEID")) {
                // When something was added, the message lists every discovered name joined by
                // commas, including accounts that already existed.
                String userAccounts = sucesscount > 0 ? String.join(", ", accountNameArray) : I18NUserUtil.getMsg("java.discoveryutils.No_new_accounts_found");
                String successmsg = DiscoveryUtils.getSuccessMessage(PersistenceHandler.getResourceName(resourceId), PersistenceHandler.getOSType(resourceId), userAccounts);
                // A reset is scheduled only when isPasswdReset is true and at least one account is
                // new; otherwise, including isPasswdReset with nothing new, the else branch
                // records plain success. A missing isPasswdReset throws into the catch, which
                // skips the access-control update.
                if (workDO.getBoolean("isPasswdReset") && (sucesscount > 0 || !newAccounts.isEmpty())) {
                    if (sucesscount > 0) {
                        if (newAccounts.size() > 0) {
                            HashMap<Long, Long> resetTriggeredAccounts = new HashMap<>();
                            resetTriggeredAccounts.put(resourceId, (long) sucesscount);
                            // Records the resource together with the number of accounts waiting
                            // for reset, before the reset task is dispatched.
                            ScheduleAccountDiscoveryFallbackDaemon.updateJobDetails(workDO.getLong("DISCOVERYINSTANCEID"), resetTriggeredAccounts, null, successmsg, "", "", "");
                            doPasswordReset(resourceId, newAccounts, workDO);
                        }
                    }
                } else {
                    // Marks the resource as done in the job with the success message in the third
                    // argument.
                    Set<Long> resourceIdSet = new HashSet<>();
                    resourceIdSet.add(resourceId);
                    ScheduleAccountDiscoveryFallbackDaemon.updateJobDetails(workDO.getLong("DISCOVERYINSTANCEID"), resourceIdSet, successmsg, "", "", "");
                }
            }

            // A zero access-control id means none is recorded for the resource, so no mapping
            // update is made.
            if (accessControlId != 0) {
                AccessControlUtils.updateAccessControlResourceMappingTable(accessControlId, resourceId);
            }


        } catch (Exception exception) {
            LOGGER.log(Level.INFO,exception.getMessage());
            LOGGER.log(Level.FINEST,exception.getMessage(),exception);
        }
    }

    /**
     * Wraps the resource, the new account names, resourceName and the discovery instance id into
     * one reset object and sends it as a RESET_DURING_DISCOVERY schedule task; resourceName must
     * be in the task JSON, or getString throws.
     */
    private void doPasswordReset(Long resourceId, ArrayList accountNameArray, JSONObject infoJson) throws Exception {
        AGAccountDiscoveryResetData resetObj = new AGAccountDiscoveryResetData(resourceId, accountNameArray,infoJson.getString("resourceName"), infoJson.getLong("DISCOVERYINSTANCEID"));
        AGScheduleTaskDispatcher.getInstance().sendScheduleTaskToAppGateway(Arrays.asList(resetObj), AGScheduleJobType.RESET_DURING_DISCOVERY);
    }

    @Override
    public synchronized void handleTaskExecutionError(AgTaskDataObject agTaskDataObject) {

        // The built result has only a message key and no exceptionName, so doFailedAudit falls
        // back to the localized "discover failed" reason.
        JSONObject resultDO = new JSONObject();
        resultDO.put("message", agTaskDataObject.state().getMessage());
        setNamesforAudit(agTaskDataObject.taskJson());
        gatewayId=agTaskDataObject.appGatewayServerId();
        doFailedAudit(agTaskDataObject.taskJson(),resultDO);
    }


    @Override
    public void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {

    }

    /**
     * getString and getLong throw when any of the three keys is missing, which ends the call
     * before any audit is written.
     */
    private void setNamesforAudit(JSONObject inputDO){//To set ipaddress and loginuser for audit
        loginUser=inputDO.getString("loginUser");
        ipAddress=inputDO.getString("ipAddress");
        resourceId=inputDO.getLong("resourceId");
    }
    @Override
    public String taskTypeName() {
        // Key that links this handler to SQL account discovery tasks.
        return "AccountDiscoverySql";
    }
}
