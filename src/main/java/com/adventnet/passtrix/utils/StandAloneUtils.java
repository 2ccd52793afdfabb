/*
 * Static helpers for a server's standalone command-line tooling. They read settings from files
 * under server.home (server.xml, database_params.conf, support.xml, serverstate.conf), build
 * replication packs as zip archives for MySQL and PostgreSQL high availability and for read-only
 * replicas, drive Windows service wrapper executables, and run small database checks. Class
 * initialization fills shared static state in textual order: IS_SLAVE, then serverhome and the
 * folder paths, then the product name fields and KMP_BUILD_NO, and finally the static block that
 * sets isWindows, the naming overrides, keyFileName and buildNumber. The zip builders first write
 * or patch config files, then stream whole directories through addDir or addPgsqlDir, then copy a
 * fixed list of single files under names relative to the home folder. Most methods report failure
 * by logging and returning false, "FAILURE", null or a default value instead of throwing.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.ConsoleOut;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProductUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.ed.PassTrixDBOnPremUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.server.util.ServerUtil;
import com.adventnet.persistence.PersistenceInitializer;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.conf.Configuration;
import com.zoho.mickey.server.readonly.ROUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
import org.xbill.DNS.Address;
import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.ReverseMap;

/**
 * Holds only static members, so every caller shares the same flags, paths and product names fixed
 * during class initialization. Static initializers run top to bottom, so a field that reads
 * another static field only sees values declared above it. The static block at the end of the
 * class runs last and overrides the naming fields.
 */
public class StandAloneUtils {

    /**
     * One of these three constants is copied into buildNumber by the static block, chosen by the
     * licensed edition.
     */
    public static final Integer PMP_BUILD_NO = 13221;
    public static final Integer PAM_BUILD_NO = 8700;
    public static final Integer AMP_BUILD_NO = 4000;
    /**
     * Assigned only in the static block: PMP_BUILD_NO by default, AMP_BUILD_NO when
     * FeatureEditionMapper.isRAMOnly() is true, PAM_BUILD_NO when isPAM() is true.
     * SSH/SSL-licensed editions keep the default value.
     */
    public static Integer buildNumber;
    /**
     * Written as the :username of both database endpoints in pmp_rr.conf, and used as the role
     * name in the pg_hba.conf lines that createPgsqlConf adds.
     */
    public static final String PMP_DB_POSTGRES_USER = "pmpuser";
    /**
     * Read once when the class loads, so later changes to the isSAS setting are not seen by this
     * field.
     */
    public static final Boolean IS_CLOUD = Configuration.getBoolean("isSAS");
    /**
     * Must be declared before IS_SLAVE and KMP_BUILD_NO. Their initializers call methods that log,
     * and a logger declared later would still be null while those initializers run.
     */
    private static Logger log = Logger.getLogger(StandAloneUtils.class.getName());

    /**
     * Computed once during class loading from conf/serverstate.conf. Editing that file afterwards
     * has no effect on this value in a running JVM.
     */
    public static final boolean IS_SLAVE = isSlave();

    public static final String IPADDRESS_PATTERN = "^" + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])" + "$";

    /**
     * True only when the value is non-null, not the literal string "null" and not empty. equals
     * compares against String, so any non-String object passes both string checks. serverhome uses
     * this to fall back from server.dir to server.home.
     */
    static boolean isValid(Object value) {
        return (value != null && !value.equals("null") && !value.equals(""));
    }

    /**
     * Treats the presence of bin/.lock under server.home as proof that the server is running. The
     * file's content and age are never checked. If server.home is unset, string concatenation
     * produces the path "null/bin/.lock", which normally does not exist, so the result is false.
     * Any exception also yields false.
     */
    public static boolean checkServerRunning() {
        boolean isServerRunning = false;
        try {
            String home = PasstrixliteUtil.getSystemProperty("server.home");
            File file = new File(home + File.separator + "bin" + File.separator + ".lock");
            if (file.exists()) {
                isServerRunning = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            isServerRunning = false;
        }
        return isServerRunning;
    }

    /**
     * Boolean.parseBoolean accepts only "true", ignoring case. An unset PPM property falls back to
     * "false", and any other text or an exception from the property lookup also gives false.
     */
    public static boolean isPPM() {
        try {
            return Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("PPM", "false"));
        } catch (Exception sysExp) {
            log.log(Level.FINEST, sysExp.getMessage(), sysExp);
            return false;
        }
    }

    /**
     * Same pattern as isPPM, reading the sdp.accesstemplate property; only a case-insensitive
     * "true" enables it.
     */
    public static boolean isSDPAccessTemplateEnabled() {
        try {
            return Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("sdp.accesstemplate", "false"));
        } catch (Exception sysExp) {
            log.log(Level.FINEST, sysExp.getMessage(), sysExp);
            return false;
        }
    }

    /**
     * Reads conf/pki/support.xml and scans every PKIProductInfo element. It returns the BUILD_NO
     * attribute of the last element whose PRODUCTNAME equals the fixed product string exactly. The
     * result is "" when no element matches and null on any failure, including a missing file.
     * parseKMPBuildNo relies on this difference when it builds KMP_BUILD_NO during class loading.
     */
    public static String getKMPServerNumber() {
        String toRet = "";
        try {
            String home = PasstrixliteUtil.getSystemProperty("server.home");
            String fileName = home + File.separator + "conf" + File.separator + "pki" + File.separator + "support.xml";
            File supportxml = new File(fileName);
            if (!supportxml.exists()) {
                // Thrown on purpose so that the catch below returns null. This separates a missing
                // file from a file that simply has no matching entry, which returns "".
                throw new FileNotFoundException("Specified File Not Found :: " + fileName);
            }
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            // Switches off external general and parameter entity processing, so the parser does
            // not resolve entities declared outside the file.
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(supportxml);
            Element root = doc.getDocumentElement();
            NodeList colList = root.getElementsByTagName("PKIProductInfo");
            int length = colList.getLength();

            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    Element connectorEl = (Element) colList.item(i);
                    if (connectorEl != null) {
                        String dispName = connectorEl.getAttribute("PRODUCTNAME");
                        // Later matches overwrite earlier ones. For example, two matching elements
                        // with BUILD_NO "1" and "2" yield "2". DOM getAttribute returns "" for an
                        // absent attribute, so a matching element without BUILD_NO makes the
                        // result "".
                        toRet = dispName != null && "ManageEngine Key Manager Plus".equals(dispName) ? connectorEl.getAttribute("BUILD_NO") : toRet;
                    }
                }
            }
            return toRet;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the keystoreFile attribute of the first Connector element in conf/server.xml. The
     * result is "" if that attribute is absent. It is null if the file cannot be parsed or has no
     * Connector, because item(0) then returns null and the cast value throws NullPointerException,
     * which is caught and logged.
     */
    public static String getWebKeyStoreFileName() {
        String filePath = null;
        String fileName = PasstrixliteUtil.getSystemProperty("server.home") + File.separator + "conf" + File.separator + "server.xml";
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Whitespace-only text nodes and comments are dropped during parsing. Only element
            // lookup by tag name follows, so these settings do not affect which attribute is read.
            factory.setIgnoringElementContentWhitespace(true);
            factory.setIgnoringComments(true);
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(new File(fileName));
            Element connectorEl = (Element) (doc.getElementsByTagName("Connector").item(0));
            filePath = connectorEl.getAttribute("keystoreFile");
        } catch (Exception ex) {
            log.log(Level.INFO, "Exception while getting connector properties", ex);
        }
        return filePath;
    }

    /**
     * Reads conf/server.xml the same way and returns the keystoreFile attribute of the first
     * Connector element. It is "" when the attribute is absent and null when parsing fails or
     * there is no Connector.
     */
    public static String getAPIKeyStoreFileName() {
        String filePath = null;
        String fileName = PasstrixliteUtil.getSystemProperty("server.home") + File.separator + "conf" + File.separator + "server.xml";
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setIgnoringElementContentWhitespace(true);
            factory.setIgnoringComments(true);
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(new File(fileName));
            Element connectorEl = (Element) (doc.getElementsByTagName("Connector").item(0));
            filePath = connectorEl.getAttribute("keystoreFile");
        } catch (Exception ex) {
            log.log(Level.INFO, "Exception while getting connector properties", ex);
        }
        return filePath;
    }

    /**
     * Reads conf/serverstate.conf line by line and keeps only the last line read. The state
     * defaults to "master" when the file is missing or empty. The result is true only when that
     * last line is exactly "slave": the comparison is case-sensitive and does not trim spaces. A
     * read error returns false.
     */
    private static boolean isSlave() {
        String home = PasstrixliteUtil.getSystemProperty("server.home");
        String fileName = home + File.separator + "conf" + File.separator + "serverstate.conf";
        File f = new File(fileName);
        DataInputStream dis = null;
        String record = null;
        String serverState = "master";
        try {
            if (f.exists()) {
                FileInputStream fis = null;
                BufferedInputStream bis = null;
                try {
                    fis = new FileInputStream(f);
                    bis = new BufferedInputStream(fis);
                    dis = new DataInputStream(bis);
                    // Each line overwrites the previous one, so only the final line counts. A file
                    // holding "slave" followed by a blank line ends with serverState "" and
                    // reports false.
                    while ((record = dis.readLine()) != null) {
                        serverState = record;
                    }
                } catch (Exception exp) {
                    log.log(Level.FINEST, exp.getMessage(), exp);
                    return false;
                } finally {
                    // Closes the file and buffer streams here; the wrapping DataInputStream is
                    // closed in the outer finally.
                    if (fis != null) {
                        fis.close();
                    }
                    if (bis != null) {
                        bis.close();
                    }
                }
            }
            if (serverState.equals("slave")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            log.log(Level.FINEST, e.getMessage(), e);
            return false;
        } finally {
            try {
                if (dis != null) {
                    dis.close();
                }
            } catch (Exception ex) {
                log.log(Level.FINEST, ex.getMessage(), ex);
            }
        }
    }

    /**
     * Builds replication/HAPack.zip for a MySQL-based pair. It first writes
     * customer-config.xml_replication and the HA config files, so that the zipping steps below
     * pick them up. It then zips the whole mysql folder, the imported theme images and the sshd
     * folder, and finally copies a fixed list of conf, lib and script files. It returns "SUCCESS"
     * or "FAILURE". Exceptions are turned into a console message that names the dated replication
     * log.
     */
    public static String CreateHAReplicationZip(String secondaryServer) throws Exception {
        try {
            String home = PasstrixliteUtil.getSystemProperty("server.home");
            String zipFileName = null;
            String dir = null;
            // The trailing separator is harmless because addDir derives entry names from canonical
            // paths, not from this string.
            dir = home + File.separator + "mysql" + File.separator;
            zipFileName = home + File.separator + "replication" + File.separator + "HAPack.zip";
            // Must run before CreateHAConf and before the file loop, because
            // customer-config.xml_replication is listed below and renamed to
            // conf/customer-config.xml inside the zip.
            createCustConfigReplXML();
            // A false result stops the method before any zip file is created, so no partial
            // HAPack.zip is written on this path.
            boolean status = CreateHAConf(secondaryServer);
            if (!status) {
                return "FAILURE";
            }
            // Runs before any conf file is read into the archive, so whatever this call leaves in
            // the database settings files is what gets packed.
            PassTrixDBOnPremUtil.decryptDatabaseUserPassword();
            ArrayList<String> files = new ArrayList<String>();
            files.add(home + File.separator + "conf" + File.separator + "database_params.conf");
            files.add(home + File.separator + "conf" + File.separator + "gateway.conf");
            files.add(home + File.separator + "conf" + File.separator + "manage_key.conf");
            files.add(home + File.separator + "conf" + File.separator + "pmped.conf");
            files.add(home + File.separator + "conf" + File.separator + "ServerCer.cer");
            files.add(home + File.separator + "conf" + File.separator + "ServerKey.key");
            files.add(home + File.separator + "conf" + File.separator + "CAcert.pem");
            files.add(home + File.separator + "conf" + File.separator + "PMPKeyStore.p12");

            // Adds the Windows or Unix wrapper config and scripts, chosen by isWindows from the
            // static block. The startDB *_mysql variants are given their plain startDB names by
            // the rename logic in the copy loop.
            if (isWindows) {
                files.add(home + File.separator + "conf" + File.separator + "wrapper.conf");
                files.add(home + File.separator + "scripts" + File.separator + "setCommonEnv.bat");
                files.add(home + File.separator + "bin" + File.separator + "setCommonEnv.bat");
                files.add(home + File.separator + "bin" + File.separator + "startDB.bat_mysql");
                files.add(home + File.separator + "bin" + File.separator + "stopDB.bat");
            } else {
                files.add(home + File.separator + "conf" + File.separator + "wrapper_lin.conf");
                files.add(home + File.separator + "scripts" + File.separator + "setCommonEnv.sh");
                files.add(home + File.separator + "bin" + File.separator + "setCommonEnv.sh");
                files.add(home + File.separator + "bin" + File.separator + "startDB.sh_mysql");
                files.add(home + File.separator + "bin" + File.separator + "stopDB.sh");
            }
            // confFolder comes from serverhome, so this path is fixed at class load. The file is
            // created only when missing. It holds the JVM's sun.arch.data.model value (for example
            // "64"); an existing file is packed unchanged.
            String serverArchConfFilePath = confFolder + "serverarch.conf";
            File serverState = new File(serverArchConfFilePath);
            if (!serverState.exists()) {
                FileWriter filewriter = new FileWriter(serverState.getAbsoluteFile());
                filewriter.write(PasstrixliteUtil.getSystemProperty("sun.arch.data.model"));
                filewriter.close();
            }
            files.add(serverArchConfFilePath);
            // Logo paths are copied below through substring(home.length() + 1), so each path must
            // start with the server.home folder for its entry name to come out relative.
            ArrayList<String> logoFiles = MSPUtil.getAllLogoFiles();
            for (String logoFile : logoFiles) {
                files.add(logoFile);
            }
            files.add(home + File.separator + "lib" + File.separator + "mysql_connector.jar");
            files.add(home + File.separator + "lib" + File.separator + "AdventNetLicense.xml");
            files.add(home + File.separator + "lib" + File.separator + "petinfo.dat");
            files.add(home + File.separator + "lib" + File.separator + "product.dat");
            files.add(home + File.separator + "conf" + File.separator + "customer-config.xml_replication");
            files.add(home + File.separator + "jre" + File.separator + "lib" + File.separator + "security" + File.separator + "java.security");

            ConsoleOut.print("Adding MySQL data........................");
            // Creating the stream truncates any earlier HAPack.zip. If the replication folder does
            // not exist, FileOutputStream throws, and the method returns "FAILURE".
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFileName));
            File dirObj = new File(dir);
            // Adds every file under mysql recursively, including the HAPrimary.conf,
            // HASecondary.conf and Primary.conf files that CreateHAConf just wrote to mysql/bin.
            addDir(dirObj, out);

            ConsoleOut.println("[Completed]");

            ConsoleOut.print("Adding imported images...................");
            dir = home + File.separator + "webapps" + File.separator + ProductUtil.getHomeDirectory() + File.separator + "themes" + File.separator + "passtrix" + File.separator + "imports" + File.separator;
            dirObj = new File(dir);
            addDir(dirObj, out);

            ConsoleOut.println("[Completed]");

            ConsoleOut.print("Adding SSHD CLI API data.................");
            dir = home + File.separator + "sshd" + File.separator;
            dirObj = new File(dir);
            addDir(dirObj, out);

            ConsoleOut.println("[Completed]");

            ConsoleOut.print("Adding MySQL configuration files.........");

            // One 1 KB buffer is reused for every file. Only the first len bytes of each read are
            // written, so leftover bytes from an earlier file never leak into the output.
            byte[] buf = new byte[1024];

            // Every listed path must exist. A missing file makes FileInputStream throw, which
            // abandons the rest of the pack and returns "FAILURE".
            for (int i = 0; i < files.size(); i++) {
                FileInputStream in = null;
                try {
                    String file = files.get(i);
                    in = new FileInputStream(file);
                    // Three entries are renamed so they overwrite the live files when the pack is
                    // extracted on the other node. customer-config.xml_replication becomes
                    // conf/customer-config.xml, and startDB.bat_mysql / startDB.sh_mysql become
                    // bin/startDB.bat / bin/startDB.sh. The names use File.separator, so on
                    // Windows they contain backslashes.
                    if (file.endsWith("customer-config.xml_replication")) {
                        out.putNextEntry(new ZipEntry("conf" + File.separator + "customer-config.xml"));
                    } else if (file.endsWith("startDB.bat_mysql")) {
                        out.putNextEntry(new ZipEntry("bin" + File.separator + "startDB.bat"));
                    } else if (file.endsWith("startDB.sh_mysql")) {
                        out.putNextEntry(new ZipEntry("bin" + File.separator + "startDB.sh"));
                    } else {
                        // Strips the home prefix and one separator. For example, with home
                        // "/srv/app", the path "/srv/app/conf/gateway.conf" becomes the entry
                        // "conf/gateway.conf".
                        out.putNextEntry(new ZipEntry(file.substring(home.length() + 1)));
                    }
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    out.closeEntry();
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
            }

            ConsoleOut.println("[Completed]");

            // Closing the stream writes the zip's central directory; without it the archive would
            // not be readable.
            out.close();

            return "SUCCESS";
        } catch (Exception e) {
            // The message points to logs/replication- plus today's date in yyMMdd form and .txt.
            // Only the console text uses this name; the exception itself goes to the class logger.
            String homeDir = PasstrixliteUtil.getSystemProperty("server.home");
            Date today = Calendar.getInstance().getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd");
            String datenewformat = formatter.format(today);
            String logFileName = homeDir + "/logs/replication-" + datenewformat + ".txt";
            ConsoleOut.println("Error: " + e.getMessage() + "\nFor more details, see " + logFileName + " log file.");

            log.log(Level.INFO, e.getMessage(), e);
            return "FAILURE";
        }
    }

    /**
     * Resolves the local server.name and the given secondary host through dnsjava's
     * Address.getByName to get each IP and canonical host name. It then writes three key=value
     * files in mysql/bin: HAPrimary.conf and Primary.conf with identical content about this node,
     * and HASecondary.conf with the secondary's details. The database port comes from getMySQLPort
     * and the web port from getServerPort. It returns true on success; a lookup or write failure
     * prints the log pointer and returns false.
     */
    public static boolean CreateHAConf(String secondaryServer) throws Exception {
        BufferedWriter out = null, out1 = null, out3 = null;
        try {
            String masterName = PasstrixliteUtil.getSystemProperty("server.name");
            InetAddress addr = Address.getByName(masterName);
            String masterIp = addr.getHostAddress();
            String masterDNS = addr.getCanonicalHostName();

            InetAddress secAddr = Address.getByName(secondaryServer);
            String secondaryIp = secAddr.getHostAddress();
            String secondaryDNS = secAddr.getCanonicalHostName();
            // Both ports are read from files on every call, with "2345" and "7272" as fallbacks
            // inside those helpers when the files cannot be read.
            String port = getMySQLPort();

            String home = PasstrixliteUtil.getSystemProperty("server.home");
            String serverport = getServerPort();
            String haFileName = "HAPrimary.conf";
            String haSecFileName = "HASecondary.conf";
            String primaryFileName = home + File.separator + "mysql" + File.separator + "bin" + File.separator + "Primary.conf";
            String fileName = home + File.separator + "mysql" + File.separator + "bin" + File.separator + haFileName;
            String secFileName = home + File.separator + "mysql" + File.separator + "bin" + File.separator + haSecFileName;
            String lineBreak = "\n";
            // Opening a FileWriter truncates each file at once, so earlier content is gone even if
            // a later step throws.
            out = new BufferedWriter(new FileWriter(fileName));
            out1 = new BufferedWriter(new FileWriter(secFileName));
            out3 = new BufferedWriter(new FileWriter(primaryFileName));
            // Chosen before the first write, so every separator in all three files uses CRLF on
            // Windows and LF elsewhere.
            if (isWindows) {
                lineBreak = "\r\n";
            }
            out.write("master_host=" + masterName);
            out.write(lineBreak);
            out.write("master_port=" + port);
            out.write(lineBreak);
            out.write("port=" + port);
            out.write(lineBreak);
            out.write("sp=" + serverport);
            out.write(lineBreak);
            // The last line has no trailing line break. The value is the host name, its dotted IP
            // and its canonical DNS name, joined by commas.
            out.write("slave_hosts=" + masterName + "," + masterIp + "," + masterDNS);

            out3.write("master_host=" + masterName);
            out3.write(lineBreak);
            out3.write("master_port=" + port);
            out3.write(lineBreak);
            out3.write("port=" + port);
            out3.write(lineBreak);
            out3.write("sp=" + serverport);
            out3.write(lineBreak);
            out3.write("slave_hosts=" + masterName + "," + masterIp + "," + masterDNS);

            out1.write("master_host=" + secondaryServer);
            out1.write(lineBreak);
            out1.write("master_port=" + port);
            out1.write(lineBreak);
            out1.write("port=" + port);
            out1.write(lineBreak);
            out1.write("sp=" + serverport);
            out1.write(lineBreak);
            // Same layout as the two primary files, but every value describes the secondary host
            // passed in.
            out1.write("slave_hosts=" + secondaryServer + "," + secondaryIp + "," + secondaryDNS);
            return true;
        } catch (Exception e) {
            String homeDir = PasstrixliteUtil.getSystemProperty("server.home");
            Date today = Calendar.getInstance().getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd");
            String datenewformat = formatter.format(today);
            String logFileName = homeDir + "/logs/replication-" + datenewformat + ".txt";
            ConsoleOut.println("Error: " + e.getMessage() + "\nFor more details, see " + logFileName + " log file.");
            log.log(Level.INFO, e.getMessage(), e);
            return false;
        } finally {
            // Closing the BufferedWriters flushes their buffers; until then the written text may
            // not have reached the files.
            if (out != null) {
                out.close();
            }
            if (out1 != null) {
                out1.close();
            }
            if (out3 != null) {
                out3.close();
            }
        }
    }

    /**
     * Copies conf/customer-config.xml to customer-config.xml_replication and parses the copy. It
     * appends a configuration element named SeqGenStartValue whose value is half of
     * PMPConstants.PMP_MAX_VALUE, then writes the copy back through createPersistenceConf. Errors
     * are printed and not rethrown, so CreateHAReplicationZip continues even if the copy was not
     * produced or changed.
     */
    public static void createCustConfigReplXML() throws Exception {
        FileOutputStream out = null;
        try {
            String home = PasstrixliteUtil.getSystemProperty("server.home");
            String separator = File.separator;
            String xmlFile = home + separator + "conf" + separator + "customer-config.xml";
            File src = new File(xmlFile);
            String targetXmlFile = home + separator + "conf" + separator + "customer-config.xml_replication";
            File target = new File(targetXmlFile);
            copyFileTo(src, target);
            // Long division by 2L: an odd maximum is rounded down, so for example 9 gives 4.
            Long limit = PMPConstants.PMP_MAX_VALUE / 2L;
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = docBuilderFactory.newDocumentBuilder().parse(new FileInputStream(target));
            Element root = doc.getDocumentElement();
            Element childEle = doc.createElement("configuration");
            childEle.setAttribute("name", "SeqGenStartValue");
            childEle.setAttribute("value", limit.toString());
            // Appended as the last child of the root element. Existing configuration entries,
            // including any earlier SeqGenStartValue, are left as they are.
            root.appendChild(childEle);
            // Overwrites the copy made by copyFileTo with the modified tree. The source
            // customer-config.xml is never written.
            createPersistenceConf(targetXmlFile, root);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Copies one character at a time through FileReader and FileWriter, so text is decoded and
     * re-encoded with the platform default charset. The target is truncated first, and an existing
     * target is replaced.
     */
    public static void copyFileTo(File src, File target) throws IOException {
        FileReader in = new FileReader(src);
        FileWriter out = new FileWriter(target);
        int c;

        while ((c = in.read()) != -1) {
            out.write(c);
        }
        in.close();
        out.close();
    }

    /**
     * Serializes the given element to xmlFile with indentation, the XML output method and an
     * ISO-8859-1 encoding declaration. Only the passed element and its descendants are written.
     * Any failure is printed and swallowed, so callers cannot tell whether the file was rewritten.
     */
    public static void createPersistenceConf(String xmlFile, Element root) throws Exception {
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(xmlFile));
            String encoding = "ISO-8859-1";
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            DOMSource source = new DOMSource(root);
            StreamResult result = new StreamResult(writer);
            Properties prop = new Properties();
            prop.put(OutputKeys.INDENT, "yes");
            prop.put(OutputKeys.ENCODING, encoding);
            prop.put(OutputKeys.METHOD, "xml");
            transformer.setOutputProperties(prop);
            transformer.transform(source, result);
            writer.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Convenience overload for the HA pack. The read-only user, password and slot arguments are
     * null because only the "ro" path uses them.
     */
    public static String CreatePgsqlHAZip(String primaryServer, String secondaryServer) throws Exception {
        return CreatePgsqlHAZip(primaryServer, secondaryServer, null, null, null);
    }

    /**
     * Builds either an HA pack (replication/HAPack.zip) or, when primaryServer is the string "ro",
     * a read-only replica pack named ROPack_ plus the slot name and .zip. Both paths zip the
     * PostgreSQL data folder, imported images, the sshd folder and a list of config files. The
     * "ro" path also creates the replication role and slot, updates pg_hba.conf, marks the data
     * folder with standby.signal, and adds recovery settings to postgres_ext.conf inside the
     * archive. It returns "SUCCESS" or "FAILURE".
     */
    public static String CreatePgsqlHAZip(String primaryServer, String secondaryServer, String userName, String passwd, String slotName) throws Exception {
        try {
            // Both addresses are resolved before any file is touched. roIPAddress is used in the
            // "ro" path for roserver.conf, pg_hba.conf, the secret and addPgsqlDir.
            String roIPAddress = HAUtils.getIPV4Address(secondaryServer);
            String primaryIPAddress = HAUtils.getIPV4Address(ClientUtil.getServerName());
            String home = PasstrixliteUtil.getSystemProperty("server.home");
            String zipFileName = null;
            String dir = null;
            dir = home + File.separator + "pgsql" + File.separator + "data" + File.separator;
            // A null slotName yields ROPack_null.zip through string concatenation.
            if ("ro".equals(primaryServer)) {
                updateROServerConfFile(primaryIPAddress, roIPAddress);
                zipFileName = home + File.separator + "replication" + File.separator + "ROPack_" + slotName + ".zip";
            } else {
                zipFileName = home + File.separator + "replication" + File.separator + "HAPack.zip";
            }
            // The HA path writes pmp_rr.conf, Primary.conf and HAPrimary.conf and edits
            // pg_hba.conf. A false result returns "FAILURE" before any zip is created.
            if (!"ro".equals(primaryServer)) {
                boolean status = createPgsqlConf(primaryServer, secondaryServer);
                if (!status) {
                    return "FAILURE";
                }
            }
            ArrayList<String> files = new ArrayList<String>();
            files.add(home + File.separator + "conf" + File.separator + "database_params.conf");
            files.add(home + File.separator + "conf" + File.separator + "manage_key.conf");
            files.add(home + File.separator + "conf" + File.separator + "pmped.conf");
            // These optional files are listed only when present, because every listed path is
            // opened unconditionally in the copy loop below.
            File f = new File(home + File.separator + "conf" + File.separator + "server.keystore");
            if (f.exists()) {
                files.add(home + File.separator + "conf" + File.separator + "server.keystore");
            }
            File agentServerCerFile = new File(home + File.separator + "agent" + File.separator + "ServerCer.cer");
            if (agentServerCerFile.exists()) {
                files.add(home + File.separator + "agent" + File.separator + "ServerCer.cer");
            }
            files.add(home + File.separator + "conf" + File.separator + "ServerCer.cer");
            files.add(home + File.separator + "conf" + File.separator + "ServerKey.key");
            files.add(home + File.separator + "conf" + File.separator + "CAcert.pem");
            // These HA-only files exist only after createPgsqlConf has run, which the same
            // condition above guarantees.
            if (!"ro".equals(primaryServer)) {
                files.add(home + File.separator + "conf" + File.separator + "pmp_rr.conf");
                files.add(home + File.separator + "pgsql" + File.separator + "bin" + File.separator + "Primary.conf");
                files.add(home + File.separator + "pgsql" + File.separator + "bin" + File.separator + "HAPrimary.conf");
            }

            files.add(home + File.separator + "lib" + File.separator + "AdventNetLicense.xml");
            files.add(home + File.separator + "lib" + File.separator + "petinfo.dat");
            files.add(home + File.separator + "lib" + File.separator + "product.dat");
            // Read-only replicas also receive the customer, server and roserver configuration. The
            // configuration.properties entry gets readonly.mode=true appended in the copy loop.
            if ("ro".equals(primaryServer)) {
                files.add(home + File.separator + "conf" + File.separator + "customer-config.xml");
                files.add(home + File.separator + "conf" + File.separator + "server.xml");
                files.add(home + File.separator + "conf" + File.separator + "configuration.properties");
                files.add(home + File.separator + "conf" + File.separator + "roserver.conf");
            }
            String serverArchConfFilePath = confFolder + "serverarch.conf";
            File serverState = new File(serverArchConfFilePath);
            if (!serverState.exists()) {
                FileWriter filewriter = new FileWriter(serverState.getAbsoluteFile());
                filewriter.write(PasstrixliteUtil.getSystemProperty("sun.arch.data.model"));
                filewriter.close();
            }
            files.add(serverArchConfFilePath);
            ArrayList<String> logoFiles = MSPUtil.getAllLogoFiles();
            for (String logoFile : logoFiles) {
                files.add(logoFile);
            }
            // Runs before the data folder is zipped, so the archived pg_hba.conf already carries
            // the new replication line. doROOperations calls System.exit(1) on failure, so this
            // method then never returns "FAILURE".
            if ("ro".equals(primaryServer)) {
                ConsoleOut.println("Going to create a RO user, grant permission and Create secret........[Started]");
                doROOperations(roIPAddress, userName, passwd, slotName);
                updatePGHbaconf(roIPAddress, userName);
                ConsoleOut.println("Going to create a RO user, grant permission and Create secret........[Completed]");
            }
            File recoveryConfFile = null;
            // standby.signal is created in the live data folder so that addPgsqlDir packs it. It
            // is deleted when the JVM exits after success, or immediately in the catch block.
            if ("ro".equals(primaryServer)) {
                recoveryConfFile = new File(dir + "standby.signal");
                if (!recoveryConfFile.exists()) {
                    recoveryConfFile.createNewFile();
                }
            }
            ConsoleOut.print("Adding PostgreSQL data........................");
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFileName));
            File dirObj = new File(dir);
            // Skips postgresql.conf, postmaster.opts and postmaster.pid. It packs pg_hba.conf with
            // its local replication lines commented out.
            addPgsqlDir(dirObj, out, primaryServer, roIPAddress, userName, passwd, slotName);
            if ("ro".equals(primaryServer)) {
                // Must run while the zip stream is still open, since it adds postgres_ext.conf as
                // another entry.
                updatePostgresExtconf(out, userName, passwd, slotName);
            }
            ConsoleOut.println("[Completed]");

            ConsoleOut.print("Adding imported images...................");
            dir = home + File.separator + "webapps" + File.separator + ProductUtil.getHomeDirectory() + File.separator + "themes" + File.separator + "passtrix" + File.separator + "imports" + File.separator;
            dirObj = new File(dir);
            addDir(dirObj, out);

            ConsoleOut.println("[Completed]");

            ConsoleOut.print("Adding SSHD CLI API data.................");
            dir = home + File.separator + "sshd" + File.separator;
            dirObj = new File(dir);
            addDir(dirObj, out);

            ConsoleOut.println("[Completed]");

            ConsoleOut.print("Adding PostgreSQL configuration files.........");

            byte[] buf = new byte[1024];

            // Each listed file must exist, or FileInputStream throws and the whole pack returns
            // "FAILURE".
            for (int i = 0; i < files.size(); i++) {
                FileInputStream inStream = null;
                FileInputStream fileInStream = null;
                try {
                    String file = files.get(i);
                    // For read-only packs, the live configuration.properties is copied with
                    // readonly.mode=true appended. The copy is written to a file named
                    // configuration.properties in the process working folder and zipped from
                    // there, so the server's own file is unchanged. The zip entry name still comes
                    // from the original path.
                    if ("ro".equals(primaryServer) && file.indexOf("configuration.properties") != -1) {
                        StringBuilder stringBuilder = new StringBuilder();
                        fileInStream = new FileInputStream(file);
                        BufferedReader buffReader = new BufferedReader(new InputStreamReader(fileInStream));
                        String textinLine = buffReader.readLine();
                        while (textinLine != null) {
                            stringBuilder.append(textinLine + "\n");
                            textinLine = buffReader.readLine();
                        }
                        stringBuilder.append("readonly.mode=true\n");
                        String fileContent = stringBuilder.toString();
                        File confFile = new File("configuration.properties");
                        FileWriter fstream = new FileWriter(confFile);
                        BufferedWriter outobj = new BufferedWriter(fstream);
                        outobj.write(fileContent);
                        outobj.close();
                        fstream.close();
                        buffReader.close();
                        inStream = new FileInputStream(confFile);
                    } else {
                        inStream = new FileInputStream(file);
                    }
                    // Entry names are paths relative to home, for example "conf/pmped.conf".
                    out.putNextEntry(new ZipEntry(file.substring(home.length() + 1)));
                    int len;
                    while ((len = inStream.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    out.closeEntry();
                } finally {
                    if (inStream != null) {
                        inStream.close();
                    }
                    if (fileInStream != null) {
                        fileInStream.close();
                    }
                }
            }
            ConsoleOut.println("[Completed]");
            out.close();
            // recoveryConfFile is non-null here because it was set under the same "ro" check.
            // addROStatusSchedulerProp adds ro.timertask.interval only when it is missing.
            if ("ro".equals(primaryServer)) {
                addROStatusSchedulerProp();
                if (recoveryConfFile.exists()) {
                    recoveryConfFile.deleteOnExit();
                }
            }
            return "SUCCESS";
        } catch (Exception e) {
            String homeDir = PasstrixliteUtil.getSystemProperty("server.home");
            // On failure, removes standby.signal right away so the primary's data folder is not
            // left marked as a standby.
            if ("ro".equals(primaryServer)) {
                new File(homeDir + File.separator + "pgsql" + File.separator + "data" + File.separator + "standby.signal").delete();
            }
            Date today = Calendar.getInstance().getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd");
            String datenewformat = formatter.format(today);
            String logFileName = homeDir + "/logs/replication-" + datenewformat + ".txt";
            ConsoleOut.println("Error: " + e.getMessage() + "\nFor more details, see " + logFileName + " log file.");

            log.log(Level.INFO, e.getMessage(), e);
            return "FAILURE";
        }
    }

    /**
     * Rebuilds conf/roserver.conf for a read-only replica. A non-empty existing file is truncated
     * first, so the re-read below finds nothing and the result holds only the generated keys.
     * These are the polling connector port from server.xml, the primary and replica IPs, zero
     * timeouts, and the tables the replica may write. Errors, including a missing file, are
     * printed and logged but not rethrown.
     */
    public static void updateROServerConfFile(String primaryIPAddress, String roIPAddress) throws Exception {
        FileInputStream fileInputStream = null;
        try {
            String home = PasstrixliteUtil.getSystemProperty("server.home");
            String roConfFile = home + File.separator + "conf" + File.separator + "roserver.conf";
            File file = new File(roConfFile);
            if (file.exists() && file.length() > 0) {
                // Opening a FileWriter without append and closing it empties the file. An empty or
                // missing file is left as it is.
                new FileWriter(file, false).close();
            }
            InputStreamReader inputStreamReader = null;
            BufferedReader bufferedReader = null;
            StringBuilder stringBuilder = new StringBuilder();
            fileInputStream = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(fileInputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            String textinLine = bufferedReader.readLine();
            while (textinLine != null) {
                stringBuilder.append(textinLine + "\n");
                textinLine = bufferedReader.readLine();
            }
            stringBuilder.append("http.poll.hostnameverifierclass =com.adventnet.passtrix.utils.PMPHostnameVerifier\n");
            // getServerPort reads the web connector port from server.xml, falling back to "7272".
            stringBuilder.append("http.poll.connectorport =" + getServerPort() + "\n");
            stringBuilder.append("http.updatedata.URI = /ro/updatedata\n");
            stringBuilder.append("primaryIP = " + primaryIPAddress + "\n");
            stringBuilder.append("ipAddress = " + roIPAddress + "\n");
            stringBuilder.append("contextHandler = com.adventnet.passtrix.ro.PMPROContextHandler\n");
            stringBuilder.append("http.poll.conntimeout = 0\n");
            stringBuilder.append("http.poll.readtimeout = 0\n");
            // Only these three tables are listed; the two audit tables also name AUDITID in their
            // .columns keys below.
            stringBuilder.append("ro.write.allowed.tables = Ptrx_UserAudit, Ptrx_OrgUserAudit, Ptrx_ServerInfo\n");
            stringBuilder.append("Ptrx_UserAudit.columns = AUDITID\n");
            stringBuilder.append("Ptrx_OrgUserAudit.columns = AUDITID\n");

            String fileContent = stringBuilder.toString();
            FileWriter fstream = new FileWriter(file);
            BufferedWriter outobj = new BufferedWriter(fstream);
            outobj.write(fileContent);
            outobj.close();
            bufferedReader.close();
            inputStreamReader.close();
        } catch (Exception e) {
            ConsoleOut.println("Error: " + e.getMessage() + "\nFor more details, see replication log file.");
            log.log(Level.SEVERE, e.getMessage(), e);
        } finally {
            if (fileInputStream != null) {
                fileInputStream.close();
            }
        }
    }

    /**
     * Sets db.home to the bundled pgsql folder, then looks up the role in pg_roles. A missing role
     * is created as a LOGIN REPLICATION role with the given password and granted pg_monitor,
     * execute on pg_backup_start and pg_backup_stop, and all on schema public. It then creates a
     * physical replication slot unless one with that name exists, creates the replica secret and
     * registers the replica under "roserver". An existing role or slot is reused with a console
     * notice. Any exception ends the JVM with exit code 1.
     */
    public static void doROOperations(String roIPAddress, String userName, String passwd, String slotName) throws Exception {
        String home = PasstrixliteUtil.getSystemProperty("server.home");
        System.setProperty("db.home", home + "/pgsql");
        Connection conn = null;
        ResultSet resultSet = null;
        ArrayList<Object> args = new ArrayList<Object>();
        try {
            // Values are embedded as quoted literals, so the args list passed to the query
            // executer stays empty.
            String selectUserQuery = "SELECT rolname FROM pg_roles WHERE rolname=" + quoteLiteral(userName);
            resultSet = HAReplicationPack.queryExecuter.exceuteQuery(selectUserQuery, args);
            // JDBC isBeforeFirst returns false when the result set has no rows, so this branch
            // runs only when the role is absent.
            if (!resultSet.isBeforeFirst()) {
                String quotedUser = quoteIdentifier(userName);
                // The identifier is double-quoted, so the role name keeps its exact case. A role
                // created as "ROUser" must be referred to with that case later.
                String createUserQuery = "CREATE USER " + quotedUser + " WITH NOCREATEDB NOCREATEROLE LOGIN REPLICATION ENCRYPTED PASSWORD " + quoteLiteral(passwd);
                HAReplicationPack.queryExecuter.execute(createUserQuery, args);
                String pgMonitorQuery = "GRANT pg_monitor TO " + quotedUser;
                HAReplicationPack.queryExecuter.execute(pgMonitorQuery, args);
                String startBackupQuery = "GRANT EXECUTE ON FUNCTION pg_backup_start TO " + quotedUser;
                HAReplicationPack.queryExecuter.execute(startBackupQuery, args);
                String stopBackupQuery = "GRANT EXECUTE ON FUNCTION pg_backup_stop TO " + quotedUser;
                HAReplicationPack.queryExecuter.execute(stopBackupQuery, args);
                String schemaQuery = "GRANT ALL ON SCHEMA public TO " + quotedUser;
                HAReplicationPack.queryExecuter.execute(schemaQuery, args);
            } else {
                ConsoleOut.println("\nThe given user '" + userName + "' is already present. Use the same username password for configuration.");
                log.log(Level.INFO, "The given user '" + userName + "' is already present.");
            }
            String selectSlotQuery = "select * from pg_replication_slots where slot_name=" + quoteLiteral(slotName);
            resultSet = HAReplicationPack.queryExecuter.exceuteQuery(selectSlotQuery, args);
            // As with the role, an existing slot is reused; it is neither dropped nor recreated.
            if (!resultSet.isBeforeFirst()) {
                String slotQuery = "SELECT pg_create_physical_replication_slot(" + quoteLiteral(slotName) + ")";
                HAReplicationPack.queryExecuter.execute(slotQuery, args);
            } else {
                ConsoleOut.println("The given slot '" + slotName + "' is already present. Use the same slotname for configuration. \n");
                log.log(Level.INFO, "The given slot '" + slotName + "' is already present.");
            }
            // Runs whether or not the role and slot already existed, so a secret is created for
            // the replica IP on every pack.
            ROUtil.createSecret(roIPAddress);
            ServerUtil.addInitialEntry(roIPAddress, null, "roserver");
        } catch (Exception e) {
            ConsoleOut.println("Exception occurred while create the RO User, Slot and create secret. Please check the replication logs." + e.getMessage());
            log.log(Level.SEVERE, e.getMessage(), e);
            System.exit(1);
        } finally {
            if (conn != null) {
                conn.close();
            }
            if (resultSet != null) {
                resultSet.close();
            }
        }
    }

    /**
     * Wraps the text in single quotes and doubles embedded ones, so O'Brien becomes 'O''Brien'.
     * String.valueOf turns null into the text 'null'.
     */
    private static String quoteLiteral(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Wraps the text in double quotes and doubles embedded ones, so a"b becomes "a""b", keeping
     * the name as one case-sensitive identifier.
     */
    private static String quoteIdentifier(String value) {
        return "\"" + String.valueOf(value).replace("\"", "\"\"") + "\"";
    }

    /**
     * Adds a host replication md5 line for roIPAddress/32 and userName to the live pg_hba.conf,
     * unless some line already contains that IP text. The check is a plain substring test: a
     * commented-out line, or a longer address beginning with the same characters, also counts as
     * present. Errors are printed and logged but not rethrown.
     */
    public static void updatePGHbaconf(String roIPAddress, String userName) throws Exception {
        FileInputStream fileInputStream = null;
        try {
            String home = PasstrixliteUtil.getSystemProperty("server.home");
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
            // A null userName or roIPAddress is written as the text "null". A null roIPAddress
            // never counts as present, so the line is always appended then.
            String textToAppend = "host    replication             " + userName + "             " + roIPAddress + "/32            md5";
            while (textinLine != null) {
                // check the text to append is already present in file
                if (roIPAddress != null && textinLine.contains(roIPAddress)) {
                    isROIPPresent = true;
                }
                stringBuffer.append(textinLine + "\n");
                textinLine = bufferedReader.readLine();
            }
            if (!isROIPPresent) {
                stringBuffer.append(textToAppend + "\n");
            }
            String fileContent = stringBuffer.toString();
            // Rewrites the whole file. Every line is re-emitted with "\n", so CRLF endings become
            // LF.
            FileWriter fstream = new FileWriter(file);
            BufferedWriter outobj = new BufferedWriter(fstream);
            outobj.write(fileContent);
            outobj.close();
            bufferedReader.close();
            inputStreamReader.close();
        } catch (Exception e) {
            ConsoleOut.println("Error: " + e.getMessage() + "\nFor more details, see replication log file.");
            log.log(Level.SEVERE, e.getMessage(), e);
        } finally {
            if (fileInputStream != null) {
                fileInputStream.close();
            }
        }
    }

    /**
     * Appends ro.timertask.interval=30 to conf/system_properties.conf once. Any line containing
     * the key, even a commented or different value, stops the append, so repeat calls leave the
     * file unchanged. Only IOException is caught and reported; other exceptions propagate to the
     * caller.
     */
    public static void addROStatusSchedulerProp() throws Exception {
        String home = PasstrixliteUtil.getSystemProperty("server.home");
        String systemPropFile = home + File.separator + "conf" + File.separator + "system_properties.conf";
        FileInputStream fileInputStream = null;
        try {
            File file = new File(systemPropFile);
            InputStreamReader inputStreamReader = null;
            BufferedReader bufferedReader = null;
            StringBuffer stringBuffer = new StringBuffer();
            boolean isSchedulePropPresent = false;
            fileInputStream = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(fileInputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            String textinLine = bufferedReader.readLine();
            String textToAppend = "ro.timertask.interval=30";
            while (textinLine != null) {
                // check the text to append is already present in file
                if (textinLine.contains("ro.timertask.interval")) {
                    isSchedulePropPresent = true;
                }
                stringBuffer.append(textinLine + "\n");
                textinLine = bufferedReader.readLine();
            }

            if (!isSchedulePropPresent) {
                stringBuffer.append(textToAppend + "\n");
            }
            String fileContent = stringBuffer.toString();
            FileWriter fstream = new FileWriter(file);
            BufferedWriter outobj = new BufferedWriter(fstream);
            outobj.write(fileContent);
            outobj.close();
            bufferedReader.close();
            inputStreamReader.close();
        } catch (IOException e) {
            ConsoleOut.println("Error: " + e.getMessage() + "\nFor more details, see replication log file.");
            log.log(Level.SEVERE, e.getMessage(), e);
        } finally {
            if (fileInputStream != null) {
                fileInputStream.close();
            }
        }
    }

    public static boolean createPgsqlConf(String primaryServer, String secondaryServer) throws Exception {
        FileInputStream fs = null;
        BufferedWriter out1 = null, out2 = null, out3 = null;
        try {
            // Both names go through getRemoteHost, which returns a reverse-DNS name, the input
            // when the lookup fails, or "" when reverse DNS is switched off.
            primaryServer = getRemoteHost(primaryServer);
            secondaryServer = getRemoteHost(secondaryServer);
            // getMySQLPort actually parses the port from the JDBC url in database_params.conf. The
            // same port is written for both sides of pmp_rr.conf and for master_port and port in
            // Primary.conf.
            String port = getMySQLPort();
            String home = PasstrixliteUtil.getSystemProperty("server.home");
            String serverport = getServerPort();
            String rubyrepConfFile = home + File.separator + "conf" + File.separator + "pmp_rr.conf";
            String pgsqlConfFile = home + File.separator + "pgsql" + File.separator + "data" + File.separator + "pg_hba.conf";
            String primaryFileName = home + File.separator + "pgsql" + File.separator + "bin" + File.separator + "Primary.conf";
            String primaryConf = home + File.separator + "pgsql" + File.separator + "bin" + File.separator + "HAPrimary.conf";
            String lineBreak = "\n";
            // All three FileWriters truncate their files on open, before any content is written.
            out1 = new BufferedWriter(new FileWriter(rubyrepConfFile));
            out2 = new BufferedWriter(new FileWriter(primaryConf));
            out3 = new BufferedWriter(new FileWriter(primaryFileName));
            out1.write("RR::Initializer::run do |config|\n");
            out1.write("  config.left = {\n");
            out1.write("    :adapter  => 'postgresql',\n");
            out1.write("    :database => '" + PassTrixDBOnPremUtil.getDatabaseName() + "',\n");
            out1.write("    :username => '" + PMP_DB_POSTGRES_USER + "',\n");
            // Each call reads the password property from getDatabaseConnProperties and writes it
            // into the file as it is returned.
            out1.write("    :password => '" + PassTrixDBOnPremUtil.getDatabaseConnProperties().getProperty("password") + "',\n");
            out1.write("    :host     => '127.0.0.1',\n");
            out1.write("    :port     => '" + port + "',\n");
            out1.write("    :pg_params => '?ssl=require&sslfactory=org.postgresql.ssl.NonValidatingFactory'\n");
            out1.write("  }\n");
            out1.write("\n");
            out1.write("  config.right = {\n");
            out1.write("    :adapter  => 'postgresql',\n");
            out1.write("    :database => '" + PassTrixDBOnPremUtil.getDatabaseName() + "',\n");
            out1.write("    :username => '" + PMP_DB_POSTGRES_USER + "',\n");
            out1.write("    :password => '" + PassTrixDBOnPremUtil.getDatabaseConnProperties().getProperty("password") + "',\n");
            out1.write("    :host     => '" + primaryServer + "',\n");
            out1.write("    :port     => '" + port + "',\n");
            out1.write("    :pg_params => '?ssl=require&sslfactory=org.postgresql.ssl.NonValidatingFactory'\n");
            out1.write("  }\n");
            out1.write("\n");
            out1.write("    config.include_tables /./\n");
            out1.write("    config.exclude_tables 'ptrx_resgrpnotifyactionlist'\n");
            out1.write("    config.exclude_tables 'seqgenstate'\n");
            out1.write("    config.exclude_tables 'mspseqgenstate'\n");
            out1.write("    config.exclude_tables 'discovereddomains'\n");
            out1.write("    config.exclude_tables 'ptrx_agentpingstatus'\n");
            out1.write("    config.options[:commit_frequency] = 50\n");
            out1.write("    config.options[:row_buffer_size] = 50\n");
            out1.write("    config.options[:replication_interval] = 1\n");
            out1.write("    config.options[:adjust_sequences] = true\n");
            out1.write("    config.options[:table_ordering] = true\n");
            // This option line starts with a tab instead of spaces; Ruby treats both the same.
            out1.write("\tconfig.options[:database_connection_timeout] = 60\n");
            out1.write("#log all types of sync events\n");
            // table_ordering is set twice; the later :true assignment is the one in effect when
            // the file is evaluated.
            out1.write("    config.options[:table_ordering] = :true\n");
            out1.write("    config.options[:sync_conflict_handling] = :right_wins\n");
            // ptrx_highavailability is the one table where sync conflicts favor the left side; all
            // other tables use :right_wins from the line above.
            out1.write("    config.add_table_options 'ptrx_highavailability', :sync_conflict_handling => :left_wins\n");
            out1.write("#If there is a conflict then latest record will be updated. If timestamp is same then left wins. \n");
            out1.write("    config.options[:replicate_conflict_handling] = :later_wins\n");
            out1.write("end\n");

            if (isWindows) {
                lineBreak = "\r\n";
            }
            // HAPrimary.conf holds only master_host, while Primary.conf below also records the
            // ports and the secondary host.
            out2.write("master_host=" + primaryServer);
            out2.write(lineBreak);

            out3.write("master_host=" + primaryServer);
            out3.write(lineBreak);
            out3.write("master_port=" + port);
            out3.write(lineBreak);
            out3.write("port=" + port);
            out3.write(lineBreak);
            out3.write("sp=" + serverport);
            out3.write(lineBreak);
            out3.write("secondary_host=" + secondaryServer);

            File f = new File(pgsqlConfFile);
            InputStreamReader in = null;
            BufferedReader br = null;
            StringBuffer sb = new StringBuffer();
            fs = new FileInputStream(f);
            in = new InputStreamReader(fs);
            br = new BufferedReader(in);
            // The resolved IPs are used to detect whether pg_hba.conf already mentions either
            // server, by plain substring matching on each line.
            String secondaryIp = HAUtils.getIPV4Address(secondaryServer);
            boolean isSecPresent = false;
            String primaryIp = HAUtils.getIPV4Address(primaryServer);
            boolean isPrimaryPresent = false;
            String textinLine = br.readLine();
            while (textinLine != null) {
                // check whether the primary and secondary addresses are already present in file
                if (primaryIp != null && textinLine.contains(primaryIp)) {
                    isPrimaryPresent = true;
                }
                if (secondaryIp != null && textinLine.contains(secondaryIp)) {
                    isSecPresent = true;
                }
                sb.append(textinLine + "\n");
                textinLine = br.readLine();
            }
            // Matches, within a single line, "host", "all", "postgres" and "md5" in that order.
            // Without DOTALL, .* does not cross line breaks.
            String textToReplace = "host.*all.*postgres.*.*md5";
            String textToReplaceWith = "";
            // If the secondary name is already a dotted IPv4 address, its line is used even when
            // that IP is already present. Otherwise the resolved IP is used only when it is
            // absent. In any other case the replacement stays "".
            if (validateInput(IPADDRESS_PATTERN, secondaryServer)) {
                textToReplaceWith = "host    all             pmpuser             " + secondaryServer + "/32            md5";
            } else if (!isSecPresent && secondaryIp != null) {
                textToReplaceWith = "host    all             pmpuser             " + secondaryIp + "/32            md5";
            }
            String fileContent = sb.toString();

            Pattern r = Pattern.compile(textToReplace);
            Matcher m = r.matcher(fileContent);
            int count = 0;
            while (m.find()) {
                fileContent = fileContent.replaceAll(m.group(), textToReplaceWith);
                count++;
            }
            // When no postgres line matched, the replacement line is appended instead. An empty
            // replacement then adds only blank lines.
            if (count == 0) {
                fileContent = fileContent + "\n" + textToReplaceWith + "\n";
            }
            //Addition for from host ip start
            String primaryHost = "";
            // The primary's line is only ever appended, never substituted, and it is skipped when
            // the primary IP already appears in the file.
            if (validateInput(IPADDRESS_PATTERN, primaryServer)) {
                primaryHost = "host    all             pmpuser             " + primaryServer + "/32            md5";
            } else if (!isPrimaryPresent && primaryIp != null) {
                primaryHost = "host    all             pmpuser             " + primaryIp + "/32            md5";
            }
            if (!("".equals(primaryHost))) {
                fileContent = fileContent + "\n" + primaryHost + "\n";
            }
            //Addition for from host ip end

            FileWriter fstream = new FileWriter(f);
            // Writes the rebuilt content over pg_hba.conf. Line endings are normalized to LF
            // because every line was re-emitted with "\n".
            BufferedWriter outobj = new BufferedWriter(fstream);
            outobj.write(fileContent);
            outobj.close();
            br.close();
            in.close();
            return true;
        } catch (Exception e) {
            String homeDir = PasstrixliteUtil.getSystemProperty("server.home");
            Date today = Calendar.getInstance().getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd");
            String datenewformat = formatter.format(today);
            String logFileName = homeDir + "/logs/replication-" + datenewformat + ".txt";
            ConsoleOut.println("Error: " + e.getMessage() + "\nFor more details, see " + logFileName + " log file.");

            log.log(Level.INFO, e.getMessage());
            log.log(Level.FINEST, e.getMessage(), e);
            return false;
        } finally {
            if (fs != null) {
                fs.close();
            }
            if (out1 != null) {
                out1.close();
            }
            if (out2 != null) {
                out2.close();
            }
            if (out3 != null) {
                out3.close();
            }
        }
    }

    /**
     * Returns the reverse-DNS name for ipAddress while the reversedns.enable property is unset or
     * "true". It returns "" when ipAddress is null or the property holds anything else. A failed
     * lookup returns the input unchanged.
     */
    public static String getRemoteHost(String ipAddress) {
        long st = System.currentTimeMillis();
        String hostName = "";
        String reversedns = PasstrixliteUtil.getSystemProperty("reversedns.enable");
        // An unset property counts as enabled, so reverse lookups run by default.
        if (reversedns == null) {
            reversedns = "true";
        }
        if (ipAddress != null && reversedns.equals("true")) {
            try {
                hostName = reverseDns(ipAddress);
                long timeTaken = (System.currentTimeMillis() - st);
                // The first lookup taking over 100 ms sets reversedns.enable to "false" through
                // PasstrixliteUtil. Every later call in that JVM then returns "" at once. The slow
                // call itself still returns the name it found.
                if (timeTaken > 100 && (PasstrixliteUtil.getSystemProperty("reversedns.enable") == null || !PasstrixliteUtil.getSystemProperty("reversedns.enable").equals("false"))) {
                    PasstrixliteUtil.setSystemProperty("reversedns.enable", "false");
                    log.finest("::getRemoteHost:: Time Taken for resolving client host address via reversedns is " + (timeTaken) + " ms :: so we disabled the reversedns for future calls to avoid performance degradation ");
                }
                return hostName;
            } catch (Exception uhe) {
                log.log(Level.INFO, "Unknown Hostname for : " + ipAddress);
                log.log(Level.INFO, uhe.getMessage());
                log.log(Level.FINEST, uhe.getMessage(), uhe);
                log.finest("::getRemoteHost:: Exception occured while resolving client host address via reversedns & Time Taken " + (System.currentTimeMillis() - st) + " ms ");
                return ipAddress;
            }
        }
        return hostName;
    }

    /**
     * Scans server.xml under server.dir, or server.home when that is unset, one line at a time.
     * Each line containing clientAuth="false" or clientAuth="want" takes the text between the
     * first port=" and the next quote, and the last such line wins. A connector line with
     * port="8443" gives "8443". The default "7272" is used when no line matches or the file cannot
     * be read.
     */
    public static String getServerPort() {
        String home = PasstrixliteUtil.getSystemProperty("server.dir");
        if (home == null) {
            home = PasstrixliteUtil.getSystemProperty("server.home");
        }
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        DataInputStream dis = null;
        String record = null;
        String port = "7272";
        String fileName = home + File.separator + "conf" + File.separator + "server.xml";
        try {
            File f = new File(fileName);
            fis = new FileInputStream(f);
            bis = new BufferedInputStream(fis);
            dis = new DataInputStream(bis);
            while ((record = dis.readLine()) != null) {
                // The port attribute must sit on the same line as clientAuth. A matching line
                // without port=" leaves mes with one element, so mes[1] throws an exception that
                // this IOException handler does not catch.
                if (record.indexOf("clientAuth=\"false\"") > -1 || record.indexOf("clientAuth=\"want\"") > -1) {
                    String[] mes = record.split("port=\"");
                    if (mes != null) {
                        record = mes[1];
                        String[] Port = record.split("\"");
                        if (Port != null) {
                            port = Port[0];
                        }
                    }
                }
            }
            return port;
        } catch (IOException e) {
            log.log(Level.INFO, e.getMessage());
            log.log(Level.FINEST, e.getMessage(), e);
            return "7272";
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static String getMySQLPort() {
        String home = PasstrixliteUtil.getSystemProperty("server.dir");
        if (home == null) {
            home = PasstrixliteUtil.getSystemProperty("server.home");
        }
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        DataInputStream dis = null;
        String record = null;
        String port = "2345";
        String fileName = home + File.separator + "conf" + File.separator + "database_params.conf";
        try {
            File f = new File(fileName);
            fis = new FileInputStream(f);
            bis = new BufferedInputStream(fis);
            dis = new DataInputStream(bis);
            while ((record = dis.readLine()) != null) {
                if (record.startsWith("url=jdbc")) {
                    // The regex localhost\: matches a plain "localhost:". If that split finds
                    // nothing, the second pattern matches "localhost\:", the form with an escaped
                    // colon as it can appear in properties files.
                    String[] mes = record.split("localhost\\:");
                    if (mes == null) {
                        mes = record.split("localhost\\\\:");
                    } else {
                        if (mes.length < 2) {
                            mes = record.split("localhost\\\\:");
                        }
                    }
                    record = mes[1];
                    // Keeps everything after the host colon up to the first "/", so any path or
                    // query after the port is dropped.
                    String[] Port = record.split("/");
                    port = Port[0];
                }
            }
            return port;
        } catch (Exception e) {
            log.log(Level.INFO, e.getMessage());
            log.log(Level.FINEST, e.getMessage(), e);
            return "2345";
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                }
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                    }
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Recursively zips every file under dirObj. On Windows the name comes from the backslash form
     * of the install-folder segment, elsewhere from the forward-slash form, with the PAM360
     * segment used instead when the PAM edition runs from such a folder. The entry name is
     * whatever follows the last occurrence of that segment, so "/srv/PMP/sshd/keys/k1" becomes
     * "sshd/keys/k1". A missing folder makes listFiles return null. The resulting
     * NullPointerException is printed and swallowed, so the pack goes on without that folder.
     */
    public static void addDir(File dirObj, ZipOutputStream out) throws IOException {
        File[] files = dirObj.listFiles();
        byte[] tmpBuf = new byte[1024];
        FileInputStream in = null;
        try {
            for (File file : files) {
                if (file.isDirectory()) {
                    addDir(file, out);
                } else {
                    String canonFile = file.getCanonicalPath();
                    in = new FileInputStream(file);
                    if (isWindows) {
                        // The regex \\PMP\\ matches the segment \PMP\ in a Windows path. When the
                        // segment is absent, split returns the whole path as the only element, and
                        // the entry name becomes the absolute path.
                        String[] mes = canonFile.split("\\\\PMP\\\\");
                        if (FeatureEditionMapper.isPAM() && canonFile.contains("PAM360")) {
                            mes = canonFile.split("\\\\PAM360\\\\");
                        }
                        int mesLen = mes.length;
                        // Any canonical path containing "imports" anywhere is named from its
                        // "/webapps" part onward, keeping the leading separator, for example
                        // "/webapps/<home>/themes/passtrix/imports/logo.png".
                        if (canonFile.contains("imports")) {
                            String importFilePath = canonFile.substring(canonFile.indexOf(File.separator + "webapps"), canonFile.length());
                            out.putNextEntry(new ZipEntry(importFilePath));
                        } else {
                            out.putNextEntry(new ZipEntry(mes[mesLen - 1]));
                        }
                    } else {
                        String[] mes = canonFile.split("/PMP/");
                        if (FeatureEditionMapper.isPAM() && canonFile.contains("PAM360")) {
                            mes = canonFile.split("/PAM360/");
                        }
                        int mesLen = mes.length;
                        if (canonFile.contains("imports")) {
                            String importFilePath = canonFile.substring(canonFile.indexOf(File.separator + "webapps"), canonFile.length());
                            out.putNextEntry(new ZipEntry(importFilePath));
                        } else {
                            out.putNextEntry(new ZipEntry(mes[mesLen - 1]));
                        }
                    }
                    int len;
                    while ((len = in.read(tmpBuf)) > 0) {
                        out.write(tmpBuf, 0, len);
                    }
                    // Each entry is closed and its input stream released before the next file. The
                    // finally block only covers the stream that is open when an exception
                    // interrupts the loop.
                    out.closeEntry();
                    in.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Zips the PostgreSQL data folder with the same entry naming as addDir. Only files directly in
     * dirObj are filtered: postgresql.conf, postmaster.opts and postmaster.pid are skipped, and
     * pg_hba.conf is packed with its local replication lines commented out. Subfolders are handed
     * to addDir, so their files are packed unfiltered. Errors are printed and swallowed, which can
     * leave the archive without some files.
     */
    public static void addPgsqlDir(File dirObj, ZipOutputStream out, String primaryServer, String roIPAddress, String userName, String password, String slotName) throws IOException {
        File[] files = dirObj.listFiles();
        byte[] tmpBuf = new byte[1024];
        FileInputStream inputStream = null;
        FileInputStream fis = null, fileInpStream = null;
        try {
            for (File file : files) {
                if (file.isDirectory()) {
                    addDir(file, out);
                } else {
                    String canonFile = file.getCanonicalPath();
                    // Matching is by substring of the full canonical path, so any file whose path
                    // contains one of these names is skipped.
                    if (canonFile.indexOf("postgresql.conf") != -1 || canonFile.indexOf("postmaster.opts") != -1 || canonFile.indexOf("postmaster.pid") != -1) {
                        continue;
                    }
                    if (isWindows) {
                        String[] mes = canonFile.split("\\\\PMP\\\\");
                        if (FeatureEditionMapper.isPAM() && canonFile.contains("PAM360")) {
                            mes = canonFile.split("\\\\PAM360\\\\");
                        }
                        int mesLen = mes.length;
                        out.putNextEntry(new ZipEntry(mes[mesLen - 1]));
                    } else {
                        String[] mes = canonFile.split("/PMP/");
                        if (FeatureEditionMapper.isPAM() && canonFile.contains("PAM360")) {
                            mes = canonFile.split("/PAM360/");
                        }
                        int mesLen = mes.length;
                        out.putNextEntry(new ZipEntry(mes[mesLen - 1]));
                    }
                    // Only a non-empty pg_hba.conf is rewritten; an empty one is copied as it is.
                    if (canonFile.indexOf("pg_hba.conf") != -1 && file.length() > 0) {
                        StringBuffer sb = new StringBuffer();
                        fis = new FileInputStream(file);
                        BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                        String textinLine = br.readLine();
                        String pmpuser = "local.*replication.*pmpuser.*.*md5";
                        String localHost = "host.*replication.*pmpuser.*127\\.0\\.0\\.1\\/32.*md5";
                        String hostAll = "host.*replication.*all.*::1\\/128.*md5";
                        Pattern pmpuserPattn = Pattern.compile(pmpuser);
                        Pattern localhostPattn = Pattern.compile(localHost);
                        Pattern hostAllPattn = Pattern.compile(hostAll);
                        while (textinLine != null) {
                            Matcher pmpuserMatcher = pmpuserPattn.matcher(textinLine);
                            Matcher localhostMatcher = localhostPattn.matcher(textinLine);
                            Matcher hostAllMatcher = hostAllPattn.matcher(textinLine);
                            // The first matching pattern wins, and the whole line is replaced by
                            // fixed commented-out text, so its original spacing and any extra
                            // options are lost in the packed copy.
                            if (localhostMatcher.find()) {
                                textinLine = "#host    replication             pmpuser             127.0.0.1/32            md5";
                            } else if (pmpuserMatcher.find()) {
                                textinLine = "#local    replication             pmpuser                         md5";
                            } else if (hostAllMatcher.find()) {
                                textinLine = "#host    replication     all             ::1/128                 md5";
                            }
                            sb.append(textinLine + "\n");
                            textinLine = br.readLine();
                        }
                        String fileContent = sb.toString();
                        // The edited copy is written to pg_hba.conf in the process working folder
                        // and zipped from there. The live data folder's pg_hba.conf is left as
                        // updatePGHbaconf or createPgsqlConf left it.
                        File pgHbaFile = new File("pg_hba.conf");
                        FileWriter fstream = new FileWriter(pgHbaFile);
                        BufferedWriter outobj = new BufferedWriter(fstream);
                        outobj.write(fileContent);
                        outobj.close();
                        fstream.close();
                        inputStream = new FileInputStream(pgHbaFile);
                    } else {
                        inputStream = new FileInputStream(file);
                    }
                    int len;
                    while ((len = inputStream.read(tmpBuf)) > 0) {
                        out.write(tmpBuf, 0, len);
                    }
                    out.closeEntry();
                    inputStream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (fis != null) {
                fis.close();
            }
            if (fileInpStream != null) {
                fileInpStream.close();
            }
        }
    }

    /**
     * Does a reverse lookup with dnsjava: it builds the reverse-map name for the IP and sends the
     * query through an ExtendedResolver. It returns the first answer's data with any trailing dot
     * removed, so "host.example.com." becomes "host.example.com". No answer or any failure,
     * including an input that is not an IP address, returns the input unchanged.
     */
    public static String reverseDns(String hostIp) {
        try {
            Resolver res = new ExtendedResolver();
            Name name = ReverseMap.fromAddress(hostIp);
            int type = 12;
            int dclass = 1;
            org.xbill.DNS.Record rec = org.xbill.DNS.Record.newRecord(name, type, dclass);
            Message query = Message.newQuery(rec);
            Message response = res.send(query);
            org.xbill.DNS.Record[] answers = response.getSectionArray(1);
            if (answers.length == 0) {
                return hostIp;
            } else {
                String dnsName = answers[0].rdataToString();
                if (dnsName != null && dnsName.endsWith(".")) {
                    StringBuilder rDnsName = new StringBuilder(dnsName);
                    dnsName = rDnsName.deleteCharAt(rDnsName.length() - 1).toString();
                }
                return dnsName;
            }
        } catch (Exception e) {
            return hostIp;
        }
    }

    /**
     * Loads conf/database_params.conf and returns the password property decrypted by
     * PasstrixCryptoUtil.decryptStandAlone. Load and decryption errors propagate to the caller.
     */
    public static String getDBPassword() throws Exception {
        Properties prop = new Properties();
        String home = PasstrixliteUtil.getSystemProperty("server.home");
        String src = home + File.separator + "conf" + File.separator + "database_params.conf";
        prop.load(new FileInputStream(src));
        String pwd = prop.getProperty("password");
        pwd = PasstrixCryptoUtil.decryptStandAlone(pwd);
        return pwd;
    }

    /**
     * Pattern.matches requires the whole input to match and compiles the pattern on every call. A
     * null input throws NullPointerException.
     */
    public static boolean validateInput(String patternStr, String inputString) {
        boolean b = Pattern.matches(patternStr, inputString);

        return b;
    }

    /*-------------------------------------START---------------------------------------*/
    /*--------------------PMP UnInstallation and Installation for Windows--------------------------*/
    /*-------------------------------------START---------------------------------------*/
    public static boolean isWindows = false;
    /**
     * Uses server.dir when isValid accepts it, otherwise server.home. It is evaluated once at
     * class load and feeds every folder path below.
     */
    public static String serverhome = isValid(PasstrixliteUtil.getSystemProperty("server.dir")) ? PasstrixliteUtil.getSystemProperty("server.dir") : PasstrixliteUtil.getSystemProperty("server.home");
    private static String separator = File.separator;
    /**
     * Each folder path ends with a separator, so callers append bare file names such as
     * "wrapper.conf" directly.
     */
    private static String fosconfFolder = serverhome + separator + "fos" + separator + "conf" + separator;
    private static String confFolder = serverhome + separator + "conf" + separator;
    private static String bin = serverhome + separator + "bin" + separator;
    private static String fosbin = serverhome + separator + "fos" + separator + "bin" + separator;
    /**
     * Unmodifiable view, so add or remove calls throw UnsupportedOperationException.
     */
    public static final List<String> BASE_XMLS_SKIPPED_IN_XML = Collections.unmodifiableList(Arrays.asList(new String[]{"resource-base-view.xml", "password-base-view.xml", "report-base-view.xml", "exportresource-base.xml"}));

    /**
     * Runs exe with two arguments, reads all of standard output, then all of standard error, then
     * waits for the process to end. Output lines are prefixed "PBINFO: " and error lines "PBERROR:
     * ", each on a new line. The exit code is not inspected. Start or read failures are printed
     * and logged, then rethrown.
     */
    public static String processBuilderExec(String exe, String installPrompt, String wrapperConfFile) throws Exception {
        String arg[] = new String[]{exe, installPrompt, wrapperConfFile};
        String result = "";
        String line;
        try {
            ProcessBuilder pb = new ProcessBuilder(arg);
            Process p = pb.start();
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            while ((line = in.readLine()) != null) {
                result = result + "\nPBINFO: " + line;
            }
            in = new BufferedReader(new InputStreamReader(p.getErrorStream()));
            while ((line = in.readLine()) != null) {
                result = result + "\nPBERROR: " + line;
            }
            p.waitFor();
            return result;
        } catch (Exception exp) {
            ConsoleOut.println("Exception when running command " + exe + " " + installPrompt + " " + wrapperConfFile + ". The exception is " + exp);
            log.log(Level.INFO, "Exception when running command " + exe + " " + installPrompt + " " + wrapperConfFile + ". The exception is " + exp, exp);
            throw exp;
        }
    }

    /**
     * Runs bin/wrapper.exe -r with conf/wrapper.conf and logs the collected output. It is built
     * from bin and confFolder, which derive from serverhome at class load.
     */
    public static void uninstallPMP() throws Exception {
        ConsoleOut.print("\nUninstalling " + prod_service_name + " Service ....");
        String wrapperExe = bin + "wrapper.exe";
        String wrapperConf = confFolder + "wrapper.conf";
        String result = processBuilderExec(wrapperExe, "-r", wrapperConf);
        log.log(Level.INFO, prod_service_name + " Service{" + fos_name + "} uninstallation result : " + result);
        ConsoleOut.println("[Completed]");
    }

    /**
     * Runs fos/bin/fos.exe -r with fos/conf/fos-wrapper.conf. Unlike the other service helpers, it
     * prints nothing to the console.
     */
    public static void uninstallFOS() throws Exception {
        String fosExe = fosbin + "fos.exe";
        String fosWrapper = fosconfFolder + "fos-wrapper.conf";
        String result = processBuilderExec(fosExe, "-r", fosWrapper);
        log.log(Level.INFO, prod_service_name + " Clustering Service" + "{" + prod_service_name + " or FOS" + "} uninstallation result : " + result);
    }

    /**
     * Same command as uninstallFOS but with -i, writing progress and completion to the console.
     */
    public static void installFOS() throws Exception {
        ConsoleOut.print("Installing FOS Service ....");
        String fosExe = fosbin + "fos.exe";
        String fosWrapper = fosconfFolder + "fos-wrapper.conf";
        String result = processBuilderExec(fosExe, "-i", fosWrapper);
        log.log(Level.INFO, prod_service_name + " Clustering Service" + "{" + prod_service_name + "} installation result : " + result);
        ConsoleOut.println("[Completed]");
    }

    /**
     * Runs wrapper.exe -i with conf/wrapper.conf. The service name shown comes from
     * prod_service_name, which the static block may have overridden.
     */
    public static void installPMP() throws Exception {
        ConsoleOut.print("Installing " + prod_service_name + " Service ....");
        String wrapperExe = bin + "wrapper.exe";
        String wrapperConf = confFolder + "wrapper.conf";
        String result = processBuilderExec(wrapperExe, "-i", wrapperConf);
        log.log(Level.INFO, prod_service_name + " Service" + "{" + prod_service_name + " or " + fos_name + "} installation result : " + result);
        ConsoleOut.println("[Completed]");
    }
    /*-------------------------------------END---------------------------------------*/
    /*--------------------PMP UnInstallation and Installation for Windows--------------------------*/
    /*-------------------------------------END---------------------------------------*/

    /*-------------------------------------START---------------------------------------*/
    /*--------------------MSSQL initialisation checking START-----------------------------------------*/
    /*-------------------------------------START---------------------------------------*/
    public static boolean isMSSQLDatabaseInitialised() throws Exception {
        // Connects through the jTDS driver with the url, username and decrypted password from
        // database_params.conf. It returns true only when "SELECT TOP 1 CONFID from
        // Ptrx_Configuration" yields a row. Any failure, such as an unreachable server, bad
        // credentials or a missing table, is logged and reported as false.
        boolean isInitialized = false;
        Properties prop = new Properties();
        String home = PasstrixliteUtil.getSystemProperty("server.home");
        String src = home + File.separator + "conf" + File.separator + "database_params.conf";
        QueryUtil quObj = new QueryUtil();
        ResultSet rs = null;
        try {
            prop.load(new FileInputStream(src));
            String url = prop.getProperty("url");
            String userName = prop.getProperty("username");
            String pwd = prop.getProperty("password");
            pwd = PasstrixCryptoUtil.decryptStandAlone(pwd);
            // Loads the jTDS driver class explicitly so that DriverManager can find it for this
            // url.
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            quObj.setConnection(DriverManager.getConnection(url, userName, pwd));
            String query = "SELECT TOP 1 CONFID from Ptrx_Configuration";
            rs = quObj.executeQuery(query);
            while (rs.next()) {
                isInitialized = true;
            }
        } catch (Exception e) {
            log.log(Level.INFO, "Exception occured while checking whether DB is initilized or not" + e.getMessage(), e);
        } finally {
            quObj.safeClose(rs);
        }
        return isInitialized;
    }
    /*-------------------------------------END---------------------------------------*/
    /*--------------------MSSQL initialisation checking END-----------------------------------------*/
    /*-------------------------------------END---------------------------------------*/

    /*-------------------------------------START---------------------------------------*/
    /*--------------------GET HOST NAME FROM DATABASE_PARAMS START-----------------------------------------*/
    /*-------------------------------------START---------------------------------------*/
    public static String getMSSQLDBHostName() {
        String dbHostName = "";
        try {
            Properties prop = new Properties();
            String home = PasstrixliteUtil.getSystemProperty("server.home");
            String src = home + File.separator + "conf" + File.separator + "database_params.conf";
            prop.load(new FileInputStream(src));
            String url = prop.getProperty("url");
            int temp;
            if (url.indexOf(";instance") != -1) {
                temp = url.indexOf(";instance");
            } else if (url.indexOf(";ssl") != -1) {
                temp = url.indexOf(";ssl");
            } else {
                temp = url.indexOf(";databaseName");
            }
            dbHostName = url.substring(url.indexOf(":sqlserver"), temp);
            dbHostName = dbHostName.replace("\\", "");
            dbHostName = dbHostName.substring(dbHostName.lastIndexOf("/") + 1);
            //REMOVE THE PORT NUMBER FROM THE HOSTNAME IF ANY
            if (dbHostName.indexOf(":") != -1) {
                dbHostName = dbHostName.substring(0, dbHostName.lastIndexOf(":"));
            }
        } catch (Exception e) {
            log.log(Level.INFO, "Exception occured while try to retrieve DB Host Name from database-params.conf" + e.getMessage(), e);
        }

        return dbHostName;
    }

    public static String getPGSQLDBHostName() {
        String dbHostName = "";
        try {
            Properties prop = new Properties();
            String home = PasstrixliteUtil.getSystemProperty("server.home");
            String src = home + File.separator + "conf" + File.separator + "database_params.conf";
            prop.load(new FileInputStream(src));
            String url = prop.getProperty("url");
            int temp;
            if (url.indexOf(";instance") != -1) {
                temp = url.indexOf(";instance");
            } else if (url.indexOf("?ssl") != -1) {
                temp = url.indexOf("?ssl");
            } else {
                temp = url.indexOf(";databaseName");
            }
            dbHostName = url.substring(url.indexOf(":postgresql://"), temp);
            dbHostName = dbHostName.replace(":postgresql://", "");
            dbHostName = dbHostName.replace("\\", "");
            // Requires a "/" after the host; a url lacking the database path throws here, and the
            // method returns "".
            dbHostName = dbHostName.substring(0, dbHostName.lastIndexOf("/"));
            //REMOVE THE PORT NUMBER FROM THE HOSTNAME IF ANY
            if (dbHostName.indexOf(":") != -1) {
                dbHostName = dbHostName.substring(0, dbHostName.lastIndexOf(":"));
            }
            if ("localhost".equals(dbHostName)) {
                dbHostName = InetAddress.getLocalHost().getHostName();
            }
        } catch (Exception e) {
            log.log(Level.INFO, "Exception occured while try to retrieve DB Host Name from database-params.conf" + e.getMessage(), e);
        }

        return dbHostName;
    }
    /*-------------------------------------END---------------------------------------*/
    /*--------------------GET HOST NAME FROM DATABASE_PARAMS END-----------------------------------------*/
    /*-------------------------------------END---------------------------------------*/

    public static boolean isPMPStandalone = true;
    /**
     * These start with ProductUtil's values; the static block at the end of the class may replace
     * them for standalone-KMP or RAM-only editions.
     */
    public static String prod_name = ProductUtil.getProductName();
    public static String prod_detailed_name = ProductUtil.getProductFullName();
    public static String prod_service_name = ProductUtil.getProductName();
    public static String prod_service_display_name = ProductUtil.getProductFullName();
    public static String fos_name = ProductUtil.getProductName() + "Modules";
    public static String fos_display_name = ProductUtil.getProductName() + " Modules";
    public static String support_mail = ProductUtil.getSupportMailID();

    /**
     * Set during class initialization from support.xml through getKMPServerNumber. It is null when
     * the file is missing or no entry matches. A non-numeric BUILD_NO makes Integer.valueOf throw
     * NumberFormatException while the class initializes.
     */
    public static final Integer KMP_BUILD_NO = parseKMPBuildNo();

    private static Integer parseKMPBuildNo() {
        String buildNo = getKMPServerNumber();
        // Surrounding spaces are trimmed before parsing, so " 123 " becomes 123. A blank value
        // maps to null.
        return (buildNo == null || buildNo.trim().isEmpty()) ? null : Integer.valueOf(buildNo.trim());
    }
    /**
     * Given its real value only in the static block, which always assigns it before any method can
     * read it.
     */
    public static String keyFileName = null;
    public static boolean isKMPStandalone = false;

    static {
        // Any os.name containing "windows", in any case, turns on the Windows-specific paths, line
        // breaks and wrapper files used throughout the class.
        String osname = PasstrixliteUtil.getSystemProperty("os.name");
        osname = osname.toLowerCase();
        if (osname.indexOf("windows") != -1) {
            //Windows
            isWindows = true;
        }

        // kmp.standalone set to true (ignoring case) switches all naming fields to the standalone
        // KMP values and sets isKMPStandalone. Otherwise a RAM-only edition switches them to AMP
        // values. In every other case the ProductUtil values stay in place.
        if (PasstrixliteUtil.getSystemProperty("kmp.standalone") != null && Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("kmp.standalone"))) {
            isPMPStandalone = false;
            isKMPStandalone = true;
            prod_name = "KMP";
            prod_detailed_name = "Key Manager Plus";
            prod_service_name = "ManageEngine Key Manager Plus";
            prod_service_display_name = "ManageEngine Key Manager Plus";
            fos_name = "KMPModules";
            fos_display_name = "KMP Modules";
            support_mail = "kmp-support@support.example";
        } else if (FeatureEditionMapper.isRAMOnly()) {
            isPMPStandalone = false;
            prod_name = "AMP";
            prod_detailed_name = "Access Manager Plus";
            prod_service_name = "ManageEngine Access Manager Plus";
            prod_service_display_name = "ManageEngine Access Manager Plus";
            fos_name = "AMPModules";
            fos_display_name = "AMP Modules";
            support_mail = "amp-support@support.example";
        }
        
        // Chosen independently of the naming branch above and checked in order: RAM-only, then
        // PAM, then SSH or SSL licensing. The first true check wins. The SSH/SSL branch changes
        // only the key file and keeps PMP_BUILD_NO.
        keyFileName = "pmp_key.key";
        buildNumber = PMP_BUILD_NO;
        if (FeatureEditionMapper.isRAMOnly()){
            keyFileName = "amp_key.key";
            buildNumber = AMP_BUILD_NO;
        } 
        else if(FeatureEditionMapper.isPAM()){
            keyFileName = "pmp360_key.key";
            buildNumber = PAM_BUILD_NO;
        }
        else if(FeatureEditionMapper.isSSHLicensed() || FeatureEditionMapper.isSSLLicensed() ) {
            keyFileName = "kmp_key.key"; 
        }
    }

    /**
     * Only acts when PersistenceHandler.isMSSQL is true and a master key can be read. It first
     * tries to open the symmetric key named in the mssql configuration with its certificate. If
     * that fails, it opens the master key with the stored password, regenerates it when
     * alter.masterkey.dbnodeswitching is "true", and then retries the symmetric key. Every failure
     * is logged, never thrown.
     */
    public static void openMasterSymmetricKey() {
        if (PersistenceHandler.isMSSQL) {
            String masterKey = PMPAPI.readMSSQLMasterKey();
            if (masterKey == null) {
                return;
            }
            QueryUtil quObj = new QueryUtil();
            try {
                Properties mssqlProps = PersistenceInitializer.getConfigurationProps("mssql");
                String symmKeyName = mssqlProps.getProperty("symmetrickey.name");
                String certName = mssqlProps.getProperty("certificate.name");
                // Key and certificate names come straight from the mssql configuration properties
                // and are placed into the statement text as they are.
                String symmQuery = "OPEN SYMMETRIC KEY " + symmKeyName + " DECRYPTION BY CERTIFICATE " + certName;
                try {
                    /*if connection failed in previous means it closes MASTER KEY SESSION so now
                     * 1) Need to open Symmetric Key */
                    quObj.execute(symmQuery);
                    log.log(Level.FINEST, "Trying Symmetric Key Open success, so leaving MASTER KEY open");
                } catch (Exception e) {
                    log.log(Level.INFO, "Error occurred while opening symmetric key : " + e.getMessage(), e);

                    /*2) open MASTER Key */
                    String openMasterKeyQuery = "OPEN MASTER KEY DECRYPTION BY PASSWORD = '" + masterKey + "'";
                    String alterMasterKeyQuery = "ALTER MASTER KEY REGENERATE WITH ENCRYPTION BY PASSWORD = '" + masterKey + "'";
                    try {
                        log.log(Level.FINEST, "Trying Symmetric Key open Failed, so going to open Master Key & then open symmetric key");
                        quObj.execute(openMasterKeyQuery);
                        // Requires the exact lower-case text "true"; unlike parseBoolean elsewhere
                        // in the class, "TRUE" does not enable the regeneration step.
                        if ("true".equals(PasstrixliteUtil.getSystemProperty("alter.masterkey.dbnodeswitching"))) {
                            quObj.execute(alterMasterKeyQuery);
                        }
                        /*3)Again trying to open symmetric key */
                        quObj.execute(symmQuery);
                    } catch (Exception ex) {
                        log.log(Level.INFO, "Error occurred while opening master key and symmetric key" + ex.getMessage(), ex);
                    }
                }
            } catch (Exception e) {
                log.log(Level.INFO, "Exception occured while openMasterSymmetricKey : " + e.getMessage(), e);
            } finally {
                quObj.safeClose();
            }
        }
    }

    /**
     * Counts rows in information_schema.tables whose name equals tableName, ignoring case on both
     * sides through UPPER. A table with that name in any visible schema counts as existing. The
     * name is bound as a parameter, and the connection closes automatically. SQL errors propagate
     * as SQLException.
     */
    public static boolean isTableExists(String tableName) throws SQLException {
        ResultSet resultSet = null;

        // Try-with-resources statement - auto closes the database connection
        try (Connection conn = RelationalAPI.getInstance().getConnection()) {
            PreparedStatement preparedStatement = conn.prepareStatement("SELECT count(*) FROM information_schema.tables WHERE UPPER(table_name) = UPPER(?)");
            preparedStatement.setString(1, tableName);
            resultSet = preparedStatement.executeQuery();

            // If exists returns a count > 0
            if (resultSet.next()) {
                int count = resultSet.getInt(1); // get the first column value - the count
                return count > 0;
            } else {
                return false;
            }
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
        }
    }

    /**
     * Takes a snapshot of pgsql/ext_conf/postgres_ext.conf and appends replica recovery settings.
     * These are a primary_conninfo built from the primary's IPv4 address, the port parsed by
     * getMySQLPort, the user and the password, plus the latest timeline and the named replication
     * slot. It zips the modified file as pgsql/ext_conf/postgres_ext.conf and then writes the
     * snapshot back, so the live file keeps its settings while the archive carries the replica
     * ones. Errors are logged at FINEST only.
     */
    public static void updatePostgresExtconf(ZipOutputStream out, String userName, String password, String slotName) throws IOException {
        try {
            String home = PasstrixliteUtil.getSystemProperty("server.home");
            String pgsqlConfFile = home + File.separator + "pgsql" + File.separator + "ext_conf" + File.separator + "postgres_ext.conf";
            File file = new File(pgsqlConfFile);

            StringBuilder originalContentBuilder = new StringBuilder();
            try (BufferedReader reader = Files.newBufferedReader(file.toPath())) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are re-joined with System.lineSeparator(), so the restored file uses
                    // the platform's line endings whatever it had before.
                    originalContentBuilder.append(line).append(System.lineSeparator());
                }
            }
            String originalContent = originalContentBuilder.toString();

            String primaryIPAddress = HAUtils.getIPV4Address(ClientUtil.getServerName());
            String primaryDBPort = getMySQLPort();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("#recovery props\n");
            stringBuilder.append("wal_keep_size=1024\n");
            stringBuilder.append("#restore_command='IF EXIST ha_restore.bat (ha_restore.bat \"%f\" \"%p\")'\n");
            // Each "\\=" in the Java string writes a backslash before the equals sign, for example
            // host\=<ip>, inside the single-quoted value.
            stringBuilder.append("primary_conninfo='host\\=" + primaryIPAddress + " port\\=" + primaryDBPort + " user\\=" + userName + " password\\=" + password + "'\n");
            stringBuilder.append("#archive_cleanup_command='IF EXIST ha_archive_cleanup.bat (ha_archive_cleanup.bat \"%r\")'\n");
            stringBuilder.append("recovery_target_timeline='latest'\n");
            stringBuilder.append("primary_slot_name= '" + slotName + "'\n");
            String filecontent = stringBuilder.toString();
            // Opened in append mode, so the recovery block follows the existing content instead of
            // replacing it.
            try (FileWriter fileWriter = new FileWriter(file, true); BufferedWriter outStream = new BufferedWriter(fileWriter)) {
                outStream.write(filecontent);
            }
            try (FileInputStream inputStream = new FileInputStream(pgsqlConfFile)) {
                byte[] tmpBuf = new byte[1024];
                out.putNextEntry(new ZipEntry("pgsql" + File.separator + "ext_conf" + File.separator + "postgres_ext.conf"));
                int len;
                while ((len = inputStream.read(tmpBuf)) > 0) {
                    out.write(tmpBuf, 0, len);
                }
                out.closeEntry();
            }
            String binDir = home + File.separator + "bin" + File.separator;
            // This standby.signal goes in the bin folder, unlike the one CreatePgsqlHAZip places
            // in the data folder, and nothing here removes it.
            File recoveryConfFile = new File(binDir + "standby.signal");
            if (!recoveryConfFile.exists()) {
                recoveryConfFile.createNewFile();
            }
            // TRUNCATE_EXISTING together with WRITE restores exactly the snapshot taken at the
            // start.
            try (BufferedWriter writer = Files.newBufferedWriter(file.toPath(), StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING)) {
                writer.write(originalContent);
            }
        } catch (Exception exp) {
            log.log(Level.FINEST, exp.getMessage(), exp);
        }

    }
}
