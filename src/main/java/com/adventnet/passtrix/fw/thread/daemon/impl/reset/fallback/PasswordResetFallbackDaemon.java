/*
 * Watches batched password reset jobs and runs registered follow-up work once a job finishes.
 * Callers register consumer lists per schedule instance ID, may store that instance's org
 * settings, and then call startDaemon. startDaemon starts a background thread that calls
 * processInstance every five seconds. processInstance reads the job's parent row and child row
 * count through the instance's ScheduleResetFallbackHandler, and asks the handler to update the
 * job once every child row has arrived. After the parent row is marked completed, it runs the
 * static, dynamic or bulk consumers and the related retry bookkeeping, which ends the polling.
 */
package com.adventnet.passtrix.fw.thread.daemon.impl.reset.fallback;

import com.adventnet.ds.query.Operation;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.dto.BatchFallbackRunner;
import com.adventnet.passtrix.fw.logging.Logger;
import com.adventnet.passtrix.tasks.PasswordRotationDetails;
import com.adventnet.passtrix.utils.PasswordRotationUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.json.JSONObject;

public class PasswordResetFallbackDaemon {

    static PasswordResetFallbackDaemon fallbackDaemon;

    /**
     * getInstance returns one shared object, so the consumer and settings maps filled by the
     * registration calls are the same ones the monitoring threads read.
     */
    public static PasswordResetFallbackDaemon getInstance() {
        if (fallbackDaemon == null) {
            fallbackDaemon = new PasswordResetFallbackDaemon();
        }
        return fallbackDaemon;
    }
    /**
     * Org settings per instance ID, filled by setOrgProperties(Long) and read once when each
     * monitoring thread starts; an instance with no entry polls without applying any settings.
     */
    private final ConcurrentHashMap<Long, Map<String, Object>> orgPropsMap = new ConcurrentHashMap<>();

    /**
     * @deprecated Use {@link #setOrgProperties(Long)} instead.
     */
    @Deprecated
    public void setOrgProperties() {
    }

    /**
     * Stores the map that MSPUtil.getAllOrgSettingsThread returns on the calling thread, so it has
     * to be called before startDaemon for the same instance; a second call for the ID replaces the
     * stored map.
     */
    public void setOrgProperties(Long instanceId) {
        orgPropsMap.put(instanceId, MSPUtil.getAllOrgSettingsThread());
    }

    private static final Logger LOGGER = Logger.getLogger(PasswordResetFallbackDaemon.class.getName());

    /**
     * @deprecated Use {@link #registerStaticConsumers(Long, List)} instead.
     */
    @Deprecated
    public List<Consumer<PasswordRotationDetails>> fallbackConsumers_static = new ArrayList<>();

    /**
     * @deprecated Use {@link #registerDynamicConsumers(Long, List)} instead.
     */
    @Deprecated
    public List<Consumer<PasswordRotationDetails>> fallbackConsumers_dynamic = new ArrayList<>();

    /**
     * @deprecated Use {@link #registerBulkConsumers(Long, ArrayList)} instead.
     */
    @Deprecated
    public ArrayList<Consumer<Object>> fallbackConsumers_bulk = new ArrayList<>();

    /**
     * One consumer map per action type, keyed by instance ID; processInstance picks the map from
     * the parent row's actionType, and a missing entry means no consumers run while the job is
     * still treated as done.
     */
    private final ConcurrentHashMap<Long, List<Consumer<PasswordRotationDetails>>> staticConsumersMap = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, List<Consumer<PasswordRotationDetails>>> dynamicConsumersMap = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, ArrayList<Consumer<Object>>> bulkConsumersMap = new ConcurrentHashMap<>();
    private static final Duration CHECK_INTERVAL = Duration.ofSeconds(5);
    /**
     * Task audit IDs whose fallback is running at this moment; an ID is added before the consumers
     * run and removed in the finally block, so an overlapping check of the same ID returns false
     * instead of running the consumers at the same time.
     */
    private CopyOnWriteArrayList<Long> fallBackDoneList = new CopyOnWriteArrayList<>();

    /**
     * Registers the fallback consumers run for a static schedule of the given instance.
     * Any function that is not a consumer has to be wrapped in one.
     *
     * @param instanceId The schedule instance ID.
     * @param consumers  The consumers to handle the task fallback
     */
    public void registerStaticConsumers(Long instanceId, List<Consumer<PasswordRotationDetails>> consumers) {
        // Replaces any list already registered for the instance ID; the register methods for the
        // other two maps behave the same way.
        staticConsumersMap.put(instanceId, consumers);
    }

    public void registerDynamicConsumers(Long instanceId, List<Consumer<PasswordRotationDetails>> consumers) {
        dynamicConsumersMap.put(instanceId, consumers);
    }

    public void registerBulkConsumers(Long instanceId, ArrayList<Consumer<Object>> consumers) {
        bulkConsumersMap.put(instanceId, consumers);
    }

    /**
     * Starts a daemon thread to monitor the completion status of a password reset scheduler task.
     *
     * @param taskAuditId The task ID.
     */
    public void startDaemon(Long instanceId, Long taskAuditId) {

        // Each call starts a separate thread that polls only the given task audit ID.
        Thread monitoringThread = new Thread(() -> {

            // Settings are applied once, before the loop, so a setOrgProperties call made after
            // startDaemon does not reach this thread.
            Map<String, Object> orgProps = orgPropsMap.get(instanceId);
            if (orgProps != null) {
                MSPUtil.setAllOrgSettingsFromThread(orgProps);
            }

            // Loops until processInstance returns true. Because the sleep sits inside the try, an
            // exception skips the sleep and the next check follows at once. An interrupt during
            // the sleep is caught in the same way, so it does not stop the thread.
            while (true) {
                try {
                    boolean isJobCompleted = processInstance(taskAuditId, instanceId);
                    if (isJobCompleted) {
                        LOGGER.log(Level.INFO, "Job completed for taskAuditId " + taskAuditId + ". Stopping thread.");
                        break;
                    }
                    Thread.sleep(CHECK_INTERVAL.toMillis()); // Wait before the next check
                } catch (Exception exception) {
                    LOGGER.log(Level.INFO, "Daemon task interrupted for instance ID : {0}, task Audit ID : {1} ", new Object[]{instanceId, taskAuditId});
                }
            }
        });
        // As a daemon thread it does not keep the JVM running, so polling can end at shutdown
        // before the job completes.
        monitoringThread.setDaemon(true);
        monitoringThread.start();
    }

    /**
     * Returns true only after the fallback for a completed job has run without throwing. It
     * returns false when the handler has no parent row, when the job is not yet completed, or when
     * the ID is already in fallBackDoneList.
     */
    private boolean processInstance(Long taskAuditId, Long instanceId) {
        ScheduleResetFallbackHandler handler = ScheduleResetFallbackHandler.getInstance(instanceId);
        JSONObject parentJobData = handler.getParentTableDetails(taskAuditId);
        if (!parentJobData.isEmpty()) {
            boolean isCompleted = parentJobData.getBoolean("isCompleted");
            Long totalCount = parentJobData.getLong("totalCount");
            int count = handler.getChildTableCount(taskAuditId);
            String actionType = parentJobData.getString("actionType");
            if (!isCompleted) {
                // The int child count is widened to long because Long.equals is false for an
                // Integer even when the values match. For example, totalCount 10 with 10 child
                // rows triggers updateJobObj, while 9 rows only waits for the next poll.
                if (totalCount.equals((long) count)) {
                    BatchFallbackRunner batchFallbackRunner = handler.getJobDetails(taskAuditId);
                    handler.updateJobObj(taskAuditId, actionType, count, batchFallbackRunner);
                }
                // Returns false even after updateJobObj, so the consumers run on a later poll that
                // sees isCompleted as true.
                return false;
            }
            LOGGER.log(Level.INFO, "fallback completed for instanceId {0} " + instanceId);
            if (!fallBackDoneList.contains(taskAuditId)) {
                fallBackDoneList.add(taskAuditId);
                try {
                // An exception from getJobDetails, a consumer or the handler leaves this method,
                // the finally block removes the ID, and the thread loop retries the whole fallback
                // on its next pass, consumers included.
                BatchFallbackRunner batchFallbackRunner = handler.getJobDetails(taskAuditId);
                if ("StaticSchedule".equalsIgnoreCase(actionType)) {

                    // Consumers run in list order on this thread and share one
                    // PasswordRotationDetails; the job is marked fallback-completed only after all
                    // of them return.
                    List<Consumer<PasswordRotationDetails>> consumers = staticConsumersMap.getOrDefault(instanceId, Collections.emptyList());
                    consumers.forEach(dataRunn -> dataRunn.accept(batchFallbackRunner.passwordRotationDetails));

                    handler.updateFallbackCompletedAsTrue(taskAuditId);

                    // The retry schedule is refreshed and the reset-schedule check runs only when
                    // every resource is AG mapped.
                    if (batchFallbackRunner.passwordRotationDetails.isAllResourcesAGMapped) {
                        LOGGER.log(Level.INFO, "Static - All resources are AG mapped, calling refreshRetryScheduleIfNeeded for instanceId: {0}", new Object[]{instanceId});
                        batchFallbackRunner.passwordRotationDetails.refreshRetryScheduleIfNeeded(batchFallbackRunner.passwordRotationDetails, batchFallbackRunner);
                        PasswordRotationUtil.isResetScheduleNeeded(batchFallbackRunner.passwordRotationDetails, batchFallbackRunner);
                    }

                    try {
                        Long scheduleId = PasstrixAPIFactory.getSchedulerAPI().getScheduleIdByInstanceId(instanceId);
                        LOGGER.log(Level.INFO, "Static - Schedule ID : {0},Instance id :{1},triggeredinstanceid :{2},maxRetry reached : {3}, parentTaskAuditId : {4}",
                                new Object[]{scheduleId, instanceId, batchFallbackRunner.passwordRotationDetails.getTriggeredInstanceId(), PasswordRotationUtil.isMaxRetriedCountReached(scheduleId, batchFallbackRunner.passwordRotationDetails.getInstanceId()), batchFallbackRunner.passwordRotationDetails.getParentTaskAuditId()});
                        // Cleanup runs only when the run was triggered by an instance ID other
                        // than this one and its parent task audit ID has reached the schedule's
                        // retry limit. It then subtracts from the retry count, removes the retried
                        // schedule, the stored retry details and the task retry rows, and calls
                        // resetScheduleAlreadyTriggered for the related task audit ID.
                        if (!batchFallbackRunner.passwordRotationDetails.getTriggeredInstanceId().equals(instanceId) && PasswordRotationUtil.isMaxRetriedCountReached(scheduleId, batchFallbackRunner.passwordRotationDetails.getParentTaskAuditId())) {
                            String schName = PasstrixAPIFactory.getSchedulerAPI().getScheduleNameByInstanceId(instanceId);
                            //updating retryCount and status
                            PasswordRotationUtil.updatePasstrixScheduleTaskRetryCount(scheduleId, true, Operation.operationType.SUBTRACT, batchFallbackRunner.passwordRotationDetails.getParentTaskAuditId());
                            //deleting retried schedule
                            PasswordRotationUtil.deleteRetriedSchedules(schName, batchFallbackRunner.passwordRotationDetails.getParentTaskAuditId());
                            //deleting old passtrix schedule retry details
                            PasswordRotationUtil.deletePreviousStoredRetryDetails(instanceId, batchFallbackRunner.passwordRotationDetails.getParentTaskAuditId());
                            //deleting passtrix schedule tasks
                            PasswordRotationUtil.deletePtrxScheduleTaskRetryDetails(scheduleId, batchFallbackRunner.passwordRotationDetails.getRelatedTaskAuditId());
                            PasswordRotationUtil.resetScheduleAlreadyTriggered(instanceId, batchFallbackRunner.passwordRotationDetails.getRelatedTaskAuditId());
                        }
                    } catch (Exception exp) {
                        // Errors in this cleanup are logged and not rethrown, so the fallback
                        // still counts as done and the thread stops.
                        LOGGER.log(Level.INFO, "Static - Error while updating retry count or deleting retry details for instance ID: {0}", new Object[]{instanceId});
                    }

                } else if ("dynamicSchedule".equalsIgnoreCase(actionType)) {
                    // Same steps as the static branch, but reading the dynamic consumer map.
                    List<Consumer<PasswordRotationDetails>> consumers = dynamicConsumersMap.getOrDefault(instanceId, Collections.emptyList());
                    consumers.forEach(dataRunn -> dataRunn.accept(batchFallbackRunner.passwordRotationDetails));
                    handler.updateFallbackCompletedAsTrue(taskAuditId);

                    if (batchFallbackRunner.passwordRotationDetails.isAllResourcesAGMapped) {
                        LOGGER.log(Level.INFO, "Dynamic - All resources are AG mapped, calling refreshRetryScheduleIfNeeded for instanceId: {0}", new Object[]{instanceId});
                        batchFallbackRunner.passwordRotationDetails.refreshRetryScheduleIfNeeded(batchFallbackRunner.passwordRotationDetails, batchFallbackRunner);
                        PasswordRotationUtil.isResetScheduleNeeded(batchFallbackRunner.passwordRotationDetails, batchFallbackRunner);
                    }
                    try {
                        // check whether maximum retried count reached
                        Long scheduleId = PasstrixAPIFactory.getSchedulerAPI().getScheduleIdByInstanceId(instanceId);
                        LOGGER.log(Level.INFO, "Dynamic - Schedule ID : {0},Instance id :{1},triggeredinstanceid :{2},maxRetry reached : {3}, parentTaskAuditId : {4}",
                                new Object[]{scheduleId, instanceId, batchFallbackRunner.passwordRotationDetails.getTriggeredInstanceId(), PasswordRotationUtil.isMaxRetriedCountReached(scheduleId, batchFallbackRunner.passwordRotationDetails.getInstanceId()), batchFallbackRunner.passwordRotationDetails.getParentTaskAuditId()});
                        if (!batchFallbackRunner.passwordRotationDetails.getTriggeredInstanceId().equals(instanceId) && PasswordRotationUtil.isMaxRetriedCountReached(scheduleId, batchFallbackRunner.passwordRotationDetails.getParentTaskAuditId())) {
                            String schName = PasstrixAPIFactory.getSchedulerAPI().getScheduleNameByInstanceId(instanceId);
                            //updating retryCount and status
                            PasswordRotationUtil.updatePasstrixScheduleTaskRetryCount(scheduleId, true, Operation.operationType.SUBTRACT, batchFallbackRunner.passwordRotationDetails.getParentTaskAuditId());
                            //deleting retried schedule
                            PasswordRotationUtil.deleteRetriedSchedules(schName, batchFallbackRunner.passwordRotationDetails.getParentTaskAuditId());
                            //deleting old passtrix schedule retry details
                            PasswordRotationUtil.deletePreviousStoredRetryDetails(instanceId, batchFallbackRunner.passwordRotationDetails.getParentTaskAuditId());
                            //deleting passtrix schedule tasks
                            PasswordRotationUtil.deletePtrxScheduleTaskRetryDetails(scheduleId, batchFallbackRunner.passwordRotationDetails.getRelatedTaskAuditId());
                            PasswordRotationUtil.resetScheduleAlreadyTriggered(instanceId, batchFallbackRunner.passwordRotationDetails.getRelatedTaskAuditId());
                        }
                    } catch (Exception exp) {
                        LOGGER.log(Level.INFO, "Dynamic - Error while updating retry count or deleting retry details for instance ID: {0}", new Object[]{instanceId});
                    }
                } else {
                    // Any action type other than the two schedule types lands here. Bulk consumers
                    // receive the BulkPasswordChangeDetails, and the parent row is deleted instead
                    // of being marked fallback-completed.
                    ArrayList<Consumer<Object>> consumers = bulkConsumersMap.getOrDefault(instanceId, new ArrayList<>());
                    consumers.forEach(objectConsumer -> objectConsumer.accept(batchFallbackRunner.bulkPasswordChangeDetails));

                    handler.deleteRow(taskAuditId);//Delete row from table once data processed
                }
                // Reached for every action type once the consumers return, which ends the
                // monitoring loop.
                return true;
                } finally {
                    fallBackDoneList.remove(taskAuditId);
                }
            }
        }
        // Also reached when the handler finds no parent row, so a job that is missing keeps its
        // thread polling.
        return false;
    }
}
