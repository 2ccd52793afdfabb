/*
 * Answers the high availability status call with one JSONObject built from the
 * Ptrx_HighAvailability rows, this server's role and the replication state. The role comes from
 * three ClientUtil flags, and that same boolean steers replicationStatus, so the reported role and
 * the replication check always refer to the same side. Every exception is caught, logged and
 * turned into an error result, so callers always get an object back.
 */
package com.adventnet.passtrix.restapi.utils.server;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.utils.HAUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The high availability status for the REST API (restapi/Server): whether a secondary server is
 * configured (Ptrx_HighAvailability), which role this server has, the servers, and whether
 * replication runs, as HAUtils reads it for the database in use (1 running, 0 down, -1 unknown).
 */
public class HAServerAPIUtils {

	private static Logger logger = Logger.getLogger(HAServerAPIUtils.class.getName());

	/** A result for JSONOutputUtils.getResponse: the status under Details, or an error when HA is not configured. */
	public static JSONObject getHAStatusOutputForAPI() {
		try {
			// The whole table is fetched. A DataObject holding no Ptrx_HighAvailability rows means
			// no secondary was set up, and the not-found error is returned before any role or
			// replication check runs.
			DataObject dataObject = PersistenceHandler.getTable("Ptrx_HighAvailability");
			if (!dataObject.containsTable("Ptrx_HighAvailability")) {
				return JSONOutputUtils.setErrorStatus(I18NUserUtil.getMsg("java.api.ha.not_configured"), 40004, Response.Status.NOT_FOUND);
			}
			// Any one of the three flags marks this server as secondary.
			boolean isSecondary = ClientUtil.isSlave || ClientUtil.isMSSQLSlave || ClientUtil.isPGSQLSlave;
			JSONArray servers = new JSONArray();
			Iterator<?> rows = dataObject.getRows("Ptrx_HighAvailability");
			while (rows.hasNext()) {
				Row row = (Row) rows.next();
				JSONObject server = new JSONObject();
				// A row named PMPHOST is listed as "-". Any other name is written through
				// String.valueOf.
				server.put("SERVER_NAME", "PMPHOST".equals(row.get("SERVERNAME")) ? "-" : String.valueOf(row.get("SERVERNAME")));
				// A null port becomes an empty string, so every entry carries the key.
				server.put("SERVER_PORT", row.get("SERVERPORT") != null ? row.get("SERVERPORT") : "");
				// Only a Boolean TRUE in ISMASTER gives PRIMARY; null or false give SECONDARY.
				server.put("ROLE", Boolean.TRUE.equals(row.get("ISMASTER")) ? "PRIMARY" : "SECONDARY");
				servers.put(server);
			}
			long status = replicationStatus(isSecondary);
			JSONObject details = new JSONObject();
			details.put("SERVER_ROLE", isSecondary ? "SECONDARY" : "PRIMARY");
			details.put("SERVERS", servers);
			// 1 maps to RUNNING and 0 to DOWN; any other value, such as 2, is reported as UNKNOWN.
			details.put("REPLICATION_STATUS", status == 1 ? "RUNNING" : status == 0 ? "DOWN" : "UNKNOWN");
			details.put("IS_HA_DOWN", HAUtils.getHADownStatus());
			JSONObject result = JSONOutputUtils.setSuccessStatus(I18NUserUtil.getMsg("java.api.ha.status_fetched"), 20000);
			result.put("Details", details);
			return result;
		} catch (Exception ex) {
			logger.log(Level.INFO, "Unable to read the high availability status", ex);
			return JSONOutputUtils.setErrorStatus(I18NUserUtil.getMsg("java.api.ha.status_failed"), 40000, Response.Status.INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Picks the check by database. PostgreSQL asks from the side this server is on, MSSQL uses one
	 * check for both sides, and any other database falls back to getSlaveStatus with both flags
	 * true.
	 */
	private static long replicationStatus(boolean isSecondary) throws Exception {
		if (PersistenceHandler.isPGSQL) {
			return isSecondary ? HAUtils.getPGSQLSlaveStatus(false) : HAUtils.getPGSQLMasterStatus();
		}
		if (PersistenceHandler.isMSSQL) {
			return HAUtils.getMSSQLReplicationStatus();
		}
		return HAUtils.getSlaveStatus(true, true);
	}
}
