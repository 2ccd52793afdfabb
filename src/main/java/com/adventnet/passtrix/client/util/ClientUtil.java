/*
 * Gathers static helpers for the web client. The role flags are plain static fields that start
 * false and change only when serverStatus() reads conf/serverstate.conf, so it must run at startup
 * before isSlave() and the other role getters are read; getMasterInfo and getSlaveHost ask
 * PostgreSQL's replication views instead. Server name and port are read once into static fields at
 * class load, in declaration order. Conf, agent and replication paths all hang off the server.home
 * property. The remaining methods are stateless checks and escapes, most of which pass null
 * through.
 */
package com.adventnet.passtrix.client.util;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.mail.OPMailService;
import com.adventnet.passtrix.passwordpolicy.PasswordPolicyUtil;
import com.adventnet.passtrix.restapi.utils.RestAPIUtils;
import com.adventnet.passtrix.utils.QueryUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Helpers of the web client: the caller's address, mail, input checks and escaping, and the
 * role of this server (primary, replica or read-only).
 */
public class ClientUtil {

    /**
     * Declared first so it is set before the SERVERNAME initializer can reach readFirstLine, which
     * logs through it.
     */
    private static Logger log = Logger.getLogger(ClientUtil.class.getName());

    public static final String SUCCESS = "SUCCESS"; //No I18N

    /**
     * Read once at class load; an unset os.name gives false.
     */
    public static boolean isWindows = System.getProperty("os.name", "").toLowerCase().startsWith("windows"); //No I18N

    /**
     * Fixed at class load; a later change to the demo property is not seen.
     */
    public static boolean isDemo = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("demo", "false")); //No I18N

    public static String demoMessage = I18NUserUtil.getMsg("java.ClientUtil.This_operation_is_not_allowed_in_demo"); //No I18N

    /** Set by serverStatus() from conf/serverstate.conf. */
    public static boolean isSlave = false;
    public static boolean isMSSQLSlave = false;
    public static boolean isPGSQLSlave = false;
    public static boolean isROServer = false;
    /**
     * True when any of the three replica flags is set; kept in step only by serverStatus().
     */
    public static boolean isSlaveServer = false;

    /**
     * Set by setUserPerf() from the user.perf property and read through getUserPerf().
     */
    public static boolean isUserPerf = false;

    /**
     * Stays null until the first serverStatus() call stamps it; later calls leave it as is.
     */
    public static Long serverStartTime = null;

    /**
     * Read once at class load; if server.conf changes later, only getServerName() sees the new
     * name.
     */
    public static String SERVERNAME = getServerName();

    public static String SERVERPORT = getServerPort();

    /**
     * Must come after SERVERPORT, since static fields are set in order and SERVERPORT would still
     * be null otherwise. A non-numeric value falls back, e.g. "8443" gives 8443 but "80a" gives
     * 7272.
     */
    public static int serverPort = SERVERPORT.matches("[0-9]+") ? Integer.parseInt(SERVERPORT) : 7272; //No I18N

    /** Markup that no plain field value may hold. */
    private static final Pattern BLACKLIST = Pattern.compile(
            "(?i)(<\\s*/?\\s*(script|iframe|object|embed|applet|meta|link|style|svg|img|body|form|base|frame)\\b)|(javascript\\s*:)|(vbscript\\s*:)|(data\\s*:\\s*text/html)|(\\bon[a-z]+\\s*=)|(expression\\s*\\()"); //No I18N

    /** Tag openings, comments and character references: plain text carries none of them. */
    private static final Pattern NOT_WHITELISTED = Pattern.compile("(<\\s*[a-zA-Z/!?])|(&#)|(%3[cC]\\s*[a-zA-Z/!?])"); //No I18N

    /**
     * Every conf path hangs off the server.home property, the working directory when it is unset;
     * an empty name gives the conf folder itself.
     */
    private static File confFile(String name) {
        String home = PasstrixliteUtil.getSystemProperty("server.home", "."); //No I18N
        return new File(home + File.separator + "conf" + File.separator + name); //No I18N
    }

    /**
     * Returns the first non-blank line, trimmed; null when the file is missing, unreadable or all
     * blank. serverStatus reads the last such line instead.
     */
    private static String readFirstLine(File file) {
        try {
            if (file.exists()) {
                List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
                for (String line : lines) {
                    if (!line.trim().isEmpty()) {
                        return line.trim();
                    }
                }
            }
        }
        catch (IOException e) {
            log.log(Level.FINE, e.getMessage(), e);
        }
        return null;
    }

    /**
     * The host name of the given address, or the address itself when it has no name.
     */
    public static String getRemoteHost(String address) {
        // Null or blank input is returned as given, not looked up.
        if (address == null || address.trim().isEmpty()) {
            return address;
        }
        try {
            InetAddress inet = InetAddress.getByName(address.trim());
            // Any loopback address, IPv4 or IPv6, is reported as localhost.
            if (inet.isLoopbackAddress()) {
                return "localhost"; //No I18N
            }
            // Does a reverse lookup; when no name is found, InetAddress gives back the address
            // text, and any lookup failure returns the input.
            return inet.getHostName();
        }
        catch (Exception e) {
            return address;
        }
    }

    public static String getRemoteHost(HttpServletRequest request) {
        // A null request gives a null address, which getRemoteHost returns as is.
        return getRemoteHost(getRemoteIPAddress(request));
    }

    public static String getRemoteIPAddress(HttpServletRequest request) {
        if (request == null) {
            return null;
        }
        return request.getRemoteAddr();
    }

    public static String reverseDns(String ipAddress) throws Exception {
        // Unlike getRemoteHost, an unresolvable address throws instead of being returned, and
        // loopback is not renamed.
        return InetAddress.getByName(ipAddress).getCanonicalHostName();
    }

    public static boolean sendMail(String fromAddress, String[] toAddress, String[] ccAddress, String[] bccAddress, String subject, String message, File file, String mimeType, boolean sendInSameThread) throws Exception {
        // All overloads end here; each fills the sender, copy lists or thread flag it omits with
        // null or false.
        return new OPMailService().mailService(fromAddress, toAddress, ccAddress, bccAddress, subject, message, file, mimeType, sendInSameThread);
    }

    public static boolean sendMail(String fromAddress, String[] toAddress, String subject, String message, File file, String mimeType, boolean sendInSameThread) throws Exception {
        return sendMail(fromAddress, toAddress, null, null, subject, message, file, mimeType, sendInSameThread);
    }

    public static boolean sendMail(String[] toAddress, String subject, String message, File file, String mimeType, boolean sendInSameThread) throws Exception {
        return sendMail(null, toAddress, null, null, subject, message, file, mimeType, sendInSameThread);
    }

    public static boolean sendMail(String[] toAddress, String subject, String message, File file, String mimeType) throws Exception {
        return sendMail(null, toAddress, null, null, subject, message, file, mimeType, false);
    }

    /**
     * Reads conf/serverstate.conf (its last non-empty line; "master" when absent) and sets the
     * role flags: "slave" makes this a replica of the database in use, "roserver" a read-only
     * server.
     */
    public static void serverStatus() {
        // Defaults to master, so a missing, blank or unreadable file clears every role flag.
        String state = "master"; //No I18N
        File file = confFile("serverstate.conf"); //No I18N
        try {
            if (file.exists()) {
                // Each non-blank line overwrites the state, so the last one wins; e.g. the lines
                // master then slave give slave.
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    if (!line.trim().isEmpty()) {
                        state = line.trim();
                    }
                }
            }
        }
        catch (IOException e) {
            log.log(Level.FINE, e.getMessage(), e);
        }
        // Reset first so that a later call after the file changes keeps no flag from the earlier
        // role.
        isSlave = false;
        isMSSQLSlave = false;
        isPGSQLSlave = false;
        isROServer = "roserver".equals(state); //No I18N
        // Any text other than slave or roserver, such as a misspelling, leaves every flag false.
        if ("slave".equals(state)) { //No I18N
            if (PersistenceHandler.isMSSQL) {
                isMSSQLSlave = true;
            }
            else if (PersistenceHandler.isPGSQL) {
                isPGSQLSlave = true;
                isMSSQLSlave = true;
            }
            else {
                isSlave = true;
            }
        }
        isSlaveServer = isSlave || isMSSQLSlave || isPGSQLSlave;
        if (serverStartTime == null) {
            serverStartTime = System.currentTimeMillis();
        }
    }

    public static boolean isSlave() {
        return isSlave;
    }

    public static boolean isMSSQLSlave() {
        return isMSSQLSlave;
    }

    public static boolean isPGSQLSlave() {
        return isPGSQLSlave;
    }

    public static boolean isROServer() {
        return isROServer;
    }

    public static boolean isSlaveServer() {
        return isSlaveServer;
    }

    /**
     * The primary this replica follows, as MASTER_SERVER and MASTER_PORT; empty when this server
     * follows none.
     */
    public static Properties getMasterInfo() {
        Properties props = new Properties();
        QueryUtil queryUtil = new QueryUtil();
        ResultSet rs = null;
        try {
            // PostgreSQL's pg_stat_wal_receiver has a row only while this server receives a WAL
            // stream; on a primary no row comes back and the result stays empty.
            rs = queryUtil.executeQuery("SELECT sender_host, sender_port FROM pg_stat_wal_receiver"); //No I18N
            // A row with a null sender_host is skipped as well.
            if (rs.next() && rs.getString(1) != null) {
                props.setProperty("MASTER_SERVER", rs.getString(1)); //No I18N
                props.setProperty("MASTER_PORT", String.valueOf(rs.getInt(2))); //No I18N
            }
        }
        catch (Exception e) {
            // Query errors are logged at FINE and give an empty result, so callers cannot tell
            // them from having no primary.
            log.log(Level.FINE, e.getMessage(), e);
        }
        finally {
            queryUtil.safeClose(rs);
        }
        return props;
    }

    /**
     * The first replica that streams from this server, or null when there is none.
     */
    public static String getSlaveHost() {
        QueryUtil queryUtil = new QueryUtil();
        ResultSet rs = null;
        try {
            // pg_stat_replication lists the replicas connected to this server; with no ORDER BY,
            // which row comes first is up to the database.
            rs = queryUtil.executeQuery("SELECT client_hostname, host(client_addr) FROM pg_stat_replication"); //No I18N
            if (rs.next()) {
                // client_hostname can be null, in which case the client address text stands in.
                return rs.getString(1) != null ? rs.getString(1) : rs.getString(2);
            }
        }
        catch (Exception e) {
            log.log(Level.FINE, e.getMessage(), e);
        }
        finally {
            queryUtil.safeClose(rs);
        }
        return null;
    }

    /**
     * Replica rows are kept by the database's own replication here; the server's row in
     * Ptrx_ServerInfo is removed so that it is registered again by its new role.
     */
    public static void deleteSlaveRow() {
        QueryUtil queryUtil = new QueryUtil();
        try {
            java.util.ArrayList<Object> args = new java.util.ArrayList<>();
            // Uses getServerName() rather than SERVERNAME, so a name changed in server.conf since
            // startup is the one deleted.
            args.add(getServerName());
            queryUtil.executeUpdate("DELETE FROM Ptrx_ServerInfo WHERE SERVER_DNS = ?", args); //No I18N
        }
        catch (Exception e) {
            // Failures are logged, not thrown; the caller gets no signal.
            log.log(Level.INFO, e.getMessage(), e);
        }
        finally {
            queryUtil.safeClose();
        }
    }

    /**
     * The host name written in conf/server.conf, else this machine's name.
     */
    public static String getServerName() {
        // Only the first non-blank line of server.conf counts; further lines are ignored.
        String name = readFirstLine(confFile("server.conf")); //No I18N
        if (name == null) {
            try {
                name = InetAddress.getLocalHost().getHostName();
            }
            catch (Exception e) {
                // Falls back to localhost when the local name cannot be resolved.
                name = "localhost"; //No I18N
            }
        }
        return name;
    }

    /**
     * The host name the server had before server.conf was written anew; null when unchanged.
     */
    public static String getOldServerName() {
        return readFirstLine(confFile("server_old.conf")); //No I18N
    }

    public static void deleteOldServerConfFile() {
        File old = confFile("server_old.conf"); //No I18N
        // A missing file is not an error; only a failed delete of an existing one is logged.
        if (old.exists() && !old.delete()) {
            log.log(Level.INFO, "Could not delete {0}", old); //No I18N
        }
    }

    /**
     * Moves this server's row and the access URL from the old host name to the new one.
     */
    public static void updateServerHostName(String oldServerName, String serverName) {
        QueryUtil queryUtil = new QueryUtil();
        try {
            java.util.ArrayList<Object> args = new java.util.ArrayList<>();
            args.add(serverName);
            args.add(oldServerName);
            queryUtil.executeUpdate("UPDATE Ptrx_ServerInfo SET SERVER_DNS = ? WHERE SERVER_DNS = ?", args); //No I18N
            String accessUrl = PMPUtils.getConfiguration("ACCESSURL"); //No I18N
            // Rewrites only when the URL holds //oldname, e.g. a URL with host old and port 7272
            // becomes the same URL with host new and port 7272. The server row is updated even
            // when the URL is left alone.
            if (accessUrl != null && accessUrl.contains("//" + oldServerName)) {
                updateAccessUrl(accessUrl.replace("//" + oldServerName, "//" + serverName));
            }
        }
        catch (Exception e) {
            // Any failure, in the row update or the URL change, is logged at INFO and not
            // rethrown.
            log.log(Level.INFO, e.getMessage(), e);
        }
        finally {
            queryUtil.safeClose();
        }
    }

    public static void updateAccessUrl(String accessUrl) {
        PMPUtils.updateConfiguration("ACCESSURL", accessUrl); //No I18N
    }

    /**
     * The host of the configured access URL, else this server's name.
     */
    public static String getHostFromAccessUrl() {
        try {
            // Uses the access URL without the organization part; a blank or unparsable URL falls
            // back to the server name.
            String accessUrl = PersistenceHandler.getAccessURLWithOutOrg();
            if (accessUrl != null && !accessUrl.trim().isEmpty()) {
                // E.g. an access URL with host h1 and port 7272 gives h1, without the port.
                return new URL(accessUrl.trim()).getHost();
            }
        }
        catch (Exception e) {
            log.log(Level.FINE, e.getMessage(), e);
        }
        return getServerName();
    }

    public static String getServerPort() {
        // Kept as text; serverPort holds the parsed number.
        return PasstrixliteUtil.getSystemProperty("http.port", "7272"); //No I18N
    }

    public static String getMySQLPort() {
        return PasstrixliteUtil.getSystemProperty("db.port", "5432"); //No I18N
    }

    public static String getTrustStore() {
        return PasstrixliteUtil.getSystemProperty("truststore.file", "jre" + File.separator + "lib" + File.separator + "security" + File.separator + "cacerts"); //No I18N
    }

    public static String getTrustStorePassword() {
        return PasstrixliteUtil.getSystemProperty("truststore.password", "changeit"); //No I18N
    }

    /**
     * True when the given port on this machine is free to listen on.
     */
    public static boolean isConnectionAvailable(int port) {
        // Binding succeeds only when nothing holds the port; the block closes the socket again, so
        // the port is left free.
        try (ServerSocket socket = new ServerSocket(port)) {
            socket.setReuseAddress(true);
            return true;
        }
        catch (IOException e) {
            // Any bind failure, whether the port is in use or not permitted, counts as
            // unavailable.
            return false;
        }
    }

    public static boolean isFipsEnabled() {
        return Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("fips.enabled", "false")); //No I18N
    }

    public static boolean checkAccLockOutConfiguredSystemProp() {
        return Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("check.account.lockout", "false")); //No I18N
    }

    /**
     * SSL to the database is checked for a Microsoft SQL Server only; this server runs on
     * PostgreSQL, so there is nothing to check.
     */
    public static void checkSSLConfigured() {
        log.log(Level.FINE, "Database SSL check applies to MSSQL only"); //No I18N
    }

    public static void setPMPInstalledTime() {
        // Written only once: an existing INSTALLEDTIME is never overwritten, so it keeps the first
        // call's time in epoch milliseconds.
        if (PMPUtils.getConfiguration("INSTALLEDTIME") == null) { //No I18N
            PMPUtils.updateConfiguration("INSTALLEDTIME", String.valueOf(System.currentTimeMillis())); //No I18N
        }
    }

    public static void setUserPerf() {
        // Until this runs, getUserPerf() returns false.
        isUserPerf = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("user.perf", "false")); //No I18N
    }

    public static boolean getUserPerf() {
        return isUserPerf;
    }

    /**
     * Writes the agent's configuration (server, port, user) to agent/&lt;os&gt;/agent.conf under the
     * server home.
     */
    public static boolean CreateAgentConf(String userName, int port, String osType) {
        try {
            File dir = agentDir(osType);
            // Creates agent/<os> under the server home when missing; a failed mkdirs returns false
            // before anything is written.
            if (!dir.exists() && !dir.mkdirs()) {
                return false;
            }
            Properties conf = new Properties();
            // The host that agents connect to comes from the access URL, so agents follow a
            // changed access URL only when this conf is written again.
            conf.setProperty("ServerName", getHostFromAccessUrl()); //No I18N
            conf.setProperty("ServerPort", String.valueOf(port)); //No I18N
            conf.setProperty("UserName", userName == null ? "" : userName); //No I18N
            // Overwrites any agent.conf already there.
            try (java.io.OutputStream out = Files.newOutputStream(new File(dir, "agent.conf").toPath())) { //No I18N
                conf.store(out, null);
            }
            return true;
        }
        catch (Exception e) {
            // Any failure is logged as SEVERE and reported only through the false return.
            log.log(Level.SEVERE, e.getMessage(), e);
            return false;
        }
    }

    /**
     * Packs agent/&lt;os&gt; into agent/&lt;os&gt;_&lt;bitness&gt;.zip.
     */
    public static void CreateAgentZip(String osType, String bitness) throws Exception {
        File dir = agentDir(osType);
        // E.g. windows with 64 gives agent/windows_64.zip, and a null bitness gives
        // agent/windows.zip; the zip lands beside the folder, not in it, so it never packs itself.
        File zip = new File(dir.getParentFile(), osType + (bitness != null ? "_" + bitness : "") + ".zip"); //No I18N
        zipDirectory(dir, zip);
    }

    /**
     * Packs the server's conf folder for the given replica into the server home's
     * replication/LiveBackup.zip (the package ReplicationPack announces); returns "SUCCESS" or the
     * reason it failed.
     */
    public static String CreateReplicationZip(String secondaryServer) {
        try {
            File conf = confFile("");
            // The parent of the conf folder is the server home, so the zip goes to replication
            // under it, outside the folder being packed.
            File out = new File(conf.getParentFile(), "replication" + File.separator + "LiveBackup.zip"); //No I18N
            out.getParentFile().mkdirs();
            // Replaces any earlier LiveBackup.zip, since the output stream truncates an existing
            // file.
            zipDirectory(conf, out);
            return SUCCESS;
        }
        catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
            // The exception message comes back as the status, so callers compare with SUCCESS to
            // tell the cases apart.
            return e.getMessage();
        }
    }

    private static File agentDir(String osType) {
        String home = PasstrixliteUtil.getSystemProperty("server.home", "."); //No I18N
        return new File(home + File.separator + "agent" + File.separator + osType); //No I18N
    }

    private static void zipDirectory(File dir, File zip) throws IOException {
        // Packs every regular file under dir, subfolders included; folders get no entries of their
        // own, so empty ones are dropped.
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
            java.nio.file.Path base = dir.toPath();
            try (java.util.stream.Stream<java.nio.file.Path> paths = Files.walk(base)) {
                for (java.nio.file.Path p : (Iterable<java.nio.file.Path>) paths::iterator) {
                    if (Files.isRegularFile(p)) {
                        // Entry names are relative to dir and use forward slashes on every
                        // platform, e.g. sub\a.txt on Windows becomes sub/a.txt.
                        out.putNextEntry(new java.util.zip.ZipEntry(base.relativize(p).toString().replace(File.separatorChar, '/')));
                        Files.copy(p, out);
                        out.closeEntry();
                    }
                }
            }
        }
    }

    /**
     * True when the whole value matches the pattern; null never matches.
     */
    public static boolean validateInput(String pattern, String value) {
        if (pattern == null || value == null) {
            return false;
        }
        try {
            // Pattern.matches needs the whole value to match, so [0-9]+ fails on 12a; an invalid
            // pattern is caught and gives false.
            return Pattern.matches(pattern, value);
        }
        catch (Exception e) {
            log.log(Level.FINE, e.getMessage(), e);
            return false;
        }
    }

    /**
     * True (an error) when the value holds markup: a tag opening, a comment or a character
     * reference.
     */
    public static boolean isWhiteListed(String value) {
        // Searches anywhere in the value: 3 < 4 is not flagged, since a digit follows the <, but
        // <b> or any &# is; null is never flagged.
        return value != null && NOT_WHITELISTED.matcher(value).find();
    }

    /**
     * True (an error) when the value holds a known script vector: script-like tags, javascript:
     * URLs or event handler attributes.
     */
    public static boolean isBlackListed(String value) {
        // Also searched anywhere and without regard to case, so onClick= or JavaScript: inside
        // longer text is flagged; null is not.
        return value != null && BLACKLIST.matcher(value).find();
    }

    public static String validatePassword(String password, String policyName, String accountName) {
        Long policyId = PMPUtils.getPolicyId(policyName);
        // An unknown policy name yields the not-exists message instead of a check.
        if (policyId == null) {
            return I18NUserUtil.getMsg("java.api.policy_doesNotExists"); //No I18N
        }
        return validatePassword(password, policyId, accountName);
    }

    /**
     * "SUCCESS" when the password meets the policy, else the reason it does not.
     */
    public static String validatePassword(String password, Long policyId, String accountName) {
        return validatePassword(password, policyId, accountName, null);
    }

    public static String validatePassword(String password, Long policyId, String accountName, Long accountId) {
        try {
            // The policy rule is looked up by ID on each call, and any exception's message becomes
            // the returned reason.
            return PasswordPolicyUtil.checkPassword(password, PasswordPolicyUtil.getPolicyRule(policyId), accountName, accountId);
        }
        catch (Exception e) {
            log.log(Level.INFO, e.getMessage(), e);
            return e.getMessage();
        }
    }

    public static JSONObject validatePasswordWithStatusCode(String password, Long policyId, String accountName) {
        String status = validatePassword(password, policyId, accountName);
        if (SUCCESS.equals(status)) {
            // SUCCESS maps to a success result with the localized complies message; any other text
            // is passed back as the failure message.
            return RestAPIUtils.getResultJSONObject(true, 20000, I18NUserUtil.getMsg("java.api.password_complies_with_policy")); //No I18N
        }
        return RestAPIUtils.getResultJSONObject(false, 43004, status);
    }

    /**
     * True when the password holds both letters and digits.
     */
    public static boolean isAlphaNumericPassword(String password) {
        if (password == null) {
            return false;
        }
        boolean letter = false;
        boolean digit = false;
        for (char c : password.toCharArray()) {
            // Uses Unicode tests, so non-ASCII letters and digits count too; e.g. abc1 is true,
            // while abcd and 1234 are false.
            letter |= Character.isLetter(c);
            digit |= Character.isDigit(c);
        }
        return letter && digit;
    }

    public static String EncodeString(String value) {
        if (value == null) {
            return null;
        }
        try {
            // Form encoding: a space becomes + and & becomes %26, e.g. a b&c gives a+b%26c.
            return URLEncoder.encode(value, "UTF-8"); //No I18N
        }
        catch (Exception e) {
            return value;
        }
    }

    /**
     * A request parameter read as ISO-8859-1, read again as UTF-8.
     */
    public static String getUTFString(String value) {
        if (value == null) {
            return null;
        }
        // Undoes UTF-8 text that was decoded as ISO-8859-1 by recovering its bytes and decoding
        // them again; text that was not decoded that way does not survive the round trip.
        return new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    public static String getCurrentDate(String format) {
        // A new formatter on every call, so no SimpleDateFormat is shared across threads; an
        // invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(format, I18NUserUtil.getLocale()).format(new Date());
    }

    /**
     * Doubles single quotes so the value can stand in a quoted SQL literal.
     */
    public static String checkAndEscapeSQLValueString(String value) {
        if (value == null) {
            return null;
        }
        // Only quotes are doubled, e.g. O'Brien gives O''Brien; backslashes stay as they are,
        // unlike in escapeSpecialCharacters.
        return value.replace("'", "''");
    }

    /**
     * Escapes the SQL LIKE wildcards % and _ (and the escape character) so they match
     * themselves.
     */
    public static String checkAndReplaceSQLWildCardString(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes go first so the escapes added next are not doubled; e.g. 50%_x gives
        // 50\%\_x.
        return value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    /**
     * Escapes the wildcards * and ? of a criteria search pattern so they match themselves.
     */
    public static String getEscapedSearchString(String value) {
        if (value == null) {
            return null;
        }
        // Same order as the LIKE escape, e.g. a*b? gives a\*b\?.
        return value.replace("\\", "\\\\").replace("*", "\\*").replace("?", "\\?");
    }

    /**
     * Escapes the characters that end or escape a quoted SQL string: backslash and single quote.
     */
    public static String escapeSpecialCharacters(String value) {
        if (value == null) {
            return null;
        }
        // Backslash first, then quotes doubled, e.g. it's\ gives it''s\\.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * The value as a literal regex replacement ('$' and '\' kept as they are); null gives "".
     */
    public static String escapeString(String value) {
        if (value == null) {
            return "";
        }
        // E.g. cost $1 gives cost \$1, so replaceAll inserts it literally instead of reading group
        // 1.
        return Matcher.quoteReplacement(value);
    }

    /**
     * Puts a backslash before every occurrence of each of the given characters.
     */
    public static String escapeChars(String value, String chars) {
        if (value == null || chars == null) {
            return value;
        }
        StringBuilder sb = new StringBuilder(value.length() + 8);
        for (char c : value.toCharArray()) {
            // A backslash already in the value stays single unless chars holds one, e.g. a.b with
            // the character . gives a\.b.
            if (chars.indexOf(c) >= 0) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Encodes the five HTML special characters only.
     */
    public static String encodeToHtmlAlone(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (char c : value.toCharArray()) {
            // One pass per character, so an existing &lt; in the input becomes &amp;lt; and
            // decodes back to &lt;.
            switch (c) {
                case '&': sb.append("&amp;"); break; //No I18N
                case '<': sb.append("&lt;"); break; //No I18N
                case '>': sb.append("&gt;"); break; //No I18N
                case '"': sb.append("&quot;"); break; //No I18N
                case '\'': sb.append("&#39;"); break; //No I18N
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String decodeToHtmlAlone(String value) {
        if (value == null) {
            return null;
        }
        // &amp; is replaced last, so &amp;lt; turns into the text &lt; rather than <, undoing
        // exactly one encodeToHtmlAlone pass; both &#39; and &#x27; give a quote.
        return value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&#x27;", "'").replace("&amp;", "&"); //No I18N
    }

    public static String encodeToHtml(String value) {
        return PasstrixliteUtil.encodeHTML(value);
    }
}
