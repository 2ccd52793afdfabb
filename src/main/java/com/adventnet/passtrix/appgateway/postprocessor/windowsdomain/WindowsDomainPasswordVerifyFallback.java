/*
 * Records the outcome of a gateway task that checks a Windows domain account's password.
 * postProcessResult stores the input and output in fields. A syncStatus of 1 becomes status 1 with
 * a success audit; any other value becomes status 2 with an error audit or a failed audit, chosen
 * by isErrorOrException. Both error callbacks set status 2 and write the failed audit. The audit
 * helpers read the shared status, gatewayId, inputDO and resultDO fields, so an entry method must
 * set these before they run.
 */
package com.adventnet.passtrix.appgateway.postprocessor.windowsdomain;

import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.appgateway.postprocessor.windows.WindowsPasswordVerifyFallback;
import com.adventnet.passtrix.fw.logging.Logger;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.logging.Level;

import org.json.JSONObject;

public class WindowsDomainPasswordVerifyFallback implements AppgatewayTaskResult {

    private static final Logger LOGGER = Logger.getLogger(WindowsPasswordVerifyFallback.class.getName());

    /**
     * Stays 0 until an entry method copies in the task's gateway id.
     */
    private Long gatewayId = 0L;
    /**
     * 1 means the password was verified and 2 means it was not; every audit helper passes this
     * value on.
     */
    private int status;

    JSONObject inputDO;
    JSONObject resultDO;
    AGFallbackCommonService fallbackCommonService = new AGFallbackCommonService();

    /**
     * This method is to handle the workfailure status handling, the failed audit is added here
     * Any way we will consume the flow in the particular try/catch block
     */
    @Override
    public void handleTaskExecutionError(AgTaskDataObject agTaskDataObject){
		// Assigned before the try so the fields are in place even if setting the org id fails.
		gatewayId = agTaskDataObject.appGatewayServerId();
        inputDO = agTaskDataObject.taskJson();
        try {
            status = 2;
            fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));    
            addFailedAudit();
        }
        catch(Exception e) {
            LOGGER.log(Level.FINEST, e.getMessage());
        }
    }

    /**
	 * This method is to handle the errors while processing the subtask
     */
    @Override
    public void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject){
        LOGGER.log(Level.INFO, "handling subtask error post process fallback for linux");
        gatewayId = agTaskDataObject.appGatewayServerId();
        inputDO = agTaskDataObject.taskJson();
        status = 2;
        // Not guarded by a try, so a failure while setting the org id propagates to the caller.
        fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));      
        addFailedAudit();
    }

    /**
     * This method is to post process the result
     */
    @Override
    public synchronized void postProcessResult(AgTaskResultDO agTaskResultDO) {
        
        inputDO = agTaskResultDO.taskJson();
        resultDO = agTaskResultDO.workOutputData();
        // Runs outside the try and before gatewayId is assigned, so a failure here propagates and
        // leaves the previous task's gateway id in place.
        fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));    
        gatewayId = agTaskResultDO.appGatewayServerId();
        try{
            synchronized(this){
                // getInt throws when syncStatus is missing or not numeric; the catch below only
                // logs, so no audit is written.
                if (1 == resultDO.getInt("syncStatus")){
                    status = 1;
                    addSuccessAudit();
                }
                else if(resultDO.getBoolean("isErrorOrException")){
                    status = 2;
                    //Add error audit
                    addErrorAudit();
                }
                else{
                    status = 2;
                    //Add failed audit
                    addFailedAudit();
                }

            }
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

	private void addFailedAudit() {
        try {
            fallbackCommonService.addVerifyFailedAudit(inputDO, gatewayId, status);
        }
        catch(Exception exception) {
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
	}

	private void addErrorAudit() {
		// Set to an empty string first so the catch block can still build its log line if the
		// exceptionName lookup throws.
		String exceptionMsg = "";
		try {
			exceptionMsg = resultDO.has("exceptionName") ? resultDO.getString("exceptionName") : "Unknown Exception";
			LOGGER.log(Level.FINE, "[windowsDomainPasswordVerifyFallback]|[windowsDomain] : " + exceptionMsg);
            fallbackCommonService.addVerifyErrorAudit(inputDO, exceptionMsg, gatewayId, status);
		} catch (Exception exception) {
			exceptionMsg = "[windowsDomainPasswordVerifyFallback]|[windowsDomain][Gateway message] : " + exceptionMsg;
			LOGGER.log(Level.INFO, exceptionMsg);
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}

    private void addSuccessAudit() {
        try {
            fallbackCommonService.verifySuccessAudit(inputDO, taskTypeName(), gatewayId, status);
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

    /**
     * This method is to return the associated task to be post processed
     */
    @Override
    public String taskTypeName() {
        // The task type key that sends this task's results to this handler.
        return "WindowsDomainPasswordVerify";
    }
}
