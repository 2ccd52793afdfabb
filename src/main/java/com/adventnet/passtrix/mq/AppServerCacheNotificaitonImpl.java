/*
 * Keeps organization caches consistent across servers that share one database. A server that
 * changes organization data calls notifyOrganizationCacheInvalidation, which broadcasts a DATA
 * payload to every other server; each receiver, subscribed only when single-DB multi-server mode
 * is on, clears four cached entries and the organization id range cache through
 * invalidateAllOrganizationCaches. Targeted delivery is not used, so getNotificationReceiverId
 * returns null. Nothing is sent when multi-server mode is off.
 */
package com.adventnet.passtrix.mq;

import com.adventnet.passtrix.MSPOPImpl;
import com.adventnet.passtrix.server.util.ServerUtil;
import com.adventnet.persistence.cache.CacheManager;
import com.adventnet.persistence.cache.CacheRepository;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Notification handler for application server cache invalidation across
 * multiple application servers in a multi-server deployment.
 **/
public class AppServerCacheNotificaitonImpl extends NotificationInterfaceHandler implements NotificationSubscriber {

    private static final Logger LOGGER = Logger.getLogger(AppServerCacheNotificaitonImpl.class.getName());

    public static final String ORGANIZATION_ID = "ORGANIZATION_ID";
    /**
     * Names of the cached entries that invalidateAllOrganizationCaches removes from the cache
     * repository.
     */
    public static final String PMP_ORG_DETAILS_CACHE_KEY = "PMP_ORG_DETAILS_CACHE_KEY";
    public static final String ORG_ID_URL_CACHE_KEY = "ORG_ID_URL_CACHE_KEY";
    public static final String ORG_ALPHA_NUM_CACHE_KEY = "ORG_ALPHA_NUM_CACHE_KEY";
    public static final String ORG_AGENT_KEY_CACHE_KEY = "ORG_AGENT_KEY_CACHE_KEY";

    public AppServerCacheNotificaitonImpl() {
		super();
        // Sets the inherited taskType, which broadcastMessage later runs under for this handler.
        taskType = TASK_TYPE.APP_SERVER_CACHE;
    }

    @Override
    public List<Long> getBroadCastReceiverIds() throws Exception {
        return ServerUtil.getAllServerIdsExceptCurrentServer();
    }

    @Override
    public Long getNotificationReceiverId() throws Exception {
        // Cache invalidation messages are broadcast, not targeted to specific servers.
        return null;
    }

    @Override
    public boolean isSubscriber() {
        try {
            // Only servers in single-DB multi-server mode subscribe; an error while checking falls
            // through to false.
            return ServerUtil.isSingleDBMultiServerEnabled();
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Error occurred while checking subscriber details for cache notification", exception);
        }
        return false;
    }

    @Override
    public void onMessageReceived(NotificationMessage notificationMessage) {
        try {
            JSONObject messageObject = notificationMessage.getMessage();
            if (messageObject == null) {
                LOGGER.log(Level.WARNING, "Received null message in cache notification");
                return;
            }

            // optJSONObject gives null when DATA is missing or not an object, so such messages are
            // logged and dropped.
            JSONObject dataObject = messageObject.optJSONObject("DATA");
            if (dataObject == null) {
                LOGGER.log(Level.WARNING, "Received cache notification with no data object");
                return;
            }

            // The id is used only for logging, with -1 when absent; for DATA {ORGANIZATION_ID: 5}
            // the log shows 5, yet every organization's cached entries are cleared, not just that
            // organization's.
            Long organizationId = dataObject.optLong(ORGANIZATION_ID, -1L);
            LOGGER.log(Level.INFO, "Received organization cache invalidation notification for organization ID: {0}", 
                organizationId);

            // Invalidate all organization-related caches on this server
            invalidateAllOrganizationCaches();

        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Error processing cache notification message", exception);
        }
    }

    /**
     * Invalidates all organization-related caches on the local server.
     */
    public static void invalidateAllOrganizationCaches() {
        try {
            CacheRepository repository = CacheManager.getCacheRepository();
            // With no repository the four removals are skipped, but the id range cache is still
            // reset.
            if (repository != null) {
                repository.removeCachedData(PMP_ORG_DETAILS_CACHE_KEY);
                repository.removeCachedData(ORG_ID_URL_CACHE_KEY);
                repository.removeCachedData(ORG_ALPHA_NUM_CACHE_KEY);
                repository.removeCachedData(ORG_AGENT_KEY_CACHE_KEY);
            }

            // Reset organization ID range cache
            MSPOPImpl.resetOrganizationIdRangeCache();

            LOGGER.log(Level.INFO, "Invalidated all organization-related caches on local server");

        } catch (Exception exception) {
            // Because all steps share one try, a failure in any removal skips the remaining
            // removals and the range cache reset; the error is logged, not thrown.
            LOGGER.log(Level.SEVERE, "Error invalidating organization caches", exception);
        }
    }

    /**
     * Sends a notification to all other servers to invalidate their caches.
     * @param organizationId the organization ID that was modified
     */
    public static void notifyOrganizationCacheInvalidation(Long organizationId) {
        // Outside multi-server mode no broadcast happens; this method never clears the local
        // caches, it only notifies other servers.
        if (!ServerUtil.isSingleDBMultiServerEnabled()) {
            return;
        }

        try {
            JSONObject dataObject = new JSONObject();
            dataObject.put(ORGANIZATION_ID, organizationId);
            // The id is written under two keys; the receiving handler above reads only
            // ORGANIZATION_ID.
            dataObject.put("orgId", organizationId);

            JSONObject messageObject = new JSONObject();
            messageObject.put("DATA", dataObject);

            // A fresh instance is used so the inherited broadcastMessage runs with taskType set to
            // APP_SERVER_CACHE by the constructor.
            AppServerCacheNotificaitonImpl notificationImpl = new AppServerCacheNotificaitonImpl();
            notificationImpl.broadcastMessage(messageObject);

            LOGGER.log(Level.INFO, "Broadcasted organization cache invalidation notification for organization ID: {0}", 
                organizationId);

        } catch (Exception exception) {
            // A broadcast failure is only logged, so the caller is not told that other servers may
            // keep stale caches.
            LOGGER.log(Level.SEVERE, "Failed to broadcast organization cache invalidation notification", exception);
        }
    }

}
