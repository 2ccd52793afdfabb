/*
 * Pushes a reset account password out to integrated applications. syncPasswordToIntegrationApps
 * reads the account and resource from the input JSON and looks up the names and sync type from
 * persistence when those keys are absent. It then calls the integration updaters chosen by
 * isRemotely.
 */
package com.adventnet.passtrix.integrations;

import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.integrations.ads.ADSIntegrationUtil;
import com.adventnet.passtrix.integrations.itom.IntegrationDataHandler;
import com.adventnet.passtrix.pam.PAMConnector;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Syncs reset account passwords to the integrated applications.
 */
public class IntegrationPasswordResetHandler
{
	private static Logger logger = Logger.getLogger(IntegrationPasswordResetHandler.class.getName());

	/**
	 * syncPasswordToIntegrationApps method is used for sync the Password to Remote scanners and ITOM App
	 */
	public static void syncPasswordToIntegrationApps(JSONObject inputDO, boolean isRemotely)
	{
		// Exceptions are logged and not rethrown, including those from getLong and getString when
		// a required key is missing.
		try {
			if(inputDO != null)

			{
				logger.log(Level.SEVERE, "Inside the syncPasswordToApps Methods");
				Long accountId = inputDO.getLong("accountId");
				String newPassword = inputDO.getString("newPassword");
				String loginName = inputDO.getString("loginUser");
				String ipAddress = inputDO.getString("ipAddress");
				Long resourceId = inputDO.getLong("resourceId");
				// opt returns null only for an absent key, and only then is the value looked up by
				// resourceId or accountId. A present key is used as given.
				String resourceName =  inputDO.opt("resourceName") == null? PersistenceHandler.getResourceName(resourceId) : inputDO.optString("resourceName");
				String accountName = inputDO.opt("accountName") == null ? PMPUtils.getAccountName(accountId) : inputDO.optString("accountName");
				String syncType = inputDO.opt("syncType") == null ? PersistenceHandler.getSyncType(resourceId) : inputDO.optString("syncType");

				// Remote resets go to ITOM, then vulnerability scanners, then local integration
				// apps. A WindowsDomain sync type, compared case-insensitively, also updates the
				// domain password services. Local resets update only local integration apps. An
				// exception in one step skips all later steps.
				if(isRemotely) {
					IntegrationDataHandler.updateAccountPasswordsToITOM(accountName, accountId, newPassword,loginName,ipAddress);
					PAMConnector.pamAccess.updateRemotePasswordsForVulScanners(inputDO,loginName,ipAddress,resourceName,accountName);
					PAMConnector.pamAccess.updateLocalPasswordsForIntegrationApps(inputDO,loginName,ipAddress,resourceName,accountName);
					if(syncType.equalsIgnoreCase("WindowsDomain")) {
						PAMConnector.pamAccess.updateDomainPasswordInADMP(resourceId,accountId,newPassword);
						ADSIntegrationUtil.updateDomainPasswordInADSSP(resourceId,accountId,newPassword);
					}
				}
				else {
					PAMConnector.pamAccess.updateLocalPasswordsForIntegrationApps(inputDO, loginName, ipAddress,resourceName,accountName);
				}
			}
			else
			{
				logger.log(Level.SEVERE, "Input Json object is Null IN IntegrationPasswordResetHandler.syncPasswordToApps()");
			}
		}
		catch(Exception e) {
			logger.log(Level.SEVERE, "Exception In IntegrationPasswordResetHandler.syncPasswordToApps() method ",e);
		}
	}


}
