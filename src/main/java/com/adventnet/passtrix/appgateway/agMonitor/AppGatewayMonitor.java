/*
 * Polls the connection status of every known application gateway every five seconds and raises a
 * downtime alert once a gateway has stayed down longer than a configurable threshold. startMonitor
 * schedules monitorGateways, which reads the status map and hands each entry to
 * processGatewayStatus. That method clears expired tasks for a disconnected gateway and then
 * either resets or advances its downtime tracking. Two static concurrent maps keyed by gateway id
 * record when downtime began and when the last alert went out, so they are shared by every
 * instance. An alert resolves the owning organization from id ranges, sets that organization on
 * the thread, writes an audit entry, sends mail and clears tasks.
 */
package com.adventnet.passtrix.appgateway.agMonitor;

import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.appgateway.general.AppgatewayUIUtils;
import com.adventnet.passtrix.appgateway.probe.AppGatewayServerUtils;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.appgateway.cli.cache.PamAppGatewayCacheProvider;
import com.manageengine.appgateway.cli.components.task.AgTaskEngine;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppGatewayMonitor {

    /**
     * Read once at class load from a system property, defaulting to 30 minutes; a non-numeric
     * value makes Long.valueOf throw during class initialization. The same value sets the alert
     * threshold, the alert repeat interval and the wording of the alert.
     */
    static Long maxDownTime = Long.valueOf(PasstrixliteUtil.getSystemProperty("appGateway.maxDownTimeAllowed.inMinutes", "30"));
    private static final Duration CHECK_INTERVAL = Duration.ofSeconds(5); //Repetitive polling interval
    private static final Duration MAX_DOWNTIME = Duration.ofMinutes(maxDownTime);// Down Time Threshold

    private static Map<Long, LocalDateTime> downtimeStartMap = new ConcurrentHashMap<>();//key: agID, value startTimeOfDownTime
    private static Map<Long, LocalDateTime> lastMessageSentMap = new ConcurrentHashMap<>();//key: agID, value:lastMessageSentTime
    /**
     * Equal to MAX_DOWNTIME, so a gateway that stays down is alerted again at most once per
     * threshold period; with the default of 30, that is roughly every 30 minutes.
     */
    private static final Duration MESSAGE_INTERVAL = Duration.ofMinutes(maxDownTime);
    private static Logger log = Logger.getLogger(AppGatewayMonitor.class.getName());

    private final PamAppGatewayCacheProvider cacheProvider;
    private final ScheduledExecutorService executorService = PasstrixAPIFactory.getThreadsApi().getScheduledExecutor(1, "App_Gateway_Monitor_Executor");

    public AppGatewayMonitor(PamAppGatewayCacheProvider cacheProvider) {
        this.cacheProvider = cacheProvider;
    }

    public void startMonitor() {
        AgTaskEngine.startGatewayTaskMonitor();
        executorService.scheduleAtFixedRate(this::monitorGateways, 0, CHECK_INTERVAL.getSeconds(), TimeUnit.SECONDS); /* Starts the polling AppGateway connection status:
        Parameters: 1. Method to run
                    2. initialDelay, 0 for no delay
                    3. repeats for every 5 seconds
                    4. time unit of the delay and period
         */
    }

    private synchronized void monitorGateways() {
        // Every exception is caught here because an exception escaping a scheduleAtFixedRate task
        // would suppress all later runs.
        try {
            Map<Long, Boolean> connectedStatus = AppGatewayServerUtils.getAppGatewayConnectedStatus();
            // Each map entry becomes a call with the gateway id and its up flag.
            connectedStatus.forEach(this::processGatewayStatus);
        } catch (Exception exception) {
            log.log(Level.SEVERE, "Error in application gateway monitoring: {0}", exception);
        }
    }

    private void processGatewayStatus(Long serverId, Boolean isUp) {
        try {
            // The connection state is queried again for each gateway, so task cleanup and downtime
            // tracking rely on separate readings.
            boolean isConnected = AppGatewayServerUtils.getAppGatewayConnectedStatus(serverId);
            if (!isConnected) {
                log.log(Level.INFO, "Application Gateway is not in connected state {0} ", serverId);
                if (cacheProvider != null) {
                    cacheProvider.clearTaskAfterExpiryTime(serverId);
                }
            }
            // Removing the start time makes the next outage start a fresh timer. The last-alert
            // time is kept, so alert spacing still counts from the previous alert.
            if (isUp) {
                downtimeStartMap.remove(serverId);
            } else {
                trackDowntime(serverId);
            }
        } catch (Exception exception) {
            log.log(Level.SEVERE, "Error in processing appGateway status: {0}", exception);
        }

    }

    private void trackDowntime(Long serverId) throws Exception {
        // computeIfAbsent records the first poll that saw the gateway down, and later polls keep
        // that value.
        LocalDateTime downtimeStart = downtimeStartMap.computeIfAbsent(serverId, k -> LocalDateTime.now());
        Duration downtime = Duration.between(downtimeStart, LocalDateTime.now());

        // This is a strict comparison: with a threshold of 30, a gateway first seen down at minute
        // 0 alerts on the poll at 30 minutes 3 seconds, but not at exactly 30 minutes.
        if (downtime.compareTo(MAX_DOWNTIME) > 0) {
            LocalDateTime lastMessageSent = lastMessageSentMap.get(serverId);
            if (lastMessageSent == null || Duration.between(lastMessageSent, LocalDateTime.now()).compareTo(MESSAGE_INTERVAL) > 0) {
                // The timestamp is stored before sending, so if sending throws, no retry happens
                // until the interval passes again.
                lastMessageSentMap.put(serverId, LocalDateTime.now());
                sendDowntimeAlert(serverId);
            }
        }
    }

    private void sendDowntimeAlert(Long serverId) throws Exception {
        // Returns 0 when no organization range contains the id.
        Long orgId = getOrgIdFromMSPId(serverId);
        // String.valueOf never yields null here, so the null check in setOrgIdInThreadLocal always
        // passes.
        setOrgIdInThreadLocal(String.valueOf(orgId));
        String gatewayName = AppgatewayUIUtils.getAppGatewayName(serverId);
        PersistenceHandler.resourceAudit(gatewayName, I18NUtil.getMsg("java.AddAccountAction.NA"),
                I18NUtil.getMsg("java.PMPPDFTheme.System"), "localhost", AuditConstants.appGatewayDownTime, I18NUserUtil.getMsg("java.application_gateway.down_mail_content", gatewayName, formatMaxDownTime()));
        AppGatewayServerUtils.sendDownTimeAlertMail(gatewayName);
        cacheProvider.clearTaskAfterExpiryTime(serverId);
    }

    /* to convert the maxDowntime to more readable format */
    private String formatMaxDownTime() {
        // Integer division drops the remainder: 90 gives "1 hour", 120 gives "2 hours" and 1 gives
        // "1 minute".
        if (maxDownTime >= 60) {
            long hours = maxDownTime / 60;
            return hours + " hour" + (hours > 1 ? "s" : ""); //converts the maxDownTime to hours
        } else {
            return maxDownTime + " minute" + (maxDownTime > 1 ? "s" : "");
        }
    }

    /* To fetch the Organization ID from MSP ID */
    private Long getOrgIdFromMSPId(Long mspId) throws Exception {
        Long invalidOrgId = new Long(0);
        HashMap<Long, Long[]> orgDetails = getOrganizationDetails();

        for (Map.Entry<Long, Long[]> entry : orgDetails.entrySet()) {
            Long orgId = entry.getKey();
            Long[] range = entry.getValue();

            // Both bounds are inclusive, and the first match in HashMap iteration order wins. A
            // null bound makes compareTo throw.
            if (mspId.compareTo(range[0]) >= 0 && mspId.compareTo(range[1]) <= 0) {
                return orgId;
            }
        }
        return invalidOrgId;
    }

    /* Fetches Ptrx_OrganizationDetails data from db and returns HashMap<orgId, Long[idRangeStart, idRangeEnd] */
    private static HashMap<Long, Long[]> getOrganizationDetails() throws Exception {

        // Keyed by organization id, so a repeated id keeps only the last row read.
        HashMap<Long, Long[]> orgDetailsHash = new HashMap<Long, Long[]>();
        Long[] idRange = null;
        DataObject orgDO = PersistenceHandler.getObjects("Ptrx_OrganizationDetails", (Criteria) null);

        if (orgDO != null) {
            Iterator<?> orgItr = orgDO.getRows("Ptrx_OrganizationDetails");

            while (orgItr.hasNext()) {
                // A new array is created per row so that entries do not share one range.
                idRange = new Long[2];
                Row orgRow = (Row) orgItr.next();

                Long orgId = (Long) orgRow.get("ORGANIZATIONID");
                Long startId = (Long) orgRow.get("IDRANGESTART");
                Long endId = (Long) orgRow.get("IDRANGEEND");

                idRange[0] = startId;
                idRange[1] = endId;

                orgDetailsHash.put(orgId, idRange);
            }
        }

        return orgDetailsHash;
    }

    private static void setOrgIdInThreadLocal(String orgId) {
        if (orgId != null) {
            // The current MSP user and admin flags are captured before the organization is set and
            // written back unchanged afterwards.
            String isMSPUser = PMPThreadLocal.getIsMSPUser();
            String isMSPAdmin = PMPThreadLocal.getIsMSPAdmin();
            // When MSP is disabled, the thread-local context is left untouched.
            if (MSPUtil.isMSPEnabled) {
                PMPThreadLocal.setIsClientCall("true");
                PMPThreadLocal.setSkipOrganizationFilter("false");
                PMPThreadLocal.setOrganization(orgId);
                PMPThreadLocal.setIsMSPUser(isMSPUser);
                PMPThreadLocal.setIsMSPAdmin(isMSPAdmin);
            }
        }
    }
}
