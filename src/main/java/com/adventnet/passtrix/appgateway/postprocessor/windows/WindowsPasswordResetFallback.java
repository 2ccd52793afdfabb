/*
 * Finishes a Windows password reset run through a gateway. When the result says isResetDone, it
 * stores the new password through the common service and may go on to reset local services on the
 * resource. Otherwise it writes an error audit or a failed audit. When local services are to be
 * reset, a single-account reset calls the local service and scheduled-task resets directly. A bulk
 * or scheduled run instead hands the stripped request to addDependentTasks. Both error hooks only
 * write a failed audit.
 */
package com.adventnet.passtrix.appgateway.postprocessor.windows;

import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProcessUtil;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.fw.logging.Logger;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.logging.Level;

import org.json.JSONObject;

/**
 * Post-processes Windows password reset results. The helpers read the request from fields set by
 * each entry point; postProcessResult holds the instance's lock while it uses them.
 */
public class WindowsPasswordResetFallback implements AppgatewayTaskResult {

    private static final Logger LOGGER = Logger.getLogger(WindowsPasswordResetFallback.class.getName());

    /**
     * inputDO and resultDO are overwritten on each call; resultDO is set only by
     * postProcessResult, so addErrorAudit relies on that path having run.
     */
    JSONObject inputDO;
    JSONObject resultDO;
    private Long gatewayId;
    /**
     * Set only in postProcessResult, and read by the dependent-task step in updatePassword.
     */
    private Long taskId;

    AGFallbackCommonService agFallbackCommonService = new AGFallbackCommonService();

    @Override
    public void handleTaskExecutionError(AgTaskDataObject agTaskDataObject) {
        this.gatewayId = agTaskDataObject.appGatewayServerId();
        inputDO = agTaskDataObject.taskJson();
        try {
            // getString throws when orgId is missing, which is caught below, so this path writes
            // no audit without an org id. The subtask path uses optString and audits anyway.
            agFallbackCommonService.setOrgIdInThreadLocal(inputDO.getString("orgId"));
            addFailedAudit();
        } catch (Exception e) {
            LOGGER.log(Level.FINEST, e.getMessage());
        }
    }

    @Override
    public void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {
        LOGGER.log(Level.INFO, "handling subtask error post process fallback for linux");
        this.gatewayId = agTaskDataObject.appGatewayServerId();
        inputDO = agTaskDataObject.taskJson();
        agFallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
        addFailedAudit();
    }

    @Override
    public synchronized void postProcessResult(AgTaskResultDO agTaskResultDO) {

        this.inputDO = agTaskResultDO.taskJson();
        this.resultDO = agTaskResultDO.workOutputData();

        this.gatewayId = agTaskResultDO.appGatewayServerId();
        this.taskId = agTaskResultDO.taskId();
        LOGGER.log(Level.INFO, "obtaining preprocess result  for taskId " + agTaskResultDO.taskId());

        try {
            agFallbackCommonService.setOrgIdInThreadLocal(inputDO.getString("orgId"));
            // isResetDone is checked first, and isErrorOrException is read only when the reset was
            // not done. If either key is missing, getBoolean throws into the catch below and no
            // audit is written.
            if (resultDO.getBoolean("isResetDone")) {
                    updatePassword();
            } else if (resultDO.getBoolean("isErrorOrException")) {
                addErrorAudit();
            } else {
                addFailedAudit();
            }
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, "Failed obtaining postprocess result...");
            LOGGER.log(Level.INFO, exception.getMessage(), exception);
        }
    }

    private void addFailedAudit() {
        try {
            agFallbackCommonService.addFailedAudit(inputDO, taskTypeName(), gatewayId);
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

    private void addErrorAudit() {
        // A missing or empty exceptionName both become "Unknown Exception", so the audit never
        // carries a blank reason.
        String exceptionMsg = resultDO.has("exceptionName") && !"".equals(resultDO.getString("exceptionName")) ? resultDO.getString("exceptionName") : "Unknown Exception";
        try {
            LOGGER.log(Level.FINE, "[WindowsPasswordResetFallback]|[Windows] : " + exceptionMsg);
            agFallbackCommonService.addErrorAudit(inputDO, taskTypeName(), gatewayId, exceptionMsg);
        } catch (Exception exception) {
            // The prefixed text goes only to the log; the audit call has already failed.
            exceptionMsg = "[WindowsPasswordResetFallback]|[Windows][Gateway message] : " + exceptionMsg;
            LOGGER.log(Level.INFO, exceptionMsg);
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

    /**
     * passwordStored marks whether the common service saved the new password, so a later failure
     * in the local-service steps does not record the whole reset as failed.
     */
    private void updatePassword() {
        boolean passwordStored = false;
        try {
            LOGGER.log(Level.FINEST, "updating Password for Windows password resets through appgateway...");

            String dnsName = inputDO.getString("dnsName");
            String adminLoginName = inputDO.getString("adminLoginName");
            // fails early when the key is missing
            inputDO.getString("adminPassword");
            boolean isResetLocalService = inputDO.getBoolean("isResetLocalService");
            // fails early when the key is missing
            inputDO.getString("newPassword");
            String ipAddress = inputDO.getString("ipAddress");
            Long accountId = inputDO.getLong("accountId");

            // These lookups run before the password is stored, so a failed lookup leads to a
            // failed audit with nothing saved.
            Long resourceId = ResourceUtils.getResourceIdFromAccountId(accountId);
            String accountName = PMPUtils.getAccountName(accountId);
            String resourceName = PersistenceHandler.getResourceName(resourceId);

            this.agFallbackCommonService.updatePassword(inputDO, taskTypeName(), gatewayId);
            passwordStored = true;

            // For example, instanceId present with ISSCHEDULE absent is a bulk change, and
            // ISSCHEDULE true with instanceId 5 is a schedule. ISSCHEDULE true without instanceId
            // gives optLong 0, which counts as neither, so the run is treated as a single-account
            // reset.
            boolean isBulkPasswordChange = inputDO.has("instanceId") && !inputDO.optBoolean("ISSCHEDULE");
            boolean isSchedule = inputDO.optBoolean("ISSCHEDULE") && inputDO.optLong("instanceId") > 0;
            boolean isResourceLevelReset = isBulkPasswordChange || isSchedule;

            // The password keys are removed from inputDO after the store has used them.
            if (!isResourceLevelReset && isResetLocalService) {
                inputDO.remove("adminPassword");
                inputDO.remove("newPassword");
                inputDO.remove("oldPassword");

                String domainName = inputDO.optString("domainName");

                // optString returns an empty string for a missing domainName, so the DNS name is
                // used instead.
                domainName = (domainName == null || domainName.isEmpty()) ? dnsName : domainName;

                ProcessUtil.resetLocalServiceAccount(resourceName, accountName, dnsName, null, null, adminLoginName, ipAddress, null, domainName);
                ProcessUtil.resetLocalScheduleTasks(resourceName, accountName, dnsName, null, null, adminLoginName, ipAddress, null);
            }

            // Secrets are removed and isResetDone is set on inputDO before it is handed to
            // addDependentTasks together with this task's id and account.
            if (isResourceLevelReset && isResetLocalService) {
                inputDO.remove("adminPassword");
                inputDO.remove("newPassword");
                inputDO.remove("oldPassword");

                inputDO.put("isResetDone", true);

                AGFallbackCommonService.addDependentTasks(taskId, accountId, taskTypeName(), inputDO);
            }

        } catch (Exception exception) {
            LOGGER.log(Level.INFO, "Failed updating Password for Windows password resets...");
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
            // Once the password is stored, exceptions here are only logged.
            if (!passwordStored) {
                addFailedAudit();
            }
        }
    }

    @Override
    public String taskTypeName() {
        return "WindowsPasswordReset";
    }
}
