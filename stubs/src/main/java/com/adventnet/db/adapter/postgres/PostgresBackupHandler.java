// Stand-in for the maker's persistence framework: backs up the PostgreSQL database with the machine's
// pg_dump, into a dump file in the backup folder.
package com.adventnet.db.adapter.postgres;

import com.adventnet.db.adapter.BackupDBParams;
import com.adventnet.db.adapter.BackupErrors;
import com.adventnet.db.adapter.BackupHandler;
import com.adventnet.db.adapter.BackupRestoreException;
import com.adventnet.db.adapter.BackupResult;
import com.adventnet.db.api.RelationalAPI;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

public class PostgresBackupHandler implements BackupHandler {

    @Override
    public boolean isValid(Properties backupProps) throws BackupRestoreException {
        return true;
    }

    @Override
    public BackupResult doBackup(BackupDBParams params) throws BackupRestoreException {
        if (params.backupFolder == null || params.zipFileName == null) {
            throw new BackupRestoreException(BackupErrors.DATABASE_BACKUP_MISCONFIGURED.getMessage());
        }
        Properties db = RelationalAPI.getInstance().getDBProps();
        File out = new File(params.backupFolder, params.zipFileName);
        ProcessBuilder pb = new ProcessBuilder("pg_dump", "-h", db.getProperty("db.host", "localhost"), "-p", db.getProperty("db.port", "5432"),
                "-U", db.getProperty("db.user"), "-F", "c", "-f", out.getPath(), db.getProperty("db.name"));
        pb.environment().put("PGPASSWORD", db.getProperty("db.password", ""));
        pb.redirectErrorStream(true);
        try {
            params.backupFolder.mkdirs();
            Process p = pb.start();
            String output = new String(p.getInputStream().readAllBytes());
            if (p.waitFor() != 0) {
                throw new BackupRestoreException("pg_dump failed: " + output);
            }
        } catch (IOException e) {
            throw new BackupRestoreException("pg_dump could not run: " + e.getMessage(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new BackupRestoreException("Backup interrupted", e);
        }
        return new BackupResult(params.backupFolder.getPath(), params.zipFileName, params.archivePassword);
    }

    @Override
    public void doCleanup(List<String> files) {
        for (String f : files) {
            new File(f).delete();
        }
    }
}
