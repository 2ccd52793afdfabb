/*
 * Checks whether a host answers by running the operating system's ping command, treating exit code
 * 0 as reachable. The timeout comes from the ping.timeout system property in seconds and defaults
 * to 1.
 */
package com.adventnet.passtrix.fw.command;

import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

public class CommandUtil {

	private static final Logger LOG = Logger.getLogger(CommandUtil.class.getName());

	public static boolean ping(String address) throws IOException, InterruptedException {
		List<String> pingCommand = null;
		Long pingTimeout = Long.parseLong(PasstrixliteUtil.getSystemProperty("ping.timeout", "1")); // In seconds

		// Windows ping takes -w in milliseconds, so the default of 1 second becomes "-w 1000".
		// Other systems send four probes with "-W 1" in seconds.
		if (PasstrixliteUtil.getSystemProperty("os.name").toLowerCase().contains("win")) {
			pingCommand = Arrays.asList("ping", "-w", ( pingTimeout * 1000L + "" ) /* In milliseconds */, address);
		} else {
			pingCommand = Arrays.asList("ping", "-c", "4", "-W", pingTimeout + "", address);
		}

		ProcessBuilder pb = new ProcessBuilder(pingCommand);
		// Merges stderr into stdout. The output itself is never read; only the exit status is
		// used.
		pb.redirectErrorStream(true);
		Process ping = pb.start();

		boolean status = ping.waitFor() == 0;
		LOG.finest("PING status for " + address + " is " + status);

		return status;
	}

}
