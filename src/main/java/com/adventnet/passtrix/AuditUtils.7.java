package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AuditUtils {

	private static Logger log = Logger.getLogger(AuditUtils.class.getName());

	/**
	 * Returns 0, not null, when no mapping row exists or the lookup fails. It can return null if
	 * the stored column is null, so callers check both.
	 */
	public static Long getScheduleCreatedUserIdByKey(String scheduleKey) throws Exception {
		Long createdByUserId = 0L;
		try {
			DataObject schUserMapDo = PersistenceHandler.getObjects("Ptrx_ScheduleUserMapping", "SCHEDULEKEY", scheduleKey);
			if (schUserMapDo.containsTable("Ptrx_ScheduleUserMapping")) {
				Row schUserRow = schUserMapDo.getRow("Ptrx_ScheduleUserMapping");
				createdByUserId = (Long) schUserRow.get("CREATEDUSERID");
			}
		} catch (Exception e) {
			log.log(Level.FINEST, e.getMessage(), e);
		}
		return createdByUserId;
	}

	// Reads the REASON of the latest user-deleted audit entry for the given user within the date range.
	public static String getDeletedUserRole(Date startDate, Date endDate, String userName) throws Exception {
		String auditTableName = MSPUtil.getAuditTableName();
		Table baseTable = new Table(auditTableName, auditTableName);
		SelectQuery finalQuery = new SelectQueryImpl(baseTable);
		finalQuery.addSelectColumn(Column.getColumn(auditTableName, "NAME"));
		finalQuery.addSelectColumn(Column.getColumn(auditTableName, "REASON"));
		finalQuery.addSelectColumn(Column.getColumn(auditTableName, "USERNAME"));
		finalQuery.addSelectColumn(Column.getColumn(auditTableName, "LASTACCESSEDTIME"));

		SelectQuery subQuery1 = new SelectQueryImpl(baseTable);
		subQuery1.addJoin(new Join(baseTable, new Table("Ptrx_AuditConfiguration", "Ptrx_AuditConfiguration"),
				new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"), Column.getColumn(auditTableName, "OPERATIONTYPE"), 0), 2));
		subQuery1.addSelectColumn(Column.getColumn(auditTableName, "AUDITID"));

		SelectQuery subQuery2 = new SelectQueryImpl(baseTable);
		subQuery2.addJoin(new Join(baseTable, new Table("Ptrx_AuditConfiguration", "Ptrx_AuditConfiguration"),
				new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"), Column.getColumn(auditTableName, "OPERATIONTYPE"), 0), 2));
		// Latest timestamp among this user's user-deleted entries in the range. It is typed as -5
		// (java.sql.Types.BIGINT) for comparison with LASTACCESSEDTIME.
		Column lastAccessedTimeColumn = Column.getColumn(auditTableName, "LASTACCESSEDTIME").maximum();
		lastAccessedTimeColumn.setType(-5);
		subQuery2.addSelectColumn(lastAccessedTimeColumn);
		subQuery2.setCriteria(new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"), "*" + AuditConstants.userDeleted + "*", 2)
				.and(new Criteria(Column.getColumn(auditTableName, "RESOURCENAME"), "N/A", 0))
				.and(new Criteria(Column.getColumn(auditTableName, "USERNAME"), userName, 0))
				.and(new Criteria(Column.getColumn(auditTableName, "LASTACCESSEDTIME"), new Date[]{startDate, endDate}, 14)));
		// Grouping by OPERATION_TYPE gives one maximum per matching operation type, so the
		// sub-select can return more than one timestamp.
		List<GroupByColumn> groupByList = new ArrayList<>();
		groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"), false));
		subQuery2.setGroupByClause(new GroupByClause(groupByList));

		// Repeats the subQuery2 filter so that only entries of this user and operation are picked.
		// Without it, an unrelated audit row with the same maximum timestamp would also match.
		subQuery1.setCriteria(new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"), "*" + AuditConstants.userDeleted + "*", 2)
				.and(new Criteria(Column.getColumn(auditTableName, "RESOURCENAME"), "N/A", 0))
				.and(new Criteria(Column.getColumn(auditTableName, "USERNAME"), userName, 0))
				.and(new Criteria(Column.getColumn(auditTableName, "LASTACCESSEDTIME"), new DerivedColumn("DerivedColAlias", subQuery2), 0)));
		// The outer query reads the full rows of the AUDITIDs chosen by subQuery1.
		finalQuery.setCriteria(new Criteria(Column.getColumn(auditTableName, "AUDITID"), new DerivedColumn("DerivedColAlias", subQuery1), 0));

		String roleName = "-";
		// The loop keeps the last row read, so if several entries share the latest timestamp, the
		// last one returned wins. With no match or on any failure, "-" is returned.
		try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(finalQuery, true)) {
			while (dataSet.next()) {
				// Column 2 is REASON, by the order of the select columns added above. A stored
				// null read back as the text "null" is shown as "-".
				roleName = dataSet.getString(2);
				if ("null".equals(roleName)) {
					roleName = "-";
				}
			}
		} catch (Exception exception) {
			log.log(Level.FINEST, exception.getMessage(), exception);
		}
		return roleName;
	}

	/**
	 * Maps an internal schedule name to a display label by its number of "_"-separated parts. Two
	 * parts give the backup label if the first part is "BackupSchedule", else the password-actions
	 * label. Four parts parse an id from part 2, e.g. "CR_12_a_b" gives the label for custom
	 * report 12. Five and six parts use part 1 as the domain. Any other count returns the input
	 * unchanged.
	 */
	public static String getTaskAuditName(String schName) throws Exception {
		try {
			String[] val2 = schName.split("_");
			String grpName = "";
			String domainName = "";
			String reportName = null;
			if (val2.length == 2) {
				if ("BackupSchedule".equals(val2[0])) {
					schName = I18NUserUtil.getMsg("java.AuditUtils.Scheduled_Backup");
				} else {
					schName = I18NUserUtil.getMsg("java.AuditUtils.Password_Actions_Notification");
				}
			}

			// schName is reassigned only after the lookup succeeds, so a non-numeric id leaves the
			// original name. A null name is logged and returned as null.
			if (val2.length == 4) {
				if ("CR".equals(val2[0])) {
					reportName = CustomReportUtils.getCRReportName(Long.parseLong(val2[1]));
					schName = I18NUserUtil.getMsg("java.AuditUtils.Schedule_For_Report", reportName);
				} else {
					grpName = PMPUtils.getGroupName(Long.parseLong(val2[1]));
					schName = I18NUserUtil.getMsg("java.AuditUtils.Password_Reset_for_Group", grpName);
				}
			} else if (val2.length == 5) {
				domainName = val2[0];
				schName = I18NUserUtil.getMsg("java.AuditUtils.AD_Resource_Sync_for_Domain", domainName);
			} else if (val2.length == 6) {

				domainName = val2[0];
				schName = I18NUserUtil.getMsg("java.AuditUtils.AD_User_Schedule_for_Domain", domainName);
			}

		} catch (Exception e) {
			log.log(Level.FINEST, e.getMessage(), e);
		}
		return schName;
	}

	/**
	 * The first "_" part picks the report type. Matching is exact, so "ISO27001Requirement91" and
	 * "ISO27001Requirement" are separate cases. An unknown type is put into the label raw. On
	 * failure the input name is returned.
	 */
	public static String getTaskAuditNameForReport(String reportScheduleName) throws Exception {
		String taskAuditName = reportScheduleName;
		try {
			String[] values = reportScheduleName.split("_");
			String reportType = values[0];

			if ("PASSDISTRIBUTION".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.Password_Inventory");
			} else if ("PASSCOMPLIANCE".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.Password_Compliance");
			} else if ("PASSEXPIRY".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.Password_Expiry");
			} else if ("PASSINTEGRITY".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.Password_Integrity");
			} else if ("PASSACTIVITY".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.Password_Activity");
			} else if ("USERACCESS".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.User_Access");
			} else if ("USERACTIVITY".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.ReportUtil.User_Activity");
			} else if ("EXECUTIVEREPORT".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.Executive_Report");
			} else if ("ACCESSCONTROLREPORT".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.PMPReportScheduleTask.Access_Control_Report_Resource");
			} else if ("ACCOUNTACCESSCONTROLREPORT".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.PMPReportScheduleTask.Access_Control_Report_Account");
			} else if ("ISO27001Requirement".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.ISO_27001_Requirement");
			} else if ("ISO27001Requirement91".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.ISO_27001_Requirement_9_1");
			} else if ("ISO27001Requirement92".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.ISO_27001_Requirement_9_2");
			} else if ("ISO27001Requirement93".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.ISO_27001_Requirement_9_3");
			} else if ("ISO27001Requirement94".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.ISO_27001_Requirement_9_4");
			} else if ("NERCRequirement".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.NERC_Requirement");
			} else if ("NERCRequirement004".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.NERC_Requirement_004");
			} else if ("NERCRequirement005".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.NERC_Requirement_005");
			} else if ("NERCRequirement007".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.NERC_Requirement_007");
			} else if ("SECTION2".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.PCI_Section_2");
			} else if ("SECTION3".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.PCI_Section_3");
			} else if ("SECTION7".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.PCI_Section_7");
			} else if ("SECTION8".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.PCI_Section_8");
			} else if ("SECTION10".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.PCI_Section_10");
			} else if ("SECTION12".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.PCI_Section_12");
			} else if ("ALLSECTION".equals(reportType)) {
				reportType = I18NUserUtil.getMsg("java.AuditUtils.PCI_ALLSection");
			}

			taskAuditName = I18NUserUtil.getMsg("java.AuditUtils.Schedule_For_Report", reportType);

		} catch (Exception e) {
			log.log(Level.FINEST, e.getMessage(), e);
		}
		return taskAuditName;
	}

	/**
	 * Returns OPERATEDBY from a group-added audit entry whose NAME matches "<group> (Group Name)".
	 * When several match, the last row read wins. "System" is returned if none match or the query
	 * fails.
	 */
	public static String getUserGrpCreatedBy(String groupName) throws Exception {

		String userName = "System";
		try {
			String auditTableName = MSPUtil.getAuditTableName();
			SelectQueryImpl queryImpl = new SelectQueryImpl(new Table(auditTableName));
			Column column = new Column(auditTableName, "*");
			queryImpl.addSelectColumn(column);
			Criteria criteria = null;
			criteria = new Criteria(new Column(auditTableName, "OPERATIONTYPE"), getAuditOperationTypeId(AuditConstants.userGroupAdded), 0);
			criteria = criteria.and(new Criteria(new Column(auditTableName, "NAME"), (groupName + " (Group Name)"), 2));
			queryImpl.setCriteria(criteria);

			DataObject obj = PersistenceHandler.persistence.get(queryImpl);
			Iterator it = obj.getRows(auditTableName);
			Long historyId = new Long(0);
			while (it.hasNext()) {
				Row rw = (Row) it.next();
				userName = (String) rw.get("OPERATEDBY");
			}

		} catch (Exception e) {
			log.log(Level.FINEST, e.getMessage(), e);
		}
		return userName;

	}

	public static String getAuditScheduleCreatedBy(String auditPurgeKey) throws Exception {
		String userName = "System";
		try {
			if (MSPUtil.isMSPEnabled) {
				Long orgId = MSPUtil.getOrgIdFromThreadLocal();

				// In MSP mode each organisation keeps its own mapping, e.g. key "K" with org 3
				// becomes "K_3".
				auditPurgeKey = auditPurgeKey + ("_" + orgId);
			}
			Long createdUserId = getScheduleCreatedUserIdByKey(auditPurgeKey);
			// Schedules with no recorded creator are attributed to "System".
			if (createdUserId != null && createdUserId != 0) {
				userName = PMPUtils.getUserAuditName(createdUserId);
			}

		} catch (Exception e) {
			log.log(Level.FINEST, e.getMessage(), e);
		}
		return userName;
	}

	/**
	 * Upsert keyed on INSTANCEID. An existing row gets a new creator id and name but keeps its
	 * SCHEDULEKEY. A new row stores all three. Failures are only logged, never thrown.
	 */
	public static void addScheduleUserMapping(Long instanceId, Long createdUserId, String scheduleKey) {
		try {
			Column column = new Column("Ptrx_ScheduleUserMapping", "INSTANCEID");
			Criteria crit = new Criteria(column, instanceId, 0);
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ScheduleUserMapping", crit);
			if (dataObj.containsTable("Ptrx_ScheduleUserMapping")) {
				UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_ScheduleUserMapping");
				Criteria crit1 = new Criteria(new Column("Ptrx_ScheduleUserMapping", "INSTANCEID"), instanceId, 0);
				query.setCriteria(crit1);
				query.setUpdateColumn("CREATEDUSERID", createdUserId);
				String createdUserName = PMPUtils.getUserAuditName(createdUserId);
				query.setUpdateColumn("CREATEDUSERFULLNAME", createdUserName);
				PersistenceHandler.persistence.update(query);

			} else {
				DataObject dobj = PersistenceHandler.getNewDO();
				Row schUserMapRow = new Row("Ptrx_ScheduleUserMapping");
				schUserMapRow.set("INSTANCEID", instanceId);
				schUserMapRow.set("CREATEDUSERID", createdUserId);
				schUserMapRow.set("SCHEDULEKEY", scheduleKey);
				String createdUserName = PMPUtils.getUserAuditName(createdUserId);
				schUserMapRow.set("CREATEDUSERFULLNAME", createdUserName);
				dobj.addRow(schUserMapRow);
				PersistenceHandler.persistence.update(dobj);
			}

		} catch (Exception e) {
			log.log(Level.FINEST, e.getMessage(), e);
		}
	}

	/**
	 * Same as the full overload with userName "N/A".
	 */
	public static void resourceAuditNotify(String resourceName, String accName, String operatedName, String operatedTime, String operatedIp, String actionType, String reason) throws Exception {

		resourceAuditNotify(resourceName, accName, operatedName, operatedTime, operatedIp, actionType, reason, "N/A");

	}

	/**
	 * Notifies, by mail, the recipients configured for resource group 1 under "RESOURCE_AUDIT",
	 * plus admins and auditors when enabled. Lookup failures propagate to the caller. Send
	 * conditions differ between user-id recipients and raw mail addresses.
	 */
	public static void resourceAuditNotify(String resourceName, String accName, String operatedName, String operatedTime, String operatedIp, String actionType, String reason, String userName) throws Exception {

		ArrayList resGrpNotifyId = new ArrayList();
		ArrayList notifiedUserId = new ArrayList();
		ArrayList resNotifyId = new ArrayList();
		ArrayList notifiedUserGrpId = new ArrayList();
		ArrayList notifyMailId = new ArrayList();

		boolean notifyUserTypeStat = false;
		boolean notifyUserOtherStat = false;
		boolean notifyUserGrpTypeStat = false;
		boolean notifyUserMailStat = false;

		int k = 0;
		Long resGrpId;
		resGrpId = new Long(1);
		resGrpNotifyId.add(resGrpId);

		resNotifyId = PMPNotificationUtils.getResNotifiedID(resGrpNotifyId, "RESOURCE_AUDIT");
		notifyUserTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "3");
		notifyUserOtherStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "7");
		notifyUserGrpTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "4");
		notifyUserMailStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "5");
		// Users and user groups are included only when their own flag and the "7" flag are both
		// set.
		if (notifyUserTypeStat && notifyUserOtherStat) {
			notifiedUserId = PMPNotificationUtils.getNotifiedUserId(resNotifyId);
		}
		if (notifyUserGrpTypeStat && notifyUserOtherStat) {
			notifiedUserGrpId = PMPNotificationUtils.getNotifiedUserGrpId(resNotifyId);
		}
		// Group entries are appended without a duplicate check. Only admins and auditors below are
		// skipped when already present.
		if (notifiedUserGrpId.size() != 0) {
			int j = 0;
			for (j = 0; j < notifiedUserGrpId.size(); j++) {
				notifiedUserId.add(notifiedUserGrpId.get(j));
			}
		}
		if (notifyUserMailStat) {
			notifyMailId = PMPNotificationUtils.getNotifyMailId(resNotifyId);
		}
		ArrayList userMailId = new ArrayList();
		for (k = 0; k < notifyMailId.size(); k++) {
			userMailId.add(notifyMailId.get(k));
		}
		boolean isNotifyAdmins = isNotifyAdmins("ResourceAudit");
		boolean isNotifyAuditors = isNotifyAuditors("ResourceAudit");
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

		ArrayList usersIdToNotify = notifiedUserId;

		String emailAddress = "";
		String emailUserName = "";

		String message = "";
		String mess = "";
		String[] toAddress = new String[1];

		// The one-element toAddress array is reused, so each mail goes to exactly one recipient.
		for (int m = 0; m < usersIdToNotify.size(); m++) {
			message = "";
			mess = "";

			message = getResourceAuditMailMessage(resourceName, accName, operatedName, operatedIp, operatedTime, actionType, reason, userName);
			Long userId = (Long) usersIdToNotify.get(m);
			emailUserName = PMPNotificationUtils.getFirstNameFrmUsrId(userId);
			emailAddress = PMPNotificationUtils.getUsrMailIdFrmId(userId);
			String message1 = I18NUserUtil.getMsg("java.AuditUtils.Hi_emailUserNamebrbr", emailUserName);

			mess = message;
			mess = message1 + mess;
			toAddress[0] = emailAddress;

			// Users whose address is "Not Applicable" get no mail. Any actionType containing "High
			// Availability" switches the subject line.
			if (!("Not Applicable").equals(emailAddress)) {
				if (actionType != null && actionType.indexOf("High Availability") != -1) {
					ClientUtil.sendMail(toAddress, I18NUserUtil.getMsg("java.AuditUtils.High_availability_alert_from_Password"), mess, null, "text/html;charset=utf-8");
				} else {
					ClientUtil.sendMail(toAddress, I18NUserUtil.getMsg("java.AuditUtils.Resource_audit_alert_from_Password"), mess, null, "text/html;charset=utf-8");
				}
			}
		}

		for (int l = 0; l < userMailId.size(); l++) {
			message = "";
			mess = "";
			message = getResourceAuditMailMessage(resourceName, accName, operatedName, operatedIp, operatedTime, actionType, reason, userName);
			emailAddress = (String) userMailId.get(l);
			emailUserName = PMPNotificationUtils.getUserNameFromMailId(emailAddress);
			// With no matching user name, the greeting uses the part of the address before "@".
			if (emailUserName == null || (((emailUserName != null) && "".equals(emailUserName)))) {
				String[] val2 = emailAddress.split("@");
				emailUserName = val2[0];
			}
			String message1 = I18NUserUtil.getMsg("java.AuditUtils.Hi_emailUserNamebrbr", emailUserName);

			mess = message;
			mess = message1 + mess;
			toAddress[0] = emailAddress;
			// Raw addresses are also skipped when null or empty.
			if (!("Not Applicable").equals(emailAddress) && emailAddress != null && !"".equals(emailAddress)) {
				if (actionType != null && actionType.indexOf("High Availability") != -1) {
					ClientUtil.sendMail(toAddress, I18NUserUtil.getMsg("java.AuditUtils.High_availability_alert_from_Password"), mess, null, "text/html;charset=utf-8");
				} else {
					ClientUtil.sendMail(toAddress, I18NUserUtil.getMsg("java.AuditUtils.Resource_audit_alert_from_Password"), mess, null, "text/html;charset=utf-8");
				}
			}
		}
	}

}
