/*
 * Resets account passwords for scheduled password-reset batches. feedDataToQueue counts the
 * accounts, gives every entry one shared BatchFallbackRunner and consumer list, and sends
 * gateway-mapped resources to the AppGateway. It groups the remaining resources by landing server
 * and enqueues them as one ScheduleResetDaemonInputDataType on the static
 * SCHEDULED_PASSWORD_RESET_DAEMON. Each runnable created by that daemon resets its accounts one by
 * one, records each result in the shared PasswordRotationDetails and starts the fallback step once
 * the PAM count completes. start and reInitializeIfDead keep a live thread wrapped around the same
 * daemon object.
 */
package com.adventnet.passtrix.fw.thread.daemon.impl.reset;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.ChangePassword;
import com.adventnet.passtrix.GeneralConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.task.schedule.AGScheduleJobType;
import com.adventnet.passtrix.appgateway.task.schedule.AGScheduleTaskDispatcher;
import com.adventnet.passtrix.dto.BatchFallbackRunner;
import com.adventnet.passtrix.dto.ResourceAccountData;
import com.adventnet.passtrix.dto.SckTaskAccountResetData;
import com.adventnet.passtrix.fw.logging.Logger;
import com.adventnet.passtrix.fw.thread.daemon.DaemonService;
import com.adventnet.passtrix.fw.thread.daemon.impl.reset.fallback.PasswordResetFallbackDaemon;
import com.adventnet.passtrix.fw.thread.daemon.impl.reset.fallback.ScheduleResetFallbackHandler;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.schedule.ScheduleUtiles;
import com.adventnet.passtrix.tasks.PasswordRotationDetails;
import com.adventnet.passtrix.tasks.PasswordRotationTask;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.LandingServerUtils;
import com.adventnet.passtrix.utils.PasswordRotationUtil;
import com.adventnet.persistence.DataAccessException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.logging.Level;

public class ScheduledPasswordResetDaemon {

	/**
	 * Batch wrapper handed to the daemon: jobData holds the reset tasks, and completion is judged
	 * only by the size of completedJobs against jobData.
	 */
	public static class ScheduleResetDaemonInputDataType<T> extends DaemonService.DaemonInputDataType<T> {

		List<T> jobData = new ArrayList<>();

		List<T> completedJobs = new ArrayList<>();

		PasswordRotationDetails pwdDetails;

		BatchFallbackRunner fallbackHandler = null;

		public ScheduleResetDaemonInputDataType(List<T> resourceAccountResetData,
				PasswordRotationDetails pwdDetails) {
			this.jobData = resourceAccountResetData;
			// This runner is built separately from the one feedDataToQueue puts on each entry;
			// runDaemon reads the per-entry data.fallbackRunner.
			this.fallbackHandler = new BatchFallbackRunner(pwdDetails);
			this.pwdDetails = pwdDetails;

		}

		@Override
		public boolean isValid() {
			return true;
		}

		@Override
		public boolean isCompleted() {
			// With an empty jobData both sizes are 0, so an empty batch reports completed at once.
			if (isBothListEqual()) {
				return true;
			}
			return false;
		}

		private boolean isBothListEqual() {
			// Only sizes are compared, not contents, so a duplicate in completedJobs counts the
			// same as a distinct finished job.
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
			// Membership uses equals of T, so it depends on how SckTaskAccountResetData defines
			// equality.
			return completedJobs.contains(data);
		}
	}

	private static final Logger LOGGER = Logger.getLogger(ScheduledPasswordResetDaemon.class.getSimpleName());
	private static final Logger LOG = Logger.getLogger(ScheduledPasswordResetDaemon.class.getName());
	/**
	 * Capped at 50 below: a property of 80 becomes 50. A value Byte.parseByte cannot parse, such
	 * as 200 or text, throws during class initialisation.
	 */
	private static Byte threadCount;
	public static final DaemonService<ScheduleResetDaemonInputDataType<SckTaskAccountResetData>, SckTaskAccountResetData, DaemonService.DaemonRunnable<SckTaskAccountResetData>> SCHEDULED_PASSWORD_RESET_DAEMON;
	public static Thread scheduledPasswordResetDaemonThread;

	static {
		threadCount = Byte.parseByte(PasstrixliteUtil.getSystemProperty("reset.group.schedule.thread", "30"));
		if (threadCount > 50) {
			threadCount = 50;
		}
		// The supplier lambda builds a fresh DaemonRunnable each time DaemonService asks for one;
		// threadCount and the other arguments go straight to DaemonService.
		SCHEDULED_PASSWORD_RESET_DAEMON = new DaemonService<ScheduleResetDaemonInputDataType<SckTaskAccountResetData>, SckTaskAccountResetData, DaemonService.DaemonRunnable<SckTaskAccountResetData>>(() -> {

			return new DaemonService.DaemonRunnable<SckTaskAccountResetData>() {
				@Override
				public void runDaemon() throws Exception {

					// Every entry of a batch shares one fallbackRunner, so compareAndSet lets only
					// the first runnable to get here mark the task audit In Progress.
					if (data.fallbackRunner.isAuditStatusModified.compareAndSet(false, true)) {
						AuditUtils.taskAudit_UpdateStatus(data.pwdDetails.getRelatedTaskAuditId(),
								I18NUtil.getMsg("java.client.transformer.DiscoveryTransformer.In_Progress"));
					}

					// Process all resources for this landing server
					List<ResourceAccountData> resourceAccountList = data.resourceAccountDataList;

					// A null or empty resource list skips all reset work and goes straight to the
					// closing log lines.
					if (resourceAccountList != null && !resourceAccountList.isEmpty()) {
						log.log(Level.FINEST, "Processing Landing Server ID: {0}, Resource count: {1}",
								new Object[] { data.landingServerId, resourceAccountList.size() });

						// Process resources sequentially within this landing server
						for (ResourceAccountData resourceData : resourceAccountList) {
							Long resourceId = resourceData.resourceId;
							Map<Long, String[]> accountList = resourceData.accountIdWithNamePassword;

							if (accountList != null && !accountList.isEmpty()) {
								// Name and OS type are looked up once per resource and reused for
								// every account under it.
								String resourceName = PersistenceHandler.getResourceName(resourceId);
								String osType = PersistenceHandler.getOSType(resourceId);

								log.log(Level.FINEST, "Processing Resource ID: {0}, Account count: {1}",
										new Object[] { resourceId, accountList.size() });

								for (Map.Entry<Long, String[]> accountDetails : accountList.entrySet()) {
									Long accountId = accountDetails.getKey();
									// Each map value is a pair: index 0 is the account name, index
									// 1 the new password.
									String account = accountDetails.getValue()[0];
									String newPassword = accountDetails.getValue()[1];

									log.log(Level.FINEST, "ScheduledPasswordResetDaemon Running reset task for instance "
											+ data.pwdDetails.getInstanceId() + " acc " + account + " on daemon mode.");

									// If the reset call throws, message stays empty, so
									// processResetResult records the account as failed with an
									// empty reason.
									String message = "";
									try {
										message = ChangePassword.ChangeRemotePasswordFromSchTask(account, resourceName,
												resourceId, accountId, newPassword, osType, data.isReset,
												data.resetType, data.groupId, data.pwdDetails);
									} catch (Exception exception) {
										log.log(Level.SEVERE, "Exception occurred while resetPasswordForResourceParallel for account: " + accountId + " Message: " + exception.getMessage(), exception);
									}

									// Runs after every account, whether its reset succeeded or
									// failed.
									data.pwdDetails.refreshRetryScheduleIfNeeded(data.pwdDetails, data.fallbackRunner);

									processResetResult(data, resourceId, resourceName, accountId, account, message);
								}
							} else {
								log.log(Level.INFO, "ScheduledPasswordResetDaemon : accountList is empty for resourceId: {0}",
										new Object[] { resourceId });
							}
						}
					}

					log.log(Level.FINEST, "Daemon Successfully completed reset for landing server: {0}",
							new Object[] { data.landingServerId });

					log.log(Level.FINEST, "End of ScheduledPasswordResetDaemon runDaemon method");
				}

				private void processResetResult(SckTaskAccountResetData data, Long resourceId, String resourceName,
												Long accountId, String account, String message) throws Exception {

					// The counter is incremented before isCompletedInPAM is checked below, so the
					// account just processed already counts toward completion.
					data.fallbackRunner.completedJobsInPAM.incrementAndGet();

					// Only these two exact strings mean success. Any other value, including the
					// empty string left by an exception, marks the account failed and stores the
					// message as its reason.
					if ("SUCCESS".equals(message) || "AGENT_SUCCESS".equals(message)) {
						data.pwdDetails.addChangedAccount(accountId, resourceId);
						// The account is pushed to the instance stack only when an instance id
						// exists.
						if (data.pwdDetails.getInstanceId() != null) {
							data.pwdDetails.addAccountInStack(data.pwdDetails.getInstanceId(), data.groupId, resourceName, account);
						}
					} else {
						data.pwdDetails.addFailedAccount(accountId, resourceId);
						data.pwdDetails.addReasonForAccount(accountId, message);
					}

					// The task audit status is rewritten after every single account, not once per
					// batch.
					AuditUtils.taskAudit_UpdateStatus(data.pwdDetails.getTaskId(), PasswordRotationTask.getResetTaskCurrentStatus(data.pwdDetails));

					// The fallback step runs once PAM processing is complete and isFallbackDone is
					// still false. Its exceptions are logged by message only, so the remaining
					// accounts still get processed.
					if (data.fallbackRunner.isCompletedInPAM() && !data.fallbackRunner.isFallbackDone.get()) {
						try {
							PasswordRotationUtil.isResetScheduleNeeded(data.pwdDetails, data.fallbackRunner);
							ScheduleResetFallbackHandler.getInstance(data.pwdDetails.getInstanceId())
												.insertPwdDetailsFromPam(data.pwdDetails, data.fallbackRunner);
						} catch (Exception exception) {
							log.log(Level.SEVERE, exception.getMessage());
						}
					}

					log.log(Level.FINEST, "Daemon Successfully reset the password : " + message);

				}
			};
		}, threadCount, GeneralConstants.RESET_BUCKET, DaemonService.ServiceType.PRIORITY_FOR_FAST_COMPLETION,
				true);
		// The thread is created but not started here; start() starts it.
		scheduledPasswordResetDaemonThread = new Thread(SCHEDULED_PASSWORD_RESET_DAEMON, ScheduledPasswordResetDaemon.class.getSimpleName());
	}

	public synchronized static void reInitializeIfDead() {
		// Passes false, so a replacement thread is built but left unstarted.
		reInitializeIfDead(false);
	}

	public synchronized static void reInitializeIfDead(boolean tiggerStartAfterInitialise) {
		// A thread counts as dead when its interrupt flag is set or it has terminated. The new
		// Thread wraps the same SCHEDULED_PASSWORD_RESET_DAEMON instance, so that object and its
		// queue carry over.
		if (scheduledPasswordResetDaemonThread.isInterrupted() || Thread.State.TERMINATED.equals(scheduledPasswordResetDaemonThread.getState())) {
			LOG.finest("scheduledPasswordResetDaemon interrupted and so reinitialize");

			scheduledPasswordResetDaemonThread = new Thread(SCHEDULED_PASSWORD_RESET_DAEMON, ScheduledPasswordResetDaemon.class.getSimpleName());

			if (tiggerStartAfterInitialise) {
				scheduledPasswordResetDaemonThread.start();
			}
		}
	}

	public synchronized static void start() {

		// When the edition lacks the schedule feature, the running thread is interrupted and
		// nothing is started.
		if (!Roles.FeatureRole.get("PasswordReset_Schedule").isEditionSupported()) {
			LOG.finest("scheduledPasswordResetDaemon not supported by edition");

			if (scheduledPasswordResetDaemonThread != null) {
				scheduledPasswordResetDaemonThread.interrupt();
			}

			return;
		}
		LOG.finest("scheduledPasswordResetDaemon start invoked");

		// A terminated thread cannot be started again, so it is replaced first, before isAlive is
		// checked.
		reInitializeIfDead();
		if (!scheduledPasswordResetDaemonThread.isAlive()) {
			LOG.finest("scheduledPasswordResetDaemon is not alive and so starting the thread");
			try {
				scheduledPasswordResetDaemonThread.start();
			} catch (IllegalThreadStateException itse) {
				// Thread.start throws this when the thread was already started. After logging, the
				// thread is replaced only if it is now dead, and the replacement is not started.
				LOG.log(Level.SEVERE, "illegal state {0}",
						new String[] { scheduledPasswordResetDaemonThread.getState().toString() });
				reInitializeIfDead();
			}
		}

	}

	// Feed data to queue
	public static void feedDataToQueue(List<SckTaskAccountResetData> resetListData,
									PasswordRotationDetails pwdDetails, List<Consumer<PasswordRotationDetails>> fallbackConsumer)
			throws DataAccessException, JsonProcessingException, Exception {
		LOGGER.log(Level.FINEST,
				"[DEBUG]|[220]|[ScheduledPasswordResetDaemon]|[feedDataToQueue] Sending batch data");

		// For null or empty input the task audit is finished right away with the completed message
		// and nothing is queued; pwdDetails must still be non-null here.
		if (resetListData == null || resetListData.isEmpty()) {

			LOG.info("resetListData is empty and so not adding to queue. Doing nothing");
			String finalScheduleName = PasstrixAPIFactory.getSchedulerAPI()
					.getScheduleNameByInstanceId(pwdDetails.getInstanceId());
			String finalTaskName = AuditUtils.getTaskAuditName(finalScheduleName);
			String status = pwdDetails.getTaskCompletedMessage();
			AuditUtils.taskAudit_Finish(pwdDetails.getRelatedTaskAuditId(), status,
					finalScheduleName, AuditConstants.passwordResetSchedule, finalTaskName);
			return;
		}

		// Audit values are stored only for a positive audit id with a table id present.
		if (pwdDetails.getRelatedTaskAuditId() != null && pwdDetails.getRelatedTaskAuditId() > 0
				&& pwdDetails.getRelatedTaskAuditTableId() != null) {
			ScheduleUtiles.storeTaskAuditRelatedValues(pwdDetails.getInstanceId(),
					pwdDetails.getRelatedTaskAuditId(), pwdDetails.getRelatedTaskAuditTableId());

		}

		int totalCount = 0;
		int totalAccountViaPAM = 0;

		// Removes nulls from the caller's own list in place.
		resetListData.removeIf(Objects::isNull);

		List<SckTaskAccountResetData> appgatewayData = new ArrayList<>();
		// totalCount sums every account, while totalAccountViaPAM skips gateway-mapped resources.
		// For example, resources with 2, 4 and 1 accounts where the second is mapped give 7 and 3.
		// setGroupId runs for each entry, so the last entry's group id wins.
		for (SckTaskAccountResetData data : resetListData) {
			if (data != null && data.accountIdWithNamePassword != null) {
				totalCount += +data.accountIdWithNamePassword.size();
			}
			if (data.accountIdWithNamePassword != null
					&& !AppGatewayMappingUtils.isResourceMappedwithGateway(data.resourceId)) {
				totalAccountViaPAM += (data.accountIdWithNamePassword.size());
			}
			pwdDetails.setGroupId(data.groupId);
		}
		pwdDetails.totalAccountIdCount = totalCount;
		pwdDetails.totalAccountIdCountViaPAM = totalAccountViaPAM;
		// This is true only when accounts exist and none go through PAM; a batch whose account
		// maps are all null gives false.
		pwdDetails.isAllResourcesAGMapped = (totalAccountViaPAM == 0 && totalCount > 0);

		// A single runner per batch is attached before the AppGateway entries are filtered out, so
		// those entries share it as well.
		BatchFallbackRunner fallbackRunner = new BatchFallbackRunner(pwdDetails);
		// Reverses the caller's consumer list in place; the same reversed list goes to every entry
		// and to the fallback daemon.
		Collections.reverse(fallbackConsumer);
		// Share the fallback runner and consumers with every reset entry
		resetListData.forEach(resetObj -> {
			resetObj.fallbackRunner = fallbackRunner;
			resetObj.fbConsumers = fallbackConsumer;
		});
		PasswordResetFallbackDaemon.getInstance().registerStaticConsumers(pwdDetails.getInstanceId(),
				fallbackConsumer);

		// AppGateway tracking and filtering
		resetListData.removeIf(resetData -> {
			if (AppGatewayMappingUtils.isResourceMappedwithGateway(resetData.resourceId)) {
				appgatewayData.add(resetData);
				return true;
			}
			return false;
		});

		// Group resources by landing server ID
		java.util.Map<Long, List<SckTaskAccountResetData>> landingServerResourceMap = new java.util.HashMap<>();

		// Backed by a HashMap, so the order of landing-server groups is unspecified.
		for (SckTaskAccountResetData data : resetListData) {
			Long landingServerId = LandingServerUtils.getLandingServerIdForResource(data.resourceId);
			landingServerResourceMap.computeIfAbsent(landingServerId, k -> new ArrayList<>()).add(data);
		}

		LOG.log(Level.FINEST, "Landing server grouping: {0} landing servers, {1} resources without landing server",
				new Object[] {
					landingServerResourceMap.keySet().stream().filter(id -> !id.equals(LandingServerUtils.NO_LANDING_SERVER)).count(),
					Optional.ofNullable(landingServerResourceMap.get(LandingServerUtils.NO_LANDING_SERVER)).map(List::size).orElse(0)
				});

		// Create optimized tasks:
		// 1) Non-LS tasks (each resource = 1 thread, parallel)
		// 2) LS tasks (1 thread per LS, sequential resources per LS)
		List<SckTaskAccountResetData> noLandingServerTasks = new ArrayList<>();
		List<SckTaskAccountResetData> landingServerTasks = new ArrayList<>();

		for (java.util.Map.Entry<Long, List<SckTaskAccountResetData>> entry : landingServerResourceMap.entrySet()) {
			Long landingServerId = entry.getKey();
			List<SckTaskAccountResetData> resourceList = entry.getValue();

			// Each resource without a landing server becomes its own task. Wrapping it in a
			// one-element resourceAccountDataList lets runDaemon treat both task shapes the same
			// way.
			if (landingServerId.equals(LandingServerUtils.NO_LANDING_SERVER)) {
				// Add each resource as individual task (parallel processing for non-landing
				// servers)
				for (SckTaskAccountResetData resourceData : resourceList) {
					resourceData.landingServerId = LandingServerUtils.NO_LANDING_SERVER;

					// Wrap the resource in a single-entry ResourceAccountData list
					ResourceAccountData rad = new ResourceAccountData();
					rad.resourceId = resourceData.resourceId;
					rad.accountIdWithNamePassword = resourceData.accountIdWithNamePassword;
					resourceData.resourceAccountDataList = java.util.Collections.singletonList(rad);

					noLandingServerTasks.add(resourceData);
				}
			} else {
				// Create one task per landing server with all its resources (sequential
				// processing)
				SckTaskAccountResetData groupedTask = new SckTaskAccountResetData();

				// Copy common fields from first resource
				SckTaskAccountResetData firstResource = resourceList.get(0);
				groupedTask.pwdDetails = firstResource.pwdDetails;
				groupedTask.isReset = firstResource.isReset;
				groupedTask.resetType = firstResource.resetType;
				groupedTask.groupId = firstResource.groupId;
				groupedTask.fallbackRunner = firstResource.fallbackRunner;
				groupedTask.fbConsumers = firstResource.fbConsumers;
				groupedTask.landingServerId = landingServerId;
				groupedTask.resourceId = firstResource.resourceId;

				// Store all resources for this landing server
				List<ResourceAccountData> resourceAccountDataList = new ArrayList<>();
				for (SckTaskAccountResetData resourceData : resourceList) {

					ResourceAccountData rad = new ResourceAccountData();
					rad.resourceId = resourceData.resourceId;
					rad.accountIdWithNamePassword = resourceData.accountIdWithNamePassword;
					resourceAccountDataList.add(rad);
				}
				groupedTask.resourceAccountDataList = resourceAccountDataList;

				landingServerTasks.add(groupedTask);

				LOG.log(Level.FINEST, "Landing Server {0}: grouped {1} resources for sequential processing",
						new Object[] { landingServerId, resourceList.size() });
			}
		}

		// Combine tasks: Non-LS tasks first, then landing server tasks
		List<SckTaskAccountResetData> groupedResetListData = new ArrayList<>();
		groupedResetListData.addAll(noLandingServerTasks);
		groupedResetListData.addAll(landingServerTasks);

		// Registered with totalCount, which includes AppGateway accounts, before those accounts
		// are dispatched.
		ScheduleResetFallbackHandler.getInstance(pwdDetails.getInstanceId()).insertJobDetails(
				pwdDetails.getInstanceId(), fallbackRunner, (long) totalCount,
				"StaticSchedule", pwdDetails.getRelatedTaskAuditId());
		// Dispatch appgateway based resources to the AppGateway.
		if (!appgatewayData.isEmpty()) {
			AGScheduleTaskDispatcher.getInstance().sendScheduleTaskToAppGateway(appgatewayData,
					AGScheduleJobType.STATIC_SCHEDULE);
		}
		LOG.log(Level.FINEST, "Before feed to queue Static grp instance id list : {0}",
				new Object[] { PasswordRotationTask.instanceIdListStaticGrp });
		// The triggered instance id is used when it is set and non-zero; otherwise the instance id
		// is used. For example, a triggered id of 0 with instance id 42 tracks 42.
		Long trackingInstanceId = pwdDetails.getTriggeredInstanceId() != null
				&& pwdDetails.getTriggeredInstanceId() != 0 ? pwdDetails.getTriggeredInstanceId()
						: pwdDetails.getInstanceId();

		PasswordRotationTask.instanceIdListStaticGrp.add(trackingInstanceId);
		LOG.log(Level.FINEST, "After feed to queue Static grp instance id list : {0}",
				new Object[] { PasswordRotationTask.instanceIdListStaticGrp });

		// All grouped tasks are enqueued below as one batch object, each landing server's
		// resources in one task and every other resource in a task of its own.
		long landingServerCount = landingServerTasks.size();
		int noLandingServerCount = noLandingServerTasks.size();

		LOG.log(Level.FINEST,
				"Total tasks to queue: {0} (Non-LS: {1} tasks queued first, Landing server: {2} tasks using 1 thread each, remaining {3} threads for Non-LS)",
				new Object[] {
						groupedResetListData.size(), noLandingServerCount, landingServerCount,
						(threadCount - landingServerCount) });

		// Add all tasks to queue
		SCHEDULED_PASSWORD_RESET_DAEMON
				.addToQueue(new ScheduleResetDaemonInputDataType<>(groupedResetListData, pwdDetails));

		// Logged after enqueueing, so the waiting size already includes this batch unless a worker
		// has taken it.
		LOG.log(Level.FINEST,
				"Static Group Reset - Waiting queue size after adding: {0} | Class: {1} | InstanceId: {2}",
				new Object[] { SCHEDULED_PASSWORD_RESET_DAEMON.getWaitingQueueSize(),
						ScheduledPasswordResetDaemon.class.getSimpleName(),
						pwdDetails.getInstanceId() });
	}
}
