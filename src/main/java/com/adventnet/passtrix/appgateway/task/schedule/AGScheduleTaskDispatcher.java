/*
 * Routes a batch of schedule jobs to the handler registered for its job type. It also holds the
 * per-account pending job maps that handlers read. The constructor registers one handler for each
 * of the six AGScheduleJobType constants, and getInstance lazily creates the shared instance.
 * Callers place job JSON for an account id in the matching map before dispatching; the static and
 * dynamic handlers read and remove those entries.
 */
package com.adventnet.passtrix.appgateway.task.schedule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AGScheduleTaskDispatcher {

    private static Logger log = Logger.getLogger(AGScheduleTaskDispatcher.class.getName());

    /**
     * Job type to handler, filled only in the constructor.
     */
    private final Map<AGScheduleJobType, AGScheduleTaskHandler<?>> handlers;

    private static AGScheduleTaskDispatcher scheduleTaskDispatcher;
    /**
     * Keyed by account id. The static and dynamic handlers read taskName and instanceId from these
     * values.
     */
    public ConcurrentHashMap<Long, JSONObject> staticScheduleJobsMap = new ConcurrentHashMap<>();;
    public ConcurrentHashMap<Long, JSONObject> dynamicScheduleJobsMap = new ConcurrentHashMap<>();;
    public ConcurrentHashMap<Long, JSONObject> bulkResetJobsMap = new ConcurrentHashMap<>();;
    public ConcurrentHashMap<Long, JSONObject> verifyScheduleJobsMap = new ConcurrentHashMap<>();;
    public ConcurrentHashMap<Long, JSONObject> discoveryResetScheduleJobsMap = new ConcurrentHashMap<>();;

    public AGScheduleTaskDispatcher() {
        this.handlers = new HashMap<>();
        this.handlers.put(AGScheduleJobType.STATIC_SCHEDULE, new AGStaticScheduleHandler());
        this.handlers.put(AGScheduleJobType.DYNAMIC_SCHEDULE, new AGDynamicScheduleHandler());
        this.handlers.put(AGScheduleJobType.BULK_PASSWORD_RESET, new AGBulkResetHandler());
        this.handlers.put(AGScheduleJobType.VERIFY_ACCOUNTS, new AGVerifyJobHandlerAG());
        this.handlers.put(AGScheduleJobType.RESET_DURING_DISCOVERY, new AGAccountDiscoveryResetHandler());
        this.handlers.put(AGScheduleJobType.RESOURCE_DISCOVERY, new AGResourceDiscoveryHandler());
    }

    public static AGScheduleTaskDispatcher getInstance() {
        if (scheduleTaskDispatcher == null) {
            scheduleTaskDispatcher = new AGScheduleTaskDispatcher();
        }
        return scheduleTaskDispatcher;
    }

    /**
     * Synchronized, so this instance handles one batch at a time. The unchecked cast relies on the
     * list's element type matching the handler for jobType; a mismatch surfaces as a
     * ClassCastException inside the handler.
     */
    public synchronized <T> void sendScheduleTaskToAppGateway(List<T> resetListData, AGScheduleJobType jobType) {
        @SuppressWarnings("unchecked")
        AGScheduleTaskHandler<T> handler = (AGScheduleTaskHandler<T>) this.handlers.get(jobType);

        if (handler != null) {
            handler.handle(resetListData);
        } else {
            // A type with no registered handler is only logged, and the batch is dropped.
            log.log(Level.INFO, "No handler found for job type: {0}", jobType);
        }
    }
}
