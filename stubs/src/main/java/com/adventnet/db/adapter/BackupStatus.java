// Stand-in for the maker's persistence framework: the state of a running backup, as its listeners receive it.
package com.adventnet.db.adapter;

public class BackupStatus {

    private BackupRestoreConfigurations.BACKUP_STATUS status;
    private String zipFileName;
    private long backupStartTime;
    private long backupEndTime;

    public long getBackupStartTime() {
        return backupStartTime;
    }

    public void setBackupStartTime(long backupStartTime) {
        this.backupStartTime = backupStartTime;
    }

    public long getBackupEndTime() {
        return backupEndTime;
    }

    public void setBackupEndTime(long backupEndTime) {
        this.backupEndTime = backupEndTime;
    }

    public BackupRestoreConfigurations.BACKUP_STATUS getStatus() {
        return status;
    }

    public void setStatus(BackupRestoreConfigurations.BACKUP_STATUS status) {
        this.status = status;
    }

    public String getZipFileName() {
        return zipFileName;
    }

    public void setZipFileName(String zipFileName) {
        this.zipFileName = zipFileName;
    }

    @Override
    public String toString() {
        return "BackupStatus[" + status + ", " + zipFileName + "]";
    }
}
