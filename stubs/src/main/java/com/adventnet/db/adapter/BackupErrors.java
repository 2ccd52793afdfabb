// Stand-in for the maker's persistence framework: the reasons a backup cannot run.
package com.adventnet.db.adapter;

public enum BackupErrors {
    DATABASE_BACKUP_MISCONFIGURED("The database backup is not configured");

    private final String message;

    BackupErrors(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
