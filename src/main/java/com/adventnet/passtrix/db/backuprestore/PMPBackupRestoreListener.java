/*
 * Handles backup and restore status messages from the framework's message bus. A backup that
 * completes or fails produces a task audit entry whose result text is the localized success or
 * failure message; other backup states are only logged. A successful restore on any database other
 * than MSSQL extracts database_params.conf and pmped.conf from the backup zip. Every exception is
 * logged at FINEST and swallowed, so a listener error never reaches the sender.
 */
package com.adventnet.passtrix.db.backuprestore;

import com.adventnet.db.adapter.BackupRestoreConfigurations;
import com.adventnet.db.adapter.BackupStatus;
import com.adventnet.db.adapter.RestoreStatus;
import com.adventnet.mfw.message.MessageListener;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.ed.PassTrixDBOnPremUtil;
import com.adventnet.persistence.PersistenceInitializer;
import com.zoho.framework.utils.archive.ZipUtils;

import java.io.File;
import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PMPBackupRestoreListener implements MessageListener {
    private static Logger log = Logger.getLogger(PMPBackupRestoreListener.class.getName());

    @Override
    public void onMessage(Object backupRestoreObj) {
        try {
            if (backupRestoreObj instanceof BackupStatus) {
                log.info(" PMPBackupRestoreListener - DB Backup status " + (BackupStatus) backupRestoreObj);
                BackupStatus backupStatus = (BackupStatus) backupRestoreObj;
                String status = backupStatus.getStatus().toString();
                if (status.equals(BackupRestoreConfigurations.BACKUP_STATUS.BACKUP_SUCCESSFULLY_COMPLETED.toString())) {
                    log.info(" PMPBackupRestoreListener - BACKUP SUCCESSFULLY COMPLETED");
                    addTaskAuditForBackup(backupStatus, I18NUserUtil.getMsg("java.LDAPUserSyncTask.Success"));
                } else if (status.equals(BackupRestoreConfigurations.BACKUP_STATUS.BACKUP_PROCESS_FAILED.toString())) {
                    log.info(" PMPBackupRestoreListener - BACKUP PROCESS FAILED");
                    addTaskAuditForBackup(backupStatus, I18NUserUtil.getMsg("java.EventLoggingUtils.Failure"));
                }
            }
            if (backupRestoreObj instanceof RestoreStatus) {
                log.info(" PMPBackupRestoreListener - Restore status " + (RestoreStatus) backupRestoreObj);
                RestoreStatus restoreStatus = (RestoreStatus) backupRestoreObj;
                String status = restoreStatus.getStatus().toString();
                if (status.equals(BackupRestoreConfigurations.RESTORE_STATUS.RESTORE_SUCCESSFULLY_COMPLETED.toString())) {
                    String dbName = PersistenceInitializer.getConfigurationValue("DBName");
                    // A null DBName skips extraction, and the comparison ignores case, so MSSQL in
                    // any case is excluded.
                    if (dbName != null && !dbName.equalsIgnoreCase("mssql")) {
                        String zipFileName = new File(restoreStatus.getZipFileName()).getAbsolutePath();
                        // If extracting this entry throws, the catch below also skips the
                        // pmped.conf extraction.
                        String fileNameWithPath = "database_params.conf";
                        // The same destination folder receives both entries.
                        String destFolderAbsPath = PassTrixDBOnPremUtil.getDatabaseParamsFilePath(false);
                        ZipUtils.extractFile(zipFileName, fileNameWithPath, destFolderAbsPath);
                        log.info(" DB Params file extracted from zip file. ");
                        // after successful restoration getting ed conf file
                        String edFileNameWithPath = "pmped.conf";
                        ZipUtils.extractFile(zipFileName, edFileNameWithPath, destFolderAbsPath);
                        log.info(" ED conf file extracted from zip file. ");
                    }
                }
            }
        } catch(Exception e) {
            log.log(Level.FINEST, e.getMessage(), e);
        }
    }

    /**
     * Writes a finished task audit for the backup under the FWBackupSchedule key. The task name
     * and creator come from the zip file name and the schedule owner.
     */
    private void addTaskAuditForBackup(BackupStatus backupStatus, String msg) {
        try{
            String fileName = backupStatus.getZipFileName();
            // Zip names starting with InstantBackup, such as InstantBackup_1.zip, count as instant
            // backups; any other name is reported as a scheduled backup. A null file name throws,
            // and the audit is skipped.
            String taskName = fileName.startsWith("InstantBackup") ? I18NUserUtil.getMsg("jsp.xmlhttp.AjaxResponse.Instant_Database_Backup"): I18NUserUtil.getMsg("java.AuditUtils.Scheduled_Backup");
            new Timestamp(backupStatus.getBackupStartTime());
            new Timestamp(backupStatus.getBackupEndTime());
            Long createdUserId = AuditUtils.getScheduleCreatedUserIdByKey("FWBackupSchedule");
            // A null or zero user id means there is no recorded creator, so the entry is
            // attributed to System.
            String createdByUserName = createdUserId != null && !createdUserId.equals(0L) ? PMPUtils.getUserAuditName(createdUserId) : "System";
            // Instant backups are always attributed to System, overriding the schedule owner
            // looked up above.
            if(I18NUserUtil.getMsg("jsp.xmlhttp.AjaxResponse.Instant_Database_Backup").equals(taskName)){
                createdByUserName = "System";
            }
            // Start and finish share the returned id, so the entry is opened and closed at once
            // with the given result message.
            Long taskAuditId = AuditUtils.taskAudit_Start("FWBackupSchedule", createdByUserName, AuditConstants.backupSchedule, taskName);
            AuditUtils.taskAudit_Finish(taskAuditId, msg, "FWBackupSchedule" , AuditConstants.backupSchedule, taskName);
        }catch(Exception e){
            log.log(Level.FINEST, e.getMessage(), e);
        }
    }
}
