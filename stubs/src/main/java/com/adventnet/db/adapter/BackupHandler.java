// Stand-in for the maker's persistence framework: backs up the database.
package com.adventnet.db.adapter;

public interface BackupHandler {

    BackupResult doBackup(BackupDBParams params) throws BackupRestoreException;
}
