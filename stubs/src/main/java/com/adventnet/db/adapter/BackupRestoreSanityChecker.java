// Stand-in for the maker's persistence framework: the program's checks of a finished backup or restore.
package com.adventnet.db.adapter;

public interface BackupRestoreSanityChecker {

    boolean checkBackup(BackupResult backupResult);

    boolean checkRestore(RestoreResult restoreResult);
}
