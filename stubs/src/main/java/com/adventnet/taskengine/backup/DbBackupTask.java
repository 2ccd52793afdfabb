// Stand-in for the maker's task engine: the scheduled database backup (through the database adapter's backup handler).
package com.adventnet.taskengine.backup;

import com.adventnet.db.adapter.BackupDBParams;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.taskengine.Scheduler;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;
import com.adventnet.taskengine.util.PersistenceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Settings in conf/backup.properties under server.home: backup.directory (relative paths are
 * taken from server.home/bin), fullbackup.retaincount (-1 keeps all), backupname.suffix.
 */
public class DbBackupTask implements Task
{
	private static final Logger LOGGER = Logger.getLogger(DbBackupTask.class.getName());
	static final String SCHEDULE_NAME = "FWBackupSchedule";

	private static File home()
	{
		return new File(System.getProperty("server.home", System.getProperty("user.dir")));
	}

	private static File confFile()
	{
		return new File(home(), "conf" + File.separator + "backup.properties");
	}

	public static synchronized Properties getBackupConfigurations() throws Exception
	{
		Properties props = new Properties();
		File file = confFile();
		if (file.isFile())
		{
			try (InputStream in = new FileInputStream(file))
			{
				props.load(in);
			}
		}
		return props;
	}

	public static synchronized void setBackupConfigurations(Properties props) throws Exception
	{
		File file = confFile();
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file))
		{
			props.store(out, "Database backup settings");
		}
	}

	/** Enables the task inputs of the backup schedule. */
	public static void enableDbBackupTask() throws Exception
	{
		UpdateQuery query = new UpdateQueryImpl("Task_Input");
		query.setCriteria(new Criteria(Column.getColumn("Task_Input", "SCHEDULE_ID"), PersistenceUtil.getIDByNameForSchedule(SCHEDULE_NAME), QueryConstants.EQUAL));
		query.setUpdateColumn("ADMIN_STATUS", Integer.valueOf(Scheduler.ENABLED));
		DataAccess.update(query);
	}

	public void executeTask(TaskContext context) throws TaskExecutionException
	{
		try
		{
			Properties props = getBackupConfigurations();
			File dir = new File(props.getProperty("backup.directory", ".." + File.separator + "Backup"));
			if (!dir.isAbsolute())
			{
				dir = new File(new File(home(), "bin"), dir.getPath()).getCanonicalFile();
			}
			dir.mkdirs();
			String suffix = props.getProperty("backupname.suffix", "");
			// the database's backup handler makes the archive, in the program's format
			BackupDBParams params = new BackupDBParams();
			params.backupStartTime = System.currentTimeMillis();
			params.backupFolder = dir;
			params.zipFileName = "backup_" + (suffix.isEmpty() ? "" : suffix + "_") + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".ezip";
			RelationalAPI.getInstance().getDBAdapter().getBackupHandler().doBackup(params);
			LOGGER.info("Database backed up to " + new File(dir, params.zipFileName));
			int retain = Integer.parseInt(props.getProperty("fullbackup.retaincount", "-1"));
			File[] backups = dir.listFiles((d, name) -> name.startsWith("backup_") && name.endsWith(".ezip"));
			if (retain > 0 && backups != null && backups.length > retain)
			{
				Arrays.sort(backups, Comparator.comparingLong(File::lastModified));
				for (int i = 0; i < backups.length - retain; i++)
				{
					backups[i].delete();
				}
			}
		}
		catch (TaskExecutionException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new TaskExecutionException("Database backup failed: " + ex.getMessage());
		}
	}

	public void stopTask() throws TaskExecutionException
	{
	}
}
