/*
 * Command-line tool that drops a named PostgreSQL replication slot. main takes the slot name as
 * the first argument and passes any non-empty value to deleteSlot. deleteSlot logs to a per-day
 * replication file and points db.home at the pgsql directory under the server home. It then opens
 * a standalone connection and checks pg_replication_slots for the name. Only when the slot exists
 * does it call pg_drop_replication_slot. Exit codes are 0 after handled input and 1 on an
 * exception.
 */
package com.adventnet.passtrix.ro;

import com.adventnet.mfw.ConsoleOut;
import com.adventnet.passtrix.utils.StandAloneQueryExecuter;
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

public class DeleteSlot {
	private static Logger log = Logger.getLogger(DeleteSlot.class.getName());

	public static void main(String args[]) {
		try {
			String slotName;
			if (args != null && args.length > 0) {
				slotName = args[0];
				// Only emptiness is checked. The name itself goes to the queries as a bound
				// parameter.
				if (slotName != null && !"".equals(slotName)){
					deleteSlot(slotName);
				} else {
					ConsoleOut.println("Enter the valid Slot.");
				}
			} else {
				ConsoleOut.println("Enter the Slot Name of the RO server to be deleted. Example: DeleteSlot.sh/bat <Slot Name>");
			}
			// Exit code 0 also covers a missing or empty slot name.
			System.exit(0);
		} catch (Exception ex) {
			ConsoleOut.println("Exception occurred while deleting RO server Slot " + ex.getMessage());
			System.exit(1);
		}

	}

	public static void deleteSlot(String slotName) throws Exception {
		String homeDir = PasstrixliteUtil.getSystemProperty("server.home");
		Date today = Calendar.getInstance().getTime();
		SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd");
		String datenewformat = formatter.format(today);
		String logFileName = "/logs/replication-" + datenewformat + ".txt";
		String logFile = homeDir + logFileName;
		PersistenceUtil.initLog(logFile);

		System.setProperty("db.home", homeDir + "/pgsql");
		Connection conn = null;
		ResultSet resultSet = null;

		StandAloneQueryExecuter queryExecuter = new StandAloneQueryExecuter();
		log.log(Level.INFO, "Going to delete the Slot");
		try {

			StandAloneQueryExecuter.initializeDBConnection();
			// Checking first means a missing slot gets a plain message instead of an error from
			// the drop call.
			String selectSlotQuery = "select slot_name from pg_replication_slots where slot_name=?";
			ArrayList<Object> selectSlotQueryArgs = new ArrayList<>();
			selectSlotQueryArgs.add(slotName);
			resultSet = queryExecuter.exceuteQuery(selectSlotQuery, selectSlotQueryArgs);
			if (resultSet.next()) {
				// PostgreSQL's pg_drop_replication_slot raises an error if the slot is in active
				// use. That error lands in the catch below and ends with exit code 1.
				String deleteSlotQuery = "select pg_drop_replication_slot(?)";
				ArrayList<Object> deleteSlotQueryArgs = new ArrayList<>();
				deleteSlotQueryArgs.add(slotName);
				queryExecuter.execute(deleteSlotQuery, deleteSlotQueryArgs);
				ConsoleOut.println("Given slot name is deleted. \n");
				log.log(Level.INFO, "Deleted the Slot");
			} else {
				ConsoleOut.println("The given Slot Name is not configured. So provide a valid Slot Name. \n");
			}

		} catch (Exception ex) {
			ConsoleOut.println("Exception While deleting the RO Server Slot");
			log.log(Level.SEVERE, "Exception While deleting the RO Server Slot", ex.getMessage());
			System.exit(1);
		} finally {
			if (conn != null)
				conn.close();
			if (resultSet != null)
				resultSet.close();
			// Shuts down the standalone database and closes its connection after the try block.
			queryExecuter.stopDBAndCloseConnection();
		}

	}

}
