/*
 * Queues on-demand password verification work onto a shared daemon and detects when a whole batch
 * has finished. feedDataToQueue sends items whose resources are mapped to an App Gateway to the
 * gateway dispatcher and groups the rest by landing server. It then queues them as one input
 * object, together with a fallback runner that holds the batch's counters and processed-id sets.
 * Worker runnables take each queued item, verify or audit its accounts, and add their counts and
 * account ids to that shared runner. When the runner reports completion, a worker runs the
 * post-processing step. start and reInitializeIfDead keep a single thread running the daemon and
 * build a new thread once the old one has terminated or been interrupted.
 */
package com.adventnet.passtrix.fw.thread.daemon.impl.verify;

import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.task.schedule.AGScheduleJobType;
import com.adventnet.passtrix.appgateway.task.schedule.AGScheduleTaskDispatcher;
import com.adventnet.passtrix.dto.verify.PMPBatchFallBackRunner;
import com.adventnet.passtrix.dto.verify.ResourceAccountVerifyData;
import com.adventnet.passtrix.fw.logging.Logger;
import com.adventnet.passtrix.fw.thread.daemon.DaemonService;
import com.adventnet.passtrix.fw.thread.daemon.impl.verify.fallback.ScheduleVerifyFallbackHandler;
import com.adventnet.passtrix.schedule.ScheduleUtiles;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.LandingServerUtils;
import com.adventnet.passtrix.verifypassword.PasswordVerificationDetails;
import com.adventnet.passtrix.verifypassword.PasswordVerificationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;

/**
 * Only static members; all state lives in the daemon, its queue and the single static thread
 * field.
 */
public class OnDemandPasswordVerificationDaemon {

    private static final Logger LOGGER = Logger.getLogger(OnDemandPasswordVerificationDaemon.class.getName());

    /**
     * The type parameter named VerifyPasswordData here is a type variable, not the DTO class of
     * the same simple name. Each instance is one queued batch: its job list holds the sub-jobs the
     * daemon hands to worker runnables.
     */
    public static class OnDemandPasswordVerifyDaemonInputDataType<VerifyPasswordData> extends DaemonService.DaemonInputDataType<VerifyPasswordData> {
        /**
         * Sub-jobs of the batch; the constructor replaces this default list with the caller's
         * list, so the caller's list is iterated directly.
         */
        List<VerifyPasswordData> jobData = new ArrayList<>();
        /**
         * Completion is judged only by comparing this list's size with jobData's size, and
         * membership here marks a sub-job as done.
         */
        List<VerifyPasswordData> completedJobs = new ArrayList<>();
        PasswordVerificationDetails pwdDetails;
        /**
         * Shared by every worker handling this batch; counters and processed-id sets on it are how
         * separate threads learn that the batch is done.
         */
        PMPBatchFallBackRunner verifyPasswordFallBackRunner = null;

        public OnDemandPasswordVerifyDaemonInputDataType(final List<VerifyPasswordData> resourceAccountVerifyData, final PasswordVerificationDetails pswdVerifyDetails, PMPBatchFallBackRunner verifyPasswordFallBackRunner) {
            this.jobData = resourceAccountVerifyData;
            this.pwdDetails = pswdVerifyDetails;
            this.verifyPasswordFallBackRunner = verifyPasswordFallBackRunner;
        }

        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public boolean isCompleted() {
            // An empty job list counts as completed at once, because both sizes are zero.
            if (isBothListEqual()) {
                return true;
            }
            return false;
        }

        private boolean isBothListEqual() {
            return this.completedJobs.size() == this.jobData.size();
        }

        @Override
        public Iterator<VerifyPasswordData> getSubJobsData() {
            // The iterator runs over the live list passed to the constructor, not over a copy
            // taken here.
            return jobData.iterator();
        }

        @Override
        public long getSubJobsCount() {
            // Widened from the list's int size to the long the daemon contract expects.
            return jobData.size();
        }

        @Override
        public boolean isSubJobValid(final VerifyPasswordData accountId) {
            // Every sub-job is accepted; no per-item filtering happens at this level.
            return true;
        }

        @Override
        public boolean isSubJobCompleted(final VerifyPasswordData data) {
            return completedJobs.contains(data);
        }
    }

    /* Default thread count */
    private static final Byte THREADCOUNT = 20;

    /**
     * The single daemon shared by all on-demand verification batches. The supplier builds a fresh
     * runnable for each sub-job, and that runnable reads its item from data and the batch from
     * getParentJobReferenceDetails. The default thread count and the remaining constructor
     * arguments are passed straight to DaemonService.
     */
    public static final DaemonService<OnDemandPasswordVerifyDaemonInputDataType<com.adventnet.passtrix.dto.verify.VerifyPasswordData>, com.adventnet.passtrix.dto.verify.VerifyPasswordData, DaemonService.DaemonRunnable<com.adventnet.passtrix.dto.verify.VerifyPasswordData>> ONDEMAND_PASSWORD_VERIFY_DAEMON = new DaemonService<>(
            () -> new DaemonService.DaemonRunnable<com.adventnet.passtrix.dto.verify.VerifyPasswordData>() {
                @Override
                public void runDaemon() throws Exception {
                    final var pswdVerifyUtil = new PasswordVerificationUtil();
                    // The cast holds because feedDataToQueue is the only place shown that adds to
                    // this daemon's queue, and it always adds this input type.
                    final OnDemandPasswordVerifyDaemonInputDataType<?> parentJobReferenceDetails = (OnDemandPasswordVerifyDaemonInputDataType<?>) getParentJobReferenceDetails();

                    // compareAndSet lets exactly one worker per batch flip the flag from false to
                    // true. The audit row is therefore marked In Progress once, even when several
                    // threads start sub-jobs of the same batch at the same moment.
                    if (parentJobReferenceDetails.verifyPasswordFallBackRunner.isAuditStatusModified.compareAndSet(false, true)) {
                        AuditUtils.taskAudit_UpdateStatus(this.data.pwdVerifyDetails.getCreatedRelatedAuditId(), I18NUtil.getMsg("java.client.transformer.DiscoveryTransformer.In_Progress"));
                    }

                    // Check if data contains landing server grouped resource data
                    List<ResourceAccountVerifyData> resourceAccountList = this.data.resourceAccountVerifyDataList;

                    // feedDataToQueue fills this list only for items that carry a landing server.
                    // Items with no landing server have no list set there and go to the else
                    // branch as a single resource.
                    if (resourceAccountList != null && !resourceAccountList.isEmpty()) {
                        // Process landing server grouped tasks - iterate through each resource's accounts individually
                        // Each ResourceAccountVerifyData represents one resource with a list of accountIds
                        log.log(Level.INFO, "Password ondemand verification : Processing Landing Server ID: {0}, Resource count: {1}",
                                new Object[] {this.data.landingServerId, resourceAccountList.size()});

                        // Resources behind one landing server are processed one after another on
                        // this thread instead of being spread across the daemon's workers.
                        for (ResourceAccountVerifyData resourceData : resourceAccountList) {
                            processVerifyResourceData(pswdVerifyUtil, resourceData, parentJobReferenceDetails);
                        }
                    } else {
                        // Process individual resource task
                        processVerifyPasswordData(pswdVerifyUtil, this.data, parentJobReferenceDetails);
                    }
                }

                /**
                 * Processes a single resource's verification data
                 */
                private void processVerifyResourceData(PasswordVerificationUtil pswdVerifyUtil, ResourceAccountVerifyData resourceData, OnDemandPasswordVerifyDaemonInputDataType<?> parentJobReferenceDetails) throws Exception {
                    // Create a VerifyPasswordData object for this resource's accounts
                    var verifyData = new com.adventnet.passtrix.dto.verify.VerifyPasswordData(
                            resourceData.accountIdList,
                            resourceData.passwordSyncStatus,
                            resourceData.pwdVerifyDetails,
                            resourceData.verificationType);
                    // Ensure the resourceId from ResourceAccountVerifyData is preserved
                    verifyData.resourceId = resourceData.resourceId;
                    // The constructor takes no resourceId or groupType, so both are copied by
                    // hand. Without groupType, a criteria-group resource would fall into the
                    // static-group branch further down.
                    verifyData.groupType = resourceData.groupType;

                    // Each landing-server entry goes through the same counting and completion
                    // check as a stand-alone item, so the runner sees one update per resource.
                    processVerifyPasswordData(pswdVerifyUtil, verifyData, parentJobReferenceDetails);
                }

                /**
                 * Processes verification data for a single resource
                 */
                private void processVerifyPasswordData(PasswordVerificationUtil pswdVerifyUtil, com.adventnet.passtrix.dto.verify.VerifyPasswordData verifyData, OnDemandPasswordVerifyDaemonInputDataType<?> parentJobReferenceDetails) throws Exception {
                    // A null account list is skipped without touching any counter or processed-id
                    // set. Completion for such a batch must then come from the audit count or the
                    // processed-ids check instead.
                    if (verifyData.accountIdList == null) {
                        log.log(Level.INFO, "Password ondemand verification : account id list is empty for resourceId: {0}", new Object[] {verifyData.resourceId});
                        return;
                    }

                    // The "YetToVerified" path runs the global update for the whole item. It
                    // counts as one finished resource job, while the other path counts one account
                    // job per account id.
                    if (Objects.equals(verifyData.verificationType, "YetToVerified")) {
                        pswdVerifyUtil.verifyPasswordGlobalUpdation(verifyData);
                        // Group-level schedules record ids in the group set and all others in the
                        // global set. This matches the set that isAllAccountsAreProcessed later
                        // compares against.
                        if (isGroupLevelSchedule(verifyData.pwdVerifyDetails)) {
                            parentJobReferenceDetails.verifyPasswordFallBackRunner.processedGroupAccountIds.addAll(verifyData.accountIdList);
                        } else {
                            parentJobReferenceDetails.verifyPasswordFallBackRunner.processedGlobalAccountIds.addAll(verifyData.accountIdList);
                        }
                        // Only this path advances totalCompletedResourceJobs. The resource and
                        // account totals can therefore both match only when each path has run its
                        // expected number of times.
                        parentJobReferenceDetails.verifyPasswordFallBackRunner.totalCompletedResourceJobs.incrementAndGet();
                        // overallCompletedJobs rises by the account count on both paths. For
                        // example, an item with 3 accounts adds 3 whichever path it takes.
                        parentJobReferenceDetails.verifyPasswordFallBackRunner.overallCompletedJobs.addAndGet(verifyData.accountIdList.size());
                    } else {
                        pswdVerifyUtil.passwordVerificationAudit(verifyData.accountIdList, verifyData.pwdVerifyDetails, verifyData.passwordSyncStatus);
                        if (isGroupLevelSchedule(verifyData.pwdVerifyDetails)) {
                            // The group type is compared without regard to case. Any value other
                            // than "CriteriaGroup", including null, is treated as a static group.
                            if (verifyData.groupType != null && "CriteriaGroup".equalsIgnoreCase(verifyData.groupType)) {
                                verifyData.pwdVerifyDetails.setAuditedCriteriaGrpAccIds(verifyData.accountIdList);
                            } else {
                                verifyData.pwdVerifyDetails.setAuditedStaticGrpAccIds(verifyData.accountIdList);
                            }
                            parentJobReferenceDetails.verifyPasswordFallBackRunner.processedGroupAccountIds.addAll(verifyData.accountIdList);
                        } else {
                            parentJobReferenceDetails.verifyPasswordFallBackRunner.processedGlobalAccountIds.addAll(verifyData.accountIdList);
                        }
                        // For example, an item with 4 accounts adds 4 here, whereas the other path
                        // would have added 1 to the resource counter.
                        parentJobReferenceDetails.verifyPasswordFallBackRunner.totalCompletedAccountJobs.addAndGet(verifyData.accountIdList.size());
                        parentJobReferenceDetails.verifyPasswordFallBackRunner.overallCompletedJobs.addAndGet(verifyData.accountIdList.size());
                    }

                    // The audit count is read again after every item and stored with set, not
                    // added. The runner therefore always holds the latest recorded count of
                    // related audit entries for the created audit id.
                    parentJobReferenceDetails.verifyPasswordFallBackRunner.recordedRelatedAuditCount.set(verifyData.pwdVerifyDetails.getRecordedRelatedAuditCount(verifyData.pwdVerifyDetails.getCreatedRelatedAuditId()));

                    // The runner's own override is passed to itself as the second argument, so
                    // isCompleted compares its totals against its own completed counters.
                    if (parentJobReferenceDetails.verifyPasswordFallBackRunner.isCompleted(verifyData.pwdVerifyDetails, parentJobReferenceDetails.verifyPasswordFallBackRunner)) {
                        // A batch with zero App Gateway mapped resources takes the PAM-only
                        // post-processing. Any other count uses the variant shared with App
                        // Gateway results.
                        if(verifyData.pwdVerifyDetails.getTotalAppGatewayMappedResourceCount() == 0) {
                            pswdVerifyUtil.postProcessPAMFallBack(pswdVerifyUtil, verifyData.pwdVerifyDetails, parentJobReferenceDetails.verifyPasswordFallBackRunner);
                        }else{
                            pswdVerifyUtil.postProcessPamAgCommonFallBack(pswdVerifyUtil, verifyData.pwdVerifyDetails, parentJobReferenceDetails.verifyPasswordFallBackRunner);
                        }
                    }
                }

                private boolean isGroupLevelSchedule(PasswordVerificationDetails pwdVerifyDetails) {
                    // True for both the scheduled and the on-demand group-level types. The
                    // comparison ignores case.
                    return pwdVerifyDetails.getScheduleType().equalsIgnoreCase(PasswordVerificationDetails.INTEGRITYCHECKSCHEDULETYPE.GROUPLEVEL.integrityCheckScheduleType) || pwdVerifyDetails.getScheduleType().equalsIgnoreCase(PasswordVerificationDetails.INTEGRITYCHECKSCHEDULETYPE.GROUPLEVEL_ONDEMAND.integrityCheckScheduleType);
                }
            }, THREADCOUNT, (byte) 10, DaemonService.ServiceType.PRIORITY_FOR_FAST_COMPLETION, Boolean.TRUE);

    /**
     * Created at class load but not started; start() starts it. reInitializeIfDead swaps in a new
     * Thread that wraps the same daemon instance.
     */
    public static Thread onDemandPasswordVerifyDaemonThread = new Thread(ONDEMAND_PASSWORD_VERIFY_DAEMON, OnDemandPasswordVerificationDaemon.class.getSimpleName());

    /**
     * Checks and replaces the thread but does not start it.
     */
    public static synchronized void reInitializeIfDead() {
        reInitializeIfDead(false);
    }
    public static synchronized void reInitializeIfDead(final boolean triggerStartAfterInitialise) {
        // A Java thread cannot be started twice, so a terminated or interrupted thread is replaced
        // rather than restarted. A thread that was built but never started is in the NEW state and
        // is left as is.
        if (onDemandPasswordVerifyDaemonThread.isInterrupted() || Thread.State.TERMINATED.equals(onDemandPasswordVerifyDaemonThread.getState())) {
            LOGGER.info("OnDemandPasswordVerificationDaemon interrupted and so reinitialize");
            onDemandPasswordVerifyDaemonThread = new Thread(ONDEMAND_PASSWORD_VERIFY_DAEMON, OnDemandPasswordVerificationDaemon.class.getSimpleName());
            if (triggerStartAfterInitialise) {
                onDemandPasswordVerifyDaemonThread.start();
            }
        }
    }

    public static synchronized void start() {
        LOGGER.log(Level.INFO, "onDemandPasswordVerificationDaemon start invoked");
        reInitializeIfDead();
        // After reInitializeIfDead, the thread is either alive already or new and unstarted. Only
        // the second case is started here.
        if (!onDemandPasswordVerifyDaemonThread.isAlive()) {
            LOGGER.info("onDemandPasswordVerificationDaemon is not alive and so starting the thread");
            try {
                // Thread.start throws IllegalThreadStateException when that thread object was
                // already started. The handler logs its state and replaces the thread if it has
                // died, but does not start the replacement.
                onDemandPasswordVerifyDaemonThread.start();
            } catch (final IllegalThreadStateException itse) {
                LOGGER.log(Level.SEVERE, "illegal state {0}", new String[] {onDemandPasswordVerifyDaemonThread.getState().toString()});
                reInitializeIfDead();
            }
        }
    }

    /**
     * Returns false when nothing was handed off, either because the input was empty or because
     * nothing was left after filtering with no gateway work. Returns true when any work went to
     * the App Gateway or the daemon queue. The caller's list is changed in place: gateway items
     * are removed from it, and landing-server fields are set on the items that remain.
     */
    public static boolean feedDataToQueue(final List<com.adventnet.passtrix.dto.verify.VerifyPasswordData> verifyPasswordDataList, final PasswordVerificationDetails pwdVerifyDetails) throws Exception {

        // With no input, the created task audit is closed as a success here, because no worker
        // will ever run to close it. A null or zero audit id skips that call.
        if (verifyPasswordDataList == null || verifyPasswordDataList.isEmpty()) {
            LOGGER.log(Level.INFO, "No data available to add to the queue, exiting the feedDataToQueue process.");
            final Long createdTaskId = pwdVerifyDetails.getCreatedRelatedAuditId();
            if (createdTaskId != null && createdTaskId != 0) {
                AuditUtils.taskAudit_Finish(createdTaskId, I18NUserUtil.getMsg("java.LDAPUserSyncTask.Success"), pwdVerifyDetails.getTaskName(), pwdVerifyDetails.getTaskName(), pwdVerifyDetails.getTaskName());
            }
            return false;
        }

        final var appgatewayVerifyData = new ArrayList<com.adventnet.passtrix.dto.verify.VerifyPasswordData>();
        // Moves an item into the gateway list only if its resource is both in the supported set
        // and currently mapped to a gateway. For example, with A supported and mapped, B supported
        // but unmapped, and C unsupported, the gateway list becomes [A] and the input list keeps
        // [B, C].
        verifyPasswordDataList.removeIf(item -> {
            if (pwdVerifyDetails.getAppGatewaySupportedResIds().contains(item.resourceId) && AppGatewayMappingUtils.isResourceMappedwithGateway(item.resourceId)) {
                appgatewayVerifyData.add(item);
                return true;
            }
            return false;
        });

        // Every item went to the gateway, or the filter emptied the list. Audit values and job
        // details are still stored, and no daemon batch or fallback runner is built.
        if (verifyPasswordDataList.isEmpty()) {
            ScheduleUtiles.storeTaskAuditRelatedValues(pwdVerifyDetails.getInstanceId(), pwdVerifyDetails.getCreatedRelatedAuditId(), pwdVerifyDetails.getCreatedRelatedAuditTableId());
            ScheduleVerifyFallbackHandler.getInstance(pwdVerifyDetails.getInstanceId()).insertVerifyJobDetailsInDB(pwdVerifyDetails.getInstanceId(), pwdVerifyDetails.getTotalJobCount(), pwdVerifyDetails);
            if(!appgatewayVerifyData.isEmpty()) {
                LOGGER.log(Level.INFO, "[onDemandPasswordVerificationDaemon]|[feedDataToQueue] All resources are mapped with App Gateway. Dispatching only to App Gateway for instanceId {0}", new Object[]{pwdVerifyDetails.getInstanceId()});
                AGScheduleTaskDispatcher.getInstance().sendScheduleTaskToAppGateway(appgatewayVerifyData, AGScheduleJobType.VERIFY_ACCOUNTS);
            } else {
                LOGGER.log(Level.INFO, "[onDemandPasswordVerificationDaemon]|[feedDataToQueue] No PAM or App Gateway data available after filtering for instanceId {0}", new Object[]{pwdVerifyDetails.getInstanceId()});
                final Long createdTaskId = pwdVerifyDetails.getCreatedRelatedAuditId();
                if (createdTaskId != null && createdTaskId != 0) {
                    AuditUtils.taskAudit_Finish(createdTaskId, I18NUserUtil.getMsg("java.LDAPUserSyncTask.Success"), pwdVerifyDetails.getTaskName(), pwdVerifyDetails.getTaskName(), pwdVerifyDetails.getTaskName());
                }
            }
            // True only when gateway work was dispatched, since no local work remains.
            return !appgatewayVerifyData.isEmpty();
        }

        // Group verification tasks by landing server.
        final Map<Long, com.adventnet.passtrix.dto.verify.VerifyPasswordData> landingServerTaskMap = new HashMap<>();
        // Tasks actually queued: one per item without a landing server and one carrier per landing
        // server.
        final List<com.adventnet.passtrix.dto.verify.VerifyPasswordData> groupedVerifyDataList = new ArrayList<>();
        int noLandingServerCount = 0;

        // Group by landing server ID
        for (com.adventnet.passtrix.dto.verify.VerifyPasswordData data : verifyPasswordDataList) {
            // A null resourceId is treated the same as a resource with no landing server.
            Long landingServerId = (data.resourceId != null)
                    ? LandingServerUtils.getLandingServerIdForResource(data.resourceId)
                    : LandingServerUtils.NO_LANDING_SERVER;

            // Compared with equals because both sides are boxed Long values, so reference
            // comparison could differ.
            if (landingServerId.equals(LandingServerUtils.NO_LANDING_SERVER)) {
                // No landing server - create individual task
                data.landingServerId = LandingServerUtils.NO_LANDING_SERVER;
                groupedVerifyDataList.add(data);
                noLandingServerCount++;
            } else {
                // Has landing server - try to group with existing landing server group.
                ResourceAccountVerifyData rad = ResourceAccountVerifyData.fromVerifyPasswordData(data);

                // The first item seen for a landing server becomes the carrier task, and its own
                // data is also added as the first list entry. For example, B and C on landing
                // server 7 plus D with none give the queued list [B carrying B and C, D]. Workers
                // then handle B through the list, never through the carrier's own fields.
                com.adventnet.passtrix.dto.verify.VerifyPasswordData groupedTask = landingServerTaskMap.get(landingServerId);
                if (groupedTask == null) {
                    // First resource for this landing server - create new grouped task
                    data.landingServerId = landingServerId;
                    data.resourceAccountVerifyDataList = new ArrayList<>();
                    data.resourceAccountVerifyDataList.add(rad);
                    landingServerTaskMap.put(landingServerId, data);
                    groupedVerifyDataList.add(data);
                } else {
                    // Additional resource for existing landing server - add to same grouped task
                    groupedTask.resourceAccountVerifyDataList.add(rad);
                }
            }
        }

        LOGGER.log(Level.INFO, "[onDemandPasswordVerificationDaemon]|[feedDataToQueue] Landing server grouping: {0} landing servers, {1} resources without landing server",
                new Object[] {landingServerTaskMap.size(), noLandingServerCount});

        // Log per-landing server task details.
        for (Map.Entry<Long, com.adventnet.passtrix.dto.verify.VerifyPasswordData> entry : landingServerTaskMap.entrySet()) {
            LOGGER.log(Level.INFO, "[onDemandPasswordVerificationDaemon]|[feedDataToQueue] Landing Server {0}: grouped {1} resources for sequential processing",
                    new Object[] {entry.getKey(), entry.getValue().resourceAccountVerifyDataList.size()});
        }

        // One runner per call, shared by every sub-job of this batch. setDetails is given the
        // verification details and copies the expected totals and the yet-to-process id sets into
        // the runner's counters.
        final var verifyPasswordFallBackRunner = new PMPBatchFallBackRunner<PasswordVerificationDetails>(pwdVerifyDetails) {
            @Override
            public void setDetails(final PasswordVerificationDetails pwdVerifyDetails) {
                this.totalResourceJobs.set(pwdVerifyDetails.getTotalResourceCount());
                this.totalAccountJobs.set(pwdVerifyDetails.getTotalAccountCount());
                this.yetToProcessGlobalAccountIds.addAll(pwdVerifyDetails.getYetToProcessGlobalAccountIds());
                this.yetToProcessGroupAccountIds.addAll(pwdVerifyDetails.getYetToProcessGroupAccountIds());
                // Reset to zero so that a count recorded earlier cannot satisfy the audit-count
                // check before any worker has reported.
                this.recordedRelatedAuditCount.set(0);
                this.isFallbackDone.set(false);
            }

            @Override
            public boolean isCompleted(PasswordVerificationDetails details, final PMPBatchFallBackRunner<?> pmpBatchFallBackRunner) {
                // The details argument is only checked for null; the checks below read the
                // verification details captured from the surrounding code.
                if (details == null) {
                    LOGGER.log(Level.INFO, "Exiting the onDemand daemon thread because the data was null.");
                    throw new NullPointerException("Password verification details was null");
                }
                final boolean allAccountsAreProcessed = isAllAccountsAreProcessed();
                // The recorded audit count is turned into a Long through its string form so that
                // Objects.equals compares two Long values. For example, a total job count of 50
                // with 50 recorded entries gives true.
                final boolean allAccountsAreRecordedInAudit = Objects.equals(pwdVerifyDetails.getTotalJobCount(), Long.valueOf(String.valueOf(pmpBatchFallBackRunner.recordedRelatedAuditCount)));
                boolean isTotalResourceJobsCompleted = this.totalResourceJobs.get() == pmpBatchFallBackRunner.totalCompletedResourceJobs.get();
                boolean isTotalAccountJobsCompleted = this.totalAccountJobs.get() == pmpBatchFallBackRunner.totalCompletedAccountJobs.get();
                LOGGER.log(Level.INFO, "OnDemand : Total Jobs totalResourceJobs(PAM-only) : {0} , completedResourcesJobs : {1} ," +
                        "totalAccountJobs : {2} , completedAccountJobs : {3},AccountCountEqualToAuditCount : {4} , AllAccountsAreProcessed : {5}"
                        , new String[] {String.valueOf(this.totalResourceJobs.get()), String.valueOf(pmpBatchFallBackRunner.totalCompletedResourceJobs.get()),
                                String.valueOf(this.totalAccountJobs.get()), String.valueOf(pmpBatchFallBackRunner.totalCompletedAccountJobs.get()),
                                String.valueOf(allAccountsAreRecordedInAudit), String.valueOf(allAccountsAreProcessed)});
                // Any one of three signals ends the batch: both job totals matched, the audit
                // count reached the job total, or every expected account id was processed. For
                // example, with 10 expected resources and 9 completed, the batch still completes
                // once all expected account ids appear in the processed set.
                if ((isTotalResourceJobsCompleted && isTotalAccountJobsCompleted) || allAccountsAreRecordedInAudit || allAccountsAreProcessed) {
                    return true;
                }
                return false;
            }

            private boolean isAllAccountsAreProcessed() {
                final boolean allAccountsAreProcessed;
                // The same group-level test as the worker's isGroupLevelSchedule, so this check
                // reads the set that the worker added ids to. An empty yet-to-process set makes
                // containsAll true at once.
                if (pwdVerifyDetails.getScheduleType().equalsIgnoreCase(PasswordVerificationDetails.INTEGRITYCHECKSCHEDULETYPE.GROUPLEVEL.integrityCheckScheduleType) || pwdVerifyDetails.getScheduleType().equalsIgnoreCase(PasswordVerificationDetails.INTEGRITYCHECKSCHEDULETYPE.GROUPLEVEL_ONDEMAND.integrityCheckScheduleType)) {
                    allAccountsAreProcessed = processedGroupAccountIds.containsAll(yetToProcessGroupAccountIds);
                } else {
                    allAccountsAreProcessed = processedGlobalAccountIds.containsAll(yetToProcessGlobalAccountIds);
                }
                return allAccountsAreProcessed;
            }
        };


        // Audit values and job details are stored before the gateway dispatch and before the batch
        // is queued, which is the same order as in the gateway-only branch.
        ScheduleUtiles.storeTaskAuditRelatedValues(pwdVerifyDetails.getInstanceId(), pwdVerifyDetails.getCreatedRelatedAuditId(), pwdVerifyDetails.getCreatedRelatedAuditTableId());
        ScheduleVerifyFallbackHandler.getInstance(pwdVerifyDetails.getInstanceId()).insertVerifyJobDetailsInDB(pwdVerifyDetails.getInstanceId(), pwdVerifyDetails.getTotalJobCount(), pwdVerifyDetails);

        // Called even when no item matched the gateway filter, in which case it receives an empty
        // list.
        AGScheduleTaskDispatcher.getInstance().sendScheduleTaskToAppGateway(appgatewayVerifyData, AGScheduleJobType.VERIFY_ACCOUNTS);

        LOGGER.log(Level.INFO, "[onDemandPasswordVerificationDaemon]|[feedDataToQueue] Data added to queue {0}, Total tasks: {1} (Landing server grouped + resource-level)",
                new Object[] {pwdVerifyDetails.getInstanceId(), groupedVerifyDataList.size()});

        // A single queued entry carries every grouped task, and the fallback runner inside it is
        // the one all workers update.
        ONDEMAND_PASSWORD_VERIFY_DAEMON.addToQueue(new OnDemandPasswordVerifyDaemonInputDataType<com.adventnet.passtrix.dto.verify.VerifyPasswordData>(groupedVerifyDataList, pwdVerifyDetails, verifyPasswordFallBackRunner));
        return true;
    }
}
