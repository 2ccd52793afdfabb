/*
 * Command-line tool that builds a setup zip for a new secondary application server. args[0] set to
 * "true" selects the HA PostgreSQL pack, and any other value selects the app-scaling pack; args[1]
 * is the new server's DNS name or IPv4 address. main resolves the host and address and validates
 * them with isPackCreationAllowed against Ptrx_ServerInfo. It then zips four configuration files
 * and registers the server with addNewServer. In HA mode it also enables the HA setting and edits
 * pg_hba.conf and listen_addresses through updateHostInPghba and updateListenAddress.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.ConsoleOut;
import com.adventnet.mfw.logging.LoggerUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.ed.PassTrixDBOnPremUtil;
import com.adventnet.passtrix.server.util.ServerUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.AppResources;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AppScalingZipGeneration {
    private static final Logger LOG = Logger.getLogger(AppScalingZipGeneration.class.getName());

    @SuppressWarnings("checkstyle:methodlength")
    public static void main(String[] args) throws Exception {
        // Pack creation edits configuration files and database rows, so the tool quits while the
        // product server is running.
        if (StandAloneUtils.checkServerRunning()) {
            ConsoleOut.println("\n" + StandAloneUtils.prod_name + " server is running. Stop the server and try again.\n");
            System.exit(0);
        }

        if (StandAloneUtils.IS_SLAVE) {
            ConsoleOut.println("AppScaling  pack creation is not allowed in Secondary server.");
            System.exit(0);
        }
        // The operating system only decides whether the usage text names the .bat or the .sh
        // script.
        String osname = System.getProperty("os.name");
        boolean isWindows = false;
        osname = osname.toLowerCase();
        if (osname.indexOf("windows") != -1) {
            isWindows = true;
        }
        String dbServerCreation = args[0];
        // Without the host argument, the usage text is printed and the process exits.
        if (args.length < 2) {
            if (isWindows) {
                ConsoleOut.println("Usage: Specify IpAddress of New AppServer.\n\nExample: " + ("false".equals(dbServerCreation) ? "AppScalingSetup.bat" : "HAPostgreSQLAppSetup.bat" ) + " <FDQN(Fully Qualified Domain Name)>");
            } else {
                ConsoleOut.println("Usage: Specify IpAddress of New AppServer.\n\nExample: " + ("false".equals(dbServerCreation) ? "AppScalingSetup.sh" : "HAPostgreSQLAppSetup.sh" ) + " <FDQN(Fully Qualified Domain Name>");
            }
            System.exit(0);
        }
        String homeDir = AppResources.SERVER_HOME;
        Date today = Calendar.getInstance().getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd");
        String dateFormat = formatter.format(today);
        String logFileName = "/logs/appServerPack-" + dateFormat + ".txt";
        String logFile = homeDir + logFileName;
        LoggerUtil.initLog("replication", 0, false);
        String finalHostName;
        StandAloneQueryExecuter queryExecuter = new StandAloneQueryExecuter();
        try
        {
            // The database connection opened here is closed by stopDBAndCloseConnection in the
            // finally block, whatever the outcome.
            StandAloneQueryExecuter.initializeDBConnection();
            String dnsName = args[1];
            boolean isValidIp = StandAloneUtils.validateInput("^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$", dnsName);
            String zipFileName = "AppServerPack_" + dnsName + ".zip";
            String hostname = null;
            String ipAddress = null;
            boolean isHostnameResolved = true;
            // An IP argument is reverse-resolved to a host name, and a name argument is
            // forward-resolved to an IPv4 address, which may come back null.
            if (isValidIp) {
                ipAddress = dnsName;
                hostname = HAUtils.getHostName(dnsName);
                // A null result, or a result that is itself an IPv4 string, counts as unresolved,
                // and the RuntimeException below aborts the run.
                if (hostname == null || StandAloneUtils.validateInput("^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$", hostname)) {
                    isHostnameResolved = false;
                }
            } else {
                hostname = dnsName;
                ipAddress = HAUtils.getIPV4Address(dnsName);
            }

            if (isValidIp && isHostnameResolved == false) {
                throw new RuntimeException("DNS name could not be resolved. Please provide the DNS name directly instead of the IP address!!");
            }
            // Keeps the text before the first dot, so "app01.corp.local" becomes "app01". This
            // short name is used for validation and registration.
            finalHostName = (hostname.contains(".")) ? hostname.substring(0, hostname.indexOf('.')) : hostname;
            isPackCreationAllowed(finalHostName, ipAddress, dbServerCreation);

            // The zip goes under <home>/replication, which is created when missing. Its name
            // embeds args[1] exactly as given.
            Path customOutputDir = Paths.get(homeDir + "/replication/");
            Files.createDirectories(customOutputDir);

            Path zipFilePath = customOutputDir.resolve(zipFileName);

            // Paths are relative to the server home, and each zip entry name uses forward slashes
            // whatever the OS separator.
            String[] filePaths = new String[] {"conf" + File.separator + "server.xml",
                                               "conf" + File.separator + "customer-config.xml",
                                               "conf" + File.separator + "database_params.conf",
                                               "conf" + File.separator + "manage_key.conf"};
            Path baseDir = Paths.get(homeDir);
            // In HA mode, this server's name replaces localhost in the packed JDBC URL so that the
            // new server points at this server's database.
            String currentServerName = ClientUtil.getServerName();
            // The StartDBServer setting is written to this server's customer config before
            // zipping, so the packed customer-config.xml carries the value false.
            ServerUtil.updateCustomerConfProp(homeDir, "StartDBServer", false);
            try (ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFilePath.toFile()))) {

                for (String filePathStr : filePaths) {
                    Path filePath = baseDir.resolve(filePathStr);

                    FileInputStream fileInputStream = null;
                    BufferedReader reader = null;
                    try {
                        ZipEntry zipEntry = new ZipEntry(filePathStr.replace(File.separator, "/"));
                        zipOutputStream.putNextEntry(zipEntry);

                        // In HA mode, database_params.conf is copied line by line. On a line
                        // starting with a localhost PostgreSQL URL, every "localhost" becomes the
                        // current server name, e.g. "//localhost:1234/db" turns into
                        // "//srv1:1234/db". Lines are re-terminated with the platform separator
                        // and written as UTF-8.
                        if ("true".equals(dbServerCreation) && filePathStr.endsWith("database_params.conf")) {
                            reader = new BufferedReader(new FileReader(filePath.toFile()));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                if (line.startsWith("url=jdbc:postgresql://localhost") && line.contains("localhost")) {
                                    line = line.replace("localhost", currentServerName);
                                }
                                zipOutputStream.write((line + System.lineSeparator()).getBytes(StandardCharsets.UTF_8));
                            }
                        } else {
                            // The other files are copied byte for byte in 1 KB chunks.
                            fileInputStream = new FileInputStream(filePath.toFile());
                            byte[] buffer = new byte[1024];
                            int length;
                            while ((length = fileInputStream.read(buffer)) > 0) {
                                zipOutputStream.write(buffer, 0, length);
                            }
                        }
                    } finally {
                        // Streams are closed and the entry is closed in finally, so a read failure
                        // still closes the current entry before the exception leaves the loop.
                        if (fileInputStream != null) {
                            fileInputStream.close();
                        }
                        if (reader != null) {
                            reader.close();
                        }
                        zipOutputStream.closeEntry();
                    }
                }
            }
            // The server is registered only after every entry has been written, so a failure while
            // zipping leaves no new Ptrx_ServerInfo entry.
            addNewServer(finalHostName, ipAddress);

            // The HA setting is enabled even without an IP. The pg_hba and listen_addresses edits
            // need an address, so an unresolved host gets only the manual-edit notice.
            if ("true".equals(dbServerCreation)) {
                if (ipAddress == null) {
                    ConsoleOut.println("*** IP address could not be resolved. Please add a manual entry in the pg_hba.conf file ***");
                }
                ServerUtil.enableOrDisableServerArchConfig("HighAvailabilityPgsql", String.valueOf(true));
                if (ipAddress != null) {
                    // pg_hba receives the argument when it was an IP, and otherwise the resolved
                    // address.
                    updateHostInPghba(isValidIp ? dnsName : ipAddress);
                    updateListenAddress(homeDir, ipAddress);
                }
            }
            ConsoleOut.println("\n Secondary Server AppServerPack.zip is available in " + homeDir + File.separator + "replication directory.\nMove and extract the zip file under " + StandAloneUtils.prod_name + " installation directory of " + dnsName + " (Secondary server).\n");
        } catch(RuntimeException e) {
            ConsoleOut.println(e.getMessage());
            LOG.log(Level.SEVERE, e.getMessage());
        } catch(Exception e) {
            ConsoleOut.println(e.getMessage());
        } finally {
            // Shuts down the database and exits the process on success and failure alike.
            queryExecuter.stopDBAndCloseConnection();
            System.exit(0);
        }
    }

    /**
     * Returns normally when the pack may be built, and otherwise throws a RuntimeException whose
     * message is shown to the user. Rows are loaded once under the SERVERID and OPERATIONS
     * criteria and then filtered in memory by SERVER_DNS, first against the short host name and
     * then against the IP.
     */
    public static void isPackCreationAllowed(String dnsName, String ipAddress, String dbServerCreation) throws Exception {
        if(HAUtils.isHAConfirued()) {
            throw new RuntimeException("Currently configured in a High Availability (HA) setup");
        }
        Criteria criteria = new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVERID"), (Integer) 0, 1).and(new Criteria(Column.getColumn("Ptrx_ServerInfo", "OPERATIONS"), "enabled", 0));
        DataObject dataObject = DataAccess.get("Ptrx_ServerInfo", criteria);
        Criteria dnsCriteria = new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVER_DNS"), dnsName, 0);
        Criteria ipCriteria = new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVER_DNS"), ipAddress, 0);
        Row row = dataObject.getRow("Ptrx_ServerInfo", dnsCriteria);
        if (row != null){
            String serverType = row.getString("SERVER_TYPE");
            // A row for this host name whose type contains "sdms" is already a secondary server.
            if(serverType.contains("sdms")) {
                throw new RuntimeException("The DNS name " + dnsName + " is already mapped to a secondary server.");
            }
        }

        // The app-scaling pack ("false") is refused on the bundled database; HA mode skips this
        // check.
        if ("false".equals(dbServerCreation) && RelationalAPI.getInstance().getDBAdapter().isBundledDB()) {
        	throw new RuntimeException("AppScaling not supported for bundled database");
        }
           
        row = dataObject.getRow("Ptrx_ServerInfo", ipCriteria);
        if (row != null){
            String serverType = row.getString("SERVER_TYPE");
            // Refuses when the stored type text is contained in "roserver", as with the type
            // "roserver" itself.
            if("roserver".contains(serverType)) {
                throw new RuntimeException("The DNS name " + dnsName + " is already mapped to a secondary server.");
            }
        } else {
            // Without an IP match, the loaded rows are counted under the "sdms" and "roserver"
            // criteria. In HA mode, 2 or more sdms rows, or more than 1 roserver row, refuse: one
            // sdms row passes and two fail. Otherwise the sdms count must stay below
            // ServerUtil.sdmsMaxNodes and there must be no roserver row.
            criteria = new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVER_TYPE"), "sdms", 12);
            long serverCount = dataObject.getRowsAsStream("Ptrx_ServerInfo", criteria).count();
            Criteria roCriteria = new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVER_TYPE"), "roserver", 12);
            long roServerCount = dataObject.getRowsAsStream("Ptrx_ServerInfo", roCriteria).count();
            boolean isHaPsqlEnabled = ServerUtil.isHAPgsqlEnabled();
            if(isHaPsqlEnabled || "true".equals(dbServerCreation)){
                if(serverCount >= 2){
                    throw new RuntimeException("A secondary server is already configured in your environment. Please remove the existing secondary server configuration " +
                                               "before proceeding with the setup pack creation for another.");
                } else if (roServerCount > 1) {
                    throw new RuntimeException(" A Read-Only server is already configured in your environment. Please remove the existing Read-Only server configuration " +
                                               "before proceeding with the setup pack creation for another.");
                }
            } else if (serverCount >= ServerUtil.sdmsMaxNodes) {
                throw new RuntimeException("A secondary server is already configured in your environment. Please remove the existing secondary server configuration " +
                                           "before proceeding with the setup pack creation for another.");
            } else if(roServerCount != 0) {
                throw new RuntimeException("A Read-Only server is already configured in your environment. Please remove the existing Read-Only server configuration before proceeding " +
                                           "with the setup pack creation for another.");
            }
        }
    }

    /**
     * Stores the new server with type "secondary-sdms", which contains the "sdms" text tested by
     * the DNS check in isPackCreationAllowed.
     */
    public static void addNewServer(String serverName, String ipAddress) throws Exception {
        ServerUtil.addInitialEntry(serverName, ipAddress, "secondary-sdms");
    }

    /**
     * Adds an md5 host rule for the database user at address/32 to pg_hba.conf under the
     * server.home property. The file is read fully and then rewritten, and the rule is appended
     * only when no line already covers the address. Failures are printed and logged rather than
     * thrown; only closing the input stream can still throw.
     */
    public static void updateHostInPghba(String ipAddress) throws Exception {
        FileInputStream fileInputStream = null;
        try {
            String home = System.getProperty("server.home");
            Properties dbProp = PassTrixDBOnPremUtil.getDatabaseConnProperties(true);
            String userName = dbProp.getProperty("username");
            String pgsqlConfFile = home + File.separator + "pgsql" + File.separator + "data" + File.separator + "pg_hba.conf";
            File file = new File(pgsqlConfFile);
            InputStreamReader inputStreamReader = null;
            BufferedReader bufferedReader = null;
            StringBuffer stringBuffer = new StringBuffer();
            boolean isROIPPresent = false;
            fileInputStream = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(fileInputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            String textinLine = bufferedReader.readLine();
            String textToAppend = "host    all             " + userName + "          " + ipAddress + "/32            md5";
            while(textinLine != null) {
                // A line counts as covering the address when it contains it and either has "all"
                // as at least two whitespace-separated words or mentions the database user name.
                if(ipAddress != null && textinLine.contains(ipAddress) && (Arrays.stream(textinLine.split("\\s+"))
                                                                           .filter(word -> "all".equals(word))
                        .count() > 1 || textinLine.contains(userName))) {
                    isROIPPresent = true;
                }
                // Every original line is kept and re-terminated with "\n".
                stringBuffer.append(textinLine + "\n");
                textinLine = bufferedReader.readLine();
            }
            if(!isROIPPresent){
                stringBuffer.append(textToAppend + "\n");
            }
            String fileContent = stringBuffer.toString();
            // Overwrites the file with the original lines, plus the new rule when no existing line
            // covered the address.
            FileWriter fstream = new FileWriter(file);
            BufferedWriter outobj = new BufferedWriter(fstream);
            outobj.write(fileContent);
            outobj.close();
            bufferedReader.close();
            inputStreamReader.close();
        } catch (Exception e) {
            ConsoleOut.println("Error: " + e.getMessage() + "\nFor more details, log file.");
            LOG.log(Level.SEVERE, e.getMessage(), e);
        } finally {
            if (fileInputStream != null) {
                fileInputStream.close();
            }
        }
    }

    public static void updateListenAddress(String home, String ipToAdd) {
        try {
            String configPath = home + File.separator + "pgsql"+ File.separator + "ext_conf"+ File.separator + "postgres_ext.conf";
            Path path = Paths.get(configPath);
            List<String> lines = Files.readAllLines(path);
            boolean found = false;
            boolean updated = false;
            List<String> updatedLines = new ArrayList<>();
            for (String line : lines) {
                if (line.trim().matches("^(#\\s*)?listen_addresses\\s*=.*")) {
                    found = true;
                    // The limit of 2 splits only at the first "=", so any later "=" stays in the
                    // value.
                    String valuePart = line.split("=", 2)[1].trim();
                    String valueClean = valuePart.replaceAll("['\"]", "").replaceAll("#.*", "").trim();
                    if ("*".equals(valueClean)) {
                        updatedLines.add(line);
                        continue;
                    }
                    // Split and add new IP if not present
                    Set<String> hosts = new LinkedHashSet<>(Arrays.asList(valueClean.split("\\s*,\\s*")));
                    if (hosts.contains(ipToAdd)) {
                        updatedLines.add(line);
                    } else {
                        hosts.add(ipToAdd);
                        String newLine = "listen_addresses = '" + String.join(",", hosts) + "'";
                        updatedLines.add(newLine);
                        updated = true;
                    }
                } else {
                    updatedLines.add(line);
                }
            }
            if (!found) {
                String newLine = "listen_addresses = '" + ipToAdd + "'";
                updatedLines.add(newLine);
                updated = true;
            }
            if (updated) {
                Files.write(path, updatedLines);
            }
        } catch (IOException e) {
            LOG.log(Level.SEVERE, e.getMessage(), e);
        }
    }
}
