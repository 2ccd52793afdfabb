// Stand-in for the maker's usage-tracking utility: nothing is collected or sent off this machine.
package com.me.tools.zcutil;

import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The tracker would upload usage statistics to the maker and read reports back; no such service
 * is reachable from here, so the tracker runs without uploading and reports come back empty.
 */
public class METrack implements Runnable
{
	private static final Logger LOGGER = Logger.getLogger(METrack.class.getName());
	private static volatile boolean enabled = true;
	private static final ZCUtil ZC_UTIL = new ZCUtil();

	private final String productName;

	public METrack(String confDir, String homeDir, String module, String arg1, String arg2, boolean startNow, Properties proxyProps, String productName)
	{
		this.productName = productName;
	}

	public void run()
	{
		LOGGER.log(Level.FINE, "Usage tracking for {0} is {1}; nothing is uploaded", new Object[]{productName, enabled ? "on" : "off"});
	}

	public static void enable(Properties proxyProps)
	{
		enabled = true;
	}

	public static void disable(Properties proxyProps)
	{
		enabled = false;
	}

	public static ZCUtil getZCUtil()
	{
		return ZC_UTIL;
	}

	public static class ZCUtil
	{
		/** The rows of a remote report: none, as the report service is not reachable. */
		public Vector<Properties> viewRecordAsVector(String reportName, String criteria, Properties proxyProps)
		{
			return new Vector<>();
		}
	}
}
