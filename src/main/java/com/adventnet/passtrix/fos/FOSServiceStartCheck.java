/*
 * Reads the public IP from fos/conf/fos.conf under the server home and passes it to the
 * fos/bin/tools/ipdel command. It then collects the command's stdout and stderr into one log line
 * and initialises the crypto utility. A crypto failure ends the JVM with status 1. Static fields
 * resolve the server home and log file path, and class loading points logging at wrapper.log
 * before main runs.
 */
package com.adventnet.passtrix.fos;

import com.adventnet.mfw.ConsoleOut;
import com.adventnet.persistence.PersistenceUtil;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FOSServiceStartCheck {

	private static final Logger LOG = Logger.getLogger(FOSServiceStartCheck.class.getName());

	/**
	 * server.dir wins when isValid accepts it, else server.home. Static initializers run in
	 * textual order, so logfile below already sees serverhome and separator.
	 */
	private static String serverhome = isValid(PasstrixliteUtil.getSystemProperty("server.dir")) ? PasstrixliteUtil.getSystemProperty("server.dir")
			: PasstrixliteUtil.getSystemProperty("server.home");
	private static String separator = File.separator;

	private static String logfile = serverhome + separator + "logs" + separator + "wrapper.log";

	static {
		try {
			// Runs once at class load, before main, so the later log calls go to logs/wrapper.log.
			// Failure is only reported to the console.
			PersistenceUtil.initLog(logfile);
		} catch (Exception ex) {
			ConsoleOut.println("Error occurred creating log file");
		}
	}

	/**
	 * null, the string "null" and the empty string all count as missing.
	 */
	static boolean isValid(Object value) {
		return value != null && !value.equals("null") && !value.equals("");
	}

	/**
	 * Returns null instead of throwing when the file cannot be opened, so callers must handle a
	 * null reader.
	 */
	private static BufferedReader getBufferedReader(String filename) {
		BufferedReader br = null;
		try {
			File file = new File(filename);
			FileReader fr = new FileReader(file);
			br = new BufferedReader(fr);
		} catch (Exception exp) {
			br = null;
			LOG.log(Level.INFO, "Exception when getting BufferedReader for the file :" + filename, exp);
		}
		return br;
	}

	private static void safeClose(BufferedReader br) {
		if (br != null) {
			try {
				br.close();
			} catch (IOException e) {
				LOG.log(Level.INFO, e.getMessage());
				LOG.log(Level.FINEST, e.getMessage(), e);

			}
		}
	}

	private static String readPublicIP() {
		String publicIP = "";
		String fosconf = serverhome + separator + "fos" + separator + "conf" + separator + "fos.conf";
		BufferedReader br = null;
		try {
			br = getBufferedReader(fosconf);
			// A missing fos.conf yields a null reader, so this throws a NullPointerException that
			// the catch below absorbs, and "" is returned. Only this first line is trimmed.
			String temp = br.readLine().trim();

			String consoleId = "clustering.fos.publicIP =";

			while (temp != null) {
				if (temp.startsWith(consoleId)) {
					publicIP = (temp.substring(temp.indexOf("=") + 1)).trim();
				}
				temp = br.readLine();
			}
		} catch (Exception e) {
			LOG.log(Level.INFO, e.getMessage());
			LOG.log(Level.FINEST, e.getMessage(), e);

		} finally {
			safeClose(br);

		}
		return publicIP;
	}

	public static void main(String[] args) {
		String ipdel = serverhome + separator + "fos" + separator + "bin" + separator + "tools" + separator + "ipdel";
		String commomIP = null;
		try {
			ProcessBuilder pb;
			Process p;
			String line;
			String result = "";
			ipdel = serverhome + separator + "fos" + separator + "bin" + separator + "tools" + separator + "ipdel";
			commomIP = readPublicIP();

			// readPublicIP runs again here, so fos.conf is read a second time; commomIP is used
			// only in the log messages.
			String[] arg = { ipdel, readPublicIP() };
			pb = new ProcessBuilder(arg);
			p = pb.start();
			BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			while ((line = in.readLine()) != null) {
				result = result + "\n" + line;
			}
			in = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			while ((line = in.readLine()) != null) {
				result = result + "\n" + line;
			}
			p.waitFor();
			LOG.log(Level.INFO, "Result of the Public IP delete command : " + ipdel + " " + commomIP + " - " + result);
		} catch (Exception exp) {
			LOG.log(Level.INFO, "Exception when running command " + ipdel + " " + commomIP + ". The exception is " + exp, exp);
		}

		// Runs whether or not the ipdel command succeeded, since that step has its own catch.
		try {
			PasstrixCryptoUtil.init();
		} catch (Exception e) {
			LOG.log(Level.INFO, e.getMessage());
			LOG.log(Level.FINEST, e.getMessage(), e);
			ConsoleOut.println("\nError occured while try to start the PMP FOS service - " + e.getMessage() + "\n");
			LOG.log(Level.INFO, "\n\nError occured while try to start the PMP FOS service - " + e.getMessage() + "\n");
			System.exit(1);
		}
	}

}
