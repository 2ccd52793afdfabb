/*
 * Replicates settings from the main organisation to a list of client organisations. The
 * CLIENT_ORG_ID_LIST IDs are deduplicated, and user groups and resource groups are synced for
 * them. If any ID converts to a valid Long, resource types, password reset listeners, JDBC
 * properties, database attributes, password policies and session recording storage are then
 * replicated, in that order. An exception at any step skips the steps after it.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.MSPReplicator;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.client.util.RecordingAutoLogonUtil;
import com.adventnet.passtrix.dbconf.util.ReplicationUtil;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.passwordpolicy.PasswordPolicyUtil;
import com.adventnet.passtrix.resourcetype.ResourceTypeUtil;
import com.adventnet.passtrix.utils.ListenerUtil;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.Arrays;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class SettingsReplicateJob extends DefaultPMPRunnable {
	private static final Logger LOGGER = Logger.getLogger(SettingsReplicateJob.class.getName());  

	public SettingsReplicateJob(PMPJSON properties) {
		super(properties);
	}

	@Override
	public void run() {
		try {
			String[] clientOrgIds = properties.getStringArray("CLIENT_ORG_ID_LIST");
			// Collecting into a set drops duplicate IDs, and the order of the resulting array is
			// not fixed. String::valueOf turns a null entry into "null".
			Set<String> clientOrgIdSet = Arrays.stream(clientOrgIds).map(String::valueOf).collect(Collectors.toSet());
			clientOrgIds = clientOrgIdSet.toArray(new String[0]);			
			MSPReplicator.getInstance().syncUserGroupsForClientOrgs(clientOrgIds);
			MSPReplicator.getInstance().syncResourceGroupsInClientOrgs(clientOrgIds);
			/* performing the settings data replication */
			Long[] clientOrgIdsLong = PMPUtils.getValidLongArrayFromStringArray(clientOrgIds);
			if (clientOrgIdsLong != null && clientOrgIdsLong.length > 0) {
				LOGGER.finest("Replicate Resource Types To Client Orgs started");
				ResourceTypeUtil.Replication.replicateResorceTypesToClientOrgs(clientOrgIdsLong);
				LOGGER.finest("Replicate Resource Types To Client Orgs ended");

				LOGGER.finest("Replicate Password Reset Listeners To Client Orgs started");
				ListenerUtil.replicateListenersToClientOrgs(clientOrgIdsLong);
				LOGGER.finest("Replicate Password Reset Listeners To Client Orgs ended");

				LOGGER.finest("Replicate JDBC Properties To Client Orgs started");
				ReplicationUtil.JDBCPropertyReplication.replicateJDBCPropertiesToClientOrgs(clientOrgIdsLong);
				LOGGER.finest("Replicate JDBC Properties To Client Orgs ended");

				LOGGER.finest("Replicate Database Attributes To Client Orgs started");
				ReplicationUtil.DBAttributeReplication.replicateDBConfToClientOrgs(clientOrgIdsLong);
				LOGGER.finest("Replicate Database Attributes Listeners To Client Orgs ended");

				LOGGER.finest("Replicate Password Policies To Client Orgs started");
				PasswordPolicyUtil.Replication.replicatePasswordPoliciesToClientOrgs(clientOrgIdsLong);
				LOGGER.finest("Replicate Password Policies To Client Orgs ended");

				LOGGER.finest("Replicate Session Recording Storage To Client Orgs started");
				// This step takes the string IDs joined between leading and trailing commas: for
				// example, "5" and "9" become ",5,9," (the order may vary).
				RecordingAutoLogonUtil.replicateSessionRecInClientOrgs("," + String.join(",", clientOrgIds) + ",");
				LOGGER.finest("Replicate Session Recording Storage To Client Orgs ended");
			}
		} catch (Exception exception) {
			// Only the message is logged, without the stack trace.
			LOGGER.log(Level.SEVERE, exception.getMessage());
		}
	}
}
