/*
 * Splits scheduled password-verification work between an App Gateway dispatcher and a shared
 * multi-threaded daemon, then runs the daemon's queued items. feedDataToQueue takes out resources
 * that are supported by and mapped to a gateway and sends them to the gateway. It groups the rest
 * by landing server, making one item per server plus one item per resource with no landing server,
 * and queues them as one batch. Each batch carries a fallback runner whose atomic counters and
 * processed-ID sets are shared by every worker thread handling that batch. A worker audits or
 * globally updates its accounts, bumps those counters, and starts post-processing once the runner
 * reports the batch complete. The static thread driving the daemon is replaced by
 * reInitializeIfDead when it has terminated or been interrupted, and start relies on that before
 * starting it.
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
import com.adventnet.passtrix.verifypassword.PasswordVerificationConstants;
import com.adventnet.passtrix.verifypassword.PasswordVerificationDetails;
import com.adventnet.passtrix.verifypassword.PasswordVerificationUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;

public class ScheduledPasswordVerificationDaemon {
	private static final Logger LOGGER = Logger.getLogger(ScheduledPasswordVerificationDaemon.class.getName());
    /**
     * Batch wrapper handed to the daemon: jobData is the list of sub-jobs it iterates, and
     * pwdDetails and the fallback runner are shared by every sub-job of the batch.
     */
    public static class ScheduledPasswordVerifyDaemonInputDataType<VerifyPasswordData> extends DaemonService.DaemonInputDataType<VerifyPasswordData> {

        List<VerifyPasswordData> jobData = new ArrayList<>();
        /**
         * Completion is judged by count, not contents: the batch reports complete once this list
         * holds as many entries as jobData, for example 3 of 3.
         */
        List<VerifyPasswordData> completedJobs = new ArrayList<>();
        PasswordVerificationDetails pwdDetails;
        /**
         * Read through the parent reference in runDaemon and dereferenced there without a null
         * check, so each queued batch needs a non-null runner.
         */
        PMPBatchFallBackRunner verifyPasswordFallBackRunner = null;

        public ScheduledPasswordVerifyDaemonInputDataType(List<VerifyPasswordData> verifyPasswordData, PasswordVerificationDetails pswdVerifyDetails, PMPBatchFallBackRunner verifyPasswordFallBackRunner) {
            super();
            jobData = verifyPasswordData;
            pwdDetails = pswdVerifyDetails;
            this.verifyPasswordFallBackRunner = verifyPasswordFallBackRunner;
        }

        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public boolean isCompleted() {
            if (isBothListEqual()) {
                return true;
            }
            return false;
        }

        private boolean isBothListEqual() {
            return completedJobs.size() == jobData.size();
        }


        @Override
        public Iterator<VerifyPasswordData> getSubJobsData() {
            return jobData.iterator();
        }

        @Override
        public long getSubJobsCount() {
            return jobData.size();
        }

        @Override
        public boolean isSubJobValid(VerifyPasswordData data) {
            return true;
        }

        @Override
        public boolean isSubJobCompleted(VerifyPasswordData data) {
            // List.contains scans linearly and matches with VerifyPasswordData's equals.
            return completedJobs.contains(data);
        }
    }

    /**
     * Passed as the worker thread count when the daemon below is built; stored as a Byte, so
     * byteValue() unwraps it.
     */
    private static final Byte THREADCOUNT = PasswordVerificationConstants.VERIFY_THREAD_COUNT;

    /**
     * Single shared daemon for all scheduled verification batches. The lambda supplies a runnable
     * per worker; the remaining arguments are the thread count, a byte value of 10, the
     * fast-completion priority type and Boolean.TRUE.
     */
    public static final DaemonService<ScheduledPasswordVerifyDaemonInputDataType<com.adventnet.passtrix.dto.verify.VerifyPasswordData>, com.adventnet.passtrix.dto.verify.VerifyPasswordData, DaemonService.DaemonRunnable<com.adventnet.passtrix.dto.verify.VerifyPasswordData>> SCHEDULED_PASSWORD_VERIFY_DAEMON = new DaemonService<>(() -> new DaemonService.DaemonRunnable<com.adventnet.passtrix.dto.verify.VerifyPasswordData>() {
        @Override
        public void runDaemon() throws Exception {
		    PasswordVerificationUtil pswdVerifyUtil = new PasswordVerificationUtil();
		    ScheduledPasswordVerifyDaemonInputDataType parentJobReferenceDetails = (ScheduledPasswordVerifyDaemonInputDataType) getParentJobReferenceDetails();
		
			// compareAndSet flips the flag once per runner, so only the first worker of a batch
			// marks the task audit as In Progress; later workers see true and skip it.
			if(parentJobReferenceDetails.verifyPasswordFallBackRunner.isAuditStatusModified.compareAndSet(false, true)) {
				AuditUtils.taskAudit_UpdateStatus(data.pwdVerifyDetails.getCreatedRelatedAuditId(),I18NUtil.getMsg("java.client.transformer.DiscoveryTransformer.In_Progress"));
			}
			
		    // Only items built as landing-server groups in feedDataToQueue carry this list; items
		    // with no landing server keep it null.
		    List<ResourceAccountVerifyData> resourceAccountList = data.resourceAccountVerifyDataList;
			
			if (resourceAccountList != null && !resourceAccountList.isEmpty()) {
					log.log(Level.INFO, "Password verification : Processing Landing Server ID: {0}, Resource count: {1}", 
						new Object[] {data.landingServerId, resourceAccountList.size()});
					
					// Resources on the same landing server are processed in order on this one
					// thread, never in parallel.
					for (ResourceAccountVerifyData resourceData : resourceAccountList) {
						processVerifyResourceData(pswdVerifyUtil, resourceData, parentJobReferenceDetails);
					}
			} else {
					processVerifyPasswordData(pswdVerifyUtil, data, parentJobReferenceDetails);
			}
		}

		// Rebuilds a VerifyPasswordData from one resource entry. The constructor takes only the
		// accounts, sync status, details and verification type, so resourceId and groupType are
		// copied afterwards for logging and group handling.
		private void processVerifyResourceData(PasswordVerificationUtil pswdVerifyUtil, ResourceAccountVerifyData resourceData, 
											  ScheduledPasswordVerifyDaemonInputDataType parentJobReferenceDetails) throws Exception {
			 
			 com.adventnet.passtrix.dto.verify.VerifyPasswordData verifyData = new com.adventnet.passtrix.dto.verify.VerifyPasswordData(resourceData.accountIdList,resourceData.passwordSyncStatus,resourceData.pwdVerifyDetails,resourceData.verificationType);
			 verifyData.resourceId = resourceData.resourceId;
			 verifyData.groupType = resourceData.groupType;
			 
			 processVerifyPasswordData(pswdVerifyUtil, verifyData, parentJobReferenceDetails);
		}
		
		private void processVerifyPasswordData(PasswordVerificationUtil pswdVerifyUtil, com.adventnet.passtrix.dto.verify.VerifyPasswordData verifyData,
										   ScheduledPasswordVerifyDaemonInputDataType parentJobReferenceDetails) throws Exception {
        // A null account list returns early, which skips both the counter updates and the
        // completion check for this item.
        if (verifyData.accountIdList == null) {
					    log.log(Level.INFO, "Password verification : account id list is empty for resourceId: {0}", new Object[] {verifyData.resourceId});
					    return;
				    }
						    // "YetToVerified" items get a global update and count as one completed
						    // resource job. Other items are audited and count each account as an
						    // account job. Both paths add the account count to
						    // overallCompletedJobs.
						    if (Objects.equals(verifyData.verificationType, "YetToVerified")) {
						        pswdVerifyUtil.verifyPasswordGlobalUpdation(verifyData);
						
						        // Group-level schedules track processed IDs in the group set and
						        // others in the global set; isAllAccountsAreProcessed later checks
						        // the matching set.
						        if (isGroupLevelSchedule(verifyData.pwdVerifyDetails)) {
						            parentJobReferenceDetails.verifyPasswordFallBackRunner.processedGroupAccountIds.addAll(verifyData.accountIdList);
						        } else {
						            parentJobReferenceDetails.verifyPasswordFallBackRunner.processedGlobalAccountIds.addAll(verifyData.accountIdList);
						        }
						        parentJobReferenceDetails.verifyPasswordFallBackRunner.totalCompletedResourceJobs.incrementAndGet();
						        parentJobReferenceDetails.verifyPasswordFallBackRunner.overallCompletedJobs.addAndGet(verifyData.accountIdList.size());
						    } else {
						        pswdVerifyUtil.passwordVerificationAudit(verifyData.accountIdList, verifyData.pwdVerifyDetails, verifyData.passwordSyncStatus);
						
						        if (isGroupLevelSchedule(verifyData.pwdVerifyDetails)) {
						            // Criteria-group accounts and static-group accounts are
						            // recorded in separate audited lists on the shared details;
						            // any group type other than "CriteriaGroup", null included,
						            // counts as static.
						            if (verifyData.groupType != null && "CriteriaGroup".equalsIgnoreCase(verifyData.groupType)) {
						                verifyData.pwdVerifyDetails.setAuditedCriteriaGrpAccIds(verifyData.accountIdList);
						            } else {
						                verifyData.pwdVerifyDetails.setAuditedStaticGrpAccIds(verifyData.accountIdList);
						            }
						            parentJobReferenceDetails.verifyPasswordFallBackRunner.processedGroupAccountIds.addAll(verifyData.accountIdList);
						        } else {
						            parentJobReferenceDetails.verifyPasswordFallBackRunner.processedGlobalAccountIds.addAll(verifyData.accountIdList);
						        }
						
						        parentJobReferenceDetails.verifyPasswordFallBackRunner.totalCompletedAccountJobs.addAndGet(verifyData.accountIdList.size());
						        parentJobReferenceDetails.verifyPasswordFallBackRunner.overallCompletedJobs.addAndGet(verifyData.accountIdList.size());
						    }
						
						    // Refreshes the runner's audit count from the details just before the
						    // completion check, since one of the completion conditions compares it
						    // with the total job count.
						    parentJobReferenceDetails.verifyPasswordFallBackRunner.recordedRelatedAuditCount.set(verifyData.pwdVerifyDetails.getRecordedRelatedAuditCount(verifyData.pwdVerifyDetails.getCreatedRelatedAuditId()));
            // Runs after every item, so the update that pushes any completion condition over its
            // threshold starts the post-processing.
            if (parentJobReferenceDetails.verifyPasswordFallBackRunner.isCompleted(verifyData.pwdVerifyDetails, parentJobReferenceDetails.verifyPasswordFallBackRunner)) {
                // With no gateway-mapped resources only the PAM fallback runs; otherwise the
                // combined PAM and App Gateway fallback runs.
                if(verifyData.pwdVerifyDetails.getTotalAppGatewayMappedResourceCount()==0) {
					pswdVerifyUtil.postProcessPAMFallBack( pswdVerifyUtil, verifyData.pwdVerifyDetails, parentJobReferenceDetails.verifyPasswordFallBackRunner);
                }
                else {
		   	 	    pswdVerifyUtil.postProcessPamAgCommonFallBack(pswdVerifyUtil, verifyData.pwdVerifyDetails, parentJobReferenceDetails.verifyPasswordFallBackRunner);
                }
            }
        }

        // Treats both GROUPLEVEL and GROUPLEVEL_ONDEMAND as group-level, ignoring case; a null
        // schedule type would throw here.
        private boolean isGroupLevelSchedule(PasswordVerificationDetails pwdVerifyDetails) {
            return pwdVerifyDetails.getScheduleType().equalsIgnoreCase(PasswordVerificationDetails.INTEGRITYCHECKSCHEDULETYPE.GROUPLEVEL.integrityCheckScheduleType) || pwdVerifyDetails.getScheduleType().equalsIgnoreCase(PasswordVerificationDetails.INTEGRITYCHECKSCHEDULETYPE.GROUPLEVEL_ONDEMAND.integrityCheckScheduleType);
        }
    }, THREADCOUNT.byteValue(), (byte) 10, DaemonService.ServiceType.PRIORITY_FOR_FAST_COMPLETION, Boolean.TRUE);

    public static Thread scheduledPasswordVerifyDaemonThread = new Thread(SCHEDULED_PASSWORD_VERIFY_DAEMON, ScheduledPasswordVerificationDaemon.class.getSimpleName());

    /**
     * Checks and replaces the thread but does not start it.
     */
    public static synchronized void reInitializeIfDead() {
        reInitializeIfDead(false);
    }

    /**
     * A terminated Java Thread cannot be restarted, so a new Thread wrapping the same shared
     * daemon is built. It is started only when asked; start() takes care of that otherwise.
     * Synchronized on the class so concurrent callers cannot create two threads.
     */
    public static synchronized void reInitializeIfDead(boolean triggerStartAfterInitialise) {
        if (scheduledPasswordVerifyDaemonThread.isInterrupted() || Thread.State.TERMINATED.equals(scheduledPasswordVerifyDaemonThread.getState())) {
            LOGGER.info("ScheduledPasswordVerificationDaemon interrupted and so reinitialize");
            scheduledPasswordVerifyDaemonThread = new Thread(SCHEDULED_PASSWORD_VERIFY_DAEMON, ScheduledPasswordVerificationDaemon.class.getSimpleName());
            if (triggerStartAfterInitialise)
                scheduledPasswordVerifyDaemonThread.start();
        }
    }

    /**
     * A freshly built thread is not alive, so it is started here. A live thread is left running.
     */
    public static synchronized void start() {
        LOGGER.log(Level.INFO, "ScheduledPasswordVerificationDaemon start invoked");
        reInitializeIfDead();
        if (!scheduledPasswordVerifyDaemonThread.isAlive()) {
            LOGGER.info("ScheduledPasswordVerificationDaemon is not alive and so starting the thread");
            try {
                scheduledPasswordVerifyDaemonThread.start();
            } catch (IllegalThreadStateException itse) {
                LOGGER.log(Level.SEVERE, "illegal state {0}", new String[]{scheduledPasswordVerifyDaemonThread.getState().toString()});
                reInitializeIfDead();
            }

        }
    }

    /**
     * Returns true when work went to the daemon queue or the gateway. The caller's list is
     * modified, because gateway items are removed from it.
     */
    public static boolean feedDataToQueue(List<com.adventnet.passtrix.dto.verify.VerifyPasswordData> verifyPasswordDataList, PasswordVerificationDetails pwdVerifyDetails) throws Exception {
		if (verifyPasswordDataList != null && !verifyPasswordDataList.isEmpty()) {
			List<com.adventnet.passtrix.dto.verify.VerifyPasswordData> appgatewayVerifyData = new ArrayList<com.adventnet.passtrix.dto.verify.VerifyPasswordData>();
			
			// Moves each item whose resource is gateway-supported and mapped to a gateway out of
			// the list and into appgatewayVerifyData.
			verifyPasswordDataList.removeIf(verifyData -> {
				if (pwdVerifyDetails.getAppGatewaySupportedResIds().contains(verifyData.resourceId) && AppGatewayMappingUtils.isResourceMappedwithGateway(verifyData.resourceId)) {
					appgatewayVerifyData.add(verifyData);
                    return true;
				}	
				return false;
			});
			// Every item went to the gateway. Audit values and job details are still stored before
			// anything is dispatched.
			if(verifyPasswordDataList.isEmpty()) {
				Long totalJobCount = pwdVerifyDetails.getTotalJobCount();
				ScheduleUtiles.storeTaskAuditRelatedValues(pwdVerifyDetails.getInstanceId(), pwdVerifyDetails.getCreatedRelatedAuditId(), pwdVerifyDetails.getCreatedRelatedAuditTableId());
                ScheduleVerifyFallbackHandler.getInstance(pwdVerifyDetails.getInstanceId()).insertVerifyJobDetailsInDB(pwdVerifyDetails.getInstanceId(), totalJobCount, pwdVerifyDetails);
			
                if(!appgatewayVerifyData.isEmpty()) { //Only app gateway managed resources are available in the job details.
                	LOGGER.log(Level.INFO, "[ScheduledPasswordVerificationDaemon]|[feedDataToQueue] All resources are mapped with App Gateway. Dispatching only to App Gateway for instanceId {0}", new Object[]{pwdVerifyDetails.getInstanceId()});
                    AGScheduleTaskDispatcher.getInstance().sendScheduleTaskToAppGateway(appgatewayVerifyData, AGScheduleJobType.VERIFY_ACCOUNTS);
                } else { //No PAM or AG data is available in the job details.
                	LOGGER.log(Level.INFO, "[ScheduledPasswordVerificationDaemon]|[feedDataToQueue] No PAM or App Gateway data available after filtering for instanceId {0}", new Object[]{pwdVerifyDetails.getInstanceId()});
                    Long createdTaskId = pwdVerifyDetails.getCreatedRelatedAuditId();
                    if (createdTaskId != null && createdTaskId != 0L) {
                        AuditUtils.taskAudit_Finish(createdTaskId, I18NUserUtil.getMsg("java.LDAPUserSyncTask.Success"), pwdVerifyDetails.getTaskName(), pwdVerifyDetails.getTaskName(), pwdVerifyDetails.getTaskName());
                    }
                } 
                // True only if the gateway received work.
                return !appgatewayVerifyData.isEmpty();
			}
		
        List<com.adventnet.passtrix.dto.verify.VerifyPasswordData> groupedVerifyDataList = new ArrayList<>();
        // Maps each landing server ID to the first item seen for it; that item becomes the carrier
        // for every resource on the server.
        java.util.Map<Long, com.adventnet.passtrix.dto.verify.VerifyPasswordData> landingServerTaskMap = new java.util.HashMap<>();
        
        int noLandingServerCount = 0;
        
        for (com.adventnet.passtrix.dto.verify.VerifyPasswordData data : verifyPasswordDataList) {
            // A null resourceId is treated as having no landing server.
            Long landingServerId = data.resourceId != null ? LandingServerUtils.getLandingServerIdForResource(data.resourceId) : LandingServerUtils.NO_LANDING_SERVER;
            
            // Items without a landing server stay as separate items and are processed in parallel
            // by the daemon.
            if (landingServerId.equals(LandingServerUtils.NO_LANDING_SERVER)) {
                data.landingServerId = LandingServerUtils.NO_LANDING_SERVER;
                groupedVerifyDataList.add(data);
                noLandingServerCount++;
                continue;
            }
            
            ResourceAccountVerifyData resourceAccountData = ResourceAccountVerifyData.fromVerifyPasswordData(data);
            
            com.adventnet.passtrix.dto.verify.VerifyPasswordData groupedTask = landingServerTaskMap.get(landingServerId);
            // Example: A and B on server 5 and C with none give groupedVerifyDataList [A, C]. A's
            // list holds entries for A and B, and C has no list.
            if (groupedTask == null) {
                data.landingServerId = landingServerId;
                data.resourceAccountVerifyDataList = new ArrayList<>();
                data.resourceAccountVerifyDataList.add(resourceAccountData);
                landingServerTaskMap.put(landingServerId, data);
                groupedVerifyDataList.add(data);
            } else {
                groupedTask.resourceAccountVerifyDataList.add(resourceAccountData);
            }
        }
        
        LOGGER.log(Level.INFO, "[ScheduledPasswordVerificationDaemon]|[feedDataToQueue] Landing server grouping: {0} landing servers, {1} resources without landing server", 
            new Object[] { landingServerTaskMap.size(), noLandingServerCount });
        
        for (java.util.Map.Entry<Long, com.adventnet.passtrix.dto.verify.VerifyPasswordData> entry : landingServerTaskMap.entrySet()) {
            LOGGER.log(Level.INFO, "[ScheduledPasswordVerificationDaemon]|[feedDataToQueue] Landing Server {0}: grouped {1} resources for sequential processing", 
                new Object[] { entry.getKey(), entry.getValue().resourceAccountVerifyDataList.size() });
        }

        
        // Completion tracker shared by every worker of this batch; all its counters and ID sets
        // are updated concurrently by the workers.
        PMPBatchFallBackRunner<PasswordVerificationDetails> verifyPasswordFallBackRunner = new PMPBatchFallBackRunner<PasswordVerificationDetails>(pwdVerifyDetails) {
            @Override
            public void setDetails(PasswordVerificationDetails pwdVerifyDetails) {
                // Loads the expected totals and the IDs still to process from the details, and
                // resets the audit count and fallback flag.
                totalResourceJobs.set(pwdVerifyDetails.getTotalResourceCount());
                totalAccountJobs.set(pwdVerifyDetails.getTotalAccountCount());
                yetToProcessGlobalAccountIds.addAll(pwdVerifyDetails.getYetToProcessGlobalAccountIds());
                yetToProcessGroupAccountIds.addAll(pwdVerifyDetails.getYetToProcessGroupAccountIds());
                recordedRelatedAuditCount.set(0);
                isFallbackDone.set(false);
            }

            @Override
            public boolean isCompleted(PasswordVerificationDetails details, PMPBatchFallBackRunner<?> pmpBatchFallBackRunner) {
                if (details == null) {
                    LOGGER.log(Level.INFO, "Exiting the scheduled daemon thread because the data was null.");
                    throw new NullPointerException("Password verification details was null");
                }

                boolean allAccountsAreProcessed = isAllAccountsAreProcessed();
                // The atomic count is turned into a Long through its string form so it can be
                // compared with the Long total; for example 40 against 40 gives true.
                boolean allAccountsAreRecordedInAudit = Objects.equals(pwdVerifyDetails.getTotalJobCount(), Long.valueOf(String.valueOf(pmpBatchFallBackRunner.recordedRelatedAuditCount)));
                boolean isTotalResourceJobsCompleted = this.totalResourceJobs.get() == pmpBatchFallBackRunner.totalCompletedResourceJobs.get();
                boolean isTotalAccountJobsCompleted = this.totalAccountJobs.get() == pmpBatchFallBackRunner.totalCompletedAccountJobs.get();

                LOGGER.log(Level.INFO, "Scheduled : Total Jobs totalResourceJobs : {0} , completedResourcesJobs : {1} ,totalAccountJobs : {2} , completedAccountJobs : {3} , AccountCountEqualToAuditCount : {4} , AllAccountsAreProcessed : {5}", new String[]{String.valueOf(this.totalResourceJobs.get()), String.valueOf(pmpBatchFallBackRunner.totalCompletedResourceJobs.get()), String.valueOf(this.totalAccountJobs.get()), String.valueOf(pmpBatchFallBackRunner.totalCompletedAccountJobs.get()), String.valueOf(allAccountsAreRecordedInAudit), String.valueOf(allAccountsAreProcessed)});
                // Example: totals of 4 resources and 10 accounts with 4 and 10 completed give true
                // even before the audit count reaches the total job count.
                if ((isTotalResourceJobsCompleted && isTotalAccountJobsCompleted) || (allAccountsAreRecordedInAudit) || (allAccountsAreProcessed)) {
                    return true;
                }
                return false;
            }

            private boolean isAllAccountsAreProcessed() {
                boolean allAccountsAreProcessed;
                // Group-level schedules compare the group ID sets and others compare the global
                // sets. containsAll on an empty yet-to-process set is true.
                if (pwdVerifyDetails.getScheduleType().equalsIgnoreCase(PasswordVerificationDetails.INTEGRITYCHECKSCHEDULETYPE.GROUPLEVEL.integrityCheckScheduleType) || pwdVerifyDetails.getScheduleType().equalsIgnoreCase(PasswordVerificationDetails.INTEGRITYCHECKSCHEDULETYPE.GROUPLEVEL_ONDEMAND.integrityCheckScheduleType)) {
                    allAccountsAreProcessed = processedGroupAccountIds.containsAll(yetToProcessGroupAccountIds);
                } else {
                    allAccountsAreProcessed = processedGlobalAccountIds.containsAll(yetToProcessGlobalAccountIds);
                }
                return allAccountsAreProcessed;
            }
        };

        Long totalJobCount = pwdVerifyDetails.getTotalJobCount();
        // Audit values and job details are persisted before the gateway dispatch and queueing
        // below.
        ScheduleUtiles.storeTaskAuditRelatedValues(pwdVerifyDetails.getInstanceId(), pwdVerifyDetails.getCreatedRelatedAuditId(), pwdVerifyDetails.getCreatedRelatedAuditTableId());
        ScheduleVerifyFallbackHandler.getInstance(pwdVerifyDetails.getInstanceId()).insertVerifyJobDetailsInDB(pwdVerifyDetails.getInstanceId(), totalJobCount, pwdVerifyDetails);

        // The gateway dispatch is called on this path even when no item was moved to the gateway,
        // so it can receive an empty list.
        AGScheduleTaskDispatcher.getInstance().sendScheduleTaskToAppGateway(appgatewayVerifyData, AGScheduleJobType.VERIFY_ACCOUNTS);
        LOGGER.log(Level.INFO, "[ScheduledPasswordVerificationDaemon]|[feedDataToQueue] Data added to queue for instance id : {0}, Total tasks: {1} (Landing server grouped + resource-level)",
            new Object[]{pwdVerifyDetails.getInstanceId(), groupedVerifyDataList.size()});
        // All grouped items go on the queue as a single batch sharing one fallback runner.
        SCHEDULED_PASSWORD_VERIFY_DAEMON.addToQueue(new ScheduledPasswordVerifyDaemonInputDataType<>(groupedVerifyDataList, pwdVerifyDetails, verifyPasswordFallBackRunner));
        return true;
    }

        // Reached when the input list is null or empty: nothing is queued, and the task audit is
        // finished as successful when an audit ID exists.
        LOGGER.log(Level.INFO, "No data available to add to the queue, exiting the feedDataToQueue process.");
        Long createdTaskId = pwdVerifyDetails.getCreatedRelatedAuditId();
        if (createdTaskId != null && createdTaskId != 0L) {
            AuditUtils.taskAudit_Finish(createdTaskId, I18NUserUtil.getMsg("java.LDAPUserSyncTask.Success"), pwdVerifyDetails.getTaskName(), pwdVerifyDetails.getTaskName(), pwdVerifyDetails.getTaskName());
        }
        return false;
    }
}
