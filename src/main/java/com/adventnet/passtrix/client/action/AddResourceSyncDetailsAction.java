/*
 * Saves or removes the remote-synchronisation settings of one resource in response to a web
 * request. When isDelete is present and not "true", it looks up the resource's name and OS type
 * and maps the type to a sync type. It then reads every device family's form fields, fills in
 * defaults, and copies only the fields of the matching sync type into a ResourceDetails.
 * PersistenceHandler.updateResourceSyncDetails stores that object, and runBackgroundTasks then
 * queues a WindowsServiceFetchTaskJob. Otherwise it deletes either only the auto-logon details or
 * the whole sync configuration, together with the root-account flag and landing-server link. Every
 * path ends in one WebViewAPI.sendResponse call.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.SQLPasswordUtil;
import com.adventnet.passtrix.pki.PKIDataProcessor;
import com.adventnet.passtrix.remote.cisco.CiscoResourceDetails;
import com.adventnet.passtrix.runnable.WindowsServiceFetchTaskJob;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.CLICommandsUtil;
import com.adventnet.passtrix.utils.ResourceDetails;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Holds no per-request state in fields; the only field is the shared static logger, and all
 * request data lives in locals of execute.
 */
public class AddResourceSyncDetailsAction extends Action{
	private static Logger log = Logger.getLogger(AddResourceSyncDetailsAction.class.getName());
	public AddResourceSyncDetailsAction(){
	}

	/**
	 * All input comes from request parameters. A missing or non-numeric RESOURCEID, or any other
	 * numeric field that fails Long.parseLong, throws NumberFormatException, which leaves through
	 * the declared throws Exception before any response is sent.
	 */
	public void execute(ActionContext actionContext, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception{
		// The user id is used for the AWS key access checks and is passed to the background job.
		Long userId = PasstrixliteUtil.getUserId(); 
		String userName = PasstrixliteUtil.getUserName(httpServletRequest);
		// The remote host goes into the ResourceDetails and into any access-forbidden audit entry.
		String ipAddress = ClientUtil.getRemoteHost(httpServletRequest);
		boolean isFromAccount = Boolean.parseBoolean(httpServletRequest.getParameter("isFromAccount"));
		String resIdStr = httpServletRequest.getParameter("RESOURCEID");
		Long resourceId = Long.parseLong(resIdStr); 
		String message = null;
		boolean isSuccess = true;
		String isDelete = httpServletRequest.getParameter("isDelete");
		String removeEnterStr = httpServletRequest.getParameter("removeEnter");
		// Only the exact value "on", which browsers send for a checked box with no value
		// attribute, turns this on; a missing parameter or any other value leaves it false.
		Boolean removeEnter = "on".equals(removeEnterStr);

		// The save path needs isDelete to be present and to differ from "true". For example,
		// isDelete=false saves, while isDelete=true or no isDelete parameter at all falls through
		// to the delete branch.
		if(isDelete!=null && !isDelete.equals("true")){
			String sysName = PersistenceHandler.getResourceName(resourceId);
			String sysType =PersistenceHandler.getOSType(resourceId);
			// The sync type decides which group of form fields is copied into the details further
			// down. Those checks compare it case-insensitively.
			String syncType = ResourceUtils.getSyncType(sysType);
			String adminaccount = httpServletRequest.getParameter("adminaccount");
			/**
			 * "-1" and "[-Select-]" mean that no account was selected
			 */
			if(adminaccount !=null && ("-1".equals(adminaccount) || "[-Select-]".equals(adminaccount))){
				adminaccount = null;
			}
			String domainname = httpServletRequest.getParameter("res_domainname");
			Long sshPort_For_AutoLogon;
			String sshPortString = httpServletRequest.getParameter("SSHPort");


			// An empty or missing SSHPort falls back to 22, and a non-numeric value throws
			// NumberFormatException.
			if(sshPortString!=null && !sshPortString.equals(""))
				sshPort_For_AutoLogon = Long.parseLong(sshPortString);
			else
				sshPort_For_AutoLogon = 22L;

			String winResName = httpServletRequest.getParameter("win_resName");
			String winAccName = httpServletRequest.getParameter("winUserName");

			String lin_winResName = httpServletRequest.getParameter("lin_win_resName");
			String lin_winAccName = httpServletRequest.getParameter("lin_winUserName");

			// The auto-logon account id stays null unless a helper resource was chosen. If it
			// stays null, the type-specific settings are applied further down; once it is set,
			// only the common fields are saved.
			Long aLAccountId = null;
			// A Windows helper resource chosen in win_resName takes priority. The lin_win_ pair is
			// consulted only for linux or CustomCLI sync types. Both treat "-1" and "[-Select-]"
			// as unset and look up the account by resource id and account name.
			if(winResName != null && !"-1".equals(winResName) && !"[-Select-]".equals(winResName)){
				aLAccountId = PersistenceHandler.getAccountId(Long.parseLong(winResName),winAccName);
			}
			else if(((syncType != null && "linux".equalsIgnoreCase(syncType)) || "CustomCLI".equalsIgnoreCase(syncType)) 
					&& lin_winResName != null && !"-1".equals(lin_winResName) && !"[-Select-]".equals(lin_winResName)){
				aLAccountId = PersistenceHandler.getAccountId(Long.parseLong(lin_winResName),lin_winAccName);
			}
			String sysDesc = httpServletRequest.getParameter("desc");
			String policy = httpServletRequest.getParameter("Rule");	
			String resourceURL = httpServletRequest.getParameter("resourceURL");
			// Any value counts, as long as the parameter is present; url_autosubmit=off still
			// gives true.
			boolean autologin = (httpServletRequest.getParameter("url_autosubmit") != null)?true:false;
			// The selected default databases are kept only if SQLPasswordUtil.isdefDballowed
			// accepts the sync type.
			String[] defaultDb = AuthorizationUtil.getParameterValues(httpServletRequest,"DefaultDatabase");

			String remoteSync = httpServletRequest.getParameter("remotesync");
			String remoteMode = httpServletRequest.getParameter("remotemode");
			String rootAccount = httpServletRequest.getParameter("rootaccount");
			String userAccount = null;
			if(rootAccount !=null && ("-1".equals(rootAccount) || "[-Select-]".equals(rootAccount))){
				rootAccount = null;
			}
			userAccount = httpServletRequest.getParameter("normalaccount");
			if(userAccount !=null && ("-1".equals(userAccount) || "[-Select-]".equals(userAccount))){
				userAccount= null;
			}
			String wAdminName = httpServletRequest.getParameter("windows_admin_account");
			String[] oracle_dn = AuthorizationUtil.getParameterValues(httpServletRequest,"ldapdn");
			long custom_resource_sshTelnetPort = 0L;
			String custom_resource_userPrompt = "";
			String custom_resource_rootUserPrompt = "";
			String custom_resource_authType = "";
			String custom_resource_elevationType = "";
			// The custom_resource_ values are used only for CUSTOMCLI resources whose type
			// CLICommandsUtil reports as Linux-like. Auth and elevation type read the same
			// parameters that the Linux block reads again below.
			custom_resource_authType = httpServletRequest.getParameter("authentication");
			custom_resource_elevationType = httpServletRequest.getParameter("elevationType");
			custom_resource_userPrompt = httpServletRequest.getParameter("custom_resource_userprompt");
			custom_resource_rootUserPrompt = httpServletRequest.getParameter("custom_resource_rootuserprompt");
			// An empty prompt becomes "#", while a missing prompt stays null, so the two cases
			// reach the details differently.
			if(custom_resource_userPrompt != null && "".equals(custom_resource_userPrompt)){
				custom_resource_userPrompt = "#";
			}
			if(custom_resource_rootUserPrompt != null && "".equals(custom_resource_rootUserPrompt)){
				custom_resource_rootUserPrompt = "#";
			}

			String port = httpServletRequest.getParameter("custom_resource_sshtelnetport");
			// An explicit port wins. Otherwise the port is 22 when remotemode is exactly "ssh" and
			// 23 for anything else, including a missing remotemode. For example, remotemode=telnet
			// with a blank port gives 23.
			if(port != null && !"".equals(port.trim())){
				custom_resource_sshTelnetPort = Long.parseLong(port);
			}
			else {
				if("ssh".equals(remoteMode))
					custom_resource_sshTelnetPort = 22;
				else
					custom_resource_sshTelnetPort = 23;
			}
			String landingServerId = httpServletRequest.getParameter("custom_resource_landingServer");
			// A value of 0 means no landing server was chosen. When the details end with landing
			// server 0, the stored landing-server association is deleted before the update.
			Long custom_resource_landingServerId = new Long(0);
			if(landingServerId != null && !"".equals(landingServerId)){
				custom_resource_landingServerId = Long.parseLong(landingServerId);
			}
			long linux_sshTelnetPort = 0L;
			String linux_userPrompt = "";
			String linux_rootUserPrompt = "";
			String authType = httpServletRequest.getParameter("authentication");
			String elevationType;
			elevationType = httpServletRequest.getParameter("elevationType");
			linux_userPrompt = httpServletRequest.getParameter("linux_userprompt");
			linux_rootUserPrompt = httpServletRequest.getParameter("linux_rootuserprompt");
			// The Linux prompts follow the same rule: an empty string becomes "#" and null stays
			// null.
			if(linux_userPrompt != null && linux_userPrompt.equals("")){
				linux_userPrompt = "#";
			}
			if(linux_rootUserPrompt != null && linux_rootUserPrompt.equals("")){
				linux_rootUserPrompt = "#";
			}
			// The port variable is reused for the Linux port. The defaulting rule is the same as
			// the custom block's and also depends on the shared remotemode parameter.
			port = httpServletRequest.getParameter("linux_sshtelnetport");
			if(port != null && !port.trim().equals("")){
				linux_sshTelnetPort = Long.parseLong(port);
			}
			else{
				if("ssh".equals(remoteMode))
					linux_sshTelnetPort = 22;
				else
					linux_sshTelnetPort = 23;

			}
			landingServerId = httpServletRequest.getParameter("linux_landingServer");
			Long linux_landingServerId = new Long (0);
			if (landingServerId != null && !"".equals(landingServerId)) {
				linux_landingServerId = Long.parseLong(landingServerId);
			}

			/**
			 * This part of code is for mssql
			 */
			String mssql_auth = httpServletRequest.getParameter("mssql_auth");
			String mssql_instanceName = httpServletRequest.getParameter("mssql_instanceName");
			String mssql_port = httpServletRequest.getParameter("mssql_port");
			// A named instance with no port gets the port string "0"; with neither given, the port
			// stays as read, possibly null or blank.
			if((mssql_port == null || mssql_port.trim().equals("")) && (mssql_instanceName != null && !mssql_instanceName.trim().equals("")))
				mssql_port = "0";
			String winAuthResName = httpServletRequest.getParameter("mssql_resName");
			String winAuthAccName = httpServletRequest.getParameter("winAuthUserName");
			String mssql_accounts = httpServletRequest.getParameter("mssql_accounts");
			String connection_mode = httpServletRequest.getParameter("connection_mode");
			Properties mssqlProps = new Properties();
			// The MSSQL properties are filled only for the MSSQL sync type, a chosen auth mode and
			// remotesync exactly "1"; otherwise an empty Properties is stored for MSSQL.
			// Properties.setProperty throws NullPointerException on a null value, so instance
			// name, port and connection_mode must all be sent on this path.
			if(syncType.toUpperCase().equals("MSSQL") && mssql_auth !=null && remoteSync != null && remoteSync.equals("1")){
				mssqlProps.setProperty("MSSQL_INSTANCE_NAME",mssql_instanceName);
				mssqlProps.setProperty("MSSQL_PORT",mssql_port);
				mssqlProps.setProperty("MSSQL_CONNECTION",connection_mode);
				// Windows authentication is recorded only when winAuthUserName is present. The
				// DOMAINNAME key gets the literal text "DOMAINNAME", not the submitted
				// res_domainname.
				if((mssql_auth.trim()).equals("win_auth")) {
					if(winAuthAccName != null) {
						mssqlProps.setProperty("MSSQLAUTH","WIN_AUTH");
						mssqlProps.setProperty("DOMAINNAME","DOMAINNAME");
						mssqlProps.setProperty("WIN_RESNAME",winAuthResName);
						mssqlProps.setProperty("WIN_ACCNAME",winAuthAccName);
					}        
				}
				// The two auth checks are independent. A mssql_auth value matching neither leaves
				// only the instance, port and connection keys set.
				if((mssql_auth.trim()).equals("mssql_auth")) {
					mssqlProps.setProperty("MSSQLAUTH","MSSQL_AUTH");                       
					mssqlProps.setProperty("MSSQLACCNAME",mssql_accounts);
				}
			}

			String nsswitchmode = httpServletRequest.getParameter("nsswitch_remotemode");
			String nsswitchPort = httpServletRequest.getParameter("nsswitch_sshtelnetport");
			long nsswitch_sshTelnetPort = 0L;
			// NetScreen uses its own remote mode for the default, so nsswitch_remotemode=ssh with
			// a blank port gives 22 and any other mode gives 23.
			if(nsswitchPort != null && !nsswitchPort.trim().equals(""))
				nsswitch_sshTelnetPort = Long.parseLong(nsswitchPort);
			else
			{
				if("ssh".equals(nsswitchmode))
					nsswitch_sshTelnetPort = 22;
				else
					nsswitch_sshTelnetPort = 23;
			}
			landingServerId = httpServletRequest.getParameter("nsswitch_landingServer");
			Long nsswitch_landingServerId = new Long(0);
			if (landingServerId != null && !"".equals(landingServerId)) {
				nsswitch_landingServerId = Long.parseLong(landingServerId);
			}
			String nsmanageracc = httpServletRequest.getParameter("nsmanager");
			String nsmanagermode = httpServletRequest.getParameter("nsmanager_umode");
			String nsenableprompt = httpServletRequest.getParameter("nsswitch_enable_prompt");

			String hpswitchmode = httpServletRequest.getParameter("hpswitch_remotemode");
			String hpswitchPort = httpServletRequest.getParameter("hpswitch_sshtelnetport");
			long hpswitch_sshTelnetPort = 0L;
			// HP ProCurve ports follow the same rule, based on hpswitch_remotemode.
			if(hpswitchPort != null && !hpswitchPort.trim().equals(""))
				hpswitch_sshTelnetPort = Long.parseLong(hpswitchPort);
			else
			{
				if("ssh".equals(hpswitchmode))
					hpswitch_sshTelnetPort = 22;
				else
					hpswitch_sshTelnetPort = 23;
			}
			landingServerId = httpServletRequest.getParameter("hpswitch_landingServer");
			Long hpswitch_landingServerId = new Long(0);
			if (landingServerId != null && !"".equals(landingServerId)) {
				hpswitch_landingServerId = Long.parseLong(landingServerId);
			}
			String hpmanageracc = httpServletRequest.getParameter("hpmanager");
			String hpmanagermode = httpServletRequest.getParameter("hpmanager_umode");
			String hpenableprompt = httpServletRequest.getParameter("hpswitch_enable_prompt");
			String hpconfigprompt = httpServletRequest.getParameter("hpswitch_config_prompt");
			String hpstartup = httpServletRequest.getParameter("hpswitch_startup_config");
			/**
			 * This part of code is written for "MYSQL" Based resources
			 */	
			String mysql_port = httpServletRequest.getParameter("mysql_port");
			String mysql_accounts = httpServletRequest.getParameter("mysql_accounts");
			if(mysql_accounts !=null && ("-1".equals(mysql_accounts) || "[-Select-]".equals(mysql_accounts))){
				mysql_accounts = null;
			}
			String mysql_connection_mode = httpServletRequest.getParameter("mysql_connection_mode"); 
			/**
			 * This part of code is written for "POSTGRESQL" Based resources
			 */	
			String pgsql_port = httpServletRequest.getParameter("pgsql_port");
			String pgsql_accounts = httpServletRequest.getParameter("pgsql_accounts");
			if(pgsql_accounts !=null && ("-1".equals(pgsql_accounts) || "[-Select-]".equals(pgsql_accounts))){
				pgsql_accounts = null;
			}
			String pgsql_connection_mode = httpServletRequest.getParameter("pgsql_connection_mode");
			
			String weblogic_port = httpServletRequest.getParameter("weblogic_port");
			String weblogic_accounts = httpServletRequest.getParameter("weblogic_accounts");
			if(weblogic_accounts !=null && ("-1".equals(weblogic_accounts) || "[-Select-]".equals(weblogic_accounts))){
				weblogic_accounts = null;
			}
			String weblogic_connection_mode = httpServletRequest.getParameter("weblogic_connection_mode");
			
			/**
			 * This Part of code is written for "SYBASE" based resources
			 */
			String sybase_port = httpServletRequest.getParameter("sybase_port");
			String sybase_accounts = httpServletRequest.getParameter("sybase_accounts");
			if(sybase_accounts !=null && ("-1".equals(sybase_accounts) || "[-Select-]".equals(sybase_accounts))){
				sybase_accounts = null;
			}
			String sybase_connection_mode = httpServletRequest.getParameter("sybase_connection_mode");
			/**
			 * This part of Code is written for "ORACLE" based resources
			 */
			String oracle_port = httpServletRequest.getParameter("oracle_port");
			String oracle_accounts = httpServletRequest.getParameter("oracle_accounts");
			if(oracle_accounts != null && ("-1".equals(oracle_accounts) || "[-Select-]".equals(oracle_accounts)))
				oracle_accounts = null;
			String oracle_connection_mode = httpServletRequest.getParameter("oracle_connection_mode");
			String oracle_sid = httpServletRequest.getParameter("oracle_sid");
			/**
			 * This part of code is written for "Oracle Identity" based resources 
			 */
			String ldapType = httpServletRequest.getParameter("ldapType");
			String ldapPort = httpServletRequest.getParameter("ldap_port");
			String ldap_accounts = httpServletRequest.getParameter("ldap_accounts");
			if(ldap_accounts !=null && ("-1".equals(ldap_accounts) || "[-Select-]".equals(ldap_accounts))){
				ldap_accounts = null;
			}
			String ldap_connection_mode = httpServletRequest.getParameter("ldap_connection_mode");

			// AccName1 and AccName2 carry account ids for the AWS keys, and "0" means no account
			// was selected. Later both are parsed as longs for the access check, and the
			// access-key value is also reused as the GApps access key.
			String aws_accesskey = httpServletRequest.getParameter("AccName1");
			String aws_secretkey = httpServletRequest.getParameter("AccName2");
			if("0".equals(aws_accesskey))
				aws_accesskey = null;
			if("0".equals(aws_secretkey))
				aws_secretkey = null;
			
			String rackSpaceAdminAccount = httpServletRequest.getParameter("rackspace_admin_user");
			if(rackSpaceAdminAccount !=null && ("-1".equals(rackSpaceAdminAccount) || "[-Select-]".equals(rackSpaceAdminAccount))){
				rackSpaceAdminAccount = null;
			}
			// The Salesforce client id and secret use the same "0"-means-none convention as the
			// AWS fields.
			String salesForceClientId = httpServletRequest.getParameter("SFAccName1");
			String salesForceClientSecret = httpServletRequest.getParameter("SFAccName2");
			if("0".equals(salesForceClientId))
				salesForceClientId = null;
			if("0".equals(salesForceClientSecret))
				salesForceClientSecret = null;
			
			// The Office 365 app account uses the same "0"-means-none convention.
			String azureAppAccNameId = httpServletRequest.getParameter("AzureAppAccName1");
			if("0".equals(azureAppAccNameId))
				azureAppAccNameId = null;
			
			String gAppsAdminAccount = httpServletRequest.getParameter("gapps_admin_user");
			if(gAppsAdminAccount !=null && ("-1".equals(gAppsAdminAccount) || "[-Select-]".equals(gAppsAdminAccount))){
				gAppsAdminAccount = null;
			}

			String hpiloRemoteMode = httpServletRequest.getParameter("hpilo_remotemode");
			String hpilo_sshTelnetPort = httpServletRequest.getParameter("hpilo_sshtelnetport");
			long hpiloPort = 0L;
			// HP iLO ports default from hpilo_remotemode in the same way: 22 for "ssh", 23
			// otherwise.
			if(hpilo_sshTelnetPort != null && !hpilo_sshTelnetPort.trim().equals(""))
				hpiloPort = Long.parseLong(hpilo_sshTelnetPort);
			else
			{
				if("ssh".equals(hpiloRemoteMode))
					hpiloPort = 22;
				else
					hpiloPort = 23;
			}
			landingServerId = httpServletRequest.getParameter("hpilo_landingServer");
			Long hpilo_landingServerId = new Long(0);
			if (landingServerId != null && !"".equals(landingServerId)) {
				hpilo_landingServerId = Long.parseLong(landingServerId);
			}
			String hpiloAdminAccount = httpServletRequest.getParameter("hpilo_admin_user");
			String hpiloUserPrompt = httpServletRequest.getParameter("hpilo_user_prompt");
			long esxi_sshTelnetPort = 0L;
			String esxi_remoteMode = httpServletRequest.getParameter("esxi_remotemode");
			String esxi_authType = httpServletRequest.getParameter("esxi_authentication");
			String esxi_elevationType = httpServletRequest.getParameter("esxi_elevationType");
			String esxi_userPrompt = httpServletRequest.getParameter("esxi_userprompt");
			String esxi_rootUserPrompt = httpServletRequest.getParameter("esxi_rootuserprompt");
			// ESXi prompt defaults differ from Linux: an empty user prompt becomes "$" and an
			// empty root prompt becomes "#".
			if(esxi_userPrompt != null && esxi_userPrompt.equals("")){
				esxi_userPrompt = "$";
			}
			if(esxi_rootUserPrompt != null && esxi_rootUserPrompt.equals("")){
				esxi_rootUserPrompt = "#";
			}
			String esxi_port = httpServletRequest.getParameter("esxi_sshtelnetport");
			// The ESXi port default depends on esxi_remotemode, not on the shared remotemode.
			if(esxi_port != null && !esxi_port.trim().equals("")){
				esxi_sshTelnetPort = Long.parseLong(esxi_port);
			}
			else{
				if("ssh".equals(esxi_remoteMode))
					esxi_sshTelnetPort = 22;
				else
					esxi_sshTelnetPort = 23;
			}
			landingServerId = httpServletRequest.getParameter("esxi_landingServer");
			Long esxi_landingServerId = new Long(0);
			if (landingServerId != null && !"".equals(landingServerId)) {
				esxi_landingServerId = Long.parseLong(landingServerId);
			}
			String esxi_userAccount = httpServletRequest.getParameter("esxi_normalaccount");
			String esxi_rootAccount = httpServletRequest.getParameter("esxi_rootaccount");
			if(esxi_rootAccount !=null && ("-1".equals(esxi_rootAccount) || "[-Select-]".equals(esxi_rootAccount))){
				esxi_rootAccount = null;
			}
			// For non-Windows types winAccLocal stays true. For WINDOWS, the admin account is
			// replaced by windows_admin_account, and isWinLocal not being "true" sends the
			// resource down the domain-style branch below.
			boolean  winAccLocal = true;
			if(syncType.equalsIgnoreCase("WINDOWS")){
				adminaccount = wAdminName;
				winAccLocal = "true".equals(httpServletRequest.getParameter("isWinLocal"));
			}

			CiscoResourceDetails cRd = null;
			// Cisco details are built from the request only for CISCOIOS with remotesync "1";
			// otherwise null is stored. A CUSTOMCLI non-Linux resource replaces this value later.
			if(syncType!= null && syncType.equalsIgnoreCase("CISCOIOS") && remoteSync != null && remoteSync.equals("1"))
				cRd = new CiscoResourceDetails(httpServletRequest);

			String rabbitmqAdminAccount = httpServletRequest.getParameter("rmqadminaccount");

			String sapAdminAccount = httpServletRequest.getParameter("sapAdminAccount");
			String sap_system_number = httpServletRequest.getParameter("sap_system_number");

			// Both maps are attached empty, and nothing in this method adds entries to them.
			HashMap<String, String> localAccountResetMap = new HashMap<String, String>();
			HashMap<String, HashMap<String, String>> userAccVsCLOptions = new HashMap<String, HashMap<String, String>>();
			if (resourceId != null) {
				// Common fields are set first. The type-specific branch below may overwrite some
				// of them, such as the admin account, remote mode, root and user accounts, or the
				// Cisco details.
				ResourceDetails rDetails = new ResourceDetails();
				rDetails.setResourceSyncType(syncType);
				rDetails.setAdminAccount(adminaccount);
				rDetails.setDomainName(domainname);
				rDetails.setResourceId(resourceId);
				rDetails.setResourceName(sysName);
				rDetails.setSshPort(sshPort_For_AutoLogon);
				rDetails.setAutoLogonAccountId(aLAccountId);
				rDetails.setDescription(sysDesc);
				rDetails.setPolicy(policy);
				rDetails.setResourceType(sysType);		
				rDetails.setRemoteSync(remoteSync);
				rDetails.setRemoteMode(remoteMode);
				rDetails.setRootAccount(rootAccount);
				rDetails.setUserAccount(userAccount);

				rDetails.setIpAddress(ipAddress);
				rDetails.setResourceURL(resourceURL);
				rDetails.setURLAutologin(autologin);
				rDetails.setCRd(cRd);
				rDetails.setLoginUser(userName);
				rDetails.setLocalAccountResetMap(localAccountResetMap);

				if(syncType != null && aLAccountId == null){

					// This is the domain-style Windows branch: WINDOWSDOMAIN, or WINDOWS with
					// isWinLocal not "true". A resourceIdentifier of "1" marks the trusted account
					// as coming from another resource rather than the same one.
					if(syncType.equalsIgnoreCase("WINDOWSDOMAIN") || (syncType.equalsIgnoreCase("WINDOWS") && !winAccLocal)){ 
						rDetails.setIsFromSameResource(!"1".equals(httpServletRequest.getParameter("resourceIdentifier")));
						String wdResIdStr = httpServletRequest.getParameter("wd_resName");
						String wdAccountName = httpServletRequest.getParameter("wdUserName");
						String ssl = httpServletRequest.getParameter("connection_mode");

						rDetails.setRemoteResetAccount(adminaccount);
						// "[-Select-]" clears the trusted resource. Any other value, including a
						// missing parameter, goes to Long.parseLong and must be numeric.
						if("[-Select-]".equals(wdResIdStr)){
							rDetails.setTrustedResourceId(null);
						}else{
							rDetails.setTrustedResourceId(Long.parseLong(wdResIdStr));
						}
						rDetails.setRemoteTrustedAccountName(wdAccountName);
						// For this branch the connection mode is carried in the root-user-prompt
						// slot of the details.
						rDetails.setRootUserPrompt(ssl);

						// The chosen auto-logon helper resource and account name are still
						// recorded here, even though no account id was resolved for them.
						if(winResName != null && !winResName.equals("[-Select-]")){
							rDetails.setAutoLogonResId(Long.parseLong(winResName));
							rDetails.setAutoLogonAccName(winAccName);
						}
					}else{

						// The upper-cased sync type selects at most one branch. An unlisted type
						// adds nothing beyond the common fields.
						if(syncType.toUpperCase().equals("HPPROCURVE")){

							rDetails.setHpswitchmode(hpswitchmode);
							rDetails.setSSHTelnetPort(hpswitch_sshTelnetPort);
							rDetails.setHpmanageracc(hpmanageracc);
							rDetails.setHpmanagermode(hpmanagermode);
							rDetails.setHpenableprompt(hpenableprompt);
							rDetails.setHpconfigprompt(hpconfigprompt);
							rDetails.setHpstartup(hpstartup);
							// The switch, iLO and ESXi branches set a landing server only when it
							// is non-zero.
							if(hpswitch_landingServerId != null && hpswitch_landingServerId !=0) {
								rDetails.setLandingServer(hpswitch_landingServerId);
							}
						}else if(syncType.toUpperCase().equals("NETSCREEN")){
							rDetails.setNSswitchmode(nsswitchmode);
							rDetails.setSSHTelnetPort(nsswitch_sshTelnetPort);
							rDetails.setNSmanageracc(nsmanageracc);
							rDetails.setNSmanagermode(nsmanagermode);
							rDetails.setNSenableprompt(nsenableprompt);

							if(nsswitch_landingServerId != null && nsswitch_landingServerId !=0) {
								rDetails.setLandingServer(nsswitch_landingServerId);
							}
						}

						else if(syncType.toUpperCase().equals("MYSQL")){
							rDetails.setMysqlAccount(mysql_accounts);
							rDetails.setMysqlConnection(mysql_connection_mode);
							rDetails.setMysqlPort(mysql_port);
						}
						else if(syncType.toUpperCase().equals("MSSQL")){
							rDetails.setMssqlProps(mssqlProps);
						}
						else if("WEBLOGIC".equals(syncType.toUpperCase())){
							rDetails.setWeblogicAccount(weblogic_accounts);
							rDetails.setWeblogicConnMode(weblogic_connection_mode);
							rDetails.setWeblogicPort(weblogic_port);
						}
						else if(syncType.toUpperCase().equals("POSTGRESQL")){
							rDetails.setPostgresqlAccount(pgsql_accounts);
							rDetails.setPostgresqlConnection(pgsql_connection_mode);
							rDetails.setPostgresqlPort(pgsql_port);
						}
						else if(syncType.toUpperCase().equals("SYBASE")){
							rDetails.setSyBaseAccount(sybase_accounts);
							rDetails.setSyBaseConnection(sybase_connection_mode);
							rDetails.setSyBasePort(sybase_port);
						}else if(syncType.toUpperCase().equals("ORACLE")){
							rDetails.setOracleAccount(oracle_accounts);
							rDetails.setOracleConnection(oracle_connection_mode);
							rDetails.setOraclePort(oracle_port);
							rDetails.setOracleSid(oracle_sid);
						}else if (syncType.toUpperCase().equals("AWSIAM")){
							// Each AWS key account is checked for readonly access by the current
							// user. The first failing key writes an access-forbidden audit entry,
							// sends a failure response and returns before anything is saved or
							// queued. The access key is checked first, so when both fail only its
							// message is logged.
							if(aws_accesskey != null && !AuthorizationUtil.isAccountAccessible(userId,"readonly",Long.valueOf(aws_accesskey))){
								PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
										userName,ipAddress,AuditConstants.accessForbidden, I18NUserUtil.getMsg("java.access.key.unauthorized",sysName,userName));
								WebViewAPI.sendResponse(httpServletRequest, httpServletResponse, false, I18NUserUtil.getMsg("java.BulkSyncDetails.Remote_Sync_Details_Update_Failed"),null);
								return;
							}
							else if(aws_secretkey != null && !AuthorizationUtil.isAccountAccessible(userId,"readonly",Long.valueOf(aws_secretkey))){
								PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
										userName,ipAddress,AuditConstants.accessForbidden, I18NUserUtil.getMsg("java.secret.key.unauthorized",sysName,userName));
								WebViewAPI.sendResponse(httpServletRequest, httpServletResponse, false, I18NUserUtil.getMsg("java.BulkSyncDetails.Remote_Sync_Details_Update_Failed"),null);
								return;
							}
							rDetails.setAWSAccessKey(aws_accesskey);
							rDetails.setAWSSecretKey(aws_secretkey);
						}else if(syncType.toUpperCase().equals("ORACLEID")){
							rDetails.setOracleDN(oracle_dn);
							rDetails.setLdapAccount(ldap_accounts);
							rDetails.setLdapConnection(ldap_connection_mode);
							rDetails.setLdapPort(ldapPort);
							rDetails.setLdapType(ldapType);
						}
						else if(syncType.toUpperCase().equals("LINUX")) {
							// "[-Select-]" in resourceName means no trusted domain resource. Any
							// other value, including a missing parameter, must parse as a number,
							// and the account name then comes from wdUserAccount.
							String windowsDomainResourceId = httpServletRequest.getParameter("resourceName");
							rDetails.setIsLinuxAccount(!"1".equals(httpServletRequest.getParameter("resourceIdentifier")));
							if(!"[-Select-]".equals(windowsDomainResourceId)) {
								rDetails.setTrustedResourceId(Long.parseLong(windowsDomainResourceId));
								rDetails.setRemoteTrustedAccountName(httpServletRequest.getParameter("wdUserAccount"));
							}
							rDetails.setSSHTelnetPort(linux_sshTelnetPort);
							rDetails.setAuthType(authType);
							rDetails.setElevationType(elevationType);
							rDetails.setUserPrompt(linux_userPrompt);
							rDetails.setRootUserPrompt(linux_rootUserPrompt);

							// Unlike the switch, iLO and ESXi branches, Linux stores 0 as well, so
							// an empty landing-server choice ends with the stored association
							// being removed.
							if(linux_landingServerId != null) {
								rDetails.setLandingServer(linux_landingServerId);
							}
						}
						else if("CUSTOMCLI".equals(syncType.toUpperCase())) {
							// Linux-like custom CLI resources take the custom_resource_ fields.
							// Other custom CLI resources take Cisco-style details read fresh from
							// the request, plus cisco_landingServer when one is given.
							if(CLICommandsUtil.isResTypeAsLinux(resourceId)) {
								rDetails.setSSHTelnetPort(custom_resource_sshTelnetPort);
								rDetails.setAuthType(custom_resource_authType);
								rDetails.setElevationType(custom_resource_elevationType);
								rDetails.setUserPrompt(custom_resource_userPrompt);
								rDetails.setRootUserPrompt(custom_resource_rootUserPrompt);

								if(custom_resource_landingServerId != null) {
									rDetails.setLandingServer(custom_resource_landingServerId);
								}
							}
							else {
								CiscoResourceDetails customCRD = new CiscoResourceDetails(httpServletRequest);
								rDetails.setCRd(customCRD);
								landingServerId = httpServletRequest.getParameter("cisco_landingServer");
								if(landingServerId != null && !"".equals(landingServerId)) {
									Long cisco_landingServerId = Long.parseLong(landingServerId);
									rDetails.setLandingServer(cisco_landingServerId);	
								}
							}

						}
						else if(syncType.toUpperCase().equals("HPILO")){
							rDetails.setSSHTelnetPort(hpiloPort);
							rDetails.setUserPrompt(hpiloUserPrompt);
							// For HP iLO the remote mode is stored as the auth type, and the admin
							// account replaces the one set in the common block.
							rDetails.setAuthType(hpiloRemoteMode);
							rDetails.setAdminAccount(hpiloAdminAccount);

							if(hpilo_landingServerId != null && hpilo_landingServerId !=0) {
								rDetails.setLandingServer(hpilo_landingServerId);
							}

						}
						else if(syncType.toUpperCase().equals("ESXI")){
							rDetails.setSSHTelnetPort(esxi_sshTelnetPort);
							// ESXi replaces the remote mode and the root and user accounts that
							// the common block took from the generic fields.
							rDetails.setRemoteMode(esxi_remoteMode);
							rDetails.setAuthType(esxi_authType);
							rDetails.setElevationType(esxi_elevationType);
							rDetails.setUserPrompt(esxi_userPrompt);
							rDetails.setRootUserPrompt(esxi_rootUserPrompt);
							rDetails.setRootAccount(esxi_rootAccount);
							rDetails.setUserAccount(esxi_userAccount);

							if(esxi_landingServerId != null && esxi_landingServerId !=0) {
								rDetails.setLandingServer(esxi_landingServerId);
							}

						}else if(syncType.toUpperCase().equals("RACKSPACE")) {
							rDetails.setAdminAccount(rackSpaceAdminAccount);
						}else if(syncType.toUpperCase().equals("OFFICE365")) {
							rDetails.setAzureAppId(azureAppAccNameId);
						}
						else if(syncType.toUpperCase().equals("GAPPS")) {
							rDetails.setAdminAccount(gAppsAdminAccount);
							// GApps reuses the AWS access-key field AccName1, already cleared when
							// its value is "0".
							rDetails.setGAPPSAccessKey(aws_accesskey);
						}else if(syncType.toUpperCase().equals("SALESFORCE")) {
							rDetails.setClientId(salesForceClientId);
							rDetails.setClientSecret(salesForceClientSecret);
						}else if("RABBITMQ".equals(syncType.toUpperCase())) {
							rDetails.setAdminAccount(rabbitmqAdminAccount);
						}  else if("SAP".equals(syncType.toUpperCase())) {
							rDetails.setAdminAccount(sapAdminAccount);
							rDetails.setSapSystemNumber(sap_system_number);
						}
					}
				}

				if(userAccVsCLOptions != null) {
					rDetails.setUserAccVsCLOptions(userAccVsCLOptions);
				}
				// Default databases are attached only for sync types that SQLPasswordUtil allows.
				if(syncType != null && SQLPasswordUtil.isdefDballowed(syncType)){
					rDetails.setDefaultDb(defaultDb);
				}
				// This check runs after every type branch, so any path that leaves the landing
				// server at 0 removes the existing association before the new details are saved.
				if(rDetails.getLandingServer() == 0) {
					ResourceUtils.deleteLandingServerAssociation(resourceId);
				}

				if(removeEnter) {
					rDetails.setRemoveEnter(true);
				}

				// The update result becomes the response flag. The background job is queued and
				// the response sent whether the update succeeded or failed.
				isSuccess = PersistenceHandler.updateResourceSyncDetails(rDetails);

				runBackgroundTasks(userId,syncType,resourceId,sysName,userName,domainname,winAccLocal);

				// isFromAccount only chooses the message text. The same message goes out on
				// failure, with only the success flag differing.
				message = (isFromAccount)?I18NUserUtil.getMsg("Resource Added Successfully"):I18NUserUtil.getMsg("java.PersistenceHandler.Resource_Sync_Added_Successfully") ;
				WebViewAPI.sendResponse(httpServletRequest, httpServletResponse, isSuccess, message,null);
			}
			else{
				WebViewAPI.sendResponse(httpServletRequest, httpServletResponse, isSuccess, I18NUserUtil.getMsg("java.AddResourceAction.Resource_Sync_addition_failed"),null);
			}
		}

		else if(resourceId!=null){

			// AUTOLOGON=true removes only the auto-logon details. isSuccess stays true because no
			// result is taken from that call.
			boolean isAutoLogonAccountDelete = "true".equals(httpServletRequest.getParameter("AUTOLOGON"));
			if(isAutoLogonAccountDelete){
				ResourceUtils.deleteAutologonDetails(resourceId);
				message = I18NUserUtil.getMsg("java.PersistenceHandler.Resource_Sync_Deleted_Successfully");
			}
			else{
				isSuccess = ResourceUtils.deleteResourceSyncDetails(resourceId);

				// The root-account flag and the landing-server association are cleared only after
				// the sync details were deleted successfully; a failed deletion leaves them as
				// they were.
				if(isSuccess){
					PKIDataProcessor.clearAccountAsRoot(resourceId);
					ResourceUtils.deleteLandingServerAssociation(resourceId);
					message = I18NUserUtil.getMsg("java.PersistenceHandler.Resource_Sync_Deleted_Successfully");
				}
				else{
					message = I18NUserUtil.getMsg("java.PersistenceHandler.Resource_Sync_Deletion_failed");
				}
			}

			WebViewAPI.sendResponse(httpServletRequest, httpServletResponse, isSuccess, message,null);
		}
		else{
			WebViewAPI.sendResponse(httpServletRequest, httpServletResponse, isSuccess, I18NUserUtil.getMsg("java.AddR\tesourceAction.Resource_Sync_deletion_failed"),null);

		}
	}

	/**
	 * Packs the saved resource's values into a PMPJSON under fixed keys and posts one
	 * WindowsServiceFetchTaskJob to the threads API with 1L, without waiting for it. It is called
	 * for every sync type, not only Windows. The WINDOWS_ADMIN_ACCOUNT key carries the winAccLocal
	 * flag, not an account name.
	 */
	public static void runBackgroundTasks(Long userId,String syncType,Long resourceId,String sysName,String userName,String domainName,boolean winAccLocal){
		PMPJSON jobProperties=new PMPJSON();
		jobProperties.put("SYNC_TYPE", syncType);
		jobProperties.put("RESOURCE_NAME",sysName);
		jobProperties.put("USER_NAME",userName);
		jobProperties.put("DOMAIN_NAME",domainName);
		jobProperties.put("WINDOWS_ADMIN_ACCOUNT",winAccLocal);
		jobProperties.put("RESOURCE_ID",resourceId);
		jobProperties.put("USER_ID",userId);
		WindowsServiceFetchTaskJob job=new WindowsServiceFetchTaskJob(jobProperties);
		PasstrixAPIFactory.getThreadsApi().postNewJob(job, 1L);
	}
}
