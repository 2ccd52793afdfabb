/*
 * Extends the PostgreSQL backup handler so that a failed validity check is reported on the console
 * instead of being thrown. A misconfigured-backup error gets a fixed message about an external
 * database, any other error prints its own message, and the method then returns false.
 */
package com.adventnet.passtrix.db.backuprestore;

import com.adventnet.db.adapter.BackupErrors;
import com.adventnet.db.adapter.BackupRestoreException;
import com.adventnet.db.adapter.postgres.PostgresBackupHandler;

import java.util.Properties;

public class DatabaseBackup extends PostgresBackupHandler {
	
    @Override
	public boolean isValid(Properties backupProps) throws BackupRestoreException {
		boolean isValid = false;
		try {
			isValid = super.isValid(backupProps);
		} catch (BackupRestoreException exception) {
            String dbException = exception.getMessage();
            if (BackupErrors.DATABASE_BACKUP_MISCONFIGURED.getMessage().equals(dbException)) {
                System.console().writer().println("Cannot take backup as it is connected to external database");
            } else {
            	System.console().writer().println(exception.getMessage());
            }
		}
		return isValid;
    }
}
