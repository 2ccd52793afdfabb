/*
 * Turns the output of a gateway task that lists local scheduled tasks into stored task names and
 * audit entries, and for reset jobs into a lookup of affected tasks. postProcessResult is the
 * entry point: it binds the task input's org id to the thread and audits a failure when workStatus
 * is missing or false. It passes a result string that lacks "FAILURE" to enumarateAccounts.
 * enumarateAccounts and doFailedAudit both read resource, account and user fields from the task
 * input JSON and resolve the gateway's display name through AgServerAPI.
 */
package com.adventnet.passtrix.appgateway.postprocessor.windows;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.utils.ScheduledTaskUtil;
import com.manageengine.appgateway.cli.components.probe.AgServerAPI;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.AGServerDetails;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;
import com.manageengine.appgateway.shared.utils.AppGatewayLogger;

import java.util.ArrayList;
import java.util.logging.Level;

import org.json.JSONObject;

public class LocalScheduledTasksDiscoveryFallback implements AppgatewayTaskResult {
    private static final AppGatewayLogger LOGGER = AppGatewayLogger.getLogger(LocalScheduledTasksDiscoveryFallback.class.getName());
    AGFallbackCommonService fallbackCommonService = new AGFallbackCommonService();
    /**
     * Writes one accounts-discovery audit entry prefixed with "No scheduledTasks available". The
     * reason is the result's exceptionName when present, otherwise a localized discover-failed
     * message naming the resource. The JSON reads above the try are not caught here, so a missing
     * key throws to the caller.
     */
    private void doFailedAudit(Long workId,Long gatewayId,JSONObject workDO ,JSONObject resultDO ) {
        Long resourceId = workDO.getLong("resourceId");
        String ipAddress = workDO.getString("ipAddress");
        String accountName=	workDO.getString("accountName");
        String userName = workDO.optString("userName", null);
        // The audited user is userName when that key holds a value, and loginUser otherwise.
        userName=userName==null? workDO.getString("loginUser"):workDO.getString("userName");
        String gatewayName = ((AGServerDetails) AgServerAPI.getServerDetails(gatewayId).resultData()).serverName();
        String resourceName = PersistenceHandler.getResourceName(resourceId);

        String errorMsg = resultDO.has("exceptionName")?resultDO.getString("exceptionName") :
                I18NUserUtil.getI18NMsg("java.auditreason.discover_failed_appgateway", resourceName);
        try {
            PersistenceHandler.appgatewayResourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.accountsDiscovery,"No scheduledTasks available "+errorMsg,gatewayName);

        }catch(Exception exception) {
            LOGGER.exception(exception);
        }
    }
    /**
     * Parses the newline-separated task names and persists them for the account. Unless the job is
     * a reset, it writes a success or no-new-tasks audit. The fetched time is updated on both
     * branches, but any exception before it, including a missing input key, skips that update and
     * is only logged.
     */
    private void  enumarateAccounts(String result,Long gatewayId ,JSONObject workDO) throws Exception {
        try {
            String  resourceName=	workDO.getString("resourceName");
            String accountName=	workDO.getString("accountName");
            Long  accountId=	workDO.getLong("accountId");
            String  ipAddress=	workDO.getString("ipAddress");
            String userName = workDO.getString("loginUser");

            String gatewayName = ((AGServerDetails) AgServerAPI.getServerDetails(gatewayId).resultData()).serverName();

            // collect the scheduled task names, one per line of the result
            ArrayList<String> schTasksList = new ArrayList();
            if(result != null){

                String[] resultArray = result.split("\n");
                // A non-null empty result still splits into one empty element, so the emptiness
                // check keeps a blank name out of the list; "TaskA\nTaskB" yields two names.
                if(resultArray != null && !("".equals(result))){
                    for(int i =0 ; i < resultArray.length; i++){

                        schTasksList.add(resultArray[i]);
                    }
                }
            }

            if(!schTasksList.isEmpty()){
                ScheduledTaskUtil.storeLocalScheduledTasks(schTasksList,accountId,resourceName);


                // For a reset job, the stored names, the input's dnsName1 and accountName go to
                // getSchTasksForReset; its Boolean result is not used here.
                if(workDO.optBoolean("isReset") && !schTasksList.isEmpty()){
                    String  idnsName=	workDO.getString("dnsName1");
                    String iaccountName=	workDO.getString("accountName");
                    Boolean impacted =  ScheduledTaskUtil.getSchTasksForReset(accountId,idnsName,iaccountName,null,true,null,schTasksList);
                }

                // Only non-reset jobs are audited, with the names in List.toString form after the
                // localized message, e.g. "[TaskA, TaskB]".
                if(workDO.optBoolean("isReset") == false){
                    PersistenceHandler.appgatewayResourceAudit(resourceName, accountName, userName, ipAddress,AuditConstants.accountsDiscovery, I18NUserUtil.getI18NMsg("java.application_gateway.scheduled_tasks.fetched_successfully") + " " +schTasksList,gatewayName);
                }

            }else{
                // An empty list still reaches the fetched-time update below; only the audit
                // depends on the job not being a reset.
                if(workDO.optBoolean("isReset") == false){
                    PersistenceHandler.appgatewayResourceAudit(resourceName, accountName, userName, ipAddress,AuditConstants.accountsDiscovery, I18NUserUtil.getI18NMsg("java.application_gateway.scheduled_tasks.no_new_tasks") + " " ,gatewayName);
                }

            }

            ScheduledTaskUtil.updateLocalScheduledTasksFetchedTime(accountId);
        }catch(Exception exception) {
            LOGGER.exception(exception);
        }
    }



    @Override
    public void handleTaskExecutionError(AgTaskDataObject agTaskDataObject) {
        // Wraps the task state's message in a result JSON without exceptionName, so doFailedAudit
        // falls back to its localized reason.
        JSONObject resultDO = new JSONObject();
        resultDO.put("message", agTaskDataObject.state().getMessage());
        doFailedAudit(agTaskDataObject.taskId(),agTaskDataObject.appGatewayServerId(),agTaskDataObject.taskJson(),resultDO);
    }

    @Override
    public void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {

    }
    @Override
    public void postProcessResult(AgTaskResultDO agTaskResultDO) {
        LOGGER.log(Level.INFO, ">>>handling postprocess job in ScheduledTasksDiscoveryFallback!!!");
        JSONObject resultDO = agTaskResultDO.workOutputData();
        JSONObject inputDO = agTaskResultDO.taskJson();

        //Set the orgId in thread local variable
        fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
        // This check and the result check below are independent, so a result with a false
        // workStatus and no usable result string reaches doFailedAudit from both.
        if (!resultDO.has("workStatus") || !resultDO.getBoolean("workStatus")) {
            doFailedAudit(agTaskResultDO.taskId(),agTaskResultDO.appGatewayServerId(),agTaskResultDO.taskJson(),resultDO);
        }
        // A result containing "FAILURE", or no result key at all, goes to doFailedAudit.
        // Exceptions from enumarateAccounts are logged with this handler's task type name.
        if(resultDO.has("result") && !resultDO.getString("result").contains("FAILURE")) {
            try {
                String resultStr = resultDO.getString("result");
                LOGGER.info("Result of the command : " + resultStr);
                enumarateAccounts(resultStr,agTaskResultDO.appGatewayServerId(),agTaskResultDO.taskJson());

            } catch (Exception exception) {
                LOGGER.exception(exception, "Exception occurred while postprocessing result for Task "+taskTypeName());
            }
        }else{
            doFailedAudit(agTaskResultDO.taskId(),agTaskResultDO.appGatewayServerId(),agTaskResultDO.taskJson(),resultDO);
        }
    }

    @Override
    public String taskTypeName() {
        return "LocalScheduledTasksDiscovery";
    }

}
