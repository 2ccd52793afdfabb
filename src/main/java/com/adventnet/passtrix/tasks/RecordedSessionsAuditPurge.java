/*
 * Purges recorded-session audit entries for all organizations, covering both the sessions handled
 * through AuditUtils and the web recorded sessions reached through AMPConnector. executePMPTask
 * resolves the schedule from the instance id and runs the two purges in order only when both ids
 * are present. In MSP mode the per-thread client settings are cleared on every exit path. The
 * other methods describe the task to the scheduler framework.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class to schedule to purge recorded sessions audit
 *
 */

public class RecordedSessionsAuditPurge extends PMPTask
{
	private Logger log = Logger.getLogger(RecordedSessionsAuditPurge.class.getName());

	public boolean executePMPTask(Long instanceId) throws Exception {
		try{
			String scheduleName= null;
			// The schedule id is looked up before the instance id is checked; if either is null,
			// nothing is purged and the method still returns true.
			Long scheduleId = PasstrixAPIFactory.getSchedulerAPI().getScheduleIdByInstanceId(instanceId);
			if( (instanceId != null) && (scheduleId != null))
			{
			scheduleName = PasstrixAPIFactory.getSchedulerAPI().getScheduleNameByScheduleID(scheduleId);
			log.info("Recorded Sessions Audit : Task called. "+scheduleName);
			AuditUtils.purgeRecordedSessionsAuditForAllOrgs(instanceId);
			// The web purge runs only after the first purge returns normally, because an exception
			// from the first jumps straight to the catch.
			AMPConnector.ampAccess.purgeWebRecordedSessionAuditForAllOrgs();
			}
		}
		catch(Exception ex)
		{
			// Any failure in the lookups or either purge is printed and reported to the caller as
			// false.
			ex.printStackTrace();
			return false;
		}
		finally {
			// Thread settings are cleared whether the task succeeded, failed or did nothing, so
			// the org context does not remain on the thread afterwards.
			if(MSPUtil.isMSPEnabled){
				PMPThreadLocal.clearClientThreadSettings();
			}
		}
		return true;
	}
	
	public String getTaskOperationType() {
		return AuditConstants.recordedSessionsAuditPurgeSchedule;
	}

	public String getTaskName() {
		try {
			// When the localized message cannot be read, the failure is logged and null is
			// returned as the name.
			return I18NUserUtil.getMsg("java.AuditUtils.Recorded_Sessions_Audit_Purge_Schedule");
		} catch (Exception e) {
			log.severe("Error while getting task name");
			return null;
		}
	}

	public Call_Execute_Task_For getExecutionOrgMode()
	{
		return  Call_Execute_Task_For.CURRENT_ORG_FROM_INSTANCE_ID;
	}

	@Override
	public boolean recordTaskAudit()
	{
		return false;
	}

	@Override
	public void stopTask() throws Exception {
		log.log(Level.INFO, "Resource Audit Purge Task Stopped");
	}

}
