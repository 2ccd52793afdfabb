/*
 * Backs up and restores the product database in several ways: copying and zipping MySQL data
 * files, unzipping such archives back into the data directory, issuing a SQL Server BACKUP
 * DATABASE statement, extracting nested PostgreSQL zips, and handing full backups to the database
 * adapter's BackupHandler. The static block sets isWindows once at class load, and isWindows then
 * picks the "passtrix" or "PassTrix" folder name used by copying, zipping and unzipping alike.
 * CreateBackupZip expects copyDirectory to have already filled the Backup folder under the backup
 * directory; it archives that folder and then deletes the copies. At startup, a backup location is
 * stored first, then scheduled backup tasks are enabled depending on system properties and the
 * database type.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.db.adapter.BackupDBParams;
import com.adventnet.db.adapter.BackupHandler;
import com.adventnet.db.adapter.BackupRestoreConfigurations;
import com.adventnet.db.adapter.BackupResult;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.ConsoleOut;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProductUtil;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.runnable.InstanceBackupJob;
import com.adventnet.passtrix.server.util.ServerUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.taskengine.backup.DbBackupTask;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.Threads.PMPRunnablePriority;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class BackupUtil{
	private static final Logger LOGGER = Logger.getLogger(BackupUtil.class.getName());
	public static boolean isBackupStarted = false;
	/**
	 * Set once by the static block and read by every path-building method below to choose the case
	 * of the data folder name.
	 */
	public static boolean isWindows = false;
	public static String homeDir;
	
	static
	{
		// server.os takes precedence over the JVM's os.name; the test is a lowercase substring
		// match, so "Windows 10" counts as Windows.
		String osname = PasstrixliteUtil.getSystemProperty("server.os");
		if(osname == null){
			osname = PasstrixliteUtil.getSystemProperty("os.name");
		}
		// If both lookups return null this throws, and class initialization fails.
		osname = osname.toLowerCase();
		if(osname.indexOf("windows")!=-1)
		{
		   	  isWindows = true;
		}
		homeDir= PasstrixliteUtil.getSystemProperty("server.home");
		
	}

	/**
	 * To copy Database files to back up folder
	 * @param source Source directory
	 * @param destination Destination file
	 * @param backupDir backup directory
	 */
	public static void copyDirectory(String source, String destination, String backupDir) throws Exception
	{
		// The source is resolved against server.home, but the destination is resolved against
		// backupDir, or against PMPUtils.getBackUpPath() when backupDir is null.
		String home = PasstrixliteUtil.getSystemProperty("server.home");
		String bPath = backupDir;
		if(bPath == null){
			bPath = PMPUtils.getBackUpPath();
		}
		String sourceName = home+source;
		String destinationName = bPath+destination;
		File sourceLocation = new File(sourceName);
	 	File targetLocation = new File(destinationName);
		if (sourceLocation.isDirectory())
		{
			if (!targetLocation.exists())
			{
				targetLocation.mkdirs();
			}
			String sourceChildName = null;
			String destinationChildName = null;
	    		// Each child path is rebuilt from the fixed mysql/data and Backup prefixes plus
	    		// the entry name. Each entry of the source folder therefore maps to
	    		// Backup/<folder>/<name> under the backup directory.
	    		String[] children = sourceLocation.list();
		    	for(String element : children)
		    	{
		    		if(isWindows)
		    		{
		    			sourceChildName = File.separator+"mysql" + File.separator+"data"+File.separator+"passtrix"+File.separator+ element;
		    			destinationChildName = File.separator+"Backup"+File.separator+"passtrix"+File.separator+ element;
		    		}
		    		else
		    		{
		    			sourceChildName = File.separator+"mysql"+File.separator+"data"+File.separator+"PassTrix"+File.separator+ element;
		    			destinationChildName = File.separator+"Backup"+File.separator+"PassTrix"+File.separator+ element;
		    		}
	       			// Passes the caller's backupDir through unchanged, even when it is null, so
	       			// each child call resolves the same default backup path.
	       			copyDirectory(sourceChildName, destinationChildName, backupDir);
		    	}
		}
		else 
		{
		    // A plain file is copied byte for byte in 1 KB chunks, overwriting any existing
		    // target. FileOutputStream throws if the target's parent folder does not exist.
		    InputStream in = new FileInputStream(sourceLocation);
		    OutputStream out = new FileOutputStream(targetLocation);
		    byte[] buf = new byte[1024];
		    int len;
		    while ((len = in.read(buf)) > 0)
		    {
		    	out.write(buf, 0, len);
		    }
		    in.close();
		    out.close();
		}
	}
	
   /**
   * Create backup zip
   * @param backupDir backup directory
   * @param fileName name of the zip
   */
	public static void CreateBackupZip(String backupDir, String fileName) throws Exception
	{
	    try
	    {
	    	String home = backupDir;
	    	String zipFileName = null;
	    	if(home == null){
				home = PMPUtils.getBackUpPath();
			}
	    	Date today = Calendar.getInstance().getTime();
	    	SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd-HHmm");
	    	formatter.format(today);
	    	String  sourceName = null;
	    	String ibdata = null;
	    	// The two branches differ only in the case of the data folder name; the ibdata1 path
	    	// and the zip path are the same in both.
	    	if(isWindows){
	    		sourceName = home + File.separator +"Backup"+File.separator+"passtrix"+File.separator;
	    		ibdata = home + File.separator +"Backup"+File.separator+"ibdata1";
	    		zipFileName = home +File.separator+"Backup"+File.separator+fileName;
	    	}
	    	else{
	    		sourceName = home + File.separator +"Backup"+File.separator+"PassTrix"+File.separator;
	    		ibdata = home + File.separator +"Backup"+File.separator+"ibdata1";
	    		zipFileName = home +File.separator+"Backup"+File.separator+fileName;
	    	}
	        // The archive gets ibdata1 at its root, followed by the data folder's files, which
	        // zipDir prefixes with the folder name.
	        String[] files = {ibdata,sourceName};
	        byte[] buf = new byte[1024];
	        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFileName));
	        FileInputStream in = new FileInputStream(files[0]);
	        // The entry name is the last path component, so ibdata1 is stored without any folder.
	        out.putNextEntry(new ZipEntry(files[0].substring(files[0].lastIndexOf(File.separator)+1)));
	        int len;
	        while ((len = in.read(buf)) > 0)
	        {
	        	out.write(buf, 0, len);
	        }
	        out.closeEntry();
	        in.close();
	        // zipDir appends to the same open stream. The stream is closed only afterwards,
	        // because closing writes the zip's central directory.
	        zipDir(files[1], out);
	        out.close();
	        // The copied folder and ibdata1 are removed only after the zip is fully written.
	        // delete resolves these relative paths against backupDir.
	        if(isWindows)
	        {
	        	delete(File.separator +"Backup"+File.separator+"passtrix"+File.separator,backupDir);
	        }
	        else
	        {
	        	delete(File.separator +"Backup"+File.separator+"PassTrix"+File.separator,backupDir);
	        }
	        delete(File.separator +"Backup"+File.separator+"ibdata1",backupDir);
	    }
	    catch(Exception e)
	    {
	       // Prints the trace and then rethrows, so callers still see the failure.
	       e.printStackTrace();
	       throw e;
	    }
	}
	/**
	 * Recurses through every subfolder of dir2zip but flattens the result: each entry is the fixed
	 * folder prefix plus the file's own name. Two files with the same name in different subfolders
	 * would make putNextEntry throw a ZipException for a duplicate entry.
	 */
	public static void zipDir(String dir2zip, ZipOutputStream zos)
	{
	    try
	    {
	    	File zipDir = new File(dir2zip);
	        String[] dirList = zipDir.list();
	        byte[] readBuffer = new byte[2156];
	        int bytesIn = 0;
	        for(String element : dirList)
	        {
	    	    File file = new File(zipDir, element);
	    	    if(file.isDirectory())
	    	    {
	        		String filePath = file.getPath();
	        		zipDir(filePath, zos);
	    		    continue;
	    	    }
	    	    // No closeEntry is needed, because putNextEntry closes the previous entry itself.
	    	    try(FileInputStream fis = new FileInputStream(file);) {
            String dirPath = null;
	    		  if(isWindows)
	    		  {
	    			  dirPath = "passtrix"+File.separator;
	    		  }
	    		  else
	    		  {
	    			  dirPath = "PassTrix"+File.separator;
	    		  }
	    		
	    		  // Example: ".../Backup/PassTrix/users.ibd" becomes the entry
	    		  // "PassTrix/users.ibd". On Windows, File.separator places a backslash inside the
	    		  // entry name.
	    		  ZipEntry anEntry = new ZipEntry(dirPath+ file.getPath().substring(file.getPath().lastIndexOf(File.separator)+1));
	    		  zos.putNextEntry(anEntry);
	    		  while((bytesIn = fis.read(readBuffer)) != -1)
	    		  {
	    			  zos.write(readBuffer, 0, bytesIn);
	    		  }
        	}
	       }
	    }
	    catch(Exception e)
	    {
	    	// Wrapping the checked exception lets the method have no throws clause;
	    	// CreateBackupZip's catch still receives it.
	    	throw new RuntimeException(e);
	    }
	}
	/**
	 * Resolves directoryName + fileToDel, using server.home when directoryName is null. It throws
	 * IllegalArgumentException if the path is missing, is write-protected, contains a non-writable
	 * direct child, or cannot finally be deleted.
	 */
	public static void delete(String fileToDel, String directoryName) throws Exception 
	{
		if(directoryName == null){
	    String home = PasstrixliteUtil.getSystemProperty("server.home");
	    directoryName = home;
		}
    	String delFileStr = directoryName+fileToDel;
    	File delFile = new File(delFileStr);
	    if (!delFile.exists()) 
	    {
	        throw new IllegalArgumentException("Delete: no such file or directory: " + delFileStr);
	    }
	    // Canonicalizing resolves ".." and symbolic links before the writability checks and the
	    // deletion.
	    delFile = delFile.getCanonicalFile();
	    if (!delFile.canWrite())
	    {
	        throw new IllegalArgumentException("Delete: write protected: "+ delFileStr);
	    }
	    if (delFile.isDirectory()) 
	    {
	   		String[] files = delFile.list();
	   		if(files.length > 0)
	   		{
	   			// The first pass only counts children that canDelete rejects, so nothing is
	   			// removed unless every direct child passes.
	   			int count = 0;
	   			for(String file : files)
	   			{
	   				File f = new File(delFile.getPath(),file);
		    		if(!canDelete(f))
		    		{
		    			count++;
		    		}
		    	}
		    	if(count > 0)
		    	{
		    		throw new IllegalArgumentException("Access Denied for deleting some files ");
		    	}
		    	// Only direct children are removed, and File.delete's result is ignored here. A
		    	// child folder that still has content stays, and then the delete below fails and
		    	// throws.
		    	for(String file :files)
		    	{
		    		File f = new File(delFile.getPath(),file);
		    		if(canDelete(f))
		    		{
		    			f.delete();
		    		}
		    	}   
		    }
	     }			      
	     // File.delete removes a directory only when it is empty.
	     boolean success = delFile.delete();
	     if (!success) 
	     {
	     	throw new IllegalArgumentException("Delete: deletion failed for : " + delFileStr);
	     }
   	}
   	/**
   	 * Accepts a target equal to the base or below base plus a separator. The separator stops
   	 * "/data2" from matching "/data". Canonical paths collapse "..", so an entry named "../x"
   	 * resolves outside the base and raises IOException.
   	 */
   	private static void checkEntryPath(File baseDir, File target, String entryName) throws IOException
   	{
   		String basePath = baseDir.getCanonicalPath();
   		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
   		String targetPath = target.getCanonicalPath();
   		if(!targetPath.equals(basePath) && !targetPath.startsWith(prefix))
   		{
   			throw new IOException("Zip entry is outside of the target directory: " + entryName);
   		}
   	}
   	/**
   	 * Returns true only when the file exists and is writable; the parent folder's permissions are
   	 * not checked.
   	 */
   	public static boolean canDelete(File file) throws Exception
   	{
   		if(file.exists())
   		{
   			if(file.canWrite())
   			{
   				return true;
   			}
   		}
   		return false;
   	}

	/**
	 * To unzip backup
	 * @param zipName Name of the backup zip
	 */
	public static void unzipBackup(String zipName)
	{
       try
       {
        	// Extracts every entry under server.home/mysql/data. Archives built by CreateBackupZip
        	// therefore put ibdata1 and the data folder back where copyDirectory read them from.
        	String home = PasstrixliteUtil.getSystemProperty("server.home");
        	ZipFile zf = new ZipFile(zipName);    
        	String unzipFile=null;
        	Enumeration zipEnum = zf.entries();
        	unzipFile = home + File.separator +"mysql"+File.separator+"data"+File.separator;	
        	String dir = new String(unzipFile);
        	File dataDir = new File(dir);
        	String directory = null;
        	if(isWindows)
        	{
        		directory = unzipFile+"passtrix"+File.separator;
        	}
        	else
        	{
        		directory = unzipFile+"PassTrix"+File.separator;
        	}
        	File passDir = new File(directory);
        	if(!passDir.exists())
        	{
        		// mkdir creates only one level, so mysql/data must already exist.
        		passDir.mkdir();
        	}
	        while (zipEnum.hasMoreElements())
	        {
	    		// Prints one progress dot per entry to the console.
	    		ConsoleOut.print(".");
	            ZipEntry item = (ZipEntry) zipEnum.nextElement();
	            if(item.isDirectory())
	            {
	                File newdir = new File(dir+item.getName());
	                checkEntryPath(dataDir, newdir, item.getName());
	                newdir.mkdir();
	    	    }
	    	    else
	    	    {
	               	String newfile = dir+item.getName();
	               	// The path check runs before the output file is opened, so a rejected entry
	               	// writes nothing.
	               	checkEntryPath(dataDir, new File(newfile), item.getName());
	               	InputStream is = zf.getInputStream(item);
	               	int ch;
	               	FileOutputStream fos = new FileOutputStream(newfile);
			        	// Copies one byte per read call.
			        	while ((ch = is.read()) != -1)
			        	{   
				            fos.write(ch);          
				        }
				        is.close();
				        fos.close();
	    	    }
	        }
	        zf.close(); 
			String serverName = "Database successfully restored. You can now start the "+ProductUtil.getProductName()+" server.";
	        ConsoleOut.println(".");
			ConsoleOut.println(serverName);
      	}
     	catch(Exception e)
     	{
           // Any failure is only printed to stderr. The success message is skipped, and the caller
           // is not told.
           System.err.println(e);
     	}
	}

	/**
	 * To take DB Backup in Microsoft SQL
	 * @param home directory to write the backup file to
	 * @return true if the backup query was executed
	 */
        public static boolean BackupMSSQLDatabase(String home) throws Exception{
            // The file name has the form pmpbackup_<build>_<yyMMdd-HHmm>.bak. SQL Server writes
            // it, so home is a path on the database server's host.
            try{
        Date today = Calendar.getInstance().getTime();
SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd-HHmm");
String datenewformat = formatter.format(today);
String filePath = home+File.separator+"pmpbackup_"+ PMPUtils.getProductBuildNumber()+"_"+datenewformat+".bak";
                Connection conn = null;
                QueryUtil quObj = new QueryUtil();
                ArrayList<Object> params = new ArrayList<Object>();
                try{
                    conn = RelationalAPI.getInstance().getConnection();
                    quObj.setConnection(conn);
        String dbName = RelationalAPI.getInstance().getDBAdapter().getDBName(conn);
                     // The database name is joined into the statement text, while the file path is
                     // bound as a parameter.
                     String query = "BACKUP DATABASE "+dbName+" TO DISK = ?";
                     params.add(filePath);
                      quObj.execute( query,params);
                    return true;
                }
                catch(Exception exc){
                    exc.printStackTrace();
                }
                finally{
                    // Runs in finally, whether or not the statement succeeded.
                    quObj.safeClose();
                }
            }
            catch(Exception e){
                e.printStackTrace();
                return false;
            }
            return false;
        }
		/*
	 * Unzip PostgreSQL Database
	 */

	public static void unzipPostgresBackupZip(String zipFile) throws ZipException, IOException {
		// Extracts into server.home, keeping each entry's relative path and creating parent
		// folders. Any extracted entry ending in ".zip" is then itself extracted into server.home,
		// recursively.
		final int BUFFER = 2048;
		File file = new File(zipFile);

		ZipFile zip = new ZipFile(file);

		String home = PasstrixliteUtil.getSystemProperty("server.home");
		// mkdir is a no-op when home already exists.
		new File(home).mkdir();

		Enumeration zipFileEntries = zip.entries();

		while (zipFileEntries.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();

			String currentEntry = entry.getName();

			File destFile = new File(home, currentEntry);
			// The check runs before any parent folder is created or any byte is written.
			checkEntryPath(new File(home), destFile, currentEntry);
			File destinationParent = destFile.getParentFile();

			destinationParent.mkdirs();


				if (!entry.isDirectory()) {
					BufferedInputStream is = null;
					BufferedOutputStream dest = null;
					FileOutputStream fos = null;
					try {

						is = new BufferedInputStream(zip.getInputStream(entry));
						int currentByte;

						byte data[] = new byte[BUFFER];

						fos = new FileOutputStream(destFile);
						dest = new BufferedOutputStream(fos, BUFFER);
						while ((currentByte = is.read(data, 0, BUFFER)) != -1){
							dest.write(data, 0, currentByte);
						}
						dest.flush();
					} catch (Exception e) {
					// A copy failure is printed, and the loop goes on with the next entry.
					e.printStackTrace();
					}finally {
						try {
							if(dest != null){
								dest.close();
							}
							if(is != null){
								is.close();
							}
							if(fos != null){
								fos.close();
							}
							
						}catch (Exception ex) {
							ex.printStackTrace();
 
                        }
					}
					if(dest != null){
						dest.close();
					}
					if(is != null){
						is.close();
					}
				}

				// A nested archive's entries are also resolved against server.home, not against
				// the folder the nested zip came from.
				if (currentEntry.endsWith(".zip")) {
					unzipPostgresBackupZip(destFile.getAbsolutePath());
				}
		}

	}
        public static void  doInstantBackup(String backupLocation,String backupCount,String uname){
    	// Integer.valueOf throws NumberFormatException for a non-numeric count before any job is
    	// posted.
    	int backupNum = Integer.valueOf(backupCount);
        PMPJSON jobProperties = new PMPJSON();
    	jobProperties.put("BACKUP_PATH", backupLocation);
    	jobProperties.put("BACKUP_COUNT", backupNum);
    	InstanceBackupJob backupJob = new InstanceBackupJob(jobProperties);
    	backupJob.setPriority(PMPRunnablePriority.ANONYMOUS);
    	// The backup runs asynchronously on the threads API, so this method returns before the
    	// backup finishes.
    	PasstrixAPIFactory.getThreadsApi().postNewJob(backupJob, 1L);
    }
    
    
    public static void callMickeyDBBackUp(String givenBackupPath, String fileNameStart) throws Exception {
    	try {
			// The default is server.home/Backup. givenBackupPath replaces it only if MSPUtil
			// accepts it and the folder exists or can be created.
			String backupDir = PasstrixliteUtil.getSystemProperty("server.home")+File.separator+"Backup";
			if(MSPUtil.isValid(givenBackupPath)) {
				File givenBackupDir = new File(givenBackupPath);
				if(givenBackupDir.exists() || givenBackupDir.mkdirs()) {
					backupDir = givenBackupPath;
				}
			}
			BackupDBParams backupDBParams = constructDefaultBackupDBParams(backupDir, fileNameStart);
			BackupHandler backupHandler = RelationalAPI.getInstance().getDBAdapter().getBackupHandler();
			if(PersistenceHandler.isPGSQL) {
				Properties backupProps = new Properties();
				// constructDefaultBackupDBParams always sets BINARY, so the property value here is
				// "binary".
				backupProps.setProperty("backup.content.type", backupDBParams.backupContentType.name().toLowerCase());
				backupHandler.isValid(backupProps);
			}
			BackupResult backupResult = backupHandler.doBackup(backupDBParams);
			// The audit row is written only after doBackup returns without throwing.
			addMickeyBackupAudit(backupDBParams);
			// Cleanup of the files listed by the handler runs only for PostgreSQL and SQL Server.
			if(PersistenceHandler.isPGSQL || PersistenceHandler.isMSSQL) {
				LOGGER.info("Files List is :::: "+backupResult.getFilesToBeCleaned());
				backupHandler.doCleanup(backupResult.getFilesToBeCleaned());
			}
			LOGGER.info("DB Backup operation result "+backupResult);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
    }
    /**
     * Builds the file name <fileNameStart>_<yyyyMMddHHmmss>_<build>.ezip. If the build lookup
     * fails, the build suffix is dropped. When not standalone, the name instead ends with "_AMP_"
     * plus AMP_BUILD_NO, or with "KMP" plus KMP_BUILD_NO (with no underscore before KMP).
     */
    public static BackupDBParams constructDefaultBackupDBParams(String backupFolder, String fileNameStart) {
		String buildNo = "";
		try {
			buildNo = "_"+PMPUtils.getProductBuildNumber();
		}catch(Exception e) {e.printStackTrace();}
		String backupFile = null;
		if(backupFile == null){
			Calendar c = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			backupFile = fileNameStart+"_"+sdf.format(c.getTime())+buildNo+".ezip";
			if(!StandAloneUtils.isPMPStandalone) {
				if(FeatureEditionMapper.isRAMOnly()) {
					backupFile = fileNameStart+"_"+sdf.format(c.getTime())+"_AMP_"+StandAloneUtils.AMP_BUILD_NO+".ezip";
				}else {
					backupFile = fileNameStart+"_"+sdf.format(c.getTime())+"KMP"+StandAloneUtils.KMP_BUILD_NO+".ezip";
				}
			}
		}
		LOGGER.info("Backup Directory  : " + backupFolder);
		LOGGER.info("Backup File Name  : " + backupFile);
		
		BackupDBParams backupDBParams = new BackupDBParams();
		backupDBParams.incrementalBackupEnabled = false;
		// This start time is recorded later as BACKUP_STARTTIME, so the audit start is the moment
		// these parameters were built.
		backupDBParams.backupStartTime = System.currentTimeMillis() ;
		backupDBParams.backupType = BackupRestoreConfigurations.BACKUP_TYPE.FULL_BACKUP;
		backupDBParams.backupContentType = BackupRestoreConfigurations.BACKUP_CONTENT_TYPE.BINARY;
		backupDBParams.backupFolder = new File(backupFolder);
		backupDBParams.backupLabelWaitDuration = 20;
		backupDBParams.backupMode = BackupRestoreConfigurations.BACKUP_MODE.ONLINE_BACKUP;
		backupDBParams.zipFileName = backupFile;
		LOGGER.log(Level.FINEST, "backupParams :: {0}",backupDBParams);
		return backupDBParams;
	}
    
    /**
     * Keeps the newest noOfFiles entries and deletes the rest. For databases other than SQL Server
     * and PostgreSQL, it looks in a Backup subfolder.
     */
    public static boolean deleteOldDBBackupFiles(String backupDir, int noOfFiles) {
		LOGGER.log(Level.FINE,"delete Old DB Backup Files called... Backup Directory Path {0}  : Maintain Backup Count : {1}", new Object[] {backupDir, noOfFiles});
		boolean status = false;
		if(backupDir != null){
			if(!PersistenceHandler.isMSSQL && !PersistenceHandler.isPGSQL){
				backupDir = backupDir + File.separator + "Backup";
			}
			File directory = new File(backupDir);
			try {
				// listFiles returns null for a missing folder; Arrays.sort then throws, the catch
				// handles it, and the method returns false.
				File fileArray[] = directory.listFiles();
				// oldest files first
				Arrays.sort(fileArray, (File first, File second) -> {
				    // Comparing the sign of the long difference avoids the overflow that casting
				    // it to int could cause.
				    long timeDiff = first.lastModified() - second.lastModified();
				    if(timeDiff > 0){
							return 1;
					}else if(timeDiff < 0){
							return -1;
					}else{
						return 0;
					}
				});
				int size = fileArray.length;
				// Example: with 5 entries and noOfFiles 3, i runs from 0 to 1 and deletes the two
				// oldest. If noOfFiles is at least the entry count, nothing is deleted.
				for(int i = 0; noOfFiles < size && i < (size - noOfFiles); i++){
					if(fileArray[i].exists()){
						LOGGER.log(Level.FINE, "Deleting a backup file {0}  : Status : {1}",new Object[]{fileArray[i].toString(), fileArray[i].delete()});
					}
				}
				// Becomes true even if some individual deletions failed; each result is only
				// logged.
				status = true;
			}catch(Exception e) {
				e.printStackTrace();
				LOGGER.log(Level.SEVERE, "Exception occurred while deleting older backup files - Expception {0}",new Object[]{e});
			}
		}
		return status;
	}
    
    /**
     * Inserts one BackupDetails row marked as successfully completed, with the end time set to
     * now.
     */
    private static void addMickeyBackupAudit(BackupDBParams params) {
    	try {	
    		DataObject backupDetailsDO =  PersistenceHandler.getNewDO(); 
    		Row newBackupDetailsRow = new Row("BackupDetails");
    		newBackupDetailsRow.set("FIRST_BACKUP_AFTER_PPM",false);
    		newBackupDetailsRow.set("BACKUP_TYPE",Integer.valueOf(params.backupType.getValue()));
    		newBackupDetailsRow.set("BACKUP_STARTTIME",Long.valueOf(params.backupStartTime));
    		newBackupDetailsRow.set("BACKUP_ENDTIME",Long.valueOf(System.currentTimeMillis()));
    		newBackupDetailsRow.set("BACKUP_STATUS",Integer.valueOf(BackupRestoreConfigurations.BACKUP_STATUS.BACKUP_SUCCESSFULLY_COMPLETED.getValue()));
    		newBackupDetailsRow.set("BACKUP_ZIPNAME",params.zipFileName);
    		newBackupDetailsRow.set("BACKUP_ZIP_CLEANED",false);
    		backupDetailsDO.addRow(newBackupDetailsRow);
    		PersistenceHandler.update(backupDetailsDO);
		} catch (Exception e) {
			// The failure is logged without the exception and is not rethrown, so the backup's
			// outcome does not depend on the audit.
			LOGGER.log(Level.SEVERE, "Exception Occurred while adding Backup Audit");
		}
    }

    public static void startupDbBackUpJob() throws Exception {
        // The backup location is stored before anything else, even when backups are disabled.
        setBackUpLocation();
        // Backups run only when disable.backup equals "false", ignoring case (the default); any
        // other value, such as "yes", disables them.
        if ("false".equalsIgnoreCase(PasstrixliteUtil.getSystemProperty("disable.backup", "false"))) {
            BackupUtil.checkAndEnableFWBackUP();
            if (!"true".equalsIgnoreCase(PasstrixliteUtil.getSystemProperty("ignore.scheduler", "false"))) {
                try {
                    // The database backup task is enabled for PostgreSQL, or for SQL Server when
                    // the admin status is not 4. Failures are only logged.
                    if((PersistenceHandler.isMSSQL && ScheduleUtil.getAdminStatus() != 4) || PersistenceHandler.isPGSQL) {
                        DbBackupTask.enableDbBackupTask();
                    }
                } catch (Exception exp) {
                    LOGGER.log(Level.SEVERE,"Exception Occurred : "+exp.getMessage());
                }
            }
        }
    }

    private static void checkAndEnableFWBackUP() {
        // Runs only where ServerUtil reports the head server.
        if (ServerUtil.performThisOnlyOnHeadServer()) {
            ScheduleUtil schUtil = new ScheduleUtil();
            schUtil.checkAndEnableFWBackUP();
        }
    }

    private static void setBackUpLocation() throws Exception {
        String backupPath = PMPUtils.getBackUpPath();
        // With no stored path on SQL Server, the path is taken from the instance's own folders.
        // Otherwise any path MSPUtil rejects is replaced with server.dir/Backup.
        if (backupPath == null && PersistenceHandler.isMSSQL) {
            backupPath = getMssqlBackupPath();
            PMPUtils.setBackUpPath(backupPath);
        } else if (!MSPUtil.isValid(backupPath)) {
            backupPath = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "Backup";
            PMPUtils.setBackUpPath(backupPath);
        }
    }

    private static String getMssqlBackupPath() throws Exception {
        QueryUtil quObj = new QueryUtil();
        ResultSet rset = null;
        
        String insfolder = "";
        try {
            // Reads the file path of the master database to find the SQL Server instance folder.
            String query = "SELECT FILENAME FROM sys.sysaltfiles WHERE NAME = 'master';";
            rset = quObj.executeQuery(query);
            if (rset.next()) {
                insfolder = rset.getString("FILENAME");
                // Upper-casing lets the case-sensitive indexOf also match "\data". Example:
                // "C:\X\MSSQL\DATA\master.mdf" becomes "C:\X\MSSQL\Backup".
                insfolder = insfolder.toUpperCase();
                insfolder = insfolder.substring(0, insfolder.indexOf("\\DATA"));
                insfolder = insfolder + "\\Backup";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            quObj.safeClose(rset);
        }
        // Returns an empty string when no row is found or the query fails before a value is read.
        return insfolder;
    }

}
