// Stand-in for the maker's persistence framework: the configuration of the persistence layer and its
// start. The database is the PostgreSQL of the settings (see RelationalAPI); configuration values come
// from system properties, else these defaults: DBName=postgres, StartDBServer=false, and the program's
// adapter and SQL generator for PostgreSQL (DBAdapter, SQLGenerator) and its backup password provider,
// backup sanity checker and backup listener (BackupPasswordProvider, BackupRestoreSanityChecker,
// BackupRestoreListener).
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.internal.AppResources;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PersistenceInitializer {

    private static final Logger LOGGER = Logger.getLogger(PersistenceInitializer.class.getName());

    private static volatile boolean coldStart;

    private PersistenceInitializer() {
    }

    public static String getConfigurationValue(String name) {
        String v = System.getProperty(name);
        if (v != null) {
            return v;
        }
        switch (name) {
            case "DBName":
                return "postgres";
            case "StartDBServer":
                return "false";
            case "DBAdapter":
                return "com.adventnet.passtrix.db.adapter.PMPPostgresDBAdapter";
            case "SQLGenerator":
                return "com.adventnet.passtrix.db.adapter.PMPPGSQLGenerator";
            case "BackupPasswordProvider":
                return "com.adventnet.passtrix.db.backuprestore.PMPBackupPasswordProvider";
            case "BackupRestoreSanityChecker":
                return "com.adventnet.passtrix.db.backuprestore.PMPBackupRestoreSanityChecker";
            case "BackupRestoreListener":
                return "com.adventnet.passtrix.db.backuprestore.PMPBackupRestoreListener";
            default:
                return null;
        }
    }

    /** The connection settings of the database of that name (only PostgreSQL's exist here). */
    public static Properties getConfigurationProps(String dbName) {
        return "postgres".equals(dbName) ? RelationalAPI.getInstance().getDBProps() : new Properties();
    }

    /** Whether this start created the database's tables (the start of the program sets it). */
    public static boolean isColdStart() {
        return coldStart;
    }

    public static void setColdStart(boolean coldStart) {
        PersistenceInitializer.coldStart = coldStart;
    }

    public static String getDBParamsFilePath() {
        return AppResources.SERVER_HOME + File.separator + "conf" + File.separator + "database_params.conf";
    }

    public static Properties getDBProps(String fileName) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(fileName)) {
            p.load(in);
        }
        return p;
    }

    /** The database answers or this throws; the configuration folder has nothing more to read here. */
    public static void initializeDB(String confFolder) throws SQLException {
        RelationalAPI.getInstance().getConnection().close();
    }

    public static void initialize(String confFolder) throws SQLException {
        initializeDB(confFolder);
    }

    public static void initializeMickey(boolean startDB) throws SQLException {
        if (startDB) {
            initializeDB(null);
        }
    }

    /** A module's tables are the schema's, applied by the start of the program. */
    public static void loadModule(String moduleName) {
        LOGGER.log(Level.FINE, "Module {0}: tables come from the schema", moduleName);
    }

    public static void loadPersistenceConfigurations() {
    }

    public static void stopDB() {
        RelationalAPI.getInstance().closePool();
    }
}
