package com.adventnet.passtrix.tasks;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ViewScheduleDetails;
import com.adventnet.passtrix.discovery.DiscoveryUtils;
import com.adventnet.passtrix.fw.thread.daemon.impl.reset.ScheduleAccountDiscoveryFallbackDaemon;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.schedule.ScheduleUtiles;
import com.adventnet.passtrix.utils.BulkSyncDetailsUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PasswordRotationUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs account discovery over the resources of the group linked to a schedule instance.
 */
public class GroupAccountDiscoveryTask extends PMPTask {

	private Logger log = Logger.getLogger(APIkeyExpiryNotification.class.getName());

	@Override
	public boolean executePMPTask(Long instanceId) throws Exception {
		log.log(Level.INFO, "Calling Discovery Task .....");

		try {
			Long currentTime = System.currentTimeMillis();
			Timestamp timestamp = new Timestamp(currentTime);

			if (instanceId != null) {

				Row Group = getResourceGroupID(instanceId);
				if (Group != null) {

					Long groupId = (Long) Group.get("GROUPID");
					boolean isPasswdReset = (boolean) Group.get("ISPASSWDRESET");
					log.info("Going to execute group account discovery task...");

					Long userId = PasswordRotationUtil.getOwnerForGroup(groupId);
					// In MSP mode, the thread is bound to the instance's organization and the
					// owner's MSP flags before the lookups below. The finally block clears them.
					if (MSPUtil.isMSPEnabled) {
						Long orgId = MSPUtil.getOrgIdForGivenId(instanceId);
						Boolean isMSPUser = OrganizationUtil.getInstance().isMSPUser(userId);
						// The owner counts as MSP admin only when they are an MSP user and also
						// hold the Discovery feature role.
						Boolean isMSPAdmin = isMSPUser && PMPUserUtil.isUserWithFeatureRole(userId,
								Roles.FeatureRole.get("Discovery").roleName);
						PMPThreadLocal.setIsClientCall("true");
						PMPThreadLocal.setSkipOrganizationFilter("false");
						PMPThreadLocal.setOrganization(orgId.toString());
						PMPThreadLocal.setIsMSPUser(String.valueOf(isMSPUser));
						PMPThreadLocal.setIsMSPAdmin(String.valueOf(isMSPAdmin));
					}

					String scheduleName = PMPNotificationUtils.getScheduleName(instanceId);
					Long createdByUserId = AuditUtils.getScheduleCreatedUserId(instanceId);
					String createdBy = PMPUtils.getUserAuditName(createdByUserId);
					String scheduleDisplayName = ViewScheduleDetails.getScheduleDisplayName(instanceId);

					ArrayList emailIds = getUniqueEmailIds(groupId);
					ArrayList resIds = BulkSyncDetailsUtil.getResourceIdList(userId, groupId);
					SimpleDateFormat dateformat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
					Date sTime = Calendar.getInstance().getTime();
					String startTimeStr = dateformat.format(sTime);
					Long createdTaskId = null;
					// Only the task audit start is written here. The finish is written by the
					// consumer handed to the fallback daemon.
					createdTaskId = AuditUtils.taskAudit_Start(scheduleName, createdBy, getTaskOperationType(),
							scheduleDisplayName);
					Long finalCreatedTaskId = createdTaskId;

					// Records a success finish for the audit id captured here. A failure is logged
					// and not rethrown.
					Consumer<GroupAccountDiscoveryDetails> postProcess = dteals -> {
						try {
							AuditUtils.taskAudit_Finish(finalCreatedTaskId, I18NUtil.getMsg("mc.Success"), scheduleName,
									AuditConstants.passwordResetSchedule, scheduleDisplayName);
						} catch (Exception exception) {
							log.log(Level.SEVERE,
									"Exception while recording task audit finish " + exception.getMessage(), exception);
						}
					};
					// Registered before the null check on resIds, so it is queued even when no
					// discovery runs.
					ScheduleAccountDiscoveryFallbackDaemon.fallbackConsumerAccountDiscovery.add(postProcess);

					if (resIds != null) {
						// The same string array feeds both the job details (parsed back to Long)
						// and bulkAccountDiscovery.
						String[] resourceIds = new String[resIds.size()];
						for (int i = 0; i < resIds.size(); i++) {
							resourceIds[i] = resIds.get(i).toString();
						}
						GroupAccountDiscoveryDetails groupAccountDiscoveryDetails = new GroupAccountDiscoveryDetails();
						groupAccountDiscoveryDetails.loadResourceIdsFromStringArray(resourceIds);
						groupAccountDiscoveryDetails.setGroupId(groupId);
						groupAccountDiscoveryDetails.setInstanceId(instanceId);
						groupAccountDiscoveryDetails.setLoginUserName("System");
						groupAccountDiscoveryDetails.setTaskAuditId(createdTaskId);
						groupAccountDiscoveryDetails.setStartTime(startTimeStr);
						groupAccountDiscoveryDetails.setIsPasswordReset(isPasswdReset);
						groupAccountDiscoveryDetails.setMailIds(emailIds);
						// Audit values and job details are stored under instanceId before the
						// daemon for that instance starts and before discovery begins.
						ScheduleUtiles.storeTaskAuditRelatedValues(instanceId, createdTaskId,
								AuditUtils.AuditTableId.PTRX_TASKAUDIT.getTableId());

						ScheduleAccountDiscoveryFallbackDaemon.updateAccountDiscoveryJobDetails(instanceId,
								groupAccountDiscoveryDetails);
						ScheduleAccountDiscoveryFallbackDaemon.startDaemon(instanceId);
						DiscoveryUtils.bulkAccountDiscovery(resourceIds, "System", "localhost", null, groupId, emailIds,
								startTimeStr, isPasswdReset, instanceId);

					}

				}
			}
			return true;

		} catch (Exception ex) {
			ex.printStackTrace();
			
			return false;
		}finally {
			if (MSPUtil.isMSPEnabled) {
				PMPThreadLocal.clearClientThreadSettings();
			}
		}

	}

	@Override
	public String getTaskOperationType() {

		return AuditConstants.accountDiscoverySchedule;
	}

	@Override
	public String getTaskName() {

		return "";
	}

	@Override
	public Call_Execute_Task_For getExecutionOrgMode() {

		return Call_Execute_Task_For.CURRENT_ORG_FROM_INSTANCE_ID;
	}

	/**
	 * Returns false because this task writes its own audit start and finish.
	 */
	@Override
	public boolean recordTaskAudit() {
	return false;
	}

	/**
	 * Returns the first schedule row for the instance, or null when none exists.
	 */
	public static Row getResourceGroupID(Long instanceid) throws Exception {
	    DataObject dataObj = PersistenceHandler.getObjects("Ptrx_GrpAccDiscoverySchedule", "INSTANCEID", instanceid);
	    Row groupRow = null;
	    if (dataObj.containsTable("Ptrx_GrpAccDiscoverySchedule")) {
	    	groupRow = dataObj.getFirstRow("Ptrx_GrpAccDiscoverySchedule");
	    }
		return groupRow;
	}
	/**
	 * Collects unique recipient mail ids in the order found. User-level and user-group-level
	 * recipients are added only when the non-default flag ("7") is also set. Configured mail ids
	 * are added whenever their flag is set. Any exception returns null.
	 */
	private ArrayList getUniqueEmailIds(Long groupId) {
		try {
			ArrayList resGrpNotifyId = new ArrayList(); //Stores the notification id for the given resource group.
			ArrayList notifiedUserId = new ArrayList();    //Stores the userid who are configured to receive notification on separate user level.
			ArrayList resNotifyId = new ArrayList(); //Stores the notification id for the given resource.
			ArrayList notifiedUserGrpId = new ArrayList();    //Stores the userid who are configured to receive notification on user group level.
			ArrayList notifyMailId = new ArrayList(); //Stores the mailid configured for notification.
			ArrayList allMailIds = new ArrayList(); //Stores all unique mail ids to be notified.

			boolean notifyUserMailStat = false;

			resGrpNotifyId.add(groupId);

			resNotifyId = PMPNotificationUtils.getResNotifiedID(resGrpNotifyId,"GROUP_ACCOUNT_DISCOVERY"); //Check whether notification id present in notification table for the given resid.

			boolean notifyUserTypeStat = false;
			notifyUserTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "3"); //Check whether notification type set for user.

			boolean notifyUserOtherStat = false;
			notifyUserOtherStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "7"); //Check whether notification configured other than default.

			boolean notifyUserGrpTypeStat = false;
			notifyUserGrpTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "4"); //Check whether notification type set for user group.

			notifyUserMailStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "5"); //Check whether notification type set for mail id.
			if (notifyUserTypeStat && notifyUserOtherStat) {
				notifiedUserId = PMPNotificationUtils.getNotifiedUserId(resNotifyId); //Fetch the user id configured to get notification.

				if ((notifiedUserId != null) && (!notifiedUserId.isEmpty())) { //Check if user id present.
					int len = notifiedUserId.size();
					for (int i = 0;i < len;i++) {
						String emailId = PersistenceHandler.getEmail((Long)notifiedUserId.get(i)); //Fetch the mail id for the user.
						if (!allMailIds.contains(emailId)) { //Check if mail id already present in all mailids array.
							allMailIds.add(emailId);  //Add mail to all mailids array.
						}
					}
				}
			}
			if (notifyUserGrpTypeStat && notifyUserOtherStat) {
				notifiedUserGrpId = PMPNotificationUtils.getNotifiedUserGrpId(resNotifyId); //Fetch the user group id configured to get notification.

				if ((notifiedUserGrpId != null) && (!notifiedUserGrpId.isEmpty())) { //Check if user group id present.
					int len = notifiedUserGrpId.size();
					for (int i = 0;i < len;i++) {
						String emailId = PersistenceHandler.getEmail((Long)notifiedUserGrpId.get(i)); //Fetch the mail id for the user.
						if (!allMailIds.contains(emailId)) { //Check if mail id already present in all mailids array.
							allMailIds.add(emailId); //Add mail to all mailids array.
						}
					}
				}
			}
			if (notifyUserMailStat) {
				notifyMailId = PMPNotificationUtils.getNotifyMailId(resNotifyId); //Fetch the mail id configured to get notification.
			}
			int k = 0;
			// notifyMailId stays empty when the mail flag is off, so this loop adds nothing.
			for (k = 0;k < notifyMailId.size();k++) {
				if (!allMailIds.contains(notifyMailId.get(k))) { //Check if mail id already present in all mailids array.
					allMailIds.add(notifyMailId.get(k)); //Add mail to all mailids array.
				}
			}
			return allMailIds;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	@Override
	public void stopTask() throws Exception {

		log.log(Level.INFO, "stop Discovery Task called");
	
	}


}
