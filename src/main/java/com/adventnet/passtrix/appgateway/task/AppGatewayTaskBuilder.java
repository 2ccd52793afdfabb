/*
 * Sends a job payload to the server that holds the app gateway connection and turns it into a
 * resource task. sendJobtoAppGateway picks a route from a system property. In secondary-connect
 * mode it compares this server's id with the one resolved from the payload's resource; otherwise
 * it uses the valid-AG-server check. If the job is handled here it calls
 * sendJobtoAppGatewayServer, which looks up names, may skip scheduled work, builds an
 * AgTaskResourceDO and pushes it. If not, it sends a message holding TASK_NAME and DATA.
 * pushScheduleTaskToAppGateway builds the same kind of task for schedule payloads that have no
 * account.
 */
package com.adventnet.passtrix.appgateway.task;

import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.probe.AppGatewayServerUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.mq.AGNotificationImpl;
import com.adventnet.passtrix.mq.NotificationInterfaceHandler;
import com.adventnet.passtrix.server.util.ServerUtil;
import com.manageengine.appgateway.cli.components.probe.AgServerPersistence;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AppGatewayTaskBuilder {

    private static Logger log = Logger.getLogger(AppGatewayTaskBuilder.class.getName());


    /**
     * Universal entry point for pushing tasks to the correct AppGateway node.
     * <p>
     * Routes based on SDMS vs non-SDMS topology:
     * <ul>
     *   <li>Non-SDMS: uses the {@code AGNotificationImpl.isValidAGServer()} check to
     *       process locally or send the task as a notification message.</li>
     *   <li>SDMS: resolves the AG-connected server from {@code AgServerPersistence}
     *       using the resource → gateway mapping.</li>
     * </ul>
     */
    public static void sendJobtoAppGateway(JSONObject data, String taskName) {

        // Any failure in routing, lookups or messaging is logged at INFO with its message only. It
        // is then rethrown as a RuntimeException that carries no cause.
        try {

            //if SDMS is enabled
            if ("true".equals(PasstrixliteUtil.getSystemProperty("appgateway.connect_to_secondary", "false"))) {
                Long currentServerId = ServerUtil.getServerId(ClientUtil.getServerName());
                Long agConnectedServerId = getAGConnectedServerForResource(data);
                log.log(Level.INFO, "sendJobtoAppGateway: SDMS mode - taskName={0}, currentServerId={1}, agConnectedServerId={2}",
                        new Object[]{taskName, currentServerId, agConnectedServerId});

                // equals compares Long values, not references, so ids such as 301 and 301 match
                // even beyond the small cached range.
                if (currentServerId.equals(agConnectedServerId)) {
                    log.log(Level.INFO, "sendJobtoAppGateway: current node is the AG-connected node, processing directly");
                    /*
                     * The current node is the AG connected node,
                     * So process the task locally
                     */
                    sendJobtoAppGatewayServer(data, taskName);
                } else {
                    log.log(Level.INFO, "sendJobtoAppGateway: forwarding job via DB to AG-connected pamServerId={0}", agConnectedServerId);
                    /*
                     *
                     * The task have to be forwarded to the AG Connected Node,
                     * So put in the database, for that concatenate the taskName and the data into one json object
                     */
                    JSONObject obj = new JSONObject();
                    // The task name and the whole payload go into one wrapper object, so a single
                    // message carries both what to run and its data.
                    obj.put("TASK_NAME", taskName);
                    obj.put("DATA", data);

                    // sendMessageTo sends to the resolved server id, while the non-SDMS branch
                    // calls sendMessage with no destination.
                    NotificationInterfaceHandler.getInstance(NotificationInterfaceHandler.TASK_TYPE.APP_GATEWAY).sendMessageTo(agConnectedServerId, obj);
                }
            } else {
                // In this mode the resource-to-gateway mapping is never read; only this node's
                // validity decides between local handling and messaging.
                boolean isValidAGServer = AGNotificationImpl.isValidAGServer();
                log.log(Level.INFO, "sendJobtoAppGateway: non-SDMS mode - taskName={0}, isValidAGServer={1}", new Object[]{taskName, isValidAGServer});
                if (isValidAGServer) {
                    sendJobtoAppGatewayServer(data, taskName);
                } else {
                    JSONObject obj = new JSONObject();
                    obj.put("TASK_NAME", taskName);
                    obj.put("DATA", data);
                    NotificationInterfaceHandler.getInstance(NotificationInterfaceHandler.TASK_TYPE.APP_GATEWAY).sendMessage(obj);
                }
            }

        } catch (Exception e) {

            log.log(Level.INFO, "Exception occurred while verifying and pushing the task to AppGateway {0}", e.getMessage());
            throw new RuntimeException();
        }
    }

    /**
     * Resolves the PAM server ID that should process the job.
     * Tries the mapped gateway → AG-connected server path first.
     * Falls back to the first server with any AG connection, then to the primary server id.
     */
    private static Long getAGConnectedServerForResource(JSONObject data) throws Exception {
        // optLong gives 0 when the key is absent. appendDetails puts a null resourceId, which
        // org.json drops as a key, so such payloads take the fallback path.
        Long resourceId = data.optLong("resourceId");
        log.log(Level.FINEST, "getAGConnectedServerForResource: resolving AG-connected server for resourceId={0}", resourceId);
        // Ids of 0 or less skip the mapping. For example, resourceId 0 goes to any connected
        // server, and to the primary server if none is connected.
        if (resourceId > 0) {
            Long gatewayId = AppGatewayMappingUtils.getGatewayIdMappedWithResource(resourceId);
            log.log(Level.FINEST, "getAGConnectedServerForResource: resourceId={0} mapped to gatewayId={1}", new Object[]{resourceId, gatewayId});
            if (gatewayId != null && gatewayId > 0) {
                Long connectedServerId = AgServerPersistence.getConnectedPamServerId(gatewayId);
                // A gateway that is mapped but not connected to any PAM server falls through to
                // the fallbacks instead of failing.
                if (connectedServerId != null && connectedServerId > 0) {
                    log.log(Level.FINEST, "getAGConnectedServerForResource: gatewayId={0} is on pamServerId={1}", new Object[]{gatewayId, connectedServerId});
                    return connectedServerId;
                }
            }
        }
        // This server is not tied to the resource's gateway; it is only any server that has some
        // gateway connected.
        Long fallback = AgServerPersistence.getAnyConnectedPamServerId();
        if (fallback != null && fallback > 0) {
            log.log(Level.FINEST, "getAGConnectedServerForResource: using anyConnected fallback, pamServerId={0}", fallback);
            return fallback;
        }
        // The last resort, so the caller still gets a server id even when no gateway connection is
        // recorded.
        Long primary = ServerUtil.getPrimaryServerId();
        log.log(Level.FINEST, "getAGConnectedServerForResource: no AG connected, falling back to primaryServerId={0}", primary);
        return primary;
    }

    /**
     * Also called directly by both local-processing branches of sendJobtoAppGateway.
     */
    public static void sendJobtoAppGatewayServer(JSONObject data, String taskName) {
        try {
            log.log(Level.FINEST, "Entering sendjobtoAppGateway method");
            // Missing ids become 0, which skips the name lookups below and leaves accountName or
            // resourceName null.
            Long accountId = data.optLong("accountId");
            Long resourceId = data.optLong("resourceId");

            String accountName = accountId > 0 ? PMPUtils.getAccountName(accountId) : null;

            String resourceName = resourceId > 0 ? PersistenceHandler.getResourceName(resourceId) : null;

            // instanceId may be stored as a Long or as a String; a Long is turned into text, so
            // 42L becomes "42". The schedule check runs only when instanceId exists, and when it
            // returns true nothing is pushed.
            if (data.has("instanceId") && AppGatewayServerUtils.checkAccountWithScheduleIsPresent(accountName, resourceName, data.get("instanceId") instanceof Long ? String.valueOf(data.getLong("instanceId")) : data.getString("instanceId"))) {
                return;
            }

            // Uses the three-argument constructor, so the job style is ONE_TO_ONE and the gateway
            // comes from resourceId.
            AgTaskResourceDO resourceDO = new AgTaskResourceDO(resourceId, taskName, data);

            // A missing account still adds 0, so task "T", resource 5 and no account give "T_5_0".
            resourceDO.setUniqueIdentity(taskName + "_" + resourceId + "_" + accountId);
            resourceDO.setResourceName(resourceName);
            resourceDO.setAccountName(accountName);
            if (data.has("instanceId")) {
                resourceDO.setScheduleId(data.get("instanceId") instanceof Long ? String.valueOf(data.getLong("instanceId")) : data.getString("instanceId"));
            }
            AppGatewayTaskUtils.pushWorkToMappedGateway(resourceDO);

        } catch (Exception exception) {
            // Logged only at FINEST; the outer catch in sendJobtoAppGateway then logs the message
            // of this causeless RuntimeException, which is null.
            log.log(Level.FINEST, "Exception occured while pushing the task to AppGateway {0}", exception.getMessage());
            throw new RuntimeException();
        }
    }


    /**
     * Unlike sendJobtoAppGatewayServer, this has no schedule-presence check and no catch. A
     * payload without a "scheduleJson" object throws at the log line before anything is pushed.
     */
    public static void pushScheduleTaskToAppGateway(JSONObject data, Long resourceId, String resourceName, String taskName) {
        log.log(Level.FINEST, "Going to push schedule data for resource -{0} ,size of data -{1}", new String[]{resourceName, String.valueOf(data.getJSONObject("scheduleJson").length())});
        AgTaskResourceDO resourceDO = new AgTaskResourceDO(resourceId, taskName, data);
        // The account part is fixed at "0", so the identity depends only on task and resource, for
        // example "T_7_0".
        resourceDO.setUniqueIdentity(taskName + "_" + resourceId + "_" + "0");
        resourceDO.setResourceName(resourceName);
        // Schedule pushes have no single account, so a fixed placeholder name is used.
        resourceDO.setAccountName("N/A");
        if (data.has("instanceId")) {
            resourceDO.setScheduleId(data.get("instanceId") instanceof Long ? String.valueOf(data.getLong("instanceId")) : data.getString("instanceId"));
            log.log(Level.FINEST, "instanceId for schedule while pushing to AG {0}", resourceDO.getScheduleId());
        }
        AppGatewayTaskUtils.pushWorkToMappedGateway(resourceDO);
        log.log(Level.FINEST, "pushed to gateway {0}", resourceId);
    }
}
