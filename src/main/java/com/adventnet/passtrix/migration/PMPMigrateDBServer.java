/*
 * Holds three independent steps of a move to MS SQL. stopDBServer runs the platform's stop script
 * as a child process and blocks until it exits. updatePersistenceConf edits customer-config.xml,
 * updating an existing configuration element by name or appending a new one.
 * migrateDatafromPgSQLToMSSQL opens a JDBC connection to the source and a QueryUtil to the target,
 * disables target constraints on every table, copies each table through copyTable, then re-enables
 * and re-validates the constraints. Copy progress is published through the shared
 * PMPMigrationUtil.migrationStatus field.
 */
package com.adventnet.passtrix.migration;

import com.adventnet.passtrix.db.mssql.MSSQL;
import com.adventnet.passtrix.utils.PMPApplicationResourcesUtil;
import com.adventnet.passtrix.utils.QueryUtil;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The steps of moving the program's database to a Microsoft SQL Server that PMPMigrationUtil
 * leaves to this class: stopping the old database server, naming the customer's own symmetric key
 * and certificate in the persistence configuration, and copying the rows of every table.
 */
public class PMPMigrateDBServer {

    private static final Logger LOGGER = Logger.getLogger(PMPMigrateDBServer.class.getName());

    /**
     * Runs the database server's stop script (bin/stopDB.bat or .sh) with the given arguments (port,
     * user, temporary folder, password, as PMPMigrationUtil.stopDBServer passes them) and waits
     * for it.
     */
    public static void stopDBServer(String[] stopBatchFileArgs) throws IOException {
        // server.home defaults to "..", so when the property is absent the script path resolves
        // relative to the working directory.
        String binHome = PasstrixliteUtil.getSystemProperty("server.home", "..") + File.separator + "bin" + File.separator; //No I18N
        List<String> command = new ArrayList<>();
        // The OS name decides both the shell and the script extension. Any name that does not
        // contain "windows" is run with sh.
        if (PMPMigrationUtil.getOsName().toLowerCase(Locale.ENGLISH).contains("windows")) { //No I18N
            command.add("cmd"); //No I18N
            command.add("/c"); //No I18N
            command.add(new File(binHome + "stopDB.bat").getCanonicalPath()); //No I18N
        } else {
            command.add("sh"); //No I18N
            command.add(new File(binHome + "stopDB.sh").getCanonicalPath()); //No I18N
        }
        for (String arg : stopBatchFileArgs) {
            command.add(arg);
        }
        // The subList cuts off the trailing arguments, which include the password, so only the
        // shell and script path are logged.
        LOGGER.log(Level.INFO, "Stopping the DB server with {0}", command.subList(0, command.size() - stopBatchFileArgs.length)); //No I18N
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The merged output is drained before waiting. If the pipe were left unread, a script that
        // writes enough output could block, and waitFor would never return.
        try (InputStream output = process.getInputStream()) {
            output.transferTo(OutputStream.nullOutputStream());
        }
        int exit;
        try {
            exit = process.waitFor();
        } catch (InterruptedException e) {
            // Restoring the interrupt flag lets callers further up still see the interruption
            // after it has been turned into an IOException.
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while the DB server stopped", e); //No I18N
        }
        // A non-zero exit code is only logged, not thrown, so the migration goes on even when the
        // stop script reports failure.
        if (exit != 0) {
            LOGGER.log(Level.WARNING, "The DB server stop script ended with {0}", exit); //No I18N
        }
    }

    /**
     * With the customer's own encryption, names its symmetric key and certificate
     * ("symmetrickey.name", "certificate.name") in conf/customer-config.xml, where the MS SQL
     * configuration of the persistence layer is read from; else the defaults stay.
     */
    public static void updatePersistenceConf(boolean isCustomEnc, String symKey, String certName) throws Exception {
        if (!isCustomEnc) {
            return;
        }
        String xmlFile = PasstrixliteUtil.getSystemProperty("server.home") + File.separator + "conf" + File.separator + "customer-config.xml"; //No I18N
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // External general entities, external parameter entities and external DTD loading are all
        // switched off before the configuration file is parsed.
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //No I18N
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //No I18N
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //No I18N
        Document doc;
        try (InputStream in = new FileInputStream(xmlFile)) {
            doc = factory.newDocumentBuilder().parse(in);
        }
        Element root = doc.getDocumentElement();
        setConfiguration(doc, root, "symmetrickey.name", symKey); //No I18N
        setConfiguration(doc, root, "certificate.name", certName); //No I18N
        // The edited root is passed to StandAloneUtils.createPersistenceConf together with the
        // same path it was read from.
        StandAloneUtils.createPersistenceConf(xmlFile, root);
    }

    /**
     * Updates the first configuration element anywhere under root whose name attribute matches. A
     * new element is appended at the end of root only when none matches, so running this
     * repeatedly does not add duplicates.
     */
    private static void setConfiguration(Document doc, Element root, String name, String value) {
        NodeList configurations = root.getElementsByTagName("configuration"); //No I18N
        for (int i = 0; i < configurations.getLength(); i++) {
            Element configuration = (Element) configurations.item(i);
            if (name.equals(configuration.getAttribute("name"))) { //No I18N
                configuration.setAttribute("value", value); //No I18N
                return;
            }
        }
        Element configuration = doc.createElement("configuration"); //No I18N
        configuration.setAttribute("name", name); //No I18N
        configuration.setAttribute("value", value); //No I18N
        root.appendChild(configuration);
    }

    /**
     * Copies the rows of every table of the old database (PMPMigrationUtil's source connection,
     * its encrypted columns decrypted by then) into the MS SQL database, in place of the rows its
     * set-up put there. Constraints are checked again once all tables are in.
     */
    public static void migrateDatafromPgSQLToMSSQL(String sname, String instanceName, String sport, String uname, String pwd, String database,
            String connectionProperties) throws Exception {
        MSSQL.MSSQLProperties properties = new MSSQL.MSSQLProperties();
        properties.setHostName(sname);
        properties.setPort(sport);
        properties.setInstanceName(instanceName);
        properties.setUserName(uname);
        properties.setPassword(pwd);
        properties.setDatabaseName(database);
        // SSL is always turned on for the target connection.
        properties.setSSL(true);
        properties.setConnectionProperties(connectionProperties);
        // The same table order is used for disabling constraints, copying rows and re-enabling
        // constraints.
        List<String> tables = new ArrayList<>(PMPMigrationUtil.getMigrationTables());
        // Loading the source driver class lets DriverManager find it before the connection is
        // opened.
        Class.forName(PMPMigrationUtil.getPgsqlDriver());
        try (Connection source = DriverManager.getConnection(PMPMigrationUtil.getPgsqlUrl(), PMPMigrationUtil.getPgsqlUser(), PMPMigrationUtil.getPgsqlPwd());
             QueryUtil target = MSSQL.constructQueryUtilObject(properties)) {
            // Constraint checks are disabled on every table first. This lets rows be inserted in
            // list order even when a foreign key points at a table that is copied later.
            for (String table : tables) {
                target.execute(MSSQL.prefixUseCommand(database, "ALTER TABLE " + bracket(table) + " NOCHECK CONSTRAINT ALL")); //No I18N
            }
            for (String table : tables) {
                // Set before each table, so anything reading the status can show which table is
                // being copied.
                PMPMigrationUtil.migrationStatus = PMPApplicationResourcesUtil.getMsg(PMPApplicationResourcesUtil.getDefaultResourceBundle(),
                        "java.PmpMigrateDBServer.Migrating_table", new String[] {table}); //No I18N
                int rows = copyTable(source, target, database, table);
                LOGGER.log(Level.INFO, "Migrated {0} rows of {1}", new Object[] {rows, table}); //No I18N
            }
            for (String table : tables) {
                // WITH CHECK makes MS SQL re-validate the rows already present. A copied row that
                // breaks a constraint therefore makes this statement fail instead of leaving the
                // constraint untrusted.
                target.execute(MSSQL.prefixUseCommand(database, "ALTER TABLE " + bracket(table) + " WITH CHECK CHECK CONSTRAINT ALL")); //No I18N
            }
        }
    }

    private static int copyTable(Connection source, QueryUtil target, String database, String table) throws Exception {
        // The target's existing rows are deleted first, so running the copy again replaces them
        // rather than duplicating them.
        target.execute(MSSQL.prefixUseCommand(database, "DELETE FROM " + bracket(table))); //No I18N
        int rows = 0;
        try (Statement select = source.createStatement();
             ResultSet rs = select.executeQuery("SELECT * FROM " + quote(table))) { //No I18N
            ResultSetMetaData meta = rs.getMetaData();
            StringBuilder columns = new StringBuilder();
            StringBuilder marks = new StringBuilder();
            // Column names are taken from the source result set, so the target table needs columns
            // of the same names. JDBC column indexes start at 1. For source columns ID and NAME,
            // the statement becomes INSERT INTO [T] ([ID], [NAME]) VALUES (?, ?).
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                columns.append(i > 1 ? ", " : "").append(bracket(meta.getColumnName(i)));
                marks.append(i > 1 ? ", ?" : "?");
            }
            String insert = MSSQL.prefixUseCommand(database, "INSERT INTO " + bracket(table) + " (" + columns + ") VALUES (" + marks + ")"); //No I18N
            while (rs.next()) {
                ArrayList<Object> values = new ArrayList<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    values.add(rs.getObject(i));
                }
                // Each row is inserted by its own statement, with its values passed as parameters
                // in column order.
                target.executeUpdate(insert, values);
                rows++;
            }
        }
        return rows;
    }

    private static String bracket(String name) {
        // Quotes an MS SQL identifier by doubling any closing bracket, so a]b becomes [a]]b].
        return "[" + name.replace("]", "]]") + "]"; //No I18N
    }

    private static String quote(String name) {
        // The source name is lower-cased before quoting, because PostgreSQL keeps unquoted
        // identifiers in lower case, and any embedded double quote is doubled. For example, Ptrx_X
        // becomes "ptrx_x".
        return "\"" + name.toLowerCase(Locale.ENGLISH).replace("\"", "\"\"") + "\""; //No I18N
    }
}
