/*
 * Handles the result of a gateway task that resets a password for local service accounts on a
 * Windows resource. postProcessResult reads the reset and error flags and loads the resource,
 * account and gateway names and the login user into fields. It then chooses the outcome. When the
 * reset is done, updateResult records the local results and, if rotation details are attached,
 * notes them and sends the associated mail. A reported error writes an error audit, and any other
 * result writes a failed audit. Both error hooks do nothing.
 */
package com.adventnet.passtrix.appgateway.postprocessor.windows;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProcessUtil;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.fw.logging.Logger;
import com.adventnet.passtrix.tasks.PasswordRotationDetails;
import com.adventnet.passtrix.utils.ServiceAccountReset;
import com.manageengine.appgateway.cli.components.probe.AgServerAPI;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.AGServerDetails;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.HashMap;
import java.util.logging.Level;

import org.json.JSONObject;

public class WindowsResetLocalServiceAccountFallback implements AppgatewayTaskResult {

    private static final Logger LOGGER = Logger.getLogger(WindowsResetLocalServiceAccountFallback.class.getName());
    private static final String NOTAPPLICABLE = "N/A";
    /**
     * gatewayId must be set before setNamesForAudit, which uses it to look up the gateway name.
     */
    private Long gatewayId = 0L;
    /**
     * These fields are filled by setNamesForAudit and read by the audit helpers and updateResult,
     * so they hold values from the last processed result.
     */
    private String resourceName;
    private String accountName;
    private String gatewayName;
    private Long resourceId;
    private Long accountId;
    private String loginUser;
    private String ipAddress;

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
        this.gatewayId = agTaskResultDO.appGatewayServerId();
        fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
        try {
            // Both flags are read up front, so a missing key throws into the catch below and
            // nothing is recorded. isResetDone wins, so a result with both flags true takes the
            // update path.
            Boolean isError = resultDO.getBoolean("isErrorOrException");

            boolean status = resultDO.getBoolean("isResetDone");
            Long accountId = getAccountId(inputDO);
            this.gatewayId = agTaskResultDO.appGatewayServerId();
            ipAddress = inputDO.getString("ipAddress");
            // Must run before any outcome branch, since the audit helpers and updateResult read
            // the fields it sets. If it throws, no outcome is recorded.
            setNamesForAudit(accountId, inputDO);
            if (status) {
                updateResult(inputDO, resultDO);
            } else if (isError) {
                String execp_message = resultDO.has("exceptionName") ? resultDO.getString("exceptionName") : "Unknown Exception";
                addErrorAudit(accountId, execp_message);
                // errorData, when present, is appended on a new line in the log only and not in
                // the audit.
                String sTrace = (resultDO.has("errorData") ? "\n" + resultDO.getString("errorData") : "");
                LOGGER.log(Level.FINE, accountName + "_PASS_RESET_" + execp_message + sTrace);
            } else {
                addFailedAudit(accountId, resultDO);
                status = false;
            }
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, "Failed obtaining postprocess result...");
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

    /**
     * getString throws when loginUser is missing, so one absent key stops all processing of the
     * result.
     */
    private void setNamesForAudit(Long accountId, JSONObject inputDO) throws Exception {
        LOGGER.log(Level.INFO, "retrieving necessary names for audit...");
        this.resourceId = ResourceUtils.getResourceIdFromAccountId(accountId);
        this.resourceName = PersistenceHandler.getResourceName(ResourceUtils.getResourceIdFromAccountId(accountId));
        this.accountName = PMPUtils.getAccountName(accountId);
        this.gatewayName = ((AGServerDetails) AgServerAPI.getServerDetails(gatewayId).resultData()).serverName();
        this.loginUser = inputDO.getString("loginUser");
    }

    /**
     * optLong returns 0 when accountId is missing or not numeric.
     */
    private Long getAccountId(JSONObject inputDO) {
        return inputDO.optLong("accountId");
    }

    private void addFailedAudit(Long accountId, JSONObject resultDO) {
        try {
            if (accountId == null) {
                throw new Exception("Unable to find accountId (resultData failure)");
            }
            String resultStr = resultDO.optString("resultStr");
            // The audit uses the password-changed action, with the gateway's resultStr as the
            // message, or an empty string when it is absent.
            PersistenceHandler.appgatewayResourceAudit(resourceName, accountName, loginUser, ipAddress, AuditConstants.serviceAccountPasswordChanged, resultStr, gatewayName);
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

    private void addErrorAudit(Long accountId, String exceptionMsg) {
        try {
            if (null == accountId) {
                throw new Exception("Unable to find accountId (resultData error)");
            }
            exceptionMsg = "Exception occured in password verification (gateway) = " + exceptionMsg;
            LOGGER.log(Level.FINE, "[WindowsResetLocalServiceAccountFallback]|[Windows] : " + exceptionMsg);
            // The action column gets "N/A", and the message carries the gateway's exception text.
            PersistenceHandler.appgatewayResourceAudit(resourceName, accountName, loginUser, ipAddress, NOTAPPLICABLE, exceptionMsg, gatewayName);
        } catch (Exception exception) {
            exceptionMsg = "[WindowsResetLocalServiceAccountFallback]|[Windows][Gateway message] : " + exceptionMsg;
            LOGGER.log(Level.INFO, exceptionMsg);
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

    /**
     * Takes resourceId, accountId and the names from the task JSON rather than from the audit
     * fields; only gatewayName comes from the fields. Any failure is rethrown unchecked and then
     * logged by postProcessResult's catch.
     */
    private void updateResult(JSONObject inputDO, JSONObject resultDO) {
        try {
            String resultStr = resultDO.optString("resultStr");
            String idnsName = inputDO.getString("idnsName");
            String iaccountName = inputDO.getString("iaccountName");
            Long resourceId = inputDO.getLong("resourceId");
            Long accountId = inputDO.getLong("accountId");
            String iresourceName = inputDO.getString("resourceName");
            String ipAddress = inputDO.getString("ipAddress");
            // opt returns null when pwdDetails is absent. Any value that is not a
            // PasswordRotationDetails makes the cast throw, and the update is abandoned.
            PasswordRotationDetails iPwdDetails = (PasswordRotationDetails) inputDO.opt("pwdDetails");
            // Whether services are restarted is decided per account, not by the gateway result.
            boolean isRestartService = ProcessUtil.isRestartServiceEnabled(accountId);
            HashMap<String, String> dnsNameMap = new HashMap<String, String>();
            dnsNameMap.put(idnsName, resultStr);
            ServiceAccountReset.populateLocalResult(resourceId, resultStr, accountId, isRestartService, iaccountName, ipAddress, iresourceName, gatewayName);

            // The rotation details are updated and the associated-accounts mail is sent only when
            // pwdDetails came with the task.
            if (iPwdDetails != null) {
                iPwdDetails.addLocalServiceAccountDetails(iresourceName, iaccountName);

                ServiceAccountReset.sendAssociatedLocalServiceAccountsMail(iPwdDetails, iresourceName, iaccountName);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String taskTypeName() {
        return "LocalServiceAccountPasswordReset";
    }
}
