// Stand-in for the maker's persistence framework: the state of a running restore, as its listeners receive it.
package com.adventnet.db.adapter;

public class RestoreStatus {

    private BackupRestoreConfigurations.RESTORE_STATUS status;
    private String zipFileName;
    private long restoreStartTime;
    private long restoreEndTime;

    public RestoreStatus(String zipFileName) {
        this.zipFileName = zipFileName;
    }

    public BackupRestoreConfigurations.RESTORE_STATUS getStatus() {
        return status;
    }

    public void setStatus(BackupRestoreConfigurations.RESTORE_STATUS status) {
        this.status = status;
    }

    public String getZipFileName() {
        return zipFileName;
    }

    public long getRestoreStartTime() {
        return restoreStartTime;
    }

    public void setRestoreStartTime(long restoreStartTime) {
        this.restoreStartTime = restoreStartTime;
    }

    public long getRestoreEndTime() {
        return restoreEndTime;
    }

    public void setRestoreEndTime(long restoreEndTime) {
        this.restoreEndTime = restoreEndTime;
    }

    @Override
    public String toString() {
        return "RestoreStatus[" + status + ", " + zipFileName + "]";
    }
}
