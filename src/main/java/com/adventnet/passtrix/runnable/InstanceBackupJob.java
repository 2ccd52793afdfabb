/*
 * Takes an immediate database backup to BACKUP_PATH, then prunes older backup files using
 * BACKUP_COUNT. The shared flag BackupUtil.isBackupStarted is set true while this runs and is
 * cleared on both the normal and the outer exception paths. A failed backup is logged by the inner
 * catch and still reaches the reset.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.utils.BackupUtil;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InstanceBackupJob extends DefaultPMPRunnable
{
	private static final Logger LOGGER = Logger.getLogger(InstanceBackupJob.class.getName());
	
	public InstanceBackupJob(PMPJSON properties)
	{
		super(properties);
	}

	@Override
	public void run() 
	{
		try
		{
			String backupPath = properties.optString("BACKUP_PATH", null);
			// A missing BACKUP_COUNT reads as 0 through optInt.
			int backupNum = properties.optInt("BACKUP_COUNT");
			BackupUtil.isBackupStarted=true;
			Long currentTime=System.currentTimeMillis();
			Timestamp backupStartTime = new Timestamp(currentTime.longValue());
			try
			{
				String dcName= I18NUserUtil.getMsg("java.LDAPUserSyncTask.Success");
				// Pruning runs only if the backup call returns normally.
				BackupUtil.callMickeyDBBackUp(backupPath, "InstantBackup");
				BackupUtil.deleteOldDBBackupFiles(backupPath, backupNum);
			}
			catch(Exception excep) 
			{
				LOGGER.log(Level.SEVERE,excep.getMessage(),excep);
				String dcName= I18NUserUtil.getMsg("java.EventLoggingUtils.Failure");  
			}            
			Timestamp backupEndTime = new Timestamp(currentTime.longValue());
			// Reached after either branch of the inner try, so the flag is cleared whether or not
			// the backup succeeded.
			BackupUtil.isBackupStarted=false;
		}
		catch(Exception exception)
		{
			BackupUtil.isBackupStarted=false;
			LOGGER.log(Level.SEVERE,exception.getMessage(),exception);
		}
	}	
}
