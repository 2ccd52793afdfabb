/*
 * Command-line tool that renames this server in the database. Given the old hostname, it reads the
 * machine's current hostname by running the hostname command and finds the Ptrx_ServerInfo row
 * whose SERVER_DNS matches the old name. It sets both SERVER_DNS and SERVER_ALIAS on that row to
 * the new name and then writes the new name to conf/server.conf. Every path ends with
 * System.exit(0), failures included.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.ConsoleOut;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UpdateServerDNS {
	
	private static final Logger LOG = Logger.getLogger(UpdateServerDNS.class.getName());
	
	public static void main(String[] args) throws Exception {
		boolean isWindows = System.getProperty("os.name").toLowerCase().indexOf("windows") != -1;
		if (args.length != 1 || "".equals(args[0])) {
			ConsoleOut.println("Specify the old hostname as follows: "+ (isWindows ? "UpdateServerDNS.bat" : "UpdateServerDNS.sh") + " <old-hostname> ");
			System.exit(0);
		}
		String oldHostName = args[0];
		String hostName = getHostName();
		if("".equals(hostName)) {
			ConsoleOut.println("Unable to fetch the hostname of the current machine.");
			System.exit(0);
		}
		// The old hostname is checked only after the current one is fetched; input rejected by the
		// pattern stops the tool before any database connection is opened.
		if((ClientUtil.validateInput("[a-zA-Z0-9_\\-\\.,\\ ]+$", oldHostName) == Boolean.FALSE)) {
			ConsoleOut.println("The hostname format is not valid.");
			System.exit(0);
		}
		StandAloneQueryExecuter queryExecuter = new StandAloneQueryExecuter();
		try {
			StandAloneQueryExecuter.initializeDBConnection();
			Criteria dnsCriteria = new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVER_DNS"), oldHostName, 0);
			DataObject dataObject = PersistenceHandler.getObjects("Ptrx_ServerInfo", dnsCriteria);
			if (dataObject.containsTable("Ptrx_ServerInfo")) {
				Row row = dataObject.getFirstRow("Ptrx_ServerInfo");
				row.set("SERVER_DNS", hostName);
				row.set("SERVER_ALIAS", hostName);
				dataObject.updateRow(row);				
				PersistenceHandler.update(dataObject);
				updateHostName(hostName);
				ConsoleOut.println("Hostname detail updated successfully.");		
			} else {
				// Thrown as a RuntimeException so the catch below prints only its message to the
				// console; other exceptions are logged instead.
				throw new RuntimeException("The hostname does not match with the database details.");
			}			
		} catch (RuntimeException exception) {
			ConsoleOut.println(exception.getMessage());
		} catch (Exception exception) {
			LOG.log(Level.SEVERE, exception.getMessage(), exception);
		}  finally {
			// Runs on every path once the try is entered, so the exit code is 0 even when the
			// update failed.
			queryExecuter.stopDBAndCloseConnection();
			System.exit(0);
		}
	}
	
	public static String getHostName() {
		String hostName = "";
		try {
			// Waits for the command to finish, then keeps the last non-blank line of its output;
			// an empty string is returned if nothing was read or an exception occurred.
			Process p = Runtime.getRuntime().exec("hostname");
			p.waitFor();
			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				if(!line.trim().isEmpty()) {
					hostName = new String(line.getBytes(), StandardCharsets.UTF_8);
				}
			}
		} catch (Exception iex) {
			LOG.log(Level.SEVERE, iex.getMessage(), iex);
		}
		return hostName;
	}
	
	public static void updateHostName(String hostname) {
		// The writer opens with append set to false, so server.conf is replaced and afterwards
		// holds only the hostname. Write errors are logged, not thrown, so main still prints its
		// success message.
		String filePath = System.getProperty("server.home") + File.separator + "conf" + File.separator + "server.conf";
		File file = new File(filePath);
		try (FileWriter writer = new FileWriter(file, false)) {
			writer.write(hostname);
		} catch(Exception exception) {
			LOG.log(Level.SEVERE, exception.getMessage(), exception);
		} 
	}
}
