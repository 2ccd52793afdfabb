/*
 * Periodic runnable that refreshes this node's timestamp and then compares each application node's
 * freshly computed status with two earlier values: the status seen on the previous run and the
 * status already stored. A node is marked Online or Offline, with an audit entry, only when its
 * new status differs from both. The previous run's map is kept in an instance field, so the
 * comparison relies on the same instance being run repeatedly. After the status check, each run
 * also reads pending notification messages and task responses. Every hundredth call refreshes API
 * user login activity.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.appgateway.appscaling.taskresponse.AGAppscalingTaskResponseHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.mq.NotificationInterfaceHandler;
import com.adventnet.passtrix.server.SingleDBMultiServer;
import com.adventnet.passtrix.user.handler.UserLoginActivityHandler;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleDBStatusUpdater extends DefaultPMPRunnable{
    
    /**
     * Baseline for the first comparison, taken from the stored node statuses when the instance is
     * built. Each run replaces it with that run's computed map.
     */
    JSONObject initserverDet = SingleDBMultiServer.getAllAppNodeStatus();
	private Logger log = Logger.getLogger(SingleDBStatusUpdater.class.getName());
	/**
	 * Static, so every instance adds to one shared call count, which drives the periodic
	 * login-activity refresh.
	 */
	private static int userActivityUpdateCounter = 0;
    
    public SingleDBStatusUpdater(){
	   super(new PMPJSON());
    } 
	
	@Override
	public void run(){
        String serverDNS = ClientUtil.getServerName(); 
		// Called outside the try block, so an exception here leaves run before the status check
		// and the message reads.
		SingleDBMultiServer.updateTimeStamp(serverDNS);
	try{
			JSONObject statusObject = SingleDBMultiServer.updateNodeStatusMap();
			JSONObject dbStatusObject = SingleDBMultiServer.getAllAppNodeStatus();
			
			// If the whole computed map equals the previous one, the per-node loop is skipped.
			if(!statusObject.equals(initserverDet)){
				
				JSONArray allServerIds = statusObject.names();
				for(int i= 0;i<allServerIds.length();i++){
					Long serverId = Long.valueOf(allServerIds.getString(i));
					String currStatus = statusObject.getString(String.valueOf(serverId));
					// A node absent from the previous map yields an empty string, so it counts as
					// changed.
					String prevStatus = initserverDet.optString(String.valueOf(serverId));
					String statusOnDb = dbStatusObject.optString(String.valueOf(serverId));
					// Example: previous Online, computed Offline, stored Online, so the status is
					// written as Offline and audited. If the stored value already reads Offline,
					// nothing is written or audited.
					if(!currStatus.equals(prevStatus) && (!statusOnDb.equals(currStatus))){
						
						//Status updated
						if("Online".equals(currStatus)){
							String message = "Node Online";
							SingleDBMultiServer.updateServerStatus(serverId, "Online");
							PersistenceHandler.resourceAudit(SingleDBMultiServer.getNodeDNS(serverId), I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "System", ClientUtil.getServerName(), AuditConstants.sdbmsNodeOnline, message, null,null,MSPUtil.getAuditTableName(), 1, null, null, null, serverId, null, null);
							
						}else{
							// Any computed status other than "Online" is recorded as Offline.
							String message = "Node Offline";
							SingleDBMultiServer.updateServerStatus(serverId, "Offline");
							PersistenceHandler.resourceAudit(SingleDBMultiServer.getNodeDNS(serverId), I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "System", ClientUtil.getServerName(), AuditConstants.sdbmsNodeFailed, message, null,null,MSPUtil.getAuditTableName(), 1, null, null, null, serverId, null, null);
						}
					}
				}
				
			}
			// Set even when nothing changed, so the next run compares against this map. If an
			// exception is thrown earlier, the old baseline stays.
			initserverDet = statusObject;
		}catch(Exception ex){
			this.log.log(Level.FINEST, "Expection while running SDMS updater thread",ex);
		}

        // to read the message from notification
		NotificationInterfaceHandler.readMessage();
		AGAppscalingTaskResponseHandler.fetchTaskResponse();
		userActivityUpdateCounter++;
		// The counter is reset after each refresh, giving one refresh per 100 calls.
		if( userActivityUpdateCounter >=  100){
			UserLoginActivityHandler.getInstance().updateAPIUserLoginActivity();
			userActivityUpdateCounter = 0;
		}
	
	}
}
