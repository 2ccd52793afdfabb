package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.dto.BatchFallbackRunner;
import com.adventnet.passtrix.dto.SckTaskAccountResetData;
import com.adventnet.passtrix.fw.thread.daemon.impl.reset.ScheduledPasswordResetDaemon;
import com.adventnet.passtrix.fw.thread.daemon.impl.reset.fallback.PasswordResetFallbackDaemon;
import com.adventnet.passtrix.tasks.PasswordRotationDetails;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import org.json.JSONObject;

public class PasswordRotationUtil {

	private static Logger log = Logger
			.getLogger(PasswordRotationUtil.class.getName());

	/**
	 * Queues password resets for every resource in the group and starts the reset daemons. Returns
	 * true when at least one resource batch was queued. Returns false when nothing was queued; in
	 * that case the task audit is finished before returning.
	 */
	public static boolean resetPasswordForGroup(Long groupId, boolean isReset,
			int resetType, Long instanceId,
			ArrayList<Consumer<PasswordRotationDetails>> fallbackConsumer, JSONObject resetDetails) throws Exception {

		PasswordRotationDetails pwdDetails = new PasswordRotationDetails();

		Long ownerId = getOwnerForGroup(groupId);
		Long parentTaskAuditId = 0L;
		Map<Long, Set<Long>> resGrpRetryAccList = null;

		// for retry feature
		HashMap<String, String> cust = PMPThreadLocal.getCustomVariables();
		// Retry is enabled only when the value is exactly "true"; a missing value or any other
		// string disables it.
		boolean retryEnabled = "true"
				.equals(PMPThreadLocal.getCustomVariablesElement(
						"RetryEnabled"));
		// A missing RetryAttempt counts as 0, the first run. A non-numeric value throws
		// NumberFormatException.
		int retryAttempt = PMPThreadLocal.getCustomVariablesElement(
				"RetryAttempt") != null ? Integer
				.parseInt(PMPThreadLocal.getCustomVariablesElement(
						"RetryAttempt")) : 0;

		pwdDetails.setRetryAttempt(retryAttempt);
		pwdDetails.setRetryEnabled(retryEnabled);

		if (retryAttempt > 0) {

			if (resetDetails.has("parentTaskAuditId")) {
				parentTaskAuditId = resetDetails.getLong("parentTaskAuditId");
			}
			// Function to get the accountIds to perform retry
			resGrpRetryAccList = getResetAttemptAccountIds(instanceId, retryAttempt,
					parentTaskAuditId);

			log.log(Level.FINEST, "Failed or pwdNot changed list = {0}", resGrpRetryAccList);

			if (resGrpRetryAccList == null || resGrpRetryAccList.isEmpty()) {
				log.log(Level.INFO, "No retry data to attempt in this retry attempt. " +
						"Returning empty and willnot perform further retries.");
			}
		}

		// Accounts whose password was already changed are excluded from this reset
		ArrayList pwdChangedAccountList = null;
		// Already-changed accounts are looked up and excluded only when no scheduleEndTime is set,
		// whether the key is missing or the value is empty.
		if (cust.get("scheduleEndTime") == null || "".equals(cust.get("scheduleEndTime"))) {
			pwdChangedAccountList = getpwdChangedAccountIdsFromAuditTable(instanceId, groupId);
		}

		// On the first attempt there is no retry map, so the one-way agent lookup receives an
		// empty list.
		List<Long> allAccounts = resGrpRetryAccList != null ?
				resGrpRetryAccList.values().stream()
						.flatMap(Collection::stream)
						.collect(Collectors.toList())
						: Collections.emptyList();
		ArrayList oneWayAgentAccIds = PMPNotificationUtils.getIsOneWayAgentRGrpAccId(allAccounts);
		if (!oneWayAgentAccIds.isEmpty())
		{
			PMPNotificationUtils.insertNotifyAgentScheduleTask(instanceId, "PASSWORDCHANGE", oneWayAgentAccIds);
		}
		if (instanceId != null) {
			pwdDetails.setInstanceId(instanceId);
			pwdDetails.getInstanceId();
			pwdDetails.getGroupId();
			pwdDetails.setCurrentScheduleTime(getCurrentScheduleTime(pwdDetails));
		}
		// Sets notification mail id
		setMailIdsForNotification(pwdDetails, "AFTER_PWD_ROTATION", groupId);
		Date time = Calendar.getInstance().getTime();
		pwdDetails.setStartTime(time);
		String groupName = PMPUtils.getGroupName(groupId);
		Long genPassword = Long.valueOf(1);
		String password = "";
		pwdDetails.setGroupName(groupName);
		String owner = PMPUtils.getUserName(ownerId);
		pwdDetails.setOwner(owner);
		pwdDetails.setOwnerId(ownerId);
		// TASKAUDITID and TASKAUDITTABLEID must be present in the thread-local variables, because
		// Long.parseLong(null) throws NumberFormatException.
		pwdDetails.setRelatedTaskAuditId(Long.parseLong(PMPThreadLocal
				.getCustomVariablesElement("TASKAUDITID")));
		pwdDetails
				.setRelatedTaskAuditTableId(Long.parseLong(PMPThreadLocal
						.getCustomVariablesElement("TASKAUDITTABLEID")));
		pwdDetails
				.recordParentTaskAuditId(resetDetails.has("parentTaskAuditId")
						? resetDetails.getLong("parentTaskAuditId")
						: 0L);
		pwdDetails
				.setTriggeredInstanceId(resetDetails.has("triggeredInstanceId")
						? resetDetails.getLong("triggeredInstanceId")
						: 0L);
		if (resetDetails != null && (!resetDetails.isEmpty())
				&& resetDetails.has("newlyCreatedInstanceId")
				&& resetDetails.has("newlyCreatedScheduleId")
				&& resetDetails.has("retryInterval")) //checking for retry schedule
		{
			pwdDetails.setNewlyCreatedRetryScheduleId(
					resetDetails.getLong("newlyCreatedScheduleId"));
			pwdDetails.setNewlyCreatedRetryInstanceId(
					resetDetails.getLong("newlyCreatedInstanceId"));
			pwdDetails.setRetryPeriod(resetDetails.getInt("retryInterval"));
		}
		DataObject dataObject = getResourceDetails(groupId);

		if (!isReset) {
			DataObject pwdRotSchDO = PersistenceHandler
					.getObjects("Ptrx_PwdRotSchedule", "GROUPID", groupId);
			Row row = pwdRotSchDO.getFirstRow("Ptrx_PwdRotSchedule");
			genPassword = (Long) row.get("PWDTOUSE");

			Long userId = (Long) row.get("USERID");
			// With PWDTOUSE 4, a fresh password is generated from the group policy only on the
			// first attempt and stored encrypted in SCHPASSWORD. Retry attempts take the else
			// branch and decrypt that stored value, so every attempt uses the same password.
			if ((genPassword.longValue() == 4) && retryAttempt <= 0) {
				Long policyId = getResourceGroupPolicyId(groupId);
				password = PasswordGenerator.generatePassword(policyId);
				row.set("SCHPASSWORD", PasstrixCryptoUtil.encrypt(password));
				pwdRotSchDO.updateRow(row);
				PersistenceHandler.update(pwdRotSchDO);
			} else {
				password = PasstrixCryptoUtil.decrypt((String) row.get("SCHPASSWORD"));
			}
			String userName = PMPUtils.getUserName(userId);
			pwdDetails.setUserName(userName);
			pwdDetails.setUserId(userId);
			password = PasstrixCryptoUtil.decrypt((String) row.get("SCHPASSWORD"));
		}

		int totalCount = 0;
		ArrayList<SckTaskAccountResetData> allJobData = new ArrayList<SckTaskAccountResetData>();
		if (dataObject.containsTable("Ptrx_Resource")) {
			Iterator it = dataObject.getRows("Ptrx_Resource");

			while (it.hasNext()) {
				Row resRow = (Row) it.next();
				Long resourceId = (Long) resRow.get("RESOURCEID");
				String resourceName = (String) resRow.get("RESOURCENAME");

				Long finalGenPassword = genPassword;
				String finalPassword = password;

				Set<Long> retryList = null;

				if(resGrpRetryAccList != null) {
					retryList = resGrpRetryAccList.get(resourceId);
				}

				// On a retry attempt, only resources with accounts in the retry map are processed.
				// If the map is null or empty, every resource is skipped, nothing is queued, and
				// the task audit is finished through the else branch below.
				if (retryAttempt > 0
						&& (retryList == null || retryList.isEmpty())) {
					continue;
				}

				SckTaskAccountResetData currentResource = resetPasswordForResourceParallel(pwdDetails,
						resourceId, resourceName, finalGenPassword, finalPassword, isReset,
						resetType, groupId, retryList, pwdChangedAccountList);
				if (currentResource != null) {
					allJobData.add(currentResource);
					if (currentResource != null && currentResource.accountIdWithNamePassword != null) {
						totalCount = totalCount + currentResource.accountIdWithNamePassword.size();
					}
				}
			}
		}

		// The consumer runs later, so the success and failure counts it logs are read when it
		// runs, not now.
		fallbackConsumer.add(dta -> {
			String loggingString = "ScheduledPasswordResetDaemon is completed for the instance " + instanceId + " group " + groupId +
					" with success:" + pwdDetails.getTotalPassedAccounts().size() +
					" failed:" + pwdDetails.getTotalFailedAccounts().size() + " \n";
			log.log(Level.FINEST, loggingString);
		});
		// Sum of account entries across all queued batches.
		pwdDetails.totalAccountIdCount = totalCount;

		if ((allJobData != null && !allJobData.isEmpty())) {
			// The queue is fed before the daemons are started, so they find work on startup. A
			// failure while starting is only logged, and the method still returns true.
			ScheduledPasswordResetDaemon.feedDataToQueue(allJobData, pwdDetails, fallbackConsumer);
			try {
				log.log(Level.FINEST, "[DEBUG]|[1950]|[PasswordRotationUtil]|[resetPasswordForGroup] : starting ScheduledPasswordResetDaemon ");
				PasswordResetFallbackDaemon.getInstance().setOrgProperties(instanceId);
				PasswordResetFallbackDaemon.getInstance().startDaemon(pwdDetails.getInstanceId(), pwdDetails.getRelatedTaskAuditId());
				ScheduledPasswordResetDaemon.start();
			} catch (Exception exception) {
				log.log(Level.SEVERE, "Exception occured while starting ScheduledPasswordResetDaemon : " + exception.getMessage(), exception);
			}
			return true;
		} else {
			// Nothing to reset: finish the task audit right away
			BatchFallbackRunner fallbackRunner = new BatchFallbackRunner(pwdDetails);
			pwdDetails.refreshRetryScheduleIfNeeded(pwdDetails, fallbackRunner);
			isResetScheduleNeeded(pwdDetails, fallbackRunner);
			String finalScheduleName = PasstrixAPIFactory.getSchedulerAPI().getScheduleNameByInstanceId(pwdDetails.getInstanceId());
			String finalTaskName = AuditUtils.getTaskAuditName(finalScheduleName);
			String status = pwdDetails.getTaskCompletedMessage();
			AuditUtils.taskAudit_Finish(pwdDetails.getRelatedTaskAuditId(), status, finalScheduleName, AuditConstants.passwordResetSchedule, finalTaskName);
			return false;
		}
	}

	/**
	 * Builds one reset batch for a resource. Returns null when the resource does not support sync,
	 * or when the query returns no Ptrx_Account table. Returns a batch when the table is present,
	 * even if every account row failed.
	 */
	public static SckTaskAccountResetData resetPasswordForResourceParallel(PasswordRotationDetails pwdDetails,
			Long resourceId, String resourceName, Long genPassword,
			String password, boolean isReset, int resetType, Long groupId,
			Set<Long> doForOnlyThisAccountList, List<Long> removeAccountList) throws Exception {

		SckTaskAccountResetData object = null;
		String syncType = PersistenceHandler.getOSType(resourceId);
		boolean isSyncAvailable = isResourceSyncAvailable(resourceId);
		// not supports
		if (!isSyncAvailable) {
			pwdDetails.addNotSupportedResources(resourceId);
			return object;
		}

		// Basic where criteria (0 = equal)
		Criteria accountCriteria = new Criteria(
				Column.getColumn("Ptrx_Account", "RESOURCEID"), resourceId,
				0);

		// if list is not empty (8 = in)
		if (doForOnlyThisAccountList != null && !doForOnlyThisAccountList.isEmpty()) {
			accountCriteria = accountCriteria
					.and(new Criteria(Column.getColumn("Ptrx_Account",
							"ACCOUNTID"), doForOnlyThisAccountList
							.toArray(new Long[0]), 8));
		}

		// if list is not empty (9 = not in)
		if (removeAccountList != null && !removeAccountList.isEmpty()) {
			accountCriteria = accountCriteria
					.and(new Criteria(Column.getColumn("Ptrx_Account",
							"ACCOUNTID"), removeAccountList
							.toArray(new Long[0]), 9));
		}

		DataObject accountDO = PersistenceHandler.getObjects("Ptrx_Account",
				accountCriteria);
		BatchFallbackRunner fallbackHandler = new BatchFallbackRunner();
		// The same runner is stored in the thread-local and attached to the returned batch.
		PMPThreadLocal.setBatchFallBackRunner(fallbackHandler);
		Map<Long, String[]> accountIdList = new HashMap<>();
		if (accountDO.containsTable("Ptrx_Account")) {
			Iterator<Row> accItr = accountDO.getRows("Ptrx_Account");
			while (accItr.hasNext()) {
				Long accountId = null;
				try {
					Row accRow = accItr.next();
					accountId = (Long) accRow.get("ACCOUNTID");
					String accountName = (String) accRow.get("LOGINNAME");

					// PWDTOUSE values 2, 3 and 4 apply the single group-level password to every
					// account. Any other value, including the default 1 used when isReset is true,
					// generates a separate password per account from that account's PASSWDRULEID.
					if (genPassword.longValue() != 2 && genPassword.longValue() != 3 && genPassword.longValue() != 4) {
						Long accPolicyId = (Long) accRow.get("PASSWDRULEID");
						password = PasswordGenerator.generatePassword(accPolicyId);
					}
					accountIdList.put(accountId, new String[]{ accountName, password });
				} catch (Exception aex) {
					String expMsg = "Exception occured while resetPasswordForResourceParallel for account :"
							+ accountId + " Message : " + aex.getMessage();
					log.log(Level.SEVERE, expMsg, aex);
				}
			}
			object = new SckTaskAccountResetData(resourceId, accountIdList, resourceName, syncType, isReset, resetType, groupId, pwdDetails);
			object.setFallbackRunner(fallbackHandler);

		}

		return object;
	}

	/**
	 * Returns null when no rotation row exists for the instance. Only the first matching row is
	 * used.
	 */
	public static Long getResourceGroupID(Long instanceid) throws Exception {
		DataObject dataObj = null;
		dataObj = PersistenceHandler.getObjects("Ptrx_ResGrpPasswordRotation",
				"INSTANCEID", instanceid);
		Long groupId = null;
		if (dataObj.containsTable("Ptrx_ResGrpPasswordRotation")) {
			Row groupRow = dataObj.getFirstRow("Ptrx_ResGrpPasswordRotation");
			groupId = (Long) groupRow.get("GROUPID");
		}
		return groupId;
	}

	public static Row getResourceGroupRow(Long instanceid) throws Exception {
		DataObject dataObj = null;
		// The given id is matched against NOTIFICATIONID, not an instance column.
		dataObj = PersistenceHandler.getObjects("Ptrx_ResGrpNotification",
				"NOTIFICATIONID", instanceid);
		Row groupRow = null;
		if (dataObj.containsTable("Ptrx_ResGrpNotification")) {
			groupRow = dataObj.getFirstRow("Ptrx_ResGrpNotification");
		}
		return groupRow;
	}

	/**
	 * Collects the user ids and mail ids to notify for actionType and stores them on pwdDetails.
	 * Individual users and user-group members are included only when status "7" is also set
	 * alongside "3" or "4" respectively.
	 */
	public static void setMailIdsForNotification(
			PasswordRotationDetails pwdDetails, String actionType, Long groupId)
			throws Exception {
		boolean notifyUserTypeStat, notifyUserGrpTypeStat, notifyUserMailStat;
		ArrayList resGrpId = new ArrayList();
		ArrayList notifiedUserId = new ArrayList();
		ArrayList notifiedUserGrpId = new ArrayList();
		ArrayList notifyMailId = new ArrayList();

		resGrpId.add(groupId);
		if (resGrpId.isEmpty()) {
			return;
		}
		ArrayList notifiedResGrpId = PMPNotificationUtils
				.getNotifiedResGrpId(resGrpId);
		ArrayList resNotifyId = PMPNotificationUtils.getResNotifiedID(
				notifiedResGrpId, actionType);
		notifyUserTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId,
				"3");
		notifyUserGrpTypeStat = PMPNotificationUtils.getNotifyUserStat(
				resNotifyId, "4");
		notifyUserMailStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId,
				"5");
		boolean notifyUserOtherStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId,
				"7");
		boolean notifyUserOwnStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId,
				"2");

		if (notifyUserTypeStat && notifyUserOtherStat) {
			notifiedUserId = PMPNotificationUtils.getNotifiedUserId(resNotifyId);
		}
		ArrayList isnotifyAccessUsers = null;
		isnotifyAccessUsers = PMPNotificationUtils.isAccessUserNotified(resNotifyId);
		if (notifyUserGrpTypeStat && notifyUserOtherStat) {
			notifiedUserGrpId = PMPNotificationUtils.getNotifiedUserGrpId(resNotifyId);
		}
		if (notifiedUserGrpId.size() != 0) {
			int j = 0;
			for (j = 0; j < (notifiedUserGrpId.size()); j++)
				notifiedUserId.add(notifiedUserGrpId.get(j));
		}

		// The set removes users that appear both individually and through a user group.
		Set<Long> usersIdToNotify = new HashSet();
		usersIdToNotify.addAll(notifiedUserId);
		if (isnotifyAccessUsers.size() != 0) {
			usersIdToNotify = getConsolidatedUsers(usersIdToNotify, pwdDetails, groupId);
		}

		// The group owner is added when status "2" is set, without creating a duplicate.
		if (notifyUserOwnStat) {
			Long usrId = getOwnerForGroup(groupId);
			if (!usersIdToNotify.contains(usrId)) {
				usersIdToNotify.add(usrId);
			}
		}
		if (notifyUserMailStat) {
			notifyMailId = PMPNotificationUtils.getNotifyMailId(resNotifyId);
		}
		Set<String> userMailId = new HashSet();
		int k = 0;
		for (k = 0; k < (notifyMailId.size()); k++)
			userMailId.add((String) notifyMailId.get(k));

		pwdDetails.setUserMailIds(userMailId);
		pwdDetails.setUserIdsToNotify(usersIdToNotify);

		log.log(Level.FINEST, "Successfully set the notification mail ids");
	}

	/**
	 * Each entry is the resource name and service name joined by "__PMP__". For example, resource
	 * "web01" with service "Spooler" gives "web01__PMP__Spooler".
	 */
	public static ArrayList getLocalServiceAccountMap(Long wdAccountId)
			throws Exception {
		ArrayList localServiceAccountMap = new ArrayList();
		String accountName = PMPUtils.getAccountName(wdAccountId);
		Long passwdId = PersistenceHandler.getPasswordId(wdAccountId);
		String password = PersistenceHandler.getPassword(passwdId);
		Long resourceId = PMPNotificationUtils.getResourceId(wdAccountId);
		String dnsName = PersistenceHandler.getDNSName(resourceId);
		String resourceName = PersistenceHandler.getResourceName(resourceId);

		ArrayList serviceList = ServiceAccountReset.getLocalServiceAccountList(resourceId, wdAccountId, dnsName, accountName, password);
		if (!serviceList.isEmpty()) {
			Iterator it = serviceList.iterator();
			while (it.hasNext()) {
				Hashtable hash = (Hashtable) it.next();
				localServiceAccountMap.add(resourceName + "__PMP__" + hash.get("SERVICE_NAME"));
			}

		}
		return localServiceAccountMap;
	}

	// Function used to return the next schedule execution time of
	// PasswordRotation Schedule.
	private static String getNextScheduleExecTime(Long nextScheduleExecTime) throws Exception {
		String nextScheduleExecStr = I18NUserUtil.getMsg("java.PasswordRotationUtil.No_schedule_available_for_this_0");
		if (nextScheduleExecTime != null && nextScheduleExecTime > 0) {
			Date date = new Date(nextScheduleExecTime);
			nextScheduleExecStr = DateFormat.getDateTimeInstance().format(date);
		}
		return nextScheduleExecStr;
	}

	public static String getResourceGroupPolicy(Long resGroupId)
			throws Exception {
		// A null policy id is passed on unchanged to the rule lookup.
		Long policyId = getResourceGroupPolicyId(resGroupId);
		String policy = PersistenceHandler.getPasswordRule(policyId);
		return policy;
	}

	/**
	 * Returns null when the group has no Ptrx_ResourceGroup row.
	 */
	public static Long getResourceGroupPolicyId(Long resGroupId)
			throws Exception {

		Criteria criteria = new Criteria(new Column("Ptrx_ResourceGroup",
				"GROUPID"), resGroupId, 0);
		DataObject groupDO = PersistenceHandler.getObjects(
				("Ptrx_ResourceGroup"), criteria);
		Long ruleId = null;
		if (groupDO.containsTable("Ptrx_ResourceGroup")) {
			Row rw = groupDO.getRow("Ptrx_ResourceGroup");
			ruleId = (Long) rw.get("PASSWDRULEID");
		}
		return ruleId;
	}

}
