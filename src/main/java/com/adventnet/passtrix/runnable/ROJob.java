/*
 * Periodically checks RO server status by getting the server names and a status object from
 * ROServer, pairing them into one array, and passing each pair to ROServer for audit comparison.
 * When pairing yields nothing, it writes one inactive audit entry instead. The job builds its own
 * empty PMPJSON, so it takes no inputs, and any exception ends the run after logging.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.ro.ROServer;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ROJob extends DefaultPMPRunnable{
	private static final Logger LOGGER = Logger.getLogger(ROJob.class.getName());
	
	public ROJob() {
		super(new PMPJSON());
	}

	@Override
	public void run() {
		try
		{
			LOGGER.finest("Running RO server status check timer task....");
			
			JSONArray roServerNames = ROServer.getROServerNames();
			JSONObject statusObj = ROServer.getROServerStatus();
			JSONArray statusArr = ROServer.mapStatusWithServer(roServerNames, statusObj);
			
			if(statusArr.length()>0)
			{
				for(Object roStatusObj : statusArr)
				{
					// Each element of the paired array is cast to JSONObject, so the loop relies
					// on ROServer producing only objects.
					JSONObject roStatus = (JSONObject)roStatusObj;
					
					ROServer.checkAndUpdateROStatusAudit(roStatus);
				}
			}
			else
			{
				// An empty pairing records one inactive audit, attributed to System under this
				// server's name, with not-applicable resource and account fields.
				PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "System", ClientUtil.getServerName(), AuditConstants.roServerInActive, I18NUtil.getMsg("java.admin.ro.rostatus_inactive.message"));
			}
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.SEVERE, "Exception occurred while running the RO server status check timer task.", ex.getMessage());
		}
	}

}
