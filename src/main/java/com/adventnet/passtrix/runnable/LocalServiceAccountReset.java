/*
 * Resets the password of a local service account on one resource and records the outcome, with
 * every input taken from the job properties. run first clears the account's earlier rows in two
 * status tables. It then packs the connection details, passwords, restart flag and rotation
 * details into one JSON request. A resource mapped to a gateway gets that request dispatched and
 * the job ends there. Otherwise the reset runs through WindowsResetUtil, its result string is
 * passed to ServiceAccountReset, and a mail naming the account is sent when rotation details were
 * supplied.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.PMPConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.task.AGTaskDispatcher;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.remote.windows.WindowsResetUtil;
import com.adventnet.passtrix.tasks.PasswordRotationDetails;
import com.adventnet.passtrix.utils.ServiceAccountReset;
import com.adventnet.persistence.DataObject;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class LocalServiceAccountReset extends DefaultPMPRunnable {

	private static final Logger LOGGER = Logger.getLogger(LocalServiceAccountReset.class.getName());

	public LocalServiceAccountReset(PMPJSON properties) {
		super(properties);
	}

	@Override
	public void run() {
		LOGGER.log(Level.INFO, "Going to call service account reset process....");
		HashMap<String, String> dnsNameMap = new HashMap<String, String>();
		Long accountId = getProperties().optLongObject("ACCOUNT_ID", null);
		JSONObject resetLocalServiceJson = new JSONObject();
		try {
			// Drops the Ptrx_LAResetStatus rows fetched for this account before the new attempt;
			// the null criteria in deleteRows matches every fetched row, and the fetch is already
			// limited to this ACCOUNTID.
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_LAResetStatus", "ACCOUNTID", accountId);
			dataObj.deleteRows("Ptrx_LAResetStatus", (Criteria) null);
			PersistenceHandler.update(dataObj);

			// The same clearing step for Ptrx_LocalServiceDetails, reusing the dataObj variable
			// for the second table.
			dataObj = PersistenceHandler.getObjects("Ptrx_LocalServiceDetails", "ACCOUNTID", accountId);
			dataObj.deleteRows("Ptrx_LocalServiceDetails", (Criteria) null);
			PersistenceHandler.update(dataObj);


			String resultStr = "";
			boolean isResetPwd = false;

			boolean isRestartService = getProperties().optBoolean("IS_RESTART_SERVICE", false);
			Long resourceId = getProperties().optLongObject("RESOURCE_ID", null);

			// A password reset is requested exactly when a service restart is requested; with
			// IS_RESTART_SERVICE absent, both stay false.
			if(isRestartService) {
				isResetPwd = true;
			}

			String dnsName = getProperties().optString("DNS_NAME", null);
			String orgLoginName = getProperties().optString("loginName", null);
			String localAccountName = getProperties().optString("ACCOUNT_NAME", null);
			int timeout = getProperties().optInt("TIME_OUT");
			// Both password slots are written as **** so the FINEST log line never carries the old
			// or new password.
			String argLog = dnsName + " , "+orgLoginName+" , "+"**** , "+" , " +"****"+" , "+isRestartService+" , "+localAccountName+" , "+timeout+" , "+dnsName;
			LOGGER.log(Level.FINEST, "Arguments for the localServiceAccountReset {0}", argLog);
			String oldPassword = getProperties().optString("OLD_PASSWORD", null);
			String newPassword = getProperties().optString("NEW_PASSWORD", null);
			String resourceName = getProperties().optString("RESOURCE_NAME", null);
			String accountName = getProperties().optString("ACCOUNT_NAME", null);
			PasswordRotationDetails pwdDetails = null;
			// pwdDetails stays null unless the caller put a PasswordRotationDetails object under
			// this key; any other type makes the cast throw, and the catch below only logs it.
			if(getProperties().has("pwdDetails")) {
				pwdDetails = (PasswordRotationDetails)getProperties().get("pwdDetails");
			}
			String domainName = getProperties().optString("DOMAIN_NAME", null);
			resetLocalServiceJson.put("idnsName", dnsName);
			resetLocalServiceJson.put("iOrgLoginName", orgLoginName);
			resetLocalServiceJson.put("ioldPassword", oldPassword);
			resetLocalServiceJson.put("inewPassword", newPassword);
			resetLocalServiceJson.put("isResetPwd", isResetPwd);
			resetLocalServiceJson.put("iaccountName", localAccountName);
			resetLocalServiceJson.put("satimeout", Integer.toString(timeout));
			resetLocalServiceJson.put("isRestartService", isRestartService);
			resetLocalServiceJson.put("resourceName", resourceName);
			resetLocalServiceJson.put("accountName", accountName);
			resetLocalServiceJson.put("pwdDetails", pwdDetails);
			resetLocalServiceJson.put("iDomain", domainName);
			LOGGER.log(Level.FINEST, "resetLocalServiceJson ", resetLocalServiceJson);


			// Gateway-mapped resources skip the local reset, the result handling and the mail
			// below; the gateway receives the whole JSON under the
			// LocalServiceAccountPasswordReset task name.
			if (AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)) {
				AGTaskDispatcher.getInstance().dispatchJobToAppGatewayWithoutProp(accountId, resourceId, resetLocalServiceJson, "LocalServiceAccountPasswordReset");
				return;
			}

			if (PMPConstants.dotNetVersion != ""){
				JSONObject resultJson = WindowsResetUtil.resetLocalServiceAccount(resetLocalServiceJson);
				resultStr = resultJson.getString("resultStr");
				LOGGER.log(Level.INFO, "Calling localServiceAccountReset function in CppCsharpConnect.dll ");
			} 
			LOGGER.log(Level.FINEST, "Result of the command : {0}", resultStr);
			dnsNameMap.put(dnsName, resultStr);
			String ipAddress = getProperties().optString("IPADDRESS", null);	
			// Hands over the result string for this resource and account, together with the
			// restart flag, the account name and the IP address.
			ServiceAccountReset.populateLocalResult(resourceId, resultStr, accountId, isRestartService, localAccountName, ipAddress, resourceName, null);
			// Only callers that pass pwdDetails get this step: the account is added to the
			// rotation details before the mail naming it is sent.
			if(pwdDetails != null) {
				pwdDetails.addLocalServiceAccountDetails(resourceName, localAccountName);
				ServiceAccountReset.sendAssociatedLocalServiceAccountsMail(pwdDetails, resourceName, localAccountName);
			}
		} catch (Exception exception) {
			// Any failure, including one in the table clearing, is logged by message only and not
			// rethrown, so the caller cannot tell whether the reset ran.
			LOGGER.log(Level.SEVERE, exception.getMessage());
		}

	}

}
