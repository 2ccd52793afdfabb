/*
 * Processes the result of a gateway job that resets a password on local Windows scheduled tasks.
 * It either audits a failure or applies the per-task results. postProcessResult runs under the
 * instance lock, records the gateway id and IP address, and calls setNamesForAudit to fill the
 * shared name fields before any audit. It then picks a path by the shape of resultDO: a resultJSON
 * carrying resultStr goes to updateResult; otherwise isErrorOrException selects addErrorAudit or
 * addFailedAudit. Every failure along these paths is logged rather than thrown.
 */
package com.adventnet.passtrix.appgateway.postprocessor.windows;

import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.fw.logging.Logger;
import com.adventnet.passtrix.remote.windows.WindowsDomainRemoteUtils;
import com.adventnet.passtrix.tasks.PasswordRotationDetails;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.ScheduledTaskUtil;
import com.adventnet.passtrix.utils.ServiceAccountReset;
import com.manageengine.appgateway.cli.components.probe.AgServerAPI;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.AGServerDetails;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.HashMap;
import java.util.logging.Level;

import org.json.JSONObject;

public class WindowsLocalSchTaskResetFallback implements AppgatewayTaskResult {
	private static final Logger LOGGER = Logger.getLogger(WindowsLocalSchTaskResetFallback.class.getName());
    /**
     * Written into the audits' operation-type argument by both failure audits.
     */
    private static final String NOTAPPLICABLE = "N/A";
    /**
     * These fields are per-result state. setNamesForAudit writes them, and the audit methods and
     * updateResult read them. postProcessResult holds the instance's lock while it uses them.
     */
    private Long gatewayId = 0L;
    private String resourceName, accountName, gatewayName, loginUser, ipAddress;
    private Long resourceId, accountId;

    AGFallbackCommonService fallbackCommonService = new AGFallbackCommonService();


    @Override
	public void handleTaskExecutionError(AgTaskDataObject agTaskDataObject) {
	}

	@Override
	public void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {

	}

	@Override
	public synchronized void postProcessResult(AgTaskResultDO agTaskResultDO) {
		LOGGER.log(Level.INFO, "obtaining preprocess result...");
        JSONObject inputDO = agTaskResultDO.taskJson();
        JSONObject resultDO = agTaskResultDO.workOutputData();
        gatewayId = agTaskResultDO.appGatewayServerId();

        //Set the orgId in thread local variable
        fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
        try {
            // A result without isErrorOrException makes getBoolean throw, so the job is only
            // logged and nothing is audited.
            Boolean isError=resultDO.getBoolean("isErrorOrException");
            // optLong yields 0 for a missing or non-numeric accountId, so the id passed on is
            // never null.
            Long accountId = getAccountId(inputDO);
            gatewayId = agTaskResultDO.appGatewayServerId() ;
            ipAddress = inputDO.getString("ipAddress");
            // Must run before either audit method, since they read resourceName, accountName,
            // loginUser and gatewayName from the fields it sets.
            setNamesForAudit(accountId, inputDO);
            // Either a remote exception was thrown
            // or it might be a failure to identify the
            // resultData type
            if (resultDO.optJSONObject("resultJSON") == null || !(resultDO.optJSONObject("resultJSON").has("resultStr")))
            {
                if (isError)
                {
                    // The audit reason is exceptionName when given, or "Unknown Exception".
                    // errorData, if present, is only written to the FINE log, on a new line.
                    String execp_message = (resultDO.has("exceptionName"))?
                    		resultDO.getString("exceptionName"):"Unknown Exception";
                    addErrorAudit(accountId, execp_message);
                    String sTrace = (resultDO.has("errorData"))? "\n"+resultDO.getString("errorData"):"";
                    LOGGER.log(Level.FINE, accountName+ "_PASS_RESET_"+execp_message+sTrace);
                }
                // Or the result JSON has no resultStr
                else
                {
                   addFailedAudit( accountId);
                }
            }
            else
            {
                // A resultJSON with resultStr takes this path whatever isErrorOrException says.
                updateResult(inputDO, resultDO);
            }
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, "Failed obtaining postprocess result...");
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

    /**
     * Resolves the resource id and name from the account id, plus the account name, the gateway's
     * display name for gatewayId and the input's loginUser. A failed lookup throws to
     * postProcessResult and skips every audit and update.
     */
    private void setNamesForAudit(Long accountId, JSONObject inputDO) throws Exception {
        LOGGER.log(Level.INFO, "retrieving necessary names for audit...");
        resourceId = ResourceUtils.getResourceIdFromAccountId(accountId);
        resourceName = PersistenceHandler.getResourceName(ResourceUtils.getResourceIdFromAccountId(accountId));
        accountName = PMPUtils.getAccountName(accountId);
        gatewayName = ((AGServerDetails) AgServerAPI.getServerDetails(gatewayId).resultData()).serverName();
        loginUser = inputDO.getString("loginUser");
    }

    private Long getAccountId(JSONObject inputDO) {
        return inputDO.optLong("accountId");
    }

    /**
     * Writes a localized password-reset-failed audit from the fields set by setNamesForAudit, and
     * logs instead of throwing.
     */
    private void addFailedAudit(Long accountId) {
        try {
            if (accountId == null) {
                throw new Exception("Unable to find accountId (resultData failure)");
            }
            PersistenceHandler.appgatewayResourceAudit(resourceName, accountName, loginUser, ipAddress, NOTAPPLICABLE,
            		I18NUtil.getMsg("java.AuditConstants.Password_Reset_Failed"),gatewayName);
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

    /**
     * Writes the gateway's exception text as the audit reason. If writing fails, the text is
     * logged with a gateway-message prefix.
     */
    private void addErrorAudit(Long accountId, String exceptionMsg) {
        try {
            if (null == accountId) {
                throw new Exception("Unable to find accountId (resultData error)");
            }
            LOGGER.log(Level.FINE, "[WindowsLocalSchTaskResetFallback]"+"|"+"[Windows] : "+ exceptionMsg);
            PersistenceHandler.appgatewayResourceAudit(resourceName, accountName, loginUser,
            		ipAddress, NOTAPPLICABLE, exceptionMsg, gatewayName);
        } catch (Exception exception) {
            exceptionMsg ="[WindowsLocalSchTaskResetFallback]"+"|"+"[Windows][Gateway message] : "+ exceptionMsg;
            LOGGER.log(Level.INFO, exceptionMsg);
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

    /**
     * Reads its own copies of resource and account data from the input; this ipAddress shadows the
     * field, while loginUser and gatewayName come from the fields. The taskResultMap inside
     * resultJSON is converted to a HashMap and passed to ScheduledTaskUtil.populateResult.
     */
    private void updateResult(JSONObject inputDO, JSONObject resultDO) {
        try {

            String iaccountName = inputDO.getString("iaccountName");
            Long  iresourceId=	inputDO.getLong("resourceId");
            Long  iaccountId=	inputDO.getLong("accountId");
            String  iresourceName=	inputDO.getString("resourceName");
            String  ipAddress=	inputDO.getString("ipAddress");
            // pwdDetails is fetched as a stored object and cast, so it is only usable when the
            // input JSON holds a PasswordRotationDetails instance. An absent key gives null and
            // skips the mail step.
            PasswordRotationDetails iPwdDetails = (PasswordRotationDetails) inputDO.opt("pwdDetails");
            // getBoolean throws when isRestartService is missing, which aborts the whole update;
            // the exception is only logged.
            boolean isRestartService =inputDO.getBoolean("isRestartService");

            JSONObject resultJson = resultDO.getJSONObject("resultJSON");
            JSONObject taskResultJson = (JSONObject) resultJson.opt("taskResultMap");
            LOGGER.log(Level.FINEST, "result.. " + resultDO);

            HashMap taskResultMap = WindowsDomainRemoteUtils.toHashMap(taskResultJson);
            ScheduledTaskUtil.populateResult(iresourceId, taskResultMap, iaccountId,isRestartService,loginUser,ipAddress,iresourceName,true,gatewayName);
            // When rotation details came with the job, this resource and account are added to them
            // before the associated local service-account mail is sent.
            if (iPwdDetails != null) {

                iPwdDetails.addLocalSchTaskDetails(iresourceName, iaccountName);
                ServiceAccountReset.sendAssociatedLocalServiceAccountsMail(iPwdDetails,iresourceName,iaccountName, true);
            }
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

	@Override
	public String taskTypeName() {
		return "LocalScheduleTasksPasswordReset";
	}
}
