/*
 * Runs bulk password resets for a set of resources on a shared daemon with a bounded thread count.
 * feedDataToQueue opens a task audit and queues one input object, whose constructor splits the
 * resources into sync-capable jobs and skipped ones on the caller's thread. Each job resets every
 * account the user may write on one resource. The shared BatchFallbackRunner counts finished jobs,
 * and once it reports completion its consumer closes the audit and sends the summary email in the
 * background. The daemon thread is started lazily by start and recreated when it has died.
 */
package com.adventnet.passtrix.fw.thread.daemon.impl.reset;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.GeneralConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.MailTemplateConstants;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.dto.BatchFallbackRunner;
import com.adventnet.passtrix.dto.GroupResourceAccountResetData;
import com.adventnet.passtrix.dto.SckTaskAccountResetData;
import com.adventnet.passtrix.fw.logging.Logger;
import com.adventnet.passtrix.fw.thread.daemon.DaemonService;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.schedule.ScheduleUtiles;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.BulkPasswordChangeDetails;
import com.adventnet.passtrix.utils.BulkPasswordChangeUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PasswordGenerator;
import com.adventnet.passtrix.utils.PasswordRotationUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * Description:
 * Thread Max Limit = reset.group.ondemand.thread (maximum 30, default = 10)
 */
public class BulkResourcePasswordResetDaemon {

	private static final Logger LOGGER = Logger.getLogger(BulkResourcePasswordResetDaemon.class.getName());
	
	/**
	 * Builds one per-resource job, tying it to the batch's shared BulkPasswordChangeDetails and
	 * BatchFallbackRunner so that all jobs report into the same totals.
	 */
	private static GroupResourceAccountResetData getGroupResourceAccountResetDataInst(Long resourceId, String resourceName, String userName, String ipAddress, String newPassword, boolean remote, boolean unique, String resetReason, String pviewStatus, BulkPasswordChangeDetails bpcDetails,  BatchFallbackRunner fallbackRunner) {
		return new GroupResourceAccountResetData(resourceId, resourceName, userName, ipAddress, newPassword, remote, unique, resetReason, pviewStatus, bpcDetails, fallbackRunner);
	}
	
	/**
	 * The type parameter shares its name with the DTO class, so inside this class
	 * GroupResourceAccountResetData is a type variable; the cast when adding jobs is unchecked for
	 * that reason.
	 */
	public static class GroupResetDaemonInputDataType <GroupResourceAccountResetData>
	extends DaemonService.DaemonInputDataType<GroupResourceAccountResetData> {

		private GroupResetDaemonInputDataType() {
		}

		/**
		 * One entry per resource that will actually be reset; its size is also what the fallback
		 * runner treats as the total job count.
		 */
		ArrayList<GroupResourceAccountResetData> jobData = new ArrayList<>();
		List<SckTaskAccountResetData> completedJobs = new ArrayList<>();
		
		/**
		 * Only the resource-list path exists here; the constructor sets this to true again.
		 */
		Boolean isResourceList = true;
		String[] resourceIds;
		String unique, newPassword, resetReason, remote, loginUserName, ipAddr, pviewStatus;
		Long loginUserId;
		BulkPasswordChangeDetails bpcDetails;
		/**
		 * One runner per batch, shared by every job built in prepareForList, so all jobs count
		 * into the same completion counter.
		 */
		BatchFallbackRunner fallbackHandler = new BatchFallbackRunner();
		
		public GroupResetDaemonInputDataType(String[] resourceIds, String unique, String newPassword, String resetReason, String remote, String loginUserName, Long loginUserId, String ipAddr, String pviewStatus, BulkPasswordChangeDetails bpcDetails) {
			this.resourceIds = resourceIds;
			this.unique = unique;
			this.newPassword = newPassword;
			this.resetReason = resetReason;
			this.remote = remote;
			this.loginUserName = loginUserName;
			this.loginUserId = loginUserId;
			this.ipAddr = ipAddr;
			this.pviewStatus = pviewStatus;
			this.bpcDetails = bpcDetails;
			
			isResourceList = true;
			// Runs synchronously on the caller's thread, so every database lookup for the batch
			// happens before the object reaches the queue.
			prepareForList();
		}

		/**
		 * Counts every account on every submitted resource, including skipped ones, and is written
		 * to bpcDetails only at post-processing.
		 */
		int totalAccounts = 0;
		ArrayList resIdListWithSync = new ArrayList();
		ArrayList resIdListWithoutSync = new ArrayList();
		/**
		 * Stamps the batch start and user data on bpcDetails, then sorts each resource into a job
		 * or the skipped list. Any exception, such as a non-numeric id, is only logged and ends
		 * the loop early; in that case the fallback consumer after the loop is never registered.
		 */
		private void prepareForList() {
			try {
				if (resourceIds != null) {
					Date sTime = Calendar.getInstance().getTime();
					bpcDetails.setStartTime(sTime);
					bpcDetails.setLoginUserName(loginUserName);
					bpcDetails.setLoginUserId(loginUserId);
					bpcDetails.setClientIpAddr(ipAddr);
					
					int length = resourceIds.length;
					bpcDetails.setResourceIdCount(length);
					for (int i = 0; i < length; i++) {
						Long resourceId = new Long(resourceIds[i]);
						ArrayList accountIdList = PMPNotificationUtils.getResAccountIds(resourceId);
						if (accountIdList != null) {
							totalAccounts += accountIdList.size();
						}
						
						String resourceName = PersistenceHandler.getResourceName(resourceId);
						boolean isRemote = false;
						boolean isUnique = false;
						// Any non-null remote value, even an empty string, turns the reset into a
						// remote one.
						if(remote != null) {
							isRemote = true;
						}

						// Only the codes "1" and "5" mean a separate generated password per
						// account; any other value or null means one shared password.
						if(unique != null && ("1".equals(unique) || "5".equals(unique))) {
							isUnique = true;
						}
						bpcDetails.setRemote(isRemote);
						bpcDetails.setUnique(isUnique);

						String osType = PersistenceHandler.getOSType(resourceId);
						boolean isSyncAvailable = PasswordRotationUtil.isResourceSyncAvailable(resourceId);
						// A reset that is not remote needs no sync support, so every resource
						// qualifies, e.g. remote null and an ordinary server gives a job whose
						// remote flag is false.
						if(isRemote == false) {
							isSyncAvailable = true;
						}

						// Store-type resources are never reset by this daemon, whatever the remote
						// flag; they go to the without-sync list.
						if("File Store".equals(osType) || "Key Store".equals(osType) || "License Store".equals(osType)) {
							isSyncAvailable = false;
						}


						boolean isBRFlag = false;
						if (isSyncAvailable == true) {
							if(isSyncAvailable == true) {
								isBRFlag = isRemote;
							}
							resIdListWithSync.add(resourceId);
							jobData.add((GroupResourceAccountResetData) getGroupResourceAccountResetDataInst(resourceId, resourceName, loginUserName, ipAddr, newPassword, isBRFlag, isUnique, resetReason, pviewStatus, bpcDetails, fallbackHandler));
							// Updated after each add, so after the loop totalJobs equals the final
							// number of jobs.
							fallbackHandler.totalJobs.set(jobData.size());
						} else {
							resIdListWithoutSync.add(resourceId);
						}						
					}
					// Registered once per batch; the runner calls it after the last job finishes,
					// which finalises the summary even when no one polls isCompleted.
					fallbackHandler.fallbackConsumer.add(dob -> {
						LOGGER.log(Level.FINEST, "inside bulk resource password reset");
						postProcessForResList();
					});
				}
			}
			catch (Exception exception) {
				LOGGER.log(Level.INFO, exception.getMessage());
				LOGGER.log(Level.FINEST, exception.getMessage(), exception);
			}
		}
		/**
		 * Can be reached both from isCompleted and from the runner's consumer. Being synchronized
		 * keeps the two calls from overlapping on bpcDetails. It copies the counts and lists, sets
		 * the end time, finishes the task audit opened by feedDataToQueue, and hands the email to
		 * a background executor.
		 */
		private synchronized void postProcessForResList() {
			try {
				LOGGER.log(Level.FINEST, "Inside fallback postProcessForResList");
				bpcDetails.setAccountIdCount(totalAccounts);
				bpcDetails.setResIdListWithSync(resIdListWithSync);
				bpcDetails.setResIdListWithoutSync(resIdListWithoutSync);
				Date endTime = Calendar.getInstance().getTime();
				bpcDetails.setEndTime(endTime);
				Long createdTaskId = bpcDetails.getCreatedTaskAuditId();
				if (createdTaskId != null) {
					LOGGER.log(Level.FINEST, "Created Task Audit Id for postProcessForResList : {0}", new Object[] {createdTaskId});
					AuditUtils.taskAudit_Finish(createdTaskId, I18NUtil.getMsg("java.LDAPUserSyncTask.Success"), AuditConstants.bulkPasswordReset,  AuditConstants.passwordResetSchedule, MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Bulk_Password_Reset"));
				}
				// The email runs on a single-thread executor under the organisation found from the
				// batch's instance id, so a slow or failing mail send cannot block or fail the
				// post-processing; its exceptions are logged at INFO.
				PasstrixliteUtil.getThreadsApi().getExecutorService(1, "Bulk_Resource_PasswordReset_Executor").submit(() -> {
					try {
						OrganizationUtil.doThisForGivenOrg(arg -> {
							BulkPasswordChangeUtil.sendEmailNotification(bpcDetails);
							return null;
						}, MSPUtil.getOrgIdForGivenId(bpcDetails.getInstanceId()));
					}
					catch (Exception ex) {
						LOGGER.log(Level.INFO, ex.getMessage());
					}
				});
			}
			catch (Exception exception) {
				LOGGER.log(Level.SEVERE, exception.getMessage());
				LOGGER.log(Level.FINEST, exception.getMessage(), exception);
			}

		}

		@Override
		public boolean isValid() {
			return true;
		}

		@Override
		public boolean isCompleted() {
			// Post-processes only when the completed list matches the job list in size; with no
			// jobs, both are empty and the first call already finishes the batch.
			if (isBothListEqual()) {
				postProcessForResList();
				return true;
			}
			else {
				return false;
			}
		}

		private boolean isBothListEqual() {
			return (completedJobs.size() == jobData.size());
		}

		@Override
		public Iterator<GroupResourceAccountResetData> getSubJobsData() {
			return jobData.iterator();
		}

		@Override
		public long getSubJobsCount() {
			return jobData.size();
		}

		@Override
		public boolean isSubJobValid(GroupResourceAccountResetData accountId) {
			return true;
		}

		@Override
		public boolean isSubJobCompleted(GroupResourceAccountResetData data) {
			// Relies on the DTO's equals to find the job in completedJobs.
			return (completedJobs.contains(data));
		}
	}

	private static final Logger LOG = Logger.getLogger(BulkResourcePasswordResetDaemon.class.getName());
	/**
	 * Read once at class load with a default of 10 and capped at 30 below, e.g. a property of 45
	 * becomes 30. A value outside the byte range makes parseByte throw during class
	 * initialization.
	 */
	private static Byte threadCount = Byte
			.parseByte(PasstrixliteUtil.getSystemProperty("reset.group.ondemand.thread", "10"));
	static {
		if(threadCount > 30) {
			threadCount = 30;
		}
	}
	
	public static final DaemonService<GroupResetDaemonInputDataType<GroupResourceAccountResetData>, GroupResourceAccountResetData, DaemonService.DaemonRunnable<GroupResourceAccountResetData>> SCHEDULED_PASSWORD_RESET_DAEMON = new DaemonService<GroupResetDaemonInputDataType<GroupResourceAccountResetData>, GroupResourceAccountResetData, DaemonService.DaemonRunnable<GroupResourceAccountResetData>>(
			() -> new DaemonService.DaemonRunnable<GroupResourceAccountResetData>() {
				@Override
				public void runDaemon() throws Exception {

					// Each job resets one resource. Exceptions are swallowed so that the shared
					// counter is still incremented, and the batch's consumer still runs when this
					// was the last job.
					String message = "";
					try {
						resetPasswordForResource(data.resourceId, data.resourceName, data.userName, data.ipAddress, data.newPassword, data.remote, data.unique, data.resetReason, data.pviewStatus, data.bpcDetails);
					}
					catch (Exception exception) {
						LOGGER.log(Level.INFO, exception.getMessage());
						LOGGER.log(Level.FINEST, exception.getMessage(), exception);
					}
					data.fallbackRunner.completedJobs.incrementAndGet();
					if (data.fallbackRunner.isCompleted()) {
						data.fallbackRunner.fallbackConsumer.forEach(objectConsumer -> objectConsumer.accept(data));
					}
				}
				
				// Keeps only the accounts the requesting user may read and write, resets each one,
				// then adds the number reset to the batch totals and records the list under the
				// resource id. Returns early with nothing recorded when the resource has no
				// accounts or none is authorized.
				private void resetPasswordForResource(Long resourceId, String resourceName, String userName, String ipAddress, String newPassword, boolean remote, boolean unique, String resetReason, String pviewStatus, BulkPasswordChangeDetails bpcDetails) throws Exception {
					List<Long> accountIds = ResourceUtils.getAccountIdsBelongingToResource(resourceId);
					if(accountIds == null) {
						return;
					}
					HashMap<String, Long[]> result = AuthorizationUtil.isAccountAccessible(PersistenceHandler.getUserId(userName), "readwrite", accountIds.toArray(new Long[accountIds.size()]));
					Long[] accessibleAccountIds = result.get("AUTHORIZED");
					if(accessibleAccountIds == null || accessibleAccountIds.length == 0) {
						return;
					}
					// 8 = IN comparator
					Criteria accessibleAccountCrit = new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accessibleAccountIds, 8);
					DataObject accountDO = PersistenceHandler.getObjects("Ptrx_Account", accessibleAccountCrit);
					ArrayList accountIdList = new ArrayList();
					if(accountDO.containsTable("Ptrx_Account")) {
						Iterator accItr = accountDO.getRows("Ptrx_Account");
						while(accItr.hasNext()) {
							Row accRow = (Row)accItr.next();
							Long accountId = (Long) accRow.get("ACCOUNTID");
							Long ruleId = (Long) accRow.get("PASSWDRULEID");
							// In unique mode a fresh password is generated from each account's own
							// password rule; otherwise every account gets the caller's password.
							if(unique) {
								newPassword = PasswordGenerator.generatePassword(ruleId);
							}
							accountIdList.add(accountId);
							String accountName = (String) accRow.get("LOGINNAME");
							BulkPasswordChangeUtil.resetPasswordForAccount(resourceId, resourceName, accountId, accountName, userName, ipAddress, newPassword, remote, unique, resetReason, pviewStatus, bpcDetails);							
					    }
					}
					bpcDetails.addSyncSupportedAccounts(accountIdList.size());
					bpcDetails.addAccountIdMap(resourceId, accountIdList);
				}
			}, threadCount, GeneralConstants.RESET_BUCKET, 
									DaemonService.ServiceType.PRIORITY_FOR_FAST_COMPLETION, 
									Boolean.TRUE);

	/**
	 * Named with the class's simple name; reInitializeIfDead replaces it whenever it is
	 * interrupted or terminated.
	 */
	public static Thread scheduledPasswordResetDaemonThread = new Thread(SCHEDULED_PASSWORD_RESET_DAEMON,
			BulkResourcePasswordResetDaemon.class.getSimpleName());

	/**
	 * A thread that has been created but not yet started is kept as is, so start can still launch
	 * it.
	 */
	public static synchronized void reInitializeIfDead() {
		if (scheduledPasswordResetDaemonThread.isInterrupted()
				|| Thread.State.TERMINATED.equals(scheduledPasswordResetDaemonThread.getState())) {
			LOG.finest("scheduledPasswordResetDaemon interrupted and so reinitialize");
			scheduledPasswordResetDaemonThread = new Thread(SCHEDULED_PASSWORD_RESET_DAEMON,
					ScheduledPasswordResetDaemon.class.getSimpleName());
		}
	}
	
	/**
	 * If the edition lacks the schedule-reset feature, the current thread is interrupted and
	 * nothing starts. Otherwise a dead thread is replaced and started. An
	 * IllegalThreadStateException from a thread already started is logged, and the thread is
	 * replaced for the next call.
	 */
	public static synchronized void start() {
		if(!(Roles.FeatureRole.get("PasswordReset_Schedule").isEditionSupported())) {
			LOG.finest("BulkResourcePasswordResetDaemon not supported by edition");
			if(scheduledPasswordResetDaemonThread != null) {
				scheduledPasswordResetDaemonThread.interrupt();
			}
			return;
		}
		
		LOG.finest("BulkResourcePasswordResetDaemon start invoked");
		reInitializeIfDead();
		if (scheduledPasswordResetDaemonThread.isAlive() == false) {
			LOG.finest("BulkResourcePasswordResetDaemon is not alive and so starting the thread");
			try {
				scheduledPasswordResetDaemonThread.start();
			} catch (IllegalThreadStateException itse) {
				LOG.log(Level.SEVERE, "illegal state {0}", new String[] {scheduledPasswordResetDaemonThread.getState().toString()});
				reInitializeIfDead();
			}
		}
	}
	/**
	 * A null or empty id array returns before any audit is created. Otherwise the task audit is
	 * opened first, and its id is stored on bpcDetails because postProcessForResList later uses it
	 * to finish the audit. Enqueueing does not start the daemon; start has to be called for the
	 * queue to run.
	 */
	public static void feedDataToQueue(String[] resourceIds, String unique, String newPassword, String resetReason, String remote, String loginUserName, Long loginUserId, String ipAddr, String pviewStatus, BulkPasswordChangeDetails bpcDetails) {
		
		if((resourceIds == null) || (resourceIds.length == 0) ) {
			LOG.info("resourceIds is empty and so not adding to queue. Doing nothing");
			return;
		}
		
		Long createdTaskId = AuditUtils.taskAudit_Start(AuditConstants.bulkPasswordReset, loginUserName, AuditConstants.bulkPasswordReset,  MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Bulk_Password_Reset"));
		LOG.log(Level.FINEST, "Bulk Reset Res Feed To Queue : {0}", new Object[] {createdTaskId});
		bpcDetails.setCreatedTaskAuditId(createdTaskId);
		ScheduleUtiles.storeTaskAuditRelatedValues(bpcDetails.getInstanceId(), bpcDetails.getCreatedTaskAuditId(), AuditUtils.AuditTableId.PTRX_TASKAUDIT.getTableId());
		SCHEDULED_PASSWORD_RESET_DAEMON.addToQueue(new GroupResetDaemonInputDataType<>(resourceIds, unique, newPassword, resetReason, remote, loginUserName, loginUserId, ipAddr, pviewStatus, bpcDetails));
		LOG.log(Level.FINEST, "Bulk Resource Reset - Waiting queue size after adding: {0} | Class: {1} | InstanceId: {2}", new Object[] {SCHEDULED_PASSWORD_RESET_DAEMON.getWaitingQueueSize(), BulkResourcePasswordResetDaemon.class.getSimpleName(), bpcDetails.getInstanceId()});
	}
}
