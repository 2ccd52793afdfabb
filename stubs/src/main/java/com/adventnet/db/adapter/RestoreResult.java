// Stand-in for the maker's persistence framework: what a restore of the database did.
package com.adventnet.db.adapter;

import java.io.File;

public class RestoreResult {

    private final String backupFile;
    private String backupFolder;
    private BackupRestoreConfigurations.BACKUP_CONTENT_TYPE backupContentType;
    private BackupRestoreConfigurations.RESTORE_STATUS restoreStatus;
    private long startTime;
    private long endTime;
    private long duration;
    private File dataDirectory;

    public RestoreResult(String backupFilePath) {
        File f = new File(backupFilePath);
        this.backupFile = f.getName();
        this.backupFolder = f.getParent();
    }

    public String getBackupFile() {
        return backupFile;
    }

    public String getBackupFolder() {
        return backupFolder;
    }

    public void setBackupContentType(BackupRestoreConfigurations.BACKUP_CONTENT_TYPE backupContentType) {
        this.backupContentType = backupContentType;
    }

    public BackupRestoreConfigurations.BACKUP_CONTENT_TYPE getBackupContentType() {
        return backupContentType;
    }

    public void setRestoreStatus(BackupRestoreConfigurations.RESTORE_STATUS restoreStatus) {
        this.restoreStatus = restoreStatus;
    }

    public BackupRestoreConfigurations.RESTORE_STATUS getRestoreStatus() {
        return restoreStatus;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void calculateDuration() {
        duration = endTime - startTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDataDirectory(File dataDirectory) {
        this.dataDirectory = dataDirectory;
    }

    public File getDataDirectory() {
        return dataDirectory;
    }
}
