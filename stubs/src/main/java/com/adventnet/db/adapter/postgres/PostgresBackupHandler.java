// Stand-in for the maker's persistence framework: backs up the PostgreSQL database with the machine's
// pg_dump, into the backup's archive in the backup folder.
package com.adventnet.db.adapter.postgres;

import com.adventnet.db.adapter.BackupDBParams;
import com.adventnet.db.adapter.BackupErrors;
import com.adventnet.db.adapter.BackupHandler;
import com.adventnet.db.adapter.BackupRestoreConfigurations;
import com.adventnet.db.adapter.BackupRestoreException;
import com.adventnet.db.adapter.BackupRestoreSanityChecker;
import com.adventnet.db.adapter.BackupResult;
import com.adventnet.db.adapter.BackupStatus;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.message.MessageListener;
import com.adventnet.persistence.PersistenceInitializer;
import com.zoho.framework.utils.archive.SevenZipUtils;
import com.zoho.mickey.crypto.BackupPasswordProvider;
import com.zoho.toolkit.commons.archive.SevenZip;

import java.io.File;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class PostgresBackupHandler implements BackupHandler {

    @Override
    public boolean isValid(Properties backupProps) throws BackupRestoreException {
        return true;
    }

    /**
     * The database's dump (pg_dump, plain SQL, as the entry named after the database) in a zip archive of
     * the given name, with the archive password the backup password provider gives (AES when there is
     * one); then the sanity checker completes the archive. The backup's status, completed or failed, goes to
     * the backup listener.
     */
    @Override
    public BackupResult doBackup(BackupDBParams params) throws BackupRestoreException {
        if (params.backupFolder == null || params.zipFileName == null) {
            throw new BackupRestoreException(BackupErrors.DATABASE_BACKUP_MISCONFIGURED.getMessage());
        }
        Properties db = RelationalAPI.getInstance().getDBProps();
        String dbName = db.getProperty("db.name").replaceAll("[?].*", "");
        File dump = new File(params.backupFolder, dbName + ".sql");
        ProcessBuilder pb = new ProcessBuilder("pg_dump", "-h", db.getProperty("db.host", "localhost"), "-p", db.getProperty("db.port", "5432"),
                "-U", db.getProperty("db.user"), "-F", "p", "-O", "-x", "-f", dump.getPath(), dbName);
        pb.environment().put("PGPASSWORD", db.getProperty("db.password", ""));
        pb.redirectErrorStream(true);
        BackupStatus status = new BackupStatus();
        status.setStatus(BackupRestoreConfigurations.BACKUP_STATUS.BACKUP_PROCESS_FAILED);
        status.setZipFileName(params.zipFileName);
        status.setBackupStartTime(params.backupStartTime);
        BackupResult result;
        try {
            params.backupFolder.mkdirs();
            Process p = pb.start();
            String output = new String(p.getInputStream().readAllBytes());
            if (p.waitFor() != 0) {
                throw new BackupRestoreException("pg_dump failed: " + output);
            }
            String password = ((BackupPasswordProvider) named("BackupPasswordProvider")).getPassword(params);
            SevenZip.archiverBinary(Paths.get(SevenZipUtils.get7zPath())).compress(SevenZip.compressBuilder().archiveFile(new File(params.backupFolder, params.zipFileName).toPath())
                    .baseDirectory(params.backupFolder.toPath()).entriesToInclude(Collections.singletonList(dump.getName())).password(password).build());
            result = new BackupResult(params.backupFolder.getPath(), params.zipFileName, password);
            ((BackupRestoreSanityChecker) named("BackupRestoreSanityChecker")).checkBackup(result);
            status.setStatus(BackupRestoreConfigurations.BACKUP_STATUS.BACKUP_SUCCESSFULLY_COMPLETED);
        } catch (BackupRestoreException e) {
            throw e;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new BackupRestoreException("Backup interrupted", e);
        } catch (Exception e) {
            throw new BackupRestoreException("The backup could not be made: " + e.getMessage(), e);
        } finally {
            dump.delete();
            status.setBackupEndTime(System.currentTimeMillis());
            ((MessageListener) named("BackupRestoreListener")).onMessage(status);
        }
        return result;
    }

    /** An instance of the class the persistence configuration names (the program's own). */
    private static Object named(String name) throws BackupRestoreException {
        try {
            return Class.forName(PersistenceInitializer.getConfigurationValue(name)).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new BackupRestoreException("No " + name + ": " + e.getMessage(), e);
        }
    }

    @Override
    public void doCleanup(List<String> files) {
        for (String f : files) {
            new File(f).delete();
        }
    }
}
