package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.server.util.ServerUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.scheduler.ScheduleContext;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class AuditUtils {
	private static Logger log = Logger.getLogger(AuditUtils.class.getName());

	public enum AuditTableId {
		PTRX_USERAUDIT, PTRX_TASKAUDIT;

		/**
		 * Ids are the ordinal plus one, so PTRX_USERAUDIT is 1 and PTRX_TASKAUDIT is 2; reordering
		 * or inserting constants changes the ids already stored with audit rows.
		 */
		public long getTableId() {
			return (long) (this.ordinal() + 1);
		}

		public static String getTableNameById(long tableId) {
			for (AuditTableId table : AuditTableId.values()) {
				if (table.getTableId() == tableId) {
					return table.name();
				}
			}
			// Any id with no constant, such as 0 or 3, gives null.
			return null;
		}
	}

	public static void reconfigureAuditSchedules() throws Exception {

		String scheduleName = "Audit_Purge";
		String workFlowName = scheduleName;
		String msg = "java.AuditUtils.Audit_Purge_Schedule";

		// Runs only when the combined "Audit_Purge" schedule is absent, so repeated calls create
		// it once.
		if (!ScheduleUtil.isScheduleAvailable(scheduleName)) {
			ArrayList<String> scheduleNames = new ArrayList();
			scheduleNames.add("Resource_Audit_Purge");
			scheduleNames.add("User_Audit_Purge");
			scheduleNames.add("Task_Audit_Purge");
			scheduleNames.add("RESOURCE_AUDIT_DIGEST");
			scheduleNames.add("USER_AUDIT_DIGEST");
			scheduleNames.add("TASK_AUDIT_DIGEST");
			scheduleNames.add("Resource_Audit_Notify");
			scheduleNames.add("User_Audit_Notify");
			scheduleNames.add("Task_Audit_Notify");

			// To Delete Old Schedules created Prior.

			PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchNames(scheduleNames, true, 12);

			ScheduleUtil scheduleUtil = new ScheduleUtil();
			ScheduleContext scheduleContext = scheduleUtil.constructSystemScheduleContext(scheduleName);
			scheduleContext.setScheduleName(scheduleName);
			scheduleContext.setWorkFlowName(workFlowName);
			Long instanceID = PasstrixAPIFactory.getSchedulerAPI().createSchedule(scheduleContext);
			ViewScheduleDetails.addScheduleDisplayName(instanceID, msg, 1001, true);
		}

	}
	
	public static void scheduleAuditPopulationForDashboard(boolean removeSchedule) throws Exception{
		boolean isScheduleAvailable = ScheduleUtil.isScheduleAvailable("AUDIT_COUNT_UPDATE");
		String schName = "AUDIT_COUNT_UPDATE";
		// Creates the schedule only when it does not exist yet and removeSchedule is false; in
		// every other case nothing happens.
		if(!isScheduleAvailable && !removeSchedule) {
			ScheduleUtil scheduleUtil = new ScheduleUtil();
			ScheduleContext scheduleContext = scheduleUtil.constructSchCtxtAuditPopulation();
			scheduleContext.setScheduleName(schName);
			scheduleContext.setWorkFlowName("PMPAuditCountUpdate");
			Long instanceID = PasstrixAPIFactory.getSchedulerAPI().createSchedule(scheduleContext);
			String msg = "jsp.ViewScheduleDetails.Audit_Update_Schedule";
			ViewScheduleDetails.addScheduleDisplayName(instanceID, msg , 14, true);
		}
	}
	
	public static ArrayList getConvertedAuditList(String[] opTypeArray) {
		ArrayList<String> arrList = new ArrayList<>();
		// Null or empty input yields an empty list, never null.
		if (opTypeArray != null && opTypeArray.length > 0) {
			Arrays.stream(opTypeArray).forEach(opType->arrList.add(opType.toLowerCase()));
		} 
		return arrList;
	}
	
	
	private static ArrayList<String> getAmpAuditConstants() {
		ArrayList<String> ampAuditConstants = new ArrayList<String>();
		ampAuditConstants.add(I18NUtil.getMsg("amp.connection.collaborate_session_created"));
		ampAuditConstants.add(I18NUtil.getMsg("amp.connection.collaborate_session_terminated"));
		ampAuditConstants.add(I18NUtil.getMsg("amp.connection.collaborate_session_error"));
		return ampAuditConstants;
	}

	private static boolean canUserTerminateSession(Long loggedInUserId, Long sessionId) {
		boolean isAllowed = false;
		String orgId = MSPUtil.getOrgIdFromThreadLocal();
		String userSessionsTableName = "Ptrx_UserSessions";
		// A null org id or "1" uses the shared sessions table; any other org uses its own table,
		// e.g. org "25" gives "Ptrx_OrgUserSessions_25".
		if (orgId != null && !"1".equals(orgId)) {
			userSessionsTableName = "Ptrx_OrgUserSessions_" + orgId;
		}

		if (isSessionIdExists(sessionId, userSessionsTableName)) {
			isAllowed = true;
		}
		return isAllowed;
	}
	
	private static boolean isSessionIdExists(Long sessionId, String sessionTableName) {
		boolean isExists = false;
		// A lookup failure is logged and reported as "not found".
		try {
			DataObject dataObject = PersistenceHandler.getObjects(sessionTableName, new Criteria(Column.getColumn(sessionTableName, "SESSION_ID"), sessionId, 0));
			if (!dataObject.isEmpty()) {
				isExists = true;
			}
		} catch (Exception exception) {
			log.log(Level.SEVERE, exception.getMessage(), exception);
		}
		return isExists;
	}

	public static String getFormattedDateString(Long EpochTime) {
		String result = null;
		try {
			if (EpochTime != null) {
				// SimpleDateFormat must not be shared across threads, so a new one is made per
				// call. It formats in the default time zone and locale.
				SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");
				Timestamp sqlTimeStamp = new Timestamp(EpochTime);
				result = dateFormat.format(sqlTimeStamp);
			}
			// A null epoch gives the localized "NA" text; if formatting throws, null is returned.
			result = (result == null) ? I18NUserUtil.getMsg("java.AddAccountAction.NA") : result;
		} catch (Exception e) {
			log.log(Level.FINEST, e.getMessage(), e);

		}
		return result;
	}

	public static JSONObject getAuditDetails(String auditId) {
		JSONObject detailsJSON = new JSONObject();
		String auditTableName = MSPUtil.getAuditTableName();
		String recSessTable = MSPUtil.getRecordedSessionTableName();

		SelectQuery select = new SelectQueryImpl(Table.getTable(auditTableName));
		select.addSelectColumn(Column.getColumn(auditTableName, "*"));
		select.addSelectColumn(Column.getColumn(recSessTable, "*"));

		select.addJoin(new Join(auditTableName, recSessTable, new String[] { "AUDITID" }, new String[] { "AUDITID" }, 2));

		Criteria criteria = new Criteria(Column.getColumn(auditTableName, "AUDITID"), auditId, 0);
		select.setCriteria(criteria);
		DataObject resultObj;

		// Returns an empty JSON object when no audit row matches or the query fails.
		try {
			resultObj = PersistenceHandler.persistence.get(select);
			if (resultObj.containsTable(auditTableName)) {
				Row auditRow = resultObj.getRow(auditTableName, criteria);
				// Picks the recorded-session row joined to this audit row through AUDITID.
				Row recSessRow = resultObj.getRow(recSessTable, auditRow);
				detailsJSON.put("LUSER", auditRow.get("LUSER"));
				detailsJSON.put("FILENAME", recSessRow.get("FILENAME"));
			}
		} catch (Exception exception) {
			log.log(Level.SEVERE, exception.getMessage(), exception);
		}
		return detailsJSON;
	}

	public static Long taskAudit_Start(String schName, String createdBy, String type, String taskName) {
		return taskAudit_Start(schName, createdBy, type, taskName,
				I18NUtil.getMsg("java.client.transformer.DiscoveryTransformer.In_Progress"));
	}

	public static Long taskAudit_Start(String schName, String createdBy, String type, String taskName, String status) {
		Long currentTime = System.currentTimeMillis();
		java.sql.Timestamp startTime = new java.sql.Timestamp(currentTime);
		Long taskAuditId = (long) 0;

		// A null or empty creator is recorded as "System" before it is mapped to the audit name.
		if (createdBy == null || "".equals(createdBy)) {
			createdBy = "System";
		}

		try {
			// When task audit is off for this type, no row is written and -1 is returned.
			boolean isAuditAllowed = getAuditStatus(type, "TaskAudit", false);
			if (isAuditAllowed == true) {
				DataObject audit = PersistenceHandler.getNewDO();
				Row auditRow = new Row("Ptrx_TaskAudit");

				auditRow.set("SCHEDULENAME", schName);
				createdBy = PMPUtils.getUserAuditName(createdBy);
				auditRow.set("CREATEDBY", createdBy);
				auditRow.set("SCHEDULE_START_TIME", startTime);
				auditRow.set("STATUS", status);
				auditRow.set("TASKNAME", taskName);
				auditRow.set("SERVERID", Long.valueOf(ServerUtil.getServerId()));

				audit.addRow(auditRow);
				PersistenceHandler.update(audit);
				// The generated TASKAUDITID is only available after the update, so it is read here
				// and kept, together with table id 2, in thread-local custom variables.
				taskAuditId = (Long) auditRow.get("TASKAUDITID");
				PMPThreadLocal.setCustomVariablesElement("TASKAUDITID", String.valueOf(taskAuditId));
				PMPThreadLocal.setCustomVariablesElement("TASKAUDITTABLEID",
						String.valueOf(AuditTableId.PTRX_TASKAUDIT.getTableId()));
				return (Long) auditRow.get("TASKAUDITID");

			}
		} catch (Exception e) {
			// Any failure is logged at INFO and the caller gets -1, the same value as when
			// auditing is off.
			log.log(Level.INFO, "Exception in taskAudit_Start : {0}", e.getMessage());
		}
		return (long) -1;
	}

	public static void taskAudit_Finish(Long taskAuditIdFromInstance, String status, String scheduleName, String type, String taskName) {
		Long currentTime = System.currentTimeMillis();
		java.sql.Timestamp endTime = new java.sql.Timestamp(currentTime);
		// Ids of 0 or less, including the -1 returned by taskAudit_Start, only lead to a log
		// entry.
		if (taskAuditIdFromInstance != null && taskAuditIdFromInstance > 0) {
			try {
				getAuditStatus(type, "TaskAudit", false);
				boolean isNotifyAllowed = getAuditStatus(type, "TaskAudit", true);
				String isNotifyGloballyAllowed = getAuditNotify("TaskAudit");

				if (taskAuditIdFromInstance > 0) {

					DataObject auditDobj = PersistenceHandler.getObjects("Ptrx_TaskAudit", new Criteria(Column.getColumn("Ptrx_TaskAudit", "TASKAUDITID"), taskAuditIdFromInstance, 0));
					if (auditDobj != null && auditDobj.containsTable("Ptrx_TaskAudit")) {
						Row auditRow = auditDobj.getFirstRow("Ptrx_TaskAudit");
						auditRow.set("TASKNAME", taskName);
						auditRow.set("SCHEDULE_FINISH_TIME", endTime);
						auditRow.set("STATUS", status);
						auditRow.set("SERVERID", Long.valueOf(ServerUtil.getServerId()));
						auditDobj.updateRow(auditRow);
						PersistenceHandler.update(auditDobj);
					}

					// Both the global flag, parsed with Boolean.parseBoolean so only "true" in any
					// case passes, and the per-type flag must allow notification. This does not
					// depend on whether the audit row was found above.
					if (Boolean.parseBoolean(isNotifyGloballyAllowed) && isNotifyAllowed) {
						ScheduleUtil scheduleUtil = null;
						ScheduleContext scheduleContext = null;

						scheduleUtil = new ScheduleUtil();
						scheduleContext = scheduleUtil.constructScheduleContext();
						Long time = System.currentTimeMillis();
						// The time suffix gives each notification its own schedule name.
						scheduleName = "Task_Audit_Notify_" + time;
						scheduleContext.setScheduleName(scheduleName);
						scheduleContext.setWorkFlowName("Task_Audit_Notify");

						Long instanceID = PasstrixAPIFactory.getSchedulerAPI().createSchedule(scheduleContext);

						scheduleUtil.getPMPTaskAuditInput(taskAuditIdFromInstance, instanceID);
					}

				}

			} catch (Exception e) {
				log.log(Level.INFO, "Exception in taskAudit_Finish : {0}", e.getMessage());
			}
		} else {
			log.severe(
					"taskAudit_Finish called without valid taskAuditId. And so the tasks finish time cannot be updated properly");
		}

	}

	public static void taskAudit_UpdateStatus(Long taskAuditId, String status) {
		// Null is logged; ids of 0 or less are ignored without a log entry.
		if (taskAuditId == null) {
			log.severe(
					"taskAudit_UpdateStatus called without valid taskAuditId. And so the tasks finish time cannot be updated properly");
			return;
		}

		try {
			if (taskAuditId > 0) {
				DataObject audit = PersistenceHandler.getObjects("Ptrx_TaskAudit",
						new Criteria(Column.getColumn("Ptrx_TaskAudit", "TASKAUDITID"), taskAuditId, 0));
				Row auditRow = audit.getFirstRow("Ptrx_TaskAudit");

				auditRow.set("STATUS", status);
				auditRow.set("SERVERID", Long.valueOf(ServerUtil.getServerId()));
				audit.updateRow(auditRow);
				PersistenceHandler.update(audit);
				log.log(Level.FINEST, "Task Audit Updated Called : {0}", auditRow);
			}
		} catch (Exception e) {
			log.log(Level.INFO, "Exception in taskAudit_UpdateStatus : {0}", e.getMessage());
		}
	}

	/**
	 * Marks this server's task audits with no finish time as "Interrupted"; their finish time
	 * stays unset.
	 */
	public static void updateTaskAuditInterrupted_ServerRestart() {
		UpdateQuery update = new UpdateQueryImpl("Ptrx_TaskAudit");

		Join taskServerIdJoin = new Join("Ptrx_TaskAudit", "Ptrx_ServerInfo", new String[] { "SERVERID" },
				new String[] { "SERVERID" }, 2);

		update.addJoin(taskServerIdJoin);
		update.setUpdateColumn("STATUS", I18NUtil.getMsg("Interrupted"));

		update.setCriteria(
				new Criteria(new Column("Ptrx_ServerInfo", "SERVERID"), Long.valueOf(ServerUtil.getServerId()), 0)
						.and(new Criteria(Column.getColumn("Ptrx_TaskAudit", "SCHEDULE_FINISH_TIME"), null,
								0)));

		try {
			PersistenceHandler.persistence.update(update);
		} catch (DataAccessException e) {
			log.log(Level.SEVERE, "Exception occurred in updateInterruptedForServerCrashTask", e);
		}
	}

	public static void ciemAuditNotify(String userName, String operatedName, String operatedTime, String operatedIp,
			String actionType, String reason) throws Exception {
		ArrayList notifiedUserId = new ArrayList();
		ArrayList resGrpNotifyId = new ArrayList();
		ArrayList notifyMailId = new ArrayList();
		ArrayList resNotifyId = new ArrayList();

		ArrayList notifiedUserGrpId = new ArrayList();
		boolean notifyUserMailStat = false;
		String emailUserName = "";
		// Notification settings are looked up for resource group 1 under the "USER_AUDIT" type.
		resGrpNotifyId.add(new Long(1));
		resNotifyId = PMPNotificationUtils.getResNotifiedID(resGrpNotifyId, "USER_AUDIT");
		boolean notifyUserTypeStat = false;
		notifyUserTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "3");
		boolean notifyUserOtherStat = false;
		notifyUserOtherStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "7");
		boolean notifyUserGrpTypeStat = false;
		notifyUserGrpTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "4");
		notifyUserMailStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "5");

		if (notifyUserTypeStat && notifyUserOtherStat) {
			notifiedUserId = PMPNotificationUtils.getNotifiedUserId(resNotifyId);
		}
		if (notifyUserGrpTypeStat && notifyUserOtherStat) {
			notifiedUserGrpId = PMPNotificationUtils.getNotifiedUserGrpId(resNotifyId);
		}
		// Group ids are appended to the same list as user ids, and both are later treated as user
		// ids.
		if (notifiedUserGrpId.size() != 0) {
			int usergrpid = 0;
			for (usergrpid = 0; usergrpid < notifiedUserGrpId.size(); usergrpid++) {
				notifiedUserId.add(notifiedUserGrpId.get(usergrpid));
			}
		}

		if (notifyUserMailStat) {
			notifyMailId = PMPNotificationUtils.getNotifyMailId(resNotifyId);
		}

		boolean isNotifyAdmins = false,isNotifyAuditors = false;
		isNotifyAdmins = isNotifyAdmins("UserAudit");
		isNotifyAuditors = isNotifyAuditors("UserAudit");


		// Admins and auditors are added only when not already in the list; entries taken from the
		// notification settings are not de-duplicated.
		if (isNotifyAdmins) {
			Map<Long, String[]> admins = PMPUserUtil.getUsersContainingFeatureRole("Audit", false, MSPUtil.isMSPEnabled, true);
			for (Long adminId : admins.keySet()) {
				if (!notifiedUserId.contains(adminId)) {
					notifiedUserId.add(adminId);
				}
			}
		}

		if (isNotifyAuditors) {
			Map<Long, String[]> auditors = PMPUserUtil.getUsersContainingFeatureRole("Audit", false, MSPUtil.isMSPEnabled, false);
			for (Long adminId : auditors.keySet()) {
				if (!notifiedUserId.contains(adminId)) {
					notifiedUserId.add(adminId);
				}
			}
		}

		ArrayList userMailId = new ArrayList();
		int notifymailid = 0;
		for (notifymailid = 0; notifymailid < notifyMailId.size(); notifymailid++) {
			userMailId.add(notifyMailId.get(notifymailid));
		}

		ArrayList<Long> usersIdToNotify = notifiedUserId;
		long userId;
		String emailAddress = "";
		// One array is reused for every send, so each mail goes to exactly one address.
		String[] toAddress = new String[1];
		String message;
		String message1;

		for (int userIndex = 0; userIndex < usersIdToNotify.size(); userIndex++) {
			String mess = "";
			message = AuditUtils.getUserAuditMailMessage(userName, operatedName, operatedIp, operatedTime, actionType, reason);
			userId = usersIdToNotify.get(userIndex);
			emailUserName = PMPNotificationUtils.getFirstNameFrmUsrId(userId);
			emailAddress = PMPNotificationUtils.getUsrMailIdFrmId(userId);
			message1 = I18NUserUtil.getMsg("java.AuditUtils.Hi_emailUserNamebrbr", emailUserName);
			mess = message;
			// The greeting, with the recipient's first name, is put in front of the audit message.
			mess = message1 + mess;
			toAddress[0] = emailAddress;
			// Users whose mail id is "Not Applicable" are skipped.
			if (!"Not Applicable".equals(emailAddress)) {
				// For Sending Mail
				ClientUtil.sendMail(toAddress, I18NUserUtil.getMsg("java.AuditUtils.User_audit_alert_from_Password"),
						mess, null, "text/html;charset=utf-8");
			}

		}

		for (int mailIndex = 0; mailIndex < userMailId.size(); mailIndex++) {
			String mess = "";
			message = AuditUtils.getUserAuditMailMessage(userName, operatedName, operatedIp, operatedTime, actionType, reason);

			emailAddress = (String) userMailId.get(mailIndex);
			emailUserName = PMPNotificationUtils.getUserNameFromMailId(emailAddress);
			// Without a matching user name, the part before the first "@" is used; an address with
			// no "@" is used whole.
			if (emailUserName == null || (emailUserName != null && "".equals(emailUserName))) {
				String[] addressParts = (emailAddress.split("@"));
				emailUserName = addressParts[0];
			}
			message1 = I18NUserUtil.getMsg("java.AuditUtils.Hi_emailUserNamebrbr", emailUserName);
			mess = message;
			mess = message1 + mess;
			toAddress[0] = emailAddress;
			if (!"Not Applicable".equals(emailAddress) && emailAddress != null && !"".equals(emailAddress)) {
				// For Sending Mail
				ClientUtil.sendMail(toAddress, I18NUserUtil.getMsg("java.AuditUtils.User_audit_alert_from_Password"),
						mess, null, "text/html;charset=utf-8");
			}
		}
	}
	//To check the resource audit or the user audit by using the task audit id
	public static boolean  checkResourceOrUserAudit(Long taskAuditId, Long taskAuditTableId) throws DataAccessException {
		// Only the last row visited decides the result; with no matching rows it is false.
		boolean isResourceAudit = false;
		String tableName = MSPUtil.getAuditTableName();
		SelectQuery query = new SelectQueryImpl(new Table(tableName));
        query.addSelectColumn(new Column(tableName,"*"));

        Criteria criteria = new Criteria(Column.getColumn(tableName, "PARENT_AUDIT_ID"),taskAuditId,0);
        criteria = criteria.and(new Criteria(Column.getColumn(tableName, "PARENT_AUDIT_TABLE_ID"),taskAuditTableId,0));
        query.setCriteria(criteria);

        DataObject dataObject = PersistenceHandler.persistence.get(query);
		if(dataObject != null && dataObject.containsTable(tableName)){
			Iterator iterator = dataObject.getRows(tableName);

			while (iterator.hasNext()) {
				Row row = (Row) iterator.next();
				String userName = (String) row.get("USERNAME");
				// A username of "N/A" marks a resource audit row; any other value marks a user
				// audit row.
				if("N/A".equals(userName)){
					isResourceAudit = true;
				} else{
					isResourceAudit = false;
				}
			}
		}
		return isResourceAudit;
	}
	
	//Marks this server's in-progress task audits as failed
	public static void updateAuditStatusInProgressToFailed() throws DataAccessException{
		// Closes this server's in-progress task audits as failed and stamps them with the current
		// time.
		Long currentTime = System.currentTimeMillis();
		Timestamp  finishTime = new java.sql.Timestamp(currentTime);
		UpdateQuery update = new UpdateQueryImpl("Ptrx_TaskAudit"); 

		Join taskServerIdJoin = new Join("Ptrx_TaskAudit","Ptrx_ServerInfo",new String[] {"SERVERID"}, new String[] {"SERVERID"}, 2);

		update.addJoin(taskServerIdJoin);
		update.setUpdateColumn("STATUS",I18NUtil.getMsg("mc.Failure"));
		update.setUpdateColumn("SCHEDULE_FINISH_TIME", finishTime);

		// Rows are matched on the localized "In Progress" text, the default status in
		// taskAudit_Start; tasks started with any other status are left untouched.
		update.setCriteria(new Criteria(new Column("Ptrx_ServerInfo","SERVERID"), Long.valueOf(ServerUtil.getServerId()), 0).and(new Criteria(Column.getColumn("Ptrx_TaskAudit", "STATUS"), I18NUtil.getMsg("java.client.transformer.DiscoveryTransformer.In_Progress"), 0)));
		PersistenceHandler.persistence.update(update); 
	}
}
