// Stand-in for the maker's persistence framework: the kinds and states of a database backup or restore.
package com.adventnet.db.adapter;

public class BackupRestoreConfigurations {

    private BackupRestoreConfigurations() {
    }

    public enum BACKUP_TYPE {
        FULL_BACKUP, INCREMENTAL_BACKUP;

        public int getValue() {
            return ordinal() + 1;
        }
    }

    public enum BACKUP_CONTENT_TYPE {
        BINARY, DUMP
    }

    public enum BACKUP_MODE {
        ONLINE_BACKUP, OFFLINE_BACKUP
    }

    public enum BACKUP_STATUS {
        BACKUP_PROCESS_STARTED, BACKUP_SUCCESSFULLY_COMPLETED, BACKUP_PROCESS_FAILED;

        public int getValue() {
            return ordinal() + 1;
        }
    }

    public enum RESTORE_STATUS {
        RESTORE_PROCESS_STARTED, GOING_TO_UNZIP_BACKUPZIP, UNZIP_BACKUPZIP_COMPLETED, RESTORE_SUCCESSFULLY_COMPLETED, RESTORE_PROCESS_FAILED;

        public int getValue() {
            return ordinal() + 1;
        }
    }
}
