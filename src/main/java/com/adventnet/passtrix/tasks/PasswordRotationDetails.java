/*
 * Collects the running outcome of one resource-group password rotation: which accounts and
 * resources passed, failed or were not supported, per-account failure reasons, timing,
 * notification targets and retry settings. Worker code records results through the synchronized
 * add methods. These keep totalResources and totalPasswords current, and some also write or clear
 * rows in Ptrx_ResGrpPasswordRotation_Failure. Completion is judged by comparing the sizes of the
 * passed and failed maps with a preset account count, and the object round-trips through Jackson
 * via toJSON and fromJson. refreshRetryScheduleIfNeeded reads retry settings from the scheduler
 * and then creates, reuses or recreates a named retry schedule, writing the new schedule and
 * instance ids back onto the details object; callers that share one BatchFallbackRunner use its
 * isScheduleModified flag so only one of them changes the schedule at a time.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.constants.SystemProperties;
import com.adventnet.passtrix.dto.BatchFallbackRunner;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PasswordRotationUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.scheduler.ScheduleContext;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

//This class contains the password rotation details.
public class PasswordRotationDetails {
	/**
	 * Builds a one-line dump of most fields for logging; createAndStoreRetrySchedule logs it at
	 * INFO. Labels and arguments match by position only, so adding a field means inserting both
	 * its label and its argument at the same place in the two lists.
	 */
	@Override
	public String toString() {
		return String.format(
				"PasswordRotationDetails [retryAttempt=%s, retryCount=%s, retryTimePeriod=%s, totalAccountIdCount=%s, retryTimeUnit=%s, accountDetails=%s, resourceDetails=%s, totalResources=%s, totalPasswords=%s"
						+ ", totalPassedAccounts=%s, totalFailedAccounts=%s, failedAccounts=%s, passedAccounts=%s, notSupportedAccounts=%s, notSupCriteriaAccounts=%s, groupName=%s, owner=%s, instanceId=%s, taskId=%s, schTime=%s"
						+ ", currentScheduleTime=%s, groupId=%s, reason=%s, startTime=%s, endTime=%s, timeTaken=%s, userName=%s, userId=%s, ownerId=%s, userMailIdList=%s, userIdListToNotify=%s"
						+ ", resourceAccId=%s, serviceAccountStatusHash=%s, sAccountStatusHash=%s, lsAccountStatusHash=%s, schTasksStatusHash=%s, localSchTasksStatusHash=%s, appPoolAccountStatusHash=%s"
						+ ", iiswebconfAccountStatusHash=%s, nextExecTime=%s, passwordViewStatus=%s ]",
				retryAttempt, retryCount, retryTimePeriod, totalAccountIdCountViaPAM, retryTimeUnit,
				accountDetails, resourceDetails, totalResources, totalPasswords, totalPassedAccounts,
				totalFailedAccounts, failedAccounts, passedAccounts, notSupportedResources, notSupportedAccounts_CriteriaGroup,
				groupName, owner, instanceId, taskId, schTime, currentScheduleTime, groupId, reason, startTime,
				endTime, timeTaken, userName, userId, ownerId, userMailIdList, userIdListToNotify, resourceAccId,
				serviceAccountStatusHash, sAccountStatusHash, lsAccountStatusHash, schTasksStatusHash,
				localSchTasksStatusHash, appPoolAccountStatusHash, iiswebconfAccountStatusHash, nextExecTime, passwordViewStatus);
	}

	/**
	 * Shared by every instance. Most retry-schedule decisions are logged at FINEST, so that level
	 * must be enabled to trace why a schedule was or was not created or refreshed.
	 */
	public static final Logger LOG = Logger.getLogger(PasswordRotationDetails.class.getName());

	private boolean retryEnabled = false;                                                     //Contains whether resource group rotation retry option is enabled or not.
	/**
	 * Which retry pass this run is; zero for the first run. recordFailedAttempt stores
	 * retryAttempt + 1 as the attempt at which a failed account should be tried again, and
	 * getTaskCompletedMessage adds retry text only when this is above zero.
	 */
	private int retryAttempt = 0;
	private int retryCount = 0;                                                               //Contains the number of times resource group rotation should be retried in case of failures.
	private long retryTimePeriod = 0;                                                         //Contains the interval to retry the resource group password rotation in case of failures.
	/**
	 * isResetTaskViaPAMCompleted compares this count with the passed plus failed totals, while
	 * totalAccountIdCount on the next line is used the same way by isResetTaskCompleted; both stay
	 * zero until a caller assigns them.
	 */
	public int totalAccountIdCountViaPAM = 0;       							                 //Contains the number of accounts in the selected groups.
	public int totalAccountIdCount = 0;       							                     //Contains the number of accounts in the selected groups.
	public boolean isAllResourcesAGMapped = false;                                  
	private String retryTimeUnit = "hours";                                                     //Contains the interval unit to retry the resource group password rotation in case of failures.
	Hashtable accountDetails = new Hashtable();
	Hashtable resourceDetails = new Hashtable();
	/**
	 * Every method that appends here checks contains first, so each resource id appears at most
	 * once; contains on an ArrayList scans the whole list, so each add costs time linear in its
	 * size.
	 */
	ArrayList<Long> totalResources = new ArrayList<Long>();                                               //Contains the total number of resources for which the passwords have to be rotated for the selected resource groups.
	ArrayList<Long> totalPasswords = new ArrayList<Long>();                                               //Contains the total number of passwords for which the passwords have to be rotated for the selected resource groups.
	ArrayList<Long> totalPassedAccounts = new ArrayList<Long>();                                           //Contains the account Ids of replaced passwords for the selected resource groups.
	ArrayList<Long> totalFailedAccounts = new ArrayList<Long>();                                           //Contains the account Ids of failed passwords for the selected resource groups.
	/**
	 * Keys are unique, so recording the same account again replaces its resource rather than
	 * adding an entry; the map size is therefore the number of distinct failed accounts.
	 */
	Hashtable<Long, Long> failedAccounts = new Hashtable<Long, Long>();                                      //Contains the accounts Id as the key and the corresponding resources as the value of failed passwords.
	Hashtable<Long, Long> passedAccounts = new Hashtable<Long, Long>();                                      //Contains the accounts Id as the key and the corresponding resources as the value of replaced passwords.
	ArrayList notSupportedResources = new ArrayList();                                        //Contains the resource Ids for which the passwords are not supported for rotation.
	/**
	 * Raw map from account id to resource id, filled by addNotSupportedAccounts and read by the
	 * two getNotSupported..._CriteriaGroup methods, which regroup it by resource.
	 */
	Hashtable notSupportedAccounts_CriteriaGroup = new Hashtable();
	/**
	 * A concurrent set, so addDisabledPasswordResetAccount can add without holding the object
	 * lock; like any ConcurrentSkipListSet it throws NullPointerException on a null account id.
	 */
	private Set<Long> disabledPasswordResetAccounts = new ConcurrentSkipListSet<Long>();                      //Contains a set of accounts for which password rotation has been skipped because the 'Enable Password Reset' flag is disabled in the account details configuration.
	String groupName = null;                                                                   // Contains the name of the resource group
	String owner = null;                                                                   //Contains the name of the user who created the resource group.
	Long instanceId = null;                                                                   //Contains the instance Id of the resource group for which the passwords have to be rotated.
	Long taskId = 0L;
	/**
	 * Text form of the next schedule time behind getNextScheduleTime and setNextScheduleTime;
	 * nextExecTime further down holds the numeric form and is set separately.
	 */
	String schTime = "";
	String currentScheduleTime = "";
	Long groupId = null;                                                                   //Contains the id of the group.
	Hashtable<Long, String> reason = new Hashtable<Long, String>();                                       //Contains the reason for failures for a particular account.
	Date startTime = null;                                                                   //Contains the start time of the resource group password rotation task.
	Date endTime = null;                                                                   //Contains the end time of the resource group password rotation task.
	String timeTaken = "";                                                                     //Contains the total time taken for the resource group password rotation task.
	String userName = "";                                                                     //Contains the user who executed the password rotation task.
	Long userId = null;                                                                   //Contains the user id who executed the password rotation task.
	Long ownerId = null;                                                                   //Contains the owner of the resource group.
	/**
	 * Stays null until one of the setUserMailIds overloads runs, so readers of getUserMailIds must
	 * allow for null.
	 */
	private Set<String> userMailIdList;                                                             //Contains the mail ids of users to notify.
	/**
	 * Stays null until one of the setUserIdsToNotify overloads runs.
	 */
	private Set<Long> userIdListToNotify;                                                           // contains the Ids of users to notify.
	private Long resourceAccId;

	/**
	 * Keyed by "instanceId_groupId" text with values listing "resourceName_accountName" entries.
	 * addAccountInStack fills this one from ids passed in, while the six tables below are keyed by
	 * this object's own instance and group ids.
	 */
	private Hashtable<String, ArrayList<String>> serviceAccountStatusHash = new Hashtable<String, ArrayList<String>>();
	private Hashtable<String, ArrayList<String>> sAccountStatusHash = new Hashtable<String, ArrayList<String>>();
	private Hashtable<String, ArrayList<String>> lsAccountStatusHash = new Hashtable<String, ArrayList<String>>();
	private Hashtable<String, ArrayList<String>> schTasksStatusHash = new Hashtable<String, ArrayList<String>>();
	private Hashtable<String, ArrayList<String>> localSchTasksStatusHash = new Hashtable<String, ArrayList<String>>();
	private Hashtable<String, ArrayList<String>> appPoolAccountStatusHash = new Hashtable<String, ArrayList<String>>();
	private Hashtable<String,ArrayList<String>> iiswebconfAccountStatusHash = new Hashtable<String, ArrayList<String>>();	

	private Long nextExecTime;

	private boolean passwordViewStatus = false;

	/**
	 * Task audit id of the current run. addChangedAccount passes it to the failure-table update,
	 * recordFailedAttempt falls back to it when there is no parent id, and the retry-detail store
	 * receives it.
	 */
	Long relatedTaskAuditId = 0L;
	Long relatedTaskAuditTableId = 0L;
	Long newlyCreatedRetryScheduleId = 0L;
	Long newlyCreatedRetryInstanceId = 0L;
	Long triggeredInstanceId = 0L;
	/**
	 * Zero or null means no parent run. When set, it keys the failure rows, the scheduler lookups
	 * in refreshRetryScheduleIfNeeded and the retry schedule name, for example
	 * "..._TaskAuditId_17_Retry_2".
	 */
	Long parentTaskAuditId =0L;
	
	/**
	 * Retry interval used when the scheduler row has no RETRYTIMEPERIOD. It also scales the
	 * production cooldown in refreshRetryScheduleIfNeeded and is overwritten with the interval of
	 * each schedule created or reused.
	 */
	int retryPeriod = 0;
	/**
	 * Wall-clock time of the last retry-schedule creation or recreation, declared volatile so a
	 * value written by one thread is visible to others checking the cooldown. Zero means never
	 * refreshed, which skips the cooldown check.
	 */
	volatile long lastScheduleRefreshTimeMs = 0L;

	public boolean getPasswordViewStatus() {
		return passwordViewStatus;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * Setters in this class that write run state take the object lock, while getters read fields
	 * without locking.
	 */
	public synchronized void setPasswordViewStatus(boolean passwordViewStatus) {
		this.passwordViewStatus = passwordViewStatus;
	}

	public synchronized void setUserName(String name) {
		this.userName = name;
	}

	public Date getStartTime() {
		return startTime;
	}

	public synchronized void setStartTime(Date time) {
		this.startTime = time;
	}

	public Date getEndTime() {
		return this.endTime;
	}

	public synchronized void setEndTime(Date time) {
		this.endTime = time;
	}

	public synchronized void setTimeTaken(String time) {
		this.timeTaken = time;
	}

	public String getTimeTaken() {
		return this.timeTaken;
	}

	/**
	 * Keeps one message per account, so a later call replaces an earlier reason. Hashtable throws
	 * NullPointerException for a null account id or a null message.
	 */
	public synchronized void addReasonForAccount(Long accountId, String message) throws Exception {
		reason.put(accountId, message);
	}

	/**
	 * Returns null when no reason was recorded for the account.
	 */
	public String getReasonForFailure(Long accountId) throws Exception {
		return reason.get(accountId);
	}

	public Long getGroupId() {
		return this.groupId;
	}

	public synchronized void setGroupId(Long groupId) {
		this.groupId = groupId;
	}

	public String getNextScheduleTime() {
		return schTime;
	}

	public synchronized void setNextScheduleTime(String time) {
		this.schTime = time;
	}

	/**
	 * Scans every entry and keeps the accounts whose resource equals resourceId, comparing long
	 * values so two different Long objects still match. For example, with {11→5, 12→5, 13→7} and
	 * resource 5 it returns 11 and 12, in the map's own enumeration order. A null resourceId
	 * throws NullPointerException.
	 */
	public ArrayList getNotSupportedAccounts_CriteriaGroup(Long resourceId) throws Exception {
		Enumeration enmueration;
		ArrayList accountList = new ArrayList();
		for (enmueration = notSupportedAccounts_CriteriaGroup.keys(); enmueration.hasMoreElements();) {
			Long accountId = (Long) enmueration.nextElement();
			Long resId = (Long) notSupportedAccounts_CriteriaGroup.get(accountId);
			if (resId.longValue() == resourceId.longValue()) {
				accountList.add(accountId);
			}
		}
		return accountList;
	}

	/**
	 * Returns each distinct resource that has at least one not-supported account. With {11→5,
	 * 12→5, 13→7} the result holds 5 and 7 once each; the list contains check keeps duplicates
	 * out.
	 */
	public ArrayList getNotSupportedResources_CriteriaGroup() throws Exception {
		Enumeration enumeration;
		ArrayList resourceList = new ArrayList();
		for (enumeration = notSupportedAccounts_CriteriaGroup.keys(); enumeration.hasMoreElements();) {
			Long accountId = (Long) enumeration.nextElement();
			Long resourceId = (Long) notSupportedAccounts_CriteriaGroup.get(accountId);
			if (!resourceList.contains(resourceId)) {
				resourceList.add(resourceId);
			}
		}
		return resourceList;
	}

	public Hashtable getNotSupportedAccounts_CriteriaGroup() {
		return notSupportedAccounts_CriteriaGroup;
	}

	/**
	 * Counts the account and its resource in the totals without adding either to the passed or
	 * failed maps, so these accounts do not raise the attempted count used by
	 * isResetTaskCompleted. Hashtable rejects a null account or resource id with
	 * NullPointerException.
	 */
	public synchronized void addNotSupportedAccounts(Long resourceId, Long accountId) {
		notSupportedAccounts_CriteriaGroup.put(accountId, resourceId);
		if (!totalResources.contains(resourceId)) {
			totalResources.add(resourceId);
		}
		if (!totalPasswords.contains(accountId)) {
			totalPasswords.add(accountId);
		}
	}

	public Long getInstanceId() {
		return instanceId;
	}

	public synchronized void setInstanceId(Long instance) {
		instanceId = instance;
	}

	/**
	 * Returns the live list, not a copy, so a caller that modifies it changes this object's
	 * counts.
	 */
	public ArrayList getTotalPassedAccounts() {
		return totalPassedAccounts;
	}

	public ArrayList getTotalFailedAccounts() {
		return totalFailedAccounts;
	}

	public ArrayList<Long> getTotalNumberOfPasswords() {
		return totalPasswords;
	}

	public ArrayList getTotalResources() {
		return totalResources;
	}

	public String getOwner() {
		return this.owner;
	}

	public synchronized void setOwner(String ownerName) {
		this.owner = ownerName;
	}

	public String getGroupName() {
		return this.groupName;
	}

	public synchronized void setGroupName(String grpName) {
		this.groupName = grpName;
	}

	/**
	 * Records a successful reset. The account-to-resource pair and the resource total are updated
	 * only when both ids are present, while the account still counts in totalPasswords and
	 * totalPassedAccounts when only the account id is given. The account and relatedTaskAuditId
	 * are then handed to PasswordRotationUtil for the failure table while the object lock is still
	 * held.
	 */
	public synchronized void addChangedAccount(Long accountId, Long resourceId) {
		if (accountId != null && resourceId != null) {
			passedAccounts.put(accountId, resourceId);
			if (!totalResources.contains(resourceId)) {
				totalResources.add(resourceId);
			}
		}
		if (accountId != null && !totalPasswords.contains(accountId)) {
			totalPasswords.add(accountId);
		}
		if (accountId != null && !totalPassedAccounts.contains(accountId)) {
			totalPassedAccounts.add(accountId);
		}

		PasswordRotationUtil.updateResGrpPasswordRotationFailureTable(accountId,getRelatedTaskAuditId());
	}

	/**
	 * Not synchronized, because the backing set is concurrent on its own.
	 */
	public void addDisabledPasswordResetAccount(Long accountId) {
		disabledPasswordResetAccounts.add(accountId);
	}

	/**
	 * Convenience form that also writes or updates the failure row for the account.
	 */
	public synchronized void addFailedAccount(Long accountId, Long resourceId) {
		addFailedAccount(accountId, resourceId, true);
	}

	/**
	 * Passing false updates only the in-memory maps and totals, with no database write. The
	 * account-to-resource pair is stored only when both ids are present, but a resource alone
	 * still counts in totalResources and an account alone in totalPasswords and
	 * totalFailedAccounts.
	 */
	public synchronized void addFailedAccount(Long accountId, Long resourceId, boolean recordFailedAttempt) {
		failedAccounts.contains(accountId);
		if (accountId != null && resourceId != null) {
			failedAccounts.put(accountId, resourceId);
		}
		if (resourceId != null && !totalResources.contains(resourceId)) {
			totalResources.add(resourceId);
		}
		if (accountId != null && !totalPasswords.contains(accountId)) {
			totalPasswords.add(accountId);
		}
		if (accountId != null && !totalFailedAccounts.contains(accountId)) {
			totalFailedAccounts.add(accountId);
		}
		if (recordFailedAttempt) {
			recordFailedAttempt(accountId);
		}
	}

	/**
	 * Keeps one failure row per instance, account and parent task audit id (the related one when
	 * there is no parent), so a repeat failure updates that row instead of adding another. Errors
	 * are logged and swallowed, so the in-memory counts stay updated even when the write fails.
	 */
	private synchronized void recordFailedAttempt(Long accountId) {
		try {
			// Chooses the audit id that keys the row. For example, a parent id of 0 with a related
			// id of 42 uses 42, while a parent id of 17 uses 17 whatever the related id is.
			Long taskAuditId = getParentTaskAuditId() == null || getParentTaskAuditId() == 0L ? getRelatedTaskAuditId() : getParentTaskAuditId();
			// The three conditions are combined with and, so the lookup and any later update touch
			// only the row for this instance, this account and the chosen audit id.
			Criteria criteria = new Criteria(new Column("Ptrx_ResGrpPasswordRotation_Failure", "INSTANCEID"),getInstanceId(),0);
			criteria = criteria.and(new Criteria(new Column("Ptrx_ResGrpPasswordRotation_Failure", "ACCOUNTID"),accountId,0));
			criteria = criteria.and(new Criteria(new Column("Ptrx_ResGrpPasswordRotation_Failure", "TASKAUDITID"),taskAuditId,0));
			DataObject dObj = PersistenceHandler.getObjects("Ptrx_ResGrpPasswordRotation_Failure", criteria);
			// No table in the fetched DataObject means no matching row yet, so a new row is
			// inserted.
			if(!dObj.containsTable("Ptrx_ResGrpPasswordRotation_Failure"))
			{			
				Row newRow = new Row("Ptrx_ResGrpPasswordRotation_Failure");
				newRow.set("INSTANCEID", getInstanceId());
				// Marks the attempt at which this account should be tried again: a failure on the
				// first run, attempt 0, stores 1.
				newRow.set("RETRY_AGAIN_AT_ATTEMPT", getRetryAttempt() + 1);
				newRow.set("ACCOUNTID", accountId);
				newRow.set("RETRY_STATUS", 1L);
				newRow.set("TASKAUDITID", taskAuditId);
				DataObject newDO = PersistenceHandler.getNewDO();
				newDO.addRow(newRow);
				LOG.log(Level.INFO, "Failed attempt being recorded is {0}", newRow);
				PersistenceHandler.persistence.add(newDO);
			}
			else
			{
				// The update branch writes the same two values as the insert, so a repeat failure
				// leaves the row as a fresh insert would.
				UpdateQuery update = new UpdateQueryImpl("Ptrx_ResGrpPasswordRotation_Failure");
				update.setCriteria(criteria);
				update.setUpdateColumn("RETRY_AGAIN_AT_ATTEMPT", getRetryAttempt() + 1);
				update.setUpdateColumn("RETRY_STATUS", 1L);
				PersistenceHandler.persistence.update(update);
			}
		} catch (Exception e) {
			LOG.log(Level.INFO, e.getMessage(), e);
		}
	}

	/**
	 * Marks the whole resource as not supported and counts every one of its accounts as a
	 * password. Unlike the other add methods, it appends to notSupportedResources and
	 * totalPasswords without a contains check. A null resource id changes nothing, and a lookup
	 * exception propagates after the resource was already added.
	 */
	public synchronized void addNotSupportedResources(Long resourceId) throws Exception {
		if (resourceId != null) {
			notSupportedResources.add(resourceId);
		}
		if (resourceId != null && !totalResources.contains(resourceId)) {
			totalResources.add(resourceId);
		}
		if (resourceId != null) {
			DataObject accountDO = PersistenceHandler.getAccountDO(resourceId);
			Iterator ir = accountDO.getRows("Ptrx_Account");
			while (ir.hasNext()) {
				Row row = (Row) ir.next();
				Long accountId = (Long) row.get("ACCOUNTID");
				totalPasswords.add(accountId);
			}
		}
	}

	/**
	 * Loads the accounts of the resource and resolves each name by account id, one lookup per
	 * account, keeping the account rows' order.
	 */
	public static ArrayList<String> getAccountNames(Long resourceId) throws Exception {
		ArrayList<String> list = new ArrayList<String>();
		DataObject accountDO = PersistenceHandler.getAccountDO(resourceId);
		Iterator<Row> ir = accountDO.getRows("Ptrx_Account");
		while (ir.hasNext()) {
			Row row = ir.next();
			Long accountId = (Long) row.get("ACCOUNTID");
			String accName = PMPUtils.getAccountName(accountId);
			list.add(accName);
		}
		return list;
	}

	public Hashtable<Long, Long> getChangedAccounts() {
		return passedAccounts;
	}

	public Hashtable<Long, Long> getFailedAccounts() {
		return failedAccounts;
	}

	/**
	 * Returns the list of resource ids filled by addNotSupportedResources.
	 */
	public ArrayList getNotSupportedAccounts() {
		return notSupportedResources;
	}

	/**
	 * Collects the distinct resources among failed accounts. For example, {11→5, 12→5, 13→7} gives
	 * 5 and 7; the contains check makes this quadratic in the number of failed accounts.
	 */
	public ArrayList<Long> getFailedResources() throws Exception {
		Enumeration keys = failedAccounts.keys();
		ArrayList list = new ArrayList();
		while (keys.hasMoreElements()) {
			Long key = (Long) keys.nextElement();
			if (!list.contains(failedAccounts.get(key))) {
				list.add(failedAccounts.get(key));
			}
		}
		return list;
	}

	/**
	 * Same as getFailedResources, but over the accounts whose reset succeeded.
	 */
	public ArrayList<Long> getChangedResources() throws Exception {
		Enumeration keys = passedAccounts.keys();
		ArrayList list = new ArrayList();
		while (keys.hasMoreElements()) {
			Long key = (Long) keys.nextElement();
			if (!list.contains(passedAccounts.get(key))) {
				list.add(passedAccounts.get(key));
			}
		}
		return list;
	}

	/**
	 * Lists the failed accounts that belong to resourceId, comparing long values; a null
	 * resourceId throws NullPointerException.
	 */
	public ArrayList<Long> getFailedAccounts(Long resourceId) throws Exception {
		Enumeration keys = failedAccounts.keys();
		ArrayList list = new ArrayList();
		while (keys.hasMoreElements()) {
			Long key = (Long) keys.nextElement();
			Long resId = failedAccounts.get(key);
			if (resId.longValue() == resourceId.longValue()) {
				list.add(key);
			}
		}
		return list;
	}

	/**
	 * Lists the successful accounts that belong to resourceId, in the map's enumeration order.
	 */
	public ArrayList<Long> getChangedAccounts(Long resourceId) throws Exception {
		Enumeration keys = passedAccounts.keys();
		ArrayList list = new ArrayList();
		while (keys.hasMoreElements()) {
			Long key = (Long) keys.nextElement();
			Long resId = passedAccounts.get(key);
			if (resId.longValue() == resourceId.longValue()) {
				list.add(key);
			}
		}
		return list;
	}

	/**
	 * Copies the list into a HashSet, dropping duplicate addresses; null becomes
	 * Collections.emptySet(), which is immutable, so callers must not add to the set it returns.
	 */
	public synchronized void setUserMailIds(ArrayList userMailId) {
		userMailIdList = userMailId != null ? new HashSet(userMailId) : Collections.emptySet();
	}

	@JsonIgnore
	public synchronized void setUserMailIds(Set<String> userMailId) {
		userMailIdList = userMailId;
	}

	public Set<String> getUserMailIds() {
		return this.userMailIdList;
	}

	/**
	 * Copies the ids into a HashSet, dropping duplicates; null becomes the immutable empty set.
	 */
	public synchronized void setUserIdsToNotify(ArrayList userIdToNotify) {
		userIdListToNotify = userIdToNotify != null ? new HashSet(userIdToNotify) : Collections.emptySet();
	}

	@JsonIgnore
	public synchronized void setUserIdsToNotify(Set<Long> userIdToNotify) {
		userIdListToNotify = userIdToNotify;
	}

	public Set<Long> getUserIdsToNotify() {
		return this.userIdListToNotify;
	}

	public synchronized void setResAccIdsToNotify(Long resAccId) {
		resourceAccId = resAccId;
	}

	public Long getResAccIdsToNotify() {
		return this.resourceAccId;
	}

	/**
	 * Groups "resourceName_accountName" entries under the key "stackInstanceId_stackGroupId". For
	 * example, 100, 3, "web01", "svc" files "web01_svc" under "100_3". A pair already in the list
	 * is ignored, and the list is changed in place, so the put back into the table only restores
	 * the same list.
	 */
	public synchronized void addAccountInStack(Long stackInstanceId, Long stackGroupId, String resourceName,
			String accountName) throws Exception {
		String key = stackInstanceId + "_" + stackGroupId;
		if (serviceAccountStatusHash.containsKey(key)) {
			ArrayList<String> list = serviceAccountStatusHash.get(key);
			String sKey = resourceName + "_" + accountName;
			if (!list.contains(sKey)) {
				list.add(sKey);
				serviceAccountStatusHash.put(key, list);
			}
		} else {
			ArrayList<String> aList = new ArrayList<String>();
			aList.add(resourceName + "_" + accountName);
			serviceAccountStatusHash.put(key, aList);
		}
	}

	/**
	 * Same grouping as addAccountInStack, into sAccountStatusHash, but the key comes from this
	 * object's instance and group ids. Call setInstanceId and setGroupId first: with either one
	 * null, string concatenation yields keys such as "null_3".
	 */
	public synchronized void addServiceAccountDetails(String resourceName, String accountName) throws Exception {
		Long currentInstanceId = getInstanceId();
		Long currentGroupId = getGroupId();
		String key = currentInstanceId + "_" + currentGroupId;
		if (sAccountStatusHash.containsKey(key)) {
			ArrayList<String> list = sAccountStatusHash.get(key);
			String sKey = resourceName + "_" + accountName;
			if (!list.contains(sKey)) {
				list.add(sKey);
				sAccountStatusHash.put(key, list);
			}
		} else {
			ArrayList<String> aList = new ArrayList<String>();
			aList.add(resourceName + "_" + accountName);
			sAccountStatusHash.put(key, aList);
		}
	}

	/**
	 * Same keying and duplicate rule as addServiceAccountDetails, kept in lsAccountStatusHash; a
	 * pair may appear in several of these tables at once because each table is independent.
	 */
	public synchronized void addLocalServiceAccountDetails(String resourceName, String accountName) throws Exception {
		Long currentInstanceId = getInstanceId();
		Long currentGroupId = getGroupId();
		String key = currentInstanceId + "_" + currentGroupId;
		if (lsAccountStatusHash.containsKey(key)) {
			ArrayList<String> list = lsAccountStatusHash.get(key);
			String sKey = resourceName + "_" + accountName;
			if (!list.contains(sKey)) {
				list.add(sKey);
				lsAccountStatusHash.put(key, list);
			}
		} else {
			ArrayList<String> aList = new ArrayList<String>();
			aList.add(resourceName + "_" + accountName);
			lsAccountStatusHash.put(key, aList);
		}
	}

	/**
	 * Same keying and duplicate rule as addServiceAccountDetails, kept in schTasksStatusHash and
	 * read back through getSchTaskStatusList.
	 */
	public synchronized void addSchTaskDetails(String resourceName, String accountName) throws Exception {
		Long currentInstanceId = getInstanceId();
		Long currentGroupId = getGroupId();
		String key = currentInstanceId + "_" + currentGroupId;
		if (schTasksStatusHash.containsKey(key)) {
			ArrayList<String> list = schTasksStatusHash.get(key);
			String sKey = resourceName + "_" + accountName;
			if (!list.contains(sKey)) {
				list.add(sKey);
				schTasksStatusHash.put(key, list);
			}
		} else {
			ArrayList<String> aList = new ArrayList<String>();
			aList.add(resourceName + "_" + accountName);
			schTasksStatusHash.put(key, aList);
		}
	}

	/**
	 * Same keying and duplicate rule as addServiceAccountDetails, kept in localSchTasksStatusHash.
	 */
	public synchronized void addLocalSchTaskDetails(String resourceName, String accountName) throws Exception {
		Long currentInstanceId = getInstanceId();
		Long currentGroupId = getGroupId();
		String key = currentInstanceId + "_" + currentGroupId;
		if (localSchTasksStatusHash.containsKey(key)) {
			ArrayList<String> list = localSchTasksStatusHash.get(key);
			String sKey = resourceName + "_" + accountName;
			if (!list.contains(sKey)) {
				list.add(sKey);
				localSchTasksStatusHash.put(key, list);
			}
		} else {
			ArrayList<String> aList = new ArrayList<String>();
			aList.add(resourceName + "_" + accountName);
			localSchTasksStatusHash.put(key, aList);
		}
	}

	/**
	 * Same keying and duplicate rule as addServiceAccountDetails, kept in
	 * appPoolAccountStatusHash.
	 */
	public synchronized void addAppPoolAccountDetails(String resourceName, String accountName) throws Exception {
		Long currentInstanceId = getInstanceId();
		Long currentGroupId = getGroupId();
		String key = currentInstanceId + "_" + currentGroupId;
		if (appPoolAccountStatusHash.containsKey(key)) {
			ArrayList<String> list = appPoolAccountStatusHash.get(key);
			String sKey = resourceName + "_" + accountName;
			if (!list.contains(sKey)) {
				list.add(sKey);
				appPoolAccountStatusHash.put(key, list);
			}
		} else {
			ArrayList<String> aList = new ArrayList<String>();
			aList.add(resourceName + "_" + accountName);
			appPoolAccountStatusHash.put(key, aList);
		}
	}
	
	/**
	 * Same keying and duplicate rule as addServiceAccountDetails, kept in
	 * iiswebconfAccountStatusHash.
	 */
	public synchronized void addIisWebconfAccountDetails(String resourceName, String accountName) throws Exception {
		Long currentInstanceId = getInstanceId();
		Long currentGroupId = getGroupId();
		String key = currentInstanceId + "_" + currentGroupId;
		if (iiswebconfAccountStatusHash.containsKey(key)) {
			ArrayList<String> list = iiswebconfAccountStatusHash.get(key);
			String sKey = resourceName + "_" + accountName;
			if (!list.contains(sKey)) {
				list.add(sKey);
				iiswebconfAccountStatusHash.put(key, list);
			}
		} else {
			ArrayList<String> aList = new ArrayList<String>();
			aList.add(resourceName + "_" + accountName);
			iiswebconfAccountStatusHash.put(key, aList);
		}
	}

	/**
	 * Expects a key of the form "instanceId_groupId" and returns the live list, or null when
	 * nothing was recorded under that key.
	 */
	public ArrayList getSchTaskStatusList(String key) throws Exception {
		return (ArrayList) schTasksStatusHash.get(key);
	}

	/**
	 * Reads the table filled by addAccountInStack; null when the key is absent.
	 */
	public ArrayList getServiceAccountStatusList(String key) throws Exception {
		return (ArrayList) serviceAccountStatusHash.get(key);
	}

	/**
	 * Reads the table filled by addServiceAccountDetails; null when the key is absent.
	 */
	public ArrayList getSAStatusList(String key) throws Exception {
		return (ArrayList) sAccountStatusHash.get(key);
	}
	
	public synchronized void setNextScheduleExecTime(Long nextExecTime) {
		this.nextExecTime = nextExecTime;
	}

	public Long getNextScheduleExecTime() {
		return nextExecTime;
	}

	public Long getUserId() {
		return this.userId;
	}

	public synchronized void setUserId(Long user) {
		this.userId = user;
	}

	public Long getOwnerId() {
		return ownerId;
	}

	public synchronized void setOwnerId(Long owner) {
		ownerId = owner;
	}

	public int getRetryCount() {
		return this.retryCount;
	}

	public synchronized void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public long getRetryTimePeriod() {
		return this.retryTimePeriod;
	}

	public synchronized void setRetryTimePeriod(long retryTimePeriod) {
		this.retryTimePeriod = retryTimePeriod;
	}

	public String getRetryTimeUnit() {
		return this.retryTimeUnit;
	}

	public synchronized void setRetryTimeUnit(String retryTimeUnit) {
		this.retryTimeUnit = retryTimeUnit;
	}

	public String getCurrentScheduleTime() {
		return this.currentScheduleTime;
	}

	public synchronized void setCurrentScheduleTime(String currentScheduleTime) {
		this.currentScheduleTime = currentScheduleTime;
	}	

	public int getRetryAttempt() {
		return retryAttempt;
	}

	public boolean getRetryEnabled() {
		return retryEnabled;
	}

	public void setRetryEnabled(boolean retryEnabled) {
		this.retryEnabled = retryEnabled;
	}

	public synchronized void setRetryAttempt(int retryAttempt) {
		this.retryAttempt = retryAttempt;
	}	

	public Long getTaskId() {
		return this.taskId;
	}

	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}

	/**
	 * Attempted means recorded as failed or passed: 3 failed plus 7 passed against a count of 10
	 * gives true. With the count left at 0 this is true before any account is processed. Accounts
	 * recorded only as not supported never add to the attempted total.
	 */
	public boolean isResetTaskViaPAMCompleted() {
		LOG.log(Level.FINEST, "failedAccounts {0} , passedAccounts {1} , totalAccountIdCount {2}",
				new String[] { String.valueOf(failedAccounts.size()), String.valueOf(passedAccounts.size()), String.valueOf(totalAccountIdCount) });
		int totalAttemptedAccounts = failedAccounts.size() + passedAccounts.size();
		return totalAttemptedAccounts >= totalAccountIdCountViaPAM;
	}
	
	/**
	 * Same test as isResetTaskViaPAMCompleted, but against totalAccountIdCount; both map sizes
	 * count distinct accounts.
	 */
	public boolean isResetTaskCompleted() {
		LOG.log(Level.FINEST, "failedAccounts {0} , passedAccounts {1} , totalAccountIdCount {2}",
				new String[] { String.valueOf(failedAccounts.size()), String.valueOf(passedAccounts.size()), String.valueOf(totalAccountIdCount) });
		int totalAttemptedAccounts = failedAccounts.size() + passedAccounts.size();
		return totalAttemptedAccounts >= totalAccountIdCount;
	}



	/**
	 * Returns the success text unless retry is enabled and at least one account failed. In that
	 * case it returns the failed-resets text filled with the failed count, the password total and
	 * retryTimePeriod. For example, 2 failed of 10 with period 1 on attempt 1 yields the
	 * retry-attempt text for "1" followed by the failure text for 2, 10 and 1.
	 */
	public String getTaskCompletedMessage()
	{
		String message = I18NUtil.getMsg("mc.Success"); // Default Success Message
		if (this.getRetryEnabled() && !this.getTotalFailedAccounts().isEmpty()) {
			message = I18NUtil.getMsg("jsp.password_rotation.failed_resets", new String[] {
					String.valueOf(this.getTotalFailedAccounts().size()), String.valueOf(this.getTotalNumberOfPasswords().size()), String.valueOf(this.getRetryTimePeriod()) });
			if (retryAttempt > 0) {
				message = I18NUtil.getMsg("jsp.password_rotation.Retry_Attempt",
						new String[] { String.valueOf(this.getRetryAttempt()) }) + message;
			}
		}
		return message;
	}

	public synchronized void setRelatedTaskAuditId(Long createdTaskId) {
       this.relatedTaskAuditId = createdTaskId;
	}

	public Long getRelatedTaskAuditId() {
		return this.relatedTaskAuditId;
	}



	public synchronized void setRelatedTaskAuditTableId(Long auditTableId) {
		this.relatedTaskAuditTableId = auditTableId;
	}

	public Long getRelatedTaskAuditTableId() {
		return this.relatedTaskAuditTableId;
	}

	public Hashtable<Long, String> getReason()
	{
		return reason;
	}

	/**
	 * Jackson serializes through every public non-static no-argument getter, including computed
	 * ones such as getTaskCompletedMessage, isResetTaskCompleted and getFailedResources, so their
	 * lookups and logging run during serialization. The text is then parsed into an org.json
	 * object.
	 */
	public JSONObject toJSON() throws JsonProcessingException {
		ObjectMapper mapper = new ObjectMapper();
		String jsonText = mapper.writeValueAsString(this);
		JSONObject json = new JSONObject(jsonText);
		return json;
	}

	/**
	 * Serializes the passed object rather than this one; this instance's state plays no part in
	 * the result.
	 */
	public JSONObject toJSON(PasswordRotationDetails passwordRotationDetails) throws JsonProcessingException {
		ObjectMapper mapper = new ObjectMapper();
		String jsonText = mapper.writeValueAsString(passwordRotationDetails);
		JSONObject json = new JSONObject(jsonText);
		return json;
	}

	/**
	 * Skipping unknown properties lets text written by toJSON be read back even though computed
	 * getters such as taskCompletedMessage have no matching setter. Values are restored only
	 * through setters Jackson can match. A parse failure propagates to the caller.
	 */
	public static PasswordRotationDetails fromJson(String metaJson) throws Exception {
		PasswordRotationDetails details = null;
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			details = mapper.readValue(metaJson, PasswordRotationDetails.class);
		return details;
	}


	public void setNewlyCreatedRetryScheduleId(Long scheduleId)
	{
      this.newlyCreatedRetryScheduleId = scheduleId;
	}

	public Long getNewlyCreatedRetryScheduleId()
	{
		return this.newlyCreatedRetryScheduleId;
	}

	public void setRetryPeriod(int retryInterval)
	{
      this.retryPeriod = retryInterval;
	}

	public int getRetryPeriod()
	{
        return this.retryPeriod;
	}

  	public void setNewlyCreatedRetryInstanceId(Long instanceId)
	{
	   this.newlyCreatedRetryInstanceId = instanceId;
	}

	public Long getNewlyCreatedRetryInstanceId()
	{
       return this.newlyCreatedRetryInstanceId;
	}

     public void setTriggeredInstanceId(Long instanceId)
	 {
		this.triggeredInstanceId = instanceId;
	 }

	 public Long getTriggeredInstanceId()
	 {
       return this.triggeredInstanceId;
	 }

	 /**
	  * The parent id set here decides which audit id keys failure rows and which retry schedule
	  * name refreshRetryScheduleIfNeeded builds and checks.
	  */
	 public void recordParentTaskAuditId(Long taskAuditId)
	 {
        this.parentTaskAuditId = taskAuditId;
	 }

	 public Long getParentTaskAuditId()
	 {
		return this.parentTaskAuditId;
	}
	/**
	 * Refreshes the retry schedule for bulk password reset operations.
	 * 
	 * Flow:
	 * 1. Read the retry details of the task and exit if retry is not enabled or the max retried count is reached.
	 * 2. If no retry schedule exists yet, create one.
	 * 3. Cooldown check: If schedule was refreshed recently within cooldown period, skip
	 * 4. Check if schedule needs refresh:
	 *    a. Get schedule time using newlyCreatedRetryInstanceId from pwdDetails
	 *    b. Calculate time difference: scheduleTime.getTime() - System.currentTimeMillis()
	 *    c. If diffInMinutes < threshold (30 min production, 0.5 min dev), proceed with refresh
	 *    d. If the schedule is still >= threshold away, exit
	 * 5. Refresh the schedule:
	 *    a. Delete existing schedule and its stored retry details
	 *    b. Create new schedule
	 * 
	 * @param pwdDetails The password rotation details object containing instance info
	 * @param fallbackRunner The batch fallback runner with isScheduleModified flag
	 */
	public void refreshRetryScheduleIfNeeded(PasswordRotationDetails pwdDetails,BatchFallbackRunner fallbackRunner) {
		
		// Measured with nanoTime so the elapsed time logged in finally is unaffected by wall-clock
		// changes.
		long startNanos = System.nanoTime();
		LOG.log(Level.FINEST, "Inside refreshRetryScheduleIfNeeded method...");
		try {
			// Reads the scheduler's retry settings for this instance and parent run; the
			// scheduleId on the next line is the parent schedule, not a retry schedule.
			JSONObject dbDetails=  PasstrixAPIFactory.getSchedulerAPI()
								.getPasswordResetTaskExecuteDetails(pwdDetails.getInstanceId(),pwdDetails.getParentTaskAuditId());

			Long scheduleId = PasstrixAPIFactory.getSchedulerAPI().getScheduleIdByInstanceId(pwdDetails.getInstanceId());

			JSONObject retryDetails =  new JSONObject();
			// Maps the database columns onto the keys that createNewRetrySchedule and
			// createAndStoreRetrySchedule read. retryattempt and retriedCount both come from
			// RETRIEDCOUNT, and a missing RETRYTIMEPERIOD falls back to
			// pwdDetails.getRetryPeriod().
			retryDetails.put("retryEnabled", dbDetails.optBoolean("RETRYROW", false));
			retryDetails.put("retryInterval", dbDetails.optInt("RETRYTIMEPERIOD", pwdDetails.getRetryPeriod()));
			retryDetails.put("retryattempt", dbDetails.optLong("RETRIEDCOUNT",  0L));
			retryDetails.put("retryCount", dbDetails.optInt("RETRYCOUNT", 0));
			retryDetails.put("parentInstanceId", pwdDetails.getInstanceId());
			retryDetails.put("parentScheduleId", scheduleId);
			retryDetails.put("retriedCount", dbDetails.optLong("RETRIEDCOUNT", 0L));
			LOG.log(Level.FINEST, "refreshRetryScheduleIfNeeded: mapped retryDetails={0} for instanceId={1}, parentTaskAuditId={2}",
					new Object[]{retryDetails, pwdDetails.getInstanceId(), pwdDetails.getParentTaskAuditId()});
			// Stops when retry is off or the parent schedule has used up its retries for this
			// parent run, so no retry schedule is created or refreshed.
			if (!retryDetails.optBoolean("retryEnabled") || PasswordRotationUtil.isMaxRetriedCountReached(scheduleId,pwdDetails.getParentTaskAuditId())) {
				return;
			}

			// All state here is read from and written to pwdDetails, which may be a different
			// object from this.
			Long retryScheduleId = pwdDetails.getNewlyCreatedRetryScheduleId();
			Long retryInstanceId = pwdDetails.getNewlyCreatedRetryInstanceId();

			// A null or non-positive id means no retry schedule has been recorded yet, so this
			// call only creates one and leaves the refresh check for a later call.
			if(retryScheduleId == null || retryScheduleId <= 0 || retryInstanceId == null || retryInstanceId <= 0)
			{
				// Use compareAndSet atomic CAS operation to prevent concurrent schedule creation
				// First to set to true gets to create, others skip
				if (fallbackRunner.isScheduleModified.compareAndSet(false, true)) {
					try {
						// Double-check after acquiring lock - another thread may have created a schedule
						retryScheduleId = pwdDetails.getNewlyCreatedRetryScheduleId();
						retryInstanceId = pwdDetails.getNewlyCreatedRetryInstanceId();
						if(retryScheduleId == null || retryScheduleId <= 0 || retryInstanceId == null || retryInstanceId <= 0) {
							// No schedule exists yet, create a new one
							LOG.log(Level.INFO, "refreshRetryScheduleIfNeeded: No retry schedule present, creating for instanceId: {0}", pwdDetails.getInstanceId());
							createNewRetrySchedule(pwdDetails, retryDetails);
							// Starts the cooldown, so a refresh within the cooldown window after
							// creation is skipped.
							pwdDetails.lastScheduleRefreshTimeMs = System.currentTimeMillis();
						}
					} finally {
						// Cleared in finally so an exception during creation cannot leave the flag
						// set and block later callers; only callers sharing the same
						// fallbackRunner exclude each other.
						fallbackRunner.isScheduleModified.set(false);
					}
				} else {
					LOG.log(Level.FINEST, "refreshRetryScheduleIfNeeded: Another thread is already creating/modifying schedule, skipping.");
				}
				return;
			}

			// Check cooldown period to prevent rapid succession recreation using timestamp
			// Development mode: cooldown = 15 seconds
			// Production mode: cooldown = max(60 seconds, retry interval * 30 seconds)
			boolean isDevMode = SystemProperties.isDeveloperModeON();
			// Example: a retry period of 5 gives max(60000, 150000) = 150000 ms, and a period of 1
			// gives the 60000 ms floor.
			long cooldownMs = isDevMode ? 15 * 1000L : Math.max(60 * 1000L, pwdDetails.getRetryPeriod() * 30 * 1000L);
			long timeSinceLastRefreshMs = System.currentTimeMillis() - pwdDetails.lastScheduleRefreshTimeMs;
			if (pwdDetails.lastScheduleRefreshTimeMs > 0 && timeSinceLastRefreshMs < cooldownMs) {
				LOG.log(Level.FINEST, "refreshRetryScheduleIfNeeded: Schedule was refreshed {0}ms ago (cooldown={1}ms), skipping. scheduleId: {2}",
						new Object[]{timeSinceLastRefreshMs, cooldownMs, retryScheduleId});
				return;
			}

			// Check if schedule needs refresh based on time difference
			// For production / development -> If diff in min is less than 30 min / 0.5
			// then switch to recreate case
			double refreshThresholdMinutes = isDevMode ? 0.5 : 30;
			Timestamp existingScheduleTime = PasstrixAPIFactory.getSchedulerAPI().getScheduleTimeByInstanceId(retryInstanceId);
			if(existingScheduleTime == null) {
                LOG.log(Level.INFO, "refreshRetryScheduleIfNeeded: Could not retrieve schedule time for instanceId: {0}, recreating schedule.", retryInstanceId);
			} else {
				// Minutes until the retry schedule fires; a time already past gives a negative
				// value and always falls below the threshold. Example in production: 20 minutes
				// ahead triggers recreation, while 45 minutes ahead returns.
				double diffInMillis = existingScheduleTime.getTime() - System.currentTimeMillis();
				double diffInMinutes = diffInMillis / (60 * 1000.0);
				if (diffInMinutes >= refreshThresholdMinutes) {
					LOG.log(Level.FINEST, "refreshRetryScheduleIfNeeded: Schedule time is {0} min away (>= {1}), no refresh needed for scheduleId: {2}",
							new Object[]{diffInMinutes, refreshThresholdMinutes, retryScheduleId});
					return;
				}
				// diffInMinutes < refreshThresholdMinutes - schedule needs refresh
				// Use compareAndSet atomic CAS operation to prevent concurrent recreation
				// First to set to true gets to create, others skip
				if (fallbackRunner.isScheduleModified.compareAndSet(false, true)) {
					try {
						LOG.log(Level.INFO, "refreshRetryScheduleIfNeeded: Schedule time is {0} min away (< {1}), recreating. Old scheduleId: {2}",
								new Object[]{diffInMinutes, refreshThresholdMinutes, retryScheduleId});
						deleteAndCreateNewSchedule(pwdDetails, retryDetails);
						// Recorded only after a successful recreation; if
						// deleteAndCreateNewSchedule throws, the timestamp keeps its old value.
						pwdDetails.lastScheduleRefreshTimeMs = System.currentTimeMillis();
					} finally {
						fallbackRunner.isScheduleModified.set(false);
					}
				} else {
					LOG.log(Level.FINEST, "refreshRetryScheduleIfNeeded: Another thread is already recreating schedule, skipping. scheduleId={0}, diffInMinutes={1}",
							new Object[]{retryScheduleId, diffInMinutes});
				}
			}
		}catch (Exception exception)
		{
			// Exceptions are logged and not rethrown, so callers cannot tell from the return
			// whether the schedule was created or refreshed.
			LOG.log(Level.SEVERE, "Exception occurred in refreshRetryScheduleIfNeeded: {0}", exception.getMessage());
		}finally {
			long elapsedMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos);
			LOG.log(Level.FINEST, "refreshRetryScheduleIfNeeded: completed in {0} ms", elapsedMs);
		}
	}

	/**
	 * Helper method to create a new retry schedule for periodic password reset operations.
	 * Called when no retry schedule exists.
	 * 
	 * @param pwdDetails The password rotation details object
	 * @param retryDetails The JSON object containing retry configuration details
	 * @throws Exception if schedule creation or storage fails
	 */
	private void createNewRetrySchedule(PasswordRotationDetails pwdDetails, JSONObject retryDetails) throws Exception {
		LOG.log(Level.FINEST, "getCustomVariables - LoginUserName : {0},Task Id : {1},Instance Id: {2},retryattempt : {3},RetryEnabled : {4}", new String[] {retryDetails.optString("LoggedInUserName"),String.valueOf(retryDetails.optLong("taskId")),String.valueOf(pwdDetails.getInstanceId()),String.valueOf(retryDetails.optLong("retryattempt")),String.valueOf(retryDetails.optBoolean("retryEnabled"))});
		// Reads the flag and interval again from retryDetails, so the method still applies these
		// checks when called with details from elsewhere.
		boolean retryEnabled = retryDetails.optBoolean("retryEnabled", false);
		int retryInterval = retryDetails.optInt("retryInterval", pwdDetails.getRetryPeriod());
		LOG.log(Level.INFO, "refreshRetryScheduleIfNeeded: retryEnabled={0}, retryInterval={1} for instanceId: {2}", 
				new Object[]{retryEnabled, retryInterval, pwdDetails.getInstanceId()});
		
		// A disabled retry or an interval of zero or less creates nothing.
		if (retryEnabled && retryInterval > 0) {
			long retryAttempt = retryDetails.optLong("retryattempt", 0L);
			PasstrixAPIFactory.getSchedulerAPI().getScheduleIdByInstanceId(pwdDetails.getInstanceId());
			
			// Check if max retry count is already reached before creating a new schedule
			int maxRetryCount = retryDetails.optInt("retryCount", 0);
			// A maxRetryCount of 0 switches this check off. Example: a limit of 3 with attempt 3
			// skips creation, while attempt 2 goes on to create.
			if (maxRetryCount > 0 && retryAttempt >= maxRetryCount) {
				LOG.log(Level.INFO, "refreshRetryScheduleIfNeeded: Max retry count ({0}) already reached (current attempt: {1}), skipping schedule creation for instanceId: {2}", 
						new Object[]{maxRetryCount, retryAttempt, pwdDetails.getInstanceId()});
				return;
			}

			// false lets createAndStoreRetrySchedule reuse a schedule of the same name instead of
			// replacing it.
			createAndStoreRetrySchedule(pwdDetails, retryDetails, retryInterval, false);
		} else {
			LOG.log(Level.INFO, "refreshRetryScheduleIfNeeded: Retry not enabled or interval is 0, skipping schedule creation for instanceId: {0}", pwdDetails.getInstanceId());
		}
	}

	//This method deletes the stored retry schedule corresponding to this parent instance/task and stores the newly created execution details.
	//This handles deleting the previously stored retry details for the schedule too.
	public void deleteAndCreateNewSchedule(PasswordRotationDetails pwdDetails,JSONObject retryDetails) throws Exception {
		LOG.log(Level.FINEST, "Inside deleteAndCreateNewSchedule method for instanceId: {0}", pwdDetails.getInstanceId());
		Long retryScheduleId = pwdDetails.getNewlyCreatedRetryScheduleId();
		Long retryInstanceId = pwdDetails.getNewlyCreatedRetryInstanceId();
		LOG.log(Level.FINEST, "Deleted Retry Schedule id : {0} and instance id : {1}", new Object[]{retryScheduleId, retryInstanceId});
		// The old schedule and its stored retry details are removed before the new ones are
		// created, so the new entries are not mixed with stale ones; if creation then fails, the
		// old schedule is already gone.
		PasstrixAPIFactory.getSchedulerAPI().deleteSchedulebyScheduleID(retryScheduleId);
		PasswordRotationUtil.deletePreviousStoredRetryDetails(retryInstanceId,pwdDetails.getParentTaskAuditId());

		// Uses the interval from retryDetails, or the period on pwdDetails when the key is absent.
		int retryInterval = retryDetails.optInt("retryInterval", pwdDetails.getRetryPeriod());
		createAndStoreRetrySchedule(pwdDetails, retryDetails, retryInterval, true);

	}

	/**
	 * Builds the retry schedule name, then reuses a schedule of that name, replaces it or creates
	 * a new one. It stores the parent-to-retry link through PasswordRotationUtil and writes the
	 * new schedule id, instance id and interval back onto pwdDetails.
	 */
	private void createAndStoreRetrySchedule(PasswordRotationDetails pwdDetails,JSONObject retryDetails,int retryInterval, boolean isRecreation) throws Exception {
		Long scheduleId = PasstrixAPIFactory.getSchedulerAPI().getScheduleIdByInstanceId(pwdDetails.getInstanceId());
		// optLong falls back to these defaults only when retryDetails lacks the key;
		// refreshRetryScheduleIfNeeded always puts both keys.
		Long parentInstanceId = retryDetails.optLong("parentInstanceId", pwdDetails.getInstanceId());
		Long parentScheduleId = retryDetails.optLong("parentScheduleId", scheduleId);
		Long retriedCount = retryDetails.optLong("retriedCount", 0L);

		String currentScheduleName = PasstrixAPIFactory.getSchedulerAPI().getScheduleNameByInstanceId(pwdDetails.getInstanceId());
		long retryAttempt = retryDetails.optLong("retryattempt", 0L);
		// Example: a current schedule "Nightly", parent audit id 17 and attempt 2 give
		// "Nightly_TaskAuditId_17_Retry_2". The name identifies one retry per parent run and
		// attempt, which is how an existing retry schedule is found below.
		String retryScheduleName = currentScheduleName + "_TaskAuditId_" + pwdDetails.getParentTaskAuditId() + "_Retry_" + retryAttempt;

		LOG.log(Level.INFO, "refreshRetryScheduleIfNeeded: Creating new retry schedule with name: {0} for instanceId: {1} , pwdDetails :{2} , isReCreation : {3}", new Object[]{retryScheduleName, pwdDetails.getInstanceId(), pwdDetails, isRecreation});

		boolean isScheduleAvailable = PasstrixAPIFactory.getSchedulerAPI().isScheduleAvailableInSchedule(retryScheduleName, 0, false);
		LOG.log(Level.FINEST, "refreshRetryScheduleIfNeeded: Checking existing schedule with name: {0}, isScheduleAvailable: {1}",new Object[]{retryScheduleName, isScheduleAvailable});
		
		if(isScheduleAvailable) {
			// On first creation, an existing schedule with this name is adopted and its ids are
			// written onto pwdDetails, with no new retry-detail rows stored.
			if (!isRecreation) {
				// Reuse existing schedule instead of deleting and recreating
				Long existingInstanceId = PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName(retryScheduleName);
				Long existingScheduleId = PasstrixAPIFactory.getSchedulerAPI().getScheduleIdByInstanceId(existingInstanceId);
				LOG.log(Level.INFO, "refreshRetryScheduleIfNeeded: Retry schedule already exists - name: {0}, reusing instanceId: {1}, scheduleId: {2}",
						new Object[]{retryScheduleName, existingInstanceId, existingScheduleId});
				pwdDetails.setNewlyCreatedRetryScheduleId(existingScheduleId);
				pwdDetails.setNewlyCreatedRetryInstanceId(existingInstanceId);
				pwdDetails.setRetryPeriod(retryInterval);
				return;
			} else {
				// On recreation, the same-name schedule is deleted so the createSchedule call
				// below does not meet a schedule already holding that name.
				PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchName(retryScheduleName, false, 0);
			}
		}

		ScheduleUtil util = new ScheduleUtil();
		// The interval is passed to the schedule builder as text; the name and workflow set next
		// identify this retry run.
		ScheduleContext scheduleContext = util.constructScheduleContextForLater(String.valueOf(retryInterval));
		scheduleContext.setScheduleName(retryScheduleName);

		scheduleContext.setWorkFlowName("PasswordRotationWorkFlow");

		scheduleContext.setSkipMissedSchedule(false);
		Long newInstanceId = PasstrixAPIFactory.getSchedulerAPI().createSchedule(scheduleContext);
		
		// Fallback: if createSchedule returned null/0,
		// look up the existing schedule's instanceId by name
		if (newInstanceId == null || newInstanceId == 0L) {
			LOG.log(Level.WARNING, "refreshRetryScheduleIfNeeded: createSchedule returned null/0 for name: {0}. Schedule creation may have failed or was handled by another thread.", retryScheduleName);
			// Looks the name up again in case the schedule exists anyway; if it does not, the
			// method returns without changing pwdDetails.
			if (PasstrixAPIFactory.getSchedulerAPI().isScheduleAvailableInSchedule(retryScheduleName, 0, false)) {
				newInstanceId = PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName(retryScheduleName);
				LOG.log(Level.INFO, "refreshRetryScheduleIfNeeded: Found existing schedule after failed creation - name: {0}, instanceId: {1}", new Object[]{retryScheduleName, newInstanceId});
			} else {
				LOG.log(Level.SEVERE, "refreshRetryScheduleIfNeeded: Schedule creation failed and no schedule found with name: {0}", retryScheduleName);
				return;
			}
		}

		if (newInstanceId != null && newInstanceId != 0L) {
			Long newScheduleId = PasstrixAPIFactory.getSchedulerAPI().getScheduleIdByInstanceId(newInstanceId);
			LOG.log(Level.INFO, "refreshRetryScheduleIfNeeded: Created new retry schedule - name: {0}, instanceId: {1}, scheduleId: {2}", 
					new Object[]{retryScheduleName, newInstanceId, newScheduleId});
			// Used only in the log lines below to tell first creation from recreation.
			String logPrefix = isRecreation ? "DELETE " : "CREATE";

			// Treat both null and "same instance" as same-instance case
			if (parentInstanceId != null && newInstanceId != null && !parentInstanceId.equals(newInstanceId)) {
				LOG.log(Level.FINEST,"refreshRetryScheduleIfNeeded: If {0} Storing retry details for new schedule. parentInstanceId: {1}, newInstanceId: {2}, parentScheduleId: {3}, retriedCount: {4}",
						new Object[]{logPrefix, parentInstanceId, newInstanceId, parentScheduleId, retriedCount});
				PasswordRotationUtil.storePeriodicPasswordResetRetryDetails(newInstanceId, newScheduleId, parentInstanceId, parentScheduleId, retriedCount, true, false,pwdDetails.getRelatedTaskAuditId(),pwdDetails.getParentTaskAuditId());
			} else {
				LOG.log(Level.FINEST,"refreshRetryScheduleIfNeeded: ELSE {0} Storing retry details for new schedule with same instance. newInstanceId: {1}, parentInstanceId: {2}, parentScheduleId: {3}, retriedCount: {4}",
						new Object[]{logPrefix, newInstanceId, parentInstanceId, parentScheduleId, retriedCount});
				PasswordRotationUtil.storePeriodicPasswordResetRetryDetails(newInstanceId, newScheduleId, parentInstanceId, parentScheduleId, retriedCount, false, false, pwdDetails.getRelatedTaskAuditId(),pwdDetails.getParentTaskAuditId());
			}
			// These ids are what later calls to refreshRetryScheduleIfNeeded check for an existing
			// schedule and pass to deleteAndCreateNewSchedule.
			pwdDetails.setNewlyCreatedRetryScheduleId(newScheduleId);
			pwdDetails.setNewlyCreatedRetryInstanceId(newInstanceId);
			pwdDetails.setRetryPeriod(retryInterval);
		} else {
			LOG.log(Level.SEVERE, "refreshRetryScheduleIfNeeded: instanceId is still null/0 after fallback lookup for name: {0}. Aborting retry schedule storage.", retryScheduleName);
		}
	}
}
