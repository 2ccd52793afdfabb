/*
 * Records the result of an SQL password verification run on an app gateway as a success, error or
 * failure audit through AGFallbackCommonService. Each entry point stores the task JSON, the result
 * and the gateway id in fields, sets the org id in a thread local and sets the status field before
 * calling the helper that reads them. postProcessResult picks the audit from syncStatus and
 * isErrorOrException, while task and sub-task errors always record a failed verification.
 */
package com.adventnet.passtrix.appgateway.postprocessor.sql;

import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.fw.logging.Logger;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.logging.Level;

import org.json.JSONObject;

public class SQLPasswordVerifyFallback implements AppgatewayTaskResult {
    private static final Logger LOGGER = Logger.getLogger(
        SQLPasswordVerifyFallback.class.getName()
    );
    Long gatewayId;
    // audit status: 1 = success, 2 = failed
    private int status;
    /**
     * Shared with the private helpers; resultDO is filled only in postProcessResult, and
     * addErrorAudit reads it.
     */
    JSONObject inputDO;
    JSONObject resultDO;
    AGFallbackCommonService fallbackCommonService=new AGFallbackCommonService();



    @Override
    public void handleTaskExecutionError(AgTaskDataObject agTaskDataObject) {
        gatewayId=agTaskDataObject.appGatewayServerId();

        inputDO=agTaskDataObject.taskJson();
        try {
            fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
            // status must be set before the audit call, since the helper passes the field instead
            // of a parameter.
            status = 2;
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
        fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
        status = 2;
        addFailedAudit();


    }

    @Override
    public synchronized void postProcessResult(AgTaskResultDO agTaskResultDO) {
        LOGGER.log(Level.INFO,"handling postprocess job in SQLPasswordVerifyFallback");
        try{
            inputDO=agTaskResultDO.taskJson();
            resultDO=agTaskResultDO.workOutputData();
            gatewayId=agTaskResultDO.appGatewayServerId();
            fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
            synchronized (this){
                // syncStatus equal to 1 means verified; any other value is checked against
                // isErrorOrException, and a missing key throws into the catch, so no audit is
                // written.
                if(1 == resultDO.getInt("syncStatus")){
                    status = 1;
                    addSuccessAudit();
                }else if(resultDO.getBoolean("isErrorOrException")){
                    status = 2;
                    addErrorAudit();
                }else {
                    status = 2;
                    addFailedAudit();
                }
            }
        }catch (Exception exception){
            LOGGER.log(Level.INFO,exception.getMessage());
            LOGGER.log(Level.FINEST,exception.getMessage(),exception);
        }

    }

    private void addFailedAudit(){
        try{
            // Status 2 is passed here on every path that reaches this helper, marking the
            // verification as failed.
            fallbackCommonService.addVerifyFailedAudit(inputDO, gatewayId,status);
        }catch (Exception exception){
            LOGGER.log(Level.INFO,exception.getMessage());
            LOGGER.log(Level.FINEST,exception.getMessage(),exception);
        }
    }

    private void addErrorAudit(){
        String exceptionMsg="";
        try{
            // The gateway's exceptionName, or "Unknown Exception" when absent, becomes the reason
            // stored in the error audit.
            exceptionMsg = resultDO.has("exceptionName") ? resultDO.getString("exceptionName") : "Unknown Exception";
            LOGGER.log(Level.INFO,  "[SQLPasswordVerifyFallback]|[SQL] : "+ exceptionMsg);
            fallbackCommonService.addVerifyErrorAudit(inputDO,exceptionMsg , gatewayId, status);

        }catch (Exception exception){
            exceptionMsg="[SQLPasswordVerifyFallback]|[SQL][Gateway message] : "+exceptionMsg;
            LOGGER.log(Level.INFO,exceptionMsg);
            LOGGER.log(Level.INFO,exception.getMessage());
            LOGGER.log(Level.FINEST,exception.getMessage(),exception);
        }
    }

    private void addSuccessAudit(){
        try{
            // Also receives taskTypeName, unlike the failure and error audits, which pass only the
            // input, gateway and status.
            fallbackCommonService.verifySuccessAudit(inputDO,taskTypeName(),gatewayId,status);
        }catch (Exception exception){
            LOGGER.log(Level.INFO,exception.getMessage());
            LOGGER.log(Level.FINEST,exception.getMessage(),exception);
        }
    }


    @Override
    public String taskTypeName() {
        // Key that links this handler to SQL password verification tasks.
        return "PasswordVerifySql";
    }
}
