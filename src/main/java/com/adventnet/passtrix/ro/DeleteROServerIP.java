/*
 * Command-line tool that removes a server entry from roinfo by IP address. main accepts a single
 * dotted IPv4 argument and passes it to deleteROIPAddress. That method sends logging to a per-day
 * replication log and points db.home at the pgsql directory under the server home. It then opens a
 * standalone database connection. If the IP is present in roinfo, its row is deleted and the
 * matching ptrx_serverinfo row is marked 'disabled,deleted'. The process exits with 0 once input
 * has been handled, including invalid or unknown input, and with 1 on an exception.
 */
package com.adventnet.passtrix.ro;

import com.adventnet.mfw.ConsoleOut;
import com.adventnet.passtrix.utils.StandAloneQueryExecuter;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.adventnet.persistence.PersistenceUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeleteROServerIP {
	private static Logger log = Logger.getLogger(DeleteROServerIP.class.getName());

	public static void main(String args[]) {
		try {
			String roIPAddress;
			if (args != null && args.length > 0) {
				roIPAddress = args[0];
				if (StandAloneUtils.validateInput("^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$", roIPAddress)) {
					deleteROIPAddress(roIPAddress);
				} else {
					ConsoleOut.println("Enter the valid IP address of the RO server.");
				}
			} else {
				ConsoleOut.println("Enter the IP address of the RO server to be deleted. Example: DeleteROServerIP.sh/bat <RO IP ADDRESS>");
			}
			// Exit code 0 is also returned for a missing argument or a rejected address.
			System.exit(0);
		} catch (Exception ex) {
			ConsoleOut.println("Exception occurred while deleting RO server IP " + ex.getMessage());
			System.exit(1);
		}

	}

	public static void deleteROIPAddress(String roIPAddress) throws Exception {
		String homeDir = PasstrixliteUtil.getSystemProperty("server.home");
		Date today = Calendar.getInstance().getTime();
		// The yyMMdd pattern produces six digits, so all runs on the same day append to one
		// replication log file.
		SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd");
		String datenewformat = formatter.format(today);
		String logFileName = "/logs/replication-" + datenewformat + ".txt";
		String logFile = homeDir + logFileName;
		PersistenceUtil.initLog(logFile);

		// Points db.home at the bundled pgsql directory before the database connection is opened
		// below.
		System.setProperty("db.home", homeDir + "/pgsql");
		Connection conn = null;
		ResultSet resultSet = null;

		StandAloneQueryExecuter queryExecuter = new StandAloneQueryExecuter();
		log.log(Level.INFO, "Going to delete RO Server IP");
		try {

			StandAloneQueryExecuter.initializeDBConnection();
			String selectQuery = "select server from roinfo where server=?";
			ArrayList<Object> selectQueryArgs = new ArrayList<>();
			selectQueryArgs.add(roIPAddress);
			resultSet = queryExecuter.exceuteQuery(selectQuery, selectQueryArgs);
			// Rows are removed only when the IP is already configured. Otherwise only a message is
			// printed.
			if (resultSet.next()) {
				String deleteQuery = "delete from roinfo where server=?";
				ArrayList<Object> args = new ArrayList<>();
				args.add(roIPAddress);
				queryExecuter.execute(deleteQuery, args);

				// Reuses the same single-argument list, matching server_dns against the IP string
				// rather than deleting the row.
				String deleteQueryServerInfo = "update  ptrx_serverinfo set operations='disabled,deleted' where server_dns =?";
				queryExecuter.executeUpdate(deleteQueryServerInfo, args);

				ConsoleOut.println("Given RO Server IP is deleted. \n");
				log.log(Level.INFO, "Deleted the RO Server IP");
			} else {
				ConsoleOut.println("The given RO Server IP is not configured. So provide a valid RO server IP. \n");
			}

		} catch (Exception ex) {
			ConsoleOut.println("Exception While deleting the RO Server IP");
			log.log(Level.SEVERE, "Exception While deleting the RO Server IP", ex.getMessage());
			System.exit(1);
		} finally {
			if (conn != null)
				conn.close();
			if (resultSet != null)
				resultSet.close();
			// Runs after the try completes, shutting down the standalone database and its
			// connection.
			queryExecuter.stopDBAndCloseConnection();
		}

	}

}
