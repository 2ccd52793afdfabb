// Stand-in for the maker's persistence framework: what a restore of the database is to do.
package com.adventnet.db.adapter;

public class RestoreDBParams {

    private final String sourceFile;
    private final String archivePassword;
    private BackupRestoreConfigurations.BACKUP_CONTENT_TYPE restoreBackupContentType = BackupRestoreConfigurations.BACKUP_CONTENT_TYPE.DUMP;
    private boolean requiresDBStop;

    public RestoreDBParams(String sourceFile, String archivePassword) {
        this.sourceFile = sourceFile;
        this.archivePassword = archivePassword;
    }

    public String getSourceFile() {
        return sourceFile;
    }

    public String getArchivePassword() {
        return archivePassword;
    }

    public BackupRestoreConfigurations.BACKUP_CONTENT_TYPE getRestoreBackupContentType() {
        return restoreBackupContentType;
    }

    public void setRestoreBackupContentType(BackupRestoreConfigurations.BACKUP_CONTENT_TYPE type) {
        this.restoreBackupContentType = type;
    }

    public void requiresDBStop(boolean requiresDBStop) {
        this.requiresDBStop = requiresDBStop;
    }

    public boolean isDBStopRequired() {
        return requiresDBStop;
    }

    @Override
    public String toString() {
        return "RestoreDBParams[" + sourceFile + "]";
    }
}
