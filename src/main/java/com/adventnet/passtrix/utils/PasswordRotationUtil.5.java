package com.adventnet.passtrix.utils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.ChangePassword;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PasswordHandler;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.dto.BatchFallbackRunner;
import com.adventnet.passtrix.fw.thread.daemon.impl.reset.ScheduledDynamicGroupResetDaemon;
import com.adventnet.passtrix.fw.thread.daemon.impl.reset.fallback.PasswordResetFallbackDaemon;
import com.adventnet.passtrix.tasks.PasswordRotationDetails;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import org.json.JSONObject;

public class PasswordRotationUtil {
	private static Logger log = Logger.getLogger(PasswordRotationUtil.class.getName());
	
	/**
	 * Resets each account in accList and records the outcome in pwdDetails. Accounts on resources
	 * without sync support are only listed as not supported. An exception for one account is
	 * logged and the loop moves on to the next.
	 */
	public static PasswordRotationDetails resetPasswordForAccounts(PasswordRotationDetails pwdDetails,ArrayList accList,Long genPassword,String password,boolean isReset,int resetType, Long groupId,String operatedName, String reason,String sharedUserName) throws Exception {
		int size = accList.size();
		String newpassword = null;
		pwdDetails.getInstanceId();
		Long policyId = getResourceGroupPolicyId(groupId);
		// Generated once before the loop, so when genPassword is 4 every account in this call
		// receives the same password.
		String rotatedPassword = PasswordGenerator.generatePassword(policyId);
		String message = "FAILURE";
        Long accountId=null, resourceId=null;
        String resourceName=null,accountName=null;
		for(int i=0;i<size;i++) {
            try{
                accountId = (Long) accList.get(i);
        		resourceId = PMPNotificationUtils.getResourceId(accountId);
        		resourceName = PersistenceHandler.getResourceName(resourceId);
        		accountName = PMPUtils.getAccountName(accountId); 
        		String osType = PersistenceHandler.getOSType(resourceId);
        		
        		boolean isSyncAvailable = isResourceSyncAvailable(resourceId);
        		if(!isSyncAvailable) {
        			pwdDetails.addNotSupportedAccounts(resourceId,accountId);
        			// The unsupported-resource failure is audited only when the reset came from
        			// the user tab.
        			if(reason.equals(I18NUserUtil.getMsg("java.notes.Reset_from_user_tab"))) {
        				PersistenceHandler.resourceAudit(resourceName, accountName, PMPUtils.getUserAuditName(pwdDetails.getUserId()) ,"localhost", AuditConstants.passwordChangeFailed,reason+I18NUserUtil.getMsg("java.notes.Resource_not_supported"),sharedUserName);
        			}
        			// Skipping here keeps the account out of both the changed list and the failed
        			// list.
        			continue;
        		}
        		
                // 2 and 3: given password, 4: one password generated for the whole group,
                // 5: generated from the account's own policy, otherwise: generated per account from the group policy
                if(genPassword.longValue() == 2L || genPassword.longValue() == 3L) {
                	newpassword = password;
                } else if(genPassword.longValue() == 4L) {
                	newpassword = rotatedPassword;
                } else if(genPassword.longValue() == 5L) {
                	Long accPolicyId = ResourceUtils.getAccountPolicyId(accountId);
                	newpassword = PasswordGenerator.generatePassword(accPolicyId);
                } else {
                	newpassword = PasswordGenerator.generatePassword(policyId);
                }
        		// Mode 3 also uses the given password but additionally marks it as viewable.
        		if(genPassword.longValue() == 3L) {
        			pwdDetails.setPasswordViewStatus(true);
        		}
        		message = ChangePassword.ChangeRemotePasswordFromSchTask(accountName, resourceName, resourceId, accountId, newpassword, osType, isReset, resetType, groupId, pwdDetails,operatedName,reason,sharedUserName);
            }catch(Exception aex){
                log.log(Level.SEVERE,"Exception occured while resetPasswordForAccounts for account :"+accountId+" Message : "+aex.getMessage());
            }
			// Runs even when the try block threw, so every sync-capable account gets a recorded
			// status.
			pwdDetails = processChangePasswordStatusMessage(pwdDetails,message,accountId,resourceId,groupId,resourceName,accountName);
		}
		return pwdDetails;
	}

	/**
	 * Sorts one account's result. SUCCESS and AGENT_SUCCESS count as changed. The dormant-account
	 * message counts as both disabled and failed. Any other message, including null, is a failure
	 * and the message is kept as the reason. A null pwdDetails is returned unchanged.
	 */
	public static PasswordRotationDetails processChangePasswordStatusMessage(PasswordRotationDetails pwdDetails, String message, Long accountId, Long resourceId, Long groupId,String resourceName, String accountName) throws Exception {
		if(pwdDetails != null) {
			Long instanceId = pwdDetails.getInstanceId();
			if("SUCCESS".equals(message) || "AGENT_SUCCESS".equals(message)) {
				pwdDetails.addChangedAccount(accountId,resourceId);
				// A stack entry needs a schedule instance, so manual runs without one skip it.
				if(instanceId != null) { 
					pwdDetails.addAccountInStack(instanceId,groupId,resourceName,accountName);
				}
				updateResGrpPasswordRotationFailureTable(accountId,pwdDetails.getRelatedTaskAuditId());
				return pwdDetails;
			}
			if(I18NUserUtil.getMsg("java.ChangePassword.Operation_is_not_allowed_for_dormant_account").equals(message)) {
				pwdDetails.addDisabledPasswordResetAccount(accountId);
				pwdDetails.addFailedAccount(accountId,resourceId);
				pwdDetails.addReasonForAccount(accountId,message);
				return pwdDetails;
			}
			pwdDetails.addFailedAccount(accountId,resourceId);
			pwdDetails.addReasonForAccount(accountId,message);
		}
		return pwdDetails;
	}
	
	/**
	 * Moves cal1 forward by "days" until it is no earlier than cal2, raising util's next-schedule
	 * count once per step. cal1 is changed in place. For example, cal1 on day 1, cal2 on day 10
	 * and days "7" give day 8 and then day 15, and the count goes up by 2. days must parse as a
	 * positive integer, otherwise parsing throws or the recursion never stops.
	 */
	public static Calendar calculateNotification(ScheduleUtil util, Calendar cal1, Calendar cal2, String days, String hh, String mm) throws Exception {
		if(isAllowed(cal1,cal2)) {
			return cal1;
		} 
		cal1.add(Calendar.DATE,new Integer(days));
		util.setNextSchedule(util.getNextSchedule()+1);
		return calculateNotification(util,cal1,cal2,days,hh,mm);
	}
	
	public static boolean isAllowed(Calendar cal1,Calendar cal2) throws Exception {
		// An equal time counts as allowed.
		if(cal1.compareTo(cal2) >= 0) {
			log.log(Level.FINEST,"Computed Date can be used as notification start date");
			return true;
		} else {
			log.log(Level.FINEST,"Compute the notification date based on next schedule date");
			return false;
		}
	}
	
	public static boolean resetPasswordForCriteriaGroup(Long groupId, Long instanceId, ArrayList<Consumer<PasswordRotationDetails>> fallbackConsumers, JSONObject resetDetails) throws Exception
	{
		return resetPasswordForCriteriaGroup(groupId,false,0,instanceId,fallbackConsumers,resetDetails);
	}

	public static boolean resetPasswordForCriteriaGroup(Long groupId, boolean isReset, int resetType) throws Exception
	{
		return resetPasswordForCriteriaGroup(groupId,false,0,null,null,null);
	}

	/**
	 * Returns true when the accounts were handed to the reset daemon, which finishes the work
	 * later. Returns false when the task was completed and audited here.
	 */
	public static boolean resetPasswordForCriteriaGroup(Long groupId, boolean isReset, int resetType, Long instanceId, ArrayList<Consumer<PasswordRotationDetails>> fallbackConsumers, JSONObject resetDetails) throws Exception {
		log.log(Level.FINEST,"Inside resetPasswordForCriteriaGroup method....");
		Long parentTaskAuditId = 0L;
		getOwnerForGroup(groupId);
		Map<Long, Set<Long>> accList = null;
		boolean retryEnabled = "true".equals(PMPThreadLocal.getCustomVariablesElement("RetryEnabled"));
		// A missing RetryAttempt means 0, which is the first run. Any positive value means only
		// accounts from the earlier attempt are loaded.
		int retryAttempt = PMPThreadLocal.getCustomVariablesElement("RetryAttempt") != null ? Integer.parseInt(PMPThreadLocal.getCustomVariablesElement("RetryAttempt")) : 0;   
		if(retryAttempt > 0){
			if(resetDetails != null && resetDetails.has("parentTaskAuditId")) {
				parentTaskAuditId = resetDetails.getLong("parentTaskAuditId");
			}
			accList = getResetAttemptAccountIds(instanceId, retryAttempt, parentTaskAuditId);
		}else {
		accList = PasswordHandler.getCriteriaGrpAccIdsWithResIds(groupId);
		}
		if(accList == null || accList.isEmpty()) {
			log.log(Level.INFO,"Dynamic Group - No retry data to attempt in this retry attempt. Returning empty and willnot perform further retries retryAttempt : ", new Object[]{retryAttempt});
		}
		// Without a schedule end time this is treated as a resume. Accounts already shown as
		// changed in the audit for this instance are removed from their resource's set.
		if (PMPThreadLocal.getCustomVariablesElement("scheduleEndTime") == null || "".equals(PMPThreadLocal.getCustomVariablesElement("scheduleEndTime"))) {
			ArrayList pwdChangedAccountList = getpwdChangedAccountIdsFromAuditTable(instanceId, groupId);
			if ((pwdChangedAccountList != null && !pwdChangedAccountList.isEmpty()) && accList != null) { // for retry and resume, the below would only consider failed and pwdNot changed yet accounts.
				for (Map.Entry<Long, Set<Long>> accountIds : accList.entrySet()) {
					Set<Long> thisResourceAccountIds = accountIds.getValue();
					if (accountIds == null) {
						continue;
					}
					thisResourceAccountIds.removeAll(pwdChangedAccountList);
					accList.put(accountIds.getKey(), thisResourceAccountIds);
				}
				}
			log.log(Level.FINEST, "Failed or pwdNot changed accounts size = {0}", accList != null ? accList.size() : 0);
		}
		List<Long> syncTypeNotSupportedResources = new ArrayList<>();
		if(accList != null && !accList.isEmpty()) {
			for (Long resourceId : accList.keySet()) {
				if (!isResourceSyncAvailable(resourceId)) {
					syncTypeNotSupportedResources.add(resourceId);
				}
			}
			// Whole resources without sync support are removed, so neither the daemon nor the
			// one-way agent lookup sees their accounts.
			accList.keySet().removeAll(syncTypeNotSupportedResources);
		}
		List<Long> allAccounts = accList != null 
				? accList.values()
						.stream()
						.flatMap(Collection::stream)
						.collect(Collectors.toList())
				: Collections.emptyList();
		// Accounts reached through a one-way agent are changed by the agent, so a notify task is
		// queued for them.
		ArrayList oneWayAgentAccIds = PMPNotificationUtils.getIsOneWayAgentRGrpAccId(allAccounts);
		if(!oneWayAgentAccIds.isEmpty()) {
			PMPNotificationUtils.insertNotifyAgentScheduleTask(instanceId, "PASSWORDCHANGE", oneWayAgentAccIds);
		}
		PasswordRotationDetails pwdDetails = new PasswordRotationDetails();
		pwdDetails.setRetryAttempt(retryAttempt);
		pwdDetails.setRetryEnabled(retryEnabled);
		if(instanceId != null) {
			pwdDetails.setInstanceId(instanceId);
			pwdDetails.getInstanceId();
			pwdDetails.getGroupId();
			String scheduleStartTime = getCurrentScheduleTime(pwdDetails);
			pwdDetails.setCurrentScheduleTime(scheduleStartTime);
		}
		String taskIdStr = PMPThreadLocal.getCustomVariablesElement("taskId");
		if(taskIdStr != null && !taskIdStr.isEmpty()){
			pwdDetails.setTaskId(Long.parseLong(taskIdStr));
		}
		setMailIdsForNotification(pwdDetails,"AFTER_PWD_ROTATION",groupId);
		Long genPassword = new Long(1L);
		String password ="";
		// Only a scheduled run reads the schedule row. A reset keeps genPassword 1 and an empty
		// password.
		if(!isReset) {
			DataObject pwdRotSchDO = PersistenceHandler.getObjects("Ptrx_PwdRotSchedule","GROUPID",groupId);
	        Row row = pwdRotSchDO.getFirstRow("Ptrx_PwdRotSchedule");
	        genPassword = (Long) row.get("PWDTOUSE");
			
			// For mode 4 the shared password is generated only on the first attempt and stored
			// encrypted. Retries decrypt and reuse it, so all accounts end up with one value.
			if(genPassword.longValue() == 4L && retryAttempt <= 0) {
				Long policyId = getResourceGroupPolicyId(groupId);
				password = PasswordGenerator.generatePassword(policyId);
				row.set("SCHPASSWORD", PasstrixCryptoUtil.encrypt(password));
				pwdRotSchDO.updateRow(row);
				PersistenceHandler.update(pwdRotSchDO);	
			} else {
				password = PasstrixCryptoUtil.decrypt((String) row.get("SCHPASSWORD"));
			}
			Long loginUserId = (Long) row.get("USERID");
			String userName = PMPUtils.getUserName(loginUserId);
			pwdDetails.setUserName(userName);
			pwdDetails.setUserId(loginUserId);
		}
		Date time = Calendar.getInstance().getTime();
		pwdDetails.setStartTime(time);
		String groupName = PMPUtils.getGroupName(groupId);
		pwdDetails.setGroupName(groupName);
		Long ownerId = getOwnerForGroup(groupId);
		String owner = PMPUtils.getUserName(ownerId);
		pwdDetails.setOwner(owner);
		pwdDetails.setOwnerId(ownerId);
		// TASKAUDITID and TASKAUDITTABLEID must be set in the thread-local variables, otherwise
		// parseLong throws NumberFormatException.
		pwdDetails.setRelatedTaskAuditId(Long.parseLong(PMPThreadLocal.getCustomVariablesElement("TASKAUDITID")));
		pwdDetails.setRelatedTaskAuditTableId(Long.parseLong(PMPThreadLocal.getCustomVariablesElement("TASKAUDITTABLEID")));
		pwdDetails.recordParentTaskAuditId(resetDetails != null && resetDetails.has("parentTaskAuditId") ? resetDetails.getLong("parentTaskAuditId") : 0L);
		pwdDetails.setTriggeredInstanceId(resetDetails != null && resetDetails.has("triggeredInstanceId") ? resetDetails.getLong("triggeredInstanceId") : 0L);
		// A retry schedule is recorded only when all three keys are present.
		if(resetDetails != null && !resetDetails.isEmpty() && resetDetails.has("newlyCreatedInstanceId") && resetDetails.has("newlyCreatedScheduleId") && resetDetails.has("retryInterval")){
			pwdDetails.setNewlyCreatedRetryScheduleId(resetDetails.getLong("newlyCreatedScheduleId"));
			pwdDetails.setNewlyCreatedRetryInstanceId(resetDetails.getLong("newlyCreatedInstanceId"));
			pwdDetails.setRetryPeriod(resetDetails.getInt("retryInterval"));
		}
		log.log(Level.FINEST,"[resetPasswordForCriteriaGroup] : fallback consumer size {0}", fallbackConsumers != null ? fallbackConsumers.size() : 0);
		// With consumers and accounts present, the work is queued and the daemons are started.
		// Start failures are logged, yet true is still returned.
		if(fallbackConsumers != null && !fallbackConsumers.isEmpty() && accList != null && !accList.isEmpty()) { // Accounts are fed to the reset daemon's queue and processed there
			ScheduledDynamicGroupResetDaemon.feedDataToQueue(pwdDetails,accList,genPassword,password,isReset,resetType,groupId,null,fallbackConsumers); 
			try
			{
				log.log(Level.FINEST,"[resetPasswordForCriteriaGroup] : ScheduledDynamicGroupResetDaemon starting ");
				log.log(Level.FINEST,"[resetPasswordForCriteriaGroup] :  ScheduledDynamicGroupResetDaemon.scheduledDynamicGroupResetDaemonThread.isAlive = {0}",ScheduledDynamicGroupResetDaemon.scheduledDynamicGroupResetDaemonThread.isAlive());
				log.log(Level.FINEST,"[resetPasswordForCriteriaGroup] : ScheduledDynamicGroupResetDaemon.scheduledDynamicGroupResetDaemonThread.getState = {0}  ",ScheduledDynamicGroupResetDaemon.scheduledDynamicGroupResetDaemonThread.getState());
				PasswordResetFallbackDaemon.getInstance().setOrgProperties(instanceId);
				PasswordResetFallbackDaemon.getInstance().startDaemon(pwdDetails.getInstanceId(),pwdDetails.getRelatedTaskAuditId());
				ScheduledDynamicGroupResetDaemon.start();
				log.log(Level.FINEST,"[resetPasswordForCriteriaGroup] : ScheduledDynamicGroupResetDaemon started ");
			}
			catch (Exception exception){
				log.log(Level.SEVERE,"Exception occurred while starting ScheduledDynamicGroupResetDaemon : " + exception.getMessage(),exception);
			}
						return true;
		}
		// With nothing handed to the daemon, retry scheduling and the task-finish audit happen
		// right away.
		BatchFallbackRunner fallbackRunner = new BatchFallbackRunner(pwdDetails);
        pwdDetails.refreshRetryScheduleIfNeeded(pwdDetails,fallbackRunner);
		isResetScheduleNeeded(pwdDetails,fallbackRunner);
		String finalScheduleName = (PasstrixAPIFactory.getSchedulerAPI()).getScheduleNameByInstanceId(pwdDetails.getInstanceId());
		String finalTaskName = AuditUtils.getTaskAuditName(finalScheduleName);
		String status = pwdDetails.getTaskCompletedMessage();
		AuditUtils.taskAudit_Finish(pwdDetails.getRelatedTaskAuditId(), status, finalScheduleName,
				AuditConstants.passwordResetSchedule, finalTaskName);
		return false;
	}
	
	public static boolean resetPasswordForGroup(Long groupId, Long instanceId,ArrayList<Consumer<PasswordRotationDetails>> fallbackConsumers, JSONObject resetDetails) throws Exception 
	{
		return resetPasswordForGroup(groupId, false, 0,instanceId,fallbackConsumers,resetDetails);
	}
	
}
