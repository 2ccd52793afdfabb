/*
 * Defines the per-instance contract for a scheduled verify job: record the expected total, add
 * completed counts, test for completion and run the fallback job. getInstance caches one
 * implementation per instance id, so every caller for an id shares the same object and its
 * locking.
 */
package com.adventnet.passtrix.fw.thread.daemon.impl.verify.fallback;

import com.adventnet.passtrix.verifypassword.PasswordVerificationDetails;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ScheduleVerifyFallbackHandler {

    private static final Map<Long, ScheduleVerifyFallbackHandler> INSTANCES = new ConcurrentHashMap<>();

    public static ScheduleVerifyFallbackHandler getInstance(Long instanceId) {
        // computeIfAbsent creates at most one handler per id, passing the id to the constructor.
        return INSTANCES.computeIfAbsent(instanceId, ScheduleVerifyFallbackHandlerImpl::new);
    }

    public abstract void updatePasswordSyncDetails(Long instanceId, Long completedCount);

    public abstract void insertVerifyJobDetailsInDB(Long instanceId, Long totalCount, PasswordVerificationDetails passwordVerificationDetails);

    /**
     * Package-private, polled by the daemon thread until it returns true.
     */
    abstract boolean isJobCompleted(Long instanceId);

    abstract void doFallbackJob(Long instanceId);

}
