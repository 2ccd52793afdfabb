/*
 * Turns private-key login on or off for the accounts chosen in a request and reports whether any
 * account was updated. In group mode it runs the password inventory export query for the given ids
 * and considers only rows whose access type is 1 or 2. In single mode it checks each account for
 * super-admin rights, resource ownership or complete access. Both paths call updateKeySetting,
 * which changes only PKI-capable resource types where the user may reset the password, and audits
 * each change.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceTabHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.fw.logging.Logger;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.PasswordUtils;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

public class ConfigurePKIAction extends Action {

	private static final Logger LOGGER = Logger.getLogger(ConfigurePKIAction.class.getName());

	@Override
	public void execute(ActionContext context, HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		String loginUser = PasstrixliteUtil.getUserName(request);
		String ipAddress = ClientUtil.getRemoteHost(request);
		Long userId = PersistenceHandler.getUserId(request);

		// Only the value "on" enables private-key login; a missing parameter or any other value
		// disables it for every account that gets updated.
		String usePKI = request.getParameter("privateKeyLogin");
		boolean isPKIForLogin = false;
		if (usePKI != null && "on".equals(usePKI)) {
			isPKIForLogin = true;
		}
		boolean isPKConfigured = false;
		String isGroup = request.getParameter("ISGROUP");
		if ("true".equals(isGroup)) { //groupwise
			// The group ids are joined into a comma list for the query. Rows with ACCOUNTID 0 are
			// skipped. An exception anywhere in the loop is logged at INFO and ends the group
			// pass, keeping whatever isPKConfigured was set so far.
			String[] groupIds = AuthorizationUtil.getParameterValues(request, "ACCOUNTID");
			String query = ResourceTabHandler.NewPasswordInventoryExportQuery(StringUtils.join(groupIds, ','), true, userId);
			try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(query);) {
				while (dataSet.next()) {
					Long accountId = dataSet.getLong("ACCOUNTID");
					if (accountId == 0) {
						continue;
					}
					Long resourceId = dataSet.getLong("RESOURCEID");
					String accessType = String.valueOf(dataSet.getLong("PasswdIntAccessType1"));
					if((accessType.equals("1") || accessType.equals("2")) && updateKeySetting(accountId, resourceId, isPKIForLogin, userId, loginUser, ipAddress)) { // syncPassword or Reset password
						isPKConfigured = true;
					}
				}
			} catch (Exception exception) {
				LOGGER.log(Level.INFO, exception.getMessage());
			}

		} else { // single

			Long[] authorizedAccountIds = null;
			HashMap<String, Long[]> authorizedResult = null;
			ArrayList ownedResources = AccessControlUtils.getOwnedResources(userId);
			
			String[] accountIds = AuthorizationUtil.getParameterValues(request, "ACCOUNTID");
			if (accountIds != null) {
				for (String accountId : accountIds) {
					
					Long accId = Long.valueOf(accountId);
					Long resourceId = PMPNotificationUtils.getResourceId(accId);
					
					// The isAccountAccessible check runs only for users who are not super admins
					// and do not own the account's resource. Such an account is updated only when
					// the first AUTHORIZED id equals it.
					if(!ResourceUtils.isSuperAdmin(userId) && !ownedResources.contains(resourceId)){
						authorizedResult = AuthorizationUtil.isAccountAccessible(userId, "complete", new Long[]{accId});
						authorizedAccountIds = authorizedResult.get("AUTHORIZED");
					}
										
					if( ResourceUtils.isSuperAdmin(userId) || (ownedResources != null && ownedResources.contains(resourceId) || (authorizedAccountIds.length > 0 && authorizedAccountIds[0].equals(accId))) ){
						if(updateKeySetting(accId, resourceId, isPKIForLogin, userId, loginUser, ipAddress)) { 											
							isPKConfigured = true;
						}
					}

				}
			}
		}

		// The response always reports success true; only the message tells the client whether any
		// account matched.
		String message = I18NUserUtil.getMsg("java.ConfigurePKIAction.Private_key_configured_for_account__successfully");
		if (!isPKConfigured) {
			message = I18NUserUtil.getMsg("java.ConfigurePKIAction.No_matching_accounts_found_Select_a_linux_esxi_account");
		}

		WebViewAPI.sendResponse(request, response, true,message, null);

	}

	/**
	 * Returns true after setting the flag and writing the privateKeyConfiguredForAccount audit.
	 * Returns false, changing nothing, when the resource's sync type is not PKI-enabled or the
	 * user may not reset the account's password.
	 */
	private boolean updateKeySetting(Long accountId, Long resourceId, boolean isPKIForLogin, Long userId, String loginUser, String ipAddress) throws Exception{
		String SyncType = PersistenceHandler.getSyncType(resourceId);
		Long passwdId = PersistenceHandler.getPasswordId(accountId);
		boolean isResetAllowed = PasswordUtils.isPasswordResetAllowed(passwdId, userId);
		if(ResourceUtils.isPKIEnabledResType(SyncType) && isResetAllowed) {
			String accountName = PMPUtils.getAccountName(accountId);
			ResourceUtils.setPrivateKeyEnabledForAccount(accountId, isPKIForLogin);
			String resourceName = PersistenceHandler.getResourceName(PMPNotificationUtils.getResourceId(accountId));
			PersistenceHandler.resourceAudit(resourceName, accountName, loginUser, ipAddress, AuditConstants.privateKeyConfiguredForAccount);
			return true;
		}
		return false;

	}

}
