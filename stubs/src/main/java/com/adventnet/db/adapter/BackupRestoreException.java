// Stand-in for the maker's persistence framework: a failed backup or restore of the database.
package com.adventnet.db.adapter;

public class BackupRestoreException extends Exception {

    private static final long serialVersionUID = 1L;

    public BackupRestoreException(String message) {
        super(message);
    }

    public BackupRestoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
