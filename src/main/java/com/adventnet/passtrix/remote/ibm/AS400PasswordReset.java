/*
 * Changes and verifies passwords of IBM AS/400 accounts. Each operation builds a JSON request with
 * the host name, account name and the IBMAS400.SecureConnect system property (default "true");
 * when the resource is mapped to an application gateway the request is dispatched and true is
 * returned at once, otherwise the passwords are added and
 * AS400PasswordActions.verifyPasswordForAS400 runs locally. A reset reads isResetDone and a
 * verification reads isAccountSync from that result. errorMessage starts as "SUCCESS" and is
 * replaced only when a local reset throws.
 */
package com.adventnet.passtrix.remote.ibm;

import com.adventnet.passtrix.actions.AS400PasswordActions;
import com.adventnet.passtrix.api.RemotePasswordReset;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.task.AGTaskDispatcher;
import com.adventnet.passtrix.appgateway.task.AppGatewayJobType;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.SecureAS400;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AS400PasswordReset implements RemotePasswordReset {

	String errorMessage = "SUCCESS";
	private static Logger log = Logger.getLogger(AS400PasswordReset.class.getName());


	@Override
	public boolean changeRemotePassword(Properties prop) throws Exception {
		boolean isResetDone = true;

		String account = (String) prop.get("ACCOUNTNAME");
		String dnsName = (String) prop.get("DNSNAME");
		String oldPassword = (String) prop.get("OLDPASSWORD");
		String newPassword = (String) prop.get("NEWPASSWORD");
		JSONObject resetJson = new JSONObject();
		resetJson.put("dnsName", dnsName);
		resetJson.put("accountName", account);
		resetJson.put("isSecureConnect", PasstrixliteUtil.getSystemProperty("IBMAS400.SecureConnect", "true"));
		
		// The gateway request is queued before the passwords are put into resetJson; prop travels
		// alongside it.
		if(AppGatewayMappingUtils.isResourceMappedwithGateway((Long) prop.get("RESOURCEID"))) {
			AGTaskDispatcher.getInstance().dispatchJobToAppGateway(resetJson, prop, "AS400PasswordReset",AppGatewayJobType.CHANGE_PASSWORD);
			return true;
		}
		
		try {
			resetJson.put("oldPassword", oldPassword);
			resetJson.put("newPassword", newPassword);
			// The same action serves isAccountSync; here the JSON also carries newPassword and the
			// outcome is read from isResetDone.
			JSONObject resultData = AS400PasswordActions.verifyPasswordForAS400(resetJson);
			isResetDone = resultData.getBoolean("isResetDone");
		}catch (Exception ex) {
			ex.printStackTrace();
			// The exception's message becomes the error text, which can be null when the exception
			// has none.
			this.errorMessage = ex.getMessage();
			isResetDone = false;
		}
		return isResetDone;
	}

	@Override
	public String getErrorMessage() throws Exception {
		return errorMessage;
	}

	public String getType() {
		return "AS400";
	}

	@Override
	public boolean isDeviceAvailable(Properties props) throws Exception {
		boolean isAvailable = false;
		try {
			String dnsName = (String) props.get("DNSNAME");
			// SecureAS400 is used only when the property is exactly "true"; any other value opens
			// a plain AS400 connection. Services are disconnected right after the liveness check,
			// and any exception leaves the result false.
			if ("true".equals(PasstrixliteUtil.getSystemProperty("IBMAS400.SecureConnect", "true"))) {
				SecureAS400 as400 = new SecureAS400(dnsName);
				isAvailable = as400.isConnectionAlive();
				as400.disconnectAllServices();
			} else {
				AS400 as400 = new AS400(dnsName);
				isAvailable = as400.isConnectionAlive();
				as400.disconnectAllServices();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isAvailable;
	}

	/**
	 * Checks OLDPASSWORD against the host; rId alone decides whether the check is sent to a
	 * gateway, which returns true on dispatch, and exceptions give false.
	 */
	public boolean isAccountSync(Long rId, Long accountId, String resType, Properties props) throws Exception {
		boolean isSync = false;
		try {
			String account = (String) props.get("ACCOUNTNAME");
			String dnsName = (String) props.get("DNSNAME");
			String oldPassword = (String) props.get("OLDPASSWORD");
			JSONObject verifyJson = new JSONObject();
			verifyJson.put("dnsName", dnsName);
			verifyJson.put("accountName", account);
			verifyJson.put("isSecureConnect", PasstrixliteUtil.getSystemProperty("IBMAS400.SecureConnect", "true"));
			if (AppGatewayMappingUtils.isResourceMappedwithGateway(rId)) {
				if (props.containsKey("verifyInstanceId")) {
					verifyJson.put("verifyInstanceId", props.get("verifyInstanceId"));
				}
				AGTaskDispatcher.getInstance().dispatchJobToAppGateway(verifyJson, props, "AS400PasswordVerify", AppGatewayJobType.VERIFY);
				return true;
			}
			verifyJson.put("oldPassword", oldPassword);
			JSONObject resultData = AS400PasswordActions.verifyPasswordForAS400(verifyJson);
			isSync = resultData.getBoolean("isAccountSync");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isSync;
	}

	/**
	 * Reads the resource id, account id and OS type from props and returns false if the check
	 * throws.
	 */
	@Override
	public boolean verifyRemotePassword(Properties props) throws Exception {
		boolean isPasswordSync = false;
		try {
			Long rId = (Long) props.get("RESOURCEID");			
			Long accountId = (Long)props.get("ACCOUNTID");
			String resType = (String)props.get("OSTYPE");

			isPasswordSync = isAccountSync(rId, accountId, resType, props);
		}catch (Exception ex) {
			log.log(Level.SEVERE, "Error during password verification : {0}", ex.getMessage());
		}
		return isPasswordSync;
	}

	@Override
	public Pattern getDbNamePattern() {
		return null;
	}
}
