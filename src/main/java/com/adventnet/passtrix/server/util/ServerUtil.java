/*
 * Keeps this host's row in the Ptrx_ServerInfo table and the cluster switches in
 * Ptrx_Configuration in step with the running server, and decides from them whether this process
 * runs scheduled work. verifyServerInfo finds or inserts the host's row, refreshes its port,
 * database host, port and version, caches its SERVERID in static state and may switch the
 * single-DB multi-server and PostgreSQL HA flags; performThisOnlyOnHeadServer and isHeadServer
 * read the results. isSingleDBMultiServerEnabled caches its answer in two static flags, which
 * setSingleDBMultiServerChecked can clear. The timer methods post repeating jobs only in
 * multi-server or node mode. findAliveServer builds HTTPS redirect and health-check URLs from
 * server rows and probes them in order, and two helpers read and rewrite customer-config.xml.
 */
package com.adventnet.passtrix.server.util;

import com.adventnet.db.adapter.Jdbc20DBAdapter;
import com.adventnet.db.adapter.mssql.MssqlDBAdapter;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.PmpLongSequenceGenerator;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.ed.PassTrixDBOnPremUtil;
import com.adventnet.passtrix.mq.NotificationInterfaceHandler;
import com.adventnet.passtrix.notification.pmpnotifier.SingleDBNotificationsUpdater;
import com.adventnet.passtrix.runnable.ClearCacheJob;
import com.adventnet.passtrix.runnable.ClearCacheRepoJob;
import com.adventnet.passtrix.server.SingleDBMultiServer;
import com.adventnet.passtrix.tasks.SingleDBStatusUpdater;
import com.adventnet.passtrix.utils.HAUtils;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import com.adventnet.passtrix.utils.PMPHostnameVerifier;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickey.bean.BeanHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ServerUtil {
	/**
	 * Roles and states as stored in the SERVER_TYPE and OPERATIONS columns; type holds the exact
	 * lowercase string that is written to and compared against those columns.
	 */
	enum SERVERTYPE {
		PRIMARY_SDMS("primary-sdms"), 
		SECONDARY_SDMS("secondary-sdms"), 
		PRIMARY_HA("primary-ha"), 
		SECONDARY_HA("secondary-ha"),
		NODE_ENABLED("enabled"),
		SCHEDULE("schedule"),
		ROSERVER("roserver");

		public String type;

		private SERVERTYPE(String server) {
			this.type = server;
		}
	}

	private static final Logger LOG = Logger.getLogger(ServerUtil.class.getName());
	private static final String CACHE_TIMER_NAME = "CACHE_CLEAR_TIMER";
	private static final String TIMESTAMP_TIMER_NAME = "SDMS_TIMESTAMP_TIMER";
	private static final String LB_ALIAS_MARKER = "lb_";
	private static final String COMMON_ALIAS_MARKER = "common_";
	/**
	 * Accepts 1 to 253 characters with at least one letter, not an all-digit dotted quad, and at
	 * least two dot-separated labels of letters, digits and inner hyphens, up to 63 characters
	 * each, with an optional trailing dot; "pmpserver" fails, "pmpserver.corp.local" passes.
	 */
	private static final Pattern FQDN_VALIDATION_PATTERN = Pattern.compile(
			"^(?=.{1,253}$)(?=.*[A-Za-z])(?!\\d+(?:\\.\\d+){3}\\.?$)(?:[A-Za-z0-9](?:[A-Za-z0-9-]{0,61}[A-Za-z0-9])?\\.)+[A-Za-z0-9](?:[A-Za-z0-9-]{0,61}[A-Za-z0-9])?\\.?$");
	public static final String SINGLE_DB_MULTI_SERVER_PTRX_CONF_KEY = "SingleDBMultiServer";
	public static final String HIGH_AVAILABILITY_PGSQL="HighAvailabilityPgsql";
    
	/**
	 * Set only when verifyServerInfo reaches its end, including after a swallowed exception; its
	 * early returns leave it false, so the next call repeats the whole check.
	 */
	private static boolean isServerVerified = false;
	/**
	 * Stays 0 until verifyServerInfo reads this host's row; getAllServerIdsExceptCurrentServer
	 * filters on it.
	 */
	private static long serverId = 0L;
	private static boolean isSingleDBMultiServer = false;
	/**
	 * Once true, isSingleDBMultiServerEnabled returns isSingleDBMultiServer without reading the
	 * database.
	 */
	private static boolean isSingleDBMultiServerChecked = false;
	/**
	 * Set by verifyServerInfo for a non-slave host whose row type is not primary-sdms.
	 */
	public static boolean isSecondaryTypeSDMS = false;
	public static int sdmsMaxNodes = 4;
	public static final int HA_PSQL_SDMS_MAX_NODES = 2;
	public static final int MAX_RO_FOR_PGSQL_HA = 1;
	/**
	 * Used by checkServer, so an unreachable node costs about two seconds of connect time before
	 * the next server is tried.
	 */
	private static final int HEALTH_CHECK_CONNECT_TIMEOUT_MS = 2000;
	private static final int HEALTH_CHECK_READ_TIMEOUT_MS = 3000;

	/**
	 * On-premise servers other than read-only ones run verifyServerInfo first, which may set the
	 * ignore.scheduler key with System.setProperty for a secondary node. The result is true only
	 * when this process is neither a slave nor an MSSQL slave, ignore.scheduler is not "true", and
	 * the server is either outside the node model or its head.
	 */
	public static boolean performThisOnlyOnHeadServer() {
		if (!StandAloneUtils.IS_CLOUD && !ClientUtil.isROServer()) {
			verifyServerInfo();
		}
		return (!ClientUtil.isSlave() && !ClientUtil.isMSSQLSlave
				&& !"true".equals(PasstrixliteUtil.getSystemProperty("ignore.scheduler", "false"))
				&& (!isNodeModel() || isHeadServer()));
	}

	public static long getServerId() {
		return serverId;
	}

	/**
	 * Outside the node model this returns true unless ignore.scheduler is "true"; inside it, only
	 * the node head returns true.
	 */
	public static boolean isHeadServer() {
		if ("true".equals(PasstrixliteUtil.getSystemProperty("ignore.scheduler", "false")) ||( isNodeModel() && !isNodeServerHead())) {
			return false;
		}
		return true;
	}

	/**
	 * Registers or refreshes this host's Ptrx_ServerInfo row and derives the cached serverId and
	 * the secondary and multi-server flags from it. The row is matched by host name or IPv4
	 * address, so a host known under either value is found.
	 */
	public static void verifyServerInfo() {
		try {
			if(isServerVerified){
				return;
			}
			boolean haConfigured = false;
			haConfigured = HAUtils.isHAConfirued();
			// A slave with HA configured removes rows selected by a SERVERID criterion against
			// null and returns without marking the server verified.
			if (StandAloneUtils.IS_SLAVE && haConfigured) {
				Criteria delete = new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVERID"), null, 1);
				try {
					DataAccess.delete(delete);
				} catch (DataAccessException e) {
					e.printStackTrace();
				}
				return;
			}
			
			// Runs before the lookup below, so a row still typed roserver on a host that now runs
			// as a normal server has already been promoted to primary-sdms.
			checkAndUpdatePrimaryserver();
			
			String serverName = ClientUtil.getServerName();
			String oldServerName = ClientUtil.getOldServerName();
			if (oldServerName != null && serverName != null && !serverName.equals(oldServerName)) {
				ClientUtil.updateServerHostName(oldServerName, serverName);
			}
			ClientUtil.deleteOldServerConfFile();
			String serverPort = ClientUtil.getServerPort();
			String ipAddress = PMPAPIUtils.getIpAddress();
			// Falls back to resolving the server name when PMPAPIUtils has no address.
			if(ipAddress == null) {
				ipAddress = HAUtils.getIPV4Address(serverName);
			}
			// One DataObject of rows filtered on SERVERID and on OPERATIONS against "enabled"
			// serves both the host lookup and the node count below.
			Criteria enabledCriteria = new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVERID"), 0,
					5)
							.and(new Criteria(Column.getColumn("Ptrx_ServerInfo", "OPERATIONS"),
									SERVERTYPE.NODE_ENABLED.type, 0));
			DataObject dobj = DataAccess.get("Ptrx_ServerInfo", enabledCriteria);
			Criteria dnsCriteria = new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVER_DNS"), serverName,
					0);
			Criteria ipCriteria = new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVER_DNS"), ipAddress,
					0);

			Row server = dobj.getRow("Ptrx_ServerInfo", dnsCriteria.or(ipCriteria));
			Row primarySDMS = null;
			if(server != null) {
				// primarySDMS is non-null only when this host's own row is the primary-sdms one.
				primarySDMS = server.getString("SERVER_TYPE").equals(SERVERTYPE.PRIMARY_SDMS.type)?server:primarySDMS;
			}

			


			Criteria sdmsServerCriteria = new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVER_TYPE"), "sdms",
					12);
			// Counts loaded rows whose SERVER_TYPE matches "sdms"; when an empty table gives 0, a
			// new row below becomes primary-sdms, otherwise secondary-sdms.
			int nodeCount = Math.toIntExact(dobj.getRowsAsStream("Ptrx_ServerInfo", sdmsServerCriteria).count());

			boolean isSingleDbMultiServerEnabled = isSingleDBMultiServerEnabled();
			Properties dbProp = PassTrixDBOnPremUtil.getDatabaseConnProperties();
			String dbURL = dbProp.getProperty("url");
			String dbName = null;
			Map urlMap = null;
			// Any connection URL without "postgres" is treated as sqlserver and split with
			// MssqlDBAdapter.
			if (dbURL.contains("postgres")) {
				dbName = "Postgres";
				urlMap = new Jdbc20DBAdapter().splitConnectionURL(dbURL);
			} else {
				dbName = "sqlserver";
				urlMap = new MssqlDBAdapter().splitConnectionURL(dbURL);
			}
			// The HA topology check runs only for a postgres URL, with isClientCall true.
			boolean isPgsqlHAConfigured = (dbURL.contains("postgres") && isPgsqlHAConfigured(true));
			String dbServerDomainName = (String) urlMap.get("Server");
			// Port goes through toString so the value parses whatever type the adapter put in the
			// map.
			int dbServerPort = Integer.valueOf(urlMap.get("Port").toString());

			// A local database is stored under this machine's host name so DB_DNS does not read
			// "localhost".
			if (dbServerDomainName != null && "localhost".equals(dbServerDomainName)) {
				dbServerDomainName = InetAddress.getLocalHost().getHostName();
			}


			if (server != null) {
				// Update version number for upgrade cases
				Integer version = server.get("SERVER_VERSION") != null ? server.getInt("SERVER_VERSION") : 0;
				// SERVER_VERSION is moved to the current build only when a non-zero version is
				// already stored; a missing or 0 value is left as it is.
				if (version != 0) {
					if (!version.equals(StandAloneUtils.buildNumber)) {
						server.set("SERVER_VERSION", StandAloneUtils.buildNumber);
					}
				}
				Integer serverPortInDb = server.get("SERVER_PORT") != null ? server.getInt("SERVER_PORT") : 0;
				// An empty or null configured port becomes 0, which is then written to
				// SERVER_PORT.
				int serverConvertedPort = serverPort != null && !"".equals(serverPort) ? Integer.parseInt(serverPort)
						: 0;

				if (serverPortInDb == 0 || !serverPortInDb.equals(serverConvertedPort)) {
					server.set("SERVER_PORT", serverConvertedPort);
				}
				String dbNameInDB = server.get("DB_NAME") != null ? server.getString("DB_NAME") : "";
				if ("".equals(dbNameInDB) || !dbNameInDB.equals(dbName)) {
					server.set("DB_NAME", dbName);
				}

				String dbDnsInDB = server.get("DB_DNS") != null ? server.getString("DB_DNS") : "";
				if ("".equals(dbDnsInDB) || !dbDnsInDB.equals(dbServerDomainName)) {
					server.set("DB_DNS", dbServerDomainName);
				}

				Integer dbPortInDb = server.get("DB_PORT") != null ? server.getInt("DB_PORT") : 0;
				if (dbPortInDb == 0 || !dbPortInDb.equals(dbServerPort)) {
					server.set("DB_PORT", dbServerPort);
				}

				// Every changed column of the existing row is written in this one update.
				dobj.updateRow(server);
				DataAccess.update(dobj);
			}

			
			
			// Only the primary-sdms host reconciles the HighAvailabilityPgsql switch. If the
			// switch is on but isPgsqlHAConfigured no longer holds, multi-server mode and the
			// switch are both turned off; if the switch is on and multi-server mode is off,
			// multi-server mode is turned on and audited.
			if(primarySDMS != null && server != null && server.getString("SERVER_DNS").equals(primarySDMS.getString("SERVER_DNS"))) {
				boolean isHAPgsqlEnabled = "true".equals(getConfiguration(HIGH_AVAILABILITY_PGSQL));
				
				if (!isPgsqlHAConfigured && isHAPgsqlEnabled) {
					SingleDBMultiServer.enableSingleDBMultiServer(false, "");
					enableOrDisableServerArchConfig(HIGH_AVAILABILITY_PGSQL, "false");
					// isSingleDBMultiServerChecked was set by the call above, so the cached value
					// is updated here to match what was just written.
					isSingleDBMultiServer=false;
				} else if (isHAPgsqlEnabled && !isSingleDbMultiServerEnabled) {
					SingleDBMultiServer.enableSingleDBMultiServer(true, "");
					isSingleDBMultiServer=true;
					PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "System",
							ipAddress, AuditConstants.generalsettingchanged,
							I18NUserUtil.getMsg("java.admin.standalone_database"));
				}
			}
			
			
			// A host with no row is inserted as enabled with the current build, port and database
			// details, typed by nodeCount.
			if (server == null) {
				server = new Row("Ptrx_ServerInfo");
				server.set("SERVER_DNS", serverName);
				server.set("SERVER_TYPE", nodeCount == 0 ? SERVERTYPE.PRIMARY_SDMS.type : SERVERTYPE.SECONDARY_SDMS.type);
				server.set("SERVER_VERSION", StandAloneUtils.buildNumber);
				server.set("OPERATIONS", SERVERTYPE.NODE_ENABLED.type);
				server.set("SERVER_PORT", serverPort);
				server.set("DB_NAME", dbName);
				server.set("DB_DNS", dbServerDomainName);
				server.set("DB_PORT", dbServerPort);
				dobj.addRow(server);
				// The returned DataObject replaces dobj so the lookup below sees the inserted row
				// and its SERVERID.
				dobj = DataAccess.update(dobj);
			}
			Row serverRow = dobj.getRow("Ptrx_ServerInfo",
					new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVER_DNS"), serverName, 0)
							.or(new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVER_DNS"), ipAddress, 0)));
			serverId = (Long) serverRow.get("SERVERID");

			// A non-primary, non-slave host is marked secondary; in multi-server mode it also gets
			// ignore.scheduler set to "true" so the head-server checks exclude it, and otherwise
			// it returns before being marked verified.
			if (!StandAloneUtils.IS_SLAVE && !SERVERTYPE.PRIMARY_SDMS.type.equals(server.get("SERVER_TYPE"))) {
				isSecondaryTypeSDMS = true;
				if (!isSingleDBMultiServerEnabled()) {
					return;
				}

				System.setProperty("ignore.scheduler", "true");
			}
		} catch (Exception e) {
			// Only an error whose message contains "Server starting Not Allowed" escapes, as a
			// RuntimeException; other errors are printed and the server is still marked verified.
			if (e != null && e.getMessage() != null && e.getMessage().indexOf("Server starting Not Allowed") != -1) {
				throw new RuntimeException(e.getMessage());
			}
			e.printStackTrace();
		}
		isServerVerified = true;
	}

	

	/**
	 * Returns false for slaves, HA setups, a missing Ptrx_Configuration table or a missing
	 * SingleDBMultiServer row, and true only when CONFVALUE is exactly "true". A
	 * DataAccessException returns false without setting the checked flag, so the next call queries
	 * again.
	 */
	public static boolean isSingleDBMultiServerEnabled() {
		if (isSingleDBMultiServerChecked) {
			return isSingleDBMultiServer;
		}
		boolean haConfigured = false;
		try {
			// The HA check runs only once Ptrx_HighAvailability exists, so this works before that
			// table is created.
			haConfigured = StandAloneUtils.isTableExists("Ptrx_HighAvailability") ? HAUtils.isHAConfirued() : false;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (!StandAloneUtils.IS_SLAVE && !haConfigured) {
			try {
				boolean tableExists = StandAloneUtils.isTableExists("Ptrx_Configuration");
				if(!tableExists) {
					isSingleDBMultiServerChecked = true;
					return false;
				}
			} catch (SQLException e) {
				// A failed table check falls through to the query below.
				e.printStackTrace();
			}
			SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_Configuration"));
			query.addSelectColumn(Column.getColumn("Ptrx_Configuration", "CONFVALUE"));
			query.addSelectColumn(Column.getColumn("Ptrx_Configuration", "CONFID"));
			query.setCriteria(
					new Criteria(Column.getColumn("Ptrx_Configuration", "CONFKEY"), SINGLE_DB_MULTI_SERVER_PTRX_CONF_KEY, 0));
			try {
				DataObject dobj = DataAccess.get(query);
				Row rw = dobj.getRow("Ptrx_Configuration");

				if (rw == null) {
					isSingleDBMultiServerChecked = true;
					return false;
				}
				String state = (String) rw.get("CONFVALUE");

				if ("true".equals(state)) {
					isSingleDBMultiServerChecked = true;
					isSingleDBMultiServer = true;

					return true;
				} 
				isSingleDBMultiServerChecked = true;
			} catch (DataAccessException e) {
				e.printStackTrace();
			}
			return false;
		}
		isSingleDBMultiServerChecked = true;
		return false;
	}

	/**
	 * Posts ClearCacheJob with delay 10 and period 300, in the units the threads API uses, only in
	 * multi-server mode; failures are logged and no job is posted.
	 */
	public static void cacheClearTimer() {
		int delay = 10;
		try {
			long period = 300L;
			if (isSingleDBMultiServerEnabled()) {
				PasstrixAPIFactory.getThreadsApi().postNewRepetitiveJobWithStrictTime(new ClearCacheJob(), delay,
						period, CACHE_TIMER_NAME);
			}
		} catch (Exception e1) {
			LOG.log(Level.INFO, e1.getMessage());
		}

	}

	/**
	 * The period comes from appScalingRepetitiveDuration, 30 by default; a non-numeric value
	 * throws NumberFormatException, which is logged, and nothing is posted.
	 */
	public static void startAppScalingTimeStampThread() {
		int delay = 10;
		try {
			long period = Long
					.parseLong(PasstrixliteUtil.getSystemProperty("appScalingRepetitiveDuration", "30"));
			if (isSingleDBMultiServerEnabled()) {
				// Notification handling is initialized before the two jobs that are posted under
				// the same timer name.
				NotificationInterfaceHandler.initialize();
				PasstrixAPIFactory.getThreadsApi().postNewRepetitiveJobWithStrictTime(new SingleDBStatusUpdater(), delay,
						period, TIMESTAMP_TIMER_NAME);
				PasstrixAPIFactory.getThreadsApi().postNewRepetitiveJobWithStrictTime(new SingleDBNotificationsUpdater(), delay,
						period, TIMESTAMP_TIMER_NAME);
			}
		} catch (Exception exception) {
			LOG.log(Level.INFO, "Exception occured in  startAppScalingTimeStampThread(): ", exception.getMessage());
		}

	}
	
	/**
	 * Looks up the row by name or resolved IPv4 address and returns its SERVERID. Any failure,
	 * including no matching row, is logged and gives 0, so the result is never null.
	 */
	public static Long getServerId(String serverName) throws Exception {

		long serverID = 0;

		try {
			String serverIP = HAUtils.getIPV4Address(serverName);

			Criteria serverIDCrit = new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVER_DNS"), serverName,
					0)
							.or(new Criteria(new Column("Ptrx_ServerInfo", "SERVER_DNS"), serverIP, 0));
			DataObject serverIDObj = DataAccess.get("Ptrx_ServerInfo", serverIDCrit);
			Row serverIDRow = serverIDObj.getRow("Ptrx_ServerInfo");
			serverID = serverIDRow.getLong("SERVERID");

		} catch (Exception ex) {
			LOG.log(Level.SEVERE, "Exception while getting the ServerID value", ex.getMessage());
		}

		return serverID;
	}

	/**
	 * A row for this host still typed roserver is switched to primary-sdms and enabled, but only
	 * when this process is neither a read-only server nor a slave; errors are only logged.
	 */
	public static void checkAndUpdatePrimaryserver() {
		try {
			String serverName = ClientUtil.getServerName();
			String serverIP = HAUtils.getIPV4Address(serverName);

			Criteria serverIDCrit = new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVER_DNS"), serverName,
					0)
					.or(new Criteria(new Column("Ptrx_ServerInfo", "SERVER_DNS"), serverIP, 0));
			DataObject serverIDObj = DataAccess.get("Ptrx_ServerInfo", serverIDCrit);
			Row serverIDRow = serverIDObj.getRow("Ptrx_ServerInfo");

			if (serverIDRow != null) {
				String serverType = serverIDRow.getString("SERVER_TYPE");
				if (serverType.equals(SERVERTYPE.ROSERVER.type) && !ClientUtil.isROServer() && !ClientUtil.isSlave()) {
					serverIDRow.set("SERVER_TYPE", SERVERTYPE.PRIMARY_SDMS.type);
					serverIDRow.set("OPERATIONS", SERVERTYPE.NODE_ENABLED.type);
					serverIDObj.updateRow(serverIDRow);
					DataAccess.update(serverIDObj);
				}
			}
		} catch (Exception ex) {
			LOG.log(Level.SEVERE, "Exception occured while updating primary server type. ", ex.getMessage());
		}
	}

	// Node Model
	
	public static boolean isNodeModel() {
		// Node-model state lives in PmpLongSequenceGenerator; these four methods only delegate to
		// it.
		return PmpLongSequenceGenerator.isNodeModel();	
	}


	public static boolean isNodeServerHead() {
		return PmpLongSequenceGenerator.isNodeServerHead();
	}

	public static String getNodeName() {
		return PmpLongSequenceGenerator.getNodeName();
	}

	public static int getNodeNumber() {
		return PmpLongSequenceGenerator.getNodeNumber();
	}

	/**
	 * Posts ClearCacheRepoJob with no delay and period 5 under CACHE_TIMER_NAME, the same name
	 * that cacheClearTimer uses, and only in the node model.
	 */
	public static void nodeModelTimer() {
		int delay = 0;
		try {
			long period = 5L;
			if (isNodeModel()) {
				PasstrixAPIFactory.getThreadsApi().postNewRepetitiveJobWithStrictTime(new ClearCacheRepoJob(), delay,
						period, CACHE_TIMER_NAME);
			}
		} catch (Exception e1) {
			LOG.log(Level.INFO, e1.getMessage());
		}
	}
	


	/**
	 * Filters on SERVERID against the cached serverId, so verifyServerInfo must run first; while
	 * serverId is still 0 the filter compares against 0. An empty result gives an empty list.
	 */
	public static List<Long> getAllServerIdsExceptCurrentServer() throws Exception {
		Criteria criteria = new Criteria(new Column("Ptrx_ServerInfo", "SERVERID"), getServerId(),
				1);
		DataObject obj = PersistenceHandler.persistence.get("Ptrx_ServerInfo", criteria);
		List<Long> serverIDs = new ArrayList<Long>();
		if (!obj.isEmpty()) {
			Iterator<Row> itr = obj.getRows("Ptrx_ServerInfo");
			while (itr.hasNext()) {
				Row row = itr.next();
				Long serverId = row.getLong("SERVERID");
				serverIDs.add(serverId);
			}
		}
		return serverIDs;
	}

	/**
	 * Returns the SERVERID of the first primary-sdms row, or null when there is none.
	 */
	public static Long getPrimaryServerId() throws Exception {
		Criteria criteria = new Criteria(new Column("Ptrx_ServerInfo", "SERVER_TYPE"), SERVERTYPE.PRIMARY_SDMS.type,
				0);
		DataObject obj = PersistenceHandler.persistence.get("Ptrx_ServerInfo", criteria);
		Long serverId = null;
		if (!obj.isEmpty()) {
			Row row = obj.getFirstRow("Ptrx_ServerInfo");
			serverId = row.getLong("SERVERID");
		}
		return serverId;
	}

	/**
	 * Refreshes an existing row for this host with the current build, enabled state, port and
	 * database details. No row is inserted when none matches, and SERVER_PORT is written as the
	 * raw configured string.
	 */
	public static void addOrUpdateROServerEntry() throws Exception {
		String serverPort = ClientUtil.getServerPort();
		String serverName = ClientUtil.getServerName();
		String ipAddress = HAUtils.getIPV4Address(serverName);
		Properties dbProp = PassTrixDBOnPremUtil.getDatabaseConnProperties();
		String dbURL = dbProp.getProperty("url");
		String dbName = null;
		Map urlMap = null;
		if (dbURL.contains("postgres")) {
			dbName = "Postgres";
			urlMap = new Jdbc20DBAdapter().splitConnectionURL(dbURL);
		} else {
			dbName = "sqlserver";
			urlMap = new MssqlDBAdapter().splitConnectionURL(dbURL);
		}
		String dbServerDomainName = (String) urlMap.get("Server");
		int dbServerPort = (Integer) urlMap.get("Port");

		if (dbServerDomainName != null && "localhost".equals(dbServerDomainName)) {
			dbServerDomainName = InetAddress.getLocalHost().getHostName();
		}
		Criteria serverCriteria = new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVER_DNS"), serverName,
				0)
						.or(new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVER_DNS"), ipAddress,
								0));
		DataObject roDataObj = PersistenceHandler.getObjects("Ptrx_ServerInfo", serverCriteria);
		if (!roDataObj.isEmpty()) {
			Row roRow = roDataObj.getFirstRow("Ptrx_ServerInfo");
			roRow.set("SERVER_VERSION", StandAloneUtils.buildNumber);
			roRow.set("OPERATIONS", SERVERTYPE.NODE_ENABLED.type);
			roRow.set("SERVER_PORT", serverPort);
			roRow.set("DB_NAME", dbName);
			roRow.set("DB_DNS", dbServerDomainName);
			roRow.set("DB_PORT", dbServerPort);
			roDataObj.updateRow(roRow);
			BeanHelper.getPersistenceBean().update(roDataObj);
		}
	}

	/**
	 * Inserts or overwrites the row matched by name, or by IP when one is given, with the given
	 * type. A roserver row stores its own server name as DB_DNS; other types store the database
	 * host, with localhost replaced by this machine's name.
	 */
	public static void addInitialEntry(String serverName, String ipAddress, String serverType) throws Exception {
		
			Criteria criteria = new Criteria(new Column("Ptrx_ServerInfo", "SERVER_DNS"), serverName, 0);
			if (ipAddress != null) {
		          criteria = criteria.or(new Criteria(new Column("Ptrx_ServerInfo", "SERVER_DNS"), ipAddress, 0));
		        }
			Properties dbProp = PassTrixDBOnPremUtil.getDatabaseConnProperties();
			String dbURL = dbProp.getProperty("url");
			String dbName = null;
			Map urlMap = null;
			if (dbURL.contains("postgres")) {
				dbName = "Postgres";
				urlMap = new Jdbc20DBAdapter().splitConnectionURL(dbURL);
			} else {
				dbName = "sqlserver";
				urlMap = new MssqlDBAdapter().splitConnectionURL(dbURL);
			}
			String dbServerDomainName = (String) urlMap.get("Server");
			int dbServerPort = Integer.valueOf(urlMap.get("Port").toString());

			if (dbServerDomainName != null && "localhost".equals(dbServerDomainName)) {
				dbServerDomainName = InetAddress.getLocalHost().getHostName();
			}

			String serverPort = ClientUtil.getServerPort();
			// An empty or null configured port is stored as 0.
			int serverConvertedPort = serverPort != null && !"".equals(serverPort) ? Integer.parseInt(serverPort)
					: 0;
			DataObject serverInfoObj = DataAccess.get("Ptrx_ServerInfo", criteria);
			Row serverInfoRow = serverInfoObj.getRow("Ptrx_ServerInfo");
			if (serverInfoRow == null) {
				serverInfoRow = new Row("Ptrx_ServerInfo");
				serverInfoRow.set("SERVER_DNS", serverName);
				
				serverInfoRow.set("SERVER_TYPE", serverType);
				serverInfoRow.set("SERVER_VERSION", StandAloneUtils.buildNumber);
				serverInfoRow.set("OPERATIONS", SERVERTYPE.NODE_ENABLED.type);
				serverInfoRow.set("SERVER_PORT", serverConvertedPort);
				serverInfoRow.set("DB_DNS", "roserver".equals(serverType) ? serverName : dbServerDomainName);
				serverInfoRow.set("DB_NAME", dbName);
				serverInfoRow.set("DB_PORT", dbServerPort);
				serverInfoObj.addRow(serverInfoRow);
				DataAccess.add(serverInfoObj);
			} else {
				serverInfoRow.set("SERVER_DNS", serverName);
				
				serverInfoRow.set("SERVER_TYPE", serverType);
				serverInfoRow.set("OPERATIONS", SERVERTYPE.NODE_ENABLED.type);
				serverInfoRow.set("SERVER_VERSION", StandAloneUtils.buildNumber);
				serverInfoRow.set("SERVER_PORT", serverConvertedPort);
				serverInfoRow.set("DB_DNS", "roserver".equals(serverType) ? serverName : dbServerDomainName);
				serverInfoRow.set("DB_NAME", dbName);
				serverInfoRow.set("DB_PORT", dbServerPort);
				serverInfoObj.updateRow(serverInfoRow);
				DataAccess.update(serverInfoObj);
			}		
	}

	/**
	 * Counts primary, read-only and secondary rows among those filtered on SERVERID and
	 * OPERATIONS. A client call needs exactly one primary and one secondary; otherwise exactly one
	 * read-only server is also needed. For example, one primary, one secondary and no read-only
	 * server gives true only for a client call. Errors give false.
	 */
	public static boolean isPgsqlHAConfigured(boolean isClientCall) {
		boolean flag = false;
		try {

			Criteria criteria = new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVERID"), 0, 4);
			criteria= criteria
					.and(new Criteria(Column.getColumn("Ptrx_ServerInfo", "OPERATIONS"), SERVERTYPE.NODE_ENABLED.type, 22));
			DataObject dataObject =DataAccess.get("Ptrx_ServerInfo", criteria);
			if (!dataObject.isEmpty()) {
				Criteria roCriteria = new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVER_TYPE"),SERVERTYPE.ROSERVER.type, 0);
				Criteria primaryCriteria = new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVER_TYPE"), SERVERTYPE.PRIMARY_SDMS.type,0);
				Criteria secondaryCriteria = new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVER_TYPE"), SERVERTYPE.SECONDARY_SDMS.type,0);
				long primaryCount =dataObject.getRowsAsStream("Ptrx_ServerInfo", primaryCriteria).count();
				long roCount =dataObject.getRowsAsStream("Ptrx_ServerInfo", roCriteria).count();
				long secondaryCount =dataObject.getRowsAsStream("Ptrx_ServerInfo", secondaryCriteria).count();
				if (isClientCall == true) {
					flag = primaryCount==1 && secondaryCount>0 && secondaryCount<HA_PSQL_SDMS_MAX_NODES;
				} else {
					flag = primaryCount==1 && roCount>0 && roCount<=MAX_RO_FOR_PGSQL_HA && secondaryCount>0 && secondaryCount<HA_PSQL_SDMS_MAX_NODES;
				}
			}
		} catch (Exception exception) {
			LOG.severe(exception.getMessage());
		}
		return flag;
	}
	
	/**
	 * Returns true only after the redirect is sent; it returns false when no server answers or
	 * when any step throws.
	 */
	public static boolean redirectToAppServer(HttpServletRequest hsRequest, HttpServletResponse hsResponse) {
		try {
			ServerInfo aliveServer = findAliveServer();
			if (aliveServer == null) {
				return false;
			}
			LOG.info(aliveServer.getName() + " is alive, redirecting to " + aliveServer.getUrl());
			hsResponse.sendRedirect(aliveServer.getUrl());
			return true;
		} catch (Exception exception) {
			LOG.severe(exception.getMessage());
		}
		return false;
	}

	/**
	 * Servers are probed in set order, with the primary first when it has a row, and the first one
	 * that answers wins.
	 */
	public static ServerInfo findAliveServer() throws Exception {
		Set<ServerInfo> servers = loadServersFromDatabase();
		for (ServerInfo server : servers) {
			if (checkServer(server)) {
				return server;
			}
		}
		return null;
	}

	/**
	 * Fetches the health endpoint and reads every line: "true" sets alive, "error" clears it, and
	 * other lines leave it, so the last such line decides. For example, "true" then "ok" gives
	 * alive. Any exception, including the IOException that getInputStream throws for an HTTP error
	 * status, gives false.
	 */
	public static boolean checkServer(ServerInfo serverInfo) {
		boolean isAlive = false;
		HttpsURLConnection urlc = null;
		BufferedReader reader = null;
		try {
			URL url = new URL(serverInfo.getHealthEndpoint());
			// setDefaultHostnameVerifier is static, so this replaces the verifier for every later
			// HttpsURLConnection in the JVM, not only this probe.
			HttpsURLConnection.setDefaultHostnameVerifier(new PMPHostnameVerifier());
			urlc = HAUtils.getHttpsURLConnection(url);
			urlc.setConnectTimeout(HEALTH_CHECK_CONNECT_TIMEOUT_MS);
			urlc.setReadTimeout(HEALTH_CHECK_READ_TIMEOUT_MS);
			urlc.setDoInput(true);
			urlc.setDoOutput(true);
			urlc.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
			reader = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
			String response;
			while ((response = reader.readLine()) != null) {
				if ("true".equals(response)) {
					isAlive = true;
				} else if ("error".equals(response)) {
					isAlive = false;
				}
			}
		} catch (IOException e) {
			LOG.severe("Failed to check server " + serverInfo.name + ": " + e.getMessage());
			return false;
		} catch (Exception e) {
			LOG.severe("Unexpected error checking server " + serverInfo.name + ": " + e.getMessage());
			return false;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// ignore
				}
			}
			if (urlc != null) {
				try {
					urlc.disconnect();
				} catch (Exception e) {
					// ignore
				}
			}
		}
		return isAlive;
	}

	/**
	 * name holds the endpoint host used in the URLs, not necessarily SERVER_DNS. equals is not
	 * overridden, so sets of these remove duplicates only by identity.
	 */
	public static class ServerInfo {
		private String name;
		private String url;
		private String healthEndpoint;

		ServerInfo(String name, String url, String healthEndpoint) {
			this.name = name;
			this.url = url;
			this.healthEndpoint = healthEndpoint;
		}

		public String getHealthEndpoint() {
			return healthEndpoint;
		}

		public String getUrl() {
			return url;
		}

		public String getName() {
			return name;
		}
	}

	public static Set<ServerInfo> loadServersFromDatabase() throws Exception {
		Set<ServerInfo> loadedServers = loadServersFromDatabaseInternal();
		LOG.info("Loaded server list from DB with size: " + loadedServers.size());
		return loadedServers;
	}

	/**
	 * Adds the primary-sdms row first, then iterates a sub-DataObject filtered on SERVER_TYPE
	 * against primary-sdms, or every loaded row when there is no primary. Rows that give no host
	 * are skipped, and the caller receives an unmodifiable copy.
	 */
	private static Set<ServerInfo> loadServersFromDatabaseInternal() throws Exception {
		Set<ServerInfo> servers = new LinkedHashSet<>();
		Criteria criteria = new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVER_TYPE"), "sdms",
				12);
		DataObject dataObject = PersistenceHandler.getObjects("Ptrx_ServerInfo", criteria);
		// containsTable is false when no row matched, which leaves the result empty.
		if (dataObject.containsTable("Ptrx_ServerInfo")) {
			Criteria criteria1 = new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVER_TYPE"),
					SERVERTYPE.PRIMARY_SDMS.type, 0);
			Row row = dataObject.getRow("Ptrx_ServerInfo", criteria1);
			if (row != null) {
				ServerInfo primaryServerInfo = createServerInfo(row);
				if (primaryServerInfo != null) {
					servers.add(primaryServerInfo);
				}
			}
			Iterator<Row> iterator;
			if (row != null) {
				DataObject secondaryDataObject = dataObject.getDataObject("Ptrx_ServerInfo", new Criteria(
						Column.getColumn("Ptrx_ServerInfo", "SERVER_TYPE"), SERVERTYPE.PRIMARY_SDMS.type, 1));
				iterator = secondaryDataObject.getRows("Ptrx_ServerInfo");
			} else {
				iterator = dataObject.getRows("Ptrx_ServerInfo");
			}
			while (iterator.hasNext()) {
				row = iterator.next();
				ServerInfo serverInfo = createServerInfo(row);
				if (serverInfo != null) {
					servers.add(serverInfo);
				}
			}
		}
		return Collections.unmodifiableSet(new LinkedHashSet<>(servers));
	}

	/**
	 * Any exception while reading the row, such as a missing port, is logged and the row is
	 * skipped by returning null.
	 */
	private static ServerInfo createServerInfo(Row row) {
		if (row == null) {
			return null;
		}
		try {
			int port = row.getInt("SERVER_PORT");
			String endpointHost = getEndpointHost(row);
			if (endpointHost == null || endpointHost.trim().isEmpty()) {
				return null;
			}
			String alias = row.getString("SERVER_ALIAS");
			boolean isLBAlias = alias != null && alias.toLowerCase().startsWith(LB_ALIAS_MARKER);
			boolean isCommonAlias = alias != null && alias.toLowerCase().startsWith(COMMON_ALIAS_MARKER);
			// The redirect URL drops the port for LB and common aliases; the health endpoint only for LB aliases.
			String url = buildHttpsBaseUrl(endpointHost, port, isLBAlias || isCommonAlias);
			String endpoint = buildHttpsBaseUrl(endpointHost, port, isLBAlias) + "/servlet/HealthCheckServlet";
			return new ServerInfo(endpointHost, url, endpoint);
		} catch (Exception exception) {
			LOG.log(Level.WARNING, "Skipping invalid server row while building server cache", exception);
			return null;
		}
	}

	/**
	 * Always HTTPS and without a trailing slash, so callers append paths that begin with "/".
	 */
	private static String buildHttpsBaseUrl(String host, int port, boolean skipPort) {
		if (skipPort) {
			return "https://" + host;
		}
		return "https://" + host + ":" + port;
	}

	/**
	 * A non-blank alias wins, with its marker cut by length and the rest trimmed, so an alias of
	 * just "lb_" yields "" and the caller rejects it. Otherwise SERVER_DNS is used, replaced by
	 * its resolved FQDN when that passes validation. A null DNS returns null and a blank one
	 * returns blank.
	 */
	private static String getEndpointHost(Row row) {
		String alias = row.getString("SERVER_ALIAS");
		if (alias != null && !alias.trim().isEmpty()) {
			if (alias.toLowerCase().startsWith(LB_ALIAS_MARKER)) {
				alias = alias.substring(LB_ALIAS_MARKER.length());
			} else if (alias.toLowerCase().startsWith(COMMON_ALIAS_MARKER)) {
				alias = alias.substring(COMMON_ALIAS_MARKER.length());
			}
			return alias.trim();
		}
		String serverDns = row.getString("SERVER_DNS");
		if (serverDns != null && !serverDns.trim().isEmpty()) {
			String hostName = serverDns.trim();
			String resolvedFqdn = resolveFqdn(hostName);
			if (resolvedFqdn != null && !resolvedFqdn.trim().isEmpty()) {
				return resolvedFqdn.trim();
			}
			return hostName;
		}
		return serverDns;
	}

	/**
	 * getCanonicalHostName returns the address text when reverse lookup fails; isValidFqdn rejects
	 * that, so the method returns null and the caller keeps the stored DNS value.
	 */
	private static String resolveFqdn(String hostName) {
		String normalizedHost = hostName != null ? hostName.trim() : null;
		if (normalizedHost == null || normalizedHost.isEmpty()) {
			return null;
		}
		try {
			String resolvedHost = InetAddress.getByName(normalizedHost).getCanonicalHostName();
			if (isValidFqdn(resolvedHost)) {
				return resolvedHost.trim();
			}
		} catch (Exception exception) {
			LOG.log(Level.FINE, "Unable to resolve FQDN for host: " + normalizedHost + ". Using existing DNS value.",
					exception);
		}
		return null;
	}

	/**
	 * A string that StandAloneUtils.validateInput reports as matching the dotted-quad IPv4 pattern
	 * is rejected before FQDN_VALIDATION_PATTERN is tried.
	 */
	private static boolean isValidFqdn(String fqdn) {
		if (fqdn == null) {
			return false;
		}
		String normalizedFqdn = fqdn.trim();
		if (normalizedFqdn.isEmpty()
				|| StandAloneUtils.validateInput(
						"^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$",
						normalizedFqdn)) {
			return false;
		}
		return FQDN_VALIDATION_PATTERN.matcher(normalizedFqdn).matches();
	}
	
	/**
	 * An existing row is rewritten only when its stored value is non-null and differs, so a null
	 * CONFVALUE stays null. A missing key is inserted with the given value, and errors are only
	 * logged.
	 */
	public static void enableOrDisableServerArchConfig(String congKey, String isConfig) {
		try {
			Criteria criteria = new Criteria(Column.getColumn("Ptrx_Configuration", "CONFKEY"), congKey,
					0);
			DataObject dob = DataAccess.get("Ptrx_Configuration", criteria);
			if (dob.containsTable("Ptrx_Configuration")) {
				Row row = dob.getFirstRow("Ptrx_Configuration");
				String state = (String) row.get("CONFVALUE");
				if (state != null && !isConfig.equals(state)) {
					row.set("CONFVALUE", isConfig);
					dob.updateRow(row);
					DataAccess.update(dob);
				}
			} else {
				Row row = new Row("Ptrx_Configuration");
				row.set("CONFVALUE", isConfig);
				row.set("CONFKEY", congKey);
				dob.addRow(row);
				DataAccess.update(dob);
			}
		} catch (Exception e) {
			LOG.log(Level.WARNING, e.getMessage(), e);
		}
	}

	/**
	 * A missing row or any value other than exactly "true" gives false.
	 */
	public static boolean isHAPgsqlEnabled() {
		return "true".equals(getConfiguration(HIGH_AVAILABILITY_PGSQL));
	}
	
	
	/**
	 * Sets the value attribute of the first configuration element whose name equals key to "true"
	 * or "false", then rewrites home/conf/customer-config.xml. With no matching element, the file
	 * is still rewritten re-serialized and indented. Any failure is logged, and nothing is written
	 * if the error happens before the write.
	 */
	public static void updateCustomerConfProp(String home,String key,boolean value) {
		try {
			String filePath=Paths.get(home, "conf", "customer-config.xml").toString();
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// External general and parameter entities and external DTD loading are turned off, so
			// parsing reads only this file.
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
	        Document doc = dBuilder.parse(new File(filePath));
	        doc.getDocumentElement().normalize();
	        NodeList nodeList = doc.getElementsByTagName("configuration");
	        for (int i = 0; i < nodeList.getLength(); i++) {
	            Element config = (Element) nodeList.item(i);
	            if (key.equals(config.getAttribute("name"))) {
	                config.setAttribute("value", value ? "true" : "false");
	                break;
	            }
	        }
	        StringWriter writer = new StringWriter();
	        Transformer transformer = TransformerFactory.newInstance().newTransformer();
	        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
	        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
	        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
	        transformer.transform(new DOMSource(doc), new StreamResult(writer));
	        // The transformer's own declaration is omitted and this fixed UTF-8 header is
	        // prepended, so the file always starts with the same line.
	        String customXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + writer.toString();
			Files.write(new File(filePath).toPath(), customXml.getBytes(StandardCharsets.UTF_8));
		} catch (Exception exception) {
			LOG.severe(exception.getMessage());
		}
	}
	
	/**
	 * Returns the value attribute of the first configuration element whose name equals key; an
	 * element without that attribute gives "", per DOM getAttribute, and no match or any error
	 * gives null.
	 */
	public static String getCustomerConfProb(String home,String key) {
		String value=null;
		try {
			String filePath=Paths.get(home, "conf", "customer-config.xml").toString();
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
	        Document doc = dBuilder.parse(new File(filePath));
	        doc.getDocumentElement().normalize();
	        NodeList nodeList = doc.getElementsByTagName("configuration");
	        for (int i = 0; i < nodeList.getLength(); i++) {
	            Element config = (Element) nodeList.item(i);
	            if (key.equals(config.getAttribute("name"))) {
	                value=config.getAttribute("value");
	                break;
	            }
	        }
		} catch (Exception exception) {
			LOG.severe(exception.getMessage());
		}
		return value;
	}

	/**
	 * Returns CONFVALUE of the first row for key, or null when there is no row or the read fails;
	 * failures are logged only at FINEST.
	 */
	public static String getConfiguration(String key) {
		String value = null;
		Column column = new Column("Ptrx_Configuration", "CONFKEY");
		Criteria crit = new Criteria(column, key, 0);

		try {
			DataObject dataObj = DataAccess.get("Ptrx_Configuration", crit);
			if (dataObj.containsTable("Ptrx_Configuration")){
				Row row = dataObj.getFirstRow("Ptrx_Configuration");
				value = (String) row.get("CONFVALUE");
			}
		} catch (Exception ex) {
			LOG.log(Level.FINEST, "Exception while reading configuration value for key : ", key);
			LOG.log(Level.FINEST, ex.getMessage());
		}
		return value;
	}

	/**
	 * One criterion chains SERVERID, host name or IPv4 address, OPERATIONS and SERVER_TYPE
	 * conditions in the order written, and the result is true when any row matches it.
	 */
	public static boolean isSecondarySDMS() throws Exception {
		String serverName = ClientUtil.getServerName();
		String ipAddress = HAUtils.getIPV4Address(serverName);
		Criteria sdmsServerCriteria = new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVERID"), 0,
				5).and(new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVER_DNS"), serverName, 0))
						.or(new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVER_DNS"), ipAddress, 0))
						.and(new Criteria(Column.getColumn("Ptrx_ServerInfo", "OPERATIONS"), SERVERTYPE.NODE_ENABLED.type, 0))
						.and(new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVER_TYPE"),
								SERVERTYPE.SECONDARY_SDMS.type, 12));
		DataObject dataObject = DataAccess.get("Ptrx_ServerInfo", sdmsServerCriteria);
		return dataObject.containsTable("Ptrx_ServerInfo");

	}

	/**
	 * Passing false makes the next isSingleDBMultiServerEnabled call read the configuration again;
	 * the cached result value is not touched here.
	 */
	public static void setSingleDBMultiServerChecked(boolean isChecked) {
		isSingleDBMultiServerChecked = isChecked;

	}

	/**
	 * Copies SERVER_VERSION into LAST_STARTUP_VERSION on the first row for the DNS name when the
	 * two differ or the current version is null. For example, 100 against 90 stores 100, while
	 * equal values only log. A missing row or any error is logged and nothing changes.
	 */
	public static void updateServerStartUpVersion(String dnsName) {
		try {
			DataObject dataObject = PersistenceHandler.getObjects("Ptrx_ServerInfo",
					new Criteria(new Column("Ptrx_ServerInfo", "SERVER_DNS"), dnsName, 0));
			if (dataObject!=null && dataObject.containsTable("Ptrx_ServerInfo")) {
				Row row = dataObject.getFirstRow("Ptrx_ServerInfo");
				Integer currentVersion = row.getInt("SERVER_VERSION");
				Integer lastStartupVersion = row.getInt("LAST_STARTUP_VERSION");
				if (currentVersion == null || !currentVersion.equals(lastStartupVersion)){
					row.set("LAST_STARTUP_VERSION",row.getInt("SERVER_VERSION"));
					dataObject.updateRow(row);
					PersistenceHandler.update(dataObject);
				}else {
					LOG.log(Level.INFO, " No update required for server startup version as both current and last startup versions are same : {0}", currentVersion);
				}
			}else {
				LOG.log(Level.SEVERE, " No server entry found for the given DNS name. The means dataobject empty for this DNS Name in updateServerStartUpVersion method");
			}
		} catch (Exception exception) {
			LOG.log(Level.SEVERE, "Exception occurred while updating the server startup version, this will affect next PPM: ", exception);	
		}
	}
}
