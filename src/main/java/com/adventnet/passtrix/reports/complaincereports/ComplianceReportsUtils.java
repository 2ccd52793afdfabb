/*
 * Gathers the data behind the compliance report pages. It looks up which saved query reports
 * belong to a compliance submodule or module, turns the result into JSON, and writes each report
 * as an XLS file ready for zipping. It also collects status rows for related settings: SIEM and
 * external integrations, audit purge, authentication methods, connection SSL modes, breach-time
 * access blocks, recorded-session storage, database backup schedule and HSM tiles. The output of
 * getReportsBySubModuleId feeds getReportsDetailsJSON, and getReportsFileAsList chains the two.
 * The only shared state is the static logger.
 */
package com.adventnet.passtrix.reports.complaincereports;

import com.adventnet.client.util.pdf.PDFUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.SmartCardUtils;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.client.util.PrivacySettingUtil;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.hsm.PMPHSMUtils;
import com.adventnet.passtrix.integrations.siem.SiemIntegrationUtil;
import com.adventnet.passtrix.oauthexternal.OAuthAppUtils;
import com.adventnet.passtrix.reports.CustomReportUsingJasper;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.complaincereports.pciqueryreports.PciReportsUtils;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.saml.SAMLUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.taskengine.backup.DbBackupTask;
import com.adventnet.taskengine.util.CalendarRowConfig;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComplianceReportsUtils {

	/**
	 * Shared logger, written to when a lookup in the map-based getReportsDetailsJSON fails or when
	 * getReportsFileAsList fails.
	 */
	public static Logger logger = Logger.getLogger(ComplianceReportsUtils.class.getName());

	/**
	 * Passes a null module id, so the query below filters on the submodule only.
	 */
	public static DataObject getReportsBySubModuleId(Long submoduleId) throws DataAccessException {
		return getReportsBySubModuleId(submoduleId, null);
	}

	/**
	 * Inner-joins the compliance report link table to its default query report, the created view,
	 * the submodule and the module. A report is returned only when a row exists in every one of
	 * those tables. Results come back sorted by ORDERID ascending.
	 */
	public static DataObject getReportsBySubModuleId(final Long submoduleId, Long moduleId) throws DataAccessException {
		SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_ComplainceModuleQueryReports"));

		selectQuery.addSelectColumn(new Column("Ptrx_CRViewCreated", "CRVIEWID"));
		selectQuery.addSelectColumn(new Column("Ptrx_CRViewCreated", "CRREPORTNAME"));
		selectQuery.addSelectColumn(new Column("Ptrx_CRViewCreated", "CRVIEWNAME"));
		selectQuery.addSelectColumn(new Column("Ptrx_CRViewCreated", "SUBMODULE_ID"));
		selectQuery.addSelectColumn(new Column("Ptrx_CRSubModule", "SUBMODULE_ID"));
		selectQuery.addSelectColumn(new Column("Ptrx_CRSubModule", "SUBMODULE_NAME"));
		selectQuery.addSelectColumn(new Column("Ptrx_CRSubModule", "DISPLAY_NAME"));

		// Built before we know whether it is used; it only takes effect when submoduleId is
		// non-null.
		Criteria criteria = new Criteria(new Column("Ptrx_ComplainceModuleQueryReports", "SUBMODULE_ID"), submoduleId, QueryConstants.EQUAL);
		selectQuery.addJoin(new Join("Ptrx_ComplainceModuleQueryReports", "Ptrx_DefaultQueryReports", new String[] { "REPORTID" }, new String[] { "REPORTID" }, Join.INNER_JOIN));
		selectQuery.addJoin(new Join("Ptrx_DefaultQueryReports", "Ptrx_CRViewCreated", new String[] { "CRVIEWID" }, new String[] { "CRVIEWID" }, Join.INNER_JOIN));
		selectQuery.addJoin(new Join("Ptrx_ComplainceModuleQueryReports", "Ptrx_CRSubModule", new String[] { "SUBMODULE_ID" }, new String[] { "SUBMODULE_ID" }, Join.INNER_JOIN));
		// The module join is needed so the MODULE_ID filter has a column to match when no
		// submodule id is given.
		selectQuery.addJoin(new Join("Ptrx_CRSubModule", "Ptrx_CRModule", new String[] { "MODULE_ID" }, new String[] { "MODULE_ID" }, Join.INNER_JOIN));

		// The submodule filter wins when both ids are given. For example, submoduleId 5 with
		// moduleId 2 returns only submodule 5's reports; a null submoduleId with moduleId 2
		// returns the reports of every submodule of module 2.
		selectQuery.setCriteria(submoduleId != null ? criteria
				: new Criteria(new Column("Ptrx_CRModule", "MODULE_ID"), moduleId, QueryConstants.EQUAL));
		selectQuery.addSelectColumn(new Column("Ptrx_DefaultQueryReports", "REPORTID"));
		selectQuery.addSelectColumn(new Column("Ptrx_DefaultQueryReports", "CRVIEWID"));
		selectQuery.addSelectColumn(new Column("Ptrx_ComplainceModuleQueryReports", "ORDERID"));
		selectQuery.addSelectColumn(new Column("Ptrx_ComplainceModuleQueryReports", "SUBMODULE_ID"));
		selectQuery.addSelectColumn(new Column("Ptrx_ComplainceModuleQueryReports", "REPORTID"));

		selectQuery.addSortColumn(new SortColumn("Ptrx_ComplainceModuleQueryReports", "ORDERID", true));
		return PersistenceHandler.persistence.get(selectQuery);
	}

	/**
	 * Builds one JSON entry per created-view row and reaches the submodule name by following the
	 * joined rows back from the view. The result is an empty array when the DataObject has no view
	 * table.
	 */
	public static JSONArray getReportsDetailsJSON(DataObject object) throws DataAccessException {
		JSONArray jsonArray = new JSONArray();
		JSONObject json = null;

		if (object.containsTable("Ptrx_CRViewCreated")) {
			Iterator<Row> itr = object.getRows("Ptrx_CRViewCreated");

			while (itr.hasNext()) {
				Row row = itr.next();
				json = new JSONObject();
				json.put("CRVIEWID", row.get("CRVIEWID"));
				json.put("REPORTNAME", row.get("CRREPORTNAME"));
				json.put("VIEWNAME", row.get("CRVIEWNAME"));

				// Each getRow call uses the row from the previous table as its join reference. The
				// order view, then default report, then compliance link, then submodule must match
				// the join path.
				row = object.getRow("Ptrx_DefaultQueryReports", row);
				row = object.getRow("Ptrx_ComplainceModuleQueryReports", row);
				row = object.getRow("Ptrx_CRSubModule", row);
				String subModName = (String) row.get("SUBMODULE_NAME");
				json.put("SUBMODULENAME", subModName);
				jsonArray.put(json);
			}
		}
		return jsonArray;
	}

	/**
	 * Groups reports by the keys of orderIdMAp, each key mapping to an array of ORDERID values.
	 * The output maps each key to a JSON array of report entries, in the order of the ids in its
	 * array.
	 */
	public static JSONObject getReportsDetailsJSON(HashMap<String, int[]> orderIdMAp, DataObject object) throws DataAccessException {
		JSONObject json = new JSONObject();

		if (object.containsTable("Ptrx_CRViewCreated")) {

			orderIdMAp.entrySet().stream().forEach(x -> {
				String subModuleId = x.getKey();
				int[] luas = x.getValue();
				for (int e : luas) {
					Row complianceModule;
					try {

						// The row is matched on ORDERID alone; the map key is used only as the
						// output key.
						complianceModule = object.getRow("Ptrx_ComplainceModuleQueryReports",new Criteria(new Column("Ptrx_ComplainceModuleQueryReports","ORDERID"),e,QueryConstants.EQUAL));
						// Goes from the compliance row to its default report, then to its view.
						// Ids that resolve to no row are skipped by the null check below.
						Row createView = object.getRow("Ptrx_CRViewCreated", object.getRow("Ptrx_DefaultQueryReports",complianceModule));

						if (createView != null && complianceModule != null) {
							JSONObject json2 = new JSONObject();
							json2.put("CRVIEWID", createView.get("CRVIEWID"));
							json2.put("REPORTNAME", createView.get("CRREPORTNAME"));
							json2.put("VIEWNAME", createView.get("CRVIEWNAME"));
							complianceModule = object.getRow("Ptrx_CRSubModule", complianceModule);
							json2.put("SUBMODULENAME", complianceModule.get("SUBMODULE_NAME"));
							// Appends to an existing array or starts a new one. For example, {"3":
							// [1, 2]} with both ids found yields {"3": [entry1, entry2]}.
							if (json.has(subModuleId)) {
								JSONArray jsonArray = json.getJSONArray(subModuleId);
								json.put(subModuleId, jsonArray.put(json2));
							} else {
								JSONArray jsonArray = new JSONArray();
								jsonArray.put(json2);
								json.put(subModuleId, jsonArray);
							}
						}
						
					} catch (DataAccessException e1) {
						logger.log(Level.SEVERE,"Exception from getReportsDetailsJSON ",e1);
					}
					
				}

			});
		}
		return json;
	}

	/**
	 * Lists the status of SIEM tools as key/status pairs. Four fixed entries come first, followed
	 * by any other stored collector. Each key is an HTML-encoded label, and the status is a
	 * boolean.
	 */
	public static JSONArray getSIEMIntegrationJson() throws Exception {
		JSONArray jsonArray = new JSONArray();
		JSONObject apiTimerObj = new JSONObject();
		// The collector table is read once, and every status check below runs against this
		// in-memory DataObject.
		DataObject syslogDetailDo = PersistenceHandler.getObjects("Ptrx_SyslogCollector", null);
		apiTimerObj.put("key", PasstrixliteUtil.encodeHTML(I18NUserUtil.getMsg("java.admin.SIEM_Integrations.Splunk")));
		apiTimerObj.put("status", getSIEMAppStatus(syslogDetailDo, "Splunk"));
		jsonArray.put(apiTimerObj);

		apiTimerObj = new JSONObject();
		apiTimerObj.put("key", PasstrixliteUtil.encodeHTML(I18NUserUtil.getMsg("java.admin.SIEM_Integrations.ELA")));
		apiTimerObj.put("status", getSIEMAppStatus(syslogDetailDo, "ELA"));
		jsonArray.put(apiTimerObj);

		apiTimerObj = new JSONObject();
		apiTimerObj.put("key", PasstrixliteUtil.encodeHTML(I18NUserUtil.getMsg("java.admin.SIEM_Integrations.Sumologic")));
		apiTimerObj.put("status", getSIEMAppStatus(syslogDetailDo, "Sumologic"));
		jsonArray.put(apiTimerObj);

		// Microsoft Sentinel column
		apiTimerObj = new JSONObject();
		apiTimerObj.put("key", PasstrixliteUtil.encodeHTML(I18NUserUtil.getMsg("java.admin.SIEM_Integrations.Microsoft_Sentinel")));
		// Sentinel status comes from OAuth app details rather than from the syslog collector
		// table.
		apiTimerObj.put("status", OAuthAppUtils.getOAuthAppDetailsStatus("MicrosoftSentinel"));
		jsonArray.put(apiTimerObj);

		// Remaining collectors that are not among the default SIEM tools
		Criteria crit = new Criteria(new Column("Ptrx_SyslogCollector", "COLLECTOR_APPNAME"), SiemIntegrationUtil.DEFAULT_SUPPORTED_SIEM_TOOLS.toArray(new String[0]), QueryConstants.NOT_IN);

		if (syslogDetailDo.containsTable("Ptrx_SyslogCollector")) {
			Iterator<Row> syslogDetailsRows = syslogDetailDo.getRows("Ptrx_SyslogCollector", crit);
			while (syslogDetailsRows.hasNext()) {
				Row row = syslogDetailsRows.next();
				String toolName = row.getString("COLLECTOR_APPNAME");
				apiTimerObj = new JSONObject();
				// The name comes from stored data rather than a message bundle, so it is
				// HTML-encoded like the labels above.
				apiTimerObj.put("key", PasstrixliteUtil.encodeHTML(toolName));
				// A listed collector that is disabled still appears, but with status false.
				apiTimerObj.put("status", getSIEMAppStatus(syslogDetailDo, toolName));
				jsonArray.put(apiTimerObj);
			}
		}

		return jsonArray;
	}

	/**
	 * Returns whether the given SIEM app has an enabled collector entry.
	 */
	public static boolean getSIEMAppStatus(DataObject syslogDetailsDo, String toolName) throws Exception {
		// Both conditions must hold: the app name must match and IS_ENABLED must be true. A row
		// that exists but is disabled counts as false.
		Criteria criteria = new Criteria(new Column("Ptrx_SyslogCollector", "COLLECTOR_APPNAME"), toolName, QueryConstants.EQUAL);
		criteria = criteria.and(new Criteria(Column.getColumn("Ptrx_SyslogCollector", "IS_ENABLED"), true, QueryConstants.EQUAL));

		// If the DataObject has no collector table, the result is false.
		if (syslogDetailsDo.containsTable("Ptrx_SyslogCollector")) {
			Row row = syslogDetailsDo.getRow("Ptrx_SyslogCollector", criteria);
			if (row != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds six audit purge status rows. The first four compare a configuration value with "-1".
	 * The last two share a single PKI flag.
	 */
	public static JSONArray getAuditPurgeStatusJson() throws Exception {
		JSONArray auditStatusArray = new JSONArray();
		JSONObject auditStatusObj = new JSONObject();

		auditStatusObj.put("key", I18NUserUtil.getMsg("java.ReportUtil.Resource_Audit"));
		// Only the exact string "-1" gives false. Any other value, including null, gives true.
		auditStatusObj.put("status", !"-1".equals(PMPUtils.getConfiguration("RESOURCE_AUDIT_PURGE")));
		auditStatusArray.put(auditStatusObj);

		auditStatusObj = new JSONObject();
		auditStatusObj.put("key", I18NUserUtil.getMsg("java.PciReportUtil.User_Audit"));
		auditStatusObj.put("status", !"-1".equals(PMPUtils.getConfiguration("USER_AUDIT_PURGE")));
		auditStatusArray.put(auditStatusObj);

		auditStatusObj = new JSONObject();
		auditStatusObj.put("key", I18NUserUtil.getMsg("java.ReportUtil.Task_Audit"));
		auditStatusObj.put("status", !"-1".equals(PMPUtils.getConfiguration("TASK_AUDIT_PURGE")));
		auditStatusArray.put(auditStatusObj);

		auditStatusObj = new JSONObject();
		auditStatusObj.put("key", I18NUserUtil.getMsg("java.PciReportUtil.Recorded_Sessions"));
		auditStatusObj.put("status", !"-1".equals(PMPUtils.getConfiguration("RECORDED_SESSIONS_AUDIT_PURGE")));
		auditStatusArray.put(auditStatusObj);

		// Computed once and reused for both the SSL audit row and the keys audit row, so those two
		// always show the same status.
		boolean auditPurgeEnabled = getPKIAuditPurgeDetails();

		auditStatusObj = new JSONObject();
		auditStatusObj.put("key", I18NUserUtil.getMsg("pki.ssl.audit.title"));
		auditStatusObj.put("status", auditPurgeEnabled);
		auditStatusArray.put(auditStatusObj);

		auditStatusObj = new JSONObject();
		auditStatusObj.put("key", I18NUserUtil.getMsg("pki.keys.audit"));
		auditStatusObj.put("status", auditPurgeEnabled);
		auditStatusArray.put(auditStatusObj);

		return auditStatusArray;
	}

	/**
	 * Reads only the first PKI purge configuration row. For example, day counts of 0, 0, 0 and 30
	 * give true, and all four zero gives false. With no row at all, the result stays false.
	 */
	public static boolean getPKIAuditPurgeDetails() throws DataAccessException {
		boolean auditPurgeEnabled = false;
		DataObject dObj = PersistenceHandler.persistence.get("PKI_AUDITPURGECONFIG", (Criteria) null);
		if (dObj.containsTable("PKI_AUDITPURGECONFIG")) {
			Row row = dObj.getFirstRow("PKI_AUDITPURGECONFIG");
			if ((int) row.get("OPERATION_DAYS") != 0 || (int) row.get("DISCOVERY_DAYS") != 0 || (int) row.get("ASSOCIATION_DAYS") != 0 || (int) row.get("ROTATION_DAYS") != 0) {
				auditPurgeEnabled = true;
			}
		}
		return auditPurgeEnabled;
	}

	/**
	 * Adds recorded-session storage details to the caller's menuDetails and returns that same
	 * object. It adds two location strings, MSP backup details when applicable, and a
	 * privilege_storage_details array of five label/status pairs.
	 */
	public static JSONObject getExternalRecStorageReport(JSONObject menuDetails) throws Exception {
		// The Java literals turn every pair of backslashes into a single one. A stored path with
		// two backslashes between segments is shown with one.
		String sessionLocation = PMPUtils.getExternalRecSessionLocation().replace("\\\\", "\\");
		String backupExtLocationRecSesssions = PMPUtils.getBackupExternalRecSessionLocation().replace("\\\\", "\\");
		
		// If no external location is set, the default recording folder is shown instead. An unset
		// backup location is shown as the text "Not Set".
		if ("NOTSET".equals(sessionLocation)){
			sessionLocation = PMPUtils.getDefaultRecSessFolder();
		}
		
		if("NOTSET".equals(backupExtLocationRecSesssions)){
			backupExtLocationRecSesssions="Not Set";
		}
		
		menuDetails.put("external_session_loc",sessionLocation);
		menuDetails.put("backUp_external_session_loc",backupExtLocationRecSesssions);
		
		// Only runs when an MSP organisation is bound to the current thread. It adds the file
		// backup path and the database backup schedule fields.
		if(MSPUtil.isMSPOrgInThread()){
			String bPath = PMPUtils.getBackUpPath() ;
			menuDetails.put("FBack_up_path",bPath);
			menuDetails = getDBBackUpDetails(menuDetails);
		}	
		
		JSONArray jsonArray = new JSONArray();
		JSONObject json = new JSONObject();
		
		
		json.put("key", I18NUserUtil.getMsg("jsp.admin.generalsettings.Record_RDP_Session"));
		// Each recording row shows a localized "enabled" or "disabled" word rather than a boolean.
		json.put("status", (PMPUtils.isSettingEnabled("RECORDRDPSESSION")) ? I18NUserUtil.getMsg("java.PMPUtils.enabled") : I18NUserUtil.getMsg("java.PMPUtils.disabled"));
		jsonArray.put(json);
		
		json = new JSONObject();
		json.put("key", I18NUserUtil.getMsg("jsp.admin.generalsettings.Enable_CLI_Recording"));
		json.put("status",  (PMPUtils.isSettingEnabled("RECORDCLISESSION")) ? I18NUserUtil.getMsg("java.PMPUtils.enabled") : I18NUserUtil.getMsg("java.PMPUtils.disabled"));
		jsonArray.put(json);
		
		json = new JSONObject();
		json.put("key", I18NUserUtil.getMsg("jsp.admin.generalsettings.Enable_VNC_Recording"));
		json.put("status",  (PMPUtils.isSettingEnabled("RECORDVNCSESSION")) ? I18NUserUtil.getMsg("java.PMPUtils.enabled") : I18NUserUtil.getMsg("java.PMPUtils.disabled"));
		jsonArray.put(json);
		
		json = new JSONObject();
		json.put("key", I18NUserUtil.getMsg("jsp.audit.recordedsessions.Specify_external_location_for_recorded_sessions"));
		json.put("status", sessionLocation);
		jsonArray.put(json);
		
		json = new JSONObject();
		json.put("key", I18NUserUtil.getMsg("jsp.audit.recordedsessions.Specify_backup_external_location_for_recorded_sessions"));
		json.put("status", backupExtLocationRecSesssions);
		jsonArray.put(json);
		
		menuDetails.put("privilege_storage_details", jsonArray);
		return menuDetails;
	}
	
	/**
	 * Writes database backup retention and schedule fields into the object passed in and returns
	 * that same object. It reads the framework backup properties and the FWBackupSchedule task's
	 * Calendar and Task_Input rows.
	 */
	public static JSONObject getDBBackUpDetails(JSONObject requestObj) throws Exception {
		JSONObject requestObjNew = requestObj;
		boolean maintainBackup;
		Properties fwBackupConfProps = DbBackupTask.getBackupConfigurations();
		String backupRetainCount = fwBackupConfProps.getProperty("fullbackup.retaincount");
		// Backups are treated as maintained unless the retain count is valid by MSPUtil.isValid
		// and equals "-1". A count of "5" gives true and backUpDur "5". An accepted "-1" gives
		// false, and backUpDur becomes "0".
		maintainBackup = (!MSPUtil.isValid(backupRetainCount)) || (!("-1").equals(backupRetainCount));
		
		DataObject backupSchDO = ScheduleUtil.getCompleteScheduleTaskDO("FWBackupSchedule");
		Row calendarRow = null;
		Row taskInputRow = null;
		CalendarRowConfig calRowConfig = null;
		
		// Later steps read calRowConfig and taskInputRow without null checks, so the schedule is
		// expected to have both a Calendar row and a Task_Input row.
		if(backupSchDO.containsTable("Calendar")) {
			calendarRow = backupSchDO.getFirstRow("Calendar");
			calRowConfig = new CalendarRowConfig(calendarRow);
		}
		
		requestObjNew.put("maintainBckUps", String.valueOf(maintainBackup));
		if(maintainBackup == false) {
			backupRetainCount = "0";
		}
		
		if(backupSchDO.containsTable("Task_Input")) {
			taskInputRow = backupSchDO.getFirstRow("Task_Input");
		}

		DateTimeFormatter inputFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        DateTimeFormatter outputFormatter = DateTimeFormatter.ofPattern("MMM d, yyyy hh:mm a");
        
        // The stored timestamp text must contain a '.'. Everything from the first dot onward, the
        // fractional seconds, is cut off before parsing. The rest is re-rendered as an abbreviated
        // month, day, year and 12-hour time with AM/PM.
        String outputDateString = taskInputRow.get("SCHEDULE_TIME").toString();
        LocalDateTime dateTime = LocalDateTime.parse(outputDateString.substring(0, outputDateString.indexOf(".")), inputFormatter);
        outputDateString = dateTime.format(outputFormatter);
		requestObjNew.put("SCHEDULE_TIME", outputDateString);
		// Stays as "Schedule Not started" when the task has no finish time yet.
		outputDateString = "Schedule Not started";
		
		if(taskInputRow.get("EXECUTION_FINISH_TIME") != null){
			outputDateString = taskInputRow.get("EXECUTION_FINISH_TIME").toString();
			dateTime = LocalDateTime.parse(outputDateString.substring(0, outputDateString.indexOf(".")), inputFormatter);
	        outputDateString = dateTime.format(outputFormatter);
		}
		
		requestObjNew.put("END_SCHEDULE_TIME", outputDateString);
		requestObjNew.put("backUpDur", backupRetainCount);
		
		CalendarRowConfig.Time1 execTime = calRowConfig.getExecutionTime();
		// Pads to two digits: hour 7 becomes "07", while 14 stays "14". Minutes are handled the
		// same way.
		requestObjNew.put("timerHours", (String.valueOf(execTime.hours()).length() < 2)? ("0" + execTime.hours()) : String.valueOf(execTime.hours()));
		requestObjNew.put("timerMinutes", (String.valueOf(execTime.minutes()).length() < 2)? ("0" + execTime.minutes()) : String.valueOf(execTime.minutes()));
		
		String scheduleType = calRowConfig.getScheduleType().toString();
		
		// Only DAILY, WEEKLY and MONTHLY set scheduleType. Any other type leaves scheduleType and
		// scheduleVal unset.
		if(scheduleType.equals("DAILY")) {
			// The skip frequency counts the days skipped between runs. Skip 0 means every 1 day,
			// and skip 2 means every 3 days.
			int dayschedule = calRowConfig.getSkipFrequency() + 1;
			requestObjNew.put("scheduleType", "daily");
			requestObjNew.put("daySchedule", String.valueOf(dayschedule));
			requestObjNew.put("scheduleVal", dayschedule);
			
		}else if(scheduleType.equals("WEEKLY")) {
			// Only the first configured weekday is reported; the monthly branch likewise reports
			// only the first date.
			int[] daysOfWeek = calRowConfig.getDaysOfWeek();
			requestObjNew.put("scheduleType", "weekly");
			requestObjNew.put("weeklySchedule", String.valueOf(daysOfWeek[0]));
			requestObjNew.put("scheduleVal", daysOfWeek[0]);
			
		}else if(scheduleType.equals("MONTHLY")){
			int[] dates = calRowConfig.getDates();
			requestObjNew.put("scheduleType", "monthly");
			requestObjNew.put("monthlySchedule", String.valueOf(dates[0]));
			requestObjNew.put("scheduleVal", dates[0]);
			
		}
		
		return requestObjNew;
	}
	
	/**
	 * Returns eight fixed authentication rows. Since status is always true here, each ternary
	 * reduces to the result of its enablement check.
	 */
	public static JSONArray getAuthenticationMechanismDetails() throws Exception {
		JSONArray jsonArray = new JSONArray();
		JSONObject json = null;
		String authName = null;
		boolean status = true;
		
		json = new JSONObject();
		authName = I18NUserUtil.getMsg("java.PciReportUtil.Local_Authentication");
		json.put("authName", authName);
		json.put("status", (PMPUtils.isLocalEnabled()) ? (status) : false);
		jsonArray.put(json);
		
		json = new JSONObject();
		authName = I18NUserUtil.getMsg("java.PciReportUtil.Active_Directory");
		json.put("authName",authName);
		json.put("status", (PMPUtils.isADEnabled()) ? (status) : false);
		jsonArray.put(json);
		
		json = new JSONObject();
		authName = I18NUserUtil.getMsg("java.PciReportUtil.Azure_AD");
		json.put("authName",authName);
		json.put("status", (PMPUtils.isAzureADEnabled()) ? (status) : false);
		jsonArray.put(json);
		
		json = new JSONObject();
		authName = I18NUserUtil.getMsg("java.PciReportUtil.LDAP");
		json.put("authName", authName);
		json.put("status", (PMPUtils.isLDAPEnabled()) ? (status) : false);
		jsonArray.put(json);
		
		json = new JSONObject();
		authName = I18NUserUtil.getMsg("java.PciReportUtil.Radius");
		json.put("authName",authName);
		json.put("status", (PMPUtils.isRADIUSEnabled()) ? (status) : false);
		jsonArray.put(json);
		
		json = new JSONObject();
		authName = I18NUserUtil.getMsg("java.PciReportUtil.Two_Factor_Authentication");
		json.put("authName",authName);
		json.put("status", (TwoFactorAuthUtils.isTwoFactorEnabledGlobaly()) ? (status) : false);
		jsonArray.put(json);
		
		json = new JSONObject();
		authName = I18NUserUtil.getMsg("pmp.vct.Smart_Card_Authentication");
		json.put("authName",authName);
		json.put("status", (SmartCardUtils.isSmartCardEnabled()) ? (status) : false);
		jsonArray.put(json);
		
		json = new JSONObject();
		authName = I18NUserUtil.getMsg("java.PciReportUtil.SAML_SSO");
		json.put("authName",authName);
		json.put("status", (SAMLUtil.isSAMLSSOEnabled()) ? (status) : false);
		jsonArray.put(json);
		
		return jsonArray;
	}
	
	/**
	 * Three fixed, localized share permission labels, with no status attached.
	 */
	public static JSONArray getShareOptionDetails() throws Exception {
		JSONArray jsonArray = new JSONArray();
		JSONObject json = null;
		
	    json = new JSONObject();
	    json.put("option", I18NUserUtil.getMsg("java.XlsReportTransformer.Read_Only"));
	    jsonArray.put(json);
	    json = new JSONObject();
	    json.put("option", I18NUserUtil.getMsg("java.XlsReportTransformer.Read_Write"));
	    jsonArray.put(json);
	    json = new JSONObject();
	    json.put("option", I18NUserUtil.getMsg("pmp.usersharing.full_access"));
	    jsonArray.put(json);
 
        return jsonArray;
    }
	
	/**
	 * Lists LDAP, mail and Active Directory servers along with whether each uses SSL.
	 */
	public static JSONArray getBrowserAccessDetails() throws Exception {
		JSONArray jsonArray = new JSONArray();
		Hashtable tempTable = null;
		// Ldap Details
		tempTable = PMPReportUtils.getLdapDetails();
		// The LDAP table holds two keys per server, PROVIDERURL and CONNECTIONMODE suffixed by the
		// index, so the server count is size / 2. A table of 4 entries yields servers 0 and 1.
		for (int i = 0; i < tempTable.size() / 2; i++) {
			String domKey = "PROVIDERURL" + i;
			String connMode = "CONNECTIONMODE" + i;
			tempTable.get(domKey);
			String connectionModeVal = tempTable.get(connMode).toString();
			jsonArray.put(constructJsonForConnectMode("LDAP(" + tempTable.get(domKey) + ")", connectionModeVal));
		}
		// SMTP Details
		Criteria criteria = new Criteria(new Column("Ptrx_MailSettings", "MAILSERVER"), "NOTAPPLICABLE", QueryConstants.NOT_EQUAL);
		DataObject dobj = PersistenceHandler.getObjects("Ptrx_MailSettings", criteria);
		if (dobj.containsTable("Ptrx_MailSettings")) {
			Iterator iterator = dobj.getRows("Ptrx_MailSettings");
			while (iterator.hasNext()) {
				Row row = (Row) iterator.next();
				// SSL applies only when the SSL column value equals the string "true"; anything
				// else counts as non-SSL.
				String connectionMode = "true".equals(row.get("SSL")) ? "SSL" : "NON SSL";
				jsonArray.put(constructJsonForConnectMode("MAIL(" + row.get("MAILSERVER") + ")", connectionMode));
			}
		}

		// AD Details
		tempTable = PMPReportUtils.getADDetails();
		// The AD table holds five keys per domain, so the domain count is size / 5 using integer
		// division. For example, 10 entries give domains 0 and 1.
		for (int i = 0; i < tempTable.size() / 5; i++) {
			String domKey = "DOMAIN" + i;
			String connMode = "CONNECTIONMODE" + i;
			tempTable.get(domKey);
			String connectionModeVal = tempTable.get(connMode).toString();
			jsonArray.put(constructJsonForConnectMode("Active Directory(" + tempTable.get(domKey) + ")", connectionModeVal));
		}
		return jsonArray;
	}

	/**
	 * Maps a connection mode of "SSL" or "true" to the localized SSL label. Any other value,
	 * including null, gets the localized no-SSL label.
	 */
	public static JSONObject constructJsonForConnectMode(String serverName, String connectionMode) throws Exception {
		JSONObject returnObj = new JSONObject();
		String colValue = I18NUserUtil.getMsg("java.PciReportTransformer.No_SSL");
		if (connectionMode != null && ("SSL".equals(connectionMode) || "true".equals(connectionMode)))
			colValue = I18NUserUtil.getMsg("java.PciReportTransformer.SSL");
		returnObj.put("ServerName", serverName);
		returnObj.put("connectionMode", colValue);
		return returnObj;
	}

	/**
	 * Uses the request's SUBMODID and MODID to write each matching report as an XLS file under
	 * reportDir, plus a PCI account list and a GDPR PDF when their conditions hold. It returns a
	 * one-entry map from the planned zip path to the files written. The zip itself is not created
	 * here.
	 */
	public static HashMap<String, ArrayList<File>> getReportsFileAsList(String reportDir, String date,
			HttpServletRequest request, HttpServletResponse response) {
		DataObject dObj = null;
		String subModName = null;
		String moduleName = null;
		String reportName = null;
		String fileNameWithPath = null;
		String zippedFileName = null;
		ArrayList<File> filesToAdd = new ArrayList<>();
		HashMap<String, ArrayList<File>> object = null;
		ServletOutputStream out = null;
		FileOutputStream fileOut = null;
		String subModId = request.getParameter("SUBMODID");
		String modId = request.getParameter("MODID");
		try {
			// Both ids go to the query, so a submodule id, when present, overrides the module.
			dObj = ComplianceReportsUtils.getReportsBySubModuleId(
					PciReportsUtils.getLongValueByString(subModId), PciReportsUtils.getLongValueByString(modId));
			subModName = PciReportsUtils.getSubModuleNameBySubModuleId(subModId, modId);
			moduleName = PciReportsUtils.getModuleNameByModuleId(subModId, modId);
			JSONArray reportsDetails = ComplianceReportsUtils.getReportsDetailsJSON(dObj);
			// Slashes in names are replaced with underscores because the names become part of file
			// paths.
			zippedFileName = reportDir + File.separator + moduleName + "_"
					+ subModName.replaceAll("/", "_") + "_" + "XLS.zip";
			File file;
			for (int i = 0; i < reportsDetails.length(); i++) {
				JSONObject json = reportsDetails.getJSONObject(i);
				reportName = (String) json.get("REPORTNAME");
				// In a whole-module download, each file is prefixed with its own submodule name;
				// otherwise the requested submodule's name is used. For example, submodule "Req 1"
				// and report "Users" give "Req 1_Users", stored as that name plus "_" plus date
				// plus ".xls".
				reportName = ((null != modId) ? json.get("SUBMODULENAME").toString() : subModName) + "_" + reportName;
				logger.log(Level.FINEST, "Report Name : {0}", reportName);
				fileNameWithPath = reportDir + File.separator
						+ reportName.replaceAll("/", "_") + "_" + date;
				file = new File(fileNameWithPath + "." + "xls".toLowerCase());
				String query = QueryReportUtils.getSQLQuery((String) json.get("CRVIEWID"));
				query = QueryReportUtils.replaceSQLExpressionsAndAddSPCriteria(query);
				// A report whose SQL cannot be resolved is logged and skipped, so it is missing
				// from the zip list without stopping the loop.
				if (null == query) {
					logger.log(Level.INFO, "{0} Report is unable to add in Zip ",
							new Object[] { reportName, QueryReportUtils.getQueryReport().get("QUERYERROR") });
				} else {
					// out is still null at this point; file is passed as the destination argument,
					// and the file is added to the list once the call returns.
					CustomReportUsingJasper.generateSQLReport(json.getString("VIEWNAME"), json.get("CRVIEWID").toString(), "XLS", out, reportName, true, file);
					filesToAdd.add(file);
				}
			}
			// The extra account list is added only for a module-level request whose module name is
			// exactly "PCI DSS 4.0".
			if ((null != modId) && "PCI DSS 4.0".equals(QueryReportUtils.getModuleNameByModuleId(Long.parseLong(modId)))) {
				filesToAdd.add(PciReportsUtils.addAccountListPciReport(request, response));
			}
			// The GDPR PDF requires the LGPD module name and the Report_GDPRReport feature role.
			// It also requires either a module id or the submodule "Preliminary Provisions".
			if ((null != modId || "Preliminary Provisions".equals(PciReportsUtils.getSubModuleNameBySubModuleId(subModId, modId))) && "LGPD".equals(PciReportsUtils.getModuleNameByModuleId(subModId, modId)) && request.isUserInRole(Roles.FeatureRole.get("Report_GDPRReport").roleName)) {
				fileNameWithPath = reportDir + File.separator + "GDPRComplianceReport.pdf";
				file = new File(fileNameWithPath);
				// The only stream opened here; the finally block closes it through
				// PMPUtils.safeClose.
				fileOut = new FileOutputStream(file);
				PDFUtil.generatePDF("GDPRComplianceReport", request, fileOut);
				filesToAdd.add(file);
			}
		} catch (Exception exp) {
			logger.log(Level.SEVERE, "Exception in getReportsList", exp);
		} finally {
			PMPUtils.safeClose(fileOut);
		}
		object = new HashMap<>();
		object.put(zippedFileName, filesToAdd);
		return object;
	}
	
	/**
	 * Four fixed integration rows, each read from a single load of the integration app table.
	 */
	public static JSONArray getExternalIntegrationJson() throws Exception {
		JSONArray jsonArray = new JSONArray();
		JSONObject apiTimerObj = new JSONObject();
		DataObject intergrationAppDo = PersistenceHandler.getObjects("Ptrx_IntegrationAppDetails", null);
		apiTimerObj.put("key",(I18NUserUtil.getMsg("java.GeneralTransformer.Jenkins")));
		apiTimerObj.put("status", getExternalIntegrationAppStatus(intergrationAppDo, "Jenkins"));
		jsonArray.put(apiTimerObj);

		apiTimerObj = new JSONObject();
		apiTimerObj.put("key",(I18NUserUtil.getMsg("java.GeneralTransformer.Ansible")));
		apiTimerObj.put("status", getExternalIntegrationAppStatus(intergrationAppDo, "Ansible"));
		jsonArray.put(apiTimerObj);

		apiTimerObj = new JSONObject();
		apiTimerObj.put("key",I18NUserUtil.getMsg("java.GeneralTransformer.Chef"));
		apiTimerObj.put("status", getExternalIntegrationAppStatus(intergrationAppDo, "Chef"));
		jsonArray.put(apiTimerObj);

		apiTimerObj = new JSONObject();
		apiTimerObj.put("key",(I18NUserUtil.getMsg("java.GeneralTransformer.Puppet")));
		apiTimerObj.put("status", getExternalIntegrationAppStatus(intergrationAppDo, "Puppet"));
		jsonArray.put(apiTimerObj);

		return jsonArray;
	}
	
	/**
	 * Only checks that a row with this APPNAME exists. Unlike the SIEM check, there is no enabled
	 * flag to test.
	 */
	public static boolean getExternalIntegrationAppStatus(DataObject intergrationAppDo ,String toolName) throws Exception {
		Criteria criteria = new Criteria(new Column("Ptrx_IntegrationAppDetails", "APPNAME"), toolName, QueryConstants.EQUAL);
		
		if (intergrationAppDo.containsTable("Ptrx_IntegrationAppDetails")) {
			Row row = intergrationAppDo.getRow("Ptrx_IntegrationAppDetails", criteria);
			if (row != null) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Each status is the negation of a static block flag in PrivacySettingUtil, so true means that
	 * kind of access is not blocked.
	 */
	public static JSONArray getBreachSettingsDetails() throws Exception {
		JSONArray breachSettingObject = new JSONArray();
		JSONObject json = null;
		
		json=new JSONObject();
		json.put("key",I18NUserUtil.getMsg("java.settings.security_settings.API_Access"));
		json.put("status",(!PrivacySettingUtil.isAPIBlocked));
		breachSettingObject.put(json);
		
		json=new JSONObject();
		json.put("key",I18NUserUtil.getMsg("java.settings.security_settings.Agent_Access"));
		json.put("status",(!PrivacySettingUtil.isAgentBlocked));
		breachSettingObject.put(json);

		json=new JSONObject();
		json.put("key",I18NUserUtil.getMsg("java.settings.security_settings.SCIM_API_Agent_Access"));
		json.put("status",(!PrivacySettingUtil.isSCIMBlocked));
		breachSettingObject.put(json);

		json=new JSONObject();
		json.put("key",I18NUserUtil.getMsg("java.settings.security_settings.Ag_Access"));
		json.put("status",(!PrivacySettingUtil.isAppGatewayBlocked));
		breachSettingObject.put(json);

		return breachSettingObject;
	}

	/**
	 * Adds an HSMDetails array to the caller's menuDetails and returns the same object. The array
	 * holds three single-key objects, one per HSM type, each holding that type's tile data.
	 */
	public static JSONObject getBreachReportsDetails(JSONObject menuDetails) throws Exception {

		// Get HSM related info
		JSONArray resultArray = new JSONArray();

		JSONObject object = new JSONObject();
		object.put("Luna",  PMPHSMUtils.getHSMTileData("Luna"));
		resultArray.put(object);

		object = new JSONObject();
		object.put("nShield", PMPHSMUtils.getHSMTileData("nShield"));
		resultArray.put(object);

		object = new JSONObject();
		object.put("Trident", PMPHSMUtils.getHSMTileData("Trident"));
		resultArray.put(object);

		menuDetails.put("HSMDetails", resultArray);
		return menuDetails;
	}
}
