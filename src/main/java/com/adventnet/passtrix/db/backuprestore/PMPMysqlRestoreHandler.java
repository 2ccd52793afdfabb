/*
 * Restores a MySQL binary backup by deleting the current data files and unzipping the backup in
 * their place, then optionally restarting the database. The constructor takes the adapter, SQL
 * generator and initializer from the relational API, and the two restore methods use them.
 * restoreDBBackup moves the RestoreStatus through started, unzipping, unzipped and completed,
 * sending a notification at each step, or sets it to failed on any error. postRestoreDB then
 * starts the server for binary backups when StartDBServer is true.
 */
package com.adventnet.passtrix.db.backuprestore;

import com.adventnet.db.adapter.BackupRestoreConfigurations;
import com.adventnet.db.adapter.BackupRestoreException;
import com.adventnet.db.adapter.RestoreDBParams;
import com.adventnet.db.adapter.RestoreResult;
import com.adventnet.db.adapter.RestoreStatus;
import com.adventnet.db.adapter.mysql.MySqlDBInitializer;
import com.adventnet.db.adapter.mysql.MysqlDBAdapter;
import com.adventnet.db.adapter.mysql.MysqlRestoreHandler;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.passtrix.db.adapter.PMPMysqlSQLGenerator;
import com.adventnet.passtrix.utils.BackupUtil;
import com.adventnet.persistence.PersistenceInitializer;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.framework.utils.OSCheckUtil;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class for database restoration
 */
public class PMPMysqlRestoreHandler extends MysqlRestoreHandler {
    
    private static final Logger LOGGER = Logger.getLogger(PMPMysqlRestoreHandler.class.getName());

    /**
     * Any failure while filling these is rethrown as a RuntimeException, so construction fails
     * instead of leaving a partly set up handler.
     */
    MysqlDBAdapter dbAdapter = null;
    PMPMysqlSQLGenerator sqlGenerator = null;
    MySqlDBInitializer dbInitializer = null;
    public static final int OS = OSCheckUtil.getOS();

    public PMPMysqlRestoreHandler() {
        try {
            dbAdapter = (MysqlDBAdapter) (RelationalAPI.getInstance()).getDBAdapter();
            sqlGenerator = (PMPMysqlSQLGenerator) dbAdapter.getSQLGenerator();
            dbInitializer = (MySqlDBInitializer) dbAdapter.getDBInitializer();
            // The version handler class name comes from the adapter's DB properties under
            // VersionHandler.
            initVersionHandler(((Properties) dbAdapter.getDBProps()).getProperty("VersionHandler"));
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    public PMPMysqlRestoreHandler(Properties props) {
        this();
        super.initialize(props);
    }

    /**
     * Restore database from backup taken by PassTrix.
     *
     * @param rdbp RestoreDBParams
     * @return RestoreResult
     * @throws BackupRestoreException while restoring db backup
     */
    protected RestoreResult restoreDBBackup(RestoreDBParams rdbp) throws BackupRestoreException {

        LOGGER.log(Level.INFO, "Entered restoreBackup for [{0}]", rdbp.toString());
        String zipFileName = rdbp.getSourceFile();
        RestoreResult restoreResult = new RestoreResult(zipFileName);
        RestoreStatus restoreStatus = getRestoreStatus(rdbp);
        restoreResult.setBackupContentType(BackupRestoreConfigurations.BACKUP_CONTENT_TYPE.BINARY);
        restoreStatus.setStatus(BackupRestoreConfigurations.RESTORE_STATUS.RESTORE_PROCESS_STARTED);
        restoreResult.setRestoreStatus(restoreStatus.getStatus());
        sendRestoreNotification(restoreStatus);

        boolean isServerStarted = false;
        try {
            Properties props = (Properties) (RelationalAPI.getInstance()).getDBAdapter().getDBProps();
            String password = props.getProperty("password");

            // The password is replaced by a mask only for the log call and then put back, or
            // removed if it was absent, so the properties end as they started.
            props.setProperty("password", "****");
            LOGGER.log(Level.INFO, "props :: {0}", props); // password is masked while logging
            if (password != null) {
                props.setProperty("password", password);
            } else {
                props.remove("password");
            }

            // A running server stops the restore because its data files are about to be deleted.
            // Port must be stored as an Integer, or the cast throws into the catch below.
            isServerStarted = dbInitializer.isServerStarted((Integer) (props.get("Port")), props.getProperty("Server"));
            if (isServerStarted) {
                throw new BackupRestoreException("Mysql DB Server is running, hence please stop the Database and then try restoring ...");
            } else {
                String sourceName = null;
                String dataDirName = null;

                // Both branches use the same ibdata1 path and differ only in the case of the
                // schema folder name: passtrix on Windows and PassTrix elsewhere.
                if (BackupUtil.isWindows) {
                    sourceName = File.separator + "mysql" + File.separator + "data" + File.separator + "ibdata1";
                    dataDirName = File.separator + "mysql" + File.separator + "data" + File.separator + "passtrix" + File.separator;
                } else {
                    sourceName = File.separator + "mysql" + File.separator + "data" + File.separator + "ibdata1";
                    dataDirName = File.separator + "mysql" + File.separator + "data" + File.separator + "PassTrix" + File.separator;
                }

                // Timing starts before deletion, so the duration covers deleting, unzipping and
                // notifying.
                restoreStatus.setRestoreStartTime(System.currentTimeMillis());
                restoreResult.setStartTime(restoreStatus.getRestoreStartTime());
                LOGGER.log(Level.SEVERE, "PassTrixMysqlDBAdapter.restoreDB()");
                // The schema folder and ibdata1 are removed before unzipping, so the archive
                // contents replace them instead of mixing with old files.
                BackupUtil.delete(dataDirName, null);  // No I18N
                LOGGER.log(Level.SEVERE, "Source Deleted");
                BackupUtil.delete(sourceName, null);  // No I18N
                LOGGER.log(Level.SEVERE, "ibdata Deleted");
				
                restoreStatus.setStatus(BackupRestoreConfigurations.RESTORE_STATUS.GOING_TO_UNZIP_BACKUPZIP);
                restoreResult.setRestoreStatus(restoreStatus.getStatus());
                sendRestoreNotification(restoreStatus);

                BackupUtil.unzipBackup(zipFileName);
                restoreStatus.setStatus(BackupRestoreConfigurations.RESTORE_STATUS.UNZIP_BACKUPZIP_COMPLETED);
                restoreResult.setRestoreStatus(restoreStatus.getStatus());
                sendRestoreNotification(restoreStatus);

                LOGGER.log(Level.SEVERE, "unzip task completed");
                // Completion is announced before the end time is set and the duration is
                // calculated.
                restoreStatus.setStatus(BackupRestoreConfigurations.RESTORE_STATUS.RESTORE_SUCCESSFULLY_COMPLETED);
                restoreResult.setRestoreStatus(restoreStatus.getStatus());
                sendRestoreNotification(restoreStatus);

                restoreStatus.setRestoreEndTime(System.currentTimeMillis());
                restoreResult.setEndTime(restoreStatus.getRestoreEndTime());
                restoreResult.calculateDuration();
                // The reported data directory is the data folder under the db.home system
                // property.
                restoreResult.setDataDirectory(new File(PasstrixliteUtil.getSystemProperty("db.home") + File.separator + "data"));
            }
        } catch (Exception e) {
            restoreStatus.setStatus(BackupRestoreConfigurations.RESTORE_STATUS.RESTORE_PROCESS_FAILED);
            restoreResult.setRestoreStatus(restoreStatus.getStatus());
            sendRestoreNotification(restoreStatus);

            throw new BackupRestoreException(e.getMessage(), e);
        }
        return restoreResult;
    } // Restore Binary Type Backup

    /**
     * Reads the database params file for the url, username and password used to start MySQL.
     */
    protected void postRestoreDB(RestoreDBParams rdbp) {
        String dbParamsFileName = PersistenceInitializer.getDBParamsFilePath();
        Properties dbProps = null; //No I18n
        try {  //No I18N
            // If reading fails, dbProps stays null, and the startDB call below throws inside its
            // own try, where it is logged as a start problem.
            dbProps = PersistenceInitializer.getDBProps(dbParamsFileName);  //No I18N
        }catch(Exception e){
            e.printStackTrace();
        }      
        if(rdbp.getRestoreBackupContentType() == BackupRestoreConfigurations.BACKUP_CONTENT_TYPE.BINARY) {
            try {
                boolean startDB = Boolean.parseBoolean(PersistenceInitializer.getConfigurationValue("StartDBServer"));  //NO I18N
				// The server is started only when StartDBServer parses as true, and the params are
				// then flagged with requiresDBStop(true).
				if (startDB){
					dbAdapter.startDB(dbProps.getProperty("url"), dbProps.getProperty("username"), dbProps.getProperty("password"));
					rdbp.requiresDBStop(true);
				}
			}
            catch(Exception e){
				LOGGER.log(Level.SEVERE, "Problem while starting DB");
				e.printStackTrace();
			}
        }
    }

}
