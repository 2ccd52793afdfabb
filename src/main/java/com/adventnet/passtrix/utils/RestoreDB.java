package com.adventnet.passtrix.utils;

import com.adventnet.mfw.ConsoleOut;
import com.adventnet.mfw.Starter;
import com.adventnet.passtrix.ed.PassTrixDBOnPremUtil;
import com.adventnet.persistence.PersistenceUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

/**
 * Restores the database from the backup file named by the first command-line argument. restoreDB
 * reads the database params file to tell which engine is configured, opens a log file with the
 * day's stamp, and stops unless Starter.checkShutdownListenerPort returns true. For PostgreSQL it
 * unzips the backup through BackupUtil. For MySQL it first deletes the data directory and ibdata1
 * with OS commands and then unzips. Any other type does nothing.
 */
public class RestoreDB {
    
    public static boolean RESTORING_DB_USING_SCRIPTS = false;


    public static void restoreDB(String src) throws Exception {
		File dbParams = new File(PassTrixDBOnPremUtil.getDatabaseParamsFilePath());
		int db = getOldDBType(dbParams);
		String homeDir = PasstrixliteUtil.getSystemProperty("server.home");

		Date today = Calendar.getInstance().getTime();
		SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd");
    	String datenewformat = formatter.format(today);

		String logFileName = "/logs/backuplog-" + datenewformat + ".txt";
		String logFile = homeDir + logFileName;
		PersistenceUtil.initLog(logFile);

		if(!Starter.checkShutdownListenerPort()) {
			ConsoleOut.println("\nServer seems to be running. Please shutdown server.\n");
			throw new RuntimeException("Server seems to be running. Please shutdown server.");
		}

		if(db == 2) {

			ConsoleOut.print("\nGoing to restore database. This operation will take few minutes, please wait.....\n");

			// A failed PostgreSQL unzip is only printed, and restoreDB still returns normally, so
			// main exits with status 0.
			try {
				BackupUtil.unzipPostgresBackupZip(src);
				ConsoleOut.print("\nRestoreDB operation successfully completed\n");
			}
			catch(Exception ex) {
				ConsoleOut.print("\nRestoreDB operation failed. Refer logs for details.\n");
				ex.printStackTrace();
			}
		}
		else if(db == 1) {
			String delfile = null;
			String delDir = null;
			// On Windows the paths are relative to the parent of the working directory. Elsewhere
			// they start at BackupUtil.homeDir.
			if(BackupUtil.isWindows) {

				delDir = "DEL /F /S /Q .."+File.separator+"mysql"+File.separator+"data"+File.separator+"passtrix";
				delfile = "DEL /F /S /Q .."+File.separator+"mysql"+File.separator+"data"+File.separator+"ibdata1";
			}
			else {
				delDir = "rm -rf "+BackupUtil.homeDir+File.separator+"mysql"+File.separator+"data"+File.separator+"PassTrix"+File.separator;
				delfile = "rm -rf "+BackupUtil.homeDir+File.separator+"mysql"+File.separator+"data"+File.separator+"ibdata1";
			}


			ConsoleOut.print("Going to restore database. This operation will take few minutes, please wait.....");

			// Deletion failures are only printed, so unzipBackup runs even when the old files
			// could not be removed. An exception from unzipBackup itself propagates to main, which
			// exits with 1.
			try
			{
				executeCommand(delfile);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();            
			}
			try
			{
				executeCommand(delDir);
			}
			catch (Exception ex1)
			{
				ex1.printStackTrace();            
			} 
			BackupUtil.unzipBackup(src);
		}
	}


    public static void main(String[] args) {

		String src =  args[0];
		try {


			restoreDB(src);


			System.exit(0);

		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);                    
		}
    }



    /**
     * Waits for the process to end before reading its error stream. Any single line there makes
     * the method throw, and the exit code is never checked.
     */
    private static void executeCommand(String dumpcmd) throws Exception {
		boolean flag = false;
		Process p = null;
		p = Runtime.getRuntime().exec(dumpcmd);
		p.waitFor();
		BufferedReader in = new BufferedReader(new InputStreamReader(p.getErrorStream()));
		String line = in.readLine();
		// Any output on the error stream is treated as a failure
		while (line != null) {
			line = in.readLine();
			flag = true;
		}

		if(flag)
		{
			throw new Exception("Unable to execute "+dumpcmd);
		}
    }


    /**
     * Returns 1 when the url contains "mysql", 2 when it contains "postgresql", and 3 otherwise. A
     * missing url or password also gives 3. The test is case-sensitive, and mysql is checked
     * first.
     */
    private static int getOldDBType(File src) throws Exception {

		Properties prop = new Properties();
		prop.load(new FileInputStream(src));

		String url = prop.getProperty("url");
        String pwd = prop.getProperty("password");
        
		if(url != null && pwd != null && url.indexOf("mysql") != -1) {
			return 1;
		}
		else if(url != null && pwd != null && url.indexOf("postgresql") != -1) {
			return 2;
		}
		return 3;

    }

}
