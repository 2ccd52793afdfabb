/*
 * Builds a user's offline content from the job properties and stores it as an HTML file. The key,
 * user, resource and group lists, IP address and reason go to PMPOfflineUtils.getOfflineContent.
 * When that returns a non-empty table, its HTML_CONTENT and ACC_IDS entries are passed to
 * storeHTMLFile. Failures are only logged.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.utils.PMPOfflineUtils;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GettingOfflineContentJob extends DefaultPMPRunnable {

	private static final Logger LOGGER = Logger.getLogger(GettingOfflineContentJob.class.getName());
	
	public GettingOfflineContentJob (PMPJSON properties) {
		super(properties);
	}	
	@Override
	public void run()
	{
		try
		{
			String key   = properties.optString("KEY",null);
			String userName  = properties.optString("USER_NAME",null); 
			Long userId  = properties.optLongObject("USER_ID", null);
			String resIds  = properties.optString("RESOURCE_ID_LIST", null);
			String grpIds  = properties.optString("RESOURCE_GROUP_LIST", null);
			String ipAddress = properties.optString("IPADDRESS", null);
			String reason = properties.optString("REASON", null);
			// A null or empty table means nothing is stored for this run.
			Hashtable htmlhash = PMPOfflineUtils.getOfflineContent(key, userName, userId, resIds, grpIds, ipAddress, reason);
			if(htmlhash != null && !htmlhash.isEmpty()){
				String fileContents = (String)htmlhash.get("HTML_CONTENT");
				String accIds = (String)htmlhash.get("ACC_IDS");
				// The fixed "false" and null arguments are the same on every run; only the user,
				// content and account IDs vary.
				PMPOfflineUtils.storeHTMLFile(userId,fileContents,accIds,"false",null);
			}
		}		
		catch(Exception ex) 
		{
			LOGGER.log(Level.SEVERE,ex.getMessage(),ex);
		}
	}
}
