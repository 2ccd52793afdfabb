// Stand-in for the maker's persistence framework: what a backup of the database is to do.
package com.adventnet.db.adapter;

import java.io.File;

public class BackupDBParams {
    public boolean incrementalBackupEnabled;
    public long backupStartTime;
    public BackupRestoreConfigurations.BACKUP_TYPE backupType = BackupRestoreConfigurations.BACKUP_TYPE.FULL_BACKUP;
    public BackupRestoreConfigurations.BACKUP_CONTENT_TYPE backupContentType = BackupRestoreConfigurations.BACKUP_CONTENT_TYPE.DUMP;
    public BackupRestoreConfigurations.BACKUP_MODE backupMode = BackupRestoreConfigurations.BACKUP_MODE.ONLINE_BACKUP;
    public File backupFolder;
    public int backupLabelWaitDuration;
    public String zipFileName;
    public String archivePassword;

    @Override
    public String toString() {
        return "BackupDBParams[" + backupType + ", " + backupFolder + ", " + zipFileName + "]";
    }
}
