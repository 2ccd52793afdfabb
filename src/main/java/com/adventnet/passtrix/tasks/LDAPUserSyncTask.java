/*
 * Runs a scheduled LDAP user import as the user who created the schedule. The schedule id comes
 * from the instance id; in MSP mode the organisation, MSP-user and MSP-admin flags are set in
 * PMPThreadLocal from that creator before any further lookups. The schedule's LDAP and details ids
 * go into a parameter map that LDAPDataController.importUsersFromDomainDetailsConfiguration
 * consumes, wrapped in a task audit start and finish. A one-time schedule is deleted after its
 * import. With no instance id, schedule id or schedule name the method does nothing and still
 * returns true; any exception returns false.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.ViewScheduleDetails;
import com.adventnet.passtrix.ldap.controller.LDAPDataController;
import com.adventnet.passtrix.ldap.util.LDAPScheduleUtils;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LDAPUserSyncTask extends PMPTask {
	private static Logger log = Logger.getLogger(LDAPUserSyncTask.class.getName());

	@Override
	public boolean executePMPTask(Long instanceId) throws Exception {
		log.log(Level.INFO, "Calling LDAPSync Task .....");
		Long currentTime = System.currentTimeMillis();
		Timestamp auditInvokedTime = new Timestamp(currentTime);
		String scheduleType = null;
		try {
			Long scheduleId = PasstrixAPIFactory.getSchedulerAPI().getScheduleIdByInstanceId(instanceId);
			if (instanceId != null && scheduleId != null) {
				Long createdByUserId = AuditUtils.getScheduleCreatedUserId(instanceId);
				if (MSPUtil.isMSPEnabled) {
					Long orgId = MSPUtil.getOrgIdForGivenId(instanceId);
					Boolean isMSPUser = OrganizationUtil.getInstance().isMSPUser(createdByUserId);
					// MSP admin status requires both MSP membership and the feature role
					// registered under "LDAPServer".
					Boolean isMSPAdmin = isMSPUser && PMPUserUtil.isUserWithFeatureRole(createdByUserId, Roles.FeatureRole.get("LDAPServer").roleName);
					PMPThreadLocal.setIsClientCall("true");
					PMPThreadLocal.setSkipOrganizationFilter("false");
					PMPThreadLocal.setOrganization(orgId.toString());
					PMPThreadLocal.setIsMSPUser(String.valueOf(isMSPUser));
					PMPThreadLocal.setIsMSPAdmin(String.valueOf(isMSPAdmin));
				}
				String schName = PasstrixAPIFactory.getSchedulerAPI().getScheduleNameByScheduleID(scheduleId);
				if(schName != null) {
					Map<String, Long> ldapIds = LDAPScheduleUtils.getLdapAndDetailsIdFromSchedule(scheduleId);
					Long ldap_idLong = ldapIds.get("LDAP_ID"), details_idLong = ldapIds.get("DETAILS_ID");
					String loginUser = PMPUtils.getUserName(createdByUserId);
					// A missing LDAP_ID or DETAILS_ID is put into the map as null rather than
					// omitted.
					String ldap_id = ldap_idLong != null ? ldap_idLong.toString() : null;
				    String details_id = details_idLong != null ? details_idLong.toString() : null;
					// A SCHEDULETYPE of 1 makes the schedule be deleted once this import has run.
					boolean isScheduleTypeOnce = ldapIds.get("SCHEDULETYPE") == 1 ? true : false;
					// The import reads every value as a string except taskAuditId, which is stored
					// as a Long.
					HashMap<String,Object> userSyncMap = new HashMap<String, Object>();
					userSyncMap.put("ldapId", ldap_id);
					userSyncMap.put("detailsId", details_id);
					userSyncMap.put("userName", loginUser);
					userSyncMap.put("userId", String.valueOf(createdByUserId));
					userSyncMap.put("ipAddress", "localhost");
					userSyncMap.put("isEdit", "false");
					userSyncMap.put("isSchedule", "true");
					// The audit is opened before the import so its id can travel in the map; if
					// the import or deletion throws, the finish call is skipped and false is
					// returned.
					Long taskAuditId = AuditUtils.taskAudit_Start(scheduleName, loginUser, this.getTaskOperationType(),
							ViewScheduleDetails.getScheduleDisplayName(instanceId));
					userSyncMap.put("taskAuditId", taskAuditId);
					LDAPDataController.importUsersFromDomainDetailsConfiguration(userSyncMap);
					// Deletion comes after the import and before the audit is finished.
					if(isScheduleTypeOnce) {
						PasstrixAPIFactory.getSchedulerAPI().deleteSchedulebyScheduleID(scheduleId);
					}
					AuditUtils.taskAudit_Finish(taskAuditId, I18NUserUtil.getMsg("java.LDAPUserSyncTask.Success"),
							scheduleName, AuditConstants.ldapUserSyncSchedule, ViewScheduleDetails.getScheduleDisplayName(instanceId));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}finally{
			if(MSPUtil.isMSPEnabled){
				PMPThreadLocal.clearClientThreadSettings();
			}
		}
		return true;
	}

	@Override
	public String getTaskOperationType() {
		return AuditConstants.ldapUserSyncSchedule;
	}

	@Override
	public String getTaskName() {
		return "";
	}

	@Override
	public Call_Execute_Task_For getExecutionOrgMode() {
		return Call_Execute_Task_For.CURRENT_ORG_FROM_INSTANCE_ID;
	}

	@Override
	public boolean recordTaskAudit() {
		// Returns false; this task writes its own start and finish audit entries inside
		// executePMPTask.
		return false;
	}

	@Override
	public void stopTask() throws Exception {
		log.log(Level.INFO, "LDAP Sync stopTask called");
	}
}
