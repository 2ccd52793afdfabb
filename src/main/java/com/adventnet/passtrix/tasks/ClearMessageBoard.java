/*
 * Resets the message board as a scheduled task for the organisation of the scheduler instance.
 * Under MSP, the thread is scoped to that organisation before the reset and cleared in finally. A
 * missing schedule id or instance id skips the reset but still returns true, while an exception
 * returns false.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.utils.MessageBoardUtils;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ClearMessageBoard extends PMPTask {

	private Logger log = Logger.getLogger(ClearMessageBoard.class.getName());

	public boolean executePMPTask(Long instanceId) throws Exception {
		try {
			Long scheduleId = PasstrixAPIFactory.getSchedulerAPI().getScheduleIdByInstanceId(instanceId);
			// Both ids must be present before anything is reset; otherwise the method falls
			// through to return true without doing any work.
			if((scheduleId != null)  && (instanceId != null))
			{
				log.info("Going to execute Reset MessageBoard task");
				if(MSPUtil.isMSPEnabled){
					Long orgId = MSPUtil.getOrgIdForGivenId(instanceId);
					PMPThreadLocal.setIsClientCall("true");
					PMPThreadLocal.setSkipOrganizationFilter("false");
					PMPThreadLocal.setOrganization(orgId.toString());
					// The MSP user and admin flags are fixed to false here, as in the checkout
					// timeout task.
					PMPThreadLocal.setIsMSPUser("false");
					PMPThreadLocal.setIsMSPAdmin("false");
				}

				MessageBoardUtils.resetMessageBoard();
			}

		}
		catch(Exception ex) {
			ex.printStackTrace();
			return false;
		}
		finally {
			if(MSPUtil.isMSPEnabled){
				PMPThreadLocal.clearClientThreadSettings();
			}
		}
		return true;
	}

	public String getTaskOperationType() {
		return AuditConstants.resetMessageBoard;
	}

	public String getTaskName() {
		return "";
	}

    @Override
    public PMPTask.Call_Execute_Task_For getExecutionOrgMode() {
        return PMPTask.Call_Execute_Task_For.CURRENT_ORG_FROM_INSTANCE_ID;
    }

    public boolean recordTaskAudit() {
	    return true;
	}

	public void stopTask() throws Exception {
	    log.log(Level.INFO, "Clear Message Board Task Stopped");
	}
}
