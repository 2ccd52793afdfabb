/*
 * Runs user group replication for each client org id in the list, passing true as the second
 * argument, and logs that org's login URL after each one. Org id 1 is skipped.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.MSPReplicator;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UserGroupsSyncJob extends DefaultPMPRunnable {
	private static final Logger LOGGER = Logger.getLogger(UserGroupsSyncJob.class.getName());
	
	public UserGroupsSyncJob(PMPJSON properties) {
		super(properties);
	}
	
	public void run() {
		String[] clientOrgIds = properties.getStringArray("CLIENT_ORG_ID_LIST");
		
		try {
			if(clientOrgIds != null && clientOrgIds.length > 0) {
				Long clientOrgId = null;
				for( String cliId : clientOrgIds) {
					// A non-numeric id throws NumberFormatException here, which ends the loop for
					// the remaining orgs; it is logged with its stack trace.
					clientOrgId = Long.valueOf(cliId);
					// Compares the unboxed long value, so any org whose id equals 1 is never
					// replicated by this job.
					if(clientOrgId != 1l) {
						MSPReplicator.getInstance().replicateUserGroupsForNewClientOrg(clientOrgId, true);
						LOGGER.info(" :: REPLICATE USERGROUPS for Org :: "+OrganizationUtil.getInstance().getOrgLoginUrl(clientOrgId)+" completed.....");		// No I18N
					}
				}
			}
		}
		catch(Exception exception) {
			LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
		}
	}
}
