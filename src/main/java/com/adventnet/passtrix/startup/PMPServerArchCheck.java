/*
 * Stops a secondary (slave) installation when its JVM data model differs from the one recorded for
 * the primary. It reads the server type from the first line of conf/serverstate.conf. For "slave"
 * only, it compares the first line of conf/serverarch.conf with the sun.arch.data.model property,
 * printing a message and exiting with status 1 on a mismatch. Missing files and caught exceptions
 * return normally.
 */
package com.adventnet.passtrix.startup;

import com.adventnet.mfw.ConsoleOut;
import com.adventnet.persistence.PersistenceUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.logging.Logger;

public class PMPServerArchCheck {
	private static final Logger LOG = Logger.getLogger(PMPServerArchCheck.class.getName());
	private static String serverhome = PasstrixliteUtil.getSystemProperty("server.home");
	private static String separator = File.separator;
	/**
	 * These initializers run in textual order, so serverhome and separator are set before logfile
	 * and before the static block that uses it.
	 */
	private static String logfile=serverhome+separator+"logs"+separator+"wrapper.log";
	static{
		try{
			String s=logfile;
			PersistenceUtil.initLog(s);
		}
		catch(Exception ex){ConsoleOut.println("Error occurred creating log file");}
	}
	public static void main(String[] args) {
		String serverState = serverhome+separator+"conf"+separator+"serverstate.conf";
		String serverArch = serverhome+separator+"conf"+separator+"serverarch.conf";
		BufferedReader br = null;
		try{
			File serverStateFile = new File(serverState);
			if(serverStateFile.exists()){
				LOG.info("SERVER STATE FILE PRESENT: "+serverState);
				br = new BufferedReader(new FileReader(serverStateFile));
				// An empty file makes readLine return null and trim throw. The exception is caught
				// below and logged, and the check is skipped.
				String serverType = br.readLine().trim();
				LOG.info("SERVER TYPE: "+serverType);
				if("slave".equals(serverType)){
					File serverArchFile = new File(serverArch);
					if(serverArchFile.exists()){
						// The state-file reader is closed before br is reassigned, because the
						// finally block can only close whichever reader br holds last.
						safeClose(br);
						LOG.info("SERVER ARCH FILE PRESENT: "+serverArch);
						br = new BufferedReader(new FileReader(serverArchFile));
						String primaryServerArch = br.readLine().trim();
						String secondaryServerArch = PasstrixliteUtil.getSystemProperty("sun.arch.data.model");
						LOG.info("PRIMARY ARCH: "+primaryServerArch);
						LOG.info("SECONDARY ARCH: "+secondaryServerArch);
						// Plain string comparison of trimmed text: "64" from the file against "32"
						// from the property fails and exits, while "64" against "64" passes.
						if(!(primaryServerArch.equals(secondaryServerArch))){
							String message = "High Availability set up requires that both primary and secondary installations run with same builds. Your primary server runs PMP build for "
											 +primaryServerArch+" and PMP build for "+secondaryServerArch+" has been installed in secondary. Install PMP build for "
											 +primaryServerArch+" to proceed with High Availability configuration.";
							ConsoleOut.println(message);
							LOG.info(message);
							System.exit(1);
						}
					}
				}
			}
		}
		catch(Exception e){
			LOG.info("Exception occured in PMPServerArchCheck - "+ e);
		}
		finally{
			safeClose(br);
		}
	}
	
	private static void safeClose(BufferedReader br){
		if(br!=null){
			try{
				br.close();
				br = null;
			}
			catch(Exception e){
			}
		}
	}
}
