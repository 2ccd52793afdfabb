/*
 * Replicates every MSP resource group into each client organization listed in CLIENT_ORG_ID_LIST.
 * Policies and group details are loaded once, and the group names, criteria logic and criteria
 * values are all derived from the same DataObject. The loop then points the thread-local context
 * at each client org in turn and calls addAllMSPResourceGroupsInClient with these shared maps. The
 * single try wraps the whole loop, so one failing org, or a non-numeric id, stops replication for
 * every org after it.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.MSPReplicator;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.msp.MSPReplicatorUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.persistence.DataObject;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ResourceGroupsSyncJob extends DefaultPMPRunnable {
	private static final Logger LOGGER = Logger.getLogger(ResourceGroupsSyncJob.class.getName());

	public ResourceGroupsSyncJob(PMPJSON properties) {
		super(properties);
	}

	@Override
	public void run() {
		try {
			String[] clientOrgnIds = this.properties.getStringArray("CLIENT_ORG_ID_LIST");
			// These lookups run before the loop sets any client organization on the thread, so
			// they happen once and every org receives the same data.
			HashMap<Long, String> allMSPPolicyHash = MSPUtil.getAllPolicies();
			DataObject allMSPGroupsDO = MSPReplicatorUtil.getAllMSPResourceGroupDetails();
			HashMap<Long, String> allResourceGroupNames = MSPReplicatorUtil.getAllResourceGroupNames(allMSPGroupsDO);
			HashMap<Long, JSONObject> allCriteriaGroupLogics = MSPReplicatorUtil.getAllCriteriaResourceGroupLogics(allMSPGroupsDO);
			HashMap<Long, ArrayList<String[]>> allCriteriaGroupValues = MSPReplicatorUtil.getAllCriteriaResourceGroupValues(allMSPGroupsDO);
			if ((clientOrgnIds != null) && (clientOrgnIds.length > 0)) {
				Long cid = null;
				for (String opidTemp : clientOrgnIds) {
					cid = Long.valueOf(opidTemp);
					// Org id 1 is skipped: for the list ["1","5"], only org 5 is replicated.
					if (cid.longValue() != 1L) {
						// Clearing first keeps values set for the previous org in the loop from
						// carrying over into this org's context.
						PMPThreadLocal.clearOrgIdFromThread();
						PMPThreadLocal.setIsClientCall("true");
						PMPThreadLocal.setSkipOrganizationFilter("false");
						PMPThreadLocal.setOrganization(opidTemp);
						PMPThreadLocal.setCustomString("CLIENT_REPLICATION_THREAD");
						PMPThreadLocal.setIsMSPUser("true");
						LOGGER.info(" :: REPLICATE Resource Groups For Org :: " + OrganizationUtil.getInstance().getOrgLoginUrl(cid) + " Started.....");
						MSPReplicator.getInstance().addAllMSPResourceGroupsInClient(allMSPGroupsDO, allResourceGroupNames, allMSPPolicyHash, allCriteriaGroupLogics, allCriteriaGroupValues, true);
						LOGGER.info(" :: REPLICATE ResourceGroups for Org :: " + OrganizationUtil.getInstance().getOrgLoginUrl(cid) + " completed.....");
					}
				}
			}
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
		}
	}
}
