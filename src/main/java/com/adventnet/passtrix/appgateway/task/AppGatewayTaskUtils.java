/*
 * Helpers for App Gateway tasks: they forward task objects to the gateway API, check a gateway's
 * OS against lists of unsupported target OS types, and write failure audits when a gateway task
 * cannot run. captureAuditForFailure is the entry point for audits. It splits a schedule payload
 * into one JSON per account, or passes a single payload through. addAuditForFailure then picks a
 * verify, reset or discovery fallback from the task name.
 */
package com.adventnet.passtrix.appgateway.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.appgateway.general.AppgatewayUIUtils;
import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.discovery.DiscoveryUtils;
import com.adventnet.passtrix.utils.PasswordUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.appgateway.cli.AgAPI;
import com.manageengine.appgateway.cli.admin.AgPersistence;
import com.manageengine.appgateway.cli.components.probe.AgServerPersistence;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AppGatewayTaskUtils {

    private static final Logger LOGGER = Logger.getLogger(AppGatewayTaskUtils.class.getName());

    /**
     * This util submit the task to App Gateway.
     *
     * @param data
     */
    public static void pushWorkToGateway(AgTaskDataObject data) {
        // Hands the object straight to the gateway API's submit consumer with no checks; the
        // mapped variant below does the same for a resource task object.
        AgAPI.submitTask.accept(data);
    }

    /**
     * This util submit the task to App Gateway.
     *
     * @param workObject
     */
    public static void pushWorkToMappedGateway(AgTaskResourceDO workObject) {
        AgAPI.submitTask.accept(workObject);
    }

    /**
     * This util checks the gateway for OS Type. If OS Type is found in
     * unsupportedlist then it returns false else it returns true.
     *
     * @param osType
     * @param gatewayId
     * @return
     * @throws java.lang.Exception
     */
    public static boolean isAGSupported(String osType, Long gatewayId) throws Exception {
        // A gateway id of zero or less skips the lookup and counts as supported. Example: a
        // gateway OS of 'LINUX' matches case-insensitively, so osType is checked against the Linux
        // list; any other gateway OS, null included, uses the general list.
        if (gatewayId > 0) {
            String agOstype = AgServerPersistence.getOsTypeOfAppGateway(gatewayId);
            List<String> unsupportedAppgatewayList = AppgatewayUIUtils.UNSUPPORTED_APPGATEWAY_LIST;
            if ("Linux".equalsIgnoreCase(agOstype)) {
                unsupportedAppgatewayList = AppgatewayUIUtils.LINUX_UNSUPPORTED_APPGATEWAY_LIST;
            }
            if (unsupportedAppgatewayList.contains(osType)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAGWindows(Long gatewayId) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("AppGatewayServerDetails", "serverid"), gatewayId, 0);
        DataObject dataObj = AgPersistence.getDataObject("AppGatewayServerDetails", criteria);
        // True only when a server row exists and its osType contains 'Windows' in exactly that
        // case; with several rows, only the one getRow returns is checked.
        if(dataObj.containsTable("AppGatewayServerDetails")) {
            Row row = dataObj.getRow("AppGatewayServerDetails");
            String AGosType = row.getString("osType");
            if (AGosType.contains("Windows")) {
                return true;
            }
        }
        return false;
    }

    private static void addAuditForFailure(JSONObject inputJson, JSONObject taskDetails, Long gatewayId, String cause) {
        try {
            // The task name comes from taskDetails first and falls back to the input payload; with
            // neither, no audit is written.
            String taskName = taskDetails.optString("taskTypeName", null);
            if (taskName == null) {
                taskName = inputJson.optString("taskName", null);
            }
            String reason = I18NUserUtil.getMsg("java.AuditReason.HostName_validation_Failed");
            // Every cause other than 'taskExpired', null included, keeps the default reason
            // message; the expired reason names the gateway.
            if (cause != null && cause.equals("taskExpired")) {
                reason = I18NUserUtil.getMsg(I18NUserUtil.getMsg("java.application_gateway.audit_reason_taskExpied", AppgatewayUIUtils.getAppGatewayName(gatewayId)));
            }
            int taskCategory = 0;
            if (taskName == null) {
                LOGGER.log(Level.FINEST, "TaskName is null while adding audit for hostname validation failure");
                return;
            }
            AGFallbackCommonService fallbackCommonService = new AGFallbackCommonService();
            if (taskName.equalsIgnoreCase("ResourceDiscoveryLinux")) {
                DiscoveryUtils.updateResourceDiscoveryStatus(Long.valueOf(inputJson.getLong("discoveryId")), inputJson.getString("hostName"), "-", "-", 3,"Invalid credentials or The Host is unreachable");
            }
            // The category is picked by substring in this order, so a name holding both 'verify'
            // and 'reset' counts as verify (2). Example: 'ResourceDiscoveryLinux' lowercased
            // contains 'discovery', giving 1; a name matching none stays 0 and the switch writes
            // nothing.
            if (taskName.toLowerCase().contains("verify")) {
                taskCategory = 2;
            } else if (taskName.toLowerCase().contains("reset")) {
                taskCategory = 3;
            } else if (taskName.toLowerCase().contains("discovery")) {
                taskCategory = 1;
            }
            switch (taskCategory) {
                case 1:
                    fallbackCommonService.doFallbackForDiscovery(inputJson, reason, gatewayId);
                    break;
                case 2:
                    fallbackCommonService.addVerifyErrorAudit(inputJson, reason, gatewayId, 2);
                    break;
                case 3:
                    // Reset audits need both password values, so they are put into inputJson
                    // before addErrorAudit reads it.
                    appendOldAndNewPassword(inputJson);
                    fallbackCommonService.addErrorAudit(inputJson, taskName, gatewayId, reason, reason);
                    break;
            }
        } catch (Exception exception) {
            // Any failure, including a missing JSON key, is logged and swallowed, so the caller's
            // loop over accounts goes on.
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
        }
    }

    private static void appendOldAndNewPassword(JSONObject inputJson) {
        // Both passwords are looked up with the same passwdHistoryId; getLong throws if that key
        // is absent, and the caller's catch absorbs it.
        Long passwdId = inputJson.getLong("passwdHistoryId");
        String newPassword = PasswordUtils.getPasswordHistory(passwdId, null, null, null, false);
        String oldPassword = PersistenceHandler.getPassword(passwdId);
        inputJson.put("oldPassword", oldPassword);
        inputJson.put("newPassword", newPassword);
    }

    public static void captureAuditForFailure(JSONObject inputJson, JSONObject taskDetails, Long gatewayId, String cause) {
        // A payload with 'scheduleJson' holds one JSON object per account, and each object gets
        // its own audit.
        boolean isSchedule = inputJson.has("scheduleJson");
        if (isSchedule) {
            // The thread-local organization is set from the gateway's org id, with the org filter
            // on, before any audit runs; it stays set after return.
            Long orgId = MSPUtil.getOrgIdForGivenId(gatewayId);
            PMPThreadLocal.setOrganization(String.valueOf(orgId));
            PMPThreadLocal.setSkipOrganizationFilter("false");
            JSONObject taskJson = inputJson.getJSONObject("scheduleJson");
            Iterator<String> iterator = taskJson.keys();
            // Keys are copied into a list first; every value must be a JSON object, or
            // getJSONObject throws out of this method.
            List<String> keys = new ArrayList<>();
            iterator.forEachRemaining(keys::add);
            for (String key : keys) {
                JSONObject tempJson = taskJson.getJSONObject(key);
                addAuditForFailure(tempJson, taskDetails, gatewayId, cause);
            }
        } else {
            addAuditForFailure(inputJson, taskDetails, gatewayId, cause);
        }
    }

}
