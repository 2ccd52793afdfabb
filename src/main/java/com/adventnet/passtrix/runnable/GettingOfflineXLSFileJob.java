/*
 * Reads the export parameters from the job properties and passes them to
 * PasswordsXlsExport.exportViewToWorkbookInThread, which does all the work.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.PasswordsXlsExport;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Logger;

public class GettingOfflineXLSFileJob extends DefaultPMPRunnable
{
	private static final Logger LOGGER = Logger.getLogger(GettingOfflineXLSFileJob.class.getName());
	
	public GettingOfflineXLSFileJob(PMPJSON properties)
	{
		super(properties);
	}
	
	@Override
	public void run()
	{  
		// Missing keys arrive as null. There is no try block, so an exception from the export
		// escapes run() to whatever runs the job.
		String userName  = properties.optString("USER_NAME",null);
		Long userId  = properties.optLongObject("USER_ID",null);
		// The view names and parameter map are read as raw collections and passed on unchanged.
		ArrayList viewNamesList  = (ArrayList)properties.getArrayList("VIEW_NAME_LIST",String.class);
		Map map  = (Map)properties.getMap("PARAMETER_MAP");
		String ipAddress  = properties.optString("IPADDRESS", null);
		String reason  = properties.optString("REASON", null);
		String groupName= properties.optString("RESOURCE_GROUP_NAME", null);
		PasswordsXlsExport.exportViewToWorkbookInThread(map, userName, userId, ipAddress, reason, viewNamesList, groupName);
	}
}
