/*
 * Handles the result of a Windows account-discovery gateway task. Discovered accounts are added
 * through ADUserGroupsSync and audited; when the task belongs to a scheduled discovery run, they
 * are also reported back to ScheduleAccountDiscoveryFallbackDaemon. postProcessResult sets the org
 * id for the thread and audits a failure when workStatus is missing or false. It passes any
 * resultStr containing "ACCOUNT_NAME" to enumarateAccounts. The DISCOVERYINSTANCEID key in the
 * task input ties both the success path and doFailedAudit to that run: its task audit id is
 * attached to audits and the resource is marked completed. When the run asks for password reset,
 * new accounts go to doPasswordReset, which queues a reset job.
 */
package com.adventnet.passtrix.appgateway.postprocessor.windows;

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
import com.adventnet.passtrix.utils.ADUserGroupsSync;
import com.manageengine.appgateway.cli.components.probe.AgServerAPI;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.AGServerDetails;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import org.json.JSONObject;

public class WindowsAccountDiscoveryFallback implements AppgatewayTaskResult {
    private static final Logger LOGGER = Logger.getLogger(WindowsAccountDiscoveryFallback.class.getName());
    AGFallbackCommonService      fallbackCommonService    = new AGFallbackCommonService();


    /**
     * Audits a failed discovery with the localized "N/A" text as account name. For a scheduled
     * run, it marks the resource completed with a failure message built by DiscoveryUtils. The
     * reason is exceptionName when present, otherwise a localized message naming the resource.
     */
    private void doFailedAudit(Long workId,Long gatewayId,JSONObject workDO ,JSONObject resultDO ) {
        Long resourceId = workDO.getLong("resourceId");
        String ipAddress = workDO.getString("ipAddress");
        // Stays null outside a scheduled run, so the audit carries no task audit id.
        Long taskAuditId =null;
        String gatewayName = ((AGServerDetails) AgServerAPI.getServerDetails(gatewayId).resultData()).serverName();
        String resourceName = PersistenceHandler.getResourceName(resourceId);

        String errorMsg = resultDO.has("exceptionName")?resultDO.getString("exceptionName") :
                I18NUserUtil.getI18NMsg("java.auditreason.discover_failed_appgateway", resourceName);
        // An exceptionName that is an empty string is replaced by the fixed RPC-unavailable text,
        // so the audit never ends with an empty reason.
        if("".equals(errorMsg)){
            errorMsg = "Reason : Exception The RPC server is unavailable";
        }

        try {
            if(workDO.has("DISCOVERYINSTANCEID")) {
                GroupAccountDiscoveryDetails groupAccountDiscoveryDetails = ScheduleAccountDiscoveryFallbackDaemon.getAccDiscoveryValue(workDO.getLong("DISCOVERYINSTANCEID"));
                taskAuditId = groupAccountDiscoveryDetails.getTaskAuditId();
            }
            // The audit and the completion update share one try block: if the audit throws, the
            // resource is not marked completed and the exception is only logged.
            PersistenceHandler.appgatewayResourceAudit(resourceName, I18NUserUtil.getMsg("java.AddAccountAction.NA"), workDO.getString("userName"), ipAddress, AuditConstants.accountsDiscovery,"Unable to discover accounts for the resource using gateway "+gatewayName+". Error in gateway is "+errorMsg, gatewayName, taskAuditId);
            if(workDO.has("DISCOVERYINSTANCEID")) {
                String failuremsg= DiscoveryUtils.getErrorMessage(resourceName, errorMsg);
                Set<Long> completedResourceIds = new HashSet<Long>();
                completedResourceIds.add(resourceId);
                // The failure message goes into the fourth argument and the success slot is left
                // empty; completedResourceIds holds only this resource.
                ScheduleAccountDiscoveryFallbackDaemon.updateJobDetails(workDO.getLong("DISCOVERYINSTANCEID"), completedResourceIds, "", failuremsg,"","");
            }
        }catch(Exception exception) {
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

    /**
     * Hands the raw result to ADUserGroupsSync.addAccount and audits, reports and, if requested,
     * resets based on what it returns. Exceptions are logged at INFO with the stack trace at
     * FINEST, so none reach postProcessResult.
     */
    private void enumarateAccounts(String resultStr, Long gatewayId ,JSONObject workDO, JSONObject resultDO) throws Exception {
        try {
            Long  resourceId=	workDO.getLong("resourceId");
            String  ipAddress=	workDO.getString("ipAddress");
            Long taskAuditId =null;
            String resourceName = PersistenceHandler.getResourceName(resourceId);

            String gatewayName = ((AGServerDetails) AgServerAPI.getServerDetails(gatewayId).resultData()).serverName();
            if(workDO.has("DISCOVERYINSTANCEID")) {
                GroupAccountDiscoveryDetails groupAccountDiscoveryDetails = ScheduleAccountDiscoveryFallbackDaemon.getAccDiscoveryValue(workDO.getLong("DISCOVERYINSTANCEID"));
                taskAuditId = groupAccountDiscoveryDetails.getTaskAuditId();
            }
            // The returned buffer is read below as exactly "-" when nothing was added, and
            // otherwise as a comma-separated list of added account names.
            StringBuffer result = ADUserGroupsSync.addAccount(workDO.getString("userName"), resourceName, ipAddress, resultStr,gatewayName,taskAuditId);
            String reason = "";
            String successmsg = "";
            boolean noNewAccounts = false;


            if (resultStr != null && resultStr.contains("ACCOUNT_NAME")) {
                // In the "-" case, the localized no-new-accounts text is appended, so the buffer
                // becomes "-" followed by that text, and the success message built below includes
                // it.
                if ("-".equals(result.toString())) {
                    noNewAccounts = true;
                    result.append(I18NUserUtil.getMsg("java.discoveryutils.No_new_accounts_found"));
                    reason = I18NUserUtil.getMsg("java.discoveryutils.No_new_accounts_found");
                    PersistenceHandler.appgatewayResourceAudit(resourceName, I18NUserUtil.getMsg("java.AddAccountAction.NA"), workDO.getString("userName"), ipAddress, AuditConstants.accountsDiscovery, reason,gatewayName,taskAuditId);
                } else {
                    reason = I18NUserUtil.getMsg("java.ProcessUtil.Account__added_successfully");
                }

                successmsg = DiscoveryUtils.getSuccessMessage(resourceName, "Windows", result.toString());
            } else {
                // reason then quotes the raw result in a localized message, and successmsg stays
                // empty.
                reason = I18NUserUtil.getMsg("java.ProcessUtil.Reason__resultStr", resultStr);
            }

            if(workDO.has("DISCOVERYINSTANCEID")) {
                // Splits on commas and trims the whitespace around them, e.g. "admin , guest"
                // gives [admin, guest]. String.split always returns at least one element, so the
                // list is empty only in the no-new-accounts case.
                List<String> newAccounts = noNewAccounts ? new ArrayList<String>() : Arrays.asList(result.toString().split("\\s*,\\s*"));
                // The resource is marked completed here when the run does not reset passwords or
                // nothing new was found; otherwise this call is skipped.
                if (!workDO.getBoolean("isPasswdReset") ||  newAccounts.isEmpty()) {

                    Set<Long> completedResourceIds = new HashSet<Long>();
                    completedResourceIds.add(resourceId);
                    ScheduleAccountDiscoveryFallbackDaemon.updateJobDetails(workDO.getLong("DISCOVERYINSTANCEID"), completedResourceIds, successmsg, "","","");
                }
                // Once the "-" case has appended its text, the trimmed buffer is no longer "-", so
                // the size check below is what stops a reset when nothing was added.
                if (workDO.getBoolean("isPasswdReset") && !"-".equals(result.toString().trim())) {
                    if(newAccounts.size()>0){

                        HashMap<Long,Long> resetTriggeredAccounts = new HashMap<Long,Long>();
                        // Records how many accounts the reset covers before queueing it, e.g.
                        // resourceId mapped to 2 for [admin, guest]. It uses the map-taking
                        // updateJobDetails overload.
                        resetTriggeredAccounts.put(resourceId,(long)newAccounts.size());
                        ScheduleAccountDiscoveryFallbackDaemon.updateJobDetails(workDO.getLong("DISCOVERYINSTANCEID"), resetTriggeredAccounts,null, successmsg, "", "", "");
                        doPasswordReset(resourceId, newAccounts, workDO);
                    }
                }


            }
        }catch(Exception exception) {
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

    /**
     * Copies the names into a new ArrayList and sends one AGAccountDiscoveryResetData to the
     * dispatcher singleton as a RESET_DURING_DISCOVERY job. The object carries the resource id,
     * its name and the run id. The input must hold resourceName and DISCOVERYINSTANCEID, or the
     * getters throw before dispatch.
     */
    private void doPasswordReset(Long resourceId, List accountNameArray, JSONObject infoJson) throws Exception {
        AGAccountDiscoveryResetData resetObj = new AGAccountDiscoveryResetData(resourceId, new ArrayList<String>(accountNameArray), infoJson.getString("resourceName"), infoJson.getLong("DISCOVERYINSTANCEID"));
        AGScheduleTaskDispatcher.getInstance().sendScheduleTaskToAppGateway(Arrays.asList(resetObj),AGScheduleJobType.RESET_DURING_DISCOVERY);
    }

    @Override
    public void handleTaskExecutionError(AgTaskDataObject agTaskDataObject) {
        // Only "message" is set, so doFailedAudit uses its localized reason rather than
        // exceptionName.
        JSONObject resultDO = new JSONObject();
        resultDO.put("message", agTaskDataObject.state().getMessage());
        doFailedAudit(agTaskDataObject.taskId(),agTaskDataObject.appGatewayServerId(),agTaskDataObject.taskJson(),resultDO);
    }

    @Override
    public void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {

    }


    @Override
    public void postProcessResult(AgTaskResultDO agTaskResultDO) {
        LOGGER.log(Level.INFO, ">>>handling postprocess job in WindowsAccountDiscoveryFallback!!!");
        JSONObject resultDO = agTaskResultDO.workOutputData();
        JSONObject inputDO = agTaskResultDO.taskJson();

        //Set the orgId in thread local variable
        fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
        if (!resultDO.has("workStatus") || !resultDO.getBoolean("workStatus")) {
           doFailedAudit(agTaskResultDO.taskId(),agTaskResultDO.appGatewayServerId(),agTaskResultDO.taskJson(),resultDO);
        }
        // Output without "ACCOUNT_NAME" is not enumerated. An exception from enumarateAccounts is
        // rethrown wrapped in a RuntimeException.
        if(resultDO.has("resultStr") && resultDO.getString("resultStr").contains("ACCOUNT_NAME")) {
            try {
                String resultStr = resultDO.getString("resultStr");
                LOGGER.log(Level.FINEST, "Result of the command : {0}" + resultStr);
                enumarateAccounts(resultStr,agTaskResultDO.appGatewayServerId(),agTaskResultDO.taskJson(),resultDO);

            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public String taskTypeName() {
        return "AccountDiscoveryWindows";
    }


}
