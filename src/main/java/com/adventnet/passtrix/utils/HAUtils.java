/*
 * Tracks high-availability replication between a primary and a secondary server, and reports its
 * state, for three database back ends. The probes are the "show slave status" thread columns, the
 * newest MSSQL merge-history comment, and a socket or HTTPS reachability check for PostgreSQL.
 * updateSlaveStatus compares the probe results with the IO and SQL status last stored in
 * Ptrx_HighAvailability, then writes audits and a per-role down flag in Ptrx_Configuration.
 * haStartUpOperations records this node's name and port and schedules the repetitive jobs that
 * drive these checks. The class also manages MSSQL publication articles and the snapshot job,
 * checks build architecture, and builds the JSON summaries shown for HA and multi-server setups.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.ConsoleOut;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProcessUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.ed.PassTrixDBOnPremUtil;
import com.adventnet.passtrix.ro.ROServer;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.runnable.HACheckMasterStatus;
import com.adventnet.passtrix.runnable.HACheckSlaveStatus;
import com.adventnet.passtrix.runnable.HAMaintenanceJob;
import com.adventnet.passtrix.runnable.HAStopRubyRepJob;
import com.adventnet.passtrix.runnable.HAUpdateSlaveStatusJob;
import com.adventnet.passtrix.runnable.RubyRepStartJob;
import com.adventnet.passtrix.server.SingleDBMultiServer;
import com.adventnet.passtrix.server.util.ServerUtil;
import com.adventnet.passtrix.sqlserver.replication.ConflictResolver;
import com.adventnet.passtrix.sqlserver.replication.SQLServerReplication;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceException;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class HAUtils {

	private static Logger log = Logger.getLogger(HAUtils.class.getName());

	/**
	 * Shared replication flag, starting at -1. getPGSQLSlaveStatus reports 1 only while this
	 * equals 1, and otherwise starts the replication process when asked to. stopRubyrepProcess
	 * sets it to 0. It is a plain static, so writes made on job threads have no synchronisation
	 * here.
	 */
	public static int isPGSQLReplicationAlive = -1;

	/**
	 * Public static counter that starts at zero; nothing in this class reads or changes it.
	 */
	public static int repStartCount = 0;

	/**
	 * Cancels the repetitive HA jobs scheduled by haStartUpOperations().
	 */
	public static void cancelHAStartUpOperations() {
		// These three job names must match the names posted in haStartUpOperations, or the old
		// jobs keep running next to the new ones. The HA_SLAVE_STATUS_CHECK job posted by
		// checkSlaveStatus is not among them.
		PasstrixAPIFactory.getThreadsApi().cancelRepetitiveJob("HA_UPDATE_SLAVE_STATUS");
		PasstrixAPIFactory.getThreadsApi().cancelRepetitiveJob("HA_CHECK_MASTER_STATUS");
		PasstrixAPIFactory.getThreadsApi().cancelRepetitiveJob("HA_STOP_RUBY_REP");
	}

	/**
	 * Updates the stored server name and port, then schedules the repetitive HA
	 * status jobs.
	 */
	public static void haStartUpOperations() {
		// Cancelling first lets startup run again without stacking a second copy of each
		// repetitive job.
		cancelHAStartUpOperations();
		try {
			// A PostgreSQL secondary stores its slave host and server port on the row whose
			// ISMASTER is false. A failure there is only printed, so the port refresh and job
			// scheduling below still run.
			if (ClientUtil.isPGSQLSlave) {
				String serverName = ClientUtil.getSlaveHost();
				String serverPort = ClientUtil.getServerPort();
				try {
					updateServerName(serverName, serverPort, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if(PersistenceHandler.isPGSQL) {
				// A PostgreSQL primary prefers MASTER_SERVER from the master info properties and
				// falls back to the local server name when those properties are null or empty. It
				// stores the name with the port from getMySQLPort on the ISMASTER true row.
				Properties props = ClientUtil.getMasterInfo();
				String serverName = "";
				if (props != null && !props.isEmpty()) {
					serverName = props.getProperty("MASTER_SERVER");
				} else {
					serverName = ClientUtil.getServerName();
				}
				String dbPort = ClientUtil.getMySQLPort();
				updateServerName(serverName, dbPort, true);
			} else {
				// Every other back end only refreshes SERVERNAME on the row that matches this
				// node's role.
				updateServerName();
			}
		} catch (Exception e) {
			// Failures are logged at INFO and swallowed, so one bad update does not stop port
			// syncing or job scheduling.
			log.log(Level.INFO, e.getMessage());
		}
		
		try {
			updateServerPort();
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage());
		}
		
		int delay = 10;
		try {
			// The period is 60 times the stored DURATION in minutes: the default of 10 gives 600,
			// and the first run comes after the delay of 10. The period is fixed here, so a later
			// DURATION change only takes effect after startup runs again.
			long period = getNotifyDuration() * 60L;
			PasstrixAPIFactory.getThreadsApi().postNewRepetitiveJobWithStrictTime(new HAUpdateSlaveStatusJob(), delay, period,
					"HA_UPDATE_SLAVE_STATUS");
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage());
		}
		
		// Only a PostgreSQL secondary gets these two extra jobs. Both start after 20; the
		// replication-stop job repeats every 5 and the master check every 30.
		if (ClientUtil.isPGSQLSlave) {
			PasstrixAPIFactory.getThreadsApi().postNewRepetitiveJobWithStrictTime(new HAStopRubyRepJob(), 20, 5L,
					"HA_STOP_RUBY_REP");
			PasstrixAPIFactory.getThreadsApi().postNewRepetitiveJobWithStrictTime(new HACheckMasterStatus(), 20, 30L,
					"HA_CHECK_MASTER_STATUS");
		}
	}

	/**
	 * Reads the replication thread columns from "show slave status" and returns 1 (running), 0
	 * (stopped) or -1 (unknown). ioStatus and sqlStatus choose which thread, or both, the answer
	 * is about.
	 */
	public static long getSlaveStatus(boolean ioStatus, boolean sqlStatus) {

		try {
			QueryUtil quObj = new QueryUtil();
			ResultSet dataSet = null;

			try {

				// Asking about neither thread returns -1 without running the query.
				if (!ioStatus && !sqlStatus) {
					return -1;
				}

				String query = "show slave status";

				String io_Status = "";
				String sql_Status = "";

				dataSet = quObj.executeQuery(query);

				// Only the last row's values survive the loop. With no rows both strings stay
				// empty, match neither Yes nor No, and the result is -1.
				while (dataSet.next()) {

					io_Status = dataSet.getString("Slave_IO_Running");
					sql_Status = dataSet.getString("Slave_SQL_Running");
					
					log.log(Level.FINER, "io_Status : " + io_Status);
					log.log(Level.FINER, "sql_Status : " + sql_Status);
					
				}

				// Both threads requested: 1 needs Yes on both, 0 needs No on either. For example,
				// IO Yes with SQL No gives 0, and IO Yes with SQL "Connecting" gives -1.
				if (ioStatus && sqlStatus) {

					if (io_Status != null && sql_Status != null && io_Status.equalsIgnoreCase("Yes")
							&& sql_Status.equalsIgnoreCase("Yes")) {
						return 1;
					} else if (io_Status != null && sql_Status != null
							&& (io_Status.equalsIgnoreCase("No") || sql_Status.equalsIgnoreCase("No"))) {
						return 0;
					} else {
						return -1L;
					}
				} else if (ioStatus && !sqlStatus) {

					if (io_Status != null && io_Status.equalsIgnoreCase("Yes")) {
						return 1;
					} else if (io_Status != null && io_Status.equalsIgnoreCase("No")) {
						return 0;
					} else {
						return -1L;
					}
				} else if (sqlStatus && !ioStatus) {

					if (sql_Status != null && sql_Status.equalsIgnoreCase("Yes")) {
						return 1;
					} else if (sql_Status != null && sql_Status.equalsIgnoreCase("No")) {
						return 0;
					} else {
						return -1L;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any query or column error is folded into -1 (unknown), the same as an absent
				// status.
				return -1L;
			} finally {
				// The finally block closes the result set on every return path, including the
				// early returns above.
				quObj.safeClose(dataSet);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return -1L;
		}

		return -1L;
	}

	/**
	 * Returns Master_Host from the first status row. It returns null when there are no rows or the
	 * query fails.
	 */
	public static String getMasterName() {

		try {
			QueryUtil quObj = new QueryUtil();
			ResultSet dataSet = null;

			try {

				String query = "show slave status";
				dataSet = quObj.executeQuery(query);

				if (dataSet.next()) {
					String name = dataSet.getString("Master_Host");
					return name;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				quObj.safeClose(dataSet);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		return null;
	}

	/**
	 * Returns the first non-null Master_Port as an int. It returns 0 when there are no rows or the
	 * query fails, and also when the port text is not numeric, because parseInt throws and the
	 * catch maps that to 0.
	 */
	public static int getMasterPort() {

		try {
			QueryUtil quObj = new QueryUtil();
			ResultSet dataSet = null;

			try {

				String query = "show slave status";
				dataSet = quObj.executeQuery(query);

				while (dataSet.next()) {
					String port = dataSet.getString("Master_Port");

					if (port != null) {
						return Integer.parseInt(port);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			} finally {
				quObj.safeClose(dataSet);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		}

		return 0;
	}

	public static boolean isNotifyAdmins() throws Exception {
		boolean isNotify = false;

		// No criteria is used, so the flag comes from whichever Ptrx_HighAvailability row getRow
		// hands back, whatever its ISMASTER value. A missing table gives false; a null NOTIFYADMIN
		// would throw on unboxing.
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_HighAvailability", null);

		if (dataObj.containsTable("Ptrx_HighAvailability")) {
			Row rw = dataObj.getRow("Ptrx_HighAvailability");
			isNotify = (Boolean) rw.get("NOTIFYADMIN");
		}
		return isNotify;
	}

	public static boolean isNotifyAuditors() throws Exception {
		boolean isNotify = false;

		// Same single-row read as isNotifyAdmins, but for NOTIFYAUDITOR.
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_HighAvailability", null);

		if (dataObj.containsTable("Ptrx_HighAvailability")) {
			Row rw = dataObj.getRow("Ptrx_HighAvailability");
			isNotify = (Boolean) rw.get("NOTIFYAUDITOR");
		}
		return isNotify;
	}

	public static boolean isNotify() throws Exception {
		boolean isNotify = false;

		// Same single-row read, for the ISNOTIFY switch.
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_HighAvailability", null);

		if (dataObj.containsTable("Ptrx_HighAvailability")) {
			Row rw = dataObj.getRow("Ptrx_HighAvailability");
			isNotify = (Boolean) rw.get("ISNOTIFY");
		}
		return isNotify;
	}

	public static long getNotifyDuration() throws Exception {
		// Falls back to 10 minutes when the table holds no row. The stored DURATION is read as a
		// Long, while updateHAConf and updateStatusDuration write it as an Integer.
		long mins = 10L;

		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_HighAvailability", null);

		if (dataObj.containsTable("Ptrx_HighAvailability")) {
			Row rw = dataObj.getRow("Ptrx_HighAvailability");
			mins = (Long) rw.get("DURATION");
		}
		return mins;
	}

	public static void updateHAConf(boolean notify, boolean notifyAdmin, boolean notifyAuditors, int mins)
			throws Exception {

		// Both threads are probed before saving. Storing the live values as the previous status
		// means the next updateSlaveStatus poll only reports changes that happen after this save.
		long io_status = getSlaveStatus(true, false);
		long sql_status = getSlaveStatus(false, true);
		
		// No criteria is set, unlike updatePrevStatus, so this update is not limited to the row
		// for one role.
		UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_HighAvailability");

		query.setUpdateColumn("ISNOTIFY", notify);
		query.setUpdateColumn("DURATION", Integer.valueOf(mins));
		query.setUpdateColumn("NOTIFYADMIN", Boolean.valueOf(notifyAdmin));
		query.setUpdateColumn("NOTIFYAUDITOR", Boolean.valueOf(notifyAuditors));
		query.setUpdateColumn("IO_STATUS", Long.valueOf(io_status));
		query.setUpdateColumn("SQL_STATUS", Long.valueOf(sql_status));
		
		PersistenceHandler.persistence.update(query);
	}

	public static long getPrevIOStatus(boolean isMaster) throws Exception {

		long status = -1L;

		// Filters the table on ISMASTER against the given role. It returns -1 when no row matches,
		// and -1 never equals a real 0 or 1 probe, so the first poll counts as a change.
		Column column = new Column("Ptrx_HighAvailability", "ISMASTER");
		Criteria crit = new Criteria(column, isMaster, 0);

		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_HighAvailability", crit);

		if (dataObj.containsTable("Ptrx_HighAvailability")) {
			Row rw = dataObj.getRow("Ptrx_HighAvailability");
			status = (Long) rw.get("IO_STATUS");
		}
		return status;
	}

	public static long getPrevSQLStatus(boolean isMaster) throws Exception {

		long status = -1L;

		// Same role-filtered read as getPrevIOStatus, for SQL_STATUS.
		Column column = new Column("Ptrx_HighAvailability", "ISMASTER");
		Criteria crit = new Criteria(column, isMaster, 0);

		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_HighAvailability", crit);

		if (dataObj.containsTable("Ptrx_HighAvailability")) {
			Row rw = dataObj.getRow("Ptrx_HighAvailability");
			status = (Long) rw.get("SQL_STATUS");
		}
		return status;
	}

	public static void updatePrevStatus(long io_status, long sql_status, boolean isMaster) throws Exception {

		UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_HighAvailability");

		// Writes the remembered statuses only to the row for the given role, so primary and
		// secondary keep separate history.
		Column column = new Column("Ptrx_HighAvailability", "ISMASTER");
		Criteria crit = new Criteria(column, isMaster, 0);

		query.setCriteria(crit);

		query.setUpdateColumn("IO_STATUS", Long.valueOf(io_status));
		query.setUpdateColumn("SQL_STATUS", Long.valueOf(sql_status));

		PersistenceHandler.persistence.update(query);
	}

	/**
	 * Runs on every poll. It compares the current probe results with the stored previous ones and
	 * turns a change into audits and down-flag updates. Returns -1 only when both probes are
	 * unknown, otherwise 0.
	 */
	public static int updateSlaveStatus() throws Exception {

		log.log(Level.FINEST, "Checking high availability status......");

		boolean isMaster = true;
		// Only isSlave and isMSSQLSlave mark this node as the secondary row. Role-keyed reads and
		// writes below all follow this choice.
		if (ClientUtil.isSlave || ClientUtil.isMSSQLSlave) {
			isMaster = false;
		}

		long io_status = -1L;
		long prev_io_status = -1L;

		// MSSQL and PostgreSQL have a single probe, so both SQL values are pinned at 1. The SQL
		// side then counts as unchanged and alive, and the IO probe alone decides the outcome.
		long sql_status = 1L;
		long prev_sql_status = 1L;

		log.log(Level.FINEST, "PMP Master Server : " + isMaster);

		if (PersistenceHandler.isMSSQL) {
			io_status = getMSSQLReplicationStatus();
		} else if(PersistenceHandler.isPGSQL) {
			if (isMaster) {
				io_status = getPGSQLMasterStatus();
			} else {
				io_status = getPGSQLSlaveStatus(false);
			}
		} else {
			io_status = getSlaveStatus(true, false);
			sql_status = getSlaveStatus(false, true);
		}

		prev_io_status = getPrevIOStatus(isMaster);
		
		// The stored SQL_STATUS is only consulted for the "show slave status" back end, which is
		// the only one that probes it.
		if(!PersistenceHandler.isMSSQL && !PersistenceHandler.isPGSQL) {
			prev_sql_status = getPrevSQLStatus(isMaster);
		}

		log.log(Level.FINEST, "Current IO status : " + io_status + " Current SQL status : " + sql_status
				+ " Previous IO status : " + prev_io_status + " Previous SQL status : " + prev_sql_status);

		int io_flag = -1;
		int sql_flag = -1;

		String message = "";

		// Both probes changed: each one contributes a message part and a flag. The SQL-alive
		// wording is only added on the back end that has a separate SQL thread.
		if (io_status != prev_io_status && sql_status != prev_sql_status) {

			if (io_status == 0) {
				message = message + I18NUtil.getMsg("java.HAUtils.The_connection_between_the_primary_secondary_lost");
				io_flag = 0;
			} else if (io_status == 1) {
				message = message + I18NUtil.getMsg("java.HAUtils.The_connection_between_the_primary_secondary_alive");
				io_flag = 1;
			}

			if (sql_status == 0) {
				sql_flag = 0;
				message = message + I18NUtil.getMsg("java.HAUtils.and_error_occurred_while_updating");
			} else if (sql_status == 1) {
				sql_flag = 1;
				if(PersistenceHandler.isPGSQL||PersistenceHandler.isMSSQL){}
				else
				message = message + I18NUtil.getMsg("java.HAUtils.and_SQL_replication_is_alive");
			}
		} else if (io_status != prev_io_status || sql_status != prev_sql_status) {

			if (io_status != prev_io_status) {

				if (io_status == 0) {
					io_flag = 0;
					message = message + I18NUtil.getMsg("java.HAUtils.The_connection_between_the_primary_0");
				} else if (io_status == 1) {
					io_flag = 1;
					message = message + I18NUtil.getMsg("java.HAUtils.The_connection_between_the_primary");
				}

			} else {

				if (io_status == 0) {
					io_flag = 0;
				} else if (io_status == 1) {
					io_flag = 1;
				}
			}

			if (sql_status != prev_sql_status) {

				if (sql_status == 0) {
					sql_flag = 0;
					message = message + I18NUtil.getMsg("java.HAUtils.Error_occurred_while_updating_SQL");
				} else if (sql_status == 1) {
					sql_flag = 1;
					message = message + I18NUtil.getMsg("java.HAUtils.The_SQL_replication_is_now");
				}
			} else {

				if (sql_status == 0) {
					sql_flag = 0;
				} else if (sql_status == 1) {
					sql_flag = 1;
				}
			}
		}

		log.log(Level.FINEST, "IO flag : " + io_flag + " SQL flag : " + sql_flag + " Error Message : " + message);

		// Both flags alive means recovery. The secondary deletes its slave row, MSSQL repopulates
		// conflicts, the down flag is cleared, the new statuses become the previous ones, and an
		// alive audit is written.
		if (io_flag == 1 && sql_flag == 1) {

			if(ClientUtil.isSlave()){
				ClientUtil.deleteSlaveRow();
			}

			if (PersistenceHandler.isMSSQL) {

				ConflictResolver.populateConflicts();
			}

			setHADownStatus("false");
			updatePrevStatus(io_status, sql_status, isMaster);

			PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
					I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "System",
					ClientUtil.getServerName(), AuditConstants.highAvailabilityAlive, message);
		} else if (io_flag != 0 && sql_flag != 0) {
			setHADownStatus("false");
		} else {

			if (getHADownStatus()) {
				setHADownStatus("false");
				updatePrevStatus(io_status, sql_status, isMaster);
				PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
						I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "System",
						ClientUtil.getServerName(), AuditConstants.highAvailabilityFailed, message);
			} else {
				setHADownStatus("true");
				checkSlaveStatus();
			}
		}
		
		// With MSSQL or PostgreSQL the SQL status stays 1, so only the "show slave status" path
		// can return -1 here.
		if (io_status == -1 && sql_status == -1) {
			return -1;
		}
		
		return 0;
	}

	public static void updateStatusDuration(String value) throws Exception {

		// Blank input and input that is not all digits are ignored without error. A digit string
		// beyond int range makes parseInt throw to the caller.
		if (value == null || value.trim().equals("")) {
			return;
		}

		if (!ClientUtil.validateInput("[0-9]+", value)) {
			return;
		}

		int mins = Integer.parseInt(value);

		String setTime = "" + getNotifyDuration();

		// The comparison is textual, so "010" against a stored 10 does not match and is treated as
		// a change.
		if (setTime.equals(value)) {
			return;
		}

		// The caller's host and login are captured for the user audit written after the update.
		String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
		String loginUser = PasstrixliteUtil.getLoginName();

		// Zero is skipped, so DURATION never becomes 0 through this method. The update has no
		// criteria and so is not tied to one role row.
		if (mins != 0) {

			UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_HighAvailability");

			query.setUpdateColumn("DURATION", Integer.valueOf(mins));

			PersistenceHandler.persistence.update(query);

			PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
					loginUser, ipAddress, AuditConstants.generalsettingchanged,
					I18NUtil.getMsg("java.PMPUtils.Check_high_availability_status_time_changed"));
		}
	}

	/**
	 * Checks whether MSSQL replication is working: 1 if the latest merge history
	 * comment starts with a configured success message, 0 if not, -1 if unknown.
	 */
	public static long getMSSQLReplicationStatus() {

		try {

			// The master row list only acts as a "configured" check; an empty list means -1,
			// reported as unknown.
			ArrayList al = getMSSQLServerDetails(true);

			if (al == null || al.size() == 0) {
				return -1L;
			}

			String msg = getReplicationSuccessMessages();
			// Success messages are stored as a single CONFVALUE split on ",,,,"; for example
			// "A,,,,B" yields the prefixes A and B. A null value makes split throw, and the outer
			// catch turns that into -1.
			String[] messages = msg.split(",,,,");

			QueryUtil quObj = new QueryUtil();
			ResultSet dataSet = null;

			try {

				String distributionName = PasstrixliteUtil.getSystemProperty("mssql.distributionname",
						"pmpdistribution");

				// The primary reads the history table inside the distribution database named by
				// mssql.distributionname (default pmpdistribution). The secondary reads its own
				// MSmerge_history without that prefix.
				String query = "select top 1 comments from " + distributionName
						+ ".dbo.MSmerge_history order by timestamp desc";

				if (ClientUtil.isMSSQLSlave) {
					query = "select top 1 comments from MSmerge_history order by timestamp desc";
				}

				String status = "";
				dataSet = quObj.executeQuery(query);

				// The newest comment is read. String.valueOf turns a null comment into the text
				// "null", which counts as a failure (0) unless some prefix matches it.
				while (dataSet.next()) {
					status = String.valueOf(dataSet.getString(1));
					log.log(Level.FINER, "Replication Status : " + status);
				}

				if (status == null || status.equals("")) {
					return -1L;
				}

				// A prefix match on any configured message means success. A comment that matches
				// none of them gives 0.
				for (String message : messages) {

					if (status.startsWith(message)) {
						return 1L;
					}
				}

				return 0L;

			} catch (Exception e) {
				log.log(Level.INFO,
						"Exception occured while executing High Availability status query : " + e.getMessage());
				log.log(Level.FINEST,
						"Exception occured while executing High Availability status query : " + e.getMessage(), e);
			} finally {
				// Any query error is logged and falls through to the final -1.
				quObj.safeClose(dataSet);
			}
		} catch (Exception e) {
			log.log(Level.INFO, "Exception occcured while checking High Availability status : " + e.getMessage());
			log.log(Level.FINEST, "Exception occcured while checking High Availability status : " + e.getMessage(), e);
		}
		return -1;
	}

	public static long getPGSQLSlaveStatus() throws Exception {
		// The no-argument form allows the replication process to be started when the master is
		// reachable.
		return getPGSQLSlaveStatus(true);
	}
	
	public static long getPGSQLSlaveStatus(boolean isStartServer) throws Exception {
		
		// Despite the name, this reads the ISMASTER true row. Index 1 of the flat list is the
		// first row's INSTANCENAME, from which the master host is derived.
		ArrayList al = getMSSQLServerDetails(true);

		if (al == null || al.size() == 0) {
			return -1;
		}

		long status = 0;
		
		Socket telnet = null;
		
		try {
			String masterServer = al.get(1).toString();
			masterServer = SQLServerReplication.getMasterHostFromInstance(masterServer);
			
			Properties props = ClientUtil.getMasterInfo();
			int serverPort =0;
			// The port comes from MASTER_PORT in the master info properties. Without those
			// properties it stays 0, and then the socket fails and the status stays 0.
			if (props != null && !props.isEmpty()) {
				serverPort = Integer.parseInt(props.getProperty("MASTER_PORT"));
			}

			if (masterServer != null) {
				// The Socket constructor connects or throws, so reaching isConnected means the
				// master port accepted the TCP connection.
				telnet = new Socket(masterServer, serverPort);
				
				if(telnet.isConnected()) {
					status = 1;
					
					// With the master reachable and the replication flag not yet 1, the
					// replication process is launched once per poll. updateSlaveStatus passes
					// false so that its polls never launch it.
					if ( (isPGSQLReplicationAlive != 1) && isStartServer ) {
						startRubyrepProcess();
					}
				}
			}
		} catch (Exception e) {
			// Unreachable hosts and bad ports are logged at FINER and leave status at 0.
			log.log(Level.FINER, "High Availability Master status : " + e.getMessage());
		} finally {
			if(telnet != null) {
				// close runs in finally. An IOException from it propagates to the caller, since
				// the method declares throws Exception.
				telnet.close();
			}
		}
		
		
		// Returns 1 only when the master is reachable and replication is flagged alive. For
		// example, a reachable master with the flag at -1 gives 0 on this poll.
		if( status == 1 && isPGSQLReplicationAlive == 1) {
			return 1;
		}
		
		return 0;
	}
	
	public static long getPGSQLMasterStatus() throws Exception {

		// Reads the secondary row; with no such row and no slave host configured the result is -1
		// (unknown).
		ArrayList al = getMSSQLServerDetails(false);

		if ((al == null || al.size() == 0) && (ClientUtil.getSlaveHost() == null)) {
			return -1;
		}
		
		ArrayList masterDetails = getMSSQLServerDetails(true);
		String masterName = "";
		
		// Index 1 of the master row list is its INSTANCENAME, sent to the secondary as the encoded
		// MASTER_NAME parameter.
		if (masterDetails != null && masterDetails.size() != 0) {
			masterName = masterDetails.get(1).toString();
		}

		long status = 0;
		
		try {
			
			// When no secondary row exists but a slave host is set, nothing is queried and the
			// status stays 0.
			if ( (al != null) && (al.size() != 0) ) {
				
				String masterServer = al.get(1).toString();
				masterServer = SQLServerReplication.getMasterHostFromInstance(masterServer);
				
				// Index 2 is the secondary's INSTANCEPORT, used as the HTTPS port of its servlet.
				int masterPort = Integer.parseInt(al.get(2).toString());
				
				if (masterServer != null) {

					URL url = new URL("https://" + masterServer + ":" + masterPort
							+ "/servlet/HighAvailabilityServlet?MASTER_NAME=" + ClientUtil.EncodeString(masterName));

					HttpsURLConnection urlc = null;
					HttpsURLConnection connection = urlc;
					// setDefaultHostnameVerifier sets a JVM-wide default, so the
					// PMPHostnameVerifier also applies to HTTPS connections opened elsewhere after
					// this call.
					HttpsURLConnection.setDefaultHostnameVerifier(new PMPHostnameVerifier());
					// A null connection here makes the next call throw. The catch below keeps
					// status at its current value, which is 0 if no response line has been read.
					urlc = getHttpsURLConnection(url);
					urlc.setDoInput(true);
					urlc.setDoOutput(true);
					urlc.setRequestProperty("Content-type", "application/x-www-form-urlencoded");

					BufferedReader in = new BufferedReader(new InputStreamReader(urlc.getInputStream()));

					String response;
					// Every response line is checked: "true" sets 1 and "error" sets -1, while
					// other lines leave the value alone. The last matching line wins, so "error"
					// followed by "true" gives 1.
					while ((response = in.readLine()) != null) {

						if (response != null && response.equals("true")) {
							status = 1;
						} else if (response != null && response.equals("error")) {
							status = -1;
						}
					}
					in.close();
				}
				
			}
							
		} catch (Exception e) {
			// Connection and read failures are logged and return whatever status was reached,
			// normally 0.
			e.printStackTrace();
			log.log(Level.INFO, "High Availability Master status : " + e.getMessage());
		}

		return status;
	}

	public static HttpsURLConnection getHttpsURLConnection(URL url) {
		HttpsURLConnection httpsConnection = null;
		try {
			// A non-HTTPS URL fails the cast. That error and any openConnection failure both
			// return null.
			httpsConnection = (HttpsURLConnection) url.openConnection();
		} catch (Exception exce) {
			return null;
		}

		return httpsConnection;
	}

	public static String getReplicationSuccessMessages() throws Exception {

		String messages = null;

		// The success prefixes live under the SQLSUCCESSMESSAGES key of Ptrx_Configuration. The
		// value may be null when that key has no row.
		Column column = new Column("Ptrx_Configuration", "CONFKEY");
		Criteria crit = new Criteria(column, "SQLSUCCESSMESSAGES", 0);

		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);

		messages = (String) dataObj.getValue("Ptrx_Configuration", "CONFVALUE", (Criteria) null);

		return messages;
	}

	public static boolean getHADownStatus() throws Exception {

		boolean downStatus = false;
		// Primary and secondary keep separate down flags under MASTERDOWNSTATUS and
		// SLAVEDOWNSTATUS, chosen by the same role test as updateSlaveStatus.
		String columnName = "MASTERDOWNSTATUS";

		if (ClientUtil.isSlave || ClientUtil.isMSSQLSlave) {
			columnName = "SLAVEDOWNSTATUS";
		}

		String key = null;

		Column column = new Column("Ptrx_Configuration", "CONFKEY");
		Criteria crit = new Criteria(column, columnName, 0);

		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);

		key = (String) dataObj.getValue("Ptrx_Configuration", "CONFVALUE", (Criteria) null);

		// Only the exact text "true" counts as down; a missing row, null, or "TRUE" all read as
		// false.
		if (key != null && key.equals("true")) {
			downStatus = true;
		}
		log.log(Level.FINEST, "getHADownStatus() : status - " + downStatus);
		return downStatus;
	}

	/**
	 * Writes the role's down flag. Failures are only logged at FINEST, so a failed write leaves
	 * the old flag and shifts the two-poll confirmation in updateSlaveStatus.
	 */
	public static void setHADownStatus(String status) {
		try {
			String columnName = "MASTERDOWNSTATUS";

			if (ClientUtil.isSlave || ClientUtil.isMSSQLSlave) {
				columnName = "SLAVEDOWNSTATUS";
			}

			UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
			Column column = new Column("Ptrx_Configuration", "CONFKEY");
			Criteria crit = new Criteria(column, columnName, 0);
			query.setCriteria(crit);
			query.setUpdateColumn("CONFVALUE", status);
			PersistenceHandler.persistence.update(query);
		} catch (Exception e) {
			log.log(Level.FINEST, e.getMessage(), e);
		}
	}

	public static void checkSlaveStatus() {
		int delay = 300;
		long period = 300;

		// Posted each time updateSlaveStatus first sees a failure, with a first run after 300 and
		// repeats every 300. Nothing here cancels an earlier copy of this job.
		PasstrixAPIFactory.getThreadsApi().postNewRepetitiveJobWithStrictTime(new HACheckSlaveStatus(), delay, period,
				"HA_SLAVE_STATUS_CHECK");
	}

	public static void updateServerName() throws Exception {

		boolean isMaster = true;
		if (ClientUtil.isSlave || ClientUtil.isMSSQLSlave) {
			isMaster = false;
		}

		UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_HighAvailability");

		Column column = new Column("Ptrx_HighAvailability", "ISMASTER");
		// Filters the update on ISMASTER against this node's role, so only this node's SERVERNAME
		// is refreshed.
		Criteria crit = new Criteria(column, isMaster, 0);
		query.setCriteria(crit);

		query.setUpdateColumn("SERVERNAME", ClientUtil.getServerName());

		PersistenceHandler.persistence.update(query);
	}

	public static void updateServerName(String serverName, String port, boolean isMaster) throws Exception {

		UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_HighAvailability");

		Column column = new Column("Ptrx_HighAvailability", "ISMASTER");
		Criteria crit = new Criteria(column, isMaster, 0);
		query.setCriteria(crit);

		// A null name leaves both name columns untouched. INSTANCEPORT is written either way, even
		// when port is null.
		if (serverName != null) {
			query.setUpdateColumn("SERVERNAME", serverName);
			query.setUpdateColumn("INSTANCENAME", serverName);
		}

		query.setUpdateColumn("INSTANCEPORT", port);

		PersistenceHandler.persistence.update(query);
	}

	/**
	 * @return server name, instance name and instance port of each configured
	 *         Ptrx_HighAvailability row, in that order
	 */
	public static ArrayList getMSSQLServerDetails(boolean isMaster) throws Exception {

		Column column = new Column("Ptrx_HighAvailability", "ISMASTER");
		Criteria crit = new Criteria(column, isMaster, 0);

		column = new Column("Ptrx_HighAvailability", "INSTANCENAME");
		// A second condition on INSTANCENAME against the PMPHOST placeholder is ANDed in.
		// isHAConfirued treats rows still named PMPHOST as "not configured".
		crit = crit.and(new Criteria(column, "PMPHOST", 1));

		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_HighAvailability", crit);

		Iterator it = dataObj.getRows("Ptrx_HighAvailability");
		// The list is flat, with three entries per row: name, instance, port, then the next row's
		// three. Callers read index 1 and index 2 as the first row's instance name and port.
		ArrayList al = new ArrayList();

		while (it.hasNext()) {

			Row rw = (Row) it.next();
			String serverName = (String) rw.get("SERVERNAME");

			// A server name still set to the PMPHOST placeholder is shown as "-".
			if (serverName != null && serverName.equals("PMPHOST")) {
				serverName = "-";
			}
			al.add(serverName);

			String instanceName = (String) rw.get("INSTANCENAME");
			al.add(instanceName);

			Long instancePort = (Long) rw.get("INSTANCEPORT");
			// A null INSTANCEPORT throws here on toString and aborts the whole list.
			al.add(instancePort.toString());
		}

		return al;
	}

	public static void updateServerPort() throws Exception {
		boolean isMaster = true;

		if (ClientUtil.isSlave || ClientUtil.isMSSQLSlave) {
			isMaster = false;
		}

		Column column = new Column("Ptrx_HighAvailability", "ISMASTER");
		Criteria crit = new Criteria(column, isMaster, 0);

		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_HighAvailability", crit);

		// Reads SERVERPORT from this role's row. A null stored port skips the update, so this
		// method only corrects a port that already exists.
		Long port = (Long) dataObj.getValue("Ptrx_HighAvailability", "SERVERPORT", (Criteria) null);

		// getServerPort must be numeric; otherwise parseLong throws to the caller, which
		// haStartUpOperations logs at INFO.
		Long clientPort = Long.parseLong(ClientUtil.getServerPort());

		if (port != null && port.intValue() != clientPort.longValue()) {

			UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_HighAvailability");
			query.setCriteria(crit);
			query.setUpdateColumn("SERVERPORT", clientPort);
			PersistenceHandler.persistence.update(query);
		}
	}

	public static Long getSlaveServerPort() throws Exception {

		Long port = null;

		Column column = new Column("Ptrx_HighAvailability", "ISMASTER");
		// The secondary is always the ISMASTER false row, whatever role this node has; the result
		// is null when that row or its port is absent.
		Criteria crit = new Criteria(column, false, 0);

		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_HighAvailability", crit);

		port = (Long) dataObj.getValue("Ptrx_HighAvailability", "SERVERPORT", (Criteria) null);

		return port;
	}

	public static boolean isHAColdStart() {

		try {
			// A cold start is signalled only by HAPrimary.conf existing under
			// server.home/pgsql/bin. If server.home is null, the path begins with the text "null"
			// and the file is not found.
			String home = PasstrixliteUtil.getSystemProperty("server.home");
			String filePath = home + File.separator + "pgsql" + File.separator + "bin" + File.separator
					+ "HAPrimary.conf";

			File f = new File(filePath);

			if (!f.exists()) {
				return false;
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public static void deleteHAConf() {

		try {
			String home = PasstrixliteUtil.getSystemProperty("server.home");
			String filePath = home + File.separator + "pgsql" + File.separator + "bin" + File.separator
					+ "HAPrimary.conf";

			File f = new File(filePath);
			// Deletes the same marker file that isHAColdStart checks; the boolean result of delete
			// is ignored.
			f.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public static void startRubyrepProcess() {

		try {
			// The value of the server.dir system property is the command handed to the job.
			String cmd = PasstrixliteUtil.getSystemProperty("server.dir");
			execAsyncProcess(cmd);
		} catch (Exception e) {
			e.printStackTrace();
			log.log(Level.INFO, e.getMessage(), e);
		}
	}

	/**
	 * Posts a one-off RubyRepStartJob carrying the command under COMMAND, with a delay of 1, and
	 * returns without waiting for it to run.
	 */
	public static void execAsyncProcess(String cmd) {
		PMPJSON jobProperties = new PMPJSON();
		jobProperties.put("COMMAND",cmd);
		RubyRepStartJob rubyRepStartJob = new RubyRepStartJob(jobProperties);
		PasstrixAPIFactory.getThreadsApi().postNewJob(rubyRepStartJob, 1);
	}

	public static void stopRubyrepProcess() {

		try {
			// The replication flag drops to 0 only if the kill call returns normally. A following
			// getPGSQLSlaveStatus(true) with a reachable master then starts the process again.
			ProcessUtil.killProcesses(8273L);
			isPGSQLReplicationAlive = 0;
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
		}
	}

	public static HashMap<String, Object> getReplicationServerDetails(boolean isMaster) throws Exception {

		HashMap serverDetails = new HashMap();

		try {

			Column column = new Column("Ptrx_HighAvailability", "ISMASTER");
			Criteria crit = new Criteria(column, isMaster, 0);

			// Rows whose SERVERNAME is the PMPHOST placeholder are filtered through a second ANDed
			// condition.
			crit = crit.and(new Criteria(new Column("Ptrx_HighAvailability", "SERVERNAME"), "PMPHOST", 1));

			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_HighAvailability", crit);

			Iterator it = dataObj.getRows("Ptrx_HighAvailability");

			// Each row overwrites the same two keys, so the map holds the last matching row. It is
			// empty when nothing matches and null on any error.
			while (it.hasNext()) {

				Row rw = (Row) it.next();
				Long serverPort = (Long) rw.get("SERVERPORT");
				String serverName = (String) rw.get("SERVERNAME");
				serverDetails.put("SERVERPORT", serverPort);
				serverDetails.put("SERVERNAME", serverName);
			}

			return serverDetails;

		} catch (Exception ex) {
			return null;
		}
	}

	public static boolean isPMPDatabasePublished() {

		// Non-MSSQL back ends return false without a query.
		if (!PersistenceHandler.isMSSQL) {
			return false;
		}

		QueryUtil quObj = new QueryUtil();

		try {

			String query = "select top 1 comments from MSmerge_history order by timestamp desc";

			// Success means MSmerge_history exists in the current database, which only holds once
			// it takes part in a merge publication. Any error gives false.
			quObj.execute(query);

			return true;

		} catch (Exception e) {
			log.log(Level.FINEST, e.getMessage(), e);
		} finally {
			quObj.safeClose();
		}

		return false;
	}

	public static void addArticlesInMSSQLPublication(String tableName) {

		QueryUtil quObj = new QueryUtil();

		try {
			// The table name is escaped before being placed inside the N'...' literals. The
			// publication comes from mssql.publicationname, with PMP-HA as the default.
			tableName = ClientUtil.checkAndEscapeSQLValueString(tableName);
			String publicationtionName = PasstrixliteUtil.getSystemProperty("mssql.publicationname", "PMP-HA");
			String query = "exec sp_addmergearticle " + "@publication = N'" + publicationtionName + "', "
					+ "@article = N'" + tableName + "', " + "@source_owner = N'dbo', " + "@source_object = N'"
					+ tableName + "', " + "@type = N'table', " + "@description = null, "
					+ "@creation_script = null, " + "@pre_creation_cmd = N'drop', "
					+ "@schema_option = 0x000000010C034FD1, " + "@identityrangemanagementoption = N'manual', "
					+ "@destination_owner = N'dbo', " + "@force_reinit_subscription = 1, "
					+ "@column_tracking = N'false', " + "@subset_filterclause = null, "
					+ "@vertical_partition = N'false', " + "@verify_resolver_signature = 1, "
					+ "@allow_interactive_resolver = N'false', " + "@fast_multicol_updateproc = N'true', "
					+ "@check_permissions = 0, " + "@subscriber_upload_options = 0, "
					+ "@delete_tracking = N'true', " + "@compensate_for_errors = N'false', "
					+ "@stream_blob_columns = N'false', " + "@partition_options = 0, "
					+ "@force_invalidate_snapshot=1";

			// Failures are logged at SEVERE and not thrown, so a caller cannot tell whether the
			// article was added.
			quObj.execute(query);
			log.finest("addArticlesInMSSQLPublication completed for table" + tableName);
		} catch (Exception e) {
			log.log(Level.SEVERE, e.getMessage(), e);
		} finally {
			quObj.safeClose();
		}
	}

	public static void deleteArticlesInMSSQLPublication(String tableName) {

		QueryUtil quObj = new QueryUtil();

		try {
			tableName = ClientUtil.checkAndEscapeSQLValueString(tableName);
			String publicationtionName = PasstrixliteUtil.getSystemProperty("mssql.publicationname", "PMP-HA");
			// Dropping the article forces snapshot invalidation and subscription reinitialisation,
			// as the add does.
			String mssqlQuery = "EXEC sp_dropmergearticle @publication = N'" + publicationtionName
					+ "', @article = N'" + tableName + "'," + " @force_invalidate_snapshot = 1,"
					+ " @force_reinit_subscription = 1;";

			quObj.execute(mssqlQuery);
			log.finest("deleteArticlesInMSSQLPublication completed for table" + tableName);
		} catch (Exception e) {
			log.log(Level.SEVERE, e.getMessage(), e);
		} finally {
			quObj.safeClose();
		}
	}

	public static void addArticlesToPublication(Long instanceId) {
		if (instanceId == null) {
			return;
		}

		// Each template table gets a per-instance name: template X with instance id 42 becomes
		// X_42. Each name is added separately, so one failure does not stop the rest.
		MSPConstants.TEMPLATE_TABLE_HAVING_INDIVIDUAL_INSTANCES.stream()
				.map(templateTableName -> templateTableName.concat("_").concat(instanceId.toString()))
				.forEach(HAUtils::addArticlesInMSSQLPublication);
	}

	public static void deleteArticlesToPublication(Long instanceId) {

		if (instanceId == null) {
			return;
		}

		// Uses the same naming as addArticlesToPublication, so the names dropped are the ones that
		// were added for that instance.
		MSPConstants.TEMPLATE_TABLE_HAVING_INDIVIDUAL_INSTANCES.stream()
				.map(templateTableName -> templateTableName.concat("_").concat(instanceId.toString()))
				.forEach(HAUtils::deleteArticlesInMSSQLPublication);
	}

	public static String getMSSQLSnapShotJobName() {

		String jobName = null;

		ResultSet resultSet = null;

		QueryUtil quObj = new QueryUtil();

		try {
			String publicationtionName = PasstrixliteUtil.getSystemProperty("mssql.publicationname", "PMP-HA");

			// Finds SQL Agent jobs in the REPL-Snapshot category whose name contains the
			// publication name, read with nolock hints. If several match, the last row read wins;
			// with none the result is null.
			resultSet = quObj.executeQuery(
					"select jobs.name from msdb.dbo.sysjobs jobs (nolock) join msdb.dbo.syscategories categories (nolock) on jobs.category_id = categories.category_id where categories.name = 'REPL-Snapshot' and jobs.name like '%"
							+ publicationtionName + "%'");

			while (resultSet.next()) {

				jobName = String.valueOf(resultSet.getString(1));
				log.log(Level.INFO, "Snapshot job name : " + jobName);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return jobName;
		} finally {
			quObj.safeClose(resultSet);
		}

		return jobName;
	}

	public static void startSnapshotAgent(boolean isStartJob) throws Exception {

		QueryUtil quObj = new QueryUtil();
		ResultSet resultSet = null;
		String jobName = null;
		try {

			jobName = getMSSQLSnapShotJobName();

			// isStartJob chooses between sp_start_job and sp_stop_job for the job name found
			// above.
			if (isStartJob) {
				quObj.execute("EXEC msdb.dbo.sp_start_job N'" + jobName + "'");
			} else {
				quObj.execute("EXEC msdb.dbo.sp_stop_job N'" + jobName + "'");
			}
		} catch (SQLException se) {
			// Stopping a job that is not running produces this known SQL Server message. It gets a
			// one-line log instead of a stack trace; every other SQL error is logged in full and
			// neither is rethrown.
			if (se.getMessage().indexOf("refused because the job is not currently running") != -1) {
				log.severe("Snapshot job " + jobName + " is not currently running.");
			} else {
				log.log(Level.SEVERE, se.getMessage(), se);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.log(Level.SEVERE, e.getMessage(), e);
		} finally {
			quObj.safeClose(resultSet);
		}
	}

	public static void maintainHAForTemplateTables(Long instanceId, boolean isAddOrg) {
		
		// Packs the instance id and the add/remove choice into job properties for
		// HAMaintenanceJob, posted once with delay 1, so the caller does not wait.
		PMPJSON jobProperties = new PMPJSON();
		jobProperties.put("IS_ADD_ORG",isAddOrg);
		jobProperties.put("INSTANCE_ID",instanceId);
		
		HAMaintenanceJob maintenanceJob = new HAMaintenanceJob(jobProperties);
		
		PasstrixAPIFactory.getThreadsApi().postNewJob(maintenanceJob, 1);
	}
	
	public static boolean isMSSQLHAConfiguredForCurrentDB() {		
		// Requires the distribution database to exist first. Then the current database name must
		// equal the publisher_db of the first MSpublications row, compared case-sensitively; null
		// on either side gives false.
		if (!isMSSQLHAConfigured()) {
			return false;
		}
		
		String databaseName = getDatabaseName();		
		String publisherDB = getPublishedDBName();
		
		log.info("Current Database Name : " + databaseName);
		log.info("MSSQL Publisher Database Name : " + publisherDB);
		
		if ( databaseName != null && publisherDB != null && databaseName.equals(publisherDB) ) {
			return true;
		}
		
		return false;
	}
	
	public static String getDatabaseName() {

		String databaseName = null;
		Connection conn = null;
		try {
			// Borrows a connection only to ask the DB adapter for the database name, and closes it
			// in finally. Any failure returns null.
			conn = RelationalAPI.getInstance().getConnection();
			databaseName = RelationalAPI.getInstance().getDBAdapter().getDBName(conn);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				log.info("Exception occurred");
			}
		}

		return databaseName;
	}

	public static String getPublishedDBName() {

		String publisherDB = null;

		ResultSet resultSet = null;

		QueryUtil quObj = new QueryUtil();

		try {
			String distributionName = PasstrixliteUtil.getSystemProperty("mssql.distributionname", "pmpdistribution");

			// Only the first row of the publications table is read, so with several publications
			// only one publisher database is seen.
			String query = "select publisher_db from " + distributionName + ".dbo.MSpublications;";

			resultSet = quObj.executeQuery(query);

			if (resultSet.next()) {
				publisherDB = resultSet.getString("publisher_db");
			}

		} catch (Exception e) {
			e.printStackTrace();
			return publisherDB;
		} finally {
			quObj.safeClose(resultSet);
		}

		return publisherDB;
	}

	public static boolean isMSSQLHAConfigured() {

		QueryUtil quObj = new QueryUtil();
		ResultSet dataSet = null;
		boolean isPublicationAvailable = false;
		
		try {
			String distributionName = PasstrixliteUtil.getSystemProperty("mssql.distributionname", "pmpdistribution");
			// The distribution name is used as a LIKE pattern, so any wildcard characters in the
			// property widen the match. Any row found means HA is configured.
			String query = "select name from sys.databases where name like '" + distributionName + "'";
			
			dataSet = quObj.executeQuery(query);
			
			if (dataSet.next()) {
				isPublicationAvailable = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			quObj.safeClose(dataSet);
		}
		
		return isPublicationAvailable;
	}
	
	public static void checkPrimaryServerBitness(boolean isSlave)  throws Exception {
		
		String consoleErr = "Primary and Secondary servers run different PMP Architecture.";
		
		// isSlave false switches the wording to the backup-restore case. The same comparison is
		// used for both cases.
		if( isSlave == false) {
			consoleErr = "Backup data and installed PMP are of different PMP Architecture.";
		}
		
		String masterArchitecture = PMPApplicationResourcesUtil.getMasterBitness();
		String slaveBitness = PMPApplicationResourcesUtil.getPMPBitness();
		
		String slaveOS = "LINUX";
		
		// The local architecture is an OS prefix plus the bitness. Any os.name containing
		// "windows" (case-insensitive) gives WINDOWS, everything else LINUX, so bitness b on
		// Windows yields "WINDOWS" + b.
		String osname = PasstrixliteUtil.getSystemProperty("os.name");						
		osname = osname.toLowerCase();
		
		if (osname.indexOf("windows") != -1) {
			slaveOS = "WINDOWS";
		}
		
		String slaveArchitecture = slaveOS + slaveBitness;
						
		// A null master architecture skips the check. Otherwise any text difference throws an
		// Exception carrying the console message.
		if(masterArchitecture != null) {			
			if(!masterArchitecture.equals(slaveArchitecture)) {		
				consoleErr = "High Availability set up requires that both primary and secondary installations run with same builds. "
						+ "Your primary server runs PMP build for "+masterArchitecture+" and PMP build for "+slaveArchitecture+" has been installed in secondary. "
								+ "Install PMP build for "+masterArchitecture+" to proceed with High Availability configuration.";
				
				if( isSlave == false) {
					consoleErr = "Backup data is from "+masterArchitecture+" bit version of PMP. "
						+ "Currently installed version is "+slaveArchitecture+" bit version. "
								+ "Install "+masterArchitecture+" bit of PMP and proceed with data recovery";
				}
								
				throw new Exception(consoleErr);
			}			
		}
	}
	
	public static void updatePMPArchitecture() {
		try {
			
			String pmpBitness = PMPApplicationResourcesUtil.getPMPBitness();									
			String installedOS = "LINUX";
		
			// The OS prefix comes from StandAloneUtils.isWindows rather than os.name, but it
			// builds the same OS-plus-bitness form that checkPrimaryServerBitness compares
			// against.
			if(StandAloneUtils.isWindows) {
				installedOS = "WINDOWS";
			}
		
			String confValue = installedOS+pmpBitness;
		
			Criteria cr = new Criteria(new Column("Ptrx_Configuration","CONFKEY"),"PRODUCTARCHITECTURE",0);
			DataObject confObj = PersistenceHandler.getObjects("Ptrx_Configuration", cr);
		
			// Only rows already holding the PRODUCTARCHITECTURE key are updated; none is created
			// when absent. Every exception is swallowed silently.
			if(confObj.containsTable("Ptrx_Configuration")) {
				Iterator it = confObj.getRows("Ptrx_Configuration");
				while(it.hasNext()) {
					Row row = (Row) it.next();
					row.set("CONFVALUE", confValue);
					confObj.updateRow(row);
				}
				PersistenceHandler.persistence.update(confObj);
			}
		}catch(Exception e) {
			
		}
	}

	public static void isMssqlAllowed() throws Exception {
		boolean mssqlAllowed = Roles.FeatureRole.get("MssqlDB").isEditionSupported();
		
		// Only MSSQL installs are checked. When the MssqlDB feature is not supported by the
		// edition, the console message is printed and a PersistenceException is thrown to stop the
		// caller.
		if(PersistenceHandler.isMSSQL && !mssqlAllowed){
			ConsoleOut.println(I18NUserUtil.getMsg("java.HA.MSSQL_Enterprise_Edition_Message"));
			throw new PersistenceException("MSSQL Sever not allowed with this edition");
		}
	}

	public static boolean isHAConfirued() throws Exception {
		if(StandAloneUtils.isTableExists("Ptrx_Configuration")){
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_Configuration"));
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_Configuration","CONFVALUE"));
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_Configuration","CONFID"));
			// A SingleDBMultiServer value of "true" returns false before the HA table is checked.
			// Lookup failures are logged and fall through to that check.
			selectQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Configuration","CONFKEY"),"SingleDBMultiServer",0));

			try {
				DataObject dobj = DataAccess.get(selectQuery);
				Row row = dobj.getRow("Ptrx_Configuration");
				if(row != null){
					String state = (String)row.get("CONFVALUE");
					if("true".equals(state)){
						return false;
					}
				}
			} catch (DataAccessException exception) {
				log.log(Level.INFO, exception.getMessage(), exception);
			}
		}
		boolean isHAConfigured = true;
		QueryUtil quObj = new QueryUtil();
		ResultSet resultSet = null;
		try {
			// HA counts as configured unless any Ptrx_HighAvailability row still carries the
			// PMPHOST placeholder name. A query failure leaves the result true.
			String query = "select SERVERNAME from Ptrx_HighAvailability where SERVERNAME='PMPHOST'";
			resultSet = quObj.executeQuery(query);
			while (resultSet.next()) {
				isHAConfigured = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.log(Level.SEVERE, e.getMessage(), e);
		} finally {
			quObj.safeClose(resultSet);
			quObj.safeClose();
		}
		return isHAConfigured;
	}
	
	public static JSONObject getHADetails() throws Exception {
		JSONObject haDetailsJSON = new JSONObject();
		
		Boolean isHAConfigured = isHAConfirued();
		haDetailsJSON.put("is_ha_configured", isHAConfigured); 
		
		JSONArray serverDetailsArr = getServerDetails();
		String slaveServerName = "";
		String masterServerName = "";
		
		String masterInstanceName = "";
		String slaveInstanceName = "";
		// Rows without is_master, or with it true, go to the master fields; only an explicit false
		// counts as the secondary. If several rows fall on one side, the last one wins.
		for(int i=0;i < serverDetailsArr.length() ;i++) {
			JSONObject serverDetails = serverDetailsArr.getJSONObject(i);
			if(serverDetails.has("is_master") && !serverDetails.getBoolean("is_master")) {
				slaveServerName = serverDetails.getString("server_name");
				slaveInstanceName = String.valueOf(serverDetails.get("instance_name"));
			} else {
				masterServerName = serverDetails.getString("server_name");
				masterInstanceName = String.valueOf(serverDetails.get("instance_name"));
			}
		}
		haDetailsJSON.put("master_server_name", masterServerName); 
		haDetailsJSON.put("master_instance_name", masterInstanceName); 
		haDetailsJSON.put("slave_server_name", slaveServerName); 
		haDetailsJSON.put("slave_instance_name", slaveInstanceName);
		
		haDetailsJSON.put("is_pgsql_or_mssql", PersistenceHandler.isPGSQL || PersistenceHandler.isMSSQL);
		haDetailsJSON.put("is_pgsql", PersistenceHandler.isPGSQL); 
		haDetailsJSON.put("is_Bundled", RelationalAPI.getInstance().getDBAdapter().isBundledDB());
		// This key is true only for PostgreSQL when the database is not the bundled one.
		haDetailsJSON.put("is_pgsql_or_is_Bundled", PersistenceHandler.isPGSQL && !RelationalAPI.getInstance().getDBAdapter().isBundledDB());
		haDetailsJSON.put("is_pgsql_slave", ClientUtil.isPGSQLSlave);
		haDetailsJSON.put("is_mssql", PersistenceHandler.isMSSQL); 
		haDetailsJSON.put("is_mssql_slave", ClientUtil.isMSSQLSlave); 
		haDetailsJSON.put("slave_host", ClientUtil.getSlaveHost());
		
		// Only a status of exactly 1 means running; 0 and -1 (unknown) both report false. On a
		// PostgreSQL secondary this probe may also start the replication process.
		long slaveStatus = getSlaveStatus();
		boolean isHARunning = false;
		if (slaveStatus == 0) {
			isHARunning = false;
		}
		if (slaveStatus == 1) {
			isHARunning = true;
		}
		haDetailsJSON.put("is_ha_running", isHARunning);
		
		// The PostgreSQL-oriented details are added only for non-MSSQL installs with HA
		// configured. is_secondary_alive simply mirrors is_ha_running.
		if(!PersistenceHandler.isMSSQL && isHAConfigured) {
			haDetailsJSON.put("is_secondary_alive", isHARunning);
			
			Boolean isSlavePGSQLRunning = isSlavePGSQLRunning();
			haDetailsJSON.put("is_slave_pgsql_running", isSlavePGSQLRunning);
			
			Integer rrPendingCount = getRRPendingCount();
			haDetailsJSON.put("rr_pending_count", rrPendingCount);
			
			JSONObject lastConnectedDetails = getLastConnectedDetails();
			setConnectionTimeZone(lastConnectedDetails, masterServerName);
			haDetailsJSON.put("last_connected_details", lastConnectedDetails);
		}
			
		return haDetailsJSON;
	}
	
	public static JSONArray getServerDetails() throws Exception {
		JSONArray serverDetailsArr = new JSONArray();		
		// Every Ptrx_HighAvailability row is included whatever its role. In org.json, putting a
		// null value removes the key, so a null column simply leaves that key out.
		DataObject secServerDO = PersistenceHandler.getObjects("Ptrx_HighAvailability", (Criteria) null);		
		
		if(secServerDO != null) {						
			Iterator serverItr = secServerDO.getRows("Ptrx_HighAvailability");
			
			while(serverItr.hasNext()) {
				Row serverRow = (Row) serverItr.next();
				
				if(serverRow != null) {
					JSONObject serverDetailsJson = new JSONObject();
					serverDetailsJson.put("is_master", (Object) serverRow.get("ISMASTER"));
					serverDetailsJson.put("server_name", (Object) serverRow.get("SERVERNAME"));
					serverDetailsJson.put("server_port", (Object) serverRow.get("SERVERPORT"));	
					serverDetailsJson.put("instance_name", (Object) serverRow.get("INSTANCENAME"));
					serverDetailsJson.put("instance_port", (Object) serverRow.get("INSTANCEPORT"));
					serverDetailsArr.put(serverDetailsJson);	
				}
			}			
		}
		
		return serverDetailsArr;
	}	
	
	public static boolean isSlavePGSQLRunning() throws Exception {
		boolean isPGSQLRunning = false;
		Connection con = null;
		try {
			// Any return without an exception counts as running, including a null connection when
			// Primary.conf is absent. Only a thrown error gives false.
			con = getSecondaryServerCon();
			isPGSQLRunning = true;
		} catch (Exception e) {
			e.printStackTrace();
			isPGSQLRunning = false;
		} finally {
			if (con != null) {
				con.close();
			}
		}
		return isPGSQLRunning;
	}
	
	public static Integer getRRPendingCount() throws Exception {
		Integer rrPendingCount = 0;		
		QueryUtil quObj = new QueryUtil();
		ResultSet dataSet = null;
		
		try {
			// Counts pending rows in rr_pending_changes on this node's database through QueryUtil.
			// It returns 0 when the table is missing or the query fails.
			String query = "select count(*) from rr_pending_changes";
			dataSet = quObj.executeQuery(query);
			
			if (dataSet.next()) {
				rrPendingCount = dataSet.getInt(1);
			}
		} catch (Exception e) {
			e.printStackTrace();				
		} finally {
			quObj.safeClose(dataSet);
		}
		
		return rrPendingCount;
	}

	public static Properties getProperties(File primaryConfFile) throws Exception  {
		Properties prop = new Properties();
		// try-with-resources closes the stream even when load fails. The failure itself propagates
		// to the caller.
		try (FileInputStream in = new FileInputStream(primaryConfFile)) {
			prop.load(in);
		}
		return prop;
	}
	
	public static Properties getPrimaryConfProp() throws Exception {
		String home = PasstrixliteUtil.getSystemProperty("server.home");
		String primaryConfPath = home + File.separator + "pgsql" + File.separator + "bin" + File.separator
				+ "Primary.conf";
		File primaryConfFile = new File(primaryConfPath);
		// A missing or zero-length Primary.conf returns null, which callers take as "no peer
		// configured".
		if (primaryConfFile.exists() && primaryConfFile.length() > 0) {
			Properties primaryConfProp = getProperties(primaryConfFile);
			return primaryConfProp;
		}
		return null;
	}
	
	public static Connection getSecondaryServerCon() throws Exception {
		Properties primaryConfProp = getPrimaryConfProp();
		if (primaryConfProp != null) {
			String secondaryHost = "", secondaryPort = "";
			// The peer is whichever server is not this node. A PostgreSQL secondary connects to
			// master_host and master_port, while the primary uses secondary_host and port.
			if (ClientUtil.isPGSQLSlave) {
				secondaryHost = primaryConfProp.getProperty("master_host");
				secondaryPort = primaryConfProp.getProperty("master_port");
			} else {
				secondaryHost = primaryConfProp.getProperty("secondary_host");
				secondaryPort = primaryConfProp.getProperty("port");
			}

			Properties dbProperties = PassTrixDBOnPremUtil.getDatabaseConnProperties(false);
			boolean isPasswordEncrypted = Boolean
					.valueOf(dbProperties.getProperty("db.password.encrypted", "false"));
			String secDBPassword = dbProperties.getProperty("password");
			// The stored database password is decrypted only when db.password.encrypted is "true".
			// Any other value, or a missing one, uses it as stored.
			secDBPassword = isPasswordEncrypted ? PasstrixCryptoUtil.decryptStandAlone(secDBPassword)
					: secDBPassword;

			Connection con = null;
			Class.forName("org.postgresql.Driver");
			// Connects over JDBC to the peer's database with ssl=require and a fixed user name.
			// The caller owns the returned connection and must close it.
			String url = "jdbc:postgresql://" + secondaryHost + ":" + secondaryPort + "/" + PassTrixDBOnPremUtil.getDatabaseName()
					+ "?ssl=require";
			con = DriverManager.getConnection(url, "pmpuser", secDBPassword);
			return con;
		}
		
		return null;
	}

	public static JSONObject getLastConnectedDetails() throws Exception {
		JSONObject auditJSON = new JSONObject();
		try {
			// The alive and failed audit operation ids are fetched once and used both to filter
			// and to tell which result row is which.
			Long aliveOperationType = AuditUtils.getAuditOperationTypeId(AuditConstants.highAvailabilityAlive);
			Long lostOperationType = AuditUtils.getAuditOperationTypeId(AuditConstants.highAvailabilityFailed);
			Criteria aliveCrit = new Criteria(new Column("Ptrx_UserAudit", "OPERATIONTYPE"), aliveOperationType, 0);
			DataObject aliveDataObj = getDOForHAAliveFailTime(aliveCrit);
			setConnectionDetails(aliveDataObj, auditJSON, aliveOperationType, lostOperationType);
			
			Criteria failCrit = new Criteria(new Column("Ptrx_UserAudit", "OPERATIONTYPE"), lostOperationType, 0);
			DataObject failDataObj = getDOForHAAliveFailTime(failCrit);
			// The failed lookup is used only when the result holds the audit table. The alive
			// lookup has no such guard because setConnectionDetails already handles a missing
			// first row.
			if(failDataObj.containsTable("Ptrx_UserAudit")) {
				setConnectionDetails(failDataObj, auditJSON, aliveOperationType, lostOperationType);
			} else {
				log.log(Level.INFO, "No rows found for HA audit details.");
			}
			
		} catch (Exception e) {
			log.log(Level.INFO, "Exception occured while getting HA audit details.");
			e.printStackTrace();
		}

		return auditJSON;
	}
	
	public static DataObject getDOForHAAliveFailTime(Criteria crit) throws Exception {
		SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_UserAudit"));
		List colsList = new ArrayList();
		colsList.add(new Column("Ptrx_UserAudit", "AUDITID"));
		colsList.add(new Column("Ptrx_UserAudit", "IPADDRESS"));
		colsList.add(new Column("Ptrx_UserAudit", "LASTACCESSEDTIME"));
		colsList.add(new Column("Ptrx_UserAudit", "OPERATIONTYPE"));
		selectQuery.addSelectColumns(colsList);
		// The query is sorted on LASTACCESSEDTIME with the ascending flag false and limited by
		// Range(0,1). Callers read just the first row through getFirstRow.
		SortColumn sortColumn = new SortColumn(new Column("Ptrx_UserAudit", "LASTACCESSEDTIME"), false);
		selectQuery.addSortColumn(sortColumn);
		Range range= new Range(0,1);
		selectQuery.setRange(range);
		if (crit != null) {
			selectQuery.setCriteria(crit);
		}
		DataObject dataObj = PersistenceHandler.persistence.get(selectQuery);

		return dataObj;
	}
	
	public static void setConnectionDetails(DataObject dataObj, JSONObject auditJSON, Long aliveOperationType, Long lostOperationType) throws Exception {
		// With no row nothing is added, so the matching alive_* or lost_* keys stay absent.
		Row aliveRow = dataObj.getFirstRow("Ptrx_UserAudit");
		if(aliveRow != null) {
			String ipAddress = (String) aliveRow.get("IPADDRESS");
			String dateTime = String.valueOf(aliveRow.get("LASTACCESSEDTIME"));
			Long operationType = (Long) aliveRow.get("OPERATIONTYPE");
			
			// Splits the timestamp's text form at its first space into date and time, then cuts
			// the time at its last '.', so "DATE HH:MM:SS.fff" becomes DATE and HH:MM:SS. A value
			// without a space or a '.' makes substring throw.
			String date = dateTime.substring(0, dateTime.indexOf(" "));
			String time = dateTime.substring(dateTime.indexOf(" ")+1);
			time = time.substring(0, time.lastIndexOf("."));
			
			// The row's own OPERATIONTYPE decides whether the alive or the lost keys are filled;
			// other types add nothing.
			if(Objects.equals(operationType, aliveOperationType)){
				auditJSON.put("alive_date", date);
				auditJSON.put("alive_time", time);
				auditJSON.put("alive_time_ipaddress", ipAddress);
			} else if(Objects.equals(operationType, lostOperationType)){
				auditJSON.put("lost_date", date);
				auditJSON.put("lost_time", time);
				auditJSON.put("lost_time_ipaddress", ipAddress);
			}
		}
	}
	
	public static void setConnectionTimeZone(JSONObject connectionDetails, String masterServerName) throws Exception {
		String aliveTimeIpAddr = null;
		String lostTimeIpAddr = null;
		
		// The master name and both audit addresses are reduced to IPv4 form before comparing, so a
		// hostname and its dotted address match.
		String masterIpAddress = getIPV4Address(masterServerName);
		
		if(connectionDetails.has("alive_time_ipaddress")){
			aliveTimeIpAddr = connectionDetails.getString("alive_time_ipaddress");
			if(aliveTimeIpAddr != null) {
				aliveTimeIpAddr = getIPV4Address(aliveTimeIpAddr);
			}
		} 
		if(connectionDetails.has("lost_time_ipaddress")){
			lostTimeIpAddr = connectionDetails.getString("lost_time_ipaddress");
			if(lostTimeIpAddr != null) {
				lostTimeIpAddr = getIPV4Address(lostTimeIpAddr);
			}
		}
		boolean isPrimary = false;
		
		// A null master address never matches, so both flags fall back to false when the master
		// name cannot be resolved.
		if(aliveTimeIpAddr != null && aliveTimeIpAddr.equals(masterIpAddress)) {
			isPrimary = true;
		} 
		connectionDetails.put("is_alive_time_from_primary",isPrimary);
		
		// isPrimary is recomputed here so the lost-time flag does not inherit the alive-time
		// result.
		if(lostTimeIpAddr != null && lostTimeIpAddr.equals(masterIpAddress)) {
			isPrimary = true;
		} else {
			isPrimary = false;
		}
		connectionDetails.put("is_lost_time_from_primary",isPrimary);
	}
	
	public static String getIPV4Address(String hostname) throws Exception {
		String ipAddress = null;
		try {
			// Input already matching the dotted-quad pattern, with each octet from 0 to 255, is
			// returned unchanged, and null input returns null. Other names are resolved and the
			// last IPv4 address found wins; resolution failure or no IPv4 address gives null.
			if(hostname != null && !StandAloneUtils.validateInput("^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$", hostname)) {
				InetAddress[] inetAddresses = InetAddress.getAllByName(hostname);
				for(InetAddress inetAdress : inetAddresses) {
					if(inetAdress instanceof Inet4Address) {
						ipAddress = inetAdress.getHostAddress();
					}
				}
			} else {
				ipAddress = hostname;
			}	
		} catch(Exception e) {
			log.log(Level.INFO,"Exception occured while getting ip address :",e.getMessage());
		}
		return ipAddress;
	}

	public static String getHostName(String ipAddress) throws Exception {
		String hostname = ipAddress;
		try {
			// Reverse-resolves the address; on failure the input is returned unchanged.
			InetAddress inetAddresses = InetAddress.getByName(ipAddress);
			hostname = inetAddresses.getHostName();
		} catch(Exception e) {
			log.log(Level.INFO,"Exception occured while getting hostName :",e.getMessage());
		}
		return hostname;	
	}

	public static String getFDQN(String ipAddress) throws Exception {
		String fdqn = null;
		try {
			// Only dotted-quad input is looked up for a canonical name; hostnames and null come
			// back as given. A failed lookup leaves null.
			if(ipAddress != null && StandAloneUtils.validateInput("^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$", ipAddress)) {
				InetAddress inetAddresses = InetAddress.getByName(ipAddress);
				fdqn = inetAddresses.getCanonicalHostName();
			} else {
				fdqn = ipAddress;
			}	
		} catch(Exception e) {
			log.log(Level.INFO,"Exception occured while getting FDQN:",e.getMessage());
		}
		return fdqn;	
	}

	public static long getSlaveStatus() throws Exception {
		long slaveStatus = -1;
		
		// A PostgreSQL secondary checks the master by socket, which may start replication, and a
		// PostgreSQL primary asks the secondary over HTTPS. Every other back end takes the MSSQL
		// merge-history probe.
		if(PersistenceHandler.isPGSQL) {
			if(ClientUtil.isPGSQLSlave){
				slaveStatus = getPGSQLSlaveStatus();
			} else {
				slaveStatus = getPGSQLMasterStatus();
			}
		} else {
			slaveStatus = getMSSQLReplicationStatus();
		}
		
		return slaveStatus;
	}

	public static void updateHAServerDetails(String serverName, String port, boolean isMaster) throws Exception {
		UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_HighAvailability");

		Column column = new Column("Ptrx_HighAvailability", "ISMASTER");
		Criteria crit = new Criteria(column, isMaster, 0);
		query.setCriteria(crit);
		
		// Name and port are written together into both the server and instance columns only when
		// both are non-null. Otherwise the update runs with no new values.
		if (serverName != null && port !=null) {
			query.setUpdateColumn("SERVERNAME", serverName);
			query.setUpdateColumn("SERVERPORT", port);
			query.setUpdateColumn("INSTANCENAME", serverName);
			query.setUpdateColumn("INSTANCEPORT", port);
		}
		PersistenceHandler.persistence.update(query);
			
		String loginUser = PasstrixliteUtil.getLoginName();		
		// A user audit is written after every call, with the local server name in the address
		// field.
		PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
				loginUser, ClientUtil.getServerName(), AuditConstants.highAvailabilityServerUpdate,
				I18NUtil.getMsg("java.audit.ha.server.update.message"));
	}

	public static JSONObject getPgsqlHAInfo() throws Exception {
		JSONObject jsonObject = new JSONObject();

		// Only Ptrx_ServerInfo rows filtered on SERVERID against 0 and on OPERATIONS against
		// enabled are loaded once. Every later step filters this in-memory DataObject instead of
		// querying again.
		Criteria criteria = new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVERID"), Integer.valueOf(0), 4).and
				(new Criteria(Column.getColumn("Ptrx_ServerInfo", "OPERATIONS"), "enabled", 0));

		DataObject dataObject = PersistenceHandler.getObjects("Ptrx_ServerInfo", criteria);

		jsonObject.put("isPgsqlHAConfigured", ServerUtil.isHAPgsqlEnabled());
		jsonObject.put("isRoExist", false);

		// The insertion-ordered set lists the primary-sdms node's database host first, followed by
		// each new host in row order.
		Set<String> dbServers = new LinkedHashSet<>();
		JSONArray jsonArray = new JSONArray();

		String primaryDb = "";
		Row primaryRow = dataObject.getRow("Ptrx_ServerInfo", new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVER_TYPE"), "primary-sdms", 0));
		if (null != primaryRow) {
            dbServers.add(primaryRow.getString("DB_DNS"));
			primaryDb = primaryRow.getString("DB_DNS");
        }
		DataObject dataObject1 = dataObject.getDataObject("Ptrx_ServerInfo", new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVER_TYPE"), "primary-sdms", 1));


		Iterator<Row> iterator = dataObject1.getRows("Ptrx_ServerInfo");
		while (iterator.hasNext()) {
			Row secRow = iterator.next();
			String dns = secRow.getString("DB_DNS");
			// isRoExist becomes true as soon as a non-primary-sdms node uses a database host not
			// yet seen. With no primary-sdms row, the first other row already triggers it.
			if (!dbServers.contains(dns)) {
				jsonObject.put("isRoExist", true);
			}
            dbServers.add(dns);
		}

		for (String dbServer : dbServers) {
			JSONObject dbServerJson = new JSONObject();

			criteria = new Criteria(Column.getColumn("Ptrx_ServerInfo", "DB_DNS"), dbServer, 0);

			// Selects the nodes that share this database host from the preloaded rows.
			DataObject dataObject2 = dataObject.getDataObject("Ptrx_ServerInfo", criteria);

			String dbName = "";

			int[] nodeCount = new int[2];

			List<JSONObject> serverList = new ArrayList<>();
			dbServerJson.put("dbHost", dbServer);
			Row row = dataObject2.getRow("Ptrx_ServerInfo", new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVER_TYPE"), "primary-sdms", 0));
			// The primary-sdms node is formatted first so it leads the appServers list.
			if (null != row) {
				dbName = row.getString("DB_NAME");
				formatJson(row, nodeCount, serverList);
			}

			DataObject dataObject3 = dataObject2.getDataObject("Ptrx_ServerInfo", new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVER_TYPE"), "primary-sdms", 1));

			// The loop's update clause calls formatJson after each body assignment, so every
			// non-primary row is formatted once. dbName ends as the last row's DB_NAME.
			for (Iterator<Row> iterator1 = dataObject3.getRows("Ptrx_ServerInfo"); iterator1.hasNext(); formatJson(row, nodeCount, serverList)) {
				row = iterator1.next();
				dbName = row.getString("DB_NAME");
			}

			// The port comes from the last row processed for this host; a missing DB_PORT becomes
			// 0 and is sent as an empty string.
			int serverPort = row.get("DB_PORT") != null ? row.getInt("DB_PORT") : 0;

			dbServerJson.put("isPrimaryDb", primaryDb != null && primaryDb.equals(dbServer));
			dbServerJson.put("dbName", dbName);
			dbServerJson.put("appServers", serverList);
			// nodeCount is shared across all formatJson calls for one host: slot 0 counts live
			// nodes and slot 1 the rest.
			dbServerJson.put("activeNodeCount", nodeCount[0]);
			dbServerJson.put("inActiveNodeCount", nodeCount[1]);
			dbServerJson.put("serverCount", serverList.size());
			dbServerJson.put("dbPort", serverPort == 0 ? "" : (Object) serverPort);
			jsonArray.put(dbServerJson);
		}

		jsonObject.put("PGSqlHAInfo", jsonArray);
		return jsonObject;
	}

	public static void formatJson(Row row, int[] nodeCount, List<JSONObject> serverList) throws Exception {
		JSONObject appServer = new JSONObject();

		// Builds one node's JSON and appends it to serverList, updating the shared live and
		// not-live counts.
		long serverId = row.getLong("SERVERID");

		String serverDNS = row.getString("SERVER_DNS");

		String serverType = row.getString("SERVER_TYPE");

		Integer serverPort = row.get("SERVER_PORT") != null ? row.getInt("SERVER_PORT") : 0;

		int serverVersion = row.get("SERVER_VERSION") != null ? row.getInt("SERVER_VERSION") : 0;

		String hostName = "";

		// The display name prefers SERVER_ALIAS over SERVER_DNS and is HTML-attribute encoded
		// before output.
		if (null != row.get("SERVER_ALIAS")) {
			hostName = row.getString("SERVER_ALIAS");
		} else {
			hostName = row.getString("SERVER_DNS");
		}

		// Active users are the AaaAccSession rows whose APPLICATION_HOST equals this node's DNS
		// and whose STATUS is ACTIVE.
		Criteria crit = new Criteria(new Column("AaaAccSession", "APPLICATION_HOST"), serverDNS, 0);

		crit = crit.and(new Criteria(new Column("AaaAccSession", "STATUS"), "ACTIVE", 0));

		long activeUsers = PersistenceHandler.getRowCount("AaaAccSession", "SESSION_ID", crit);

		boolean isAlive = false;

		// roserver nodes take liveness from the isActive flag in the ROServer status map and count
		// as down when absent. All other nodes are checked through SingleDBMultiServer.
		if ("roserver".equals(serverType)) {
			JSONObject jsonObject = ROServer.getROServerStatus();

			if (jsonObject.has(serverDNS)) {
				JSONObject jsonObject1 = jsonObject.getJSONObject(serverDNS);

				if (jsonObject1.has("isActive")) {
					isAlive = jsonObject1.getBoolean("isActive");
				}
			}

		} else {
			isAlive = SingleDBMultiServer.checkServerStatus(serverDNS);
		}

		// A node counts as enabled when its OPERATIONS text contains "enabled".
		boolean isNodeEnabled = row.getString("OPERATIONS").contains("enabled");

		if (isAlive) {
			nodeCount[0] = nodeCount[0] + 1;
		} else {
			nodeCount[1] = nodeCount[1] + 1;
		}

		long aliveOn = 0;

		// currMillis is this server's clock when the JSON is built. lastActiveOn is TIMESTAMP
		// parsed as a long, or 0 when null.
		appServer.put("currMillis", System.currentTimeMillis());

		if (row.get("TIMESTAMP") != null) {
			aliveOn = Long.valueOf(row.get("TIMESTAMP").toString());
		}

		appServer.put("serverId", "sdms_" + serverId);
		appServer.put("nodeNum", serverId);
		appServer.put("typeId", "sdmsType_" + serverId);
		appServer.put("serverDNS", serverDNS);
		// The serverType key carries the numeric server id. The SERVER_TYPE text only drives
		// isPrimary and isRoServer.
		appServer.put("serverType", serverId);
		appServer.put("hostName", PasstrixliteUtil.encodeHTMLAttribute(hostName));
		// A port or version of 0, including a missing value, is sent as an empty string.
		appServer.put("serverPort", serverPort == 0 ? "" : (Object) serverPort);
		appServer.put("serverVersion", serverVersion == 0 ? "" : (Object) serverVersion);
		appServer.put("activeUsers", activeUsers);
		appServer.put("isNodeEnabled", isNodeEnabled);
		appServer.put("isAlive", isAlive);
		appServer.put("lastActiveOn", aliveOn);
		appServer.put("isPrimary", "primary-sdms".equals(serverType));
		appServer.put("isRoServer", "roserver".equals(serverType));

		serverList.add(appServer);
	}

}
