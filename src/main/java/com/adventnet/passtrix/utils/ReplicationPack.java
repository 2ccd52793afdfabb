/*
 * Builds a replication package for a secondary server from the command line. main reads the
 * arguments and hands the second one to replicate. replicate opens a log file with the day's
 * stamp, calls Starter.checkShutdownListenerPort and asks ClientUtil.CreateReplicationZip to build
 * the zip. A console note is printed only when that call returns exactly "SUCCESS". Any exception
 * is logged, echoed to the console and rethrown, and main turns it into exit status 1.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.mfw.ConsoleOut;
import com.adventnet.mfw.Starter;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.persistence.PersistenceUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ReplicationPack {

    private static Logger log = Logger.getLogger(ReplicationPack.class.getName());

    public static void replicate(String secondaryServer) throws Exception {

  		String homeDir = PasstrixliteUtil.getSystemProperty("server.home");

  		Date today = Calendar.getInstance().getTime();
  		// The yyMMdd pattern gives a six-digit stamp with two digits each for year, month and day,
  		// so all runs on the same day share one log file.
  		SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd");
        String datenewformat = formatter.format(today);
        
        
        String logFileName = "/logs/replication-"+datenewformat+".txt";
    	String logFile = homeDir + logFileName;
    	PersistenceUtil.initLog(logFile);
    	
        try{
            
            // The boolean result is not used here. Any exception from this check or from the zip
            // creation is logged and passed on to the caller.
            Starter.checkShutdownListenerPort();

			ConsoleOut.println("\nCreating slave MySQL package. Please wait ...\n");
            
            String message = ClientUtil.CreateReplicationZip(secondaryServer);
            // Any other return value, including null, ends quietly with no message and no
            // exception, so main still exits with status 0.
            if(message != null && message.equals("SUCCESS"))
			{
                ConsoleOut.println("\nLive Backup slave package LiveBackup.zip is available in "+ homeDir +File.separator+"replication directory.\n");
			}
            
        }
        catch(Exception e){
			log.log(Level.SEVERE, "Replication Error : " + e.getMessage() + ". If PMP server is running, stop the server and then run this script.", e);
			ConsoleOut.println("Replication Error : " + e.getMessage() + "\nIf the server is running, stop the server and then run this script.\n");
			throw e;
        }
    }


    public static void main(String[] args) {

        try{

        	// Only args[1] is passed on, and args[0] is never read. A single argument falls
        	// through to the usage text.
        	if(args!=null && args.length>1)
			{
				String secondaryServer = args[1];
        		replicate(secondaryServer);
			}
			else
			{
				// The OS name only decides which script name the usage text shows. The match is a
				// case-insensitive substring test for "windows".
				String osname = PasstrixliteUtil.getSystemProperty("os.name");
				boolean isWindows = false;
				osname = osname.toLowerCase();
				if(osname.indexOf("windows") != -1)
				{
					isWindows = true;
				}

				if(isWindows)
				{
					ConsoleOut.println("Usage: Specify Fully Qualified Domain Name(FQDN) of Primary server and Secondary server as argument.\n\nExample: replicationPack.bat <FQDN of Primary server> <FQDN of Secondary server>");
				}
				else
				{
					ConsoleOut.println("Usage: Specify Fully Qualified Domain Name(FQDN) of Primary server and Secondary server as argument.\n\nExample: sh replicationPack.sh <FQDN of Primary server> <FQDN of Secondary server>");
				}
			}

            // The exit status is 0 both after replicate returns and after the usage text is
            // printed.
            System.exit(0);


        }
        catch(Exception e){
            // replicate has already logged and printed its own errors, so here the exception is
            // recorded only at FINEST before exiting with 1.
            log.log(Level.FINEST, e.getMessage(), e);
            System.exit(1);
        }
    }

}
