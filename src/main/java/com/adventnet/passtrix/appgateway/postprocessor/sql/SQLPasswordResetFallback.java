/*
 * Turns the gateway's result for an SQL password reset into either a stored password or an audit
 * entry, passing the actual work to AGFallbackCommonService. Each entry point copies the task
 * JSON, the result and the gateway id into fields, sets the org id in a thread local and then
 * calls a private helper that reads those fields. A successful reset updates the password, and a
 * failed update falls back to a failure audit. Task-level and sub-task errors both become failure
 * audits.
 */
package com.adventnet.passtrix.appgateway.postprocessor.sql;

import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.fw.logging.Logger;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.logging.Level;

import org.json.JSONObject;

public class SQLPasswordResetFallback implements AppgatewayTaskResult {
    private static final Logger LOGGER = Logger.getLogger(
        SQLPasswordResetFallback.class.getName()
    );
    /**
     * Per-call state set by each entry point before any helper runs; resultDO is set only by
     * postProcessResult, so addErrorAudit depends on that path.
     */
    JSONObject inputDO;
    JSONObject resultDO;

    Long gatewayId;
    AGFallbackCommonService agFallbackCommonService=new AGFallbackCommonService();
    @Override
    public void handleTaskExecutionError(AgTaskDataObject agTaskDataObject) {
        gatewayId=agTaskDataObject.appGatewayServerId();

        this.inputDO=agTaskDataObject.taskJson();
        try {


            // Sets the org id before the audit so the audit is written for the task's
            // organisation.
            agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
            addFailedAudit();
        }catch (Exception e){
            LOGGER.log(Level.FINEST, e.getMessage());
        }
    }
    @Override
    public void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {
        LOGGER.log(Level.INFO,"handling subtask error post process fallback for linux");
        gatewayId=agTaskDataObject.appGatewayServerId();
        inputDO=agTaskDataObject.taskJson();
        agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
        addFailedAudit();

    }

    @Override
    public synchronized void postProcessResult(AgTaskResultDO agTaskResultDO) {
        LOGGER.log(Level.INFO,"handling postprocess job in SQLPasswordResetfallback");
        inputDO=agTaskResultDO.taskJson();
        resultDO=agTaskResultDO.workOutputData();
        gatewayId=agTaskResultDO.appGatewayServerId();
        try {
            agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));

            // isResetDone is checked first, so a completed reset wins even if isErrorOrException
            // is also set; either key missing when it is read throws into the catch, and no audit
            // is written.
            synchronized (this){
                if(resultDO.getBoolean("isResetDone")){
                   updatePassword();
                 }else if(resultDO.getBoolean("isErrorOrException")){
                     addErrorAudit();
                }else{
                    addFailedAudit();
                }

            }


        }catch(Exception exception){
            // Logs the failure only; no audit is recorded for a result that could not be read.
            LOGGER.log(
                Level.INFO,
                "Failed obtaining postprocess result from SQLPasswordResetFallback... "+exception.getMessage()
            );
            LOGGER.log(Level.FINEST,exception.getMessage(),exception);


        }

    }

    private void addFailedAudit(){
        try{
            agFallbackCommonService.addFailedAudit(inputDO, taskTypeName(),gatewayId);
        }catch (Exception exception){
            LOGGER.log(Level.INFO, "[SQLPasswordResetFallback]|[SQL][Gateway message] : " + exception.getMessage());
            LOGGER.log(Level.FINEST,exception.getMessage(),exception);
        }
    }

    private void addErrorAudit(){
        String exceptionMsg="";
        // The gateway's exceptionName becomes the audit reason, defaulting to "Unknown Exception"
        // when absent.
        exceptionMsg = resultDO.has("exceptionName") ? resultDO.getString("exceptionName") : "Unknown Exception";

        try{

            LOGGER.log(Level.FINE,  "[SQLPasswordResetFallback]|[SQL] : "+ exceptionMsg);
            agFallbackCommonService.addErrorAudit(inputDO, taskTypeName(),gatewayId, exceptionMsg);
        }catch (Exception exception){
            exceptionMsg="[SQLPasswordResetFallback]|[SQL][Gateway message] : "+exceptionMsg;
            LOGGER.log(Level.INFO,exceptionMsg);
            LOGGER.log(Level.INFO,exception.getMessage());
            LOGGER.log(Level.FINEST,exception.getMessage(),exception);
        }
    }

    private void updatePassword(){
        try{
            LOGGER.log(Level.INFO,"updating Password for SQLpassword resets through Appgateway...");
            // taskTypeName is passed so the common service can tell this SQL reset apart from
            // other task types.
            agFallbackCommonService.updatePassword(inputDO,taskTypeName(),gatewayId);

        }catch (Exception exception){
            LOGGER.log(Level.INFO,"Failed updating Password for SQLpassword resets...");
            LOGGER.log(Level.INFO,exception.getMessage());
            LOGGER.log(Level.FINEST,exception.getMessage(),exception);
            // If storing the new password fails, the reset is audited as failed, so the outcome
            // still appears in the log.
            addFailedAudit();
        }
    }

    @Override
    public String taskTypeName() {
        // Key that links this handler to SQL password reset tasks.
        return "PasswordResetSql";
    }
}
