/*
 * Runs discovery for one resource, identified by a discovery id, on a worker thread and records
 * the outcome. The constructor looks up the application gateway mapped to the task. run then loads
 * the credential profiles linked to the discovery id. With a mapped gateway it hands all of them
 * over in one request; otherwise it tries them locally one by one until one succeeds. Along the
 * way it updates the shared counters in its ExecutingTaskDetails and the task description, and it
 * stops doing further work once the task status reads 5 or 6.
 */
package com.adventnet.passtrix.discovery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.appgateway.utils.cli.GatewayDiscoveryUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.appgateway.shared.utils.Validators;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DiscoveryThread implements Runnable {
	private static Logger log = Logger.getLogger(DiscoveryThread.class.getName());
	Long taskId = null;
	Long discoveryId = null;
	Long profileType = null;
	Long timeOut = null;
	Long retries = null;
	Long telnetPort = null;
	String ipAddress = null;
    Long appGatewayId =0L;
    DiscoveryService.ExecutingTaskDetails executingTask = null;

	DiscoveryThread(Long taskId, Long discoveryId, Long discoveryType, String ipAddress, Long timeOut, Long retries, Long telnetPort,DiscoveryService.ExecutingTaskDetails executingTask) {

    	this.taskId = taskId;
		this.discoveryId = discoveryId;
		profileType = discoveryType;
		this.timeOut = timeOut;
		this.retries = retries;
		this.telnetPort = telnetPort;
		this.ipAddress = ipAddress;
        this.executingTask = executingTask;
		// Resolved once, at construction, and a positive id sends run down the gateway path.
		appGatewayId =  GatewayDiscoveryUtils.getMappedGatewayIdForTaskId(taskId);
	}
	
	public void run(){
        try {
			log.log(Level.FINEST, "Entering discovery thread, discovery id - "+discoveryId);
        	// These increments pair with the completion increment and the decrement in the finally
        	// block. Those run on every exit, including exceptions and the early return on
        	// interrupt.
        	DiscoveryService.incrementCurrentWorkingThreadCount();
            DiscoveryService.incrementNoOfExecutingThreads(executingTask);
			SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_ResourceDiscoveryStatus"));
			//select discoveryId, discovery status from ResourceDiscoveryStatus, profileId, profileType, name from DiscoveryProfiles where ResourceDiscoveryStatus.discoveryId=DiscoveryProfileMapper.discoveryId and DiscoveryProfileMapper.ProfileId=DiscoveryProfiles.ProfileId
			Column column = new Column("Ptrx_ResourceDiscoveryStatus", "DISCOVERYID");
			// Only the Ptrx_DiscoveryProfiles rows of this result are read below.
			queryImpl.addSelectColumn(column);	
			column = new Column("Ptrx_ResourceDiscoveryStatus", "DISCOVERYSTATUS");
			queryImpl.addSelectColumn(column);
			column = new Column("Ptrx_DiscoveryProfiles", "PROFILEID");
			queryImpl.addSelectColumn(column);
			column = new Column("Ptrx_DiscoveryProfiles", "PROFILETYPE");
			queryImpl.addSelectColumn(column);
			column = new Column("Ptrx_DiscoveryProfiles", "NAME");
			queryImpl.addSelectColumn(column);
			Join join = new Join("Ptrx_ResourceDiscoveryStatus", "Ptrx_DiscoveryProfileMapper", 
					new String[] {"DISCOVERYID"}, new String[] {"DISCOVERYID"}, 2);
			queryImpl.addJoin(join);
			join = new Join("Ptrx_DiscoveryProfileMapper","Ptrx_DiscoveryProfiles", new String[] {"PROFILEID"}, new String[] {"PROFILEID"}, 2);
			queryImpl.addJoin(join);
			//ResourceDiscoveryStatus.discoveryId=Long value 
			Column col = new Column("Ptrx_ResourceDiscoveryStatus", "DISCOVERYID");
			Criteria crit = new Criteria(col, discoveryId, 0);	
			queryImpl.setCriteria(crit);
			// Cleared when the task status reads 5 or 6. While it is false, no failure is recorded
			// and the description is not refreshed.
			boolean putInprogress = true;

			if (!Thread.interrupted() && Validators.isNonEmptyPositiveLong.test(appGatewayId)) {
                DataObject dob = PersistenceHandler.persistence.get(queryImpl);
				Iterator iter = dob.getRows("Ptrx_DiscoveryProfiles");
				int taskStat = 4;
                byte status = 3;
                Long orgId = null;
                if (MSPUtil.isMSPEnabled)
  				  orgId = MSPUtil.getOrgIdForGivenId(discoveryId);

				// The gateway path collects every profile id first and makes a single request for
				// all of them.
				ArrayList<Long> profileIdsList = new ArrayList<Long>();
                while(iter.hasNext()){
					Row profileRw = (Row)iter.next();
					Long profileId = (Long)profileRw.get("PROFILEID");
					profileIdsList.add(profileId);
				}
				taskStat = DiscoveryUtils.getDiscoveryTaskStatus(taskId);
				// A task status of 5 or 6 read before sending skips the gateway request. Status
				// then stays 3 and neither success nor failure is counted.
				if (taskStat == 5 || taskStat == 6) {
					 putInprogress = false;
				}
				if (putInprogress) {
					status = GatewayDiscoveryUtils.sshProfileDiscoveryForGateway(discoveryId, profileIdsList, ipAddress, taskId, appGatewayId, null, orgId);
				}
				// A status of 2 is counted as a success, and the resource status is written with
				// code 4 and a sent-to-gateway message. Any other status, while still in progress,
				// is written with code 3 and counted as a failure.
				if(status == 2) {
					DiscoveryUtils.updateResourceDiscoveryStatus(discoveryId, ipAddress, "-", "-", 4, "Sent to application gateway .");
                    DiscoveryService.incrementNoOfSuccess(executingTask);
					DiscoveryScheduleUtils.checkResourceRequestCount(ipAddress, true, orgId);
				}
				
				if (putInprogress) {
					if(status != 2) {
						DiscoveryUtils.updateResourceDiscoveryStatus(discoveryId, ipAddress,"-", "-", 3,"Unable to send to application gateway.");
                        DiscoveryService.incrementNoOfFailure(executingTask);
					}
					// The task status is read again because it may have changed while the request
					// ran. The description is refreshed only if the status is still neither 5 nor
					// 6 and a local description exists.
					taskStat = DiscoveryUtils.getDiscoveryTaskStatus(taskId);
					if(taskStat!=5 && taskStat != 6) {
						String tempMsg = DiscoveryService.getDiscoveryDescriptionFromLocal(executingTask);
						if(tempMsg!=null)
							DiscoveryUtils.updateDiscoveryDescription(taskId, tempMsg);
					}
				}		
			}
			else if (!Thread.interrupted()) {		
				DataObject dob = PersistenceHandler.persistence.get(queryImpl);
				Iterator it = dob.getRows("Ptrx_DiscoveryProfiles");
				int taskStat = 4;
				byte status = 3;
				// Profiles are tried in query order, with the task status checked before each one,
				// and the first profile returning 2 ends the loop. With no profile rows, status
				// stays 3 and the resource is recorded as failed.
				while(it.hasNext()){
						 
					taskStat = DiscoveryUtils.getDiscoveryTaskStatus(taskId);
					if (taskStat == 5 || taskStat == 6) {
						 putInprogress = false;
						 break;
					}
					Row rw= (Row)it.next();
					Long profileId = (Long)rw.get("PROFILEID");
					String profileName= rw.get("NAME").toString();
					Long orgId = null;
					if (MSPUtil.isMSPEnabled)
        				  orgId = MSPUtil.getOrgIdForGivenId(discoveryId);
					status =  DiscoveryUtils.startDiscovery(taskId, discoveryId, profileId, profileType,ipAddress,timeOut, retries, telnetPort, profileName);
					if(status == 2) {
                        DiscoveryService.incrementNoOfSuccess(executingTask);
						DiscoveryScheduleUtils.checkResourceRequestCount(ipAddress, true, orgId);
						break;
					}
				}	
				// Thread.interrupted clears the interrupt flag on each call, so this check sees
				// only an interrupt raised after the earlier checks. Returning here skips the
				// failure record and the description update.
				if (Thread.interrupted()) {
					log.log(Level.FINEST, "Discovery ~ Thread interrupted by the user");
					return;
				}
				if (putInprogress) {
					if(status != 2) {
						// Profile type 4 gets a longer failure message that adds telnet or SSH
						// configuration as a possible cause.
						if(profileType.longValue() != 4L) {
							DiscoveryUtils.updateResourceDiscoveryStatus(discoveryId, ipAddress, "-", "-", 3, "Possible reasons: Invalid credentials or host unreachable or maximum time limit for discovery exceeded.");
						} else {
							DiscoveryUtils.updateResourceDiscoveryStatus(discoveryId, ipAddress, "-", "-", 3, "Possible reasons: Invalid credentials or host unreachable or maximum time limit for discovery exceeded or telnet / SSH not configured.");
	           			}
                        DiscoveryService.incrementNoOfFailure(executingTask);
				}
					taskStat = DiscoveryUtils.getDiscoveryTaskStatus(taskId);
					if(taskStat!=5 && taskStat != 6) {
						String tempMsg = DiscoveryService.getDiscoveryDescriptionFromLocal(executingTask);
						if(tempMsg!=null)
							DiscoveryUtils.updateDiscoveryDescription(taskId, tempMsg);
					}
				}			
			}
		}
		catch(Exception ex) {
			// An exception anywhere above records the resource as failed with the same
			// type-dependent message but does not increment the failure counter. An error while
			// writing that status is only logged.
			ex.printStackTrace();
			try {
				if(profileType.longValue() != 4L) {
					DiscoveryUtils.updateResourceDiscoveryStatus(discoveryId, ipAddress, "-", "-", 3, "Possible reasons: Invalid credentials or host unreachable or maximum time limit for discovery exceeded.");
				} else {
					DiscoveryUtils.updateResourceDiscoveryStatus(discoveryId, ipAddress, "-", "-", 3, "Possible reasons: Invalid credentials or host unreachable or maximum time limit for discovery exceeded or telnet / SSH not configured.");					
				}
			}	catch(Exception exception)	{
				log.log(Level.INFO, exception.getMessage());
				log.log(Level.FINEST, exception.getMessage(), exception);
			}
		}
		finally {
            DiscoveryService.incrementNoOfCompletedThreads(executingTask);
            DiscoveryService.decrementCurrentWorkingThreadCount();
			log.log(Level.FINEST, "Discovery thread completed, discovery id - "+discoveryId);
		}
	}
	
}
