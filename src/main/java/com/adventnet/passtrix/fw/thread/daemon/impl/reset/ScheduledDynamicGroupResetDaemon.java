/*
 * Runs scheduled password resets for a dynamic resource group. feedDataToQueue splits the group's
 * accounts into two kinds of work: app-gateway work, which goes to the gateway dispatcher, and
 * local work, which is packed into one batch and queued on a shared DaemonService. Local work
 * becomes one sub-job per resource without a landing server, plus one sub-job per landing server
 * that holds all of that server's resources, so a landing server's accounts run one after another
 * in a single runnable. Every sub-job of a batch shares one PasswordRotationDetails and one
 * BatchFallbackRunner, whose counters drive the in-progress audit update and the final fallback
 * hand-off. start and reInitializeIfDead keep one worker thread for the daemon, replacing it when
 * it has terminated or been interrupted.
 */
package com.adventnet.passtrix.fw.thread.daemon.impl.reset;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.ChangePassword;
import com.adventnet.passtrix.GeneralConstants;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.task.schedule.AGScheduleJobType;
import com.adventnet.passtrix.appgateway.task.schedule.AGScheduleTaskDispatcher;
import com.adventnet.passtrix.dto.BatchFallbackRunner;
import com.adventnet.passtrix.dto.ResourceAccountData;
import com.adventnet.passtrix.dto.SckTaskAccountResetData;
import com.adventnet.passtrix.fw.thread.daemon.DaemonService;
import com.adventnet.passtrix.fw.thread.daemon.impl.reset.fallback.PasswordResetFallbackDaemon;
import com.adventnet.passtrix.fw.thread.daemon.impl.reset.fallback.ScheduleResetFallbackHandler;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.schedule.ScheduleUtiles;
import com.adventnet.passtrix.tasks.PasswordRotationDetails;
import com.adventnet.passtrix.tasks.PasswordRotationTask;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.LandingServerUtils;
import com.adventnet.passtrix.utils.PasswordGenerator;
import com.adventnet.passtrix.utils.PasswordRotationUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class ScheduledDynamicGroupResetDaemon {
	
	/**
	 * Logger.getLogger returns the same logger for the same name, so LOGGER and LOG write to one
	 * logger.
	 */
	private static final Logger LOGGER = Logger.getLogger(ScheduledDynamicGroupResetDaemon.class.getName());

    /**
     * Batch wrapper the daemon receives from feedDataToQueue: jobData holds the sub-jobs in queue
     * order, and the batch counts as complete when completedJobs reaches the size of jobData.
     */
    public static class ScheduledDynamicGroupResetDaemonInputDataType<T> extends DaemonService.DaemonInputDataType<T>{
        /**
         * The constructor overwrites this, so the list passed to the constructor is the one
         * iterated.
         */
        List<T> jobData = new ArrayList<>();
        List<T> completedJobs = new ArrayList<>(); 

        PasswordRotationDetails pwdDetails ;
        BatchFallbackRunner fallbackHandler = null;
        public ScheduledDynamicGroupResetDaemonInputDataType(List<T> accountResetData, PasswordRotationDetails pwdDetails) {
            this.jobData = accountResetData;
            // Builds its own BatchFallbackRunner from pwdDetails, a separate instance from the
            // fallbackRunner that feedDataToQueue puts on every sub-job.
            this.fallbackHandler = new BatchFallbackRunner(pwdDetails);
            this.pwdDetails = pwdDetails;
        }

		@Override
		public boolean isValid() {
			// Every batch, and every sub-job through isSubJobValid, is accepted without checks.
			return true;
		}

		@Override
		public boolean isCompleted() {
			// Compares counts, not contents: 4 completed entries against 4 jobs means complete,
			// and an empty jobData counts as complete at once.
			if(isBothListEqual()) {
				return true;
			} 
			return false;
		}

		private boolean isBothListEqual() {
			return this.completedJobs.size() == this.jobData.size();
		}

		@Override
		public Iterator<T> getSubJobsData() {
			return this.jobData.iterator();
		}

		@Override
		public long getSubJobsCount() {
			return this.jobData.size();
		}

		@Override
		public boolean isSubJobValid(Object accountId) {
			return true;
		}

		@Override
		public boolean isSubJobCompleted(Object data) {
			// List.contains does a linear scan of completedJobs using the sub-job's equals.
			return this.completedJobs.contains(data);
		}
    	
    }
    
    private static final Logger LOG = Logger.getLogger(ScheduledDynamicGroupResetDaemon.class.getName());
    /**
     * Parsed as a byte from the reset.group.schedule.thread system property, defaulting to 30; a
     * non-numeric value or one outside -128..127 makes parseByte throw while the class
     * initialises.
     */
    private static Byte threadCount = Byte.parseByte(PasstrixliteUtil.getSystemProperty("reset.group.schedule.thread", "30")) ;
    
    static {
    	// Caps the pool at 50; this block runs before the daemon field below is initialised, so
    	// the constructor gets the capped value.
    	if(threadCount > 50) {
    		threadCount = 50;
    	}
    }

	/**
	 * The shared daemon is built from a supplier of runnables and runs on threadCount threads in
	 * the RESET_BUCKET with the fast-completion service type.
	 */
	public static final DaemonService<ScheduledDynamicGroupResetDaemonInputDataType<SckTaskAccountResetData>, SckTaskAccountResetData, DaemonService.DaemonRunnable<SckTaskAccountResetData>> SCHEDULED_DG_PASSWORD_RESET_DAEMON = new DaemonService<>(
			() -> new DaemonService.DaemonRunnable<SckTaskAccountResetData>() {
				@Override
				public void runDaemon() throws Exception {
					{
						// All sub-jobs of one batch share the same fallbackRunner, so
						// compareAndSet lets only the first runnable to reach here mark the task
						// audit as in progress.
						if(data.fallbackRunner.isAuditStatusModified.compareAndSet(false, true)) {
							AuditUtils.taskAudit_UpdateStatus(data.pwdDetails.getRelatedTaskAuditId(), I18NUtil.getMsg("java.client.transformer.DiscoveryTransformer.In_Progress"));
						}
						// Queued sub-jobs come from buildSckTaskAccountResetData, so this list
						// holds either one resource without a landing server or all resources of
						// one landing server.
						List<ResourceAccountData> resourceAccountList = data.resourceAccountDataList;
						if(resourceAccountList != null && !resourceAccountList.isEmpty()) {
							log.log(Level.FINEST, "Processing Landing Server ID: {0}, Resource count: {1}", new Object[]{data.landingServerId, resourceAccountList.size()});
							// Resources, and then their accounts, are handled one after another
							// inside this runnable; this is what keeps a landing server's resets
							// sequential.
							for(ResourceAccountData resourceData : resourceAccountList) {
								Long resourceId = resourceData.resourceId;
								Map<Long, String[]> accountList = resourceData.accountIdWithNamePassword;
								if(accountList != null && !accountList.isEmpty()) {
									log.log(Level.FINEST, "Processing Resource ID: {0}, Account count: {1}", new Object[]{resourceId, accountList.size()});
									for( Map.Entry<Long, String[]> accountDetails : accountList.entrySet()) {
										Long accountId = accountDetails.getKey();
										log.log(Level.FINEST,"ScheduledDynamicGroupResetDaemon Running reset task for instance " +data.pwdDetails.getInstanceId() +" acc "+accountId+" on daemon mode.");
										// A failure on one account is logged and the loop moves
										// on, so one bad account does not stop the rest of the
										// sub-job.
										try {
											rotatePasswords(data.pwdDetails, accountId, data.genPassword, data.password, data.isReset,
													data.resetType, data.groupId, data.operatedName, data.policyId);
										} catch (Exception exception) {
											log.log(Level.SEVERE,"Exception occurred while resetPasswordForResourceParallel for account:" + accountId +" Message: "+ exception.getMessage(), exception);
										}
										// The increment sits after the try, so failed accounts
										// count too; completedJobsInPAM counts attempts, not
										// successes.
										data.fallbackRunner.completedJobsInPAM.incrementAndGet();
									}
								} else {
									log.log(Level.FINEST, "ScheduledDynamicGroupResetDaemon : accountList is empty for resourceId: {0}", resourceId);
								}
							}
							// Checked at the end of each sub-job. Once the runner reports PAM
							// completion and isFallbackDone is not yet set, pwdDetails is passed
							// to the schedule check and the fallback handler; exceptions there are
							// logged with their message only.
							if (data.fallbackRunner.isCompletedInPAM() && !data.fallbackRunner.isFallbackDone.get()) {
								try {
									PasswordRotationUtil.isResetScheduleNeeded(data.pwdDetails, data.fallbackRunner);
									ScheduleResetFallbackHandler.getInstance(data.pwdDetails.getInstanceId())
											.insertPwdDetailsFromPam(data.pwdDetails, data.fallbackRunner);
								} catch (Exception exception) {
									log.log(Level.INFO, exception.getMessage());
								}
							}
							log.log(Level.FINEST, "Daemon Successfully reset the passwords for landing server: {0}", data.landingServerId);
							log.log(Level.FINEST,"End of ScheduledDynamicGroupResetDaemon runDaemon method for instance " );
						} else {
							log.log(Level.INFO, "ScheduledDynamicGroupResetDaemon : resourceAccountList is empty");
						}
					}
				}
				
				// Resets one account: it looks up the account's resource and names, picks the new
				// password, calls the remote change, and then records the outcome on the shared
				// pwdDetails.
				private void rotatePasswords(PasswordRotationDetails pwdDetails, Long accountId, Long genPassword, String password, 
						boolean isReset, int resetType, Long groupId, String operatedName, Long policyId) throws Exception {
					// Stays FAILURE when anything inside the try throws, so the status processing
					// below records the attempt as failed.
					String message = "FAILURE";
					String sharedUserName;
					String accountName;
					String resourceName;
					String osType;
					Long resourceId;
					String reason ;
					String newPassword = null;
					// These lookups sit outside the try, so their exceptions reach runDaemon's
					// catch and skip the retry refresh and status processing for this account.
					resourceId = PMPNotificationUtils.getResourceId(accountId);
					pwdDetails.getInstanceId();
					resourceName = PersistenceHandler.getResourceName(resourceId);
					accountName = PMPUtils.getAccountName(accountId);

					try {
						osType = PersistenceHandler.getOSType(resourceId);
						PasswordRotationUtil.isResourceSyncAvailable(resourceId);
						sharedUserName = null;
						reason = "";
						
						// genPassword picks the password source: 2, 3 and 4 use the supplied
						// password, 5 generates one from the account's own policy via
						// getAccountPolicyId, and any other value generates one from the group
						// policy passed in as policyId.
						if (genPassword != 2 && genPassword != 3 && genPassword!= 4) {
							if (genPassword == 5) {
								Long accPolicyId = ResourceUtils.getAccountPolicyId(accountId);
								newPassword = PasswordGenerator.generatePassword(accPolicyId);
							} else {
								newPassword = PasswordGenerator.generatePassword(policyId);
							}
						} else {
							newPassword = password;
						}	
						
						// Code 3 also marks the password as viewable on pwdDetails, which every
						// account in the batch shares.
						if (genPassword == 3) {
							pwdDetails.setPasswordViewStatus(true);
						}
						// For every reset from this daemon, sharedUserName is null and reason is
						// empty.
						message = ChangePassword.ChangeRemotePasswordFromSchTask(accountName, resourceName, resourceId,
								accountId, newPassword, osType, isReset, resetType, groupId, pwdDetails,
								operatedName, reason, sharedUserName);
						
					} catch (Exception aex) {
						LOGGER.log(Level.SEVERE, "Exception occurred while resetPasswordForAccounts for account: {0} Message: {1}", new Object[]{accountId, aex.getMessage()});
					}
					
					// Runs after a success and after a caught failure alike, using the batch's
					// shared fallbackRunner.
					pwdDetails.refreshRetryScheduleIfNeeded(pwdDetails, data.fallbackRunner);
					pwdDetails = PasswordRotationUtil.processChangePasswordStatusMessage(pwdDetails, message, accountId, resourceId, groupId,
							resourceName,accountName);
				}	
			}, threadCount, GeneralConstants.RESET_BUCKET, DaemonService.ServiceType.PRIORITY_FOR_FAST_COMPLETION, Boolean.TRUE);

    /**
     * Declared after the daemon field, so SCHEDULED_DG_PASSWORD_RESET_DAEMON is already set here;
     * reInitializeIfDead reassigns this field, so callers should read it each time rather than
     * keep the reference.
     */
    public static Thread scheduledDynamicGroupResetDaemonThread = new Thread(SCHEDULED_DG_PASSWORD_RESET_DAEMON, ScheduledDynamicGroupResetDaemon.class.getSimpleName());
    
    /**
     * Replaces a dead thread without starting it.
     */
    public synchronized static void reInitializeIfDead() {
    	reInitializeIfDead(false);
    }
    
    /**
     * A Thread cannot be started twice, so an interrupted or terminated worker is swapped for a
     * new Thread over the same daemon, and the new one is started when the flag is true; this
     * holds the class lock, as start does.
     */
    public synchronized static void reInitializeIfDead(boolean tiggerStartAfterInitialise) {
    	if(scheduledDynamicGroupResetDaemonThread.isInterrupted()
                || Thread.State.TERMINATED.equals(scheduledDynamicGroupResetDaemonThread.getState())) {
    		LOG.finest("scheduledDynamicGroupResetDaemonThread interrupted and so reinitialize");
    		scheduledDynamicGroupResetDaemonThread = new Thread(SCHEDULED_DG_PASSWORD_RESET_DAEMON, ScheduledDynamicGroupResetDaemon.class.getSimpleName());
    		if(tiggerStartAfterInitialise) {
    			scheduledDynamicGroupResetDaemonThread.start();
    		}
    	}
    }
    
    public synchronized static void start() {
		// If the edition lacks scheduled password reset, any existing worker is interrupted and
		// nothing is started.
		if(!Roles.FeatureRole.get("PasswordReset_Schedule").isEditionSupported()) {
			LOG.finest("ScheduledDynamicGroupResetDaemon not supported by edition");
			if (scheduledDynamicGroupResetDaemonThread != null) {
				scheduledDynamicGroupResetDaemonThread.interrupt();
			}
			return;
		}
		
    	LOG.finest("ScheduledDynamicGroupResetDaemon start invoked");
    	
    	reInitializeIfDead();
    	
        // A newly created thread is NEW and not alive, so it is started here; a running thread is
        // left alone.
        if(!scheduledDynamicGroupResetDaemonThread.isAlive()) {
            try {
                scheduledDynamicGroupResetDaemonThread.start();
            } catch (java.lang.IllegalThreadStateException itse) {
                LOG.log(Level.SEVERE, "illegal state {0}", scheduledDynamicGroupResetDaemonThread.getState().toString());
                reInitializeIfDead(true);
            }
        }
    }
    
	/**
	 * Entry point for one scheduled run of a group; accList maps each resource id to its account
	 * ids.
	 */
	public static void feedDataToQueue(PasswordRotationDetails pwdDetails, Map<Long, Set<Long>> accList, Long genPassword,
			String password, boolean isReset, int resetType, Long groupId, String operatedName,
			java.util.ArrayList<Consumer<PasswordRotationDetails>> fallbackConsumer) throws Exception {
		LOGGER.log(Level.FINEST, "[DEBUG]|[220]|[ScheduledDynamicGroupResetDaemon]|[feedDataToQueue] Sending batch data for the group : {0}", groupId.toString());
		// Reverses the caller's list in place; every sub-job and the fallback daemon receive this
		// reversed order.
		Collections.reverse(fallbackConsumer);
		// Task-audit values are stored only when the audit id is positive and the table id is set.
		if(pwdDetails.getRelatedTaskAuditId() !=null && pwdDetails.getRelatedTaskAuditId() >0 && pwdDetails.getRelatedTaskAuditTableId()!=null){
			ScheduleUtiles.storeTaskAuditRelatedValues(pwdDetails.getInstanceId(), pwdDetails.getRelatedTaskAuditId(), pwdDetails.getRelatedTaskAuditTableId());
		}
		List<SckTaskAccountResetData> appgatewayData = null;
		Long policyId = PasswordRotationUtil.getResourceGroupPolicyId(groupId);
		int totalCount = 0;
		int totalAccountViaPAM = 0;
		// A null or empty accList skips queuing, and the else branch finishes the task audit at
		// once.
		if (accList != null && !accList.isEmpty()) {
				// This first pass only counts. Resource A with 3 accounts on a gateway and B with
				// 2 accounts without one give totalCount 5 and totalAccountViaPAM 2, so
				// isAllResourcesAGMapped is false.
				for (Map.Entry<Long, Set<Long>> data : accList.entrySet()) {
					if (data != null && data.getValue() != null) {
						totalCount += data.getValue().size();
					}
					if (!AppGatewayMappingUtils.isResourceMappedwithGateway(data.getKey())) {
						totalAccountViaPAM += data.getValue().size();
					}
				}
			pwdDetails.totalAccountIdCount = totalCount;
			pwdDetails.totalAccountIdCountViaPAM = totalAccountViaPAM;
			// True only when there are accounts and all of them belong to gateway-mapped
			// resources.
			pwdDetails.isAllResourcesAGMapped = totalAccountViaPAM == 0 && totalCount > 0;
			pwdDetails.setGroupId(groupId);
			// One runner for the whole run, shared by the gateway tasks and every queued sub-job.
			BatchFallbackRunner fallbackRunner = new BatchFallbackRunner(pwdDetails);
			
			Map<Long, List<ResourceAccountData>> landingServerResourceMap = new HashMap<>();
			appgatewayData = new ArrayList<>();
			
			// This second pass partitions the resources: each gateway-mapped resource becomes one
			// gateway task, and the rest are grouped by landing server id, with NO_LANDING_SERVER
			// as the key for resources without one.
			for (Map.Entry<Long, Set<Long>> accountIds : accList.entrySet()) {
				Long resourceId = accountIds.getKey();
				Set<Long> accSet = accountIds.getValue();
				
				if(AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)) {
					SckTaskAccountResetData agData = createSckTaskAccountResetData(pwdDetails, genPassword, password,
							isReset, resetType, groupId, operatedName, policyId, fallbackConsumer, fallbackRunner,
							resourceId, accSet);
					appgatewayData.add(agData);
				} else {
					Long landingServerId = LandingServerUtils.getLandingServerIdForResource(resourceId);
						ResourceAccountData resourceAccountData = ResourceAccountData.of(resourceId,
								accSet.stream().collect(Collectors.toMap(element -> element, element -> new String[0])));
						landingServerResourceMap.computeIfAbsent(landingServerId, k -> new ArrayList<>()).add(resourceAccountData);
				}
			}
			
			LOG.log(Level.FINEST, "Landing server grouping: {0} landing servers, {1} resources without landing server", 
					new Object[]{landingServerResourceMap.keySet().stream().filter(id -> !id.equals(LandingServerUtils.NO_LANDING_SERVER)).count(), 
							Optional.ofNullable(landingServerResourceMap.get(LandingServerUtils.NO_LANDING_SERVER)).map(List::size).orElse(0)});
			
			List<SckTaskAccountResetData> noLandingServerTasks = new ArrayList<>();
			List<SckTaskAccountResetData> landingServerTasks = new ArrayList<>();
			
			// HashMap iteration order, so the order of landing servers within the queue is not
			// fixed.
			for (Map.Entry<Long, List<ResourceAccountData>> entry : landingServerResourceMap.entrySet()) {
				Long landingServerId = entry.getKey();
				List<ResourceAccountData> resourceList = entry.getValue();
				
				// Each resource without a landing server gets its own sub-job so they can run in
				// parallel. A landing server gets a single sub-job for all its resources: landing
				// server 7 with resources 10 and 11 yields one task whose resourceId is 10 and
				// whose list holds both.
				if (landingServerId.equals(LandingServerUtils.NO_LANDING_SERVER)) {
					for (ResourceAccountData resourceData : resourceList) {
						SckTaskAccountResetData accountResetData = buildSckTaskAccountResetData(pwdDetails, genPassword, password,
								isReset, resetType, groupId, operatedName, policyId, fallbackConsumer, fallbackRunner,
								resourceData.resourceId, LandingServerUtils.NO_LANDING_SERVER,
								Collections.singletonList(resourceData));
						noLandingServerTasks.add(accountResetData);
					}
				} else {
					SckTaskAccountResetData accountResetData = buildSckTaskAccountResetData(pwdDetails, genPassword, password,
							isReset, resetType, groupId, operatedName, policyId, fallbackConsumer, fallbackRunner,
							resourceList.get(0).resourceId, landingServerId,
							resourceList);				
					landingServerTasks.add(accountResetData);
					LOG.log(Level.FINEST, "Landing Server {0}: grouped {1} resources for sequential processing", 
						new Object[]{landingServerId, resourceList.size()});
				}
			}
			
			// No-landing-server tasks come first in jobData, followed by landing-server tasks.
			List<SckTaskAccountResetData> resetListData = new ArrayList<>();
			resetListData.addAll(noLandingServerTasks);	// Phase1: non-LS
			resetListData.addAll(landingServerTasks);	// Phase2: LS

			LOG.log(Level.FINEST, "Reset task split - Phase 1 (no landing server): {0} tasks, Phase 2 (with landing server): {1} tasks", 
				new Object[]{noLandingServerTasks.size(), landingServerTasks.size()});
			
			// Before any work is dispatched, the shared runner is set in the calling thread's
			// thread-local and this instance's consumers are registered with the fallback daemon.
			PMPThreadLocal.setBatchFallBackRunner(fallbackRunner);
			PasswordResetFallbackDaemon.getInstance().registerDynamicConsumers(pwdDetails.getInstanceId(),fallbackConsumer);
			ScheduleResetFallbackHandler handler = ScheduleResetFallbackHandler.getInstance(pwdDetails.getInstanceId());
			// Parent job details are read before and after insertJobDetails only for the FINEST
			// logs; insertJobDetails records the run with the total account count and the
			// dynamicSchedule action type.
			JSONObject parentJobData = handler.getParentTableDetails(pwdDetails.getRelatedTaskAuditId());
			LOG.log(Level.FINEST, "dynamic - before inserting job details in fallback handler for instanceId {0}", new Object[]{pwdDetails.getInstanceId()});
			if (!parentJobData.isEmpty()) {
					boolean isCompleted = parentJobData.getBoolean("isCompleted");
					Long total = parentJobData.getLong("totalCount");
					String actionType = parentJobData.getString("actionType");
					LOG.log(Level.FINEST, "Before - Parent job data for instanceId {0} : isCompleted={1}, totalCount={2}, actionType={3}", 
						new Object[]{pwdDetails.getInstanceId(), isCompleted, total, actionType});
			}
			ScheduleResetFallbackHandler.getInstance(pwdDetails.getInstanceId()).insertJobDetails(pwdDetails.getInstanceId(), fallbackRunner, (long) pwdDetails.totalAccountIdCount,
					"dynamicSchedule", pwdDetails.getRelatedTaskAuditId());
			parentJobData = handler.getParentTableDetails(pwdDetails.getRelatedTaskAuditId());
			LOG.log(Level.FINEST, "dynamic - after inserting job details in fallback handler for instanceId {0}", new Object[]{pwdDetails.getInstanceId()});
			if (!parentJobData.isEmpty()) {
					boolean isCompleted = parentJobData.getBoolean("isCompleted");
					Long total = parentJobData.getLong("totalCount");
					String actionType = parentJobData.getString("actionType");
					LOG.log(Level.FINEST, "After - Parent job data for instanceId {0} : isCompleted={1}, totalCount={2}, actionType={3}", 
						new Object[]{pwdDetails.getInstanceId(), isCompleted, total, actionType});
			}
			// Gateway tasks go to the app gateway dispatcher; only local tasks are queued below.
			if (!appgatewayData.isEmpty()) {
				AGScheduleTaskDispatcher.getInstance().sendScheduleTaskToAppGateway(appgatewayData,
						AGScheduleJobType.DYNAMIC_SCHEDULE);
			}
			LOG.log(Level.FINEST, "Before feed to queue Dynamic grp instance id list: {0}", new Object[]{PasswordRotationTask.instanceIdListDynamicGrp});
			// Adds the newly created retry instance id, not the current instance id, to the shared
			// dynamic-group list.
			PasswordRotationTask.instanceIdListDynamicGrp.add(pwdDetails.getNewlyCreatedRetryInstanceId());
			LOG.log(Level.FINEST, "After feed to queue Dynamic grp instance id list: {0}", new Object[]{PasswordRotationTask.instanceIdListDynamicGrp});



			LOG.log(Level.FINEST, "Total tasks to queue: {0} (Landing server: {1} tasks using 1 thread each, Non-LS: {2} tasks sharing remaining {3} threads)", 
				new Object[]{resetListData.size(), landingServerTasks.size(), 
							noLandingServerTasks.size(), threadCount - landingServerTasks.size()});
			
			// Queues the whole run as one batch, whose sub-jobs follow the order of resetListData.
			SCHEDULED_DG_PASSWORD_RESET_DAEMON.addToQueue(
					new ScheduledDynamicGroupResetDaemonInputDataType<>(resetListData, pwdDetails));
			
			LOG.log(Level.FINEST, "Dynamic Group Reset - Waiting queue size after adding: {0} | Class: {1} | InstanceId: {2}", 
				new Object[]{SCHEDULED_DG_PASSWORD_RESET_DAEMON.getWaitingQueueSize(), ScheduledDynamicGroupResetDaemon.class.getSimpleName(), pwdDetails.getInstanceId()});
		} else {
			LOG.info("accList is empty and so not adding to queue. Doing nothing");
			// With nothing to reset, the task audit is closed at once using the completed message
			// already held by pwdDetails.
			String finalScheduleName = PasstrixAPIFactory.getSchedulerAPI()
					.getScheduleNameByInstanceId(pwdDetails.getInstanceId());
			String finalTaskName = AuditUtils.getTaskAuditName(finalScheduleName);
			String status = pwdDetails.getTaskCompletedMessage();
			AuditUtils.taskAudit_Finish(pwdDetails.getRelatedTaskAuditId(), status, finalScheduleName,
					AuditConstants.passwordResetSchedule, finalTaskName);
		}
	}

	/**
	 * Builds an app-gateway task, which carries resourceId and an account map of empty String
	 * arrays but no landingServerId or resourceAccountDataList.
	 */
	private static SckTaskAccountResetData createSckTaskAccountResetData(PasswordRotationDetails pwdDetails,
			Long genPassword, String password, boolean isReset, int resetType, Long groupId, String operatedName,
			Long policyId, java.util.ArrayList<Consumer<PasswordRotationDetails>> fallbackConsumer,
			BatchFallbackRunner fallbackRunner, Long resourceId, Set<Long> accSet) {
		SckTaskAccountResetData accountResetData = new SckTaskAccountResetData();
		accountResetData.pwdDetails = pwdDetails;
		accountResetData.genPassword = genPassword;
		accountResetData.password = password;
		accountResetData.isReset = isReset;
		accountResetData.resetType = resetType;
		accountResetData.groupId = groupId;
		accountResetData.operatedName = operatedName;
		accountResetData.policyId = policyId;
		accountResetData.fbConsumers = fallbackConsumer;
		accountResetData.resourceId = resourceId;
		accountResetData.accountIdWithNamePassword = accSet.stream().collect(Collectors.toMap(element -> element, element -> new String[0]));
		accountResetData.fallbackRunner = fallbackRunner;
		return accountResetData;
	}

	/**
	 * Builds a daemon sub-job, which carries landingServerId and the resource list that runDaemon
	 * walks; resourceId is the single resource, or the first resource of a landing server's list.
	 */
	private static SckTaskAccountResetData buildSckTaskAccountResetData(PasswordRotationDetails pwdDetails,
			Long genPassword, String password, boolean isReset, int resetType, Long groupId, String operatedName,
			Long policyId, java.util.ArrayList<Consumer<PasswordRotationDetails>> fallbackConsumer,
			BatchFallbackRunner fallbackRunner, Long resourceId, Long landingServerId,
			List<ResourceAccountData> resourceAccountDataList) {
		SckTaskAccountResetData accountResetData = new SckTaskAccountResetData();
		accountResetData.pwdDetails = pwdDetails;
		accountResetData.genPassword = genPassword;
		accountResetData.password = password;
		accountResetData.isReset = isReset;
		accountResetData.resetType = resetType;
		accountResetData.groupId = groupId;
		accountResetData.operatedName = operatedName;
		accountResetData.policyId = policyId;
		accountResetData.fbConsumers = fallbackConsumer;
		accountResetData.fallbackRunner = fallbackRunner;
		accountResetData.resourceId = resourceId;
		accountResetData.landingServerId = landingServerId;
		accountResetData.resourceAccountDataList = resourceAccountDataList;
		return accountResetData;
	}
}
