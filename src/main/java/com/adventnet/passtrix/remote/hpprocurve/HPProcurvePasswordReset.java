/*
 * Resets and verifies account passwords on HP ProCurve switches, either by handing the job to a
 * mapped application gateway or by running it locally. changeRemotePassword first requires remote
 * sync details for the resource, then runs the BeanShell script configured for the OS type through
 * BashCodePasswordResetActions. verifyRemotePassword delegates to isAccountSync, which builds a
 * CLI session description from stored account and sync details and checks the account by running
 * "show version". The errorMessage field is per-instance state that changeRemotePassword may
 * overwrite, so getErrorMessage should be read after a reset on the same instance.
 */
package com.adventnet.passtrix.remote.hpprocurve;

import com.adventnet.cli.CLISession;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MailTemplateConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.actions.BashCodePasswordResetActions;
import com.adventnet.passtrix.actions.LinuxPasswordActions;
import com.adventnet.passtrix.api.RemotePasswordReset;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.task.AGTaskDispatcher;
import com.adventnet.passtrix.appgateway.task.AppGatewayJobType;
import com.adventnet.passtrix.cli.CliSessionUtil;
import com.adventnet.passtrix.remote.utils.PasswordResetUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;

import java.net.InetAddress;
import java.net.Socket;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class HPProcurvePasswordReset implements RemotePasswordReset {

	private static Logger log = Logger.getLogger(HPProcurvePasswordReset.class.getName());

	/**
	 * Replaced in isAccountSync by the OS type looked up for the account's resource.
	 */
	String resourceType = "HPPROCURVE";
	/**
	 * Default error text, still returned by getErrorMessage when no later step replaces it, for
	 * example when no BeanShell code is configured and the reset is skipped.
	 */
	String errorMessage = MailTemplateConstants.getI18NMsg("java.HPProcurvePasswordReset.Error_occurred_while_trying_to");

	@Override
	public boolean changeRemotePassword(Properties prop) throws Exception {
		boolean isResetDone = false;

		String osType = (String) prop.get("OSTYPE");
		Long osId = PersistenceHandler.getOsId(osType);

		// The script is chosen by OS type id; when it is null or blank the reset block below is
		// skipped and the method returns false.
		String bshCode = PasswordResetUtil.getBeanShellCode(osId);

		Long resourceId = (Long) prop.get("RESOURCEID");
		Long accountId = (Long) prop.get("ACCOUNTID");

		Column col  = new Column("Ptrx_ResourceSync","RESOURCEID");
		Criteria crit = new Criteria(col,resourceId,0);
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSync",crit);

		// Without a Ptrx_ResourceSync row for this resource there are no credentials to connect
		// with, so the method stops with a credentials message before any script runs.
		if(!dataObj.containsTable("Ptrx_ResourceSync")){
			errorMessage = I18NUserUtil.getMsg("java.SyBasePasswordReset.Credentials_for_remote_password_reset");
			return false;
		}
		String changepassword = (String) prop.get("NEWPASSWORD");
		if (bshCode != null && !"".equals(bshCode.trim())) {

			JSONObject resetDetails = new JSONObject();
			resetDetails.put("osType", osType);
			resetDetails.put("bshCode", bshCode);
			resetDetails.put("resetMap", prop);
			resetDetails.put("resourceId", resourceId);
			resetDetails.put("accountId", accountId);

			// For a gateway-mapped resource the job is queued before the oldPassword and
			// newPassword entries are added, and true only means it was dispatched, not that the
			// password changed.
			if (AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)) {
				AGTaskDispatcher.getInstance().dispatchJobToAppGateway(resetDetails, prop, "HPProcurvePasswordReset", AppGatewayJobType.CHANGE_PASSWORD);
				return true;
			}

			try{
				resetDetails.put("oldPassword", (String) prop.get("OLDPASSWORD"));
				resetDetails.put("newPassword", (String) prop.get("NEWPASSWORD"));
				JSONObject result = BashCodePasswordResetActions.resetPasswordWithBashCode(resetDetails);
				isResetDone = result.getBoolean("isResetDone");
				// An empty errorMessage from the script keeps the current message; any non-empty
				// text replaces it, even when isResetDone is true.
				errorMessage = !"".equals(result.getString("errorMessage")) ? result.getString("errorMessage") :errorMessage;
			}catch (Exception exception) {

				log.log(Level.SEVERE, "Error occurred while executing bsh code : {0}",exception.getMessage());
				// Any exception while running the script gives false and a connection
				// troubleshooting message joined from four localized strings.
				errorMessage = I18NUserUtil.getMsg("java.HPProcurvePasswordReset.Error_connecting_to_the_device")+I18NUserUtil.getMsg("java.CiscoPasswordReset.br1Check_whether_the_device_is")+
						I18NUserUtil.getMsg("java.HPProcurvePasswordReset.br2Check_whether_the_SSHTelnet_is")+I18NUserUtil.getMsg("java.HPProcurvePasswordReset.br3Check_remote_sync_details_are");
			}
		}
		return isResetDone;
	}

	@Override
	public String getErrorMessage() throws Exception {
		return errorMessage;
	}

	/**
	 * Builds a CLI session JSON from the account's login name, its decrypted password and the
	 * resource's sync settings (address, protocol, prompts, sync mode, port), then runs "show
	 * version" through a gateway or locally. Returns true when dispatched, the local syncStatus
	 * otherwise, and false on any exception.
	 */
	public boolean isAccountSync(Long resourceId, Long accountId, String osType, Properties props) throws Exception {
		boolean isAccountSync = false;

		Properties syncProps = PersistenceHandler.getRemoteSyncDetails(resourceId);
		DataObject accData = PersistenceHandler.getPassWordDetails(accountId);
		log.log(Level.FINEST, "Account Details : {0}", accData);

		String userName = null;
		String password = null;
		String hostAddr = null;
		CLISession cliSession = null;

		try {
			String credName = null;
			String suUserName = null;
			String suPasswd = null;

			int port = PersistenceHandler.getSSHTelnetPort(resourceId.toString());
			String prompts = null;

			boolean telnet = false;
			String userSyncMode = "100";

			if (accData.containsTable("Ptrx_Account")) {
				Row accRow = accData.getFirstRow("Ptrx_Account");
				userName = (String) accRow.get("LOGINNAME");
				// resourceId is replaced by the account row's resource, so the gateway check and
				// session below use that value.
				resourceId = (Long) accRow.get("RESOURCEID");
				resourceType = PersistenceHandler.getOSType(resourceId);
			}
			if (accData.containsTable("Ptrx_PassBasedAuthen")) {
				Row passRow = accData.getFirstRow("Ptrx_PassBasedAuthen");
				password = (String) passRow.get("PASSWORD");
				// The stored password is encrypted and must be decrypted before it goes into the
				// session JSON.
				password = PasstrixCryptoUtil.decrypt(password);
			}
			// The "100" default is always overwritten here and becomes null if the sync details
			// lack USERSYNCMODE.
			userSyncMode = syncProps.getProperty("USERSYNCMODE");
			hostAddr = syncProps.getProperty("IPADDRESS");
			String protocol = syncProps.getProperty("PROTOCOL");
			prompts = syncProps.getProperty("PROMPTS");

			// Any protocol string containing "telnet" sets the flag; null or other values leave
			// telnet false.
			if (protocol != null && (protocol.indexOf("telnet") != -1)) {
				telnet = true;
			}

			JSONObject cliJson = new JSONObject();
			cliJson.put("cliSession", CliSessionUtil.getClisessionJson(hostAddr, credName, userName, password, suUserName, suPasswd, port, prompts, telnet, userSyncMode, osType, resourceId, accountId, false));
			cliJson.put("command","show version");

			if (AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)) {
				// verifyInstanceId is forwarded only when the caller supplied it.
				if (props.containsKey("verifyInstanceId")) {
					cliJson.put("verifyInstanceId", props.get("verifyInstanceId"));
				}
				AGTaskDispatcher.getInstance().dispatchJobToAppGateway(cliJson, props, "HPprocurvePasswordVerify", AppGatewayJobType.VERIFY);
				return true;
			}

			JSONObject resultData = LinuxPasswordActions.verifyPasswordForNonLinux(cliJson);
			isAccountSync = resultData.getBoolean("syncStatus");
			String result  = resultData.getString("result");
			log.log(Level.FINEST, "Got the show version result >> {0}", result);

		}
		catch (Exception ex) {
			log.log(Level.SEVERE, "Exception occurred while opening cliSession. Error message : {0}", ex.getMessage());
			log.log(Level.SEVERE, "Exception trace : {0}", ex);
			isAccountSync = false;
		} finally {
			PasswordResetUtil.closeCLISession(cliSession);
		}

		return isAccountSync;
	}

	/**
	 * Reports the device available when a plain TCP connection to DNSNAME on the resource's
	 * SSH/Telnet port succeeds; the socket is closed at once, and a lookup or connect failure
	 * gives false.
	 */
	@Override
	public boolean isDeviceAvailable(Properties props) throws Exception {
		boolean isDeviceAvailable = false;
		String dnsName = (String) props.get("DNSNAME");

		Long resourceId = (Long) props.get("RESOURCEID");
		int port = PersistenceHandler.getSSHTelnetPort(resourceId.toString());

		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSync", "RESOURCEID", resourceId);
		log.log(Level.FINEST, "DataObject : {0}", dataObj);

		Socket sock = null;

		try {
			log.log(Level.FINEST, "Going to connect the device {0}", dnsName);
			sock = new Socket(InetAddress.getByName(dnsName), port );
			log.log(Level.FINEST, "Successfully connect the device {0}", dnsName);

			isDeviceAvailable = true;
		} catch (Exception ex) {
			log.log(Level.SEVERE, "Error connecting the device : {0}", ex.getMessage());
			log.log(Level.SEVERE, "Exception trace : {0}", ex);
		} finally {
			if (sock != null) {
				sock.close();
			}
		}
		log.log(Level.FINEST, "isDeviceAvailable : {0}", isDeviceAvailable);
		return isDeviceAvailable;
	}

	@Override
	public boolean verifyRemotePassword(Properties props) throws Exception {
		boolean isPasswordSync = false;
		try {
			Long rId = (Long) props.get("RESOURCEID");			
			Long accountId = (Long)props.get("ACCOUNTID");
			String resType = (String)props.get("OSTYPE");

			// Exceptions from the lookup or the check are logged and reported as false.
			isPasswordSync = isAccountSync(rId, accountId, resType, props);
		} catch (Exception ex) {
			log.log(Level.SEVERE, "Error during password verification : {0}", ex.getMessage());
		}
		return isPasswordSync;
	}

	@Override
	public Pattern getDbNamePattern() {
		return null;
	}
}
