/*
 * Measures disk usage of the server's working directories, stores it in the
 * Ptrx_Directory_Load_Info table, and builds diagnostic output for a support page.
 * getDirectoryLoadDetails scans the directories into DirectoryLoadDetails objects keyed by label.
 * addDirectoryLoadDetails inserts them all at once, updateDirectoryLoadDetails writes them one by
 * one, and retrieveDirectoryLoadDetails reads the table back grouped by filesystem root.
 * reportIssueViaMail checks form parameters, escapes the description and appends an HTML summary
 * from getTroubleShootingInfo before sending mail. generateLogsZip runs a batch script in the bin
 * directory and reports the outcome as a status/message JSON object.
 */
package com.adventnet.passtrix.diagnostictool;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.runnable.DirectoryLoadDetailsUpdateJob;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.Threads.PMPRunnablePriority;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiagnosticToolUtils {
    /**
     * These labels serve both as keys of the map from getDirectoryLoadDetails and as the
     * DIRECTORY_NAME values that updateQueryHelper matches rows by, so renaming one orphans rows
     * already stored under the old name.
     */
    public static final String BIN_DIRECTORY = "Bin Directory";
    public static final String LOGS_DIRECTORY = "Logs Directory";
    public static final String PGSQL_DIRECTORY = "PgSQL Directory";
    public static final String DB_BACKUP_DIRECTORY = "Database Backup Directory";
    public static final String SESSION_RECORDING_DIRECTORY = "Session Recording Directory";
    /**
     * Returns a single row: database name, server address and port, current user, the
     * max_connections setting and the number of rows in pg_stat_activity.
     */
    public static final String PGSQL_QUERY_TO_RETRIEVE_DB_INFO = "SELECT current_database() AS dbname,inet_server_addr() AS dbhost,inet_server_port() AS dbport,current_user AS loggedinuser,setting AS maxconnection,(SELECT COUNT(*) FROM pg_stat_activity) AS noOfConnectionsUsed FROM pg_settings WHERE name = 'max_connections';";
    /**
     * Contains one ? placeholder, compared with the session host name, which the caller must bind
     * before running the query.
     */
    public static final String MSSQL_QUERY_TO_RETRIEVE_DB_INFO = "SELECT DB_NAME() AS dbname,@@SERVERNAME AS dbhost,(SELECT TOP 1 c.local_tcp_port FROM sys.dm_exec_connections c JOIN sys.dm_exec_sessions s ON c.session_id = s.session_id WHERE s.host_name = ? and c.session_id = @@SPID) AS dbport, SUSER_NAME() AS loggedinuser,(SELECT value FROM sys.configurations WHERE name = 'user connections') AS maxconnection,(SELECT COUNT(*) FROM sys.dm_exec_sessions WHERE is_user_process = 1) AS noOfConnectionsUsed;";
    /**
     * Alphabet of 62 letters and digits that generateRandomString draws from.
     */
    public static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static Logger logger = Logger.getLogger(DiagnosticToolUtils.class.getName());

    /**
     * Builds the {"key","value"} pair shape that messageBuilder later reads back with getString.
     */
    public static JSONObject constructJsonData(String key, String value){
        JSONObject result = new JSONObject();
        result.put("key", key);
        result.put("value", value);
        return result;
    }

    /**
     * Start time is derived as the current time minus JVM uptime and formatted in the default time
     * zone on a 12-hour clock with an AM/PM marker.
     */
    public static String getServerStartTime() {
        String startTime = "";

        RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
        long uptime = runtimeMXBean.getUptime();
        long startTimeMillis = System.currentTimeMillis() - uptime;

        Date startDate = new Date(startTimeMillis);
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMMM yyyy hh:mm:ss a");
        startTime = sdf.format(startDate);

        return startTime;
    }

    /**
     * Sums file lengths recursively and returns 0 for a path that is not a directory. A directory
     * whose listFiles returns null, such as an unreadable one, adds nothing.
     */
    public static long getDirectorySize(File directory) {
        long size = 0;
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        size += getDirectorySize(file);
                    } else {
                        size += file.length();
                    }
                }
            }
        }
        return size;
    }

    /**
     * toRealPath requires the path to exist and resolves links, so a missing directory raises
     * IOException and the method returns null. retrieveDirectoryLoadDetails then uses that null as
     * a map key.
     */
    private static String getRootPath(String parentPathStr) {
        try {
            File parent = new File(parentPathStr);
            Path parentPath = parent.toPath().toRealPath();

            Path rootPath = parentPath.getRoot();
            return rootPath.toString();

        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The MB/GB threshold is 1024³ bytes. For example, 524288 bytes gives "0.50 MB" and 1610612736
     * bytes gives "1.50 GB". A null input, which is stored for external directories, gives "NA".
     */
    public static String bytesToMbOrGb(Long bytes) {
        long BYTES_IN_MB = 1024 * 1024;
        long BYTES_IN_GB = BYTES_IN_MB * 1024;
        if(bytes==null){
            return "NA";
        }
        if (bytes < BYTES_IN_GB) {
            double megaByte = bytes.doubleValue() / BYTES_IN_MB;
            return String.format("%.2f MB", megaByte);
        } else {
            double gigaByte = bytes.doubleValue() / BYTES_IN_GB;
            return String.format("%.2f GB", gigaByte);
        }
    }

    /**
     * External entries get null space and size, because the path is not measured at all.
     */
    private static DirectoryLoadDetails constructLoadDetailsObject(File directory, String directoryName, Boolean isExternal){
        DirectoryLoadDetails directoryLoadDetails = new DirectoryLoadDetails();
        directoryLoadDetails.setDirectoryName(directoryName);
        directoryLoadDetails.setDirectoryPath(directory.getAbsolutePath());
        directoryLoadDetails.setExternal(isExternal);
        if(!isExternal) {
            // getTotalSpace and getFreeSpace describe the partition that holds the directory, so
            // directories on the same drive report the same two values.
            directoryLoadDetails.setTotalSpace(directory.getTotalSpace());
            directoryLoadDetails.setFreeSpace(directory.getFreeSpace());
            directoryLoadDetails.setDirectorySize(getDirectorySize(directory));
        }
        else{
            directoryLoadDetails.setTotalSpace(null);
            directoryLoadDetails.setFreeSpace(null);
            directoryLoadDetails.setDirectorySize(null);
        }
        return directoryLoadDetails;
    }

    /**
     * Bin, logs and session recording directories are included only when they exist. The PgSQL and
     * backup entries are always included and are flagged external when absent, so the map always
     * holds at least those two entries.
     */
    private static HashMap<String, DirectoryLoadDetails> getDirectoryLoadDetails() throws Exception{
        HashMap<String, DirectoryLoadDetails> directoryLoadDetailsMap = new HashMap<>();
        String workingDirectoryPath = PasstrixliteUtil.getSystemProperty("server.dir");
        File workingDirectory = new File(workingDirectoryPath);
        File binDirectory = new File(workingDirectory, "bin");
        File logsDirectory = new File(workingDirectory, "logs");
        File pgsqlDirectory = new File(workingDirectory, "pgsql");

        String backupDirectoryPath = PMPUtils.getBackUpPath();
        File backupDirectory;
        // A null, empty or "NOTSET" backup path falls back to the Backup folder under the working
        // directory. The equals calls come first, so a null path reaches the null test without an
        // exception.
        if (!"".equals(backupDirectoryPath) && !"NOTSET".equals(backupDirectoryPath) && backupDirectoryPath != null) {
            backupDirectory = new File(backupDirectoryPath);
        } else {
            backupDirectory = new File(workingDirectory, "Backup");
        }

        String recordingDirectoryPath = PMPUtils.getExternalRecSessionLocation();
        File recordingDirectory;
        if (!"".equals(recordingDirectoryPath) && !"NOTSET".equals(recordingDirectoryPath) && recordingDirectoryPath != null) {
            recordingDirectory = new File(recordingDirectoryPath);
        } else {
            recordingDirectory = new File(workingDirectory, "recorded_files");
        }

        if(isDirectoryExist(binDirectory)) {
            directoryLoadDetailsMap.put(BIN_DIRECTORY, constructLoadDetailsObject(binDirectory, BIN_DIRECTORY, false));
        }
        if(isDirectoryExist(logsDirectory)){
            directoryLoadDetailsMap.put(LOGS_DIRECTORY, constructLoadDetailsObject(logsDirectory, LOGS_DIRECTORY, false));
        }
        if(isDirectoryExist(pgsqlDirectory)){
            directoryLoadDetailsMap.put(PGSQL_DIRECTORY, constructLoadDetailsObject(pgsqlDirectory, PGSQL_DIRECTORY, false));
        }else {
            directoryLoadDetailsMap.put(PGSQL_DIRECTORY, constructLoadDetailsObject(pgsqlDirectory, PGSQL_DIRECTORY, true));
        }
        if(isDirectoryExist(recordingDirectory)){
            directoryLoadDetailsMap.put(SESSION_RECORDING_DIRECTORY, constructLoadDetailsObject(recordingDirectory, SESSION_RECORDING_DIRECTORY, false));
        }
        if(isDirectoryExist(backupDirectory)){
            directoryLoadDetailsMap.put(DB_BACKUP_DIRECTORY, constructLoadDetailsObject(backupDirectory, DB_BACKUP_DIRECTORY, false));
        }else{
            directoryLoadDetailsMap.put(DB_BACKUP_DIRECTORY, constructLoadDetailsObject(backupDirectory, DB_BACKUP_DIRECTORY, true));
        }

        return directoryLoadDetailsMap;
    }

    /**
     * Inserts one row per scanned directory in a single DataObject and does not check for existing
     * rows. retrieveDirectoryLoadDetails calls it only when the table is empty.
     */
    public static void addDirectoryLoadDetails() throws Exception{
        HashMap<String, DirectoryLoadDetails> directoryLoadDetailsMap = getDirectoryLoadDetails();
        DataObject dataObject = PersistenceHandler.getNewDO();
        for(DirectoryLoadDetails details: directoryLoadDetailsMap.values()){
            Row row = new Row("Ptrx_Directory_Load_Info");
            row.set("DIRECTORY_NAME", details.getDirectoryName());
            row.set("TOTAL_SPACE", details.getTotalSpace());
            row.set("FREE_SPACE", details.getFreeSpace());
            row.set("OCCUPIED_SPACE", details.getDirectorySize());
            row.set("DIRECTORY_PATH", details.getDirectoryPath());
            row.set("IS_EXTERNAL", details.getExternal());
            dataObject.addRow(row);
        }
        PersistenceHandler.update(dataObject);
    }

    /**
     * Directories missing from the current scan, such as a deleted logs folder, keep their
     * previously stored row, because only keys present in the map are written.
     */
    public static void updateDirectoryLoadDetails() throws Exception {
        HashMap<String, DirectoryLoadDetails> directoryLoadDetailsMap = getDirectoryLoadDetails();
        for (String key : directoryLoadDetailsMap.keySet()) {
            updateQueryHelper(key, directoryLoadDetailsMap.get(key));
        }
    }

    /**
     * Writes by DIRECTORY_NAME: an existing row is changed in place with an update query,
     * otherwise a new row is inserted. The name itself is never changed, because it is the match
     * key.
     */
    private static void updateQueryHelper(String criteriaValue, DirectoryLoadDetails loadDetails) throws Exception{
        DataObject dobj = PersistenceHandler.getObjects("Ptrx_Directory_Load_Info",new Criteria(new Column("Ptrx_Directory_Load_Info", "DIRECTORY_NAME"), criteriaValue,0));
        if(dobj.containsTable("Ptrx_Directory_Load_Info")){
            UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_Directory_Load_Info");
            Criteria criteria = new Criteria(new Column("Ptrx_Directory_Load_Info", "DIRECTORY_NAME"),criteriaValue,0);
            updateQuery.setCriteria(criteria);
            updateQuery.setUpdateColumn("TOTAL_SPACE",loadDetails.getTotalSpace());
            updateQuery.setUpdateColumn("FREE_SPACE",loadDetails.getFreeSpace());
            updateQuery.setUpdateColumn("OCCUPIED_SPACE",loadDetails.getDirectorySize());
            updateQuery.setUpdateColumn("DIRECTORY_PATH",loadDetails.getDirectoryPath());
            updateQuery.setUpdateColumn("IS_EXTERNAL",loadDetails.getExternal());
            PersistenceHandler.persistence.update(updateQuery);
        }else{
            DataObject dataObject = PersistenceHandler.getNewDO();
            Row row = new Row("Ptrx_Directory_Load_Info");
            row.set("DIRECTORY_NAME", loadDetails.getDirectoryName());
            row.set("TOTAL_SPACE", loadDetails.getTotalSpace());
            row.set("FREE_SPACE", loadDetails.getFreeSpace());
            row.set("OCCUPIED_SPACE", loadDetails.getDirectorySize());
            row.set("DIRECTORY_PATH", loadDetails.getDirectoryPath());
            row.set("IS_EXTERNAL", loadDetails.getExternal());
            dataObject.addRow(row);
            PersistenceHandler.update(dataObject);
        }
    }

    /**
     * Local directories are grouped under their filesystem root, for example two directories on
     * one drive share one list. Each external entry gets a separate group keyed by its root, "@"
     * and ten random characters.
     */
    public static HashMap<String, ArrayList<DirectoryLoadDetails>> retrieveDirectoryLoadDetails() throws Exception{
        HashMap<String, ArrayList<DirectoryLoadDetails>> groupedLoadDetails = new HashMap<>();
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("Ptrx_Directory_Load_Info"));
        Column column= new Column("Ptrx_Directory_Load_Info","*");
        selectQuery.addSelectColumn(column);
        DataObject dataObject = PersistenceHandler.persistence.get(selectQuery);
        // When no rows come back, the table is seeded and the method calls itself. Seeding always
        // inserts at least the PgSQL and backup rows, so the second call reads those rows.
        if(dataObject.containsTable("Ptrx_Directory_Load_Info")){
            Iterator iterator = dataObject.getRows("Ptrx_Directory_Load_Info");
            while(iterator.hasNext()) {
                Row row = (Row) iterator.next();
                DirectoryLoadDetails loadDetails = new DirectoryLoadDetails();
                loadDetails.setDirectoryName(row.getString("DIRECTORY_NAME"));
                loadDetails.setTotalSpace(row.getLong("TOTAL_SPACE"));
                loadDetails.setFreeSpace(row.getLong("FREE_SPACE"));
                loadDetails.setDirectorySize(row.getLong("OCCUPIED_SPACE"));
                loadDetails.setDirectoryPath(row.getString("DIRECTORY_PATH"));
                loadDetails.setExternal(row.getBoolean("IS_EXTERNAL"));
                // The root is resolved again from the stored path at read time, so a directory
                // that has since disappeared yields a null root.
                String rootPath = getRootPath(loadDetails.getDirectoryPath());
                // Local directories are grouped by drive root; external ones each get a unique key
                if(loadDetails.getExternal()==false && groupedLoadDetails.containsKey(rootPath)){
                    groupedLoadDetails.get(rootPath).add(loadDetails);
                }else{
                    rootPath = loadDetails.getExternal() ? rootPath+"@"+generateRandomString(10): rootPath;
                    ArrayList<DirectoryLoadDetails> loadDetailList = new ArrayList<>();
                    loadDetailList.add(loadDetails);
                    groupedLoadDetails.put(rootPath, loadDetailList);
                }
            }
        }
        else {
            addDirectoryLoadDetails();
            groupedLoadDetails = retrieveDirectoryLoadDetails();
        }
        return groupedLoadDetails;
    }

    /**
     * Starts with a localized lead-in and appends four HTML sections. It relies on the JSON layout
     * returned by DiagnosticToolController: system details sit under systemInfo.generalDetails,
     * while the other three are top-level arrays.
     */
    public static  String getTroubleShootingInfo(HttpServletRequest request) throws Exception {

        StringBuilder message = new StringBuilder(I18NUtil.getMsg("java.admin.Support.Diagnostic_Tool.Report_Issue.Troubleshooting_Mail_Content"));

        JSONObject productInformation = DiagnosticToolController.getProductInformation(request);
        JSONObject systemInformation = DiagnosticToolController.getSystemInformation();
        JSONObject databaseInformation = DiagnosticToolController.getDatabaseInformation();
        JSONObject jvmMemoryInformation = DiagnosticToolController.getJvmMemoryInformation();

        message.append(messageBuilder("Product Information",productInformation.getJSONArray("productInfo")));
        message.append(messageBuilder("System Information",systemInformation.getJSONObject("systemInfo").getJSONArray("generalDetails")));
        message.append(messageBuilder("Database Information",databaseInformation.getJSONArray("databaseInfo")));
        message.append(messageBuilder("JVM Memory Information",jvmMemoryInformation.getJSONArray("jvmMemoryInfo")));

        return message.toString();

    }
    /**
     * Produces a bold title followed by one "key : value" line per array element, with lines
     * separated by <br>. Each element must carry string "key" and "value" fields, or getString
     * throws.
     */
    private static String messageBuilder(String title,JSONArray array) {
        StringBuilder message = new StringBuilder();
        message.append("<br><strong>"+title+":</strong> <br>");
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            String key = jsonObject.getString("key");
            String value = jsonObject.getString("value");
            message.append(key).append(" : ").append(value).append("<br>");
        }
        return message.toString();
    }

    /**
     * Works one character at a time, so "&" produced by one replacement is never escaped again.
     * For example, a<b becomes a&lt;b. The text must not be null.
     */
    private static String escapeHtml(String text) {
        StringBuilder escaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&#39;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * Hands a DirectoryLoadDetailsUpdateJob to the framework's thread API at anonymous priority
     * and returns without waiting for the scan.
     */
    public static void runUpdateTaskInNewThread(){
        DirectoryLoadDetailsUpdateJob job = new DirectoryLoadDetailsUpdateJob();
        job.setPriority(PMPRunnablePriority.ANONYMOUS);
        PasstrixAPIFactory.getThreadsApi().postNewJob(job,1);
    }

    /**
     * exists is checked before isDirectory, so a regular file with the expected name counts as
     * absent.
     */
    private static boolean isDirectoryExist(File directory){
        return directory.exists() && directory.isDirectory();
    }

    public static String getPgsqlQueryToRetrieveDbInfo(){
        return PGSQL_QUERY_TO_RETRIEVE_DB_INFO;
    }

    public static String getMssqlQueryToRetrieveDbInfo(){
        return MSSQL_QUERY_TO_RETRIEVE_DB_INFO;
    }

    /**
     * Uses the shared SecureRandom. Ten characters from the 62-character alphabet make key
     * collisions between external groups unlikely within one call.
     */
    private static String generateRandomString(int length) {
        StringBuilder stringBuilder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            int randomIndex = RANDOM.nextInt(CHARACTERS.length());
            stringBuilder.append(CHARACTERS.charAt(randomIndex));
        }
        return stringBuilder.toString();
    }

    /**
     * Fails without starting a process when bin/DiagnosticTool.bat is missing. Success requires
     * exit code 0, and that success message includes the logs directory path.
     */
    public static JSONObject generateLogsZip(){
        JSONObject result=new JSONObject();
        File workingDirectory = new File(PasstrixliteUtil.getSystemProperty("server.dir"));
        File binDirectory = new File(workingDirectory, "bin");
        File logsDirectory = new File(workingDirectory, "logs");
        File diagnosticToolBat = new File(binDirectory,"DiagnosticTool.bat");
        if(!diagnosticToolBat.exists()){
            result.put("status",false);
            result.put("message",I18NUtil.getMsg("jsp.admin.Support.Report_Issue_Form.LogsZipGeneration.Failure"));
            return  result;
        }
        try {
            ProcessBuilder processBuilder = new ProcessBuilder(diagnosticToolBat.getAbsolutePath());
            // Runs with bin as the working directory, so relative paths inside the script resolve
            // there.
            processBuilder.directory(binDirectory);
            logger.log(Level.INFO,"Going to execute DiagnosticTool.bat");
            // Stderr is merged into stdout so that draining the one input stream below is enough
            // to keep both pipes empty.
            processBuilder.redirectErrorStream(true);
            Process process = processBuilder.start();
            try (InputStream processOutput = process.getInputStream()) {
                byte[] buffer = new byte[8192];
                while (processOutput.read(buffer) != -1) {
                    // Output is drained so the script never blocks on a full pipe.
                }
            }
            // Blocks the calling thread until the script exits. IOException from start and
            // InterruptedException from this wait both produce the generic failure result.
            int exitCode = process.waitFor();
            logger.log(Level.INFO,"Executed DiagnosticTool.bat successfully");
            if(exitCode==0){
                result.put("status",true);
                result.put("message",I18NUtil.getMsg("jsp.admin.Support.Report_Issue_Form.LogsZipGeneration.Success",new String[]{logsDirectory.getAbsolutePath()}));
                return result;
            }else {
                result.put("status",false);
                result.put("message",I18NUtil.getMsg("jsp.admin.Support.Report_Issue_Form.LogsZipGeneration.Failure"));
                return  result;
            }
        } catch (IOException | InterruptedException exception) {
            result.put("status",false);
            result.put("message",I18NUtil.getMsg("jsp.admin.Support.Report_Issue_Form.LogsZipGeneration.Failure"));
            return  result;
        }
    }
    /**
     * Checks run in this order: acknowledgement, email format, subject, then description. Every
     * failed check returns the same generic error message, and only a failed send gets its own
     * message.
     */
    public static JSONObject reportIssueViaMail(HttpServletRequest request) throws Exception {
        JSONObject result = new JSONObject();
        String emailId = request.getParameter("emailId");
        String ticketId = request.getParameter("ticketId");
        String subject = request.getParameter("subject");
        String description = request.getParameter("description");
        // Boolean(String) is true only for "true" in any letter case, so a missing parameter
        // counts as not acknowledged.
        boolean acknowledgement  = new Boolean(request.getParameter("acknowledgement"));

        if(acknowledgement) {
            if (emailId != null && ClientUtil.validateInput("(?i)[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$", emailId)) {
                String fromAddress = emailId;
                String[] toAddress = {"product-support@vendor.example"};
                if(FeatureEditionMapper.isPAM()) {
                    toAddress[0] = "suite-support@vendor.example";
                }

                if (subject != null && !"".equals(subject)) {
                    if (description != null && !"".equals(description)) {
                        // Escaping must come before the newline replacement, otherwise the
                        // inserted <br> tags would be escaped into visible text.
                        description = escapeHtml(description).replace("\n", "<br>");
                        if (ticketId != null && !"".equals(ticketId)) {
                            // For example, subject "Login fails" with ticketId "123" becomes
                            // "Login fails [Ticket Id : 123]".
                            subject += " [Ticket Id : " + ticketId + "]";
                        }
                        // The troubleshooting HTML is appended after escaping, so its markup
                        // renders in the text/html mail.
                        description += getTroubleShootingInfo(request);

                        // The user-supplied address is used as the sender, and the body is sent as
                        // UTF-8 HTML.
                        boolean isSent = ClientUtil.sendMail(fromAddress, toAddress, subject, description, null, "text/html;charset=UTF-8", true);
                        if (isSent) {
                            boolean status = true;
                            String message = I18NUserUtil.getMsg("jsp.admin.Support.Report_Issue_Form.Mail_Sent_Successfully");
                            result.put("status", status);
                            result.put("message", message);
                            return result;
                        } else {
                            boolean status = false;
                            String message = I18NUserUtil.getMsg("jsp.admin.Support.Report_Issue_Form.Mail_Not_Sent");
                            result.put("status", status);
                            result.put("message", message);
                            return result;
                        }
                    } else {
                        boolean status = false;
                        String message = I18NUserUtil.getMsg("jsp.admin.Support.Report_Issue_Form.Error_While_Sending_Mail");
                        result.put("status", status);
                        result.put("message", message);
                        return result;
                    }
                } else {
                    boolean status = false;
                    String message = I18NUserUtil.getMsg("jsp.admin.Support.Report_Issue_Form.Error_While_Sending_Mail");
                    result.put("status", status);
                    result.put("message", message);
                    return result;
                }
            } else {
                boolean status = false;
                String message = I18NUserUtil.getMsg("jsp.admin.Support.Report_Issue_Form.Error_While_Sending_Mail");
                result.put("status", status);
                result.put("message", message);
                return result;
            }
        }else{
            boolean status = false;
            String message = I18NUserUtil.getMsg("jsp.admin.Support.Report_Issue_Form.Error_While_Sending_Mail");
            result.put("status", status);
            result.put("message", message);
            return result;
        }
    }

}
