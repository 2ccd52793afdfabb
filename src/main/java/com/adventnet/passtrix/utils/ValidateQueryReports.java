/*
 * Runs offline, with the server stopped: it initialises the database and persistence layer itself
 * and sets the database-type flag on PersistenceHandler. It then asks QueryReportUtils for the
 * invalid query report rows of each organisation in turn and gathers them into one array. A
 * non-empty result is written, with a count and timestamp, to a JSON file. The tool exits with 0
 * on completion, or 1 when setup or the run throws.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.mfw.ConsoleOut;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.persistence.PersistenceInitializer;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Standalone utility that validates all saved query-based reports across all
 * organisations. All invalid reports are then written to a single JSON file
 * under {server.home}.
 *
 * Usage:  java com.adventnet.passtrix.utils.ValidateQueryReports
 */
public class ValidateQueryReports {

    private static final Logger LOGGER = Logger.getLogger(ValidateQueryReports.class.getName());

    public static void main(String[] args) {

        // Refuses to run while the server is up, because the steps below open the database
        // directly.
        if (StandAloneUtils.checkServerRunning()) {
            ConsoleOut.println("\nPAM360 server is running. Stop the server and try again.");
            System.exit(0);
        }

        ConsoleOut.println("\n=========================================================");
        ConsoleOut.println(" PAM360 - Validate Query Reports");
        ConsoleOut.println("=========================================================\n");

        try {
            String confFileDir = PasstrixliteUtil.getSystemProperty("server.home") + "/conf/";
            PersistenceInitializer.initializeDB(confFileDir);
            PersistenceInitializer.initializeMickey(true);
            String dbType = PersistenceInitializer.getConfigurationValue("DBName");
            // "postgres" is matched after trimming and ignoring case, "mssql" only after trimming
            // and exactly as written; any other value leaves both flags unset.
            if (dbType != null && dbType.trim().equalsIgnoreCase("postgres")) {
                PersistenceHandler.isPGSQL = true;
            } else if (dbType != null && dbType.trim().equals("mssql")) {
                PersistenceHandler.isMSSQL = true;
            }

            final JSONArray allInvalid = new JSONArray();

            // The callback appends each organisation's failures to the shared allInvalid array and
            // returns null, since no result is needed from it.
            OrganizationUtil.doThisForAllOrg(varArgs -> {
                JSONArray orgInvalid = validateForCurrentOrg();
                for (int i = 0; i < orgInvalid.length(); i++) {
                    allInvalid.put(orgInvalid.get(i));
                }
                return null;
            });

            if (allInvalid.length() == 0) {
                ConsoleOut.println("All query reports passed SQL validation.");
            } else {
                ConsoleOut.println(allInvalid.length() + " query report(s) failed SQL validation.");
                String outPath = writeToFile(allInvalid);
                if (outPath != null) {
                    ConsoleOut.println("Details written to: " + outPath);
                }
            }

            System.exit(0);
        } catch (Exception e) {
            ConsoleOut.println("\nERROR: " + e.getMessage());
            LOGGER.log(Level.SEVERE, "ValidateQueryReports.main failed", e);
            System.exit(1);
        }
    }

    /**
     * Errors for one organisation are logged and reported as an empty array, so the remaining
     * organisations are still checked but that organisation's reports are left out of the count.
     */
    private static JSONArray validateForCurrentOrg() {
        try {
            return QueryReportUtils.fetchInvalidQueryReportRows();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "ValidateQueryReports : error during validation", e);
            return new JSONArray();
        }
    }

    /**
     * Writes an object with generatedAt, totalFailed and invalidReports, indented four spaces, to
     * a new file in server.home named invalid_query_reports_<dd-MM-yyyy_HH-mm-ss>.json. It returns
     * the file's canonical path, or null after logging any failure, in which case main prints only
     * the count.
     */
    private static String writeToFile(JSONArray array) {
        try {
            String serverHome = PasstrixliteUtil.getSystemProperty("server.home");
            String timestamp = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss").format(new Date());
            String fileName = "invalid_query_reports_" + timestamp + ".json";
            File outFile = new File(serverHome, fileName);

            JSONObject report = new JSONObject();
            report.put("generatedAt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            report.put("totalFailed", array.length());
            report.put("invalidReports", array);

            try (FileWriter fileWriter = new FileWriter(outFile)) {
                fileWriter.write(report.toString(4));
            }
            return outFile.getCanonicalPath();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "ValidateQueryReports : failed to write output file", e);
            return null;
        }
    }
}
