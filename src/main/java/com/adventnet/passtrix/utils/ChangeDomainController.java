/*
 * Command-line tool that replaces the stored server name for one Active Directory domain. main
 * expects the domain name and the new controller, upper-cases the domain, and calls
 * changeDomainController. With fewer than two arguments it prints a usage line that matches the
 * operating system's launcher script. changeDomainController first starts persistence, PMPAPI and
 * the database-type flag, and only then queries ActiveDirectoryInfo. The process ends with
 * System.exit(0) on both success and error.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.mfw.ConsoleOut;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.PersistenceUtil;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;

public class ChangeDomainController
{
	public static void main(String arg[]) throws Exception
	{
		if (arg != null && arg.length > 1)
		{
			String domainName = arg[0];
			String newDomainController = arg[1];
			// The domain is upper-cased before it is matched against DEFAULTDOMAIN, so the
			// argument "corp" is looked up as "CORP".
			domainName = domainName.toUpperCase();
			changeDomainController(domainName,newDomainController);
		}
		else 
		{
			String osname=PasstrixliteUtil.getSystemProperty("os.name");
			boolean isWindows=false;
			osname=osname.toLowerCase();
			
			if(osname.indexOf("windows")!=-1)
			{
				isWindows=true;
			}
			if(isWindows)
			{
				ConsoleOut.println("Usage: \n\nExample: ChangeDomainController.bat <DomainName> <New-Domain-Controller>\n\n");
			}
			else
			{
				ConsoleOut.println("Usage: \n\nExample: sh ChangeDomainController.sh <DomainName> <New-Domain-Controller>\n\n");
			}
		}
		System.exit(0);
	}
	private static void changeDomainController(String domainName,String newDomainController)
	{
		try
		{
			initPersistence();
			PMPAPI.initializePMPED();
			setDBType();
			DataObject dObj = PersistenceHandler.getObjects("ActiveDirectoryInfo","DEFAULTDOMAIN",domainName);
			// When no row matches, nothing is updated and no message is printed. If several rows
			// match, only the first one gets the new SERVERNAME.
			if(dObj.containsTable("ActiveDirectoryInfo"))
			{
				Row r = dObj.getFirstRow("ActiveDirectoryInfo");
				r.set("SERVERNAME",newDomainController);
				dObj.updateRow(r);
				PersistenceHandler.persistence.update(dObj);
				ConsoleOut.println("\nDomain Controller has been updated successfully\n");
			}
		}
		catch (Exception e)
		{
			ConsoleOut.println("\nError : "+e.getMessage());
			e.printStackTrace();
			// Exits with status 0 even on failure, so callers cannot tell success from failure by
			// the exit code.
			System.exit(0);
		}
	}
	public static void initPersistence() throws Exception
	{
		String home = PasstrixliteUtil.getSystemProperty("server.dir");
		// Uses server.dir when it is set and otherwise server.home. The log file and the conf
		// directory are both resolved under that path.
		if(home == null)
		{
			home= PasstrixliteUtil.getSystemProperty("server.home");
		}
		String logFile = home+File.separator+"bin"+File.separator+"ChangeDomainController.log";
		PersistenceUtil.initLog(logFile);
		PersistenceInitializer.initializeDB(home+File.separator+"conf");
		PersistenceInitializer.initializeMickey (true);
	}
	
	public static void setDBType()
	{
		String dbType = PersistenceInitializer.getConfigurationValue("DBName");
		// Only a trimmed value of exactly "mssql" sets the flag. Any other value, or no value,
		// leaves PersistenceHandler.isMSSQL unchanged.
		if (dbType != null && dbType.trim().equals("mssql"))
		{
			PersistenceHandler.isMSSQL = true;
		}
	}	
}
