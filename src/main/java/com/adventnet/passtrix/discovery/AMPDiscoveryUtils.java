/*
 * Turns a Windows account listing into stored accounts and remote-desktop connections of one
 * resource. ADUserGroupsSync adds the accounts first, then the resource is looked up by name. Its
 * connection type is set, and each newly added account is audited through the shared
 * AMPConnector.ampAccess.
 */
package com.adventnet.passtrix.discovery;

import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.utils.ADUserGroupsSync;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Account discovery of the remote-access edition: the accounts found on a Windows resource are
 * stored as its accounts and the resource is set up for remote desktop connections.
 */
public class AMPDiscoveryUtils {

	private static Logger log = Logger.getLogger(AMPDiscoveryUtils.class.getName());

	/**
	 * Adds the accounts of the listing (resultStr, as the Windows account listing gives it) to
	 * the resource, sets its connection type to RDP and audits each account added as a
	 * connection of userName from ipAddress. loginName and domainName name the account that
	 * listed them, for the log.
	 */
	public static void addWindowsConnections(String userName, String resourceName, String resultStr, String ipAddress, String loginName, String domainName) throws Exception {
		StringBuffer added = ADUserGroupsSync.addAccount(userName, resourceName, ipAddress, resultStr);
		// The lookup comes after addAccount, and a resource that is not found ends the call
		// silently, without a connection type or audit.
		Long resourceId = PersistenceHandler.getResourceId(resourceName, null);
		if (resourceId == null) {
			return;
		}
		AMPConnector.ampAccess.updateConnectionDetails(resourceId, "RDP");
		// A null buffer, an empty one or a lone "-" means nothing was added, so only the
		// connection type is set.
		String accounts = added != null ? added.toString().trim() : "";
		if (accounts.isEmpty() || "-".equals(accounts)) {
			return;
		}
		// The split takes commas with any surrounding blanks, so "alice , bob" gives "alice" and
		// "bob".
		for (String account : accounts.split("\\s*,\\s*")) {
			AMPConnector.ampAccess.connectionAudit(resourceName, account, userName, ipAddress, AMPAccessInterface.CONNECTION_ADDED, "-");
		}
		log.log(Level.FINE, "Connections of {0} listed as {1}\\{2}: {3}", new Object[] { resourceName, domainName, loginName, accounts });
	}
}
