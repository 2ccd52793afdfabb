/*
 * Keeps the persistent state of resource discovery and runs account discovery over stored
 * resources. A task row is created queued, and every address it tries gets a status row joined to
 * the task and to each chosen profile through the two mapper tables. The outcome counts, reports
 * and stop handling all read those joined rows. Profile credentials live in per-type tables,
 * encrypted, and all are written through one shared upsert helper. Account discovery dispatches
 * each resource by its sync type, reports to the job daemon, and postProcessForAccountDiscovery
 * mails, audits and runs queued follow-up steps. Most methods log and absorb exceptions, returning
 * null, false, 3 or an empty result instead of throwing.
 */
package com.adventnet.passtrix.discovery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.passtrix.AgentPasswordResetHandler;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.ChangePassword;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProcessUtil;
import com.adventnet.passtrix.RemotePasswordSync;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.fw.thread.daemon.impl.reset.ScheduleAccountDiscoveryFallbackDaemon;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.remote.esxi.ESXiPasswordReset;
import com.adventnet.passtrix.remote.mssql.MSSQLPasswordReset;
import com.adventnet.passtrix.remote.mysql.MySQLPasswordReset;
import com.adventnet.passtrix.remote.oracle.OraclePasswordReset;
import com.adventnet.passtrix.remote.pgsql.PostgreSQLPasswordReset;
import com.adventnet.passtrix.remote.sap.SAPPasswordReset;
import com.adventnet.passtrix.remote.sybase.SyBasePasswordReset;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.runnable.DiscoveryTasksOnStartupJob;
import com.adventnet.passtrix.tasks.GroupAccountDiscoveryDetails;
import com.adventnet.passtrix.tasks.ScheduleAccountDiscoveryTask;
import com.adventnet.passtrix.utils.BulkPasswordChangeDetails;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PasswordGenerator;
import com.adventnet.passtrix.utils.ResourceDetails;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The bookkeeping of resource and account discovery: discovery tasks (Ptrx_DiscoveryTaskStatus)
 * with the addresses they try (Ptrx_ResourceDiscoveryStatus, linked through
 * Ptrx_DiscoveryTaskMapper and Ptrx_DiscoveryProfileMapper), the discovery profiles and their
 * credentials, the import of discovered resources, and the account discovery of resources.
 *
 * Task status: 7 queued, 1 adding addresses, 2 addresses added, 0 completed, 8 handed to an
 * application gateway, 5 stopped by a user, 6 stopped by a server shutdown. Address status: 1
 * waiting, 2 discovered, 3 failed, 4 sent to an application gateway, 5 stopped.
 */
public class DiscoveryUtils {

	private static Logger log = Logger.getLogger(DiscoveryUtils.class.getName());

	/**
	 * Table names shared by the queries below. The task mapper links an address (DISCOVERYID) to
	 * its task, and the profile mapper links it to each profile tried.
	 */
	private static final String TASK_TABLE = "Ptrx_DiscoveryTaskStatus";
	private static final String RES_TABLE = "Ptrx_ResourceDiscoveryStatus";
	private static final String TASK_MAPPER = "Ptrx_DiscoveryTaskMapper";
	private static final String PROFILE_MAPPER = "Ptrx_DiscoveryProfileMapper";
	private static final String PROFILES = "Ptrx_DiscoveryProfiles";
	private static final String SNMP_PROFILE = "Ptrx_SnmpDiscoveryProfile";
	private static final String VMWARE_PROFILE = "Ptrx_VmwareDiscoveryProfile";
	private static final String LINUX_PROFILE = "Ptrx_LinuxDiscoveryProfile";
	private static final String CLOUD_PROFILE = "Ptrx_CloudDiscoveryProfile";

	/** The profile that discovers Linux hosts over Telnet needs no credentials and is made once. */
	static final String LINUX_TELNET_PROFILE = "Linux Telnet Discovery";

	/** The positions of getTaskDetails, in this order. */
	private static final String[] TASK_COLUMNS = { "TASKID", "TASKNAME", "CREATEDTIME", "ENDTIME", "TASKSTATUS", "DESCRIPTION", "DISCOVERYTYPE", "TIMEOUT", "RETRIES", "TELNETPORT", "DISCOVERYMODE", "USERID", "ISSCHEDULE", "SCHTASKID" };

	/**
	 * Inline-styled table row and cell openings used by the mail bodies and by every report row
	 * built here.
	 */
	private static final String ROW_STYLE = "<tr style=\"font: 11.0px Open Sans;line-height: 20.0px;\">";
	private static final String CELL = "<td style=\"font: 11.0px Open Sans;line-height: 20.0px;padding-right: 25.0px;border-bottom: 1.0px solid rgb(204,204,204);vertical-align:top;\">";
	/**
	 * Joins resource, account and reason in reset entries. It holds no regular-expression
	 * metacharacters, so String.split treats it literally.
	 */
	private static final String SEPARATOR = "##___##";

	// ------------------------------------------------------------------ discovery tasks

	/**
	 * Adds the status row of a new discovery task in state 7 (queued) and returns its id. A
	 * positive appGatewayId maps the task to that gateway.
	 */
	public static long addDiscoveryDetailsInDiscoveryTaskStatus(String taskName, long createdTime, int discoveryType, long timeOut, long retries, long telnetPort, byte discoveryMode, boolean isSchedule, Long userId, Long schTaskId, Long appGatewayId) throws Exception {
		// The gateway mapping needs the generated task id, so the row is written first. A null,
		// zero or negative gateway id maps nothing.
		long taskId = addTaskRow(taskName, createdTime, discoveryType, timeOut, retries, telnetPort, discoveryMode, isSchedule, userId, schTaskId);
		if (appGatewayId != null && appGatewayId > 0L) {
			AppGatewayMappingUtils.mapLinuxDiscoveryTaskToGateway(appGatewayId, taskId);
		}
		return taskId;
	}

	/**
	 * Adds an AWS discovery task with its keys (stored encrypted), regions and service.
	 */
	public static long addDiscoveryDetailsInDiscoveryTaskStatus(String taskName, long createdTime, int discoveryType, long timeOut, long retries, long telnetPort, byte discoveryMode, String accessKey, String secretKey, String regions, String awsService, Long userId) throws Exception {
		// AWS tasks are never scheduled or mapped to a gateway. The credential row is keyed by the
		// new task id.
		long taskId = addTaskRow(taskName, createdTime, discoveryType, timeOut, retries, telnetPort, discoveryMode, false, userId, null);
		ScheduleAccountDiscoveryTask.addAwsDiscoveryCredential(taskId, accessKey, secretKey, regions, awsService);
		return taskId;
	}

	/**
	 * Adds an Azure discovery task with its application, domain, subscription and secret.
	 */
	public static long addDiscoveryDetailsInDiscoveryTaskStatus(String taskName, long createdTime, int discoveryType, long timeOut, long retries, long telnetPort, byte discoveryMode, String azureDiscoveryType, String applicationId, String domainName, String subscriptionId, String secretKey, long userId) throws Exception {
		long taskId = addTaskRow(taskName, createdTime, discoveryType, timeOut, retries, telnetPort, discoveryMode, false, Long.valueOf(userId), null);
		ScheduleAccountDiscoveryTask.addAzureDiscoveryCredential(taskId, azureDiscoveryType, domainName, applicationId, subscriptionId, secretKey);
		return taskId;
	}

	/**
	 * Shared by all three overloads. The row starts in status 7 with the localized in-progress
	 * text, and ENDTIME stays unset until the task ends.
	 */
	private static long addTaskRow(String taskName, long createdTime, int discoveryType, long timeOut, long retries, long telnetPort, byte discoveryMode, boolean isSchedule, Long userId, Long schTaskId) throws Exception {
		DataObject dataObject = PersistenceHandler.getNewDO();
		Row row = new Row(TASK_TABLE);
		row.set("TASKNAME", taskName);
		row.set("CREATEDTIME", createdTime);
		row.set("DISCOVERYTYPE", discoveryType);
		row.set("TIMEOUT", timeOut);
		row.set("RETRIES", retries);
		row.set("TELNETPORT", telnetPort);
		row.set("DISCOVERYMODE", (int) discoveryMode);
		row.set("TASKSTATUS", 7);
		row.set("ISSCHEDULE", isSchedule);
		row.set("USERID", userId);
		row.set("SCHTASKID", schTaskId);
		row.set("DESCRIPTION", I18NUserUtil.getMsg("java.Discovery.ResourceDiscoveryStatus.Task_In_Progress"));
		dataObject.addRow(row);
		// The generated TASKID is read from the data object that update returns, not from the one
		// built above.
		dataObject = PersistenceHandler.update(dataObject);
		return ((Number) dataObject.getFirstValue(TASK_TABLE, "TASKID")).longValue();
	}

	private static Criteria taskCriteria(Long taskId) {
		return new Criteria(new Column(TASK_TABLE, "TASKID"), taskId, QueryConstants.EQUAL);
	}

	private static Row getTaskRow(Long taskId) throws Exception {
		DataObject dataObject = PersistenceHandler.getObjects(TASK_TABLE, taskCriteria(taskId));
		return dataObject.containsTable(TASK_TABLE) ? dataObject.getFirstRow(TASK_TABLE) : null;
	}

	/**
	 * One-column UPDATE by task id. A failure is only logged, so callers such as stopTask go on to
	 * their next column.
	 */
	private static void updateTaskColumn(Long taskId, String column, Object value) {
		try {
			UpdateQueryImpl query = new UpdateQueryImpl(TASK_TABLE);
			query.setUpdateColumn(column, value);
			query.setCriteria(taskCriteria(taskId));
			PersistenceHandler.persistence.update(query);
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
		}
	}

	/** The task's status; 5 (stopped) for a task that no longer exists, so its threads end. */
	public static int getDiscoveryTaskStatus(long taskId) {
		// A null status, a missing row or a lookup failure all fall through to 5, so callers treat
		// the task as stopped.
		try {
			Row row = getTaskRow(taskId);
			if (row != null && row.get("TASKSTATUS") != null) {
				return ((Number) row.get("TASKSTATUS")).intValue();
			}
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
		}
		return 5;
	}

	public static void updateDiscoveryStatus(Long taskId, int status) {
		updateTaskColumn(taskId, "TASKSTATUS", status);
	}

	public static void updateDiscoveryTaskEndTime(Long taskId) {
		updateTaskColumn(taskId, "ENDTIME", System.currentTimeMillis());
	}

	public static void updateDiscoveryDescription(Long taskId, String description) {
		updateTaskColumn(taskId, "DESCRIPTION", description);
	}

	/** A column of the task's status row (by its name), or null. */
	public static Object getDiscoveryTaskStatusColumnValue(Long taskId, String columnName) {
		try {
			Row row = getTaskRow(taskId);
			return row != null ? row.get(columnName) : null;
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			return null;
		}
	}

	public static long getDiscoveryTypeFromTaskId(Long taskId) throws Exception {
		Object value = getDiscoveryTaskStatusColumnValue(taskId, "DISCOVERYTYPE");
		// 0 when the task is gone or its type is unset.
		return value != null ? ((Number) value).longValue() : 0L;
	}

	/**
	 * The task's values in this order: id, name, start time, end time (both formatted, "-" when
	 * unset), status, description, discovery type, timeout, retries, telnet port, mode, user id,
	 * scheduled, schedule id. Empty when the task does not exist.
	 */
	public static ArrayList<String> getTaskDetails(Long taskId) throws Exception {
		ArrayList<String> details = new ArrayList<String>();
		Row row = getTaskRow(taskId);
		if (row == null) {
			return details;
		}
		// A new formatter per call, since SimpleDateFormat must not be shared across threads. It
		// formats in the server's default locale and zone.
		SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy hh:mm a");
		for (String column : TASK_COLUMNS) {
			Object value = row.get(column);
			if ("CREATEDTIME".equals(column) || "ENDTIME".equals(column)) {
				// A time that is null or not positive shows as "-". For example, ENDTIME of a
				// running task is unset and gives "-".
				details.add(value != null && ((Number) value).longValue() > 0 ? format.format(new Date(((Number) value).longValue())) : "-");
			} else {
				// Other null columns become "", so the list always has 14 entries in TASK_COLUMNS
				// order for an existing task.
				details.add(value != null ? value.toString() : "");
			}
		}
		return details;
	}

	/** The counts of the task's addresses: discovered, failed and still open. */
	public static long[] getDiscoveryTaskSuccessFailureCount(long taskId) throws Exception {
		// The slots are discovered (status 2), failed (3), and everything else. A null status
		// counts as waiting, and stopped (5) or gateway (4) addresses fall into the third slot.
		long[] count = new long[] { 0, 0, 0 };
		SelectQueryImpl query = new SelectQueryImpl(new Table(TASK_MAPPER));
		query.addSelectColumn(new Column(RES_TABLE, "DISCOVERYID"));
		query.addSelectColumn(new Column(RES_TABLE, "DISCOVERYSTATUS"));
		// The inner join drops mapper rows that have no status row, so they are never counted.
		query.addJoin(new Join(TASK_MAPPER, RES_TABLE, new String[] { "DISCOVERYID" }, new String[] { "DISCOVERYID" }, Join.INNER_JOIN));
		query.setCriteria(new Criteria(new Column(TASK_MAPPER, "TASKID"), taskId, QueryConstants.EQUAL));
		DataObject dataObject = PersistenceHandler.persistence.get(query);
		if (dataObject.containsTable(RES_TABLE)) {
			Iterator<Row> rows = dataObject.getRows(RES_TABLE);
			while (rows.hasNext()) {
				Object status = rows.next().get("DISCOVERYSTATUS");
				int value = status != null ? ((Number) status).intValue() : 1;
				// For example, statuses 2, 2, 3, 1 and 5 give {2, 1, 2}.
				count[value == 2 ? 0 : value == 3 ? 1 : 2]++;
			}
		}
		return count;
	}

	/**
	 * "Success : n Failure : m", with the addresses still open as "Remaining : k" while there are
	 * any; the texts of getDiscoveryDescriptionFromLocal, counted from the stored rows.
	 */
	public static String getDiscoveryDescription(long taskId) throws Exception {
		long[] count = getDiscoveryTaskSuccessFailureCount(taskId);
		String message = I18NUserUtil.getMsg("java.LDAPUserSyncTask.Success") + " : " + count[0] + " ";
		message += I18NUserUtil.getMsg("java.EventLoggingUtils.Failure") + " : " + count[1];
		// With counts {3, 1, 0} the text is "Success : 3 Failure : 1" in the localized words. With
		// {3, 1, 2} the remaining part " : 2" is appended.
		if (count[2] != 0) {
			message += " " + I18NUserUtil.getMsg("java.utils.DiscoveryUtils.discovery_status_Remainning") + " : " + count[2];
		}
		return message;
	}

	/** The ids of the tasks in one of the statuses. */
	public static ArrayList<Long> getDiscoveryTaskIds(byte[] statuses) {
		ArrayList<Long> taskIds = new ArrayList<Long>();
		try {
			// The byte statuses are boxed as Integer values for the IN criterion. A failure
			// returns whatever was collected, which is usually an empty list.
			Integer[] values = new Integer[statuses.length];
			for (int i = 0; i < statuses.length; i++) {
				values[i] = Integer.valueOf(statuses[i]);
			}
			DataObject dataObject = PersistenceHandler.getObjects(TASK_TABLE, new Criteria(new Column(TASK_TABLE, "TASKSTATUS"), values, QueryConstants.IN));
			if (dataObject.containsTable(TASK_TABLE)) {
				Iterator<Row> rows = dataObject.getRows(TASK_TABLE);
				while (rows.hasNext()) {
					taskIds.add(((Number) rows.next().get("TASKID")).longValue());
				}
			}
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
		}
		return taskIds;
	}

	/**
	 * Marks the tasks stopped (5) with their end time; their addresses not yet tried are marked
	 * stopped too. Each stop is audited as done by the user from the address given.
	 */
	public static void stopDiscoveryTasks(ArrayList<Long> taskIds, String user, String ipAddress) {
		// stopTask absorbs its own failures, so one task that fails to stop does not keep the
		// others running.
		for (Long taskId : taskIds) {
			stopTask(taskId, 5, user, ipAddress);
		}
	}

	/**
	 * The order is status, end time, description, then addresses, then audit. Each task-column
	 * write is independent, so a later failure still leaves the task marked stopped.
	 */
	private static void stopTask(Long taskId, int taskStatus, String user, String ipAddress) {
		try {
			// Only status 6 gets the restart text. Every other status, in practice 5, gets the
			// manual-stop text.
			String desc = I18NUserUtil.getMsg(taskStatus == 6 ? "java.utils.DiscoveryUtils.Stopped_by_server_restart" : "java.discovery.resourcediscoverystatus.Manually_Stopped_by_the_user");
			updateDiscoveryStatus(taskId, taskStatus);
			updateDiscoveryTaskEndTime(taskId);
			updateDiscoveryDescription(taskId, desc);
			ArrayList<Long> discoveryIds = getDiscoveryIds(taskId);
			// The address update is skipped when the task has no mapped addresses.
			if (!discoveryIds.isEmpty()) {
				UpdateQueryImpl query = new UpdateQueryImpl(RES_TABLE);
				query.setUpdateColumn("DISCOVERYSTATUS", 5);
				query.setUpdateColumn("DESCRIPTION", desc);
				// Only addresses still waiting (1) or with a gateway (4) become stopped (5).
				// Discovered and failed addresses keep their outcome and description.
				Criteria open = new Criteria(new Column(RES_TABLE, "DISCOVERYSTATUS"), new Integer[] { 1, 4 }, QueryConstants.IN);
				Criteria ofTask = new Criteria(new Column(RES_TABLE, "DISCOVERYID"), discoveryIds.toArray(new Long[0]), QueryConstants.IN);
				query.setCriteria(open.and(ofTask));
				PersistenceHandler.persistence.update(query);
			}
			Row row = getTaskRow(taskId);
			// The task row is read again for the audit name. When it is gone, the id stands in as
			// the name.
			String taskName = row != null ? (String) row.get("TASKNAME") : String.valueOf(taskId);
			// A null user or address is audited as "System" or "localhost".
			PersistenceHandler.resourceAudit(I18NUserUtil.getMsg("java.PersistenceHandler.Discovery_Task") + " : " + taskName, I18NUserUtil.getMsg("java.AddAccountAction.NA"), user != null ? user : "System", ipAddress != null ? ipAddress : "localhost", AuditConstants.discoveryTaskStopped, I18NUtil.getMsg("java.PersistenceHandler.Discovery_Task_Stopped"));
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
		}
	}

	private static ArrayList<Long> getDiscoveryIds(Long taskId) throws Exception {
		ArrayList<Long> ids = new ArrayList<Long>();
		DataObject dataObject = PersistenceHandler.getObjects(TASK_MAPPER, "TASKID", taskId);
		if (dataObject.containsTable(TASK_MAPPER)) {
			Iterator<Row> rows = dataObject.getRows(TASK_MAPPER);
			while (rows.hasNext()) {
				ids.add(((Number) rows.next().get("DISCOVERYID")).longValue());
			}
		}
		return ids;
	}

	/**
	 * A restart ends the threads of every task that was queued or running: such tasks are marked
	 * stopped by the shutdown (6), by "System".
	 */
	public static void tasksToDoOnServerStart() {
		// Statuses 1, 2 and 7 are the queued and running ones. Their worker threads did not
		// survive the restart, so each task is closed as stopped by a shutdown (6).
		for (Long taskId : getDiscoveryTaskIds(new byte[] { 1, 2, 7 })) {
			stopTask(taskId, 6, "System", "localhost");
		}
	}

	/** Runs tasksToDoOnServerStart on the program's job threads. */
	public static void discoveryStartUpTimerTask() {
		try {
			// The job runs tasksToDoOnServerStart off the calling thread. A failure to post it is
			// only logged.
			PasstrixAPIFactory.getThreadsApi().postNewJob(new DiscoveryTasksOnStartupJob(), 1);
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
		}
	}

	/**
	 * When discovery is switched off for client organizations, the discovery tasks of every
	 * client organization that are queued or running are stopped.
	 */
	public static void disableDiscoveryInClientOrg() {
		try {
			// Nothing is stopped when the MSP mode is off or when discovery is allowed in client
			// organizations.
			if (!MSPUtil.isMSPEnabled || PMPUtils.isSettingEnabled("ENABLEDISCOVERYINCLIENTORG")) {
				return;
			}
			String mspOrgId = OrganizationUtil.getMSPOrgId();
			for (Long taskId : getDiscoveryTaskIds(new byte[] { 1, 2, 7 })) {
				Long orgId = MSPUtil.getOrgIdForGivenId(taskId);
				// A task whose organization is unknown (null) or is the MSP's own keeps running.
				// The comparison is made on the id's text.
				if (orgId != null && !orgId.toString().equals(mspOrgId)) {
					stopTask(taskId, 5, "System", "localhost");
				}
			}
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
		}
	}

	/**
	 * A run of a discovery schedule: the schedule's task names become new tasks, queued as the
	 * schedule task does. Returns the schedule's id, or null when the instance has none.
	 */
	public static Long getTaskIdForDiscovery(Long instanceId) throws Exception {
		Long schTaskId = DiscoveryScheduleUtils.getResourceTaskID(instanceId);
		if (schTaskId != null) {
			// The schedule's task is run only when the instance resolves to a schedule id. The id
			// returned is the same one, or null.
			new ScheduleAccountDiscoveryTask().executePMPTask(instanceId);
		}
		return schTaskId;
	}

	/**
	 * The state of the schedule's last run in words: in progress, completed, or the schedule's
	 * type and name when it has not run yet.
	 */
	public static String getDiscoveryCurrentScheduleStatus(Long instanceId, String scheduleType, String scheduleName) throws Exception {
		Long schTaskId = DiscoveryScheduleUtils.getResourceTaskID(instanceId);
		// 0 when there is no schedule. Any status other than 1 or 2 gives the not-run text with
		// the schedule's type and name.
		int status = schTaskId != null ? DiscoveryScheduleUtils.getScheduleDiscoveryTaskStatus(schTaskId) : 0;
		if (status == 1) {
			return I18NUserUtil.getMsg("java.Discovery.ResourceDiscoveryStatus.Task_In_Progress");
		}
		if (status == 2) {
			return I18NUserUtil.getMsg("java.PersistenceHandler.Discovery_Task_Completed");
		}
		return I18NUserUtil.getMsg("java.utils.DiscoveryUtils.Schedule_not_run", scheduleType, scheduleName);
	}

	/**
	 * Mails the task's outcome to those chosen for its notification: the Discovery
	 * administrators and the mail addresses given with the task.
	 */
	public static void sendDiscoveryMailNotification(Long taskId, String description, String user) {
		try {
			// Recipients come from two sources and are merged through addMail, so an address given
			// twice is mailed once.
			ArrayList<String> mailIds = new ArrayList<String>();
			Hashtable admins = PMPNotificationUtils.getnotifiedUsers(Roles.FeatureRole.get("Discovery").roleName, "RESOURCE_DISCOVERY", taskId.toString());
			// The administrators table is read as USERID_0 up to USERID_(size-1). Missing keys are
			// skipped.
			for (int i = 0; admins != null && i < admins.size(); i++) {
				Object userId = admins.get("USERID_" + i);
				if (userId != null) {
					addMail(mailIds, PersistenceHandler.getEmail(Long.valueOf(userId.toString())));
				}
			}
			ArrayList notifyIds = new ArrayList();
			notifyIds.add(taskId);
			notifyIds = PMPNotificationUtils.getResNotifiedID(notifyIds, "RESOURCE_DISCOVERY");
			// The task's own extra addresses are added only when getNotifyUserStat allows it for
			// the resolved notification ids.
			if (PMPNotificationUtils.getNotifyUserStat(notifyIds, "5")) {
				for (Object mail : PMPNotificationUtils.getNotifyMailId(notifyIds)) {
					addMail(mailIds, String.valueOf(mail));
				}
			}
			// Nothing is built or sent when no recipient is left.
			if (mailIds.isEmpty()) {
				return;
			}
			ArrayList<String> details = getTaskDetails(taskId);
			StringBuilder message = new StringBuilder("<table>");
			// Index 1 of getTaskDetails is the task name, or "" when the task is gone. Name, user
			// and description are escaped because they go into HTML.
			message.append(ROW_STYLE).append(CELL).append(I18NUserUtil.getMsg("jsp.audit.taskaudit.TaskAudit.Task_Name")).append("</td>").append(CELL).append(escape(details.size() > 1 ? details.get(1) : "")).append("</td></tr>");
			message.append(ROW_STYLE).append(CELL).append(I18NUserUtil.getMsg("java.utils.DiscoveryUtils.Started_by")).append("</td>").append(CELL).append(escape(user)).append("</td></tr>");
			message.append(ROW_STYLE).append(CELL).append(I18NUserUtil.getMsg("java.ReportUtil.Status")).append("</td>").append(CELL).append(escape(description)).append("</td></tr>");
			message.append("</table>");
			String subject = I18NUserUtil.getMsg("java.utils.DiscoveryUtils.Discovery_mail_subject");
			// One message per address, each with a single recipient.
			for (String mail : mailIds) {
				ClientUtil.sendMail(new String[] { mail }, subject, message.toString(), null, "text/html;charset=UTF-8");
			}
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
		}
	}

	/**
	 * Skips null, empty and the "Not Applicable" value, plus exact duplicates, keeping the
	 * first-seen order.
	 */
	private static void addMail(List<String> mailIds, String mail) {
		if (mail != null && !mail.isEmpty() && !"Not Applicable".equals(mail) && !mailIds.contains(mail)) {
			mailIds.add(mail);
		}
	}

	private static String escape(Object value) {
		if (value == null) {
			return "";
		}
		// '&' is replaced first so the entities added next are not escaped again. For example,
		// a<b&c becomes a&lt;b&amp;c.
		return value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ------------------------------------------------------------------ addresses of a task

	/**
	 * Adds the address (mode 1: a host name; mode 2: an IP address of a range) to the task, with
	 * a waiting status row linked to the task and to each profile. Returns its discovery id.
	 */
	public static Long addDiscoveryDetails(Long taskId, long createdTime, String hostName, String[] profiles, int discoveryType, long timeOut, long retries, long telnetPort, byte discoveryMode) throws Exception {
		// HOSTNAME and IPADDRESS both start as the given name, and HOSTNAME is changed later only
		// by updateResourceDiscoveryStatus. All rows are written in one update, and the mapper
		// rows take DISCOVERYID from the unsaved row.
		DataObject dataObject = PersistenceHandler.getNewDO();
		Row row = new Row(RES_TABLE);
		row.set("HOSTNAME", hostName);
		row.set("IPADDRESS", hostName);
		row.set("DISCOVERYSTATUS", 1);
		row.set("HARDWAREPOPULATION", "-");
		row.set("DESCRIPTION", "-");
		dataObject.addRow(row);
		Row taskRow = new Row(TASK_MAPPER);
		taskRow.set("TASKID", taskId);
		taskRow.set("DISCOVERYID", row.get("DISCOVERYID"));
		dataObject.addRow(taskRow);
		for (String profile : profiles != null ? profiles : new String[0]) {
			Row profileRow = new Row(PROFILE_MAPPER);
			// Profile ids are trimmed and parsed. A non-numeric one throws before update, so
			// nothing of the address is stored.
			profileRow.set("PROFILEID", Long.valueOf(profile.trim()));
			profileRow.set("DISCOVERYID", row.get("DISCOVERYID"));
			dataObject.addRow(profileRow);
		}
		dataObject = PersistenceHandler.update(dataObject);
		// The generated discovery id is read from the stored result of update.
		return ((Number) dataObject.getFirstValue(RES_TABLE, "DISCOVERYID")).longValue();
	}

	/**
	 * Adds one host-name task for each host of the file (one a line, or separated by commas),
	 * queued for discovery unless only saved for the schedule; each host is also named in the
	 * schedule when one is given. Returns TASKIDS (the new tasks) and SCHEDULE_AVAILABLE_COUNT
	 * (the hosts named in the schedule).
	 */
	public static HashMap addDiscoveryDetails(InputStream hostsFile, DiscoveryTaskDetails template, boolean isSchedule, boolean isSave, String schName, Long userId, Long schTaskId) throws Exception {
		// Each host becomes its own one-address task in mode 1, so the hosts are discovered and
		// reported separately.
		HashMap details = new HashMap();
		ArrayList<Long> taskIds = new ArrayList<Long>();
		int scheduleCount = 0;
		// The set keeps first-seen order and drops repeats. For example, "a,b" then "b, c" gives
		// a, b, c, and blank pieces are dropped.
		Set<String> hosts = new LinkedHashSet<String>();
		if (hostsFile != null) {
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(hostsFile, StandardCharsets.UTF_8))) {
				String line;
				while ((line = reader.readLine()) != null) {
					for (String host : line.split(",")) {
						if (!host.trim().isEmpty()) {
							hosts.add(host.trim());
						}
					}
				}
			}
		}
		// The schedule entry is added once per file, in mode 1, before any task. It is skipped
		// when the file holds no host.
		if (isSchedule && schTaskId != null && !hosts.isEmpty()) {
			DiscoveryScheduleUtils.addDiscoveryDetailsInSchResDiscoveryTask(template, schTaskId, 1, schName);
		}
		for (String host : hosts) {
			// Each host gets its own DiscoveryTaskDetails built from the template, so setting host
			// and ids here does not alter the template.
			DiscoveryTaskDetails taskDetails = new DiscoveryTaskDetails(template);
			taskDetails.hostname = host;
			taskDetails.taskName = host;
			taskDetails.discoverymode = 1;
			taskDetails.totalIps = 1L;
			taskDetails.taskStatus = 7;
			// With isSave only the schedule names are recorded, and TASKIDS stays empty.
			if (!isSave) {
				// The task row must exist first because the address row is linked to its id. The
				// details are queued only after both rows are stored.
				taskDetails.taskId = addDiscoveryDetailsInDiscoveryTaskStatus(host, taskDetails.createdTime, taskDetails.discoveryType, taskDetails.timeOut, taskDetails.retries, taskDetails.telnetPort, (byte) 1, false, userId, null, taskDetails.appGatewayId);
				addDiscoveryDetails(taskDetails.taskId, taskDetails.createdTime, host, taskDetails.profiles, taskDetails.discoveryType, taskDetails.timeOut, taskDetails.retries, taskDetails.telnetPort, (byte) 1);
				DiscoveryService.waitingQueue.add(taskDetails);
				taskIds.add(taskDetails.taskId);
				PersistenceHandler.resourceAudit(I18NUserUtil.getMsg("java.PersistenceHandler.Discovery_Task") + " : " + host, I18NUserUtil.getMsg("java.AddAccountAction.NA"), taskDetails.user, taskDetails.ipAddress, AuditConstants.discoveryTaskAdded, I18NUtil.getMsg("java.PersistenceHandler.Discovery_Task_Added"));
			}
			// Only names that isScheduleAvailableForTaskName accepts are recorded and counted in
			// SCHEDULE_AVAILABLE_COUNT.
			if (isSchedule && schTaskId != null && DiscoveryScheduleUtils.isScheduleAvailableForTaskName(host, taskDetails.discoveryType)) {
				DiscoveryScheduleUtils.addTaskNamesInSchDiscoveryTaskNames(schTaskId, host, 1);
				scheduleCount++;
			}
		}
		details.put("TASKIDS", taskIds);
		details.put("SCHEDULE_AVAILABLE_COUNT", scheduleCount);
		return details;
	}

	/** The number of addresses already added to the task. */
	public static long getDiscoveryTaskMapperRowCount(long taskId) throws Exception {
		return PersistenceHandler.getRowCount(TASK_MAPPER, "DISCOVERYID", new Criteria(new Column(TASK_MAPPER, "TASKID"), taskId, QueryConstants.EQUAL));
	}

	/**
	 * Records the outcome of one address: its status, and when discovered (2) its host name,
	 * resource type and description. A "-" or empty value leaves the stored one.
	 */
	public static void updateResourceDiscoveryStatus(Long discoveryId, String hostName, String osType, String resourceInfo, int status, String description) {
		updateResourceDiscoveryStatus(discoveryId, hostName, osType, resourceInfo, status, description, null);
	}

	/** As above, also naming the profile that discovered the address. */
	public static void updateResourceDiscoveryStatus(Long discoveryId, String hostName, String osType, String resourceInfo, int status, String description, Long profileId) {
		try {
			UpdateQueryImpl query = new UpdateQueryImpl(RES_TABLE);
			// The status is always written. The other columns are written only when they carry a
			// value, so passing "-" or "" keeps, for example, a host name found earlier.
			query.setUpdateColumn("DISCOVERYSTATUS", status);
			if (isGiven(hostName)) {
				query.setUpdateColumn("HOSTNAME", hostName);
			}
			if (isGiven(osType)) {
				query.setUpdateColumn("HARDWAREPOPULATION", osType);
			}
			if (isGiven(description)) {
				query.setUpdateColumn("DESCRIPTION", description);
			}
			// A null profileId keeps the profile stored before.
			if (profileId != null) {
				query.setUpdateColumn("DISCOVERYPROFILEID", profileId);
			}
			query.setCriteria(new Criteria(new Column(RES_TABLE, "DISCOVERYID"), discoveryId, QueryConstants.EQUAL));
			PersistenceHandler.persistence.update(query);
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
		}
	}

	private static boolean isGiven(String value) {
		// Rejects null, blank and "-" after trimming. For example, " - " counts as not given.
		return value != null && !value.trim().isEmpty() && !"-".equals(value.trim());
	}

	// ------------------------------------------------------------------ discovering one address

	/**
	 * Tries one profile on the address: SNMP (2), VMware (3) or Linux (4, over Telnet for the
	 * Telnet profile and SSH otherwise). Returns 2 when discovered, 3 otherwise.
	 */
	public static byte startDiscovery(Long taskId, Long discoveryId, Long profileId, Long profileType, String ipAddress, Long timeOut, Long retries, Long telnetPort, String profileName) {
		try {
			// A null profileType fails the unboxing inside the try, so the result is 3, as it is
			// for any unknown type.
			switch (profileType.intValue()) {
			case 2:
				return PMPDiscovery.doesSupportHCTraffic(discoveryId, profileId, ipAddress, timeOut, retries);
			case 3:
				return PMPDiscovery.vmwareProfileDiscovery(discoveryId, profileId, ipAddress, taskId);
			case 4:
				// The credential-less Telnet profile is recognised only by its exact name. Any
				// other type-4 profile goes through SSH.
				if (LINUX_TELNET_PROFILE.equals(profileName)) {
					return PMPDiscovery.telnetProfileDiscovery(discoveryId, profileId, ipAddress, timeOut, retries, telnetPort);
				}
				return PMPDiscovery.sshProfileDiscovery(discoveryId, profileId, ipAddress, taskId);
			default:
				return 3;
			}
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			return 3;
		}
	}

	/** The resource type of an SNMP system object id, by its vendor's enterprise number; empty when unknown. */
	public static String getOsFromDevicePackage(String oid) {
		if (oid == null) {
			return "";
		}
		// A leading dot is dropped, so ".1.3.6.1.4.1.311.1" and "1.3.6.1.4.1.311.1" match alike.
		String id = oid.startsWith(".") ? oid.substring(1) : oid;
		String[][] vendors = { { "1.3.6.1.4.1.311.", "Windows" }, { "1.3.6.1.4.1.8072.", "Linux" }, { "1.3.6.1.4.1.2021.", "Linux" }, { "1.3.6.1.4.1.42.", "Solaris" },
				{ "1.3.6.1.4.1.11.2.3.9.", "HP ProCurve" }, { "1.3.6.1.4.1.11.", "HP UNIX" }, { "1.3.6.1.4.1.2.", "IBM AIX" }, { "1.3.6.1.4.1.9.", "Cisco IOS" },
				{ "1.3.6.1.4.1.3224.", "Juniper NetScreen ScreenOS" }, { "1.3.6.1.4.1.6876.", "VMware ESXi" }, { "1.3.6.1.4.1.63.", "Mac" } };
		for (String[] vendor : vendors) {
			// Appending "." makes the prefixes match whole arcs. "1.3.6.1.4.1.311" matches the
			// Windows entry, while "1.3.6.1.4.1.3110.1" does not. The first match wins, so the
			// longer "...11.2.3.9." entry is listed before "...11.".
			if ((id + ".").startsWith(vendor[0])) {
				return vendor[1];
			}
		}
		return "";
	}

	/** Words of a login banner or of `uname` output, and the resource type they show. */
	public static HashMap<String, String> intializeMapForResNameInSsh() {
		// A LinkedHashMap keeps insertion order. A caller scanning in order therefore tests the
		// more specific words before the generic "Linux".
		HashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("VMkernel", "VMware ESXi");
		map.put("ESXi", "VMware ESXi");
		map.put("SunOS", "Solaris");
		map.put("Solaris", "Solaris");
		map.put("HP-UX", "HP UNIX");
		map.put("AIX", "IBM AIX");
		map.put("Darwin", "Mac");
		map.put("GNU/Linux", "Linux");
		map.put("Linux", "Linux");
		map.put("Ubuntu", "Linux");
		map.put("Debian", "Linux");
		map.put("CentOS", "Linux");
		map.put("Red Hat", "Linux");
		map.put("Fedora", "Linux");
		map.put("SUSE", "Linux");
		return map;
	}

	// ------------------------------------------------------------------ profiles

	/** Adds a profile of the type (2 SNMP, 3 VMware, 4 Linux, 5 AWS, 6 Azure); false when the name is taken. */
	public static boolean addDiscoveryProfile(String name, String description, long profileType) {
		try {
			// A blank name or one already used by a profile of the same type is rejected without
			// writing.
			if (name == null || name.trim().isEmpty() || getDiscoveryId(name, profileType) != null) {
				return false;
			}
			DataObject dataObject = PersistenceHandler.getNewDO();
			Row row = new Row(PROFILES);
			// The name is stored trimmed, and getDiscoveryId trims before comparing, so " x " and
			// "x" count as one name.
			row.set("NAME", name.trim());
			row.set("DESCRIPTION", description);
			row.set("PROFILETYPE", (int) profileType);
			dataObject.addRow(row);
			PersistenceHandler.update(dataObject);
			return true;
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			return false;
		}
	}

	/** The id of the profile of that name and type, or null. */
	public static Long getDiscoveryId(String name, Long profileType) {
		try {
			// The lookup combines name and type. A null profileType throws inside the try and
			// yields null.
			Criteria criteria = new Criteria(new Column(PROFILES, "NAME"), name != null ? name.trim() : null, QueryConstants.EQUAL, false)
					.and(new Criteria(new Column(PROFILES, "PROFILETYPE"), profileType.intValue(), QueryConstants.EQUAL));
			DataObject dataObject = PersistenceHandler.getObjects(PROFILES, criteria);
			return dataObject.containsTable(PROFILES) ? ((Number) dataObject.getFirstValue(PROFILES, "PROFILEID")).longValue() : null;
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			return null;
		}
	}

	/** Renames the profile and changes its description; false when another profile of the type has the name. */
	public static boolean editDiscoveryProfile(Long profileId, String name, String description, Long profileType) {
		try {
			Long other = getDiscoveryId(name, profileType);
			// A match on the profile's own id is allowed, so keeping the name while changing the
			// description works.
			if (profileId == null || name == null || name.trim().isEmpty() || (other != null && !other.equals(profileId))) {
				return false;
			}
			UpdateQueryImpl query = new UpdateQueryImpl(PROFILES);
			query.setUpdateColumn("NAME", name.trim());
			query.setUpdateColumn("DESCRIPTION", description);
			query.setCriteria(new Criteria(new Column(PROFILES, "PROFILEID"), profileId, QueryConstants.EQUAL));
			// True only when the update changed a row, so an unknown profile id gives false.
			return PersistenceHandler.persistence.update(query) > 0;
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			return false;
		}
	}

	/** Deletes the profile with its credentials. */
	public static void deleteDiscoveryProfile(Long profileId) {
		try {
			// Credential tables come before PROFILES. Each delete matches only this profile's
			// rows, and a failure stops the loop, leaving the profile row itself in place.
			for (String table : new String[] { SNMP_PROFILE, VMWARE_PROFILE, LINUX_PROFILE, CLOUD_PROFILE, PROFILES }) {
				PersistenceHandler.delete(new Criteria(new Column(table, "PROFILEID"), profileId, QueryConstants.EQUAL));
			}
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
		}
	}

	/** The id of the credential-less Telnet profile for Linux, added the first time it is asked for. */
	public static Long getLinuxTelnetDiscoveryProfileId() {
		Long profileId = getDiscoveryId(LINUX_TELNET_PROFILE, 4L);
		// The profile is made on first use. When the lookup finds none and the add reports false,
		// the result is null.
		if (profileId == null && addDiscoveryProfile(LINUX_TELNET_PROFILE, LINUX_TELNET_PROFILE, 4L)) {
			profileId = getDiscoveryId(LINUX_TELNET_PROFILE, 4L);
		}
		return profileId;
	}

	private static String encrypt(String value) throws Exception {
		// Null and empty pass through unencrypted, so an absent secret stays absent in the row.
		return value == null || value.isEmpty() ? value : PMPAPI.getInstance().getPMPED().encryptPassword(value);
	}

	private static String decrypt(Object value) throws Exception {
		// Null or empty stored values give "", so the getters below never hold a null secret.
		return value == null || value.toString().isEmpty() ? "" : PMPAPI.getInstance().getPMPED().decryptPassword(value.toString());
	}

	/**
	 * Blank gives null and "12 " gives 12. Non-numeric text throws NumberFormatException to the
	 * caller's catch.
	 */
	private static Long toId(Object value) {
		if (value == null || value.toString().trim().isEmpty()) {
			return null;
		}
		return Long.valueOf(value.toString().trim());
	}

	/** Writes the credential row of the profile: a new one, or the stored one changed. */
	private static boolean saveProfileRow(String table, Long profileId, Map<String, Object> values) {
		try {
			if (profileId == null) {
				return false;
			}
			DataObject dataObject = PersistenceHandler.getObjects(table, "PROFILEID", profileId);
			Row row;
			if (dataObject.containsTable(table)) {
				row = dataObject.getFirstRow(table);
			} else {
				row = new Row(table);
				row.set("PROFILEID", profileId);
			}
			for (Map.Entry<String, Object> value : values.entrySet()) {
				row.set(value.getKey(), value.getValue());
			}
			if (dataObject.containsTable(table)) {
				dataObject.updateRow(row);
			} else {
				dataObject.addRow(row);
			}
			PersistenceHandler.update(dataObject);
			return true;
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			return false;
		}
	}

	public static boolean addSNMPProfile(Long profileId, String user, String ipAddress, String version, String port, String readCommunity, String writeCommunity, String userName, String contextName, String authProtocol, String authPassword, String privProtocol, String privPassword, String authResourceId, String authAccountId, String privResourceId, String privAccountId) {
		try {
			Map<String, Object> values = new HashMap<String, Object>();
			values.put("VERSION", version);
			// A null or non-numeric port throws, which the catch turns into false with nothing
			// written.
			values.put("PORT", Long.valueOf(port.trim()));
			values.put("READ_COMMUNITY", encrypt(readCommunity));
			values.put("WRITE_COMMUNITY", encrypt(writeCommunity));
			values.put("USERNAME", userName);
			values.put("CONTEXTNAME", contextName);
			// A missing protocol is stored as the same default that getSNMPProfileDetails returns
			// for an empty column.
			values.put("AUTHPROTOCOL", isGiven(authProtocol) ? Long.valueOf(authProtocol.trim()) : Long.valueOf(20L));
			values.put("AUTHPASSWORD", encrypt(authPassword));
			values.put("PRIV_PROTOCOL", isGiven(privProtocol) ? Long.valueOf(privProtocol.trim()) : Long.valueOf(51L));
			values.put("PRIV_PASSWORD", encrypt(privPassword));
			// Each blank id becomes null, which clears the link to a stored account.
			values.put("AUTH_RESOURCEID", toId(authResourceId));
			values.put("AUTH_ACCOUNTID", toId(authAccountId));
			values.put("PRIV_RESOURCEID", toId(privResourceId));
			values.put("PRIV_ACCOUNTID", toId(privAccountId));
			return saveProfileRow(SNMP_PROFILE, profileId, values);
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			return false;
		}
	}

	public static boolean editSNMPProfile(Long profileId, String user, String ipAddress, String version, String port, String readCommunity, String writeCommunity, String userName, String contextName, String authProtocol, String authPassword, String privProtocol, String privPassword, String authResourceId, String authAccountId, String privResourceId, String privAccountId) {
		// Add and edit are the same upsert. The existing row, if any, is overwritten with the
		// given values.
		return addSNMPProfile(profileId, user, ipAddress, version, port, readCommunity, writeCommunity, userName, contextName, authProtocol, authPassword, privProtocol, privPassword, authResourceId, authAccountId, privResourceId, privAccountId);
	}

	/**
	 * The SNMP settings of the profile, with the secrets decrypted: PORT, VERSION,
	 * READ_COMMUNITY, WRITE_COMMUNITY, USERNAME, CONTEXTNAME, AUTHPROTOCOL, AUTHPASSWORD,
	 * PRIV_PROTOCOL, PRIV_PASSWORD, AUTH_ACCOUNTID, PRIV_ACCOUNTID (empty when unset) and
	 * profileId. Null when the profile has none.
	 */
	public static Hashtable getSNMPProfileDetails(Long profileId) {
		try {
			Row row = profileRow(SNMP_PROFILE, profileId);
			if (row == null) {
				return null;
			}
			// Every entry is defaulted rather than left null, because Hashtable rejects null
			// values.
			Hashtable hash = new Hashtable();
			hash.put("profileId", profileId);
			hash.put("PROFILEID", profileId);
			// An unset port reads as 161, the standard SNMP port, and an unset version reads as
			// "1".
			hash.put("PORT", row.get("PORT") != null ? row.get("PORT") : Long.valueOf(161L));
			hash.put("VERSION", row.get("VERSION") != null ? row.get("VERSION") : "1");
			hash.put("READ_COMMUNITY", decrypt(row.get("READ_COMMUNITY")));
			hash.put("WRITE_COMMUNITY", decrypt(row.get("WRITE_COMMUNITY")));
			hash.put("USERNAME", row.get("USERNAME") != null ? row.get("USERNAME") : "");
			hash.put("CONTEXTNAME", row.get("CONTEXTNAME") != null ? row.get("CONTEXTNAME") : "");
			hash.put("AUTHPROTOCOL", row.get("AUTHPROTOCOL") != null ? row.get("AUTHPROTOCOL") : Long.valueOf(20L));
			hash.put("AUTHPASSWORD", decrypt(row.get("AUTHPASSWORD")));
			hash.put("PRIV_PROTOCOL", row.get("PRIV_PROTOCOL") != null ? row.get("PRIV_PROTOCOL") : Long.valueOf(51L));
			hash.put("PRIV_PASSWORD", decrypt(row.get("PRIV_PASSWORD")));
			hash.put("AUTH_ACCOUNTID", row.get("AUTH_ACCOUNTID") != null ? row.get("AUTH_ACCOUNTID").toString() : "");
			hash.put("PRIV_ACCOUNTID", row.get("PRIV_ACCOUNTID") != null ? row.get("PRIV_ACCOUNTID").toString() : "");
			return hash;
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			return null;
		}
	}

	private static Row profileRow(String table, Long profileId) throws Exception {
		if (profileId == null) {
			return null;
		}
		DataObject dataObject = PersistenceHandler.getObjects(table, "PROFILEID", profileId);
		return dataObject.containsTable(table) ? dataObject.getFirstRow(table) : null;
	}

	public static boolean addVmwareProfile(Long profileId, String user, String ipAddress, String port, String userName, String password, String resourceId, String accountId) {
		try {
			Map<String, Object> values = new HashMap<String, Object>();
			values.put("PORT", Long.valueOf(port.trim()));
			values.put("USERNAME", userName);
			values.put("PASSWD", encrypt(password));
			values.put("RESOURCEID", toId(resourceId));
			values.put("ACCOUNTID", toId(accountId));
			return saveProfileRow(VMWARE_PROFILE, profileId, values);
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			return false;
		}
	}

	public static boolean editVmwareProfile(Long profileId, String user, String ipAddress, String port, String userName, String password, String resourceId, String accountId) {
		return addVmwareProfile(profileId, user, ipAddress, port, userName, password, resourceId, accountId);
	}

	/** USERNAME, PASSWD (decrypted, empty when the account is used), ACCOUNTID when set, PORT; null when none. */
	public static Hashtable getVmwareDiscoveryProfile(Long profileId) {
		try {
			Row row = profileRow(VMWARE_PROFILE, profileId);
			if (row == null) {
				return null;
			}
			Hashtable hash = new Hashtable();
			hash.put("PROFILEID", profileId);
			hash.put("USERNAME", row.get("USERNAME") != null ? row.get("USERNAME") : "");
			hash.put("PASSWD", decrypt(row.get("PASSWD")));
			// ACCOUNTID is left out when unset rather than mapped to a default, so callers must
			// test for the key.
			if (row.get("ACCOUNTID") != null) {
				hash.put("ACCOUNTID", row.get("ACCOUNTID"));
			}
			hash.put("PORT", row.get("PORT") != null ? row.get("PORT") : Long.valueOf(443L));
			return hash;
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			return null;
		}
	}

	/**
	 * The Linux profile of linuxProfileData: port, user (password, stored account or private
	 * key), account discovery with its elevation (su with the root's password or account, or
	 * sudo). On edit, a key not sent again keeps the stored one.
	 */
	public static boolean addLinuxProfile(HashMap data) {
		try {
			Map<String, Object> values = new HashMap<String, Object>();
			// An absent port key gives 22. A value that is not a number throws and makes the save
			// return false.
			values.put("PORT", data.get("linuxSshPort") != null ? Long.valueOf(data.get("linuxSshPort").toString()) : Long.valueOf(22L));
			values.put("USERNAME", data.get("linuxUserName"));
			values.put("USERPROMPT", data.get("linuxUserPrompt"));
			values.put("AUTHTYPE", data.get("userAuthType"));
			values.put("USERPASSWD", encrypt((String) data.get("linuxUserPassword")));
			values.put("USERRESOURCEID", toId(data.get("linuxUserResourceId")));
			values.put("USERACCOUNTID", toId(data.get("linuxUserAccountId")));
			// Key fields follow putKey's rules, so an edit that sends no file can keep the stored
			// key.
			putKey(values, data, "linuxprivatekeyFileName", "linuxprivatekeyPass", "linuxprivatekeyFile");
			values.put("ACCOUNTDISCOVERY", data.get("accountDiscoveryCheck"));
			values.put("ELEVATIONTYPE", data.get("linuxElevationType"));
			values.put("ROOTNAME", data.get("linuxRootName"));
			values.put("ROOTPROMPT", data.get("linuxRootPrompt"));
			values.put("ROOTPASSWD", encrypt((String) data.get("linuxRootPassword")));
			values.put("ROOTRESOURCEID", toId(data.get("linuxRootResourceId")));
			values.put("ROOTACCOUNTID", toId(data.get("linuxRootAccountId")));
			// The row is keyed by the profileId entry of the data. When it is blank, toId gives
			// null and nothing is written.
			return saveProfileRow(LINUX_PROFILE, toId(data.get("profileId")), values);
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			return false;
		}
	}

	public static boolean editLinuxProfile(HashMap data) {
		return addLinuxProfile(data);
	}

	private static void putKey(Map<String, Object> values, HashMap data, String nameKey, String passKey, String fileKey) throws Exception {
		// An uploaded key is Base64-encoded and then encrypted as text. getLinuxSshProfileDetails
		// reverses this in the opposite order.
		if (data.get(fileKey) != null) {
			values.put("KEYFILENAME", data.get(nameKey));
			values.put("KEYFILE", PMPAPI.getInstance().getPMPED().encryptPassword(java.util.Base64.getEncoder().encodeToString((byte[]) data.get(fileKey))));
			values.put("PASSPHRASE", encrypt((String) data.get(passKey)));
		} else if (!"linuxuserpki".equals(data.get("userAuthType")) && !"awsuserpki".equals(data.get("userAuthType")) && !"azureuserpki".equals(data.get("userAuthType"))) {
			values.put("KEYFILENAME", null);
			values.put("KEYFILE", null);
			values.put("PASSPHRASE", null);
		}
	}

	/**
	 * PORT, USERNAME, USERPASSWD (decrypted), USERACCOUNTID (as text, "0" when unset),
	 * PASSPHRASE (empty unless a key is used), KEYFILE (the key's bytes as a stream) when set,
	 * PROFILEID and the account discovery settings; null when the profile has none.
	 */
	public static Hashtable getLinuxSshProfileDetails(Long profileId) throws Exception {
		// Unlike the other getters, this one lets exceptions reach the caller.
		Row row = profileRow(LINUX_PROFILE, profileId);
		if (row == null) {
			return null;
		}
		Hashtable hash = new Hashtable();
		hash.put("PROFILEID", profileId);
		hash.put("PORT", row.get("PORT") != null ? row.get("PORT") : Long.valueOf(22L));
		hash.put("USERNAME", row.get("USERNAME") != null ? row.get("USERNAME") : "");
		hash.put("USERPASSWD", decrypt(row.get("USERPASSWD")));
		// Account ids come back as text, with "0" when unset.
		hash.put("USERACCOUNTID", row.get("USERACCOUNTID") != null ? row.get("USERACCOUNTID").toString() : "0");
		// The passphrase is returned only alongside a stored key. Otherwise it is "".
		hash.put("PASSPHRASE", row.get("KEYFILE") != null ? decrypt(row.get("PASSPHRASE")) : "");
		if (row.get("KEYFILE") != null) {
			// The key is decrypted, then Base64-decoded into a fresh stream. That stream can be
			// read only once.
			hash.put("KEYFILE", new ByteArrayInputStream(java.util.Base64.getDecoder().decode(decrypt(row.get("KEYFILE")))));
		}
		hash.put("ACCOUNTDISCOVERY", row.get("ACCOUNTDISCOVERY") != null ? row.get("ACCOUNTDISCOVERY") : "");
		// Elevation defaults to "user" when unset.
		hash.put("ELEVATIONTYPE", row.get("ELEVATIONTYPE") != null ? row.get("ELEVATIONTYPE") : "user");
		hash.put("ROOTNAME", row.get("ROOTNAME") != null ? row.get("ROOTNAME") : "");
		hash.put("ROOTPASSWD", decrypt(row.get("ROOTPASSWD")));
		hash.put("ROOTACCOUNTID", row.get("ROOTACCOUNTID") != null ? row.get("ROOTACCOUNTID").toString() : "0");
		return hash;
	}

	/** The AWS profile of the data: user with a password, a stored account or a private key. */
	public static boolean addAwsProfile(HashMap data) {
		// AWS and Azure share one credential table, told apart by the CLOUD column. Only the form
		// field names differ between the two.
		return saveCloudProfile(data, "Aws", "AwsUserName", "AwsUserPassword", "AwsUserResourceId", "AwsUserAccountId", "AwsprivatekeyFileName", "AwsprivatekeyPass", "AwsprivatekeyFile");
	}

	public static boolean editAwsProfile(HashMap data) {
		return addAwsProfile(data);
	}

	/** The Azure profile of the data: user with a password, a stored account or a private key. */
	public static boolean addAzureProfile(HashMap data) {
		return saveCloudProfile(data, "Azure", "azureUserName", "azureUserPassword", "azureUserResourceId", "azureUserAccountId", "azureprivatekeyFileName", "azureprivatekeyPass", "azureprivatekeyFile");
	}

	public static boolean editAzureProfile(HashMap data) {
		return addAzureProfile(data);
	}

	/**
	 * userAuthType and profileId are read under the same keys for both clouds.
	 */
	private static boolean saveCloudProfile(HashMap data, String cloud, String userKey, String passKey, String resKey, String accKey, String keyNameKey, String keyPassKey, String keyFileKey) {
		try {
			Map<String, Object> values = new HashMap<String, Object>();
			values.put("CLOUD", cloud);
			values.put("USERNAME", data.get(userKey));
			values.put("AUTHTYPE", data.get("userAuthType"));
			values.put("USERPASSWD", encrypt((String) data.get(passKey)));
			values.put("USERRESOURCEID", toId(data.get(resKey)));
			values.put("USERACCOUNTID", toId(data.get(accKey)));
			putKey(values, data, keyNameKey, keyPassKey, keyFileKey);
			return saveProfileRow(CLOUD_PROFILE, toId(data.get("profileId")), values);
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			return false;
		}
	}

	/** The bytes of the uploaded file of the form field; null when none was sent or it is empty. */
	public static byte[] convertKeyFiletoBinaryArray(ArrayList files, String fieldName) {
		if (files == null) {
			return null;
		}
		try {
			for (Object item : files) {
				UploadedFileItem file = (UploadedFileItem) item;
				// The first item of the field that has a file is used. An empty file, or a read
				// error, gives null.
				if (fieldName.equals(file.getFieldName()) && file.getUploadedFile() != null) {
					byte[] bytes = Files.readAllBytes(file.getUploadedFile().toPath());
					return bytes.length > 0 ? bytes : null;
				}
			}
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
		}
		return null;
	}

	// ------------------------------------------------------------------ import of discovered resources

	/**
	 * Adds the discovered addresses (rows of Ptrx_ResourceDiscoveryStatus of the data object
	 * whose host name is selected) as resources of their discovered type, with the account the
	 * discovering profile signed in with. Returns, by resource name, a table holding
	 * SUCCESSMESSAGE (a row of the name, type and account) or ERRORMESSAGE (a row of the name and
	 * reason).
	 */
	public static Hashtable importDiscoveredResources(DataObject dataObject, String[] selectedDns, String ipAddress, String userName, String isMSPUser) throws Exception {
		Hashtable results = new Hashtable();
		if (dataObject == null || !dataObject.containsTable(RES_TABLE)) {
			return results;
		}
		List<String> selected = selectedDns != null ? Arrays.asList(selectedDns) : new ArrayList<String>();
		Iterator<Row> rows = dataObject.getRows(RES_TABLE);
		while (rows.hasNext()) {
			Row row = rows.next();
			String hostName = (String) row.get("HOSTNAME");
			// Rows without a host name, rows not selected, and repeats of a host already handled
			// are skipped, so the first row of a name decides its result.
			if (hostName == null || !selected.contains(hostName) || results.containsKey(hostName)) {
				continue;
			}
			Hashtable result = new Hashtable();
			try {
				String osType = (String) row.get("HARDWAREPOPULATION");
				// A type that is unset, "-" or unknown to getOsId is added as "Unknown".
				if (!isGiven(osType) || PersistenceHandler.getOsId(osType) == null) {
					osType = "Unknown";
				}
				ResourceDetails details = new ResourceDetails();
				details.setResourceName(hostName);
				details.setDnsName((String) row.get("IPADDRESS"));
				details.setResourceType(osType);
				details.setDescription(I18NUserUtil.getMsg("java.utils.DiscoveryUtils.auto_discovered"));
				details.setLoginUser(userName);
				details.setIpAddress(ipAddress);
				String status = PersistenceHandler.addResource(details);
				// Any status other than "SUCCESS" is reported as the failure reason, and no
				// account is added.
				if (!"SUCCESS".equals(status)) {
					result.put("ERRORMESSAGE", getErrorMessage(hostName, status));
				} else {
					// The account is added to the resource whose id details carries after
					// addResource. A row without a profile id gets "-".
					String account = addProfileAccount(details.getResourceId(), hostName, (Long) row.get("DISCOVERYPROFILEID"), userName, ipAddress);
					result.put("SUCCESSMESSAGE", getSuccessMessage(hostName, osType, account != null ? account : "-"));
				}
			} catch (Exception e) {
				log.log(Level.INFO, e.getMessage(), e);
				// Each host's failure becomes its own error row, so the remaining selected hosts
				// are still imported.
				result.put("ERRORMESSAGE", getErrorMessage(hostName, e.getMessage() != null ? e.getMessage() : I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Resource_addition_failed")));
			}
			results.put(hostName, result);
		}
		return results;
	}

	/** Adds the account that the Linux or VMware profile signs in with; its name, or null. */
	private static String addProfileAccount(Long resourceId, String resourceName, Long profileId, String userName, String ipAddress) throws Exception {
		if (resourceId == null || profileId == null) {
			return null;
		}
		// A Linux profile is tried first, then a VMware one. A profile id with neither gives null.
		Hashtable profile = getLinuxSshProfileDetails(profileId);
		String password = null;
		if (profile != null) {
			password = (String) profile.get("USERPASSWD");
		} else {
			profile = getVmwareDiscoveryProfile(profileId);
			if (profile != null) {
				password = (String) profile.get("PASSWD");
			}
		}
		String account = profile != null ? (String) profile.get("USERNAME") : null;
		// Profiles that sign in with a key or a stored account have an empty password after
		// decryption, so they add no account.
		if (!isGiven(account) || !isGiven(password)) {
			return null;
		}
		String status = PersistenceHandler.addAccounts(resourceId.toString(), resourceName, null, new String[] { account }, new String[] { password }, null, null, null, null, userName, ipAddress, null);
		return "SUCCESS".equals(status) ? account : null;
	}

	// ------------------------------------------------------------------ account discovery

	/** Whether the resource has an account of that name (case not minded). */
	public static boolean isAccountExists(Long resourceId, String accountName) {
		try {
			return PersistenceHandler.getAccountId(resourceId, accountName) != null;
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			return false;
		}
	}

	/** A row of a discovery report: the resource, its type and the accounts found. */
	public static String getSuccessMessage(String resourceName, String osType, String accounts) {
		// A success row has three cells and an error row two. The report tables rely on these
		// shapes.
		return ROW_STYLE + CELL + escape(resourceName) + "</td>" + CELL + escape(osType) + "</td>" + CELL + escape(accounts) + "</td></tr>";
	}

	/** A row of a discovery report: the resource and why its discovery failed. */
	public static String getErrorMessage(String resourceName, String reason) {
		return ROW_STYLE + CELL + escape(resourceName) + "</td>" + CELL + escape(reason) + "</td></tr>";
	}

	/**
	 * Rows of a report of the resets done while discovering: each entry is
	 * "resource##___##account" for a success, "resource##___##account##___##reason" for a
	 * failure.
	 */
	public static String constructResetStatus(ArrayList<String> accounts, boolean success) {
		StringBuilder rows = new StringBuilder();
		for (String entry : accounts) {
			// The -1 limit keeps trailing empty parts. For example, "r##___##a##___##" gives "r",
			// "a" and "", and missing parts become empty cells.
			String[] parts = entry.split(SEPARATOR, -1);
			rows.append(ROW_STYLE).append(CELL).append(escape(parts[0])).append("</td>").append(CELL).append(escape(parts.length > 1 ? parts[1] : "")).append("</td>");
			// Failure rows get a third cell for the reason.
			if (!success) {
				rows.append(CELL).append(escape(parts.length > 2 ? parts[2] : "")).append("</td>");
			}
			rows.append("</tr>");
		}
		return rows.toString();
	}

	/**
	 * Adds the accounts named in the output of a discovery command (between its start and end
	 * markers when it has them) that the resource lacks, resetting their passwords when asked.
	 * Returns STATUS (SUCCESS, ACCOUNTS_ALREADY_EXISTS when none was new, FAILURE when none of the
	 * new ones could be added), SUCCESSMESSAGE, ERRORMESSAGE and ERRORTEXT naming the accounts that
	 * could not be added, and RESETSUCCESS / RESETFAILED when resets were done.
	 */
	public static Hashtable enumerateUserAccounts(Long resourceId, String result, String osType, String loginUser, String ipAddress, boolean isPasswdReset) throws Exception {
		Hashtable responsehash = new Hashtable();
		String resourceName = PersistenceHandler.getResourceName(resourceId);
		String text = result != null ? result : "";
		// (?m) lets ^ match at each line start. For example,
		// "x\nSTARTOFUSERACCOUNT\nalice\nbob\nENDOFUSERACCOUNT" keeps "\nalice\nbob\n". The end
		// marker is sought only after a start marker, and output without markers is used whole.
		java.util.regex.Matcher start = java.util.regex.Pattern.compile("(?m)^\\s*STARTOFUSERACCOUNT").matcher(text);
		if (start.find()) {
			text = text.substring(start.end());
			java.util.regex.Matcher end = java.util.regex.Pattern.compile("(?m)^\\s*ENDOFUSERACCOUNT").matcher(text);
			if (end.find()) {
				text = text.substring(0, end.start());
			}
		}
		String separator = RemotePasswordSync.getStringTokenizerForAccountDiscovery(true);
		ArrayList<String> successAccounts = new ArrayList<String>();
		ArrayList<String> failedAccounts = new ArrayList<String>();
		StringBuilder msg = new StringBuilder();
		StringBuilder notAdded = new StringBuilder();
		Long policyId = PersistenceHandler.getResourcePolicyId(resourceId);
		// Entries are split on either the separator from
		// getStringTokenizerForAccountDiscovery(true), used as a regular expression, or a line
		// break.
		for (String line : text.split(separator + "|\\r?\\n")) {
			String accountName = line.trim();
			// Blank entries and echoed command lines are skipped, and so are accounts the resource
			// already has. A repeated run therefore adds nothing twice.
			if (accountName.isEmpty() || accountName.startsWith("echo ") || isAccountExists(resourceId, accountName)) {
				continue;
			}
			AgentPasswordResetHandler.addAccount(resourceId, accountName, loginUser, ipAddress, null);
			// Whether the add worked is judged by looking the account up again, since addAccount's
			// outcome is not returned.
			if (!isAccountExists(resourceId, accountName)) {
				notAdded.append(notAdded.length() == 0 ? "" : ", ").append(accountName);
				continue;
			}
			if (isPasswdReset) {
				// Only accounts added in this run are reset, each with a new password from the
				// resource's policy. A failed reset keeps the account and records the status text
				// as its reason.
				String newPassword = PasswordGenerator.generatePassword(policyId);
				String status = ChangePassword.ChangeRemotePassword(resourceName, accountName, newPassword, I18NUtil.getMsg("java.utils.DiscoveryUtils.Password_Reset_while_auto_discovery"), "remote", loginUser, ipAddress, "false");
				if ("SUCCESS".equals(status)) {
					successAccounts.add(resourceName + SEPARATOR + accountName);
				} else {
					failedAccounts.add(resourceName + SEPARATOR + accountName + SEPARATOR + status);
				}
			}
			msg.append(msg.length() == 0 ? "" : ", ").append(accountName);
		}
		responsehash.put("STATUS", "SUCCESS");
		// Outcomes: with new and unaddable accounts, STATUS stays SUCCESS and both messages are
		// set. With only unaddable accounts it is FAILURE, returned without SUCCESSMESSAGE. With
		// neither, it is ACCOUNTS_ALREADY_EXISTS and carries the no-new-accounts text.
		if (notAdded.length() > 0) {
			String reason = I18NUserUtil.getMsg("java.ProcessUtil.Account_Addition_Failed") + ": " + notAdded;
			responsehash.put("ERRORTEXT", reason);
			responsehash.put("ERRORMESSAGE", getErrorMessage(resourceName, reason));
			if (msg.length() == 0) {
				responsehash.put("STATUS", "FAILURE");
				return responsehash;
			}
		}
		if (msg.length() == 0) {
			responsehash.put("STATUS", "ACCOUNTS_ALREADY_EXISTS");
			msg.append(I18NUserUtil.getMsg("java.discoveryutils.No_new_accounts_found"));
		}
		responsehash.put("SUCCESSMESSAGE", getSuccessMessage(resourceName, osType, msg.toString()));
		// Reset outcomes never change STATUS.
		if (!successAccounts.isEmpty()) {
			responsehash.put("RESETSUCCESS", constructResetStatus(successAccounts, true));
		}
		if (!failedAccounts.isEmpty()) {
			responsehash.put("RESETFAILED", constructResetStatus(failedAccounts, false));
		}
		return responsehash;
	}

	/** The sync types whose accounts can be discovered. */
	public static ArrayList getDicoverableSyncTypes() {
		// These names match the cases of discoverAccounts' switch. Any other sync type falls to
		// its unsupported branch.
		return new ArrayList<String>(Arrays.asList("windows", "linux", "mac", "mssql", "mysql", "oracle", "postgresql", "sybase", "sap", "esxi"));
	}

	/** Account discovery of the resources, as a bulk password change runs it. */
	public static void bulkAccountDiscovery(String[] resourceIds, String loginUserName, String ipAddress, BulkPasswordChangeDetails bpcDetails, boolean isPasswdReset, Long instanceId) {
		// This overload passes nulls for group, mail addresses and start time.
		bulkAccountDiscovery(resourceIds, loginUserName, ipAddress, bpcDetails, null, null, null, isPasswdReset, instanceId);
	}

	/**
	 * Discovers the accounts of each resource by its sync type. Results found here are added to
	 * the job of instanceId at once; a resource handed to an application gateway reports there
	 * when done. The job's daemon runs postProcessForAccountDiscovery once every resource has.
	 */
	public static void bulkAccountDiscovery(String[] resourceIds, String loginUserName, String ipAddress, BulkPasswordChangeDetails bpcDetails, Long groupId, ArrayList mailIds, String startTime, boolean isPasswdReset, Long instanceId) {
		for (String id : resourceIds) {
			// A non-numeric id throws here, outside the try, which ends the loop for the remaining
			// resources.
			Long resourceId = Long.valueOf(id);
			Hashtable result;
			try {
				result = discoverAccounts(resourceId, loginUserName, ipAddress, isPasswdReset, instanceId);
			} catch (Exception e) {
				log.log(Level.INFO, e.getMessage(), e);
				result = new Hashtable();
				// A failed discovery still reports to the job, so the daemon's count of finished
				// resources keeps advancing.
				result.put("STATUS", "FAILURE");
				result.put("ERRORMESSAGE", getErrorMessage(PersistenceHandler.getResourceName(resourceId), I18NUserUtil.getMsg("java.RemotePasswordSync.Exception_Occured_while_fetching_users")));
			}
			// A resource handed to a gateway is reported when the gateway answers, not here.
			if (result.containsKey("appGateway")) {
				continue;
			}
			try {
				// A one-element set marks just this resource completed in the job. Absent texts
				// are passed as "".
				Set<Long> completed = new HashSet<Long>();
				completed.add(resourceId);
				ScheduleAccountDiscoveryFallbackDaemon.updateJobDetails(instanceId, completed, text(result, "SUCCESSMESSAGE"), text(result, "ERRORMESSAGE"), text(result, "RESETSUCCESS"), text(result, "RESETFAILED"));
			} catch (Exception e) {
				log.log(Level.INFO, e.getMessage(), e);
			}
		}
	}

	private static String text(Hashtable hash, String key) {
		Object value = hash.get(key);
		return value != null ? value.toString() : "";
	}

	/** The accounts of one resource, by how its type is reached. */
	static Hashtable discoverAccounts(Long resourceId, String loginUserName, String ipAddress, boolean isPasswdReset, Long instanceId) throws Exception {
		String resourceName = PersistenceHandler.getResourceName(resourceId);
		String osType = PersistenceHandler.getOSType(resourceId);
		String syncType = PersistenceHandler.getSyncType(resourceId);
		syncType = syncType != null ? syncType.toLowerCase() : "";
		Properties props = new Properties();
		props.put("RESOURCEID", resourceId);
		// String.valueOf turns a missing DNS name into the text "null". Properties is a Hashtable,
		// so a null login user or address throws at these puts.
		props.put("DNSNAME", String.valueOf(PersistenceHandler.getDNSName(resourceId)));
		props.put("LOGINUSER", loginUserName);
		props.put("IPADDRESS", ipAddress);
		props.put("OSTYPE", osType != null ? osType : "");
		props.put("ISPASSWDRESET", isPasswdReset);
		if (instanceId != null) {
			props.put("DISCOVERYINSTANCEID", instanceId);
		}
		Hashtable result;
		switch (syncType) {
		case "windows": {
			Properties sync = PersistenceHandler.getRemoteSyncDetails(resourceId);
			// Windows accounts are listed with the stored remote-sync login. A failure here
			// reaches bulkAccountDiscovery's catch and is reported as FAILURE.
			result = ProcessUtil.addAccountSync(loginUserName, PersistenceHandler.getResourceDomain(resourceId), resourceName, ipAddress, sync.getProperty("LOGINNAME"), sync.getProperty("PASSWORD"), isPasswdReset, instanceId);
			break;
		}
		case "linux":
		case "mac": {
			result = "mac".equals(syncType) ? RemotePasswordSync.enumerateUsersForMac(resourceId, loginUserName, ipAddress, isPasswdReset, instanceId)
					: RemotePasswordSync.enumerateUsers(resourceId, loginUserName, ipAddress, isPasswdReset, instanceId);
			// The raw command output comes back in SUCCESSMESSAGE and is parsed into accounts. A
			// failed enumeration is returned as it came.
			if ("SUCCESS".equals(result.get("STATUS"))) {
				result = enumerateUserAccounts(resourceId, (String) result.get("SUCCESSMESSAGE"), osType, loginUserName, ipAddress, isPasswdReset);
			}
			break;
		}
		case "mysql":
			result = new MySQLPasswordReset().fetchMySQLAccounts(props);
			break;
		case "mssql":
			result = new MSSQLPasswordReset().fetchMSSQLAccounts(props);
			break;
		case "oracle":
			result = new OraclePasswordReset().fetchOracleAccounts(props);
			break;
		case "postgresql":
			result = new PostgreSQLPasswordReset().fetchPostgreSQLAccounts(props);
			break;
		case "sybase":
			result = new SyBasePasswordReset().fetchSyBaseAccounts(props);
			break;
		case "sap":
			result = new SAPPasswordReset().fetchUserAccountsOfSAP(props);
			break;
		case "esxi":
			result = new ESXiPasswordReset().fetchVMUserAccounts(props);
			break;
		default:
			result = new Hashtable();
			result.put("STATUS", "FAILURE");
			result.put("ERRORMESSAGE", getErrorMessage(resourceName, I18NUserUtil.getMsg("java.utils.DiscoveryUtils.Account_discovery_not_supported")));
		}
		// A fetcher that returns null gives an empty table, which is reported with empty texts.
		return result != null ? result : new Hashtable();
	}

	/**
	 * Once every resource of an account discovery job has reported: mails the report to the
	 * job's addresses, audits the job and runs the waiting post-processing steps.
	 */
	public static void postProcessForAccountDiscovery(GroupAccountDiscoveryDetails details) {
		try {
			StringBuilder message = new StringBuilder();
			// Sections are added in a fixed order, and each only when it has rows. With none, the
			// body is the no-resources text.
			appendSection(message, "java.ImportResourcesAction.Resources_successfully_imported", details.getSuccessMsg());
			appendSection(message, "java.utils.DiscoveryUtils.Account_discovery_failed", details.getFailureMsg());
			appendSection(message, "java.utils.DiscoveryUtils.Password_reset_success", details.getResetSuccessMsg());
			appendSection(message, "java.utils.DiscoveryUtils.Password_reset_failed", details.getResetFailureMsg());
			if (message.length() == 0) {
				message.append(I18NUserUtil.getMsg("pmp.vct.emp.No_Resources_Found"));
			}
			String subject = I18NUserUtil.getMsg("java.utils.DiscoveryUtils.Account_discovery_mail_subject");
			ArrayList<String> mailIds = new ArrayList<String>();
			for (String mail : details.getMailIds() != null ? details.getMailIds() : new ArrayList<String>()) {
				addMail(mailIds, mail);
			}
			// The job's own user is mailed too, unless the job ran as "System" or has no user.
			if (details.getLoginUserName() != null && !"System".equals(details.getLoginUserName())) {
				Long userId = PersistenceHandler.getUserId(details.getLoginUserName());
				if (userId != null) {
					addMail(mailIds, PersistenceHandler.getEmail(userId));
				}
			}
			for (String mail : mailIds) {
				ClientUtil.sendMail(new String[] { mail }, subject, message.toString(), null, "text/html;charset=UTF-8");
			}
			PersistenceHandler.resourceAudit(I18NUserUtil.getMsg("java.AddAccountAction.NA"), I18NUserUtil.getMsg("java.AddAccountAction.NA"),
					details.getLoginUserName() != null ? details.getLoginUserName() : "System", "localhost", AuditConstants.bulkAccountDiscovery, I18NUserUtil.getMsg("java.PersistenceHandler.Discovery_Task_Completed"));
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
		}
		// The steps run after the mailing and audit, whether those succeeded or not. The loop
		// walks a copy because each step is removed from the shared list as it goes. A step that
		// throws is still removed, so every step runs once.
		List<Consumer<GroupAccountDiscoveryDetails>> steps = ScheduleAccountDiscoveryFallbackDaemon.fallbackConsumerAccountDiscovery;
		synchronized (steps) {
			for (Consumer<GroupAccountDiscoveryDetails> step : new ArrayList<Consumer<GroupAccountDiscoveryDetails>>(steps)) {
				try {
					step.accept(details);
				} catch (Exception e) {
					log.log(Level.INFO, e.getMessage(), e);
				}
				steps.remove(step);
			}
		}
	}

	private static void appendSection(StringBuilder message, String titleKey, String rows) {
		if (rows != null && !rows.isEmpty()) {
			message.append("<b>").append(I18NUserUtil.getMsg(titleKey)).append("</b><table>").append(rows).append("</table><br>");
		}
	}

	// ------------------------------------------------------------------ domains

	/** The domain of the resource: its domain name, or for a domain resource its own name. */
	public static String getDomainName(Long resourceId) {
		try {
			String domain = PersistenceHandler.getResourceDomain(resourceId);
			// For a Windows domain resource with no domain set, the resource's own name serves as
			// the domain.
			if ((domain == null || domain.trim().isEmpty()) && "WindowsDomain".equalsIgnoreCase(PersistenceHandler.getOSType(resourceId))) {
				domain = PersistenceHandler.getResourceName(resourceId);
			}
			return domain;
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			return null;
		}
	}

	/**
	 * The domain resource of that name and the account its passwords are reset through:
	 * RESOURCEID, DNSNAME, DOMAINNAME, USERNAME, PASSWORD. Empty when there is no such domain.
	 */
	public static Hashtable getDomainDetails(String domainName) {
		Hashtable details = new Hashtable();
		try {
			// Resources are matched by name or by domain name. Only the first WindowsDomain
			// resource with non-empty domain properties is used.
			Criteria byName = new Criteria(new Column("Ptrx_Resource", "RESOURCENAME"), domainName, QueryConstants.EQUAL, false)
					.or(new Criteria(new Column("Ptrx_Resource", "DOMAINNAME"), domainName, QueryConstants.EQUAL, false));
			DataObject resources = PersistenceHandler.getObjects("Ptrx_Resource", byName);
			Iterator<Row> rows = resources.containsTable("Ptrx_Resource") ? resources.getRows("Ptrx_Resource") : new ArrayList<Row>().iterator();
			while (rows.hasNext()) {
				Long resourceId = ((Number) rows.next().get("RESOURCEID")).longValue();
				if (!"WindowsDomain".equalsIgnoreCase(PersistenceHandler.getOSType(resourceId))) {
					continue;
				}
				HashMap<String, Object> props = PersistenceHandler.getWindowsDomainProperties(resourceId);
				if (props.isEmpty()) {
					continue;
				}
				details.put("RESOURCEID", resourceId);
				details.put("DOMAINNAME", domainName);
				putIfSet(details, "DNSNAME", PersistenceHandler.getDNSName(resourceId));
				putIfSet(details, "USERNAME", props.get("USERNAME"));
				putIfSet(details, "PASSWORD", props.get("PASSWORD"));
				break;
			}
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
		}
		return details;
	}

	/**
	 * Hashtable rejects null values, so absent DNS name, user or password are simply left out.
	 */
	private static void putIfSet(Hashtable hash, String key, Object value) {
		if (value != null) {
			hash.put(key, value);
		}
	}
}
