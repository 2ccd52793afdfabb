/*
 * Handles the gateway's result for an app-pool account password reset: it reads the task input and
 * the work output JSON, loads names for the audit trail, and then either writes a failure or error
 * audit or passes each pool's result to the service-account utilities and sends notification mail.
 * postProcessResult is synchronized because setNamesForAudit fills instance fields that the audit
 * methods and updateResult read later in the same call, and concurrent calls on one instance would
 * mix those names. setNamesForAudit must therefore run before any audit or update. Any exception,
 * including a missing JSON key, is caught and logged, and no audit is written if it is thrown
 * before an audit call.
 */
package com.adventnet.passtrix.appgateway.postprocessor.windowsdomain;

import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.tasks.PasswordRotationDetails;
import com.adventnet.passtrix.utils.ServiceAccountReset;
import com.adventnet.passtrix.utils.ServiceAccountUtils;
import com.manageengine.appgateway.cli.components.probe.AgServerAPI;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.AGServerDetails;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppPoolAccountResetFallback implements AppgatewayTaskResult {

    private static final Logger LOGGER = Logger.getLogger(AppPoolAccountResetFallback.class.getName());
    private static final String NOTAPPLICABLE = "N/A";
    /**
     * Starts at 0 and is replaced from each task result; setNamesForAudit uses it to look up the
     * gateway server name.
     */
    private Long gatewayId = 0L;

    /**
     * Filled per call by setNamesForAudit and shared by addFailedAudit, addErrorAudit and
     * updateResult.
     */
    private String resourceName, accountName, gatewayName;
    private Long resourceId;
    private String loginUser, ipAddress;
    boolean isServiceReset;
    AGFallbackCommonService fallbackCommonService = new AGFallbackCommonService();

    @Override
    public void handleTaskExecutionError(AgTaskDataObject agTaskDataObject) {
        // Unused
    }

    @Override
    public void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {
        // Unused
    }

    @Override
    public String taskTypeName() {
        return "AppPoolAccountPasswordReset";
    }

    /**
     * Chooses the outcome: when isResetDone is false and the output has no result.appPoolReset
     * object, isErrorOrException true writes an error audit, and false writes a "No AppPool
     * service found" audit. Otherwise, for example isResetDone false but result holding
     * appPoolReset, the per-pool results are applied through updateResult.
     */
    @Override
    public synchronized void postProcessResult(AgTaskResultDO agTaskResultDO) {
        LOGGER.log(Level.INFO, "obtaining preprocess result...");
        JSONObject inputDO = agTaskResultDO.taskJson();
        JSONObject resultDO = agTaskResultDO.workOutputData();
        gatewayId = agTaskResultDO.appGatewayServerId();
        fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
        try{
            // getBoolean throws when the key is absent or not a boolean, which ends the call in
            // the catch below with nothing audited.
            Boolean isError = resultDO.getBoolean("isErrorOrException");
            boolean status = resultDO.getBoolean("isResetDone");
            // optLong gives 0 when accountId is missing or not numeric, so the id passed on from
            // here is never null.
            Long accountId = getAccountId(inputDO);
            gatewayId = agTaskResultDO.appGatewayServerId();
            this.ipAddress = inputDO.getString("ipAddress");
            JSONObject result = resultDO.optJSONObject("result");
            setNamesForAudit(accountId, inputDO);
            if(!status && (result == null || !result.has("appPoolReset"))){
                if(isError){
                    // Falls back to "Unknown Exception" when the gateway sent no exception name.
                    String execp_message = (resultDO.has("exceptionName") == true) ? resultDO.getString("exceptionName") : "Unknown Exception";
                    addErrorAudit(accountId, execp_message);
                    String sTrace = (resultDO.has("errorData") == true) ? "\n" + resultDO.getString("errorData") : "";
                    LOGGER.log(Level.FINE, "_PASS_RESET_{0}", new Object[] {accountName, execp_message});
                } else{
                    addFailedAudit(accountId);
                    status = false;
                }
            } else{
                updateResult(inputDO, resultDO);
            }
        } catch(Exception exception){
            LOGGER.log(Level.INFO, "Failed obtaining postprocess result...");
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }
    
    /**
     * Resolves the resource id, resource name and account name from stored records, and the
     * gateway server name from gatewayId, so gatewayId must already hold this result's server id.
     * It throws if loginUser is missing from the input.
     */
    private void setNamesForAudit(Long accountId, JSONObject inputDO) throws Exception {
        LOGGER.log(Level.INFO, "retrieving necessary names for audit...");
        resourceId = ResourceUtils.getResourceIdFromAccountId(accountId);
        resourceName = PersistenceHandler.getResourceName(ResourceUtils.getResourceIdFromAccountId(accountId));
        accountName = PMPUtils.getAccountName(accountId);
        // The server lookup's result data is cast to AGServerDetails, so the lookup must return
        // server details.
        gatewayName = ((AGServerDetails) AgServerAPI.getServerDetails(gatewayId).resultData()).serverName();
        loginUser = inputDO.getString("loginUser");
        isServiceReset = ServiceAccountUtils.isResetServiceEnabled(accountId);
    }

    private Long getAccountId(JSONObject inputDO) {
        return inputDO.optLong("accountId");
    }

    /**
     * Writes an audit with operation "N/A" and the fixed reason "No AppPool service found".
     * Failures are logged and not rethrown.
     */
    private void addFailedAudit(Long accountId) {
        // Add Audit entry
        try {
            if (accountId == null) {
                throw new Exception("Unable to find accountId (resultData failure)");
            }
            PersistenceHandler.appgatewayResourceAudit(resourceName, accountName, loginUser, ipAddress, NOTAPPLICABLE,
                    "No AppPool service found", gatewayName);
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

    /**
     * Prefixes the gateway's exception name with a fixed phrase and writes it as the audit reason.
     * Any failure is only logged.
     */
    private void addErrorAudit(Long accountId, String exceptionMsg) {
        try {
            if (null == accountId) {
                throw new Exception("Unable to find accountId (resultData error)");
            }
            exceptionMsg = "Exception occured in password verification (gateway) = " + exceptionMsg;
            LOGGER.log(Level.FINE,
                    "[AppPoolAccountResetFallback]|[windowsDomain] : ", exceptionMsg);
            PersistenceHandler.appgatewayResourceAudit(resourceName, accountName, loginUser, ipAddress, NOTAPPLICABLE, exceptionMsg, gatewayName);
        } catch (Exception exception) {
            // If the exception came after the prefix was added, the logged text carries both
            // prefixes.
            exceptionMsg = "[AppPoolAccountResetFallback]|[windowsDomain][Gateway message] : " + exceptionMsg;
            LOGGER.log(Level.INFO, exceptionMsg);
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

    /**
     * The required keys are read outside the try block, so a missing resourceId, accountId,
     * isRestartAppPool, loginUser or resourceName throws to postProcessResult's catch, and no pool
     * is updated and no mail is sent.
     */
    private void updateResult(JSONObject inputDO, JSONObject resultDO) {
        Long memberResId = inputDO.getLong("resourceId");
        Long appPoolAccId = inputDO.getLong("accountId");
        boolean isRestartAppPool = inputDO.getBoolean("isRestartAppPool");
        String loginName = inputDO.getString("loginUser");
        String dcResourceName = inputDO.getString("resourceName");
        String mailIds = inputDO.optString("mailIds");
        String userIds = inputDO.optString("userIds");
        // The account name comes from the stored record loaded by setNamesForAudit, not from the
        // task input.
        String appPoolAccName = accountName;
        try {
            if (resultDO.has("result")) {
                JSONObject resultJson = resultDO.getJSONObject("result");
                // Each listed pool name must key an entry in appPoolReset that holds a resultMap.
                // For example, appPoolList ["PoolA"] needs appPoolReset {"PoolA": {"resultMap":
                // {...}}}, or getJSONObject throws and the remaining pools and the mail are
                // skipped.
                if (resultJson.has("appPoolList") && !resultJson.getJSONArray("appPoolList").isEmpty()) {
                    JSONArray appPoolList = resultJson.getJSONArray("appPoolList");
                    for (Object appPoolName : appPoolList) {
                        JSONObject appPoolReset = resultJson.getJSONObject("appPoolReset");
                        JSONObject appPoolResult = appPoolReset.getJSONObject((String) appPoolName);
                        JSONObject resultMap = appPoolResult.getJSONObject("resultMap");
                        HashMap<String, String> result = new HashMap();
                        // Every resultMap value is cast to String, so a non-string value throws
                        // and ends the loop in the catch below.
                        resultMap.toMap().forEach((key, value) -> {
                            result.put(key, (String) value);
                        });
                        ServiceAccountUtils.updateAppPoolResetStatus(memberResId, result, appPoolAccId, (String) appPoolName, isRestartAppPool, loginName, ipAddress, dcResourceName, gatewayName);
                    }
                }
            }
            // optString returns "" for an absent key, so mail is sent only when both mailIds and
            // userIds are present and non-empty.
            if (!"".equals(mailIds) && !"".equals(userIds)) {
                PasswordRotationDetails iPwdDetails = new PasswordRotationDetails();
                if (mailIds != null) {
                    ArrayList mailList = ServiceAccountUtils.getArrayListfromString(mailIds, false);
                    iPwdDetails.setUserMailIds(mailList);
                }
                if (userIds != null) {
                    ArrayList userList = ServiceAccountUtils.getArrayListfromString(userIds, true);
                    iPwdDetails.setUserIdsToNotify(userList);
                }
                iPwdDetails.addAppPoolAccountDetails(dcResourceName, appPoolAccName);
                ServiceAccountReset.sendAssociatedAppPoolMail(iPwdDetails, dcResourceName, appPoolAccName);
            }
        } catch (Exception e) {
            // Failures here are logged only at FINEST, with the message alone.
            LOGGER.log(Level.FINEST, "Exception occured in AppPool accountReset Fallback", e.getMessage());
        }
    }
}
