/*
 * Runs the scheduled database backup as a PMPTask and then prunes old backup files. executePMPTask
 * uses BackupUtil's routine on MSSQL and the database adapter's backup handler otherwise, and
 * sends a DB_BACKUP_FAILED push notification when either fails. On non-MSSQL databases it then
 * reads the MAINTAIN_BCKUP_SIZE server property and, unless the value is "-1", calls
 * deleteOldFiles to keep only that many of the newest files in the Backup subfolder.
 */
package com.adventnet.passtrix.client.util;

import com.adventnet.db.adapter.BackupDBParams;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.notification.enums.PushNotificationType;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.passtrix.tasks.PMPTask;
import com.adventnet.passtrix.utils.BackupUtil;
import com.adventnet.persistence.ReadOnlyPersistence;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;

import java.io.File;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBBackUpTask extends PMPTask{
    static final Logger OUT = Logger.getLogger(DBBackUpTask.class.getName());
    Long currentTime = System.currentTimeMillis();
    Timestamp startTime = new Timestamp(currentTime);
    
    @Override
    public boolean executePMPTask(Long instanceId){
       
       try{
            PasstrixAPIFactory.getSchedulerAPI().getScheduleIdByInstanceId(instanceId);
            ReadOnlyPersistence rop = (ReadOnlyPersistence)PersistenceHandler.cachedPersistence;
            // The process-file flag is set true before any backup work and is set back to false
            // once the backup branch finishes without an escaping exception.
            PersistenceHandler.setProcessFileFlag(true);
            String backupDir= PMPUtils.getBackUpPath();
            String msg =  I18NUserUtil.getMsg("java.LDAPUserSyncTask.Success");
            if(PersistenceHandler.isMSSQL){
            	// BackupUtil reports an MSSQL failure through its boolean result, and that failure
            	// triggers the push notification.
            	if(!BackupUtil.BackupMSSQLDatabase(backupDir)) {
                    msg =  I18NUserUtil.getMsg("java.EventLoggingUtils.Failure");
                    PushNotificationUtil.notifyByServerEvent(PushNotificationType.DB_BACKUP_FAILED);
                    }
            }
            else{
                try{
                    File directory = new File(backupDir);
                    // When the backup path is missing, mkdir creates only its final directory
                    // level.
                    if(!directory.exists()){
                        OUT.log(Level.FINE," Creating a backUp director for storing DB backUp files.");
                        directory.mkdir();
                    }
                    OUT.log(Level.INFO,"DB BackUp operation in Progress");
                    // The backup uses default parameters with the FullBackup type. Any exception
                    // is caught here, so the task still goes on to pruning and can return true.
                    BackupDBParams backupDBParams = BackupUtil.constructDefaultBackupDBParams(backupDir,"FullBackup");
                    RelationalAPI.getInstance().getDBAdapter().getBackupHandler().doBackup(backupDBParams);
                    OUT.log(Level.INFO,"DB BackUp operation completed successfully");
                }
                catch(Exception e)
                {
                    msg =  I18NUserUtil.getMsg("java.EventLoggingUtils.Failure");
                    PushNotificationUtil.notifyByServerEvent(PushNotificationType.DB_BACKUP_FAILED);
                    OUT.log(Level.SEVERE,"Exception occurred during DB backUp - Expception {0}",new Object[]{e});
                    
                }
                
            }
            PersistenceHandler.setProcessFileFlag(false);

	// Pruning runs only on non-MSSQL databases and is driven by the MAINTAIN_BCKUP_SIZE row of
	// ServerProps. A non-numeric value makes Integer.valueOf throw, and the outer catch turns that
	// into a false result.
	if(!PersistenceHandler.isMSSQL){
            Column sizeCol = new Column("ServerProps","SERVERPROPKEY");
            Criteria cri = new Criteria(sizeCol,"MAINTAIN_BCKUP_SIZE",0);
            Row bckSizeRow = rop.get("ServerProps",cri).getRow("ServerProps");
            String bckSizeStr = (String)bckSizeRow.get("SERVERPROPVALUE");
            // A value of "-1" keeps every file. Any other number, such as 5, is the count of
            // newest files to keep.
            if(!bckSizeStr.equals("-1")){
                int bckSize = Integer.valueOf(bckSizeStr);
                DBBackUpTask.deleteOldFiles(backupDir,bckSize);
            }
        }
            // Reached whenever no exception escapes, including after a caught non-MSSQL backup
            // failure.
            PushNotificationUtil.updateServerActionNotified(PushNotificationType.DB_BACKUP_FAILED);
            return true;
        }
        catch (Exception exp)
        {
            OUT.log(Level.SEVERE,"Exception occurred during Scheduled DB backUp - Expception {0}", new Object[] {exp});
            return false;
        }
    }

    @Override
    public String getTaskOperationType(){
        return AuditConstants.backupSchedule;
    }


    @Override
    public String getTaskName(){
        return "";
    }

    @Override
    public PMPTask.Call_Execute_Task_For getExecutionOrgMode() {
        return PMPTask.Call_Execute_Task_For.EVERY_ORG;
    }

    @Override
    public boolean recordTaskAudit(){
        return true;
    }

    @Override
    public void stopTask() throws Exception {

    }

    /**
     * Keeps the noOfFiles most recently modified entries in backupDir's Backup subfolder and
     * deletes the rest. It returns false for a null backupDir or when listing, sorting or deleting
     * throws, and true otherwise.
     */
    public static boolean deleteOldFiles(String backupDir,int noOfFiles){

        if(backupDir != null){

            backupDir = backupDir + File.separator + "Backup";
            File directory = new File(backupDir);
            try{
                File[] fileArray = directory.listFiles();
                // oldest files first
                Arrays.sort(fileArray,new Comparator() {
                            @Override
                            public int compare(Object a,Object b) {
                                // Compares by sign instead of returning the long difference cast
                                // to int, so large time gaps cannot overflow and flip the order.
                                // Equal times rank as ties.
                                long timeDiff = ((File)a).lastModified() - ((File)b).lastModified();
                                if(timeDiff > 0){
                                    return 1;
                                }
                                else if(timeDiff < 0){
                                    return -1;
                                }
                                else{
                                    return 0;
                                }
                            }
                        }
                );
                int size = fileArray.length;
                int i = 0;
                // Deletes the first size minus noOfFiles entries, which are the oldest. With 7
                // files and noOfFiles 5, indices 0 and 1 are deleted; when noOfFiles is at least
                // size, nothing is deleted.
                while(noOfFiles < size && i < size-noOfFiles){
                    if(fileArray[i].exists()){
                        // delete() runs while the log arguments are built, so the file is removed
                        // even when FINE logging is off, and its boolean result is what gets
                        // logged.
                        OUT.log(Level.FINE,"Deleting a backup file {0}  : Status : {1}",new Object[]{fileArray[i].toString(),fileArray[i].delete()});
                        
                    }
                    i++;
                }
                return true;
            }
            catch (Exception e){
                e.printStackTrace();
                OUT.log(Level.SEVERE,"Exception occurred while deleting older backup files - Expception {0}",new Object[]{e});
                return false;
            }
        }
        else{
            return false;
        }
    }
}
