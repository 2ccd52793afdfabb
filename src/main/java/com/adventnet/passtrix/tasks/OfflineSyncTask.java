/*
 * Runs a one-time scheduled job tied to an offline export. It loads the export's saved details by
 * instance id, deletes the exported file from the cloud store chosen by the schedule's name
 * prefix, audits the result, and may then give each exported account a new password. When
 * multi-tenant mode is on, the instance's organization is placed in thread-local settings first
 * and cleared in the finally block. Once the work completes, the schedule itself is deleted, so
 * each export is handled once.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.ChangePassword;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPOfflineUtils;
import com.adventnet.passtrix.utils.PasswordGenerator;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OfflineSyncTask extends PMPTask
{
	private Logger log = Logger.getLogger(OfflineSyncTask.class.getName());

	/**
	 * Returns true when no exception occurs, including when no offline details exist for the
	 * instance. Any exception from a lookup, delete, reset or schedule call is printed and yields
	 * false.
	 */
	@Override
	public boolean executePMPTask(Long instanceId) throws Exception
	{
		Long accountID;
		String password;
		try
		{
			log.info("Going to execute offline sync task...");
			Long scheduleId = PasstrixAPIFactory.getSchedulerAPI().getScheduleIdByInstanceId(instanceId);
			if(instanceId != null)
			{
				// These thread-local values scope the later lookups to the organization that owns
				// this instance. They must be set before the offline details are read.
				if(MSPUtil.isMSPEnabled){
					Long orgId = MSPUtil.getOrgIdForGivenId(instanceId);
					PMPThreadLocal.setIsClientCall("true");
					PMPThreadLocal.setSkipOrganizationFilter("false");
					PMPThreadLocal.setOrganization(orgId.toString());
					PMPThreadLocal.setIsMSPUser("false");
					PMPThreadLocal.setIsMSPAdmin("false");
				}
				// A null result skips everything below, including deletion of the schedule.
				Hashtable hash =PMPOfflineUtils.getOfflineSyncDetails(instanceId);
				String scheduleName = PasstrixAPIFactory.getSchedulerAPI().getScheduleNameByScheduleID(scheduleId);
				if(hash != null)
				{
					String accIds =(String)hash.get("ACC_IDS");
					String fileName = (String)hash.get("FILENAME");
					// Unboxing throws if USER_ID is absent, which the catch turns into a false
					// return.
					long userId = (Long)hash.get("USER_ID");
					// A non-empty file name means the export went to a cloud store. Otherwise only
					// the reset-after-export setting is consulted.
					if(fileName != null && !(fileName.equals("")))
					{
						// Dispatch is by prefix: "OFFLINE_BOX_SYNC_" goes to Box,
						// "OFFLINE_AMAZON_SYNC_" to Amazon, and any other name to Dropbox. For
						// example, "OFFLINE_BOX_SYNC_12" takes the first branch.
						if(scheduleName.startsWith("OFFLINE_BOX_SYNC_"))
						{
							// If the site is unreachable, no delete or audit happens, but the
							// reset check and schedule deletion below still run.
							boolean isBoxAccessible = PMPOfflineUtils.isInternetAccessible("https://app.box.com");
							if(isBoxAccessible)
							{
								boolean isSuccess = PMPOfflineUtils.deleteFileFromBoxFolder(userId, fileName);
								if(isSuccess)
								{
									PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "System", "localhost", AuditConstants.offlineFileDeleted);
								}
								else
								{
									PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "System", "localhost", AuditConstants.offlineFileDeleteFailed);
								}
							}
						}
						else if(scheduleName.startsWith("OFFLINE_AMAZON_SYNC_"))
						{
							boolean isBoxAccessible = PMPOfflineUtils.isInternetAccessible("https://app.box.com");
							if(isBoxAccessible)
							{
								boolean isSuccess = PMPOfflineUtils.deleteFileFromAmazon(userId, fileName);
								if(isSuccess)
								{
									PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "System", "localhost", AuditConstants.offlineFileDeleted);
								}
								else
								{
									PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "System", "localhost", AuditConstants.offlineFileDeleteFailed);
								}
							}
						}
						else
						{	
							boolean isInternetAccessible = PMPOfflineUtils.isInternetAccessible("https://www.dropbox.com");
							if(isInternetAccessible)
							{
								boolean isSuccess = PMPOfflineUtils.deleteFileFromDropbox(userId, fileName);
								if(isSuccess)
								{
									PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "System", "localhost", AuditConstants.offlineFileDeleted);
								}
								else
								{
									PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "System", "localhost", AuditConstants.offlineFileDeleteFailed);
								}
							}
						}
						// The reset check runs whether or not the file deletion succeeded.
						boolean isResetEnabled = PMPOfflineUtils.isResetEnabledAfterFileDelete(userId);
						if(isResetEnabled)
						{
							// ACC_IDS holds comma-separated ids, e.g. "301,302", which resets two
							// accounts. An empty string splits to one empty element, so the
							// emptiness test keeps it out of the loop. A non-numeric id throws,
							// leaving later accounts unchanged and the schedule in place.
							String []accountIds = accIds.split(",");
							if(!accIds.equals("") && accountIds != null)
							{
								for (int i = 0; i < accountIds.length; i++)
								{
									accountID = new Long(accountIds[i]);
									String accName = PMPUtils.getAccountName(accountID);
									Long resourceId = PMPNotificationUtils.getResourceId(accountID);
									String resType = PersistenceHandler.getOSType(resourceId);
									String resourceName = PersistenceHandler.getResourceName(resourceId);
									Long accPolicyId = ResourceUtils.getAccountPolicyId(accountID);
									// Each account gets its own password, generated from that
									// account's policy.
									password = PasswordGenerator.generatePassword(accPolicyId);
									// The change is made on the remote resource with "System" as
									// the acting user.
									ChangePassword.ChangeRemotePasswordFromSchTask(accName, resourceName, resourceId, new Long(accountIds[i]), password, resType, true, 9, null, null, "System");
								}
							}
						}
					}
					else
					{
						// With no uploaded file, the reset depends on the reset-after-export
						// setting, and the accounts are reset the same way as above.
						boolean isResetEnabled = PMPOfflineUtils.isResetEnabledAfterExport(userId);
						if(isResetEnabled)
						{
							String []accountIds = accIds.split(",");
							if(!accIds.equals("") && accountIds != null)
							{
								for (int i = 0; i < accountIds.length; i++)
								{
									accountID = new Long(accountIds[i]);
									String accName = PMPUtils.getAccountName(accountID);
									Long resourceId = PMPNotificationUtils.getResourceId(accountID);
									String resType = PersistenceHandler.getOSType(resourceId);
									String resourceName = PersistenceHandler.getResourceName(resourceId);
									Long accPolicyId = ResourceUtils.getAccountPolicyId(accountID);
									password = PasswordGenerator.generatePassword(accPolicyId);
									ChangePassword.ChangeRemotePasswordFromSchTask(accName, resourceName, resourceId, new Long(accountIds[i]), password, resType, true, 9, null, null, "System");
								}
							}
						}
					}
					// This is reached only when no earlier step threw.
					PasstrixAPIFactory.getSchedulerAPI().deleteSchedulebyScheduleID(scheduleId);
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}finally{
			// This runs on success and failure alike, so the thread does not carry this
			// organization's settings into later work.
			if(MSPUtil.isMSPEnabled)PMPThreadLocal.clearClientThreadSettings();
		}
		return true;
	}
	
	public String getTaskOperationType() {
		// Returns an empty operation type.
		return "";
	}
	
	public String getTaskName()
	{
		return "";
	}
	
	@Override
	public Call_Execute_Task_For getExecutionOrgMode() {
		// The organization comes from the instance id, matching the lookup done when multi-tenant
		// mode is on.
		return Call_Execute_Task_For.CURRENT_ORG_FROM_INSTANCE_ID;
	}
        @Override
        public boolean recordTaskAudit(){
            return true;
        }
	/**
	 * Only logs. It does not interrupt a run that is already in progress.
	 */
	public void stopTask() throws Exception {
		log.log(Level.INFO,"Offline Sync task has been stopped");
	}
}
