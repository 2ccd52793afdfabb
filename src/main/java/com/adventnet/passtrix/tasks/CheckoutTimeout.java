/*
 * Checks a password back in once its checkout time has run out. The instance id is resolved to the
 * password and the user holding it, a check-in audit entry is written as System from localhost,
 * and then the password is checked in. Under MSP, thread settings for the instance's organisation
 * are set first and cleared in finally. Missing ids or names end the run quietly with true; an
 * exception gives false.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.utils.I18NUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CheckoutTimeout extends PMPTask{

	private Logger log = Logger.getLogger(CheckoutTimeout.class.getName());
	public boolean executePMPTask(Long instanceId) throws Exception {
		try {
			log.info("Going to execute password checkout timeout task...");
			if(instanceId != null)
			{
				if(MSPUtil.isMSPEnabled){
					Long orgId = MSPUtil.getOrgIdForGivenId(instanceId);
					PMPThreadLocal.setIsClientCall("true");
					PMPThreadLocal.setSkipOrganizationFilter("false");
					PMPThreadLocal.setOrganization(orgId.toString());
					// This task fixes the MSP user and MSP admin flags to false, unlike the Azure
					// AD task, which derives them from the schedule creator.
					PMPThreadLocal.setIsMSPUser("false");
					PMPThreadLocal.setIsMSPAdmin("false");
				}
				long passwordID = AccessControlUtils.getPasswordId(instanceId,false);
				long userId = AccessControlUtils.getUserId(instanceId,false);
				// A zero from either lookup means there is nothing to check in, and the task still
				// returns true.
				if((passwordID != 0) && (userId != 0))
				{
					String acName = ResourceUtils.getAccountName(passwordID);
					String resourceName = ResourceUtils.getResourceName(Long.valueOf(passwordID));
					// Both names are needed for the audit entry; if either is null, the task skips
					// both the audit and the check-in.
					if((acName != null) && (resourceName != null))
					{
						String user = "System";
						String remoteAddress = "localhost";
						String action = AuditConstants.passwordCheckedIn;
						String comment ="java.CheckoutTimeout.Password_checked_in_by_PMP";
						// The audit entry is written before the check-in. If the check-in then
						// throws, the entry stays recorded while the task returns false.
						PersistenceHandler.resourceAudit(resourceName, acName, user, remoteAddress, action, I18NUtil.getMsg(comment));
						AccessControlUtils.adminPasswordCheckin(passwordID, userId,false,null);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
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
		return AuditConstants.passwordCheckedIn;
	}

	public String getTaskName() {
		return "";
	}

    @Override
    public PMPTask.Call_Execute_Task_For getExecutionOrgMode() {
        return PMPTask.Call_Execute_Task_For.CURRENT_ORG_FROM_INSTANCE_ID;
    }

    @Override
	public boolean recordTaskAudit() {
	    return true;
	}

	public void stopTask() throws Exception {
	    log.log(Level.INFO, "Password Check out time out task Stopped");
	}


}
