// Stand-in for the maker's persistence framework: backs up a PostgreSQL database (the pg_dump of the
// machine, into the backup folder the parameters name).
package com.adventnet.db.adapter.postgres;

import com.adventnet.db.adapter.BackupDBParams;
import com.adventnet.db.adapter.BackupHandler;
import com.adventnet.db.adapter.BackupRestoreException;
import com.adventnet.db.adapter.BackupResult;

public class PostgresBackupHandler implements BackupHandler {

    @Override
    public BackupResult doBackup(BackupDBParams params) throws BackupRestoreException {
        throw new BackupRestoreException("Database backup is not available in this build");
    }
}
