/*
 * Builds the JSON payloads an application gateway needs to run custom CLI password verification
 * and reset over SSH. The two public builders read the account login and decrypted password from
 * the account DataObject, settings from syncProps and ids from resetMap. They attach a command set
 * whose commands and prompts have their placeholders filled in, plus one or two session
 * descriptions. The execution session uses the remote login credentials from syncProps. The
 * connection session, added for verify only, logs in with the account's own credentials. Both
 * sessions pass through constructOpenCLISessionJSON, which rejects Telnet and decides the PKI and
 * landing-server settings.
 */
package com.adventnet.passtrix.appgateway.utils.cli;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.cli.CliSessionUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.fw.logging.Logger;
import com.adventnet.passtrix.remote.customCli.CustomCLIPasswordReset;
import com.adventnet.passtrix.utils.CLICommandsUtil;
import com.adventnet.passtrix.utils.LandingServerUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.Properties;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONObject;

public class GatewayCustomcliUtils {
	
	private static final Logger LOGGER =Logger.getLogger(GatewayCustomcliUtils.class.getName());

	private GatewayCustomcliUtils() {
		
	}
	public static JSONObject getCLISessionJSONForVerify(Properties resetMap, DataObject accDataObj,Properties syncProps) throws Exception {
		
		JSONObject resultJson = new JSONObject();
		String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
		String loginUser = PasstrixliteUtil.getLoginName();
		String protocol=syncProps.getProperty("PROTOCOL");
		boolean isTelnet = false;
		boolean isSSH = false;
		if(protocol!=null)
			{
				if(protocol.contains("telnet"))
					isTelnet = true;
				else if(protocol.contains("ssh"))
					isSSH = true;
			}
		
		// Returns null unless PROTOCOL contains telnet or ssh; a telnet value passes this check,
		// but the execution session built below then throws because Telnet is rejected there.
		if(!isTelnet && !isSSH)
			{
				LOGGER.info("Telnet and SSH not running.");
				return null;
			}
		// RESOURCEID and ACCOUNTID are read with get and unboxed, so resetMap must hold them as
		// Long objects; a missing entry fails the unboxing.
		long resourceId = (Long) resetMap.get("RESOURCEID");
		long accountId = (Long) resetMap.get("ACCOUNTID");
		String resourceType = resetMap.getProperty("OSTYPE");
		resultJson.put("removeEnter",Boolean.parseBoolean(syncProps.getProperty("REMOVEENTER")));
		
		String accountUserName = null;
		String accountPassword = null;
		
		// The verify keys are ptrx_accountId and ptrx_resourceId, while the reset builder writes
		// ptrxAccountId and ptrxResourceId, so readers must use the keys of the matching
		// operation.
		if(accDataObj.containsTable("Ptrx_Account")){
			Row ptrxAccountRow = accDataObj.getFirstRow("Ptrx_Account");
			 accountUserName = ptrxAccountRow.getString("LOGINNAME");
			 resultJson.put("hasPtrxAccountTable", true);
			 resultJson.put("ptrx_accountId", ptrxAccountRow.getLong("ACCOUNTID"));
			 resultJson.put("ptrx_resourceId", ptrxAccountRow.getLong("RESOURCEID"));
		}

		if(accDataObj.containsTable("Ptrx_PassBasedAuthen")){
			Row ptrxPassBasedAuthenRow = accDataObj.getFirstRow("Ptrx_PassBasedAuthen");
			accountPassword = ptrxPassBasedAuthenRow.getString("PASSWORD");
			accountPassword = PasstrixCryptoUtil.decrypt(accountPassword);
		}
		
		// The set id may be null, in which case constructSshCommandSetJson returns an empty
		// object; operation type 1 is passed here and 0 in the reset builder to pick the command
		// sequence.
		Long sshCommandSetId = CLICommandsUtil.getSetIdByAccId(accountId); //VERIFY PASSWORD
		
 		resultJson.put("sshCommandSet", constructSshCommandSetJson(syncProps, sshCommandSetId,accountUserName, accountPassword, (byte) 1, resetMap));
		resultJson.put("execCliSession", constructOpenCLISessionJsonForExecution(accDataObj,syncProps));
		// USERPROMPT and ROOTPROMPT default to empty strings rather than null when absent.
		resultJson.put("connCliSession", constructOpenCLISessionJsonForConnection(accDataObj, resourceId, accountId, accountUserName, accountPassword, resourceType, syncProps.getProperty("USERPROMPT", ""), syncProps.getProperty("ROOTPROMPT", "")));
		resultJson.put("ipAddress", ipAddress);
		resultJson.put("loginUser", loginUser);
		return resultJson;
	}

	/**
	 * Unlike the verify builder, this one does no protocol check and adds no connection session;
	 * it carries the old and new passwords from resetMap instead.
	 */
	public static JSONObject getCLISessionJSONForReset(Properties resetMap, DataObject accDataObj,Properties syncProps) throws Exception {

		JSONObject resultJson = new JSONObject();

		long resourceId = (Long) resetMap.get("RESOURCEID");
		String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
		Column resourceIdColumn =  new Column("Ptrx_ResourceSync", "RESOURCEID");
		Criteria resourceIdCriteria = new Criteria(resourceIdColumn, resourceId, 0);
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSync", resourceIdCriteria);
		// Returns null when the resource has no Ptrx_ResourceSync row, and also below when SETID
		// is 0; SETID must be present as a Long, since it is unboxed to a primitive.
		if(!dataObj.containsTable("Ptrx_ResourceSync"))
		{
			return null;
		}
		long sshCommandSetId = (Long)resetMap.get("SETID");
		if(sshCommandSetId == 0)
		{
			return null;
		}
		String rootUserName = syncProps.getProperty("suLOGINNAME"); 
		String enablePrompt = syncProps.getProperty("ENABLEPROMPT");
		String configPrompt = syncProps.getProperty("CONFIGPROMPT");
		String startUpConfigPrompt = syncProps.getProperty("STARTUPCONFIG"); 
		
		String hostAddress = PersistenceHandler.getDNSName(resourceId);
		String protocol=syncProps.getProperty("PROTOCOL");
		String loginName = syncProps.getProperty("LOGINNAME");
					
		resultJson.put("rootUserName", rootUserName);
		resultJson.put("enablePrompt", enablePrompt);
		resultJson.put("configPrompt", configPrompt);
		resultJson.put("startUpConfig", startUpConfigPrompt);
		resultJson.put("hostAddress", hostAddress);
		resultJson.put("protocol", protocol);
		resultJson.put("loginName", loginName);
		resultJson.put("ipAddress", ipAddress);
		
		String accountUserName = null;
		String accountPassword = null;
		
		resultJson.put("removeEnter",Boolean.parseBoolean(syncProps.getProperty("REMOVEENTER")));
		
		LOGGER.info("StartUp Config : "+startUpConfigPrompt);
		
		if(accDataObj.containsTable("Ptrx_Account")){
			Row ptrxAccountRow = accDataObj.getFirstRow("Ptrx_Account");
			 accountUserName = ptrxAccountRow.getString("LOGINNAME");
			 resultJson.put("hasPtrxAccountTable", true);
			 resultJson.put("ptrxAccountId", ptrxAccountRow.getLong("ACCOUNTID"));
			 resultJson.put("ptrxResourceId", ptrxAccountRow.getLong("RESOURCEID"));
	}

		if(accDataObj.containsTable("Ptrx_PassBasedAuthen")){
			Row ptrxPassBasedAuthenRow = accDataObj.getFirstRow("Ptrx_PassBasedAuthen");
			accountPassword = ptrxPassBasedAuthenRow.getString("PASSWORD");
			accountPassword = PasstrixCryptoUtil.decrypt(accountPassword);
		}
		resultJson.put("sshCommandSet", constructSshCommandSetJson(syncProps,sshCommandSetId,accountUserName, accountPassword, (byte) 0, resetMap));
		resultJson.put("execCliSession", constructOpenCLISessionJsonForExecution(accDataObj,syncProps));
		
		// OLDPASSWORD and NEWPASSWORD are put as they are held in resetMap; nothing here decrypts
		// them.
		resultJson.put("oldPassword", resetMap.get("OLDPASSWORD"));
		resultJson.put("newPassword", resetMap.get("NEWPASSWORD"));

		return resultJson;
	}

	/**
	 * Yields setId plus a commandSet array whose entries hold timeOut, rawCommand, command and
	 * prompt; a null set id gives an empty object, and a null sequence gives only setId.
	 */
	private static JSONObject constructSshCommandSetJson(Properties syncProps,final  Long sshCommandSetId, String accountUserName, String accountPassword, byte operationType, Properties resetMap) {
		JSONObject sshCommandSetJson = new JSONObject();

		if (sshCommandSetId == null) {
			return sshCommandSetJson;
		}
		sshCommandSetJson.put("setId", sshCommandSetId);
		JSONArray sshCommandSet = CLICommandsUtil.getCmdSequence(sshCommandSetId, operationType);
		if (sshCommandSet != null) {
			JSONArray commandSetJsonArr = new JSONArray();

			for (int i = 0; i < sshCommandSet.length(); i++) {
				JSONObject sshCommand = (JSONObject) sshCommandSet.get(i);
				JSONObject commandSetJson = new JSONObject();
				commandSetJson.put("timeOut", sshCommand.getInt("TimeOut"));
				
				String command = sshCommand.getString("cmdString");
				// rawCommand keeps the template before substitution, while command holds the text
				// with the account password and login name filled in.
				commandSetJson.put("rawCommand", command);//For enter and noenter templates
				command = new CustomCLIPasswordReset().replaceCommandPlaceHolders(command, accountPassword, accountUserName, null, syncProps, resetMap);
				commandSetJson.put("command", command);
				
				String prompt = sshCommand.getString("prompt");
				prompt = new CustomCLIPasswordReset().replacePromptPlaceHolders(prompt, syncProps);
				commandSetJson.put("prompt", prompt);
				commandSetJsonArr.put(commandSetJson);
			}
			sshCommandSetJson.put("commandSet", commandSetJsonArr);
		}
		return sshCommandSetJson;
	}
 
	private static JSONObject constructOpenCLISessionJsonForExecution(DataObject accDataObj, Properties syncProps) throws Exception{

		// *LOGINNAME @@@ *PASSWORD @@@ *PROMPTS @@@ *IPADDRESS @@@ *RESOURCEID @@@
		// *USERSYNCMODE

		// Will be used to fetch Operating System, landing servers and port details

		String protocol = syncProps.getProperty("PROTOCOL");
		// Only telnet is detected here; any other PROTOCOL value, null included, leads to an SSH
		// session.
		boolean isTelnetProtocol = protocol != null && protocol.contains("telnet");
		String remoteLoginUserName = syncProps.getProperty("LOGINNAME");
		String remoteLoginPassword = syncProps.getProperty("PASSWORD");
		Long remoteLoginResourceId = null;
		// RESOURCEID is parsed with Long.valueOf, so a non-numeric value throws
		// NumberFormatException; when it is absent, the account lookup below runs with a null
		// resource id.
		if(syncProps.getProperty("RESOURCEID") != null) {
			remoteLoginResourceId = Long.valueOf(syncProps.getProperty("RESOURCEID"));
		}
		long remoteLoginAccountId = PersistenceHandler.getAccountId(remoteLoginResourceId, remoteLoginUserName);

		
		Long resourceId;
		// The Ptrx_Account row's resource takes precedence over syncProps RESOURCEID for the OS
		// type, port and session resource, while the login account id above always comes from the
		// syncProps resource.
		if (accDataObj.containsTable("Ptrx_Account")) {
			Row ptrxAccountRow = accDataObj.getFirstRow("Ptrx_Account");
			resourceId = ptrxAccountRow.getLong("RESOURCEID");
		}
		else {
			resourceId = remoteLoginResourceId;
		}
		String resourceType = PersistenceHandler.getOSType(resourceId);
		String rootUserName = syncProps.getProperty("suLOGINNAME");//rootUserName
		String rootPassword = syncProps.getProperty("suPASSWORD");//rootPassword
		String hostAddress = syncProps.getProperty("IPADDRESS");//#hostAddress

		int portNumber = PersistenceHandler.getSSHTelnetPort(String.valueOf(resourceId));
		

		String prompts = syncProps.getProperty("PROMPTS");
		String userSyncMode = syncProps.getProperty("USERSYNCMODE");//#userSyncMode
		
		return constructOpenCLISessionJSON(remoteLoginUserName, remoteLoginPassword, rootUserName, rootPassword, resourceId, 
				resourceType, remoteLoginAccountId, userSyncMode, hostAddress, portNumber, prompts, isTelnetProtocol);
	}
	
	 private static JSONObject constructOpenCLISessionJsonForConnection(DataObject accDataObj, long resourceId, long accountId, String accountUserName, String accountPassword, String resourceType, String userPrompt, String rootPrompt) throws Exception{
		 
		 // The prompt list starts with fixed defaults; userPrompt and rootPrompt are appended when
		 // valid and not already present between commas, so a userPrompt of % gives #,$,>,word:,%.
		 String prompts = "#,$,>,word:";

		if (MSPUtil.isValid(userPrompt)) {
		 if(!prompts.contains("," + userPrompt + ",")) {
			 prompts += "," + userPrompt;
		 }
		}
		if (MSPUtil.isValid(rootPrompt)) {
		 if(!prompts.contains("," + rootPrompt + ",")) {
			 prompts += "," + rootPrompt;
		 }
		}
		 
		
		 // The port is looked up with the resourceId argument, before it may be replaced by the
		 // Ptrx_Account row's value that the host address and session use.
		 int portNumber = PMPUtils.getSSHPort(String.valueOf(resourceId));
		boolean isTelnetProtocol = false; //Currently TELNET protocol is not supported
		
		// userSyncMode is fixed to a value outside 800 and 900, so on this path PKI is considered
		// only when the account has a private key enabled.
		String userSyncMode = "100";
		
		if(accDataObj.containsTable("Ptrx_Account")){
			Row ptrxAccountRow = accDataObj.getFirstRow("Ptrx_Account");
		    resourceId = ptrxAccountRow.getLong("RESOURCEID");
		}
		
		String hostAddress = PersistenceHandler.getDNSName(resourceId);
		
		return constructOpenCLISessionJSON(accountUserName, accountPassword, /*rootUserName*/null, /*rootPassword*/null, resourceId, 
				resourceType, accountId, userSyncMode, hostAddress, portNumber, prompts, isTelnetProtocol);
	}

	
	
	/**
	 * Throws IllegalAccessException for Telnet before building anything, so any caller passing
	 * true fails.
	 */
	private static JSONObject constructOpenCLISessionJSON(String userName, String password, String rootUserName, String rootPassword, 
			Long resourceId, String resourceType, long accountId, String userSyncMode, String hostAddress, int portNumber, String prompts, boolean isTelnetProtocol) throws Exception {
		JSONObject cliSessionJson = new JSONObject();
			
			if(isTelnetProtocol) {
				throw new IllegalAccessException("Telnet protocol not supported on application gateway");
			}
			
			cliSessionJson.put("userName", userName);
			cliSessionJson.put("password", password);
			cliSessionJson.put("remoteHost", hostAddress);
			cliSessionJson.put("port", portNumber);
			cliSessionJson.put("userSyncMode", userSyncMode);
			cliSessionJson.put("isTelnet", isTelnetProtocol);
			cliSessionJson.put("rootUserName", rootUserName);
			cliSessionJson.put("rootPassword", rootPassword);
			cliSessionJson.put("resourceId", resourceId);
			cliSessionJson.put("resourceType", resourceType);
			cliSessionJson.put("accountId", accountId);
			// The default prompts apply only when prompts is null; the linux.loginprompts system
			// property replaces the built-in default.
			String defaultPrompts = "$,#,>";
			if(PasstrixliteUtil.getSystemProperty("linux.loginprompts") != null) {
				defaultPrompts = PasstrixliteUtil.getSystemProperty("linux.loginprompts");
			}
			cliSessionJson.put("prompts", prompts==null?defaultPrompts:prompts);
			
			// The timeout defaults to 5000 unless ssh.login.timeout is set; the value is parsed
			// with Integer.parseInt, so a non-numeric setting throws NumberFormatException.
			String loginTimeOut = "5000";
			if(PasstrixliteUtil.getSystemProperty("ssh.login.timeout") != null) {
				loginTimeOut = PasstrixliteUtil.getSystemProperty("ssh.login.timeout");
			}
			cliSessionJson.put("loginTimeOut",Integer.parseInt(loginTimeOut));
					
			boolean isPKIAuth = false;
			boolean isPrivateKeyEnabled = ResourceUtils.isPrivateKeyEnabledForAccount(accountId);					
			
			// PKI authentication needs both a trigger (sync mode 800 or 900, or a private key
			// enabled for the account) and a private key the account can view; otherwise it stays
			// false.
			if("800".equals(userSyncMode) || "900".equals(userSyncMode) || isPrivateKeyEnabled) {
				isPKIAuth = ResourceUtils.isPrivateKeyAvailableForAccountWithViewPermission(accountId);
			}
			
			cliSessionJson.put("isPKIAuth", isPKIAuth);
			
			// useLandingServer starts true and is cleared only in the last branch, so it stays
			// true both for landing-server resources and for direct PKI sessions.
			cliSessionJson.put("useLandingServer",true );
			cliSessionJson.put("isResourceAssociatedForLandingServer",false );
					
			if (LandingServerUtils.isResourceAssociatedForLandingServer(resourceId)) {
				cliSessionJson.put("isResourceAssociatedForLandingServer",true );
				LOGGER.log(Level.FINEST,("Going to construct credentials which includes landing servers"));
				JSONObject credentialsArrJson = CliSessionUtil.constructCredentialsSequenceASJsonObject(resourceId, accountId, null, isPKIAuth); //No I18N
				// An empty credentials sequence aborts the build with an exception rather than
				// producing a session without credentials.
				if(credentialsArrJson.isEmpty())
				{
					throw new Exception("Redundant landing servers are configured that would result in looping.  Please check your landing server configuration");
				}
				cliSessionJson.put("credentialsSequenceJSON", credentialsArrJson); //No I18N
			}
			else if(isPKIAuth) {
				LOGGER.log(Level.FINEST,("Without landing server-going to construct credential object with PKI Auth enabled"));

				JSONObject credentialJson = CliSessionUtil.getCredentialObjectAsJSON(resourceId, accountId, null, false, true);
				cliSessionJson.put("pkiCredentialsObject", credentialJson);
			}
			else {
				cliSessionJson.put("useLandingServer",false );
			}
		return cliSessionJson;
	}
}
