// Stand-in for the maker's persistence framework: backs up the database.
package com.adventnet.db.adapter;

import java.util.List;
import java.util.Properties;

public interface BackupHandler {

    /** Whether backups can be made with these settings. */
    boolean isValid(Properties backupProps) throws BackupRestoreException;

    BackupResult doBackup(BackupDBParams params) throws BackupRestoreException;

    /** Deletes the temporary files a backup left. */
    void doCleanup(List<String> files);
}
