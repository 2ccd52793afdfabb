/*
 * Defines the per-instance storage contract that the fallback daemon polls. It covers a parent row
 * per task audit ID holding totalCount, isCompleted and actionType, child rows counted against
 * that total, and the stored BatchFallbackRunner returned by getJobDetails. getInstance keeps one
 * ScheduleResetFallbackHandlerImpl per instance ID.
 */
package com.adventnet.passtrix.fw.thread.daemon.impl.reset.fallback;

import com.adventnet.passtrix.dto.BatchFallbackRunner;
import com.adventnet.passtrix.tasks.PasswordRotationDetails;
import com.adventnet.passtrix.utils.BulkPasswordChangeDetails;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public abstract class ScheduleResetFallbackHandler {
    private static final Map<Long, ScheduleResetFallbackHandler> INSTANCES = new ConcurrentHashMap<>();

    public static ScheduleResetFallbackHandler getInstance(Long instanceId) {
        // computeIfAbsent passes the instance ID to the ScheduleResetFallbackHandlerImpl
        // constructor and creates at most one handler per ID under concurrent calls; entries are
        // never removed from the map.
        return INSTANCES.computeIfAbsent(instanceId, ScheduleResetFallbackHandlerImpl::new);
    }

    public abstract void insertJobDetails(Long taskAuditId, BatchFallbackRunner batchFallbackRunner, Long totalCount, String taskName, Long instanceId);

    public abstract void insertPwdDetailsFromPam(PasswordRotationDetails passwordRotationDetails, BatchFallbackRunner batchFallbackRunner);

    public abstract void insertBpcDetailsFromPam(BulkPasswordChangeDetails bulkPasswordChangeDetails, BatchFallbackRunner batchFallbackRunner);

    public abstract void updateResetCompletedAccountIdWithReason(Long taskAuditId, Long eventId, String eventScheduleNewStatus, Long schedulerId);

    /**
     * Package-private, so only classes in this package, such as the daemon, can call it.
     */
    abstract void updateJobObj(Long parentId, String actionType, int count, BatchFallbackRunner batchFallbackRunner);

    public abstract void updatePwdJobDetails(Long taskAuditId, BatchFallbackRunner runner);

    public abstract BatchFallbackRunner getJobDetails(Long taskAuditId);

    abstract Long getIdFromParentTable(Long taskAuditId);

    public abstract JSONObject getParentTableDetails(Long taskAuditId);

    public abstract int getChildTableCount(Long parentId);

    public abstract void updateFallbackCompletedAsTrue(Long taskAuditId);

    public abstract void deleteRow(Long parentId);
}
