/*
 * Command-line tool that deletes or disables a secondary application server recorded in
 * Ptrx_ServerInfo. It refuses to run while the product server is up or on a slave node, then opens
 * the database itself, finds the server row by name or IPv4 address and either deletes that row or
 * disables the server through SingleDBMultiServer. The outcome goes to the console and the log, a
 * resource audit entry is written on success, and the finally block always closes the connection
 * and exits with status 0.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.ConsoleOut;
import com.adventnet.mfw.logging.LoggerUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.server.SingleDBMultiServer;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DeleteAppServer {

    private static Logger log = Logger.getLogger(HAReplicationPack.class.getName());

    public static void main(String[] args) throws Exception {


        if (StandAloneUtils.checkServerRunning()) {

            ConsoleOut.println("\n" + StandAloneUtils.prod_name + " server is running. Stop the server and try again.\n");
            System.exit(0);
        }

        if (StandAloneUtils.IS_SLAVE) {

            ConsoleOut.println("This Operation only allowed in Primary Server.");
            System.exit(0);
        }

        String osname = System.getProperty("os.name");
        boolean isWindows = false;

        osname = osname.toLowerCase();
        if (osname.indexOf("windows") != -1) {

            isWindows = true;
        }

        // Only "true", in any case, selects deletion; any other first argument disables the
        // server.
        boolean isDelete = Boolean.parseBoolean(args[0]);
        // With only the mode argument, the usage text for the platform's script is printed and the
        // tool exits.
        if (args.length == 1) {

            if (isWindows) {
                ConsoleOut.println("Usage: Specify the DomainName to disable the server.\n\nExample: " + (isDelete ? "DeleteAppServer.bat" : "DisableAppServer.bat") + " <IP / DNS / FDQN>");
            } else {

                ConsoleOut.println("Usage: Specify the DomainName to disable the server.\n\nExample: " + (isDelete ? "DeleteAppServer.sh" : "DisableAppServer.sh") + "  <IP / DNS / FDQN>");
            }
            System.exit(0);
        }


        String homeDir = System.getProperty("server.home");
        Date today = Calendar.getInstance().getTime();

        // The log file name gets a six-digit year, month and day stamp under the server home's
        // logs folder.
        SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd");
        String datenewformat = formatter.format(today);

        String logFileName = "/logs/disableServer-" + datenewformat + ".txt";
        String logFile = homeDir + logFileName;
        LoggerUtil.initLog("disableServer", 0L, false);

        StandAloneQueryExecuter queryExecuter = new StandAloneQueryExecuter();
        try {


            // The database is opened directly, which is why the server must be stopped first.
            StandAloneQueryExecuter.initializeDBConnection();

            String hostname = args[1];
            String ipAddress = HAUtils.getIPV4Address(hostname);

            // The row is found whether SERVER_DNS holds the resolved IPv4 address or the name
            // exactly as typed.
            Criteria criteria = new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVER_DNS"), ipAddress, 0).or(new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVER_DNS"), hostname, 0));

            DataObject dataObject = DataAccess.get("Ptrx_ServerInfo", criteria);
            if (!dataObject.containsTable("Ptrx_ServerInfo")) {

                throw new RuntimeException("Server configuration does not exist.");
            }

            // With several matching rows, only the first one is acted on.
            Row row = dataObject.getRow("Ptrx_ServerInfo");

            String serverType = row.getString("SERVER_TYPE");

            // The primary node of the shared-database setup is never removed by this tool.
            if ("primary-sdms".equals(serverType)) {

                throw new RuntimeException("This pack not allows to removal of primary Server.");
            }

            long serverId = row.getLong("SERVERID");

            if (isDelete) {

                // Deletion removes the row from the database directly; disabling requires the
                // server to be "enabled" and counts as done only when the JSON reply contains a
                // "status" key.
                dataObject.deleteRow(row);
                DataAccess.delete(row);
            } else {

                if (!"enabled".equals(row.getString("OPERATIONS"))) {

                    throw new RuntimeException("Server Already in disabled State");
                }

                JSONObject data = SingleDBMultiServer.deleteSecondarySDMServer(serverId);
                if (!data.has("status")) {

                    throw new RuntimeException("Server Not deleted");
                }
            }

            ConsoleOut.println("Server " + (isDelete ? "deleted" : "disabled") + " successfully.");
            // The audit entry uses the same node-deleted message key in both modes.
            PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.AddAccountAction.NA"), I18NUtil.getMsg("java.AddAccountAction.NA"), I18NUtil.getMsg("java.AddAccountAction.NA"), ClientUtil.getServerName(), I18NUtil.getMsg("java.audit.sdbms.node.deleted"));
        } catch (RuntimeException exception) {

            ConsoleOut.println(exception.getMessage());
            log.log(Level.SEVERE, exception.getMessage(), exception);

            return;
        } catch (Exception exception) {

            ConsoleOut.println("An error occurred while deleting the server.");
            log.log(Level.SEVERE, exception.getMessage(), exception);

            return;
        } finally {

            queryExecuter.stopDBAndCloseConnection();
            System.exit(0);
        }

    }

}
