// Stand-in for the maker's persistence framework: what a backup of the database made.
package com.adventnet.db.adapter;

import java.util.ArrayList;
import java.util.List;

public class BackupResult {

    private final String backupFolder;
    private final String backupFile;
    private final String archivePassword;
    private final List<String> filesToBeCleaned = new ArrayList<String>();

    public BackupResult(String backupFolder, String backupFile, String archivePassword) {
        this.backupFolder = backupFolder;
        this.backupFile = backupFile;
        this.archivePassword = archivePassword;
    }

    public String getBackupFolder() {
        return backupFolder;
    }

    public String getBackupFile() {
        return backupFile;
    }

    public String getArchivePassword() {
        return archivePassword;
    }

    public List<String> getFilesToBeCleaned() {
        return filesToBeCleaned;
    }
}
