/*
 * Replicates all MSP resource groups into the one client organization named by CLIENT_ORG_ID. The
 * group data is loaded while the thread is set to MSP_ORG_ID. The thread is then switched to the
 * client org before the replicator writes.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.MSPReplicator;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.fw.thread.Threads;
import com.adventnet.passtrix.msp.MSPReplicatorUtil;
import com.adventnet.persistence.DataObject;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ResourceGrpReplicateJob extends DefaultPMPRunnable {
	private static final Logger LOGGER = Logger.getLogger(ResourceGrpReplicateJob.class.getName());

	public ResourceGrpReplicateJob(PMPJSON properties) {
		super(properties);
	}

	@Override
	public void run() {
		Long clientOrgId = this.properties.optLongObject("CLIENT_ORG_ID", null);
		String mspOrgId = this.properties.optString("MSP_ORG_ID", null);
		try {
			// The lookups below run under the MSP org id, before the context moves to the client.
			Threads.setThreadLocal("true", "false", mspOrgId, null);
			HashMap<Long, String> allMSPPolicyHash = MSPUtil.getAllPolicies();
			DataObject allMSPGroupsDO = MSPReplicatorUtil.getAllMSPResourceGroupDetails();
			HashMap<Long, String> allResourceGroupNames = MSPReplicatorUtil.getAllResourceGroupNames(allMSPGroupsDO);
			HashMap<Long, JSONObject> allCriteriaDetails = MSPReplicatorUtil.getAllCriteriaResourceGroupLogics(allMSPGroupsDO);
			HashMap<Long, ArrayList<String[]>> allCriteriaGroupValues = MSPReplicatorUtil.getAllCriteriaResourceGroupValues(allMSPGroupsDO);
			// If CLIENT_ORG_ID is absent, String.valueOf receives a null Long and passes the text
			// "null".
			Threads.setThreadLocal("true", "false", String.valueOf(clientOrgId), "CLIENT_REPLICATION_THREAD");
			PMPThreadLocal.setIsMSPUser("true");
			// Unlike ResourceGroupsSyncJob, this call passes false as the last argument.
			MSPReplicator.getInstance().addAllMSPResourceGroupsInClient(allMSPGroupsDO, allResourceGroupNames, allMSPPolicyHash, allCriteriaDetails, allCriteriaGroupValues, false);
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, exception.getMessage());
		}
	}
}
